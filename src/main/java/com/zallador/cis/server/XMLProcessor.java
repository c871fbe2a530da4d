/*
 * Turns one XML request string from a client into an XML response string for an interaction
 * session and its models. processXMLAndSerialize optionally locks the session and wraps processXML
 * between session deserialization and serialization. processXML reads the first tag and resolves
 * the session, the interaction process and the model. It dispatches on the tag name (init, model,
 * refresh, invoke, remove), renders the model's data and, for init-type tags, appends
 * multi-language texts. The XML of additional adapters comes from doIncludeAdapterXML, which calls
 * processXML again with a non-null adapter list, and a non-null list marks the call as internal.
 * Static helpers split page URLs and init-parameter strings, and failures become switch-to-page
 * XML, fixed refresh strings or a thrown Error.
 */
package com.zallador.cis.server;

import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.multilanguage.MLManagerFactory;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.cis.server.serialization.SerSessionLockHandle;
import com.zallador.cis.server.util.GUIServerError;
import com.zallador.cis.server.util.ProcessNotAvailableError;
import com.zallador.cis.server.util.SubsessionMustNotBeUsedError;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.workplace.ErrorReactionAdapter;
import com.zallador.cis.xml.XMLString;
import com.zallador.cis.xml.XMLTag;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the XML request interface; constants from IServerLogConstants are inherited but not
 * referenced by name in this class.
 */
public class XMLProcessor implements IXMLProcessor, IServerLogConstants
{
   /**
    * Session registry used by processXML for session creation, lookup, removal and per-session
    * lock objects, created once in the constructor.
    */
   InteractionSessionMgr m_sessionMgr = null;
   
   
   /**
    * Tag names compared against the name of the first tag of the request to choose the kind of
    * processing; they are static but not final, so they are reassignable at run time.
    */
   static String TAG_INIT             = "init";
   static String TAG_MODEL            = "model";
   static String TAG_INVOKE           = "invoke";
   static String TAG_REMOVESESSION    = "removesession";
   static String TAG_REMOVEPROCESS    = "removeprocess";
   static String TAG_REFRESH          = "refresh";
   static String TAG_WPACTIVITYSTART  = "wpactivitystart";
   static String TAG_WPACTIVITYRESTART= "wpactivityrestart";

   /**
    * Property names read from that first tag; processid selects the interaction process and
    * modelname plus modelid select the model inside it.
    */
   static String PROP_PROCESSID  = "processid";
   static String PROP_MODELNAME  = "modelname";
   static String PROP_MODELID    = "modelid";
   static String PROP_PARAM      = "param";
   static String PROP_PAGENAME   = "pagename";
   static String PROP_PAGEURL    = "pageurl";
   static String PROP_ISPOPUP    = "ispopup";
   
   // debug related initialization parameters
   static String PROP_DEBUGCLIENTID  = "xciParameters.natdebugclientid";
   /**
    * These keys are looked up in the map built from the page init-parameter string, so they must
    * match the key text exactly, including the xciParameters. prefix.
    */
   static String PROP_DEBUGHOST      = "xciParameters.natdebughost";
   static String PROP_DEBUGPORT      = "xciParameters.natdebugport";
   static String PROP_PLIBS          = "xciParameters.natplibs";
 
   /**
    * Message of the GUIServerError thrown when no session exists for a non-init request;
    * processXML catches it and rethrows its text inside an Error.
    */
   static String ERROR_NOSESSION = "The session you want to access is not available anymore. " +
                                   "This can happen (1) due to timeouts, (2) due to administartor operations " +
                                   "or (3) due to recompilations of your application during development.";
   static String ERROR_NOPROCESS = "The interaction process you want to access is not available anymore. " +
                                   "This can happen due to timeouts or due to administartor opertions.";
   
   /**
    * Logs the creation and builds the session manager that every later request through this
    * instance depends on.
    */
   public XMLProcessor() throws RemoteException
   {
      ServerLog.append("I", "XMLProcessor: Creating session manager instance");
      m_sessionMgr = new InteractionSessionMgr();
      
   }
   
   /**
    * Forwards the servlet context to the session manager; it has to be set before requests that
    * need it are processed.
    */
   public void setServletContext(ServletContext in_servletContext)
   {
      m_sessionMgr.setServletContext(in_servletContext);
   }
   
   
   /**
    * Processes a request inside session persistence. If lockSession is set, the session lock is
    * held across deserialize, process and serialize, and it is released in the finally block even
    * when processing throws. If processXML throws, serializeSession is skipped, so only successful
    * runs write the session back.
    */
   public String processXMLAndSerialize(
         String                     in_stamp,
         String                     sessionId,
         String                     request,
         String                     in_urlExtension,
         String                     in_initParam,
         HttpServletRequest         in_servletRequest,
         HttpServletResponse        in_servletResponse,
         boolean                    lockSession,
         List                       in_alreadyRequestedAdaptersList,  // not nul if it is called internally.
         IAdapter                   in_requestedAdapter
         ) throws java.rmi.RemoteException
   {
      // Uses the static singleton of the session manager, not the m_sessionMgr field, for
      // deserialization and serialization.
      InteractionSessionMgr obj = InteractionSessionMgr.s_singleton;
      
      // With persistence active and an init parameter holding WORKPLACE after index 0, a stamp
      // with no underscore (or only one at index 0) is replaced. For example, stamp 12345 becomes
      // WEBIO_STAMP, while stamp A_1 is kept.
      if (SerPersister.isActivated() && in_initParam != null && 
          in_initParam.indexOf("WORKPLACE") > 0 && in_stamp.indexOf("_") <= 0)
         in_stamp = "WEBIO_STAMP";
      
      // lockH stays null when no lock is requested, and that null is what reaches unlockSession in
      // the finally block.
      SerSessionLockHandle lockH = null;
      if (lockSession)
         lockH = SerPersister.lockSession(sessionId); 
      try
      {
         // The session is restored before processXML runs, so processXML works on the deserialized
         // state.
         obj.deserializeSession(in_stamp, sessionId);
         String response = processXML(sessionId, request, in_urlExtension, in_initParam, 
               in_servletRequest, in_servletResponse, lockSession,
               in_alreadyRequestedAdaptersList, in_requestedAdapter);
         // Serializes the session after processXML returns normally; a thrown error skips this
         // line.
         obj.serializeSession(sessionId);
         return response;
      }
      finally
      {
         // The unlock sits in finally so that an exception from deserialize, processXML or
         // serialize never leaves the session locked.
         SerPersister.unlockSession(lockH);
      }
   }
   
