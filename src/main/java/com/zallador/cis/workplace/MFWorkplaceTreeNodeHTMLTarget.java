package com.zallador.cis.workplace;

/**
 * A tree node that opens a plain HTML page in a named frame (target) of the workplace page.
 */
public class MFWorkplaceTreeNodeHTMLTarget extends MFWorkplaceTreeNodeGeneral {

	public MFWorkplaceTreeNodeHTMLTarget(String text, String iconURL, String activityURL, String target) {
		super(NODETYPE_HTMLTARGET, text, iconURL, iconURL, activityURL, false, true, true);
		setTarget(target);
	}

}
