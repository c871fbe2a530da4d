/*
 * Keeps one host session for a Natural Unicode client over a resource-adapter connection and
 * tracks its screen exchange and status. The constructor acquires the connection, interaction and
 * record factory. connectToHost sends the logon record, and screenInput, writeException,
 * sendAsynchAckFlag and disconnectFromHost send further interactions through the same objects.
 * Host-side callbacks feed state back in: initResponse and startNaturalResponse fill a shared
 * handshake object under a lock and signal condition waiters, screenFromHost stores the screen and
 * wakes checkStatus through the waitingObject monitor, and hostDisconnected and hostStopReceivedHA
 * record codes and tear down or release the socket. In HA mode, sequential numbers go into the
 * logon parameters, and the stop acknowledgement runs after a short delay on a shared daemon
 * timer.
 */
package com.zallador.natural.natuniconnect;

import com.zallador.natural.natuniconnect.ra.RAControl;
import com.zallador.natural.uconnect.ra.NUConnection;
import com.zallador.natural.uconnect.ra.NUConnectionFactory;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.ha.HALogger;
import com.zallador.natural.unicode.ha.SerSequentialNumber;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.sessionlog.NUSessionLogBase;
import com.zallador.natural.unicode.sessionlog.NUSessionStatistics;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;
import com.zallador.natural.unicode.utilities.NUInteractionSpec;
import com.zallador.natural.unicode.utilities.NUScreenDefs;
import com.zallador.natural.unicode.utilities.NaturalUnicodeSJBLocalBusiness;
import com.zallador.natural.unicode.utilities.WebIOScreenUpdater;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

/**
 * One instance per client session; its state is touched both by client-side callers and by host
 * callbacks on other threads, so flags shared between them are atomics or guarded by lock or
 * waitingObject.
 */
public class NatUniBean implements NaturalUnicodeSJBLocalBusiness
{

    /**
     * Key of this bean in the session log; assigned by the log when the constructor receives null,
     * and set to null by disconnectFromHost after the entry is deleted.
     */
    private String m_sessionID;
    /**
     * Wall-clock millis of the last activity, refreshed on logon, screen input, screen arrival,
     * acknowledgements and stop handling, and read through getLastAccess.
     */
    private AtomicLong lastAccess = new AtomicLong(System.currentTimeMillis());
    /**
     * Set only by hostDisconnected when its flag argument is true; cleared by connectToHost and
     * clearStaleDisconnectMarkersForHAOpen, and while set it makes hostStopReceivedHA ignore
     * stops.
     */
    private boolean hostHasDisconnected = false;
    /**
     * Live screen holder written by screenFromHost; connectToHost creates a fresh one only when
     * the HA sequential number is below 1, so an HA logon with a number of 1 or more keeps the
     * existing one.
     */
    private NUScreenDefs screenDefs = null;
    /**
     * Copy of the most recent non-rich screen, taken in screenFromHost and refilled with the last
     * input by getLastWebIOScreen.
     */
    private NUScreenDefs saveWebIOScreenDefs = null;
    private static final NatLogger LOGGER = NatLogger.getLogger(NatUniBean.class.getName());
    /**
     * Delay in milliseconds before a scheduled HA stop ACK and socket release run.
     */
    private static final long HA_STOP_DELAY_MS = 25L;
    /**
     * Shared by all sessions; a java.util.Timer runs its tasks one after another on a single
     * daemon thread, so that thread does not keep the JVM alive.
     */
    private static final Timer HA_STOP_TIMER = new Timer("NJX-HA-stop", true);

    private Connection m_cNaturalConnection = null;
    private Interaction m_cNatInteract = null;
    private RecordFactory m_cRecFac = null;
    /**
     * Gate for screenInput, screenFromHost, checkStatus and sendAsynchAckFlag; set true before the
     * logon interaction runs and false on failed logon or disconnect.
     */
    private AtomicBoolean m_bConnected = new AtomicBoolean(false);
    private final NUSessionLogBase m_cSessionLog;
    private String logonMessage;
    /**
     * Set by screenFromHost and cleared when a screen is consumed, on reset or on disconnect;
     * checkStatus reports it as status 1.
     */
    private AtomicBoolean screenArrived = new AtomicBoolean(false);
    /**
     * True only while a thread inside checkStatus waits on waitingObject; read and written only
     * while holding that monitor, so notifyAll is issued only when someone can receive it.
     */
    private boolean m_bWaiting = false;
    private final Object waitingObject = new Object();

    /**
     * Handshake data built by initResponse and startNaturalResponse and cloned out to callers;
     * every access holds lock.
     */
    private NUHandShakeResponseDef nuHandShakeResponse = null;

    /**
     * Set by the matching host callback before it signals; waiters check it both before and after
     * taking the lock, so a signal sent before anyone waits is not lost.
     */
    private AtomicBoolean initResponseSignaled = new AtomicBoolean(false);
    private AtomicBoolean startNatResponseSignaled = new AtomicBoolean(false);
    /**
     * Error code and text copied from the start-Natural callback; reset to 0 and null by the HA
     * communication reset.
     */
    private int naturalErrorCode;
    private String naturalErrorText;
    /**
     * Disconnect code and message kept for the client; hostDisconnected, hostStopReceivedHA and
     * setDisconnectionMessage write them, and the HA open path clears them.
     */
    private int disconnectCode = 0;
    private String disconnectMessage = "";
    /**
     * Last HA stop code and reason; a code of 0 with an empty reason counts as a normal transport
     * stop.
     */
    private int stopCode = 0;
    private String stopMessage = "";

    // lock for access to nuHandShakeResponse
    private final Lock lock = new ReentrantLock();
    // lock for disconnecting at the end of the session
    private final Lock disconnectLock = new ReentrantLock();

    /**
     * Both conditions belong to lock, so await and signal on them must run while that lock is
     * held.
     */
    private Condition condInitResponse = lock.newCondition();
    private Condition condStartNatResponse = lock.newCondition();
    /**
     * Raw text of the last screenInput call, merged back into the saved non-rich screen by
     * getLastWebIOScreen.
     */
    private String lastScreenInput = "";
    /**
     * Start times for the monitoring timers; 0 means no measurement is running, and the matching
     * end method then adds nothing.
     */
    private long pageSwitchStartTime = 0;
    private long pageUpdateStartTime = 0;
    private long webIOUpdateStartTime = 0;

    private boolean m_isHA = false;
    /**
     * Statistics singleton shared by every session; counters and times from all beans accumulate
     * in it.
     */
    private static NUSessionStatistics nuSessionStat = NUSessionStatistics.getInstance();

