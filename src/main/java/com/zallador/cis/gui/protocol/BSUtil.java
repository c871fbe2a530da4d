package com.zallador.cis.gui.protocol;

import com.zallador.cis.server.CISConfig;

import org.xml.sax.AttributeList;

/**
 * Bootstrap version helpers for the bmobile controls: names of data attributes, migration of
 * bootstrap 4 style classes to bootstrap 5, status texts and version checks.
 */
public class BSUtil {

	/** the bootstrap version of the current generation, 0 = not set (take the config value) */
	static int s_bsVersion = 0;

	/** bootstrap 4 class prefixes/names and their bootstrap 5 replacement */
	static final String[][] CLASS_MIGRATION = {
		{ "ml-", "ms-" }, { "mr-", "me-" }, { "pl-", "ps-" }, { "pr-", "pe-" },
		{ "float-left", "float-start" }, { "float-right", "float-end" },
		{ "text-left", "text-start" }, { "text-right", "text-end" },
		{ "border-left", "border-start" }, { "border-right", "border-end" },
		{ "rounded-left", "rounded-start" }, { "rounded-right", "rounded-end" },
		{ "font-weight-", "fw-" }, { "font-italic", "fst-italic" },
		{ "badge-pill", "rounded-pill" }, { "badge-", "bg-" },
		{ "sr-only", "visually-hidden" }, { "custom-select", "form-select" },
		{ "no-gutters", "g-0" }, { "btn-block", "w-100" }, { "close", "btn-close" },
		{ "form-row", "row" }, { "form-group", "mb-3" } };

	public static void initBS(int version) {
		s_bsVersion = version;
	}

	static int getBSVersion() {
		if (s_bsVersion > 0)
			return s_bsVersion;
		CISConfig config = CISConfig.getInstance();
		return config != null ? config.getBootstrapVersion() : 4;
	}

	/**
	 * @return "data-bs-name" for bootstrap 5 and later, "data-name" before
	 */
	public static String getDataName(String name) {
		return getBSVersion() >= 5 ? "data-bs-" + name : "data-" + name;
	}

	/**
	 * Converts one style class name to the current bootstrap version, e.g. "ml-1" to "ms-1".
	 */
	public static String convertName(String className) {
		if (className == null || getBSVersion() < 5)
			return className;
		for (int i = 0; i < CLASS_MIGRATION.length; i++) {
			String from = CLASS_MIGRATION[i][0];
			if (from.endsWith("-")) {
				if (className.startsWith(from) && className.length() > from.length())
					return CLASS_MIGRATION[i][1] + className.substring(from.length());
			} else if (className.equals(from)) {
				return CLASS_MIGRATION[i][1];
			}
		}
		return className;
	}

	/**
	 * Converts a blank separated list of style classes to bootstrap 5 (null stays null).
	 */
	public static String migrate4To5styleclasses(String styleclasses) {
		if (styleclasses == null || getBSVersion() < 5)
			return styleclasses;
		String[] names = styleclasses.trim().split("\\s+");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			if (names[i].length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(convertName(names[i]));
		}
		return sb.toString();
	}

	/**
	 * A bootstrap 5 close button ("btn-close") draws its own icon, so the bootstrap 4 button text
	 * "&amp;times;" is dropped.
	 */
	public static String migrate4To5btnname(String styleclasses, String name) {
		if (getBSVersion() < 5 || styleclasses == null || name == null)
			return name;
		if ((" " + styleclasses + " ").indexOf(" btn-close ") >= 0
				&& (name.trim().equals("&times;") || name.trim().equals("\u00d7")))
			return "";
		return name;
	}

	/**
	 * Reports an error when a control that needs bootstrap 5 is used with an older version.
	 */
	public static void errorMessagesBSVersion(String tagName, ProtocolItem pi) {
		if (pi.getBootstrapVersion() < 5)
			pi.addMessage(new Message(Message.TYPE_ERROR, tagName + " requires bootstrap version 5 or later (current: "
					+ pi.getBootstrapVersion() + ")"));
	}

	/**
	 * Reports an error when the status message attributes, which need bootstrap 5, are used with an
	 * older version.
	 */
	public static void errorMessagesBSVersion(AttributeList atts, ProtocolItem pi) {
		if (pi.getBootstrapVersion() >= 5)
			return;
		String[] names = { "statusmessage", "statusmessageprop", "statusmessagetextid" };
		for (int i = 0; i < names.length; i++)
			if (atts.getValue(names[i]) != null)
				pi.addMessage(new Message(Message.TYPE_ERROR, "Attribute " + names[i].toUpperCase()
						+ " requires bootstrap version 5 or later (current: " + pi.getBootstrapVersion() + ")"));
	}

	/**
	 * Writes the status text element of an input (id "CSTM_idx", referenced by aria-describedby).
	 * Mode "valid"/"invalid" gives the feedback classes, any other mode the plain form text.
	 *
	 * @param hidden true: the element is written but not displayed initially
	 */
	public static void appendStatusTextHtml(StringBuffer sb, int idx, String mode, String message, String messageprop,
			boolean hidden) {
		if (message == null && messageprop == null)
			return;
		String cls = "form-text";
		if ("valid".equalsIgnoreCase(mode))
			cls = "valid-feedback";
		else if ("invalid".equalsIgnoreCase(mode))
			cls = "invalid-feedback";
		sb.append("<div id='CSTM_" + idx + "' class='" + cls + "'" + (hidden ? " style='display:none'" : "") + ">");
		if (message != null && !message.startsWith("$"))
			sb.append(message);
		sb.append("</div>\n");
	}
}
