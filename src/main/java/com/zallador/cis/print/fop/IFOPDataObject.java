package com.zallador.cis.print.fop;

/**
 * Data object of a FOP template that knows the language its texts are translated into.
 */
public interface IFOPDataObject
{
    public String getLanguage();
}
