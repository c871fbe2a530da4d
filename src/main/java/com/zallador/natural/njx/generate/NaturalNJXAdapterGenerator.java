/*
 * Turns a Castor-parsed XML schema into Natural source text, either a page-adapter program or a
 * parameter data area. Both public generators call prepare, which resets the per-run sets and
 * walks the complex type "dataType" and the simple type "methodType". That walk fills adapterLines
 * with one entry per group or field, and adapterEvents with one entry per distinct enumerated
 * event not starting with "xci". The lines are then sorted case-insensitively on a key built from
 * the schema path, split into global and non-global lists, and rendered as DEFINE DATA, PROCESS
 * PAGE parameters, a commented event-handler skeleton and system-variable assignments. During the
 * walk, per-level arrays indexed by the current nesting depth describe the element path, and
 * AdapterLine constructors read them, so each line must be built while those arrays still describe
 * the element being parsed.
 */
package com.zallador.natural.njx.generate;

import com.zallador.cis.util.StringMgmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.exolab.castor.types.AnyNode;
import org.exolab.castor.xml.schema.Annotation;
import org.exolab.castor.xml.schema.AppInfo;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Facet;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.XMLType;
import org.exolab.castor.xml.schema.simpletypes.DecimalType;
import org.exolab.castor.xml.schema.simpletypes.StringType;

/** Generator to create a Natural Adapter from the CIS XML-Schema.
 *
 */
public class NaturalNJXAdapterGenerator {

    //-----------------------------------------------------------------------------------------------------------
    //--- Members ---------------------------------------------------------------------------------------------

    private boolean singleByte;
    /**
     * When set, makeNatNameUnique renames a few field names that clash under particular parent
     * names; for example, a VALUE field under LINECHARTVALUES becomes DATAVALUE.
     */
    private boolean kcheck;
    /**
     * When set, the page-close case of the event handler also lists nat:popup.end beside
     * nat:page.end and nat:browser.end.
     */
    private boolean natPopupEndMethod;

    /**
     * A non-empty value makes prepare add a level-1 dynamic field of that name bound to
     * nat:event.response; setNatEvent turns null into an empty string, which adds nothing.
     */
    private String natEvent; //initial event
    /**
     * A non-empty value adds a level-1 field of format (C) and a CV= clause on the PROCESS PAGE
     * statement, resolved through cisToNatName.
     */
    private String natCv = null; //initial control variable

    /**
     * Upper-cases the CIS names in the PROCESS PAGE parameters, the event names, the boolean edit
     * mask and every fixed text routed through appendEnglishMessage.
     */
    private boolean natUpperCase = false; //all generated coded in upper-case
    /**
     * Current complex-type nesting depth. getComplexTypeDetail raises it before visiting children
     * and lowers it afterwards, so direct children of dataType are parsed at level 1. It indexes
     * the ext* arrays and is the Natural level written for most lines.
     */
    private int level = 0;
    /**
     * Counts re-entries into group structures that are already in the set of visited structures;
     * once it passes maxrecursion, parseGroupStructure stops collecting children.
     */
    private int recursion = 0;
    /**
     * prepare resets this limit to 10 if it was set to zero or a negative value.
     */
    private int maxrecursion = 10;
    /**
     * Holds the error comment written after the parameter part once nesting reaches
     * MAXGROUPLEVELS; prepare resets it to empty for each run.
     */
    private String errorLevel99 = "";

    /**
     * Event values already turned into handler cases; a repeated enumeration value is skipped.
     */
    private HashSet<String> natEventSet = null; //hash for CIS-Event
    /**
     * Upper-case Natural names already handed out, stored as bare names, ".NAME" or "PARENT.NAME";
     * makeNatNameUnique checks them before accepting a name.
     */
    private HashSet<String> natNamesSet = null; //hash for natural names
    /**
     * Group structure objects seen during the walk; meeting one again counts as a recursion level.
     */
    private HashSet<Object> natRerursionSet = null; //hash for recursion
    /**
     * Decimal character placed in generated N and P formats; any value other than '.' also writes
     * an OPTIONS DC line.
     */
    private char natDC = '.'; //DC setting

    /**
     * MAXGROUPLEVELS caps the nesting depth, MAXARRAYS sizes the per-level arrays so that index 99
     * is still valid, and MAXDIMARRAYS bounds array nesting and the subscripts that cisToNatName
     * reads.
     */
    private static final int MAXGROUPLEVELS = 99;
    private static final int MAXARRAYS = 100;
    private static final int MAXDIMARRAYS = 3;

    /**
     * Per-level state of the current path: slot i holds the Natural name, schema element name,
     * array annotation string and maxOccurs of the element last parsed at level i. Slots deeper
     * than the current level keep values from earlier branches until they are overwritten.
     */
    private String[] extVarNatName = new String[MAXARRAYS];
    private String[] extVarCisName = new String[MAXARRAYS];
    private String[] extNatArray = new String[MAXARRAYS];
    private int[] extVarArray = new int[MAXARRAYS];

    /**
     * Rebuilt by prepare on each run; because they are sets, the generators copy and sort them
     * before writing any output.
     */
    private HashSet<AdapterLine> adapterLines = null;
    private HashSet<AdapterEvent> adapterEvents = null;

    /**
     * When true, messages and warnings are echoed to standard output.
     */
    private boolean printLog = false;

    //Error list
    private ArrayList<NaturalNJXAdapterGenerationMessage> errorList = new ArrayList<>();

    /**
     * Marker groupSize for an element annotated as a Natural two-dimensional array; setDimArray
     * turns it into "(1:*,1:*)".
     */
    private final int NAT_TWO_DIM_ARRAY = -2;

    /**
     * Data-area name set through setDataarea; when it is non-blank, the adapter declares its
     * parameters with a USING clause instead of listing them.
     */
    private String natdataarea = null;

/**
 * Both orderings ignore case; sortName comes from getSortName, which may add a leading '+'.
 */
private final Comparator<AdapterLine> bySortName = Comparator.comparing(AdapterLine::getSortName, String::compareToIgnoreCase);
private final Comparator<AdapterEvent> byEventName = Comparator.comparing(AdapterEvent::getEventName, String::compareToIgnoreCase);

    //NJX Header
    private static final String HEADER_ROBEGIN = " /*<RO>>";
    private static final String HEADER_ROEND = " /*<<RO>";

    //Program parts...
    private ArrayList<AdapterLine> nonglobalLines = new ArrayList<AdapterLine>();
    private ArrayList<AdapterLine> globalLines = new ArrayList<AdapterLine>();

    //-----------------------------------------------------------------------------------------------------------
    //--- Methods ---------------------------------------------------------------------------------------------

