package com.zallador.cis.print.fop;

import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.log.ILog;

/**
 * Turns an XML template (XSL-FO with cisfo: tags) and its data object into a PDF.
 */
public interface IPDFFOPService
{
    public byte[] generatePDF();

    /** Log of the tags processed by the last generation. */
    public ILog getLog();

    /** Protocol of the tags processed by the last generation. */
    public Protocol getProtocol();
}
