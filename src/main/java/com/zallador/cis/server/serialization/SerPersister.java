package com.zallador.cis.server.serialization;

import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;

/**
 * Persistence helper layer behind the detachable serialized sessions.
 * <p>
 * This class:
 * <ul>
 * <li>selects the active persistence implementation</li>
 * <li>routes session, model, object, file-buffer, and lock operations to
 * the configured persistence backend</li>
 * <li>models the high-availability (HA) request sequential number helper methods
 * in terms of the generic persisted-object operations of the active delegate</li>
 * </ul>
 * <p>
 * It does not handle HA retry, coordination, or recovery.
 * The only HA-specific part is the derived state key and the helper
 * operations on that key:
 * <ul>
 * <li>read the current value</li>
 * <li>reserve the next value</li>
 * <li>undo a failed reservation</li>
 * <li>reset the stored value</li>
 * </ul>
 * <p>
 * HA request sequence state is stored as a persisted object whose key ends
 * with {@code #haSequentialNumber}. The sessionbuffer key is split into the
 * session id, the model name, and an optional sub-key.
 */
public class SerPersister {
	/**
	 * Must match the suffix SerPersisterJsonFile uses when it deletes HA state files, or removing
	 * sub-session state leaves HA counters behind.
	 */
	private static final String HA_SEQUENTIAL_NUMBER_STATE_SUFFIX = "#haSequentialNumber";
	/**
	 * Stays null unless init() matched a known mode; every null check below then turns the call
	 * into a no-op or a neutral default.
	 */
	private static ISerPersister s_serPersister = null;

	/**
	 * Selects and instantiates the configured persistence implementation.
	 * <p>
	 * {@code persistsession} accepts {@code file} and {@code redis}
	 * to choose the corresponding persistence mode.
	 *
	 * @throws Exception if the configured persistence backend cannot be created
	 */
	@SuppressWarnings("unchecked")
	public static void init() throws Exception {
		// Any other value, including null, matches neither branch, since equalsIgnoreCase(null) is
		// false, and persistence stays inactive.
		String persistMode = CISConfig.getInstance().getPersistSession();
		if ("file".equalsIgnoreCase(persistMode)) {
			Class<ISerPersister> cls = (Class<ISerPersister>) Class.forName("com.zallador.cis.server.serialization.SerPersisterJsonFile");
			s_serPersister = cls.getDeclaredConstructor().newInstance();
		}
		if ("redis".equalsIgnoreCase(persistMode)) {
			String redisClientClassName = CISConfig.getInstance().getRedisclient();
			// The class name comes from configuration and needs a public no-arg constructor; a
			// class that is not an ISerPersister fails at the assignment below, and init() throws.
			Class<ISerPersister> cls = (Class<ISerPersister>) Class.forName(redisClientClassName);
			s_serPersister = cls.getDeclaredConstructor().newInstance();
		}
	}

	/**
	 * @return whether a concrete persistence implementation is active
	 */
	public static boolean isActivated() {
		return (s_serPersister != null);
	}

	/**
	 * Reads the persisted session stamp for cache validation.
	 * Any backend failure is treated as "no persisted stamp".
	 *
	 * @param sessionId detachable session id
	 * @return the persisted stamp when available, otherwise {@code null}
	 */
	public static Long readPersistedSessionStamp(String sessionId) {
		if (s_serPersister == null) {
			return null;
		}
		// Throwable is caught, not just Exception, so even errors surface to callers only as the
		// "no stamp" null.
		try {
			return s_serPersister.readPersistedSessionStamp(sessionId);
		} catch (Throwable e) {
			ServerLog.append("W", "SerPersister.readPersistedSessionStamp(): could not read the persisted stamp for session " + sessionId);
			ServerLog.appendException(e);
			return null;
		}
	}

	/**
	 * Obtains a persistence-owned lock when the active backend supports one.
	 * Any backend failure is treated as "no usable lock".
	 *
	 * @param sessionId detachable session id
	 * @return an opaque lock handle, or {@code null} when locking is unavailable
	 */
	public static SerSessionLockHandle lockSession(String sessionId) {
		if (s_serPersister == null) {
			return null;
		}
		// A failed lock degrades to unlocked processing instead of failing the request; the caller
		// sees the same null as when no backend is active.
		try {
			return s_serPersister.lockSession(sessionId);
		} catch (Throwable e) {
			ServerLog.append("E", "SerPersister.lockSession(): the session lock could not be acquired for session " + sessionId
					+ " - the request is processed without lock");
			ServerLog.appendException(e);
			return null;
		}
	}

