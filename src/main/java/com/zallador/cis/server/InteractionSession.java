/*
 * Keeps every InteractionProcess of one GUI session in a Hashtable keyed by process id, creates
 * them on demand and gives each one a link to the session's first process. It tracks activity time
 * and a stamp counter: markBeginOfProcessing and markEndOfProcessing bracket a request, and a
 * removal requested through markForRemove is only carried out by the next markEndOfProcessing. It
 * also implements IDynamicPageMgmt. XML layouts are turned into HTML and kept per session, or also
 * saved beyond the session under a system-wide or cross-session name prefix. The session can be
 * copied into a SerSession and rebuilt from one, and destroy releases processes, context and
 * references, after which the process table is null.
 */
package com.zallador.cis.server;

import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.LookupContext;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.gui.generate.HTMLGenerator;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.cis.server.serialization.SerSession;
import com.zallador.cis.server.serialization.SerSubsession;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.xmldata.IXMLDataManager;
import com.zallador.cis.xmldata.XMLDataManagerFactory;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 
 * Manages all InteractionProcess objects of a single GUI user and provides
 * access to them.
 *
 */
public class InteractionSession implements IDynamicPageMgmt
{
   /**
    * Key under which the manager removes this session, under which the session buffer is found and
    * under which persisted copies are checked and removed.
    */
   private String                     m_sessionId;
   private String                     m_info;
   /**
    * Set first thing in destroy so that later calls return at once; also copied to and from
    * SerSession.
    */
   private boolean                    m_isDestroyed = false;
   /**
    * Starts at 1000 and is raised by one in markEndOfProcessing and advanceStampCounter;
    * deserialize replaces it with the persisted value.
    */
   private long                       m_stampCounter = 1000;   // monotonically increasing stamp
   /**
    * Process id to InteractionProcess; lookups and inserts lock on this table, and destroy sets it
    * to null.
    */
   private Hashtable                  m_processes;
   /**
    * Holds the session's SessionContext under SessionContext.S_BIND_SESSIONCONTEXT2 and supplies
    * the HA strings for serialization.
    */
   private LookupContext				      m_lookupContext;
   /**
    * Changed here only through setLastModelStamp and deserialize, which takes it from its argument
    * rather than from the SerSession.
    */
   private long                       m_lastModelStamp = 1000;
   private long                       m_logonTime;
   private long                       m_lastActivityTime = new Date().getTime();
   /**
    * True from markBeginOfProcessing until markEndOfProcessing.
    */
   private boolean                    m_justProcessing = false;
   /**
    * Deferred removal flag, acted on only at the end of the current processing.
    */
   private boolean                    m_markForRemove = false;
   private ClassLoader                m_loader;
   /**
    * First process ever created in this session, passed to each process created after it; destroy
    * clears it.
    */
   private InteractionProcess         m_firstInteractionProcess;
   private InteractionSessionMgr      m_interactionSessionMgr;
   /**
    * Page name to DPMDynamicPageInfo; pages added here are stored under the bare name, pages
    * loaded from beyond the session under their prefixed name.
    */
   Hashtable                          m_dynamicPageInfos = new Hashtable();
   private IXMLDataManager            m_xmlDataManager;
   /**
    * Once set it cannot be cleared through setSAMLArtifact, because that setter ignores null.
    */
   private String                     m_SAMLArtifact = null;
    
   public InteractionSession(String sessionId, String info, ClassLoader loader, InteractionSessionMgr interactionSessionMgr)
   { 
      m_sessionId = sessionId;
      m_info = info;
      m_logonTime = new Date().getTime();
      m_processes = new Hashtable();
      m_loader = loader;
      m_interactionSessionMgr = interactionSessionMgr;
      m_lookupContext = new LookupContext();
      // The SessionContext gets this object as its dynamic page manager, so page calls made
      // through the context reach addDynamicPage and the other methods below.
      SessionContext sessionContext = new SessionContext(sessionId);
      sessionContext.setDynamicPageMgmt(this);
      m_lookupContext.bind(SessionContext.S_BIND_SESSIONCONTEXT2, sessionContext);
      m_xmlDataManager = XMLDataManagerFactory.createXMLDataManager();
   }
    
   public String getSessionId()
   {
      return m_sessionId;
   }
   
   public long getLogonTime()
   {
      return m_logonTime;
   }
   
   public String getInfo()
   {
      return m_info;
   }
   
   public ClassLoader getClassLoader()
   {
      return m_loader;
   }
    
   public IXMLDataManager getXMLDataManager()
   {
      return m_xmlDataManager;
   }
   