    /**
     * Acquires the connection objects at once; if that fails the references stay null, and
     * connectToHost later skips the logon and returns 2.
     */
    public NatUniBean(String sessionID, boolean HA)
    {
        m_cSessionLog = NUSessionLog.getSessionLog();

        m_sessionID = sessionID;
        m_isHA = HA;
        initConnection();
    }

    /**
     * Clears only the communication flags and handshake data for an HA reconnect; screen state and
     * stored input are kept so the session's current screen survives.
     */
    public void reinitHA()
    {
        HALogger.LOGGER.finest("HA reconnect: reinitialize communication block");
        resetHACommunicationBlockState(false);
    }

    /**
     * True only while all four pieces of context are present; disconnectFromHost nulls them, and a
     * failed interaction setup nulls the connection, so both make this false.
     */
    public boolean hasReusableHAConnectContext()
    {
        return m_sessionID != null && m_cNaturalConnection != null && m_cNatInteract != null && m_cRecFac != null;
    }

    /**
     * Builds a one-line diagnostic, e.g. "sessionIDNull=false connectionNull=false ...
     * connected=true hostHasDisconnected=false", with no values other than null checks and flags.
     */
    public String getHAConnectContextState()
    {
        StringBuilder haConnectContextState = new StringBuilder(120);
        haConnectContextState.append("sessionIDNull=").append(m_sessionID == null);
        haConnectContextState.append(" connectionNull=").append(m_cNaturalConnection == null);
        haConnectContextState.append(" interactionNull=").append(m_cNatInteract == null);
        haConnectContextState.append(" recordFactoryNull=").append(m_cRecFac == null);
        haConnectContextState.append(" connected=").append(m_bConnected.get());
        haConnectContextState.append(" hostHasDisconnected=").append(hostHasDisconnected);
        return haConnectContextState.toString();
    }

    /**
     * Waiters are notified before m_bWaiting is cleared, and screenArrived is already false at
     * that point, so a woken checkStatus finds no screen and falls through to its status checks.
     */
    private void resetHACommunicationBlockState(boolean clearScreenState)
    {
        screenArrived.getAndSet(false);
        initResponseSignaled.getAndSet(false);
        startNatResponseSignaled.getAndSet(false);
        logonMessage = null;
        nuHandShakeResponse = null;
        synchronized (waitingObject)
        {
            notifyScreenWaiters();
            m_bWaiting = false;
        }
        naturalErrorCode = 0;
        naturalErrorText = null;
        stopCode = 0;
        stopMessage = "";
        if (clearScreenState)
        {
            screenDefs = null;
            saveWebIOScreenDefs = null;
            lastScreenInput = "";
        }
    }

    /**
     * Sends the ACK only while the physical socket is active, then releases the socket regardless;
     * with the shown sendAsynchAckFlag only a -1 result reaches the log.
     */
    private void acknowledgeStopAndReleaseSocketHA()
    {
        if (isPhysicalSocketChannelActive())
        {
            int asynchAckStatus = sendAsynchAckFlag();
            if (asynchAckStatus != 1 && asynchAckStatus != 0)
            {
                LOGGER.fine("sendAsynchAckFlag() iStat=" + asynchAckStatus);
            }
        }
        else
        {
            HALogger.LOGGER.finest("HA stop: socket already inactive before ACK/release");
        }
        if (m_cNaturalConnection instanceof NUConnection)
        {
            HALogger.LOGGER.finest("HA stop: force socket release after stop ACK handling");
            ((NUConnection) m_cNaturalConnection).releaseSocket();
        }
    }

    /**
     * Used by the stop paths so a checkStatus caller blocked on the monitor can re-evaluate the
     * socket state.
     */
    private void notifyScreenWaiters()
    {
        synchronized (waitingObject)
        {
            if (m_bWaiting)
            {
                waitingObject.notifyAll();
            }
        }
    }

    /**
     * Captures the current context so a task that fires after a disconnect or reconnect has
     * replaced it does nothing; disconnectFromHost nulls the fields, which also makes the
     * comparison fail.
     */
    private void scheduleAcknowledgeStopAndReleaseSocketHA()
    {
        final Connection connectionRef = m_cNaturalConnection;
        final Interaction interactionRef = m_cNatInteract;
        final RecordFactory recordFactoryRef = m_cRecFac;
        try
        {
            HA_STOP_TIMER.schedule(new TimerTask()
            {

                @Override
                public void run()
                {
                    try
                    {
                        // Identity comparison against the captured references; any replaced or
                        // nulled field skips the ACK and release, but the finally block still
                        // wakes waiters.
                        if (m_cNaturalConnection != connectionRef || m_cNatInteract != interactionRef || m_cRecFac != recordFactoryRef)
                        {
                            HALogger.LOGGER.finest("HA stop: skip delayed finalization because connection context changed");
                            return;
                        }
                        acknowledgeStopAndReleaseSocketHA();
                    }
                    catch (Exception e)
                    {
                        LOGGER.logWarnException(getClass().getName(), "scheduleAcknowledgeStopAndReleaseSocketHA", e);
                    }
                    finally
                    {
                        // Waking waiters here lets a blocked HA checkStatus see the released
                        // socket and return 0 instead of waiting out its timeout.
                        notifyScreenWaiters();
                    }
                }
            }, HA_STOP_DELAY_MS);
        }
        catch (IllegalStateException e)
        {
            // Timer.schedule throws IllegalStateException once the timer has been cancelled; the
            // ACK, release and wake-up then run immediately on the calling thread.
            LOGGER.logWarnException(getClass().getName(), "scheduleAcknowledgeStopAndReleaseSocketHA", e);
            acknowledgeStopAndReleaseSocketHA();
            notifyScreenWaiters();
        }
    }

    public String getLogonMessage()
    {
        return logonMessage;
    }

    public int getNaturalErrorCode()
    {
        return naturalErrorCode;
    }

    public String getNaturalErrorText()
    {
        return naturalErrorText;
    }

    /**
     * Increments one shared counter by page kind; any other enum value is only logged.
     */
    public void countPageSwitch(NUSessionStatistics.PageSwitchType what)
    {
        switch (what)
        {
            case NJXPageSwitch:
                nuSessionStat.increaseNumberOfNJXPageSwitches();
                break;
            case NJXUpdate:
                nuSessionStat.increaseNumberOfNJXPageUpdates();
                break;
            case WebIO:
                nuSessionStat.increaseNumberOfWebIOPageSwitches();
                break;
            default:
                LOGGER.fine("countPageSwitch unknown page type" + what);
        }
    }