   /**
    * Handles one request string. A null adapter list marks a top-level client request; a non-null
    * list marks a nested call from doIncludeAdapterXML. The return value is response XML, an empty
    * string or null, and nearly every failure is rethrown as java.lang.Error with the original
    * text, so callers never see the declared RemoteException from here.
    */
   public String processXML(
                              String                     sessionId,
                              String                     request, 
                              String                     in_urlExtension,
                              String                     in_initParam,
                              HttpServletRequest         in_servletRequest,
                              HttpServletResponse        in_servletResponse,
                              boolean                    lockSession,
                              List                       in_alreadyRequestedAdaptersList,  // not nul if it is called internally.
                              IAdapter                   in_requestedAdapter
                           )
      throws java.rmi.RemoteException
   {
      // toplevel controls the log arrow style, whether additional adapters are included, and
      // whether a process marked for destroy is actually destroyed at the end.
      boolean toplevel = true;
      if (in_alreadyRequestedAdaptersList != null) toplevel = false;
      
      if (toplevel)
         ServerLog.append("I", "XMLProcessor.proecssXML(): ==========>");
      else
         ServerLog.append("I", "XMLProcessor.proecssXML(): ---------->");

      ServerLog.append("I", "XMLProcessor.processXML(): incoming request with length " + request.length());
      
      // Only requests of 100 characters or more get their first 100 characters logged; shorter
      // ones appear in full only in debug mode.
      if (request.length() >= 100)
         ServerLog.append("I", "XMLProcessor.processXML(): first 100 chars: " + request.substring(0,100));
      
      if (ServerLog.inDebugMode() && !NDOUtil.isNatpageUrl(request))
         ServerLog.append("D", "XMLProcessor.processXML(): request is: " + request);
      
      if (ServerLog.inDebugMode() && in_initParam != null)
         ServerLog.append("D", "XMLProcessor.processXML(): pageInitParam: " + in_initParam);
      
      XMLTag tag = null;
      
      try
      {
         // Only the first tag of the request is parsed here; the complete request string is later
         // passed as a whole to setDataAsXML.
         tag             = new XMLString(request).getNextTag();
         String subsessionId = tag.getPropertyValue(PROP_PROCESSID);   
         String modelName    = tag.getPropertyValue(PROP_MODELNAME);
         
         // Model names ending in one of four suffixes are rewritten to a fixed fully qualified
         // name with that suffix. For example, x.y+NatLogon becomes
         // com.zallador.cis.adapter.cisnatural+NatLogon, while +NatLogonR is matched by its own
         // branch because it does not end with +NatLogon.
         if (modelName != null)
         {
            if (modelName.endsWith("+NatLogon"))
               modelName = "com.zallador.cis.adapter.cisnatural+NatLogon";
            else if (modelName.endsWith("+NatLogonR"))
               modelName = "com.zallador.cis.adapter.cisnatural+NatLogonR";
            else if (modelName.endsWith("+NatDisconnect"))
               modelName = "com.zallador.cis.adapter.cisnatural+NatDisconnect";
            else if (modelName.endsWith("+NatDisconnectR"))
               modelName = "com.zallador.cis.adapter.cisnatural+NatDisconnectR";
         }
        
         String modelId      = tag.getPropertyValue(PROP_MODELID);
         String pageName     = tag.getPropertyValue(PROP_PAGENAME);
         String pageURL      = tag.getPropertyValue(PROP_PAGEURL);
         String sPopup       = tag.getPropertyValue(PROP_ISPOPUP);
         
         // Only the exact lowercase string true marks a popup; TRUE, a missing value or any other
         // value leave isPopup false.
         boolean isPopup = false;
         if (sPopup != null && sPopup.equals("true"))
            isPopup = true;
   
         if (ServerLog.inDebugMode())
         {
            ServerLog.append("D", "XMLProcessor.processXML(): sessionId " + sessionId);
            ServerLog.append("D", "XMLProcessor.processXML(): processId " + subsessionId);
            ServerLog.append("D", "XMLProcessor.processXML(): modelName " + modelName);
            ServerLog.append("D", "XMLProcessor.processXML(): modelId "   + modelId);
            ServerLog.append("D", "XMLProcessor.processXML(): pageName "  + pageName);
            ServerLog.append("D", "XMLProcessor.processXML(): pageURL "   + pageURL);
         }
   
         // check if a session that is waiting to be removed has still some
         // running request processing, in this case let the running request
         // proceed, return without action, to prevent deadlocks at the client
         if (tag.getTag().equals(TAG_REMOVESESSION))
         {
            // This check runs before the session lock is taken. If the session is still processing
            // another request, it is only flagged for removal and null is returned at once, so the
            // remove request never waits on that session's lock.
            InteractionSession aRunningSession = m_sessionMgr.getSession(sessionId, in_urlExtension, false);
            if (aRunningSession != null && aRunningSession.getJustProcessing())
            {
               aRunningSession.markForRemove();
               return null;
            }   
         }
         
         // get session
         // lock all requests to the same session, in order to serialze XML processing within the same session
         // if an external (browser) request provides multiple requests, then no synchronization is necessary
         // because the client proceeds synchronously
         // this solves the problem of parallel processing of requests coming from the client
         Object synchobj = m_sessionMgr.getSynchObject(sessionId);
         // Without lockSession a new private Object is used, so the synchronized block below
         // excludes nothing; with it, all requests of the same session id run one after another on
         // the manager's shared lock object.
         if (!lockSession)
            synchobj = new Object();

         synchronized(synchobj)
         {
            ServerLog.append("D", "XMLProcessor.processXML(): passed synchronized(" + sessionId + ")");
            InteractionSession      mainSession    = null;
   
            // Only init creates a session; every other tag requires an existing one, and its
            // absence is an error except for removesession.
            if (tag.getTag().equals(TAG_INIT))
               mainSession = m_sessionMgr.createSession(sessionId, in_urlExtension, null);
            else
               mainSession = m_sessionMgr.getSession(sessionId, in_urlExtension, false);
   
            
            // A missing session on removesession means nothing is left to remove, so null is
            // returned without an error.
            if (mainSession == null)
            {
               if (tag.getTag().equals(TAG_REMOVESESSION))
                  return null;
               else
               {
                  ServerLog.append("E", "XMLProcessor.processXML(): No session was fouund for session id " + sessionId );
                  throw new GUIServerError(ERROR_NOSESSION);
               }   
            }
   
            // This marks the session as busy, which is what the removesession check above reads
            // through getJustProcessing; the branches below call markEndOfProcessing before they
            // return.
            mainSession.markBeginOfProcessing();
            
            // Errors thrown here lie outside the inner try, so they reach the outer handlers, such
            // as the ones for SubsessionMustNotBeUsedError and ProcessNotAvailableError.
            InteractionProcess ip =mainSession.getInteractionProcess(subsessionId, true);
            if (ip == null)
            {
               mainSession.markEndOfProcessing();
               
               ServerLog.append("E", "XMLProcessor.processXML(): could not find subsession for subsession-id " + subsessionId );
               throw new ProcessNotAvailableError(ERROR_NOPROCESS);
            }
   
            // The servlet request and response are published in the session lookup context for
            // code running during this request; the request entry is reset to null before the
            // normal returns below.
            mainSession.getLookupContext().bind("compositeintegrator/HttpServletRequest", in_servletRequest);
            mainSession.getLookupContext().bind("compositeintegrator/HttpServletResponse", in_servletResponse);
            
            // Application and page file name come from the page URL. For example,
            // /HTMLBasedGUI/Demo/Page.html gives application Demo and file name Page.html.
            String application      = findApplicationForURL(pageURL, mainSession);
            String pageFileName     = findPageFileNameForURL(pageURL);
            
            InteractionAdapterInitParams  initParams = new InteractionAdapterInitParams();
            initParams.application           = application;
            initParams.pageName              = pageName;
            initParams.pageFileName          = pageFileName;
            initParams.isPopup               = isPopup;
            // A null or blank init-parameter string gives a null map, which makes the debug-field
            // extraction below skip.
            initParams.initParamMap          = buildPageInitParamMap(in_initParam);
            
            // get the model that is the target of this request
            InteractionModel   interactionModel = null;
   
            boolean createdNewModel = false;
            
            // This applies to an init of a +NatLogon model with a non-empty model id whose init
            // parameter starts with the blank page URL. In that case the init parameters are taken
            // from the page info stored for that model id instead of from the request.
            if (tag.getTag().equals(TAG_INIT) && modelName != null && modelName.endsWith("+NatLogon")
                  && modelId != null && modelId.length() > 0 && in_initParam != null 
                  && in_initParam.startsWith("PAGEURL=/HTMLBasedGUI/general/blankpage.html"))
            {
               // restore the init parameters from the page info stored for this model id
               String originalPageURL = ip.getPageInfo(modelId);
               if (originalPageURL != null && NDOUtil.isNatpageUrl(originalPageURL) 
                     && originalPageURL.contains("&xciParameters."))
               {
                  // Everything after the first ampersand of the stored URL becomes the parameter
                  // string. For example, page?id=7&xciParameters.natdebugport=1234 yields the map
                  // {xciParameters.natdebugport=1234}.
                  String pageInitParam = originalPageURL.substring(originalPageURL.indexOf('&')+1);
                  initParams.initParamMap = buildPageInitParamMap(pageInitParam);
                  ServerLog.append("D", "XMLProcessor.processXML(): restored NatLogon init parameters for pageId " + modelId);
               }
            }
            
            // extract debug information and plibs, if available as init parameters
            if (initParams.initParamMap != null)
            {
               // Each of these four fields stays null when its key is absent from the map.
               initParams.debugClientId = (String) initParams.initParamMap.get(PROP_DEBUGCLIENTID);
               initParams.debugHost     = (String) initParams.initParamMap.get(PROP_DEBUGHOST);
               initParams.debugPort     = (String) initParams.initParamMap.get(PROP_DEBUGPORT);
               initParams.pLibs         = (String) initParams.initParamMap.get(PROP_PLIBS);
            }
            
            try
            {
               // An existing model is reused; a new one is created only when none exists for this
               // name and id, and createdNewModel records that for the setDataAsXML calls below.
               interactionModel = ip.getInteractionModel(modelName, modelId);
               if (interactionModel == null)
               {
                  // A refresh for a model that no longer exists does not create one; a fixed
                  // response string is returned instead.
                  if (tag != null && tag.getTag().equals(TAG_REFRESH))
                  {
                     mainSession.markEndOfProcessing();
                     return "lp1300005refreshParentfalse";
                  }   
                  
                  // The new model gets the init parameters built above, including any restored
                  // NatLogon parameters and debug settings.
                  interactionModel = ip.createNewInteractionModel(modelName, modelId, initParams);
                  createdNewModel = true;
               }
               //------------------------------------------------------------------------------
               //   an internal request for the adapter that is requested already returns an
               //   empty message, unless requested adapters are to be preloaded
               //------------------------------------------------------------------------------         
               if (!toplevel && interactionModel.getInteractionObject() == in_requestedAdapter
                     && !CISConfig.getInstance().getPreloadRequestedAdapter())
               {
                  // A nested call that reaches the adapter already being requested returns an
                  // empty string unless configuration asks for requested adapters to be preloaded;
                  // this branch returns without calling markEndOfProcessing.
                  return "";
               }
               interactionModel.setPageFileName(pageFileName);
               interactionModel.setIsPopup(isPopup);
               
               // Records this model's interaction object as the process's last one before any
               // tag-specific processing runs.
               ip.setLastInteractionObject(interactionModel.getInteractionObject());
               // At top level no requested adapter is passed in, so the model's own object becomes
               // the requested adapter, and nested calls then receive it as in_requestedAdapter.
               if (in_requestedAdapter == null)
                  in_requestedAdapter = interactionModel.getInteractionObject();
               
               // The requested adapter is the one the client asked for, while the processed
               // adapter is the one handled in this call; they differ in nested include calls.
               interactionModel.getInteractionObject().setCurrentlyRequestedAdapter(in_requestedAdapter);
               interactionModel.getInteractionObject().setCurrentlyProcessedAdapter(interactionModel.getInteractionObject());

               
               InteractionModel.SetDataResult startResult = null;


               // if an accidently a remove is requested, then remove
               if (tag.getTag().equals(TAG_REMOVEPROCESS))
               {
                  // The model is activated first because destroying the process needs an active
                  // model, and the removal then returns an empty response.
                  interactionModel.activate();   // required to call destroy()
                  
                  ip.destroy();
                  mainSession.markEndOfProcessing();
                  return "";
               }
               else
               if (tag.getTag().equals(TAG_REMOVESESSION))
               {
                  // The session is removed while its lock is still held; this branch returns null
                  // and does not call markEndOfProcessing.
                  m_sessionMgr.removeSession(mainSession.getSessionId());
                  ServerLog.append("I", "XMLProcessor.processXML(): Session removed, session id = " + mainSession.getSessionId());
                  return null;
               }
               // if the request is an init request, then initialiaze the created sub-session  
               else
               if (tag.getTag().equals(TAG_INIT) || tag.getTag().equals(TAG_WPACTIVITYSTART) 
                     || tag.getTag().equals(TAG_WPACTIVITYRESTART))
               {
                  interactionModel.setApplication(application);
                  interactionModel.setPageURL(pageURL);
                  
                  // The numbers passed to reactOnRequestProcessingStart differ per request kind: 1
                  // for init and workplace tags, 4 for model, 2 for refresh and 3 for invoke. Each
                  // call comes before activate and setDataAsXML.
                  interactionModel.reactOnRequestProcessingStart(1);
                  interactionModel.activate();

                  // since this is the initial request, simply
                  // set the data that are send in the request into the server
                  // objects
                  startResult = interactionModel.setDataAsXML(request, true);

                  // now process one of three cases:
                  // case 1: processAsDefault() sets data from the server to the client
                  //         which are rendered (default)
                  // case 2: process workplace activity
                  // case 3: process workplace restart
                  if (tag.getTag().equals(TAG_INIT))
                     interactionModel.processAsDefault();
                  else if (tag.getTag().equals(TAG_WPACTIVITYSTART))
                     interactionModel.processWorkplaceActivityStart();
                  else if (tag.getTag().equals(TAG_WPACTIVITYRESTART))
                     interactionModel.processWorkplaceActivityRestart();
               }
               // if the request is a synchronize request, then just set the data from the client
               // into the server objects
               // note: if no session is available, then processXML returns a session timeoout
               else
               if (tag.getTag().equals(TAG_MODEL))
               {
                  if (ServerLog.inDebugMode())
                     ServerLog.append("D", "XMLProcessor.processXML(): this is a synchronize request");
                  interactionModel.setApplication(application);
                  interactionModel.setPageURL(pageURL);
                  
                  // A synchronize request stores the client data, passing true as the second
                  // argument only if the model was created in this call, and then renders the
                  // default processing.
                  interactionModel.reactOnRequestProcessingStart(4);
                  interactionModel.activate();
                  startResult = interactionModel.setDataAsXML(request, createdNewModel);
                  interactionModel.processAsDefault();
               }
               else
               if (tag.getTag().equals(TAG_REFRESH))
               {
                  if (ServerLog.inDebugMode())
                     ServerLog.append("D", "XMLProcessor.processXML(): this is a refresh request");
                  interactionModel.setApplication(application);
                  interactionModel.setPageURL(pageURL);

                  // Refresh differs from a synchronize request only in its start code and in
                  // calling processAsDefault with true.
                  interactionModel.reactOnRequestProcessingStart(2);
                  interactionModel.activate();
                  startResult = interactionModel.setDataAsXML(request, createdNewModel);
                  interactionModel.processAsDefault(true);
               }
               // if the request is a model invoke request
               else
               if (tag.getTag().equals(TAG_INVOKE))
               {
                  if (ServerLog.inDebugMode())
                     ServerLog.append("D", "XMLProcessor.processXML(): this is a method invoke request");
                  interactionModel.setApplication(application);
                  interactionModel.setPageURL(pageURL);
                  
                  // Client data are stored before the method runs, so the invoked method sees the
                  // values sent with this request.
                  interactionModel.reactOnRequestProcessingStart(3);
                  interactionModel.activate();
                  startResult = interactionModel.setDataAsXML(request, createdNewModel);
                   
                  // The method id comes from the param property of the first tag and is passed to
                  // invokeMethod as it is, including null when the property is missing.
                  String methodId = tag.getPropertyValue(PROP_PARAM);
                  ServerLog.append("I", "XMLProcessor.processXML(): the method to be invoked is: " + methodId);
                  
                  interactionModel.invokeMethod(methodId);
               }   

               // This flag decides whether the XML of included adapters is built before or after
               // this model's own data are rendered; in both cases it is appended after this
               // model's XML.
               boolean preloadAdadapterAfterGetPhase = CISConfig.getInstance().getPreloadAdadapterAfterGetPhase();
               
               // If this was an explicit init request and therefore information is
               // required for the corresponding page, thenn include this information into
               // the generated XML
               if (tag.getTag().equals(TAG_INIT) || tag.getTag().equals(TAG_WPACTIVITYSTART) 
                     || tag.getTag().equals(TAG_WPACTIVITYRESTART))
               {
                  if (ServerLog.inDebugMode())
                     ServerLog.append("D", "XMLProcessor.processXML(): this is a init request");
   
                  interactionModel.setApplication(application);
   
                  // Init-type requests are answered with getDataAsXML(false, ...) plus
                  // multi-language texts; the other branches pass includeAllAttributes instead and
                  // add no texts.
                  String additionalAdaptersXML = "";
                  // check if included adapter XML need to be added here
                  if (!preloadAdadapterAfterGetPhase)
                  {
                     additionalAdaptersXML += buildIncludeAdaptersXML(
                         interactionModel.getInteractionObject(), mainSession, 
                         in_alreadyRequestedAdaptersList, in_servletRequest, in_servletResponse, in_requestedAdapter, pageURL);
                  }

                  interactionModel.setPageFileName(pageFileName);
                  String result = interactionModel.getDataAsXML(false, startResult, pageName);
                  
                  // The session context must already be bound under this name, since its language
                  // is read without a null check.
                  SessionContext currCtx = (SessionContext) mainSession.getLookupContext().lookup("compositeintegrator/sessioncontext", true);
                  result += getMultiLanguageXML(interactionModel.getInteractionObject().findPageApplication(), pageName, pageURL, currCtx.getLanguage(), mainSession);

                  if (preloadAdadapterAfterGetPhase)
                  {
                     additionalAdaptersXML = buildIncludeAdaptersXML(
                           interactionModel.getInteractionObject(), mainSession, 
                           in_alreadyRequestedAdaptersList, in_servletRequest, in_servletResponse, in_requestedAdapter, pageURL);
                  }
                  // The model is passivated only after both the data XML and the optional adapter
                  // XML have been built.
                  interactionModel.passivate();
                  result += additionalAdaptersXML;
                  
                  if (ServerLog.inDebugMode())
                     ServerLog.append("D", "XMLProcessor.processXML(): response is: " + result);                  
                  ServerLog.append("I", "XMLProcessor.processXML(): outgoing response with length " + result.length());
                  if (toplevel)
                     ServerLog.append("I", "XMLProcessor.proecssXML(): <==========");
                  else
                     ServerLog.append("I", "XMLProcessor.proecssXML(): <----------");
                  mainSession.getLookupContext().bind("compositeintegrator/HttpServletRequest", null);
                  
                  // After an init, a model flagged for destroy is destroyed unless it is a popup,
                  // and the response already built is still returned.
                  if (interactionModel.getMarkedForDestroy() && !isPopup)
                  {
                     ip.destroyModel(modelName, modelId);
                  }   
                  
                  // The model's stamp is stored on the session before processing is marked as
                  // finished.
                  mainSession.setLastModelStamp(interactionModel.getStamp());
                  mainSession.markEndOfProcessing();
                  return result;
               }
   
               // destroy the model if necessary. This mofification of this flag
               // happens in a call to the interaction model made above
               else
               if (!ip.getMarkForDestroy() || isPopup || !toplevel)
               {
                   // This branch runs when the process is not flagged for destroy, or the page is
                   // a popup, or the call is nested; the process then survives and only a flagged
                   // model is destroyed.
                   interactionModel.setApplication(application);

                   String additionalAdaptersXML = "";
                   if (!preloadAdadapterAfterGetPhase)
                   {
                      additionalAdaptersXML += buildIncludeAdaptersXML(
                         interactionModel.getInteractionObject(),  mainSession, 
                         in_alreadyRequestedAdaptersList, in_servletRequest, in_servletResponse, in_requestedAdapter, pageURL);
                   }

                   interactionModel.setPageFileName(pageFileName);
                   boolean includeAllAttributes = true;
                   // When session persistence is active, getDataAsXML is called with
                   // includeAllAttributes false; otherwise it is called with true.
                   if (SerPersister.isActivated())
                      includeAllAttributes = false;
                   String result = interactionModel.getDataAsXML(includeAllAttributes, startResult, pageName);
   
                   ServerLog.append("I", "XMLProcessor.processXML(): outgoing response with length " + result.length());
                   if (toplevel)
                      ServerLog.append("I", "XMLProcessor.proecssXML(): <==========");
                   else
                      ServerLog.append("I", "XMLProcessor.proecssXML(): <----------");
                   
                   if (preloadAdadapterAfterGetPhase)
                   {
                      additionalAdaptersXML = buildIncludeAdaptersXML(
                            interactionModel.getInteractionObject(),  mainSession, 
                            in_alreadyRequestedAdaptersList, in_servletRequest, in_servletResponse, in_requestedAdapter, pageURL);
                   }
                   interactionModel.passivate();
                   result += additionalAdaptersXML;
                   
                   if (ServerLog.inDebugMode())
                      ServerLog.append("D", "XMLProcessor.processXML(): response is: " + result);                  
                   
                   mainSession.getLookupContext().bind("compositeintegrator/HttpServletRequest", null);
                   
                   // Unlike the init branch, this destroys a flagged model even on a popup page.
                   if (interactionModel.getMarkedForDestroy())
                   {
                      ip.destroyModel(modelName, modelId);
                   }   
                   
                   mainSession.setLastModelStamp(interactionModel.getStamp());
                   mainSession.markEndOfProcessing();
                   return result;
               }
               // if the process template has flagged its interaction process as marked for process
               // destruction, this is the place to do this
               else
               {
                  // same task than in the if above is required. Should be separated to
                  // another method
                   interactionModel.setApplication(application);

                   // This branch runs only for a top-level, non-popup request whose process is
                   // flagged for destroy; the response is built fully before ip.destroy() discards
                   // the process.
                   String additionalAdaptersXML = "";
                   if (!preloadAdadapterAfterGetPhase)
                   {
                      additionalAdaptersXML += buildIncludeAdaptersXML(
                          interactionModel.getInteractionObject(),  mainSession, 
                          in_alreadyRequestedAdaptersList, in_servletRequest, in_servletResponse, in_requestedAdapter, pageURL);
                   }

                   interactionModel.setPageFileName(pageFileName);
                   boolean includeAllAttributes = true;
                   if (SerPersister.isActivated())
                      includeAllAttributes = false;
                   String result = interactionModel.getDataAsXML(includeAllAttributes, startResult, pageName);
   
                   ServerLog.append("I", "XMLProcessor.processXML(): outgoing response with length " + result.length());
                   if (toplevel)
                      ServerLog.append("I", "XMLProcessor.proecssXML(): <==========");
                   else
                      ServerLog.append("I", "XMLProcessor.proecssXML(): <----------");
                   if (preloadAdadapterAfterGetPhase)
                   {
                      additionalAdaptersXML = buildIncludeAdaptersXML(
                            interactionModel.getInteractionObject(),  mainSession, 
                            in_alreadyRequestedAdaptersList, in_servletRequest, in_servletResponse, in_requestedAdapter, pageURL);
                   }
                   interactionModel.passivate();
                   result += additionalAdaptersXML;
                   
                   mainSession.getLookupContext().bind("compositeintegrator/HttpServletRequest", null);
                   
                   // The whole interaction process is destroyed here, after the response has been
                   // built.
                   ip.destroy();
                   
                   mainSession.markEndOfProcessing();
                   return result;
               }
            }

            // if the method in the process template throws an exception, which indicates that the
            // interaction model or interaction process is no longer available, return an XML string
            // that requests switch of the page
            catch (AdapterNotAvailableError ex)
            {
               // The target page comes from the error; a name without a leading slash is made
               // relative to this request's application.
               String toPageName = ex.getPageToSwitchTo();
               // For example, Next.html with application Demo becomes /Demo/Next.html, while
               // /Other/Next.html is kept unchanged.
               if (!toPageName.startsWith("/"))
                  toPageName = "/" + application + "/" + toPageName;
               
               mainSession.getLookupContext().bind("compositeintegrator/HttpServletRequest", null);
               mainSession.markEndOfProcessing();
               return InteractionModel.getSwitchToPageAsXML(toPageName);
                
            }
            // if any other exception is issued within the interaction model / process,
            // switch to the error reaction page, or rethrow it if errors are shown as browser popups
            catch (Throwable ex)
            {
               // Depending on configuration, a failure either becomes an error page in the browser
               // or is rethrown to the outer handlers, which wrap it in an Error.
               if (!CISConfig.getInstance().getBrowserPopupOnError())
               {
                  ServerLog.appendException(ex);
                  String errorAdapterClassName = CISConfig.getInstance().getErrorReactionAdapter();
                  if (errorAdapterClassName == null)
                     errorAdapterClassName = ErrorReactionAdapter.class.getName();
                  // This default URL is used when creating or querying the error adapter fails
                  // before getErrorReactionPageURL returns.
                  String errorPageURL = "../HTMLBasedGUI/com.zallador.cis.workplace.ErrorReaction.html";
                  boolean endSession = false;
                  try
                  {
                     // The error adapter is created through the same interaction process with an
                     // empty model id; the configured class name replaces the default
                     // ErrorReactionAdapter.
                     IErrorReactionAdapter action = (IErrorReactionAdapter) ip.getInteractionAdapter(errorAdapterClassName, "", null).getInteractionObject();
                     errorPageURL = action.getErrorReactionPageURL();
                     action.initWithError(ex);
                     if (action instanceof ISecureErrorReactionAdapter)
                        endSession = ((ISecureErrorReactionAdapter)action).isEndSession();
                  }
                  catch (Throwable ex2)
                  {
                     ServerLog.append("E","ERROR when starting custom error reaction page");
                     ServerLog.append("E", "Using default error output page");
                     ServerLog.appendException(ex2);
                     // If the custom error page cannot be set up, the session is treated as ended,
                     // so the cleanup below runs.
                     endSession = true;
                  }
                  // Processing is marked as finished only when the session is to end; otherwise
                  // the switch-to-page XML is returned without calling markEndOfProcessing.
                  if (endSession && mainSession != null)
                  {
                     mainSession.getLookupContext().bind("compositeintegrator/HttpServletRequest", null);
                     mainSession.markEndOfProcessing();
                  }
                  return InteractionModel.getSwitchToPageAsXML(errorPageURL);
               }
               else
               {
                  // The session is marked idle before the error is rethrown; the outer catch
                  // blocks then convert it.
                  mainSession.markEndOfProcessing();
                  throw ex;
               }   
            }
         }
      }
      // the subsession must not be used for this request, so there is nothing to do
      catch (SubsessionMustNotBeUsedError ex)
      {
         // The process must not be used for this request, so an empty response is returned without
         // an error.
         return "";
      }   
      // this error is used to signal that the subsession is no longer available
      catch (ProcessNotAvailableError ex)
      {
         // For a refresh request a lost process becomes a fixed response string; for any other tag
         // the error text is rethrown inside an Error.
         if (tag != null && tag.getTag().equals(TAG_REFRESH))
            return "lp1300004refreshParenttrue";
         else
            throw new Error(ex.toString());
      }   
      // this error is used to signal that on the server side a problem occurred
      catch (GUIServerError ex)
      {
         // The exception is logged here and its text is rethrown inside a new Error, which does
         // not carry the original exception as a cause.
         ServerLog.appendException(ex);
         throw new Error(ex.toString());
      }
      catch (Throwable th)
      {
         // Any other failure is logged and replaced by an Error with a generic message followed by
         // the original text.
         ServerLog.appendException(th);
         throw new Error(
               "An error occurred while processing your application in the CISServer. Please contact your application vendor.\n\n"
               + th.toString());
      }
   }
   
