/*
 * Server-side base for page adapters: subclasses hold a page's data, while this class records what
 * the response must do next (page switch, window or layered popup, status bar messages, frame
 * messages, extra adapters to render). Lifecycle hooks run subclass code and notify registered
 * IAdapterListener objects, and reactOnDataCollectionEndInternal then clears the one-shot output
 * so the next request starts empty. Session-wide settings live in one SessionContext shared
 * through the session lookup context, which setInteractionProcess must bind before most other
 * calls work. Layered popups link popup and caller through CISAddons.m_ppcaller and use
 * popupOpening and popupClosing flags to refuse overlapping open and close steps.
 */
package com.zallador.cis.server;

import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.editor.StyleSheetCreatorAdapter;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.multilanguage.IMLManager;
import com.zallador.cis.multilanguage.MLManagerFactory;
import com.zallador.cis.onlinehelp.IExtendedOHManager;
import com.zallador.cis.onlinehelp.IOHManager;
import com.zallador.cis.onlinehelp.OHManagerFactory;
import com.zallador.cis.onlinehelp.projectbased.OHManager;
import com.zallador.cis.popups.PopupOnlineHelpModel;
import com.zallador.cis.server.serialization.AdapterListenerStateMap;
import com.zallador.cis.server.serialization.ISerAdapter;
import com.zallador.cis.server.serialization.ISerAdapterItem;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.FOCUSInfo;
import com.zallador.cis.server.util.HELPMODALInfo;
import com.zallador.cis.server.util.INTERACTIONOBJECTInfo;
import com.zallador.cis.server.util.INTPOPUPInfo;
import com.zallador.cis.server.util.IPagePopupCommand;
import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.server.util.POPUPVALUESInfo;
import com.zallador.cis.server.util.SUBCISPAGEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.server.util.ValidValuesRequestModel;
import com.zallador.cis.util.IControlStatusConstants;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.workplace.IMFWorkplace;
import com.zallador.cis.workplace.IWorkplace;
import com.zallador.cis.workplace.MFWorkplaceAdapter;
import com.zallador.cis.zzz.StatusbarOutputAdapter;
import com.zallador.cis.zzz.SystemMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Most output fields (m_nextPage, m_nextPopup, the current message, frame messages, the context
 * menu, extra adapters) describe only the response being built and are cleared by
 * reactOnDataCollectionEndInternal. The Previous and Copy fields, m_lastLanguage, m_lastStyle and
 * the shared SessionContext carry state into the next request.
 */
public class Adapter implements IAdapter, IServerLogConstants, IControlStatusConstants
{
	// constants for http(popup) interaction - types
	public static String MT_ERROR = "E";
	public static String MT_WARNING = "W";
	public static String MT_SUCCESS = "S";
	/**
	 * The _M types mark multiline messages: isMultilineMessage recognizes them, and outputMessage
	 * makes their short text non-breaking instead of escaping it, while MT_ERROR_MULTILINE still
	 * gets the red error styling.
	 */
	public static String MT_ERROR_MULTILINE = "E_M";
	public static String MT_WARNING_MULTILINE = "W_M";
	public static String MT_SUCCESS_MULTILINE = "S_M";
	
	// constants for http(popup) interaction - types
	public static int POP_POS_CLICK = 100000;
	
	// constants for http(popup) interaction - field type
	public static int FIELD_BOTHIDANDTEXT = 0;
	public static int FIELD_ONLYID = 1;
	public static int FIELD_ONLYTEXT = 2;
	
	// declaration data types
	public static String DT_BARS = "BARS";
	public static String DT_LINES = "LINES";
	public static String DT_POINTS = "POINTS";

	/**
	 * Literal group passed to replaceLiteralFromProject for framework messages, for example the
	 * development-session error in endProcess.
	 */
	public static String MLMSG = "messages";

	// parameter passed from picture prosess
	protected String m_fieldProperty;
	/**
	 * Modal help state for responsive pages; created on the first reactBMHelpRequestForHelpId call
	 * and reset, not dropped, at the end of each data collection.
	 */
	private HELPMODALInfo m_bmobilehelp;
	/**
	 * Created lazily as the project-based OHManager by reactBMHelpRequestForHelpId and reused
	 * afterwards; reactOnHelpRequestForHelpId uses the factory's manager instead.
	 */
	private IOHManager m_onlineHelpManager;
	private String m_helpId;
	/**
	 * The m_next* fields describe the navigation or popup requested during this request.
	 * reactOnDataCollectionEndInternal resets the page, popup, popup id, dynamic features, popup
	 * session ids and on-close settings, while the modal flag, features, title and type keep their
	 * last values until overwritten.
	 */
	private String m_nextPage;
	private String m_nextPageId;
	private String m_nextPopup;
	private String m_nextPopupId;
	private String m_nextPopupModal;
	private String m_nextPopupFeatures;
	/**
	 * Features set by setPopupFeatures; mixFeatures lets them override the page's default features
	 * key by key, and they are cleared after each request, so they only affect a popup opened in
	 * the same request.
	 */
	private String m_nextPopupDynamicFeatures = null;
	private String m_nextPopupTitle;
	private String m_nextPopupSessionId;
	private String m_nextPopupSubsessionId;
	private String m_nextPopupOnCloseProperty;
	private String m_nextPopupOnClosePropertyValue;
	private String m_nextPopupOnCloseMethod;
	/**
	 * Built by setPopupMenuFeatures as width, then a semicolon and height, leaving out any
	 * negative part.
	 */
	private String m_nextPopupMenuFeatures = "";
	/**
	 * IPagePopupCommand objects added by addPagePopupCommand; the caller's list is cleared by
	 * resetPopupSettings when its layered popup closes.
	 */
	private Vector m_nextPagePopupCommands = new Vector(); // Vector of IPagePopupCommand
	private String m_nextPopupType = ""; 
	protected String m_pageName;
	private String m_variantPage;
	
	// Feature for non page switching adapter/page pairs
	private String m_nextTimeNextPage;
	/**
	 * Pending page switch performed once by reactOnDataTransferEnd; it only happens when the id,
	 * not the page, is non-null, and both are cleared afterwards.
	 */
	private String m_nextTimeNextPageId;
	/**
	 * Set by closePage outside layered popups, read through getCloseWindow and cleared at the end
	 * of each request; while set it also blocks the forced reload in reactOnDataCollectionStart.
	 */
	private boolean m_closeWindow;
	private boolean m_bmobilepage;
	/**
	 * Each current message field has a Previous twin that reactOnDataCollectionEndInternal fills
	 * before clearing the current one; the getMessage* getters return the Previous value while the
	 * status bar reset is suppressed or the status bar help window is open.
	 */
	private String m_messageType;
	private String m_messageTypePrevious;
	private String m_messageShortText;
	private String m_messageShortTextPrevious;
	private String m_messageLongText;
	private String m_messageLongTextPrevious;
	/**
	 * Long texts and types appended by every outputMessage call in this request; at the end of the
	 * request they are cloned into the Copies vectors and cleared, and
	 * reactonStatusBarHelpRequestDefault shows the Copies.
	 */
	private Vector m_statusbarMessages = new Vector();
	private Vector m_statusbarMessageCopies = new Vector();
	private Vector m_statusbarMessageTypes = new Vector();
	private Vector m_statusbarMessageTypeCopies = new Vector();
	/**
	 * Set by refreshParent, which endProcess and resetPopupSettings call, and cleared after each
	 * request.
	 */
	private boolean m_refreshParent;
	private String m_pageInitParam;
	private String m_pageURL;
	private String m_pageContextRoot;
	private String m_pageFileName;
	private boolean m_isPopup;

	private int	m_repeatIndex;
	private IFilterDataCollection m_filterDataCollection;
	private boolean m_subPageRefresh;
	/**
	 * Init parameters given by setPageInitParamMap; findInitParam returns null when no map was
	 * set.
	 */
	private Map m_initParamMap;

	/**
	 * Created with the adapter and set to null by destroy; checkIsPopupOpening,
	 * checkIsPopupClosing and isRunningInPopup test for that null.
	 */
	private CISAddons m_cisAddons = new CISAddons();
	/**
	 * Returned by findFunctionsLivingPopup; its methods act on this adapter or on the caller of
	 * its layered popup.
	 */
	private LivingPopupFunctions m_livingPopupFunctions = new LivingPopupFunctions();
	
	/**
	 * Page size set by setPagePixelHeight and setPagePixelWidth and read by findPagePixelHeight
	 * and findPagePixelWidth; 0 until set.
	 */
	private int m_pagePixelHeight=0;
	private int m_pagePixelWidth=0;
	private int m_timeZoneOffset=0;
	
	/**
	 * Extra pages to render in this response, keyed session/subsession/page/model id so repeating
	 * the same combination replaces the entry; created on first use and dropped at the end of each
	 * request.
	 */
	private HashMap m_additionalAdaptersInResponse;
	/**
	 * Language and style seen at the previous data collection; reactOnDataCollectionStart compares
	 * them with the current ones to decide on a forced page reload.
	 */
	private String m_lastLanguage;
	private String m_lastStyle;
	/**
	 * Set by forcePageReload or by a language or style change, read through getForcePageReload and
	 * reset to false at the end of each request.
	 */
	boolean m_forcePageReload = false;
	private String m_displayType;
	/**
	 * Derived from the display type in setDisplayType. In SWT mode popups open as windows,
	 * closePage never takes the layered popup path and error messages are not wrapped in font
	 * markup.
	 */
	private boolean m_isDisplayTypeSWT = false;
	/**
	 * Listeners registered with addAdapterListener; null until the first one, and cleared and set
	 * to null in destroy.
	 */
	private ArrayList m_adapterListeners;
	private String m_fieldTextProperty = null;

	/**
	 * While true, reactOnDataCollectionEndInternal keeps this request's messages instead of moving
	 * them to the Previous and Copy fields; it is reset to false after every request.
	 */
	private boolean m_suppressStatusbarReset = false;
	/**
	 * Set after a request in which the status bar help window was open; the next
	 * setSuppressStatusbarReset(false) is turned into true once, so the messages survive one more
	 * request.
	 */
	private boolean m_suppressNextStatusbarReset = false;
	/**
	 * Set by reactonStatusBarHelpRequest and cleared at the end of the same request, which then
	 * sets m_suppressNextStatusbarReset.
	 */
	private boolean m_statusBarHelpWindowOpen = false;
	/**
	 * Page popup that openPagePopup could not open because another popup was closing;
	 * openSkippedPagePopup opens it later, and any successful openPagePopup clears it.
	 */
	private SkippedPagePopup m_skippedPagePopup;

	// References to adapter objects
	protected IInteractionProcess m_interactionProcess;
	/**
	 * Context menu for this response; at the end of the request it moves into
	 * m_cisContextMenuCopy, which getCISObjects1 reads.
	 */
	protected TREECollection m_cisContextMenu;
	private TREECollection m_cisContextMenuCopy;	
	protected String m_interactionAdapterId;
	protected String m_adapterName;
	protected SessionContext m_sessionContext;
		
	/**
	 * destroy fills it with the class, session, subsession and adapter ids, and when no session
	 * context is set its presence makes checkSessionContextAvailable report a destroyed adapter
	 * rather than an unregistered one.
	 */
	private String m_destroyInfo;  // used in checkSessionContextAvailable
	
	/**
	 * Keys under which serialize stores the listener states and the popup values state and
	 * deserialize reads them back.
	 */
	private static final String S_ADAPTER_LISTENER_STATE = Adapter.class.getName() + ".adapterListenerState";
	private static final String S_POPUPVALUES_STATE = Adapter.class.getName() + ".popupValuesState";

	/**
	 * Sets the closeWindow entry in the property bag, which is cleared with all other entries at
	 * the end of the request; closePage instead sets m_closeWindow.
	 */
	public void closeWindow()
	{
		getCISAddons().setPropertyValue("closeWindow", "true");		
	}
	
	/**
	 * True only when openPagePopup has set the popupOpening entry to the string true in this
	 * request; false after destroy because m_cisAddons is then null.
	 */
	public boolean checkIsPopupOpening()
	{
		boolean retval = false;
		
		// if still null, adapter has been destroyed.
		if (m_cisAddons == null) return retval;
		
		String s = (String) m_cisAddons.getPropertyValue("popupOpening");
		if (s!= null && s.equals("true"))
			retval = true;
		
		return retval;		
	}
	
	/**
	 * True only when closePagePopup has set popupClosing to the string true in this request;
	 * openPagePopup and reactOnDataCollectionStart consult it.
	 */
	public boolean checkIsPopupClosing()
	{	
		boolean retval = false;
		
		// if still null, adapter has been destroyed.
		if (m_cisAddons == null) return retval;
		
		String s = (String) m_cisAddons.getPropertyValue("popupClosing");
		if (s!= null && s.equals("true"))
			retval = true;
		
		return retval;		
	}
		
	private Adapter m_this = this;	// Allows access to object from inner classes

	/**
	 * Logs each instantiation with the concrete subclass name.
	 */
	public Adapter()
	{
		ServerLog.append("I", "Adapter: creating instance " + getClass().getName());
	}

	/**
	 * can be overwritten by sub classes.
	 */
	public void setIntPopupsEnabled(boolean x)
	{
	}

	public Object getBmobilehelp()
	{
		return m_bmobilehelp;
	}

	/**
	 * can be overwritten by sub classes.
	 */
	public boolean getIntPopupsEnabled()
	{
		return true;
	}

	public boolean getForcePageReload()
	{
		return m_forcePageReload;
	}

	public void setPagePixelHeight(int pagePixelHeight)
	{
		m_pagePixelHeight = pagePixelHeight;
	}

	public void setPagePixelWidth(int pagePixelWidth)
	{
		m_pagePixelWidth = pagePixelWidth;
	}

	public int getTimeZoneOffset()
	{
		return m_timeZoneOffset;
	}
	
	public void setTimeZoneOffset(int i)
	{
		m_timeZoneOffset = i;
	}

	public int findPagePixelHeight()
	{
		return m_pagePixelHeight;
	}	
	
	public int findPagePixelWidth()
	{
		return m_pagePixelWidth;
	}

	/**
	 * internally uses by CIS
	 */
	public CISAddons getCISAddons()
	{
		return m_cisAddons;
	}

	/**
	 * internally uses by CIS
	 */	
	public void setPageInitParamMap(Map m)
	{
		m_initParamMap = m;
	}

	/**
	 * Returns null when setPageInitParamMap was never called or the name is absent; stored values
	 * are cast to String.
	 */
	public String findInitParam (String name)
	{
		if (m_initParamMap == null)
			return null;

		return (String)m_initParamMap.get (name);
	}

	public Map findInitParamMap ()
	{
		return m_initParamMap;
	}

	public void setCISubPageRefresh(boolean subPageRefresh)
	{
		m_subPageRefresh = subPageRefresh;
	}
		
	public boolean isSubPageRefresh()
	{
		return m_subPageRefresh;
	}
	
	public void setRepeatIndex (int repeatIndex)
	{
		m_repeatIndex = repeatIndex;
	}

	public int findRepeatIndex ()
	{
		return m_repeatIndex;
	}

	/**
	 * can be overwritten by sub classes.
	 */
	public void setIsPopup (boolean isPopup)
	{
		m_isPopup = isPopup;
	}

	/**
	 * can be overwritten by sub classes.
	 */
	public boolean isRunningInPopup ()
	{
		// A page counts as a popup either when setIsPopup(true) was called or when it was opened
		// as a layered page popup; the second test is skipped after destroy when m_cisAddons is
		// null.
		if (m_isPopup)
		  	return true;
		else if ( m_cisAddons != null && m_cisAddons.getIsLayeredPopup())
		    return true;
		return false;
	}

	private ArrayList m_frameMessages = new ArrayList();

	/**
	 * Returns the queued frame messages without clearing them; reactOnDataCollectionEndInternal
	 * does that. When the subsession is marked for destroy, refresh messages aimed at its own
	 * adapters are dropped first, then messages with the same type and target are reduced to the
	 * most recently added one, and the survivors are returned in the order they were added.
	 */
	public FrameMessage[] getFrameMessages()
	{
		// Remove any frame messages for a subsession which is going to be destroyed
		// (make sure that refresh message do not outlive particiapting subsessions)
		if (m_interactionProcess.checkIfMarkedForDestroy())
		{
			// Walks backwards so that removing index i does not shift the entries not yet visited.
			for (int i = m_frameMessages.size()-1; i >= 0; i--)
			{
				try
				{
					FrameMessage m = (FrameMessage) m_frameMessages.get(i);
					String method = m.getFrameMethod();
					// Only refresh messages created by refreshTarget carry this method name; their
					// target is the semicolon list built by refreshScreenOccuranceOfAdapter, whose
					// first three entries are the command, session id and subsession id.
					if ((method != null) && (method.startsWith("xyzzyxxyzzyxxyzzyx")))
					{
						String [] csvList = CSVManager.decodeString(m.getFrameTarget());
						// A malformed target, such as one with fewer than three entries, throws
						// inside this try and is skipped, so that message stays queued.
						if (csvList[0].equals("CASAOCC"))
						{
							if (csvList[1].equals(findSessionId()) && csvList[2].equals(findSubsessionId()))
							{
								ServerLog.append("I", "Removed frame message due to subsession closing: " + m.getFrameTarget() );
								m_frameMessages.remove(i);
							}
						}
					}
				}
				catch (RuntimeException rte)
				{
					// Ignore ...
				}
			}
		}

		// dummy collects suppressed duplicates for logging, dummy2 maps type plus target to the
		// first message seen, and frameMessages holds the kept ones in reverse order.
		Vector dummy = new Vector();
		ArrayList frameMessages = new ArrayList();
		HashMap dummy2 = new HashMap();
	
		// Remove potential duplicated of frame messages
		for (int i = m_frameMessages.size()-1; i >= 0; i--)
		{
			// Scanning from the end keeps the newest message per type and target. Example: queue
			// [URL to t1, method to t2, URL to t1 again] keeps the second URL and the method, and
			// the earlier URL goes to dummy.
			FrameMessage message = (FrameMessage) m_frameMessages.get(i);
			String referencingString = message.m_type + "_" + message.m_frameTarget;
			FrameMessage entry = (FrameMessage) dummy2.get(referencingString);
			if (entry != null)
			{
				dummy.add(message);
			}
			else
			{
				dummy2.put(referencingString, message);
				frameMessages.add(message);
			}
		}
		
		// Duplicates are only logged, with the whole queue and the suppressed list; they do not
		// raise an error.
		if (dummy.size() != 0)
		{
			ServerLog.append("W", "FRAME COMMUNICATION ERROR: Duplicate messages " +
												"(same frame and same message type) exist!");
			ServerLog.append("W", "Overall frame messages:");
			for (int i=0; i < m_frameMessages.size(); i++)
			{
				FrameMessage message = (FrameMessage) m_frameMessages.get(i);
				ServerLog.append("W", "[" + i + "] FRAME TARGET=" + message.m_frameTarget);
				ServerLog.append("W", "[" + i + "] FRAME METHOD=" + message.m_frameMethod);
				ServerLog.append("W", "[" + i + "] FRAME URL=" + message.m_frameURL);
			}
			
			ServerLog.append("W", "List of suppressed messages:");
			for (int i=0; i < dummy.size(); i++)
			{
				FrameMessage message = (FrameMessage) dummy.get(i);
				ServerLog.append("W", "[" + i + "] FRAME TARGET=" + message.m_frameTarget);
				ServerLog.append("W", "[" + i + "] FRAME METHOD=" + message.m_frameMethod);
				ServerLog.append("W", "[" + i + "] FRAME URL=" + message.m_frameURL);
			}
		}

		// The list above was collected from the end, so reverse it again.
		int size = frameMessages.size();
		// Reversing restores insertion order: in the example above the kept list [second URL,
		// method] becomes [method, second URL].
		FrameMessage[] returnArray = new FrameMessage[size];
		for (int i = 0; i < size; i++)
		{
			returnArray[i] = (FrameMessage)frameMessages.get(size-1-i);
		}
		return returnArray;
	}
					
