/*
 * Turns a layout XML page into HTML by acting as the SAX handler for its own parser. generateHTML
 * first runs the XML through layout processors at fixed stages, expands macros until none remain
 * and inserts tag indices. It then parses the result with this object, where each element goes to
 * an ITagHandler loaded by tag name and prefix, and that handler appends HTML to a shared buffer.
 * startElement and endElement share a stack of open handlers, per-handler attribute and tag-id
 * maps, and the repeat fields: a repeat body is recorded on its first pass and replayed once per
 * further index when the repeat closes. Findings go into a Protocol, generation addons and tag
 * notification handlers are called around the parse, and the exit status records the outcome. The
 * generateHTMLFile variants and main read the XML file and write the HTML page, its _JLIBS.html
 * script loader page and the optional access, SWT XML and protocol files.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.editor.EditorModel6;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.protocol.ProtocolLog;
import com.zallador.cis.gui.protocol.ProtocolUtil;
import com.zallador.cis.gui.util.ControlLibrariesConfig;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.XMLConfig;
import com.zallador.cis.log.ILog;
import com.zallador.cis.log.Log;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.CISVersion;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.XMLParserUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.exolab.castor.xml.schema.Schema;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Extends the SAX1 HandlerBase so the instance itself is the document handler of the main parse;
 * all per-run state lives in fields, so runs on one instance happen one after another.
 */
public class HTMLGenerator extends HandlerBase {

	// positions for layout processor execution
	static int LP_BEFOREMACROEXECUTION =1;
	/**
	 * Stage 2 runs once on the macro-expanded, indexed XML, right before the INLINEITR, tab index
	 * and main passes; stage 1 runs before every pass of the macro loop.
	 */
	static int LP_BEFOREHTMLGENERAION = 2;
	/**
	 * Stage 3 is called after the HTML is built; processors receive the XML, but their result is
	 * not used by generateHTML.
	 */
	static int LP_AFTERHTMLGENERAION = 3;
	/**
	 * Stage 4 only reaches processors that implement IXMLLayoutProcessor2 and runs on the
	 * separately built SWT XML.
	 */
	static int LP_BEFORESWTGENERATION = 4;
	/**
	 * Stage 5 runs first in generateHTML, only reaches IXMLLayoutProcessor3 processors, and is the
	 * only stage whose info object carries the protocol.
	 */
	static int LP_BEFOREINDEXGENERATION = 5;
	
	/**
	 * When true, generateHTML logs the XML as it is after macro expansion and the second index
	 * pass, and keeps it in junit_generatedXML for inspection.
	 */
	boolean JUNIT_TESTOUTPUT = false;
	String junit_generatedXML = null;

	/**
	 * Handlers may wrap HTML in these markers; moveTopAreas lifts each enclosed area to the front
	 * of the page and removes the markers.
	 */
	protected static String TOPBEGIN = "CIS_TOPBEGIN";
	protected static String TOPEND = "CIS_TOPEND";

	// Check Konfigurationssetting, ob im natupper case Namen 
	// erzeugt werden sollen
	boolean m_natUpperCase = false;
	
	/**
	 * Handed to the protocol's setNatDir when not null; only the seven-argument generateHTMLFile
	 * sets it.
	 */
	String m_natDir = null;
	
	/**
	 * When true, generateHTML passes the page through shrinkHTML and forces the control selection
	 * preview off.
	 */
	boolean m_flagShrink = false; // choose shrinking of HTML

	/**
	 * Copied into the static ControlSelection.PREVIEW_STATE before the main parse, unless
	 * shrinking is on or the value is negative.
	 */
	int m_controlSelectionState = ControlSelection.PREVIEW_NONE; 

	/**
	 * One parser instance serves the INLINEITR, tab index, macro and main passes, which run one
	 * after another.
	 */
	SAXParser m_parser; // HTML Generation 
	/**
	 * Collects the HTML written by tag handlers and the escaped character data; recreated at the
	 * start of each main parse.
	 */
	StringBuffer m_buffer; // HTML Generation 
	/**
	 * Receives the generateJavaScriptForInit output of each end tag handler, which is given the
	 * tag id stored for it in m_tagHandlerIndex.
	 */
	StringBuffer m_initBuffer; // HTML Generation 
	/**
	 * Counts the start tags of the main parse, including repeat tags and replayed ones; reset to 0
	 * before each main parse, so the first tag gets id 1.
	 */
	int m_tagId = 0; // HTML Generation

	/**
	 * Rebuilt on each generateHTML run; holds the messages per protocol item plus the JS libraries
	 * and access paths the page needs.
	 */
	Protocol m_protocol;
	/**
	 * Static, so all generator instances share one configuration; it is loaded lazily from the
	 * combined editor XML and replaced or dropped through the static refresh and release methods.
	 */
	private static XMLConfig m_config; 

	/**
	 * Holds the SWT XML when one is built, an empty string when not, or "Error: " plus the
	 * exception text after a failed run.
	 */
	String m_generatedXML;

	/**
	 * One handler per open element that is handled outside subtag mode, pushed in
	 * createTagHandlerForStartTag and popped in createTagHandlerForEndTag, so start and end tags
	 * must stay paired for the stack to match the document.
	 */
	Stack m_tagHandlerStack = new Stack(); 
	// used to ensure that ITagHandler is always
	// stored with the appropriate AttributeList
	Hashtable m_attrLists = new Hashtable();
	
	/**
	 * Shared by every tag outside a page element and by every tag whose handler class cannot be
	 * loaded.
	 */
	DefaultHandler m_defaultHandler = new DefaultHandler();

	/**
	 * Per-run text log; every start and end tag is written to it, and the file methods write it
	 * out at the end.
	 */
	ILog m_log; // HTML Generation 

	/**
	 * Outer repeat index: -1 outside any repeat, 0 while the first (live) pass is parsed and
	 * recorded, and 1 to m_repeatTo while endElement replays the recorded tags.
	 */
	int m_repeatIndex = -1; // Multidimensionales repeat (besser auf stack ablegen...)
	/**
	 * Same meaning for a repeat nested inside the outer one; two levels are tracked.
	 */
	int m_repeatIndex2 = -1; // Multidimensionales repeat (besser auf stack ablegen...)
	/**
	 * Last index of the outer repeat, inclusive: a "to" of 4 gives the live pass 0 plus replays 1
	 * to 4.
	 */
	int m_repeatTo = -1;
	/**
	 * Inclusive last index of the nested repeat.
	 */
	int m_repeatTo2 = -1;
	/**
	 * Name of the XML file being generated, used in log lines.
	 */
	String m_currentXMLFile;
	/**
	 * Tag names met during the outer repeat's live pass, in document order; each start tag and
	 * each end tag adds one entry.
	 */
	Vector m_repeatNames; // HTML Generation 
	/**
	 * Same recording for the nested repeat; a non-null value marks an active nested repeat, which
	 * endElement and replaceIndexInString test.
	 */
	Vector m_repeatNames2; // HTML Generation 
	/**
	 * Parallel to m_repeatNames: a copied attribute list for a start tag or null for an end tag,
	 * which is how the replay tells them apart.
	 */
	Vector m_repeatAttrs;
	Vector m_repeatAttrs2;
	/**
	 * True between the start and the end of a page, pgcontainer, mfpage, pghead or natpage
	 * element; outside it createTagHandler returns the default handler.
	 */
	boolean m_isInsideCISPAGE = false;
	// Check repeatableICC
	boolean m_repeatableICC = false;

	/**
	 * Grows by the number of recorded elements (entries / 2) for each replay pass of a repeat.
	 */
	int m_differenceToOriginalIndex = 0; // HTML Generation 

	// tag id per tag handler, used for the init JavaScript at the end tag
	Hashtable m_tagHandlerIndex = new Hashtable();
	/**
	 * While set, every start and end tag up to the end tag named
	 * m_tagOfTagHandlerWaitingForSubtags goes to this handler as a subtag; no handler is created
	 * or pushed for those tags.
	 */
	ITagWithSubtagsHandler m_tagHandlerWaitingForSubtags;
	String m_tagOfTagHandlerWaitingForSubtags;
	/**
	 * Protocol item of the last tag that got its own handler; subtags and addArrayPrefix use it.
	 */
	ProtocolItem m_currentProtocolItem;

	/**
	 * Built anew in each generateHTML from a separate pass before the main parse, because
	 * startElement asks it for casa tab indexes.
	 */
	TabIndexSAXParserListener m_tabIndexSAXParserListener;// HTML Generation 
	/**
	 * A non-null project turns generation addons on for the run.
	 */
	String m_project;
	String m_layout;
	/**
	 * Passed to the protocol; together with m_previewOnly it also makes generateHTML build the SWT
	 * XML.
	 */
	boolean m_isEditorPreview;
	boolean m_previewOnly;
	
	/**
	 * When set, ControlParser runs its sizing or logical check before HTML generation; the control
	 * check also turns on XPath tracking for protocol items.
	 */
	boolean m_sizingCheck = false;
	boolean m_controlCheck = false;
	
	/**
	 * Handlers added by callers or registered from cisconfig.xml as their tags occur; each is told
	 * of every later start tag and of the document end.
	 */
	ArrayList m_tagNotificationHandlers = new ArrayList();
	/**
	 * Created per run from GenerationAddonFactory when a project is set; null otherwise.
	 */
	IGenerationAddon[] m_addons;
	boolean m_callGenerationAddons = false;
	
	/**
	 * 0 for success, 1 when a print form or bootstrapinfo file was skipped, 2 when an exception
	 * occurred or the protocol holds errors.
	 */
	int m_exitStatus = 0;
	
	/**
	 * Open element names with the count of their started children, read by buildXPathInfo; kept
	 * only while m_controlCheck is set.
	 */
	Stack m_xPathInfo = new Stack();
	/**
	 * One open element for XPath building: its tag name and how many child elements have started
	 * so far.
	 */
	public class XPathInfoItem {
		public XPathInfoItem(String tagName) {
			m_tagName = tagName;
		}
		String m_tagName;
		int m_subTagCount;
	}
	
	/**
	 * Read from CISConfig; when true, the INLINEITR pass runs even if the XML never mentions
	 * itrinlinedisplay.
	 */
	private boolean m_itrInlineDisplay = false;
	/**
	 * Set once a tag with the bmobile prefix is met and never cleared on this instance; from then
	 * on unprefixed button and field tags get the default handler.
	 */
	private boolean m_bmobileFound = false; 

