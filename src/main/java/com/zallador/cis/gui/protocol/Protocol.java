package com.zallador.cis.gui.protocol;

import com.zallador.cis.gui.generate.HTMLGenerator;
import com.zallador.cis.gui.generate.IGenerationAddon;
import com.zallador.cis.gui.generate.ITagNotificationHandler;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.VectorUtil;
import com.zallador.cis.xmldata.filebased.XMLDataReference;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Instances of the Protocol class collect design informations during a generation run.
 */
public class Protocol
{
    // pre-defined problem IDs
    public static String CIS_MANDATORY_DATA_EVENT = "CIS_MANDATORY_DATA_EVENT";
    public static String CIS_DEFAULT_EVENT = "CIS_DEFAULT_EVENT";
    public static String CIS_REQUIRED_HEIGHT_WIDTH = "CIS_REQUIRED_HEIGHT_WIDTH";
    public static String CIS_RECOMMENDED_HEIGHT_WIDTH = "CIS_RECOMMENDED_HEIGHT_WIDTH";
    public static String CIS_VALID_SUBNODE = "CIS_VALID_SUBNODE";
    public static String CIS_DUPLICATED_DESIGN_RUN = "CIS_DUPLICATED_DESIGN_RUN";
    public static String CIS_INVALID_PROPERTY_COMBINATION = "CIS_INVALID_PROPERTY_COMBINATION";
    public static String CIS_EDITMASK = "CIS_EDITMASK";
    public static String CIS_INCOMPLETE_PROPERTY_COMBINATION = "CIS_INCOMPLETE_PROPERTY_COMBINATION";
    public static String CIS_INTEGER_VALUE = "CIS_INTEGER_VALUE";
    public static String CIS_MANDATORY_PROPERTIES = "CIS_MANDATORY_PROPERTIES";
    public static String CIS_HOTKEY_VALUE = "CIS_HOTKEY_VALUE";
    public static String CIS_DATA = "CIS_DATA";
    public static String CIS_COMMA_SEPERATED_LIST = "CIS_COMMA_SEPERATED_LIST";
    public static String CIS_RECOMMENDED_PROPERTIES = "CIS_RECOMMENDED_PROPERTIES";
    public static String CIS_PERFORMANCE = "CIS_PERFORMANCE";
    public static String CIS_GRIDS_ROWCOUNT = "CIS_GRIDS_ROWCOUNT";
    public static String CIS_DEPRECATED_CONTROL = "CIS_DEPRECATED_CONTROL";
    public static String CIS_DEPRECATED_PROPERTY = "CIS_DEPRECATED_PROPERTY";
    public static String CIS_CONTROL_COMPLETENESS = "CIS_CONTROL_COMPLETENESS";
    public static String CIS_INVALID_PROPERTY_VALUE = "CIS_INVALID_PROPERTY_VALUE";
    public static String CIS_TIMESTAMP_USAGE = "CIS_TIMESTAMP_USAGE";
    public static String CIS_TABINDEX = "CIS_TABINDEX";
    public static String CIS_FOP_PROPERTY = "CIS_FOP_PROPERTY";
    public static String CIS_FOP_RECOMMENDED_PROPERTY = "CIS_FOP_RECOMMENDED_PROPERTY";
    public static String CIS_FOP_VALUE = "CIS_FOP_VALUE";
    public static String CIS_TAKEFULlWIDH = "CIS_TAKEFULlWIDH";
    /**
     * collected protocol items of this design run.
     */
    Vector m_items = new Vector();
    /**
     * next control index, generated on request in order to provide unique control ids within a page.
     */
    int m_pageControlIndex = 5000;
    /**
     * the name of the page. NULL if not known.
     */
    String m_pageName;
    /**
     * the options connected with a page. NULL if not known.
     */
    String m_pageFeatures;
    /**
     * the name of the Java class of the real adapter.
     */
    String m_javaClassNameRealAdapter;
    /**
     * generation addons referenced by this protocol
     */
    Vector m_generationAddons = new Vector();
    /**
     * the preset properties in the adapter, keyed by property name.
     */
    Hashtable m_adapterPropertyValues = new Hashtable();
    /**
     * indicate that this protocol is created for the control designer
     */
    boolean m_isEditorPreview;
    /**
     * indicates that the Java class name might be modified by CIS handling e.g. uppercase.
     */
    private boolean m_natUpperCase = false;
    /**
     * The NAT dir in server.
     */
    private String m_natDir = null;
    /**
     * Only jQuery is on by default; the other libraries must be switched on by their setters.
     */
    private boolean m_useJQuery = true;
    private boolean m_useBootstrap = false;
    private boolean m_useBootstrapIcons = false;
    private boolean m_useLatestBootstrap = false;
    /**
     * Overwritten by the config value in the constructor.
     */
    private int m_bootstrapVersion = 4;
    private boolean m_useDatatables = false;
    private boolean m_useChartJS = false;
    private boolean m_useOSM = false;
    private boolean m_useTagify = false;
    private boolean m_useJQueryUI = false;
    private boolean m_adminLayoutWarnings = false;
    private String m_documentTitle = "";
    /**
     * JavaScript text is appended in call order and never cleared during the run.
     */
    private StringBuilder m_jsFunctions = new StringBuilder();

