/*
 * Builds style-sheet variants from a parsed CSS template. The editor holds one member per template
 * placeholder (font, colors, heights, tab styles), shows the parsed style classes in a two-level
 * tree, and lets the user override single attributes per class. init() fills m_styleTree from a
 * StyleSheetParser, selecting a node fills the attribute grid, and onAddStyleAttribute records
 * overrides in m_styleAddOns. onOpen reads a variant's .info file into the members. onSave runs
 * createVariant, which merges parsed attributes with the overrides, fills every @@...@@
 * placeholder, writes the .css file, recolors GIF images at fixed byte offsets and rewrites the
 * .info file. init() must run before setUI, saving or applying, because it assigns
 * m_styleSheetParser and m_styleSheetCreatorConfig.
 */
package com.zallador.cis.editor;

import com.zallador.cis.file.CSVManager;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.popups.PopupOKModel;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.CISConfig;
import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.util.NODEInfo;
import com.zallador.cis.server.util.TEXTGRIDCollection;
import com.zallador.cis.server.util.TREECollection;
import com.zallador.cis.server.util.ValidValueLine;
import com.zallador.cis.util.StringMgmt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;


/**
 * Each color or size member is a plain string copied unchanged into the CSS by createVariant.
 * Colors that also feed shading or image recoloring must be #RRGGBB strings, seven characters
 * long, or those steps skip them or fall back.
 */
public class StyleSheetCreatorAdapter extends Adapter
{

    /**
     * Set by MyNODEInfo.reactOnSelect: true for a class node, false for a control node.
     * getStyleFieldVisible ORs it with a non-empty attribute grid.
     */
    private boolean m_styleFieldVisible = false;

	/**
	 * Static, so every adapter instance shares it. It is passed to each new StyleSheetParser, both
	 * in init and in onSearchVarCrossRef.
	 */
	static boolean s_doctypeBoxsizing = false;

	String m_font = "Verdana";

	String m_fontSize = "12px";

	/**
	 * Name of the variant being edited. It is the base of the .css, .info and image file names,
	 * and a leading CIS selects the CIS style directory in getStyleSheetDirectoryForvariant.
	 */
	String m_variant = "";

	/**
	 * Placeholder chosen for cross-reference editing, one entry of m_variable. Empty means no
	 * cross-reference is active and the full class tree is shown.
	 */
	String m_varcrossref = "";

	/**
	 * These initial colors only hold until loadMembersForVariant runs. That method resets many
	 * members to its own defaults before it reads the .info file.
	 */
	String m_darkBackground = "#E0D8C8";

	String m_popupInputOnlyBackground = "#FEFEEE";

	String m_displayBackground = "#E0D8C8";

	String m_editBackground = "#FEFEEE";

	String m_errorBackground = "#F2DECE";

    String m_emptyRowColor = "#EEEEDE";

	String m_selectedRowColor = "#EEEEDE";

	String m_evenRowColor = "#FEFEEE";

	String m_oddRowColor = "#FFFFFA";

    /**
     * Row colors for the VAR1 and VAR2 grid variants. They fill the placeholders ending in VAR1@@
     * and VAR2@@ and are saved under the matching keys in the .info file.
     */
    String m_emptyRowColorVAR1 = "#EEEEDE";

	String m_selectedRowColorVAR1 = "#EEEEDE";

	String m_evenRowColorVAR1 = "#FEEEFE";

	String m_oddRowColorVAR1 = "#FFFFFA";

    String m_emptyRowColorVAR2 = "#EEEEDE";

	String m_selectedRowColorVAR2 = "#EEEEDE";

	String m_evenRowColorVAR2 = "#EEFEFE";

	String m_oddRowColorVAR2 = "#FFFFFA";

	String m_fieldBorderColor = "#FEFEEE";

	String m_borderColor = "#808080";

	String m_headlineBackground = "#00006C";

	String m_titlebarBackground = "#00006C";

	String m_lightBackground = "#FEFEEE";

	String m_selectedColor = "#FFFF00";

	String m_buttonColor = "";

	String m_buttonImage = "../../HTMLBasedGUI/general/buttonback.jpg";

    String m_buttonHeight = "22px";

    String m_fieldHeight = "20px";

    /**
     * Current value of the placeholder named in m_varcrossref, as shown for editing.
     * readCrossrefVal fills it from the matching member and onUpdateVarCrossRef writes it back.
     */
    String m_crossrefval = "20px";

    String m_titlebarHeight= "27px";

	/**
	 * The value edged makes createVariant use the _edged source images and 5px tab paddings. Any
	 * other value uses the plain images with 25px and 12px paddings.
	 */
	String m_tabImageStyle = "";

	/**
	 * Loaded from TABUNSELECTEDDARK. When true it also switches m_tabUnselected and m_tabDisabled
	 * to DARK during loading.
	 */
	boolean m_tabUnselectedDark = false ;

	String m_colorTopic1 = "#FFFFD8";

	String m_colorTopic2 = "#D8FFD8";

	String m_colorTopic3 = "#D8D8FF";

	String m_colorTopic4 = "#FFD8D8";

	String m_colorTopic5 = "#FFD8FF";

	String m_colorTopic6 = "#D8FFFF";

	String m_colorTopic7 = "#FFFFFF";

    String m_colorTopic8 = "#FFFFD8";

    String m_colorTopic9 = "#FFFFD8";

    String m_colorTopic10 = "#FFFFD8";

	/**
	 * onOpen shows the edit and save areas and hides the open area; onOtherVariant reverses all
	 * three flags.
	 */
	boolean m_editAreaVisible = false;

	boolean m_openAreaVisible = true;

	boolean m_saveAreaVisible = false;

	String m_previewPageName =  "/HTMLBasedGUI/com.zallador.cis.demo.democontroloverview.html";

	/**
	 * Two levels: one top node per parsed control and one sub-node per class under it. init
	 * appends without clearing, so every caller that rebuilds it clears it first.
	 */
	TREECollection m_styleTree = new TREECollection();

	/**
	 * Rows of StyleAttributeInfo for the selected class, add-ons first. MyNODEInfo.reactOnSelect
	 * rebuilds it, and the cross-reference paths clear it.
	 */
	TEXTGRIDCollection m_attributes = new TEXTGRIDCollection();

	/**
	 * Edit fields for one attribute and its value. onSelectAttribute fills them from the selected
	 * grid row; onAddStyleAttribute consumes them and sets both to null.
	 */
	String m_styleAttribute;

	String m_styleValue;

	/**
	 * Per-class attribute overrides. loadMembersForVariant replaces this with an empty set and
	 * refills it from STYLEADDON lines, so overrides never carry over between variants.
	 */
	StyleAddOns m_styleAddOns = new StyleAddOns();

	/**
	 * Last node whose reactOnSelect ran. It is null until the user selects a node, and
	 * onAddStyleAttribute needs it set.
	 */
	MyNODEInfo m_currentlySelectedNode;

	/**
	 * Assigned by init and again by onSearchVarCrossRef. createLayoutTemplate reads its controls
	 * and classes when generating.
	 */
	StyleSheetParser m_styleSheetParser;

	/**
	 * Chooses between the marked and the _unmarked selected-tab images in createVariant. The
	 * highlight colors are applied only while it is true.
	 */
	boolean m_markSelection = true;

	/**
	 * Optional highlight colors written into the two selected-tab images at offsets 61 and 64.
	 * null skips them.
	 */
	String m_highlight1;

	String m_highlight2;

    /**
     * The tab settings hold DEFAULT, DARK or CUST as loaded or saved, and createVariant tests them
     * for DARK and CUST ignoring case. The ...BG... fields hold a color that is used only when the
     * matching setting is CUST.
     */
    String m_tabsBGSelected;

    String m_tabsBGUnselected;

    String m_tabsBGDisabled;

    String m_tabSelected;

    String m_tabUnselected;

    String m_tabDisabled;

    /**
     * Strip settings work the same way. m_tabStripStyle selects the _edged strip sources when it
     * equals edged.
     */
    String m_tabStripBGSelected;

    String m_tabStripBGUnselected;

    String m_tabStripSelected;

    String m_tabStripStyle;

    String m_tabStripUnselected;

    String m_tabStripBGRollover;

    String m_tabStripRollover;

    String m_colorDark;

    String m_colorLight;

    String m_colorInactive;

    /**
     * When true and m_factor is above zero, createVariant rewrites every px length in the
     * generated CSS as pt scaled by m_factor. With factor 0.8, 12px becomes 9.6pt.
     */
    boolean m_exchangePXbyPT;

    double m_factor = 0.8;

    /**
     * Maps a variant's .info path to the Double factor used the last time the variant was
     * generated with px-to-pt conversion. loadMembersForVariant reads it back, because the .info
     * file holds no factor.
     */
    HashMap hm = new HashMap();

    /**
     * Assigned in init through StyleSheetCreatorConfig.findInstance. setStyleSheetDirectory,
     * onSaveAndApply and buildVariantURL read it.
     */
    private StyleSheetCreatorConfig m_styleSheetCreatorConfig;

    public String getHighlight1()
	{
		return m_highlight1;
	}

	public void setHighlight1( String highlight1 )
	{
		m_highlight1 = highlight1;
	}

	public String getHighlight2()
	{
		return m_highlight2;
	}

	public void setHighlight2( String highlight2 )
	{
		m_highlight2 = highlight2;
	}

    public void setMarkSelection( boolean markSelection )
	{
		m_markSelection = markSelection;
	}

	public boolean getMarkSelection()
	{
		return m_markSelection;
	}

	public String getFont()
	{
		return m_font;
	}

	public void setFont( String font )
	{
		m_font = font;
	}

	public String getFontSize()
	{
		return m_fontSize;
	}

	public void setFontSize( String fontSize )
	{
		m_fontSize = fontSize;
	}

	public String getVariant()
	{
		return m_variant;
	}

	public void setVariant( String variant )
	{
		m_variant = variant;
	}

	public String getVarcrossref()
	{
		return m_varcrossref;
	}

	/**
	 * Setting the placeholder immediately reloads m_crossrefval. An empty placeholder also
	 * rebuilds the full class tree through readCrossrefVal.
	 */
	public void setVarcrossref( String varcrossref )
	{
		m_varcrossref = varcrossref;

		readCrossrefVal();
	}

	public String getDarkBackground()
	{
		return m_darkBackground;
	}

	public void setDarkBackground( String darkBackground )
	{
		m_darkBackground = darkBackground;
	}

	public String getDisplayBackground()
	{
		return m_displayBackground;
	}

	public void setDisplayBackground( String displayBackground )
	{
		m_displayBackground = displayBackground;
	}

	public String getPopupInputOnlyBackground()
	{
		return m_popupInputOnlyBackground;
	}

	public void setPopupInputOnlyBackground( String popupInputOnlyBackground )
	{
		m_popupInputOnlyBackground = popupInputOnlyBackground;
	}

	public String getEditBackground()
	{
		return m_editBackground;
	}

	public void setEditBackground( String editBackground )
	{
		m_editBackground = editBackground;
	}

	public String getErrorBackground()
	{
		return m_errorBackground;
	}

	public void setErrorBackground( String errorBackground )
	{
		m_errorBackground = errorBackground;
	}

	public String getFieldBorderColor()
	{
		return m_fieldBorderColor;
	}

	public void setFieldBorderColor( String fieldBorderColor )
	{
		m_fieldBorderColor = fieldBorderColor;
	}

	public String getBorderColor()
	{
		return m_borderColor;
	}

	public void setBorderColor( String borderColor )
	{
		m_borderColor = borderColor;
	}

	public String getHeadlineBackground()
	{
		return m_headlineBackground;
	}

	public void setHeadlineBackground( String headlineBackground )
	{
		m_headlineBackground = headlineBackground;
	}

	public String getTitlebarBackground()
	{
		return m_titlebarBackground;
	}

	public void setTitlebarBackground( String titlebarBackground )
	{
		m_titlebarBackground = titlebarBackground;
	}

	public String getLightBackground()
	{
		return m_lightBackground;
	}

	public void setLightBackground( String lightBackground )
	{
		m_lightBackground = lightBackground;
	}

	public String getEvenRowColor()
	{
		return m_evenRowColor;
	}

	public void setEvenRowColor( String evenRowColor )
	{
		m_evenRowColor = evenRowColor;
	}

	public String getOddRowColor()
	{
		return m_oddRowColor;
	}

	public void setOddRowColor( String oddRowColor )
	{
		m_oddRowColor = oddRowColor;
	}

	public String getEmptyRowColor()
	{
		return m_emptyRowColor;
	}

	public void setEmptyRowColor( String emptyRowColor )
	{
		m_emptyRowColor = emptyRowColor;
	}

	public String getSelectedRowColor()
	{
		return m_selectedRowColor;
	}

	public void setSelectedRowColor( String selectedRowColor )
	{
		m_selectedRowColor = selectedRowColor;
	}

    public String getEvenRowColorVAR1()
    {
        return m_evenRowColorVAR1;
    }

    public void setEvenRowColorVAR1( String evenRowColorVAR1 )
    {
        m_evenRowColorVAR1 = evenRowColorVAR1;
    }

    public String getOddRowColorVAR1()
    {
        return m_oddRowColorVAR1;
    }

    public void setOddRowColorVAR1( String oddRowColorVAR1 )
    {
        m_oddRowColorVAR1 = oddRowColorVAR1;
    }

    public String getEmptyRowColorVAR1()
    {
        return m_emptyRowColorVAR1;
    }

    public void setEmptyRowColorVAR1( String emptyRowColorVAR1 )
    {
        m_emptyRowColorVAR1 = emptyRowColorVAR1;
    }

    public String getSelectedRowColorVAR1()
    {
        return m_selectedRowColorVAR1;
    }

    public void setSelectedRowColorVAR1( String selectedRowColorVAR1 )
    {
        m_selectedRowColorVAR1 = selectedRowColorVAR1;
    }


    public String getEvenRowColorVAR2()
    {
        return m_evenRowColorVAR2;
    }

    public void setEvenRowColorVAR2( String evenRowColorVAR2 )
    {
        m_evenRowColorVAR2 = evenRowColorVAR2;
    }

    public String getOddRowColorVAR2()
    {
        return m_oddRowColorVAR2;
    }

    public void setOddRowColorVAR2( String oddRowColorVAR2 )
    {
        m_oddRowColorVAR2 = oddRowColorVAR2;
    }

    public String getEmptyRowColorVAR2()
    {
        return m_emptyRowColorVAR2;
    }

    public void setEmptyRowColorVAR2( String emptyRowColorVAR2 )
    {
        m_emptyRowColorVAR2 = emptyRowColorVAR2;
    }

    public String getSelectedRowColorVAR2()
    {
        return m_selectedRowColorVAR2;
    }

    public void setSelectedRowColorVAR2( String selectedRowColorVAR2 )
    {
        m_selectedRowColorVAR2 = selectedRowColorVAR2;
    }

	public void setColorTopic1( String colorTopic1 )
	{
		m_colorTopic1 = colorTopic1;
	}

	public void setColorTopic2( String colorTopic2 )
	{
		m_colorTopic2 = colorTopic2;
	}

	public void setColorTopic3( String colorTopic3 )
	{
		m_colorTopic3 = colorTopic3;
	}

	public void setColorTopic4( String colorTopic4 )
	{
		m_colorTopic4 = colorTopic4;
	}

	public void setColorTopic5( String colorTopic5 )
	{
		m_colorTopic5 = colorTopic5;
	}

	public void setColorTopic6( String colorTopic6 )
	{
		m_colorTopic6 = colorTopic6;
	}

	public void setColorTopic7( String colorTopic7 )
	{
		m_colorTopic7 = colorTopic7;
	}

	public void setColorTopic8( String m_colorTopic8 )
	{
		this.m_colorTopic8 = m_colorTopic8;
	}

