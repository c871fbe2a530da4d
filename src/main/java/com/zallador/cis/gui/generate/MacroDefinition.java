/*
 * Parses an XML macro definition string with SAX during construction and collects three things:
 * the names of attribute elements, the tagname values of macroanchor elements, and a tree of tag
 * elements with their tagattribute name/value pairs. Nesting of tag elements is tracked on a
 * stack, so each named tag becomes a child of the nearest enclosing named tag in a TREECollection.
 * Any failure while parsing is wrapped in DelegateError, so no partly parsed object is returned.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.util.XMLParserUtil;

import java.io.StringReader;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MacroDefinition extends HandlerBase {
    Stack m_tagStack = new Stack();
    Vector m_attributes = new Vector();
    Vector m_anchors = new Vector();
    
    /**
     * Contains the hierarchy of the tags in this macro.
     */
    TREECollection m_tags = new TREECollection();
    
    /**
     * Returns a new array on each call, so changes to it do not affect the collected vector.
     */
    String[] getAttributes() {
        String[] result = new String[m_attributes.size()];
        m_attributes.copyInto(result);
        return result;
    }

    String[] getAnchors() {
        String[] result = new String[m_anchors.size()];
        m_anchors.copyInto(result);
        return result;
    }
    
    TREECollection getTags() {
        return m_tags;
    }
    
    /**
     * The definition text is parsed right away with this object as the SAX handler, so the getters
     * reflect the whole string once the constructor returns.
     */
    public MacroDefinition(String _def) {
        try {
            StringReader readDef = new StringReader(_def);
            InputSource sourceDef = new InputSource(readDef);
    		SAXParserFactory factory = XMLParserUtil.getSAXParserFactory(); 
            SAXParser parser = factory.newSAXParser();
            parser.parse( sourceDef, this);
        } catch (Exception e) {
            throw new DelegateError(e);
        }
    }

    public void startElement(String name, AttributeList attrList) throws SAXException {
        if(name.equals("attribute")) {
            String attrName = attrList.getValue("name");
            if (attrName != null)
                m_attributes.add(attrName);
        } else if (name.equals("macroanchor")) {
            String anchorName = attrList.getValue("tagname");
            if (anchorName != null)
                m_anchors.add(anchorName);
        } else if (name.equals("tag")) {
            String tagName = attrList.getValue("name");
            if (tagName != null) {
                Tag tag = new Tag(tagName);
                // the enclosing tag (if any) becomes the parent node
                TagInfo info = m_tagStack.isEmpty() ? null : (TagInfo)m_tagStack.lastElement();
                TagInfo newInfo = new TagInfo(tag);
                if(info == null)
                    m_tags.addTopNode(newInfo, false);
                else
                    m_tags.addSubNode(newInfo, info, false, false);
                // endElement pops on every closing "tag"; unnamed tags push the enclosing entry.
                m_tagStack.push(newInfo);
            } else {
                // This keeps the pushes and pops balanced, and named tags nested inside an unnamed
                // one attach to the nearest named ancestor, or become top nodes when there is
                // none.
                m_tagStack.push(m_tagStack.isEmpty() ? null : m_tagStack.lastElement());
            }
        } else if (name.equals("tagattribute")) {
            String attrName = attrList.getValue("name");
            if (attrName != null) {
                // A tagattribute belongs to the innermost tag entry on the stack at that point.
                Tag tag = ((TagInfo)m_tagStack.lastElement()).m_tag;
                String attrValue = attrList.getValue("value");
                tag.addAttribute(attrName, attrValue);
            }
        }
    }

    public void endElement(String _name) throws SAXException {
        if (_name.equals("tag")) {
            m_tagStack.pop();
        }
    }
    
    /**
     * Tree node whose label is the tag name and which carries the parsed Tag. Toggle and select do
     * nothing because the tree only records structure.
     */
    public class TagInfo extends NODEInfo {
        Tag m_tag;
        
        public TagInfo(Tag _tag) {
            super(_tag.m_name);
            m_tag = _tag;
        }

        public void reactOnToggle() {
            // do nothing
        }

        public void reactOnSelect() {
            // do nothing
        }
    }
}
