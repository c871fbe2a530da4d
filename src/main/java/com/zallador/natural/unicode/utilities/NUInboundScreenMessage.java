/*
 * Immutable description of one screen from the host, its XML plus flags and size, handed to the
 * listener through handleMessage.
 */
package com.zallador.natural.unicode.utilities;

/**
 * A screen (rich page XML or Web I/O screen XML) sent by the host.
 */
public class NUInboundScreenMessage extends NUInboundMessage {

    private final String m_screenXML;
    private final boolean m_richScreen;
    private final boolean m_asynchMode;
    private final boolean m_asynchAckRequired;
    private final boolean m_hasObjects;
    private final int m_windowStatus;
    private final boolean m_rtl;
    /**
     * Columns and rows as the sender gave them; the constructor checks neither.
     */
    private final int m_screenCols;
    private final int m_screenRows;

    /**
     * Four booleans come in a row (richScreen, asynchMode, asynchAckRequired, hasObjects), so
     * callers must keep this order; swapping two still compiles.
     */
    public NUInboundScreenMessage(String sessionIdentifier, String screenXML, boolean richScreen, boolean asynchMode,
            boolean asynchAckRequired, boolean hasObjects, int windowStatus, boolean rtl, int screenCols, int screenRows) {
        super(sessionIdentifier);
        m_screenXML = screenXML;
        m_richScreen = richScreen;
        m_asynchMode = asynchMode;
        m_asynchAckRequired = asynchAckRequired;
        m_hasObjects = hasObjects;
        m_windowStatus = windowStatus;
        m_rtl = rtl;
        m_screenCols = screenCols;
        m_screenRows = screenRows;
    }

    @Override
    public void handleMessage(NUMessageListener listener) {
        // Each subclass needs its own override because only here does this carry the concrete type
        // that picks onMessage(NUInboundScreenMessage).
        listener.onMessage(this);
    }

    public String getScreenXML() { return m_screenXML; }
    public boolean getRichScreen() { return m_richScreen; }
    public boolean getAsynchMode() { return m_asynchMode; }
    public boolean getAsynchAckRequired() { return m_asynchAckRequired; }
    public boolean getHasObjects() { return m_hasObjects; }
    public int getWindowStatus() { return m_windowStatus; }
    public boolean getRTLFlag() { return m_rtl; }
    public int getScreenCols() { return m_screenCols; }
    public int getScreenRows() { return m_screenRows; }
}