    /**
     * Starts a measurement only while monitoring is active; otherwise the start is reset to 0 so a
     * later end call records nothing.
     */
    public void pageSwitchTimeStart()
    {

        if (!(NUSessionLog.getSessionLog().getMonitoringActive()))
        {
            pageSwitchStartTime = 0;
            return;
        }
        long t1 = System.currentTimeMillis();
        pageSwitchStartTime = t1;
    }

    /**
     * Adds end minus start when a start exists and the clock moved forward, e.g. start 1000 and
     * end 1250 add 250 ms; the start is not reset afterwards.
     */
    public void pageSwitchTimeEnd()
    {

        if (!(NUSessionLog.getSessionLog().getMonitoringActive()))
            return;
        long t1 = System.currentTimeMillis();
        if (pageSwitchStartTime > 0 && t1 > pageSwitchStartTime)
        {
            long timeNeeded = t1 - pageSwitchStartTime;
            nuSessionStat.addPageSwitchTime(timeNeeded);
        }
    }

    /**
     * Same scheme as the page switch timer, feeding the page update total.
     */
    public void pageUpdateTimeStart()
    {

        if (!(NUSessionLog.getSessionLog().getMonitoringActive()))
        {
            pageUpdateStartTime = 0;
            return;
        }
        long t1 = System.currentTimeMillis();
        pageUpdateStartTime = t1;
    }

    /**
     * Skips a zero start, so turning monitoring on between start and end records nothing for that
     * page.
     */
    public void pageUpdateTimeEnd()
    {

        if (!(NUSessionLog.getSessionLog().getMonitoringActive()))
            return;
        long t1 = System.currentTimeMillis();
        if (pageUpdateStartTime > 0 && t1 > pageUpdateStartTime)
        {
            long timeNeeded = t1 - pageUpdateStartTime;
            nuSessionStat.addPageUpdateTime(timeNeeded);
        }
    }

    /**
     * Same scheme for non-rich screen updates.
     */
    public void webIOScreenUpdateStart()
    {

        if (!(NUSessionLog.getSessionLog().getMonitoringActive()))
        {
            webIOUpdateStartTime = 0;
            return;
        }
        long t1 = System.currentTimeMillis();
        webIOUpdateStartTime = t1;
    }

    /**
     * Adds the elapsed millis to the WebIO screen time when the start is set and earlier than now.
     */
    public void webIOScreenUpdateEnd()
    {

        if (!(NUSessionLog.getSessionLog().getMonitoringActive()))
            return;
        long t1 = System.currentTimeMillis();
        if (webIOUpdateStartTime > 0 && t1 > webIOUpdateStartTime)
        {
            long timeNeeded = t1 - webIOUpdateStartTime;
            nuSessionStat.addWebIOScreenTime(timeNeeded);
        }
    }

    private void resetLastAccess()
    {
        lastAccess.getAndSet(System.currentTimeMillis());
    }

    public long getLastAccess()
    {
        return lastAccess.get();
    }

    /**
     * Waits up to timeout seconds (-1 means 10) for initResponse and returns a clone, so the
     * caller cannot alter the shared object; returns null when the flag is still unset after the
     * wait.
     */
    public NUHandShakeResponseDef getInitResponse(int timeout)
    {

        LOGGER.finest("getInitResponse start " + m_sessionID);

        int iStat = 0;
        NUHandShakeResponseDef rResponse = null;
        if (timeout == -1)
        {
            timeout = 10;
        }

        // Unlocked fast path; the flag is checked again under the lock because initResponse may
        // set it and signal between this check and lock().
        if (initResponseSignaled.get() == false)
        {
            lock.lock();
            try
            {
                if (initResponseSignaled.get() == false)
                {
                    LOGGER.finer("Wait for init reponse... " + m_sessionID);
                    // A single await with no loop; a wake-up from startNaturalResponse or a
                    // spurious one before the init flag is set leads to a null result below.
                    if (!condInitResponse.await(timeout, TimeUnit.SECONDS))
                    {
                        LOGGER.fine("Timeout while waiting for init response from host. " + m_sessionID);

                    }
                    else
                        LOGGER.finer("Found init response " + m_sessionID);
                }
            }
            catch (InterruptedException ex)
            {
                // Interruption is only logged; the method then still returns whatever response is
                // present if the flag was set meanwhile.
                LOGGER.logWarnException(getClass().getName(), "getInitResponse", ex);
            }
            finally
            {
                lock.unlock();
            }
        }

        if (initResponseSignaled.get() == true)
        {
            lock.lock();
            try
            {
                if (nuHandShakeResponse != null)
                    rResponse = (NUHandShakeResponseDef) nuHandShakeResponse.clone();
            }
            finally
            {
                lock.unlock();
            }
        }
        LOGGER.finest("getInitResponse end " + m_sessionID);
        return rResponse;

    }

    /**
     * Same pattern as getInitResponse, waiting on the start-Natural condition with a default of 20
     * seconds when timeout is -1.
     */
    public NUHandShakeResponseDef getStartNaturalResponse(int timeout)
    {

        LOGGER.finest("getStartNaturalResponse start " + m_sessionID);

        int iStat = 0;
        NUHandShakeResponseDef rResponse = null;

        if (timeout == -1)
        {
            timeout = 20;
        }

        // Checked again under the lock so a signal sent after this test but before the await is
        // not missed.
        if (startNatResponseSignaled.get() == false)
        {
            lock.lock();
            try
            {
                if (startNatResponseSignaled.get() == false)
                {
                    if (!condStartNatResponse.await(timeout, TimeUnit.SECONDS))
                    {
                        LOGGER.fine("Timeout while waiting for start Natural response from host. " + m_sessionID);
                    }
                    else
                        LOGGER.finer("Found start Natural response" + m_sessionID);
                }
            }
            catch (InterruptedException ex)
            {
                LOGGER.logWarnException(getClass().getName(), "getStartNaturalResponse", ex);
            }
            finally
            {
                lock.unlock();
            }
        }

        if (startNatResponseSignaled.get() == true)
        {
            lock.lock();
            try
            {
                if (nuHandShakeResponse != null)
                    rResponse = (NUHandShakeResponseDef) nuHandShakeResponse.clone();
            }
            finally
            {
                lock.unlock();
            }
        }
        LOGGER.finest("getStartNaturalResponse end " + m_sessionID);
        return rResponse;

    }

