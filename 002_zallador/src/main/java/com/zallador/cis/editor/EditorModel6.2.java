package com.zallador.cis.editor;
import com.zallador.cis.editor.extension.IExtensionPoint;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.BUTTONLISTInfo;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.util.StringMgmt;
import java.util.List;

/**
 * Holds the editor's node tree, tag group buttons and screen layout state (pane widths, preview
 * mode, tool snapshot), which the page reads and changes through getters, setters and on...
 * methods.
 */
public class EditorModel6 extends Adapter implements IEditor, IEditorConfigListener,IControlWizardOpener,IEditorHistory,IExtensionPoint
{
    BUTTONLISTInfo m_topButtons = new BUTTONLISTInfo();
    BUTTONLISTInfo m_bottomButtons = new BUTTONLISTInfo();
    /**
     * Application key for the multi-language texts looked up with replaceLiteral.
     */
    static String MLAPP = "CIS_EDIT";
        
    TREECollection m_nodes = new TREECollection();

    NODEInfo m_lastSelectedNode;
    Configuration m_configuration;
    boolean m_changeHappened = false;

    Protocol m_protocol;
    String m_project;
    String m_topTagName;
    PassedParameters m_passedParameters = null;
    EditorViewMultiLanguage6Adapter m_textView;
    EditorViewCoding6Adapter m_codeView;
   
    EditorConfig m_editorConfig;

    public class PassedParameters
    {
        String m_project;
        String m_layout;
        String m_xmlRoot;
    }
    
    MyBLItem m_selectedButtonListIem;
    
    // Builds the tag group buttons: the "(R)"/"Non-Visual" groups if topGroups is set,
    // otherwise the groups fitting the tag name of the top node.
    private void initTagGroups(boolean topGroups)
    {
        m_topButtons.clear();
        m_bottomButtons.clear();        
        boolean isPage = false;
        boolean isFrame = false;
        boolean isMfPage = false;
        boolean isCisFo = false;
        boolean isBootstrapInfo = false;
        boolean isXmlMenu = false;
        boolean isXmlDlMenu = false;
        boolean isXmlClient = false;
        boolean isXmlTreeNode = false;
        
        // The first entry of the tree list is taken as the top node, and its tag name decides
        // which groups fit.
        NodeInfo6 topNode = (NodeInfo6)m_nodes.findListOfTreeNodes().get(0);
        if (topNode != null)
            m_topTagName = topNode.m_tagName;
        // With an empty tree all kind flags stay false, so only the fixed exclusions apply.
        if (m_nodes != null && m_nodes.getSize() != 0)
        {
            isPage = m_topTagName.equals("page");
            isFrame = m_topTagName.equals("page") || m_topTagName.equals("html") || m_topTagName.equals("natpage");
            isMfPage = m_topTagName.equals("mfpage");
            isCisFo = m_topTagName.startsWith("cisfo") || m_topTagName.startsWith("casafo");
            isBootstrapInfo = m_topTagName.startsWith("mfwpbootstrapinfo");
            isXmlMenu = m_topTagName.startsWith("xmlmenu");
            isXmlDlMenu = m_topTagName.startsWith("xmldlmenu");
            isXmlClient = m_topTagName.startsWith("xmlclient");
            isXmlTreeNode = m_topTagName.startsWith("xmltreenode");
        }
        
        int count = 0;
        String[] groups = m_configuration.getAllTagGroups();
        if (topGroups)
        {
            for (int i = 0; i < groups.length; i++)
            {
                if ((groups[i].endsWith("(R)") || (groups[i].startsWith("Non-Visual")))
                    && (!groups[i].startsWith("Deprecated") ))
                {
                    // The first matching group goes into the top list and becomes the selected
                    // item, and all later ones go into the bottom list. If nothing matches, both
                    // lists stay empty and the previous selection remains.
                    if (count==0)
                        m_selectedButtonListIem = new MyBLItem(m_topButtons, groups[i], isPage);
                    else
                        new MyBLItem(m_bottomButtons, groups[i], isPage);
                    count++;
                }
            }
        }
        else
        {
            for (int i = 0; i < groups.length; i++)
            {
                // Each "!isX || ..." term restricts the groups only when the top tag is of kind X.
                // The last three terms always drop "(R)", "Non-Visual" and "Deprecated" groups. A
                // "page" top also counts as a frame, so it loses groups ending in a space, "Multi
                // Frame" groups and "Bootstrap Info" groups.
                if ((!isFrame || !groups[i].endsWith(" "))
                    && (!isFrame || !groups[i].startsWith("Multi Frame"))
                    && (!isFrame || !groups[i].startsWith("Bootstrap Info"))
                    && (!isMfPage || groups[i].startsWith("Multi Frame"))
                    && (!isCisFo || groups[i].endsWith(" "))
                    && (!isBootstrapInfo || groups[i].endsWith("Bootstrap Info"))
                    && (!isXmlMenu || groups[i].startsWith("Menu "))
                    && (!isXmlDlMenu || groups[i].startsWith("DLMenu "))
                    && (!isXmlClient || groups[i].startsWith("ClientTree"))
                    && (!isXmlTreeNode || groups[i].startsWith("TreeNode3"))
                    && !groups[i].endsWith("(R)")
                    && !groups[i].startsWith("Non-Visual")
                    && !groups[i].startsWith("Deprecated"))
                {
                    if (count==0)
                        m_selectedButtonListIem = new MyBLItem(m_topButtons, groups[i], isPage);
                    else
                        new MyBLItem(m_bottomButtons, groups[i], isPage);
                    count++;
                }
            }                
        }        
    }

