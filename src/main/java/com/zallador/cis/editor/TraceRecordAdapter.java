/*
 * Switches request recording on and off for a named trace and lists that trace's recorded .request
 * files. The run directory is m_traceDirectory plus the trace name. onStartRecording checks both,
 * turns tracing on in TraceVMContext for that directory and creates it; onStopRecording turns
 * tracing off. After every change m_recordedFiles is rebuilt from the directory, and
 * onRemoveSelectedFiles deletes the files the user marked. Ending or destroying the adapter also
 * stops recording, so tracing does not stay on.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.trace.RecordedRequest;
import com.zallador.cis.server.trace.TraceVMContext;
import com.zallador.cis.server.util.TEXTGRIDCollection;

import java.util.Iterator;

public class TraceRecordAdapter extends Adapter {

	//Aktionen
	String					m_traceName;

	/**
	 * Set to 2500 by onStartRecording and back to 0 by onStopRecording.
	 */
	int						m_refreshInterval	= 0;

	//Ergebnisse 
	TEXTGRIDCollection		m_recordedFiles		= new TEXTGRIDCollection();

	//Entwurf 
	String					m_traceDirectory;

	//********************************
	// Getter und Setter für Aktionen
	//********************************
	public String getTraceName() {
		return m_traceName;
	}

	public void setTraceName(String traceName) {
		m_traceName = traceName;
	}

	public String getComment() {
		// Reads and writes go through static RecordedRequest methods, not through a field of this
		// adapter.
		return RecordedRequest.getRequestComment();
	}

	public void setComment(String comment) {
		RecordedRequest.setRequestComment(comment);
	}

	public int getRefreshInterval() {
		return m_refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.m_refreshInterval = refreshInterval;
	}

	//********************************
	// Getter für Ergebnisse 
	//******************************** 
	public TEXTGRIDCollection getRecordedFiles() {
		return m_recordedFiles;
	}

	public boolean getStartRecordingVisible() {
		// Both flags follow the global trace switch, so exactly one of start and stop is visible
		// at any time.
		return !TraceVMContext.checkIfTraceIsSwitchedOn();
	}

	public boolean getStopRecordingVisible() {
		return !(getStartRecordingVisible());
	}

	//********************************
	// Getter und Setter für Entwurf
	//********************************
	public String getTraceDirectory() {
		return m_traceDirectory;
	}

	public void setTraceDirectory(String s) {
		m_traceDirectory = s;
	}

	//********************************
	// Dienste für onStartRecording 
	//********************************
	public void onStartRecording() {
		if (m_traceDirectory == null || m_traceDirectory.trim().length() == 0) {
			outputMessage(MT_ERROR, replaceLiteral("CIS_TOOLS", "tr.msg.inputDirFirst"));
			return;
		}
		if (m_traceName == null || m_traceName.trim().length() == 0) {
			outputMessage(MT_ERROR, replaceLiteral("CIS_TOOLS", "tr.msg.inputTraceNameFirst"));
			return;
		}
		// Tracing is switched on for the run directory before the directory is created; the
		// comment is cleared afterwards.
		TraceVMContext.swichTraceOn(findTraceRunDirectory());
		FileManager.ensureThatDirectoryExists(findTraceRunDirectory());
		refreshTraceDirectory();
		m_refreshInterval = 2500;
		setComment("");
	}

	//********************************
	// Dienste für onStopRecording 
	//********************************
	public void onStopRecording() {
		TraceVMContext.switchTraceOff();
		refreshTraceDirectory();
		m_refreshInterval = 0;
	}

	//********************************
	// Dienste für onRefresh 
	//********************************
	public void onRefresh() {
		refreshTraceDirectory();
	}

	//********************************
	// Dienste für onRemoveSelectedFiles 
	//********************************
	public void onRemoveSelectedFiles() {
		// Deletes each selected entry from the run directory, whose path ends in a slash, then
		// rebuilds the list, which also drops the selection marks.
		for (Iterator iter = m_recordedFiles.iterator(); iter.hasNext();) {
			RecordedFilesItem item = (RecordedFilesItem) iter.next();
			if (item.getSelected()) {
				FileManager.removeFile(findTraceRunDirectory() + item.getName());
			}
		}
		refreshTraceDirectory();
	}

	//********************************
	// Weitere Dienste
	//********************************
	@Override
	public void endProcess() {
		// Stops recording before the base endProcess runs, so tracing does not outlive the
		// process.
		onStopRecording();
		super.endProcess();
	}

	@Override
	public void destroy() {
		// Stops recording as well, without calling the base destroy.
		onStopRecording();
	}

	//*********************************
	//Interne Methoden 
	//*********************************
	private void refreshTraceDirectory() {
		// Rebuilt from the directory each time with new, unselected items, so the list shows files
		// added or removed elsewhere.
		m_recordedFiles.clear();
		String[] fileNames = FileManager.getFileNamesOfDiretory(findTraceRunDirectory(), ".request");
		for (int ii = 0; ii < fileNames.length; ii++) {
			RecordedFilesItem item = new RecordedFilesItem();
			item.setName(fileNames[ii]);
			m_recordedFiles.add(item);
		}
	}

	private String findTraceRunDirectory() {
		// Always ends in a slash, e.g. /rec with trace login gives /rec/login/, so file names can
		// be appended directly.
		return m_traceDirectory + ("/" + m_traceName + "/");
	}

	//********************************
	// Implementierung  CISAddons 
	//********************************
	@Override
	public void init() {
		InteractionSessionMgr.s_singleton.checkPackage(findSessionId());
		// Starts from the configured record directory; setTraceDirectory can change it before
		// recording.
		m_traceDirectory = CISConfig.getInstance().getRecordDirectory();
		refreshTraceDirectory();
	}

	@Override
	public void reactOnDataTransferStart() {
		super.reactOnDataTransferStart();
	}

	@Override
	public void reactOnDataTransferEnd() {
		super.reactOnDataTransferEnd();
	}

	@Override
	public void reactOnDataCollectionStart() {
		// Unlike the other hooks, this one does not call the base method; it only turns off focus
		// management.
		getCISAddons().setSuppressFocusManagement(true);
	}

	@Override
	public void reactOnDataCollectionEnd() {
		super.reactOnDataCollectionEnd();
	}

	//********************************
	// Klassen für Komplexe Daten-Datentypen 
	//********************************
	public class RecordedFilesItem {

		String	m_name;

		boolean	m_selected;

		public String getName() {
			return m_name;
		}

		public void setName(String name) {
			m_name = name;
		}

		public boolean getSelected() {
			return m_selected;
		}

		public void setSelected(boolean b) {
			m_selected = b;
		}
	}
}
