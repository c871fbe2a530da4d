/*
 * Records what one parsed HTML tag contributes to page generation. This covers its position, tag
 * name and flattened attribute text. It also covers the property access paths, method names,
 * messages, text ids, personalization infos and script libraries found for it. Many calls pass
 * straight through to the owning Protocol, so page-wide state such as the page name, script
 * functions and generation addons lives there and is shared by all items. A closed flag is set by
 * close or suppressFurtherCodegenEntries and cleared by acceptFurtherCodegenEntries. While it is
 * set, later messages are dropped and later property and method usages are marked to skip code
 * generation.
 */
package com.zallador.cis.gui.protocol;

import com.zallador.cis.gui.generate.AddMozDivDecission;
import com.zallador.cis.gui.generate.IAddMozDivDecission;
import com.zallador.cis.gui.generate.IGenerationAddon;
import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.ITagNotificationHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.generate.XSDGenerationAddon;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.AttributeList;

/**
 * Used to describe a tag read out of the HTML file
 */
public class ProtocolItem {

	int m_index;
	/**
	 * Index given at construction; unlike m_index, setIndex never changes it, and the
	 * four-argument constructor sets both to the same value.
	 */
	int m_originalIndex;
	String m_tag;
	String m_attributes;
	String m_javaClassName;
	Protocol m_protocol;
	/**
	 * When true, addMessage ignores messages and new property or method usages start with code
	 * generation suppressed.
	 */
	boolean m_closed;
	Vector m_messages = new Vector();
	/**
	 * Holds plain, array and array item usages, each keyed by an access path whose array indices
	 * were turned into [*].
	 */
	Vector m_properties = new Vector();
	Vector m_methods = new Vector();
		
	/**
	 * A set, so a repeated text id is kept once; addTextId rejects null ids.
	 */
	HashSet m_textIds = new HashSet();
	
	/**
	 * Stays null until buildAddMozDivDecission runs, and while null checkIfToAddMozDiv answers
	 * false.
	 */
	IAddMozDivDecission m_addMozDivDecission;
	
	Vector m_persFilters = new Vector();
	Vector m_persProposals = new Vector();
	Vector m_jsLibs = new Vector();
	
	// stores information about the xPath for this protocol item
	String m_xPathInfo;
	
    // the page uses jQuery UI
    boolean m_useJQueryUI=false;
    // the page uses the latest bootstrap
    boolean m_useLatestBootstrap=false;
	int m_bootstrapVersion=4; // default
    // the page uses bmobile components
    boolean m_useBootstrap=false;
    // the page uses bootstrap.icons
    boolean m_useBootstrapIcons=false;
    // true if page uses a simple table widget (based on bootstrap)
    boolean m_useDatatables=false;
    // page uses chartjs
    boolean m_useChartJS=false;
    // page uses OSM
    boolean m_useOSM=false;
    
    // page uses tagify
    boolean m_useTagify=false;
    
    // JQuery enabled by default 
    boolean m_useJQuery=true; 
	
    /**
     * Keeps the caller's originalIndex apart from the working index, which setIndex can later
     * move.
     */
    public ProtocolItem (int index, int originalIndex, String tag, String attributes, Protocol protocol)
	{
		m_index = index;
		m_originalIndex = originalIndex;
		m_tag = tag;
		m_attributes = attributes;
		m_protocol = protocol;
	}
    
    public ProtocolItem (int index, String tag, String attributes, Protocol protocol)
	{
		m_index = index;
		m_originalIndex = index;
		m_tag = tag;
		m_attributes = attributes;
		m_protocol = protocol;
	}
    
    
	public void addTagNotificationHandler (ITagNotificationHandler theHandler) {
		 m_protocol.addTagNotificationHandler(theHandler);
	}
	
	// build decision object to decide if a mozilla_displayIfNeeded div
	// has to be added for the tag that is currently processed
	public void buildAddMozDivDecission (ITagHandler theStartTagHandlerToCheck, AttributeList AttributeListToCheck, ITagHandler[] tagsToCheckAgainst, AttributeList attrsToCheckAgainst) {
		// create decission object
		m_addMozDivDecission = new AddMozDivDecission (theStartTagHandlerToCheck, AttributeListToCheck, tagsToCheckAgainst, attrsToCheckAgainst);
	}
	
	public boolean checkIfToAddMozDiv () {
		if (m_addMozDivDecission == null) {
			return false;
		}
		// Uses the decision built last; each call of buildAddMozDivDecission replaces the earlier
		// one.
		return m_addMozDivDecission.checkIfToAddMozDiv ();
	}
	
	public int generatePageControlIndex () {
		return m_protocol.generatePageControlIndex();
	}

