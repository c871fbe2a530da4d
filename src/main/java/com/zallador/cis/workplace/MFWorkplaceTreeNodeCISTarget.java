package com.zallador.cis.workplace;

/**
 * A tree node that opens a CIS page in a named frame (target) of the workplace page.
 */
public class MFWorkplaceTreeNodeCISTarget extends MFWorkplaceTreeNodeGeneral {

	public MFWorkplaceTreeNodeCISTarget(String text, String iconURL, String activityURL, String target) {
		super(NODETYPE_CISTARGET, text, iconURL, iconURL, activityURL, false, true, true);
		setTarget(target);
	}

}
