/*
 * Wraps one user-created adapter on the server and moves its state to and from the client in a
 * compact record format of one-letter tags followed by fixed-width length fields. The constructor
 * loads the adapter class, falling back to a GenericAdapter, gives it page and session settings,
 * runs init() and attaches the listeners named in the page presets. getDataAsXML walks the
 * adapter's getters, dynamic properties and XML data through appendData into a path-keyed model.
 * When the client's delta id matches, it compares that model with the previous one before encoding
 * it. setDataAsXML parses posted tags and applies them through setters in three ordered passes.
 * Adapter calls run between pushContextClassLoader and popContextClassLoader, and the adapter's
 * phase error handlers decide which failures are rethrown.
 */
package com.zallador.cis.server;

import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.file.CSVManager;
import com.zallador.cis.server.serialization.SerAdapter;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.util.DataFormatter;
import com.zallador.cis.util.PropertyValue;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.UniqueIdMgmt;
import com.zallador.cis.xml.XMLProperty;
import com.zallador.cis.xml.XMLString;
import com.zallador.cis.xml.XMLTag;
import com.zallador.cis.xmldata.IXMLDataManager;
import com.zallador.cis.xmldata.XMLDataManagerFactory;
import com.zallador.cis.xmldata.filebased.XMLDataReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
*
* The class exists on server side. For each adapter which is instantiated by an user, exists an instance of
* the class InteractionModel. The class knows how to call the adapter to retrieve data in XML or set data
* from XML.
*
*/
public class InteractionModel implements IServerLogConstants {

	// set as soon as the license texts have been read for this model
	private boolean s_licensedChecked = false;
   
    /**
     * Links a set request to the following get request. changedProperties maps each property name
     * the client posted to itself. deltaModelId is the id the client echoed back.
     * getDataAsXMLInternally reads both: it produces a delta only when deltaModelId equals
     * m_modelDeltaId, and it removes names from changedProperties while comparing models.
     */
    public class SetDataResult {
        public Hashtable changedProperties;
        public String deltaModelId;
    }

    /**
     * One name/value pair taken from a posted "p" tag or from a pageInitParam entry. It is queued
     * in one of the three lists of setDataAsXMLInternally and applied when that list's pass runs.
     */
    public class PropertyChange {
        public String propertyName;
        public String propertyValue;
    }

    /**
     * Static, so the extended simple data type classes from CISConfig are registered by the first
     * model constructed, and by no later one. The flag is set before the loop runs, so a class
     * that fails to load is not retried.
     */
    private static boolean s_extendedSimpleDataTypeClassesLoaded = false;

    /**
     * Tags and attribute names of the wire format. An output property record is its tag, a 2-digit
     * name length, a value length of 5 digits (10 for the _LONG tags), then the name and the
     * value. "k" marks a removed path and "l" a full response; both are written as literals in
     * getDataAsXMLInternally. PROP_NAME, PROP_VALUE and PROP_DELTAMODELID are the attributes read
     * from incoming tags.
     */
    private static String
        TAG_PROPERTY = "p",
        TAG_ABBREVIATED_PROPERTY = "q",
        TAG_PROPERTY_LONG = "z",
        TAG_ABBREVIATED_PROPERTY_LONG = "w",
        TAG_SUBPROPERTY_BEGIN = "b",
        TAG_SUBPROPERTY_END = "c",
        TAG_DELTAMODELID = "x",
        TAG_ARRAY = "a",
        TAG_ROW = "o",
        TAG_ROWPROPERTY = "r",
        TAG_ABBREVIATION = "s",
        PROP_NAME = "n",
        PROP_VALUE = "v",
        PROP_DELTAMODELID = "x";

    private String m_modelName;
    private String m_modelId;
    private String m_pageFileName;
    private String m_pageFileNameWithoutExtension;
    /**
     * Non-null only when the page file name is a StartDynamicPage request (see setPageFileName). A
     * non-null value switches access path checks in appendData, and the preset lookup in
     * setDataAsXMLInternally, to the session's dynamic page definition.
     */
    private String m_dynamicPageName;
    /**
     * Id sent with the last response. It is replaced on every collection. It starts empty, so a
     * first request that carries no id (null) fails the equality test in getDataAsXMLInternally
     * and gets a full response.
     */
    private String m_modelDeltaId = "";
    private String m_application;
    private boolean m_markedForDestroy = false;
    /**
     * Maps each absolute property path, such as "items[0].name", to its AdapterLine from the last
     * collection. It is the baseline for the next delta comparison, and destroy clears it.
     */
    private Hashtable m_previousModel;
    private IAdapter m_object;
    /**
     * Every preset value applied at a beginning of data transfer is appended here so that
     * resetAccesspathPropertyValues can apply it again. Nothing in this class removes entries.
     */
    private ArrayList m_presetProperties = new ArrayList();
    private InteractionProcess m_interactionProcess;
    private ClassLoader m_loader;
    /**
     * Default before the first passivate. passivate sets it to the session stamp counter plus one,
     * and deserialize sets it to the counter itself.
     */
    private long m_stamp = 1000; // default value
    /**
     * XML data object found for the adapter during the top-level appendData call. The XML branch
     * of appendData and getPropertyValue read it for "XML:" properties, and destroy nulls it.
     */
    private IDynamicAccess m_xmlData;
    /**
     * When true, getNameOutOfGetMethod also turns "is" methods into property names; when false,
     * only "get" methods yield names. The constructor reads it from CISConfig.
     */
    private boolean m_accessIsMethods;
    /**
     * Holds the method name only while invokeMethod runs. Every exit path, including failures,
     * resets it to null.
     */
    private String m_currentlyProcessedMethod;

	/**
	 * License and comment texts shared by all models through the static getters below.
	 * checkLicense fills them with line breaks removed. They stay null until a model for an
	 * adapter other than DummyAdapter has been constructed.
	 */
	private static String s_text = null;
	private static String s_text2 = null;
	private static String s_text3 = null;
	private static String s_cmt2 = null;
	private static String s_cmtPermanent = null;
	

/**
 * Returns the constant true; no state is consulted.
 */
public static boolean getConfMask() {
	return true;
}

/**
 * Returns the first text stored by checkLicense. It is null if no model has read the texts yet.
 * The four getters below behave the same way for their own fields.
 */
public static String getText() {
	return s_text;
}

public static String getText2() {
	return s_text2;
}

public static String getText3() {
	return s_text3;
}

public static String getCmt2() {
	return s_cmt2;
}

public static String getCmtPermanent() {
	return s_cmtPermanent;
}


    /**
     * Null until a top-level getDataAsXML collection has found XML data for this adapter. It also
     * stays null when the lookup fails, and destroy sets it back to null.
     */
    public IDynamicAccess getXmlData() {
        return m_xmlData;
    }
    
    /**
     * Static switch read by pushContextClassLoader and popContextClassLoader for every model. Each
     * constructor assigns it from CISConfig after its own push, so before the first model reaches
     * that assignment the thread's context loader is left unchanged.
     */
    private static boolean m_switchcontextclassloader;
    
    /**
     * Creates and configures the adapter in a fixed order: register extended data types, read the
     * license texts, instantiate the class, push its class loader, hand over ids, page,
     * application and popup settings, then run init(). Debug settings and pLibs are stored in the
     * session context only when init() runs. skipInit leaves out both the session settings and
     * init(). makeCurrent marks the new adapter as the one being processed. A null params is
     * replaced by default parameters. The page file fields used for access checks are set only by
     * setPageFileName or deserialize.
     */
    public InteractionModel(String modelName, InteractionProcess interactionProcess, String modelId, InteractionAdapterInitParams params, ClassLoader loader, boolean makeCurrent, boolean skipInit) {
        m_modelName = modelName;
        if (params == null) {
            params = new InteractionAdapterInitParams();
        }

        // A class that fails to load or register is logged and the loop continues, so one bad name
        // does not stop the others from being registered.
        if (!s_extendedSimpleDataTypeClassesLoaded) {
            s_extendedSimpleDataTypeClassesLoaded = true;
            String[] simpleDatatypeClassNames = CISConfig.getInstance().getSimpleDataTypeClassNames();
            for (int i = 0; i < simpleDatatypeClassNames.length; i++) {
                try {
                    ServerLog.append("I", "InteractionAdapter.checkIfValueClassIsObject(): registering extended simple data type " + simpleDatatypeClassNames[i]);
                    Class clazz = Class.forName(simpleDatatypeClassNames[i]);
                    InteractionSessionMgr.s_singleton.registerPropertyAccessSimpleDatatypeExtension(clazz);
                } catch (Throwable e) {
                    ServerLog.appendException(e);
                }
            }
        }
        
        // Must be set before findClassForModelName and the listener lookup, because both load
        // classes through this loader.
        m_loader = loader;
        
		// license texts are read once per model, except for the dummy adapter
		if (s_licensedChecked == false && !modelName.equals("DummyAdapter")) {
			checkLicense(interactionProcess);
			s_licensedChecked = true;
		}      

        ClassLoader contextClassLoader = null;
        try {

            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "InteractionAdapter: Creating adapter instance of class " + modelName);
            }

            // findClassForModelName may return the GenericAdapter of the package instead of the
            // named class. newInstance needs an accessible no-argument constructor. The push comes
            // after creation because the loader to switch to is the adapter's own class loader.
            m_object = (IAdapter)findClassForModelName(modelName).newInstance();
            
         contextClassLoader = pushContextClassLoader(m_object);

