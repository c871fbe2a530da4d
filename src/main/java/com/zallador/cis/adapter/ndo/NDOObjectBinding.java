package com.zallador.cis.adapter.ndo;

import com.zallador.cis.adapter.AbstractNDOAdapter;
import com.zallador.cis.server.IDynamicAccessFindValidValues;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.serialization.ISerAdapterItem;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.StringMgmt;

import commonj.sdo.Property;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base class of custom bindings for <code>NDOObject</code>s
 */
public class NDOObjectBinding implements INDOSerializableBinding, IDynamicAccessFindValidValues {

    /**
     * The length of the forbidden prefix of NDO queries, in fact the prefix of the root object of each <code>NDOGraph</code>
     */
    private final static int S_PREFIX_LENGTH = "/xo:ndo/xo:data/xo:".length();

    /** The <code>NDO</code> being related to this custom binding */
    private INDOObject m_ndo;

    /** The properties of the described <code>NDO</code> that are not represented by an <code>SDO</code> */
    private Set m_ndoOnlyProps = Collections.EMPTY_SET;

    /** The accessible properties of the described <code>NDO</code> */
    private String[] m_dynamicAccessProps = null;

    /** Flag for the participation in data retrieval events. */
    private boolean m_dataBindingInterface = false;

    /**
     * The constructor
     */
    public NDOObjectBinding() {
        // the implemented interfaces do not change, so we can determine this value once
        m_dataBindingInterface = (this instanceof IDataBinding);
    }