   /**
    * Builds the concatenated XML of additional adapters reported by the root adapter. Each new one
    * is processed through doIncludeAdapterXML, and the workplace page and then the activity page
    * are added last. A nested call with a non-null list returns an empty string, so inclusion is
    * done only from a top-level request.
    */
   private String buildIncludeAdaptersXML(
         IAdapter in_rootAdapter, InteractionSession in_session, List in_alreadyRequestedAdaptersList,
         HttpServletRequest in_request, HttpServletResponse in_response, IAdapter in_requestedAdapter, String in_pageURL)
   {
      // With adapter preloading switched off in configuration, no additional adapter XML is
      // produced.
      if (!CISConfig.getInstance().getEnableAdapterPreload())
         return "";
      
      // only perform at top level
      if (in_alreadyRequestedAdaptersList != null)
         return "";

      // The list is always null when this line runs, so a new list is created here and passed to
      // every nested call; that non-null list is what marks those calls as internal.
      List list = in_alreadyRequestedAdaptersList;
      if (list == null)
         list = new ArrayList();           // if not yet existing, create the list of already requested adapters
      
      StringBuffer result = new StringBuffer();
      String urlPathPrefix = null;
      AdditionalAdapterInResponse[] adaptersInResponse;
      int oriSize;
         
      // The pass repeats whenever the root adapter reports a different number of additional
      // adapters after the pass than before it; adapters already in the list are skipped on a
      // repeat through isSimilar.
      while (true)
      {
         // The spelling of findAdditionalAdaptersInRepsonse follows the method as declared on the
         // adapter.
         adaptersInResponse = in_rootAdapter.findAdditionalAdaptersInRepsonse();

         // handle adapters added explicltly to the response
         oriSize = adaptersInResponse.length;
         for (int i=0; i < oriSize; i++)
         {
            // compute pseduo URL with phantom application name "servlet", required to compute the page file name

            if (urlPathPrefix == null)
            {
               // Strips the last two path segments, once per call. For example,
               // /HTMLBasedGUI/Demo/Page.html gives /HTMLBasedGUI/Demo and then /HTMLBasedGUI. The
               // page URL must contain at least two slashes, otherwise substring gets -1 and
               // throws.
               String pageURLPrefix  = in_pageURL.substring(0, in_pageURL.lastIndexOf('/')); 
               urlPathPrefix     = pageURLPrefix.substring(0, pageURLPrefix.lastIndexOf('/'));
            }   

            // check whether is is already requested by someone
            boolean isNew = true;
            // Linear search of the already-included adapters; it compares with isSimilar, not
            // equals.
            Iterator itr = list.iterator();
            while (itr.hasNext())
            {
               AdditionalAdapterInResponse anItem = (AdditionalAdapterInResponse) itr.next();
               if (adaptersInResponse[i].isSimilar(anItem))
               {
                  isNew = false;
                  break;
               }   
            }
            // if not already requested, then process it here; workplace and workplace activity
            // adapters are included after all other adapters
            if (isNew && !adaptersInResponse[i].getIsWpActivityPage() && !adaptersInResponse[i].getIsWpWorkplacePage())   
            {
               // The adapter is added to the list before it is processed, so a nested call that
               // reports a similar adapter finds it there and does not include it again.
               list.add(adaptersInResponse[i]);

               // include the adapter
               ServerLog.append("I", "XMLProcessor.buildIncludeAdaptersXML: Adapter " + in_rootAdapter.findPageFileName());
               ServerLog.append("I", "XMLProcessor.buildIncludeAdaptersXML: including " + adaptersInResponse[i].getPageURL());
               result.append(doIncludeAdapterXML(adaptersInResponse[i], in_session, list, 
                        in_request, in_response, in_requestedAdapter, urlPathPrefix));
            }   
         }
      
         // check whether another adapter was added in the meantime
         adaptersInResponse = in_rootAdapter.findAdditionalAdaptersInRepsonse();
         // Equal length ends the loop. After the loop, adaptersInResponse is the last array read,
         // whose length equals oriSize, and the workplace scan below iterates over that array.
         if (oriSize == adaptersInResponse.length)
            break;
         
      }
      // If several entries are workplace or activity pages, the last one of each kind in the array
      // wins.
      AdditionalAdapterInResponse wpActivityAdapterInResponse = null;   
      AdditionalAdapterInResponse wpWorkplaceAdapterInResponse = null;   

      // handle oreference to workplace adapters added to the page layout.
      for (int i=0; i < oriSize; i++)
      {
         if (adaptersInResponse[i].getIsWpWorkplacePage())
            wpWorkplaceAdapterInResponse = adaptersInResponse[i];
         if (adaptersInResponse[i].getIsWpActivityPage())
            wpActivityAdapterInResponse = adaptersInResponse[i];
      }

      // The workplace page XML is appended before the activity page XML. These two are passed to
      // doIncludeAdapterXML without the isSimilar check used for the other adapters.
      if (wpWorkplaceAdapterInResponse != null)
      {
         ServerLog.append("I", "XMLProcessor.buildIncludeAdaptersXML: including " + wpWorkplaceAdapterInResponse.getPageURL());
         result.append(doIncludeAdapterXML(wpWorkplaceAdapterInResponse, in_session, list, 
                  in_request, in_response, in_requestedAdapter, urlPathPrefix));
      }
      
      // The activity page is appended last, after all regular adapters and the workplace page.
      if (wpActivityAdapterInResponse != null)
      {
         ServerLog.append("I", "XMLProcessor.buildIncludeAdaptersXML: including " + wpActivityAdapterInResponse.getPageURL());
         result.append(doIncludeAdapterXML(wpActivityAdapterInResponse, in_session, list, 
                  in_request, in_response, in_requestedAdapter, urlPathPrefix));
      }
      return result.toString();   
   }
      
