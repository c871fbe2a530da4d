/*
 * Starts recording in one session, sends a commented request from a second session, stops
 * recording and checks the request files written under traces/run1. It then replays that trace
 * from a third session with one thread and two repeats, polls for the CSV of results, and reads
 * the request report from the trace page. A second test checks that recording and replay both
 * refuse to start without a trace name.
 */
package com.zallador.cis.editor;

import static com.zallador.cis.editor.EditorTest.*;
import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

/** The trace pages record the requests of the client into request files and replay them. */
public class TraceTest
{
	/**
	 * Adapter classes and pages of the recording and replay pages, and the demo adapter whose
	 * request gets recorded.
	 */
	static final String RECORD = "com.zallador.cis.editor.TraceRecordAdapter";
	static final String RECORDPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.tracerecord.html";
	static final String TRACE = "com.zallador.cis.editor.TraceAdapter";
	static final String TRACEPAGE = "/HTMLBasedGUI/com.zallador.cis.editor.trace.html";
	static final String HELLO = "com.zallador.cis.server.testadapters.HelloAdapter";

	@Test
	public void recordsAndReplaysRequests() throws Exception
	{
		Path traces = root().resolve("traces");
		connector("TR_rec", tag("init", "P1", RECORD, RECORDPAGE, null));
		connector("TR_rec", tag("invoke", "P1", RECORD, RECORDPAGE, "onStartRecording") + prop("traceDirectory", traces.toString())
				+ prop("traceName", "run1"));
		// The comment posted here is attached to the next recorded request, found as an
		// X-Trace-Comment header in the TR_app file.
		connector("TR_rec", tag("model", "P1", RECORD, RECORDPAGE, null) + prop("comment", "greeting"));
		connector("TR_app", tag("init", "P1", HELLO, "/cisdemos/hello.html", null) + prop("name", "World"));
		connector("TR_rec", tag("invoke", "P1", RECORD, RECORDPAGE, "onStopRecording"));
		File[] files = traces.resolve("run1").toFile().listFiles();
		// Sorting puts the files in name order; files[1] is then the TR_app request carrying the
		// comment.
		Arrays.sort(files);
		assertEquals(3, files.length);
		String recorded = Files.readString(files[1].toPath());
		assertTrue(recorded, recorded.startsWith("POST /cis/servlet/Connector?SESSIONID=TR_app\n"));
		assertTrue(recorded, recorded.contains("\nX-Trace-Comment: greeting\n") && recorded.contains(HELLO));

		// host is base() with its trailing CONTEXT cut off.
		String host = base().substring(0, base().length() - CONTEXT.length());
		connector("TR_play", tag("init", "P1", TRACE, TRACEPAGE, null));
		connector("TR_play", tag("invoke", "P1", TRACE, TRACEPAGE, "onExecute") + prop("directory", traces.toString())
				+ prop("traceName", "run1") + prop("host", host) + prop("threadcount", "1") + prop("repeat", "2"));
		Path results = null;
		// Replay runs in the background, so the loop polls every 100 ms for up to 100 rounds,
		// about ten seconds, until the CSV has six lines: three recorded requests times two
		// repeats.
		for (int i = 0; i < 100 && (results == null || Files.readAllLines(results).size() < 6); i++)
		{
			Thread.sleep(100);
			File[] csv = traces.resolve("run1").toFile().listFiles((d, n) -> n.endsWith(".csv"));
			results = csv.length == 0 ? null : csv[0].toPath();
		}
		// run;request;start;status;duration;result;comment
		java.util.List<String> lines = Files.readAllLines(results);
		assertEquals(6, lines.size());
		assertTrue(lines.get(4), lines.get(4).matches("2;" + files[1].getName() + ";\\d+;200;\\d+;0;greeting"));
		// The CSV has no header line: every line starts with run 1 or 2 and shows status 200 and
		// result 0.
		for (String line : lines)
			assertTrue(line, line.matches("[12];.*;200;\\d+;0;.*"));
		// the trace page shows the replay's request report
		String report = connector("TR_play", tag("invoke", "P1", TRACE, TRACEPAGE, "onRefresh")).body();
		// The report row for the commented request holds its file name followed by 2, 2 and 0.
		assertTrue(report, report.contains("<tr><td>" + files[1].getName() + "</td><td>2</td><td>2</td><td>0</td>"));
		assertTrue(report, report.contains("timeReport"));
	}

	@Test
	public void recordingAndReplayNeedATraceName() throws Exception
	{
		connector("TR_err", tag("init", "P1", RECORD, RECORDPAGE, null));
		String r = connector("TR_err", tag("invoke", "P1", RECORD, RECORDPAGE, "onStartRecording") + prop("traceDirectory", "/tmp")).body();
		assertEquals("Please first enter the name of the trace.", value(r, "messageLongText"));
		// The trace page is inited as P2 in the same session as the recording page.
		connector("TR_err", tag("init", "P2", TRACE, TRACEPAGE, null));
		r = connector("TR_err", tag("invoke", "P2", TRACE, TRACEPAGE, "onExecute")).body();
		assertEquals("Please enter the name of the trace.", value(r, "messageLongText"));
	}
}