	/**
	 * Releases a persistence-owned lock previously acquired through
	 * {@link #lockSession(String)}. Any backend failure is logged.
	 *
	 * @param lockHandle lock handle to release, maybe {@code null}
	 */
	public static void unlockSession(SerSessionLockHandle lockHandle) {
		// A null handle is what lockSession returns when no lock was taken, so callers can pass
		// its result here unconditionally.
		if (s_serPersister == null || lockHandle == null) {
			return;
		}
		try {
			s_serPersister.unlockSession(lockHandle);
		} catch (Throwable e) {
			ServerLog.append("E", "SerPersister.unlockSession(): the session lock could not be released for session " + lockHandle.getSessionId());
			ServerLog.appendException(e);
		}
	}

	/**
	 * Allocates a new persistence-owned sessionId.
	 *
	 * @return the sessionId from the backend, or {@code 0} when persistence
	 *         is not active
	 */
	public static long createSessionId() {
		if (s_serPersister == null) {
			return 0;
		}
		// No try/catch here: backend exceptions reach the caller unchanged.
		return s_serPersister.createSessionId();
	}

	/**
	 * Checks whether the given session has a persisted counterpart.
	 */
	public static boolean checkIfPersistedSessionExists(String sessionId) {
		if (s_serPersister == null) {
			return false;
		}
		return s_serPersister.checkIfPersistedSessionExists(sessionId);
	}

	/**
	 * Persists the root session state.
	 */
	public static void persistSession(SerSession serSession) {
		if (s_serPersister == null) {
			return;
		}
		s_serPersister.persistSession(serSession.getSessionId(), serSession);
	}

	/**
	 * Removes the persisted root session state.
	 */
	public static void removePersistedSession(String sessionId) {
		if (s_serPersister == null) {
			return;
		}
		s_serPersister.removePersistedSession(sessionId);
	}

	/**
	 * Removes any persisted detachable state for one session/model/submodel.
	 */
	public static void removePersistedSubsessionModelState(String sessionId, String modelName, String subSessionKey) {
		if (s_serPersister == null) {
			return;
		}
		s_serPersister.removePersistedSubsessionModelState(sessionId, modelName, subSessionKey);
	}

	/**
	 * Reads the persisted root session state.
	 */
	public static SerSession readPersistedSession(String sessionId) {
		if (s_serPersister == null) {
			return null;
		}
		// Unlike the stamp read, a failed session read is logged and rethrown as DelegateError
		// rather than mapped to null.
		try {
			return s_serPersister.readPersistedSession(sessionId);
		} catch (Exception e) {
			ServerLog.appendException(e);
			throw new DelegateError(e);
		}
	}

	/**
	 * Persists one dynamic model/adapter state.
	 *
	 * @param sessionId detachable session id
	 * @param modelName dynamic model name
	 * @param adapterId adapter id
	 * @param subSessionKey detachable sub-key, or empty for standard sessions
	 * @param serAdapter serialized adapter state
	 */
	public static void persistModel(String sessionId, String modelName, String adapterId, String subSessionKey, SerAdapter serAdapter) {
		if (s_serPersister == null) {
			return;
		}
		s_serPersister.persistModel(sessionId, modelName, adapterId, subSessionKey, serAdapter);
	}

	/**
	 * Reads one persisted dynamic model/adapter state.
	 */
	public static SerAdapter readPersistedModel(String sessionId, String modelName, String adapterId, String subSessionKey) {
		if (s_serPersister == null) {
			return null;
		}
		try {
			return s_serPersister.readPersistedModel(sessionId, modelName, adapterId, subSessionKey);
		} catch (Exception e) {
			ServerLog.appendException(e);
			throw new DelegateError(e);
		}
	}

	/**
	 * Persists internal NJX state such as HA sessionbuffer state.
	 *
	 * @param sessionId detachable session id
	 * @param objectId id of the internal NJX state object
	 * @param objectKey internal key suffix below the object id
	 * @param object internal NJX state object to persist
	 */
	public static void persistObject(String sessionId, String objectId, String objectKey, Object object) {
		// Requires an active backend: there is no null check, so a call before a successful init()
		// throws NullPointerException.
		s_serPersister.persistObject(sessionId, objectId, objectKey, object);
	}