    public boolean getChangeHappened()
    {
        // Changes in the code view or the text view count as well as those tracked here.
        return m_changeHappened || m_codeView.getChanged() || m_textView.getChanged();
    }

    public void setLayout(String value)
    {        
        // Whichever setter runs first creates PassedParameters, so the setters may come in any
        // order.
        if (m_passedParameters == null)
            m_passedParameters = new PassedParameters();
        m_passedParameters.m_layout = value;
    }

    public void onPluginPreview()
    {
        onPreview();
    }

    boolean m_refreshpreview = true;
    public void setRefreshpreview(String value)
    {
        // Any value other than "true" in any letter case, including null, turns refreshing off.
        m_refreshpreview = "true".equalsIgnoreCase(value);
    }

    public boolean getPreviewDefaultVisible()
    {
        return m_previewDefaultVisible;
    }

    public void setPreviewDefaultVisible(boolean value)
    {
        m_previewDefaultVisible = value;
        // Setting the flag switches the preview mode at once.
        if (m_previewDefaultVisible)
            onPreviewModeSWT();
        else
            onPreviewModeHTML();
    }

    boolean m_previewDefaultVisible = true;

    public boolean getPreviewHTMLVisible()
    {
        return m_previewHTMLVisible;
    }

    public void setPreviewHTMLVisible(boolean value)
    {
        m_previewHTMLVisible = value;
        // Keeps the two preview flags opposite. setPreviewDefaultVisible does not update the HTML
        // flag.
        m_previewDefaultVisible = !m_previewHTMLVisible;
    }

    boolean m_previewHTMLVisible=false;
    boolean m_showPluginConfig = false;

    public boolean getShowPluginConfig()
    {
        return m_showPluginConfig;
    }

    public void onPluginShowConfig()
    {
        m_showPluginConfig = !m_showPluginConfig;
    }
    
    public boolean getPreviewWithRealAdapter()
    {
        return m_previewWithRealAdapter;
    }

    public void setPreviewWithRealAdapter(boolean value)
    {
        m_previewWithRealAdapter = value;
        // The config is looked up lazily for the current project. The real-adapter choice is
        // stored inverted as the dummy-adapter flag. A failing update is ignored and the preview
        // is refreshed anyway.
        if (m_editorConfig == null)
            m_editorConfig = EditorConfig.findInstance(m_project);
        m_editorConfig.setPreviewWithDummyAdapter(!m_previewWithRealAdapter);
        try
        {
            m_editorConfig.update();
        }
        catch (Throwable t) { }
        onPreview();
    }
    
    boolean m_previewWithRealAdapter = true;
    
