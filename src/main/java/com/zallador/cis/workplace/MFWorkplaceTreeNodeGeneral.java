package com.zallador.cis.workplace;

import com.zallador.cis.editor.ProjectManager;
import com.zallador.cis.server.util.ICommand;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.server.util.URLManager;

import java.util.List;

/**
 * The class representing a tree node within a topic of a workplace.
 */
public class MFWorkplaceTreeNodeGeneral extends NODEInfo implements MFWorkplaceConstants {
	
	/**
	 * Selects the branch taken in reactOnSelect: 0, 1, 2, 3, 4, 6 and 7 each have one. Any other
	 * value only toggles, and only when there is no activity URL.
	 */
	public int m_type;
	String m_openIconURL;
	String m_closedIconURL;
	protected MFWorkplaceAdapter m_usingWorkplace;
	String m_activityURL;
	String m_tabText;
	boolean m_onlyOneInstance;
	boolean m_forceReload = false;
	boolean m_followPageSwitches = true;
	String m_target;
	String m_size;
	ICommand m_command;
	String m_id;
	// the default values are -1 and these values specify that the default values should
	// be used for the corresponding parameter
	int m_popupWidth = -1;
	int m_popupHeight = -1;
	int m_popupLeft = -1;
	int m_popupTop = -1;

	String m_tooltip;
	
	public boolean m_isToolAndDocNode;
	boolean m_toggleOnSelect = true;
	
	String m_activityId;
	
	String m_tooltipId;
	
