/*
 * Connects a server-side page adapter to an NDO manager, which is stored under one fixed key in
 * the subsession context, so every adapter of a subsession shares it. Property reads and writes,
 * method calls and valid-value lookups are passed to that manager together with the page context
 * that initAdapterData activates. Each request runs in phases. Data transfer start clears queued
 * methods and listeners. The invoke phase runs queued methods, and the invoke phase end falls back
 * to processAsDefault when no method ran. After every page call, the manager's output message and
 * navigation commands are turned into status bar text, popups or page switches. serialize and
 * deserialize save and restore the NDO as XML, together with binding and blob-manager state.
 */
package com.zallador.cis.adapter;

import com.zallador.cis.adapter.ndo.NDOBindingStateMap;
import com.zallador.cis.adapter.ndo.NDOMethod;
import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.adapter.ndo.XCIDocument;
import com.zallador.cis.adapter.ndo.XCIMovableCols;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.gui.util.XCIPageUtil;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.CheckAccessPath;
import com.zallador.cis.server.IAdapter;
import com.zallador.cis.server.IAdapterListener;
import com.zallador.cis.server.IControlPropertyAccess;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.IDynamicAccessFindValidValues;
import com.zallador.cis.server.IInteractionProcess;
import com.zallador.cis.server.InteractionProcess;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.adapterlistener.IPDFFOPListener;
import com.zallador.cis.server.serialization.ISerAdapter;
import com.zallador.cis.server.serialization.SerAdapter;
import com.zallador.cis.server.serialization.SerPageContext;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.INTERACTIONOBJECTInfo;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.PropertyValue;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.workplace.IMFWorkplaceNatpageListener;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Holds per-page request state in plain fields. Many methods read or write the shared
 * m_methodWasCalledDuringRequest flag, which decides whether default processing still has to run
 * at the end of the invoke phase.
 */