	public void setColorTopic9( String m_colorTopic9 )
	{
		this.m_colorTopic9 = m_colorTopic9;
	}

	public void setColorTopic10( String m_colorTopic10 )
	{
		this.m_colorTopic10 = m_colorTopic10;
	}

	public String getColorTopic1()
	{
		return m_colorTopic1;
	}

	public String getColorTopic2()
	{
		return m_colorTopic2;
	}

	public String getColorTopic3()
	{
		return m_colorTopic3;
	}

	public String getColorTopic4()
	{
		return m_colorTopic4;
	}

	public String getColorTopic5()
	{
		return m_colorTopic5;
	}

	public String getColorTopic6()
	{
		return m_colorTopic6;
	}

	public String getColorTopic7()
	{
		return m_colorTopic7;
	}

	public String getColorTopic8()
	{
		return m_colorTopic8;
	}

	public String getColorTopic9()
	{
		return m_colorTopic9;
	}

	public String getColorTopic10()
	{
		return m_colorTopic10;
	}

	public String getSelectedColor()
	{
		return m_selectedColor;
	}

	public void setSelectedColor( String selectedColor )
	{
		m_selectedColor = selectedColor;
	}

	public String getButtonColor()
	{
		return m_buttonColor;
	}

	public void setButtonColor( String buttonColor )
	{
		m_buttonColor = buttonColor;
	}

	public String getButtonImage()
	{
		return m_buttonImage;
	}

	public void setButtonImage( String buttonImage )
	{
		m_buttonImage = buttonImage;
	}

	public String getButtonHeight()
	{
		return m_buttonHeight;
	}

	public void setButtonHeight( String buttonHeight )
	{
		m_buttonHeight = buttonHeight;
	}

	public String getFieldHeight()
	{
		return m_fieldHeight;
	}

	public void setFieldHeight( String fieldHeight )
	{
		m_fieldHeight = fieldHeight;
	}

	public String getCrossrefval()
    {
        return m_crossrefval;
    }

    public void setCrossrefval( String crossrefval )
    {
        m_crossrefval = crossrefval;
    }


	public String getTitlebarHeight()
	{
		return m_titlebarHeight;
	}

	public void setTitlebarHeight( String titlebarHeight )
	{
		m_titlebarHeight = titlebarHeight;
	}

	public String getTabImageStyle()
	{
		return m_tabImageStyle;
	}

	public void setTabImageStyle( String tabImageStyle )
	{
		m_tabImageStyle = tabImageStyle;
	}

	public boolean getTabUnselectedDark()
	{
		return m_tabUnselectedDark;
	}

	public void setTabUnselectedDark( boolean tabUnselectedDark )
	{
		m_tabUnselectedDark = tabUnselectedDark;
	}

	public boolean getEditAreaVisible()
	{
		return m_editAreaVisible;
	}

	public boolean getOpenAreaVisible()
	{
		return m_openAreaVisible;
	}

	public boolean getSaveAreaVisible()
	{
		return m_saveAreaVisible;
	}

    public String getUiStatus()
    {
        return "INVISIBLE";
    }

    public void setUiStatus()
    {

    }

	/**
	 * Depends only on m_editAreaVisible, which onOpen sets and onOtherVariant clears. After a
	 * variant is opened this yields DISPLAY, and before that EDIT.
	 */
	public String getVariantStatus()
	{
		if (m_editAreaVisible)
			return "DISPLAY";
		else
			return "EDIT";
	}

	public String getPreviewPageName()
	{
		return m_previewPageName;
	}

	public void setPreviewPageName( String value )
	{
		m_previewPageName = value;
	}

	public TREECollection getStyleTree()
	{
		return m_styleTree;
	}

	public TEXTGRIDCollection getAttributes()
	{
		return m_attributes;
	}

	public String getStyleAttribute()
	{
		return m_styleAttribute;
	}

	public void setStyleAttribute( String styleAttribute )
	{
		m_styleAttribute = styleAttribute;
	}

	public String getStyleValue()
	{
		return m_styleValue;
	}

	public void setStyleValue( String styleValue )
	{
		m_styleValue = styleValue;
	}

	/**
	 * Also true for any non-empty grid, even if the last selected node was a control node.
	 */
	public boolean getStyleFieldVisible()
	{
		return m_attributes.size() > 0 || m_styleFieldVisible;
	}

	public void setStyleFieldVisible( String value )
	{
	}

    public String getTabsBGSelected()
    {
        return m_tabsBGSelected;
    }

    public void setTabsBGSelected( String value )
    {
        m_tabsBGSelected = value;
    }

    public String getTabsBGUnselected()
    {
        return m_tabsBGUnselected;
    }

    public void setTabsBGUnselected( String value )
    {
        m_tabsBGUnselected = value;
    }

    public String getTabsBGDisabled()
    {
        return m_tabsBGDisabled;
    }

    public void setTabsBGDisabled( String value )
    {
        m_tabsBGDisabled = value;
    }

    public String getTabSelected()
    {
        return m_tabSelected;
    }

    public void setTabSelected( String value )
    {
        m_tabSelected = value;
    }

    public String getTabUnselected()
    {
        return m_tabUnselected;
    }

    public void setTabUnselected( String value )
    {
        m_tabUnselected = value;
    }

    public String getTabDisabled()
    {
        return m_tabDisabled;
    }

    public void setTabDisabled( String value )
    {
        m_tabDisabled = value;
    }

    public String getTabStripBGSelected()
    {
        return m_tabStripBGSelected;
    }

    public void setTabStripBGSelected( String value )
    {
        m_tabStripBGSelected = value;
    }

    public String getTabStripBGUnselected()
    {
        return m_tabStripBGUnselected;
    }

    public void setTabStripBGUnselected( String value )
    {
        m_tabStripBGUnselected = value;
    }


    public String getTabStripSelected()
    {
        return m_tabStripSelected;
    }

    public void setTabStripSelected( String value )
    {
        m_tabStripSelected = value;
    }

    public String getTabStripStyle()
    {
        return m_tabStripStyle;
    }

    public void setTabStripStyle( String value )
    {
        m_tabStripStyle = value;
    }

    public String getTabStripUnselected()
    {
        return m_tabStripUnselected;
    }

    public void setTabStripUnselected( String value )
    {
        m_tabStripUnselected = value;
    }

    public String getTabStripBGRollover()
    {
        return m_tabStripBGRollover;
    }

    public void setTabStripBGRollover( String value )
    {
        m_tabStripBGRollover = value;
    }

    public String getTabStripRollover()
    {
        return m_tabStripRollover;
    }

    public void setTabStripRollover( String value )
    {
        m_tabStripRollover = value;
    }

    public String getColorDark()
    {
        return m_colorDark;
    }

    public void setColorDark( String value )
    {
        m_colorDark = value;
    }

    public String getColorLight()
    {
        return m_colorLight;
    }

    public void setColorLight( String value )
    {
        m_colorLight = value;
    }

    public String getColorInactive()
    {
        return m_colorInactive;
    }

    public void setColorInactive( String value )
    {
        m_colorInactive = value;
    }


    public boolean getExchangePXbyPT()
    {
        return m_exchangePXbyPT;
    }

    public void setExchangePXbyPT( boolean m_exchangePXbyPT )
    {
        this.m_exchangePXbyPT = m_exchangePXbyPT;
    }


    public double getFactor()
    {
        return m_factor;
    }

    public void setFactor( double m_factor )
    {
        this.m_factor = m_factor;
    }


	/**
	 * Set true by onAddStyleAttribute while a cross-reference is active. onSearchVarCrossRef,
	 * readCrossrefVal and onOpen clear it.
	 */
	boolean m_searchStatus = false;

	public boolean getSearchStatus()
	{
		return m_searchStatus;
	}

	public void setSearchStatus(boolean m_searchStatus)
	{
		this.m_searchStatus = m_searchStatus;
	}

	public boolean getCrossrefvalprop()
	{
		return m_crossrefvalprop;
	}

	public void setCrossrefvalprop(boolean m_crossrefvalprop)
	{
		this.m_crossrefvalprop = m_crossrefvalprop;
	}

    /**
     * Initializes the configuration adapter before its popup opens. m_varcrossref is cleared
     * directly rather than through setVarcrossref, so neither the tree nor the grid is rebuilt
     * here.
     */
    public void onOpenConfiguration()
    {
        StyleSheetCreatorConfigAdapter styleSheetCreatorConfigAdapter = (StyleSheetCreatorConfigAdapter)findAdapter( StyleSheetCreatorConfigAdapter.class );

        styleSheetCreatorConfigAdapter.init();

        m_varcrossref = "";

        setPopupTitle( replaceLiteral("CIS_TOOLS", "sc.title.configuration" ) );
        setPopupFeatures( -1, -1, 700, 600, null );

        openPopup( "com.zallador.cis.editor.StyleSheetCreatorConfig" );
    }

    /**
     * Copies the first row flagged as selected into the edit fields and stops there. With no
     * selected row, both fields keep their previous values.
     */
    public void onSelectAttribute()
    {
		Iterator itStyleAttributeInfos = m_attributes.iterator() ;
		StyleAttributeInfo styleAttributeInfo ;

		while ( itStyleAttributeInfos.hasNext() )
		{
			styleAttributeInfo = ( StyleAttributeInfo )itStyleAttributeInfos.next() ;

			if ( styleAttributeInfo.getSelected() == true )
			{
				m_styleAttribute = styleAttributeInfo.getAttribute() ;
				m_styleValue = styleAttributeInfo.getValue() ;
				break ;
			}
		}
    }

    private String m_ui;

    public String getUI()
	{
		return m_ui;
	}

    /**
     * The value is not stored in m_ui. It points the configuration at the styles directory for
     * that UI and marks the directory absolute, which makes onSaveAndApply refuse to apply.
     */
    public void setUI( String value )
	{
	    setStyleSheetDirectory(Params.getStylesDirectoryName(value, true));
	}

    /**
     * Requires init to have run, since it assigns m_styleSheetCreatorConfig. The relative flag is
     * stored as the text false, which onSaveAndApply and buildVariantURL compare as a string.
     */
    public void setStyleSheetDirectory(String dir)
    {
    	m_styleSheetCreatorConfig.setStyleSheetDirectory(dir);
		 m_styleSheetCreatorConfig.setRelativeToWebContext("false");
    }

    /**
     * A blank value removes the add-on for the selected class and attribute, so the parsed value
     * applies again. Any other value replaces an existing add-on for that pair, compared ignoring
     * case. The value DELETE makes createLayoutTemplate drop the attribute from the class.
     */
    public void onAddStyleAttribute()
    {
		if (m_styleAttribute == null || m_styleAttribute.trim().length() == 0)
		{
			outputMessage( MT_ERROR, replaceLiteral(MLMSG, "StyleSheetCreatorAdapter.msg1") ) ;
		}
		else
		{
		    if (m_styleValue == null || m_styleValue.trim().length() == 0)
		    {
		        // Needs a selected node. A class node's text is its class name, which is the key
		        // under which add-ons are stored.
		        m_styleAddOns.removeStyleAddOn(m_currentlySelectedNode.getText(), m_styleAttribute);
		    }
			else
			{
			    StyleAddOn styleAddOn = new StyleAddOn(m_currentlySelectedNode.getText(), m_styleAttribute, m_styleValue);
			    m_styleAddOns.addStyleAddOn(styleAddOn);
			}

			// Selecting the node again rebuilds the grid, so the new add-on appears as a modified
			// row above the parsed attributes.
			m_currentlySelectedNode.reactOnSelect();
			m_styleAttribute = null;
			m_styleValue = null;
			// With a cross-reference active, this flags the filtered tree for a new search,
			// because the add-on may have added or removed the placeholder in that attribute.
			if (!m_varcrossref.isEmpty()) m_searchStatus = true;
		}
    }

