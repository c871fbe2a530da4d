package com.zallador.cis.print.fop;

/**
 * Printing of a generated document failed.
 */
public class FOPPrintException extends Exception
{
    public FOPPrintException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
