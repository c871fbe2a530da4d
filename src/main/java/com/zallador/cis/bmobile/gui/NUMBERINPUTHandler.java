/*
 * Generates a number input control. The start tag reads attributes, maps the datatype, fills in
 * default limits, registers bound properties and XSD adapter data, validates the limits, and
 * writes the input HTML plus two per-control script helpers. generateJavaScriptForInit then emits
 * the call that binds element C<idx> to the client runtime using the values read earlier, so it
 * relies on the start tag having run first on the same instance. With a repeat index of zero or
 * more, the control becomes a grid cell: the start tag opens a td, the end tag closes it, and a
 * grid export entry is recorded.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.IRepeatBehaviour2;
import com.zallador.cis.gui.generate.ISetRepeatIndex;
import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.generate.XSDGenerationAddon;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.GRIDUtil;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;
import com.zallador.cis.gui.util.XSDDatatypeMapper;

import org.xml.sax.AttributeList;

public class NUMBERINPUTHandler implements ITagHandler,ISetRepeatIndex,IRepeatBehaviour2
{
  private String m_styleclasses;
  private String m_style;
  private String m_datatype;
  private String m_valueprop;
  private String m_min;
  private String m_max;
  private String m_step;
  private String m_visibleprop;
  private String m_invisiblemode;
  private String m_shownull;
  private String m_alwaysflush;
  private String m_flush;
  private String m_flushmethod;
  private String m_statusprop;
  private String m_statusmessage;
  private String m_statusmessageprop;
  private String m_statusmessagetextid;
  private String m_statusmessagemode;
  private String m_minprop;
  private String m_maxprop;
  private String m_stepprop;
  private String m_displayonly;
  private String m_title;
  private String m_titleprop;
  private String m_titleaslabel;
  private String m_titlestraighttext;
  private String m_helpid;
  private String m_required;
  private String m_validationmessage;
  private String m_validationmessagetextid;
  private String m_popuponalt40;
  private String m_decimaldigits;
  private String m_digits;
  /**
   * XSD type name from the datatype mapping. It is used for adapter data and for the integer range
   * limits.
   */
  private String m_xsdType;
  /**
   * Smallest fraction for float values. Only initDefaultMinOrMax sets it, and generateLayoutHTML
   * uses it as the default step.
   */
  private String m_precision;
  /**
   * Stays -1 unless setRepeatIndex is called. A value of zero or more switches on grid cell
   * output.
   */
  private int m_repeatindex = -1;
  /**
   * Index that GRIDUtil turns into the export key in initExportInfo.
   */
  private String m_casaindex;

  public NUMBERINPUTHandler()
  {
  }

  /**
   * To affect the td wrapper and the export entry, this must be set before generateHTMLForStartTag
   * runs.
   */
  public void setRepeatIndex(int repeatIndex)
  {
    m_repeatindex = repeatIndex;
  }

  public boolean checkIfAttributeRefersToRoot(String pAttribute, ProtocolItem pPI)
  {
    return checkIfAttributeRefersToRoot(pAttribute);
  }

  public boolean checkIfAttributeRefersToRoot(String pAttribute)
  {
    // Always false, so no attribute of this control is treated as referring to the root.
    return false;
  }

  public void generateHTMLForEndTag(String tagname, StringBuffer sb)
  {
    // Closes the td that generateLayoutHTML opens for grid cells, adding a resizer div first.
    if (m_repeatindex >= 0)
    {
      sb.append("<div class='resizer'></div>\n");
      sb.append("</td>\n");
    }
    sb.append("\n<!-- BMOBILE:NUMBERINPUT end -->\n");
  }

  public void generateHTMLForStartTag(int idx, String pTag, AttributeList atts, ITagHandler[] pHandlers, StringBuffer sb, ProtocolItem pi)
  {
    BSUtil.errorMessagesBSVersion(atts, pi);
    // Order matters. initXSDType overwrites m_datatype with the mapped type read here.
    // initDefaultMinOrMax needs that mapping. addDataBinding then validates the limits, including
    // any defaults just filled in.
    readAttributes(atts);
    initXSDType();
    initDefaultMinOrMax();
    fillProtocol(pi);
    addDataBinding(pi, atts);
    generateLayoutHTML(idx, atts, sb, pi);
    // romu<idx> is passed to the init call and dooninvalidC<idx> is named in the oninvalid
    // attribute. Both act on the global C<idx> that is assigned at init.
    pi.addJsFunctions("function romu" + idx + "(model) { C.romuNUMBERINPUT(C" + idx + ") }\n");
    pi.addJsFunctions("function dooninvalidC" + idx + "() { C.doOnInvalid(C" + idx + "); }\n");
    if (m_repeatindex >= 0)
    {
      initExportInfo(pi);
    }   
  }

  public void generateJavaScriptForInit(int idx, String aTagName, StringBuffer pJScript)
  {
    String customId = null;

    // CSTM_<idx> must match the status text element's id. It is passed only when a status message
    // or a status message property exists.
    if (m_statusmessage != null || m_statusmessageprop != null)
    {
      customId = "CSTM_" + idx;
    }
    // The element is looked up only on first usage and kept in the global C<idx>.
    pJScript.append("if (firstusage) " + "C" + idx + " = gebid('C" + idx + "');\n");
    // Arguments are positional. Every value goes through CCUtil.jsv except m_titleaslabel, whose
    // text lands in the script as a bare token, e.g. true or null.
    pJScript.append("C.iccBM_NUMBERINPUT(" + "C" + idx + ", romu" + idx + ", C.reactNUMBERINPUT, "
            + CCUtil.jsv(m_valueprop)
            + "," + CCUtil.jsv(m_displayonly)
            + "," + CCUtil.jsv(m_shownull)
            + "," + m_titleaslabel
            + "," + CCUtil.jsv(m_helpid)
            + "," + CCUtil.jsv(m_validationmessage)
            + "," + CCUtil.jsv(m_flush)
            + "," + CCUtil.jsv(m_flushmethod)
            + "," + CCUtil.jsv(m_alwaysflush)
            + "," + CCUtil.jsv(m_visibleprop)
            + "," + CCUtil.jsv(m_invisiblemode)
            + "," + CCUtil.jsv(m_minprop)
            + "," + CCUtil.jsv(m_maxprop)
            + "," + CCUtil.jsv(m_stepprop)
            + "," + CCUtil.jsv(m_titleprop)
            + "," + CCUtil.jsv(m_statusprop)
            + "," + CCUtil.jsv(m_statusmessageprop)
            + "," + CCUtil.jsv(customId)
            + "," + CCUtil.jsv(m_datatype)
            + "," + CCUtil.jsv(m_digits)
            + "," + CCUtil.jsv(m_decimaldigits)
            + "," + CCUtil.jsv(m_popuponalt40)
            + ");\n"
    );
  }

  private void readAttributes(AttributeList atts)
  {
    // Style classes are passed through BSUtil's class migration as soon as they are read.
    if (atts.getValue("styleclasses") != null)
    {
      m_styleclasses = atts.getValue("styleclasses");
      m_styleclasses = BSUtil.migrate4To5styleclasses(m_styleclasses);
    }
    m_style = atts.getValue("style");
    m_datatype = atts.getValue("datatype");
    // A missing datatype becomes int here, before initXSDType maps it.
    if (m_datatype == null)
    {
      m_datatype = "int";
    }
    m_valueprop = atts.getValue("valueprop");
    m_min = atts.getValue("min");
    m_max = atts.getValue("max");
    m_step = atts.getValue("step");
    m_visibleprop = atts.getValue("visibleprop");
    m_invisiblemode = atts.getValue("invisiblemode");
    m_shownull = atts.getValue("shownull");
    m_alwaysflush = atts.getValue("alwaysflush");

    m_flush = atts.getValue("flush");
    m_flushmethod = atts.getValue("flushmethod");
    m_statusprop = atts.getValue("statusprop");
    m_statusmessage = atts.getValue("statusmessage");
    m_statusmessageprop = atts.getValue("statusmessageprop");
    m_statusmessagetextid = atts.getValue("statusmessagetextid");
    m_statusmessagemode = atts.getValue("statusmessagemode");
    m_minprop = atts.getValue("minprop");
    m_maxprop = atts.getValue("maxprop");
    m_stepprop = atts.getValue("stepprop");
    m_displayonly = atts.getValue("displayonly");
    m_title = atts.getValue("title");
    m_titleprop = atts.getValue("titleprop");
    m_titleaslabel = atts.getValue("titleaslabel");
    m_titlestraighttext = atts.getValue("titlestraighttext");
    m_helpid = atts.getValue("helpid");
    m_required = atts.getValue("required");
    m_validationmessage = atts.getValue("validationmessage");
    m_validationmessagetextid = atts.getValue("validationmessagetextid");
    m_popuponalt40 = atts.getValue("popuponalt40");
    // m_casaindex is only assigned when the attribute is present; otherwise the field keeps its
    // current value.
    if (atts.getValue("casaindex") != null)
    {
      m_casaindex = atts.getValue("casaindex");
    }

    // A text id replaces a literal message and is stored with a $ prefix, so abc becomes $abc.
    // fillProtocol registers the bare id.
    if (m_statusmessagetextid != null)
    {
      m_statusmessage = "$" + m_statusmessagetextid;
    }

    if (m_validationmessagetextid != null)
    {
      m_validationmessage = "$" + m_validationmessagetextid;
    }
  }

  private void generateLayoutHTML(int idx, AttributeList atts, StringBuffer sb, ProtocolItem pi)
  {
    // Each optional attribute becomes an empty string when unset, so the concatenation below needs
    // no null checks.
    String classes = m_styleclasses == null ? "" : " " + m_styleclasses;
    String style = m_style == null ? "" : " style=\"" + m_style + "\"";
    String min = m_min == null ? "" : " min=\"" + m_min + "\"";
    String max = m_max == null ? "" : " max=\"" + m_max + "\"";
    String statusTextRef = "";
    String isrequired = "";
    // Only the literal true, in any letter case, adds the required attribute.
    if ("true".equalsIgnoreCase(m_required))
    {
      isrequired = " required";
    }
    if (m_statusmessage != null)
    {
      // Points assistive technology at the status text element CSTM_<idx>. Only a literal message
      // adds this, not a message property.
      statusTextRef = " aria-describedby='CSTM_" + idx + "'";
    }
    if (m_repeatindex >= 0)
    {
      sb.append("<td class='griditem' >\n");
    }
    sb.append("<div class=\"input-withicon-wrapper\" id=\"C" + idx + "container\">\n");
    sb.append("    <input type=\"number\" id=\"C" + idx + "\" class=\"form-control numberinput" + classes + "\"" + style + min + max + statusTextRef + isrequired + " ");
    if (m_title != null)
    {
      // With titleaslabel, the title becomes an aria-label. Inside a grid the title is then
      // cleared, so no title attribute follows and a tooltip is added only if titleprop is set.
      // Outside a grid it is emitted as a title as well.
      if ("true".equalsIgnoreCase(m_titleaslabel))
      {
        sb.append(" aria-label='" + m_title + "' ");
        if (m_repeatindex >= 0)
        {
          m_title = null;
        }
      }
      if (m_title != null)
      {
        sb.append("title='" + m_title + "' ");
      }
    }
    if ((m_title != null || m_titleprop != null))
    {
      sb.append(BSUtil.getDataName("tooltip") + "='tooltip' ");
      // Unless titlestraighttext is true, the tooltip is flagged to render HTML.
      if (!"true".equalsIgnoreCase(m_titlestraighttext))
      {
        sb.append(BSUtil.getDataName("html") + "='true' ");
      }
    }
    // Step priority is the explicit step, then 1 for int, then m_precision from the float
    // defaults; otherwise no step is written. For example, a float with two decimal digits gets
    // step 0.01.
    if (m_step != null)
    {
      sb.append(" step='").append(m_step).append("'");
    }
    else
    {
      if ("int".equals(m_datatype))
      {
        sb.append(" step='1'");
      }
      else {
        if (m_precision != null)
        {
          sb.append(" step='").append(m_precision).append("'");
        }
      }
    }
    if (m_validationmessage != null)
    {
      // oninput clears any earlier custom validity so the browser validates again. oninvalid calls
      // the helper defined in generateHTMLForStartTag.
      sb.append(" oninput=\"setCustomValidity('');\" oninvalid=\"dooninvalidC" + idx + "();\" ");
    }
    // The test tool id and, when a form group label id exists, aria-labelledby are added before
    // the input tag closes.
    sb.append(" " + TESTTOOLIDUtil.buildTestToolIdAttribute(this, atts));
    addLabel(pi, sb);
    sb.append(">\n");
    sb.append("    <i id=\"C" + idx + "incr\" class=\"icon-ininput bi bi-caret-up-fill\" ></i>\n");
    sb.append("    <i id=\"C" + idx + "decr\" class=\"icon-ininput bi bi-caret-down-fill\" ></i></div>");
    // The status text is appended after the wrapper div, outside the input container.
    BSUtil.appendStatusTextHtml(sb, idx, m_statusmessagemode, m_statusmessage, m_statusmessageprop, false);
  }

  private void fillProtocol(ProtocolItem pi)
  {
    // Min, max and step properties share the value's datatype. Visibility is boolean and text
    // properties are String.
    pi.addProperty(m_valueprop, m_datatype);
    pi.addProperty(m_minprop, m_datatype);
    pi.addProperty(m_maxprop, m_datatype);
    pi.addProperty(m_stepprop, m_datatype);
    pi.addProperty(m_visibleprop, "boolean");
    pi.addProperty(m_titleprop, "String");
    pi.addProperty(m_statusmessageprop, "String");
    pi.addProperty(m_statusprop, "String");
    pi.addMethod(m_flushmethod);
    // Text ids are registered so the $-prefixed messages can be resolved.
    if (m_validationmessagetextid != null)
    {
      pi.addTextId(m_validationmessagetextid);
    }
    if (m_statusmessagetextid != null)
    {
      pi.addTextId(m_statusmessagetextid);
    }
  }

  private void addDataBinding(ProtocolItem pi, AttributeList atts)
  {
    // Validation only records messages, and adapter data is added whatever it reports.
    validateProperties(pi);

    IXSDGenerationHandler xsdhandler = pi.findXSDGenerationHandler();
    if (xsdhandler == null)
    {
      // Without an XSD generation handler, no adapter data is registered and an error is recorded
      // instead.
      pi.addMessage(new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found"));
    }
    else
    {
      // The value property is added as mapped data with the XSD type. The others follow only when
      // set: limit properties use the same XSD type, and text properties use xs:string.
      xsdhandler.addMappedAdapterData(atts, pi, m_valueprop, m_xsdType);
      if (m_flushmethod != null)
      {
        xsdhandler.addAdapterEvent(pi, m_flushmethod);
      }
      if (m_visibleprop != null)
      {
        xsdhandler.addAdapterData(pi, m_visibleprop, "xs:boolean");
      }
      if (m_minprop != null)
      {
        xsdhandler.addAdapterData(pi, m_minprop, m_xsdType);
      }
      if (m_maxprop != null)
      {
        xsdhandler.addAdapterData(pi, m_maxprop, m_xsdType);
      }
      if (m_stepprop != null)
      {
        xsdhandler.addAdapterData(pi, m_stepprop, m_xsdType);
      }
      if (m_titleprop != null)
      {
        xsdhandler.addAdapterData(pi, m_titleprop, "xs:string");
      }
      if (m_statusmessageprop != null)
      {
        xsdhandler.addAdapterData(pi, m_statusmessageprop, "xs:string");
      }
      if (m_statusprop != null)
      {
        xsdhandler.addAdapterData(pi, m_statusprop, "xs:string");
      }
    }
  }

  private void validateProperties(ProtocolItem pi)
  {
    //VALUEPROP
    if (m_valueprop == null)
    {
      // A missing VALUEPROP is recorded as a mandatory-data problem when admin layout warnings are
      // on, and as a plain error otherwise.
      if (pi.isAdminLayoutWarnings())
      {
        pi.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property VALUEPROP is not set");
      }
      else
      {
        pi.addMessage(new Message(Message.TYPE_ERROR, "Attribute VALUEPROP is not set"));
      }
    }
    //DATATYPE done in initXSDType method
    //MIN
    Double minValue = null;
    Double maxValue = null;
    // The double is assigned before the integer check. So for int, "1.5" leaves minValue at 1.5
    // while an integer error is reported, and the range checks below still use it.
    if (m_min != null)
    {
      try
      {
        minValue = Double.parseDouble(m_min);
        if ("int".equals(m_datatype))
        {
          Integer.parseInt(m_min);
        }
      }
      catch (NumberFormatException nfe)
      {
        if ("int".equals(m_datatype))
        {
          pi.addMessage4Problem(Protocol.CIS_INTEGER_VALUE, "Property MIN must be an integer value");
        }
        else
        {
          pi.addMessage4Problem(Protocol.CIS_INVALID_PROPERTY_VALUE, "Property MIN must be a number");
        }
      }
    }
    //MAX
    if (m_max != null)
    {
      try
      {
        maxValue = Double.parseDouble(m_max);
        if ("int".equals(m_datatype))
        {
          Integer.parseInt(m_max);
        }
      }
      catch (NumberFormatException nfe)
      {
        if ("int".equals(m_datatype))
        {
          pi.addMessage4Problem(Protocol.CIS_INTEGER_VALUE, "Property MAX must be an integer value");
        }
        else
        {
          pi.addMessage4Problem(Protocol.CIS_INVALID_PROPERTY_VALUE, "Property MAX must be a number.");
        }
      }
    }
    if ((minValue != null) && (maxValue != null))
    {
      // Equal bounds pass. Only a min above the max is reported, e.g. min 10 with max 5.
      if (minValue > maxValue)
      {
        pi.addMessage4Problem(Protocol.CIS_INVALID_PROPERTY_VALUE, "Property MAX value must be larger than MIN value.");
      }
    }
    //STEP
    if (m_step != null)
    {
      try
      {
        // For int, the integer parse runs first, so "0.5" fails as non-integer. "0" parses but
        // then fails the greater-than-zero check.
        if ("int".equals(m_datatype))
        {
          Integer.parseInt(m_step);
        }
        if (Double.parseDouble(m_step) <= 0)
        {
          pi.addMessage4Problem(Protocol.CIS_INVALID_PROPERTY_VALUE, "Property STEP value must be larger than 0");

        }
      }
      catch (NumberFormatException nfe)
      {
        if ("int".equals(m_datatype))
        {
          pi.addMessage4Problem(Protocol.CIS_INTEGER_VALUE, "Property STEP must be an integer value");
        }
        else
        {
          pi.addMessage4Problem(Protocol.CIS_INVALID_PROPERTY_VALUE, "Property STEP must be a number.");
        }
      }
    }
    //Check minimum against minimum defined by DATATYPE
    if (minValue != null)
    {
      // Bounds come from the XSD type: xs:byte with min -200 is reported because -200 < -128. Int
      // defaults filled in by initDefaultMinOrMax come from the same bounds, so they pass.
      if (minValue < (getIntDatatypeMin(m_xsdType)))
      {
        pi.addMessage4Problem(Protocol.CIS_INVALID_PROPERTY_COMBINATION, "Property MIN is less than the minimum value for DATATYPE " + m_datatype);
      }
    }
    //Check maximum against maximum defined by DATATYPE
    if (maxValue != null)
    {
      if (maxValue > (getIntDatatypeMax(m_xsdType)))
      {
        pi.addMessage4Problem(Protocol.CIS_INVALID_PROPERTY_COMBINATION, "Property MAX exceeds the maximum value for DATATYPE " + m_datatype);
      }
    }
  }

  /**
   * Maps the XSD type name to an upper bound. Names not listed get Integer.MAX_VALUE.
   */
  private int getIntDatatypeMax(String _datatype)
  {
    int maxValue = Integer.MAX_VALUE;

    switch (_datatype)
    {
      case "int":
        maxValue = Integer.MAX_VALUE;
        break;
      case "xs:byte":
        maxValue = 127;
        break;
      case "xs:short":
        maxValue = 32767;
        break;
    }
    return maxValue;
  }

  /**
   * Lower-bound counterpart of getIntDatatypeMax. Names not listed get Integer.MIN_VALUE.
   */
  private int getIntDatatypeMin(String _datatype)
  {
    int minValue = Integer.MIN_VALUE;

    switch (_datatype)
    {
      case "int":
        minValue = Integer.MIN_VALUE;
        break;
      case "xs:byte":
        minValue = -128;
        break;
      case "xs:short":
        minValue = -32768;
        break;
    }
    return minValue;
  }

  /**
   * Fills in only the limits left unset. For int they are the XSD type bounds, e.g. -32768 and
   * 32767 for xs:short. For float, max is 10^digits minus 10^-decimaldigits, min is its negative,
   * and m_precision becomes that fraction.
   */
  private void initDefaultMinOrMax()
  {
    if ("int".equals(m_datatype))
    {
      if (m_max == null) //Use default from datatype mapping
      {
        m_max = String.valueOf(getIntDatatypeMax(m_xsdType));
      }
      if (m_min == null) //Use default from datatype mapping
      {
        m_min = String.valueOf(getIntDatatypeMin(m_xsdType));
      }
    }
    else if ("float".equals(m_datatype))
    {
      //Set default for max/min and precision
      double decimalDigits = 1;
      // These fallbacks apply when the mapping gives no counts: 1 and 1 yield max 9.9, min -9.9
      // and precision 0.1. Digits 3 with decimal digits 2 yield about 999.99 and 0.01.
      double digits = 1;
      double smallestfraction = 0.1;
      double imax = 10;//maximum value is imax-smallestfraction (i.e. 10-0.1)
      // Any parse failure returns at once, leaving min, max and precision unset.
      try
      {
        if (m_decimaldigits != null)
        {
          decimalDigits = Double.parseDouble(m_decimaldigits);
        }
        if (m_digits != null)
        {
          digits = Double.parseDouble(m_digits);
        }
      }
      catch (Exception exc)
      {
        //ignore parsing errors
        return;
      }
      // With digits at zero or below, nothing is set. With decimal digits at zero or below, the
      // fraction stays 0.1.
      if (digits > 0)
      {
        if (decimalDigits > 0)
        {
          smallestfraction = 1 / Math.pow(10, decimalDigits);
        }
        imax = Math.pow(10, digits);
        if (m_max == null) m_max = ""+(imax-smallestfraction);
        if (m_min == null) m_min = "-"+(imax-smallestfraction);
        m_precision=""+smallestfraction;
      }
    }

  }

  private void initExportInfo(ProtocolItem pi)
  {
    // Without a value property there is no item name to export.
    if (m_valueprop == null || m_valueprop.length() == 0) return;
    IXSDGenerationHandler xsdhandler = pi.findXSDGenerationHandler();
    if (xsdhandler != null)
    {
      XSDGenerationAddon xsdAddon = (XSDGenerationAddon)xsdhandler;
      // Only inside a current grid is a value recorded: the item name plus a semicolon, under
      // _export followed by the five-digit form of casaindex.
      if (xsdAddon.getCurrentGrid() != null)
      {
        String itemName = GRIDUtil.getItemName(m_valueprop);
        xsdAddon.addInitialDataValue(pi, xsdAddon.getCurrentGrid(),
                "_export" + GRIDUtil.get5digitIndex(m_casaindex),
                itemName + ";");
      }
    }
  }

  private void initXSDType()
  {
    // Replaces m_datatype with the mapped CIS type and takes the XSD type and digit counts from
    // the same mapping.
    XSDDatatypeMapper.DataTypeMapping mapping = XSDDatatypeMapper.mapDataType(m_datatype, -1);
    m_datatype = mapping.mappedCisDataType;
    m_xsdType = mapping.mappedXsdDataType;
    m_decimaldigits = mapping.mappedDecimalDigits;
    m_digits = mapping.mappedDigits;
  }

  private void addLabel(ProtocolItem pi, StringBuffer sb)
  {
    // The handler is cast to XSDGenerationAddon to reach the form group label id. With no handler,
    // nothing is added.
    XSDGenerationAddon xsdhandler = (XSDGenerationAddon)pi.findXSDGenerationHandler();
    if (xsdhandler == null)
    {
      return;
    }
    if (xsdhandler.getFormGroupLabelId() != null)
    {
      sb.append(" aria-labelledby='" + xsdhandler.getFormGroupLabelId() + "' ");
    }
  }
}
