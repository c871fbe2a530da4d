package com.zallador.cis.test.customcontrols;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/*
 * A control that has two functionalities:
 * - One direction: The control sends data to a adapter data field
 * - Reverse direction:The control receives data and displays it. The data is immediately available
 */
public class TEXTCONTROL3Handler implements ITagHandler
{
   private String m_textprop;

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

      // 2. Generate the Application Data
      //    The control needs an adapter field where it sends the data from the screen buffer to
      //    XSDGenerationHandler.addAdapterData does the whole generation work
      addDataBinding(protocolItem);

      // 3. Generate the HTML
      generateLayoutHTML(id,protocolItem,sb);
   }

   public void generateHTMLForEndTag(String tagName,
                                     StringBuffer sb)
   {
      sb.append("\n<!-- NADC:TEXTCONTROL3 end -->\n");
   }

   public void generateJavaScriptForInit(int id,
                                         String tagName,
                                         StringBuffer sb)
   {
      // Register the listening function of this control:
      sb.append("csciframe.registerListener(reactOnModelUpdate"+id+");\n");
   }

   private void readAttributes(AttributeList attributes)
   {
      for (int i=0;i<attributes.getLength();i++)
      {
         if (attributes.getName(i).equals("textprop"))
         {
            m_textprop = attributes.getValue(i);
         }
      }
   }

   private void checkAttributes(ProtocolItem protocolItem)
   {
      if (m_textprop == null || m_textprop.length() < 1)
         protocolItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute TEXTPROP is not set"));
   }

   private void addDataBinding(ProtocolItem protocolItem)
   {
      IXSDGenerationHandler xgh = protocolItem.findXSDGenerationHandler();
      if (xgh == null)
         protocolItem.addMessage(new Message(Message.TYPE_ERROR,"XSDGenerationHandler not found"));
      else
         xgh.addAdapterData(protocolItem,m_textprop,null);
      // Add also a screen buffer property. This will be connected to the XSD adapter field
      protocolItem.addProperty(m_textprop,"String");
   }

   private void generateLayoutHTML(int id,
                                   ProtocolItem protocolItem,
                                   StringBuffer html)
   {
      html.append("\n<!-- NADC:TEXTCONTROL3 begin -->\n");
      html.append("<td>The text is: <b>");
      html.append("<span id='NJXDEMOSPAN"+id+"'></span>");
      html.append("</b></td>\n");

      html.append("<script>\n");
      html.append("function reactOnModelUpdate"+id+"(model)\n");
      html.append("{\n");
      html.append("  var vText = csciframe.getPropertyValue('"+m_textprop+"');\n");
      html.append("  var vSpan = document.getElementById('NJXDEMOSPAN"+id+"');\n");
      html.append("  while (vSpan.firstChild) vSpan.removeChild(vSpan.firstChild);\n");
      html.append("  vSpan.appendChild(document.createTextNode(vText == null ? '' : vText));\n");
      html.append("}\n");
      html.append("</script>\n");
   }
}
