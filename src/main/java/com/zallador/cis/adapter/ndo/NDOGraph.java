package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.FileAccessor;
import com.zallador.cis.adapter.INDOAdapter;
import com.zallador.cis.adapter.NDOAdapterBinding;
import com.zallador.cis.adapter.XCIBinding;
import com.zallador.cis.adapter.sdo.SDOUtil;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.ISerAdapterItem;
import com.zallador.sdo.impl.TypeRegistryHelper;
import com.zallador.sdo.impl.XMLHelperImpl;
import com.zallador.sdo.impl.XMLOption;
import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.impl.HelperProvider;

import java.io.IOException;
import java.util.Map;

/**
 * Connects one page's schema with its SDO data root, the NDO object tree built on it (m_data) and
 * the adapter binding; dynamic property access is passed on to m_data.
 */
public class NDOGraph implements IDynamicAccess
{
    private NDOSchema       m_schema;
    private DataObject      m_sdoRoot;
    private String          m_rootElementName;
    private INDOObject       m_data;
    private NDOAdapterBinding   m_binding;

    /**
     * Built once and shared by every graph: indented output with no XML declaration, used by
     * toXML().
     */
    private static XMLOption    s_saveOptions   = getSaveOptions ();

    /**
     * Constructor for NDOGraph
     * @param schema the schema
     * @param rootElementName name of the root element
     */
    public NDOGraph (NDOSchema schema, String rootElementName)
    {
        m_rootElementName = rootElementName;
        m_schema = schema;
    }

    /**
     * Initialize the graph with the binding structure
     * @param binding the binding structure
     */
    public void init (NDOAdapterBinding binding)
    {
        m_binding = binding;
        // The binding is stored before the SDO root and the NDO tree are built, so it is in place
        // while the graph is created.
        init ();
    }

    /**
     * Rebind the graph to a changed binding structure
     * @param binding the binding structure
     */
    public void rebind (NDOAdapterBinding binding)
    {
        if (ServerLog.inDebugMode ())
        {
            ServerLog.append ("D", "NDOGraph.rebind() root=" + m_rootElementName
                              + " page=" + m_schema.getPageName () + " binding=" + System.identityHashCode (binding)
                              + " adapter=" + binding.getAdapter ());
        }
        m_binding   = binding;
        // The existing tree is kept; each node's binding just gets its node again via setNDO().
        rebind (m_data);
    }

    /*
     * reload schema
     */
    public void refreshSchema ()
    {
        // Reloads only when own class loaders are in use and the registry no longer holds this
        // schema's namespace; otherwise the current schema stays.
        if (   CISConfig.getInstance().getUseOwnClassLoader()
            && ! NDOSchemaRegistry.getRegistry().hasSchema (m_schema.getNamespace ()))
        {
            // Needs a bound adapter; with no binding getAdapter() returns null and this fails.
            INDOAdapter             adapter = (INDOAdapter) getAdapter ();
            String                  pageName = m_schema.getPageName ();
            String                  schemaPath = FileAccessor.getPageSchemaAccessPath (adapter,
                                                                            adapter.getPageContext ().getPageName ());
            // The path comes from the adapter's page context, but the page name of the old schema
            // is copied onto the new one afterwards.
            ServerLog.append ("D", "refreshing Schema = "+ schemaPath);
            NDOSchemaLoader       loader = new NDOSchemaLoader (schemaPath);
            m_schema = NDOSchemaRegistry.getRegistry ().createSchema (loader, adapter.isNatUpperCase ());
            m_schema.setPageName (pageName);
        }
    }

    /**
     * Discard graph, that's it also binding and all nodes
     */
    public void discard ()
    {
        // m_binding is used without a check, so this must be called once, after init() or
        // rebind().
        m_binding.discard ();
        m_binding = null;
        if (m_data != null)
        {
            m_data.discard ();
        }
        m_data      = null;
    }

