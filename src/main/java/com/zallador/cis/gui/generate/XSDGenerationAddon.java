package com.zallador.cis.gui.generate;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.Params;

import java.io.File;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.writer.SchemaWriter;
import org.xml.sax.AttributeList;

/**
 * Generation addon (cisconfig &lt;generationaddon classname&gt;) that collects the data model of a
 * page while its HTML is generated: the tag handlers report their properties (with XSD types),
 * methods, image/status/display properties and binding presets. At the end of the page the
 * addon writes the page XSD (&lt;project&gt;/xml/&lt;page&gt;.xsd, used by the generic NDO
 * adapter) through XSDGenerator, and presets the binding information into the page's access
 * file ("xciBinding.*" and "&lt;property&gt;.&lt;key&gt;" entries).
 */
public class XSDGenerationAddon implements IGenerationAddon, IXSDGenerationHandler {

	static final String NAMESPACE_BASE = "http://www.zallador.com/cis/xci/";

	String m_cisDir;
	String m_project;
	String m_layout;
	boolean m_previewOnly;
	HTMLGenerator m_generator;
	boolean m_switchedOn = false;

	/** tag name and attributes of the page's root tag */
	String m_pageTag;
	Map m_pageAttributes = new HashMap();

	XSDGenerator m_xsd = new XSDGenerator();
	/** the root protocol item, receives the binding presets */
	ProtocolItem m_rootItem;
	ProtocolItem m_lastItem;

	Set m_statusProps = new LinkedHashSet();
	Set m_displayProps = new LinkedHashSet();
	Set m_imageProps = new LinkedHashSet();
	Set m_rowImageProps = new LinkedHashSet();
	int m_tabCount = 0;
	int m_suspendCount = 0;
	boolean m_hasDefaultStatusbar = false;

	/** arrays declared since the last repeat start; the last one becomes the grid of a repeat */
	String m_lastArray;
	Stack m_grids = new Stack();
	String m_currentGridProps;
	String m_currentGridType;

	/** the declared arrays (normalised names) */
	Set m_arrays = new LinkedHashSet();

	Schema m_schema;
	boolean m_fileChanged = false;

	// ----------------------------------------------------------------- IGenerationAddon

	public void init(String cisDir, String project, String layout, boolean previewOnly, HTMLGenerator generator) {
		m_cisDir = cisDir;
		m_project = project;
		m_layout = layout;
		m_previewOnly = previewOnly;
		m_generator = generator;
		m_switchedOn = project != null && layout != null;
	}

	/**
	 * Takes the root tag of the page (protocol item 1) as page tag.
	 */
	public void startDocument() {
		if (m_generator == null || m_generator.getProtocol() == null)
			return;
		ProtocolItem[] items = m_generator.getProtocol().getProtocolItems();
		if (items.length == 0)
			return;
		m_rootItem = items[0];
		m_pageTag = m_rootItem.getTag();
		m_pageAttributes = parseAttributes(m_rootItem.getAttributes());
	}

	/**
	 * Writes the page XSD (unless only a preview is generated) and the binding presets.
	 */
	public void endDocument() {
		if (!m_switchedOn)
			return;
		presetBinding();
		String fileName = getXSDFileName();
		m_xsd.createTypesAndProperties();
		String template = buildTemplate();
		String base = new File(fileName).getParentFile().toURI().toString();
		m_schema = m_xsd.generateSchema(template, base, null);
		if (m_schema == null)
			throw new Error("XSD of page " + m_layout + " could not be generated");
		if (m_previewOnly)
			return;
		String xsd;
		try {
			StringWriter writer = new StringWriter();
			new SchemaWriter(writer).write(m_schema);
			xsd = writer.toString();
		} catch (Exception e) {
			throw new Error("XSD of page " + m_layout + " could not be written: " + e, e);
		}
		String old = null;
		if (new File(fileName).exists())
			old = FileManager.readTextFileIntoString(fileName);
		if (old == null || !old.equals(xsd)) {
			new File(fileName).getParentFile().mkdirs();
			FileManager.writeStringIntoTextFileUTF8(fileName, xsd);
			m_fileChanged = true;
		}
	}

	/**
	 * A repeat binds to the array declared last before it (the grid of the repeat).
	 */
	public void startRepeat() {
		m_grids.push(m_lastArray);
	}