	/**
	 * internally uses by CIS
	 */	
	public void setAdapterName(String adapterName)
	{
		m_adapterName = adapterName;
	}
	
	public void showPopupMenu(TREECollection cisContextMenu)
	{
		// Replaces any menu already set in this request; without the withRefresh variant no close
		// method is registered.
		m_cisContextMenu = cisContextMenu;
	}
	
	public void restoreShowPopupMenu(TREECollection cisContextMenu)
	{
		// Sets the previous-request copy directly, so getCISObjects1 returns this menu even though
		// no menu was shown in this request.
		m_cisContextMenuCopy = cisContextMenu;
	}
	
	public void showPopupMenu(TREECollection cisContextMenu, boolean withRefresh)
	{
		m_cisContextMenu = cisContextMenu;
		// Registers reactOnPopupMenuClosedByUser under cisContextMenuOnCloseMethod in the property
		// bag; subclasses override that method to react when the user closes the menu.
		m_cisAddons.setPropertyValue("cisContextMenuOnCloseMethod", "reactOnPopupMenuClosedByUser");
	}
					
	public void reactOnPopupMenuClosedByUser()
	{
		// to be overwritten in adapter code when withRefresh = true
	}

	public void setPopupMenuFeatures(int width, int height)
	{
		// Example: width 200 and height 100 give 200;100, width -1 and height 100 give ;100, and
		// width 200 with height -1 gives 200.
		m_nextPopupMenuFeatures="";

		if (width >=0)
			m_nextPopupMenuFeatures=m_nextPopupMenuFeatures+width;

		if (height >=0)
			m_nextPopupMenuFeatures=m_nextPopupMenuFeatures+";"+height;
	}

	/**
     * internally uses by CIS context menu
	 */
	public Object[] getCISContextMenuItems()
	{
		 // Null when no menu was requested in this request.
		 if (m_cisContextMenu == null )
		  	return null;

		return m_cisContextMenu.getItems();	 
	}
	
	/**
     * internally uses by CIS context menu
	 */
	public Object[] getCISObjects1()
	{
		if (m_cisContextMenuCopy == null)
		  	return null;

		return m_cisContextMenuCopy.getItems();	 
	}	
				
	/**
     * internally uses by CIS
	 */
	public void setInteractionProcess(IInteractionProcess interactionProcess)
	{
		// Looks up the SessionContext bound under S_BIND_SESSIONCONTEXT2 in the session lookup
		// context and creates and binds one if absent, so all adapters of a session share the same
		// language, style and format settings; until this runs checkSessionContextAvailable
		// throws.
		m_interactionProcess = interactionProcess;		
		
		// lookup of session context
		m_sessionContext = (SessionContext) m_interactionProcess.getSessionLookupContext().lookup(SessionContext.S_BIND_SESSIONCONTEXT2, false);
		if (m_sessionContext == null)
		{
			// creation of session context
			m_sessionContext = new SessionContext(m_interactionProcess.getSessionId());
			m_interactionProcess.getSessionLookupContext().bind(SessionContext.S_BIND_SESSIONCONTEXT2, m_sessionContext);	
		}
	}

	public void setDisplayType(String dt)
	{
		m_displayType=dt;
		// A null display type leaves the SWT flag at its previous value; any other value is
		// compared case-insensitively with swt.
		if (m_displayType != null)
		{
			m_isDisplayTypeSWT = m_displayType.equalsIgnoreCase("swt");
		}
	}

	public String getDisplayType()
	{
		return m_displayType;
	}

	public boolean getIsDisplayTypeSWT()
	{
		return m_isDisplayTypeSWT;
	}

	/**
	 * This method can be overwritten by the CIS user. It will be called during startup.
	 */
	public void init()
	{
	}

	/**
	 * internally uses by CIS
	 */
	public void setInteractionAdapterId(String interactionAdapterId)
	{
		m_interactionAdapterId = interactionAdapterId;	
	}

	/**
	 * internally uses by CIS
	 */
	public final void setPageName(String pageName)
	{
		m_pageName = pageName;	
	}
		
	public final String getPageName()
	{
		return m_pageName;
	}

	/**
	 * This method can be overwritten by the CIS user.
	 */
	public void activate (String cmt, String permanent_cmt, String repeatIndex)
	{
		ServerLog.append("D", "Adapter.activate() " + this.getClass().getName());
	}
	
	public void reactOnRequestProcessingStart(RequestInfo requestInfo)
	{
	}
	
	/**
	 * This method can be overwritten by the CIS user. It is called at the start of the data transfer.
	 */
	public void reactOnDataTransferStart()
	{
		// notify listerers
		informAdapterListeners(LISTNER_METHOD_REACTONDATATRANSFERSTART);
	}

	/**
	 * Called at the end of the data transfer.
	 */
	public void reactOnDataTransferEnd()
	{
		// check if a next page should be shown
		if (m_nextTimeNextPageId != null)
		{
			// The deferred switch goes through switchToPage, so it also updates the workplace page
			// info.
			switchToPage(m_nextTimeNextPage, m_nextTimeNextPageId);
			m_nextTimeNextPage = null;
			m_nextTimeNextPageId = null;
		}

		// notify listerers
		informAdapterListeners(LISTNER_METHOD_REACTONDATATRANSFEREND);
	}

	/**
	 * This method can be overwritten by the CIS user.. It will be called during the invoke-phase.
	 */
	public void reactOnInvokePhaseStart()
	{
		// Captures the style once so reactOnDataCollectionStart has a value to compare against;
		// while m_lastStyle stays null, that comparison treats the style as changed.
		if(m_lastStyle == null)
		{
			m_lastStyle = findCurrentStyle();
		}

		// notify listerers
		informAdapterListeners(LISTNER_METHOD_REACTONINVOKEPHASESTART);
	}

	/**
	 * The invoke-phase is almost done here.
	 */
	public void reactOnInvokePhaseEnd()
	{
		// notify listerers
		informAdapterListeners(LISTNER_METHOD_REACTONINVOKEPHASEEND);
	}

	/**
	 * This method can be overwritten by the CIS user. It will be called during the get-phase. at the end of the request cycle.
	 * You can do various "last minute" changes in this method to the frontend.
	 */
	public void reactOnDataCollectionStart()
	{
		// notify listerers
		informAdapterListeners(LISTNER_METHOD_REACTONDATACOLLECTIONSTART);
		
		// Comparing against the values recorded at the previous data collection detects a language
		// or style change made during this request.
		String currentLanguage = getLanguage();
		String currentStyle = findCurrentStyle();
		
		// A change forces a reload only when no page switch is pending, the window is not closing
		// and no popup is closing. A null m_lastLanguage never counts as a language change.
		if((((m_lastLanguage != null) && (!m_lastLanguage.equals(currentLanguage))) || !(currentStyle.equals(m_lastStyle))) &&
			(m_nextPage == null) && !m_closeWindow &&
			!checkIsPopupClosing())
		{
			// language or style changed without a page switch: reload the page
			m_forcePageReload = true;
			ServerLog.append("I", "setting m_forcePageReload to TRUE ");
		}
		m_lastLanguage = currentLanguage;
		m_lastStyle = currentStyle;	

		// Once the subsession or this adapter is marked for destroy, for example by
		// markThisAdapterForDestroy, noResponse is set for the rest of this response.
		if (m_interactionProcess.checkIfMarkedForDestroy()
			|| m_interactionProcess.checkIfAdapterIsMarkedForDestroy(m_adapterName, m_interactionAdapterId))
		{
			m_cisAddons.setNoResponse(true);
		}
		// Session and global configuration values are copied into the property bag on every data
		// collection, because reactOnDataCollectionEndInternal clears the bag after each request.
		if (!m_sessionContext.getThousandSeparator())
		{		
			m_cisAddons.setSuppress1000Separator(true);
		}
		if (!CISConfig.getInstance().isUseMessagePopup())
		{
			m_cisAddons.setPropertyValue("cisA1", "false");
		}
		if ( (CISConfig.getInstance().getClientsidevalstatusbar() != null) && CISConfig.getInstance().getClientsidevalstatusbar().equalsIgnoreCase("true"))
		{
			 m_cisAddons.setPropertyValue("cisA2", "true");
		}
		
		// add the "cursFieldLastFocused" property if config parameter is set
		if (CISConfig.getInstance().getFlushReceivesPreviousFocused())
			m_cisAddons.setPropertyValue("cursFieldLastFocused", "true");
		
		// An entry set earlier in this request wins; only a missing or empty entry is filled from
		// the configuration, and an empty configuration value leaves it unset. workplaceHotkeys
		// below follows the same rule.
		if ( (m_cisAddons.getPropertyValue("valueHelpKeys") == null) || (((String) m_cisAddons.getPropertyValue("valueHelpKeys")).length() == 0) )
		{
			if (CISConfig.getInstance().getValuehelpKeys() != null && CISConfig.getInstance().getValuehelpKeys().length() > 0)
			{
				m_cisAddons.setPropertyValue("valueHelpKeys", CISConfig.getInstance().getValuehelpKeys());
			}
		}
		else
			m_cisAddons.setPropertyValue("valueHelpKeys", (String) m_cisAddons.getPropertyValue("valueHelpKeys"));
		
		if ( (m_cisAddons.getPropertyValue("workplaceHotkeys") == null) || (((String) m_cisAddons.getPropertyValue("workplaceHotkeys")).length() == 0) )
		{
			if (CISConfig.getInstance().getWorkplaceHotkeys() != null && CISConfig.getInstance().getWorkplaceHotkeys().length() > 0)
			{
				m_cisAddons.setPropertyValue("workplaceHotkeys", CISConfig.getInstance().getWorkplaceHotkeys());
			}
		}
		else
			m_cisAddons.setPropertyValue("workplaceHotkeys", (String) m_cisAddons.getPropertyValue("workplaceHotkeys"));
		
		// take value from config only if no other flag has been set
		if ( (m_cisAddons.getPropertyValue("suppressFocusManagement") == null) )
		{
			String str = CISConfig.getInstance().getSuppressFocusMgt();
			if (str != null)
			{
				m_cisAddons.setPropertyValue("suppressFocusManagement", str);
			}
		}

		if (CISConfig.getInstance().getReloadPageOnBackButton())
		{
			m_cisAddons.setPropertyValue("reloadpageonbackbutton", "true");
		}

		// These entries are written on every request, even when the configuration value is null.
		m_cisAddons.setPropertyValue("jsconsolelog", CISConfig.getInstance().getJsconsolelog());
		m_cisAddons.setPropertyValue("urlopenstreetmapgeocoder", CISConfig.getInstance().getUrlOpenstreetmapGeocoder());
		m_cisAddons.setPropertyValue("geocoderdelay", ""+CISConfig.getInstance().getGeocoderDelay());
		m_cisAddons.setPropertyValue("useclipboardapi", CISConfig.getInstance().getUseclipboardapi());
		m_cisAddons.setPropertyValue("displayallowtab", m_sessionContext.isDisplayallowtab());

		m_cisAddons.setPropertyValue("accessibilityroles", CISConfig.getInstance().isAccessibilityRoles());
	
		m_cisAddons.setPropertyValue("customdates", m_sessionContext.getCustomdates());

		m_cisAddons.setPropertyValue("pagepopupvertical", CISConfig.getInstance().getPagePopupVertical());
		m_cisAddons.setPropertyValue("pagepopuphorizontal", CISConfig.getInstance().getPagePopupHorizontal());
		
		// Resize handling for page popups is turned off for an adapter that itself runs in a
		// popup, whatever the configuration says.
		boolean pagePopupOnResize = (isRunningInPopup()) ? false : CISConfig.getInstance().isPagePopupOnResize();
		
		m_cisAddons.setPropertyValue("pagepopuponresize", pagePopupOnResize);		
	}

	/**
	 * This method can be overwritten by the CIS user. It is called at the end of the get-phase.
	 */
	public void reactOnDataCollectionEnd()
	{
	}

	/**
	 * Method for internal use - don't touch it! The last call to your adapter is before this.
	 */
	public final void reactOnDataCollectionEndInternal()
	{
		// notify listerers
		informAdapterListeners(LISTNER_METHOD_REACTONDATACOLLECTIONEND);

		// page switch were already in data transfer, so we can reset it
		m_nextPopup = null;
		// m_nextPopupModal, m_nextPopupFeatures, m_nextPopupTitle and m_nextPopupType are not
		// reset here and keep their values into the next request.
		m_nextPopupId = null;
		m_nextPage = null;
		m_nextPageId = null;
		m_nextPopupDynamicFeatures = null;
		m_nextPopupSessionId=null;
		m_nextPopupSubsessionId=null;
		m_nextPopupOnCloseMethod=null;
		m_nextPopupOnCloseProperty=null;
		m_nextPopupOnClosePropertyValue=null;
		
		// Unless suppressed, the current message becomes the previous one and the status bar lists
		// move into the Copies vectors, so a status bar help popup in the next request can still
		// show them.
		if (!m_suppressStatusbarReset && !getStatusBarHelpWindowOpen())
		{
			m_messageTypePrevious = m_messageType;
			m_messageShortTextPrevious = m_messageShortText;
			m_messageLongTextPrevious = m_messageLongText;

			resetOutputMessage();
			m_statusbarMessageCopies = (Vector) m_statusbarMessages.clone();
			m_statusbarMessages.clear();
			m_statusbarMessageTypeCopies = (Vector) m_statusbarMessageTypes.clone();
			m_statusbarMessageTypes.clear();
		}
		// Suppression lasts one request; a subclass must call setSuppressStatusbarReset(true)
		// again to keep messages longer.
		m_suppressStatusbarReset = false;
		// If the help window was opened in this request, messages are kept for one more request
		// through m_suppressNextStatusbarReset.
		if (getStatusBarHelpWindowOpen())
		{
			setStatusBarHelpWindowOpen(false);
			m_suppressNextStatusbarReset = true;
		}

		
		m_refreshParent = false;
		m_closeWindow = false;
		m_variantPage = null;
		m_subPageRefresh=false;
		
		// Popup values prepared for a combo are only offered in the response they were prepared
		// for.
		m_cisAddons.getPvinfos().setAvailable(false);
		m_cisAddons.getPvinfos().setPixelHeight(-1);
		m_cisAddons.getPvinfos().setPixelWidth(-1);
		
		// Clears every dynamic property, including popupOpening, popupClosing and noControlUpdate,
		// so these flags never carry over into the next request.
		m_cisAddons.m_addons.clear();
		m_cisAddons.m_closedPopupAdapterName = null;
		m_cisAddons.m_closedPopupAdapterId = null;
		m_frameMessages.clear();

		// The menu shown in this response becomes the copy, while a request without a menu leaves
		// the older copy in place.
		if(m_cisContextMenu != null)
		{
			m_cisContextMenuCopy = m_cisContextMenu;		
		}
		m_cisContextMenu = null;
		
		m_additionalAdaptersInResponse = null;
		// Recorded again here so a setLanguage call after reactOnDataCollectionStart does not
		// trigger a reload in the next request.
		m_lastLanguage = getLanguage();
		m_forcePageReload = false;
		if(m_bmobilehelp != null)
			m_bmobilehelp.reset();

		
	}
	
	/**
	 * This method should be overwritten by a CIS user in case of special processing.
	 */
	protected void resetOutputMessage()
	{
		// Called by reactOnDataCollectionEndInternal only when the status bar reset is not
		// suppressed, after the current values were copied into the Previous fields.
		m_messageType = null;
		m_messageShortText = null;
		m_messageLongText = null;
	}

	/**
	 * This method can be overwritten by the CIS user. It will be called almost at the ends of the request cycle.
	 */
	public void passivate (String cmt, String permanent_cmt, String repeatIndex)
	{
		ServerLog.append("D", "Adapter.passivate() " + this.getClass().getName());
	}

	public boolean getRefreshParent()
	{
		return m_refreshParent;
	}


	public void refreshParent()
	{
		m_refreshParent = true;
	}
	
	/**
	 * This method just needs to be tested by the testtool. It will be used only internally by CIS.
	 */
	public boolean getTesttoolidhtml4()
	{
		return CISConfig.getInstance().isTesttoolidhtml4();
	}
	
	public final String getNextPage()
	{
		return m_nextPage;
	}
	
	public final String getNextPageId()
	{
		return m_nextPageId;
	}
	
	public final String getNextPopup()
	{
		return m_nextPopup;
	}
	
	public final String getNextPopupId()
	{
		return m_nextPopupId;
	}

	public final String getNextPopupSessionId()
	{
		return m_nextPopupSessionId;
	}

	public final String getNextPopupSubsessionId()
	{
		return m_nextPopupSubsessionId;
	}

	public final String getNextPopupOnCloseMethod()
	{
		return m_nextPopupOnCloseMethod;
	}

	public final String getNextPopupOnCloseProperty()
	{
		return m_nextPopupOnCloseProperty;
	}

	public final String getNextPopupOnClosePropertyV()
	{
		return m_nextPopupOnClosePropertyValue;
	}
		
	public final String getNextPopupModal()
	{
		return m_nextPopupModal;
	}
	  
	public final String getNextPopupFeatures()
	{
		return m_nextPopupFeatures;
	}

	public final String getNextPopupMenuFeatures()
	{
		return m_nextPopupMenuFeatures;
	}

	/**
	 * internally uses by CIS
	 */
	public final boolean getCloseWindow()
	{
		return m_closeWindow;
	}
	
	public final String getMessageType()
	{
		// While the status bar reset is suppressed or the help window is open, the Previous value
		// is returned, that is the message saved at the end of the last request whose reset ran;
		// the short and long text getters below follow the same rule.
		if (!m_suppressStatusbarReset && !getStatusBarHelpWindowOpen())
			return m_messageType;
		else
			return m_messageTypePrevious;
	}
	
	public final String getMessageShortText()
	{
		if (!m_suppressStatusbarReset && !getStatusBarHelpWindowOpen())
			return m_messageShortText;
		else
			return m_messageShortTextPrevious;
	}
	
	public final String getMessageLongText()
	{
		if (!m_suppressStatusbarReset && !getStatusBarHelpWindowOpen()) 
			return m_messageLongText;
		else
			return m_messageLongTextPrevious;
	}

	/**
	 * @return language of the current session
	 */
	public String getLanguage()
	{
		return m_sessionContext.getLanguage();
	}
	
	public void setLanguage(String language)
	{
		m_sessionContext.setLanguage(language);
	}

