package com.zallador.cis.gui.generate;

/**
 * A handler that takes the computed tab index (CTI) of its control.
 */
public interface ISetCTI {

	public void setCTI(int tabIndex);
}