	/**
	 * Command line entry: accepts 3 to 8 arguments, logs them, derives layout and project from the
	 * file names and calls a generateHTMLFile overload chosen by argument count. The outcome is
	 * published as the system property /zallador/cis/htmlgenerator/exitstatus, not as the process
	 * exit code.
	 */
	public static void main(String[] args) {

		if (args.length < 3 || args.length > 8) {
			System.out.println("=========================================================");
			System.out.println("HTMLGenerator");
			System.out.println("1st - name of XML file");
			System.out.println("2nd - name of HTML file which is generated");
			System.out.println("3rd - name of LOG file which is generate");
			System.out.println("      only written if htmlgeneratorlog=true in cisconfig.xml");
			System.out.println("4th (opt) - name of ACCESS file which is generated");
			System.out.println("5th (opt) - shrink html (true/false)");
			System.out.println("6th (opt) - name of SWT XML file which is generated");
			System.out.println("            only written if generateswt=true in cisconfig.xml");
			System.out.println("7th (opt) = generate NATUPPERCASE (true/false)");
			System.out.println("8th (opt) = name of PROTOCOL xml file which is generated");
			System.out.println("=========================================================");
			System.exit(1);
		} else {
			// Needs cis.home so that Params, CISConfig and the session manager exist before the
			// generator is built.
			ensureCISDirectoryName();
			ServerLog.append("I", "=========================================================");
			ServerLog.append("I", "HTMLGenerator");
			ServerLog.append("I", "Name of XML file = " + args[0]);
			ServerLog.append("I", "Name of HTML file which is generated = " + args[1]);
			ServerLog.append("I", "Name of LOG file which is generated = " + args[2]);
			if(args.length>=4)
				ServerLog.append("I", "Name of ACCESS file which is generated = " + args[3]);
			if(args.length>=5)
				// choose shrinking of HTML
				ServerLog.append("I", "shrink = " + args[4]);
			if(args.length>=6)
				ServerLog.append("I", "Name of SWT XML file which is generated = " + args[5]);
			if(args.length>=7)
				ServerLog.append("I", "natuppercase = " + args[6]);
			if(args.length>=8)
				ServerLog.append("I", "protocolxml = " + args[7]);
			ServerLog.append("I", "=========================================================");
			
			HTMLGenerator hg  = new HTMLGenerator();
			
			// Sicherstellen, dass layout und project gesetzt werden 
			hg.setLayout(extractPageFileName(args[0]));
			// Layout is the XML file's base name and project is the HTML file's parent directory,
			// e.g. XML "a/proj/page.xml" gives layout "page" and HTML "out/proj/page.html" gives
			// project "proj".
			hg.setProject(extractLastDirectoryName(args[1]));
			
	        // choose shrinking of HTML
			if(args.length>=5)
				if (args[4].equalsIgnoreCase("true"))
			    	hg.setFlagShrink(true);
			
			// send NAT output always UpperCase
			if (args.length>=7 )
				hg.m_natUpperCase = "true".equalsIgnoreCase(args[6]);
			
			// 3 arguments use the plain overload and 4 or 5 add the access file (the shrink flag
			// was already applied above); 6 to 8 also pass the SWT file.
			if(args.length==3)
				hg.generateHTMLFile(args[0],args[1],args[2]);
			else if (args.length==4 || args.length==5)
				hg.generateHTMLFile(args[0],args[1],args[2],args[3]);
			else
			{
				// The protocol file is used only when an 8th argument is present and is not the
				// text "null"; with 6 or 7 arguments the SWT-only overload always runs.
				if	(!(args.length>=8 && (args[7]!=null && "null".equalsIgnoreCase(args[7])==false)))
						hg.generateHTMLFile(args[0],args[1],args[2],args[3],args[5]);
					else
						hg.generateHTMLFile(args[0],args[1],args[2],args[3],args[5],args[7]);	
			}
			System.setProperty("/zallador/cis/htmlgenerator/exitstatus", "" + hg.m_exitStatus);		
		}
	}

	/**
	 * Builds the log, initialises CISConfig on first use and reads the NAT upper-case and inline
	 * ITR settings, then creates the single SAX parser that every pass reuses. A parser setup
	 * failure is logged and rethrown as DelegateError, so no instance exists without a parser.
	 */
	public HTMLGenerator()
	{
		if(m_log==null)
			m_log = new Log();
		if(CISConfig.getInstance() == null)
			CISConfig.initSingleton();
		
		m_natUpperCase = CISConfig.getInstance().getNatUpperCase();
		m_itrInlineDisplay = CISConfig.getInstance().getItrinlinedisplay(); 
		
		try {
			SAXParserFactory factory = XMLParserUtil.getSAXParserFactory(); 
			m_parser = factory.newSAXParser();
			ServerLog.append("I", "SAXParserFactory = " + factory.getClass().getName());
			ServerLog.append("I", "SAXParser = " + m_parser.getClass().getName());
		
		} catch (Throwable t) {
			m_log.appendException(t);
			ServerLog.appendException(t);
			throw new 	DelegateError(t);
		}
	}

    /**
     * Matches on the exact runtime class, so an addon of a subclass of cls is not found; returns
     * null before any run with a project.
     */
    public IGenerationAddon getGenerationAddon(Class cls) {
        if (m_addons == null)
            return null;
        
        for (int i = 0; i < m_addons.length; i++) 
            if (m_addons[i].getClass() == cls)
                return m_addons[i];
        
        return null;
    }

    public void addTagNotificationHandler(ITagNotificationHandler handler) {
        m_tagNotificationHandlers.add(handler);
    }

    // choose shrinking of HTML
	public void setFlagShrink(boolean flagShrink) {
        m_flagShrink = flagShrink;
    }
    
    /**
     * Takes effect on the next generateHTML, and only when shrinking is off and the state is not
     * negative.
     */
    public void setControlSelectionState(int state) {
        m_controlSelectionState = state;
    }

    public void setControlCheck(boolean b) {
        m_controlCheck = b;
    }

    public void setSizingCheck(boolean b) {
        m_sizingCheck = b;
    }

    

	/**
	 * Runs the whole pipeline for one page and returns the HTML; on any failure it returns "Error:
	 * " plus the exception text instead. Protocol, addons, buffers and tab indexes are rebuilt per
	 * call, while the config, PREVIEW_STATE and the notification handlers persist between calls.
	 */
	public String generateHTML(String xml) {
	    // The untouched input is kept because the SWT XML is built from it, not from the processed
	    // XML.
	    String xmlVor = xml;
		
		if(m_log==null)
			m_log = new Log();

		// The shared config must be present before the macro parser and ControlParser, which both
		// receive it.
		refreshXMLConfigIfRequired();
		
		ensureCISDirectoryName();
		m_callGenerationAddons = m_project != null;
		try {
	        m_protocol = new Protocol(this);
	        // the page name (N==> of the access file, name of the page's literal files) is the layout's
	        if (m_layout != null)
	        	m_protocol.setPageName(m_layout);
	        m_protocol.setIsEditorPreview(m_isEditorPreview);
	        // send NAT output always UpperCase
	        m_protocol.setNatUpperCase(m_natUpperCase);
	        if (m_natDir != null)
	        	m_protocol.setNatDir(m_natDir);
	        // Stage 5 processors see the raw input before any index or macro work.
	        xml = invokeLayoutProcessors(xml, LP_BEFOREINDEXGENERATION);
            // The first index pass is skipped when NATPAGELayoutProcessor is configured; the
            // second pass further down always runs on the expanded XML.
            if (!CISConfig.getInstance().hasLayoutProcessor(NATPAGELayoutProcessor.class.getName()))
	            xml = ProtocolUtil.insertTagIndices(xml, m_log, m_protocol, false);

	        // Reset so that a run without a project leaves no addons of an earlier run for
	        // getGenerationAddon.
	        m_addons = null;
	        if (m_callGenerationAddons) {
	            m_addons = GenerationAddonFactory.getGenerationAddons();
	            // Every addon is registered with the protocol and initialised; a failure is logged
	            // and reported, but the addon stays in the array and still receives the later
	            // calls.
	            for (int i = 0; i < m_addons.length; i++) {
	                m_protocol.addGenerationAddon(m_addons[i]);
	                try {
	                    m_addons[i].init(Params.getCISDirectoryName(), m_project, m_layout, m_previewOnly, this);
	                }catch (Throwable t) {
	                    addError2Protocol(t, "ERROR with generation addon " +
	                    		m_addons[i].getClass().getName() + ":"); 
						m_log.appendString("*******************************************************************");
						m_log.appendString("ERROR with generation addon " + m_addons[i].getClass().getName());
						m_log.appendException(t);
						m_log.appendString("*******************************************************************");
	                }
	            }
	            
                // startDocument is called only after every addon has been initialised.
                for (int i = 0; i < m_addons.length; i++) {
                    try {
                        m_addons[i].startDocument();
                    }catch (Throwable t) {
                        addError2Protocol(t, "ERROR with generation addon " +
                        		m_addons[i].getClass().getName() + ":"); 
                        m_log.appendString("*******************************************************************");
    					m_log.appendString("ERROR with generation addon " + m_addons[i].getClass().getName());
    					m_log.appendException(t);
    					m_log.appendString("*******************************************************************");
                    }
                }
	        }

	        xml = generateXmlWithMacroParser(xml);

	        // Handlers registered before this run are initialised here; handlers registered from
	        // cisconfig.xml during the parse are initialised when they are created.
	        if (m_tagNotificationHandlers.size() > 0) {
	            Iterator iter = m_tagNotificationHandlers.iterator();
	            while (iter.hasNext()) {
	                ITagNotificationHandler tnh = (ITagNotificationHandler)iter.next();
	                tnh.init(Params.getCISDirectoryName(), m_project, m_layout, m_previewOnly);
	            }
	        }

	        // The checks read the macro-expanded XML before the final index pass; sizing runs
	        // before the logical check when both are on.
	        if (m_controlCheck || m_sizingCheck) {
	        	ControlParser cp = new ControlParser(xml, m_config,  m_protocol, m_log);
	        	if (m_sizingCheck)
	        	    cp.parseSizing();
	        	if (m_controlCheck)
	        	    cp.parseLogical();
	        }

	        // Second index pass, with true, on the expanded XML that the main parse will read.
	        xml = ProtocolUtil.insertTagIndices(xml, m_log, m_protocol, true);
	        if(JUNIT_TESTOUTPUT)
	        {
				m_log.appendString("After Macro Execution:");
				m_log.appendString(xml);
				junit_generatedXML = xml;
	        }
	        
	        // Stage 2 output is the XML that the INLINEITR, tab index and main passes read.
	        xml = invokeLayoutProcessors(xml, LP_BEFOREHTMLGENERAION);
	        
	        // nur wenn itr Inline Display=true oder im xml ein Element dafür drin steht 
	        if (m_itrInlineDisplay || xml.indexOf("itrinlinedisplay") >= 0) {
				// The INLINEITR pass rewrites the XML when the setting is on or the text contains
				// itrinlinedisplay anywhere, even inside a value.
				INLINEITRParserListener p= new INLINEITRParserListener(xml, m_itrInlineDisplay);
				StringReader reader = new StringReader(xml);
				InputSource inputSource = new InputSource(reader);
				m_parser.parse(inputSource, p);
				xml = p.getResult();
			}
	        
	        // collect the tab indexes by casa index
	        m_tabIndexSAXParserListener = new TabIndexSAXParserListener(m_log, m_protocol);
	        // Tab indexes are gathered from the complete XML in their own pass and computed by
	        // generateCasaTabIndexes before the main parse, so startElement can look up any of
	        // them.
	        StringReader reader1 = new StringReader(xml);
	        InputSource inputSource1 = new InputSource(reader1);
	        m_parser.parse(inputSource1, m_tabIndexSAXParserListener);
	        m_tabIndexSAXParserListener.generateCasaTabIndexes();
	        
	        // PREVIEW_STATE is a static field, so this value is seen by all code reading
	        // ControlSelection.PREVIEW_STATE; shrunk output never shows control selection.
	        if (!m_flagShrink && m_controlSelectionState >= 0)
	            ControlSelection.PREVIEW_STATE = m_controlSelectionState;
	        else
	            ControlSelection. PREVIEW_STATE = ControlSelection.PREVIEW_NONE;

	        // Main Logic
	        
	        m_buffer = new StringBuffer();
	        m_initBuffer = new StringBuffer();
	        // Tag ids restart here so that each run numbers its start tags from 1.
	        m_tagId = 0;
	        StringReader reader = new StringReader(xml);
	        InputSource inputSource = new InputSource(reader);
	        
	        // MAIN FUNCTION: Parses the current String by start generating HTML String.
	        m_parser.parse(inputSource, this); 
	        
	        // Top areas are lifted before shrinking, while the markers are still intact.
	        String html = moveTopAreas(m_buffer.toString()); 
	        // choose shrinking of HTML
			if (m_flagShrink) {
			    html = shrinkHTML(html);
			}
			// dataBindingChanged stays true and the schema stays null unless an XSDGenerationAddon
			// reports otherwise; with several such addons the last one wins.
			boolean dataBindingChanged = true;
			Schema sch = null;
	        if (m_callGenerationAddons) {
	            for (int i = 0; i < m_addons.length; i++) {
	                try {
	                    m_addons[i].endDocument();
	                    if (m_addons[i] instanceof XSDGenerationAddon) {
	                        dataBindingChanged = ((XSDGenerationAddon)m_addons[i]).fileChanged();
	                        sch = ((XSDGenerationAddon)m_addons[i]).getSchema();
	                    }
	                } catch (Throwable t) {
	                    addError2Protocol(t, m_addons[i].getClass().getName() + ":"); 
	                    m_log.appendString("*******************************************************************");
						m_log.appendString("ERROR with generation addon " + m_addons[i].getClass().getName());
						m_log.appendException(t);
						m_log.appendString("*******************************************************************");
	                }
	            }
	        }

	        // Notification handlers end after all addons, so a TagNotificationHandlerBase receives
	        // the XSD addon's result.
	        if (m_tagNotificationHandlers.size() > 0) {
	            Iterator iter = m_tagNotificationHandlers.iterator();
	            while (iter.hasNext()) {
	                ITagNotificationHandler tnh = (ITagNotificationHandler)iter.next();
	                if (tnh instanceof TagNotificationHandlerBase) {
	                    ((TagNotificationHandlerBase)tnh).setDataBindingChanged(dataBindingChanged);
	                    ((TagNotificationHandlerBase)tnh).setSchema(sch);
	                }
	                tnh.endDocument();
	            }
	        }
	        
	        // Stage 3 receives the XML that the main parse read; its return value is not used.
	        invokeLayoutProcessors(xml, LP_AFTERHTMLGENERAION);
	        
	        // Performance-Meldung wenn HTML-Datei >= 250000 Zeichen,
	        // wird in die Protocol-Meldung des Index "1" eingetragen 
	        if (html.length() >= 250000) {
	            // Size warnings go to protocol item "1": as a CIS_PERFORMANCE problem when that
	            // item has admin layout warnings on, otherwise as a plain performance message.
	            ProtocolItem pi = m_protocol.findProtocolItemFor("1");
	            if (pi.isAdminLayoutWarnings())
	                pi.addMessage4Problem(Protocol.CIS_PERFORMANCE, "Size of HTML file size is very large");
	            else
	                pi.addMessage(new Message(Message.TYPE_PERFORMANCE, "size of HTML file size is very large"));
	        }
	        
			// SWT XML is built only for previews, when generateSWT is configured, for layouts
			// whose name contains ZZZZZZZ, or for the HTMLBasedGUI, njxmapconverter and cisnatural
			// projects; otherwise it stays empty.
			m_generatedXML = "";
			if (m_previewOnly || m_isEditorPreview || CISConfig.getInstance().isGenerateSWT() || 
			        (m_layout != null) && (m_layout.indexOf("ZZZZZZZ")>= 0) || "HTMLBasedGUI".equalsIgnoreCase(m_project) || 
			        "njxmapconverter".equalsIgnoreCase(m_project) || "cisnatural".equalsIgnoreCase(m_project))
			    m_generatedXML = generateSwtXml(xmlVor);
			
			if (m_protocol.getNumberOfMessages(Message.TYPE_ERROR) > 0)
			    m_exitStatus = 2;

	        return html;
	        
		} catch (Throwable t) {
			// On failure the error text is both the return value and an error message on the last
			// protocol item; with the control check on, that item's XPath is cleared.
			m_log.appendException(t);
			m_generatedXML = "Error: "+t.toString();
			m_exitStatus = 2;
			ProtocolItem[] pis = m_protocol.getProtocolItems();
			pis[pis.length - 1].addMessage(new Message(Message.TYPE_ERROR, m_generatedXML));
			if (m_controlCheck)
			    pis[pis.length - 1].setXPathInfo("");
				
			return m_generatedXML;
		}			
	}

