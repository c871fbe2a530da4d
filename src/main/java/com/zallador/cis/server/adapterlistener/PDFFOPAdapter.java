/*
 * Renders the wrapped adapter's page as a PDF through a FOP service. It loads a FOP template as
 * text, copies the adapter's display formats into its own fields, and passes itself to
 * PDFFOPServiceFactory as the source of both formats and data. The dynamic-access and property
 * methods forward unchanged to the wrapped adapter, so the service reads and writes the live page
 * properties. The resulting bytes are stored in the session buffer and then either shown in the
 * PDF popup (onPrintPDF) or written as a URL into a named property (onShowPDFIn). Values set
 * through the setters are overwritten at the start of each onGeneratePDF.
 */
package com.zallador.cis.server.adapterlistener;

import com.zallador.cis.adapter.GenericAdapter;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.util.XCIPageUtil;
import com.zallador.cis.popups.PopupDBQueryPDFOutputModel;
import com.zallador.cis.print.fop.IFOP2DataObject;
import com.zallador.cis.print.fop.PDFFOPServiceFactory;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IControlPropertyAccess;
import com.zallador.cis.server.IDynamicAccessFindValidValues;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.server.util.WebResourceReader;
import com.zallador.cis.util.DataFormatter;

import java.util.Calendar;

/**
 * Generates a PDF via FOP from the page data of the wrapped adapter.
 */
public class PDFFOPAdapter implements IFOP2DataObject, IDynamicAccessFindValidValues, IControlPropertyAccess
{
	private GenericAdapter m_adapter; // The GenericAdapter that is participating in the AdapterListener Interaction.
	/**
	 * The flag is static, so setting it affects every instance. The PDF is still generated; only
	 * storing and showing it are skipped.
	 */
	public static boolean MEMORY_TEST = false; // Switches off showing the generated PDF.

	/**
	 * These defaults hold only until initDisplayFormats replaces them with the adapter's settings.
	 */
	private String m_dateFormat = "MM/DD/YYYY";
	private String m_dayTimeFormat = "HH:MM AMPM";
	private String m_decimalSeparator = ".";
	private String m_language = "en";
	private String m_timeStampFormat = "MM/DD/YYYY";
	/**
	 * Stays null unless the session has thousand separators switched on.
	 */
	private String m_thousandSeparator = null;

	public PDFFOPAdapter(Adapter adapterToWrap)
	{
		// Throws ClassCastException for any adapter that is not a GenericAdapter.
		m_adapter = (GenericAdapter) adapterToWrap;
	}

	public void onPrintPDF()
	{
		byte[] result = onGeneratePDF();

		// An empty result ends the call without storing anything or opening a popup.
		if (result.length == 0)
		{
			return;
		}
		if (MEMORY_TEST)
		{
			return;
		}

		// Appending the millisecond clock keeps names apart across prints in one session, e.g.
		// "zzzGeneratedByFop12345.pdf".
		String pdfName = "zzzGeneratedByFop" + java.util.Calendar.getInstance().getTimeInMillis() + ".pdf";
		m_adapter.findCISSessionContext().getSessionBuffer().addPDF(pdfName, result);
		PopupDBQueryPDFOutputModel am = (PopupDBQueryPDFOutputModel) m_adapter.findAdapter(PopupDBQueryPDFOutputModel.class);
		String sessionid = m_adapter.findSessionId();
		// Here the return value of addPDF is ignored, and the URL is built from the session id and
		// the PDF name.
		am.setPdfUrl("../servlet/StartDynamicContent.pdf?SESSIONID=" + sessionid + "&NAME=" + pdfName);
		m_adapter.persistPreparedAdapterModelState(am);
		m_adapter.openPopup("../HTMLBasedGUI/popupdbquerypdfoutput.html");
	}

	public void onShowPDFIn(String property)
	{
		byte[] result = onGeneratePDF();
		// Stores the PDF and writes the URL that addPDF returns into the given property instead of
		// opening a popup. MEMORY_TEST is not checked here.
		String pdfName = "zzzGeneratedByFop" + java.util.Calendar.getInstance().getTimeInMillis() + ".pdf";
		String pdfUrl = m_adapter.findCISSessionContext().getSessionBuffer().addPDF(pdfName, result);
		m_adapter.setPropertyValue(property, pdfUrl);
	}

	public byte[] onGeneratePDF()
	{
		// Runs first so that the getters the service calls on this object return the adapter's
		// current settings.
		initDisplayFormats();
		return PDFFOPServiceFactory.createPDFFOPService(getFopSource(), this).generatePDF();
	}