	public void endRepeat() {
		if (!m_grids.isEmpty())
			m_grids.pop();
	}

	// ----------------------------------------------------------------- state

	public boolean isSwitchedOn() {
		return m_switchedOn;
	}

	public boolean isPreviewOnly() {
		return m_previewOnly;
	}

	public String getProjectName() {
		return m_project;
	}

	public boolean isPageTagName(String tag) {
		return m_pageTag != null && m_pageTag.equalsIgnoreCase(tag);
	}

	/** page attribute support4references: recursive (subnode) instead of flat (level) trees */
	public boolean isSupport4References() {
		return "true".equalsIgnoreCase((String) m_pageAttributes.get("support4references"));
	}

	/** page attribute sss: server side scrolling information for grids and trees */
	public boolean isSSS() {
		return "true".equalsIgnoreCase((String) m_pageAttributes.get("sss"));
	}

	/** page attribute autotab, default true */
	public boolean isAutotab() {
		return !"false".equalsIgnoreCase((String) m_pageAttributes.get("autotab"));
	}

	/** page attribute buttonctrlenter, default from cisconfig */
	public boolean isButtonctrlenter() {
		String value = (String) m_pageAttributes.get("buttonctrlenter");
		if (value != null)
			return "true".equalsIgnoreCase(value);
		CISConfig config = CISConfig.getInstance();
		return config != null && config.getButtonctrlenter();
	}

	/** page attribute formgrouplabelid: id of the label that labels the page's inputs */
	public String getFormGroupLabelId() {
		return (String) m_pageAttributes.get("formgrouplabelid");
	}

	/**
	 * @return the array of the innermost repeat (e.g. "lines"), null outside
	 */
	public String getCurrentGrid() {
		for (int i = m_grids.size() - 1; i >= 0; i--)
			if (m_grids.get(i) != null)
				return (String) m_grids.get(i);
		return null;
	}

	/**
	 * @return the header/row property of a two-dimensional grid; the grid handlers of this
	 *         version declare none, so null
	 */
	public String getCurrentGridProps() {
		return m_currentGridProps;
	}

	public void setCurrentGridType(String type) {
		m_currentGridType = type;
	}

	public boolean hasDefaultStatusbar() {
		return m_hasDefaultStatusbar;
	}

	public void setHasDefautlStatusbar(boolean has) {
		m_hasDefaultStatusbar = has;
	}

	public void startTab() {
		m_tabCount++;
	}

	public void suspendAddProps() {
		m_suspendCount++;
	}

	public void resumeAdd() {
		if (m_suspendCount > 0)
			m_suspendCount--;
	}

	/**
	 * Columns of a grid must have a fixed width: a width in percent is reported.
	 */
	public void checkWidthInGrid(String width) {
		if (getCurrentGrid() == null || width == null || m_lastItem == null)
			return;
		if (width.trim().endsWith("%"))
			m_lastItem.addMessage(new Message(Message.TYPE_WARNING, "Width " + width + " in percent inside grid "
					+ getCurrentGrid() + ": use a fixed width"));
	}

	public boolean fileChanged() {
		return m_fileChanged;
	}

	public Schema getSchema() {
		return m_schema;
	}

	// ----------------------------------------------------------------- data

	/**
	 * @return the Natural annotations of a tag: all attributes whose name starts with "nat"
	 *         (natname, natcomment, ...), except the edit mask derived in the macro pass
	 */
	public Map retrieveAnnotations(AttributeList atts) {
		Map annotations = new HashMap();
		if (atts == null)
			return annotations;
		for (int i = 0; i < atts.getLength(); i++) {
			String name = atts.getName(i);
			if (name != null && name.startsWith("nat") && !name.equals("natEditMask") && atts.getValue(i) != null)
				annotations.put(name, atts.getValue(i));
		}
		return annotations;
	}

	public void addTypedData(ProtocolItem pi, String prop, String xsdType) {
		addTypedData(pi, prop, xsdType, null);
	}

	public void addTypedData(ProtocolItem pi, String prop, String xsdType, Map annotations) {
		addItem(pi, prop, xsdType, null, annotations);
	}

	public void addSimpleData(ProtocolItem pi, String prop) {
		addItem(pi, prop, "xs:string", null, null);
	}

	public void addSimpleData(ProtocolItem pi, String prop, Map annotations) {
		addItem(pi, prop, "xs:string", null, annotations);
	}

