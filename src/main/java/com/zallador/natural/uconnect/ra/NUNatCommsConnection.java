package com.zallador.natural.uconnect.ra;

import com.zallador.natural.unicode.logging.NatLogger;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Socket layer of the resource adapter: one service thread reads the frames of each open host
 * socket and passes them to its NUConnection. The configured number of service threads is kept
 * ready; more are started while more sockets are open.
 */
public class NUNatCommsConnection {

    private static final NatLogger LOGGER = NatLogger.getLogger(NUNatCommsConnection.class.getName());

    private final ThreadPoolExecutor m_readers;

    NUNatCommsConnection(int serviceThreads) {
        m_readers = new ThreadPoolExecutor(serviceThreads, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), daemonThreads("NU-socket-"));
        m_readers.prestartAllCoreThreads();
    }

    static ThreadFactory daemonThreads(final String prefix) {
        final AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, prefix + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    /** Service threads not reading a socket at the moment. */
    public int getIdleSocketWorkerThreads() {
        return m_readers.getPoolSize() - m_readers.getActiveCount();
    }

    /** Starts reading the socket; every frame goes to the connection until the socket ends. */
    void startReader(final NUConnection connection, final Socket socket) {
        m_readers.execute(() -> {
            boolean announced = false;
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    NUFrame f = NUFrame.read(in);
                    if (NUConnection.endsSession(f)) {
                        announced = true;
                    }
                    connection.frameReceived(f);
                }
            } catch (IOException e) {
                LOGGER.finer("Socket ended: " + e);
            } finally {
                connection.socketEnded(socket, announced);
            }
        });
    }

    void shutdown() {
        m_readers.shutdownNow();
    }
}
