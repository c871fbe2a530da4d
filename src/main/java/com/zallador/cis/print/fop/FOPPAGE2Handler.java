package com.zallador.cis.print.fop;

import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * cisfo:foppage2: the root of a print layout, written like cisfo:foppage (page size, margins,
 * headerheight and footerheight for cisfo:header2 and cisfo:footer2). Without a data object
 * (preview) it names the data object class to create: objectclass (else model), with the
 * project and translationreference of its texts.
 */
public class FOPPAGE2Handler extends FOPPAGEHandler implements IFOPTag2Handler, IDataObjectPropertyProvider
{
    private String m_dataObjectClass;
    private String m_project;
    private String m_translationReference;

    public String generateXMLForStartTag(String tagName, AttributeList attributeList, Object dataObject, ProtocolItem protocolItem, FOP2Style style)
    {
        m_dataObjectClass = attributeList.getValue("objectclass");
        if (m_dataObjectClass == null)
            m_dataObjectClass = attributeList.getValue("model");
        m_project = attributeList.getValue("project");
        m_translationReference = attributeList.getValue("translationreference");
        return super.generateXMLForStartTag(tagName, attributeList, dataObject);
    }

    public String getFOPDataObject()
    {
        return m_dataObjectClass;
    }

    public String getFOPProject()
    {
        return m_project;
    }

    public String getFOPTranslationreference()
    {
        return m_translationReference;
    }
}
