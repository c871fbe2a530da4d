/*
 * Turns the status fields of a logon handshake response into one of eight logon result codes, logs
 * the outcome, and on success copies the protocol version, timeout and conversion settings into
 * the NatControl. handleResponseHA only maps, logs and sets up the control. handleResponse does
 * the same mapping but also rewrites visibility and message properties of the control's SDO data
 * graph and passes user-facing texts to NatLogonPage.setOutputMessage. In both, a server init
 * status of 2, 3 or 1000 overrides the start status, and a null response keeps the other-error
 * code. getConnectString supplies the session summary appended to log lines and status texts.
 */
package com.zallador.natural.njx.natlogon;

import com.zallador.natural.njx.NatControl;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;

import commonj.sdo.DataObject;

/**
 * This class contains methods to handle the connect response
 */
public class ConnectResponse {
	/** LOGON_OK indicates successful connection */
    private static final int LOGON_OK                = 0;
    /** LOGON_PASSWD_EXPIRED indicates failed connection because the password has expired */
    private static final int LOGON_PASSWD_EXPIRED    = 1;
    /** LOGON_FAILED indicates failed connection because the logon to the host failed */
    private static final int LOGON_FAILED            = 2;
    /** LOGON_PASSWD_SET_FAILED indicates failed connection because the password change failed */
    private static final int LOGON_PASSWD_SET_FAILED = 3;
    /** LOGON_VERSION_TOO_OLD indicates failed connection because the Natural for AJAX version is out-of-date */
    private static final int LOGON_VERSION_TOO_OLD   = 4;
    /** LOGON_NATURAL_ERROR indicates failed connection because a Natural error has occurred */
    private static final int LOGON_NATURAL_ERROR     = 5;
    /** LOGON_OTHER_ERROR indicates failed connection because an unknown error has occurred */
    private static final int LOGON_OTHER_ERROR       = 6;
    /** LOGON_VERSION_CONFLICT indicates failed connection because of a protocol version conflict */
    private static final int LOGON_VERSION_CONFLICT  = 7;

	private static final NatLogger LOGGER = NatLogger.getLogger(ConnectResponse.class.getName());

	/**
	 * Builds a summary of host, port, stored user, application, parameters, custom info and
	 * language, one per line with no trailing newline, so callers put a space or newline before
	 * it; null values print as the text null, as StringBuilder.append does.
	 */
	private static String getConnectString(SessionData sData) {
		StringBuilder sb = new StringBuilder(250);
		sb.append("Connected to Host: ");
		sb.append(sData.getServerAddress()).append(" Port: ").append(sData.getServerPort()).append('\n');
		sb.append("User = ").append(sData.getStoredUser()).append('\n');
		sb.append("Natural application : ").append(sData.getNaturalApp()).append('\n');
		sb.append("Parameters : ").append(sData.getParameters()).append('\n');
		sb.append("Custom info: ").append(sData.getCustomInfo()).append('\n');
		sb.append("Language: ").append(sData.getLanguage());
		return sb.toString();
	}

