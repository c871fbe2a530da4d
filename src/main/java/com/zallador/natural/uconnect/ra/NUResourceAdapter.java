package com.zallador.natural.uconnect.ra;

import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUInboundMessage;
import com.zallador.natural.unicode.utilities.NUMessageListener;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.endpoint.MessageEndpoint;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

/**
 * Resource adapter of the host connector. It owns the socket layer (service threads that read
 * the host sockets) and the worker threads that hand each message from the host to a message
 * endpoint of the activated endpoint factory.
 */
public class NUResourceAdapter implements ResourceAdapter {

    private static final NatLogger LOGGER = NatLogger.getLogger(NUResourceAdapter.class.getName());

    private int m_numberServiceThreads = 1;
    private int m_numberWorkerThreads = 1;
    private volatile ThreadPoolExecutor m_workers;
    private volatile NUNatCommsConnection m_comms;
    private volatile MessageEndpointFactory m_endpointFactory;
    private final Set<NUConnection> m_connections = ConcurrentHashMap.newKeySet();
    /** The connection that logged on last for each session id. */
    private final Map<String, NUConnection> m_byContext = new ConcurrentHashMap<String, NUConnection>();

    public void setNumberServiceThreads(int n) {
        m_numberServiceThreads = Math.max(1, n);
    }

    public void setNumberWorkerThreads(int n) {
        m_numberWorkerThreads = Math.max(1, n);
    }

    @Override
    public synchronized void start(BootstrapContext ctx) throws ResourceAdapterInternalException {
        if (m_workers != null) {
            return;
        }
        m_comms = new NUNatCommsConnection(m_numberServiceThreads);
        ThreadPoolExecutor w = new ThreadPoolExecutor(m_numberWorkerThreads, m_numberWorkerThreads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), NUNatCommsConnection.daemonThreads("NU-worker-"));
        w.prestartAllCoreThreads();
        m_workers = w;
        LOGGER.fine("Resource adapter started: service threads " + m_numberServiceThreads + ", worker threads " + m_numberWorkerThreads);
    }

    @Override
    public synchronized void stop() {
        for (NUConnection c : m_connections) {
            try {
                c.close();
            } catch (ResourceException e) {
                LOGGER.logWarnException(getClass().getName(), "stop", e);
            }
        }
        m_connections.clear();
        m_byContext.clear();
        if (m_workers != null) {
            m_workers.shutdown();
            m_workers = null;
        }
        if (m_comms != null) {
            m_comms.shutdown();
            m_comms = null;
        }
    }

    @Override
    public void endpointActivation(MessageEndpointFactory factory, ActivationSpec spec) throws ResourceException {
        m_endpointFactory = factory;
    }

    @Override
    public void endpointDeactivation(MessageEndpointFactory factory, ActivationSpec spec) {
        if (m_endpointFactory == factory) {
            m_endpointFactory = null;
        }
    }

    /** No transactions: always null. */
    @Override
    public XAResource[] getXAResources(ActivationSpec[] specs) throws ResourceException {
        return null;
    }

    /** The socket layer; null before start. */
    public NUNatCommsConnection getNuNatCommsConnection() {
        return m_comms;
    }

    /** Worker threads that wait for work. */
    public int getIdleWorkerThreads() {
        ThreadPoolExecutor w = m_workers;
        return w == null ? 0 : w.getPoolSize() - w.getActiveCount();
    }

    /** Messages waiting for a worker thread. */
    public int getWorkerThreadsQueueSize() {
        ThreadPoolExecutor w = m_workers;
        return w == null ? 0 : w.getQueue().size();
    }

    /**
     * Registers a connection that logged on for a session id. An older connection of the same
     * session id is superseded and closed, so its socket cannot report anything to the new one.
     */
    void register(NUConnection c, String context) {
        m_connections.add(c);
        if (context != null) {
            NUConnection old = m_byContext.put(context, c);
            if (old != null && old != c) {
                try {
                    old.close();
                } catch (ResourceException e) {
                    LOGGER.logWarnException(getClass().getName(), "register", e);
                }
            }
        }
    }

    void unregister(NUConnection c) {
        m_connections.remove(c);
        String context = c.getContext();
        if (context != null) {
            m_byContext.remove(context, c);
        }
    }

    /** Runs a task on a worker thread. */
    void execute(Runnable task) {
        ThreadPoolExecutor w = m_workers;
        if (w == null) {
            throw new IllegalStateException("Resource adapter not started");
        }
        w.execute(task);
    }

    /** Hands a message from the host to a message endpoint; dropped when none is activated. */
    void deliver(NUInboundMessage message) {
        MessageEndpointFactory f = m_endpointFactory;
        if (f == null) {
            LOGGER.warning("No active endpoint, message dropped for session " + message.getSessionIdentifier());
            return;
        }
        MessageEndpoint ep = null;
        try {
            ep = f.createEndpoint(null);
            if (ep instanceof NUMessageListener) {
                ((NUMessageListener) ep).onMessage(message);
            } else {
                LOGGER.warning("Endpoint is no NUMessageListener, message dropped");
            }
        } catch (Exception e) {
            LOGGER.logWarnException(getClass().getName(), "deliver", e);
        } finally {
            if (ep != null) {
                ep.release();
            }
        }
    }
}