    /**
     * Stays null unless admin layout warnings were enabled at construction.
     */
    private ControlParserLoader m_controlParserLoader;

    /**
     * constructor
     *
     * @param htmlGenerator the worker for the protocol
     */
    public Protocol(HTMLGenerator htmlGenerator)
    {
        m_htmlGenerator = htmlGenerator;
        // Config is read once here, so later config changes do not reach an existing protocol. The
        // bootstrap values read below replace the field defaults and can still be overridden by
        // the page through the setters.
        m_adminLayoutWarnings = CISConfig.getInstance().isAdminLayoutWarnings();
        if (m_adminLayoutWarnings)
        {
            // The loader is only used to map problem ids to levels in addMessage4Problem.
            m_controlParserLoader = ControlParserLoader.getInstance();
        }
        m_useLatestBootstrap = CISConfig.getInstance().getUseLatestBootstrap();
        m_bootstrapVersion = CISConfig.getInstance().getBootstrapVersion();
    } // ic'tor

    /**
     * getter
     *
     * @return the documentTitle
     */
    public String getDocumentTitle()
    {
        return m_documentTitle;
    } // getDocumentTitle

    /**
     * setter
     *
     * @param documentTitle the page title, applies for the &lt;title&gt; element in the header
     */
    public void setDocumentTitle(String documentTitle)
    {
        // Null is ignored and the previous title is kept, so the getter never returns null.
        if (documentTitle != null)
        {
            m_documentTitle = documentTitle;
        }
    } // setDocumentTitle

    /**
     * getter
     *
     * @return the useJQuery
     */
    public boolean isUseJQuery()
    {
        return m_useJQuery;
    }

    /**
     * setter
     *
     * @param useJQuery the useJQuery to set
     */
    public void setUseJQuery(boolean useJQuery)
    {
        m_useJQuery = useJQuery;
    }

    /**
     * getter
     *
     * @return the useJQueryUI
     */
    public boolean isUseJQueryUI()
    {
        return m_useJQueryUI;
    }

    /**
     * setter
     *
     * @param useJQueryUI the useJQueryUI to set
     */
    public void setUseJQueryUI(boolean useJQueryUI)
    {
        m_useJQueryUI = useJQueryUI;
    }
    
    /**
     * getter
     *
     * @return the useBootstrap
     */
    public boolean isUseBootstrap()
    {
        return m_useBootstrap;
    }

    /**
     * setter
     *
     * @param useBootstrap the useBootstrap to set
     */
    public void setUseBootstrap(boolean useBootstrap)
    {
        m_useBootstrap = useBootstrap;
    }

    /**
     * getter
     *
     * @return the m_useLatestBootstrap
     */
    public boolean isUseLatestBootstrap()
    {
        return m_useLatestBootstrap;
    }

    /**
     * setter - we set the bootstrap version to whatever was set by the page
     *
     * @param bootstrapVersion the bootstrap version to set
     */
    public void setBootstrapVersion(int bootstrapVersion)
    {
        // Replaces the version read from config in the constructor; no range is checked.
        m_bootstrapVersion = bootstrapVersion;
    }

    /**
     * getter
     *
     * @return the bootstrap version
     */
    public int getBootstrapVersion()
    {
        return m_bootstrapVersion;
    }

    /**
     * setter
     *
     * @param useLatestBootstrap the useLatestBootstrap to set
     */
    public void setUseLatestBootstrap(boolean useLatestBootstrap)
    {
        m_useLatestBootstrap = useLatestBootstrap;
    }

