/*
 * Defines a session store. It hands out session ids and saves, reads and removes sessions and
 * adapter models, the models keyed by session, component, XCI property path and adapter class. It
 * also stores arbitrary objects, files with their SerDocument info, and sequence numbers that can
 * be reserved, reset and undone for each session, component and property path. Locking is
 * optional: the default methods return null or do nothing, so an implementation without locking
 * yields no lock handle and no stamp.
 */
package com.zallador.cis.server.serialization;

public interface ISerPersister
{
	public long createSessionId();

	public boolean checkIfPersistedSessionExists(String sessionId);

	public void persistSession(String sessionId, SerSession session);

	public void persistModel(String sessionId, String componentName, String xciPropertyPath, String adapterClassName, SerAdapter model);

	public SerSession readPersistedSession(String sessionId);

	public SerAdapter readPersistedModel(String sessionId, String componentName, String xciPropertyPath, String adapterClassName);

	public void removePersistedSession(String sessionId);

	public void removePersistedSubsessionModelState(String sessionId, String componentName, String xciPropertyPath);

	public Object readPersistedObject(String sessionId, String componentName, String xciPropertyPath, String fileNameEnding);

	public void persistObject(String sessionId, String componentName, String xciPropertyPath, Object o);

	public long reserveHASequentialNumber(String sessionId, String componentName, String xciPropertyPath);

	public void resetHASequentialNumber(String sessionId, String componentName, String xciPropertyPath);

	public long undoReserveHASequentialNumber(String sessionId, String componentName, String xciPropertyPath);

	/**
	 * These file methods share the session id and flow name as the key. A file is stored as
	 * SerDocument info plus content given either as bytes or as a String.
	 */
	public boolean checkIfPersistedFileExists(String sessionId, String flowName);

	public void persistFile(String sessionId, String flowName, SerDocument info, byte[] documentContent);

	public void persistFile(String sessionId, String flowName, SerDocument info, String documentContent);

	public byte[] readPersistedFileContent(String sessionId, String flowName);

	public SerDocument readPersistedFileInfo(String sessionId, String flowName);

	/**
	 * Returns a lock handle for this session.
	 * The default implementation returns null (no lock).
	 */
	default SerSessionLockHandle lockSession(String sessionId)
	{
		return null;
	}

	/**
	 * Releases the given session lock.
	 * The default implementation does nothing.
	 */
	default void unlockSession(SerSessionLockHandle handle)
	{
	}

	/**
	 * Reads only the lock stamp for the given session.
	 * The default implementation returns null.
	 */
	default Long readPersistedSessionStamp(String sessionId)
	{
		return null;
	}
}
