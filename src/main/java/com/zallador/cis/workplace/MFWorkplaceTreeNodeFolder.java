package com.zallador.cis.workplace;

/**
 * A folder of the function tree: it has no activity and opens or closes when clicked.
 */
public class MFWorkplaceTreeNodeFolder extends MFWorkplaceTreeNodeGeneral {

	public MFWorkplaceTreeNodeFolder(String text) {
		super(NODETYPE_FOLDER, text, null, null, null, false, true, true);
	}

}
