/*
 * Backs a code-assistant view that compares a page's protocol with the Java source of its adapter
 * class and generates the members that source still lacks. Each update loads the source file, or
 * seeds it with generated code when loading fails, introspects it and fills two grids: property
 * rows with getter/setter flags and method rows with an existence state, each shown as a coloured
 * dot. Selecting rows and running the inner command classes writes code text into m_generatedCode.
 * That text can be shifted, regenerated through m_lastCommand, taken over into the introspected
 * source and saved. Showing a dotted property switches the introspected source to the nested
 * class's file, after which updateCodeView re-evaluates only that row and reuses the flags stored
 * by the last full rebuild.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.protocol.ArrayItemPropertyUsage;
import com.zallador.cis.gui.protocol.ArrayPropertyUsage;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.MethodUsage;
import com.zallador.cis.gui.protocol.PropertyUsage;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.IDynamicAccess;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.ICONLISTInfo;
import com.zallador.cis.server.util.ICommand;
import com.zallador.cis.server.util.MENUNODEInfo;
import com.zallador.cis.server.util.SelectableLine;
import com.zallador.cis.server.util.TEXTGRIDCollection;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.util.DataFormatter;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.xmldata.IXMLDataManager;
import com.zallador.cis.xmldata.XMLDataManagerFactory;
import com.zallador.cis.xmldata.generate.XMLICONLISTInfo;
import com.zallador.cis.xmldata.generate.XMLMENUNode;
import com.zallador.cis.xmldata.generate.XMLTABSELInfo;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Inner classes read and write the outer fields directly (m_generatedCode, m_lastCommand,
 * m_tabWidth, m_propertyInfo, name, values), so commands, rows and selection handlers all share
 * one mutable state per adapter instance.
 */
public class EditorViewCoding6Adapter extends Adapter
{
    /**
     * Set to true when the source file cannot be loaded; the load fallback then seeds the
     * introspected class with fully generated adapter code. Nothing in this class resets it to
     * false.
     */
    boolean isFirstTime = false;
    /**
     * Snapshot of each property row's getter/setter flags from the last buildProperties, indexed
     * like the protocol's property usages. _updateCodeViewField copies them back for rows it does
     * not re-evaluate, and updateCodeView compares their length with the current usage count
     * before taking that partial path; null, after construction or xmlLayoutChanged, forces a full
     * rebuild.
     */
    boolean[] checkGetter;
    boolean[] checkSetter;
    /**
     * Access path of the property last shown by ShowProperty; onPropertySelected and ShowProperty
     * cut it in place to its last segment before selecting source lines or editor nodes.
     */
    String name;
    /**
     * Row last passed to a ShowProperty constructor; its name decides whether updateCodeView
     * re-evaluates a single nested-class row or rebuilds everything, and _updateCodeView marks it
     * selected again after a rebuild.
     */
    PropertyUsageLine m_propertyInfo;
    /**
     * Simple name of the segment before the last dot of a nested property, e.g.
     * "order.address.street" gives "address"; capitalized, it names the nested class file that
     * ShowProperty and _updateCodeViewField load.
     */
    String changeTo;
    /**
     * Simple name of the protocol's Java class, e.g. "MyAdapter" for "com.x.MyAdapter";
     * ShowProperty uses it to point m_fileName back at the main class.
     */
    String realClass;
    /**
     * Source text ShowProperty last read or built from a template; onPropertySelected searches it
     * for the declaration of realClass to tell whether a nested class is currently loaded.
     */
    String values;
    /**
     * Row states that PropertyUsageLine.getState and MethodLine.getState turn into dot images:
     * ST_OK green, ST_GETTEREXISTS yellow, ST_SETTEREXISTS and ST_NOTEXISTS red, ST_NOTSUPPORTED
     * grey.
     */
    final int ST_OK = 200;
    final int ST_GETTEREXISTS = 201;
    final int ST_SETTEREXISTS = 202;
    final int ST_NOTSUPPORTED = 203;
    final int ST_NOTEXISTS = 204;
    /**
     * Application key passed to replaceLiteral for every user-visible text of this view.
     */
    final String MLAPP="CIS_EDIT";
    /**
     * True while m_introspectedClass holds the content for m_fileName; loadJavaClassFile clears it
     * when the derived file name changes or a reload is forced.
     */
    boolean m_loaded;
    /**
     * Holds the parsed source lines and answers the getter, setter, method and inner-class
     * queries; only xmlLayoutChanged replaces it, every other load re-initializes it in place.
     */
    Introspected6Class m_introspectedClass = new Introspected6Class();
    EditorModel6 m_editor6;
    /**
     * Grid rows shown to the user; m_properties rows follow the order of the protocol's property
     * usages, which checkGetter and checkSetter depend on, and both grids are cleared and refilled
     * on each rebuild.
     */
    TEXTGRIDCollection m_properties = new TEXTGRIDCollection();
    TEXTGRIDCollection m_methods = new TEXTGRIDCollection();
    /**
     * Text of the last generation; null or empty means there is nothing to shift or take over,
     * which is what generatedCodeExists tests.
     */
    String m_generatedCode;
    /**
     * Command that last produced m_generatedCode; onUpdateGeneratedCode runs it again so the text
     * picks up changed prefix, qualifier or tab settings.
     */
    ICommand m_lastCommand;
    /**
     * Source root and protocol of the last update, kept so selection, take-over and
     * re-introspection handlers can refresh the view without being handed them again.
     */
    String m_sourceDir;
    Protocol m_lastProtocol;
    /**
     * Prefix put before generated field names, e.g. "m_" turns property "title" into field
     * "m_title".
     */
    String m_prefix;
    /**
     * When true, generated accessors are written on a single line each; otherwise as four-line
     * blocks with braces.
     */
    boolean m_propertiesWithinOneLine = false;
    /**
     * Qualifier written before generated field declarations, either ending in a space or empty, so
     * it can be concatenated directly before the type.
     */
    String m_memberQualifier;
    /**
     * Spaces per indent level in generated code; nested item-class generation doubles it
     * temporarily.
     */
    int m_tabWidth;
    /**
     * Full path of the current source file, built as sourceDir + "/" + package path + ".java";
     * ShowProperty and buildProperties derive sibling class files from it by replacing the simple
     * class name.
     */
    String m_fileName;
    /**
     * Set by outputMessage so that reactOnDataTransferEnd refreshes the parent once more after the
     * transfer ends.
     */
    private boolean m_outputMessageCalled;
    EditorConfig m_editorConfig;
    /**
     * Index of the last selected row found by onPropertySelected, used to select that row again
     * after the grid is rebuilt.
     */
    int selectedIndex;

    public EditorViewCoding6Adapter()
    {
    }
    
    /**
     * Drops all cached source and grid state after the page layout changes, so the next update
     * reloads the file and rebuilds both grids; clearing checkGetter also keeps updateCodeView off
     * the single-row path.
     */
    public void xmlLayoutChanged()
    {
        m_loaded = false;
        m_introspectedClass = new Introspected6Class();
        m_properties.clear();
        m_methods.clear();
        m_generatedCode = null;
        m_lastCommand = null;
        m_lastProtocol = null;
        checkGetter = null;
        checkSetter = null;
    }
    
    /**
     * Same full rebuild as updateCodeView's general case, but forces the source file to be re-read
     * even if it is already loaded.
     */
    public void updateCodeViewReloadJavaSourceFile(Protocol prot, String sourceDir)
        throws SourceDirectoryNotSetException, SourceDirectoryNotExistException
    {
        _updateCodeView(prot, sourceDir, true);
    }

