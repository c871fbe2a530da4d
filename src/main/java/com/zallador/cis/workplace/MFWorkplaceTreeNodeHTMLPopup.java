package com.zallador.cis.workplace;

/**
 * A tree node that shows a plain HTML page in a popup.
 */
public class MFWorkplaceTreeNodeHTMLPopup extends MFWorkplaceTreeNodeGeneral {

	public MFWorkplaceTreeNodeHTMLPopup(String text, String iconURL, String activityURL) {
		super(NODETYPE_HTMLPOPUP, text, iconURL, iconURL, activityURL, false, true, true);
	}

}
