package com.zallador.cis.workplace;

import com.zallador.cis.server.util.DLMenu;
import com.zallador.cis.server.util.ICONLISTInfo;
import com.zallador.cis.server.util.ICONLISTItem;
import com.zallador.cis.server.util.URLManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This util bean contains the information about an instance of the workplace.
 */


public class MFWorkplaceInfo {
	
	
	/**
	 * Topics are kept in the order addTopic appended them. The find methods and the tab index rely
	 * on that order.
	 */
	Vector m_topics = new Vector();
	String m_defaultContentPage;
	String m_workpaceStyleSheet;
	DLMenu m_menuData = null;
	boolean m_withCurrentActivities = true;
	/**
	 * The index is not checked against the number of topics.
	 */
	int m_selectedTopicIndex = 0;

	// Favourites
	ICONLISTInfo m_favourites = new ICONLISTInfo();
	/**
	 * Holds the tree nodes passed to addFavourite, in call order. The same node added twice
	 * appears twice.
	 */
	ArrayList m_favourtiesTreeNodes = new ArrayList();
	
	String m_targetNameOfResizableLeftPart = "AVAILABLEACTIVITIES";
	boolean m_synchTabNavigation = false;
	IMFWorkplaceEventListener m_eventListener;
	boolean m_showDustbin;
	boolean m_withTakeOutToPopup;
	boolean m_withCloseAllWindowsIcon = true;
	boolean m_withCloseWindowsIcon = true;
	String m_browserTitleAppendix = "Application Designer";
	String m_initialActivityURL;
	String m_initialActivityTitle;
	boolean m_bootstrapExceptionWorkplaceNotAvailable;
	
	// support for workplace translation
	String m_translationProject;
	String m_translationReference;
	