    /**
     * Get the schema
     * @return the schema instance
     */
    public NDOSchema getSchema ()
    {
        return m_schema;
    }

    /**
     * Get the root SDO instance
     * @return the root SDO
     */
    public DataObject getSDORoot ()
    {
        return m_sdoRoot;
    }

    /**
     * Get the name of the root element
     * @return the name
     */
    public String getRootName ()
    {
        return m_rootElementName;
    }

    /*
     * get the adapter
     */
    public Adapter getAdapter ()
    {
        // Null when unbound or when the bound adapter does not extend Adapter.
        Adapter                 adapter = null;
        if (m_binding != null)
        {
            INDOAdapter            ndoAdapter = m_binding.getAdapter ();

            if (ndoAdapter instanceof Adapter)
            {
                adapter = (Adapter) ndoAdapter;
            }
        }
        return adapter;
    }

    /*
     * get the adapter as INDOAdapter
     */
    public INDOAdapter getNDOAdapter ()
    {
        INDOAdapter                 adapter = null;
        if (m_binding != null)
        {
            adapter = m_binding.getAdapter ();
        }
        return adapter;
    }

    /**
     * Get the root of the graph
     * @return the data
     */
    public INDOObject getData ()
    {
        return m_data;
    }

    /**
     * Get the binding states for each binding that implements the INDOSerializableBinding interface.
     * Only the loaded children of the graph are visited.
     * The state map can be passed to restoreBindingStates() to restore the inner state of the bindings after
     * building a new graph hierarchy using the same set of bindings as the old one.
     *
     * @return the state map, see NDOBindingStateMap
     */
    public NDOBindingStateMap  collectBindingStates ()
    {
        // Keyed by each node's query; only nodes whose binding is INDOSerializableBinding and
        // returns a non-null state are stored.
        NDOBindingStateMap          stateMap = new NDOBindingStateMap ();

        collectBindingStates (m_data, stateMap);
        return stateMap;
    }

    /**
     * Restore the binding states for each binding that implements the INDOSerializableBinding interface.
     * The states are stored in the stateMap that was passed in a previous call to collectBindingStates().
     * The stateMap has to be based on the same graph as this restoreBindingStates() will be applied to. 
     *
     * @param stateMap the state map, see NDOBindingStateMap
     */
    public void restoreBindingStates (NDOBindingStateMap stateMap)
    {
        // Null or empty map: nothing to restore. Nodes whose query is missing from the map keep
        // their current state.
        if (stateMap == null || stateMap.isEmpty ())
        {
            return;
        }
        restoreBindingStates (m_data, stateMap);
    }

    // -----------------------------------------------------------------------
    //  reload bindings and unchanged flags from graph
    //

    private void rebind (INDOObject data)
    {
        if (null == data)
        {
            return;
        }
        INDOBinding        binding = data.getBinding ();

        if (binding != null)
        {
            if (ServerLog.inDebugMode ())
            {
                ServerLog.append ("D", "NDOGraph.rebind() refresh binding " + binding.getClass ().getName ()
                                  + " for " + data.getFullName ());
            }
            binding.setNDO (data);
        }
        // Lists visit all children, single objects only their loaded children, so the walk never
        // loads missing subtrees; children that are not INDOObject are skipped.
        if (data.isMultiple ())
        {
            NDOList         list = (NDOList) data;

            for (Object  child: list.getChildren ())
            {
                if (child instanceof INDOObject)
                {
                    rebind ((INDOObject) child);
                }
            }
        }
        else  if (data instanceof NDOObject)
        {
            NDOObject       ndo = (NDOObject) data;

            for (Object  child: ndo.getLoadedChildren ())
            {
                if (child instanceof INDOObject)
                {
                    rebind ((INDOObject) child);
                }
            }
        }
    }

