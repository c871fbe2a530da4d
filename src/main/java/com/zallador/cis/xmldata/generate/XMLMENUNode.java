package com.zallador.cis.xmldata.generate;

import com.zallador.cis.server.util.MENUNODEInfo;

/**
 * A menu node of file based XML data (layout preview without adapter): text, image and the name
 * of the adapter method the node stands for.
 */
public class XMLMENUNode extends MENUNODEInfo {

	String m_method;

	public XMLMENUNode(String text, String imageURL, String method) {
		super(text, imageURL);
		m_method = method;
	}

	/**
	 * @return the adapter method of the node, null if none
	 */
	public String getMethod() {
		return m_method;
	}
}