    public void updateCodeView(Protocol prot, String sourceDir)
        throws SourceDirectoryNotSetException, SourceDirectoryNotExistException
    {
    	// A dotted name without "[*]" (dot not at position 0) is a field of a nested class with
    	// its own source file, so only that line is re-evaluated against that file while the
    	// flags of the last full rebuild still match the usages. Otherwise array and
    	// plain properties rebuild the whole view.
    	if(m_propertyInfo != null && m_propertyInfo.m_name.indexOf(".") > 0 && m_propertyInfo.m_name.indexOf("[*]") <= 0
    			&& checkGetter != null && checkGetter.length == prot.findPropertyUsageForCodeAssistant().length)
    		_updateCodeViewField(prot, sourceDir, false);
    	else
    		_updateCodeView(prot, sourceDir, false);
    }
    /**
     * Re-evaluates only the shown nested property against the nested class file and restores all
     * other rows' flags from the last full rebuild. It loads the class named by capitalized
     * changeTo in the protocol class's package, e.g. "com.x.MyAdapter" with changeTo "address"
     * gives "com.x.Address". It needs checkGetter and checkSetter to have one entry per usage,
     * which updateCodeView checks, and it leaves m_methods and the snapshot arrays untouched.
     */
    private void _updateCodeViewField(Protocol prot, String sourceDir, boolean reloadJavaSourceFile)
    throws SourceDirectoryNotSetException, SourceDirectoryNotExistException
    {
	    	m_lastProtocol = prot;
	    	String javaClassForReal = null;
	    	// A protocol class without package yields just the capitalized nested name, which
	    	// loadJavaClassFile maps to a file directly under the source root.
	    	if(prot.getJavaClassName().indexOf(".") > 0) {
	    		javaClassForReal = prot.getJavaClassName().substring(0, prot.getJavaClassName().lastIndexOf(".")) + "." + capitalizeProperty(changeTo);
	    	}else {
	    		javaClassForReal = capitalizeProperty(changeTo);
	    	}
	        loadJavaClassFile(sourceDir, javaClassForReal, reloadJavaSourceFile);
	        m_introspectedClass.introspectCode();
	        // Rows are rebuilt from the protocol in the same order as in buildProperties, so index
	        // i still matches checkGetter[i] and checkSetter[i].
	        PropertyUsage[] uses = prot.findPropertyUsageForCodeAssistant();
	        PropertyUsageLine[] uselines = new PropertyUsageLine[uses.length];
	        for (int i = 0; i < uselines.length; i++)
	        {
	            uselines[i] = new PropertyUsageLine(uses[i]);
	        }
	        // Attaches each dotted row to the row named by its first segment, so GenerateProperty
	        // can later emit it inside that row's item class.
	        for (int i = 0; i < uselines.length; i++)
	        {
	            PropertyUsageLine usl = findTopPropertyUsage(uselines[i].getName(), uselines);
	            if (usl != null)
	                usl.addItemClassProperty(uselines[i]);
	        }
	        // The hashtables serve as sets of getter, setter and inner-class names found in the
	        // introspected source, for direct lookups in the decisions below.
	        String[] getters = m_introspectedClass.findGetter();
	        Hashtable getterh = new Hashtable();
	        for (int i = 0; i < getters.length; i++)
	            getterh.put(getters[i], getters[i]);
	        String[] setters = m_introspectedClass.findSetter();
	        Hashtable seth = new Hashtable();
	        for (int i = 0; i < setters.length; i++)
	            seth.put(setters[i], setters[i]);
	        String[] innerLCnames = m_introspectedClass.findInnerClassNames();
	        Hashtable innerLCh = new Hashtable();
	        for (int i = 0; i < innerLCnames.length; i++)
	            innerLCh.put(innerLCnames[i], innerLCnames[i]);
	
	        m_properties.clear();
	        int propertyCnt = 0;
	        int arrayItemCnt = 0;
	        for (int i = 0; i < uselines.length; i++)
	        {
	            // Only the row matching the shown property is checked against the loaded nested
	            // class; every other row takes the else branch at the end.
	            if(uselines[i].m_name.equals(m_propertyInfo.m_name)){
		            String name = uselines[i].m_name;
		            String datatype = uselines[i].m_dataType;
		            // Members of the nested class are named after the last segment, so
		            // "address.street" is looked up as "street".
		            if(name.indexOf(".") >= 0 && name.indexOf("[*]") < 0)
		            	name = name.substring(name.lastIndexOf(".") + 1, name.length());
		            boolean isCollectionType = false;
		                    
		            // Collection-like types are exposed through a getter only, so a setter is
		            // never offered for them.
		            if(
		                    (datatype != null) && 
		                    (datatype.equals("GRIDCollection") || 
		                    (datatype.equals("TEXTGRIDCollection")) ||
		                    (datatype.equals("TREECollection")) ||
		                    (datatype.equals("MULTISELECTInfo")) ||
		                    (datatype.equals("DLMenu")) ||
		                    (datatype.equals("CONTROLLINEInfo")) ||
		                    (datatype.equals("REPORTInfo")) ||
		                    (datatype.equals("PUSHLETInfo")) || 
		                    (datatype.equals("TABSUBPAGESInfo")) || 		                    
		                    (datatype.equals("BUTTONLISTInfo")) || 		                    
		                    (datatype.equals("ICONLISTInfo")) || 
		                    (datatype.equals("COMBODYNValidValues")) ||
		                    (datatype.equals("TABSELInfo"))   )
		                    
		                    ){
		                isCollectionType = true;
		            }
		            
		            // Marks fields of grid or list items, e.g. "grid.items[*].text", whose
		            // accessors live in an inner item class rather than in the main class.
		            boolean isItemProperty = ( (name.indexOf(".items[*].") > 0) || (name.indexOf(".dspIts[*].") > 0)  );
		            boolean generateGetter = true;
		            boolean generateSetter = true;
		
		            // An array property is generated as field plus getter, so its setter flag is
		            // always cleared and the getter flag only when the getter already exists.
		            if (uselines[i].m_propertyUsage instanceof ArrayPropertyUsage)
		            {
		                if(getterh.get(name) != null){
		                    generateGetter = false;
		                    generateSetter = false;
		                }else{
		                    generateSetter = false;
		                }
		            }else{                
		                if (uselines[i].m_propertyUsage instanceof ArrayItemPropertyUsage)
		                {
		                    // The item class is the array property's name capitalized plus "Item",
		                    // e.g. "rows" gives "RowsItem"; when no such inner class exists both
		                    // flags stay true.
		                    String arrayClassName = capitalizeProperty(((ArrayItemPropertyUsage) uselines[i].m_propertyUsage).getArrayProperty()) + "Item";
		                    if (innerLCh.get(arrayClassName) != null)
		                    {
		                        String propertyName = name.substring(name.lastIndexOf(".") + 1, name.length());
		                        String[] myGetters = m_introspectedClass.findGetterOfInnerClass(arrayClassName);
		                        for (int j = 0; j < myGetters.length; j++)
		                        {
		                            if (myGetters[j].equals(propertyName))
		                            {
		                                generateGetter = false;
		                                break;
		                            }
		                        }
		                        String[] mySetters = m_introspectedClass.findSetterOfInnerClass(arrayClassName);
		                        for (int j = 0; j < mySetters.length; j++)
		                        {
		                            if (mySetters[j].equals(propertyName))
		                            {
		                                generateSetter = false;
		                                break;
		                            }
		                        }
		                    }
		                }
		                else
		                {
		                    if (isItemProperty) 
		                    {
		                        // The item class name comes from the first segment with a trailing
		                        // "[*]" removed, e.g. "grid.items[*].text" gives "GridItem", and
		                        // the member looked up there is the last segment, "text".
		                        String arrayClassName = name.substring(0, name.indexOf("."));
		                        if(arrayClassName.endsWith("[*]")){
		                            arrayClassName = arrayClassName.substring(0,arrayClassName.length()-3); 
		                        }
		                        arrayClassName = capitalizeProperty(arrayClassName) + "Item";
		                        if (innerLCh.get(arrayClassName) != null)
		                        {
		                            String propertyName = name.substring(name.lastIndexOf(".") + 1, name.length());
		                            String[] myGetters = m_introspectedClass.findGetterOfInnerClass(arrayClassName);
		                            for (int j = 0; j < myGetters.length; j++)
		                            {
		                                if (myGetters[j].equals(propertyName))
		                                {
		                                    generateGetter = false;
		                                    break;
		                                }
		                            }
		                            // A collection-typed item field can only receive a getter, so
		                            // its setter flag is cleared without searching.
		                            if(!isCollectionType ){
		                                String[] mySetters = m_introspectedClass.findSetterOfInnerClass(arrayClassName);
		                                for (int j = 0; j < mySetters.length; j++)
		                                {
		                                    if (mySetters[j].equals(propertyName))
		                                    {
		                                        generateSetter = false;
		                                        break;
		                                    }
		                                }
		                            }else{
		                                generateSetter = false;
		                            }
		                        }
		                    }
		                    else
		                    {
		                        if(isCollectionType){
		                            
		                            // datatype shows that the property is a collection and we can expect to find a getter but never a setter
		                            // in this case also offer a generator for the getter
		                            if(getterh.get(name) != null)
		                            {
		                                generateGetter = false;
		                                generateSetter = false;
		                            }else{
		                                generateSetter = false;
		                            }
		                        }else{
		                            // Plain properties clear each flag on its own when the
		                            // introspected class already declares that accessor.
		                            if (getterh.get(name) != null){
		                            generateGetter = false;
		                            }
		                            // A setter counts as existing either under the property name
		                            // or, for names starting with "is", under the name with "is"
		                            // dropped and the next letter lowercased, e.g. "isActive" also
		                            // checks "active".
		                            if (seth.get(name) != null)
		                            {
		                                generateSetter = false;
		                            }
		                            else
		                            if(name.startsWith("is")){
		                                // in case of boolean property setter may exist with the lower case name without "is"
		                                if(seth.get(StringMgmt.toLowerCase(name.substring(2, 3))+name.substring(3))!=null)
		                                {
		                                    generateSetter = false;
		                                }
		                            }
		                        }
		                    }
		                }
		            }
		            // The new flags go only to the shown row; the snapshot arrays are left as they
		            // were, so the next partial update still restores the other rows from the last
		            // full rebuild.
		            uselines[i].m_generateGetter = generateGetter;
		            uselines[i].m_generateSetter = generateSetter;
		            m_properties.add(uselines[i]);
	            }
	            else{
	                // Other rows keep the flags recorded by the last buildProperties, since the
	                // loaded nested source cannot answer for members of the main class.
	                uselines[i].m_generateGetter = checkGetter[i];
	                uselines[i].m_generateSetter = checkSetter[i];
	                m_properties.add(uselines[i]);
	            }
	        }
    }
    /**
     * Full rebuild: loads the protocol's real adapter class file, introspects it and refills both
     * grids, then marks the last shown property selected again so the selection survives.
     */
    private void _updateCodeView(Protocol prot, String sourceDir, boolean reloadJavaSourceFile)
        throws SourceDirectoryNotSetException, SourceDirectoryNotExistException
    {
        m_lastProtocol = prot;
        // getJavaClassNameRealAdapter names the file for a full rebuild, whereas
        // _updateCodeViewField derives its nested class from getJavaClassName.
        loadJavaClassFile(sourceDir, prot.getJavaClassNameRealAdapter(), reloadJavaSourceFile);
        m_introspectedClass.introspectCode();
        // find all properties in protocol (may also contain properties within collections)
        // and
        // group them to collection properties and normal properties and normal properties within
        // collections
        buildProperties(prot);
        // Methods are built after properties; both read the same introspection result.
        buildMethods(prot);
        if (m_propertyInfo != null)
            m_propertyInfo.setSelected(true);
    }
    
    
    /**
     * Rebuilds m_properties from the protocol's property usages and decides per row whether a
     * getter and a setter still need generating, using the introspected main class or, for dotted
     * names without "[*]", the nested class's own file. It reads whatever introspectCode last
     * produced, so it relies on that having run for the current file, and it ends by storing all
     * flags in checkGetter and checkSetter.
     */
    public void buildProperties(Protocol prot){
        PropertyUsage[] uses = prot.findPropertyUsageForCodeAssistant();
        
        PropertyUsageLine[] uselines = new PropertyUsageLine[uses.length];
        for (int i = 0; i < uselines.length; i++)
        {
            // Each usage becomes a row whose constructor strips a trailing "[*]" and starts both
            // flags at true.
            uselines[i] = new PropertyUsageLine(uses[i]);
        }
        for (int i = 0; i < uselines.length; i++)
        {
            PropertyUsageLine usl = findTopPropertyUsage(uselines[i].getName(), uselines);
            if (usl != null)
                usl.addItemClassProperty(uselines[i]);
        }
        String[] getters = m_introspectedClass.findGetter();
        Hashtable getterh = new Hashtable();
        for (int i = 0; i < getters.length; i++)
            getterh.put(getters[i], getters[i]);
        String[] setters = m_introspectedClass.findSetter();
        Hashtable seth = new Hashtable();
        for (int i = 0; i < setters.length; i++)
            seth.put(setters[i], setters[i]);
        String[] innerLCnames = m_introspectedClass.findInnerClassNames();
        Hashtable innerLCh = new Hashtable();
        for (int i = 0; i < innerLCnames.length; i++)
            innerLCh.put(innerLCnames[i], innerLCnames[i]);

        m_properties.clear();
        int propertyCnt = 0;
        int arrayItemCnt = 0;
        for (int i = 0; i < uselines.length; i++)
        {
            
            String name = uselines[i].m_name;
            String datatype = uselines[i].m_dataType;
            // Same collection list as in _updateCodeViewField; a match limits the row to getter
            // generation further down.
            boolean isCollectionType = false;
                    
            if(
                    (datatype != null) && 
                    (datatype.equals("GRIDCollection") || 
                    (datatype.equals("TEXTGRIDCollection")) ||
                    (datatype.equals("TREECollection")) ||
                    (datatype.equals("MULTISELECTInfo")) ||
                    (datatype.equals("DLMenu")) ||
                    (datatype.equals("CONTROLLINEInfo")) ||
                    (datatype.equals("REPORTInfo")) ||
                    (datatype.equals("PUSHLETInfo")) || 
                    (datatype.equals("TABSUBPAGESInfo")) || 		                    
                    (datatype.equals("BUTTONLISTInfo")) || 		                    
                    (datatype.equals("ICONLISTInfo")) || 
                    (datatype.equals("COMBODYNValidValues")) ||
                    (datatype.equals("TABSELInfo"))  
                     )
                    
                    ){
                isCollectionType = true;
            }
            
            boolean isItemProperty = ( (name.indexOf(".items[*].") > 0) || (name.indexOf(".dspIts[*].") > 0)  );
            boolean generateGetter = true;
            boolean generateSetter = true;

            // Same decision tree as in _updateCodeViewField; its result is kept only for rows that
            // are not nested-class fields, as the branch after it shows.
            if (uselines[i].m_propertyUsage instanceof ArrayPropertyUsage)
            {
                if(getterh.get(name) != null){
                    generateGetter = false;
                    generateSetter = false;
                }else{
                    generateSetter = false;
                }
            }else{                
                if (uselines[i].m_propertyUsage instanceof ArrayItemPropertyUsage)
                {
                    String arrayClassName = capitalizeProperty(((ArrayItemPropertyUsage) uselines[i].m_propertyUsage).getArrayProperty()) + "Item";
                    if (innerLCh.get(arrayClassName) != null)
                    {
                        String propertyName = name.substring(name.lastIndexOf(".") + 1, name.length());
                        String[] myGetters = m_introspectedClass.findGetterOfInnerClass(arrayClassName);
                        for (int j = 0; j < myGetters.length; j++)
                        {
                            if (myGetters[j].equals(propertyName))
                            {
                                generateGetter = false;
                                break;
                            }
                        }
                        String[] mySetters = m_introspectedClass.findSetterOfInnerClass(arrayClassName);
                        for (int j = 0; j < mySetters.length; j++)
                        {
                            if (mySetters[j].equals(propertyName))
                            {
                                generateSetter = false;
                                break;
                            }
                        }
                    }
                }
                else
                {
                    if (isItemProperty) 
                    {
                        String arrayClassName = name.substring(0, name.indexOf("."));
                        if(arrayClassName.endsWith("[*]")){
                            arrayClassName = arrayClassName.substring(0,arrayClassName.length()-3); 
                        }
                        arrayClassName = capitalizeProperty(arrayClassName) + "Item";
                        if (innerLCh.get(arrayClassName) != null)
                        {
                            String propertyName = name.substring(name.lastIndexOf(".") + 1, name.length());
                            String[] myGetters = m_introspectedClass.findGetterOfInnerClass(arrayClassName);
                            for (int j = 0; j < myGetters.length; j++)
                            {
                                if (myGetters[j].equals(propertyName))
                                {
                                    generateGetter = false;
                                    break;
                                }
                            }
                            if(!isCollectionType ){
                                String[] mySetters = m_introspectedClass.findSetterOfInnerClass(arrayClassName);
                                for (int j = 0; j < mySetters.length; j++)
                                {
                                    if (mySetters[j].equals(propertyName))
                                    {
                                        generateSetter = false;
                                        break;
                                    }
                                }
                            }else{
                                generateSetter = false;
                            }
                        }
                    }
                    else
                    {
                        if(isCollectionType){
                            
                            // datatype shows that the property is a collection and we can expect to find a getter but never a setter
                            // in this case also offer a generator for the getter
                            if(getterh.get(name) != null)
                            {
                                generateGetter = false;
                                generateSetter = false;
                            }else{
                                generateSetter = false;
                            }
                        }else{
                            // Because the flags are cleared independently, a row with only a
                            // getter ends as ST_GETTEREXISTS (yellow) and one with both accessors
                            // as ST_OK (green).
                            if (getterh.get(name) != null){
                            generateGetter = false;
                            }
                            if (seth.get(name) != null)
                            {
                                generateSetter = false;
                            }
                            else
                            if(name.startsWith("is")){
                                // in case of boolean property setter may exist with the lower case name without "is"
                                if(seth.get(StringMgmt.toLowerCase(name.substring(2, 3))+name.substring(3))!=null)
                                {
                                    generateSetter = false;
                                }
                            }
                        }
                    }
                }
            }
            // Dotted names without "[*]" are fields of a nested class: the flags computed above
            // are discarded for them and recomputed from that class's own file.
            if(uselines[i].m_name.indexOf(".") > 0 && uselines[i].m_name.indexOf("[*]") <= 0)
            {
            	//FOR COMPLEX DATA TYPES
            	
            	String workingList = uselines[i].m_name;
            	// count is the number of dots, e.g. "order.address.street" gives 2; it bounds the
            	// walk through the segments below.
            	int count =0;
            	while(workingList.indexOf(".")>0)
            	{
            		workingList = workingList.substring(workingList.indexOf(".")+1,workingList.length());
            		count++;
            	}
            	// compare2 is the protocol class's simple name, the part of m_fileName that is
            	// swapped for a nested class name.
            	String compare = prot.getJavaClassName();
            	String compare2 = compare.substring(compare.lastIndexOf(".")+1, compare.length());
            	String newName= uselines[i].m_name.substring(0,uselines[i].m_name.indexOf("."));
            	// The candidate file is the adapter's path with its simple class name replaced by
            	// the capitalized first name segment, e.g. "/src/com/x/MyAdapter.java" and "address.street"
            	// give "/src/com/x/Address.java". replaceAll treats the class name as a regular
            	// expression and replaces every match in the path.
            	String newFileValue = m_fileName.replaceAll(compare2, capitalizeProperty(newName));
            	
            	// Each step builds the file for the current first segment and, if it exists, moves
            	// on to the next segment. newFileValue ends as the last file tried: for
            	// "order.address.street" with Order.java present it ends as the Address file, with
            	// Order.java absent it ends as the Order file again.
            	String choiceBranch = uselines[i].m_name;
            	while(count > 0)
            	{
            		String test= choiceBranch.substring(0,choiceBranch.indexOf("."));
            		newFileValue = m_fileName.replaceAll(compare2, capitalizeProperty(test));
            		if(FileManager.checkIfFileExists(newFileValue))
            		{
            			choiceBranch = choiceBranch.substring(choiceBranch.indexOf(".")+1,choiceBranch.length());
            			count--;
            		}
            		else
            		{
            			count--;
            		}	            		
            	}
            			            			            	
            	Hashtable htSetter = new Hashtable();
            	Hashtable htGetter = new Hashtable();	            	
            	// nameOfProp is the last segment, the member name the nested class would declare,
            	// e.g. "street".
            	String nameOfProp = uselines[i].m_name.substring(uselines[i].m_name.lastIndexOf(".")+1, uselines[i].m_name.length());
            	
            	// When the nested file does not exist, the row keeps both flags true from its
            	// constructor and so shows both accessors as missing.
            	if(FileManager.checkIfFileExists(newFileValue))
            	{
            		String fileContent= FileManager.readTextFileIntoStringWithLinebreak(newFileValue);
            		String[] arrayFile= StringMgmt.separateIntoLines(fileContent);		            		
            		int get = 0, set= 0;
            		            		            		
            		for(int f=0; f<arrayFile.length; f++)
            		{ 
            			// Each source line goes through the introspected class's own line parser,
            			// which reports the name of a getter or setter declared on that line, or
            			// null.
            			Introspected6Class.CodeLine cLine = this.m_introspectedClass.new CodeLine(arrayFile[f]);
            			cLine.setCodeLine(arrayFile[f]);
            			String smGetter = cLine.containsGetterMethod();
            			if(smGetter != null)		            			
            			{
            				// Getter names found are collected in htGetter and setter names in
            				// htSetter; only membership matters for the checks below.
            				String alGetter[]= new String[fileContent.length()];
            				String almGetter = alGetter[get] = smGetter;
            				htGetter.put(almGetter, alGetter[get]);
            				get++;	            		
            			}	            			
            			String smSetter = cLine.containsSetterMethod();
            			if(smSetter != null)
            			{
            				String alSetter[] = new String[fileContent.length()];
            				String amlSetter = alSetter[set] = smSetter;
            				htSetter.put(amlSetter,alSetter[set]);
            				set++;
            			}
            		}		            		
            		// Both flags restart at true so that only members actually found in the nested
            		// file clear them; the same "is" rule as for main-class setters applies.
            		uselines[i].m_generateGetter = true;
            		uselines[i].m_generateSetter = true;
            		if(htGetter.get(nameOfProp)!=null)
            		{
            			uselines[i].m_generateGetter = false;
            		}
            		
            		if(htSetter.get(nameOfProp)!=null)
            		{
            			uselines[i].m_generateSetter = false;
            		}
            		else if(nameOfProp.startsWith("is"))
            		{
            			if(htSetter.get(StringMgmt.toLowerCase(nameOfProp.substring(2, 3))+nameOfProp.substring(3))!= null)
            			{
            				uselines[i].m_generateSetter = false;
            			}
            		}
            	}
            }
            else
            {
            	uselines[i].m_generateGetter = generateGetter;
            	uselines[i].m_generateSetter = generateSetter;
            }
            m_properties.add(uselines[i]);
        }
        
        // Snapshot taken after every row is settled, in row order, for _updateCodeViewField to
        // restore from.
        int introspectedPropertiesCnt = uselines.length;
        checkGetter = new boolean[introspectedPropertiesCnt];
        checkSetter = new boolean[introspectedPropertiesCnt];
        
        for(int i=0;i<checkGetter.length;i++){
            checkGetter[i]=uselines[i].m_generateGetter;
            checkSetter[i]=uselines[i].m_generateSetter;
        }
        	      
    }

