package com.zallador.cis.print.fop;

/**
 * Gives access to the print manager that prints XSL-FO documents.
 */
public class PDFFOPPrintFactory
{
    private static PDFFOPPrintManager s_printManager = new PDFFOPPrintManager();

    public static PDFFOPPrintManager getPrintManager()
    {
        return s_printManager;
    }
}
