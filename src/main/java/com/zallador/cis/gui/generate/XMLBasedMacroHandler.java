/*
 * Expands one macro tag into the nested XML elements its XMLConfig definition lists, and records
 * the macro's properties, methods and JS libraries in the ProtocolItem. The constructor resolves
 * the tag definition; generateXMLForStartTag must run first, because it stores the attributes and
 * defaults that $name$ references read, fills the protocol and writes the instances recursively
 * into the buffer. Usually each generated element is closed at once. For a sub-control container,
 * the last sub-control-position element and its open ancestors stay open in m_tagsToClose so the
 * macro body nests inside them, and generateXMlForEndTag later closes them and appends the end-tag
 * instances.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.protocol.ProtocolUtil;
import com.zallador.cis.gui.util.XMLConfig;
import com.zallador.cis.util.StringMgmt;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;

/**
 * Tag handler for macro tags: expands a macro tag into the tag instances
 * defined in the XML configuration and fills the protocol item.
 */

public class XMLBasedMacroHandler implements IMacroTagHandler {

    /**
     * Tag definition resolved in the constructor; never null after construction and always has at
     * least one tag instance.
     */
    XMLConfig.XMLTag m_tag;

    /**
     * Attribute values by name, explicit ones plus non-empty defaults; the only source for $name$
     * references.
     */
    Hashtable m_attrsH = new Hashtable();

    /**
     * Indentation level of the top-level instances, written as four blanks per level.
     */
    int m_level;

    /**
     * Elements left open for generateXMlForEndTag, innermost first, because a child is added
     * before the ancestor that returns on its behalf.
     */
    Vector m_tagsToClose = new Vector();

    /**
     * Attribute text inserted right after the element name of every generated start tag.
     */
    String m_casaIndex;

    ProtocolItem m_protocolItem;

    /**
     * The constructor.
     *
     * @param name name of the tag
     * @param xml  reference to the XML config
     * @param level
     */
    public XMLBasedMacroHandler(String name, XMLConfig xml, int level) {
        int pos;
        m_level = level;

        // Only the part after the first colon is lowercased, e.g. "My:Button" becomes "My:button";
        // a name starting with a colon (pos 0) is lowercased as a whole.
        if ((pos = name.indexOf(":")) > 0) {
            String tagName = name.substring(pos + 1);
            String first = name.substring(0, pos + 1);
            tagName = StringMgmt.toLowerCase(tagName);
            name = first + tagName;
        } else {
            name = StringMgmt.toLowerCase(name);
        }
        // A null config falls back to the generator's shared XMLConfig.
        if (xml == null) {
            xml = HTMLGenerator.getXMLConfig();
        }
        m_tag = xml.getTag(name);

        if (m_tag == null) {

            throw new Error(
                    "ERROR: unknown tag (should never happen) " + name);
        }

        if (m_tag.findTagInstances() == null
                || m_tag.findTagInstances().length == 0) {

            throw new Error(
                    "ERROR: this is not a macro tag (==> no tag instances) "
                            + name);
        }

    }

    /**
     *
     * @param name
     * @param attrs
     * @param buffer
     * @param protocolItem
     */
    @Override
    public void generateXMLForStartTag(String name, AttributeList attrs,
                                       StringBuffer buffer, ProtocolItem protocolItem) {
        // Must be stored first: generateXMLForEndTag and generateXMlForEndTag pass this field on
        // when writing end sub tags.
        m_protocolItem = protocolItem;
        // Attributes must be read before fillProtocol and instance generation, since both resolve
        // $name$ references against m_attrsH.
        readAttributes(attrs);
        fillProtocol(protocolItem);
        m_casaIndex = ProtocolUtil.buildTagIndexAttr(attrs);

        XMLConfig.TagInstance[] instances = m_tag.findTagInstances();
        for (int i=0; i<instances.length; i++) {
            // A true result means an element deeper down was left open, so this instance must stay
            // open too and no later instances are written.
            if (generateXMLForStartTag(m_casaIndex, instances[i], buffer, protocolItem, m_level)) {
                m_tagsToClose.add(instances[i]);
                break; // subcontrol container!
            }
            // Example: with instances A, B, C where C is a sub-control position, A and B are
            // written and closed, and C is opened and kept open.
            if (m_tag.isSubControlContainer && i == (instances.length -1) && instances[i].getIsSubControlPosition()) { //not m_tag.getIsSubControlPosition() !!!!!!
                instances[i].m_generationLevel = m_level; // not +1!
                m_tagsToClose.add(instances[i]);
                break;
            }
            // Ordinary case: the instance is closed right away, after its end sub tags.
            generateXMLForEndTag(instances[i], buffer, m_level);
        }
    }