    /**
     * Collects the method names the view offers: the protocol's own method usages plus methods
     * referenced in the page's XML data by menu tree nodes, TABSEL titles and ICONLIST items. A
     * Throwable during the XML lookup is swallowed, but names gathered before it are kept because
     * methodhash is read after the try. Entries with equal names are then thinned out before the
     * array is returned.
     */
    private MethodUsage[] findMethodUsageForCodeAssistant(Protocol prot)
    {
        Vector uses = new Vector();
        MethodUsage[] methodusages = prot.findMethodUsageForCodeAssistant();
        for (int i = 0; i < methodusages.length; i++)
            uses.add(methodusages[i]);
        Hashtable methodhash = new Hashtable();
        try
        {
            // An adapter for the protocol class is given the layout's page file name and the
            // project before its XML data is requested.
            Adapter adapter = (Adapter) findAdapter(prot.getJavaClassName());
            adapter.setPageFileName(m_editor6.m_layout+".html");
            adapter.setApplication(m_editor6.m_project);
            IXMLDataManager xmldm = XMLDataManagerFactory.getInstance(findSessionId());
            if (xmldm != null)
            {
                IDynamicAccess idyn = xmldm.findXMLData(adapter);
                String[] propertynames = idyn.findDynamicAccessProperties();
                for (int i = 0; i < propertynames.length; i++)
                {
                    Object o = idyn.getPropertyValue(propertynames[i]);
                    if ((o instanceof TREECollection))
                    {
                        // Only XMLMENUNode nodes with a non-null method contribute; keying
                        // methodhash by name collapses repeats within the XML data.
                        List nodes = ((TREECollection) o).findListOfTreeNodes();
                        for (int j = 0; j < nodes.size(); j++)
                        {
                            if ((nodes.get(j) instanceof XMLMENUNode))
                            {
                                XMLMENUNode xmln = (XMLMENUNode) nodes.get(j);
                                if (xmln.getMethod() != null)
                                    methodhash.put(xmln.getMethod(), new MethodUsage(xmln.getMethod(), false));
                            }
                        }
                    }
                    if ((o instanceof XMLTABSELInfo.TabselInfo))
                    {
                        // Each decoded title of a TABSEL info is taken as a method name; null
                        // entries are skipped.
                        String[] methods = CSVManager.decodeString(((XMLTABSELInfo.TabselInfo) o).getTitlesCSV());
                        for(int ii = 0; ii < methods.length; ii++){
                        	if(methods[ii] != null){
                                methodhash.put(methods[ii], new MethodUsage(methods[ii], false));
                        	}
                        		
                        }
                    }
                    if ((o instanceof ICONLISTInfo))
                    {
                        ICONLISTInfo itcl = (ICONLISTInfo) o;
                        String methodname = null;
                        Object[] items = itcl.getItems();
                        for(int ii = 0; ii < items.length; ii++){
                        	// Items are cast to XMLICONLISTInfo.MyItem; any other item type throws
                        	// ClassCastException, which ends the XML scan through the catch below.
                        	XMLICONLISTInfo.MyItem item = (XMLICONLISTInfo.MyItem) itcl.getItems()[ii];
                        	if(item.getMethod() != null){
                                methodhash.put(item.getMethod(), new MethodUsage(item.getMethod(), false));
                        	}
                        		
                        }
                    }
                }
            }
        }
        catch (Throwable e)
        {
        }
        for (Enumeration e = methodhash.elements(); e.hasMoreElements();)
            uses.add(e.nextElement());
        // Removes the element at j whenever it carries the same name as the element at i, e.g.
        // [onSave from the protocol, onSave from a menu] becomes [onSave from the protocol] at
        // i=0, j=1.
        for (int i = 0; i < uses.size(); i++){
            for (int j = 1; j <= uses.size() - 1; j++){
                if ((((MethodUsage) uses.get(i)).getName().equals(((MethodUsage) uses.get(j)).getName())) && (i != j))
                    uses.removeElementAt(j);
            }
        }
        MethodUsage[] auses = new MethodUsage[uses.size()];
        uses.copyInto(auses);
        return auses;
    }

