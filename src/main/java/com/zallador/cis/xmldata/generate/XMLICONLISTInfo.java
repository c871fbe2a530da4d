package com.zallador.cis.xmldata.generate;

import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.ICONLISTInfo;
import com.zallador.cis.server.util.ICONLISTItem;

/**
 * Icon list data of file based XML data (layout preview without adapter).
 */
public class XMLICONLISTInfo extends ICONLISTInfo {

	/**
	 * An icon with the name of the adapter method it stands for. Without an adapter the method is
	 * not run: a click is only logged.
	 */
	public static class MyItem extends ICONLISTItem {

		String m_method;

		public MyItem(ICONLISTInfo list, String imageURL, String text, String method) {
			super(list, imageURL, text);
			m_method = method;
		}

		public String getMethod() {
			return m_method;
		}

		public void execute() {
			ServerLog.append("I", "XML data: icon " + getText() + " selected, method " + m_method + " is not run without adapter");
		}
	}
}
