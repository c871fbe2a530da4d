package com.zallador.cis.print.fop;

/**
 * Tag handler that names the data object class to use when no data object was passed (preview),
 * and the project and translation file of its texts.
 */
public interface IDataObjectPropertyProvider
{
    /** @return the class name of the data object, or null */
    public String getFOPDataObject();

    public String getFOPProject();

    public String getFOPTranslationreference();
}
