package com.zallador.cis.workplace;

import com.zallador.cis.editor.ProjectManager;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.popups.PopupOKModel;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.IInteractionSessionMgr;
import com.zallador.cis.server.InteractionAdapterInitParams;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.XMLProcessor;
import com.zallador.cis.server.util.BUTTONLISTInfo;
import com.zallador.cis.server.util.BUTTONLISTItem;
import com.zallador.cis.server.util.DLMenuSubItem;
import com.zallador.cis.server.util.DLMenuTopItem;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.ICONLISTInfo;
import com.zallador.cis.server.util.ICommand;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.server.util.URLManager;
import com.zallador.cis.server.util.WebResourceReader;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Workplace adapter that keeps the open activities, each bound to its own interaction subsession,
 * and the topic buttons and navigation tree built from the bound workplace info.
 */
public class MFWorkplaceAdapter extends com.zallador.cis.server.Adapter implements MFWorkplaceConstants, IMFWorkplaceML {

  // Instance scope variables ----------------------------------------------------------------------

  // Store information about workplace
  MFWorkplaceInfo m_workplaceInfo;
  MFWorkplaceTopic[] m_workplaceTopics;

  // Store information about activities
  boolean m_startedChaining = false;
  /**
   * Ids start at "101", because the next id is always the counter plus one.
   */
  int m_subsessionIdCounter = 100;

  // Store information about icon list to show available topics at the bottom
  int m_selectedTopicIndex = 0;

  // store information about dustbin dropping (value passed by user)
  String m_dustbinDropInfo;

  // Store information about the information if there is anything in the dustbin
  boolean m_isBinEmpty = true;

  // Store information about first request
  boolean m_firstRequestProcessing = true;

  // Subsession of the activity to undo the take out of
  String m_undoTakeOutSubsessionId;

  // Management of classes to instantiate the menu
  String m_bootStrapClassName = MFDefaultBootstrapInfoProvider.class.getName();
  String m_bootStrapInfoURL;
  String m_switchToTopicOnStartup;
  String m_switchToNewTopic;
  String m_executeMFTreeNodeOnStartup;
  boolean m_firstTreeNode;
  boolean m_firstLayout;

  // Store references to important pages -----------------------------------------------------------

  protected String m_wpMFActivitiesPage = "/HTMLBasedGUI/com.zallador.cis.workplace.MFActivities.html";
  protected String m_wpMFWorkplacePage = "/HTMLBasedGUI/com.zallador.cis.workplace.MFWorkplace.html";

  // Collection attributes -------------------------------------------------------------------------
  Vector m_activities = new Vector();
  Vector m_activitiesTakenOut = new Vector();

  /**
   * Set by the switch methods and consumed by the next refresh().
   */
  Activity m_nextSelectedActivity = null;

  TREECollection m_nodes = new TREECollection();

  BUTTONLISTInfo m_bottomButtons = new BUTTONLISTInfo();
  BUTTONLISTInfo m_topButtons = new BUTTONLISTInfo();

  String m_treeStyle;
  String m_treeClass;

  // Public attributes -----------------------------------------------------------------------------
  public String m_defaultContentPage;
  public String m_workplaceStyleSheet;

  // Private attributes ----------------------------------------------------------------------------

  private String m_workplaceProject = "HTMLBasedGUI";

  // Embedded objects ------------------------------------------------------------------------------
  private MFWorkplaceAdapterIDEFunctions m_IDEFunctions;

  // Implement the properties interface ------------------------------------------------------------
  public boolean getFavouritesVisible() {
    // Visible only when at least one favourite exists.
    if (this.m_workplaceInfo.getFavourites().size() > 0)
      return true;
    else
      return false;
  }

  public ICONLISTInfo getFavourites() {
    return this.m_workplaceInfo.getFavourites();
  }

  public TREECollection getNodes() {
    return this.m_nodes;
  }

  public BUTTONLISTInfo getBottomButtons() {
    return this.m_bottomButtons;
  }


  public BUTTONLISTInfo getTopButtons() {
    return this.m_topButtons;
  }


  public String getTreeStyle() {
    return m_treeStyle;
  }

  public String getTreeClass() {
    return m_treeClass;
  }


  public void setBootStrapClassName(String className) {
    this.m_bootStrapClassName = className;
  }


  public void setBootStrapInfoURL(String url) {
    this.m_bootStrapInfoURL = url;
  }


  /**
   * Sets the URL of the activities page.
   */

  public void setActiveFunctionsURL(String url) {
    this.m_wpMFActivitiesPage = url;
  }


  public int getSelectedTopicIndex() {
    return m_selectedTopicIndex;
  }


  public void onDropDustbin() {
    // if there is an active event listener invooke it
    if (m_workplaceInfo.m_eventListener != null) {
      // let the application react on that
      m_workplaceInfo.m_eventListener.reactOnDropDustbin(this, m_dustbinDropInfo);
      // set the dustbin flag to empty == false
      m_isBinEmpty = false;
    }
  }


  public boolean getShowBinEmpty() {
    // With the dustbin shown, exactly one of the two bin getters returns true. Without it, both
    // are false.
    return m_workplaceInfo.m_showDustbin && m_isBinEmpty;
  }


  public boolean getShowBinFilled() {
    return m_workplaceInfo.m_showDustbin && !m_isBinEmpty;
  }


  public void setDustbinDropInfo(String dropInfo) {
    this.m_dustbinDropInfo = dropInfo;
  }


  public void setDefaultContentPage(String page) {
    this.m_defaultContentPage = page;
  }


  public void setWorkplaceStyleSheet(String page) {
    this.m_workplaceStyleSheet = page;
  }


  /**
   * Resets the name of the current project used to load the compound project files.
   *
   * @param projectName This parameter will be used like the context root.
   */

  public void setWorkplaceProject(String projectName) {
    m_workplaceProject = projectName;
  }


  /**
   * Returns the current project name for the compound project files.
   */

  public String getWorkplaceProject() {
    return m_workplaceProject;
  }


  // Implement methods -----------------------------------------------------------------------------
  private void switchTopicInternally(int oldTopicIndex, int newTopicIndex) {
    // Without a listener the switch always happens. A veto leaves the topic index unchanged. Both
    // indices must lie within findTopics().
    boolean switchAllowed = true;
    if (m_workplaceInfo.m_eventListener != null) {
      MFWorkplaceTopic[] topics = m_workplaceInfo.findTopics();
      MFWorkplaceTopic oldTopic = topics[oldTopicIndex];
      MFWorkplaceTopic newTopic = topics[newTopicIndex];
      switchAllowed = m_workplaceInfo.m_eventListener.reactOnSwitchSelectedTopic(this, oldTopic, newTopic);
    }
    if (switchAllowed) {
      m_selectedTopicIndex = newTopicIndex;
      loadWorkplaceInfo();
    }
  }


  public void reactOnContextMenuRequestInternally(int topicIndex) {
    if (m_workplaceInfo.m_eventListener != null) {
      MFWorkplaceTopic topic = m_workplaceInfo.findTopics()[topicIndex];
      m_workplaceInfo.m_eventListener.reactOnContextMenuRequestMFTopic(this, topic);
    }
  }


  public void reactOnContextMenuRequestTopicTreeInternally(int topicIndex) {
    if (m_workplaceInfo.m_eventListener != null) {
      MFWorkplaceTopic topic = m_workplaceInfo.findTopics()[topicIndex];
      m_workplaceInfo.m_eventListener.reactOnContextMenuRequestFunctionTree(this, topic);
    }
  }


  /**
   * Changes the size of the resizable left part of the workplace.
   */

  public void on0Size() {
    sizeTarget("0", m_workplaceInfo.getTargetNameOfResizableLeftPart());
  }


  public void onZeroSize() {
    sizeTarget("15", m_workplaceInfo.getTargetNameOfResizableLeftPart());
  }


  public void onNormalSize() {
    sizeTarget("265", m_workplaceInfo.getTargetNameOfResizableLeftPart());
  }


  public void onIconSize() {
    sizeTarget("58", m_workplaceInfo.getTargetNameOfResizableLeftPart());
  }


  /**
   * Forwards a context menu request on the function tree of the currently selected topic to the event listener.
   */

  public void reactOnContextMenuRequestTopicTree() {
    if (m_workplaceInfo.m_eventListener != null) {
      MFWorkplaceTopic topic = m_workplaceInfo.findTopics()[m_selectedTopicIndex];
      m_workplaceInfo.m_eventListener.reactOnContextMenuRequestFunctionTree(this, topic);
    }
  }


  /**
   * Looks for the active activity, removes it from the workplace and opens it again as a modeless popup.
   */

  public void takeOutSelectedActivity() {

    // loop over all entries of the vector and find out the currently active activity
    Iterator iterator = m_activities.iterator();
    Activity activity;
    while (iterator.hasNext()) {
      activity = (Activity)iterator.next();
      if (activity.getActive()) {
        // open this page from the vector as a popup again
        setPopupOnCloseMethod("onUndoTakeOut", "undoTakeOutSubsessionId", activity.m_subsessionId);
        setPopupFeatures(-1, -1, 800, 600, null);
        openModelessPopup(activity.m_currentURL, activity.m_currentModelId, findSessionId(), activity.m_subsessionId);
        // remove the activity from the inline navigation
        removePageFromWorkplace(activity.m_subsessionId);
        // push the activity into the vector of activities to undo the take out of
        m_activitiesTakenOut.add(activity);
        // removePageFromWorkplace() has just changed m_activities, so the loop must stop before
        // the iterator is used again.
        break;
      }
    }
  }


  public void setUndoTakeOutSubsessionId(String value) {
    m_undoTakeOutSubsessionId = value;
  }


  public void onUndoTakeOut() {
    // Nothing happens unless the popup close supplied a subsession id.
    if (m_undoTakeOutSubsessionId == null) {
      return;
    }

    // loop over all entries of the vector and find out the one to undo the take out of
    Iterator iterator = m_activitiesTakenOut.iterator();
    Activity activity;
    while (iterator.hasNext()) {
      activity = (Activity)iterator.next();
      if (m_undoTakeOutSubsessionId.equals(activity.m_subsessionId)) {
        m_undoTakeOutSubsessionId = null;
        // remove the activity from the vector of activities taken out of
        m_activitiesTakenOut.remove(activity);
        // add the activity to the again inline activities
        m_activities.add(activity);
        // start the content page of the activity
        startActivity(activity, false);
        break;
      }
    }
  }


