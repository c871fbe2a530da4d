/*
 * Expands a contact tag into a titled row area with three labelled fields for first name, last
 * name and phone. Each field binds directly to the form property named by firstprop, lastprop or
 * phoneprop, and no control-info class is registered. The optional areaname attribute sets the
 * area title. The tags written by CONTACTLISTHandler carry exactly these four attributes, with
 * indexed property paths.
 */
package com.zallador.cis.test.customcontrols;

import com.zallador.cis.gui.generate.IMacroTagHandler;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

/*
 * NADC:CONTACT Custom Control
 * Attributes
 * - FIRSTPROP  The name of the property in the Form
 * - LASTPROP   The name of the property in the Form
 * - PHONEPROP  The name of the property in the Form
 *
 * Generates the layout XML.
 */
public class CONTACTHandler implements IMacroTagHandler
{
   private String m_firstprop;
   private String m_lastprop;
   private String m_phoneprop;
   /**
    * Default title; readAttributes overwrites it only when areaname is present, and
    * checkAttributes never checks it, so it is optional.
    */
   private String m_areaname = "Contact";

   public void generateXMLForStartTag(String tagName,
                                      AttributeList attlist,
                                      StringBuffer xml,
                                      ProtocolItem protocolItem)
   {
      readAttributes(attlist);
      checkAttributes(protocolItem);
      generateLayoutXML(protocolItem,xml);
   }

   public void generateXMlForEndTag(String tagName,
                                    StringBuffer xml)
   {
   }

   private void readAttributes(AttributeList attributes)
   {
      // Each attribute matches at most one branch of the else-if chain; names are compared
      // case-sensitively, and a repeated name keeps its last value.
      for (int i=0;i<attributes.getLength();i++)
      {
         if (attributes.getName(i).equals("firstprop"))
         {
            m_firstprop = attributes.getValue(i);
         }
         else
         if (attributes.getName(i).equals("lastprop"))
         {
            m_lastprop = attributes.getValue(i);
         }
         else
         if (attributes.getName(i).equals("phoneprop"))
         {
            m_phoneprop = attributes.getValue(i);
         }
         else
         if (attributes.getName(i).equals("areaname"))
         {
            m_areaname = attributes.getValue(i);
         }
      }
   }

   private void checkAttributes(ProtocolItem protocolItem)
   {
      // Each missing property logs its own error, so a tag lacking all three logs three messages,
      // and layout generation still runs afterwards.
      if (m_firstprop == null || m_firstprop.length() < 1)
         protocolItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute FIRSTPROP is not set"));
      if (m_lastprop == null || m_lastprop.length() < 1)
         protocolItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute LASTPROP is not set"));
      if (m_phoneprop == null || m_phoneprop.length() < 1)
         protocolItem.addMessage(new Message(Message.TYPE_ERROR,"Attribute PHONEPROP is not set"));
   }

   /**
    * Every row is a label of width 100 followed by a field of width 150, with gaps of 2 between
    * rows and 8 above and below the area.
    */
   private void generateLayoutXML(ProtocolItem protocolItem,
                                  StringBuffer xml)
   {
      // The title is inserted as given into a single-quoted attribute.
      xml.append("<rowarea name='"+m_areaname+"'>");
      xml.append("<vdist height='8'></vdist>");
      xml.append("<itr>");
      xml.append("<label width='100' name='First Name:'/>");
      xml.append("<field valueprop='"+m_firstprop+"' width='150'/>");
      xml.append("</itr>");
      xml.append("<vdist height='2'></vdist>");
      xml.append("<itr>");
      xml.append("<label width='100' name='Last Name:'/>");
      xml.append("<field valueprop='"+m_lastprop+"' width='150'/>");
      xml.append("</itr>");
      xml.append("<vdist height='2'></vdist>");
      xml.append("<itr>");
      xml.append("<label width='100' name='Phone:'/>");
      xml.append("<field valueprop='"+m_phoneprop+"' width='150'/>");
      xml.append("</itr>");
      xml.append("<vdist height='8'></vdist>");
      xml.append("</rowarea>");
   }
}
