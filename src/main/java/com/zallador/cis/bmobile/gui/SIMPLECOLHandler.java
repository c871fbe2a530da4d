/*
 * Describes one column of a simple grid and emits no HTML of its own. The constructor fixes the
 * grid property, optional select property, column index, grid id and JSON flag. The start tag
 * reads the keyboard-focus flag from the nearest SIMPLEGRIDHandler, reads and checks the column
 * attributes, and records XSD sub-data and a protocol property. Init writes the column's entry
 * into CASA_colinfos on the grid's JS object C_<gridid>. addDataBinding replaces m_datatype with
 * the mapped type before fillProtocol and init read it.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.XSDGenerationAddon;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.XSDDatatypeMapper;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:SIMPLECOL
  */
public class SIMPLECOLHandler implements ITagHandler
{
  private String m_colprop;
  private String m_datatype;
  private String m_gridprop;
  private String m_selectprop;
  private String m_visible;
  private String m_displayonly;
  private String m_flush;
  private String m_flushmethod;
  private int m_colindex;
  private int m_gridid;
  /**
   * For external (JSON) data a datatype is dropped and displayonly=false is rejected, each with a
   * problem message.
   */
  private boolean m_isJSON = false;
  private boolean m_withkeyboardfocus = false;
  /**
   * Kept from the start tag so the helper methods can reach the protocol item without parameters.
   */
  private ProtocolItem m_protocolItem;
  private ITagHandler[] m_handlersAbove;
  
   //==============================================================================        

  public SIMPLECOLHandler(String theGridprop, String theSelectprop, int theColindex, int theGridid, boolean theIsJSON) 
  // ---------------------------------------------------------------------------------------------
  {
    m_gridprop = theGridprop;
    m_selectprop = theSelectprop; 
    m_colindex = theColindex;
    m_gridid = theGridid;
    m_isJSON = theIsJSON;
  }

  //==============================================================================        

  @Override
  public void generateHTMLForStartTag(int theIndex, /* internal index number */
                                           String theName, /* tag name */
                                           AttributeList theAttrs, /* tag attributes */
                                           ITagHandler[] theHandlers, /* stack with tags */
                                           StringBuffer theOut, /* HTML code */
                                           ProtocolItem theItem) 
  // ---------------------------------------------------------------------------------------------
  {
    m_protocolItem = theItem;
    m_handlersAbove = theHandlers;

    // Takes the keyboard-focus setting from the nearest SIMPLEGRIDHandler found scanning back from
    // the end; it stays false if none is found.
    for(int i = m_handlersAbove.length - 1; i > 0; i--) 
    {
      if(m_handlersAbove[i] instanceof SIMPLEGRIDHandler)
      {
        SIMPLEGRIDHandler g = (SIMPLEGRIDHandler)m_handlersAbove[i];
        m_withkeyboardfocus = g.getWithkeyboardfocus();
        break;
      }
    }
    // Checking needs the keyboard-focus flag found above; binding must precede fillProtocol
    // because it rewrites m_datatype.
    readAttributes(theAttrs, theItem);
    checkAttributes(theItem);
    addDataBinding(theAttrs);
    fillProtocol();
  }
    
  @Override
  public void generateHTMLForEndTag(String theName, StringBuffer theBuf) 
    // ---------------------------------------------------------------------------------------------
	{
	}

  //==============================================================================        
  
