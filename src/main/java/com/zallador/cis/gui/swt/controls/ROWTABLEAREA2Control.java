/*
 * Shows a page of model rows in a scrolled content container with a vertical slider, and turns
 * slider, keyboard, touchpad and block-scrolling actions into writes of the model's topIndex
 * property followed by a model refresh. renderCIControl reads the attributes once and derives the
 * property names griddataprop.items, .topIndex, .size and .rowCount from them. reactOnNewModel
 * stores topIndex and size, sets the slider range and calls redrawControl. redrawControl lays out
 * the parts, counts how many rows fit and writes that count back to rowCount, asking the model to
 * run again when fewer rows fit than were requested. Dragging the mouse over cells highlights a
 * rectangle that getClipboardData turns into tab and carriage-return separated text.
 */
package com.zallador.cis.gui.swt.controls;

import com.zallador.cis.gui.generate.SimpleAttributeList;
import com.zallador.cis.gui.swt.corecontrols.CIContainer;
import com.zallador.cis.gui.swt.corecontrols.CIPanel;
import com.zallador.cis.gui.swt.corecontrols.CIRow;
import com.zallador.cis.gui.swt.corecontrols.CITRColumnDefs;
import com.zallador.cis.gui.swt.corecontrols.ICIControlRepeatCountProvider;
import com.zallador.cis.gui.swt.corecontrols.ICIControlRepeatLineProvider;
import com.zallador.cis.gui.swt.corecontrols.ICIKeyListener;
import com.zallador.cis.gui.swt.corecontrols.ICIPanelSelectArrayProvider;
import com.zallador.cis.gui.swt.corecontrols.ICITRColumnDefsProvider;
import com.zallador.cis.gui.swt.util.CIHotkeyEnhancementManagement;
import com.zallador.cis.gui.swt.util.CILog;
import com.zallador.cis.gui.swt.util.CISWTUtils;
import com.zallador.cis.gui.swt.util.CITimer;
import com.zallador.cis.gui.swt.util.CSC;
import com.zallador.cis.gui.swt.util.DefaultMouseListener;
import com.zallador.cis.gui.swt.util.DefaultSelectionListener;
import com.zallador.cis.gui.swt.util.HandlesCheck;
import com.zallador.cis.gui.swt.util.ICIPageContextListener;
import com.zallador.cis.gui.swt.util.ICITimerActionProvider;
import com.zallador.cis.gui.swt.util.SWTStyleInfo;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;

