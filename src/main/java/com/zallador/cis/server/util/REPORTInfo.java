package com.zallador.cis.server.util;

import com.zallador.cis.chart.CHARTInfo;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.popups.PopupDBQueryPDFOutputModel;
import com.zallador.cis.print.fop.PDFFOPServiceFactory;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.SessionBuffer;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.UniqueIdMgmt;

import java.util.Calendar;
import java.util.Vector;

/**
 * The REPORTInfo is used as an output defintion container for a REPORT control. After defining all necessary data in the output
 * container, the model delivers the getHtml method to bind the output container data in the document response.
 * <p>
 * Example:
 * 
 * <pre>
 * 	// Instantiate a new Report
 * 	REPORTInfo result = new REPORTInfo();	
 * 	
 * 	// define a new row with text cells
 * 	result.addNewLine();
 * 
 * 	result.addHeadlineCell("Title 1" ,"60%");
 * 	result.addHeadlineCell("Title 2","35%");
 * 	result.addNewLine();
 * 
 * 	for(int i = 0; i < 2; i++) {
 * 		result.addContentCell("Cell 1 Data ");
 * 		result.addContentCell("Cell 2 data");
 * 		result.addNewLine();
 * 	}
 * 		
 * 	// Bind result container to the response into an instance variable
 * 	m_Result = result.getHtml();
 * </pre>
 */

public class REPORTInfo
{
	// element types of the report construct
	private static final int	HEADLINE			= 1;
	private static final int	DATA				= 2;
	private static final int	DELIMITERROW		= 3;
	private static final int	DELIMITERTABLE		= 4;
	private static final int	STARTNOWRAP			= 5;
	private static final int	TEXTONLY			= 6;
	private static final int	COLUMNSWIDTH		= 9;
	private static final int	INDENTION			= 10;
	private static final int	VERTICALDISTANCE	= 13;
	private static final int	CELLIMAGE			= 14;
	private static final int	GRAPHIC_JPEG		= 20;
	private static final int	GRAPHIC_GIF			= 21;
	private static final int	GRAPHIC_SVG			= 22;
	private static final int	GRAPHIC_JPEG_SOURCE	= 30;
	private static final int	GRAPHIC_GIF_SOURCE	= 31;
	private static final int	GRAPHIC_SVG_SOURCE	= 32;
	private static final int	PRINTONLYSTART		= 40;
	private static final int	PRINTONLYEND		= 41;
	private static final int	STRAIGHTTEXT		= 50;

	/**
	 * Elements are kept in call order, and every builder walks them from the start, so the order
	 * of the add calls is the layout order.
	 */
	Vector			m_construct			= new Vector ();
	String			m_reportprop,
					m_selId,
					m_name,
					m_nameprop;
	boolean			m_showPDF,
					m_showPrintVersion;									// enables print version
	boolean			m_showUpload			= false;					// enables the upload function
	boolean			m_fixlayout				= false;					// enables fix layout for Browser output

	private String	m_PDFHeader,
					m_PDFHeaderHeight,
					m_PDFFooter,
					m_PDFFooterHeight;

	String			m_PDFOutputFont			= null,
					m_PDFOutputFontSize		= "10pt";

	/**
	 * Widths of the current table by column; null for columns reserved by a spanning headline.
	 */
	private Vector	m_columnsWidth			= new Vector (10);		// initial capacity of 10 width elements
	private boolean	m_setColumnsWidth		= false,				// used as flag
					m_setColumnsAdd			= true;					// used for column with defintion
	/**
	 * Index of the COLUMNSWIDTH placeholder in m_construct, number of columns with widths, and
	 * current column within the row.
	 */
	private int		m_setColumnsWidthIndex,
					m_setColumnsWidthCount,
					m_setColumnsActCount;
	private String	m_pageWidth				= "21cm",				// used to define page-width for PDF output
					m_pageHeight			= "29.7cm";				// used to define page-height for PDF output

	/**
	 * Millimetres per pixel: 100 pixels become 26.4 mm in setPDFDimension and (int) 26 mm in
	 * copyWidth2PdfFormat.
	 */
	private float	m_pixelFactor			= (float) 0.264;		// used to define the factor for the transformation of the columnsWidth from
																	// pixel to PDF
	private int		m_maxTableWidth			= 0,					// define the width of the marge/table-width for one or more tables
					m_actTableWidth			= 0;					// define the width of the marge/table-width to check this with
																	// the table width for one table

	private boolean	m_printHTMLSVGasSVG		= true,					/* flag to switch to SVG/JPEG output in case of SVGsource and
																	 * addSVGgraphic htmlOutput */
					m_HTMLColumsWidth		= false;				// set when the column widths are defined explicitly

	/**
	 * Set by content cells; the next headline then starts a new table.
	 */
	protected boolean	m_setData           = false;
    protected Adapter   m_model             = null;
    
	/**
	 * Mark an object of object type REPORT.
	 */
	public	REPORTInfo ()
	{
		super ();
		// clear sets the page size, header and footer defaults. Without it m_PDFHeader and
		// m_PDFFooter stay null and would be appended as "null".
		clear ();
	}


	/**
	 * Mark an object of object type REPORT with the model to support model depending behaviour, e.g. the PDF and print output
	 * which open a popup of the model.
	 * 
	 * @param model
	 *            the current adapter instance
	 */
	public REPORTInfo (Adapter model)
	{
		super ();
		m_model = model;
		clear ();
	}


	/**
	 * Generate a printable HTML page of the report and open it in the output popup.
	 */
	public void onGeneratePrintVersion ()
	{
		// Needs m_model. A null model, like any other failure here, ends in DelegateError.
		try
		{
			// The page bytes are encoded with the same encoding the meta tag declares.
			String textEncoding = CISConfig.getInstance ().getTextEncoding ();
			String style = m_model.getStyle ();
			if ((style == null) || (style.length () == 0))
				style = "../cis/styles/CIS_DEFAULT.css";
			StringBuffer page = new StringBuffer ();
			page.append ("<!DOCTYPE html>\n");
			page.append ("<html lang='en'>\n");
			page.append ("<head>\n");
			page.append ("<title>Print Form</title>\n");
			page.append ("<meta http-equiv='Content-Type' content='text/html; charset=" + textEncoding + "'>\n");
			page.append ("<link id=\"casabacstylesheet\" rel=\"stylesheet\" type=\"text/css\" href=\"" + style + "\">\n");
			page.append ("</head>\n");
			// onload focuses the popup and opens the browser's print dialog.
			page.append ("<body class=\"PAGEBody\" onload=\"this.focus(); print();\">\n");
			page.append (getHtml ());
			page.append ("</body>\n");
			page.append ("</html>\n");
			String url = m_model.findCISSessionContext ().getSessionBuffer ()
					.addHTML ("com.zallador.cis.server.util.ReportInfo", page.toString ().getBytes (textEncoding));
			PopupDBQueryPDFOutputModel popupModel = (PopupDBQueryPDFOutputModel) m_model.findAdapter (PopupDBQueryPDFOutputModel.class);
			// The pseudo GUID makes each generated URL differ from the previous one.
			popupModel.setPdfUrl (url + "&unique=" + UniqueIdMgmt.createPseudoGUID ());
			// The popup model must hold the URL before the popup is opened.
			m_model.persistPreparedAdapterModelState (popupModel);
			m_model.setPopupTitle (m_model.replaceLiteralFromProject ("HTMLBasedGUI", "dbquery", "titlePrintVersionOutput"));
			m_model.openPopup ("../HTMLBasedGUI/popupdbquerypdfoutput.html");
		}
		catch (Throwable ex)
		{
			throw new DelegateError (ex);
		}
	}


	/**
	 * Reaction on the upload icon; does nothing by default.
	 */
	public void onUploadPDF ()
	{
	}


	/**
	 * Generate the PDF of the report and open it in the output popup.
	 */
	public void onGeneratePDF ()
	{
		// Without a model no PDF is generated; the problem is only logged.
		if (m_model == null)
		{
			ServerLog.append ("E", "REPORTInfo.onGeneratePDF: Can not generate PDF. Please use property \"model\" to pass the current adapter instance.");
			return;
		}
		byte[] pdfData = onGeneratePDFContent ();
		ServerLog.append ("I", "REPORTInfo.onGeneratePDF(): pdf was created");
		String bufferName = "SimpleReport.pdf";
		m_model.findCISSessionContext ().getSessionBuffer ().addPDF (bufferName, pdfData);
		PopupDBQueryPDFOutputModel popupModel = (PopupDBQueryPDFOutputModel) m_model.findAdapter (PopupDBQueryPDFOutputModel.class);
		// A non-empty name read from the model property replaces m_name for this call and later
		// ones. The property must hold a String, or the cast fails. Models without IDynamicAccess
		// keep m_name.
		if ((m_nameprop != null) && (m_nameprop.length () > 0))
		{
			String propName = null;
			if (m_model instanceof IDynamicAccess)
				propName = (String) ((IDynamicAccess) m_model).getPropertyValue (m_nameprop);
			if ((propName != null) && (propName.length () > 0))
				m_name = propName;
		}
		// With a name, the URL path is that name followed by the current time in milliseconds and
		// ".pdf". Both URL forms pass the same buffer name "SimpleReport.pdf".
		if ((m_name != null) && (m_name.length () != 0))
		{
			long timeInMillis = Calendar.getInstance ().getTimeInMillis ();
			popupModel.setPdfUrl ("../servlet/pdfreport/" + m_name + timeInMillis + ".pdf?SESSIONID="
					+ m_model.findSessionId () + "&NAME=" + bufferName + "&unique=" + UniqueIdMgmt.createPseudoGUID ());
		}
		else
		{
			popupModel.setPdfUrl ("../servlet/StartDynamicContent.pdf?SESSIONID=" + m_model.findSessionId () + "&NAME=" + bufferName
					+ "&unique=" + UniqueIdMgmt.createPseudoGUID ());
		}
		m_model.persistPreparedAdapterModelState (popupModel);
		m_model.setPopupTitle (m_model.replaceLiteralFromProject ("HTMLBasedGUI", "dbquery", "titlePDFOutput"));
		m_model.openPopup ("../HTMLBasedGUI/popupdbquerypdfoutput.html");
	}


