/*
 * Splits the hotkey string at ';' into key and method pairs, registers the method of each pair
 * whose key passes isValidKey, and reports each other pair as a layout warning or an error,
 * depending on the item's admin setting.
 */
package com.zallador.cis.gui.util;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;

/**
 * Hotkeys of a control: "key;method;key;method..." where a key is a key code or character with
 * optional modifiers, e.g. "ctrl-alt-65;onSave;27;onCancel". The methods are registered in the
 * protocol, invalid keys are reported.
 */
public class HOTKEYGenerationUtil {

	public static final String JSLIB = "../HTMLBasedGUI/general/HOTKEYControls.js";

	public static void generateHotkeys(String hotkeys, ProtocolItem pi) {
		if (hotkeys == null || hotkeys.trim().length() == 0)
			return;
		pi.addJsLib(JSLIB);
		String[] parts = hotkeys.split(";");
		// Steps by two over key and method pairs; an odd count leaves the last key without a
		// method, so it is reported.
		for (int i = 0; i < parts.length; i += 2) {
			String key = parts[i].trim();
			String method = i + 1 < parts.length ? parts[i + 1].trim() : null;
			if (!isValidKey(key) || method == null || method.length() == 0) {
				String text = "Invalid hotkey definition: " + key + (method != null ? ";" + method : "");
				if (pi.isAdminLayoutWarnings())
					pi.addMessage4Problem(Protocol.CIS_HOTKEY_VALUE, text);
				else
					pi.addMessage(new Message(Message.TYPE_ERROR, text));
				continue;
			}
			pi.addMethod(method);
		}
	}

	static boolean isValidKey(String key) {
		if (key.length() == 0)
			return false;
		// A lone "-" is the minus key; splitting it at '-' would give an empty array.
		if (key.equals("-"))
			return true;
		String[] parts = key.toLowerCase().split("-");
		for (int i = 0; i < parts.length - 1; i++)
			if (!parts[i].equals("ctrl") && !parts[i].equals("alt") && !parts[i].equals("shift"))
				return false;
		String last = parts[parts.length - 1];
		// E.g. "ctrl-alt-65" passes: the modifiers ctrl and alt, then a key code.
		return last.matches("[0-9]+") || last.length() == 1;
	}
}
