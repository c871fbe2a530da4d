package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.ValidValueLine;

/**
 * Popup "borderNewPage.html" of the editor toolbar: the user picks border width, style and
 * colour; onOK hands the resulting CSS ("border:1px solid #000000") to the editor, which puts it
 * into the style attribute of the selected node.
 */
public class BorderNewPageAdapter extends Adapter {
	final static String[] STYLES = { "none", "solid", "dotted", "dashed", "double", "groove", "ridge", "inset", "outset" };

	String m_width;
	String m_style;
	String m_color;

	/** Sets the default values before the popup is opened. */
	public void startInit() {
		m_width = "1";
		m_style = "solid";
		m_color = "#000000";
	}

	public String getWidth() { return m_width; }
	public void setWidth(String value) { m_width = value; }
	public String getStyle() { return m_style; }
	public void setStyle(String value) { m_style = value; }
	public String getColor() { return m_color; }
	public void setColor(String value) { m_color = value; }

	public ValidValueLine[] findValidValuesForStyle() {
		ValidValueLine[] result = new ValidValueLine[STYLES.length];
		for (int i = 0; i < STYLES.length; i++)
			result[i] = new ValidValueLine(STYLES[i]);
		return result;
	}

	/** The border definition as CSS. */
	String buildStyle() {
		String width = m_width == null || m_width.trim().length() == 0 ? "1" : m_width.trim();
		if (width.matches("[0-9]+"))
			width = width + "px";
		StringBuffer sb = new StringBuffer("border:").append(width);
		if (m_style != null && m_style.length() > 0)
			sb.append(' ').append(m_style);
		if (m_color != null && m_color.length() > 0)
			sb.append(' ').append(m_color);
		return sb.toString();
	}

	public void onOK() {
		EditorModel6 editor = (EditorModel6) findAdapter(checkIfAdapterExists(EditorModel6.class) ? EditorModel6.class : EclipseEditorModel6.class);
		editor.toolbarTakeoverBorderStyle(buildStyle());
		closePage();
	}

	public void onCancel() {
		closePage();
	}
}