	/**
     * Internally uses by CIS (<code>FIELDTEXTIDMODE</code>)
	 */
	public int getCISFIELDTextIdMode()
	{
		return m_sessionContext.getFIELDTextIdMode();
	}	
	
	/**
	 * internally uses by picture processing
	 */
	public final void setParam1(String param1)
	{
		m_fieldProperty = param1;	
	}

	/**
	 * internally uses by picture processing
	 */
	public final void setParam3(String param3)
	{
		m_fieldTextProperty = param3;	
	}
	
	/**
	 * internally uses by picture processing
	 */
	public final void setParam2(String param2)
	{
		m_helpId = param2;	
	}
	
	/**
	 * internally uses by picture processing
	 */
	 public void closePage()
	 {
		 // In a layered page popup outside SWT mode, closing means closing the popup through
		 // closePagePopup; otherwise only m_closeWindow is set.
		 if (!m_isDisplayTypeSWT)
		 {
			 if ( m_cisAddons.getIsLayeredPopup() )
			 {
				 closePagePopup();
				 return;
			 }
		 }
		 m_closeWindow = true;
	 }

	/**
	 * internally uses by picture processing
	 */
	 public String getDateDisplay() 
	 {
	 	// Returns null instead of throwing when the session context is not set yet, unlike the
	 	// setter below.
	 	if (m_sessionContext == null) return null;
		return m_sessionContext.getDateDisplay();
	 }

   public String getFdiw ()
   {
		 if (m_sessionContext == null) 
		 	return null;
		 	
		 return m_sessionContext.getFirstDayInWeek ();
   }

	/**
	 * internally uses by picture processing
	 */
	 public void setDateDisplay(String value)
	 {
		 m_sessionContext.setDateDisplay(value);
	 }
	 
	/**
	 * internally uses by picture processing
	 */
	 public String getDecimalSeparator() 
	 {
	 	if (m_sessionContext == null)
	 		return null;
	 	else
	 		return m_sessionContext.getDecimalSeparator();
	  }

	/**
	 * internally uses by picture processing
	 */
	 public void setDecimalSeparator(String decimalSeparator)
	 {
		m_sessionContext.setDecimalSeparator(decimalSeparator);
	 }

	/**
	 * internally uses by picture processing
	 */
	 public String getTimeDisplay() 
	 {
	 	if (m_sessionContext == null)
	 		return null;
	 	else	 		
	 		return m_sessionContext.getTimeDisplay();
	  }

	/**
	 * internally uses by picture processing
	 */
	 public void setTimeDisplay(String timeDisplay)
	 {
		m_sessionContext.setTimeDisplay(timeDisplay);
	 }
	 
	/**
	 * internally uses by picture processing
	 */
	 public void openIdValueCombo()
	 {
		// Passes false: the values always go into the combo, however many there are.
		openIdValueComboHelp(false);
	 }

	/**
	 * internally uses by picture processing
	 */
	 public void openIdValueComboOrPopup()
	 {
		// Passes true: a value list longer than the configured maximum for field combos opens the
		// value help popup instead.
		openIdValueComboHelp(true);
	 }

	/**
	 * @return the responsive style for responsive pages, else the style or the default style sheet
	 */
	private String findCurrentStyle()
	{
		// Example: a non-responsive page with no style set resolves to the default style sheet
		// path, while a responsive page without a BM style resolves to the empty string.
		String style;
		if(isResponsivePage())
		{
			style = getBMStyle();
			if(style == null)
			{
				style = "";
			}
		}
		else
		{
			style = getStyle();
			if(style == null || style.length() == 0)
			{
                style = "../cis/styles/CIS_DEFAULT.css";
			}
		}
		return style;
	}

	private void openIdValueComboHelp(boolean onlyOnTooManyValues)
	{
		// Fills the combo data in POPUPVALUESInfo and marks it available for this response. The
		// values come either from an explicit option array property named in optarrayprop, or from
		// the valid values of m_fieldProperty read from this adapter or from the object its access
		// path leads to.
		Object fieldReference = this;
		String theFieldProperty = m_fieldProperty;
		// values taken from an explicit option array property
		String optArrProp = (String) getCISAddons().getPropertyValue("optarrayprop");
		// Each element of the option array must expose an id and a text or name property; text
		// wins, and name is only read when text is null.
		if (optArrProp != null)
		{
			Object[] values = (Object[]) ObjectAccessUtil.getPropertyValue(this, optArrProp, true);
			ValidValueLine[] vvlArray = new ValidValueLine[values.length];
			for (int i=0; i<values.length; i++)
			{
				String id = (String) ObjectAccessUtil.getPropertyValue(values[i], "id", false);
				String name = (String) ObjectAccessUtil.getPropertyValue(values[i], "text", false);
				if (name == null)
					name = (String) ObjectAccessUtil.getPropertyValue(values[i], "name", false);
				vvlArray[i] = new ValidValueLine(id, name);
			}
			
			m_cisAddons.getPvinfos().setTextProperty(m_fieldTextProperty);
			m_cisAddons.getPvinfos().prepare(vvlArray, fieldReference, theFieldProperty, m_fieldProperty);
			m_cisAddons.getPvinfos().setAvailable(true);
			return;
		}
	
		// A property containing '[' or '.' is resolved by InteractionModel.findAccessPathInfo into
		// the object and property name the values are read from; a plain name is read from this
		// adapter.
		if ((m_fieldProperty.indexOf('[') >= 0) || (m_fieldProperty.indexOf('.') >= 0))
		{
			InteractionModel.AccessPathInfo pathInfo = InteractionModel.findAccessPathInfo(
																				m_fieldProperty, this );
			fieldReference = pathInfo.m_object;
			theFieldProperty = pathInfo.m_propertyOrMethodName;
		}
	
		try
		{
			ValidValueLine[] vvlArray = ObjectAccessUtil.findValidValuesFor(fieldReference, theFieldProperty);
			// Example: with a configured maximum of 50 and 80 valid values,
			// openIdValueComboOrPopup opens the popup with the 80 computed lines, while
			// openIdValueCombo still fills the combo.
			if (onlyOnTooManyValues && vvlArray.length > CISConfig.getInstance().getMaxItemsInFieldCombo())
			{
				openIdValuePopup(vvlArray);
				return;
			}
			else
			{
				m_cisAddons.getPvinfos().setTextProperty(m_fieldTextProperty);
				m_cisAddons.getPvinfos().prepare(vvlArray, fieldReference, theFieldProperty, m_fieldProperty);
				m_cisAddons.getPvinfos().setAvailable(true);
				return;
			}
		}
		catch (Throwable ex)
		{
			// fill the combobox with an empty array
			m_cisAddons.getPvinfos().prepare(new ValidValueLine[0], fieldReference, theFieldProperty, m_fieldProperty);
			// Any failure still leaves an empty combo prepared, logs the exception and shows its
			// text as an error message; the prepared data is not marked available in this case.
			ServerLog.appendException (ex);
			outputMessage(Adapter.MT_ERROR, ex.toString());
		}
	
	}

	/**
	 * Opens the value help popup for the current field property.
	 */
	public void openIdValueHelp()
	{
		openIdValuePopup(null);
	}		  	

	/**
	 * @param vvlArray		pre calculated value help vaules.
	 */
	private void openIdValuePopup(ValidValueLine[] vvlArray)
	{
         // Opens the value help popup for m_fieldProperty, resolving a path with '[' or '.' first;
         // a given vvlArray is handed to the popup so the values are not computed again.
         try
		 {
			 // The Error thrown here is not an Exception, so the catch below does not take it and
			 // it reaches the caller; exceptions from resolving the path are only printed.
			 if (m_fieldProperty == null)
			 	throw new Error("Value help was requested, but no field reference is passed!");
			 	
			 if ((m_fieldProperty.indexOf('[') < 0) && (m_fieldProperty.indexOf('.') < 0))
			 {
			 	 openIdValueHelpForProperty(m_fieldProperty, this, vvlArray);
				 return;
			 }
			 
		     InteractionModel.AccessPathInfo pathInfo = InteractionModel.findAccessPathInfo(m_fieldProperty, this );
		 
			 openIdValueHelpForProperty(pathInfo.m_propertyOrMethodName, pathInfo.m_object, vvlArray );
		 }
		 catch (Exception me)
		 {
	  			me.printStackTrace();	 
		 }	
	}

	/**
	 * internally uses by picture processing
	 */		
	public void reactOnHelpRequestForHelpId()
	{
	 // Chooses the help mechanism by the type of the factory's manager: an IOHManager yields a URL
	 // that is shown in the online help popup, an IExtendedOHManager handles the request itself,
	 // and any other object is only logged. An object implementing both interfaces takes the first
	 // branch.
	 if (m_helpId == null)
		  	throw new Error("Online help was requested, but no help id is passed!");
		 Object oManager = OHManagerFactory.getOHManager();
		 if (oManager instanceof IOHManager)
		 {
				IOHManager ohManager = (IOHManager) oManager;
				String onlineHelpURL = null;
				try
				{
					onlineHelpURL = ohManager.getOnlineHelpURL(m_pageContextRoot, m_pageFileName, m_helpId,
																m_sessionContext.getLanguage());
				}
				catch (Throwable throwable)
				{
					ServerLog.append("E",  "Adapter: error when calling IOHManager.getOHManager");
					ServerLog.appendException(throwable);
					return;
				}
				 
				// The popup model is fetched and filled before openPopup, so the popup page finds
				// project, help id, language and URL already set.
				PopupOnlineHelpModel popupOHmodel = (PopupOnlineHelpModel) findAdapter(PopupOnlineHelpModel.class);
				popupOHmodel.setProject(m_pageContextRoot);
				popupOHmodel.setHelpId(m_helpId);
				popupOHmodel.setLanguage(m_sessionContext.getLanguage());
				popupOHmodel.setOnlineHelpURL(onlineHelpURL);
				openPopup("/HTMLBasedGUI/popuponlinehelp.html");
				setPopupTitle(replaceLiteralFromProject("HTMLBasedGUI", "onlinehelp", "popupDistTitlebar"));
		 } 
		 else if (oManager instanceof IExtendedOHManager)
		 {
		 		((IExtendedOHManager)oManager).processOnlineHelpRequest(this, m_pageContextRoot, m_pageFileName, m_helpId,
																		m_sessionContext.getLanguage());
		 }
		 else
		 {
		 		ServerLog.append("E",
		 						"Adapter.reactOnHelpRequestForHelpId(): " +
		 						"instance of online help manager class does not support propter interface");
		 		return;
		 }
	}		

	public void reactBMHelpRequestForHelpId()
	{
		// Responsive pages show help in a modal instead of a popup: the URL from the project-based
		// manager is stored in m_bmobilehelp and openmodal is set, while a failing URL lookup is
		// logged and leaves the modal closed.
		if(m_helpId == null)
		{
			throw new Error("Online help was requested, but no help id is passed!");
		}
		if(m_bmobilehelp == null)
		{
			m_bmobilehelp = new HELPMODALInfo(false,false,"");
		}
		if(m_onlineHelpManager == null)
		{
			m_onlineHelpManager = new OHManager();
		}
		 
		String onlineHelpURL = null;
		try
		{
			onlineHelpURL = m_onlineHelpManager.getOnlineHelpURL(m_pageContextRoot, m_pageFileName, m_helpId,
															m_sessionContext.getLanguage());
		}
		catch (Throwable throwable)
		{
			ServerLog.append("E",  "Adapter: error when calling IOHManager.getOHManager");
			ServerLog.appendException(throwable);
			return;
		}
		m_bmobilehelp.setHelpurl(onlineHelpURL);
		m_bmobilehelp.setOpenmodal(true);
	}

	/**
	 * Possibility to close a workplace subsession
	 */
	public void endProcess()
	{
	 	// Sessions whose id starts with TEMP only get an error message. Otherwise the subsession's
	 	// page is removed from the workplace found in the session, then an adapter in a popup
	 	// closes itself while any other marks its subsession for destroy.
	 	if ((m_interactionProcess.getSessionId() != null) && (m_interactionProcess.getSessionId().startsWith("TEMP")))
		{
	   		 outputMessage (Adapter.MT_ERROR, replaceLiteralFromProject("HTMLBasedGUI", MLMSG, "Adapter.msg1"));
		}
		else
		{
		 	Object cisWorkplace = m_interactionProcess.getSessionLookupContext().lookup("compositeintegrator/IWorkplace", false);
		 	
		 	// A multi-frame workplace is updated directly and a plain IWorkplace gets
		 	// refreshParent instead; with no workplace bound nothing is removed, but the popup and
		 	// destroy steps still run.
		 	if ((cisWorkplace != null) && (cisWorkplace instanceof IMFWorkplace) )
		 	{
		 		((IMFWorkplace) cisWorkplace).removePageFromWorkplace(m_interactionProcess.getProcessId());
	   		 	((IMFWorkplace) cisWorkplace).updateWorkplace(this);
	   		}
		 	else 
		 	
		 	if ((cisWorkplace != null) && (cisWorkplace instanceof IWorkplace) )
		 	{
		 		((IWorkplace) cisWorkplace).removePageFromWorkplace(m_interactionProcess.getProcessId());
	   		 	// set refreshParent = true (replace of updateWorkplace function for logical workplace)
   			 	refreshParent();
		 	}
		 	
			if (isRunningInPopup())
			{
				// Pedantically: endProcess() not useful in popup
				closePage();
				return;
			}
		 	
	   		m_interactionProcess.markForDestroy();
		}
	}
	
	/**
	 * internally uses by picture processing
	 */
	public String getStyle()
	{
		// Throws when the session context is missing, so style access before setInteractionProcess
		// fails with an explanatory Error; the other style accessors below do the same.
		checkSessionContextAvailable();
		return m_sessionContext.getStyle();
	}

	public String getBMStyle()
	{
		checkSessionContextAvailable();
		return m_sessionContext.getBMStyle();
	}

	/**
	 * internally uses by picture processing
	 */
	 public void setStyle(String style)
	 {
		checkSessionContextAvailable();
		m_sessionContext.setStyle(style);
	 }


	public void setBMStyle(String style)
	{
		checkSessionContextAvailable();
		m_sessionContext.setBMStyle(style);
	}

	public boolean getBmobilepage()
	{
		return m_bmobilepage;
	}

	public void setBmobilepage(boolean bmobilepage)
	{
		m_bmobilepage = bmobilepage;
	}

	/**
	 * findCurrentStyle uses this to pick the BM style instead of the normal style.
	 */
	protected boolean isResponsivePage()
	{
		return m_bmobilepage;
	}

	/**
	 * internally uses by picture processing
	 */		
	public final void setPageInitParam(String pageInitParam)
	{
		m_pageInitParam = pageInitParam;
	}
	
	/**
	 * internally uses by picture processing
	 */
	public final void setApplication(String application)
	{
		m_pageContextRoot = application;	
	}

	/**
	 * internally uses by picture processing
	 */
	public final void setPageFileName(String pageFileName)
	{
		m_pageFileName = pageFileName;
	}
	
	/**
	 * internally uses by picture processing
	 */
	public final void setPageURL(String pageURL)
	{
		m_pageURL = pageURL;
	}
	
	public final String findPageURL()
	{
		return m_pageURL;
	}	
	
	/**
	 * Returns the application of the current page, 'HTMLBasedGUI' if none is set.
	 */
	public final String findPageApplication()
	{
		// Example: with setApplication never called this returns HTMLBasedGUI, and relative URLs
		// built elsewhere are then prefixed with /HTMLBasedGUI/.
		String answer = findPageContextRoot ();
		
		if (answer == null)
		  	answer = "HTMLBasedGUI";
		  	
		return answer;
	}

	public final String findPageContextRoot()
	{
	    return m_pageContextRoot;
   	}

	/**
	 * With this method you can find the name of the page the this adapter is working on or working for.
	 * For example "page.html".
	 */
	public final String findPageFileName()
	{
	    return m_pageFileName;
   	}

	/**
	 * Returns the help id passed by the page. <br>
	 * Can be null.
	 */
	public final String findHelpId()
	{
		return m_helpId;
	}

	/**
	 * Can be overwritten by CIS user. The method will be called, when the adapter will be destroyed.
	 */
	public void destroy()
	{ 
		// Records the identity before the references are dropped, so later calls can report which
		// adapter was destroyed. Listeners get reactOnDestroy before the list is cleared, and the
		// currently requested adapter entry is unbound only if it points to this instance.
		StringBuffer sb = new StringBuffer();
		sb.append("Adapter ");
		sb.append(this.getClass().getName());
		sb.append("\nSessionid=");
		sb.append(m_interactionProcess.getSessionId());
		sb.append("\nSubsessionid=");
		sb.append(m_interactionProcess.getProcessId());
		sb.append("\nAdapterid=");
		sb.append(m_interactionAdapterId);		
		sb.append("\n");
		m_destroyInfo = sb.toString();

		ServerLog.append("D", "Destroyed adapter " + this.getClass().getName());
		
		// notify listerers
		informAdapterListeners(LISTNER_METHOD_REACTONDESTROY);
		if(m_adapterListeners != null)
		{
			m_adapterListeners.clear();
		}
				
		m_adapterListeners = null;

		// The comparison is by identity, so another adapter bound as currently requested stays
		// bound.
		if ( m_interactionProcess.getSessionLookupContext().
					lookup("com.zallador.cis.server.model.currentlyRequestedAdapter", false) == this )
		{
			findSessionContext().unbind("com.zallador.cis.server.model.currentlyRequestedAdapter");
		}
		
		// After these assignments m_cisAddons and m_interactionProcess are null, so methods that
		// use them fail on a destroyed adapter; checkIsPopupOpening, checkIsPopupClosing and
		// isRunningInPopup test for the null.
		m_cisAddons.m_pvinfos.destroy();
		m_cisAddons = null;
		m_livingPopupFunctions = null;
		m_this = null;
		m_interactionProcess = null;
	}
	
	/**
	 * internally uses by picture processing
	 */
	public void processAsDefault()
	{
		// Do nothing (may be overwritten)
	}
	
	// ############################################################################################
	// Methods allowing the access to objects outside of the timerun page's object 'world'
	// (like servlet request or response, sesssion context, etc.)
	
	/**
	 * Returns the HttpServletRequest object of the client. 
	 */
	public HttpServletRequest findHttpServletRequest()
	{
		// Request and response are looked up in the session lookup context under fixed names;
		// these methods return null when nothing is bound there.
		return (HttpServletRequest) findSessionContext().lookup("compositeintegrator/HttpServletRequest", false);
	}
		
	/**
	 * Returns the HttpServletResponse object of the client.
	 */
	public HttpServletResponse findHttpServletResponse()
	{		
		return (HttpServletResponse) findSessionContext().lookup("compositeintegrator/HttpServletResponse", false);
	}
	
	/**
	 * Returns the servlet context object
	 */
	public ServletContext findServletContext()
	{
		return InteractionSessionMgrFactory.getInteractionSessionMgr().findServletContext();
	}
	
