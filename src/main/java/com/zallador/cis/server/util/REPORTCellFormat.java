/*
 * Collects the format values of a report cell and turns them into two outputs: CSS declarations
 * for HTML (toCSS) and XSL-FO attributes for PDF (toFOAttributes). Each setter except setStyle
 * turns null into "", so the builders can test value lengths without null checks. Both builders
 * write the properties in the same order and skip empty values through the css/fo helpers. Both
 * apply the same "solid" default and pixel unit to the border. m_style appears only in the CSS
 * output, and the whitespace flag maps to one CSS declaration but three FO attributes.
 */
package com.zallador.cis.server.util;

/**
 * Format of a REPORT cell or text (alignment, colors, border, font, padding, whitespace handling),
 * written as CSS for HTML output and as XSL-FO attributes for PDF output. Unset values are "" (style: null).
 */
public class REPORTCellFormat {

    /**
     * A value for setAlign, written out as text-align.
     */
    public static final String ALIGN_CENTER = "center";
    /**
     * Every String field below except m_style starts as "" and can never become null, because the
     * setters map null to "". This is why toCSS and toFOAttributes can call length() on these
     * fields directly.
     */
    private String m_align = "";
    private String m_backgroundColor = "";
    private String m_borderColor = "";
    private String m_borderStyle = "";
    private String m_borderWidth = "";
    private String m_fontFamily = "";
    private String m_fontSize = "";
    private String m_fontStyle = "";
    private String m_fontWeight = "";
    private String m_paddingBottom = "";
    private String m_paddingLeft = "";
    private String m_paddingRight = "";
    private String m_paddingTop = "";
    private String m_textColor = "";
    /**
     * Unlike the other strings this one stays null until set, so toCSS checks it for null before
     * using it.
     */
    private String m_style;
    private int m_tabspaces;
    private boolean m_whitespacepreserve;

    public REPORTCellFormat() {
    }

    public String getAlign() {
        return m_align;
    }

    public void setAlign(String align) {
        // The same null-to-"" mapping is repeated in every setter below except setStyle.
        m_align = align == null ? "" : align;
    }

    public String getBackgroundColor() {
        return m_backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        m_backgroundColor = backgroundColor == null ? "" : backgroundColor;
    }

    public String getBorderColor() {
        return m_borderColor;
    }

    public void setBorderColor(String borderColor) {
        m_borderColor = borderColor == null ? "" : borderColor;
    }

    public String getBorderStyle() {
        return m_borderStyle;
    }

    public void setBorderStyle(String borderStyle) {
        m_borderStyle = borderStyle == null ? "" : borderStyle;
    }

    public String getBorderWidth() {
        return m_borderWidth;
    }

    public void setBorderWidth(String borderWidth) {
        m_borderWidth = borderWidth == null ? "" : borderWidth;
    }

    public String getFontFamily() {
        return m_fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        m_fontFamily = fontFamily == null ? "" : fontFamily;
    }

    public String getFontSize() {
        return m_fontSize;
    }

    public void setFontSize(String fontSize) {
        m_fontSize = fontSize == null ? "" : fontSize;
    }

    public String getFontStyle() {
        return m_fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        m_fontStyle = fontStyle == null ? "" : fontStyle;
    }

    public String getFontWeight() {
        return m_fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        m_fontWeight = fontWeight == null ? "" : fontWeight;
    }

    public String getPaddingBottom() {
        return m_paddingBottom;
    }

    public void setPaddingBottom(String paddingBottom) {
        m_paddingBottom = paddingBottom == null ? "" : paddingBottom;
    }

    public String getPaddingLeft() {
        return m_paddingLeft;
    }

    public void setPaddingLeft(String paddingLeft) {
        m_paddingLeft = paddingLeft == null ? "" : paddingLeft;
    }

    public String getPaddingRight() {
        return m_paddingRight;
    }

    public void setPaddingRight(String paddingRight) {
        m_paddingRight = paddingRight == null ? "" : paddingRight;
    }

    public String getPaddingTop() {
        return m_paddingTop;
    }

    public void setPaddingTop(String paddingTop) {
        m_paddingTop = paddingTop == null ? "" : paddingTop;
    }

    public String getTextColor() {
        return m_textColor;
    }

    public void setTextColor(String textColor) {
        m_textColor = textColor == null ? "" : textColor;
    }

    /** Additional CSS style text for HTML output; null = none. */
    public String getStyle() {
        return m_style;
    }

    public void setStyle(String style) {
        m_style = style;
    }

    /** Number of spaces a tab is replaced by (0 = tabs are kept). */
    public int getTabspaces() {
        return m_tabspaces;
    }

    public void setTabspaces(int tabspaces) {
        m_tabspaces = tabspaces;
    }

    /** True: spaces and line breaks of the text are kept. */
    public boolean getWhitespacepreserve() {
        return m_whitespacepreserve;
    }

