package com.zallador.cis.server.serialization;

/**
 * Immutable result of lockSession. Owning handles release the Redis key on unlock. Non-owning
 * handles carry the outer handle's token and are ignored by unlockSession.
 */
public class SerSessionLockHandle
{
  /**
   * The session Id of the lock.
   */
  private final String m_sessionId;

  /**
   * The full lock key.
   */
  private final String m_lockKey;
  
  /**
   * The unique token as whose value the lock is held.
   */
  private final String m_lockToken;
  
  /**
   * Flag that determines whether this object has set the lock or not.
   */
  private final boolean m_lockOwner;
  
  public SerSessionLockHandle(String sessionId, String lockKey, String lockToken, boolean lockOwner)
  {
    super();
    m_sessionId = sessionId;
    m_lockKey = lockKey;
    m_lockToken = lockToken;
    m_lockOwner = lockOwner;
  }

  /**
   * Returns the session Id of the lock.
   * @return The session Id.
   */
  public String getSessionId()
  {
    return m_sessionId;
  }

  /**
   * Returns the full lock key.
   * @return The lock key.
   */
  public String getLockKey()
  {
    return m_lockKey;
  }

  /**
   * Returns the lock token.
   * @return The lock token.
   */
  public String getLockToken()
  {
    return m_lockToken;
  }

  /**
   * Returns whether this object has set the lock or not.
   * The lock is not removed from Redis, if this object has not set the lock.
   * 
   * @return <code>True</code> if this object has set the lock, <code>false</code> otherwise.
   */
  public boolean getLockOwner()
  {
    return m_lockOwner;
  }

  @Override
  public String toString()
  {
    // The token is left out of this text.
    return ("SerSessionLockHandle["+"sessionId="+m_sessionId+", lockKey="+m_lockKey+", lockOwner="+m_lockOwner+"]");
  }
}
