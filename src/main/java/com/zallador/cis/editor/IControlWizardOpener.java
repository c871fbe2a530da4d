package com.zallador.cis.editor;

import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.server.util.ValidValueLine;

/**
 * The side that opened a control wizard (IControlWizard): the wizard asks it for value help and
 * the generation protocol, and hands the edited attribute values back to it.
 */
public interface IControlWizardOpener {
	/** Builds the protocol of the current layout (used by popups that need access paths). */
	public Protocol buildProtocol();

	/** The valid values for an attribute of a tag. */
	public ValidValueLine[] findValidValuesFor(String tag, String attr);

	/** Called when the wizard is closed. */
	public void onControlWizardExit();

	/** Takes over the attribute values edited in the wizard. */
	public void setAttributeValues(ControlAttribute[] attributes);
}
