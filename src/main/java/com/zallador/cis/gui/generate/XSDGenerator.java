package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.util.XSDURIResolver;
import com.zallador.cis.server.util.DelegateError;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.exolab.castor.types.AnyNode;
import org.exolab.castor.xml.schema.Annotation;
import org.exolab.castor.xml.schema.AppInfo;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Facet;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Order;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SchemaException;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.reader.SchemaReader;
import org.exolab.castor.xml.schema.writer.SchemaWriter;

/**
 * XSDGenerator encapsulates the creation of XML Schemas for XCI generated
 * services.
 */
public class XSDGenerator {

    private static final String TYPE_POSTFIX     = "Type";
    
    // Type names
    static final String      TYPE_XSD_PREFIX  = "xs:";

    static final String      TYPE_XCI_PREFIX  = "pg:";

    static final String      TYPE_DT_PREFIX   = "dt:";

    static public final String TYPE_COMPLEX     = "type";

    static public final String TYPE_COMPLEX_ARRAY = "array";

    static final String      TYPE_DEFAULT     = TYPE_XSD_PREFIX + "string";

    static final String      TYPE_PACKED      = "packedNumeric";

    static final String      TYPE_NUMERIC     = "numeric";

    static final String      TYPE_FIXEDSTRING = "fixedString";

    static final String      TYPE_CVSTRING    = "C";

    // type references
    static final String TYPEREF_PACKED = TYPE_DT_PREFIX + TYPE_PACKED;

    static final String TYPEREF_NUMERIC = TYPE_DT_PREFIX + TYPE_NUMERIC;

    static final String TYPEREF_FIXEDSTRING = TYPE_DT_PREFIX + TYPE_FIXEDSTRING;

    static final String TYPEREF_CVSTRING = TYPE_DT_PREFIX + "controlString";

    static final String TYPEREF_DATESTRING = TYPE_DT_PREFIX + "dateString";

    static final String TYPEREF_TIMESTRING = TYPE_DT_PREFIX + "timeString";

    static final String TYPEREF_TIMESTAMPSTRING = TYPE_DT_PREFIX
            + "timestampString";

    static final String  DEFAULT_DIGIT_NUMBER = "2";

    static final int     DEFAULT_IDIGIT_NUMBER = 2;

    // named item type info type
    private static final String TYPEINFO_MAXOCCURS = "maxoccurs"; 

    private static final String TYPEINFO_RESTRICTION = "restriction";

    private static final String TYPEINFO_TOTALDIGITS = "totalDigits";

    private static final String TYPEINFO_FRACTIONDIGITS = "fractionDigits";

    private static final String TYPEINFO_MAXLENGTH = "maxLength";
  
    /**
     * Named items keyed by their full (dot separated) name. Each item holds
     * the mapped XSD type, type information such as maxoccurs or restriction
     * facets, and its annotations.
     */
    private Map         m_namedItems;

    /**
     * Names of items that are referenced by showDocumentFor* methods. Items
     * not already present in the named items are added with xs:string type,
     * no type info and no annotations.
     */
    private Set m_autoGenerateItems;

    private Set m_methods;

    private Map m_globalProperty;

    private Map m_globalTypes;

    /**
     * Construct an XSD Generator service, which provides methods for generating
     * an XML schema based on the items in a provided set of named items. The
     * named items represent names contained along with type information in the
     * NamedNode tree that represents the request, return, or buffer for the
     * service being implemented by XCI Server.
     * 
     */
    XSDGenerator() {
        // Sorted maps and sets make the generated types, properties and method enumeration appear
        // in alphabetical order, with duplicates collapsed.
        m_globalProperty = new TreeMap();
        m_globalTypes = new TreeMap();
        m_namedItems = new TreeMap();
        m_autoGenerateItems = new HashSet();
        m_methods = new TreeSet();
    }

    /**
     * Build the string required for a fixedString data type with 'numOfChars'
     * number of characters.
     * 
     * @param numOfChars
     * @return
     */
    public static String buildFixedStringType(int numOfChars) {
        // buildFixedStringType(10) gives "fixedString(10)", which addTypeInfo turns into maxLength
        // 10.
        return TYPE_FIXEDSTRING + "(" + numOfChars + ")";
    }

