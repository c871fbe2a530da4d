package com.zallador.cis.print.fop;

/**
 * Passed to the constructor of a data object that is created only to preview a template (no
 * real data behind it).
 */
public class PDFFOPPreviewOnly
{
    public PDFFOPPreviewOnly()
    {
    }
}
