/*
 * Runs a recorded trace as a load test and reports the results. onExecute checks the trace name,
 * thread count and repeat count, and builds a fresh timestamped CSV result path. It then starts
 * the requested number of daemon TraceThreads, with an optional pause between starts; each replays
 * the trace directory against m_host through RecordedSequence, all given the same result file.
 * readRecordData runs after starting, on each refresh and before PDF export; it parses that file,
 * aggregates calls per request and rebuilds m_requestReport. getExecuteStatus lets the UI poll
 * whether all threads have finished.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.trace.RecordedSequence;
import com.zallador.cis.server.util.REPORTInfo;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.CTimeStamp;
import com.zallador.cis.util.VectorUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class TraceAdapter extends Adapter {

	//Konstanten 
	final String				ML_APP			= "CIS_TOOLS";

	//Aktionen 
	int							m_threadcount	= 1;

	/**
	 * Set through setTraceName, which also derives m_resultFile from it.
	 */
	String						m_traceName;

	String						m_host			= "http://localhost:51000";

	/**
	 * Parent of all trace directories; the trace itself is the subdirectory named by m_traceName.
	 */
	String						m_directory		= CISConfig.getInstance().getRecordDirectory();

	int							m_repeat		= 10;

	int							m_wait			= 0;

	/**
	 * Pause bounds in milliseconds between thread starts; onExecute combines them into a fixed or
	 * random pause.
	 */
	int							m_sleepMin		= 0;

	int							m_sleepMax		= 0;

	/**
	 * Path of the CSV that every thread of a run is given and that readRecordData reads;
	 * recomputed on each setTraceName.
	 */
	String						m_resultFile;

	//Ergebnisse 
	REPORTInfo					m_requestReport	= new TraceReportInfo();

	REPORTInfo					m_timeReport	= new REPORTInfo();
	//Arbeitsbereiche

	private ArrayList			m_threads		= new ArrayList();

	//********************************
	// Getter und Setter für Aktionen 
	//********************************
	public int getThreadcount() {
		return m_threadcount;
	}

	public void setThreadcount(int threadcount) {
		this.m_threadcount = threadcount;
	}

	public String getTraceName() {
		return m_traceName;
	}

	public void setTraceName(String name) {
		m_traceName = name;
		// The directory is read now, so a later setDirectory changes m_resultFile only when
		// onExecute calls this again; the timestamp gives each run its own file such as
		// <dir>/login/traceresults_<ts>.csv.
		String ts = (new CTimeStamp(new Date())).getYYYYMMDDHHMMSSMMM();
		m_resultFile = m_directory + "/" + m_traceName + "/traceresults_" + ts + ".csv";
	}

	public String getHost() {
		return m_host;
	}

	public void setHost(String host) {
		m_host = host;
	}

	public String getDirectory() {
		return m_directory;
	}

	public void setDirectory(String directory) {
		m_directory = directory;
	}

	public int getRepeat() {
		return m_repeat;
	}

	public void setRepeat(int repeat) {
		m_repeat = repeat;
	}

	public int getWait() {
		return m_wait;
	}

	public void setWait(int wait) {
		m_wait = wait;
	}
	
	public int getSleepMin() {
		return m_sleepMin;
	}

	public void setSleepMin(int sleepMin) {
		m_sleepMin = sleepMin;
	}
	
	public int getSleepMax() {
		return m_sleepMax;
	}

	public void setSleepMax(int sleepMax) {
		m_sleepMax = sleepMax;
	}

	//********************************
	// Getter für Ergebnisse 
	//********************************
	public REPORTInfo getRequestReport() {
		return m_requestReport;
	}
	
	public REPORTInfo getTimeReport() {
		return m_timeReport;
	}

	public boolean getExecuteStatus() {
		// True when no thread is alive, including before any run when the list is empty.
		for (Iterator iter = m_threads.iterator(); iter.hasNext();) {
			Thread thread = (Thread) iter.next();
			if (thread.isAlive()) {
				return false;
			}
		}
		return true;
	}

	//********************************
	// Dienste für onExecute 
	//********************************
	public void onExecute() {
		if (m_traceName == null || m_traceName.trim().length() == 0) {
			outputMessage(MT_ERROR, replaceLiteral(ML_APP, "trc.nameoftrace"));
			return;
		}
		if (m_threadcount <= 0) {
			outputMessage(MT_ERROR, replaceLiteral(ML_APP, "trc.threadc"));
			return;
		}
		if (m_repeat <= 0) {
			outputMessage(MT_ERROR, replaceLiteral(ML_APP, "trc.repeatc"));
			return;
		}
		// Re-deriving the result path gives this run a new timestamped file instead of reusing the
		// name from an earlier run.
		setTraceName(m_traceName);
		// Threads of an earlier run are dropped from the list, so status and report count only
		// this run's threads; any still running go on as daemons.
		m_threads.clear();
		Random r = null;
		// Random pauses need a range: with min 100 and max 300 each pause is 100 plus 0 to 199, so
		// 100 to 299 ms; with max 0 or max not above min, r stays null and the pause is fixed at
		// min.
		if (m_sleepMin >= 0 && m_sleepMax > 0 && m_sleepMax > m_sleepMin) {
			r = new Random();
		}
		for (int i = 0; i < m_threadcount; i++) {
			TraceThread trace = new TraceThread();
			m_threads.add(trace);
			trace.start();
			try {
				// With min 0 and no range there is no pause, so all threads start at once.
				if (m_sleepMin > 0 || r != null) {
					int sleepTime = m_sleepMin;
					if (r != null) {
						sleepTime += r.nextInt(m_sleepMax - m_sleepMin);
					}
					// An interrupted sleep is swallowed and the next thread starts at once.
					Thread.currentThread().sleep(sleepTime);
				}
			}
			catch (Exception ex) {
			}
		}
		try {
			// The report is built right after starting, so it can show a partial result while
			// threads still work; onRefresh updates it later.
			readRecordData();
		}
		catch (Throwable th) {
			// Any failure, such as a non-numeric duration in the CSV, is shown as an error message
			// instead of propagating.
			outputMessage(MT_ERROR, th.toString());
		}
	}

	//********************************
	// Dienste für onRefresh 
	//********************************
	public void onRefresh() {
		try {
			readRecordData();
		}
		catch (Throwable th) {
			outputMessage(MT_ERROR, th.toString());
		}
	}

	//********************************
	// Validierung und WertehilfsDienste 
	//********************************
	public ValidValueLine[] findValidValuesForTraceName() {
		// Offers each subdirectory of m_directory as a trace name.
		String[] traceNames = FileManager.getDirectoryNamesOfDirectory(m_directory);
		ValidValueLine[] validValues = new ValidValueLine[traceNames.length];
		for (int ii = 0; ii < traceNames.length; ii++) {
			validValues[ii] = new ValidValueLine(traceNames[ii]);
		}
		return validValues;
	}

	//*********************************
	//Interne Methoden 
	//*********************************
	private void readRecordData() {
		// Keyed by request name; each RequestInfo sums calls, durations and outcomes for that
		// request.
		HashMap requests = new HashMap();
		ArrayList errors = new ArrayList();
		String[] lines = FileManager.readTextFileIntoStrings(m_resultFile, false);
		for (int ii = 0; ii < lines.length; ii++) {
			String line = lines[ii];
			String[] fields = CSVManager.decodeString(line);
			// Lines with fewer than six CSV fields are skipped; field 1 is the request, 4 the
			// duration, 5 the result code and the optional 6 a comment.
			if (fields.length < 6) {
				continue;
			}
			String request = fields[1];
			// A non-integer duration throws here, before the report is cleared, so the previous
			// report stays as it was.
			int duration = new Integer(fields[4]).intValue();
			String result = fields[5];
			RequestInfo requestInfo = (RequestInfo) requests.get(request);
			if (requestInfo == null) {
				requestInfo = new RequestInfo();
				requestInfo.request = request;
				requests.put(request, requestInfo);
			}
			requestInfo.count++;
			requestInfo.duration += duration;
			if (requestInfo.max < duration) {
				requestInfo.max = duration;
			}
			if (requestInfo.min > duration) {
				requestInfo.min = duration;
			}
			// Only result code 0 counts as success; every other code is counted as an error and
			// listed with its comment.
			if (result.equals("0")) {
				requestInfo.countOK++;
			}
			else {
				requestInfo.countERROR++;
				ErrorInfo errInf = new ErrorInfo();
				errInf.result = result;
				errInf.request = request;
				errInf.comment = "";
				if (fields.length >= 7) {
					errInf.comment = fields[6];
				}
				errors.add(errInf);
			}
		}
		Vector requestObjects = new Vector();
		for (Iterator iter = requests.values().iterator(); iter.hasNext();) {
			requestObjects.addElement(iter.next());
		}
		// Sorted ascending by request so the overview table has a stable order, which HashMap
		// iteration would not give.
		VectorUtil.sortVector(requestObjects, "request", true);
		int workingThreads = 0;
		int finishedThreads = 0;
		for (Iterator iter = m_threads.iterator(); iter.hasNext();) {
			Thread thread = (Thread) iter.next();
			if (thread.isAlive()) {
				workingThreads++;
			}
			else {
				finishedThreads++;
			}
		}
		// The report is rebuilt from scratch on each read, so repeated refreshes do not stack
		// tables.
		m_requestReport.clear();
		m_requestReport.addText(replaceLiteral(ML_APP, "report.tracethreads"));
		m_requestReport.addNewTable();
		m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.working"), "70");
		m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.finish"), "70");
		m_requestReport.addNewLine();
		m_requestReport.addContentCell("" + workingThreads);
		m_requestReport.addContentCell("" + finishedThreads);
		m_requestReport.addVerticalDistance("20");
		m_requestReport.addText(replaceLiteral(ML_APP, "report.overview"));
		m_requestReport.addNewTable();
		m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.request"), "200");
		m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.calls"), "50");
		m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.ok"), "50");
		m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.err"), "50");
		m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.dura"), "80");
		m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.min"), "80");
		m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.max"), "80");
		for (Iterator iter = requestObjects.iterator(); iter.hasNext();) {
			RequestInfo reqInf = (RequestInfo) iter.next();
			m_requestReport.addNewLine();
			m_requestReport.addContentCell(reqInf.request);
			m_requestReport.addContentCell("" + reqInf.count);
			m_requestReport.addContentCell("" + reqInf.countOK);
			m_requestReport.addContentCell("" + reqInf.countERROR);
			// Integer average; each entry has a count of at least 1, e.g. durations 120, 80 and
			// 100 give 300 / 3 = 100 with min 80 and max 120.
			m_requestReport.addContentCell("" + reqInf.duration / reqInf.count);
			m_requestReport.addContentCell("" + reqInf.min);
			m_requestReport.addContentCell("" + reqInf.max);
		}
		// The error table appears only when at least one call failed.
		if (errors.size() > 0) {
			m_requestReport.addVerticalDistance("20");
			m_requestReport.addText(replaceLiteral(ML_APP, "report.deterr"));
			m_requestReport.addNewTable();
			m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.code"), "50");
			m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.request"), "200");
			m_requestReport.addHeadlineCell(replaceLiteral(ML_APP, "report.comment"), "600");
			for (Iterator iter = errors.iterator(); iter.hasNext();) {
				ErrorInfo errInf = (ErrorInfo) iter.next();
				m_requestReport.addNewLine();
				m_requestReport.addContentCell(errInf.result);
				m_requestReport.addContentCell(errInf.request);
				m_requestReport.addContentCell(errInf.comment);
			}
		}
		m_requestReport.addVerticalDistance("20");
		m_requestReport.addText(replaceLiteral(ML_APP, "report.trcfilename", m_resultFile));
	}

	//********************************
	// Klassen mit den Ergebnissen 
	//********************************
	public class RequestInfo {
		public String	request		= "";

		public long		duration	= 0;

		public int		count		= 0;

		/**
		 * Starts at the opposite extremes so the first duration replaces both min and max.
		 */
		public int		min			= Integer.MAX_VALUE;

		public int		max			= Integer.MIN_VALUE;

		public int		countOK;

		public int		countERROR;

		public String getRequest() {
			return request;
		}
	}

	public class ErrorInfo {
		public String	request	= "";

		public String	result	= "";

		public String	comment	= "";
	}

	//********************************
	// Zusätzliche ThreadClass 
	//********************************
	public class TraceThread extends Thread {

		public TraceThread() {
			// Daemon threads do not keep the VM alive, so a run in progress ends when the VM
			// exits.
			setDaemon(true);
		}

		@Override
		public void run() {
			// The adapter's fields are read when the thread runs, not when it is created.
			RecordedSequence seq = new RecordedSequence(m_directory + "/" + m_traceName, m_host, m_resultFile, m_repeat, m_wait);
			seq.execute();
		}
	}

	//*********************************
	//Implementierung der Adapterfähigkeit 
	//*********************************
	@Override
	public void init() {
		// Checks the session package before binding both reports to this adapter as their model.
		InteractionSessionMgr.s_singleton.checkPackage(findSessionId());
		m_requestReport.setModel(this);
		m_timeReport.setModel(this);
	}

	// Klasse für den Report der Trace-Ergebnisse 
	public class TraceReportInfo extends REPORTInfo {
		@Override
		//Lokale StandardMethode von REPORTInfo überschreiben, damit Daten vorher ein Mal aktuell geholt werden.
		public void onGeneratePDF() {
			TraceAdapter.this.onRefresh();
			if (!m_setData) {
				TraceAdapter.this.outputMessage(Adapter.MT_WARNING, "Report is empty.");
				return;
			}
			super.onGeneratePDF();
		}
	}
}
