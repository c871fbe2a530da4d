package com.zallador.cis.print.fop;

import java.util.HashMap;

/**
 * Styles of one FOP run, handed to every Tag2 handler of that run: the style classes that
 * cisfo:styleclasses2 defines, each a set of XSL-FO attributes that a handler writes where its
 * styleclass attribute names the class.
 */
public class FOP2Style
{
    private HashMap m_styleClasses = new HashMap();

    public FOP2Style()
    {
    }

    /**
     * @param foAttributes the XSL-FO attributes of the class, e.g. " font-weight=\"bold\""
     */
    public void addStyleClass(String name, String foAttributes)
    {
        m_styleClasses.put(name, foAttributes);
    }

    /**
     * @return the XSL-FO attributes of the class, "" for null or a class not defined
     */
    public String getStyleClass(String name)
    {
        String foAttributes = (String) m_styleClasses.get(name);
        return foAttributes == null ? "" : foAttributes;
    }
}
