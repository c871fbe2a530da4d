package com.zallador.natural.uconnect.ra;

import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUInboundDisconnectMessage;
import com.zallador.natural.unicode.utilities.NUInboundErrorMessage;
import com.zallador.natural.unicode.utilities.NUInboundInitResponseMessage;
import com.zallador.natural.unicode.utilities.NUInboundMessage;
import com.zallador.natural.unicode.utilities.NUInboundScreenMessage;
import com.zallador.natural.unicode.utilities.NUInboundStartNatResponseMessage;
import com.zallador.natural.unicode.utilities.NUInboundStopMessage;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

/**
 * Connection of one session to the host. The logon opens a socket to the host address and port;
 * commands go out as frames (NUFrame), and the frames the host sends come back as NUInbound*
 * messages, delivered in order on the adapter's worker threads.
 */
public class NUConnection implements Connection {

    private static final NatLogger LOGGER = NatLogger.getLogger(NUConnection.class.getName());
    /** Connect timeout of the socket in milliseconds. */
    static final int CONNECT_TIMEOUT_MS = 10000;

    private final NUResourceAdapter m_ra;
    private final Object m_lock = new Object();
    private Socket m_socket;
    private DataOutputStream m_out;
    private volatile String m_context;
    private volatile boolean m_closed;
    private final Queue<NUInboundMessage> m_inbound = new ConcurrentLinkedQueue<NUInboundMessage>();
    private final AtomicBoolean m_draining = new AtomicBoolean(false);

    NUConnection(NUResourceAdapter ra) {
        m_ra = ra;
    }

    @Override
    public Interaction createInteraction() throws ResourceException {
        if (m_closed) {
            throw new ResourceException("Connection is closed");
        }
        return new NUInteraction(this);
    }

    @Override
    public LocalTransaction getLocalTransaction() throws ResourceException {
        throw new NotSupportedException("The host connection has no transactions");
    }

    @Override
    public ConnectionMetaData getMetaData() throws ResourceException {
        throw new NotSupportedException("No connection meta data");
    }

    @Override
    public ResultSetInfo getResultSetInfo() throws ResourceException {
        throw new NotSupportedException("No result sets");
    }

    /** Closes the socket; nothing more (not even queued messages) is delivered for this connection. */
    @Override
    public void close() throws ResourceException {
        m_closed = true;
        releaseSocket();
        m_ra.unregister(this);
    }

    /** True while the socket to the host is open. */
    public boolean isPhysicalSocketChannelActive() {
        synchronized (m_lock) {
            return m_socket != null && !m_socket.isClosed();
        }
    }

    /** Closes the socket without a logoff (HA: the session may continue on a new socket). */
    public void releaseSocket() {
        Socket s;
        synchronized (m_lock) {
            s = m_socket;
            m_socket = null;
            m_out = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                LOGGER.finer("close: " + e);
            }
        }
    }

    /** The session id of the last logon. */
    String getContext() {
        return m_context;
    }

    /** Opens the socket to the host (closing an older one) and starts reading it. */
    void open(String host, int port, String context) throws IOException {
        releaseSocket();
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        s.setTcpNoDelay(true);
        synchronized (m_lock) {
            m_socket = s;
            m_out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            m_context = context;
        }
        m_closed = false;
        m_ra.register(this, context);
        m_ra.getNuNatCommsConnection().startReader(this, s);
    }

    /** Sends a frame; fails when the socket is not open. */
    void send(NUFrame frame) throws ResourceException {
        DataOutputStream out;
        synchronized (m_lock) {
            out = m_out;
        }
        if (out == null) {
            throw new ResourceException("No connection to the host");
        }
        try {
            frame.write(out);
        } catch (IOException e) {
            releaseSocket();
            throw new ResourceException("Sending to the host failed: " + e.getMessage(), e);
        }
    }

    /**
     * True for a frame after which the host may close the socket without further notice: a
     * disconnect, a stop, a failed init or a failed start.
     */
    static boolean endsSession(NUFrame f) {
        switch (f.getType()) {
            case "DISCONNECT":
            case "STOP":
                return true;
            case "INIT":
                int init = f.getInt("SERVER_STATUS", 1000);
                return init != 0 && init != 1;
            case "START":
                return f.getInt("STATUS", 6) != 0;
            default:
                return false;
        }
    }

    /** Called by the reader for each frame from the host. */
    void frameReceived(NUFrame f) {
        String ctx = m_context;
        NUInboundMessage msg;
        switch (f.getType()) {
            case "INIT":
                msg = new NUInboundInitResponseMessage(ctx, f.getInt("SERVER_STATUS", 1000), f.getInt("PROTOCOL_VERSION", 0),
                        f.get("INTERFACE_VERSION", ""), f.getInt("SERVER_TYPE", 0), f.getInt("COMPRESSION", 0),
                        f.getAll("MESSAGE"), f.get("LOGON_MESSAGE", ""));
                break;
            case "START":
                msg = new NUInboundStartNatResponseMessage(ctx, f.getInt("STATUS", 6), f.get("LOGON_MESSAGE", ""),
                        f.getAll("MESSAGE"), f.getInt("ERROR_CODE", 0), f.get("ERROR_TEXT", ""), f.getInt("STRING_TYPE", 0),
                        f.get("VERSION", ""));
                break;
            case "SCREEN":
                msg = new NUInboundScreenMessage(ctx, f.get("XML", ""), f.getBoolean("RICH"), f.getBoolean("ASYNCH"),
                        f.getBoolean("ACK_REQUIRED"), f.getBoolean("HAS_OBJECTS"), f.getInt("WINDOW", 0), f.getBoolean("RTL"),
                        f.getInt("COLUMNS", 80), f.getInt("ROWS", 24));
                break;
            case "DISCONNECT":
                msg = new NUInboundDisconnectMessage(ctx, f.getInt("CODE", 0), f.get("MESSAGE"), true);
                break;
            case "ERROR":
                msg = new NUInboundErrorMessage(ctx, f.getInt("CODE", 0), f.get("MESSAGE", ""));
                break;
            case "STOP":
                msg = new NUInboundStopMessage(ctx, f.getInt("CODE", 0), f.get("MESSAGE", ""));
                break;
            default:
                LOGGER.warning("Unknown frame from host: " + f.getType());
                return;
        }
        enqueue(msg);
    }

    /**
     * Called by the reader when its socket ended. A socket lost without a disconnect or stop from
     * the host, and not closed by this side, is reported as a disconnect.
     */
    void socketEnded(Socket s, boolean announced) {
        boolean current;
        synchronized (m_lock) {
            current = (s == m_socket);
            if (current) {
                m_socket = null;
                m_out = null;
            }
        }
        try {
            s.close();
        } catch (IOException e) {
            LOGGER.finer("close: " + e);
        }
        if (current && !announced && !m_closed) {
            enqueue(new NUInboundDisconnectMessage(m_context, 0, "Connection to host was lost", false));
        }
    }

    private void enqueue(NUInboundMessage msg) {
        m_inbound.add(msg);
        if (m_draining.compareAndSet(false, true)) {
            m_ra.execute(this::drain);
        }
    }

    /** Delivers the queued messages one after another, so a session sees them in order. */
    private void drain() {
        while (true) {
            NUInboundMessage msg = m_inbound.poll();
            if (msg != null && m_closed) {
                continue;
            }
            if (msg == null) {
                m_draining.set(false);
                if (m_inbound.isEmpty() || !m_draining.compareAndSet(false, true)) {
                    return;
                }
                continue;
            }
            m_ra.deliver(msg);
        }
    }
}