	/** a property bound to a control that takes booleans or texts (string in the XSD) */
	public void addBoolOrStringData(ProtocolItem pi, String prop) {
		addItem(pi, prop, "xs:string", null, null);
	}

	public void addBoolOrStringData(ProtocolItem pi, String prop, Map annotations) {
		addItem(pi, prop, "xs:string", null, annotations);
	}

	public void addBoolOrStringSubData(ProtocolItem pi, String parent, String sub) {
		addSubData(pi, parent, sub, "xs:string");
	}

	/** an array of structures (e.g. the lines of a grid) */
	public void addComplexDataArray(ProtocolItem pi, String prop) {
		addComplexDataArray(pi, prop, null);
	}

	public void addComplexDataArray(ProtocolItem pi, String prop, Map annotations) {
		if (addItem(pi, prop, XSDGenerator.TYPE_COMPLEX_ARRAY, null, annotations)) {
			m_lastArray = normalizeName(prop);
			m_arrays.add(m_lastArray);
		}
	}

	public void addSubData(ProtocolItem pi, String parent, String sub) {
		addSubData(pi, parent, sub, "xs:string", null, null);
	}

	public void addSubData(ProtocolItem pi, String parent, String sub, String xsdType) {
		addSubData(pi, parent, sub, xsdType, null, null);
	}

	public void addSubData(ProtocolItem pi, String parent, String sub, String xsdType, String maxOccurs, Map annotations) {
		if (parent == null || sub == null)
			return;
		addItem(pi, parent + "." + sub, xsdType, maxOccurs, annotations);
	}

	/**
	 * A sub element of the same type as its parent array, e.g. the sub nodes of a tree node.
	 */
	public void addRecursiveSubData(ProtocolItem pi, String prop, String sub, String maxOccurs) {
		if (prop == null || sub == null)
			return;
		String parent = removeArrayItemNames(prop);
		addItem(pi, parent + "." + sub, m_xsd.buildComplexTypeName(parent), maxOccurs, null);
	}

	/** properties of the rows of a two-dimensional grid */
	public void addRowSimpleData(ProtocolItem pi, String prop) {
		addRowData(pi, prop, ".rows.");
	}

	public void addRowBoolOrStringData(ProtocolItem pi, String prop) {
		addRowData(pi, prop, ".rows.");
	}

	public void addRowColsSimpleData(ProtocolItem pi, String prop) {
		addRowData(pi, prop, ".rows.cols.");
	}

	public void addRowImageProp(String prop) {
		if (prop != null && m_currentGridProps != null)
			m_rowImageProps.add(m_currentGridProps + ".rows." + lastSegment(prop));
	}

	public void addImageProp(String prop) {
		if (prop != null && prop.length() > 0 && m_suspendCount == 0)
			m_imageProps.add(removeArrayItemNames(prop));
	}

	/** an image property of the items of an array, e.g. the image URL of menu nodes */
	public void addArrayImageProp(String arrayProp, String imageProp) {
		if (arrayProp != null && imageProp != null)
			addImageProp(arrayProp + "." + imageProp);
	}

	/**
	 * Maps a Natural resource image ("nat:...") to a property of the static blobs; the property is
	 * registered as image property.
	 *
	 * @return the image property to use: the given one, the mapped one, or null
	 */
	public String mapImage2Imageprop(String imageprop, String image, ProtocolItem pi) {
		if (imageprop != null && imageprop.length() > 0)
			return imageprop;
		if (!isNatImage(image))
			return imageprop;
		String prop = "xciStaticBlobs." + image.substring(4);
		addImageProp(prop);
		if (pi != null)
			pi.addProperty(prop, "String");
		return prop;
	}

	public void addStatusProp(String prop) {
		if (prop != null && prop.length() > 0 && m_suspendCount == 0)
			m_statusProps.add(removeArrayItemNames(prop));
	}

	public void addDisplayProp(String prop) {
		if (prop != null && prop.length() > 0 && m_suspendCount == 0)
			m_displayProps.add(removeArrayItemNames(prop));
	}

	public void addVisibleProp(ProtocolItem pi, String prop) {
		addItem(pi, prop, "xs:boolean", null, null);
	}

	public void addMethod(ProtocolItem pi, String method) {
		if (method == null || method.length() == 0 || method.startsWith("javascript:") || m_suspendCount > 0)
			return;
		m_lastItem = pi;
		m_xsd.addMethod(removeArrayItemNames(method));
	}