    /**
     * Writes m_crossrefval into the member behind the placeholder in m_varcrossref, the inverse of
     * readCrossrefVal. An empty or unknown placeholder changes nothing. A new placeholder needs
     * entries here, in readCrossrefVal, in m_variable, in createVariant and in the .info read and
     * write code.
     */
    public void onUpdateVarCrossRef()
    {
    	if (m_varcrossref.equals("@@BORDERCOLOR@@"))
        {
    		m_borderColor = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@BUTTONCOLOR@@"))
        {
    	   m_buttonColor = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@BUTTONIMAGE@@"))
        {
    	   m_buttonImage = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@BUTTONHEIGHT@@"))
        {
    	   m_buttonHeight = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@COLORTOPIC1@@"))
        {
    	   m_colorTopic1 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@COLORTOPIC2@@"))
        {
    	   m_colorTopic2 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@COLORTOPIC3@@"))
        {
    	   m_colorTopic3 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@COLORTOPIC4@@"))
        {
    	   m_colorTopic4 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@COLORTOPIC5@@"))
         {
     	   m_colorTopic5 = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@COLORTOPIC6@@"))
         {
     	   m_colorTopic6 = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@COLORTOPIC7@@"))
         {
     	   m_colorTopic7 = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@COLORTOPIC8@@"))
         {
     	   m_colorTopic8 = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@COLORTOPIC9@@"))
         {
     	   m_colorTopic9 = m_crossrefval;
         }
    	if (m_varcrossref.equals("@@COLORTOPIC10@@"))
         {
     	   m_colorTopic10 = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@CONTROLEDITBACKGROUND@@"))
         {
     	   m_editBackground = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@CONTROLERRORBACKGROUND@@"))
         {
     	   m_errorBackground = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@CONTROLDISPLAYBACKGROUND@@"))
        {
    	   m_displayBackground = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@CONTROLPOPUPINPUTONLYBACKGROUND@@"))
        {
    	   m_popupInputOnlyBackground = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@DARKBACKGROUND@@"))
         {
     	   m_darkBackground = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@EMPTYCELLBACKGROUND@@"))
         {
     	   m_emptyRowColor = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@EMPTYCELLBACKGROUNDVAR1@@"))
        {
    	   m_emptyRowColorVAR1 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@EMPTYCELLBACKGROUNDVAR2@@"))
        {
    	   m_emptyRowColorVAR2 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@EVENCELLBACKGROUND@@"))
         {
     	   m_evenRowColor = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@EVENCELLBACKGROUNDVAR1@@"))
        {
    	   m_evenRowColorVAR1 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@EVENCELLBACKGROUNDVAR2@@"))
        {
    	   m_evenRowColorVAR2 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@FIELDBORDERCOLOR@@"))
         {
     	   m_fieldBorderColor = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@FIELDHEIGHT@@"))
         {
     	   m_fieldHeight = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@FONT@@"))
         {
     	   m_font = m_crossrefval;
         }

    	if (m_varcrossref.equals("@@FONTSIZE@@"))
        {
    	   m_fontSize = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@FONTCOLORDARK@@"))
        {
    	   m_colorDark = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@FONTCOLORLIGHT@@"))
        {
    	   m_colorLight = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@FONTCOLORINACTIVE@@"))
        {
    	   m_colorInactive = m_crossrefval;
        }
    	if (m_varcrossref.equals("@@HEADLINEBACKGROUND@@"))
        {
    	   m_headlineBackground = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@LIGHTBACKGROUND@@"))
        {
    	   m_lightBackground = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@ODDCELLBACKGROUND@@"))
        {
    	   m_oddRowColor = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@ODDCELLBACKGROUNDVAR1@@"))
        {
    	   m_oddRowColorVAR1 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@ODDCELLBACKGROUNDVAR2@@"))
        {
    	   m_oddRowColorVAR2 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@SELECTEDBACKGROUND@@"))
        {
    	   m_selectedColor = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@SELECTEDCELLBACKGROUND@@"))
        {
    	   m_selectedRowColor = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@SELECTEDCELLBACKGROUNDVAR1@@"))
        {
    	   m_selectedRowColorVAR1 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@SELECTEDCELLBACKGROUNDVAR2@@"))
        {
    	   m_selectedRowColorVAR2 = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@TITLEBARBACKGROUND@@"))
        {
    	   m_titlebarBackground = m_crossrefval;
        }

    	if (m_varcrossref.equals("@@TITLEBARHEIGHT@@"))
    	{
    		m_titlebarHeight = m_crossrefval;
    	}

    	if (m_varcrossref.equals("@@VARIANT@@"))
         {
     	   m_variant = m_crossrefval;
         }
    }

    public void onSearchVarCrossRef()
    {
		// With no placeholder chosen nothing is rebuilt, and only m_searchStatus is reset at the
		// end.
		if (!m_varcrossref.isEmpty())
		{
			m_attributes.clear();
			m_styleTree.clear();

			FileManager.ensureThatDirectoryExists( Params.getStyleSheetDirectoryWS() );

			// A fresh parser replaces the one init created, and later createLayoutTemplate calls
			// use this new one.
			m_styleSheetParser = new StyleSheetParser(s_doctypeBoxsizing);

			for ( StyleSheetParser.CSSControl cssControl : m_styleSheetParser.getControls() )
			{
				// iAdded and nodeControl add a control node once, at the first visible match in
				// any of its classes. Controls without matches never appear.
				int     iAdded  = 0;
				MyNODEInfo  nodeControl = null;

				for ( StyleSheetParser.CSSClass cssClass : cssControl.getClasses() )
				{
					StyleSheetParser.CSSAttribute[] cssAttributes = cssClass.getAttributes();
					String className = cssClass.getClassName();

					int counterAttribute=0;

					for ( int i = 0; i < cssAttributes.length; i++ )
					{
						// The test is a plain substring search in the parsed value, so a value
						// such as 1px solid @@BORDERCOLOR@@ matches @@BORDERCOLOR@@.
						if (cssAttributes[i].getValue().indexOf(m_varcrossref) >= 0)
						{
							boolean varcrossref = false;
							String attribute = cssAttributes[i].getAttribute();
							StyleAddOn styleAddOns[] = m_styleAddOns.getStyleAddOns();

							for (int j = 0; j < styleAddOns.length; j++)
							{
								if (className.equals( styleAddOns[j].getStyleClass() ) && styleAddOns[j].getAttribute().equals(attribute))
								{
									// The add-on match needs the exact class name and attribute.
									// When several add-ons match, the last one decides.
									varcrossref = styleAddonsForVarcrossref(styleAddOns[j].getValue());
								}
							}

							if (!varcrossref)
							{
								counterAttribute++ ;
								if ( iAdded == 0 )
								{
									nodeControl = new MyNODEInfo(cssControl.getControlName());
									m_styleTree.addTopNode( nodeControl, false );
									iAdded = 1;
								}
								// counterAttribute counts visible matches within the class. The class node
								// is added only on the first match, so a class with several
								// matching attributes appears once.
								if ( nodeControl != null && counterAttribute == 1)
								{
									MyNODEInfo nodeClass = new MyNODEInfo( cssClass.getClassName() );

									nodeClass.m_nodeAttributes = cssClass.getAttributes();

									m_styleTree.addSubNode( nodeClass, nodeControl, true, false );
								}
							}
						}
					}
				}
			}
		}
		m_searchStatus = false;
    }

    public boolean styleAddonsForVarcrossref(String value)
    {
        boolean result = false;
    	for (int i = 1; i < m_variable.length; i ++)
    	{
    		if (m_varcrossref.equals(m_variable[i]))
    		{
    			if (value.indexOf(m_variable[i]) < 0) result = true;
    		}
    	}
    	return result;
    }

    /**
     * One choice per m_variable entry, including the empty first one. Choosing it clears the
     * cross-reference, and setVarcrossref then rebuilds the full tree.
     */
    public ValidValueLine[] findValidValuesForVarcrossref()
    {
        ValidValueLine[] ValidValueLine = new ValidValueLine[m_variable.length];

        for (int i = 0; i < m_variable.length; i ++)
            ValidValueLine[i] = new ValidValueLine(m_variable[i]);

        return ValidValueLine;
    }

    /**
     * Called from setVarcrossref. It always clears m_crossrefval first, so an unknown placeholder
     * leaves it empty. For a known placeholder it copies the current value of the matching member.
     */
    public void readCrossrefVal()
    {
    	m_crossrefvalprop = false;
    	m_crossrefval = "";
    	if (m_varcrossref.isEmpty())
    	{
    		m_attributes.clear();
    		m_styleTree.clear();

    		m_searchStatus = false;
    		// init appends to m_styleTree, so the clear above keeps nodes from being duplicated.
    		// It also reassigns the parser and the configuration.
    		init();
    	}
    	else
    	{
    		if (m_varcrossref.equals("@@BORDERCOLOR@@"))
    		{
    			m_crossrefval = m_borderColor;
    		}
    		if (m_varcrossref.equals("@@BUTTONCOLOR@@"))
    		{
    			m_crossrefval = m_buttonColor;
    		}
    		if (m_varcrossref.equals("@@BUTTONIMAGE@@"))
    		{
    			m_crossrefval = m_buttonImage;
    		}
    		if (m_varcrossref.equals("@@BUTTONHEIGHT@@"))
    		{
    			m_crossrefval = m_buttonHeight;
    		}
    		if (m_varcrossref.equals("@@COLORTOPIC1@@"))
    		{
    			m_crossrefval = m_colorTopic1;
    		}
    		if (m_varcrossref.equals("@@COLORTOPIC2@@"))
    		{
    			m_crossrefval = m_colorTopic2;
    		}
    		if (m_varcrossref.equals("@@COLORTOPIC3@@"))
    		{
    			m_crossrefval = m_colorTopic3;
    		}
    		if (m_varcrossref.equals("@@COLORTOPIC4@@"))
    		{
    			m_crossrefval = m_colorTopic4;
    		}
    		if (m_varcrossref.equals("@@COLORTOPIC5@@"))
    		{
    			m_crossrefval = m_colorTopic5;
    		}
    		if (m_varcrossref.equals("@@COLORTOPIC6@@"))
    		{
    			m_crossrefval = m_colorTopic6;
    		}
    		if (m_varcrossref.equals("@@COLORTOPIC7@@"))
    		{
    			m_crossrefval = m_colorTopic7;
    		}
    		if (m_varcrossref.equals("@@COLORTOPIC8@@"))
    		{
    			m_crossrefval = m_colorTopic8;
    		}
    		if (m_varcrossref.equals("@@COLORTOPIC9@@"))
    		{
    			m_crossrefval = m_colorTopic9;
    		}
    		if (m_varcrossref.equals("@@COLORTOPIC10@@"))
    		{
    			m_crossrefval = m_colorTopic10;
    		}
    		if (m_varcrossref.equals("@@CONTROLEDITBACKGROUND@@"))
    		{
    			m_crossrefval = m_editBackground;
    		}
    		if (m_varcrossref.equals("@@CONTROLERRORBACKGROUND@@"))
    		{
    			m_crossrefval = m_errorBackground;
    		}
    		if (m_varcrossref.equals("@@CONTROLDISPLAYBACKGROUND@@"))
    		{
    			m_crossrefval = m_displayBackground;
    		}
    		if (m_varcrossref.equals("@@CONTROLPOPUPINPUTONLYBACKGROUND@@"))
    		{
    			m_crossrefval = m_popupInputOnlyBackground;
    		}
    		if (m_varcrossref.equals("@@DARKBACKGROUND@@"))
    		{
    			m_crossrefval = m_darkBackground;
    		}
    		if (m_varcrossref.equals("@@EMPTYCELLBACKGROUND@@"))
    		{
    			m_crossrefval = m_emptyRowColor;
    		}
    		if (m_varcrossref.equals("@@EMPTYCELLBACKGROUNDVAR1@@"))
    		{
    			m_crossrefval = m_emptyRowColorVAR1;
    		}
    		if (m_varcrossref.equals("@@EMPTYCELLBACKGROUNDVAR2@@"))
    		{
    			m_crossrefval = m_emptyRowColorVAR2;
    		}
    		if (m_varcrossref.equals("@@EVENCELLBACKGROUND@@"))
    		{
    			m_crossrefval = m_evenRowColor;
    		}
    		if (m_varcrossref.equals("@@EVENCELLBACKGROUNDVAR1@@"))
    		{
    			m_crossrefval = m_evenRowColorVAR1;
    		}
    		if (m_varcrossref.equals("@@EVENCELLBACKGROUNDVAR2@@"))
    		{
    			m_crossrefval = m_evenRowColorVAR2;
    		}
    		if (m_varcrossref.equals("@@FIELDBORDERCOLOR@@"))
    		{
    			m_crossrefval = m_fieldBorderColor;
    		}
    		if (m_varcrossref.equals("@@FIELDHEIGHT@@"))
    		{
    			m_crossrefval = m_fieldHeight;
    		}
    		if (m_varcrossref.equals("@@FONT@@"))
    		{
    			m_crossrefval = m_font;
    		}
    		if (m_varcrossref.equals("@@FONTSIZE@@"))
    		{
    			m_crossrefval = m_fontSize;
    		}
    		if (m_varcrossref.equals("@@FONTCOLORDARK@@"))
    		{
    			m_crossrefval = m_colorDark;
    		}
    		if (m_varcrossref.equals("@@FONTCOLORLIGHT@@"))
    		{
    			m_crossrefval = m_colorLight;
    		}
    		if (m_varcrossref.equals("@@FONTCOLORINACTIVE@@"))
    		{
    			m_crossrefval = m_colorInactive;
    		}
    		if (m_varcrossref.equals("@@HEADLINEBACKGROUND@@"))
    		{
    			m_crossrefval = m_headlineBackground;
    		}
    		if (m_varcrossref.equals("@@LIGHTBACKGROUND@@"))
    		{
    			m_crossrefval = m_lightBackground;
    		}
    		if (m_varcrossref.equals("@@ODDCELLBACKGROUND@@"))
    		{
    			m_crossrefval = m_oddRowColor;
    		}
    		if (m_varcrossref.equals("@@ODDCELLBACKGROUNDVAR1@@"))
    		{
    			m_crossrefval = m_oddRowColorVAR1;
    		}
    		if (m_varcrossref.equals("@@ODDCELLBACKGROUNDVAR2@@"))
    		{
    			m_crossrefval = m_oddRowColorVAR2;
    		}
    		if (m_varcrossref.equals("@@SELECTEDBACKGROUND@@"))
    		{
    			m_crossrefval = m_selectedColor;
    		}
    		if (m_varcrossref.equals("@@SELECTEDCELLBACKGROUND@@"))
    		{
    			m_crossrefval = m_selectedRowColor;
    		}
    		if (m_varcrossref.equals("@@SELECTEDCELLBACKGROUNDVAR1@@"))
    		{
    			m_crossrefval = m_selectedRowColorVAR1;
    		}
    		if (m_varcrossref.equals("@@SELECTEDCELLBACKGROUNDVAR2@@"))
    		{
    			m_crossrefval = m_selectedRowColorVAR2;
    		}
    		if (m_varcrossref.equals("@@TITLEBARBACKGROUND@@"))
    		{
    			m_crossrefval = m_titlebarBackground;
    		}
    		if (m_varcrossref.equals("@@TITLEBARHEIGHT@@"))
    		{
    			m_crossrefval = m_titlebarHeight;
    		}
    		if (m_varcrossref.equals("@@VARIANT@@"))
    		{
    			m_crossrefval = m_variant;
    		}
    	}
    }

    /**
     * Returns false without writing anything in demo mode or when the variant name is blank. Any
     * error from createVariant becomes an error message and false. That includes the
     * IllegalArgumentException from buildVariantPath for a name leading outside the style
     * directory.
     */
    public boolean onSave()
    {
        if ( CISConfig.getInstance().getDemoMode() )
        {
            outputMessage( MT_ERROR, replaceLiteral( MLMSG, "StyleSheetCreatorAdapter.msg2" ) );
            return false ;
        }

        if ( m_variant == null || m_variant.trim().length() == 0 )
		{
            outputMessage(MT_ERROR, getMultilangaugeText("sc.msg.inputvariant"));
            return false ;
		}

		try {
			createVariant();
			return true;
		}
		catch( Throwable t ) {
			outputMessage( MT_ERROR, t.getMessage() ) ;
			return false;
		}
    }

    /**
     * Saves first, and applies the variant to the session only after a successful save. An
     * absolute style directory, with the relative flag false as setUI sets it, stops after saving
     * and shows an explanation in a popup; the written files stay.
     */
    public void onSaveAndApply()
    {
        if ( CISConfig.getInstance().getDemoMode() )
        {
            outputMessage( MT_ERROR, replaceLiteral( MLMSG, "StyleSheetCreatorAdapter.msg2" ) );
            return ;
        }

        if(!onSave())
            return ;

        if ((m_styleSheetCreatorConfig.getStyleSheetDirectory() != null) && (m_styleSheetCreatorConfig.getRelativeToWebContext() !=null)
        		&& m_styleSheetCreatorConfig.getRelativeToWebContext().equals("false"))
        {
    		setPopupTitle(replaceLiteral("CIS_TOOLS", "sc.title.message"));
            setPopupFeatures( -1, -1, 400, 300, null );
            PopupOKModel model =(PopupOKModel) findAdapter(PopupOKModel.class);
            model.init("Can not apply the generated style sheet. Within the configuration you have input an absolute directory. It may be outside the context of web application. Use option \"Relative Path\" to enable the \"Save and Apply\" feature");
            openPopup("popupok");

            return;
        }

        // buildVariantURL yields a page-relative path, for example ../cis/styles/CISBlue.css for a
        // variant named CISBlue. The forced reload makes the page load the new style sheet.
        String fileName = buildVariantURL();
        m_sessionContext.setStyle( fileName );

        forcePageReload();
    }

    /**
     * Loads the variant's members and switches the page to the edit areas. An active
     * cross-reference is dropped and the full tree rebuilt. The current node is selected again, so
     * its grid shows the add-ons of the newly loaded variant.
     */
    public void onOpen()
    {
		if ( m_variant.trim().length() == 0 )
		{
			outputMessage( MT_ERROR, getMultilangaugeText( "sc.msg.inputvariant" ) ) ;
		}
		else
		{
			loadMembersForVariant();

			m_saveAreaVisible = true;
			m_editAreaVisible = true;
			m_openAreaVisible = false;

	        if (!m_varcrossref.isEmpty())
	        {
	        	m_attributes.clear();
	    		m_styleTree.clear();

	    		init();

	    		m_searchStatus = false;
	    		m_varcrossref = "";
	        }

			if ( m_currentlySelectedNode != null )
			{
			   	m_currentlySelectedNode.reactOnSelect();
			}
		}
    }

	/**
	 * Regenerates the CSS and images of the current variant from its saved .info file without
	 * rewriting that file. Because refreshVariant reloads the members, unsaved edits in memory are
	 * replaced by the saved values.
	 */
	public void onRefreshSelectedVariant()
	{
		if ( m_variant.trim().length() == 0 )
		{
			outputMessage( MT_ERROR, getMultilangaugeText( "sc.msg.inputvariant" ) ) ;
		}
		else
		{
			try {
				refreshVariant( m_variant ) ;
			}
			catch( Throwable t )
			{
				outputMessage( MT_ERROR, t.getMessage() ) ;
				return ;
			}

			outputMessage( MT_SUCCESS, getMultilangaugeText( "sc.msg.stylerefreshed", m_variant ) ) ;
		}
	}

	/**
	 * Regenerates every listed variant in list order and stops at the first failure with its
	 * message, so later variants stay as they were. On success the names are joined with a comma
	 * and a space, for example CISBlue, Green.
	 */
	public void onRefreshAllVariants() {
		ValidValueLine[] validValues = findValidValuesForVariant() ;
		String names = "";

		for( int i = 0; i < validValues.length; i++ ) {

			try {
				refreshVariant( validValues[ i ].getId() ) ;
			}
			catch( Throwable t ) {
				outputMessage( MT_ERROR, t.getMessage() ) ;
				return ;
			}

			if( i != 0)
			{
				names += ", ";
			}
			names += validValues[ i ].getId();
		}

		outputMessage( MT_SUCCESS, getMultilangaugeText( "sc.msg.stylesrefreshed", names ) ) ;
	}

	/**
	 * Lists variants by their .info files. When the CIS and non-CIS directories are the same path,
	 * every name there is offered. Otherwise CIS-prefixed names come only from the CIS directory
	 * and all other names only from the non-CIS directory. zzz_template is excluded in any letter
	 * case.
	 */
	public ValidValueLine[] findValidValuesForVariant()
	{
		boolean isDemoWebMode = false ;
		String cisVariantDirectory = Params.getStyleSheetDirectoryWS() ;
		String nonCisVariantDirectory = Params.getStyleSheetDirectoryNonCISWS() ;

		if ( cisVariantDirectory.equals( nonCisVariantDirectory ) )
			isDemoWebMode = true ;

		Vector variants = new Vector() ;

		String [] infoFileNames = FileManager.getFileNamesOfDiretory ( cisVariantDirectory, "info" ) ;

		for ( int i = 0; i < infoFileNames.length; i++ )
		{
		    // Drops the five characters of .info: CISBlue.info gives CISBlue.
		    String name = infoFileNames[ i ].substring( 0, infoFileNames[ i ].length() - 5 ) ;

			if ( !"zzz_template".equalsIgnoreCase( name ) )
			{
				// with separate directories only the CIS variants are taken from the CIS directory
				if ( isDemoWebMode )
					variants.add( new ValidValueLine( name, cisVariantDirectory ) ) ;
				else
				{
					if ( name.startsWith( "CIS" ) )
						variants.add( new ValidValueLine( name, cisVariantDirectory ) ) ;
				}
			}
		}

		// This matches getStyleSheetDirectoryForvariant, so each variant is listed from the
		// directory its files will be written to.
		if ( !isDemoWebMode )
		{
			String [] nonCisInfoFileNames = FileManager.getFileNamesOfDiretory ( nonCisVariantDirectory, "info" ) ;
			for ( int i = 0; i < nonCisInfoFileNames.length; i++ )
			{
			    String name = nonCisInfoFileNames[ i ].substring( 0, nonCisInfoFileNames[ i ].length() - 5 ) ;
				if ( name.startsWith( "CIS" ) )
					;
				else
					if ( !"zzz_template".equalsIgnoreCase( name ) )
						variants.add( new ValidValueLine( name, nonCisVariantDirectory ) ) ;
			}
		}

		getCISAddons().getPvinfos().setPixelWidth( 300 ) ;
		getCISAddons().getPvinfos().setPixelHeight( 200 ) ;
		ValidValueLine [] validValueLines = new ValidValueLine [ variants.size() ] ;
		for ( int i = 0; i < variants.size(); i++ )
			validValueLines[ i ] = ( ValidValueLine )variants.get( i ) ;
		return validValueLines;
	}

    /**
     * Clears only the name and the area flags. Loaded members, add-ons and the tree stay until the
     * next onOpen.
     */
    public void onOtherVariant()
    {
        m_variant = "";

        m_saveAreaVisible = false;
		m_editAreaVisible = false;
		m_openAreaVisible = true;
    }

	private String getMultilangaugeText( String key )
	{
		return replaceLiteral( "CIS_TOOLS", key );
	}

	private String getMultilangaugeText( String key, String variable )
	{
		return replaceLiteral( "CIS_TOOLS", key, variable );
	}

	private void refreshVariant( String newVariantName )
	{
		String savedVariantName = m_variant ;
		// Afterwards m_variant is restored and, if another variant was refreshed, its members are
		// loaded again, so a later save writes the current variant's own settings.
		// createVariant(false) leaves the info file untouched.
		m_variant = newVariantName ;
		// finally restores the name even when loading or generating throws, so after an error
		// message the editor is back on its own variant. When the saved name is empty, the
		// refreshed variant's members stay loaded.
		try {
			loadMembersForVariant();
			createVariant( false );
		} finally {
			m_variant = savedVariantName ;
			if ( m_variant.trim().length() != 0 && !m_variant.equals( newVariantName ) )
			{
				loadMembersForVariant();
			}
		}
	}

	/**
	 * Resets members to fixed defaults, then overwrites those whose key appears in the variant's
	 * .info file. For the members reset here, a key missing from the file falls back to the
	 * default and not to the previous variant's value. Lines are applied in file order, so a later
	 * line with the same key wins.
	 */
	private void loadMembersForVariant()
	{
		m_font = "Verdana";
		m_fontSize = "12px";

		m_darkBackground = "#F7F3EF";
		m_displayBackground = "#F7F3EF";
		m_popupInputOnlyBackground = "#FFFFFF";
		m_editBackground = "#FFFFFF";
		m_emptyRowColor = "#F7F3EF";
		m_errorBackground = "#F2DECE";
		m_evenRowColor = "#F4F4F4";
		m_fieldBorderColor = "#DFDFDF";
		m_borderColor = "#808080";
		m_headlineBackground = "#00006C";
		m_titlebarBackground = "#00006C";
		m_lightBackground = "#FFFFFF";
		m_oddRowColor = "#FFFFFF";
		m_selectedColor = "#FFF9C8" ;

		m_buttonColor = "" ;
		m_buttonHeight = "22px";
		m_fieldHeight = "20px";
		m_crossrefval = "";

		m_buttonImage = "../../HTMLBasedGUI/general/buttonback_cis.jpg";
		m_tabImageStyle = "";
		m_tabUnselectedDark = false;
		// A new StyleAddOns drops every add-on of the previously loaded variant before the
		// STYLEADDON lines are read.
		m_styleAddOns = new StyleAddOns() ;
		m_markSelection = true;
		m_highlight1 = null;
		m_highlight2 = null;

		m_tabSelected = "DEFAULT";
		m_tabUnselected = "DEFAULT";
		m_tabDisabled = "DEFAULT";
		m_tabsBGSelected = null;
		m_tabsBGUnselected = null;

		m_tabStripStyle = "DEFAULT";
		m_tabStripSelected = "DEFAULT";
		m_tabStripBGSelected = null;

		m_tabStripUnselected = "DEFAULT";
		m_tabStripBGUnselected = null;

		m_tabStripRollover = "DEFAULT";
		m_tabStripBGRollover = null;

		m_colorDark = "#000000";
		m_colorLight = "#FFFFFF";
		m_colorInactive = "#7C7E85";

		// The factor is looked up by .info path in hm. A variant generated without conversion, or
		// not generated by this adapter, gets 0.8 with conversion off.
		if (hm.containsKey(buildVariantInfoFileName()))
        {
		     m_factor =  (Double)hm.get(buildVariantInfoFileName());
		     m_exchangePXbyPT = true;
        } else
        {

            m_factor = 0.8;
            m_exchangePXbyPT = false;
        }


		String [] fileContent = FileManager.readTextFileIntoStrings( buildVariantInfoFileName(), false ) ;

		FileManager.readTextFileIntoStrings( buildVariantFileName(), false ) ;

		for ( int i = 0; i < fileContent.length; i++ )
		{
			String [] items = CSVManager.decodeString( fileContent[ i ] ) ;

			// Lines that decode to fewer than two items are skipped. A STYLEADDON line carries
			// class, attribute and value in items 1 to 3.
			if ( items.length >= 2 )
			{
				if ( items[ 0 ].equals( "FONT" ))
					m_font = items[ 1 ] ;

				if ( items[ 0 ].equals( "FONTSIZE" ))
					m_fontSize = items[ 1 ] ;

				if ( items[ 0 ].equals( "FONTCOLORDARK" ))
					m_colorDark = items[ 1 ] ;

				if ( items[ 0 ].equals( "FONTCOLORLIGHT" ))
					m_colorLight = items[ 1 ] ;

				if ( items[ 0 ].equals( "FONTCOLORINACTIVE" ))
					m_colorInactive = items[ 1 ] ;

				if ( items[ 0 ].equals( "LIGHTBACKGROUND" ))
					m_lightBackground = items[ 1 ] ;

				if ( items[ 0 ].equals( "DARKBACKGROUND" ))
					m_darkBackground = items[ 1 ] ;

				if ( items[ 0 ].equals( "CONTROLEDITBACKGROUND" ))
					m_editBackground = items[ 1 ] ;

				if ( items[ 0 ].equals( "CONTROLDISPLAYBACKGROUND" ))
					m_displayBackground = items[ 1 ] ;

				if ( items[ 0 ].equals( "CONTROLPOPUPINPUTONLYBACKGROUND" ))
					m_popupInputOnlyBackground = items[ 1 ] ;

				if ( items[ 0 ].equals( "CONTROLERRORBACKGROUND" ))
					m_errorBackground = items[ 1 ] ;

				if ( items[ 0 ].equals( "HEADLINEBACKGROUND" ))
					m_headlineBackground = items[ 1 ] ;

				if ( items[ 0 ].equals( "TITLEBARBACKGROUND" ))
					m_titlebarBackground = items[ 1 ] ;

                if ( items[ 0 ].equals( "SELECTEDBACKGROUND" ))
					m_selectedColor = items[ 1 ] ;

				if ( items[ 0 ].equals( "FIELDBORDERCOLOR" ))
					m_fieldBorderColor = items[ 1 ] ;

				if ( items[ 0 ].equals( "BORDERCOLOR" ))
					m_borderColor = items[ 1 ] ;

				if ( items[ 0 ].equals( "ODDCELLBACKGROUND" ))
					m_oddRowColor = items[ 1 ] ;

				if ( items[ 0 ].equals( "EVENCELLBACKGROUND" ))
					m_evenRowColor = items[ 1 ] ;

				if ( items[ 0 ].equals( "EMPTYCELLBACKGROUND" ))
					m_emptyRowColor = items[ 1 ] ;

				if ( items[ 0 ].equals( "SELECTEDCELLBACKGROUND" ))
					m_selectedRowColor = items[ 1 ] ;

				if ( items[ 0 ].equals( "ODDCELLBACKGROUNDVAR1" ))
					m_oddRowColorVAR1 = items[ 1 ] ;

				if ( items[ 0 ].equals( "EVENCELLBACKGROUNDVAR1" ))
					m_evenRowColorVAR1 = items[ 1 ] ;

				if ( items[ 0 ].equals( "EMPTYCELLBACKGROUNDVAR1" ))
					m_emptyRowColorVAR1 = items[ 1 ] ;

				if ( items[ 0 ].equals( "SELECTEDCELLBACKGROUNDVAR1" ))
					m_selectedRowColorVAR1 = items[ 1 ] ;

                if ( items[ 0 ].equals( "ODDCELLBACKGROUNDVAR2" ))
					m_oddRowColorVAR2 = items[ 1 ] ;

				if ( items[ 0 ].equals( "EVENCELLBACKGROUNDVAR2" ))
					m_evenRowColorVAR2 = items[ 1 ] ;

				if ( items[ 0 ].equals( "EMPTYCELLBACKGROUNDVAR2" ))
					m_emptyRowColorVAR2 = items[ 1 ] ;

				if ( items[ 0 ].equals( "SELECTEDCELLBACKGROUNDVAR2" ))
					m_selectedRowColorVAR2 = items[ 1 ] ;

				if ( items[ 0 ].equals( "MARKSELECTION" ))
				{
					if ( items[ 1 ].equalsIgnoreCase( "true" ) )
						m_markSelection = true ;
					else
						m_markSelection = false ;
				}

				if ( items[ 0 ].equals( "HIGHLIGHT1" ))
					m_highlight1 = items[ 1 ] ;

				if ( items[ 0 ].equals( "HIGHLIGHT2" ))
					m_highlight2 = items[ 1 ] ;

				if ( items[ 0 ].equals( "COLORTOPIC1" ))
					m_colorTopic1 = items[ 1 ] ;

				if ( items[ 0 ].equals( "COLORTOPIC2" ))
					m_colorTopic2 = items[ 1 ] ;

				if ( items[ 0 ].equals( "COLORTOPIC3" ))
					m_colorTopic3 = items[ 1 ] ;

				if ( items[ 0 ].equals( "COLORTOPIC4" ))
					m_colorTopic4 = items[ 1 ] ;

				if ( items[ 0 ].equals( "COLORTOPIC5" ))
					m_colorTopic5 = items[ 1 ] ;

				if ( items[ 0 ].equals( "COLORTOPIC6" ))
					m_colorTopic6 = items[ 1 ] ;

				if ( items[ 0 ].equals( "COLORTOPIC7" ))
					m_colorTopic7 = items[ 1 ] ;

				if ( items[ 0 ].equals( "COLORTOPIC8" ))
					m_colorTopic8 = items[ 1 ] ;

				if ( items[ 0 ].equals( "COLORTOPIC9" ))
					m_colorTopic9 = items[ 1 ] ;

				if ( items[ 0 ].equals( "COLORTOPIC10" ))
					m_colorTopic10 = items[ 1 ] ;

                if ( items[ 0 ].equals( "BUTTONCOLOR" ))
					m_buttonColor = items[ 1 ] ;

				if ( items[ 0 ].equals( "BUTTONIMAGE" ))
					m_buttonImage = items[ 1 ] ;

				if ( items[ 0 ].equals( "BUTTONHEIGHT" ))
					m_buttonHeight = items[ 1 ] ;

				if ( items[ 0 ].equals( "FIELDHEIGHT" ))
                    m_fieldHeight = items[ 1 ] ;

				if ( items[ 0 ].equals( "TITLEBARHEIGHT" ))
					m_titlebarHeight = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABIMAGESTYLE" ))
				     m_tabImageStyle = items[ 1 ] ;

				// TABUNSELECTEDDARK true also sets unselected and disabled tabs to DARK, but a
				// later TABUNSELECTED or TABDISABLED line overrides that. createVariant does not
				// write this key; it saves TABUNSELECTED and TABDISABLED instead.
				if ( items[ 0 ].equals( "TABUNSELECTEDDARK" ))
				{
					if ( items[ 1 ].equalsIgnoreCase( "true" ) )
					{
						m_tabUnselectedDark = true ;
						m_tabUnselected = "DARK";
						m_tabDisabled = "DARK";
					}
					else
						m_tabUnselectedDark = false ;
				}

				if ( items[ 0 ].equals( "TABSELECTED" ))
				    m_tabSelected = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABSELECTEDBGCOLOR" ))
					m_tabsBGSelected = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABUNSELECTED" ))
				    m_tabUnselected = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABDISABLED" ))
				    m_tabDisabled = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABUNSELECTEDBGCOLOR" ))
					m_tabsBGUnselected = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABDISABLEDBGCOLOR" ))
					m_tabsBGDisabled = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABSTRIPSTYLE" ))
					m_tabStripStyle  = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABSTRIPSELECTED" ))
					m_tabStripSelected  = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABSTRIPSELECTEDBGCOLOR" ))
					m_tabStripBGSelected = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABSTRIPUNSELECTED" ))
				    m_tabStripUnselected = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABSTRIPUNSELECTEDBGCOLOR" ))
					m_tabStripBGUnselected = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABSTRIPROLLOVER" ))
				    m_tabStripRollover = items[ 1 ] ;

				if ( items[ 0 ].equals( "TABSTRIPBGROLLOVER" ))
					m_tabStripBGRollover = items[ 1 ] ;

				if ( items[ 0 ].equals( "STYLEADDON" ))
				{
					StyleAddOn styleAddOn = new StyleAddOn( items[ 1 ], items[ 2 ], items[ 3 ] ) ;
					m_styleAddOns.addStyleAddOn(styleAddOn) ;
				}
			}
		}

		// Runs after all add-ons are loaded, so it only fills classes that still have none.
		// INTPOPUPTable, for example, gets copies of TITLEBARTable's add-ons if it has no add-ons
		// of its own.
		addCompatibility("INTPOPUPTable", "TITLEBARTable");
		addCompatibility("INTPOPUPCellClose", "TITLEBARCellClose");
		addCompatibility("INTPOPUPCell", "TITLEBARCell");
	}

	private void createVariant()
	{
		// The saving form: generates the CSS and images and also rewrites the .info file.
		createVariant( true ) ;
	}

	// copies the add-ons of the source class to the class if it has none of its own
	private void addCompatibility(String styleClass, String sourceStyleClass)
	{
		// Copies go through addStyleAddOn, so they become ordinary add-ons that the next save
		// writes to the .info file.
		StyleAddOn [] addOns = m_styleAddOns.getStyleAddOnsForStyleClass( styleClass ) ;

		if (addOns.length == 0 )
		{
			addOns = m_styleAddOns.getStyleAddOnsForStyleClass( sourceStyleClass ) ;
			for (int i = 0; i < addOns.length; i++)
			{
				   m_styleAddOns.addStyleAddOn( new StyleAddOn( styleClass, addOns[ i ].m_attribute, addOns[ i ].m_value) ) ;
			}
		}
	}

	/**
	 * Generates the variant from the current members in a fixed order. It fills placeholders in
	 * the merged template, writes the .css file, then rereads and rewrites it for the optional
	 * px-to-pt conversion. Next it recolors the GIF images, and finally it rewrites the .info file
	 * when saveInfos is true. buildVariantPath throws for an invalid name before the first file is
	 * written.
	 */
	private void createVariant( boolean saveInfos )
	{
		// Shading moves each RGB channel by the given amount and clamps it to 0..255. Dark
		// background #F7F3EF with -16 becomes #e7e3df, and headline #00006C with +64 becomes
		// #4040ac.
		String sShadedDarkBackground = calculateShadedColor( m_darkBackground );
		String sShadedHeadlineBackground = calculateShadedColor( m_headlineBackground, 64 ) ;
		String sShadedTitlebarBackground = calculateShadedColor( m_titlebarBackground, 64 ) ;
		String sShadedSelectedBackground = calculateShadedColor( m_selectedColor, -12 ) ;
		String sShadeTitlebarBackgroundBelow = calculateShadedColor( m_titlebarBackground, -32 );
        String tabAreaLeftPaddingFirst = "25px";
        String tabAreaLeftPaddingSecond = "12px";

        // Only the exact value edged switches to the narrower 5px paddings; null and other values
        // keep 25px and 12px.
        if( m_tabImageStyle != null )
        {
            if( m_tabImageStyle.equals( "edged" ) )
            {
            	tabAreaLeftPaddingFirst = "5px";
            	tabAreaLeftPaddingSecond = "5px";
            }
        }

		// createLayoutTemplate both fills and empties m_classesTEXTGRIDPADDING, so one call yields
		// one complete template.
		String sTemplate = createLayoutTemplate();

		sTemplate = StringMgmt.replaceInString("cursor:hand;", "cursor:pointer;", sTemplate);

		// Each placeholder is replaced by its member's text as it stands. A null member is passed
		// on as null to StringMgmt.replaceInString.
		sTemplate = StringMgmt.replaceInString("@@FONT@@", m_font, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@FONTSIZE@@", m_fontSize, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@FONTCOLORDARK@@", m_colorDark, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@FONTCOLORLIGHT@@", m_colorLight, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@FONTCOLORINACTIVE@@", m_colorInactive, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@BORDERCOLOR@@", m_borderColor, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@FIELDBORDERCOLOR@@", m_fieldBorderColor, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@LIGHTBACKGROUND@@", m_lightBackground, sTemplate) ;

		// An empty dark background is written as transparent. Its shaded form above then falls
		// back to #C0C0C0, because calculateShadedColor cannot parse it.
		if( m_darkBackground != null && m_darkBackground.trim().length() != 0 )
			sTemplate = StringMgmt.replaceInString("@@DARKBACKGROUND@@",  m_darkBackground, sTemplate) ;
		else sTemplate = StringMgmt.replaceInString("@@DARKBACKGROUND@@",  "transparent", sTemplate) ;

		sTemplate = StringMgmt.replaceInString("@@SHADEDDARKBACKGROUND@@", sShadedDarkBackground, sTemplate );
		sTemplate = StringMgmt.replaceInString("@@CONTROLEDITBACKGROUND@@",  m_editBackground, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@CONTROLDISPLAYBACKGROUND@@",  m_displayBackground, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@CONTROLPOPUPINPUTONLYBACKGROUND@@",  m_popupInputOnlyBackground, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@CONTROLERRORBACKGROUND@@", m_errorBackground, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@HEADLINEBACKGROUND@@", m_headlineBackground, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@LIGHTHEADLINEBACKGROUND@@", sShadedHeadlineBackground, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@TITLEBARBACKGROUND@@", m_titlebarBackground, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@LIGHTTITLEBARBACKGROUND@@", sShadedTitlebarBackground, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@SELECTEDBACKGROUND@@", m_selectedColor, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@SHADEDSELECTEDBACKGROUND@@", sShadedSelectedBackground, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@ODDCELLBACKGROUND@@", m_oddRowColor, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@EVENCELLBACKGROUND@@", m_evenRowColor, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@EMPTYCELLBACKGROUND@@", m_emptyRowColor, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@SELECTEDCELLBACKGROUND@@", m_selectedRowColor, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@ODDCELLBACKGROUNDVAR1@@", m_oddRowColorVAR1, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@EVENCELLBACKGROUNDVAR1@@", m_evenRowColorVAR1, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@EMPTYCELLBACKGROUNDVAR1@@", m_emptyRowColorVAR1, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@SELECTEDCELLBACKGROUNDVAR1@@", m_selectedRowColorVAR1, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@ODDCELLBACKGROUNDVAR2@@", m_oddRowColorVAR2, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@EVENCELLBACKGROUNDVAR2@@", m_evenRowColorVAR2, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@EMPTYCELLBACKGROUNDVAR2@@", m_emptyRowColorVAR2, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@SELECTEDCELLBACKGROUNDVAR2@@", m_selectedRowColorVAR2, sTemplate) ;
		sTemplate = StringMgmt.replaceInString("@@COLORTOPIC1@@", m_colorTopic1, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@COLORTOPIC2@@", m_colorTopic2, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@COLORTOPIC3@@", m_colorTopic3, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@COLORTOPIC4@@", m_colorTopic4, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@COLORTOPIC5@@", m_colorTopic5, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@COLORTOPIC6@@", m_colorTopic6, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@COLORTOPIC7@@", m_colorTopic7, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@COLORTOPIC8@@", m_colorTopic8, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@COLORTOPIC9@@", m_colorTopic9, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@COLORTOPIC10@@", m_colorTopic10, sTemplate);
		sTemplate = StringMgmt.replaceInString("@@VARIANT@@", m_variant, sTemplate);
        // Button color and image exclude each other. Color #336699 gives that color with
        // nothing.gif; an empty color gives transparent with m_buttonImage; a null color gives
        // transparent with nothing.gif.
        if( m_buttonColor != null && m_buttonColor.trim().length() !=0 )
			sTemplate = StringMgmt.replaceInString("@@BUTTONCOLOR@@",  m_buttonColor, sTemplate) ;
		else sTemplate = StringMgmt.replaceInString("@@BUTTONCOLOR@@",  "transparent", sTemplate) ;
		if( m_buttonColor != null && m_buttonColor.trim().length() ==0 )
			sTemplate = StringMgmt.replaceInString("@@BUTTONIMAGE@@", m_buttonImage, sTemplate);
		else sTemplate = StringMgmt.replaceInString("@@BUTTONIMAGE@@", "../../HTMLBasedGUI/general/nothing.gif", sTemplate);
        sTemplate = StringMgmt.replaceInString("@@BUTTONHEIGHT@@", m_buttonHeight, sTemplate);
        sTemplate = StringMgmt.replaceInString("@@FIELDHEIGHT@@", m_fieldHeight, sTemplate) ;
        sTemplate = StringMgmt.replaceInString("@@TITLEBARHEIGHT@@", m_titlebarHeight, sTemplate) ;
        sTemplate = StringMgmt.replaceInString("@@TABAREALEFTPADDINGFIRST@@", tabAreaLeftPaddingFirst, sTemplate) ;
        sTemplate = StringMgmt.replaceInString("@@TABAREALEFTPADDINGSECOND@@", tabAreaLeftPaddingSecond, sTemplate) ;

        // White text for unselected tabs when they are DARK, black otherwise.
        if ( m_tabUnselected.equalsIgnoreCase( "DARK" ) )
        {
        	sTemplate = StringMgmt.replaceInString("@@TABAREAUNSELECTEDCOLOR@@", "#FFFFFF", sTemplate) ;
        }
        else
        {
        	sTemplate = StringMgmt.replaceInString("@@TABAREAUNSELECTEDCOLOR@@", "#000000", sTemplate) ;
        }


		String variantFileName = buildVariantFileName() ;

		// The box-sizing and ::-ms-clear rules are prepended before writing, so the px-to-pt pass
		// also runs over them.
		sTemplate = buildContentWithBoxAndWithoutIECross( sTemplate );

		FileManager.writeStringIntoTextFile( variantFileName , sTemplate ) ;
        // The written file is read back as lines because the conversion works one line at a time.
        // The result is written again under the same name.
        String [] BufferforExchangePT = FileManager.readTextFileIntoStrings( variantFileName, false ) ;
        Vector VectorforExchangePT = new Vector();

        // A factor of zero or below disables conversion and removes the remembered factor. The
        // next loadMembersForVariant then switches the option off.
        if (m_exchangePXbyPT && !(m_factor <= 0))
        {
            hm.put(buildVariantInfoFileName(), new Double(m_factor));
            for (int i = 0; i < BufferforExchangePT.length; i ++)
            {
                VectorforExchangePT.addElement(strManipulationPXtoPTCSS (BufferforExchangePT [i],m_factor));
            }
        } else
        {
            hm.remove(buildVariantInfoFileName());
            for (int i = 0; i < BufferforExchangePT.length; i ++)
                VectorforExchangePT.addElement(BufferforExchangePT [i]);
        }
        String [] buf = new String[VectorforExchangePT.size()];
        VectorforExchangePT.copyInto(buf);


        FileManager.writeStringsIntoTextFile( buildVariantFileName(), buf );


		// Unselected and disabled tabs start from the dark background shifted by colorBelow, -32,
		// so #F7F3EF gives #D7D3CF. DARK switches both to the titlebar color, and CUST with a
		// color switches the unselected one; either sets the shift to 0 for both. Selected tabs
		// are never shifted.
		String m_internalBackgroundColor = m_darkBackground;
		String m_selectedBackgroundColor = m_darkBackground;
		String m_disabledBackgroundColor = m_darkBackground;
        int colorBelow = -32;

		if ( m_tabUnselected.equalsIgnoreCase( "DARK" ) )
		{
			m_internalBackgroundColor = m_titlebarBackground;
			m_disabledBackgroundColor = m_internalBackgroundColor;
			colorBelow = 0;
		}
		else
		{
			if ( m_tabUnselected.equalsIgnoreCase( "CUST" ) && m_tabsBGUnselected != null )
			{
				m_internalBackgroundColor = m_tabsBGUnselected;
				colorBelow = 0;
			}
		}

		// A custom disabled color needs both CUST and a non-null color; otherwise the choice made
		// above stays.
		if ( m_tabDisabled.equalsIgnoreCase( "CUST" ) && m_tabsBGDisabled != null )
			m_disabledBackgroundColor = m_tabsBGDisabled;

		if ( m_tabSelected.equalsIgnoreCase( "CUST" ) && m_tabsBGSelected != null )
			m_selectedBackgroundColor = m_tabsBGSelected;

		// Each call copies a source GIF from HTMLBasedGUI/general, writes the color bytes at the
		// given offsets and stores it as the variant's copy of the target name. The _edged sources
		// are written under the plain target names.
		if( m_tabImageStyle != null && m_tabImageStyle.equals( "edged" ) )
		 {
			  replaceColorInFile( "tabsellightleft_edged.gif", "tabsellightleft.gif", m_darkBackground, 0, 13, -1 ) ;
			  replaceColorInFile( "tabsellightright_edged.gif", "tabsellightright.gif", m_darkBackground, 0, 13, -1 ) ;
			  replaceColorInFile( "tabseldarkleft_edged.gif", "tabseldarkleft.gif", m_titlebarBackground, 0, 13, -1 ) ;
			  replaceColorInFile( "tabseldarkright_edged.gif", "tabseldarkright.gif", m_titlebarBackground, 0, 13, -1 ) ;

			  if ( m_markSelection )
			  {
				  replaceColorInFile( "tabareacellselected_edged.gif", "tabareacellselected.gif", m_selectedBackgroundColor, 0, 16, -1 ) ;
				  replaceColorInFile( "tabareacellselectedfirst_edged.gif", "tabareacellselectedfirst.gif", m_selectedBackgroundColor, 0, 16, -1 ) ;
				  // Calls with a null source reread the file just written. The highlight colors
				  // therefore land in the images produced by the two calls above, and this order
				  // must stay.
				  if ( m_highlight1 != null )
				  {
					  replaceColorInFile( null, "tabareacellselected.gif", m_highlight1, 0, 61, -1 ) ;
					  replaceColorInFile( null, "tabareacellselectedfirst.gif", m_highlight1, 0, 61, -1 ) ;
				  }
				  if ( m_highlight2 != null )
				  {
					  replaceColorInFile( null, "tabareacellselected.gif", m_highlight2, 0, 64, -1 ) ;
					  replaceColorInFile( null, "tabareacellselectedfirst.gif", m_highlight2, 0, 64, -1 ) ;
				  }
			  }
			  else
			  {
				  replaceColorInFile( "tabareacellselected_edged_unmarked.gif", "tabareacellselected.gif", m_selectedBackgroundColor, 0, 16, -1 ) ;
				  replaceColorInFile( "tabareacellselectedfirst_edged_unmarked.gif", "tabareacellselectedfirst.gif", m_selectedBackgroundColor, 0, 16, -1 ) ;
			  }

			  // colorBelow shifts these colors by -32 unless DARK or CUST set it to 0.
			  replaceColorInFile( "tabareacellunselected_edged.gif", "tabareacellunselected.gif", m_internalBackgroundColor, colorBelow, 16, -1 ) ;
			  replaceColorInFile( "tabareacellunselectedfirst_edged.gif", "tabareacellunselectedfirst.gif", m_internalBackgroundColor, colorBelow, 16, -1) ;
			  replaceColorInFile( "tabareacelldisabled_edged.gif", "tabareacelldisabled.gif", m_disabledBackgroundColor, colorBelow, 16, -1 ) ;
			  replaceColorInFile( "tabareacelldisabledfirst_edged.gif", "tabareacelldisabledfirst.gif", m_disabledBackgroundColor, colorBelow, 16, -1 ) ;
		 }
		 else
		 {
			  // Without the edged style, source and target names are equal, so the five-argument
			  // form recolors a copy of the plain image.
			  replaceColorInFile( "tabsellightleft.gif", m_darkBackground, 0, 13, -1 ) ;
			  replaceColorInFile( "tabsellightright.gif", m_darkBackground, 0, 13, -1 ) ;
			  replaceColorInFile( "tabseldarkleft.gif", m_titlebarBackground, 0, 13, -1 ) ;
			  replaceColorInFile( "tabseldarkright.gif", m_titlebarBackground, 0, 13, -1 ) ;

			  if ( m_markSelection )
			  {
				  replaceColorInFile( "tabareacellselected.gif", m_selectedBackgroundColor, 0, 16, -1 ) ;
				  replaceColorInFile( "tabareacellselectedfirst.gif", m_selectedBackgroundColor, 0, 16, -1 ) ;
				  if ( m_highlight1 != null )
				  {
					  replaceColorInFile( null, "tabareacellselected.gif", m_highlight1, 0, 61, -1 ) ;
					  replaceColorInFile( null, "tabareacellselectedfirst.gif", m_highlight1, 0, 61, -1 ) ;
				  }
				  if ( m_highlight2 != null )
				  {
					  replaceColorInFile( null, "tabareacellselected.gif", m_highlight2, 0, 64, -1 ) ;
					  replaceColorInFile( null, "tabareacellselectedfirst.gif", m_highlight2, 0, 64, -1 ) ;
				  }
			  }
			  else
			  {
				  replaceColorInFile( "tabareacellselected_unmarked.gif", "tabareacellselected.gif", m_selectedBackgroundColor, 0, 16, -1 ) ;
				  replaceColorInFile( "tabareacellselectedfirst_unmarked.gif", "tabareacellselectedfirst.gif", m_selectedBackgroundColor, 0, 16, -1 ) ;
			  }

			  replaceColorInFile( "tabareacellunselected.gif", m_internalBackgroundColor, colorBelow, 16, -1 ) ;
			  replaceColorInFile( "tabareacellunselectedfirst.gif", m_internalBackgroundColor, colorBelow, 16, -1) ;
			  replaceColorInFile( "tabareacelldisabled.gif", m_disabledBackgroundColor, colorBelow, 16, -1 ) ;
			  replaceColorInFile( "tabareacelldisabledfirst.gif", m_disabledBackgroundColor, colorBelow, 16, -1 ) ;
		 }

		// Strip colors default to the titlebar color. Each one is replaced only by CUST together
		// with a non-null custom color.
		String m_internalBackgroundColorStripSelect = m_titlebarBackground;
		if ( m_tabStripSelected.equalsIgnoreCase( "CUST" ) && m_tabStripBGSelected != null )
			m_internalBackgroundColorStripSelect = m_tabStripBGSelected;

		String m_internalBackgroundColorStripUnSelect = m_titlebarBackground;
		if ( m_tabStripUnselected.equalsIgnoreCase( "CUST" ) && m_tabStripBGUnselected != null )
			m_internalBackgroundColorStripUnSelect = m_tabStripBGUnselected;

		String m_rolloverBackgroundColor = m_titlebarBackground;
		if ( m_tabStripRollover.equalsIgnoreCase( "CUST" ) && m_tabStripBGRollover != null )
			m_rolloverBackgroundColor = m_tabStripBGRollover;

		// Strip images get two colors: the first at offsets 13 and 16, the second at 22. Each
		// target name pairs two states; tabstripbackselected, for example, takes the unselected
		// color first and the selected color second.
		if( m_tabStripStyle != null && m_tabStripStyle.equals( "edged" ) )
      {
			  replaceColorInFile( "tabstripback_edged.gif", "tabstripback.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16, m_internalBackgroundColorStripUnSelect, 0, 22 ) ;

			  replaceColorInFile( "tabstripback_edged.gif", "tabstripbackselected.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16,
																						 m_internalBackgroundColorStripSelect, 0, 22 ) ;
			  replaceColorInFile( "tabstripback_edged.gif", "tabstripbacknextselected.gif", m_internalBackgroundColorStripSelect, 0, 13, 16,
																							 m_internalBackgroundColorStripUnSelect, 0, 22 ) ;

			  replaceColorInFile( "tabstripleftback_edged.gif", "tabstripleftback.gif", m_darkBackground, 0, 13, 16,
																						 m_internalBackgroundColorStripUnSelect, 0, 22 ) ;
			  replaceColorInFile( "tabstripleftback_edged.gif", "tabstripleftbackselected.gif", m_darkBackground, 0, 13, 16,
																							   m_internalBackgroundColorStripSelect, 0, 22 ) ;

			  replaceColorInFile( "tabstriprightback_edged.gif", "tabstriprightback.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16,
																						   m_darkBackground, 0, 22 ) ;
			  replaceColorInFile( "tabstriprightback_edged.gif", "tabstriprightbackselected.gif", m_internalBackgroundColorStripSelect, 0, 13, 16,
																								  m_darkBackground, 0, 22 ) ;

			  replaceColorInFile( "tabstripback_edged.gif", "tabstripbackrollover.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16,
																						 m_rolloverBackgroundColor, 0, 22 ) ;
			  replaceColorInFile( "tabstripback_edged.gif", "tabstripbacknextrollover.gif", m_rolloverBackgroundColor, 0, 13, 16,
																							m_internalBackgroundColorStripUnSelect, 0, 22 ) ;
			  replaceColorInFile( "tabstripback_edged.gif", "tabstripbacknextselectedrollover.gif", m_internalBackgroundColorStripSelect, 0, 13, 16,
																									m_rolloverBackgroundColor, 0, 22 ) ;
			  replaceColorInFile( "tabstripback_edged.gif", "tabstripbackselectednextrollover.gif", m_rolloverBackgroundColor, 0, 13, 16,
																									m_internalBackgroundColorStripSelect, 0, 22 ) ;

			  replaceColorInFile( "tabstripleftback_edged.gif", "tabstripleftbackrollover.gif", m_darkBackground, 0, 13, 16,
																							m_rolloverBackgroundColor, 0, 22 ) ;
			  replaceColorInFile( "tabstriprightback_edged.gif", "tabstriprightbackrollover.gif", m_rolloverBackgroundColor, 0, 13, 16,
																								  m_darkBackground, 0, 22 ) ;
		  }
		  else
		  {
			  replaceColorInFile( "tabstripback.gif", "tabstripback.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16, m_internalBackgroundColorStripUnSelect, 0, 22 ) ;
			  replaceColorInFile( "tabstripback.gif", "tabstripbackselected.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16,
				 m_internalBackgroundColorStripSelect, 0, 22 ) ;

			  replaceColorInFile( "tabstripback.gif", "tabstripbacknextselected.gif", m_internalBackgroundColorStripSelect, 0, 13, 16,
                                                                                           m_internalBackgroundColorStripUnSelect, 0, 22 ) ;
			  // In the plain style the left and right strip images take one color only. The
			  // selected and rollover copies are written from the same source under new names.
			  replaceColorInFile( "tabstripleftback.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16 ) ;
			  replaceColorInFile( "tabstripleftback.gif", "tabstripleftbackselected.gif", m_internalBackgroundColorStripSelect, 0, 13, 16 ) ;
			  replaceColorInFile( "tabstriprightback.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16 ) ;
			  replaceColorInFile( "tabstriprightback.gif", "tabstriprightbackselected.gif", m_internalBackgroundColorStripSelect, 0, 13, 16 ) ;

			  replaceColorInFile( "tabstripback.gif", "tabstripbackrollover.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16,
																					  m_rolloverBackgroundColor, 0, 22 ) ;
			  replaceColorInFile( "tabstripback.gif", "tabstripbacknextrollover.gif", m_rolloverBackgroundColor, 0, 13, 16,
																						  m_internalBackgroundColorStripUnSelect, 0, 22 ) ;
			  replaceColorInFile( "tabstripback.gif", "tabstripbacknextselectedrollover.gif", m_internalBackgroundColorStripSelect, 0, 13, 16,
																									  m_rolloverBackgroundColor, 0, 22 ) ;
			  replaceColorInFile( "tabstripback.gif", "tabstripbackselectednextrollover.gif", m_rolloverBackgroundColor, 0, 13, 16,
																									  m_internalBackgroundColorStripSelect, 0, 22 ) ;
			  replaceColorInFile( "tabstripleftback.gif", "tabstripleftbackrollover.gif", m_rolloverBackgroundColor, 0, 13, 16 ) ;
			  replaceColorInFile( "tabstriprightback.gif", "tabstriprightbackrollover.gif", m_rolloverBackgroundColor, 0, 13, 16 ) ;
		  }

		  // The right-to-left strip images are generated for both strip styles, always from the
		  // _RTL sources and into lower-case _rtl targets.
		  replaceColorInFile( "tabstripback_RTL.gif", "tabstripback_rtl.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16, m_internalBackgroundColorStripUnSelect, 0, 22 ) ;
		  replaceColorInFile( "tabstripback_RTL.gif", "tabstripbackselected_rtl.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16,
			 m_internalBackgroundColorStripSelect, 0, 22 ) ;
		  replaceColorInFile( "tabstripback_RTL.gif", "tabstripbacknextselected_rtl.gif", m_internalBackgroundColorStripSelect, 0, 13, 16,
                                                                                                  m_internalBackgroundColorStripUnSelect, 0, 22 ) ;
		  replaceColorInFile( "tabstripleftback_RTL.gif", "tabstripleftback_rtl.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16 ) ;
		  replaceColorInFile( "tabstripleftback_RTL.gif", "tabstripleftbackselected_rtl.gif", m_internalBackgroundColorStripSelect, 0, 13, 16 ) ;
		  replaceColorInFile( "tabstriprightback_RTL.gif", "tabstriprightback_rtl.gif", m_internalBackgroundColorStripUnSelect, 0, 13, 16 ) ;
		  replaceColorInFile( "tabstriprightback_RTL.gif", "tabstriprightbackselected_rtl.gif", m_internalBackgroundColorStripSelect, 0, 13, 16 ) ;

		  // Label, menu and grid header images follow the field border color, the titlebar color
		  // shifted by -32, and the border color.
		  replaceColorInFile( "labelback.gif", m_fieldBorderColor, 0, 13, -1 ) ;

		  replaceColorInFile( "dlmenuleft.gif", sShadeTitlebarBackgroundBelow, 0, 13, -1 ) ;
          replaceColorInFile( "dlmenuright.gif", sShadeTitlebarBackgroundBelow, 0, 13, -1 ) ;
		  replaceColorInFile( "dlmenuleft_rtl.gif", sShadeTitlebarBackgroundBelow, 0, 13, -1 ) ;
          replaceColorInFile( "dlmenuright_rtl.gif", sShadeTitlebarBackgroundBelow, 0, 13, -1 ) ;
		  replaceColorInFile( "scpcellheaderleft.gif", m_borderColor, 0, 13, -1 ) ;
          replaceColorInFile( "scpcellheaderright.gif", m_borderColor, 0, 13, -1 ) ;

		  // The .info file is rewritten in full as KEY;value lines that loadMembersForVariant
		  // reads back. Optional tab background colors are written only when set. Each add-on is
		  // encoded through CSVManager.encodeString as a STYLEADDON line.
		  if ( saveInfos )
		  {
			  Vector vContent = new Vector() ;
			  vContent.addElement( "FONT;" + m_font ) ;
			  vContent.addElement( "FONTSIZE;" + m_fontSize ) ;

			  vContent.addElement( "FONTCOLORDARK;" + m_colorDark ) ;
			  vContent.addElement( "FONTCOLORLIGHT;" + m_colorLight ) ;
			  vContent.addElement( "FONTCOLORINACTIVE;" + m_colorInactive ) ;

			  vContent.addElement( "LIGHTBACKGROUND;" + m_lightBackground ) ;
			  vContent.addElement( "DARKBACKGROUND;" + m_darkBackground ) ;
			  vContent.addElement( "CONTROLEDITBACKGROUND;" + m_editBackground ) ;

			  vContent.addElement( "CONTROLDISPLAYBACKGROUND;" + m_displayBackground ) ;
			  vContent.addElement( "CONTROLPOPUPINPUTONLYBACKGROUND;" + m_popupInputOnlyBackground ) ;
			  vContent.addElement( "CONTROLERRORBACKGROUND;" + m_errorBackground ) ;

			  vContent.addElement( "HEADLINEBACKGROUND;" + m_headlineBackground ) ;
			  vContent.addElement( "TITLEBARBACKGROUND;" + m_titlebarBackground ) ;

			  vContent.addElement( "SELECTEDBACKGROUND;" + m_selectedColor ) ;

			  vContent.addElement( "FIELDBORDERCOLOR;" + m_fieldBorderColor ) ;
			  vContent.addElement( "BORDERCOLOR;" + m_borderColor ) ;
			  vContent.addElement( "ODDCELLBACKGROUND;" + m_oddRowColor ) ;

			  vContent.addElement( "EVENCELLBACKGROUND;" + m_evenRowColor ) ;
			  vContent.addElement( "EMPTYCELLBACKGROUND;" + m_emptyRowColor ) ;
			  vContent.addElement( "SELECTEDCELLBACKGROUND;" + m_selectedRowColor ) ;

			  vContent.addElement( "ODDCELLBACKGROUNDVAR1;" + m_oddRowColorVAR1 ) ;
			  vContent.addElement( "EVENCELLBACKGROUNDVAR1;" + m_evenRowColorVAR1 ) ;
			  vContent.addElement( "EMPTYCELLBACKGROUNDVAR1;" + m_emptyRowColorVAR1 ) ;
			  vContent.addElement( "SELECTEDCELLBACKGROUNDVAR1;" + m_selectedRowColorVAR1 ) ;

			  vContent.addElement( "ODDCELLBACKGROUNDVAR2;" + m_oddRowColorVAR2 ) ;
			  vContent.addElement( "EVENCELLBACKGROUNDVAR2;" + m_evenRowColorVAR2 ) ;
			  vContent.addElement( "EMPTYCELLBACKGROUNDVAR2;" + m_emptyRowColorVAR2 ) ;
			  vContent.addElement( "SELECTEDCELLBACKGROUNDVAR2;" + m_selectedRowColorVAR2 ) ;

			  vContent.addElement( "COLORTOPIC1;" + m_colorTopic1 ) ;
			  vContent.addElement( "COLORTOPIC2;" + m_colorTopic2 ) ;
			  vContent.addElement( "COLORTOPIC3;" + m_colorTopic3 ) ;
			  vContent.addElement( "COLORTOPIC4;" + m_colorTopic4 ) ;
			  vContent.addElement( "COLORTOPIC5;" + m_colorTopic5 ) ;
			  vContent.addElement( "COLORTOPIC6;" + m_colorTopic6 ) ;
			  vContent.addElement( "COLORTOPIC7;" + m_colorTopic7 ) ;
			  vContent.addElement( "COLORTOPIC8;" + m_colorTopic8 ) ;
			  vContent.addElement( "COLORTOPIC9;" + m_colorTopic9 ) ;
			  vContent.addElement( "COLORTOPIC10;" + m_colorTopic10 ) ;

			  vContent.addElement( "BUTTONCOLOR;" + m_buttonColor ) ;
			  vContent.addElement( "BUTTONIMAGE;" + m_buttonImage ) ;
			  vContent.addElement( "BUTTONHEIGHT;" + m_buttonHeight ) ;
			  vContent.addElement( "FIELDHEIGHT;" + m_fieldHeight ) ;

              vContent.addElement( "TITLEBARHEIGHT;" + m_titlebarHeight ) ;


			  vContent.addElement( "TABIMAGESTYLE;" + m_tabImageStyle ) ;
			  vContent.addElement( "MARKSELECTION;" + m_markSelection ) ;
			  vContent.addElement( "HIGHLIGHT1;" + m_highlight1 ) ;
			  vContent.addElement( "HIGHLIGHT2;" + m_highlight2 ) ;


			  vContent.addElement( "TABSELECTED;" + m_tabSelected ) ;

			  if( m_tabsBGSelected != null )
			  {
				  vContent.addElement( "TABSELECTEDBGCOLOR;" + m_tabsBGSelected ) ;
			  }

			  vContent.addElement( "TABUNSELECTED;" + m_tabUnselected ) ;

			  if( m_tabsBGUnselected != null )
			  {
				    vContent.addElement( "TABUNSELECTEDBGCOLOR;" + m_tabsBGUnselected ) ;
			  }

			  vContent.addElement( "TABDISABLED;" + m_tabDisabled ) ;

			  if( m_tabsBGDisabled != null )
			  {
				  vContent.addElement( "TABDISABLEDBGCOLOR;" + m_tabsBGDisabled ) ;
			  }

			  vContent.addElement( "TABSTRIPSTYLE;" + m_tabStripStyle ) ;
			  vContent.addElement( "TABSTRIPSELECTED;" + m_tabStripSelected ) ;

			  if( m_tabStripBGSelected != null )
			  {
				  vContent.addElement( "TABSTRIPSELECTEDBGCOLOR;" + m_tabStripBGSelected ) ;
			  }

              vContent.addElement( "TABSTRIPUNSELECTED;" + m_tabStripUnselected ) ;

			  if( m_tabStripBGUnselected != null )
			  {
				vContent.addElement( "TABSTRIPUNSELECTEDBGCOLOR;" + m_tabStripBGUnselected ) ;
			  }

              vContent.addElement( "TABSTRIPROLLOVER;" + m_tabStripRollover ) ;

			  if( m_tabStripBGRollover != null )
			  {
				vContent.addElement( "TABSTRIPBGROLLOVER;" + m_tabStripBGRollover ) ;
			  }

			  StyleAddOn styleAddOns[] = m_styleAddOns.getStyleAddOns() ;
			  for (int i = 0; i < styleAddOns.length; i++)
			  {
				  String temp[] = {
					  "STYLEADDON",
					  styleAddOns[ i ].getStyleClass(),
					  styleAddOns[ i ].getAttribute(),
					  styleAddOns[ i ].getValue()
				  } ;
				  vContent.addElement( CSVManager.encodeString( temp ) ) ;
			  }

			  String [] contents = new String [ vContent.size() ] ;
			  vContent.copyInto( contents ) ;

			  // This overwrites the whole file, so keys not written above are gone from it after a
			  // save.
			  FileManager.writeStringsIntoTextFile( buildVariantInfoFileName(), contents ) ;
		  }

	}


	// converts every "px" value in a CSS line into a "pt" value scaled by the factor
	public String strManipulationPXtoPTCSS(String sCSS, double factor)
	{
		String      sPropValuePair[];
		String      sValues[];
		String      sUnit;
		String      sCSSContent = "";

		// The line is split at colons. Each part with px after its first character is split at
		// spaces. In each word containing px, the first px becomes pt and the number before it is
		// scaled through roundNum. With factor 0.8, padding: 4px 6px; becomes padding:3.2pt
		// 4.8pt;, since anything after px, like the semicolon, stays with the unit.
		sPropValuePair = sCSS.split(":");

		for (int i = 0; i < sPropValuePair.length; i ++)
		{
			if (sPropValuePair [i].indexOf("px") > 0)
			{
				sValues = sPropValuePair[i].split(" ");

				for (int j = 0; j < sValues.length; j ++)
				{
					if (sValues[j].indexOf("px") > 0)
					{
						sValues[j] = sValues[j].replaceFirst( "px", "pt" );
						sUnit = sValues[j].substring( sValues[j].indexOf("pt"));
						sValues[j] = sValues[j].substring( 0, sValues[j].indexOf("pt"));

						// A word whose text before px is not a number keeps that text, with px
						// switched to pt and no scaling.
						try
						{
							sValues[j] = (""+roundNum(Double.parseDouble(sValues[j]) * factor)).trim();
							sValues[j] = sValues[j] + sUnit;
						} catch (Exception e)
						{
							sValues[j] = sValues[j] + sUnit;
						}
					}
				}

				sPropValuePair[i] = joinSpc(sValues);
			}
		}

		// Parts are trimmed when they are joined again, so a converted line also loses the spaces
		// around its colons.
		for (int k = 0; k < sPropValuePair.length; k ++)
		{
			if (sCSSContent.equals(""))
			{
				sCSSContent = sCSSContent + sPropValuePair[k].trim();

			} else
			{
				sCSSContent = sCSSContent  + ":" + sPropValuePair[k].trim();
			}

		}

		return sCSSContent;
	}

	/**
	 * Every word gets a leading space, so the result starts with one space, or two when the first
	 * word is empty. The caller trims it.
	 */
	public String joinSpc(String [] split)
	{
		String join = "";
		for (int i = 0; i < split.length; i ++)
		{
			join = join + " " + split[i].trim();
		}
		return join;
	}

	// rounds to one decimal place, using the second decimal digit
	public double roundNum(double factor)
	{
		// Works on the decimal text from Double.toString: a second decimal digit above 5 rounds
		// the first one up. 9.600000000000001 gives 9.6, 3.26 gives 3.3 and 3.25 gives 3.2. Values
		// with fewer than two decimals, such as 16.0, come back unchanged.
		int temp = 0;
		String sFactor = Double.toString(factor);

		if (sFactor.indexOf(".") > 0)
		{
			String sDecimals = sFactor.substring(sFactor.indexOf(".") + 1);

			if (sDecimals.length() >= 2)
			{
				sDecimals = sDecimals.substring(0, 2);

				if (Integer.parseInt(sDecimals.substring(1)) > 5)
				{
					temp = Integer.parseInt(sDecimals.substring(0,1)) + 1;
				} else
				{
					temp = Integer.parseInt(sDecimals.substring(0,1));
				}

				// A carry past 9 moves into the integer part, so 9.96 gives 10.0.
				if (temp >= 10)
				{
					int integerPart = Integer.parseInt( sFactor.substring( 0, sFactor.indexOf( "." ) )) + 1;

		            factor = Double.parseDouble(new Integer(integerPart).toString() + "." + 0);

				} else
				{
				factor = Double.parseDouble(sFactor.substring( 0, sFactor.indexOf( "." ))
												+ "." + temp);
				}
			}
		}
		return factor;
	}

	/**
	 * Prepends a universal box-sizing: border-box rule for all elements and their before and after
	 * pseudo-elements. It also hides the ::-ms-clear and ::-ms-reveal input buttons, and the
	 * template follows unchanged.
	 */
	private String buildContentWithBoxAndWithoutIECross( String sTemplate )
	{

		StringBuilder sb = new StringBuilder();
		sb.append( "*,*:before,*:after\n" );
		sb.append( "{\n" );
		sb.append( "-moz-box-sizing: border-box;\n" );
		sb.append( "-webkit-box-sizing: border-box;\n" );
		sb.append( "box-sizing: border-box;\n" );
		sb.append( "}\n" );

		sb.append( "::-ms-clear { display: none; }\n" );
		sb.append( "::-ms-reveal { display: none; }\n" );

		sb.append( sTemplate );
		sTemplate = sb.toString();

		return sTemplate;
	}

	private String calculateShadedColor( String color )
	{
		return calculateShadedColor( color, -16 ) ;
	}

	/**
	 * Expects #RRGGBB. Any value it cannot parse, such as an empty string, null or transparent,
	 * yields #C0C0C0. The digits it outputs are lower case.
	 */
	private String calculateShadedColor( String color, int valueInLess )
	{
		try
		{
			int iRed, iGreen, iBlue ;
			String sColor = "";
			String sRed = color.substring( 1, 3 ) ;
			String sGreen = color.substring( 3, 5 ) ;
			String sBlue = color.substring( 5, 7 ) ;

			iRed = Integer.parseInt( sRed, 16 ) + valueInLess ;
			iGreen = Integer.parseInt( sGreen, 16 ) + valueInLess ;
			iBlue = Integer.parseInt( sBlue, 16 ) + valueInLess ;

			if ( iRed < 0 )
				iRed = 0 ;
			if ( iRed > 0xff )
				iRed = 0xff ;
			if ( iGreen < 0 )
				iGreen = 0 ;
			if ( iGreen > 0xff )
				iGreen = 0xff ;
			if ( iBlue < 0 )
				iBlue = 0 ;
			if ( iBlue > 0xff )
				iBlue = 0xff ;

			sColor = "#" + calculateHexString( iRed ) ;
			sColor = sColor + calculateHexString( iGreen ) ;
			return sColor + calculateHexString( iBlue ) ;
		}
		catch ( Throwable t )
		{
			return "#C0C0C0" ;
		}
	}

	private void replaceColorInFile( String fileName, String color, int valueInLess, int firstPosition, int secondPosition )
	{
		replaceColorInFile( fileName, fileName, color, valueInLess, firstPosition, secondPosition ) ;
	}

	private void replaceColorInFile( String source, String targetFileName, String colorValue, int valueInLess, int firstPosition, int secondPosition )
	{
		replaceColorInFile( source, targetFileName, colorValue, valueInLess, firstPosition, secondPosition, null, 0, 0 ) ;
	}

	// writes the RGB bytes of the color(s) at the given offsets of the image and stores it as variant file
	private void replaceColorInFile( String source, String targetFileName, String colorValue, int valueInLess, int firstPosition, int secondPosition,
									 String secondColorValue, int secondValueInLess, int secondFirstPosition )
	{
		// A color that is not exactly seven characters long, an empty string for instance, leaves
		// the target image as it is and writes nothing.
		if ( colorValue.length() != 7 )
			return ;

		int red, green, blue ;

		String stringRed = colorValue.substring( 1, 3 ) ;
		String stringGreen = colorValue.substring( 3, 5 ) ;
		String stringBlue = colorValue.substring( 5, 7 ) ;

		red = Integer.parseInt( stringRed, 16 ) + valueInLess ;
		green = Integer.parseInt( stringGreen, 16 ) + valueInLess ;
		blue = Integer.parseInt( stringBlue, 16 ) + valueInLess ;

		if ( red < 0 )
			red = 0 ;
		if ( red > 0xff )
			red = 0xff ;
		if ( green < 0 )
			green = 0 ;
		if ( green > 0xff )
			green = 0xff ;
		if ( blue < 0 )
			blue = 0 ;
		if ( blue > 0xff )
			blue = 0xff ;

		byte redByte = ( byte )red ;
		byte greenByte = ( byte )green ;
		byte blueByte = ( byte )blue ;

		// The target path is built like the .css name: variant CISBlue and target
		// tabsellightleft.gif give CISBlue_tabsellightleft.gif in the variant's directory.
		String destinationFileName = buildVariantPath( "_" + targetFileName ) ;
		String sourceFileName = null ;

		// A null source recolors the already generated target in place, so the target must have
		// been written by an earlier call.
		if ( source != null )
			sourceFileName = Params.getWebDirectoryNameWS( "HTMLBasedGUI" ) + "general/" + source ;
		else
			sourceFileName = destinationFileName ;

		byte [] content = FileManager.readFileIntoByteArray( sourceFileName, true ) ;



		// The offsets are used as given and must lie inside the file, with three bytes each for
		// red, green and blue.
		content[ firstPosition + 0 ] = redByte ;
		content[ firstPosition + 1 ] = greenByte ;
		content[ firstPosition + 2 ] = blueByte ;

		// A negative second position skips the second copy of the first color; the single-color
		// callers pass -1.
		if ( secondPosition >= 0 )
		{
			content[ secondPosition + 0 ] = redByte ;
			content[ secondPosition + 1 ] = greenByte ;
			content[ secondPosition + 2 ] = blueByte ;
		}

		 // The second color has its own shift and only one offset.
		 if ( secondColorValue != null )
		 {
				stringRed = secondColorValue.substring( 1, 3 ) ;
				stringGreen = secondColorValue.substring( 3, 5 ) ;
				stringBlue = secondColorValue.substring( 5, 7 ) ;

				red = Integer.parseInt( stringRed, 16 ) + secondValueInLess ;
				green = Integer.parseInt( stringGreen, 16 ) + secondValueInLess ;
				blue = Integer.parseInt( stringBlue, 16 ) + secondValueInLess ;

				if ( red < 0 )
					red = 0 ;
				if ( red > 0xff )
					red = 0xff ;
				if ( green < 0 )
					green = 0 ;
				if ( green > 0xff )
					green = 0xff ;
				if ( blue < 0 )
					blue = 0 ;
				if ( blue > 0xff )
					blue = 0xff ;

				redByte = ( byte )red ;
				greenByte = ( byte )green ;
				blueByte = ( byte )blue ;

				content[ secondFirstPosition + 0 ] = redByte ;
				content[ secondFirstPosition + 1 ] = greenByte ;
				content[ secondFirstPosition + 2 ] = blueByte ;
		 }

		 FileManager.writeFileIntoByteArray( destinationFileName, content, true ) ;
	}

	private String buildVariantFileName()
	{
		return buildVariantPath( ".css" );
	}

	private String buildVariantInfoFileName()
	{
		 return buildVariantPath( ".info" ) ;
	}

	// builds the file name of the variant and ensures that it stays inside the style sheet directory
	private String buildVariantPath( String suffix )
	{
		// Canonical paths resolve .. and links, so a variant named ../x maps outside the base
		// directory and throws IllegalArgumentException. An I/O failure while resolving either
		// path throws the same exception. An empty directory is compared against the working
		// directory.
		String directory = getStyleSheetDirectoryForvariant( m_variant ) ;
		String fileName = directory + m_variant + suffix ;
		try
		{
			String basePath = new File( directory.length() == 0 ? "." : directory ).getCanonicalPath() ;
			String filePath = new File( fileName ).getCanonicalPath() ;
			// Appending the separator keeps a sibling directory whose name starts with the base
			// name, such as styles2 next to styles, from passing as inside.
			if ( !filePath.startsWith( basePath + File.separator ) )
				throw new IllegalArgumentException( "Invalid variant name: " + m_variant ) ;
		}
		catch ( IOException e )
		{
			throw new IllegalArgumentException( "Invalid variant name: " + m_variant ) ;
		}
		return fileName ;
	}
	
	/**
	 * Non-CIS variants with a configured relative directory are served from ../ plus that
	 * directory plus the variant name and .css. All others, including every CIS variant, come from
	 * ../cis/styles/. The directory text is used as given, so it needs its trailing slash.
	 */
	protected String buildVariantURL()
	{
		if ((!m_variant.startsWith("CIS")) && (m_styleSheetCreatorConfig.getStyleSheetDirectory() != null) && (m_styleSheetCreatorConfig.getRelativeToWebContext() != null)
		    && (m_styleSheetCreatorConfig.getRelativeToWebContext().equals("true")))
		{
			return ".." +"/"+m_styleSheetCreatorConfig.getStyleSheetDirectory() + m_variant + ".css";
		}
		else
		{
			return ".." +"/"+"cis/styles/" + m_variant + ".css";
		}
	}

	/**
	 * Clamps to 0..255 and pads to two lower-case digits: 10 gives 0a, 255 gives ff.
	 */
	private String calculateHexString( int color )
	{
		if ( color > 0xff )
			color = 0xff ;
		if ( color < 0 )
			color = 0 ;

		String s ="";

		s = Integer.toHexString( color ) ;
		if ( s.length() == 1)
		s = "0" + s ;

		return s ;
	}

	/**
	 * Builds the full two-level tree from a new parser, then fetches the configuration. Nodes are
	 * appended without clearing m_styleTree, so a second call without a clear duplicates every
	 * node.
	 */
	public void init()
	{
		InteractionSessionMgr.s_singleton.checkPackage(findSessionId());
		FileManager.ensureThatDirectoryExists( Params.getStyleSheetDirectoryWS() );

		m_styleSheetParser = new StyleSheetParser(s_doctypeBoxsizing);

		for ( StyleSheetParser.CSSControl cssControl : m_styleSheetParser.getControls() )
		{
			MyNODEInfo node = new MyNODEInfo( cssControl.getControlName() );
			m_styleTree.addTopNode( node, false );

			for ( StyleSheetParser.CSSClass cssClass : cssControl.getClasses() )
			{
				MyNODEInfo child = new MyNODEInfo( cssClass.getClassName() );
				child.m_nodeAttributes = cssClass.getAttributes();
				m_styleTree.addSubNode( child, node, true, false );
			}
		}

		m_styleSheetCreatorConfig = StyleSheetCreatorConfig.findInstance();
	}

	public void reactOnDataTransferStart()
	{
	    super.reactOnDataTransferStart();
	}

	public void reactOnDataTransferEnd()
	{
	    super.reactOnDataTransferEnd();
	}

	public void reactOnDataCollectionStart()
	{
	    super.reactOnDataCollectionStart();
	}

	public void reactOnDataCollectionEnd()
	{
	    super.reactOnDataCollectionEnd();
	}

	// add-ons take precedence over the parsed attributes of a class
	private String createLayoutTemplate()
	{
		// For each class, keys of the form className__attribute record what was written; add-ons
		// come first, so they win over parsed attributes of the same name. An add-on with the
		// value DELETE claims its key but writes nothing, which removes the parsed attribute.
		// Horizontal paddings of TEXTGRID cell classes are moved into separate ...PADDING classes.
		Set alreadyUser = new HashSet() ;
		StringBuffer sb = new StringBuffer();

		for ( StyleSheetParser.CSSControl cssControl : m_styleSheetParser.getControls() )
			for ( StyleSheetParser.CSSClass cssClass : cssControl.getClasses() )
			{
				String className = cssClass.getClassName();

				sb.append( "." + className + "\n" ) ;
				sb.append( "{\n" ) ;

				StyleSheetParser.CSSAttribute[] attributes = cssClass.getAttributes();

				StyleAddOn[] styleAddOns = m_styleAddOns.getStyleAddOnsForStyleClass( className ) ;
				for ( int i = 0; i < styleAddOns.length; i++ )
				{
                    String attribute = styleAddOns[ i ].getAttribute() ;
					String key = className + "__" + attribute ;
					// A TEXTGRID padding diverted by checkIfStyleIsTEXTGRIDPADDING does not claim
					// its key here. The later parsed attribute with that name is diverted too and
					// never lands in the class itself.
					if ( !alreadyUser.contains( key ) && !checkIfStyleIsTEXTGRIDPADDING(className, styleAddOns[i].getAttribute(),styleAddOns[i].getValue()) )
					{
						alreadyUser.add( key ) ;
						if (!styleAddOns[ i ].getValue().trim().equals( "DELETE" ))
						sb.append( attribute + ":" + styleAddOns[ i ].getValue() + ";\n" ) ;
					}

				}

				for (int i = 0; i < attributes.length; i ++)
				{
					String key = className + "__" + attributes [i].getAttribute() ;
					if ( !alreadyUser.contains( key ) && !checkIfStyleIsTEXTGRIDPADDING(className, attributes[i].getAttribute(),attributes[i].getValue()) )
					{
						alreadyUser.add( key ) ;
						sb.append( attributes[ i ].getAttribute() + ":" + attributes[ i ].getValue() + ";\n" ) ;
					}
				}

				sb.append( "}\n" ) ;
			}

		// Must follow the class loop, because the loop fills m_classesTEXTGRIDPADDING. Appending
		// also empties it for the next generation.
		appendClassesTEXTGRIDPADDING(sb);

		return sb.toString();
	}

	/**
	 * One grid row. modified marks rows that come from add-ons, which getRowStyle shows bold with
	 * color #00006C; parsed rows get no extra style.
	 */
	public class StyleAttributeInfo
	{
		boolean m_selected;
		boolean m_modified;

		String m_attribute;
		String m_value;

		/**
		 * m_selected stays false until the grid sets it, and onSelectAttribute looks for the first
		 * row where it is true.
		 */
		public StyleAttributeInfo( boolean modified, String attribute, String value )
		{
			m_attribute = attribute;
			m_value = value;
			m_modified = modified;
		}

		public boolean getSelected()
		{
			return m_selected;
		}

		public void setSelected( boolean value )
		{
			m_selected = value;
		}

		public String getAttribute()
		{
			return m_attribute;
		}

		public String getValue()
		{
			return m_value;
		}

		public String getRowStyle()
		{
			if ( !m_modified )
			{
				return null;
			}
			else
			{
				return "color: #00006C; font-weight: bold";
			}
		}
	}

	/**
	 * Tree node for a control or a class. Only class nodes get m_nodeAttributes, and reactOnSelect
	 * uses that to tell the two apart.
	 */
	public class MyNODEInfo extends NODEInfo
	{
		StyleSheetParser.CSSAttribute []m_nodeAttributes;

		public MyNODEInfo( String text )
		{
			super( text );
		}

		/**
		 * A control node empties the grid and calls toggle(). A class node fills the grid with its
		 * add-ons followed by its parsed attributes, so an overridden attribute shows twice, first
		 * as the modified row.
		 */
		public void reactOnSelect()
		{
			m_currentlySelectedNode = this;
			m_attributes.clear();

			if ( m_nodeAttributes == null )
			{
				m_styleFieldVisible = false;

				toggle() ;
			}
			else
			{
				m_styleFieldVisible = true;
				StyleAddOn[] styleAddOns = m_styleAddOns.getStyleAddOnsForStyleClass( getText() );
				for ( int i = 0; i < styleAddOns.length; i++ )
				{
					StyleAttributeInfo info = new StyleAttributeInfo( true, styleAddOns[ i ].getAttribute(), styleAddOns[ i ].getValue() );
					m_attributes.add( info );
				}

				for ( int i = 0; i < m_nodeAttributes.length; i++ )
				{
					StyleAttributeInfo info = new StyleAttributeInfo( false, m_nodeAttributes[ i ].getAttribute(),
																	  m_nodeAttributes[ i ].getValue() );
					m_attributes.add( info );
				}
			}
		}

		public void reactOnToggle()
		{
		}
	}

	/**
	 * Keeps at most one add-on per class and attribute pair, compared ignoring case, as long as
	 * entries come in through addStyleAddOn. Insertion order is kept and decides the order of grid
	 * rows, CSS lines and .info lines.
	 */
	public class StyleAddOns
	{
		ArrayList m_addOns = new ArrayList();

		public void addStyleAddOn( StyleAddOn addOn )
		{
			// Removing first moves a re-added pair to the end of the list with its new value.
			removeStyleAddOn( addOn.getStyleClass(), addOn.getAttribute() );
			m_addOns.add( addOn );
		}

		public void removeStyleAddOn( String styleClass, String attribute )
		{
			// Searches backward and stops at the first hit, so one entry is removed at most.
			for ( int i = m_addOns.size() - 1; i >= 0; i-- )
			{
				StyleAddOn addOn = ( StyleAddOn )m_addOns.get( i );
				if ( addOn.m_styleClass.equalsIgnoreCase( styleClass ) && addOn.m_attribute.equalsIgnoreCase( attribute ) )
				{
					m_addOns.remove( i );
					break;
				}
			}
		}

		public StyleAddOn[] getStyleAddOns()
		{
			// Returns a new array on each call, in insertion order.
			StyleAddOn[] ret = new StyleAddOn[ m_addOns.size() ];
			m_addOns.toArray( ret );
			return ret;
		}

		public StyleAddOn[] getStyleAddOnsForStyleClass( String styleClass )
		{
			// Class names are compared ignoring case. An unknown class yields an empty array,
			// which addCompatibility relies on.
			ArrayList temp = new ArrayList();
			for ( Iterator iterator = m_addOns.iterator(); iterator.hasNext(); )
			{
				StyleAddOn addOn = ( StyleAddOn )iterator.next();
				if ( addOn.getStyleClass().equalsIgnoreCase( styleClass ) )
					temp.add( addOn );
			}

			StyleAddOn[] ret = new StyleAddOn[ temp.size() ];
			temp.toArray( ret );
			return ret;

		}
	}

	/**
	 * Override of one attribute of one class. The value DELETE removes the attribute from the
	 * generated CSS and is saved and loaded like any other value.
	 */
	public class StyleAddOn
	{
		String m_styleClass;
		String m_attribute;
		String m_value;

		public StyleAddOn( String styleClass, String attribute, String value )
		{
			m_styleClass = styleClass;
			m_attribute = attribute;
			m_value = value;
		}

		public String getStyleClass()
		{
			return m_styleClass;
		}

		public String getAttribute()
		{
			return m_attribute;
		}

		public String getValue()
		{
			return m_value;
		}
	}

	protected String getStyleSheetDirectoryForvariant( String variant )
	{
		// The prefix test is case-sensitive: CISBlue uses the CIS directory and cisBlue the other
		// one.
		if ( variant.startsWith( "CIS" ) )
			return Params.getStyleSheetDirectoryWS() ;
		else
			return Params.getStyleSheetDirectoryNonCISWS() ;
	}


	final static String []m_variable =
	{
		"",
		"@@BORDERCOLOR@@",
		"@@BUTTONCOLOR@@",
		"@@BUTTONIMAGE@@",
		"@@BUTTONHEIGHT@@",
		"@@COLORTOPIC1@@",
		"@@COLORTOPIC2@@",
		"@@COLORTOPIC3@@",
		"@@COLORTOPIC4@@",
		"@@COLORTOPIC5@@",
		"@@COLORTOPIC6@@",
		"@@COLORTOPIC7@@",
		"@@COLORTOPIC8@@",
		"@@COLORTOPIC9@@",
		"@@COLORTOPIC10@@",
		"@@CONTROLEDITBACKGROUND@@",
		"@@CONTROLERRORBACKGROUND@@",
		"@@CONTROLDISPLAYBACKGROUND@@",
		"@@CONTROLPOPUPINPUTONLYBACKGROUND@@",
		"@@DARKBACKGROUND@@",
	    "@@EMPTYCELLBACKGROUND@@",
        "@@EMPTYCELLBACKGROUNDVAR1@@",
        "@@EMPTYCELLBACKGROUNDVAR2@@",
	    "@@EVENCELLBACKGROUND@@",
        "@@EVENCELLBACKGROUNDVAR1@@",
        "@@EVENCELLBACKGROUNDVAR2@@",
		"@@FIELDBORDERCOLOR@@",

		"@@FIELDHEIGHT@@",
		"@@FONT@@",
		"@@FONTSIZE@@",

		"@@FONTCOLORDARK@@",
		"@@FONTCOLORLIGHT@@",
		"@@FONTCOLORINACTIVE@@",
		"@@HEADLINEBACKGROUND@@",
		"@@LIGHTBACKGROUND@@",
	    "@@ODDCELLBACKGROUND@@",
        "@@ODDCELLBACKGROUNDVAR1@@",
        "@@ODDCELLBACKGROUNDVAR2@@",
        "@@SELECTEDBACKGROUND@@",
	    "@@SELECTEDCELLBACKGROUND@@",
	    "@@SELECTEDCELLBACKGROUNDVAR1@@",
        "@@SELECTEDCELLBACKGROUNDVAR2@@",
		"@@TITLEBARBACKGROUND@@",
		"@@TITLEBARHEIGHT@@",
		"@@VARIANT@@"
	};

	/**
	 * Reset to false by readCrossrefVal and exposed through getCrossrefvalprop and
	 * setCrossrefvalprop.
	 */
	boolean m_crossrefvalprop = false;

    /**
     * Maps a class name to a Hashtable of StyleAddOn entries keyed class_attribute. It is filled
     * during createLayoutTemplate and emptied by appendClassesTEXTGRIDPADDING, so it is empty
     * between generations.
     */
    Hashtable			m_classesTEXTGRIDPADDING	= new Hashtable();

	private void appendClassesTEXTGRIDPADDING( StringBuffer sb )
	{
		// Writes one class per collected name with PADDING appended. TEXTGRIDCellContent with
		// padding-left 4px becomes .TEXTGRIDCellContentPADDING holding padding-left:4px;.
		// Hashtable enumeration decides the order of the classes and of their lines.
		Enumeration eComponents = m_classesTEXTGRIDPADDING.keys() ;
		while ( eComponents.hasMoreElements() )
		{
			String ClassName = ( String )eComponents.nextElement() ;

			sb.append( "." + ClassName + "PADDING\n" ) ;
			sb.append( "{\n" ) ;

			Enumeration eAttribute = (( Hashtable )m_classesTEXTGRIDPADDING.get( ClassName ) ).elements() ;

			while ( eAttribute.hasMoreElements() )
			{
				StyleAddOn styleAddOn = ( StyleAddOn )eAttribute.nextElement() ;
				sb.append( styleAddOn.m_attribute + ":" + styleAddOn.m_value + ";\n" ) ;
			}

			sb.append( "}\n" ) ;
		}

		m_classesTEXTGRIDPADDING.clear();
	}

	// horizontal paddings of TEXTGRID cell classes are collected for separate ...PADDING classes
	private boolean checkIfStyleIsTEXTGRIDPADDING(String pstrClassName, String pstrAttribute, String pstrValue)
	{
		// Returns true, and stores the attribute, only for padding or text-indent attributes on
		// the listed TEXTGRID cell classes, except padding-top and padding-bottom. A true result
		// tells createLayoutTemplate to leave the attribute out of the class itself. DELETE values
		// are never diverted, so they still suppress the attribute.
		if (pstrClassName == null)
			return false;

		if (!pstrClassName.startsWith("TEXTGRID"))
			return false;

		if (pstrAttribute == null)
			return false;

		if (pstrValue == null || pstrValue.trim().equals("DELETE"))
			return false;

		String strClassWithoutVAR = pstrClassName;
		// The first VAR is removed together with the one character after it, so
		// TEXTGRIDCellContentVAR1 is checked as TEXTGRIDCellContent. The stored entry keeps the
		// full name, giving TEXTGRIDCellContentVAR1PADDING.
		int intVAR = pstrClassName.indexOf("VAR");
        if (intVAR >= 0)
        {
        	strClassWithoutVAR = pstrClassName.substring(0,intVAR) +
        			pstrClassName.substring(intVAR + 4,pstrClassName.length());
        }
		if ((strClassWithoutVAR.equals("TEXTGRIDCellContent")) ||
			(strClassWithoutVAR.equals("TEXTGRIDCellContentDark")) ||
			(strClassWithoutVAR.equals("TEXTGRIDCellSelectedContent")) ||
            (strClassWithoutVAR.equals("TEXTGRIDCellRolloverContent")) ||
			(strClassWithoutVAR.equals("TEXTGRIDCellHeader")) ||
			(strClassWithoutVAR.equals("TEXTGRIDCellHeaderUnsorted")) ||
			(strClassWithoutVAR.startsWith("TEXTGRIDCellHeaderAsc")) ||
			(strClassWithoutVAR.startsWith("TEXTGRIDCellHeaderDesc")))
		{
			String strAttributeLowerCase = new String(pstrAttribute);
			strAttributeLowerCase = StringMgmt.toLowerCase(strAttributeLowerCase);
			// padding-left, padding-right, the padding shorthand and text-indent are diverted, as
			// is any other attribute whose name starts with padding.
			if ((strAttributeLowerCase.startsWith("padding")) ||
					(strAttributeLowerCase.startsWith("text-indent")))
			{
				if (strAttributeLowerCase.equals("padding-top"))
					return false;
				if (strAttributeLowerCase.equals("padding-bottom"))
					return false;
				if (null == m_classesTEXTGRIDPADDING)
				{
					m_classesTEXTGRIDPADDING = new Hashtable();
				}

				Hashtable htAttibute = ( Hashtable )m_classesTEXTGRIDPADDING.get( pstrClassName ) ;
				if (null == htAttibute)
				{
					htAttibute = new Hashtable() ;
					m_classesTEXTGRIDPADDING.put( pstrClassName, htAttibute ) ;
				}

				String strClass_Attribute= pstrClassName + "_" +strAttributeLowerCase;

				// The first value per class and attribute wins. Add-ons are checked before parsed
				// attributes, so an add-on beats the parsed value, and the parsed one still
				// returns true and stays out of the class.
				if (htAttibute.get( strClass_Attribute ) == null)
				{
					htAttibute.put( strClass_Attribute, new StyleAddOn(pstrClassName, strAttributeLowerCase, pstrValue)  );
				}
				return true;
			}
			else
				return false;
		}
		else
			return false;
	}

}
