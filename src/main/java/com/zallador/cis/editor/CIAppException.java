/*
 * Holds an application name, a literal id and up to three optional parameters. The shorter
 * constructors pass null for each parameter they lack to the five-argument one, which stores
 * everything.
 */
package com.zallador.cis.editor;

/**
 * A user error of the editor, given as a multi-language literal (application + literal id) with
 * up to three parameters; EditorModel6.outputApplicationException shows it as error message.
 */
public class CIAppException extends Exception {
	String m_application;
	String m_literal;
	Object m_param1;
	Object m_param2;
	Object m_param3;

	public CIAppException(String application, String literal) {
		this(application, literal, null, null, null);
	}

	public CIAppException(String application, String literal, Object param1) {
		this(application, literal, param1, null, null);
	}

	public CIAppException(String application, String literal, Object param1, Object param2) {
		this(application, literal, param1, param2, null);
	}

	public CIAppException(String application, String literal, Object param1, Object param2, Object param3) {
		// The exception message joins application and literal with a colon, so "app" and "lit"
		// give "app:lit".
		super(application + ":" + literal);
		m_application = application;
		m_literal = literal;
		m_param1 = param1;
		m_param2 = param2;
		m_param3 = param3;
	}

	public String getApplication() { return m_application; }
	public String getLiteral() { return m_literal; }
	public Object getParam1() { return m_param1; }
	public Object getParam2() { return m_param2; }
	public Object getParam3() { return m_param3; }

	@Override
	public String toString() {
		// Uses a slash and appends only non-null parameters, each after a space: ("app", "lit",
		// null, 5) gives "CIAppException app/lit 5".
		StringBuffer sb = new StringBuffer("CIAppException " + m_application + "/" + m_literal);
		if (m_param1 != null) sb.append(" " + m_param1);
		if (m_param2 != null) sb.append(" " + m_param2);
		if (m_param3 != null) sb.append(" " + m_param3);
		return sb.toString();
	}
}