    private void collectBindingStates (INDOObject data, NDOBindingStateMap stateMap)
    {
        if (null == data)
        {
            return;
        }
        INDOBinding        binding = data.getBinding ();

        if (binding instanceof INDOSerializableBinding)
        {
            ISerAdapterItem  state = ((INDOSerializableBinding) binding).serializeState ();
            if (state != null)
            {
                // Two nodes with the same query would share one entry, the later one winning.
                stateMap.put (data.getQuery (), state);
            }
        }
        if (data.isMultiple ())
        {
            NDOList         list = (NDOList) data;

            for (Object  child: list.getChildren ())
            {
                if (child instanceof INDOObject)
                {
                    collectBindingStates ((INDOObject) child, stateMap);
                }
            }
        }
        else if (data instanceof NDOObject)
        {
            NDOObject       ndo = (NDOObject) data;

            for (Object  child: ndo.getLoadedChildren ())
            {
                if (child instanceof INDOObject)
                {
                    collectBindingStates ((INDOObject) child, stateMap);
                }
            }
        }
    }

    private void restoreBindingStates (INDOObject data, NDOBindingStateMap stateMap)
    {
        if (null == data)
        {
            return;
        }
        INDOBinding        binding = data.getBinding ();

        if (binding instanceof INDOSerializableBinding)
        {
            ISerAdapterItem  state = stateMap.get (data.getQuery ());
            if (null != state)
            {
                ((INDOSerializableBinding) binding).deserializeState (state);
            }
        }
        if (data.isMultiple ())
        {
            NDOList         list = (NDOList) data;

            for (Object  child: list.getChildren ())
            {
                if (child instanceof INDOObject)
                {
                    restoreBindingStates ((INDOObject) child, stateMap);
                }
            }
        }
        else if (data instanceof NDOObject)
        {
            NDOObject       ndo = (NDOObject) data;

            for (Object  child: ndo.getLoadedChildren ())
            {
                if (child instanceof INDOObject)
                {
                    restoreBindingStates ((INDOObject) child, stateMap);
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    //  toXML functions using this.m_sdoRoot
    //

    /**
     * Produces and xml representation of the graph
     * @return the xml string
     * @throws IOException
     */
    public String toXML () throws IOException
    {
        return toXML (s_saveOptions);
    }

    public String toXML (XMLOption saveOptions) throws IOException
    {
        return toXML (this.m_sdoRoot, saveOptions, m_rootElementName);
    }

    private static XMLOption getSaveOptions()
    {
        XMLOption result = XMLOption.getDefaultSaveOptions();
        result.setOptionValue(XMLOption.INDENT, Boolean.TRUE);
        result.setOptionValue(XMLOption.OMIT_XML_DECLARATION, Boolean.TRUE);
        return result;
    }

    /**
     * Reload sdo graph with new graph (with updated values from server)
     * @param sdo the new SDO
     * @throws IOException
     */
    public void reloadFromSDO (DataObject sdo ) throws IOException
    {
        reloadFromSDO (sdo, true);
    }

    /**
     * Reload sdo graph status form new graph (without updated values from server)
     * @param data the new SDO
     * @throws IOException
     */
    public void reloadStatus (DataObject data)  throws IOException
    {
        // With no binding or no XCI binding nothing is copied and the tree is not reloaded either.
        if (null == m_binding)
        {
            return;
        }
        XCIBinding      xciBinding = getXciBinding ();
        if (null == xciBinding)
        {
            return;
        }
        // Only the listed status, display and message properties are copied from data into
        // m_sdoRoot; the tree is then reloaded from m_sdoRoot, so all other values keep their old
        // state.
        doReloadStatus (data, xciBinding.getStatusprops ());
        doReloadStatus (data, xciBinding.getDisplayprops ());

        // reload the message properties
        String                  msgtype = getXciBinding().getMsgtype ();
        String                  msgshort = getXciBinding().getMsgshort ();
        String                  msglong = getXciBinding().getMsglong ();

        if (msgtype != null)
        {
            reloadValues (data, new String[] {msgtype});
        }
        if (msgshort != null)
        {
            reloadValues (data, new String[] {msgshort});
        }
        if (msglong != null)
        {
            reloadValues (data, new String[] {msglong});
        }

        reloadFromSDO();
    }

    private void doReloadStatus (DataObject data, String statusProps)
    {
        if (null != statusProps)
        {
            // The status property lists are CSV encoded, one property path per entry.
            reloadValues (data, CSVManager.decodeString (statusProps));
        }
    }

    private void reloadValues (DataObject sdoSource, String [] propsAry)
    {
        for (int idx = 0; idx < propsAry.length; idx++)
        {
            // Null or empty property names are skipped; each remaining one is copied in its own
            // update command.
            if (null != propsAry[idx] && 0 != propsAry[idx].length ())
            {
                SDOUpdateCmd    updateCmd = new SDOUpdateCmd ();

                updateCmd.findUpdateObjects (sdoSource, m_sdoRoot, propsAry[idx]);
                updateCmd.updateDestFromSrc ();
                updateCmd.finishUpdate ();
            }
        }
    }

    /**
     * Reload sdo graph with new graph (with updated values from server)
     * @param sdo the new graph
     * @param bind :  should bind be called on ndo tree
     * @throws IOException
     */
    public void reloadFromSDO (DataObject sdo, boolean bind ) throws IOException
    {
        // The root is replaced even if no tree exists yet. sdo must not be null when a tree
        // exists, and the tree reloads only from its page-named child.
        m_sdoRoot = sdo;
        if (null != m_data)
        {
            m_data.reload (sdo.getDataObject (m_schema.getPageName ()));
            if (bind) m_data.bind ();
        }
    }

    /*
     * just updates values of properties depending on former values
     * without reloading the datagraph or check for newly offer flags
     *
     * @param xpath the xpath of the object to be updated
     * @param oldValue one of old values
     * @param newValue one matching new value
     */
    public void updatePropertyValues (String xpath, String oldValue, String newValue)
    {
        // Changes m_sdoRoot only; the NDO tree is not reloaded or rebound here.
        SDOUpdateCmd    updateCmd = new SDOUpdateCmd ();

        updateCmd.findUpdateObjects (m_sdoRoot, xpath);
        updateCmd.updateDependingOnValue (oldValue, newValue);
        updateCmd.finishUpdate ();
    }

    public void reloadFromSDO () throws IOException
    {
        reloadFromSDO (this.m_sdoRoot);
    }

    public void setSDORoot (DataObject sdo)
    {
        m_sdoRoot = sdo;
    }

    // -----------------------------------------------------------------------
    //  dynamic access ( delegated to m_data)
    //

    public String[] findDynamicAccessProperties ()
    {
        // Requires a built tree; createGraph() leaves m_data null when the page object cannot be
        // created.
        return getData().findDynamicAccessProperties();
    }

    public Class getClassForProperty (String propName)
    {
        return getData().getClassForProperty (propName);
    }

    public void setPropertyValue (String name, Object value)
    {
        getData().setPropertyValue (name, value);
    }

    public Object getPropertyValue (String name)
    {
        return getData().getPropertyValue (name);
    }

    public void invokeMethod (String name )
    {
        getData().invokeMethod (name);
    }

    // -----------------------------------------------------------------------
    // binding info management
    //

    BindingInfo getBindingInfo (String propName)
    {
        // This and the other binding info methods require a bound graph.
        return m_binding.getBindingInfo (propName);
    }

    public XCIBinding   getXciBinding ()
    {
        return m_binding == null ? null : m_binding.getXCIBinding ();
    }

    /*
     * get the bindingInfo map
     */
    Map getBindingInfo ()
    {
        return m_binding.getBindingInfos ();
    }

    void addEditmask (String propName, String editmask)
    {
        // A BindingInfo is created on demand, so setting an editmask never fails for an unknown
        // property; clearing one for an unknown property does nothing.
        if (! m_binding.containsBindingInfo (propName))
        {
            m_binding.putBindingInfo (propName, new BindingInfo());
        }
        m_binding.getBindingInfo (propName).setPropertyValue (BindingInfo.getEditmaskProp(), editmask);
    }

    void clearEditmask (String propName)
    {
        if (! m_binding.containsBindingInfo (propName))
        {
            return;
        }
        m_binding.getBindingInfo (propName).removeEditmask ();
    }

    /*
     * get the NDOOnly bindingInfo for the named property
     *
     * @param propName the name of the property
     *
     * @return the NDOOnlyNode or null
     */
    NDOOnlyInfo getNDOOnlyInfo (String propName)
    {
        return m_binding.getNDOOnlyInfo (propName);
    }

    /*
     * convert a full name (as used in XMLMap) to a relative name
     */
    public String fullName2relName (String queryName)
    {
        // Example: page "P" and query "root.P.a.b" find ".P." at 4 and give "a.b". No match, or a
        // match at index 0, gives null; the first match wins.
        String              pagename = getSchema ().getPageName ();
        String              searchString = "." + pagename + ".";

        int                 ndx = queryName.indexOf (searchString);
        String              result = null;
        if (ndx > 0)
        {
            result = queryName.substring ((ndx + 1 + pagename.length () + 1));
        }
        return result;
    }

    // -----------------------------------------------------------------------
    //  internal functions to create Data graph
    //

    private void init ()
    {
        ClassLoader         classLoader = getClass ().getClassLoader ();

        // use the current session's ClassLoader when the interaction session manager is alive
        if (InteractionSessionMgrFactory.isAlive ())
        {
            // When the interaction session manager is alive, the current session's loader takes
            // the place of this class's own loader for creating SDO instances.
            classLoader = InteractionSessionMgrFactory.getInteractionSessionMgr ().findCurrentClassLoader ();
        }
        TypeRegistry     typeRegistry = TypeRegistryHelper.getDefaultTypeRegistry ();
        typeRegistry.setInstanceLoader (classLoader);
        Type             rootType =
            typeRegistry.getType (m_schema.getNamespace (), "DocumentRoot");

        if (rootType == null)
        {
            // Thrown as Error, not Exception, so handlers catching Exception do not catch it.
            throw new Error ("Please regenerate HTML. Invalid or missing XSD found for "
                             + m_schema.getNamespace ());
        }
        // The root element name must be a property of DocumentRoot, or pRoot is null and the next
        // line fails.
        Property         pRoot = rootType.getProperty (m_rootElementName);
        Type             type = pRoot.getType ();
        m_sdoRoot = HelperProvider.getDataFactory ().create (type);

        createGraph (m_sdoRoot);
    }

    private String toXML (DataObject data, XMLOption saveOptions, String rootElementName)
        throws IOException
    {
        // Requires the SDO helper provider to supply an XMLHelperImpl; the namespace is taken from
        // the object's type URI.
        String          result = ((XMLHelperImpl) HelperProvider.getXMLHelper ())
            .save (data, data.getType().getURI(), rootElementName, saveOptions);
        return result;
    }

    private void createGraph (DataObject sdoRoot)
    {
        // Example: root "r" and page "P" give xpath "/xo:r/xo:P" and query "r.P".
        String          xpath = "/xo:" + m_rootElementName + "/xo:" + m_schema.getPageName ();
        String          query = m_rootElementName + "." + m_schema.getPageName ();
        DataObject      dataRoot = sdoRoot.createDataObject (m_schema.getPageName ());

        if (null != dataRoot)
            m_data = NDOObjectFactory.getInstance ().createObject (this, query, xpath, dataRoot, false);

        // Runs even when no tree was created.
        SDOUtil.buildEmptyGraph (sdoRoot, m_schema.getPageName ());
    }


}
