/*
 * Drives the embedded web application over HTTP through the TestServer helpers: base() starts it
 * once, get() calls the start servlets, and connector() posts request strings built from tag() and
 * prop(), whose answers are checked for record() strings. The round-trip test threads one session
 * id through init, invoke, model, removeprocess and removesession, so its requests must run in
 * that order. InteractionSessionMgr.s_singleton is read directly to check server-side state.
 */
package com.zallador.cis.server;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.net.http.HttpResponse;

import org.junit.Test;

import com.zallador.cis.server.testadapters.StartHandler;

/** Start, opening a page, and the page round trip through the Connector. */
public class CoreTest
{
	static final String HELLO = "com.zallador.cis.server.testadapters.HelloAdapter";
	static final String PAGE = "/cisdemos/hello.html";

	@Test
	public void startRunsTheHandlersOfStartapps() throws Exception
	{
		// base() starts the server if no earlier test did, which runs the start handlers; without
		// it the checks below could see nulls.
		base();
		assertNotNull(InteractionSessionMgr.s_singleton);
		assertNotNull(StartHandler.s_startedWith);
		assertNotNull(CISConfig.getInstance());
	}

	@Test
	public void startCISPageAnswersTheOpenerOfThePage() throws Exception
	{
		HttpResponse<String> r = get("/servlet/StartCISPage?PAGEURL=" + enc(PAGE));
		assertEquals(200, r.statusCode());
		// The opener names the page under the context path, e.g. "/cis" + "/cisdemos/hello.html".
		assertTrue(r.body(), r.body().contains(CONTEXT + PAGE));
		assertTrue(r.body().contains("showPage("));

		// Without PAGEURL the servlet still answers, with the error text in the body; the status
		// is not checked.
		r = get("/servlet/StartCISPage");
		assertTrue(r.body().contains("ERROR: The page to be displayed is not specified, parameter PAGEURL"));
	}

	@Test
	public void startCISPageWithParamsMergesItsInitParams() throws Exception
	{
		HttpResponse<String> r = get("/servlet/StartAbout?custom=1");
		assertEquals(200, r.statusCode());
		// The page comes from the servlet's init parameters, and the query parameter custom=1 is
		// merged in beside it.
		assertTrue(r.body(), r.body().contains(CONTEXT + "/HTMLBasedGUI/com.zallador.cis.workplace.MFWorkplaceAbout.html"));
		assertTrue(r.body(), r.body().contains("custom=1"));
	}

	@Test
	public void roundTripInitSetInvokeAndDelta() throws Exception
	{
		String sid = "CASA_rt";
		String init = connector(sid, tag("init", "P1", HELLO, PAGE, null) + prop("name", "World")).body();
		// The first answer of a process starts with "l", which Answer skips before reading
		// records.
		assertTrue(init, init.startsWith("l"));
		// record("name", "World") is "p0400005nameWorld": p, 04 for the name length, 00005 for the
		// value length, then name and value.
		assertTrue(init, init.contains(record("name", "World")));
		assertTrue(init, init.contains(record("greeting", "")));

		String invoked = connector(sid, tag("invoke", "P1", HELLO, PAGE, "onGreet") + prop("name", "Ann")).body();
		assertTrue(invoked, invoked.contains(record("greeting", "Hello Ann")));

		// lastIndexOf('x') + 3 skips the x and its two-digit length, which holds only while the x
		// record is last and its value has no x.
		String delta = invoked.substring(invoked.lastIndexOf('x') + 3);
		// Sending the delta back asks only for what changed after it, so the unchanged greeting is
		// absent and no leading "l" appears.
		String next = connector(sid, tag("model", "P1", HELLO, PAGE, null) + "<x x=\"" + delta + "\"/>").body();
		assertFalse(next, next.startsWith("l"));
		assertFalse(next, next.contains(record("greeting", "Hello Ann")));

		assertEquals("", connector(sid, tag("removeprocess", "P1", HELLO, PAGE, null)).body());
		assertEquals(200, connector(sid, tag("removesession", "P1", HELLO, PAGE, null)).statusCode());
		assertNull(InteractionSessionMgr.s_singleton.getSession(sid, null, false));
	}

	@Test
	public void anInitWithoutPageNameAnswersTheModel() throws Exception
	{
		// tag() derives pagename="hello" from the page URL; removing it checks that the model is
		// still answered.
		String init = connector("CASA_np", tag("init", "P1", HELLO, PAGE, null).replace(" pagename=\"hello\"", "")).body();
		assertTrue(init, init.contains(record("greeting", "")));
	}

	@Test
	public void anAdapterThatThrowsAnswersTheErrorPage() throws Exception
	{
		String sid = "CASA_err";
		connector(sid, tag("init", "P1", HELLO, PAGE, null));
		// onFail throws, and the answer names the error page (nextPage, ErrorReaction) instead of
		// failing the request.
		String r = connector(sid, tag("invoke", "P1", HELLO, PAGE, "onFail")).body();
		assertTrue(r, r.contains("nextPage"));
		assertTrue(r, r.contains("ErrorReaction"));
	}

	@Test
	public void aRequestWithoutSessionIsRefused() throws Exception
	{
		// An empty session id and body are refused with 400.
		assertEquals(400, connector("", "").statusCode());
	}
}
