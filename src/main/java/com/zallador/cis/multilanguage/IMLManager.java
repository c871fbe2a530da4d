package com.zallador.cis.multilanguage;

/**
 * Access to the multi-language texts (literals). A text is addressed by language, application
 * (project), name of the text file and text id.
 */
public interface IMLManager {
	/**
	 * Returns the text; if it does not exist, the text id is returned.
	 */
	public String getString(String language, String application, String name, String entry);

	/**
	 * Returns the text with its placeholders $1, $2, ... replaced by the parameters.
	 */
	public String getString(String language, String application, String name, String entry, String[] parameters);

	public boolean checkIfExists(String language, String application, String name, String entry);

	/**
	 * Returns the texts of the given ids from the text file of a page, one per id in the same
	 * order (the id itself where no text exists).
	 */
	public String[] getApplicationStrings(String language, String application, String pageBaseName, String[] textIds);

	/**
	 * Forgets all buffered texts, so changed text files are read again.
	 */
	public void refreshBuffers();
}
