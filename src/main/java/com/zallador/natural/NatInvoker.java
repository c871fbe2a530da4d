/*
 * Handles each request for a Natural adapter page. doProcess hands the incoming SDO graph to a
 * NatControl that is created on first use, then routes by SSO result, connection state, logon page
 * activity, open popups and method name, and returns the graph NatControl holds. Between requests,
 * serialize and deserialize move NatControl state and the logon page's active flag through
 * SerPersister, keyed by session, subsession and adapter ID. While connected, the connection
 * object is bound into the subsession context and, when there is an HTTP request, also stored in
 * the HTTP session. In HA mode, HaConnectionUtil.startConnectionHA is called before disconnects
 * and before most screen updates.
 */
package com.zallador.natural;

import com.zallador.cis.adapter.IMethodProcessor;
import com.zallador.cis.adapter.IMethodProcessorContext;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.natural.njx.HaConnectionUtil;
import com.zallador.natural.njx.NatControl;
import com.zallador.natural.njx.NatDisconnectPage;
import com.zallador.natural.njx.SdoGraphLogger;
import com.zallador.natural.njx.natlogon.NatLogonPage;
import com.zallador.natural.njx.natlogon.StyleSheetList;
import com.zallador.natural.njx.ssologin.CheckSSO;
import com.zallador.natural.unicode.config.StyleSheetData;
import com.zallador.natural.unicode.ha.HALogger;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.sessionlog.NUSessionStatistics;
import com.zallador.natural.unicode.utilities.NUException;
import com.zallador.sdo.impl.XMLHelperImpl;
import com.zallador.sdo.impl.XMLOption;

