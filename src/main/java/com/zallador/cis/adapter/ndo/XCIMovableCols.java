package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;

/**
 * Holder of the movable-column support of an NDO page; it lives as long as the adapter's page
 * data and is discarded with it.
 */
public class XCIMovableCols {
    private AbstractNDOAdapter m_adapter;

    public XCIMovableCols(AbstractNDOAdapter adapter) {
        m_adapter = adapter;
    }

    public AbstractNDOAdapter getAdapter() {
        return m_adapter;
    }

    public void discard() {
        m_adapter = null;
    }
}