  /**
   * Impelements the feature to intercept a click on the "Close all windows" icon by firing the corresponding event.
   *
   * @return Returns <code>true</code> if no <code>IMFWorkplaceEventListener</code> is registered.
   * Otherwise the return value is dependent on the value returned by the <code>IMFWorkplaceEventListener</code>
   */

  public boolean reactOnCloseAllWindowsRequest() {
    if (m_workplaceInfo.m_eventListener != null) {
      String[] subsessionIds = new String[m_activities.size()];
      for (int i = 0; i < subsessionIds.length; i = i + 1) {
        subsessionIds[i] = ((Activity)m_activities.elementAt(i)).m_subsessionId;
      }
      return m_workplaceInfo.m_eventListener.reactOnCloseAllWindowsRequest(this, subsessionIds);
    }
    return true;
  }


  /**
   * Impelements the feature to intercept a click on a close window button by firing the corresponding event.
   *
   * @return Returns <code>true</code> if no <code>IMFWorkplaceEventListener</code> is registered.
   * Otherwise the return value is dependent on the value returned by the <code>IMFWorkplaceEventListener</code>
   */

  public boolean reactOnCloseWindowRequest(int activityIndex) {
    if (m_workplaceInfo.m_eventListener != null) {
      return m_workplaceInfo.m_eventListener.reactOnCloseWindowRequest(this, activityIndex);
    }
    return true;
  }


  /**
   * Closes the activity at the specified position (0-based) and kills the associated interaction subsession.
   *
   * @param activityIndex The position (0-based) of the activity to be closed.
   */

  public void closeActivity(int activityIndex) {

    Activity activity = null;
    try {
      // An index outside the vector throws here. That is caught and leaves activity null, so the
      // call does nothing.
      activity = (Activity)m_activities.elementAt(activityIndex);
    }
    catch (Throwable tw) {
    }
    if (activity == null) {
      return;
    }

    String subsessionId = activity.m_subsessionId;

    // Page removal and subsession removal are guarded separately, so the subsession is still
    // removed if the page removal fails.
    try {
      removePageFromWorkplace(subsessionId);
    }
    catch (Throwable tw) {
    }

    IInteractionSessionMgr interactionSessionMgr = InteractionSessionMgrFactory.getInteractionSessionMgr();

    try {
      interactionSessionMgr.removeSubsession(m_interactionProcess.getSessionId(), subsessionId);
    }
    catch (Throwable tw) {
    }

  }


  /**
   * Closes all activities and therefore kills their associated interaction subsessions.
   */

  public void closeAllActivities() {
    // The ids are copied first because removePageFromWorkplace() shrinks m_activities. Indexing
    // the live vector would skip every second entry.
    String[] subsessionIds = new String[m_activities.size()];
    for (int i = 0; i < subsessionIds.length; i = i + 1) {
      subsessionIds[i] = ((Activity)m_activities.elementAt(i)).m_subsessionId;
    }

    // first remove all the pages...
    for (int i = 0; i < subsessionIds.length; i = i + 1) {
      try {
        removePageFromWorkplace(subsessionIds[i]);
      }
      catch (Throwable tw) {
      }
    }

    IInteractionSessionMgr interactionSessionMgr = InteractionSessionMgrFactory.getInteractionSessionMgr();

    // ... and then destroy the corresponding subsessions
    for (int i = 0; i < subsessionIds.length; i = i + 1) {
      try {
        interactionSessionMgr.removeSubsession(m_interactionProcess.getSessionId(), subsessionIds[i]);
      }
      catch (Throwable tw) {
      }
    }

  }


  public void init() {
    super.init();

    m_IDEFunctions = new MFWorkplaceAdapterIDEFunctions(this);

    // The same instance is bound under two keys so both names can find the workplace.
    findSessionContext().bind("compositeintegrator/IWorkplace", this);
    findSessionContext().bind("casabac/IWorkplace", this);

    // The workplace page URL is taken from this adapter's own page, for example
    // "/app/MyWorkplace.html".
    m_wpMFWorkplacePage = "/" + findPageApplication() + "/" + findPageFileName();

    // Look for new project to be created and activated
    m_switchToNewTopic = findInitParam("createtopic");
    if (m_switchToNewTopic != null) {
      // check if directories are already available
      String[] projectNames = ProjectManager.findProjects();
      boolean foundProjectName = false;
      for (int i = 0; i < projectNames.length; i++) {
        if (m_switchToNewTopic.equals(projectNames[i])) {
          foundProjectName = true;
          break;
        }
      }
      if (foundProjectName == false) {
        // create directories
        ProjectManager.createProjectDirectories(m_switchToNewTopic);
      }
    }

    // Precedence for the startup topic: the "topic" init parameter, then "createtopic", then the
    // session context entry.
    m_switchToTopicOnStartup = findInitParam("topic");
    if (m_switchToTopicOnStartup == null) {
      if (m_switchToNewTopic != null) {
        m_switchToTopicOnStartup = m_switchToNewTopic;
      }
      else {
        m_switchToTopicOnStartup = (String)findSessionContext().lookup("compositeintegrator/workplace/switchtotopic", false);
      }
    }

    // The "page" parameter wins over "layout", and both win over the session context entry.
    m_executeMFTreeNodeOnStartup = findInitParam("page");
    if (m_executeMFTreeNodeOnStartup == null) {
      m_executeMFTreeNodeOnStartup = findInitParam("layout");
    }
    if (m_executeMFTreeNodeOnStartup == null) {
      m_executeMFTreeNodeOnStartup = (String)findSessionContext().lookup("compositeintegrator/selectmfworkplacetreenode", false);
    }

    String firstPage = findInitParam("firstpage");
    // Only the exact string "true" enables the flag. Any other value leaves it false.
    if (firstPage != null && firstPage.equals("true")) {
      m_firstTreeNode = true;
    }
    String firstLayout = findInitParam("firstlayout");
    if (firstLayout != null && firstLayout.equals("true")) {
      m_firstLayout = true;
    }

  }


  public void destroy() {
    // The null check covers a destroy without a preceding init().
    if (m_IDEFunctions != null) { 
      m_IDEFunctions.destroy();
    }
    super.destroy();
  }


  /**
   * Retrieves the information about the workplace and uses it for building the frames.
   *
   */

  public void reactOnDataTransferEnd() {
    super.reactOnDataTransferEnd();
    // Check if workplace should be updated
    MFWorkplaceInfo workplaceInfo = (MFWorkplaceInfo)findSessionContext().lookup("compositeintegrator/MFWorkplaceInfo", false);

    // if no workplace info present create it using the bootstrap loader
    if (workplaceInfo == null) {
      ServerLog.append("I", "MFWorkplaceAdapter.reactOnDataTransferEnd(): no workplace info found ==> invoking workplace bootstrap loader");
      MFWorkplaceInfo info = createInitWorkplaceInfo();
      // The info is bound under both keys, but only the "compositeintegrator" key is looked up
      // above.
      findSessionContext().bind("casabac/MFWorkplaceInfo", info);
      findSessionContext().bind("compositeintegrator/MFWorkplaceInfo", info);
      workplaceInfo = info;
    }

    // If nothing changed do nothing
    if (workplaceInfo == m_workplaceInfo) {
    }

    // Refresh if new workplace information present
    else {
      ServerLog.append("I", "MFWorkplaceAdapter.reactOnDataTransferEnd(): loading workplace info into the workplace");
      m_selectedTopicIndex = workplaceInfo.getSelectedTopicIndex();
      m_workplaceInfo = workplaceInfo;
      // Dropping the topic override makes loadWorkplaceInfo() use the topics of the new info.
      m_workplaceTopics = null;
      loadWorkplaceInfo();
    }

    // At beginning start the buttons by including the start buttons
    // into the response data
    if (!m_startedChaining) {
      if (m_workplaceInfo.getMenuData() == null) {
        includeWpActivitiesAdapterInResponse(m_wpMFActivitiesPage, m_firstRequestProcessing);
        if (m_workplaceInfo.getWithCurrentActivities()) {
          openCISPageInTarget(m_wpMFActivitiesPage, "CURRENTACTIVITIES");
        }
      }
      else {
        if (m_workplaceInfo.getWithCurrentActivities()) {
          openCISPageInTarget(buildPageURL("com.zallador.cis.workplace.MFActivitiesWithMenu.html"), "CURRENTACTIVITIES");
        }
      }
      m_startedChaining = true;

      // Open start content if any URL is specified.
      if (m_workplaceInfo.getInitialAcitivityURL() != null) {
        // The counter is advanced once here and once more inside addPageToWorkplace(), so with the
        // counter at 100 the initial activity gets "102", not "101".
        m_subsessionIdCounter ++;
        addPageToWorkplace(m_workplaceInfo.getInitialAcitivityURL(), m_workplaceInfo.getInitialAcitivityTitle());
      }

      // Otherwise open the content page specified in the workplace
      else {
        Adapter callingAdapter = findCurrentlyProcessedAdapter();
        findCurrentlyProcessedAdapter().includeAdapterInResponse(findSessionId(), "default", m_workplaceInfo.getDefaultContentPage(), "", true);
        if (callingAdapter.isRunningInPopup()) {
          openCISPageInTarget(m_workplaceInfo.getDefaultContentPage(), "default", "CONTENT");
        }
        else {
          findCurrentlyProcessedAdapter().openCISPageInTarget(m_workplaceInfo.getDefaultContentPage(), "default", "CONTENT");
        }
      }
    }

    // In case a page or the first one must be opened try to open them.
    if (m_switchToTopicOnStartup != null) {
      MFWorkplaceTopic topic = m_workplaceInfo.findTopicByText(m_switchToTopicOnStartup);
      if (topic != null) {

        // Search topic in list and switch
        MFWorkplaceTopic[] topics = m_workplaceInfo.findTopics();
        for (int i = 0; i < topics.length; i = i + 1) {
          if (topics[i].getText().equals(m_switchToTopicOnStartup)) {
            switchToTopic(i);

            // Look for tree node
            if (m_executeMFTreeNodeOnStartup != null || m_firstTreeNode || m_firstLayout) {
              // Order of preference: the tree node named by the startup parameter, then the first
              // page after "Layouts" when firstlayout is set, then the first page when firstpage
              // is set.
              NODEInfo treeNode = null;
              TREECollection treeCollection = topic.getTree();
              if (m_executeMFTreeNodeOnStartup != null) {
                treeNode = treeCollection.findTreeNodeByText(m_executeMFTreeNodeOnStartup);
              }
              if (treeNode == null && m_firstLayout) {
                treeNode = findFirstLayout(treeCollection);
              }
              if (treeNode == null && m_firstTreeNode) {
                treeNode = findFirstPage(treeCollection);
              }
              if (treeNode != null) {
                ((MFWorkplaceTreeNodeGeneral)treeNode).select();
                treeCollection.selectAndDisplayItem(treeNode);
              }
            }

            // Break the loop
            break;
          }
        }

      }

      // Reset the startup settings
      m_switchToTopicOnStartup = null;
      m_executeMFTreeNodeOnStartup = null;

    }

  }  // End reactOnDataTransferEnd()


