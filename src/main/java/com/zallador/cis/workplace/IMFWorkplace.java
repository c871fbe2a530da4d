package com.zallador.cis.workplace;

import com.zallador.cis.server.util.TREECollection;

/**
 * The workplace with topics, a function tree and a row of activities, as seen by pages, event
 * listeners and menus.
 */
public interface IMFWorkplace extends IWorkplace {

	/**
	 * Returns the workplace info currently shown.
	 */
	public MFWorkplaceInfo getMFWorkplaceInfo();

	/**
	 * Shows the page as an activity; an activity with the same title is reused.
	 *
	 * @return the interaction subsession id of the activity, or null if the page was not added
	 */
	public String showPageInWorkplace(String contentURL, String title);

	/**
	 * Opens the page in a new browser window with the given name.
	 */
	public void showPageInNewWindow(String contentURL, String windowName);

	/**
	 * Shows the tree as a popup menu.
	 */
	public void showPopupMenu(TREECollection cisContextMenu);

	/**
	 * Shows the tree as a popup menu, optionally refreshing the page when an item is chosen.
	 */
	public void showPopupMenu(TREECollection cisContextMenu, boolean withRefresh);

	/**
	 * Returns the activities currently held by the workplace, in tab order.
	 */
	public IMFWorkplaceActivity[] findCurrentActivities();

	/**
	 * Returns true if the activity of the subsession still shows a URL starting with contentURL
	 * and the given model id.
	 */
	public boolean checkIfPageIsCurrentContentPage(String subsessionId, String contentURL, String modelId);

}