    /**
     * Creates the global types and the global properties from the named items.
     * Every structured (dotted) name produces a global type per level, and the
     * top level names become global properties.
     */
    void createTypesAndProperties() {
        // This must run before iterating m_namedItems, because it inserts into that map. Doing it
        // inside the loop would fail the iterator. Clearing below lets repeated calls rebuild from
        // scratch.
        addAutoGeneratedProperties();

        m_globalProperty.clear();
        m_globalTypes.clear();

        // as globaltype and properties are generated together with structured
        // fullnames, all the properties needs to be associated with one global
        // type, two steps are needed first, globaltypes are created,
        // second,properties are added into the global type
        Set keys = m_namedItems.keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String name = (String) i.next();
            int offset = name.indexOf("."); // more complex types
            NamedItem item = (NamedItem)m_namedItems.get(name);
            // Each dot level adds one global type holding the next name part. "A.B.C" gives AType
            // with property B of type pg:A_BType, then A_BType with the terminal property C.
            while (offset > 0) {
            
                String gtypename = addGlobalType(name, offset);
                GlobalType gtype = (GlobalType)m_globalTypes.get(gtypename);
                if (gtype != null) // null: the parent item is of a simple type
                    addProperty(gtype, name, offset);
                offset = name.indexOf(".", offset + 1);
            }
            
            String[] names = name.split("\\."); // 'parts of structured names'
            // Keys come sorted from the TreeMap, so the first item under a root name defines its
            // top-level property. Later items under the same root still add their global types in
            // the loop above.
            if (m_globalProperty.containsKey(names[0])) {
                continue; // all the top level properties done
            }
            String type = item.getType();
            boolean isMultipleOccur = false;
            
            // Find the annotations for property / global property.
            // We deal with simple properties and bean properties here.
            //
            Map pannotation = Collections.EMPTY_MAP; 
            if (names.length <= 1 && !type.equalsIgnoreCase(TYPE_COMPLEX)) {
                // Property with FQ name is simple, take annotation from the last level.
                pannotation = findAnnotations4LastLevel(item.getAnnotations());
            } else {
                // Filter and use annotation from the first level.
                type = buildComplexTypeName(names[0]);
                pannotation = findAnnotations4FirstLevel(item.getAnnotations());
            }
            
            if (names.length == 1) {
                // properties might be arrays!
                isMultipleOccur = isMultiple(item); 
            }
            Property prop = new Property(names[0], type, isMultipleOccur,
                    pannotation);                
            
            // This is a reference comparison. It matches because CISType2XSDType returns
            // compile-time constant strings built like these TYPEREF constants, so equal values
            // are the same interned object. Date, time and timestamp types are left as plain type
            // references, and every other dt: type gets an anonymous restriction.
            if (type.startsWith(TYPE_DT_PREFIX) 
                    && type != TYPEREF_DATESTRING 
                    && type != TYPEREF_TIMESTRING 
                    && type != TYPEREF_TIMESTAMPSTRING) {         
                // we got a simple property
                prop.setSimpleType(new AnonymousType(type,item.getTypeInfo()));         
            }
            m_globalProperty.put(prop.getPropName(), prop);
        }

    }
    
    /**
     * Filter the annotations for the first level of a structured property.
     * 
     * Only natname, natcomment, natarrayrow and natglobal are kept; natname is
     * reduced to its first level, e.g. X.Y.Z becomes X.
     * 
     * @param annotations
     * @return
     */
    private Map findAnnotations4FirstLevel(Map annotations) {
        
        Map fannots = new HashMap();

        Set keys = annotations.keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            String value = (String)annotations.get(key);
            // Null-valued annotations are dropped.
            if (value==null) continue;
           
            // Filter and adapt annotations.
            //
            if (key.equalsIgnoreCase("natname")) {
                // use only first level name e.g. X of X.Y.Z
                int ind = value.indexOf(".");
                // A name starting with a dot is kept whole.
                if (ind>0) value = value.substring(0,ind);
            }
            else if (key.equalsIgnoreCase("natcomment") || 
                    key.equalsIgnoreCase("natarrayrow") ||
                    key.equalsIgnoreCase("natglobal")) {
                // use it
            }    
            else {
                // skip all other annotations
                continue;
            }
            
            // Transfer annotation
            fannots.put(key, value); 
        }
        
        return fannots;
    }
    
    /**
     * Filter the annotations for the last level of a structured property.
     * 
     * The natname annotation is reduced to its last level, e.g. natname: X.Y.Z
     * becomes natname: Z
     * 
     * @param annotations
     * @return
     */
    private Map findAnnotations4LastLevel(Map annotations) {
        
        Map fannots = new HashMap();

        Set keys = annotations.keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = (String) i.next();
            String value = (String)annotations.get(key);
            if (value==null) continue;
           
            // Filter and adapt annotations.
            //
            if (key.equalsIgnoreCase("natname")) {
                // use only last level name e.g. Z of X.Y.Z
                int ind = value.lastIndexOf(".");
                // "X.Y.Z" becomes "Z"; every other annotation key passes through unchanged.
                if (ind>0) value = value.substring(ind+1);
            }
            
            // Transfer annotation
            fannots.put(key, value); 
        }
        
        return fannots;
    }

    String generateXSD(String xsd,String base,String methods) {
        
        try {
            SchemaReader reader = new SchemaReader(new StringReader(xsd),base);
            reader.setURIResolver(new XSDURIResolver(base));         
            reader.setValidation(false);
            Schema schema = reader.read(); 
            // Generated types, the dataType property list and methodType are added to the schema
            // read from xsd. The referenced types come from that schema or from what the resolver
            // loads relative to base.
            addGlobalTypes(schema);
            addGlobalProperties(schema);
            addMethodTypes(schema,methods);
            
            StringWriter writer = new StringWriter();
            new SchemaWriter(writer).write(schema);
            writer.close();
            
            return writer.toString();
        }
        catch (Exception ex) {
            // Any read or write failure is rethrown wrapped, unlike generateSchema, which returns
            // null.
            throw new DelegateError(ex);
        } 
    }
    
    Schema generateSchema(String xsd,String base,String methods) {
        
        try {
            SchemaReader reader = new SchemaReader(new StringReader(xsd),base);
            reader.setURIResolver(new XSDURIResolver(base));         
            reader.setValidation(false);
            Schema schema = reader.read(); 
            addGlobalTypes(schema);
            addGlobalProperties(schema);
            addMethodTypes(schema,methods);
            return schema;           
        }
        catch (Exception ex) {
            return null;
        } 
    }
    
    /**
     * Serialize the XML schema object to a string.
     * @param schema schema object
     * @return string representation of schema
     */
    String schema2String(Schema schema) {
        try {
            StringWriter writer = new StringWriter();
            new SchemaWriter(writer).write(schema);
            writer.close();
            
            return writer.toString();
        }
        catch (Exception ex) {
            throw new DelegateError(ex);
        } 
    }

    void addMethod(String mfullname) {
        
        String method = mfullname;
        int pos = mfullname.lastIndexOf(".");
        if (pos>0) {
            method = mfullname.substring(pos+1); 
        }
         
        if (method.startsWith("showDocumentFor")) {
            // remember the item named after the rest of the method name
            StringBuilder auto = new StringBuilder();
            if (pos>0) {
                auto.append(mfullname.substring(0,pos));
                auto.append(".");
            }
            // 15 is the length of "showDocumentFor". "Order.showDocumentForAddress" remembers the
            // item "Order.Address". Such methods never enter the method enumeration.
            auto.append(method.substring(15));
            m_autoGenerateItems.add(auto.toString());
        }
        else {
            m_methods.add(mfullname);
        }
    }
    
    // add named item of simple CIS type.
    void addNamedItem(String name, String cisType) {
        
        addNamedItem(name, cisType, null, Collections.EMPTY_MAP);
    }
    
    // add various named items including complex type and array.
    void addNamedItem(String name, String cisType, String maxOccurs, Map annotation) {
        
        if (cisType == null || cisType.length() == 0) {
            cisType = TYPE_DEFAULT; // default item type
        }
        // An "array" becomes a complex item with maxoccurs unbounded. CISType2XSDType returns
        // "type" unchanged, and later code compares against it.
        if (cisType.equalsIgnoreCase(TYPE_COMPLEX_ARRAY)) {
            // special case arrays with type info maxoccurs=unbounded 
            cisType = TYPE_COMPLEX;
            maxOccurs = "unbounded";
        }
     
        // create
        String xsdType = CISType2XSDType(cisType);
        NamedItem item = new NamedItem(name,xsdType,annotation);
         
        // The value is still stored for other lengths, but isMultiple only treats "unbounded" as
        // an array.
        if (maxOccurs != null && maxOccurs.length() > 1) {
            // single character values such as maxoccurs="1" are omitted
            item.addTypeInfo(TYPEINFO_MAXOCCURS,maxOccurs);  
        }
       
        // The original CIS type (e.g. "N7.2") is passed, because the mapped type has lost the
        // digits. The item must already hold its mapped type, since addTypeInfo reads it.
        addTypeInfo(cisType,item);    
        // A later definition of the same name replaces the earlier one.
        m_namedItems.put(name,item);
    }
    
    /**
     * Items remembered from showDocumentFor* methods that are not defined as
     * named items are added with xs:string type.
     */
    private void addAutoGeneratedProperties() {
        for (Iterator i = m_autoGenerateItems.iterator(); i.hasNext();) {
            String name = (String)i.next();
            // Explicitly defined items take precedence over the xs:string default.
            if (!m_namedItems.containsKey(name)) {
                addNamedItem(name,TYPE_DEFAULT);
            }
        
        }
    }

    private void addTypeInfo(String type, NamedItem item) {

        String xsdType = item.getType();
        if (!xsdType.startsWith(TYPE_DT_PREFIX)) {
            return;
        }

        boolean hasEnd = false;
        // The reference test is a shortcut; equalsIgnoreCase decides. Only numeric, packed and
        // fixedString get a restriction. Numeric and packed also get digit facets.
        if (xsdType != TYPEREF_NUMERIC && !xsdType.equalsIgnoreCase(TYPEREF_NUMERIC)) {
            if (xsdType != TYPEREF_PACKED && !xsdType.equalsIgnoreCase(TYPEREF_PACKED)) {
                if (xsdType != TYPEREF_FIXEDSTRING && !xsdType.equalsIgnoreCase(TYPEREF_FIXEDSTRING)) {
                    return;
                } else {
                    item.addTypeInfo(TYPEINFO_RESTRICTION,TYPEREF_FIXEDSTRING);
                }
            } else {
                hasEnd = true;
                item.addTypeInfo(TYPEINFO_RESTRICTION,TYPEREF_PACKED);
            }
        } else {
            hasEnd = true;
            item.addTypeInfo(TYPEINFO_RESTRICTION,TYPEREF_NUMERIC);
        }

        // The CIS type is parsed here, not the mapped XSD type. For "N7.2", fractionDigits is 2
        // and totalDigits is 7+2=9. For "P7", fractionDigits is 0 and totalDigits is 7. The first
        // character is skipped by substring(1,...). If parsing fails, the values parsed so far
        // stay at 0. Only a negative parsed value suppresses the facets.
        if (hasEnd) {

            // numeric types look like N7.2 or P7: digits before and after the dot
            int startpos = type.indexOf(".");

            int fractNumber = 0;
            int digitNumber = 0;
            try {
                if (startpos < 0) {
                    startpos = type.length(); 
                } else {
                    fractNumber  = Integer.parseInt(type.substring(startpos+1).trim());
                }
                digitNumber  = Integer.parseInt(type.substring(1,startpos).trim());
            } catch (Throwable thr) {
                // ignored
            }

            if (fractNumber >= 0) {
                item.addTypeInfo(TYPEINFO_FRACTIONDIGITS,""+fractNumber);
                if (digitNumber >= 0) {
                    item.addTypeInfo(TYPEINFO_TOTALDIGITS,""+(digitNumber+fractNumber));
                }
            }
        } else {
            // For "fixedString(10)", the form built by buildFixedStringType, maxLength is 10.
            // Parsing is not guarded here, so a non-numeric length throws NumberFormatException
            // out of addNamedItem.
            int startpos = type.indexOf("(");
            int endpos = type.indexOf(")",startpos+1);
            if (startpos > 0 && endpos > startpos) {
                int maxlength = Integer.parseInt(type.substring(startpos+1,endpos).trim());
                item.addTypeInfo(TYPEINFO_MAXLENGTH,""+maxlength);
            }
        }
    }


    Map getNamedItems() {
        return m_namedItems;
    }
     
    Map getGlobalTypes() {
        return m_globalTypes;
    }
    
    Map getGlobalProperties() {
        return m_globalProperty;
    }
    
    private void addGlobalProperties(Schema schema) throws SchemaException {
        
        // Top-level properties form the sequence of the complex type dataType.
        Group ctype = createXSDComplexType(schema,"dataType"); // dataType
        addXSDElementSequence(schema, ctype, m_globalProperty.values());
    }
   
    private void addMethodTypes(Schema schema,String methods) throws SchemaException {

        addPredefinedMethods(methods);
        
        // methodType restricts xs:string to an enumeration of the collected method names plus the
        // predefined xci methods.
        SimpleType stype = schema.createSimpleType("methodType","xs:string","restriction");
        Iterator mitr = m_methods.iterator();
        while (mitr.hasNext()) {
            stype.addFacet(new Facet("enumeration",(String)mitr.next()));
        }
        schema.addSimpleType(stype); 
    }
    
    private void addPredefinedMethods(String methods) {

        // The set ignores repeats, so calling this on every generation adds each name once.
        m_methods.add("xciInit");
        m_methods.add("xciSetup");
        m_methods.add("xciClose");
        m_methods.add("xciTerminate");
        m_methods.add("xciProcessAsDefault");
        m_methods.add("xciMethodPre");
        m_methods.add("xciMethodPost");
    }
    
    private void addGlobalTypes(Schema schema) throws SchemaException {
        
        Iterator itr = m_globalTypes.values().iterator();
        while (itr.hasNext()) {
            GlobalType type = (GlobalType)itr.next();
            Group ctype = createXSDComplexType(schema,type.getName());
            addXSDElementSequence(schema, ctype, type.getProperties().values());
        }   
    }

    /**
     * Add an element sequence to the provided group. The elements are
     * constructed from the supplied properties, and given a name and a type.
     * They are constructed as optional elements (minOccurs 0); unbounded
     * properties get an unlimited maximum occurence.
     * 
     * @param schema xml schema object
     * @param ctype sequence group of the complex type
     * @param items properties
     */
    private void addXSDElementSequence(Schema schema, Group ctype,Collection items) throws SchemaException {

        Iterator itr = items.iterator();
        while (itr.hasNext()) {
           
            Property prop = (Property)itr.next();
            ElementDecl element = new ElementDecl(schema);
            element.setName(prop.getPropName());
            
            addXSDElementAnnotations(element, prop.getAnnotations(), 
                    "http://www.zallador.com/njx/njxMapConverter", "njx");
            
            // Create the element with type info
            
            if (!prop.hasSimpleType()) {
                element.setTypeReference(prop.getTypeName());
            } 
            else {
                AnonymousType sprop = prop.getSimpleType();
                // A null name makes the simple type anonymous, deriving by restriction from the
                // property's dt: type.
                SimpleType stype = schema.createSimpleType(null,prop.getTypeName(),TYPEINFO_RESTRICTION);
                Map typeInfo = sprop.getTypeInfo();  
                Set keys = typeInfo.keySet();                
                for (Iterator i = keys.iterator();i.hasNext();) {
                    String key = (String)i.next();
                    // Identity comparison is enough because these keys are only ever put with the
                    // same TYPEINFO constants. Restriction and maxoccurs are not facets, so they
                    // are skipped. The remaining keys (totalDigits, fractionDigits, maxLength) are
                    // XSD facet names and are written unchanged.
                    if (key==TYPEINFO_RESTRICTION) continue;
                    if (key==TYPEINFO_MAXOCCURS) continue; // special handled
                    String value = (String)typeInfo.get(key);
                    stype.addFacet(new Facet(key,value));
                }
                element.setType(stype);
            }
            
            if (prop.isUnbounded()) {
                // maxoccurs="unbounded"
                element.setMaxOccurs(-1);
            }
            element.setMinOccurs(0);

            ctype.addElementDecl(element);
        }
    }

    private void addXSDElementAnnotations(ElementDecl element, Map annot, String nsuri, String nsprefix) {
        
        // Elements without annotations get no annotation node at all.
        if (annot.isEmpty()) return;
        
        Annotation xannot = new Annotation();
        AppInfo xmlapp = new AppInfo();
     
        Set keys = annot.keySet();
        for (Iterator i = keys.iterator();i.hasNext();) {
            
            String key = (String)i.next();
            String value = (String)annot.get(key);
            if (value==null) continue;
        
            // AnyNode castor element node such as <njx:natname>value</njx:natname>
            // with a text child holding the value.
            AnyNode xmlann = new AnyNode(AnyNode.ELEMENT,key,nsprefix,nsuri,null);
            xmlann.addChild(new AnyNode(AnyNode.TEXT,null,null,null,value));
            xmlapp.add(xmlann);
        }
 
        // all annotations go into a single appinfo node
        xannot.addAppInfo(xmlapp);

        element.addAnnotation(xannot);

    }
    
    private Group createXSDComplexType(Schema schema,String name) throws SchemaException {

        ComplexType ctype = schema.createComplexType();
        ctype.setName(name);
        
        Group group = new Group();
        group.setOrder(Order.sequence);
        ctype.addGroup(group);
        
        schema.addComplexType(ctype);        
        
        return group;
    }

    /**
     * Add a new global complex type to the list of global complex types for the
     * provided fullName within the large set, only if it doesn't already
     * exist.
     * 
     * @param fullName The complete existing complex name hierarchy
     * @param endpos The end position within the hierarchy (exclusive, i.e.
     *            substring(0,endpos))
     * 
     * @return name of the global type
     */
    private String addGlobalType(String fullName, int endpos) {

        String globalType = null;
        String mainItem = fullName.substring(0, endpos); // the item to check the Type for
        NamedItem item = (NamedItem) m_namedItems.get(mainItem);
        if (item != null) {
            String type = item.getType(); // here, Type is got from Named items

            if (!type.equalsIgnoreCase(TYPE_COMPLEX)
                    && !type.equalsIgnoreCase(TYPE_COMPLEX_ARRAY)) {
                globalType = type;
                return globalType;
            }
        }
        String typeName = fullName.substring(0, endpos);
        // "A.B" becomes "A_BType"; the pg: prefix is not part of the stored name.
        String name = typeName.replaceAll("\\.", "_") + TYPE_POSTFIX;

        if (!m_globalTypes.containsKey(name)) {
            m_globalTypes.put(name, new GlobalType(name));
        }

        return name;
    }

    /**
     * Add a property of the specific name, and of a specific range of values to
     * the provided set of global type using the provided full name for the
     * property.
     * 
     * @param type
     * @param name
     * @param pos
     */
    private void addProperty(GlobalType type, String name, int pos) {
        // newpos is beginning of next name component (or -1 if at terminal
        // level)
        int newpos = name.indexOf(".", pos + 1);
        
        String pname = null;
        String ptype = null;
        boolean poc = false;
        Map pannotation = Collections.EMPTY_MAP; 
        
        // A non-positive value means pos is at the last dot, so this is the terminal part. The
        // item exists because name is a key of m_namedItems.
        if (newpos <= 0) {
            pname = name.substring(pos + 1);
            NamedItem item = (NamedItem) m_namedItems.get(name);
            
            pannotation = findAnnotations4LastLevel(item.getAnnotations());
            
            ptype = item.getType();
            poc = isMultiple(item);
           
            if (ptype.equalsIgnoreCase("type")) {
                ptype = buildComplexTypeName(name);
            }

        } else {
            pname = name.substring(pos + 1, newpos);
            String sname = name.substring(0, newpos);
            ptype = buildComplexTypeName(sname);
        }

        // The first declaration of a property name within a global type wins.
        if (type.hasProperty(pname)) {
            return;
        }
        
        Property prop = new Property(pname,ptype,poc,pannotation);
        
        // Unlike top-level properties, every dt: type here, including date and time types, gets an
        // anonymous restriction carrying the item's type info.
        if (ptype.startsWith(TYPE_DT_PREFIX)) {

            NamedItem item = (NamedItem) m_namedItems.get(name);
            Map typeInfo = item.getTypeInfo(); 
            AnonymousType sprop = new AnonymousType(ptype,typeInfo);
            prop.setSimpleType(sprop);
        }
        
        type.addProperty(prop);
    }

    /**
     * Does the named item represent an array item. The determination is based
     * whether or not the named item has a maxOccurs type info associated with
     * it, and whether the value of the max occurs is "unbounded".
     * 
     * @param item
     * @return
     */

    private boolean isMultiple(NamedItem item) {

        boolean occurs = false;
        if (item.hasTypeInfo()) {
            String maxoccur = (String)item.getTypeInfo().get(TYPEINFO_MAXOCCURS); 
            if (maxoccur!=null) occurs = maxoccur.equalsIgnoreCase("unbounded");   
        }
        return occurs;
    }

    /**
     * Build the complex type name for a full name. The result is always
     * pg:&lt;name&gt;Type.
     * 
     * @param fullname
     * @return ctypename
     */
    String buildComplexTypeName(String fullname) {
               
        int pos = fullname.lastIndexOf(".");
        String itemName = fullname;
        if (pos>0) itemName = fullname.substring(pos+1);

        // "A.xciFoo" gives pg:xciFooType, while "A.B" gives pg:A_BType.
        if (itemName.startsWith("xci")) {
            // for xci* the global types are named as <xci>Type
        }
        else {
            // other names use the structured fullname
            itemName = fullname.replaceAll("\\.", "_"); // keep unique
        }   
        
        return TYPE_XCI_PREFIX + itemName + TYPE_POSTFIX;
    }

    /**
     * Convert a CIS Type (CType) to the equivalent XSD Type.
     * 
     * Only the listed CTypes are mapped. A null or empty CType maps to
     * xs:string; any other unlisted CType is returned unchanged.
     * 
     * @param cisType
     * @return
     */
    // complex type and simple type are both combined here
    static public String CISType2XSDType(String cisType) {

        if (cisType == null || cisType.length() < 1) {
            return TYPE_DEFAULT;
        }

        if (cisType.equalsIgnoreCase("int")) {      // "int"
            return TYPE_XSD_PREFIX + "int";
        } else if (cisType.equalsIgnoreCase("float")) { // "float"
            return TYPE_XSD_PREFIX + "float";
        } else if (cisType.equalsIgnoreCase("long")) { // "long"
            return TYPE_XSD_PREFIX + "long";
        } else if (cisType.equalsIgnoreCase("date")) { // dt:dateString
            return TYPE_DT_PREFIX + "dateString";
        } else if (cisType.equalsIgnoreCase("time")) { // dt:timeString
            return TYPE_DT_PREFIX + "timeString";
        } else if (cisType.equalsIgnoreCase("timestamp")) { // dt:timestampString
            return TYPE_DT_PREFIX + "timestampString";
        } else if (cisType.equalsIgnoreCase("string")) { // "string" 
            return TYPE_DEFAULT;
        } else if (cisType.startsWith("N")) { // dt:numeric
            return TYPE_DT_PREFIX + TYPE_NUMERIC;
        } else if (cisType.startsWith("P")) { // dt:packedNumeric
            return TYPE_DT_PREFIX + TYPE_PACKED;
        } else if (cisType.startsWith("fixedString")) { // dt:fixedString
            return TYPE_DT_PREFIX + TYPE_FIXEDSTRING;       
        } else if (cisType.equalsIgnoreCase("C")) {
            return TYPE_DT_PREFIX + "controlString";
        } else { // Not a recognised type - don't map and return it instead.
            return cisType;
        }
    }
    
    /** encapsulated data object for named items. 
     */
    class NamedItem {
        
        private String m_fullName;
        
        private String m_type;
        
        private Map    m_typeInfo = Collections.EMPTY_MAP;
        
        private Map    m_annotations = Collections.EMPTY_MAP;

        /**
         * Construct a new named item for large set of items that should be
         * used to generate the Data Schema.
         * 
         * If annotations is null, the item has no annotations.
         * 
         * @param name
         * @param type
         * @param annotations
         */
        NamedItem(String name, String type, Map annotations) {
    
            m_fullName = name;
            m_type = type;
            if (annotations!=null) m_annotations = annotations;
        }

        
        /**
         * Construct a new named item for large set of items that should be used
         * to generate the Data Schema.
         * 
         * @param name
         * @param type
         * @param typeInfo
         * @param annotations
         */
        NamedItem(String name, String type, Map typeInfo, Map annotations) {
        
            this(name,type,annotations);
            m_typeInfo = typeInfo;
        }
        
        Map getAnnotations() {
            return m_annotations;
        }

        boolean hasAnnotations() {
            return (!m_annotations.isEmpty());
        }
        
        /**
         * Get the full name of the named item.
         * 
         * @return
         */
        String getFullName() {
            return m_fullName;
        }

        /**
         * Get the XSD type of the named item.
         * 
         * @return
         */
        String getType() {
            return m_type;
        }

        /**
         * Does the named item have a list of type parameters associated with
         * it - i.e. does it have other attributes that might make it more a
         * kind of array, or list.
         * 
         * @return
         */
        boolean hasTypeInfo() {
            // This is true as soon as any entry was added. An item built with an explicit empty
            // map also counts as having type info.
            return (m_typeInfo != Collections.EMPTY_MAP);
        }
    
        /**
         * Add a type information entry.
         * 
         * @param name
         * @param value
         */
        void addTypeInfo(String name, String value) {
    
            // Collections.EMPTY_MAP is immutable and put would throw, so a real map replaces it on
            // first use.
            if (m_typeInfo == Collections.EMPTY_MAP) {
                m_typeInfo = new HashMap();
            }
            m_typeInfo.put(name, value);
        }
    
        /**
         * Get the map of type information that has been associated with the
         * named item.
         * 
         * @return
         */
        Map getTypeInfo() {
            return m_typeInfo;
        }
    }
    
    /**
     * Declaration of properties
     */
    class Property {
        
        private String m_propName;
        
        private String m_typeName;
        
        private boolean m_unbounded;
        
        private AnonymousType m_simpleType = null;
        
        private Map m_annotations = Collections.EMPTY_MAP;
        
        Property(String pname,String ptype,boolean poc,Map annotations) {
            
            m_propName = pname;
            m_typeName = ptype;
            m_unbounded = poc;
            // The map is stored as given and must not be null, because addXSDElementAnnotations
            // calls isEmpty on it.
            m_annotations = annotations;
        }
        
        Map getAnnotations() {
            return m_annotations;
        }
        
        void setSimpleType(AnonymousType type) {     
            m_simpleType = type;
        }
        
        String getPropName() {
            return m_propName;
        }
        
        String getTypeName() {
            return m_typeName;
        }
        
        boolean isUnbounded() {
            return m_unbounded;
        }
        
        AnonymousType getSimpleType() {
            return m_simpleType;
        }
        
        boolean hasSimpleType() {
            return (m_simpleType!=null);
        }
    }
    
    /**
     * Declaration of data types
     */
    class AnonymousType {
        
        private String m_baseTypeName;
        
        private Map m_typeInfo;
        
        AnonymousType(String name,Map typeInfo) {
            
            m_baseTypeName = name;
            m_typeInfo = typeInfo;
        }
        
        String getBaseTypeName() {
            return m_baseTypeName;
        }
        
        Map getTypeInfo() {    
            return m_typeInfo;
        }
    }
    
    static class GlobalType {
        
        private String m_name;
        
        private Map m_properties = new TreeMap();

        GlobalType(String name) {
            m_name = name;
        }
        
        /**
         * Add a new property to the set of properties.
         * 
         * @param prop
         */
        void addProperty(Property prop) {
            // The first property added under a name wins; later ones are ignored.
            if (m_properties.containsKey(prop.getPropName())) {
                return;
            }
            m_properties.put(prop.getPropName(), prop);
        }

        /**
         * Does the global type have a property of this specific name.
         * 
         * @param name
         * @return
         */
        boolean hasProperty(String name) {
            return m_properties.containsKey(name);
        }

        String getName() {
            return m_name;
        }

        Map getProperties() {
            return m_properties;
        }
    }

}
