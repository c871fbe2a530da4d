package com.zallador.cis.server.util;

/**
 * One button of a BUTTONLIST control (text, image, style, tooltip, selected flag); it adds itself
 * to its list on construction. execute() runs when the button is clicked.
 */
public abstract class BUTTONLISTItem {

    protected BUTTONLISTInfo m_list;
    String m_text;
    String m_imageurl;
    String m_style;
    String m_tooltip;
    boolean m_selected;

    public BUTTONLISTItem(BUTTONLISTInfo list, String text) {
        this(list, text, null, null);
    }

    public BUTTONLISTItem(BUTTONLISTInfo list, String text, String imageurl, String style) {
        m_list = list;
        m_text = text;
        m_imageurl = imageurl;
        m_style = style;
        list.addItem(this);
    }

    public String getText() {
        return m_text;
    }

    public String getImageurl() {
        return m_imageurl;
    }

    public String getStyle() {
        return m_style;
    }

    public String getTooltip() {
        return m_tooltip;
    }

    public void setTooltip(String tooltip) {
        m_tooltip = tooltip;
        m_list.m_changeIndex++;
    }

    public boolean getSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
        m_list.m_changeIndex++;
    }

    /** Called when the button is clicked. */
    public abstract void execute();

    /** Hook: the context menu of the button was requested. */
    public void reactOnContextMenuRequest() {
    }
}
