package com.zallador.cis.server.serialization;

import com.zallador.cis.server.IServerLogConstants;
import com.zallador.cis.server.ServerLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

/**
 * Cluster-wide session lock kept in Redis. Each session gets a key holding a token unique to one
 * acquisition, with a lease that a background thread extends while this node holds the lock.
 */
public class SerSessionLockJedis implements IServerLogConstants
{
  // --- Tuning constants for lease handling and lock acquisition.
  /** Lease time of a lock [ms]. After this time the key expires automatically, in case the node that holds the lock dies. */
  public static final long LOCK_LEASE_MILLIS = 30000;
  /** Interval [ms] in which this node extends the lease of locks it holds. */
  public static final long LOCK_RENEW_INTERVAL_MILLIS = 10000;
  /** Maximum time [ms] this node waits for a lock before giving up. */
  public static final long LOCK_MAX_WAIT_MILLIS = 120000;
  /** Minimum back off between two lock acquisition attempts [ms]. */
  public static final long LOCK_MIN_BACKOFF_MILLIS = 2;
  /** Maximum back off between two lock acquisition attempts [ms]. */
  public static final long LOCK_MAX_BACKOFF_MILLIS = 25;

  // --- Infix between the application namespace and the session id in the lock key.
  private static final String LOCK_KEY_INFIX = "lock:";
  // --- Lua script that releases the lock only if the lock is still held by this caller.
  //     On the Redis server, the get and the del are executed as one uninterruptible step.
  private static final String SCRIPT_RELEASE =
      "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";
  // --- Lua script that pushes the expiration of the lock into the future.
  private static final String SCRIPT_RENEW =
      "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('pexpire', KEYS[1], ARGV[2]) else return 0 end";

  // --- This part identifies the node uniquely within the Redis cluster. ---
  private static final String NODE_ID = UUID.randomUUID().toString();
  /**
   * Combined with NODE_ID and the thread id into each lock token, so two acquisitions never share
   * a token, even on the same thread.
   */
  private static final AtomicLong TOKEN_COUNTER = new AtomicLong(0);
  private final String m_appNamespace;
  /**
   * Maps lock key to token for every lock this node owns. The renewer extends exactly these, so an
   * entry must be removed before its lock is released.
   */
  private final ConcurrentHashMap<String,String> m_heldLocks = new ConcurrentHashMap<String,String>();
  /**
   * Tracks one owned handle per thread. Locking a second session replaces it, and unlocking any
   * owned handle clears it.
   */
  private final ThreadLocal<SerSessionLockHandle> m_currentHandle = new ThreadLocal<SerSessionLockHandle>();
  private volatile ScheduledExecutorService m_lockRenewer = null;

  public SerSessionLockJedis(String appNamespace)
  {
    super();
    m_appNamespace = appNamespace;
  }

