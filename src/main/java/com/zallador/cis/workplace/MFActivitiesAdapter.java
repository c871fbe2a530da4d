package com.zallador.cis.workplace;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.BUTTONLISTInfo;
import com.zallador.cis.server.util.BUTTONLISTItem;
import com.zallador.cis.server.util.DLMenu;

/**
 * Adapter of the activities page of the workplace (frame CURRENTACTIVITIES): one tab per open
 * activity, the active one selected, plus the close, close-all and take-out icons. The menu
 * variant of the page shows the menu of the workplace info as well.
 */
public class MFActivitiesAdapter extends Adapter {

	BUTTONLISTInfo m_activities = new BUTTONLISTInfo();

	/**
	 * The tabs, one per activity in workplace order.
	 */
	public BUTTONLISTInfo getActivities() {
		return m_activities;
	}

	/**
	 * The menu of the workplace info, or null when it has none.
	 */
	public DLMenu getMenu() {
		MFWorkplaceInfo info = findWorkplaceInfo();
		return info == null ? null : info.getMenuData();
	}

	public boolean getCloseWindowVisible() {
		MFWorkplaceInfo info = findWorkplaceInfo();
		return info != null && info.getWithCloseWindowsIcon() && hasActivities();
	}

	public boolean getCloseAllWindowsVisible() {
		MFWorkplaceInfo info = findWorkplaceInfo();
		return info != null && info.getWithCloseAllWindowsIcon() && hasActivities();
	}

	public boolean getTakeOutVisible() {
		MFWorkplaceInfo info = findWorkplaceInfo();
		return info != null && info.getWithTakeOutToPopup() && hasActivities();
	}

	/**
	 * The style of the workplace.
	 */
	public String getStyle() {
		MFWorkplaceAdapter workplace = findWorkplace();
		if (workplace != null && workplace.m_workplaceInfo != null) {
			return workplace.getStyle();
		}
		return super.getStyle();
	}

	/**
	 * Rebuilds the tabs from the current activities of the workplace.
	 */
	public void refresh() {
		m_activities.clear();
		MFWorkplaceAdapter workplace = findWorkplace();
		if (workplace == null) {
			return;
		}
		IMFWorkplaceActivity[] activities = workplace.findCurrentActivities();
		for (int i = 0; i < activities.length; i++) {
			ActivityItem item = new ActivityItem(activities[i].getTitle(), i);
			item.setTooltip(activities[i].getTitle());
			item.setSelected(activities[i].getIsActive());
		}
	}

	/**
	 * Switches to the activity at the given position (0-based), unless the event listener of the
	 * workplace vetoes it. An index out of range does nothing.
	 */
	public void onSelectActivity(int activityIndex) {
		MFWorkplaceAdapter workplace = findWorkplace();
		if (workplace == null || activityIndex < 0 || activityIndex >= workplace.m_activities.size()) {
			return;
		}
		workplace.switchSelectedActivity(activityIndex, this);
	}

	/**
	 * Closes the active activity and kills its subsession, unless the event listener vetoes it.
	 */
	public void onCloseActivity() {
		MFWorkplaceAdapter workplace = findWorkplace();
		if (workplace == null) {
			return;
		}
		IMFWorkplaceActivity[] activities = workplace.findCurrentActivities();
		for (int i = 0; i < activities.length; i++) {
			if (activities[i].getIsActive()) {
				if (workplace.reactOnCloseWindowRequest(i)) {
					workplace.closeActivity(i);
					workplace.updateWorkplace(this);
				}
				return;
			}
		}
	}

	/**
	 * Closes all activities and kills their subsessions, unless the event listener vetoes it.
	 */
	public void onCloseAllActivities() {
		MFWorkplaceAdapter workplace = findWorkplace();
		if (workplace == null) {
			return;
		}
		if (workplace.reactOnCloseAllWindowsRequest()) {
			workplace.new CloseAllCommand().execute();
		}
	}

	/**
	 * Takes the active activity out of the workplace into a modeless popup.
	 */
	public void onTakeOut() {
		MFWorkplaceAdapter workplace = findWorkplace();
		if (workplace == null) {
			return;
		}
		workplace.takeOutSelectedActivity();
		workplace.updateWorkplace(this);
	}

	/**
	 * The workplace bound in the session, or null.
	 */
	protected MFWorkplaceAdapter findWorkplace() {
		Object workplace = findSessionContext().lookup(IWorkplace.IWORKPLACE_LOOKUP, false);
		if (workplace instanceof MFWorkplaceAdapter) {
			return (MFWorkplaceAdapter)workplace;
		}
		return null;
	}

	private boolean hasActivities() {
		MFWorkplaceAdapter workplace = findWorkplace();
		return workplace != null && workplace.m_activities.size() > 0;
	}

	private MFWorkplaceInfo findWorkplaceInfo() {
		MFWorkplaceAdapter workplace = findWorkplace();
		return workplace == null ? null : workplace.getMFWorkplaceInfo();
	}

	/**
	 * The tab of one activity; clicking it switches to that activity.
	 */
	public class ActivityItem extends BUTTONLISTItem {

		int m_index;

		public ActivityItem(String title, int index) {
			super(m_activities, title, null, null);
			m_index = index;
		}

		public void execute() {
			onSelectActivity(m_index);
		}

	}

}
