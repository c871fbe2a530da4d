/*
 * Uses reflection into a CIS server runtime to find the adapter that owns a Natural Web I/O
 * connection, then fills a ClientCommand.ConnectInfos with the NatUniBean and ISerWebIO bound to
 * that adapter. getNatConnection is the entry point. It finds the CIS session context and
 * refreshes the session's activity time. Outside HA it takes the currently processed adapter and
 * narrows it through the workplace activities; under HA it uses a legacy subsession lookup that
 * invalidates and retries. Failures are reported only through the static error code that
 * getErrorCode returns, and every caller shares it. The HA helpers reconnect the socket, persist
 * and restore screen definitions, and synchronize the legacy session under a CIS session lock.
 */
package com.zallador.natural.unicode.web;

import com.zallador.natural.natuniconnect.NatUniBean;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.ha.HALogger;
import com.zallador.natural.unicode.ha.HAUtil;
import com.zallador.natural.unicode.ha.ISerWebIO;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class NjxConnection
{
	private static final NatLogger LOGGER = NatLogger.getLogger(NjxConnection.class.getName());
	/**
	 * Static, so one value is shared by every request and thread; getNatConnection sets 1009 when
	 * no adapter is found and 1010 when no CIS session context exists, and it writes nothing on
	 * success.
	 */
	private static String errorCode = "1001";

	/**
	 * Walks the workplace's current activities and stops at the first one whose subsession id
	 * equals subSessionID. For that activity it asks the session manager for the adapter, using
	 * the activity's adapter class name and page application together with the given session and
	 * model ids. Returns null when no activity matches, which drops the adapter the caller passed
	 * in.
	 */
	private static Object getWorkplaceAdapter(Object adapter,
											  Object wp,
											  String sessionID,
											  String subSessionID,
											  String modelId)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		Object myIadapter = null;
		// CIS types are resolved by name on every call, so a runtime without them surfaces as
		// ClassNotFoundException thrown to the caller rather than a link error at class load.
		Class<?> classIMFWorkplace = Class.forName("com.zallador.cis.workplace.IMFWorkplace");
		Class<?> classIMFWorkplaceActivity = Class.forName("com.zallador.cis.workplace.IMFWorkplaceActivity");
		Class<?> classInteractionSessionMgr = Class.forName("com.zallador.cis.server.IInteractionSessionMgr");
		Class<?> classInteractionSessionMgrFactory = Class.forName("com.zallador.cis.server.InteractionSessionMgrFactory");

		Object workplace = classIMFWorkplace.cast(wp);
		Method findCurrActivMethod = classIMFWorkplace.getMethod("findCurrentActivities");
		Method getSubSessionIDMethod = classIMFWorkplaceActivity.getMethod("getSubsessionId");
		Method getAdapterClassNameMethod = classIMFWorkplaceActivity.getMethod("getAdapterClassName");
		Method getPageApplicationMethod = classIMFWorkplaceActivity.getMethod("getPageApplication");

		Method getInteractionSessMgrMethod = classInteractionSessionMgrFactory.getMethod("getInteractionSessionMgr");
		Method findAdapterInSubsessionMethod = classInteractionSessionMgr.getMethod("findAdapterInSubsession", String.class, String.class, String.class, String.class, String.class);

		Object[] activities = (Object[])findCurrActivMethod.invoke(workplace);
		for ( int i = 0; i < activities.length; i++)
		{
			Object activity = activities[i];
			String activitySubSubsessionId = (String)getSubSessionIDMethod.invoke(activity);
			String activityClassName = (String)getAdapterClassNameMethod.invoke(activity);
			String activityApplic = (String)getPageApplicationMethod.invoke(activity);
			// Only the subsession id selects the activity; the class name and application read
			// above are just forwarded to the session manager.
			if ( activitySubSubsessionId.equals(subSessionID))
			{
				Object sessMgr = getInteractionSessMgrMethod.invoke(null);
				myIadapter = findAdapterInSubsessionMethod.invoke(sessMgr, sessionID, subSessionID, activityClassName, modelId, activityApplic);
				// The first match wins, so later activities with the same subsession id are never
				// consulted.
				break;
			}
		}
		return myIadapter;
	}

	/**
	 * Returns the session manager's legacy session context for sessionID, or null when the id is
	 * null or the manager finds none. A non-empty stamp selects the stamped overload.
	 */
	private static Object getCisSessionContext(String sessionID, String sessionStamp)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		Object cisSessContext = null;
		Class<?> classInteractionSessionMgrFactory = Class.forName("com.zallador.cis.server.InteractionSessionMgrFactory");
		Method getInteractionSessMgrMethod = classInteractionSessionMgrFactory.getMethod("getInteractionSessionMgr");
		Object sessMgr = getInteractionSessMgrMethod.invoke(null);
		Class<?> classInteractionSessionMgr = Class.forName("com.zallador.cis.server.IInteractionSessionMgr");
		// A null session id skips every lookup and returns null, which getNatConnection turns into
		// error code 1010.
		Object cisID = sessionID;
		if ( cisID != null)
		{
			if ( sessionStamp != null && sessionStamp.length() > 0)
			{
				// If the runtime has no two-argument overload, the lookup falls back to the
				// id-only form and the stamp is ignored.
				try
				{
					Method findStampedCISessionContextMethod = classInteractionSessionMgr.getMethod("findLegacyCISessionContext", String.class, String.class);
					cisSessContext = findStampedCISessionContextMethod.invoke(sessMgr, cisID, sessionStamp);
				}
				catch (NoSuchMethodException ex)
				{
					Method findLegacyCISessionContextMethod = classInteractionSessionMgr.getMethod("findLegacyCISessionContext", String.class);
					cisSessContext = findLegacyCISessionContextMethod.invoke(sessMgr, cisID);
				}
			}
			else
			{
				Method findLegacyCISessionContextMethod = classInteractionSessionMgr.getMethod("findLegacyCISessionContext", String.class);
				cisSessContext = findLegacyCISessionContextMethod.invoke(sessMgr, cisID);
			}
		}
		else
		{
			LOGGER.log(Level.SEVERE, "Unexpected error: SessionID {0} not found", cisID);
		}
		return cisSessContext;
	}

	/**
	 * Tries the four-argument findLegacyAdapterInSubSession that takes modelId. On runtimes
	 * lacking it, the three-argument form is called and modelId is dropped. Other reflection
	 * failures propagate.
	 */
	private static Object getLegacyAdapterInSubsession(String sessionId, String subsessionId, String modelId, HttpServletRequest request)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		Class<?> classInteractionSessionMgrFactory = Class.forName("com.zallador.cis.server.InteractionSessionMgrFactory");
		Method getInteractionSessMgrMethod = classInteractionSessionMgrFactory.getMethod("getInteractionSessionMgr");
		Object sessMgr = getInteractionSessMgrMethod.invoke(null);
		Class<?> classInteractionSessionMgr = Class.forName("com.zallador.cis.server.IInteractionSessionMgr");
		try
		{
			Method findLegacyAdapterInSubSessionMethod = classInteractionSessionMgr.getMethod("findLegacyAdapterInSubSession", String.class, String.class, String.class, HttpServletRequest.class);
			return findLegacyAdapterInSubSessionMethod.invoke(sessMgr, sessionId, subsessionId, modelId, request);
		}
		catch (NoSuchMethodException ex)
		{
			Method findLegacyAdapterInSubSessionMethod = classInteractionSessionMgr.getMethod("findLegacyAdapterInSubSession", String.class, String.class, HttpServletRequest.class);
			return findLegacyAdapterInSubSessionMethod.invoke(sessMgr, sessionId, subsessionId, request);
		}
	}

	private static Object getCurrentlyProcessedAdapter(Object cisSessContext)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		Class<?> classSessionContext = Class.forName("com.zallador.cis.context.SessionContext");
		Method getCurrentlyProcessedAdapterMethod = classSessionContext.getMethod("getCurrentlyProcessedAdapter");
		return getCurrentlyProcessedAdapterMethod.invoke(cisSessContext);
	}

	private static Object findSessionContext(Object adapter)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		Class<?> classAdapter = Class.forName("com.zallador.cis.server.Adapter");
		Method findSessionContextMethod = classAdapter.getMethod("findSessionContext");
		return findSessionContextMethod.invoke(adapter);
	}

	/**
	 * Reads the IWORKPLACE_LOOKUP constant as the lookup key. Interface fields are static, so the
	 * throwaway Object passed to Field.get is ignored. The lookup is then called with that key and
	 * false.
	 */
	private static Object getWorkplace(Method lookupMethod, Object lookupContext)
		throws ClassNotFoundException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		Class<?> classIWorkplace = Class.forName("com.zallador.cis.workplace.IWorkplace");
		Field myField = classIWorkplace.getField("IWORKPLACE_LOOKUP");
		Object iWorkp = new Object();
		return lookupMethod.invoke(lookupContext, myField.get(iWorkp), false);
	}

	/**
	 * Looks up two objects in the adapter's subsession context under keys built from the adapter
	 * id: for id 7, "natSJBRemote7" and "natSerProcessor7". The first is kept only if
	 * getBoundNatConnection accepts it, otherwise natUniBean becomes null. The second is cast
	 * straight to ISerWebIO, so a null stays null and any other type throws ClassCastException.
	 */
	private static void getAdapterBoundObject(ClientCommand.ConnectInfos connectInfos, Method lookupMethod, Object adapter)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		Object lookupContext = getAdapterSubSessionContext(adapter);

		Class<?> classAdapter = Class.forName("com.zallador.cis.server.Adapter");
		Method findAdapterIdMethod = classAdapter.getMethod("findAdapterId");
		Object adapterId = findAdapterIdMethod.invoke(adapter);

		String natuniBeanLookupString = "natSJBRemote" + adapterId.toString();
		Object oSJBRemote = lookupMethod.invoke(lookupContext, natuniBeanLookupString, false);
		connectInfos.natUniBean = getBoundNatConnection(oSJBRemote);

		String serProcessorLookupString = "natSerProcessor" + adapterId.toString();
		Object serProcessorObject = lookupMethod.invoke(lookupContext, serProcessorLookupString, false);
		connectInfos.serObj = (ISerWebIO)serProcessorObject;
	}

	private static Object getAdapterSubSessionContext(Object adapter)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		Class<?> classAdapter = Class.forName("com.zallador.cis.server.Adapter");
		Method findSubSessionContextMethod = classAdapter.getMethod("findSubSessionContext");
		return findSubSessionContextMethod.invoke(adapter);
	}

	/**
	 * Collects diagnostics only, and every Throwable is caught and logged so this never disturbs
	 * the caller. When boundObject is null the natSJBRemote binding is looked up again. The log
	 * can then show what class is actually bound under the key, or "null" when nothing is.
	 */
	private static void logMissingNatConnectionBinding(String sessionID, String subSessionID, String modelID, Object adapter, Object boundObject)
	{
		try
		{
			Object subSessionContext = getAdapterSubSessionContext(adapter);
			String adapterClass = adapter == null ? "null" : adapter.getClass().getName();
			String contextClass = subSessionContext == null ? "null" : subSessionContext.getClass().getName();
			if (boundObject == null)
			{
				Object adapterId = Class.forName("com.zallador.cis.server.Adapter").getMethod("findAdapterId").invoke(adapter);
				boundObject = Class.forName("com.zallador.cis.context.ILookupContext").getMethod("lookup", String.class, boolean.class).invoke(subSessionContext, "natSJBRemote" + adapterId, false);
			}
			String boundObjectClass = boundObject == null ? "null" : boundObject.getClass().getName();
			// bindingKey logs only the key prefix; the adapter id is appended only in the lookup
			// above.
			LOGGER.log(Level.WARNING,
				"NjxConnection.getNatConnection(): missing bound NatUniBean. sessionID={0} subSessionID={1} modelID={2} adapterClass={3} bindingKey={4} subSessionContextClass={5} boundObjectClass={6}",
				new Object[]
			{
				sessionID,
				subSessionID,
				modelID,
				adapterClass,
				"natSJBRemote",
				contextClass,
				boundObjectClass
			});
		}
		catch (Throwable t)
		{
			LOGGER.log(Level.WARNING,
				"NjxConnection.getNatConnection(): failed while collecting diagnostics for missing NatUniBean binding. sessionID={0} subSessionID={1} modelID={2} adapterClass={3}",
				new Object[]
			{
				sessionID,
				subSessionID,
				modelID,
				adapter == null ? "null" : adapter.getClass().getName()
			});
			LOGGER.log(Level.WARNING, "NjxConnection.getNatConnection(): diagnostic collection exception", t);
		}
	}

	/**
	 * Accepts the object when its simple class name is NatUniBean, then casts. Null or any other
	 * name yields null, which callers treat as a missing binding.
	 */
	private static NatUniBean getBoundNatConnection(Object boundObject)
	{
		NatUniBean natConnection = null;
		if (boundObject != null && boundObject.getClass().getSimpleName().equals("NatUniBean"))
		{
			natConnection = (NatUniBean)boundObject;
		}
		return natConnection;
	}

	/**
	 * Used only outside HA. A null adapter stays null. Otherwise the adapter's session context is
	 * asked for the workplace. With a workplace, the result is whatever getWorkplaceAdapter finds,
	 * possibly null; without one, the original adapter is returned unchanged.
	 */
	private static Object resolveWorkplaceAdapterWithLookup(Object adapter, String sessionID, String subSessionID, String modelID)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchFieldException
	{
		if ( adapter == null )
		{
			return null;
		}

		Object lookupContext = findSessionContext(adapter);
		Class<?> iLookupContextClass = Class.forName( "com.zallador.cis.context.ILookupContext");
		Method lookupMethod  = iLookupContextClass.getMethod("lookup", String.class, boolean.class);
		Object iWorkplace = getWorkplace( lookupMethod , lookupContext);
		if ( iWorkplace != null )
		{
			adapter = getWorkplaceAdapter( adapter, iWorkplace, sessionID, subSessionID, modelID);
		}
		return adapter;
	}

	private static void getBoundNatConnectionFromAdapter(ClientCommand.ConnectInfos connectInfos, Object adapter)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchFieldException
	{
		// Both fields are cleared so a null adapter never leaves stale bindings from an earlier
		// lookup in connectInfos.
		if ( adapter == null )
		{
			connectInfos.natUniBean = null;
			connectInfos.serObj = null;
			return;
		}

		Class<?> iLookupContextClass = Class.forName("com.zallador.cis.context.ILookupContext");
		Method lookupMethod  = iLookupContextClass.getMethod("lookup", String.class, boolean.class);
		getAdapterBoundObject(connectInfos, lookupMethod, adapter);
		// Only a missing NatUniBean is logged here; a missing serObj is detected by
		// getNatConnection's HA retry check instead.
		if (connectInfos.natUniBean == null)
		{
			logMissingNatConnectionBinding(
				connectInfos.sessionID,
				connectInfos.subSessionID,
				connectInfos.modelID,
				adapter,
				connectInfos.natUniBean);
		}
	}

	/**
	 * Stamps the session's last activity time with the current wall-clock milliseconds. It is
	 * called on each getNatConnection that finds a session context, so a session in use keeps its
	 * activity time current. Does nothing if the factory returns no manager.
	 */
	private static void updateCISTimeout(String sessionId)
		throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchFieldException
	{
		Class<?> classIInteractionSessionMgr = Class.forName("com.zallador.cis.server.IInteractionSessionMgr");
		Class<?> classInteractionSessionMgrFactory = Class.forName("com.zallador.cis.server.InteractionSessionMgrFactory");
		Method getInteractionSessMgrMethod = classInteractionSessionMgrFactory.getMethod("getInteractionSessionMgr");
		Object interActionSessMgr = getInteractionSessMgrMethod.invoke(null);
		if ((interActionSessMgr != null))
		{
			Method setLastActiveMethod  = classIInteractionSessionMgr.getMethod("setLastActivityTime", String.class, long.class);
			setLastActiveMethod.invoke(interActionSessMgr, sessionId, new Date().getTime());
		}
	}

	/**
	 * Returns the lock handle from SerPersister.lockSession, or null for an empty or null id and
	 * for any failure, including a runtime without that class. Failures are logged at FINE only,
	 * so callers continue without a lock.
	 */
	private static Object lockCISSession(String sessionId)
	{
		if ( sessionId == null || sessionId.length() == 0)
		{
			return null;
		}
		try
		{
			Class<?> classSerPersister = Class.forName("com.zallador.cis.server.serialization.SerPersister");
			Method lockMethod = classSerPersister.getMethod("lockSession", String.class);
			return lockMethod.invoke(null, sessionId);
		}
		catch (Throwable t)
		{
			LOGGER.log(Level.FINE,
				"NjxConnection.lockCISSession(): could not acquire CIS session lock for sessionID={0}",
				new Object[]{sessionId});
			LOGGER.log(Level.FINEST, "NjxConnection.lockCISSession(): diagnostic exception", t);
			return null;
		}
	}

	/**
	 * A null handle, which lockCISSession returns on any failure, makes this a no-op. The method
	 * is resolved with the handle's declared type, so it must be a SerSessionLockHandle.
	 */
	private static void unlockCISSession(Object lockHandle)
	{
		if ( lockHandle == null)
		{
			return;
		}
		try
		{
			Class<?> classSerPersister = Class.forName("com.zallador.cis.server.serialization.SerPersister");
			Class<?> classSerSessionLockHandle = Class.forName("com.zallador.cis.server.serialization.SerSessionLockHandle");
			Method unlockMethod = classSerPersister.getMethod("unlockSession", classSerSessionLockHandle);
			unlockMethod.invoke(null, lockHandle);
		}
		catch (Throwable t)
		{
			LOGGER.log(Level.FINE, "NjxConnection.unlockCISSession(): could not release CIS session lock");
			LOGGER.log(Level.FINEST, "NjxConnection.unlockCISSession(): diagnostic exception", t);
		}
	}

	/**
	 * Asks the session manager to drop its cached legacy adapter for the subsession. The
	 * three-argument overload with modelId is tried first, then the two-argument one. Every
	 * failure is swallowed and logged at FINE, so lookup continues as if the invalidation had
	 * happened.
	 */
	private static void invalidateLegacyAdapterInSubSession(String sessionId, String subSessionId, String modelId)
	{
		try
		{
			Class<?> classInteractionSessionMgrFactory = Class.forName("com.zallador.cis.server.InteractionSessionMgrFactory");
			Method getInteractionSessMgrMethod = classInteractionSessionMgrFactory.getMethod("getInteractionSessionMgr");
			Object interActionSessMgr = getInteractionSessMgrMethod.invoke(null);
			if ( interActionSessMgr != null)
			{
				Class<?> classIInteractionSessionMgr = Class.forName("com.zallador.cis.server.IInteractionSessionMgr");
				try
				{
					Method invalidateMethod = classIInteractionSessionMgr.getMethod("invalidateLegacyAdapterInSubSession", String.class, String.class, String.class);
					invalidateMethod.invoke(interActionSessMgr, sessionId, subSessionId, modelId);
				}
				catch (NoSuchMethodException ex)
				{
					Method invalidateMethod = classIInteractionSessionMgr.getMethod("invalidateLegacyAdapterInSubSession", String.class, String.class);
					invalidateMethod.invoke(interActionSessMgr, sessionId, subSessionId);
				}
			}
		}
		catch (Throwable t)
		{
			LOGGER.log(Level.FINE,
				"NjxConnection.invalidateLegacyAdapterInSubSession(): could not invalidate cached legacy adapter for sessionID={0} subSessionID={1}",
				new Object[]{sessionId, subSessionId});
			LOGGER.log(Level.FINEST, "NjxConnection.invalidateLegacyAdapterInSubSession(): diagnostic exception", t);
		}
	}

	private static void logMissingLegacyAdapter(ClientCommand.ConnectInfos connectInfos, boolean sessionStampAvailable)
	{
		LOGGER.log(Level.WARNING,
			"NjxConnection.getNatConnection(): legacy adapter not found after HA lookup. sessionID={0} subSessionID={1} modelID={2} sessionStamp={3} stampedLookup={4}",
			new Object[]
			{
				connectInfos.sessionID,
				connectInfos.subSessionID,
				connectInfos.modelID,
				connectInfos.sessionStamp,
				sessionStampAvailable
			});
	}

	/**
	 * True only for a non-null, non-empty stamp; an empty string counts as absent.
	 */
	private static boolean hasSessionStamp(ClientCommand.ConnectInfos connectInfos)
	{
		return connectInfos.sessionStamp != null && connectInfos.sessionStamp.length() > 0;
	}

	/**
	 * Without a stamp the cache is invalidated before the single lookup, so a fresh adapter is
	 * always built. With a stamp the cached adapter is tried first; if that returns null, the
	 * cache is invalidated and looked up once more. This means at most two lookups happen.
	 */
	private static Object getLegacyAdapterForHA(ClientCommand.ConnectInfos connectInfos, HttpServletRequest request, boolean sessionStampAvailable)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		if ( ! sessionStampAvailable )
		{
			HALogger.LOGGER.finest("HA lookup: fallback without browser session stamp sessionID=" + connectInfos.sessionID + " subSessionID=" + connectInfos.subSessionID);
			invalidateLegacyAdapterInSubSession(connectInfos.sessionID, connectInfos.subSessionID, connectInfos.modelID);
		}
		else
		{
			HALogger.LOGGER.finest("HA lookup: stamped lookup sessionID=" + connectInfos.sessionID + " subSessionID=" + connectInfos.subSessionID + " modelID=" + connectInfos.modelID);
		}
		Object adapter = getLegacyAdapterInSubsession(connectInfos.sessionID, connectInfos.subSessionID, connectInfos.modelID, request);
		if (adapter == null && sessionStampAvailable)
		{
			LOGGER.log(Level.FINE,
				"NjxConnection.getNatConnection(): stamped legacy adapter lookup returned null, retry with explicit invalidation. sessionID={0} subSessionID={1} modelID={2} sessionStamp={3}",
				new Object[]{connectInfos.sessionID, connectInfos.subSessionID, connectInfos.modelID, connectInfos.sessionStamp});
			invalidateLegacyAdapterInSubSession(connectInfos.sessionID, connectInfos.subSessionID, connectInfos.modelID);
			adapter = getLegacyAdapterInSubsession(connectInfos.sessionID, connectInfos.subSessionID, connectInfos.modelID, request);
		}
		return adapter;
	}

	/**
	 * Invalidates, repeats the lookup and rebinds into connectInfos. If the second lookup returns
	 * null, getBoundNatConnectionFromAdapter clears both natUniBean and serObj and the null
	 * adapter is returned.
	 */
	private static Object retryLegacyAdapterLookupAfterMissingBinding(ClientCommand.ConnectInfos connectInfos, HttpServletRequest request)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchFieldException
	{
		HALogger.LOGGER.warning("HA lookup: stamped lookup missing binding, retry with adapter invalidation");
		LOGGER.log(Level.FINE,
			"NjxConnection.getNatConnection(): retry stamped legacy adapter binding with explicit invalidation. sessionID={0} subSessionID={1} modelID={2} sessionStamp={3}",
			new Object[]{connectInfos.sessionID, connectInfos.subSessionID, connectInfos.modelID, connectInfos.sessionStamp});
		invalidateLegacyAdapterInSubSession(connectInfos.sessionID, connectInfos.subSessionID, connectInfos.modelID);
		Object adapter = getLegacyAdapterInSubsession(connectInfos.sessionID, connectInfos.subSessionID, connectInfos.modelID, request);
		getBoundNatConnectionFromAdapter(connectInfos, adapter);
		return adapter;
	}

	/**
	 * Fills connectInfos.natUniBean and serObj, or leaves them null and sets the error code.
	 * Example HA trace with a stamp: a context is found, the cached adapter is found, and only
	 * serObj is null. The retry then invalidates and looks up again; if that lookup returns null,
	 * the missing adapter is logged and errorCode becomes 1009.
	 */
	public static void getNatConnection(ClientCommand.ConnectInfos connectInfos, HttpServletRequest request)
		throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchFieldException, InstantiationException
	{
		// serObj is not cleared here; it is overwritten once getBoundNatConnectionFromAdapter
		// runs, which happens only when a session context exists.
		connectInfos.natUniBean = null;
		Object adapter = null;

		boolean isHA = HAUtil.checkIfHA();
		boolean sessionStampAvailable = hasSessionStamp(connectInfos);

		Object cisSessContext= getCisSessionContext(connectInfos.sessionID, connectInfos.sessionStamp);
		if ( cisSessContext != null )
		{
			// The activity time is refreshed as soon as the context exists, even if no adapter is
			// found afterwards.
			updateCISTimeout(connectInfos.sessionID);
			if ( ! isHA )
			{
				adapter = getCurrentlyProcessedAdapter(cisSessContext);
				adapter = resolveWorkplaceAdapterWithLookup( adapter, connectInfos.sessionID, connectInfos.subSessionID, connectInfos.modelID);
			}
			else
			{
				adapter = getLegacyAdapterForHA(connectInfos, request, sessionStampAvailable);
			}
			getBoundNatConnectionFromAdapter(connectInfos, adapter);
			// The retry needs a stamp and a non-null adapter, and fires when either binding is
			// missing. Without a stamp the HA lookup has already invalidated, so no retry is made.
			if ( isHA && adapter != null && sessionStampAvailable && (connectInfos.natUniBean == null || connectInfos.serObj == null))
			{
				adapter = retryLegacyAdapterLookupAfterMissingBinding(connectInfos, request);
			}
			if ( isHA && adapter == null)
			{
				logMissingLegacyAdapter(connectInfos, sessionStampAvailable);
			}
			// A null adapter is the only failure recorded for an existing context; a found adapter
			// with missing bindings leaves errorCode untouched.
			if ( adapter == null )
			{
				errorCode = "1009";
			}
		}
		else
		{
			errorCode = "1010";
		}
	}

	/**
	 * Asks the CIS session manager to prepare the legacy session for the next Ajax request.
	 * Older runtimes are tried with fewer parameters.
	 *
	 * @return the new session stamp, or null if none could be obtained
	 */
	public static String synchronizeLegacySessionForAjaxTransition(ClientCommand.ConnectInfos connectInfos, HttpServletRequest request)
	{
		// A null connectInfos or an empty session id skips locking and returns null.
		if ( connectInfos != null && connectInfos.sessionID != null && connectInfos.sessionID.length() != 0)
		{
			// The lock is taken before the try so the finally always releases it; a null handle is
			// fine because unlockCISSession ignores it.
			Object lockHandle = lockCISSession(connectInfos.sessionID);
			try
			{
				Class<?> classInteractionSessionMgrFactory = Class.forName("com.zallador.cis.server.InteractionSessionMgrFactory");
				Method getInteractionSessMgrMethod = classInteractionSessionMgrFactory.getMethod("getInteractionSessionMgr");
				Object sessMgr = getInteractionSessMgrMethod.invoke(null);
				if ( sessMgr == null )
				{
					return null;
				}
				Object updatedStamp;
				try
				{
					// Resolved on the manager's runtime class. Three overloads are tried in turn:
					// five arguments including the NJX-Legacy-Layout request header, then four
					// without the header, then three without modelID.
					Method synchronizeMethod = sessMgr.getClass().getMethod("synchronizeLegacySessionForNextAjaxRequest", String.class, String.class, String.class, String.class, String.class);
					updatedStamp = synchronizeMethod.invoke(sessMgr, connectInfos.sessionID, connectInfos.sessionStamp, connectInfos.subSessionID, connectInfos.modelID, request.getHeader("NJX-Legacy-Layout"));
				}
				catch (NoSuchMethodException ex)
				{
					try
					{
						Method synchronizeMethod = sessMgr.getClass().getMethod("synchronizeLegacySessionForNextAjaxRequest", String.class, String.class, String.class, String.class);
						updatedStamp = synchronizeMethod.invoke(sessMgr, connectInfos.sessionID, connectInfos.sessionStamp, connectInfos.subSessionID, connectInfos.modelID);
					}
					catch (NoSuchMethodException olderRuntime)
					{
						// If the three-argument form is also missing, NoSuchMethodException
						// reaches the outer catch, which logs at FINE and returns null.
						Method synchronizeMethod = sessMgr.getClass().getMethod("synchronizeLegacySessionForNextAjaxRequest", String.class, String.class, String.class);
						updatedStamp = synchronizeMethod.invoke(sessMgr, connectInfos.sessionID, connectInfos.sessionStamp, connectInfos.subSessionID);
					}
				}
				// Only a positive Number counts as a new stamp. For example, a returned Integer 42
				// becomes "42"; null, a non-number, 0 or a negative value all yield null.
				if ( !(updatedStamp instanceof Number) )
				{
					return null;
				}
				long stamp = ((Number)updatedStamp).longValue();
				if ( stamp <= 0L )
				{
					return null;
				}
				HALogger.LOGGER.finest("HA handover: synchronized legacy CIS session for next Ajax request sessionID=" + connectInfos.sessionID + " subSessionID=" + connectInfos.subSessionID + " newSessionStamp=" + stamp);
				return Long.toString(stamp);
			}
			catch (NoSuchMethodException ex)
			{
				LOGGER.log(Level.FINE,
					"NjxConnection.synchronizeLegacySessionForAjaxTransition(): CIS runtime does not support legacy handover synchronization for sessionID={0}",
					new Object[]{connectInfos.sessionID});
				return null;
			}
			catch (Throwable t)
			{
				LOGGER.log(Level.WARNING,
					"NjxConnection.synchronizeLegacySessionForAjaxTransition(): could not synchronize legacy handover for sessionID={0} subSessionID={1}",
					new Object[]{connectInfos.sessionID, connectInfos.subSessionID});
				LOGGER.log(Level.FINEST, "NjxConnection.synchronizeLegacySessionForAjaxTransition(): diagnostic exception", t);
				return null;
			}
			finally
			{
				// Runs on every exit from the try, including the early null returns, so the
				// session is never left locked.
				unlockCISSession(lockHandle);
			}
		}
		return null;
	}

	public static String getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Reuses an active physical socket without touching the connection. Otherwise the bean is
	 * reinitialized and reconnected using the parameters deserialized from serObj. If
	 * connectToHost returns 0, the handshake is read and its server init status mapped: 2 gives
	 * 99, 3 or 1000 gives 88, anything else gives the start status. A null handshake keeps status
	 * 0, which counts as success.
	 */
	public static void startConnectionWebIOHA(NatUniBean natConnection, String sClientIPAddress, ISerWebIO serObj)
	{
		SessionData connectParams = serObj.deserializeConnectParams();
		if ( natConnection.isPhysicalSocketChannelActive())
		{
			HALogger.LOGGER.finest("HA reconnect: reuse active Web I/O socket");
		}
		else
		{
			HALogger.LOGGER.finest("HA reconnect: reinitialize Web I/O connection context");
			natConnection.reinitHA();
			int iStat = natConnection.connectToHost(connectParams, sClientIPAddress, 3 );
			if ( iStat == 0)
			{
				NUHandShakeResponseDef handshakeResponse = natConnection.getStartNaturalResponse(connectParams.getInitTimeout());
				if ( handshakeResponse != null )
				{
					String logonMsg = handshakeResponse.getLogonMessage();
					String naturalMsg = handshakeResponse.getMessages();
					int natErrorCode = handshakeResponse.getNatErrorCode();
					int iInitResponse = handshakeResponse.getServerInitStatus();
					if ( iInitResponse == 2 ) {
						iStat = 99;
					} else if ( iInitResponse == 3 || iInitResponse == 1000 ) {
						iStat = 88;
					} else {
						iStat = handshakeResponse.getStartNatStatus();
					}
					if ( logonMsg == null ) logonMsg = "";
					if ( naturalMsg == null ) naturalMsg = "";
					LOGGER.fine("Logon message HA: " + logonMsg);
					LOGGER.fine("Natural message HA: " + naturalMsg);
					LOGGER.fine("Natural error  HA: " + natErrorCode);
				}
			}
			if ( iStat != 0 )
			{
				// The caller then answers as for a disconnected host.
				LOGGER.warning("HA reconnect failed, status " + iStat);
				natConnection.setConnected(false);
			}
		}
	}

	/**
	 * A no-op outside HA. Otherwise it copies the saved and current screen definitions from serObj
	 * into natUniBean. A null serObj is logged and skipped. Any other failure, such as a null
	 * natUniBean, is printed to standard error and not rethrown.
	 */
	public static void deserializeHA(ClientCommand.ConnectInfos connectInfos)
	{
		if ( ! HAUtil.checkIfHA() )
		{
			return;
		}
		HALogger.LOGGER.finest("HA deserialize: restore Web I/O state sessionID=" + connectInfos.sessionID + " subSessionID=" + connectInfos.subSessionID + " modelID=" + connectInfos.modelID);
		if (connectInfos.serObj == null )
		{
			LOGGER.warning("NjxConnection.deserializeHA() serObj is null");
			return;
		}
		try
		{
			connectInfos.natUniBean.setSaveWebIOScreenDefs(connectInfos.serObj.getNatUniBean_saveWebIOScreenDefs());
			connectInfos.natUniBean.setScreenDefs(connectInfos.serObj.getNatUniBean_screenDefs());
			LOGGER.log(Level.FINE,
				"NjxConnection.deserializeHA(): restored sessionID={0} subSessionID={1} modelID={2} screenDefsNull={3} savedWebIOScreenNull={4}",
				new Object[]
			{
				connectInfos.sessionID,
				connectInfos.subSessionID,
				connectInfos.modelID,
				connectInfos.natUniBean.getScreenDefs() == null,
				connectInfos.natUniBean.getSaveWebIOScreenDefs() == null
			});
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * A no-op outside HA. Otherwise it persists serObj through SerPersister.persistObject keyed by
	 * session, subsession and model ids. Any failure, including a null serObj reached while
	 * building the log arguments, is printed and not rethrown.
	 */
	public static void serializeHA(ClientCommand.ConnectInfos connectInfos)
	{
		if ( ! HAUtil.checkIfHA() )
		{
			return;
		}
		try
		{
			HALogger.LOGGER.finest("HA serialize: persist Web I/O state sessionID=" + connectInfos.sessionID + " subSessionID=" + connectInfos.subSessionID + " modelID=" + connectInfos.modelID);
			LOGGER.log(Level.FINE,
				"NjxConnection.serializeHA(): persisting sessionID={0} subSessionID={1} modelID={2} screenDefsNull={3} savedWebIOScreenNull={4}",
				new Object[]
			{
				connectInfos.sessionID,
				connectInfos.subSessionID,
				connectInfos.modelID,
				connectInfos.serObj.getNatUniBean_screenDefs() == null,
				connectInfos.serObj.getNatUniBean_saveWebIOScreenDefs() == null
			});
			if ( connectInfos.modelID == null )
			{
				// The replacement is written back into connectInfos, so later users of this
				// ConnectInfos see an empty model id instead of null.
				connectInfos.modelID = "";
			}
			Class<?> classSerPersister = Class.forName("com.zallador.cis.server.serialization.SerPersister");
			Method persistedObjectMethod = classSerPersister.getMethod("persistObject", String.class, String.class, String.class, Object.class);
			persistedObjectMethod.invoke(null,
				connectInfos.sessionID,
				connectInfos.subSessionID,
				connectInfos.modelID,
				connectInfos.serObj);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
