package com.zallador.cis.server.util;

/**
 * One icon of an ICONLIST control (image, text, name, drag/drop info, invisible flag); it adds
 * itself to its list on construction. execute() runs when the icon is clicked.
 */
public abstract class ICONLISTItem {

    protected ICONLISTInfo m_list;
    String m_imageURL;
    String m_text;
    String m_name;
    String m_dragInfo;
    String m_dropInfo;
    boolean m_invisible;

    public ICONLISTItem(ICONLISTInfo list, String imageURL, String text) {
        m_list = list;
        m_imageURL = imageURL;
        m_text = text;
        list.addItem(this);
    }

    public String getImageURL() {
        return m_imageURL;
    }

    public String getText() {
        return m_text;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getDragInfo() {
        return m_dragInfo;
    }

    public void setDragInfo(String dragInfo) {
        m_dragInfo = dragInfo;
    }

    public String getDropInfo() {
        return m_dropInfo;
    }

    public void setDropInfo(String dropInfo) {
        m_dropInfo = dropInfo;
    }

    public boolean getInvisible() {
        return m_invisible;
    }

    public void setInvisible(boolean invisible) {
        m_invisible = invisible;
        m_list.m_changeIndex++;
    }

    /** Called when the icon is clicked. */
    public abstract void execute();

    /** Hook: something was dropped onto the icon; the drop info tells what. */
    public void reactOnDropGeneric() {
    }
}
