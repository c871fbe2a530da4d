package com.zallador.cis.editor;

/**
 * Thrown when the source directory of the project is needed but not configured.
 */
public class SourceDirectoryNotSetException extends Exception {
	public SourceDirectoryNotSetException() {
		super("Source directory is not set");
	}
}