/**
* The ROWTABLEAREA2Control class builds a scrollable area of lines that contains controls
* to handle the columns of the rows. The headers of the columns are handled separately
* for example by using a TRControl for this or simple text elements by using TRTEXT
* or TRTEXTOUT controls. A vertical slider control is used to scroll through the
* lines. An optional horizontal scrollbar can be used too.
* The table itself is build up from a list of CIRow controls (it's lines) that can
* contain everything that could be mapped to a row.
*/
public class ROWTABLEAREA2Control extends CIRow 
	implements 	ICIControlRepeatCountProvider, ICIPageContextListener, ICITRColumnDefsProvider, ICIKeyListener,
				ICIPanelSelectArrayProvider, ICITimerActionProvider
{	
	/**
	 * Background of the row area; it starts from a ps() constant and is replaced in
	 * renderCIControl by the tablestyle background color when one is given.
	 */
	Color m_background;
	/**
	 * Scrolls only horizontally (H_SCROLL); vertical movement is done by m_vSlider changing
	 * topIndex in the model, not by scrolling this composite.
	 */
	ScrolledComposite m_aroundcontent;
	/**
	 * Holds the row controls; rows with a negative repeat index are headlines, all others are data
	 * lines.
	 */
	CIContainer m_content;
	/**
	 * Its thumb is set to the number of visible records in redrawControl and is reused as the page
	 * size by keyboard and touchpad navigation.
	 */
	Slider m_vSlider;	
	/**
	 * Placed only when the hscroll attribute is set; its range is fixed to 0..1 in redrawControl.
	 */
	Slider m_hSlider;
	
	/**
	 * Registered column definitions
	 */
	CITRColumnDefs m_trColumns = null;
	
	/**
	 * topIndex and size as last read from the model in reactOnNewModel; both stay -1 until the
	 * first model arrives.
	 */
	int m_bufferedTopIndex = -1;
	int m_bufferedSize = -1;
	/**
	 * Number of headline rows found in m_content, counted anew by each redrawControl; key handling
	 * adds it to convert visible record positions into container indices.
	 */
	int m_headlineCount = 0;
	
	/**
	 * Set when redrawControl asks the model to run again and cleared by the redraw that follows
	 * the resulting model, so that this redraw does not ask again and cause an endless reload
	 * cycle.
	 */
	boolean m_memcausedbyromu;
	
	/**
	 * Created in renderCIControl only when the hotkeys attribute is present; otherwise key
	 * releases are ignored.
	 */
	CIHotkeyEnhancementManagement m_hotkeyEnhancementManagement;
	
	/**
	 * Cleared by the first reactOnNewModel, so hotkey keycodes are decoded only once.
	 */
	boolean m_first = true;
	boolean m_showHScroll = false;
	
	/**
	 * Row above the table that holds the status text and the first/up/down/last icons; built only
	 * when withblockscrolling is set.
	 */
	CIRow m_blockScrollingArea;
	TEXTOUTControl m_blockScrollingStatus;
	ICONControl m_blockScrollingTop;
	ICONControl m_blockScrollingUp;
	ICONControl m_blockScrollingDown;
	ICONControl m_blockScrollingBottom;
	/**
	 * Touchpad labels beside the slider; created only when touchpadinput is set and positioned in
	 * redrawControl.
	 */
	Label m_touchpadFirst;
	Label m_touchpadUp;
	Label m_touchpadDown;
	Label m_touchpadLast;
	
	/****************************************************************/
	/* Properties read from the attributes.							*/
	/****************************************************************/
	
		int m_height = 0;
		/**
		 * Negative width makes getRequiredRowWidth return 0; a positive value acts as a minimum
		 * width.
		 */
		int m_width = 0;
		String m_griddataprop;
		/**
		 * Requested number of rows, written to the rowCount property in renderCIControl before the
		 * first layout; redrawControl later overwrites that property with the measured count.
		 */
		int m_rowcount = 10;
		String m_oncontextmenumethod;
		/**
		 * The four property names below are built from griddataprop at the end of readAttributes.
		 */
		String m_arrayprop;
		String m_topindexprop;
		String m_maxindexprop;
		String m_rowcountprop;
		SWTStyleInfo m_tablestyle;
		/**
		 * Handed to CITRColumnDefs when getTrColumnDefs creates it lazily.
		 */
		boolean m_firstrowcolwidths = false;
		boolean m_withborder = true;
		/**
		 * With a filter set, the matching tab method runs on every tab in that direction; without
		 * one, it runs only at the first or last record of the whole list.
		 */
		String m_bwdtabkeyfilter;
		String m_bwdtabkeymethod;
		String m_fwdtabkeyfilter;
		String m_fwdtabkeymethod;
		/**
		 * When set, buildBlockScrollingArea runs and redrawControl reserves the area's height
		 * above the table.
		 */
		boolean m_withblockscrolling;		
		boolean m_touchpadinput;
		int m_hscroll;
		boolean m_clipboardaccess = false;
		String m_hotkeys;
		
		/**
		 * A value above 0 overrides every other height calculation in getRequiredRowHeight.
		 */
		int m_requiredheight = -1;
	
	/**************************/
	
	boolean m_darkbackground = false;
	/**
	 * Stopped and started again on each slider selection; its callback reactOnCITimerCall applies
	 * the slider position to the model.
	 */
	CITimer m_vScrollTimerControl;	
	
	/**
	 * Height reserved below the table; subtracted from the table and slider heights in
	 * redrawControl and added in getRequiredRowHeight.
	 */
	private int					m_mgdGridFunctionsHeight = 0;
	/**
	 * Guards setInternalResizeId against re-entry while column lines are being resized.
	 */
	private boolean				m_internalResizeMode = false;
	/**
	 * Selection state: start and current panel under the cursor, and the start and last row/column
	 * as indices in m_content; m_startRow and m_startColumn of -1 mean nothing is selected.
	 */
	private CIPanel				m_startSelectPanel;
	private CIPanel 			m_actSelectPanel;
	private int                 m_startColumn = -1;
	private int                 m_startRow = -1;
	private int                 m_lastSelectedColumn;
	private int                 m_lastSelectedRow;
	private boolean				m_isInSelectmode = false;
	/**
	 * Resize id for which the TR columns were last redrawn; -1 forces the first redraw.
	 */
	int							m_bufferedResizeId = -1;
	
	/*************************/
	
/**
 * @param parent composite that contains this element
 * @param p_navigationInstruction current state info
 */
public ROWTABLEAREA2Control(Composite parent, CSC p_navigationInstruction)
{		
	// The base row must exist before this control can act as parent for the child widgets built
	// below.
	super(parent, p_navigationInstruction);		
		
	// Color is set to default background color as long as it can't be
	// changed by readAttributes(). Otherwise the area between the block
	// scroll area an the m_content would be filled by the
	// default table background color.
	setBackground(parent.getBackground());		
	/*
	 * Here we have to define the background color of the table area
	 * were all rows are located.
	 */
	this.m_background = this.ps().C_ROWTABLEAREA2_BACKGROUND;
	
	// The content container lives inside the scrolled composite so that a table wider than the
	// visible area can be scrolled sideways.
	this.m_aroundcontent = new ScrolledComposite(this,SWT.H_SCROLL);
	this.m_content = new CIContainer(this.m_aroundcontent, p_navigationInstruction);
		m_content.setControlWidth(-100);
		m_content.setControlHeight(0);
		m_content.setBackground(this.m_background);
		m_content.setDropPanel(this);
		// Mouse events on the empty table background go to the inherited listener as well.
		m_content.addMouseListener(m_mouseListener);
	
	this.m_aroundcontent.setBackground(this.m_background);
							
	this.m_aroundcontent.setContent(this.m_content);
	this.m_vSlider = new Slider(this,SWT.VERTICAL);
		// A slider selection does not touch the model directly; it restarts the timer, which then
		// applies the position via reactOnSliderSelection.
		m_vSlider.addSelectionListener(new DefaultSelectionListener() {
				public void widgetSelected(SelectionEvent p_event) {
					enableVScrollTimer(getDisplay());
				}
			});
		// Mouse up on the slider forces a repaint and a new layout in reactOnSliderMouseUp.
		m_vSlider.addMouseListener(new DefaultMouseListener() {
			public void mouseDown(MouseEvent p_event) {
				reactOnMouseDown(p_event);
			}
			public void mouseUp(MouseEvent p_event) {
				reactOnSliderMouseUp(p_event);
			}
		});		
	
	this.m_hSlider = new Slider(this,SWT.HORIZONTAL);
	
	// Created with zero bounds, so it takes no space until buildBlockScrollingArea sizes it.
	this.m_blockScrollingArea = new CIRow(this,m_csc,67108864);
	m_blockScrollingArea.setBounds(0, 0, 0, 0);
	
	setCIControlForRegisterChilds(m_content, m_content);
}

public void setBounds(Rectangle p_rect)
{
	// The content is shrunk before the control itself gets the new bounds, because setContentSize
	// compares the new size with the current one.
	this.setContentSize(p_rect.x,p_rect.y,p_rect.width,p_rect.height);
	super.setBounds(p_rect);
}

public void setBounds(int p_x, int p_y, int p_width, int p_height)
{
	// Same order as in setBounds(Rectangle): content first, then this control.
	this.setContentSize(p_x,p_y,p_width,p_height);
	super.setBounds(p_x,p_y,p_width,p_height);
}

protected void renderCIControl() 
{
	super.renderCIControl();
	
	// All steps below depend on fields filled from the attributes, so reading them must come
	// first.
	this.readAttributes();
	
	if(this.m_hotkeys!=null)
	{
		 m_hotkeyEnhancementManagement = new CIHotkeyEnhancementManagement(m_csc, m_hotkeys);
	}
	
	// Change background color if darkbackground property is active
	if(m_darkbackground == true)
	{
		this.m_content.setBackgroundColorForControls(m_background);
		this.m_content.setBackground(this.ps().C_XXXXX_COLOR_DARKBACKGROUND);
	}
	// A tablestyle background replaces m_background for the contained controls; the container's
	// own background stays unchanged.
	if(m_tablestyle.getBackgroundColor() != null)
	{
		m_background = m_tablestyle.getBackgroundColor();
		this.m_content.setBackgroundColorForControls(m_background);
	}
	
	setRowHeight(this.m_height);
	// Publishes the configured row count so the model can deliver a first page of that size.
	this.m_csc.setPropertyValue(this.m_rowcountprop,""+this.m_rowcount);
	this.m_vSlider.setPageIncrement(this.m_rowcount);
	
	// Registers for context and key events from m_csc; reactOnKeyPressed filters out keys from
	// panels outside this table.
	this.m_csc.addContextListener(this);
	this.m_csc.addCIKeyListener(this);
	
	// The border needs padding inside m_content so rows do not cover it.
	if(this.m_withborder)
	{
		m_content.setBorder(5, this.ps().C_ROWTABLEAREA2_BORDERCOLOR);
		m_content.m_contentPaddingBottom = 2;
		m_content.setContentPaddingLeft(1);
		m_content.setContentPaddingRight(-1);
		m_content.m_contentPaddingTop = 1;
	}
	
	if(this.m_touchpadinput)
		this.buildTouchpadIcons();
	
	// Built after readAttributes because the icons' methods and visibility properties are derived
	// from griddataprop.
	if(this.m_withblockscrolling)
		this.buildBlockScrollingArea();
}

public void redrawControl()
{
	// Calls from outside are not caused by a new model, so a shortage of rows always makes the
	// model run again.
	redrawControl(false);
}
	
/**
 * Lays out content area, sliders and touchpad icons and recalculates the number
 * of visible rows.
 */
private void redrawControl(boolean p_fromNewModel)
{
	// Register to TR Columns		
	this.redrawTRColumns();
	
	// Widths and heights reserved for touchpad icons and the block scrolling area; they stay 0
	// when those features are off.
	int slidertouchwidth = 0;
	int rowcount = 0;
	int blockscrollheight = 0;
	int frst_unvisiblerow = 0;
	boolean rowWithoutHeight = false;
	
	int right_width = 0;			// Needed for last column/slidertouch/slider  handling.
	
	// Required width is taken before the layout below changes the content size.
	int m_contentWidth = m_content.getRequiredControlWidth();
	
	if(this.m_withblockscrolling)
	{
		// Adds a 2-pixel gap between the block scrolling area and the table.
		blockscrollheight = m_blockScrollingArea.getSize().y + 2;
	}
	if(this.m_touchpadinput)
	{
		slidertouchwidth = this.ps().c_VSCROLLTOUCH_WIDTH;
	}
	
	Rectangle rect = getClientArea();
								
	// Nothing is laid out until the control has a real size; a 1x1 or empty client area is
	// skipped.
	if(rect.width > 1 && rect.height > 1)
	{
		CILog.log(3, "ROWTABLEAREA2.redrawControl(): "+rect.x+","+rect.y+","+rect.width+","+rect.height);
		CILog.log(3, "                               m_content.getRequiredControlWidth():"+m_contentWidth);		
		
		// Padding is removed so all following positions are relative to the padded area.
		rect.width -= (this.m_contentPaddingLeft + this.m_contentPaddingRight);
		rect.height -= (this.m_contentPaddingBottom + this.m_contentPaddingTop);
		
		// Calculates last column and slider for slider touch pad
		right_width = rect.width - (this.ps().C_SCROLLBAR_WIDTH + slidertouchwidth);
		
		if (m_withblockscrolling)
		{
			// The block scrolling area is stretched to the full width; buildBlockScrollingArea
			// only gave it a placeholder width.
			m_blockScrollingArea.setSize(rect.width,blockscrollheight-2);
		}
	
		if(m_showHScroll)
		{
			int hscrollheight = 0;
			// The content height loses the scrollbar height only when the content width is at most
			// the control width minus the slider width.
			if (m_contentWidth <= (this.getSize().x - this.ps().C_SCROLLBAR_WIDTH))
			{
				hscrollheight = this.ps().C_SCROLLBAR_HEIGHT;
			}
			
			m_hSlider.setBounds(
				m_contentPaddingLeft, 
				rect.height - this.ps().C_SCROLLBAR_HEIGHT + m_contentPaddingTop,
				right_width, 
				this.ps().C_SCROLLBAR_HEIGHT);
			
			this.m_hSlider.setMaximum(1);
			this.m_hSlider.setMinimum(0);
	
			// The table starts below the block scrolling area and ends above the grid functions
			// height.
			this.m_aroundcontent.setBounds(m_contentPaddingLeft, blockscrollheight + m_contentPaddingTop, right_width, rect.height - hscrollheight - blockscrollheight - this.m_mgdGridFunctionsHeight);
		}
		else
		{	
			this.m_aroundcontent.setBounds(m_contentPaddingLeft, blockscrollheight + m_contentPaddingTop, right_width , rect.height - blockscrollheight - this.m_mgdGridFunctionsHeight);
		}
		
		// The vertical slider sits right of the table and has the same top and height as the
		// table.
		this.m_vSlider.setBounds(right_width + m_contentPaddingRight, blockscrollheight + m_contentPaddingTop, this.ps().C_SCROLLBAR_WIDTH, rect.height - blockscrollheight - this.m_mgdGridFunctionsHeight);
		
		if (this.m_touchpadinput)
		{		
			// First and page-up icons are stacked downward from the top, last and page-down upward
			// from the bottom; setTouchpadImage returns the next y to use.
			int fx = rect.width - this.ps().c_VSCROLLTOUCH_WIDTH;
			int fy = 2 + blockscrollheight;
			fy = CISWTUtils.setTouchpadImage(m_touchpadFirst, fx, fy, this.ps().c_VSCROLLTOUCH_WIDTH, true);
			fy = CISWTUtils.setTouchpadImage(m_touchpadUp, fx, fy, this.ps().c_VSCROLLTOUCH_WIDTH, true);
			
			fy = rect.height - 2;
			fy = CISWTUtils.setTouchpadImage(m_touchpadLast, fx, fy, this.ps().c_VSCROLLTOUCH_WIDTH, false);
			fy = CISWTUtils.setTouchpadImage(m_touchpadDown, fx, fy, this.ps().c_VSCROLLTOUCH_WIDTH, false);
		}
		
		Rectangle contentRect = this.m_aroundcontent.getBounds();
		
		CILog.log(3, "                               m_aroundcontent: "+contentRect.x+","+contentRect.y+","+contentRect.width+","+contentRect.height);
		
		// The content is kept at least as wide as it needs so the scrolled composite can scroll to
		// the hidden columns.
		if(contentRect.width < m_contentWidth)
			contentRect.width = m_contentWidth;
		
		if(contentRect.width != 0 && contentRect.height != 0)
		{	
			CILog.log(3,"                               m_content.setSize: "+contentRect.width+","+contentRect.height);
			this.m_content.setSize(contentRect.width,contentRect.height);
		}
		
		this.m_content.sizeContent();
		
		this.m_vSlider.update();
		
		if(m_rowcountprop != null)
		{		
			m_headlineCount = 0;
			// The row count requested so far is read before it is overwritten below, to compare it
			// with the count that actually fits.
			int count = this.m_csc.getPropertyValueInt(m_rowcountprop,this.m_rowcount);
					
			Rectangle r = this.m_aroundcontent.getClientArea();
			
			boolean isInHighlightMode = this.getIsInHighlightMode();
			
			// In highlight mode 4 extra pixels are allowed, so a row can still count as visible.
			if(isInHighlightMode)
			{
				r.height+=4;
			}
			
			int gridrowcount = 0;
			
			Iterator iter = this.m_content.getChildNodes();
			while(iter.hasNext())
			{	
				// Every child of m_content is expected to be a CIRow.
				CIRow ctrl = (CIRow)iter.next();
				if(ctrl instanceof ICIControlRepeatLineProvider)
				{
					ICIControlRepeatLineProvider line = (ICIControlRepeatLineProvider) ctrl;
					
					// Lines with repeat index 0 make up the first record; more than one such line
					// means each record spans several lines.
					if(line.getRepeatIndex() == 0)
						gridrowcount+=1;
					
					if(line.getRepeatIndex() < 0)
					{
						this.m_headlineCount+=1;
					}
					else
					{
						// A required height of 0 makes the row arrange its controls first, so its
						// bounds become usable.
						int reqrowheight = ctrl.getRequiredRowHeight(); 
						if(reqrowheight == 0)
						{
							ctrl.rearrangeContainedControls();
						}		
					    
						Rectangle rsize = ctrl.getBounds();
						// A row without height falls back to its required height; when that is
						// also 0, counting stops and no model reload is requested.
						if(rsize.height == 0)
						{
							if(reqrowheight > 0)
							{	
								rsize.height = reqrowheight;
							}
							else
							{					
								CILog.log(3,"                               found row without height; count= "+rowcount);
								rowWithoutHeight = true;
								break;
							}
						}
						
						// A row crossing the bottom edge is still counted. Example: area height
						// 100, rows 20 high at y 0,20,...,100: rows 1 to 5 end at or above 100,
						// the sixth ends at 120, so rowcount is 6 and frst_unvisiblerow is 5.
						rowcount+=1;
						if(rsize.y + rsize.height > r.height)
							break;
						// The last child does not increment the counter, so with too few rows to
						// fill the area frst_unvisiblerow ends one below the count of data lines.
						if(iter.hasNext())
							frst_unvisiblerow+=1;
					}
				}
			}
			
			// Converts lines into records. Example: 3 lines per record and 7 counted lines give
			// 7/3 = 2 records; the result is never below 1.
			if(gridrowcount > 1)
				frst_unvisiblerow = Math.max(1,frst_unvisiblerow/gridrowcount);
			
			CILog.log(3,"                               count: "+count+","+rowcount);
			
			// The number of visible records sets the slider's enabled state, its page step and its
			// thumb, which key and touchpad navigation reuse as page size.
			updateSliderStatus(frst_unvisiblerow);
			this.m_vSlider.setPageIncrement(frst_unvisiblerow);
			this.m_vSlider.setThumb(frst_unvisiblerow);
								
			this.m_csc.setPropertyValue(this.m_rowcountprop,""+rowcount);		
			
			// When fewer rows fit than were requested, the model runs again with the new rowCount;
			// after a redraw triggered by such a model run the flag is cleared instead, so the
			// cycle stops after one round.
			if(count > rowcount && !rowWithoutHeight)	// no model update as long as rows without height exist
			{			
				if(p_fromNewModel)
				{
					if(m_memcausedbyromu)
					{
						this.m_memcausedbyromu = false;
					}
					else 
					{
						this.m_memcausedbyromu = true;
						this.m_csc.synchronizedInvokeMethodInModel();
					}
				}
				else
				{
					this.m_memcausedbyromu = true;
					this.m_csc.synchronizedInvokeMethodInModel();
				}
			}
			else
			{
				this.m_memcausedbyromu = false;
			}
		}
	}
}

/******************************************************************************/
public void reactOnNewModel() 
{
	// Hotkey keycodes are decoded on the first model only, and only when hotkeys are configured.
	if(m_first && m_hotkeyEnhancementManagement!=null)
	{
		m_hotkeyEnhancementManagement.decodeMultilanguageKeycodes();
	}
	m_first = false;
	
	/*	Detect changes of topindex and size
	 */	
	int t_topindex = this.m_csc.getPropertyValueInt(this.m_topindexprop, -1);
	int t_maxindex = this.m_csc.getPropertyValueInt(this.m_maxindexprop, 0);
	
	CILog.log(3,"ROWTABLEAREA2.reactOnNewModel(): BufferedTopIndex:'"+this.m_bufferedTopIndex+"'; topIndex:'"+t_topindex+"'");
	CILog.log(3,"ROWTABLEAREA2.reactOnNewModel(): BufferedSize:'"+this.m_bufferedSize+"'; size:'"+t_maxindex+"'");
	
	this.m_bufferedTopIndex = t_topindex;
	this.m_bufferedSize = t_maxindex;

	CILog.log(3,"ROWTABLEAREA2.reactOnNewModel(): changed");	
	// Enablement uses the rowCount property, which redrawControl may already have set to the
	// measured count.
	updateSliderStatus(this.m_csc.getPropertyValueInt(m_rowcountprop,this.m_rowcount));
	try
	{
		// Minimum, maximum and selection are set in that order; any exception is logged so the
		// redraw below still runs.
		this.m_vSlider.setMinimum(0);
		this.m_vSlider.setMaximum(this.m_bufferedSize);
		this.m_vSlider.setSelection(this.m_bufferedTopIndex);
		this.m_vSlider.update();
	}
	catch(Exception e)
	{
		CILog.log(e);
	}

	// Passing true lets redrawControl know this layout follows a model update, for the
	// reload-cycle check.
	redrawControl(true);
}

/**
 * Updates slider status 
 * @param rowcount
 */
private void updateSliderStatus(int rowcount)
{
	// The slider is enabled only when the model has rows and more than fit on a page. Example:
	// size 50, 10 rows enables it; size 8 or size 0 disables it.
	if(m_bufferedSize!=0 && rowcount<m_bufferedSize)
	{
		this.m_vSlider.setEnabled(true);
	}
	else
	{
		this.m_vSlider.setEnabled(false);
	}
}

/******************************************************************************/

public int getRequiredRowWidth()
{
	int reqwidth;
	// A negative configured width means the control asks for no width at all.
	if(this.m_width < 0)
	{
		reqwidth = 0;
		return reqwidth;
	}
	
	if(this.m_trColumns!= null)
	{
		// Column widths are applied for the current resize id before the content width is
		// measured.
		this.m_trColumns.setColumnWidths(m_csc.getCIPage().getResizeId());
	}	
	
	// Adds the slider width and 6 pixels to the content width, plus the touchpad width when
	// present; the configured width is a lower bound.
	reqwidth = this.m_content.getRequiredControlWidth() + this.ps().C_SCROLLBAR_WIDTH + 6;
	
	if(this.m_touchpadinput)
		reqwidth += this.ps().c_VSCROLLTOUCH_WIDTH;
	
	if(reqwidth < this.m_width)
		reqwidth = this.m_width;
	
	return reqwidth;
}

public int getPreferredRowHeight()
{
	return this.m_height;
}

public int getRequiredRowHeight()
{
	// Precedence: requiredheight above 0, then a nonzero height attribute (negative gives 0), else
	// the height computed from the content.
	if(this.m_requiredheight > 0)
	{
		return this.m_requiredheight;
	}
	
	if(this.m_height!=0)
	{
		if(this.m_height>0)
			return this.m_height;
		else
			return 0;
	}
	
	int hoff = 0;
	if (this.m_showHScroll)
		hoff = this.ps().C_SCROLLBAR_HEIGHT;

	// Add hScroll Height if needed	
	if (m_content.getRequiredControlWidth() >= (this.getSize().x - this.ps().C_SCROLLBAR_WIDTH) && this.getSize().x > 0)
	{
		hoff = this.ps().C_SCROLLBAR_HEIGHT;
	}

	// 2 pixels are added on top of content and scrollbar height, and 1 more after the block
	// scrolling area.
	int hght = this.m_content.getRequiredControlHeight() + hoff + 2;
	
	if(this.m_withblockscrolling)
		hght += m_blockScrollingArea.getSize().y + 1;
	
	hght = hght + this.m_mgdGridFunctionsHeight;
	
	// The result is never below the default control height.
	if(hght < ps().DEFAULT_CONTROL_HEIGHT)
		hght = ps().DEFAULT_CONTROL_HEIGHT;
	
	return hght;
}

	public void setMGDGridFunctionsHeight(int p_mgdHeight)
	{
		this.m_mgdGridFunctionsHeight = p_mgdHeight;
	}

	public void setInternalResizeId(boolean p_isPackMode)
	{
		// Re-entrant calls, for example from resizing the column lines, return at once.
		if (this.m_internalResizeMode)
			return;
		
		this.m_internalResizeMode = true;
		
		if (this.m_trColumns != null)
		{
		    // Column lines are resized before the base class recalculates its layout.
		    this.m_trColumns.resizeAllLines();
		}
		
		super.setInternalResizeId(p_isPackMode);
		
		this.m_internalResizeMode = false;
	}

	protected void reactOnContextMenuRequest(MouseEvent p_e, CIPanel p_controlObj)
	{
		if(this.m_oncontextmenumethod != null)
		{
	    	// Stores the click position relative to the clicked widget together with the panel, so
	    	// the model method can place its menu.
	    	Control comp = (Control) p_e.widget;
	    	Point p = comp.toControl(comp.toDisplay(p_e.x, p_e.y));
	    	this.m_csc.setContextMenuPosition(p_controlObj, p);	    	
	    	this.m_csc.invokeMethodInModel(this.m_oncontextmenumethod);
		}
		else
		{
			// Without a configured method the default context menu handling applies.
			super.reactOnContextMenuRequest(p_e,p_controlObj);
		}
	}
	
/******************************************************************************/

	/**
	 * @return Returns the m_bufferedSize.
	 */
	public int getActRowCount() 
	{
		// Returns the model's total size, not the number of visible rows.
		return m_bufferedSize;
	}	
	
	/**
	 * @return Returns the m_arrayprop.
	 */
	public String getArrayProperty() 
	{
		return m_arrayprop;
	}

	/**
	 * @return Returns the m_griddataprop.
	 */
	public String getGridDataProperty() 
	{
		return m_griddataprop;
	}

	/**
	 * @return Returns the m_rowcount.
	 */
	public int getRepeatCount() 
	{
		// Returns the configured row count from the attributes, not the measured one.
		return m_rowcount;
	}
	
	/**
	 * @return Returns the m_bufferedTopIndex.
	 */
	public int getTopIndex() 
	{
		// -1 until the first model has been received.
		return m_bufferedTopIndex;
	}
  
	public String getContextMenuMethod()
	{
		return null;
	}
	
	protected void reactOnKeyReleased(KeyEvent p_event)
	{
		// Key releases are only handled when a hotkey manager exists.
		if(m_hotkeyEnhancementManagement!=null)
		{
			this.m_hotkeyEnhancementManagement.reactOnKeyReleased(p_event);
		}
	}
	
	public void reactOnTraversControl(TraverseEvent p_event, ICIControlRepeatLineProvider m_control, boolean m_bckwd)
	{
		if(m_bckwd)
		{
			if(this.m_bwdtabkeyfilter != null)
			{
				String method = this.m_griddataprop+".items["+m_control.getRepeatIndex()+"]."+this.m_bwdtabkeymethod;
				this.m_csc.invokeMethodInModel(method);
			}
			else
			{
				// Without a filter the backward method runs only on the very first record:
				// topIndex 0 and repeat index 0.
				if(this.m_bufferedTopIndex==0 && m_control.getRepeatIndex() == 0 && this.m_bwdtabkeymethod != null)
				{
					String method = this.m_griddataprop+".items["+m_control.getRepeatIndex()+"]."+this.m_bwdtabkeymethod;
					this.m_csc.invokeMethodInModel(method);
				}
			}
		}
		else
		{
			if(this.m_fwdtabkeyfilter != null)
			{
				String method = this.m_griddataprop+".items["+m_control.getRepeatIndex()+"]."+this.m_fwdtabkeymethod;
				this.m_csc.invokeMethodInModel(method);
			}
			else
			{
				// Without a filter the forward method runs only on the last visible line of the
				// last page. Example: size 30 and thumb 10 need topIndex 20 and repeat index 9;
				// doit=false then cancels the normal traversal.
				if(this.m_bufferedTopIndex == (this.m_bufferedSize - this.m_vSlider.getThumb()) && m_control.getRepeatIndex() == (this.m_vSlider.getThumb()-1) && this.m_fwdtabkeymethod != null)
				{
					String method = this.m_griddataprop+".items["+m_control.getRepeatIndex()+"]."+this.m_fwdtabkeymethod;
					this.m_csc.invokeMethodInModel(method);
					p_event.doit = false;
				}
			}
		}
	}
	
	/**
	 * Returns Registered column definitions
	 * 
	 * @return
	 */
	public CITRColumnDefs getTrColumnDefs()
	{
		// Created on first request with the firstrowcolwidths setting; later calls return the same
		// instance.
		if(this.m_trColumns == null)
		{
			this.m_trColumns = new CITRColumnDefs();
			this.m_trColumns.setFirstRowColWidts(m_firstrowcolwidths);
		}
		return this.m_trColumns;
	}
	
	public boolean getWithBorder()
	{
		return this.m_withborder;
	}
	
	public void reactOnKeyPressed(CIPanel p_control, KeyEvent p_event, int p_keymodifier)
	{
		// Keys from panels that are not inside this table are ignored.
		if(!p_control.isParentOfThis(this))
		{
			return;
		}	
		
		// The column index within the row and the row index within m_content (headlines included)
		// locate the cell to move to.
		int controlindex = p_control.getIndexInParentContainer();
		CIPanel rowctrl = p_control.getParentControl();
		
		int rowindex = this.m_content.getIndexOfPanel(rowctrl);
		CIPanel nextrowctrl;
		CIPanel nextctrl;
		
		switch(p_event.keyCode)
		{
			case SWT.ARROW_UP:
				nextrowctrl = (CIPanel) this.m_content.getControlAt(rowindex-1);
				if(nextrowctrl!=null)
				{
					if(nextrowctrl instanceof ICIControlRepeatLineProvider)	
					{
						ICIControlRepeatLineProvider temp = (ICIControlRepeatLineProvider) nextrowctrl;										
						// A headline above is treated as no row, so arrow up scrolls the model
						// instead of entering it.
						if(temp.getRepeatIndex() < 0)
						{
							nextrowctrl = null;
						}
					}
				}
				
				if(nextrowctrl != null)
				{
					nextctrl = nextrowctrl.getControlAt(controlindex);
					if(nextctrl.canGetFocus())
						nextctrl.setControlFocus();
				}
				else
				{
					// At the top of the page the model is scrolled up one record unless it already
					// shows the first one.
					if(this.m_bufferedTopIndex > 0)
					{
						this.m_csc.setPropertyValue(this.m_topindexprop,""+(this.m_bufferedTopIndex-1));
						this.m_csc.refreshModel();
					}
				}
			break;
			case SWT.ARROW_DOWN:
				nextrowctrl = (CIPanel) this.m_content.getControlAt(rowindex+1);
				// Moving down stays inside the visible records. Example: 1 headline and thumb 10
				// make indices 1..10 data rows; from 10 the move scrolls the model by one instead,
				// unless topIndex already equals size - thumb.
				if(nextrowctrl != null && (rowindex + 1 < this.m_vSlider.getThumb() + this.m_headlineCount))
				{
					nextctrl = nextrowctrl.getControlAt(controlindex);
					if(nextctrl.canGetFocus())
						nextctrl.setControlFocus();
				}
				else
				{
					if(this.m_bufferedTopIndex < (this.m_bufferedSize - this.m_vSlider.getThumb()))
					{
						this.m_csc.setPropertyValue(this.m_topindexprop,""+(this.m_bufferedTopIndex+1));
						this.m_csc.refreshModel();
					}
				}
			break;
			case SWT.PAGE_UP:
				// Page up first jumps to the first data row of the page; only from there does it
				// scroll a page back, clamped to 0, and it does nothing at topIndex 0.
				if(rowindex > this.m_headlineCount)
				{
					nextrowctrl = (CIPanel) this.m_content.getControlAt(this.m_headlineCount);
					nextctrl = nextrowctrl.getControlAt(controlindex);
					if(nextctrl.canGetFocus())
						nextctrl.setControlFocus();					
				}
				else
				{
					if(this.m_bufferedTopIndex == 0)
					{
						return;
					}	
					else
					{
						int topindex = this.m_bufferedTopIndex - this.m_vSlider.getThumb();
						if(topindex < 0)
							topindex = 0;
						this.m_csc.setPropertyValue(this.m_topindexprop,""+topindex);
						this.m_csc.refreshModel();
					}
				}
			break;
			case SWT.PAGE_DOWN:
				// Page down first jumps to the last visible data row, at index thumb +
				// headlineCount - 1.
				if(rowindex < (this.m_vSlider.getThumb() + this.m_headlineCount -1))
				{
					nextrowctrl = (CIPanel) this.m_content.getControlAt(this.m_vSlider.getThumb() + this.m_headlineCount - 1);
					nextctrl = nextrowctrl.getControlAt(controlindex);
					if(nextctrl.canGetFocus())
						nextctrl.setControlFocus();					
				}
				else
				{
					// Scrolls one page, clamped so the last page is full. Example: topIndex 15,
					// thumb 10, size 30 gives 25, clamped to 20; size 5 gives -5, which is below
					// the current index, so nothing happens.
					int topindex = this.m_bufferedTopIndex + this.m_vSlider.getThumb();
					if((topindex + this.m_vSlider.getThumb()) > this.m_bufferedSize)
						topindex = this.m_bufferedSize - this.m_vSlider.getThumb();
					if(topindex < this.m_bufferedTopIndex)
						return;
					this.m_csc.setPropertyValue(this.m_topindexprop,""+topindex);
					this.m_csc.refreshModel();
				}
			break;
		}
		
	}

	public boolean withClipbaordAccess()
	{
		return this.m_clipboardaccess;
	}
	
	public void deselectAll() 
	{
		// Normalizes the selected rectangle so drags in any direction reset all cells, then marks
		// that nothing is selected.
		if(m_startColumn >= 0 && m_startRow >= 0)
		{
			int minColumn = m_startColumn;
			int maxColumn = m_lastSelectedColumn;
			
            if (m_startColumn > m_lastSelectedColumn)
            {
                minColumn = m_lastSelectedColumn;
                maxColumn = m_startColumn;
            }
            
			int minRow = m_startRow;
			int maxRow = m_lastSelectedRow;
            if (m_startRow > m_lastSelectedRow)
            {
                minRow = m_lastSelectedRow;
                maxRow = m_startRow;
            }
            
            for (int i = minRow; i <= maxRow; i++)
            {
                selectControls(true, i, minColumn, maxColumn, false);
            }  
            
            m_startColumn = -1;
            m_startRow = -1;
		}
	}
	
	public void reactOnPanelSelect(MouseEvent p_event, CIPanel p_panel)
	{
		// Only the first mouse button starts a selection.
		if(p_event.button > 1)
			return;
			
		m_isInSelectmode = true;
		
		// A new selection always clears the previous one first.
		deselectAll();

		m_startSelectPanel = p_panel;
		m_actSelectPanel = p_panel;
		
		CIPanel rowPanel = p_panel.getParentControl();
		int rowIndex = this.m_content.getIndexOfPanel(rowPanel);
		// For clicks outside a known row or on a headline, the start panel is stored but the row
		// and column stay -1, so nothing is selected.
		if(rowIndex < 0)
			return;
		
		// Rows of m_content are expected to be TRControl instances here.
		if(((TRControl)m_content.getControlAt(rowIndex)).getRepeatIndex() < 0)
		{
			return;
		}
		
		m_startColumn = p_panel.getIndexInParentContainer();
		m_startRow = rowIndex;
				
		m_lastSelectedColumn = m_startColumn;
		m_lastSelectedRow = m_startRow;
		
	    selectControls(true, m_startRow, m_startColumn, m_startColumn, true);
	}
	
	public void reactOnPanelSelectEnd(MouseEvent p_event)
	{
		if(!m_isInSelectmode)
			return;
		
		// A click that ends on the panel where it started leaves no highlighted cell behind.
		if(m_actSelectPanel == m_startSelectPanel)
			deselectAll();

		m_isInSelectmode = false;
	}
	
	public void reactOnPanelSelectMouseMove(MouseEvent p_event)
	{
		if(!m_isInSelectmode)
			return;

		// Walks up from the widget under the cursor to the nearest CIPanel, so hovering over a
		// child widget of a cell still finds that cell.
		Control cursorControl = this.getDisplay().getCursorControl();
		
		CIPanel controlPanel = null;
		while(cursorControl != null)
		{
		    if(cursorControl instanceof CIPanel)
		    {
		    	controlPanel = (CIPanel) cursorControl;
		    	break;
		    }
		    cursorControl = cursorControl.getParent();
		}
		
		if(controlPanel == null || !controlPanel.isParentOfThis(this))
			return;
		
		m_actSelectPanel = controlPanel;
		
		int colIndex = controlPanel.getIndexInParentContainer();
		CIPanel rowPanel = controlPanel.getParentControl();
		int rowIndex = this.m_content.getIndexOfPanel(rowPanel);
		if(rowIndex < 0)
			return;
		
		if(((TRControl)m_content.getControlAt(rowIndex)).getRepeatIndex() < 0)
		{
			return;
		}
		
		// The selection changes by whole rows: if the new row lies between start and last row, or
		// is the start row, the rectangle shrinks and the last row is reset; otherwise the new row
		// is highlighted. Example: start 2, last 5, cursor 4 resets row 5; cursor 6 highlights row
		// 6.
		if(m_lastSelectedRow != rowIndex)
		{
			/*
			 * Only previous and mouse position and start position could have
			 * same values, all other values must differ
			 */
			if(isBetween(m_startRow, m_lastSelectedRow, rowIndex) || m_startRow == rowIndex)
				selectControls(true, m_lastSelectedRow, m_startColumn, m_lastSelectedColumn, false);
			else
				selectControls(true, rowIndex, m_startColumn, m_lastSelectedColumn, true);
			
			m_lastSelectedRow = rowIndex;
		}
		
		// Columns follow the same rule, using the row range just updated above.
		if(m_lastSelectedColumn != colIndex)
		{
			/*
			 * Only previous and mouse position and start position could have
			 * same values, all other values must differ
			 */
			if(isBetween(m_startColumn, m_lastSelectedColumn, colIndex) || m_startColumn == colIndex)
				selectControls(false, m_lastSelectedColumn, m_startRow, m_lastSelectedRow, false);
			else
				selectControls(false, colIndex, m_startRow, m_lastSelectedRow, true);
			
			m_lastSelectedColumn = colIndex;
		}
	}

	/**
	 * Cells are joined with tabs and rows with carriage returns, without a trailing one; cells
	 * with null data are skipped without a tab. Example: a 2x2 block gives "a\tb\rc\td". Returns
	 * null when nothing is selected.
	 */
	public String getClipboardData()
	{
		String clipboardData = "";
		
		if(m_startColumn >= 0 && m_startRow >= 0)
		{
			int minRow = m_startRow;
			int maxRow = m_lastSelectedRow;
            if (m_startRow > m_lastSelectedRow)
            {
                minRow = m_lastSelectedRow;
                maxRow = m_startRow;
            }
            
			int minColumn = m_startColumn;
			int maxColumn = m_lastSelectedColumn;
			
            if (m_lastSelectedColumn < m_startColumn)
            {
                minColumn = m_lastSelectedColumn;
                maxColumn = m_startColumn;
            }
            
            for (int i = minRow; i <= maxRow; i++)
            {
    			CIPanel rowControl = (CIPanel) this.m_content.getControlAt(i);
    			if(rowControl == null)
    				continue;
    			boolean leading = false;
    			
    			for(int k = minColumn; k <= maxColumn; k++)
    			{    				
    				CIPanel panel = rowControl.getControlAt(k);
					if(panel.getClipboardData() == null)
    					continue;
    				if(leading)
    					clipboardData += "\t";
    				leading = true;
    				clipboardData += panel.getClipboardData();
    			}
                if (i != maxRow)
                	clipboardData += "\r";
            }  
            
            return clipboardData;
		}
		
		return null;
	}
	
	/**
	 * Inclusive range test in either order; isBetween(5, 2, 3) is true.
	 */
	private boolean isBetween(int startValue, int endValue, int value)
	{
		int min = startValue;
		int max = endValue;
		
		if(endValue < startValue)
		{
			max = startValue;
			min = endValue;
		}
		
	CILog.log(2, "ROWTABLEAREA2Control.isBetween(): min="+min+", max="+max+", test="+value);
		
		return (min <= value) && (value <= max);
	}
	
	/**
	 * With isRow, index is a row and from/to are columns; otherwise index is a column and from/to
	 * are rows. from and to may come in either order.
	 */
	private void selectControls(boolean isRow, int index, int from, int to, boolean selected)
	{
		int minIndex = from;
		int maxIndex = to;
		
		if(to < from)
		{
			maxIndex = from;
			minIndex = to;
		}

		if(isRow)
		{
			CIPanel rowControl = (CIPanel) this.m_content.getControlAt(index);
			if(rowControl == null)
				return;
			
			for(int k = minIndex; k <= maxIndex; k++)
			{    				
				CIPanel panel = rowControl.getControlAt(k);
				if(selected)
					panel.highlightControl();
				else
					panel.highlightReset();
			}
		}
		else
		{
			for(int k = minIndex; k <= maxIndex; k++)
			{   
				CIPanel rowPanel = (CIPanel) this.m_content.getControlAt(k);
				CIPanel panel = rowPanel.getControlAt(index);
				if(selected)
					panel.highlightControl();
				else
					panel.highlightReset();
			}
		}
	}
	
/*********************************************************************************************************************/
	private void buildBlockScrollingArea()
	{
		int yposScrollStatus;
		int yposButtons = 2; 		// Moves buttons from top bar 
		// Each child is built by feeding an attribute list through reactOnTagBegin and
		// reactOnTagEnd, as if it came from a tag.
		this.m_blockScrollingArea.setBackground(getBackground());
		
		this.m_blockScrollingStatus = new TEXTOUTControl(
								this.m_blockScrollingArea, 
								this.m_csc);
		this.m_blockScrollingArea.registerCIControl(m_blockScrollingStatus);
	
		SimpleAttributeList attribList = new SimpleAttributeList();
		// Status text shows the model property griddataprop+"SrollStatus", spelled as given.
		attribList.addAttribute("valueprop", this.m_griddataprop+"SrollStatus");
		attribList.addAttribute("width", "100%");
		attribList.addAttribute("textoutstyle", "border: 0; background-color: transparent");
		
		this.m_blockScrollingStatus.reactOnTagBegin(attribList);
		this.m_blockScrollingStatus.reactOnTagEnd();
	
		// yposScrollStatus collects the tallest child's height, which becomes the height of the
		// area.
		yposScrollStatus = m_blockScrollingStatus.getRequiredControlHeight();
						
		// Status text at x 80 and icons at x 60, 40, 20 and 0, from first page to last page.
		m_blockScrollingStatus.setLocation(80,yposButtons);
		m_blockScrollingStatus.setSize(
							this.m_blockScrollingStatus.getRequiredControlWidth(),
							this.m_blockScrollingStatus.getRequiredControlHeight());	
	
	//************** build page first button ************************************************ 
		
		this.m_blockScrollingTop = new ICONControl(
									this.m_blockScrollingArea, 
									this.m_csc);
		this.m_blockScrollingArea.registerCIControl(m_blockScrollingTop);
	
		attribList = new SimpleAttributeList();
		attribList.addAttribute("image", "../HTMLBasedGUI/images/scrollfirstpage.gif");
		attribList.addAttribute("imageinactive", "../HTMLBasedGUI/images/scrollfirstpageinactive.gif");
		attribList.addAttribute("method", this.m_griddataprop+".onFirstPage");
		// First-page and page-up icons share the onPageUpVis property; page-down and last-page
		// share onPageDownVis.
		attribList.addAttribute("visibleprop", this.m_griddataprop+".onPageUpVis");
		attribList.addAttribute("valign","bottom");
		
		this.m_blockScrollingTop.reactOnTagBegin(attribList);
		this.m_blockScrollingTop.reactOnTagEnd();
		
		if(yposScrollStatus < this.m_blockScrollingTop.getRequiredControlHeight())
			yposScrollStatus = this.m_blockScrollingTop.getRequiredControlHeight();
		
		this.m_blockScrollingTop.setBackground(getBackground());		
		this.m_blockScrollingTop.setLocation(60,yposButtons);
		this.m_blockScrollingTop.setSize(
							this.m_blockScrollingTop.getRequiredControlWidth(),
							this.m_blockScrollingTop.getRequiredControlHeight());
	
	//************** build page up button ************************************************ 
		
		this.m_blockScrollingUp = new ICONControl(
									this.m_blockScrollingArea, 
									this.m_csc);
		this.m_blockScrollingArea.registerCIControl(m_blockScrollingUp);
	
		attribList = new SimpleAttributeList();
		attribList.addAttribute("image", "../HTMLBasedGUI/images/scrollpageup.gif");
		attribList.addAttribute("imageinactive", "../HTMLBasedGUI/images/scrollpageupinactive.gif");
		attribList.addAttribute("method", this.m_griddataprop+".onPageUp");
		attribList.addAttribute("visibleprop", this.m_griddataprop+".onPageUpVis");
		attribList.addAttribute("valign","bottom");
		attribList.addAttribute("spanstyle", "background-color: transparent");
		
		this.m_blockScrollingUp.reactOnTagBegin(attribList);
		this.m_blockScrollingUp.reactOnTagEnd();
		
		if(yposScrollStatus < this.m_blockScrollingUp.getRequiredControlHeight())
			yposScrollStatus = this.m_blockScrollingUp.getRequiredControlHeight();
		
		this.m_blockScrollingUp.setLocation(40,yposButtons);
		this.m_blockScrollingUp.setSize(
							this.m_blockScrollingUp.getRequiredControlWidth(),
							this.m_blockScrollingUp.getRequiredControlHeight());
	
	//************** build page down button ************************************************ 
		
		this.m_blockScrollingDown = new ICONControl(
									this.m_blockScrollingArea, 
									this.m_csc);
		this.m_blockScrollingArea.registerCIControl(m_blockScrollingDown);
	
		attribList = new SimpleAttributeList();
		attribList.addAttribute("image", "../HTMLBasedGUI/images/scrollpagedown.gif");
		attribList.addAttribute("imageinactive", "../HTMLBasedGUI/images/scrollpagedowninactive.gif");
		attribList.addAttribute("method", this.m_griddataprop+".onPageDown");
		attribList.addAttribute("visibleprop", this.m_griddataprop+".onPageDownVis");
		attribList.addAttribute("valign","bottom");
		
		this.m_blockScrollingDown.reactOnTagBegin(attribList);
		this.m_blockScrollingDown.reactOnTagEnd();
		
		if(yposScrollStatus < this.m_blockScrollingDown.getRequiredControlHeight())
			yposScrollStatus = this.m_blockScrollingDown.getRequiredControlHeight();
		
		this.m_blockScrollingDown.setLocation(20,yposButtons);
		this.m_blockScrollingDown.setSize(
							this.m_blockScrollingDown.getRequiredControlWidth(),
							this.m_blockScrollingDown.getRequiredControlHeight());
	
	//************** build page last button ************************************************ 
		
		this.m_blockScrollingBottom = new ICONControl(
									this.m_blockScrollingArea, 
									this.m_csc);
		this.m_blockScrollingArea.registerCIControl(m_blockScrollingBottom);
	
		attribList = new SimpleAttributeList();
		attribList.addAttribute("image", "../HTMLBasedGUI/images/scrolllastpage.gif");
		attribList.addAttribute("imageinactive", "../HTMLBasedGUI/images/scrolllastpageinactive.gif");
		attribList.addAttribute("method", this.m_griddataprop+".onLastPage");
		attribList.addAttribute("visibleprop", this.m_griddataprop+".onPageDownVis");
		attribList.addAttribute("valign","bottom");
		
		this.m_blockScrollingBottom.reactOnTagBegin(attribList);
		this.m_blockScrollingBottom.reactOnTagEnd();
		
		if(yposScrollStatus < this.m_blockScrollingBottom.getRequiredControlHeight())
			yposScrollStatus = this.m_blockScrollingBottom.getRequiredControlHeight();
		
		this.m_blockScrollingBottom.setLocation(0,yposButtons);
		this.m_blockScrollingBottom.setSize(
							this.m_blockScrollingBottom.getRequiredControlWidth(),
							this.m_blockScrollingBottom.getRequiredControlHeight());
	
	//************** tune block scrolling area ************************************************
		
		this.m_blockScrollingArea.setSize(12,yposScrollStatus);	
	}

/*********************************************************************************************************************/
	/*
	 * Builds first, page up, page down and last touchpad slider buttons
	 */
	protected void buildTouchpadIcons()
	{
		// Any failure while creating the labels is passed to HandlesCheck with the shell and
		// navigation state.
		try
		{
			// Each label hands mouse down to the inherited handler and computes the new top index
			// on mouse up.
			this.m_touchpadFirst = new Label(this, SWT.NULL);
			this.m_touchpadFirst.setBackground(this.getBackground());
			this.m_touchpadFirst.setCursor(this.ps().CURSOR_HAND);
			this.m_touchpadFirst.setImage(this.ps().C_VSCROLLTOUCH_FIRST);
			this.m_touchpadFirst.addMouseListener(new DefaultMouseListener() {
				public void mouseDown(MouseEvent p_event) {
					reactOnMouseDown(p_event);
				}
				public void mouseUp(MouseEvent p_event) {
					reactOnMouseUpTouchpad(p_event);
				}
			});
			
			this.m_touchpadUp = new Label(this, SWT.NULL);
			this.m_touchpadUp.setBackground(this.getBackground());
			this.m_touchpadUp.setCursor(this.ps().CURSOR_HAND);
			this.m_touchpadUp.setImage(this.ps().C_VSCROLLTOUCH_PAGEUP);
			this.m_touchpadUp.addMouseListener(new DefaultMouseListener() {
				public void mouseDown(MouseEvent p_event) {
					reactOnMouseDown(p_event);
				}
				public void mouseUp(MouseEvent p_event) {
					reactOnMouseUpTouchpad(p_event);
				}
			});
					
			this.m_touchpadDown = new Label(this, SWT.NULL);
			this.m_touchpadDown.setBackground(this.getBackground());
			this.m_touchpadDown.setCursor(this.ps().CURSOR_HAND);
			this.m_touchpadDown.setImage(this.ps().C_VSCROLLTOUCH_PAGEDOWN);
			this.m_touchpadDown.addMouseListener(new DefaultMouseListener() {
				public void mouseDown(MouseEvent p_event) {
					reactOnMouseDown(p_event);
				}
				public void mouseUp(MouseEvent p_event) {
					reactOnMouseUpTouchpad(p_event);
				}
			});
					
			this.m_touchpadLast = new Label(this, SWT.NULL);
			this.m_touchpadLast.setBackground(this.getBackground());
			this.m_touchpadLast.setCursor(this.ps().CURSOR_HAND);
			this.m_touchpadLast.setImage(this.ps().C_VSCROLLTOUCH_LAST);
			this.m_touchpadLast.addMouseListener(new DefaultMouseListener() {
				public void mouseDown(MouseEvent p_event) {
					reactOnMouseDown(p_event);
				}
				public void mouseUp(MouseEvent p_event) {
					reactOnMouseUpTouchpad(p_event);
				}
			});	
		}
		catch(Throwable t)
		{
			HandlesCheck.detectHandleError(t,getShell(),this.m_csc);
		}
	}
	
	/**
	 * Button up event handler
	 * @param p_event
	 */
	protected void reactOnMouseUpTouchpad(MouseEvent p_event)
	{
		int topIndexNew;
		Label ctrl = (Label) p_event.widget;
		
		// The target index starts at the current top and is moved by one page (the slider thumb)
		// or set to either end.
		topIndexNew = this.m_bufferedTopIndex;
		
		if(ctrl == this.m_touchpadDown)
			topIndexNew+=this.m_vSlider.getThumb();
		if(ctrl == this.m_touchpadFirst)
			topIndexNew = 0;
		if(ctrl == this.m_touchpadLast)
			topIndexNew = this.m_bufferedSize - this.m_vSlider.getThumb();
		if(ctrl == this.m_touchpadUp)
			topIndexNew-=this.m_vSlider.getThumb(); 
		
		// Clamps to [0, size - thumb], upper bound first. Example: size 25, thumb 10, top 12: down
		// gives 22, clamped to 15; with size below thumb the result is 0.
		if(topIndexNew > (this.m_bufferedSize - this.m_vSlider.getThumb()))
		{				
			topIndexNew = this.m_bufferedSize - this.m_vSlider.getThumb();
		}
		if(topIndexNew < 0)
		{
			topIndexNew = 0;	
		}
		
		// The model is written and refreshed only when the index really changes.
		if(this.m_bufferedTopIndex != topIndexNew)
		{
			this.m_csc.setPropertyValue(this.m_topindexprop,""+topIndexNew);
			this.m_csc.refreshModel();
		}
	}
	
	/**
	 * In case of fast scroll handling, mouse up on scroll button has to be handled.
	 * The slider is forced to redraw and the control is laid out again.
	 * 
	 * @param p_event
	 */
	private void reactOnSliderMouseUp(MouseEvent p_event)
	{
		// Force slider redraw
		this.m_vSlider.setEnabled(false);
		// Toggling the enabled state forces the repaint; redrawControl then sets the enabled state
		// again through updateSliderStatus.
		this.m_vSlider.setEnabled(true);
		redrawControl();
	}
	
	/**
	 * Slider selection handler
	 */
	private void reactOnSliderSelection()
	{
		int selectedIndex = this.m_vSlider.getSelection();
		// The slider position is written as topIndex, and the model refreshed, only when it
		// differs from the buffered top index.
		if(this.m_bufferedTopIndex != selectedIndex)
		{
			this.m_csc.setPropertyValue(this.m_topindexprop,""+selectedIndex);
			this.m_csc.refreshModel();
		}
	}

	/**
	 * Slider scroll timer event handler
	 */
	public void reactOnCITimerCall()
	{
		this.reactOnSliderSelection();
	}
	
	/**
	 * Enables slider timer
	 * @param p_display
	 */
	private void enableVScrollTimer(Display p_display)
	{
		// An existing timer is stopped and reused; the first selection creates it with 400L.
		if(this.m_vScrollTimerControl != null)
		{
			this.m_vScrollTimerControl.stopTimer();
		}
		else
		{
			this.m_vScrollTimerControl = new CITimer(p_display,this,400L);
		}			
		this.m_vScrollTimerControl.startTimer();
	}
	
	/**
	 * Disables slider timer
	 */
	private void disableVScrollTimer()
	{
		if(this.m_vScrollTimerControl != null)
		{
			this.m_vScrollTimerControl.stopTimer();
			// The timer reference is dropped, so a later enableVScrollTimer creates a new one.
			this.m_vScrollTimerControl = null;		
		}
	}
	
	/**
	 * Disable slider timer before dispose
	 */
	public void dispose()
	{
		// The timer is stopped before the widgets go away, so no timer call reaches a disposed
		// control.
		disableVScrollTimer();
		super.dispose();
	}

/*********************************************************************************************************************/
/**
* Reads out attributes that are specific for this control.
*/
private void readAttributes() 
{		
	
	// Size and boolean attributes default to the current field values, string attributes to null.
	this.m_width = CISWTUtils.readSize(this.m_attributes,"width",this.m_width);
		
	this.m_height = CISWTUtils.readSize(this.m_attributes,"height",this.m_height);

	this.m_requiredheight = CISWTUtils.readInt(this.m_attributes,"requiredheight",this.m_requiredheight);
	
	this.m_griddataprop = CISWTUtils.readAttributeValue(this.m_attributes,"griddataprop",null);
	
	this.m_rowcount = CISWTUtils.readInt(this.m_attributes,"rowcount",this.m_rowcount);
	
	this.m_oncontextmenumethod = CISWTUtils.readAttributeValue(this.m_attributes,"oncontextmenumethod",null);
	
	// A style object is created even when tablestyle is absent; renderCIControl then reads its
	// background color.
	this.m_tablestyle = new SWTStyleInfo(CISWTUtils.readAttributeValue(this.m_attributes,"tablestyle",null));
	
	this.m_firstrowcolwidths = CISWTUtils.readBoolean(this.m_attributes,"firstrowcolwidths",this.m_firstrowcolwidths);
	
	this.m_withborder = CISWTUtils.readBoolean(this.m_attributes,"withborder",this.m_withborder);
	
	this.m_bwdtabkeyfilter = CISWTUtils.readAttributeValue(this.m_attributes,"bwdtabkeyfilter",null);
	this.m_bwdtabkeymethod = CISWTUtils.readAttributeValue(this.m_attributes,"bwdtabkeymethod",null);
	this.m_fwdtabkeyfilter = CISWTUtils.readAttributeValue(this.m_attributes,"fwdtabkeyfilter",null);
	this.m_fwdtabkeymethod = CISWTUtils.readAttributeValue(this.m_attributes,"fwdtabkeymethod",null);
	
	this.m_touchpadinput = CISWTUtils.readBoolean(this.m_attributes,"touchpadinput",this.m_touchpadinput);
	
	this.m_withblockscrolling = CISWTUtils.readBoolean(this.m_attributes,"withblockscrolling",this.m_withblockscrolling);
	
	// The hscroll attribute controls m_showHScroll.
	this.m_showHScroll = CISWTUtils.readBoolean(this.m_attributes,"hscroll",this.m_showHScroll);
					
	this.m_clipboardaccess = CISWTUtils.readBoolean(this.m_attributes,"clipboardaccess",this.m_clipboardaccess);
	
	this.m_hotkeys = CISWTUtils.readAttributeValue(this.m_attributes,"hotkeys",null);	
	
	this.m_darkbackground = CISWTUtils.readBoolean(this.m_attributes,"darkbackground",this.m_darkbackground);

	// The derived model property names depend on griddataprop, so they are built last.
	this.m_arrayprop = this.m_griddataprop+".items";
	this.m_topindexprop = this.m_griddataprop+".topIndex";
	this.m_maxindexprop = this.m_griddataprop+".size";
	this.m_rowcountprop = this.m_griddataprop+".rowCount";	
}

/**
 * Redraw TR columns if they are registered. But only if this method is called first time
 * this ResizeId. Otherwise return!
 */
private void redrawTRColumns()
{
	// TR columns are redrawn at most once per page resize id, however often layout runs.
	if(m_bufferedResizeId == m_csc.getCIPage().getResizeId())
	{
		return;
	}
	
	m_bufferedResizeId = m_csc.getCIPage().getResizeId();
	if(this.m_trColumns!= null)
	{
		Object[] tlist = this.m_trColumns.getRegisteredTR();
		
		// Every registered entry is expected to be a TRControl.
		for(int i = 0; i < tlist.length; i++)
		{
			((TRControl)tlist[i]).redrawControl();
		}
	}	
	
}

/**
 * Shrinks the content area when this control gets smaller.
 */
private void setContentSize(int p_x, int p_y, int p_width, int p_height)
{
		int width = 0;
		int height = 0;
		boolean sizechanged = false;
	
		// Columns are brought up to date before the required content width is read.
		redrawTRColumns();
				
		int reqwidth = this.m_content.getRequiredControlWidth();
		
		Rectangle cur_my_rect = this.getBounds();
		Rectangle cur_rect = this.m_content.getBounds();
		
		width = cur_rect.width;
		
		// The content only ever shrinks here, by the same amount as this control. Example: control
		// 500 to 450 with content 480 gives 430; if 440 is required, width stays 440 and only a
		// height change applies it.
		if(p_width < cur_my_rect.width)
		{
			width = cur_rect.width + (p_width - cur_my_rect.width);
			if(width < reqwidth) 
				width = reqwidth;
			else 
				sizechanged = true;
		}
	
		height = cur_rect.height;
		
		// A smaller height always reduces the content by the same amount, and the content is
		// resized.
		if(p_height < cur_my_rect.height)
		{
			height = cur_rect.height + (p_height - cur_my_rect.height);
			sizechanged = true;
		}
	
		if (sizechanged == true)
		{
				this.m_content.setSize(width,height);
		}
}
}