    /**
     * getter
     *
     * @return the useChartJS
     */
    public boolean isUseChartJS()
    {
        return m_useChartJS;
    }

    /**
     * setter
     *
     * @param useChartJS the useChartJS to set
     */
    public void setUseChartJS(boolean useChartJS)
    {
        m_useChartJS = useChartJS;
    }

    /**
     * getter
     *
     * @return the useDatatables
     */
    public boolean isUseDatatables()
    {
        return m_useDatatables;
    }
    /**
     * Sets useOSM flag
     */
    public void setUseOSM(boolean useOSM)
    {
    m_useOSM = useOSM;
    }
    /**
     * returns useOSM value
     * @return m_useOSM
     */
    public boolean isUseOSM()
    {
    return m_useOSM;
    }
    /**
     * Sets useTagify flag
     */
    public void setUseTagify(boolean useTagify)
    {
    m_useTagify = useTagify;
    }
    /**
     * returns useTagify value
     * @return m_useTagify
     */
    public boolean isUseTagify()
    {
    return m_useTagify;
    }
    /**
     * setter
     *
     * @param useDatatables the useDatatables to set
     */
    public void setUseDatatables(boolean useDatatables)
    {
        m_useDatatables = useDatatables;
    }

    /**
     * getter
     *
     * @return the m_useBootstrapIcons
     */
    public boolean isUseBootstrapIcons()
    {
        return m_useBootstrapIcons;
    }

    /**
     * setter
     *
     * @param useBootstrapIcons the useBootstrapIcons to set
     */
    public void setUseBootstrapIcons(boolean useBootstrapIcons)
    {
        m_useBootstrapIcons = useBootstrapIcons;
    }

    /**
     * getter
     *
     * @return the adminLayoutWarnings
     */
    public boolean isAdminLayoutWarnings()
    {
        return m_adminLayoutWarnings;
    } // isAdminLayoutWarnings

    /**
     * @param problemId the internal problem id
     * @param item      the design protocol item
     * @param message   the text do be added as information to the problem
     */
    public void addMessage4Problem(String problemId, ProtocolItem item, String message)
    {
        // Messages are only recorded when admin layout warnings were enabled at construction,
        // because only then is the loader set. Otherwise every call does nothing.
        if (m_controlParserLoader == null)
        {
            return;
        }
        String level = m_controlParserLoader.getLevel4ProblemId(problemId);
        String messageType = null;
        if ("E".equalsIgnoreCase(level))
        {
            messageType = Message.TYPE_ERROR;
        }
        if ("W".equalsIgnoreCase(level))
        {
            messageType = Message.TYPE_WARNING;
        }
        if ("I".equalsIgnoreCase(level))
        {
            messageType = Message.TYPE_INFO;
        }
        if ("N".equalsIgnoreCase(level))
        {
            return;
        }
        if (messageType == null)
        {
            return;
        }
        item.addMessage(new com.zallador.cis.gui.protocol.Message(messageType, message));
    }

    /**
     * @param flag indicate that this protocol is created for the control designer
     */
    public void setIsEditorPreview(boolean flag)
    {
        m_isEditorPreview = flag;
    }

    /**
     * @param upperCase indicate that the Java class name might be modified by CIS handling e.g. uppercase.
     */
    public void setNatUpperCase(boolean upperCase)
    {
        m_natUpperCase = upperCase;
    }

    /**
     * Sets the NAT dir where the page exists in server.
     *
     * @param natDir The name of the NAT dir in server
     */
    public void setNatDir(String natDir)
    {
        this.m_natDir = natDir;
    }

    /**
     * Returns the NAT dir of the page.
     *
     * @return String
     */
    String getNatDir()
    {
        return m_natDir;
    }

    /**
     * add a registered tag notificaiton handler
     *
     * @param tagNotificationHandler the handler, passed on to the HTML generator
     */
    public void addTagNotificationHandler(ITagNotificationHandler tagNotificationHandler)
    {
        // Without a generator the handler is silently dropped.
        if (m_htmlGenerator != null)
        {
            m_htmlGenerator.addTagNotificationHandler(tagNotificationHandler);
        }
    } // addTagNotificationHandler

    /**
     * add a registered generation add on
     *
     * @param generationAddon the add on
     */
    public void addGenerationAddon(IGenerationAddon generationAddon)
    {
        m_generationAddons.add(generationAddon);
    } // addGenerationAddon