	private void initDisplayFormats()
	{
		m_dateFormat = m_adapter.getDateDisplay();
		m_dayTimeFormat = m_adapter.getTimeDisplay();
		m_decimalSeparator = m_adapter.getDecimalSeparator();
		m_language = m_adapter.getLanguage();
		// The timestamp format is taken from the time display setting, the same source as the
		// day-time format.
		m_timeStampFormat = m_adapter.getTimeDisplay();
		// When the session flag is on, the thousands separator is derived from the decimal
		// separator by DataFormatter.
		if (!m_adapter.findCISSessionContext().getThousandSeparator())
		{
			m_thousandSeparator = null;
		}
		else
		{
			m_thousandSeparator = DataFormatter.getThousandSeparator(m_decimalSeparator);
		}
	}

	/*
	 * The property 'xcipdfpageprop' holds the name of another property, whose
	 * value is the name of the FOP template file. Falls back to
	 * <pagename>_fop.xml. Returns the file content.
	 */
	private String getFopSource()
	{
		String loadedXciName = m_adapter.findXciName();
		// The page name comes from the loaded XCI class name; for a page named "orders", the
		// fallback template is "orders_fop.xml".
		String pageName = XCIPageUtil.getPageNameOutOfClassName(loadedXciName);
		String pdfCollectingPath = null;
		String featurexml = null;
		pdfCollectingPath = (String) m_adapter.getPropertyValue("xcipdfpageprop");
		if (pdfCollectingPath != null)
		{
			featurexml = (String) m_adapter.getPropertyValue(pdfCollectingPath);
		}
		if (featurexml == null)
		{
			featurexml = pageName + "_fop.xml";
		}
		ServerLog.append("I", "getFopSource for " + featurexml);

		String application = m_adapter.findPageApplication();

		String[] lines = new String[0];
		// Routed applications in file mode read the template from the layout directory on disk.
		// Every other case reads it as a web resource under the application's layout path.
		if (Params.isRoutedApplication(application) && Params.isInFileMode())
		{
			lines = FileManager.readTextFileIntoStrings(Params.getLayoutDirectoryName(application, true) + featurexml, true);
		}
		else
		{
			lines = WebResourceReader.readTextFileIntoStrings(Params.getLayoutResourcePath(m_adapter.findPageApplication())
					+ featurexml, true);
		}

		// Appends "\n" after every line, including the last: ["<a>","</a>"] becomes "<a>\n</a>\n".
		// An empty array yields "".
		String result = "";
		for (int i = 0; i < lines.length; i++)
		{
			result = result + lines[i] + "\n";
		}
		return result;
	}

	public void setDateFormat(String dateFormat)
	{
		m_dateFormat = dateFormat;
	}

	@Override
	public String getDateFormat()
	{
		return m_dateFormat;
	}

	public void setDayTimeFormat(String dayTimeFormat)
	{
		m_dayTimeFormat = dayTimeFormat;
	}

	@Override
	public String getDayTimeFormat()
	{
		return m_dayTimeFormat;
	}

	public void setDecimalSeparator(String decimalSeparator)
	{
		m_decimalSeparator = decimalSeparator;
	}

	@Override
	public String getDecimalSeparator()
	{
		return m_decimalSeparator;
	}

	public void setLanguage(String language)
	{
		m_language = language;
	}

	@Override
	public String getLanguage()
	{
		return m_language;
	}

	public void setTimeStampFormat(String timeStampFormat)
	{
		m_timeStampFormat = timeStampFormat;
	}

	@Override
	public String getTimeStampFormat()
	{
		return m_timeStampFormat;
	}

	public void setThousandSeparator(String thousandSeparator)
	{
		m_thousandSeparator = thousandSeparator;
	}

	@Override
	public String getThousandSeparator()
	{
		return m_thousandSeparator;
	}

	/**
	 * From here on, each method forwards unchanged to the wrapped adapter, so the FOP service sees
	 * and changes the live page properties.
	 */
	@Override
	public ValidValueLine[] findValidValuesFor(String dynAccessPropertyName)
	{
		return m_adapter.findValidValuesFor(dynAccessPropertyName);
	}

	@Override
	public String[] findDynamicAccessProperties()
	{
		return m_adapter.findDynamicAccessProperties();
	}

	@Override
	public Class getClassForProperty(String dynAccessPropertyName)
	{
		return m_adapter.getClassForProperty(dynAccessPropertyName);
	}

	@Override
	public Object getPropertyValue(String dynAccessPropertyName)
	{
		return m_adapter.getPropertyValue(dynAccessPropertyName);
	}

	@Override
	public void invokeMethod(String listenerJavaPropertyName)
	{
		m_adapter.invokeMethod(listenerJavaPropertyName);
	}

	@Override
	public void setPropertyValue(String dynAccessPropertyName, Object value)
	{
		m_adapter.setPropertyValue(dynAccessPropertyName, value);
	}

	@Override
	public String[] findPropertiesNotToBeCollected()
	{
		return m_adapter.findPropertiesNotToBeCollected();
	}
}
