package com.zallador.cis.editor;

import com.zallador.cis.editor.extension.IEditorExtension;
import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.BUTTONLISTInfo;
import com.zallador.cis.server.util.BUTTONLISTItem;
import com.zallador.cis.server.util.GRIDCollection;
import com.zallador.cis.server.util.ICONLISTInfo;
import com.zallador.cis.server.util.ICONLISTItem;
import com.zallador.cis.server.util.ICommand;
import com.zallador.cis.server.util.MENUNODEInfo;
import com.zallador.cis.server.util.SUBCISPAGEInfo;
import com.zallador.cis.server.util.TABSTRIPInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.util.StringMgmt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EditorModel6
  extends Adapter
  implements IEditor, IEditorConfigListener, IControlWizardOpener, IEditorHistory, IExtensionPoint
{
  BUTTONLISTInfo m_topButtons = new BUTTONLISTInfo();
  BUTTONLISTInfo m_bottomButtons = new BUTTONLISTInfo();
  TREECollection m_nodes = new TREECollection();
  /**
   * Row count used by each category attribute grid created in addCategory.
   */
  int m_attributesRowCount = 8;
  Configuration m_configuration;
  Protocol m_protocol;
  String m_project;
  String m_layout;
  String m_fileName;
  String m_sourceDirectory;
  String m_topTagName;
  String m_subPageURL;
  int m_sourceChangeStatus;
  MyBLItem m_selectedButtonListIem;
  boolean m_citPage = true;
  int m_extensionPageWidth = 0;
  SUBCISPAGEInfo m_extensionPage = new SUBCISPAGEInfo();
  IEditorExtension[] m_extensionsRunning = new IEditorExtension[0];
  ExtensionStripInfo m_extensionStrip = new ExtensionStripInfo();
  int m_selectedTabIndex;
  boolean m_previewWithRealAdapter = true;
  String m_attributeCategory = null;
  String m_leftPartEditor6;

  public void viewXSD()
  {
    try
    {
      // Writes editor.xsd fresh before it is read, so the zip holds the current schema.
      new CreateEditorXSD().writeXSD();
      byte[] buffer = new byte[1024];
      String xsd = FileManager.readTextFileIntoStringWithLinebreak(Params.getConfigDirectoryWS()+"/xsd/editor.xsd");
      ByteArrayInputStream bais = new ByteArrayInputStream(xsd.getBytes(CISConfig.getInstance().getTextEncoding()));
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ZipOutputStream zos = new ZipOutputStream(baos);
      zos.putNextEntry(new ZipEntry("editor.xsd"));
      int len;
      // read returns -1 at the end of the stream, which ends the copy loop.
      while ((len = bais.read(buffer)) > 0)
      {
        zos.write(buffer, 0, len);
      }
      zos.closeEntry();
      bais.close();

      String xsda = FileManager.readTextFileIntoStringWithLinebreak(Params.getConfigDirectoryWS()+"/xsd/datatype.xsd");
      bais = new ByteArrayInputStream(xsda.getBytes(CISConfig.getInstance().getTextEncoding()));
      zos.putNextEntry(new ZipEntry("datatype.xsd"));
      while ((len = bais.read(buffer)) > 0)
      {
        zos.write(buffer, 0, len);
      }
      zos.closeEntry();
      bais.close();

      // The zip has to be closed before toByteArray, otherwise the central directory is missing
      // from the bytes.
      zos.close();
      byte[] xsdZip = baos.toByteArray();
      openPageInTarget(m_sessionContext.getSessionBuffer().addDocument("editor.xsd.zip", xsdZip, "application/zip"), "CISHELP");
    }
    catch (Exception ex)
    {
    }
  }


  public Protocol buildProtocol()
  {
    // The protocol is built lazily by the first preview. The first argument is the inverse of
    // m_previewWithRealAdapter.
    if (m_protocol == null)
    {
      onPreviewHTML(m_previewWithRealAdapter==false, false, false);
    }
    return m_protocol;
  }


  public void openInNewBrowserWindow()
  {
    openCISPageInNewWindow("/" + m_project + "/" + m_layout + ".html", m_project + "/" + m_layout);
  }


  protected NodeInfo6 findRootTag()
  {
    // Returns null for an empty tree. Otherwise it returns the first node of the tree list.
    if (m_nodes.getSize() == 0)
    {
      return null;
    }
    return (NodeInfo6) m_nodes.findListOfTreeNodes().get(0);
  }


  public String getlayout()
  {
    return m_layout;
  }


  public String getfileName()
  {
    return m_fileName;
  }


  public String getsourceDirectory()
  {
    return m_sourceDirectory;
  }

  public class MyBLItem extends BUTTONLISTItem
  {
    ICONLISTInfo m_controlIcons = new ICONLISTInfo();
    boolean      m_citPage;


    public ICONLISTInfo getControlIcons()
    {
      return m_controlIcons;
    }

    public MyBLItem(BUTTONLISTInfo a_parent, String a_id, boolean a_citPage)
    {
      super(a_parent, a_id);
      m_citPage = a_citPage;
      prepareIconList();
    }

    /**
     * Moves this item to the end of the top list. Every button up to and including it goes to the
     * top list, every later one to the bottom list, whether it was in the top or bottom list
     * before. The flag is set only after the item is added, so the clicked item stays on top.
     */
    public void execute()
    {
      Vector topItems = new Vector();
      Vector bottomItems = new Vector();
      boolean checked = false;
      Object items[] = m_topButtons.getItems();

      for (int i = 0; i < items.length; i++)
      {
        if (checked!=false)
        {
          bottomItems.add(items[i]);
        }
        else
        {
          topItems.add(items[i]);
        }
        if (items[i]==this)
        {
          checked = true;
        }
      }
      items = m_bottomButtons.getItems();
      for (int i = 0; i < items.length; i++)
      {
        if (checked!=false)
        {
          bottomItems.add(items[i]);
        }
        else
        {
          topItems.add(items[i]);
        }
        if (items[i]==this)
        {
          checked = true;
        }
      }

      // Both lists are rebuilt from new MyBLItem instances, so prepareIconList runs again for
      // every group with the current m_citPage setting.
      m_topButtons.clear();
      for (int i = 0; i < topItems.size(); i++)
      {
        MyBLItem value = (MyBLItem) topItems.get(i);
        new MyBLItem(m_topButtons, value.getText(), m_citPage);
      }

      m_bottomButtons.clear();
      for (int i = 0; i < bottomItems.size(); i++)
      {
        MyBLItem value = (MyBLItem) bottomItems.get(i);
        new MyBLItem(m_bottomButtons, value.getText(), m_citPage);
      }

      m_selectedButtonListIem = this;
    }

    protected void prepareIconList()
    {
      // Builds the palette of the group named by this item's text.
      String tags[] = m_configuration.getSubNodesForTagGroup(getText(), m_topTagName);
      for (int i = 0; i < tags.length; i++)
      {
        String tag = tags[i];
        // Tags starting with "xmlmenu" never get an icon. On CIT pages, XCI controls are left out
        // as well.
        if ((!tag.startsWith("xmlmenu")))
        {
          if ((!m_citPage) || (!isXCIControl(tag)))
          {
            // A dash line is a separator. It becomes a spacer, except as the first entry, so the
            // palette never starts with a gap.
            if (tag.startsWith("----------"))
            {
              if (i != 0)
              {
                new MyICONLISTItem(m_controlIcons, "DISTANCE", null, null);
              }
            }
            else
            {
              // For tags with a namespace prefix, the image name is the upper-cased tag with ':'
              // replaced by '_'. For example "ab:cd" gives ctrlAB_CD.gif.
              if (tag.indexOf(":")>=0)
              {
                String tagName = com.zallador.cis.util.StringMgmt.toUpperCase(tag);
                String imageFileName = tagName.replace(':', '_');
                if ((tag.indexOf("casafo")==-1)&&(tag.indexOf("cisfo")==-1))
                {
                  String text = m_configuration.getHelpTextForTag(tag);
                  MyICONLISTItem item = null;
                  // Uses the generic extension image when the configuration has no image for the
                  // control.
                  if (FileManager.checkIfFileExists(Params.getConfigDirectoryWS()+"controlimages/ctrl" + imageFileName+ ".gif"))
                  {
                    item = new MyICONLISTItem(m_controlIcons, "../cis/config/controlimages/ctrl" + imageFileName + ".gif", tagName, tag);
                  }
                  else
                  {
                    item = new MyICONLISTItem(m_controlIcons, "../HTMLBasedGUI/images/ctrlEXTENSION.gif", tagName, tag);
                  }
                  item.setName(text);
                }
                else
                {
                  // casafo and cisfo controls use the built-in images. Their button text is the
                  // help text followed by the tag name in brackets.
                  String text = m_configuration.getHelpTextForTag(tag);
                  String buttonText = text + " (" + tagName + ")";
                  MyICONLISTItem imageItem = new MyICONLISTItem(m_controlIcons, "../HTMLBasedGUI/images/ctrl" + imageFileName + ".gif", buttonText, tag);
                  imageItem.setName(text);
                }
              }
              else
              {
                String text = m_configuration.getHelpTextForTag(tag);
                String buttonText = text + " (" + com.zallador.cis.util.StringMgmt.toUpperCase(tag) + ")";
                MyICONLISTItem imageItem = new MyICONLISTItem(m_controlIcons, "../HTMLBasedGUI/images/ctrl" + com.zallador.cis.util.StringMgmt.toUpperCase(tag) + ".gif", buttonText, tag);
                imageItem.setName(text);
              }
            }
          }
        }
      }
    }
  }


  public class ExtensionStripInfo extends TABSTRIPInfo
  {
    public void reactOnTabSelection(int a_selectedTab)
    {
      // Relies on tab indexes matching m_extensionsRunning, as kept by
      // ExtensionICONLISTItem.execute.
      String pageName = m_extensionsRunning[a_selectedTab].buildPageURL();
      m_extensionPage.showPage(pageName);
    }
  }


  public class MyTrabStripInfo extends TABSTRIPInfo
  {
    Hashtable m_categoryAttributes = new Hashtable();

    public void addCategory(String a_name)
    {
      super.addItem(a_name);
      GRIDCollection talbe = new GRIDCollection();
      talbe.setRowCount(m_attributesRowCount);
      m_categoryAttributes.put(a_name, talbe);
    }

    public void addAttribute(AttributeInfo6 a_attr, String a_category)
    {
      GRIDCollection values = (GRIDCollection) m_categoryAttributes.get(a_category);
      if (values==null)
      {
        // The category must have been added with addCategory before attributes can be placed in
        // it.
        throw new Error(a_category+" "+a_attr.m_attribute);
      }
      values.add(a_attr);
    }

    public GRIDCollection findAttributesForCategory(String a_category)
    {
      return (GRIDCollection) m_categoryAttributes.get(a_category);
    }

    public void reactOnTabSelection(int a_selectedTab)
    {
      m_attributeCategory = findSelectedItem().getName();
    }


    public void reactOnEditorConfigUpdate()
    {
      Enumeration e = m_categoryAttributes.elements();
      while (e.hasMoreElements())
      {
        GRIDCollection table = (GRIDCollection) e.nextElement();
        for (int i = 0; i < table.size(); i++)
        {
          AttributeInfo6 attr = (AttributeInfo6) table.get(i);
          attr.refreshEditorConfigSettings();
        }
      }
    }


    /**
     * Categories come from a Hashtable, so the order of categories in the result is not defined.
     */
    public AttributeInfo6[] findAllAttributes()
    {
      Vector allAttrs = new Vector();
      Enumeration e = m_categoryAttributes.elements();
      while (e.hasMoreElements())
      {
        GRIDCollection table = (GRIDCollection) e.nextElement();
        for (int i = 0; i < table.size(); i++)
        {
          allAttrs.add(table.get(i));
        }
      }
      AttributeInfo6[] result = new AttributeInfo6[allAttrs.size()];
      allAttrs.copyInto(result);
      return result;
    }
  }


  public class MyICONLISTItem extends ICONLISTItem
  {
    public MyICONLISTItem(ICONLISTInfo a_parent, String a_imageName, String a_buttonText, String a_tag)
    {
      super(a_parent, a_imageName, a_buttonText);
      // The drag info carries the raw tag, which is what a drop uses.
      setDragInfo(a_tag);
    }

    /**
     * nothing has to be done, CIS will take care of the drag & drop
     */
    public void execute()
    {
    }
  }


  public class ExtensionICONLISTItem extends ICONLISTItem
  {
    IEditorExtension m_extension;

    public ExtensionICONLISTItem(ICONLISTInfo a_parent, IEditorExtension a_extension, String a_imageName, String a_buttonText)
    {
      super(a_parent, a_imageName, a_buttonText);
      setName(a_buttonText);
      m_extension = a_extension;
    }

    /**
     * opens the extension page in the right area, starting the extension if it is not running yet
     */
    public void execute()
    {
      // An extension that is already running is not started twice. Its area is only reopened.
      for (int i = 0; i < m_extensionsRunning.length; i++)
      {
        if (m_extensionsRunning[i]==m_extension)
        {
          openRightArea();
          return;
        }
      }

      String pageName = m_extension.buildPageURL();
      // If the extension gives no page URL, it is not started and the right area stays as it is.
      if (pageName==null)
      {
        return;
      }

      // The array grows by one and the new extension goes last. Its strip tab is added last too,
      // so the index of a running extension always matches its tab index in m_extensionStrip.
      IEditorExtension[] newExts = new IEditorExtension[m_extensionsRunning.length + 1];
      for (int i = 0; i < newExts.length - 1; i++)
      {
        newExts[i] = m_extensionsRunning[i];
      }
      newExts[m_extensionsRunning.length] = m_extension;
      openRightArea();
      m_extensionsRunning = newExts;
      m_extensionPage.showPage(pageName);
      m_extensionStrip.addItem(getText());
    }

    private void openRightArea()
    {
      // Opening the right area sets a fixed 250 width and gives the left part 80%.
      m_extensionPageWidth = 250;
      m_leftPartEditor6 = "80%";
    }
  }


  public class SOURCECHANGECommand implements ICommand
  {
    int      m_commandType;
    boolean  m_withSave;

    public SOURCECHANGECommand(int a_commandType, boolean a_withSave)
    {
      m_commandType = a_commandType;
      m_withSave = a_withSave;
    }

    /**
     * action to be executed
     */
    public void execute()
    {
      // The status is non-zero only while this command generates or previews, and it is reset to 0
      // afterwards.
      m_sourceChangeStatus = m_commandType;
      if (m_withSave)
      {
        generateAndSave();
      }
      else
      {
        onPreview();
      }
      // Skipped when tab 1 is selected. Otherwise m_subPageURL is restored after updateCodeView,
      // so the code view update never leaves a different sub page URL behind.
      if (m_selectedTabIndex!=1)
      {
        String tmpURL = m_subPageURL;
        updateCodeView(m_protocol);
        m_subPageURL = tmpURL;
      }
      m_sourceChangeStatus = 0;
    }
  }


  public class Tab
  {
    String m_name;
    public Tab(String a_name)
    {
      m_name = a_name;
    }
    public String getName()
    {
      return m_name;
    }
  }


  public class GenerationResult
  {
    String   html;
    String   csc;
    String[] accessPaths;
    String   generatedXML;
  }


  public class PassedParameters
  {
    String m_project;
    String m_layout;
    String m_xmlRoot;
  }


  public class CommandMenuItem extends MENUNODEInfo
  {
    ICommand  m_command;

    CommandMenuItem(String a_text, ICommand a_command)
    {
      super(a_text);
      m_command = a_command;
    }

    public void reactOnSelect()
    {
      m_command.execute();
    }
  }

  public class TextMenuItem extends MENUNODEInfo
  {
    public TextMenuItem(String a_name)
    {
      super(a_name);
    }

    public void reactOnSelect()
    {
      // do nothing
    }
  }


  public class EditorExtensionInfo
  {
    int  m_index;
    String m_name;

    public EditorExtensionInfo(int a_index, String a_name)
    {
      m_name = a_name;
    }

    public String getName()
    {
      return m_name;
    }
  }
}
