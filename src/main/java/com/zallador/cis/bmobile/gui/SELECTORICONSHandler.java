/*
 * Writes a grid header cell with two clickable icons, "Deselect all" and "Select all". It drives a
 * fresh ICONHandler through start, init and end for each icon, using generated attribute lists.
 * The icons' init script is collected in m_javaScript during the start tag and emitted only by
 * generateJavaScriptForInit, so the start tag must run first. It also registers a "Selector"
 * column-filter entry with the nearest GRIDHEADERROWHandler.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.SimpleAttributeList;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:SELECTORICONS
  */
public class SELECTORICONSHandler implements ITagHandler
{
    private String m_gridprop;
    /**
     * Filled by the icon handlers during the start tag; appended unchanged at init.
     */
    private StringBuffer m_javaScript = new StringBuffer();
    
    @Override
    public void generateHTMLForEndTag(String theName, StringBuffer theBuf) 
    {
      theBuf.append("\n");  
    }

    
    @Override
    public void generateHTMLForStartTag(int theIndex, 
                                        String theName, 
                                        AttributeList theAttrs, 
                                        ITagHandler[] theHandlers, 
                                        StringBuffer theOut, 
                                        ProtocolItem theItem) 
    // ============================================================================
    {
      // get GRID
      GRIDHandler gridH = (GRIDHandler)theHandlers[theHandlers.length-3];
      // The grid handler is taken from the third entry from the end of the stack, so this tag
      // needs that fixed nesting depth below the grid; another handler type there makes the cast
      // throw ClassCastException.
      m_gridprop = gridH.getGridprop(); 

      theOut.append("<th class='gridselectoricons text-center' style='width:60px' >");
      
      SimpleAttributeList sal;
      //-------------------------------------------------
      // create the icons 
      //-------------------------------------------------
      sal = new SimpleAttributeList();
      sal.addAttribute("iconurl", "../HTMLBasedGUI/bootstrapicons/icons/app.svg");
      // With grid property "orders", the icon calls "orders.onDeselectAll".
      sal.addAttribute("method", m_gridprop+".onDeselectAll");
      sal.addAttribute("styleclasses", "gridicon iconclickable icon-svg-primary ");
      sal.addAttribute("title", "Deselect all");
      ICONHandler icon1Handler = new ICONHandler();
      // Each icon draws its own page control index, so the two icons get distinct ids.
      int id = theItem.generatePageControlIndex();
      icon1Handler.generateHTMLForStartTag(id, "bmobile:icon", sal, theHandlers, theOut, theItem);
      // The icon's init script goes into m_javaScript, not theOut.
      icon1Handler.generateJavaScriptForInit(id, "bmobile:icon", m_javaScript);
      icon1Handler.generateHTMLForEndTag("bmobile:icon", theOut);
      
      sal = new SimpleAttributeList();
      sal.addAttribute("iconurl", "../HTMLBasedGUI/bootstrapicons/icons/check-square.svg");
      sal.addAttribute("method", m_gridprop+".onSelectAll");
      // The margin class name is passed through BSUtil.convertName before use.
      sal.addAttribute("styleclasses", BSUtil.convertName("ml-1") + " gridicon iconclickable icon-svg-primary ");
      sal.addAttribute("title", "Select all");
      ICONHandler icon2Handler = new ICONHandler();
      id = theItem.generatePageControlIndex();
      icon2Handler.generateHTMLForStartTag(id, "bmobile:icon", sal, theHandlers, theOut,theItem);
      icon2Handler.generateJavaScriptForInit(id, "bmobile:icon", m_javaScript);
      icon2Handler.generateHTMLForEndTag("bmobile:icon", theOut);
      
      theOut.append("</th>");
      
      GRIDHEADERROWHandler gridheaderrowHandler = null;
      // Searches from the end of the stack so that the nearest header row is used; without one, no
      // filter info is registered.
      for(int i = theHandlers.length-1; i >= 0; i--)
      {
        if(theHandlers[i] instanceof GRIDHEADERROWHandler) 
        {
          gridheaderrowHandler = (GRIDHEADERROWHandler)theHandlers[i];
          break;
        }
      }
      if(gridheaderrowHandler != null)
      {
        gridheaderrowHandler.addColfilterInfo("Selector", null, "selected", null);
      }
      
    }
    

    @Override
    public void generateJavaScriptForInit(int theIndex, String theName, StringBuffer theOut)
    // ============================================================================
    {
      // append javascript of onDeselectAll and onSelectAll
      theOut.append(m_javaScript);
    }

}

/* eof */
