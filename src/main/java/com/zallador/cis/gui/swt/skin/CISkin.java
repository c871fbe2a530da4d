/*
 * Builds one complete skin: a large set of public SWT colors, fonts, cursors, images and size
 * values that widgets read directly as fields. Field initializers load the images first. The
 * constructor then creates a fixed base palette and the cursors, stores the mode switches from a
 * CISkinInfo, and runs setters that parse its color strings and fan each parsed color out to many
 * control fields, with later setters overriding some fields that earlier ones set. Temporary
 * shells are created to measure the default control height and the scrollbar sizes, so
 * construction must happen on the UI thread. Every Color, Font and Cursor created here with new
 * gets a Display.disposeExec hook, so it lives until the default Display is disposed.
 */
package com.zallador.cis.gui.swt.skin;

import com.zallador.cis.gui.swt.util.CISWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

/**
 * All values are mutable public fields, so callers read them directly and can also overwrite them.
 * Each instance creates its own Color, Font and Cursor objects with new, so two instances never
 * share those objects.
 */
public class CISkin {
	public String C_IMAGE_PATH = "/Development/SWTBasedGUI_CIS_14/SWTBasedGUI/appclasses/";
	public String C_CONFIG_PATH = "/Development/SWTBasedGUI_CIS_14/SWTBasedGUI/appclasses/";
	
	/**
	 * Each mode comes as a 0/1 pair and is compared with == against the m_skin fields. The setters
	 * accept any int. A value outside the pair matches neither branch: a background mode of 2, for
	 * example, leaves C_AREA_BACKGROUND and the other mode-dependent backgrounds unassigned.
	 */
	public static final int SKIN_SHADING_NONE = 0;
	public static final int SKIN_SHADING_3D = 1;

	public static final int SKIN_PAGE_BORDER_SHADOW_NONE = 0;
	public static final int SKIN_PAGE_BORDER_SHADOW_3D = 1;

	public static final int SKIN_MENU_BACKROUND_TYPE_IMAGE = 0;
	public static final int SKIN_MENU_BACKROUND_TYPE_LINES = 1;

	public static final int SKIN_STYLING_STRAIT = 0;
	public static final int SKIN_STYLING_ROUND1 = 1;

	public static final int SKIN_USE_LIGHT_BACKGOUNDS = 0;
	public static final int SKIN_USE_DARK_BACKGOUNDS = 1;

	public static final int SKIN_USE_INDIVIDUAL_FOREGROUNGS = 0;
	public static final int SKIN_USE_CENTRAL_FOREGROUNGS = 1;

	public static final int SKIN_USE_SMALL_BUTTON_FONT = 0;
	public static final int SKIN_USE_NORMAL_BUTTON_FONT = 1;
	
	/**
	 * The constructor overwrites all seven switches from CISkinInfo before any derivation method
	 * reads them, so the derivation methods never see these initial values.
	 */
	private int m_skinShading = SKIN_SHADING_NONE;
	private int m_skinPageBorderShadow = SKIN_PAGE_BORDER_SHADOW_3D;
	private int m_skinMenuTasksBackgroundType = SKIN_MENU_BACKROUND_TYPE_LINES;
	private int m_skinStyling = SKIN_STYLING_ROUND1;
	private int m_skinBackgroundMode = SKIN_USE_DARK_BACKGOUNDS;
	private int m_skinCentralForegroundMode = SKIN_USE_INDIVIDUAL_FOREGROUNGS;
	private int m_skinButtonFontSizeMode = SKIN_USE_NORMAL_BUTTON_FONT;

	public int getSkinShading() {
		return m_skinShading;
	}

	public void setSkinShading(int p_skinShading) {
		m_skinShading = p_skinShading;
	}

	public int getSkinPageBorderShadow() {
		return m_skinPageBorderShadow;
	}

	public void setSkinPageBorderShadow(int p_skinPageBorderShadow) {
		m_skinPageBorderShadow = p_skinPageBorderShadow;
	}

	public int getSkinMenuTasksBackgroundType() {
		return m_skinMenuTasksBackgroundType;
	}

	/**
	 * Only calcStripselDist reads this, and only during construction, so a later change does not
	 * move C_STRIPSEL_MINIMALLEFTDISTANCE.
	 */
	public void setSkinMenuTasksBackgroundType(int p_skinMenuTasksBackgroundType) {
		m_skinMenuTasksBackgroundType = p_skinMenuTasksBackgroundType;
	}

	public int getSkinStyling() {
		return m_skinStyling;
	}

	public void setSkinStyling(int p_skinStyling) {
		m_skinStyling = p_skinStyling;
	}

	public int getSkinBackgroundMode() {
		return m_skinBackgroundMode;
	}

	/**
	 * The background setters read this mode only while the constructor runs. Changing it
	 * afterwards leaves every background field as it was chosen then.
	 */
	public void setSkinBackgroundMode(int p_skinBackgroundMode) {
		m_skinBackgroundMode = p_skinBackgroundMode;
	}

	public int getSkinCentralForegroundMode() {
		return m_skinCentralForegroundMode;
	}

	/**
	 * applyCentralForegroundColors reads this once during construction. A later change does not
	 * redistribute the foreground colors.
	 */
	public void setSkinCentralForegroundMode(int p_skinCentralForegroundMode) {
		m_skinCentralForegroundMode = p_skinCentralForegroundMode;
	}

	public int getSkinButtonFontSizeMode() {
		return m_skinButtonFontSizeMode;
	}

	/**
	 * setFontFamily chooses C_BUTTON_FONT from this value during construction only.
	 */
	public void setSkinButtonFontSizeMode(int p_skinButtonFontSizeMode) {
		m_skinButtonFontSizeMode = p_skinButtonFontSizeMode;
	}

	/**
	 * Assigns a freshly loaded image from the same file that the IMAGE_NULL field initializer
	 * loads.
	 */
	public void reloadImageNull(){
		IMAGE_NULL = CISWTUtils.loadClientImage("dummy.gif");
	}

	
	
	/*Styleguide*/
	public String C_XXXXX_FONTFAMILY;
	public Font C_XXXXX_NORMALFONT; /* standard font definition used for all styled objects */
	public Font C_XXXXX_NORMALFONTBOLD; /* Fontdefinition for bold standard objects */
	public Font C_XXXXX_NORMALFONTITALIC; /* Fontdefinition for italic normal objects */
	public Font C_XXXXX_NORMALFONT10; /* Fontdefinition for 8 pt standard objects */
	public Font C_XXXXX_NORMALFONT10BOLD; /* Fontdefinition for 7 pt bold standard objects */
	public Font C_XXXXX_SMALLFONT; /* Fontdefinition for small objects */
	public Font C_XXXXX_SMALLFONTBOLD; /* Fontdefinition for small bold objects */
	public Font C_XXXXX_NORMALFONTDISABLED; /* Font for disabled dlmenu items */

	/**
	 * This is an initial value only. calcDefaultControlHeight, called at the end of setFontFamily
	 * during construction, replaces it with a measured height.
	 */
	public int DEFAULT_CONTROL_HEIGHT = 23;
	public int DEFAULT_CONTROL_WIDTH = 100;

	public double SIZING_FACTOR = 0;

	/* Basis colors */
	public Color COLOR_RED;
	public Color COLOR_GREEN;
	public Color COLOR_BLUE;
	public Color COLOR_DARKBLUE;
	public Color COLOR_CI_BLUE;
	public Color COLOR_LIGHTBLUE;
	public Color COLOR_WHITE;
	public Color COLOR_BLACK;
	public Color COLOR_GRAY;
	public Color COLOR_DARKGRAY;
	public Color COLOR_LIGHTGRAY;
	public Color COLOR_DISPLAYONLY;
	public Color COLOR_SELECTED;
	public Color COLOR_SELECTED_EDITOR;
	public Color COLOR_BORDER;
	public Color COLOR_GRIDBORDER;
	public Color COLOR_BACKGROUND;
	/**
	 * Starts as an alias of COLOR_BLACK in initColors. applyCentralForegroundColors then replaces
	 * it with the parsed color in both foreground modes.
	 */
	public Color C_DEFAULT_FOREGROUND_COLOR;
	/* COLORS */
	public Color C_XXXXX_COLOR_BORDER;
	public Color C_XXXXX_COLOR_BORDER2;
	public Color C_XXXXX_CONTROL_ERROR_BACKGROUND;
	public Color C_XXXXX_COLOR_DARKBACKGROUND;
	public Color C_XXXXX_COLOR_DARKBACKGROUND_SHADE01;
	public Color C_XXXXX_COLOR_DARKBACKGROUND_SHADE02;
	public Color C_XXXXX_COLOR_DARKBACKGROUND_SHADE03;
	public Color C_XXXXX_COLOR_DARKBACKGROUND_SHADE04;
	public Color C_XXXXX_COLOR_DARKBACKGROUND_SHADE05;
	public Color C_XXXXX_COLOR_DARKBACKGROUND_SHADE06;
	public Color C_XXXXX_COLOR_DARKBACKGROUND_SHADE07;
	public Color C_XXXXX_COLOR_DARKBACKGROUND_SHADE08;
	public Color C_XXXXX_COLOR_DARKBACKGROUND_SHADE09;
	public Color C_XXXXX_COLOR_DARKBACKGROUND_SHADE10;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE01;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE02;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE03;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE04;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE05;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE06;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE07;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE08;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE09;
	public Color C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE10;
	public Color COLOR_HEADER_BACKGROUND;
	public Color C_COLOR_HIGHLIGHT;
	public Color C_COLOR_HIGHLIGHT_EDITOR;
	public Color C_XXXXX_COLOR_TITLEBAR_DARK_SHADE01;
	public Color C_XXXXX_COLOR_TITLEBAR_DARK_SHADE02;
	public Color C_XXXXX_COLOR_TITLEBAR_DARK_SHADE03;
	public Color C_XXXXX_COLOR_TITLEBAR_DARK_SHADE04;
	public Color C_XXXXX_COLOR_TITLEBAR_DARK_SHADE05;
	public Color C_XXXXX_COLOR_TITLEBAR_DARK_SHADE06;
	public Color C_XXXXX_COLOR_TITLEBAR_DARK_SHADE07;
	public Color C_XXXXX_COLOR_TITLEBAR_DARK_SHADE08;
	public Color C_XXXXX_COLOR_TITLEBAR_DARK_SHADE09;
	public Color C_XXXXX_COLOR_TITLEBAR_DARK_SHADE010;
	public Color C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE01;
	public Color C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE02;
	public Color C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE03;
	public Color C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE04;
	public Color C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE05;
	public Color C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE06;
	public Color C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE07;
	public Color C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE08;
	public Color C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE09;
	public Color C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE010;