   public void setLastActivityTime(long millisecs)
   {
      m_lastActivityTime = millisecs;
   }
   
   public long getLastActivityTime()
   {
      return m_lastActivityTime;
   }
    
   public boolean getJustProcessing()
   {
      return m_justProcessing;
   }
    
   public void markBeginOfProcessing()
   {
      m_justProcessing = true;
      setLastActivityTime(new Date().getTime());
   }
    
   public void markEndOfProcessing()
   {
      m_justProcessing = false;
      // The request-end time also becomes the last activity time, on which session timeout can be
      // based.
      setLastActivityTime(new Date().getTime());
      
      // advance stamp counter by 1
      m_stampCounter++;
      
      // Check if session shall be deleted
      if (m_markForRemove == true)
      {
         // Removal is done here and not in markForRemove, so a session marked during a request is
         // only removed after that request has finished.
         m_interactionSessionMgr.removeSession(m_sessionId);
      }
   }
    
   public void markForRemove()
   {
      m_markForRemove = true;
   }
    
   public InteractionProcess getInteractionProcess(String processId, boolean create)
   {
      // Processes created through this overload are not persistent (isModellessProcess false).
      return getInteractionProcess(processId, create, false);
   }
   
   /**
    * Return reference to InteractionProcess with given id.
    * If corresponding InteractionProcess does not exist and create is set,
    * it creates a new InteractionProcess.
    */
   public InteractionProcess getInteractionProcess(String processId, boolean create, boolean persistent)
   { 
      InteractionProcess interactionProcess = null;

      synchronized(m_processes)
      {
         interactionProcess = (InteractionProcess)m_processes.get(processId);
      }

      // The lookup and the creation are separate steps; only the table accesses themselves are
      // synchronized.
      if ((interactionProcess == null) && create) {
        interactionProcess = createInteractionProcess(processId, persistent);
      }

      return interactionProcess;
   }
   
   /**
    * Destroys this session. This deletes all InteractionProcess 
    * objects which were related with this session. This method should be
    * performed by the subsession management only after the session was
    * marked for remove. See method markForRemove().
    */
   public void destroy()
   {
      if (m_isDestroyed)
      {
         return;
      }
     
      // Set this before calling SessionContext.reactOnSessionDestroyed()
      m_isDestroyed = true;

      // call method reactOnSessionDestroyed on related SessionContext
      if(m_lookupContext != null)
      {
         // The false argument is passed through to lookup; a null result skips both callbacks.
         SessionContext sessionContext = (SessionContext)m_lookupContext.lookup(SessionContext.S_BIND_SESSIONCONTEXT2, false);
                                    
         // call method reactOnSessionDestroyed on related SessionContext to allow application
         // writers to handle this and delete private data. 
         if(sessionContext != null)
         {
            sessionContext.reactOnSessionDestroyed();
            // Lets the session buffer drop the HTML that was buffered for this session id.
            sessionContext.getSessionBuffer().reactOnCloseSession(m_sessionId);

         }
      }

      // Processes are destroyed and any persisted copy removed unless persistence is active and a
      // persisted session exists for this id (another node may go on with it). In that case the
      // processes are left alone and only the references below are dropped.
      boolean hasTimedOutButPersisted = (SerPersister.isActivated() && SerPersister.checkIfPersistedSessionExists(m_sessionId));
        
      // destroy all InteractionProcesses
      if (!hasTimedOutButPersisted) 
      {
         // elements() enumerates the values, so each InteractionProcess is destroyed in turn.
         Enumeration keys = m_processes.elements();

         while (keys.hasMoreElements())
         {
            InteractionProcess interactionProcess = (InteractionProcess)keys.nextElement();
            interactionProcess.destroy();
         }
         
         // delete persisted session if persistence is used
         if (SerPersister.isActivated()) 
         {
            // Persisted state is removed only on this branch, where the processes were destroyed
            // as well.
            SerPersister.removePersistedSession(m_sessionId);
         }
      }
        
      // The references are dropped on both branches, so this object cannot be used again after
      // destroy.
      m_processes = null;
      m_firstInteractionProcess = null;
      m_loader = null;

      if(m_lookupContext != null)
      {
         // Done before the field is nulled so that the context can release what it still refers
         // to.
         m_lookupContext.releaseAllReferences();
      }

      m_lookupContext = null;
      m_interactionSessionMgr = null;
      m_xmlDataManager = null;
   
      return;
   }
   
