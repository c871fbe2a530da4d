/*
 * SAX handler that rewrites page XML into a buffer by choosing a handler for each element and
 * letting it write output XML. The handler is a Java class found from the tag name, an
 * XML-configured macro, or a default copy handler. Start tags push the handler and remember its
 * protocol item, end tags pop it, and after each write the new start tags are stamped with that
 * item's casaindex. A handler with sub-tags takes over all nested elements until its own closing
 * tag. Inside a repeaaaaaaaat element, XML-based macros get their property and method attributes
 * prefixed with the array property and the index.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.protocol.ProtocolUtil;
import com.zallador.cis.gui.util.ControlLibrariesConfig;
import com.zallador.cis.gui.util.XMLConfig;
import com.zallador.cis.log.ILog;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.util.StringMgmt;

import java.util.Hashtable;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class MacroParserListener extends HandlerBase {
    Protocol m_protocol;
    ILog m_log;
	/**
	 * Output XML, starting with the XML declaration. checkGeneratedXML replaces this object with a
	 * new buffer whenever it stamps an index.
	 */
	StringBuffer m_buffer;

    /**
     * This flag indicates if at least one macro tag was found by this object.
     */
    boolean m_macroFound = false;
    
	IMacroHandlerWithSubTags m_macroHandlerWaitingForSubtags;
	String m_tagOfMacroHandlerWaitingForSubtags;
    Stack m_tagHandlerStack = new Stack();
    Hashtable m_protItems = new Hashtable();

    /**
     * Contains info about all configured Macros.
     */
    XMLConfig m_config;
    
	ProtocolItem m_lastProtocolItem;
    
    /**
     * -1 means the parser is outside a repeaaaaaaaat element. The start of such an element sets it
     * to 0, and that value is what replaces $i$.
     */
    int m_repeatIndex = -1;
    /**
     * Set from any griddataprop attribute and cleared at the end of a repeaaaaaaaat element.
     */
    String m_arrayProperty = null;

    public String getArrayProperty() {
        return m_arrayProperty;
    }

    public MacroParserListener(ILog _log, Protocol _protocol, XMLConfig _config) {
		m_buffer = new StringBuffer();
		m_buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        m_log = _log;
        m_protocol = _protocol;
        m_config = _config;
    }


    public void characters(char[] _chars, int _start_index, int _length) throws SAXException {
		appendCharacterData(_chars, _start_index, _length);
    }
    public void ignorableWhitespace(char[] _chars, int _start_index, int _length) throws SAXException {
		appendCharacterData(_chars, _start_index, _length);
    }
    /**
     * Escapes the data with convertStringToProperXML before appending it, because the buffer is
     * written back out as XML. Empty runs are skipped.
     */
    private void appendCharacterData(char[] _chars, int _start_index, int _length) {
        if ( _length == 0)
            return;
        String data = new String(_chars,_start_index,_length);
        m_buffer.append(StringMgmt.convertStringToProperXML(data));
    }



    /**
     * Attributes are normalized first: line feeds are removed, entries with a null name or an
     * empty value are dropped, and names are trimmed. Values are trimmed unless they are exactly
     * one space, then escaped, so " a " becomes "a" while " " is kept.
     */
    public void startElement(String _name, AttributeList _attrList) throws SAXException {
        try {
            SimpleAttributeList attrList = new SimpleAttributeList();
            for (int i=0; i<_attrList.getLength(); i++) {
                String name = _attrList.getName(i);
                String value = StringMgmt.removeLineFeed(_attrList.getValue(i));
                if ((name != null) && (value != null) && (value.length() != 0)) {
                    name = name.trim();
                    if ((value != null) && (! value.equals(" "))) {
                        value = value.trim();
                    }
                    value = StringMgmt.convertStringToProperXML(value);
                    attrList.addAttribute(name, value);
                    // For example, griddataprop="orders" gives the array property orders.items,
                    // which addArrayPrefix then uses.
                    if (name.equals("griddataprop")) {
                        // save the property for multiple entry fields, so that the subfields 
                        // can be generated with the array index.
                        m_arrayProperty = value + ".items";
                    }
                }
            }
            AttributeList attrList2 = attrList;
            
            // Matched ignoring case. It only switches on index replacement for later tags; it does
            // not otherwise change how this tag is handled.
            if (_name.equalsIgnoreCase("repeaaaaaaaat")) {
            	m_repeatIndex = 0;
            } 
            
            
            // In standard mode every element gets its own handler. While a handler with sub-tags
            // is waiting, nested elements go to that handler instead.
            if (m_macroHandlerWaitingForSubtags == null) {
                // standard handling
                
                //
                // determine the casa index
                //
                String idx = ProtocolUtil.findTagIndex(attrList2);
    			
                ProtocolItem item;
                try {
        			 // If no item exists for the tag's index, the index after the last found item
        			 // is tried (last index 4 tries "5"), or "0" when none was found yet. If "0"
        			 // fails too, the first lookup error is rethrown. A fallback item is not
        			 // stored as the last item.
        			 item = m_protocol.findProtocolItemFor(idx);
        			 m_lastProtocolItem = item;
                } catch (Throwable notFound) {
                    if (m_lastProtocolItem != null) {
                        item = m_protocol.findProtocolItemFor("" + (m_lastProtocolItem.getIndex()+1));    
                    } else {
                        try {
                            item = m_protocol.findProtocolItemFor("0");    
                        } catch (Throwable notFound2) {
                            throw notFound; // indicate first error        		    
                        }
                    }
                }

                //
                // Generate XML for start tag 
                //
                IMacroTagHandler h = createTagHandlerForStartTag(_name);
                // The handler object is the key for its protocol item, so checkGeneratedXML can
                // find which casaindex to stamp on that handler's output.
                m_tagHandlerStack.push(h);
                m_protItems.put(h, item);
                
                // Marks where this handler's output begins, so only the newly written part is
                // rescanned for casaindex.
                int posBefore = m_buffer.toString().length();
                
                // Applied only inside a repeat and only to XML-based macros. The prefix must be
                // added before $i$ is replaced, because the prefix itself contains $i$.
                if ((m_repeatIndex != -1) && (h instanceof XMLBasedMacroHandler)) {
                    attrList2 = addArrayPrefix(_name, attrList2);
                    attrList2 = replaceIndexInAttributes(attrList2);
                }
                
                h.generateXMLForStartTag(_name, attrList2, m_buffer, item);
            
                checkGeneratedXML(h, posBefore);
                
                // From here until the matching closing tag, nested start and end tags are routed
                // to this handler's sub-tag methods and no handler is pushed for them.
                if (h instanceof IMacroHandlerWithSubTags) {
                    m_macroHandlerWaitingForSubtags = (IMacroHandlerWithSubTags) h;
                    m_tagOfMacroHandlerWaitingForSubtags = _name;
                }
            } else {
                //
                // handling of subtags. The XMLBasedMacroHandler does not generate
                // any SAX information for them. But the parser generates SAX 
                // information for the sub tags.
                //
                
                //
                // Generate XML for start tag 
                //
                int posBefore = m_buffer.length();
                m_macroHandlerWaitingForSubtags.generateXMLForStartSubTag(_name, attrList2, m_buffer);
                checkGeneratedXML(m_macroHandlerWaitingForSubtags, posBefore);
            }        
        } catch (Throwable thr) {
            // Any failure is logged and rethrown as DelegateError, which aborts the parse.
            m_log.appendException(thr);
            throw new DelegateError(thr);
        }
    }


    public void endElement(String _name) throws SAXException {
        try {
            m_log.appendString("</" + _name + "> ");

            if (_name.equalsIgnoreCase("repeaaaaaaaat")) {
            	m_repeatIndex = -1;
            	m_arrayProperty = null;
            }
            
            // The waiting mode ends before the tag itself is processed, so the macro's own closing
            // tag takes the standard path and pops its handler.
            if (m_macroHandlerWaitingForSubtags != null) {
			    if (_name.equalsIgnoreCase(m_tagOfMacroHandlerWaitingForSubtags)) { 
				    // stop suppressing SAX information of tags.
			        m_tagOfMacroHandlerWaitingForSubtags = null;
			        m_macroHandlerWaitingForSubtags = null;
			    }
	        }

            if (m_macroHandlerWaitingForSubtags == null) {
                // standard handling of tags.
                int posBefore = m_buffer.length();
                // Each pop matches a push from a standard start tag. Sub-tags are never pushed,
                // which keeps the stack balanced.
                IMacroTagHandler h = (IMacroTagHandler) m_tagHandlerStack.pop();
                h.generateXMlForEndTag(_name, m_buffer);
                checkGeneratedXML(h, posBefore);
            } else {
                // handling of subtags
                int posBefore = m_buffer.length();
                m_macroHandlerWaitingForSubtags.generateXMLForEndSubTag(_name, m_buffer);
                checkGeneratedXML(m_macroHandlerWaitingForSubtags, posBefore);
            }        

        } catch (Throwable thr) {
            // The original throwable is printed and logged, but the caller receives only a generic
            // Error.
            thr.printStackTrace();
            m_log.appendException(thr);
            throw new Error("Error occured");
        }
    }


    /**
     * The buffer is rebuilt as the text before the handler's output followed by the stamped
     * output. If stamping throws, the details are logged and the buffer keeps the unstamped text.
     */
    private void checkGeneratedXML(IMacroTagHandler _h, int _posBefore) {
        //
        // Ensure that all open tags in the generated XML have the correct casaindex
        //
        if (_h instanceof DefaultMacroHandler) {
            // it is not necessary to check the XML here: It has just copied one tag from the
            // input XML into the output XML.....
            return;
        }

        ProtocolItem item = (ProtocolItem)m_protItems.get(_h);
        String before =  m_buffer.substring(0, _posBefore);
        String part = m_buffer.substring(_posBefore, m_buffer.length());
		try {
			if ((part != null) && (part.length() != 0)) {
			    part = ensureCasaIndexInGeneratedXML(part, item.getIndex());
			    m_buffer = new StringBuffer();
			    m_buffer.append(before);
			    m_buffer.append(part);
			} 
        } catch (Throwable thr) {
            ServerLog.append("E", "ERROR: Problems with generated XML of macro handler");
            ServerLog.append("E", "Class=" + _h.getClass());
            ServerLog.append("E", "Generated XML=" + part);
            ServerLog.appendException(thr);
        }
    }


    /**
     * Walks each '<'...'>' pair and copies the text between tags unchanged. Closing tags are
     * copied as they are, and every other tag goes through insertCasaIndex. With index 7, "<a
     * x='1'>t</a>" becomes "<a x='1' casaindex=\"7\">t</a>". A '<' without a later '>' makes
     * substring throw, which checkGeneratedXML catches.
     */
    private String ensureCasaIndexInGeneratedXML(String _part, int _index) {
        StringBuffer result = new StringBuffer();
        int start = _part.indexOf("<");
        int end = -1;
        while (start >= 0) {  
            result.append(_part.substring(end+1, start)); // text before this tag
            end = _part.indexOf(">", start);
            String tag = _part.substring(start, end+1);
            if (_part.charAt(start+1) == '/') {
                result.append(tag); // end-tag, nothing to do here
            } else {
                tag = insertCasaIndex(tag, _index);
                result.append(tag);
            }
            start = _part.indexOf("<", end);
        }
        result.append(_part.substring(end+1)); // text after the last tag
        return result.toString();
    }

    /**
     * Inserts the attribute just before '>' or before '/>', so "<x/>" with index 2 becomes "<x
     * casaindex=\"2\"/>". A tag that already contains the text casaindex after its first character
     * is left as it is.
     */
    private String insertCasaIndex(String _tag, int _index) {
        if ((_tag == null) || (_tag.length() == 0)) {
            return "";
        }
        if (_tag.indexOf("casaindex") > 0) {
            // attribute exists already
            return _tag;
        }
        int endPos = _tag.length()-1;
        if (_tag.charAt(_tag.length()-2) == '/') {
            endPos--;
        }
        String add = " casaindex=\"" + _index + "\"";
        return _tag.substring(0, endPos) + add + _tag.substring(endPos, _tag.length());
    }
    
    
    
    /**
     * Creates the tag handler for the tag with the given name.
     */
    private IMacroTagHandler createTagHandlerForStartTag(String _tagName) {
        // Classes are loaded through the session manager's current class loader when it is alive,
        // and through this class's loader otherwise. Any failure to find, create or cast a Java
        // handler falls back to an XML-configured macro. If that constructor also throws, a
        // DefaultMacroHandler is used. Both fallbacks receive the current stack depth.
        try {
            // first, try to find a Java class as handler for the current tag
            ClassLoader cl = getClass().getClassLoader();
            if (InteractionSessionMgrFactory.isAlive()) {
    	        cl = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
            }

            int indexOfCol = _tagName.indexOf(':');
            if (indexOfCol < 0) {
                // For example tag "grid" resolves to com.zallador.cis.gui.generate.GRIDHandler.
                // A prefixed tag "p:grid" uses the package configured for prefix "p".
                Class clazz = Class.forName("com.zallador.cis.gui.generate." + StringMgmt.toUpperCase(_tagName) + "Handler", false, cl);
                IMacroTagHandler result = (IMacroTagHandler) clazz.newInstance();
                if (! (result instanceof IPropertyMacroTagHandler)) {
                    // IPropertyMacroTagHandler is not a macro!!!
                    m_macroFound = true;
                }
                return result;
            }

            String prefix = _tagName.substring(0, indexOfCol);
            // For a prefixed tag, the part after the colon is upper-cased, and the package comes
            // from the control library configuration for that prefix.
            String packageName = ControlLibrariesConfig.getInstance().findPackageForPrefix(prefix);
            
            String clName = packageName + "." + StringMgmt.toUpperCase(_tagName.substring(indexOfCol+1, _tagName.length())) + "Handler";
                    
            Class clazz = Class.forName(clName , false, cl);
            IMacroTagHandler result = (IMacroTagHandler) clazz.newInstance();
            if (! (result instanceof IPropertyMacroTagHandler)) {
                // IPropertyMacroTagHandler is not a macro!!
                m_macroFound = true;
            }
            return result;
        } catch (Throwable thr) {
            try {
                XMLBasedMacroHandler h = new XMLBasedMacroHandler(_tagName, m_config, m_tagHandlerStack.size());
                m_macroFound = true;
                return h;
            } catch (Throwable thr2) {
    	        // otherwise create DefaultMacroHandler
                return new DefaultMacroHandler(m_tagHandlerStack.size());
            }
        }
    
    }

    
    /**
     * Prefixes all property and method attributes with the current array property
     * and the index placeholder $i$.
     */
    private AttributeList addArrayPrefix(String _tagName, AttributeList _origAttrList) {
        // With the array property orders.items, valueprop="amount" becomes
        // "orders.items[$i$].amount", and method attributes are prefixed the same way. The three
        // excluded prop names and all other attributes are copied unchanged, and repeatindex="$i$"
        // is always appended.
        if ((getArrayProperty() == null) || (getArrayProperty().length() == 0)) {
            return _origAttrList; // nothing to do here
        }
        
        // create new attribute list. 
        SimpleAttributeList attrList = new SimpleAttributeList();
        for (int i=0; i<_origAttrList.getLength(); i++) {
            String name = _origAttrList.getName(i);
            String value = _origAttrList.getValue(i);
            if (name != null) {
                if ((name.endsWith("prop")) 
                && (! name.equals("selscheduleprop")) 
                && (! name.equals("seltypeprop"))
                && (! name.equals("indexprop"))
                ) {
                    // check only "xxxprop", but not "selscheduleprop", "seltypeprop" or "indexprop"!
                    value = getArrayProperty() + "[$i$]." + value;
                    attrList.addAttribute(name, value);
                } else if (name.endsWith("method")) {
                    value = getArrayProperty() + "[$i$]." + value;
                    attrList.addAttribute(name, value);
                } else {
                    attrList.addAttribute(name, value);
                }
            } 
        }
        attrList.addAttribute("repeatindex", "$i$");
        return attrList;
    }

    /**
     * Entries with a null name are dropped. Null values are kept without replacement.
     */
    private AttributeList replaceIndexInAttributes(AttributeList _origAttrList) {
        //
        // replaces the first occurence of $i$ in each value with the current index
        //
        SimpleAttributeList attrList = new SimpleAttributeList();
        for (int i=0; i<_origAttrList.getLength(); i++) {
            String name = _origAttrList.getName(i);
            String value = _origAttrList.getValue(i);
            if (name == null) {
                continue;
            }
            if (value != null) {
                value = replaceIndexInString(value);
            } 
            attrList.addAttribute(name, value);
        }
        return attrList;
    }

    /**
     * The loop stops three characters before the end so that pos+2 stays in range. With
     * m_repeatIndex 0, "orders.items[$i$].amount" becomes "orders.items[0].amount". A string
     * shorter than three characters is returned unchanged.
     */
    private String replaceIndexInString(String _value) {
        for (int pos=0; pos<=_value.length()-3; pos++) {
            if (_value.charAt(pos) == '$') {
                if ((_value.charAt(pos+1) == 'i') && (_value.charAt(pos+2) == '$')) {
                    String prefix = _value.substring(0, pos);
                    String suffix = _value.substring(pos+3, _value.length());
                    return prefix + m_repeatIndex + suffix;
                }
            }
        }
        return _value;
    }


}