	/**
	 * Both sizes are measured by calcSliderSize during construction. They stay 0 until then.
	 */
	public int C_SCROLLBAR_HEIGHT;
	public int C_SCROLLBAR_WIDTH;

	/* Browser */
	public Color BROWSER_HEADERCOLOR;
	public Color BROWSER_STATUSLINECOLOR;
	public Font BROWSER_STATUSLINEFONT;
	/**
	 * Java runs these image initializers before the constructor body, so the images already exist
	 * when initCursors reads the drag-and-drop images. Each instance loads its own copies.
	 */
	public Image BROWSER_LOADIMAGE = CISWTUtils.loadClientImage("load.gif");
	public Image BROWSER_LINKSIMAGE = CISWTUtils.loadClientImage("browserlinks.gif");
	public Image BROWSER_RELOADIMAGE = CISWTUtils.loadClientImage("reload.gif");
	public int BROWSER_STATUSLINEHEIGHT = 0;

	/* Image */
	public Image IMAGE_CURSOR_DRAGDROP = CISWTUtils.loadClientImage("dragNDrop.gif");
	public Image IMAGE_CURSOR_DRAGDROP_COPY = CISWTUtils.loadClientImage("dragNDropCopy.gif");
	public Image IMAGE_CURSOR_DRAGDROP_MOVE = CISWTUtils.loadClientImage("dragNDropMove.gif");
	public Image IMAGE_NULL = CISWTUtils.loadClientImage("dummy.gif");

	/* Cursor */
	public Cursor CURSOR_DEFAULT;
	public Cursor CURSOR_HAND;
	public Cursor CURSOR_OCCUPIED;
	public Cursor CURSOR_SIZEALL;
	public Cursor CURSOR_SIZEEW;
	public Cursor CURSOR_SIZENS;
	public Cursor CURSOR_DRAG_DROP;
	public Cursor CURSOR_DRAG_DROP_COPY;
	public Cursor CURSOR_DRAG_DROP_MOVE;

	// ****************************************************************************************************************************
	//
	// SWT
	//
	// ****************************************************************************************************************************

	/* General */

	public int LOG_ERROR = 0;
	public int LOG_WARNING = 1;
	public int LOG_INFO = 2;
	public int LOG_DEBUG = 3;

	/* File upload */
	public Color C_FILEUPLOAD_FOREGROUND;

	/* Areas */
	public Color C_AREA_BACKGROUND;
	public Color C_AREA_BORDER;
	public Color C_AREA_TITLEBACKGROUND;
	public Color C_AREA_TITLEFOREGROUND;

	public Font C_AREA_FONT;

	public Image C_AREA_TOGGLEIMAGEFOLDED = CISWTUtils.loadClientImage("areaimgfolded.gif");
	public Image C_AREA_TOGGLEIMAGEOPEN = CISWTUtils.loadClientImage("areaimg.gif");

	public int C_AREA_BORDERSIZEBOTTOM = 1;
	public int C_AREA_BORDERSIZELEFT = 1;
	public int C_AREA_BORDERSIZERIGHT = 1;
	public int C_AREA_BORDERSIZETOP = 1;
	public int C_AREA_DISTANCE = 4;
	public int C_AREA_TOPPADDINGSIZE = 2;

	public Color C_AREA_VAR1_BACKGROUND;
	public Color C_AREA_VAR1_BORDER;
	public Color C_AREA_VAR1_TITLEBACKGROUND;

	/* BUTTON STYLE SETTINGS */
	public Color C_BUTTON_FOREGROUND;
	public Color C_BUTTON_FOREGROUND_DISABLED;
	public Color C_BUTTON_FRAME_CLICKED;
	public Color C_BUTTON_FRAME_DISABLED;
	public Color C_BUTTON_FRAME_SELECTED;
	public Color C_BUTTON_FRAME_UNSELECTED;
	public Color C_BUTTON_SHADE01;
	public Color C_BUTTON_SHADE02;
	public Color C_BUTTON_SHADE05;
	public Color C_BUTTON_SHADE08;
	public Font C_BUTTON_FONT;

	/* BUTTON IMAGES */
	public Image C_BUTTON_IMAGE_CLICKED = CISWTUtils.loadClientImage("ButtonBackClicked.gif");
	public Image C_BUTTON_IMAGE_DISABLED = CISWTUtils.loadClientImage("ButtonBackDisabled.gif");
	public Image C_BUTTON_IMAGE_SELECTED = CISWTUtils.loadClientImage("ButtonBackSelected.gif");
	public Image C_BUTTON_IMAGE_UNSELECTED = CISWTUtils.loadClientImage("ButtonBackUnselected.gif");

	public int C_BUTTON_DISTANCE = 16;

	/* Buttonlist Colors */
	public Color C_BUTTONLIST_FRAME_SELECTED;
	public Color C_BUTTONLIST_BACKGROUND;
	public Color C_BUTTONLIST_FOREGROUND;

	/* Checkbox */
	public Color C_CHECKBOX_BACKGROUND;
	public Color C_CHECKBOX_FOREGROUND;
	public Color C_CHECKBOX_DISPLAY_BACKGROUND;
	public Color C_CHECKBOX_ERROR_BACKGROUND;
	public Font C_CHECKBOX_FONT;
	public int C_CHECKBOX_DEFAULTWIDTH = 25;

	/* Combo */
	public Color C_COMBO_BACKGROUND;
	public Color C_COMBO_FOREGROUND;
	public Color C_COMBO_DISPLAY_BACKGROUND;
	public Color C_COMBO_EDIT_BACKGROUND;
	public Color C_COMBO_ERROR_BACKGROUND;
	public Font C_COMBO_FONT;

	/* Desktop Layout Menu */
	public Color C_MFFRAMESET_DEFAULT_COLOR_BACKGROUND;
	public Color C_DLMENU_COLOR_BACKGROUND;
	public Color C_DLMENU_COLOR_FOREGROUND;
	public Color C_DLMENU_COLOR_LINE;
	public Color C_DLMENU_COLOR_MOUSE_OVER;
	public Color C_DLMENU_COLOR_SELECTED;
	public Color C_DLMENU_COLOR_DISABLED;
	public Color C_DLMENU_FONT_COLOR_DISABLED;

	public Font C_DLMENU_FONT;
	public Font C_DLMENU_FONT_SELECTED;
	public Font C_DLMENU_FONT_DISABLED;

	public int C_DLMENU_IMAGE_ITEM_INDENT = 46;
	public int C_DLMENU_TOP_OFFSET = 3;
	public int C_DLMENU_IMAGE_ITEM_HEIGHT = 24;
	/**
	 * These menu image paths are only stored as strings; nothing in this class loads them.
	 */
	public String C_DLMENU_IMAGE_SUB_STRIP_PATH = "../cis/styles/images/sag_wm_dlmenusubstrip.jpg";
	public String C_DLMENU_IMAGE_SUB_ARROW_PATH = "../cis/styles/images/sag_wm_dlmenusubrightarrow.gif";
	public String C_DLMENU_IMAGE_SUB_LEFT_PATH = "../cis/styles/images/sag_wm_dlmenusubstrip.jpg";
	public String C_DLMENU_IMAGE_SUB_MIDDLE_PATH = "../cis/styles/images/sag_wm_dlmenusubstrip.jpg";
	public String C_DLMENU_IMAGE_SUB_MIDDLE_ITEM_PATH = "../cis/styles/images/sag_wm_dlmenusubstripitem.jpg";
	public String C_DLMENU_IMAGE_SUB_RIGHT_PATH = "../cis/styles/images/sag_wm_dlmenuseparator.jpg";
	public String C_DLMENU_SELECTED_IMAGE_LEFT_PATH = "../cis/styles/images/sag_wm_dlmenuleftgray.jpg";
	public String C_DLMENU_SELECTED_IMAGE_MIDDLE_PATH = "../cis/styles/images/sag_wm_dlmenucentergray.jpg";
	public String C_DLMENU_SELECTED_IMAGE_MIDDLE_ITEM_PATH = "../cis/styles/images/sag_wm_dlmenucentergrayitem.jpg";
	public String C_DLMENU_SELECTED_IMAGE_RIGHT_PATH = "../cis/styles/images/sag_wm_dlmenurightgray.jpg";
	public String C_DLMENU_IMAGE_LEFT_PATH = "../cis/styles/images/sag_wm_dlmenuleft.jpg";
	public String C_DLMENU_IMAGE_MIDDLE_PATH = "../cis/styles/images/sag_wm_dlmenucenter.jpg";
	public String C_DLMENU_IMAGE_MIDDLE_ITEM_PATH = "../cis/styles/images/sag_wm_dlmenucenteritem.jpg";
	public String C_DLMENU_IMAGE_RIGHT_PATH = "../cis/styles/images/sag_wm_dlmenuright.jpg";
	public String C_DLMENU_DISABLED_IMAGE_LEFT_PATH = "../cis/styles/images/sag_wm_dlmenuleftdisabled.jpg";
	public String C_DLMENU_DISABLED_IMAGE_MIDDLE_PATH = "../cis/styles/images/sag_wm_dlmenucentergray.jpg";
	public String C_DLMENU_DISABLED_IMAGE_RIGHT_PATH = "../cis/styles/images/sag_wm_dlmenurightdisabled.jpg";

	/* Field */ 
	public Color C_FIELD_DISPLAY_BACKGROUND;
	public Color C_FIELD_EDIT_BACKGROUND;
	public Color C_FIELD_ERROR_BACKGROUND;
	public Color C_FIELD_FOREGROUND;
	public Color C_FIELD_FORMULA_VALIDATION_BACKGROUND;
	public Color C_FIELD_VALUE_ERROR_FOREGROUND;
	public Font C_FIELD_FONT;
	public Font C_FIELD_FONT_VALUE_ERROR;

