/*
 * Turns a template XML that mixes plain XSL-FO with custom "cisfo:", "casafo:" or library-prefixed
 * tags into finished XSL-FO, and can render it to PDF bytes with Apache FOP or pass it to a print
 * manager. The template is first parsed with SAX into a flat list of begin, end and text records
 * in m_xmlElements. The order of header, footer, body and style tags is then checked. Next, the
 * list is rewritten: each custom tag gets markup from a tag handler class loaded by name, and
 * repeat blocks are expanded once per array element. Last, the list is serialized to a string. The
 * phases must run in that order because each one reads what the previous one left in
 * m_xmlElements. A static FopFactory is built lazily from a config file and shared by all
 * instances, and handlers can register temporary files that are deleted after rendering.
 */
package com.zallador.cis.print.fop;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.file.TempDirManager;
import com.zallador.cis.gui.generate.SimpleAttributeList;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlLibrariesConfig;
import com.zallador.cis.log.ILog;
import com.zallador.cis.log.Log;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.XMLParserUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathFactory;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopConfParser;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FOPProcessor implements IPDFFOPService
{

	/**
	 * When true, generatePDF renders the same XSL-FO 999 extra times into fresh buffers before
	 * returning the last buffer; when false, it renders exactly once.
	 */
	public static boolean MEMORY_TEST= false;

	/**
	 * Flat record list in document order (XMLTagBegin, XMLTagEnd, XMLCharacters). ParserListener
	 * fills it, replaceCISFOElements replaces its contents with the rewritten records, and
	 * buildFOXMLString reads it.
	 */
	ArrayList              m_xmlElements = new ArrayList();
	String                 m_templateXML;
	Object				   m_dataObject;
 	ArrayList              m_repeatTagIndex= new ArrayList();
 	ArrayList              m_buildRepeatPropertyList= new ArrayList();
  	/**
  	 * Receives one ProtocolItem for each start tag or sub tag whose handler implements
  	 * IFOPTag2Handler.
  	 */
  	Protocol			   m_protocol= new Protocol(null);
  	/**
  	 * Shared style state passed to every IFOPTag2Handler call, so styles seen earlier in the
  	 * document can affect later tags.
  	 */
  	FOP2Style			   m_style= new FOP2Style();
  	/**
  	 * Running id for protocol items and log lines. It is incremented before use, so the first
  	 * handled tag gets 1, and it is not reset between generate calls.
  	 */
  	int					   m_tagId= 0;
  	ILog				   m_log= new Log();
  	/**
  	 * Set only when buildFOElements creates a data object from a handler-supplied class name.
  	 */
  	String				   m_translationFileName;
  	/**
  	 * Returned by createTagHandler whenever a handler class cannot be loaded or instantiated, so
  	 * rendering continues with that handler's output.
  	 */
  	DEFAULT2Handler		   m_defaultHandler= new DEFAULT2Handler();
  	/**
  	 * File names reported by IFOPWriteTempFileHandler handlers at their end tags; deleteTempFiles
  	 * removes them after rendering or on failure.
  	 */
  	ArrayList			   m_tempFiles= new ArrayList();
    /**
     * Built at most once per class loader. While the config file is missing or invalid it stays
     * null, so every later createFopFactory call tries again.
     */
    private static FopFactory	s_fopFactory;
    /**
     * Starts at -1 so exactly one retry per instance is allowed after a NullPointerException in
     * generatePDF or generatePDFfromFOXML; the first retry raises it to 0.
     */
    int m_counter = -1;

	/**
	 * Leaves the FopFactory uncreated; generatePDF and generatePDFfromFOXML create it on first
	 * use.
	 */
	public FOPProcessor( String templateXML, Object dataObject )
	{
    	this( templateXML, dataObject, false );
	}

	public FOPProcessor( String templateXML, Object dataObject, boolean createFOPFactory )
	{
		// "&nbsp;" is not predefined in XML, so the SAX parser would reject it; the numeric
		// reference parses to the same non-breaking space.
		m_templateXML = StringMgmt.replaceInString( "&nbsp;", "&#160;", templateXML);
        m_dataObject = dataObject;
        
        // The translation singleton must exist before any handler runs; replaceCISFOElements later
        // sets its language from the data object.
        FOPTranslationObject.initSingleton();

        if( createFOPFactory )
        	createFopFactory();
	}
	
	/**
	 * Runs parse, order check, rewrite and serialize in sequence. The record list is cleared
	 * afterwards, so each call reparses m_templateXML from scratch.
	 */
	public String generateXSLFO()
	{
        parseTemplate();
        checkOrderAndLogic();
        replaceCISFOElements();
        String xslfo = buildFOXMLString();
        m_xmlElements.clear();
        return xslfo;
	}

	/**
	 * Builds XSL-FO as generateXSLFO does, then feeds it to FOP. Any Throwable is logged together
	 * with the template and the generated FO and rethrown as an Error.
	 */
	public byte[] generatePDF()
	{
		ServerLog.append( "I", "FOPProcessor.generatePDF(): started..." );
		String xslfo= null;
		try
		{
        parseTemplate();
        checkOrderAndLogic();
        replaceCISFOElements();

        xslfo = buildFOXMLString();
        m_xmlElements.clear();
		ServerLog.append( "I", "FOPProcessor.generatePDF(): created XSLFO string");
		if( ServerLog.inDebugMode() )
			ServerLog.append( "D", xslfo);
		
		ServerLog.append( "I", "FOPProcessor.generatePDF(): starting PDF creation");
       // Setup output
        ByteArrayOutputStream out = new ByteArrayOutputStream();       
		
		// memory test: repeat the PDF creation
		if( MEMORY_TEST )
		for( int i= 1; i < 1000; i++ )
		{
        
       // Setup Transformer
       // Make sure the XSL transformation's result is piped through to FOP
        out = new ByteArrayOutputStream();       
        StringReader reader= new StringReader( xslfo );
        // A no-op once the static factory exists; otherwise it retries loading the configuration.
        createFopFactory();
        // Without a factory there is nothing to render into, so an empty array is returned instead
        // of throwing.
        if( s_fopFactory == null )
        	return new byte[0];
        
        Fop     fop = s_fopFactory.newFop( "application/pdf", out );
        // newTransformer() with no stylesheet is an identity transform. It replays the XSL-FO text
        // as SAX events into FOP's default handler, which writes PDF bytes into out.
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();
        Source src = new StreamSource( reader );
        Result res = new SAXResult( fop.getDefaultHandler() );            
	    transformer.transform( src, res );    // transform
	    deleteTempFiles();
		ServerLog.append( "I", "FOPProcessor.generatePDF(): ended PDF creation");
		

        byte[] result = out.toByteArray();       // Result
        out.close();
		}
		
		if( !MEMORY_TEST )
		{
        
        // Make sure the XSL transformation's result is piped through to FOP
        StringReader reader= new StringReader( xslfo );
        createFopFactory();
        if( s_fopFactory == null )
        	return new byte[0];
        
        Fop     fop = s_fopFactory.newFop( "application/pdf", out );
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();
        Source src = new StreamSource( reader );
        Result res = new SAXResult( fop.getDefaultHandler() );            
	    transformer.transform( src, res );    // transform      
		}
	    // Temporary files registered during the rewrite are removed only after the transform has
	    // completed.
	    deleteTempFiles();
		ServerLog.append( "I", "FOPProcessor.generatePDF(): ended PDF creation");

        byte[] result = out.toByteArray();       // Result
        out.close();
		return result;
		} catch (Throwable ex )
		{
			// Temporary files are removed on every failure path before any retry, so a retry
			// starts with an empty list.
			deleteTempFiles();
			// One NullPointerException per instance triggers a full rerun. parseTemplate clears
			// and refills the records, so the retry starts from the template again. A second one
			// falls through to logging.
			if( ex instanceof java.lang.NullPointerException && m_counter < 0 )
			{
				m_counter++;
			return generatePDF();
			}
			if( m_templateXML != null)
				ServerLog.append("E", m_templateXML);
			// xslfo is still null here if the failure happened before buildFOXMLString completed.
			ServerLog.append("E",xslfo);
			ServerLog.appendException(ex);
			// A NullPointerException is reported with a hint about incomplete HEADER, FOOTER, BODY
			// or GRID content; every other failure keeps only its toString text.
			if(ex instanceof java.lang.NullPointerException)
				throw new Error("Possibly missing subnodes of HEADER, FOOTER, BODY or GRID", ex);
			throw new Error(ex.toString());
		}
	}
	
	/**
	 * Treats m_templateXML as ready XSL-FO: no tag handlers and no order check. The SAX parse
	 * makes malformed input fail before FOP is set up. The text itself then goes through the same
	 * identity transform into FOP.
	 */
	public byte[] generatePDFfromFOXML()
	{
		try
		{
	        m_xmlElements.clear();
	        SAXParserFactory parserFactory = XMLParserUtil.getSAXParserFactory();
	        SAXParser parser =  parserFactory.newSAXParser();
	        StringReader in = new StringReader( m_templateXML );
	        ParserListener listener = new ParserListener();
	        parser.parse( new InputSource( in ), listener );
	        
	        // Setup output
	        ByteArrayOutputStream out = new ByteArrayOutputStream();        
	        
	        // Make sure the XSL transformation's result is piped through to FOP
	        StringReader reader= new StringReader( m_templateXML );
	        
	        createFopFactory();
	        if( s_fopFactory == null )
	        	return new byte[0];
	        
            // Construct fop with desired output format
            try
            {
                // The finally block closes the output stream even if FOP or the transform throws;
                // the outer catch then handles the error.
                Fop fop = s_fopFactory.newFop( "application/pdf", out);
    
    	    	// Setup XSLT
    	    	TransformerFactory transformerFact = TransformerFactory.newInstance();
    	    	Transformer transformer= transformerFact.newTransformer();
    	    	// Setup input for XSLT transformation
    	    	Source src = new javax.xml.transform.stream.StreamSource( reader );
    	    	
    	    	// Resulting SAX events (the generated FO) must be piped through to FOP
    	    	Result res = new SAXResult( fop.getDefaultHandler());
    
    		    transformer.transform( src, res);    // Start XSLT transformation and FOP processing
            }
            finally
            {
		        out.close();
            }
		    deleteTempFiles();
            byte[] result = out.toByteArray();       // Result
            out.close();
    		return result;
    		
		} catch (Throwable ex )
		{
			deleteTempFiles();
			if( ex instanceof java.lang.NullPointerException && m_counter < 0 )
			{
				m_counter++;
			// Same single-retry rule as generatePDF, controlled by the shared m_counter, so only
			// one retry is possible across both methods.
			return generatePDFfromFOXML();
			}
			ServerLog.appendException(ex);
			throw new Error( ex.toString());
		}
	}
	
    /**
     * Generates XSL-FO without rendering a PDF here and hands the string and printer name to the
     * configured print manager. Any failure, including Errors from generateXSLFO, is wrapped in
     * DelegateError.
     */
    public void print( String printerName )
	throws FOPPrintException
    {
		try
		{
			String xslfo = generateXSLFO();
			PDFFOPPrintFactory.getPrintManager().print( printerName, xslfo );
		}
		catch( Throwable th )
		{
			throw new DelegateError( th );
		}
    }

	/**
	 * Deletes every registered temporary file and empties the list, so calling it twice is
	 * harmless.
	 */
	public void deleteTempFiles()
	{
		for( int i= 0; i< this.m_tempFiles.size(); i++ )
			FileManager.deleteFile( (String)(this.m_tempFiles.get(i)) );
		this.m_tempFiles.clear();
	}
	
	public ILog getLog()
	{
		return this.m_log;
	}

	public Protocol getProtocol()
	{
		return this.m_protocol;
	}

	public String getTranslationFileName()
	{
		return this.m_translationFileName;
	}
	
    /**
     * Loads the FOP configuration and builds the shared factory. Static and unsynchronized: it
     * returns at once if a factory already exists, and leaves the factory null when the file is
     * missing or parsing fails.
     */
    private static void createFopFactory()
    {

    	if( FOPProcessor.s_fopFactory != null ) return;
    	
    	String configName= "config/cisfopconfig.xml";
    	String configFile= null;
        String encodedPath = "";	
    	
        // In file mode the config is read from the application directory. Otherwise the path comes
        // from TempDirManager.accessWebResource for the application resource path.
        if (Params.isInFileMode())
        {
        	configFile= Params.getApplicationDirectoryName("cis") + configName;
        } else {
            configFile= TempDirManager.accessWebResource (Params.getApplicationResourcePath("cis") + configName);
        }
    	
    	try
        {
    		// A null path or a file that does not exist is logged as a warning, not an exception,
    		// and no factory is built.
    		if( configFile != null && FileManager.checkIfFileExists( configFile ) )
    		{
        		 FopFactoryBuilder builder = new FopConfParser(new File(configFile)).getFopFactoryBuilder();
        	    
	   	        // The encoded directory name is used only in the error log below.
	   	        encodedPath= URLEncoder.encode( Params.getCISDirectoryName(), "UTF-8" );
  	            // Relative resources in the FO resolve against the CIS directory.
  	            // Strict validation is off so FO that does not fully conform is still rendered.
  	            builder.setBaseURI( new File( Params.getCISDirectoryName() ).toURI() ); //base is cis directory       
  	            builder.setStrictFOValidation(false);
  	            s_fopFactory = builder.build();   	            
    		}
    		else
    		{
    			ServerLog.append( "W", "FOPProcessor: Configuration file cis/" + configName + " not found" );
    			FOPProcessor.s_fopFactory= null;
    		}
        }
        catch( Exception ex )
        {
        	// Resetting to null on any exception makes the next caller try to build the factory
        	// again.
        	FOPProcessor.s_fopFactory= null;
            ServerLog.append( "E", "FOPProcessor: cannot load FOP configuration file: cis/" + configName );
            ServerLog.append( "E", "FOPProcessor: encoded cis directory name: " + encodedPath );
            ServerLog.appendException( ex );
        }
    }
	
	    
//******************************************************************************************
    private void parseTemplate()
    {
        try
        {
        	// Cleared first so a reparse never appends to records from an earlier run.
        	m_xmlElements.clear();
               SAXParserFactory factory= XMLParserUtil.getSAXParserFactory();
            
        	// The debug lines record which SAX and XPath implementations were picked up at
        	// runtime.
        	if( ServerLog.inDebugMode() )
        		ServerLog.append( "D", "SAXParserFactory " + factory.getClass().getName() );
        	
            SAXParser parser = factory.newSAXParser ();
        	if( ServerLog.inDebugMode() )
        		ServerLog.append( "D", "SAXParser " + parser.getClass().getName() );

        	if( ServerLog.inDebugMode() )
	        	ServerLog.append( "D", "XPATHFactory " + XPathFactory.newInstance().getClass().getName() );
                                 
            StringReader in = new StringReader( m_templateXML );
            ParserListener listener = new ParserListener();
            // The listener's callbacks append records to m_xmlElements. Any parse failure is
            // logged and turned into an Error, which stops the whole generation.
            parser.parse( new InputSource( in ), listener );
        } catch (Throwable ex )
        {
        	ServerLog.appendException( ex );
            throw new Error( ex.toString());
        }
    }

    // do some basic validation of the order of styles, header, footer and body
    private void checkOrderAndLogic()
    {
    	// Looks only at begin tags, with case-insensitive names and either prefix. A second
    	// header, footer or body throws an Error, as does a header, footer or style block after
    	// the body. A second style block, or styles after the header or footer, only logs a
    	// warning. Example: header2, body2, footer2 fails at footer2 because the body came first.
    	boolean styleClassFound= false;
    	boolean headerFound= false;
    	boolean footerFound= false;
    	boolean bodyFound= false;
    	
    	for( int i= 0; i< m_xmlElements.size(); i++ )
    	{
    		Object element= m_xmlElements.get(i);
    		if( element instanceof XMLTagBegin )
    		{
    			XMLTagBegin xmlTagBegin= (XMLTagBegin) element;
    			if( xmlTagBegin.tagName.equalsIgnoreCase( "cisfo:styleclasses2" ) ||
    			    xmlTagBegin.tagName.equalsIgnoreCase( "casafo:styleclasses2" ) )
    			{
    				if( styleClassFound )
    					ServerLog.append( "W", "Only one styleclass should be defined!" );																	
    				if( bodyFound )
    				{
    					ServerLog.append( "E", "Styles must defined before the body starts!" );																
    					throw new Error( "Styles must defined before the body starts!" );
    				}
    				if( headerFound )
    					ServerLog.append( "W", "Styles should be defined before the header starts!" );																
    				if( footerFound )
    					ServerLog.append( "W", "Styles should be defined before the footer starts!" );																
    				styleClassFound= true;
    			}
    			if( xmlTagBegin.tagName.equalsIgnoreCase( "cisfo:header2" ) ||
    			    xmlTagBegin.tagName.equalsIgnoreCase( "casafo:header2" ) )
    			{       
    				if( headerFound )
    				{
    					ServerLog.append( "E", "Only one header could be defined!" );																		
    					throw new Error( "Only one header could be defined!" );
    				}
    				if( bodyFound )
    				{
    					ServerLog.append( "E", "Header must defined before the body starts!" );																
    					throw new Error( "Header must defined before the body starts!" );
    				}
    				headerFound= true;
    			}
    			if( xmlTagBegin.tagName.equalsIgnoreCase( "cisfo:footer2" ) ||
    			    xmlTagBegin.tagName.equalsIgnoreCase( "casafo:footer2" ) )
    			{ 
    				if( footerFound )
    				{
    					ServerLog.append( "E", "Only one footer could be defined!" );																		
    					throw new Error( "Only one footer could be defined!" );
    				}
    				if( bodyFound )
    				{
    					ServerLog.append( "E", "Footer must defined before the body starts!" );																
    					throw new Error( "Footer must defined before the body starts!" );
    				}
    				footerFound= true;
    			}
    			if( xmlTagBegin.tagName.equalsIgnoreCase( "cisfo:body2" ) ||
    			    xmlTagBegin.tagName.equalsIgnoreCase( "casafo:body2" ) )
    			{       
    				if( bodyFound )
    				{
    					ServerLog.append( "E", "Only one body could be defined!" );																			
    					throw new Error( "Only one body could be defined!" );
    				}
    				bodyFound= true;
    			}
    		}
    	}
    }
    
    private void replaceCISFOElements()
    {
    	// Output goes into fresh lists because buildFOElements reads m_xmlElements while it
    	// writes; the results are copied back only after the full pass.
    	ArrayList tempXMLElements = new ArrayList(); 
    	ArrayList tempRepeatIndex = new ArrayList();
    	ArrayList tempRepeatProps = new ArrayList();
    	Stack tagHandlerStack = new Stack();
    	
        // The language is set before any handler is created, so handlers translate text in the
        // data object's language.
        if( m_dataObject != null && m_dataObject instanceof IFOPDataObject )
        {
             IFOPDataObject fopDataObject= (IFOPDataObject)m_dataObject;
             FOPTranslationObject.initSingleton();
             FOPTranslationObject.getInstance().setLanguage( fopDataObject.getLanguage() );
        }

        // Starts at record 0 with empty handler, repeat-index and repeat-property stacks. Repeat
        // passes recurse inside this call.
        buildFOElements( 0, tempXMLElements, tagHandlerStack, tempRepeatIndex, tempRepeatProps );
        m_xmlElements.clear();
        for( int i= 0; i < tempXMLElements.size(); i++ )
        {
            m_xmlElements.add( tempXMLElements.get( i ) );
        }
    }

    /**
     * Rewrites records from fromIndex onward into outputArray. nestingCount of -1 means no handler
     * is collecting sub tags. A top-level custom tag gets a new CISFOHandler pushed on
     * tagHandlerStack; if that handler needs sub tags, nestingCount becomes 0. Later begin and end
     * records raise and lower it, and custom tags are routed to the same handler as sub tags until
     * its own end tag brings the count back to -1. Each recursive repeat pass starts with its own
     * nestingCount of -1 and no current handler.
     */
    private void buildFOElements( int fromIndex, ArrayList outputArray, Stack tagHandlerStack, ArrayList repeatTagIndex, ArrayList repeatProperty )
    {
    	int          nestingCount = -1;
    	CISFOHandler currentTagHandler = null;
    	
    	ServerLog.append( "I", "FOPProcessor.buildFOElements(): number of elements " + this.m_xmlElements.size() );
    	
        for( int i= fromIndex; i < m_xmlElements.size(); i++ )
        {
        	Object xmlElement = m_xmlElements.get(i);

            if( xmlElement instanceof XMLTagBegin )
            {
                // The count is raised before the plain-tag check, so plain tags inside a
                // collecting handler are counted too and stay balanced with their end tags.
                if( nestingCount >= 0 )
                {
                    nestingCount++;
                }

                XMLTagBegin tagBegin = (XMLTagBegin)xmlElement;
                XMLTagBegin newXMLTagBegin = new XMLTagBegin();
                newXMLTagBegin.attributeList = tagBegin.attributeList;
                newXMLTagBegin.replaceString = tagBegin.replaceString;
                newXMLTagBegin.tagName = tagBegin.tagName;
                // Tags without a recognised prefix or handler class are copied unchanged,
                // replaceString included.
                if( !this.checkUserDefinedOrCisfoTag(newXMLTagBegin.tagName) )
                {
                	//normal tag
                    outputArray.add( newXMLTagBegin );
                    continue;
                }               
                AttributeList al = null;
                // Inside a repeat, attributes are rewritten so relative property paths point at
                // the current array element.
                if( repeatProperty.size() > 0 )
                {
                    al = addArrayProperty( newXMLTagBegin.attributeList, repeatProperty );
                }
                else
                {
                    al = newXMLTagBegin.attributeList;
                }

                if( nestingCount < 0 )
                {
                    if( newXMLTagBegin.tagName.equalsIgnoreCase( "cisfo:repeat2" ) ||
                    	newXMLTagBegin.tagName.equalsIgnoreCase( "casafo:repeat2" ) )
                    {
                        // The stored index is the record after the repeat begin tag, where every
                        // further pass restarts, so the begin tag itself is emitted once.
                        repeatTagIndex.add( "" + (i + 1) ); // push
                        String arrayProperty = null;
                    	// Stack.elements() walks from the bottom, so the outermost handler that
                    	// supplies a non-empty array property wins.
                    	Enumeration allTagHandler = tagHandlerStack.elements();
                    	while( allTagHandler.hasMoreElements() )
                    	{
                    		 CISFOHandler eachTagHandler = (CISFOHandler)allTagHandler.nextElement();
                    		 if( eachTagHandler == null )
                    		 {
                    		 	continue;
                    		 }
                    		 IFOPTagHandler tagHandler = eachTagHandler.m_fopTagHandler;
                    		 if( tagHandler instanceof IRepeatArrayPropertyProvider )
                    		 {
                    		 	IRepeatArrayPropertyProvider propertyProvider = (IRepeatArrayPropertyProvider)tagHandler;
                    		 	arrayProperty = propertyProvider.getArrayProperty();
                    		 	if( arrayProperty == null || arrayProperty.equals( "" ) )
                    		 	{
                    		 		continue;
                    		 	}
                    		 	break;
                    		 }
                    	}                    	
                        if( arrayProperty != null && !arrayProperty.equals("") )
                        {
                            // Pushes a triple (property name, element index "0", remaining count).
                            // Example: a 3-element array pushes ("items", "0", "3"). A null array
                            // counts as 1.
                            Object[] property = (Object[])ObjectAccessUtil.getPropertyValue( m_dataObject, arrayProperty, true );
                            repeatProperty.add( arrayProperty ); // push
                            repeatProperty.add( "0" ); // push
                            if( property != null )
                            {
                                repeatProperty.add( "" + property.length ); // push
                            }
                            else
                            {
                                repeatProperty.add( "1" ); // push
                            }
                        }
                        else
                        {
                            // error
                            repeatProperty.add( "error" ); // push
                            repeatProperty.add( "0" ); // push
                            repeatProperty.add( "1" ); // push
                        }
                    }

                    // The repeat tag also gets a handler, which stays on the stack until the final
                    // pass reaches the repeat end tag.
                    currentTagHandler = new CISFOHandler();
                    tagHandlerStack.push( currentTagHandler );
                    newXMLTagBegin.replaceString = currentTagHandler.generateXMLForStartTag( newXMLTagBegin.tagName, al, m_dataObject );
                }
                else
                {
                    newXMLTagBegin.replaceString = currentTagHandler.generateXMLForStartSubTag( newXMLTagBegin.tagName, al, m_dataObject );
                }
                if( nestingCount < 0 )
                {
                    if( currentTagHandler.requiresSubtags() )
                    {
                        nestingCount = 0;
                    }
                }

	            // Uses the enclosing handler for sub tags too. This runs only while no data object
	            // exists, so after a successful creation it never runs again.
	            if (currentTagHandler.m_fopTagHandler instanceof IDataObjectPropertyProvider && m_dataObject == null)
	            {
	            	IDataObjectPropertyProvider propertyProvider = (IDataObjectPropertyProvider)currentTagHandler.m_fopTagHandler;
	                String dataObjectName= propertyProvider.getFOPDataObject();

	                if( dataObjectName != null )
	                {
	                	// Handler-named classes are loaded through the session manager's current
	                	// class loader when one is alive; otherwise through this class's own
	                	// loader.
	                	ClassLoader handlerClassLoader = getClass().getClassLoader();
	                    if( InteractionSessionMgrFactory.isAlive() )
	                    {
	                        handlerClassLoader = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
	                    }
	                    try
	                    {    
	                        // The data object class must have a public constructor taking a
	                        // PDFFOPPreviewOnly. Any failure is only logged and m_dataObject stays
	                        // null.
	                        Class dataObjectClass= Class.forName( dataObjectName, false, handlerClassLoader );
	                        Class parameterClass= Class.forName( "com.zallador.cis.print.fop.PDFFOPPreviewOnly", false, handlerClassLoader );
	                       
	                        Class[] paramClassList= new Class[1];
	                        paramClassList[0]= parameterClass;
	                        Constructor constr= dataObjectClass.getConstructor( paramClassList );
	                        if( constr != null )
	                        {
	                            Object[] paramList= new Object[1];
	                            paramList[0]= new PDFFOPPreviewOnly();
	                            m_dataObject= constr.newInstance( paramList );
	                        }
	                    } catch( Throwable th ) 
	                    {
	                       	ServerLog.appendException( th );
	                    }
	                    // Translation language, project and file name are set from the new data
	                    // object and the handler, but only if it implements IFOPDataObject.
	                    if (m_dataObject != null && m_dataObject instanceof IFOPDataObject)
	                    {
	                        FOPTranslationObject.initSingleton();
	                        FOPTranslationObject translationObject= FOPTranslationObject.getInstance();
	                    	translationObject.setLanguage( ((IFOPDataObject)m_dataObject).getLanguage() );
	                        translationObject.setProject( propertyProvider.getFOPProject() );
	                        this.m_translationFileName= propertyProvider.getFOPTranslationreference();
	                        translationObject.setTranslationFileName( this.m_translationFileName );
	                    }
	                }               
	            }

                outputArray.add( newXMLTagBegin );
            }
            if( xmlElement instanceof XMLTagEnd )
            {
                // Lowered before the plain-tag check, mirroring the begin-tag side.
                if( nestingCount >= 0 )
                {
                    nestingCount--;
                }

                XMLTagEnd tagEnd = (XMLTagEnd)xmlElement;
                XMLTagEnd newXMLTagEnd = new XMLTagEnd();
                newXMLTagEnd.replaceString = tagEnd.replaceString;
                newXMLTagEnd.tagName = tagEnd.tagName;

                if( !this.checkUserDefinedOrCisfoTag(newXMLTagEnd.tagName) )
                {
                	//normal tag
                    outputArray.add( newXMLTagEnd );
                    continue;
                }               
                if( nestingCount < 0 )
                {
                    if( newXMLTagEnd.tagName.equalsIgnoreCase( "cisfo:repeat2" ) ||
                    	newXMLTagEnd.tagName.equalsIgnoreCase( "casafo:repeat2" ) )
                    {
                        // Decrements the remaining count of the innermost triple. Continuing the
                        // example ("items", "0", "3"): the first end tag stores 2 and index 1,
                        // then re-runs the body from the stored start, then 1 and index 2. On the
                        // third end tag the count reaches 0 and the triple is popped. An empty
                        // array stored "0", which becomes -1 here, so its body was still emitted
                        // once.
                        int count = Integer.parseInt( "" + repeatProperty.get( repeatProperty.size() - 1 ) );
                        if( --count > 0 )
                        {
                            repeatProperty.set( repeatProperty.size() - 1, "" + count );
                            int index = Integer.parseInt( "" + repeatProperty.get( repeatProperty.size() - 2 ) );
                            index++;
                            repeatProperty.set( repeatProperty.size() - 2, "" + index );
                            // The recursive call handles everything after this point, including
                            // the records after the repeat end. Returning prevents this call from
                            // processing them twice, and each extra pass adds one level of call
                            // depth.
                            buildFOElements( Integer.parseInt( "" + repeatTagIndex.get( repeatTagIndex.size() - 1 ) ), outputArray, tagHandlerStack, repeatTagIndex, repeatProperty );
                            return;
                        }
                        else
                        {
                            // pop
                            repeatProperty.remove( repeatProperty.size() - 1 );
                            // pop
                            repeatProperty.remove( repeatProperty.size() - 1 );
                            // pop
                            repeatProperty.remove( repeatProperty.size() - 1 );
                            // pop
                            repeatTagIndex.remove( repeatTagIndex.size() - 1 );
                        }
                    }
                    // Get the suitable handler
                    currentTagHandler = (CISFOHandler)tagHandlerStack.pop(); // remove last node
                    // Only the final pass pops the repeat's handler and emits its end tag, so the
                    // begin and end markup appear once around all passes.
                    newXMLTagEnd.replaceString = currentTagHandler.generateXMLForEndTag( newXMLTagEnd.tagName, m_dataObject );
                }
                else
                {
                    newXMLTagEnd.replaceString = currentTagHandler.generateXMLForEndSubTag( newXMLTagEnd.tagName, m_dataObject );
                }
                outputArray.add( newXMLTagEnd );
            }
            if( xmlElement instanceof XMLCharacters )
            {
                XMLCharacters characters= (XMLCharacters)xmlElement;
                XMLCharacters newCharacters = new XMLCharacters();
                // Text is carried over unchanged; escaping happens later in buildFOXMLString.
                newCharacters.m_characters = characters.m_characters;
                outputArray.add( newCharacters );
            }
        }
    }
    
    // a tag is handled if it has the cisfo/casafo prefix or a known prefix whose handler class exists
    private boolean checkUserDefinedOrCisfoTag( String tagName )
    {
        // Names without a colon are always plain. The cisfo and casafo prefixes are accepted
        // case-insensitively. Any other prefix counts only if ControlLibrariesConfig maps it to a
        // package and the class package + "." + StringMgmt.toUpperCase(localName) + "Handler" can
        // be loaded.
        int i= tagName.indexOf( ':' );
        if( i < 0 ) 
        	return false;

        String tagPrefix= tagName.substring( 0, i );
        if( tagPrefix.equalsIgnoreCase( "cisfo" ) )
        	return true;
        if( tagPrefix.equalsIgnoreCase( "casafo" ) )
        	return true;
        
        String packName= ControlLibrariesConfig.getInstance().findPackageForPrefix(tagPrefix);
        if( packName == null )
        	return false;
       
        // check whether the handler class exists as well
    	ClassLoader handlerClassLoader= getClass().getClassLoader();
        if( InteractionSessionMgrFactory.isAlive() )
        {
            handlerClassLoader= InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
        }
        String className= tagName.substring( i + 1, tagName.length() );
        String fullClassName= packName + "." + StringMgmt.toUpperCase( className ) + "Handler";
		try
		{    
			// throws ClassNotFoundException when the class could not be found
			Class.forName( fullClassName, false, handlerClassLoader );
		} catch( Exception ce ) 
		{
			return false;
		}    

        return true;
    }
        
    /**
     * Rewrites only attribute names ending in "prop". The path prefix is built from every triple,
     * outermost first. Example: triples (orders,0,…) and (lines,2,…) turn "name" into
     * "orders[0].lines[2].name", while "/total" becomes "total" with no prefix. A null list
     * returns null.
     */
    private AttributeList addArrayProperty( AttributeList attributeList, ArrayList property )
    {
        SimpleAttributeList newAttributeList = new SimpleAttributeList();
        if( attributeList == null )
        {
            return null;
        }

        String fullPath = "";
        for( int i = 0; i < property.size(); i += 3 )
        {
            fullPath += property.get(i) + "[" + property.get(i+1) + "].";
        }
        for( int i = 0; i < attributeList.getLength(); i++ )
        {
            String attrName  = attributeList.getName( i );
            String attrValue = attributeList.getValue( i );

            if( attrName != null )
            {
                if( attrName.endsWith( "prop" ) )
                {
                    if( attrValue != null && attrValue.startsWith("/") )
                    {
                        newAttributeList.addAttribute( attrName, attrValue.substring(1,attrValue.length()) );
                    }
                    else
                    {
                        newAttributeList.addAttribute( attrName, fullPath + attrValue );
                    }
                }
                else
                {
                    newAttributeList.addAttribute( attrName, attrValue );
                }
            }
        }

        return newAttributeList;
    }

    public String buildFOXMLString()
    {
        // Begin and end records print their replaceString verbatim when it is set, and otherwise
        // rebuild the original markup. A handler that returned "" therefore removes that tag from
        // the output.
        StringBuffer sb = new StringBuffer();
        sb.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
        for( int i= 0; i < m_xmlElements.size(); i++ )
        {
        	Object xmlTag= m_xmlElements.get(i);
            if( xmlTag instanceof XMLTagBegin )
            {
                XMLTagBegin r = (XMLTagBegin)xmlTag;
                r.appendToStringBuffer( sb );
            }
            else if( xmlTag instanceof XMLTagEnd )
            {
                XMLTagEnd r = (XMLTagEnd)xmlTag;
                r.appendToStringBuffer( sb );
            }
            else if( xmlTag instanceof XMLCharacters )
            {
                StringBuffer sb2= new StringBuffer();
                XMLCharacters r= (XMLCharacters)xmlTag;
                r.appendToStringBuffer( sb2 );
                // Only text records are escaped; handler replacement strings are inserted
                // unescaped.
                sb.append( StringMgmt.convertStringToProperXML( sb2.toString() ) );
            }
        }
        return sb.toString();
    }
    
    

////******************************************************************************************
    private class CISFOHandler
    {
        /**
         * Set by generateXMLForStartTag and reused for the matching end tag and for every sub tag
         * routed to this wrapper.
         */
        IFOPTagHandler     m_fopTagHandler;
        
        /**
         * Creates the handler and asks it for start markup. IFOPTag2Handler tags also get a tag
         * id, a log line, a protocol item with a "name/value " attribute summary and any textid.
         * Exceptions are logged and yield "", so the tag is dropped from the output.
         */
        public String generateXMLForStartTag( String tagName, AttributeList attributeList, Object dataObject )
        {
        	String returnValue = null;
        	try
        	{
	            m_fopTagHandler = createTagHandler( tagName );
	            if( this.m_fopTagHandler instanceof IFOPTag2Handler )
	            {
	            	FOPProcessor.this.m_tagId++;
	            	FOPProcessor.this.m_log.appendString( "<" + tagName + "> (" + FOPProcessor.this.m_tagId + ")" );
	            	StringBuffer buffer= new StringBuffer();
	            	for( int i= 0; i< attributeList.getLength(); i++ )
	            		buffer.append( attributeList.getName( i ) + "/" + attributeList.getValue( i ) + " " );
	            	FOPProcessor.this.m_log.appendStringWithoutCR( " " + buffer.toString() );
	            	ProtocolItem protocolItem= new ProtocolItem( FOPProcessor.this.m_tagId, FOPProcessor.this.m_tagId, tagName, buffer.toString(), FOPProcessor.this.m_protocol );
	            	FOPProcessor.this.m_protocol.addProtocolItem( protocolItem );
	            	addTextIdsToProtocolItem( attributeList, protocolItem );
	            	returnValue = ((IFOPTag2Handler)this.m_fopTagHandler).generateXMLForStartTag( tagName, attributeList, dataObject, protocolItem, FOPProcessor.this.m_style );
	            }
	            else
	            {
	            	returnValue = this.m_fopTagHandler.generateXMLForStartTag( tagName, attributeList, dataObject );	
	            }
        	} catch( Exception ex )
        	{
        		ServerLog.appendException(ex);
        		returnValue = "";
        	}
            return returnValue;
        }

        /**
         * Temporary file names are collected before the handler produces its end markup; an empty
         * name is not recorded.
         */
        public String generateXMLForEndTag( String tagName, Object dataObject )
        {
        	String temp = "";
        	if( this.m_fopTagHandler != null )
        	{
        		// store temporary files for deletion after process
        		if( this.m_fopTagHandler instanceof IFOPWriteTempFileHandler )
        		{
        			String s=  ((IFOPWriteTempFileHandler)this.m_fopTagHandler).getTempFileName();
        			if( s.length() > 0 )
        			  FOPProcessor.this.m_tempFiles.add( s );
        		}
        		
        		temp= this.m_fopTagHandler.generateXMLForEndTag( tagName, dataObject );
        	}
        	return temp;
        }

        /**
         * True for handlers implementing either sub-tag interface; buildFOElements then routes
         * nested custom tags here.
         */
        public boolean requiresSubtags()
        {
        	if( this.m_fopTagHandler != null && 
        		( this.m_fopTagHandler instanceof IFOPTag2WithSubtagsHandler ||
        				this.m_fopTagHandler instanceof IFOPTagWithSubtagsHandler ) ) return true;
        	
        	return false;
        }

        /**
         * Same logging and protocol bookkeeping as a start tag but without textid. Dispatch
         * depends on whether the handler implements IFOPTag2Handler.
         */
        public String generateXMLForStartSubTag( String tagName, AttributeList attributeList, Object dataObject )
        {
            if( this.m_fopTagHandler instanceof IFOPTag2Handler )
            {
            	FOPProcessor.this.m_tagId++;
            	FOPProcessor.this.m_log.appendString( "<" + tagName + "> (" + FOPProcessor.this.m_tagId + ")" );
            	StringBuffer buffer= new StringBuffer();
            	for( int i= 0; i< attributeList.getLength(); i++ )
            		buffer.append( attributeList.getName( i ) + "/" + attributeList.getValue( i ) + " " );
            	FOPProcessor.this.m_log.appendStringWithoutCR( " " + buffer.toString() );
            	ProtocolItem protocolItem= new ProtocolItem( FOPProcessor.this.m_tagId, FOPProcessor.this.m_tagId, tagName, buffer.toString(), FOPProcessor.this.m_protocol );
            	FOPProcessor.this.m_protocol.addProtocolItem( protocolItem );

                return ((IFOPTag2WithSubtagsHandler)this.m_fopTagHandler).generateXMLForStartSubTag( tagName, attributeList, dataObject, protocolItem, FOPProcessor.this.m_style );
            }
    		return ((IFOPTagWithSubtagsHandler)this.m_fopTagHandler).generateXMLForStartSubTag( tagName, attributeList, dataObject );
        }

        public String generateXMLForEndSubTag( String tagName, Object dataObject )
        {
            if( this.m_fopTagHandler instanceof IFOPTag2Handler )
            {
                return ((IFOPTag2WithSubtagsHandler)this.m_fopTagHandler).generateXMLForEndSubTag( tagName, dataObject );
            }
    		return ((IFOPTagWithSubtagsHandler)this.m_fopTagHandler).generateXMLForEndSubTag( tagName, dataObject );
        }

        /**
         * Maps a tag name to a handler class and instantiates it with its no-argument constructor.
         * Any failure is logged and the shared default handler is returned, so a missing class
         * never stops generation.
         */
        private IFOPTagHandler createTagHandler( String tagName )
        {
            try
            {
            	ClassLoader handlerClassLoader = getClass().getClassLoader();
                if( InteractionSessionMgrFactory.isAlive() )
                {
                    handlerClassLoader = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
                }
                
                String fullClassName = "";
                // The prefix match here is case-sensitive, unlike checkUserDefinedOrCisfoTag, so
                // other spellings fall to the last branch. The first 7 or 6 characters ("casafo:"
                // or "cisfo:") are cut off, so "cisfo:body2" loads
                // com.zallador.cis.print.fop.BODY2Handler.
                if( tagName.startsWith( "casafo" ) )
                {
             	   String casaDummy = StringMgmt.toUpperCase( tagName );
             	   casaDummy = casaDummy.substring(7,casaDummy.length());
                   fullClassName = "com.zallador.cis.print.fop." + StringMgmt.toUpperCase( casaDummy ) + "Handler";
                   Class handlerClass = Class.forName( fullClassName, false, handlerClassLoader );
                   return (IFOPTagHandler)(handlerClass.newInstance());  
                }
                else if( tagName.startsWith( "cisfo") )
                {
                	String cisfoDummy = StringMgmt.toUpperCase( tagName );
                	cisfoDummy = cisfoDummy.substring(6,cisfoDummy.length());
                    fullClassName = "com.zallador.cis.print.fop." + StringMgmt.toUpperCase( cisfoDummy ) + "Handler";
                    Class handlerClass = Class.forName( fullClassName, false, handlerClassLoader );
                    return (IFOPTagHandler)(handlerClass.newInstance());
                }
                else
                {
	                   // Library prefixes resolve through ControlLibrariesConfig, matching
	                   // checkUserDefinedOrCisfoTag, which has already confirmed that the class
	                   // exists.
	                   int i= tagName.indexOf( ':' );
	                   String tagPrefix= tagName.substring( 0, i );
	                   String packName= ControlLibrariesConfig.getInstance().findPackageForPrefix(tagPrefix);
	                   String className= tagName.substring( i + 1, tagName.length() );
	                   fullClassName = packName + "." + StringMgmt.toUpperCase( className ) + "Handler";
	                   Class handlerClass = Class.forName( fullClassName, false, handlerClassLoader );
	                   return (IFOPTagHandler)(handlerClass.newInstance());            	
                }
            } catch( Exception ce )
            {
            	ServerLog.appendException(ce);
                return FOPProcessor.this.m_defaultHandler;
            }
        }
        
        private void addTextIdsToProtocolItem( AttributeList attributeList, ProtocolItem protocolItem )
        {
        	// The whole textid value is passed to the protocol item as one string.
        	String textIds= attributeList.getValue( "textid" );
        	if( textIds != null )
        		protocolItem.addTextId( textIds );
        }
    }

////******************************************************************************************
    private class ParserListener extends HandlerBase
    {

        /**
         * The parser's AttributeList is valid only for the duration of this SAX1 callback, so the
         * attributes are copied into a SimpleAttributeList. A failure is logged and the tag is not
         * recorded.
         */
        public void startElement( String name, AttributeList attlist )
        	throws SAXException
        {
            try
            {
                XMLTagBegin tag = new XMLTagBegin();
                tag.tagName = name;
                SimpleAttributeList newAL = new SimpleAttributeList();
                for( int i = 0; i < attlist.getLength(); i++ )
                {
                    newAL.addAttribute( attlist.getName(i), attlist.getValue(i) );
                }
                tag.attributeList = newAL;
                m_xmlElements.add( tag );
            } catch( Throwable ex )
            {
            	ServerLog.append( "E", "ParserListener.startElement: Tag Name = " + name );
                ServerLog.appendException( ex );
            }
        }

        public void endElement( String name )
        	throws SAXException
        {
            XMLTagEnd tag = new XMLTagEnd();
            tag.tagName = name;
            m_xmlElements.add( tag );
        }

        /**
         * Chunks made only of whitespace are dropped, which removes indentation between tags. The
         * parser may split one text run into several calls, and each non-blank chunk becomes its
         * own record.
         */
        public void characters( char ch[], int start, int length )
        	throws SAXException
        {
            if( length == 0 )
            {
                return;
            }
            String onlyBlanks = new String( ch, start, length );
            if( onlyBlanks.trim().length() == 0 )
            {
                return;
            }
            XMLCharacters characters= new XMLCharacters();
            // The parser's buffer may be reused after the callback, so the slice is copied.
            characters.m_characters = new char[length];
            for( int i = 0; i < length; i++ )
            {
                characters.m_characters[i] = ch[i+start];
            }
            m_xmlElements.add( characters );
        }
    }

    /**
     * Holds raw text; buildFOXMLString escapes it when writing.
     */
    private class XMLCharacters
    {
        char[] m_characters;

        public void appendToStringBuffer( StringBuffer sb )
        {
            sb.append( this.m_characters );
        }
    }

    /**
     * replaceString holds handler output; when it is null the plain closing tag is written.
     */
    private class XMLTagEnd
    {
        String tagName;
        String replaceString;

        public void appendToStringBuffer( StringBuffer sb )
        {
            if( this.replaceString == null )
            {
                sb.append( "</" + tagName + ">" );
            }
            else
            {
                sb.append( this.replaceString );
            }
        }
    }

    /**
     * Keeps the parsed attributes for rewriting. When no replaceString is set, the attribute
     * values are escaped as they are written back.
     */
    private class XMLTagBegin
    {
        String tagName;
        AttributeList attributeList;
        String replaceString;

        public void appendToStringBuffer( StringBuffer sb )
        {
            if( replaceString == null )
            {
                sb.append( "<" + tagName );
                for( int i = 0; i < attributeList.getLength(); i++ )
                {
                    sb.append( " " + attributeList.getName(i) + "=\"" + StringMgmt.convertStringToProperXML( attributeList.getValue(i) ) + "\"" );
                }
                sb.append( ">" );
            }
            else
            {
                sb.append( replaceString );
            }
        }
    }
 }