    /**
     * Host callback filling the init part of the shared handshake object; the object is created
     * here if no earlier callback made one.
     */
    public void initResponse(int _iServerInitStatus, int _iServerProtocolVersion, String _sNwoInterfaceVersion, int _iServerTypeID, java.util.List _cMessage,
            int _iCompression, String _LogonMessage)
    {

        LOGGER.finer("initResponse start " + m_sessionID);

        lock.lock();
        try
        {
            if (nuHandShakeResponse == null)
                nuHandShakeResponse = new NUHandShakeResponseDef();

            nuHandShakeResponse.setServerInitStatus(_iServerInitStatus);

            nuHandShakeResponse.setServerProtocolVersion(_iServerProtocolVersion);

            nuHandShakeResponse.setNwoInterfaceVersion(_sNwoInterfaceVersion);

            nuHandShakeResponse.setServerTypeID(_iServerTypeID);

            StringBuilder bMessage = new StringBuilder();
            // Joins the non-empty entries, each prefixed with a newline, e.g. ["A", "", "B"] gives
            // "\nA\nB"; entries must be Strings or the cast fails.
            if (_cMessage != null && !_cMessage.isEmpty())
            {
                for (int k = 0; k < _cMessage.size(); k++)
                {
                    String sMess = (String) _cMessage.get(k);
                    if (sMess.length() > 0)
                    {
                        bMessage.append('\n').append(sMess);
                    }
                }
            }
            nuHandShakeResponse.setMessages(bMessage.toString());
            nuHandShakeResponse.setCompression(_iCompression);
            nuHandShakeResponse.setLogonMessage(_LogonMessage);

            // The flag is set before signal, and both happen while the lock is held, so a waiter
            // sees the flag whether it is already waiting or checks later.
            initResponseSignaled.getAndSet(true);
            condInitResponse.signal();
        }
        finally
        {
            lock.unlock();
        }

        LOGGER.finer("initResponse end " + m_sessionID);

    }

    /**
     * Host callback adding the start-Natural result to the shared handshake object and copying the
     * error code and text into this bean.
     */
    public void startNaturalResponse(int _iStatus, String logonMessage, List _cMessage, int _iNatErrorcode, String _sNatErrorText, int _iStringType,
            String _sNaturalVersion)
    {

        LOGGER.finer("startNaturalResponse start " + m_sessionID);

        lock.lock();
        try
        {
            if (nuHandShakeResponse == null)
                nuHandShakeResponse = new NUHandShakeResponseDef();

            nuHandShakeResponse.setStartNatStatus(_iStatus);
            nuHandShakeResponse.setLogonMessage(logonMessage);
            nuHandShakeResponse.setNatErrorCode(_iNatErrorcode);
            nuHandShakeResponse.setNatErrorText(_sNatErrorText);
            nuHandShakeResponse.setStringType(_iStringType);
            nuHandShakeResponse.setNaturalVersion(_sNaturalVersion);

            naturalErrorCode = _iNatErrorcode;
            naturalErrorText = _sNatErrorText;

            StringBuilder bMessage = new StringBuilder();
            if (_cMessage != null && !_cMessage.isEmpty())
            {
                for (int k = 0; k < _cMessage.size(); k++)
                {
                    String sMess = (String) _cMessage.get(k);
                    if (sMess.length() > 0)
                    {
                        bMessage.append('\n').append(sMess);
                    }
                }
            }

            // Appends to messages already stored by initResponse instead of replacing them, e.g.
            // "\nA" plus "\nC" gives "\nA\nC".
            String messages = nuHandShakeResponse.getMessages();
            nuHandShakeResponse.setMessages(messages + bMessage);

            startNatResponseSignaled.getAndSet(true);
            condStartNatResponse.signal();
            // also unblock getInitResponse
            condInitResponse.signal();

        }

        finally
        {
            lock.unlock();
        }

        LOGGER.finer("startNaturalResponse end " + m_sessionID);

    }