	/* Popup values settings */
	public Image C_FIELD_POUPICON = CISWTUtils.loadClientImage("tanicon.gif");
	public Color C_FIELD_POPUPICONCOLOR;

	/* Frameset colors */
	public Color C_FRAME_FRAME_BACKGROUND;
	public Color C_FRAME_FRAME_SHADE_BACKGROUND0;
	public Color C_FRAME_FRAME_SHADE_BACKGROUND1;
	public Color C_FRAME_FRAME_SHADE_BACKGROUND2;
	public Color C_FRAME_FRAME_SHADE_BACKGROUND3;

	/* Header */
	public int C_HEADER_DISTANCE = 3;
	public Color C_HEADER_BACKGROUND;
	/**
	 * This initializer runs while C_XXXXX_COLOR_BORDER is still null, so the field starts null
	 * until initColors assigns it.
	 */
	public Color C_HEADER_BOTTOMLINE = C_XXXXX_COLOR_BORDER;

	/* Icon settings */
	public int C_HELPICON_DISTANCE = 10;
	public int C_ICON_DISTANCE = 10;

	/* Icon list */
	public String C_ICONLIST_SEPERATOR_IMAGE = "distance.gif";
	public int C_ICONLIST_MARGINSIZE = 4;
	/**
	 * It copies null here, because fonts are created later; setFontFamily assigns the real normal
	 * font.
	 */
	public Font C_ICONLIST_NAMEFONT = C_XXXXX_NORMALFONT;
	/**
	 * It copies null here as well; setAreaStyle assigns the chosen area font during construction.
	 */
	public Font C_ICONLIST_SMALLDISTANCEFONT = C_AREA_FONT;

	/* Label */
	public Color C_LABEL_LINECOLOR;
	public Color C_LABEL_ASHEADER_BACKGROUND;
	public Color C_LABEL_ASHEADER_FOREGROUND;
	public Color C_LABEL_FOREGROUND;
	public Color C_LABEL_NOT_SELECTABLE_BACKGROUND;
	public Color C_LABEL_NOT_SELECTABLE_FOREGROUND;
	public Font C_LABEL_FONT;
	public Font C_LABEL_ASHEADER_FONT;
	public Font C_LABEL_VAR1_FONT;
	public Color C_LABEL_VAR1_FOREGROUND;
	public int C_LABEL_VAR1_HEIGHT = 25;
	public Font C_LABEL_VAR2_FONT;
	public Color C_LABEL_VAR2_FOREGROUND;
	public int C_LABEL_VAR2_HEIGHT = 25;
	public Font C_LABEL_VAR3_FONT;
	public Color C_LABEL_VAR3_FOREGROUND;
	public int C_LABEL_VAR3_HEIGHT = 25;
	public Font C_LABEL_VAR4_FONT;
	public Color C_LABEL_VAR4_FOREGROUND;
	public int C_LABEL_VAR4_HEIGHT = 25;
	public String C_LABEL_VAR4_BACKGROUND_IMAGEPATH = "../../HTMLBasedGUI/images/gridcolheaderbezelWM.gif";

	/* Grid column header colors and fonts */
	public Color C_GRIDCOLHEADER_BACKGROUND;
	public Color C_GRIDCOLHEADER_FOREGROUND;
	public Font C_GRIDCOLHEADER_FONT;

	/* Menu */
	public Color C_MENU_ITEM_SELECTED_COLOR;
	public Color C_MENU_ITEM_TEXT_COLOR;
	public Color C_MENU_ITEM_DISABLED_TEXT_COLOR;
	public Font C_MENU_FONT;

	/* Methodlink colors */
	public Font C_METHODLINK_FONT;
	public Color C_METHODLINK_FOREGROUND;

	/* Multiselect settings */
	public Color C_MULTISELECT_DISPLAY_BACKGROUND;
	public Color C_MULTISELECT_BACKGROUND;
	public Color C_MULTISELECT_ERROR_BACKGROUND;
	public Image C_MULTISELECT_SELECT_ALL = CISWTUtils.loadClientImage("multiselect_select_all.gif");
	public Image C_MULTISELECT_SELECT_SELECTED = CISWTUtils.loadClientImage("multiselect_select_selected.gif");
	public Image C_MULTISELECT_UNSELECT_ALL = CISWTUtils.loadClientImage("multiselect_unselect_all.gif");
	public Image C_MULTISELECT_UNSELECT_SELECTED = CISWTUtils.loadClientImage("multiselect_unselect_selected.gif");
	public Image C_MULTISELECT_UP_ITEMS = CISWTUtils.loadClientImage("multiselect_moveup_selected.gif");
	public Image C_MULTISELECT_DOWN_ITEMS = CISWTUtils.loadClientImage("multiselect_moveup_selected.gif");
	public Font C_MULTISELECT_FONT;

	/* Page settings */
	public Color C_PAGE_BORDERCOLOR;
	public int C_PAGEBODY_DISTANCE = 2;
	public Color C_PAGEBODY_COLOR;

	/* Popup values settings */
	public Font C_POPUPVALUES_FONT;

	/* Radiobutton */
	public Color C_RADIOBUTTON_BACKGROUND;
	public Color C_RADIOBUTTON_FOREGROUND;
	public Color C_RADIOBUTTON_DISPLAY_BACKGROUND;
	public Color C_RADIOBUTTON_ERROR_BACKGROUND;
	public Font C_RADIOBUTTON_FONT;
	public int C_RADIOBUTTON_DEFAULTWIDTH = 25;

	/* Row table Area 2 settings */
	public Color C_ROWTABLEAREA2_BACKGROUND;
	public Color C_ROWTABLEAREA2_BORDERCOLOR;

	/* Rowtabsubpages colors and styles */
	public Color C_ROWTABSUBPAGES_BORDERCOLOR;
	public int C_ROWTABSUBPAGES_BORDERSIZEBOTTOM = 3;
	public int C_ROWTABSUBPAGES_BORDERSIZELEFT = 3;
	public int C_ROWTABSUBPAGES_BORDERSIZERIGHT = 3;
	public int C_ROWTABSUBPAGES_BORDERSIZETOP = 3;
	public int C_ROWTABSUBPAGES_PADDINGBOTTOM = 5;
	public int C_ROWTABSUBPAGES_PADDINGLEFT = 5;
	public int C_ROWTABSUBPAGES_PADDINGRIGHT = 5;
	public int C_ROWTABSUBPAGES_PddingTOP = 5;

	/* Schedule line */
	public Color C_SCHEDULELINE_COLOR_BACKGROUND;
	public Color C_SCHEDULELINE_COLOR_FOREGROUND;
	public Font C_SCHEDULELINE_FONT;

	/* Selector */
	public Color C_SELECTOR_BACKGROUND;
	public Color C_SELECTOR_MOUSE_INSIDE;

	/* Splitcell colors and styles */
	public int C_SPLITCELL_DISTANCE = 0;
	public int C_SPLITCELL_SIZE = 3;
	/**
	 * Null at field initialization for the same reason as C_HEADER_BOTTOMLINE; initColors sets it
	 * to the border color.
	 */
	public Color C_SPLITCELL_COLOR_BACKGROUND = C_XXXXX_COLOR_BORDER;

	/* Statusbar and statusbar messages */
	public int C_STATUSBAR_DISTANCE = 4;
	public Color C_STATUSBAR_BACKGROUND;
	public Color C_STATUSBAR_TOPLINE;
	public Font C_STATUSBAR_FONT;

	/* Str settings */
	public Color C_STR_BACKGROUND_SELECTED;
	public Color C_STR_DISPLAY_BACKGROUND;

	/* Strip selector */
	public Color C_STRIPSEL_DEFAULT_BACKGROUND;
	public Color C_STRIPSEL_DEFAULT_FOREGROUND;
	public Color C_STRIPSEL_ITEM_BACKGROUND;
	public Color C_STRIPSEL_SELECTED_FOREGROUND;
	public Font C_STRIPSEL_FONT;
	public Font C_STRIPSEL_SELECTED_FONT;
	public Image C_STRIPSEL_SCROLLLEFT = CISWTUtils.loadClientImage("tabstripscrollleft.gif");
	public Image C_STRIPSEL_SCROLLRIGHT = CISWTUtils.loadClientImage("tabstripscrollright.gif");
	public int C_STRIPSEL_TOP_OFFSET = 4;
	public int C_STRIPSEL_DISTANCE = 16;
	public int C_STRIPSEL_HEIGHT = 36;
	/**
	 * Default 120. calcStripselDist lowers it to 20 when the menu-tasks background type is the
	 * image type.
	 */
	public int C_STRIPSEL_MINIMALLEFTDISTANCE = 120;
	public int C_STRIPSEL_BORDER_CLOSE_BUTTON = 1;
	public String C_STRIPSEL_IMAGE_CLOSE_BUTTON = "images/closecornergray.gif";
	public String C_STRIPSEL_IMAGE_SEPARATOR = "../cis/styles/images/sag_wm_taskbarseparator.jpg";
	public String C_STRIPSEL_IMAGE_BACKGROUND = "../cis/styles/images/sag_wm_taskbarbackground.jpg";

	/* Tabarea settings */
	public Color C_TABAREA_COLOR_BACKGROUND;
	public Color C_TABAREA_COLOR_UNSELECTEDFOREGROUND;
	public Color C_TABAREA_COLOR_SELECTION_FOREGROUND;
	public Color C_TABAREA_COLOR_SELECTION;
	public Font C_TABAREA_FONT;
	public Color C_TABAREA_VAR1_COLOR_BACKGROUND;
	public Color C_TABAREA_VAR1_COLOR_UNSELECTEDFOREGROUND;
	public Color C_TABAREA_VAR1_COLOR_SELECTION;
	public Font C_TABAREA_VAR1_FONT;

	public int C_TABPAGE_DISTANCE = 4;
	public Color C_TABPAGE_COLOR_BACKGROUND;

	/* Tabselector settings */
	public Color C_TABSEL_DEFAULT_BACKGROUND;
	public Color C_TABSEL_SELECTED_BACKGROUND;
	public Color C_TABSEL_SELECTED_FOREGROUND;
	public Color C_TABSEL_UNSELECTED_BACKGROUND;
	public Color C_TABSEL_UNSELECTED_FOREGROUND;
	public Font C_TABSEL_FONT;