	/**
 * @param text text of the tree node
 */
protected MFWorkplaceTreeNodeGeneral(int type, String text, String openIconURL, String closedIconURL, String activityURL, boolean onlyOneInstance, boolean followPageSwitches, boolean toggleOnSelect) {
	super(text);
	m_type = type;
	m_openIconURL = openIconURL;
	m_closedIconURL = closedIconURL;
	m_activityURL = activityURL;
	m_onlyOneInstance = onlyOneInstance;
	m_followPageSwitches = followPageSwitches;
	m_toggleOnSelect = toggleOnSelect;
}

public void setTabText(String label){
	m_tabText = label;
}

public String getTabText(){
	// Falls back to the node text, so tab and popup titles are never null while the text is set.
	if(m_tabText==null ) return getText();
	return m_tabText;
}


public void setCommand(ICommand command) {
	m_command = command;
}
/**
 * @param reload passed as reload flag to <code>showPageInWorkplace</code> when the activity is shown.
 * @see com.zallador.cis.workplace.MFWorkplaceAdapter#showPageInWorkplace
 */
public void setForceReload(boolean reload) {
	m_forceReload = reload;
}

/**
 * When the user clicks on the tree node in the workplace, this method opens the activity of the
 * tree node according to its type, or toggles the tree node if it has no activity URL.
 */
public void reactOnSelect() {
	// Returns without doing anything if the node is not attached to a workplace or has no text.
	if(m_usingWorkplace==null) return;

	if(getText()==null) return;
	
	// shift- and ctrl-clicks are not handled here
	if (getShiftKey() || getCtrlKey()) return;

	String textId = getTextId();

	if (m_type == 0 && m_activityURL != null)
	{
		// If only one instance is allowed, an already open page is shown instead of opening
		// another one.
		if (!m_onlyOneInstance)
		{
			m_usingWorkplace.addPageToWorkplace(m_activityURL,getTabText(),textId, m_activityId);
		}
		else
		{
			m_usingWorkplace.showPageInWorkplace(m_activityURL,getTabText(),textId,m_forceReload, m_followPageSwitches, m_activityId);
		}
	}
	else if (m_type == 1 && m_activityURL != null)	
	{
		if (!m_onlyOneInstance)
		{
			m_usingWorkplace.addHTMLPageToWorkplace(m_activityURL,getTabText(),textId,m_followPageSwitches);
		}
		else
		{
			m_usingWorkplace.showHTMLPageInWorkplace(m_activityURL,getTabText(),textId,m_followPageSwitches);
		}
	}
	else if (m_type == 2 && m_activityURL != null)
	{
		m_usingWorkplace.setPopupTitle(getTabText());		
		definePopupSize();
		m_usingWorkplace.openPopup(m_activityURL);

	} else if (m_type == 3 && m_activityURL != null) {
		m_usingWorkplace.openCISPageInTarget(m_activityURL,m_target);
	}	
	else if (m_type == 4 && m_activityURL != null) {
		m_usingWorkplace.openPageInTarget(m_activityURL,m_target);
	}
	
	else if (m_type == 6) {
		// Type 6 needs setCommand first, because m_command is called without a check.
		m_command.execute();
		if(m_usingWorkplace!=null) m_usingWorkplace.drillWorkplaceIntoTreeNodes();
	}	
	else if (m_type == 7)
	{
		// the HTML page to show in the popup is passed via the session context
		m_usingWorkplace.findSessionContext().bind("compositeintegrator/workplace/htmlfilename",
		  URLManager.determineAbsoluteAddress(m_activityURL));

		m_usingWorkplace.setPopupTitle(getTabText());		
		definePopupSize();
		m_usingWorkplace.openPopup("/HTMLBasedGUI/com.zallador.cis.workplace.htmlpage.html");
	}
	else if(m_activityURL==null && m_toggleOnSelect){
			toggle();
	}
}

/**
 * When the user clicks in the right mouse button while the mouse pointer is over the tree node this method is called 
 * and it calls the workplace event listener when it was registered.
 */
public void reactOnContextMenuRequest() {
	// If no listener is registered, a right click behaves like a normal select.
	if(m_usingWorkplace!=null && 
	  m_usingWorkplace.m_workplaceInfo!=null  &&
	  m_usingWorkplace.m_workplaceInfo.m_eventListener!=null){
		// This node must belong to one of the workplace topic trees.
		MFWorkplaceTopic topic = findTopic(this);
		TREECollection tree = topic.getTree();
		NODEInfo selectedTreeNodes[]=tree.findSelectedItems();
		MFWorkplaceTreeNodeGeneral mfSelectedTreeNodes[] = new MFWorkplaceTreeNodeGeneral[selectedTreeNodes.length]; 
		for(int i=0;i<mfSelectedTreeNodes.length;i++)
			mfSelectedTreeNodes[i] = (MFWorkplaceTreeNodeGeneral) selectedTreeNodes[i];
		m_usingWorkplace.m_workplaceInfo.m_eventListener.reactOnContextMenuRequest
		  (m_usingWorkplace,topic,this,mfSelectedTreeNodes);
	} else {
		this.reactOnSelect();
	}
}

/**
 * Called when something is dropped on this tree node. This method calls the workplace event listener
 * when it was registered.
  */
public void reactOnDrop() {
	// Unlike the context menu, a drop does nothing when no listener is registered.
	if(m_usingWorkplace!=null && 
	  m_usingWorkplace.m_workplaceInfo!=null  &&
	  m_usingWorkplace.m_workplaceInfo.m_eventListener!=null){
		MFWorkplaceTopic topic = findTopic(this);
		TREECollection tree = topic.getTree();
		NODEInfo droppedInto = null;
		NODEInfo selectedTreeNodes[]=tree.findSelectedItems();
		MFWorkplaceTreeNodeGeneral mfSelectedTreeNodes[] = new MFWorkplaceTreeNodeGeneral[selectedTreeNodes.length];
		for(int i=0;i<mfSelectedTreeNodes.length;i++)
			mfSelectedTreeNodes[i] = (MFWorkplaceTreeNodeGeneral) selectedTreeNodes[i];
		m_usingWorkplace.m_workplaceInfo.m_eventListener.reactOnDrop
		  (m_usingWorkplace,topic,this,mfSelectedTreeNodes);
	}
}



public void renameLayout(){
	// Tab text has the form project/layout and is split at the first "/". For example,
	// "demo/a/b.xml" gives project "demo" and path "a/b.xml". Text without "/" makes the project
	// empty, and the method returns.
	String layoutPath = this.getTabText().substring(this.getTabText().indexOf("/")+1);
	String projectName = "";
	if(this.getTabText().indexOf("/")>=0)
		projectName = this.getTabText().substring(0,this.getTabText().indexOf("/"));
	
	if(projectName.equals(""))
		return;
	
	String oldTabText = this.getTabText();
	ProjectManager.renameXMLHTMLLayout(projectName,layoutPath,this.getText());
	this.setTabText(projectName+"/"+this.getText());
	// Everything after "layout=" (7 characters) is replaced by the new text. For example,
	// "x?layout=old.xml" becomes "x?layout=new.xml".
	this.m_activityURL = this.m_activityURL.substring(0,this.m_activityURL.indexOf("layout=")+7)+this.getText();
	String sessionID = "";
	MFWorkplaceAdapter.Activity a = null;
	int index = -1;
	// Only the first activity titled with the old tab text is renamed and remembered.
	for(int i=0;i<this.m_usingWorkplace.m_activities.size();i++){
		a = (MFWorkplaceAdapter.Activity)m_usingWorkplace.m_activities.get(i);
		if(a.m_title.equals(oldTabText)){
			a.m_title = projectName+"/"+this.getText();
			sessionID = a.m_subsessionId;
			index = i;
			break;
		}
	}
	// If an activity matched, it is removed and the node is selected again, so the page reopens
	// with the new URL and title.
	if(a!=null && index !=-1){
		this.m_usingWorkplace.refresh();
		this.m_usingWorkplace.m_activities.remove(index);				
		this.m_usingWorkplace.invokeMethodInTarget("xxxxxxxxxx","AVAILABLEACTIVITIES");
		this.m_usingWorkplace.invokeMethodInTarget("xxxxxxxxxx","CURRENTACTIVITIES");
		this.reactOnSelect();
	}
}

/**
 * This method is called when a generic drag & drop event occurs for the tree node.
 * 
 * The method calls the workplace event listener.
 */
public void reactOnDropGeneric() {
	if(m_usingWorkplace!=null &&
	   m_usingWorkplace.m_workplaceInfo!=null &&
	   m_usingWorkplace.m_workplaceInfo.m_eventListener!=null){
		 MFWorkplaceTopic topic = findTopic(this);
		 m_usingWorkplace.m_workplaceInfo.m_eventListener.reactOnDropGeneric
		   (m_usingWorkplace,topic,this,getDropInfo());
	}
}

public void reactOnToggle(){
	// toggling needs no further handling
}

/**
 * Each icon falls back to the other one, so setting a single icon is enough.
 */
public String getImageOpened(){
	if(m_openIconURL!=null) return m_openIconURL;
	else return m_closedIconURL;
}

public void setImageOpened(String imageOpenedURL) {
	m_openIconURL = imageOpenedURL;
}

public String getImageClosed(){
	if(m_closedIconURL!=null) return m_closedIconURL;
	else return m_openIconURL;
}

public void setImageClosed(String imageClosedURL) {
	m_closedIconURL = imageClosedURL;
}


public boolean getFollowPageSwitches() {
	return m_followPageSwitches;	
}

public void setTarget(String targetName) {
	m_target = targetName;	
}

/**
 * Specifies the size as a generic string.
 */
protected void setSize(String size) {
	m_size = size;	
}


protected void setUsingWorkplace(MFWorkplaceAdapter usingWorkplace) {
	m_usingWorkplace = usingWorkplace;	
}

/**
 * Compares nodes by identity, not equals. Returns the first topic whose tree holds the node, or
 * null.
 */
protected MFWorkplaceTopic findTopic(NODEInfo treeNode){
	MFWorkplaceTopic topics[] = m_usingWorkplace.getMFWorkplaceInfo().findTopics();
	for(int i=0;i<topics.length;i++){
		TREECollection tree = topics[i].getTree();
		List listOfTreeNodes = tree.findListOfTreeNodes();
		for(int j=0; j<listOfTreeNodes.size(); j++)
			if(listOfTreeNodes.get(j)==treeNode)
				return topics[i];
	}
	return null;
}

/**
 * This method sets position and size of the popup. If left is -1, no popup features are set.
 */
protected void setPopupSize(int left, int top, int width, int height) {
		// Store -1 in left to keep the workplace's default popup features.
		m_popupLeft = left;
		m_popupTop = top;
		m_popupWidth = width;
		m_popupHeight = height;		
}

/**
 * Passes the popup size set with setPopupSize to the workplace, unless no left position was set.
 */
protected void definePopupSize(){
	if(m_usingWorkplace!=null){
		// The other three values are passed as stored, even when they are -1.
		if(m_popupLeft!=-1){
			m_usingWorkplace.setPopupFeatures(m_popupLeft,m_popupTop,m_popupWidth,m_popupHeight,null);
		}
	}
}

public String getTooltip() {
	// If no tooltip is set, the node text is used.
	if(m_tooltip!=null) return m_tooltip;
	else return getText();
}

public void setTooltip(String tooltip) {
	m_tooltip = tooltip;
}

public String getActivityURL() {
	return m_activityURL;
}

public void setToggleOnSelect(boolean flag){
	m_toggleOnSelect = flag;
}

public boolean getToggleOnSelect(){
	return m_toggleOnSelect;
}

public  void setActivityId(String activityId) {
	m_activityId = activityId;
}

public String getActivityId() {
	return m_activityId;
}

public String getTooltipId() {
	return m_tooltipId;
}

public void setTooltipId(String s) {
	m_tooltipId = s;
}


}