   /**
    * Runs one additional adapter through a nested processXML call and wraps its result in an
    * adapter container. Any failure, including the Error that processXML throws, is logged as a
    * warning and turned into an empty string, so one broken adapter leaves the rest of the
    * response intact.
    */
   private String doIncludeAdapterXML(
         AdditionalAdapterInResponse aInfo, 
         InteractionSession          in_mainSession, 
         List                        in_alreadyRequestedAdaptersList,
         HttpServletRequest          in_request,
         HttpServletResponse         in_response,
         IAdapter                    in_requestedAdapter,
         String                      in_urlPathPrefix
         )
   {
      try
      {
         
         // The pseudo URL combines the stripped prefix with the adapter's own page URL. For
         // example, /HTMLBasedGUI plus /Demo/Sub.html gives /HTMLBasedGUI/Demo/Sub.html, with
         // application Demo and file name Sub.html.
         String pseudoUrl = in_urlPathPrefix + aInfo.m_pageURL;
         if (ServerLog.inDebugMode())
            ServerLog.append("D", "XMLProcessor.doIncludeAdapterXML(): session="+ aInfo.getSessionId() 
                     + " subsession=" + aInfo.getSubsessionId() + " modelId=" + aInfo.getModelId() 
                     + " pageURL=" + aInfo.getPageURL() + " initParam=" + aInfo.getInitParam() + " pseudoURL=" + pseudoUrl);
         
         String pageApplication = findApplicationForURL(pseudoUrl, in_mainSession);
         String pageFileName    = findPageFileNameForURL(pseudoUrl);
         // The last five characters are cut without checking them, so Sub.html becomes Sub; the
         // page URL is expected to end in .html.
         pageFileName = pageFileName.substring(0, pageFileName.length() - 5);
         String javaClassName   = extractJavaClassName(pseudoUrl, in_mainSession);
         // A missing class mapping for the page is raised as an exception, which the catch below
         // turns into an empty string.
         if (javaClassName == null)
            throw new Exception("Could not find class for adapter to be included - regeneration of layout is required");
         // Without a registered page name, the placeholder dummy is used so that the request can
         // still be built.
         String pageName = CheckAccessPath.getInstance().findPageName(pageApplication, pageFileName);
         if (pageName == null)
            pageName = "dummy";
         
         if (ServerLog.inDebugMode())
            ServerLog.append("D", "XMLProcessor.doIncludeAdapterXML(): javaClassName=" + javaClassName + 
                  " pageName=" + pageName + " application=" + pageApplication);

         // Builds a synthetic request for the included model; processXML then handles it like a
         // client request with these values.
         String initXML = XMLString.buildRequestModelString(aInfo.getSessionId(), aInfo.getSubsessionId(), aInfo.getModelId(), javaClassName, pageName, pseudoUrl, 
                                                            aInfo.getInitParam(), aInfo.getAsNewPage(), aInfo.getWorkplaceAcivityStart());
         if (aInfo.getInitParam() != null && aInfo.getInitParam().length() > 0)
            initXML += XMLString.buildPropertyString("pageInitParam", aInfo.getInitParam());
            
         // The nested call is made with lockSession false and a non-null list, so it marks itself
         // as not top level and adds no adapters of its own.
         String result = processXML(aInfo.getSessionId(), initXML, "", aInfo.getInitParam(), 
                  in_request, in_response, false, in_alreadyRequestedAdaptersList, in_requestedAdapter);
         // The container carries the session, subsession, model id, class name and the last two
         // path segments of the pseudo URL, which is /Demo/Sub.html in the example above.
         return XMLString.buildAdditionalAdapterContainerString(aInfo.getSessionId(), aInfo.getSubsessionId(), aInfo.getModelId(), javaClassName, findCISURLForURL(pseudoUrl), result);
      }
      catch (Throwable th)
      {
         // Only the exception text is logged, at warning level, without the stack trace.
         ServerLog.append("W", th.toString());
         // on error an empty string is ignored
         return "";
      }
   }
   
