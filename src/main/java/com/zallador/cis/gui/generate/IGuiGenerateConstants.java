package com.zallador.cis.gui.generate;

/**
 * Names shared by the tag handlers of the HTML generation.
 */
public interface IGuiGenerateConstants {

	/** directory of the client libraries, relative to a page */
	public static final String GENERAL_DIR = "../HTMLBasedGUI/general/";

	/** class of the table cells that only hold a control */
	public static final String TD_AROUND_CONTROL = "TDAroundControl";
}
