/*
 * Receives inbound host messages and forwards each one to the NatUniBean that the shared session
 * log holds under the message's session identifier. The generic onMessage hands the message back
 * through handleMessage, and each typed overload copies the message fields, looks up the bean and
 * calls the matching bean method. A message for an unknown session is dropped; only the error
 * handler logs a warning in that case. Exceptions from the bean are caught and logged in the
 * disconnect, init, start and stop handlers, while exceptions from the screen and error handlers
 * reach the caller.
 */
package com.zallador.natural.natuniconnect.ra;

import com.zallador.natural.natuniconnect.NUSessionLog;
import com.zallador.natural.natuniconnect.NatUniBean;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUInboundDisconnectMessage;
import com.zallador.natural.unicode.utilities.NUInboundErrorMessage;
import com.zallador.natural.unicode.utilities.NUInboundInitResponseMessage;
import com.zallador.natural.unicode.utilities.NUInboundMessage;
import com.zallador.natural.unicode.utilities.NUInboundScreenMessage;
import com.zallador.natural.unicode.utilities.NUInboundStartNatResponseMessage;
import com.zallador.natural.unicode.utilities.NUInboundStopMessage;
import com.zallador.natural.unicode.utilities.NUMessageListener;

import java.lang.reflect.Method;
import java.util.List;

import javax.resource.spi.endpoint.MessageEndpoint;

