package com.zallador.cis.editor;

/**
 * Thrown when the layout has no page name (needed to find the literals of the page).
 */
public class PageNameNotSetException extends Exception {
	public PageNameNotSetException() {
		super("Page name is not set");
	}
}
