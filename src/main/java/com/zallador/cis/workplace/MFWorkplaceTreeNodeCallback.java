package com.zallador.cis.workplace;

import com.zallador.cis.server.util.ICommand;

/**
 * A tree node that runs a command when clicked.
 */
public class MFWorkplaceTreeNodeCallback extends MFWorkplaceTreeNodeGeneral {

	public MFWorkplaceTreeNodeCallback(String text, String iconURL, ICommand command) {
		super(NODETYPE_CALLBACK, text, iconURL, iconURL, null, false, true, true);
		setCommand(command);
	}

}
