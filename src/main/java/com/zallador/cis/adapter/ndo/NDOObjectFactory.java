package com.zallador.cis.adapter.ndo;

import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.ObjectAccessUtil;

import commonj.sdo.DataObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Creates NDO objects together with their custom bindings
 */
class NDOObjectFactory {

    /**
     * The single factory
     */
    private static NDOObjectFactory theFactory = new NDOObjectFactory();

    /** The visibility of the default constructor is limited... */
    private NDOObjectFactory() {
    }

    /**
     * There is one eagerly created instance for the whole class loader.
     */
    static NDOObjectFactory getInstance() {
        return theFactory;
    }

    /**
     * Derives the local name of an entity from its full name. This is the part of the
     * full name after the last period.
     * 
     * @param fullName The full name of the entry.
     * @return the local name
     */
    static String fullName2localName(String fullName) {
        String retVal = fullName;

        // The test i > 0 keeps a leading period. "a.b.c" gives "c", ".x" stays ".x", and a name
        // with no period is returned unchanged.
        int i = retVal.lastIndexOf(".");
        if (i > 0)
            retVal = fullName.substring(i + 1);

        return retVal;
    }

    /**
     * @param graph The <code>NDO</code> graph
     * @param fullName The full name of the object
     * @param query The query part to be appended to newly sprouted elements
     * @param data The represented data object
     * @param multiple <code>true</code> if and only if it is a multiple
     * @return a new <code>INDOObject</code> according to the kind of object
     */
    INDOObject createObject(NDOGraph graph, String fullName, String query, DataObject data, boolean multiple) {
        INDOObject ndo = null;

        // Multiples become NDOList and single entities become NDOObject. Both go through the same
        // binding selection.
        if (multiple) {
            ndo = new NDOList(graph, fullName, query, data);
        }
        else {
            ndo = new NDOObject(graph, fullName, query, data);
        }

        INDOBinding newBinding = null;
        String relName = graph.fullName2relName(fullName);
        // A custom binding is only looked up when the graph knows a relative name. Otherwise the
        // default binding is created with a null relName.
        if (relName != null) {
            newBinding = createComplexBinding(ndo, relName);
        }

        // The default binding is used only when no custom binding was produced. A failing custom
        // binding throws rather than falling back.
        if (newBinding == null) {
            createDefaultBinding(ndo, relName);
        }

        return ndo;
    }

    /**
     * @param graph The <code>NDO</code> graph
     * @param fullName The full name of the object
     * @param query The query part to be appended to newly sprouted elements
     * @param data The represented data object
     * @return a new <code>INDOObject</code> for the given list item
     */
    INDOObject createObjectItem(NDOGraph graph, String fullName, String query, DataObject data) {
        INDOObject ndo = new NDOObject(graph, fullName, query, data);

        // List items always get the default binding, even when a custom datatype exists for their
        // name.
        createDefaultBinding(ndo, graph.fullName2relName(fullName));

        return ndo;
    }

    /**
     * Manages custom binding for <code>NDOObjectBinding</code> case.
     * 
     * @param ndo The <code>NDO</code> to be enriched with a custom binding.
     * @param relName The name of the <code>NDO</code> relative to the graph.
     * @return a new <code>NDOObjectBinding</code> to be used as custom binding of ndo.
     */
    private INDOBinding createDefaultBinding(INDOObject ndo, String relName) {
        // setNDO runs before attaching and before NDO_ONLY injection. Any subclass hook run by
        // setNDO therefore sees an empty NDO_ONLY set.
        INDOBinding newBinding = new NDOObjectBinding();
        newBinding.setNDO(ndo);
        ndo.setBinding(newBinding);

        NDOOnlyInfo ndoOnlyInfo = ndo.getGraph().getNDOOnlyInfo(relName);

        // NDO_ONLY is injected only when the graph has ndo-only information for this relative
        // name. Its key set is handed over.
        if (ndoOnlyInfo != null) {
            // inject the list of ndo-only properties into binding
            newBinding.setPropertyValue("NDO_ONLY", ndoOnlyInfo.getPoperties().keySet());
        }

        return newBinding;
    }

