/*
 * Serves XML responses to a browser client for a Natural host session. Each GET or POST reads a
 * numeric command from the NUCommand header and locates the connection. It uses NjxConnection when
 * a Subsession-ID is sent; otherwise it reads an HTTP session attribute. It then dispatches to
 * start, screen request, input, disconnect or refresh handling. Host screen XML is run through one
 * of two XSLT transformers loaded in init, escaped, and split into numbered nu:payload chunks
 * inside a nu:natuniresponse document. The outcome goes back as a four-digit code in the
 * NUResponse header, and disconnect details are kept in session attributes.
 */
package com.zallador.natural.unicode.web;

import com.zallador.natural.natuniconnect.NatUniBean;
import com.zallador.natural.unicode.ha.HAUtil;
import com.zallador.natural.unicode.ha.ISerWebIO;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUScreenDefs;
import com.zallador.natural.unicode.xml.XmlDocFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class ClientCommand extends HttpServlet {

    private final static NatLogger LOGGER = NatLogger.getLogger(ClientCommand.class.getName());
    /**
     * Used only in init to compile the two stylesheets.
     */
    private TransformerFactory tFactory = TransformerFactory.newInstance();
    /**
     * Compiled in init from usertransuni.xsl or transuni.xsl and used for non-copieable screens;
     * it is shared by all requests, so it is only touched while transformerLock is held.
     */
    private Transformer transformer = null;
    /**
     * Compiled from usertransunic.xsl or transunic.xsl and chosen when a copieable screen is
     * requested.
     */
    private Transformer transformerC = null;
    /**
     * Guards both transformers; setting the conversion parameters and running the transform happen
     * in one locked section, so one request's parameters cannot be applied to another request's
     * screen.
     */
    private final Lock transformerLock = new ReentrantLock();

    /**
     * Per-request holder filled by getNatConnection and NjxConnection, then read by processRequest
     * and the HA serialisation step; remote becomes true whenever a Subsession-ID was sent, even
     * if no connection was obtained.
     */
    class ConnectInfos {

        ISerWebIO serObj;
        NatUniBean natUniBean;
        NatUnicodeConnectionInterface natConnection;
        String sessionID;
        String subSessionID;
        String modelID = null;
        String sessionStamp = null;
        boolean remote = false;
    };

    /**
     * Copies the bean's current and saved Web I/O screen definitions into serObj before
     * NjxConnection.serializeHA persists it; does nothing unless both the bean and serObj exist.
     */
    private void finalizeConnectedWebIOHA(ConnectInfos connectInfos) {
        if (connectInfos.natUniBean != null
                && connectInfos.serObj != null) {
            connectInfos.serObj.setNatUniBean_saveWebIOScreenDefs(connectInfos.natUniBean.getSaveWebIOScreenDefs());
            connectInfos.serObj.setNatUniBean_screenDefs(connectInfos.natUniBean.getScreenDefs());
            NjxConnection.serializeHA(connectInfos);
        }
    }

    /**
     * Prepare NatUniBean connection object. If deserialized then connection is
     * treated as though connection with remote host already exists.
     *
     * @param request - HttpServletRequest
     * @param iCommandID - command id extracted from req header
     * @return the collected connection information
     */
    private ConnectInfos getNatConnection(
            HttpServletRequest request,
            int iCommandID) {

        ConnectInfos connectInfos = new ConnectInfos();
        HttpSession mySession = request.getSession();

        // IDs come from request headers; a literal "null" Model-ID is turned into an empty string
        // before validation.
        connectInfos.sessionID = request.getHeader("Session-ID");
        connectInfos.subSessionID = request.getHeader("Subsession-ID");
        connectInfos.modelID = request.getHeader("Model-ID");
        
        connectInfos.sessionStamp = getValidatedSessionStamp(request.getHeader("NUSessionStamp"));
        if (connectInfos.modelID != null && connectInfos.modelID.equals("null")) {
            connectInfos.modelID = "";
        }

        // An ID containing markup, quote or backslash characters becomes empty here, so it never
        // reaches the session lookups.
        connectInfos.sessionID = getValidatedID(connectInfos.sessionID);
        connectInfos.subSessionID = getValidatedID(connectInfos.subSessionID);
        connectInfos.modelID = getValidatedID(connectInfos.modelID);

        // A non-empty Subsession-ID selects the NjxConnection path; otherwise the bean is looked
        // up in the HTTP session under the Session-ID.
        if (connectInfos.subSessionID != null
                && connectInfos.subSessionID.length() != 0) {
            try {
                NjxConnection.getNatConnection(connectInfos, request);
                if (connectInfos.natUniBean != null) {
                    if (connectInfos.serObj != null) {
                        // Restores serialised HA state first; any command but start then
                        // re-establishes the host connection from it with the client address,
                        // while start only marks the bean connected.
                        NjxConnection.deserializeHA(connectInfos);

                        if (iCommandID != STARTCOMMAND) {
                            NjxConnection.startConnectionWebIOHA(
                                    connectInfos.natUniBean,
                                    request.getRemoteAddr(),
                                    connectInfos.serObj);
                        } else {
                            connectInfos.natUniBean.setConnected(true);
                        }
                    }
                    // Wrapped only when a bean was found; otherwise natConnection stays null and
                    // processRequest reports NjxConnection.getErrorCode().
                    connectInfos.natConnection = new NatUniBeanConnection(connectInfos.natUniBean);
                }
            } catch (ClassNotFoundException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            } catch (NoSuchMethodException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            } catch (IllegalArgumentException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            } catch (InvocationTargetException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            } catch (NoSuchFieldException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            } catch (InstantiationException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
            // Set whether or not the lookup succeeded.
            connectInfos.remote = true;
        } else {
            Object sessid = mySession.getAttribute(connectInfos.sessionID);
            if (sessid != null) {
                // Only an attribute whose class name ends with NatUniBean is wrapped; any other
                // object leaves natConnection null.
                if (sessid.getClass().getName().endsWith("NatUniBean")) {
                    connectInfos.natConnection = new NatUniBeanConnection(sessid);
                }
                connectInfos.remote = false;
            }
        }
        return connectInfos;
    }

    protected void processRequest(
            HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        HttpSession mySession = request.getSession();
        ConnectInfos connectInfos = null;
        // Stays the code when the command ID matches no case, or when a refresh throws.
        String responseCode = "1010";

        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/xml;charset=UTF-8");

        ServletOutputStream outputStream = response.getOutputStream();
        String sCommand = request.getHeader("NUCommand");
        // A missing or non-numeric NUCommand header makes parseInt throw before any response body
        // is written.
        int iCommandID = Integer.parseInt(sCommand);

        // Opens the root and payload 0; handlers append to this buffer and finaliseXMLFile closes
        // it.
        StringBuilder sOutputFile = prepareXMLFile();

        if (mySession != null) 
        {
             connectInfos = getNatConnection( request, iCommandID );
            if (connectInfos.natConnection != null) 
            {
                switch (iCommandID) 
                {
                    case STARTCOMMAND:
                    {
                        // The update bracket starts before the screen is fetched; the end call is
                        // skipped on 1004 because addCurrentScreen has then already disconnected
                        // from the host.
                        connectInfos.natConnection.webIOScreenUpdateStart();
                        Object oNatMessage = mySession.getAttribute("NATMESSAGE");
                        if (oNatMessage != null) 
                        {
                            response.setHeader("NUNatMessage", oNatMessage.toString());
                        }

                        String logonMessage = (String) mySession.getAttribute("LOGONMESSAGE");
                        if (logonMessage != null && logonMessage.length() > 0) 
                        {
                            response.setHeader("NULogonMessage", logonMessage);
                        }
                        
                        // bCheckFirstScreen equals remote here: a remote session skips the status
                        // wait and returns the first screen (the last Web I/O screen for rich
                        // screens), while a local one blocks in checkStatus.
                        responseCode = addCurrentScreen(request, sOutputFile, connectInfos.natConnection,
                                response, true, connectInfos.remote, connectInfos.remote, false);
                        if (!responseCode.equals("1004"))
                        {
                            connectInfos.natConnection.webIOScreenUpdateEnd();
                        }
                        break;
                    }
                    case SCREENREQPOST:        
                        // A screen request does not block for a new screen and never treats it as
                        // the first one.
                        responseCode = addCurrentScreen(request, sOutputFile,
                                connectInfos.natConnection, response, false, false, connectInfos.remote, false);
                        break;
                    case SCREENINPUTPOST:
                        // Same update bracket as start; HA state is saved afterwards whatever the
                        // response code.
                        connectInfos.natConnection.webIOScreenUpdateStart();
                        responseCode = handleScreenInput(
                                sOutputFile,
                                connectInfos.natConnection,
                                request,
                                response,
                                connectInfos.remote);
                        if (!responseCode.equals("1004"))
                        {
                            connectInfos.natConnection.webIOScreenUpdateEnd();
                        }
                        finalizeConnectedWebIOHA(connectInfos);
                        break;
                    case DISCONNECTCOMMAND:
                        // Disconnects first; handleDisconnect then reads the message and code,
                        // disconnects again and removes the connection.
                        NatUnicodeConnectionInterface tempNatConnection = connectInfos.natConnection;
                        tempNatConnection.disconnectFromHost();
                        responseCode = handleDisconnect(
                                sOutputFile, connectInfos.natConnection,
                                request,
                                response);
                        break;
                    // Both refresh commands skip the status check; 8 uses the non-copieable
                    // transformer and 9 the copieable one.
                    case REFRESHSCREENREQ: 
                    try {
                        responseCode = refreshScreen(request, connectInfos.natConnection, response, sOutputFile,
                                false, false);
                    }    catch (Exception e) {
                    e.printStackTrace();
                }
                        break;                    
                     case REFRESHSCREENREQ2:                     
                    try {
                        responseCode = refreshScreen(request, connectInfos.natConnection, response, sOutputFile,
                                false, true);
                    }    catch (Exception e) {
                    e.printStackTrace();
                }
                        break;                    
                }
            } else {
                // connection is null, report the error code from NjxConnection
                responseCode = NjxConnection.getErrorCode();
            }
        } else {
            responseCode = "1004";
        }

        // Set updated session stamp for clients which do not update the
        // subsession object
        appendUpdatedSessionStampForAjaxTransition(connectInfos, responseCode, response,
                connectInfos != null && connectInfos.remote, request);

        finaliseXMLFile(sOutputFile, outputStream, responseCode, response);
    }

    private void appendUpdatedSessionStampForAjaxTransition(
            ConnectInfos connectInfos,
            String responseCode,
            HttpServletResponse response,
            boolean bRemote,
            HttpServletRequest request) {
        // Only remote sessions whose response is 1007 or 1004 ask NjxConnection for a new stamp,
        // and a null or empty result sets no header.
        if ( ! bRemote ) {
            return;
        }
        if ( ! "1007".equals( responseCode ) && ! "1004".equals( responseCode ) ) {
            return;
        }
        String updatedSessionStamp = NjxConnection.synchronizeLegacySessionForAjaxTransition( connectInfos, request );
        if ( updatedSessionStamp != null && updatedSessionStamp.length() > 0 ) {
            response.setHeader( "NUSessionStamp", updatedSessionStamp );
        }
    }

    private void logCommandResponse(
            int commandId,
            String responseCode,
            boolean remoteSession,
            HttpServletRequest request) {
        // only input, disconnect and disconnect-related responses are logged
        if ( commandId != 4 && commandId != 5 && ! "1004".equals( responseCode ) && ! "1006".equals( responseCode ) ) {
            return;
        }
        LOGGER.log(Level.FINE,
                "ClientCommand.processRequest(): command={0} responseCode={1} remoteSession={2} sessionID={3} subSessionID={4} modelID={5}",
                new Object[]{Integer.valueOf(commandId), responseCode, Boolean.valueOf(remoteSession),
                        request.getHeader("Session-ID"), request.getHeader("Subsession-ID"), request.getHeader("Model-ID")});
    }

    private StringBuilder prepareXMLFile() {
        // Begins with the XML declaration, the namespaced root and payload 0; refreshScreen may
        // open further payloads, and finaliseXMLFile closes whichever is open last.
        StringBuilder sTempStr = new StringBuilder(10240);

        sTempStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sTempStr.append("<nu:natuniresponse xmlns:nu=\"http://www.zallador.com/mtc/nu\">");
        sTempStr.append("<nu:payload index=\"0\">");
        return sTempStr;
    }

    private void finaliseXMLFile(StringBuilder sOutputFile, 
            ServletOutputStream outputStream, String responseCode, HttpServletResponse response) throws ServletException, IOException 
    {
        sOutputFile.append("</nu:payload>");
        sOutputFile.append("</nu:natuniresponse>");

        // Set before writing because servlet headers no longer take effect once the body is
        // committed; write failures are logged rather than thrown, and the stream is closed either
        // way.
        response.setHeader("NUResponse", responseCode);
        try
        {
            byte[] byteArray = sOutputFile.toString().getBytes("UTF-8");
     
            outputStream.write(byteArray);
        }
        catch (Exception eExcep)
        {
            LOGGER.logSevereException( this.getClass().getName(), "finaliseXMLFile", eExcep);
        }
            
        outputStream.close();
    }

    /**
     * Returns the Transformer for copieable or masked screens.
     *
     * @param copieable - true = copieable, false = masked
     * @return Transformer
     */
    private Transformer getTransformer(boolean copieable) {
        if (copieable) {
            return transformerC;
        }
        return transformer;
    }

    private StringWriter transformScreen(
        HttpServletRequest request,
        HttpSession mySession,
        String sStringInput,
        boolean copieable) throws Exception 
    {
        StringWriter sStringOutput = new StringWriter();
        StreamResult result = new StreamResult(sStringOutput);

        // Conversion parameters come from the session attributes convertFrom and convertTo.
        String convertFrom = (String) mySession.getAttribute("convertFrom");
        if (convertFrom == null) {
            convertFrom = "";   //JAXP Does not accept a null value
        }

        String convertTo = (String) mySession.getAttribute("convertTo");
        if (convertTo == null) {
            convertTo = "";     //JAXP Does not accept a null value
        }

        // The lock covers parameter setting, parsing and transforming; finally releases it even on
        // failure, and any failure is logged and rethrown as a RuntimeException.
        transformerLock.lock();
        try {
            Transformer myTransformer = getTransformer(copieable);
            myTransformer.setParameter("convert_from", convertFrom);
            myTransformer.setParameter("convert_to", convertTo);

            Document doc = XmlDocFactory.parse(sStringInput);
            myTransformer.transform(new DOMSource(doc), result);
        } catch (Exception ex) {
            LOGGER.logSevereException(this.getClass().getName(), "transformScreen", ex);
            throw new RuntimeException(ex);
        } finally {
            transformerLock.unlock();
        }

        return sStringOutput;
    }

    /**
     * Refresh the screen returned to the client: transform the current
     * screen, escape it and append it to the output in payload chunks.
     *
     * @param request
     * @param natConnection
     * @param response
     * @param sOutputFile
     * @param firstScreen
     * @param copieableScreen
     * @return the response code
     * @throws Exception
     */
    private String refreshScreen(
            HttpServletRequest request,
            NatUnicodeConnectionInterface natConnection,
            HttpServletResponse response,
            StringBuilder sOutputFile,
            boolean firstScreen,
            boolean copieableScreen) throws Exception {

        String responseCode = "1001";
        String workingString;
        HttpSession mySession = request.getSession();
        NUScreenDefs nuScreenDefs;

        // The current screen is the default; the modes below may change the code or swap in the
        // last Web I/O screen.
        nuScreenDefs = natConnection.getCurrentScreen();
        // In asynch mode the code becomes 1003 and a pending acknowledgement is sent, but a
        // non-null current screen is still written.
        if (natConnection.getAsynchModeFlag()) {
            responseCode = "1003";
            if (natConnection.getAsynchAck()) {
                natConnection.sendAsynchAckFlag();
            }
        } else if (natConnection.isRichScreen()) {
            if (!firstScreen) {
                // optimization - Do not resend the currently 
                // displayed Rich Screen
                responseCode = "1007";
            } else {
                // must resend the last screen as this is the first
                nuScreenDefs = natConnection.getLastWebIOScreen();
            }
        }

        // Without screen definitions no headers or payload are written, only the code is returned.
        if (nuScreenDefs == null) {
            return responseCode;
        }

        //
        // Set the headers required by the client
        //
        response.setHeader("NUWindowHeader", 
                Integer.toString(nuScreenDefs.getWindowID()));
        // Window id, text direction and screen size travel as headers next to the payload.
        if (natConnection.getRTLFlag()) {
            response.setHeader("NURTLHeader", "rtl");
        } else {
            response.setHeader("NURTLHeader", "ltr");
        }
        response.setHeader("NUScreenRows",
                Integer.toString(nuScreenDefs.getScreenRows()));
        response.setHeader("NUScreenCols",
                Integer.toString(nuScreenDefs.getScreenCols()));

        // copieableScreen selects transformerC; otherwise the non-copieable transformer is used.
        StringWriter sStringOutput
                = this.transformScreen(request,
                        mySession,
                        nuScreenDefs.getScreen(),
                        copieableScreen);

        workingString = sStringOutput.getBuffer().toString();
        LOGGER.finer("XML from host: " + nuScreenDefs.getScreen());
        LOGGER.finest("Transformed webio output: " + workingString);
        LOGGER.finer("XML from host(formatted): " + nuScreenDefs.getScreen().replaceAll("<", "\n<").replaceAll("\n</", "</"));
        LOGGER.finest("Transformed webio output(formatted): " + sStringOutput.getBuffer().toString().replaceAll("\n", "").replaceAll("<", "\n<").replaceAll("\n</", "</"));
    
       // Setup the screen payload for transmission.
        int startPoint = 0;
        // Chunk size in characters; each chunk goes into its own numbered nu:payload element.
        int increase = 512;

        int remains = workingString.length();
        int endPoint = 0;

        int currPayload = 0;   // Begin with payload index 0

        // Example with 1200 characters: [0,512) stays in payload 0, [512,1024) goes to payload 1
        // and [1024,1200) to payload 2, while remains goes 1200, 688, 176, 0.
        while (remains > 0) {
            if (remains < increase) {
                endPoint = workingString.length();
            } else {
                endPoint = startPoint + increase;
            }

            String procString = workingString.substring(startPoint, endPoint);

        
            // escape the screen contents if required
            String escString = escapeText(procString);
            // Each slice is escaped on its own, so an entity such as &lt; never straddles two
            // payloads, though an escaped chunk may be longer than 512.
            sOutputFile.append(escString);

            // With exactly 512 left, the slice is the last one and no new payload is opened.
            if (remains > increase) {
                currPayload++;
                sOutputFile.append("</nu:payload><nu:payload index=\""
                        + currPayload + "\">");
                remains -= increase;
                startPoint = endPoint;
            } else {
                remains = 0;
            }
        }
        return responseCode;
    }

    private String addCurrentScreen(
            HttpServletRequest request,
            StringBuilder sOutputFile,
            NatUnicodeConnectionInterface natConnection,
            HttpServletResponse response,
            boolean bBlockForScreen,
            boolean bCheckFirstScreen,
            boolean bNJXSession,
            boolean copieableScreen) {
        String responseCode = "1001";

        try {
            // append current screen
            HttpSession mySession = request.getSession();
            // Starts at 1, so when bCheckFirstScreen is true the status wait is skipped and the
            // screen is returned directly.
            int iStatus = 1;
            // Seconds: 20 under HA and 30 otherwise, replaced by the session's serverTimeout when
            // one is set; a non-numeric value throws and ends as 1005.
            int timeout = 20;
            
            if ( ! HAUtil.checkIfHA() ) { 
                timeout = 30;
            }
            
            if (!bCheckFirstScreen) {
                String timeOutStr = (String) mySession.getAttribute("serverTimeout");
                if (timeOutStr != null) {
                    timeout = Integer.parseInt( timeOutStr );
                }
                // Status 1 returns the screen; 2, 3 and 4 are handled as a disconnect, with 4
                // getting a timeout message; any other value yields 1002.
                iStatus = natConnection.checkStatus(bBlockForScreen, timeout);
            }

            //  Return a message to the client
            if (iStatus == 1) {
                // screen has been received
                // write necessary parameters into output file
                responseCode = refreshScreen(request, natConnection, response, sOutputFile,
                        bCheckFirstScreen, copieableScreen);
            } else if ( (iStatus == 2) 
                    || (iStatus == 3)
                    || (iStatus == 4)) {
                //  extract actual disconnect message and code
                NatUnicodeConnectionInterface tempNatConnection = natConnection;
                responseCode = "1004";
                String disconnectMessage = "";
                if (iStatus == 4) {
                    if ( bNJXSession ) {
                        disconnectMessage = "Natural for Ajax client timeout reached. ";
                    } else {
                        disconnectMessage = "Natural Web I/O client timeout reached. ";
                    }
                    // Example: status 4 on an NJX session with timeout 20 gives "Natural for Ajax
                    // client timeout reached. Timeout was set to 20 seconds. ".
                    disconnectMessage = 
                            disconnectMessage 
                                + "Timeout was set to " + timeout + " seconds. ";
                    tempNatConnection.setDisconnectionMessage(disconnectMessage);
                }
                else {
                    disconnectMessage = tempNatConnection.getDisconnectionMessage();
                }
                LOGGER.log(Level.FINE, "Disconnect. Status = {0} disconnect message: {1}", 
                        new Object[]{iStatus, disconnectMessage});
               
                // The code is read before disconnecting; only non-NJX connections are also
                // removed.
                int disconnectCode = tempNatConnection.getDisconnectCode();
                tempNatConnection.disconnectFromHost(); 
                if ( ! bNJXSession ) { 
                    tempNatConnection.remove(); 
                }
                //   Put all of the above in the session
                if (disconnectMessage.length() > 0) {
                    mySession.setAttribute("DISCONNECT_MESSAGE", disconnectMessage);
                } else {
                    mySession.setAttribute("DISCONNECT_MESSAGE", "Host has disconnected");
                }
                mySession.setAttribute("DISCONNECT_CODE", disconnectCode);
            } else {
                responseCode = "1002";
            }
        } catch (Exception eExcep) {
            // Any exception gives 1005 and writes the escaped message, or "null", into the
            // payload.
            responseCode = "1005";
            LOGGER.logWarnException(this.getClass().getName(), "addCurrentScreen", eExcep);
            sOutputFile.append(escapeText(String.valueOf(eExcep.getMessage())));
        }
        return (responseCode);
    }

    private String handleScreenInput(
        StringBuilder sOutputFile,
        NatUnicodeConnectionInterface natConnection,
        HttpServletRequest request,
        HttpServletResponse response,
        boolean bRemote) throws IOException 
    {
        String responseCode = "1001";

        // In asynch mode the body is not read and no screen is returned, only 1008.
        if (natConnection.getAsynchModeFlag()) {
            responseCode = "1008";
        } else {
            // The content length sizes the read block; when it is unknown, 8192-byte blocks are
            // read until end of stream.
            int lengthOfBuffer = request.getContentLength();
            if (lengthOfBuffer < 0) {
                // length not known in advance, read in blocks until end of stream
                lengthOfBuffer = 8192;
            }
            byte[] buffer = new byte[lengthOfBuffer];
            ServletInputStream inputStream = request.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream(lengthOfBuffer);
            int readBytes = -1;
            // an empty body would make read() return 0 forever
            while (lengthOfBuffer > 0 && (readBytes = inputStream.read(buffer, 0, lengthOfBuffer)) != -1) {
                // Bytes collect in output until read returns -1; the buffer is only a read block.
                output.write(buffer, 0, readBytes);
            }

            // Decoding the whole body at once keeps multi-byte UTF-8 characters intact even if a
            // read split them.
            String sAjaxXML = output.toString("UTF-8");
            LOGGER.finer("XML input screen " + sAjaxXML);
            LOGGER.finer("XML input screen(formatted) " + output.toString("UTF-8").replaceAll(">", ">\n").replaceAll("</", "\n</").replaceAll("\n</", "</"));
            // The input goes to the host, and then addCurrentScreen blocks for the resulting
            // screen under the usual timeout rules.
            natConnection.screenInput(sAjaxXML);

            // Screen amended on host so now return current screen back to
            // client
            responseCode = addCurrentScreen(request, sOutputFile, natConnection, response, true, false, bRemote, false);
        }
        
        return responseCode;
    }

    private String handleDisconnect(StringBuilder sOutputFile,
            NatUnicodeConnectionInterface natConnection,
            HttpServletRequest request,
            HttpServletResponse response) 
    {

        // Stays 1006 unless an exception occurs.
        String responseCode = "1006";

        try {
            //  extract actual disconnect message and code
            String disconnectMessage = "Host has disconnected";
            int disconnectCode = 0;
            // A null connection keeps the default message and code 0.
            if (natConnection != null) {
                disconnectMessage = natConnection.getDisconnectionMessage();
                disconnectCode = natConnection.getDisconnectCode();

                natConnection.disconnectFromHost();
                natConnection.remove();
            }
            //   Put all of the above in the session
            HttpSession mySession = request.getSession();
            // Unlike addCurrentScreen, an empty message leaves any earlier DISCONNECT_MESSAGE in
            // place; the code is always written.
            if (disconnectMessage.length() > 0) {
                mySession.setAttribute("DISCONNECT_MESSAGE", disconnectMessage);
            }
            mySession.setAttribute("DISCONNECT_CODE", disconnectCode);
        } catch (Exception eExcep) {
            responseCode = "1005";

            LOGGER.logWarnException( this.getClass().getName(), "handleDisconnect", eExcep);
            sOutputFile.append(escapeText(String.valueOf(eExcep.getMessage())));
        }

        return (responseCode);
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        ServletContext context = config.getServletContext();
        InputStream xsltStream = null;
        try {
            // Each stylesheet prefers a user copy under WEB-INF and falls back to the default one.
            xsltStream = context.getResourceAsStream("/WEB-INF/usertransuni.xsl");
            if ( null == xsltStream ) {
                xsltStream = context.getResourceAsStream("/WEB-INF/transuni.xsl");
                LOGGER.info("Reading transuni.xsl");
            } else {
                LOGGER.info("Reading usertransuni.xsl");
            }
            StreamSource stylesource = new StreamSource(xsltStream);

            transformer = tFactory.newTransformer(stylesource);
            // Closed here because the variable is reused for the second stylesheet; finally closes
            // that one.
            closeStream(xsltStream);

            xsltStream = context.getResourceAsStream("/WEB-INF/usertransunic.xsl");
            if ( null == xsltStream ) {
                xsltStream = context.getResourceAsStream("/WEB-INF/transunic.xsl");                
                LOGGER.info("Reading transunic.xsl");
            }
            else {
                LOGGER.info("Reading usertransunic.xsl");
            }
            stylesource = new StreamSource(xsltStream);

            transformerC = tFactory.newTransformer(stylesource);

        }
        catch (Exception ex)
        {
            LOGGER.logWarnException( this.getClass().getName(), "init", ex);
            
            // UnavailableException tells the container that the servlet cannot be put into
            // service.
            throw new UnavailableException(ex.toString());
        }
        finally
        {
            closeStream(xsltStream);
        }
    }

    /**
     * Accepts null and logs close failures at FINE instead of throwing.
     */
    private static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ex) {
                LOGGER.log(Level.FINE, null, ex);
            }
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET and POST are handled identically.
        this.processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        this.processRequest(request, response);
    }

    @Override
    public String getServletInfo() {
        return ("Short description");
    }

    private String escapeText(String sText) {
        int iStrLen = sText.length();

        StringBuilder sEscapedText = new StringBuilder(iStrLen);
        for (int iCharLoop = 0; iCharLoop < iStrLen; iCharLoop++) {
            char chTest = sText.charAt(iCharLoop);
            switch (chTest) {
                case '<':
                    sEscapedText.append("&lt;");
                    break;
                case '>':
                    sEscapedText.append("&gt;");
                    break;
                case '&':
                    sEscapedText.append("&amp;");
                    break;
                case 39:
                    sEscapedText.append("&apos;");
                    break;
                case 34:
                    sEscapedText.append("&quot;");
                    break;
                default:
                    if (chTest < 32) {
                        if ((chTest == 9) || (chTest == 16) || (chTest == 19)) 
                        {
                            sEscapedText.append(chTest);
                        } 
                        else
                        {
                            if ( (chTest == 10) || (chTest == 13) )
                            {
                                // Strip LF and CR
                            }
                            else {
                                int iConv = chTest;
                                sEscapedText.append("&#");
                                sEscapedText.append(iConv);
                                sEscapedText.append(';');
                            }
                        }
                    } else {
                        sEscapedText.append(chTest);
                    }
            }
        }
        return (sEscapedText.toString());
    }
    
    /**
     * Command IDs as sent in the NUCommand header; other values match no case in processRequest.
     */
    private static final int STARTCOMMAND = 1;
    private static final int SCREENREQPOST = 2;
    private static final int SCREENINPUTPOST = 4;
    private static final int DISCONNECTCOMMAND = 5;
    private static final int REFRESHSCREENREQ = 8;
    private static final int REFRESHSCREENREQ2 = 9;

    private static String getValidatedID(String textID) {
        // Null passes through; any <, >, ", ' or backslash empties the ID, so "ab<1" becomes "".
        if (textID == null) {
            return textID;
        }
        // reject IDs containing any markup or quoting character
        if (textID.matches(".*[<>\"'\\\\].*")) {
            return "";
        }
        return textID;
    }

    private static String getValidatedSessionStamp(String textStamp) {
        if (textStamp == null) {
            return null;
        }
        // The stamp is trimmed, and blank becomes null; " 123 " gives "123", while "12a" gives "".
        textStamp = textStamp.trim();
        if (textStamp.length() == 0) {
            return null;
        }
        if (textStamp.matches("\\d+")) {
            return textStamp;
        }            
        return "";
    }
}