	public String[] getAccessPaths(){
		return null;
	}
	
	/**
	 * Reloads the shared config from the combined editor XML every time, for all instances.
	 */
	public static void refreshXMLConfig() {
		String xml = MixEditorXML.readCombinedXML();
		m_config = new XMLConfig();
		m_config.init(xml);
	}
	
	/**
	 * Drops the shared config; the next run or getXMLConfig call loads it again.
	 */
	public static void releaseXMLConfig() {
		m_config = null;
	}
	
	/**
	 * Loads only when no config is held, so the config loaded first stays until a refresh or
	 * release.
	 */
	public static void refreshXMLConfigIfRequired() {
		if (m_config == null) {
			String xml = MixEditorXML.readCombinedXML();
			m_config = new XMLConfig();
			m_config.init(xml);	
		}
	}
	
	/**
	 * Replaces the shared config, passing the given string to XMLConfig.init instead of the
	 * combined editor XML.
	 */
	public static void refreshXMLConfig(String xmlConfigFile) {
		m_config = new XMLConfig();
		m_config.init(xmlConfigFile);
	}

	/**
	 * Reads the XML file and skips print forms (a cisfo or casafo foppage) with exit status 1.
	 * Otherwise it generates the page and writes the HTML, with its csc.html script link pointed
	 * at the page's own _JLIBS.html, plus that loader page. Any exception sets status 2, and the
	 * log file is written in every case.
	 */
	public void generateHTMLFile(String xmlFileName, String htmlFileName, String logFileName) {
		try {
			m_currentXMLFile = xmlFileName;
			String xml = FileManager.readTextFileIntoString(xmlFileName);
			if (xml != null && ((xml.indexOf("<cisfo:foppage") >= 0) || xml.indexOf("<casafo:foppage") >= 0)) {
				m_log.appendSeparator();
				m_log.appendString("xmlFileName : " + m_currentXMLFile);
				m_log.appendString("Message     : >> print form. Print forms are ignored within a HTML generation run.");
				m_log.appendString("htmlFileName: not generated (print form)");
				m_log.appendString("logFileName : not generated (print form)");
				m_log.appendSeparator();
				m_log.writeToFile(logFileName);
				m_exitStatus = 1;
				return;
			}
			m_log.appendSeparator();
			m_log.appendString("xmlFileName : " + m_currentXMLFile);
			m_log.appendString("htmlFileName: " + htmlFileName);
			m_log.appendString("logFileName : " + logFileName);
			m_log.appendSeparator();
			String htmlString = generateHTML(xml);
			String jsLibs = generateCSC();
			FileManager.writeStringIntoTextFileUTF8(htmlFileName,defineJLIB(htmlString,htmlFileName));
			FileManager.writeStringIntoTextFileUTF8(htmlFileName,defineJLIB(htmlString,htmlFileName));
			String jLibFN = determineCSCFileName(htmlFileName);
			FileManager.writeStringIntoTextFileUTF8(jLibFN,jsLibs);
		} catch(Exception e){
			addError2Protocol(e, "");
			if (m_log != null)
			    m_log.appendException(e);
		    m_exitStatus = 2;
		}
		m_log.writeToFile(logFileName);
	}
	/**
	 * Same as the three-argument form, and also writes the protocol's access paths to
	 * accessFileName when there are any; no access file is written otherwise.
	 */
	public void generateHTMLFile(String xmlFileName, String htmlFileName, String logFileName, String accessFileName){
		try {
			m_currentXMLFile = xmlFileName;
			String xml = FileManager.readTextFileIntoString(xmlFileName);
			if (xml != null && ((xml.indexOf("<cisfo:foppage") >= 0) || xml.indexOf("<casafo:foppage") >= 0)) {
				m_log.appendSeparator();
				m_log.appendString("xmlFileName : " + m_currentXMLFile);
				m_log.appendString("Message     : >> print form. Print forms are ignored within a HTML generation run.");
				m_log.appendString("htmlFileName: not generated (print form)");
				m_log.appendString("logFileName : not generated (print form)");
				m_log.appendSeparator();
				m_log.writeToFile(logFileName);
				m_exitStatus = 1;
				return;
			}
			m_log.appendSeparator();
			m_log.appendString("xmlFileName    : " + m_currentXMLFile);
			m_log.appendString("htmlFileName   : " + htmlFileName);
			m_log.appendString("logFileName    : " + logFileName);
			m_log.appendString("accessFileName : " + accessFileName);			
			m_log.appendSeparator();
			String htmlString = generateHTML(xml);
			String jsLibs = generateCSC();
			FileManager.writeStringIntoTextFileUTF8(htmlFileName,defineJLIB(htmlString,htmlFileName));
			String jLibFN = determineCSCFileName(htmlFileName);
			FileManager.writeStringIntoTextFileUTF8(jLibFN,jsLibs);
			String[] paths = m_protocol.getAccessPaths();
			if(paths!=null && paths.length!=0)
				FileManager.writeStringsIntoTextFile(accessFileName, paths);
		} catch(Exception e){
			addError2Protocol(e, "");
			if (m_log != null)
			    m_log.appendException(e);
		    m_exitStatus = 2;
		}
		m_log.writeToFile(logFileName);
	}
	/**
	 * Delegates with generate=true and no adapter, so a bootstrapinfo file is skipped rather than
	 * validated.
	 */
	public void generateHTMLFile(String xmlFileName, String htmlFileName, String logFileName, String accessFileName, String swtfile){
		m_currentXMLFile = xmlFileName;
		String xml = FileManager.readTextFileIntoString(xmlFileName);
		generateHTMLFileInternally(xml, htmlFileName, logFileName, accessFileName, swtfile,true,null,null);
	}
	public void generateHTMLFile(String xmlFileName, String htmlFileName, String logFileName, String accessFileName, String swtfile,
	        String protocolxmlFileName){
		m_currentXMLFile = xmlFileName;
		String xml = FileManager.readTextFileIntoString(xmlFileName);
		generateHTMLFileInternally(xml, htmlFileName, logFileName, accessFileName, swtfile,true,protocolxmlFileName,null);
	}
	// send NAT output always UpperCase
	public void generateHTMLFile(String xmlFileName, 
	        String htmlFileName, 
	        String logFileName, 
	        String accessFileName, 
	        String swtfile,
	        String protocolxmlFileName,
	        String natDir)
	{
		m_currentXMLFile = xmlFileName;
		// Stored before generation so that generateHTML passes it to the protocol.
		m_natDir = natDir;
		String xml = FileManager.readTextFileIntoString(xmlFileName);
		generateHTMLFileInternally(xml, htmlFileName, logFileName, accessFileName, swtfile,true,protocolxmlFileName,null);
	}
	