	/**
	 * Returns the name of the method which is currently processed
	 */
	public String findCurrentlyProcessedMethod()
	{
		// Throws a RuntimeException when no interaction model is registered for this adapter's
		// name and id.
		InteractionModel interactionModel = m_interactionProcess.getInteractionModel(m_adapterName, m_interactionAdapterId);
		if (interactionModel == null)
		{
			throw new RuntimeException("no interaction adapter for " + m_adapterName + "/" +
										m_interactionAdapterId + ", maybe called before inti() phase?");
		}
		return interactionModel.getCurrentlyProcessedMethod();
	}
	
	protected void markThisSubsessionForDestroy()
	{
		m_interactionProcess.markForDestroy();
	}
	
	protected boolean checkIfThisSubsessionIsMarkedForDestroy()
	{
		return m_interactionProcess.checkIfMarkedForDestroy();
	}
	
	public void markThisAdapterForDestroy()
	{
		// Refused with a warning while a page popup is opening in this request.
		if(checkIsPopupOpening())
		{
			ServerLog.append("W",  "Another popup is opening right now!" +
			" You can not mark this adapter for destroy.("
			+ this.getClass().getName() + ")");
			
			return;
		}

		m_interactionProcess.markAdapterForDestroy(m_adapterName, m_interactionAdapterId);
	}
	
	public void markSubPageAdapterForDestroy(Adapter adapter, String subPageName)
	{
		if(checkIsPopupOpening())
		{
			ServerLog.append("W",  "Another popup is opening right now!" +
			" You can not mark subpages adapter for destroy.("
			+ this.getClass().getName() + ")");
			
			return;
		}
		if(adapter == null || subPageName == null)
		{
			return;
		}
		// The sub page is included in the response, not as a new page, before its adapter is
		// marked; null arguments do nothing.
		this.includeAdapterInResponse(subPageName, false);
		adapter.markThisAdapterForDestroy();
	}

	protected boolean checkIfThisAdapterIsMarkedForDestroy()
	{
		return m_interactionProcess.checkIfAdapterIsMarkedForDestroy(m_adapterName, m_interactionAdapterId);
	}

	protected boolean getSuppressStatusbarReset()
	{
		return m_suppressStatusbarReset;
	}

	protected void setSuppressStatusbarReset(boolean theValue)
	{
		// A false value right after a request with an open help window is turned into true once,
		// and later calls behave normally. Example: help window opened in request 1,
		// setSuppressStatusbarReset(false) in request 2 still keeps the messages.
		if (m_suppressNextStatusbarReset && !theValue)
		{
			m_suppressStatusbarReset = true;
			m_suppressNextStatusbarReset = false;
			return;
		}
		
		m_suppressStatusbarReset = theValue;
	}

	private void setStatusBarHelpWindowOpen(boolean theValue)
	{
		m_statusBarHelpWindowOpen = theValue;
	}

	protected boolean getStatusBarHelpWindowOpen()
	{
		return m_statusBarHelpWindowOpen;
	}

	/**
	 * This method can be overwritten by the CIS user. It is called when the user closes a popup.
	 */
	public void reactOnPopupClosedByUser()
	{
	}

