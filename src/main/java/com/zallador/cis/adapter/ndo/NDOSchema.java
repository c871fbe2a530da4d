package com.zallador.cis.adapter.ndo;

/**
 * A page schema known to the registry: its namespace URI and the name of the page part of the
 * graph ("data").
 */
public class NDOSchema {
    private String m_namespace;
    private String m_pageName;

    public NDOSchema(String namespace) {
        m_namespace = namespace;
    }

    public String getNamespace() { return m_namespace; }

    public String getPageName() { return m_pageName; }

    public void setPageName(String pageName) { m_pageName = pageName; }
}