	/**
    * Destroys InteractionProcess with given id.
    */
	public void destroyProcess(String processId)
	{
		// Only removes the table entry; the process object itself is not destroyed here.
		m_processes.remove(processId);
		
		// if this was last InteractionProcess of session remove it
		if(m_processes.size() == 0)
		{
			// When the last process is gone, the whole session is handed back to the manager for
			// removal.
			m_interactionSessionMgr.removeSession(m_sessionId);
		}
	}
   
	public int getNumberOfProcesses()
	{
		return m_processes.size();
	}
    
   public ILookupContext getLookupContext()
   {
      return m_lookupContext;
   }
    
   /**
    * Returns an array of all currently available process Ids.
    */
   public String[] findProcessIds()
   {
      // get all process ids and store them into an array
      String[] processIds = new String[m_processes.size()];
      // The ids are read from the process objects, not from the table keys, and the array is sized
      // from the table before the values are enumerated.
      Enumeration keys = m_processes.elements();
   
      int index = 0;
      while (keys.hasMoreElements())
      {
         InteractionProcess interactionProcess = (InteractionProcess)keys.nextElement();
         processIds[index] = new String(interactionProcess.getProcessId());
         index++;
      }
    
      return processIds;
   }
   
   ////////////////////////////////////////////////////////////////////////////////////////////////
   ///                                                                                          ///
   /// Implements the interface IDynamicPageMgmt.                                               ///
   ///                                                                                          ///
   ////////////////////////////////////////////////////////////////////////////////////////////////
   public void addDynamicPage(String xmlCode, String pageName)
   {
      // A null applicationProject is stored as is in the page info.
      addDynamicPage(xmlCode, pageName, null);
   }

   public void addDynamicPage(String xmlCode, String pageName, String applicationProject)
   {
      // An empty prefix keeps the page in this session only; nothing is saved beyond it.
      addDynamicPageInternally(xmlCode, pageName, applicationProject, "");
   }
   
   /**
    * The prefix both marks the page for saving beyond the session and becomes part of its buffer
    * and storage names.
    */
   public void addDynamicPageCrosssSession(String xmlCode, String pageName, String applicationProject)
   {
      addDynamicPageInternally(xmlCode, pageName, applicationProject, "com.zallador.cis.crosssession.");
   }

   public void addDynamicPageSystemWide(String xmlCode, String pageName,
         String applicationProject) {
      addDynamicPageInternally(xmlCode, pageName, applicationProject,
            "com.zallador.cis.system.");
   }

   private void addDynamicPageInternally(String xmlCode, String pageName,
         String applicationProject, String prefix)
   {
      // XML predefines no &nbsp; entity, so it is turned into the no-break space character before
      // the layout goes to HTMLGenerator.
      try
      {
         // replace "&nbsp;" with "\u00a0"
         xmlCode = StringMgmt.replaceInString("&nbsp;", "\u00a0", xmlCode);
         
         ServerLog.append("I", "InteractionSessionContext.addDynamicPage(): Dynamic creation of page " + pageName);
         
         HTMLGenerator htmlg = new HTMLGenerator();
         htmlg.setFlagShrink(true);
         // Shrinking is switched on before generation; the generator's protocol then supplies the
         // JS libraries and access paths used below.
         String html = htmlg.generateHTML(xmlCode);
         // Builds a separate JS library page from the cscform template, using the libraries the
         // generated page needs.
         String htmlJLIBS = HTMLGenerator.generateCSC(htmlg.getProtocol().getJsLibs(),"../HTMLBasedGUI/general/cscform.html");
         // The csc.html placeholder in the main HTML is replaced by whatever addHTML returns for
         // the buffered JS page. For example, page "Orders" with the cross-session prefix is
         // buffered under the key "com.zallador.cis.crosssession.Orders_JLIBS".
         html = StringMgmt.replaceInString("../HTMLBasedGUI/general/csc.html",
            m_interactionSessionMgr.findCISessionContext(m_sessionId).getSessionBuffer().addHTML(prefix+pageName+"_JLIBS", htmlJLIBS.getBytes("UTF-8")),
            html);
         
         if(ServerLog.inDebugMode())
         {
            ServerLog.append("D", "InteractionSessionContext.addDynamicPage(): XML layout is:\n" + xmlCode);
            ServerLog.append("D", "InteractionSessionContext.addDynamicPage(): Generated HTML is:\n" + html);
            ServerLog.append("D", "InteractionSessionContext.addDynamicPage(): JLib is:\n" + htmlJLIBS);
         }
         
         String[] resources = htmlg.getProtocol().getAccessPaths();

         if(ServerLog.inDebugMode())
         {
            for(int i=0; i<resources.length; i++)
            {
               ServerLog.append("D", "InteractionSessionContext.addDynamicPage(): " + resources[i]);
            }
         }
         
         // store html and xml in buffered page store
         DPMDynamicPageInfo info = new DPMDynamicPageInfo();
         info.xml = xmlCode;
         info.html = html;                     // #1: main body HTML code          
         info.htmlJLIBS = htmlJLIBS;           // #2: dyndiv JLIBS HTML code         
         info.generatedXML = htmlg.getGeneratedXML();
         info.accessPaths = resources; 
         info.applicationProject = applicationProject;
         
         // The local entry uses the bare page name, even when a prefix applies.
         m_dynamicPageInfos.put(pageName, info);
         
         if (prefix.equals("com.zallador.cis.system.")
               || prefix.equals("com.zallador.cis.crosssession."))
         {
            // store beyond this session
            info.save(prefix + pageName);
         }
      }
      catch (Throwable t)
      {
         ServerLog.appendException(t);
         // Any Throwable is logged and then rethrown wrapped. Because the method declares nothing,
         // DelegateError must be unchecked, so callers need no catch clause.
         throw new DelegateError(t);
      }
   }