	/* Tabstrip selector settings */
	public Color C_TABSTRIP_DEFAULT_BACKGROUND;
	public Color C_TABSTRIP_DEFAULT_FOREGROUND;
	public Color C_TABSTRIP_ITEM_BACKGROUND;
	public Color C_TABSTRIP_SELECTED_FOREGROUND;
	public Font C_TABSTRIP_FONT;
	public Image C_TABSTRIP_SCROLLLEFT = CISWTUtils.loadClientImage("tabstripscrollleft.gif");
	public Image C_TABSTRIP_SCROLLRIGHT = CISWTUtils.loadClientImage("tabstripscrollright.gif");
	public int C_TABSTRIP_DISTANCE = 25;

	/* Text */
	public Color C_TEXT_DISPLAY_BACKGROUND;
	public Color C_TEXT_FOREGROUND;
	public Color C_TEXT_EDIT_BACKGROUND;
	public Color C_TEXT_ERROR_BACKGROUND;
	public Font C_TEXT_FONT;

	/* Text Grid */
	public Font C_TEXTGRID_FONT;
	public Color C_TEXTGRID_FOREGROUND;
	public Color C_TEXTGRID_BACKGROUND_EVEN;
	public Color C_TEXTGRID_BACKGROUND_ODD;
	public Color C_TEXTGRID_SELECTED_BACKGROUND;

	/* Textout */ 
	public Color C_TEXTOUT_DISPLAY_BACKGROUND;
	public Color C_TEXTOUT_FOREGROUND;

	/* Titelbar */
	public int C_TITLEBAR_DISTANCE = 4;
	public Color C_TITLEBAR_BACKGROUND;
	public Color C_TITLEBAR_FOREGROUND;
	public Font C_TITLEBAR_FONT;
	public Image C_TITLEBAR_HELPIMAGE = CISWTUtils.loadClientImage("helpiconunselected.gif");
	public Image C_TITLEBAR_HELPIMAGESELECTED = CISWTUtils.loadClientImage("helpiconselected.gif");

	public int C_TOGGLE_PADDINGLEFT = 1;
	public int C_TOGGLE_PADDINGRIGHT = 1;

	/* Touchpadinput */
	public Color C_TOUCHPADINPUT_NUMBER_BACKGROUND;
	public Color C_TOUCHPADINPUT_TEXT_BACKGROUND;
	/* TOUCHIMAGES */
	public Image C_TOUCHPADINPUT_HEADERIMAGE = CISWTUtils.loadClientImage("keyboard.gif");

	/* Table row colors */
	public Color C_TR_BACKGROUND_EVEN;
	public Color C_TR_BACKGROUND_ODD;

	/* Treenode colors */
	public int C_TREENODE_CONTROL_WIDTH = 200;
	public Color C_TREENODE_BACKGROUND;
	public Color C_TREENODE_FOREGROUND;
	public Color C_TREENODE_COLOR_SELECTED;

	/* Verticalscroll scrollbar for touch devices bar */
	public int c_VSCROLLTOUCH_WIDTH = 40;
	public Image C_VSCROLLTOUCH_FIRST = CISWTUtils.loadClientImage("touchTop.gif");
	public Image C_VSCROLLTOUCH_PAGEUP = CISWTUtils.loadClientImage("touchUp.gif");
	public Image C_VSCROLLTOUCH_PAGEDOWN = CISWTUtils.loadClientImage("touchDown.gif");
	public Image C_VSCROLLTOUCH_LAST = CISWTUtils.loadClientImage("touchBottom.gif");

	public CISkin(CISkinInfo info) {
		// The field initializers have already loaded the drag-and-drop images by this point, and
		// initCursors needs them.
		initCursors();

		// Init colors
		initColors();

		// The three mode switches are stored before the methods that branch on them.
		// applyCentralForegroundColors reads the central-foreground mode, setFontFamily reads the
		// button font mode, and setDarkBackground, setLightBackground and getDLMenuPrefferedColor
		// read the background mode.
		setSkinBackgroundMode(info.getBackgroundMode());
		setSkinButtonFontSizeMode(info.getButtonFontSizeMode());
		setSkinCentralForegroundMode(info.getCentralForegroundMode());
		// This must run after initColors, so that in central mode it overwrites the per-control
		// black defaults assigned there.
		applyCentralForegroundColors(info.getDefaultForegroundColor());
		// This must precede setAreaStyle, which builds its font from C_XXXXX_FONTFAMILY and may
		// keep the C_AREA_FONT assigned here.
		setFontFamily(info.getFontFamily(), info.getFontSize());
		// The dark background is set before the titlebar. setTitlebarBackground then overwrites
		// C_TABSEL_SELECTED_BACKGROUND, so the titlebar color wins for that field.
		setDarkBackground(info.getDarkBackground());
		setLightBackground(info.getLightBackground());
		setTitlebarBackground(info.getTitleBackground(), info.getTitleForeground());
		setControlErrorBackground(info.getErrorBackground());
		setControlSelectedBackground(info.getSelectBackground());
		// Shading, page-border shadow and styling are only stored; no method in this class reads
		// them.
		setSkinShading(info.getShading());
		
		setSkinPageBorderShadow(info.getPageBorderShadow());
		// This must be stored before calcStripselDist, which reads it.
		setSkinMenuTasksBackgroundType(info.getMenuTasksBackgroundType());
		setSkinStyling(info.getStyling());
		setSelectorColor();
		// getDLMenuPrefferedColor picks its string by the background mode stored above.
		setDLMenuColors(getDLMenuPrefferedColor(info));

		// Both measurements create temporary Shells, so the constructor must run on the thread
		// that owns the default Display; otherwise SWT throws an SWTException.
		calcSliderSize();

		calcStripselDist();
		
		/* Styles */
		setAreaStyle(info.getFontSize(), info.getAreaFontSize(), info.getAreaHeaderBackground(),info.getAreaHeaderForeground());
		
		// setButtonStyle falls back to C_XXXXX_COLOR_DARKBACKGROUND, so it must follow
		// setDarkBackground. It calls equalsIgnoreCase on the dark background string, so that
		// string must not be null.
		setButtonStyle(info.getDarkBackground(), info.getButtonBackground(), info.getButtonForeground(), info.getButtonForegroundDisabled(), info.getButtonListBackground());
		
		// Both values passed as fallbacks are the current field values, which initColors assigned
		// earlier.
		setTabtripStyle(info.getTabstripForeground(), info.getTabstripSelected());
		
		// The fallbacks here come from setDarkBackground and setLightBackground, so this call must
		// come after both of them.
		setTabareaStyle(info.getTabareaUnselectedBackground(), info.getTabareaSelectedBackground());
		
	}

	/*
	 * Helpfunctions to dispose colors, cursors and fonts
	 */

	private static void disposeColor(Color color) {
		// Skips null fields and already-disposed objects, so a hook can list a field that was
		// never assigned or whose object is already gone.
		if (color != null
				&& !color.isDisposed()) {
			color.dispose();
		}
	}

	private static void disposeCursor(Cursor cursor) {
		// Same guard as disposeColor, applied to cursors.
		if (cursor != null
				&& !cursor.isDisposed()) {
			cursor.dispose();
		}
	}

	private static void disposeFont(Font font) {
		// Same guard as disposeColor, applied to fonts.
		if (font != null
				&& !font.isDisposed()) {
			font.dispose();
		}
	}

	private void initCursors() {
		// Display.getDefault creates the default Display if none exists yet. Every cursor below
		// belongs to that Display.
		Display display = Display.getDefault();

		// These are system cursors, obtained rather than created here. The three drag-and-drop
		// fields start as the hand cursor, so they still hold a value when the matching image is
		// missing.
		CURSOR_DEFAULT = display.getSystemCursor(SWT.CURSOR_ARROW);
		CURSOR_HAND = display.getSystemCursor(SWT.CURSOR_HAND);
		CURSOR_OCCUPIED = display.getSystemCursor(SWT.CURSOR_WAIT);
		CURSOR_SIZEALL = display.getSystemCursor(SWT.CURSOR_SIZEALL);
		CURSOR_SIZEEW = display.getSystemCursor(SWT.CURSOR_SIZEWE);
		CURSOR_SIZENS = display.getSystemCursor(SWT.CURSOR_SIZENS);
		CURSOR_DRAG_DROP = display.getSystemCursor(SWT.CURSOR_HAND);
		CURSOR_DRAG_DROP_COPY = display.getSystemCursor(SWT.CURSOR_HAND);
		CURSOR_DRAG_DROP_MOVE = display.getSystemCursor(SWT.CURSOR_HAND);

		// A custom cursor is built only when both the image and its ImageData exist. Its hotspot
		// is at pixel (1, 1).
		if (IMAGE_CURSOR_DRAGDROP != null && IMAGE_CURSOR_DRAGDROP.getImageData() != null) {
			CURSOR_DRAG_DROP = new Cursor(display, IMAGE_CURSOR_DRAGDROP.getImageData(), 1, 1);
		}

		if (IMAGE_CURSOR_DRAGDROP_COPY != null && IMAGE_CURSOR_DRAGDROP_COPY.getImageData() != null) {
			CURSOR_DRAG_DROP_COPY = new Cursor(display, IMAGE_CURSOR_DRAGDROP_COPY.getImageData(), 1, 1);
		}

		if (IMAGE_CURSOR_DRAGDROP_MOVE != null && IMAGE_CURSOR_DRAGDROP_MOVE.getImageData() != null) {
			CURSOR_DRAG_DROP_MOVE = new Cursor(display, IMAGE_CURSOR_DRAGDROP_MOVE.getImageData(), 1, 1);
		}
		// This hook is registered once per skin and reads the three drag-and-drop fields when the
		// Display is disposed. The other six cursor fields came from getSystemCursor, which the
		// Display owns.
		display.disposeExec(() -> {
			disposeCursor(CURSOR_DRAG_DROP);
			disposeCursor(CURSOR_DRAG_DROP_COPY);
			disposeCursor(CURSOR_DRAG_DROP_MOVE);
		});
	}