    /**
     * Generates the Natural Adapter Object and returns it.
     */
    public final String generateAdapter(Schema schema, String cisApplication, String cisAdapter) {
    	// Clearing here makes getErrorList report only the messages from this run.
    	errorList.clear();
    	
        if (printLog) {
            System.out.println("\nNatural Adapter generation for: " + cisAdapter + ".");
            System.out.println("CIS Application.............: " + cisApplication + ".");
        }

        // prepare rebuilds the line and event sets from the schema, so one generator can be reused
        // for another schema.
        prepare(schema);

        // The sets have no defined order. Sorting by sortName, which is built from the schema
        // path, puts lines in path order: a group's path is a prefix of its members' paths and
        // sorts ahead of them.
        AdapterLine[] tmpAdapterLines = adapterLines.toArray(new AdapterLine[0]);
        AdapterEvent[] tmpAdapterEvents = adapterEvents.toArray(new AdapterEvent[0]);
        //Sort Lines
        Arrays.sort(tmpAdapterLines, bySortName);
        //Sort Events
        Arrays.sort(tmpAdapterEvents, byEventName);

        // Must run before genPreamble and genDefineDataAdapter, because both read globalLines and
        // nonglobalLines.
        divideIntoGlobalAndNonglobal(tmpAdapterLines);

        StringBuilder fullAdapter = new StringBuilder();

        // program header
        fullAdapter.append( genPreamble( tmpAdapterLines ) );

        fullAdapter.append( 
        genDefineDataAdapter(tmpAdapterLines) );

        //process page part
        fullAdapter.append("*").append('\n');
        fullAdapter.append("/*(").append(" PROCESS PAGE").append('\n');
        fullAdapter.append("PROCESS PAGE");
        // The CV clause names the configured control variable as resolved by cisToNatName.
        if ( ( natCv != null ) && natCv.length() > 0 ) {
            fullAdapter.append(" (CV="). append(cisToNatName(natCv) ).append(")");
        }
        // Addresses the page as U'/application/adapter'.
        fullAdapter.append(" U'/").append(cisApplication).append('/').append(cisAdapter).append('\'');

        // With no lines at all, the statement ends after the page name; otherwise a WITH
        // PARAMETERS block lists each field as a NAME/VALUE pair.
        if ( (tmpAdapterLines.length ) > 0 ) {
            fullAdapter.append(" WITH").append('\n');
            fullAdapter.append("PARAMETERS").append('\n');

            for (AdapterLine glaLine : globalLines) {
                // Groups and control variables are not passed as parameters. isGroup is tested
                // first because group lines never get a field format, and isControlVariable reads
                // that format.
                if (!glaLine.isGroup() && !glaLine.isControlVariable() ) {
                	fullAdapter.append(" NAME ");

                    String glaCisName = glaLine.getCisName();
                    if (natUpperCase) {
                        glaCisName = StringMgmt.toUpperCase(glaCisName);
                    }

                    // splittEventName quotes the name as a U'...' literal and spreads names longer
                    // than 60 characters across continuation lines.
                    fullAdapter.append(splittEventName(glaCisName)).append('\n');
                    // Example: a field DUE under a level-1 unbounded group ORDERS, typed
                    // dateString, gives "  VALUE ORDERS.DUE(*) (EM=YYYYMMDD)".
                    fullAdapter.append("  VALUE ").append(glaLine.getNatName()).append( glaLine.getNatDimension() ).append( getEmCv(glaLine) ).append('\n');
                }
            }

            // Non-global lines follow the global ones, the same order that genPreamble uses for
            // its parameter list.
            for (AdapterLine anonGlaLine : nonglobalLines) {
                if (!anonGlaLine.isGroup() && !anonGlaLine.isControlVariable() ) {
                	fullAdapter.append(" NAME ");

                    String nonGlaCisName = anonGlaLine.getCisName();
                    if (natUpperCase) {
                        nonGlaCisName = StringMgmt.toUpperCase(nonGlaCisName);
                    }

                    fullAdapter.append(splittEventName(nonGlaCisName)).append('\n');
                    fullAdapter.append("  VALUE ").append(anonGlaLine.getNatName()).append( anonGlaLine.getNatDimension() ).append( getEmCv(anonGlaLine) ).append('\n');
                }
            }

            fullAdapter.append("END-PARAMETERS").append('\n');
        } else {
        	fullAdapter.append('\n');
        }

        fullAdapter.append("/*)").append(" END-PROCESS").append('\n');

        fullAdapter.append("*").append('\n');

        //Event handler part
        fullAdapter.append("/*/*(")
            .append(" DEFINE EVENT HANDLER").append('\n')
            .append("* ").append("DECIDE ON FIRST *PAGE-EVENT\n")
            .append("* ");
        //Popup end is only handled as page end event on request
        if ( natPopupEndMethod ) {
        	appendEnglishMessage(fullAdapter, " VALUE U'nat:page.end', U'nat:browser.end', U'nat:popup.end'\n");
        }
        else {
        	appendEnglishMessage(fullAdapter, " VALUE U'nat:page.end', U'nat:browser.end'\n");
        }

        fullAdapter.append("* ");
        appendEnglishMessage(fullAdapter, "  /* Page closed.");
        fullAdapter.append('\n')
            .append("* ").append("  IGNORE\n");

        //Event Cases
        for (int i = 0; i < tmpAdapterEvents.length; i++) {
            // One VALUE case per distinct event, in name order. Event names are already quoted
            // literals, and long ones continue on lines starting "*   " from splittCisEventName.
            // getSimpleTypeDetail sets an empty message, so schema events take the shorter form.
            AdapterEvent tmpAdapterEvent = tmpAdapterEvents[i];
            if (tmpAdapterEvent.getMsg().length() > 0) {
            	fullAdapter.append("* ")
                    .append(" VALUE ").append(tmpAdapterEvent.getEventName()).append(' ').append(tmpAdapterEvent.getMsg()).append('\n');
            } else {
            	fullAdapter.append("* ").append(" VALUE ").append(tmpAdapterEvent.getEventName()).append('\n');
            }
            fullAdapter.append("* ").append("  PROCESS PAGE UPDATE FULL") .append('\n');
        }

        // Events not listed fall through to NONE VALUE and get a plain PROCESS PAGE UPDATE.
        fullAdapter.append("* ")
            .append(" NONE VALUE\n").append("* ");
        appendEnglishMessage(fullAdapter, "  /* Unhandled events.\n");
        fullAdapter.append("* ").append("  PROCESS PAGE UPDATE\n")
            .append("* ").append("END-DECIDE\n")
            .append("/*/*)").append(" END-HANDLER").append('\n');

        fullAdapter.append("*").append('\n');

        //Assignments for SysVar
        boolean localBegin = true;

        // Builds an UPDATE LOCAL block that assigns each field to its system variable, but only
        // for lines carrying both natsysvar and natsysio=true. The header is written at the first
        // such line, and the footer only if a header was written.
        for(int i = 0; i < tmpAdapterLines.length; i++) {
            AdapterLine tmpAdapterLine = tmpAdapterLines[i];
            //print only SysVar with natsysio set
            if ((tmpAdapterLine.getNatSysVar() != null) && (tmpAdapterLine.getNatSysIo())) {
                if (localBegin) {
                	fullAdapter.append("/*(").append(" UPDATE LOCAL").append('\n');
                    localBegin = false;
                }

                fullAdapter.append(tmpAdapterLine.getNatSysVar()).append(" := ").append(tmpAdapterLine.getNatFieldName()).append('\n');
            }
        }

        if (!localBegin) {
        	fullAdapter.append("/*)").append(" END-UPDATE").append('\n');
        }

        //Program end
        fullAdapter.append("END").append(HEADER_ROEND).append('\n');        

        return fullAdapter.toString();
    }

    /**
     * Generates the parameter data area (PDA).
     */
    
    public final String generatePDA(Schema schema, String cisApplication, String cisAdapter) {
    	// Same collection and sorting as generateAdapter, but the output is only a parameter data
    	// area: two header comment lines naming the layout, then the DEFINE DATA PARAMETER block
    	// from genDefineDataPDA.
    	errorList.clear();
    	
        prepare(schema);

        AdapterLine[] tmpAdapterLines = adapterLines.toArray(new AdapterLine[0]);
        // Events are collected and sorted here too, although the PDA text does not contain them.
        AdapterEvent[] tmpAdapterEvents = adapterEvents.toArray(new AdapterEvent[0]);

        //Sort Lines case insensitive
        Arrays.sort(tmpAdapterLines, bySortName);

        //Sort Events case insensitive
        Arrays.sort(tmpAdapterEvents, byEventName);

        // genDefineData reads nonglobalLines and globalLines, so the split must happen first.
        divideIntoGlobalAndNonglobal(tmpAdapterLines);

        StringBuilder fullPDA = new StringBuilder();
        
        fullPDA.append("/** Parameter Data Area generated by Natural for Ajax").append( HEADER_ROBEGIN).append('\n');
        fullPDA.append("/** layout <:link " + cisApplication + "/" + cisAdapter + ">.").append('\n');
        fullPDA.append("/*").append('\n');

        //Data-Area
        fullPDA.append( genDefineDataPDA(tmpAdapterLines) );

        fullPDA.append(HEADER_ROEND).append("\n");

        return fullPDA.toString();
    }

    /** 
     * Set initial members and collect the lines and events from the schema.
     */
    
    private void prepare(Schema schema) {
        //Set recursion size in case the value is not greater than zero
        if(maxrecursion <= 0) {
        	// A zero or negative limit from setMaxrecursion falls back to 10 before the walk
        	// starts.
        	maxrecursion = 10;
        }

        // Fresh sets for each run, so the names and events of an earlier schema cause no renames
        // or skipped events here.
        natEventSet = new HashSet<>();
        natNamesSet = new HashSet<>();
        natRerursionSet = new HashSet<>();
        errorLevel99 = "";

        adapterLines = new HashSet<>();
        adapterEvents = new HashSet<>();

        //Add Natural Event variable
        if (natEvent != null && natEvent.length() > 0) {
        	// The event-response field is built before the schema walk, so its name is registered
        	// first and a schema field with the same name is renamed instead. singleByte picks
        	// alphanumeric (A) instead of Unicode (U) for the dynamic format.
        	String dataType = "U";
        	StringBuilder msg = new StringBuilder();
        	
        	if(singleByte)
	        	dataType = "A";

            //Add natEvent to Lines
            AdapterLine anAdapterLine = new AdapterLine(makeNatNameUnique(natEvent, msg), "nat:event.response");
            anAdapterLine.setNatFieldFormat( "(" + dataType + ") DYNAMIC" );
            anAdapterLine.setMsg(msg);

            adapterLines.add(anAdapterLine);
        }

        if (natCv != null &&  natCv.length() > 0) {
        	StringBuilder msg = new StringBuilder();
        	
            // The control-variable line uses the configured name for both its Natural and CIS
            // names and is not registered in natNamesSet. Its (C) format makes isControlVariable
            // true, so it is declared but not passed as a page parameter.
            AdapterLine anAdapterLine = new AdapterLine(natCv, natCv);
            anAdapterLine.setNatFieldFormat( "(C)");
            anAdapterLine.setMsg(msg);

            adapterLines.add(anAdapterLine);
        }

        // Navigate through Schema
        navigateXSD(schema);
    } 
    //prepare

    /**
     * Generate comment part, parameters and data definitions for the program object.
     */
    
