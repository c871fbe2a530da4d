/*
 * Builds the workplace's popup menus and carries out the command the user picks from them. Each
 * menu entry is a `MyNodeInfo` that captures the workplace, the topic tree, the selected nodes and
 * the drop target when the menu is built. `reactOnSelect` then dispatches on the entry's text.
 * `m_clipboard` is shared by every menu built by one listener instance, so Cut and Paste can come
 * from different menus. The other callbacks veto or allow window, topic and activity changes; one
 * of them evicts the oldest activity when the maximum is reached.
 */
package com.zallador.cis.workplace;

import com.zallador.cis.popups.PopupOKModel;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IAdapter;
import com.zallador.cis.server.IInteractionSessionMgr;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.MENUNODEInfo;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.server.util.TREECollection;

import java.util.List;
import java.util.Vector;

/**
 *
 * Default listener for the client workplace.
 */

public class MFDefaultEventListener
	implements IMFWorkplaceEventListener2 {
	
	/**
	 * Each label is both displayed and matched by `reactOnSelect`, so the labels must stay
	 * distinct from one another; the refresh label is also matched as a prefix followed by a
	 * space.
	 */
	private String CMD_SHOW = "Show";
	private String CMD_SHOW_CONTENT_FRAME = "...in content frame";
	private String CMD_SHOW_NEW_WINDOW = "...in new browser window";
	private String CMD_REMOVE = "Remove";
	private String CMD_REMOVEALL = "Remove All Nodes";
	private String CMD_REFRESHTOPIC = "Refresh View";
	private String CMD_CUT = "Cut";
	private String CMD_PASTE = "Paste";
	private String CMD_MOVEASFIRST = "Move As First";
	private String CMD_MOVEASLAST = "Move as Last";
	private String CMD_MOVEBEFORE = "Move infront";
	private String CMD_MOVEBEHIND = "Move behind";
 	
	/**
	 * Holds the subtrees removed by Cut until Paste inserts them and clears the list; repeated
	 * cuts without a paste accumulate here.
	 */
	Vector m_clipboard = new Vector();
	  
	
	public MFDefaultEventListener()
	  {
	    super();
	  }

	  /**
	   * `m_treeNodes` is the user's selection and `m_treeNode2` is the drop target; menus that
	   * need neither pass null, so their branches must return before those fields are read.
	   */
	  public class MyNodeInfo extends MENUNODEInfo
	  {
	    IMFWorkplace m_workplace;
	    TREECollection m_tree;
	    MFWorkplaceTreeNodeGeneral []m_treeNodes;
	    MFWorkplaceTreeNodeGeneral m_treeNode2;
	    MFWorkplaceTopic m_topic;

	    public MyNodeInfo(String name,String iconURL,IMFWorkplace workplace,TREECollection tree,MFWorkplaceTreeNodeGeneral[] treeNodes,MFWorkplaceTreeNodeGeneral treeNode2,MFWorkplaceTopic topic)
	    {
	      super(name,iconURL);
	      m_workplace = workplace;
	      m_tree = tree;
	      m_treeNodes = treeNodes;
	      m_treeNode2 = treeNode2;
	      m_topic = topic;
	    }

	    /**
	     * @see com.zallador.cis.server.util.MENUNODEInfo#reactOnSelect()
	     */
	    public void reactOnSelect()
	    {
	      try
	      {
	        m_workplace.getMFWorkplaceInfo();

	        if (getText().equals(CMD_SHOW_CONTENT_FRAME))
	        {
	          // Only the first selected node is opened; any other selected nodes are ignored.
	          m_workplace.showPageInWorkplace(m_treeNodes[0].m_activityURL,m_treeNodes[0].getText());
	          ((Adapter)m_workplace).invokeMethodInTarget("xxxxxxxxxx","AVAILABLEACTIVITIES");
	          return;
	        }

	        if (getText().equals(CMD_SHOW_NEW_WINDOW))
	        {
	          m_workplace.showPageInNewWindow(m_treeNodes[0].m_activityURL,m_treeNodes[0].getText());
	          ((Adapter)m_workplace).invokeMethodInTarget("xxxxxxxxxx","AVAILABLEACTIVITIES");
	          return;
	        }


	        if (getText().equals(CMD_PASTE))
	        {
	          // Every queued subtree goes under the first selected node, passing the same false
	          // flag that Move as Last uses, and the clipboard is then emptied.
	          for (int i=0;i<m_clipboard.size();i++)
	          {
	            TREECollection newSubTree = (TREECollection) m_clipboard.get(i);
	            m_tree.addSubTree(newSubTree,m_treeNodes[0],false);
	          }
	          m_clipboard.clear();
	          return;
	        }

	        if (getText().equals(CMD_REMOVEALL))
	        {
	          m_tree.clear();
	          return;
	        }

	        // The bare label comes from the function-tree menu and "label + space + topic text"
	        // comes from the topic menu; both end here without changing the tree.
	        if (getText().equals(CMD_REFRESHTOPIC) || getText().startsWith(CMD_REFRESHTOPIC+" "))
	        {
	          return;
	        }

	        try
	        {
	          // Throws if a selected node's subtree is only partly selected; the Error's message
	          // is that node's text, which is inserted into the popup below.
	          prepareFunctionTreeOperations(m_tree,m_treeNodes);
	        }
	        catch (Throwable ex) //a sub tree is only partly selected
	        {
	          ((PopupOKModel)(((Adapter)m_workplace).findAdapter(PopupOKModel.class))).init("<b>Message</b><br><br>\""+getText()+"\" is not possible. Either select all items of sub tree "+ex.getMessage()+" or no sub item.",((Adapter)m_workplace).getStyle());
	          ((Adapter)m_workplace).openPopup("../HTMLBasedGUI/popupok.html");
	          return;
	        }

	        // Reduces the selection to top-most nodes so a subtree is not handled twice. For
	        // example, with A, child A1 and B selected, this keeps A and B. Each node is checked
	        // only against nodes kept before it, so the array order matters.
	        Vector v = new Vector();
	        for (int i=0;i<m_treeNodes.length;i++)
	        {
	          boolean b = false;
	          for (int j=0;j<v.size();j++)
	          {
	            NODEInfo topNode = (NODEInfo)v.get(j);
	            if (checkIfNodeIsWithinSubTree(m_tree,topNode,m_treeNodes[i]))
	            {
	              b = true;
	              break;
	            }
	          }
	          if (!b)
	            v.add(m_treeNodes[i]);
	        }
	        MFWorkplaceTreeNodeGeneral []treeNodes2 = new MFWorkplaceTreeNodeGeneral[v.size()];
	        v.copyInto(treeNodes2);


	        if (getText().equals(CMD_CUT))
	        {
	          for (int i=0;i<treeNodes2.length;i++)
	          {
	            // The whole subtree of each kept node is removed and queued.
	            TREECollection subTree = m_tree.removeSubTree(treeNodes2[i]);
	            m_clipboard.add(subTree);
	          }
	          return;
	        }

	        if (getText().equals(CMD_REMOVE))
	        {
	          for (int i=0;i<treeNodes2.length;i++)
	          {
	            m_tree.removeNode(treeNodes2[i]);
	          }
	          return;
	        }

	        if (getText().equals(CMD_MOVEASFIRST))
	        {           //IS STARTED FROM BOTTOM TO TOP
	          // Bottom-to-top so that repeatedly inserting at the front leaves the group in its
	          // original order. For example, with X and Y, Y is inserted first and X then lands
	          // ahead of it, giving X, Y.
	          for (int i=treeNodes2.length-1;i>=0;i--)
	          {
	            try
	            {
	              // Skipped when the target is the node itself or lies inside its subtree, because
	              // removing that subtree would also remove the target.
	              if (treeNodes2[i]==m_treeNode2 || checkIfNodeIsWithinSubTree(m_tree,treeNodes2[i],m_treeNode2)) continue;
	              // Descendant selection is read before removal so it can be restored afterwards;
	              // the reinserted top node is always reselected.
	              boolean oldSelection = checkIfSubItemsAreSelected(m_tree,treeNodes2[i]);
	              TREECollection subTree = m_tree.removeSubTree(treeNodes2[i]);
	              m_tree.addSubTree(subTree,m_treeNode2,true);
	              m_tree.addToSelection(treeNodes2[i]);
	              if (oldSelection)
	              {
	                List allNodes = subTree.findListOfTreeNodes();
	                // A failure on one node is swallowed and the loop continues with the remaining
	                // nodes.
	                for (int j=1;j<allNodes.size();j++)     //j=1 -> the top node itself is already selected
	                {
	                  NODEInfo si = (NODEInfo)allNodes.get(j);
	                  m_tree.addToSelection(si);
	                }
	              }
	            }
	            catch (Exception ex) {}
	          }
	        }


	        if (getText().equals(CMD_MOVEASLAST))
	        {
	          // Top-to-bottom here, because each append goes after the ones placed earlier, which
	          // keeps the original order.
	          for (int i=0;i<treeNodes2.length;i++)
	          {
	            try
	            {
	              if (treeNodes2[i]==m_treeNode2 || checkIfNodeIsWithinSubTree(m_tree,treeNodes2[i],m_treeNode2)) continue;
	              boolean oldSelection = checkIfSubItemsAreSelected(m_tree,treeNodes2[i]);
	              TREECollection subTree = m_tree.removeSubTree(treeNodes2[i]);
	              m_tree.addSubTree(subTree,m_treeNode2,false);
	              m_tree.addToSelection(treeNodes2[i]);
	              if (oldSelection)
	              {
	                List allNodes = subTree.findListOfTreeNodes();
	                for (int j=1;j<allNodes.size();j++)     //j=1 -> the top node itself is already selected
	                {
	                  NODEInfo si = (NODEInfo)allNodes.get(j);
	                  m_tree.addToSelection(si);
	                }
	              }
	            }
	            catch (Exception ex) {}
	          }
	        }


	        if (getText().equals(CMD_MOVEBEFORE))
	        {
	          // Front-to-back for "before" and back-to-front for "behind", so the group keeps its
	          // order beside the target. For example, placing Y behind T and then X behind T gives
	          // T, X, Y.
	          for (int i=0;i<treeNodes2.length;i++)
	          {
	            try
	            {
	              m_tree.moveNodeAsideTarget(treeNodes2[i],m_treeNode2,true);
	            }
	            catch (Exception ex) { }
	          }
	        }

	        if (getText().equals(CMD_MOVEBEHIND))
	        {       //IS STARTED FROM BOTTOM TO TOP
	          for (int i=treeNodes2.length-1;i>=0;i--)
	          {
	            try
	            {
	              m_tree.moveNodeAsideTarget(treeNodes2[i],m_treeNode2,false);
	            }
	            catch (Exception ex) { }
	          }
	        }

	      }
	      catch (Throwable th)
	      {
	        // Any other failure in the chosen command is only logged; tree changes made before the
	        // failure remain.
	        ServerLog.appendException(th);
	      }
	    }

	    /**
	     * @see com.zallador.cis.server.util.MENUNODEInfo#reactOnToggle()
	     */
	    public void reactOnToggle()
	    {
	    }

	  }      //MyNodeInfo ENDE


	  /**
	   * Called only for its exception; the boolean results are discarded.
	   */
	  private void prepareFunctionTreeOperations(TREECollection tree, MFWorkplaceTreeNodeGeneral []selectedNodes)
	  {
	    for (int i=0;i<selectedNodes.length;i++)
	    {
	      checkIfSubItemsAreSelected(tree,selectedNodes[i]);
	    }
	  }


	  /**
	   * Scans the flattened tree list after `mainItem` until it reaches a node whose level is no
	   * deeper than `mainItem`'s, which marks the end of the subtree. It returns true if any
	   * descendant is selected. It throws an Error carrying `mainItem`'s text when an unselected
	   * descendant follows a selected one: children selected, unselected throws, while unselected,
	   * selected returns true.
	   */
	  private boolean checkIfSubItemsAreSelected(TREECollection tree, MFWorkplaceTreeNodeGeneral mainItem)
	  {
	    boolean selected = false;
	    List v = tree.findListOfTreeNodes();
	    int level = mainItem.getLevel();
	    int mainItemIndex = v.indexOf(mainItem);
	    for (int i=mainItemIndex+1;i<v.size();i++)
	    {
	      MFWorkplaceTreeNodeGeneral si = (MFWorkplaceTreeNodeGeneral)v.get(i);
	      int level2 = si.getLevel();
	      if (level2<=level) break;
	      if (si.getSelected())
	        selected = true;
	      else
	      {
	        if (selected)
	          throw new Error(mainItem.getText());
	      }
	    }
	    return selected;
	  }

	  /**
	   * Uses the same level-bounded scan and reports whether `mainNode` is a strict descendant of
	   * `mainItem`; a node is not within its own subtree.
	   */
	  private boolean checkIfNodeIsWithinSubTree(TREECollection tree,NODEInfo mainItem,NODEInfo mainNode)
	  {
	    List v = tree.findListOfTreeNodes();
	    int level = mainItem.getLevel();
	    int mainItemIndex = v.indexOf(mainItem);
	    for (int i=mainItemIndex+1;i<v.size();i++)
	    {
	      MFWorkplaceTreeNodeGeneral si = (MFWorkplaceTreeNodeGeneral)v.get(i);
	      int level2 = si.getLevel();
	      if (level2<=level) break;
	      if (si == mainNode) return true;
	    }
	    return false;
	  }


	  /**
	   * The function-tree menu passes no selection or target, so only the refresh and remove-all
	   * branches can run for its entries.
	   */
	  public void reactOnContextMenuRequestFunctionTree(IMFWorkplace workplace,MFWorkplaceTopic myTopic)
	  {
	    TREECollection tree = new TREECollection();
	    tree.addTopNode(new MyNodeInfo(CMD_REFRESHTOPIC,"../HTMLBasedGUI/images/refresh.gif",workplace,myTopic.getTree(),null,null,myTopic),true);
	    tree.addTopNode(new MyNodeInfo(CMD_REMOVEALL,"../HTMLBasedGUI/images/remove.gif",workplace,myTopic.getTree(),null,null,myTopic),true);
	    workplace.showPopupMenu(tree);
	  }

	  public void reactOnContextMenuRequestMFTopic(IMFWorkplace workplace, MFWorkplaceTopic myTopic)
	  {
	    TREECollection tree = new TREECollection();
	    tree.addTopNode(new MyNodeInfo(CMD_REFRESHTOPIC+" "+myTopic.getText(),"../HTMLBasedGUI/images/refresh.gif",workplace,myTopic.getTree(),null,null,myTopic),true);
	    workplace.showPopupMenu(tree);
	  }

	  public void reactOnDrop(IMFWorkplace workplace, MFWorkplaceTopic myTopic, MFWorkplaceTreeNodeGeneral mainItem, MFWorkplaceTreeNodeGeneral []otherItems)
	  {
	    TREECollection tree = new TREECollection();
	    // With an opened state of 2, the offered moves place the dragged nodes beside the target;
	    // otherwise the dragged nodes are added under the target as first or last.
	    if (mainItem.getOpened()==2)
	    {
	      tree.addTopNode(new MyNodeInfo(CMD_MOVEBEFORE,"../HTMLBasedGUI/images/moveTop.gif",workplace,myTopic.getTree(),otherItems,mainItem,myTopic),true);
	      tree.addTopNode(new MyNodeInfo(CMD_MOVEBEHIND,"../HTMLBasedGUI/images/moveBottom.gif",workplace,myTopic.getTree(),otherItems,mainItem,myTopic),true);
	    }
	    else
	    {
	      tree.addTopNode(new MyNodeInfo(CMD_MOVEASFIRST,"../HTMLBasedGUI/images/moveTop.gif",workplace,myTopic.getTree(),otherItems,mainItem,myTopic),true);
	      tree.addTopNode(new MyNodeInfo(CMD_MOVEASLAST,"../HTMLBasedGUI/images/moveBottom.gif",workplace,myTopic.getTree(),otherItems,mainItem,myTopic),true);
	    }
	    workplace.showPopupMenu(tree);
	  }

	  public void reactOnDropGeneric(IMFWorkplace workplace, MFWorkplaceTopic myTopic, MFWorkplaceTreeNodeGeneral sourceNode, String transferObject)
	  {
	    ((PopupOKModel)(((Adapter)workplace).findAdapter(PopupOKModel.class))).init("<b>Drop Event</b><br><br>Source: "+escapeHtml(sourceNode.getText())+"<br>Info:"+escapeHtml(transferObject),((Adapter) workplace).getStyle());
	    ((Adapter)workplace).openPopup("../HTMLBasedGUI/popupok.html");
	  }




	  public void reactOnContextMenuRequest(IMFWorkplace workplace,
		  MFWorkplaceTopic myTopic, MFWorkplaceTreeNodeGeneral mainItem,
		  MFWorkplaceTreeNodeGeneral [] otherItems) 
	  {

		TREECollection tree = myTopic.getTree();
		TREECollection mymenu = new TREECollection();
		// The "Show" parent has no icon and holds the two display choices as sub-entries.
		MyNodeInfo show = new MyNodeInfo(CMD_SHOW, "", workplace, tree, otherItems, null, myTopic);
		mymenu.addTopNode(show, false);
		mymenu.addSubNode(new MyNodeInfo(CMD_SHOW_CONTENT_FRAME, "../HTMLBasedGUI/images/fvh_date.gif", workplace, tree, otherItems, null, myTopic), show, true, false);
		mymenu.addSubNode(new MyNodeInfo(CMD_SHOW_NEW_WINDOW, "../HTMLBasedGUI/images/fvh_date.gif", workplace, tree, otherItems, null, myTopic), show, true, false);
		
		mymenu.addTopNode(new MyNodeInfo(CMD_CUT, "../HTMLBasedGUI/images/cut.gif", workplace, tree, otherItems, null, myTopic), true);
		MyNodeInfo paste = new MyNodeInfo(CMD_PASTE, "../HTMLBasedGUI/images/paste.gif", workplace, tree, otherItems, null, myTopic);
		mymenu.addTopNode(paste, true);
		// Paste is greyed out when there is nothing to paste or when the clicked item's opened
		// state is 2.
		if ((m_clipboard == null) || (m_clipboard.size()==0) || (mainItem.getOpened()==2)) {
			paste.setInactive(true);
		}
		mymenu.addTopNode(new MyNodeInfo("&SEPARATOR", null, workplace, tree, otherItems, null, myTopic), true);
		mymenu.addTopNode(new MyNodeInfo(CMD_REMOVE, "../HTMLBasedGUI/images/remove.gif", workplace, tree, otherItems, null, myTopic), true);
		
		workplace.showPopupMenu(mymenu,true);
		
		// After the menu is shown, a non-top-level item with opened state 2 also has its page
		// opened.
		if ((mainItem.getLevel() > 0) && (mainItem.getOpened()==2)) {
			workplace.showPageInWorkplace(mainItem.m_activityURL, mainItem.getText());
		}
		
		
	  }

	  /**
	   * Returns null for null input and otherwise replaces the five HTML-sensitive characters; for
	   * example, `a<b & "c"` becomes `a&lt;b &amp; &quot;c&quot;`.
	   */
	  private static String escapeHtml(String s)
	  {
	    if (s == null) return null;
	    StringBuffer sb = new StringBuffer(s.length());
	    for (int i=0;i<s.length();i++)
	    {
	      char c = s.charAt(i);
	      switch (c)
	      {
	        case '<': sb.append("&lt;"); break;
	        case '>': sb.append("&gt;"); break;
	        case '&': sb.append("&amp;"); break;
	        case '"': sb.append("&quot;"); break;
	        case '\'': sb.append("&#39;"); break;
	        default: sb.append(c);
	      }
	    }
	    return sb.toString();
	  }

	  public void reactOnPopupMenuClosedByUser(IMFWorkplace workplace)
	  {
	    ((PopupOKModel)(((Adapter)workplace).findAdapter(PopupOKModel.class))).init("<b>Info</b><br><br>\"Popup menu was closed without any selection!",((Adapter) workplace).getStyle());
	    ((Adapter)workplace).openPopup("../HTMLBasedGUI/popupok.html");
	  }


	  public boolean reactOnCloseAllWindowsRequest(IMFWorkplace workplace,String []adapterNamesThatCanBeClosed)
	  {
	    // Only logs each current activity's adapter name, using empty text when it has none, and
	    // always allows closing.
	    IMFWorkplaceActivity []activities = workplace.findCurrentActivities();
	    for (int i=0;i<activities.length;i++)
	    {
	      IAdapter adapter = InteractionSessionMgrFactory.getInteractionSessionMgr().findAdapterInSubsession(activities[i].getSessionId(),activities[i].getSubsessionId(),activities[i].getAdapterClassName(),activities[i].getAdapterId(),activities[i].getPageApplication());
	      String name = (String) ObjectAccessUtil.getPropertyValue(adapter,"name",false);
	      if (name==null) name="";
	      ServerLog.append("D","MFDefaultEventListener.reactOnCloaseAllWindowsRequest: name="+name);
	    }
	    return true;
	  }
	  
	  public boolean reactOnCloseWindowRequest(IMFWorkplace workplace, int windowIndex)
	  {
	    return true;
	  }

	  /**
	   * Returns false only when the next activity's adapter has a true `neverSwitchBack` property.
	   * In that case it first opens a popup on the current page and refreshes the CONTENT target.
	   * Any failure is rethrown wrapped in `DelegateError`.
	   */
	  public boolean reactOnSwitchSelectedActivity(IMFWorkplace workplace, IMFWorkplaceActivity currentActiveActivity, IMFWorkplaceActivity nextActiveActivity)
	  {
	    try
	    {
	      if (currentActiveActivity==null || currentActiveActivity.getAdapterClassName()==null) return true;
	      
	      IAdapter pageAdapter2 = InteractionSessionMgrFactory.getInteractionSessionMgr().findAdapterInSubsession(nextActiveActivity.getSessionId(),nextActiveActivity.getSubsessionId(),nextActiveActivity.getAdapterClassName(),nextActiveActivity.getAdapterId(),nextActiveActivity.getPageApplication());
	      Boolean neverSwitchBack = (Boolean) ObjectAccessUtil.getPropertyValue(pageAdapter2,"neverSwitchBack",false);
	      if (neverSwitchBack==null) return true;
	      if (neverSwitchBack.booleanValue())
	      {
	        IAdapter pageAdapter1 = InteractionSessionMgrFactory.getInteractionSessionMgr().findAdapterInSubsession(currentActiveActivity.getSessionId(),currentActiveActivity.getSubsessionId(),currentActiveActivity.getAdapterClassName(),currentActiveActivity.getAdapterId(),currentActiveActivity.getPageApplication());
	        ((PopupOKModel)(InteractionSessionMgrFactory.getInteractionSessionMgr().findAdapterInSubsession(currentActiveActivity.getSessionId(),currentActiveActivity.getSubsessionId(),PopupOKModel.class.getName(),"","HTMLBasedGUI"))).init("Switching back is not allowed!");
	        ((Adapter)pageAdapter1).openPopup("../HTMLBasedGUI/popupok.html");
	        ((Adapter)workplace).findCurrentlyProcessedAdapter().refreshTarget("CONTENT");
	      }
	      // `neverSwitchBack` is known to be non-null here, so this is simply its negation.
	      return !(neverSwitchBack!=null && neverSwitchBack.booleanValue());
	    } catch (Throwable th)
	    {
	      throw new DelegateError(th);
	    }
	  }

	  public boolean reactOnSwitchSelectedTopic(IMFWorkplace workplace, MFWorkplaceTopic currentActiveTopic, MFWorkplaceTopic nexActiveTopic)
	  {
	    return true;
	  }

	  public void reactOnDropDustbin(IMFWorkplace workplace, String transferObject)
	  {
	  }

	  public boolean reactOnAddPageToWorkplace(IMFWorkplace workplace, IMFWorkplaceActivity activityToBeAdded, IMFWorkplaceActivity activityToBeSwitchedBack)
	  {
	    return true;
	  }

	  public void  reactOnRemovePageFromWorkplace(IMFWorkplace workplace, IMFWorkplaceActivity activityToBeRemoved)
	  {
	  }

	  /**
	   * Picks the activity with the smallest start date; on ties, the strict comparison keeps the
	   * first one found. It closes that activity's page and then its subsession, ignoring any
	   * failure from the subsession removal, and returns true.
	   */
	  public boolean reactOnMaxNumberOfWorkplaceActivitiesReached(IMFWorkplace workplace, String activityWhichIsStartetedManually,String adapterEventHTMLFile)
	  {
	    IMFWorkplaceActivity oldestActivity=null;
	    IMFWorkplaceActivity []activities = workplace.findCurrentActivities();
	    for (int i=0;i<activities.length;i++)
	    {
	      if ((oldestActivity==null) || (activities[i].getStartDate()<oldestActivity.getStartDate()))
	        oldestActivity=activities[i];
	    }
	    workplace.removePageFromWorkplace(oldestActivity.getSubsessionId());
	    IInteractionSessionMgr mgr = InteractionSessionMgrFactory.getInteractionSessionMgr();
	    try {
	      mgr.removeSubsession(oldestActivity.getSessionId(),oldestActivity.getSubsessionId());
	    } catch (Throwable th) { }
	    return true;
	  }
}
