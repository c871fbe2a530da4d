package com.zallador.natural.natuniconnect.timer;

import com.zallador.natural.natuniconnect.NUSessionLog;
import com.zallador.natural.unicode.logging.NatLogger;

/**
 * Background thread that ends idle host sessions: every few seconds it checks each session of the
 * session log against the idle timeout (NUSessionLog.checkIfSessionExpired).
 */
public final class TimerThread extends Thread {

	/** Pause between two checks in milliseconds. */
	public static final long CHECK_INTERVAL_MS = 10000L;

	private static final NatLogger LOGGER = NatLogger.getLogger(TimerThread.class.getName());
	private static TimerThread s_thread;

	private volatile boolean m_running = true;

	private TimerThread() {
		super("NU-session-timeout");
		setDaemon(true);
	}

	public static synchronized void startTimerThread() {
		if (s_thread == null) {
			s_thread = new TimerThread();
			s_thread.start();
		}
	}

	public static synchronized void stopTimerThread() {
		if (s_thread != null) {
			s_thread.m_running = false;
			s_thread.interrupt();
			s_thread = null;
		}
	}

	@Override
	public void run() {
		while (m_running) {
			try {
				Thread.sleep(CHECK_INTERVAL_MS);
			} catch (InterruptedException e) {
				break;
			}
			checkSessions();
		}
	}

	/** One pass over all sessions. */
	static void checkSessions() {
		NUSessionLog log = NUSessionLog.getSessionLog();
		long now = System.currentTimeMillis();
		for (String id : log.getEntryIds()) {
			try {
				log.checkIfSessionExpired(id, now);
			} catch (Exception e) {
				LOGGER.logWarnException(TimerThread.class.getName(), "checkSessions", e);
			}
		}
	}
}