  @Override
  public void generateJavaScriptForInit(int theIndex,        /* index number of the control */       
                                        String theName,      /* name of the function to call for init */
                                        StringBuffer theBuf) /* call the function in Java-Script code */                      
  // ----------------------------------------------------------------------------------------------                                                                                   
  {
    // For grid id 2, column 0 and colprop "name" this writes "C_2.CASA_colinfos[0]=new Object();"
    // and "C_2.CASA_colinfos[0].property='name';".
    theBuf.
      append(
      "C_" + m_gridid + ".CASA_colinfos["+m_colindex+"]=new Object();\n"+
      "C_" + m_gridid + ".CASA_colinfos["+m_colindex+"].property='"+m_colprop+"';\n");

    // visible and displayonly are written only for the value "false"; any other value leaves them
    // unset.
    if("false".equalsIgnoreCase(m_visible))
    {
      theBuf.append(
     "C_" + m_gridid + ".CASA_colinfos["+m_colindex+"].visible='false';\n");
    }
    if("false".equalsIgnoreCase(m_displayonly))
    {
      theBuf.append(
     "C_" + m_gridid + ".CASA_colinfos["+m_colindex+"].displayonly='false';\n");
    }
    // After addDataBinding found a handler, this is the mapped CIS type rather than the raw
    // attribute.
    if(m_datatype != null)
    {
      theBuf.append(
     "C_" + m_gridid + ".CASA_colinfos["+m_colindex+"].datatype='"+m_datatype+"';\n");
    }
    if("screen".equalsIgnoreCase(m_flush))
    {
      theBuf.append(
     "C_" + m_gridid + ".CASA_colinfos["+m_colindex+"].flush='screen';\n");
    }
    // A flushmethod implies server flush even without flush="server"; with flush="screen" plus a
    // flushmethod both lines are written, and the later 'server' assignment wins.
    if("server".equalsIgnoreCase(m_flush) || m_flushmethod != null)
    {
      theBuf.append(
     "C_" + m_gridid + ".CASA_colinfos["+m_colindex+"].flush='server';\n");
      // The method name is written only when it is non-blank.
      if(m_flushmethod != null && m_flushmethod.trim().length() > 0)
      {
        theBuf.append(
       "C_" + m_gridid + ".CASA_colinfos["+m_colindex+"].flushmethod='"+m_flushmethod+"';\n");
      }
    }
  }

  
  private void readAttributes(AttributeList theAttrs, ProtocolItem theItem) 
    // ---------------------------------------------------------------------------------------------
  {
    for(int i = 0; i < theAttrs.getLength(); i++) 
    {
      if(theAttrs.getName(i).equals("colprop"))   { m_colprop = theAttrs.getValue(i); }
      if(theAttrs.getName(i).equals("datatype"))  
      { 
        m_datatype = theAttrs.getValue(i); 
        // For external data the datatype is discarded with a problem message.
        if(m_isJSON && m_datatype != null)
        {
          theItem.addMessage4Problem(
            Protocol.CIS_INVALID_PROPERTY_VALUE,
            "Datatype is ignored for external data");
          m_datatype = null;
        }
      }
      if(theAttrs.getName(i).equals("visible"))   { m_visible = theAttrs.getValue(i); }
      if(theAttrs.getName(i).equals("displayonly"))   
      { 
        m_displayonly = theAttrs.getValue(i); 
        // For external data displayonly=false is reported and reset to null, so no displayonly
        // line is emitted.
        if("false".equalsIgnoreCase(m_displayonly) && m_isJSON)
        {
          theItem.addMessage4Problem(
            Protocol.CIS_INVALID_PROPERTY_VALUE,
            "External data is always displayonly");
          m_displayonly = null;
        }
      }
      if(theAttrs.getName(i).equals("flush"))     { m_flush = theAttrs.getValue(i); }
      if(theAttrs.getName(i).equals("flushmethod")) { m_flushmethod = theAttrs.getValue(i); }
    } 
  }
    
  private void fillProtocol() 
    // ---------------------------------------------------------------------------------------------
  {
    // Grid property "orders" and column "price" give the property "orders.items[*].price".
    m_protocolItem.addProperty(m_gridprop+".items[*]."+m_colprop,  m_datatype);
  }

  private void addDataBinding(AttributeList theAttrs) 
    // ---------------------------------------------------------------------------------------------
  {
    // The found handler is cast to XSDGenerationAddon; a different type throws ClassCastException.
    XSDGenerationAddon xsdgenhandler = 
      (XSDGenerationAddon)m_protocolItem.findXSDGenerationHandler();
    if(xsdgenhandler == null)
      m_protocolItem.addMessage(new Message(Message.TYPE_ERROR, "XSDGenerationHandler not found"));
    else
    {
      // The XSD type is used for the schema; the CIS type replaces m_datatype for the protocol and
      // the init script.
      XSDDatatypeMapper.DataTypeMapping mapping = XSDDatatypeMapper.mapDataType(m_datatype, -1);
      m_datatype = mapping.mappedCisDataType;
                    
      xsdgenhandler.addSubData(m_protocolItem, m_gridprop, m_colprop,
                               mapping.mappedXsdDataType, null, xsdgenhandler.retrieveAnnotations(theAttrs));
        
      // A select property receives the same column definition as the grid property.
      if(m_selectprop != null)
      {
        xsdgenhandler.addSubData(m_protocolItem, m_selectprop, m_colprop, 
                                 mapping.mappedXsdDataType);
      }

      // add flushmethod to servicedefinition
      if(m_flushmethod != null && m_flushmethod.length() > 0)
      {
        // Column flushmethod "onFlush" on grid "orders" is registered as method "orders.onFlush".
        xsdgenhandler.addMethod(m_protocolItem, m_gridprop+"."+m_flushmethod);
      }
    }
  }

  private void checkAttributes(ProtocolItem theItem)
  // ---------------------------------------------------------------------------------------------
  {
    // Keyboard focus in the enclosing grid cannot be combined with an editable column; this only
    // records a problem and does not change the attributes.
    if(m_withkeyboardfocus && m_displayonly != null && "false".equalsIgnoreCase(m_displayonly))
    {
      theItem.addMessage4Problem(
        Protocol.CIS_INVALID_PROPERTY_COMBINATION,
        "Property DISPLAYONLY=false is not supported when using Property WITHKEYBOARDFOCUS");
    }
  }
}

/* eof */
