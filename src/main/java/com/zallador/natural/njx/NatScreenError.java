package com.zallador.natural.njx;

/**
 * An error found while applying a host screen to the page: type 2 = an element could not be set
 * (param1 name, param2 value), type 3 = unknown method (param1 method name).
 */
public class NatScreenError {

    private final int m_type;
    private final String m_param1;
    private final String m_param2;

    public NatScreenError(int type, String param1) {
        this(type, param1, "");
    }

    public NatScreenError(int type, String param1, String param2) {
        m_type = type;
        m_param1 = param1 == null ? "" : param1;
        m_param2 = param2 == null ? "" : param2;
    }

    public int getType() {
        return m_type;
    }

    public String getParam1() {
        return m_param1;
    }

    public String getParam2() {
        return m_param2;
    }
}