    /**
     * lookup a registered generation add on
     *
     * @param addonClass the class of the registered addon
     * @return the addon instance
     */
    public IGenerationAddon lookupGenerationAddon(Class addonClass)
    {
        // Only the exact class matches, so a subclass of addonClass is not found. If a class was
        // registered twice, the first registration is returned.
        for (int i = 0; i < m_generationAddons.size(); i++)
        {
            IGenerationAddon generationAddon = (IGenerationAddon) m_generationAddons.get(i);
            if (generationAddon.getClass().equals(addonClass))
            {
                return generationAddon;
            }
        }
        return null;
    } // lookupGenerationAddon

    /**
     * create a new unique id for a control within a page.
     *
     * @return the index of the new control within design scope of this page
     */
    public int generatePageControlIndex()
    {
        // The first call returns 5001, and each later call returns one more. Ids are therefore
        // unique for the lifetime of this protocol, not across protocols.
        m_pageControlIndex = m_pageControlIndex + 1;
        return m_pageControlIndex;
    } // generatePageControlIndex

    /**
     * return the java class name used in a design run, null if not used.
     */
    public String getJavaClassName()
    {
        // Items are scanned in insertion order, and the first non-null class name wins. Differing
        // names in later items are ignored.
        for (Object item : m_items)
        {
            if (((ProtocolItem) item).getJavaClassName() != null)
            {
                return ((ProtocolItem) item).getJavaClassName();
            }
        }
        return null;
    }

    /**
     * add a new item to the item collection
     *
     * @param item the protocol item to be added
     */
    public void addProtocolItem(ProtocolItem item)
    {
        if (item == null)
        {
            // Keeps m_items free of null, so the loops can dereference every entry. This is an
            // Error, so catch (Exception) does not stop it.
            throw new Error();
        }
        m_items.addElement(item);
    } // addProtocolItem

    /**
     * @return the collected items, never returns null
     */
    public ProtocolItem[] getProtocolItems()
    {
        // Returns a new array on each call, so changing the array leaves m_items unchanged. The
        // item objects themselves are shared.
        ProtocolItem[] pitems = new ProtocolItem[m_items.size()];
        m_items.copyInto(pitems);
        return pitems;
    }