    public void setWhitespacepreserve(boolean whitespacepreserve) {
        m_whitespacepreserve = whitespacepreserve;
    }

    /**
     * Goes through the single setters, so a null argument clears that border part to "".
     */
    public void setBorder(String color, String style, String width) {
        setBorderColor(color);
        setBorderStyle(style);
        setBorderWidth(width);
    }

    /**
     * Sets the paddings in CSS order: top, right, bottom, left.
     */
    public void setPadding(String top, String right, String bottom, String left) {
        setPaddingTop(top);
        setPaddingRight(right);
        setPaddingBottom(bottom);
        setPaddingLeft(left);
    }

    /**
     * The format as CSS declarations ("name:value;..."), for HTML output.
     */
    String toCSS() {
        StringBuffer sb = new StringBuffer();
        css(sb, "text-align", m_align);
        css(sb, "background-color", m_backgroundColor);
        // The three border properties are written only if at least one of them is set. A missing
        // style is given as "solid" so that a width or color alone still draws a border. For
        // example, width "2" with no style or color gives "border-style:solid;border-width:2px;",
        // and the empty color is skipped.
        if (m_borderStyle.length() > 0 || m_borderWidth.length() > 0 || m_borderColor.length() > 0) {
            css(sb, "border-style", m_borderStyle.length() > 0 ? m_borderStyle : "solid");
            css(sb, "border-width", withUnit(m_borderWidth));
            css(sb, "border-color", m_borderColor);
        }
        css(sb, "font-family", m_fontFamily);
        css(sb, "font-size", m_fontSize);
        css(sb, "font-style", m_fontStyle);
        css(sb, "font-weight", m_fontWeight);
        css(sb, "padding-top", m_paddingTop);
        css(sb, "padding-right", m_paddingRight);
        css(sb, "padding-bottom", m_paddingBottom);
        css(sb, "padding-left", m_paddingLeft);
        css(sb, "color", m_textColor);
        // Keeps spaces and line breaks in HTML.
        if (m_whitespacepreserve)
            css(sb, "white-space", "pre");
        // Appended unchanged after the generated declarations. toFOAttributes does not use it.
        if (m_style != null && m_style.length() > 0)
            sb.append(m_style);
        // For example, align "center" and font weight "bold" with nothing else set give
        // "text-align:center;font-weight:bold;".
        return sb.toString();
    }

    /**
     * The format as XSL-FO attributes (' name="value"...'), for PDF output.
     */
    String toFOAttributes() {
        // Each attribute starts with a space, so the result can be placed directly after an
        // element name.
        StringBuffer sb = new StringBuffer();
        fo(sb, "text-align", m_align);
        fo(sb, "background-color", m_backgroundColor);
        if (m_borderStyle.length() > 0 || m_borderWidth.length() > 0 || m_borderColor.length() > 0) {
            fo(sb, "border-style", m_borderStyle.length() > 0 ? m_borderStyle : "solid");
            fo(sb, "border-width", withUnit(m_borderWidth));
            fo(sb, "border-color", m_borderColor);
        }
        fo(sb, "font-family", m_fontFamily);
        fo(sb, "font-size", m_fontSize);
        fo(sb, "font-style", m_fontStyle);
        fo(sb, "font-weight", m_fontWeight);
        fo(sb, "padding-top", m_paddingTop);
        fo(sb, "padding-right", m_paddingRight);
        fo(sb, "padding-bottom", m_paddingBottom);
        fo(sb, "padding-left", m_paddingLeft);
        fo(sb, "color", m_textColor);
        // Keeping whitespace in FO needs three attributes: collapsing is turned off, and both
        // whitespace and line feeds are preserved.
        if (m_whitespacepreserve)
            sb.append(" white-space-collapse=\"false\" white-space-treatment=\"preserve\" linefeed-treatment=\"preserve\"");
        // For example, align "center" alone gives ' text-align="center"'.
        return sb.toString();
    }

    /** A bare number is taken as pixels. */
    private static String withUnit(String value) {
        // An empty value stays empty, so css and fo leave the property out.
        if (value.length() == 0)
            return value;
        // Only digits and dots count as a bare number. So "2" becomes "2px" and "1.5" becomes
        // "1.5px", while "2pt" or "thin" is returned unchanged.
        for (int i = 0; i < value.length(); i++)
            if (!Character.isDigit(value.charAt(i)) && value.charAt(i) != '.')
                return value;
        return value + "px";
    }

    private static void css(StringBuffer sb, String name, String value) {
        // Null or empty values produce no declaration.
        if (value != null && value.length() > 0)
            sb.append(name).append(':').append(value).append(';');
    }

    private static void fo(StringBuffer sb, String name, String value) {
        // The value is escaped with REPORTInfoWithFOP.escape before it goes between the quotes.
        // The names are fixed literals from the callers.
        if (value != null && value.length() > 0)
            sb.append(' ').append(name).append("=\"").append(REPORTInfoWithFOP.escape(value)).append('"');
    }
}