    public String getPreviewOldClassesURL()
    {
        // No icon URL is returned when no config is loaded or quick preview is off.
        if (m_editorConfig != null && m_editorConfig.getShowQuickPreview())
            return "images/toolbarproperties2.gif";
        return null;
    }
   
    boolean m_viewControlsMaximized = false;
    public boolean getViewControlsMaximized()
    {
        return m_viewControlsMaximized;
    }
    public void setViewControlsMaximized(boolean value)
    {
        m_viewControlsMaximized = value;
    }

    boolean m_viewPreviewMaximizeVisible = true;
    public boolean getViewPreviewMaximizeVisible()
    {
        return m_viewPreviewMaximizeVisible;
    }        
    public void setViewPreviewMaximizeVisible(boolean value)
    {
        m_viewPreviewMaximizeVisible = value;
    }        
    
    boolean m_viewPreviewMinimizeVisible = false;
     public boolean getViewPreviewMinimizeVisible()
    {
        return m_viewPreviewMinimizeVisible;
    }        
    public void setViewPreviewMinimizeVisible(boolean value)
    {
        m_viewPreviewMinimizeVisible = value;
    }        
     
    int m_viewControlsWidth = 150;
    public int getViewControlsWidth()
    {
        return m_viewControlsWidth;
    }
    public void setViewControlsWidth(int value)
    {
        m_viewControlsWidth = value;
    }
    
    private int m_lastWidthViewLayout;
    int m_widthViewControlsLayout = 230;
    public int getWidthViewControlsLayout()
    {
        return m_widthViewControlsLayout;
    }
    public void setWidthViewControlsLayout(int value)
    {
        m_widthViewControlsLayout = value;
    }

    String m_viewLayoutWidth = "100%";
    public String getViewLayoutWidth()
    {
        return m_viewLayoutWidth;
    }
    public void setViewLayoutWidth(String value)
    {
        m_viewLayoutWidth = value;
    }

    String m_widthControlPalette = "150";
    public String getWidthControlPalette()
    {
        return m_widthControlPalette;
    }        
    public void setWidthControlPalette(String value)
    {
        m_widthControlPalette = value;
    }
    
    boolean m_onMaximzePreviewVisible = true;
    public boolean getOnMaximzePreviewVisible()
    {
        return m_onMaximzePreviewVisible;
    }

    public void setOnMaximzePreviewVisible(boolean value)
    {
        m_onMaximzePreviewVisible = value;
    }
       
    boolean m_onMinimizePreviewVisible = false;
    public boolean getOnMinimizePreviewVisible()
    {
        return m_onMinimizePreviewVisible;
    }
        
    public void setOnMinimizePreviewVisible(boolean value)
    {
        m_onMinimizePreviewVisible = value;
    }
       
       
    int m_widthLeftDropWidth;
    int m_widthLeftDropOffset;
    public void setWidthLeftDropWidth(int value)
    {
        m_widthLeftDropWidth = value;
    }
    public void setWidthLeftDropOffset(int value)
    {
        m_widthLeftDropOffset = value;
    }
    
    public void onDropWidthLeft()
    {
        int pixel = m_widthLeftDropWidth + m_widthLeftDropOffset;
        int totalPixel = findPagePixelWidth();
        // Integer division truncates. A 300 pixel drop plus a 20 pixel offset on a 1280 pixel page
        // gives 25, so left becomes "25%" and right "75%". findPagePixelWidth must not return 0,
        // or this throws ArithmeticException.
        int leftPercent = pixel*100/totalPixel;
        // Dragging the divider to 5% or less collapses the left pane instead of leaving a sliver.
        if (leftPercent <= 5)
        {
            onMinimizeWidthLeft();
        }
        else
        {
            m_widthLeft = leftPercent + "%";
            m_widthRight = (100 - leftPercent) + "%";
        }               
    }
    
