/*
 * Exposes session and thread figures as management attributes through NUSessionsMBean. Session
 * counts, the timeout and the monitoring flag come from the shared NUSessionLog, page and timing
 * counters from NUSessionStatistics, and thread figures from the resource adapter held by
 * RAControl. The thread getters therefore need RAControl.startRA to have run first, because the
 * adapter reference stays null until then.
 */
package com.zallador.natural.natuniconnect;

import com.zallador.natural.natuniconnect.ra.RAControl;
import com.zallador.natural.unicode.sessionlog.NUSessionStatistics;

public class NUSessions implements NUSessionsMBean {
	private NUSessionStatistics nuSessionStat;
	
	public NUSessions(){
		// The statistics instance is fetched once, and every counter getter below reads from it.
		nuSessionStat = NUSessionStatistics.getInstance();
	}
	public int getLastActivityTimeout() {
		// The session log holds the timeout in milliseconds and this getter reports seconds, so a
		// stored value of 1800000 is shown as 1800.
		return (int) NUSessionLog.getSessionLog().getLastActivityTimeout() / 1000;
	}
	
	public void setLastActivityTimeout(int inLastActivityTimeout) {
		// Converts seconds to the milliseconds the session log expects, so 1800 becomes 1800000.
		// Inputs above 2147483 seconds wrap around in int arithmetic.
		inLastActivityTimeout = inLastActivityTimeout * 1000;
		NUSessionLog.getSessionLog().setLastActivityTimeout(inLastActivityTimeout);
	}

	public int getNaturalAjaxWebContextSessionTimeOuts() {
		return NUSessionLog.getSessionLog().getTimedOutSessionCount();
	}
	public int getNaturalAjaxWebContextIdleWorkerThreads() {
		return RAControl.getNuResourceAdapter().getIdleWorkerThreads();
	}

	public int getNaturalAjaxWebContextIdleServiceThreads() {
		return RAControl.getIdleSocketWorkerThreads();
	}
	
	public long getMaxResponseTime() {
		return nuSessionStat.getMaxResponseTime(true);
	}
	
	public int getNaturalAjaxWebContextSessionsActive() {
				return NUSessionLog.getSessionLog().getNumberOfSessions();
	}
	
	/**
	 * These counter getters pass false to the statistics instance, while getMaxResponseTime passes
	 * true.
	 */
	public int getNaturalAjaxWebContextPageSwitches() {
		return this.nuSessionStat.getNumberOfNJXPageSwitches(false);
	}

	public int getNaturalAjaxWebContextPageUpdates() {
		return this.nuSessionStat.getNumberOfNJXPageUpdates(false);
	}
	public int getNaturalAjaxWebContextWebIOScreens() {
		return this.nuSessionStat.getNumberOfWebIOPageSwitches(false);
	}

	public long getNaturalAjaxWebContextPageSwitchTime() {
		return this.nuSessionStat.getCumulativePageSwitchTime(false);

	}

	public long getNaturalAjaxWebContextPageUpdateTime() {
		return this.nuSessionStat.getCumulativePageUpdateTime(false);
	}

	public long getNaturalAjaxWebContextWebIOScreenTime() {
		return this.nuSessionStat.getCumulativeWebioUpdateTime(false);
	}	
	public boolean getMonitoringActive() {		
		return NUSessionLog.getSessionLog().getMonitoringActive();
	}
	
	public void setMonitoringActive(boolean inMonitoringActive) {
		// The flag is stored in the single shared session log, so a change applies to every user
		// of that log.
		NUSessionLog.getSessionLog().setMonitoringActive(inMonitoringActive);
	}
	public int getNaturalAjaxWebContextWorkerThreadsQueueSize() {
		return RAControl.getNuResourceAdapter().getWorkerThreadsQueueSize();
	}

}
