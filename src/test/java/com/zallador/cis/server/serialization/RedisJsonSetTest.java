package com.zallador.cis.server.serialization;

import org.junit.BeforeClass;

import com.zallador.cis.server.TestServer;

/** Session persistence through SerPersisterJsonSetJedis (the Redis client that also keeps SET indexes per model scope). */
public class RedisJsonSetTest extends RedisPersistenceCase
{
	static final String CLIENT = "com.zallador.cis.server.serialization.SerPersisterJsonSetJedis";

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
}