    String m_widthLeft = "25%";
    String m_widthRight = "75%";
    boolean m_widthLeftVisible = true;
    public String getWidthLeft()
    {
        // While the left pane is hidden, "0" is returned whatever width is stored.
        if (m_widthLeftVisible)
            return m_widthLeft;
        else
            return "0";
    }
    public String getWidthRight()
    {
        return m_widthRight;
    }
    public boolean getWidthLeftVisible()
    {
        return m_widthLeftVisible;
    }
    public boolean getWidthLeftNotVisible()
    {
        return !m_widthLeftVisible;
    }
    public void setWidthLeft(String value)
    {
        m_widthLeft = value;
    }
   
    public void onMinimizeWidthLeft()
    {
        m_widthLeftVisible = false;
        m_widthLeft = "0";
        m_widthRight = "100%";
    }
    public void onMaximizeWidthLeft()
    {
        m_widthLeftVisible = true;
        m_widthLeft = "25%";
        m_widthRight = "75%";        
    }
    
    public void onMinimizePreview()
    {
        // The restore sets the palette from the snapshot, but the lines after it force the palette
        // back to 150 and turn the maximize button on, so leaving the preview always shows the
        // palette.
        onMaximizeWidthLeft();
        restoreBufferedScreenLayoutOnToolExit();
        m_widthControlPalette = "150";
        m_onMinimizePreviewVisible = false;
        m_onMaximzePreviewVisible = true;
    }
   
    public void onMinimizePreviewOnToolExit()
    {
        m_widthControlPalette = "150";
        m_onMinimizePreviewVisible = false;
        m_onMaximzePreviewVisible = true;
    }
    public void onMaximzePreview()
    {
        // The snapshot must be taken before the panes collapse, so that it holds the layout the
        // user had.
        bufferScreenLayoutOnToolStart();
        onMinimizeWidthLeft();
        onMinimizeControlPalette();
    }           
     
    public void onMinimizeControlPalette()
    {
        m_widthControlPalette = "0";
        m_onMinimizePreviewVisible = true;
        m_onMaximzePreviewVisible = false;
    }
    
    public void onMaximizeControlPalette()
    {
        m_widthControlPalette = "150";
        m_onMinimizePreviewVisible = false;
        m_onMaximzePreviewVisible = true;
    }
    
    public void onToolExit()
    {
        onMinimizePreviewOnToolExit();
        // Restores the layout from the snapshot and returns to the first tab.
        restoreBufferedScreenLayoutOnToolExit();
        onTab0();
    }
    
    boolean m_bufferedWidthLeftVisible;
    String m_buffereWidthControlPalette;  
    int m_bufferedLastWidthViewLayout;
    int m_bufferedLastWidthViewControlsLayout;
    boolean m_bufferedViewPreviewMaximizeVisible;
    boolean m_bufferedViewPreviewMinimizeVisible;
    private void bufferScreenLayoutOnToolStart()
    {
        // A non-null palette width marks a snapshot as taken, and later calls keep the first one.
        // onTab1 calls this and onMaximzePreview calls it again, and the saved layout is still the
        // one from before the tool started.
        if (m_buffereWidthControlPalette != null)
            return;// already used
        m_bufferedWidthLeftVisible = m_widthLeftVisible;
        m_buffereWidthControlPalette = m_widthControlPalette;  
        m_bufferedLastWidthViewLayout = m_viewControlsWidth;
        m_bufferedLastWidthViewControlsLayout = m_widthViewControlsLayout;
        // The maximize and minimize flags are stored crosswise here and swapped back crosswise in
        // restoreBufferedScreenLayoutOnToolExit, so each flag gets its own value back after a
        // round trip. Change both places together.
        m_bufferedViewPreviewMaximizeVisible = m_viewPreviewMinimizeVisible;
        m_bufferedViewPreviewMinimizeVisible = m_viewPreviewMaximizeVisible;
    }
    private void restoreBufferedScreenLayoutOnToolExit()
    {
        if (!m_bufferedWidthLeftVisible)
            onMinimizeWidthLeft();
        else
            onMaximizeWidthLeft();
        
        if (m_buffereWidthControlPalette != null && m_buffereWidthControlPalette.startsWith("0"))
            onMinimizeControlPalette();
        else
            onMaximizeControlPalette();
        
        // Clearing the palette width allows a new snapshot. The other buffered fields keep their
        // last values, or false and 0 if no snapshot was ever taken, so a restore without one
        // hides the left pane and sets both layout widths to 0.
        m_buffereWidthControlPalette = null;  
        
        m_viewControlsWidth = m_bufferedLastWidthViewLayout;
        m_widthViewControlsLayout = m_bufferedLastWidthViewControlsLayout;
        m_viewPreviewMinimizeVisible = m_bufferedViewPreviewMaximizeVisible;
        m_viewPreviewMaximizeVisible = m_bufferedViewPreviewMinimizeVisible;
    }

