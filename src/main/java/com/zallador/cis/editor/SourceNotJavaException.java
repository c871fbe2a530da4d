package com.zallador.cis.editor;

/**
 * Thrown when the layout has no Java source (for example a natpage layout), so no code
 * introspection is possible.
 */
public class SourceNotJavaException extends Exception {
	public SourceNotJavaException() {
		super("The layout has no Java source");
	}
}