	/**
	 * Presets a binding value of a property: "&lt;prop&gt;.&lt;key&gt;" = value in the page's
	 * access file.
	 */
	public void addInitialDataValue(ProtocolItem pi, String prop, String key, String value) {
		if (prop == null || key == null || value == null || pi == null)
			return;
		pi.presetAdapterProperty(normalizeName(prop) + "." + key, value);
	}

	/**
	 * The class that binds the property's data at runtime, preset as "&lt;prop&gt;.datatype".
	 */
	public void addControlInfoClass(ProtocolItem pi, String prop, Class infoClass) {
		if (infoClass != null)
			addInitialDataValue(pi, prop, "datatype", infoClass.getName());
	}

	/**
	 * All attributes "...prop" of the tag become string data, all "...method" attributes methods.
	 */
	public void addDataAndMethods(ProtocolItem pi, AttributeList atts) {
		for (int i = 0; i < atts.getLength(); i++) {
			String name = atts.getName(i);
			if (name == null)
				continue;
			if (name.endsWith("prop"))
				addSimpleData(pi, atts.getValue(i));
			else if (name.endsWith("method"))
				addMethod(pi, atts.getValue(i));
		}
	}

	/** server side scrolling info of a grid: "&lt;prop&gt;Info" with size, top index, ... */
	public void addSSSInfo(ProtocolItem pi, String prop) {
		if (prop == null)
			return;
		String info = removeArrayItemNames(prop) + "Info";
		addItem(pi, info + ".size", "xs:int", null, null);
		addItem(pi, info + ".topindex", "xs:int", null, null);
		addItem(pi, info + ".rowcount", "xs:int", null, null);
		addItem(pi, info + ".dspindexfirst", "xs:int", null, null);
		addInitialDataValue(pi, prop, "gridinfoprop", info);
	}

	public void addSSSSelectAll(ProtocolItem pi, String prop) {
		if (prop != null)
			addItem(pi, removeArrayItemNames(prop) + "Info.selectall", "xs:boolean", null, null);
	}

	public void addSortInfo(ProtocolItem pi, String prop) {
		if (prop == null)
			return;
		String info = removeArrayItemNames(prop) + "Info";
		addItem(pi, info + ".sortprops", XSDGenerator.TYPE_COMPLEX_ARRAY, null, null);
		addItem(pi, info + ".sortprops.propname", "xs:string", null, null);
		addItem(pi, info + ".sortprops.ascending", "xs:boolean", null, null);
	}

	/** server side scrolling info of a tree: open state and selection of the nodes */
	public void addSSSTreeInfo(ProtocolItem pi, String prop) {
		if (prop == null)
			return;
		addItem(pi, removeArrayItemNames(prop) + ".opened", "xs:int", null, null);
		addItem(pi, removeArrayItemNames(prop) + ".selected", "xs:boolean", null, null);
	}

	// ----------------------------------------------------------------- IXSDGenerationHandler

	public void addAdapterData(ProtocolItem pi, String prop, String type) {
		addItem(pi, prop, normalizeType(type), null, null);
	}

	public void addAdapterEvent(ProtocolItem pi, String method) {
		addMethod(pi, method);
	}

	public void addMappedAdapterData(AttributeList atts, ProtocolItem pi, String prop, String type) {
		String t = normalizeType(type);
		if ("array".equalsIgnoreCase(t))
			addComplexDataArray(pi, prop, retrieveAnnotations(atts));
		else
			addItem(pi, prop, t, null, retrieveAnnotations(atts));
	}

	// ----------------------------------------------------------------- static helpers

	/**
	 * @return true for Natural resource images ("nat:...")
	 */
	public static boolean isNatImage(String image) {
		return image != null && image.toLowerCase().startsWith("nat:");
	}

	/**
	 * Removes the array indices of an access path: "lines.items[3].name" gives
	 * "lines.items.name".
	 */
	public static String removeArrayItemNames(String path) {
		if (path == null)
			return null;
		return path.replaceAll("\\[[^\\]]*\\]", "");
	}

	// ----------------------------------------------------------------- internals