	/**
	 * Maps the handshake result to a logon code and logs it without touching the page or the data
	 * graph; returns the code, and the control is marked connected only for 0.
	 */
	public static int handleResponseHA(NatControl control, NUHandShakeResponseDef def, SessionData sData) {
		int conResponse = LOGON_OTHER_ERROR;
		// Cleared first so every non-OK outcome, including a null response, leaves the control
		// disconnected; only the LOGON_OK branch sets it back.
		control.setConnected(false);
		String logonMessage="";
		String natErrorMessages="";
		
		if (def != null) {
			logonMessage = def.getLogonMessage();
			natErrorMessages = def.getMessages();
			
			int serverInit = def.getServerInitStatus();
			// 2: server reports an old version, 3 and 1000: other errors
			if (serverInit == 2) {
				conResponse = LOGON_VERSION_TOO_OLD;
			} else if (serverInit == 3 || serverInit == 1000) {
				conResponse = LOGON_OTHER_ERROR;
			} else {
				// Any other init status defers to the start status, returned as is even outside
				// 0..7; such values fall to the default branch.
				conResponse = def.getStartNatStatus();
			}

			// Normalised so the log lines and the default branch's concatenation show empty text
			// instead of null.
			if (logonMessage == null) {
				logonMessage = "";
			}
			if (natErrorMessages == null) {
				natErrorMessages = "";
			}
			LOGGER.fine("Logon message HA: " + logonMessage);
			LOGGER.fine("Natural message HA: " + natErrorMessages);
		}
		
		switch (conResponse) {
		case LOGON_OK:
			LOGGER.fine("Logon OK on client: " + control.getClientIpAddr());
			control.setConnected(true);
			// def is non-null in every case that reads it, because a null response keeps
			// LOGON_OTHER_ERROR and only reaches the default branch.
			control.setServerProtocolVersion(def.getServerProtocolVersion());
			control.setServerTimeout(sData.getServerTimeout());
			control.setConvertFrom(sData.getConvertFrom());
			control.setConvertTo(sData.getConvertTo());
			break;
		case LOGON_PASSWD_EXPIRED:
			LOGGER.info("Password has expired: " + control.getClientIpAddr() + " " + getConnectString(sData));
			break;
		case LOGON_FAILED: {
			LOGGER.info("Logon to server failed: " + control.getClientIpAddr() + " Natural version: "
					+ def.getNaturalVersion() + " - NWO server version: " + def.getNwoInterfaceVersion()
					+ getConnectString(sData));
			break;
		}
		case LOGON_PASSWD_SET_FAILED:
			LOGGER.fine("Set password failed: " + control.getClientIpAddr() + " " + getConnectString(sData));
			break;
		case LOGON_VERSION_TOO_OLD: {
			// Logged in hex, e.g. a version of 513 appears as 201.
			String serverVersion = Integer.toHexString(def.getServerProtocolVersion());
			LOGGER.info("Version too old: " + control.getClientIpAddr() + " Server protocol version: " + serverVersion
					+ " " + getConnectString(sData));
			break;
		}
		case LOGON_VERSION_CONFLICT:
			LOGGER.info("Version conflict on client: " + control.getClientIpAddr());
			break;
		case LOGON_NATURAL_ERROR:
			LOGGER.info("Natural error while connecting occurred: " + control.getClientIpAddr()
					+ " Natural error " + def.getNatErrorCode() + " " + def.getNatErrorText() + " " + getConnectString(sData));
			break;
		default: {
			// Reached for LOGON_OTHER_ERROR, a null response and any unlisted start status;
			// logonMessage and natErrorMessages are empty strings when the response was null.
			LOGGER.info("Connect failed: " + control.getClientIpAddr() + " " + logonMessage + " "
					+ natErrorMessages + " " + getConnectString(sData));
			break;
		}
		}
		return conResponse;
	}
	    
	    
	/**
	 * handleResponse - handle the connect response
	 */
	public static int handleResponse(NatControl control, NatLogonPage natLogonPage, NUHandShakeResponseDef def, SessionData sData, 
					boolean failedConnection) {
		// Same code mapping as handleResponseHA, plus page handling. natLogonPage must be non-null
		// for every outcome except LOGON_OK with a first screen of 1, or a version conflict that
		// carries a logon message, since all other paths call setOutputMessage on it.
		int conResponse = LOGON_OTHER_ERROR;
		String emptyString = "";

		// Used without a null check, so the control must already hold a data graph.
		DataObject rootNode = control.getSdoGraphData();
		// After a failed connection the panels keep their current state, so a visible password or
		// error panel is not hidden here.
		if (!failedConnection) {
			// On a succesfull connection, other visible panels are obsolete by default
			rootNode.set("setPassVisible", Boolean.FALSE.toString());
			rootNode.set("logonMsgVisible", Boolean.FALSE.toString());
			rootNode.set("connectDetailsVisib", Boolean.FALSE.toString());
			rootNode.set("errorMsgPanelVisib", Boolean.FALSE.toString());
			rootNode.set("onConnectVisible", Boolean.FALSE.toString());
		}
		
		String logonMessage="";
		String natErrorMessages="";
		
		if (def != null) {
			logonMessage = def.getLogonMessage();
			natErrorMessages = def.getMessages();

			int serverInit = def.getServerInitStatus();
			// 2: server reports an old version, 3 and 1000: other errors
			if (serverInit == 2) {
				conResponse = LOGON_VERSION_TOO_OLD;
			} else if (serverInit == 3 || serverInit == 1000) {
				conResponse = LOGON_OTHER_ERROR;
			} else {
				conResponse = def.getStartNatStatus();
			}
		}
		
		if (logonMessage == null) {
			logonMessage = "";
		}
		
		// Message fields are reset before the response is examined, so text from an earlier
		// attempt never stays on screen when the new response carries none.
		rootNode.set("visibLogonMsgLab", Boolean.FALSE.toString());
		rootNode.set("naturalMessages", "");
		rootNode.set("logonMsg", "");
		rootNode.set("logonMsgVisible", Boolean.FALSE.toString());
		rootNode.set("visibLogonMsgLab", Boolean.FALSE.toString());
		
		// Either message replaces the continue and disconnect buttons with the logon message
		// panel; the Natural message label stays hidden here and only the LOGON_OK branch shows
		// it.
		if ((logonMessage.length() > 0) || (natErrorMessages.length() > 0)) {
			rootNode.set("visibNatMessageLab", Boolean.FALSE.toString());
			rootNode.set("logonMsgVisible", Boolean.TRUE.toString());
			rootNode.set("continueVisible", Boolean.FALSE.toString());
			rootNode.set("disconnectVisible", Boolean.FALSE.toString());

			if (logonMessage.length() > 0) {
				rootNode.set("visibLogonMsgLab", Boolean.TRUE.toString());
				rootNode.set("logonMsg", logonMessage);
			}
		} 
		
		String statusString="";
		String logonMsg = ""; 
		String msgText = "";
		
		switch (conResponse) {
		case LOGON_OK: {
			LOGGER.fine("Logon OK on client: " + control.getClientIpAddr());
			control.setConnected(true);
			control.setServerProtocolVersion(def.getServerProtocolVersion());
			control.setServerTimeout(sData.getServerTimeout());
			control.setConvertFrom(sData.getConvertFrom());
			control.setConvertTo(sData.getConvertTo());
			
			// The screen result decides whether the connection is kept: 1 keeps it, 4 produces the
			// timeout text, and any other value the connection's disconnection message.
			int nScreenID = control.getCurrentScreen(true);
			if ((logonMessage.length() > 0) || (natErrorMessages.length() > 0)) {
				if (natErrorMessages.length() > 0) {
					// to show Natural error messages on new page
					rootNode.set("naturalMessages", natErrorMessages.replace('|','\n'));
					rootNode.set("visibNatMessageLab", Boolean.TRUE.toString());
				}
			}
			else {
				// Only when there are no messages is the host screen evaluated at once and the
				// logon page deactivated; with messages the page stays, and the continue button
				// set below remains the way forward.
				if (nScreenID == 1) {
					control.evalHostScreen(false);
					if (natLogonPage!=null)
						natLogonPage.setPageActive(false);
				}
			}
			if (nScreenID == 1) {
				rootNode.set("continueVisible", Boolean.TRUE.toString());
				
				// Make CONNECT and SET password button invisible.
				rootNode.set("onConnectVisible", Boolean.FALSE.toString());
				rootNode.set("setPassVisible", Boolean.FALSE.toString());
				
				// Make connect details panel invisible.
				rootNode.set("connectDetailsVisib", Boolean.FALSE.toString());
				
				// Enable the disconnect button.
				rootNode.set("disconnectVisible", Boolean.TRUE.toString());
            } else {
    			// No Natural screen was received, so the connection is not usable
                control.setConnected(false);

                // The control is disconnected here while the method still returns LOGON_OK, so a
                // return of 0 does not by itself mean the control is connected; the connected flag
                // does.
                String disconnectMessage = "";
            	if (nScreenID == 4) {
            		// E.g. a server timeout of 60 gives "...Timeout was set to: 60 seconds".
            		disconnectMessage = "Natural for Ajax client timeout reached. Timeout was set to: " + 
            		sData.getServerTimeout() + " seconds";
    				// The first argument to setOutputMessage is W here, S for a disconnect and E
    				// for every logon failure below.
    				msgText="W";
    				// Show the timeout message on the default page.
    				natLogonPage.setOutputMessage(msgText, emptyString, disconnectMessage);
            	}
            	else {
                	disconnectMessage = control.getNatConnection().getDisconnectionMessage();
    				msgText="S";
    				// Show the disconnect message on the default page.
    				natLogonPage.setOutputMessage(msgText, disconnectMessage + "\n" + getConnectString(sData), disconnectMessage);
            	}
            	
            	LOGGER.fine("Disconnect message received when waiting for 1st screen. " + disconnectMessage);
            }			
			break;
		}
		case LOGON_PASSWD_EXPIRED: {
			// We will show the password changing part
			rootNode.set("setPassVisible", Boolean.TRUE.toString());
			// The password panel is unfolded and the user field filled with the stored user, so
			// the new password can be entered against that user.
			rootNode.set("setPassFolded", Boolean.FALSE.toString());
			rootNode.set("visibleUserPassword", Boolean.TRUE.toString());
			rootNode.set("userName", sData.getStoredUser());

			LOGGER.fine("Password has expired on client: " + control.getClientIpAddr());
			statusString = "Your password has expired for this connection:\n" + getConnectString(sData);
			logonMsg = "Your password has expired";
			msgText="E";
			// Show the message on the default page.
        	natLogonPage.setOutputMessage(msgText, statusString, logonMsg);
			break;
		}
		case LOGON_FAILED: {
			LOGGER.fine("Logon to server failed on client: " + control.getClientIpAddr());
			statusString = "Logon to Natural host failed";
			StringBuilder error = new StringBuilder(statusString);
			// Taken before the versions are appended, so the short page message omits them while
			// statusString carries them.
			logonMsg = error.toString();
			error.append(". \nNatural version: ").append(def.getNaturalVersion()).
				append(" - NWO server version: ").append(def.getNwoInterfaceVersion());
			statusString = error.toString();
			// Hint which password is expected, depending on the server type
			switch (def.getServerTypeID()) {
		    // Types pair up as 1/5, 2/6, 3/7 and 4/8; any other ID leaves logonMsg without a
		    // password hint.
		    case 1:
		    case 5:
		    	logonMsg =  logonMsg + ". \nAs password enter the password of the Mainframe user, please.";
		    	break;
		    case 2:
		    case 6:
		    	logonMsg =  logonMsg + ". \nAs password enter the password of the Natural Security user, please.";
		    	break;
		    case 3:
		    case 7:
		    	logonMsg =  logonMsg + ". \nAs password enter the password of the Unix user, please.";
		    	break;
		    case 4:
	        case 8:
	        	logonMsg =  logonMsg + ". \nAs password enter the password of the Windows user, please.";
	        	break;
			}
			
			msgText="E";
			// Show the message on the default page.
        	natLogonPage.setOutputMessage(msgText, statusString + "\n" + getConnectString(sData), logonMsg);
			break;
		}
		case LOGON_PASSWD_SET_FAILED: {
			LOGGER.fine("Set password failed on client: " + control.getClientIpAddr());
			statusString = "Failed to set password\n" + getConnectString(sData);
			logonMsg = "Failed to set password";
			msgText="E";
			natLogonPage.setOutputMessage(msgText, statusString, logonMsg);
			break;
		}
		case LOGON_VERSION_TOO_OLD: {
			LOGGER.info("Version too old on client: " + control.getClientIpAddr());
			String serverVersion = Integer.toHexString(def.getServerProtocolVersion());
			statusString = "Your Natural for Ajax version is too old. Server protocol version: " + serverVersion
					+ "\n" + getConnectString(sData);
			logonMsg = "Your version is too old. Server protocol version: " + serverVersion;
			msgText="E";
			natLogonPage.setOutputMessage(msgText, statusString, logonMsg);
			break;
		}
		case LOGON_NATURAL_ERROR: {
			int natErrorCode =  def.getNatErrorCode();
			String natErrorText = def.getNatErrorText();
			
			// E.g. code 82 with text T gives logonMsg "Natural error 82 occurred:  T", while
			// statusString gets the same text followed by the session summary.
			statusString = "Natural error " + natErrorCode +" occurred:  ";
			logonMsg = statusString + natErrorText;
			LOGGER.info("Natural error while connecting occurred on client: " + control.getClientIpAddr() + ": " + logonMsg);
			msgText="E";
			statusString = statusString + natErrorText + "\n" + getConnectString(sData);
			natLogonPage.setOutputMessage(msgText, statusString, logonMsg);
			break;
		}
		case LOGON_VERSION_CONFLICT:
			LOGGER.fine("Version conflict on client: " + control.getClientIpAddr());
			// A non-empty logon message is already shown by the panel set up above, so no extra
			// output message is set.
			if (logonMessage.length() == 0) {
				logonMsg = "Protocol version conflict occurred.";
				natLogonPage.setOutputMessage("E", emptyString, logonMsg);
			}
			break;
		default: {
			// When the connection has its own logon message it replaces the generic text in both
			// outputs; otherwise the page reads e.g. "Connect to host h on port 2700 failed.".
			logonMsg = control.getNatConnection().getLogonMsg();
			LOGGER.fine("Connect failed on client: " + control.getClientIpAddr());
			statusString = "Connect failed\n" + getConnectString(sData);

			StringBuilder error = new StringBuilder(130);
			if (logonMsg != null) {
				error.append(logonMsg);
				statusString = logonMsg + " " + getConnectString(sData);
			} else {
				error.append("Connect to host ").append(sData.getServerAddress());
				error.append(" on port ").append(sData.getServerPort()).append(" failed.");
			}
			msgText="E";
			natLogonPage.setOutputMessage(msgText, statusString, error.toString());
			break;
		}
		}
		// Returns the mapped code; for LOGON_OK the caller has to read the control's connected
		// flag to learn whether a first screen arrived.
		return conResponse;
	}
}
