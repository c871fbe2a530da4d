package com.zallador.cis.server.serialization;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * With persistsession="redis", against the Redis server at 127.0.0.1:REDIS_PORT (default
 * 6391): the session and its adapter are kept in one Redis hash (the page data encrypted with the
 * configured key), a second node answers the next request from it, and the first node reloads its
 * session in memory once the persisted one is newer. Subclasses name the client.
 */
public abstract class RedisPersistenceCase
{
	static final String NAMESPACE = "cistest" + ProcessHandle.current().pid() + ":";
	static final String ADAPTER = FilePersistenceTest.ADAPTER;
	static final String PAGE = FilePersistenceTest.PAGE;

	static String config(String redisClient, String port)
	{
		return SecondNode.config("persistsession=\"redis\" redisclient=\"" + redisClient + "\" redishost=\"127.0.0.1\" "
				+ "redisport=\"" + port + "\" applicationid=\"" + NAMESPACE + "\" encryptionkey=\"" + FilePersistenceTest.KEY + "\"");
	}

	static String port()
	{
		return System.getenv().getOrDefault("REDIS_PORT", "6391");
	}

	static Jedis redis()
	{
		return new Jedis("127.0.0.1", Integer.parseInt(port()));
	}

	/** The redisclient setting of the class. */
	abstract String client();

	@Test
	public void aSecondNodeAnswersFromRedis() throws Exception
	{
		String sid = "HAredis";
		FilePersistenceTest.greetAnn(sid);
		try (Jedis jedis = redis())
		{
			String model = jedis.hgetAll(NAMESPACE + sid).toString();
			assertTrue(model, model.contains(ADAPTER) && model.contains("NJXENC1:"));
			assertFalse(model, model.contains("Hello Ann"));
		}
		SecondNode node2 = new SecondNode(config(client(), port()));
		try
		{
			String r = node2.connector(sid, "1002_1001", tag("model", "P1", ADAPTER, PAGE, null)).body();
			assertTrue(r, r.contains(record("name", "Ann")));
			assertTrue(r, r.contains(record("greeting", "Hello Ann")));
			node2.connector(sid, "1004_1003", tag("invoke", "P1", ADAPTER, PAGE, "onGreet") + prop("name", "Bob"));
			// back on the first node, whose session in memory is older than the persisted one
			r = SecondNode.connector(base(), sid, "1006_1005", tag("model", "P1", ADAPTER, PAGE, null)).body();
			assertTrue(r, r.contains(record("greeting", "Hello Bob")));
		}
		finally
		{
			node2.stop();
		}
	}
}