    private String genPreamble(AdapterLine[] tmpAdapterLines ) {
        // Builds the comment header: a prototype line, then a commented PROCESS PAGE USING line
        // followed by the Natural names of the non-group parameters, wrapped onto further lines
        // that start with "*".
        StringBuilder preamble = new StringBuilder();

        //Program header
        preamble.append("* PAGE1: PROTOTYPE").append(HEADER_ROBEGIN).append('\n');
        preamble.append("* PROCESS PAGE USING 'XXXXXXXX'");

        if ( tmpAdapterLines.length > 0 ) {
            StringBuilder parameterLine = new StringBuilder();

            // " WITH" is written once, before the first listed line; if no line qualifies, the
            // statement ends with a bare newline.
            boolean firstWith = true;

            for (AdapterLine globalLine : globalLines ) {
                if (firstWith) {
                    preamble.append(" WITH\n");
                    parameterLine.append('*');
                    firstWith = false;
                }
   
                if (!globalLine.isGroup() ) {
                    // A line is flushed when adding the next name and dimension would pass 71
                    // characters. The separating space is not counted, so a line can reach 72: a
                    // 60-character line plus "CUSTOMER" and "(*)" totals 71, which is not over the
                    // limit, and appending gives 72 characters.
                    if ((parameterLine.length() + globalLine.getNatName().length() + globalLine.getNatDimension().length()) > 71) {
                        preamble.append( parameterLine).append('\n');
                        parameterLine.delete(0, parameterLine.length());
                        parameterLine.append('*');
                    }

                    parameterLine.append(' ').append( globalLine.getNatName() ).append( globalLine.getNatDimension() );
                }
            }
            
            
            for (AdapterLine nonGlobalLine : nonglobalLines ) {
             // Non-global lines bound to a system variable are left out because the adapter
             // declares them LOCAL; global lines are not filtered this way.
             if (nonGlobalLine.getNatSysVar() == null) {
                if (firstWith) {
                    preamble.append(" WITH\n");
                    parameterLine.append('*');
                    firstWith = false;
                }
  
                if (!nonGlobalLine.isGroup() ) {
                    if ((parameterLine.length() + nonGlobalLine.getNatName().length() + nonGlobalLine.getNatDimension().length()) > 71) {
                    	preamble.append( parameterLine).append('\n');
                        parameterLine.delete(0, parameterLine.length());
                        parameterLine.append('*');
                    }

                    parameterLine.append(' ').append( nonGlobalLine.getNatName() ).append( nonGlobalLine.getNatDimension() );
                }
              }
            }
            
            preamble.append( parameterLine ).append('\n');
        }
        else {        	
        	preamble.append('\n');
        }

        return preamble.toString();
    }

    
    /**
     * Calling genDefineData with pda true omits the PARAMETER keyword, the section markers and the
     * LOCAL part, so this method adds the opening and END-DEFINE lines itself.
     */
    private String genDefineDataPDA( AdapterLine[] tmpAdapterLines){
    	StringBuilder data = new StringBuilder();

        data.append("DEFINE DATA PARAMETER\n").append( genDefineData( tmpAdapterLines, true ) ).append("END-DEFINE\n");

        return data.toString();
    }

    
    /**
     * With a data area configured, the parameters come from a USING clause and only the LOCAL
     * system-variable block is generated inline. DConItself is true here because no OPTIONS DC
     * line has been written yet.
     */
    private String genDefineDataAdapter( AdapterLine[] tmpAdapterLines){
    	StringBuilder data = new StringBuilder();
    	if (natdataarea != null && !natdataarea.isBlank()) {
    		data.append("DEFINE DATA PARAMETER\n");
    		data.append("/*( PARAMETER\n");
    		data.append("USING "+ natdataarea + "\n");
    		data.append("/*) END-PARAMETER\n");
    		data.append(addLocalSystemVars(tmpAdapterLines, true));
    		data.append("END-DEFINE\n");
    	}
    	else {
    		// Without a data area, genDefineData writes the whole DEFINE DATA block, including
    		// END-DEFINE.
    		data.append( genDefineData(tmpAdapterLines, false) );
    	}

        return data.toString();
    }

    
    private void addGlobals(StringBuilder buffer) {
        for (AdapterLine glaLine : globalLines ) {
            //check for comment
            if (glaLine.getNatComment() != null) {
            	buffer.append("/* ").append(glaLine.getNatComment()).append('\n');
            }

            if (glaLine.isGroup()) {
                // A '+' prefix marks an application-independent variable, which may not be a
                // group; the error goes into the output as a comment.
                if (glaLine.getNatFieldName() != null && glaLine.getNatFieldName().startsWith("+") ) {
                	appendEnglishMessage(buffer, "/* Error: Group name starts with wrong character (+).\n");
                }

                buffer.append( glaLine.getLevel() ).append(' ').append( glaLine.getNatName() );
                if (glaLine.getDimArray().length() > 0 ) {
                	buffer.append(' ').append( glaLine.getDimArray() );
                }

                buffer.append('\n');
            } else {
            	buffer.append( glaLine.getLevel() ).append(' ').append( glaLine.getNatFieldName() ).append(' ').append( glaLine.getNatFieldFormat() ).append('\n');
            }
        }
    }

    
    private void divideIntoGlobalAndNonglobal( AdapterLine[] tmpAdapterLines ) {
        // Relies on the sorted order: a global line switches into global mode, and the lines after
        // it stay global until a level-1 line that is not global or that carries a system
        // variable. Example: sorted lines A (level 1, natglobal true), A.B (level 2, no
        // annotation) and C (level 1) put A and A.B in globalLines and C in nonglobalLines. A
        // level-1 global line with a system variable is itself non-global, because the second test
        // runs after the first.
        boolean global = false;

        globalLines.clear();
        nonglobalLines.clear();

        for (AdapterLine tmpAdapterLine : tmpAdapterLines ) {
            if (tmpAdapterLine.isGlobal()) {
                global = true;
            }

            if ((tmpAdapterLine.getLevel() == 1) && (!tmpAdapterLine.isGlobal() || ( tmpAdapterLine.getNatSysVar() != null )) ) {
                global = false;
            }

            if ( global ) {
            	globalLines.add(tmpAdapterLine);
            }
            else {
            	nonglobalLines.add(tmpAdapterLine);

            }
        }
    }

    /**
     * Shared writer of the data definition for both outputs. Only nonglobalLines are iterated; the
     * global lines are written in one piece by addGlobals when the first line without a system
     * variable is reached.
     */
    private String genDefineData(AdapterLine[] tmpAdapterLines, boolean pda) {
    	StringBuilder defineData = new StringBuilder();

        if (tmpAdapterLines.length > 0) {
            boolean firstMain = true;
            // DConItself stays true until an OPTIONS DC line is written and is passed on to
            // addLocalSystemVars, so that line appears at most once.
            boolean DConItself = true;

            // firstInd and inInd track the INDEPENDENT block for '+' variables. It is opened at
            // the first level-1 '+' line and closed at the next line without '+', or after the
            // loop.
            boolean firstInd = true;
            boolean inInd = false;

            //Start data definition
            if (!pda && (natdataarea == null || natdataarea.isBlank())) {
            	defineData.append("DEFINE DATA");
            } 
            for (AdapterLine tmpAdapterLine : nonglobalLines) {
                //No SysVar
            	if (tmpAdapterLine.getNatSysVar() == null) {
                    // Info and error comments collected while naming or typing this line are
                    // placed directly above its declaration.
                    if (tmpAdapterLine.getMsg().length() > 0) {
                    	defineData.append( tmpAdapterLine.getMsg() );
                    }

                    // Work done once, at the first line without a system variable: the PARAMETER
                    // keyword, the DC option, the PDA warning about natglobal, all global lines
                    // and the start marker of the parameter section.
                    if (firstMain) {
                        firstMain = false;

                        //Paramterbereich
                        if (!pda) {
                        	defineData.append(" PARAMETER\n");
                        }

                        //Set DC if not default
                        if (natDC != '.' && DConItself) {
                            DConItself = false;

                            defineData.append("* OPTIONS DC=").append(natDC).append('\n');
                        }
                        
                        if (pda && !globalLines.isEmpty() ) {
                        	appendEnglishMessage(defineData, "/* Warning: njx:natglobal attribute is ignored for PDAs.\n");                        	
                        }
                        
                        //Global field descriptions
                        addGlobals( defineData );

                        if (! pda) {
                        	defineData.append("/*(").append(" PARAMETER").append('\n');
                        }
                    }

                    //Independent
                    if (tmpAdapterLine.getNatFieldName() != null && tmpAdapterLine.getNatFieldName().startsWith("+") ) {
                        if (pda) {
                        	appendEnglishMessage(defineData, "/* Error: An application-independent variable is currently not supported for PDAs.\n");
                            cisAddMessage('E', "Application-independent variable(s) in layouts with dataareas are currently not supported.");
                            continue;
                        } else {
                            if ((tmpAdapterLine.getLevel() == 1) && firstInd) {
                            	defineData.append("/*(").append(" INDEPENDENT\n");
                                firstInd = false;
                                inInd = true;
                            }

                            if (tmpAdapterLine.getLevel() != 1) {
                            	appendEnglishMessage(defineData, "/* Error: An application-independent variable must be defined at Level 1.\n");
                            }
                        }
                    } else if (inInd) {
                        //End Independent part
                    	defineData.append("/*)").append(" END-INDEPENDENT").append('\n');
                        inInd = false;
                    }

                    //check for comment
                    if (tmpAdapterLine.getNatComment() != null) {
                    	defineData.append("/* ").append( tmpAdapterLine.getNatComment() ).append('\n');
                    }

                    // Groups print their Natural name and bounds; fields print their field name
                    // and a format that already includes the bounds.
                    if (tmpAdapterLine.isGroup()) {
                        //Cannot start with + for groups
                        if (tmpAdapterLine.getNatFieldName() != null && tmpAdapterLine.getNatFieldName().startsWith("+") ) {
                        	appendEnglishMessage(defineData, "/* Error: Group name starts with wrong character (+).\n");
                        }

                        defineData.append( tmpAdapterLine.getLevel() ).append(' ').append( tmpAdapterLine.getNatName() );
                        if (tmpAdapterLine.getDimArray().length() > 0 ) {
                        	defineData.append(' ').append( tmpAdapterLine.getDimArray() );
                        }

                        defineData.append('\n');
                    } else {
                    	defineData.append( tmpAdapterLine.getLevel() ).append(' ').append( tmpAdapterLine.getNatFieldName() ).append(' ').append( tmpAdapterLine.getNatFieldFormat() ).append('\n');
                    }
                }
            }

            //End Independent part
            if (inInd) {
                // Closes an INDEPENDENT block that was still open when the last line was written.
                defineData.append("/*)").append(" END-INDEPENDENT").append('\n');
            }

            // End Parameter part
            if (!firstMain && !pda) {
            	// The parameter end marker is written only if the first-line work ran and opened
            	// the section.
            	defineData.append("/*)").append(" END-PARAMETER").append('\n');
            }

            // errorLevel99 is empty unless the nesting limit was reached, so normally nothing is
            // appended.
            appendEnglishMessage(defineData, errorLevel99);
            
            // The adapter form continues with the LOCAL system variables and closes with
            // END-DEFINE; genDefineDataPDA closes the PDA form itself.
            if (! pda ) {
	            //Local AdapterLines part if a SysVar is used
	        	defineData.append( addLocalSystemVars(tmpAdapterLines, DConItself) );
	        	defineData.append("END-DEFINE").append('\n');
            }
        }

        return defineData.toString();
    }

