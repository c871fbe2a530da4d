package com.zallador.cis.gui.protocol;

/**
 * Usage of an array (collection) property, e.g. the lines of a grid.
 */
public class ArrayPropertyUsage extends PropertyUsage {

	public ArrayPropertyUsage(String accessPath) {
		super(accessPath);
	}
}