	private void initColors() {
		Display display = Display.getDefault();

		// Fixed base palette with literal RGB values. Each entry is a new Color owned by this skin
		// until the hook below runs.
		COLOR_RED = new Color(display, 255, 0, 0);
		COLOR_GREEN = new Color(display, 0, 255, 0);
		COLOR_BLUE = new Color(display, 0, 0, 255);
		COLOR_DARKBLUE = new Color(display, 0, 0, 128);
		COLOR_CI_BLUE = new Color(display, 206, 204, 231);
		COLOR_LIGHTBLUE = new Color(display, 198, 219, 255);
		COLOR_WHITE = new Color(display, 255, 255, 255);
		COLOR_BLACK = new Color(display, 0, 0, 0);
		COLOR_GRAY = new Color(display, 128, 128, 128);
		COLOR_DARKGRAY = new Color(display, 64, 64, 64);
		COLOR_LIGHTGRAY = new Color(display, 239, 239, 239);
		COLOR_DISPLAYONLY = new Color(display, 224, 223, 227);
		COLOR_SELECTED = new Color(display, 255, 249, 200);
		COLOR_SELECTED_EDITOR = new Color(display, 220, 235, 255);

		COLOR_BORDER = new Color(display, 244, 245, 247);
		COLOR_GRIDBORDER = new Color(display, 165, 174, 181);
		COLOR_BACKGROUND = new Color(display, 243, 245, 240);

		/*
		 * Default values that are not changeable. They are not covered by the
		 * skins.
		 */
		C_XXXXX_COLOR_BORDER = new Color(display, 212, 212, 212);
		C_XXXXX_COLOR_BORDER2 = new Color(display, 225, 234, 241);
		// These are aliases, not copies: both fields point at the same Color object as
		// C_XXXXX_COLOR_BORDER, which the hook disposes once.
		C_HEADER_BOTTOMLINE = C_XXXXX_COLOR_BORDER;
		C_SPLITCELL_COLOR_BACKGROUND = C_XXXXX_COLOR_BORDER;
		C_AREA_VAR1_BACKGROUND = new Color(display, 222, 235, 247);
		C_AREA_VAR1_BORDER = new Color(display, 149, 192, 236);
		C_AREA_VAR1_TITLEBACKGROUND = new Color(display, 197, 228, 255);
		C_BUTTON_FRAME_DISABLED = new Color(display, 230, 230, 230);
		C_FIELD_FORMULA_VALIDATION_BACKGROUND = new Color(display, 255, 255, 224);
		C_FRAME_FRAME_SHADE_BACKGROUND0 = new Color(display, 177, 177, 177);
		C_FRAME_FRAME_SHADE_BACKGROUND1 = new Color(display, 196, 196, 196);
		C_FRAME_FRAME_SHADE_BACKGROUND2 = new Color(display, 213, 213, 213);
		C_FRAME_FRAME_SHADE_BACKGROUND3 = new Color(display, 229, 229, 229);
		C_LABEL_NOT_SELECTABLE_FOREGROUND = new Color(display, 96, 96, 96);
		C_LABEL_VAR1_FOREGROUND = new Color(display, 13, 91, 126);
		C_LABEL_VAR2_FOREGROUND = new Color(display, 139, 139, 139);
		C_LABEL_VAR3_FOREGROUND = new Color(display, 103, 103, 103);
		C_LABEL_VAR4_FOREGROUND = new Color(display, 13, 91, 126);
		C_STATUSBAR_TOPLINE = new Color(display, 128, 128, 128);
		C_STRIPSEL_DEFAULT_FOREGROUND = new Color(display, 200, 200, 200);
		C_TABAREA_VAR1_COLOR_BACKGROUND = new Color(display, 197, 228, 255);
		C_TABAREA_VAR1_COLOR_UNSELECTEDFOREGROUND = new Color(display, 68, 110, 174);
		C_TABAREA_VAR1_COLOR_SELECTION = new Color(display, 244, 250, 255);
		C_TABSTRIP_DEFAULT_FOREGROUND = new Color(display, 200, 200, 200);

		/*
		 * Older SWT colorsettings.
		 */
		C_DEFAULT_FOREGROUND_COLOR = COLOR_BLACK;
		// Every field from here down aliases a palette color. Later setters replace many of these
		// references; for example, setDLMenuColors replaces C_DLMENU_COLOR_BACKGROUND and
		// setTitlebarBackground replaces C_TITLEBAR_FOREGROUND. The palette objects themselves
		// stay as created.
		C_COLOR_HIGHLIGHT = COLOR_SELECTED;
		C_COLOR_HIGHLIGHT_EDITOR = COLOR_SELECTED_EDITOR;
		C_FILEUPLOAD_FOREGROUND = COLOR_BLACK;
		C_AREA_BORDER = COLOR_GRAY;
		C_AREA_TITLEFOREGROUND = COLOR_BLACK;
		C_BUTTON_FOREGROUND = COLOR_BLACK;
		C_BUTTON_FOREGROUND_DISABLED = COLOR_GRAY;
		C_BUTTONLIST_FOREGROUND = COLOR_BLACK;
		C_CHECKBOX_FOREGROUND = COLOR_BLACK;
		C_COMBO_BACKGROUND = COLOR_WHITE;
		C_COMBO_FOREGROUND = COLOR_BLACK;
		C_COMBO_EDIT_BACKGROUND = COLOR_WHITE;
		C_DLMENU_COLOR_BACKGROUND = COLOR_WHITE;
		C_DLMENU_COLOR_FOREGROUND = COLOR_BLACK;
		C_DLMENU_COLOR_MOUSE_OVER = COLOR_RED;
		C_DLMENU_COLOR_SELECTED = COLOR_CI_BLUE;
		C_DLMENU_COLOR_DISABLED = COLOR_LIGHTGRAY;
		C_DLMENU_FONT_COLOR_DISABLED = COLOR_GRAY;
		C_FIELD_EDIT_BACKGROUND = COLOR_WHITE;
		C_FIELD_FOREGROUND = COLOR_BLACK;
		C_FIELD_VALUE_ERROR_FOREGROUND = COLOR_RED;
		C_FRAME_FRAME_BACKGROUND = COLOR_GRAY;
		C_LABEL_ASHEADER_FOREGROUND = COLOR_WHITE;
		C_LABEL_FOREGROUND = COLOR_BLACK;
		C_LABEL_NOT_SELECTABLE_BACKGROUND = COLOR_DISPLAYONLY;
		C_GRIDCOLHEADER_FOREGROUND = COLOR_WHITE;
		C_MENU_ITEM_TEXT_COLOR = COLOR_BLACK;
		C_MENU_ITEM_DISABLED_TEXT_COLOR = COLOR_GRAY;
		C_METHODLINK_FOREGROUND = COLOR_BLACK;
		C_MULTISELECT_BACKGROUND = COLOR_WHITE;
		C_PAGE_BORDERCOLOR = COLOR_GRAY;
		C_RADIOBUTTON_FOREGROUND = COLOR_BLACK;
		C_ROWTABLEAREA2_BORDERCOLOR = COLOR_GRIDBORDER;
		C_ROWTABSUBPAGES_BORDERCOLOR = COLOR_DARKGRAY;
		C_SCHEDULELINE_COLOR_FOREGROUND = COLOR_BLACK;
		C_STR_BACKGROUND_SELECTED = COLOR_SELECTED;
		C_STRIPSEL_SELECTED_FOREGROUND = COLOR_BLACK;
		C_TABAREA_COLOR_UNSELECTEDFOREGROUND = COLOR_BLACK;
		C_TABAREA_COLOR_SELECTION_FOREGROUND = COLOR_BLACK;
		C_TABSEL_SELECTED_FOREGROUND = COLOR_WHITE;
		C_TABSEL_UNSELECTED_BACKGROUND = COLOR_WHITE;
		C_TABSEL_UNSELECTED_FOREGROUND = COLOR_BLACK;
		C_TABSTRIP_SELECTED_FOREGROUND = COLOR_WHITE;
		C_TEXT_FOREGROUND = COLOR_BLACK;
		C_TEXT_EDIT_BACKGROUND = COLOR_WHITE;
		C_TEXTGRID_FOREGROUND = COLOR_BLACK;
		C_TEXTGRID_BACKGROUND_ODD = COLOR_WHITE;
		C_TEXTGRID_SELECTED_BACKGROUND = COLOR_SELECTED;
		C_TEXTOUT_FOREGROUND = COLOR_BLACK;
		C_TITLEBAR_FOREGROUND = COLOR_WHITE;
		C_TOUCHPADINPUT_NUMBER_BACKGROUND = COLOR_WHITE;
		C_TOUCHPADINPUT_TEXT_BACKGROUND = COLOR_WHITE;
		C_TR_BACKGROUND_ODD = COLOR_WHITE;
		C_TREENODE_BACKGROUND = COLOR_WHITE;
		C_TREENODE_FOREGROUND = COLOR_BLACK;
		// Registered once per skin and run when the default Display is disposed. Only the colors
		// created with new above are listed; the aliased fields share those objects and are freed
		// with them. The lambda reads most fields when it runs, not when it is registered. The
		// two default foregrounds, which applyCentralForegroundColors and setTabtripStyle may
		// reassign, are captured here so that the colors created above are the ones disposed.
		final Color stripselDefaultForeground = C_STRIPSEL_DEFAULT_FOREGROUND;
		final Color tabstripDefaultForeground = C_TABSTRIP_DEFAULT_FOREGROUND;
		display.disposeExec(() -> {
			disposeColor(COLOR_RED);
			disposeColor(COLOR_GREEN);
			disposeColor(COLOR_BLUE);
			disposeColor(COLOR_DARKBLUE);
			disposeColor(COLOR_CI_BLUE);
			disposeColor(COLOR_LIGHTBLUE);
			disposeColor(COLOR_WHITE);
			disposeColor(COLOR_BLACK);
			disposeColor(COLOR_GRAY);
			disposeColor(COLOR_DARKGRAY);
			disposeColor(COLOR_LIGHTGRAY);
			disposeColor(COLOR_DISPLAYONLY);
			disposeColor(COLOR_SELECTED);
			disposeColor(COLOR_SELECTED_EDITOR);
			disposeColor(COLOR_BORDER);
			disposeColor(COLOR_GRIDBORDER);
			disposeColor(COLOR_BACKGROUND);

			disposeColor(C_XXXXX_COLOR_BORDER);
			disposeColor(C_XXXXX_COLOR_BORDER2);
			disposeColor(C_AREA_VAR1_BACKGROUND);
			disposeColor(C_AREA_VAR1_BORDER);
			disposeColor(C_AREA_VAR1_TITLEBACKGROUND);
			disposeColor(C_BUTTON_FRAME_DISABLED);
			disposeColor(C_FIELD_FORMULA_VALIDATION_BACKGROUND);
			disposeColor(C_FRAME_FRAME_SHADE_BACKGROUND0);
			disposeColor(C_FRAME_FRAME_SHADE_BACKGROUND1);
			disposeColor(C_FRAME_FRAME_SHADE_BACKGROUND2);
			disposeColor(C_FRAME_FRAME_SHADE_BACKGROUND3);
			disposeColor(C_LABEL_NOT_SELECTABLE_FOREGROUND);
			disposeColor(C_LABEL_VAR1_FOREGROUND);
			disposeColor(C_LABEL_VAR2_FOREGROUND);
			disposeColor(C_LABEL_VAR3_FOREGROUND);
			disposeColor(C_LABEL_VAR4_FOREGROUND);
			disposeColor(C_STATUSBAR_TOPLINE);
			disposeColor(stripselDefaultForeground);
			disposeColor(C_TABAREA_VAR1_COLOR_BACKGROUND);
			disposeColor(C_TABAREA_VAR1_COLOR_UNSELECTEDFOREGROUND);
			disposeColor(C_TABAREA_VAR1_COLOR_SELECTION);
			disposeColor(tabstripDefaultForeground);
		});
	}

