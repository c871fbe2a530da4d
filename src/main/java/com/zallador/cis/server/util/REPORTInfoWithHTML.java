/*
 * Collects report HTML in one buffer, with flags for an open table and an open row. Cell methods
 * open a table and a row on demand, while texts, graphics, SVG, vertical distances and column
 * definitions first close any open table. Report property, fixed layout, text mode, indent and
 * nowrap apply to everything written after they are set. Row attributes, column widths and the
 * page-break flag are used up by the next row or table. Attribute values are escaped; text is
 * inserted raw in HTML mode (the default) or escaped with line breaks turned into <br/> otherwise.
 */
package com.zallador.cis.server.util;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.util.StringMgmt;

/**
 * Writes the HTML of a REPORT control: tables built cell by row (opened on the first cell, closed
 * by a new table, a text, a graphic or a distance), texts and graphics between them.
 * Widths without unit are pixels. toString() returns the HTML.
 */
public class REPORTInfoWithHTML {

    private StringBuffer m_out = new StringBuffer();
    private boolean m_inTable;
    private boolean m_inRow;
    /**
     * Appended unescaped inside the table tag, so it must already be valid attribute markup.
     */
    private String m_reportProp;
    private boolean m_fixlayout;
    /**
     * Starts true, and clear sets it back to true, so texts are inserted as HTML unless
     * setStraighttext(false) is called.
     */
    private boolean m_htmlText = true;
    private String m_indent;
    private boolean m_nowrap;
    /**
     * Used by the next openRow only, which then resets it; closeTable does not clear it, so it can
     * reach the first row of the next table.
     */
    private String m_rowAttributes;
    private String[] m_columns;
    private boolean m_pageBreak;

    public REPORTInfoWithHTML() {
    }

    /**
     * Starts a new, empty report; report property and fix layout are kept.
     */
    public void clear() {
        m_out.setLength(0);
        m_inTable = false;
        m_inRow = false;
        m_htmlText = true;
        m_indent = null;
        m_nowrap = false;
        m_rowAttributes = null;
        m_columns = null;
        m_pageBreak = false;
    }

    /** Attributes written into every table tag, e.g. "border='1' cellpadding='3'". */
    public void setReportProp(String reportProp) {
        m_reportProp = reportProp;
    }

    /** True: tables get a fixed layout (column widths are not adapted to the content). */
    public void setFixlayout(boolean fixlayout) {
        m_fixlayout = fixlayout;
    }

    /**
     * True: the following texts are HTML and are inserted as they are; false: they are shown as
     * written (special characters escaped, line breaks kept).
     */
    public void setStraighttext(boolean htmlText) {
        m_htmlText = htmlText;
    }

    /** Left indent of the following tables, texts and graphics. */
    public void setIndent(String indent) {
        m_indent = indent;
    }

    /** Column widths (";" separated) of the next table. */
    public void defineColums(String widths) {
        // Must come before decoding, because closeTable nulls m_columns.
        closeTable();
        m_columns = CSVManager.decodeString(widths);
    }

    public void addNewLine() {
        closeRow();
    }

    /**
     * Ends the current row; the next row gets the given attributes.
     */
    public void addNewLine(String rowAttributes) {
        closeRow();
        m_rowAttributes = rowAttributes;
    }

    public void addNewTable() {
        closeTable();
    }

    public void addNewTableWithPageBreak() {
        closeTable();
        m_pageBreak = true;
    }

    public void startNowrapMode() {
        m_nowrap = true;
    }

    public void startWrapMode() {
        m_nowrap = false;
    }

    public void addText(String text, String width, REPORTCellFormat format) {
        closeTable();
        m_out.append("<div");
        // Block styles come first, then the format's CSS; e.g. width "200", indent "10", no format
        // and no nowrap give style "width:200px;margin-left:10px;".
        String style = blockStyle(width) + (format != null ? format.toCSS() : "");
        appendAttribute("style", style);
        m_out.append('>').append(content(text, format)).append("</div>\n");
    }

    public void addGraphic(String url, String width) {
        closeTable();
        m_out.append("<div");
        appendAttribute("style", blockStyle(null));
        m_out.append("><img src=\"").append(escape(url)).append('"');
        // The width goes out as a bare attribute value without length(), so "120" stays "120".
        appendAttribute("width", width);
        m_out.append("/></div>\n");
    }

    /**
     * Adds an SVG graphic shown with the given height and width; pdfWidth is used for PDF output only.
     */
    public void addSVGGraphic(String url, String height, String width, String pdfWidth) {
        closeTable();
        m_out.append("<div");
        appendAttribute("style", blockStyle(null));
        m_out.append("><embed type=\"image/svg+xml\" src=\"").append(escape(url)).append('"');
        appendAttribute("height", height);
        appendAttribute("width", width);
        m_out.append("/></div>\n");
    }

    public void addVerticalDistance(String height) {
        closeTable();
        // A bare number is turned into pixels, e.g. "20" gives height:20px.
        m_out.append("<div style=\"height:").append(escape(length(height))).append("\"></div>\n");
    }

    public void addHeadlineCell(String text, String width) {
        // Headline cells use th, content cells use td; the rest of the cell markup is the same.
        cell("th", text, width, 0, null, null);
    }

    public void addHeadlineCell(String text, String width, REPORTCellFormat format) {
        cell("th", text, width, 0, format, null);
    }

    public void addHeadlineCell(String text, int colspan, REPORTCellFormat format) {
        cell("th", text, null, colspan, format, null);
    }