	/**
	 * Reads internal NJX state such as HA sessionbuffer state.
	 *
	 * @param sessionId detachable session id
	 * @param objectId id of the internal NJX state object
	 * @param objectKey internal key suffix below the object id
	 * @param className class name of the internal NJX state object
	 */
	public static Object readPersistedObject(String sessionId, String objectId, String objectKey, String className) {
		return s_serPersister.readPersistedObject(sessionId, objectId, objectKey, className);
	}

	/**
	 * Returns the HA sequential number that the next transaction request would
	 * receive for one persisted sessionbuffer key.
	 *
	 * @param key sessionbuffer key
	 * @return the current HA sequential number value, or {@code 0} when no
	 *         state exists yet or persistence is disabled
	 */
	public static long getHASequentialNumber(String key) {
		if (s_serPersister == null) {
			return 0;
		}
		String sessionId = "";
		String modelName = "";
		String objectKey = "";
		// Key layout is "<sessionId>_<model>[P<subKey>]". Example: "ab_12_MyP7" gives session
		// "ab_12", model "My", sub-key "7" and state key "7#haSequentialNumber". The key must
		// contain '_', or substring(0, -1) throws.
		int i1 = key.lastIndexOf("_");
		String partAfterLastUnderscore = key.substring(i1 + 1);
		sessionId = key.substring(0, i1);
		int i2 = partAfterLastUnderscore.indexOf('P');
		// Only a 'P' after the first character splits; "MyModel" with no 'P' yields sub-key "" and
		// state key "#haSequentialNumber". A model name containing 'P' is cut at its first 'P'.
		if (i2 > 0) {
			modelName = partAfterLastUnderscore.substring(0, i2);
			objectKey = partAfterLastUnderscore.substring(i2 + 1);
		} else {
			modelName = partAfterLastUnderscore;
		}
		return getHASequentialNumber(sessionId, modelName, objectKey + HA_SEQUENTIAL_NUMBER_STATE_SUFFIX);
	}

	/**
	 * Returns the HA sequential number that the next transaction request
	 * would receive for one persisted HA state key.
	 */
	public static long getHASequentialNumber(String sessionId, String objectId, String objectKey) {
		if (s_serPersister == null) {
			return 0;
		}
		// A Long is requested, but backends may hand back any Number or another object, hence the
		// checks below.
		Object object = s_serPersister.readPersistedObject(sessionId, objectId, objectKey, Long.class.getName());
		if (object instanceof Number) {
			return ((Number) object).longValue();
		}
		if (object == null) {
			return 0;
		}
		// Non-numeric content ends in NumberFormatException rather than 0.
		return Long.parseLong(object.toString());
	}

	/**
	 * Reserves and persists the next HA request sequential number for one
	 * persisted sessionbuffer key.
	 *
	 * @param key sessionbuffer key
	 * @return the reserved HA sequential number, or {@code 0} when persistence
	 *         is disabled
	 */
	public static long reserveHASequentialNumber(String key) {
		// Same key parsing as getHASequentialNumber(String); keep the copies in step, or read,
		// reserve, undo and reset address different state keys.
		if (s_serPersister == null) {
			return 0;
		}
		String sessionId = "";
		String modelName = "";
		String objectKey = "";
		int i1 = key.lastIndexOf("_");
		String partAfterLastUnderscore = key.substring(i1 + 1);
		sessionId = key.substring(0, i1);
		int i2 = partAfterLastUnderscore.indexOf('P');
		if (i2 > 0) {
			modelName = partAfterLastUnderscore.substring(0, i2);
			objectKey = partAfterLastUnderscore.substring(i2 + 1);
		} else {
			modelName = partAfterLastUnderscore;
		}
		return reserveHASequentialNumber(sessionId, modelName, objectKey + HA_SEQUENTIAL_NUMBER_STATE_SUFFIX);
	}

	/**
	 * Reverts the HA sequential number increment of one failed request reservation.
	 *
	 * @param key sessionbuffer key
	 * @return the value returned by the backend, or {@code 0} when persistence
	 *         is disabled
	 */
	public static long undoReserveHASequentialNumber(String key) {
		if (s_serPersister == null) {
			return 0;
		}
		String sessionId = "";
		String modelName = "";
		String objectKey = "";
		int i1 = key.lastIndexOf("_");
		String partAfterLastUnderscore = key.substring(i1 + 1);
		sessionId = key.substring(0, i1);
		int i2 = partAfterLastUnderscore.indexOf('P');
		if (i2 > 0) {
			modelName = partAfterLastUnderscore.substring(0, i2);
			objectKey = partAfterLastUnderscore.substring(i2 + 1);
		} else {
			modelName = partAfterLastUnderscore;
		}
		return undoReserveHASequentialNumber(sessionId, modelName, objectKey + HA_SEQUENTIAL_NUMBER_STATE_SUFFIX);
	}

