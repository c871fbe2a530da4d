package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.ICommand;

/**
 * Popup "editorloosecoding.html": the Java source was changed on disk while the code assistant
 * holds unsaved changes of it. The user keeps the editor's version or takes the version on disk;
 * the matching command of the editor is executed.
 */
public class LooseCodingAdapter extends Adapter {
	ICommand m_keepCommand;
	ICommand m_reloadCommand;

	/** keepCommand: keep the editor's version; reloadCommand: take the version on disk. */
	public void init(ICommand keepCommand, ICommand reloadCommand) {
		m_keepCommand = keepCommand;
		m_reloadCommand = reloadCommand;
	}

	public void onKeep() {
		closePage();
		if (m_keepCommand != null)
			m_keepCommand.execute();
	}

	public void onReload() {
		closePage();
		if (m_reloadCommand != null)
			m_reloadCommand.execute();
	}

	public void onCancel() {
		closePage();
	}
}
