/*
 * One shared instance gathers counters and summed durations from many request threads through
 * atomic fields, so no locking is needed. Writers only add or raise values; readers pass
 * reset=true to take a value and set it to 0 in one atomic step, so nothing recorded between the
 * read and the reset is lost.
 */
package com.zallador.natural.unicode.sessionlog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters and response times of all host sessions, read by the monitoring MBean. Each reader
 * can reset its value.
 */
public final class NUSessionStatistics {

    /** Kinds of page change that are counted. */
    public enum PageSwitchType {
        NJXPageSwitch, NJXUpdate, WebIO
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no synchronization.
     */
    private static final NUSessionStatistics s_instance = new NUSessionStatistics();

    private final AtomicInteger m_pageSwitches = new AtomicInteger();
    private final AtomicInteger m_pageUpdates = new AtomicInteger();
    private final AtomicInteger m_webIOSwitches = new AtomicInteger();
    /**
     * Summed milliseconds, each beside the counter of the same kind above (switches, updates, Web
     * I/O).
     */
    private final AtomicLong m_pageSwitchTime = new AtomicLong();
    private final AtomicLong m_pageUpdateTime = new AtomicLong();
    private final AtomicLong m_webIOTime = new AtomicLong();
    /**
     * Largest response time since the last reset; 0 when none was recorded.
     */
    private final AtomicLong m_maxResponseTime = new AtomicLong();

    private NUSessionStatistics() {
    }

    public static NUSessionStatistics getInstance() {
        return s_instance;
    }

    public void increaseNumberOfNJXPageSwitches() { m_pageSwitches.incrementAndGet(); }
    public void increaseNumberOfNJXPageUpdates() { m_pageUpdates.incrementAndGet(); }
    public void increaseNumberOfWebIOPageSwitches() { m_webIOSwitches.incrementAndGet(); }

    public void addPageSwitchTime(long ms) { m_pageSwitchTime.addAndGet(ms); }
    public void addPageUpdateTime(long ms) { m_pageUpdateTime.addAndGet(ms); }
    public void addWebIOScreenTime(long ms) { m_webIOTime.addAndGet(ms); }

    /** Keeps the larger of the stored and the given response time. */
    public void setMaximumResponseTimeSave(long ms) {
        // accumulateAndGet retries under contention, so a concurrent smaller value never
        // overwrites a larger one: stored 120, then calls with 80 and 150, leaves 150.
        m_maxResponseTime.accumulateAndGet(ms, Math::max);
    }

    /**
     * getAndSet(0) returns and zeroes in one step: with 5 counted, a reset read returns 5 and the
     * next read returns 0.
     */
    public long getMaxResponseTime(boolean reset) { return reset ? m_maxResponseTime.getAndSet(0) : m_maxResponseTime.get(); }
    public int getNumberOfNJXPageSwitches(boolean reset) { return reset ? m_pageSwitches.getAndSet(0) : m_pageSwitches.get(); }
    public int getNumberOfNJXPageUpdates(boolean reset) { return reset ? m_pageUpdates.getAndSet(0) : m_pageUpdates.get(); }
    public int getNumberOfWebIOPageSwitches(boolean reset) { return reset ? m_webIOSwitches.getAndSet(0) : m_webIOSwitches.get(); }
    public long getCumulativePageSwitchTime(boolean reset) { return reset ? m_pageSwitchTime.getAndSet(0) : m_pageSwitchTime.get(); }
    public long getCumulativePageUpdateTime(boolean reset) { return reset ? m_pageUpdateTime.getAndSet(0) : m_pageUpdateTime.get(); }
    public long getCumulativeWebioUpdateTime(boolean reset) { return reset ? m_webIOTime.getAndSet(0) : m_webIOTime.get(); }
}
