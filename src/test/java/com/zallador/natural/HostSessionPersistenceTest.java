package com.zallador.natural;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.stubs.host.HostStandIn;

/**
 * With session persistence on, the host connection state is persisted and read back, and a
 * server that takes the session over continues the host application where the first one left it.
 */
public class HostSessionPersistenceTest
{
	static HostStandIn s_host;

	@BeforeClass
	public static void start() throws Exception
	{
		s_host = new HostStandIn(0);
		s_host.start();
		useCisConfig("<cisconfig persistsession=\"file\" useownclassloader=\"false\" startmonitoringthread=\"false\"/>");
		HostConnectorTest.pointSessionsAt(s_host);
	}

	@Test
	public void theConnectionStateIsPersistedAndReadBack() throws Exception
	{
		String sid = "NAT_persist";
		HostConnectorTest.logon(sid);
		connector(sid, HostConnectorTest.page("invoke", "1", HostConnectorTest.HELLO, HostConnectorTest.HELLO_PAGE, "onGreet")
				+ prop("name", "Per"));
		SerProcessor state = (SerProcessor) SerPersister.readPersistedObject(sid, "1", "M1",
				SerProcessor.class.getName());
		assertEquals("/cisnatural/StandInHello", state.getNatCtrl_sLayout());
		assertTrue(state.getNatCtrl_connected());
		// the screens received so far, sent by the next node with its reconnect, are in the store too
		assertEquals(2, SerPersister.getHASequentialNumber(sid + "_1PM1"));

		// another server takes over: the session is gone from its memory and is read back from the store
		long stamp = InteractionSessionMgr.s_singleton.getSession(sid, null, false).getStampCounter();
		Field f = InteractionSessionMgr.class.getDeclaredField("m_sessions");
		f.setAccessible(true);
		((Map<?, ?>) f.get(InteractionSessionMgr.s_singleton)).remove(sid);
		String r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base()
				+ "/servlet/Connector?SESSIONID=" + sid + "&SESSIONSTAMP=" + stamp + "_" + stamp))
				.POST(HttpRequest.BodyPublishers.ofString(HostConnectorTest.page("invoke", "1", HostConnectorTest.HELLO,
						HostConnectorTest.HELLO_PAGE, "onIncrement") + prop("counter", "7"))).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		// read back: the page stays on the host's page, whose application goes on over the new connection
		assertTrue(r, r.contains(record("nextPage", "")));
		assertTrue(r, r.contains(record("greeting", "Hello, Per!")));
		assertTrue(r, r.contains(record("counter", "8")));
	}
}
