package com.zallador.cis.server.util;

/**
 * One node of a TREECollection: text, level, open state, line/child info for drawing, drag and drop
 * info, and the select/toggle actions the tree page calls on it. Subclasses react via the reactOn* hooks.
 */
public class NODEInfo {

    /** Level of the node in the tree, 0 for top nodes. */
    int m_level;

    /** TREECollection.ST_CLOSED, ST_OPENED or ST_ENDNODE. */
    int m_opened = TREECollection.ST_CLOSED;

    /** The tree the node has been added to. */
    TREECollection m_treeGridData;

    /** "1" if the node has sub nodes, else "0" (maintained by trees with lines). */
    String m_childInfo;

    protected boolean m_inactive;

    String m_text;
    String m_textId;
    String m_lineInfo;
    String m_dragInfo;
    String m_dropInfo;
    String m_image;
    boolean m_disableTextInput;

    /** Modifier keys of the last selection by the user. */
    boolean m_ctrlKey;
    boolean m_shiftKey;

    public NODEInfo() {
    }

    public NODEInfo(String text) {
        m_text = text;
    }

    public int getLevel() {
        return m_level;
    }

    public void setLevel(int level) {
        m_level = level;
    }

    public int getOpened() {
        return m_opened;
    }

    public void setOpened(int opened) {
        m_opened = opened;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }

    public String getTextId() {
        return m_textId;
    }

    public void setTextId(String textId) {
        m_textId = textId;
    }

    /**
     * One digit per level (TREECollection.LI_* codes) telling which lines to draw in front of the node.
     */
    public String getLineInfo() {
        return m_lineInfo;
    }

    public void setLineInfo(String lineInfo) {
        m_lineInfo = lineInfo;
    }

    public String getChildInfo() {
        return m_childInfo;
    }

    public String getDragInfo() {
        return m_dragInfo;
    }

    public void setDragInfo(String dragInfo) {
        m_dragInfo = dragInfo;
    }

    public String getDropInfo() {
        return m_dropInfo;
    }

    public void setDropInfo(String dropInfo) {
        m_dropInfo = dropInfo;
    }

    public String getImage() {
        return m_image;
    }

    public void setImage(String image) {
        m_image = image;
    }

    public boolean getInactive() {
        return m_inactive;
    }

    public void setInactive(boolean inactive) {
        m_inactive = inactive;
    }

    public boolean getDisableTextInput() {
        return m_disableTextInput;
    }

    public void setDisableTextInput(boolean disableTextInput) {
        m_disableTextInput = disableTextInput;
    }

    /** True if the last selection was made with the ctrl key. */
    public boolean getCtrlKey() {
        return m_ctrlKey;
    }

    /** True if the last selection was made with the shift key. */
    public boolean getShiftKey() {
        return m_shiftKey;
    }

    /**
     * True if the node is selected in its tree.
     */
    public boolean getSelected() {
        return m_treeGridData != null && m_treeGridData.checkIfItemIsSelected(this);
    }

    /**
     * Selects the node as the only selected node of its tree, or removes it from the selection.
     */
    public void setSelected(boolean selected) {
        if (m_treeGridData == null)
            return;
        if (selected)
            m_treeGridData.setSelectedItem(this);
        else
            m_treeGridData.clearSelectionOfNode(this);
    }

    /**
     * Called when the user clicks the node: selects it alone and calls reactOnSelect(); inactive nodes ignore the click.
     */
    public void select() {
        if (m_inactive)
            return;
        m_ctrlKey = false;
        m_shiftKey = false;
        if (m_treeGridData != null)
            m_treeGridData.setSelectedItem(this);
        reactOnSelect();
    }

    /**
     * Called on a ctrl click: adds the node to or removes it from the selection, then calls reactOnSelect().
     */
    public void ctrlKeySelect() {
        m_ctrlKey = true;
        m_shiftKey = false;
        if (m_treeGridData != null) {
            int index = findIndexInPage();
            if (index >= 0)
                m_treeGridData.setCtrlSelectedIndex(index);
            else if (m_treeGridData.checkIfItemIsSelected(this))
                m_treeGridData.clearSelectionOfNode(this);
            else
                m_treeGridData.addToSelection(this);
        }
        reactOnSelect();
    }

    /**
     * Called on a shift click: selects the range from the selected node to this node, then calls reactOnSelect().
     */
    public void shiftKeySelect() {
        m_ctrlKey = false;
        m_shiftKey = true;
        if (m_treeGridData != null) {
            int index = findIndexInPage();
            if (index >= 0)
                m_treeGridData.setShiftSelectedIndex(index);
        }
        reactOnSelect();
    }

    /**
     * Opens a closed node or closes an opened one and calls reactOnToggle(); end nodes stay as they are.
     */
    public void toggle() {
        if (m_opened == TREECollection.ST_ENDNODE)
            return;
        if (m_treeGridData != null)
            m_treeGridData.toggleNode(this);
        else
            m_opened = (m_opened == TREECollection.ST_CLOSED) ? TREECollection.ST_OPENED : TREECollection.ST_CLOSED;
        reactOnToggle();
    }

    /**
     * Like toggle(), but the tree scrolls so that the opened sub nodes become visible.
     */
    public void toggleWithAutoScroll() {
        if (m_opened == TREECollection.ST_ENDNODE)
            return;
        if (m_treeGridData != null)
            m_treeGridData.toggleNodeWithAutoScroll(this);
        else
            m_opened = (m_opened == TREECollection.ST_CLOSED) ? TREECollection.ST_OPENED : TREECollection.ST_CLOSED;
        reactOnToggle();
    }

    /** Hook: the node was selected. */
    public void reactOnSelect() {
    }

    /** Hook: the node was opened or closed. */
    public void reactOnToggle() {
    }

    /** Hook: the context menu of the node was requested. */
    public void reactOnContextMenuRequest() {
    }

    /** Hook: something was dropped onto the node. */
    public void reactOnDrop() {
    }

    /** Hook: something was dropped onto the node; the drop info tells what. */
    public void reactOnDropGeneric() {
    }

    /**
     * Position of this node among the items the tree currently shows, -1 if not shown.
     */
    private int findIndexInPage() {
        Object[] shown = m_treeGridData.getItems();
        for (int i = 0; i < shown.length; i++)
            if (shown[i] == this)
                return i;
        return -1;
    }
}