    /**
     * Logs on with the session data when no connection is live; returns 2 when nothing is
     * attempted or the host call fails, 1000 on a host-reported connect error or a setup failure,
     * and 0 on success.
     */
    public int connectToHost(SessionData sessionData, String client_ip, int client_type)
    {

        int iStat = 2;
        hostHasDisconnected = false;

        Level severityLevel = Level.FINE;
        if (LOGGER.isLoggable(severityLevel))
        {
            LOGGER.fine("Connect to host. " + m_sessionID);
            LOGGER.log(severityLevel, "Protocol version: " + sessionData.getProtocolVersion());
        }

        severityLevel = Level.FINER;
        if (LOGGER.isLoggable(severityLevel))
        {
            String txt = "Host: " + sessionData.getServerAddress() + " Port: " + sessionData.getServerPort();
            LOGGER.log(severityLevel, txt);
            txt = "UserName: " + sessionData.getStoredUser();
            LOGGER.log(severityLevel, txt);
            txt = "Natural app: " + sessionData.getNaturalApp() + " Parameters: " + sessionData.getParameters();
            LOGGER.log(severityLevel, txt);
            txt = "Client type: " + client_type;
            LOGGER.log(severityLevel, txt);
            txt = "Rows: " + sessionData.getScreenRows() + " Columns: " + sessionData.getScreenColumns();
            LOGGER.log(severityLevel, txt);
            txt = "Language: " + sessionData.getLanguage();
            LOGGER.log(severityLevel, txt);
            txt = "SSL: " + sessionData.getUseSSL();
            LOGGER.log(severityLevel, txt);
            txt = "Oidc: " + sessionData.getUseOidc();
            LOGGER.log(severityLevel, txt);
            // don't write new password to the Unicode server log!
            boolean pwSet = false;
            // Only whether a new password is present is logged, never its value.
            if (sessionData.getNewPassword().length() > 0)
            {
                pwSet = true;
            }
            txt = "New password set: " + pwSet;
            LOGGER.log(severityLevel, txt);
            txt = "Token type: " + sessionData.getSsoTokenType().toString();
            LOGGER.log(severityLevel, txt);
            if (sessionData.getSsoTokenType() != SessionData.TokenType.TOKEN_TYPE_NONE)
            {
                txt = "TokenLength: " + sessionData.getSsoToken().length();
                LOGGER.log(severityLevel, txt);
            }
        }

        // HA sessions log on again whenever the physical socket is down, even if still flagged
        // connected; other sessions only when not connected, and no attempt at all without a
        // connection.
        if ((m_cNaturalConnection != null) && ((m_isHA && !isPhysicalSocketChannelActive()) || (!m_isHA && (!m_bConnected.get()))))
        {
            try
            {
                MappedRecord logoninput = m_cRecFac.createMappedRecord("LOGON_INPUT_RECORD");
                MappedRecord logonoutput = m_cRecFac.createMappedRecord("LOGON_OUTPUT_RECORD");

                logoninput.put("CONTEXT", m_sessionID);
                logoninput.put("USERNAME", sessionData.getStoredUser());
                logoninput.put("PASSWORD", sessionData.getPassword());
                logoninput.put("CLIENT_IP", client_ip);
                logoninput.put("NAT_APP", sessionData.getNaturalApp());
                logoninput.put("NEW_PASSWORD", sessionData.getNewPassword());
                logoninput.put("CODE_PAGE", sessionData.getCodePage());
                String params = sessionData.getParameters();
                long serSequentialNumber = -1;
                // HA appends the session's sequential number to the parameters, e.g. "X=1" with
                // number 3 becomes "X=1 HA_SEQUENTIAL_NUMBER=3"; non-HA keeps -1.
                if (m_isHA)
                {
                    serSequentialNumber = SerSequentialNumber.getSequentialNumberHA(m_sessionID);
                    params = params + " HA_SEQUENTIAL_NUMBER=" + serSequentialNumber;
                    HALogger.LOGGER.finest("HA context: init parameters=" + params);
                }
                HALogger.LOGGER.finest("HA reconnect: connectToHost sessionID=" + m_sessionID + " sequentialNumber=" + serSequentialNumber);
                logoninput.put("PARAMETERS", params);
                logoninput.put("SESSION_TYPE", sessionData.getSessionType());
                logoninput.put("PWD_CHAR_ENC", sessionData.getPwdCharEnc());
                logoninput.put("HOST_ADDRESS", sessionData.getServerAddress());
                logoninput.put("HOST_PORT", sessionData.getServerPort());
                logoninput.put("CLIENT_TYPE", client_type);
                logoninput.put("LANGUAGE", sessionData.getLanguage());
                logoninput.put("PROTOCOL_VERS", sessionData.getProtocolVersion().toString());
                logoninput.put("SCREEN_ROWS", sessionData.getScreenRows());
                logoninput.put("SCREEN_COLUMNS", sessionData.getScreenColumns());
                logoninput.put("COMM_TRACE", Boolean.toString(sessionData.getTraceFlag()));
                logoninput.put("USE_SSL", sessionData.getUseSSL());
                logoninput.put("USE_OIDC", sessionData.getUseOidc());
                logoninput.put("TOKEN_TYPE", sessionData.getSsoTokenType());
                logoninput.put("TOKEN_STRING", sessionData.getSsoToken());
                logoninput.put("FILLER_CHAR", sessionData.getFillerCharacter());
                resetLastAccess();
                // Marked connected before the logon runs, so screens delivered by host callbacks
                // during execute are stored rather than ignored.
                m_bConnected.getAndSet(true);

                // Non-HA and a first HA logon (number below 1) get a fresh screen holder; later HA
                // logons keep the existing one.
                if (serSequentialNumber < 1)
                {
                    screenDefs = new NUScreenDefs();
                }
                NUInteractionSpec interspec = new NUInteractionSpec();
                interspec.setCommandID(1);
                try
                {
                    m_cNatInteract.execute(interspec, logoninput, logonoutput);
                    Object obj = logonoutput.get("LOGON_RESPONSE");
                    if (obj != null)
                    {
                        // A response that is not numeric throws, is caught below, and leaves the
                        // result at 2 with the session disconnected.
                        iStat = Integer.parseInt(obj.toString());
                    }

                    obj = logonoutput.get("LOGON_MESSAGE");
                    if (obj != null)
                    {
                        logonMessage = obj.toString();
                    }

                    // Any response other than 1000 counts as success and is reported as 0.
                    if (iStat != 1000)
                    {
                        iStat = 0;
                        LOGGER.finest("Connected OK " + m_sessionID);
                        resetLastAccess();
                    }
                    else
                    {
                        m_bConnected.getAndSet(false);
                        screenDefs = null;
                        LOGGER.warning("iConnectStat is NATURAL_COMMS_CONNECT_ERROR " + m_sessionID);

                    }
                }
                catch (Exception ex)
                {
                    LOGGER.logWarnException(getClass().getName(), "connectToHost", ex);
                    m_bConnected.getAndSet(false);
                    screenDefs = null;
                }
            }
            catch (Exception ex)
            {
                // Reached when creating or filling the records fails; the result becomes 1000 and
                // the connection state is rolled back.
                iStat = 1000;
                LOGGER.logWarnException(getClass().getName(), "connectToHost", ex);
                m_bConnected.getAndSet(false);
                screenDefs = null;
            }
        }
        return iStat;
    }

    /**
     * Sends user screen text to the host; returns -1 only when the interaction fails, and 0 when
     * not connected (nothing sent) or record creation fails.
     */
    public int screenInput(String sScreen)
    {

        int iStat = 0;

        try
        {
            if (m_bConnected.get() == true)
            {

                resetLastAccess();

                // Stored before sending so getLastWebIOScreen can reapply it even if the send
                // fails.
                lastScreenInput = sScreen;

                MappedRecord screeninput = m_cRecFac.createMappedRecord("SCREEN_INPUT_RECORD");
                MappedRecord screenoutput = m_cRecFac.createMappedRecord("SCREEN_OUTPUT_RECORD");

                NUInteractionSpec interspec = new NUInteractionSpec();
                interspec.setCommandID(3);
                try
                {
                    screeninput.put("USER_SCREEN", sScreen);
                    m_cNatInteract.execute(interspec, screeninput, screenoutput);
                }

                catch (Exception ex)
                {
                    LOGGER.logWarnException(getClass().getName(), "screenInput", ex);
                    iStat = -1;
                }
            }
        }
        catch (Exception ex)
        {
            LOGGER.logWarnException(getClass().getName(), "screenInput", ex);
        }

        return iStat;

    }

    /**
     * Obtains the factory and connection from the resource adapter, then the interaction and
     * record factory, and registers this bean in the session log.
     */
    private void initConnection()
    {

        NUConnectionFactory factory = null;
        try
        {
            factory = RAControl.getNuConnectionFactory();
            m_cNaturalConnection = factory.getConnection();
        }
        catch (ResourceException ex)
        {
            LOGGER.logSevereException(getClass().getName(), "initConnection", ex);
        }

        if (m_cNaturalConnection != null)
        {
            try
            {
                m_cNatInteract = m_cNaturalConnection.createInteraction();
                m_cRecFac = factory.getRecordFactory();

                // Without a given ID the session log supplies one; with one, the bean is
                // registered under it.
                if (m_sessionID == null)
                {
                    m_sessionID = m_cSessionLog.addEntry(this);
                }
                else
                {
                    m_cSessionLog.addEntry(this, m_sessionID);
                }
            }
            catch (ResourceException ex)
            {
                LOGGER.logSevereException(getClass().getName(), "initConnection", ex);
                logonMessage = ex.getMessage();

                // On interaction or record factory failure the connection is closed and nulled, so
                // connectToHost later skips the logon; the exception text is kept as the logon
                // message.
                try
                {
                    m_cNaturalConnection.close();
                    m_cNaturalConnection = null;
                }
                catch (Exception closeEx)
                {
                    LOGGER.logWarnException(getClass().getName(), "initConnection", closeEx);
                    m_cNaturalConnection = null;
                }
            }
        }

    }

