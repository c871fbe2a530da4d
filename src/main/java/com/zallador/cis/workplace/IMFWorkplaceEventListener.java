package com.zallador.cis.workplace;

/**
 * Called back by the workplace on drag and drop, context menu requests and switches of topics
 * and activities. Register it with MFWorkplaceInfo.registerMFWorkplaceEventListener or with the
 * bootstrap attribute mfworkplaceeventlistener.
 */
public interface IMFWorkplaceEventListener {

	/**
	 * Something was dropped on the dustbin.
	 */
	public void reactOnDropDustbin(IMFWorkplace workplace, String transferObject);

	/**
	 * @return false to veto the switch to the next topic
	 */
	public boolean reactOnSwitchSelectedTopic(IMFWorkplace workplace, MFWorkplaceTopic currentActiveTopic, MFWorkplaceTopic nextActiveTopic);

	/**
	 * Right click on a topic button.
	 */
	public void reactOnContextMenuRequestMFTopic(IMFWorkplace workplace, MFWorkplaceTopic topic);

	/**
	 * Right click on the function tree of a topic.
	 */
	public void reactOnContextMenuRequestFunctionTree(IMFWorkplace workplace, MFWorkplaceTopic topic);

	/**
	 * @param subsessionIds the subsessions of all activities
	 * @return false to veto closing all activities
	 */
	public boolean reactOnCloseAllWindowsRequest(IMFWorkplace workplace, String[] subsessionIds);

	/**
	 * @return false to veto closing the activity at the given index
	 */
	public boolean reactOnCloseWindowRequest(IMFWorkplace workplace, int activityIndex);

	/**
	 * @param currentActiveActivity the active activity, or null if none is active
	 * @return false to veto the switch
	 */
	public boolean reactOnSwitchSelectedActivity(IMFWorkplace workplace, IMFWorkplaceActivity currentActiveActivity, IMFWorkplaceActivity nextActiveActivity);

	/**
	 * A popup menu was closed without a selection.
	 */
	public void reactOnPopupMenuClosedByUser(IMFWorkplace workplace);

	/**
	 * Right click on a tree node.
	 *
	 * @param mainItem the node clicked on
	 * @param selectedItems the selected nodes of the topic tree
	 */
	public void reactOnContextMenuRequest(IMFWorkplace workplace, MFWorkplaceTopic topic, MFWorkplaceTreeNodeGeneral mainItem, MFWorkplaceTreeNodeGeneral[] selectedItems);

	/**
	 * Selected tree nodes were dropped on mainItem.
	 */
	public void reactOnDrop(IMFWorkplace workplace, MFWorkplaceTopic topic, MFWorkplaceTreeNodeGeneral mainItem, MFWorkplaceTreeNodeGeneral[] selectedItems);

	/**
	 * Something from outside the tree was dropped on the node.
	 */
	public void reactOnDropGeneric(IMFWorkplace workplace, MFWorkplaceTopic topic, MFWorkplaceTreeNodeGeneral sourceNode, String transferObject);

}