  /**
   * This method locks the session with the given session Id. If the lock
   * is already held by the current thread, a handle that does not own the lock is returned.
   * The method waits max. LOCK_MAX_WAIT_MILLIS until the lock is set.
   * 
   * @param sessionId The session Id of the session to be locked.
   * 
   * @return The SerSessionLockHandle or null, if the lock was not set.
   */
  public SerSessionLockHandle lockSession(String sessionId)
  {
    // Null or blank ids get no lock and the same null result as a failed acquisition.
    if(sessionId==null || sessionId.trim().length()==0) return null;
    String lockKey = findLockKey(sessionId);
    // --- Check, whether a session lock handle already exists for this session id and this thread.
    SerSessionLockHandle lockHandle = m_currentHandle.get();
    if(lockHandle!=null)
    {
      if(lockHandle.getLockKey().equals(lockKey))
      {
        // --- Already locked by this thread. The returned handle does not own the lock,
        //     so unlocking it leaves the lock of the outer handle in place.
        return new SerSessionLockHandle(sessionId,lockKey,lockHandle.getLockToken(),false);
      }
    }
    // --- A lock of this thread that is not its current handle is found by the token prefix.
    String heldToken = m_heldLocks.get(lockKey);
    if(heldToken!=null && heldToken.startsWith(NODE_ID+":"+Thread.currentThread().getId()+":"))
    {
      return new SerSessionLockHandle(sessionId,lockKey,heldToken,false);
    }
    boolean acquired = false;
    // Example: node uuid, thread 42 and the seventh acquisition give "<uuid>:42:7". The release
    // and renew scripts compare against this token, so a lease that expired and was taken by
    // another holder is never deleted or extended here.
    String lockToken = NODE_ID+":"+Thread.currentThread().getId()+":"+TOKEN_COUNTER.incrementAndGet();
    long startMillis = System.currentTimeMillis();
    long backOffMillis = LOCK_MIN_BACKOFF_MILLIS;
    try
    {
      // NX sets the key only if it is absent, and PX gives it the 30000 ms lease in the same
      // command, so a holder that dies cannot leave a lock without expiry.
      SetParams params = SetParams.setParams().nx().px(LOCK_LEASE_MILLIS);
      while(true)
      {
        // A connection is taken per attempt and closed before sleeping, so none is held while
        // waiting.
        try(Jedis jedis = RedisManagerFactory.getJedis())
        {
          // Any reply other than "OK" means the key already exists under another token.
          if("OK".equals(jedis.set(lockKey,lockToken,params)))
          {
            acquired = true;
            break;
          }
        }
        // Checked before sleeping, so the total wait can exceed LOCK_MAX_WAIT_MILLIS by up to one
        // back off plus one round trip.
        if((System.currentTimeMillis()-startMillis)>=LOCK_MAX_WAIT_MILLIS) break;
        Thread.sleep(backOffMillis);
        // The back off doubles up to the cap: 2, 4, 8, 16, 25, 25 ... ms.
        backOffMillis = Math.min(backOffMillis*2,LOCK_MAX_BACKOFF_MILLIS);
      }
    }
    catch(InterruptedException e)
    {
      // The interrupt flag is restored and acquired stays false, so the method logs the timeout
      // warning and returns null.
      Thread.currentThread().interrupt();
    }
    catch(Exception e)
    {
      // --- If the lock could not be acquired at all, then the request is processed without lock, but the cause is remarkable.
      ServerLog.append("E","SerSessionLockJedis.lockSession(): could not acquire the session lock for session "+sessionId+" - the request is processed without lock: "+e.getMessage());
      ServerLog.appendException(e);
      return null;
    }
    if(!acquired)
    {
      ServerLog.append("W","SerSessionLockJedis.lockSession(): timeout after "+LOCK_MAX_WAIT_MILLIS+"ms when waiting for the session lock of session "+sessionId+" - the request is processed without lock");
      return null;
    }
    if(ServerLog.inDebugMode())
    {
      ServerLog.append("D","SerSessionLockJedis.lockSession(): acquired the session lock for session "+sessionId+" after "+(System.currentTimeMillis()-startMillis)+"ms");
    }
    // --- Remember our own lock. Its lease is extended periodically in the background.
    lockHandle = new SerSessionLockHandle(sessionId,lockKey,lockToken,true);
    // Registered before the renewer starts, so its first run already sees this lock. That first
    // renewal comes 10000 ms after scheduling, well inside the 30000 ms lease.
    m_heldLocks.put(lockKey,lockToken);
    m_currentHandle.set(lockHandle);
    startLockRenewerIfRequired();
    return lockHandle;
  }
  