  /**
   *  Checks if the session id starts with "TEMP"
   *  @return <code>true</code> if the session id starts with "TEMP", else <code>false</code>
   */
  public boolean checkIfInDevelopmentMode()
  {
    // Same test as adapterRunsInEditor, but through findSessionId, which first checks the session
    // context.
    if ( findSessionId().startsWith("TEMP"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public String findValueRequestProperty()
  {
  	return m_fieldProperty;
  }
  
  public boolean handleErrorDuringSetPhase(Throwable t)
  {
  		return true;
  }
  
  public boolean handleErrorDuringGetPhase(Throwable t)
  {
  		return true;
  }
  
  public boolean handleErrorDuringInvokePhase(Throwable t)
  {
  	return true;
  }

  public boolean handleErrorDuringInitPhase(Throwable t)
  {
  	return true;
  }
  
  public IAdapterFunctionsLivingPopup findFunctionsLivingPopup()
  {
  		return this.m_livingPopupFunctions;
  }
  
  ////////////////////////// Workplace dependent methods for navigation ///////////////////////
  
  	/**
	 * Opens a page of the current subsession in the given target.
	 * @param pageURL relative URL of your page
	 * @param target name of the target frame
	 */					
	public void openCISPageInTarget(String pageURL, String target)
	{
		if ( (pageURL == null) || (target == null) )
			throw new Error("paerURL is null or target is null");
		// Delegates with the current subsession id.
		openCISPageInTarget(pageURL, m_interactionProcess.getProcessId(), target);
	}

	/**
	 * Builds a StartCISPage URL carrying the encoded page URL and the popup title, queues it for
	 * the _blank target and turns focus management off for this response.
	 */
	public void openCISPageInNewWindow(String pageURL, String popupTitle)
	{
		if ( (pageURL == null) )
			throw new Error("pageURL is null");
		pageURL = appendHTMLToPageName(pageURL);
		// Relative page names are placed under the page application; example: orders in
		// application shop becomes /shop/orders.html when the html extension is appended.
		if (!pageURL.startsWith("/") && !pageURL.startsWith(".."))
		{
			pageURL = "/" + findPageApplication() + "/" + pageURL;
		}
		pageURL = ServletIntegration.encodeServletURL(pageURL);
		FrameMessage lm = FrameMessage.createURLMessage(Params.getWebAppContextPath() + 
									"/servlet/StartCISPage?PAGEURL=" + pageURL +
									"&POPUPTITLE=" + popupTitle, 
									"_blank");
		m_frameMessages.add(lm);
		
		// Popup windows have no CIS focus management!
		getCISAddons().setSuppressFocusManagement(true);
	}
	/**
	 * The URL is queued unchanged; unlike openCISPageInNewWindow no page name or application
	 * handling is applied.
	 */
	public void openPageInNewWindow(String url)
	{
		if ( (url == null) )
			throw new Error("url is null");
		FrameMessage lm = FrameMessage.createURLMessage(url, "_blank");
		m_frameMessages.add(lm);
		
		// Popup windows have no CIS focus management!
		getCISAddons().setSuppressFocusManagement(true);
	}
			
	/**
	 * Opens a page of the given subsession in the given target.
	 * @param pageURL relative URL of your page
	 * @param subsessionId specified subsession id
	 * @param target name of the target frame
	 */					
	public void openCISPageInTarget(String pageURL, String subsessionId, String target)
	{
		// Queues a URL message that loads the page into the named frame within the given
		// subsession of this session.
		pageURL = appendHTMLToPageName(pageURL);
		
		if ( (pageURL == null) || (target == null) )
			throw new Error("pageURL, subsessionId or target is null");
		
		if (!pageURL.startsWith("/") && !pageURL.startsWith(".."))
		{
			pageURL = "/" + findPageApplication() + "/" + pageURL;
		}
		
		pageURL = ServletIntegration.encodeServletURL(pageURL);
						
		// ONUNLOADBEHAVIOUR=NOTHING is always appended, while CENTRALLIB=PS is added only for
		// targets that do not start with an underscore, so not for _blank or _top.
		String theURL = Params.getWebAppContextPath() + "/servlet/StartCISPage?" +
								"PAGEURL=" + pageURL + "&" +
								"SESSIONID=" + m_interactionProcess.getSessionId() + "&" +
								"SUBSESSIONID=" + subsessionId + "&"+											
								"ONUNLOADBEHAVIOUR=NOTHING";
		
		// set the CENTRALLIB property for targets not starting with '_'
		if (!target.startsWith("_"))
			theURL = theURL + "&CENTRALLIB=PS";
			  			
	  FrameMessage lm = FrameMessage.createURLMessage(theURL, target);
		m_frameMessages.add(lm);
	}
		
	public void openCISPageInTarget(String pageURL, String subsessionId, String modelId, String target)
	{
		// Same as the three-argument variant, with MODELID added to the URL.
		pageURL = appendHTMLToPageName(pageURL);

		if ( (pageURL == null) || (target == null) )
			throw new Error("pageURL, subsessionId or target is null");
		
		if (!pageURL.startsWith("/") && !pageURL.startsWith(".."))
		{
			pageURL = "/" + findPageApplication() + "/" + pageURL;
		}
		
		pageURL = ServletIntegration.encodeServletURL(pageURL);
						
		String theURL = Params.getWebAppContextPath() + "/servlet/StartCISPage?" +
								"PAGEURL=" + pageURL + "&" +
								"SESSIONID=" + m_interactionProcess.getSessionId() + "&" +
								"SUBSESSIONID=" + subsessionId + "&" +
								"MODELID=" + modelId + "&" +
								"ONUNLOADBEHAVIOUR=NOTHING";

		// set the CENTRALLIB property for targets not starting with '_'
		if (!target.startsWith("_"))
			theURL = theURL + "&CENTRALLIB=PS";
			  			
	  FrameMessage lm = FrameMessage.createURLMessage(theURL, target);
		m_frameMessages.add(lm);
	}
		
	public void openPageAndRestartSession(String url)
	{
			// Only stores the URL in the property bag for this response.
			getCISAddons().setPropertyValue("restartSessionURL", url);
	}

	public void openPageInTarget(String url, String target)
	{
	  FrameMessage lm = FrameMessage.createURLMessage(url, target);
		m_frameMessages.add(lm);
	}

	public void invokeMethodInTarget(String methodName, String target)
	{
	  // An identical message, same type, URL, target and method, already queued in this request is
	  // not added again, so the method is sent at most once per target.
	  FrameMessage lm = FrameMessage.createMethodMessage(methodName, target);
	  // Avoid double execution of frame method
	  boolean toBeAdded = true;
	  for (FrameMessage fm : (ArrayList<FrameMessage>)m_frameMessages)
	  {
	  		if ( fm.equals(lm) )
	  		{
	  			toBeAdded = false;
	  			break;
	  		}
	  }
	  if (toBeAdded)
	  	m_frameMessages.add(lm);
	}

	public void sizeTarget(String newSize, String target)
	{
	  // The new size travels in the URL field of a resize message.
	  FrameMessage lm = FrameMessage.createResizeMessage(newSize, target);
	  m_frameMessages.add(lm);
	}

	public void refreshTarget(String target)
	{
		// Refreshes go through this fixed method name; getFrameMessages recognizes it to drop
		// refreshes aimed at a subsession that is being destroyed.
		invokeMethodInTarget("xyzzyxxyzzyxxyzzyx", target);
	}

	public void switchScreenOccuranceOfSubsession(String formerSubsessionId, String newSubsessionId)
	{
		// Both ids must be non-empty. The session's workplace switches its activity only when it
		// is an MFWorkplaceAdapter, but the CASASWI refresh is queued in every case.
		if (formerSubsessionId == null || formerSubsessionId.length() == 0)
		{
			throw new RuntimeException("Param formerSubsessionId must not be null");
		}
		
		if (newSubsessionId == null || newSubsessionId.length() == 0)
		{
			throw new RuntimeException ("Param newSubsessionId must not be null");
		}
		
		Object cisWorkplace = m_interactionProcess.getSessionLookupContext().
													lookup("compositeintegrator/IWorkplace", false);
	 	
		if ((cisWorkplace != null) && (cisWorkplace instanceof MFWorkplaceAdapter) )
		{
			((MFWorkplaceAdapter) cisWorkplace).switchActivityToSubsession(formerSubsessionId,
																			newSubsessionId);
		}
	
		refreshTarget("CASASWI;" + findSessionId() + ";" + formerSubsessionId + ";" + newSubsessionId);
	}

	public void refreshScreenOccuranceOfAdapter(String adapterName)
	{
		// An empty adapter id is passed on unchanged.
		refreshScreenOccuranceOfAdapter(findSubsessionId(), adapterName, "");
	}

	public void refreshScreenOccuranceOfAdapter(String adapterName, String adapterId)
	{
		refreshScreenOccuranceOfAdapter(findSubsessionId(), adapterName, adapterId);
	}
	
	public void refreshScreenOccuranceOfAdapter(String subsessionId, String adapterName, String adapterId)
	{
		// Unless the configuration preloads requested adapters, a refresh of the adapter being
		// requested right now, compared by identity, is skipped. Any failure in the lookup is
		// ignored and the refresh is queued.
		try
		{
			// Optimization: If the requested adapter is not preloaded and it is the current one,
			// then there is no need to initiate a new instance of the adapter
					
			if (!CISConfig.getInstance().getPreloadRequestedAdapter())
			{
				if (InteractionSessionMgrFactory.getInteractionSessionMgr().
							findAdapterInSubsession(findSessionId(), subsessionId,
							   									   adapterName, adapterId,
															   	   findPageApplication()) == findCurrentlyRequestedAdapter())
					return;
			}
		}
		catch (Throwable t)
		{
			// ignored
		}
		// Target format CASAOCC;session;subsession;adapter;adapterId, which getFrameMessages
		// splits when filtering.
		refreshTarget("CASAOCC;" + findSessionId() + ";" + subsessionId + ";" + adapterName + ";" + adapterId);
	}
	
	public void repointFocusInScreen (String fullScreenURL)
	{
		repointFocusInScreen(findSubsessionId(), fullScreenURL, "");	
	}

	public void repointFocusInScreen (String fullScreenURL, String focusElementId) 
	{
		repointFocusInScreen (findSubsessionId(), fullScreenURL, focusElementId);
	}

	public void repointFocusInScreen (String subsessionId, String fullScreenURL, String focusElementId)
	{
		// Relative URLs get the page application prefix and every URL gets the web application
		// context path; example: list in application shop becomes the context path followed by
		// /shop/list.html when the extension is appended.
		fullScreenURL = appendHTMLToPageName(fullScreenURL);
		
		if (!fullScreenURL.startsWith("/"))
		{
			fullScreenURL = "/" + findPageApplication() + "/" + fullScreenURL;
		}
		String url = Params.getWebAppContextPath() + fullScreenURL;
		
		refreshTarget("CASAFOC;" + subsessionId + ";" + url + ";" + focusElementId);
	}	
	
	/*
	 * @return a context which remains at the CIS session level during this session
	 */
	 
	public ILookupContext findSessionContext ()
	{
		// Both lookup contexts come from the interaction process; the check first makes calls
		// before registration fail with an explanatory Error.
		checkSessionContextAvailable();
	  	return m_interactionProcess.getSessionLookupContext();
	}
	
	public ILookupContext findSubSessionContext ()
	{
		checkSessionContextAvailable();
	  	return m_interactionProcess.getProcessLookupContext();
	}

	public SessionContext findCISSessionContext()
	{
		checkSessionContextAvailable();
		return m_sessionContext;
	}

    public	void applyFilterDataCollection (IFilterDataCollection filterDataCollection)
    {
       	m_filterDataCollection = filterDataCollection;
    }

    public IFilterDataCollection findFilterDataCollection ()
    {
		return m_filterDataCollection;
    }


    public	AdditionalAdapterInResponse[] findAdditionalAdaptersInRepsonse ()
    {
    	// An empty array, never null, when nothing was included in this response; order follows
    	// the HashMap, not the inclusion order.
    	if (m_additionalAdaptersInResponse == null)
        	return new AdditionalAdapterInResponse[0];
        	
        AdditionalAdapterInResponse[] ret = new AdditionalAdapterInResponse[m_additionalAdaptersInResponse.values().size()];
        m_additionalAdaptersInResponse.values().toArray(ret);
    	return ret;
    }

	// Adapter for internal use only
	public final void setCurrentlyRequestedAdapter(IAdapter adapter)
	{
		// Bound at session level; destroy unbinds it when it still points to the destroyed
		// adapter.
		findSessionContext().bind("com.zallador.cis.server.model.currentlyRequestedAdapter", adapter);
	}
	
	// For internal use only
	public Adapter findCurrentlyRequestedAdapter()
	{
		return (Adapter) findSessionContext().lookup("com.zallador.cis.server.model.currentlyRequestedAdapter", true);		
	}
	
	// For internal use only
	public void setCurrentlyProcessedAdapter(IAdapter adapter)
	{
		 m_sessionContext.setCurrentlyProcessedAdapter(this);
	}
	
	// For internal use only
	public Adapter findCurrentlyProcessedAdapter()
	{
		return m_sessionContext.getCurrentlyProcessedAdapter();
	}

  	public	void includeAdapterInResponse (String pageAsURL,
  													     boolean asNewPage)
	{
		// Relative page names are prefixed with the page application, and the page is included for
		// the current session and subsession with an empty model id; the short overloads differ
		// only in the flags they pass on.
		pageAsURL = appendHTMLToPageName(pageAsURL);
		if (!pageAsURL.startsWith("/"))
		{
			pageAsURL = "/" + findPageApplication() + "/" + pageAsURL;
		}
		includeAdapterInResponse(findSessionId(), findSubsessionId(), pageAsURL, "", asNewPage, false);
	}
 
  	public	void includeWpActivitiesAdapterInResponse (String pageAsURL,
  														boolean asNewPage)
	{
		pageAsURL = appendHTMLToPageName(pageAsURL);
		if (!pageAsURL.startsWith("/"))
		{
			pageAsURL = "/" + findPageApplication() + "/" + pageAsURL;
		}
		includeAdapterInResponse(findSessionId(), findSubsessionId(), pageAsURL, "", asNewPage, false, true, false);
	}

 	public	void includeAdapterInResponse (String pageAsURL,
 												   String modelId,
										    	   boolean asNewPage)
	{
		pageAsURL = appendHTMLToPageName(pageAsURL);
		if (!pageAsURL.startsWith("/"))
		{
			pageAsURL = "/" + findPageApplication() + "/" + pageAsURL;
		}
		includeAdapterInResponse(findSessionId(), findSubsessionId(), pageAsURL, modelId, asNewPage);
	}

 	public	void includeAdapterInResponse (String targetSessionId,
 												   String targetSubsessionId,
												   String pageAsURL,
												   String modelId,
										 		   boolean asNewPage)
	{
		includeAdapterInResponse(targetSessionId, targetSubsessionId, pageAsURL, modelId, asNewPage, false);
	}

 	public	void includeWpActivitiesAdapterInResponse (String targetSessionId,
 														String targetSubsessionId,
														String pageAsURL,
														String modelId,
										 				boolean asNewPage)
	{
		includeAdapterInResponse(targetSessionId, targetSubsessionId, pageAsURL, modelId, asNewPage, false, true, false);
	}

 	public	void includeWpWorkplaceAdapterInResponse (String targetSessionId,
 														String targetSubsessionId,
														String pageAsURL,
														String modelId,
										 				boolean asNewPage)
	{
		includeAdapterInResponse(targetSessionId, targetSubsessionId, pageAsURL, modelId, asNewPage, false, false, true);
	}

	public	void includeAdapterInResponse (String targetSessionId,
												   String targetSubsessionId,
												   String pageAsURL,
												   String modelId,
										 				   boolean asNewPage,
										 				   boolean wpActivityStart)
	{
		includeAdapterInResponse(targetSessionId, targetSubsessionId, pageAsURL, modelId, asNewPage, wpActivityStart, false, false);
	}

	private	void includeAdapterInResponse (String targetSessionId,
												   String targetSubsessionId,
												   String pageAsURL,
												   String modelId,
										 				   boolean asNewPage,
										 				   boolean wpActivityStart,
										 				   boolean isWpActivityPage,
										 				   boolean isWpWorkplacePage)
	{
		// Every overload ends here; appending the extension again leaves an already complete name
		// unchanged.
		pageAsURL = appendHTMLToPageName(pageAsURL);
 	    if (ServerLog.inDebugMode())
			ServerLog.append("D", "Adapter.includeAdapterInResponse(): " +
													  "owner=" + m_adapterName + " ownerId=" + m_interactionAdapterId +
													  " session=" + targetSessionId +
													  " subsession=" + targetSubsessionId + " page=" + pageAsURL +
													  " pageId/modelId=" + modelId +
													  " asNewPage=" + asNewPage + " wpActivity=" + wpActivityStart);

		AdditionalAdapterInResponse aair = new AdditionalAdapterInResponse(targetSessionId, targetSubsessionId,
																		   pageAsURL, modelId, asNewPage);
		aair.m_wpActivityStart = wpActivityStart;
		aair.m_isWpActivityPage = isWpActivityPage;
		aair.m_isWpWorkplacePage = isWpWorkplacePage;
		 
		if (m_additionalAdaptersInResponse == null)
		{
			m_additionalAdaptersInResponse = new HashMap();
		}
		// Example key S1/P1//shop/list.html/ for session S1, subsession P1 and an empty model id;
		// including the same page again in this request replaces the earlier entry and its flags.
		m_additionalAdaptersInResponse.put(targetSessionId + "/" + targetSubsessionId + "/" + pageAsURL + "/" + modelId, aair);						   
	}

	/**
     * Internally uses by Studio(<code>TRACECHECKVALUE</code>)
	 */
    public void setTraceCheckValue(String checkValue)
    {
    	m_cisAddons.setTraceCheckValue(checkValue);    	
    }
	///////////////////// end of workplace methods ///////////////////////
	
	// ############################################################################################
	// Methods allowing the access to objects and data objects of the current session/subsession
	
	public String findSessionId()
	{
		// Session and subsession ids come from the interaction process after the session context
		// check.
		checkSessionContextAvailable();
		return m_interactionProcess.getSessionId();
  	}

	public String findSubsessionId()
	{
		checkSessionContextAvailable();
			return m_interactionProcess.getProcessId();
  	}

	public String findAdapterId()
	{
			return m_interactionAdapterId;
  	}
	
	public String findSAMLArtifact()
	{
			return ((InteractionProcess)m_interactionProcess).getSession().getSAMLArtifact();
  	}

	protected boolean adapterRunsInEditor()
	{
	 	// Same TEMP-prefix test as checkIfInDevelopmentMode, but reads the id directly and treats
	 	// a null id as not in the editor.
	 	if ((m_interactionProcess.getSessionId() != null) && (m_interactionProcess.getSessionId().startsWith("TEMP")))
		{
			 return true;
		}
		return false;
	}
		
	protected String findPageInitParam()
	{
		return m_pageInitParam;
	}	

	public INTERACTIONOBJECTInfo findInteractionObjectInfo()
	{
		// Stored per subsession, so each subsession has its own object; null when nothing is
		// bound.
		return (INTERACTIONOBJECTInfo) findSubSessionContext().lookup("com.zallador.cis.INTERACTIONOBJECTInfo", false);
	}

	// Methods for switching the screen occurance within a workplace activity

	public void switchToNextActivity()
    {
		// Does nothing unless the session workplace is an MFWorkplaceAdapter;
		// switchToPreviousActivity follows the same rule.
		Object cisWorkplace = m_interactionProcess.getSessionLookupContext().lookup("compositeintegrator/IWorkplace", false);
	 		 
		if ( !(cisWorkplace instanceof MFWorkplaceAdapter))
		{
			return;
		}
		
		((MFWorkplaceAdapter) cisWorkplace).switchToNextActivity(this);
	}

	public void switchToPreviousActivity()
    {
		Object cisWorkplace = m_interactionProcess.getSessionLookupContext().lookup("compositeintegrator/IWorkplace", false);
	 		
		if ( !(cisWorkplace instanceof MFWorkplaceAdapter))
		{
			return;
		}
		
		((MFWorkplaceAdapter) cisWorkplace).switchToPreviousActivity(this);
	}

	public void switchToPage(String pageURL)
	{
		switchToPage(pageURL, "");
	}
	
	/**
	 * @param nextPageId id of the page instance to switch to
	 */
	public void switchToPage(String pageURL, String nextPageId)
	{
	    // m_nextPage is set first and stays set even when the workplace branch below returns
	    // early, so the switch is recorded regardless of the workplace. Example: detail in context
	    // root shop becomes /shop/detail.html.
	    pageURL = appendHTMLToPageName(pageURL);
		if (pageURL.startsWith("/"))
		{
			m_nextPage = pageURL;
		}
		else
		{
			m_nextPage = "/" + m_pageContextRoot + "/" + pageURL;
		}
		m_nextPageId = nextPageId;
		
		Object cisWorkplace = m_interactionProcess.getSessionLookupContext().
										lookup("compositeintegrator/IWorkplace", false);
	 		 
		// Without a workplace in the session only the page switch is recorded.
		if ( (cisWorkplace == null) || !(cisWorkplace instanceof IWorkplace) )
		{
			return;
		}
		
		IWorkplace workplace = (IWorkplace) cisWorkplace;
 		
		String contextRoot = findPageApplication();
		String fileName = findPageFileName();
				
		// A multi-frame workplace is only updated when this adapter's page is the current content
		// page of its subsession, so a switch requested by another adapter leaves the workplace
		// record alone.
		if (contextRoot != null && contextRoot.length() > 0 &&
			fileName != null && fileName.length() > 0 &&
			workplace instanceof IMFWorkplace)
		{
			// only switch if this page is the current content page
			if(!((IMFWorkplace)workplace).checkIfPageIsCurrentContentPage(findSubsessionId(),
										"/" + contextRoot + "/" + fileName, findAdapterId()))
			{
				return;
			}
			
			ServerLog.append("I", "Switching from /" +
									contextRoot + "/" + fileName + " to " + m_nextPage);
		}
		
		// The workplace records the new page and id for this subsession.
		workplace.updatePageInfo(m_interactionProcess.getProcessId(),
								m_nextPage, this.m_nextPageId);
	}

	public Object findAdapter(String interactionName)
	{
		checkSessionContextAvailable();
		// The findAdapter overloads default the adapter id to the empty string and the application
		// to the page application, and each checks the session context directly or through the
		// overload it calls.
		return m_interactionProcess.getInteractionObject(interactionName, "", findPageApplication());
	}

	public Object findAdapter(String interactionName, InteractionAdapterInitParams initParams)
	{
		checkSessionContextAvailable();
		return findAdapter(interactionName, "", initParams);
	}

	public Object findAdapter(String interactionName, String interactionAdapterId)
	{
			return findAdapter(interactionName, interactionAdapterId, findPageApplication());
	}

	public Object findAdapter(String interactionName, String interactionAdapterId, String application)
	{
			checkSessionContextAvailable();
			return m_interactionProcess.getInteractionObject(interactionName, interactionAdapterId, application);
	}

	public Object findAdapter(String interactionName, String interactionAdapterId, String application, String pageName)
	{
			checkSessionContextAvailable();
			return m_interactionProcess.getInteractionObject(interactionName, interactionAdapterId, application, pageName);
	}

	public Object findAdapter(String interactionName, String interactionAdapterId, InteractionAdapterInitParams initParams)
	{
		checkSessionContextAvailable();
		// Unlike the other overloads, this goes through getInteractionAdapter with init parameters
		// and returns the object of the resulting model.
		InteractionModel model = m_interactionProcess.getInteractionAdapter(interactionName, interactionAdapterId, initParams);
		return model.getInteractionObject();
	}

	public Object findAdapter(Class interactionClass)
	{
		checkSessionContextAvailable();
		return m_interactionProcess.getInteractionObject(interactionClass.getName(), "", findPageApplication());
	}

	public Object findAdapter(Class interactionClass, InteractionAdapterInitParams initParams)
	{
		checkSessionContextAvailable();
		return findAdapter(interactionClass.getName(), initParams);
	}

	public Object findAdapter(Class interactionClass, String interactionAdapterId)
	{
			checkSessionContextAvailable();
			return m_interactionProcess.getInteractionObject(interactionClass.getName(),
															 interactionAdapterId,
															 findPageApplication(), null);
	}

	public Object findAdapter(Class interactionClass, String interactionAdapterId, InteractionAdapterInitParams initParams)
	{
			checkSessionContextAvailable();
			return findAdapter(interactionClass.getName(), interactionAdapterId, initParams);
	}

	public boolean checkIfAdapterExists(String interactionName, String interactionAdapterId)
	{
		checkSessionContextAvailable();
		return m_interactionProcess.checkIfAdapterExists(interactionName, interactionAdapterId);
	}

	public boolean checkIfAdapterExists(String interactionName)
	{
		checkSessionContextAvailable();
		return m_interactionProcess.checkIfAdapterExists(interactionName, "");
	}

	public boolean checkIfAdapterExists(Class interactionName)
	{
		checkSessionContextAvailable();
		return m_interactionProcess.checkIfAdapterExists(interactionName.getName(), "");
	}

	public boolean checkIfAdapterExists(Class interactionName, String interactionAdapterId)
	{
		checkSessionContextAvailable();
		return m_interactionProcess.checkIfAdapterExists(interactionName.getName(), interactionAdapterId);
	}
  	
  	public Object findAdapterForPage(String pageURL)
  	{
  		return findAdapterForPage (pageURL, "");
  	}

  	public Object findAdapterForPage(String pageURL, String interactionAdapterId)
  	{
   		try
	  	{
	  		// For dynamic pages the adapter name is the PAGENAME parameter value, read from after
	  		// PAGENAME= up to the next & or the end. Example: StartDynamicPage?PAGENAME=orders&x=1
	  		// gives orders.
	  		if (pageURL.indexOf("StartDynamicPage") >= 0)
		  	{
		  		int index1 = pageURL.indexOf("PAGENAME") + "PAGENAME".length() + 1;
		  		int index2 = pageURL.indexOf('&',index1);
		  		if (index2 < 0)
		  			index2 = pageURL.length();
		  		String lPageName = pageURL.substring(index1, index2);   		
		  		return findAdapter(lPageName, interactionAdapterId);
	  		}
  		
	 		// A static page URL is made absolute, given the extension and split into application
	 		// and page path, which CheckAccessPath maps to the adapter class name. Example:
	 		// /shop/sub/list.html becomes application shop and page sub/list.
	 		if (!pageURL.startsWith("/"))
	 		{
	 			pageURL = "/" + m_pageContextRoot + "/" + pageURL;
	 		}
	 		
	 		pageURL = appendHTMLToPageName(pageURL);
	
 			// Because of potential parameters, the string has to be cut that only the file name remains
	 		// cut of the '/' and '.html'
	 		pageURL = pageURL.substring(0, pageURL.length() - ".html".length());
	 		pageURL = pageURL.substring(1);
	 		int slashPos = pageURL.indexOf('/');
	 		String application = pageURL.substring(0,slashPos);
	 		pageURL = pageURL.substring(slashPos + 1);
	 		
	  		return findAdapter(CheckAccessPath.getInstance().findJavaClassName(application, pageURL), interactionAdapterId, application, pageURL);
	  	}
	  	catch (Throwable t)
	  	{
	  		// Any failure, including a malformed URL, is wrapped in DelegateError.
	  		throw new DelegateError(t);	  
	  	}
  	}
  	
	public void openPopup(String pageURL)	  	
	{
		openPopup(pageURL, "");
	}

	/**
	 * @param pageURL the page to open in the popup
	 * @param nextPopupId id of the popup page instance
	 */
	public void openPopup(String pageURL, String nextPopupId)
	{
		// Outside SWT mode with page popups active, the request becomes a layered page popup.
		// Otherwise the URL is normalized and stored for a modal window popup whose features merge
		// the dynamic features over the page defaults.
		if (!m_isDisplayTypeSWT)
		{
			if (m_cisAddons.m_ppactive)
			{
				openPagePopup(pageURL, nextPopupId);
				return;
			}
		}
		pageURL = appendHTMLToPageName(pageURL);
		// A leading ../ is cut down to its slash, so ../shop/a.html becomes /shop/a.html, and a
		// name without a leading slash is placed under the context root.
		if (pageURL.startsWith("../"))
		{
			pageURL = pageURL.substring(2, pageURL.length());
		}
		if (pageURL.startsWith("/"))
		{
			m_nextPopup = pageURL;
		}
		else
		{
			m_nextPopup = "/" + m_pageContextRoot + "/" + pageURL;
		}
		m_nextPopup=ServletIntegration.encodeServletURL(m_nextPopup);
  		m_nextPopupId = nextPopupId;
  		m_nextPopupModal = "true";
  		m_nextPopupFeatures = mixFeatures(m_nextPopupDynamicFeatures, findPageFeatures(m_nextPopup));
	}

	public void openPagePopup(String pageURL)
	{
		openPagePopup(pageURL, "");
	}

	protected boolean hasSkippedPagePopup()
	{
		return m_skippedPagePopup != null;
	}

	protected void openSkippedPagePopup()
	{
		// Reopens the popup that openPagePopup deferred, restoring its title and dynamic features
		// first; does nothing if none was deferred.
		if ( m_skippedPagePopup == null)
			return;
		
		m_nextPopupTitle = m_skippedPagePopup.m_title;
		m_nextPopupDynamicFeatures = m_skippedPagePopup.m_features;
		openPagePopup(m_skippedPagePopup.m_page, m_skippedPagePopup.m_id);
	}

	public void openPagePopup(String pageURL, String nextPopupId)
	{
		// While a popup closes in this request the open is deferred: the arguments and the current
		// title and dynamic features are saved, and popupSkipped is set in the property bag.
		if (checkIsPopupClosing())
		{
			m_skippedPagePopup = new SkippedPagePopup(pageURL, nextPopupId, m_nextPopupTitle, m_nextPopupDynamicFeatures);
			getCISAddons().setPropertyValue("popupSkipped", "true");
			ServerLog.append("W", "Another popup is closing right now! You can not open this popup now.("
						+ pageURL + ")");
			return;
		}
		m_skippedPagePopup = null;
		
		// popupOpening blocks closePagePopup, markThisAdapterForDestroy and
		// markSubPageAdapterForDestroy for the rest of this request.
		m_cisAddons.setPropertyValue("popupOpening", "true");
		
		pageURL = preparePopupPage(pageURL);
		
		// The popup page is shown in this adapter's sub page info, and the popup's adapter is then
		// looked up for the same URL and id.
		getCISAddons().m_ppsubcispage.showPage(pageURL, nextPopupId);

		// The popup adapter points back at this caller and is flagged as layered, which closePage
		// and isRunningInPopup read; its model state is persisted at once when serialization is
		// active.
		Adapter popupAdapter = (Adapter) findAdapterForPage(pageURL, nextPopupId);
		popupAdapter.getCISAddons().m_ppcaller = this;
		// this property is used in closePage()
		popupAdapter.getCISAddons().setIsLayeredPopup(true);
		persistPreparedAdapterModelState(popupAdapter);

		// Left and top are cleared before preparePopupFeatures, so a position from an earlier
		// popup does not carry over when the new features name none.
		getCISAddons().m_ppintpopup.setPopupAdapter(popupAdapter);
		// reset before using.
		getCISAddons().m_ppintpopup.setLeft(null);
		getCISAddons().m_ppintpopup.setTop(null);
		
		preparePopupFeatures(pageURL);
		
		// In SWT mode the layered setup is followed by a window popup; openPopup skips its page
		// popup branch because of the SWT flag.
		if (m_isDisplayTypeSWT)
		{
			openPopup(pageURL, nextPopupId);
		}
	}
	
	private String preparePopupPage (String pageURL)
	{
		// Example: ../shop/a.html becomes /shop/a.html and a.html becomes the context root
		// followed by /a.html; unlike openPopup no extension is appended here.
		if (pageURL.startsWith("../"))
		{
			pageURL = pageURL.substring(2, pageURL.length());
		}
		if (!pageURL.startsWith("/"))
		{
			pageURL = "/" + m_pageContextRoot + "/" + pageURL;
		}

		return pageURL;
	}
	
	private void preparePopupFeatures (String pageURL)
	{
		// Copies width, height, position and draggable from the merged features into this caller's
		// INTPOPUPInfo.
		String defaultFeatures = findPageFeatures(pageURL);
		String features = mixFeatures(m_nextPopupDynamicFeatures, defaultFeatures);
		if (features != null)
		{
			String[] csvList = CSVManager.decodeString(features);
			for (int i=0; i<csvList.length; i++)
			{
				// The unit is stripped before the key test, and )px also removes the closing
				// bracket of the SCRX and SCRY forms. Example: dialogLeft:SCRX(40)px becomes
				// dialogLeft:SCRX(40 and then 40, and dialogHeight:250px gives 250.
				if (csvList[i].endsWith(")px"))
				  	csvList[i] = csvList[i].substring(0, csvList[i].length()-3);
				else
				if (csvList[i].endsWith("px"))
				  	csvList[i] = csvList[i].substring(0, csvList[i].length()-2);

				// The substring offsets equal the key lengths: 12 for dialogWidth:, 13 for
				// dialogHeight:, 16 for dialogLeft:SCRX(, 15 for dialogTop:SCRY( and 10 for
				// draggable:. Entries with other keys are ignored.
				if (csvList[i].startsWith("dialogWidth:"))
				{
					getCISAddons().m_ppintpopup.setWidth(csvList[i].substring(12));
				}
				else if (csvList[i].startsWith("dialogHeight:"))
				{
					getCISAddons().m_ppintpopup.setHeight(csvList[i].substring(13));
				}				
				else if (csvList[i].startsWith("dialogLeft:SCRX("))
				{
                    getCISAddons().m_ppintpopup.setLeft(csvList[i].substring(16));
				}
				else if (csvList[i].startsWith("dialogTop:SCRY("))
				{
                    getCISAddons().m_ppintpopup.setTop(csvList[i].substring(15));
				}
				else if (csvList[i].startsWith("draggable:"))
				{
                    getCISAddons().m_ppintpopup.setDraggable(csvList[i].substring(10));
				}
			}
		}
	}

	public void closeTitleBarPopup ()
	{
		// Lets the subclass react before the popup is closed.
		reactOnPopupClosedByUser();
		closePagePopup();
	}
	
	public void closePagePopupJS ()
	{
		closePagePopup();
	}
	
  	public void closePagePopup ()
  	{
  		// A close while a popup opens in the same request is refused with a warning. Otherwise
  		// popupClosing and noControlUpdate are set, the caller link is released, and in SWT mode
  		// the window is also closed.
  		if(checkIsPopupOpening())
	  	{
	  		ServerLog.append("W",  "Another popup is opening right now!" +
		  			" You can not close this popup now.("
		  			+ this.getClass().getName() + ")");
		  	return;
	  	}
		
	  	getCISAddons().setPropertyValue("popupClosing", "true");
	  	getCISAddons().setNoControlUpdate(true);
	  	
	  	resetPopupSettings();	    
	    if (m_isDisplayTypeSWT)
		{
			closePage();
		}
  	}

  	private void resetPopupSettings()
  	{
  		persistPreparedAdapterModelState(this);
  		// With serialization active the layered flag stays set after the state is persisted.
  		if (!SerPersister.isActivated())
		{
			getCISAddons().setIsLayeredPopup(false);
		}
  		
	  	refreshParent();
	  	
	  	// The caller's popup adapter, sub page, title and page popup commands are cleared and the
	  	// link is dropped, so a second close finds no caller.
	  	if (getCISAddons().m_ppcaller != null)
	  	{
			getCISAddons().m_ppcaller.m_cisAddons.m_ppintpopup.setPopupAdapter(null);
			getCISAddons().m_ppcaller.m_cisAddons.m_ppsubcispage.showPage(null);
			getCISAddons().m_ppcaller.m_nextPopupTitle = null;
			getCISAddons().m_ppcaller.m_nextPagePopupCommands.clear();
			getCISAddons().m_ppcaller = null;
	  	}
  	}	    

  	/**
	 * Stores the model state of the given adapter immediately if serialization is activated.
	 */
  	public void persistPreparedAdapterModelState (Adapter adapter)
  	{
  		// Does nothing unless SerPersister is activated, or when the adapter has no process or
  		// name, such as after destroy.
  		if (!SerPersister.isActivated())
  			return;

  		if ( adapter == null || adapter.m_interactionProcess == null || adapter.m_adapterName == null)
  			return;
  		
  		InteractionModel model = adapter.m_interactionProcess.getInteractionModel(adapter.m_adapterName, adapter.m_interactionAdapterId);
  		if (model != null)
  			model.serialize();
  	}
  	
  	/**
  	 * Stores the current adapter model state immediately
  	 */
  	public void persistPreparedAdapterModelState()
  	{
  		persistPreparedAdapterModelState(this);
  	}
  	
	private String mixFeatures(String mainFeatures, String defaultFeatures)
	{
		// Merges two feature lists by key, the text before the first colon; keys from mainFeatures
		// win and defaults fill the rest, and if either side is null the other is returned
		// unchanged. Example: main dialogWidth:300px with defaults dialogWidth:200px and
		// dialogHeight:100px yields dialogWidth:300px; and dialogHeight:100px; in HashMap order.
		if (defaultFeatures == null)
		 	return mainFeatures;
		if (mainFeatures == null)
		 	return defaultFeatures;
		
		String[] csvList1 = CSVManager.decodeString(mainFeatures);
		String[] csvList2 = CSVManager.decodeString(defaultFeatures);
		
		HashMap theMap = new HashMap();
		for (int i=0; i<csvList1.length; i++)
		{
			// Any entry containing ie11only, in any case, becomes ie11only:ie11only, so such
			// entries share one key and the main list's entry wins.
			if( csvList1[i].toLowerCase().indexOf("ie11only") >= 0)
			{
				csvList1[i] = "ie11only:ie11only";
			}
			int p = csvList1[i].indexOf(':');
			// Entries without a colon, or starting with one, are dropped.
			if (p > 0)
			{
				theMap.put(csvList1[i].substring(0, p), csvList1[i]);
			}
		}
		for (int i=0; i<csvList2.length; i++)
		{
			if( csvList2[i].toLowerCase().indexOf("ie11only") >= 0)
			{
				csvList2[i] = "ie11only:ie11only";
			}
			int p = csvList2[i].indexOf(':');
			if (p > 0)
			{
				if ( theMap.get(csvList2[i].substring(0, p)) == null)
					theMap.put(csvList2[i].substring(0, p), csvList2[i]);
			}
		}
		
		// Every kept entry is followed by a semicolon, so the result ends with one.
		String retFeatures = "";
		Iterator iter = theMap.values().iterator();
		while (iter.hasNext())
		{
			retFeatures += iter.next().toString() + ";";
		}
		
		return retFeatures;
	}

  	public void setPopupTitle(String pageTitle)
  	{
  		// Ampersands and double quotes are removed and the change is logged. Example: A & "B"
  		// becomes A  B.
  		if ( (pageTitle != null) && ((pageTitle.indexOf("&") >= 0) || (pageTitle.indexOf("\"") >= 0)) )
  		{
  			ServerLog.append("E",  "Adapter.setPopupTitle: String " + pageTitle + 
  											 " is not a valid popup title. The value must not cotain the characters & and \".");
  			
  			pageTitle = StringMgmt.replaceInString("\"", "", StringMgmt.replaceInString("&", "", pageTitle));
  			
			ServerLog.append("E",  "Adapter.setPopupTitle: value " + pageTitle +" is used instead.");
  		}
  		
  		m_nextPopupTitle = pageTitle;
  	}
  	
  	public void setPopupType(String popupType)
  	{
  		m_nextPopupType = popupType;	
  	}
  	
  	public void addPagePopupCommand (IPagePopupCommand popupCommand)
    {
  		if (popupCommand != null)
		  	m_nextPagePopupCommands.add (popupCommand);
    }
  	
  	public Vector getPagePopupCommands()
	{
		return m_nextPagePopupCommands;
	}
  	
  	public IPagePopupCommand[] getNextPagePopupCommands()
	{
		// Returns a copy as an array; changing the array does not change the queued commands.
		IPagePopupCommand[] array = new IPagePopupCommand [m_nextPagePopupCommands.size()];
		m_nextPagePopupCommands.copyInto(array);

		return array;
	}
  	
  	public void setPopupFeatures(String popupFeatures)
  	{
  		m_nextPopupDynamicFeatures = popupFeatures;
  	}

	/**
	 * Negative values are left out, and the order is left, top, height, width, then additional.
	 * Example: left 40, top -1, width 300, height 200 gives
	 * dialogLeft:SCRX(40)px;dialogHeight:200px;dialogWidth:300px;
	 */
	public void setPopupFeatures(int left, int top, int width, int height, String additional)
	{
		m_nextPopupDynamicFeatures="";

		if (left >=0)
			m_nextPopupDynamicFeatures=m_nextPopupDynamicFeatures+"dialogLeft:SCRX("+left+")px;";

		if (top >=0)
			m_nextPopupDynamicFeatures=m_nextPopupDynamicFeatures+"dialogTop:SCRY("+top+")px;";

		if (height >=0)
			m_nextPopupDynamicFeatures=m_nextPopupDynamicFeatures+"dialogHeight:"+height+"px;";

		if (width >=0)
			m_nextPopupDynamicFeatures=m_nextPopupDynamicFeatures+"dialogWidth:"+width+"px;";

		if (additional !=null)
			m_nextPopupDynamicFeatures=m_nextPopupDynamicFeatures+additional;
	}

	public String getNextPopupTitle()
  	{
  		return m_nextPopupTitle;
  	}

	public String getNextPopupType()
  	{
  		return m_nextPopupType;
  	}
  	
	public void openModelessPopup(String pageURL)
	{
		openModelessPopup(pageURL, "");
	}

	public void openModelessPopup(String pageURL, String nextPopupId)
	{
		// Modeless window popup: the features are the page defaults followed by the dynamic
		// features, joined with a semicolon rather than merged by mixFeatures.
		pageURL = appendHTMLToPageName(pageURL);
		if (pageURL.startsWith("/"))
		{
			m_nextPopup = pageURL;
		}
		else
		{
			m_nextPopup = "/" + m_pageContextRoot + "/" + pageURL;
		}
  		m_nextPopupId = nextPopupId;
  		m_nextPopupModal = "false";

    	String featuresNonModal = "";
  		if(m_nextPopupDynamicFeatures != null)
  		{
		   featuresNonModal = m_nextPopupDynamicFeatures;
  		}
  		m_nextPopupFeatures = findPageFeatures(m_nextPopup) + ";" + featuresNonModal;
	}

	public void openModelessPopup(String pageURL, String nextPopupId, String sessionId, String subsessionId)
	{
		pageURL = appendHTMLToPageName(pageURL);
		if (pageURL.startsWith("/"))
		{
			m_nextPopup = pageURL;
		}
		else
		{
			m_nextPopup = "/" + m_pageContextRoot + "/" + pageURL;
		}
  		m_nextPopupId = nextPopupId;
		m_nextPopupModal = "false";
		// Also stores the session and subsession ids returned by getNextPopupSessionId and
		// getNextPopupSubsessionId.
		m_nextPopupSessionId=sessionId;
		m_nextPopupSubsessionId=subsessionId;

   		 String featuresNonModal = "";
 		if(m_nextPopupDynamicFeatures != null)
  		{
		   featuresNonModal = m_nextPopupDynamicFeatures;
  		}
  		m_nextPopupFeatures = findPageFeatures(m_nextPopup) + ";" + featuresNonModal;
  	}
  	
  	public void openPopupInDiv(String pageURL, String nextPopupId)
	{
		// Like openPopup without the page popup branch, but the modal flag is div instead of true.
		pageURL = appendHTMLToPageName(pageURL);
		if (pageURL.startsWith("../"))
		{
			pageURL = pageURL.substring(2, pageURL.length());
		}
		if (pageURL.startsWith("/"))
		{
			m_nextPopup = pageURL;
		}
		else
		{
			m_nextPopup = "/" + m_pageContextRoot + "/" + pageURL;
		}
		m_nextPopup=ServletIntegration.encodeServletURL(m_nextPopup);
  		m_nextPopupId = nextPopupId;
  		m_nextPopupModal = "div";
  		m_nextPopupFeatures = mixFeatures(m_nextPopupDynamicFeatures, findPageFeatures(m_nextPopup));
	}

	public void openPopupInNewSubSession(String pageURL)
	{
		// The new subsession is created first and its id bound in this subsession, so
		// reactOnChildPopupInNewSubSessionClosed can find and destroy it later; the popup id is
		// empty.
		m_nextPopupSessionId=findSessionId();
		m_nextPopupSubsessionId = InteractionSessionMgrFactory.getInteractionSessionMgr().createNewSubsession(m_nextPopupSessionId);
		findSubSessionContext().bind (CHILDPOPUP_INNEWSUBSESSION, m_nextPopupSubsessionId);
		
		// With page popups active outside SWT mode the layered path is used, and the popup session
		// and subsession ids stay set.
		if (m_cisAddons.m_ppactive && !m_isDisplayTypeSWT)
		{
			openPagePopup(pageURL, "");
			return;
		}
	
		pageURL = appendHTMLToPageName(pageURL);
		if (pageURL.startsWith("../"))
		{
			pageURL = pageURL.substring(2, pageURL.length());
		}
		if (pageURL.startsWith("/"))
		{
			m_nextPopup = pageURL;
		}
		else
		{
			m_nextPopup = "/" + m_pageContextRoot + "/" + pageURL;
		}
		m_nextPopup=ServletIntegration.encodeServletURL(m_nextPopup);
		m_nextPopupId = "";
		m_nextPopupModal = "true";
		m_nextPopupFeatures = mixFeatures(m_nextPopupDynamicFeatures, findPageFeatures(m_nextPopup));
	}
	
	boolean reactOnChildPopupInNewSubSessionClosed(String interactionName, String interactionAdapterId)
	{
		// Returns true and destroys the child popup's subsession only when the id bound by
		// openPopupInNewSubSession names a live process that holds the given adapter; otherwise
		// returns false and destroys nothing. The binding itself is not removed.
		String subsessionId = (String) findSubSessionContext().lookup(CHILDPOPUP_INNEWSUBSESSION, false);
		
		if ( (subsessionId == null) || (subsessionId.length() == 0) )
			return false;
			
		if (!(m_interactionProcess instanceof InteractionProcess))
			return false;
			
		IInteractionProcess ip = ((InteractionProcess)m_interactionProcess).getSession().
												getInteractionProcess(subsessionId, false);
												
		if ( (ip == null) || (ip.getInteractionModel(interactionName, interactionAdapterId) == null) )
			return false;
			
		ip.destroy();
		
		return true;
	}

  	public void setPopupOnCloseMethod(String method, String property, String propertyValue)
  	{
  		// All three values are reset after each request, so they apply to a popup opened in the
  		// same request.
  		m_nextPopupOnCloseMethod = method;
  		m_nextPopupOnCloseProperty = property;
  		m_nextPopupOnClosePropertyValue = propertyValue;
  	}  	
  	
	/**
	 * Name in the subsession context under which openPopupInNewSubSession binds the child popup's
	 * subsession id.
	 */
	private static final String CHILDPOPUP_INNEWSUBSESSION = "compositeintegrator/newpopupsubsession";  	
  	/**
  	 * Prefixes built by addAccessPathExtension; null until the first call.
  	 */
  	protected HashSet m_accessPathExtensions = null;

	protected void popupMessage(String messageType, String messageStr)
	{
		// Shows a message in the system message popup: the shared SystemMessage adapter gets type,
		// text and an image path built from the lower-cased type, then its page opens as a modal
		// popup.
		SystemMessage systemMessageModel = (SystemMessage) m_interactionProcess.getInteractionObject(
    													"com.zallador.cis.zzz.SystemMessage", "", findPageApplication());
    												
		systemMessageModel.setType(messageType);
		systemMessageModel.setMessage(messageStr);			
		systemMessageModel.setTypeImage("general/" + StringMgmt.toLowerCase(messageType) + ".gif");
		
		openPopup("/HTMLBasedGUI/systemmessage.html", "");
	}

	/**
	 * The message type specifies how the message is shown:
	 * <br><code>Adapter.MT_ERROR</code> will show an error message
	 * <br><code>Adapter.MT_SUCCESS</code> will show an informative success message
	 * <br><code>Adapter.MT_WARNING</code> will show a warning
	 */
	public void outputMessage(String messageType, String messageShortText, String messageLongText)
	{
		outputMessage(messageType, messageShortText, messageLongText, true);
	}

	public void outputMessage(String messageType, String messageShortText, String messageLongText, boolean formatText)
	{
		// Null texts become empty strings, and single quotes in the short text become double
		// quotes before any formatting. Every call also appends the long text and type to the
		// status bar lists, so several messages in one request all reach the status bar help.
		m_messageType = messageType;
		if (messageShortText == null)
			m_messageShortText = "";
		else
			m_messageShortText = messageShortText;
		if (messageLongText == null)
			m_messageLongText = "";
		else
			m_messageLongText = messageLongText;
		m_messageShortText = m_messageShortText.replace('\'', '"');

		if (formatText)
		{
			// Single-line text is made XML-safe and, when messages do not use a popup, converted
			// for line breaking; multiline text is made non-breaking instead.
			if (!isMultilineMessage(messageType))
			{
				m_messageShortText = StringMgmt.convertStringToProperXML(m_messageShortText);

				if (!CISConfig.getInstance().isUseMessagePopup())
				{
					m_messageShortText = StringMgmt.convertStringToBreakingString(m_messageShortText);
				}
			}
			else
			{
				m_messageShortText = StringMgmt.convertToNonBreakingString(m_messageShortText);
			}
			// Error types get red bold markup except in SWT mode, while warnings and successes
			// stay unstyled; the long text never receives markup.
			if ((MT_ERROR.equalsIgnoreCase(messageType) || MT_ERROR_MULTILINE.equalsIgnoreCase(messageType))
					&& !m_isDisplayTypeSWT)
			{
				m_messageShortText = "<font color='#B42C2C'><b>" + m_messageShortText + "</b></font>";
			}
		}
		m_statusbarMessages.addElement(m_messageLongText);
		m_statusbarMessageTypes.addElement(m_messageType);
	}
	
	private boolean isMultilineMessage(String messageType)
	{
		boolean result = false;
		if(MT_ERROR_MULTILINE.equalsIgnoreCase(messageType) || MT_WARNING_MULTILINE.equalsIgnoreCase(messageType) 
				|| MT_SUCCESS_MULTILINE.equalsIgnoreCase(messageType))
		{
			result = true;
		}
		return result;
	}

	/**
	 * The message type specifies how the message is shown:
	 * <br>
	 * <code>type</code>
	 * <ul>
	 * <li><code>Adapter.MT_ERROR</code> will show an error message</li>
	 * <li><code>Adapter.MT_SUCCESS</code> will show an informative success message</li>
	 * <li><code>Adapter.MT_WARNING</code> will show a warning</li>
	 * </ul>
	 */
 	public void outputMessage(String messageType, String messageText)
	{
 		// Uses the same text as short and long text.
 		outputMessage(messageType, messageText, messageText);
	}

	/**
	 * Returns the text of a multi language literal of the current application in the session language.
	 */
 	public String replaceLiteral(String name, String entryFieldSR)
	{
		checkSessionContextAvailable();
		// Uses the page's context root as application; replaceLiteralFromProject names the
		// application explicitly.
		return MLManagerFactory.getMLManager().getString(m_sessionContext.getLanguage(), m_pageContextRoot , name, entryFieldSR);
	}	

	protected String checkAndReplaceLiteral(String name1, String name2, String entryFieldSR)
	{
		checkSessionContextAvailable();
	
		IMLManager manager = MLManagerFactory.getMLManager();
		// Falls back to name2 when name1 has no entry in the session language for this
		// application.
		if (manager.checkIfExists(m_sessionContext.getLanguage(), m_pageContextRoot, name1, entryFieldSR) )
			return manager.getString(m_sessionContext.getLanguage(), m_pageContextRoot, name1, entryFieldSR);
		else
			return manager.getString(m_sessionContext.getLanguage(), m_pageContextRoot , name2, entryFieldSR);
	}

	/**
	 * Same as above, with one replacement parameter.
	 */
	public String replaceLiteral(String name, String entryFieldSR, String parameter1)
	{
		checkSessionContextAvailable();
		return MLManagerFactory.getMLManager().getString(m_sessionContext.getLanguage(), m_pageContextRoot , name, entryFieldSR, new String[] {parameter1});
	}	
			
	/**
	 *	For multiple fitting replacement texts.
	 */
	public String replaceLiteral(String name, String entryFieldSR, String parameter1, String parameter2)
	{
		checkSessionContextAvailable();
		return MLManagerFactory.getMLManager().getString(m_sessionContext.getLanguage(), m_pageContextRoot , name, entryFieldSR, new String[] {parameter1,
																												 				 parameter2});
	}	

	/**
	 *	For multiple fitting replacement texts.
	 */
	public String replaceLiteral(String name, String entryFieldSR, String parameter1, String parameter2, String parameter3)
	{
		checkSessionContextAvailable();
		return MLManagerFactory.getMLManager().getString(m_sessionContext.getLanguage(), m_pageContextRoot , name, entryFieldSR, new String[] {parameter1,	
																												 				 parameter2, 
																																 parameter3});	
	}	

	/**
	 * Returns the text of a multi language literal of the given application in the session language.
	 */		
 	public String replaceLiteralFromProject(String appName, String name, String entryFieldSR)
	{
		checkSessionContextAvailable();
		return MLManagerFactory.getMLManager().getString(m_sessionContext.getLanguage(), appName, name, entryFieldSR);
	}	


	/**
	 * Same as above, with one replacement parameter.
	 */
	public String replaceLiteralFromProject(String appName, String name, String entryFieldSR, String parameter1)
	{
		checkSessionContextAvailable();
		return MLManagerFactory.getMLManager().getString(m_sessionContext.getLanguage(), appName , name, entryFieldSR, new String[] {parameter1});
	}	
			
	public String replaceLiteralFromProject(String appName, String name, String entryFieldSR, String parameter1, String parameter2)
	{
		checkSessionContextAvailable();
		return MLManagerFactory.getMLManager().getString(m_sessionContext.getLanguage(), appName , name, entryFieldSR, new String[] {parameter1,
																												 				parameter2});
	}	

	public String replaceLiteralFromProject(String appName, String name, String entryFieldSR, 
																	String parameter1, String parameter2, String parameter3)
	{
		checkSessionContextAvailable();
		return MLManagerFactory.getMLManager().getString(m_sessionContext.getLanguage(), appName , name, entryFieldSR, new String[] {parameter1,	
																												 				parameter2, 
																																parameter3});	
	}
	
	protected String findCISDirectory()
	{
	 return Params.getCISDirectoryName();
	}	
      
    public final Set findAccessPathExtensions ()
    {
		return m_accessPathExtensions;
    }

    public void addAccessPathExtension (String extension)
    {
		// Adds every prefix of the extension that ends before a dot. Example: a.b.c adds a and
		// a.b; a name without dots adds nothing, and a dot at position 0 stops the loop at once.
		if (m_accessPathExtensions == null)
		{
	 		m_accessPathExtensions = new HashSet();
		}
		int index = -1;
		// The first search starts at -1, which String.indexOf treats as 0, and index++ moves past
		// the dot just found.
		while ((index = extension.indexOf('.',index)) > 0)
		{
	 		m_accessPathExtensions.add(extension.substring(0,index));
	 		index++;
		}
	}

	private void openIdValueHelpForProperty(String fieldProperty,
										    Object fieldReference,
										    ValidValueLine[] vvlArray)
	{
        try
		{
			// Initializes the shared ValidValuesRequestModel with this adapter, the target object
			// and property, the flush method from openIdValueHelpFlushMethod and any computed
			// values, then opens its page as a titled popup and includes it in the response as a
			// new page.
			ValidValuesRequestModel vvrModel =
							(ValidValuesRequestModel) findAdapter(ValidValuesRequestModel.class);
			vvrModel.init(this, fieldReference, fieldProperty, 
						  (String) m_cisAddons.getPropertyValue("openIdValueHelpFlushMethod"),
						  vvlArray);
			openPopup ("/HTMLBasedGUI/validvaluesrequest.html");
			setPopupTitle (replaceLiteralFromProject("HTMLBasedGUI", "validvaluesrequest", "title"));
			includeAdapterInResponse("/HTMLBasedGUI/validvaluesrequest.html", true);
		}   	
		catch (Throwable tr)
		{
   			if (m_messageType != null)
   			{
    			String errorMsg = "Could not invoke value help for property " + fieldProperty +
    							  " in class " + fieldReference.getClass().getName();
   				ServerLog.append("E", errorMsg);
   				ServerLog.appendException(tr);
   				throw new Error(errorMsg);
   			}
		}
	}

	private String  findPageFeatures (String pageURL)
	{
		// Returns the configured window features of a page, or null on any failure, which makes
		// mixFeatures use the dynamic features alone.
		try
	  	{
	  		if(pageURL.indexOf("StartDynamicPage") >= 0)
	  		{
	  			int index1 = pageURL.indexOf("PAGENAME") + 11;
	  			String lPageName = pageURL.substring(index1, pageURL.indexOf(">", index1));
				return m_sessionContext.getDynamicPageMgmt().getDynamicPageInfo(lPageName).findPageFeatures();
	  		}

	 		pageURL = appendHTMLToPageName(pageURL);
	 		
	 		// Because of potential parameters, the string has to be cut that only the file name remains
		 	// cut of the '/' and '.html'
		 	int startPos = pageURL.indexOf("/", 1);
		 	// The application sits between the first and second slash, and the page name runs to
		 	// the first & or the end, minus the .html extension. Example: /shop/list.html gives
		 	// application shop and page list.
		 	String application = pageURL.substring(1, startPos);
		 	startPos++;
		 		
		 	int endPos = pageURL.indexOf("&");
		 	if (endPos < 0)
		 		endPos = pageURL.length();
		 			
		 	pageURL = pageURL.substring(startPos, endPos - ".html".length());
			return CheckAccessPath.getInstance().findPageFeatures(application, pageURL);
  		}
  		catch (Exception e)
  		{
	  		return null;
	  	}
	}

	public static String appendHTMLToPageName(String pageURL)
	{
		// Adds .html to a page name unless configuration turns this off, the URL is null, it names
		// a start servlet, or the name already ends with .html or .htm.
		if(!CISConfig.getInstance().getAppendHtmlExtension())
		{
			return pageURL;
		}
		
		if (pageURL == null)
			return null;
			
		if (pageURL.indexOf("StartCISPage")>=0)
			return pageURL;
		
		if (pageURL.indexOf("StartDynamicPage")>=0)
			return pageURL;
		
		if (pageURL.indexOf("StartDynamicContent")>=0)
			return pageURL;

		// Parameters start at the first ?, or at the first & when there is no ?; the extension
		// goes in front of them.
		int startPos= pageURL.indexOf('?');
		if (startPos<0)
			startPos=pageURL.indexOf('&');

		if (startPos<0)
		{		
		    if (pageURL.endsWith(".html"))
				return pageURL;
		    if (pageURL.endsWith(".htm"))
				return pageURL;
		    return (pageURL + ".html");
		}
		// else special case: if an startParameter exists
		// we must append '.html' behind the page name

		String tPageName = pageURL.substring(0, startPos);

		if (tPageName.endsWith(".html"))
			return pageURL;

		if (tPageName.endsWith(".htm"))
			return pageURL;

		// Example: detail?ID=5 becomes detail.html?ID=5, detail&ID=5 becomes detail.html&ID=5, and
		// detail becomes detail.html.
		return (tPageName + ".html" + pageURL.substring(startPos));
	}

   static String fixWrongHTMLBasedGUI (String url)
   {
   	 // Removes the HTMLBasedGUI segment in front of a project folder. Example:
   	 // /HTMLBasedGUI/shop/list.html becomes /shop/list.html, while the workplace folder and URLs
   	 // without a further slash after the project stay unchanged.
   	 if (url == null)
   	 	return url;
   	 	
   	 int startPos = url.indexOf ("/HTMLBasedGUI/");
   	 if (startPos < 0)
   	 	return url;
   	 	
   	 // 14 is the length of /HTMLBasedGUI/, so the search starts at the project name.
   	 int endPos = url.indexOf("/", startPos + 14);
   	 if (endPos < 0)
   	 	return url;
   	 	
   	 String project = url.substring (startPos + 14, endPos);
   	 
   	 if ("workplace".equals (project))
   	 	return url;
   	 	
   	 return url.replaceFirst ("/HTMLBasedGUI/" + project, "/" + project);
   }
   
	private void checkSessionContextAvailable()
	{	
		// Throws an Error when no session context is set; if destroy has already recorded
		// m_destroyInfo the text reports a destroyed adapter with those ids, otherwise an adapter
		// not yet registered.
		if (m_sessionContext == null)
		{
			if (m_destroyInfo == null)
				throw new Error("Adapter is not yet registered in session context. " +
								"Possible reason: call of corresponding method before init()-phase of adapter (e.g. in constructor).");
			else
				throw new Error("Adapter is already destroyed! "  +
								"Possible reason: call of corresponding method after termination of corresponding sub session.\n" +
								m_destroyInfo + ".");
		}
	}

	public String getXMLDataMode()
	{
		// Null or empty counts as default.
		if ((m_cisAddons.m_xmlDataMode == null) || (m_cisAddons.m_xmlDataMode.length() == 0))
			return "default";
		else
			return m_cisAddons.m_xmlDataMode;    	
    }

    /**
     * Sets the XML data mode; null or empty resets it to "default".
	 */    
    public void setXMLDataMode (String mode)
    {
    	if ((mode == null) || (mode.length()==0))
    		m_cisAddons.m_xmlDataMode = "default";
    	else
    		m_cisAddons.m_xmlDataMode = mode;
    }

	public void reactOnMFWorkplaceActivityStart()
    {
    	// To be implemented by the CIS user
    }

	public void reactOnMFWorkplaceActivityRestart()
    {
    	// To be implemented by the CIS user
    }
    
    public void reactonStatusBarHelpRequest()
	{
    	// The client may pass one long text and type through the property bag; they are consumed
    	// and cleared here. Without a text the messages kept from the last request are shown, and
    	// either way the help window counts as open, which keeps the status bar messages for
    	// another request.
    	String longTxt = getCISAddons().getStatusbarLongtext();
    	String txtType = getCISAddons().getStatusbarType();
    	getCISAddons().setStatusbarLongtext(null);
    	getCISAddons().setStatusbarType(null);
    	
    	if ((longTxt == null) || (longTxt.length() == 0))
    	{
    		reactonStatusBarHelpRequestDefault();
    	}
    	else
    	{
			if (txtType == null)
				txtType = "";
				
			Vector messages = new Vector();
			Vector types = new Vector();

			messages.add(longTxt);
			types.add(txtType);
				
			openStatusBarHelpPopup(messages, types);
    	}
    	
    	setStatusBarHelpWindowOpen(true);
	}
    
    protected void reactonStatusBarHelpRequestDefault()
	{
		// Shows the messages and types moved into the Copies vectors at the end of the last
		// request.
		openStatusBarHelpPopup(m_statusbarMessageCopies, m_statusbarMessageTypeCopies);
	}

    private void openStatusBarHelpPopup(Vector messages, Vector types)
    {
		// Feeds the messages to the shared StatusbarOutputAdapter, opens its page as a titled
		// popup, includes it as a new page and sets noControlUpdate.
		StatusbarOutputAdapter adapter = (StatusbarOutputAdapter) findAdapter(StatusbarOutputAdapter.class);
		
		adapter.initMessages(messages, types);
		
		openPopup("/HTMLBasedGUI/statusbaroutput.html");
		setPopupTitle(replaceLiteralFromProject("HTMLBasedGUI", "statusbar", "statusout.title"));
		includeAdapterInResponse("/HTMLBasedGUI/statusbaroutput.html", true);
		m_cisAddons.setNoControlUpdate(true);
	}

	// adapter listener
	
	/**
	 * Registers a listener which is informed about the phases of this adapter.
	 * 
	 * @param listener your own callback for events.
	 */

	public void addAdapterListener(IAdapterListener listener)
	{
		// Null is ignored and duplicates are not checked, so a listener added twice is called
		// twice, and removeAdapterListener removes one entry per call.
		if(listener == null)
		{
			return;
		}
		if(m_adapterListeners == null)
		{
			m_adapterListeners = new ArrayList();
		}
		m_adapterListeners.add(listener);
	}	

	public void removeAdapterListener(IAdapterListener listener)
	{
		if(listener == null)
		{
			return;
		}
		if(m_adapterListeners == null)
		{
			return;
		}
		m_adapterListeners.remove(listener);
	}		

	/**
	 * Codes that informAdapterListeners maps to the matching IAdapterListener callback, from
	 * reactOnDataTransferStart at 1 to reactOnDestroy at 7.
	 */
	private static final int LISTNER_METHOD_REACTONDATATRANSFERSTART = 1;
	private static final int LISTNER_METHOD_REACTONDATATRANSFEREND = 2;
	private static final int LISTNER_METHOD_REACTONINVOKEPHASESTART = 3;
	private static final int LISTNER_METHOD_REACTONINVOKEPHASEEND = 4;
	private static final int LISTNER_METHOD_REACTONDATACOLLECTIONSTART = 5;
	private static final int LISTNER_METHOD_REACTONDATACOLLECTIONEND = 6;
	private static final int LISTNER_METHOD_REACTONDESTROY = 7;
	
	private void informAdapterListeners(int theMethod)
	{
		// Calls the callback on each listener in registration order; a throwing listener is logged
		// and the rest are still called, and an unknown code calls nothing.
		if (m_adapterListeners == null)
		{
			return;
		}
		for (IAdapterListener l : (ArrayList<IAdapterListener>) m_adapterListeners)		
		{
			try
			{
				switch (theMethod)
				{
					case LISTNER_METHOD_REACTONDATATRANSFERSTART:
					{
						l.reactOnDataTransferStart();
						break;
					}
					case LISTNER_METHOD_REACTONDATATRANSFEREND:
					{
						l.reactOnDataTransferEnd();
						break;
					}
					case LISTNER_METHOD_REACTONINVOKEPHASESTART:
					{
						l.reactOnInvokePhaseStart();
						break;
					}
					case LISTNER_METHOD_REACTONINVOKEPHASEEND:
					{
						l.reactOnInvokePhaseEnd();
						break;
					}
					case LISTNER_METHOD_REACTONDATACOLLECTIONSTART:
					{
						l.reactOnDataCollectionStart();
						break;
					}
					case LISTNER_METHOD_REACTONDATACOLLECTIONEND:
					{
						l.reactOnDataCollectionEnd();
						break;
					}
					case LISTNER_METHOD_REACTONDESTROY:
					{
						l.reactOnDestroy();
						break;
					}
				}
			}
			catch (Throwable t)
			{
				ServerLog.append("E",  "Error in adapter listener");
	   			ServerLog.appendException(t);
	   			continue;
			}
		}
	}

	
	/**
	 * Returns the first registered listener which is an instance of the given class.
	 */
	public IAdapterListener findAdapterListener (Class searchedClass)
	{
		// Returns the first listener whose class is the given class or a subclass or
		// implementation of it, or null.
		if (m_adapterListeners == null)
		{
			return null;
		}
		for (IAdapterListener l : (ArrayList<IAdapterListener>) m_adapterListeners)		
		{
			if (searchedClass.isAssignableFrom(l.getClass()))
				return l;
		}
		return null;
	}
	
	// serialization
	@Override
	public void serialize(ISerAdapter serAdapter)
	{

		// Stores the states of stateful listeners and the popup values state under fixed keys; an
		// empty map or a null popup state is not stored, so deserialize may find nothing.
		AdapterListenerStateMap state = collectAdapterListenerStates();
		if ( ServerLog.inDebugMode() )
			ServerLog.append ("D", "Adapter.serialize(): collected listener states for " + getClass().getName() +
									" empty=" + state.isEmpty());
		if (!state.isEmpty())
		{
			serAdapter.addSerializableAdapterContent(S_ADAPTER_LISTENER_STATE, state);
		}

		Serializable popupState = (Serializable) m_cisAddons.getPvinfos().serializeState();
		if ( ServerLog.inDebugMode() )
			ServerLog.append ("D", "Adapter.serialize(): popup values state for " + getClass().getName() +
									" available=" + (popupState != null));
		if (popupState != null)
		{
			serAdapter.addSerializableAdapterContent(S_POPUPVALUES_STATE, popupState);
		}
	}
	
	@Override
	public void deserialize(ISerAdapter serAdapter)
	{
		// Popup values are restored before listener states, and the popup values state is passed
		// on even when null.
		AdapterListenerStateMap state = (AdapterListenerStateMap) serAdapter.getSerializableAdapterContent(S_ADAPTER_LISTENER_STATE);
		ISerAdapterItem popupValuesState = (ISerAdapterItem) serAdapter.getSerializableAdapterContent(S_POPUPVALUES_STATE);

		if ( ServerLog.inDebugMode() )
			ServerLog.append ("D", "Adapter.deserialize(): restore listener states for " + getClass().getName() +
									" available=" + (state != null && !state.isEmpty()));
		if ( ServerLog.inDebugMode() )
			ServerLog.append ("D", "Adapter.deserialize(): popup values state for " + getClass().getName() +
									" available=" + (popupValuesState != null));

		m_cisAddons.getPvinfos().deserializeState(popupValuesState);
		restoreAdapterListenerStates(state);
	}

	private AdapterListenerStateMap collectAdapterListenerStates ()
	{
		// Only IStatefulAdapterListener instances with a non-empty id are saved; for a duplicate
		// id the first listener wins and later ones are skipped with a warning, and a null state
		// is simply not stored.
		AdapterListenerStateMap result = new AdapterListenerStateMap();
		if (m_adapterListeners == null)
			return result;

		for (Object o : m_adapterListeners)
		{
			if (!(o instanceof IStatefulAdapterListener))
				continue;

			IStatefulAdapterListener l = (IStatefulAdapterListener) o;

			if ( ServerLog.inDebugMode() )
				ServerLog.append ("D", "Adapter.serialize(): inspect stateful listener " + l.getClass().getName());

			String id = l.getSerializationId();
			if ((id == null) || (id.length() == 0))
			{
				ServerLog.append ("W", "Adapter.serialize(): skip stateful listener without serialization id: " +
										l.getClass().getName());
				continue;
			}

			if (result.get(id) != null)
			{
				ServerLog.append ("W", "Adapter.serialize(): duplicate adapter listener serialization id " + id +
										" in " + getClass().getName());
				continue;
			}

			ISerAdapterItem listenerState = l.serializeState();
			if (listenerState != null)
			{
				if ( ServerLog.inDebugMode() )
					ServerLog.append ("D", "Adapter.serialize(): save listener state id=" + id +
											" type=" + listenerState.getClass().getName());
				result.put(id, listenerState);
			}
			else if ( ServerLog.inDebugMode() )
				ServerLog.append ("D", "Adapter.serialize(): listener state is null for id=" + id +
										" class=" + l.getClass().getName());
		}
		return result;
	}

	private void restoreAdapterListenerStates (AdapterListenerStateMap state)
	{
		// Nothing is restored when no state was stored or no listeners are registered, so
		// listeners must already be registered when deserialize runs.
		if ( (state == null) || state.isEmpty() || (m_adapterListeners == null) )
		{
			if ( ServerLog.inDebugMode() )
				ServerLog.append ("D", "Adapter.deserialize(): no listener states to restore for " + getClass().getName());
			return;
		}

		for (Object o : m_adapterListeners)
		{
			if (!(o instanceof IStatefulAdapterListener))
				continue;

			IStatefulAdapterListener l = (IStatefulAdapterListener) o;
			String id = l.getSerializationId();
			if ((id == null) || (id.length() == 0))
			{
				if ( ServerLog.inDebugMode() )
					ServerLog.append ("D", "Adapter.deserialize(): skip stateful listener without serialization id " +
											l.getClass().getName());
				continue;
			}

			// States are matched to listeners by serialization id; a listener without a stored
			// state keeps its current state.
			ISerAdapterItem item = state.get(id);
			if (item != null)
			{
				if ( ServerLog.inDebugMode() )
					ServerLog.append ("D", "Adapter.deserialize(): restore listener state id=" + id +
											" listener=" + l.getClass().getName() +
											" type=" + item.getClass().getName());
				l.deserializeState(item);
			}
			else if ( ServerLog.inDebugMode() )
				ServerLog.append ("D", "Adapter.deserialize(): no listener state found for id=" + id +
										" listener=" + l.getClass().getName());
		}
	}
	
	// ##############################################################################################################	
		
	/**
 	  interface methods used internally by CIS 
	*/
  
  	public void forcePageReload()
  	{
  		m_forcePageReload = true;
  	}
    
  	// ############################################################################################
  	//  Nested classes
  	
  	public static class FrameMessage
  	{
  		/**
  		 * Kinds of frame message; a resize message carries the new size in the URL field and
  		 * FRAMERESIZE as its method.
  		 */
  		private static int TYPE_METHOD = 1;
  		private static int TYPE_URL = 2;
  		private static int TYPE_RESIZE = 3;
  		
  		/**
  		 * Package-visible so getFrameMessages can read type, target, method and URL directly.
  		 */
  		int m_type;
  		String m_frameURL;
  		String m_frameTarget;
  		String m_frameMethod;
  		
  		// Prevent duplicated messages
  		public boolean equals(FrameMessage lm)
  		{  			
  			// Overloads equals for FrameMessage arguments, as used by invokeMethodInTarget: two
  			// messages match when type, URL, target and method concatenate to the same string,
  			// with null fields written as null.
  			if (buildEqualString().equals(lm.buildEqualString()))
  				return true;
  			return false;
  		}
  		
  		private String buildEqualString()
  		{  		
  			return m_type + m_frameURL + m_frameTarget + m_frameMethod;  		
  		}  		

  		public String getFrameURL()                  
  		{
  			return m_frameURL;
  		}
  		
  		public String getFrameTarget()                  
  		{
  			return m_frameTarget;
  		}
  		
  		public String getFrameMethod()
  		{
  			return m_frameMethod;
  		}
  		
  		public static FrameMessage createURLMessage(String frameURL, String frameTarget)                  
  		{
  			FrameMessage lm = new FrameMessage();
  			lm.m_frameURL = frameURL;
  			lm.m_frameTarget = frameTarget;
  			lm.m_type = TYPE_URL;
  			return lm;
  		}

  		public static FrameMessage createMethodMessage(String frameMethod, String frameTarget)
  		{
  			FrameMessage lm = new FrameMessage();
  			lm.m_frameMethod = frameMethod;
  			lm.m_frameTarget = frameTarget;
  			lm.m_type = TYPE_METHOD;
  			return lm;
  		}

  		public static FrameMessage createResizeMessage(String newSize, String frameTarget)                  
  		{
  			FrameMessage lm = new FrameMessage();
  			lm.m_frameMethod = "FRAMERESIZE";
  			lm.m_frameTarget = frameTarget;
  			lm.m_frameURL = newSize;		// the new size is transported in the URL attribute
  			lm.m_type = TYPE_RESIZE;
  			return lm;
  		}
  	}

	/**
	 * Per-adapter property bag and popup state: m_addons holds dynamic entries readable through
	 * IDynamicAccess and is cleared after each request, while the typed fields, such as the
	 * layered popup flag, the caller link and the Optional overrides, persist across requests.
	 */
	public class CISAddons implements IDynamicAccess
	{
		/**
		 * Combo and value help data prepared by openIdValueComboHelp; serialized separately by
		 * Adapter.serialize.
		 */
		POPUPVALUESInfo m_pvinfos = new POPUPVALUESInfo(Adapter.this);
		/**
		 * Empty until a setter is called, after which the getter prefers the set value over the
		 * session context default. Example: after setCompletedateinput(false),
		 * getCompletedateinput returns false whatever the session says.
		 */
		private Optional<Boolean> m_popupparentdisabled = Optional.empty();
		private String	m_bootstrapversion;
		private Optional<Boolean> m_completedateinput = Optional.empty();
		private Optional<Integer> m_completedateinputrange = Optional.empty();
		private String m_statusbarLongtext = null;
		private String m_statusbarType = null;
		/**
		 * True for an adapter opened by openPagePopup; closePage and isRunningInPopup read it.
		 */
		private boolean m_isLayeredPopup = false;
		/**
		 * Adapter that opened this layered popup; resetPopupSettings clears it on close, and
		 * LivingPopupFunctions uses it to size and title the popup.
		 */
		private Adapter m_ppcaller;
		private FOCUSInfo m_focusInfo;
		/**
		 * Describe the layered popup this adapter has opened; filled by openPagePopup and
		 * preparePopupFeatures and cleared by resetPopupSettings.
		 */
		private INTPOPUPInfo m_ppintpopup = new INTPOPUPInfo();
		private SUBCISPAGEInfo m_ppsubcispage = new SUBCISPAGEInfo();
		/**
		 * Set through setPpactive; when true, openPopup and openPopupInNewSubSession outside SWT
		 * mode open layered page popups.
		 */
		private boolean m_ppactive = false;
		private String m_pptitle;
		
		public POPUPVALUESInfo getPvinfos()
		{
			return m_pvinfos;
		}
		
		public String getZoom()
	 	{
	 		return findCISSessionContext().getZoom();
	 	}

		public void setZoom (String theValue)
	 	{
	 		findCISSessionContext().setZoom (theValue);
	 	}

		public String getDir()
	 	{
	 		return findCISSessionContext().getDirection();
	 	}

		public void setFieldParam4(String theValue)
	 	{
	 		// Stored as the string true or false; checkIfIsAutoCallFIELD reads it back.
	 		m_addons.put("fieldParam4", "" + theValue);
	 	}

		public String getFieldParam5()
	 	{
	 		// Time value from the session context, returned as a string.
	 		return "" + findCISSessionContext().getFieldAutoCallPopupMethodTimeInMillis();
	 	}

		public void setDir (String theValue)
	 	{
	 		findCISSessionContext().setDirection (theValue);
	 	}
	 	

		public String getCmt2()
	 	{
	 			return InteractionModel.getCmt2();
	 	}
	 	
		public String getCmtPermanent()
	 	{
	 			return InteractionModel.getCmtPermanent();
	 	}
	 	
		public String getVersion()
	 	{
	 		return "CIS_V92";
	 	}


		public boolean getAnc()
	 	{
	 		return CISConfig.getInstance().getAnimateControls();
	 	}
	 	
		public String getPopupDivFrame()
	 	{
	 		return CISConfig.getInstance().getPopupDivFrame();
	 	}
	 	
		public boolean getPopupparentdisabled()
	 	{
	 		return m_popupparentdisabled.orElse(m_sessionContext.isPopupparentdisabled());
	 	}

		public void setPopupparentdisabled(boolean value)
	 	{
	 		m_popupparentdisabled = Optional.of(value);
	 	}

		public void setBootstrapversion(String theValue)
	 	{
	 		m_bootstrapversion = theValue;
	 	}
		public String getBootstrapversion()
	 	{
	 		return m_bootstrapversion;
	 	}

		public boolean getPagePopupEnterHotKey()
	 	{
	 		return CISConfig.getInstance().isPagePopupEnterHotKey();
	 	}
	 	
		public boolean getCompletedateinput()
	 	{
	 		return m_completedateinput.orElse( m_sessionContext.isCompletedateinput() );
	 	}

		public void setCompletedateinput(boolean value)
	 	{
	 		m_completedateinput = Optional.of(value);
	 	}
	 	
		public int getCompletedateinputrange()
	 	{
	 		return m_completedateinputrange.orElse( m_sessionContext.getCompletedateinputrange() );
	 	}

		public void setCompletedateinputrange(int value)
	 	{
	 		m_completedateinputrange = Optional.of(value);
	 	}
	 	
		public int getETT()
	 	{
	 		return m_sessionContext.getFIELDEnterToTabMode();
	 	}
	 	
		public int getHE()
	 	{
	 		return m_sessionContext.getHOTKEYEnterMode();
	 	}

		public boolean getIsLayeredPopup()
	 	{
	 		return m_isLayeredPopup;
	 	}

		public void setIsLayeredPopup(boolean isLayeredPopup)
	 	{
	 		m_isLayeredPopup = isLayeredPopup;
	 	}
	 	
		public String getStatusbarLongtext()
		{
			return m_statusbarLongtext;
		}
		
		public void setStatusbarLongtext(String statusbarLongtext)
		{
			m_statusbarLongtext = statusbarLongtext;
		}
		
		public String getStatusbarType()
		{
			return m_statusbarType;
		}
		
		public void setStatusbarType(String statusbarType)
		{
			m_statusbarType = statusbarType;
		}
		
		public INTPOPUPInfo getPpintpopup()
		{
			return m_ppintpopup;
		}
		
		public SUBCISPAGEInfo getPpsubcispage()
		{
			return m_ppsubcispage;
		}
		
		public void setPpactive(boolean ppactive)
		{
			m_ppactive = ppactive;
		}
		
		public String getPptitle()
		{
			return m_pptitle;
		}
		
		public FOCUSInfo getFocusInfo()
		{
			// Created on first use and refreshed from the focusItemName, focusProject and
			// focusPage entries on every call, so it reflects the current request's bag.
			if(m_focusInfo == null)
			{
				m_focusInfo = new FOCUSInfo(); 
			}
			m_focusInfo.setItemName((String)getPropertyValue("focusItemName"));
			m_focusInfo.setProject((String)getPropertyValue("focusProject"));
			m_focusInfo.setPage((String)getPropertyValue("focusPage"));
			
			return m_focusInfo;
		}

		public void setBrowserTitle(String pageTitle)
	 	{
	 		m_addons.put("browserTitle", "" + pageTitle);
	 	}

	 	public	void setNoControlUpdate(boolean doNoControlUpdate)
	 	{
	 		m_addons.put("noControlUpdate", "" + doNoControlUpdate);
	 	}

	 	public	void openPopupAddFavorite(String name, String url)
		{
			// Name and URL must be non-blank, and the lower-cased URL must contain one of the
			// listed schemes; the test looks anywhere in the URL, not only at its start.
			if (name == null || name.trim().length() == 0)
			{
				throw new RuntimeException("Parameter TITLE must not be null!");
			}
			if (url == null || url.trim().length() == 0)
			{
				throw new RuntimeException("Parameter URL must not be null!");
			}		  
			String lowerURL = StringMgmt.toLowerCase(url);
			 if(    (lowerURL.indexOf("http:") < 0)
			 	 && (lowerURL.indexOf("https:") < 0)
			 	 && (lowerURL.indexOf("ftp:") < 0)
			 	 && (lowerURL.indexOf("cis:") < 0)
			 	 && (lowerURL.indexOf("cisssl:") < 0)
			 	 && (lowerURL.indexOf("file:") < 0) )
			{
				throw new RuntimeException(
					"Parameter URL must contain an absolute URL starting with http, https, file or ftp");
			}
			m_addons.put("favName", "" + name);
	 		m_addons.put("favURL", "" + url);
		}

		public	boolean getFieldParam1 ()
		{
			return m_sessionContext.isFieldnumerictypesrightaligned ();
		}

		public void setClearDocumentSelection(boolean dsFlag)
		{
			m_addons.put("clearDS", "" + dsFlag);
		}

		public void setOnUnloadBehavior(String behaviour)
		{
			m_addons.put("ulb", behaviour);
		}
	 	
		public void setShowLoadingPageOnPageSwitch(boolean showLoadingPage)
		{
			m_addons.put("lops", "" + showLoadingPage);
		}
		
		public void setSuppressFocusManagement(boolean suppressFocusMgt)
		{
			m_addons.put("suppressFocusManagement", "" + suppressFocusMgt);
		}
		
		public void setSuppress1000Separator(boolean suppress1000Separator)
		{
			m_addons.put("suppress1000Sep", "" + suppress1000Separator);
		}
		
		public void setPopupHeight(int popupHeight)
		{
			m_addons.put("popupHeight", "" + popupHeight);
		}
		
		public void setPopupWidth(int popupWidth)
		{
			m_addons.put("popupWidth", "" + popupWidth);
		}


		public void setPopupTitle(String title)    
		{
			setBrowserTitle(title);
		}		

		
		/**
     	* Internally uses by Studio(<code>TRACECHECKVALUE</code>)
		 */
	    public void setTraceCheckValue(String checkValue)
	    {
	        m_addons.put("tcvtcvtcvtcv", checkValue);
	    }
		
	    public void setNoResponse(boolean sendNoResponse)
	    {
	        m_addons.put("noResponse", "" + sendNoResponse);
	    }
	    
	    /**
	     * Set priority level for page content buffering
	     * @param priority (-1=do not buffer, 0 (default)=buffer with priority, n (int>0)=buffer with explicit priority 
	     */
	    public void setScpBufferPriority(int priority)
	    {
	    	// Accepts -1, 0 or any positive value; anything below -1 throws.
	    	if ( priority < -1 )
	    		throw new RuntimeException ("Valid values are -1 (do not buffer page), 0 (default) priority or any higher integer value");
	    	m_scpBufferPriority = priority;
	    }
	    
	    /**
	     * Returns priority level for explicit control of page content buffering
	     */
	    public int getScpBufferPriority()
	    {
	    	return m_scpBufferPriority;
	    }
	    
	    public void setClosedPopupAdapterName(String closedPopupAdapterName)
	    {
	    	m_closedPopupAdapterName = closedPopupAdapterName;	
	    }
	    
	    public void setClosedPopupAdapterId(String closedPopupAdapterId)
	    {
	    	m_closedPopupAdapterId = closedPopupAdapterId;
	    }
	    
	    protected String findClosedPopupAdapterName()
	    {
	    	return m_closedPopupAdapterName;
	    }
	    
	    protected String findClosedPopupAdapterId()
	    {
	    	return m_closedPopupAdapterId;
	    }
	    
	 	/**
	 	 * Cleared by reactOnDataCollectionEndInternal after each request; several setters store
	 	 * booleans and ints here as text.
	 	 */
	 	HashMap m_addons = new HashMap();
	 	/**
	 	 * Persists across requests; getXMLDataMode and setXMLDataMode on the adapter read and
	 	 * write it.
	 	 */
	 	String m_xmlDataMode = "default";
	 	private int m_scpBufferPriority;
	 	
		private String m_closedPopupAdapterName;
		private String m_closedPopupAdapterId;
		/**
		 * Style addons cached per style name for the lifetime of this bag.
		 */
		Hashtable m_styleAddons = new Hashtable ();

		public String[] findDynamicAccessProperties()
		{
			// Lists the keys currently in the bag, in HashMap order.
			String[] retValue = new String [m_addons.size()];
			m_addons.keySet().toArray(retValue);
			return retValue;
		}

		public Class getClassForProperty(String propertyName)
		{
			return null;
		}

		public Object getPropertyValue(String propertyName)
		{
	 		return m_addons.get(propertyName);
		}

		public void invokeMethod(String methodName) 
		{
			// Nothing to be done here.
		}

		public void setPropertyValue(String propertyName, Object value)
		{
	 		m_addons.put (propertyName, value);
		}

		public void repeatPreSetPropertyValues() 
		{
        	// Throws when no interaction model is registered for this adapter; otherwise lets the
        	// model reset its access path property values.
        	InteractionModel model = m_interactionProcess.getInteractionModel(m_adapterName, m_interactionAdapterId);
        	if (model == null)
        	{
           		throw new RuntimeException("ERROR in method Adapter.resetAccesspathPropertyValues: no interaction adapter for " + m_adapterName + "/" + m_interactionAdapterId);
        	}
        	model.resetAccesspathPropertyValues();
        }

		public	ICISStyleAddon findStyleAddon (String styleName)
		{
			// Returns null unless running in file mode; otherwise creates one addon per style name
			// on first request and reuses it.
			if (!Params.isInFileMode())
				return null;

			ICISStyleAddon sa = (ICISStyleAddon) m_styleAddons.get (styleName);
			if (sa == null)
			{
				sa = new CISStyleAddon (styleName);
				m_styleAddons.put (styleName, sa);
			}
			return sa;
		}

		public boolean checkIfIsAutoCallFIELD ()
		{
			String fieldParam4 = (String) m_addons.get("fieldParam4");
			return ((fieldParam4 != null) && (fieldParam4.equals("true")));
		}

		/**
		 * Wraps a StyleSheetCreatorAdapter opened for one style variant; font properties are read
		 * and written on it by name, and generateStyleSheet calls its onSave.
		 */
		private class CISStyleAddon implements ICISStyleAddon
		{
				private StyleSheetCreatorAdapter m_param;
				
				public CISStyleAddon (String styleName)
				{
						m_param = (StyleSheetCreatorAdapter) findAdapter (StyleSheetCreatorAdapter.class);
						m_param.setVariant (styleName);
						m_param.onOpen ();
				}

				public String getFontName()
				{
				 	return getPropertyValue("font");
				}
				
				public void setFontName(String fontName)
				{
				 	setPropertyValue("font", fontName);
				}

				public String getFontSize()
				{
				 	return getPropertyValue("fontSize");
				}
				
				public void setFontSize(String fontSize)
				{
				 	setPropertyValue("fontSize", fontSize);
				}

				public void generateStyleSheet()
				{
					m_param.onSave ();
				}

              
				public String getPropertyValue(String name)
				{
		  			// Values are read through ObjectAccessUtil and cast to String.
		  			return (String) ObjectAccessUtil.getPropertyValue (m_param, name, true);
		  		}
				
				public void setPropertyValue(String name, String value)
				{
	      			ObjectAccessUtil.setPropertyValue (m_param, name, value);
	    		}				
		}
	}

   /**
    * Handle returned by findStyleAddon for changing the fonts of one style and writing its style
    * sheet.
    */
   public interface ICISStyleAddon
   {
   		/** Get symbolic name of font */
		public String getFontName();
   		
   		/** Set symbolic name of font */
		public void setFontName (String value);

   		/** Get font size */
		public String getFontSize();
   		
   		/** Set font size */
		public void setFontSize (String value);
		
		/** Generate style sheet based on the current configuration */
		public void generateStyleSheet (); 
   }

  
  /**
   * Snapshot of an openPagePopup call refused while another popup was closing, including the title
   * and dynamic features current at that time, for openSkippedPagePopup.
   */
  private class SkippedPagePopup
  {
	  String m_page;
	  String m_id;
	  String m_title;
	  String m_features;
	  
	  SkippedPagePopup(String page, String id, String title, String features)
	  {
		  m_page = page;
		  m_id = id;
		  m_title = title;
		  m_features = features;
	  }
  }
  
  /**
   * Popup controls exposed through findFunctionsLivingPopup: window popup size and title go to
   * this adapter's property bag, while the layered popup variants change the caller that opened
   * the popup.
   */
  public class LivingPopupFunctions implements IAdapterFunctionsLivingPopup
  {
 	  public void closePopup()
 	  {
 		  Adapter.this.closePage();
 	  }

	  public void setPopupSize(int width, int height)
	  {
		  Adapter.this.m_cisAddons.setPopupWidth(width);
		  Adapter.this.m_cisAddons.setPopupHeight(height);
	  }
	  
	  public void setPopupTitle(String title)
	  {
		  Adapter.this.m_cisAddons.setPopupTitle(title);
	  }
	  
	  public void setIntPopupSize(int width, int height)
	  {
		  // Without a caller, or with a caller whose addons or popup info are gone, the call does
		  // nothing.
		  if (Adapter.this.m_cisAddons.m_ppcaller == null)
			  return;

		  if ( (Adapter.this.m_cisAddons.m_ppcaller.m_cisAddons == null) || (Adapter.this.m_cisAddons.m_ppcaller.m_cisAddons.m_ppintpopup == null) )
			  return;
	  
		  Adapter.this.m_cisAddons.m_ppcaller.m_cisAddons.m_ppintpopup.setWidth("" + width);
		  Adapter.this.m_cisAddons.m_ppcaller.m_cisAddons.m_ppintpopup.setHeight("" + height);
	  }	  

	  public void setIntPopupTitle(String title)
	  {
		  if (Adapter.this.m_cisAddons.m_ppcaller == null)
			  return;
	  
		  // The caller holds the layered popup's title, so the value goes there.
		  Adapter.this.m_cisAddons.m_ppcaller.m_nextPopupTitle = title;
	  }
  }

}
