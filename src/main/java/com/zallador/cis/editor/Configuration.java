/*
 * Builds and queries the editor's tag configuration. The singleton reads combined XML, and a SAX
 * handler walks its elements, calling addTag, addTagGroup, addAttribute, addSubNode,
 * addSubNodeTagGroup, addDataType and addValidValueForDataType to fill hash tables of tags and
 * data types and a list of tag groups. Queries then list tags, attributes and sub nodes, dropping
 * entries whose blacklist names the given page (compared ignoring case). Data types keep their
 * valid values and, after filterDatatypes, a filtered view holding the ungrouped values and the
 * group matching the product code.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.gui.generate.MixEditorXML;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.VectorUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Configuration implements IConfiguration {
  /**
   * These two data type names, compared ignoring case, mark an attribute as a file name input for
   * isFileNameInput and findFileExtensionsForDataType.
   */
  final String DT_IMAGENAME = "imagefilename";
  final String DT_CSSNAME = "cssfilename";
  /**
   * Built lazily by getInstance; releaseInstance clears it so the next getInstance rereads and
   * reparses the XML.
   */
  private static Configuration s_configuration = null;
  /**
   * Maps tag name to TagConfig; addTag puts unconditionally, so a later tag with the same name
   * replaces the earlier one.
   */
  private Hashtable m_tags = new Hashtable();
  private Hashtable m_dataTypes = new Hashtable();
  /**
   * Tag groups in insertion order; lookups scan linearly and use the first group whose name
   * matches.
   */
  private Vector m_tagGroups = new Vector();
  /**
   * Product code last given to filterDatatypes; DataType.applyFilter compares group names against
   * this field.
   */
  private String m_procuctCode;

  public static Configuration getInstance() {
    Configuration configuration = s_configuration;
    if (configuration == null) {
      // I know, that's not threadsafe :-)
      String xmlConfigurationdata = MixEditorXML.readCombinedXML();
      configuration = new Configuration();
      configuration.init(xmlConfigurationdata);
      // The field is set only after init returns, so a failed parse leaves it null and the next
      // call tries again.
      s_configuration = configuration;
    }
    return configuration;
  }

  public static void releaseInstance() {
    s_configuration = null;
  }

  private Configuration() {
  }

  public void filterDatatypes(String code) {
    // Need to keep the code around because the elements returned by dtEnum can
    // be the same but the associated filters different
    m_procuctCode = code;
    // Each data type rebuilds its filtered list from its full value list, so repeated calls with
    // different codes do not accumulate.
    Enumeration dtEnum = m_dataTypes.elements();
    while (dtEnum.hasMoreElements()) {
      DataType dT = (DataType) dtEnum.nextElement();
      dT.applyFilter(code);
    }
  }

  public boolean isCISControl(String controlname) {
    // The Hashtable lookup is case-sensitive, so only an exact tag name counts.
    return m_tags.get(controlname) != null;
  }

  public boolean isControlForPage(String controlname, String natPage) {
    TagConfig tc = (TagConfig) m_tags.get(controlname);
    if (tc == null)
      return false;
    // A null page never matches a blacklist, so any registered tag is then allowed.
    return !checkIfBlackListedTag(natPage, tc);
  }

  public DataType[] getAllDataTypes() {
    Vector v = new Vector();
    Enumeration enume = m_dataTypes.elements();
    while (enume.hasMoreElements()) {
      v.add(enume.nextElement());
    }
    // Hashtable enumeration order is unspecified, so the vector is sorted on the name property
    // before being copied out.
    VectorUtil.sortVector(v, "name", true);
    DataType[] result = new DataType[v.size()];
    v.copyInto(result);
    return result;
  }

  public void init(String configurationXML) {
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      // do not resolve external entities
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser sp = spf.newSAXParser();
      StringReader sw = new StringReader(configurationXML);
      InputSource is = new InputSource(sw);
      ConfigurationParserListener cpl = new ConfigurationParserListener();
      // The handler holds this instance so each startElement call feeds the add methods here.
      cpl.m_configuration = this;
      sp.parse(is, cpl);
      makeExtensionTagGroup();
    } catch (Exception e) {
      e.printStackTrace();
      // Any setup or parse failure is printed and rethrown as an Error, which propagates out of
      // getInstance.
      throw new Error();
    }
  }

  public void addTag(String tagname, String helptext, String blackList) {
    TagConfig tc = new TagConfig();
    tc.m_tagName = tagname;
    tc.m_helpText = helptext;
    // Let's be on the safe side
    tc.m_blacklists = new String[0];
    if (blackList != null) {
      // The blacklist text is decoded by CSVManager into the page names checked by
      // checkIfBlackListedTag.
      tc.m_blacklists = CSVManager.decodeString(blackList);
    }
    // if no help text take the tagname with a uppercase first char
    if (helptext == null) {
      tc.m_helpText = StringMgmt.firstCharToUpperCase(tagname);
    }
    m_tags.put(tagname, tc);
  }

  public void addTagGroup(String groupName) {
    TagGroupConfig tgc = new TagGroupConfig();
    tgc.m_tagName = groupName;
    m_tagGroups.add(tgc);
  }

  public void addAttribute(String tagname, String attributename,
      String datatypeName, String inputtype, String helpText, String blackList) {
    AttributeConfig ac = new AttributeConfig();
    ac.m_name = attributename;
    ac.m_dataTypeName = datatypeName;
    ac.m_inputtype = inputtype;
    // Without help text the attribute name is shown. m_blacklists stays null without a blacklist,
    // which checkIfBlackListedTagAttribute treats as not blacklisted.
    ac.m_helptext = helpText != null ? helpText : ac.m_name;
    if (blackList != null) {
      ac.m_blacklists = CSVManager.decodeString(blackList);
    }
    // Precondition: the tag must already be registered; a null lookup makes the next line throw
    // NullPointerException, which init turns into an Error.
    TagConfig tc = (TagConfig) m_tags.get(tagname);
    tc.m_attributes.addElement(ac);
  }

  public void addSubNode(String parenttag, String tagname) {
    // Same precondition as addAttribute: the parent tag must be registered or the next line
    // throws.
    TagConfig tc = (TagConfig) m_tags.get(parenttag);
    tc.m_subNodes.addElement(tagname);
  }

  public void addSubNodeTagGroup(String groupName, String tagname) {
    // Only the first group with that name receives the sub node; an unknown group name drops it.
    for (int i = 0; i < m_tagGroups.size(); i++) {
      TagGroupConfig tgc = (TagGroupConfig) m_tagGroups.get(i);
      if (tgc.m_tagName.equals(groupName)) {
        tgc.m_subNodes.addElement(tagname);
        return;
      }
    }
  }

  public String[] getAllTags() {
    // Keys come out in Hashtable order, unsorted, unlike getAllDataTypes.
    String[] tags = new String[m_tags.size()];
    int count = 0;
    Enumeration enume = m_tags.keys();
    while (enume.hasMoreElements()) {
      tags[count] = (String) enume.nextElement();
      count++;
    }
    return tags;
  }

  public String[] getAllTagGroups() {
    String[] groups = new String[m_tagGroups.size()];
    for (int i = 0; i < m_tagGroups.size(); i++) {
      TagGroupConfig tgc = (TagGroupConfig) m_tagGroups.get(i);
      groups[i] = tgc.m_tagName;
    }
    return groups;
  }

  public String[] getAttributesForTag(String tagname) {
    // A null page disables blacklist filtering, so every attribute is returned.
    return getAttributesForTag(tagname, null);
  }

  public String[] getAttributesForTag(String tagname, String natpage) {
    TagConfig tc = (TagConfig) m_tags.get(tagname);
    if (tc == null)
      return new String[0];
    List l = new ArrayList();
    for (Iterator iter = tc.m_attributes.iterator(); iter.hasNext();) {
      AttributeConfig ac = (AttributeConfig) iter.next();
      // Attributes whose blacklist names the page are skipped; the rest keep the order they were
      // added in.
      if (checkIfBlackListedTagAttribute(natpage, ac))
        continue;
      l.add(ac.m_name);
    }
    String[] result = new String[l.size()];
    l.toArray(result);
    return result;
  }

  public String getHelpTextForTag(String tagname) {
    TagConfig tc = (TagConfig) m_tags.get(tagname);
    if (tc == null) {
      return null;
    }
    return tc.m_helpText;
  }

  public String[] getSubNodesForTag(String tagname, String natpage) {
    // Passing false means sub nodes prefixed with bmobile: are hidden directly under the page tag,
    // and a bmobile blacklist entry is not applied.
    return getSubNodesForTag(tagname, natpage, false);
  }

  public String[] getSubNodesForTag(String tagname, String natpage, boolean bmobile) {
    TagConfig tc = (TagConfig) m_tags.get(tagname);

    if (tc == null)
      return new String[0];
    List l = new ArrayList();
    for (Iterator iter = tc.m_subNodes.iterator(); iter.hasNext();) {
      String tagnam = (String) iter.next();
      TagConfig tconfig = (TagConfig) m_tags.get(tagnam);

      // Included bmobile also
      // When its a nested loop the parent node won't be of nat page - NatPage
      // one check for that
      // If the sub nodes start with bmobile this check need to be performed

      if (natpage != null && tconfig != null && tagname != null) {
        // Trace: tagname "Home", natpage "home", bmobile false, sub node registered as
        // "bmobile:list" is skipped. Under NATPAGE or any tag other than the page, this prefix
        // rule does not apply.
        if (!"NATPAGE".equalsIgnoreCase(tagname) && tagname.equalsIgnoreCase(natpage)) {
          if (!bmobile && tconfig.m_tagName.startsWith("bmobile:")) {
            continue;
          }
        }
      }

      // Sub node names with no TagConfig give null here, which the check treats as allowed, so
      // they are still listed.
      if (checkIfBlackListedTag(natpage, tconfig, bmobile))
        continue;
      l.add(tagnam);
    }
    String[] result = new String[l.size()];
    l.toArray(result);
    return result;
  }

  private boolean checkIfBlackListedTagAttribute(String natpage, AttributeConfig ac) {
    // A null page, null attribute or absent blacklist all mean the attribute is allowed.
    if (natpage == null || ac == null || ac.m_blacklists == null) {
      return false;
    }
    for (int i = 0; i < ac.m_blacklists.length; i++) {
      if (ac.m_blacklists[i].equalsIgnoreCase(natpage)) {
        return true;
      }
    }

    return false;
  }

  private boolean checkIfBlackListedTag(String natpage, TagConfig tc) {
    return checkIfBlackListedTag(natpage, tc, false);
  }

  private boolean checkIfBlackListedTag(String natpage, TagConfig tc, boolean bmobile) {
    // tc is null for sub node names that were never registered as tags; they pass.
    if (natpage == null || tc == null || tc.m_blacklists == null) {
      return false;
    }
    for (int i = 0; i < tc.m_blacklists.length; i++) {
      if (tc.m_blacklists[i].equalsIgnoreCase(natpage)) {
        return true;
      }

      // check for the bmobile tag
      if (bmobile && "bmobile".equalsIgnoreCase(tc.m_blacklists[i])) {
        return true;
      }
    }

    return false;

  }

  public String[] getSubNodesForTagGroup(String tagGroup, String natpage) {
    // Unknown groups give an empty array, so the filtered result is empty too.
    String result[] = getSubNodesForTagGroup(tagGroup);
    List l = new ArrayList();
    for (int i = 0; i < result.length; i++) {
      if (!checkIfBlackListedTag(natpage, (TagConfig) m_tags.get(result[i])))
        l.add(result[i]);
    }
    result = new String[l.size()];
    l.toArray(result);
    return result;
  }

  public String[] getSubNodesForTagGroup(String taggroup) {
    for (int i = 0; i < m_tagGroups.size(); i++) {
      TagGroupConfig tgc = (TagGroupConfig) m_tagGroups.get(i);
      if (tgc.m_tagName.equals(taggroup)) {
        // A fresh array is returned, so changing it does not change the group's sub node list.
        String[] result = new String[tgc.m_subNodes.size()];
        tgc.m_subNodes.copyInto(result);
        return result;
      }
    }
    return new String[0];
  }

  public void addDataType(String validvalueName) {
    DataType dtc = new DataType();
    dtc.m_name = validvalueName;
    // Registering a name again replaces the data type and discards its earlier values.
    m_dataTypes.put(validvalueName, dtc);
  }

  public void addValidValueForDataType(String datatypeName, String id, String value) {
    // Precondition: the data type must exist; the parser passes the name of the most recent
    // datatype element.
    DataType dtc = (DataType) m_dataTypes.get(datatypeName);
    dtc.m_validValues.addElement(new ValidValueLine(id, value));
  }

  public ValidValueLine[] findValidValuesForTagAttribute(String tagname, String attributename) {

    // An unknown tag, an unmatched attribute (dtName stays null and Hashtable.get(null) throws) or
    // an unknown data type all end in the catch, giving an empty array.
    ValidValueLine[] result = null;

    try {
      TagConfig tc = (TagConfig) m_tags.get(tagname);
      Enumeration enume = tc.m_attributes.elements();
      String dtName = null;
      while (enume.hasMoreElements()) {
        AttributeConfig ac = (AttributeConfig) enume.nextElement();
        if (ac.m_name.equals(attributename)) {
          dtName = ac.m_dataTypeName;
          break;
        }
      }
      DataType dt = (DataType) m_dataTypes.get(dtName);
      // Returns the filtered list once filterDatatypes has run, otherwise all values in XML order.
      Vector vii = dt.findValidValues();
      result = new ValidValueLine[vii.size()];
      vii.copyInto(result);
    } catch (Exception e) {
      result = new ValidValueLine[0];
    }
    return result;
  }

  public String findDataTypeForTagAttribute(String tagname, String attributename) {
    // Null when the tag is unknown, the attribute is not listed, or the attribute has no datatype.
    String result = null;
    try {
      TagConfig tc = (TagConfig) m_tags.get(tagname);
      Enumeration enume = tc.m_attributes.elements();
      AttributeConfig ac = null;
      while (enume.hasMoreElements()) {
        ac = (AttributeConfig) enume.nextElement();
        if (ac.m_name.equals(attributename)) {
          result = ac.m_dataTypeName;
          break;
        }
      }
    } catch (Exception e) {
      result = null;
    }
    return result;
  }

  // gets the inputtype of the attribute from the configuration
  public String findInputTypeForTagAttribute(String tagname, String attributename) {
    String result = null;
    try {
      TagConfig tc = (TagConfig) m_tags.get(tagname);
      Enumeration enume = tc.m_attributes.elements();
      AttributeConfig ac = null;
      while (enume.hasMoreElements()) {
        ac = (AttributeConfig) enume.nextElement();
        if (ac.m_name.equals(attributename)) {
          result = ac.m_inputtype;
          break;
        }
      }
    } catch (Exception e) {
      result = null;
    }
    return result;
  }

  public boolean isFileNameInput(String tagname, String attributename) {
    // True only for a listed attribute whose data type is one of the two file name types; any
    // lookup failure yields false.
    boolean result = false;
    try {
      TagConfig tc = (TagConfig) m_tags.get(tagname);
      Enumeration enume = tc.m_attributes.elements();
      AttributeConfig ac = null;
      while (enume.hasMoreElements()) {
        ac = (AttributeConfig) enume.nextElement();
        if (ac.m_name.equals(attributename)) {
          if (DT_IMAGENAME.equalsIgnoreCase(ac.m_dataTypeName)
              || DT_CSSNAME.equalsIgnoreCase(ac.m_dataTypeName)) {
            result = true;
          }
          break;
        }
      }
    } catch (Exception e) {
      result = false;
    }
    return result;
  }

  public String[] findFileExtensionsForDataType(String tagname, String attributename) {
    // this method finds the possible file extensions for filename datatypes
    // e.g. imagefilename
    // the design decision was to get this info from the configuration

    String[] result = null;
    try {
      // The ids of the data type's valid values are returned as extensions; the result stays null
      // when the attribute is missing or not a file name type.
      TagConfig tc = (TagConfig) m_tags.get(tagname);
      Enumeration enume = tc.m_attributes.elements();
      AttributeConfig ac = null;
      while (enume.hasMoreElements()) {
        ac = (AttributeConfig) enume.nextElement();
        if (ac.m_name.equals(attributename)) {
          if (DT_IMAGENAME.equalsIgnoreCase(ac.m_dataTypeName)
              || DT_CSSNAME.equalsIgnoreCase(ac.m_dataTypeName)) {
            // Going through findValidValuesForTagAttribute means the extension list also honours
            // the product filter.
            ValidValueLine[] vvL = findValidValuesForTagAttribute(tagname, attributename);
            result = new String[vvL.length];
            for (int i = 0; i < vvL.length; i++) {
              result[i] = vvL[i].getId();
            }
          }
          break;
        }
      }
    } catch (Exception e) {
      return result;
    }
    return result;
  }

  /*
   * Checks, if the specific Inputtype
   * requires the lookup for dynamic help to be displayed or not. 
   * The inputtypes are
   * 1. Property
   * 2. Method
   * 3. textid
   * 4. filenameinput
   * 5. hotkeys
   * @inputtype - Contains any of the above value
   */
  public boolean checkIfDynamicValueHelpExists (String inputtype) {
    // Exactly five names, compared ignoring case, return true; any other value, including null,
    // returns false.
    boolean dynamicInputTypeExists = false;
    
    if (inputtype == null) {
      return false;
    }
    
    if (inputtype.equalsIgnoreCase("property")) {
      dynamicInputTypeExists = true;
    }
    else if (inputtype.equalsIgnoreCase("method")) {
      dynamicInputTypeExists = true;
    }
    else if (inputtype.equalsIgnoreCase("textid")) {
      dynamicInputTypeExists = true;
    }
    else if (inputtype.equalsIgnoreCase("filenameinput")) {
      dynamicInputTypeExists = true;
    }
    else if (inputtype.equalsIgnoreCase("hotkeys")) {
      dynamicInputTypeExists = true;
    }
    
    return dynamicInputTypeExists;
  }

  public String findHelpTextForTagAttribute(String tagname, String attributename) {
    // An unlisted attribute keeps its own name as help text, but an unknown tag throws on the
    // lookup and yields null instead.
    String helptext = attributename;
    try {
      TagConfig tc = (TagConfig) m_tags.get(tagname);
      Enumeration enume = tc.m_attributes.elements();
      AttributeConfig ac = null;
      while (enume.hasMoreElements()) {
        ac = (AttributeConfig) enume.nextElement();
        if (ac.m_name.equals(attributename)) {
          helptext = ac.m_helptext;
          break;
        }
      }
    } catch (Exception e) {
      helptext = null;
    }
    return helptext;
  }

  /**
   * Per-tag data; addTag always gives m_blacklists a non-null array.
   */
  class TagConfig {
    String m_tagName;
    String m_helpText;
    Vector m_attributes = new Vector();
    Vector m_subNodes = new Vector();
    String[] m_blacklists;
  }

  /**
   * A named group listing sub node names; unlike TagConfig it has no attributes or blacklist.
   */
  class TagGroupConfig {
    String m_tagName;
    Vector m_subNodes = new Vector();
  }

  class AttributeConfig {
    String m_name;
    String m_dataTypeName;
    String m_inputtype;
    String m_helptext;
    String[] m_blacklists = null;
  }

  /**
   * Not static, so applyFilter reads m_procuctCode from the enclosing Configuration.
   */
  public class DataType {
    String m_name;
    Vector m_validValues = new Vector();
    /**
     * Null until applyFilter runs; findValidValues falls back to m_validValues while null.
     */
    Vector m_validValuesFiltered = null;

    public void applyFilter(String filter) {
      Vector filteredVector = new Vector();
      String groupName = null;
      // Trace with code "B": values [a, separator named "A", b, separator named "B", c] keep a and
      // c; separators themselves are never kept.
      for (int i = 0; i < m_validValues.size(); i++) {
        ValidValueLine vvl = (ValidValueLine) m_validValues.get(i);
        if (vvl.getId().equals("------------------------")) {
          groupName = vvl.getName();
          continue;
        }
        // Values before the first separator belong to no group and are kept for every product
        // code.
        if (groupName == null) {
          filteredVector.add(vvl);
          continue;
        }
        if (groupName.equals(m_procuctCode)) {
          filteredVector.add(vvl);
          continue;
        }
      }
      m_validValuesFiltered = filteredVector;
    }

    public Vector findValidValues() {
      if (m_validValuesFiltered != null) {
        return m_validValuesFiltered;
      }
      return m_validValues;
    }

    public String getName() {
      return m_name;
    }
  }

  /**
   * Element names are compared ignoring case; the three state fields remember the enclosing tag,
   * tag group and data type so child elements attach to them.
   */
  class ConfigurationParserListener extends HandlerBase {
    Configuration m_configuration;
    String m_currentTag;
    String m_currentTagGroup;
    String m_currentDataType;

    @Override
    public void startElement(String name, AttributeList atts) throws SAXException {
      if (name.equalsIgnoreCase("tag")) {
        String tagname = atts.getValue("name");
        String helptext = atts.getValue("helptext");
        String blackList = atts.getValue("blacklist");
        m_currentTag = tagname;
        // Opening a tag clears the group and opening a group clears the tag, so subnode elements
        // go to whichever was opened last.
        m_currentTagGroup = null;
        m_configuration.addTag(tagname, helptext, blackList);
      } else if (name.equalsIgnoreCase("taggroup")) {
        String tagGroupName = atts.getValue("name");
        m_currentTagGroup = tagGroupName;
        m_currentTag = null;
        m_configuration.addTagGroup(tagGroupName);
      } else if (name.equalsIgnoreCase("attribute")) {
        String atributeName = atts.getValue("name");
        String datatypeName = atts.getValue("datatype");
        String inputTypeName = atts.getValue("inputtype");
        String helpText = atts.getValue("helptext");
        String blackList = atts.getValue("blacklist");
        // Attribute elements without a name are ignored.
        if (atributeName != null) {
          m_configuration.addAttribute(m_currentTag, atributeName, datatypeName, inputTypeName,
              helpText, blackList);
        }
      } else if (name.equalsIgnoreCase("subnode")) {
        String subNode = atts.getValue("name");
        if (subNode != null) {
          // A subnode seen while a taggroup is current has m_currentTag null and goes to that
          // group.
          if (m_currentTag != null) {
            m_configuration.addSubNode(m_currentTag, subNode);
          } else {
            m_configuration.addSubNodeTagGroup(m_currentTagGroup, subNode);
          }
        }
      } else if (name.equalsIgnoreCase("datatype")) {
        String datatype = atts.getValue("name");
        m_currentDataType = datatype;
        m_configuration.addDataType(datatype);
      } else if (name.equalsIgnoreCase("value")) {
        String id = atts.getValue("id");
        String value = atts.getValue("name");
        // Each value element attaches to the most recently opened datatype.
        m_configuration.addValidValueForDataType(m_currentDataType, id, value);
      }
    }
  }

  private void makeExtensionTagGroup() {
  }
}