import commonj.sdo.DataObject;
import commonj.sdo.impl.HelperProvider;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class NatInvoker implements IMethodProcessor {

	/**
	 * Reassigned on every doProcess call. The private helpers read it, so they may only run after
	 * doProcess has set it.
	 */
	private IMethodProcessorContext context_;
	/**
	 * Created by the first doProcess or deserialize call. It holds the screen, layout and
	 * connection state that every branch reads and changes.
	 */
	private NatControl m_NatCtrl;
	/**
	 * Created when a logon layout is first handled or when a restored flag says it was active.
	 * While it is active, doProcess passes connected requests to it instead of the normal page
	 * handling.
	 */
	private NatLogonPage natLogonPage;
	private CheckSSO checkSSO = null;

	private static final NatLogger LOGGER = NatLogger.getLogger(NatInvoker.class.getName());
	private SdoGraphLogger sdoGraphLogger = new SdoGraphLogger();

	private HaConnectionUtil m_haUtil = new HaConnectionUtil();

	/**
	 * Leaves the collaborators null so that doProcess or deserialize can build them later from a
	 * processor context.
	 */
	public NatInvoker() {
		natLogonPage = null;
		m_NatCtrl = null;
		checkSSO = null;
	}

	private void bindSessionBean(IMethodProcessorContext processorContext) {
		bindSessionBean(processorContext, null);
	}

	/**
	 * Binds under "natSJBRemote" plus the adapter ID, so each adapter in a subsession keeps its
	 * own entry. Any exception is logged and swallowed, so a failed binding does not abort the
	 * request that triggered it.
	 */
	private void bindSessionBean(IMethodProcessorContext processorContext, SerProcessor serProcessor) {
		LOGGER.log(Level.FINEST, "bindSessionBean() enter");
		try {
			HttpServletRequest request = processorContext.findHttpServletRequest();
			Object natConnection = m_NatCtrl.getNatConnection().getNatConnection();
			LOGGER.log(Level.FINEST, "bindSessionBean() request " + (request != null));

			// Without an HTTP request the session attributes are skipped, but the subsession
			// binding below still happens.
			if (request != null) {
				HttpSession session = request.getSession();
				session.setAttribute("sessionid", natConnection);
				session.setAttribute("serverTimeout", Integer.toString(m_NatCtrl.getServerTimeout()));
				session.setAttribute("convertFrom", m_NatCtrl.getConvertFrom());
				session.setAttribute("convertTo", m_NatCtrl.getConvertTo());
			}
			processorContext.findSubSessionContext().bind("natSJBRemote" + processorContext.findAdapterId(),
					natConnection);

			// Only the deserialize path passes a SerProcessor. The one-argument overload binds
			// just the connection.
			if (serProcessor != null)
				processorContext.findSubSessionContext()
						.bind("natSerProcessor" + processorContext.findAdapterId(), serProcessor);

			LOGGER.log(Level.FINEST, "bindSessionBean() natSJBRemote bound object " + (natConnection != null));
		} catch (Exception e) {
			LOGGER.logSevereException(this.getClass().getName(), "bindSessionBean", e);
		}
	}


	/**
	 * comboWebIO carries the selected list index as text. For example "2" becomes 2 and picks the
	 * style sheet name at that index. A null value leaves the style sheet and page unchanged. A
	 * non-numeric value throws, and doProcess logs it.
	 */
	private void changeWebIoStyleSheet() {
		DataObject sjbProps = m_NatCtrl.getSdoGraph().getDataObject("data");
		String comboWebIO = (String) sjbProps.get("comboWebIO");
		String styleSheet;

		if (comboWebIO != null) {
			StyleSheetData styleSheetData = new StyleSheetData(context_.findServletContext());
			styleSheet = styleSheetData.getStyleSheetNameByIndex(Integer.valueOf(comboWebIO));
			m_NatCtrl.setWebIOStyleSheet(styleSheet);
			m_NatCtrl.switchToLegacyPage();
		}

	}

	/**
	 * Layout names are compared case-insensitively here. The first request on a logon layout
	 * creates the page and calls doProcess with true, and later requests pass false.
	 */
	private void handleNotConnected() throws NUException, LoginException {
		if (m_NatCtrl.getCurrentLayoutName().equalsIgnoreCase("/cisnatural/NatLogon")
				|| m_NatCtrl.getCurrentLayoutName().equalsIgnoreCase("/cisnatural/NatLogonR")) {
			if (natLogonPage == null) {
				natLogonPage = new NatLogonPage(m_NatCtrl, context_.findServletContext());
				natLogonPage.doProcess(context_, true);
			} else {
				natLogonPage.doProcess(context_, false);
			}
		} else if (m_NatCtrl.getCurrentLayoutName().equalsIgnoreCase("/cisnatural/NatDisconnect")
				|| m_NatCtrl.getCurrentLayoutName().equalsIgnoreCase("/cisnatural/NatDisconnectR")) {
			// current layout is already the disconnect page
		} else {
			//no connection
			if (m_NatCtrl.getDisconnectBehavior() == 0) {
				m_NatCtrl.setSwitchToPage(m_NatCtrl.getDisconnectLayoutName(), "default", "", false);
			}

		}
	}

	/**
	 * There are three mutually exclusive cases, checked in this order: all popups were just
	 * closed, a page switch happened, or neither.
	 */
	private void handleXciInitProcessAsDefault(String methodName){
		DataObject sdoGraph = m_NatCtrl.getSdoGraphData();
		if (m_NatCtrl.isLastCloseAll()) {
			// Get new screen on parent page. All popups are closed
			m_NatCtrl.processNextScreen(false, true);
			// The flag is cleared so the next default request does not fetch the parent screen
			// again.
			m_NatCtrl.setLastCloseAll(false);
		} else if (m_NatCtrl.getPageSwitchedFlag()) {
			// After a page switch, saved objects and update properties are restored before the
			// switch timer stops. The connection is then rebound so the session sees the current
			// connection.
			m_NatCtrl.getSavedScreen().addSavedObjects();
			m_NatCtrl.getSavedScreen().addSavedUpdateProperty();
			m_NatCtrl.getNatConnection().pageSwitchTimeEnd();
			bindSessionBean(context_);

			// Legacy layouts are matched case-sensitively here. Only these layouts get a style
			// sheet list, with the fold flag always set to "true".
			if (m_NatCtrl.getCurrentLayoutName().equals("/cisnatural/natlegacy")
					|| m_NatCtrl.getCurrentLayoutName().equals("/cisnatural/natlegacyR")) {
				StyleSheetList styleSheets = new StyleSheetList(m_NatCtrl, context_.findServletContext());
				styleSheets.buildStyleSheetList(methodName, m_NatCtrl.getWebIOStyleSheet(), true);
				sdoGraph.set("styleSheetFold", Boolean.TRUE.toString());
				sdoGraph.set("styleSheetVisible", m_NatCtrl.isStyleSelect());
			}
		} else {
			// Read once up front, so the popup handling below uses the value from before any
			// legacy page switch.
			boolean isRichScreenType = m_NatCtrl.isRichScreenType();
			if (m_NatCtrl.isLastClose()) {
				m_NatCtrl.getSavedScreen().addSavedObjects();
				m_NatCtrl.getSavedScreen().addSavedUpdateProperty();
				if (!isRichScreenType) {
					// switch to the legacy layout
					m_NatCtrl.switchToLegacyPage();
				}
			}
			//process open popups
			if (isRichScreenType) {
				// A rich screen that follows a legacy one shows a loading page on the switch, and
				// the flag is cleared before the next screen is fetched.
				if (m_NatCtrl.isLastScreenLegacy()) {
					// switch to the rich layout
					context_.getCISAddons().setShowLoadingPageOnPageSwitch(true);
					m_NatCtrl.setLastScreenLegacy(false);
					//get the new screen
					m_NatCtrl.processNextScreen(false, true);
				} else if (context_.isNotifyparentonpopupclosed()) {
					//get the new screen from netcontroller
					// if HA is active: reopen connection
					if (HaConnectionUtil.isHA(context_) && methodName.equalsIgnoreCase("xciProcessAsDefault")) {
						HALogger.LOGGER.finest("HA reconnect: reopen before popup-close default processing");
						m_haUtil.startConnectionHA(m_NatCtrl, m_NatCtrl.getConnectParams());
					}

					m_NatCtrl.sendScreenUpdate(methodName);
					m_NatCtrl.processNextScreen(true, true);
				}
			}
		}
	}

	/**
	 * Starts the update timer and clears the last-close flag before sending. In HA mode the send
	 * goes through the reconnect-and-retry helper instead of a plain sendScreenUpdate.
	 */
	private void updatePage(String methodName) {
		m_NatCtrl.getNatConnection().pageUpdateTimeStart();
		m_NatCtrl.setLastClose(false);
		if (HaConnectionUtil.isHA(context_)) {
			HALogger.LOGGER.finest("HA update: process method=" + methodName);
			m_haUtil.sendScreenUpdateWithReconnectRetryHA(m_NatCtrl, m_NatCtrl.getConnectParams(), methodName);
		} else {
			m_NatCtrl.sendScreenUpdate(methodName);
		}

		m_NatCtrl.processNextScreen(true, false);
		// The NJXUpdate count and the update end time are recorded only when processing the next
		// screen did not switch pages.
		if (!m_NatCtrl.getPageSwitchedFlag()) {
			m_NatCtrl.getNatConnection().countPageSwitch(NUSessionStatistics.PageSwitchType.NJXUpdate);
			m_NatCtrl.getNatConnection().pageUpdateTimeEnd();
		}
	}

	public DataObject doProcess(DataObject sdoGraph, IMethodProcessorContext processorContext) {
		try {
			if (m_NatCtrl == null) {
				m_NatCtrl = new NatControl(processorContext);
				checkSSO = new CheckSSO(m_NatCtrl);
			}

			String methodName;
			String pageName;
			String currentLayoutName;
			//set the current Screen
			m_NatCtrl.setSdoGraph(sdoGraph);
			sdoGraphLogger.logGraph(m_NatCtrl.getSdoGraph(), LOGGER, true);

			context_ = processorContext;
			m_NatCtrl.setContext(context_);

			// set the CIS session ids to NatControl
			m_NatCtrl.setCISSessionIDs();
			// temporary sessions are not processed
			if (m_NatCtrl.getSessionID().substring(0, 4).startsWith("TEMP")) {
				// For temporary sessions the graph is returned unprocessed. For example, a session
				// ID of "TEMP5678" has "TEMP" as its first four characters.
				return m_NatCtrl.getSdoGraph();
			}
			// SSO is checked first. When it handles the request, no connection or page handling
			// runs.
			if (checkSSO.checkForSSO(processorContext.findHttpServletRequest(), sdoGraph)) {
				// SSO handling done
			} else if (!m_NatCtrl.isConnected()) {
				// the connection broke e.g. due to logout, time out, etc.
				if (m_NatCtrl.checkOpenPopups()) {
					// When the connection is lost with popups open, the current layout is told to
					// close them before any disconnect page is shown.
					m_NatCtrl.setSwitchToPage(m_NatCtrl.getCurrentLayoutName(), "close", "", false);
				} else {
					handleNotConnected();
				}
			} else {
				if (natLogonPage != null && natLogonPage.isPageActive()) {
					natLogonPage.doProcess(processorContext, false);
				} else {
					// connected and online
					methodName = m_NatCtrl.getMethodName();
					// The graph type's URI is matched by suffix and case-insensitively against the
					// current layout. For example, a URI ending in "/cisnatural/NatLegacy" matches
					// layout "/cisnatural/natlegacy". Events from any other page fall through to
					// the ignore branch below.
					pageName = sdoGraph.getType().getURI();
					currentLayoutName = m_NatCtrl.getCurrentLayoutName();

					// Open popups are closed first when the current layout is a legacy one or a
					// close-all was requested.
					if (m_NatCtrl.checkOpenPopups()
						&& (currentLayoutName.equals("/cisnatural/natlegacy")
							|| currentLayoutName.equals("/cisnatural/natlegacyR")
							|| m_NatCtrl.getCloseAllPopups())) {
						// close the open popups
						m_NatCtrl.setSwitchToPage(m_NatCtrl.getCurrentLayoutName(), "close", "", false);
					} else if (pageName.toLowerCase(Locale.ENGLISH).endsWith(currentLayoutName.toLowerCase(Locale.ENGLISH))) {
						// A request from the disconnect page ends the host session. In HA mode the
						// connection is started first so the disconnect can reach the host.
						if (pageName.endsWith("/cisnatural/NatDisconnect") || pageName.endsWith("/cisnatural/NatDisconnectR")) {

							if (HaConnectionUtil.isHA(context_)) {
								m_haUtil.startConnectionHA(m_NatCtrl, m_NatCtrl.getConnectParams());
							}
							m_NatCtrl.disconnectFromHost();
							m_NatCtrl.handleDisconnect();
						} else { // natconnect or standard layout

							// Only xciInit and xciProcessAsDefault use the default handling. Other
							// methods go on to the style, terminate, close or generic update
							// branches.
							if (methodName.equalsIgnoreCase("xciInit") || methodName.equalsIgnoreCase("xciProcessAsDefault")) {
								handleXciInitProcessAsDefault(methodName);
							} else if ((currentLayoutName.equals("/cisnatural/natlegacy") || currentLayoutName.equals("/cisnatural/natlegacyR"))
									&& methodName.equals("onChangeStyle")) {
								// Here the WebIO style sheet change events are processed
								changeWebIoStyleSheet();
							} else if (methodName.equalsIgnoreCase("xciTerminate")) {
								if (HaConnectionUtil.isHA(context_)) {
									m_haUtil.startConnectionHA(m_NatCtrl, m_NatCtrl.getConnectParams());
								}
								// Rich screens send "nat:browser.end" and read the reply screen
								// before disconnecting. Legacy screens disconnect directly.
								if (m_NatCtrl.isRichScreenType()) {
									m_NatCtrl.sendScreenUpdate("nat:browser.end");
									m_NatCtrl.getNextScreen(true);
								}
								m_NatCtrl.disconnectFromHost();
							} else if (methodName.equalsIgnoreCase("xciClose") && !m_NatCtrl.isRichScreenType()) {
								// xciClose disconnects only for non-rich screens. On rich screens
								// it falls through to the generic update branch below.
								if (HaConnectionUtil.isHA(context_)) {
									m_haUtil.startConnectionHA(m_NatCtrl, m_NatCtrl.getConnectParams());
								}
								m_NatCtrl.disconnectFromHost();
							} else {
								//HA
								if (HaConnectionUtil.isHA(context_)) {
									m_haUtil.startConnectionHA(m_NatCtrl, m_NatCtrl.getConnectParams());
								}
								LOGGER.log(Level.FINE, "NatInvoker updatePage " + methodName);
								updatePage(methodName);
							}
						}
					} else {
						// ignore message - The command comes to the wrong page.
						LOGGER.log(Level.FINE, "Ignore event {0} for page: {1}. Current NJX page: {2}", new Object[]{methodName, pageName, currentLayoutName});
					}
				}
			}

			// Checked again after routing, because any branch above may have disconnected. If the
			// layout is now a disconnect page, that page is processed in the same request.
			if (!m_NatCtrl.isConnected()) {
				currentLayoutName = m_NatCtrl.getCurrentLayoutName();
				if (currentLayoutName.equals("/cisnatural/NatDisconnect") || currentLayoutName.equals("/cisnatural/NatDisconnectR")) {
					NatDisconnectPage natDisconnectPage = new NatDisconnectPage(m_NatCtrl);
					natDisconnectPage.doProcess();
				}
			}
			sdoGraphLogger.logGraph(m_NatCtrl.getSdoGraph(), LOGGER, false);
		}
		catch (Exception e) {
			// All failures are logged here and the graph NatControl holds is still returned.
			LOGGER.logSevereException(this.getClass().getName(), "doProcess", e);
		}

		return m_NatCtrl.getSdoGraph();
	}

	public void init(@SuppressWarnings("rawtypes") Map map) {
		// Do nothing
	}

	public void discard() {
		// Do nothing
	}

	/**
	 * A SerProcessor is persisted even when no NatControl exists yet. In that case it carries only
	 * default state. The logon flag is false when there is no logon page.
	 */
	public void serialize(final IMethodProcessorContext processorContext) {
		final SerProcessor serProcessor = new SerProcessor();

		if (processorContext != null && HaConnectionUtil.isHA(processorContext)) {
			HALogger.LOGGER.finest("HA serialize: persist adapter state sessionID=" + processorContext.findSessionId() +
					" subSessionID=" + processorContext.findSubsessionId() + " adapterID=" + processorContext.findAdapterId());
		}

		if (m_NatCtrl != null) {
			m_NatCtrl.serialize(serProcessor);

			if (natLogonPage != null) {
				serProcessor.setNatLogonPage_pageActive(natLogonPage.isPageActive());
			} else
				serProcessor.setNatLogonPage_pageActive(false);

		}
		SerPersister.persistObject(processorContext.findSessionId(), processorContext.findSubsessionId(),
				processorContext.findAdapterId(), serProcessor);
	}

	public void deserialize(final IMethodProcessorContext processorContext) {
		final SerProcessor serProcessor = (SerProcessor) SerPersister.readPersistedObject(
				processorContext.findSessionId(), processorContext.findSubsessionId(), processorContext.findAdapterId(), SerProcessor.class.getName());
		if (HaConnectionUtil.isHA(processorContext)) {
			HALogger.LOGGER.finest("HA deserialize: restore adapter state sessionID=" + processorContext.findSessionId() +
					" subSessionID=" + processorContext.findSubsessionId() + " adapterID=" + processorContext.findAdapterId());
		}
		LOGGER.log(Level.FINEST, "NatInvoker.deserialize() enter");

		// When nothing was persisted for these IDs, all current state is kept unchanged.
		if (serProcessor == null) {
			LOGGER.log(Level.WARNING, "NatInvoker.deserialize() serProcessor is null");
			return;
		}

		// An existing NatControl keeps its instance but takes the new context before the stored
		// state is applied.
		if (m_NatCtrl == null) {
			m_NatCtrl = new NatControl(processorContext);
		} else {
			m_NatCtrl.setContext(processorContext);
		}
		if (checkSSO == null)
			checkSSO = new CheckSSO(m_NatCtrl);

		m_NatCtrl.deserialize(serProcessor);

		// The stored flag is applied to the logon page. A logon page is created when the flag is set.
		if (natLogonPage == null && serProcessor.isNatLogonPage_pageActive()) {
			// If creating the logon page fails, the error is logged and the flag is not applied,
			// so deserialization still continues.
			try {
				natLogonPage = new NatLogonPage(m_NatCtrl, processorContext.findServletContext());
			} catch (Exception e) {
				LOGGER.logSevereException(this.getClass().getName(), "deserialize", e);
			}
		}
		if (natLogonPage != null) {
			natLogonPage.setPageActive(serProcessor.isNatLogonPage_pageActive());
		}

		// Rebinding happens only for a connected session, and the restored SerProcessor is also
		// bound.
		if (m_NatCtrl.isConnected()) {
			bindSessionBean(processorContext, serProcessor);
		}
		LOGGER.log(Level.FINEST, "NatInvoker.deserialize() leave");

	}


	/**
	 * Writes the graph as indented XML with no XML declaration, using the graph type's URI and
	 * name for the root element.
	 */
	private static String serializeGraph(DataObject graph) {
		XMLHelperImpl helper = (XMLHelperImpl) HelperProvider.getXMLHelper();
		XMLOption options = XMLOption.getDefaultSaveOptions();
		options.setOptionValue(XMLOption.INDENT, Boolean.TRUE);
		options.setOptionValue(XMLOption.OMIT_XML_DECLARATION, Boolean.TRUE);
		return helper.save(graph, graph.getType().getURI(), graph.getType().getName(), options);
	}
}
