package com.zallador.cis.editor.xmldata;

/**
 * String fragments for writing an XSD document by concatenation. Fragments that end in an open
 * quote need a value and a closing quote appended by the caller.
 */
public class XSD_Const
{

	public final static String FNAME_USER_PREFIX     = "user_";
	
	/**
	* The name of the CONFIG_directory/../AdminStudioData>Properties 
	*          Hint: EN='cisconfig.xml'
	*          DE='cisconfig.xml'  
	*/	
	public final static String FNAME_CISCONFIG       = "cisconfig.xml";
    /**
     * The name of the CONFIG_directory/../AdminStudioData>Common 
     *          Hint: EN='controllibraries.xml'
     *          DE='controllibraries.xml'
     */  
	public final static String FNAME_CONTROLLIB      = "controllibraries.xml";  
  /**
   * The name of the CONFIG_directory/../AdminStudioData>Common 
   *          Hint: EN='editortemplates.xml'
   *          DE='editortemplates.xml'   
   */ 
	public final static String FNAME_EDITORTEMPLATES = "editortemplates.xml"; 
  /**
   * The name of the CONFIG_directory/../AdminStudioData>Common 
   *          Hint: EN='startapps.xml'
   *          DE='startapps.xml'   
   */ 
  public final static String FNAME_STARTAPPS = "startapps.xml"; 

  /**
   * The tag literals in this class spell the "xs" prefix out themselves. Changing this value alone
   * does not change the tags they produce.
   */
  public final static String XMLNS = "xs";

  /**
   * This declares UTF-8, so the document built after it must actually be written in UTF-8.
   */
  public final static String XML_header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"; 


  public final static String RT_page           = "page";    
  public final static String RT_mfpage         = "mfpage";
  public final static String RT_natpage        = "natpage";    
  /**
   * Each root name also has to be listed in RT_pages, or the page check does not recognize it.
   */
  public final static String RT_mfwpbsinfo     = "mfwpbootstrapinfo";
    
  //for checking if this page is valid
  public final static String[] RT_pages = 
  { RT_mfpage,    
    RT_page,
    RT_natpage,
    RT_mfwpbsinfo
  };

  //-----------------------------------------------------------------------------
  // XSD Tags

  public final static String XSD_StartTag_start= "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" ";
  /**
   * Appended directly after XSD_StartTag_start, this completes the schema start tag. The trailing
   * space of the start part is there so namespace declarations can sit between the two parts.
   */
  public final static String XSD_StartTag_end  = "elementFormDefault=\"qualified\">\n";

  /**
   * Closes the element opened by XSD_StartTag_start plus XSD_StartTag_end.
   */
  public final static String XSD_EndTag   = "</xs:schema>\n";

  /**
   * to be added before the given datatype 
   *          Hint: EN='http://www.zallador.com/njx/schema/'
   *          DE='http://www.zallador.com/njx/schema/'   
   */   
  public final static String XSD_NS_sag    = "http://www.zallador.com/njx/schema/";
  /**
   * to be added before the given datatype 
   *          Hint: EN='datatype'
   *          DE='datatype'   
   */     
  public final static String XSD_NS_DATATYPE    = "datatype";
  /**
   * to be added before the given datatype 
   *          Hint: EN='sdt'
   *          DE='sdt'   
   */    
  public final static String XSD_NS_sdt    = "sdt";

  /** tag command suffix (">\n") */
  public final static String END_tag         = ">\n";
  /** self closing tag suffix ("/>\n") */
  public final static String END_tag_slash   = "/>\n";

  /** start tag: xs:sequence */
  public final static String SEQ_start       = "<xs:sequence>\n";
  /** end tag:  /xs:sequence */
  public final static String SEQ_end         = "</xs:sequence>\n";

  /** start tag: xs:element name=" */
  public final static String Elem_name_start = "<xs:element name=\"";
  /** start tag: xs:element ref=" */
  public final static String Elem_ref_start  = "<xs:element ref=\"";
  /** end tag:  /xs:element */
  public final static String Elem_end        = "</xs:element>\n";

  /** start tag: xs:attribute name=" */
  public final static String ATTR_name_start = "<xs:attribute name=\"";
  /** start tag: xs:attribute ref=" */
  public final static String ATTR_ref_start  = "<xs:attribute ref=\"";
  /** end tag:  /xs:attribute */
  public final static String ATTR_end        = "</xs:attribute>\n";

  /**
   * This is a bare word, unlike the ATTR_ fragments, which are complete tag openings.
   */
  public static final String ATTRIBUTE = "attribute";

  /** start tag: xs:complexType name=" */
  public final static String CType_start  = "<xs:complexType name=\"";
  /** anonymous start tag: xs:complexType> */
  public final static String CTypeA_start = "<xs:complexType>\n";
  /** end tag: /xs:complexType */
  public final static String CType_end    = "</xs:complexType>\n";

  /** start tag: xs:simpleType name=" */
  public final static String SType_start  = "<xs:simpleType name=\"";
  /** anonymous start tag: xs:simpleType> */
  public final static String STypeA_start = "<xs:simpleType>\n"; // anonymous simple type
  /** end tag: /xs:simpleType */
  public final static String SType_end    = "</xs:simpleType>\n";

  /** start tag: xs:restriction base=" */
  public final static String RESTRIC_start= "<xs:restriction base=\"";
  /** end tag: /xs:restriction */
  public final static String RESTRIC_end  = "</xs:restriction>\n";

  // XSDDatatypeMapper
  public static final String XSD_str  = "xs:string";
  /**
   * Qualified built-in type names. TYP_XSDstr and TYP_XSDbool repeat these literally, so a change
   * here must be made there too.
   */
  public static final String XSD_bool = "xs:boolean";

  /** = type="xs:string" */
  public static final String TYP_XSDstr  = "type=\"xs:string\"";
  /** = type="xs:boolean" */
  public static final String TYP_XSDbool = "type=\"xs:boolean\"";

  /** = type=" */
  public final static String TYP_A         = "type=\"";

  /** start tag: xs:enumeration value=" */
  public final static String ENUM_start = "<xs:enumeration value=\"";

  /** unlimited: maxOccurs="unbounded" */
  public final static String MAXOCC_Unb    = "maxOccurs=\"unbounded\"";
  /** maxOccurs= */
  public final static String MAXOCC        = "maxOccurs=";
  /** minOccurs="0" */
  public final static String MINOCC        = "minOccurs=\"0\"";

  /** use="optional" */
  public final static String USE_OPT = "use=\"optional\"";
  /** use="required" */
  public final static String USE_REQ = "use=\"required\"";

  /** type */
  public static final String TYPE = "type";



  /** choice start tag: &lt;xs:choice maxOccurs=\"unbounded\">\n" */
  public final static String CHOICE_MAXOCC_start     = "<xs:choice maxOccurs=\"unbounded\">\n";
  /** choice end tag: &lt;/xs:choice>\n" */
  public final static String CHOICE_end              = "</xs:choice>\n";
  /** choice start tag: &lt;xs:choice minOccurs="0" maxOccurs="unbounded">\n" */
  public final static String CHOICE_MINMAXOCC_start  = "<xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n";
  /**
   * Like MAXOCC, USE_OPT and TYP_A, this carries no surrounding spaces, so the caller must add its
   * own separators inside the tag.
   */
  public static final String FORM_UNQUALIFIED = "form=\"unqualified\"";



}
