/*
 * Holds five fixed groups of relative JavaScript library paths: central, basic, advanced, special
 * and s_cisbmobile. Each group is a public array that keeps its listed order, plus a
 * package-visible HashSet built from it for exact string lookups. All sets are filled during class
 * initialization, four in field initializers and the last in the static block, before any caller
 * can read them. A path can belong to more than one group. Each set holds a copy of its array's
 * contents as they were at initialization time.
 */
package com.zallador.cis.gui.generate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Only static data; nothing here is computed after class initialization.
 */
public class JSLibUtil {
    /**
     * All entries share the prefix ../HTMLBasedGUI/general/. A lookup in the matching set compares
     * whole strings, so a path spelled any other way is not found.
     */
    public final static String[] s_ciscentral = {
        "../HTMLBasedGUI/general/central.js",
        "../HTMLBasedGUI/general/FIELDCentral.js",    
	"../HTMLBasedGUI/general/DATATYPECentral.js",
        "../HTMLBasedGUI/general/FORMATCentral.js",
        "../HTMLBasedGUI/general/POPUPVALUESCentral.js",
        "../HTMLBasedGUI/general/ROLLOVERCentral.js",
        "../HTMLBasedGUI/general/STATUSBARCentral.js",
        "../HTMLBasedGUI/general/CONTEXTMENUCentral.js",
        "../HTMLBasedGUI/general/TRCentral.js",
        "../HTMLBasedGUI/general/TITLEBARCentral.js",
    };
    /**
     * The HashSet constructor copies the elements, so a later write into the public array is not
     * seen here. The array is final only as a reference; its elements can still be changed.
     */
    static Set<String> m_ciscentral = new HashSet(Arrays.asList(s_ciscentral));

    /**
     * Includes ../HTMLBasedGUI/general/BUTTONControls.js, the same string that MENUBUTTONHandler
     * adds as its library.
     */
    public final static String[] s_cisbasic = {
        "../HTMLBasedGUI/general/csc.js",
        "../HTMLBasedGUI/general/cscback.js",
        "../HTMLBasedGUI/general/cscutils.js",
        "../HTMLBasedGUI/general/cscsync.js",
        "../HTMLBasedGUI/general/cscx.js",
        "../HTMLBasedGUI/general/cscmoz.js",
        "../HTMLBasedGUI/general/PAGEControls.js",
        "../HTMLBasedGUI/general/INTPOPUPControls.js",
        "../HTMLBasedGUI/general/SUBCISPAGEControls.js",
        "../HTMLBasedGUI/general/HOTKEYControls.js",
        "../HTMLBasedGUI/general/AREAControls.js",
        "../HTMLBasedGUI/general/BREADCRUMBControls.js",
        "../HTMLBasedGUI/general/LABELControls.js",
        "../HTMLBasedGUI/general/FIELDControls.js",
        "../HTMLBasedGUI/general/CHECKBOXControls.js",
        "../HTMLBasedGUI/general/METHODLINKControls.js",
        "../HTMLBasedGUI/general/HDISTControls.js",
        "../HTMLBasedGUI/general/POPUPVALUESControls.js",
        "../HTMLBasedGUI/general/VALIDATIONRules.js",
        "../HTMLBasedGUI/general/ICONControls.js",
        "../HTMLBasedGUI/general/HELPICONControls.js",
        "../HTMLBasedGUI/general/BUTTONControls.js",
        "../HTMLBasedGUI/general/TEXTOUTControls.js",
        "../HTMLBasedGUI/general/TEXTGRIDControls.js",
        "../HTMLBasedGUI/general/COLORSELECTIONControls.js",
        "../HTMLBasedGUI/general/SCROLLControls.js",
    };
    /**
     * Iteration order of a set is not the array order; use the array wherever order matters.
     */
    static Set<String> m_cisbasic = new HashSet(Arrays.asList(s_cisbasic));

    /**
     * MENUControls.js is listed twice, so the array has 36 entries while the set built from it
     * holds 35.
     */
    public final static String[] s_cisadvanced = {
        "../HTMLBasedGUI/general/BUTTONLISTControls.js",
        "../HTMLBasedGUI/general/RADIOBUTTONControls.js",
        "../HTMLBasedGUI/general/SPLITControls.js",
        "../HTMLBasedGUI/general/COMBOControls.js",
        "../HTMLBasedGUI/general/DATEINPUTControls.js",
        "../HTMLBasedGUI/general/GRIDCOLHEADERControls.js",
        "../HTMLBasedGUI/general/IMAGEOUTControls.js",
        "../HTMLBasedGUI/general/ICONLISTControls.js",
        "../HTMLBasedGUI/general/RESIZABLEControls.js",
        "../HTMLBasedGUI/general/SELECTORControls.js",
        "../HTMLBasedGUI/general/SLIDERControls.js",
        "../HTMLBasedGUI/general/STRControls.js",
        "../HTMLBasedGUI/general/TABLEAREAControls.js",
        "../HTMLBasedGUI/general/FLEXLINEControls.js",
        "../HTMLBasedGUI/general/FILEUPLOADControls.js",
        "../HTMLBasedGUI/general/TOGGLEControls.js",
        "../HTMLBasedGUI/general/SUBPAGEControls.js",
        "../HTMLBasedGUI/general/TREEControls.js",
        "../HTMLBasedGUI/general/TABSTRIPControls.js",
        "../HTMLBasedGUI/general/HEADERControls.js",
        "../HTMLBasedGUI/general/MENUControls.js",
        "../HTMLBasedGUI/general/MENUControls.js",
        "../HTMLBasedGUI/general/DLMENUControls.js",
        "../HTMLBasedGUI/general/TABLE0Controls.js",
        "../HTMLBasedGUI/general/TEXTControls.js",
        "../HTMLBasedGUI/general/CELLSPANControls.js",
        "../HTMLBasedGUI/general/EDITMASKConverter.js",
        "../HTMLBasedGUI/general/TABSUBPAGESControls.js",
        "../HTMLBasedGUI/general/MULTISELECTControls.js",
        "../HTMLBasedGUI/general/TAGCLOUDControls.js",
        "../HTMLBasedGUI/general/SCHEDULEControls.js",
        "../HTMLBasedGUI/general/REPORTControls.js",
        "../HTMLBasedGUI/general/IMAGEVIEWERControls.js",
        "../HTMLBasedGUI/general/IMAGEVIEWERScrollbars.js",
        "../HTMLBasedGUI/general/DYNAVISControls.js",
        "../HTMLBasedGUI/general/TABAREAControls.js",
    };
    /**
     * Duplicate paths in the array collapse to one element here.
     */
    static Set<String> m_cisadvanced = new HashSet(Arrays.asList(s_cisadvanced));