    /**
     * Reports session state: 1 screen ready, 3 not connected, 0 HA socket down or non-blocking
     * with no screen, 2 interrupted, 4 blocking wait ended without a screen.
     */
    public int checkStatus(boolean blocking, int timeout)
    {

        int iStat = 4;
        if (blocking == false)
        {
            iStat = 0;
        }
        // Converts seconds to millis, e.g. 5 gives 5000; 0 makes wait block until notified, and a
        // negative value makes wait throw IllegalArgumentException, which is not caught here.
        long timeouti = timeout * 1000;

        boolean monitor = NUSessionLog.getSessionLog().getMonitoringActive();
        long startWaitTIme = 0;

        if (m_bConnected.get() == true)
        {

            boolean wait = false;
            if (screenArrived.get() == false)
            {
                if (blocking)
                {
                    wait = true;
                }
            }
            try
            {
                if (wait)
                {
                    if (monitor)
                        startWaitTIme = System.currentTimeMillis();

                    synchronized (waitingObject)
                    {
                        m_bWaiting = true;
                        // Rechecked under the monitor because screenFromHost sets the flag before
                        // taking it; a screen stored between the first check and here is then seen
                        // without waiting.
                        if (screenArrived.get() == false)
                        {
                            waitingObject.wait(timeouti);
                        }
                        m_bWaiting = false;
                    }
                    if (monitor)
                    {
                        long finishWaitTime = System.currentTimeMillis();
                        long elapsedTime = finishWaitTime - startWaitTIme;
                        // Keeps only a new maximum, e.g. a 1200 ms wait replaces a stored 900 ms
                        // maximum but not a 1500 ms one.
                        if (elapsedTime > nuSessionStat.getMaxResponseTime(false))
                        {
                            nuSessionStat.setMaximumResponseTimeSave(elapsedTime);
                        }
                    }
                }
            }
            catch (InterruptedException ex)
            {
                LOGGER.logWarnException(getClass().getName(), "checkStatus", ex);
                iStat = 2;

            }

            // Checks run in order of precedence: an arrived screen gives 1, an inactive HA socket
            // gives 0, and a lost connection overrides both with 3.
            if (screenArrived.get() == true)
            {
                iStat = 1;
            }
            else if (m_isHA && !isPhysicalSocketChannelActive())
            {
                iStat = 0;
            }

            if (m_bConnected.get() == false)
            {
                iStat = 3;
            }
        }
        else
        {
            iStat = 3;
        }

        return iStat;

    }

    public boolean getHostHasDisconnected()
    {
        return hostHasDisconnected;
    }

    /**
     * False for any connection that is not an NUConnection, including null after a disconnect.
     */
    public boolean isPhysicalSocketChannelActive()
    {
        if (!(m_cNaturalConnection instanceof NUConnection))
        {
            return false;
        }
        return ((NUConnection) m_cNaturalConnection).isPhysicalSocketChannelActive();
    }

    public void releasePhysicalSocketChannel()
    {
        if (m_cNaturalConnection instanceof NUConnection)
        {
            ((NUConnection) m_cNaturalConnection).releaseSocket();
        }
    }

