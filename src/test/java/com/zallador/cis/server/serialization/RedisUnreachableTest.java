/*
 * Points the Redis client at a port where nothing listens: a server socket on port 0 gets a free
 * port and closes it again. An init request must then answer 500 with the connection failure in
 * its body.
 */
package com.zallador.cis.server.serialization;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.cis.server.TestServer;

/** persistsession="redis" with no Redis server at the configured port. */
public class RedisUnreachableTest
{
	@BeforeClass
	public static void useRedisAtAClosedPort() throws Exception
	{
		int port;
		// The try-with-resources closes the socket, freeing the port before the web application
		// starts.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		TestServer.useCisConfig(RedisPersistenceCase.config(RedisJsonTest.CLIENT, String.valueOf(port)));
	}

	@Test
	public void aRequestFailsWhenRedisCannotBeReached() throws Exception
	{
		HttpResponse<String> r = connector("HAnoredis", tag("init", "P1", FilePersistenceTest.ADAPTER, FilePersistenceTest.PAGE, null));
		assertEquals(500, r.statusCode());
		assertTrue(r.body(), r.body().contains("Failed to connect to 127.0.0.1"));
	}
}
