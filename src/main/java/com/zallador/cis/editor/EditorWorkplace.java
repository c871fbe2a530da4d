package com.zallador.cis.editor;

import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.workplace.MFWorkplaceTreeNodeCISPage;

/**
 * Builds the workplace tree entries of the layout editor.
 */
public class EditorWorkplace {
	/** Page of the layout editor (the page is not named elsewhere in the code). */
	public final static String EDITOR_PAGE = "../HTMLBasedGUI/com.zallador.cis.editor.editor6.html";
	final static String LAYOUT_ICON = "../HTMLBasedGUI/images/xml.gif";

	/**
	 * Tree node that opens the layout in the editor. Its tab text is "project/layout" and its
	 * URL ends with "layout=&lt;layout&gt;" (a rename replaces what follows "layout=").
	 */
	public static NODEInfo createNodeForLayout(String project, String layout) {
		String url = EDITOR_PAGE + "?project=" + project + "&layout=" + layout;
		MFWorkplaceTreeNodeCISPage node = new MFWorkplaceTreeNodeCISPage(layout, LAYOUT_ICON, url, true, true);
		node.setTabText(project + "/" + layout);
		return node;
	}
}
