package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.ICommand;

/**
 * Popup "editorloosedata.html": the layout has unsaved changes that the next action would lose.
 * The user saves first, goes on without saving, or cancels.
 */
public class LooseDataModel extends Adapter {
	ICommand m_saveCommand;
	ICommand m_continueCommand;

	/** saveCommand saves the layout; continueCommand runs the action that was asked for. */
	public void init(ICommand saveCommand, ICommand continueCommand) {
		m_saveCommand = saveCommand;
		m_continueCommand = continueCommand;
	}

	/** Saves, then runs the action. */
	public void onSave() {
		closePage();
		if (m_saveCommand != null)
			m_saveCommand.execute();
		if (m_continueCommand != null)
			m_continueCommand.execute();
	}

	/** Runs the action without saving. */
	public void onDontSave() {
		closePage();
		if (m_continueCommand != null)
			m_continueCommand.execute();
	}

	public void onCancel() {
		closePage();
	}
}
