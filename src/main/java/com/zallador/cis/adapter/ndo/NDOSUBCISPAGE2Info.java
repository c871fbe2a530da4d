package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.SUBCISPAGEInfo;
import com.zallador.cis.util.StringMgmt;

import commonj.sdo.DataObject;

/**
 * Sub-page delegate whose page and pageId are read from NDO attributes.
 */
public class NDOSUBCISPAGE2Info extends SUBCISPAGEInfo implements INDOBinding {

	private INDOObject m_NDO;

	public NDOSUBCISPAGE2Info() {
		super();
	}

	public void beforeDataSourceChange() {
	}

	/*
		If pageId and page are set, the pageId is used to see if we have a
		supplied pageInfo on the application context. If not, the page
		is taken from the passed PAGE. The resolved page is always written
		back to the application context and to the NDO.
	*/
	public void loadFromDataSource() {
		ServerLog.append("D", "NDOSUBCISPAGE2Info.loadFromDataSource(): start");
		AbstractNDOAdapter adapter = (AbstractNDOAdapter)m_NDO.getGraph().getAdapter();

		String pageId = getPageId();
		String ndoPage = getPage();

		if (ServerLog.inDebugMode()) {
			ServerLog.append("D", "NDOSUBCISPAGE2Info.loadFromDataSource(): adapter="+adapter.getClass().getName()+" adapterId="+adapter.findAdapterId()+" deserializing="+adapter.isDeserializing()+" pageId="+pageId+" ndoPage="+ndoPage);
		}

		// Prerequisite: pageId and page are supplied by the NDO,
		// but pageInfo from app context can be null.
		if (pageId != null && ndoPage != null && pageId.length() != 0 && ndoPage.length() != 0) {
			// Get page info already present in app context
			String pageInfo = adapter.getPageContext().getApplicationContext().getPageInfo(pageId);

			if (ServerLog.inDebugMode()) {
				ServerLog.append("D", "NDOSUBCISPAGE2Info.loadFromDataSource(): existing pageInfo for pageId="+pageId+" -> "+pageInfo);
			}

			// Map the uppercase CISNATURAL/NATLOGON.HTML notation to the regular page name
			String natlogonDatadoc = "CISNATURAL/NATLOGON\\.HTML";
			String customDatadoc = "cisnatural/NatLogon\\.html";
			// The patterns are regular expressions with escaped dots. Only the first logon-page
			// match is rewritten to the mixed-case name.
			if (ndoPage != null && adapter.isNatUpperCase()) {
				ndoPage = ndoPage.replaceFirst(natlogonDatadoc, customDatadoc);
				ndoPage = StringMgmt.replaceInString("XCIPARAMETERS", "xciParameters", ndoPage);
			}

			String page = null;

			// If app context does not include page info or page info is a natpage url, 
			// use page from NDO
			if (pageInfo == null || NDOUtil.isNatpageUrl(pageInfo)) {
				// The NDO page is used when the application context has no page for this id or
				// holds a natpage URL.
				page = ndoPage;

				// If no "ONUNLOADBEHAVIOUR=NOTHING" specified, add it,
				// otherwise skip this step
				int idx = page.indexOf("ONUNLOADBEHAVIOUR=NOTHING");

				if (idx < 0) {
					// The marker is added at most once; a page that already contains it is left as
					// it is.
					page += "&ONUNLOADBEHAVIOUR=NOTHING";
				}
			} else {
				// otherwise, use page info from app context
				page = pageInfo;

				// Check for appending "ONUNLOADBEHAVIOUR=NOTHING" if page is 
				// a natpage url
				if (NDOUtil.isNatpageUrl(page)) {
					// If no "ONUNLOADBEHAVIOUR=NOTHING" specified, add it,
					// otherwise skip this step
					int idx = page.indexOf("ONUNLOADBEHAVIOUR=NOTHING");

					if (idx < 0) {
						// A page taken from the application context gets the marker only if it is
						// a natpage URL. Any other page is kept unchanged.
						page += "&ONUNLOADBEHAVIOUR=NOTHING";
					}
				}
			}

			// Always update page info in app context
			adapter.getPageContext().getApplicationContext().updatePageInfo(pageId, page);

			// After this, the application context and the NDO "page" attribute hold the same
			// resolved page. The next load reads it back as ndoPage.
			if (ServerLog.inDebugMode()) {
				ServerLog.append("D", "NDOSUBCISPAGE2Info.loadFromDataSource(): resolved page for pageId="+pageId+" -> "+page);
			}

			// Set NDO page values from calculated page
			m_NDO.setAttributeValue("page", page);
		}
	}

	public void setNDO(INDOObject ndo) {
		ServerLog.append("I", ".....> NDOSUBCISPAGE2Info.setNDO");		
		m_NDO = ndo;
	}

	public String getPage() {
		return (String)m_NDO.getAttributeValue("page");
	}

	public String getPageId() {
		return (String)m_NDO.getAttributeValue("pageId");
	}

	public String getSessionId() {
		return "inittini";
	}

	public String getSubsessionId() {
		return "inittini";
	}

	public void discard() {
		ServerLog.append("I", ".....> NDOSUBCISPAGE2Info.discard");
		m_NDO = null;
	}

	public long getChangeIndex() {
		DataObject dataObject = m_NDO.getDataObject();

		// An unset changeIndex reads as 0.
		if (!dataObject.isSet("changeIndex")) {
			return 0;
		}

		return dataObject.getInt("changeIndex");
	}
	public String[] findDynamicAccessProperties() {
		return null;
	}
	public Class getClassForProperty(String propName) {
		return null;
	}
	public Object getPropertyValue(String propName) {
		return null;
	}
	public void invokeMethod(String propName) {
		;
	}
	public void setPropertyValue(String propName, Object propValue) {
		;
	}

}
