package com.zallador.cis.gui.generate;

/**
 * A container handler that binds its content to the rows of an array property; the bindings of
 * enclosed tags are made relative to one row ("arrayprop[$i$].prop").
 */
public interface IArrayPropertyProvider {

	public String getArrayProperty();
}
