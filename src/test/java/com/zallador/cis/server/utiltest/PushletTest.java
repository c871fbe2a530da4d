/*
 * Checks the Pushlet servlet over HTTP. One test keeps a pushlet response open while another
 * request fires an event into it. The other test checks the status codes for incomplete or
 * unmatched requests.
 */
package com.zallador.cis.server.utiltest;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** A pushlet page is answered by the Pushlet servlet and a synchronization event reaches it. */
public class PushletTest
{
	static final String PAGE = "/utiltest/pushlet.html";

	static Answer send(String sid, String type, String param) throws Exception
	{
		return Answer.send(sid, PushletAdapter.class.getName(), PAGE, type, param);
	}

	@Test
	public void synchronizationEventReachesTheOpenPushletResponse() throws Exception
	{
		String url = send("CASA_pushlet", "init", null).get("pushlet.pushletURL");
		assertTrue(url, url.startsWith("../servlet/Pushlet?SESSIONID=CASA_pushlet&SUBSESSIONID=P1&CLASSNAME=" + PushletAdapter.class.getName()));
		// The pushlet URL is relative, so its two leading dots are cut and the rest is appended to
		// the server base.
		HttpResponse<InputStream> r = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(base() + url.substring(2))).GET().build(), HttpResponse.BodyHandlers.ofInputStream());
		assertEquals(200, r.statusCode());
		// The event is fired only after the response is open, so it is pushed into that open
		// response.
		send("CASA_pushlet", "invoke", "onFire");
		String script = "<script language=JavaScript>parent.csciframe.resetCheckIO(); parent.csciframe.submitModel('submit');</script>";
		StringBuilder got = new StringBuilder();
		try (InputStream in = r.body())
		{
			byte[] buf = new byte[4096];
			// Reads until the script arrives or the stream ends.
			for (int n; !got.toString().contains(script) && (n = in.read(buf)) > 0;)
				got.append(new String(buf, 0, n, StandardCharsets.UTF_8));
			// After the pushlet is closed, the drain loop below waits for the response to end.
			send("CASA_pushlet", "invoke", "onClosePushlet");
			while (in.read(buf) > 0)
				;
		}
		assertTrue(got.toString(), got.toString().contains(script));
	}

	@Test
	public void pushletRefusesRequestsWithoutAPushletControl() throws Exception
	{
		send("CASA_nopushlet", "init", null);
		// Without a subsession and class the request gets 400. With a value prop naming language
		// rather than the pushlet property, it gets 404.
		assertEquals(400, get("/servlet/Pushlet?SESSIONID=CASA_nopushlet").statusCode());
		assertEquals(404, get("/servlet/Pushlet?SESSIONID=CASA_nopushlet&SUBSESSIONID=P1&CLASSNAME=" + PushletAdapter.class.getName()
				+ "&VALUEPROP=language&APPLICATION=utiltest").statusCode());
	}
}
