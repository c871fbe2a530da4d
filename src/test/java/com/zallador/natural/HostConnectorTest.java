package com.zallador.natural;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.management.ManagementFactory;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.natural.natuniconnect.NUSessionLog;
import com.zallador.natural.natuniconnect.ra.NUMessageEndpointFactory;
import com.zallador.natural.natuniconnect.ra.RAControl;
import com.zallador.natural.unicode.utilities.NUInboundDisconnectMessage;
import com.zallador.natural.unicode.utilities.NUMessageListener;
import com.zallador.stubs.host.HostStandIn;

/**
 * Against the running web application and the host stand-in: logon page
 * and screen cycle, the Web I/O servlets, resource adapter, MBean, idle timeout and the graph log.
 */
public class HostConnectorTest
{
	static final String LOGON = "com.zallador.cis.adapter.cisnatural+NatLogon";
	static final String LOGON_PAGE = "/cisnatural/NatLogon.html";
	static final String HELLO = "com.zallador.cis.adapter.cisnatural+StandInHello";
	static final String HELLO_PAGE = "/cisnatural/StandInHello.html";
	static final String DISCONNECT = "com.zallador.cis.adapter.cisnatural+NatDisconnect";
	static HostStandIn s_host;

	@BeforeClass
	public static void startHost() throws Exception
	{
		s_host = new HostStandIn(0);
		s_host.start();
		// Must run before any logon, because the sessions read their host port from this file.
		pointSessionsAt(s_host);
	}

	/** Starts the web application with its copy of sessions.xml pointing at the stand-in's port. */
	static void pointSessionsAt(HostStandIn host) throws Exception
	{
		Path f = root().resolve("WEB-INF/sessions.xml");
		Files.writeString(f, Files.readString(f).replace("<natural_port>4711<", "<natural_port>" + host.getPort() + "<"));
	}

	/** A page request as the browser sends it for a host page (with the model id of its frame). */
	static String page(String type, String processId, String modelName, String pageUrl, String param)
	{
		// tag writes an empty modelid; the replacement gives every host page request the id M1,
		// which HostSessionPersistenceTest also uses to look up persisted state.
		return tag(type, processId, modelName, pageUrl, param).replace("modelid=\"\"", "modelid=\"M1\"");
	}

	static String connect(String sid, String session, String user, String password) throws Exception
	{
		// The logon page is initialised first so that the onConnect invoke finds its adapter.
		connector(sid, page("init", "1", LOGON, LOGON_PAGE, null));
		// Session name and credentials go as properties of onConnect; the body is returned so
		// callers can check the logon answer.
		return connector(sid, page("invoke", "1", LOGON, LOGON_PAGE, "onConnect") + prop("sessionName", session)
				+ prop("userName", user) + prop("password", password)).body();
	}

	/** Logs on to the greeting application and opens its first page. */
	static String logon(String sid) throws Exception
	{
		connect(sid, "StandIn", "demo", "demo");
		// onContinue leaves the logon page; the assertion stops the test early if it does not lead
		// to the greeting page.
		String r = connector(sid, page("invoke", "1", LOGON, LOGON_PAGE, "onContinue")).body();
		assertTrue(r, r.contains(record("nextPage", HELLO_PAGE)));
		return connector(sid, page("init", "1", HELLO, HELLO_PAGE, null)).body();
	}

	@Test
	public void logonConnectsAndAnswersTheFirstScreen() throws Exception
	{
		String r = connect("NAT_logon", "StandIn", "demo", "demo");
		assertTrue(r, r.contains("Welcome demo"));
		r = connector("NAT_logon", page("invoke", "1", LOGON, LOGON_PAGE, "onContinue")).body();
		assertTrue(r, r.contains(record("nextPage", HELLO_PAGE)));
		r = connector("NAT_logon", page("init", "1", HELLO, HELLO_PAGE, null)).body();
		assertTrue(r, r.contains(record("counter", "0")));
	}