	private String getDLMenuPrefferedColor(CISkinInfo info) {
		// Returns the title background string unless the mode is SKIN_USE_LIGHT_BACKGOUNDS; in
		// that mode it returns info.getLightBackground() instead.
		String color = info.getTitleBackground();
		
		if (getSkinBackgroundMode() == CISkin.SKIN_USE_LIGHT_BACKGOUNDS) {
			color= info.getLightBackground();
		}
		return color;
	}
	
	private void applyCentralForegroundColors(String defaultForegroundColor) {
		// The string is parsed in both modes with the literal fallback shown. Only central mode
		// pushes the result out to the control fields below; otherwise those fields keep the
		// aliases that initColors gave them.
		C_DEFAULT_FOREGROUND_COLOR = CISWTUtils.getSWTColor(defaultForegroundColor,"#000000");
		
		// In central mode, all eighteen listed foregrounds share this one Color object.
		// C_BUTTON_FOREGROUND, the C_TABSTRIP foregrounds, C_TITLEBAR_FOREGROUND and
		// C_MENU_ITEM_TEXT_COLOR are not in the list and keep their own values.
		if (getSkinCentralForegroundMode() == SKIN_USE_CENTRAL_FOREGROUNGS) {
			C_TEXTOUT_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_TEXTGRID_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_TEXT_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_RADIOBUTTON_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_LABEL_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_FILEUPLOAD_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_CHECKBOX_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_BUTTONLIST_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_COMBO_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_DLMENU_COLOR_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_FIELD_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_GRIDCOLHEADER_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_METHODLINK_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_STRIPSEL_SELECTED_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_STRIPSEL_DEFAULT_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_TABAREA_COLOR_UNSELECTEDFOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_TABAREA_COLOR_SELECTION_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
			C_TREENODE_FOREGROUND = C_DEFAULT_FOREGROUND_COLOR;
		}
	}
	
	private void setFontFamily(String fontFamily, int fontSize){
		Display display = Display.getDefault();
		// The family is stored first, because setAreaStyle later builds its area font from it.
		C_XXXXX_FONTFAMILY = fontFamily;

		// Sizes used in this method: fontSize for the normal, disabled, bold and italic fonts and
		// label variants 2 and 4; fixed 8, 7 and 13; fontSize - 2 for the two small fonts and the
		// two tab fonts. With fontSize 11, those four fonts are 9 pt. A fontSize below 2 gives a
		// negative height, which the SWT Font constructor rejects with an
		// IllegalArgumentException.
		C_XXXXX_NORMALFONT = new Font(display,
				C_XXXXX_FONTFAMILY, fontSize, SWT.NORMAL);

		// This is a separate Font object with the same settings as C_XXXXX_NORMALFONT, so the hook
		// disposes each of the two exactly once.
		C_XXXXX_NORMALFONTDISABLED = new Font(display,
				C_XXXXX_FONTFAMILY, fontSize, SWT.NORMAL);

		C_XXXXX_NORMALFONTBOLD = new Font(display,
				C_XXXXX_FONTFAMILY, fontSize, SWT.BOLD);

		C_XXXXX_NORMALFONTITALIC = new Font(display,
				C_XXXXX_FONTFAMILY, fontSize, SWT.ITALIC);

		C_XXXXX_NORMALFONT10 = new Font(display, C_XXXXX_FONTFAMILY, 8,
				SWT.NORMAL);

		C_XXXXX_NORMALFONT10BOLD = new Font(display
				,C_XXXXX_FONTFAMILY, 7, SWT.BOLD);

		C_XXXXX_SMALLFONT = new Font(display
				,C_XXXXX_FONTFAMILY, fontSize - 2, SWT.NORMAL);

		C_XXXXX_SMALLFONTBOLD = new Font(display,
				C_XXXXX_FONTFAMILY, fontSize - 2, SWT.BOLD);

		C_LABEL_VAR1_FONT = new Font(display,
				C_XXXXX_FONTFAMILY, 13, SWT.BOLD);

		C_LABEL_VAR2_FONT = new Font(display, 
				C_XXXXX_FONTFAMILY, fontSize, SWT.NORMAL);

		C_LABEL_VAR3_FONT = new Font(display,
				C_XXXXX_FONTFAMILY, 13, SWT.BOLD);

		C_LABEL_VAR4_FONT = new Font(display,
				C_XXXXX_FONTFAMILY, fontSize, 129);
		
		// The hook reads the fields when the Display is disposed, not now. That is why it also
		// frees C_TABAREA_VAR1_FONT and C_TABSTRIP_FONT, which are created further down. Fields
		// that merely alias these fonts are left out, so each Font is disposed once.
		display.disposeExec(() -> {
			disposeFont(C_XXXXX_NORMALFONT);
			disposeFont(C_XXXXX_NORMALFONTDISABLED);
			disposeFont(C_XXXXX_NORMALFONTBOLD);
			disposeFont(C_XXXXX_NORMALFONTITALIC);
			disposeFont(C_XXXXX_NORMALFONT10);
			disposeFont(C_XXXXX_NORMALFONT10BOLD);
			disposeFont(C_XXXXX_SMALLFONT);
			disposeFont(C_XXXXX_SMALLFONTBOLD);
			disposeFont(C_LABEL_VAR1_FONT);
			disposeFont(C_LABEL_VAR2_FONT);
			disposeFont(C_LABEL_VAR3_FONT);
			disposeFont(C_LABEL_VAR4_FONT);
			disposeFont(C_TABAREA_VAR1_FONT);
			disposeFont(C_TABSTRIP_FONT);
		});

		// From here on, most control fonts alias the shared fonts above. C_BUTTON_FONT starts as
		// the normal font and switches to the small bold font only in small-button mode.
		BROWSER_STATUSLINEFONT = C_XXXXX_SMALLFONT;
		C_AREA_FONT = C_XXXXX_NORMALFONTBOLD;
		C_BUTTON_FONT = C_XXXXX_NORMALFONT;
		
		if (getSkinButtonFontSizeMode() == SKIN_USE_SMALL_BUTTON_FONT) {
			C_BUTTON_FONT = C_XXXXX_SMALLFONTBOLD;
		}
		
		C_CHECKBOX_FONT = C_XXXXX_NORMALFONT;
		C_COMBO_FONT = C_XXXXX_NORMALFONT;
		C_DLMENU_FONT = C_XXXXX_NORMALFONT;
		C_DLMENU_FONT_SELECTED = C_XXXXX_NORMALFONTBOLD;
		C_DLMENU_FONT_DISABLED = C_XXXXX_NORMALFONTDISABLED;
		C_FIELD_FONT = C_XXXXX_NORMALFONT;
		C_FIELD_FONT_VALUE_ERROR = C_XXXXX_NORMALFONTITALIC;
		C_LABEL_FONT = C_XXXXX_NORMALFONT;
		C_LABEL_ASHEADER_FONT = C_XXXXX_NORMALFONTBOLD;
		C_GRIDCOLHEADER_FONT = C_XXXXX_NORMALFONT;
		C_ICONLIST_NAMEFONT = C_XXXXX_NORMALFONT;
		C_MENU_FONT = C_XXXXX_NORMALFONT;
		C_METHODLINK_FONT = C_XXXXX_NORMALFONT;
		C_MULTISELECT_FONT = C_XXXXX_NORMALFONT;
		C_POPUPVALUES_FONT = C_XXXXX_NORMALFONT;
		C_RADIOBUTTON_FONT = C_XXXXX_NORMALFONT;
		C_SCHEDULELINE_FONT = C_XXXXX_NORMALFONT;
		C_STATUSBAR_FONT = C_XXXXX_NORMALFONT;
		C_STRIPSEL_FONT = C_XXXXX_NORMALFONT;
		C_STRIPSEL_SELECTED_FONT = C_XXXXX_NORMALFONTBOLD;
		C_TABAREA_FONT = C_XXXXX_NORMALFONTBOLD;
		// C_TABAREA_VAR1_FONT and C_TABSTRIP_FONT are two distinct Font objects with the same
		// family, size and style; each is listed in the hook above.
		C_TABAREA_VAR1_FONT = new Font(display,
				C_XXXXX_FONTFAMILY, fontSize - 2, SWT.BOLD);
		C_TABSEL_FONT = C_XXXXX_NORMALFONT;
		C_TABSTRIP_FONT = new Font(display,
				C_XXXXX_FONTFAMILY, fontSize - 2, SWT.BOLD);

		C_TEXT_FONT = C_XXXXX_NORMALFONT;
		C_TEXTGRID_FONT = C_XXXXX_NORMALFONT;
		C_TITLEBAR_FONT = C_XXXXX_NORMALFONTBOLD;

		/* Calculation of default control height */
		calcDefaultControlHeight();
	}
	
