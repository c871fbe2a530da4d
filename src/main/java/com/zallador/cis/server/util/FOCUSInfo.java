/*
 * Keeps the three names as plain mutable values that are set and read one by one, with no checks
 * between them and no defaults.
 */
package com.zallador.cis.server.util;

/**
 * The field that gets the focus: project, page and item name.
 */
public class FOCUSInfo {

    /**
     * Each field stays null until its setter runs, and the setters also accept null.
     */
    private String m_project;
    private String m_page;
    private String m_itemName;

    public FOCUSInfo() {
    }

    public String getProject() {
        return m_project;
    }

    public void setProject(String project) {
        m_project = project;
    }

    public String getPage() {
        return m_page;
    }

    public void setPage(String page) {
        m_page = page;
    }

    public String getItemName() {
        return m_itemName;
    }

    public void setItemName(String itemName) {
        m_itemName = itemName;
    }
}