	@Test
	public void inputReachesTheHostAndTheNextScreenIsApplied() throws Exception
	{
		String sid = "NAT_input";
		logon(sid);
		String r = connector(sid, page("invoke", "1", HELLO, HELLO_PAGE, "onGreet") + prop("name", "Ann")).body();
		assertTrue(r, r.contains(record("greeting", "Hello, Ann!")));
		r = connector(sid, page("invoke", "1", HELLO, HELLO_PAGE, "onIncrement") + prop("counter", "41")).body();
		// The host adds one to the counter it is sent, so 41 comes back as 42.
		assertTrue(r, r.contains(record("counter", "42")));
		r = connector(sid, page("invoke", "1", HELLO, HELLO_PAGE, "onMessage")).body();
		assertTrue(r, r.contains("Counter is 42"));
		r = connector(sid, page("invoke", "1", HELLO, HELLO_PAGE, "onSwitch")).body();
		assertTrue(r, r.contains(record("nextPage", "/cisnatural/StandInDetail.html")));
		r = connector(sid, page("init", "1", "com.zallador.cis.adapter.cisnatural+StandInDetail",
				"/cisnatural/StandInDetail.html", null)).body();
		// The detail page reached by onSwitch shows the same counter, 42, so the value is kept
		// across host pages.
		assertTrue(r, r.contains(record("counter", "42")));
	}

