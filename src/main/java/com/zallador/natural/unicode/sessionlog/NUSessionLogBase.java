package com.zallador.natural.unicode.sessionlog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registry of the open host sessions: session id to session object, plus the idle timeout, the
 * count of timed-out sessions and the monitoring switch.
 */
public abstract class NUSessionLogBase {

    private final Map<String, Object> m_entries = new ConcurrentHashMap<String, Object>();
    private volatile long m_lastActivityTimeoutMs = 3600L * 1000L;
    private final AtomicInteger m_timedOutSessions = new AtomicInteger();
    private volatile boolean m_monitoringActive = false;

    /** Registers an object under a new unique id and returns the id. */
    public String addEntry(Object entry) {
        String id = UUID.randomUUID().toString();
        m_entries.put(id, entry);
        return id;
    }

    /** Registers an object under the given id (replacing an older entry). */
    public void addEntry(Object entry, String id) {
        if (id != null && entry != null) {
            m_entries.put(id, entry);
        }
    }

    public void deleteEntry(String id) {
        if (id != null) {
            m_entries.remove(id);
        }
    }

    /** The object registered under the id, or null. */
    public Object getMatchingEntry(String id) {
        return id == null ? null : m_entries.get(id);
    }

    public int getNumberOfSessions() {
        return m_entries.size();
    }

    /** A snapshot of the registered ids (for the timeout check). */
    public List<String> getEntryIds() {
        return new ArrayList<String>(m_entries.keySet());
    }

    /** Idle timeout in milliseconds. */
    public long getLastActivityTimeout() {
        return m_lastActivityTimeoutMs;
    }

    /** Sets the idle timeout in milliseconds (NUSessions converts the seconds of the MBean). */
    public void setLastActivityTimeout(int ms) {
        m_lastActivityTimeoutMs = ms;
    }

    public void increaseTimedOutsessionCount() {
        m_timedOutSessions.incrementAndGet();
    }

    public int getTimedOutSessionCount() {
        return m_timedOutSessions.get();
    }

    public boolean getMonitoringActive() {
        return m_monitoringActive;
    }

    public void setMonitoringActive(boolean active) {
        m_monitoringActive = active;
    }
}
