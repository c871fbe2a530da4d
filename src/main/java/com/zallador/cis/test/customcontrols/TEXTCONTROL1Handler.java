package com.zallador.cis.test.customcontrols;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/*
 * NADC:TEXTCONTROL1 Custom Control
 * Attributes
 * - TEXT       Any text
 *
 * Generates just a label
 */
public class TEXTCONTROL1Handler implements ITagHandler
{
   private String m_text;

   // Content Generation Sequence
   public void generateHTMLForStartTag(int id,
                                       String tagName,
                                       AttributeList attrlist,
                                       ITagHandler [] handlersAbove,
                                       StringBuffer sb,
                                       ProtocolItem protocolItem)
   {
      // 1. Read and check the attributes
      // 1.1 ReadAttributes
      readAttributes(attrlist);

      // 1.2 Check the attributes
      checkAttributes(protocolItem);

      // 1.3 Generate the Application Data
      /**
       * There are no bindings for this control
       */

      // 2. Generate the HTML
      sb.append("\n<!-- NADC:TEXTCONTROL1 begin -->\n");
      sb.append("<td>The text is: <b>"+ m_text +"</b></td>\n");
   }

   public void generateHTMLForEndTag(String tagName,
                                     StringBuffer sb)
   {
      sb.append("\n<!-- NADC:TEXTCONTROL1 end -->\n");
   }

   public void generateJavaScriptForInit(int id,
                                         String tagName,
                                         StringBuffer sb)
   {
   }

   private void readAttributes(AttributeList attributes)
   {
      for (int i=0;i<attributes.getLength();i++)
      {
         if (attributes.getName(i).equals("text"))
         {
            m_text = attributes.getValue(i);
         }
      }
   }

   private void checkAttributes(ProtocolItem protocolItem)
   {
      // An empty text is allowed
      if (m_text == null)
      {
         protocolItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute TEXT is not set"));
      }
   }
}
