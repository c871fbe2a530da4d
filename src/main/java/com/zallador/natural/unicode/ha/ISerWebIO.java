package com.zallador.natural.unicode.ha;

import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.utilities.NUScreenDefs;

/**
 * Persisted state a Web I/O session needs to reconnect in HA mode: the connect parameters and
 * the screens of the session bean.
 */
public interface ISerWebIO {

    SessionData deserializeConnectParams();

    NUScreenDefs getNatUniBean_screenDefs();

    void setNatUniBean_screenDefs(NUScreenDefs value);

    NUScreenDefs getNatUniBean_saveWebIOScreenDefs();

    void setNatUniBean_saveWebIOScreenDefs(NUScreenDefs value);
}
