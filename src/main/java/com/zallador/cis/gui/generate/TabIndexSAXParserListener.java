package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolUtil;
import com.zallador.cis.log.ILog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * Computes the tab indexes (CTI) of the controls of a page before the HTML is generated.
 * Controls with a positive "tabindex" attribute take part; they are ordered by tabindex, then
 * by their position in the layout, and numbered 1, 2, ... A control inside a repeat gets one
 * number per row, the rows following each other. Controls are identified by their
 * "casaidxexpand" attribute.
 */
public class TabIndexSAXParserListener extends HandlerBase {

	ILog m_log;
	Protocol m_protocol;

	/** the collected controls in layout order */
	List m_entries = new ArrayList();
	/** row counts of the enclosing repeats */
	Stack m_repeatRows = new Stack();
	/** casaidxexpand to first computed index */
	Map m_tabIndexes = new HashMap();
	Map m_rowCounts = new HashMap();

	class Entry implements Comparable {
		String m_casaIdxExpand;
		int m_tabIndex;
		int m_position;
		int m_rows;

		public int compareTo(Object o) {
			Entry e = (Entry) o;
			if (m_tabIndex != e.m_tabIndex)
				return m_tabIndex < e.m_tabIndex ? -1 : 1;
			return m_position - e.m_position;
		}
	}

	public TabIndexSAXParserListener(ILog log, Protocol protocol) {
		m_log = log;
		m_protocol = protocol;
	}

	public void startElement(String name, AttributeList atts) throws SAXException {
		if (name.equalsIgnoreCase("repeat") || name.equalsIgnoreCase("repeat3")) {
			// "to" is the last row index; without it the row count is not known here (one row)
			int rows = 1;
			try {
				rows = Integer.parseInt(atts.getValue("to").trim()) + 1;
			} catch (Throwable t) {
			}
			m_repeatRows.push(Integer.valueOf(Math.max(rows, 1)));
			return;
		}
		String tabIndex = atts.getValue("tabindex");
		String casaIdxExpand = atts.getValue(ProtocolUtil.ATTRNAME_TAGINDEX_EXPAND);
		if (tabIndex == null || casaIdxExpand == null)
			return;
		int value;
		try {
			value = Integer.parseInt(tabIndex.trim());
		} catch (NumberFormatException e) {
			String casaIndex = ProtocolUtil.getCasaIndex(atts);
			if (casaIndex != null && m_protocol != null) {
				try {
					m_protocol.findProtocolItemFor(casaIndex).addMessage(
							new Message(Message.TYPE_ERROR, "Attribute TABINDEX must be an integer: " + tabIndex));
				} catch (Throwable t) {
				}
			}
			return;
		}
		if (value <= 0)
			return;
		Entry entry = new Entry();
		entry.m_casaIdxExpand = casaIdxExpand;
		entry.m_tabIndex = value;
		entry.m_position = m_entries.size();
		entry.m_rows = 1;
		for (int i = 0; i < m_repeatRows.size(); i++)
			entry.m_rows *= ((Integer) m_repeatRows.get(i)).intValue();
		m_entries.add(entry);
	}

	public void endElement(String name) throws SAXException {
		if ((name.equalsIgnoreCase("repeat") || name.equalsIgnoreCase("repeat3")) && !m_repeatRows.isEmpty())
			m_repeatRows.pop();
	}

	/**
	 * Numbers the collected controls.
	 */
	public void generateCasaTabIndexes() {
		List sorted = new ArrayList(m_entries);
		Collections.sort(sorted);
		int next = 1;
		for (int i = 0; i < sorted.size(); i++) {
			Entry e = (Entry) sorted.get(i);
			m_tabIndexes.put(e.m_casaIdxExpand, Integer.valueOf(next));
			m_rowCounts.put(e.m_casaIdxExpand, Integer.valueOf(e.m_rows));
			next += e.m_rows;
		}
		if (m_log != null && sorted.size() > 0)
			m_log.appendString("Tab indexes computed for " + sorted.size() + " controls");
	}

	/**
	 * @param casaIdxExpand the control's casaidxexpand
	 * @param repeatIndex   the row within a repeat, -1 outside
	 * @return the tab index, 0 if the control has none
	 */
	public int getCasaTabIndex(String casaIdxExpand, int repeatIndex) {
		if (casaIdxExpand == null)
			return 0;
		Integer first = (Integer) m_tabIndexes.get(casaIdxExpand);
		if (first == null)
			return 0;
		int rows = ((Integer) m_rowCounts.get(casaIdxExpand)).intValue();
		int row = repeatIndex < 0 ? 0 : Math.min(repeatIndex, rows - 1);
		return first.intValue() + row;
	}
}
