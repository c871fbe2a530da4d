package com.zallador.cis.print.fop;

/**
 * Creates the PDF service for a template and its data object.
 */
public class PDFFOPServiceFactory
{
    /**
     * @param templateXML the template: XSL-FO with cisfo: tags
     * @param dataObject the object the tags read their values from; may be null
     */
    public static IPDFFOPService createPDFFOPService(String templateXML, Object dataObject)
    {
        return new FOPProcessor(templateXML, dataObject);
    }
}
