package com.zallador.cis.workplace;

/**
 * A tree node that shows a plain HTML page as an activity of the workplace.
 */
public class MFWorkplaceTreeNodeHTMLPage extends MFWorkplaceTreeNodeGeneral {

	/**
	 * @param onlyOneInstance if true, an open activity with the same title is shown instead of a new one
	 * @param followPageSwitches passed on as the secondPage flag of addHTMLPageToWorkplace
	 */
	public MFWorkplaceTreeNodeHTMLPage(String text, String iconURL, String activityURL, boolean onlyOneInstance, boolean followPageSwitches) {
		super(NODETYPE_HTMLPAGE, text, iconURL, iconURL, activityURL, onlyOneInstance, followPageSwitches, true);
	}

}