  /**
   * This method unlocks the lock that is represented by the given session lock handle.
   * The lock is not removed from Redis, if this object has not set the lock.
   *
   * @param handle The handle of the lock that has to be released.
   */
  public void unlockSession(SerSessionLockHandle handle)
  {
    if(handle==null) return;
    // A non-owning handle shares the outer token, and releasing it would drop the outer lock. So
    // it returns without touching Redis or the thread's handle.
    if(!handle.getLockOwner()) return;
    // --- The lock is no more renewed by this node.
    m_heldLocks.remove(handle.getLockKey(),handle.getLockToken());
    // Removed from the renewal set first, so the renewer cannot extend a lease that is being
    // released.
    m_currentHandle.remove();
    try(Jedis jedis = RedisManagerFactory.getJedis())
    {
      List<String> keys = new ArrayList<String>();
      keys.add(handle.getLockKey());
      List<String> params = new ArrayList<String>();
      params.add(handle.getLockToken());
      // Deletes only while the stored value still equals this token. If the lease expired and
      // another holder now has the key, the script returns 0 and leaves it.
      jedis.eval(SCRIPT_RELEASE,keys,params);
    }
    catch(Exception e)
    {
      // --- The lock vanishes by itself when the lease time is elapsed, so, in the worst case all requests with this session Id wait until the lease expires.
      ServerLog.append("W","SerSessionLockJedis.unlockSession(): could not release the session lock "+handle.getLockKey()+": "+e.getMessage());
      ServerLog.appendException(e);
    }
  }

  /**
   * This method creates the key for the lock of the given session id.
   * 
   * @param sessionId The session id for which to create the key of the lock.
   * 
   * @return The created key.
   */
  private String findLockKey(String sessionId)
  {
    // No separator is added after the namespace: namespace "app:" and session "S1" give
    // "app:lock:S1".
    return m_appNamespace+LOCK_KEY_INFIX+sessionId;
  }

  /**
   * This method starts the background thread that periodically extends the lease of locks held by this node.
   * The thread is started once.
   */
  private void startLockRenewerIfRequired()
  {
    // Double-checked: the volatile read skips the monitor once the renewer is running. The second
    // check under the monitor keeps racing threads from starting a second executor.
    if(m_lockRenewer!=null) return;
    synchronized(this)
    {
      if(m_lockRenewer!=null) return;
      ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
      {
        @Override
        public Thread newThread(Runnable r)
        {
          Thread t = new Thread(r,"NJX-SessionLockRenewer");
          // Daemon, so the renewer thread does not keep the JVM alive.
          t.setDaemon(true);
          return t;
        }
      });
      // Runs at a fixed rate of 10000 ms against a 30000 ms lease, so a lock survives two failed
      // renewals in a row before it can expire.
      executor.scheduleAtFixedRate(new Runnable()
      {
        @Override
        public void run()
        {
          renewHeldLocks();
        }
      },LOCK_RENEW_INTERVAL_MILLIS,LOCK_RENEW_INTERVAL_MILLIS,TimeUnit.MILLISECONDS);
      m_lockRenewer = executor;
      ServerLog.append("I","SerSessionLockJedis: cluster wide session locking is active (lease time "+LOCK_LEASE_MILLIS+"ms)");
    }
  }

  /**
   * This method extends the lease of all locks held by this node.
   */
  private void renewHeldLocks()
  {
    if(m_heldLocks.isEmpty()) return;
    // Any exception ends this round for the remaining locks. It is caught here because a periodic
    // task that throws is never run again.
    try(Jedis jedis = RedisManagerFactory.getJedis())
    {
      String extendBy = Long.toString(LOCK_LEASE_MILLIS);
      // Iteration over a ConcurrentHashMap is weakly consistent, so locks added or removed
      // meanwhile do not make the loop throw.
      for(Map.Entry<String,String> entry: m_heldLocks.entrySet())
      {
        List<String> keys = new ArrayList<String>();
        keys.add(entry.getKey());
        List<String> params = new ArrayList<String>();
        params.add(entry.getValue());
        params.add(extendBy);
        // Resets the expiry to a full 30000 ms from now rather than adding to it. Returns 0 and
        // changes nothing if the key is gone or holds another token.
        jedis.eval(SCRIPT_RENEW,keys,params);
      }
    }
    catch(Exception e)
    {
      // --- A locks lease is renewed in the next interval. Without renewal, the lock expires by itself as soon as the node crashed or its connection to Redis was lost.
      ServerLog.append("W","SerSessionLockJedis: could not extend the lease of the session locks: "+e.getMessage());
    }
  }
}
