package com.zallador.cis.gui.generate;

/**
 * A container handler that tells how often an enclosed repeat tag without "to" runs.
 */
public interface IRepeatCountProvider {

	public int getRepeatCount();
}
