package com.zallador.cis.adapter.ndo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page method queued by a control for default processing: name, query, the row index for
 * xcieventdata (negative = none) and the values to set while it runs.
 */
public class NDOMethod {
    private String m_name;
    private String m_query;
    private int m_index = -1;
    private List m_methodData = new ArrayList();

    public NDOMethod(String name, String query) {
        m_name = name;
        m_query = query;
    }

    public String getName() { return m_name; }

    public String getQuery() { return m_query; }

    public int getIndex() { return m_index; }

    public void setIndex(int index) { m_index = index; }

    public List getMethodData() { return m_methodData; }

    public void addMethodData(NDOMethodData data) { m_methodData.add(data); }

    public void clearMethodData() { m_methodData.clear(); }
}