    /** Generate LOCAL data definition for system variable(s) used by an adapter layout.
     * 
     * @param tmpAdapterLines the sorted adapter lines
     * @param DConItself whether the DC option still has to be written
     * @return string building the LOCAL data definition
     */
    private String addLocalSystemVars( AdapterLine[] tmpAdapterLines, boolean DConItself) {
    	// Declares each line that has a natsysvar annotation as a LOCAL variable initialised from
    	// that system variable, in sorted order, and writes the block header at the first such
    	// line. Both the inline and the data-area adapter paths use it. DConItself is a copy, so
    	// clearing it here does not affect the caller.
    	StringBuilder localVars = new StringBuilder();
        boolean firstMain = true;
        for (int i = 0; i < tmpAdapterLines.length; i++) {
            AdapterLine tmpAdapterLine = tmpAdapterLines[i];

            //ONLY SysVar
            if ((tmpAdapterLine.getNatSysVar() != null) ) {
                //Main local area
                if (firstMain) {
                    firstMain = false;

                    localVars.append("/*(").append(" LOCAL").append('\n');
                    localVars.append("LOCAL").append('\n');

                    //Set DC if not default
                    if (natDC != '.' && DConItself) {
                        DConItself = false;
                        localVars.append("* OPTIONS DC=").append(natDC).append('\n');
                    }
                }

                //check for comment
                if (tmpAdapterLine.getNatComment() != null) {
                    localVars.append("/* ").append(tmpAdapterLine.getNatComment()).append('\n');
                }

                // Naming and typing messages go directly above the declaration they concern.
                if (tmpAdapterLine.getMsg().length() > 0) {
                    localVars.append( tmpAdapterLine.getMsg() );
                }

                // Group lines have no field format, so they are declared with their Natural name
                // and bounds; fields use their field name and format. Both end with the INIT
                // clause.
                if (tmpAdapterLine.isGroup()) {
                    //Group
                    localVars.append( tmpAdapterLine.getLevel() ) .append(' ') .append( tmpAdapterLine.getNatName() ).append(' ') .append(tmpAdapterLine.getDimArray() );
                    localVars.append(" INIT <").append(tmpAdapterLine.getNatSysVar()).append(">\n");
                } else {
                    //Fields
                    localVars.append( tmpAdapterLine.getLevel() ).append(' ').append( tmpAdapterLine.getNatFieldName() ).append(' ').append( tmpAdapterLine.getNatFieldFormat() );
                    localVars.append(" INIT <").append(tmpAdapterLine.getNatSysVar()).append(">\n");
                }
            }
        }

        if (!firstMain) {
            localVars.append("/*)").append(" END-LOCAL").append('\n');
        }
        return localVars.toString();
    }

    /**
     * Generate EditMask and Control Variable.
     */
    
    private String getEmCv(AdapterLine adapterLine) {
        // Builds the optional "(EM=... CV=...)" suffix of a VALUE line. Example: edit mask
        // EM=YYYYMMDD with a natcv that resolves to CTRL gives " (EM=YYYYMMDD CV=CTRL)". With no
        // mask and no natcv, emCv is the one-character string " ", so the method returns "".
        String cv = "";
        String msg = "";
        String currCv = adapterLine.getNatCv();

        if (currCv != null && currCv.length() > 0) {
            String natCv = this.cisToNatName(currCv);

            // An unresolved control variable is recorded as an error, and its raw name is kept in
            // the clause. A Natural comment with the message is appended after the closing
            // parenthesis.
            if (natCv.length() == 0) {
                msg = "Control variable '" + currCv + "' not defined.";

                cisAddMessage('E', msg);

                cv = "CV=" + currCv;
                msg = " /* " + msg;
            } else {
                cv = "CV=" + natCv;
            }
        }

        String emCv = adapterLine.getEditMask() + " " + cv;

        if (emCv.length() <= 1) {
            return "";
        }

        // trim drops the separating space when one part is empty, so a mask alone gives "
        // (EM=HHIISS)".
        return " (" + emCv.trim() + ")" + msg;
    }

    /**
     * Looking for dataType and methodType. Used for Events.
     */
    
    private void navigateXSD(Schema schema) {
        //get DataType from schema
        for (ComplexType tmpComplexType : (Collection<ComplexType>) (Collection) schema.getComplexTypes()) {
            // Castor returns untyped collections, so they are cast through a raw Collection. Only
            // the complex type named "dataType" supplies lines.
            if (tmpComplexType.getName().equals("dataType")) {
                getComplexTypeDetail(tmpComplexType);
            }
        }

        //get methodType from schema
        for (SimpleType tmpSimpleType : (Collection<SimpleType>) (Collection) schema.getSimpleTypes()) {
            // Only a "methodType" defined by restriction supplies events, taken from its
            // enumeration facets.
            if (tmpSimpleType.getName().equals("methodType") && (tmpSimpleType.getDerivationMethod().equals("restriction")) ) {
                getSimpleTypeDetail(tmpSimpleType);
            }
        }
    }

    private void getSimpleTypeDetail(XMLType xmlType) {
        // Each distinct facet value becomes one AdapterEvent unless the whole value matches
        // "xci.*", that is, it starts with "xci". Duplicates are caught by natEventSet before the
        // prefix test. Each name is quoted and split by splittCisEventName, then upper-cased if
        // requested.
        if (xmlType.isSimpleType()) {
        	SimpleType tmpSimpleType = (SimpleType) xmlType;
        	
            Enumeration aEnumeration = tmpSimpleType.getLocalFacets();

            while (aEnumeration.hasMoreElements()) {
            	Facet tmpFacet = (Facet) aEnumeration.nextElement();
            	
                if (!natEventSet.contains(tmpFacet.getValue())) // hash for Event
                {
                    natEventSet.add(tmpFacet.getValue());
                }
                else
                	continue;
                
                // Add CIS-Events only
                if (!tmpFacet.getValue().matches("xci.*")) {
                    String msg = "";
                    
                    if (recursion <= maxrecursion) {
                    	AdapterEvent anAdapterEvent = new AdapterEvent();
                    	
                        //Split long CIS-Events
                        String tmpMlName = splittCisEventName(tmpFacet.getValue());
                        if ( natUpperCase ) {
                        	tmpMlName = StringMgmt.toUpperCase(tmpMlName);
                        }
                        anAdapterEvent.setEventName(tmpMlName);

                        anAdapterEvent.setMsg(msg);
                        adapterEvents.add(anAdapterEvent);
                    }
                }
            }
        }
    }

    private void getComplexTypeDetail(XMLType xmlType) {
        // Raises level before visiting the particles of the complex type, so each child is parsed
        // at its own depth, and lowers it again afterwards. The depth error is recorded when a
        // type finishes at exactly MAXGROUPLEVELS.
        if (xmlType.isComplexType()) {
        	level++;

        	ComplexType tmpComplexType = (ComplexType) xmlType;
        	Enumeration aEnumeration = tmpComplexType.enumerate();
        	
            while (aEnumeration.hasMoreElements()) {
            	parseGroupStructure(aEnumeration.nextElement());
            }
            
            if ( level == MAXGROUPLEVELS ) {
                errorLevel99 = "/* Error: More then 99 Level. Data definition has been truncated.\n";

                cisAddMessage('E', "More then 99 Level. Data definition has been truncated.");
            }

            level--;
        }
    }

