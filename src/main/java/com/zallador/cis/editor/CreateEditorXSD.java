package com.zallador.cis.editor;

import com.zallador.cis.editor.xmldata.XSD_Const;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.FileAccessRouter2XML;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.StringMgmt;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class CreateEditorXSD extends Adapter {

	/**
	 * ws_big is three characters, matching the hard-coded 3 in decreaseIndent.
	 */
	static final String ws_small = " ";
	static final String ws_big = "   ";

	private String PATH;

	private static String fileName = "editor.xsd";

	// data types for which a simple type with an enumeration restriction is generated,
	// all other data types are written as xs:string
	private static final String[] m_dataTypesWithRestriction =
	{	
		"align", 
		"autocomplete",
		"autosource",
		"automatch",
		"separation",
		"bsversion",
		"aside",
		"splitstyle",
		"boolean",
		"cap",
		"charttype",
		"chartoutputformat",
		"clipboardicontype",
		"dateinputtype",
		"displaytype",
		"directselectelement",
		"direction",
		"display",
		"filesizeunit",
		"filestoragemode",
		"float",
		"flush",
		"fontsize",
		"framebufferpriority",
		"googlemapcontroltype",
		"googlemapmapmode",
		"icontextposition",
		"iconmenuindicator",
		"invisiblemode",
		"invisiblemode2",
		"invisiblemode3",
		"mfwpfunctionscontrollist",
		"menuposition",
		"mgdfunctionlocation",
		"gridonloadbehaviour",
		"perstype",
		"popupmethod",
		"popoverposition",
		"scroll",
		"scrolling",
		"separation",
		"singleselectcontextmenu",
		"textidmode",
		"unloadbehaviour",
		"valign",
		"wrap",
		"xmlhttprequesttype",
		"rcharttype",
		"rpietype",
		"chartpointtype",
		"showpos",
		"cardcontainer",
		"datasource",
		"buttontype",
		"combomode",
		"dropdownmode",
		"htmlheadingtype",
		"imgpos",
		"invisiblemode4",
		"mediatype",
		"modalsize",
		"navmode",
		"offcanvassize",
		"canvasposition",
		"dropdownstyle",
		"toggletype",
		"videotype",
		"messagemode",
		"postype"
	};

	private static Hashtable htDataTypesWithRestriction = new Hashtable();

	private String space = "";

	private Hashtable generatedTags; 	// keep track of generated complexType tags to avoid duplicates

	private Hashtable nameSpaces;		// store the tags from other namspaces for which complex types will
											// be created in another xsd file

	// namespaces used by the tags from nameSpaces
	private Vector vNameSpaces;
	
	private ArrayList<String> m_sharedTags;
	
	private ArrayList<String> m_alltags;
	
	private HashMap<String, String> m_refExternalAttributes;

	public StringBuffer m_xsd;

	// collects the simple data types which are written to datatype.xsd
	private StringBuffer sb_datatypes;

	private StringBuffer sb_header;

	private Configuration m_config;

	public CreateEditorXSD()
	{
		// PATH ends with a slash, so file names are appended directly.
		PATH = Params.getConfigDirectoryWS() + "xsd/";
		m_xsd = new StringBuffer(); 
		sb_datatypes = new StringBuffer(); 
		sb_header = new StringBuffer(); 

		generatedTags = new Hashtable();
		nameSpaces = new Hashtable();
		vNameSpaces = new Vector();
		m_sharedTags = new ArrayList<String>();
		m_alltags = new ArrayList<String>();
		m_refExternalAttributes = new HashMap<String, String>();
		
		m_config = Configuration.getInstance();
		
		// The table is static, so every new instance puts the same entries again. Repeated names
		// such as "separation" only overwrite themselves.
		for (int i = 0; i < m_dataTypesWithRestriction.length; i++)
		{
			htDataTypesWithRestriction.put(m_dataTypesWithRestriction[i], m_dataTypesWithRestriction[i]);
		}
	}

	public void writeXSD()
	{
		// collect the local tags used as sub nodes of namespaced tags,
		// they are written as global elements
		initSharedTags();

		generateRootTags(XSD_Const.RT_pages);

		generateXSDEnd();
	}
	
	private void generateSingleRootTag(String tag)
	{
		this.m_xsd.append(elementByName(tag, "type=\""+ tag + "type\"/"));
		generateComplexDatatypesForTag(tag);
	}

	// generate the root elements
	// not complexType elements!
	private void generateRootTags(String[] rootTags)
	{
		for (int i = 0; i < rootTags.length; i++)
		{
			// generate the tag and add xsd complexType to it
			this.m_xsd.append(elementByName(rootTags[i], "type=\""+ rootTags[i] + "type\"/"));
		}

		this.m_xsd.append("\n");
		
		for (int i = 0; i < rootTags.length; i++)
		{
			// generate the complex types from the root elements
			generateComplexDatatypesForTag(rootTags[i]);
		}
		
		// write global elements for the shared tags
		for (String tag : this.m_sharedTags)
		{
			// The type "<tag>type" exists because shared tags are sub nodes of reachable tags, and
			// generateComplexDatatypesForTag recursed into them.
			this.m_xsd.append(elementByName(tag, "type=\""+ tag + "type\"/"));
		}
	}
	
	private void generateComplexDatatypesForTag(String tag)
	{
		String localTagName = tag;
		
		// if it is a duplicate then return, duplicate is already added
		if(this.generatedTags.put(tag, tag) != null)
		{
			return;
		}

		// get all subnodes
		String[] subNodes = m_config.getSubNodesForTag(tag, null);
		// get all attributes
		String[] attributes = m_config.getAttributesForTag(tag);

		// put the tags from other namespaces on one hashtab to make a separate xsd file
		// for the tags of the same namespace
		if (tag.indexOf(":") >= 0)
		{
			String ns = trimStr(tag, ":", true);
			
			// add the list of namespaces
			if (!this.vNameSpaces.contains(ns))
				vNameSpaces.add(ns);
			
			// add the tag which gets separated
			this.nameSpaces.put(tag, tag);
			
			// register its namespace attributes before any namespace file is written
			generateAttributesForTag(attributes, tag, new StringBuffer(), true);
		}
		
		// Namespaced tags get no complexType in editor.xsd. generateExternalXSDFile writes them
		// into "<ns>.xsd", but their sub nodes are still walked below.
		if (tag.indexOf(":") < 0)
		{
			this.m_xsd.append(space + "<xs:complexType name=\"" + trimStr(tag, ":", false) + "type\" mixed=\"true\" >\n");
			// enterscope
			increaseIndent();
	
			// write the subnodes if existing
			if(subNodes.length > 0)
			{
				this.m_xsd.append(space + "<xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
				increaseIndent();
	
				generateSubNodeElementsForTag(subNodes);
	
				decreaseIndent();
				this.m_xsd.append(space + "</xs:choice>\n");
			}
	
			// write the attributes if existing
			if(attributes.length > 0)
			{
				generateAttributesForTag(attributes, tag, this.m_xsd, true);				
			}
	
			// leavescope
			decreaseIndent();
			this.m_xsd.append(space + "</xs:complexType>\n\n");
		}
		
		// recursive generation of the complexTypes for the sub nodes
		for (int i = 0; i < subNodes.length; i++)
		{
			// skip the separator entries
			if(!subNodes[i].startsWith("-------"))
			{
				// generate the complex types from its subnodes
				generateComplexDatatypesForTag(subNodes[i]);
			}	
		}
	}

	private void generateAttributesForTag(String[] attributes, String tag, StringBuffer buffer, boolean enterscope)
	{
		Hashtable ht = new Hashtable();
		
		for (int i = 0; i < attributes.length; i++)
		{
			// external attribute (belongs to another namespace)
		if(attributes[i].indexOf(":") > 0)
		{
			String ns = trimStr(attributes[i], ":", true);
			String localAtt = trimStr(attributes[i], ":", false);
			
			// The first tag that uses an external attribute fixes its datatype; later tags reuse
			// that entry. addTag is true here, so its simple type is added to datatype.xsd.
			if (this.m_refExternalAttributes.get(attributes[i]) == null)
			{
				String datatype = getDataTypeForTagAttribute(tag, attributes[i], true);
				// register namespace attributes that are referenced from the current tag
				this.m_refExternalAttributes.put(attributes[i], datatype);
			}
			
			String strTmp = "";
			
			// if the attribute is from the namespace of the tag itself
			// then reference it by its local name
			// example "xu:local"
			// write
			// <xs:attribute ref="local" />
			// else reference it with the namespace prefix
			if (tag.indexOf(":") > 0 && ns.equals(trimStr(tag, ":", true)))
			{
				buffer.append(attributeByRef(localAtt));
			}
			else
				buffer.append(attributeByRef(attributes[i]));
		}
		else
			{
				// prevent to write a local attribute twice
				if(ht.put(attributes[i], attributes[i]) == null)
					buffer.append(attributeByName(attributes[i], getDataTypeForTagAttribute(tag, attributes[i], true) + "/", enterscope));
			}			
		}
	}
	
	// used to import the namespace imports 
	// from the tags delivered from the selected tag
	private ArrayList<String> scanExternalAttributesNs(String[] attributes, String tag)
	{
		String ownNs = "";
		ArrayList<String> retval = new ArrayList<String>();
		
		if (tag.indexOf(":") > 0)
		{
			ownNs = trimStr(tag, ":", true);
		}
		
		for (String attribute : attributes)
		{
			if (attribute.indexOf(":") >= 0)
			{
				String ns = trimStr(attribute, ":", true);
				
				// For a local tag ownNs is empty, so every prefix found is returned.
				if( ! ownNs.equals(ns) && !retval.contains(ns))
					retval.add(ns);
			}
		}
		
		return retval;
	}

	private void generateSubNodeElementsForTag(String[] subNodes)
	{
		for (int i = 0; i < subNodes.length; i++)
		{
			if(!subNodes[i].startsWith("-------"))
			{
				// namespaced sub nodes are written as references
				if(subNodes[i].indexOf(":") >= 0)
					this.m_xsd.append(elementByRef(subNodes[i]));
				else
				{
					String local = trimStr(subNodes[i], ":", false);
					this.m_xsd.append(elementByName(local, "type=\"" + subNodes[i] + "type\"/"));
				}
			}
		}
	}
	
	// just get the sub node elements of the
	// current name space
	private void generateSubNodeElementsForTagExternalXsd(String ns, String[] subNodes, StringBuffer sb)
	{
		// Local sub nodes cannot be referenced from a namespace schema. One xs:any of other
		// namespaces stands for all of them, and they become valid because the root schema
		// declares them as global elements (see initSharedTags).
		boolean anyprocess = false;
		
		for (int i = 0; i < subNodes.length; i++)
		{
			if(!subNodes[i].startsWith("-------"))
			{

				// write the any element when a subnode is local
				if(subNodes[i].indexOf(":") < 0)
				{
					anyprocess = true;
				}
				else
					if (trimStr(subNodes[i], ":", true).equals(ns))
						sb.append(elementByRef(trimStr(subNodes[i], ":", false)));
					else
						sb.append(elementByRef(subNodes[i]));
			}
		}
		
		if (anyprocess)
			sb.append(space + "<xs:any namespace=\"##other\" processContents=\"strict\" />\n");
	}

	private String getDataTypeForTagAttribute(String tag, String attribute, boolean addTag)
	{
		String datatype = "";
		String line = "";
		
		datatype = m_config.findDataTypeForTagAttribute(tag, attribute);

		// Hashtable.contains searches values, not keys; this works only because the constructor
		// stores each name as both key and value.
		if (datatype != null &&
			htDataTypesWithRestriction.contains(datatype))
		{
			line = "type=\"sdt:" + datatype + "type\"";
			
			line = formatStr(line);
			
			if (addTag)
				addDataType(tag, attribute);
		}
		// if datatype is NULL or has no restriction
		// it is written as string
		else
			line = "type=\"xs:string\"";
		
		return line;
	}
	
	private void addDataType(String tag, String attribute)
	{
		String datatype = "";

		// get datatype
		datatype = m_config.findDataTypeForTagAttribute(tag, attribute);
		
		// The datatype.xsd header is written once, before the first simple type. generateXSDEnd
		// appends the closing tag.
		if (this.sb_datatypes.length() == 0)
		{
			this.sb_datatypes.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			        "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"" +
					"  targetNamespace=\"" +
					"http://www.vendor.example/njx/schema/datatype" + "\" " +
					"elementFormDefault=\"qualified\">\n");
			
		}
		
		// generate datatype as long it is not already existing
		if(this.generatedTags.put(datatype + "type", datatype + "type") != null)
		{
			return;
		}
		
		// get the valid values
		ValidValueLine[] valvalues = m_config.findValidValuesForTagAttribute(tag, attribute);

		this.sb_datatypes.append(space(3) + "<xs:simpleType name=\"" + datatype + "type\">\n");
		this.sb_datatypes.append(space(6) + generateRestriction("xs:string", false));
		
		// Entries with an empty id are skipped, so no empty enumeration value is written.
		for (int i = 0; i < valvalues.length; i++)
		{
			// empty values are skipped
			if(!valvalues[i].getId().equalsIgnoreCase(""))
			{	
				this.sb_datatypes.append(space(9) + generateEnumeration(valvalues[i].getId(), false));
			}
		}

		this.sb_datatypes.append(space(6) + "</xs:restriction>\n");
		this.sb_datatypes.append(space(3) + "</xs:simpleType>\n\n");
		
		return;
	}

	private void generateXSDEnd()
	{
		// The header must be built after the whole body, because only then are vNameSpaces and
		// m_refExternalAttributes complete. generateHeader also writes the namespace files, which
		// can add simple types to sb_datatypes, so the closing tag of datatype.xsd is appended only
		// afterwards.
		this.generateHeader();
		this.sb_datatypes.append("</xs:schema>\n");
		
		this.decreaseIndent();
		
		// add header at the beginning of the page
		this.sb_header.append(this.m_xsd);
		this.m_xsd = this.sb_header;
		
		this.m_xsd.append(space + "</xs:schema>\n");

		FileManager.writeStringIntoTextFile(PATH + "datatype.xsd", this.sb_datatypes.toString());
		FileManager.writeStringIntoTextFile(PATH + fileName, this.m_xsd.toString());
	}
	
	private void generateHeader()
	{
		String schemaLocations = "";
		
		this.sb_header.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		this.sb_header.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
				+ " targetNamespace=\"" + "http://www.vendor.example/njx/schema/root" + "\" "
				+ "xmlns=\"" + "http://www.vendor.example/njx/schema/root" + "\" "
				+ "xmlns:sdt=\"" + "http://www.vendor.example/njx/schema/datatype" + "\" ");

		String ns = "";
		
		for (int i = 0; i < this.vNameSpaces.size(); i++)
		{
			ns = this.vNameSpaces.get(i).toString();

			generateExternalXSDFile(ns);
			
			// The import's schemaLocation "<ns>.xsd" matches the file written by
			// generateExternalXSDFile.
			this.sb_header.append("xmlns:" + ns + "=\"" + "http://www.vendor.example/njx/schema/" + ns + "\" ");
			
			schemaLocations += "<xs:import namespace=\"" + "http://www.vendor.example/njx/schema/" + ns + "\" "
					+ "schemaLocation=\"" + ns + ".xsd\"/>\n";

		}
		
		this.sb_header.append("elementFormDefault=\"qualified\">\n\n");
		
		
		/* import xsd */
		this.sb_header.append("<xs:import namespace=\"" +
		                      "http://www.vendor.example/njx/schema/datatype" + "\" " +
		                      "schemaLocation=\"datatype.xsd\"/>\n");
		this.sb_header.append(schemaLocations + "\n");
	}
	
	private void generateExternalXSDFile(String ns)
	{
		// The indentation restarts at zero for the separate file and is restored at the end. The
		// local sb_header hides the field of the same name.
		String spaceTmp = this.space;
		
		StringBuffer sb_header = new StringBuffer();
		StringBuffer sb_import = new StringBuffer();
		StringBuffer sb_body = new StringBuffer();
		ArrayList<String> alNamespaces = new ArrayList<String>();
		this.space = "";
		
		sb_header.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb_header.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
				+ " targetNamespace=\"" + "http://www.vendor.example/njx/schema/" + ns + "\" \n"
				+ "xmlns=\"" + "http://www.vendor.example/njx/schema/" + ns + "\" \n"
		        + "xmlns:sdt=\"" + "http://www.vendor.example/njx/schema/datatype" + "\" \n");
		

		sb_import.append("<xs:import namespace=\"" + 
		                  "http://www.vendor.example/njx/schema/datatype" + "\" " +
		                  "schemaLocation=\"datatype.xsd\"/>\n\n");

		
		// write the referenced external attributes of this namespace
		for(String att : this.m_refExternalAttributes.keySet())
		{
			String extns = trimStr(att, ":", true);
			String localAtt = trimStr(att, ":", false);
			
			// write the attribute when it belongs to the right namespace
			if (ns.equals(extns))
				sb_body.append(attributeByName(localAtt, this.m_refExternalAttributes.get(att) + "/", true));	
		}
		
		// nameSpaces holds namespaced tags of every namespace; the prefix test below keeps only
		// those of ns.
		Enumeration allThisNsTags = this.nameSpaces.elements();
		
		// loop through all tags from this namespace
		while (allThisNsTags.hasMoreElements())
		{
			String tag = (String)allThisNsTags.nextElement();
			String localTag = trimStr(tag, ":", false);
			String[] attributes = m_config.getAttributesForTag(tag);

			// is from the right ns 
			if (tag.startsWith(ns + ":"))
			{
				// get all subnodes
				String[] subNodes = m_config.getSubNodesForTag(tag, null);

				// write necessary imports for namespaces referred from this ns
				for(String t : subNodes)
				{
					if (t.indexOf(":") > 0)
					{
						String extns = trimStr(t, ":", true);
						
						if( ! ns.equals(extns) && !alNamespaces.contains(extns))
							alNamespaces.add(extns);
					}
				}

				sb_body.append(elementByName(localTag, "type=\"" + localTag + "type\"/"));
				sb_body.append(space + "<xs:complexType name=\"" + localTag + "type\" mixed=\"true\">\n");
				increaseIndent();

				// write the subnodes if existing
				if(subNodes.length > 0)
				{
					sb_body.append(space + "<xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
					increaseIndent();

					generateSubNodeElementsForTagExternalXsd(ns, subNodes, sb_body);

					decreaseIndent();
					sb_body.append(space + "</xs:choice>\n");
				}

				// write the attributes if existing
				if(attributes.length > 0)
				{
					generateAttributesForTag(attributes, tag, sb_body, true);
					
					// get the namesnapces if there is a new one
					ArrayList<String> tmpNS = scanExternalAttributesNs(attributes, tag);
					
					// add namespaces that are referred from the attributes of this tag
					for (String newns : tmpNS)
						if (!alNamespaces.contains(newns))
							alNamespaces.add(newns);
				}

				// leavescope
				sb_body.append("</xs:complexType>\n\n");
				decreaseIndent();
			}
		}

		
		sb_body.append("</xs:schema>\n");
		
		this.space = spaceTmp;

		
		// The referenced namespaces are known only after the body is built, so their xmlns
		// declarations and imports are added now, before the schema start tag is closed.
		for (String extns : alNamespaces)
		{
			sb_header.append(
					"xmlns:" + extns + "=\"" + "http://www.vendor.example/njx/schema/" + extns + "\" \n");
			
			sb_import.append("<xs:import namespace=\"" + "http://www.vendor.example/njx/schema/" + extns + "\" "
					+ "schemaLocation=\"" + extns + ".xsd\"/>\n");
		}
		
		// add header at the beginning of the page
		sb_header.append("elementFormDefault=\"qualified\">\n");
		sb_header.append(sb_import);
		sb_header.append("\n");
		sb_header.append(sb_body);
		
		FileManager.writeStringIntoTextFile(PATH + ns + ".xsd", sb_header.toString());
	}

	/**
	 * Both branches split at the first colon: "xu:local" gives "xu" when cutBehindToken is true
	 * and "local" otherwise. A string without a colon is returned unchanged.
	 */
	private String trimStr(String str, String token, boolean cutBehindToken)
	{
		if(str.indexOf(token) >= 0)
		{
			// return first ns or local name
			if(cutBehindToken)
				return str.substring(0,str.indexOf(token));
			// return last ns or local name
			else
				return str.substring(str.indexOf(token) + 1, str.length());
		}
		return str;
	}

	private String formatStr(String str)
	{
		// The ampersand must be replaced first, otherwise the ampersands of the entities added
		// below would be escaped again. Double quotes are left as they are, so the type strings
		// passed through here keep their attribute quotes.
		str = str.replaceAll("&", "&amp;");
		str = str.replaceAll("<", "&lt;");
		str = str.replaceAll(">", "&gt;");
		str = str.replaceAll("'", "&apos;");

		return str;
	}

	private String generateEnumeration(String val)
	{
		return space + "<xs:enumeration value=\"" + formatStr(val) + "\"/>\n";
	}

	private String generateEnumeration(String val, boolean enterscope)
	{
		if(enterscope)
			return space + "<xs:enumeration value=\"" + formatStr(val) + "\"/>\n";
		else
			return "<xs:enumeration value=\"" + formatStr(val) + "\"/>\n";
	}
	
	private String generateRestriction(String basetype)
	{
		return space + "<xs:restriction base=\"" + basetype + "\">\n";
	}

	private String generateRestriction(String basetype, boolean enterscope)
	{
		if(enterscope)
			return space + "<xs:restriction base=\"" + basetype + "\">\n";
		else
			return "<xs:restriction base=\"" + basetype + "\">\n";
	}

	private String attributeByName(String name)
	{
		return space + "<xs:attribute name=\"" + formatStr(name) + "\">\n";
	}

	private String attributeByName(String name, String type)
	{
		return space + "<xs:attribute name=\"" + formatStr(name) + "\" " + type + ">\n";
	}

	private String attributeByName(String name, String type, boolean enterscope)
	{
		if(enterscope)
			return space + "<xs:attribute name=\"" + formatStr(name) + "\" " + type + ">\n";
		else
			return "<xs:attribute name=\"" + formatStr(name) + "\" " + type + ">\n";
	}

	private String attributeByRef(String name)
	{
		return space + "<xs:attribute ref=\"" + formatStr(name) + "\" />\n";
	}

	private String elementByName(String name, String type)
	{
		return space + "<xs:element name=\"" + formatStr(name) + "\" "
						+ formatStr(type) + ">\n";	
	}
	
	private String elementByRef(String name)
	{
		return space + "<xs:element ref=\"" + formatStr(name) + "\"/>\n";	
	}

	private String elementByName(String name, String type, boolean enterscope)
	{
		if(enterscope)
			return space + "<xs:element name=\"" + formatStr(name) + "\" "
							+ formatStr(type) + ">\n";
		else
			return "<xs:element name=\"" + formatStr(name) + "\" "
							+ formatStr(type) + ">\n";
	}

	private String elementByName(String name)
	{
		return space + "<xs:element name=\"" + formatStr(name) + "\">\n";
	}

	private void increaseIndent()
	{
		space += ws_big;
	}

	private void decreaseIndent()
	{
		// A length of exactly 3 equals ws_big, so it resets to empty. Shorter strings are left
		// unchanged, so the indent never goes below zero.
		if(space.length() == 3)
			space = "";	
		else if(space.length() > 3)
			space = space.substring(0, space.length() - ws_big.length());
	}
	
	private String space(int anzahl)
	{
		String space = "";
		for (int i = 0; i < anzahl; i++)
		{
			space += ws_small;
		}
		return space;
	}

	// this method will generate all possible datatypes that can occur,
	// they should be evaluated afterwards to decide which datatypes will make sense
	// to have them with restriction
	public void generateFullDataTypesList(String fileName)
	{
		String list = "";
		
		list = "Overview over all possible Datatypes,\n" +
			   "now decide which DT should be generated with a restriction \n" + 
		       "and insert the selected lines into the String Array m_dataTypesWithRestriction \n" +
		       "in the CreateEditorXSD Class !! \n\n"; 

		Configuration.DataType[] dts;
		dts = m_config.getAllDataTypes();
		
		for (int i = 0; i < dts.length; i++)
		{
			list += "\"" + dts[i].m_name + "\",";
			
			list += space(7) + "//";

			// list the valid values of the datatype
			Vector vv = dts[i].m_validValues;
			for (int j = 0; j < vv.size(); j++)
			{
				list += (((ValidValueLine)vv.get(j)).getId()); 
				
				if(j < vv.size()-1)
					list +=  " : ";
			}
			
			list += "\n";
		}

		FileManager.writeStringIntoTextFile(fileName, list);
	}
	
	// collects the local sub nodes of all namespaced tags
	private void initSharedTags()
	{
		// list all tags from every possible root
		listAllTags(XSD_Const.RT_pages);
		
		// scan all the subnodes
		for (String tag : this.m_alltags)
		{
			// skip local tags
			if(tag.indexOf(":") < 0)
				continue;
			
			// get all subnodes
			String[] subNodes = m_config.getSubNodesForTag(tag, null);
			
			for (String subNode : subNodes)
			{
				if (!subNode.startsWith("-------"))
				{
					// skip namespaced sub nodes
					if (subNode.indexOf(":") > 0)
						continue;
					
					// add it to a list of used sub elements across this xsd
					if (!this.m_sharedTags.contains(subNode))
						this.m_sharedTags.add(subNode);
				}
			}		
		}
	}
	
	// helper method for initSharedTags
	private void listAllTags(String[] rootTags)
	{
		for (String tag : rootTags)
		{
			// skip the separator entries
			if(!tag.startsWith("-------")
					&& !this.m_alltags.contains(tag))
			{
				// add all tags to list
				this.m_alltags.add(tag);
				
				// get all subnodes
				String[] subNodes = m_config.getSubNodesForTag(tag, null);
				
				// do recursive processing if tag has children
				if (subNodes.length > 0)
					listAllTags(subNodes);
			}	
		}
	}
	
	
	// main method uses args[0] as path to the installation
	// args[1] "true" maps the project directories using the file access router
	// args[2] is the name of the file the list of all datatypes will be written to
	public static void main(String[] args)
	{
		// Without arguments only the usage is printed and nothing is generated.
		if (args.length < 1)
		{
			System.out.println("Usage:   java com.zallador.cis.editor.CreateEditorXSD <CIS Home Directory>\n");
			System.out.println("Example: java java com.zallador.cis.editor.CreateEditorXSD D:/mytomcat/webapps/cisnatural\n");
		}
		else
		{
			System.setProperty("cis.home", args[0]);

			Params.init(args[0], null, null);

			if (args.length > 1 && "true".equals(args[1]))
			{
				// remapping of the application directories is necessary
				Map<String,String> routed = mapProjectsUsingAccessRouter(args[0]);
				if (routed != null)
					Params.setRoutedApplicationDirectories(routed);
			}
			
			CreateEditorXSD createxsd = new CreateEditorXSD();
			createxsd.writeXSD();
			
			// The full datatype list is written only when a third argument names its file. That
			// parameter hides the static fileName.
			if (args.length > 2)
			{
				createxsd.generateFullDataTypesList(args[2]);
			}
		}
	}
	
	
	private static Map<String, String> mapProjectsUsingAccessRouter(String root)
	{
		Map<String, String> retval = new HashMap<String, String>();
		String rootdir;
		String file;
		
		// get list of all projects, each one is checked for a fileaccessrouter2.xml
		String[] projects = ProjectManager.findAjaxDeveloperProjects();
		
		for(int i=0; i<projects.length; i++)
		{
			file = root + "/" + projects[i] + "/fileaccessrouter2.xml";

			// read configuration and store rootdirectory ins list
			FileAccessRouter2XML rou = new FileAccessRouter2XML(file);

			rou.loadFile();
			rootdir = rou.getRootdirectory();
			
			// Projects without a root directory are left out of the mapping.
			if (rootdir == null || rootdir.length() == 0)
				continue;
			
			// check if variable resolution can be done and replace variables
			rootdir = resolveREALPATH(rootdir, root);

			// directory pathes are expected to end with a slash
			if (!rootdir.endsWith("/"))
				rootdir = rootdir + "/";
			
			// adding the project and it's directory to the result list
			retval.put(projects[i], rootdir);
		}
		
		return retval;
	}
	
	private static String resolveREALPATH(String str, String root)
	{
		if(str.indexOf("REALPATH") >= 0)
		{
			// The installation root replaces REALPATH, and a doubled slash from joining them is
			// reduced to one: root "C:/cis/" and "REALPATH/data" give "C:/cis/data".
			str = StringMgmt.replaceInString("//", "/", StringMgmt.replaceInString("REALPATH", root, str));
		}
	
		return str;
	}
}
