/*
 * Starts the web application with a monitoring thread at interval 20 and sessiontimeout 1, opens a
 * session, and then polls the dated server log until the timeout line for that session appears.
 * The session must then be gone from the manager.
 */
package com.zallador.cis.server;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With startmonitoringthread="true" the monitoring thread times idle sessions out
 * (sessiontimeout, every 25th pass of monitoringthreadinterval) and writes the server log.
 */
public class MonitoringThreadTest
{
	/**
	 * Must run before anything calls base(): useCisConfig throws once the server has started.
	 */
	@BeforeClass
	public static void startTheMonitoringThread()
	{
		TestServer.useCisConfig("<cisconfig useownclassloader=\"false\" startmonitoringthread=\"true\" "
				+ "monitoringthreadinterval=\"20\" sessiontimeout=\"1\" languagepacks=\"en;de\"/>");
	}

	@Test
	public void anIdleSessionIsTimedOutAndTheServerLogWritten() throws Exception
	{
		String sid = "CASA_idle";
		connector(sid, tag("init", "P1", CoreTest.HELLO, CoreTest.PAGE, null));
		assertNotNull(InteractionSessionMgr.s_singleton.getSession(sid, null, false));
		Path log = Path.of(Params.getLogDirectoryName(), "serverlog_" + ServerLog.getCurrentServerLogDate() + ".log");
		String line = "[CISMonitoring] I InteractionSessionMgr.timeOutSessions: Timing out session " + sid;
		// Up to 200 polls of 50 ms each, about 10 seconds, before the assertion below.
		for (int i = 0; i < 200 && !(Files.exists(log) && Files.readString(log).contains(line)); i++)
			Thread.sleep(50);
		assertTrue(Files.readString(log).contains(line));
		assertNull(InteractionSessionMgr.s_singleton.getSession(sid, null, false));
	}
}