    private void parseGroupStructure(Object groupStructure) {
    	// myRecursionForDiff keeps the recursion count that this call produced, so the exit step
    	// undoes only its own increment.
    	int myRecursionForDiff = 0;
    	// Default string format letter: U, or A in single-byte mode.
    	String dataType = "U";
    	String recErrorLevel = "";
    	
        if (singleByte)
        	dataType = "A";

        //recursion test
        if (natRerursionSet.contains(groupStructure)) {
            recursion++;
            if (recursion == (maxrecursion + 1)) {
                recErrorLevel = "/* Info: More then " + maxrecursion + " Recursion Level. Data definition has been truncated.\n";

                cisAddMessage('I', "More then " + maxrecursion + " Recursion Level. Data definition has been truncated.");
            }

            myRecursionForDiff = recursion;
        } else {
            natRerursionSet.add(groupStructure);
        }

        if (groupStructure instanceof Group) {
        	Group tmpGroup = (Group) groupStructure;
        	Enumeration aEnumeration = tmpGroup.enumerate();

            //doppelte Parser-Schleife hier
            int numberOfItems = 0;

            while(aEnumeration.hasMoreElements() && (level <= MAXGROUPLEVELS) && (recursion <= maxrecursion) ) {
                if ( aEnumeration.nextElement() != null ) {
                	numberOfItems++;
                }
            }
            
            Object[] aObjects = new Object[numberOfItems];

            aEnumeration = tmpGroup.enumerate();
            
            // fill the array in reverse order
            while(aEnumeration.hasMoreElements() && (level <= MAXGROUPLEVELS) && (recursion <= maxrecursion) ) {
                numberOfItems--;
                aObjects[numberOfItems] = aEnumeration.nextElement();
            }

            for (int i = 0; i < aObjects.length; i++) {
                Object anObject = aObjects[i];
                
                if (anObject instanceof ElementDecl) {
                	ElementDecl anElementDecl = (ElementDecl) anObject;

                    //get Nat-Annotations
                	NatAnnotations natAnnotations = new NatAnnotations(anElementDecl);

                    // Message Areas after inserting type
                    StringBuilder msg = new StringBuilder();

                    //Pending recursion info goes to the next element only
                    if (recErrorLevel.length() > 0) {
                    	// The pending recursion message goes only to the first element processed
                    	// after it was set.
                    	msg.append(recErrorLevel);
                    	recErrorLevel = "";
                    }

                    //skip movable columns
                    if (anElementDecl.getName().startsWith("xciMovableCols") ) {
                        continue;
                    }

                    //Group or Sequence
                    if( (anElementDecl.getType() != null) && anElementDecl.getType().isComplexType() ) {
                        if (((level > 0) & (level <= MAXGROUPLEVELS)) ) {
                            extVarNatName[level] = natAnnotations.getAnnotatedNatName();
                            extVarCisName[level] = anElementDecl.getName();
                            extNatArray[level] = natAnnotations.getNatArrayString();
                            extVarArray[level] = anElementDecl.getMaxOccurs();

                            // Elements annotated as a Natural array row or column produce no line
                            // of their own; they only shape the bounds and levels of what is
                            // nested in them.
                            boolean multiDimGroup = natAnnotations.isNatArrayColumn() || natAnnotations.isNatArrayRow() ;

                            //save Level 1 element for later comparison
                            if (!multiDimGroup && (level == 1)) {
                                // Level-1 names are registered up front, so nested names are
                                // checked against them.
                                natNamesSet.add(extVarNatName[1].toUpperCase());
                            }

                            //produce no code for array elements
                            if (!multiDimGroup && (recursion < maxrecursion)) {
                                int localLevel = level;
                                int groupSize = extVarArray[level];

                                boolean multiDimGroupCollapsed = false;

                                //test for array of array
                                for(int aDimGroup = 2; aDimGroup < level; aDimGroup++) {
                                    // Detects a row/column array pair above the current group. For
                                    // each distance from 2 to level-1, a natarrayrow at one slot
                                    // followed by natarraycol one slot deeper moves the group two
                                    // levels up, with no bounds of its own. At level 4, slots 2
                                    // and 3 are checked first, then slots 1 and 2; a row at slot 2
                                    // and a column at slot 3 give localLevel 2 and groupSize 1.
                                    if( extNatArray[level - aDimGroup + 1].equals("natarraycol") && extNatArray[level - aDimGroup].equals("natarrayrow")) {
                                        //found array of array
                                        localLevel = localLevel - 2;
                                        groupSize = 1;
                                        multiDimGroupCollapsed = true;
                                    }
                                }
                                
                                // The constructor reads the per-level arrays at the uncollapsed
                                // level and subtracts 2 from its own level when the group was
                                // collapsed.
                                AdapterLine anAdapterLine = new AdapterLine(level, multiDimGroupCollapsed, groupSize);
                                anAdapterLine.setAnnotationData( anElementDecl );
                                if (localLevel > 1) {
                                    // Nested groups get a name that is unique within their level-1
                                    // ancestor, or within the name in slot 3 when collapsed.
                                    // Level-1 groups keep their annotated name and are only
                                    // registered.
                                    int nextToc = 1; // Level 2

                                    if ( multiDimGroupCollapsed ) {
                                        nextToc = 1 + 2; // naming convention: Level 2 + 1 normal + 2 eliminated structurees
                                    }
                                    anAdapterLine.setNatName(makeNatNameUnique(extVarNatName[nextToc].toUpperCase(), extVarNatName[level].toUpperCase(), msg));
                                } else if (localLevel == 1) {
                                    natNamesSet.add(extVarNatName[level].toUpperCase());
                                }

                                if(extVarNatName[level].startsWith("+") ) {
                                    // A '+' prefix below level 1 is reported as wrong usage, but
                                    // the line is still added.
                                    cisAddMessage('E', "Wrong usage of application-independent variable " + extVarNatName[level] + ".");
                                }

                                anAdapterLine.setMsg(msg);
                                anAdapterLine.setGroup(true);
                                adapterLines.add(anAdapterLine);
                            }
                        }

                        // The type is walked whether or not a line was produced, so the members of
                        // array rows and columns, and of groups past the recursion limit, are
                        // still visited.
                        getComplexTypeDetail(anElementDecl.getType());
                    } else if ( level > 0 & (level <= MAXGROUPLEVELS)) {
                        // Simple-typed elements are fields; like groups, they are stored in the
                        // per-level arrays before the line is built.
                        extVarNatName[level] = natAnnotations.getAnnotatedNatName();
                        extVarCisName[level] = anElementDecl.getName();
                        extNatArray[level] = natAnnotations.getNatArrayString();
                        extVarArray[level] = anElementDecl.getMaxOccurs();
                        
                        int groupSize = extVarArray[level];

                        //Multi dimension array setting
                        boolean naturalArray = natAnnotations.isNatArray();

                        // An element annotated as a Natural array gets "(1:*,1:*)" bounds and is
                        // moved two levels up by the constructor.
                        if ( naturalArray ) {
                            groupSize = NAT_TWO_DIM_ARRAY;
                        }

                        AdapterLine anAdapterLine = new AdapterLine(level, naturalArray, groupSize );
                        anAdapterLine.setAnnotationData(anElementDecl);

                        String fieldStart = "(";
                        String fieldEnd = ")";
                        String fieldEditmask = "";

                        // Starting format: a NATTYPE entry in the natcomment wins, then a
                        // natstringtype annotation as a dynamic string, then the default letter as
                        // a dynamic string. The schema type checks below run afterwards and
                        // replace this start for the types they recognise. Example: natcomment
                        // "(NATTYPE=N7,2)" with decimal character '.' gives the start "(N7.2".
                        if (anAdapterLine.isNatTypeInComment()) {
                            fieldStart += anAdapterLine.getNatTypeFromComment(natDC);
                        } else  if(anAdapterLine.getNatStringType() != null ) {
                        	fieldStart += anAdapterLine.getNatStringType();
                            fieldEnd += " DYNAMIC";
                        } else {
                        	fieldStart += dataType;
                            fieldEnd += " DYNAMIC";
                        }

                        // An NATEM edit mask from the comment is used only together with NATTYPE.
                        if (anAdapterLine.isNatTypeInComment() && anAdapterLine.isNatEditMaskInComment()) {
                            fieldEditmask = "EM=" + anAdapterLine.getNatEditMaskFromComment();
                        }

                        anAdapterLine.setGroup(false);

                        //Generate Unique Name
                        int nextTocIndex = 1;
                        if (naturalArray) {
                            nextTocIndex = 3;
                        }
                        String nextToc = extVarNatName[nextTocIndex];

                        String tocName;
                        
                        if (level > nextTocIndex) {
                            String natFirstTocName = nextToc.toUpperCase();
                            tocName = makeNatNameUnique(natFirstTocName, extVarNatName[level], msg);

                            if(extVarNatName[level].startsWith("+")) {
                                cisAddMessage('E', "Wrong usage of application-independent variable " + extVarNatName[level] + ".");
                            }

                            anAdapterLine.setNatFieldName(tocName);
                            tocName = natFirstTocName + "." + tocName;
                        } else {
                            tocName = makeNatNameUnique(nextToc, msg);
                            anAdapterLine.setNatFieldName(tocName);
                        }
                        anAdapterLine.setNatName(tocName);

                        // > 3 arrays - not support
                        if(anAdapterLine.getArrayLevel() > MAXDIMARRAYS ) {
                            appendEnglishMessage(msg, " /* array nested too deep: ");
                            msg.append(anAdapterLine.getArrayLevel()).append('\n');
                        }

                        //numbers
                        DecimalType aDecimalType;

                        //Strings
                        StringType aStringType;

                        //facets
                        Enumeration facetEnumeration;

                        // Anonymous types are derived from named CIS base types, so the base
                        // type's name selects the Natural format.
                        if(anElementDecl.getType() != null && anElementDecl.getType().getName() == null) {
                            if (anElementDecl.getType() instanceof StringType) {
                                aStringType = (StringType) (anElementDecl.getType());

                                if ( aStringType.getBaseType().getName() .equals ( "fixedString" )) {
                                	// A fixedString with a positive maxLength becomes a
                                	// fixed-length field, such as "(A20)" in single-byte mode,
                                	// instead of a dynamic one.
                                	if ( aStringType.getMaxLength() > 0 ) {
                                		if(anAdapterLine.getNatStringType() != null ) {
                                        	fieldStart = "(" + anAdapterLine.getNatStringType() + aStringType.getMaxLength();
                                		} else {
                                        	fieldStart = "(" + dataType + aStringType.getMaxLength();
                                		}
                                        fieldEnd = ")";
                                    }
                                } else if(aStringType.getBaseType().getName() .equals(  "dateString" )) {
                                    // Date, time and timestamp strings map to D and T fields with
                                    // compact edit masks such as YYYYMMDD.
                                    fieldStart = "(D";
                                    fieldEnd = ")";
                                    fieldEditmask = "EM=YYYYMMDD";
                                } else if(aStringType.getBaseType().getName() .equals(  "timeString" )) {
                                    fieldStart = "(T";
                                    fieldEnd = ")";
                                    fieldEditmask = "EM=HHIISS";
                                } else if(aStringType.getBaseType().getName() .equals(  "timestampString" )) {
                                    fieldStart = "(T";
                                    fieldEnd = ")";
                                    fieldEditmask = "EM=YYYYMMDDHHIISST";
                                } else if(aStringType.getBaseType().getName() .equals(  "controlString" )) {
                                    fieldStart = "(C";
                                    fieldEnd = ")";
                                }
                            }
                            //Decimal
                            else if (anElementDecl.getType() instanceof DecimalType ) {
                                aDecimalType  = (DecimalType) (anElementDecl.getType());
                                // numeric and packedNumeric become N and P formats built from the
                                // totalDigits and fractionDigits facets. Example: totalDigits 7,
                                // fractionDigits 2 and decimal character ',' give "(N5,2)".
                                // Without totalDigits the format falls back to N22.7 with the
                                // configured decimal character. A facet value that is not an
                                // integer makes parseInt throw NumberFormatException.
                                if(aDecimalType.getBaseType().getName().equals("numeric") ||(aDecimalType.getBaseType().getName().equals("packedNumeric")) ) {
                                	facetEnumeration = ((SimpleType)aDecimalType).getFacets();

                                    int fractionDigits = 0;
                                    int totalDigits = 0;
                                    String tmpVal = "";

                                    if(aDecimalType.getBaseType().getName().equals("numeric") ) {
                                        tmpVal = "(N";
                                    } else {
                                        tmpVal = "(P";
                                    }
                                    while(facetEnumeration.hasMoreElements() ) {
                                        Facet aFacet = (Facet) facetEnumeration.nextElement();

                                        if(aFacet.getName().equals("totalDigits") ) {
                                            totalDigits = Integer.parseInt(aFacet.getValue());
                                        }

                                        if(aFacet.getName().equals("fractionDigits") ) {
                                            fractionDigits = Integer.parseInt(aFacet.getValue());
                                        }
                                    }

                                    if ( totalDigits > 0 ) {
                                        if ( fractionDigits == 0 ) {
                                            fieldStart = tmpVal + totalDigits;
                                        } else {
                                            fieldStart = tmpVal + ( totalDigits - fractionDigits) + natDC + fractionDigits;
                                        }
                                    } else {
                                        fieldStart = tmpVal + "22" + natDC + "7";
                                    }

                                    fieldEnd = ")";
                                }
                            }
                        } else { //Named built-in types

                            // Named built-in types map directly to formats. Each branch tests for
                            // a null type first, so an element without a type keeps the starting
                            // format. The XML Schema types date, time and dateTime get masks with
                            // separators.
                            if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("double") ) {
                                fieldStart = "(F8";
                                fieldEnd = ")";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("byte") ) {
                                fieldStart = "(I1";
                                fieldEnd = ")";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("short") ) {
                                fieldStart = "(I2";
                                fieldEnd = ")";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("int") ) {
                                fieldStart = "(I4";
                                fieldEnd = ")";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("float") ) {
                                fieldStart = "(F4";
                                fieldEnd = ")";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("long") ) {
                                fieldStart = "(P19";
                                fieldEnd = ")";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("dateString") ) {
                                fieldStart = "(D";
                                fieldEnd = ")";
                                fieldEditmask = "EM=YYYYMMDD";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("date") ) {
                                fieldStart = "(D";
                                fieldEnd = ")";
                                fieldEditmask = "EM=YYYY-MM-DD";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("timeString") ) {
                                fieldStart = "(T";
                                fieldEnd = ")";
                                fieldEditmask = "EM=HHIISS";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("time") ) {
                                fieldStart = "(T";
                                fieldEnd = ")";
                                fieldEditmask = "EM=HH:II:SS";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("timestampString") ) {
                                fieldStart = "(T";
                                fieldEnd = ")";
                                fieldEditmask = "EM=YYYYMMDDHHIISST";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("dateTime") ) {
                                fieldStart = "(T";
                                fieldEnd = ")";
                                fieldEditmask = "EM=YYYY-MM-DD'T'HH:II:SS.T";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("boolean") ) {
                                fieldStart = "(L";
                                fieldEnd = ")";

                                if ( natUpperCase ) {
                                    fieldEditmask = "EM='FALSE'/'TRUE'";
                                } else {
                                    fieldEditmask = "EM='false'/'true'";
                                }
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("controlString") ) {
                                fieldStart = "(C";
                                fieldEnd = ")";
                            } else if((anElementDecl.getType() != null ) && (anElementDecl.getType()).getName().equals("base64Binary") ) {
                                // base64Binary replaces only the start, so the end chosen earlier
                                // stays; with the default start that end is ") DYNAMIC", giving
                                // "(B) DYNAMIC".
                                fieldStart = "(B";
                            }
                        }

                        // setNatFieldFormat inserts the array bounds into the format: "(A20" and
                        // ")" with bounds (1:10) give "(A20/1:10)".
                        anAdapterLine.setNatFieldFormat(fieldStart,  fieldEnd);
                        anAdapterLine.setEditMask(fieldEditmask);
                        anAdapterLine.setMsg(msg);
                        adapterLines.add(anAdapterLine);
                    }
                } else if (anObject instanceof Group) {
                    parseGroupStructure(anObject);
                }
            }
        }
        //Remove Group after parsing rekursiv...