	/**
	 * @return true if the item was added
	 */
	boolean addItem(ProtocolItem pi, String prop, String type, String maxOccurs, Map annotations) {
		if (pi != null)
			m_lastItem = pi;
		if (!m_switchedOn || m_suspendCount > 0 || prop == null || prop.trim().length() == 0)
			return false;
		String name = normalizeName(prop.trim());
		// properties of the static blobs and of the binding, and the internal pseudo properties
		// ("__ZZZ...", e.g. the validation of an edit mask, also in a grid row) are no page data
		if (name.startsWith("xciStaticBlobs.") || name.startsWith("xciBinding.") || name.startsWith("__")
				|| lastSegment(name).startsWith("__"))
			return false;
		m_xsd.addNamedItem(name, type, maxOccurs, annotations != null ? annotations : Collections.EMPTY_MAP);
		return true;
	}

	/**
	 * The name of a property in the page data: without array indices and leading "/", and
	 * without the "items" level of the Java collections below a declared array
	 * ("lines.items[2].name" gives "lines.name" when "lines" is an array).
	 */
	String normalizeName(String prop) {
		String p = removeArrayItemNames(prop);
		if (p.startsWith("/"))
			p = p.substring(1);
		String[] parts = p.split("\\.");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0 && (parts[i].equals("items") || parts[i].equals("dspIts")) && m_arrays.contains(sb.toString()))
				continue;
			if (sb.length() > 0)
				sb.append('.');
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	void addRowData(ProtocolItem pi, String prop, String infix) {
		if (prop == null)
			return;
		if (m_currentGridProps == null)
			addSimpleData(pi, prop);
		else
			addItem(pi, m_currentGridProps + infix + lastSegment(prop), "xs:string", null, null);
	}

	static String lastSegment(String prop) {
		String p = removeArrayItemNames(prop);
		return p.substring(p.lastIndexOf('.') + 1);
	}

	static String normalizeType(String type) {
		if (type == null || type.length() == 0)
			return "xs:string";
		if (type.equalsIgnoreCase("String"))
			return "xs:string";
		return type;
	}

	String getXSDFileName() {
		String dir = Params.getApplicationDirectoryName(m_project);
		if (!dir.endsWith("/") && !dir.endsWith("\\"))
			dir = dir + "/";
		return dir + "xml/" + m_layout + ".xsd";
	}

	/**
	 * The binding lists go into the access file of the page.
	 */
	void presetBinding() {
		if (m_rootItem == null)
			return;
		presetList("xciBinding.statusprops", m_statusProps);
		presetList("xciBinding.displayprops", m_displayProps);
		Set blobs = new LinkedHashSet(m_imageProps);
		blobs.addAll(m_rowImageProps);
		presetList("xciBinding.blobprops", blobs);
		if (m_tabCount > 0)
			m_rootItem.presetAdapterProperty("xciBinding.tabcount", "" + m_tabCount);
	}

	void presetList(String key, Set values) {
		if (values.isEmpty())
			return;
		StringBuffer sb = new StringBuffer();
		for (Object value : values) {
			if (sb.length() > 0)
				sb.append(';');
			sb.append(value);
		}
		m_rootItem.presetAdapterProperty(key, sb.toString());
	}

	/**
	 * Parses the attribute text of a protocol item ("name/value name/value ").
	 */
	static Map parseAttributes(String text) {
		Map result = new HashMap();
		if (text == null)
			return result;
		Matcher m = Pattern.compile("(?:^|\\s)([A-Za-z_][\\w:.-]*)/").matcher(text);
		int lastStart = -1;
		String lastName = null;
		while (m.find()) {
			if (lastName != null)
				result.put(lastName.toLowerCase(), text.substring(lastStart, m.start()).trim());
			lastName = m.group(1);
			lastStart = m.end();
		}
		if (lastName != null)
			result.put(lastName.toLowerCase(), text.substring(lastStart).trim());
		return result;
	}