	/**
	 * With generate=false and an adapter, a bootstrapinfo file is validated instead of skipped;
	 * other pages are generated as usual.
	 */
	public void generateHTMLorValidateBootstrapinfoFile(String xmlFileName, String htmlFileName, String logFileName, String accessFileName,
	        String swtfile, Adapter adapter) {
		m_currentXMLFile = xmlFileName;
		String xml = FileManager.readTextFileIntoString(xmlFileName);
		generateHTMLFileInternally(xml, htmlFileName, logFileName, accessFileName, swtfile,false,null,adapter);
	}

	public void generateHTMLorValidateBootstrapinfoFile(String xmlFileName, String htmlFileName, String logFileName, String accessFileName,
	        String swtfile, String protocolxmlFileName, Adapter adapter) {
		m_currentXMLFile = xmlFileName;
		String xml = FileManager.readTextFileIntoString(xmlFileName);
		generateHTMLFileInternally(xml, htmlFileName, logFileName, accessFileName, swtfile,false,protocolxmlFileName,adapter);
	}

	
    /**
     * Handles one start tag of the main parse, including the tags that endElement replays for
     * repeats. It normalises the attributes, records the tag while a repeat is on its live pass
     * and rewrites bindings inside repeats. It then either creates and pushes a handler or passes
     * the tag to a handler collecting subtags. Exceptions are logged and reported, and parsing
     * continues.
     */
    public void startElement(String name, AttributeList ats) throws SAXException {
        try {
     		// From here until the matching end tag, createTagHandler loads real handlers instead
     		// of the default one.
     		if (name.equalsIgnoreCase("page") || name.equalsIgnoreCase("pgcontainer") || name.equalsIgnoreCase("mfpage") ||name.equalsIgnoreCase("pghead") || name.equalsIgnoreCase("natpage"))
			{
				m_isInsideCISPAGE =true;
			}
            // Read from the raw SAX attributes before normalising; it selects the protocol item.
            String casaIndex = ats.getValue("casaindex");

        	// Values lose their line feeds and, unless a value is exactly one space, their
        	// surrounding blanks; attributes with a null name or value are dropped.
        	SimpleAttributeList simpleAtts = new SimpleAttributeList();
            for (int i = 0; i< ats.getLength();i++) {
                String attName = ats.getName(i);
    			// Replace \n by a space!
    			String attValue = StringMgmt.removeLineFeed(ats.getValue(i));
                if(attName!=null && attValue!=null) {
                    attName = attName.trim(); // the name may not contain any blank => trim
			     if (attValue!=null && !attValue.equals(" "))
 			     {
				      attValue = attValue.trim(); // Most attributes do not contain blanks!
 			     }
                	simpleAtts.addAttribute(attName, attValue);
                    // While m_repeatableICC is on, a repeatableicc attribute is appended after
                    // each kept attribute.
                    if (m_repeatableICC)
                        simpleAtts.addAttribute("repeatableicc", "true");
                }                      
            }
            AttributeList atts = simpleAtts;
            
            // The id is taken before the repeat check, so repeat tags also use up an id.
            m_tagId++;

            m_log.appendString("<" + name + "> (" +m_tagId + ")" );

            StringBuffer sb = new StringBuffer();
            for (int i=0;i< atts.getLength();i++) 
                sb.append(atts.getName(i) + "/" + atts.getValue(i) + " ");
            m_log.appendStringWithoutCR(" " + sb.toString());

            // A repeat inside an active repeat becomes the nested level, any other repeat the
            // outer level; no HTML is generated for the repeat tag itself.
            if (name.equalsIgnoreCase("repeat") || name.equalsIgnoreCase("repeat3")) {
                if (m_repeatIndex >= 0) 
                    m_repeatIndex2 = 0;
                else 
                    m_repeatIndex = 0;
                
                // "to" is the last index, inclusive. Without it, the nearest IRepeatCountProvider
                // on the handler stack supplies count - 1, e.g. a count of 5 gives to = 4. With
                // neither, parseInt throws and the catch below reports the error.
                String to = atts.getValue("to");
                if (to == null) {
                    // look in tag handler stack for IRepeatCountProvider
                    for (int i = m_tagHandlerStack.size() - 1; i >= 0; i--)  {
                        Object o = m_tagHandlerStack.get(i);
                        if (o != null && o instanceof IRepeatCountProvider) {
                            to = "" + (((IRepeatCountProvider) o).getRepeatCount() - 1);
                            break;
                        }
                    }
                }
                // Fresh recording lists are started for the level just entered.
                if (m_repeatIndex2 == 0) {
                    m_repeatTo2 = Integer.parseInt(to);
                    m_repeatNames2 = new Vector();
                    m_repeatAttrs2 = new Vector();
                } else {
                    m_repeatTo = Integer.parseInt(to);
                    m_repeatNames = new Vector();
                    m_repeatAttrs = new Vector();
                }

                // A nested repeat met on the outer live pass is recorded in the outer list, so
                // every outer replay runs the nested repeat again.
                if (m_repeatIndex2 == 0  && m_repeatIndex == 0) {
                    m_repeatNames.addElement(name);
                    m_repeatAttrs.addElement(copyAttributeList(atts));
                }
                
                // Addons learn of the repeat before its body is parsed; endRepeat follows after
                // all replays.
                if (m_callGenerationAddons) 
                    for (int i = 0; i < m_addons.length; i++) 
                        m_addons[i].startRepeat();

                return;
            }
        	
        	// During the nested live pass a tag is recorded only in the nested list; the outer
        	// list holds only tags outside nested repeats, with the nested repeat tags standing
        	// for their body.
        	if (m_repeatIndex2 == 0) {
                m_repeatNames2.addElement(name);
                m_repeatAttrs2.addElement(copyAttributeList(atts));
        	}
        	if (m_repeatIndex == 0 && m_repeatIndex2 <= 0) {
            	m_repeatNames.addElement(name);
                m_repeatAttrs.addElement(copyAttributeList(atts));
        	}

        	// Inside a repeat, bindings get the array property as prefix and $i$ becomes the
        	// current index, e.g. valueprop "name" under array "lines" on replay 2 becomes
        	// "lines[2].name".
        	if (m_repeatIndex != -1) 
        		atts = this.replaceIndexInAttributes(addArrayPrefix(name, atts));
            
        	// No handler is collecting subtags, so this tag gets a handler of its own.
        	if (m_tagHandlerWaitingForSubtags == null) {
        		// look for previous ITagHandler
        		
        		ITagHandler h = null;
        		try {
        		    // The handler on top before the push is the parent whose attributes feed the
        		    // MozDiv decision; an empty stack throws here and leaves h null.
        		    h = (ITagHandler)m_tagHandlerStack.peek();
        		} catch (Throwable t) {
        		}

        		ITagHandler tagHandler = createTagHandlerForStartTag(name);
        		// Stored per handler instance for the later lookup as parent attributes; tags that
        		// share m_defaultHandler overwrite each other's entry.
        		m_attrLists.put(tagHandler, atts);
        		// parents holds the stack from its second element up to and including the handler
        		// just pushed.
        		ITagHandler[] parents = new ITagHandler[m_tagHandlerStack.size() - 1];
                for (int i = 0; i < parents.length; i++)
                    parents[i] = (ITagHandler)m_tagHandlerStack.elementAt(i + 1);
        		
        		// The handler receives -1 outside repeats, 0 on the live pass and the replay
        		// number afterwards.
        		if (tagHandler instanceof ISetRepeatIndex)
        		    ((ISetRepeatIndex)tagHandler).setRepeatIndex(m_repeatIndex);
        		
                // The tab index is looked up by casaidxexpand and repeat index; 0 means none and
                // leaves the handler's own value in place.
                if (tagHandler instanceof ISetCTI) {
                    ISetCTI s = (ISetCTI)tagHandler;
                    String casaIdxExpand = atts.getValue("casaidxexpand");
                    int tabIndex = m_tabIndexSAXParserListener.getCasaTabIndex(casaIdxExpand, m_repeatIndex);
                    if (tabIndex != 0) {
                        s.setCTI(tabIndex);
                    }
                }
        		
                // The item copies the page-wide library flags so that each item carries them.
                ProtocolItem pi = m_protocol.findProtocolItemFor(casaIndex);
                pi.setUseJQuery(m_protocol.isUseJQuery());
                pi.setUseJQueryUI(m_protocol.isUseJQueryUI());
                pi.setUseBootstrap(m_protocol.isUseBootstrap());
                pi.setUseBootstrapIcons(m_protocol.isUseBootstrapIcons());
                pi.setUseDatatables(m_protocol.isUseDatatables());
                pi.setUseChartJS(m_protocol.isUseChartJS());
                pi.setUseOSM(m_protocol.isUseOSM());
                pi.setUseTagify(m_protocol.isUseTagify());
                pi.setUseLatestBootstrap(m_protocol.isUseLatestBootstrap());
                pi.setBootstrapVersion(m_protocol.getBootstrapVersion()); 
                
                // With the control check on, the item records where the tag sits, e.g.
                // /page/rows[3].
                if (m_controlCheck)
                    pi.setXPathInfo(buildXPathInfo());
        		
                // define whether we must wrap the control in a MozDiv
                AttributeList parentsAtts = null; 
        		if (h != null)
        		    parentsAtts = (AttributeList)m_attrLists.get(h);
        		pi.buildAddMozDivDecission(tagHandler, atts, parents, parentsAtts);
        		
                m_currentProtocolItem = pi;
                
                addTextIdsToProtocolItem(atts, pi);
                // inrepeattag=true is added before the handler reads the attributes; atts is a
                // SimpleAttributeList at this point, which the cast in addInRepeatTagAttribute
                // relies on.
                addInRepeatTagAttribute(atts);
        		tagHandler.generateHTMLForStartTag(m_tagId, name, atts, parents, m_buffer, pi);
        		// Handlers configured for this tag are registered first, so they already receive
        		// this start tag.
        		addConfiguredTagNotificationHandlers(name);

                if (m_tagNotificationHandlers.size() > 0) {
                    Iterator iter = m_tagNotificationHandlers.iterator();
                    while (iter.hasNext()) {
                        ITagNotificationHandler tnh = (ITagNotificationHandler)iter.next();
                        tnh.notifyStartTag(m_tagId, name, atts, m_buffer, pi);
                    }
                }

				// Keyed by handler instance so that endElement can give the id to
				// generateJavaScriptForInit.
				Integer tagIdkey = new Integer(m_tagId);
				m_tagHandlerIndex.put( tagHandler,tagIdkey);
				
        		// Subtag mode starts here and lasts until an end tag with the same name, compared
        		// without case.
        		if (tagHandler instanceof ITagWithSubtagsHandler) {
        			m_tagHandlerWaitingForSubtags = (ITagWithSubtagsHandler) tagHandler;
        			m_tagOfTagHandlerWaitingForSubtags = name;
        		} 
        	} else {
                // Subtags share the parent tag's protocol item and are neither pushed nor given a
                // handler of their own.
                addTextIdsToProtocolItem(atts, m_currentProtocolItem);
                
        		addInRepeatTagAttribute(atts);
            	m_tagHandlerWaitingForSubtags.generateHTMLForStartSubTag(m_tagId, name, atts, m_buffer);

                if (m_tagNotificationHandlers.size() > 0) {
                    Iterator iter = m_tagNotificationHandlers.iterator();
                    while (iter.hasNext()) {
                        ITagNotificationHandler tnh = (ITagNotificationHandler)iter.next();
                        tnh.notifyStartTag(m_tagId, name, atts, m_buffer, m_currentProtocolItem);
                    }
                }
        	}
        } catch (Throwable t) {
            if (m_log != null)
                m_log.appendException(t);
            addError2Protocol(t, "");
        }
    }

