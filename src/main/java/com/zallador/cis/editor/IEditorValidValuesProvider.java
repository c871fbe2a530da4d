package com.zallador.cis.editor;

import com.zallador.cis.gui.generate.SimpleAttributeList;
import com.zallador.cis.server.util.ValidValueLine;

/**
 * Pluggable source of value help for attributes in the editor (class name configured in
 * EditorConfig.getValidValuesProvider()).
 */
public interface IEditorValidValuesProvider {
	/** Whether this provider offers value help for the given data type and input name. */
	public boolean checkIfDynamicHelpExists(String project, String layout, String datatype, String inputName);

	/** The valid values for the given data type and input name; nodeAttrs are the attributes of the node. */
	public ValidValueLine[] findValidValuesFor(String project, String layout, String datatype, String inputName, SimpleAttributeList nodeAttrs);
}
