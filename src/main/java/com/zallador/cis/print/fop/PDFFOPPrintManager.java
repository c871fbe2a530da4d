/*
 * Prints a complete XSL-FO string on a printer of the machine by running it through FOP's print
 * renderer. print builds a Java print job, binds it to a named print service found by
 * findPrintService when a name is given, hands the job to FOP through the user agent's renderer
 * options, then feeds the XSL-FO to FOP's SAX handler through an identity transform. Any failure
 * reaches the caller as FOPPrintException.
 */
package com.zallador.cis.print.fop;

import com.zallador.cis.server.Params;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.StringReader;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.render.print.PrintRenderer;

/**
 * Prints an XSL-FO document on a printer of the machine, through FOP's print renderer.
 */
public class PDFFOPPrintManager
{
    /**
     * @param printerName name of the print service; null or "" prints on the default printer
     * @param xslfo the complete XSL-FO document
     */
    public void print(String printerName, String xslfo)
        throws FOPPrintException
    {
        try
        {
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            if (printerName != null && printerName.length() > 0)
                printerJob.setPrintService(findPrintService(printerName));

            // Relative URIs in the document, such as image sources, resolve against the CIS
            // directory.
            FopFactory fopFactory = FopFactory.newInstance(new File(Params.getCISDirectoryName()).toURI());
            FOUserAgent userAgent = fopFactory.newFOUserAgent();
            // The print renderer takes this job, so the chosen printer receives the pages.
            userAgent.getRendererOptions().put(PrintRenderer.PRINTER_JOB, printerJob);
            Fop fop = fopFactory.newFop(MimeConstants.MIME_FOP_PRINT, userAgent);
            TransformerFactory.newInstance().newTransformer().transform(new StreamSource(new StringReader(xslfo)),
                    new SAXResult(fop.getDefaultHandler()));
        }
        catch (FOPPrintException ex)
        {
            // Rethrown as is, so a "Printer not found" error is not wrapped a second time.
            throw ex;
        }
        catch (Exception ex)
        {
            throw new FOPPrintException("Printing on " + printerName + " failed", ex);
        }
    }

    private PrintService findPrintService(String printerName)
        throws FOPPrintException
    {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (int i = 0; i < services.length; i++)
        {
            // The name match ignores case, and the first matching service wins.
            if (services[i].getName().equalsIgnoreCase(printerName))
                return services[i];
        }
        throw new FOPPrintException("Printer not found: " + printerName, null);
    }
}