    /**
     * @param ref the previously created protocol reference
     * @return the corresponding item
     */
    public ProtocolItem findProtocolItemFor(String ref)
    {
        if (ref == null)
        {
            throw new Error("Protocol reference is null " + ref);
        }
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            // The ref must equal the index written in decimal: index 12 matches "12" but not
            // "012". An unknown ref throws an Error instead of returning null.
            if (ref.equals("" + pitem.getIndex()))
            {
                return pitem;
            }

        }
        throw new Error("Protocol does not contain ref " + ref);
    }

    /**
     * set className in adapter
     *
     * @param name the class name of the real adapter
     */
    public void setJavaClassNameRealAdapter(String name)
    {
        m_javaClassNameRealAdapter = name;
    } // setJavaClassNameRealAdapter

    /**
     * return className in adapter
     *
     * @return the class name of the real adapter or "DummyAdapter" if none is set
     */
    public String getJavaClassNameRealAdapter()
    {
        // A whitespace-only name counts as unset. A name that is set is returned untrimmed.
        if (m_javaClassNameRealAdapter == null || m_javaClassNameRealAdapter.trim().length() == 0)
        {
            return "DummyAdapter";
        }
        return m_javaClassNameRealAdapter;
    }

    /**
     * add a pre-set property
     *
     * @param name  the property name
     * @param value the preset value
     */
    public void presetAdapterProperty(String name, String value)
    {
        // A value ending in "RCHARTInfo" never replaces an existing entry for the same name,
        // whatever that entry holds. Any other value always overwrites. Hashtable rejects a null
        // key, so a null name throws NullPointerException.
        if (value != null && value.endsWith("RCHARTInfo") && m_adapterPropertyValues.get(name) != null)
        {
            // keep the first RCHARTInfo value registered for this name, skip the others
            return;
        }
        // The stored entry is the whole line, not the bare value. Name "title" with value "Orders"
        // is stored as "V==>title=Orders", and a null value becomes "V==>title=null". These lines
        // are later merged into getAccessPaths.
        m_adapterPropertyValues.put(name, "V==>" + name + "=" + value);
    } // presetAdapterProperty

    /**
     * @return the names / values for adapter / page preset properties
     */
    public String[] getPresetAdapterPropertyValues()
    {
        // The order follows Hashtable enumeration, not insertion order; getAccessPaths sorts
        // afterwards.
        String[] result = new String[m_adapterPropertyValues.size()];
        Enumeration enumValues = m_adapterPropertyValues.elements();
        int i = 0;
        while (enumValues.hasMoreElements())
        {
            result[i] = (String) enumValues.nextElement();
            i++;
        }
        return result;
    } // getPresetAdapterPropertyValues


    // collected JavaScript functions
    String getJsFunctions()
    {
        return m_jsFunctions.toString();
    }

    void addJsFunctions(StringBuffer sb)
    {
        // Appends the buffer's content at call time; later changes to sb do not show up here.
        m_jsFunctions.append(sb);
    }

    void addJsFunctions(String s)
    {
        m_jsFunctions.append(s);
    }

    /**
     * @return the access paths contained in the protocol items, sorted
     */
    public String[] getAccessPaths()
    {
        // The set merges duplicates from all items, preset values and the N/J/F entries. Entries
        // sharing one prefix such as "N==>" end up in one contiguous block after sorting.
        HashSet accessPaths = new HashSet();
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            pitem.addAccessPaths(accessPaths);
        }
        String[] presetAttributeValues = getPresetAdapterPropertyValues();

        for (int i = 0; i < presetAttributeValues.length; i++)
        {
            accessPaths.add(presetAttributeValues[i]);
        }
        if (m_pageName != null)
        {
            accessPaths.add("N==>" + m_pageName);
        }
        // Uses the first class name found among the items, in insertion order.
        String javaClassName = getJavaClassName();
        if (javaClassName != null)
        {
            accessPaths.add("J==>" + javaClassName);
        }
        if (m_pageFeatures != null)
        {
            accessPaths.add("F==>" + m_pageFeatures);
        }
        String[] normalized = new String[accessPaths.size()];
        int index = 0;
        for (Iterator iter = accessPaths.iterator(); iter.hasNext(); )
        {
            normalized[index] = (String) iter.next();
            index = index + 1;
        }
        // sort
        boolean doPlus1Sort;
        // Passes swapping adjacent entries repeat until one pass makes no swap. The result is
        // ascending by String.compareTo, which orders by UTF-16 code units, so uppercase letters
        // sort before lowercase.
        do
        {
            doPlus1Sort = true;
            // For an empty or one-element array, max is -1 or 0 and the inner loop never runs, so
            // the first pass ends the sort.
            int max = normalized.length - 1;
            for (int i = 0; i < max; i++)
            {
                if (normalized[i].compareTo(normalized[i + 1]) > 0)
                {
                    // swap i, i + 1
                    doPlus1Sort = false;
                    String temp = normalized[i];
                    normalized[i] = normalized[i + 1];
                    normalized[i + 1] = temp;
                }
            }
        }
        while (!doPlus1Sort);
        return normalized;
    } // getAccessPaths

    /**
     * @return the property references (complete hierarchy), sorted
     */
    public String[] getProperties()
    {
        HashSet properties = new HashSet();
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            String[] props = pitem.getProperties();
            for (int i = 0; i < props.length; i++)
            {
                // All hierarchy strings of each property go into one set, so a parent shared by
                // several properties is listed once.
                String[] hierarchy = StringMgmt.findHierarchyStrings(props[i], '.');
                for (int j = 0; j < hierarchy.length; j++)
                {
                    properties.add(hierarchy[j]);
                }
            }
        }
        String[] normalized = new String[properties.size()];
        int index = 0;
        for (Iterator iter = properties.iterator(); iter.hasNext(); )
        {
            normalized[index] = (String) iter.next();
            index = index + 1;
        }
        // sort
        boolean doPlus1Sort;
        do
        {
            doPlus1Sort = true;
            int max = normalized.length - 1;
            for (int i = 0; i < max; i++)
            {
                if (normalized[i].compareTo(normalized[i + 1]) > 0)
                {
                    // swap i, i + 1
                    doPlus1Sort = false;
                    String temp = normalized[i];
                    normalized[i] = normalized[i + 1];
                    normalized[i + 1] = temp;
                }
            }
        }
        while (!doPlus1Sort);
        return normalized;
    } // getProperties

    /**
     * @return the text IDs used in the current design
     */
    public String[] getTextIds()
    {
        HashSet ids = new HashSet();
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            String[] textIds = pitem.getTextIds();
            for (int i = 0; i < textIds.length; i++)
            {
                ids.add(textIds[i]);
            }
        }
        String[] result = new String[ids.size()];
        int index = 0;
        for (Iterator i = ids.iterator(); i.hasNext(); )
        {
            result[index] = (String) i.next();
            index = index + 1;
        }
        // sort
        boolean doPlus1Sort;
        do
        {
            doPlus1Sort = true;
            int max = result.length - 1;
            for (int i = 0; i < max; i++)
            {
                if (result[i].compareTo(result[i + 1]) > 0)
                {
                    // swap i, i + 1
                    doPlus1Sort = false;
                    String temp = result[i];
                    result[i] = result[i + 1];
                    result[i + 1] = temp;
                }
            }
        }
        while (!doPlus1Sort);
        return result;
    } // getTextIds

    /**
     * @return the names of the methods used in the current design, sorted
     */
    public String[] getMethods()
    {
        HashSet methods = new HashSet();
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            String[] names = pitem.getMethods();
            for (int i = 0; i < names.length; i++)
            {
                methods.add(names[i]);
            }
        }
        String[] names = new String[methods.size()];
        int index = 0;
        for (Iterator iter = methods.iterator(); iter.hasNext(); )
        {
            names[index] = (String) iter.next();
            index = index + 1;
        }
        // sort
        boolean doPlus1Sort;
        do
        {
            doPlus1Sort = true;
            int max = names.length - 1;
            for (int i = 0; i < max; i++)
            {
                if (names[i].compareTo(names[i + 1]) > 0)
                {
                    // swap i, i + 1
                    doPlus1Sort = false;
                    String temp = names[i];
                    names[i] = names[i + 1];
                    names[i + 1] = temp;
                }
            }
        }
        while (!doPlus1Sort);
        return names;
    } // getMethods

    /**
     * @return all used properties, is based on all getPropertyUsage() in all protocol items
     */
    public PropertyUsage[] getPropertyUsage()
    {
        // Keyed by access path. The PropertyUsage objects collected here are new ones, so the
        // items' own usages are not modified by this merge.
        Hashtable properties = new Hashtable();
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            PropertyUsage[] usages = pitem.getPropertyUsage();
            for (int i = 0; i < usages.length; i++)
            {
                String[] hierarchy = StringMgmt.findHierarchyStrings(usages[i].getAccessPath(), '.');
                for (int j = 0; j < hierarchy.length; j++)
                {
                    PropertyUsage hierarchyUsage = new PropertyUsage(hierarchy[j]);
                    if (j == hierarchy.length - 1)
                    {
                        // the very last property usage get also the type;
                        // all other property usages are just "hierarchy" with unknown type
                        hierarchyUsage.setPropertyType(usages[i].getPropertyType());
                    }
                    // A repeated access path keeps the first PropertyUsage object. Only its type
                    // can change later: a typed usage overwrites the stored type, while an untyped
                    // parent level leaves it as it is.
                    Object existingObject = properties.get(hierarchyUsage.getAccessPath());
                    if (existingObject == null)
                    {
                        properties.put(hierarchyUsage.getAccessPath(), hierarchyUsage);
                    }
                    else
                    {
                        if (hierarchyUsage.getPropertyType() != null)
                        {
                            // overwrite as the new hierarchy usage delivers the property type
                            ((PropertyUsage) existingObject).setPropertyType(hierarchyUsage.getPropertyType());
                        }
                    }
                }
            }
        }
        PropertyUsage[] normalized = new PropertyUsage[properties.size()];
        int index = 0;
        for (Enumeration e = properties.elements(); e.hasMoreElements(); )
        {
            normalized[index] = (PropertyUsage) e.nextElement();
            index = index + 1;
        }
        // sort
        boolean doPlus1Sort;
        do
        {
            doPlus1Sort = true;
            int max = normalized.length - 1;
            for (int i = 0; i < max; i++)
            {
                if (normalized[i].getAccessPath().compareTo(normalized[i + 1].getAccessPath()) > 0)
                {
                    // swap i, i + 1
                    doPlus1Sort = false;
                    PropertyUsage temp = normalized[i];
                    normalized[i] = normalized[i + 1];
                    normalized[i + 1] = temp;
                }
            }
        }
        while (!doPlus1Sort);
        return normalized;
    } // getPropertyUsage


    /**
     * @return the property usages for the code assistant, sorted by access path
     */
    public PropertyUsage[] findPropertyUsageForCodeAssistant()
    {
        Hashtable usages = new Hashtable();
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            PropertyUsage[] itemUsages = pitem.getPropertyUsage();
            for (int i = 0; i < itemUsages.length; i++)
            {
                /* suppress "unused" variables to occur in code assistant */
                if (itemUsages[i].getSuppressCodeGeneration())
                {
                    continue;
                }
                // XML-prefixed paths are left out here; findXMLPropertyForCodeAssistant lists them
                // instead.
                if (itemUsages[i].m_accessPath.startsWith(XMLDataReference.PREFIX_XML))
                {
                    continue;
                }

                Vector properties = pitem.m_properties;

                // Only dotted paths without a "[*]" after the first character get parent wildcard
                // entries. Path "a.b.c" adds "a.b*" and "a*" next to "a.b.c" itself. A leading dot
                // alone (indexOf == 0) does not count.
                if (itemUsages[i].getAccessPath().indexOf(".") > 0 && itemUsages[i].getAccessPath().indexOf("[*]") <= 0)
                {
                    // entry for the first level
                    String accessCopy = itemUsages[i].getAccessPath().substring(0, itemUsages[i].getAccessPath().lastIndexOf("."));
                    accessCopy = accessCopy + "*";
                    // Parent wildcard entries are fresh objects keyed by their own text, so
                    // repeats from several items collapse into one entry.
                    usages.put(accessCopy, new PropertyUsage(accessCopy));
                    // go on with other levels
                    while (accessCopy.indexOf(".") > 0)
                    {
                        accessCopy = accessCopy.substring(0, accessCopy.lastIndexOf("."));
                        accessCopy = accessCopy + "*";
                        usages.put(accessCopy, new PropertyUsage(accessCopy));
                    }

                }

                // The same access path from several items is kept once, and the usage seen last
                // wins.
                usages.put(itemUsages[i].getAccessPath(), itemUsages[i]);
            }
        }
        Vector usagesTemp = new Vector();
        for (Enumeration e = usages.elements(); e.hasMoreElements(); )
        {
            usagesTemp.add(e.nextElement());
        }
        VectorUtil.sortVector(usagesTemp, "accessPath", true);
        PropertyUsage[] normalized = new PropertyUsage[usagesTemp.size()];
        usagesTemp.copyInto(normalized);

        return normalized;
    } // findPropertyUsageForCodeAssistant

    /**
     * @return all used methods, is based on all getMethodUsage() in all protocol items
     */
    public MethodUsage[] findMethodUsageForCodeAssistant()
    {
        Hashtable usages = new Hashtable();
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            MethodUsage[] itemUsages = pitem.getMethodUsage();
            for (int i = 0; i < itemUsages.length; i++)
            {
                if (!itemUsages[i].getSuppressCodeGeneration())
                {
                    // Only names starting with "XML:" are skipped; names containing it further on
                    // are kept. For duplicate names the usage seen last wins.
                    if (itemUsages[i].getName().indexOf("XML:") != 0)
                    {
                        usages.put(itemUsages[i].getName(), itemUsages[i]);
                    }
                }
            }
        }

        Vector usagesTemp = new Vector();
        for (Enumeration e = usages.elements(); e.hasMoreElements(); )
        {
            usagesTemp.add(e.nextElement());
        }
        VectorUtil.sortVector(usagesTemp, "name", true);
        MethodUsage[] normalized = new MethodUsage[usagesTemp.size()];
        usagesTemp.copyInto(normalized);

        return normalized;
    } // findMethodUsageForCodeAssistant

    /**
     * @param problemCategory as defined in the ProtocolItem description
     * @return the number of corresponding messages in this protocol
     */
    public int getNumberOfMessages(String problemCategory)
    {
        // Sums the counts of all items for the given category; with no items the result is 0.
        int result = 0;
        for (Object m_item : m_items)
        {
            result += ((ProtocolItem) m_item).getNumberOfMessages(problemCategory);
        }
        return result;
    } // getNumberOfMessages

    /**
     * @return Returns the pageFeatures.
     */
    public String getPageFeatures()
    {
        return m_pageFeatures;
    } // getPageFeatures

    /**
     * @param pageFeatures The pageFeatures to set.
     */
    public void setPageFeatures(String pageFeatures)
    {
        m_pageFeatures = pageFeatures;
    } // setPageFeatures

    /**
     * @return Returns the pageName.
     */
    public String getPageName()
    {
        return m_pageName;
    }

    /**
     * @param pageName The pageName to set.
     */
    public void setPageName(String pageName)
    {
        m_pageName = pageName;
    }

    /**
     * @return the JScript lib names used in a design run, never null.
     */
    public String[] getJsLibs()
    {
        // Keeps the first-seen order across items and drops duplicates. Unlike the other lists,
        // this one is not sorted. With no items, the result is an empty array.
        LinkedHashSet ordered = new LinkedHashSet();
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            String[] jslibs = pitem.getJsLibs();
            for (int j = 0; j < jslibs.length; j++)
            {
                ordered.add(jslibs[j]);
            }
        }
        Iterator i = ordered.iterator();
        String[] names = new String[ordered.size()];
        int jsIndex = 0;
        while (i.hasNext())
        {
            names[jsIndex] = (String) i.next();
            jsIndex += 1;
        }
        return names;
    } // getJsLibs

    /**
     * set property type for complete access path
     *
     * @param accessPath  as unique ID for all PropertyUsage elements
     * @param propertyType to be shown in the code assistant
     */
    public void updatePropertyType(String accessPath, String propertyType)
    {
        // A null or empty path does nothing. Otherwise every usage in every item whose path
        // matches exactly is updated; prefix matches are not.
        if (accessPath == null || accessPath.length() == 0)
        {
            return;
        }
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            PropertyUsage[] usages = pitem.getPropertyUsage();
            for (int i = 0; i < usages.length; i++)
            {
                if (accessPath.equals(usages[i].getAccessPath()))
                {
                    usages[i].setPropertyType(propertyType);
                }
            }
        }
    } // updatePropertyType

    /**
     * set item super class for complete access path
     *
     * @param accessPath       as unique ID for all PropertyUsage elements
     * @param itemSuperProperty to be shown in the code assistant
     */
    public void updateItemSuperClass(String accessPath, String itemSuperProperty)
    {
        // Same matching rule as updatePropertyType: exact path equality in every item, and a null
        // or empty path does nothing.
        if (accessPath == null || accessPath.length() == 0)
        {
            return;
        }
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            PropertyUsage[] usages = pitem.getPropertyUsage();
            for (int i = 0; i < usages.length; i++)
            {
                if (accessPath.equals(usages[i].getAccessPath()))
                {
                    usages[i].setItemSuperClass(itemSuperProperty);
                }
            }
        }
    } // updateItemSuperClass

    /**
     * @return the XML property usages for the code assistant, sorted by access path
     */
    public PropertyUsage[] findXMLPropertyForCodeAssistant()
    {
        Hashtable usages = new Hashtable();
        for (Object m_item : m_items)
        {
            ProtocolItem pitem = (ProtocolItem) m_item;
            PropertyUsage[] itemUsages = pitem.getPropertyUsage();
            for (int i = 0; i < itemUsages.length; i++)
            {
                // only first level XML access paths are shown, deeper dot separated paths are skipped
                // Ex : "XML:L_ORDER_LIST.L_ORDER_LIST" is not shown
                if (itemUsages[i].m_accessPath.startsWith(XMLDataReference.PREFIX_XML) && itemUsages[i].m_accessPath.indexOf(".", 3) == -1)
                {
                    usages.put(itemUsages[i].getAccessPath(), itemUsages[i]);
                }
            }
        }

        Vector usagesTemp = new Vector();
        for (Enumeration e = usages.elements(); e.hasMoreElements(); )
        {
            usagesTemp.add(e.nextElement());
        }
        VectorUtil.sortVector(usagesTemp, "accessPath", true);
        PropertyUsage[] normalized = new PropertyUsage[usagesTemp.size()];
        usagesTemp.copyInto(normalized);

        return normalized;
    } // findXMLPropertyForCodeAssistant

    /**
     * @return Returns the m_isEditorPreview.
     */
    public boolean checkIfIsEditorPreview()
    {
        return m_isEditorPreview;
    } // checkIfIsEditorPreview

    /**
     * @return the m_natUpperCase.
     */
    boolean checkIfIsNatUpperCase()
    {
        return m_natUpperCase;
    } // checkIfIsNatUpperCase

    // the worker for the protocol
    HTMLGenerator m_htmlGenerator;
} // Protocol
