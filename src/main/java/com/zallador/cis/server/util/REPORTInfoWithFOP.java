/*
 * Collects XSL-FO markup in one buffer while tracking whether a table and a row are open. Cell
 * methods open a table and a row lazily (openRow calls openTable). Text, graphic, vertical
 * distance and column definitions first close any open table, and addNewLine only ends the current
 * row. Indent and nowrap apply to everything written after they are set. Column widths and the
 * page-break flag are used up by the next table that opens. toFOPString appends the missing
 * closing tags to a copy, so writing can continue afterwards.
 */
package com.zallador.cis.server.util;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.util.StringMgmt;

/**
 * Writes the XSL-FO of a REPORT control for PDF output (the content of the cisfo:body of the
 * report page): tables (opened on the first cell, closed by a new table, a text, a graphic or a
 * distance), text blocks and graphics. toFOPString() returns the FO markup.
 */
public class REPORTInfoWithFOP {

    /**
     * Never holds the closing tags of a table or row that is still open; closeTable and closeRow
     * add them, or toFOPString adds them to a copy.
     */
    private StringBuffer m_out = new StringBuffer();
    private boolean m_inTable;
    /**
     * Only true while m_inTable is true: openRow opens the table first, and closeTable closes the
     * row first.
     */
    private boolean m_inRow;
    /**
     * Widths for the next table only; closeTable resets them to null, even if no table was opened.
     */
    private String[] m_columns;
    private String m_indent;
    private boolean m_nowrap;
    private boolean m_pageBreak;

    public REPORTInfoWithFOP() {
    }

    /**
     * Starts a new, empty body for a page of the given size (the body content itself adapts to
     * the region of the page).
     */
    public void clear(String pageWidth, String pageHeight) {
        m_out.setLength(0);
        m_inTable = false;
        m_inRow = false;
        m_columns = null;
        m_indent = null;
        m_nowrap = false;
        m_pageBreak = false;
    }

    /** Column widths (";" separated, e.g. "60%;52mm") of the next table; "" = proportional. */
    public void definePDFColums(String widths) {
        // Must run before decoding, because closeTable nulls m_columns; in the reverse order the
        // new widths would be lost at once.
        closeTable();
        m_columns = CSVManager.decodeString(widths);
    }

    /** Left indent of the following tables, texts and graphics. */
    public void setIndent(String indent) {
        m_indent = indent;
    }

    public void addNewLine() {
        // If no row is open this does nothing; the next cell starts a new row in the same table.
        closeRow();
    }

    public void addNewTable() {
        closeTable();
    }

    /** The next table starts on a new page. */
    public void addNewTableWithPagebreak() {
        closeTable();
        // Set after closeTable so that it belongs to the next table; openTable writes it and
        // clears it.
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
        // With a width the block is wrapped in a container of that width; e.g. width "5cm" gives
        // <fo:block-container
        // inline-progression-dimension="5cm"><fo:block>…</fo:block></fo:block-container>.
        boolean sized = width != null && width.length() > 0;
        if (sized)
            m_out.append("<fo:block-container inline-progression-dimension=\"").append(escape(width)).append("\">");
        m_out.append("<fo:block");
        blockAttributes();
        if (format != null)
            m_out.append(format.toFOAttributes());
        m_out.append('>').append(content(text, format)).append("</fo:block>");
        if (sized)
            m_out.append("</fo:block-container>");
        m_out.append('\n');
    }

    /**
     * Adds the graphic stored in the given file.
     */
    public void addGraphic(String file, String width) {
        closeTable();
        m_out.append("<fo:block");
        blockAttributes();
        m_out.append('>');
        graphic(file, width);
        m_out.append("</fo:block>\n");
    }

    public void addVerticalDistance(String height) {
        closeTable();
        if (height == null || height.length() == 0)
            height = "0.5cm";
        m_out.append("<fo:block-container height=\"").append(escape(height)).append("\"><fo:block/></fo:block-container>\n");
    }

    public void addHeadlineCell(String text, int colspan, REPORTCellFormat format) {
        // Headline cells produce the same markup as content cells; only the format passed in sets
        // them apart.
        cell(text, colspan, format);
    }

    public void addContentCell(String text, REPORTCellFormat format) {
        cell(text, 0, format);
    }

