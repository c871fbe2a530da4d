package com.zallador.cis.workplace;

/**
 * A tree node that opens a CIS page as an activity of the workplace.
 */
public class MFWorkplaceTreeNodeCISPage extends MFWorkplaceTreeNodeGeneral {

	/**
	 * @param onlyOneInstance if true, an open activity with the same title is shown instead of a new one
	 * @param followPageSwitches if true, the activity follows page switches of its page
	 */
	public MFWorkplaceTreeNodeCISPage(String text, String iconURL, String activityURL, boolean onlyOneInstance, boolean followPageSwitches) {
		super(NODETYPE_CISPAGE, text, iconURL, iconURL, activityURL, onlyOneInstance, followPageSwitches, true);
	}

}