	/**
	 * Build the XSL-FO document of the report and pass it to the PDF service.
	 * 
	 * @return the generated PDF data
	 */
	protected byte[] onGeneratePDFContent ()
	{
		ServerLog.append ("I", "REPORTInfo.onGeneratePDF(): starting creation of XML for PDF output");
		StringBuffer result = new StringBuffer ();
		result.append ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// switch to landscape or a larger page if the tables do not fit into the page width
		if ((Float.parseFloat (m_pageWidth.substring (0, m_pageWidth.length () - 2)) - 2.0F) * 10.0F < m_maxTableWidth)
		{
			// Up to 259 mm of table width, a 30cm by 21cm landscape page is used. Beyond that the
			// page grows to the table width plus 40 mm, with the height at 21/30 of that in
			// integer arithmetic. Example: 300 gives "340mm" by "238mm". The new size stays in the
			// fields, so later calls start from it.
			if (m_maxTableWidth < 260)
			{
				m_pageWidth = "30cm";
				m_pageHeight = "21cm";
			}
			else
			{
				m_pageWidth = m_maxTableWidth + 40 + "mm";
				m_pageHeight = (m_maxTableWidth + 40) * 21 / 30 + "mm";
			}
		}
		// Header and footer are inserted verbatim, so they must be valid cisfo or XSL-FO markup.
		// Their heights go into the page attributes.
		result.append ("<cisfo:foppage pageheight=\"" + m_pageHeight + "\" pagewidth=\"" + m_pageWidth
				+ "\" margintop=\"1cm\"  marginbottom=\"1cm\"  marginleft=\"1cm\"  marginright=\"1cm\" headerheight=\""
				+ m_PDFHeaderHeight + "\" footerheight=\"" + m_PDFFooterHeight + "\">\n");
		result.append (m_PDFHeader);
		result.append (m_PDFFooter);
		result.append ("<cisfo:body>\n");
		// The font block is opened and closed under the same condition, so the markup stays
		// balanced.
		if (m_PDFOutputFont != null)
			result.append ("<fo:block font-family=\"" + m_PDFOutputFont + "\" font-size=\"" + m_PDFOutputFontSize + "\">\n");
		result.append (buildFOP ());
		if (m_PDFOutputFont != null)
			result.append ("</fo:block>\n");
		result.append ("</cisfo:body>\n");
		result.append ("</cisfo:foppage>\n");
		ServerLog.append ("I", "REPORTInfo.onGeneratePDF(): ended with creation of XML for PDF output");
		ServerLog.append ("I", "REPORTInfo.onGeneratePDF(): passing XML to IPDFFOPService");
		// MyDataObject is handed to the PDF service as its data object.
		return PDFFOPServiceFactory.createPDFFOPService (result.toString (), new MyDataObject ()).generatePDF ();
	}

	
	/**
	 * Text mode for print out.
	 */
	public void startPrintOutOnly ()
	{
		// Content between this marker and endPrintOutOnly is left out of HTML but kept in PDF and
		// CSV.
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.PRINTONLYSTART);
		m_construct.add (newData);
	}


	/**
	 * End text mode for print out.
	 */
	public void endPrintOutOnly ()
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.PRINTONLYEND);
		m_construct.add (newData);
	}


	/**
	 * Define the width and height for the transformation to the PDF output format to be set on used settings for defining the
	 * columns-width. <br>
	 * Default value is set to A4: "21cm" width and "29.7 cm" height.
	 * 
	 * @param pageWidth
	 *            the page width to be used <br>
	 *            Example: "21cm"
	 * @param pageHeight
	 *            the page height to be used <br>
	 *            Example "29.7cm"
	 */
	public void setPageDimension (String pageWidth, String pageHeight)
	{
		// onGeneratePDFContent reads the width as a number followed by "cm".
		m_pageWidth = pageWidth;
		m_pageHeight = pageHeight;
	}


	/**
	 * Define the header to be set on PDF output and the header height. The definition is provided by XSL-FO elements and depends
	 * on the used FOP processor. <br>
	 * Example:
	 * 
	 * <pre>
	 * 	PDFHeader = &quot;&lt;cisfo:header&gt;\n&quot;;
	 * 	PDFHeader += &quot;&lt;fo:block font-family=\&quot;Calibri\&quot; &quot;;
	 * 	PDFHeader += &quot;font-size=\&quot;16pt\&quot; margin-bottom=\&quot;1cm\&quot;&gt;Simple PDF Form.pdf&lt;/fo:block&gt;\n&quot;;
	 * 	PDFHeader += &quot;&lt;cisfo:vdist height=\&quot;1cm\&quot;/&gt;\n&quot;;
	 * 	PDFHeader += &quot;&lt;/cisfo:header&gt;\n&quot;;
	 * </pre>
	 * 
	 * @param PDFHeader
	 *            the content of header to be used
	 * @param PDFHeaderHeight
	 *            the height of the used header
	 */
	public void setPDFHeader (String PDFHeader, String PDFHeaderHeight)
	{
		m_PDFHeader = PDFHeader;
		m_PDFHeaderHeight = PDFHeaderHeight;
	}


	/**
	 * Define the footer to be set on PDF output and the footer height. The definition is provided by XSL-FO elements and depends
	 * on the used FOP processor. <br>
	 * Example:
	 * 
	 * <pre>
	 * 	String PDFFooter = &quot;&lt;cisfo:footer&gt;\n&quot;;
	 * 	PDFFooter += &quot;&lt;cisfo:vdist/&gt;\n&quot;;
	 * 	PDFFooter += &quot;&lt;cisfo:hline/&gt;\n&quot;;
	 * 	PDFFooter += &quot;&lt;cisfo:vdist height=\&quot;0.2cm\&quot;/&gt;\n&quot;;
	 * 	PDFFooter += &quot;&lt;fo:block&gt;Simple PDF Form.pdf&lt;/fo:block&gt;\n&quot;;
	 * 	PDFFooter += &quot;&lt;/cisfo:footer&gt;\n&quot;;
	 * </pre>
	 * 
	 * @param PDFFooter
	 *            the content of footer to be used
	 * @param PDFFooterHeight
	 *            the height of the used footer
	 */
	public void setPDFFooter (String PDFFooter, String PDFFooterHeight)
	{
		m_PDFFooter = PDFFooter;
		m_PDFFooterHeight = PDFFooterHeight;
	}


	/**
	 * Set the indention for the following output.
	 * 
	 * @param indentHeight
	 *            the dimension to be indented
	 */
	public void setIndent (String indentHeight)
	{
		// The indent is stored in the id slot. In PDF it must be empty, a percentage or a bare
		// pixel integer.
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.INDENTION, "", "", "", indentHeight);
		m_construct.add (newData);
	}


	/**
	 * Add a simple text. <br>
	 * Example :
	 * 
	 * <pre>
	 * result.addText(&quot;Simple Text to be printed&quot;);
	 * </pre>
	 * 
	 * @param textDataOfText param addText: the text to be displayed
	 */
	public void addText (String textDataOfText)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.TEXTONLY, textDataOfText, "");
		m_construct.add (newData);
		// Text between tables restarts the width sum, so the next table is measured from zero.
		m_actTableWidth = 0;
	}


	/**
	 * Add a simple text with a given width. <br>
	 * Example :
	 * 
	 * <pre>
	 * 	result.addText(&quot;Simple Text to be printed&quot;, &quot;120mm&quot;);
	 * </pre>
	 * 
	 * @param textDataOfText
	 *            param addText: the text to be displayed
	 * @param widthOfText
	 *            specify the width of the text depending on the used mode <br>
	 *            Example (no standard format for GRAPHIC): "100" for pixel or usual width/height (see @link{REPORTCellFormat})<br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 */
	public void addText (String textDataOfText, String widthOfText)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.TEXTONLY, textDataOfText, widthOfText);
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add a simple text including the customer format depending on the defined REPORTCellFormat.<br>
	 * Examples :
	 * 
	 * <pre>
	 * 	REPORTCellFormat format = new REPORTCellFormat ();
	 * 	report.addText (&quot;Simple Text to be printed&quot;, format);
	 * 	report.addText (&quot;Simple Text to be printed&quot;, format);
	 * </pre>
	 * 
	 * @param textDataOfText
	 *            param addText: the text to be displayed
	 * @param format
	 *            define the layout setting depending on the REPORTCellFormat
	 */
	public void addText (String textDataOfText, REPORTCellFormat format)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.TEXTONLY, textDataOfText, "", format);
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add a simple text including the customer format depending on the defined REPORTCellFormat.<br>
	 * Example :
	 * 
	 * <pre>
	 * 	REPORTCellFormat format = new REPORTCellFormat ();
	 * 	result.addText (&quot;Simple Text to be printed&quot;, &quot;120mm&quot;, format);
	 * </pre>
	 * 
	 * @param textDataOfText
	 *            param addText: the text to be displayed
	 * @param widthOfText
	 *            specify the width of the text depending on the used mode <br>
	 *            Example (no standard format for GRAPHIC): "100" for pixel or usual width/height (see @link{REPORTCellFormat})<br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 * @param format
	 *            define the layout setting depending on the REPORTCellFormat
	 */
	public void addText (String textDataOfText, String widthOfText, REPORTCellFormat format)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.TEXTONLY, textDataOfText, widthOfText, format);
		m_construct.add (newData);
		// Only this overload measures line lengths of whitespace-preserving text.
		calculateLineWidth (textDataOfText, format);
		m_actTableWidth = 0;
	}


	/**
	 * Add an image in JPEG format to the report. <br>
	 * Example :
	 * 
	 * <pre>
	 * String URLOfImage = &quot;/cis/shared/Logo.gif&quot;;
	 * result.addJPEGGraphic (URLOfImage);
	 * </pre>
	 * 
	 * @param URLOfImage
	 *            URL of the image to be shown in report
	 */
	public void addJPEGGraphic (String URLOfImage)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.GRAPHIC_JPEG);
		newData.setURL (URLOfImage);
		newData.setWidth ("");
		m_construct.add (newData);
		// As with text, a graphic restarts the table width sum.
		m_actTableWidth = 0;
	}


	/**
	 * Add an image in JPEG format to the report. <br>
	 * Example :
	 * 
	 * <pre>
	 * String URLOfImage = &quot;/cis/shared/Logo.gif&quot;;
	 * result.addJPEGGraphic (URLOfImage, &quot;50mm&quot;);
	 * </pre>
	 * 
	 * @param URLOfImage
	 *            URL of the image to be shown in report
	 * @param widthOfImage
	 *            specify the width of the imageURL depending on the used P mode <br>
	 *            Example (no standard format for GRAPHIC): "100" for pixel or usual width/height (see @link{REPORTCellFormat})<br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 */
	public void addJPEGGraphic (String URLOfImage, String widthOfImage)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.GRAPHIC_JPEG);
		newData.setURL (URLOfImage);
		newData.setWidth (widthOfImage);
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add an image in GIF format to the report. <br>
	 * Example :
	 * 
	 * <pre>
	 * String URLOfImage = &quot;/cis/shared/Logo.gif&quot;;
	 * result.addGIFGraphic (URLOfImage);
	 * </pre>
	 * 
	 * @param URLOfImage
	 *            URL of the image to be shown in report
	 */
	public void addGIFGraphic (String URLOfImage)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.GRAPHIC_GIF);
		newData.setURL (URLOfImage);
		newData.setWidth ("");
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add an image in GIF format to the report. <br>
	 * Example :
	 * 
	 * <pre>
	 * String URLOfImage = &quot;/cis/shared/Logo.gif&quot;;
	 * result.addGIFGraphic (URLOfImage, &quot;50mm&quot;);
	 * </pre>
	 * 
	 * @param URLOfImage
	 *            URL of the image to be shown in report
	 * @param widthOfImage
	 *            specify the width of the imageURL depending on the used P mode <br>
	 *            Example (no standard format for GRAPHIC): "100" for pixel or usual width/height (see @link{REPORTCellFormat})<br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 */
	public void addGIFGraphic (String URLOfImage, String widthOfImage)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.GRAPHIC_GIF);
		newData.setURL (URLOfImage);
		newData.setWidth (widthOfImage);
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add an image in SVG format to the report.
	 * 
	 * @param URLOfImage
	 *            URL of the image to be shown in report
	 * @param heightOfImage
	 *            specify the dimension of the image used for HTML output <br>
	 *            Example (no standard format for GRAPHIC): "100" for pixel or usual width/height (see @link{REPORTCellFormat})<br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 * @param altAttributURLOfImage
	 *            the second dimension of the image used for HTML output
	 * @param widthOfImage
	 *            specify the width of the image used for PDF output <br>
	 *            Example (no standard format for GRAPHIC): "100" for pixel or usual width/height (see @link{REPORTCellFormat})<br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 */
	public void addSVGGraphic (String URLOfImage, String heightOfImage, String altAttributURLOfImage, String widthOfImage)
	{
		// Both dimensions can raise m_maxTableWidth and so enlarge the PDF page.
		checkFOPGraphicWidth (heightOfImage, widthOfImage);
		// The element keeps the URL as text and the PDF width in its id slot, which both builders
		// read.
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.GRAPHIC_SVG, URLOfImage, heightOfImage, altAttributURLOfImage,
				widthOfImage);
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add an image to the report as JPEG byte array. <br>
	 * Example :
	 * 
	 * <pre>
	 * ...
	 * byte[] jpegByteArray; 
	 * ...
	 * result.addJPEGsource(jpegByteArray);
	 * </pre>
	 * 
	 * @param jpegByteArray
	 *            the byte array of the JPEG image data to be shown in report
	 */
	public void addJPEGsource (byte[] jpegByteArray)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.GRAPHIC_JPEG_SOURCE);
		newData.setByteData (jpegByteArray);
		newData.setWidth ("");
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add an image to the report as JPEG byte array. <br>
	 * Example :
	 * 
	 * <pre>
	 * ...
	 * byte[] jpegByteArray; 
	 * ...
	 * result.addJPEGsource(jpegByteArray,&quot;50mm&quot;);
	 * </pre>
	 * 
	 * @param jpegByteArray
	 *            the byte array of the graphic data
	 * @param widthOfImage
	 *            specify the width of the jpegByteArray depending on the used P mode <br>
	 *            Example (no standard format for GRAPHIC): "100" for pixel or usual width/height (see @link{REPORTCellFormat})<br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 */
	public void addJPEGsource (byte[] jpegByteArray, String widthOfImage)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.GRAPHIC_JPEG_SOURCE);
		newData.setByteData (jpegByteArray);
		newData.setWidth (widthOfImage);
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add an image to the report as GIF byte array. <br>
	 * Example :
	 * 
	 * <pre>
	 * ...
	 * byte[] gifByteArray; 
	 * ...
	 * result.addGIFsource(gifByteArray);
	 * </pre>
	 * 
	 * @param gifByteArray
	 *            the byte array of the GIF image data to be shown in report
	 */
	public void addGIFsource (byte[] gifByteArray)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.GRAPHIC_GIF_SOURCE);
		newData.setByteData (gifByteArray);
		newData.setWidth ("");
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add an image to the report as GIF byte array. <br>
	 * Example :
	 * 
	 * <pre>
	 * ...
	 * byte[] gifByteArray; 
	 * ...
	 * result.addGIFsource(gifByteArray,&quot;50mm&quot;);
	 * </pre>
	 * 
	 * @param gifByteArray
	 *            the byte array of the graphic data
	 * @param widthOfImage
	 *            specify the width of the gifByteArray depending on the used P mode <br>
	 *            Example (no standard format for GRAPHIC): "100" for pixel or usual width/height (see @link{REPORTCellFormat})<br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 */
	public void addGIFsource (byte[] gifByteArray, String widthOfImage)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.GRAPHIC_GIF_SOURCE);
		newData.setByteData (gifByteArray);
		newData.setWidth (widthOfImage);
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add an image to the report as SVG source code. <br>
	 * In case of HTML the SVG source will be output as SVG or converted to JPEG depending on the property
	 * setHTMLSVGoutputFormat(boolean) (default is SVG).<br>
	 * In case of PDF the SVG source is copied in the SessionBuffer with a generated uniqueId and inserted as external graphic.
	 * 
	 * @param SVGSource
	 *            the source code string of the SVG graphic definition
	 * @param svgHeight
	 *            specify the first dimension of the source used for HTML output <br>
	 *            Example: "100" for pixel or usual given width <br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 * @param svgWidth
	 *            specify the second dimension of the source used for HTML output
	 * @param m_width
	 *            specify the width of the source used for PDF output <br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 */
	public void addSVGsource (String SVGSource, String svgHeight, String svgWidth, String m_width)
	{
		checkFOPGraphicWidth (svgHeight, m_width);
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.GRAPHIC_SVG_SOURCE, SVGSource, svgHeight, svgWidth,
				m_width);
		m_construct.add (newData);
		m_actTableWidth = 0;
	}


	/**
	 * Add a new empty row with the defined HeightVerticalDistance. Example <br>
	 * 
	 * <pre>
	 * 	REPORTInfo result = new REPORTInfo();
	 * 
	 * 	result.addHeadlineCell(&quot;Title 1&quot;,&quot;60%&quot;);
	 * 	result.addHeadlineCell(&quot;Title 2&quot;,&quot;35%&quot;);
	 * 	result.addNewLine();
	 *
	 * 	result.addVerticalDistance(&quot;1cm&quot;);
	 * 
	 * 	result.addContentCell(&quot;Cell 1 Data&quot;);
	 * 	result.addContentCell(&quot;Cell 2 data&quot;);
	 * 	result.addNewLine();
	 * 
	 * 	result.getHtml();
	 * </pre>
	 * 
	 * @param HeightVerticalDistance
	 *            parameter to specify the height of the definied distance (usual height (see @link{REPORTCellFormat}).
	 */
	public void addVerticalDistance (String HeightVerticalDistance)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.VERTICALDISTANCE);
		// In PDF the height passes through copyWidth2PdfFormat, so it must be empty, a percentage
		// or a bare pixel integer.
		newData.setHeight (HeightVerticalDistance);
		m_construct.add (newData);
	}


	/**
	 * Add a new Column with a header descriptor.<br>
	 * If content cells were added before, a new table is started.
	 * 
	 * <pre>
	 * REPORTInfo result = new REPORTInfo ();
	 * result.addHeadlineCell(&quot;Title 1&quot;,&quot;60%&quot;);
	 * result.addHeadlineCell(&quot;Title 2&quot;,&quot;35%&quot;);
	 * </pre>
	 * 
	 * @param titleOfColumn
	 *            the title of the column. Will be shown in header of the column.
	 * @param widthOfColumn
	 *            parameter to specify the width depending on the used mode.<br>
	 *            Example (no standard format for GRAPHIC): "100" for pixel or usual width/height (see @link{REPORTCellFormat})<br>
	 *            Mode 'PDF': pixel will be transformed with the used factor for addSVGsource (see
	 *            @link{#setFactorForTransformPixel2PDF(float)}).
	 */
	public void addHeadlineCell (String titleOfColumn, String widthOfColumn)
	{
		// Content cells since the last table mean this headline starts a new table. The previous
		// table's widths are finalized and a delimiter is written first.
		if (m_setData)
		    addNewTable ();
		checkColumnsElementSet ();
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.HEADLINE, titleOfColumn, widthOfColumn);
		m_construct.add (newData);
		++m_setColumnsActCount;
		// While the first header row is built, each width is appended. After addNewLine, later
		// rows only fill entries the first row left null. The position is the cell's column in its
		// row, so a later row must not go past the columns the first row defined, or get throws.
		if (m_setColumnsAdd)
		{
			m_columnsWidth.add (widthOfColumn);
			++m_setColumnsWidthCount;
		}
		else if (m_columnsWidth.get (m_setColumnsActCount - 1) == null)
		    m_columnsWidth.set (m_setColumnsActCount - 1, widthOfColumn);
	}


	/**
	 * Add a new Column with a header descriptor.<br>
	 * If content cells were added before, a new table is started.
	 * 
	 * <pre>
	 * REPORTInfo result = new REPORTInfo ();
	 * result.addHeadlineCell(&quot;Title 1&quot;,&quot;60%&quot;);
	 * result.addHeadlineCell(&quot;Title 2&quot;,&quot;35%&quot;);
	 * </pre>
	 * 
	 * @param titleOfColumn
	 *            the title of the column. Will be shown in header of the column.
	 * @param widthOfColumn
	 *            parameter to specify the width of this cell.<br>
	 *            Example : "60%" relative to the table width
	 * @param format
	 *            define the layout setting depending on the REPORTCellFormat.
	 */
	public void addHeadlineCell (String titleOfColumn, String widthOfColumn, REPORTCellFormat format)
	{
		if (m_setData)
		    addNewTable ();
		checkColumnsElementSet ();
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.HEADLINE, titleOfColumn, widthOfColumn, format);
		m_construct.add (newData);
		++m_setColumnsActCount;
		if (m_setColumnsAdd)
		{
			m_columnsWidth.add (widthOfColumn);
			++m_setColumnsWidthCount;
		}
		else if (m_columnsWidth.get (m_setColumnsActCount - 1) == null)
		    m_columnsWidth.set (m_setColumnsActCount - 1, widthOfColumn);
	}


	/**
	 * Add a new Column with a header descriptor spanning several columns.<br>
	 * Example :
	 * 
	 * <pre>
	 * REPORTInfo result = new REPORTInfo ();
	 * result.addHeadlineCell(&quot;Title 1&quot;, 2 ,format);
	 * </pre>
	 * 
	 * @param titleOfColumn
	 *            the title of the column. Will be shown in header of the column.
	 * @param relativeWidthOfColumn
	 *            the number of columns spanned by this cell
	 * @param format
	 *            define the layout setting depending on the REPORTCellFormat.
	 */
	public void addHeadlineCell (String titleOfColumn, int relativeWidthOfColumn, REPORTCellFormat format)
	{
		if (m_setData)
		    addNewTable ();
		checkColumnsElementSet ();
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.HEADLINE, titleOfColumn, relativeWidthOfColumn, format);
		m_construct.add (newData);
		if (m_setColumnsAdd)
		{
			// A spanning headline reserves relativeWidthOfColumn columns with null widths; these
			// are filled by a later header row or default to "100". Example: a span of 2 followed
			// by a "50" cell gives [null, null, "50"] and a count of 3.
			m_setColumnsWidthCount += relativeWidthOfColumn;
			while (m_columnsWidth.size () < m_setColumnsWidthCount)
			    m_columnsWidth.add (null);
		}
		// In later rows the span only advances the column position, so the next cell's width lands
		// on the right index.
		m_setColumnsActCount += relativeWidthOfColumn;
	}


	/**
	 * Add a new row.
	 */
	public void addNewLine ()
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.DELIMITERROW);
		m_construct.add (newData);
		// A row delimiter restarts the column position and ends the phase in which headlines
		// append widths. Only checkColumnsElementSet switches appending on again.
		m_setColumnsActCount = 0;
		m_setColumnsAdd = false;
	}


	/**
	 * Add a new row.
	 * 
	 * @param textOfNewROw
	 *            parameter to set a text of the row.
	 */
	public void addNewLine (String textOfNewROw)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.DELIMITERROW, textOfNewROw, "");
		m_construct.add (newData);
		m_setColumnsActCount = 0;
		m_setColumnsAdd = false;
	}


	/**
	 * Defines a new table.
	 */
	public void addNewTable ()
	{
		addNewTable (false);
	}


	/**
	 * Defines a new table.
	 * 
	 * @param pageBreak
	 *            define whether a page break is to be added for the new table
	 */
	public void addNewTable (boolean pageBreak)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.DELIMITERTABLE);
		newData.setBoolParam (pageBreak);
		m_construct.add (newData);
		// A table with only a header is finalized before the next one starts.
		checkColumsWidth ();
		m_actTableWidth = 0;
		m_setData = false;
		m_HTMLColumsWidth = false;
	}


	/**
	 * Defines a new table with an unique table ID.
	 * 
	 * @param id
	 *            the unique id for this table
	 */
	public void addNewTable (String id)
	{
		addNewTable (id, false);
	}


	/**
	 * Defines a new table with an unique table ID.
	 * 
	 * @param id
	 *            the unique id for this table
	 * @param pageBreak
	 *            define whether a page break is to be added for the new table
	 */
	public void addNewTable (String id, boolean pageBreak)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.DELIMITERTABLE, "", id);
		newData.setBoolParam (pageBreak);
		m_construct.add (newData);
		checkColumsWidth ();
		m_actTableWidth = 0;
		m_setData = false;
		m_HTMLColumsWidth = false;
	}


	/**
	 * Add a new Column with data.
	 * 
	 * @param dataOfColumn
	 *            the data of the column
	 */
	public void addContentCell (String dataOfColumn)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.DATA, dataOfColumn, "");
		m_construct.add (newData);
		// The first content cell finalizes the column widths of its table.
		checkColumsWidth ();
		// Makes the next headline open a new table.
		m_setData = true;
	}
	

	/**
	 * Add a new Column with data.
	 * 
	 * @param dataOfColumn
	 *            the data of the column 
	 * @param id
	 *            define the id of the cis:cell to be set
	 */
	public void addContentCell (String dataOfColumn, String id)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.DATA, dataOfColumn, "");
		newData.setId (id);
		m_construct.add (newData);
		checkColumsWidth ();
		m_setData = true;
	}

	
	/**
	 * Add a new Column with data and format.
	 * 
	 * @param dataOfColumn
	 *            the data of the column
	 * @param colspan
	 *            the number of columns spanned by this cell
	 * @param cellFormat
	 *            leave the parameter null to use the empty format.
	 */
	public void addContentCell (String dataOfColumn, int colspan, REPORTCellFormat cellFormat)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.DATA, dataOfColumn, colspan, cellFormat);
		m_construct.add (newData);
		checkColumsWidth ();
		m_setData = true;
	}

  
	/**
	 * Add a new Column with data and format.
	 * 
	 * @param dataOfColumn
	 *            the data of the column 
	 * @param colspan
	 *            the number of columns spanned by this cell
	 * @param cellFormat
	 *            leave the parameter null to use the empty format.
	 * @param id
     *            define the id of the cis:cell to be set
	 */
	public void addContentCell (String dataOfColumn, int colspan, REPORTCellFormat cellFormat, String id)
	{
	    REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.DATA, dataOfColumn, colspan, cellFormat);
        newData.setId (id);
        m_construct.add (newData);
        checkColumsWidth ();
        m_setData = true;
	}
	

	/**
	 * Add a new Column with data.
	 * 
	 * @param dataOfColumn
	 *            the data of the column
	 * @param colspan
	 *            the number of columns spanned by this cell
	 */
	public void addContentCell (String dataOfColumn, int colspan)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.DATA, dataOfColumn, colspan, null);
		m_construct.add (newData);
		checkColumsWidth ();
		m_setData = true;
	}

	
	/**
	 * Add a new Column with data.
	 * 
	 * @param dataOfColumn
	 *            the data of the column 
	 * @param colspan
	 *            the number of columns spanned by this cell
     * @param id
     *            define the id of the cis:cell to be set
	 */
	public void addContentCell (String dataOfColumn, int colspan, String id)
	{
	    REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.DATA, dataOfColumn, colspan, null);
        newData.setId (id);
        m_construct.add (newData);
        checkColumsWidth ();
        m_setData = true;
	}
	
	/**
	 * Add a new Column with an image.
	 * 
	 * @param URLOfImage
	 *            the URL of the image to be added in the cell.
	 * @param format
	 *            leave the parameter null to use the empty format.
	 */
	public void addContentCellImage (String URLOfImage, REPORTCellFormat format)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.CELLIMAGE);
		newData.setURL (URLOfImage);
		newData.setFormat (format);
		newData.setWidth ("");
		newData.setId ("");
		// Without a given span the image takes one column.
		newData.setColSpan (1);
		m_construct.add (newData);
		checkColumsWidth ();
		m_setData = true;
	}
	

	/**
	 * Add a new Column with an image.
	 * 
	 * @param URLOfImage
	 *            the URL of the image to be added in the cell.
	 * @param format
	 *            leave the parameter null to use the empty format.
     * @param id
     *            define the id of the cis:cell to be set
     * @param colspan
     *            the number of columns spanned by this cell
	 */
	public void addContentCellImage (String URLOfImage, REPORTCellFormat format, String id, int colspan)
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.CELLIMAGE);
		newData.setURL (URLOfImage);
		newData.setFormat (format);
		newData.setWidth ("");
		newData.setId (id);
		newData.setColSpan (colspan);
		m_construct.add (newData);
		checkColumsWidth ();
		m_setData = true;
	}
	
	/**
	 * Start the nowrap mode. All following text will be displayed in a nowrap format.
	 */
	public void startNowrapMode ()
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.STARTNOWRAP, "nowrap='true'");
		m_construct.add (newData);
	}

	
	/**
	 * Start the straight text mode. All following text until the next HTML text mode will be displayed using straight text.
	 */
	public void startStraightTextMode ()
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.STRAIGHTTEXT, "true");
		m_construct.add (newData);
	}

	
    /**
     * Start the HTML text mode. All following text until the next straight text mode will be displayed as HTML.
     */
    public void startHTMLTextMode ()
    {
        REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.STRAIGHTTEXT, "false");
        m_construct.add (newData);
    }

    
	/**
	 * Star the wrap mode. All following text will be displayed in a wrapped format.
	 */
	public void startWrapMode ()
	{
		REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.STARTNOWRAP, "");
		m_construct.add (newData);
	}

	
	/**
	 * Switch the PDF page to landscape if a whitespace preserving text has lines longer than 80 characters.
	 */
	private void calculateLineWidth (String text, REPORTCellFormat format)
	{
	    String contentString = text;
	    // Only whitespace-preserving text is measured.
	    if ((format == null) || (!format.getWhitespacepreserve ()))
	        return;
        // Tabs are expanded first, so a tab counts as the spaces it becomes.
        if (format.getTabspaces () > 0)
        {
            contentString = StringMgmt.replaceTabs (text, format.getTabspaces ());
        }
        // \R splits on any line-break sequence, including "\r\n".
        String[] strLines = contentString.split("\\R");
        for (int i = 0 ; i < strLines.length ; i++)
        {
            // The first line over 80 characters switches to a 30cm by 21cm page. A later short
            // text does not switch back.
            if (strLines[i].length () > 80)
            {
                m_pageWidth = "30cm";
                m_pageHeight = "21cm";
                return;
            }
        }
	}
	
	/**
	 * initialize the elements for columns-width table setting by default one override relevant values
	 */
	private void checkColumnsElementSet ()
	{
		// Only the first headline of a table, or setColumnsWidth, inserts the placeholder and
		// empties the width list. The index is kept so checkColumsWidth can overwrite exactly that
		// element.
		if (!m_setColumnsWidth)
		{
			m_setColumnsWidth = true;
			REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.COLUMNSWIDTH);
			m_construct.add (newData);
			m_columnsWidth.clear ();
			m_setColumnsAdd = true;
			m_setColumnsWidthCount = 0;
			m_setColumnsWidthIndex = m_construct.size () - 1;
		}
	}


	/**
	 * override the relevant columns-width in the construct
	 */
	private void checkColumsWidth ()
	{
		// Runs only while a placeholder is pending. It is triggered by the first content cell, a
		// new table, or a build.
		if (m_setColumnsWidth)
		{
			String WidthStr = "";
			String WidthStrHTML = "";
			Object columnWidth;
			// collect the width of each column
			for (int i = 0; i < m_setColumnsWidthCount; ++i)
			{
				// Each width passes through copyWidth2PdfFormat with calculateWidth true, so it
				// also adds to m_actTableWidth. Example: "60%" and "200" give "60%;52mm" for PDF
				// and "60%;200" for HTML, and add 60 + 52 = 112.
				columnWidth = m_columnsWidth.get (i);
				// A column left open by a spanning headline counts as "100" pixels, that is
				// (int)(100 * 0.264) = 26 mm in PDF.
				if (columnWidth == null)
					columnWidth = "100";
				WidthStr += copyWidth2PdfFormat ((String) columnWidth, true);
				WidthStr += ";";
				WidthStrHTML += ((String) columnWidth + ";");
			}
			// Cuts the trailing ";". With a column count of zero the string is empty and substring
			// throws StringIndexOutOfBoundsException, so at least one column must have been
			// counted.
			WidthStr = WidthStr.substring (0, WidthStr.length () - 1);
			REPORTDataFormat newData = new REPORTDataFormat (REPORTInfo.COLUMNSWIDTH, WidthStr,
					WidthStrHTML.substring (0, WidthStrHTML.length () - 1));
			// The COLUMNSWIDTH placeholder was inserted before the first headline cell. It is
			// overwritten in place here because the widths are complete only once the header rows
			// are done. PDF widths go in the text and HTML widths in the width, both joined by
			// ";".
			m_construct.setElementAt (newData, m_setColumnsWidthIndex);
			// m_maxTableWidth keeps the widest table of the report. Units are mixed: pixel widths
			// count as millimetres, percentages by their bare number.
			if (m_maxTableWidth < m_actTableWidth)
			    m_maxTableWidth = m_actTableWidth;
			// Clearing the flag makes later cells of this table skip the block and lets the next
			// headline insert a new placeholder.
			m_setColumnsWidth = false;
		}
	}


	/**
	 * Build the html code out of the defintion container.
	 * 
	 * @return A complete html table with header and row data
	 */
	protected String buildHTML ()
	{
		REPORTDataFormat actElement = new REPORTDataFormat ();
		REPORTInfoWithHTML result = new REPORTInfoWithHTML ();

		if (m_reportprop != null)
		{
			result.setReportProp (m_reportprop);
		}
		result.clear ();
		result.setFixlayout (m_fixlayout);
		// Finalizes a table that has a header but no content cells yet, so its COLUMNSWIDTH
		// element carries real widths.
		checkColumsWidth ();

		int index = 0;
		boolean onlyTextOutput = false;
		while (index < m_construct.size ())
		{
		    // An element that fails is logged and skipped; the rest of the report is still
		    // rendered.
		    try {
	            // read data from the container construct
	            actElement = (REPORTDataFormat) m_construct.elementAt (index);
	            // distribute data on the generator method
	            if (onlyTextOutput)
	            {
	                if (actElement.getType () == REPORTInfo.PRINTONLYEND)
	                    onlyTextOutput = false;
	            }
	            else
	            {
	                switch (actElement.getType ())
	                {
	                    case REPORTInfo.HEADLINE :
	                        addHTMLHeader (result, actElement);
	                        break;
	
	                    case REPORTInfo.DELIMITERROW :
	                        if (!actElement.getText ().equals (""))
	                            result.addNewLine (actElement.getText());
	                        else
	                            result.addNewLine ();
	                        break;
	
	                    case REPORTInfo.DATA :
	                        addHTMLCell (result, actElement);
	                        break;
	
	                    case REPORTInfo.DELIMITERTABLE :
	                        if (actElement.getBoolParam ())
	                            result.addNewTableWithPageBreak ();
	                        else
	                            result.addNewTable ();
	                        break;
	
	                    case REPORTInfo.GRAPHIC_JPEG :
	                    case REPORTInfo.GRAPHIC_GIF :
	                        result.addGraphic (URLManager.determineRelativeAddress (actElement.getURL ()), actElement.getWidth ());
	                        break;
	
	                    case REPORTInfo.TEXTONLY :
	                        result.addText (actElement.getText (), actElement.getWidth (), actElement.getFormat ());
	                        break;
	
	                    case REPORTInfo.PRINTONLYSTART :
	                        onlyTextOutput = true;
	                        break;
	
	                    case REPORTInfo.COLUMNSWIDTH :
	                        result.defineColums (actElement.getWidth ());
	                        break;
	
	                    case REPORTInfo.GRAPHIC_JPEG_SOURCE :
	                    case REPORTInfo.GRAPHIC_GIF_SOURCE :
	                        addHTMLGraphicSource (result, actElement);
	                        break;
	
	                    case REPORTInfo.GRAPHIC_SVG_SOURCE :
	                        addHTMLSVGsource (result, actElement);
	                        break;
	
	                    case REPORTInfo.GRAPHIC_SVG :
	                        // SVG graphic elements keep the URL in their text; the PDF width sits
	                        // in the id slot and is read by buildFOP.
	                        result.addSVGGraphic (URLManager.determineRelativeAddress (actElement.getText ()),
	                                actElement.getWidth (), actElement.getHeight (), actElement.getId ());
	                        break;
	
	                    case REPORTInfo.VERTICALDISTANCE :
	                        result.addVerticalDistance (actElement.getHeight ());
	                        break;
	
	                    case REPORTInfo.CELLIMAGE :
	                        addHTMLCellImage (result, actElement);
	                        break;
	                        
	                    // Nowrap elements carry non-empty text and wrap elements an empty one;
	                    // only that difference is tested.
	                    case REPORTInfo.STARTNOWRAP :
	                        if (!actElement.getText ().equals (""))
	                            result.startNowrapMode ();
	                        else
	                            result.startWrapMode ();
	                        break;
	   
	                    // The text is "true" or "false", as written by startStraightTextMode and
	                    // startHTMLTextMode.
	                    case REPORTInfo.STRAIGHTTEXT :
	                        if (!actElement.getText ().equals ("true"))
	                            result.setStraighttext (true);
	                        else
	                            result.setStraighttext (false);
	                        break;
	                    // The indent travels in the element's id slot, for HTML and PDF alike.
	                    case REPORTInfo.INDENTION :
	                        result.setIndent (actElement.getId ());
	                        break;
	                }
	            }
            } catch (Throwable ex) {
                ServerLog.append("E", ex.toString ());
                ex.printStackTrace ();
            }
			index ++;
		}
		return result.toString ();
	}


	private void addHTMLSVGsource (REPORTInfoWithHTML result, REPORTDataFormat actElement)
	{
		CHARTInfo		svgImageInfo = new CHARTInfo();
	    // Without a model the SVG cannot be buffered, so the element is left out and only a log
	    // entry is written.
	    if (m_model == null)
	    {
	        ServerLog.append ("E", "REPORTInfo.addHTMLSVGsource: Can not insert SVG. Please use property \"model\" to pass the current adapter instance.");
	        return;
	    }
	    // The SVG text is buffered and embedded by the returned URL. Otherwise it is rendered to
	    // JPEG through CHARTInfo and added with an empty width.
	    if (m_printHTMLSVGasSVG)
	    {
    		String bufferName = "SVGdata" + UniqueIdMgmt.createPseudoGUID();
    		result.addSVGGraphic (m_model.findCISSessionContext().getSessionBuffer().addSVG (bufferName, actElement.getText ()),
    				actElement.getWidth (), actElement.getHeight(), actElement.getId ());

	    }
	    else
	    {
    		byte[] byteData = svgImageInfo.transformChartToGraphic (actElement.getText (), 1);
            String bufferName = "SVGdata" + UniqueIdMgmt.createPseudoGUID();
            result.addGraphic (m_model.findCISSessionContext().getSessionBuffer().addJPEG (bufferName, byteData), "");
	    }
	}


	private void addHTMLGraphicSource (REPORTInfoWithHTML result, REPORTDataFormat actElement)
	{
	    if (m_model == null)
        {
            ServerLog.append ("E", "REPORTInfo.addHTMLGraphicSource: Can not insert graphic. Please use property \"model\" to pass the current adapter instance.");
            return;
        }
    	// The unique name keys the buffer entry; the buffer's return value replaces it and becomes
    	// the image address.
    	String		name = "Graphic" + UniqueIdMgmt.createPseudoGUID();
    	switch (actElement.getType ())
    	{
    		case REPORTInfo.GRAPHIC_JPEG_SOURCE :
                name = m_model.findCISSessionContext().getSessionBuffer().addJPEG (name, actElement.getByteData ());
    		    break;
    		    
    		case REPORTInfo.GRAPHIC_GIF_SOURCE :
                name = m_model.findCISSessionContext().getSessionBuffer().addGIF (name, actElement.getByteData ());
    			break;
    	}
		result.addGraphic (name, actElement.getWidth ());
	}


	/**
	 * Wrap an existing HTML text format from REPORTInfo element to HTML.
	 * 
	 * @param result
	 *            the output container
	 * @param actElement
	 *            current data from the construct
	 */
	private void addHTMLCell (REPORTInfoWithHTML result, REPORTDataFormat actElement)
	{
		REPORTCellFormat cellFormat = actElement.getFormat ();
		int colSpan = actElement.getColSpan ();
		if (cellFormat == null)
		{
		    // A colspan of 0 selects the overload without colspan.
		    if (colSpan == 0)
		        result.addContentCell (actElement.getText (), actElement.getId ());
		    else
		        result.addContentCell (actElement.getText (), colSpan, actElement.getId ());
		}
		else
		    result.addContentCell (actElement.getText (), colSpan, cellFormat, actElement.getId ());
	}


	/**
	 * Wrap an existing HTML image format from REPORTInfo element to HTML.
	 * 
	 * @param result
	 *            the output container
	 * @param actElement
	 *            current data from the construct
	 */
	private void addHTMLCellImage (REPORTInfoWithHTML result, REPORTDataFormat actElement)
	{
		REPORTCellFormat cellFormat = actElement.getFormat ();

		// Image cells without a format are centred.
		if (cellFormat == null)
		{
			cellFormat = new REPORTCellFormat ();
			cellFormat.setAlign (REPORTCellFormat.ALIGN_CENTER);
		}
		result.addContentCellImage (actElement.getURL (), actElement.getColSpan (), cellFormat, actElement.getId ());
	}


	/**
	 * Wrap an existing HTML header format from REPORTInfo element to HTML.
	 * 
	 * @param result
	 *            the output container
	 * @param actElement
	 *            current data from the construct
	 */
	private void addHTMLHeader (REPORTInfoWithHTML result, REPORTDataFormat actElement)
	{
		REPORTCellFormat cellFormat = actElement.getFormat ();
		int colSpan = actElement.getColSpan ();

		// A colspan of 0 marks a headline defined by width. A spanning headline needs a format, so
		// an empty one is supplied.
		if (colSpan == 0)
		{
			// standard defintion for headline
			if (cellFormat == null)
			{
				result.addHeadlineCell (actElement.getText (), actElement.getWidth ());
			}
			else
			{
				result.addHeadlineCell (actElement.getText (), actElement.getWidth (), cellFormat);
			}
		}
		else
		{
			// extended defintion for headline
			if (cellFormat == null)
				cellFormat = new REPORTCellFormat ();
			result.addHeadlineCell (actElement.getText (), colSpan, cellFormat);
		}
	}


	/**
	 * Build the CSV output out of the defintion container.
	 * 
	 * @return the cells separated by ";" and the rows by line breaks
	 */
	private String buildCVS ()
	{
		REPORTDataFormat actElement = new REPORTDataFormat ();
		StringBuffer result = new StringBuffer ();
		int index = 0;

		// Elements with no case here produce no CSV output: graphics, widths, mode switches and
		// print-only markers.
		while (index < m_construct.size ())
		{
		    try {
				// read data from the container construct
				actElement = (REPORTDataFormat) m_construct.elementAt (index);
				// distribute data on the generator method
				switch (actElement.getType ())
				{
					// Each cell is written as its text followed by ";", so every row ends with a
					// separator before its line break.
					case REPORTInfo.HEADLINE :
						result.append (actElement.getText () + ";");
						break;
	
					case REPORTInfo.DELIMITERROW :
						result.append ("\n");
						break;
	
					case REPORTInfo.DATA :
						result.append (actElement.getText () + ";");
						break;
	
					// A table delimiter leaves one empty line between tables.
					case REPORTInfo.DELIMITERTABLE :
						result.append ("\n");
						result.append ("\n");
						break;
	
					case REPORTInfo.TEXTONLY :
						result.append ("\n"+actElement.getText ()+"\n");
						break;
					case REPORTInfo.VERTICALDISTANCE :
						result.append ("\n");
						break;
					// An image cell writes an empty field so later cells keep their columns.
					case REPORTInfo.CELLIMAGE :
						result.append (";");
						break;
				}
		    }catch (Throwable ex) {
			    ex.printStackTrace ();
		    }
			
			index ++;
		}
		return result.toString ();
	}


	/**
	 * Build the XSL-FO code out of the defintion container.
	 * 
	 * @return A complete XSL-FO document section for cis output
	 */
	private String buildFOP ()
	{
		REPORTDataFormat actElement = new REPORTDataFormat ();
		REPORTInfoWithFOP result = new REPORTInfoWithFOP ();

		checkColumsWidth ();
		// Default formats: header cells are gray with white text, and all cells get a #BFBFBF
		// solid border of width 1 and left alignment. A custom format overrides only the
		// attributes it sets.
		REPORTCellFormat headStyles = new REPORTCellFormat ();
		headStyles.setBackgroundColor ("gray");
		headStyles.setTextColor ("white");
		headStyles.setBorder ("#BFBFBF", "solid", "1");
		headStyles.setAlign ("left");
		headStyles.setPadding ("2pt", "4pt", "4pt", "4pt");
		REPORTCellFormat contentStyles = new REPORTCellFormat ();
		contentStyles.setBorder ("#BFBFBF", "solid", "1");
		contentStyles.setAlign ("left");
		contentStyles.setPadding ("2pt", "4pt", "4pt", "4pt");

		// The page size is taken as it stands now; onGeneratePDFContent enlarges it before
		// calling.
		result.clear (m_pageWidth, m_pageHeight);

		int index = 0;
		while (index < m_construct.size ())
		{
		    try {
				// read data from the container construct
				actElement = (REPORTDataFormat) m_construct.elementAt (index);
				// distribute data on the generator method
				switch (actElement.getType ())
				{
					case REPORTInfo.HEADLINE :
						addFOPHeader (result, actElement, headStyles);
						break;
	
					case REPORTInfo.DELIMITERROW :
						result.addNewLine ();
						break;
	
					case REPORTInfo.DATA :
						addFOPCell (result, actElement, contentStyles);
						break;
	
					case REPORTInfo.DELIMITERTABLE :
						// addNewTable(Boolean); true = break is written == new page
						if (actElement.getBoolParam ())
							result.addNewTableWithPagebreak ();
						else
							result.addNewTable ();
						break;
	
					case REPORTInfo.STARTNOWRAP :
						if (!actElement.getText ().equals (""))
							result.startNowrapMode ();
						else
							result.startWrapMode ();
						break;
	
					case REPORTInfo.GRAPHIC_JPEG :
						saveGraphicInTempFile (result, actElement, actElement.getURL (), actElement.getWidth (),
								".jpg");
						break;
	
					case REPORTInfo.GRAPHIC_GIF :
						saveGraphicInTempFile (result, actElement, actElement.getURL (), actElement.getWidth (),
								".gif");
						break;
	
					case REPORTInfo.GRAPHIC_SVG :
						// For SVG graphics the URL is in the text and the PDF width in the id
						// slot.
						saveGraphicInTempFile (result, actElement, actElement.getText (), actElement.getId (),
								".svg");
						break;
	
					case REPORTInfo.GRAPHIC_JPEG_SOURCE :
					case REPORTInfo.GRAPHIC_GIF_SOURCE :
					case REPORTInfo.GRAPHIC_SVG_SOURCE :
						saveGraphicSourceInTempFile (result, actElement);
						break;
	
					case REPORTInfo.TEXTONLY :
						addFOPText (result, actElement, contentStyles);
						break;
	
					case REPORTInfo.COLUMNSWIDTH :
						result.definePDFColums (actElement.getText ());
						break;
	
					case REPORTInfo.VERTICALDISTANCE :
						result.addVerticalDistance (copyWidth2PdfFormat (actElement.getHeight (), false));
						break;
	
					case REPORTInfo.CELLIMAGE :
						addFOPCellImage (result, actElement);
						break;
					case REPORTInfo.INDENTION :
						result.setIndent (copyWidth2PdfFormat (actElement.getId (), false));
						break;
				}
		    }catch (Throwable ex) {
			    ex.printStackTrace ();
		    }
		    
			index ++;
		}
		return result.toFOPString ();
	}


	private void saveGraphicSourceInTempFile (REPORTInfoWithFOP result, REPORTDataFormat actElement)
	{
		String			uniqueId, width;
		// Needs m_model. Without it this throws, and buildFOP drops the element.
		SessionBuffer   sessionBuffer = m_model.findCISSessionContext().getSessionBuffer();
		
		uniqueId = "" + UniqueIdMgmt.createSessionUniqueId ();
		// SVG source is buffered as text and sized by the width in its id slot. JPEG and GIF bytes
		// are buffered as a document and sized by their width.
		if (actElement.getType () == REPORTInfo.GRAPHIC_SVG_SOURCE)
		{
			sessionBuffer.addSVG (uniqueId, actElement.getText ());
			width = actElement.getId ();
		}
		else
		{
			sessionBuffer.addDocument (uniqueId, actElement.getByteData (), "");
			width = actElement.getWidth ();
		}
		// The FO output refers to the buffered content by file name. The width passes through
		// copyWidth2PdfFormat, so it must be empty, a percentage, or a bare pixel integer.
		result.addGraphic (sessionBuffer.getFileNameForBufferedContent (uniqueId), copyWidth2PdfFormat (width, false));
	}


	private void saveGraphicInTempFile (REPORTInfoWithFOP result, REPORTDataFormat actElement, String URLofImage, 
			String width,String ending)
	{

		result.addGraphic (copyImageDataInSessionBuffer (actElement, URLofImage), copyWidth2PdfFormat (width,false));

	}
	

	private void addFOPText (REPORTInfoWithFOP result, REPORTDataFormat actElement, REPORTCellFormat contentStyles)
	{
		String width = copyWidth2PdfFormat (actElement.getWidth (), false);
		REPORTCellFormat cellFormat = actElement.getFormat ();
		if (cellFormat != null)
		    result.addText (actElement.getText (),width,copyHtml2PdfFormat (cellFormat, contentStyles));
		else
            result.addText (actElement.getText (),width,null);
	}

	
	private void addFOPCell (REPORTInfoWithFOP result, REPORTDataFormat actElement, REPORTCellFormat defaultCellFormat)
	{
		REPORTCellFormat cellFormat = actElement.getFormat ();
		int colSpan = actElement.getColSpan ();
		if (cellFormat == null)
		{
			// A colspan of 0 marks a cell added without a colspan.
			if (colSpan == 0)
				result.addContentCell (actElement.getText (), defaultCellFormat);
			else
				result.addContentCell (actElement.getText (), colSpan,defaultCellFormat);
		}
		else
		{
			result.addContentCell (actElement.getText (),colSpan,copyHtml2PdfFormat (cellFormat, defaultCellFormat));
		}
	}
	
	private void addFOPCellImage (REPORTInfoWithFOP result, REPORTDataFormat actElement)
	{
		REPORTCellFormat defaultCellFormat = new REPORTCellFormat ();
		// Image cells default to centred with the #BFBFBF border; a custom format is merged over
		// that.
		REPORTCellFormat contentStyles = new REPORTCellFormat ();
		contentStyles.setBorder ("#BFBFBF", "solid", "1");
		contentStyles.setAlign (REPORTCellFormat.ALIGN_CENTER);
		String URLofImage = copyImageDataInSessionBuffer (actElement, actElement.getURL());

		if (actElement.getFormat() == null)
			result.addContentCellImage (URLofImage, actElement.getColSpan (), contentStyles);
		else
			result.addContentCellImage (URLofImage,actElement.getColSpan (),copyHtml2PdfFormat (actElement.getFormat (), contentStyles));	
	}


	private String copyImageDataInSessionBuffer (REPORTDataFormat actElement, String URLofImage)
	{
        String      name = URLofImage;
        byte[]      byteData;
	    // In file mode the address is mapped onto the CIS directory: both "/x" and "../x" become
	    // the directory plus "x". Example: "../cis/shared/Logo.gif" gives the directory plus
	    // "cis/shared/Logo.gif".
	    if (Params.isInFileMode ())
        {   
	    	// local file mode
    		if (name.startsWith ("/"))
            {
                name = Params.getCISDirectoryName() + name.substring(1);
            }
            else if (name.startsWith (".."))
            {
                name = Params.getCISDirectoryName () + name.substring (3);
            }
            byteData = FileManager.readFileIntoByteArray (name, false);
        }
	    else
		{
	    	// application server mode
    		if (name.startsWith ("/"))
            {
            }
            else if (name.startsWith (".."))
            {
                // In server mode only addresses starting with "/" or ".." are accepted; any other
                // address raises an Error before anything is read.
                name = name.substring (2);
            }
            else
            	throw new Error ("The FOP generator could not include images without application directory: " + name);
	    	byteData = WebResourceReader.readFileIntoByteArray (URLManager.determineAbsoluteAddress(name));
		}
        // The bytes are stored under a session-unique id, and the file name of that entry is what
        // the FO output refers to.
        String uniqueId = "" + UniqueIdMgmt.createSessionUniqueId ();
        SessionBuffer sessionBuffer = m_model.findCISSessionContext().getSessionBuffer();
        sessionBuffer.addDocument (uniqueId, byteData, "");
        return (sessionBuffer.getFileNameForBufferedContent (uniqueId));
	}


	private void addFOPHeader (REPORTInfoWithFOP result, REPORTDataFormat actElement, REPORTCellFormat defaultCellFormat)
	{
		REPORTCellFormat cellFormat = actElement.getFormat ();
		if (cellFormat == null)
		{
			result.addHeadlineCell (actElement.getText (), actElement.getColSpan (), defaultCellFormat);
		}
		else
		{
			result.addHeadlineCell (actElement.getText (), actElement.getColSpan (), copyHtml2PdfFormat (cellFormat, defaultCellFormat));
		}
	}


	/**
	 * Add the PDF dimensions of a graphic and raise the maximal table width if the graphic is wider.
	 * 
	 * @param actWidth
	 *            current assigned width
	 * @param GraphicId
	 *            current assigned width
	 */
	private void checkFOPGraphicWidth (String actWidth, String GraphicId)
	{
		String graphicWidth = setPDFDimension (actWidth, m_pixelFactor);
		// Both results are taken to end in a two-letter unit, which is cut before parsing. The two
		// numbers are then summed as millimetres. Example: "100" and "200" give 26.4 + 52.8 =
		// 79.2, so m_maxTableWidth rises to at least 79.
		float newWidth = Float.parseFloat (graphicWidth.substring (0, graphicWidth.length () - 2));
		graphicWidth = setPDFDimension (GraphicId, m_pixelFactor);
		newWidth += Float.parseFloat (graphicWidth.substring (0, graphicWidth.length () - 2));
		if (m_maxTableWidth < newWidth)
		    m_maxTableWidth = Math.round (newWidth);
	}


	/**
	 * Check the GraphicWidth, to add the mode MM(Millimeter) to the width definition if necessary (
	 * "<fo:external-graphic content-width= "mm" content-hight= "mm" ...")
	 * 
	 * @param actWidth
	 *            current assigned width
	 * @param pixelFactor
	 *            the factor to transform pixel to millimeter
	 */
	static String setPDFDimension (String actWidth, float pixelFactor)
	{
		float value = (float) 0;
		String helpStr = actWidth;
		int iLen = helpStr.length (), i;
		// Characters are cut from the end until the rest parses as a float. i ends as the length
		// of that numeric prefix.
		for (i = iLen; i > 0; --i)
		{
			try
			{
				helpStr = helpStr.substring (0, i);
				value = Float.parseFloat (helpStr);
			}
			catch (Throwable ex)
			{
				continue;
			}
			break;
		}
		// Only a bare number, with nothing cut, is taken as pixels: "100" gives 100 * 0.264 =
		// "26.4mm". "50mm" is returned unchanged. If no prefix parses, i is 0: an empty string
		// becomes "0.0mm" and anything else is returned as is.
		if (actWidth.substring (i, iLen).length () < 1)
			actWidth = (value * pixelFactor) + "mm";
		return actWidth;
	}


	/**
	 * Check the width to be availabe in PDF attribut format (PT or Relative) and copy this to an pdf format string
	 * 
	 * @param actElementWidth
	 *            current VN dimension
	 * @param calculateWidth
	 *            decide whether width for table width is to be added
	 * @return String containing the dimension definition in PDF format
	 */
	private String copyWidth2PdfFormat (String actElementWidth, boolean calculateWidth)
	{
		String result = "";
		// Null or empty gives "" and adds nothing to the table width.
		if ((actElementWidth != null) && !actElementWidth.equals (""))
		{
			int width;
			// A percentage is kept as written, and its number counts into the table width, so
			// "60%" adds 60.
			if (actElementWidth.endsWith ("%"))
			{
				// used relative defintion
				result = actElementWidth;
				width = Integer.parseInt (actElementWidth.substring (0, actElementWidth.length () - 1));
			}
			else
			{
				// Any other value must be a bare integer pixel count, or Integer.parseInt throws
				// NumberFormatException. "200" becomes (int)(200 * 0.264) = 52, giving "52mm"; the
				// value is truncated, not rounded.
				width = (int) (Integer.parseInt (actElementWidth) * m_pixelFactor);
				result = width + "mm";
			}
			if (calculateWidth)
			    m_actTableWidth += width;
		}
		return result;
	}


	/**
	 * Merge the custom cell format with the default format; empty custom values are taken from the default format.
	 * 
	 * @param set
	 *            the custom format provided by the customer
	 * @param defaultSet
	 *            the default set to be used to use the content set preferred
	 * @return the merged cell format
	 */
	private REPORTCellFormat copyHtml2PdfFormat (REPORTCellFormat set, REPORTCellFormat defaultSet)
	{
		REPORTCellFormat result = new REPORTCellFormat ();
		String customValue;

		// Each attribute takes the custom value unless that value is the empty string, in which
		// case the default is used.
		customValue = set.getAlign ();
		if (!customValue.equals (""))
			result.setAlign (customValue);
		else
			result.setAlign (defaultSet.getAlign ());

		customValue = set.getBackgroundColor ();
		if (!customValue.equals (""))
			result.setBackgroundColor (customValue);
		else
			result.setBackgroundColor (defaultSet.getBackgroundColor ());

		customValue = set.getBorderColor ();
		if (!customValue.equals (""))
			result.setBorderColor (customValue);
		else
			result.setBorderColor (defaultSet.getBorderColor ());

		customValue = set.getBorderStyle ();
		if (!customValue.equals (""))
			result.setBorderStyle (customValue);
		else
			result.setBorderStyle (defaultSet.getBorderStyle ());

		customValue = set.getBorderWidth ();
		if (!customValue.equals (""))
			result.setBorderWidth (customValue);
		else
			result.setBorderWidth (defaultSet.getBorderWidth ());

		customValue = set.getFontFamily ();
		if (!customValue.equals (""))
			result.setFontFamily (customValue);
		else
			result.setFontFamily (defaultSet.getFontFamily ());

		customValue = set.getFontSize ();
		if (!customValue.equals (""))
			result.setFontSize (customValue);
		else
			result.setFontSize (defaultSet.getFontSize ());

		customValue = set.getFontStyle ();
		if (!customValue.equals (""))
			result.setFontStyle (customValue);
		else
			result.setFontStyle (defaultSet.getFontStyle ());

		customValue = set.getFontWeight ();
		if (!customValue.equals (""))
			result.setFontWeight (customValue);
		else
			result.setFontWeight (defaultSet.getFontWeight ());

		customValue = set.getPaddingBottom ();
		if (!customValue.equals (""))
			result.setPaddingBottom (customValue);
		else
			result.setPaddingBottom (defaultSet.getPaddingBottom ());

		customValue = set.getPaddingLeft ();
		if (!customValue.equals (""))
			result.setPaddingLeft (customValue);
		else
			result.setPaddingLeft (defaultSet.getPaddingLeft ());

		customValue = set.getPaddingRight ();
		if (!customValue.equals (""))
			result.setPaddingRight (customValue);
		else
			result.setPaddingRight (defaultSet.getPaddingRight ());

		customValue = set.getPaddingTop ();
		if (!customValue.equals (""))
			result.setPaddingTop (customValue);
		else
			result.setPaddingTop (defaultSet.getPaddingTop ());

		customValue = set.getStyle ();
		// Style falls back only when it is null; an empty custom style is kept and overrides the
		// default.
		if (customValue != null)
			result.setStyle (customValue);
		else
			result.setStyle (defaultSet.getStyle ());

		customValue = set.getTextColor ();
		if (!customValue.equals (""))
			result.setTextColor (customValue);
		else
			result.setTextColor (defaultSet.getTextColor ());
		// Whitespace preservation and tab width always come from the custom format, never from the
		// default.
		result.setWhitespacepreserve (set.getWhitespacepreserve ());
		result.setTabspaces (set.getTabspaces ());
		return result;
	}


	/**
	 * Set a new relative Report property in the HTML tag TABLE. Allowed keywords (see HTML specification):
	 * <ul>
	 * <li>background
	 * <li>bgcolor
	 * <li>border
	 * <li>bordercolor
	 * <li>bordercolorlight
	 * <li>bordercolorlight
	 * <li>cellpadding
	 * <li>cellspacing
	 * <li>cols
	 * <li>height
	 * <li>width
	 * <li>align
	 * </ul>
	 * The <b>ReportProp</b> attribute won't refer to headline tags.
	 * 
	 * @param newProperty
	 *            a relative report property
	 */
	public void setReportProp (String newProperty)
	{
		m_reportprop = newProperty;
	}

	
	/**
	 * Set a new name for the pdf generated. The name is used in the URL of the generated PDF.
	 * 
	 * @param name
	 *            a relative name of the report
	 */
	public void setName (String name)
	{
		m_name = name;
	}


	/**
	 * Return the name set for generating of the report.
	 * 
	 * @return the string name of the report
	 */
	public String getName ()
	{
		return m_name;
	}


	/**
	 * Set the name of the model property delivering the name for the pdf generated. The property is read if the model
	 * implements IDynamicAccess.
	 * 
	 * @param nameProp
	 *            the name of the model property
	 */
	public void setNameprop (String nameProp)
	{
		m_nameprop = nameProp;
	}


	/**
	 * Return the name of the model property delivering the name for the PDF report.
	 * 
	 * @return the name of the model property
	 */
	public String getNameprop ()
	{
		return m_nameprop;
	}


	/**
	 * Set the show flag, to display an icon to call the PDF transformation of the current output.
	 * 
	 * @param show
	 *            a flag to shoe the PDF Report
	 */
	public void setShowPDF (boolean show)
	{
		m_showPDF = show;
	}


	/**
	 * Return if the icon to show the PDF should be displayed.
	 * 
	 * @return true if the icon should be displayed.
	 */
	public boolean getShowPDF ()
	{
		return m_showPDF;
	}


	/**
	 * Return if the column with the icons is to be displayed.
	 * 
	 * @return true if the PDF, print or upload icon is to be shown.
	 */
	public boolean getShowIconColumn ()
	{
		// The icon column is shown as soon as any one of the three icons is enabled.
		return (m_showPDF || m_showPrintVersion || m_showUpload);
	}


	/**
	 * Set the show flag, to display an icon to call the Print of the current model.
	 * 
	 * @param show
	 *            a flag to show the print output
	 */
	public void setShowPrintVersion (boolean show)
	{
		m_showPrintVersion = show;
	}


	/**
	 * Return if the icon to show the print should be displayed.
	 * 
	 * @return true if print should be displayed.
	 */
	public boolean getShowPrintVersion ()
	{
		return m_showPrintVersion;
	}
	
	/**
     * Set the show flag, to display an icon to call the upload.
     * 
     * @param show
     *            a flag to show the upload function
     */
    public void setShowUpload (boolean show)
    {
        m_showUpload = show;
    }


    /**
     * Return if the icon to show the upload should be displayed.
     * 
     * @return true if upload should beis displayed.
     */
    public boolean getShowUpload ()
    {
            return m_showUpload;
    }


	/**
	 * Set the id of the current selected row (from where the selection arrives) for the corresponding click or doubleClick -
	 * method.
	 * 
	 * @param newId
	 *            the id of the selected row
	 */
	public void setSelId (String newId)
	{
		m_selId = newId;
	}


	/**
	 * Set the fixLayout flag, to display the tc in fixed layout (html table-layout="fixed").
	 * 
	 * @param fixLayout
	 *            a flag to enable the fixed layout
	 */
	public void setFixlayout (boolean fixLayout)
	{
		m_fixlayout = fixLayout;
	}


	/**
	 * Calls reactOnClick with the id of the selected row.
	 */
	public void onClick ()
	{
		// Passes the id last given to setSelId, or null if none was set.
		reactOnClick (m_selId);
	}


	/**
	 * Please overwrite this method.
	 * 
	 * @param selId
	 *            add your own reaction
	 */
	public void reactOnClick (String selId)
	{
	}


	/**
	 * Calls reactOnContextMenuRequest with the id of the selected row.
	 */
	public void onContextMenu ()
	{
		reactOnContextMenuRequest (m_selId);
	}


	/**
	 * Please overwrite this method.
	 * 
	 * @param selId
	 *            add your own reaction
	 */
	public void reactOnContextMenuRequest (String selId)
	{
	}


	/**
	 * Return the REPORTInfo internal container as html string.
	 * 
	 * @return the internal container is formated to html coded output
	 */
	public String getHtml ()
	{
		return buildHTML ();
	}


	/**
	 * Return the REPORTInfo internal container as html string.
	 * 
	 * @return the internal container is formated to html coded output
	 */
	@Override
	public String toString ()
	{
		return buildHTML ();
	}


	/**
	 * Return the REPORTInfo internal container as cvs string.
	 * 
	 * @return the internal container is formated to csv coded output
	 */
	public String toCVS ()
	{
		return buildCVS ();
	}


	/**
	 * Return the REPORTInfo internal container as XSL-FO string.
	 * 
	 * @return the internal container is formated to FOP coded output
	 */
	public String toFOP ()
	{
		return buildFOP ();
	}


	/**
	 * Set the model used for the session buffer and the output popups.
	 * 
	 * @param model
	 *            the current adapter instance
	 */
	public void setModel (Adapter model)
	{
		m_model = model;
	}


	/**
	 * Initialize the object with a html table. Setting a HTML new through this method will destroy all content of this object:
	 * header, data, and rows.
	 */
	public void clear ()
	{
		// Does not touch the model, name, show flags or the width list. The list and
		// m_setColumnsAdd are reset by the next headline through checkColumnsElementSet.
		m_construct.clear ();
		m_maxTableWidth = 0;
		m_actTableWidth = 0;
		m_setData = false;
		m_setColumnsWidth = false;
		m_PDFOutputFont = null;
		m_PDFOutputFontSize = "10pt";
		m_setColumnsWidthCount = 0;
		m_setColumnsActCount = 0;
		m_maxTableWidth = 0;
		m_actTableWidth = 0;
		m_pageWidth = "21cm";
		m_pageHeight = "29.7cm";
		m_PDFHeader = "";
		m_PDFHeaderHeight = "1.5cm";
		m_PDFFooter = "<cisfo:footer>\n";
		m_PDFFooter += "<cisfo:vdist/>\n";
		m_PDFFooter += "<cisfo:hline/>\n";
		m_PDFFooter += "<cisfo:vdist height=\"0.2cm\"/>\n";
		// The default footer shows the page number with the separator " of ".
		m_PDFFooter += "<fo:block text-align=\"right\">Page <cisfo:pagenumber seperator=\" of \"/></fo:block>\n";
		m_PDFFooter += "</cisfo:footer>\n";
		m_PDFFooterHeight = "2cm";
	}


	/**
	 * Set the factor for the transformation from pixel to pdf. The picture will be enlarged with the given factor.
	 * 
	 * @param factor
	 *            a factor value
	 */
	public void setFactorForTransformPixel2PDF (float factor)
	{
		m_pixelFactor = factor;
	}


	/**
	 * Output of SVG graphics (addSVGsource, addSVGGraphic) to HTML in SVG format (as embeded documents), opposite to 'output as
	 * bitmap'. <br>
	 * 
	 * @param printHTMLSVGasSVG
	 *            the flag is set to render the SVG as text form.
	 */
	public void setHTMLSVGoutputFormat (boolean printHTMLSVGasSVG)
	{
		m_printHTMLSVGasSVG = printHTMLSVGasSVG;
	}


	/**
	 * Set the name of the used font family in PDF to define the basic font to be used. Optional the fontSize may be set.
	 * 
	 * @param fontName
	 *            the name of the font family
	 * @param fontSize
	 *            set the fontSize (example 10pt). Default size is 10pt.
	 * @param configFile
	 *            a PDF configFile; it is ignored and only a log entry is written.
	 */
	public void setFontFamilyForPDFOutput (String fontName, String fontSize, String configFile)
	{
		// Null or empty arguments keep the current font and size.
		if ((fontName != null) && (fontName.length () > 0))
			m_PDFOutputFont = fontName;
		if ((fontSize != null) && (fontSize.length () > 0))
			m_PDFOutputFontSize = fontSize;
		// A log entry is written either way: a warning with a configFile, an error entry without
		// one.
		if ((configFile != null) && (configFile.length () > 0))
			ServerLog.append ("W", "REPORTInfo.setFontFamilyForPDFOutput(): PDF configFile is ignored!");
		else
			ServerLog.append ("E", "REPORTInfo.setFontFamilyForPDFOutput(): 'configFile' not set ('" + configFile + "')!");
	}


	/**
	 * Set the columnswidth for HTML and PDF output. XLS output is not supported.<br>
	 * In PDF output the instruction columnswidth will be combined with set width for cells resp. header-cells.
	 * 
	 * @param columnswidth
	 *            sets the widths of each single column in pixel.
	 */
	public void setColumnsWidth (int[] columnswidth)
	{
		m_HTMLColumsWidth = true;
		checkColumnsElementSet (); // check if columnswidth where set
								   // alternative (earlier setting width);
		for (int i = 0; i < columnswidth.length; ++i)
			m_columnsWidth.add ("" + columnswidth[i]);
		// The count becomes the array length and appending is switched off, so later headlines of
		// this table only fill null entries. When this call comes before the first headline of a
		// table, the list holds exactly these widths.
		m_setColumnsWidthCount = columnswidth.length;
		m_setColumnsAdd = false;
		m_setColumnsActCount = 0;
	}


	/**
	 * Set the columnswidth for HTML and PDF output. XLS output is not supported.<br>
	 * In PDF output the instruction columnswidth will be combined with set width for cells resp. header-cells.
	 * 
	 * @param columnswidth
	 *            sets the widths of each single column in pixel or %.
	 */
	public void setColumnsWidth (String[] columnswidth)
	{
		m_HTMLColumsWidth = true;
		checkColumnsElementSet (); // check if columnswidth where set
								   // alternative (earlier setting width);
		for (int i = 0; i < columnswidth.length; ++i)
			m_columnsWidth.add (columnswidth[i]);
		// Same rule as the int version. Here a null array entry can still be filled by a headline
		// width.
		m_setColumnsWidthCount = columnswidth.length;
		m_setColumnsAdd = false;
		m_setColumnsActCount = 0;
	}

	
	/**
	 * Define the border-width of the table border for pdf print out; has no effect. The border width for cells is set by
	 * <code>REPORTCellFormat.setBorder (color, style, width)</code> 
	 * 
	 * @param width
	 *            string containing the absolute size for the border of the PDF table 
	 */
	private void setPDFBorderWidth (String width)
	{
	}

	/**
	 * Handed to the PDF service by onGeneratePDFContent; its getter returns a fixed value.
	 */
	public class MyDataObject {
        public String getReceiptNr() { // readonly
            return "4711";
        }
	}
}
