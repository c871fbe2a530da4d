package com.zallador.cis.editor;

/**
 * Popup to edit the property documentation of one tag: the description text of each attribute
 * of the tag's wizard ranges (stored like the texts of DocumentationEditor).
 */
public class DocumentationEditorText extends DocumentationEditor {
	@Override
	void collectLines(ControlWizard wizard, String tag) {
		String[] ranges = wizard.getTagRanges(tag);
		for (int i = 0; ranges != null && i < ranges.length; i++) {
			ControlWizard.AttributeConfig[] attrs = wizard.getRangeAttributes(tag, ranges[i]);
			for (int a = 0; a < attrs.length; a++)
				addLine(attrs[a].getAttributeDescriptionID(), ranges[i] + " / " + attrs[a].getAttributeName());
		}
	}

	@Override
	public String createURL() {
		return "com.zallador.cis.editor.documentationeditortext.html";
	}
}