    /**
     * Handles one end tag. A repeat end replays the recorded body once per further index. Any
     * other end tag is recorded while a live pass is on, may end subtag mode, and then pops its
     * handler and lets it write init JavaScript and closing HTML.
     */
    public void endElement(String name) throws SAXException {
        try {
            m_log.appendString("</" + name + "> ");
            
            if (name.equalsIgnoreCase("repeat") || name.equalsIgnoreCase("repeat3")) {
                m_repeatableICC = false;
                boolean multiDimArray = false;
                // A non-null nested list means this end tag closes the nested repeat; otherwise it
                // closes the outer one.
                if (m_repeatNames2 != null) 
                    multiDimArray = true;
                int to = multiDimArray ? m_repeatTo2 : m_repeatTo;
                // The replay runs indices 1 to "to", because the live pass already produced index
                // 0. With to = 2 and a recorded field start and end, the field is generated twice
                // more, with index 1 and then 2.
                for (int i = 1; i <= to; i++) {
                    Vector nameVector = multiDimArray ? m_repeatNames2 : m_repeatNames;
                    // Each recorded element has one start and one end entry, so size / 2 is the
                    // number of elements per replay.
                    m_differenceToOriginalIndex += nameVector.size() / 2;
                    for (int j = 0; j < nameVector.size(); j++) {
                        // The level's index is set before every replayed tag, so startElement sees
                        // the current replay number and does not record the tag again.
                        if (multiDimArray)
                            m_repeatIndex2 = i;
                        else
                            m_repeatIndex = i;
                        
                        String repName = (String)nameVector.elementAt(j);
                        AttributeList atts = multiDimArray ? (AttributeList)m_repeatAttrs2.elementAt(j)
                                : (AttributeList)m_repeatAttrs.elementAt(j);
                        // A null attribute list marks a recorded end tag.
                        if (atts != null)
                            startElement(repName, atts);
                        else
                            endElement(repName);
                    }
                }
                
                if (m_callGenerationAddons) 
                    for (int i = 0; i < m_addons.length; i++) 
                        m_addons[i].endRepeat();

                // A nested repeat closing during the outer live pass records this end tag in the
                // outer list, pairing the nested start recorded there; the nested state is then
                // cleared.
                if (multiDimArray) {
                    if (m_repeatIndex == 0) {
                        m_repeatNames.addElement(name);
                        m_repeatAttrs.addElement(null);
                    }
                    m_repeatIndex2 = -1;
                    m_repeatNames2 = null;
                    m_repeatAttrs2 = null;
                } else {
                    // For the outer level only the index is reset; its recording lists are
                    // replaced when the next repeat starts.
                    m_repeatIndex = -1;
                }
                return;
            }

        	// End tags are recorded with null attributes under the same rules as start tags.
        	if (m_repeatIndex2 == 0) {
                m_repeatNames2.addElement(name);
                m_repeatAttrs2.addElement(null);
        	}
    		if (m_repeatIndex == 0 && m_repeatIndex2 <= 0) {
            	m_repeatNames.addElement(name);
                m_repeatAttrs.addElement(null);
        	}
        	
    		// The collecting handler's own end tag ends subtag mode first, so the handler is then
    		// popped and closed like any other.
    		if (m_tagHandlerWaitingForSubtags != null && name.equalsIgnoreCase(m_tagOfTagHandlerWaitingForSubtags)) {
    			m_tagOfTagHandlerWaitingForSubtags = null;
    			m_tagHandlerWaitingForSubtags = null;
    		}
    		
    		if (m_tagHandlerWaitingForSubtags == null) {
        		ITagHandler tagHandler = createTagHandlerForEndTag(name);
        		
				// The id stored at the start tag; for the shared default handler it is the id of
				// the last tag that used it.
				Integer tagIdkey = (Integer) m_tagHandlerIndex.get(tagHandler);
				tagHandler.generateJavaScriptForInit(tagIdkey, name, m_initBuffer);
				tagHandler.generateHTMLForEndTag(name, m_buffer);
		    } else {
		    	m_tagHandlerWaitingForSubtags.generateHTMLForEndSubTag(name, m_buffer);
		    }
        	
			// Leaving a page element sends later tags to the default handler again.
			if (name.equalsIgnoreCase("page") || name.equalsIgnoreCase("pgcontainer") || name.equalsIgnoreCase("mfpage") || name.equalsIgnoreCase("pghead") || name.equalsIgnoreCase("natpage"))
			{
				m_isInsideCISPAGE =false;
			}    		            
        } catch (Throwable t) {
            m_log.appendException(t);
            addError2Protocol(t, "tag= " + name + " ");
        }
    }
    
    /** 
     * A HTML Generation method. It should be used to generate HTML for new CharacterData
     * (probably a new row without new Tags!).
     */
    public void characters(char buf[], int offset, int len) throws SAXException {
        // Character data goes straight to the HTML buffer, escaped; it is not recorded for repeat
        // replay, so text inside a repeat is written on the live pass only.
        appendCharacterData(buf, offset, len);
    }

    public void ignorableWhitespace(char buf[], int offset, int len) throws SAXException {
        appendCharacterData(buf, offset, len);
    }

    /**
     * Empty chunks are skipped before any string is built.
     */
    private void appendCharacterData(char buf[], int offset, int len) {
		if (len == 0)
			return;
		
        m_buffer.append(StringMgmt.convertStringToProperXML(new String(buf, offset, len)));
    }
    
    public ILog getLog() {
    	return m_log;
    }
    
    public String getGeneratedXML() {
        return m_generatedXML;
    }
    
	public Protocol getProtocol() {
		return m_protocol;
	}
	
	/**
	 * Only the outer index is checked; it is 0 or higher for the whole repeat, replays included.
	 */
	public boolean isInRepeatMode() {
		if (m_repeatIndex >= 0)
			return true;
		else 
			return false;
	}
	
	/**
	 * Uses the page's JS libraries and the cscform iframe variant, so SCP.js files are left out.
	 */
	public String generateCSC() {
		return generateCSC(m_protocol.getJsLibs(), "../HTMLBasedGUI/general/cscform.html");	
    }
	
	/**
	 * Builds the script loader page. With minJSFileCount set, files that belong to the cisbasic,
	 * cisadvanced or cisspecial sets are replaced by versioned bundle scripts and the remaining
	 * files are listed singly; any file name containing BM_ switches to the bmobile layout. With
	 * additionalUrl the page has no head and a hidden iframe loading that URL; without it the page
	 * is a titled preload test page.
	 */
	public static String generateCSC(String jsFiles[], String additionalUrl, String windowTitle) {
		ensureCISDirectoryName();

		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>\n");
		sb.append("<html lang='en'>\n");
		
		if (additionalUrl == null)
		    sb.append("<head>\n");

		if(CISConfig.getInstance().isMinJSFileCount())
		{
			boolean includeCisBasic = false;
			boolean includeCisAdvanced = false;
			boolean includeCisSpecial = false;
            boolean includeCisBmobile = false;
			
			int cisspecialsindex =0;
			// First scan: looks for any BM_ file and any cisspecial file, and stops early once
			// both are found.
			for(cisspecialsindex=0; cisspecialsindex<jsFiles.length; cisspecialsindex++)
			{
				if (!includeCisBmobile && jsFiles[cisspecialsindex].indexOf("BM_") >=0 )
					includeCisBmobile = true;
			    if(!includeCisSpecial && JSLibUtil.m_cisspecial.contains(jsFiles[cisspecialsindex]))
			    		includeCisSpecial = true;
			    if(includeCisSpecial && includeCisBmobile) break;
			}
            // The basic and advanced bundles are only considered when no BM_ file was found.
            if( !includeCisBmobile )
            {
                    for(cisspecialsindex=0; cisspecialsindex<jsFiles.length; cisspecialsindex++)
                    {
                        // A file that matches the basic set is not tested against the advanced set
                        // in the same step; the scan stops once all three flags are set.
                        if(!includeCisBasic && JSLibUtil.m_cisbasic.contains(jsFiles[cisspecialsindex]))
                            includeCisBasic = true;
                        else if(!includeCisAdvanced && JSLibUtil.m_cisadvanced.contains(jsFiles[cisspecialsindex]))
                            includeCisAdvanced = true;
                        
                        if(includeCisBasic && includeCisAdvanced && includeCisSpecial) break;
                    }
            }

            // The version becomes part of each bundle's file name, e.g. cisbasic plus the version
            // plus .js.
            String version = CISVersion.getInstance().getVersion();
			
			if(includeCisBasic) sb.append("<script src=\"../HTMLBasedGUI/general/cisbasic" + version + ".js\"></script>\n");
			if(includeCisAdvanced) sb.append("<script src=\"../HTMLBasedGUI/general/cisadvanced" + version + ".js\"></script>\n");
			if(includeCisSpecial) sb.append("<script src=\"../HTMLBasedGUI/general/cisspecial" + version + ".js\"></script>\n");
			
			// Files covered by a bundle are not listed again; with an additionalUrl, SCP.js files
			// are dropped in both modes.
			for (int i = 0; i < jsFiles.length; i++) {
				if (additionalUrl != null && jsFiles[i].endsWith("SCP.js"))
				    continue;
				
				if(includeCisBmobile) //BMobile
				{
					// In bmobile mode, files of the bmobile or special sets and any
					// INTPOPUPControls or cscmoz file are left out; the bmobile bundle is added
					// after all single files.
					if(!JSLibUtil.m_cisbmobile.contains(jsFiles[i]) && !JSLibUtil.m_cisspecial.contains(jsFiles[i]) && 
					       jsFiles[i].indexOf("INTPOPUPControls") < 0 && jsFiles[i].indexOf("cscmoz") < 0)
					{
						sb.append("<script src=\"" + jsFiles[i] + "\"></script>\n");
					}
				}
                
				if(!includeCisBmobile) // NO BMobile
				{
					if(!JSLibUtil.m_cisbasic.contains(jsFiles[i]) && !JSLibUtil.m_cisadvanced.contains(jsFiles[i]) && !JSLibUtil.m_cisspecial.contains(jsFiles[i]))
					{
						sb.append("<script src=\"" + jsFiles[i] + "\"></script>\n");
					}
				}
			}

			if(includeCisBmobile) //BMobile
				sb.append("<script src=\"../HTMLBasedGUI/general/cisbmobile" + version + ".js\"></script>\n");
		}
		else
		{
			// Without minJSFileCount every file is listed, in the given order.
			for (int i = 0; i < jsFiles.length; i++) {
				String jsFile = jsFiles[i];
				if (additionalUrl != null && jsFile.endsWith("SCP.js"))
				    continue;
				sb.append("<script src=\"" + jsFile + "\"></script>\n");
			}
		}
		
        // With an iframe URL, a body follows the scripts directly, since no head was opened above.
        if (additionalUrl != null) {
            sb.append("<body>\n");
            sb.append("<iframe hidden name=\"cscformiframe\" src=\"" + additionalUrl + "\"></iframe>\n");
            sb.append("</body>\n");
        } else {
            sb.append("</head>\n");
            sb.append("<body>\n");
            sb.append("<h1> Application Designer: Preload Test Java Script Libraries</h1>\n");
            sb.append("<p>\n");
    		if (windowTitle != null)
    		    sb.append("<b>" + windowTitle + "</b>\n");
            sb.append("<p>\n");
            sb.append("</body>\n");
        }
		
        sb.append("</html>\n");
		return sb.toString();
	}
	
