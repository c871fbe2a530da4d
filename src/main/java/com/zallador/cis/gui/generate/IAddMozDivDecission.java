package com.zallador.cis.gui.generate;

/**
 * Decides whether a control is wrapped into a display-if-needed div whose height the client sets
 * at run time.
 */
public interface IAddMozDivDecission {

	public boolean checkIfToAddMozDiv();
}