    public void addContentCell(String text, int colspan, REPORTCellFormat format) {
        cell(text, colspan, format);
    }

    public void addContentCellImage(String file, int colspan, REPORTCellFormat format) {
        openRow();
        m_out.append("<fo:table-cell");
        cellAttributes(colspan, format);
        m_out.append("><fo:block>");
        // No width is passed, so an image in a cell keeps its natural size.
        graphic(file, null);
        m_out.append("</fo:block></fo:table-cell>");
    }

    /**
     * The FO markup of the body (open rows and tables closed).
     */
    public String toFOPString() {
        // Works on a copy so m_out stays open; repeated calls return the same markup, and more
        // elements can still be added.
        StringBuffer sb = new StringBuffer(m_out.toString());
        if (m_inRow)
            sb.append("</fo:table-row>\n");
        if (m_inTable)
            sb.append("</fo:table-body>\n</fo:table>\n");
        return sb.toString();
    }

    /**
     * Escapes text for XML content and attribute values.
     */
    static String escape(String s) {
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
                // Single quotes are escaped too, so the result fits inside attribute values quoted
                // either way.
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void cell(String text, int colspan, REPORTCellFormat format) {
        openRow();
        m_out.append("<fo:table-cell");
        cellAttributes(colspan, format);
        m_out.append("><fo:block>").append(content(text, format)).append("</fo:block></fo:table-cell>");
    }

    private void cellAttributes(int colspan, REPORTCellFormat format) {
        // Colspan 0 or 1 writes no attribute, which is why addContentCell(text, format) passes 0.
        if (colspan > 1)
            m_out.append(" number-columns-spanned=\"").append(colspan).append('"');
        if (m_nowrap)
            m_out.append(" wrap-option=\"no-wrap\"");
        if (format != null)
            m_out.append(format.toFOAttributes());
    }

    private void blockAttributes() {
        if (m_indent != null && m_indent.length() > 0)
            m_out.append(" start-indent=\"").append(escape(m_indent)).append('"');
        if (m_nowrap)
            m_out.append(" wrap-option=\"no-wrap\"");
    }

    private void graphic(String file, String width) {
        m_out.append("<fo:external-graphic src=\"url('").append(escape(file)).append("')\"");
        if (width != null && width.length() > 0)
            m_out.append(" content-width=\"").append(escape(width)).append("\" scaling=\"uniform\"");
        m_out.append("/>");
    }

    private String content(String text, REPORTCellFormat format) {
        if (text == null)
            return "";
        // Tabs are replaced before escaping, and only when the format asks for a positive number
        // of tab spaces.
        if (format != null && format.getTabspaces() > 0)
            text = StringMgmt.replaceTabs(text, format.getTabspaces());
        return escape(text);
    }

    private void openTable() {
        if (m_inTable)
            return;
        m_out.append("<fo:table table-layout=\"fixed\" width=\"100%\"");
        if (m_indent != null && m_indent.length() > 0)
            m_out.append(" start-indent=\"").append(escape(m_indent)).append('"');
        if (m_pageBreak)
            m_out.append(" break-before=\"page\"");
        m_out.append(">\n");
        if (m_columns != null) {
            for (int i = 0; i < m_columns.length; i++) {
                String w = m_columns[i];
                if (w == null || w.length() == 0)
                    w = "proportional-column-width(1)";
                m_out.append("<fo:table-column column-width=\"").append(escape(w)).append("\"/>\n");
            }
        }
        // cells must not inherit the indent of the table
        m_out.append("<fo:table-body start-indent=\"0pt\">\n");
        m_inTable = true;
        // The page break applies only to this table; later tables start without it unless it is
        // requested again.
        m_pageBreak = false;
    }

    private void openRow() {
        openTable();
        if (m_inRow)
            return;
        m_out.append("<fo:table-row>");
        m_inRow = true;
    }

    private void closeRow() {
        if (m_inRow)
            m_out.append("</fo:table-row>\n");
        m_inRow = false;
    }

    private void closeTable() {
        closeRow();
        if (m_inTable)
            m_out.append("</fo:table-body>\n</fo:table>\n");
        m_inTable = false;
        // Clears the widths even when no table was open, so definePDFColums followed by addText
        // drops them.
        m_columns = null;
    }
}
