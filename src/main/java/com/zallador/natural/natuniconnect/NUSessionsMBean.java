/*
 * Declares the attributes that NUSessions offers for management: read-only session, page, Web I/O
 * and thread counters and cumulative times, a maximum response time, and two writable settings,
 * the monitoring flag and the last-activity timeout, which NUSessions reports and accepts in
 * seconds.
 */
package com.zallador.natural.natuniconnect;

public interface NUSessionsMBean {
	public long getMaxResponseTime();
	public boolean getMonitoringActive();
	public void setMonitoringActive(boolean inMonitoringActive);
	public int getLastActivityTimeout();
	public void setLastActivityTimeout(int inLastActivityTimeout);
	public int getNaturalAjaxWebContextSessionTimeOuts();
	public int getNaturalAjaxWebContextIdleWorkerThreads();
	public int getNaturalAjaxWebContextIdleServiceThreads();
	public int getNaturalAjaxWebContextSessionsActive();		
	public int getNaturalAjaxWebContextPageSwitches();	
	public int getNaturalAjaxWebContextPageUpdates();
	public int getNaturalAjaxWebContextWebIOScreens();
	public long getNaturalAjaxWebContextPageSwitchTime();
	public long getNaturalAjaxWebContextPageUpdateTime();
	public long getNaturalAjaxWebContextWebIOScreenTime();
	public int getNaturalAjaxWebContextWorkerThreadsQueueSize();
}
