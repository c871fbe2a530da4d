package com.zallador.cis.workplace;

import com.zallador.cis.server.util.DLMenu;
import com.zallador.cis.server.util.DLMenuTopItem;

/**
 * Top item of the workplace menu (MFWorkplaceInfo.setMenuData). When the workplace loads its
 * info it hands the item the adapter of the activities page, so that subclasses can act on the
 * activities when the item is chosen.
 */
public class MFWorkplaceTopItem extends DLMenuTopItem {

	protected MFActivitiesAdapter m_activitiesAdapter;

	public MFWorkplaceTopItem(DLMenu menu, String text) {
		super(menu, text);
	}

	public void setActivitiesAdapter(MFActivitiesAdapter activitiesAdapter) {
		m_activitiesAdapter = activitiesAdapter;
	}

	public MFActivitiesAdapter getActivitiesAdapter() {
		return m_activitiesAdapter;
	}

}