    /**
     * Refills m_methods with one row per offered method, ST_OK when the introspected source
     * declares a method of that name and ST_NOTEXISTS otherwise.
     */
    public void buildMethods(Protocol prot)
    {
        MethodUsage[] uses = findMethodUsageForCodeAssistant(prot);
        String[] methods = m_introspectedClass.findMethods();
        Hashtable methodh = new Hashtable();
        for (int i = 0; i < methods.length; i++){
            methodh.put(methods[i], methods[i]);
        }
        m_methods.clear();
        for (int i = 0; i < uses.length; i++)
        {
            int state = ST_NOTEXISTS;
            if (methodh.get(uses[i].getName()) != null)
                state = ST_OK;
            m_methods.add(new MethodLine(uses[i].getName(), state));
        }
    }

    /**
     * Returns the row named by the first segment of a dotted name, with a trailing "[*]" on that
     * segment removed, so "rows[*].text" and "rows.items[*].text" both map to the row "rows".
     * Undotted names, and names whose top row is absent, give null; if names repeat the first
     * match wins.
     */
    private PropertyUsageLine findTopPropertyUsage(String fullname, PropertyUsageLine[] uselines)
    {
        if (fullname.indexOf(".") > 0)
        {
            String name = fullname.substring(0, fullname.indexOf("."));
            if(name.endsWith("[*]")){
                name = name.substring(0,name.length()-3);
            }
            for (int i = 0; i < uselines.length; i++)
            {
                if (uselines[i].getName().equals(name))
                {
                    return uselines[i];
                }
            }
            return null;
        }
        else
            return null;
    }

    public void refreshLastModified()
    {
        m_introspectedClass.refreshLastModified();
    }
    
    /**
     * Validates the source root, maps the class name to its file and loads it into
     * m_introspectedClass unless it is already loaded. Example: sourceDir "/src" and
     * "com.x.MyAdapter" give "/src/com/x/MyAdapter.java" with package "com.x". When loading
     * throws, the introspected class is seeded under m_fileName instead.
     */
    private void loadJavaClassFile(String sourceDir, String javaClassName, boolean reloadJavaSourceFile)
        throws SourceDirectoryNotSetException, SourceDirectoryNotExistException
    {
        // A null or empty root and a missing directory raise distinct checked exceptions before
        // any field is changed.
        if ((sourceDir == null) || (sourceDir.equals("")))
            throw new SourceDirectoryNotSetException();
        if (FileManager.checkIfFileExists(sourceDir) == false)
        {
            throw new SourceDirectoryNotExistException(sourceDir);
        }
        m_sourceDir = sourceDir;
        String packn = null;
        String _javaClassName = javaClassName;
        if(javaClassName.indexOf(".") >= 0){
            packn = javaClassName.substring(0, javaClassName.lastIndexOf("."));
        }
        javaClassName = javaClassName.replace('.', '/');
        javaClassName += ".java";
        String fullFileName = sourceDir + "/" + javaClassName;
        // Cached content is reused only when the same file is requested again and no reload is
        // forced.
        if ((m_loaded) && (m_fileName.equals(fullFileName) == false)){
            m_loaded = false;
        }
        if(reloadJavaSourceFile)
            m_loaded=false;
        m_fileName = fullFileName;
        if (m_loaded == false)
        {
            m_introspectedClass.init(this);
            try
            {
                m_introspectedClass.loadFile(m_fileName);
            }
            catch (Throwable e)
            {
                // Any failure to read or parse the file lands here; the template is chosen by the
                // editor's generator type, 2 selecting the FOP class template and every other
                // value the adapter template.
                isFirstTime = true;
                String[] adapterTemplate;
                switch(m_editor6.m_generatorType)
                {
                    case 1:                    
                        {
                            adapterTemplate = EditorTemplates.getInstance().getAdapterTemplate();
                        }
                    break;
                // FOP class template
                    case 2:                    
                        adapterTemplate = EditorTemplates.getInstance().getFOPClassTemplate();
                    break;    
                    default:
                        adapterTemplate = EditorTemplates.getInstance().getAdapterTemplate();
                    break;
                }
                // The simple class name replaces the first "$$className$$" of each template line
                // in which that placeholder does not start the line, e.g. "public class
                // $$className$$" becomes "public class MyAdapter".
                String className = _javaClassName;
                className = className.substring(className.lastIndexOf(".") + 1, className.length());
                for (int i = 0; i < adapterTemplate.length; i++)
                {
                   if(adapterTemplate[i].indexOf("$$className$$") > 0)
                    {
                        adapterTemplate[i] = adapterTemplate[i].substring(0, adapterTemplate[i].indexOf("$$className$$"))
                                            + className + 
                                            adapterTemplate[i].substring(adapterTemplate[i].indexOf("$$className$$")+ "$$className$$".length(), adapterTemplate[i].length());
                    }  
                }
                // A package declaration line is prepended when the class name has a package.
                String[] template=adapterTemplate;
                if(packn!=null){
                    template = new String[adapterTemplate.length+1];
                    template[0]="package "+packn+";\n";
                    for(int i=0;i<adapterTemplate.length;i++){
                        template[i+1] = adapterTemplate[i];
                    }
                }
                // With isFirstTime set, the introspected class is seeded with adapter code
                // generated from the editor's current XML view instead of the template; carriage
                // returns are removed before the text is split into lines, and m_generatedCode is
                // cleared.
                if (isFirstTime){
                        String generatedAdapterCode = CodeAssistantUtil.generateAdapterCode(m_editor6.viewXMLNew(), _javaClassName, this);
                        setGeneratedCode(null);
                        String normalizedString = StringMgmt.replaceInString("\r", "", generatedAdapterCode);
                        if (normalizedString == null || normalizedString.length() == 0){
                            new Vector();
                        }
                        String[] newTemplate = StringMgmt.separateIntoLines(normalizedString);
                        m_introspectedClass.initWithTemplate(newTemplate, m_fileName);
                } 
                else{
                    m_introspectedClass.initWithTemplate(template, m_fileName);
                }
            }
            // Marked loaded after a successful read or a seeded fallback alike, so the next call
            // for the same file reuses it.
            m_loaded = true;
        }
    }
    /**
     * Loads and introspects only when nothing is loaded yet and a class name is given; later calls
     * do nothing until m_loaded is cleared.
     */
    public void loadAndIntrospectFile(String sourceDir, String javaClassName)
            throws SourceDirectoryNotSetException, SourceDirectoryNotExistException
    {
        if ((m_loaded == false) && (javaClassName != null))
        {
            loadJavaClassFile(sourceDir, javaClassName, false);
            m_introspectedClass.introspectCode();
        }
    }

    public boolean checkIfSourceFileChangedOnDisk()
    {
        return m_introspectedClass.checkIfSourceFileChangedOnDisk();
    }

    /**
     * Handles a click in the property grid: clears method selections and shows the property when
     * exactly one row is selected. If values then does not contain "public class " + realClass
     * after position 0, the view is rebuilt (the single-row path for nested fields), the row
     * selection restored and the source selection moved to the property.
     */
    public void onPropertySelected()
    {
        for (MethodLine msl : (Iterable<MethodLine>) m_methods){
            msl.setSelected(false);
        }
        Vector v = new Vector();
        for (int i = 0; i < m_properties.size(); i++)
        {
            if (((PropertyUsageLine) m_properties.get(i)).getSelected()){
                // With several rows selected, selectedIndex ends at the last of them.
                selectedIndex = i;
                v.add(m_properties.get(i));
            }
        }
        PropertyUsageLine[] sel = new PropertyUsageLine[v.size()];
        v.copyInto(sel);
        if (sel.length == 1){
            new ShowProperty(sel[0]).execute();
            
        }        
        // Both checked exceptions from the refresh are ignored, leaving the previous grid contents
        // in place.
        if(values != null && values.indexOf("public class "+this.realClass) <= 0){
            try
            {
                this.updateCodeView(this.m_lastProtocol, m_sourceDir);
            }
            catch (SourceDirectoryNotSetException e)
            {
            }
            catch (SourceDirectoryNotExistException e)
            {
            }
            ((PropertyUsageLine)m_properties.get(selectedIndex)).setSelected(true);
            // e.g. "address.street" selects the source line for "street" in the nested class.
            if(name.indexOf(".") > 0 && name.indexOf("[*]") <= 0)
            {
            	name = name.substring(name.lastIndexOf(".")+1, name.length());        
            }
            m_introspectedClass.selectLineForProperty(name);
        }
    }

    /**
     * Counterpart of onPropertySelected for the method grid: clears property selections and, for
     * exactly one selected method, selects it in source and editor.
     */
    public void onMethodSelected()
    {
        for (PropertyUsageLine msl : (Iterable<PropertyUsageLine>) m_properties){
            msl.setSelected(false);
        }
        Vector v = new Vector();
        for (int i = 0; i < m_methods.size(); i++)
        {
            if (((MethodLine) m_methods.get(i)).getSelected())
                v.add(m_methods.get(i));
        }
        MethodLine[] sel = new MethodLine[v.size()];
        v.copyInto(sel);
        if (sel.length == 1)
            new ShowMethod(sel[0].getName()).execute();
    }

    /**
     * Forwards the message to the editor and refreshes at once; the flag asks
     * reactOnDataTransferEnd for another refresh once the current transfer ends.
     */
    public void outputMessage(String mt, String text)
    {
        m_editor6.outputMessage(mt, text);
        this.refreshParent();
        m_outputMessageCalled = true;
    }

    /**
     * Writes the introspected source to m_fileName only when it reports changes, creating missing
     * parent directories first; any Throwable is returned as an "E" message with its text rather
     * than propagated.
     */
    public Message save()
    {
        try
        {
            if (m_introspectedClass.getChanged()){
                try
                {
                    // Directory creation errors are ignored here; a real write problem then
                    // surfaces from the write call and becomes the error message.
                    FileManager.ensureThatDirectoryExists(m_fileName.substring(0,m_fileName.lastIndexOf("/")));
                }
                catch (Throwable e)
                {
                }
                String[] ls = m_introspectedClass.getSourceCodeLinesAsStrings();
                FileManager.writeStringsIntoTextFileDEFENCODING(m_fileName, ls);
                m_introspectedClass.refreshLastModified();
                // Clearing the changed flag makes an immediate second save answer with the
                // no-need-to-save message.
                m_introspectedClass.setChanged(false);
                return new Message("S", replaceLiteral(MLAPP,"successFileSavedJava",m_fileName));
            }
            else
                return new Message("S", replaceLiteral(MLAPP,"noNeedToSave"));
        }
        catch (Throwable e)
        {
            return new Message("E", e.toString());
        }
    }

    /**
     * Uses the same path mapping as loadJavaClassFile, e.g. "/src" and "com.x.A" give
     * "/src/com/x/A.java"; returns null if either argument is null.
     */
    public File prepareFileInfo(String sourceDir, String javaClassName)
    {
        if ((sourceDir != null) && (javaClassName != null))
        {
            javaClassName = javaClassName.replace('.', '/');
            javaClassName += ".java";
            return new File(sourceDir + "/" + javaClassName);
        }
        return null;
    }