    public void onTab0()
    {
        setSelectedTabIndex(0);
        onTabSelected();
    }
    
    public void onTab1()
    {
        // Buffer first, then maximize the preview and hide the controls view, then switch tab.
        // onTab2 and onTab3 use the same order.
        bufferScreenLayoutOnToolStart();
        onMaximzePreview();        
        onViewPreviewMaximize();
        setSelectedTabIndex(1);
        onTabSelected();
    }
    public void onTab2()
    {
        bufferScreenLayoutOnToolStart();
        onMaximzePreview();        
        onViewPreviewMaximize();
        setSelectedTabIndex(2);
        onTabSelected();
    }
    public void onTab3()
    {
        bufferScreenLayoutOnToolStart();
        onMaximzePreview();        
        onViewPreviewMaximize();
        setSelectedTabIndex(3);
        onTabSelected();
    }
    
    
    
    public void onFormula()
    {
        if (m_lastSelectedNode == null)
        {
            outputMessage(MT_ERROR, "Please select a field control first.");
            return;
        }
        // A selected field control whose valueprop has a value is required. That value,
        // upper-cased, ends the popup title.
        NodeInfo6 node = (NodeInfo6)m_lastSelectedNode;
        if (!node.getTagName().equalsIgnoreCase("field"))
        {
            outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg1"));
            return;
        }
        AttributeInfo6 valuepropatt = findAttributeForName(node, "valueprop");
        if (valuepropatt.m_value == null)
        {
            outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg8"));
            return;
        }
        
        AttributeInfo6 attinfo = findAttributeForName(node, "formula");
        FormulaPageAdapter fpa = (FormulaPageAdapter)findAdapter(FormulaPageAdapter.class);
        fpa.init(attinfo);
        setPopupTitle(replaceLiteral(MLAPP, "fePopupTitle") + " " + 
            StringMgmt.toUpperCase(valuepropatt.m_value));
        setPopupFeatures(-1,-1,652,239,"reziable:yes");
        openPopup("/HTMLBasedGUI/com.zallador.cis.editor.formulaPage.html");        
    }
 
    public void onFormulaOverview()
    {
        FormulaandRulesOverviewAdapter fro = 
            (FormulaandRulesOverviewAdapter)findAdapter(FormulaandRulesOverviewAdapter.class);
        // The overview page is opened with false here and with true from
        // onValidationRulesOverView.
        fro.initOverview(m_nodes, false);
        setPopupTitle(replaceLiteral(MLAPP, "fePopupTitle"));
        setPopupFeatures(-1,-1,700,600,null);
        openPopup("/HTMLBasedGUI/com.zallador.cis.editor.formulavalidationsoverview.html");
        
    }
    
    public void onValidationRules()
    {
        if (m_lastSelectedNode == null)
        {
            outputMessage(MT_ERROR, "Please select a field control first.");
            return;
        }
        // Same checks as onFormula. The rules editor gets the protocol as well as the attribute.
        NodeInfo6 node = (NodeInfo6)m_lastSelectedNode;
        if (!node.getTagName().equalsIgnoreCase("field"))
        {
            outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg2"));
            return;
        }
        
        AttributeInfo6 attinfo = findAttributeForName(node, "validationrules");
        AttributeInfo6 valuepropatt = findAttributeForName(node, "valueprop");
        
        if (valuepropatt.m_value == null)
        {
            outputMessage(MT_ERROR, replaceLiteral(MLMSG, "EditorModel6.msg8"));
            return;
        }
        
        ValidationRulesEditorAdapter vre = 
            (ValidationRulesEditorAdapter)findAdapter(ValidationRulesEditorAdapter.class);
        vre.init(attinfo, m_protocol);
        setPopupTitle(replaceLiteral(MLAPP, "vrePopupTitle")+ " " + 
            StringMgmt.toUpperCase(valuepropatt.m_value));
        setPopupFeatures(-1,-1,600,240,"reziable:yes");        
        openPopup("/HTMLBasedGUI/com.zallador.cis.editor.validationruleseditor.html");
    }
    
