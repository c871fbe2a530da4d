package com.zallador.natural;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.stubs.host.HostStandIn;

/** Jobs H1, H2: the logon page against the host stand-in, and the screen cycle. */
public class HostConnectorTest
{
	static final String LOGON = "com.zallador.cis.adapter.cisnatural+NatLogon";
	static final String LOGON_PAGE = "/cisnatural/NatLogon.html";
	static final String HELLO = "com.zallador.cis.adapter.cisnatural+StandInHello";
	static final String HELLO_PAGE = "/cisnatural/StandInHello.html";
	static HostStandIn s_host;

	@BeforeClass
	public static void startHost() throws Exception
	{
		s_host = new HostStandIn(0);
		s_host.start();
		System.setProperty("standin.port", Integer.toString(s_host.getPort()));
		base();
	}

	static String connect(String sid, String session, String user, String password) throws Exception
	{
		connector(sid, tag("init", "P1", LOGON, LOGON_PAGE, null));
		return connector(sid, tag("invoke", "P1", LOGON, LOGON_PAGE, "onConnect") + prop("sessionName", session)
				+ prop("userName", user) + prop("password", password)).body();
	}

	/** Logs on to the greeting application and opens its first page. */
	static String logon(String sid) throws Exception
	{
		connect(sid, "StandIn", "demo", "demo");
		String r = connector(sid, tag("invoke", "P1", LOGON, LOGON_PAGE, "onContinue")).body();
		assertTrue(r, r.contains(record("nextPage", HELLO_PAGE)));
		return connector(sid, tag("init", "P1", HELLO, HELLO_PAGE, null)).body();
	}

	@Test
	public void logonConnectsAndAnswersTheFirstScreen() throws Exception
	{
		String r = connect("NAT_h1", "StandIn", "demo", "demo");
		assertTrue(r, r.contains("Welcome demo"));
		r = connector("NAT_h1", tag("invoke", "P1", LOGON, LOGON_PAGE, "onContinue")).body();
		assertTrue(r, r.contains(record("nextPage", HELLO_PAGE)));
		r = connector("NAT_h1", tag("init", "P1", HELLO, HELLO_PAGE, null)).body();
		assertTrue(r, r.contains(record("counter", "0")));
	}

	@Test
	public void inputReachesTheHostAndTheNextScreenIsApplied() throws Exception
	{
		String sid = "NAT_h2";
		logon(sid);
		String r = connector(sid, tag("invoke", "P1", HELLO, HELLO_PAGE, "onGreet") + prop("name", "Ann")).body();
		assertTrue(r, r.contains(record("greeting", "Hello, Ann!")));
		r = connector(sid, tag("invoke", "P1", HELLO, HELLO_PAGE, "onIncrement") + prop("counter", "41")).body();
		assertTrue(r, r.contains(record("counter", "42")));
		r = connector(sid, tag("invoke", "P1", HELLO, HELLO_PAGE, "onMessage")).body();
		assertTrue(r, r.contains("Counter is 42"));
		r = connector(sid, tag("invoke", "P1", HELLO, HELLO_PAGE, "onSwitch")).body();
		assertTrue(r, r.contains(record("nextPage", "/cisnatural/StandInDetail.html")));
	}
}