    /**
     * Retrieves information on binding from the graph's binding info. It is dealt
     * here with customized bindings.
     * 
     * @param ndo The <code>NDO</code> to be enriched with a custom binding.
     * @param relName The name of the <code>NDO</code> relative to the graph.
     * @return a new customized <code>INDOBinding</code> or <code>null</code> if not possible.
     */
    private INDOBinding createComplexBinding(INDOObject ndo, String relName) {
        Map bindingInfo = ndo.getGraph().getBindingInfo();

        if (bindingInfo.containsKey(relName)) {

            BindingInfo info = (BindingInfo)bindingInfo.get(relName);
            String datatype = info.getDatatype();

            // A binding entry without a datatype leads to the default binding.
            if (datatype == null)
                return null;

            Object newObject = null;

            String binding = null;
            // A bare name with no period is completed in this package. For example, "PopupMenu"
            // resolves to com.zallador.cis.adapter.ndo.NDOPopupMenu.
            if (datatype.indexOf('.') < 0)
                binding = "com.zallador.cis.adapter.ndo.NDO" + datatype;
            else
                binding = datatype;

            // Any failure, including a missing class, a bad cast or a failing property setter, is
            // wrapped in DelegateError.
            try {
                // try to link with the IS classloader wherever there is
                ClassLoader loader = this.getClass().getClassLoader();

                // When an interaction session manager is running, its current class loader takes
                // precedence over this class's loader.
                if (InteractionSessionMgrFactory.isAlive()) {
                    loader = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
                }

                // Passing false means static initialisers are not run by this lookup.
                Class bindingClass = Class.forName(binding, false, loader);

                // The class needs an accessible no-argument constructor and must implement
                // INDOBinding.
                INDOBinding newBinding = (INDOBinding)bindingClass.newInstance();

                newBinding.setNDO(ndo);

                Set props = info.getPoperties().keySet();

                Iterator itProps = props.iterator();
                while (itProps.hasNext()) {
                    String propertyName = (String)itProps.next();

                    // Datatype and editmask entries select the binding itself. Every other entry
                    // is set as a String, so a null value throws.
                    if (propertyName.equals(BindingInfo.getDatatypeProp()) || propertyName.equals(BindingInfo.getEditmaskProp())) {
                        // nothing, this is binding information, but not a real property
                    }
                    else
                        ObjectAccessUtil.setPropertyValue(newBinding, propertyName, info.getPropertyValue(propertyName).toString());
                }

                // The binding is attached only after all its properties are set. On failure the
                // NDO is not given this binding.
                ndo.setBinding(newBinding);

                return newBinding;

            } catch (Exception e) {
                // We were not able to create a proper customized binding: let it raise
                throw new DelegateError(e);
            }
        }
        return null;
    }

    /**
     * Creates custom binding and query expression for item that has been injected into an existing <code>NDO</code>
     * 'multiple'.
     * 
     * @param multiple An <code>NDO</code> for which the new item has been created
     * @param itemIndex Its index, or a negative value for append at the end
     * @param item The only representer of the item
     * @return The created <code>NDO</code> object item.
     */
    INDOObject createMultipleItem(NDOList multiple, int itemIndex, DataObject item) {
        // calculate the correct index
        int index = 0;
        // A non-negative itemIndex is turned into a 1-based position, so 0 gives "[1]". A negative
        // value uses the current child count, so 3 children give "[3]".
        if (itemIndex >= 0)
            index = itemIndex + 1;
        else
            index = multiple.getChildren().size();

        String query = multiple.getQuery() + "[" + new Integer(index).toString() + "]";
        NDOObject mo = new NDOObject(multiple.getGraph(), multiple.getFullName(), query, item);

        // The item is bound under the list's own relative name.
        createDefaultBinding(mo, multiple.getGraph().fullName2relName(multiple.getFullName()));
        return mo;
    }
}