    public void onValidationRulesOverView()
    {
       FormulaandRulesOverviewAdapter fro = 
           (FormulaandRulesOverviewAdapter)findAdapter(FormulaandRulesOverviewAdapter.class);
       fro.initOverview(getNodes(), true);
       setPopupTitle(replaceLiteral(MLAPP, "vrePopupTitle"));
       setPopupFeatures(-1,-1,800,600,"reziable:no");        
       openPopup("/HTMLBasedGUI/com.zallador.cis.editor.formulavalidationsoverview.html");
    }
    
    
    
    public void onHotkey()
    {           
        TREECollection nodes = getNodes(); 
        if (nodes != null)
        {
            List listOfTreeNodes = nodes.findListOfTreeNodes();
            if (listOfTreeNodes.size() != 0)
            {
              NodeInfo6 topNode = (NodeInfo6)listOfTreeNodes.get(0);
              if (topNode != null)
              {  
                  // The top node is selected first, so the tree shows the node whose hotkeys are
                  // edited. Nothing opens if it has no hotkeys attribute.
                  m_nodes.setSelectedItem(topNode);
                  selectNode(topNode);

                  AttributeInfo6 attinfo = findAttributeForName(topNode, "hotkeys");
                  if (attinfo != null)
                  {
                      HotkeyInputAdapter hia = 
                          (HotkeyInputAdapter)findAdapter(HotkeyInputAdapter.class);
                      hia.init(attinfo);
                      setPopupTitle("Hotkeys");
                      openPopup("/HTMLBasedGUI/com.zallador.cis.editor.hotkeyinput.html");        
                  }
              }
            }
        }
    }
    
    public void onHideLayoutTree()
    {
        // The width saved here is what onShowLayoutTree puts back. Showing before any hide sets
        // the width to 0.
        m_lastWidthViewLayout = m_widthViewControlsLayout;
        m_widthViewControlsLayout = 0;
        m_viewControlsMaximized = true;
        m_widthLeftVisible = false;
    }    
    
    public void onShowLayoutTree()
    {
        m_widthViewControlsLayout = m_lastWidthViewLayout;
        m_viewControlsMaximized = false;
        m_widthLeftVisible = true;
    }    
    
    private int m_lastWidthViewControlsLayout;
    public void onViewPreviewMaximize()
    {
        // Returning early when the preview is already maximized keeps a second call from
        // overwriting the saved layout width with 0.
        if (!m_viewPreviewMaximizeVisible)
            return; // not visible
        m_lastWidthViewControlsLayout = m_widthViewControlsLayout;
        m_widthViewControlsLayout = 0;
        m_viewControlsWidth = 0;
        m_viewPreviewMaximizeVisible = false;
        m_viewPreviewMinimizeVisible = true;
    }    
    
    public void onViewPreviewMinimize()
    {
        // The layout width comes back from onViewPreviewMaximize, but the controls width is always
        // reset to 150 rather than to its prior value.
        m_widthViewControlsLayout = m_lastWidthViewControlsLayout;
        m_viewControlsWidth = 150;
        m_viewPreviewMaximizeVisible = true;
        m_viewPreviewMinimizeVisible = false;
    }    
    

    public void setProject(String value)
    {
        if (m_passedParameters == null)
            m_passedParameters = new PassedParameters();
        m_passedParameters.m_project = value;
    }

    public void setXmlroot(String value)
    {
        if (m_passedParameters == null)
            m_passedParameters = new PassedParameters();
        // A trailing slash is added only when missing: "pages" becomes "pages/", while "pages/"
        // stays as it is. value must not be null.
        if (!value.endsWith("/"))
            value = value + "/";
        m_passedParameters.m_xmlRoot = value;
    }
    
}