	/**
	 * Genereates CSC.html from the Array of JS file names
	 */
	public static String generateCSC(String jsFiles[], String additionalUrl) {
	    return generateCSC(jsFiles, additionalUrl, null);
	}

	/**
	 * Replaces the extension with _JLIBS.html and keeps the path: "out/proj/page.html" gives
	 * "out/proj/page_JLIBS.html". The name must contain a dot.
	 */
	public static String determineCSCFileName(String htmlFileName)
	{
		// a html file name
		int pos = htmlFileName.lastIndexOf('.');
		return htmlFileName.substring(0, pos) + "_JLIBS.html"; 
	}
	
	/**
	 * Points the page's csc.html script link at the page's own loader page by file name only, e.g.
	 * for "out/proj/page.html" every "../HTMLBasedGUI/general/csc.html" in the HTML becomes
	 * "page_JLIBS.html", which resolves because the loader page is written into the same
	 * directory.
	 */
	public static String defineJLIB(String htmlString,String fn)
	{
		String sigName = determineCSCLink(fn);
		String link = "../HTMLBasedGUI/general/csc.html";
		return StringMgmt.replaceInString(link, sigName, htmlString);
	}
	
    public void setLayout(String layout) {
        this.m_layout = layout;
    }

    public void setProject(String project) {
        this.m_project = project;
    }

    public void setPreviewOnly(boolean previewOnly) {
        this.m_previewOnly = previewOnly;
    }
    
	public void setIsEditorPreview(boolean isEditorPreview) {
	    m_isEditorPreview = isEditorPreview;
	}

    // -- Only package local ---------------------------------------------------------------------
	  
	static XMLConfig getXMLConfig() {
		
		refreshXMLConfigIfRequired();
		
		return m_config;
	}  
	
	/**
	 * Fills in what a standalone run lacks: Params from -Dcis.home (without it only an error line
	 * is printed), CISConfig, and a running session manager, which the class loader lookups in
	 * createTagHandler and invokeLayoutProcessors use.
	 */
	static void ensureCISDirectoryName() {
		// Falls nicht bereits gesetzt auf system-property prüfen
		if(Params.getCISDirectoryName() == null)
		{
			String cis_home = System.getProperty("cis.home");
			if ( cis_home != null ) {
				Params.init(cis_home, null, null);
				CISVersion.initSingleton();
			}
			else
				System.out.println("ERROR: the cis.home directory must be set via -Dcis.home=....");
		}
		if(CISConfig.getInstance() == null)
			CISConfig.initSingleton();	 
		
		if(!InteractionSessionMgrFactory.isAlive())
			InteractionSessionMgrFactory.getInteractionSessionMgr(false);
	}

	/**
	 * Builds the path from the open elements, adding a position where one is above 1. Each item
	 * gets as its index the child count of the item before it, which is its own 1-based position
	 * among its siblings: for [page with 3 started children, row] the result is "/page/row[3]",
	 * while a first child gets no brackets.
	 */
	private String buildXPathInfo() {
		StringBuffer sb = new StringBuffer();
		int count = 0;
		for (int i = 0; i < m_xPathInfo.size(); i++) {
			XPathInfoItem item = (XPathInfoItem)m_xPathInfo.get(i);
			sb.append("/");
			String tagName = item.m_tagName;
			sb.append(tagName);
			if (count > 1) {
				sb.append("[");
				sb.append(count);
				sb.append("]");
			}
			count = item.m_subTagCount;
		}
		return sb.toString();
	}
	
	/**
	 * Built from the untouched input, so the SWT XML has indices and expanded macros but none of
	 * the HTML stage processing; stage 4 processors finish it.
	 */
	private String generateSwtXml(String originalXml) throws Throwable {
		// The generated xml must not contain any macros!
	    String xmlSwt = ProtocolUtil.insertTagIndices(originalXml, m_log, m_protocol, false); 
		xmlSwt = generateXmlWithMacroParser(xmlSwt);
		xmlSwt = invokeLayoutProcessors(xmlSwt, LP_BEFORESWTGENERATION);
		return xmlSwt;
	}
	
	/**
	 * Expands macros until none are left and returns the expanded XML.
	 */
	private String generateXmlWithMacroParser(String xml) throws SAXException, Throwable {
        // Each pass uses a new listener, and the loop stops when a pass finds no macro, so macros
        // that produce macros are resolved over several passes; stage 1 processors run before
        // every pass.
        MacroParserListener parserListener = null;
		// the result is taken from the parser listener itself
		do { // Schleife until all macros are resolved which are contained in the
			 // current file
			parserListener = new MacroParserListener(m_log, m_protocol, m_config);
			xml = invokeLayoutProcessors(xml, LP_BEFOREMACROEXECUTION);
			StringReader reader0 = new StringReader(xml);
			InputSource inputSource0 = new InputSource(reader0);
			m_parser.parse(inputSource0, parserListener);
			xml = parserListener.m_buffer.toString();
		} while (parserListener.m_macroFound);
		return xml;
	}

	/**
	 * This internal method should be called if a new file has to be parsed.
	 * 
	 * @param xml
	 * @param htmlFileName
	 * @param logFileName
	 * @param accessFileName
	 * @param swtfile
	 * @param generate
	 * @param protocolxmlFileName - the protocol xml file
	 * @param adapter - only used for bootstrapinfo file validation
	 */
	private void generateHTMLFileInternally(String xml,
	        String htmlFileName, String logFileName, String accessFileName, 
	        String swtfile,boolean generate, String protocolxmlFileName, Adapter adapter)
	{
	// Checks the input kind before any generation: print forms and bootstrapinfo files are skipped
	// or validated with an early return. Everything else is generated and its files are written,
	// then the exit status and the optional protocol XML are settled after the log is written.
	try{
			// When a protocol XML is requested and htmlgenerator logging is off in cisconfig.xml,
			// the log file name is dropped.
			if(logFileName != null && 
			   protocolxmlFileName != null &&
			   CISConfig.getInstance().isHtmlGeneratorLog()==false)
			   	logFileName= null;
			
			// The SWT file is only written when generateSWT is on in cisconfig.xml.
			if(swtfile != null && CISConfig.getInstance().isGenerateSWT()==false)
			{
				swtfile = null;
			}

		    // Do not create any file if this is print formular
			if (xml != null && ((xml.indexOf("<cisfo:foppage") >= 0) || xml.indexOf("<casafo:foppage") >= 0)) {
				m_log.appendSeparator();
				m_log.appendString("xmlFileName : " + m_currentXMLFile);
				m_log.appendString("Message     : >> print form. Print forms are ignored within a HTML generation run.");
				m_log.appendString("htmlFileName: not generated (print form)");
				m_log.appendString("logFileName : not generated (print form)");
				m_log.appendSeparator();
				m_log.writeToFile(logFileName);
				m_exitStatus = 1;
				return;
			}
			
		    // Do not create any file for a bootstrapinfo xml,
			// only bootstrapinfo has to be checked
			if (xml != null && (xml.indexOf("<mfwpbootstrapinfo") >= 0) ) {
				// Validation needs a fresh protocol because generateHTML never ran; the exit
				// status stays unchanged and no protocol XML is written on this path.
				if(generate==false && adapter!=null)
				{
					m_protocol = new Protocol(this);
					try {
						EditorModel6.validateBootstrapInfo(m_protocol, adapter, xml);
					} catch (Throwable e) {
						this.addError2Protocol(e, "");
						m_log.appendException(e);
					}
					m_log.appendString("xmlFileName : " + m_currentXMLFile);
					m_log.appendString("Message     : Bootstrapinfo file.");
					m_log.appendSeparator();
					m_log.writeToFile(logFileName);
					return;
				}
				else
				{
					m_log.appendString("xmlFileName : " + m_currentXMLFile);
					m_log.appendString("Message     : >> Bootstrapinfo files are ignored within a HTML generation run.");
					m_log.appendString("htmlFileName: not generated (bootstrapinfo form)");
					m_log.appendString("logFileName : not generated (bootstrapinfo form)");
					m_log.appendSeparator();
					m_log.writeToFile(logFileName);
					m_exitStatus = 1;
					return;
				}
			}
			
			m_log.appendSeparator();
			m_log.appendString("Shrink option  : " + m_flagShrink);
			m_log.appendString("xmlFileName    : " + m_currentXMLFile);
			m_log.appendString("htmlFileName   : " + htmlFileName);
			m_log.appendString("logFileName    : " + logFileName);
			m_log.appendString("accessFileName : " + accessFileName);
			m_log.appendString("swtXmlFileName : " + swtfile);
			if(protocolxmlFileName != null)
				m_log.appendString("protocolxmlFileName : " + protocolxmlFileName);
			m_log.appendSeparator();			

			String htmlString = generateHTML(xml);
			String jsLibs = generateCSC();
			FileManager.writeStringIntoTextFileUTF8(htmlFileName,defineJLIB(htmlString,htmlFileName));
			String jLibFN = determineCSCFileName(htmlFileName);
			FileManager.writeStringIntoTextFileUTF8(jLibFN,jsLibs);

			String[] paths = m_protocol.getAccessPaths();
			if(paths!=null && paths.length!=0)
			{
				FileManager.writeStringsIntoTextFile(accessFileName, paths);
			}
			// Writes m_generatedXML, which is empty when generateHTML built no SWT XML.
			if(swtfile != null)
			{
				FileManager.writeStringIntoTextFile(swtfile, m_generatedXML);
			}
		}catch (Exception e){
			addError2Protocol(e, "");
			if (m_log != null)
			    m_log.appendException(e);
		    m_exitStatus = 2;
		}
		
		m_log.writeToFile(logFileName);
		
		// Errors in the protocol set status 2 even when no exception reached this method.
		if (m_protocol.getNumberOfMessages(Message.TYPE_ERROR) > 0)
		    m_exitStatus = 2;
		
		// The protocol XML is written only when admin layout warnings are on in cisconfig.xml.
		if (protocolxmlFileName != null && CISConfig.getInstance().isAdminLayoutWarnings()) {
		    ProtocolLog protLog = new ProtocolLog(m_protocol);
		    protLog.appendProtocolItemsAsXML(true);
		    protLog.writeToFile(protocolxmlFileName);
		    protLog.discard();
		}
		
	}