	public void setPageFeatures (String pageControlName) {
		m_protocol.setPageFeatures (pageControlName);
	}

	
	public boolean isUseJQuery() {
		return m_useJQuery;
	}

	public void setUseJQuery(boolean useJQuery) {
		this.m_useJQuery = useJQuery;
	}

	public boolean isUseJQueryUI() {
        return m_useJQueryUI;
    }

    public void setUseJQueryUI(boolean useJQueryUI) {
        this.m_useJQueryUI = useJQueryUI;
    }

	public boolean isUseLatestBootstrap() {
		return m_useLatestBootstrap;
	}

	/**
	 * This setter and setBootstrapVersion also forward the value to the Protocol; the other flag
	 * setters only change this item.
	 */
	public void setUseLatestBootstrap(boolean m_useNewBootstrap) {
		this.m_useLatestBootstrap = m_useNewBootstrap;
		m_protocol.setUseLatestBootstrap(m_useNewBootstrap);
	}
	
	// controls the version of bootstrap to include
	public void setBootstrapVersion(int version) {
		this.m_bootstrapVersion = version;
		m_protocol.setBootstrapVersion(version);
	}
	
	public int getBootstrapVersion() {
		return this.m_bootstrapVersion;
	}
	
	
	public boolean isUseChartJS() {
		return m_useChartJS;
	}

	public void setUseOSM(boolean m_useOSM) {
		this.m_useOSM = m_useOSM;
	}
	
	public boolean isUseOSM() {
		return m_useOSM;
	}
		
	
	public boolean isUseTagify() {
		return m_useTagify;
	}

	public void setUseTagify(boolean useTagify) {
		this.m_useTagify = useTagify;
	}

	public boolean isUseBootstrapIcons() {
		return m_useBootstrapIcons;
	}

	public void setUseBootstrapIcons(boolean m_useBootstrapIcons) {
		this.m_useBootstrapIcons = m_useBootstrapIcons;
	}

	public void setUseChartJS(boolean m_useChartJS) {
		this.m_useChartJS = m_useChartJS;
	}

	public boolean isUseBootstrap() {
		return m_useBootstrap;
	}

	public boolean isUseDatatables() {
		return m_useDatatables;
	}
	
	public boolean isAdminLayoutWarnings() {
		return m_protocol.isAdminLayoutWarnings();
	}

	public void setUseBootstrap(boolean m_useBmobile) {
		this.m_useBootstrap = m_useBmobile;
	}

	public void setUseDatatables(boolean m_useDatatables) {
		this.m_useDatatables = m_useDatatables;
	}
	
	public void addMessage4Problem (String problemId, String message) {
		// associate the problem with this protocol item
		m_protocol.addMessage4Problem(problemId, this, message);
	}
	
	public String getDocumentTitle () {
		return m_protocol.getDocumentTitle ();
	}
	
	public void setPageName (String pageName) {
		// Strips one trailing .html, e.g. orders.html becomes orders; pageName must not be null,
		// since endsWith is called on it.
		if (pageName.endsWith(".html")) {
			pageName = pageName.substring(0, pageName.length() - ".html".length());
		}
		m_protocol.setPageName (pageName);
	}
	
	public String getPageName () {
		return m_protocol.getPageName ();
	}

	public void setJavaClassName (String javaClassName) {
		m_javaClassName = javaClassName;
	}
	

	public String getJavaClassName () {
		return m_javaClassName;
	}
	
	public int getIndex () {
		return m_index;
	}

	//sets the index of the currently processed protocolItem
	public void setIndex (int index) {
		m_index = index;
	}
	
	
	public int getOriginalIndex () {
		return m_originalIndex;
	}
	
	
	public String getTag () {
		return m_tag;
	}
	
	
	public String getAttributes () {
		return m_attributes;
	}

	public void setAttributes (String attributes) {
		m_attributes = attributes;
	}

	public void addMessage (Message message) {
		// Messages arriving while closed are dropped, not queued.
		if (m_closed == false) {
			m_messages.addElement (message);
		}
	}

	public void addProperty (String property) {
		// Overloads without a suppressGen argument use the closed flag at call time, so properties
		// added after close are still stored but marked to skip generation.
		addProperty (property, null, null, m_closed, null);
	}
	

	public void addProperty (String property, boolean suppressGen) {
		addProperty (property, null, null, suppressGen, null);
	}
	
	
	public void addProperty (String property, String resetValue) {
		addProperty (property, resetValue, null, m_closed, null);
	}

	
	public void addProperty (String property, String resetValue, boolean suppressGen) {
		addProperty (property, resetValue, null, suppressGen, null);
	}
	

