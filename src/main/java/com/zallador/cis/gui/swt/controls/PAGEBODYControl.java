/*
 * Hosts a page's child controls in a CIContainer that sits inside a ScrolledComposite, keeps that
 * content at least as large as it requires, and can tile a background image across it.
 * renderCIControl must run first: it reads the attributes, then buildControl creates
 * m_scrolledComposite and m_content, which setBounds, redrawControl and the highlight methods all
 * use. On a resize, setBounds shrinks the content while the old bounds are still in place, and
 * redrawControl later stretches the content to fill the viewport. Both paths record the last size
 * they applied in m_bufferedContentSize, so m_content.setSize is called only when that size
 * changes.
 */
package com.zallador.cis.gui.swt.controls;

import com.zallador.cis.gui.swt.corecontrols.CIContainer;
import com.zallador.cis.gui.swt.corecontrols.CIRow;
import com.zallador.cis.gui.swt.corecontrols.CITRColumnDefs;
import com.zallador.cis.gui.swt.corecontrols.ICITRColumnDefsProvider;
import com.zallador.cis.gui.swt.util.CILog;
import com.zallador.cis.gui.swt.util.CISWTUtils;
import com.zallador.cis.gui.swt.util.CSC;
import com.zallador.cis.gui.swt.util.ICImageProvider;
import com.zallador.cis.gui.swt.util.SWTStyleInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class PAGEBODYControl extends CIRow implements ICITRColumnDefsProvider, ICImageProvider {
	/**
	 * Content container built by buildControl; it is the ScrolledComposite's content and the
	 * parent under which child controls are registered.
	 */
	protected CIContainer m_content;

	protected ScrolledComposite m_scrolledComposite;

	SWTStyleInfo m_pagebodystyle;

	/**
	 * Created lazily by getTrColumnDefs on first request.
	 */
	CITRColumnDefs m_trColumns = null;

	/*
	 * maintain client area
	 */
	Rectangle m_lastDimension;

	/**
	 * Set by buildControl from m_vscroll; redrawControl reserves room for the bar only while this
	 * is true.
	 */
	boolean m_showVScrollbar = true;

	boolean m_showHScrollbar = true;

	/**
	 * Horizontal distance added to the content's left padding in renderCIControl, zeroed when
	 * "horizdist" is false.
	 */
	int m_leftPadding = ps().C_PAGEBODY_DISTANCE;

	int m_rightPadding = ps().C_PAGEBODY_DISTANCE;

	/**
	 * Last size passed to m_content.setSize by either resize path, used to skip repeated calls
	 * with the same size.
	 */
	Rectangle m_bufferedContentSize;

	/**
	 * Insets the ScrolledComposite from this control's left edge, unlike m_leftPadding, which pads
	 * inside the content.
	 */
	int m_paddingleft = 0;

	int m_paddingright = 0;
	
	int m_paddingbottom = 0;

	int m_paddingtop = 0;

	boolean m_horizdist = true;

	/**
	 * Scroll mode read from "vscroll"; modes 2 and 4 create the composite without SWT.V_SCROLL.
	 */
	int m_vscroll;

	int m_hscroll;

	boolean m_takefullheight;

	/**
	 * Content client size last handled by redrawBackgroundImage; -1 guarantees the first call does
	 * not match.
	 */
	private int bufferedWidth = -1;
	private int bufferedHeight = -1;

	public PAGEBODYControl(Composite parent, CSC csc) {
		super(parent, csc);
		m_bufferedContentSize = new Rectangle(0, 0, 0, 0);
		// Uses the same -100 that getPreferredRowHeight returns.
		setRowHeight(-100);
		setBackground(parent.getBackground());
		
		// Seeds the last size so that redrawControl publishes the page pixel properties only when
		// the client area differs from it.
		m_lastDimension = getBounds();
	}

	public CITRColumnDefs getTrColumnDefs() {
		if (m_trColumns == null) {
			m_trColumns = new CITRColumnDefs();
		}
		return m_trColumns;
	}

	public boolean getWithBorder() {
		return false;
	}

	public void setBounds(Rectangle r) {
		// The content is resized before the superclass applies r, because setContentSize compares
		// against getBounds(), which still returns the old bounds.
		setContentSize(r.x, r.y, r.width, r.height);
		super.setBounds(r);
	}

	public void setBounds(int x, int y, int width, int height) {
		setContentSize(x, y, width, height);
		super.setBounds(x, y, width, height);
	}

	/**
	 * Example: client area 500x400 with paddingleft and paddingright 10 gives a 480x400 viewport;
	 * content needing 300x600 gets a vertical bar, so it is sized 480 minus the bar width across
	 * and raised from 400 to 600 in height.
	 */
	public void redrawControl() {
		int newXposition = 0;
		int requiredHeight = 0;
		
		Rectangle rect = getClientArea();
		Rectangle scrolledrectangle2;
		// Publishes pagePixelWidth/pagePixelHeight only when the client area's size has changed.
		if (m_lastDimension.width != rect.width || m_lastDimension.height != rect.height) {
			m_lastDimension = rect;
			m_csc.setPropertyValue("pagePixelWidth", m_lastDimension.width + "");
			m_csc.setPropertyValue("pagePixelHeight", m_lastDimension.height + "");
		}
		
		CILog.log(3, "PAGEBODYControl(" + hashCode() + ").redrawControl(): " + rect.x + "," + rect.y + "," + rect.width + "," + rect.height);
		CILog.log(3, "                                 m_leftPadding = " + m_leftPadding + ", m_paddingleft = " + m_paddingleft);
		CILog.log(3, "                                 m_rightPadding = " + m_rightPadding + ", m_paddingright = " + m_paddingright);
		CILog.log(3, "                                 m_scrolledComposite: 0,0," + rect.width + "," + rect.height);
		
		m_scrolledComposite.setBounds(m_paddingleft, 0, rect.width - (m_paddingleft + m_paddingright), rect.height);
		scrolledrectangle2 = m_scrolledComposite.getBounds();
		requiredHeight = scrolledrectangle2.height;
		newXposition = scrolledrectangle2.width;
		CILog.log(3, "                                 m_scrolledComposite.getClientArea(): " + scrolledrectangle2.x + "," + scrolledrectangle2.y + "," + scrolledrectangle2.width + "," + scrolledrectangle2.height);
		int requiredContentHeight = m_content.getRequiredControlHeight();
		int requiredContentWidth = m_content.getRequiredControlWidth();
		
		CILog.log(3, "                                 m_content.getRequiredControlWidth() = " + requiredContentWidth + "; getRequiredControlHeight=" + requiredContentHeight);
		int vScrollbarWidth = 0;
		int hScrollbarHeight = 0;
		// Scrollbar space is subtracted only when the content overflows in that direction and the
		// bar is enabled.
		if (requiredContentHeight > requiredHeight && m_showVScrollbar) {
			vScrollbarWidth = ps().C_SCROLLBAR_WIDTH;
		}
		if (requiredContentWidth > newXposition && m_showHScrollbar) {
			hScrollbarHeight = ps().C_SCROLLBAR_HEIGHT;
		}
		
		int newContentHeight = requiredHeight - hScrollbarHeight;
		int newContentWidth = newXposition - vScrollbarWidth;
		// The content fills the viewport but is never made smaller than its required size.
		if (newContentHeight < requiredContentHeight) {
			newContentHeight = requiredContentHeight;
		}
		if (newContentWidth < requiredContentWidth) {
			newContentWidth = requiredContentWidth;
		}
		m_scrolledComposite.setMinSize(requiredContentWidth, requiredContentHeight);
		// Skips setSize when the computed size equals the one already applied.
		if (m_bufferedContentSize.width != newContentWidth || m_bufferedContentSize.height != newContentHeight) {
			CILog.log(3, "                                 m_content : 0,0," + newContentWidth + "," + newContentHeight);
			m_content.setSize(newContentWidth, newContentHeight);
			m_bufferedContentSize.width = newContentWidth;
			m_bufferedContentSize.height = newContentHeight;
		}
		ScrollBar scrollbar = m_scrolledComposite.getVerticalBar();
		if (scrollbar != null) {
			// A page step scrolls one viewport height, and a line step scrolls 16 pixels.
			scrollbar.setPageIncrement(scrolledrectangle2.height);
			scrollbar.setIncrement(16);
		}
		// Children are laid out only after the content's size is final.
		m_content.sizeContent();
		
		// The client area may have changed, so the tiled image is rebuilt if its size differs.
		redrawBackgroundImage();
	}

	public int getRequiredRowHeight() {
		return 0;
	}

	public int getPreferredRowHeight() {
		return -100;
	}

	protected void renderCIControl() {
		super.renderCIControl();
		// Attributes are read before buildControl, which needs m_vscroll and m_hscroll, and the
		// style is applied after m_content exists.
		readAttributes();
		buildControl();
		redrawBackgroundImage();
		m_pagebodystyle.applyStyle(this);
		m_pagebodystyle.applyStyle(m_content);
		if (!m_horizdist) {
			m_leftPadding = 0;
			m_rightPadding = 0;
		}
		m_content.m_contentPaddingBottom = m_paddingbottom;
		// The content's horizontal padding is this row's own content padding plus the page body
		// distance.
		m_content.setContentPaddingLeft(m_contentPaddingLeft + m_leftPadding);
		m_content.setContentPaddingRight(m_contentPaddingRight + m_rightPadding);
		m_content.m_contentPaddingTop = m_paddingtop;
	}

	public void highlightControl() {
		m_content.highlightControl();
		super.highlightControl();
	}

	public void highlightReset() {
		super.highlightReset();
		m_content.highlightReset();
	}

	/**
	 * Builds SWT style flags from the scroll modes, then creates the composite and content with a
	 * null layout, so the content is positioned only by explicit setSize calls.
	 */
	private void buildControl() {
		int style = SWT.NONE;
		// scrolling modes 2 and 4 show no scrollbar
		switch (m_vscroll) {
		case 2:
			m_showVScrollbar = false;
			break;
		case 4:
			m_showVScrollbar = false;
			break;
		default:
			m_showVScrollbar = true;
			style = style | SWT.V_SCROLL;
			break;
		}
		switch (m_hscroll) {
		case 2:
			m_showHScrollbar = false;
			break;
		case 4:
			m_showHScrollbar = false;
			break;
		default:
			m_showHScrollbar = true;
			style = style | SWT.H_SCROLL;
			break;
		}
		m_scrolledComposite = new ScrolledComposite(this, style);
		m_scrolledComposite.setLayout(null);
		m_scrolledComposite.setBackground(getBackground());
		m_content = new CIContainer(m_scrolledComposite, m_csc);
		m_content.setBackground(getBackground());
		m_content.addMouseListener(m_mouseListener);
		// Drops onto the content are handled by this page body.
		m_content.setDropPanel(this);
		m_scrolledComposite.setContent(m_content);
		setCIControlForRegisterChilds(m_content, m_content);
	}

	/**
	 * Mouse-up events on the body trigger no action here.
	 */
	protected void reactOnMouseUp(MouseEvent mouseevent) {
	}

	private void readAttributes() {
		// Attributes with a default fall back to the field's current value when they are absent;
		// pagebodystyle becomes null in that case.
		m_vscroll = CISWTUtils.readScrolling(m_attributes, "vscroll");
		m_hscroll = CISWTUtils.readScrolling(m_attributes, "hscroll");
		m_horizdist = CISWTUtils.readBoolean(m_attributes, "horizdist", m_horizdist);
		m_paddingleft = CISWTUtils.readInt(m_attributes, "paddingleft", m_paddingleft);
		m_paddingright = CISWTUtils.readInt(m_attributes, "paddingright", m_paddingright);
		m_paddingbottom = CISWTUtils.readInt(m_attributes, "paddingbottom", m_paddingbottom);
		m_paddingtop =  CISWTUtils.readInt(m_attributes, "paddingtop", m_paddingtop);
		m_takefullheight = CISWTUtils.readBoolean(m_attributes, "takefullheight", m_takefullheight);
		m_pagebodystyle = new SWTStyleInfo(CISWTUtils.readAttributeValue(m_attributes, "pagebodystyle", null));
	}

	/**
	 * Only shrinking is applied here; growth is left to redrawControl. Example: a container going
	 * from 600 to 500 wide with 800-wide content gives 700; if 750 is required, the width is
	 * clamped to 750 and not marked dirty, though it is still applied if the height is dirty.
	 */
	private void setContentSize(int x, int y, int newContainerWidth, int newContainerHeight) {
		boolean flagDirtyWidth = false;
		boolean flagDirtyHeight = false;
		
		//only change the model size if the user has 
		//shrinked the size of the container
		
		int newContentWidth = 0;
		int newContentHeight = 0;
		
		int currentMinimumRequiredHeight = m_content.getRequiredControlHeight();
		int currentMinimumRequiredWidth = m_content.getRequiredControlWidth();
		
		Rectangle oldContainerSize = getBounds();
		Rectangle oldModelSize = m_content.getBounds();
		
		/*
		 * in horizontal direction nothing to do if the user
		 * has increased the container size in x
		 */
		newContentWidth = oldModelSize.width;
		if (newContainerWidth < oldContainerSize.width) {
			newContentWidth = oldModelSize.width + (newContainerWidth - oldContainerSize.width);
			
			//new model size is smaller then the
			//minimum size;use the
			//minimum size instead
			if (newContentWidth < currentMinimumRequiredWidth) {
				newContentWidth = currentMinimumRequiredWidth;
			} else {
				flagDirtyWidth = true;
			}
		}
	
		/*
		 * in vertical direction nothing to do if the user
		 * has increased the container size in y
		 */
		
		newContentHeight = oldModelSize.height;
		if (newContainerHeight < oldContainerSize.height) {

			//shrink in y
			newContentHeight = oldModelSize.height + (newContainerHeight - oldContainerSize.height);
			
			//new model size is smaller then the
			//minimum size;use the
			//minimum size instead
			if (newContentHeight < currentMinimumRequiredHeight) {
				newContentHeight = currentMinimumRequiredHeight;
			} else {
				flagDirtyHeight = true;
			}
		}
		
		if (flagDirtyWidth || flagDirtyHeight) {
			if (m_bufferedContentSize.width != newContentWidth || m_bufferedContentSize.height != newContentHeight) {
				CILog.log(3, "PAGEBODYControl(" + hashCode() + ").setContentSize(): width = " + newContentWidth + ", height = " + newContentHeight);
				m_content.setSize(newContentWidth, newContentHeight);
				m_bufferedContentSize.width = newContentWidth;
				m_bufferedContentSize.height = newContentHeight;
			}
		}
	}
	
	/**
	 * Returns early when no image path is styled, when the content's client size is unchanged, or
	 * when it is under 1 pixel. Any Throwable is logged, not rethrown.
	 */
	public void redrawBackgroundImage() {
		String strImagePath = "";
		int backgroundImagePosition = -1;
		int backgroundImageRepeat = -1;
		Image backgroundImage = null;
		Rectangle repeatedClientArea;

		
		try {
			if (m_pagebodystyle != null) {
				if (m_pagebodystyle.getBackgroundImagePath().length() > 0) {
					strImagePath = m_pagebodystyle.getBackgroundImagePath();
				    backgroundImagePosition = m_pagebodystyle.getBackgroundImagePosition();    
				    backgroundImageRepeat = m_pagebodystyle.getBackgroundImageRepeat(); 
				}
			}
			
			if (strImagePath.length() <= 0) {
				return;
			} else {
				// INHERIT_DEFAULT lets child controls that inherit their background show the
				// parent's image behind them.
				m_content.setBGImagePresent(true);
				m_content.setBackgroundMode(SWT.INHERIT_DEFAULT);
			}
			
			int availableWidth = m_content.getClientArea().width;
			int availableHeight = m_content.getClientArea().height;

			/*
			 * there is nothing new to do
			 */
			
			if (bufferedWidth == availableWidth && bufferedHeight == availableHeight) {
				return;
			} 
			
			// The size is recorded before the zero check, so an empty area is not retried until
			// the size changes.
			bufferedWidth = availableWidth;
			bufferedHeight = availableHeight;
			
			/*
			 * the image can't be expanded to zero
			 */
			
			if (availableWidth < 1 || availableHeight < 1) {
				return;
			}
			repeatedClientArea = new Rectangle(0, 0, availableWidth, availableHeight);
			
			/*
			 * the image can now be expanded to fit
			 * the client area
			 */
			backgroundImage = m_content.prepareRepeatedImage(strImagePath, backgroundImagePosition, backgroundImageRepeat, repeatedClientArea);
			
			/*
			 * make it the background image
			 */
			
			m_content.setBackgroundImage(backgroundImage);
		
		} catch (Throwable t) {
			CILog.log(0, "PAGEBODYControl.redrawBackgroundImage(): Error drawing background image." + t.getLocalizedMessage());
		}
	}
	
}