            m_interactionProcess = interactionProcess;
            m_modelId = modelId;
            m_object.setPageInitParamMap(params.initParamMap);
            m_object.setInteractionAdapterId(modelId);
            m_object.setAdapterName(modelName);
            // m_application keeps only a non-blank value, but the adapter's setApplication below
            // receives params.application as given, even when it is null or blank.
            if (params.application != null && !params.application.isBlank()) {
                m_application = params.application;
            }
            m_object.setApplication(params.application);
            m_object.setPageName(params.pageName);
            m_object.setPageFileName(params.pageFileName);
            m_object.setIsPopup(params.isPopup);
            m_object.setInteractionProcess(interactionProcess);
            // Only when requested is the new adapter registered through its own
            // setCurrentlyProcessedAdapter.
            if (makeCurrent) {
                m_object.setCurrentlyProcessedAdapter(m_object);
            }
            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "InteractionAdapter: Calling init-method of adapter " + modelName);
            }
            if (!skipInit) {
                // debugging settings are stored before init() is called
                if (params.debugClientId != null &&  params.debugClientId.length() > 0) {
                    SessionContext context = InteractionSessionMgr.s_singleton.findCISessionContext(m_interactionProcess.getSessionId());
                    // -- Store the DebugClientId, DebugHost and DebugPort in the session context
                    context.setDebugClientId(params.debugClientId);
                    context.setDebugHost(params.debugHost);
                    context.setDebugPort(params.debugPort);
                }
                if (params.pLibs != null && !params.pLibs.isBlank()) {
                    InteractionSessionMgr.s_singleton.findCISessionContext(m_interactionProcess.getSessionId()).setPLibs(params.pLibs);
                }
                // Failures thrown by init() reach the outer catches, where
                // handleErrorDuringInitPhase decides whether the constructor throws.
                m_object.init();
            }
            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "InteractionAdapter: creating adapter listeners");
            }
            
            // Assigned on every construction. Because the field is static, the value read by the
            // latest constructor governs loader switching for all models.
            m_switchcontextclassloader = CISConfig.getInstance().getSwitchContextClassLoader();

         // Listener setup has its own catch. A failure is logged as a warning and construction
         // goes on: listeners created before the failure stay attached, and the rest of the list
         // is skipped.
         try {
             String fileName = params.pageFileName;
             if (fileName != null) {
                // Only ".html" is removed here, for the preset lookup; for example, "order.html"
                // becomes "order". setPageFileName strips ".htm" as well.
                if (fileName.endsWith(".html")) {
                    fileName = fileName.substring(0, fileName.length() - 5);
                }
    
             PropertyValue[] presetPropertyValues = CheckAccessPath.getInstance().findPresetPropertyValues(params.application, fileName);
             for (int i = 0; i < presetPropertyValues.length; i++) {
                 // Only the first preset with access path cit_adapterlisteners is used, because of
                 // the break below. Its value is a CSV list of class names. The casts to Adapter
                 // require the adapter to extend Adapter; a ClassCastException lands in the
                 // listener catch.
                 if ("cit_adapterlisteners".equals(presetPropertyValues[i].m_accessPath)) {
                     String[]listenerClasses = CSVManager.decodeString(presetPropertyValues[i].m_value);
                     // create the adapter listener objects
                     for (int j = 0; j < listenerClasses.length; j++) {
                         ServerLog.append("I", "InteractionAdapter: creating adapter listener " + listenerClasses[j]);
                         // Loaded through m_loader without static initialization. The listener is
                         // added to the adapter first and then initialised with it.
                         IAdapterListener listener = (IAdapterListener)Class.forName(listenerClasses[j], false, m_loader).newInstance();
                         ((Adapter)m_object).addAdapterListener(listener);
                         listener.init((Adapter)m_object);
                     }
                     break;
                 }
            }}
        } catch (Throwable e) {
            ServerLog.append("W", "Initialization of Adapter Listeners failed.");
            ServerLog.appendException(e);
        }

        } catch (AdapterNotAvailableError e) {
            // AdapterNotAvailableError passes through unchanged. A ClassNotFoundException from the
            // class lookup becomes a DelegateError without consulting the adapter, which does not
            // exist at that point.
            throw e;
        } catch (ClassNotFoundException ex) {
            throw new DelegateError(ex);
        } catch (RuntimeException e) {
            // For runtime exceptions and other throwables, the adapter's handler decides when an
            // adapter exists. If it returns false, construction completes with the adapter left as
            // far as initialisation got.
            boolean rethrow = true;
            if (m_object != null) {
                rethrow = m_object.handleErrorDuringInitPhase(e);
            }
            if (rethrow) {
                throw e;
            }
        } catch (Throwable e) {
            boolean rethrow = true;
            if (m_object != null) {
                rethrow = m_object.handleErrorDuringInitPhase(e);
            }
            if (rethrow) {
                throw new DelegateError(e);
            }
        } finally {
         // Runs on every exit path. If creation failed before the push, contextClassLoader is
         // still null and the pop leaves the thread unchanged.
         popContextClassLoader(contextClassLoader);
        }

        try {
            // If reading the flag fails, m_accessIsMethods keeps its default false, so only "get"
            // methods name properties.
            m_accessIsMethods = CISConfig.getInstance().getAccessIsMethods();
        } catch (Throwable e) {
            ServerLog.append("E", "ERROR while calling CISConfig.getInstance().getUseIsMethods()");
            ServerLog.appendException(e);
        }
    }

    public long getStamp() {
        return m_stamp;
    }

    public void setStamp(long value) {
        m_stamp = value;
    }

    public boolean getMarkedForDestroy() {
        return m_markedForDestroy;
    }

    public void markForDestroy() {
        m_markedForDestroy = true;
    }

    /**
     * Lets the adapter release its resources, then drops every reference. Later calls that reach
     * m_object or m_interactionProcess fail, so a destroyed model must not be used again.
     */
    public void destroy() {
        if (ServerLog.inDebugMode()) {
            ServerLog.append("D", "InteractionAdapter: Destroying adapter of instance " + getClass().getName());
        }
        if (m_object != null) {
            m_object.destroy();
        }
        m_object = null;
        m_interactionProcess = null;
        m_previousModel = null;
        m_loader = null;
        m_xmlData = null;
    }

    public IAdapter getInteractionObject() {
        return m_object;
    }

    /**
     * Errors are reported to handleErrorDuringGetPhase but rethrown whatever it returns.
     * getDataAsXML, by contrast, lets the handler swallow them.
     */
    public void reactOnRequestProcessingStart(int requestId) {
        ClassLoader contextClassLoader = pushContextClassLoader(m_object);
        try {
            m_object.reactOnRequestProcessingStart(new RequestInfo(requestId));
        } catch (AdapterNotAvailableError e) {
            throw e;
        } catch (RuntimeException e) {
            m_object.handleErrorDuringGetPhase(e);
            throw e;
        } catch (Error e) {
            m_object.handleErrorDuringGetPhase(e);
            throw e;
        } finally {
         popContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Returns "" when the adapter's get-phase handler returns false for an error. The loader is
     * pushed here and again inside getDataAsXMLInternally; the two pops run in reverse order, so
     * the thread ends with its original loader.
     */
    public String getDataAsXML(boolean delta, SetDataResult setDataResult, String postDataXML) {
        ClassLoader contextClassLoader = pushContextClassLoader(m_object);
        try {
            return getDataAsXMLInternally(delta, setDataResult, postDataXML);
        } catch (AdapterNotAvailableError e) {
            throw e;
        } catch (RuntimeException e) {
            if (m_object.handleErrorDuringGetPhase(e)) {
                throw e;
            }
        } catch (Error e) {
            if (m_object.handleErrorDuringGetPhase(e)) {
                throw e;
            }
        } finally {
         popContextClassLoader(contextClassLoader);
        }
        return "";
    }

    // result of setDataAsXML call is used for generating delta content
    private String getDataAsXMLInternally(boolean delta, SetDataResult setDataResult, String postDataXML) {
        // collects one model line per property (name and value as string)
        // and appends a newly created deltaModelId

        ClassLoader contextClassLoader = pushContextClassLoader(m_object);
        // Builds the encoded response in this order: removed-path records ("k") for a delta, or
        // "l" for a full response; then abbreviation records ("s"); then value and subproperty
        // records; then the new delta id.
        try {
            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "InteractionAdapter: collecting data from adapter");
            }
            // Only a destroyed model reaches this point with a null adapter; it answers with an
            // empty string.
            if (m_object == null) {
                return "";
            }
            Hashtable properties = null;
            String changedModelId = null;
            // setDataResult comes from the setDataAsXML call of the same request. A null result
            // means no posted names and no echoed delta id, so no delta is possible.
            if (setDataResult != null) {
                properties = setDataResult.changedProperties;
                changedModelId = setDataResult.deltaModelId;
            }
            // A delta is valid only against the model the client last received. For example,
            // m_modelDeltaId "17" with an echoed "16", or with no id, turns delta off and the
            // whole model is sent.
            if (delta && !m_modelDeltaId.equals(changedModelId)) {
                delta = false;
            }
            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "InteractionAdapter: calling reactOnDataCollectionStart");
            }
            // The collection callbacks enclose appendData. appendData starts at the adapter with
            // an empty base name and no restriction. It fills newModel (path to AdapterLine) and
            // lines, an ordered list of SequenceLines: type 0 for a value, 1 for the begin of a
            // subproperty, 2 for its end.
            m_object.reactOnDataCollectionStart();
            Hashtable newModel = new Hashtable();
            ArrayList lines = new ArrayList();
            appendData(m_object, "", null, newModel, lines);
            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "InteractionAdapter: calling reactOnDataCollectionEnd");
            }
            m_object.reactOnDataCollectionEnd();
            // Adapter subclasses get an extra internal hook after the public end-of-collection
            // callback.
            if (m_object instanceof Adapter) {
                ((Adapter)m_object).reactOnDataCollectionEndInternal();
            }

            // The filter may change lines in place. Model lines it flags wasChanged are put into
            // newModel again under the sequence line name. The delta comparison below only ever
            // sets the flag to true, so a filter's flag also keeps that line in a delta response.
            IFilterDataCollection filterDataCollection = m_object.findFilterDataCollection();
            if (filterDataCollection != null) {
                filterDataCollection.filterPropertyValues(lines);
                // collect any changes made by the filter in the new model, to get the correct delta-model running
                for (Object lineObj : lines) {
                    SequenceLine sLine = (SequenceLine) lineObj;
                    if (sLine.refModelLine != null) {
                        if (sLine.refModelLine.wasChanged) {
                            newModel.put(sLine.name, sLine.refModelLine);
                        }
                    }
                }
            }

            StringBuffer sb = new StringBuffer();
            if (delta) {
                if (ServerLog.inDebugMode()) {
                    ServerLog.append("D", "InteractionAdapter: only deltas to be passed back as response");
                }

                // in delta mode, compare old model data to newly build model data
                // and mark changed entries in the new model
                Vector removed = new Vector();

                // Without a previous model (for example after destroy), nothing is flagged in this
                // comparison, and only lines already flagged by a filter pass the filtering step
                // below.
                Hashtable oldModel = getPreviousModel();
                if (oldModel != null) {
                    // First pass over the old model. A path missing from the new model is recorded
                    // as removed; a path whose string value differs is flagged. In both cases the
                    // name is removed from the caller's changedProperties table, which is mutated
                    // here.
                    Enumeration propertyNames = oldModel.elements();
                    while (propertyNames.hasMoreElements()) {
                        AdapterLine oldLine = (AdapterLine)propertyNames.nextElement();
                        AdapterLine newLine = (AdapterLine)newModel.get(oldLine.name);
                        if (newLine == null) { // Entry deleted
                            removed.addElement(oldLine);

                            if (properties != null) {
                                properties.remove(oldLine.name);
                            }

                        } else {
                            if (!newLine.value.equals(oldLine.value)) {
                                // Value of entry changed, send change to client
                                newLine.wasChanged = true;

                                if (properties != null) {
                                    properties.remove(oldLine.name);
                                }
                            }
                        }
                    }
                    // check new Elements which are not in the old model
                    // they have to send to the client
                    propertyNames = newModel.elements();
                    // Second pass over the new model. Paths absent before are flagged. An
                    // unchanged path is flagged when the client posted it in this request.
                    // Example: the old value is "ABC", the client posts "abc", and the setter
                    // stores "ABC" again; the value is unchanged, but it is still sent, so the
                    // client's field is corrected.
                    while (propertyNames.hasMoreElements()) {
                        AdapterLine newLine = (AdapterLine)propertyNames.nextElement();
                        AdapterLine oldLine = (AdapterLine)oldModel.get(newLine.name);

                        if (oldLine == null) {
                            newLine.wasChanged = true;
                        } else {
                            // properties that were set by the client are sent back as well
                            if (properties != null) {
                                if (properties.get(newLine.name) != null) {
                                    // was set in setDataXml
                                    newLine.wasChanged = true;
                                }
                            }
                        }
                    }
                }
                // send element with information about removed properties
                for (Object removedObj : removed) {
                    AdapterLine removeLine = (AdapterLine) removedObj;
                    // Each removed path becomes "k", a 2-digit length and the path. These records
                    // precede all other records of the delta response.
                    sb.append("k" + StringMgmt.getLength(removeLine.name, 2) + removeLine.name);
                }


                // remove every element from splitted list, which was not changed
                ArrayList filteredLines = new ArrayList();

                // Value lines survive only when flagged. Begin and end markers are all kept here,
                // and the pairs left empty are removed by the loop below.
                for (Object lineObj : lines) {
                    SequenceLine pline = (SequenceLine) lineObj;
                    if (pline.type == 0) {
                        if (pline.refModelLine.wasChanged == true) {
                            filteredLines.add(pline);
                        }
                    } else {
                        // add every lineType not depending on a property
                        // type1 = start subproperty, type2 = end subproperty
                        filteredLines.add(pline);
                    }
                }
                lines = filteredLines;
            } else {
                // A full response starts with the "l" marker, and every collected line is encoded.
                if (ServerLog.inDebugMode()) {
                    ServerLog.append("D", "InteractionAdapter: everything (no deltas!) passed back as response");
                }

                // in non-delta mode everything is sent
                sb.append("l");
            }
            // --- remove all subproperties which contain no lines
            boolean runAgain;
            // Each pass removes begin/end pairs that are directly adjacent, scanning backwards; j
            // stops at 1 because index 0 has no predecessor. Nested empty groups need more passes.
            // For b(a) b(x) c c, the first pass removes the inner pair, the outer pair becomes
            // adjacent, and runAgain makes a second pass remove it.
            do {
                runAgain=false;

                for (int j = (lines.size() - 1); j > 0; j--) {
                    SequenceLine spline = (SequenceLine)lines.get(j);
                    if (spline.type == 2) { // end of subproperty
                        SequenceLine apline = (SequenceLine)lines.get(j - 1);
                        if (apline.type == 1) { // begin of subproperty
                            lines.remove(j);
                            lines.remove(j - 1);
                            j--;
                            runAgain=true;
                        }
                    }
                }
            } while (runAgain);



            // create intermediate list with abbreviated names for properties
            // with same name
            ArrayList abbreviationList = new ArrayList();
            // Each distinct end property name gets a counter created with the next sequential id,
            // "0", "1" and so on. A name's abbreviation record is produced once, when its second
            // occurrence is counted. For names x, y, x: x gets id 0 and y id 1, and the third line
            // adds one record for x.
            HashMap propertyMap = new HashMap();
            int nextId = 0;
            for (Object lineObj : lines) {
                SequenceLine pline = (SequenceLine)lineObj;
                if (pline.type == 0) {
                    String propertyTag = pline.refModelLine.endPropertyName;
                    // checking if the property name is already in the list
                    SequenceLinePropertyCount pcount = (SequenceLinePropertyCount)propertyMap.get(propertyTag);
                    if (pcount == null) {
                        pcount = new SequenceLinePropertyCount(""+nextId);
                        propertyMap.put(propertyTag, pcount);
                        nextId++;
                    }
                    pcount.increase();
                    pline.propertyCount = pcount;

                    // if it is the second time a property name is shown, an abbreviation is assigned to the property name
                    if (pcount.getCounter() == 2) {

                        AbbreviationInfo abbr = new AbbreviationInfo();
                        abbr.propertyName = propertyTag;
                        abbr.abbreviation = pcount.getAbbreviation();
                        abbreviationList.add(abbr);
                    }
                }
            }

            // --- add all needed abbreviations in the view-buffer
            for (Object abbrObj : abbreviationList) {
                // All abbreviation records are written before any value record, so the client
                // knows each abbreviation before it is used.
                AbbreviationInfo abbr = (AbbreviationInfo) abbrObj;
                // Format is s(1)(2)(3)(4)
                // 1 - length of abbreviation
                // 2 - length of property name
                // 3 - abbreviation itself
                // 4 - property name
                sb.append(TAG_ABBREVIATION + StringMgmt.getLength(abbr.abbreviation, 1) + StringMgmt.getLength(abbr.propertyName, 2) + abbr.abbreviation + abbr.propertyName);
            }

            for (Object lineObj : lines) {
                SequenceLine pline = (SequenceLine)lineObj;
                if (pline.type == 0) {
                    // Counts are complete before this loop, so every occurrence of a name seen at
                    // least twice, its first included, is written in abbreviated form. A value of
                    // 99999 characters fits the 5-digit length of "p" and "q"; one of 100000
                    // characters needs six digits and uses "z" or "w" with a 10-digit length.
                    AdapterLine line = pline.refModelLine;

                    SequenceLinePropertyCount pcount = pline.propertyCount;

                    // if the length of the property value is 100.000 or longer,
                    // different tags are used to allow more digits in the length field

                    if ((line.value != null) && (line.value.length() >= 100000)) {
                        // A counter of 1 means the name appears only once in this response, so the
                        // full name is written instead of an abbreviation.
                        if (pcount.getCounter() <= 1) {
                            sb.append(TAG_PROPERTY_LONG + StringMgmt.getLength(line.endPropertyName, 2) + StringMgmt.getLength(line.value, 10) + line.endPropertyName+line.value);
                        } else {
                            sb.append(TAG_ABBREVIATED_PROPERTY_LONG + StringMgmt.getLength(pcount.getAbbreviation(), 2) + StringMgmt.getLength(line.value, 10) + pcount.getAbbreviation() + line.value);
                        }
                    } else {
                        if (pcount.getCounter() <= 1) {
                            sb.append(TAG_PROPERTY + StringMgmt.getLength(line.endPropertyName, 2) + StringMgmt.getLength(line.value, 5) + line.endPropertyName+line.value);
                        } else {
                            sb.append(TAG_ABBREVIATED_PROPERTY + StringMgmt.getLength(pcount.getAbbreviation(), 2) + StringMgmt.getLength(line.value, 5) + pcount.getAbbreviation() + line.value);
                        }
                    }
                } else if (pline.type == 1) {
                    // A begin record carries the segment name, for example "items[0]" or
                    // "address". An end record is the bare tag; nesting shows which group it
                    // closes.
                    sb.append(TAG_SUBPROPERTY_BEGIN + StringMgmt.getLength(pline.name,2) + pline.name);
                } else if (pline.type == 2) {
                    sb.append(TAG_SUBPROPERTY_END);
                }
            }
            // A new id is made for every response, full or delta. The client must send it back
            // with its next post for the next response to be a delta.
            m_modelDeltaId = ""+UniqueIdMgmt.createSessionUniqueId();
            sb.append(TAG_DELTAMODELID + StringMgmt.getLength(m_modelDeltaId, 2) + m_modelDeltaId);

            // The full collected model becomes the baseline, even after a delta response, so the
            // next comparison sees every path and not only the ones sent.
            setPreviousModel(newModel);
            return sb.toString();

        } finally {
         popContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Recursive walk of obj. Getters come first, then dynamic properties, then, at top level only,
     * XML data properties. baseObjectName is the indexed absolute prefix ending in a dot.
     * restrictObjectName is the unindexed access path of the enclosing property, used for access
     * checks. Example: getItems returns two objects that each have getName. The leaf paths are
     * "items[0].name" and "items[1].name", and both share the access path "items.name".
     */
    private void appendData(Object obj, String baseObjectName, String restrictObjectName, Hashtable newModel, ArrayList lines) {

        if (ServerLog.inDebugMode()) {
            ServerLog.append("D", "InteractionAdapter.appendData: baseObjectName =" + baseObjectName);
        }
        if (ServerLog.inDebugMode()) {
            ServerLog.append("D", "InteractionAdapter.appendData: restrictObjectName =" + restrictObjectName);
        }

        boolean checkAccessPathIsNeeded = true;

        if (obj == null) {
            return;
        }

        // Getter methods come from InteractionRepository; getNameOutOfGetMethod below turns each
        // one into a property name.
        Method[] getMethods = InteractionRepository.getGetMethodsForObject(obj);

        String[] dynamicPropertyNames;
        boolean supportDynamicProperties = false;
        if (obj instanceof IDynamicAccess) {
            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "InteractionAdapter.appendData: this object support the IDynamicAccess interface");
            }
            // A null array means the object offers no dynamic properties. Only a non-null result
            // enables the dynamic index range of the loop below.
            dynamicPropertyNames = ((IDynamicAccess)obj).findDynamicAccessProperties();
            if (dynamicPropertyNames == null) {
                dynamicPropertyNames = new String[0];
            } else {
                supportDynamicProperties = true;
            }
        } else {
            dynamicPropertyNames = new String[0];
        }

        String[] xmlPropertyNames = new String[0];

        // The XML data lookup happens only in the top-level call, which has an empty base name,
        // and the result is stored in m_xmlData. Nested objects contribute no XML properties. A
        // lookup failure is logged and leaves the XML list empty.
        if (baseObjectName.length() == 0) {
            IXMLDataManager xmlDataManager = XMLDataManagerFactory.getInstance(m_interactionProcess.getSessionId());
            if (xmlDataManager != null) {
                try {
                    m_xmlData = xmlDataManager.findXMLData(m_object);
                    xmlPropertyNames = m_xmlData.findDynamicAccessProperties();
                    if (xmlPropertyNames == null) {
                        xmlPropertyNames = new String[0];
                    }
                } catch (Throwable e) {
                    ServerLog.appendException(e);
                }
            }

        }

        // One loop index covers three consecutive ranges. With 3 getters, 2 dynamic names and 1
        // XML name, sum is 6: i 0 to 2 are getters, 3 and 4 are dynamic properties, and 5 reads
        // xmlPropertyNames[5 - 3 - 2], that is [0].
        int sum = getMethods.length + dynamicPropertyNames.length + xmlPropertyNames.length;
        for (int i = 0; i < sum; i++) {
            Method method = null;
            String dynamicPropertyName = null;
            String xmlPropertyName = null;

            if (i < getMethods.length) {
                method = getMethods[i];
            } else if (supportDynamicProperties && (i - getMethods.length) <= dynamicPropertyNames.length - 1) {
                dynamicPropertyName = dynamicPropertyNames[i - getMethods.length];
            } else {
                xmlPropertyName = xmlPropertyNames[i - getMethods.length - dynamicPropertyNames.length];
            }

            Object value = null;
            String name;
            if (method != null) {
                name = getNameOutOfGetMethod(getMethods[i]);
            } else if (dynamicPropertyName != null) {
                name = dynamicPropertyName;
            } else {
                // The XMLDataReference prefix in the name is the same prefix
                // invokeMethodInternally strips to route calls to the XML data object.
                name = XMLDataReference.PREFIX_XML + xmlPropertyName;
            }

            String accessPath;
            // Child access paths build on the parent's unindexed path, so every array element is
            // checked under the same path.
            if (restrictObjectName == null) {
                accessPath = name;
            } else {
                accessPath = restrictObjectName + "." + name;
            }

            // Pre-check before the getter is called, for getters only. It applies when the
            // declared return type is an array or a non-simple object, or to any non-array
            // property below a dspIts path. A rejected property is skipped without calling its
            // getter.
            if (checkAccessPathIsNeeded) {
                // first check the access path
                Class returnClass = null;

                if (method != null) {
                    returnClass = method.getReturnType();
                }

                if (returnClass != null) {
                    boolean suppressdspIts = false;
                    boolean isArray = returnClass.isArray();

                    if (!isArray) {
                        // non-array properties below a dspIts path are checked as well
                        suppressdspIts = (restrictObjectName != null && restrictObjectName.indexOf("dspIts") >= 0);
                    }

                    if (isArray || suppressdspIts || checkIfValueClassIsObject(returnClass)) {
                        boolean accept = true;

                        // Static pages are checked by application and page file name using
                        // m_loader. Dynamic pages are checked against the session's definition,
                        // except in the dspIts case, where accept stays true.
                        if (m_dynamicPageName == null) {
                            accept = CheckAccessPath.getInstance().checkAccessPath(
                                m_application, m_pageFileNameWithoutExtension, accessPath, m_loader,
                                m_object.findAccessPathExtensions());
                        } else if (!suppressdspIts) {
                            accept = CheckAccessPath.getInstance().checkAccessPath(
                                m_dynamicPageName, accessPath, m_interactionProcess.getSession(),
                                m_object.findAccessPathExtensions());
                        }

                        if (!accept) {
                            if (suppressdspIts && ServerLog.inDebugMode()) {
                                ServerLog.append("D", "InteractionAdapter.appendData: suppress dspIts property " + name);
                            }
                            continue;
                        }
                    }
                }
            }


            if (method != null) {
                if (ServerLog.inDebugMode()) {
                    ServerLog.append("D", "InteractionAdapter.appendData: accessing property: " + name);
                }

                // exclude this get method for this object
                if (InteractionRepository.checkIfGetMethodIsExcluded(obj, getMethods[i])) {
                    continue;
                }

                // Runtime exceptions and errors thrown by the getter come back unwrapped from
                // getValueOutOfGetMethod and abort the whole collection. The value then passes
                // through any registered converter.
                value = processPropertyAccessConverter(getValueOutOfGetMethod(obj, getMethods[i]));
                if (ServerLog.inDebugMode()) {
                    ServerLog.append("D", "InteractionAdapter.appendData: value is          : " + value);
                }
            } else if (dynamicPropertyName != null) {
                if (ServerLog.inDebugMode()) {
                    ServerLog.append("D", "InteractionAdapter.appendData: accessing property: " + name);
                }
                value = processPropertyAccessConverter(((IDynamicAccess)obj).getPropertyValue(name));
                if (ServerLog.inDebugMode()) {
                    ServerLog.append("D", "InteractionAdapter.appendData: value is          : " + value);
                }
            } else {
                if (ServerLog.inDebugMode()) {
                    ServerLog.append("D", "InteractionAdapter.appendData: accessing XML property: " + name);
                }
                value = processPropertyAccessConverter(m_xmlData.getPropertyValue(xmlPropertyName));
                if (ServerLog.inDebugMode()) {
                    ServerLog.append("D", "InteractionAdapter.appendData: value is          : " + value);
                }
            }

            // Classification uses the runtime value, not the declared type. Arrays and objects are
            // checked against the access path again here, which also covers dynamic and XML
            // properties and getters with a simple declared type.
            Class valueClass = null;
            if (value != null) {
                valueClass = value.getClass();
            }

            if (value != null && valueClass.isArray()) {
                if (checkAccessPathIsNeeded) {
                    boolean accept = true;
                    if (m_dynamicPageName == null) {
                        accept = CheckAccessPath.getInstance().checkAccessPath(
                            m_application, m_pageFileNameWithoutExtension, accessPath, m_loader,
                            m_object.findAccessPathExtensions());
                    } else {
                        accept = CheckAccessPath.getInstance().checkAccessPath(
                            m_dynamicPageName, accessPath, m_interactionProcess.getSession(),
                            m_object.findAccessPathExtensions());
                    }
                    if (!accept) {
                        continue;
                    }
                }
                Object[] arr = (Object[])value;
                for (int j = 0; j < arr.length; j++) {
                    // Each element gets its own begin/end pair named "name[j]". A null element
                    // adds nothing between its markers, because appendData returns at once for
                    // null, and the empty pair is pruned later.
                    String arrayName = name + "[" + j + "]";
                    lines.add(new SequenceLine(1, arrayName, null));
                    appendData(arr[j], baseObjectName + arrayName + ".", accessPath, newModel, lines);
                    lines.add(new SequenceLine(2, arrayName, null));
                }
            } else if (value != null && checkIfValueClassIsObject(valueClass)) {
                if (checkAccessPathIsNeeded) {
                    boolean accept = true;
                    if (m_dynamicPageName == null) {
                        accept = CheckAccessPath.getInstance().checkAccessPath(
                            m_application, m_pageFileNameWithoutExtension, accessPath, m_loader,
                            m_object.findAccessPathExtensions());
                    } else {
                        accept = CheckAccessPath.getInstance().checkAccessPath(
                            m_dynamicPageName, accessPath, m_interactionProcess.getSession(),
                            m_object.findAccessPathExtensions());
                    }
                    if (!accept) {
                        continue;
                    }
                }
                lines.add(new SequenceLine(1, name, null));
                appendData(value, baseObjectName + name + ".", accessPath, newModel, lines);
                lines.add(new SequenceLine(2, name, null));
            } else {
                // Leaves include null values and values of simple classes.
                // StringMgmt.convertForSend makes their text, and a null result is stored as "",
                // so lines created here always carry a value for the string comparison of the
                // delta pass.
                String xmlElement = convertForSend(value);
                if (xmlElement == null) {
                    xmlElement = "";
                }
                String absolutePath = baseObjectName + name;
                // The plain name is kept as the end property name. The encoder writes only that
                // name, and the begin/end records give the nesting.
                AdapterLine element = new AdapterLine(absolutePath, xmlElement, name);
                newModel.put(absolutePath, element);
                lines.add(new SequenceLine(0, absolutePath, element));
            }
        }
    }

    /**
     * A class is expanded as a nested object when DataFormatter counts it as one and it is not
     * registered as an extended simple data type. A registered type is sent as a leaf string
     * instead.
     */
    private boolean checkIfValueClassIsObject(Class valueClass) {
        return DataFormatter.checkIfValueClassIsObject(valueClass) && !InteractionSessionMgr.s_singleton.checfIfClassIsSimpleDatatypeExtension(valueClass);
    }

    /**
     * Builds one non-abbreviated "p" record whose name is nextPage and whose value is the target
     * page. No delta id is added.
     */
    public static String getSwitchToPageAsXML(String targetPageFileName) {
        StringBuffer sb = new StringBuffer();
        sb.append(TAG_PROPERTY + StringMgmt.getLength("nextPage", 2) + StringMgmt.getLength(targetPageFileName, 5) + "nextPage"+targetPageFileName);
        return sb.toString();
    }

    /**
     * Returns null when the adapter's set-phase handler returns false for an error.
     * AdapterNotAvailableError always propagates.
     */
    public SetDataResult setDataAsXML(String changeDataXML, boolean isBeginOfDataTransfer) {
        try {
            return setDataAsXMLInternally(changeDataXML, isBeginOfDataTransfer);
        } catch (AdapterNotAvailableError e) {
            throw e;
        } catch (RuntimeException e) {
            if (m_object.handleErrorDuringSetPhase(e)) {
                throw e;
            }
        } catch (Error e) {
            if (m_object.handleErrorDuringSetPhase(e)) {
                throw e;
            }
        }
        return null;
    }

    /**
     * Applies again every preset value recorded at earlier beginnings of data transfer, in the
     * order they were first applied.
     */
    public void resetAccesspathPropertyValues() {
        for (int i = 0; i < m_presetProperties.size(); i++) {
            PropertyValue presetPropertyValue = (PropertyValue)m_presetProperties.get(i);
            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "InteractionAdapter.resetPresetProperties: Re-presetting " + presetPropertyValue.m_accessPath + "//" + presetPropertyValue.m_value);
            }
            ObjectAccessUtil.setPropertyValue(m_object, presetPropertyValue.m_accessPath, presetPropertyValue.m_value);
        }
    }

    /**
     * Parses the posted tags and applies their values in three passes. Names ending in $FIRSTPRIO$
     * go first, then names containing '[', then all others together with pageInitParam entries.
     * Within a pass, the posted order is kept.
     */
    private SetDataResult setDataAsXMLInternally(String changeDataXML, boolean isBeginOfDataTransfer) {
        ClassLoader contextClassLoader = pushContextClassLoader(m_object);

        try {
            if (ServerLog.inDebugMode()) {
                ServerLog.append("D", "InteractionAdapter.setDataAsXML: Calling method started");
            }

            SetDataResult result = new SetDataResult();
            Hashtable changedProperties = new Hashtable();
            result.changedProperties = changedProperties;
            Hashtable savedObjects = new Hashtable();
            Object object = null;
            int newPropertyGroupLevel = -1;
            // Only at the beginning of a data transfer are presets applied, and they are applied
            // before any posted value, so client values can overwrite them.
            if (isBeginOfDataTransfer) {
                PropertyValue[] presetProperties = new PropertyValue[0];
                if (m_dynamicPageName == null) {
                    presetProperties = CheckAccessPath.getInstance().findPresetPropertyValues(m_application, m_pageFileNameWithoutExtension);
                } else {
                    // If the session has no definition for the dynamic page, no presets are
                    // applied; the missing page is only logged.
                    DPMDynamicPageInfo dynamicPageInfo = m_interactionProcess.getSession().getDynamicPageInfo(m_dynamicPageName);
                    if (dynamicPageInfo != null) {
                        presetProperties = dynamicPageInfo.findPresetPropertyValues();
                    } else {
                        ServerLog.append("E", "InteractionAdapter.setDataAsXML: No dymamic page for name: " + m_dynamicPageName);
                        ServerLog.append("E", "InteractionAdapter.setDataAsXML: No dymamic page for name: " + m_dynamicPageName);
                        ServerLog.append("E", "InteractionAdapter.setDataAsXML: No dymamic page for name: " + m_dynamicPageName);
                        ServerLog.append("E", "InteractionAdapter.setDataAsXML: No dymamic page for name: " + m_dynamicPageName);
                        ServerLog.append("E", "InteractionAdapter.setDataAsXML: No dymamic page for name: " + m_dynamicPageName);
                        ServerLog.append("E", "InteractionAdapter.setDataAsXML: No dymamic page for name: " + m_dynamicPageName);
                    }
                }

                for (int i = 0; i < presetProperties.length; i++) {
                    if (ServerLog.inDebugMode()) {
                        ServerLog.append("D", "InteractionAdapter.setDataAsXMLInternally: Presetting " + presetProperties[i].m_accessPath + "//" + presetProperties[i].m_value);
                    }
                    ObjectAccessUtil.setPropertyValue(m_object, presetProperties[i].m_accessPath, presetProperties[i].m_value);
                    m_presetProperties.add(presetProperties[i]);
                }
            }

            m_object.reactOnDataTransferStart();

            XMLString xml = new XMLString(changeDataXML);
            XMLTag xmlTag;
            Vector appointedForAdaptation = new Vector(); // properties with an array index
            Vector beforeArrayFields = new Vector(); // priority properties, passed first
            Vector siblingsFields = new Vector(); // all other properties, passed last

            while ((xmlTag = xml.getNextTag()) != null) {
                // read properties
                if (xmlTag.getTag().equals(TAG_PROPERTY)) { // --- <p
                    String name = xmlTag.getPropertyValue(PROP_NAME);
                    if (name == null) {
                        continue;
                    }
                    // Every named "p" tag is recorded, whether or not a setter exists, so that the
                    // following getDataAsXML sends its value back.
                    result.changedProperties.put(name, name);
                    String value = xmlTag.getPropertyValue(PROP_VALUE);

                    if (ServerLog.inDebugMode()) {
                        ServerLog.append("D", "InteractionAdapter.setDataAsXML: setting property: " + name);
                        // Values of the password fields that NDOUtil recognises on its pages are
                        // left out of the debug log.
                        if ((NDOUtil.isNatpageUrl(changeDataXML) && NDOUtil.isNatpagePasswordField(name))
                        || (NDOUtil.isSecureNatloginUrl(changeDataXML) && NDOUtil.isSecureNatloginPasswordField(name))) {
                            ServerLog.append("D", "InteractionAdapter.setDataAsXML: value is <removed> ");
                        } else {
                            ServerLog.append("D", "InteractionAdapter.setDataAsXML: value is        : " + value);
                        }
                    }

                    // --- force pageInitParam to be set, if sent from the client
                    if (name.equals("pageInitParam")) {
                        // The parameter string is split into name=value pairs. Pairs whose names
                        // are not all uppercase are also queued as ordinary properties for the
                        // last pass: "a=1&B=2" sets a to 1 and skips B. pageInitParam itself is
                        // still queued below, after these pairs.
                        XMLTag[] paramTags = findTagsInPageInitParam(xmlTag.getPropertyValue(PROP_VALUE));
                        for (int i = 0; i < paramTags.length; i++) {
                            PropertyChange par = new PropertyChange();
                            par.propertyName = paramTags[i].getPropertyValue(PROP_NAME);
                            par.propertyValue = paramTags[i].getPropertyValue(PROP_VALUE);

                            // parameters with names that are not all uppercase are passed as properties too
                            if ((par.propertyName == null) || (!par.propertyName.equals(StringMgmt.toUpperCase(par.propertyName)))) {
                                siblingsFields.addElement(par);
                            }
                        }
                    }

                    PropertyChange pc = new PropertyChange();
                    pc.propertyName = name;
                    pc.propertyValue = value;

                    // The priority test comes first, so a name that contains '[' and also ends in
                    // $FIRSTPRIO$ goes to the first pass.
                    if (isPrioProperty(name)) {
                        beforeArrayFields.addElement(pc);
                    } else if (name.indexOf('[') >= 0) {
                        appointedForAdaptation.addElement(pc);
                    } else {
                        siblingsFields.addElement(pc);
                    }
                }

                // look for deltaModelId
                else if (xmlTag.getTag().equals(TAG_DELTAMODELID)) {
                    // When several "x" tags are posted, the last one wins. Tags other than "p" and
                    // "x" are ignored.
                    result.deltaModelId = xmlTag.getPropertyValue(PROP_DELTAMODELID);
                }
            }


            // setting priority properties
            for (Object objClazz : beforeArrayFields) {
              PropertyChange par = (PropertyChange)objClazz;

              // Names containing ".dspIts[" after the first character are skipped in this pass and
              // the next; the last pass has no such check.
              if ((par.propertyName.indexOf(".dspIts[") > 0)) {
                  continue;
              }

              // A single-segment name is set directly on the adapter. Otherwise the path is
              // navigated to the owning object, whose last segment is set. For
              // "order.items[1].qty", the code goes to getOrder(), takes element 1 of its items
              // array and sets qty there. An unresolved path drops the value without notice.
              String[] fields = StringMgmt.findSubStrings(par.propertyName, '.');

              if (fields.length == 1) {
                  passPropertyValue(m_object, par.propertyName, par.propertyValue);
              } else {
                  object = findObjectInAccessPath(fields, savedObjects);

                  if (object != null) {
                      passPropertyValue(object, fields[fields.length - 1], par.propertyValue);
                  }
              }
          }

            // setting indexed properties
            for (Object objClazz : appointedForAdaptation) {
                PropertyChange par = (PropertyChange)objClazz;
                if ((par.propertyName.indexOf(".dspIts[") > 0)) {
                    continue;
                }

                String[] fields = StringMgmt.findSubStrings(par.propertyName, '.');

                if (fields.length == 1) {
                    passPropertyValue(m_object, par.propertyName, par.propertyValue);
                } else {
                    object = findObjectInAccessPath(fields, savedObjects);

                    if (object != null) {
                        passPropertyValue(object, fields[fields.length - 1], par.propertyValue);
                    }
                }
            }

            // setting the remaining properties
            for (Object objClazz : siblingsFields) {
                PropertyChange par = (PropertyChange)objClazz;

                String[] fields = StringMgmt.findSubStrings(par.propertyName, '.');

                if (fields.length == 1) {
                    passPropertyValue(m_object, par.propertyName, par.propertyValue);
                } else {
                    object = findObjectInAccessPath(fields, savedObjects);

                    if (object != null) {
                        passPropertyValue(object, fields[fields.length - 1], par.propertyValue);
                    }
                }
            }
            // This callback is reached only if every setter succeeded; a thrown exception leaves
            // the method before it.
            m_object.reactOnDataTransferEnd();
            return result;
        } finally {
            popContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Priority is shown only by the $FIRSTPRIO$ suffix. The name keeps the suffix when it is later
     * passed to passPropertyValue.
     */
    private boolean isPrioProperty(String propertyName) {
        if (propertyName == null) {
            return false;
        }
        int pos = 0;
        return propertyName.endsWith("$FIRSTPRIO$");
    }

    /**
     * Walks all segments except the last, starting at the adapter. Plain segments are read through
     * getPropertyValue with logging on. A segment "name[i]" reads the array unless savedObjects
     * already holds one under the path built so far, then takes element i. Returns null, so the
     * caller skips the value, when any step yields null or the index is out of range; the latter
     * is logged with the full path.
     */
    private Object findObjectInAccessPath(String[] fields, Hashtable savedObjects) {

        Object object = m_object;

        StringBuffer currentPropertyLine = new StringBuffer();
        for (int i = 0; i < fields.length - 1; i++) {
            // A segment whose '[' is at position 0, or that has none, is handled as a plain
            // property name.
            if (fields[i].indexOf('[') <= 0) {
                currentPropertyLine.append(fields[i]);
                object = getPropertyValue(object, fields[i], true);

                if (object == null) {
                    return null;
                }
            } else {
                int bracket = fields[i].indexOf('[');
                String arrayName = fields[i].substring(0, bracket);
                currentPropertyLine.append(arrayName);

                Object[] obj = (Object[]) savedObjects.get(currentPropertyLine.toString());


                if (obj == null) {
                    obj = (Object[]) getPropertyValue(object, arrayName, true);

                    if (obj != null) {
                        savedObjects.put(currentPropertyLine, obj);
                    }
                }

                if (obj == null) {
                    return null;
                } else {
                    int endBracket = fields[i].indexOf(']');
                    String indexName = fields[i].substring(bracket + 1, endBracket);
                    // A non-numeric index throws NumberFormatException, which leaves
                    // setDataAsXMLInternally and reaches the set-phase handler.
                    int index = Integer.parseInt(indexName);
                    try {
                        object = obj[index];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        StringBuffer xpath=new StringBuffer();;
                        for (int j=0; j<fields.length; j++) {
                            xpath.append(fields[j]);
                            if (j==fields.length-1) xpath.append("\n");
                            else xpath.append(".");
                        }
                        ServerLog.append("W", "InteractionModel.findObjectInAccessPath Can NOT access property " +
                                              xpath + ". Array length is " + obj.length );
                        return null;
                    }
                }
            }
        }
        return object;
    }

    /**
     * The process marks the model active before the adapter is called. If the adapter's activate
     * throws, the mark is turned back to passivated and the exception is rethrown, so the process
     * bookkeeping matches the adapter's state.
     */
    public void activate() {
        m_interactionProcess.markModelActivated(m_modelName, m_modelId);
        ClassLoader contextClassLoader = pushContextClassLoader(m_object);
        try {
            if (m_object instanceof IAdapter) {
                m_object.activate(m_interactionProcess.getSessionId(), m_interactionProcess.getProcessId(), m_modelId);
            }
        } catch (RuntimeException e) {
            m_interactionProcess.markModelPassivated(m_modelName, m_modelId);
            throw e;
        } catch (Error e) {
            m_interactionProcess.markModelPassivated(m_modelName, m_modelId);
            throw e;
        } finally {
            popContextClassLoader(contextClassLoader);
        }
    }

    /**
     * The adapter's passivate runs before serialization. The model is marked passivated in the
     * finally block, even when the adapter or the persistence step fails.
     */
    public void passivate() {
        ClassLoader contextClassLoader = pushContextClassLoader(m_object);
        try {
            if (m_object instanceof IAdapter) {
                m_object.passivate(m_interactionProcess.getSessionId(), m_interactionProcess.getProcessId(), m_modelId);
            }
            // The stamp becomes the session counter plus one; for example, counter 41 gives 42.
            // serialize then stores this new stamp.
            m_stamp = m_interactionProcess.getSession().getStampCounter();
            m_stamp++;
            serialize();
        } finally {
            m_interactionProcess.markModelPassivated(m_modelName, m_modelId);
            popContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Records the method name while it runs, between the invoke-phase callbacks. If the call
     * fails, reactOnInvokePhaseEnd is skipped and the handler decides whether the error is
     * rethrown.
     */
    public void invokeMethod(String methodName) {
        ClassLoader contextClassLoader = pushContextClassLoader(m_object);
        try {
            m_currentlyProcessedMethod = methodName;
            m_object.reactOnInvokePhaseStart();
            invokeMethodInternally(methodName);
            m_object.reactOnInvokePhaseEnd();
            m_currentlyProcessedMethod = null;
        } catch (AdapterNotAvailableError e) {
            m_currentlyProcessedMethod = null;
            throw e;
        } catch (RuntimeException e) {
            m_currentlyProcessedMethod = null;
            if (m_object.handleErrorDuringInvokePhase(e)) {
                throw e;
            }
        } catch (Error e) {
            m_currentlyProcessedMethod = null;
            // DelegateError and InvocationTargetException wrappers are removed so the handler sees
            // the adapter's own exception. When it returns true, the original wrapper is rethrown.
            Throwable ref = e;
            if (e instanceof DelegateError) {
                DelegateError de = (DelegateError)e;
                ref = de.getReference();
            }
            if (ref instanceof InvocationTargetException) {
                InvocationTargetException ex = (InvocationTargetException)ref;
                ref = ex.getTargetException();
            }

            if (m_object.handleErrorDuringInvokePhase(ref)) {
                throw e;
            }
        } finally {
            popContextClassLoader(contextClassLoader);
        }
    }

    public String getCurrentlyProcessedMethod() {
        return m_currentlyProcessedMethod;
    }

    /**
     * Resolves the target, then calls it without arguments. A name with the XML prefix targets the
     * adapter's XML data object, and a dotted name targets the object at the end of its path.
     * Failures during resolution are logged and the call is skipped. A missing method falls back
     * to IDynamicAccess.invokeMethod, or is only logged.
     */
    public void invokeMethodInternally(String methodName) {
        if (ServerLog.inDebugMode()) {
            ServerLog.append("D", "InteractionAdapter.invokeMethod(): Calling method" + methodName);
        }

        // check if method is delegated to xmldata object
        IXMLDataManager xmlDataManager = XMLDataManagerFactory.getInstance(m_interactionProcess.getSessionId());

        // if this is a xml: property/method use xml data-object
        Object obj = m_object;
        try {
            // The prefix is stripped only when an XML data manager exists for the session;
            // otherwise the name keeps its prefix and is looked up on the adapter.
            if (methodName.startsWith(XMLDataReference.PREFIX_XML) && xmlDataManager != null) {
                methodName = methodName.substring(XMLDataReference.PREFIX_XML.length(), methodName.length());
                obj = xmlDataManager.findXMLData(m_object);
            }
            // For example, "address.validate" becomes a call of validate() on the object returned
            // by getAddress().
            if (methodName.indexOf('.') >= 0) {
                AccessPathInfo info = findAccessPathInfo(methodName, obj);
                obj = info.m_object;
                methodName = info.m_propertyOrMethodName;
            }
        } catch (Exception e) {
            ServerLog.appendException(e);
            return;
        }

        if (obj == null) {
            ServerLog.append("E", "InteractioModel.invokeMethod(): no object available to call method: " + methodName);
            return;
        }

        // The loader of the target object's class is used for the call, which may be a nested
        // object rather than the adapter.
        ClassLoader contextClassLoader = pushContextClassLoader(obj);
        try {
            Method method = InteractionRepository.getMethodForMethodName(obj, methodName, 0);
            if (method == null) {
                if (obj instanceof IDynamicAccess) {
                    ((IDynamicAccess)obj).invokeMethod(methodName);
                } else {
                    ServerLog.append("E", "InteractioModel.invokeMethod(): no method " + methodName + " available in object " + obj.getClass().getName());
                }
            } else {
                // A null argument array means the method is called with no arguments; the lookup
                // above asked for a method with 0 parameters.
                method.invoke(obj, null);
            }
        } catch (InvocationTargetException e) {
            Throwable wrapped = e.getTargetException();
            if (wrapped != null && (wrapped instanceof java.lang.Error)) {
                throw (Error)wrapped;
            }
            if (wrapped != null && (wrapped instanceof RuntimeException)) {
                throw (RuntimeException)wrapped;
            }
            throw new DelegateError(e);
        } catch (Exception e) {
            throw new DelegateError(e);
        } finally {
            popContextClassLoader(contextClassLoader);
        }
    }

    public void processAsDefault() {
        processAsDefaultInternally(false, false, false);
    }

    public void processWorkplaceActivityStart() {
        processAsDefaultInternally(false, true, false);
    }

    public void processWorkplaceActivityRestart() {
        processAsDefaultInternally(false, false, true);
    }

    public void processAsDefault(boolean isPopup) {
        processAsDefaultInternally(isPopup, false, false);
    }

    /**
     * Order of calls: invoke-phase start, closed-popup handling, the workplace activity callbacks
     * selected by the flags, processAsDefault, invoke-phase end. The public variants above differ
     * only in which flag they set. Errors go to the invoke-phase handler, which decides whether
     * they are rethrown.
     */
    private void processAsDefaultInternally(boolean isPopup, boolean isWorkplaceActivityStart, boolean isWorkplaceActivityRestart) {
        ClassLoader contextClassLoader = pushContextClassLoader(m_object);
        try {
            m_object.reactOnInvokePhaseStart();

            if (isPopup) {
                handleClosedPopup();
            }
            if (isWorkplaceActivityStart) {
                m_object.reactOnMFWorkplaceActivityStart();
            }
            if (isWorkplaceActivityRestart) {
                m_object.reactOnMFWorkplaceActivityRestart();
            }
            m_object.processAsDefault();
            m_object.reactOnInvokePhaseEnd();
        } catch (AdapterNotAvailableError e) {
            throw e;
        } catch (RuntimeException e) {
            if (m_object.handleErrorDuringInvokePhase(e)) {
                throw e;
            }
        } catch (Error e) {
            if (m_object.handleErrorDuringInvokePhase(e)) {
                throw e;
            }
        } finally {
            popContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Navigates like findObjectInAccessPath but without its checks. A null intermediate object
     * carries on as null, because getPropertyValue returns null for null. A missing array or a bad
     * index throws, and invokeMethodInternally's catch logs that and skips the call. For
     * "a.b[2].run", the result holds a.getB()[2] and the name "run".
     */
    public static AccessPathInfo findAccessPathInfo(String propertyOrMethodName, Object obj) {
        Object object = obj;
        String[] fields = StringMgmt.findSubStrings(propertyOrMethodName, '.');
        for (int i = 0; i < fields.length - 1; i++) {
            String fieldName = fields[i];
            int bracket = fieldName.indexOf('[');

            if (bracket <= 0) {
                object = getPropertyValue(object, fieldName, true);
            } else {
                String arrayName = fields[i].substring(0, bracket);
                Object[] obj1 = (Object[])getPropertyValue(object, arrayName, true);
                String indexName = fieldName.substring(bracket + 1, fieldName.indexOf(']'));
                int index = Integer.parseInt(indexName);

                object = obj1[index];
            }
        }
        AccessPathInfo info = new AccessPathInfo();
        info.m_object = object;
        info.m_propertyOrMethodName = fields[fields.length - 1];
        return info;
    }

    public static class AccessPathInfo {
        public String m_propertyOrMethodName;
        public Object m_object;
    }

    public void setPageName(String currentPageName) {
        m_object.setPageName(currentPageName);
    }

    public void setApplication(String currentApplication) {
        m_application = currentApplication;
        m_object.setApplication(currentApplication);
    }

    public void setIsPopup(boolean isPopup) {
        m_object.setIsPopup(isPopup);
    }

    /**
     * Derives the extension-free name for static access checks: "order.html" and "order.htm" both
     * give "order".
     */
    public void setPageFileName(String currentPageFileName) {
        // the page file name is used for access path checking
        m_pageFileName = currentPageFileName;
        m_object.setPageFileName(currentPageFileName);
        m_pageFileNameWithoutExtension = currentPageFileName;
        if (currentPageFileName.endsWith(".html")) {
            m_pageFileNameWithoutExtension = currentPageFileName.substring(0, m_pageFileName.length() - 5);
        } else if (currentPageFileName.endsWith(".htm")) {
            m_pageFileNameWithoutExtension = currentPageFileName.substring(0, m_pageFileName.length() - 4);
        }
        // For a StartDynamicPage request, the dynamic page name is the PAGENAME parameter. For
        // example, "StartDynamicPage?PAGENAME=Cust&X=1" gives "Cust". Without PAGENAME, the whole
        // string becomes the name. Any other file name clears the dynamic page name.
        if (currentPageFileName != null && currentPageFileName.indexOf("StartDynamicPage?") >= 0) {
            int start = currentPageFileName.indexOf("PAGENAME=");
            if (start >= 0) {
                start += "PAGENAME=".length();
                int end = currentPageFileName.indexOf("&", start);
                if (end < 0) {
                    end = currentPageFileName.length();
                }
                currentPageFileName = currentPageFileName.substring(start, end);
            }
            m_dynamicPageName = currentPageFileName;
        } else {
            m_dynamicPageName = null;
        }
    }

    public void setPageURL(String currentPageURL) {
        if (ServerLog.inDebugMode()) {
            ServerLog.append("D", "InteractionAdapter: Set the page URL to" + currentPageURL);
        }
        m_object.setPageURL(currentPageURL);
    }

    /**
     * Turns "getFirstName" into "firstName". When m_accessIsMethods is on, "isValid" becomes
     * "valid". Any other method, and "is" alone, gives null.
     */
    private String getNameOutOfGetMethod(Method method) {
        String name = null;
        if (method.getName().startsWith("get")) {
            name = StringMgmt.toLowerCase(method.getName().substring(3, 4)) + method.getName().substring(4);
        } else if (m_accessIsMethods) {
            if (method.getName().startsWith("is") && method.getName().length() > 2) {
                name = StringMgmt.toLowerCase(method.getName().substring(2, 3)) + method.getName().substring(3);
            }
        }
        return name;
    }

    private Object getValueOutOfGetMethod(Method method) {
        return getValueOutOfGetMethod(m_object, method);
    }

    /**
     * Unwraps target exceptions so the caller sees the getter's own RuntimeException or Error.
     * Every other failure becomes a DelegateError.
     */
    private Object getValueOutOfGetMethod(Object obj, Method method) {
        ClassLoader contextClassLoader = pushContextClassLoader(obj);
        try {
            return method.invoke(obj, null);
        } catch (InvocationTargetException e) {
            Throwable wrapped = e.getTargetException();
            if (wrapped != null && (wrapped instanceof java.lang.Error)) {
                throw (Error)wrapped;
            }
            if (wrapped != null && (wrapped instanceof RuntimeException)) {
                throw (RuntimeException)wrapped;
            }
            throw new DelegateError(e);
        } catch (Throwable e) {
            throw new DelegateError(e);
        } finally {
            popContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Returning the property value from the object using the getter method.
     * If the property name starts with "XML:", the XML data of the object's
     * interaction model is used when the object offers no other access.
     */
    public static Object getPropertyValue(Object object, String propertyName, boolean dumpInfos) {
        // A null object gives null without logging, so path walkers can chain calls. Null is also
        // what every failure below returns, so callers cannot tell a missing property from a null
        // value.
        if (object == null) {
            return null;
        }

        ClassLoader contextClassLoader = pushContextClassLoader(object);
        try {
            boolean xmlDataDemand = false;
            // Lookup order: getter, then IDynamicAccess, then the XML data reached through the
            // adapter's own model. The XML branch casts the object to Adapter.
            if (propertyName.startsWith("XML:")) {
                propertyName = propertyName.substring(4);
                xmlDataDemand = true;
            }
            Method method = InteractionRepository.getGetMethodForObjectAndProperty(object, propertyName);
            Object value = null;
            if (method != null) {
                value = method.invoke(object);
            } else if (object instanceof IDynamicAccess) {
                value = ((IDynamicAccess)object).getPropertyValue(propertyName);
            } else if (xmlDataDemand) {
                Adapter adapter = ((Adapter)object);
                InteractionModel model = adapter.m_interactionProcess.getInteractionModel(adapter.m_adapterName, adapter.findAdapterId());
                IDynamicAccess dynamicAccess = model.getXmlData();
                if (dynamicAccess != null) {
                    value = dynamicAccess.getPropertyValue(propertyName);
                } else {
                    throw new Exception("Property " + propertyName + " is not supported with " + object);
                }
            } else {
                throw new Exception("Property " + propertyName + " is not supported with " + object);
            }
            return processPropertyAccessConverter(value);
        } catch (Exception e) {
            // Failures are logged only when dumpInfos is set and the name does not start with "+".
            // Names starting with "+" fail silently.
            if (dumpInfos && propertyName != null && !propertyName.startsWith("+")) {
                ServerLog.appendException(e);
            }
        } finally {
            popContextClassLoader(contextClassLoader);
        }
        return null;
    }

    /**
     * A converter registered for the value's class may replace the value before it is encoded or
     * navigated. Without a session manager singleton every value becomes null, so nothing is
     * collected.
     */
    private static Object processPropertyAccessConverter(Object value) {
        if (value == null) {
            return null;
        }
        if (InteractionSessionMgr.s_singleton == null) {
            return null;
        }
        IPropertyAccessConverter converter = InteractionSessionMgr.s_singleton.findPropertyAccessConverter(value.getClass());
        if (converter != null) {
            return converter.getConvertedObject(value);
        }
        return value;
    }

    /**
     * Passes the string value to the object, using the setter method or,
     * if there is none, the IDynamicAccess interface of the object.
     */
    public static void passPropertyValue(Object object, String propertyName, String value) {
        ClassLoader contextClassLoader = pushContextClassLoader(object);
        try {
            // With a setter, the value is converted to the setter's first parameter type. Without
            // one, an IDynamicAccess object supplies the target class, String when it reports
            // none. An object with neither gets nothing, and no error is raised.
            value = convertForReceive(value);

            Method method = InteractionRepository.getSetMethodForObjectAndProperty(object, propertyName);
            if (method == null) {
                if (object instanceof IDynamicAccess) {
                    Class clazz = ((IDynamicAccess)object).getClassForProperty(propertyName);
                    if (clazz == null) {
                        clazz = String.class;
                    }
                    Object castedValue = convertStringToObject(value, clazz);
                    ((IDynamicAccess)object).setPropertyValue(propertyName, castedValue);
                }
                return;
            }

            // If the parameter class is null, no setter is called and the value is dropped.
            Class parameterClass = InteractionRepository.getClassOfFirstParameterOfMethod(method);

            if (parameterClass != null) {
                Object castedValue = convertStringToObject(value, parameterClass);
                method.invoke(object, castedValue);
                return;
            }
        } catch (InvocationTargetException e) {
            Throwable wrapped = e.getTargetException();
            if (wrapped != null && (wrapped instanceof java.lang.Error)) {
                throw (Error)wrapped;
            }
            if (wrapped != null && (wrapped instanceof RuntimeException)) {
                throw (RuntimeException)wrapped;
            }
            throw new DelegateError(e);
        } catch (Exception e) {
            throw new DelegateError(e);
        } finally {
            popContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Tries DataFormatter first. For an extended simple data type, it then tries a constructor
     * that takes a String. In every other case the raw string is returned, and the setter call may
     * still reject it. A null value, or any unexpected failure, gives null.
     */
    public static Object convertStringToObject(String value, Class parameterClass) {
        try {
            if (value == null) {
                return null;
            }
            Object castedValue = DataFormatter.convertStringToObject(value, parameterClass);
            // NO_OBJECT is the marker for a type DataFormatter does not convert, so a null
            // conversion result is still returned as a real value.
            if (castedValue != DataFormatter.NO_OBJECT) {
                return castedValue;
            }
            if (!InteractionSessionMgr.s_singleton.checfIfClassIsSimpleDatatypeExtension(parameterClass)) {
                return value;
            }
            try {
                return parameterClass.getConstructor(String.class).newInstance(value);
            } catch (Throwable e) {
                ServerLog.append("E", "InteractioModel.convertStringToObject(): could not create instance of extended simple data type " + parameterClass.getName());
                ServerLog.appendException(e);
                return value;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns the received value unchanged before setter conversion.
     */
    private static String convertForReceive(String value) {
        return value;
    }

    private String convertForSend(Object value) {
        return StringMgmt.convertForSend(value);
    }

    /**
     * Turns "name=value&name=value" into XMLTags with PROP_NAME and PROP_VALUE. "a=1&b=" gives
     * (a,"1") and (b,""). In "a&b=2" the first segment has no '=' before its '&' and is skipped,
     * giving only (b,"2").
     */
    private XMLTag[] findTagsInPageInitParam(String pageInitParam) {

        // find a P - tag for every init param

        int position = 0;
        Vector v = new Vector();

        // The loop stops when no '=' remains after position, when the string starts with '=', or
        // when position passes the end after a trailing '&'.
        while (true) {
            int posOfEquals = pageInitParam.indexOf('=', position);
            // stop if there is no equal sign or the string starts with it
            if (posOfEquals <= 0) {
                break;
            }
            int posOfAnd = pageInitParam.indexOf('&', position);
            if (posOfAnd < 0) {
                // not found, choose end of string
                posOfAnd = pageInitParam.length();
            }
            // only take the parameter if its equal sign lies before the next '&'
            if (posOfAnd > posOfEquals) {
                XMLTag tag = new XMLTag();
                XMLProperty nameProperty = new XMLProperty();
                nameProperty.m_name = PROP_NAME;
                nameProperty.m_value = pageInitParam.substring(position, posOfEquals);
                tag.addProperty(nameProperty);
                XMLProperty valueProperty = new XMLProperty();
                valueProperty.m_name = PROP_VALUE;
                valueProperty.m_value = pageInitParam.substring(posOfEquals + 1, posOfAnd);
                tag.addProperty(valueProperty);
                v.addElement(tag);
            }

            position = posOfAnd + 1;
            if (position >= pageInitParam.length()) {
                break;
            }
        }

        XMLTag[] result = new XMLTag[v.size()];
        v.copyInto(result);
        return result;
    }

    // if the class cannot be loaded, the GenericAdapter of the same package is used
    private Class findClassForModelName(String modelName) throws ClassNotFoundException {

        // Loaded without static initialisation through m_loader. For "x.y.OrderAdapter" the
        // fallback is "x.y.GenericAdapter". Any name under com.zallador.cis.adapter., however
        // deep, falls back to the one GenericAdapter in that package.
        try {
            return Class.forName(modelName, false, m_loader);
        } catch (ClassNotFoundException ex) {
            String genericName = StringMgmt.findStringLeftOfLastOccurenceOf(modelName, '.') + ".GenericAdapter";
            if (genericName.startsWith("com.zallador.cis.adapter.")) {
                genericName = "com.zallador.cis.adapter.GenericAdapter";
            }
            try {
                return Class.forName(genericName, false, m_loader);
            } catch (ClassNotFoundException ex2) {
                // --- throwing the original exception for the requested class
                throw ex;
            }
        }
    }

    private Hashtable getPreviousModel() {
        return m_previousModel;
    }

    private void setPreviousModel(Hashtable model) {
        m_previousModel = model;
    }

	/**
	 * Copies the texts of the session's CISCommunity object, with newlines removed, into the
	 * static fields shared by every model. A failure, including a missing object, is logged and
	 * leaves the earlier values in place.
	 */
	private void checkLicense(InteractionProcess interactionProcess) {

		try {

			CISCommunity CISCommunity = InteractionSessionMgr.s_singleton.getCISCommunity(interactionProcess.getSessionId(), null);

			s_text = StringMgmt.replaceInString("\n", "", CISCommunity.m_text);
			s_text2 = StringMgmt.replaceInString("\n", "", CISCommunity.m_text2);
			s_text3 = StringMgmt.replaceInString("\n", "", CISCommunity.m_text3);
			
			s_cmt2 = StringMgmt.replaceInString("\n", "", CISCommunity.m_cmt2);
			s_cmtPermanent = StringMgmt.replaceInString("\n", "", CISCommunity.m_cmtPermanent);
	
		} catch (final Throwable e) { 
			ServerLog.append("E", "SAGLIC reprots error when checking license");
			ServerLog.appendException(e);
		}
	}
    
    
    /**
     * The adapter's addons name the closed popup. Several popups come as ';'-separated names and
     * ids. Models that are found get reactOnPopupClosedByUser. Every Throwable is logged as a
     * warning and swallowed, so popup handling never aborts processAsDefault.
     */
    public void handleClosedPopup() {
       try {
          ServerLog.append("D", "InteractionAdapter.handleClosedPopup: starting");
    
          String adapterName, adapterId;
          Adapter adapter = ((Adapter)m_object);
          adapterName = adapter.getCISAddons().findClosedPopupAdapterName();
          adapterId = adapter.getCISAddons().findClosedPopupAdapterId();
    
          if ((adapterName == null) || (adapterId == null)) return;
    
          // multiple adapter instances
          if (adapterName.indexOf(";")>0) {
    
             // Names "A;B" with ids "1;2" pair A with 1 and B with 2. With differing counts, every
             // name is looked up with the id "". A list whose first ';' is at index 0 takes the
             // single-popup branch instead.
             String[] cachedAdapterNames = adapterName.split(";");
             String[] cachedAdapterIds = adapterId.split(";");
    
             // the ids are only used if both arrays have the same length
             boolean sameLengthOfArrays = (cachedAdapterIds.length==cachedAdapterNames.length);
             String currAdpterId = "";
    
             for (int i=0; i < cachedAdapterNames.length; i++) {
    
                if (sameLengthOfArrays) {
                   currAdpterId = cachedAdapterIds[i];
                }
    
                InteractionModel pp = m_interactionProcess.getInteractionModel(cachedAdapterNames[i], currAdpterId);
    
                if (pp != null) {
                   ((Adapter)pp.getInteractionObject()).reactOnPopupClosedByUser();
                }
             }
             return;
          } // mutliple adapterInstances
    
          ServerLog.append("I", "InteractionAdapter.handleClosedPopup: reactOnPopupClosedByUser must be called");
          InteractionModel popUp = m_interactionProcess.getInteractionModel(adapterName, adapterId);
          if (popUp != null) {
             ((Adapter)popUp.getInteractionObject()).reactOnPopupClosedByUser();
          } else {
             // If the single popup's model is not found, the parent adapter gets the case; the
             // popup may run in a new sub session. A warning is logged only when the parent
             // returns false.
             boolean handled = true;
    
             // The child popup may be a new sub session. Let the parent adapter handle this situation.
             IAdapter parentObject = this.getInteractionObject();
             if (parentObject instanceof Adapter) {
                handled = ((Adapter)parentObject).reactOnChildPopupInNewSubSessionClosed(adapterName, adapterId);
             }
    
             if (handled) {
                return;
             }
             ServerLog.append("W", "InteractionAdapter.handleClosedPopup(): cannot find popup model "+
                   "adapterName=" + adapterName + ", adapterId=" + adapterId + ", sessionId=" + m_interactionProcess.getSessionId()+", processId="+m_interactionProcess.getProcessId());
          }
          return;
       } catch (Throwable e) {
          ServerLog.append("W", "InteractionAdapter.handleClosedPopup(): " + e.toString());
       }
    }
    
    /**
     * When switching is on, sets the thread's context loader to the loader of obj's class and
     * returns the previous one. Every caller must pass the result to popContextClassLoader in a
     * finally block. Nested pushes unwind correctly in reverse order. When switching is off,
     * returns null and changes nothing.
     */
    private static ClassLoader pushContextClassLoader(Object obj) {
       if (m_switchcontextclassloader) {
          ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
          ClassLoader newLoader = obj.getClass().getClassLoader();
          Thread.currentThread().setContextClassLoader(newLoader);
          return oldLoader;
       } else {
          return null;
       }
    }
 
    private static void popContextClassLoader(ClassLoader loader) {
       if (m_switchcontextclassloader) {
          // loader is only set if one was returned by pushContextClassLoader.
          if (loader != null) {
             Thread.currentThread().setContextClassLoader(loader);
          }
       }
    }
    
    /**
     * Does nothing unless SerPersister is activated. Copies the model fields into a SerAdapter,
     * lets the adapter add its own state, and stores the result under session, process, model name
     * and model id.
     */
    void serialize() {
 		if (SerPersister.isActivated() == false) {
 			return;
 		}
 		SerAdapter si = new SerAdapter();
 		si.setApplication(m_application);
 		si.setDynamicPageName(m_dynamicPageName);
 		si.setModelId(m_modelId);
 		si.setModelName(m_modelName);
 		si.setPageFileName(m_pageFileName);
 		si.setPageFileNameWithoutExtension(m_pageFileNameWithoutExtension);
 		si.setMarkedForDestroy(m_markedForDestroy);
 		si.setStamp(m_stamp);
 		if (m_object != null) {
 			m_object.serialize(si);
 		}
 		SerPersister.persistModel(m_interactionProcess.getSessionId(), m_interactionProcess.getProcessId(), m_modelName, m_modelId, si);
 	}

 	/**
 	 * Restores the fields and then the adapter state. It needs a live adapter and process, so it
 	 * applies to a model that has been constructed and not destroyed. m_previousModel and
 	 * m_modelDeltaId are not part of the stored state and keep this instance's values.
 	 */
 	void deserialize(SerAdapter si) {
 		m_application = si.getApplication();
 		m_dynamicPageName = si.getDynamicPageName();
 		m_modelId = si.getModelId();
 		m_modelName = si.getModelName();
 		m_pageFileName = si.getPageFileName();
 		m_pageFileNameWithoutExtension = si.getPageFileNameWithoutExtension();
 		m_markedForDestroy = si.isMarkedForDestroy();
 		m_stamp = si.getStamp();

 		// After the adapter's state is restored, the stored stamp is replaced by the current
 		// session counter, without the plus one that passivate adds.
 		m_object.deserialize(si);
 		setStamp(m_interactionProcess.getSession().getStampCounter());
 	}

 	/**
 	 * One pairing of an abbreviation and a full property name, written as an "s" record before the
 	 * value records that use the abbreviation.
 	 */
 	public static class AbbreviationInfo {
 	    public String abbreviation;
 	    public String propertyName;
 	}

}