	public void addProperty (String property, String resetValue, String origin) {
		addProperty (property, resetValue, origin, m_closed, null);
	}
	
	
	/**
	 * Array usages skip the duplicate check that the private addProperty does, so the same path
	 * can be stored more than once.
	 */
	public void addArrayProperty (String property) {
		if (property == null || property.length() == 0) {
			return;
		}
		property = convertArrayIndex (property);
		ArrayPropertyUsage newUsage = new ArrayPropertyUsage (property);
		// if the protocol has been closed, then suppress further code generation for this tag
		if (m_closed) {
			newUsage.setSuppressCodeGeneration (true);
		}
		m_properties.addElement (newUsage);
	}

	public void addArrayItemProperty (String property, String itemPropertyName, String arrayClass) {
		if (property == null || property.length() == 0) {
			return;
		}
		property = convertArrayIndex (property);
		ArrayItemPropertyUsage newUsage = new ArrayItemPropertyUsage (property, itemPropertyName, arrayClass);
		// if the protocol has been closed, then suppress further code generation for this tag
		if (m_closed) {
			newUsage.setSuppressCodeGeneration (true);
		}
		m_properties.addElement (newUsage);
	}
	
	
	/**
	 * Returns quietly on null or empty paths. The path is normalized before the duplicate check,
	 * so a[0].b and a[1].b both become a[*].b and only the first, with its reset value and origin,
	 * is kept.
	 */
	private void addProperty (String property, String resetValue, String origin, boolean suppressGeneration, String arrayPropertyClass) {
		if (property == null || property.length() == 0) {
			return;
		}
		property = convertArrayIndex (property);

		PropertyUsage newUsage = new PropertyUsage (property, resetValue, origin);
		newUsage.setSuppressCodeGeneration (suppressGeneration);
		newUsage.setArrayPropertyClass (arrayPropertyClass);
		// do not add the same access path twice
		for (PropertyUsage pu : (Vector<PropertyUsage>) m_properties) {
			if (pu.getAccessPath().equals(newUsage.getAccessPath())) {
				return;
			}
		}
		
		m_properties.addElement (newUsage);
	}

	/**
	 * Changes the flag on every stored usage whose normalized path matches; an unknown path
	 * changes nothing.
	 */
	public void updateSuppressCodeGenForProperty (String property, boolean newFlag) {
		if (property == null || property.length() == 0) {
			return;
		}
		property = convertArrayIndex (property);
		for (int i = 0; i < m_properties.size(); i++) {
			if (property.equals (((PropertyUsage)m_properties.get(i)).getAccessPath())) {
				((PropertyUsage)m_properties.get(i)).setSuppressCodeGeneration (newFlag);
			}
		}
	}
	
	public void updateCodeGenSupportedForProperty (String property, boolean newFlag) {
		if (property == null || property.length() == 0) {
			return;
		}
		
		property = convertArrayIndex (property);
		for (int i = 0; i < m_properties.size(); i++) {
			// Same matching as updateSuppressCodeGenForProperty, but sets whether code generation
			// is supported.
			if (property.equals (((PropertyUsage)m_properties.get(i)).getAccessPath())) {
				((PropertyUsage)m_properties.get(i)).setCodeGenSupported (newFlag);
			}
		}
	}
	
	public void updatePropertyType (String property, String newType) {
		if (property == null || property.length() == 0) {
			return;
		}
		property = convertArrayIndex (property);
		// The type is kept by the Protocol, so the change reaches beyond this item.
		m_protocol.updatePropertyType (property, newType);
	}
	
	public boolean checkIfIsEditorPreview() {
		return m_protocol.checkIfIsEditorPreview(); 
	}
	
	public boolean checkIfIsNatUpperCase () {
		return m_protocol.checkIfIsNatUpperCase ();
	}
	
