package com.zallador.cis.workplace;

/**
 * Activity whose title may come from a text id.
 */
public interface IMFWorkplaceActivityML extends IMFWorkplaceActivity {

	/**
	 * The text id of the title, or null if the title is plain text.
	 */
	public String getTitleId();

}
