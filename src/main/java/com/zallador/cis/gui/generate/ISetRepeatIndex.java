package com.zallador.cis.gui.generate;

/**
 * A handler that wants to know the repeat index it is generated for (-1 outside a repeat).
 */
public interface ISetRepeatIndex {

	public void setRepeatIndex(int repeatIndex);
}