	String m_helpframeWidth;
	
/**
 * Only this constructor sets the style sheet, resolved through
 * URLManager.determineAbsoluteAddress. The other constructors leave it null.
 */
public MFWorkplaceInfo(String defaultContentPage, String workplaceStyleSheet) {
	super();
	m_defaultContentPage = defaultContentPage;
	m_workpaceStyleSheet = URLManager.determineAbsoluteAddress(workplaceStyleSheet);
}

public MFWorkplaceInfo(String defaultContentPage) {
	super();
	m_defaultContentPage = defaultContentPage;
}

public MFWorkplaceInfo() {
	// With no argument, "/HTMLBasedGUI/empty.html" becomes the default content page.
	this("/HTMLBasedGUI/empty.html");
}


/**
 * @param flag whether the tab navigation is synchronized
 */
public void setSynchTabNavigation(boolean flag){
	m_synchTabNavigation =  flag;
	
}

public boolean getSynchTabNavigation(){
	return m_synchTabNavigation;
	
}

public void setBootstrapExceptionWorkplaceNotAvailable(boolean flag){
	m_bootstrapExceptionWorkplaceNotAvailable = flag;	
}

public boolean getBootstrapExceptionWorkplaceNotAvailable(){
	return m_bootstrapExceptionWorkplaceNotAvailable;
}

public void setBrowserTitleAppendix(String appendix){
	m_browserTitleAppendix = appendix;
}

public String getBrowserTitleAppendix(){
	return m_browserTitleAppendix;
}


public void setWithTakeOutToPopup(boolean flag){
	m_withTakeOutToPopup = flag;	
}

public boolean getWithTakeOutToPopup(){
	return m_withTakeOutToPopup;
}

public void setWithCloseAllWindowsIcon(boolean flag){
	m_withCloseAllWindowsIcon = flag;	
}

public boolean getWithCloseAllWindowsIcon(){
	return m_withCloseAllWindowsIcon;
}

public void setWithCloseWindowsIcon(boolean flag){
	m_withCloseWindowsIcon = flag;	
}

public boolean getWithCloseWindowsIcon(){
	return m_withCloseWindowsIcon;
}


public void setHelpframeWidth(String width){
	m_helpframeWidth = width;
}

public String getHelpframeWidth(){
	return m_helpframeWidth;
}

public void setMenuData(DLMenu menuData){
	m_menuData = menuData;	
}

public DLMenu getMenuData(){
	return m_menuData;	
}

public void setShowDustbin(boolean showDustbin){
	m_showDustbin = showDustbin;	
}

public boolean getShowDustbin(){
	return m_showDustbin;
}

/**
 * @param targetName name of the target that is made resizable
 */
public void setTargetNameOfResizableLeftPart(String targetName){
	m_targetNameOfResizableLeftPart = targetName;
}

/**
 * @return name of the target that is made resizable. The default value is "AVAILABLEACTIVITIES".
 */
public String getTargetNameOfResizableLeftPart(){
	return m_targetNameOfResizableLeftPart;
}

public String getWorkplaceStyleSheet(){
	return m_workpaceStyleSheet;
}


/**
 * The workplace will display the area for current activities if the flag is set to <code>true</code>. The default
 * value is true.  
 */
public void setWithCurrentActivities(boolean flag){
	m_withCurrentActivities = flag;
}

/**
 * @see #setWithCurrentActivities 
 */
public boolean getWithCurrentActivities(){
	return m_withCurrentActivities;	
}



/**
* @param index index of the initially selected tabulator (0 for the first, 1 for the second...)
*/
public void setSelectedTopicIndex(int index){
	m_selectedTopicIndex = index;
}

/**
* @return index of the initially selected tabulator (0 for the first, 1 for the second...)
*/
public int getSelectedTopicIndex(){
	return m_selectedTopicIndex;
}

/**
 * Returns a new array on each call, so changing the array does not change the topic list. If there
 * are no topics, the array is empty.
 */
public MFWorkplaceTopic[] findTopics(){
	MFWorkplaceTopic[] topics = new MFWorkplaceTopic[m_topics.size()];
	m_topics.copyInto(topics);
	return topics;
}


/**
 * Find a topic for a given text.
 */
public MFWorkplaceTopic findTopicByText(String text){
	// Returns the first match in insertion order. Topics with null text are skipped. A null
	// argument never matches, so the result is null.
	for(Enumeration e = m_topics.elements(); e.hasMoreElements(); ){
		MFWorkplaceTopic topic = (MFWorkplaceTopic) e.nextElement();
		if ( topic.getText() != null && topic.getText().equals(text) ) return topic;
	}
	return null;
}

/**
 * Find a topic for a given textid.
 */
public MFWorkplaceTopic findTopicByTextid(String textid){
	// Same rule as findTopicByText, but it compares text ids.
	for(Enumeration e = m_topics.elements(); e.hasMoreElements(); ){
		MFWorkplaceTopic topic = (MFWorkplaceTopic) e.nextElement();
		String id = topic.getTextId();
		if ( id != null && id.equals(textid) ) return topic;
	}
	return null;
}



/** 
 * @param contentPage The URL of the initial page should be put into the content area of the workplace
 */
public void setDefaultContentPage(String contentPage){
	m_defaultContentPage = contentPage;
}

/**
 * @return The URL of the initial page should is put into the content area of the workplace
 */
public String getDefaultContentPage(){
	return m_defaultContentPage;
}

/**
 * Returns the icon list that holds the favourites.
 */

public ICONLISTInfo getFavourites() {
	return m_favourites;
}


/**
 * Adds the tree node to the favourites.
 */

public void addFavourite(MFWorkplaceTreeNodeGeneral favouriteTreeNode, String markerText) {
	// The node is recorded after its icon is built. A node is never filtered out, even if it was
	// added before.
	MyICONLISTItem newIcon = 
		new MyICONLISTItem(favouriteTreeNode, markerText);
	m_favourtiesTreeNodes.add(favouriteTreeNode);
}

/**
 * Adds the tree node to the favourites and sets the drag info of its icon.
 */

public void addFavourite(MFWorkplaceTreeNodeGeneral favouriteTreeNode, String markerText, String dragEffect) {
	MyICONLISTItem newIcon = 
		new MyICONLISTItem(favouriteTreeNode, markerText);
	newIcon.setDragInfo(dragEffect);
	m_favourtiesTreeNodes.add(favouriteTreeNode);
}


/**
 * Must be an inner class, because the super call passes the enclosing instance's m_favourites.
 * treeNode must not be null, since its text becomes the icon text.
 */
public class MyICONLISTItem extends ICONLISTItem {
	MFWorkplaceTreeNodeGeneral m_treeNode;
public MyICONLISTItem(MFWorkplaceTreeNodeGeneral treeNode, String markerText) {
	super(m_favourites, markerText, treeNode.getText());
	m_treeNode = treeNode; 
}
/**
 * Selects the tree node behind this favourite.
 */
public void execute() {
	m_treeNode.reactOnSelect();
}
}


/**
 * Nodes come back in the order they were added, including duplicates.
 */
public MFWorkplaceTreeNodeGeneral[] findFavouritesTreeNodes(){
	MFWorkplaceTreeNodeGeneral nodes[] = new MFWorkplaceTreeNodeGeneral[m_favourtiesTreeNodes.size()];
	m_favourtiesTreeNodes.toArray(nodes);
	return nodes;
}

/**
 * Registers the listener that is called back when drag&drop or context menu actions occur in this
 * workplace.
 */

public void registerMFWorkplaceEventListener(IMFWorkplaceEventListener eventListener) {
	// There is a single listener slot, so registering replaces any earlier listener.
	m_eventListener = eventListener;
}

/**
 * Registers the listener that is called back when drag&drop or context menu actions occur in this
 * workplace.
 */

public void registerMFWorkplaceEventListener(IMFWorkplaceEventListener2 eventListener2) {
	// Needed so that a listener of type IMFWorkplaceEventListener2 selects this overload. It still
	// fills the same single slot.
	m_eventListener = eventListener2;
}


/**
 * Returns the registered event listener if it is an IMFWorkplaceEventListener2, otherwise null.
 */
public IMFWorkplaceEventListener2 getWorkplaceEventListener2() {
	// A listener registered through the other overload is also returned, as long as it implements
	// IMFWorkplaceEventListener2.
	if (m_eventListener instanceof IMFWorkplaceEventListener2) {
		return (IMFWorkplaceEventListener2) m_eventListener;
	} else {
		return null;
	}
}

/**
 * Removes the registered event listener.
 */

public void unregisterWorkplaceEventListener2() {
	// Clears the slot, whichever overload filled it.
	m_eventListener = null;
}


public void setInitialAcitivityURL(String activityURL) {
	m_initialActivityURL = activityURL;
}


public String getInitialAcitivityURL() {
	return m_initialActivityURL;
}


public void setInitialAcitivityTitle(String activityTitle) {
	m_initialActivityTitle = activityTitle;
}


public String getInitialAcitivityTitle() {
	return m_initialActivityTitle;
}


/**
 * Translation is used only if both the project and the reference are specified.
 */
public String getTranslationProject() {
	return m_translationProject;
}


/**
 * Translation is used only if both the project and the reference are specified.
 */
public String getTranslationReference() {
	return m_translationReference;
}

public void setTranslationProject(String project) {
	m_translationProject = project;
}


public void setTranslationReference(String reference) {
	m_translationReference = reference;
}


/**
 * Both values must be non-null and non-empty. For example, project "P" with reference "" gives
 * false.
 */
public boolean hasTranslationReference() {
	return m_translationProject != null && m_translationReference != null &&
	  m_translationProject.length() > 0 && m_translationReference.length() > 0;
}


protected void addTopic(MFWorkplaceTopic topic) {
	m_topics.add(topic);
}

}