  /**
   * Creates a URL adapter from specified file name respecting the current CIS project name.
   *
   * @param fileName The name of the file, usually the simple name of the CIS HTML adapter (absolute context root
   * is added automatically).
   */

  String buildPageURL(String fileName) {
    // With project "app", "page.html" becomes "/app/page.html".
    return "/" + m_workplaceProject + "/" + fileName;
  }


  /**
   * Creates a URL for a popup from specified file name respecting the current CIS project name.
   *
   * @param fileName The name of the file, usually the simple name of the CIS HTML adapter (relative context is added automatically).
   */

  String buildPopupURL(String fileName) {
    // With project "HTMLBasedGUI", "popupok.html" becomes "../HTMLBasedGUI/popupok.html".
    return "../" + m_workplaceProject + "/" + fileName;
  }  


  /**
   * Returns the first node in list order whose getOpened() is 2, or null.
   */
  private NODEInfo findFirstPage(TREECollection treeCollection) {
    List items = treeCollection.findListOfTreeNodes();
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      NODEInfo node = (NODEInfo)iterator.next();
      if (node.getOpened() == 2) {
        return node;
      }
    }
    return null;
  }


  /**
   * Returns the first node whose getOpened() is 2 anywhere after the node with text "Layouts" in
   * list order, not only among its children. Returns null if there is no such node.
   */
  private NODEInfo findFirstLayout(TREECollection treeCollection) {
    List items = treeCollection.findListOfTreeNodes();
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      NODEInfo node = (NODEInfo)iterator.next();
      if (node.getText().equals("Layouts")) {
        while (iterator.hasNext()) {
          node = (NODEInfo)iterator.next();
          if (node.getOpened() == 2) {
            return node;
          }
        }
      }
    }
    return null;
  }


  /**
   * Replaces the subsession ID of the activities using the old subsession ID with the new one.
   */

  public void switchActivityToSubsession(String oldSubsessionId, String newSubsessionId) {
    Activity activity = null;
    for (int i = 0; i < m_activities.size(); i = i + 1) {
      activity = (Activity)m_activities.get(i);
      // Every activity holding the old id is switched, not just the first.
      if (activity.m_subsessionId != null && activity.m_subsessionId.equals(oldSubsessionId)) {
        activity.m_subsessionId = newSubsessionId;
      }
    }
  }


  /**
   * Switches to the activity at the specified position unless the event listener vetoes it.
   *
   * @param activityIndex The position (0-based) of the activity to be switched to.
   */
 
  public void switchSelectedActivity(int activityIndex, MFActivitiesAdapter activitiesAdapter) {
    if (m_workplaceInfo.m_eventListener != null) {
      // look for currently active activity
      Activity currentActivity = null;
      for (int i = 0; i < m_activities.size(); i = i + 1) {
        Activity testedActivity = (Activity)m_activities.get(i);
        if (testedActivity.getActive()) {
          currentActivity = testedActivity;
          break;
        }
      }

      // currentActivity is null when no activity is active. An out-of-range index throws before
      // the listener is called.
      boolean enabled = m_workplaceInfo.m_eventListener.reactOnSwitchSelectedActivity(this, currentActivity, (Activity)m_activities.elementAt(activityIndex));
      if (enabled == false) {
        ServerLog.append("D", "MFWorkplaceAdapter.switchSelectedActivity Application VETO! " + m_workplaceInfo.m_eventListener.getClass().getName());
        return;
      }
    }

    // The tree selection is cleared and the target is only recorded. refresh() inside the update
    // starts it.
    m_nodes.setSelectedItem(null);
    m_nextSelectedActivity = (Activity)m_activities.elementAt(activityIndex);
    // synchronize the left menu with the tab with same text
    if (m_workplaceInfo.getSynchTabNavigation()) {
      openNodeWithTabText(m_nextSelectedActivity);
    }
    updateWorkplaceFromActivities(activitiesAdapter);
  }


  /**
   * Reloads changed workplace info and starts the selected or active activity again,
   * or the default content page if there is no activity.
   */

  public void refresh() {
    // Check if workplace should be refreshed
    MFWorkplaceInfo newWorkplaceInfo = (MFWorkplaceInfo)findSessionContext().lookup("compositeintegrator/MFWorkplaceInfo", false);

    // If nothing present do nothing
    if (newWorkplaceInfo == null || newWorkplaceInfo == m_workplaceInfo) {
    }
    // Refresh if new workplace information present
    else {
      ServerLog.append("I", "MFWorkplaceAdapter.reactOnDataTransferEnd(): loading workplace info into the workplace");
      m_selectedTopicIndex = newWorkplaceInfo.getSelectedTopicIndex();
      m_workplaceInfo = newWorkplaceInfo;
      m_workplaceTopics = null;
      loadWorkplaceInfo();
    }
    // A pending tab selection takes priority and is consumed here. If activities exist but none is
    // active, nothing is started.
    if (m_activities.size() > 0){
      // are we in sync with tab navigation?
      if (m_nextSelectedActivity != null){
        // execute the selected tab URL
        startActivity(m_nextSelectedActivity, false);
        // unblock the flag until next refresh signal reeivec
        m_nextSelectedActivity = null;
        return;
      }


      // Otherwise start the active activity again
      Iterator iterator = m_activities.iterator();
      while (iterator.hasNext()) {
        Activity activity = (Activity)iterator.next();
        if (activity.getActive()) {
          startActivity(activity, false);
          return;
        }
      }
    }
    else {
      startDefaultContentPage();
    }

  }


  /**
   * Removes the current topics, looks up the new ones and realizes the changes in the workplace.
   */

  public void refreshTopics() {
    m_selectedTopicIndex = 0;
    loadWorkplaceInfo();
  }


  /**
   * Returns the style sheet of the workplace info or, if none is set, the standard style.
   */

  public String getStyle() {
    String style = m_workplaceInfo.getWorkplaceStyleSheet();
    if (style != null) {
      return style;
    }
    else {
      return super.getStyle();
    }
  }


  /**
   * Overwrites the standard im plementation to suppress the standard focus management.
   */

  public void reactOnDataCollectionStart() {
    super.reactOnDataCollectionStart();
    getCISAddons().setSuppressFocusManagement(true);
  }


  /**
   * Ends the data collection and marks the first request as processed.
   */

  public void reactOnDataCollectionEnd() {
    super.reactOnDataCollectionEnd();
    // After this runs, the activities page is included with false as the first-request flag.
    m_firstRequestProcessing = false;
  }


  /**
   * Adds the specified page to the workplace as activity after starting the activity using the URL.
   *
   * @param contentURL The URL starting the content page. Usually a page adapter is started here.
   * @param title The title these activities is labeled with.
   *
   * @return The internally computed interaction subsessionId assigned to the content page.
   */

  public String addPageToWorkplace(String contentURL, String title) {
    return addPageToWorkplaceInternally(contentURL, title, null, true, null);
  }


  /**
   * Adds the specified page to the workplace as activity after starting the activity using the URL specifying an activity identifier.
   *
   * @param contentURL The URL starting the content page. Usually a page adapter is started here.
   * @param title The title these activities is labeled with.
   * @param activityId An identifier for the activity.
   *
   * @return The internally computed interaction subsessionId assigned to the content page.
   */

  public String addPageToWorkplace(String contentURL, String title, String activityId) {
    return addPageToWorkplaceInternally(contentURL, title, null, true, activityId);
  }


  /**
   * Adds the specified page to the workplace as activity after starting the activity using the URL specifying whether page switches are followed.
   *
   * @param contentURL The URL starting the content page. Usually a page adapter is started here.
   * @param title The title these activities is labeled with.
   * @param followPageSwitches Defines whether the stored URL and adapter of the activity are updated on page switches.
   *
   * @return The interaction subsessionId assigned to the content page.
   */

  public String addPageToWorkplace(String contentURL, String title, boolean followPageSwitches) {
    return addPageToWorkplaceInternally(contentURL, title, null, followPageSwitches, null);
  }


  private String addPageToWorkplaceInternally(String contentURL, String title, String titleId, boolean followPageSwitches, String activityId) {

    // If a maximum number of workplace activities is defined, check it.
    int maxWorkplaceActivities = CISConfig.getInstance().getMaxWorkplaceActivities();
    // A limit of 0 or less means no limit. With a limit of 5 and 5 open activities, the sixth
    // request is rejected and null is returned.
    if (maxWorkplaceActivities > 0 && m_activities.size() >= maxWorkplaceActivities) {

      // See if the application registered for an information about the failure.
      boolean processed = false;
      IMFWorkplaceEventListener2 eventListener2 = m_workplaceInfo.getWorkplaceEventListener2();
      if (eventListener2 != null) {
        processed = eventListener2.reactOnMaxNumberOfWorkplaceActivitiesReached(this, contentURL, title);
      }

      // A default processing is applied if the application did not react on the event by returning <code>true</code>.
      if (processed == false) {
        boolean showPopup = true;
        // instanceof is false for a null listener, so the default popup is shown when no listener
        // is registered.
        if (eventListener2 instanceof IMFWorkplaceEventListener3) {
          IMFWorkplaceEventListener3 eventListener3 = (IMFWorkplaceEventListener3)eventListener2;
          showPopup = eventListener3.openPopupMaxNumberOfWorkplaceActivitiesReached(this, maxWorkplaceActivities);
        }
        if (showPopup) {
          setPopupTitle(replaceLiteralFromProject(m_workplaceProject, "workplace", "mess.err.title"));
          ((PopupOKModel)findCurrentlyProcessedAdapter().findAdapter(PopupOKModel.class)).init(replaceLiteralFromProject(m_workplaceProject, "workplace", "mess.err.maxworkplaceactivities", "" + maxWorkplaceActivities), getStyle());
          String popupURL = buildPopupURL("popupok.html");
          findCurrentlyProcessedAdapter().openPopup(popupURL);
        }
        return null;
      }
    }

    Activity activity = new Activity(contentURL);

    // Computed attributes
    activity.m_subsessionId = "" + (m_subsessionIdCounter + 1);

    // Public attributes
    activity.m_currentURL = contentURL;
    activity.m_currentModelId = "";
    activity.m_title = title;
    activity.m_titleId = titleId;
    activity.m_followPageSwitches = followPageSwitches;
    activity.m_activityId = activityId;
    if (activity.m_activityId == null) {
      activity.m_activityId = "";
    }

    // Application specific processing
    IMFWorkplaceEventListener2 eventListener2 = m_workplaceInfo.getWorkplaceEventListener2();
    if (eventListener2 != null) {
      // look for currently active activity
      Activity currentActivity = null;
      for (int i = 0; i < m_activities.size(); i = i + 1) {
        Activity testedActivity = (Activity)m_activities.get(i);
        if (testedActivity.getActive()) {
          currentActivity = testedActivity;
          break;
        }
      }

      boolean enabled = eventListener2.reactOnAddPageToWorkplace(this, currentActivity, activity);
      if (enabled == false) {
        ServerLog.append("D", "MFWorkplaceAdapter.switchSelectedActivity Application VETO! " + m_workplaceInfo.m_eventListener.getClass().getName());
        return null;
      }
    }

    // if this page is in the tree open the tree node
    try {
      List list = m_nodes.findListOfTreeNodes();
      for (int i = 0; i < list.size(); i = i + 1) {
        NODEInfo node = (NODEInfo)list.get(i);
        if (node.getText().equals(title)) {
          m_nodes.setSelectedItem(node);
          break;
        }
      }
    }
    catch (Throwable tw) {
    }


    // finally do the interface changes: add and start the activity.
    m_subsessionIdCounter = m_subsessionIdCounter + 1;
    m_activities.add(activity);
    startActivity(activity, false);
    return activity.m_subsessionId;
  }


  /**
   * Looks for the subsession with the specified interaction subsession identifier and displays it as current activity.
   *
   * No new activity is created if no subsession is found but it is ignored.
   *
   * @param subsessionId An interaction session sub session identifier.
   */

  public void switchToSubsession(String subsessionId) {
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      // The loop does not stop at the first match, so every activity with this id is started in
      // turn.
      if (activity.m_subsessionId.equals(subsessionId)) {
        startActivity(activity, false);
        if (m_workplaceInfo.getSynchTabNavigation()) {
          openNodeWithTabText(activity);
        }
      }
    }
  }


  public IMFWorkplaceActivity switchToSubsessionInternally(String subsessionId) {
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      if (activity.m_subsessionId.equals(subsessionId)) {
        return startActivity2(activity);
      }
    }
    return null;
  }


  public IMFWorkplaceActivity switchToSubsessionInternally(IMFWorkplaceActivity wpAct) {
    IMFWorkplaceActivity wpAc = switchToSubsessionInternally(wpAct.getSubsessionId());
    if (wpAc != null) {
      return wpAc;
    }
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      // Falls back to matching by title when no activity has the given subsession id.
      if (activity.m_title.equals(wpAct.getTitle())) {
        return startActivity2(activity);
      }
    }
    return null;
  }


  /**
   * Finds the subsession of the current tab and the next one by jumping to by updating the workplace.
   *
   * @param activitiesAdapter An activities adapter instance to be used to update tab page.
   */

  public void switchToNextActivity(Adapter activitiesAdapter) {

    MFActivitiesAdapter tabAdapter = (MFActivitiesAdapter)findAdapter(MFActivitiesAdapter.class);
    if (tabAdapter == null) {
      return;
    }

    // look for currently active activity
    int currentActivityIndex = -1;
    for (int i = 0; i < m_activities.size(); i = i + 1) {
      Activity testedActivity = (Activity)m_activities.get(i);
      if (testedActivity.getActive()) {
        currentActivityIndex = i;
        break;
      }
    }
    // Nothing is done when no activity is active, or when the last activity is already active.
    // With 3 activities and index 2 active, the next index 3 is out of range.
    if (currentActivityIndex < 0) {
      return;
    }

    // get index of next Activity

    int nextActivityIndex = currentActivityIndex + 1;
    //if last tab is already selected - do nothing
    if (m_activities.size() <= nextActivityIndex) {
      return;
    }
    //call the application logic
    if (m_workplaceInfo.m_eventListener != null) {

      // look for currently active activity
      Activity currentActivity = null;
      for (int i = 0; i < m_activities.size(); i = i + 1) {
        Activity testedActivity = (Activity)m_activities.get(i);
        if (testedActivity.getActive()) {
          currentActivity = testedActivity;
          break;
        }
      }

      boolean enabled = m_workplaceInfo.m_eventListener.reactOnSwitchSelectedActivity(this, currentActivity, (Activity)m_activities.elementAt(nextActivityIndex));
      if (enabled == false) {
        ServerLog.append("D", "MFWorkplaceAdapter.switchSelectedActivity Application VETO! " + m_workplaceInfo.m_eventListener.getClass().getName());
        return;
      }
    }

    // update the workplace as if the user had clicked...

    m_nodes.setSelectedItem(null);
    m_nextSelectedActivity = (Activity)m_activities.elementAt(nextActivityIndex);

    // synchronize the left menu with the tab with same text
    if (m_workplaceInfo.getSynchTabNavigation()) {
      openNodeWithTabText(m_nextSelectedActivity);
    }

    updateWorkplace(activitiesAdapter);

  }


  /**
   * Finds the subsession of the current tab and previous one by jumping to by updating the workplace.
   *
   * @param activitiesAdapter An activities adapter instance to be used to update tab page.
   */

  public void switchToPreviousActivity(Adapter activitiesAdapter) {

    MFActivitiesAdapter tabAdapter = (MFActivitiesAdapter)findAdapter(MFActivitiesAdapter.class);
    if (tabAdapter == null) {
      return;
    }

    // look for currently active activity
    int currentActivityIndex = -1;
    for (int i = 0; i < m_activities.size(); i = i + 1) {
      Activity testedActivity = (Activity)m_activities.get(i);
      if (testedActivity.getActive()) {
        currentActivityIndex = i;
        break;
      }
    }
    // if no tab or the first tab is selected - do nothing
    if (currentActivityIndex <= 0) {
      return;
    }

    // get index of previous Activity

    int previousActivityIndex = currentActivityIndex - 1;
    //call the application logic
    if (m_workplaceInfo.m_eventListener != null) {

      // look for currently active activity
      Activity currentActivity = null;
      for (int i = 0; i < m_activities.size(); i = i + 1) {
        Activity testedActivity = (Activity)m_activities.get(i);
        if (testedActivity.getActive()) {
          currentActivity = testedActivity;
          break;
        }
      }

      boolean enabled = m_workplaceInfo.m_eventListener.reactOnSwitchSelectedActivity(this, currentActivity, (Activity)m_activities.elementAt(previousActivityIndex));
      if (enabled == false) {
        ServerLog.append("D", "MFWorkplaceAdapter.switchSelectedActivity Application VETO! " + m_workplaceInfo.m_eventListener.getClass().getName());
        return;
      }
    }

    // update the workplace as if the user had clicked...

    m_nodes.setSelectedItem(null);
    m_nextSelectedActivity = (Activity)m_activities.elementAt(previousActivityIndex);
    // synchronize the left menu with the tab with same text
    if (m_workplaceInfo.getSynchTabNavigation()) {
      openNodeWithTabText(m_nextSelectedActivity);
    }

    updateWorkplace(activitiesAdapter);

  }


  /**
   * Shows the page in workplace taking into account the assigned activities identifier to decide whether the page is displayed as new activity or not.
   *
   * The functionality is the same as for showPageInWorkplace(), but without checking for the title. Instead an activity ID is used.
   *
   * @param contentURL The URL starting the content page. Usually a page adapter is started here.
   * @param title The title these activities is labeled.
   * @param activityId An identifier for the activity. If no activity with this identifier exists yet, a new one is created. Otherwise
   * the existing one is reused.
   *
   * @return The interaction subsessionId assigned to the content page.
   */

  public String showPageInWorkplace(String contentURL, String title, String activityId) {
    return showPageInWorkplaceInternally(contentURL, title, null, false, true, activityId);
  }


  /**
   * Shows the page in workplace taking into account the assigned page text to decide whether the page is displayed as new activity or not.
   *
   * If an activity with the specified title already exists, it is activated. Otherwise a new activity is created.
   *
   * @param contentURL The URL starting the content page. Usually a page adapter is started here.
   * @param title The title these activities is labeled.
   *
   * @return The interaction subsessionId assigned to the content page.
   */

  public String showPageInWorkplace(String contentURL, String title) {
    return showPageInWorkplace(contentURL, title, false);
  }


  /**
   * Shows the page in workplace taking into account the assigned page text to decide whether the page is displayed as new activity or not
   * and specifying the flag whether to restart an already active page.
   *
   * @param contentURL The URL starting the content page. Usually a page adapter is started here.
   * @param title The title these activities is labeled.
   * @param activate If <code>true</code> an existing activity with the specified title is started again even if it is already active.
   *
   * @return The interaction subsessionId assigned to the content page.
   */

  public String showPageInWorkplace(String contentURL, String title, boolean activate) {
    return showPageInWorkplace(contentURL, title, activate, true);
  }


  public String showPageInWorkplace(String contentURL, String title, boolean activate, boolean followPageSwitches) {
    return showPageInWorkplaceInternally(contentURL, title, null, activate, followPageSwitches, null);
  }


  public String showPageInWorkplace(String contentURL, String title, boolean activate, boolean followPageSwitches, String activityId) {
    return showPageInWorkplaceInternally(contentURL, title, null, activate, followPageSwitches, activityId);
  }


  private String showPageInWorkplaceInternally(String contentURL, String title, String titleId, boolean activate, boolean followPageSwitches, String activityId) {
    // If an activity with the specified activity ID (or title) is present, use it, otherwise create a new one.
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      // When an activity id is given, only ids are compared and the title is ignored. Otherwise
      // the first activity with an equal title is reused.
      if (activityId != null) {
        if (activityId.equals(activity.m_activityId)) {
          startActivity(activity, activate);
          return activity.m_subsessionId;
        }
      }
      else {
        if (activity.m_title.equals(title)) {
          startActivity(activity, activate);
          return activity.m_subsessionId;
        }
      }
    }

    // No existing activity matched, so this goes through the limit check and the listener veto and
    // may return null.
    return addPageToWorkplaceInternally(contentURL, title, titleId, followPageSwitches, activityId);
  }


  /**
   * Returns the subsession ID of an existing activity with the specified activity ID (or, if no activity ID
   * is given, with the specified title) without starting it. If there is none, the subsession ID the next
   * new activity would get is returned.
   */

  public String assignSubsessionIdFor(String title, String activityId) {
    // If an activity with the specified activity ID (or title) is present, use it, otherwise return the next subsession ID.
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      if (activityId != null) {
        if (activityId.equals(activity.m_activityId)) {
          return activity.m_subsessionId;
        }
      }
      else {
        if (activity.m_title.equals(title)) {
          return activity.m_subsessionId;
        }
      }
    }

    // This must match the id computed in addPageToWorkplaceInternally(). With the counter at 104
    // both yield "105".
    return "" + (m_subsessionIdCounter + 1);
  }


  /**
   * Generates a link to the specified page in order to open it as new browser window.
   *
   * @param contentURL The portal-relative URL to start the new page.
   *
   * @param windowName The name used for the new window.
   */

  public void showPageInNewWindow(String contentURL, String windowName) {
    openCISPageInNewWindow(contentURL, windowName);
  }


  /**
   * Opens an HTML page in the current workplace using the specified title.
   *
   * The absolute address of the HTML file gets stored to the session context using the key
   * <code>compositeintegrator/workplace/htmlfilename</code>.
   *
   * @param htmlFileName The name of the HTML file that is included in the page.
   *
   * @param title The title these activities is labeled with.
   */

  public void addHTMLPageToWorkplace(String htmlFileName, String title) {
    addHTMLPageToWorkplaceInternally(htmlFileName, title, null, true);
  }


  private void addHTMLPageToWorkplaceInternally(String htmlFileName, String title, String titleId, boolean secondPage) {
    // The counter is advanced here and again inside addPageToWorkplace(). An HTML page added at
    // counter 100 therefore gets "102", and assignSubsessionIdFor() would have predicted "101".
    m_subsessionIdCounter = m_subsessionIdCounter + 1;

    findSessionContext().bind("compositeintegrator/workplace/htmlfilename", URLManager.determineAbsoluteAddress(htmlFileName));
    if (secondPage) {
      addPageToWorkplace("/HTMLBasedGUI/com.zallador.cis.workplace.htmlpage2.html", title, titleId, null);
    }
    else {
      addPageToWorkplace("/HTMLBasedGUI/com.zallador.cis.workplace.htmlpage.html", title, titleId, null);
    }
  }


  /**
   * Shows the specified HTML page in the workplace using the specified title.
   * The HTML page is added only in case no activity with the specified title is present.
   * Otherwise only that one is activated.
   *
   * @param htmlFileName The name of the HTML file that is included in the page.
   *
   * @param title The title these activities is labeled.
   */

  public void showHTMLPageInWorkplace(String htmlFileName, String title) {
    showHTMLPageInWorkplaceInternally(htmlFileName, title, null, true);
  }


  private void showHTMLPageInWorkplaceInternally(String htmlFileName, String title, String titleId, boolean secondPage) {
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      if (activity.m_title.equals(title)) {
        startActivity(activity, false);
        return;
      }
    }

    addHTMLPageToWorkplaceInternally(htmlFileName, title, titleId, secondPage);
  }


  /**
   * Removes the specified activity identified by its subsession from the list of activities in the workplace
   * without killing the related subsession.
   *
   * @param subsessionId The interaction subsession ID of the page to be removed as activity.
   */

  public void removePageFromWorkplace(String subsessionId) {

    try {
      // Remove the activity with the specified subsession
      Activity activityToRemove = null;
      Iterator iterator = m_activities.iterator();
      while (iterator.hasNext()) {
        Activity activity = (Activity)iterator.next();
        if (activity.m_subsessionId.equals(subsessionId)) {
          activityToRemove = activity;
          // Removing from the vector while iterating is only possible because the loop breaks
          // straight away. Continuing with this iterator after the removal would throw a
          // ConcurrentModificationException.
          m_activities.removeElement(activity);
          break;
        }
      }

      // Activate last changed activity which has not been removed
      if (m_activities.size() > 0) {
        iterator = m_activities.iterator();
        Activity latestActivity = null;
        while (iterator.hasNext()) {
          Activity activity = (Activity)iterator.next();
          // The remaining activity that became active most recently wins. On equal timestamps the
          // earlier one in the list is kept, because the comparison is strict.
          if (latestActivity == null || latestActivity.getLastActiveTimestamp() < activity.getLastActiveTimestamp()) {
            latestActivity = activity;
          }
        }

        if (latestActivity != null) {
          startActivity(latestActivity, false);
          if (m_workplaceInfo.getSynchTabNavigation()) {
            openNodeWithTabText(latestActivity);
          }
        }
      }
      else {  // else for "if (m_activities.size() > 0)"
        if (m_workplaceInfo.getSynchTabNavigation()) {
          m_nodes.setSelectedItem(null);
        }

        // as no activity is present, "wipe" the activity title from the browser title
        if (m_workplaceInfo.getBrowserTitleAppendix() != null && m_workplaceInfo.getBrowserTitleAppendix().length() != 0) {
          // With no activity left, the browser title is just the appendix.
          super.getCISAddons().setBrowserTitle(m_workplaceInfo.getBrowserTitleAppendix());
        }
      }


      // notify application
      IMFWorkplaceEventListener2 eventListener2 = m_workplaceInfo.getWorkplaceEventListener2();
      if (activityToRemove != null && eventListener2 != null) {
        eventListener2.reactOnRemovePageFromWorkplace(this, activityToRemove);
      }
    }
    catch (Throwable tw) {
      ServerLog.append("E", "ERROR removePageFromWorkplace subsessionId=" + subsessionId);
      ServerLog.append("E", "ERROR removePageFromWorkplace KNOWN activities");
      try {
        Iterator iterator = m_activities.iterator();
        while (iterator.hasNext()) {
          Activity activity = (Activity)iterator.next();

          ServerLog.append("E", "ACTIVITY +" + activity.m_title + " subsessionId=" + activity.m_subsessionId + " url=" + activity.m_currentURL);
        }
      }
      catch (Throwable t) {
      }
      ServerLog.appendException(tw);
    }
  }


  /**
   * Stores the current URL in sync with the activity, so the user may bookmark it.
   *
   * @param subsessionId An interaction session id identifying the current activity.
   *
   * @param contentURL The URL starting the content page. Usually a page adapter is started here.
   *
   * @param modelId The current identifier of the corresponding (page) adapter.
   */

  public void updatePageInfo(String subsessionId, String contentURL, String modelId) {
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      if (activity.m_subsessionId.equals(subsessionId)) {
        // take care that page does not switch for activity already switched by another content page.
        if (activity.m_followPageSwitches == true) {
          activity.m_currentURL = contentURL;
          activity.m_currentModelId = modelId;
        }
      }
    }
  }


  /**
   * Returns whether the specified subsession has still the specified content page including the page modelId assigned.
   *
   * @return Returns <code>true</code> if such an activity is present and the URL and the modelId are still the same.
   *
   * @param subsessionId An interaction session id identifying the activity.
   *
   * @param contentURL The URL the stored URL of the activity has to start with.
   */

  public boolean checkIfPageIsCurrentContentPage(String subsessionId, String contentURL, String modelId) {
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      // The stored URL only has to start with contentURL, so "/a/p.html" matches a stored
      // "/a/p.html?x=1". The model id must match exactly.
      if (activity.m_subsessionId.equals(subsessionId) && activity.m_currentURL != null && activity.m_currentURL.startsWith(contentURL)
        && activity.m_currentModelId != null && activity.m_currentModelId.equals(modelId)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Returns whether the specified subsession with the modelId assigned is the active content page currently.
   *
   * @return Returns <code>true</code> if such an activity is present, the URL and the modelId are still the same and the activity
   * is active.
   *
   * @param subsessionId An interaction session id identifying the activity.
   *
   * @param contentURL The URL the stored URL of the activity has to start with.
   */

  public boolean checkIfPageIsActiveContentPage(String subsessionId, String contentURL, String modelId) {
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      if (activity.m_subsessionId.equals(subsessionId) && activity.m_currentURL != null && activity.m_currentURL.startsWith(contentURL)
          && activity.m_currentModelId != null && activity.m_currentModelId.equals(modelId)) {
        return activity.m_active;
      }
    }
    return false;
  }


  /**
   * Stores the current title of the content page in sync with the activity. The switch to
   * that page is thus reflected immediately in the inline navigation.
   *
   * @param subsessionId An interaction session id identifying the current activity.
   *
   * @param title The new title (description) of the activity.
   */

  public void updatePageTitle(String subsessionId, String title) {
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      if (activity.m_subsessionId.equals(subsessionId)) {
        activity.m_title = title;
        break;
      }
    }
    ((MFActivitiesAdapter)findAdapter(MFActivitiesAdapter.class)).refresh();
  }


  /**
   * Can be overridden to block the page navigation.
   */

  public void blockPageNavigation() {
  }


  /**
   * Can be overridden to unblock the page navigation.
   */

  public void unblockPageNavigation() {
  }


  public MFWorkplaceInfo findWorkplaceInfo() {
    return m_workplaceInfo;
  }


  /**
   * Updates the workplace, including lists as well as refreshes activity items.
   */

  public void updateWorkplace(Adapter callingAdapter) {

    // Nodes are prepared and refresh() runs before the frames are told to update, so both frames
    // see the new state.
    prepareAllNodesInTree();

    refresh();

    // Update the workplace
    callingAdapter.invokeMethodInTarget("xxxxxxxxxx", "AVAILABLEACTIVITIES");
    callingAdapter.invokeMethodInTarget("xxxxxxxxxx", "CURRENTACTIVITIES");
    callingAdapter.includeWpWorkplaceAdapterInResponse(findSessionId(), findSubsessionId(), m_wpMFWorkplacePage, findAdapterId(), false);
    callingAdapter.includeWpActivitiesAdapterInResponse(findSessionId(), findSubsessionId(), m_wpMFActivitiesPage, findAdapterId(), false);
  }


  protected void updateWorkplaceFromActivities(Adapter callingAdapter) {

    refresh();

    // Update the workplace.
    callingAdapter.invokeMethodInTarget("xxxxxxxxxx", "AVAILABLEACTIVITIES");
    callingAdapter.includeWpWorkplaceAdapterInResponse(findSessionId(), findSubsessionId(), m_wpMFWorkplacePage, findAdapterId(), false);
  }


  protected void updateWorkplaceFromWorkplaceHeader(Adapter callingAdapter) {
    refresh();

    // Update the workplace.
    callingAdapter.invokeMethodInTarget("xxxxxxxxxx", "CURRENTACTIVITIES");
    callingAdapter.invokeMethodInTarget("xxxxxxxxxx", "AVAILABLEACTIVITIES");
    callingAdapter.includeWpWorkplaceAdapterInResponse(findSessionId(), findSubsessionId(), m_wpMFWorkplacePage, findAdapterId(), false);
  }


  public void switchToTopic(int topicIndex) {
    m_selectedTopicIndex = topicIndex;
    loadWorkplaceInfo();
  }


  public MFWorkplaceInfo getMFWorkplaceInfo() {
    return m_workplaceInfo;
  }


  public void exchangeMFWorkplaceInfo(MFWorkplaceInfo workplaceInfo) {
    // Only bound here. The workplace picks it up on the next reactOnDataTransferEnd() or refresh()
    // because the instance differs.
    findSessionContext().bind("casabac/MFWorkplaceInfo", workplaceInfo);
    findSessionContext().bind("compositeintegrator/MFWorkplaceInfo", workplaceInfo);
  }


  /**
   * Reads the workplace infos using the URL to the XML infos and initializes the workplace.
   *
   * @param bootstrapInfoURL The portal-relative URL of the XML file describing the workplace.
   */

  public void exchangeMFWorkplaceInfo(String bootstrapInfoURL) {
    m_bootStrapInfoURL = bootstrapInfoURL;
    exchangeMFWorkplaceInfo(createInitWorkplaceInfoUsingInfoURL());
  }


  /**
   * Helper method to find the activities for menu requirements.
   */

  protected Activity[] findActivities() {
    Activity[] array = new Activity[m_activities.size()];
    // Changing the returned array does not change m_activities. The activities themselves are
    // shared.
    m_activities.copyInto(array);
    return array;
  }


  // Special methods for bootstrapping the workplace -----------------------------------------------
  public MFWorkplaceInfo createInitWorkplaceInfo() {
    // A bootstrap URL, when set, takes precedence over the bootstrap class.
    if (m_bootStrapInfoURL != null) {
      return createInitWorkplaceInfoUsingInfoURL();
    }
    return createInitWorkplaceInfoUsingBootstrapClass();
  }


  protected MFWorkplaceInfo createInitWorkplaceInfoUsingInfoURL() {
    try {

      // Collect information for bootstrapping
      MFWorkplaceBootstrapInfo bootstrapInfo = new MFWorkplaceBootstrapInfo(findInitParamMap(), findSessionId(), findSessionContext(), findCISSessionContext());

      // Read the XML describing the workplace
      String xmlInput;
      if (Params.isInFileMode()) {
        // The leading slash is removed from the field itself, so later reads see the shortened
        // URL.
        if (m_bootStrapInfoURL.startsWith("/"))
          m_bootStrapInfoURL = m_bootStrapInfoURL.substring(1);

        String fileName = Params.getCISDirectoryName() + m_bootStrapInfoURL;
        // "HTMLBasedGUI/wp.xml" resolves to that application's directory plus "wp.xml".
        // "app/wp.xml" does the same when app is a routed application. Anything else is resolved
        // under the CIS directory.
        if (m_bootStrapInfoURL.startsWith("HTMLBasedGUI/")) {
          fileName = Params.getApplicationDirectoryName("HTMLBasedGUI") + m_bootStrapInfoURL.substring("HTMLBasedGUI/".length());
        }
        else {
          int slashPosition = m_bootStrapInfoURL.indexOf("/");
          if (slashPosition > 0) {
            String application = m_bootStrapInfoURL.substring(0, slashPosition);
            if (Params.isRoutedApplication(application)) {
              fileName = Params.getApplicationDirectoryName(application) + m_bootStrapInfoURL.substring(slashPosition + 1);
            }
          }
        }

        xmlInput = FileManager.readTextFileIntoStringWithLinebreak(fileName);
      }
      else {
        xmlInput = WebResourceReader.readTextFileIntoStringWithLinebreak(findServletContext(), m_bootStrapInfoURL);
      }

      return MFWorkplaceBootstrapInfoUtil.parseBootstrapInfo(xmlInput, bootstrapInfo);
    }
    catch (Throwable e) {
      throw new DelegateError(e);
    }
  }


  protected MFWorkplaceInfo createInitWorkplaceInfoUsingBootstrapClass() {
    try {

      IInteractionSessionMgr sessionMgr = InteractionSessionMgrFactory.getInteractionSessionMgr();
      ClassLoader bootCL = sessionMgr.findClassLoaderOfSession(m_interactionProcess.getSessionId());

      // Try to find the bootstrap class
      Object obj = Class.forName(m_bootStrapClassName, false, bootCL).newInstance();

      // Get the info from the class
      if (obj instanceof IMFWorkplaceBootstrapInfoProvider2) {
        // Collect information for bootstrapping
        MFWorkplaceBootstrapInfo bootstrapInfo = new MFWorkplaceBootstrapInfo(findInitParamMap(), findSessionId(), findSessionContext(), findCISSessionContext());
        return ((IMFWorkplaceBootstrapInfoProvider2)obj).getWorkplaceInfo(bootstrapInfo);
      }
      else if (obj instanceof IMFWorkplaceBootstrapInfoProvider) {
        return ((IMFWorkplaceBootstrapInfoProvider)obj).getWorkplaceInfo();
      }
      else if (obj instanceof IMFWorkplaceBootstrapInfoProviderLanguageDependent) {
        return ((IMFWorkplaceBootstrapInfoProviderLanguageDependent)obj).getWorkplaceInfo(m_sessionContext.getLanguage());
      }
      else if (obj instanceof IMFWorkplaceBootstrapInfoProviderSessionDependent) {
        return ((IMFWorkplaceBootstrapInfoProviderSessionDependent)obj).getWorkplaceInfo(findSessionContext());
      }
      else {
        // An object implementing none of the provider interfaces ends as a DelegateError via the
        // catch below.
        throw new Error("The class " + obj.getClass().getName() + " is not a correct workplace bootstrap info class.");
      }
    }
    catch (Throwable e) {
      throw new DelegateError(e);
    }
  }


  protected void exchangeTopics(MFWorkplaceTopic[] topics) {
    m_workplaceTopics = topics;
  }


  // Utility methods -------------------------------------------------------------------------------
  protected void openNodeWithTabText(Activity activity) {

    // The activity ID, if set, is used instead of the title
    String title = activity.m_title;
    // A non-empty activity id replaces the title when matching. Tree nodes are matched the same
    // way, with their activity id replacing the tab text.
    if (activity.m_activityId != null && activity.m_activityId.length() != 0) {
      title = activity.m_activityId;
    }

    // Open topic and node in the tree.

    MFWorkplaceTopic[] topics = m_workplaceInfo.findTopics();

    // Search through the topics.
    for (int i = 0; i < topics.length; i = i + 1) {

      // Select the node in the tree...
      TREECollection nodes = topics[i].getTree();

      // The selection is cleared in every topic tree up to the matching one. Trees after the match
      // keep their selection.
      nodes.setSelectedItem(null);
      // vector of NODEInfo , navTree...
      List list = nodes.findListOfTreeNodes();
      Iterator iterator = list.iterator();
      while (iterator.hasNext()) {
        Object node = iterator.next();
        if (node instanceof MFWorkplaceTreeNodeGeneral) {
          MFWorkplaceTreeNodeGeneral item = (MFWorkplaceTreeNodeGeneral)node;

          String nodeText = item.getTabText();
          if (item.m_activityId != null && item.m_activityId.length() != 0) {
            nodeText = item.m_activityId;
          }

          if (title.equals(nodeText)) {
            node = item;
            showNode(topics[i], (MFWorkplaceTreeNodeGeneral)node);
            return;
          }
        }
      }
    }
  }


  boolean renameNodeWithTabText (String oldTitle, String title){

    Activity activity = null;
    int index = -1;
    String subsessionId = "";

    // find the activity by its old title
    for (int i = 0; i < m_activities.size(); i = i + 1) {
      activity = (Activity)m_activities.get(i);
      if (activity.m_title.equals(oldTitle)){        
         subsessionId = activity.m_subsessionId;
         activity.m_title = title;
         // remember index to rmove it from the table
         index = i;
         break;
      }
    }

    
    // activity holds the last element examined even when no title matched, so only the index tells
    // whether the old title was found.
    if (activity != null && index != -1){

      MFActivitiesAdapter activitiesAdapter = (MFActivitiesAdapter)findAdapter(MFActivitiesAdapter.class);
      openNodeWithTabText(activity);
      m_activities.remove(index);      
      invokeMethodInTarget("xxxxxxxxxx", "AVAILABLEACTIVITIES");
      invokeMethodInTarget("xxxxxxxxxx", "CURRENTACTIVITIES");
      return true;

    }
    else{
      // activity with such name was not found
      return false;
    }


  }

  void removeNodeWithTabText(String title){

    Activity activity = null;
    int index = -1;
    String subsessionId = "";

    for (int i = 0; i < m_activities.size(); i = i + 1) {
      activity = (Activity)m_activities.get(i);
      if (activity.m_title.equals(title)){
         subsessionId = activity.m_subsessionId;
         index = i;
         break;
      }
      // else continue search for title
    }
    // An active activity is removed through removePageFromWorkplace(), which also activates
    // another one. An inactive activity is taken out of the list directly.
    if (activity != null && !subsessionId.equals("") && activity.m_active ==true){

      removePageFromWorkplace(subsessionId);
    }
    else
      if (activity != null && index != -1 && activity.m_active ==false){
        m_activities.remove(index);
        if (index >= m_activities.size()) {
          index = m_activities.size() - 1;
        }
        MFActivitiesAdapter activitiesAdapter = (MFActivitiesAdapter)findAdapter(MFActivitiesAdapter.class);
        openNodeWithTabText(activity);
        updateWorkplaceFromActivities(activitiesAdapter);
        activitiesAdapter.refresh();
      refresh();
        // Switch the selected activity
      switchSelectedActivity(index, activitiesAdapter);
      activitiesAdapter.refresh();
      activitiesAdapter.onSelectActivity(index);
        activitiesAdapter.refresh();
        // Update the workplace
      updateWorkplaceFromActivities(activitiesAdapter);
      invokeMethodInTarget("xxxxxxxxxx", "AVAILABLEACTIVITIES");
      invokeMethodInTarget("xxxxxxxxxx", "CURRENTACTIVITIES");
      }
    refresh();


  }

  protected void showNode(MFWorkplaceTopic topic, MFWorkplaceTreeNodeGeneral node) {
    // Display as focused tree node
    topic.getTree().setSelectedItem(node);
    topic.getTree().displayItem(node);

    MFWorkplaceTopic[] topics = m_workplaceInfo.findTopics();
    for (int i = 0; i < topics.length; i++) {
      // The topic is found by identity. A topic not returned by findTopics() is selected in its
      // tree but leaves the current topic unchanged.
      if (topics[i] == topic) {
        m_selectedTopicIndex = i;
        loadWorkplaceInfo();
        return;
      }
    }

  }

  // Private Utility methods -----------------------------------------------------------------------
  /**
   * Makes the specified activity active and all others inactive.
   *
   * @param activeActivity The activity to be made active.
   * @param monitor If set to <code>false</code> nothing is done when the activity is already active.
   * If set to <code>true</code> the activity is started again anyway.
   */

  private void startActivity(Activity activeActivity, boolean monitor) {
    // Check if the activity is already active and do nothing or set the new active activity w/o synchronization
    boolean oldActivityWasActive = false;
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      if (activity != activeActivity) {
        if (activity.getActive()) {
          oldActivityWasActive = true;
        }
        activity.setActive(false);
      }
      else {
        // With monitor false, an activity that is already active is left untouched and nothing is
        // sent to the client. Any activity visited before it has already been set inactive.
        if (monitor == false && activity.getActive()) {
          return;
        }
        activity.setActive(true);
      }
    }

    // The content frame is asked to synchronize only when a different activity was active before.
    // Starting the first activity skips this step.
    if (oldActivityWasActive == true) {
      invokeMethodInTarget("casabacSynchronizeIfNecessary", "CONTENT");
    }

    // Execute the specified subsession in the content frame
    findCurrentlyProcessedAdapter().includeAdapterInResponse(findSessionId(), activeActivity.m_subsessionId, activeActivity.m_currentURL, activeActivity.m_currentModelId, activeActivity.m_notStarted, true);

    // Add the activity title to the browser title
    if (m_workplaceInfo.getBrowserTitleAppendix() != null && m_workplaceInfo.getBrowserTitleAppendix().length() != 0) {
      // The title is "activity - appendix", for example "Orders - Portal".
      super.getCISAddons().setBrowserTitle(activeActivity.m_title + " - " + m_workplaceInfo.getBrowserTitleAppendix());
    }

    // Mark the activity as started
    activeActivity.m_notStarted = false;

    openCISPageInTarget(activeActivity.m_currentURL, activeActivity.m_subsessionId, activeActivity.m_currentModelId, "CONTENT");

    // Take care that the following code only uses the cut parameter URL
    activeActivity.m_currentURL = cutParametersFromURL(activeActivity.m_currentURL);

    // Refresh the adapter of the activities page
    InteractionAdapterInitParams params = new InteractionAdapterInitParams();
    params.setApplication(findPageApplication());

    // check for activities page existence to avoid calling without parameters
    if (m_wpMFActivitiesPage != null) {
      String name = m_wpMFActivitiesPage;
      // make sure there is no '/' in the beginning
      if (m_wpMFActivitiesPage.startsWith("/")) {
        name = m_wpMFActivitiesPage.substring(1);
      }
      // Only a path of exactly two segments, "app/page.html", overrides the application and sets
      // the page file. Longer or shorter paths keep the application set above.
      String[] tokenResult = name.split("/");
      if (tokenResult.length == 2) {
        params.setApplication(tokenResult[0]);
        params.setPageFileName(tokenResult[1]);
      }
    }
    ((MFActivitiesAdapter)findAdapter(MFActivitiesAdapter.class, params)).refresh();

    // if the currently processed adaper is not the activities adapter and the current activities are shown...
    Adapter callingAdapter = findCurrentlyProcessedAdapter();
    if (m_workplaceInfo.getWithCurrentActivities() && !(callingAdapter instanceof MFActivitiesAdapter)) {
      invokeMethodInTarget("xxxxxxxxxx", "CURRENTACTIVITIES");
    }

    String url = m_wpMFActivitiesPage;
    if (m_workplaceInfo.getMenuData() != null) {
      url = buildPageURL("com.zallador.cis.workplace.MFActivitiesWithMenu.html");
    }

    includeWpActivitiesAdapterInResponse(url, false);
  }


  /**
   * Only the state is changed. Unlike startActivity(), nothing is included in or opened in the
   * response.
   */
  private IMFWorkplaceActivity startActivity2(Activity activeActivity) {
    // Set the specified activity active and all others inactive
    Iterator iterator = m_activities.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity)iterator.next();
      if (activity != activeActivity) {
        activity.setActive(false);
      }
      else {
        activity.setActive(true);
      }
    }

    if (m_workplaceInfo.getBrowserTitleAppendix() != null && m_workplaceInfo.getBrowserTitleAppendix().length() != 0) {
      super.getCISAddons().setBrowserTitle(activeActivity.m_title + " - " + m_workplaceInfo.getBrowserTitleAppendix());
    }

    // Mark the activity as started
    activeActivity.m_notStarted = false;

    // Take care that the following code only uses the cut parameter URL
    activeActivity.m_currentURL = cutParametersFromURL(activeActivity.m_currentURL);
    return activeActivity;
  }


  private void startDefaultContentPage() {

    // Execute the content page
    Adapter callingAdapter = findCurrentlyProcessedAdapter();
    callingAdapter.includeAdapterInResponse(findSessionId(), "default", m_workplaceInfo.getDefaultContentPage(), "", true);
    // Inside a popup this adapter opens the page; otherwise the calling adapter does.
    if (callingAdapter.isRunningInPopup()) {
      openCISPageInTarget(m_workplaceInfo.getDefaultContentPage(), "default", "CONTENT");
    }
    else {
      callingAdapter.openCISPageInTarget(m_workplaceInfo.getDefaultContentPage(), "default", "CONTENT");
    }

    ((MFActivitiesAdapter)findAdapter(MFActivitiesAdapter.class)).refresh();

    // Add HTML page for current activities
    if (m_workplaceInfo.getWithCurrentActivities()) {
      invokeMethodInTarget("xxxxxxxxxx", "CURRENTACTIVITIES");
    }
    includeWpActivitiesAdapterInResponse(m_wpMFActivitiesPage, m_firstRequestProcessing);
  }


  public void loadWorkplaceInfo() {
    ServerLog.append("I", "MFWorkplaceAdapter.loadWorkplaceInfo(): loading workplace");

    // If exception during bootstrap occurs ...
    if (m_workplaceInfo.getBootstrapExceptionWorkplaceNotAvailable()) {
      m_workplaceInfo.setDefaultContentPage("toolnotavailable.html");
      m_workplaceInfo.setTargetNameOfResizableLeftPart("AVAILABLEACTIVITIES");
      m_workplaceInfo.setWithCloseAllWindowsIcon(false);
      m_workplaceInfo.setWithCloseWindowsIcon(false);

      on0Size();

      return;
    }

    // Buttons at the bottom
    m_bottomButtons.clear();

    MFWorkplaceTopic[] topics = m_workplaceInfo.findTopics();

    // if there is any tree definition for a given topic that the user chose, shift to it instead of using topics from bootstrap info
    if (m_workplaceTopics != null) {
      topics = m_workplaceTopics;
    }

    // If the selected index is bigger then there are topics ...
    if (m_selectedTopicIndex > topics.length - 1) {
      m_selectedTopicIndex = 0;
      ServerLog.append("E", "MFWorkplaceAdapter.loadWorkplaceInfo(): MFWorkplaceInfo.getSelectedTopicIndex==" + m_workplaceInfo.getSelectedTopicIndex() + " > MFWorkplaceInfo.findTopics().length-1==" + (topics.length - 1) + "! Open topic with index 0 instead!");
    }

    // **********************************************
    // * Split the list of m_topics into
    // * top and bottom part
    // **********************************************

    // first remove all items from the m_bottomButtons and m_topButtons vectors
    m_bottomButtons.clear();
    m_topButtons.clear();

    // m_selectedTopicIndex is selected per default and all previous topics are part of the top menu
    for (int i = 0; i < topics.length; i++) {
      // if true then very first item is on top!
      if (i <= m_selectedTopicIndex) {
        BottomTopic selection = new BottomTopic(topics[i], m_topButtons, i);
        // in top buttons the selected one is activated!
        if (i == m_selectedTopicIndex) {
          selection.setSelected(true);
        }
      }
      // means i > m_selectedTopicIndex
      else {
        BottomTopic selection = new BottomTopic(topics[i], m_bottomButtons, i);
      }
    }
    // preserve the number of items to show without scroll buttons
    int oldSize = m_nodes.findRowCount();

    // Main navigation tree
    m_nodes = new TREECollection();
    m_nodes.setRowCount(oldSize);

    // With no topics, m_nodes stays the empty collection created above.
    if (topics.length != 0) {
      transferTreeCollection(topics[m_selectedTopicIndex].getTree());
      m_treeStyle = topics[m_selectedTopicIndex].getTreeStyle();
      m_treeClass = topics[m_selectedTopicIndex].getTreeClass();
    }

    // Prepare favourites
    MFWorkplaceTreeNodeGeneral[] favourites = m_workplaceInfo.findFavouritesTreeNodes();
    for (int i = 0; i < favourites.length; i = i + 1) {
      favourites[i].setUsingWorkplace(this);
    }

    // Pass the activities adapter to the menu items
    if (m_workplaceInfo.getMenuData() != null) {
      MFActivitiesAdapter activitiesAdapter = (MFActivitiesAdapter)findAdapter(MFActivitiesAdapter.class);
      DLMenuTopItem[] topItems = m_workplaceInfo.getMenuData().getTopItems();
      for (int i = 0; i < topItems.length; i = i + 1) {
        if (topItems[i] instanceof MFWorkplaceTopItem) {
          MFWorkplaceTopItem actuallyActivateTopItem = (MFWorkplaceTopItem)topItems[i];
          actuallyActivateTopItem.setActivitiesAdapter(activitiesAdapter);
        }

        DLMenuSubItem[] subItems = topItems[i].getSubItems();
        for (int j = 0; j < subItems.length; j = j + 1) {
          if (subItems[j] instanceof MFWorkplaceSubItem) {
            MFWorkplaceSubItem actuallyActivateSubItem = (MFWorkplaceSubItem)subItems[j];
            actuallyActivateSubItem.setActivitiesAdapter(activitiesAdapter);
          }
        }

      }
    }

  } // End loadWorkplaceInfo());


  public void drillWorkplaceIntoTreeNodes() {
    MFWorkplaceTopic[] topics = m_workplaceInfo.findTopics();
    for (int i = 0; i < topics.length; i++) {
      List list = topics[i].getTree().findListOfTreeNodes();
      Iterator iterator = list.iterator();
      while (iterator.hasNext()) {
        Object node = iterator.next();
        if (node instanceof MFWorkplaceTreeNodeGeneral) {
          ((MFWorkplaceTreeNodeGeneral)node).setUsingWorkplace(this);
        }
      }
    }
  }


  private void transferTreeCollection(TREECollection newTree) {
    int rowCount = m_nodes.findRowCount();
    // The topic's own tree object becomes m_nodes, so selections made here also change the topic's
    // tree.
    m_nodes = newTree;
    m_nodes.itemChanged();
    m_nodes.setRowCount(rowCount);
    prepareAllNodesInTree();
  }


  private void prepareAllNodesInTree() {
    List tree = m_nodes.findListOfTreeNodes();
    Iterator iterator = tree.iterator();
    while (iterator.hasNext()) {
      // Nodes that are not MFWorkplaceTreeNodeGeneral fail the cast and are skipped.
      try{
         ((MFWorkplaceTreeNodeGeneral)iterator.next()).setUsingWorkplace(this);
      }
      catch (Throwable tw){
        // cannot cast it
      }
    }
  }


  public String cutParametersFromURL(String url) {
    // Dynamic page URLs keep their parameters.
    if (url.startsWith("/servlet/StartDynamicPage")) {
      return url;
    }

    // Only the part from the first '&' onwards is dropped, and a '?' with its first parameter
    // stays. "/app/p.html?a=1&b=2" becomes "/app/p.html?a=1". An '&' at position 0 leaves the URL
    // unchanged. A null URL fails at startsWith above.
    int index = url.indexOf('&');
    if (index > 0) {
      return url.substring(0, index);
    }

    return url;
  }


  public IMFWorkplaceActivity[] findCurrentActivities() {
    return findActivities();
  }


  public Adapter findCurrentlyProcessedAdapter() {
    return super.findCurrentlyProcessedAdapter();
  }


  public void reactOnPopupMenuClosedByUser() {
    if (m_workplaceInfo.m_eventListener != null) {
      m_workplaceInfo.m_eventListener.reactOnPopupMenuClosedByUser(this);
    }
  }


  public String addPageToWorkplace(String contentURL, String title, String titleId, String activityId) {
    return addPageToWorkplaceInternally(contentURL, title, titleId, true, activityId);
  }


  public String showPageInWorkplace(String contentURL, String title, String titleId, boolean activate, boolean followPageSwitches, String activityId) {
    return showPageInWorkplaceInternally(contentURL, title, titleId, activate, followPageSwitches, activityId);
  }


  public void addHTMLPageToWorkplace(String htmlFileName, String title, String titleId) {
    addHTMLPageToWorkplaceInternally(htmlFileName, title, titleId, true);
  }


  public void addHTMLPageToWorkplace(String htmlFileName, String title, String titleId, boolean secondPage) {
    addHTMLPageToWorkplaceInternally(htmlFileName, title, titleId, secondPage);
  }


  public void showHTMLPageInWorkplace(String htmlFileName, String title, String titleId) {
    showHTMLPageInWorkplaceInternally(htmlFileName, title, titleId, true);
  }


  public void showHTMLPageInWorkplace(String htmlFileName, String title, String titleId, boolean secondPage) {
    showHTMLPageInWorkplaceInternally(htmlFileName, title, titleId, secondPage);
  }


