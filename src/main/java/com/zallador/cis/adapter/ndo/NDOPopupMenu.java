package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.serialization.ISerAdapterItem;
import com.zallador.cis.server.util.MENUNODEInfo;
import com.zallador.cis.server.util.TREECollection;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.helper.XMLHelper;

import java.io.StringWriter;
import java.util.List;

/**
 * The binding for the NDO entity describing a popup menu.
 */
public class NDOPopupMenu implements INDOSerializableBinding {

    // Constants for predefined clipboard actions
    private static final String CLIPBOARD_COPYALL = "&COPYALL";
    /**
     * All references are compared ignoring case in extractJS.
     */
    private static final String CLIPBOARD_COPYMARKED = "&COPYMARKED";
    private static final String CLIPBOARD_CUTALL = "&CUTALL";
    private static final String CLIPBOARD_CUTMARKED = "&CUTMARKED";

    private static final String CLIPBOARD_PASTE_REPLACE = "&REPLACE";
    private static final String CLIPBOARD_PASTE_AFTER = "&PASTEAFTER";
    private static final String CLIPBOARD_PASTE_BEFORE = "&PASTEBEFORE";

    private static final String CLIPBOARD_REPLACE_MARKED = "&REPLACEMARKED";
    private static final String CLIPBOARD_PASTE_AFTER_MARKED = "&PASTEAFTERMARKED";
    private static final String CLIPBOARD_PASTE_BEFORE_MARKED = "&PASTEBEFOREMARKED";

    INDOObject m_ndo;

    private List m_sdolistcopy;

    /**
     * @see com.zallador.cis.server.serialization.ISerializableBinding#beforeDataSourceChange()
     */
    public void beforeDataSourceChange() {
        // no need to do anything
    }

    /**
     * @see com.zallador.cis.server.serialization.ISerializableBinding#loadFromDataSource()
     */
    public void loadFromDataSource() {
        // The copy is cleared first, so any early return leaves nothing for serializeState.
        m_sdolistcopy = null;
        DataObject data = m_ndo.getDataObject();
        if (data == null) {
            return;
        }

        // isSet is checked before getList. An empty list is treated the same as an absent one.
        if (!data.isSet("menunode")) {
            return;
        }
        if (data.getList("menunode").size() == 0) {
            return;
        }

        TREECollection collect = new TREECollection();

        List list = data.getList("menunode");

        // Recursive or non recursive?
        if (NDOTreeUtil.isRecursiveList(list)) {
            // Recursive lists nest menunode children. Flat lists encode depth in each item's
            // "level" value.
            loadMenuRecursive(collect, list, null, m_ndo.getQuery());
        }
        else {
            loadMenuNonRecursive(collect, list, null, 0, 1);
        }

        // The menu is shown first. The list is then cloned for serialization before the menunode
        // items are unset from the NDO data, which discards the originals.
        m_ndo.getGraph().getAdapter().showPopupMenu(collect);

        // For serialization -> use clones
        m_sdolistcopy = cloneDataObjectList(list);

        // Remove children
        data.unset("menunode");
    }

    /**
     * @see com.zallador.cis.server.serialization.ISerializableBinding#serializeState()
     */
    public ISerAdapterItem serializeState() {
        // Null means no menu was shown since the last load.
        if (m_sdolistcopy == null || m_sdolistcopy.isEmpty()) {
            return null;
        }

        // Wrap in root
        String serString = serializeMenuNonRecursive(m_sdolistcopy);
        if (serString == null) {
            return null;
        }

        NDOPopupMenuState myPopupMenuState = new NDOPopupMenuState();
        myPopupMenuState.setSerializedMenu(serString);
        return myPopupMenuState;
    }

    /**
     * @see com.zallador.cis.server.serialization.ISerializableBinding#deserializeState(com.zallador.cis.server.serialization.ISerAdapterItem)
     */
    public void deserializeState(ISerAdapterItem state) {
        // State of any other type is ignored.
        if (!(state instanceof NDOPopupMenuState)) {
            return;
        }

        String serString = ((NDOPopupMenuState)state).getSerializedMenu();
        if (serString == null || serString.length() == 0) {
            return;
        }

        List list = deserializeMenuNonRecursive(serString);

        // An unreadable or empty menu restores nothing and leaves the NDO untouched.
        if (list == null || list.isEmpty()) {
            return;
        }

        // A restored menu is not kept as a copy, so serializeState returns null until the next
        // load.
        m_sdolistcopy = null;
        TREECollection collect = new TREECollection();

        // Recursive or non recursive?
        if (NDOTreeUtil.isRecursiveList(list)) {
            loadMenuRecursive(collect, list, null, m_ndo.getQuery());
        }
        else {
            loadMenuNonRecursive(collect, list, null, 0, 1);
        }

        // restoreShowPopupMenu is used here instead of showPopupMenu. The restored items are then
        // unset from the NDO data, just as load does.
        m_ndo.getGraph().getAdapter().restoreShowPopupMenu(collect);

        // Remove children
        m_ndo.getDataObject().unset("menunode");
    }