    /**
     *
     * @param casaIndex
     * @param instance
     * @param buffer
     * @param protocolItem
     * @param level
     * @return
     */
    private boolean generateXMLForStartTag(String casaIndex, XMLConfig.TagInstance instance, StringBuffer buffer,
                                           ProtocolItem protocolItem, int level) {
        // E.g. level 2 gives eight blanks before the tag.
        for (int i=0; i<level; i++) {
            buffer.append("    "); // 4 blanks
        }

        buffer.append("<");
        buffer.append(instance.name);
        buffer.append(" ");
        buffer.append(casaIndex);

        XMLConfig.AttrInstance[] attrs = instance.findAttributes();
        for (int i=0; i<attrs.length; i++) {
            buffer.append(" ");
            buffer.append(attrs[i].name);
            buffer.append("=");
            buffer.append("\"");
            // Lenient replacement, so a missing attribute does not throw; e.g. "$name$Btn" with
            // name "ok" yields "okBtn", then XML-escaped.
            buffer.append(StringMgmt.convertStringToProperXML(
                    replaceMacroAttrRef(attrs[i].value, false)));
            buffer.append("\"");
        }

        buffer.append(">");
        buffer.append("\n");
        XMLConfig.TagInstance[] subTags = instance.findSubTags();

        for (int i=0; i<subTags.length; i++) {
            // Recurses one level deeper; a true result is passed straight up so every ancestor
            // also stays open.
            if (generateXMLForStartTag(casaIndex, subTags[i], buffer, protocolItem, level+1)) {
                m_tagsToClose.add(subTags[i]);
                return true; // break, subcontrol container!
            }
            // Mirrors the top-level check but at level + 1, the depth at which the kept-open sub
            // tag was written.
            if (m_tag.isSubControlContainer && i == (subTags.length -1) && subTags[i].getIsSubControlPosition()) { // not m_tag.getIsSubControlPosition()
                subTags[i].m_generationLevel = level + 1;
                m_tagsToClose.add(subTags[i]);
                return true;
            }
            generateXMLForEndTag(subTags[i], buffer, level+1);
        }
        // False means every element written below this instance is already closed.
        return false;
    }

    /**
     *
     * @param instance
     * @param buffer
     * @param level
     */
    private void generateXMLForEndTag(XMLConfig.TagInstance instance, StringBuffer buffer, int level) {
        // End sub tags are written as complete elements one level deeper, just before the closing
        // tag; the start call's result is ignored here, so they are always closed.
        XMLConfig.TagInstance[] sTEnd = instance.findSubTagsEnd();
        for (int i = 0; i<sTEnd.length; i++)
        {
            generateXMLForStartTag(m_casaIndex, sTEnd[i], buffer, m_protocolItem, level+1); //m_protocolItem is set in method before generateXMLForEndTag(opening tag).
            generateXMLForEndTag(sTEnd[i], buffer, level +1);
        }
        for (int i=0; i<level; i++) buffer.append("    ");
        buffer.append("</");
        buffer.append(instance.name);
        buffer.append(">");
        buffer.append("\n");
    }

    /**
     * Replaces every $name$ reference by the value of the attribute "name".
     */
    private String replaceMacroAttrRef(String s, boolean getXMLConfiguration) {
        StringBuilder sb = new StringBuilder();
        int pos1 = 0;
        int pos2;
        int pos3 = 0;
        Object value;
        String name;

        while( true )
        {
            // Finds the next $...$ pair; if there is no opening $, or no closing $ after it (pos3
            // becomes -1), the rest is copied literally, so "a$b" stays "a$b".
            pos2 = s.indexOf( '$', pos1);
            pos3 = s.indexOf( '$', pos2 + 1);
            if (pos2 < 0 || pos3 < pos2) break;
            sb.append( s.substring( pos1, pos2));
            name = s.substring( pos2 + 1, pos3);

            // In lenient mode an unknown name appends nothing.
            value = m_attrsH.get(name);
            if (value == null && getXMLConfiguration) {
                throw new Error("Error with "+s);
            }
            else if (value != null) {
                sb.append( value);
            }
            // Resume scanning just after the closing $.
            pos3++;
            pos1 = pos3;
        }
        sb.append( s.substring( pos1, s.length()));

        String result = sb.toString();

        // E.g. a result that is just the text "null" is returned as an empty
        // string.
        if (result != null && result.equals("null")) {
            return "";
        }
        return result;
    }