   public DPMDynamicPageInfo getDynamicPageInfo(String pageName)
   {
      DPMDynamicPageInfo dpi =
         (DPMDynamicPageInfo)m_dynamicPageInfos.get(pageName);
      
      if (dpi == null)
      {
         
         // Only prefixed names can be loaded from outside; for example
         // "com.zallador.cis.system.Orders" is loaded and then cached here under that full name,
         // while a bare unknown name returns null.
         if (pageName.startsWith("com.zallador.cis.system.")
               || pageName.startsWith("com.zallador.cis.crosssession."))
         {
            // load page stored beyond this session
            dpi = DPMDynamicPageInfo.load(pageName);
         }
         
         if (dpi != null)
         {
            m_dynamicPageInfos.put(pageName, dpi);
         }
      }

      return dpi;
   }

   public boolean containsDynamicPage(String pageName)
   {
      boolean contains = m_dynamicPageInfos.containsKey(pageName);

      if (!contains)
      {
         // The fallback asks the shared store for any name, prefixed or not.
         contains = DPMDynamicPageInfo.containsDynamicPage(pageName);
      }

      return contains;
   }
    
   public void removeDynamicPage(String pageName)
   {
      if(ServerLog.inDebugMode())
      {
         ServerLog.append("D", "InteractionSession.removeDynamicPage(): name " + pageName);
      }

      m_dynamicPageInfos.remove(pageName);
      // Removes the page both from this session and from the store kept beyond it.
      DPMDynamicPageInfo.removeDynamicPage(pageName);
   }

   public void clearDynaymicPages()
   {
      if(ServerLog.inDebugMode())
      {
         ServerLog.append("D", "InteractionSession.clearDynamicPages() called ");
      }

      m_dynamicPageInfos.clear();
      // Clears the shared store as well, not only this session's pages.
      DPMDynamicPageInfo.clear();
   }

   public String createURLString(String pageName)
   {
      // For example, "Orders" in session "S1" gives
      // "/servlet/StartDynamicPage?PAGENAME=Orders&SESSIONID=S1".
      return "/servlet/StartDynamicPage?PAGENAME="+pageName+"&SESSIONID="+m_sessionId;
   }
   
   public String createURLStringOfCrossSessionPage(String pageName)
   {
      // No SESSIONID is added; the prefixed name is the one under which getDynamicPageInfo loads
      // the saved page.
      String str = "/servlet/StartDynamicPage?PAGENAME="+
            "com.zallador.cis.crosssession." + pageName;
      return str; 
   }

   public String createURLStringOfSystemWidePage(String pageName) {
      // For example, "Orders" gives
      // "/servlet/StartDynamicPage?PAGENAME=com.zallador.cis.system.Orders".
      String str = "/servlet/StartDynamicPage?PAGENAME="
            + "com.zallador.cis.system." + pageName;
      return str;
   }

   public String createURLString(String pageName, DPMURLParameter[] parameter)
   {
      String str = createURLString(pageName); 
      // Parameters are appended in array order as written, for example {a,1},{b,2} adds
      // "&a=1&b=2"; an empty array gives the plain session URL.
      for(int i=0; i<parameter.length; i++)
      {
         str += "&" + parameter[i].m_name + "=" + parameter[i].m_value;
      }
      return str;
   }
   ////////////////////////////////////////////////////////////////////////////////////////////////
   ///                                                                                          ///
   /// End implementation of the interface IDynamicPageMgmt.                                    ///
   ///                                                                                          ///
   ////////////////////////////////////////////////////////////////////////////////////////////////

