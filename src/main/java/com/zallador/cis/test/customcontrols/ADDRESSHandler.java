/*
 * Expands the address custom-control tag into layout XML. On the start tag it reads the
 * addressprop attribute, logs an error if it is missing, registers ADDRESSInfo as the control-info
 * class for that property through the XSD generation handler, and appends a fixed row area. Every
 * field and the Check button in that area address members of the same property. The end tag adds
 * nothing.
 */
package com.zallador.cis.test.customcontrols;

import com.zallador.cis.gui.generate.IMacroTagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/*
 * NADC:ADDRESS Custom Control
 * Attributes
 * - ADDRESSPROP  The name of the ControlInfo property
 *
 * Generates the layout XML.
 * Creates & connects a ControlInfo.
 */
public class ADDRESSHandler implements IMacroTagHandler
{
   /**
    * Never reset, so if one instance handles several tags, a tag without addressprop keeps the
    * value read for the previous tag.
    */
   private String m_addressprop;

   /**
    * Attributes must be read before the other steps, since each of them uses m_addressprop; errors
    * are only logged, so binding and layout still run when the property is missing.
    */
   public void generateXMLForStartTag(String tagName,
                                      AttributeList attlist,
                                      StringBuffer xml,
                                      ProtocolItem protocolItem)
   {
      readAttributes(attlist);
      checkAttributes(protocolItem);
      addDataBinding(protocolItem);
      generateLayoutXML(protocolItem,xml);
   }

   public void generateXMlForEndTag(String tagName,
                                    StringBuffer xml)
   {
   }

   private void readAttributes(AttributeList attributes)
   {
      // The name match is exact and case-sensitive; if addressprop appears twice, the last value
      // wins.
      for (int i=0;i<attributes.getLength();i++)
      {
         if (attributes.getName(i).equals("addressprop"))
         {
            m_addressprop = attributes.getValue(i);
         }
      }
   }

   private void checkAttributes(ProtocolItem protocolItem)
   {
      // Null and empty both count as missing.
      if (m_addressprop == null || m_addressprop.length() < 1)
         protocolItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute ADDRESSPROP is not set"));
   }

   private void addDataBinding(ProtocolItem protocolItem)
   {
      IXSDGenerationHandler xga = protocolItem.findXSDGenerationHandler();
      if (xga==null)
         protocolItem.addMessage(new Message(Message.TYPE_ERROR,"XSDGenerationHandler not found"));
      else
      {
         // Links the property to ADDRESSInfo, whose onCheck method is what the Check button's
         // method attribute names.
         xga.addControlInfoClass(protocolItem,m_addressprop,com.zallador.cis.test.customcontrols.ADDRESSInfo.class);
      }
   }

   private void generateLayoutXML(ProtocolItem protocolItem,
                                  StringBuffer xml)
   {
      xml.append("<rowarea name='Address'>");
      xml.append("<vdist height='8'></vdist>");
      xml.append("<itr>");
      xml.append("<label width='120' name='First/ Last Name'/>");
      // Field bindings are the property name plus a member, e.g. addressprop='home' binds this
      // field to home.firstName.
      xml.append("<field valueprop='"+m_addressprop+".firstName' width='150'/>");
      xml.append("<hdist width='5'/>");
      xml.append("<field valueprop='"+m_addressprop+".lastName' width='150'/>");
      xml.append("</itr>");
      xml.append("<itr>");
      xml.append("<label width='120' name='Street'/>");
      // The street width equals the first row's 150 + 5 + 150 = 305, and the third row's 80 + 5 +
      // 220 = 305, so the field columns line up.
      xml.append("<field valueprop='"+m_addressprop+".street' width='305'/>");
      xml.append("</itr>");
      xml.append("<itr>");
      xml.append("<label width='120' name='Zip Code/ City'/>");
      xml.append("<field valueprop='"+m_addressprop+".zipCode' width='80'/>");
      xml.append("<hdist width='5'/>");
      xml.append("<field valueprop='"+m_addressprop+".city' width='220'/>");
      xml.append("<hdist width='10'/>");
      // The method path property.onCheck routes the click to ADDRESSInfo.onCheck.
      xml.append("<button name='Check' method='"+m_addressprop+".onCheck'/>");
      xml.append("</itr>");
      xml.append("<vdist height='8'></vdist>");
      xml.append("</rowarea>");
   }
}