	/**
	 * Reserves and persists the next HA request sequential number for one
	 * persisted HA state key.
	 */
	public static long reserveHASequentialNumber(String sessionId, String objectId, String objectKey) {
		if (s_serPersister == null) {
			return 0;
		}
		// The meaning of the return value is set by the backend; the file backend returns the
		// value held before the increment.
		return s_serPersister.reserveHASequentialNumber(sessionId, objectId, objectKey);
	}

	/**
	 * Reverts the HA sequential number increment of one failed request reservation.
	 */
	public static long undoReserveHASequentialNumber(String sessionId, String objectId, String objectKey) {
		if (s_serPersister == null) {
			return 0;
		}
		// No lower bound is applied here; the stored value may go below zero if undo runs more
		// often than reserve.
		return s_serPersister.undoReserveHASequentialNumber(sessionId, objectId, objectKey);
	}

	/**
	 * Resets the HA sequential number of one persisted sessionbuffer key to
	 * the initial zero state.
	 *
	 * @param key sessionbuffer key
	 */
	public static void resetHASequentialNumber(String key) {
		if (s_serPersister == null) {
			return;
		}
		String sessionId = "";
		String modelName = "";
		String objectKey = "";
		int i1 = key.lastIndexOf("_");
		String partAfterLastUnderscore = key.substring(i1 + 1);
		sessionId = key.substring(0, i1);
		int i2 = partAfterLastUnderscore.indexOf('P');
		if (i2 > 0) {
			modelName = partAfterLastUnderscore.substring(0, i2);
			objectKey = partAfterLastUnderscore.substring(i2 + 1);
		} else {
			modelName = partAfterLastUnderscore;
		}
		// Only the value is reset, and the state key stays in the store.
		resetHASequentialNumber(sessionId, modelName, objectKey + HA_SEQUENTIAL_NUMBER_STATE_SUFFIX);
	}

	/**
	 * Resets the HA sequential number of one persisted HA state key to
	 * the initial zero state.
	 */
	public static void resetHASequentialNumber(String sessionId, String objectId, String objectKey) {
		if (s_serPersister == null) {
			return;
		}
		s_serPersister.resetHASequentialNumber(sessionId, objectId, objectKey);
	}

	/**
	 * Checks whether a persisted file payload exists for the given URL key.
	 */
	public static boolean checkIfPersistedFileExists(String sessionId, String url) {
		if (s_serPersister == null) {
			return false;
		}
		return s_serPersister.checkIfPersistedFileExists(sessionId, url);
	}

	/**
	 * Persists a binary file buffer payload together with its metadata.
	 */
	public static void persistFile(String sessionId, String url, SerDocument serDocument, byte[] serAdapter) {
		// Like the other file-buffer methods, this requires an active backend, as there is no null
		// check.
		ServerLog.append("D", "SerPersister.persistFile() name=" + url);
		s_serPersister.persistFile(sessionId, url, serDocument, serAdapter);
	}

	/**
	 * Persists a text-based file buffer payload together with its metadata.
	 */
	public static void persistFile(String sessionId, String url, SerDocument serDocument, String serAdapter) {
		ServerLog.append("D", "SerPersister.persistFile() name=" + url);
		s_serPersister.persistFile(sessionId, url, serDocument, serAdapter);
	}

	/**
	 * Reads the persisted payload of one file buffer entry.
	 */
	public static byte[] readPersistedFileContent(String sessionId, String url) {
		ServerLog.append("D", "SerPersister.readPersistedFileContent() name=" + url);
		return s_serPersister.readPersistedFileContent(sessionId, url);
	}

	/**
	 * Reads the persisted metadata of one file buffer entry.
	 */
	public static SerDocument readPersistedFileInfo(String sessionId, String url) {
		ServerLog.append("D", "SerPersister.persistFile() name=" + url);
		return s_serPersister.readPersistedFileInfo(sessionId, url);
	}

}
