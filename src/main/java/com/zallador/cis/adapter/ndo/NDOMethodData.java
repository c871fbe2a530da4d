package com.zallador.cis.adapter.ndo;

/**
 * A value to put into the page data for the run of one queued NDO method: the SDO path of the
 * data object, the property, its method value, and the value to restore afterwards.
 */
public class NDOMethodData {
    private String m_xpath;
    private String m_propName;
    private String m_propVal;
    private String m_postVal;

    public NDOMethodData(String xpath, String propName, String propVal) {
        m_xpath = xpath;
        m_propName = propName;
        m_propVal = propVal;
    }

    public String getXpath() { return m_xpath; }

    public String getPropName() { return m_propName; }

    public String getPropVal() { return m_propVal; }

    public String getPostVal() { return m_postVal; }

    public void setPostVal(String postVal) { m_postVal = postVal; }
}