	/**
	 * The fixed part of every page XSD: the document element "xdo" with header, data (the page
	 * data, type dataType built by XSDGenerator) and trailer, and the "dt:" data types.
	 */
	String buildTemplate() {
		String ns = NAMESPACE_BASE + m_project + "/" + m_layout;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:pg=\"" + ns + "\" xmlns:dt=\"" + ns
				+ "\" xmlns:njx=\"http://www.zallador.com/njx/njxMapConverter\" targetNamespace=\"" + ns
				+ "\" elementFormDefault=\"unqualified\" attributeFormDefault=\"unqualified\">\n"
				+ "<xs:element name=\"xdo\"><xs:complexType><xs:sequence>\n"
				+ "<xs:element name=\"header\" type=\"pg:headerType\" minOccurs=\"0\"/>\n"
				+ "<xs:element name=\"data\" type=\"pg:dataType\" minOccurs=\"0\"/>\n"
				+ "<xs:element name=\"trailer\" type=\"pg:trailerType\" minOccurs=\"0\"/>\n"
				+ "</xs:sequence></xs:complexType></xs:element>\n"
				+ "<xs:complexType name=\"headerType\"><xs:sequence>\n"
				+ "<xs:element name=\"sessionid\" type=\"xs:string\" minOccurs=\"0\"/>\n"
				+ "<xs:element name=\"method\" type=\"pg:methodType\" minOccurs=\"0\"/>\n"
				+ "<xs:element name=\"inquery\" type=\"xs:string\" minOccurs=\"0\"/>\n"
				+ "<xs:element name=\"focusquery\" type=\"xs:string\" minOccurs=\"0\"/>\n"
				+ "<xs:element name=\"sessioninfo\" type=\"pg:sessioninfoType\" minOccurs=\"0\"/>\n"
				+ "</xs:sequence></xs:complexType>\n"
				+ "<xs:complexType name=\"sessioninfoType\"><xs:sequence>\n"
				+ element("language") + element("dateformat") + element("timeformat") + element("direction")
				+ element("decsep") + element("style") + element("thsepchar")
				+ "<xs:element name=\"emfm\" type=\"xs:boolean\" minOccurs=\"0\"/>\n"
				+ "<xs:element name=\"thsep\" type=\"xs:boolean\" minOccurs=\"0\"/>\n"
				+ "</xs:sequence></xs:complexType>\n"
				+ "<xs:complexType name=\"trailerType\"><xs:sequence>\n"
				+ "<xs:element name=\"navigation\" type=\"pg:navigationType\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n"
				+ "<xs:element name=\"error\" type=\"pg:errorType\" minOccurs=\"0\"/>\n"
				+ "<xs:element name=\"outputmessage\" type=\"pg:outputmessageType\" minOccurs=\"0\"/>\n"
				+ "<xs:element name=\"validvalues\" type=\"pg:validvaluesType\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n"
				+ element("update") + element("xmlDataMode")
				+ "</xs:sequence></xs:complexType>\n"
				+ "<xs:complexType name=\"navigationType\"><xs:sequence>\n"
				+ element("mode") + element("nextpage") + element("target") + element("subsessionid")
				+ "</xs:sequence></xs:complexType>\n"
				+ "<xs:complexType name=\"errorType\"><xs:sequence>\n" + element("errordescription")
				+ "</xs:sequence></xs:complexType>\n"
				+ "<xs:complexType name=\"outputmessageType\"><xs:sequence>\n"
				+ element("messagetype") + element("shorttext") + element("longtext")
				+ "</xs:sequence></xs:complexType>\n"
				+ "<xs:complexType name=\"validvaluesType\"><xs:sequence>\n" + element("id") + element("text")
				+ "</xs:sequence></xs:complexType>\n"
				+ "<xs:simpleType name=\"numeric\"><xs:restriction base=\"xs:decimal\"/></xs:simpleType>\n"
				+ "<xs:simpleType name=\"packedNumeric\"><xs:restriction base=\"xs:decimal\"/></xs:simpleType>\n"
				+ "<xs:simpleType name=\"fixedString\"><xs:restriction base=\"xs:string\"/></xs:simpleType>\n"
				+ "<xs:simpleType name=\"controlString\"><xs:restriction base=\"xs:string\"/></xs:simpleType>\n"
				+ "<xs:simpleType name=\"dateString\"><xs:restriction base=\"xs:string\"/></xs:simpleType>\n"
				+ "<xs:simpleType name=\"timeString\"><xs:restriction base=\"xs:string\"/></xs:simpleType>\n"
				+ "<xs:simpleType name=\"timestampString\"><xs:restriction base=\"xs:string\"/></xs:simpleType>\n"
				+ "</xs:schema>\n";
	}

	static String element(String name) {
		return "<xs:element name=\"" + name + "\" type=\"xs:string\" minOccurs=\"0\"/>\n";
	}
}