    public void addContentCell(String text, String id) {
        cell("td", text, null, 0, null, id);
    }

    public void addContentCell(String text, int colspan, String id) {
        cell("td", text, null, colspan, null, id);
    }

    public void addContentCell(String text, int colspan, REPORTCellFormat format, String id) {
        cell("td", text, null, colspan, format, id);
    }

    public void addContentCellImage(String url, int colspan, REPORTCellFormat format, String id) {
        openRow();
        m_out.append("<td");
        cellAttributes(null, colspan, format, id);
        m_out.append("><img src=\"").append(escape(url)).append("\"/></td>");
    }

    /**
     * The HTML of the report (open rows and tables closed).
     */
    public String toString() {
        // Closes the open row and table only on a copy, so the report can be extended after this
        // call.
        StringBuffer sb = new StringBuffer(m_out.toString());
        if (m_inRow)
            sb.append("</tr>\n");
        if (m_inTable)
            sb.append("</table>\n");
        return sb.toString();
    }

    private void cell(String tag, String text, String width, int colspan, REPORTCellFormat format, String id) {
        openRow();
        m_out.append('<').append(tag);
        cellAttributes(width, colspan, format, id);
        m_out.append('>');
        String c = content(text, format);
        // An empty cell gets a non-breaking space so it is never written with empty content.
        m_out.append(c.length() == 0 ? "&nbsp;" : c);
        m_out.append("</").append(tag).append('>');
    }

    private void cellAttributes(String width, int colspan, REPORTCellFormat format, String id) {
        appendAttribute("width", width);
        if (colspan > 1)
            m_out.append(" colspan=\"").append(colspan).append('"');
        appendAttribute("id", id);
        if (m_nowrap)
            m_out.append(" nowrap=\"nowrap\"");
        if (format != null)
            appendAttribute("style", format.toCSS());
    }

    private String content(String text, REPORTCellFormat format) {
        if (text == null)
            return "";
        // Tabs are replaced before the mode check, so this happens in both HTML and plain-text
        // mode.
        if (format != null && format.getTabspaces() > 0)
            text = StringMgmt.replaceTabs(text, format.getTabspaces());
        // In HTML mode the text is returned unescaped; line breaks are left to the HTML itself.
        if (m_htmlText)
            return text;
        String s = escape(text);
        if (format == null || !format.getWhitespacepreserve())
            s = StringMgmt.replaceInString("\n", "<br/>", StringMgmt.replaceInString("\r\n", "\n", s));
        return s;
    }

    private String blockStyle(String width) {
        StringBuffer sb = new StringBuffer();
        if (width != null && width.length() > 0)
            sb.append("width:").append(length(width)).append(';');
        if (m_indent != null && m_indent.length() > 0)
            sb.append("margin-left:").append(length(m_indent)).append(';');
        if (m_nowrap)
            sb.append("white-space:nowrap;");
        return sb.toString();
    }

    private void openTable() {
        if (m_inTable)
            return;
        m_out.append("<table");
        // Inserted raw with a leading space, unlike the escaped attributes after it.
        if (m_reportProp != null && m_reportProp.length() > 0)
            m_out.append(' ').append(m_reportProp);
        StringBuffer style = new StringBuffer();
        if (m_fixlayout)
            style.append("table-layout:fixed;");
        if (m_indent != null && m_indent.length() > 0)
            style.append("margin-left:").append(length(m_indent)).append(';');
        if (m_pageBreak)
            style.append("page-break-before:always;");
        // The style attribute is left out when none of fixed layout, indent or page break applies.
        appendAttribute("style", style.toString());
        m_out.append(">\n");
        if (m_columns != null) {
            m_out.append("<colgroup>");
            for (int i = 0; i < m_columns.length; i++) {
                m_out.append("<col");
                // Column widths are written as given, without length(); an empty entry yields a
                // bare <col/>.
                appendAttribute("width", m_columns[i]);
                m_out.append("/>");
            }
            m_out.append("</colgroup>\n");
        }
        m_inTable = true;
        // The page break is used up by this table.
        m_pageBreak = false;
    }

    private void openRow() {
        openTable();
        if (m_inRow)
            return;
        m_out.append("<tr");
        if (m_rowAttributes != null && m_rowAttributes.length() > 0)
            m_out.append(' ').append(m_rowAttributes);
        m_out.append('>');
        // Row attributes apply to this one row; later rows have none unless addNewLine(String) is
        // called again.
        m_rowAttributes = null;
        m_inRow = true;
    }

    private void closeRow() {
        if (m_inRow)
            m_out.append("</tr>\n");
        m_inRow = false;
    }

    private void closeTable() {
        closeRow();
        if (m_inTable)
            m_out.append("</table>\n");
        m_inTable = false;
        m_columns = null;
    }

    private void appendAttribute(String name, String value) {
        // Null or empty values write nothing, so optional attributes need no checks at the call
        // site.
        if (value != null && value.length() > 0)
            m_out.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    /** A bare number is taken as pixels. */
    private static String length(String value) {
        if (value == null || value.length() == 0)
            return "";
        // Only digits and dots count as a bare number: "120" gives "120px" and "1.5" gives
        // "1.5px", while "50%", "2em" and "-5" are returned unchanged.
        for (int i = 0; i < value.length(); i++)
            if (!Character.isDigit(value.charAt(i)) && value.charAt(i) != '.')
                return value;
        return value + "px";
    }

    /**
     * Unlike the FO writer's escape, this leaves single quotes as they are; every attribute here
     * is written in double quotes.
     */
    private static String escape(String s) {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
