/*
 * Runs the shared Redis cases with SerPersisterJsonJedis and adds three checks. A request has to
 * wait while the test itself holds the session lock. A lock key left with a lease blocks the
 * request until Redis expires it. The session id in a started page matches the counter stored
 * under NAMESPACE + "sessionid". NAMESPACE carries the process id, so each JVM uses its own keys.
 */
package com.zallador.cis.server.serialization;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.cis.server.TestServer;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

/**
 * Session persistence through SerPersisterJsonJedis (the default Redis client), the session lock
 * (SerSessionLockJedis) that every request of a session takes in Redis, and the session ids that
 * all nodes draw from one counter in Redis.
 */
public class RedisJsonTest extends RedisPersistenceCase
{
	static final String CLIENT = "com.zallador.cis.server.serialization.SerPersisterJsonJedis";

	@BeforeClass
	public static void useRedis()
	{
		TestServer.useCisConfig(config(CLIENT, port()));
	}

	@Override
	String client()
	{
		return CLIENT;
	}

	/**
	 * Runs the invoke on a pool thread, so the test thread can hold the lock meanwhile; checked
	 * exceptions are wrapped, as supplyAsync allows none.
	 */
	static CompletableFuture<HttpResponse<String>> greetAsync(String sid)
	{
		return CompletableFuture.supplyAsync(() -> {
			try
			{
				return connector(sid, tag("invoke", "P1", ADAPTER, PAGE, "onGreet") + prop("name", "Bob"));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void aRequestWaitsWhileAnotherHolderHasTheSessionLock() throws Exception
	{
		String sid = "HAlock";
		connector(sid, tag("init", "P1", ADAPTER, PAGE, null));
		// The lock is taken in this JVM through SerPersister, so the server's next request for the
		// same session has to wait for it.
		SerSessionLockHandle held = SerPersister.lockSession(sid);
		assertTrue(held.getLockOwner());
		CompletableFuture<HttpResponse<String>> next = greetAsync(sid);
		// After one second the request must still be waiting.
		Thread.sleep(1000);
		assertFalse(next.isDone());
		// Once the lock is released, the request finishes within 10 seconds and the lock key is
		// gone from Redis.
		SerPersister.unlockSession(held);
		assertTrue(next.get(10, TimeUnit.SECONDS).body().contains(record("greeting", "Hello Bob")));
		try (Jedis jedis = redis())
		{
			assertFalse(jedis.exists(held.getLockKey()));
		}
	}

	@Test
	public void theLockOfAHolderThatDiedEndsWithItsLease() throws Exception
	{
		String sid = "HAlease";
		connector(sid, tag("init", "P1", ADAPTER, PAGE, null));
		try (Jedis jedis = redis())
		{
			// A key with a 1500 ms expiry that nobody releases; the request can only go on after
			// Redis expires it, hence the check of at least 1000 ms.
			jedis.set(NAMESPACE + "lock:" + sid, "a node that died", SetParams.setParams().px(1500));
			long start = System.currentTimeMillis();
			assertTrue(greetAsync(sid).get(10, TimeUnit.SECONDS).body().contains(record("greeting", "Hello Bob")));
			assertTrue(System.currentTimeMillis() - start >= 1000);
			assertFalse(jedis.exists(NAMESPACE + "lock:" + sid));
		}
	}

	@Test
	public void newSessionIdsComeFromTheCounterInRedis() throws Exception
	{
		String page = get("/servlet/StartCISPage?PAGEURL=" + enc(PAGE)).body();
		try (Jedis jedis = redis())
		{
			// For a counter value of 1005 the page would hold "CASA1005".
			assertTrue(page, page.contains("var m_currentSessionId = \"CASA" + jedis.get(NAMESPACE + "sessionid") + "\";"));
		}
	}
}
