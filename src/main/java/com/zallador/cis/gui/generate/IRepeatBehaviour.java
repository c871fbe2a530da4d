package com.zallador.cis.gui.generate;

/**
 * Lets a handler inside a repeat tell which of its binding attributes refer to the root data
 * item and therefore get no array prefix.
 */
public interface IRepeatBehaviour {

	public boolean checkIfAttributeRefersToRoot(String attributeName);
}