    /**
     * Properties take precedence: if any property row is selected only properties are generated,
     * methods are considered only otherwise, and with neither selected an error is shown.
     */
    public void onGenerateCode()
    {
        // check if it is a property or a method to generate
        Vector v = new Vector();
        for (int i = 0; i < m_properties.size(); i++)
        {
            if (((PropertyUsageLine) m_properties.get(i)).getSelected())
                v.add(m_properties.get(i));
        }
        PropertyUsageLine[] sel = new PropertyUsageLine[v.size()];
        v.copyInto(sel);
        if (sel.length >= 1)
            new GenerateProperty(sel).execute();
        else
        {
            v.clear();
            for (int i = 0; i < m_methods.size(); i++)
            {
                if (((MethodLine) m_methods.get(i)).getSelected())
                    v.add(m_methods.get(i));
            }
            MethodLine[] selm = new MethodLine[v.size()];
            v.copyInto(selm);
            if (selm.length >= 1)
            {
                new GenerateMethod(selm).execute();
            }
            else{
                if(selm.length == 0){
                    outputMessage(MT_ERROR, replaceLiteral(MLAPP,"errorNoLineSelected"));
                    return;
                }
            }
        }
    }

    /**
     * Generates for all rows: all properties first, which sets m_generatedCode, then all methods
     * in isFirst mode, which append to that text, so the two steps must keep this order.
     */
    public void onGenerateCodeFirstTime()
    {
        // generate code for all properties and all methods
        Vector v = new Vector();
        for (int i = 0; i < m_properties.size(); i++)
        {
            v.add(m_properties.get(i));
        }
        PropertyUsageLine[] sel = new PropertyUsageLine[v.size()];
        v.copyInto(sel);
        new GenerateProperty(sel).execute();

        v.clear();
        for (int i = 0; i < m_methods.size(); i++)
        {
            v.add(m_methods.get(i));
        }
        MethodLine[] selm = new MethodLine[v.size()];
        v.copyInto(selm);
        if (selm.length >= 1)
        {
            GenerateMethod gm = new GenerateMethod(selm);
            gm.isFirst = true;
            gm.execute();
        }
    }

    public void onRemoveLines()
    {
        m_introspectedClass.onRemoveLines();
    }
        
    public void showPopupMenu(TREECollection  ptn)
    {
        super.showPopupMenu(ptn);
    }

    /**
     * Indents every line of the generated text by m_tabWidth spaces, e.g. with width 4 "int a;"
     * becomes "    int a;"; blank lines receive the spaces too. Does nothing when there is no
     * generated text.
     */
    public void shiftRight()
    {
        // shift code string right by tabwidth
        // check that string exists, otherwise ignore
        try
        {
            if(!generatedCodeExists())
                return;
            String extraSpaces = "";
            for (int i = 0; i < m_tabWidth; i++)
                extraSpaces += " ";
            String[] lines = StringMgmt.separateIntoLines(m_generatedCode);
            for (int i = 0; i < lines.length; i++)
            {
                // Lines are rejoined with "\n" endings; a null entry becomes an empty line.
                if (lines[i] == null)
                    lines[i] = "\n";
                else
                    lines[i] += "\n";
            }
            m_generatedCode = "";
            for (int i = 0; i < lines.length; i++)
            {
                m_generatedCode += extraSpaces + lines[i];
            }
        }catch(Throwable t){}
    }

    /**
     * Removes m_tabWidth leading spaces from each non-empty line, but only when every such line
     * starts with at least that many spaces; otherwise the text stays as it is. Example with width
     * 4: "    a" and "      b" become "a" and "  b", while a line "  c" blocks the whole shift.
     */
    public void shiftLeft()
    {
        // shift code string left by tabwidth
        // check that string exists, otherwise ignore
        // check that string does not have characters at this position
        if(!generatedCodeExists())
        {
            return ;
        }
        try
        {
            boolean isBlankString = true;
            String[] lines = StringMgmt.separateIntoLines(m_generatedCode);
            for (int i = 0; i < lines.length; i++)
            {
                if (lines[i] == null)
                    lines[i] = "\n";
                else
                    lines[i] += "\n";
            }
            for (int i = 0; i < lines.length; i++)
            {
                // After the newline is appended, a length of 1 marks an empty line, which is
                // exempt from the check.
                if (lines[i].length() != 1)
                {
                    if (lines[i].length() < m_tabWidth)
                    {
                        isBlankString = false;
                        break;
                    }
                    for (int j = 0; j < m_tabWidth; j++)
                    {
                        if (lines[i].charAt(j) != ' ')
                        {
                            isBlankString = false;
                            break;
                        }
                    }
                }
            }
            if (isBlankString == true)
            {
                m_generatedCode = "";
                for (int i = 0; i < lines.length; i++)
                {
                    // empty lines only consist of the line break
                    if (lines[i].length() == 1)
                        m_generatedCode += lines[i];
                    else
                        m_generatedCode += lines[i].substring(m_tabWidth, lines[i].length());
                }
            }
            return;
       }catch(Throwable t){}
    }

    /**
     * Inserts the generated text into the introspected source only when there is text and the
     * introspected class reports a valid insert position, otherwise an error message names the
     * failed condition. The view is refreshed afterwards so the grids reflect the new members.
     */
    public void onTakeOver()
    {
        if(generatedCodeExists() == false){
            outputMessage(MT_ERROR,replaceLiteral(MLAPP, "errorCodeGenAreaEmpty"));
            return;
        }
          
        if(m_introspectedClass.getInsertPosOK() == false){
            outputMessage(MT_ERROR,replaceLiteral(MLAPP,"errorCodeGenMissingInsertPos"));
            return;
        }
        m_introspectedClass.onTakeOver();
        try
        {
            this.updateCodeView(this.m_lastProtocol, m_sourceDir);
        }
        catch (SourceDirectoryNotSetException e)
        {
        }
        catch (SourceDirectoryNotExistException e)
        {
        }
    }

