/*
 * Writes the body div of a panel and closes it at the end tag; there is no init script. The start
 * tag reads style and styleclasses and marks the item as using Bootstrap. It then searches the
 * handler stack from the end for the nearest PANELHandler, which supplies the foldable flag and
 * the id. The body class depends on whether the item uses the latest Bootstrap, and the div id is
 * "PANEL" plus that panel's id.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/**
 * tag Handler for BMOBILE:PANELBODY
  */
public class PANELBODYHandler implements ITagHandler
{
  private String m_style;
  private String m_styleclasses;
  /**
   * Both values stay at their defaults (not foldable, id 0) when no surrounding panel is found.
   */
  private boolean m_foldable = false;
  private int m_parentId = 0;

  //============================================================

  /**
   * this method is called when the start tag of the tag is parsed
   */
  @Override
  public void generateHTMLForStartTag(int theIndex, /* internal index number */
                                           String theName, /* tag name */
                                           AttributeList theAttrs, /* tag attributes */
                                           ITagHandler[] theHandlers, /* stack with tags */
                                           StringBuffer theOut, /* HTML code */
                                           ProtocolItem theItem) 
  //-------------------------------------------------------------------------------------------------
  {
		readAttributes(theAttrs);
		fillProtocol(theItem);

    // find nearest surrounding Panel:
    for(int i = theHandlers.length-1; i >= 0; i--)
    {
      if (theHandlers[i] instanceof PANELHandler) 
      { 
        PANELHandler panel = (PANELHandler)theHandlers[i];
        m_foldable = panel.isFoldable();
        m_parentId = panel.getId();
        break;
      }
    }
    // write body
    theOut.append("\n<!-- BMOBILE PANELBODY -->\n");
    String bodyClass = "panel-body";
    // The latest Bootstrap uses card-body; older versions use panel-body.
    if(theItem.isUseLatestBootstrap())
    {
      bodyClass = "card-body";
    }
    // With older Bootstrap, foldable user class "x" becomes "x panel-body collapse
    // panel-collapse"; with the latest, "x card-body collapse".
    if(m_foldable) 
    {
      bodyClass += " collapse"; 
      if(!theItem.isUseLatestBootstrap())
      {
        bodyClass += " panel-collapse";
      }
    } 
    // User classes go first and are separated by one space from the generated body class.
    if(m_styleclasses == null) m_styleclasses = "";
    if(m_styleclasses.length() > 0) m_styleclasses += " ";
    m_styleclasses += bodyClass;
    theOut.append(
       "<div class='"+m_styleclasses+"' ");
    theOut.append(ControlSelection.buildEventMobile(theItem));
    // A panel with id 4 gives id 'PANEL4'; without a surrounding panel it is 'PANEL0'.
    theOut.append("id='PANEL"+m_parentId+"' ");
    if(m_style != null)
    {
      // The style is wrapped in single quotes and written only when the attribute is present.
      theOut.append("style='"+m_style+"' ");
    }
    theOut.append(">");
  }

  //============================================================

	/**
	* this method is called when the end tag of the tag is parsed
	*/
	@Override
	public void generateHTMLForEndTag(String theName, StringBuffer theBuf) 
    //-------------------------------------------------------------------------------------------------
	{
		theBuf.append("</div>");
    theBuf.append("\n<!-- BMOBILE PANELBODY -->\n");
	}

  //============================================================

  /**
   * Java-Script code for initialization
   */    
  @Override
  public void generateJavaScriptForInit(int theIndex, /* index number of the control */       
                                             String theName, /* name of the function of the control */
                                             StringBuffer theBuf) /* call the function in Java-Script code */                      
  // ---------------------------------------------------------------------------------------------- 
  {
  }

  //============================================================

  private void fillProtocol(ProtocolItem theItem) 
    //-------------------------------------------------------------------------------------------------
  {
    theItem.setUseBootstrap(true);
  }

  //============================================================

  private void readAttributes(AttributeList theAttrs) 
    //-------------------------------------------------------------------------------------------------
  {
    // If an attribute name appears more than once, the last value wins.
    for(int i = 0; i < theAttrs.getLength(); i++) 
    {
      if(theAttrs.getName(i).equals("style")) m_style = theAttrs.getValue(i);
      if(theAttrs.getName(i).equals("styleclasses")) m_styleclasses = theAttrs.getValue(i);
    }
    // Runs even when styleclasses is absent, so migration may receive null.
    m_styleclasses = BSUtil.migrate4To5styleclasses(m_styleclasses); // migration 4->5
  }

}

/* eof */
