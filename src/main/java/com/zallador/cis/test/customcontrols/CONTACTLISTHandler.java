/*
 * Expands a contact list tag into a row area of nested contact tags, one per list entry, each
 * bound to an indexed item of the list property. The start tag registers CONTACTLISTInfo as
 * control-info class and maps the list property as adapter data of kind "array". The contactcount
 * attribute sets how many entries are laid out.
 */
package com.zallador.cis.test.customcontrols;

import com.zallador.cis.gui.generate.IMacroTagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

public class CONTACTLISTHandler implements IMacroTagHandler
{
   private String m_contactlistprop;
   /**
    * Used when contactcount is absent, and restored when its value is not an integer.
    */
   private int m_contactcount = 2;
   private String m_itemsName;

   public void generateXMLForStartTag(String tagName,
                                      AttributeList attlist,
                                      StringBuffer xml,
                                      ProtocolItem protocolItem)
   {
      readAttributes(attlist);
      checkAttributes(protocolItem);
      addDataBinding(attlist,protocolItem);
      generateLayoutXML(protocolItem,xml);
   }

   public void generateXMlForEndTag(String tagName,
                                    StringBuffer xml)
   {
   }

   private void readAttributes(AttributeList attributes)
   {
      for (int i=0;i<attributes.getLength();i++)
      {
         if (attributes.getName(i).equals("contactlistprop"))
         {
            m_contactlistprop = attributes.getValue(i);
         }
         if (attributes.getName(i).equals("contactcount"))
         {
            String value = attributes.getValue(i);
            try
            {
               // For example '3' lays out three entries and 'abc' falls back to 2; zero or a
               // negative count makes the layout loop run zero times.
               m_contactcount = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
               m_contactcount = 2;
            }
         }
      }

      // Built after the loop so it uses the final list property, e.g. contactlistprop='contacts'
      // gives contacts.items.
      m_itemsName = m_contactlistprop + ".items";

   }

   private void checkAttributes(ProtocolItem protocolItem)
   {
      if (m_contactlistprop == null || m_contactlistprop.length() < 1)
         protocolItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute CONTACTLISTPROP is not set"));
   }

   private void addDataBinding(AttributeList attlist,
                               ProtocolItem protocolItem)
   {
      IXSDGenerationHandler xga = protocolItem.findXSDGenerationHandler();
      if (xga==null)
         protocolItem.addMessage(new Message(Message.TYPE_ERROR,"XSDGenerationHandler not found"));
      else
      {
         xga.addControlInfoClass(protocolItem,m_contactlistprop,com.zallador.cis.test.customcontrols.CONTACTLISTInfo.class);
         // The raw attribute list is passed on together with the list property.
         xga.addMappedAdapterData(attlist,protocolItem,m_contactlistprop,"array");
      }
   }

   private void generateLayoutXML(ProtocolItem protocolItem,
                                  StringBuffer xml)
   {
      xml.append("<rowarea name='Contactlist'>");
      xml.append("  <itr>");

      // For i=0 the tag is titled 'Main Contact' and binds contacts.items[0].firstname; for i=1 it
      // is titled 'Contact1' and binds contacts.items[1].firstname, and so on.
      for (int i = 0; i < m_contactcount; i++)
      {
         xml.append("      <coltable0 width='310' >");
         String theContactprop = m_itemsName + "["+i+"]";
         if (i == 0)
            xml.append("        <nadc:contact areaname='Main Contact'");
         else
            xml.append("        <nadc:contact areaname='Contact"+i+"'");
         // The member names here are lowercase firstname, lastname and phone.
         xml.append(" firstprop='" + theContactprop + ".firstname' ");
         xml.append(" lastprop='" + theContactprop + ".lastname' ");
         xml.append(" phoneprop='" + theContactprop + ".phone' ");
         xml.append("></nadc:contact>");
         xml.append("      </coltable0>");
       }

      xml.append("    </itr>");

      xml.append("</rowarea>");
   }
}
