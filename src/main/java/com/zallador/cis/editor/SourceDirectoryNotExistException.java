package com.zallador.cis.editor;

/**
 * Thrown when the configured source directory of the project does not exist.
 */
public class SourceDirectoryNotExistException extends Exception {
	String m_directory;

	public SourceDirectoryNotExistException(String directory) {
		super("Source directory does not exist: " + directory);
		m_directory = directory;
	}

	public String getDirectory() { return m_directory; }
}