    /**
     * @return The <code>NDO</code> being related to this custom binding
     */
    public INDOObject findNDO() {
        return m_ndo;
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccessFindProperties#findDynamicAccessProperties()
     */
    public String[] findDynamicAccessProperties() {
        // on multiples, we deliver an empty list
        if (m_ndo.isMultiple())
            return new String[0];

        // The name list is built on the first call and reused until discard. An NDO_ONLY set
        // injected after that first call does not change it.
        if (m_dynamicAccessProps == null) {
            // Declared SDO properties come first and dynamic ones follow, each in source order.
            // For example, 3 declared and 2 dynamic properties give an array of 5 with the dynamic
            // names at positions 3 and 4.
            List properties = m_ndo.getDataObject().getType().getProperties();
            List dynamicProperties = m_ndo.getDynamicProperties();
            int numOfDynamic = dynamicProperties.size();
            int numOfProperties = properties.size();
            int numOfAll = numOfProperties + numOfDynamic;
            m_dynamicAccessProps = new String[numOfAll];
            for (int i = 0; i < numOfProperties; i++) {
                m_dynamicAccessProps[i] = ((Property)properties.get(i)).getName();
            }
            for (int i = numOfProperties; i < numOfProperties + numOfDynamic; i++) {
                m_dynamicAccessProps[i] = (String)dynamicProperties.get(i - numOfProperties);
            }

            // remove any properties which must not be shown
            if (!m_ndoOnlyProps.isEmpty()) {

                // make positions in the array null that must be excluded
                for (int i = 0; i < m_dynamicAccessProps.length; i++) {
                    // Each excluded name is nulled and the count drops by one. If the same name
                    // appears both as declared and as dynamic, both slots are nulled, so the count
                    // still matches the survivors.
                    if (m_ndoOnlyProps.contains(m_dynamicAccessProps[i])) {
                        m_dynamicAccessProps[i] = null;
                        numOfAll--;
                    }
                }

                // if we excluded something, we need a new, smaller array
                if (numOfAll < m_dynamicAccessProps.length) {
                    // Survivors keep their relative order. For example, 5 names with 2 excluded
                    // give a new array of 3.
                    String[] newProps = new String[numOfAll];
                    int pos = 0;
                    // move each non-null element of the current array to the new one
                    for (int i = 0; i < m_dynamicAccessProps.length; i++) {
                        if (m_dynamicAccessProps[i] != null) {
                            newProps[pos] = m_dynamicAccessProps[i];
                            pos++;
                        }
                    }
                    // in the end, the new array is our dynamic access props array now
                    m_dynamicAccessProps = newProps;
                }
            }
        }
        // Every caller gets the same cached array instance, so changing its elements changes what
        // later callers see.
        return m_dynamicAccessProps;
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccess#getClassForProperty(java.lang.String)
     */
    public Class getClassForProperty(String inPropName) {
        // No type information is offered for any property.
        return null;
    }

    /**
     * Returns the XCI static blobs of the associated adapter
     * 
     * @return The XCI static blobs of the associated adapter
     */
    public Object getXciStaticBlobs() {
        // Before setNDO there is no adapter to ask, so the result is null.
        if (m_ndo == null)
            return null;
        else
            return ((AbstractNDOAdapter)m_ndo.getGraph().getAdapter()).getXciStaticBlobs();
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccess#setPropertyValue(java.lang.String, java.lang.Object)
     */
    public void setPropertyValue(String inPropName, Object value) {
        // A Set under NDO_ONLY is stored as given and never reaches the NDO. NDO_ONLY with any
        // other value type falls through and is written as a normal attribute.
        if ("NDO_ONLY".equals(inPropName) && value instanceof Set) {
            // inject the list of ndo-only properties
            m_ndoOnlyProps = (Set)value;
        }
        else {
            // Only String values pass through xmlPurifier. Everything else, including null, is
            // stored unchanged.
            if (value != null && value instanceof String) {
                // Purify the value before setting it
                String input = (String)value;
                String output = NDOUtil.xmlPurifier(input);
                m_ndo.setAttributeValue(inPropName, output);
            }
            else
                m_ndo.setAttributeValue(inPropName, value);
        }
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccess#getPropertyValue(java.lang.String)
     */
    public Object getPropertyValue(String inPropName) {
        // This name is checked case-insensitively and before any child or attribute lookup. A
        // child or attribute with the same name is therefore never returned.
        if ("xciStaticBlobs".equalsIgnoreCase(inPropName)) {
            return ((AbstractNDOAdapter)m_ndo.getGraph().getAdapter()).getXciStaticBlobs();
        }
        else if (m_ndo.getChild(inPropName) != null) {
            // binding for children is the binding
            return m_ndo.getChild(inPropName).getBinding();
        }
        else if (m_ndo.isSet(inPropName) || inPropName.startsWith("__ZZZVal_")) {

            // request a dependend property value
            return m_ndo.getAttributeValue(inPropName);
        }
        else {
            // no such
            return null;
        }
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccess#invokeMethod(java.lang.String)
     */
    public void invokeMethod(String inMethodName) {
        // This name is passed to the adapter unchanged, without the query-based rewriting used in
        // the final branch.
        if ("__ZZZinternal".equalsIgnoreCase(inMethodName))

            ((AbstractNDOAdapter)m_ndo.getGraph().getAdapter()).invokeMethod(inMethodName);
        else if (inMethodName.startsWith("showDocumentFor")) {
            // 15 is the length of "showDocumentFor". For example, "showDocumentForInvoice" yields
            // "Invoice", which is appended to the NDO's full name.
            String action = inMethodName.substring(15);
            String relName = m_ndo.getGraph().fullName2relName(m_ndo.getFullName() + "." + action);

            ((AbstractNDOAdapter)m_ndo.getGraph().getAdapter()).showDocumentFor(relName);
        }
        else {
            // Delegate the call to the underlying adapter.
            // Identity is the 'query' property of the NDO. Need to make it relative, though.
            String realMethodName = m_ndo.getQuery() + "." + inMethodName;
            // This assumes the query starts with the 19-character root prefix. For example,
            // "/xo:ndo/xo:data/xo:order/xo:items[2]" plus ".save" becomes
            // "order/xo:items[2].save", then "order.items[2].save" after the replacement, before
            // the array indexes are removed.
            realMethodName = realMethodName.substring(S_PREFIX_LENGTH);
            realMethodName = StringMgmt.replaceInString("/xo:", ".", realMethodName);
            realMethodName = NDOUtil.removeArrayIndexesFromMethodName(realMethodName);
            ((AbstractNDOAdapter)m_ndo.getGraph().getAdapter()).invokeMethod(realMethodName, m_ndo.getQuery());
        }
    }

    /**
     * @see com.zallador.cis.server.serialization.ISerializableBinding#loadFromDataSource()
     */
    public void loadFromDataSource() {
        // A binding that has no NDO yet has nothing to reload.
        if (m_ndo == null) {
            // silently do nothing
            return;
        }

        // Only subclasses that implement IDataBinding and answer true from reactOnDataBinding
        // trigger a reload.
        if (m_dataBindingInterface && ((IDataBinding)this).reactOnDataBinding()) {
            // call the original retrieval method to fill the NDO with data
            m_ndo.reload(m_ndo.getDataObject());
        }
    }

    /**
     * No state is serialized by this binding.
     * 
     * @see com.zallador.cis.server.serialization.ISerializableBinding#serializeState()
     * @return <code>null</code>, MUST NOT return a value
     */
    public ISerAdapterItem serializeState() {
        // Returning null keeps this binding out of serialized state.
        return null;
    }

    /**
     * This is a no-operation.
     * 
     * @see com.zallador.cis.server.serialization.ISerializableBinding#deserializeState(ISerAdapterItem)
     */
    public void deserializeState(ISerAdapterItem inState) {
    }

    /**
     * @see com.zallador.cis.server.serialization.ISerializableBinding#beforeDataSourceChange()
     */
    public void beforeDataSourceChange() {
        // MUST NOT serialize custom data
    }

    /**
     * Injects the context <code>NDO</code>, respectively the corresponding <code>NDOObject</code> representing it
     * 
     * @param inNDO The context <code>NDO</code>
     */
    public void setNDO(INDOObject inNDO) {
        // The NDO is assigned before reactOnInit so that the hook can already reach it through
        // findNDO.
        m_ndo = inNDO;
        if (m_dataBindingInterface) {
            ((IDataBinding)this).reactOnInit();
        }
    }

    /**
     * @see com.zallador.cis.server.serialization.ISerializableBinding#discard()
     */
    public void discard() {
        // The hook runs before the property lists are released, so it still sees them.
        if (m_dataBindingInterface) {
            ((IDataBinding)this).reactOnDiscard();
        }

        // Release this binding's resources
        if (m_ndoOnlyProps != null && !m_ndoOnlyProps.isEmpty()) {
            m_ndoOnlyProps.clear();
        }
        // Afterwards m_ndoOnlyProps is null, not the empty-set default that
        // findDynamicAccessProperties depends on.
        m_ndoOnlyProps = null;
        m_dynamicAccessProps = null;
    }

    /**
     * @see com.zallador.cis.server.IDynamicAccessFindValidValues#findValidValuesFor(java.lang.String)
     */
    public ValidValueLine[] findValidValuesFor(String inPropName) {
        // This assumes an NDO has been injected and that its graph's adapter is an
        // AbstractNDOAdapter.
        AbstractNDOAdapter adapter = (AbstractNDOAdapter)m_ndo.getGraph().getAdapter();

        // Only the first letter is upper-cased. For example, "status" becomes
        // "findValidValuesForStatus" after the query. An empty property name throws.
        String searchName = StringMgmt.toUpperCase(inPropName.substring(0, 1)) + inPropName.substring(1);
        String methodName = NDOUtil.generateMethodName(m_ndo.getQuery() + ".findValidValuesFor" + searchName);
        if (ServerLog.inDebugMode())
            ServerLog.append("D", "Delegating valid values request from NDOObjectBinding to abstract NDO adapter");
        // The adapter call has to run first, because findValidValues reads back what that call
        // produced.
        adapter.invokeMethod(methodName, m_ndo.getQuery());
        return adapter.findValidValues();
    }
}