    /**
     *
     * @param name
     * @param buffer
     */
    @Override
    public void generateXMlForEndTag(String name, StringBuffer buffer) {

        // Non-container tags had all elements closed during generateXMLForStartTag, so nothing is
        // written for them here.
        if (m_tag.isSubControlContainer)
        {
            if (m_tagsToClose.size() != 0) {
                // Index 0 is the innermost open element, so walking forward closes elements in
                // proper nesting order.
                for (int i=0; i<m_tagsToClose.size(); i++) {
                    XMLConfig.TagInstance instance = (XMLConfig.TagInstance) m_tagsToClose.get( i);
                    XMLConfig.TagInstance[] sTEnd = instance.findSubTagsEnd();
                    for (int j=0; j < sTEnd.length; j++)
                    {

                        // End sub tags are written at the level stored on them rather than one
                        // below the open instance.
                        generateXMLForStartTag( m_casaIndex, sTEnd[j], buffer, m_protocolItem, sTEnd[j].m_generationLevel);
                        generateXMLForEndTag( sTEnd[j], buffer, sTEnd[j].m_generationLevel);
                    }
                    // end of tag

                    for (int j=0; j< instance.m_generationLevel; j++) buffer.append("    ");

                    buffer.append("</");
                    buffer.append( instance.name);
                    buffer.append(">");
                    buffer.append("\n");
                }
            }
            // After the open elements are closed, the tag's end-tag instances are written as
            // complete elements at the macro's own level.
            XMLConfig.TagInstance[] instances = m_tag.findTagInstanceEndTags();
            for (int i = 0; i < instances.length; i++)
            {
                generateXMLForStartTag( m_casaIndex, instances[i], buffer, m_protocolItem, m_level);
                generateXMLForEndTag( instances[i], buffer, m_level);
            }
        }
    }

    /**
     * Extension for reading AttributeList + default attributes, instead of direct parsing.
     * @param attrs
     */
    protected void readAttributes(AttributeList attrs) {

        // Names are stored as given; null values are skipped so a default can still apply.
        int n = attrs.getLength();
        String value;
        for ( int i=0; i<n; i++)
        {
            value = attrs.getValue( i);
            if (value != null)
                m_attrsH.put( attrs.getName( i), value);
        }
        // read all attributes and set default values.
        XMLConfig.XMLAttr[] xmlAttributes = m_tag.findAttributes();

        for (int i=0; i<xmlAttributes.length; i++) {
            // A default is used only when non-empty and no explicit value exists, so it never
            // overwrites a given attribute.
            if (xmlAttributes[i].defauftvalue != null && xmlAttributes[i].defauftvalue.length() != 0 &&
                    m_attrsH.get(xmlAttributes[i].name) == null)
                m_attrsH.put( xmlAttributes[i].name,  xmlAttributes[i].defauftvalue);
        }
    }

    /**
     * Adds warnings, properties, methods and JS libraries of the tag's protocol item extension.
     * @param protocolItem
     */
    protected void fillProtocol(ProtocolItem protocolItem) {
        XMLConfig.XMLProtocolItem extension = m_tag.getProtocolItemExtension();
        // Without an extension no mandatory-attribute messages are added and close() is not
        // called.
        if (extension == null)
            return;

        String propname, name;

        XMLConfig.XMLAttr[] attrs = m_tag.findAttributes();

        // add warning messages for mandatory attributes.
        for (int i=0; i<attrs.length; i++)
        {
            if (attrs[i].mandatory && m_attrsH.get(attrs[i].name) == null)
            {
                // The same missing attribute becomes either a CIS_MANDATORY_PROPERTIES problem or
                // a plain error message.
                if (protocolItem.isAdminLayoutWarnings())
                {
                    protocolItem.addMessage4Problem( Protocol.CIS_MANDATORY_PROPERTIES,
                            "Property " + StringMgmt.toUpperCase(attrs[i].name) + " is not set");
                }
                else
                {
                    protocolItem.addMessage( new Message( Message.TYPE_ERROR, "Attribute " +
                            StringMgmt.toUpperCase(attrs[i].name) + " is not set"));
                }
            }
        }

        XMLConfig.XMLAddProperty[] properties = extension.findProperties();

        for (int i=0; i< properties.length; i++)
        {
            try {
                // Strict mode: an unresolved reference throws Error, which the empty catch
                // swallows, so that property is skipped without any message.
                propname = replaceMacroAttrRef( properties[i].name, true);

                if (properties[i].datatype != null && properties[i].datatype.length() != 0)
                protocolItem.addProperty(propname, properties[i].datatype);
                else
                protocolItem.addProperty(propname);


                // The suppress flag is the inverse of useincodegenerator.
                protocolItem.updateSuppressCodeGenForProperty( propname, ! properties[i].useincodegenerator);

                if (properties[i].presetvalue != null && properties[i].presetvalue.length() != 0) {
                    // Attries Ersetzung
                    name = replaceMacroAttrRef(properties[i].presetvalue, false);
                    protocolItem.presetAdapterProperty( propname, name);
                }

            } catch (Throwable th) {}
        }

        XMLConfig.XMLAddMethod[] methods = extension.findMethods();

        for (int i=0; i< methods.length; i++)
        {

            // Method names use lenient replacement, so unlike properties they are always added.
            name = replaceMacroAttrRef(methods[i].name, false);
            protocolItem.addMethod(name);
            protocolItem.updateSuppressCodeGenForMethod( name, ! methods[i].useincodegenerator);

        }

        String[] jsLibs = extension.findJsLibs();

        for (int i=0; i< jsLibs.length; i++)
        {
            protocolItem.addJsLib( jsLibs[ i]);
        }


        // Called only after all warnings, properties, methods and libraries are added.
        protocolItem.close();
    }



}
