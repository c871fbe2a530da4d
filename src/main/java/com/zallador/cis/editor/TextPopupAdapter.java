package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;

import java.lang.reflect.Method;

/**
 * Popup "textpopup.html" to edit one String property of a bean in a larger text area. The text
 * is read through the bean's getter; onOK writes it back through the setter when the popup was
 * prepared as editable.
 */
public class TextPopupAdapter extends Adapter {
	Object  m_bean;
	String  m_property;
	boolean m_editable;
	String  m_text;

	/** Shows the property of bean; editable = true allows changing it. */
	public void prepare(Object bean, String property, boolean editable) {
		m_bean = bean;
		m_property = property;
		m_editable = editable;
		m_text = (String) invoke("get", null, false);
	}

	Object invoke(String prefix, String value, boolean withParameter) {
		String name = prefix + Character.toUpperCase(m_property.charAt(0)) + m_property.substring(1);
		try {
			Method m = withParameter ? m_bean.getClass().getMethod(name, String.class) : m_bean.getClass().getMethod(name);
			m.setAccessible(true);
			return withParameter ? m.invoke(m_bean, value) : m.invoke(m_bean);
		} catch (Exception e) {
			throw new RuntimeException("Cannot access property " + m_property + " of " + m_bean.getClass().getName(), e);
		}
	}

	public String getText() { return m_text; }
	public void setText(String value) { m_text = value; }

	public boolean getEditable() { return m_editable; }

	public void onOK() {
		if (m_editable)
			invoke("set", m_text, true);
		closePage();
	}

	public void onCancel() {
		closePage();
	}
}
