/*
 * Parses the layout XML with SAX and collects names into two sets, one for properties and one for
 * methods. It then builds the class source as text in this order: package line, import, class
 * header, String fields, getters and setters, and empty methods. A name used several times in the
 * layout appears only once in the generated class.
 */
package com.zallador.cis.editor;

import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Generates the source of a new adapter class for a layout: a member with getter and setter for
 * every simple property the layout binds (attributes named "...prop") and an empty method for
 * every method it calls (attributes named "method" or "...method"). Member prefix, qualifier, tab
 * width and one-line style come from the code assistant's editor settings.
 */
public class CodeAssistantUtil {
	/** Source of the adapter class javaClassName (fully qualified) for the given layout XML. */
	public static String generateAdapterCode(String layoutXml, String javaClassName, EditorViewCoding6Adapter coding) {
		// LinkedHashSet drops duplicates and keeps the order of first appearance, so members
		// follow the layout order.
		final Set properties = new LinkedHashSet();
		final Set methods = new LinkedHashSet();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(layoutXml)), new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					for (int i = 0; i < atts.getLength(); i++) {
						// The attribute name is lowercased before the suffix test, so
						// "onClickMethod" and "valueProp" both match.
						String name = atts.getQName(i).toLowerCase();
						String value = atts.getValue(i).trim();
						// only simple names: paths (a.b, a[*].b) belong to other classes
						if (!value.matches("[A-Za-z_][A-Za-z0-9_]*"))
							continue;
						if (name.endsWith("method"))
							methods.add(value);
						else if (name.endsWith("prop"))
							properties.add(value);
					}
				}
			});
		} catch (Exception e) {
			// Any parser failure is rethrown unchecked with its cause, so malformed XML produces
			// no source at all.
			throw new RuntimeException("Error parsing layout XML: " + e.getMessage(), e);
		}

		// Without coding settings, the defaults are prefix "m_", no qualifier, one-line accessors
		// and a four-space indent.
		String prefix = coding != null && coding.m_prefix != null ? coding.m_prefix : "m_";
		String qualifier = coding != null && coding.m_memberQualifier != null ? coding.m_memberQualifier : "";
		// The package-visibility marker means no keyword is written. Any other qualifier gets one
		// trailing space, so "private" becomes "private ".
		if (EditorConfig.MQ_PACKAGEVIS.equals(qualifier.trim()))
			qualifier = "";
		else if (qualifier.length() > 0 && !qualifier.endsWith(" "))
			qualifier = qualifier + " ";
		boolean oneLine = coding == null || coding.m_propertiesWithinOneLine;
		// A tab width of zero or less falls back to 4. The indent t is made of that many spaces.
		int tabWidth = coding != null && coding.m_tabWidth > 0 ? coding.m_tabWidth : 4;
		String t = "";
		for (int i = 0; i < tabWidth; i++)
			t += " ";

		String className = javaClassName;
		String packageName = null;
		// The name is split at the last dot, so "a.b.MyAdapter" gives package "a.b" and class
		// "MyAdapter". Without a dot, no package line is written.
		if (javaClassName.indexOf('.') >= 0) {
			packageName = javaClassName.substring(0, javaClassName.lastIndexOf('.'));
			className = javaClassName.substring(javaClassName.lastIndexOf('.') + 1);
		}

		StringBuffer sb = new StringBuffer();
		if (packageName != null)
			sb.append("package ").append(packageName).append(";\n\n");
		sb.append("import com.zallador.cis.server.Adapter;\n\n");
		sb.append("// This class is a generated one.\n\n");
		sb.append("public class ").append(className).append("\n").append(t).append("extends Adapter\n{\n");
		Object[] props = properties.toArray();
		for (int i = 0; i < props.length; i++) {
			String p = (String) props[i];
			sb.append(t).append("// property >").append(p).append("<\n");
			sb.append(t).append(qualifier).append("String ").append(prefix).append(p).append(";\n");
		}
		for (int i = 0; i < props.length; i++) {
			String p = (String) props[i];
			// Only the first letter is uppercased, so "name" with prefix "m_" gives getName()
			// returning m_name.
			String cap = Character.toUpperCase(p.charAt(0)) + p.substring(1);
			sb.append("\n");
			if (oneLine) {
				sb.append(t).append("public String get").append(cap).append("() { return ").append(prefix).append(p).append("; }\n");
				sb.append(t).append("public void set").append(cap).append("(String value) { ").append(prefix).append(p).append(" = value; }\n");
			} else {
				sb.append(t).append("public String get").append(cap).append("()\n").append(t).append("{\n")
				  .append(t).append(t).append("return ").append(prefix).append(p).append(";\n").append(t).append("}\n\n");
				sb.append(t).append("public void set").append(cap).append("(String value)\n").append(t).append("{\n")
				  .append(t).append(t).append(prefix).append(p).append(" = value;\n").append(t).append("}\n");
			}
		}
		Object[] meths = methods.toArray();
		// Each method name becomes a public void method with no parameters and an empty body.
		for (int i = 0; i < meths.length; i++) {
			sb.append("\n").append(t).append("/** reaction on method >").append(meths[i]).append("< */\n");
			sb.append(t).append("public void ").append(meths[i]).append("()\n").append(t).append("{\n").append(t).append("}\n");
		}
		sb.append("}\n");
		return sb.toString();
	}
}
