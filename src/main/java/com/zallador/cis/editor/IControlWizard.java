package com.zallador.cis.editor;

/**
 * An adapter that edits the attributes of one control (tag) in a wizard popup. The editor creates
 * it by class name (ControlWizard.getWizardClass) and passes the current values to it.
 */
public interface IControlWizard {
	/** The kind of editor that opened the wizard (for example "property" or "event"). */
	public void setEditorType(String value);

	/** Tag name of the control that is edited. */
	public void setTagName(String value);

	/** Tag name of the root node of the layout. */
	public void setRootTagName(String value);

	/** Current attribute values of the control. */
	public void setAttributeValues(ControlAttribute[] value);

	/** The opener that receives the result. */
	public void setControlWizardOpener(IControlWizardOpener value);
}