	private void setDarkBackground(String darkBackground) {
		// One parsed Color backs every field in the first block. Later steps still replace some of
		// them: setAreaStyle replaces C_AREA_TITLEBACKGROUND, setTitlebarBackground replaces
		// C_TABSEL_SELECTED_BACKGROUND, and setTabareaStyle replaces C_TABAREA_COLOR_SELECTION.
		Color darkBackgroundColor = CISWTUtils.getSWTColor(darkBackground,"#FF0000");
		C_XXXXX_COLOR_DARKBACKGROUND = darkBackgroundColor;
		COLOR_HEADER_BACKGROUND = darkBackgroundColor;
		C_AREA_TITLEBACKGROUND = darkBackgroundColor;
		C_BUTTON_FRAME_UNSELECTED = darkBackgroundColor;
		C_CHECKBOX_DISPLAY_BACKGROUND = darkBackgroundColor;
		C_COMBO_DISPLAY_BACKGROUND = darkBackgroundColor;
		C_FIELD_DISPLAY_BACKGROUND = darkBackgroundColor;
		C_MULTISELECT_DISPLAY_BACKGROUND = darkBackgroundColor;
		C_RADIOBUTTON_DISPLAY_BACKGROUND = darkBackgroundColor;
		C_TABAREA_COLOR_SELECTION = darkBackgroundColor;
		C_TABSEL_SELECTED_BACKGROUND = darkBackgroundColor;
		C_TEXT_DISPLAY_BACKGROUND = darkBackgroundColor;
		C_TEXTOUT_DISPLAY_BACKGROUND = darkBackgroundColor;
		C_SELECTOR_BACKGROUND = darkBackgroundColor;
		C_HEADER_BACKGROUND = darkBackgroundColor;

		// Only dark mode routes the dark color to these seven page-level backgrounds. In light
		// mode, setLightBackground assigns the same seven fields instead.
		if (getSkinBackgroundMode() == SKIN_USE_DARK_BACKGOUNDS) {
			C_TABAREA_COLOR_BACKGROUND = darkBackgroundColor;
			C_STR_DISPLAY_BACKGROUND = darkBackgroundColor;
			C_AREA_BACKGROUND = darkBackgroundColor;
			C_MFFRAMESET_DEFAULT_COLOR_BACKGROUND = darkBackgroundColor;
			C_TABPAGE_COLOR_BACKGROUND = darkBackgroundColor;
			C_TABSTRIP_DEFAULT_BACKGROUND = darkBackgroundColor;
			C_STATUSBAR_BACKGROUND = darkBackgroundColor;
		}

		// Shade n uses offset -3n from the dark color. For example, SHADE07 uses -21 and SHADE10
		// uses -30.
		C_XXXXX_COLOR_DARKBACKGROUND_SHADE01 = CISWTUtils.getDerivedColor(darkBackgroundColor, -3);
		C_XXXXX_COLOR_DARKBACKGROUND_SHADE02 = CISWTUtils.getDerivedColor(darkBackgroundColor, -6);
		C_XXXXX_COLOR_DARKBACKGROUND_SHADE03 = CISWTUtils.getDerivedColor(darkBackgroundColor, -9);
		C_XXXXX_COLOR_DARKBACKGROUND_SHADE04 = CISWTUtils.getDerivedColor(darkBackgroundColor, -12);
		C_XXXXX_COLOR_DARKBACKGROUND_SHADE05 = CISWTUtils.getDerivedColor(darkBackgroundColor, -15);
		C_XXXXX_COLOR_DARKBACKGROUND_SHADE06 = CISWTUtils.getDerivedColor(darkBackgroundColor, -18);
		C_XXXXX_COLOR_DARKBACKGROUND_SHADE07 = CISWTUtils.getDerivedColor(darkBackgroundColor, -21);
		C_XXXXX_COLOR_DARKBACKGROUND_SHADE08 = CISWTUtils.getDerivedColor(darkBackgroundColor, -24);
		C_XXXXX_COLOR_DARKBACKGROUND_SHADE09 = CISWTUtils.getDerivedColor(darkBackgroundColor, -27);
		C_XXXXX_COLOR_DARKBACKGROUND_SHADE10 = CISWTUtils.getDerivedColor(darkBackgroundColor, -30);

		// Several fields take fixed rungs of that ladder: SHADE06 (-18) for the selected button
		// frame, the browser header and status line and the selected menu item; SHADE10 (-30) for
		// the clicked frame; SHADE04 (-12) for the label line.
		C_BUTTON_FRAME_SELECTED = C_XXXXX_COLOR_DARKBACKGROUND_SHADE06;
		BROWSER_HEADERCOLOR = C_XXXXX_COLOR_DARKBACKGROUND_SHADE06;
		BROWSER_STATUSLINECOLOR = C_XXXXX_COLOR_DARKBACKGROUND_SHADE06;
		C_MENU_ITEM_SELECTED_COLOR = C_XXXXX_COLOR_DARKBACKGROUND_SHADE06;
		C_BUTTON_FRAME_CLICKED = C_XXXXX_COLOR_DARKBACKGROUND_SHADE10;
		C_LABEL_LINECOLOR = C_XXXXX_COLOR_DARKBACKGROUND_SHADE04;

		C_XXXXX_COLOR_DARKBACKGROUND_SHADE01 = CISWTUtils.getDerivedColor(darkBackgroundColor, -3);

		// Even rows use a positive offset of 8, and both even-row fields share the resulting
		// object. Odd rows stay at COLOR_WHITE from initColors.
		Color lightRow = CISWTUtils.getDerivedColor(darkBackgroundColor, 8);
		C_TEXTGRID_BACKGROUND_EVEN = lightRow;
		C_TR_BACKGROUND_EVEN = lightRow;
		// The button shades mirror dark shades 01, 02, 05 and 08. setButtonStyle recomputes the
		// same offsets from the button color when its string differs from the dark background
		// string.
		C_BUTTON_SHADE01 = C_XXXXX_COLOR_DARKBACKGROUND_SHADE01;
		C_BUTTON_SHADE02 = C_XXXXX_COLOR_DARKBACKGROUND_SHADE02;
		C_BUTTON_SHADE05 = C_XXXXX_COLOR_DARKBACKGROUND_SHADE05;
		C_BUTTON_SHADE08 = C_XXXXX_COLOR_DARKBACKGROUND_SHADE08;

	}

	private void setLightBackground(String lightBackground) {
		// Parsed with the same fallback string as the dark background. The nine fields in the
		// first block always take this color, whatever the background mode.
		Color lightBackgroundColor = CISWTUtils.getSWTColor(lightBackground,"#FF0000");

		C_XXXXX_COLOR_LIGHTBACKGROUND = lightBackgroundColor;
		C_CHECKBOX_BACKGROUND = lightBackgroundColor;
		C_PAGEBODY_COLOR = lightBackgroundColor;
		C_RADIOBUTTON_BACKGROUND = lightBackgroundColor;
		C_SCHEDULELINE_COLOR_BACKGROUND = lightBackgroundColor;
		C_STRIPSEL_DEFAULT_BACKGROUND = lightBackgroundColor;
		C_STRIPSEL_ITEM_BACKGROUND = lightBackgroundColor;
		C_TABSEL_DEFAULT_BACKGROUND = lightBackgroundColor;
		C_ROWTABLEAREA2_BACKGROUND = lightBackgroundColor;

		if (getSkinBackgroundMode() == SKIN_USE_LIGHT_BACKGOUNDS) {
			C_TABAREA_COLOR_BACKGROUND = lightBackgroundColor;
			C_STR_DISPLAY_BACKGROUND = lightBackgroundColor;
			C_AREA_BACKGROUND = lightBackgroundColor;
			C_MFFRAMESET_DEFAULT_COLOR_BACKGROUND = lightBackgroundColor;
			C_TABPAGE_COLOR_BACKGROUND = lightBackgroundColor;
			C_TABSTRIP_DEFAULT_BACKGROUND = lightBackgroundColor;
			C_STATUSBAR_BACKGROUND = lightBackgroundColor;
		}

		// Light shades step by -8 instead of -3 and reach -80 at SHADE10. For example, SHADE03
		// uses -24.
		C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE01 = CISWTUtils.getDerivedColor(lightBackgroundColor, -8);
		C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE02 = CISWTUtils.getDerivedColor(lightBackgroundColor, -16);
		C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE03 = CISWTUtils.getDerivedColor(lightBackgroundColor, -24);
		C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE04 = CISWTUtils.getDerivedColor(lightBackgroundColor, -32);
		C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE05 = CISWTUtils.getDerivedColor(lightBackgroundColor, -40);
		C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE06 = CISWTUtils.getDerivedColor(lightBackgroundColor, -48);
		C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE07 = CISWTUtils.getDerivedColor(lightBackgroundColor, -56);
		C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE08 = CISWTUtils.getDerivedColor(lightBackgroundColor, -64);
		C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE09 = CISWTUtils.getDerivedColor(lightBackgroundColor, -72);
		C_XXXXX_COLOR_LIGHTBACKGROUND_SHADE10 = CISWTUtils.getDerivedColor(lightBackgroundColor, -80);
	}
	
	private void setDLMenuColors(String color) {
		Color dlMenuBackgroundColor = CISWTUtils.getSWTColor(color,"#FF0000");

		C_DLMENU_COLOR_BACKGROUND = dlMenuBackgroundColor;
		// The line color is offset -18 from the menu background, the same step used for dark
		// SHADE06.
		C_DLMENU_COLOR_LINE = CISWTUtils.getDerivedColor(dlMenuBackgroundColor, -18);
	}
	