    /**
     * The take-over action is offered exactly when generatedCodeExists is true.
     */
    public boolean getTakeOverFunctionalityVisisble()
    {
        return generatedCodeExists();
    }
    public boolean generatedCodeExists(){
        if(m_generatedCode == null || m_generatedCode.length() == 0){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Re-runs the last generator so its text reflects current settings, then passes the tab width
     * on to the introspected class.
     */
    public void onUpdateGeneratedCode()
    {
        if (m_lastCommand != null)
            m_lastCommand.execute();
        m_introspectedClass.setTabWidth(m_tabWidth);
    }
    /**
     * Loads the project's editor settings; on any failure it logs and falls back to 4-space
     * indent, one-line accessors, prefix "m_" and no member qualifier.
     */
    public void projectChanged(String newProjectName)
    {        
        try
        {
            m_editorConfig = EditorConfig.findInstance(newProjectName);
            m_prefix = m_editorConfig.getPrefix();
            m_propertiesWithinOneLine = m_editorConfig.getOneLine();
            m_tabWidth = m_editorConfig.getTabWidth();
            m_memberQualifier = m_editorConfig.getMemberQualifier();
            // Every qualifier except MQ_PACKAGEVIS gets a trailing space, so it can be put
            // directly before the type in generated declarations; package visibility has no
            // keyword.
            if(!m_memberQualifier.equals(EditorConfig.MQ_PACKAGEVIS)){
                m_memberQualifier = m_memberQualifier + " ";
            } else {
                m_memberQualifier = "";
            }
        }
        catch (Throwable e)
        {
            // fall back to default settings
            ServerLog.append("E","EditorViewCoding: error when reading editor config file");
            ServerLog.appendException(e);
            m_tabWidth = 4;
            m_propertiesWithinOneLine = true;
            m_prefix = "m_";
            m_memberQualifier = "";
        }
    }

    /**
     * Rebuilds the view from the last protocol and source root; does nothing before the first
     * update, and source-directory errors are ignored.
     */
    public void onReIntrospectCode()
    {
        try
        {
            if ((m_lastProtocol != null) && (m_sourceDir != null))
            {
                this.updateCodeView(this.m_lastProtocol, m_sourceDir);
            }
        }
        catch (SourceDirectoryNotSetException e)
        {
        }
        catch (SourceDirectoryNotExistException e)
        {
        }
    }

    /**
     * Same refresh as onReIntrospectCode, run after source edits are applied.
     */
    public void onApplySourceCodeChanges()
    {
        try
        {
            if ((m_lastProtocol != null) && (m_sourceDir != null))
            {
                this.updateCodeView(this.m_lastProtocol, m_sourceDir);
            }
        }
        catch (SourceDirectoryNotSetException e)
        {
        }
        catch (SourceDirectoryNotExistException e)
        {
        }
    }

    /**
     * Runs the base handling first, then the extra refresh requested by outputMessage, clearing
     * the flag so it happens once per batch of messages.
     */
    public void reactOnDataTransferEnd()
    {
        super.reactOnDataTransferEnd();
        // if any call to outputMessage writes into the Multi-Edit, then the Refresh has to be called
        if (m_outputMessageCalled)
        {
            this.refreshParent();
            m_outputMessageCalled = false;
        }
    }

    // inner classes:
    public class PropertyUsageLine extends SelectableLine
    {        
        /**
         * Last state computed by getState; recomputed from the flags on every call.
         */
        int state;
        /**
         * Access path with a trailing "[*]" or "*" removed, e.g. "rows[*]" becomes "rows".
         */
        String m_name;
        /**
         * Runtime type name derived from the usage's design-time type, or from the name itself for
         * paths ending in a bare "*".
         */
        String m_dataType;
        /**
         * True while the accessor still has to be generated; set by buildProperties or
         * _updateCodeViewField and read by getState and the generators.
         */
        boolean m_generateGetter;
        boolean m_generateSetter;
        /**
         * True for custom data types; the plain-field generator then initializes the field with a
         * no-argument constructor.
         */
        boolean m_custom;
        /**
         * Base class for generated tree item classes; "NODEInfo" and "MENUNODEInfo" select
         * different item class layouts.
         */
        String m_itemSuperClass;
        /**
         * Rows whose first name segment equals this row's name, attached through
         * findTopPropertyUsage; they are generated inside this row's item class.
         */
        Vector m_itemClassProperties = new Vector();
        String m_arrayPropertyClass;
        PropertyUsage m_propertyUsage;

        public PropertyUsageLine(PropertyUsage propertyUsage)
        {
            m_propertyUsage = propertyUsage;
            m_name = m_propertyUsage.getAccessPath();
            m_dataType = DataFormatter.convertDesignTimeToRuntimeDataType(m_propertyUsage.getPropertyType());
            if(m_name.endsWith("[*]")){
                m_name = m_name.substring(0,m_name.length()-3);
            }
            // A bare trailing "*" takes the type from the last segment: "addr.person*" gets m_name
            // "addr.person" and the converted, capitalized type of "person".
            if(m_name.endsWith("*") && !m_name.endsWith("[*]")){
                m_dataType = capitalizeProperty(DataFormatter.convertDesignTimeToRuntimeDataType(m_name.substring(m_name.lastIndexOf(".") + 1, m_name.length()-1)));
                m_name = m_name.substring(0,m_name.length()-1);
            }
            m_generateGetter = true;
            m_generateSetter = true;
            m_itemSuperClass = m_propertyUsage.getItemSuperClass();
            m_arrayPropertyClass = m_propertyUsage.getArrayPropertyClass();
            m_custom = DataFormatter.isCustomDataType(m_dataType);
        }

        public void addItemClassProperty(PropertyUsageLine propUse)
        {
            m_itemClassProperties.add(propUse);
        }

        public PropertyUsageLine[] getItemClassProperties()
        {
            PropertyUsageLine[] sl = new PropertyUsageLine[m_itemClassProperties.size()];
            m_itemClassProperties.copyInto(sl);
            return sl;
        }

        /**
         * Maps the two flags to a state and its dot: unsupported types grey, both accessors to
         * generate red, only the setter missing yellow, only the getter missing red, nothing
         * missing green (ST_OK).
         */
        public String getState()
        {
            String state_ = "";
            this.state = ST_OK;
                       
            if(!m_propertyUsage.getCodeGenSupported()){
                this.state = ST_NOTSUPPORTED;
            }else{
                if(m_generateGetter == true && m_generateSetter == true){
                    this.state = ST_NOTEXISTS;
                }else if(m_generateGetter == false && m_generateSetter == true){
                    this.state = ST_GETTEREXISTS;
                }else if(m_generateGetter == true && m_generateSetter == false){
                    this.state = ST_SETTEREXISTS;
                }
            }
            String image="";
            switch(state){
                case ST_OK :{
                    image = "../HTMLBasedGUI/images/dotgreen.gif";
                }break;
                case ST_NOTSUPPORTED :{
                    image = "../HTMLBasedGUI/images/dotgray.gif";
                }break;
                case ST_NOTEXISTS :{
                    image = "../HTMLBasedGUI/images/dotred.gif";
                }break;
                case ST_SETTEREXISTS :{
                    image = "../HTMLBasedGUI/images/dotred.gif";
                }break;
                case ST_GETTEREXISTS :{
                    image = "../HTMLBasedGUI/images/dotyellow.gif";
                }break;
            }
            return image;
        }

        public String getTextStyle()
        {
            return "font-size: 8pt";
        }

        public String getName()
        {
            return this.m_name;
        }

        /**
         * Right-click on a property row: clears method selections and opens a one-entry popup that
         * generates code for all currently selected property rows.
         */
        public void reactOnContextMenuRequest()
        {
            for (MethodLine mput : (Iterable<MethodLine>) m_methods)
            {
                mput.setSelected(false);
            }
            Vector v = new Vector();
            for (int i = 0; i < m_properties.size(); i++)
            {
                if (((PropertyUsageLine) m_properties.get(i)).getSelected())
                    v.add(m_properties.get(i));
            }
            PropertyUsageLine[] sel = new PropertyUsageLine[v.size()];
            v.copyInto(sel);

            TREECollection tnc = new TREECollection();
            tnc.addTopNode(new CommandMenuItem(EditorViewCoding6Adapter.this.replaceLiteral(MLAPP,"vc.cmi.gencode"), "../HTMLBasedGUI/images/java.gif", new GenerateProperty(sel)), true);            
            EditorViewCoding6Adapter.this.showPopupMenu(tnc);
        }
    }

    /**
     * Uppercases the first character and keeps the rest, e.g. "address" becomes "Address"; the
     * name must be non-empty, since substring(0, 1) throws on an empty string.
     */
    private String capitalizeProperty(String name)
    {
        String star = name.substring(0, 1);
        String cStar = StringMgmt.toUpperCase(star);
        String end = name.substring(1, name.length());
        return cStar + end;
    }

    /**
     * Row of the method grid holding a method name and an ST_* state fixed at construction.
     */
    public class MethodLine extends SelectableLine
    {
        String m_name;
        int m_state;

        public MethodLine(String name, int state)
        {
            m_name = name;
            m_state = state;
        }

        public String getName()
        {
            return m_name;
        }

        /**
         * Only ST_OK, ST_NOTSUPPORTED and ST_NOTEXISTS have images; any other state yields an
         * empty string.
         */
        public String getState()
        {
            String image="";
            String prefix = "";
            switch(m_state){
                case ST_OK :{
                    image = prefix+"../HTMLBasedGUI/images/dotgreen.gif";
                }break;
                case ST_NOTSUPPORTED :{
                    image = "../HTMLBasedGUI/images/dotgray.gif";
                }break;
                case ST_NOTEXISTS :{
                    image = "../HTMLBasedGUI/images/dotred.gif";
                }break;
            }
            return image;
        }

        /**
         * Right-click on a method row: clears property selections and offers to generate code for
         * all selected methods.
         */
        public void reactOnContextMenuRequest()
        {
            for (PropertyUsageLine pult : (Iterable<PropertyUsageLine>) m_properties)
            {
                pult.setSelected(false);
            }
            Vector v = new Vector();
            for (int i = 0; i < m_methods.size(); i++)
            {
                if (((MethodLine) m_methods.get(i)).getSelected())
                    v.add(m_methods.get(i));
            }
            MethodLine[] sel = new MethodLine[v.size()];
            v.copyInto(sel);
            TREECollection tnc = new TREECollection();
            tnc.addTopNode(new CommandMenuItem(EditorViewCoding6Adapter.this.replaceLiteral(MLAPP,"generateCode"), "../HTMLBasedGUI/images/java.gif",new GenerateMethod(sel)), true);        
            EditorViewCoding6Adapter.this.showPopupMenu(tnc);
        }

        public String getTextStyle()
        {
            return "font-size: 8pt";
        }
    }

    /**
     * Popup menu node that runs its command when selected.
     */
    public class CommandMenuItem extends MENUNODEInfo
    {
        ICommand m_command;

        public CommandMenuItem(String text, ICommand cmd)
        {
            super(text);
            m_command = cmd;
        }

        public CommandMenuItem(String text, String image, ICommand cmd)
        {
            super(text, image);
            m_command = cmd;
        }

        public void reactOnSelect()
        {
             m_command.execute();
        }
    }

    /**
     * Popup menu node that only shows text; selecting it does nothing.
     */
    public class SimpleTextMenuItem extends MENUNODEInfo
    {
        public SimpleTextMenuItem(String text)
        {
            super(text);
        }

        public SimpleTextMenuItem(String text, String image)
        {
            super(text, image);
        }

        public void reactOnSelect()
        {
        }
    }

    /**
     * Generates field and accessor code for property rows, nesting item classes for array, grid
     * and tree properties by running further GenerateProperty instances on the rows' item
     * properties.
     */
    public class GenerateProperty implements ICommand
    {
        PropertyUsageLine[] m_propertyInfos;
        String m_generatedPropertyCode;

        public GenerateProperty(PropertyUsageLine[] propertyinfos)
        {
            m_propertyInfos = propertyinfos;
            if (m_propertyInfos != null)
            {
                if (m_propertyInfos.length > 0)
                {
                    // Drops any row that is also an item property of another given row, because it
                    // is emitted inside that row's item class; selecting both "rows" and
                    // "rows.items[*].text" keeps only "rows". A null array stays null and execute
                    // then produces empty text.
                    Hashtable aliih = new Hashtable();
                    for (int i = 0; i < propertyinfos.length; i++)
                    {
                        PropertyUsageLine[] pulii = propertyinfos[i].getItemClassProperties();
                        if (pulii != null)
                        {
                            if (pulii.length == 0)
                                continue;
                            for (int j = 0; j < pulii.length; j++)
                            {
                                aliih.put(pulii[j].m_name, pulii[j]);
                            }
                        }
                    }
                    Vector vif = new Vector();
                    for (int i = 0; i < propertyinfos.length; i++)
                    {
                        if (aliih.get(propertyinfos[i].m_name) == null){
                        		vif.add(propertyinfos[i]);
                        }
                    }
                    m_propertyInfos = new PropertyUsageLine[vif.size()];
                    vif.copyInto(m_propertyInfos);
                }
            }
        }

        /**
         * Concatenates the code of each row, each followed by a blank line. m_generatedCode and
         * m_lastCommand are set after the loop, so the nested instances run for item classes,
         * which set them too, are overridden by this outer one; m_generatedPropertyCode keeps this
         * instance's own text for a parent to read.
         */
        public void execute()
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; ((m_propertyInfos != null) && (i < m_propertyInfos.length)); i++)
            {
                generatePropertyCode(m_propertyInfos[i], sb);
                sb.append("\n");
            }
            m_generatedCode = sb.toString();
            m_generatedPropertyCode = sb.toString();
            m_lastCommand = this;
        }

        /**
         * Appends code for one row, indented by m_tabWidth spaces per level. Unsupported types get
         * a notice comment and arrays an item class plus array field and getter; for other rows
         * several types first add a helper or item class, then exactly one branch of the final
         * if/else chain writes the field and accessors.
         */
        private void generatePropertyCode(PropertyUsageLine propuslin, StringBuffer sb)
        {
            String name_ = propuslin.m_name;
            // Dotted names are cut to their last segment, e.g. "rows.items[*].text" becomes "text"
            // and "address.street" becomes "street", since the member lives in an item or nested
            // class.
            if (name_.indexOf(".") >= 0 && name_.indexOf("[*]") <= 0)
                name_ = name_.substring(name_.lastIndexOf(".") + 1, name_.length());
            if (name_.indexOf(".") >= 0 && name_.indexOf("[*]") > 0) {
            	name_ = name_.substring(name_.lastIndexOf(".") + 1, name_.length());
            }
            String prefix = m_prefix;
            if (prefix == null)
                prefix = "";
            String se = "";
            for (int i = 0; i < m_tabWidth; i++)
            {
                se += " ";
            }   
            
            if (!propuslin.m_propertyUsage.getCodeGenSupported())
            {
                sb.append(se+"// Sorry: code generation is not supported for prorterties of type " + propuslin.m_dataType + ". Please have a look into the Developers Guide.\n");
                return;
            }
            
            if (propuslin.m_propertyUsage instanceof ArrayPropertyUsage)
            {
                String cpName = capitalizeProperty(name_);
                String arrayClassName = cpName + "Item";
                sb.append(se+"// class >" + arrayClassName + "<\n");
                sb.append(se+"public class " + arrayClassName + "\n");
                sb.append(se+"{\n");
                // Item members are indented one level deeper by doubling m_tabWidth while the
                // nested generator runs, e.g. 4 to 8; the width is restored afterwards and a
                // trailing newline of the nested text is removed before the closing brace.
                int saveTabWIdth = m_tabWidth;
                m_tabWidth += saveTabWIdth;
                GenerateProperty cpi = new GenerateProperty(propuslin.getItemClassProperties());
                cpi.execute();
                sb.append(cpi.getGeneratedPropertyCode());
                m_tabWidth = saveTabWIdth;
                if (sb.charAt(sb.length() - 1) == '\n')
                    sb.delete(sb.length() - 1, sb.length());
                sb.append(se+"}\n");
                sb.append("\n");
                sb.append(se+"// property >" + name_ + "<\n");
                // With name "rows", prefix "m_" and one-line mode this yields "RowsItem[] m_rows;"
                // and "public RowsItem[] getRows() { return m_rows; }"; no setter is written.
                sb.append(se+m_memberQualifier + arrayClassName + "[] " + prefix + name_ + ";\n");
                if (m_propertiesWithinOneLine)
                {
                    sb.append(se+"public " + arrayClassName + "[] get" + capitalizeProperty(name_) + "() { return " + prefix + name_ + "; }\n");
                }
                else
                {
                    sb.append(se+"public " + arrayClassName + "[] get" + capitalizeProperty(name_) + "()\n");
                    sb.append(se+"{\n");
                    sb.append(se+se+"return " + prefix + name_ + ";\n");
                    sb.append(se+"}\n");
                }
                return;
            }else if(propuslin.m_dataType.equals("TABSELInfo")){
                sb.append(se+"// class >" + capitalizeProperty(name_) + "Info<\n");
                sb.append(se+"public class " + capitalizeProperty(name_) + "Info extends " + propuslin.m_dataType + "\n");
                sb.append(se+"{\n");
                sb.append(se+se+"public void reactOnSelect()\n");
                sb.append(se+se+"{\n");
                sb.append(se+se+se+"// TODO Auto-generated method stub\n");
                sb.append(se+se+"}\n");
                sb.append(se+"}\n");
            }
            // The BUTTONLIST, DLMenu and ICONLIST helper classes use fixed class names that do not
            // depend on the property name.
            if(propuslin.m_dataType.equals("BUTTONLISTInfo")) 
            {
            	sb.append(se+"// class >MyBLItem<\n");
            	sb.append(se+"public class MyBLItem extends BUTTONLISTItem\n");
            	sb.append(se+"{\n");
            	sb.append(se+se+"public MyBLItem(BUTTONLISTInfo info, String text)\n");
            	sb.append(se+se+"{\n");
            	sb.append(se+se+se+"super(info, text);\n");
            	sb.append(se+se+"}\n");            	
            	sb.append("\n");
            	sb.append(se+se+"public void execute()\n");
            	sb.append(se+se+"{\n");
            	sb.append(se+se+se+"// TODO Auto-generated method stub\n");
            	sb.append(se+se+"}\n");
            	sb.append(se+"}\n");            
            }
            if(propuslin.m_dataType.equals("DLMenu")) 
            {
            	sb.append(se+"// class >MyDLMenuSubItem<\n");
            	sb.append(se+"public class MyDLMenuSubItem extends DLMenuSubItem\n");
            	sb.append(se+"{\n");
            	sb.append(se+se+"public MyDLMenuSubItem(DLMenuTopItem topItem, String text)\n");
            	sb.append(se+se+"{\n");
            	sb.append(se+se+se+"super(topItem, text);\n");
            	sb.append(se+se+"}\n");            	
            	sb.append("\n");
            	sb.append(se+se+"public void invoke()\n");
            	sb.append(se+se+"{\n");
            	sb.append(se+se+se+"// TODO Auto-generated method stub\n");
            	sb.append(se+se+"}\n");
            	sb.append(se+"}\n");            
            }
            if(propuslin.m_dataType.equals("ICONLISTInfo")) 
            {
            	sb.append(se+"// class >MyICONLISTItem<\n");
            	sb.append(se+"public class MyICONLISTItem extends ICONLISTItem\n");
            	sb.append(se+"{\n");
            	sb.append(se+se+"public MyICONLISTItem(ICONLISTInfo info, String imageURL, String text)\n");
            	sb.append(se+se+"{\n");
            	sb.append(se+se+se+"super(info, imageURL, text);\n");
            	sb.append(se+se+"}\n");            	
            	sb.append("\n");
            	sb.append(se+se+"public void execute()\n");
            	sb.append(se+se+"{\n");
            	sb.append(se+se+se+"// TODO Auto-generated method stub\n");
            	sb.append(se+se+"}\n");
            	sb.append(se+"}\n");            
            }
            // Tree properties with item superclass NODEInfo get an item class with a text
            // constructor, the item properties at doubled indent, and reactOnSelect and
            // reactOnToggle stubs; superclasses other than NODEInfo and MENUNODEInfo get no item
            // class.
            if(propuslin.m_dataType.equals("TREECollection") && propuslin.m_itemSuperClass != null && propuslin.m_itemSuperClass.equals("NODEInfo"))
            {
            	String cpName = capitalizeProperty(name_);            		                        	
                sb.append(se+"// class >" + cpName + "Item<\n");
                sb.append(se+"public class " + cpName + "Item extends " + propuslin.m_itemSuperClass + "\n");
                sb.append(se+"{\n");                            		                        	
                sb.append(se+se+"public " + cpName + "Item(String text)\n");
                sb.append(se+se+"{\n");
                sb.append(se+se+se+"super(text);\n");
                sb.append(se+se+"}\n");
                sb.append("\n");
                                
                int saveTabWIdth = m_tabWidth;
                m_tabWidth += saveTabWIdth;
                GenerateProperty cpi = new GenerateProperty(propuslin.getItemClassProperties());
                cpi.execute();
                sb.append(cpi.getGeneratedPropertyCode());
                m_tabWidth = saveTabWIdth;
                                
                sb.append(se+se+"public void reactOnSelect()\n");
                sb.append(se+se+"{\n");
                sb.append(se+se+se+"// TODO Auto-generated method stub\n");
                sb.append(se+se+"}\n");
                sb.append("\n");
                sb.append(se+se+"public void reactOnToggle()\n");
                sb.append(se+se+"{\n");
                sb.append(se+se+se+"// TODO Auto-generated method stub\n");
                sb.append(se+se+"}\n");
                sb.append(se+"}\n");
                
            }
            // MENUNODEInfo items get text and text-plus-image constructors, the item properties,
            // and only a reactOnSelect stub.
            if(propuslin.m_dataType.equals("TREECollection") && propuslin.m_itemSuperClass != null && propuslin.m_itemSuperClass.equals("MENUNODEInfo"))
            {
            	String cpName = capitalizeProperty(name_);            		                        	
                sb.append(se+"// class >" + cpName + "Item<\n");
                sb.append(se+"public class " + cpName + "Item extends " + propuslin.m_itemSuperClass + "\n");
                sb.append(se+"{\n");                            		                        	
                sb.append(se+se+"public " + cpName + "Item(String text)\n");
                sb.append(se+se+"{\n");
                sb.append(se+se+se+"super(text);\n");
                sb.append(se+se+"}\n");
                sb.append("\n");
                sb.append(se+se+"public " + cpName + "Item(String text, String image)\n");
                sb.append(se+se+"{\n");
                sb.append(se+se+se+"super(text, image);\n");
                sb.append(se+se+"}\n");  
                
                int saveTabWIdth = m_tabWidth;
                m_tabWidth += saveTabWIdth;
                GenerateProperty cpi = new GenerateProperty(propuslin.getItemClassProperties());
                cpi.execute();
                sb.append(cpi.getGeneratedPropertyCode());
                m_tabWidth = saveTabWIdth;
                
                sb.append("\n");
                sb.append(se+se+"public void reactOnSelect()\n");
                sb.append(se+se+"{\n");
                sb.append(se+se+se+"// TODO Auto-generated method stub\n");
                sb.append(se+se+"}\n");
                sb.append(se+"}\n");
            }
            // Grid items get a plain item class holding the generated item properties.
            if (propuslin.m_dataType.equals("GRIDCollection") || propuslin.m_dataType.equals("TEXTGRIDCollection"))
            {
                String cpName = capitalizeProperty(name_);
                sb.append(se+"// class >" + cpName + "Item<\n");
                sb.append(se+"public class " + cpName + "Item\n");
                sb.append(se+"{\n");
                
                int saveTabWIdth = m_tabWidth;
                m_tabWidth += saveTabWIdth;
                GenerateProperty cpi = new GenerateProperty(propuslin.getItemClassProperties());
                cpi.execute();
                sb.append(cpi.getGeneratedPropertyCode());
                m_tabWidth = saveTabWIdth;
                
                if (sb.charAt(sb.length() - 1) == '\n')
                    sb.delete(sb.length() - 1, sb.length());
                sb.append(se+"}\n");                
           }if(propuslin.m_dataType.equals("PUSHLETInfo")){
               String type = propuslin.m_dataType;
               sb.append(se+"// property >" + name_ + "<\n");
               sb.append(se+m_memberQualifier + type +" " + prefix + name_ + " = new " + type + "(this);\n");
               if (m_propertiesWithinOneLine)
               {
                   sb.append(se+"public " + type + " get" + capitalizeProperty(name_) + "() { return " + prefix + name_ + "; }\n");
               }
               else
               {
                   sb.append(se+"public " + type + " get" + capitalizeProperty(name_) + "()\n");
                   sb.append(se+"{\n");
                   sb.append(se+se+"return " + prefix + name_ + ";\n");
                   sb.append(se+"}\n");
               }
            }else if(propuslin.m_dataType.equals("FLEXGRIDInfo")){
                String type = propuslin.m_dataType;
                sb.append(se+"// property >" + name_ + "<\n");
                sb.append(se+m_memberQualifier + type +" " + prefix + name_ + " = new " + type + "(this);\n");
                if (m_propertiesWithinOneLine)
                {
                    sb.append(se+"public " + type + " get" + capitalizeProperty(name_) + "() { return " + prefix + name_ + "; }\n");
                }
                else
                {
                    sb.append(se+"public " + type + " get" + capitalizeProperty(name_) + "()\n");
                    sb.append(se+"{\n");
                    sb.append(se+se+"return " + prefix + name_ + ";\n");
                    sb.append(se+"}\n");
                }
            }
             
              else if (propuslin.m_dataType.equals("GRIDCollection") || propuslin.m_dataType.equals("TEXTGRIDCollection")
                 || propuslin.m_dataType.equals("TREECollection") || propuslin.m_dataType.equals("DLMenu") 
                 || propuslin.m_dataType.equals("CONTROLLINEInfo") || propuslin.m_dataType.equals("REPORTInfo") 
                 || propuslin.m_dataType.equals("TABSUBPAGESInfo") || propuslin.m_dataType.equals("MULTISELECTInfo") 
                 || propuslin.m_dataType.equals("BUTTONLISTInfo") || propuslin.m_dataType.equals("COMBODYNValidValues") || propuslin.m_dataType.equals("ICONLISTInfo") 
                 || propuslin.m_dataType.equals("SUBCISPAGEInfo") || propuslin.m_dataType.equals("TABSELInfo")){
                // For TABSEL the field type is the subclass generated above, e.g. "tabs" with
                // prefix "m_" gives "TabsInfo m_tabs = new TabsInfo();".
                String type = propuslin.m_dataType;
                if(propuslin.m_dataType.equals("TABSELInfo")){
                    type = capitalizeProperty(name_) + "Info";
                }
                sb.append("\n");
                sb.append(se+"// property >" + name_ + "<\n");
                sb.append(se+m_memberQualifier + type +" " + prefix + name_ + " = new " + type + "();\n");
                if (m_propertiesWithinOneLine)
                {
                    sb.append(se+"public " + type + " get" + capitalizeProperty(name_) + "() { return " + prefix + name_ + "; }\n");                    
                }
                else
                {
                    sb.append(se+"public " + type + " get" + capitalizeProperty(name_) + "()\n");
                    sb.append(se+"{\n");
                    sb.append(se+se+"return " + prefix + name_ + ";\n");
                    sb.append(se+"}\n");                    
                }
                
            }
            else
            {
                // Plain properties get field, getter and setter. With "title", String, prefix
                // "m_", qualifier "protected " and one-line mode: "protected String m_title;",
                // "public String getTitle() { return m_title; }" and "public void setTitle(String
                // value) { m_title = value; }".
                sb.append(se+"// property >" + name_ + "<\n");
                if (propuslin.m_custom){
                    sb.append(se+m_memberQualifier + propuslin.m_dataType + " " + prefix + name_+"=new "+propuslin.m_dataType+"();\n");
                }else{
                    sb.append(se+m_memberQualifier + propuslin.m_dataType + " " + prefix + name_ + ";\n");
                }
                if (m_propertiesWithinOneLine)
                {
                    sb.append(se+"public " + propuslin.m_dataType + " get" + capitalizeProperty(name_) + "() { return " + prefix + name_ + "; }\n");
                    sb.append(se+"public void " + "set" + capitalizeProperty(name_) + "(" + propuslin.m_dataType + " value) { " + prefix + name_ + " = value; }\n");
                }
                else
                {
                    sb.append(se+"public " + propuslin.m_dataType + " get" + capitalizeProperty(name_) + "()\n");
                    sb.append(se+"{\n");
                    sb.append(se+se+"return " + prefix + name_ + ";\n");
                    sb.append(se+"}\n");
                    sb.append(se+"public void " + "set" + capitalizeProperty(name_) + "(" + propuslin.m_dataType + " value)\n");
                    sb.append(se+"{\n");
                    sb.append(se+se+prefix + name_ + " = value;\n");
                    sb.append(se+"}\n");
                    
                }
            }
        }

        /**
         * Text produced by this instance's last execute; null before execute has run.
         */
        public String getGeneratedPropertyCode()
        {
            return m_generatedPropertyCode;
        }
    }

