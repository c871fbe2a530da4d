/*
 * Keeps the state of one page in an application context and moves values between the page's SDO
 * tree, its header, the HTTP request and the session. The constructor reads the page properties
 * from the application context and creates the evaluator they name. `init` must then supply the
 * NDO graph before any method that reaches the SDO root, header or trailer is used. Before a
 * method call, the request-side methods stamp the header, request context and event data into the
 * tree. Afterwards, the other methods restore saved values, apply focus management and copy valid
 * values, navigation commands and messages out of the trailer into fields that their getters
 * return.
 */
package com.zallador.cis.adapter;

import com.zallador.cis.adapter.ndo.BlobManager;
import com.zallador.cis.adapter.ndo.INDOBinding2;
import com.zallador.cis.adapter.ndo.NDOGraph;
import com.zallador.cis.adapter.ndo.NDOMethod;
import com.zallador.cis.adapter.ndo.NDOMethodData;
import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.adapter.sdo.HeaderType;
import com.zallador.cis.adapter.sdo.HeaderTypeImpl;
import com.zallador.cis.adapter.sdo.SessioninfoType;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.CISVersion;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.FOCUSInfo;
import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.StringMgmt;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PageContext implements IPageContext
{
    /**
     * Null until init is called; most of the request-side methods below return early while it is
     * null.
     */
    private NDOGraph m_NDO;
    /**
     * Replaced by createControllerOperation and set to null, not back to NOSERVICE_OPERATION, by
     * discard.
     */
    private ServiceOperation m_controllerOperation = ServiceOperation.NOSERVICE_OPERATION;
    private String m_pageName;
    private String m_pageId;
    private BlobManager m_blobManager;
    private String m_projectName;
    private ApplicationContext m_appContext;
    private XCIService m_pageProps;
    /**
     * Copied once from the page properties' isXCIPage in the constructor.
     */
    private boolean m_hasRegistry = false;
    private AbstractNDOEvaluator m_evaluator;
    /**
     * Never null: the load methods swap in a new array, so an array handed out earlier keeps its
     * old contents.
     */
    private ValidValueLine[] m_validValues = new ValidValueLine[0];
    private NavigationInfo[] m_navigationCommands = new NavigationInfo[0];
    private HeaderType m_xciHeader;
    /**
     * Set only when reloadData sees a STATUS update; while set, it replaces the root's trailer for
     * getXCITrailer until clearTrailer drops it.
     */
    private DataObject m_activeTrailer;
    /**
     * Filled lazily by convert2XPath with the grid paths that use two-dimensional cells;
     * m_dim2gridsInited makes that happen once, even when the result is empty.
     */
    private Set m_dim2grids = new HashSet( 0 );
    private boolean m_dim2gridsInited = false;
    /**
     * Consumed by setupHeader, which writes it into xcicolindex and then resets it to 0.
     */
    private int m_nextColIndex = 0;
    /**
     * Null until resetData or loadErrorMessage runs; loadErrorMessage yields "" when the trailer
     * has no error object.
     */
    private String m_errorMessage;
    private OutputMessage m_outputMessage = new OutputMessage();
    
    
    /**
     * The application context's property map must hold an XCIService under "XCISERVICE"; otherwise
     * the cast fails or the next line throws.
     */
    PageContext( String pProjName,
                 String pName,
                 String pId,
                 ApplicationContext pAppContext )
    {
        m_appContext = pAppContext;
        m_pageName = pName;
        m_pageId = pId;
        m_projectName = pProjName;
        m_pageProps = (XCIService) m_appContext.getProps().get( "XCISERVICE" );
        m_hasRegistry = m_pageProps.isXCIPage();
        // Must follow the assignment of m_pageProps, because createEvaluator reads the evaluator
        // class name from it and passes this context to the evaluator's init.
        m_evaluator = createEvaluator();
    }
    
    
    public String getPageName()
    {
        return m_pageName;
    }
    
    public String getProjectName()
    {
        return m_projectName;
    }
    
    public String getPageId()
    {
        return m_pageId;
    }
    
    public NDOGraph getNDO()
    {
        return m_NDO;
    }
    

    public IApplicationContext getApplicationContext()
    {
        return m_appContext;
    }
    
    /**
     * Requires init to have set the graph; getNDO() is null before that.
     */
    public DataObject getXCIState()
    {
        return getNDO().getSDORoot();
    }
    
    /**
     * Null when the root has no "data" child set, so callers must check before dereferencing.
     */
    public DataObject getXCIData()
    {
        DataObject rc = getXCIState();
        if( rc.isSet( "data" ) )
        {
            return rc.getDataObject( "data" );
        }
        return null;
    }
    
    public HeaderType getXCIHeader()
    {
        return m_xciHeader;
    }
    
    /**
     * The trailer kept by a STATUS reload takes precedence over the trailer under the graph's
     * root.
     */
    public DataObject getXCITrailer()
    {
        if( m_activeTrailer != null )
        {
            return m_activeTrailer;
        }
        return getNDO().getSDORoot().getDataObject( "trailer" );
    }
    
    public boolean hasRegistry()
    {
        return m_hasRegistry;
    }
    
    public void initNextColIndex( int pValue )
    {
        m_nextColIndex = pValue;
    }


    XCIService getPageProps()
    {
        return m_pageProps;
    }

    /**
     * Example: session id "S1" with page id "7" gives "S1P7"; a null or empty page id gives just
     * "S1".
     */
    String getSessionIdWithModelId()
    {
        if( m_pageId == null || m_pageId.length() == 0 )
        {
            return m_appContext.getSessionId();
        }
        else
        {
            return m_appContext.getSessionId() + "P" + m_pageId;
        }
    }

    ServiceOperation getControllerOperation()
    {
        return m_controllerOperation;
    }

    
    /**
     * Instantiates the class through its no-arg constructor and initialises it with this context.
     * Any of the three checked reflection failures is rethrown as a DelegateError, so construction
     * of the page context fails as a whole.
     */
    private AbstractNDOEvaluator createEvaluator()
    {
        AbstractNDOEvaluator evaluator = null;
        try
        {
            evaluator = (AbstractNDOEvaluator)
                (Class.forName( m_pageProps.getEvaluatorClassname() ).newInstance());
            evaluator.init( this );
        }
        catch( InstantiationException e )
        {
            throw new DelegateError( e );
        }
        catch( IllegalAccessException e )
        {
            throw new DelegateError( e );
        }
        catch( ClassNotFoundException e )
        {
            throw new DelegateError( e );
        }
        return evaluator;
    }

    /**
     * The header wraps this context, so it is created only once the graph it reads through is
     * known.
     */
    void init( NDOGraph pNDOGraph )
    {
        m_NDO = pNDOGraph;
        m_xciHeader = new HeaderTypeImpl( this );
    }

    void initProcessing( String pSessionId, String pContainerId )
    {
        m_blobManager = new BlobManager( pSessionId, pContainerId );
    }
    
    void stopProcessing()
    {
    }

    
    ServiceOperation getMethodOperation( String pMethodName )
    {
        return m_evaluator.getMethodOperation( pMethodName );
    }
    
    void prepareMethod( String pModelID, String pMethodName )
    {
        m_evaluator.prepareMethod( this, pModelID, pMethodName );
    }

    /**
     * Writes each method-data value into the state tree at its xpath. The value it replaces is
     * stored as the entry's post value, which postNDOMethod later writes back. A negative index
     * returns before anything is written, including the method data.
     */
    void prepareNDOMethod( NDOMethod pNDOMethod )
    {
        if( pNDOMethod.getIndex() < 0 )
        {
            return;
        }
        DataObject xciData = getXCIData();
        // The index goes into xcieventdata only when that object is already set; it is not created
        // here.
        if( xciData.isSet( "xcieventdata" ) )
        {
            xciData.getDataObject( "xcieventdata" ).setInt( "xciindex",
                                                            pNDOMethod.getIndex() );
        }

        List methodData = pNDOMethod.getMethodData();
        int size = methodData.size();
        DataObject xciState = getXCIState();
        for( int i = 0; i < size; i++ )
        {
            NDOMethodData data = (NDOMethodData) methodData.get( i );
            DataObject dataObject = xciState.getDataObject( data.getXpath() );
            // Saving the current value before overwriting it is what lets postNDOMethod restore
            // the tree after the call.
            data.setPostVal( dataObject.getString( data.getPropName() ) );
            dataObject.setString( data.getPropName(), data.getPropVal() );
        }
    }

    boolean hasApplicationPage()
    {
        return m_evaluator.hasApplicationPage();
    }
    
    /**
     * An update mode of STATUS, matched case-insensitively, keeps the incoming trailer active and
     * reloads only status. Any other mode, including none, reloads the graph fully from the SDO
     * root.
     */
    void reloadData( DataObject root ,boolean appDataExists) throws IOException
    {
        if ("STATUS".equalsIgnoreCase(getUpdateMode(root)) )
        {
            m_activeTrailer = root.getDataObject( "trailer" );
            m_NDO.reloadStatus( root );
            ServerLog.append("D","JavaInvoker update=STATUS...no update of DATA");
        } 
        else 
        {
            m_NDO.reloadFromSDO( root, appDataExists );
        }
        
    }

    /**
     * Returns "" when the trailer has no update value, which never equals STATUS; the root must
     * contain a trailer, or the isSet call throws.
     */
    private String getUpdateMode( DataObject root ) 
    {    
        DataObject trailer = root.getDataObject( "trailer" );
        if ( !trailer.isSet( "update" ) ) return "";        
        return trailer.getString( "update" );
    }
      
    
    
    void postMethod()
    {
        m_evaluator.postMethod( this );
    }
    
    /**
     * Restores the values saved by prepareNDOMethod. Entries without a post value are skipped. The
     * method data is cleared afterwards, so a second call writes nothing.
     */
    void postNDOMethod( NDOMethod pNDOMethod )
    {
        DataObject xciState = getXCIState();

        List methodData = pNDOMethod.getMethodData();
        int size = methodData.size();
        for( int i = 0; i < size; i++ )
        {
            NDOMethodData data = (NDOMethodData) methodData.get( i );
            String postVal = data.getPostVal();
            if( postVal == null )
            {
                continue;
            }
            DataObject dataObject = xciState.getDataObject( data.getXpath() );
            dataObject.setString( data.getPropName(), postVal );
        }
        pNDOMethod.clearMethodData();
    }

    void createControllerOperation()
    {
        m_controllerOperation = m_evaluator.createControllerOperation( this );
    }
    
    
    String getErrorMessage( Exception pE )
    {
        return m_evaluator.getErrorMessage( pE );
    }


    /**
     * Releases the graph and blob manager if present; getControllerOperation returns null after
     * this.
     */
    void discard()
    {
        if( m_NDO != null )
        {
            m_NDO.discard();
        }
        if( m_blobManager != null )
        {
            m_blobManager.discard();
        }
        m_controllerOperation = null;
    }

    public BlobManager getBlobManager()
    {
        return m_blobManager;
    }
    
    String getErrorMessage()
    {
        return m_errorMessage;
    }
    
    void resetData()
    {
        m_errorMessage = "";
        m_outputMessage.setHasMessage( false );
    }
    
    /**
     * The adapter is reached through IDynamicAccess to read its "xciobjects" property. Only an
     * INDOBinding2 value is told to prepare; any other value, or null, is ignored.
     */
    void prepareBindingsForMethod()
    {
        if( m_NDO == null || getXCIData() == null )
        {
            return;
        }
        
        Object binding = ((IDynamicAccess)m_NDO.getAdapter()).getPropertyValue( "xciobjects" );
        if( binding instanceof INDOBinding2 )
        {
            ((INDOBinding2)binding).prepareMethod();
        }
    }
    
    void postBindingsForMethod()
    {
        if( m_NDO == null || getXCIData() == null )
        {
            return;
        }
        
        Object binding = ((IDynamicAccess)m_NDO.getAdapter()).getPropertyValue( "xciobjects" );
        if( binding instanceof INDOBinding2 )
        {
            ((INDOBinding2)binding).postMethod();
        }

        // Focus management runs whether or not the binding was an INDOBinding2.
        handleFocusmgt();
    }
    
    /**
     * Fills xcirequestcontext only when the data already has it set. Without an HTTP request, only
     * the CIS version and session id are written.
     */
    void setupRequestInfo( String pSessionID )
    {
        if( m_NDO == null )
        {
            return;
        }
        
        DataObject xciData = getXCIData();
        if( !xciData.isSet( "xcirequestcontext" ) )
        {
            return;
        }
        
        DataObject reqInfo = xciData.getDataObject( "xcirequestcontext" );
        if( reqInfo == null )
        {
            return;
        }

        reqInfo.setString( "cisversion",
                           CISVersion.getInstance().getVersion() );
        reqInfo.setString( "cissessionid", pSessionID );

        HttpServletRequest httpReq =
          m_NDO.getAdapter().findHttpServletRequest();

        if( httpReq != null )
        {
            reqInfo.setString( "clienthostname",
                               httpReq.getRemoteHost() );
            reqInfo.setInt( "clientport",
                            httpReq.getRemotePort() );
            reqInfo.setString( "clientipaddr",
                               httpReq.getRemoteAddr() );

            Locale locale = httpReq.getLocale();
            if( locale != null )
            {
                reqInfo.setString( "clientlocale",
                                   locale.toString() );
            }

            Enumeration locales = httpReq.getLocales();
            List localeList = reqInfo.getList( "clientlocales" );
            // The list is cleared before being refilled, so the locales of an earlier request do
            // not pile up.
            localeList.clear();
            while( locales.hasMoreElements() )
            {
                localeList.add( locales.nextElement().toString() );
            }

            // Under the servlet API, getSession() with no argument returns the existing session or
            // creates one.
            HttpSession s = httpReq.getSession();
            if( s != null )
            {
                reqInfo.setString( "httpsessionid",
                                   s.getId() );
            }

            reqInfo.setString( "serverhostname",
                               httpReq.getServerName() );
            reqInfo.setInt( "serverport",
                            httpReq.getServerPort() );
        }
    }

    /**
     * Stamps the session id, method name and inquery into the header, then sets or clears the
     * focus query. It syncs session parameters and the CIS session context into the header's
     * sessioninfo and into the page data, and refreshes the row and column indexes in
     * xcieventdata.
     */
    void setupHeader( String pSessionId, String pMethodName, String pInquery )
    {
        if( m_NDO == null )
        {
            return;
        }
        
        HeaderType header = getXCIHeader();

        header.setSessionid( pSessionId );
        // The NDO-internal part of the name is cut off first, and the rest is upper-cased only
        // when the adapter reports isNatUpperCase.
        String method = NDOUtil.cutoffNDOInternal( pMethodName );
        if(((INDOAdapter) m_NDO.getAdapter()).isNatUpperCase())
        {
            method = StringMgmt.toUpperCase(method);
        }
        header.setMethod( method );
        header.setInquery( pInquery );
        // Unset on every call so a focus query remains only when the focus info's project and page
        // match this page, ignoring case.
        header.unset( "focusquery" );
        
        FOCUSInfo focusInfo = m_NDO.getAdapter().getCISAddons().getFocusInfo();
        if( (m_projectName.equalsIgnoreCase( focusInfo.getProject() )) &&
            (m_pageName.equalsIgnoreCase( focusInfo.getPage() )) )
        {
            String focusItemname = focusInfo.getItemName();
            if( focusItemname != null && focusItemname.length() > 0 )
            {
                header.set( "focusquery", convert2XPath( focusItemname, m_NDO.getXciBinding() ) );
            }
        }
        // Created when absent so that getSessioninfo below returns an object to fill.
        if( !header.isSet( "sessioninfo" ) )
        {
            header.createDataObject( "sessioninfo" );
        }

        DataObject xciData = getXCIData();
        SessioninfoType shead = header.getSessioninfo();

        SessionContext ciscontext = null;
        SessionParams params = null;
        // With no adapter, both ciscontext and params stay null; the static SessionParams calls
        // then receive a null context.
        if( m_NDO.getAdapter() != null )
        {
            ciscontext = m_NDO.getAdapter().findCISSessionContext();
            params = getApplicationContext().getSessionParams();
        }
        // Order: params are made consistent with the context first. Then the context and the
        // params are written into the header, followed by the context and the params into the
        // data.
        if( params != null ) params.makeConsistent( ciscontext );
        SessionParams.ciscontext2header( ciscontext, shead, isResponsivePage() );
        if( params != null ) params.save2header( shead );
        SessionParams.ciscontext2data( ciscontext, xciData, isResponsivePage() );
        if( params != null ) params.save2data( xciData );
            
        if( xciData.isSet( "xcieventdata" ) )
        {
            DataObject eventData = xciData.getDataObject( "xcieventdata" );
            // Cleared first so a stale index from the previous request never survives when the
            // inquery carries none.
            eventData.unset( "xciindex" );
            if( eventData.isSet( "xcicolindex" ) ) eventData.unset( "xcicolindex" );
            if( pInquery != null )
            {
                // the row index is taken from the bracketed part of the inquery
                int idx = pInquery.indexOf( "[" );
                int idx2 = pInquery.indexOf( "]" );
                // Example: inquery "grid[3]" gives idx 4 and idx2 6, so xciindex becomes "3". A
                // bracket at position 0 is ignored because idx must be greater than 0.
                if( idx > 0 && idx2 > idx )
                {
                    eventData.setString( "xciindex", pInquery.substring( idx+1, idx2 ) );
                }
                // Only written when the event data's type defines xcicolindex; the pending column
                // index is used once and reset to 0.
                if( null != eventData.getType().getProperty( "xcicolindex" ) )
                {
                    eventData.setInt( "xcicolindex", m_nextColIndex );
                    m_nextColIndex = 0;
                }
            }
        }
    }
    
    /**
     * Deletes the xciParameters object and unsets the row and column indexes, so neither carries
     * over into the next method call.
     */
    void clearParameters()
    {
        if( m_NDO == null || getXCIData() == null )
        {
            return;
        }
        
        DataObject xciData = getXCIData();
        if( xciData.isSet( "xciParameters" ) )
        {
            xciData.getDataObject( "xciParameters" ).delete();
        }

        if( xciData.isSet( "xcieventdata" ) )
        {
            xciData.getDataObject( "xcieventdata" ).unset( "xciindex" );
            if( xciData.getDataObject( "xcieventdata" ).isSet( "xcicolindex" ) )
                xciData.getDataObject( "xcieventdata" ).unset( "xcicolindex" );
        }
    }
    
    /**
     * Reads the binding's focus-management property from the page data and acts on its numeric
     * code. A null or non-numeric value becomes -1, which matches no case. For code 3, it also
     * opens the tab page whose status property requests focus.
     */
    void handleFocusmgt()
    {
        if( m_NDO == null || getXCIData() == null )
        {
            return;
        }

        XCIBinding pageBinding = m_NDO.getXciBinding();
        if( pageBinding == null )
        {
            return;
        }
        DataObject data = getXCIData();
        String focusProp = pageBinding.getFocusmgtProp();
        if( focusProp == null )
        {
            return;
        }
        Object focusVal = NDOUtil.getPropertyValuesFromData( data, focusProp, true );
        
        int focusCode = -1;
        if( focusVal != null )
        {
            try
            {
                focusCode = Integer.parseInt( focusVal.toString() );
            }
            catch( NumberFormatException nfex )
            {
            }
        }
        boolean tabOpen = false;
        // 1: suppress focus management, 2: enable it, 3: enable it and open the requesting tab page, 4: reload page
        switch( focusCode )
        {
            case 1 :
                m_NDO.getAdapter().getCISAddons().setSuppressFocusManagement( true );
               break;
               
            case 2 :
                m_NDO.getAdapter().getCISAddons().setSuppressFocusManagement( false );
                break;
                
            case 3 :
                m_NDO.getAdapter().getCISAddons().setSuppressFocusManagement( false );
                tabOpen = true;
                break;
                
            case 4 :
                m_NDO.getAdapter().forcePageReload();
                break;
                
            default :
                break;
        }
       
        // Reset to "0" after any code, known or not, so each request for focus handling acts only
        // once.
        NDOUtil.setPropertyValueInData( data, focusProp, "0" );

        
        if( !tabOpen )
        {
            return;
        }
        // Tab status properties and open entries are matched by position: entry idx opens the tab
        // whose status property is idx. Only the first status property holding a focus-requesting
        // value is handled.
        String[] tabStatProps = pageBinding.findTabpageStatusprops();
        for( int idx = 0; idx < tabStatProps.length; idx++ )
        {
            if( !NDOUtil.hasFocusrequestingValue( data, tabStatProps[idx], true ) )
            {
                continue;
            }
            XCIBinding.TabpageOpenEntry[] openEntries = pageBinding.findTabpageOpenentries();
            for( int i = 0; i < openEntries[idx].openprops.length; i++ )
            {
                // Each open property gets its paired value as a string; for example, values[i] of
                // 1 is written as "1".
                NDOUtil.setPropertyValueInData( data, openEntries[idx].openprops[i], "" + openEntries[idx].values[i] );
            }
            break;
        }
    }
    
    /**
     * Empties navigation, the error description, the output message fields, valid values and the
     * update mode in the current trailer, then drops the active trailer. Later reads then use the
     * trailer under the graph's root again.
     */
    void clearTrailer()
    {
        if( m_NDO == null || getXCITrailer() == null )
        {
            return;
        }
        
        DataObject xciTrailer = getXCITrailer();
        
        if( xciTrailer.isSet( "navigation" ) )
        {
            xciTrailer.getList( "navigation" ).clear();
        }
        
        if( xciTrailer.isSet( "error" ) )
        {
            DataObject errTrailer = xciTrailer.getDataObject( "error" );
            errTrailer.set( "errordescription", "" );
        }

        if (xciTrailer.isSet("outputmessage")) {

            DataObject outputTrailer = xciTrailer.getDataObject("outputmessage");


            outputTrailer.unset("messagetype");
            outputTrailer.unset("shorttext");
            outputTrailer.unset("longtext");

        }
        else
        {
            // Created when absent, so the trailer holds an outputmessage object after this call.
            xciTrailer.createDataObject("outputmessage");
        }
        
        if( xciTrailer.isSet( "validvalues" ) )
        {
            xciTrailer.getList( "validvalues" ).clear();
        }

        if( xciTrailer.isSet( "update" ) )
        {
            xciTrailer.unset( "update" );
        }
        m_activeTrailer = null;
    }

    /**
     * Any Throwable while reading the trailer, including one raised when no graph is set, leaves
     * the mode null. That null is still passed to the adapter when the graph and adapter exist.
     */
    void loadXmlDataMode()
    {
      String xmlDataMode = null;
      try 
      {
        xmlDataMode = (String)getXCITrailer().get("xmlDataMode");
      } catch (Throwable throwable ) {
      }
     
      if( m_NDO == null || m_NDO.getAdapter() == null ) return;
      m_NDO.getAdapter().setXMLDataMode(xmlDataMode);
  
    }
    
    ValidValueLine[] getValidValues()
    {
        return m_validValues;
    }

    /**
     * Resets the array before the early returns, so a missing graph or a trailer without valid
     * values leaves an empty array. Missing id or text values become null.
     */
    void loadValidValues()
    {
        m_validValues = new ValidValueLine[0];
        
        if( m_NDO == null )
        {
            return;
        }
        DataObject xciTrailer = getXCITrailer();
        
        if( !xciTrailer.isSet( "validvalues" ) )
        {
            return;
        }
        
        List validValues = xciTrailer.getList( "validvalues" );
        
        List tempValues = new ArrayList();
        for( int i = 0; i < validValues.size(); i++ )
        {
            DataObject tempLine = (DataObject) validValues.get( i );
            String id = this.getStringIfSet( tempLine, "id" );
            String text = this.getStringIfSet( tempLine, "text" );
            tempValues.add( new ValidValueLine( id, text ) );
        }
        
        ValidValueLine[] newValues = new ValidValueLine[tempValues.size()];
        tempValues.toArray( newValues );
        m_validValues = newValues;
    }

    /**
     * Avoids reading unset properties: an unset value is reported as null, not as a default.
     */
    private String getStringIfSet( DataObject pValue, String pValueName )
    {
        if( pValue.isSet( pValueName ) )
        {
            return pValue.getString( pValueName );
        }
        return null;
    }
    
    NavigationInfo[] getNavigationCommands()
    {
        return m_navigationCommands;
    }

    /**
     * Built the same way as loadValidValues; target and subsessionid are applied only when the
     * trailer line sets them.
     */
    void loadNavigationCommands()
    {
        m_navigationCommands = new NavigationInfo[0];
       
        if( m_NDO == null )
        {
            return;
        }
        DataObject xciTrailer = getXCITrailer();
        
        if( !xciTrailer.isSet( "navigation" ) )
        {
            return;
        }

        List navList = new ArrayList();
        List navData = xciTrailer.getList( "navigation" );
        for( int i = 0; i < navData.size(); i++ )
        {
            DataObject tempLine = (DataObject) navData.get( i );
            String mode = this.getStringIfSet( tempLine, "mode" );
            String nextPage = this.getStringIfSet( tempLine, "nextpage" );
            
            NavigationInfo entry = new NavigationInfo( mode, nextPage );
            if( tempLine.isSet( "target" ) )
            {
                entry.setTarget( tempLine.getString( "target" ) );
            }
            if( tempLine.isSet( "subsessionid" ) )
            {
                entry.setSubsessionid( tempLine.getString( "subsessionid" ) );
            }
            navList.add( entry );
        }
        
        NavigationInfo[] newCommands = new NavigationInfo[navList.size()];
        navList.toArray( newCommands );
        m_navigationCommands = newCommands;
    }
     
    /**
     * Runs the direction opposite to setupHeader. It copies sessioninfo into the CIS context and
     * params, then copies the data into params and the context, and finally makes params
     * consistent with the context. It does nothing without a graph, an adapter or a set
     * sessioninfo.
     */
    void loadSessionInfo()
    {
        if( m_NDO == null || m_NDO.getAdapter() == null ||
            !m_xciHeader.isSet( "sessioninfo" ) )
        {
            return;
        }
        SessionContext ciscontext = m_NDO.getAdapter().findCISSessionContext();
        SessioninfoType shead = m_xciHeader.getSessioninfo();

        SessionParams.header2ciscontext( shead, ciscontext, isResponsivePage() );
        SessionParams params = getApplicationContext().getSessionParams();
        params.loadfromHeader( shead );

        DataObject xciData = getXCIData();
        params.loadfromData( xciData );
        SessionParams.data2ciscontext( xciData, ciscontext, isResponsivePage() );

        params.makeConsistent( ciscontext );
    }

    /**
     * False without a graph or adapter; otherwise the adapter's getBmobilepage decides.
     */
    private boolean isResponsivePage() 
    {
        if( m_NDO == null || m_NDO.getAdapter() == null ) 
        {
          return false;
        }
        return m_NDO.getAdapter().getBmobilepage();
    }

    OutputMessage getOutputMessage()
    {
        return m_outputMessage;
    }

    /**
     * Copies the trailer's output message into m_outputMessage, or nulls when the trailer has
     * none, and recomputes the has-message flag. If a message exists and the binding names at
     * least one message property, the message is written into those properties. If no message
     * exists and the binding names all three, they are read from the page data instead.
     */
    void loadOutputMessage()
    {
        DataObject xciTrailer = getXCITrailer();

        DataObject outputMessage = xciTrailer.getDataObject("outputmessage");
        if (outputMessage != null) {
            m_outputMessage.
                    setMessageType(outputMessage.getString("messagetype"));
            m_outputMessage.
                    setShortText(outputMessage.getString("shorttext"));
            m_outputMessage.
                    setLongText(outputMessage.getString("longtext"));
        } else {
            m_outputMessage.setMessageType(null);
            m_outputMessage.setShortText(null);
            m_outputMessage.setLongText(null);
        }

        m_outputMessage.setHasMessage();

        // Requires a graph with an XCI binding; these names select the page properties that mirror
        // the message.
        String type = m_NDO.getXciBinding().getMsgtype();
        String shorttext = m_NDO.getXciBinding().getMsgshort();
        String longtext  = m_NDO.getXciBinding().getMsglong();

        if( m_outputMessage.hasMessage() )
        {
            if( type != null || shorttext != null || longtext != null )
            {
                setOutputMessageInProps( type, shorttext, longtext );
            }
        }
        else
        {
            if( type != null && shorttext != null && longtext != null )
            {
                updateOutputMessage( type, shorttext, longtext );
            }
        }
    }

    /**
     * An absent error object yields "", not null.
     */
    void loadErrorMessage()
    {
        DataObject xciTrailer = getXCITrailer();
        DataObject error = xciTrailer.getDataObject( "error" );
        m_errorMessage = ( error != null ) ? error.getString( "errordescription" ) : "";
    }


    /**
     * Writes each message part to the page data property named for it. Null names and the default
     * names messageType, messageShortText and messageLongText are skipped.
     */
    private void setOutputMessageInProps( String typePropName,
                                     String shortTextPropName,
                                     String longTextPropName )
    {
        DataObject props = m_NDO.getData().getDataObject();
        if( ! isDefaultTypeProp( typePropName ) )
        {
            NDOUtil.setPropertyValueInData
                ( props,
                  typePropName,
                  m_outputMessage.getMessageType() );
        }
        if( ! isDefaultShortTextProp( shortTextPropName ) )
        {
            NDOUtil.setPropertyValueInData
                ( props,
                  shortTextPropName,
                  m_outputMessage.getShortText() );
        }
        if( ! isDefaultLongTextProp( longTextPropName ) )
        {
            NDOUtil.setPropertyValueInData
                ( props,
                  longTextPropName,
                  m_outputMessage.getLongText() );
        }
    }

    /**
     * Reads each message part from its named page property and skips default or null names in the
     * same way. The short text is also written back to the property it came from.
     */
    private void updateOutputMessage( String typePropName,
                                      String shortTextPropName,
                                      String longTextPropName )
    {
        DataObject props = m_NDO.getData().getDataObject();
        if( ! isDefaultTypeProp( typePropName ) )
        {
            m_outputMessage.setMessageType
                ( NDOUtil.getStringValueFromData
                    ( props,
                      typePropName,
                      true ) );
        }
        if( ! isDefaultShortTextProp( shortTextPropName ) )
        {
            String msg = NDOUtil.
                            getStringValueFromData( props, 
                                                    shortTextPropName, 
                                                    true );
            m_outputMessage.setShortText( msg );
            NDOUtil.setPropertyValueInData
                ( props,
                  shortTextPropName,
                  msg );
        }
        if( ! isDefaultLongTextProp( longTextPropName ) )
        {
            m_outputMessage.setLongText
                ( NDOUtil.getStringValueFromData
                    ( props,
                      longTextPropName,
                      true ) );
        }
        m_outputMessage.setHasMessage();
    }

    /**
     * A null name counts as the default, as it does in the two checks below.
     */
    private boolean isDefaultLongTextProp( String longTextPropName )
    {
        return ( longTextPropName == null ||
                 "messageLongText".equals
                    ( longTextPropName ) );
    }

    private boolean isDefaultShortTextProp( String shortTextPropName )
    {
        return ( shortTextPropName == null ||
                 "messageShortText".equals
                    ( shortTextPropName ) );
    }

    private boolean isDefaultTypeProp( String typePropName )
    {
        return ( typePropName == null ||
                 "messageType".equals
                    ( typePropName ) );
    }


    /**
     * Converts a CIS path to an XPath. Grids listed as two-dimensional in the binding take a
     * separate conversion that uses their datacellsprop value; every other path goes through
     * cispath2XPath. A null or empty path returns null.
     */
    private String convert2XPath( String pCISPath, XCIBinding Binding2 )
    {
        if( pCISPath == null || pCISPath.length() < 1 )
        {
            return null;
        }
        
        if( !m_dim2gridsInited )
        {
            // Set before reading, so a binding with no dim2 grid string is not asked again.
            m_dim2gridsInited = true;
            
            String completeDim2 = Binding2.getDim2Grids();
            if( completeDim2 != null )
            {
                String[] singleDim2 = CSVManager.decodeString( completeDim2 );
                for( int i = 0; i < singleDim2.length; i++ )
                {
                    if( singleDim2[i] == null || singleDim2[i].length() == 0 )
                    {
                        continue;
                    }
                    m_dim2grids.add( singleDim2[i] );
                }
            }
        }

        int startIdx = pCISPath.indexOf( ".items[" );
        if( startIdx > 0 )
        {
            // startIdx+6 keeps ".items" in the key. Example: "orders.items[2].price" gives
            // startIdx 6 and grid "orders.items".
            String grid = pCISPath.substring( 0, startIdx+6 );
            if( m_dim2grids.contains( grid ) )
            {
                // The container's datacellsprop, for example "orders.datacellsprop", must hold a
                // String; any other value falls back to the plain conversion.
                String contPath = pCISPath.substring( 0, startIdx ) + ".datacellsprop";
                Object cellProp = ObjectAccessUtil.getPropertyValue( m_NDO.getData(), contPath, false );
                if( cellProp instanceof String )
                {
                    return NDOUtil.dim2path2XPath( pCISPath, cellProp + "" );
                }
            }
        }
        return NDOUtil.cispath2XPath( pCISPath );
    }
}