    /**
     * Its entries do not appear in any other group.
     */
    public final static String[] s_cisspecial = {
        "../HTMLBasedGUI/general/DATEINPUT2Controls.js",
        "../HTMLBasedGUI/general/AUTOCOMPLETEControls.js",
        "../HTMLBasedGUI/general/RCHARTControls.js",
        "../HTMLBasedGUI/general/OPENSTREETMAPControls.js",
        "../HTMLBasedGUI/general/MARKERControls.js",
        "../HTMLBasedGUI/general/MAPLAYERControls.js",
        "../HTMLBasedGUI/general/ANIMATIONControls.js",
    };
    /**
     * Used only for membership tests, like the other sets.
     */
    static Set<String> m_cisspecial = new HashSet(Arrays.asList(s_cisspecial));

    /**
     * Shares csc.js, cscback.js, cscsync.js, cscx.js, PAGEControls.js, HOTKEYControls.js and
     * SUBCISPAGEControls.js with s_cisbasic. Finding a path in one set therefore says nothing
     * about whether it is absent from the other.
     */
    public final static String[] s_cisbmobile = {
        "../HTMLBasedGUI/general/csc.js",
        "../HTMLBasedGUI/general/cscback.js", 
        "../HTMLBasedGUI/general/cscsync.js", 
        "../HTMLBasedGUI/general/cscx.js",
        "../HTMLBasedGUI/general/PAGEControls.js",  
        "../HTMLBasedGUI/general/HOTKEYControls.js", 
        "../HTMLBasedGUI/general/BM_HELPControls.js", 
        "../HTMLBasedGUI/general/BM_Utils.js",        
        "../HTMLBasedGUI/general/BM_ALERTControls.js",  
        "../HTMLBasedGUI/general/BM_BUTTONControls.js",  
        "../HTMLBasedGUI/general/BM_CHECKBOXControls.js",  
        "../HTMLBasedGUI/general/BM_RADIOBUTTONControls.js",  
        "../HTMLBasedGUI/general/BM_COMBOControls.js",  
        "../HTMLBasedGUI/general/BM_FIELDControls.js",  
        "../HTMLBasedGUI/general/BM_ICONControls.js",  
        "../HTMLBasedGUI/general/BM_IMAGEOUTControls.js",  
        "../HTMLBasedGUI/general/BM_IHTMLControls.js",  
        "../HTMLBasedGUI/general/BM_LABELControls.js",  
        "../HTMLBasedGUI/general/BM_MEDIAControls.js",  
        "../HTMLBasedGUI/general/BM_NAVBARControls.js",  
        "../HTMLBasedGUI/general/BM_NAVMENU2Controls.js",  
        "../HTMLBasedGUI/general/BM_DROPDOWNControls.js",  
        "../HTMLBasedGUI/general/BM_PAGEControls.js",  
        "../HTMLBasedGUI/general/BM_PANELControls.js",  
        "../HTMLBasedGUI/general/BM_OFFCANVASControls.js",  
        "../HTMLBasedGUI/general/BM_CARDControls.js",  
        "../HTMLBasedGUI/general/BM_LISTGROUPControls.js",  
        "../HTMLBasedGUI/general/BM_FORMControls.js",      
        "../HTMLBasedGUI/general/BM_TABControls.js",      
        "../HTMLBasedGUI/general/BM_TREEControls.js",        
        "../HTMLBasedGUI/general/BM_SIMPLEGRIDControls.js",      
        "../HTMLBasedGUI/general/BM_SIMPLEHEADERCOLControls.js",      
        "../HTMLBasedGUI/general/BM_GRIDControls.js",     
        "../HTMLBasedGUI/general/BM_GRIDHEADERControls.js",  
        "../HTMLBasedGUI/general/BM_CAROUSELControls.js",  
        "../HTMLBasedGUI/general/SUBCISPAGEControls.js",  
        "../HTMLBasedGUI/general/BM_SUBPAGEControls.js",  
        "../HTMLBasedGUI/general/BM_TEXTControls.js",  
        "../HTMLBasedGUI/general/BM_FILEUPLOADControls.js",  
        "../HTMLBasedGUI/general/BM_ACCORDIONControls.js",  
        "../HTMLBasedGUI/general/BM_NUMBERINPUTControls.js",  
        "../HTMLBasedGUI/general/BM_TAGINPUTControls.js",  
        "../HTMLBasedGUI/general/BM_TAGAUTOCOMPLETEControls.js",        
    };
    /**
     * Left unassigned at its declaration. Java runs static initializers in textual order, so the
     * block below fills this set after the arrays above exist.
     */
    static Set<String> m_cisbmobile;
    
    static {
        // Built from the same kind of copy as the other sets.
        m_cisbmobile = new HashSet(Arrays.asList(s_cisbmobile));
    }
}
