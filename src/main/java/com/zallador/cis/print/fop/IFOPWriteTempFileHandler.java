package com.zallador.cis.print.fop;

/**
 * Tag handler that writes a temporary file (e.g. an image) the FO refers to; the file is deleted
 * after the PDF was created.
 */
public interface IFOPWriteTempFileHandler
{
    /** @return the name of the written file, "" when none was written */
    public String getTempFileName();
}