    /**
     * DOESN'T depend on the recursive structure
     * 
     * @param list The data object wrapper to be serialized
     * @return a valid <code>String</code> containing the XML representation of menu
     */
    private String serializeMenuNonRecursive(List list) {
        // Serialization needs the NDO's data object, because its type supplies the container.
        if (list == null || list.isEmpty() || m_ndo == null || m_ndo.getDataObject() == null)
            return null;

        // The container has the same type as the NDO data, so it has a "menunode" list.
        DataObject data = createMenuContainer();

        // copy
        List targetList = data.getList("menunode");
        // The items are cloned again before being added. In SDO, adding a contained object to
        // another containment list moves it away from its current container, which would empty
        // m_sdolistcopy.
        for (int i = 0; i < list.size(); i++) {
            targetList.add(cloneDataObject((DataObject)list.get(i)));
        }

        // save
        XMLDocument document = XMLHelper.INSTANCE.createDocument(data, data.getType().getURI(), data.getType().getName());
        StringWriter sw = new StringWriter();
        try {
            // Any save failure surfaces as an unchecked RuntimeException.
            XMLHelper.INSTANCE.save(document, sw, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return sw.toString();
    }

    /**
     * DOESN'T depend on the recursive structure
     * 
     * @param serString The string to be deserialized
     * @return a non-recursive list of data object instances
     */
    private List deserializeMenuNonRecursive(String serString) {
        // restore of empty string means no menu
        if (serString == null || serString.length() == 0)
            return null;

        XMLDocument document = XMLHelper.INSTANCE.load(serString);

        DataObject rootObject = document.getRootObject();
        // A document without a root object yields null, which callers treat as no menu.
        if (rootObject == null)
            return null;

        List source = rootObject.getList("menunode");

        return source;
    }

    /**
     * Clones an existing list of data objects.
     * 
     * @param source The source of the list
     * @return a deep copy of source
     */
    private List cloneDataObjectList(List source) {
        if (source == null)
            return null;

        // An empty source still yields a usable, empty menunode list.
        if (source.isEmpty())
            return createMenuContainer().getList("menunode");

        // The first item's containment property names the target list. All items are assumed to
        // share it.
        DataObject associate = (DataObject)source.get(0);
        List target = createMenuContainer().getList(associate.getContainmentProperty().getName());

        // copy
        for (int i = 0; i < source.size(); i++) {
            target.add(cloneDataObject((DataObject)source.get(i)));
        }

        return target;
    }

    private DataObject createMenuContainer() {
        // This requires a non-null m_ndo with a data object.
        return DataFactory.INSTANCE.create(m_ndo.getDataObject().getType());
    }

    /**
     * A deep clone, completely avoiding any 'containment' features.
     * <p>
     * This cannot handle cyclic structures
     * 
     * @param source
     * @return the clone
     */
    private DataObject cloneDataObject(DataObject source) {
        // A cycle in the source recurses until the stack overflows.
        DataObject target = DataFactory.INSTANCE.create(source.getType());

        List properties = source.getInstanceProperties();

        for (int i = 0; i < properties.size(); i++) {
            // property under test
            Property property = (Property)properties.get(i);
            String name = property.getName();

            // only copy if required (get value creates 'default'-values also)
            if (source.isSet(name)) {
                // Only properties that are set are copied, so defaults are not materialised in the
                // clone.
                if (property.isMany()) {
                    List sourceList = source.getList(name);
                    List targetList = target.getList(name);

                    for (int i2 = 0; i2 < sourceList.size(); i2++) {
                        Object sourceItem = sourceList.get(i2);
                        // Nested data objects are cloned. Plain values are added as they are.
                        if (sourceItem instanceof DataObject) {
                            targetList.add(cloneDataObject((DataObject)sourceItem));
                        }
                        else {
                            targetList.add(sourceItem);
                        }
                    }
                }
                else {
                    Object o = source.get(name);
                    if (o instanceof DataObject) {
                        target.set(name, cloneDataObject((DataObject)o));
                    }
                    else {
                        target.set(name, o);
                    }
                }
            }
        }
        return target;
    }

    private NDOPopupMenuItem loadPopupMenuItem(DataObject data) {
        String text = data.getString("text");
        String image = data.getString("image");
        String reference = data.getString("reference");
        // Only "true", ignoring case, makes the item inactive. Null or any other text means
        // active.
        boolean inactive = Boolean.valueOf(data.getString("inactive")).booleanValue();

        return new NDOPopupMenuItem(text, image, reference, inactive);
    }

    /**
     * Load an existing menu recursively
     * 
     * @param collect Tree collection
     * @param list List of <code>menunode</code> items
     * @param parent The parent node
     * @param query The parent's query prefix
     */
    private void loadMenuRecursive(TREECollection collect, List list, NDOPopupMenuItem parent, String query) {
        // Recursive list without level value
        int thisChildNumber = 1;
        for (int i = 0; i < list.size(); i++) {
            DataObject thisItem = (DataObject)list.get(i);

            NDOPopupMenuItem myItem = loadPopupMenuItem(thisItem);

            // Add the top nodes
            if (parent == null) {
                collect.addTopNode(myItem, true);
            }
            else {
                collect.addSubNode(myItem, parent, true, false);
            }

            // Child positions are 1-based. For example, query "Q" gives "Q/xo:menunode[1]" and
            // then "Q/xo:menunode[2]".
            String subQuery = query + "/xo:menunode[" + thisChildNumber + "]";
            thisChildNumber++;

            // Go in recursive
            addSubNodes(collect, myItem, thisItem, subQuery);
        }
    }

    /**
     * @param collect The tree collection
     * @param list The list of non-recursive <code>menunode</code> items
     * @param parent The parent item
     * @param pos The index in <code>list</code> to start from
     * @param level The level current <code>Node</code> has
     * @return The position in <code>list</code> to continue from.
     */
    private int loadMenuNonRecursive(TREECollection collect, List list, NDOPopupMenuItem parent, int pos, int level) {
        // End of recursion ?
        if (list.isEmpty()) {
            // An empty list consumes nothing.
            return 0;
        }

        int i = pos;
        // For example, levels [1,2,2,1] give two top items. The two items at level 2 become
        // submenu items of the first top item.
        for (int size = list.size(); i < size; i++) {
            DataObject item = (DataObject)list.get(i);

            // The current level of that Node
            int ilvl = item.getInt("level");

            // End of recursion?
            if (ilvl < level) {
                // A shallower item closes this submenu. Its index is returned so that the caller
                // resumes there.
                return i;
            }

            NDOPopupMenuItem popupItem = loadPopupMenuItem(item);

            // Append to tree
            // Add the top nodes
            if (parent == null) {
                collect.addTopNode(popupItem, true);
            }
            else {
                collect.addSubNode(popupItem, parent, true, false);
            }

            // Look for a valid submenu item
            DataObject subItem = null;
            // The lookahead only happens when a next item exists. The recursive call returns the
            // next unconsumed index, and 1 is subtracted because the loop's i++ adds it back. In
            // the example above, the submenu returns 3, i becomes 2, and the loop continues at 3.
            if (i < size - 1) {
                // Only when another item remains in array
                subItem = NDOTreeUtil.getNonRecursiveChild((DataObject)list.get(i + 1), ilvl + 1);
            }

            // -> There are subMenuItems
            if (subItem != null) {
                // continue after the items consumed by the submenu
                i = loadMenuNonRecursive(collect, list, popupItem, i + 1, ilvl + 1) - 1;
            }
        }

        // When the list is exhausted, this is its size.
        return i;
    }

    /**
     * Loads the subnodes of an item, if any
     */
    private void addSubNodes(TREECollection collect, NDOPopupMenuItem myItem, DataObject item, String query) {
        // Absent and empty child lists both end the recursion.
        if (!item.isSet("menunode")) {
            return;
        }
        if (item.getList("menunode").size() == 0) {
            return;
        }
        loadMenuRecursive(collect, item.getList("menunode"), myItem, query);
    }

    public void setNDO(INDOObject ndo) {
        m_ndo = ndo;
    }

    /**
     * @see com.zallador.cis.server.serialization.ISerializableBinding#discard()
     */
    public void discard() {
        // remove
        m_sdolistcopy = null;
        m_ndo = null;
    }

    /**
     * This is an inner class. It reads the enclosing binding's m_ndo at selection time, not at
     * creation.
     */
    public class NDOPopupMenuItem extends MENUNODEInfo {

        String m_reference;
        String m_jsmethod;

        public String getJsmethod() {
            return m_jsmethod;
        }

        /**
         * @param text
         * @param image
         * @param reference
         * @param inactive
         */
        public NDOPopupMenuItem(String text, String image, String reference, boolean inactive) {
            super(text, image);
            // Assign reference
            this.m_reference = reference;
            // m_inactive is inherited from MENUNODEInfo. extractJS must run after m_reference is
            // assigned.
            this.m_inactive = inactive;
            // and immediately extract
            this.extractJS();
        }

        /**
         * @see com.zallador.cis.server.util.MENUNODEInfo#reactOnSelect()
         */
        public void reactOnSelect() {
            AbstractNDOAdapter adapter = (AbstractNDOAdapter)m_ndo.getGraph().getAdapter();
            // The reference is written into the data before the adapter call so that the called
            // method can read it.
            m_ndo.getDataObject().set("selectedReference", this.m_reference);

            adapter.invokeMethod("xcipopupmenu.reactOnSelect", m_ndo.getQuery());
        }

        /**
         * Maps a predefined clipboard reference to a JS method
         */
        private void extractJS() {

            // A null reference, or one that matches no constant, leaves m_jsmethod null.
            if (this.m_reference == null)
                return;

            if (CLIPBOARD_COPYALL.equalsIgnoreCase(this.m_reference)) {
                this.m_jsmethod = "javascript:cbCopyAll";
            }
            else if (CLIPBOARD_COPYMARKED.equalsIgnoreCase(this.m_reference)) {
                this.m_jsmethod = "javascript:cbCopyMarked";
            }
            else if (CLIPBOARD_CUTALL.equalsIgnoreCase(this.m_reference)) {
                this.m_jsmethod = "javascript:cbCutAll";
            }
            else if (CLIPBOARD_CUTMARKED.equalsIgnoreCase(this.m_reference)) {
                this.m_jsmethod = "javascript:cbCutMarked";
            }
            else if (CLIPBOARD_PASTE_REPLACE.equalsIgnoreCase(this.m_reference)) {
                this.m_jsmethod = "javascript:cbReplace";
            }
            else if (CLIPBOARD_PASTE_BEFORE.equalsIgnoreCase(this.m_reference)) {
                this.m_jsmethod = "javascript:cbPasteBefore";
            }
            else if (CLIPBOARD_PASTE_AFTER.equalsIgnoreCase(this.m_reference)) {
                this.m_jsmethod = "javascript:cbPasteAfter";
            }
            else if (CLIPBOARD_REPLACE_MARKED.equalsIgnoreCase(this.m_reference)) {
                this.m_jsmethod = "javascript:cbReplaceMarked";
            }
            else if (CLIPBOARD_PASTE_BEFORE_MARKED.equalsIgnoreCase(this.m_reference)) {
                this.m_jsmethod = "javascript:cbPasteBeforeMarked";
            }
            else if (CLIPBOARD_PASTE_AFTER_MARKED.equalsIgnoreCase(this.m_reference)) {
                this.m_jsmethod = "javascript:cbPasteAfterMarked";
            }

        }

    }

    /**
     * This is a static nested class. It holds only the menu as an XML string, so it carries no
     * reference to the binding.
     */
    public static class NDOPopupMenuState implements ISerAdapterItem {

        private String m_serializedMenu;

        /**
         * @return Returns the serializedMenu.
         */
        public String getSerializedMenu() {
            return this.m_serializedMenu;
        }

        /**
         * @param serializedMenu The serializedMenu to set.
         */
        public void setSerializedMenu(String serializedMenu) {
            this.m_serializedMenu = serializedMenu;
        }
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccessFindProperties#findDynamicAccessProperties()
     */
    public String[] findDynamicAccessProperties() {
        // A popup menu exposes no dynamic properties.
        return null;
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccess#getClassForProperty(java.lang.String)
     */
    public Class getClassForProperty(String inPropName) {
        return null;
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccess#setPropertyValue(java.lang.String, java.lang.Object)
     */
    public void setPropertyValue(String inPropName, Object inValue) {
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccess#getPropertyValue(java.lang.String)
     */
    public Object getPropertyValue(String inPropName) {
        return null;
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccess#invokeMethod(java.lang.String)
     */
    public void invokeMethod(String inMethodName) {
    }

}