    /**
     * Generates method stubs for method rows; isFirst switches from replacing m_generatedCode to
     * appending to it.
     */
    public class GenerateMethod implements ICommand
    {
        MethodLine[] m_methods;
        boolean isFirst = false;
        public GenerateMethod(MethodLine[] methods)
        {
            m_methods = methods;
        }

        /**
         * In normal mode all stubs share one buffer and the result replaces m_generatedCode. In
         * isFirst mode each stub gets a fresh buffer that _execute appends, so m_generatedCode
         * must already hold text, which onGenerateCodeFirstTime ensures by generating properties
         * first.
         */
        public void execute()
        {
            if(!isFirst)
            {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < m_methods.length; i++)
                {
                    _execute(m_methods[i].getName(), sb);
                }
                m_generatedCode = sb.toString();
            }
            else
            {
                for (int i = 0; i < m_methods.length; i++)
                {
                    StringBuffer sb = new StringBuffer();
                    _execute(m_methods[i].getName(), sb);
                }
            }
            m_lastCommand = this;
        }
        /**
         * Normalizes the name, appends a stub to sb and updates m_generatedCode. Dotted
         * findValidValuesFor names keep the prefix plus the capitalized last segment, e.g.
         * "findValidValuesForaddress.street" becomes "findValidValuesForStreet"; other names keep
         * the part after the last dot and then after the last "[*]", e.g. "rows.items[*].onClick"
         * becomes "onClick".
         */
        public void _execute(String name, StringBuffer sb)
        {
            if(name != null)
            {
                if (name.indexOf(".") >= 0 || name.indexOf("[*]") >= 0)
                {
                    if (name.indexOf("findValidValuesFor") == 0)
                    {
                        try
                        {
                            String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
                            String cpname = StringMgmt.toUpperCase(suffix.substring(0, 1)) + suffix.substring(1, suffix.length());
                            name = "findValidValuesFor" + cpname;
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else{
                        if(name.indexOf(".") >= 0){
                            name = name.substring(name.lastIndexOf(".") + 1, name.length());
                        }
                        if(name.indexOf("[*]") >= 0){
                            name = name.substring(name.lastIndexOf("[*]") + 3, name.length());
                        }
                    }
                }
            }
            String se = "";
            for (int i = 0; i < m_tabWidth; i++)
            {
                se += " ";
            }
            sb.append(se+"/** */\n");
            // findValidValuesFor methods return ValidValueLine[] with a single placeholder entry;
            // all others are void with an empty body.
            if (name.startsWith("findValidValuesFor"))
            {
                sb.append(se+"public ValidValueLine[] " + name + "()\n");
            }
            else
            {
                sb.append(se+"public void " + name + "()\n");
            }
            sb.append(se+"{\n");
            sb.append(se+se+"// TODO Auto-generated method stub\n");
            if (name.startsWith("findValidValuesFor"))
            {
                sb.append(se+se+" return new ValidValueLine[] { new ValidValueLine(\"TODO\") };\n");
            }
            sb.append(se+"}\n");
            sb.append("\n");
            // Outside isFirst mode the shared buffer is assigned after every stub, so the final
            // value equals what execute stores.
            if(isFirst)
                m_generatedCode += sb.toString();
            else
                m_generatedCode = sb.toString();            
            m_lastCommand = this;
        }
    }

    /**
     * Selects a method both in the source view and in the editor tree, then refreshes; any failure
     * is ignored.
     */
    public class ShowMethod implements ICommand
    {
        String m_name;

        public ShowMethod(String name)
        {
            m_name = name;
        }

        public void execute()
        {
            try
            {
                m_introspectedClass.selectLineForMethod(m_name);
                m_editor6.selectNodeForMethod(m_name);
                refreshParent();
            }
            catch (Throwable t)
            {
            }
        }
    }

    public TEXTGRIDCollection getSourceCodeLines()
    {
        return m_introspectedClass.getSourceCodeLines();
    }
    
    public EditorModel6 getEditor6()
    {
        return m_editor6;
    }

    public void setEditor6(EditorModel6 editor)
    {
        m_editor6 = editor;
    }

    public String[] findMethods()
    {
        return m_introspectedClass.findMethods();
    }

    public String[] findGetter()
    {
        return m_introspectedClass.findGetter();
    }

    public String[] findSetter()
    {
        return m_introspectedClass.findSetter();
    }      
    
    public TEXTGRIDCollection getProperties()
    {
        return m_properties;
    }

    public String getPrefix()
    {
        return m_prefix;
    }

    public boolean getPropertiesWithinOneLine()
    {
        return m_propertiesWithinOneLine;
    }

    public void setPrefix(String val)
    {
        m_prefix = val;
    }

    public void setPropertiesWithinOneLine(boolean val)
    {
        m_propertiesWithinOneLine = val;
    }

    public int getTabWidth()
    {
        return m_tabWidth;
    }

    public void setTabWidth(int val)
    {
        m_tabWidth = val;
    }

    public TEXTGRIDCollection getMethods()
    {
        return m_methods;
    }

    public String getGeneratedCode()
    {
        return m_generatedCode;
    }
    
    public void setGeneratedCode(String code){
        m_generatedCode=code;
    }
    /**
     * Simple mutable holder for one line of source text; buildProperties parses lines with the
     * introspected class's own CodeLine instead.
     */
    public class CodeLine{
        String m_line;
        public CodeLine(String line){
            m_line = line;
        }
        public String getLine(){
            return m_line;
        }
        public void setLine(String line){
            m_line = line;
        }
    }
    /**
     * Shows a selected property in the source view and in the editor tree. For nested fields it
     * loads the nested class file into the introspected class and keeps its text in values;
     * otherwise it reads the main file and switches back to it. The constructor already stores the
     * row in m_propertyInfo, which changes how the next updateCodeView proceeds.
     */
    public class ShowProperty implements ICommand
    {
        public ShowProperty(PropertyUsageLine propertyInfo)
        {
            m_propertyInfo = propertyInfo;
        }

        public void execute()
        {
            try
            {
            	// name and realClass are outer fields that onPropertySelected reads after this
            	// command runs.
            	name = m_propertyInfo.m_name;	            
	            String javaClass = m_lastProtocol.getJavaClassName();
	            realClass = javaClass.substring((javaClass.lastIndexOf(".")+1), javaClass.length());	                              	
            	
            	if(name.indexOf(".") > 0 && name.indexOf("[*]") <= 0)
            	{ 
            		// changeTo is the segment just before the last dot, e.g.
            		// "order.address.street" gives "address", and the nested file replaces the
            		// current file's simple name with "Address".
            		changeTo = name.substring(0, ((name.lastIndexOf("."))));            		
            		if(changeTo.indexOf(".") > 0)
            			changeTo = changeTo.substring(changeTo.lastIndexOf(".")+1, changeTo.length());
            		String equal = m_fileName.substring(m_fileName.lastIndexOf("/")+1,m_fileName.lastIndexOf("."));
            		String newFileValue = m_fileName.replaceAll(equal,capitalizeProperty(changeTo));            		
            		try
            		{
            			// Only the introspected content switches to the nested file; m_fileName
            			// and m_loaded still refer to the main class.
            			m_introspectedClass.loadFile(newFileValue);
            			values = FileManager.readTextFileIntoString(newFileValue);
            		}
            		catch(Throwable e)
            		{
            			// When the nested file cannot be loaded, an adapter template named after
            			// the nested class is seeded instead, under the protocol class's package;
            			// values receives the template lines without the package line.
            			String[] adapterTemplate = EditorTemplates.getInstance().getAdapterTemplate();
    	                String packn = null;
    	                if(javaClass.indexOf(".") > 0){
    	                    packn = javaClass.substring(0, javaClass.lastIndexOf("."));
    	                }
    	                for (int i = 0; i < adapterTemplate.length; i++)
    	                {
    	                   if(adapterTemplate[i].indexOf("$$className$$") > 0)
    	                    {
    	                        adapterTemplate[i] = adapterTemplate[i].substring(0, adapterTemplate[i].indexOf("$$className$$"))
    	                                            + capitalizeProperty(changeTo) + 
    	                                            adapterTemplate[i].substring(adapterTemplate[i].indexOf("$$className$$")+ "$$className$$".length(), adapterTemplate[i].length());
    	                    }  
    	                }
    	                String[] template=adapterTemplate;
    	                values="";
    	                if(packn!=null){
    	                    template = new String[adapterTemplate.length+1];
    	                    template[0]="package "+packn+";\n";
    	                    for(int i=0;i<adapterTemplate.length;i++){
    	                        template[i+1] = adapterTemplate[i];
    	                        values += adapterTemplate[i];
    	                    }
    	                }else{
    	                	for(int i = 0; i < adapterTemplate.length; i++)
    	                		values += adapterTemplate[i];	                	
    	                }
    	                m_introspectedClass.initWithTemplate(template, newFileValue);	                
            		}	            		
            	} 
            	else
            	{
            		try
            		{            			
            			// Non-nested properties read the main file's text; if that fails and
            			// m_fileName still names realClass's file, the in-memory source lines are
            			// joined instead.
            			values = FileManager.readTextFileIntoString(m_fileName);
            		}	              		            		
            		catch(Throwable e)
            		{
            			String[] separ = null;
            			if(m_fileName.indexOf(realClass+".java") > 0)
            			{
            				separ = m_introspectedClass.getSourceCodeLinesAsStrings();
            				values = "";
            				for(int i=0;i<separ.length;i++)
            				{
            					values+=separ[i];
            				}
            			}
            		}
	            	// m_fileName is pointed back at realClass; if it named another class before,
	            	// the main class is reloaded from disk, otherwise the loaded content just has
	            	// the property line selected.
	            	String compare = m_fileName.substring(m_fileName.lastIndexOf("/")+1,m_fileName.lastIndexOf("."));
            		m_fileName = m_fileName.replaceAll(compare, realClass);
            		if(!compare.equals(realClass)) {
	            		loadJavaClassFile(m_sourceDir,m_lastProtocol.getJavaClassName(),true);
            		}
	            	else
	            	{
	            		m_introspectedClass.selectLineForProperty(name); 	            		
	            	}	            		            		
            	}
	            	
	            // Item properties select a node under their collection, e.g. "grid.items[*].text"
	            // selects "text" under "grid"; other names are passed whole.
	            if(name.indexOf(".items[*]") > 0 || name.indexOf(".dspIts[*]") > 0)
	            {
	            	String property = name.substring(0,name.indexOf("."));
	            	name = name.substring(name.lastIndexOf(".")+1,name.length());	            	
	            	m_editor6.selectNodeForCollectionProperty(property,name);
	            }
	            else
	            {
	            	m_editor6.selectNodeForProperty(name);
	            }        	            
	            refreshParent();
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * Re-reads the stored editor configuration with the same qualifier rule as projectChanged;
     * needs m_editorConfig from an earlier projectChanged.
     */
    public void reactOnEditorConfigUpdate()
    {
        m_prefix = m_editorConfig.getPrefix();
        m_propertiesWithinOneLine = m_editorConfig.getOneLine();
        m_tabWidth = m_editorConfig.getTabWidth();
        m_memberQualifier = m_editorConfig.getMemberQualifier();
        if(!EditorConfig.MQ_PACKAGEVIS.equals(m_memberQualifier)){
                m_memberQualifier = m_memberQualifier + " ";
        } else {
                m_memberQualifier = "";
        }
    }

    /**
     * Whether the introspected source has unsaved changes, the same test save uses.
     */
    public boolean getChanged()
    {
        return m_introspectedClass.getChanged();
    }
    
    /**
     * Forwards tool exit to the editor and refreshes.
     */
    public void onToolExit(){
        m_editor6.onToolExit();
        this.refreshParent();
    }
}
