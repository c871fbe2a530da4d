package com.zallador.cis.gui.util;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.server.CISConfig;

import org.xml.sax.AttributeList;

/**
 * The test tool id of a control (layout attribute "testtoolid") as HTML attribute, named
 * "testtoolid" in HTML4 mode (cisconfig testtoolidhtml4) and "data-testtoolid" otherwise.
 */
public class TESTTOOLIDUtil {

	public static String getHtmlTesttoolidName() {
		CISConfig config = CISConfig.getInstance();
		if (config != null && config.isTesttoolidhtml4())
			return "testtoolid";
		return "data-testtoolid";
	}

	/**
	 * @return the test tool id of the control, null if none is set
	 */
	public static String determineTestToolId(ITagHandler handler, AttributeList atts) {
		if (atts == null)
			return null;
		String id = atts.getValue("testtoolid");
		if (id == null || id.trim().length() == 0)
			return null;
		return id.trim();
	}

	/**
	 * @return the attribute text with a trailing blank, "" if the control has no test tool id
	 */
	public static String buildTestToolIdAttribute(ITagHandler handler, AttributeList atts) {
		String id = determineTestToolId(handler, atts);
		if (id == null)
			return "";
		return getHtmlTesttoolidName() + "=\"" + id.replace("\"", "&quot;") + "\" ";
	}
}