   /**
    * Builds the text entries for a page. The name passed as pageFileName is the page name from the
    * request and may carry an application prefix. Text ids come either from the static page's
    * class name or from the dynamic page's name, and their values are fetched for the given
    * language.
    */
   private String getMultiLanguageXML(String application, String pageFileName, String pageURL, String language, InteractionSession currSession)
   {
      ServerLog.append("I", "XMLProcessor.getMultilanguageXML(): was called with pageApplication=" + application 
            + ", pageName=" + pageFileName + ", pageURL=" + pageURL + ", language=" + language);

      // A slash in the name splits it into application and page. For example, Demo/Order gives
      // application Demo and page Order, replacing the application argument.
      int pathLimit = pageFileName == null ? -1 : pageFileName.indexOf('/');
      if (pathLimit >= 0)
      {
         application = pageFileName.substring(0, pathLimit);
         pageFileName = pageFileName.substring(pathLimit+1);
      }

      // A null or empty page name produces no text entries.
      if (pageFileName == null || pageFileName.length() == 0)
         return "";

      // The base name drops a trailing .html (five characters) or .htm (four characters); for
      // example, Order.htm becomes Order.
      String baseName = pageFileName;
      if (baseName.endsWith(".html"))
         baseName = pageFileName.substring(0, pageFileName.length() - 5);
      else if (baseName.endsWith(".htm"))
         baseName = pageFileName.substring(0, pageFileName.length() - 4);
   
      // Text ids are looked up from the file part of the page URL, not from the page name handled
      // above.
      String textAdapterNameFileNamePart = findPageFileNameForURL(pageURL);
      String[] textAdapterNames = new String[0];
      // A static page has its query string removed and then its last five characters cut. For
      // example, Order.html?x=1 becomes Order.html and then the class name base Order.
      if (textAdapterNameFileNamePart != null && !textAdapterNameFileNamePart.startsWith("StartDynamicPage?"))
      {
         if (textAdapterNameFileNamePart != null && textAdapterNameFileNamePart.indexOf("?") > 0)
            textAdapterNameFileNamePart = textAdapterNameFileNamePart.substring(0, textAdapterNameFileNamePart.indexOf("?"));
         String classNameBase = textAdapterNameFileNamePart.substring(0, textAdapterNameFileNamePart.length() - 5);
         textAdapterNames = CheckAccessPath.getInstance().findAccessedTextIds(application, classNameBase);
      }   
      else
      {
         // A dynamic page is looked up by the name found between the first '=' and the first '&'
         // of its URL, using the session as the dynamic-page registry.
         String dynamicPageName = findDynamicPageName(textAdapterNameFileNamePart);
         textAdapterNames = CheckAccessPath.getInstance().findAccessedTextIds(currSession, dynamicPageName);
      }
      
      // texts[i] is read for every index of textAdapterNames, so the returned array must be at
      // least as long as the id array.
      String[] texts = MLManagerFactory.getMLManager().getApplicationStrings(language, application, baseName, textAdapterNames);
      
      StringBuffer result = new StringBuffer();
      // Each entry is the letter p, the key and value lengths as formatted by StringMgmt.getLength
      // with widths 2 and 5, and then the key and the converted value.
      for (int i=0; i < textAdapterNames.length; i++)
      {
         // Keys are the text ids prefixed with a dollar sign; for example, id title becomes
         // $title.
         String key = '$' + textAdapterNames[i];
         String value = StringMgmt.convertForSend(texts[i]);
         result.append('p');
         result.append(StringMgmt.getLength(key, 2));
         result.append(StringMgmt.getLength(value, 5));
         result.append(key);
         result.append(value);
         
         if (ServerLog.inDebugMode())
            ServerLog.append("D", "XMLProcessor.getMulitLanguageXML(): " + key + "//" + value);
      }
      
      return result.toString();
   }
   
