/*
 * Adapts CIBrowser for use inside an Eclipse editor: it selects the CIS_ECLIPSE skin at
 * construction and resizes its content on every control resize. Property and method calls from the
 * editor reach the current page through getCsc, and are dropped when there is no page container or
 * current page. Edits set a dirty flag and are relayed to an optional ICILayoutPainterEditor,
 * whose absence turns each notify method into a no-op. It also keeps a listener list for plugin
 * events and a container reserved for the next popup.
 */
package com.zallador.cis.gui.swt.corecontrols;

import com.zallador.cis.gui.swt.monitoring.CISWTPluginEvent;
import com.zallador.cis.gui.swt.monitoring.ICISWTPluginEventListener;
import com.zallador.cis.gui.swt.skin.SkinFactory;
import com.zallador.cis.gui.swt.util.CILog;
import com.zallador.cis.gui.swt.util.CSC;
import com.zallador.cis.gui.swt.util.DefaultControlListener;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

public class CIBrowserEclipsePlugin extends CIBrowser {
	
	/**
	 * Set by setEclipsePluginDirty and cleared only by clearDirty.
	 */
	boolean m_isDirty = false;
	
	private ICILayoutPainterEditor cILayoutPainterEditor = null;
	
	private ListenerList eventListeners;
	private Composite m_nextPopupContainer;
	
	public CIBrowserEclipsePlugin(Composite parent, String nativeFontString) {
		super(parent, nativeFontString, 2, 
				false, 
				false);
	
		SkinFactory skinfactory = SkinFactory.getInstance();
		// The skin is set up here through the factory because applyCISkin is overridden to do
		// nothing.
		skinfactory.setSkinSelected("CIS_ECLIPSE", false);
		skinfactory.reloadCISkinEclipse();
		
		// Every resize of the browser re-sizes its content.
		this.addControlListener(new DefaultControlListener() {
			public void controlResized(ControlEvent e) {
				CIBrowserEclipsePlugin.this.sizeContent();
			}
		});
		
		m_browserEclipsePlugin = this;
		
		eventListeners = new ListenerList();
		
	}
	
	public void sizeContent() {
		super.sizeContent();
		
		// the content is sized twice
		super.sizeContent();
	
	}
	

	/**
	 * Favorites are never stored here; the user always gets an error box.
	 */
	public void addFavorite(String p_pageID, String p_title) {
		MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
		mb.setMessage("It's not possibe, to set favorites in the EclipsePlugin");
		mb.open();
	}
	

	public void setCILayoutPainterEditor(
			ICILayoutPainterEditor cILayoutPainterEditor) {
		this.cILayoutPainterEditor = cILayoutPainterEditor;
	}
	
	public void setAdapterProperty(String name, String value) {
		CSC csc = getCsc();
		// Silently ignored when no current page provides a CSC.
		if (csc != null) csc.setPropertyValue(name, value);
	}

	public void sendAdapterMethod(String name,
			boolean suppressControlChangeEvent) {
		CSC csc = getCsc();
		if (csc != null) {
			try {
				csc.invokeMethodInModel(name, suppressControlChangeEvent);
			} catch (Throwable e) {
				// A failure counts as a session timeout only if "SessionTimeout" occurs anywhere in
				// its message; any other failure turns on file logging and is
				// logged, never rethrown.
				if (e.getMessage() != null && 
					e.getMessage().indexOf("SessionTimeout") >= 0) {
					sessionTimeout();
				} else {
					switchLoggingFileModeOn();
					CILog.log(e);
				}
			}
		}
	}
		
	/**
	 * Same as the two-argument form with control change events not suppressed.
	 */
	public void sendAdapterMethod(String name) {
		sendAdapterMethod(name, false);
	}
	
	/**
	 * Walks page container, then current page, then its CSC, returning null at the first missing
	 * link.
	 */
	public CSC getCsc() {
		if (m_ciPageContainer == null) return null;
		CIPage currentCIPage = m_ciPageContainer.getCurrentCIPage();
		if (currentCIPage == null) return null;
		CSC csc = currentCIPage.getCSC();
		return csc;
	}
	
	public boolean isDirty() {
		return m_isDirty;
	}
	public void clearDirty() {
		m_isDirty = false;
	}
	
	public void setEclipsePluginDirty() {
		m_isDirty = true;
		// Marks the editor input as changed so the editor can react.
		if (cILayoutPainterEditor != null) cILayoutPainterEditor.inputChanged();
	}
	
	public void notifyEclipsePluginRefreshAttributes() {
		if (cILayoutPainterEditor != null) cILayoutPainterEditor.refreshAttributes();
	}

	public void notifyEclipsePluginModelRefresh() {
		if (cILayoutPainterEditor != null) cILayoutPainterEditor.modelRefreshed();
	}


	public void notifyEclipsePluginSessionTimeout() {
		if (cILayoutPainterEditor != null) cILayoutPainterEditor.sessionTimeout();
	}


	protected void applyCISkin() {
	}


	/**
	 * Sets the focus to the first prioritized field of the current page.
	 */
	public boolean setFocus() {
		// Without a page container or a current page there is no field to focus.
		if (getCsc() == null) return false;
		// Asks the page's focus manager to focus the first-priority field, stores that result on
		// the page, then returns the stored flag.
		m_ciPageContainer.getCurrentCIPage().setFocusFirstTime(m_ciPageContainer.getCurrentCIPage().getCSC().getFocusManager().setFocusFirstPriority());
		return m_ciPageContainer.getCurrentCIPage().getFocusFirstTime();
	}

	public void addCISWTPluginEventListener(ICISWTPluginEventListener listener) {
		  // Assert.isNotNull throws an AssertionFailedException for a null listener.
		  Assert.isNotNull(listener, "Null argument.");
		  eventListeners.add(listener);
	}

	public void removeCISWTPluginEventListener(ICISWTPluginEventListener listener) {
		   Assert.isNotNull(listener, "Null argument.");
		   eventListeners.remove(listener);
	}

	public void fireEvent(Object source, int eventId) {
		  // Iterates over a snapshot array, and each listener receives its own new
		  // CISWTPluginEvent.
		  Object[] listeners = eventListeners.getListeners();
		  if (listeners != null && listeners.length > 0) {
			  for (int i = 0; i < listeners.length; i++) {
				  ((ICISWTPluginEventListener) listeners[i]).
				  				handleCISWTPluginEvent(new CISWTPluginEvent(source, eventId));
			  }
		  }
	}
	
	

	public void setNextPopupContainer(Composite container) {
		// Passing null clears the container, making hasNextPopupContainer false.
		m_nextPopupContainer = container;
	}

	public Composite getNextPopupContainer() {
		return m_nextPopupContainer;
	}
	
	public boolean hasNextPopupContainer() {
		return (m_nextPopupContainer != null);
	}

}
