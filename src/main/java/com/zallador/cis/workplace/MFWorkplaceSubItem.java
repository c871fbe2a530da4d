package com.zallador.cis.workplace;

import com.zallador.cis.server.util.DLMenuSubItem;
import com.zallador.cis.server.util.DLMenuTopItem;

/**
 * Sub item of the workplace menu (MFWorkplaceInfo.setMenuData). When the workplace loads its
 * info it hands the item the adapter of the activities page, so that subclasses can act on the
 * activities when the item is chosen.
 */
public class MFWorkplaceSubItem extends DLMenuSubItem {

	protected MFActivitiesAdapter m_activitiesAdapter;

	public MFWorkplaceSubItem(DLMenuTopItem topItem, String text) {
		super(topItem, text);
	}

	public void setActivitiesAdapter(MFActivitiesAdapter activitiesAdapter) {
		m_activitiesAdapter = activitiesAdapter;
	}

	public MFActivitiesAdapter getActivitiesAdapter() {
		return m_activitiesAdapter;
	}

}