public abstract class AbstractNDOAdapter extends Adapter implements INDOAdapter
      , IDynamicAccessFindValidValues
      , IMethodProcessorContext
      , IControlPropertyAccess
{
   /**
    * Key for binding states stored with the serialized adapter. It is built from the class name
    * plus a suffix, so it differs from the blob-state key.
    */
   private final   static   String           S_ADVANCED_BINDING_STATE   = AbstractNDOAdapter.class.getName()+".advancedBindingState";
   private final   static   String           S_BLOB_MANAGER_STATE   = AbstractNDOAdapter.class.getName()+".blobManagerState";
   /**
    * Popup type values compared with m_njxPopupType in doSwitchToPage. BMPOPUP and BMPANEL force a
    * plain popup even when page popups are configured.
    */
   public    static final    String  PAGEPOPUP = "PAGEPOPUP";
   public    static final    String  BMPOPUP = "BMPOPUP";
   public    static final    String  BMPANEL = "BMPANEL";
   /**
    * Returned by activatePage in initAdapterData and stays null until that succeeds. Almost every
    * manager call passes it.
    */
   private    PageContext m_pageContext = null;
   /**
    * Stays false until the first page call. While false, invokeMethod runs xciInit instead of the
    * requested method and turns off the thousand separator.
    */
   private boolean m_initCalled = false;
   /**
    * Read from the configuration on every initAdapterData. When true, handleSuppressStatusbarReset
    * does nothing.
    */
   private boolean m_resetStatusbarOnInternalEvents = false;
   private String m_projectName;
   /**
    * Set after "nat:page.end" has been invoked. The next call then runs xciInit, and inside the
    * workplace it refreshes the "CONTENT" target.
    */
   private boolean m_suspended = false;
   /**
    * True only while deserialize runs, including its early return. The finally block there resets
    * it.
    */
   private boolean m_deserializing = false; 
   
   /**
    * These four helpers are rebuilt by initProperties on each initAdapterData call, so
    * deserialization replaces them.
    */
   private    XCIService        m_xciService       = null;
   private    XCIDocument       m_xciDocument           = null;
   private    XCIStaticBlobs    m_xciStaticBlobs = null;
   private    XCIMovableCols       m_xciMovableCols = null;

   /**
    * Reset at data transfer start and set by every page call. reactOnInvokePhaseEnd reads it to
    * decide whether processAsDefault still runs.
    */
   private boolean m_methodWasCalledDuringRequest = false;
   /**
    * Set when a "modal" navigation opens a popup. The next processAsDefault then invokes
    * xciProcessAsDefault even though a method already ran, and clears the flag.
    */
   private boolean m_executeNextProcessAsDefault = false;
   /**
    * True when the last handleNavigate processed at least one command. It suppresses default
    * processing at invoke end, the workplace listener lookup, process termination in endProcess,
    * and deserialize.
    */
   private boolean m_isNavigate = false;
   /**
    * True only during the first page call or a fresh init, and finally blocks reset it.
    * handleNavigate then asks the addons to show a loading page if there are commands.
    */
   private boolean m_showLoadingPageOnPageSwitch = false;
   
   /**
    * Popup settings from setNjxPopup are used by the next "modal" navigation and then reset by
    * unsetNjxPopup. The value -1 counts as unset because only positive values trigger explicit
    * popup features.
    */
   private String m_njxPopupType = "";
   private int m_njxPopupHeight = -1;
   private int m_njxPopupWidth = -1;
   private int m_njxPopupTop = -1;
   private int m_njxPopupLeft = -1;
   private String m_njxPopupTitle = null;
   private String m_njxPopupFeatures = null;
   private String m_njxtheme = "light";
   /**
    * Found after an xciInit call, notified in reactOnInvokePhaseEnd, and cleared at each invoke
    * phase start.
    */
   private IMFWorkplaceNatpageListener m_workplaceNatpageListener = null;
   
   /**
    * Discarded and set to null by internalDestroy. initAdapterData creates a new one when it finds
    * null.
    */
   private    NDOAdapterBinding m_binding              = new NDOAdapterBinding(this);
   /**
    * When false, both invokeMethod variants that reach the manager return without calling the
    * page.
    */
   private    boolean           m_callActive          = true;
   private boolean m_destroyProcess = false;

   /**
    * Ten slots for methods queued for default processing. putProcessAsDefaultMethod and
    * getProcessAsDefaultMethod ignore indices 10 and above.
    */
   private NDOMethod         [] m_processAsDefaultMethods = new NDOMethod         [] {null,null,null,null,null,null,null,null,null,null}; 
   /**
    * Each listener receives xciProcessAsDefault once in processAsDefault, and then the list is
    * cleared.
    */
   private List<IDynamicAccess>        m_processAsDefaultListener  = new ArrayList<IDynamicAccess>();
   /**
    * Set by a status bar help request. processAsDefault then skips all page calls, output messages
    * are not shown, and reactOnInvokePhaseEnd clears the flag again.
    */
   private boolean m_skipServerEvents = false;
   /**
    * Handled directly by this adapter without the manager, and saved with the serialized adapter.
    */
   private String m_xcipdfpageprop = null;

   @Override
   public void init()
   {
      // The base class is initialised first. initAdapterData(false) then creates or looks up the
      // manager, activates the page and applies any initial navigation.
      super.init();
      initAdapterData(false);
   }

   public boolean isNatUpperCase()
   {
      String sessionId = findSessionId();
      // A session id starting with "NUPP" forces upper case whatever the configuration says. For
      // example, "NUPP123" gives true.
      if (sessionId!=null && sessionId.startsWith("NUPP")) return true;
      return CISConfig.getInstance().getNatUpperCase();
   }

   public boolean isNotifyparentonpopupclosed() {
      return CISConfig.getInstance().isNotifyparentonpopupclosed();
   }

   public boolean isDeserializing() {
      return m_deserializing;
   }
   
   public String findLayoutName()
   {
      return m_pageName;   
   }
   
   public String[] findPropertiesNotToBeCollected()
   {
      // Internal members excluded from property collection so they are never read as page data.
      return new String[]{ "processAsDefaultMethod" ,  "pageContext"   ,  "nDOManager", "methodWasCalledDuringRequest"     };
   }
   
   public String[] findDynamicAccessProperties()
   {
      // Before a manager is bound, an empty list is returned instead of passing the call on.
      if (!isInited()) return new String[]{};
      return getNDOManager().findDynamicAccessProperties( m_pageContext );
   }
   
   public Class getClassForProperty( String name )
   {
      if (!isInited()) return null;
      return getNDOManager().getClassForProperty( name );
   }

   public Object getPropertyValue( String name )
   {
		  // Checked before the init test, so this property works even when no manager is bound.
		  if ("xcipdfpageprop".equalsIgnoreCase(name)) return m_xcipdfpageprop;
   
      if (ServerLog.inDebugMode())  ServerLog.append("D","AbstractNDOAdapter.getPropertyValue "+name);
      // Goes through getXciParameters, which creates the xciParameters child in the NDO if it is
      // missing.
      if ("XCIPARAMETERS".equalsIgnoreCase(name)) return getXciParameters();
      if (!isInited()) return null;
      return getNDOManager().getPropertyValue(m_pageContext, name);      
   }
   
   public void setPropertyValue( String name, Object value )
   {
      if ("xcipdfpageprop".equalsIgnoreCase(name)) {
         m_xcipdfpageprop = (String)value;
         return;
      }
      if (ServerLog.inDebugMode()) {
         // password fields of natpages are not logged
         if((!NDOUtil.isNatpageUrl(m_adapterName) || !NDOUtil.isNatpagePasswordField(name)) && (!NDOUtil.isSecureNatloginUrl(m_adapterName) || !NDOUtil.isSecureNatloginPasswordField(name)))
            ServerLog.append("D","AbstractNDOAdapter.setPropertyValue "+name+(value==null?"null":value.toString() ));
      }
      // Without a manager the write is dropped silently.
      if (!isInited()) return;
      try {
         getNDOManager().setPropertyValue(m_pageContext, name,    value );
         return;
      }
      catch (Throwable th) {
         // Every throwable from the manager is wrapped in DelegateError, so callers see a single
         // error type.
         throw new DelegateError(th);
      }
   }

   public void invokeMethod(String methodName)
   {
      // For method names not handled by a prefix branch, status property focus is reset before the
      // call when the configuration asks for it.
      boolean resetStatuspropFocus = CISConfig.getInstance().isResetStatuspropFocus();
      
      // Method names with this prefix are ignored entirely.
      if (methodName.startsWith("xyzzyxxyzzyxxyzzyx")) {
         return;
      }
      else if (methodName.startsWith("showDocumentFor")) {
         // The method name ends with a document name. For example,
         // "showDocumentForInvoice".substring(15) gives "Invoice", because 15 is the length of the
         // prefix.
         showDocumentFor(methodName.substring(15));
         return;
      }
      else if (methodName.startsWith("showPDFIn")) {
          // Unlike showDocumentFor, this branch does not return. The full name "showPDFInX" is
          // still sent to the page at the end, only without the status property reset.
          showPDFIn(methodName.substring(9));
     	  resetStatuspropFocus = false;
      }
      else if (methodName.equalsIgnoreCase("__ZZZinternal")) {
         if (ServerLog.inDebugMode()) ServerLog.append("D","AbstractNDOAdapter.invokeMethod()"+methodName);
         // Internal calls only mark the request as handled, so invoke-end default processing is
         // skipped, and they suppress the status bar reset. __ZZZinternal also clears status
         // property focus.
         m_methodWasCalledDuringRequest = true;
         handleSuppressStatusbarReset(true);
         handleStatuspropFocus();
         return;
      }
      else if (methodName.equalsIgnoreCase("__ZZZinternalProcessDefault")) {
         if (ServerLog.inDebugMode()) ServerLog.append("D","AbstractNDOAdapter.invokeMethod()"+methodName);
         m_methodWasCalledDuringRequest = true;
         handleSuppressStatusbarReset(true);
         return;
      }
      else if (resetStatuspropFocus) handleStatuspropFocus();
      // navigate=true, so navigation commands produced by the page method are applied afterwards.
      invokeMethod(methodName, true);
   }
       
   public void reactOnDataTransferStart() {
       super.reactOnDataTransferStart();
       // Per-request state is cleared before the new request's data arrives, so methods or
       // listeners queued in the previous request are not run again.
       m_methodWasCalledDuringRequest = false;
       clearNDOMethods();
       m_processAsDefaultListener.clear();
   }
   
   public void reactOnDataTransferEnd()
   {
      if (ServerLog.inDebugMode()) ServerLog.append("D","AbstractNDOAdapter.reactOnDataTransferEnd() "+m_pageName);
      super.reactOnDataTransferEnd();
   }

   public void reactOnInvokePhaseStart()
   {
      if (ServerLog.inDebugMode()) ServerLog.append("D","AbstractNDOAdapter.reactOnInvokePhaseStart() "+m_pageName);
      // Cleared on every invoke phase, so a listener is notified only in the request whose xciInit
      // found it.
      m_workplaceNatpageListener = null;
      if (!isInited()) return;
      
      // Queued methods run before the base class phase. If the page has never been initialised,
      // xciInit runs first.
      if (hasNDOMethods()) {
         if (!m_initCalled) {
            invokeMethod("xciInit", true);
         }
         m_methodWasCalledDuringRequest = true;
         invokeNDOMethods( m_processAsDefaultMethods, callNDOMethodWithBinding() );
         clearNDOMethods();
      }

      super.reactOnInvokePhaseStart();

      INTERACTIONOBJECTInfo info = findInteractionObjectInfo();
      // When another interaction object changed, the previous adapter gets a "reactOnSwitchTo"
      // call built from the capitalised page name. For example, page "orders" gives
      // "reactOnSwitchToOrders". Navigation is disabled so that the next
      // handlePostInvokeProcessing skips handleNavigate once.
      if (info!=null && info.isNotifyChanged())
      {
         info.setNotifyChanged(false);
         info.setNavigationDisabled(true);
         IAdapter previousInteractionObject = info.getPreviousInteractionObject();
         info.setPreviousInteractionObject(null);
         if (previousInteractionObject instanceof IDynamicAccess)
         {
            StringBuilder method = new StringBuilder();
            method.append("reactOnSwitchTo");
            method.append(StringMgmt.firstCharToUpperCase( info.getPageName() ));
            ((IDynamicAccess)previousInteractionObject).invokeMethod(     method.toString() );
         }
      }
   }
   
   public void reactOnInvokePhaseEnd()
   {
       if (hasNDOMethods() || !m_processAsDefaultListener.isEmpty()) {
          // the methods must call processAsDefault() if they called methods like openIdValueCombo which expect explicite processAsDefault-Calls !!
          m_methodWasCalledDuringRequest = false;
       }
       // Default processing runs only when no method was called and the last call did not
       // navigate.
       if (!m_methodWasCalledDuringRequest && !m_isNavigate) {
          if (ServerLog.inDebugMode()) ServerLog.append("D","AbstractNDOAdapter.reactOnInvokePhaseEnd() "+m_pageName+" methodWasCalledDuringRequest is false");
          processAsDefault();
       }
       if (m_workplaceNatpageListener!=null) {
          // The workplace listener is told about this adapter after default processing, so it sees
          // the page after xciInit and any default method.
          m_workplaceNatpageListener.reactOnPageInit(this);  
       }
       if (isInited()) {
          // Session parameters are copied into the addons on every request as strings, for example
          // "true" or "false" for xciemfm. xcithsepch is set only when it is non-null.
          SessionParams sessionParams = m_pageContext.getApplicationContext().getSessionParams();
          getCISAddons().setPropertyValue("xciemfm", ""+sessionParams.isEmfm());
          if (sessionParams.getThsepch()!=null) getCISAddons().setPropertyValue("xcithsepch", ""+sessionParams.getThsepch());
       }
       // Ends a status bar help request. The skip flag is cleared and the status bar reset is
       // re-enabled.
       if (m_skipServerEvents) {
          m_skipServerEvents = false;
          handleSuppressStatusbarReset(false);
       }
       super.reactOnInvokePhaseEnd();
   }

   public void reactOnDataCollectionEnd()
   {
      super.reactOnDataCollectionEnd();
      if (!isInited()) return;
      // After the base class has collected the response data, the manager's data for this page is
      // reset.
      getNDOManager().resetData( m_pageContext );
   }

   public void openIdValueCombo()
   {
      // Opening a combo needs default processing to have run first, unless a method already ran in
      // this request. The same rule applies to openIdValueComboOrPopup.
      if (!m_methodWasCalledDuringRequest) {
         processAsDefault();
      }
      super.openIdValueCombo();
   }

   public void openIdValueComboOrPopup()
   {
      if (!m_methodWasCalledDuringRequest) {
         processAsDefault();
      }
      super.openIdValueComboOrPopup();
   }

   public void processAsDefault()
   {
      // During a status bar help request no page code runs. The call is marked as handled, and the
      // base class processAsDefault is skipped as well.
      if (m_skipServerEvents) {
         m_methodWasCalledDuringRequest = true;
         handleSuppressStatusbarReset(true);
         return;
      }
      if (isInited()) {
         if (ServerLog.inDebugMode()) ServerLog.append("D","AbstractNDOAdapter.processAsDefault()");
         // Order: queued NDO methods, then registered listeners, then a skipped page popup. Each
         // of them marks the request as handled, which prevents the final xciProcessAsDefault.
         if (hasNDOMethods()) {
            m_methodWasCalledDuringRequest = true;
            handleSuppressStatusbarReset(false);
            invokeNDOMethods( m_processAsDefaultMethods, callNDOMethodWithBinding() );
            clearNDOMethods();
         }
         if (!m_processAsDefaultListener.isEmpty()) {
            m_methodWasCalledDuringRequest = true;
            handleSuppressStatusbarReset(false);
            for (IDynamicAccess method : m_processAsDefaultListener ) {
               method.invokeMethod("xciProcessAsDefault");
            }
            m_processAsDefaultListener.clear();
         }
         if (super.hasSkippedPagePopup()) {
            m_methodWasCalledDuringRequest = true;
            super.openSkippedPagePopup();
         }
         // Example: with one queued method the flag is true, so xciProcessAsDefault runs only if a
         // modal navigation set m_executeNextProcessAsDefault. With nothing queued it always runs
         // once.
         if (!m_methodWasCalledDuringRequest || m_executeNextProcessAsDefault){
            m_executeNextProcessAsDefault = false;
            invokeMethod("xciProcessAsDefault");
         }
      }
      super.processAsDefault();
   }

   public void closeTitleBarPopup()
   {
      super.closeTitleBarPopup();
   }


   public void endProcess(boolean invokeClose)
   {
      // A session whose id starts with "TEMP" skips xciClose and goes straight to ending the
      // session.
      boolean tempSession = m_interactionProcess.getSessionId() !=null &&m_interactionProcess.getSessionId().startsWith("TEMP");
      // Reset before xciClose, so if xciClose navigates to another page, the process is not ended
      // here.
      m_isNavigate = false;
      if (!tempSession && invokeClose) {
         invokeMethod("xciClose");
      }

      if (!m_isNavigate) {
         boolean isSessionEnd = false; 
         if (tempSession || isRunningInWorkplace()) {
            isSessionEnd = true;
         }  
         // Inside a popup only the page is closed. Outside a popup, temporary or workplace
         // sessions end the process, and any other case throws XCIEndProcessException for the
         // caller to handle.
         if (super.isRunningInPopup()) {
        	 closePage();
        	 return;
         }

         if (isSessionEnd) {
            super.endProcess();
         }
         else {
            throw new XCIEndProcessException();
         }
      }
   }
   
   public void endProcessNoClose() {
	   endProcess(false);
   }

   public void endProcess()
   {
	   endProcess(true);
   }

   public void closePagePopupJS()
   {
	   endProcess();
   }

   public void reactOnPopupClosedByUser() 
   {
      // The page can name its own end method through the service setting popupendmethod. Otherwise
      // xciClose is used. navigate=false, so commands from that method are not applied here.
      String endMethod = m_xciService.get("popupendmethod");
      if (endMethod==null || endMethod.length()==0) endMethod = "xciClose";
      invokeMethod(endMethod, false);
      super.reactOnPopupClosedByUser();
   }

   public Object getXciParameters()
   {
      if (!isInited()) return null;
      // The child is created on first access, so callers receive a parameters object rather than
      // null while the manager is bound.
      if (getNDOManager().getPropertyValue(m_pageContext, "xciParameters")==null) {
         m_pageContext.getNDO()
                      .getData()
                      .createChild("xciParameters");
      }
      return getNDOManager().getPropertyValue(m_pageContext, "xciParameters");
   }

   public String getXciErrorMessage()
   {
      if (!isInited()) return "";
      return getNDOManager().getErrorMessage(m_pageContext);
   }
   
   public String getNjxtheme() {
      return m_njxtheme;
   }

   public void setNjxtheme(String m_njxtheme) {
      this.m_njxtheme = m_njxtheme;
   }

   public void setActivateInternalMethodCalls(boolean m_callActive)
   {
      this.m_callActive = m_callActive;
   }

   /**
    * Runs queued methods in one manager call. The first-call setup matches invokeMethod, but it
    * does not replace anything with xciInit.
    */
   public void invokeNDOMethods(NDOMethod[] methods, boolean withBinding)
   {
      if (!isInited()) return;
      if (!m_initCalled) {
          SessionContext context = findCISSessionContext();
          if (context!=null) {
        	  context.setThousandSeparator(false);             
          }
         m_showLoadingPageOnPageSwitch = true;
         m_initCalled = true;
      }
      try {
         m_methodWasCalledDuringRequest = true;
         getNDOManager().invokeNDOMethodsInPage( m_pageContext, methods,    withBinding );
         handlePostInvokeProcessing(true);
      } catch (DelegateError error) {
         internalDestroy(false);
         throw error;
      } finally {
         m_showLoadingPageOnPageSwitch = false;
      }
   }
   
   private void internalDestroy(boolean callSuperDestroy)
   {
      // A popup adapter does nothing here, so the manager, binding and base adapter remain.
      if (super.isRunningInPopup()) return;
      // A local reference is kept for the NatDisconnect process destruction at the end.
      IInteractionProcess m_interactionProcess = this.m_interactionProcess;
      try {
          if (isInited()) {
             // With an adapter id only this page is removed from the shared manager. Without one,
             // the whole project is discarded, and further down the manager is unbound from the
             // subsession.
             if (m_interactionAdapterId != null && !m_interactionAdapterId.isEmpty()) {
                getNDOManager().removePage( m_pageContext );
             }
             else {
                getNDOManager().discard(m_projectName);
             }
          }
         if (m_binding!=null) m_binding.discard();
         if (m_xciStaticBlobs!=null) m_xciStaticBlobs.discard();
         if (m_xciMovableCols!=null) m_xciMovableCols.discard();
         m_binding = null;
         m_xciStaticBlobs = null;
         m_xciMovableCols = null;
         if (this.m_interactionProcess!=null)
         {
             if (isInited() && (m_interactionAdapterId == null || m_interactionAdapterId.isEmpty())) {
                bindNDOManager(null);
             }
             if (callSuperDestroy) super.destroy();
         }
      } catch (DelegateError ex) {
         // Cleanup errors are only logged, so destroy itself does not fail.
         ServerLog.append("E","AbstractNDOAdapter.destroy() failed with:");
         ServerLog.appendException(ex.getReference());
      }
      // The whole interaction process is destroyed only on a real destroy of a page whose name
      // contains "NatDisconnect", after setDestroyProcess(true). The flag is reset so this happens
      // once.
      if (callSuperDestroy && m_pageName!=null && m_pageName.indexOf("NatDisconnect")>=0 && m_destroyProcess) {
         m_destroyProcess = false;
         if(m_interactionProcess!=null) {
            m_interactionProcess.destroy();
         }
      }
   }
   
   private void invokeMethod(String methodName, boolean navigate)
   {
      if (!isInited()) return;
      if (!m_callActive) return;
      if (!m_initCalled) {
         SessionContext context = findCISSessionContext();
         if (context!=null) {
     		 context.setThousandSeparator(false);
         }
      }
      // before the first call and after nat:page.end the init method is invoked instead
      String invokedMethod = methodName;
      // Example: the first request calls "onSave" but "xciInit" runs. After "nat:page.end", the
      // next "onSave" also becomes "xciInit".
      if (!m_initCalled || m_suspended) {
         invokedMethod = "xciInit";
      }
      if (!m_initCalled) m_showLoadingPageOnPageSwitch = true;
      m_initCalled = true;
      try {
         m_methodWasCalledDuringRequest = true;
         getNDOManager().invokeMethodInPage( m_pageContext, invokedMethod );
         handlePostInvokeProcessing(navigate);
         // Uses the name actually invoked, so the workplace listener lookup happens whenever the
         // call became xciInit.
         handleWorkplaceListeners(invokedMethod);
         // Returning from suspension inside the workplace refreshes the "CONTENT" target.
         if (m_suspended && isRunningInWorkplace())  refreshTarget("CONTENT");
         m_suspended = false;
         // Compared against the requested name, and only after a successful call. Suspension
         // therefore starts on the next call.
         if ("nat:page.end".equalsIgnoreCase(methodName)) m_suspended = true;
      } catch (DelegateError error) {
         internalDestroy(false);
         throw error;
      } finally {
         m_showLoadingPageOnPageSwitch = false;
      }
   }
   
   protected String getNDOPageName()
   {
      return XCIPageUtil.getPageNameOutOfClassName(m_adapterName);   
   }

   private boolean isInited() {
      // Inited means a manager is bound in the subsession context, not that this adapter has
      // finished its init.
      return (getNDOManager()!=null);
   }

   private void initAdapterData( boolean fromDeserialize )
   {
      
      m_pageName = getNDOPageName();
      m_projectName = findPageApplication();
      m_resetStatusbarOnInternalEvents = CISConfig.getInstance().getAlwaysResetStatusbar();
      // Queued methods and listeners are dropped, so a re-init starts without pending default
      // processing.
      m_processAsDefaultMethods = new NDOMethod[]{null,null,null,null,null,null,null,null,null,null}; 
      m_processAsDefaultListener.clear();

      PropertyValue[] values = CheckAccessPath.getInstance()
            .findPresetPropertyValues(    m_projectName,    m_pageName  );
      if (m_binding == null) {
         if (ServerLog.inDebugMode())  ServerLog.append("D","AbstractNDOAdapter.initAdapterData() recreate binding for "+m_adapterName);
         m_binding = new NDOAdapterBinding( this );
      }
      if (ServerLog.inDebugMode())  ServerLog.append("D","AbstractNDOAdapter.initAdapterData() bind adapter "+m_adapterName+" to binding "+System.identityHashCode(m_binding));
      m_binding.setAdapter(this);
      // The binding receives preset property values found for this project and page before the
      // helpers and manager properties are built.
      m_binding.init( values );
      // Must run before the evaluator check below, because it creates m_xciService.
      Properties properties = initProperties();

      if (ServerLog.inDebugMode()) ServerLog.append("D","AbstractNDOAdatper.init:"+toString());

      // HA restore of the NDO is needed only for a fresh init when the process requires it.
      // deserialize handles its own case.
      boolean haDeserialize = !fromDeserialize && m_interactionProcess.isHaDeserializeRequired();
      
      try {
         if (!isInited()) {
            // With the Java evaluator, the page handler class must be loadable from the current
            // session class loader. Otherwise NaturalPageHandlerException is thrown before any
            // manager is created.
            if (m_xciService.getEvaluatorClassname().equals(JavaNDOEvaluator.class.getName())) {
               ClassLoader classLoader = getClass().getClassLoader();
               if (InteractionSessionMgrFactory.isAlive()) {
                  classLoader = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
               }
               try {
                  classLoader.loadClass("com.zallador.cis.gui.generate.NATPAGEHandler");
               } catch (ClassNotFoundException e) {
                  throw new NaturalPageHandlerException();
               } 
            }
            
            NDOManager ndoManager = NDOManagerFactory.getFactory().createManager(    properties );
            // The manager is initialised with its own new binding. m_binding is given to the page
            // only in activatePage below. If init fails, the adapter state is torn down.
            if (ndoManager.init( m_projectName, m_pageName,   new NDOAdapterBinding( this ) ))
            {
               bindNDOManager(ndoManager);
               m_interactionProcess.applyPendingHASubsessionState(ndoManager);
            }
            else {
               if (ServerLog.inDebugMode()) ServerLog.append("D","AbstractNDOAdatper.initAdapterData: ndoManager.init() failed ndoManager="+ndoManager);
               internalDestroy(false);
            }
         }
         if (isInited()) {
            m_pageContext = lookupNDOManager().activatePage(
               m_projectName, m_pageName,
               m_interactionAdapterId,  m_binding
            );
            if (m_pageContext != null) {
               
               if (haDeserialize) { // in case of resuming HA session restore also the NDO of our adapter page
            	  getNDOManager().deserialize(m_pageContext, ((InteractionProcess)m_interactionProcess).getSession().getStampCounter() );
               }
               //set debug parameters on the page parameter structure
               SessionContext context = findCISSessionContext();
               String debugClientId = context.getDebugClientId();
               String debugHost = context.getDebugHost();
               String debugPort = context.getDebugPort();
               
               // Debug settings are copied into the page parameters only when a debug client id is
               // set.
               if (debugClientId != null && debugClientId.length() > 0) {
                  IDynamicAccess parameters = (IDynamicAccess) getXciParameters();
                  if (parameters != null) {
                     //add if debug parameters are defined
                     parameters.setPropertyValue("natdebugclientid", debugClientId);
                     parameters.setPropertyValue("natdebughost", debugHost);
                     parameters.setPropertyValue("natdebugport", debugPort);
                  }
               }
               
               //set the plibs on the page parameter structure
               String pLibs = context.getPLibs();
               if (pLibs != null && !pLibs.isBlank()) {
                  IDynamicAccess parameters = (IDynamicAccess) getXciParameters();
                  if (parameters != null) {
                     parameters.setPropertyValue("natplibs", pLibs);
                  }
               }
               
               
               // Processing is initialised with session and subsession ids before the static blobs
               // are attached to the page context.
               m_pageContext.initProcessing(findSessionId(), findSubsessionId());
               m_xciStaticBlobs.init(m_pageContext);
            }
         }
         // A fresh adapter applies initial navigation with the loading page enabled. On
         // deserialization, the page counts as initialised so the next call is not replaced by
         // xciInit, until deserialize restores the saved flag.
         if (!fromDeserialize) {
            m_showLoadingPageOnPageSwitch = true;
            handlePostInvokeProcessing( true );
         }
         else {
            m_initCalled = true;
         }
         // Without a page context the adapter cannot work, so its state is torn down.
         if (m_pageContext==null) {
            if (ServerLog.inDebugMode()) ServerLog.append("D","AbstractNDOAdatper.initAdapterData: pageContext is null internalDestroy called "+toString());
            internalDestroy(false);
         }
      } catch ( Error ex) {
         throw ex;
      }
      finally {
         m_showLoadingPageOnPageSwitch = false;
      }
   }

   private boolean callNDOMethodWithBinding() {
      return true;
   }
   
   private boolean hasNDOMethods() {
      // True if any of the ten slots holds a method.
      for (int i=0; i<10; i++) {
         if (m_processAsDefaultMethods[i]!=null) return true;
      }
      return false;
   }

   private void clearNDOMethods() {
      for (int i=0; i<10; i++) {
         m_processAsDefaultMethods[i] = null;
      }
   }
   
   /**
    * Read only in internalDestroy for NatDisconnect pages.
    */
   public void setDestroyProcess(boolean m_destroyProcess) {
      this.m_destroyProcess = m_destroyProcess;
   }

   /**
    * Stored until the next "modal" navigation, which uses them once and then resets them.
    */
   public void setNjxPopup(String njxPopupType, int njxPopupHeight, int njxPopupWidth, int njxPopupTop, int njxPopupLeft, String njxPopupTitle, String njxPopupFeatures) {
      this.m_njxPopupType = njxPopupType;
      this.m_njxPopupHeight = njxPopupHeight;
      this.m_njxPopupWidth = njxPopupWidth;
      this.m_njxPopupTop = njxPopupTop;
      this.m_njxPopupLeft = njxPopupLeft;
      this.m_njxPopupTitle = njxPopupTitle;
      this.m_njxPopupFeatures = njxPopupFeatures;
   }
   
   private void unsetNjxPopup() {
      this.m_njxPopupType = "";
      this.m_njxPopupHeight = -1;
      this.m_njxPopupWidth = -1;
      this.m_njxPopupTop = -1;
      this.m_njxPopupLeft = -1;
      this.m_njxPopupTitle = null;
      this.m_njxPopupFeatures = null;
   }
   
   public void destroy()
   {
      // The only path that also destroys the base adapter.
      internalDestroy(true);
   }
   
   public ValidValueLine[] findValidValuesFor(String property)
   {
      // Expects a non-empty property name. For example, "country" leads to the page method
      // "findValidValuesForCountry", and the values the manager holds after that call are
      // returned.
      String methodname = StringMgmt.toUpperCase(property.substring(0,1)) + property.substring(1);
      invokeMethod("findValidValuesFor"+methodname);
      return getNDOManager().getValidValues(m_pageContext);
   }
   
   public ValidValueLine[] findValidValues()
   {
      // Returns what the last page call left in the manager, without calling the page.
      return getNDOManager().getValidValues(m_pageContext);
   }
   
   public ValidValueLine[] getValidValues() {
      // Always an empty array; valid values come from findValidValues or findValidValuesFor.
      return new ValidValueLine[0];
   }
   
   /**
    * A parameterised call does not substitute xciInit and does not look up workplace listeners,
    * but it does apply navigation.
    */
   public void invokeMethod(String methodName, String parameter) {
      if (!isInited()) return;
      if (!m_callActive) return;
      m_methodWasCalledDuringRequest = true;
      if (CISConfig.getInstance().isResetStatuspropFocus()) handleStatuspropFocus();
      getNDOManager().invokeMethodInPage( m_pageContext, methodName, parameter );
      handlePostInvokeProcessing(true);
   }
   
   public boolean isRunningInWorkplace()
   {
      // The workplace is detected by whether its object is registered in the session lookup
      // context.
      Object instance = m_interactionProcess.getSessionLookupContext().lookup("compositeintegrator/IWorkplace",false);
      return (instance != null);
   }

   public void setMethodWasCalledDuringRequest( boolean m_methodWasCalledDuringRequest)
   {
      // Ignored before the first page call, so early callers cannot suppress the invoke-end
      // default processing.
      if (!m_initCalled) return;
      this.m_methodWasCalledDuringRequest = m_methodWasCalledDuringRequest;
   }
   
   public void setSuppressStatusbarReset(boolean reset) {
      handleSuppressStatusbarReset(reset);
   }
   
   public void putProcessAsDefaultMethod(int idx, NDOMethod method) {
      // Indices 10 and above are ignored. The read below returns null for them.
      if (idx<10) m_processAsDefaultMethods[idx] = method; 
   }
   
   public NDOMethod getProcessAsDefaultMethod(int idx) {
      if (idx>=10) return null; 
      return m_processAsDefaultMethods[idx];
   }

   public void registerProcessAsDefaultListener(IDynamicAccess method) {
      // Duplicates, as judged by equals, are not added, so each listener is called once per
      // processAsDefault.
      if (!m_processAsDefaultListener.contains(method))
         m_processAsDefaultListener.add(method);
   }
   
   private void handlePostInvokeProcessing( boolean navigate )
   {
      // Nothing to report without a page context.
      if (m_pageContext==null) return;
      handleSuppressStatusbarReset(false);
      handleOutputMessage();

      INTERACTIONOBJECTInfo info = findInteractionObjectInfo();
      // The disabled flag from the reactOnSwitchTo path suppresses navigation for one call and is
      // cleared here.
      if (info!=null && info.isNavigationDisabled())
      {
         info.setNavigationDisabled(false);
      }
      else if (navigate) {
    	  handleNavigate();
      }
   }

   private void handleWorkplaceListeners(String methodName) {
      // Reset on every call. A listener is kept only after a non-navigating xciInit.
      m_workplaceNatpageListener = null;
      if (m_isNavigate) return;
      if (!"xciInit".equalsIgnoreCase(methodName)) return;
      Object listener = 
          m_interactionProcess.getSessionLookupContext().lookup("compositeintegrator/IMFWorkplaceNatpageListener",false);
      if (listener instanceof IMFWorkplaceNatpageListener) {
         this.m_workplaceNatpageListener = (IMFWorkplaceNatpageListener)listener;
      }
      
   }
   public void reactonStatusBarHelpRequest() {
      // Both flags are set so invoke end skips default processing and the next page calls do not
      // overwrite the help text.
      m_skipServerEvents  = true;
      m_methodWasCalledDuringRequest = true;
      super.reactonStatusBarHelpRequest();
   }
   
   private void handleOutputMessage() {
      OutputMessage outputMessage = getNDOManager().getOutputMessage(m_pageContext);
      boolean msgstraighttext = getXciBinding().getMsgstraighttext();
      if (outputMessage.hasMessage()) {
         // A message is shown only when the help window is closed, server events are not skipped
         // and the reset is not suppressed. Otherwise the current bar stays unchanged.
         if (!getStatusBarHelpWindowOpen() && (!m_skipServerEvents ) && !getSuppressStatusbarReset()) {
            outputMessage( outputMessage.getMessageType(),  outputMessage.getShortText(),   outputMessage.getLongText(), msgstraighttext );
         }
      }
      else {
         super.resetOutputMessage();
      }
   }

   private void doSwitchToPage( NavigationInfo navcmd )
   {
      String method        = navcmd.getMode();
      String nextpage      = navcmd.getNextpage();

      // "close" closes a popup or layered popup. On a normal page it only clears the called flag.
      if (method.equalsIgnoreCase("close")) {
         if (isRunningInPopup() || (getCISAddons() != null && getCISAddons().getIsLayeredPopup())) {
            closePage();
         }
         else {
            m_methodWasCalledDuringRequest = false;
         }
         return;
      }

      // A bare page name gets ".html" appended; for example, "orders" becomes "orders.html". Paths
      // or names that contain "/" or "." are left unchanged.
      String layoutname = name2layoutName(nextpage);
      if (method.equalsIgnoreCase("modal")) {
         m_executeNextProcessAsDefault = true;
         // Page popup if a type was set or the configuration demands it, but BMPOPUP and BMPANEL
         // override both. For example, setNjxPopup("PAGEPOPUP",300,400,-1,-1,null,null) opens a
         // page popup with features (-1,-1,400,300,null), because a width of 400 is positive.
         boolean usePagePopup = m_njxPopupType!=null && !m_njxPopupType.isEmpty();
         if (CISConfig.getInstance().isUsePagePopup()) usePagePopup = true;
         if (BMPOPUP.equalsIgnoreCase(m_njxPopupType)) usePagePopup = false;
         if (BMPANEL.equalsIgnoreCase(m_njxPopupType)) usePagePopup = false;
         setPopupTitle(m_njxPopupTitle);
         setPopupType(m_njxPopupType);
         setPopupFeatures("");
         if (m_njxPopupWidth>0 || m_njxPopupHeight>0 || m_njxPopupTop>0 || m_njxPopupLeft>0 || (m_njxPopupFeatures!=null && m_njxPopupFeatures.length()>0)) {
            setPopupFeatures(m_njxPopupLeft, m_njxPopupTop, m_njxPopupWidth, m_njxPopupHeight, m_njxPopupFeatures);
         }
         // The popup settings apply to this one navigation only.
         unsetNjxPopup();
         if (usePagePopup) {
            if (hasAdapterId()) openPagePopup(layoutname, m_interactionAdapterId );
            else                openPagePopup(layoutname );
         }
         else {
            if (hasAdapterId()) openPopup(layoutname, m_interactionAdapterId );
            else                openPopup(layoutname );
         }
      }
      else if (method.equalsIgnoreCase("modal_int")) {
         // "modal_int" always uses a page popup, whatever the settings.
         if (hasAdapterId()) openPagePopup(layoutname, m_interactionAdapterId );
         else                openPagePopup(layoutname );
      }
      else if (method.equalsIgnoreCase("amodal")) {
         if (hasAdapterId()) openModelessPopup(layoutname,  m_interactionAdapterId );
         else                openModelessPopup(layoutname);
      }
      else if (method.equalsIgnoreCase("refresh")) { // refresh screen
         // A page name refreshes every screen occurrence of that page's adapter class, and a
         // target refreshes that target too.
         if (nextpage!=null) refreshScreenOccuranceOfAdapter(XCIPageUtil.buildJavaClassName(m_projectName, nextpage));
         String target = navcmd.getTarget();
         if (target!=null && target.length()>0) refreshTarget(target);
      }
      else if (method.equalsIgnoreCase("open")) { // open screen in target screen 
         String target = navcmd.getTarget();
         // "open" and the "opencis" variants do nothing without a target.
         if (target!=null && target.length()>0) openPageInTarget(nextpage, target);
      }
      else if (method.equalsIgnoreCase("opencis")) {
         String target = navcmd.getTarget();
         if (target!=null && target.length()>0) {
            String subsessionid = navcmd.getSubsessionid();
            // A given subsession id opens the page in that subsession.
            if (subsessionid!=null && subsessionid.length()>0) openCISPageInTarget(nextpage, subsessionid, target);
            else openCISPageInTarget(nextpage , target);
         }
      }
      else if (method.equalsIgnoreCase("opencisnew")) { // open CIS Screen in target screen 
         String target = navcmd.getTarget();
         if (target!=null && target.length()>0) openPageInTarget(buildUrl(nextpage), target);
      }
      else {
         // Any other mode switches pages in place. With an adapter id, the manager records the new
         // page for that id.
         switchToPage( layoutname, m_interactionAdapterId);
         if (hasAdapterId()) getNDOManager().updatePageInfo(m_interactionAdapterId, super.getNextPage());
      }         
   }

   private String buildUrl(String nextpage) {
      // A ":" after the first character marks a complete URL, which is returned unchanged.
      if (nextpage.indexOf(":")>0) return nextpage;
      if (nextpage.startsWith("/") || nextpage.startsWith(".")) {
         // use full url
      }
      else {
         // Example: "orders" in project "shop" becomes "/shop/orders.html", then
         // "<context>/servlet/StartCISPage?PAGEURL=/shop/orders.html". "./x" gets ".html" because
         // its only "." is at index 0.
         nextpage = "/"+m_projectName+"/"+nextpage; 
      }
      if (nextpage.indexOf(".")<=0) nextpage = nextpage+".html";
      return Params.getWebAppContextPath()+"/servlet/StartCISPage?PAGEURL="+nextpage;
   }

   private String name2layoutName(String nextpage) {
      if (isPageName(nextpage)) return(nextpage+".html");
      return nextpage;
   }

   private boolean isPageName(String nextpage) {
      // Null is not a page name, so it is returned unchanged.
      if (nextpage!=null && nextpage.indexOf("/")<0 && nextpage.indexOf(".")<0) return true;
      return false;
   }

   private void handleNavigate()
   {
      // While a popup is opening, all commands are left unprocessed.
      if (checkIsPopupOpening()) return;
      
      NavigationInfo[] navigationCommands = getNDOManager().getNavigationCommands(m_pageContext);
      
      // Ask for a loading page only on the first call or a fresh init, and only if at least one
      // command exists.
      if (m_showLoadingPageOnPageSwitch && navigationCommands.length>0)
         getCISAddons().setShowLoadingPageOnPageSwitch(true);
      
      //disable deserialization
      getNDOManager().enableDeserialize(false);
      
      for (int idx=0; idx<navigationCommands.length; idx++)
      {
         doSwitchToPage( navigationCommands[idx] );
      }
      
      //enable deserialization after processing all pages
      getNDOManager().enableDeserialize(true);
      
      // Any command counts as navigation and affects endProcess, deserialize and invoke-end
      // processing.
      m_isNavigate = (navigationCommands.length>0 ) ; 
   }

   /**
    * Lets subclasses add manager properties before NDOManagerFactory creates the manager.
    */
   protected abstract void addProperties(Properties properties);

   private NDOManager lookupNDOManager()
   {
      // Fixed key in the subsession context. Binding null under it makes isInited false for every
      // adapter of that subsession.
      return (NDOManager)findSubSessionContext().lookup("com.zallador.cis.NDOManager", false);
   }
   private void bindNDOManager(NDOManager manager)
   {
      findSubSessionContext().bind("com.zallador.cis.NDOManager", manager);
   }

   public NDOManager getNDOManager()
   {
      return lookupNDOManager();
   }
   
   private Properties initProperties() {
      m_xciService   =     new XCIService( m_binding );
      m_xciDocument       =     new XCIDocument(this );
      // Static blobs take the blob properties popped from the binding, so they are built only once
      // per binding init.
      m_xciStaticBlobs =     new XCIStaticBlobs(getXciBinding().popBlobprops());
      m_xciMovableCols =     new XCIMovableCols(this);
      Properties properties = new Properties();
      // SESSION_ID has the form "<sessionId>_<subsessionId>", for example "S1_2".
      properties.put("SESSION_ID", getUniqueSessionId());
      properties.put("IS_DEV_MODE",  new Boolean(checkIfInDevelopmentMode()));
      properties.put("IS_NATUPPERCASE",  new Boolean(isNatUpperCase()));
      properties.put("XCISERVICE",  m_xciService);
      addProperties( properties );
      // Recomputed after addProperties, so the page name follows m_adapterName even if a subclass
      // changed state.
      m_pageName = getNDOPageName(); 
      return properties;
   }

   private String getUniqueSessionId() {
      return findSessionId()+"_"+findSubsessionId();
   }
   
   private boolean hasAdapterId() {
      return m_interactionAdapterId!=null && m_interactionAdapterId.length()!=0;
   }
   
   private void handleSuppressStatusbarReset(boolean reset) {
      // When the configuration always resets the status bar, suppression requests are ignored.
      if (!m_resetStatusbarOnInternalEvents) super.setSuppressStatusbarReset(reset);
   }
   
   private void handleStatuspropFocus() {
      if (m_binding==null || getXciBinding()==null) return;
      String statusprops = getXciBinding().getStatusprops();
      if (statusprops==null) return;
      
      // statusprops is CSV-decoded, and empty entries are skipped. For each named property, ERROR
      // is passed to resetPropertyValues with ERROR_NO_FOCUS, and FOCUS and FOCUS_NO_SELECT are
      // passed with an empty string.
      String[] decodeString = CSVManager.decodeString(statusprops);
      for (int i = 0; i < decodeString.length; i++) {
         if (decodeString[i]==null || decodeString[i].length()==0) continue;
         getNDOManager().resetPropertyValues( m_pageContext, decodeString[i], "ERROR", "ERROR_NO_FOCUS" );
         getNDOManager().resetPropertyValues( m_pageContext, decodeString[i], "FOCUS" , "");
         getNDOManager().resetPropertyValues( m_pageContext, decodeString[i], "FOCUS_NO_SELECT" , "");
      }
   }

   public Object getXciService()
   {
      return m_xciService;
   }

   public XCIBinding getXciBinding()
   {
      return m_binding.getXCIBinding();
   }

   public Object getXciDocument() {
      return m_xciDocument;
   }
   
   public void showPDFIn(String pdfName)  {
	   // Without a registered IPDFFOPListener nothing happens.
	   IAdapterListener pdfListener = findAdapterListener(IPDFFOPListener.class);
		if(pdfListener instanceof IPDFFOPListener) {
			((IPDFFOPListener)pdfListener).onShowPDFIn(pdfName);
		}
   }
   
   public void showDocumentFor(String docname)  {
	   m_xciDocument.showDocumentFor(docname);
   }
    
   public void onUploadPDF()  {
	   // The document upload runs before the page's onUploadPDF method.
	   m_xciDocument.uploadPDF("onUploadPDF");    
	   invokeMethod("onUploadPDF");
   }

   public XCIStaticBlobs getXciStaticBlobs() {
      return m_xciStaticBlobs;
   }

   public void setXciStaticBlobs(Object value) {}

   public void setXcipdfpageprop(Object value) {
	   m_xcipdfpageprop = (String)value;
   }

   public String getXcipdfpageprop() {
      return m_xcipdfpageprop;
   }

   public IPageContext getPageContext() {
      return m_pageContext;
   }
   
   @Override
   public void serialize(ISerAdapter serAdapter)
   {
      // Nothing is written until a manager is bound.
      if (!isInited()) return;
      super.serialize(serAdapter);
      SerAdapter serial = (SerAdapter)serAdapter;
      serial.setAdapterName(m_adapterName);
      serial.setXcipdfpageprop(m_xcipdfpageprop);
      serial.setLayeredPopup(super.getCISAddons().getIsLayeredPopup());
      serial.setBootstrapversion(super.getCISAddons().getBootstrapversion());
      
      SerPageContext pageContext = new SerPageContext();
      try {
         // The whole NDO is saved as XML text, and IOException is wrapped in DelegateError.
         pageContext.setSdoString( m_pageContext.getNDO().toXML() );
      } catch (IOException e) {
         throw new DelegateError(e);
      }
      
      pageContext.setInitCalled(m_initCalled);

      NDOBindingStateMap states = m_pageContext.getNDO().collectBindingStates();
      // Binding states are stored only if any exist, and blob state only if the page has a blob
      // manager.
      if (!states.isEmpty())
         serAdapter.addSerializableAdapterContent( S_ADVANCED_BINDING_STATE, states );
      
      if (m_pageContext.getBlobManager() != null) {
         BlobManagerState blobManagerState = new BlobManagerState();
         blobManagerState.setNames(m_pageContext.getBlobManager().getNamesCopy());
         blobManagerState.setDynamicProps(m_pageContext.getBlobManager().getDynamicPropsCopy());
         serAdapter.addSerializableAdapterContent( S_BLOB_MANAGER_STATE, blobManagerState );
      }
      // The manager saves its own state for this page after the adapter content has been
      // collected.
      getNDOManager().serialize(m_pageContext);
      serial.setPageContext(pageContext);
   }

   @Override
   public void deserialize(ISerAdapter serAdapter)
   {
      // Skipped after navigation, so a page that has just switched keeps its live state.
      if (m_isNavigate) return;
      m_deserializing = true;
      try {
         SerAdapter serial = (SerAdapter)serAdapter;
         m_adapterName = serial.getAdapterName();
         m_xcipdfpageprop = serial.getXcipdfpageprop();
         super.getCISAddons().setIsLayeredPopup(serial.isLayeredPopup());
         // Only bootstrap versions "4" and "5" are restored; other values keep the current
         // setting.
         if ("4".equals(serial.getBootstrapversion())||"5".equals(serial.getBootstrapversion()))
        	 super.getCISAddons().setBootstrapversion(serial.getBootstrapversion());
         SerPageContext pageContext = serial.getPageContext();
         // Without saved page data, the adapter is not re-initialised.
         if (pageContext == null) return;
         // Rebuilds the binding, helpers and page context before the saved data is loaded into
         // them.
         initAdapterData( true );
         if (ServerLog.inDebugMode()) ServerLog.append("D","AbstractNDOAdapter.deserialize() SDO: " + pageContext.getSdoString() );
         DataObject ndoRoot = null;
         try {
            ndoRoot = XMLHelper.INSTANCE.load( pageContext.getSdoString() ).getRootObject();
         } catch (Exception ex) {
            // tolerate an unreadable SDO, the page is initialized again
            lookupNDOManager().clearPageContextHA( m_projectName, m_pageName, m_interactionAdapterId, m_binding );
            initAdapterData( true );
         }
         try {
            if (ndoRoot!=null) m_pageContext.getNDO().reloadFromSDO( ndoRoot );
            BlobManagerState blobManagerState = (BlobManagerState) serAdapter.getSerializableAdapterContent(S_BLOB_MANAGER_STATE);
            if (blobManagerState != null && m_pageContext.getBlobManager() != null) {
               m_pageContext.getBlobManager().restoreState(blobManagerState.getNames(), blobManagerState.getDynamicProps());
            }
            NDOBindingStateMap states = (NDOBindingStateMap) serAdapter.getSerializableAdapterContent( S_ADVANCED_BINDING_STATE );
            m_pageContext.getNDO().restoreBindingStates( states );
            if (m_interactionProcess.isHaDeserializeRequired()) {
               // In HA mode, natlegacy pages force deserialization. Other pages deserialize with
               // the session stamp counter.
               if (getPageName().equalsIgnoreCase("natlegacy") || getPageName().equalsIgnoreCase("natlegacyR")) {
                  getNDOManager().forceDeserialize(m_pageContext);
               }
               else {
					getNDOManager().deserialize(m_pageContext, ((InteractionProcess)m_interactionProcess).getSession().getStampCounter());
               }
            }
            super.deserialize(serAdapter);
         } catch (IOException e) {
            throw new DelegateError(e);
         }
         // The saved init flag overrides the true set by initAdapterData(true), so a page saved
         // before its first call still runs xciInit.
         m_initCalled = pageContext.getInitCalled();
      }
      finally {
         m_deserializing = false;
      }
   }

	public boolean isHA() {
		// Read from the configuration on each call.
		return CISConfig.getInstance().isHA() ;
	}

}