    /**
     * Records the code and any non-empty reason, fully disconnects, and wakes a blocked
     * checkStatus, which then returns 3; an empty or null reason keeps the previous message.
     */
    public void hostDisconnected(int iDisconnectCode, String sReason, boolean hasDisconnected)
    {

        LOGGER.finest("hostDisconnected start " + m_sessionID);

        // Only a true argument sets the host-disconnected flag; the timeout path passes false, so
        // it disconnects without blocking later HA stops.
        if (hasDisconnected == true)
        {
            hostHasDisconnected = hasDisconnected;
            LOGGER.finest("hostDisconnected message and code: " + sReason + " : " + Integer.toString(iDisconnectCode));
        }

        try
        {
            disconnectCode = iDisconnectCode;

            if (sReason == null)
                sReason = "";

            if (sReason.length() > 0)
            {
                disconnectMessage = sReason;
            }
            // The sequential number is reset while m_sessionID is still set, because
            // disconnectFromHost sets it to null.
            if (m_isHA && m_sessionID != null)
            {
                HALogger.LOGGER.finest("HA stop: reset sequential number for session " + m_sessionID);
                SerSequentialNumber.reset(m_sessionID);
            }

            disconnectFromHost();

            screenArrived.getAndSet(false);

            synchronized (waitingObject)
            {
                if (m_bWaiting)
                {
                    waitingObject.notifyAll();
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure leaves code 0 and a fixed message, overwriting what was recorded above.
            disconnectCode = 0;
            disconnectMessage = "Error on disconnect";
            LOGGER.logWarnException(getClass().getName(), "hostDisconnected", ex);
        }

    }

    /**
     * Records an HA stop and schedules the delayed ACK and socket release; the session stays
     * connected, and checkStatus reports 0 once the socket is gone.
     */
    public void hostStopReceivedHA(int iStopCode, String sReason)
    {
        HALogger.LOGGER.finest("HA stop: host stop received");
        if (hostHasDisconnected)
        {
            // alreadyDisconnected takes precedence over all stop messages
            LOGGER.finest("host already disconnected - ignoring Stop HA");
            return;
        }

        stopCode = iStopCode;
        stopMessage = (sReason == null) ? "" : sReason;

        // A normal HA transport stop has no stop code and no stop message and is not
        // promoted to a disconnection.
        boolean normalTransportStop = stopCode == 0 && stopMessage.length() == 0;
        // Example: code 0 with reason "" is a normal stop and leaves the disconnect fields alone;
        // code 0 with reason "X" replaces only the message, and code 5 with "" replaces only the
        // code.
        if (normalTransportStop)
        {
            LOGGER.log(Level.FINE,
                    "NatUniBean.hostStopReceivedHA(): normalTransportStop sessionID={0} stopCode={1} stopMessageLength={2} disconnectStateUnchanged=true socketActiveBefore={3}",
                    new Object[] { m_sessionID, stopCode, stopMessage.length(), isPhysicalSocketChannelActive() });
            // Intentionally keep disconnectMessage and disconnectCode unchanged.
        }
        else
        {
            // Only a real stop condition with message/code is promoted to disconnection.
            if (stopMessage.length() > 0)
            {
                disconnectMessage = stopMessage;
            }
            if (stopCode != 0)
            {
                disconnectCode = stopCode;
            }
            LOGGER.log(Level.FINE,
                    "NatUniBean.hostStopReceivedHA(): promotedStopToDisconnect sessionID={0} stopCode={1} stopMessageLength={2} disconnectCode={3} disconnectMessageLength={4} socketActiveBefore={5}",
                    new Object[] { m_sessionID, stopCode, stopMessage.length(), disconnectCode,
                            disconnectMessage == null ? 0 : disconnectMessage.length(), isPhysicalSocketChannelActive() });
        }
        try
        {
            resetLastAccess();
            // ACK and socket release run delayed on the HA stop timer.
            scheduleAcknowledgeStopAndReleaseSocketHA();
        }
        catch (Exception ex)
        {
            LOGGER.logWarnException(getClass().getName(), "hostStopReceivedHA", ex);
        }
    }

    /**
     * Sends exception text to the host; there is no connected check, and after a disconnect the
     * null record factory throws, which is logged and returns 0.
     */
    public int writeException(String exceptionText)
    {
        int iStat = 0;

        try
        {
            resetLastAccess();

            MappedRecord screeninput = m_cRecFac.createMappedRecord("SCREEN_INPUT_RECORD");
            MappedRecord screenoutput = m_cRecFac.createMappedRecord("SCREEN_OUTPUT_RECORD");

            NUInteractionSpec interspec = new NUInteractionSpec();
            interspec.setCommandID(6);
            try
            {
                screeninput.put("EXCEPTION", exceptionText);
                m_cNatInteract.execute(interspec, screeninput, screenoutput);
            }
            catch (Exception ex)
            {
                LOGGER.logWarnException(getClass().getName(), "writeException", ex);
                iStat = -1;
            }
        }
        catch (Exception ex)
        {
            LOGGER.logWarnException(getClass().getName(), "writeException", ex);
        }

        return iStat;
    }

    /**
     * Tears down the session under disconnectLock, so concurrent calls run one at a time and a
     * second call only clears state and nulls fields that are already null.
     */
    public void disconnectFromHost()
    {

        LOGGER.finest("Function start " + m_sessionID);

        disconnectLock.lock();
        try
        {
            clearDisconnectedScreenState();

            if (m_cNaturalConnection != null)
            {
                m_bConnected.getAndSet(false);

                // The session log entry is removed and the ID is nulled before the host call, so
                // log lines after this point show null.
                m_cSessionLog.deleteEntry(m_sessionID);
                m_sessionID = null;
                if (m_cRecFac != null)
                {

                    // The disconnect command goes out with empty logon records; its failure is
                    // logged and the close steps still run.
                    MappedRecord logoninput = m_cRecFac.createMappedRecord("LOGON_INPUT_RECORD");
                    MappedRecord logonoutput = m_cRecFac.createMappedRecord("LOGON_OUTPUT_RECORD");

                    NUInteractionSpec interspec = new NUInteractionSpec();
                    interspec.setCommandID(2);

                    try
                    {
                        m_cNatInteract.execute(interspec, logoninput, logonoutput);
                    }
                    catch (Exception ex)
                    {
                        LOGGER.logWarnException(getClass().getName(), "disconnectFromHost", ex);
                    }
                }
                // If a close throws, the outer catch logs it and the nulling below is skipped,
                // leaving the old references in place.
                if (m_cNaturalConnection != null)
                    m_cNaturalConnection.close();
                if (m_cNatInteract != null)
                    m_cNatInteract.close();
            }

            m_cNaturalConnection = null;
            m_cNatInteract = null;
            m_cRecFac = null;

        }
        catch (Exception ex)
        {
            LOGGER.logWarnException(getClass().getName(), "disconnectFromHost", ex);
        }
        finally
        {
            disconnectLock.unlock();
        }
    }

    /**
     * Drops screen data and the pending-screen flag so no stale screen is handed out after a
     * disconnect.
     */
    private void clearDisconnectedScreenState()
    {
        LOGGER.log(Level.FINEST,
                "NatUniBean.clearDisconnectedScreenState(): sessionID={0} screenDefsNullBefore={1} savedWebIOScreenNullBefore={2}",
                new Object[] { m_sessionID, screenDefs == null, saveWebIOScreenDefs == null });
        screenDefs = null;
        saveWebIOScreenDefs = null;
        lastScreenInput = "";
        screenArrived.getAndSet(false);
    }

    public String getStopMessage()
    {
        return stopMessage;
    }

    public int getStopCode()
    {
        return stopCode;
    }

    /**
     * Resets all disconnect and stop markers before an HA open, so codes from a previous stop or
     * disconnect are not reported on the new session.
     */
    public void clearStaleDisconnectMarkersForHAOpen()
    {
        LOGGER.log(Level.FINE,
                "NatUniBean.clearStaleDisconnectMarkersForHAOpen(): sessionID={0} previousDisconnectCode={1} previousDisconnectMessageLength={2} previousStopCode={3} previousStopMessageLength={4} previousHostHasDisconnected={5}",
                new Object[] { m_sessionID, disconnectCode, disconnectMessage == null ? 0 : disconnectMessage.length(), stopCode,
                        stopMessage == null ? 0 : stopMessage.length(), hostHasDisconnected });
        disconnectCode = 0;
        disconnectMessage = "";
        stopCode = 0;
        stopMessage = "";
        hostHasDisconnected = false;
    }

    public String getDisconnectionMessage()
    {
        return disconnectMessage;
    }

    public int getDisconnectCode()
    {
        return disconnectCode;
    }

    /**
     * Host callback storing a delivered screen; the screen is stored only while connected, but
     * screenArrived is set and waiters are woken in every case.
     */
    public void screenFromHost(String sPage, boolean isRichScreen, boolean asynchronousMode, boolean sendAsynchAck, int windowID, boolean webIOAcceptedForDebugging,
            boolean isRTLScreen, int screenCols, int screenRows)
    {

        if (m_bConnected.get() == true)
        {
            HALogger.LOGGER.finest("HA screen: received screen XML=" + sPage);
            // Assumes connectToHost has created screenDefs; setConnected(true) or an HA logon
            // without a prior holder can reach here with it null.
            screenDefs.setScreen(sPage);
            screenDefs.setWindowID(windowID);
            screenDefs.setRichScreen(isRichScreen);
            screenDefs.setAsynchMode(asynchronousMode);
            screenDefs.setAsynchAckReq(sendAsynchAck);
            screenDefs.setRTLFlag(isRTLScreen);
            screenDefs.setScreenCols(screenCols);
            screenDefs.setScreenRows(screenRows);

            // Non-rich screens are copied so later rich screens do not overwrite the copy that
            // getLastWebIOScreen restores.
            if (isRichScreen == false)
            {
                saveWebIOScreenDefs = screenDefs.clone();
                countPageSwitch(NUSessionStatistics.PageSwitchType.WebIO);
            }
        }

        screenArrived.getAndSet(true);

        HALogger.LOGGER.finest("HA screen: screenArrived=true");

        // In HA mode each screen reserves the sequential number, and the ACK is sent here only for
        // a synchronous screen that requests one.
        if (m_isHA)
        {
            SerSequentialNumber.reserveSequentialNumberHA(m_sessionID);

            if (sendAsynchAck && !asynchronousMode)
            {
                sendAsynchAckFlag();
            }
        }

        resetLastAccess();

        synchronized (waitingObject)
        {
            if (m_bWaiting)
                waitingObject.notifyAll();
        }

    }

    /**
     * Returns 0 when not connected (nothing sent), when record creation fails, or on success, and
     * -1 when the interaction fails.
     */
    public int sendAsynchAckFlag()
    {

        int iStat = 0;
        if (m_bConnected.get() == false)
        {
            // Not connected -> ACK not possible
            return iStat;
        }
        HALogger.LOGGER.finest("HA ACK: send asynchronous ACK flag");

        try
        {
            resetLastAccess();

            MappedRecord screeninput = m_cRecFac.createMappedRecord("SCREEN_INPUT_RECORD");
            MappedRecord screenoutput = m_cRecFac.createMappedRecord("SCREEN_OUTPUT_RECORD");

            NUInteractionSpec interspec = new NUInteractionSpec();
            interspec.setCommandID(7);
            try
            {
                m_cNatInteract.execute(interspec, screeninput, screenoutput);
            }
            catch (Exception ex)
            {
                LOGGER.logWarnException(getClass().getName(), "sendAsynchAckFlag", ex);
                iStat = -1;
            }
        }
        catch (Exception ex)
        {
            LOGGER.logWarnException(getClass().getName(), "sendAsynchAckFlag", ex);
        }

        return iStat;

    }

    /**
     * Consumes the pending screen flag and returns the live holder rather than a copy; when
     * disconnected it drops the screen and returns null.
     */
    public NUScreenDefs getCurrentScreen()
    {

        LOGGER.finest("function start: " + m_sessionID);

        screenArrived.getAndSet(false);

        if (m_bConnected.get() == false)
        {
            screenDefs = null;
        }

        LOGGER.finest("function end " + m_sessionID);

        return screenDefs;

    }

    /**
     * Like getCurrentScreen but without the connected check, so an HA caller still gets the stored
     * screen while the session is flagged disconnected.
     */
    public NUScreenDefs consumeCurrentScreenHA()
    {
        LOGGER.finest("consumeCurrentScreenHA start: " + m_sessionID);

        screenArrived.getAndSet(false);

        LOGGER.finest("consumeCurrentScreenHA end " + m_sessionID);

        return screenDefs;
    }

    /**
     * Rewrites the saved screen in place with the last screen input and returns that same object;
     * it needs a prior non-rich screen.
     */
    public NUScreenDefs getLastWebIOScreen()
    {

        WebIOScreenUpdater updater = new WebIOScreenUpdater(saveWebIOScreenDefs.getScreen());

        saveWebIOScreenDefs.setScreen(updater.getWebIOScreenWithInputFields(lastScreenInput));

        return saveWebIOScreenDefs;
    }

    /**
     * The screen getters below return false or -1 when no screen holder exists, e.g. before logon
     * or after a disconnect.
     */
    public boolean getAsynchModeFlag()
    {

        boolean asynchMode = false;

        if (screenDefs != null)
        {
            asynchMode = screenDefs.getAsynchMode();
        }

        return asynchMode;

    }

    public boolean getAsynchAckReq()
    {

        boolean asynchAckReq = false;

        if (screenDefs != null)
        {
            asynchAckReq = screenDefs.getAsynchAckReq();
        }

        return asynchAckReq;

    }

    public boolean getRTLFlag()
    {

        boolean rtlFlag = false;

        if (screenDefs != null)
        {
            rtlFlag = screenDefs.getRTLFlag();
        }

        return rtlFlag;

    }

    public int getWindowID()
    {

        int windowID = -1;

        if (screenDefs != null)
        {
            windowID = screenDefs.getWindowID();
        }

        return windowID;

    }

    public boolean isRichScreen()
    {

        boolean richScreen = false;

        if (screenDefs != null)
        {
            richScreen = screenDefs.getRichScreen();
        }

        return richScreen;

    }

    public int getScreenRows()
    {

        int screenRows = -1;

        if (screenDefs != null)
        {
            screenRows = screenDefs.getScreenRows();
        }

        return screenRows;

    }

    public int getScreenCols()
    {

        int screenCols = -1;

        if (screenDefs != null)
        {
            screenCols = screenDefs.getScreenCols();
        }

        return screenCols;

    }

    public void commsErrorMessage(int errNumber, String message)
    {

    }

    /**
     * Builds the message from the given value as-is, e.g. 300 gives "Client timeout expired after
     * 300 seconds ", then disconnects without setting the host-disconnected flag.
     */
    public void timeoutExpired(long lastAccessTime)
    {

        String message = "Client timeout expired after " + lastAccessTime + " seconds ";

        hostDisconnected(0, message, false);
    }

    public int getNumberOfSessions()
    {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getConnectionVersion()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Used to overwrite the disconnect message directly, e.g. before the client reads it through
     * getDisconnectionMessage.
     */
    public void setDisconnectionMessage(String disconnectionMessage)
    {
        this.disconnectMessage = disconnectionMessage;
    }

    public void setScreenDefs(NUScreenDefs screenDefs)
    {
        this.screenDefs = screenDefs;
    }

    public void setSaveWebIOScreenDefs(NUScreenDefs saveWebIOScreenDefs)
    {
        this.saveWebIOScreenDefs = saveWebIOScreenDefs;
    }

    public NUScreenDefs getScreenDefs()
    {
        return screenDefs;
    }

    public NUScreenDefs getSaveWebIOScreenDefs()
    {
        return saveWebIOScreenDefs;
    }

    /**
     * Flips the connected gate without any host interaction; screenInput, screenFromHost and
     * checkStatus follow it at once.
     */
    public void setConnected(boolean conn)
    {
        m_bConnected.getAndSet(conn);
    }
}