// Methods related to the IDE functions ----------------------------------------------------------

  public void remove(String parent, String jstreeResourceId, TREECollection treeCollection, MFWorkplaceTreeNodeGeneral nodeToRemove) {
    m_IDEFunctions.remove(parent, jstreeResourceId, treeCollection, nodeToRemove);
  }


  public void copyLayout(String jstreeResourceId, MFWorkplaceTreeNodeGeneral node, String old) {
    m_IDEFunctions.copyLayout(jstreeResourceId, node, old);
  }


  public MFWorkplaceTreeNodeGeneral pasteLayout(String updateLayoutSubaccount, String jstreeResourceId) {
    return m_IDEFunctions.pasteLayout(updateLayoutSubaccount, jstreeResourceId);
  }


  public void renameOk(String updateLayoutSubaccount, String newName, String jstreeResourceId, MFWorkplaceTreeNodeGeneral nodeToRename) {
    m_IDEFunctions.renameOk(updateLayoutSubaccount, newName, jstreeResourceId, nodeToRename);
  }


  public void rename(String jstreeResourceId, String data, MFWorkplaceTreeNodeGeneral nodeToRename) {
    m_IDEFunctions.rename(jstreeResourceId, data, nodeToRename);
  }


  // Embedded objects ------------------------------------------------------------------------------

  class Activity implements IMFWorkplaceActivityML {

    // Public attributes
    String m_title;
    String m_subsessionId;
    String m_currentURL;
    String m_currentModelId;
    boolean m_followPageSwitches = true;
    String m_activityId;

    // Computed attributes
    boolean m_notStarted = true;
    String m_javaClassName;
    String m_application;

    // Transient values
    long m_startDate = (new Date()).getTime();

    // Private attributes
    private long m_lastActiveTimestamp = 0;
    private boolean m_active;
    private String m_titleId;

    /**
     * Determines the adapter class name and the application from the initial request.
     *
     * @param initialRequest The provided URL for starting the page (frame).
     */

    Activity(String initialRequest) {

      m_currentURL = initialRequest;
      if (initialRequest != null && initialRequest.length() > 0) {

        String toCheck = initialRequest;

        // Retrieve the two last defined slashes.
        int slashIndex = initialRequest.lastIndexOf('/');
        int pre2ndSlashIndex = -1;
        if (slashIndex > 0) {
          pre2ndSlashIndex = initialRequest.lastIndexOf('/', slashIndex - 1);
        }

        // If there is no slash at all ...
        if (slashIndex < 0 && pre2ndSlashIndex < 0) {
          toCheck = "/HTMLBasedGUI/" + initialRequest;
        }
        m_javaClassName = XMLProcessor.extractJavaClassName(MFWorkplaceAdapter.this.cutParametersFromURL(toCheck), findCISSessionContext().getDynamicPageMgmt());
        m_application = XMLProcessor.findApplicationForURL(toCheck, findCISSessionContext().getDynamicPageMgmt());
      }
    }


    void setTitleId(String id) {
      m_titleId = id;
    }


    void setActive(boolean active) {
      m_active = active;

      // The timestamp is updated only when the activity becomes active. It records the last
      // activation that removePageFromWorkplace() uses to choose a successor.
      if (active) {
        m_lastActiveTimestamp = (new Date()).getTime();
      }
    }


    boolean getActive() {
      return m_active;
    }


    long getLastActiveTimestamp() {
      return m_lastActiveTimestamp;
    }


    public String getTitleId() {
      return m_titleId;
    }


    public boolean getIsActive() {
      return m_active;
    }


    public String getSubsessionId() {
      return m_subsessionId;
    }


    public String getTitle() {
      return m_title;
    }


    public String getURL() {
      return m_currentURL;
    }


    public String getAdapterId() {
      return m_currentModelId;
    }


    public String getAdapterClassName() {
      return m_javaClassName;
    }


    public String getPageApplication() {
      return m_application;
    }


    public String getSessionId() {
      return findSessionId();
    }


    public long getStartDate() {
      return m_startDate;
    }


    public String getActivityId() {
      return m_activityId;
    }
  }



  /**
   * Represents a topic in the bottom area of the workplace allowing
   * to switch to another topic.
   */

  public class BottomTopic extends BUTTONLISTItem {

    // Computed attributes
    MFWorkplaceTopic m_topic;
    int m_topicIndex;
    boolean m_selected;

    // Constructor

    /**
     * Implements an icon down below allowing to select the required menu
     * listing to display the activities.
     *
     * @param topic The topic meta data, e.g. menu tree, image, label, tool tip.
     */

    public BottomTopic(MFWorkplaceTopic topic, BUTTONLISTInfo collection, int topicIndex) {
      super(collection, topic.getText(), topic.getIconURL(), topic.getButtonStyle());
      setTooltip(topic.getTooltip());
      m_topic = topic;
      m_topicIndex = topicIndex;
    }

    // Implement event methods

    /**
     * Changes to the specified topic using its index within the topics and rebuilds the lists.
     */

    public void execute() {
      // The currently selected index is passed as the old topic.
      switchTopicInternally(m_selectedTopicIndex, m_topicIndex);
    }

    // Implement methods

    /**
     * Executed if the current user requests the context menu on the topic; forwards the request
     * for the function tree of the topic to the event listener.
     */

    public void reactOnContextMenuRequest() {
      reactOnContextMenuRequestTopicTreeInternally(m_topicIndex);
    }

  }

  public class CloseAllCommand implements ICommand {
    public void execute() {
      closeAllActivities();
      updateWorkplaceFromWorkplaceHeader(findCurrentlyProcessedAdapter());
    }
  }


}  // End MFWorkplaceAdapter()
