package com.zallador.cis.gui.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the problem ids of the layout checks (Protocol.CIS_*) to the level they are reported with:
 * "E" error, "W" warning, "I" info, "N" not reported.
 */
public class ControlParserLoader {

	static ControlParserLoader s_instance;

	Map m_levels = new HashMap();

	ControlParserLoader() {
		m_levels.put(Protocol.CIS_REQUIRED_HEIGHT_WIDTH, "E");
		m_levels.put(Protocol.CIS_MANDATORY_PROPERTIES, "E");
		m_levels.put(Protocol.CIS_MANDATORY_DATA_EVENT, "E");
		m_levels.put(Protocol.CIS_INVALID_PROPERTY_VALUE, "E");
		m_levels.put(Protocol.CIS_EDITMASK, "E");
		m_levels.put(Protocol.CIS_INTEGER_VALUE, "E");
		m_levels.put(Protocol.CIS_HOTKEY_VALUE, "E");
		m_levels.put(Protocol.CIS_VALID_SUBNODE, "E");
		m_levels.put(Protocol.CIS_PERFORMANCE, "I");
		m_levels.put(Protocol.CIS_DEPRECATED_CONTROL, "I");
		m_levels.put(Protocol.CIS_DEPRECATED_PROPERTY, "I");
	}

	public static synchronized ControlParserLoader getInstance() {
		if (s_instance == null)
			s_instance = new ControlParserLoader();
		return s_instance;
	}

	/**
	 * @return the level of the problem, "W" for ids without an own level
	 */
	public String getLevel4ProblemId(String problemId) {
		String level = (String) m_levels.get(problemId);
		return level != null ? level : "W";
	}
}
