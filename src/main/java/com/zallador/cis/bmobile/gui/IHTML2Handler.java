/*
 * Copies nested subtags into the HTML as literal elements: each subtag is rebuilt from its name
 * and attributes and closed by name, while the tag itself contributes only a newline.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.ITagWithSubtagsHandler;
import com.zallador.cis.gui.protocol.ProtocolItem;

import org.xml.sax.AttributeList;

public class IHTML2Handler implements ITagWithSubtagsHandler
{
  public void generateHTMLForEndTag(String qName, StringBuffer b)
  {
  }

  public void generateHTMLForStartTag(int idx, String qName, AttributeList list, ITagHandler[] hierarchy, StringBuffer b,
      ProtocolItem pi)
  {
    b.append("\n");
  }

  public void generateJavaScriptForInit(int idx, String qName, StringBuffer b)
  {
  }

  public void generateHTMLForEndSubTag(String qName, StringBuffer b)
  {
    b.append("</" + qName + ">");
    b.append("\n");
  }

  public void generateHTMLForStartSubTag(int idx, String qName, AttributeList list, StringBuffer b)
  {
    b.append("<" + qName);
    for(int i = 0; i < list.getLength(); i++)
    {
      String key = list.getName(i);
      // casaindex and casaidxexpand are dropped, and every other attribute is copied with its
      // value unchanged inside double quotes.
      if(!key.equals("casaindex") && !key.equals("casaidxexpand"))
      {
        String val = list.getValue(i);
        b.append(" " + key + "=\"" + val + "\"");
      }
    }
    b.append(">");
  }
}
