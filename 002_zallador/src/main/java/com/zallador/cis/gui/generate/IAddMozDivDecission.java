package com.zallador.cis.gui.generate;

/**
 * Decides whether a control is wrapped into a div that the client sizes for Mozilla browsers.
 */
public interface IAddMozDivDecission {

	public boolean checkIfToAddMozDiv();
}
