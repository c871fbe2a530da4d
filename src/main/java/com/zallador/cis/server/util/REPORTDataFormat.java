/*
 * A plain value holder for one report element: a type code fixed at construction plus the values
 * that type needs, filled in part by the overloaded constructors and in part by the setters. The
 * string fields start as "", so unset texts and sizes read as empty rather than null. The format
 * and the byte data stay null, and the column span stays 0, until they are set.
 */
package com.zallador.cis.server.util;

/**
 * One element of a REPORTInfo definition: its type (a REPORTInfo element code) and the values the
 * type needs (text, width, height, id, URL, colspan, cell format, binary data, flag).
 */
public class REPORTDataFormat {

    /**
     * There is no setter for the type, so it keeps the value a constructor gave it; the
     * no-argument constructor leaves it 0.
     */
    private int m_type;
    private String m_text = "";
    private String m_width = "";
    private String m_height = "";
    private String m_id = "";
    private String m_url = "";
    /**
     * 0 unless set; both report writers treat any value up to 1 as "no spanning".
     */
    private int m_colSpan;
    private REPORTCellFormat m_format;
    private byte[] m_byteData;
    private boolean m_boolParam;

    public REPORTDataFormat() {
    }

    public REPORTDataFormat(int type) {
        m_type = type;
    }

    public REPORTDataFormat(int type, String text) {
        m_type = type;
        m_text = text;
    }

    public REPORTDataFormat(int type, String text, String width) {
        this(type, text);
        m_width = width;
    }

    public REPORTDataFormat(int type, String text, String width, REPORTCellFormat format) {
        this(type, text, width);
        m_format = format;
    }

    /**
     * Unlike the width variant, this leaves the width at "" and sets the column span instead.
     */
    public REPORTDataFormat(int type, String text, int colSpan, REPORTCellFormat format) {
        this(type, text);
        m_colSpan = colSpan;
        m_format = format;
    }

    /**
     * Chains through the text-and-width constructor, so text and width are set before height and
     * id.
     */
    public REPORTDataFormat(int type, String text, String width, String height, String id) {
        this(type, text, width);
        m_height = height;
        m_id = id;
    }

    public int getType() {
        return m_type;
    }

    public String getText() {
        return m_text;
    }

    public String getWidth() {
        return m_width;
    }

    public void setWidth(String width) {
        m_width = width;
    }

    public String getHeight() {
        return m_height;
    }

    public void setHeight(String height) {
        m_height = height;
    }

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getURL() {
        return m_url;
    }

    public void setURL(String url) {
        m_url = url;
    }

    public int getColSpan() {
        return m_colSpan;
    }

    public void setColSpan(int colSpan) {
        m_colSpan = colSpan;
    }

    public REPORTCellFormat getFormat() {
        return m_format;
    }

    public void setFormat(REPORTCellFormat format) {
        m_format = format;
    }

    /**
     * Returns the stored array itself, not a copy, so changes the caller makes to it are seen
     * here.
     */
    public byte[] getByteData() {
        return m_byteData;
    }

    public void setByteData(byte[] byteData) {
        m_byteData = byteData;
    }

    public boolean getBoolParam() {
        return m_boolParam;
    }

    public void setBoolParam(boolean boolParam) {
        m_boolParam = boolParam;
    }
}
