package com.zallador.cis.server.serialization;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.TestServer;

/**
 * With persistsession="file" the session and its adapter are written to JSON files (the
 * page data encrypted with the configured key), and a second node on the same directory answers
 * the next request from them; a node with another key cannot read them; a session timed out on an
 * idle node stays persisted for the others.
 */
public class FilePersistenceTest
{
	static final String ADAPTER = "com.zallador.cis.server.testadapters.PersistentHelloAdapter";
	static final String PAGE = "/cisdemos/hello.html";
	static final String KEY = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=";
	static final Path DIR = Path.of(System.getProperty("build.dir", "target"), "persisted-file").toAbsolutePath();

	static String config(String key)
	{
		return SecondNode.config("persistsession=\"file\" persistsessiondir=\"" + DIR + "\" encryptionkey=\"" + key + "\"");
	}

	@BeforeClass
	public static void useFilePersistence() throws Exception
	{
		if (Files.exists(DIR))
			try (var files = Files.list(DIR))
			{
				files.forEach(f -> f.toFile().delete());
			}
		TestServer.useCisConfig(config(KEY));
	}

	/** Two requests on the first node: the name is set and the greeting built from it. */
	static void greetAnn(String sid) throws Exception
	{
		connector(sid, tag("init", "P1", ADAPTER, PAGE, null) + prop("name", "World"));
		String r = connector(sid, tag("invoke", "P1", ADAPTER, PAGE, "onGreet") + prop("name", "Ann")).body();
		assertTrue(r, r.contains(record("greeting", "Hello Ann")));
	}

	@Test
	public void aSecondNodeAnswersFromTheSessionFiles() throws Exception
	{
		greetAnn("HAfile1");
		assertTrue(Files.exists(DIR.resolve("NJXSER_HAfile1.ser")));
		String model = Files.readString(DIR.resolve("NJXSER_HAfile1_P1_" + ADAPTER + ".ser"));
		assertTrue(model, model.contains("NJXENC1:"));
		assertFalse(model, model.contains("Hello Ann"));

		SecondNode node2 = new SecondNode(config(KEY));
		try
		{
			String r = node2.connector("HAfile1", "1002_1001", tag("model", "P1", ADAPTER, PAGE, null)).body();
			assertTrue(r, r.contains(record("name", "Ann")));
			assertTrue(r, r.contains(record("greeting", "Hello Ann")));
			assertTrue(r, r.contains(record("pageName", "hello")));
		}
		finally
		{
			node2.stop();
		}
	}

	@Test
	public void aNodeWithAnotherKeyCannotReadTheEncryptedData() throws Exception
	{
		greetAnn("HAfile2");
		SecondNode node2 = new SecondNode(config("ZZECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8="));
		try
		{
			String r = node2.connector("HAfile2", "1002_1001", tag("model", "P1", ADAPTER, PAGE, null)).body();
			assertFalse(r, r.contains("Hello Ann"));
			assertTrue(r, r.contains(record("name", "")));
		}
		finally
		{
			node2.stop();
		}
	}

	/** The number of the new session id in a page that StartCISPage answers. */
	static int sessionNumber(String page)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("CASA(\\d+)").matcher(page);
		assertTrue(page, m.find());
		return Integer.parseInt(m.group(1));
	}

	/** A node started later on the same directory, as after a restart, goes on with the session ids. */
	@Test
	public void aRestartedNodeGoesOnWithTheSessionIds() throws Exception
	{
		int last = sessionNumber(get("/servlet/StartCISPage?PAGEURL=" + PAGE).body());
		SecondNode node2 = new SecondNode(config(KEY));
		try
		{
			assertTrue(sessionNumber(node2.get("/servlet/StartCISPage?PAGEURL=" + PAGE).body()) > last);
		}
		finally
		{
			node2.stop();
		}
	}

	@Test
	public void aSessionTimedOutOnAnIdleNodeStaysPersistedForTheOthers() throws Exception
	{
		greetAnn("HAfile3");
		InteractionSessionMgr node1 = InteractionSessionMgr.s_singleton;
		node1.setSessionTimeout(0);
		node1.timeOutSessions();
		node1.setSessionTimeout(7200);
		assertNull(node1.getSession("HAfile3", null, false));
		SecondNode node2 = new SecondNode(config(KEY));
		try
		{
			String r = node2.connector("HAfile3", "1002_1001", tag("model", "P1", ADAPTER, PAGE, null)).body();
			assertTrue(r, r.contains(record("greeting", "Hello Ann")));
		}
		finally
		{
			node2.stop();
		}
	}
}
