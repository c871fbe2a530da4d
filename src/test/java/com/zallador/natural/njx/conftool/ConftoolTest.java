/*
 * Drives the configuration tool pages of the running web application and checks their answers and
 * the files they write. send builds one request from an event type, an adapter class, a page and
 * property pairs, and has reads properties back from the answer. Each test keeps its own session
 * id, so page state is carried from init to the later invoke requests of that id. Files written
 * under root() persist between tests, and the encryption test restores sessions.xml when it
 * finishes.
 */
package com.zallador.natural.njx.conftool;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

import com.zallador.cis.server.Connector;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.ServerLog;

/** The configuration tool pages (njxruntimetools) through the running web application. */
public class ConftoolTest
{
	/**
	 * Adapter names are short class names and are qualified with this package before being sent.
	 */
	static final String PKG = "com.zallador.natural.njx.conftool.";

	/**
	 * props are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException. A null
	 * method is passed on unchanged, as every init call here does.
	 */
	static String send(String sid, String type, String adapter, String page, String method, String... props) throws Exception
	{
		StringBuilder b = new StringBuilder(tag(type, "P1", PKG + adapter, "/njxruntimetools/" + page + ".html", method));
		for (int i = 0; i < props.length; i += 2)
			b.append(prop(props[i], props[i + 1]));
		return connector(sid, b.toString()).body();
	}

	/** Whether the answer holds the property with the value, as a plain or as a name-indexed record. */
	static boolean has(String r, String name, String value)
	{
		// A plain record is checked first. Otherwise the indexed form is tried for index widths 1
		// to 3.
		if (r.contains(record(name, value)))
			return true;
		for (int w = 1; w <= 3; w++)
		{
			// The name part is "s", the width, the name length as two digits, the index, then the
			// name. For example, name "valid" with width 1 gives the pattern s105(\d{1})valid.
			Matcher m = Pattern.compile("s" + w + String.format("%02d", name.length()) + "(\\d{" + w + "})" + Pattern.quote(name)).matcher(r);
			// Only the first name match for each width is used. Its index must be followed by a
			// value part: "q", the width as two digits, the value length as five digits, the same
			// index, then the value. For example, index 3 and value "true" give q01000043true.
			if (m.find() && r.contains("q" + String.format("%02d", w) + String.format("%05d", value.length()) + m.group(1) + value))
				return true;
		}
		return false;
	}

	/**
	 * Reads a file of the deployed web application relative to the server root, so it sees what
	 * the tool saved.
	 */
	static String file(String path) throws Exception
	{
		return Files.readString(root().resolve(path));
	}

	@Test
	public void mainPageMenuSwitchesTheSubpage() throws Exception
	{
		String page = "/njxruntimetools/njxruntimetoolsmain.html";
		// StartCISPage must embed the page under the context path before the page itself is
		// fetched.
		assertTrue(get("/servlet/StartCISPage?PAGEURL=" + enc(page)).body().contains(CONTEXT + page));
		assertEquals(200, get(page).statusCode());
		String r = send("CT_main", "init", "MainConftoolAdapter", "njxruntimetoolsmain", null);
		assertTrue(r, r.contains("Monitoring Tool") && r.contains("njxsessionconfiguration.html"));
		// Choosing the fourth menu item must replace the session subpage with the monitoring
		// subpage.
		r = send("CT_main", "invoke", "MainConftoolAdapter", "njxruntimetoolsmain", "mymenu.items[3].onSelectMenuItem");
		assertTrue(r, r.contains("njxmonitoringtool.html"));
		assertFalse(r, r.contains("njxsessionconfiguration.html"));
	}

