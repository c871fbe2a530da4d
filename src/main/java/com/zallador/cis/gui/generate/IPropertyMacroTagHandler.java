package com.zallador.cis.gui.generate;

/**
 * Marks a macro handler that only normalises the properties of its tag: it is not a macro, so
 * its use does not cause a further macro pass.
 */
public interface IPropertyMacroTagHandler extends IMacroTagHandler {
}
