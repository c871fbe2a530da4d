package com.zallador.cis.xml;

import com.zallador.cis.util.StringMgmt;

/**
 * Reads the request string that the client sends, a sequence of empty-element tags with
 * XML-escaped attribute values, for example
 * <code>&lt;invoke processid="P1" modelname="com.acme.Hello" param="onGreet"/&gt;&lt;p n="name" v="World"/&gt;</code>,
 * tag by tag. Text between the tags is ignored. The static build methods write such tags.
 */
public class XMLString {
	private String m_string;
	private int    m_position = 0;

	public XMLString(String string) {
		m_string = (string == null) ? "" : string;
	}

	/**
	* Returns the next tag, or null at the end of the string. Closing tags are skipped.
	*/
	public XMLTag getNextTag() {
		while (true) {
			int start = m_string.indexOf('<', m_position);
			if (start < 0 || start + 1 >= m_string.length()) {
				m_position = m_string.length();
				return null;
			}
			int pos = start + 1;
			if (m_string.charAt(pos) == '/' || m_string.charAt(pos) == '?' || m_string.charAt(pos) == '!') {
				int end = m_string.indexOf('>', pos);
				m_position = (end < 0) ? m_string.length() : end + 1;
				continue;
			}
			int nameEnd = pos;
			while (nameEnd < m_string.length() && !isTagNameEnd(m_string.charAt(nameEnd))) {
				nameEnd++;
			}
			XMLTag tag = new XMLTag(m_string.substring(pos, nameEnd));
			pos = nameEnd;
			while (true) {
				pos = skipBlanks(pos);
				if (pos >= m_string.length()) {
					break;
				}
				char c = m_string.charAt(pos);
				if (c == '>') {
					pos++;
					break;
				}
				if (c == '/') {
					pos++;
					continue;
				}
				int eq = m_string.indexOf('=', pos);
				if (eq < 0) {
					pos = m_string.length();
					break;
				}
				XMLProperty property = new XMLProperty();
				property.m_name = m_string.substring(pos, eq).trim();
				int quotePos = skipBlanks(eq + 1);
				if (quotePos >= m_string.length()) {
					pos = quotePos;
					break;
				}
				char quote = m_string.charAt(quotePos);
				int valueEnd;
				if (quote == '"' || quote == '\'') {
					valueEnd = m_string.indexOf(quote, quotePos + 1);
					if (valueEnd < 0) {
						valueEnd = m_string.length();
					}
					property.m_value = unescape(m_string.substring(quotePos + 1, valueEnd));
					pos = valueEnd + 1;
				} else {
					valueEnd = quotePos;
					while (valueEnd < m_string.length() && !isTagNameEnd(m_string.charAt(valueEnd))) {
						valueEnd++;
					}
					property.m_value = unescape(m_string.substring(quotePos, valueEnd));
					pos = valueEnd;
				}
				tag.addProperty(property);
			}
			m_position = pos;
			return tag;
		}
	}

	private static boolean isTagNameEnd(char c) {
		return Character.isWhitespace(c) || c == '/' || c == '>';
	}

	private int skipBlanks(int pos) {
		while (pos < m_string.length() && Character.isWhitespace(m_string.charAt(pos))) {
			pos++;
		}
		return pos;
	}

	private static String unescape(String value) {
		if (value.indexOf('&') < 0) {
			return value;
		}
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			int semi = (c == '&') ? value.indexOf(';', i) : -1;
			if (semi < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String entity = value.substring(i + 1, semi);
			String replacement = null;
			if (entity.equals("lt")) replacement = "<";
			else if (entity.equals("gt")) replacement = ">";
			else if (entity.equals("amp")) replacement = "&";
			else if (entity.equals("quot")) replacement = "\"";
			else if (entity.equals("apos")) replacement = "'";
			else if (entity.startsWith("#")) {
				try {
					int code = (entity.startsWith("#x") || entity.startsWith("#X"))
						? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
					replacement = new String(Character.toChars(code));
				} catch (RuntimeException e) {
					replacement = null;
				}
			}
			if (replacement == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(replacement);
				i = semi + 1;
			}
		}
		return sb.toString();
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '<':  sb.append("&lt;"); break;
				case '>':  sb.append("&gt;"); break;
				case '&':  sb.append("&amp;"); break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String buildAttribute(String name, String value) {
		return " " + name + "=\"" + escape(value) + "\"";
	}

	/**
	* Builds the first tag of a request for an included adapter: <code>wpactivitystart</code> for
	* a workplace activity start, else <code>init</code> for a new page, else <code>model</code>.
	* The session id and the init parameters are passed beside the request string, so they are
	* not part of the tag.
	*/
	public static String buildRequestModelString(String sessionId, String subsessionId, String modelId, String className,
																String pageName, String pageURL, String initParam,
																boolean asNewPage, boolean wpActivityStart) {
		String tag = wpActivityStart ? "wpactivitystart" : (asNewPage ? "init" : "model");
		return "<" + tag
			+ buildAttribute("processid", subsessionId)
			+ buildAttribute("modelname", className)
			+ buildAttribute("modelid", modelId)
			+ buildAttribute("pagename", pageName)
			+ buildAttribute("pageurl", pageURL)
			+ "/>";
	}

	/**
	* Builds a property tag <code>&lt;p n="name" v="value"/&gt;</code>.
	*/
	public static String buildPropertyString(String name, String value) {
		return "<p" + buildAttribute("n", name) + buildAttribute("v", value) + "/>";
	}

	/**
	* Wraps the response of an included adapter for the response of the including page: record
	* <code>y</code>, then the lengths of subsession id (2 digits), model id (2), class name (3),
	* page URL (3) and inner response (10), then these five strings.
	*/
	public static String buildAdditionalAdapterContainerString(String sessionId, String subsessionId, String modelId,
	                                                           String className, String cisURL, String innerResponse) {
		subsessionId = (subsessionId == null) ? "" : subsessionId;
		modelId = (modelId == null) ? "" : modelId;
		className = (className == null) ? "" : className;
		cisURL = (cisURL == null) ? "" : cisURL;
		innerResponse = (innerResponse == null) ? "" : innerResponse;
		return "y" + StringMgmt.getLength(subsessionId, 2) + StringMgmt.getLength(modelId, 2)
			+ StringMgmt.getLength(className, 3) + StringMgmt.getLength(cisURL, 3)
			+ StringMgmt.getLength(innerResponse, 10)
			+ subsessionId + modelId + className + cisURL + innerResponse;
	}
}