   /**
    * Finds the application name of a URL.
    * @param url The URL, e.g. /HTMLBasedGUI/Migration/com.zallador.test.Test.html
    * @return The application name, e.g. Migration
    */
   public static String findApplicationForURL(String url, IDynamicPageMgmt in_dynamicPageMgmt)
   {
      // Takes the segment between the last two slashes. For example,
      // /a/servlet/StartDynamicPage?name=X&y=1 yields servlet, which sends the lookup to the
      // dynamic-page branch.
      int i = url.lastIndexOf('/');
      int j = url.lastIndexOf('/', i - 1);
      String result = url.substring(j + 1, i);
      // For the servlet segment, the application comes from the dynamic page's info; dynamicpage
      // is used when that info has no project or when the lookup throws, including when the page
      // name is null.
      if (result == null || result.equals("servlet"))
      {
         try
         {
            DPMDynamicPageInfo dpid = in_dynamicPageMgmt.getDynamicPageInfo(findDynamicPageName(url));
            if (dpid.applicationProject == null)
               result = "dynamicpage";
            else
               result = dpid.applicationProject;
         }
         catch (Throwable th)
         {
            result = "dynamicpage";
         }   
      }
      return result;
   }

   /**
    * Returns the text between the first '=' and the first '&'. For example,
    * StartDynamicPage?name=Orders&x=1 gives Orders.
    */
   protected static String findDynamicPageName(String urlOfDynamicPage)
   {
      int i = urlOfDynamicPage.indexOf('=');
      int j = urlOfDynamicPage.indexOf('&');
      // Without an '=', without an '&', or with the '&' before the '=' the result is null, as in
      // a=b without an ampersand.
      if (i >= 0 && j >= i)
         return urlOfDynamicPage.substring(i+1, j);
      return null;
   }
   