	@Test
	public void sessionIsEditedValidatedAndSavedAndAUserAdded() throws Exception
	{
		String sid = "CT_sess", list = "SessionConfigurationAdapter", edit = "EditSessionAdapter";
		String r = send(sid, "init", list, "njxsessionconfiguration", null);
		assertTrue(r, r.contains("StandInWebIO") && r.contains("demo"));
		r = send(sid, "invoke", list, "njxsessionconfiguration", "sessions.items[0].markDoEdit");
		assertTrue(r, r.contains("njxeditsession"));

		send(sid, "init", edit, "njxeditsession", null);
		// the shipped session passes the tool's own checks; without an id it is not saved
		r = send(sid, "invoke", edit, "njxeditsession", "onValidate");
		assertTrue(r, has(r, "valid", "true"));
		r = send(sid, "invoke", edit, "njxeditsession", "onSave", "njxSession.id", "");
		assertTrue(r, has(r, "statusId", "ERROR") && has(r, "valid", "false"));
		assertFalse(r, r.contains("njxsessionconfiguration"));
		// A non-numeric port must flag only the port. The answer also still has to render the
		// connection section.
		r = send(sid, "invoke", edit, "njxeditsession", "onValidate", "njxSession.port", "47x1");
		assertTrue(r, has(r, "statusPort", "ERROR"));
		assertTrue(r, r.contains("Natural Connection&nbsp;"));
		// The port is now valid, but the id of the existing session is refused.
		r = send(sid, "invoke", edit, "njxeditsession", "onValidate", "njxSession.port", "4712", "njxSession.id", "StandInWebIO");
		assertTrue(r, has(r, "statusId", "ERROR"));
		assertFalse(r, has(r, "statusPort", "ERROR"));
		r = send(sid, "invoke", edit, "njxeditsession", "onValidate", "njxSession.id", "StandIn2");
		assertTrue(r, has(r, "valid", "true"));
		r = send(sid, "invoke", edit, "njxeditsession", "onSave");
		assertTrue(r, r.contains("njxsessionconfiguration"));

		// Reloading the list page comes before the file check.
		send(sid, "init", list, "njxsessionconfiguration", null);
		String xml = file("WEB-INF/sessions.xml");
		assertTrue(xml, xml.contains("id=\"StandIn2\"") && xml.contains("<natural_port>4712</natural_port>"));
		assertTrue(xml, xml.contains("id=\"StandInWebIO\""));

		send(sid, "invoke", list, "njxsessionconfiguration", "onSaveNewUser", "njxNewUser.userName", "ann", "njxNewUser.pwd", "pw");
		assertTrue(file("WEB-INF/sessions.xml").contains("id=\"ann\""));
	}

	@Test
	public void withTheKeyAPasswordIsStoredEncryptedAndReadBack() throws Exception
	{
		// the sessions keep their passwords encrypted; a node's start sets the key
		Path f = root().resolve("WEB-INF/sessions.xml");
		String before = Files.readString(f);
		// Starts from the shipped sessions.xml, with each empty unencrypted password marked as
		// encrypted, so the key applies to an existing session.
		Files.writeString(f, Files.readString(Path.of("src/main/webapp/WEB-INF/sessions.xml")).replace("encrypted=\"false\" pwd=\"\"", "encrypted=\"true\" pwd=\"\""));
		System.setProperty("njx.passwd.key", "conftool test key");
		try
		{
			String sid = "CT_key", list = "SessionConfigurationAdapter", edit = "EditSessionAdapter";
			send(sid, "init", list, "njxsessionconfiguration", null);
			// The third listed session is the one edited, and it is edited again under the second
			// session id.
			send(sid, "invoke", list, "njxsessionconfiguration", "sessions.items[2].markDoEdit");
			send(sid, "init", edit, "njxeditsession", null);
			send(sid, "invoke", edit, "njxeditsession", "onSave", "njxSession.pwd", "secret7");
			send(sid, "init", list, "njxsessionconfiguration", null);
			String xml = file("WEB-INF/sessions.xml");
			// After the save, the file holds neither the plain password nor the empty encrypted
			// entry.
			assertFalse(xml, xml.contains("secret7") || xml.contains("encrypted=\"true\" pwd=\"\""));

			send("CT_key2", "init", list, "njxsessionconfiguration", null);
			send("CT_key2", "invoke", list, "njxsessionconfiguration", "sessions.items[2].markDoEdit");
			// A fresh session id opens the edit page, so the password shown there must have been
			// decrypted from the file.
			String r = send("CT_key2", "init", edit, "njxeditsession", null);
			assertTrue(r, r.contains(record("pwd", "secret7")));
		}
		finally
		{
			// Clearing the key and restoring the file keeps later tests from running with
			// encrypted passwords.
			System.clearProperty("njx.passwd.key");
			Files.writeString(f, before);
		}
	}

