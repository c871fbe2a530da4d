/*
 * Holds an editor configuration read from an XML string: datatypes with id/value pairs, tag
 * definitions with their attributes, allowed subnodes, protocol extensions and sample instances,
 * tag groups, and subnode extensions. init runs a SAX parse whose inner listener writes straight
 * into the outer lists and maps, so each call to init adds to what earlier calls left there. The
 * listener tracks the current tag, datatype and group as elements open, and builds a tree of
 * TagInstance objects for elements nested in a taginstance element. XMLTag.buildMacroXML and
 * buildMacroXMLEnd later turn that tree back into indented XML text, split where an
 * areasubcontrols marker sat.
 */
package com.zallador.cis.gui.util;

import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.util.StringMgmt;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLConfig extends HandlerBase {		
			
	public class XMLAttr {
		public String name;
		public String datatype;
		public String inputtype;
		public String defauftvalue;
		public boolean mandatory;
	}
	
	public class XMLAddProperty {
		public String name;
		public String datatype;
		public String presetvalue;
		public boolean useincodegenerator;
	}
		
	public class XMLDatatypeValue {
		public String id;
		public String value;
	}
	
	public class XMLDatatype {
		public String name;
		public ArrayList values = new ArrayList();
		
		public void addValue(String id, String xmlvalue) {
			XMLDatatypeValue value = new XMLDatatypeValue();
			value.id = id;
			value.value = xmlvalue;
			values.add(value);
		}
		
		public XMLDatatypeValue[] findDatatypeValues() {
			XMLDatatypeValue[] resultarray = new XMLDatatypeValue[values.size()];
			for(int i=0; i<values.size(); i++)
				resultarray[i] = (XMLDatatypeValue)values.get(i);

			return resultarray;
		}
	}
	
				
	/**
	 * Named group of subnode names, filled from subnode elements that appear while a taggroup
	 * element is open; getTagGroup finds a group by one of its names.
	 */
	public class XMLTagGroup {
		public String name;
		public ArrayList subnodes = new ArrayList();
		/**
		 * Mirrors subnodes as a set so addSubtag can reject duplicates without scanning the list;
		 * the two collections must change together, as addSubtag and removeSubtag do.
		 */
		public HashMap subnodesH = new HashMap();

		public String[] findSubtags() {
			String[] resultarray = new String[subnodes.size()];
			for(int i=0; i<subnodes.size(); i++)
				resultarray[i] = (String)subnodes.get(i);

			return resultarray;
		}
		
		/**
		 * Adding "a", "b", "a" leaves subnodes as [a, b]; the first insertion fixes the order.
		 */
		public void addSubtag(String subtag) {
			if (subnodesH.get(subtag)==null) {
				subnodes.add(subtag);
				subnodesH.put(subtag, subtag);
			}
		}
		
		public void removeSubtag(String subtag) {
			subnodes.remove(subtag);
			subnodesH.remove(subtag);
		}
	}


		
	public class XMLAddMethod {
		public String name;
		public boolean useincodegenerator;
	}
	
	/**
	 * Collects the addproperty, addmethod and addjslib entries of one tag in document order; the
	 * listener creates one when a protocolitem element opens and refuses those add elements when
	 * none exists yet.
	 */
	public class XMLProtocolItem {
		public ArrayList properties = new ArrayList();
		public ArrayList methods = new ArrayList();
		public ArrayList jsLibs = new ArrayList();
		
		public void addProperty(String name, String datatype, String presetvalue, boolean useincodegenerator) {
			XMLAddProperty addprop = new XMLAddProperty();
			addprop.name = name;
			addprop.datatype = datatype;
			addprop.presetvalue = presetvalue;
			addprop.useincodegenerator = useincodegenerator;
			properties.add(addprop);
		}
		
		public void addMethod(String name, boolean useincodegenerator) {
			XMLAddMethod method = new XMLAddMethod();
			method.name = name;
			method.useincodegenerator = useincodegenerator;
			methods.add(method);
		}
		
		public void addJsLibs(String src) {
			jsLibs.add(src);
		}
		
		public XMLAddProperty[] findProperties() {
			XMLAddProperty[] resultarray = new XMLAddProperty[properties.size()];
			for(int i=0; i<properties.size(); i++)
				resultarray[i] = (XMLAddProperty)properties.get(i);

			return resultarray;
		}
		
		public XMLAddMethod[] findMethods() {
			XMLAddMethod[] resultarray = new XMLAddMethod[methods.size()];
			for(int i=0; i<methods.size(); i++)
				resultarray[i] = (XMLAddMethod)methods.get(i);

			return resultarray;			
		}
				
		public String[] findJsLibs() {
			String[] resultarray = new String[jsLibs.size()];
			for(int i=0; i<jsLibs.size(); i++)
				resultarray[i] = (String)jsLibs.get(i);

			return resultarray;			
		}
	}
	
	public class AttrInstance {
		public String name;
		public String value;
	}
	
	/**
	 * One element seen inside a taginstance element, with its attributes in document order and two
	 * kinds of children: those met before an areasubcontrols marker and those met after it.
	 */
	public class TagInstance {
		public String name;
		ArrayList attributes = new ArrayList();
		ArrayList tagInstances = new ArrayList();
		/**
		 * Children met after the areasubcontrols marker while this instance was still open;
		 * buildMacroXMLEnd writes them just before this instance's end tag.
		 */
		ArrayList tagInstancesEnd = new ArrayList();
		/**
		 * Set by the listener when an areasubcontrols element appears while this instance is the
		 * innermost open one.
		 */
		boolean isSubControlPosition;
		public int m_generationLevel;
		

		public void addAttribute(String name, String value) {
			AttrInstance attrInstance = new AttrInstance();
			attrInstance.name = name;
			// The raw value passes through StringMgmt.convertStringToProperXMLNumeric before
			// storage, and createXMLForStartTag later writes it as stored.
			attrInstance.value = StringMgmt.convertStringToProperXMLNumeric(value);
			attributes.add(attrInstance);
		}
		
		public void addSubInstance(TagInstance tagInstance) {
			tagInstances.add(tagInstance);
		}
		
		public void addSubInstanceEnd(TagInstance tagInstance) {
			tagInstancesEnd.add(tagInstance);
		}
		
		public TagInstance[] findSubTags() {
			TagInstance[] resultarray = new TagInstance[tagInstances.size()];
			for(int i=0; i<tagInstances.size(); i++)
				resultarray[i] = (TagInstance)tagInstances.get(i);

			return resultarray;
		}
		
		public TagInstance[] findSubTagsEnd() {
			TagInstance[] resultarray = new TagInstance[tagInstancesEnd.size()];
			for (int i=0; i<tagInstancesEnd.size(); i++)
				resultarray[i] = (TagInstance)tagInstancesEnd.get(i);
			
			return resultarray;
		}
		
		public AttrInstance[] findAttributes() {
			AttrInstance[] resultarray = new AttrInstance[attributes.size()];
			for(int i=0; i<attributes.size(); i++)
				resultarray[i] = (AttrInstance)attributes.get(i);

			return resultarray;			
		}
		
		public boolean getIsSubControlPosition() {
			return isSubControlPosition;
		}
		
		/** build the macro command		*/
		public boolean buildMacroXML(StringBuilder sb, int startlevel) {
			// Writes this start tag at startlevel indentation, then every child one level deeper,
			// and returns true when this instance or any descendant is a sub-control position. In
			// that case the end tag is held back so buildMacroXMLEnd can close it after the
			// content that goes into the container; otherwise the end tag follows at once.
			boolean hassubelements = isSubControlPosition;
			sb.append(createXMLForStartTag(startlevel));

			// Every child is written even after one returns true, so the start text of the whole
			// tree is complete; only end tags on the path to a marker are withheld.
			for(int i=0; i<tagInstances.size(); i++) {				
				if (((TagInstance)tagInstances.get(i)).buildMacroXML(sb, startlevel+1)) {
					hassubelements = true;
				}
			}

			if (!hassubelements) {
				sb.append(createXMLForEndTag(startlevel));
			}
			return hassubelements;
		}
		
		/** calculate if the end tag is into a sub container	*/
		public boolean checkIfIsSubControlPosition() {
			// Depth-first search of this instance and its children, stopping at the first
			// sub-control position; it follows tagInstances only, not tagInstancesEnd.
			if (isSubControlPosition)
				return true;

			for(int i=0; i<tagInstances.size(); i++) {				
				if (((TagInstance)tagInstances.get(i)).checkIfIsSubControlPosition()) {
					return true;
				}
			}
			
			return false;
		}

		/** build the macro command if the end element is to be placed into a container	*/
		public void buildMacroXMLEnd(StringBuilder sb, int startlevel) {
			// if the sub contols are on this level or bellow the end tag must also be created
			if (checkIfIsSubControlPosition()) {
				
				// Children whose subtree has no marker write nothing here, since buildMacroXML
				// already wrote their end tags; the recursion reaches only the withheld end tags,
				// innermost first.
				for (int i=0; i<tagInstances.size(); i++) {
					((TagInstance)tagInstances.get(i)).buildMacroXMLEnd(sb, startlevel+1);
				}
				
				// After-marker children go inside this element just before its end tag, one level
				// deeper, written with both their tags.
				for (int i=0; i<tagInstancesEnd.size(); i++) {
					((TagInstance)tagInstancesEnd.get(i)).buildMacroXML(sb, startlevel+1);
				}
				
				sb.append(createXMLForEndTag(startlevel));
			}
		}
		
		/**
		 * Indents with four spaces per level and writes attributes in the order they were added.
		 * Example: level 2, name b, one attribute x with stored value 1 gives eight spaces, then
		 * <b x="1"> and a newline.
		 */
		public String createXMLForStartTag(int startlevel) {
			StringBuilder sb = new StringBuilder();
			
			String leadingspaces = "";
			for (int i=0; i<startlevel; i++) {
				leadingspaces += "    ";
			}
			sb.append(leadingspaces);

			sb.append("<");
			sb.append(name);
			
			AttrInstance[] attrInstances = findAttributes();
			for (int i=0; i<attrInstances.length; i++) {
				sb.append(" ");
				sb.append(attrInstances[i].name);
				sb.append("=\"");
				sb.append(attrInstances[i].value);
				sb.append("\"");				
			}
			sb.append(">\n");
			return sb.toString();
		}
		
		/**
		 * Same indentation rule as the start tag; level 1 and name div give four spaces, </div>
		 * and a newline.
		 */
		public String createXMLForEndTag(int startlevel) {
			StringBuilder sb = new StringBuilder();
			
			String leadingspaces = "";
			for (int i=0; i<startlevel; i++) {
				leadingspaces += "    ";
			}
			sb.append(leadingspaces);

			sb.append("</");
			sb.append(name);
			sb.append(">\n");
			return sb.toString();
		}
	}
	
	

	/**
	 * Definition of one configuration tag: its declared attributes, the subnode names it accepts,
	 * an optional protocol extension, and the instance trees used to build its macro text before
	 * and after the sub-control area.
	 */
	public class XMLTag {		
		public String name;
		public ArrayList attributes = new ArrayList();
		public ArrayList subnodes = new ArrayList();
		/**
		 * Set view of subnodes for duplicate checks, kept in step by addSubtag and clearSubNodes.
		 */
		public HashMap subnodesH = new HashMap();
		public Vector tagInstances = new Vector();
		public String macroXML;
		/**
		 * Top-level instances met after an areasubcontrols marker while no instance was open;
		 * buildMacroXMLEnd writes them last, at level 0.
		 */
		public Vector tagInstancesEndTag = new Vector();
		public String macroXMLEndTag;
		XMLProtocolItem m_protocolItem;
		
		/**
		 * Set once any areasubcontrols marker appears inside this tag's taginstance element.
		 */
		public boolean isSubControlContainer;
				
		public void addAttr(String name, String datatype, String inputtype, String defauftvalue, boolean mandatory) {
			XMLAttr attr = new XMLAttr();
			attr.name = name;
			attr.datatype = datatype;
			attr.inputtype = inputtype;
			attr.defauftvalue = defauftvalue;
			attr.mandatory = mandatory;
			attributes.add(attr);
		}
		
		public void addSubtag(String subtag) {			
			if (subnodesH.get(subtag)==null) {
				subnodes.add(subtag);
				subnodesH.put(subtag, subtag);
			}
		}
		
		public void addTagInstance(TagInstance tagInstance) {
			tagInstances.add(tagInstance);
		}
		
		public void addTagInstanceEndTag(TagInstance tagInstance) {
			tagInstancesEndTag.add(tagInstance);
		}
		
		public XMLAttr[] findAttributes() {
			XMLAttr[] resultarray = new XMLAttr[attributes.size()];
			for(int i=0; i<attributes.size(); i++)
				resultarray[i] = (XMLAttr)attributes.get(i);

			return resultarray;			
		}			
		
		public TagInstance[] findTagInstances() {
			TagInstance[] resultarray = new TagInstance[tagInstances.size()];
			tagInstances.copyInto(resultarray);						
			return resultarray;
		}
		
		public TagInstance[] findTagInstanceEndTags() {
			TagInstance[] resultarray = new TagInstance[tagInstancesEndTag.size()];
			tagInstancesEndTag.copyInto(resultarray);
			return resultarray;
		}
		
		public XMLProtocolItem getProtocolItemExtension() {
			return m_protocolItem;
		}
		
		public void createProtocolItemExtension() {
			m_protocolItem = new XMLProtocolItem();
		}
		
		public String[] findSubtags() {
			String[] resultarray = new String[subnodes.size()];
			for(int i=0; i<subnodes.size(); i++)
				resultarray[i] = (String)subnodes.get(i);

			return resultarray;		
		}
		
		public void clearSubNodes() {
			subnodes.clear();
			subnodesH.clear();
		}		
		
		/** build the macro command		*/
		public String buildMacroXML() {
			// Concatenates each top-level instance tree at level 0. Example: one div with
			// attribute a=1 whose only child element is the marker, followed by a span, yields
			// <div a="1"> and a newline, with no end tag.
			StringBuilder sb = new StringBuilder();
			
			for(int i=0; i<tagInstances.size(); i++) {	
				((TagInstance)tagInstances.get(i)).buildMacroXML(sb, 0);
			}
			
			return sb.toString();
		}
		
		/** build the macro command		*/
		public String buildMacroXMLEnd() {
			StringBuilder sb = new StringBuilder();
			
			// Continuing that example, this pass writes span with its start and end tags at level
			// 1, then </div>, so the two strings placed around the container content close every
			// tag.
			for(int i=0; i<tagInstances.size(); i++) {
				TagInstance tagInstance = (TagInstance)tagInstances.get(i);

				if (tagInstance.checkIfIsSubControlPosition()) {
					tagInstance.buildMacroXMLEnd(sb, 0);
				}
			}

			// Top-level after-marker instances come only after all withheld end tags.
			for(int i=0; i<tagInstancesEndTag.size(); i++) {				
				((TagInstance)tagInstancesEndTag.get(i)).buildMacroXML(sb, 0);
			}
						
			return sb.toString();
		}
	}
	
	public class XMLTagsubnodeextension {		
		public String m_control;
		public String m_newsubnode;
	}
	
	public class XMLTagGroupsubnodeextension {	
		public String m_control;
		public String m_newsubnode;
	}

	
	/**
	 * These lists and those below are the parsed state shared by the inner listener and the lookup
	 * methods; init appends to them and nothing here clears them.
	 */
	ArrayList tagsubnodeextensions = new ArrayList();
	ArrayList taggroupsubnodeextensions = new ArrayList();

	
	ArrayList tagGroups = new ArrayList();
	ArrayList datatypes = new ArrayList();
	ArrayList tags = new ArrayList();
	/**
	 * Name index over tags; when two tags share a name the later one wins here while both stay in
	 * tags.
	 */
	HashMap tagsH = new HashMap();
	
	
	
	/**
	 * No duplicate check: a second datatype with the same name is appended, and getDatatype keeps
	 * returning the first one.
	 */
	public XMLDatatype addDataType(String datatypename) {
		XMLDatatype newdatatype = new XMLDatatype();
		newdatatype.name = datatypename;
		datatypes.add(newdatatype);
		return newdatatype;
	}

	public XMLTag addTag(String name) {
		XMLTag newtag = new XMLTag();
		newtag.name = name;
		tags.add(newtag);
		tagsH.put(name, newtag);
		return newtag;
	}
	
	/**
	 * Removes the tag from the list by identity and its name entry from the index.
	 */
	public void removeTag(XMLTag tag) {
		tags.remove(tag);
		tagsH.remove(tag.name);
	}
	
	public void removeDatatype(XMLDatatype type) {
		datatypes.remove(type);
	}

	public void addSubnodeExtension(String control, String newsubnode) {
		XMLTagsubnodeextension tagsubnodeextension = new XMLTagsubnodeextension();
		tagsubnodeextension.m_control = control;
		tagsubnodeextension.m_newsubnode = newsubnode;
		tagsubnodeextensions.add(tagsubnodeextension);
	}
	
	/**
	 * Keeps at most one group extension per exact newsubnode: earlier entries with the same value
	 * are removed before the new one is appended, so the last definition wins.
	 */
	public void addTagGroupSubnodeExtension(String group, String newsubnode) {
		// replace taggroupsubnodeextension if newsubnode used already
		for (int i=taggroupsubnodeextensions.size()-1; i>=0; i--) {
			XMLTagGroupsubnodeextension tagGroupsubnodeextension = (XMLTagGroupsubnodeextension)taggroupsubnodeextensions.get(i);
			
			if (tagGroupsubnodeextension.m_newsubnode.equals(newsubnode)) {
				taggroupsubnodeextensions.remove(tagGroupsubnodeextension);
			}
		}
		
		XMLTagGroupsubnodeextension tagGroupsubnodeextension = new XMLTagGroupsubnodeextension();
		tagGroupsubnodeextension.m_control = group;
		tagGroupsubnodeextension.m_newsubnode = newsubnode;
		taggroupsubnodeextensions.add(tagGroupsubnodeextension);
	}
	
	
	public void addSubnode(String control, String newsubnode) {
		
	}
 	
	public XMLTag getTag(String name) {
		return (XMLTag) tagsH.get(name);
	}
	
	public void removeSubnodeExtension(XMLTagsubnodeextension tagsubnodeextension) {
		tagsubnodeextensions.remove(tagsubnodeextension);
	}
	
	/**
	 * Linear search by exact name; returns the earliest match or null.
	 */
	public XMLDatatype getDatatype(String datatypename) {
		int cnt=0;
		for (Iterator it=datatypes.iterator(); it.hasNext();) {
			XMLDatatype dt = (XMLDatatype)it.next();
			if (datatypename.equals(dt.name))
				return dt;
			cnt++;
		}
		
		return null;
	}
	
	public XMLDatatype[] getDatatypes() {
		XMLDatatype[] resultarray = new XMLDatatype[datatypes.size()];
		int cnt=0;
		for (Iterator it=datatypes.iterator(); it.hasNext();)
			resultarray[cnt++] = (XMLDatatype)it.next();
		
		return resultarray;
	}
	
	public XMLTag[] getTags() {
		XMLTag[] resultarray = new XMLTag[tags.size()];
		int cnt=0;
		for (Iterator it=tags.iterator(); it.hasNext();)
			resultarray[cnt++] = (XMLTag)it.next();
		
		return resultarray;
	}

	public XMLTagsubnodeextension[] getTagsubnodeextensions() {
		XMLTagsubnodeextension[] resultarray = new XMLTagsubnodeextension[tagsubnodeextensions.size()];
		int cnt=0;
		for (Iterator it=tagsubnodeextensions.iterator(); it.hasNext();)
			resultarray[cnt++] = (XMLTagsubnodeextension)it.next();
		
		return resultarray;
	}

	/**
	 * Collects every subnode extension whose newsubnode equals the argument ignoring case; entries
	 * with a null newsubnode, which the listener stores when the attribute is absent, are skipped.
	 * Returns an empty array when none match.
	 */
	public XMLTagsubnodeextension[] getTagsubnodeextensionsForNewSubNode(String newsubnodename) {
		int cnt=0;
		Vector lst = new Vector();
		for (Iterator it=tagsubnodeextensions.iterator(); it.hasNext();) {
			XMLTagsubnodeextension tagsubnodeextension = (XMLTagsubnodeextension)it.next();

			if (tagsubnodeextension.m_newsubnode!=null && tagsubnodeextension.m_newsubnode.equalsIgnoreCase(newsubnodename))
				lst.add(tagsubnodeextension);
			cnt++;
		}
		XMLTagsubnodeextension[] resultarray = new XMLTagsubnodeextension[lst.size()];
		lst.copyInto(resultarray);
		return resultarray;
	}
	
	/**
	 * Matches ignoring case and returns the first hit in insertion order, or null; since
	 * addTagGroupSubnodeExtension compares case-sensitively, entries differing only in case can
	 * both remain and the earlier one is returned.
	 */
	public XMLTagGroupsubnodeextension getTagGroupsubnodeextensionsForNewSubNode(String newsubnodename) {
		int cnt=0;
		for (Iterator it=taggroupsubnodeextensions.iterator(); it.hasNext();) {
			XMLTagGroupsubnodeextension tagGroupsubnodeextension = (XMLTagGroupsubnodeextension)it.next();

			if (tagGroupsubnodeextension.m_newsubnode!=null && tagGroupsubnodeextension.m_newsubnode.equalsIgnoreCase(newsubnodename))
				return tagGroupsubnodeextension;
			cnt++;
		}
		return null;
	}
	
	/**
	 * Returns the first group, in parse order, whose subnode names contain the argument exactly,
	 * or null.
	 */
	public XMLTagGroup getTagGroup(String subnode) {
		new Vector();
		for (Iterator it=tagGroups.iterator(); it.hasNext();) {
			XMLTagGroup tagGroup = (XMLTagGroup)it.next();

			String[] subnodes = tagGroup.findSubtags();
			for (int i=0; i<subnodes.length; i++) {
				if (subnode.equals(subnodes[i])) {
					return tagGroup;
				}
			}
		}
		return null;
	}


    /**
     * Applies one parser feature; a factory that rejects the name or value only logs a warning,
     * and the parse goes on without that setting.
     */
    private void setFeatureIfSupported(SAXParserFactory factory, String name, boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (Exception e) {
            ServerLog.append("W", "XMLConfig: SAX feature not supported, continuing without it: " + name + "=" + value + " (" + e.getClass().getName() + ": " + e.getMessage() + ")");
        }
    }

    /**
     * Catches Throwable rather than Exception, so any error from this factory call is also logged
     * and skipped.
     */
    private void setXIncludeAwareIfSupported(SAXParserFactory factory, boolean value) {
        try {
            factory.setXIncludeAware(value);
        } catch (Throwable e) {
            ServerLog.append("W", "XMLConfig: SAX XInclude setting not supported, continuing without it: " + value + " (" + e.getClass().getName() + ": " + e.getMessage() + ")");
        }
    }

    /**
     * Builds a non-validating factory without XInclude; when the disallow-doctype-decl feature is
     * accepted, input containing a DOCTYPE fails to parse and init reports it, and the three
     * features set to false stop external entities and DTDs from being fetched.
     */
    private SAXParserFactory createSecureSAXParserFactory() throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setValidating(false);
        setXIncludeAwareIfSupported(spf, false);
        setFeatureIfSupported(spf, "http://javax.xml.XMLConstants/feature/secure-processing", true);
        setFeatureIfSupported(spf, "http://apache.org/xml/features/disallow-doctype-decl", true);
        setFeatureIfSupported(spf, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(spf, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(spf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return spf;
    }

    /**
     * Parses the XML configuration. DOCTYPE declarations and external
     * entity/DTD loading are disabled.
     */
	public void init(String xmlstring) {
		// Each call creates a fresh parser and listener over the given string; the listener writes
		// into this object's lists, so repeated calls add to the existing definitions rather than
		// replacing them.
		try {
			SAXParserFactory spf = createSecureSAXParserFactory();

			SAXParser saxParser = spf.newSAXParser();

			StringReader stream = new StringReader(xmlstring);

			ConfigurationParserListener listener = new ConfigurationParserListener();
			InputSource inputStreamSource = new InputSource(stream);
			saxParser.parse(inputStreamSource, listener);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DelegateError(ex);
		}
	}
	
	/**
	 * SAX1 callback handler; as an inner class it reads and writes the enclosing XMLConfig's
	 * lists. The m_current fields point at the most recent datatype, tag and open group, and the
	 * two stacks hold the open TagInstance elements before and after an areasubcontrols marker.
	 */
	class ConfigurationParserListener extends HandlerBase {
		String m_prefix;
		XMLDatatype m_currentDatatype;
		XMLTag m_currentTag;
		XMLTagGroup m_currentTagGroup;
		
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Any external entity the parser still asks for resolves to empty content after the
			// system id is logged.
			ServerLog.append("W", "XMLConfig: blocked external entity resolution" + (systemId == null ? "" : ": " + systemId));
			return new InputSource(new StringReader(""));
		}
		
		Stack m_tagInstanceStack = new Stack();
		Stack m_tagInstanceStackEndTag = new Stack();
		
		/**
		 * m_tagInstance is true while inside a taginstance element; m_tagInstanceEndTag turns true
		 * at its areasubcontrols marker and routes later elements to the end-tag stack. Both are
		 * reset when the taginstance closes or a new tag opens.
		 */
		boolean m_tagInstance;
		boolean m_tagInstanceEndTag;

		@Override
		public void startElement(String name, AttributeList atts) throws
				SAXException {						
			
			// Every test below is case-insensitive and runs in turn, so one element name can
			// trigger more than one block; tagsubnodeextension is handled here and again further
			// down.
			if (name.equalsIgnoreCase("tagsubnodeextension")) {
				XMLTagsubnodeextension item = new XMLTagsubnodeextension();
				item.m_control = atts.getValue("control");
				item.m_newsubnode = atts.getValue("newsubnode");
				tagsubnodeextensions.add(item);
			}

			// Skipped unless both group and newsubnode are present and non-empty.
			if (name.equalsIgnoreCase("taggroupsubnodeextension")) {
				String group = atts.getValue("group");
				String newSubnode = atts.getValue("newsubnode");
				if (group!=null && group.length()!=0 &&
					newSubnode!=null && newSubnode.length()!=0) {
					addTagGroupSubnodeExtension(atts.getValue("group"), atts.getValue("newsubnode"));
				}
			}
			
			// Subnode elements go to this group until its end element clears m_currentTagGroup.
			if (name.equalsIgnoreCase("taggroup")) {
				XMLTagGroup item = new XMLTagGroup();
				item.name = atts.getValue("name");
				tagGroups.add(item);
				m_currentTagGroup = item;
			}
			
			// Later value elements attach to the datatype opened most recently, so a value needs a
			// datatype element before it in the document.
			if (name.equalsIgnoreCase("datatype")) {
				String x = StringMgmt.convertStringToProperXML(atts.getValue("name"));
				m_currentDatatype = addDataType(x);
			}
			
			if (name.equalsIgnoreCase("value")) {
				String x = atts.getValue("id");


				ServerLog.append("D", "ExtendedEditorXMLParser.startElement: value " + x);

				// Both the id and the name attribute go through
				// StringMgmt.convertStringToProperXML before being stored as the value's id and
				// value.
				String name_ = StringMgmt.convertStringToProperXML(x);
				
				String x2 = atts.getValue("name");
				
				String value_ = StringMgmt.convertStringToProperXML(x2);
				
				m_currentDatatype.addValue(name_, value_);
			}			
			// Starting a tag resets the instance flags and both stacks, so instance parsing starts
			// fresh for each tag.
			if (name.equalsIgnoreCase("tag")) {				
				String tagname = StringMgmt.convertStringToProperXML(atts.getValue("name"));
				m_currentTag = addTag(tagname);
				m_tagInstance = false;
				m_tagInstanceEndTag = false;
				m_tagInstanceStack.clear();
				m_tagInstanceStackEndTag.clear();
				if (tagname.indexOf("cocloseicon")>=0) {
					int x = 0;
					x++;
				}
			}			
			// attribute, subnode, protocolitem and the add elements apply to the most recently
			// started tag and need one before them; a subnode inside an open taggroup goes to
			// that group instead.
			if (name.equalsIgnoreCase("attribute")) {
				String attrName = StringMgmt.convertStringToProperXML(atts.getValue("name"));
				String datatype = atts.getValue("datatype");
				
				if (datatype!=null) {
					datatype = StringMgmt.convertStringToProperXML(datatype);
				}
				
				String inputtype = atts.getValue("inputtype");
				String defaultvalue = atts.getValue("defaultvalue");
				String mandatoryAsString = atts.getValue("mandatory");
				
				boolean mandatory = false;
				
				try {
					// new Boolean(String) yields true only for "true" in any letter case; a
					// missing or other value leaves mandatory false.
					mandatory = (new Boolean(mandatoryAsString)).booleanValue();
				}catch(Throwable ex) {					
				}
				if (attrName.equals("showpdf")) {
					int x = 0;
					x++;
				}
				m_currentTag.addAttr(attrName, datatype, inputtype, defaultvalue, mandatory);
			}
			if (name.equalsIgnoreCase("subnode")) {
				String subnodeName = StringMgmt.convertStringToProperXML(atts.getValue("name"));
				
				if (m_currentTagGroup!=null) {
					m_currentTagGroup.addSubtag(subnodeName);
				}
				else {
					m_currentTag.addSubtag(subnodeName);
				}
			}
	
			// Besides the record kept above, adds newsubnode to the named tag's subnodes, but only
			// when that tag was defined earlier in the document; a tag defined later does not get
			// it.
			if (name.equalsIgnoreCase("tagsubnodeextension")) {
				String control = atts.getValue("control");
				String newsubnode = atts.getValue("newsubnode");
				
				XMLTag xmlElement = getTag(control);
				if (xmlElement!=null) {
					xmlElement.addSubtag(newsubnode);
				}
			}
		
			// Replaces any protocol item this tag already had, dropping its collected entries.
			if (name.equalsIgnoreCase("protocolitem")) {
				m_currentTag.m_protocolItem = new XMLProtocolItem();	
			}
			
			if (name.equalsIgnoreCase("addproperty")) {
				String pName = atts.getValue("name");
				String pDataType = atts.getValue("datatype");
				String pPresetValue = atts.getValue("presetvalue");
				String pUseInCodeGenerator = atts.getValue("useincodegenerator");
				
				boolean aUseInCodeGenerator = false;

				try {
					aUseInCodeGenerator = (new Boolean(pUseInCodeGenerator)).booleanValue();
				}catch(Throwable ex) {					
				}
				
				
				// The name check runs first, so a nameless addproperty fails with the name message
				// even outside a protocolitem.
				if (pName==null || pName.length()==0) {
					throw new RuntimeException("Attribute NAME must be with the ADDPROPERTY tag");					
				}
				if (m_currentTag.m_protocolItem == null) {
					throw new RuntimeException("Tag ADDPROPERTY ("+pName+") must be within a enclosing PROTOCOLITEM tag");										
				}
				
				m_currentTag.m_protocolItem.addProperty(pName, pDataType, pPresetValue, aUseInCodeGenerator);
			}
			if (name.equalsIgnoreCase("addmethod")) {
				String pName = atts.getValue("name");
				String pUseInCodeGenerator = atts.getValue("useincodegenerator");
				
				boolean aUseInCodeGenerator = false;

				try {
					aUseInCodeGenerator = (new Boolean(pUseInCodeGenerator)).booleanValue();
				}catch(Throwable ex) {					
				}

				if (pName==null || pName.length()==0) {
					throw new RuntimeException("Attribute NAME must be with the ADDMETHOD tag");					
				}
				if (m_currentTag.m_protocolItem == null) {
					throw new RuntimeException("Tag ADDMETHOD ("+pName+") must be within a enclosing PROTOCOLITEM tag");										
				}

				m_currentTag.m_protocolItem.addMethod(pName, aUseInCodeGenerator);
			}
			if (name.equalsIgnoreCase("addjslib")) {
				String pSrc = atts.getValue("src");

				if (pSrc==null || pSrc.length()==0) {
					throw new RuntimeException("Attribute SRC must be with the ADDJSLIB tag");					
				}
				if (m_currentTag.m_protocolItem == null) {
					throw new RuntimeException("Tag ADDJSLIB ("+pSrc+") must be within a enclosing PROTOCOLITEM tag");										
				}

				m_currentTag.m_protocolItem.addJsLibs(pSrc);
			}
			// Inside a taginstance every element except areasubcontrols becomes a TagInstance; the
			// taginstance element itself only sets the flag, because the flag is still false when
			// it is tested.
			if (m_tagInstance) {
				// A marker with an open instance marks that instance; at top level it only
				// switches mode. Either way the tag becomes a sub-control container and later
				// elements go to the end-tag side.
				if (name.equalsIgnoreCase("areasubcontrols")) {					
					if (!m_tagInstanceStack.empty()) {
						TagInstance tagInstance = (TagInstance)m_tagInstanceStack.peek();
						tagInstance.isSubControlPosition = true;
					}
					m_currentTag.isSubControlContainer = true;					
					m_tagInstanceEndTag=true;
				}
				else {
					// Attributes are copied by index, so their order in the source element is
					// kept.
					TagInstance tagInstance = new TagInstance();
					tagInstance.name = name;							

					for (int i=0; i<atts.getLength(); i++) {
						String attName = atts.getName(i);
						String attValue = atts.getValue(i);
						
						tagInstance.addAttribute(attName, attValue);
					}
										
					// After the marker, a new instance nests under the innermost open after-marker
					// instance; failing that, it becomes a top-level end-tag instance when no
					// before-marker instance is open, or an after-marker child of the innermost
					// open one. Example: div opened, then marker, then span: span goes into div's
					// tagInstancesEnd.
					if (m_tagInstanceEndTag) {
						if (!m_tagInstanceStackEndTag.empty()) {
							TagInstance topOfTagInstanceEndTag = (TagInstance)m_tagInstanceStackEndTag.peek();
							topOfTagInstanceEndTag.addSubInstance(tagInstance);							
						}
						else if (m_tagInstanceStack.empty()) {
							m_currentTag.addTagInstanceEndTag(tagInstance);
						}
						else {
							TagInstance topOfTagInstance = (TagInstance)m_tagInstanceStack.peek();
							topOfTagInstance.addSubInstanceEnd(tagInstance);
						}
						
						m_tagInstanceStackEndTag.push(tagInstance);
					}
					else {														
						// Before the marker, an instance nests under the innermost open one or,
						// with none open, becomes a top-level instance of the current tag.
						if (!m_tagInstanceStack.empty()) {
							TagInstance tagInstance2 = (TagInstance)m_tagInstanceStack.peek();
							tagInstance2.addSubInstance(tagInstance);
						}
						else {
							m_currentTag.addTagInstance(tagInstance);
						}
						
						m_tagInstanceStack.push(tagInstance);						
					}										
				}
										
			}
			else if (name.equalsIgnoreCase("taginstance")) {
				m_tagInstance = true;
			}
		}
		
		@Override
		public void endElement(String name) {
			// The marker was never pushed, so its end must not pop anything.
			if (name.equalsIgnoreCase("areasubcontrols")) {
				return;
			}
						
			// Flags are cleared before the pop logic below, so closing the taginstance element
			// itself pops nothing.
			if (name.equalsIgnoreCase("taginstance")) {
				m_tagInstance = false;
				m_tagInstanceEndTag = false;
			}
			
			if (name.equalsIgnoreCase("taggroup")) {
				m_currentTagGroup = null;
			}
			
			// In after-marker mode the end-tag stack empties first; once it is empty, closing
			// elements pop the before-marker instances that were open at the marker, such as div
			// in the earlier example.
			if (m_tagInstanceEndTag) {
				if (!m_tagInstanceStackEndTag.empty()) {
					m_tagInstanceStackEndTag.pop();
				}
				else {
					m_tagInstanceStack.pop();
				}
			}
			else if (m_tagInstance) {
				// Before the marker each closing element inside taginstance matches one push in
				// startElement.
				m_tagInstanceStack.pop();
			}
		}
	}
}
