/*
 * Serves the page that opens a Natural session. On GET or POST it merges the configured session
 * settings with the stored logon details and URL parameters, connects to the host through a
 * NatConnectionFactory connection, and writes an HTML page whose body onload hands the
 * connection's key to client script. Failures at any stage put text into the HTTP session
 * attribute ERRORMESSAGE and forward to /errorPage.jsp. A handshake status of 7 makes
 * connectToHost drop the connection and retry on a new one with the protocol version lowered by
 * one. init starts optional background services by reflection when their classes are present, and
 * destroy stops them only if init started all of them.
 */
package com.zallador.natural.unicode.web;

import com.zallador.natural.unicode.config.BuildRevision;
import com.zallador.natural.unicode.config.NUSessionDetails;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.config.UserData;
import com.zallador.natural.unicode.logging.NWOLogger;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;
import com.zallador.natural.unicode.utilities.NaturalUnicodeSJBLocalBusiness;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NwoSession extends HttpServlet {

    /**
     * Shared by all instances; the java.util.logging Logger used in the catch blocks is a separate
     * logger under the same class name.
     */
    private static final NatLogger LOGGER = NatLogger.getLogger(NwoSession.class.getName());
    /**
     * True only after init has found and started all three reflective services; destroy reads it
     * to decide whether to stop them and the logger thread.
     */
    private boolean servletVersion = false;
    /**
     * Set once in init from the servlet context, so a user script added after startup is not
     * picked up until the servlet is initialised again.
     */
    private boolean hasUserJavascript = false;
    
    @Override
    public void init(final ServletConfig config) throws ServletException {
        LOGGER.finer("init");
        super.init(config);
        // The logging configuration is reloaded before anything else so that the messages logged
        // by the reflective start-up below follow it.
        NWOLogger.reload(config.getServletContext());
        hasUserJavascript = checkUserJavascriptFile(config);
        try {
            // The three classes are looked up by name rather than imported, so the servlet still
            // starts when they are absent from the class path; that case lands in the
            // ClassNotFoundException branch with only a finer-level message.
            Class<?> RAControlClass = Class.forName("com.zallador.natural.natuniconnect.ra.RAControl");
            Class<?> TimerThreadClass = Class.forName("com.zallador.natural.natuniconnect.timer.TimerThread");
            Class<?> MBeanControlClass = Class.forName("com.zallador.natural.unicode.mbean.MBeanControl");

            Method startRAMethod = RAControlClass.getMethod("startRA", ServletConfig.class);
            // Each target is static, which is why invoke is given null as the receiver; the calls
            // run in this order: startRA, then startTimerThread, then registerMBeanServer.
            startRAMethod.invoke(null, config);
            Method startTimerThreadMethod = TimerThreadClass.getMethod("startTimerThread");
            startTimerThreadMethod.invoke(null);
            Method registerMBeanServerMethod = MBeanControlClass.getMethod("registerMBeanServer", ServletConfig.class);
            registerMBeanServerMethod.invoke(null, config);
            // Reached only when all three calls return, so a failure in any lookup or invocation
            // leaves the flag false.
            servletVersion = true;
        } catch (IllegalAccessException ex) {
            Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            LOGGER.finer("ClassNotFoundException RAControl. " + ex.toString());
            servletVersion = false;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        LOGGER.finer("destory");
        // When init did not start the services, neither the stop calls nor
        // NatLogger.stopLoggerThread run.
        if (servletVersion) {
            try {
                Class<?> RAControlClass = Class.forName("com.zallador.natural.natuniconnect.ra.RAControl");
                Class<?> TimerThreadClass = Class.forName("com.zallador.natural.natuniconnect.timer.TimerThread");
                Class<?> MBeanControlClass = Class.forName("com.zallador.natural.unicode.mbean.MBeanControl");

                // Stops the services in the same order init started them: stopRA, then
                // stopTimerThread, then unregisterMBeanServer.
                Method startRAMethod = RAControlClass.getMethod("stopRA");
                startRAMethod.invoke(null);
                Method stopTimerThreadMethod = TimerThreadClass.getMethod("stopTimerThread");
                stopTimerThreadMethod.invoke(null);
                Method unregisterMBeanServerMethod = MBeanControlClass.getMethod("unregisterMBeanServer");
                unregisterMBeanServerMethod.invoke(null);
            } catch (IllegalAccessException ex) {
                Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalArgumentException ex) {
                Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvocationTargetException ex) {
                Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchMethodException ex) {
                Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SecurityException ex) {
                Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                LOGGER.finer("ClassNotFoundException RAControl. " + ex.toString());
                servletVersion = false;
            }
            // Runs after the stop attempts whether or not they threw, since every exception above
            // is caught.
            NatLogger.stopLoggerThread();
        }
    }

    /**
     * Maps a logon status to an HTML error text, stores it in ERRORMESSAGE and forwards to the
     * error page; statuses with no case keep an empty text.
     */
    private void HandleErrorStat(HttpServletRequest request, HttpServletResponse response, int iStat, NUHandShakeResponseDef resp) throws ServletException, IOException {
        String sMsg = "";
        // getSession(true) returns the caller's existing session or makes one, so the message
        // lands where errorPage.jsp can read it.
        HttpSession mySession = request.getSession(true);

        switch (iStat) {
            case 1000:
                sMsg = "Connection failed";
                break;
            case 1:
                sMsg = "Password expired";
                break;
            case 2:
                // Status 2 builds an HTML fragment with the host's Natural and interface versions,
                // then adds a password hint chosen by server type: 1 or 5, 2 or 6, 3 or 7, and 4
                // or 8 each map to one of the four hints.
                sMsg = "<p>Logon to Natural host failed. </p><p>Natural version: " + resp.getNaturalVersion() + "<br>NWO server version: " + resp.getNwoInterfaceVersion() + "</p>";
                if (resp.getServerTypeID() == 1 || resp.getServerTypeID() == 5) {
                    sMsg += "<p>As password enter the password of the Mainframe user, please.<p>";
                }
                if (resp.getServerTypeID() == 2 || resp.getServerTypeID() == 6) {
                    sMsg += "<p>As password enter the password of the Natural Security user, please.<p>";
                }
                if (resp.getServerTypeID() == 3 || resp.getServerTypeID() == 7) {
                    sMsg += "<p>As password enter the password of the Unix user, please.</p>";
                }
                if (resp.getServerTypeID() == 4 || resp.getServerTypeID() == 8) {
                    sMsg += "<p>As password enter the password of the Windows user, please.</p>";
                }
                break;
            case 3:
                sMsg = "Set new password failed";
                break;
            case 4:
                sMsg = "Version too old";
                break;
            case 5:
                sMsg = "Natural error occurred";
                break;
            case 6:
                sMsg = "An error occurred";
                break;
        }
        // Status 5 forwards without setting ERRORMESSAGE, so the page shows whatever value is
        // already in the session; connectToHost clears it to null before connecting.
        if (iStat != 5) {
            // For every other status, the host's logon message is appended when a response exists
            // and it has one.
            if (resp != null && resp.getLogonMessage() != null) {
                sMsg += "<p>Message from Natural: " + resp.getLogonMessage() + "</p>";
            }
            mySession.setAttribute("ERRORMESSAGE", sMsg);
            getServletConfig().getServletContext().getRequestDispatcher("/errorPage.jsp").forward(request, response);
        } else {
            getServletConfig().getServletContext().getRequestDispatcher("/errorPage.jsp").forward(request, response);
        }
    }

    /**
     * Opens the host connection and runs the start-up handshake; on success it stores the
     * connection in the session and writes the page head, and on failure it forwards to the error
     * page.
     */
    private void connectToHost(HttpServletRequest request, HttpServletResponse response, SessionData activeSessionDetails) throws IOException, ServletException {
        int iStat = 0;
        // Passed as an integer client type to connectToHost after Integer.parseInt.
        String clientType = "1";
        int protVers = activeSessionDetails.getProtocolVersion();

        PrintWriter out = response.getWriter();
        HttpSession mySession = request.getSession(true);
        NUHandShakeResponseDef resp = null;
        StringBuilder sLogonMessage = new StringBuilder();
        // Clearing both messages first keeps text from an earlier logon in this session from
        // showing on this attempt's page.
        mySession.setAttribute("ERRORMESSAGE", null);
        mySession.setAttribute("LOGONMESSAGE", null);
        NatConnectionFactory natConFact = new NatConnectionFactory();
        NaturalUnicodeSJBLocalBusiness natConnection = (NaturalUnicodeSJBLocalBusiness) natConFact.getNatConnection();

        // Each pass makes one connection attempt; the loop repeats only for status 7 while the
        // protocol version stays at least 1, and it ends when the factory returns null.
        while (natConnection != null) {
            iStat = natConnection.connectToHost(activeSessionDetails, request.getRemoteAddr(),
                    Integer.parseInt(clientType));
            try {
                // Status 1000 from connectToHost is handled at once: the host's logon message is
                // shown if present, otherwise a text naming the server address and port, and the
                // method returns without any handshake.
                if (iStat == 1000) {
                    StringBuilder connectError = new StringBuilder(200);
                    connectError.append("Connect to host: ").append(activeSessionDetails.getServerAddress());
                    connectError.append(" with port: ").append(activeSessionDetails.getServerPort());
                    connectError.append(" failed");
                    LOGGER.info(connectError.toString());
                    String errorMsg = natConnection.getLogonMessage();
                    if (errorMsg == null) {
                        mySession.setAttribute("ERRORMESSAGE", connectError.toString());
                    } else {
                        mySession.setAttribute("ERRORMESSAGE", errorMsg);
                    }
                    getServletConfig().getServletContext().getRequestDispatcher("/errorPage.jsp").forward(request, response);

                    return; // exit
                }

                // The else belongs to the inner if, so handshake responses are fetched only when
                // the connection returned 0. With protocol 4 or above an init response comes
                // first, and server init status 0 or 1 means a start-Natural response must still
                // be read; below 4 the start-Natural response is read directly.
                if (iStat == 0) if (protVers >= 4) {
                    resp = natConnection.getInitResponse(activeSessionDetails.getInitTimeout());
                    if (resp != null && (resp.getServerInitStatus() == 0 || resp.getServerInitStatus() == 1)) {
                        // protocol version is still negotiating
                        resp = natConnection.getStartNaturalResponse(activeSessionDetails.getInitTimeout());
                    }
                } else {
                    resp = natConnection.getStartNaturalResponse(activeSessionDetails.getInitTimeout());
                }

                // A missing response counts as init status 3. Example: a connect status of 5
                // fetches no response, so initResp is 3 and iStat becomes 6.
                int initResp = (resp == null) ? 3 : resp.getServerInitStatus();
                if (initResp == 2) {
                    // version too low. no fallback
                    iStat = 4;
                } else if (initResp == 3) {
                    // OUF exception
                    iStat = 6;
                } else if (resp != null) {
                    // Init statuses other than 2 and 3 take the final status from the
                    // start-Natural result: 0 success, 7 retry with a lower protocol, any other
                    // value an error.
                    iStat = resp.getStartNatStatus();
                }
            } catch (Exception ex) {
                // Any exception during the handshake, including a failed forward, becomes status
                // 6.
                LOGGER.warning("Exception occurred: " + ex.toString());
                iStat = 6;
            }

            if (resp != null) {
                sLogonMessage.append(resp.getLogonMessage());
            }
            // Statuses 6 and 7 write no header; for errors other than 6 the header is written to
            // the response before HandleErrorStat forwards.
            if (iStat != 7 && iStat != 6) {
                // writeHTMLHeader
                writeHTMLHeader(out, activeSessionDetails, natConnection);

            }
            if (iStat == 0) {
                // The attribute name is the connection's toString value, the same string
                // writeHTMLHeader passes to runLoadScript, so later requests can look the
                // connection up by that key.
                mySession.setAttribute(natConnection.toString(), natConnection);
                mySession.setAttribute("LOGONMESSAGE", resp.getLogonMessage());
                String natMessages = resp.getMessages();
                mySession.setAttribute("NATMESSAGE", natMessages);
            } else if (iStat == 7) {
                // Retry with the next lower protocol version on a new connection
                protVers -= 1;
                activeSessionDetails.setProtocol(Integer.toString(protVers));
                if (natConnection != null) {
                    try {
                        LOGGER.finer("DISCONNECT FROM HOST");
                        // The old connection is disconnected before the new one is made; a failed
                        // disconnect is only logged so that the retry still happens.
                        natConnection.disconnectFromHost();
                    } catch (Exception e) {
                        LOGGER.warning("DISCONNECT FAILED Error code " + e.toString());
                    }
                    LOGGER.finer("DISCONNECT FROM HOST FINISHED");
                    natConnection = null;
                }
                if (natConnection == null) {
                    natConFact = new NatConnectionFactory();
                    natConnection = (NaturalUnicodeSJBLocalBusiness) natConFact.getNatConnection();
                }
            } else {
                HandleErrorStat(request, response, iStat, resp);
            }

            // Returns after success, any error, or a fallback that has run below protocol 1; only
            // a status 7 with a version of 1 or more loops again.
            if (iStat != 7 || protVers < 1) {
                // done unless a protocol fallback is needed
                return;
            }

        }

        // Reached only when the factory yields no connection, either at the start or on a retry.
        mySession.setAttribute("ERRORMESSAGE", "Connection failed");
        getServletConfig().getServletContext().getRequestDispatcher("/errorPage.jsp").forward(request, response);
    }

    /**
     * Builds the SessionData for this request from the configuration entry chosen by the stored
     * connection ID, or from a new SessionData when the ID is negative; may return null when the
     * configuration has no entry for the ID.
     */
    private SessionData getActiveSessionDetails(HttpServletRequest request, StoredData logonDetails) {
        ServletContext context = getServletContext();
        boolean bTrace = false;
        int connID = logonDetails.getConnectionID();

        // Load the configured session details.
        NUSessionDetails nuSessionDetails = new NUSessionDetails(context);
        // The configuration is loaded again on every request, so edits to it apply to the next
        // logon.
        nuSessionDetails.createSessionDetails();

        SessionData activeSessionDetails;
        if (connID >= 0) {
            activeSessionDetails = nuSessionDetails.getSessionArrayEntry(connID);
        } else {
            activeSessionDetails = new SessionData();
        }

        if (activeSessionDetails != null) {
            // Server configuration.
            if (!activeSessionDetails.getUseServerDetails()) {
                activeSessionDetails.setServerAddress(logonDetails.getServerAddress());
                activeSessionDetails.setServerPort(logonDetails.getServerPort());
                logonDetails.setServerAddress("");
                logonDetails.setServerPort("");
            }
            // Allow URL overrides.
            String natport = request.getParameter("natport");
            if (natport != null) {
                activeSessionDetails.setServerPort(natport);
            }
            String natserver = request.getParameter("natserver");
            if (natserver != null) {
                activeSessionDetails.setServerAddress(natserver);
            }

            // User configuration.
            if (!activeSessionDetails.getUseStoredUser()) {
                activeSessionDetails.setStoredUser(logonDetails.getUsername(), true);
                activeSessionDetails.setPassword(logonDetails.getPassword(), true);
                logonDetails.setUsername("");
                logonDetails.setPassword("");
                // getNewPassword must not return null here; an empty new password leaves the
                // session's value unchanged.
                if (logonDetails.getNewPassword().length() > 0) {
                    activeSessionDetails.setNewPassword(logonDetails.getNewPassword());
                }
            }
            // Allow URL overrides.
            String natuser = request.getParameter("natuser");
            if (natuser != null) {
                String userName = natuser;
                // A natuser that names a configured user also brings that user's stored password;
                // an unknown name changes only the user name and keeps the password chosen above.
                UserData userDetails = nuSessionDetails.getUserArrayEntryByName(natuser);
                if (userDetails != null) {
                    String userPassword = userDetails.getPassword();
                    activeSessionDetails.setPassword(userPassword, true);
                    activeSessionDetails.setStoredUser(userName, true);
                } else {
                    activeSessionDetails.setStoredUser(natuser, true);
                }
            }

            // Natural Application configuration.
            if (!activeSessionDetails.getUseNaturalApp()) {
                activeSessionDetails.setNaturalApp(logonDetails.getNatapp());
                logonDetails.setNatapp("");
            }
            // Allow URL overrides.
            String natprog = request.getParameter("natprog");
            if (natprog != null) {
                activeSessionDetails.setNaturalApp(natprog);
            }

            // Natural Application Parameters.
            if (!activeSessionDetails.getUseParameters()) {
                activeSessionDetails.setParameters(logonDetails.getParameters());
                logonDetails.setParameters("");
            }
            // Allow URL overrides.
            String natparam = request.getParameter("natparam");
            if (natparam != null) {
                activeSessionDetails.setParameters(natparam);
            }

            // Logging
            String traceFlag = request.getParameter("trace");
            if (traceFlag != null) {
                // parseBoolean gives true only for "true" in any letter case; any other value,
                // including an empty one, turns tracing off.
                bTrace = Boolean.parseBoolean(traceFlag);
                activeSessionDetails.setTraceFlag(bTrace);
            }

            // Filler Character 
            String fillerCharacter = request.getParameter("filler_character");
            if (fillerCharacter != null) {
                activeSessionDetails.setFillerCharacter(fillerCharacter);
            }

            // applicationName 
            String applicationName = request.getParameter("applicationName");
            if (applicationName != null) {
                activeSessionDetails.setApplicationName(applicationName);
            }
        }
        return activeSessionDetails;
    }

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Handles GET and POST alike: finds or creates the logon details, writes the page start,
        // resolves the session settings and hands off to connectToHost, which finishes the head
        // and opens the body.
        response.setContentType("text/html;charset=UTF-8");
        HttpSession session = request.getSession();
        ServletContext context = getServletContext();
        // Declare the output writer
        PrintWriter out = response.getWriter();

        try {
            response.setContentType("text/html;charset=UTF-8");
            // Finds the previously saved logon details.
            StoredData logonDetails = null;
            // The lookup and creation run under the session lock so that two requests arriving at
            // once for a new session share one StoredData.
            synchronized (session) {
                logonDetails = (StoredData) session.getAttribute("logonDetails");
                if (logonDetails == null) {
                    //New session - set default logon details
                    logonDetails = new StoredData();
                    session.setAttribute("logonDetails", logonDetails);
                }
            }
            HttpSession mySession = request.getSession(true);
            // Each request resets the activation value and clears SETPASSWORD before the logon is
            // attempted.
            logonDetails.setActivationValue(0);
            mySession.setAttribute("SETPASSWORD", null);

            String timeout = null;

            // Write out the page header
            out.write("\n");
            // Only the opening of head is written here; writeHTMLHeader writes the script and
            // style links and closes head.
            out.write("<!DOCTYPE html>\n");
            out.write("    <html>\n");
            out.write("    <head>\n");
            out.write("        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
            out.write("        <meta http-equiv=\"cache-control\" content=\"no-cache\">\n");
            out.write("        <title>Natural Session</title>\n");
            out.write("\n");
            // Disable client caching
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("Pragma", "no-cache");
            response.setDateHeader("Expires", 0);

            try {
                // Resolves the session configuration for this request.
                SessionData activeSessionDetails = getActiveSessionDetails(request, logonDetails);
                if (activeSessionDetails == null) {
                    mySession.setAttribute("ERRORMESSAGE", "Session configuration missing");
                    getServletConfig().getServletContext().getRequestDispatcher("/errorPage.jsp").forward(request, response);
                    return;
                }

                // The configured timeout applies only when the configuration asks for it, and
                // nattimeout overrides it; when neither gives a value, serverTimeout keeps
                // whatever the session already held.
                if (activeSessionDetails.getUseServerTimeout()) {
                    timeout = activeSessionDetails.getServerTimeout();
                }

                String nattimeout = request.getParameter("nattimeout");
                if (nattimeout != null) {
                    timeout = nattimeout;
                }

                if (timeout != null) {
                    mySession.setAttribute("serverTimeout", timeout);
                }

                mySession.setAttribute("convertFrom", activeSessionDetails.getConvertFrom());
                mySession.setAttribute("convertTo", activeSessionDetails.getConvertTo());
                connectToHost(request, response, activeSessionDetails);

            } catch (Exception eError) {
                // Exceptions while resolving settings or connecting show their text on the error
                // page instead of a half-written session page.
                mySession.setAttribute("ERRORMESSAGE", eError.toString());
                getServletConfig().getServletContext().getRequestDispatcher("/errorPage.jsp").forward(request, response);
                return;
            }

            // Closes the body and document opened by the header; this is also written after
            // connectToHost has forwarded to the error page.
            out.write("\n");
            out.write("    </body>\n");
            out.write("</html>\n");
            out.write("\n");
        } catch (Exception ex) {
            // Exceptions here, such as a failed forward, are printed to standard output rather
            // than logged, and the writer is closed in either case.
            System.out.println("Exception: " + ex.toString());
        } finally {
            out.close();
        }
    } 

    /**
     * Handles the HTTP <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET and POST share one path, so parameters such as natuser or natport work the same in a
        // query string or a form post.
        processRequest(request, response);
    } 

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }

    /**
     * Writes the HTML header for this webio dialog element.
     *
     */
    private void writeHTMLHeader(PrintWriter out, SessionData activeSessionDetails, NaturalUnicodeSJBLocalBusiness natConnection) {

        // Writes the scripts and style sheets, closes head and opens body with the handlers that
        // start the client-side session.
        final String styleSheet = "resources/3270.css";

        boolean showPFkeys = activeSessionDetails.getShowPFKeyNumbers();
        final String doubleClickBehavior = activeSessionDetails.getDoubleClickBehavior();
        final String showPFKeyNumbers = String.valueOf(activeSessionDetails.getShowPFKeyNumbers());
        final String checkNumFields = String.valueOf(activeSessionDetails.getCheckNumFields());
        final String autoSkip = String.valueOf(activeSessionDetails.getAutoSkip());

        // The revision text is appended as ?ver= to each script and style URL, so a new build
        // gives new URLs and browsers fetch fresh copies instead of cached ones.
        BuildRevision rev = new BuildRevision(this.getServletConfig().getServletContext());

        out.write("\n");
        out.write("<script src=\"scripts/purify.min.js?ver="+rev.getRevisionText()+"\"></script>\n");
        out.write("<script src=\"scripts/natunicscript.js?ver="+rev.getRevisionText()+"\"></script>\n");
        // The optional user script loads after the main script, so it can use or replace what
        // natunicscript.js defines.
        if (hasUserJavascript) {
            LOGGER.info("Loading file usernatunicscript.js");
            out.write("<script src=\"scripts/usernatunicscript.js?ver="+rev.getRevisionText()+"\"></script>\n");
        }
        out.write("<link rel=\"stylesheet\" href=\"");
        out.write(styleSheet +"?ver="+rev.getRevisionText());
        out.write("\" type=\"text/css\" ></link>\n");
        out.write("<link rel=\"stylesheet\" href=\"resources/tmodels/model2.css?ver="+rev.getRevisionText()+"\" type=\"text/css\" ></link>\n");
        out.write("<link rel=\"stylesheet\" href=\"resources/tmodels/model3.css?ver="+rev.getRevisionText()+"\" type=\"text/css\" ></link>\n");
        out.write("<link rel=\"stylesheet\" href=\"resources/tmodels/model4.css?ver="+rev.getRevisionText()+"\" type=\"text/css\" ></link>\n");
        out.write("<link rel=\"stylesheet\" href=\"resources/tmodels/model5.css?ver="+rev.getRevisionText()+"\" type=\"text/css\" ></link>\n");
        out.write("<link rel=\"stylesheet\" href=\"resources/nwoprint.css?ver="+rev.getRevisionText()+"\" type=\"text/css\" media=\"print\"></link>\n");
        out.write(" </head>\n");
        out.write("<body onload=\"runLoadScript('webio','");
        out.print(natConnection.toString());
        // runLoadScript receives, in order: webio, the session attribute key of the connection, an
        // empty string, the double-click behaviour, then two flags both taken from
        // getShowPFKeyNumbers, then the numeric-field check and auto-skip flags.
        out.print("', '', '"+doubleClickBehavior+"', '" + showPFkeys + "', '" + showPFKeyNumbers + "', '"  + checkNumFields + "', '" + autoSkip);
        out.write("')\" onkeydown=\"checkKeyPress(event)\" onkeyup=\"checkKeyUp(event)\" onkeypress=\"return isNumeric(event)\" onhelp=\"cancelHelp()\" onbeforeunload=\"handleDisconnect();\" >\n");
    }
    
    /**
     * Tells whether the web application contains /scripts/usernatunicscript.js by trying to open
     * it as a resource; a non-null stream means it exists.
     */
    public boolean checkUserJavascriptFile(ServletConfig config ){
        ServletContext context = config.getServletContext();
        InputStream xsltStream = context.getResourceAsStream("/scripts/usernatunicscript.js");
        if (xsltStream == null) {
            return false;
        } else {
            try {
                // The stream is opened only to test that the file exists, so it is closed at once;
                // a failure to close is logged and still counts as found.
                xsltStream.close();
            } catch (IOException ex) {
                LOGGER.finer("Closing usernatunicscript.js stream failed. " + ex.toString());
            }
            return true;
        }        
    }

}