   /**
    * Returns everything after the last slash, or the whole string when there is none. For example,
    * /HTMLBasedGUI/Demo/Page.html gives Page.html; a slash inside a query string also counts as a
    * boundary.
    */
   private static String findPageFileNameForURL(String url)
   {
      int j = -1;
      // Each pass moves j to the next slash, so when the loop ends j holds the index of the last
      // slash, or -1 if there is none.
      while (true)
      {
         int i = url.indexOf('/', j + 1);
         if (i < 0)
            break;
         j = i;
      }
      return url.substring(j + 1, url.length());
   }

   /**
    * Keeps the last two path segments with their leading slash. For example,
    * /HTMLBasedGUI/Demo/Sub.html gives /Demo/Sub.html, and a URL with fewer than two slashes makes
    * the inner lastIndexOf return -1 and the substring throw.
    */
   private String findCISURLForURL(String url)
   {
      return url.substring(url.lastIndexOf('/', url.lastIndexOf('/') - 1));
   }
   
   /**
    * Splits a trimmed key=value list separated by ampersands into a map; keys and values are taken
    * as they are.
    */
   private Map buildPageInitParamMap(String in_initParam)
   {
      // Null, empty or blank input gives null rather than an empty map, and callers test for null.
      if (in_initParam == null) return null;
      in_initParam = in_initParam.trim();
      if (in_initParam.length() == 0)
         return null;
      
      HashMap result = new HashMap();
      
      int start = 0;
      
      while (true)
      {
         // Only an '=' before the next '&' makes a pair. For example, a=1&flag&b=x=y gives {a=1,
         // b=x=y}, where flag is skipped and the value keeps its second '='.
         int j = in_initParam.indexOf('=', start);
         int i = in_initParam.indexOf('&', start);
         // The last pair has no trailing ampersand, so the end of the string serves as its
         // boundary.
         if (i < 0) i = in_initParam.length();
         // parameters without '=' are skipped
         if (j >= 0 && j < i)
            result.put(in_initParam.substring(start, j), in_initParam.substring(j+1, i)); 
         // Scanning stops once the next start reaches the end, so a trailing ampersand adds no
         // empty entry; when a key repeats, the later value overwrites the earlier one.
         start = i+1;
         if (start >= in_initParam.length())
            break;
      }   
      return result;
   }

   /**
    * Maps a page URL to the Java class registered for its application and page, and returns null
    * if none is registered; doIncludeAdapterXML treats that null as an error.
    */
   public static String extractJavaClassName(String url, IDynamicPageMgmt in_dynamicPageMgmt)
   {
      String result = null;
      String application = findApplicationForURL(url, in_dynamicPageMgmt);
      String pageName = findPageFileNameForURL(url);
      // The .html suffix is matched in any letter case, so Page.HTML and Page.html both become
      // Page; other suffixes are kept.
      if (StringMgmt.toUpperCase(pageName).endsWith(".HTML"))
         pageName = pageName.substring(0, pageName.length() - 5);
      // The class lookup uses the same application resolution as request processing, including the
      // dynamic-page fallback for servlet URLs.
      result = CheckAccessPath.getInstance().findJavaClassName(application, pageName);
      return result;
   }
}
