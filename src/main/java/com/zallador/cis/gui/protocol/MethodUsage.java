/*
 * Holds the name of one method a control references, with a code generation suppression flag that
 * stays false unless set through the constructor or the setter.
 */
package com.zallador.cis.gui.protocol;

/**
 * One adapter method referenced by a control of a page.
 */
public class MethodUsage {

	String m_name;
	boolean m_suppressCodeGeneration = false;

	public MethodUsage(String name) {
		m_name = name;
	}

	public MethodUsage(String name, boolean suppressCodeGeneration) {
		m_name = name;
		m_suppressCodeGeneration = suppressCodeGeneration;
	}

	public String getName() {
		return m_name;
	}

	public boolean getSuppressCodeGeneration() {
		return m_suppressCodeGeneration;
	}

	public void setSuppressCodeGeneration(boolean suppress) {
		m_suppressCodeGeneration = suppress;
	}

	/**
	 * Gives the bare name, so the usage prints as the method.
	 */
	public String toString() {
		return m_name;
	}
}