        if (myRecursionForDiff > 0 ) {
            // On exit, a call that counted a recursion level decrements it, and removes the
            // structure from the set only if the count is back at the value this call produced.
            if (myRecursionForDiff == recursion) {
                natRerursionSet.remove(groupStructure);
            }

            recursion--;
        }
    }


    private String makeNatNameUnique(String nextToc, String nameUnique, StringBuilder msg) {
        // Returns an upper-case Natural name derived from nameUnique that is not yet registered,
        // then registers it. Without a prefix, the name is checked as ".NAME" and "NAME" and
        // stored as "NAME". With prefix P, it is checked as "P.NAME" and "NAME" and stored as
        // ".NAME" and "P.NAME". So CITY may appear once in group A and once in group B, but a
        // top-level CITY and any group member CITY exclude each other.
        String theNatName = "";

        //Upper case string
        String fullName = nameUnique.toUpperCase();

        //Prefix for name generation
        String tocName = nextToc.toUpperCase();

        //generate unique Name for toplevel or Groups, protect against underscore cutting

        //Limit 32 Chars
        if (fullName.length() > 32) {
            // Names over 32 characters are cut to 32 before the uniqueness check, with an info
            // comment and a message.
            appendEnglishMessage(msg, "/* Info: Next variable name truncated.\n");
            cisAddMessage('I', "Variable name " + nameUnique + " has been truncated.");
            fullName = fullName.substring(0, 32);
        }

        //Special conflict names
        if (getKcheck() && (tocName != null && tocName.length() > 0) ) {
        	// These renames apply only with kcheck set and a non-empty prefix, which has been
        	// upper-cased.
        	if (tocName.equals("LINECHARTVALUES") && fullName.equals("VALUE")) {
        		fullName = "DATAVALUE";
            }              
        	if (tocName.equals("XCIOPENPOPUP") && fullName.equals("TOP")) {
        		fullName = "TOPPOS";     
        	}
        	if (tocName.equals("XCIWPINFO_NODE") && fullName.equals("TOP")) {
        		fullName = "TOPPOS";     
        	}
        }
        
        //try FULL name first for uniqueness
        String tmpName = "."+fullName;

        String tmpName2 = fullName;

        //hash comparison, if separator is the first char it means the first element is empty
        if (tocName != null && tocName.length() > 0) {
            tmpName = tocName + "." + fullName;
        }

        if (!natNamesSet.contains(tmpName) && !natNamesSet.contains(tmpName2)) {
            theNatName = fullName; //Unique
        } else {
            // On a clash, the name is cut to 28 characters and given a three-digit suffix, keeping
            // the result within 32: CITY becomes CITY_001, then CITY_002 if that is taken too.
            // Each attempt is checked in the same two forms as the original name.
            int suffixNumber = 1;
            String workingPart = fullName; //save space for uniqueness

            if (workingPart.length() > 28) {
                workingPart = workingPart.substring(0, 28);
            }

            String paddedFirstSuffix = "000" + suffixNumber;
            theNatName = workingPart + "_" + paddedFirstSuffix.substring(paddedFirstSuffix.length() - 3, paddedFirstSuffix.length());

            if (tocName != null && tocName.length() > 0) {
                tmpName = tocName + "." + theNatName;
            } else {
                tmpName = "." + theNatName;
            }

            while(natNamesSet.contains(tmpName) || natNamesSet.contains(theNatName)) {
                suffixNumber++;

                //_ 28 - generate unique name for toplevel if not unique
                String paddedNextSuffix = "000" + suffixNumber;
                theNatName = workingPart + "_" + paddedNextSuffix.substring(paddedNextSuffix.length() - 3, paddedNextSuffix.length());

                //Block full unique Name
                if (tocName != null && tocName.length() > 0) {
                    tmpName = tocName + "." + theNatName;
                } else {
                    tmpName = "." + theNatName;
                }
            }

            appendEnglishMessage(msg, "/* Info: Next variable name renamed to make unique.\n");

            cisAddMessage('I', "Variable name " + nameUnique + " has been renamed to make unique.");
        }

        //Natural naming conventions
        if (! ( theNatName.matches("[a-zA-Z]{1}[a-zA-Z0-9&#+\\x2D_/@$.]{0,31}") || theNatName.matches("[&#+]{1}[a-zA-Z0-9&#+\\x2D_/@$.]{1,31}")) ) {
        	// The accepted patterns are: a letter followed by up to 31 characters, or one of & # +
        	// followed by 1 to 31 characters. The following characters may be letters, digits and
        	// &#+-_/@$. Otherwise an error comment is added, but the name is still returned and
        	// registered.
        	appendEnglishMessage(msg, "/* Error: Next variable name does not match naming conventions.\n");

            cisAddMessage('E', "Variable name " + nameUnique + " does not match Natural naming conventions.");
        }

        //Complete unique Name for save to set
        if (tocName != null && tocName.length() > 0) {
            tmpName = tocName + "." + theNatName;
            natNamesSet.add("." + theNatName);
            natNamesSet.add(tmpName);
        } else {
            natNamesSet.add(theNatName);
        }

        return theNatName;
    }

    private void cisAddMessage(char cisMessageType, String cisMessage) {
        // Records a message tagged with the schema path of the element being parsed. The type
        // letters used in this class are 'E' for errors and 'I' for information.
        String cisNamePath = getCurrentErrCisName();
        
        errorList.add(new NaturalNJXAdapterGenerationMessage(cisNamePath, cisMessageType, cisMessage));

        if (printLog) {
            System.out.println("Message: " + cisMessageType + ": (" + cisNamePath + ")" + cisMessage);
        }
    }

    private String getCurrentErrCisName() {
    	// Joins the schema element names of slots 1 to level with dots, giving "order.items.price"
    	// at level 3; at level 0 or 1 only slot 1 is used.
    	StringBuilder name = new StringBuilder();
        name.append(extVarCisName[1]);

        for(int groupLevel = 2; groupLevel <= level; groupLevel++) {
        	name.append('.').append(extVarCisName[groupLevel]);
        }

        return name.toString();
    }

    private String makeNatNameUnique(String fullName , StringBuilder msg) {
        // Top-level form: the empty prefix makes makeNatNameUnique apply the bare-name rules.
        return makeNatNameUnique("", fullName, msg);
    }

    private String splittEventName(String theCisLongPlacesName) {
    	// Quotes a name as a Unicode literal for the NAME clause. A name longer than 60 characters
    	// is split into a 60-character first piece and 64-character pieces, each ended with "'-"
    	// and continued on a line starting "  U'". Example for 150 characters: pieces 0-59, 60-123
    	// and 124-149 on three lines.
    	StringBuilder tmpMlName = new StringBuilder();

        // event must be split
        int maxLen = 60;

        if (theCisLongPlacesName.length() > maxLen) {
            tmpMlName.append("U'").append(theCisLongPlacesName.substring(0, maxLen)).append("'-").append('\n');
            tmpMlName.append("  U'");

            for(int nextLen = maxLen; nextLen <= theCisLongPlacesName.length(); nextLen += 64) {
                if( (nextLen + 64) < theCisLongPlacesName.length()) {
                	tmpMlName.append(theCisLongPlacesName.substring(nextLen, (nextLen + 64))).append("'-");
                    tmpMlName.append('\n');
                    tmpMlName.append("  U'");
                } else {
                	tmpMlName.append(theCisLongPlacesName.substring(nextLen));
                }
            }

            tmpMlName.append('\'');
        } else {
        	tmpMlName.append("U'").append(theCisLongPlacesName).append('\'');
        }

        return tmpMlName.toString();
    }

    private String splittCisEventName(String theCisLongPlacesName) {
    	// Same splitting for handler event names, but with 57- and 62-character pieces, and
    	// continuation lines start "*   U'" because the handler is written as comment lines.
    	StringBuilder tmpMlName = new StringBuilder();

        // event must be split
        int maxLen = 57;

        if (theCisLongPlacesName.length() > maxLen) {
        	tmpMlName.append("U'").append(theCisLongPlacesName.substring(0, maxLen)).append("'-").append('\n');
        	tmpMlName.append("*   U'");

            for(int nextLen = maxLen; nextLen <= theCisLongPlacesName.length(); nextLen += 62) {
                if( (nextLen + 62) < theCisLongPlacesName.length()) {
                	tmpMlName.append(theCisLongPlacesName.substring(nextLen, (nextLen + 62))).append("'-");
                    tmpMlName.append('\n');
                    tmpMlName.append("*   U'");
                } else {
                	tmpMlName.append(theCisLongPlacesName.substring(nextLen));
                }
            }

            tmpMlName.append('\'');
        } else {
        	tmpMlName.append("U'").append(theCisLongPlacesName).append('\'');
        }

        return tmpMlName.toString();
    }

    private String cisToNatName(String cisVarName) {
        // Maps a CIS path to a Natural name with subscripts. The path, with any bracketed part
        // replaced by "(*)", must equal a line's CIS name; then up to three parenthesised
        // subscripts are copied in order. Example: "rows(*).cv" matching a level-2 field named
        // ROWS.CV gives "ROWS.CV(*)". A path without parentheses gives the bare name, and an
        // unknown path gives "".
        AdapterLine foundLine = null;
        StringBuilder exactCvName = new StringBuilder();

        for (AdapterLine anAdapterLine : adapterLines) {
            if (anAdapterLine.getCisName().equals( cisVarName.replaceAll("\\[.*\\]", "(*)")) ) {
                foundLine = anAdapterLine;
                break;
            }
        }

        //get Position like ()1,2(,3)
        if (foundLine != null) {
            int subscriptStart = 0;
            boolean subscriptFound = false;
            int subscriptEnd = 0;

            for (int i = 0; i < MAXDIMARRAYS && subscriptStart >= 0; i++) {
                subscriptStart = cisVarName.indexOf('(', subscriptStart);

                if (subscriptStart >= 0) {
                    subscriptEnd = cisVarName.indexOf(')', subscriptStart);

                    // Skips past the opening parenthesis, so the substring holds only the
                    // subscript text, and the next search starts after this pair.
                    subscriptStart++; //for 01

                    if (!subscriptFound) { //For the first time we have to build the object
                        subscriptFound = true;
                        exactCvName = new StringBuilder();
                        exactCvName.append( cisVarName.substring(subscriptStart, subscriptEnd) );
                    } else {
                    	exactCvName.append(',').append( cisVarName.substring(subscriptStart, subscriptEnd) );
                    }
                }
            }

            if (subscriptFound) {
                return foundLine.getNatName() + "(" + exactCvName.toString() + ")";
            }

            return foundLine.getNatName();
        }

        return "";
    }

    public final void setMaxrecursion(int maxrecursion) {
        // The value is checked only in prepare, where zero or negative becomes 10.
        this.maxrecursion = maxrecursion;
    }

    public final void setNatDC(char natDC) {
        // Used in N and P formats, in replaceDC for NATTYPE comments and in the OPTIONS DC line.
        this.natDC = natDC;
    }

    public final void setNatEvent(String natEvent) {
        // null is stored as an empty string, so prepare adds no event field.
        if (natEvent != null) {
            this.natEvent = natEvent;
        } else {
            this.natEvent = "";
        }
    }

    public final void setNatCv(String natCv) {
        // A null or empty value disables both the (C) line and the CV clause.
        this.natCv = natCv;
    }

    public boolean getNatUpperCase() {
        return this.natUpperCase;
    }

    public void setNatUpperCase(boolean natUpperCase) {
        this.natUpperCase = natUpperCase;
    }

    public final void setSingleByte(boolean singleByte) {
        // Chooses A instead of U as the default string letter.
        this.singleByte = singleByte;
    }

    private boolean getKcheck() {
        return this.kcheck;
    }

    public final void setKcheck(boolean kcheck) {
        this.kcheck = kcheck;
    }

    /**
     * Sets whether nat:popup.end is handled like a page end event.
     */
    public final void setPopupEndMethod(boolean popupEndMethod) {
        this.natPopupEndMethod = popupEndMethod;
    }

    //Error list
    public final NaturalNJXAdapterGenerationMessage [] getErrorList()
    {
    	// Returns a new array holding this run's messages, or an empty array if there are none.
    	if( errorList.isEmpty() )
    		return new NaturalNJXAdapterGenerationMessage[0];

        return errorList.toArray(new NaturalNJXAdapterGenerationMessage[errorList.size()]);
    }

    
    private void appendEnglishMessage(StringBuilder xmlTextBuffer, String message)
    {
        // Locale.ENGLISH keeps the upper-casing independent of the default locale, which can map
        // letters such as i differently.
        if ( this.natUpperCase ) {
            xmlTextBuffer.append(message.toUpperCase(Locale.ENGLISH));
        } else {
            xmlTextBuffer.append(message);
        }
    }

    
    public void setDataarea( String ndata) {
    	// A null or blank value keeps the inline parameter definitions.
    	this.natdataarea = ndata;
    }
    
    //-----------------------------------------------------------------------------------------------------------
    //--- Inner Classes ---------------------------------------------------------------------------------------

    /**
     * One event case of the generated event handler.
     */
    
    private static class AdapterEvent {
        /**
         * Holds the finished quoted literal, possibly spread over several lines, not the raw event
         * value; a non-empty msg is written after it on the VALUE line.
         */
        private String eventName;
        private String msg;

        
        public String getEventName() {
            return eventName;
        }

        
        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        
        public String getMsg() {
            return msg;
        }

        
        public void setMsg(String msg) {
            this.msg = msg;
        }
    } //end AdapterEvent

    /** One for each row to edit.
     * Not only for AdapterLine, also for
     * a group or sequence.
     * 
     */
    
    private class AdapterLine {
        /**
         * Set from the natglobal annotation; divideIntoGlobalAndNonglobal uses it to start global
         * mode.
         */
        private boolean global = false;
        /**
         * Schema path in which "(*)" marks array levels, as matched by cisToNatName.
         */
        private String cisName;
        private String cisSortName; //multi-dimension with (1)
        /**
         * Sort key: the CIS sort path, or the Natural name for the fixed lines, padded with ten
         * spaces.
         */
        private String sortName;
        private String natName;
        private String natFieldName;
        private String natDimension;
        private String natFieldDimension;
        private String natComment;
        private String natStringType;
        /**
         * natSysIo controls the UPDATE LOCAL assignment; natSysVar names the system variable used
         * in the INIT clause.
         */
        private boolean natSysIo;
        private String natSysVar;
        private String natCv = null;

        private String editMask;
        private String natFieldFormat;

        /**
         * Natural level written in the declaration, two lower than the parse level for collapsed
         * lines.
         */
        private int level;
        private boolean isaGroup;
        private boolean isaArray;
        /**
         * Number of levels on the path whose maxOccurs is not 1, set by setNatDimension.
         */
        private int arrayLevel;

        /**
         * Bounds such as "(1:10)", "(1:*)", "(1:*,1:*)" or "" from setDimArray.
         */
        private String dimArray;

        private String msg;

        //Natural Adapter
        private AdapterLine(String natName, String cisName) {
            // Constructor for the fixed event and control-variable lines: level 1, no bounds, and
            // a sort key taken from the Natural name. setNatName must run before setCisName,
            // because setCisName derives the sort key from natName.
            natSysIo = false;
            natDimension = "";
            editMask = "";
            msg = "";
            natCv = null;
            level = 1;

            //clean upper case names
            setNatName(natName.toUpperCase());
            setNatFieldName(natName.toUpperCase());
            setCisName(cisName);
        }

        //Natural Structure
        private AdapterLine(int level, boolean multiDimGroup, int groupSize) {
        	// Constructor for schema groups and fields, reading the per-level arrays at the given
        	// level. Bounds come from groupSize, and the CIS path, dimension suffix and sort key
        	// from setSortName(level). The level's annotated name is set as a provisional Natural
        	// name, which parseGroupStructure replaces for nested groups and for fields.
        	StringBuilder message = new StringBuilder();
        	
            natSysIo = false;
            //Elminate collaps levels
            if (multiDimGroup) {
            	this.level = level - 2;
            } else {
            	this.level = level;
            }

            editMask = "";
            msg = "";
            natCv = null;

            setDimArray(groupSize);
            //clean upper case names
            setNatName(extVarNatName[level].toUpperCase());
            setMsg(message);
            setSortName(level);
            setMsg(message);
        }

        //Getter and Setter
        private String getMsg() {
            return msg;
        }

        
        private void setMsg( StringBuilder xmlDeclarationMessage) {
            this.msg = xmlDeclarationMessage.toString();
        }

        
        private boolean isGlobal() {
            return this.global;
        }

        
        private void setGlobal(boolean global) {
            this.global = global;
        }

        
        private String getNatName() {
            return this.natName;
        }

        
        private void setNatName(String tmpNatName) {
            this.natName = tmpNatName;
        }

        
        private String getCisName() {
            return this.cisName;
        }

        private void setCisName(String cisName) {
            this.cisName = cisName;
            setSortName();
        }

        
        private void setCisName(int maxLevel) {
            this.isaArray = false;
            // Builds cisName and cisSortName from slots 1 to maxLevel; a level whose maxOccurs is
            // not 1 is an array level. Example: order (maxOccurs 1), items (-1), price (1) give
            // "order.items(*).price" and "order(1).items(*).price(1)", and isaArray becomes true.
            this.cisName = extVarCisName[1];
            this.cisSortName = extVarCisName[1];

            if (extVarArray[1] != 1) {
                this.cisName = this.cisName + "(*)";
                this.cisSortName = this.cisSortName + "(*)";
                this.isaArray = true;
            } else {
                this.cisSortName = this.cisSortName + "(1)";
            }

            for(int i = 2; i <= maxLevel; i ++) {
                this.cisName = this.cisName + "." + extVarCisName[i];
                this.cisSortName = this.cisSortName + "." + extVarCisName[i];

                if (extVarArray[i] != 1) {
                    this.cisName = this.cisName + "(*)";
                    this.cisSortName = this.cisSortName + "(*)";
                    this.isaArray = true;
                } else {
                    this.cisSortName = this.cisSortName + "(1)";
                }
            }
        }

        
        private String getEditMask() {
            return this.editMask;
        }

        
        private void setEditMask(String editMask) {
            this.editMask = editMask;
        }

        //Dimension suffix, empty where there is no array
        private String getNatDimension() {
            return natDimension;
        }

        private void setNatDimension(int maxLevel) {
            // Sets arrayLevel and the VALUE suffix with one "*" per array level, such as "(*,*)"
            // for two levels, or "" when no level is an array. natFieldDimension gets the bounds
            // form, for example "/1:*,1:5". setCisName must run first because isArray reads the
            // flag it sets.
            arrayLevel = 0;
            setCisName(maxLevel);

            if (isArray()) {
                natDimension = "(";
                natFieldDimension = "/";

                for(int i = 1; i <= maxLevel; i ++) {
                    if (extVarArray[i] != 1) {
                        if (arrayLevel++ > 0) {
                            natDimension +=  ",";
                            natFieldDimension += ",";
                        }

                        if ( extVarArray[i] == -1 ) {
                            natDimension += "*";
                            natFieldDimension += "1:*";
                        } else {
                            natDimension += "*";
                            natFieldDimension += "1:" + extVarArray[i];
                        }
                    }
                }

                natDimension +=  ")";
            } else { //no array structure
                natDimension = "";
                natFieldDimension = "";
            }
        }

        // Prefix + for application independent variables
        private String getSortName() {
            // Prefixes '+' to the key once for lines whose Natural name starts with '+'. Since '+'
            // orders before digits and letters, these lines sort ahead of keys starting with
            // either.
            if (natName.charAt(0) == '+' && sortName.charAt(0) != '+') {
                sortName = "+" + sortName;
            }
            return sortName;
        }

        //Look at getNatName
        private void setSortName() {
            setSortName(natName);
        }

        //Super special 10 blanks for sortname (_ -> sort every time to .)
        private void setSortName(String theSortName) {
            sortName = theSortName + "          ";
        }

        //Sort by the CIS path
        private void setSortName(int theLevel) {
            // Order matters: setNatDimension fills cisSortName, which then becomes the key.
            setNatDimension(theLevel);
            setSortName(cisSortName);
        }

        private String getDimArray() {
            return dimArray;
        }

        private void setDimArray(int groupSize) {
            // Two-dimensional marker gives "(1:*,1:*)", 1 gives no bounds, -1 gives "(1:*)", and
            // any other n gives "(1:n)".
            if (groupSize == NAT_TWO_DIM_ARRAY) {
                dimArray = "(1:*,1:*)";
            } else if (groupSize == 1) {
                dimArray = "";
            } else if(groupSize == -1) {
                dimArray = "(1:*)";
            } else {
                dimArray = "(1:" + groupSize + ")";
            }
        }

        //Group or field
        private int getLevel() {
            return this.level;
        }

        private boolean isControlVariable() {
            //Natural Format (C) or array (C/).
            if ((natFieldFormat.equals("(C)")) || natFieldFormat.startsWith("(C/")) {
                return true;
            }

            return false;
        }

        private boolean isGroup() {
            return this.isaGroup;
        }

        private void setGroup(boolean isaGroup) {
            this.isaGroup = isaGroup;
        }

        private String getNatFieldName() {
            return this.natFieldName;
        }

        private void setNatFieldName(String natFieldName) {
            this.natFieldName = natFieldName;
        }

        private String getNatFieldFormat() {
            return this.natFieldFormat;
        }

        private void setNatFieldFormat(String natFieldFormat) {
            this.natFieldFormat = natFieldFormat;
        }

        //set the dimension of array
        private void setNatFieldFormat(String fieldStart, String fieldEnd) {
            // Bounds longer than three characters move inside the format after a slash: "(1:*)"
            // with "(U" and ") DYNAMIC" gives "(U/1:*) DYNAMIC", while an empty bound leaves "(U)
            // DYNAMIC".
            if (dimArray != null && dimArray.matches("(.*)") && dimArray.length() > 3) {
                natFieldFormat = fieldStart + "/" + dimArray.substring(1, dimArray.length() - 1) + fieldEnd;
            } else {
                natFieldFormat = fieldStart + dimArray + fieldEnd;
            }
        }

        //end setNatFieldFormat

        public boolean isArray() {
            return isaArray;
        }

        private int getArrayLevel() {
            return arrayLevel;
        }

        //annotations[i].appinfo[j].objects[k]().getFirstChild()().getStringValue()
        public void setAnnotationData( ElementDecl dspElement) {
            // Walks annotation, then appinfo, then element nodes, and reads the text of the first
            // child of each node in the converter namespace checked below. The node's local name
            // selects natglobal, natcomment, natsysvar, natsysio, natstringtype or natcv. A later
            // node with the same name overwrites an earlier one.
            Enumeration aEnumeration = dspElement.getAnnotations();

            if(aEnumeration != null ) {
                for(; aEnumeration.hasMoreElements();) {
                    Annotation tmpVar = (Annotation) aEnumeration.nextElement();
                    Enumeration aEnumeration2 = tmpVar.getAppInfo();

                    if(aEnumeration2 != null ) {
                        for(; aEnumeration2.hasMoreElements();) {
                            AppInfo tmpAppInfo = (AppInfo) aEnumeration2.nextElement();
                            Enumeration aEnumeration3 = tmpAppInfo.getObjects();

                            if(aEnumeration3 != null ) {
                                for(; aEnumeration3.hasMoreElements();) {
                                    AnyNode tmpVar1 = (AnyNode) aEnumeration3.nextElement();

                                    if(tmpVar1.getNamespaceURI() != null &&  tmpVar1.getLocalName() != null && tmpVar1.getNamespaceURI().equals("http://www.zallador.com/njx/njxMapConverter") ) {
                                        if(tmpVar1.getLocalName().equals("natglobal") ) {
                                            //-----------------------------------------
                                            //true/false
                                            setGlobal( "true".equalsIgnoreCase( tmpVar1.getFirstChild().getStringValue()) );
                                        }
                                        if(tmpVar1.getLocalName().equals("natcomment") ) {
                                            //-----------------------------------------
                                            setNatComment( tmpVar1.getFirstChild().getStringValue() );
                                        }
                                        if(tmpVar1.getLocalName().equals("natsysvar") ) {
                                            //-----------------------------------------
                                            setNatSysVar( tmpVar1.getFirstChild().getStringValue() );
                                        }
                                        if(tmpVar1.getLocalName().equals("natsysio") ) {
                                            //-----------------------------------------
                                            setNatSysIo( tmpVar1.getFirstChild().getStringValue() );
                                        }
                                        if(tmpVar1.getLocalName().equals("natstringtype") ) {
                                            //-----------------------------------------
                                            setNatStringType( tmpVar1.getFirstChild().getStringValue() );
                                        }
                                        if(tmpVar1.getLocalName().equals("natcv") ) {
                                            //-----------------------------------------
                                            setNatCv( tmpVar1.getFirstChild().getStringValue() );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //end setAnnotationData

        private String getNatComment() {
            return this.natComment;
        }

        private void setNatComment(String natComment) {
            this.natComment = natComment;
        }

        /**
         * Replace DC in String
         */
        private String replaceDC(String natTypeWithDC, char reqDC)
        {
            String tmpDC = "";
   
            String result = natTypeWithDC;
            // Finds the first N or P format with a '.' or ',' separator. If that separator differs
            // from reqDC, every occurrence of it in the string is replaced, so "N7,2" with '.'
            // gives "N7.2". Without a match, the input is returned unchanged.
            Pattern p = Pattern.compile( "[NP][0-9]*([\\.,])[0-9]*" );
            Matcher m = p.matcher( natTypeWithDC );

            if ( m.find() ) {
            	tmpDC	= m.group(1);

                if ( tmpDC.charAt( 0 ) != reqDC ) {
                	result = natTypeWithDC.replace( tmpDC.charAt( 0 ), reqDC );
                }
            }

            return result;
        }

        private String getNatEditMaskFromComment( ) {
        	String edm = "";
        	// Takes the text between "(NATEM=" and the next ')': natcomment "Total
        	// (NATTYPE=N7.2)(NATEM=ZZ9.99)" yields ZZ9.99. Without a match, the result is empty.
        	Pattern p = Pattern.compile( "\\(NATEM=([^\\)]*)\\)", 0 );

            Matcher m = p.matcher( getNatComment() );

            if ( m.find() ) {
                edm = m.group( 1 );
            } else if(NaturalNJXAdapterGenerator.this.printLog ) {
            	System.out.println( "WARNING: Cannot find expected NATEM value from natComment" );
            }

            return edm;
        }

        private boolean isNatEditMaskInComment()  {
            if(getNatComment() != null) {
                String comment_str = getNatComment();

                return comment_str.contains("(NATEM=");
            }

            return false;
        }

        private String getNatTypeFromComment( char reqDC )  {
        	String natType = "";
        	// Takes the text between "(NATTYPE=" and the next ')', then adjusts its decimal
        	// separator to reqDC through replaceDC.
        	Pattern p = Pattern.compile( "\\(NATTYPE=([^\\)]*)\\)", 0);

            Matcher m = p.matcher( getNatComment() );

            if ( m.find() ) {
                natType = m.group( 1 );
            } else if(NaturalNJXAdapterGenerator.this.printLog ) {
            	System.out.println( "WARNING: Cannot find expected NATTYPE value from natComment, returning empty string" );
            }

            return replaceDC( natType, reqDC );
        }

        private boolean isNatTypeInComment()  {
            if(getNatComment() != null) {
            	String comment_str = getNatComment();

                return comment_str.contains("(NATTYPE=");
            }

            return false;
        }

        private boolean getNatSysIo() {
            return this.natSysIo;
        }

        private void setNatSysIo(String natSysIo) {
            // Only "true" in any case gives true; "false", any other text and null give false.
            if ( natSysIo != null ) {
                if( natSysIo.equalsIgnoreCase("true")  ) {
                    this.natSysIo = true;
                    return;
                } else if( natSysIo.equalsIgnoreCase("false") ) {
                    this.natSysIo = false;
                    return;
                }
            }

            this.natSysIo = false; //Default
        }

        private String getNatStringType() {
            return this.natStringType;
        }

        private void setNatStringType(String natStringType) {
            // "a" or "u" in any case become A or U; anything else clears the override, so the
            // default string letter is used.
            if ( natStringType != null ) {
                if( natStringType.equalsIgnoreCase("a") ) {
                    this.natStringType = "A";
                    return;
                } else if( natStringType.equalsIgnoreCase("u") ) {
                    this.natStringType = "U";
                    return;
                }
            }

            this.natStringType = null;
        }

        private String getNatCv() {
            return this.natCv;
        }

        private void setNatCv(String natCv) {
            this.natCv = natCv;
        }

        private String getNatSysVar() {
            return this.natSysVar;
        }

        private void setNatSysVar(String natSysVar) {
            this.natSysVar = natSysVar;
        }
    } //end AdapterLine
}
