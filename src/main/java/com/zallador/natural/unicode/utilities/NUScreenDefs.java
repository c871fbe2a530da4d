/*
 * Mutable bean for one screen and its attributes; the no-argument constructor and get/set pairs
 * let it be serialized and rebuilt, and clone gives an independent copy because each field is a
 * primitive or a String.
 */
package com.zallador.natural.unicode.utilities;

import java.io.Serializable;

/**
 * The last screen received from the host with its attributes (a bean, also persisted as JSON).
 */
public class NUScreenDefs implements Serializable, Cloneable {

    /**
     * Fixed so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String screen;
    /**
     * Starts at -1 until setWindowID runs; the other numbers and flags start at 0 or false and
     * screen at null.
     */
    private int windowID = -1;
    private int screenCols;
    private int screenRows;
    private boolean richScreen;
    private boolean asynchMode;
    private boolean asynchAckReq;
    private boolean rtlFlag;

    public NUScreenDefs() {
    }

    @Override
    public NUScreenDefs clone() {
        try {
            return (NUScreenDefs) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getScreen() { return screen; }
    public void setScreen(String v) { screen = v; }
    public int getWindowID() { return windowID; }
    public void setWindowID(int v) { windowID = v; }
    public int getScreenCols() { return screenCols; }
    public void setScreenCols(int v) { screenCols = v; }
    public int getScreenRows() { return screenRows; }
    public void setScreenRows(int v) { screenRows = v; }
    public boolean getRichScreen() { return richScreen; }
    public void setRichScreen(boolean v) { richScreen = v; }
    public boolean getAsynchMode() { return asynchMode; }
    public void setAsynchMode(boolean v) { asynchMode = v; }
    public boolean getAsynchAckReq() { return asynchAckReq; }
    public void setAsynchAckReq(boolean v) { asynchAckReq = v; }
    public boolean getRTLFlag() { return rtlFlag; }
    public void setRTLFlag(boolean v) { rtlFlag = v; }
}