	public void updateItemSuperClass (String itemName, String newSuperClass) {
		if (itemName == null || itemName.length() == 0) {
			return;
		}
		itemName = convertArrayIndex (itemName);
		m_protocol.updateItemSuperClass (itemName, newSuperClass);
	}
	
	
	/**
	 * The name is compared as given, without the [*] conversion that addMethod applies, and only
	 * this item's method usages are touched.
	 */
	public void updateSuppressCodeGenForMethod (String method, boolean newFlag) {
		if (method == null || method.length() == 0) {
			return;
		}
		for (int i = 0; i < m_methods.size(); i++) {
			if (method.equals (((MethodUsage)m_methods.get(i)).getName())) {
				((MethodUsage)m_methods.get(i)).setSuppressCodeGeneration (newFlag);
			}
		}
	}
	
	
	// replaces array indices, like [0], by [*]
	private String convertArrayIndex (String theString) {
		// Example: a[12].b[3] finds [ at 1 and ] at 4, giving a[*].b[3]; start moves to 4, just
		// past the new [*], then [ at 6 and ] at 8 give a[*].b[*], and the next search finds no [
		// and ends the loop.
		int start = 0;
		for (;;) {
			int ixi = theString.indexOf ('[', start);
			int ixa = theString.indexOf (']', start);
			if (ixi < 0 || ixa < 0) {
				break;
			}
			start = ixi + 3;
			// Ends the loop when the pair sits too close to the end, so x[] stays unchanged while
			// x[0] becomes x[*].
			if (start > theString.length()) {
				break;
			}
			theString = theString.substring (0, ixi) + "[*]" + theString.substring (ixa + 1, theString.length());
		}
		return theString;
	}
	
	
	public void addMethod (String method) {
		if (method == null || method.length() == 0) {
			return;
		}		
		// Methods are otherwise kept without a duplicate check, so a repeated name is stored
		// again.
		if (method.startsWith("javascript:")) { // javascript methods are not taken over
			return;
		}
		
		// replace array indices, like [0]
		int start = 0;
		// Same [*] conversion as convertArrayIndex, written inline.
		for (;;) {
			int ixi = method.indexOf ('[', start);
			int ixa = method.indexOf (']', start);
			if (ixi < 0 || ixa < 0) {
				break;
			}
			start = ixi + 3;
			if (start > method.length()) {
				break;
			}
			method = method.substring (0, ixi) + "[*]" + method.substring (ixa + 1, method.length());
		}

		
		MethodUsage newUsage = new MethodUsage (method);
		// if the protocol has been closed, then suppress further code generation for this tag
		if (m_closed) {
			newUsage.setSuppressCodeGeneration (true);
		}
		
		m_methods.addElement (newUsage);
	}
	
	
	public void addPersonalizationFilter (PersFilterInfo newValue) {
		m_persFilters.add (newValue);
	}

	public void addPersonalizationProposal (PersProposalInfo newValue) {
		m_persProposals.add (newValue);
	}
	  
	public void addJsFunctions (StringBuffer jsStatements) {
		m_protocol.addJsFunctions (jsStatements);
	}
	
	public void addJsFunctions (String jsStatements) {
		m_protocol.addJsFunctions (jsStatements);
	}
	
	public String getJsFunctions () {
		return m_protocol.getJsFunctions ();
	}
	
	public void addJsLib (String jsLib) {
		m_jsLibs.add (jsLib);
	}
	
	/**
	 * Libraries come back in insertion order, duplicates included.
	 */
	public String[] getJsLibs () {
		String[] jsLibs = new String[m_jsLibs.size()];
		m_jsLibs.toArray (jsLibs);
		return jsLibs;
	}
	
	
	public Message[] getMessages ()
	{
		Message[] messages = new Message[m_messages.size()];
		m_messages.copyInto (messages);
		return messages;
	}


