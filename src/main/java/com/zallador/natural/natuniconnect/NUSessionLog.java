/*
 * Keeps one shared session log on top of NUSessionLogBase and expires idle sessions:
 * checkIfSessionExpired looks up the NatUniBean for a session ID, and if it has been idle longer
 * than the last-activity timeout, it notifies the bean, removes the entry and counts the timeout.
 */
package com.zallador.natural.natuniconnect;

import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.sessionlog.NUSessionLogBase;

/**
 * Partial Implementation of a session log
 * 
 */
public final class NUSessionLog extends NUSessionLogBase {



	/**
	 * the session log must be a singleton
	 */
	private static NUSessionLog mySessionLog = null;
	private static final NatLogger LOGGER = NatLogger.getLogger(NUSessionLog.class.getName());	


	/**
	 * private constructor
	 */
	private NUSessionLog() {
	}

	/**
	 * 
	 * @return NUSessionLog.
	 */
	private static synchronized NUSessionLog getIntSessionLog() {
		try {
			// The method is synchronized, so the check and the creation happen as one step and
			// concurrent first callers share one instance. If construction throws, the error is
			// logged and null is returned.
			if (mySessionLog == null)
				mySessionLog = new NUSessionLog();
		}
		catch(Exception e) {
			LOGGER.info("Exception in getIntSessionLog: "+e.getMessage());
		}

		return mySessionLog;
	}

	/**
	 * 
	 * @return NUSessionLog.
	 */
	public static NUSessionLog getSessionLog() {
		return getIntSessionLog();
	}
	public void checkIfSessionExpired(String inSessionID, long inSystemNow){
		NatUniBean localBean;	
		localBean = (NatUniBean)this.getMatchingEntry(inSessionID);		
		if(localBean!=null){
			// The comparison is strictly greater, so idle time equal to the timeout does not
			// expire the session. Example: now 100000, last access 40000 and timeout 30000 give
			// 60000 idle, and the bean is told 60 seconds.
			if(inSystemNow - localBean.getLastAccess() > getLastActivityTimeout()){
				LOGGER.fine("Timeout of entry: " + inSessionID);		
				localBean.timeoutExpired((inSystemNow - localBean.getLastAccess())/1000);
				deleteEntry(inSessionID);
				increaseTimedOutsessionCount();
			}
		}
	}

}