	/** A browser of its own (the Web I/O servlets keep the connection in the HTTP session). */
	static HttpClient browser()
	{
		// Each client has its own CookieManager and therefore its own HTTP session, in which the
		// Web I/O servlets keep the connection.
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	static HttpResponse<String> command(HttpClient b, String sessionId, int command, String body, String... headers) throws Exception
	{
		HttpRequest.Builder q = HttpRequest.newBuilder(URI.create(base() + "/servlet/ClientCommand"))
				.header("NUCommand", Integer.toString(command)).header("Session-ID", sessionId);
		// Extra headers come as name/value pairs; an odd count makes headers[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2)
			q.header(headers[i], headers[i + 1]);
		return b.send(q.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static String startWebIO(HttpClient b) throws Exception
	{
		// NwoSession takes server, port, user and program from the query string.
		String r = b.send(HttpRequest.newBuilder(URI.create(base() + "/servlet/NwoSession?natserver="
				+ InetAddress.getLoopbackAddress().getHostAddress() + "&natport=" + s_host.getPort()
				+ "&natuser=demo&natprog=WEBIO")).GET().build(), HttpResponse.BodyHandlers.ofString()).body();
		// The session id is the second argument of the runLoadScript call in the answer page,
		// captured up to its closing apostrophe.
		Matcher m = Pattern.compile("runLoadScript\\('webio','([^']+)'").matcher(r);
		assertTrue(r, m.find());
		return m.group(1);
	}

	/** The screen of a ClientCommand answer (its payload comes in chunks). */
	static String screen(HttpResponse<String> r)
	{
		// Drops each boundary between consecutive payload chunks, so text split across them reads
		// whole: "Hel</nu:payload><nu:payload index=\"2\">lo" becomes "Hello".
		return r.body().replaceAll("</nu:payload><nu:payload index=\"\\d+\">", "");
	}

	static String code(HttpResponse<String> r)
	{
		// Answers "" when the header is missing, so a failing assertEquals shows a value instead
		// of the Optional throwing.
		return r.headers().firstValue("NUResponse").orElse("");
	}

	@Test
	public void nwoSessionStartsAWebIOSessionFromURLParameters() throws Exception
	{
		HttpClient b = browser();
		String bean = startWebIO(b);
		HttpResponse<String> r = command(b, bean, 1, "");
		assertEquals("1001", code(r));
		assertTrue(r.body(), screen(r).contains("User: demo"));
	}

	@Test
	public void clientCommandAnswersItsCommands() throws Exception
	{
		HttpClient b = browser();
		String bean = startWebIO(b);
		// Command 1 answers 1001 and 2 answers 1002.
		assertEquals("1001", code(command(b, bean, 1, "")));
		assertEquals("1002", code(command(b, bean, 2, "")));
		HttpResponse<String> r = command(b, bean, 4,
				"<screen_input key=\"ENTER\"><field name=\"NAME\" value=\"Bob\"/></screen_input>");
		// Command 4 sends the input and answers 1001 with the new screen; 8 answers the same
		// screen again.
		assertEquals("1001", code(r));
		assertTrue(r.body(), screen(r).contains("Hello, Bob!"));
		r = command(b, bean, 8, "");
		assertEquals("1001", code(r));
		assertTrue(r.body(), screen(r).contains("Hello, Bob!"));
		assertEquals("1006", code(command(b, bean, 5, "")));
		// After command 5 answers 1006, command 1 answers 1004 instead of 1001.
		assertEquals("1004", code(command(b, bean, 1, "")));
	}

	@Test
	public void screenInputOfUnknownLengthIsRead() throws Exception
	{
		HttpClient b = browser();
		String bean = startWebIO(b);
		command(b, bean, 1, "");
		byte[] input = "<screen_input key=\"ENTER\"><field name=\"NAME\" value=\"Cy\"/></screen_input>".getBytes("UTF-8");
		// A body publisher built from an InputStream has no known length, so the request goes
		// without a Content-Length.
		HttpResponse<String> r = b.send(HttpRequest.newBuilder(URI.create(base() + "/servlet/ClientCommand"))
				.header("NUCommand", "4").header("Session-ID", bean)
				.POST(HttpRequest.BodyPublishers.ofInputStream(() -> new ByteArrayInputStream(input))).build(),
				HttpResponse.BodyHandlers.ofString());
		assertTrue(r.body(), screen(r).contains("Hello, Cy!"));
	}

	@Test
	public void theResourceAdapterRunsAndDropsMessagesForUnknownSessions() throws Exception
	{
		assertTrue(RAControl.isRAStarted());
		logon("NAT_resource");
		NUMessageListener l = (NUMessageListener) new NUMessageEndpointFactory().createEndpoint(null);
		// A disconnect for a session id that does not exist must not disturb the live session,
		// which still answers the greeting below.
		l.onMessage(new NUInboundDisconnectMessage("NO_SUCH_SESSION", 0, "gone", true));
		String r = connector("NAT_resource", page("invoke", "1", HELLO, HELLO_PAGE, "onGreet") + prop("name", "Eve")).body();
		assertTrue(r, r.contains(record("greeting", "Hello, Eve!")));
	}

	static ObjectName sessionsMBean() throws Exception
	{
		// Takes the first NUSessions MBean found; iterator().next() throws NoSuchElementException
		// if none is registered.
		return ManagementFactory.getPlatformMBeanServer()
				.queryNames(new ObjectName("com.zallador.natural:type=NUSessions,*"), null).iterator().next();
	}

	@Test
	public void theSessionsMBeanIsRegistered() throws Exception
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		logon("NAT_mbean");
		ObjectName name = sessionsMBean();
		// 3600 is also the value the idle test restores afterwards.
		assertEquals(3600, server.getAttribute(name, "LastActivityTimeout"));
		assertTrue((Integer) server.getAttribute(name, "NaturalAjaxWebContextSessionsActive") >= 1);
		assertTrue((Integer) server.getAttribute(name, "NaturalAjaxWebContextPageSwitches") >= 1);
	}

	@Test
	public void anIdleSessionTimesOut() throws Exception
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = sessionsMBean();
		int before = (Integer) server.getAttribute(name, "NaturalAjaxWebContextSessionTimeOuts");
		logon("NAT_idle");
		// A timeout of 1 makes the idle session expire quickly.
		server.setAttribute(name, new Attribute("LastActivityTimeout", 1));
		try
		{
			// Polls at most 40 times every 500 ms, about 20 seconds, until no session log entry
			// starts with "NAT_idle".
			for (int i = 0; i < 40 && NUSessionLog.getSessionLog().getEntryIds().stream().anyMatch(id -> id.startsWith("NAT_idle")); i++)
				Thread.sleep(500);
		}
		finally
		{
			// Restored in finally, so later sessions are not cut off even if the wait fails.
			server.setAttribute(name, new Attribute("LastActivityTimeout", 3600));
		}
		assertTrue((Integer) server.getAttribute(name, "NaturalAjaxWebContextSessionTimeOuts") > before);
		String r = connector("NAT_idle", page("invoke", "1", HELLO, HELLO_PAGE, "onGreet")).body();
		// The next request to the timed-out session is sent on to the disconnect page.
		assertTrue(r, r.contains(record("nextPage", "/cisnatural/NatDisconnect.html")));
		r = connector("NAT_idle", page("init", "1", DISCONNECT, "/cisnatural/NatDisconnect.html", null)).body();
		assertTrue(r, r.contains(record("disconnectMessage", "Stand-in greeting aborted. Connection to server lost.")));
	}

	@Test
	public void aWebIOScreenSwitchesToTheLegacyPage() throws Exception
	{
		connect("NAT_webio", "StandInWebIO", "demo", "demo");
		String r = connector("NAT_webio", page("invoke", "1", LOGON, LOGON_PAGE, "onContinue")).body();
		assertTrue(r, r.contains(record("nextPage", "/cisnatural/natlegacy.html")));
		r = connector("NAT_webio", page("init", "1", "com.zallador.cis.adapter.cisnatural+natlegacy",
				"/cisnatural/natlegacy.html", null)).body();
		String url = com.zallador.cis.ndo.NdoPageTest.answer(r).get("subPageVal");
		assertTrue(url, url.startsWith("../natlegacy.jsp?sessionid="));

		// the page of that URL (beside /cisnatural/) names the session to its scripts, which ask ClientCommand
		String page = get(url.substring(2)).body();
		// Captures the first, second and eighth quoted arguments, skipping five in between; they
		// are passed below as session, subsession and model ids.
		Matcher m = Pattern.compile("runLoadScript\\('webio', '([^']*)', '([^']*)'(?:, '[^']*'){5}, '([^']*)'\\)").matcher(page);
		assertTrue(page, m.find());
		HttpClient b = browser();
		// Subsession and model id are sent as header pairs, so ClientCommand reaches the
		// connection of that page.
		HttpResponse<String> s = command(b, m.group(1), 1, "", "Subsession-ID", m.group(2), "Model-ID", m.group(3));
		assertEquals("1001", code(s));
		assertTrue(s.body(), screen(s).contains("User: demo"));
		s = command(b, m.group(1), 4, "<screen_input key=\"ENTER\"><field name=\"NAME\" value=\"Zoe\"/></screen_input>",
				"Subsession-ID", m.group(2), "Model-ID", m.group(3));
		assertTrue(s.body(), screen(s).contains("Hello, Zoe!"));
	}

	@Test
	public void theGraphLogBlanksThePassword() throws Exception
	{
		Logger logger = Logger.getLogger(NatInvoker.class.getName());
		StringBuilder log = new StringBuilder();
		Handler h = new Handler()
		{
			public void publish(LogRecord r) { log.append(r.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		logger.addHandler(h);
		// FINEST lets the logger pass on the fine-level records that hold the logon data.
		logger.setLevel(Level.FINEST);
		try
		{
			connect("NAT_password", "StandIn", "demo", "secret42");
		}
		finally
		{
			logger.removeHandler(h);
			// A null level makes the logger inherit its parent's level again.
			logger.setLevel(null);
		}
		assertTrue(log.toString(), log.toString().contains("<userName>demo</userName>"));
		// The user name is logged, but the password must not appear anywhere in the collected
		// messages.
		assertFalse(log.toString(), log.toString().contains("secret42"));
	}

	/** Logon through the session that takes host and port from the page. */
	static String connectTo(String sid, String host, int port) throws Exception
	{
		connector(sid, page("init", "1", LOGON, LOGON_PAGE, null));
		// The OtherHost session takes host address and port from the page properties instead of
		// sessions.xml.
		return connector(sid, page("invoke", "1", LOGON, LOGON_PAGE, "onConnect") + prop("sessionName", "OtherHost")
				+ prop("hostAddress", host) + prop("hostPort", Integer.toString(port)) + prop("userName", "demo")
				+ prop("password", "demo")).body();
	}

	@Test
	public void logonErrorsAnswerTheirMessages() throws Exception
	{
		String r = connect("NAT_badlogon", "StandIn", "demo", "wrong");
		assertTrue(r, r.contains(record("logonMsg", "Logon failed: user or password wrong")));
		int closed;
		// The socket is closed on leaving the try, so a later connect to that port is expected to
		// be refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			closed = s.getLocalPort();
		}
		r = connectTo("NAT_nohost", InetAddress.getLoopbackAddress().getHostAddress(), closed);
		assertTrue(r, r.contains("Cannot connect to host " + InetAddress.getLoopbackAddress().getHostAddress()));
		HostStandIn newer = new HostStandIn(0, "demo:demo", 5, 6);
		newer.start();
		try
		{
			r = connectTo("NAT_oldhost", InetAddress.getLoopbackAddress().getHostAddress(), newer.getPort());
			assertTrue(r, r.contains("too old"));
		}
		finally
		{
			// Stopped in finally so that its port is released even when the assertion fails.
			newer.stop();
		}
	}

	@Test
	public void aNwoSessionErrorShowsItsMessageOnTheErrorPage() throws Exception
	{
		HttpResponse<String> r = browser().send(HttpRequest.newBuilder(URI.create(base() + "/servlet/NwoSession?natserver="
				+ InetAddress.getLoopbackAddress().getHostAddress() + "&natport=" + s_host.getPort()
				+ "&natuser=nobody&natprog=WEBIO")).GET().build(), HttpResponse.BodyHandlers.ofString());
		// A failed logon still answers status 200, with an error page that carries the host's
		// message.
		assertEquals(200, r.statusCode());
		assertTrue(r.body(), r.body().contains("<p>Logon to Natural host failed. </p>"));
		assertTrue(r.body(), r.body().contains("Message from Natural: Logon failed: user or password wrong"));
	}
}