   public long getStampCounter()
   {
      return m_stampCounter;
   }

   /**
    * Returns the value after the increment and also refreshes the activity time, unlike
    * getStampCounter.
    */
   long advanceStampCounter()
   {
      // advance stamp counter by 1
      m_stampCounter++;
      
      // update last activity time
      setLastActivityTime(new Date().getTime());
      
      return m_stampCounter;
   }

   public long getLastModelStamp()
   {
      return m_lastModelStamp;
   }
   
   public void setLastModelStamp(long lastModelStamp)
   {
      m_lastModelStamp = lastModelStamp;
   }

   String getSAMLArtifact()
   {
      return m_SAMLArtifact;
   }
   
   void setSAMLArtifact(String SAMLArtifact)
   {
      if (SAMLArtifact != null)
      {
         m_SAMLArtifact = SAMLArtifact;
      }
   }

   /**
    * Copies id, info, destroyed flag and stamp counter only; the logon and activity times are not
    * transferred.
    */
   void serialize(SerSession serSession)
   {
      // copy flat fields 
      serSession.setSessionId(m_sessionId);
      serSession.setInfo(m_info);
      serSession.setIsDestroyed(m_isDestroyed);
      serSession.setStampCounter(m_stampCounter);

      // subsession related
      Collection processCollection = m_processes.values();

      Iterator iter = processCollection.iterator();
      while (iter.hasNext())
      {
         InteractionProcess interactionProcess = (InteractionProcess)iter.next();
         SerSubsession serSubsession = new SerSubsession();
         // Each process fills its own SerSubsession, one per table entry.
         interactionProcess.serialize(serSubsession);
         serSession.addSerSubsession(serSubsession);
      }

      // session context related
      SessionContext sessionContext = 
         (SessionContext)m_lookupContext.lookup(SessionContext.S_BIND_SESSIONCONTEXT2, false);
      // The SessionContext and the lookup context's HA strings travel with the SerSession.
      serSession.passSessionContext(sessionContext);
      serSession.setXciContextStrings(m_lookupContext.getHAStrings());
   }


   void deserialize(long lastModelStamp, SerSession serSession)
   {
      // copy flat fields 
      m_sessionId = serSession.getSessionId();
      m_info = serSession.getInfo();
      m_isDestroyed = serSession.getIsDestroyed();
      m_stampCounter = serSession.getStampCounter();
      m_lastModelStamp = lastModelStamp;
      
      // The HA strings are restored before the processes are recreated, and the SessionContext is
      // resumed after them.
      m_lookupContext.restoreHAStrings(serSession.getXciContextStrings());
      
      // subsession related
      Collection serSubsessionCollection = serSession.getSerSubsessions();

      Iterator iter = serSubsessionCollection.iterator();
      while (iter.hasNext())
      {
         // create empty InteractionProcess
         SerSubsession serSubsession = (SerSubsession)iter.next();
         // create=true reuses a process with this id if one exists and otherwise creates a
         // non-persistent one, then fills it from the subsession.
         InteractionProcess interactionProcess = 
            getInteractionProcess(serSubsession.getSubSessionId(),true);

         interactionProcess.deserialize(serSubsession);
      }

      // resume session context 
      SessionContext sessionContext = (SessionContext)
         m_lookupContext.lookup(SessionContext.S_BIND_SESSIONCONTEXT2, false);
      serSession.depassSessionContext(sessionContext);
   }

   /**
    * Create a new InteractionProcess with the given id. Plain
    * InteractionProcesses are executed in the context of the session's class 
    * loader.
    */
   private InteractionProcess createInteractionProcess(String processId, boolean isModellessProcess)
   {
      // Every process receives the session's class loader, so its code runs in that loader's
      // context.
      InteractionProcess interactionProcess = new InteractionProcess(processId, this, m_loader, isModellessProcess);
      
      synchronized(m_processes)
      {
         m_processes.put(processId,interactionProcess);
      }
      
      if (m_firstInteractionProcess == null)
      {
         // The first InteractionProcess of a session can not have an 
         // antecessor. It is its own antecessor.
         m_firstInteractionProcess = interactionProcess;
      }
      
      // Save the reference to the first known InteractionProcess with each 
      // InteractionProcess.
      interactionProcess.setFirstInteractionProcess(m_firstInteractionProcess);
         
      return interactionProcess;
   }     
}