	/**
	 * Strips the directory, split at the last "/" or else the last "\", and replaces the
	 * extension: "C:\out\page.html" gives "page_JLIBS.html".
	 */
	private static String determineCSCLink(String fn) {
		int pos = fn.lastIndexOf('.');
		int slash = fn.lastIndexOf('/');
		if (slash < 0)
		    slash = fn.lastIndexOf('\\');
		if (slash < -1)
		    slash = -1;
		return fn.substring(slash + 1, pos) + "_JLIBS.html"; 
	}
	
    /**
     * Moves every area between TOPBEGIN and TOPEND to the beginning of the
     * generated HTML, the markers themselves are removed.
     */
    private String moveTopAreas(String xml) {
        while (true) {
            // Each round moves the first marked area to the front, so later areas end up before
            // earlier ones: with [ ] for the markers, "a[T1]b[T2]c" becomes "T1ab[T2]c" and then
            // "T2T1abc". The loop stops when a marker is missing or the first end comes before the
            // first begin.
            int indexTopStart = xml.indexOf(TOPBEGIN);
            int indexTopEnd = xml.indexOf(TOPEND);
            if (indexTopStart >= 0 && indexTopEnd >= 0 && indexTopEnd >= indexTopStart) {
                String topString = xml.substring(0, indexTopStart);
                String rest = xml.substring(indexTopEnd + TOPEND.length(), xml.length());
                xml = xml.substring(indexTopStart + TOPBEGIN.length(), indexTopEnd) + topString
                        + rest;
            } else {
                return xml;
            }
        }
    }
    
    /**
     * Every attribute whose name starts with textid and has a value is added to the item as a text
     * id.
     */
    private void addTextIdsToProtocolItem(AttributeList atts, ProtocolItem pi) {
        for (int i = 0; i < atts.getLength(); i++) {
            if (atts.getName(i).startsWith("textid") && atts.getValue(i) != null)
                pi.addTextId(atts.getValue(i));
        }
    }
    
    /**
     * Callers pass SimpleAttributeList instances, as the cast requires; the attribute is added
     * only inside a repeat.
     */
    private void addInRepeatTagAttribute(AttributeList atts) {
        if (m_repeatIndex != -1)
            ((SimpleAttributeList)atts).addAttribute("inrepeattag", "true");
    }
    
    /**
     * The handler is pushed even when it is the shared default handler, which keeps the stack
     * paired with the end tags. With the control check on, the parent's child count is raised
     * before the new element is pushed.
     */
    private ITagHandler createTagHandlerForStartTag(String name) {
        ITagHandler tagHandler = createTagHandler(name);
    	m_tagHandlerStack.push(tagHandler);
    	if (m_controlCheck) {
	    	if (!m_xPathInfo.isEmpty()) {
	    		XPathInfoItem item  = (XPathInfoItem)m_xPathInfo.peek();
	    		item.m_subTagCount++;
	    	}
	    	XPathInfoItem item = new XPathInfoItem(name); 
	    	m_xPathInfo.push(item);
    	}
        return tagHandler;
    }
    
    /**
     * Pops exactly one handler per end tag outside subtag mode, mirroring the push in
     * createTagHandlerForStartTag.
     */
    private ITagHandler createTagHandlerForEndTag(String name) {
    	if (m_controlCheck && m_xPathInfo.isEmpty() == false) 
            m_xPathInfo.pop();
		return (ITagHandler)m_tagHandlerStack.pop();
    }
    
	/**
	 * Registers the tag notification handlers that cisconfig.xml names for the tag
	 * (&lt;tagnotificationhandler tagname=".." classnames="a;b"/&gt;) when the tag first occurs,
	 * and initialises them as the handlers registered before the document; from this tag on they
	 * are notified. A class that cannot be created is reported in the protocol.
	 */
	private void addConfiguredTagNotificationHandlers(String tag) {
		String[] classNames = CISConfig.getInstance().getTagNotificationHandlers(tag);
		for (int i = 0; i < classNames.length; i++) {
			String className = classNames[i].trim();
			boolean registered = false;
			// Registration is checked by class name against every handler held, including those
			// added by callers, so each class is created at most once per generator.
			for (Iterator iter = m_tagNotificationHandlers.iterator(); iter.hasNext();)
				registered |= iter.next().getClass().getName().equals(className);
			if (registered || className.length() == 0)
				continue;
			try {
				ClassLoader cld = this.getClass().getClassLoader();
				if (InteractionSessionMgrFactory.isAlive())
					cld = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
				ITagNotificationHandler tnh = (ITagNotificationHandler)Class.forName(className, true, cld).newInstance();
				tnh.init(Params.getCISDirectoryName(), m_project, m_layout, m_previewOnly);
				addTagNotificationHandler(tnh);
			} catch (Throwable t) {
				addError2Protocol(t, "tagnotificationhandler " + className + ":");
			}
		}
	}

	/**
	 * Tags outside a page element all share m_defaultHandler. A handler class name is the
	 * upper-cased tag name plus "Handler". Without a prefix the class is looked up in
	 * com.zallador.cis.gui.generate. With a prefix it is looked up in the package that
	 * ControlLibrariesConfig maps the prefix to. A class that cannot be loaded or instantiated
	 * falls back to the default handler.
	 */
	private ITagHandler createTagHandler(String name) {
		ITagHandler tagHandler = null;

		try {
			if (m_isInsideCISPAGE == false) // Keine tag-Handler ausserhalb von CISPAGE
			{
				return m_defaultHandler;
			}
			
			String tagPrefix;
			String packageNameOrCisPackage;
			
			int pos = name.indexOf(':');
			
			// Klassenlader  
			ClassLoader cld = this.getClass().getClassLoader();
			if(InteractionSessionMgrFactory.isAlive())
				cld =InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
			
			if(ServerLog.inDebugMode()==true)
			    ServerLog.append("D", "HTMLGeneratorr: Used classloader " + cld.getClass().getName());

			// Without a prefix the upper-cased name selects the class, e.g. "field" gives
			// com.zallador.cis.gui.generate.FIELDHandler.
			if (pos < 0) { // Kein Prefix
				name = StringMgmt.toUpperCase(name);		
				// ein bmobile interner TagHandler kann nicht direkt angesprochen werden.
				// Also können normale "button" und "field" Tags nicht im BMOBILE verwendet werden.
				if (m_bmobileFound && ("button".equalsIgnoreCase(name) || "field".equalsIgnoreCase(name)))
					return m_defaultHandler;
				// no prefix --> get from standard GUI
				packageNameOrCisPackage = "com.zallador.cis.gui.generate." + name + "Handler";
				tagHandler = (ITagHandler)Class.forName(packageNameOrCisPackage,false, cld).newInstance();
			} else {
				// filter prefix			        
				tagPrefix = name.substring(0, pos);
				packageNameOrCisPackage = ControlLibrariesConfig.getInstance().findPackageForPrefix(tagPrefix);          
		        // The bmobile flag is set from the prefix before the class is loaded, so it holds
		        // even if loading fails.
		        if (m_bmobileFound == false)
		            m_bmobileFound = "bmobile".equalsIgnoreCase(tagPrefix); 	
				
				name = name.substring(pos + 1, name.length()); 
				name = StringMgmt.toUpperCase(name);
				tagHandler = (ITagHandler)Class.forName(packageNameOrCisPackage + "." + name + "Handler",false, cld).newInstance();
			}  

		} catch (Exception e) {
	       	// Any exception during lookup or instantiation costs a log line and yields the default
	       	// handler.
	       	if(ServerLog.inDebugMode()==true)
			{
		       	ServerLog.append("I", "HTMLGenerator: No tag handler found for tagName=" + name);
		       	Runtime rt = Runtime.getRuntime();		       				
				ServerLog.append("D", "HTMLGenerator: totalMemory=" + rt.totalMemory() + " freeMemory=" + rt.freeMemory());				
		       	try {
					ServerLog.append("I", "HTMLGenerator: packageName=" +  ControlLibrariesConfig.getInstance().findPackageForPrefix(name.substring(0, name.indexOf(':'))));
				}catch(Throwable ex){}
		       	ServerLog.appendException(e);
			}	
			if (m_log != null)
			    m_log.appendString("INFO: Can not create control handler tagName=" + name);
	    	return m_defaultHandler; 
		} 
		return tagHandler;
	}
	
	/**
	 * Copies the list into a new SimpleAttributeList with $i$ replaced in each non-null value;
	 * attributes with a null name are dropped.
	 */
	private AttributeList replaceIndexInAttributes(AttributeList atts) {
		SimpleAttributeList result = new SimpleAttributeList();
		for (int i = 0; i < atts.getLength(); i++) {
			String attrName = atts.getName(i);
			String attrValue = atts.getValue(i);
			if (attrName != null) {
				if (attrValue != null)
				    attrValue = replaceIndexInString(attrValue);
				result.addAttribute(attrName, attrValue);
			}
		}
		return result;
	}

	/**
	 * Snapshot for repeat recording; each replay passes these copies back into startElement.
	 */
	private AttributeList copyAttributeList(AttributeList src) {
		SimpleAttributeList result = new SimpleAttributeList();
		for (int i = 0; i < src.getLength(); i++)
		    result.addAttribute(src.getName(i), src.getValue(i));
		return result;
	}

	/**
	 * Replaces only the first $i$ in the value, using the nested index whenever a nested repeat is
	 * active: "lines[$i$].name" at index 2 gives "lines[2].name".
	 */
	private String replaceIndexInString(String ss) {
		for (int i = 0; i <= ss.length() - 3; i++) {
			if (ss.charAt(i) == '$' && ss.charAt(i + 1) == 'i' && ss.charAt(i + 2) == '$') {
				String start = ss.substring(0, i);
				String end = ss.substring(i + 3, ss.length());
				return start + (m_repeatNames2 != null ? m_repeatIndex2 : m_repeatIndex) + end;
			}
		}
		return ss;
	}	
	