	private void setTitlebarBackground(
			String background,
			String foreground) {
		// The title color goes to five header-like fields and to two ladders of ten derived
		// shades: -3 to -30 for dark, and +3 to +30 for light.
		Color titlebarBackgroundColor = CISWTUtils.getSWTColor(background,"#FF0000");

		C_LABEL_ASHEADER_BACKGROUND = titlebarBackgroundColor;
		C_GRIDCOLHEADER_BACKGROUND = titlebarBackgroundColor;
		C_TABSTRIP_ITEM_BACKGROUND = titlebarBackgroundColor;
		// This overwrites the value setDarkBackground gave the field just before in the
		// constructor.
		C_TABSEL_SELECTED_BACKGROUND = titlebarBackgroundColor;
		C_TITLEBAR_BACKGROUND = titlebarBackgroundColor;

		C_XXXXX_COLOR_TITLEBAR_DARK_SHADE01 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, -3);
		C_XXXXX_COLOR_TITLEBAR_DARK_SHADE02 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, -6);
		C_XXXXX_COLOR_TITLEBAR_DARK_SHADE03 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, -9);
		C_XXXXX_COLOR_TITLEBAR_DARK_SHADE04 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, -12);
		C_XXXXX_COLOR_TITLEBAR_DARK_SHADE05 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, -15);
		C_XXXXX_COLOR_TITLEBAR_DARK_SHADE06 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, -18);
		C_XXXXX_COLOR_TITLEBAR_DARK_SHADE07 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, -21);
		C_XXXXX_COLOR_TITLEBAR_DARK_SHADE08 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, -24);
		C_XXXXX_COLOR_TITLEBAR_DARK_SHADE09 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, -27);
		C_XXXXX_COLOR_TITLEBAR_DARK_SHADE010 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, -30);

		C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE01 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, 3);
		C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE02 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, 6);
		C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE03 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, 9);
		C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE04 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, 12);
		C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE05 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, 15);
		C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE06 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, 18);
		C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE07 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, 21);
		C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE08 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, 24);
		C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE09 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, 27);
		C_XXXXX_COLOR_TITLEBAR_LIGHT_SHADE010 = CISWTUtils.getDerivedColor(titlebarBackgroundColor, 30);

		// The popup icon uses the darkest title shade, at offset -30.
		C_FIELD_POPUPICONCOLOR = C_XXXXX_COLOR_TITLEBAR_DARK_SHADE010;
		// This overload takes a Color fallback, palette white, rather than a string. The
		// header-label foreground then follows the title foreground.
		C_TITLEBAR_FOREGROUND = CISWTUtils.getSWTColor(foreground,COLOR_WHITE);

		C_LABEL_ASHEADER_FOREGROUND = C_TITLEBAR_FOREGROUND;
	}
	
	private void setControlErrorBackground(String color) {
		// One parsed Color is shared by the generic error field and the six control error
		// backgrounds.
		Color errorColor = CISWTUtils.getSWTColor(color,"#F2DECE");

		C_XXXXX_CONTROL_ERROR_BACKGROUND = errorColor;
		C_CHECKBOX_ERROR_BACKGROUND = errorColor;
		C_COMBO_ERROR_BACKGROUND = errorColor;
		C_FIELD_ERROR_BACKGROUND = errorColor;
		C_MULTISELECT_ERROR_BACKGROUND = errorColor;
		C_RADIOBUTTON_ERROR_BACKGROUND = errorColor;
		C_TEXT_ERROR_BACKGROUND = errorColor;
	}

	private void setControlSelectedBackground(String color) {
		// Only the tree-node selection comes from CISkinInfo. The button-list selected frame
		// passes the same literal as both value and fallback, so it does not depend on the skin
		// info.
		C_TREENODE_COLOR_SELECTED = CISWTUtils.getSWTColor(color,"#FFF9C8");
		C_BUTTONLIST_FRAME_SELECTED = CISWTUtils.getSWTColor("#FFE8BF","#FFE8BF");
	}
	
	private void setSelectorColor(){
		Display display = Display.getDefault();
		// A fixed RGB color created here, with its own disposal hook, separate from the palette in
		// initColors.
		C_SELECTOR_MOUSE_INSIDE = new Color(display, 240, 190, 180);
		
		display.disposeExec(() -> {
			disposeColor(C_SELECTOR_MOUSE_INSIDE);
		});
	}
	
	private void setAreaStyle(int selectedFontSize, int input, String background, String foreground) {
		// A new bold area font is created only when the main size differs from the area size plus
		// 2. Example: fontSize 10 with areaFontSize 8 keeps the normal bold font from
		// setFontFamily, while fontSize 10 with areaFontSize 9 creates a 9 pt bold font with its
		// own hook.
		if (selectedFontSize!=input+2){
			Display display = Display.getDefault();
			C_AREA_FONT = new Font(display,
					C_XXXXX_FONTFAMILY, input,
					SWT.BOLD);
			display.disposeExec(() -> {
				disposeFont(C_AREA_FONT);
			});
		}
		// This is copied after the branch, so the icon list gets whichever area font was chosen.
		C_ICONLIST_SMALLDISTANCEFONT = C_AREA_FONT;

		// The title colors fall back to the dark background and to palette black, replacing the
		// values that setDarkBackground and initColors assigned.
		C_AREA_TITLEBACKGROUND = CISWTUtils.getSWTColor(background, C_XXXXX_COLOR_DARKBACKGROUND);
		C_AREA_TITLEFOREGROUND = CISWTUtils.getSWTColor(foreground,COLOR_BLACK);
	}
	
	private void setButtonStyle(String darkBackground, String buttonBackground,
			String buttonForeground, String buttonForegroundDisabled, String buttonListBackground) {
		// The comparison is on the raw strings, ignoring case, so '#ABCDEF' and '#abcdef' count as
		// equal and keep the dark-background button colors. The button foregrounds are also
		// replaced only inside this branch.
		if (!darkBackground.equalsIgnoreCase(buttonBackground)) {
			Color normalBg = CISWTUtils.getSWTColor(buttonBackground, C_XXXXX_COLOR_DARKBACKGROUND);
			C_BUTTON_FOREGROUND = CISWTUtils.getSWTColor(buttonForeground,COLOR_BLACK);
			C_BUTTON_FOREGROUND_DISABLED = CISWTUtils.getSWTColor(buttonForegroundDisabled,COLOR_GRAY);
			C_BUTTON_FRAME_UNSELECTED = normalBg;
			// The offsets -18, -30, -3, -6, -15 and -24 match the dark shades 06, 10, 01, 02, 05
			// and 08 that setDarkBackground gave these fields.
			C_BUTTON_FRAME_SELECTED = CISWTUtils.getDerivedColor(normalBg, -18);
			C_BUTTON_FRAME_CLICKED = CISWTUtils.getDerivedColor(normalBg, -30);
			C_BUTTON_SHADE01 = CISWTUtils.getDerivedColor(normalBg, -3);
			C_BUTTON_SHADE02 = CISWTUtils.getDerivedColor(normalBg, -6);
			C_BUTTON_SHADE05 = CISWTUtils.getDerivedColor(normalBg, -15);
			C_BUTTON_SHADE08 = CISWTUtils.getDerivedColor(normalBg, -24);
		}

		// This runs in both cases. Its fallback is whichever color C_BUTTON_FRAME_UNSELECTED holds
		// now: the dark background or the parsed button color.
		C_BUTTONLIST_BACKGROUND = CISWTUtils.getSWTColor(buttonListBackground, C_BUTTON_FRAME_UNSELECTED);
	}
	
	private void setTabtripStyle(String TabstripForeground, String TabstripSelected) {
		// Each field passes its own current value as the fallback. For the default foreground that
		// is the fixed color from initColors; for the selected foreground it is palette white.
		C_TABSTRIP_DEFAULT_FOREGROUND = CISWTUtils.getSWTColor(TabstripForeground, C_TABSTRIP_DEFAULT_FOREGROUND);
		C_TABSTRIP_SELECTED_FOREGROUND = CISWTUtils.getSWTColor(TabstripSelected, C_TABSTRIP_SELECTED_FOREGROUND);
	}
	
	private void setTabareaStyle(String tabareaUnselectedBackground, String tabareaSelectedBackground) {
		// The fallbacks are what the background setters chose: the dark or light background,
		// depending on mode, for the unselected background, and the dark background for the
		// selection.
		C_TABAREA_COLOR_BACKGROUND = CISWTUtils.getSWTColor(tabareaUnselectedBackground,C_TABAREA_COLOR_BACKGROUND);
		C_TABAREA_COLOR_SELECTION = CISWTUtils.getSWTColor(tabareaSelectedBackground,C_TABAREA_COLOR_SELECTION);
	}
	
	private void calcDefaultControlHeight() {
		Text textTmp;
		Shell shellTmp;
		Composite compositeTmp;
		// A bordered single-line Text holding 'X' in the normal font reports its preferred height,
		// which becomes DEFAULT_CONTROL_HEIGHT. The font must already exist, which is why
		// setFontFamily calls this last.
		shellTmp = new Shell();
		compositeTmp = new Composite(shellTmp, SWT.NONE);
		textTmp = new Text(compositeTmp, SWT.BORDER);
		textTmp.setFont(C_XXXXX_NORMALFONT);
		textTmp.setText("X");
		Point ptSizeTmpText = textTmp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		DEFAULT_CONTROL_HEIGHT = ptSizeTmpText.y;
		// The Text is disposed explicitly; disposing the Shell afterwards also disposes the
		// Composite child.
		textTmp.dispose();
		shellTmp.dispose();
	}
	
	
	private void calcStripselDist(){
		// Only the image type changes the distance, from 120 to 20. The lines type keeps the field
		// default.
		if (getSkinMenuTasksBackgroundType()==SKIN_MENU_BACKROUND_TYPE_IMAGE) {
			C_STRIPSEL_MINIMALLEFTDISTANCE = 20;
		}
	}
	
	private void calcSliderSize() {
		Slider tempSlider;
		Composite tempComposite;
		
		// pack gives the slider its preferred size. The height is taken from the horizontal slider
		// and the width from the vertical one.
		tempComposite = new Composite(new Shell(), SWT.NONE);
		tempSlider = new Slider(tempComposite, SWT.HORIZONTAL);
		tempSlider.pack();
		this.C_SCROLLBAR_HEIGHT = tempSlider.getSize().y;
		tempSlider.dispose();
		// getShell returns the Shell created inline above. Disposing it also disposes the
		// Composite, so no temporary widget is left behind.
		tempComposite.getShell().dispose();

		tempComposite = new Composite(new Shell(), SWT.NONE);
		tempSlider = new Slider(tempComposite, SWT.VERTICAL);
		tempSlider.pack();
		this.C_SCROLLBAR_WIDTH = tempSlider.getSize().x;
		tempSlider.dispose();
		tempComposite.getShell().dispose();
	}
}
