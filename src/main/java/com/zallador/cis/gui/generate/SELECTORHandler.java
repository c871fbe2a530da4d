/*
 * Generates one selector cell of a row: it reads the tag's attributes, derives the array and
 * select property names, records properties, adapter presets and validation messages in the
 * ProtocolItem, and emits HTML plus JavaScript. generateHTMLForStartTag fills every field, so it
 * must run before generateJavaScriptForInit, which only formats those fields into a C.iccSELECTOR
 * call. The start tag also registers the romu<pos> update function and hands the element name
 * CF_<pos> to the nearest enclosing STRHandler. XSD generation runs before fillProtocol, so any
 * image property it maps is the one later registered and passed to the script.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;
import com.zallador.cis.gui.util.TESTTOOLIDUtil;

import java.util.Map;

import org.xml.sax.AttributeList;

public class SELECTORHandler implements ITagHandler,ISetCTI
{
    /**
     * Defaults hold until an attribute overrides them; withlinenum and singleselect are kept as
     * the strings "true"/"false" and compared as text, not parsed as booleans.
     */
    String m_valueprop,m_image,m_imageprop,m_selectprop,m_width = "30px",m_withlinenum = "true",m_singleselect = "true";
    String m_arrayprop = "",m_repeatindex = "-1";
    /**
     * m_cti stays null until setCTI is called, and then holds the number as a decimal string.
     */
    String m_alwaysshowicon, m_tabindex, m_cti;

    @Override
    public void setCTI(int cti_t) {
    	this.m_cti = cti_t + "";
    }

    @Override
    public void generateHTMLForStartTag(int pos,String sLocalName,AttributeList atts,ITagHandler[] handlersAbove,StringBuffer _res,ProtocolItem pi)
    {
    	readAttributes(atts,handlersAbove);
    	generateXSDForStartTag(pi, atts);
    	fillProtocol(pi);

    	// A percentage width lets the inner div fill its cell; any other width is copied onto the
    	// div as well, e.g. "30px" gives style='width: 30px'.
    	String add = "style='width: 100%'";
        if (!m_width.endsWith("%"))
            add = "style='width: "+m_width+"'";

        _res.append("\n\n<!-- SELECTOR begin -->\n");
        _res.append("<td "+ControlSelection.buildEvent(pi)+" valign='middle' width='"+m_width+"' class='SELECTORCell'>\n");
        _res.append("<div id='F_"+pos+"' class='SELECTORCellText' "+add+" " + TESTTOOLIDUtil.buildTestToolIdAttribute(this, atts) +">\n");
        _res.append("<a name='PC'></a>\n");
        _res.append("</div>\n");
        _res.append("</td>\n");

        generateJavaScriptFunctions(pos, pi);

        // Walks from the innermost enclosing handler outward and registers with the first
        // STRHandler only.
        for (int i=handlersAbove.length-1;i>=0;i--)
        {
        	if (handlersAbove[i] instanceof STRHandler)
            {
                ((STRHandler)handlersAbove[i]).registerSELECTOR("CF_"+pos);
                break;
            }
        }
    }

    @Override
    public void generateHTMLForEndTag(String sLocalName,StringBuffer _res)
    {
    	_res.append("\n\n<!-- SELECTOR end -->\n");
    }

    @Override
    public void generateJavaScriptForInit(int pos,String sLocalName,StringBuffer _res)
    {
        // Text values are wrapped in single quotes, nullable ones go through CCUtil.jsv, and
        // m_repeatindex is written unquoted, so the default "-1" reaches the script as a number.
        _res.append(
        "if (firstusage) C.iccSELECTOR(CF_"+pos+
        ",romu"+pos+
        ",C.reSELECTOR"+
        ",'"+m_arrayprop+
        "','"+m_valueprop+"',"+CCUtil.jsv(m_imageprop)+","+CCUtil.jsv(m_image)+",'"+m_selectprop+"','"+m_withlinenum+"',"+
        m_repeatindex+",'"+m_singleselect+"',"+CCUtil.jsv(m_alwaysshowicon)+","+CCUtil.jsv(m_tabindex)+","+CCUtil.jsv(m_cti)+");\n"
        );
    }

    private void readAttributes(AttributeList atts,ITagHandler[] handlersAbove)
    {
        for (int i=0;i<atts.getLength();i++)
        {
            if (atts.getName(i).equals("valueprop"))
                m_valueprop = atts.getValue(i);
            if (atts.getName(i).equals("width"))
            	m_width = ControlStyleAttribute.normalizePx(atts.getValue(i), "30px");
            if (atts.getName(i).equals("singleselect"))
                m_singleselect = atts.getValue(i);
            if (atts.getName(i).equals("withlinenum"))
                m_withlinenum = atts.getValue(i);
            if (atts.getName(i).equals("repeatindex"))
                m_repeatindex = atts.getValue(i);
            if (atts.getName(i).equals("imageprop"))
                m_imageprop = atts.getValue(i);
            if (atts.getName(i).equals("image"))
                m_image = atts.getValue(i);
            if (atts.getName(i).equals("alwaysshowicon"))
                m_alwaysshowicon = atts.getValue(i);
            if (atts.getName(i).equals("tabindex"))
                m_tabindex = atts.getValue(i);
        }

        // The array property comes from the nearest enclosing IArrayPropertyProvider with its last
        // dotted segment cut off; a provider returning "grid.rows" would give "grid".
        for (int i=handlersAbove.length-1;i>=0;i--)
        {
        	if (handlersAbove[i] instanceof IArrayPropertyProvider)
            {
                m_arrayprop = ((IArrayPropertyProvider)handlersAbove[i]).getArrayProperty();
                int nLastIndexOf = m_arrayprop.lastIndexOf(".");
                m_arrayprop = m_arrayprop.substring(0,nLastIndexOf);
                break;
            }
        }

        // The select property is whatever follows the last "]" plus one more character; for
        // "rows[].selected" the bracket sits at index 5 and substring(7) yields "selected".
        // Without a bracket m_selectprop stays unset.
        if (m_valueprop!=null)
        {
            int posLastBracket = m_valueprop.lastIndexOf("]");
            if (posLastBracket>=0)
                m_selectprop = m_valueprop.substring(posLastBracket+2);
        }
    }

    private void fillProtocol(ProtocolItem pi)
    {
        pi.addJsLib("../HTMLBasedGUI/general/SELECTORControls.js");

        if (m_valueprop==null)
        {
            if (pi.isAdminLayoutWarnings())
                pi.addMessage4Problem(Protocol.CIS_MANDATORY_DATA_EVENT, "Property VALUEPROP is not set");
            else
                pi.addMessage(new Message(Message.TYPE_ERROR,"Attribute VALUEPROP is not set"));
        }
        // ALWAYSSHOWICON is reported as a problem when line numbers are on or no image property is
        // given; admin layout warnings switch between a protocol problem and a plain error
        // message.
        if (m_alwaysshowicon!= null && "true".equalsIgnoreCase(m_withlinenum))
        {
            if (pi.isAdminLayoutWarnings())
            	pi.addMessage4Problem(Protocol.CIS_INCOMPLETE_PROPERTY_COMBINATION,"In order to use ALWAYSSHOWICON specify WITHLINENUM to be false");
            else
            	pi.addMessage(new Message(Message.TYPE_ERROR,"In order to use ALWAYSSHOWICON specify WITHLINENUM to be false"));
        }
        if (m_alwaysshowicon!= null && m_imageprop== null)
        {
            if (pi.isAdminLayoutWarnings())
            	pi.addMessage4Problem(Protocol.CIS_INCOMPLETE_PROPERTY_COMBINATION,"In order to use ALWAYSSHOWICON use IMAGEPROP to dynamically pass the image's URL");
            else
            	pi.addMessage(new Message(Message.TYPE_ERROR,"In order to use ALWAYSSHOWICON use IMAGEPROP to dynamically pass the image's URL"));
        }

        pi.addProperty(m_valueprop,"boolean");
        pi.addProperty(m_imageprop,"String");

        // Any singleselect value other than "true" (any case) presets the multi-select binding;
        // "true" or a missing value presets the single-select one.
        if (m_singleselect!=null && !m_singleselect.equalsIgnoreCase("true"))
            pi.presetAdapterProperty(m_arrayprop+".multiSelectProp",m_selectprop);
        else
            pi.presetAdapterProperty(m_arrayprop+".singleSelectProp",m_selectprop);
    }

    protected void generateXSDForStartTag(ProtocolItem pi, AttributeList atts)
    {
        IXSDGenerationHandler xsdGen = pi.findXSDGenerationHandler();
        if (xsdGen!=null)
        {
            XSDGenerationAddon xsd = (XSDGenerationAddon)xsdGen;
            if (!xsd.isSwitchedOn())
                return;
            // For a Natural image the image property is cleared first, so the data registrations
            // below receive no image property.
            if ((XSDGenerationAddon.isNatImage(m_image))) m_imageprop = null;
            if (xsd.getCurrentGridProps() != null)
            {
                xsd.addComplexDataArray(pi, xsd.getCurrentGridProps()+".rows");
                xsd.addRowSimpleData(pi, m_imageprop);
                xsd.addRowBoolOrStringData(pi, m_valueprop);
                xsd.addRowImageProp(m_imageprop);
            }
            else
            {
                xsd.addSimpleData(pi, m_imageprop);
                Map mapAnnotation = xsd.retrieveAnnotations(atts);
                xsd.addBoolOrStringData(pi, m_valueprop, mapAnnotation);
                xsd.addImageProp(m_imageprop);
            }
            // After registration, a Natural image may be mapped to an image property; when that
            // succeeds m_image is dropped so the script is given only the property.
            if ((XSDGenerationAddon.isNatImage(m_image)))
            {
            	m_imageprop = xsd.mapImage2Imageprop(null, m_image, pi);
            	if (m_imageprop != null && m_imageprop.length() > 0)
            		m_image = null;
            }
        }
    }

    private void generateJavaScriptFunctions(int pos, ProtocolItem pi)
	{
        pi.addJsFunctions("function romu"+pos+"() { C.romuSELECTOR(CF_"+pos+"); }\n");
    }
}
