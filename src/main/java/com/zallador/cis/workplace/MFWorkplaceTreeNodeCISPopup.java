package com.zallador.cis.workplace;

/**
 * A tree node that opens a CIS page as a popup.
 */
public class MFWorkplaceTreeNodeCISPopup extends MFWorkplaceTreeNodeGeneral {

	public MFWorkplaceTreeNodeCISPopup(String text, String iconURL, String activityURL) {
		super(NODETYPE_CISPOPUP, text, iconURL, iconURL, activityURL, false, true, true);
	}

}