	/**
	 * Names follow the order of m_properties, so index i matches getPropertyUsage()[i].
	 */
	public String[] getProperties ()
	{
		String[] properties = new String[m_properties.size()];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = ((PropertyUsage)m_properties.elementAt (i)).getAccessPath();
		}
		return properties;
	}


	public PropertyUsage[] getPropertyUsage ()
	{
		PropertyUsage[] properties = new PropertyUsage[m_properties.size()];
		m_properties.copyInto (properties);
		return properties;
	}


	public MethodUsage[] getMethodUsage ()
	{
		MethodUsage[] methods = new MethodUsage[m_methods.size()];
		m_methods.copyInto (methods);
		return methods;
	}


	public String[] getMethods ()
	{
		String[] methods = new String[m_methods.size()];
		for (int i = 0; i < methods.length; i++) {
			methods[i] = ((MethodUsage)m_methods.elementAt (i)).getName();
		}
		return methods;
	}


	public void addAccessPaths (HashSet theAccessPathSet)
	{
		// Adds one prefixed string per fact to the caller's set, so entries repeated across items
		// collapse into one.
		for (PropertyUsage property : (Vector<PropertyUsage>) m_properties) {
			String accessPath = property.getAccessPath();
			// remove all array indices from the access path, e.g. address.lines[0].line_1 will be substituted by address.lines.line_1
			int ixi = 99999, ixa = 99999;
			for (;;) {
				if (ixi == 99999) {
					ixi = accessPath.indexOf ('[');
					if (ixi < 0) break;
				}
				else {
					ixa = accessPath.indexOf (']');
					if (ixa >= 0) {
						accessPath = accessPath.substring (0, ixi) + accessPath.substring (ixa + 1, accessPath.length());
						ixi = 99999;
						ixi = 99999;
						continue;
					}
					else break;
				}
			}


			// add an entry for every object on the access path in addition to the property itself
			int ix = 0;
			for (;;) {
				// Searching from ix + 1 yields each dot in turn, so address.lines.line_1 adds
				// O==>address and O==>address.lines before P==>address.lines.line_1.
				ix = accessPath.indexOf (".", ix + 1);
				if (ix < 0) {
					break;
				}
				theAccessPathSet.add ("O==>" + accessPath.substring (0, ix));
			}

			theAccessPathSet.add ("P==>" + accessPath);
		}

		// now care about text ids
		for (Iterator i = m_textIds.iterator (); i.hasNext ();) {
			// Text ids, filter infos and proposal infos get their own prefixes, T==>, PFI==> and
			// PPI==>, so entries of different kinds stay apart in one set.
			theAccessPathSet.add ("T==>" + (String)i.next ());
		}
		// now care about pers. filter infos
		for (Iterator i = m_persFilters.iterator (); i.hasNext ();) {
			theAccessPathSet.add ("PFI==>" + ((PersFilterInfo)i.next ()).toCSVString ());
		}
		// now care about pers. proposal infos
		for (Iterator i = m_persProposals.iterator (); i.hasNext ();) {
			theAccessPathSet.add ("PPI==>" + ((PersProposalInfo)i.next ()).toCSVString ());
		}

	}
	
	public String getNatDir () {
		return m_protocol.getNatDir ();
	}

	
	public int getNumberOfMessages (String type) {
		int result = 0;
		for (Message msg : (Vector<Message>) m_messages) {
			// Only messages with a non-null type equal to the argument are counted; a null
			// argument gives 0.
			if (msg.getType() != null && msg.getType().equals (type)) {
				result++;
			}
		}
		return result;
	}
	
	
	
	
		public void addTextId (String textId)
		{
			if (textId == null) {
				return;
			}
			m_textIds.add (textId);
		}

		public String[] getTextIds ()
		{
			// Order follows the HashSet, not insertion order.
			String[] texts = new String[m_textIds.size()];
			int cnt = 0;
			for (Iterator i = m_textIds.iterator (); i.hasNext ();) {
				texts[cnt++] = (String)i.next();
			}
			return texts;
		}	
	
	
		public void presetAdapterProperty (String propertyName, String data)
		{
			m_protocol.presetAdapterProperty (propertyName, data);
		}
	
	
		/**
		 * close and suppressFurtherCodegenEntries have the same effect, and
		 * acceptFurtherCodegenEntries undoes either.
		 */
		public void close() {
			m_closed = true;
		}
		
		
		public void suppressFurtherCodegenEntries() {
			m_closed = true;
		}
		
		public void acceptFurtherCodegenEntries() {
			m_closed = false;
		}
		
		public IGenerationAddon findGenerationAddon (Class theAddonClass) {
			// A blocked addon class yields null without asking the Protocol; otherwise the
			// Protocol's lookup, shared by all items, decides.
			if (m_blockedGenerationClasses != null && m_blockedGenerationClasses.contains (theAddonClass)) {
				return null;
			}
			
			return m_protocol.lookupGenerationAddon (theAddonClass);
		}
		
		public IXSDGenerationHandler findXSDGenerationHandler() {
			IGenerationAddon addon = findGenerationAddon (XSDGenerationAddon.class);
			
			// Null when the addon is blocked, absent or does not implement IXSDGenerationHandler.
			if (addon instanceof IXSDGenerationHandler) {
				return (IXSDGenerationHandler) addon;
			}
			else return null;
		}
		
		
		/**
		 * Created on the first blockGenerationAddon call; null means nothing is blocked for this
		 * item.
		 */
		HashSet m_blockedGenerationClasses;
		
		public void blockGenerationAddon (Class theAddonClass) {
			if (m_blockedGenerationClasses == null) {
				m_blockedGenerationClasses = new HashSet();
			}
			m_blockedGenerationClasses.add (theAddonClass);
		}
		
		public void unblockGenerationAddon (Class theAddonClass) {
			if (m_blockedGenerationClasses == null) {
				return;
			}
			m_blockedGenerationClasses.remove (theAddonClass);
		}

		// store information about the xPath of this protocol item
		public void setXPathInfo(String xPathInfo) {
			this.m_xPathInfo = xPathInfo;	
		}
		
		// return information about the xPath of this protocol item
		public String getXPathInfo() {
			return m_xPathInfo;	
		}


}