	/**
	 * Prefixes the binding attributes of a tag inside a repeat with the nearest array property
	 * plus "[$i$].", and adds repeatindex="$i$" to every list; the $i$ markers are replaced later
	 * by replaceIndexInAttributes. Without an array property the list is returned unchanged.
	 */
	private AttributeList addArrayPrefix(String name, AttributeList atts) {
		IArrayPropertyProvider st = null;
		// Runs before the tag's own handler is pushed, so the search finds the nearest enclosing
		// provider.
		for (int i = m_tagHandlerStack.size() - 1; i >= 0; i--) {
            Object o = m_tagHandlerStack.get(i);
            if (o != null && o instanceof IArrayPropertyProvider) {
                st = (IArrayPropertyProvider)o;
                break;
			}
		}
		if (st == null)
		    return atts;
	
		if ((st.getArrayProperty() == null) || (st.getArrayProperty().length() == 0))
		    return atts;

        IRepeatBehaviour rb = null;
        // A separate handler instance is created only to ask its IRepeatBehaviour; it is not
        // pushed.
        ITagHandler tagHandler = createTagHandler(name);
        if (tagHandler instanceof IRepeatBehaviour)
            rb = (IRepeatBehaviour)tagHandler;

        // check if array property points on root item ==> remove it for all
        // attribute values which start with that name but have an additional part

        SimpleAttributeList al = new SimpleAttributeList();
		for (int i = 0; i < atts.getLength(); i++) {
			String attrName = atts.getName(i);
			String attrValue = atts.getValue(i);
			if (attrName == null)
			    continue;
			// Binding attributes are those ending in prop (except selscheduleprop, seltypeprop and
			// indexprop), those ending in method, and the two autocomplete refs; all others pass
			// unchanged, except testtoolid, which is prefixed.
			if (!((attrName.endsWith("prop") && !attrName.equals("selscheduleprop") 
			        && !attrName.equals("seltypeprop") && !attrName.equals("indexprop")) || attrName
			        .endsWith("method") || attrName.equals("autocompletedisplayref") || attrName
			        .equals("autocompleteresultsref"))) {
			    if (attrName.equalsIgnoreCase("testtoolid"))
                    al.addAttribute(attrName, st.getArrayProperty() + "[$i$]." + attrValue);
                else
                    al.addAttribute(attrName, attrValue);
			} else {
			    // A leading slash marks a root reference: the slash is removed and no prefix is
			    // added, e.g. "/title" becomes "title".
			    if (attrValue != null && attrValue.startsWith("/"))
			        al.addAttribute(attrName, attrValue.substring(1, attrValue.length()));
			    else {
			        boolean changeValue = true;
			        if (rb != null) {
			            if (rb instanceof IRepeatBehaviour2)
			                changeValue = !((IRepeatBehaviour2)rb).checkIfAttributeRefersToRoot(attrName, m_currentProtocolItem);
			            else
			                changeValue = !rb.checkIfAttributeRefersToRoot(attrName);
			            // in case of autocomplete we reference root data item
			            // but if the property starts with the same prefix as array property
			            // we may remove that prefix.
			            if (!changeValue && attrValue != null) {
			                // A root-referring value is still prefixed when its path before the
			                // last dot matches the array property's: array "orders.lines" and
			                // value "orders.total" share "orders", so the value becomes
			                // "orders.lines[$i$].total".
			                int pos1 = attrValue.lastIndexOf(".");
			                int pos2 = st.getArrayProperty().lastIndexOf(".");
			                if (pos1 > 0 && pos2 >= 0 && attrValue.length() > pos1 + 1 && 
			                    attrValue.substring(0, pos1).equals(st.getArrayProperty().substring(0, pos2))) {
			                    attrValue = attrValue.substring(pos1 + 1);
			                    changeValue = true;
			                }
			            }
			                    
			        }
			        if (changeValue)
			            al.addAttribute(attrName, st.getArrayProperty() + "[$i$]." + attrValue);
			        else
			            al.addAttribute(attrName, attrValue);
			    }
			}
		}
		// immer setzen (unabhängig ob wirklich multidim.: $i$ austauschen
		// ist immer prima !!!)
		al.addAttribute("repeatindex", "$i$");
		return al;
	}

	/**
	 * Entfernt in einem HTML-String alle "überflüssigen" Zeichen wie Tab, Leerzeichen,...
	 * @param htmlText
	 */ 
	 // choose shrinking of HTML
	private String shrinkHTML(String htmlText)
	{
		ArrayList htmllines = new ArrayList();
		
		// Trims every line, drops blank lines and lines that both start with <!-- and end with
		// -->, shortens "csciframe." to "C.", and joins the rest with newlines.
		String[] mylines = StringMgmt.separateIntoLines(htmlText);
		
		
		for(int i=0;i< mylines.length;i++)
		{
			String line = mylines[i].trim ();
			// The comment test wraps the blank test, so a line is kept only if it is not a
			// whole-line comment and is not empty.
			if(line.startsWith("<!--")==false || line.endsWith("-->")==false) // Kommentare weglassen
            if (line.length() != 0) {
                line = StringMgmt.replaceInString("csciframe.", "C.", line);
				htmllines.add(line);
            }
		}
		
		StringBuffer sb = new StringBuffer();
		Iterator it = htmllines.iterator();
		while(it.hasNext())
		{
			String line = (String) it.next();
			sb.append(line + "\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * Extrahiert den Namen des letzten Ordners aus einem "/xxx/yyyy"
	 */
	private static String extractLastDirectoryName(String path){
		// Backslashes become slashes and doubled slashes collapse; the name between the last two
		// slashes is returned, e.g. "C:\out\proj\page.html" gives "proj". Returns null when fewer
		// than two slashes remain.
		if(path==null) return null;
		
		// alle / oder \ wird durch einen gemeinsamen Delimiter ersetzt
		path = StringMgmt.replaceInString("\\", "/", path);
		path = StringMgmt.replaceInString("///", "/", path);
		path = StringMgmt.replaceInString("//", "/", path);
		
		// den letzten Delimiter ermitteln
		int i = path.lastIndexOf("/");
		if(i<0) return null;
			
		// den Pfad bis zum Delimiter ermitteln
		String rest = path.substring(0, i);
			
		// den letzten Delimiter innerhalb "rest" ermitteln
		while(rest.endsWith("/")) // Test auf spezialfall //lastfolder//
		{
			rest = rest.substring(0, rest.length()-1);
		}
		i = rest.lastIndexOf("/");
		if(i<0) return null;
			
		// den letzten Ordnernamen ermitteln
		return rest.substring(i+1, rest.length());
	}

	/**
	 * Determine the layout name from file name.
	 * e.g. given file name is "C:\xxx/yyy/projectX/outside2.html" 
	 * then layout is "outside2"
	 */
	private static String extractPageFileName(String path) {
    	// Returns null without a slash or without a dot, so a bare "page.xml" yields no layout.
    	if(path==null) return null;
    
    	// alle / oder \ wird durch einen gemeinsamen Delimiter ersetzt
    	path = StringMgmt.replaceInString("\\", "/", path);
    	path = StringMgmt.replaceInString("///", "/", path);
    	path = StringMgmt.replaceInString("//", "/", path);
    	
    	// den letzten Delimiter ermitteln
    	int i1 = path.lastIndexOf("/");
    	if(i1<0) return null;
    	
    	// den letzten Punkt ermitteln
    	int i2 = path.lastIndexOf(".");
    	if(i2<0) return null;
    		
    	// den Namen zwischen dem letzten Delimiter und dem letzten Punkt ermitteln
    	return path.substring(i1+1, i2);
	}
	
	/**
	 * Processor classes are loaded through the session manager's class loader and instantiated
	 * anew on every call. A failure in one processor is logged and the loop continues. A
	 * processor whose interface does not cover the stage is skipped.
	 */
	private String invokeLayoutProcessors(String xml, int stage) {
	    // Each processor receives the previous processor's output, so processors chain in
	    // configured order; a failing processor leaves the XML as it was before it.
	    String result = xml;
        String[] pclasses = CISConfig.getInstance().getLayoutProcessors();
        for (int i = 0; i < pclasses.length; i++) {
            // The class loader comes from the session manager, which ensureCISDirectoryName starts
            // for standalone runs.
            try {
                // Klassenlader  
                ClassLoader cld = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
            	IXMLLayoutProcessor proc = (IXMLLayoutProcessor)Class.forName(pclasses[i], false, cld).newInstance();
            	IXMLLayoutProcessor.LayoutProcessorInfo  lpi ;
            	if(stage== LP_BEFOREHTMLGENERAION)
            	{
            		lpi = new IXMLLayoutProcessor.LayoutProcessorInfo();
            		lpi.xml=result;
            		lpi.project=m_project;
            		lpi.layout=m_layout;
            		result = proc.processXMLBeforeHTMLGeneration(lpi);
            	}
            	else if(stage== LP_BEFOREMACROEXECUTION)
            	{
            		lpi = new IXMLLayoutProcessor.LayoutProcessorInfo();
            		lpi.xml=result;
            		lpi.project=m_project;
            		lpi.layout=m_layout;
            		result = proc.processXMLBeforeMaxroExecution(lpi);
            	}
            	else if(stage== LP_AFTERHTMLGENERAION)
            	{
            		lpi = new IXMLLayoutProcessor.LayoutProcessorInfo();
            		// Stage 3 hands each processor the original argument rather than a chained
            		// result, and the result is set to null after each such processor.
            		lpi.xml=xml;
            		lpi.project=m_project;
            		lpi.layout=m_layout;
            		proc.processXMLAfterHTMLGeneration(lpi);
            		result=null;
            		}
            	else if(stage== LP_BEFORESWTGENERATION)
            	{
                    if(proc instanceof  IXMLLayoutProcessor2)
                    {
                   		lpi = new IXMLLayoutProcessor.LayoutProcessorInfo();
                		lpi.xml=result;
                		lpi.project=m_project;
                		lpi.layout=m_layout;
                    	result= ((IXMLLayoutProcessor2)proc).processXMLBeforeSWTGeneration(lpi);
                    }
            	
            	}
                else if(stage== LP_BEFOREINDEXGENERATION )
                {
                    if(proc instanceof  IXMLLayoutProcessor3)
                    {
                   		lpi = new IXMLLayoutProcessor.LayoutProcessorInfo();
                		lpi.xml=result;
                		lpi.project=m_project;
                		lpi.layout=m_layout;
                		lpi.protocol=m_protocol;
                    	result= ((IXMLLayoutProcessor3)proc).processXMLBeforeIndexGeneration(lpi);
                    }
                
                }
            
            
            } catch (Throwable t) {
                addError2Protocol(t, "ERROR with layout processor " + pclasses[i] + ":");
                m_log.appendString("ERROR with layout processor " + pclasses[i]);
                m_log.appendException(t);
            }
        }
        return result;
	}
	
    /**
     * Follows DelegateError references and getCause links down to the root cause, and adds its
     * text after the prefix as an error on the first protocol item. With no items nothing is
     * recorded; a null throwable adds the prefix alone.
     */
    private void addError2Protocol(Throwable t, String prefix) {
        ProtocolItem pis[] = m_protocol.getProtocolItems();
        Throwable tt = t; 
        String msg = "";
        if (pis.length > 0 && pis[0] != null) {
            if (t != null) {
                while (true) { // Schleife, bis Grundursache ermittelt wurde. 
			    	if(tt instanceof DelegateError)
			    	{
			    		tt = ((DelegateError)tt).getReference();
        	    	}
			    	Throwable cause = tt.getCause();
			        if (cause != null) {
			            tt = cause;
			            continue;
			        }
			        msg = tt.toString();
			        break;
			    }
            }
            pis[0].addMessage(new Message(Message.TYPE_ERROR, prefix + msg));
        }
    }
}
