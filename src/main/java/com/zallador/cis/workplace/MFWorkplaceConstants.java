package com.zallador.cis.workplace;

/**
 * Constants of the workplace: the tree node types that MFWorkplaceTreeNodeGeneral.reactOnSelect
 * dispatches on.
 */
public interface MFWorkplaceConstants {

	public static final int NODETYPE_CISPAGE = 0;
	public static final int NODETYPE_HTMLPAGE = 1;
	public static final int NODETYPE_CISPOPUP = 2;
	public static final int NODETYPE_CISTARGET = 3;
	public static final int NODETYPE_HTMLTARGET = 4;
	public static final int NODETYPE_FOLDER = 5;
	public static final int NODETYPE_CALLBACK = 6;
	public static final int NODETYPE_HTMLPOPUP = 7;

}