	@Test
	public void anEditIsRefusedWhileTheTimeoutIsOutOfRange() throws Exception
	{
		String sid = "CT_bad", list = "SessionConfigurationAdapter";
		send(sid, "init", list, "njxsessionconfiguration", null);
		// A timeout of 43201 makes the page invalid. While it stays invalid, the edit request
		// below answers with a correction message and no next page.
		String r = send(sid, "invoke", list, "njxsessionconfiguration", "onLastActivityTimeoutChanged", "nwoGlobals.lastActivityTimeout", "43201");
		assertTrue(r, has(r, "valid", "false"));
		r = send(sid, "invoke", list, "njxsessionconfiguration", "sessions.items[0].markDoEdit");
		assertTrue(r, r.contains("Please first correct the errornous fields."));
		assertFalse(r, has(r, "nextPage", "njxeditsession"));
	}

	@Test
	public void loggingPageSavesTheLoggingConfigurationWhichIsInForceAfterARestart() throws Exception
	{
		send("CT_log", "init", "LoggingConfigurationAdapter", "njxloggingconfiguration", null);
		String r = send("CT_log", "invoke", "LoggingConfigurationAdapter", "njxloggingconfiguration", "onSaveConfiguration",
				"njxLogger.level", "FINEST", "njxLogger.fileCount", "7");
		assertTrue(r, r.contains("Logging settings have been saved."));
		String xml = file("WEB-INF/logging.xml");
		assertTrue(xml, xml.contains("FINEST") && xml.contains("7"));

		// the web application starts again in a fresh logging state
		Logger natural = Logger.getLogger("com.zallador.natural");
		// Clearing the level means that after the restart the level can only have been set by the
		// saved logging.xml.
		natural.setLevel(null);
		// The servlet context held by Connector is Jetty's, which leads to the WebAppContext that
		// can be stopped and started.
		WebAppContext web = (WebAppContext) ((ContextHandler.Context) Connector.s_servletContext).getContextHandler();
		web.stop();
		web.start();
		assertEquals(Level.FINEST, natural.getLevel());
		// Resets the level so FINEST does not carry into other tests.
		natural.setLevel(null);
	}

	@Test
	public void cisconfigPageValidatesAndSaves() throws Exception
	{
		String sid = "CT_cfg", a = "NjxAjaxConfiguration", p = "njxajaxconfiguration";
		send(sid, "init", a, p, null);
		// Interval 0 and date range 100 are both refused; 3000 and 2000 are accepted below.
		String r = send(sid, "invoke", a, p, "onValidate", "njxAjaxSettings.monitoringthreadinterval", "0",
				"njxAjaxSettings.completedateinputrange", "100");
		assertTrue(r, has(r, "statusmonitoringthreadinterval", "ERROR"));
		assertTrue(r, has(r, "statuscompletedateinputrange", "ERROR"));
		assertTrue(r, has(r, "valid", "false"));
		r = send(sid, "invoke", a, p, "onValidate", "njxAjaxSettings.monitoringthreadinterval", "3000",
				"njxAjaxSettings.completedateinputrange", "2000");
		assertTrue(r, has(r, "valid", "true"));
		send(sid, "invoke", a, p, "onSave");
		String xml = file("cis/config/cisconfig.xml");
		assertTrue(xml, xml.contains("monitoringthreadinterval=\"3000\""));
	}

	@Test
	public void monitoringListsAndRemovesASessionAndShowsTheServerLog() throws Exception
	{
		// An init under a separate session id creates the session that the monitoring page must
		// list and remove.
		send("CT_victim", "init", "MainConftoolAdapter", "njxruntimetoolsmain", null);
		String sid = "CT_mon", a = "NjxMonitoringToolAdapter", p = "njxmonitoringtool";
		String r = send(sid, "init", a, p, null);
		assertTrue(r, r.contains("CT_victim"));
		send(sid, "invoke", a, p, "removeSession", "selectedSession.sessionId", "CT_victim");
		// An empty selection refreshes the whole list rather than a single session.
		r = send(sid, "invoke", a, p, "refresh", "selectedSession.sessionId", "");
		assertFalse(r, r.contains("CT_victim"));
		// The removal must reach the session manager itself, not only the listed rows.
		assertNull(InteractionSessionMgr.s_singleton.getSession("CT_victim", null, false));

		r = send(sid, "invoke", a, p, "showServerLogResponsive");
		assertTrue(r, r.contains("njxserverlog"));
		// A known line is appended so the server log page can be checked for it.
		ServerLog.append("I", "conftool test line");
		r = send(sid, "init", "NjxServerLogAdapter", "njxserverlog", null);
		assertTrue(r, has(r, "title", "Server Log"));
		assertTrue(r, r.contains("conftool test line"));
	}
}