public class NUMessageEndpoint implements MessageEndpoint,
		NUMessageListener {

	// Local variables
	private NUSessionLog m_cSessionLog;
	private static final NatLogger LOGGER = NatLogger.getLogger(NUMessageEndpoint.class.getName());

	/**
	 * Standard Constructor
	 */
	public NUMessageEndpoint() {
		// This is the same log from which NUSessionLog.checkIfSessionExpired deletes entries, so
		// once a session has expired, later messages for it find no bean.
		m_cSessionLog = NUSessionLog.getSessionLog();
	}

	/**
	 * Public method for interface NUMessageListener
	 * 
	 * @param aMessage
	 *            the listener
	 */
	public void setListener(NUMessageListener aMessage) {
		// no code required

	}

	/**
	 * This method is called by the Server just before the message is delivered
	 */
	public void beforeDelivery(Method aMethod) {
	}

	/**
	 * This method is called by the Server after the completion of the message
	 * delivery
	 */
	public void afterDelivery() {
	}

	/**
	 * Lets the message dispatch itself to the matching handler
	 * 
	 * @param aMessage
	 *            the message
	 */
	public void onMessage(NUInboundMessage aMessage) {
		// The overload is picked at compile time from the static type NUInboundMessage, so a typed
		// handler below is reached only through the message's own handleMessage call.
		aMessage.handleMessage(this);
	}

	/**
	 * Passes a screen from the host to the session's bean
	 * 
	 * @param aMessage
	 *            the message
	 */
	public void onMessage(NUInboundScreenMessage aMessage) {
		NatUniBean localSJB;
		String lSessionID = aMessage.getSessionIdentifier();
		String lScreenXML = aMessage.getScreenXML();
		boolean lAsynchMode = aMessage.getAsynchMode();
		boolean lAsynchAckReq = aMessage.getAsynchAckRequired();
		boolean lHasObjects = aMessage.getHasObjects();
		int lWindowStatus = aMessage.getWindowStatus();
		boolean lRTLFlag = aMessage.getRTLFlag();
		int lScrCols = aMessage.getScreenCols();
		int lScrRows = aMessage.getScreenRows();
		boolean lRichScreen = aMessage.getRichScreen();
		// If no bean matches the session ID, the screen is discarded without logging. There is no
		// try block here, so an exception from screenFromHost reaches the caller.
		localSJB = (NatUniBean) m_cSessionLog.getMatchingEntry(lSessionID);
		if(localSJB!=null){
			localSJB.screenFromHost(lScreenXML, lRichScreen, lAsynchMode, lAsynchAckReq,
					lWindowStatus, lHasObjects,lRTLFlag, lScrCols, lScrRows);
		}		
	}

	public void onMessage(NUInboundErrorMessage aMessage) {
		NatUniBean localSJB;
		String lSessionID;
		String lErrorMessage;
		int lErrorCode;
		
		lSessionID = aMessage.getSessionIdentifier();
		lErrorMessage = aMessage.getErrorMessage();
		lErrorCode = aMessage.getErrorCode();
		// Unlike the screen handler, a missing bean is logged as a warning here.
		localSJB = (NatUniBean)m_cSessionLog.getMatchingEntry(lSessionID);
		if (localSJB!=null){
			localSJB.commsErrorMessage(lErrorCode, lErrorMessage);
		}
		else
			LOGGER.warning("myLocalSJB is null!");
	}

	/**
	 * Reports a closed host connection to the session's bean
	 * 
	 * @param aMessage
	 *            the message
	 */
	public void onMessage(NUInboundDisconnectMessage aMessage) {
		NatUniBean localSJB;
		String lSessionID;
		String lDisconnectMessage;
		int lDisconnectCode;
		boolean lDisconnectSendByHost;
		
		lSessionID = aMessage.getSessionIdentifier();
		lDisconnectMessage = aMessage.getDisconnectMessage();
		lDisconnectCode = aMessage.getDisconnectCode();
		// A null text is replaced with a default description, so the bean always receives a
		// non-null message.
		if (lDisconnectMessage == null)
			lDisconnectMessage = "Connection to host was closed";
		lDisconnectSendByHost = aMessage.getDisconnectSendByHost();
		localSJB = (NatUniBean)m_cSessionLog.getMatchingEntry(lSessionID);
		// Any exception from hostDisconnected is logged as a warning and not rethrown, so the
		// delivery caller continues.
		try {
			if (localSJB!=null)
				localSJB.hostDisconnected(lDisconnectCode,lDisconnectMessage,lDisconnectSendByHost);
		}
		catch(Exception e) {
			LOGGER.logWarnException(this.getClass().getName(), "onMessage", e);
			localSJB = null;
		}
	}

	/**
	 * Passes the init response to the session's bean
	 * 
	 * @param aMessage
	 *            the message
	 */
	public void onMessage(NUInboundInitResponseMessage aMessage) {
		NatUniBean localSJB;
		int lServerStatus;
		int lServerProtocolVersion;
		String lNWOInterfaceVersion;
		int lServerTypeID;
		int lCompression;
		List lMessageList;
		String lLogonMessage;
		String lSessionID;

		lServerStatus = aMessage.getServerStatus();
		lServerProtocolVersion = aMessage.getServerProtocolVersion();
		lNWOInterfaceVersion = aMessage.getNwoInterfaceVersion();
		lServerTypeID = aMessage.getServerTypeID();
		lCompression = aMessage.getCompression();
		lMessageList = aMessage.getMessageList();
		lLogonMessage = aMessage.getLogonMessage();
		lSessionID = aMessage.getSessionIdentifier();

		// The fields are read before the lookup, so they are read even when no bean matches and
		// the response is then dropped.
		localSJB = (NatUniBean)m_cSessionLog.getMatchingEntry(lSessionID);
		try {
			if (localSJB != null)
				localSJB.initResponse(lServerStatus, lServerProtocolVersion,
						lNWOInterfaceVersion, lServerTypeID, lMessageList,
						lCompression, lLogonMessage);
		} catch (Exception e) {
			LOGGER.logWarnException(this.getClass().getName(), "onMessage", e);
			localSJB = null;
		}
	}

	/**
	 * Passes the Natural start response to the session's bean
	 * 
	 * @param aMessage
	 *            the message
	 */
	public void onMessage(NUInboundStartNatResponseMessage aMessage) {
		NatUniBean localSJB;
		int lLogonResponse;
		String lLogonMessage;
		List lNatStartMessageList;
		int lNatErrorCode;
		String lNatErrorText;
		int lStringType;
		String lNaturalVersion;
		String lSessionID;

		lLogonResponse = aMessage.getLogonResponse();
		lLogonMessage = aMessage.getLogonMessage();
		lNatStartMessageList = aMessage.getNatStartMessageList();
		lNatErrorCode = aMessage.getNatErrorCode();
		lNatErrorText = aMessage.getNatErrorText();
		lStringType = aMessage.getStringType();
		lNaturalVersion = aMessage.getNaturalVersion();
		lSessionID = aMessage.getSessionIdentifier();

		// The logon response, Natural error details and version are passed on together. A failure
		// in the bean is logged and not rethrown.
		localSJB = (NatUniBean) m_cSessionLog.getMatchingEntry(lSessionID);
		try {
			if (localSJB!=null)
				localSJB.startNaturalResponse(lLogonResponse, lLogonMessage,
						lNatStartMessageList, lNatErrorCode, lNatErrorText,
						lStringType, lNaturalVersion);
		} catch (Exception e) {
			LOGGER.logWarnException(this.getClass().getName(), "onMessage", e);
		}
		localSJB = null;
	}

	/**
	 * Passes a stop from the host to the session's bean
	 * 
	 * @param aMessage
	 *            the message
	 */
	public void onMessage(NUInboundStopMessage aMessage) {
		NatUniBean localSJB;
		String lSessionID;
		String lStopMessage;
		int lStopCode;

		lSessionID = aMessage.getSessionIdentifier();
		lStopMessage = aMessage.getStopMessage();
		lStopCode = aMessage.getStopCode();
		// A null stop text becomes an empty string, whereas a null disconnect text gets a default
		// message.
		if (lStopMessage == null)
			lStopMessage = "";

		localSJB = (NatUniBean)m_cSessionLog.getMatchingEntry(lSessionID);
		try {
			// The stop code and text go to hostStopReceivedHA, and any exception it throws is
			// logged as a warning.
			if (localSJB!=null)
				localSJB.hostStopReceivedHA(lStopCode, lStopMessage);
		} catch (Exception e) {
			LOGGER.logWarnException(this.getClass().getName(), "onMessage", e);
			localSJB = null;
		}
	}

	/**
	 * Nothing to release
	 */
	@Override
	public void release() {

	}
}// end of class
