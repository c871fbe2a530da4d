package com.zallador.cis.gui.util;

import com.zallador.cis.gui.protocol.ProtocolItem;

/**
 * Control selection in the layout editor's preview: while a preview state is set, the generated
 * controls carry an event that tells the editor which control (protocol index) was clicked.
 */
public class ControlSelection {

	public static final int PREVIEW_NONE = 0;
	public static final int PREVIEW_ECLIPSE = 1;
	public static final int PREVIEW_HTMLBASEDGUI = 2;

	/** preview state of the current generation, set by HTMLGenerator */
	public static int PREVIEW_STATE = PREVIEW_NONE;

	/** style class that marks selectable controls in the preview */
	public static final String PREVIEW_CLASS = "CISPREVIEWSELECTABLE";

	/**
	 * @return "" outside a preview, else an onclick attribute with trailing blank
	 */
	public static String buildEvent(ProtocolItem pi) {
		return buildEvent(pi, "onclick");
	}

	/**
	 * Same as buildEvent, for the bmobile controls.
	 */
	public static String buildEventMobile(ProtocolItem pi) {
		return buildEvent(pi, "onclick");
	}

	/**
	 * For combo boxes the selection is made on mouse down, since a click opens the list.
	 */
	public static String buildEventCOMBO(ProtocolItem pi) {
		return buildEvent(pi, "onmousedown");
	}

	/**
	 * Adds the preview class to a list of style classes while a preview is generated.
	 */
	public static String addPreviewClass(String classes) {
		if (PREVIEW_STATE == PREVIEW_NONE)
			return classes;
		if (classes == null || classes.trim().length() == 0)
			return PREVIEW_CLASS;
		return classes + " " + PREVIEW_CLASS;
	}

	private static String buildEvent(ProtocolItem pi, String eventName) {
		if (PREVIEW_STATE == PREVIEW_NONE || pi == null)
			return "";
		return eventName + "=\"C.selectControlInPreview(" + pi.getIndex() + "," + PREVIEW_STATE + ",event);\" ";
	}
}
