package com.zallador.cis.gui.swt.corecontrols;

import com.zallador.cis.gui.swt.skin.SkinFactory;
import com.zallador.cis.gui.swt.util.CILog;
import com.zallador.cis.gui.swt.util.CISWTUtils;
import com.zallador.cis.gui.swt.util.HandlesCheck;
import com.zallador.cis.gui.swt.util.ICISWTConstants;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * 
 * CIPageContainer is a container for all pages. It is usually contained in a browser
 * @see com.zallador.cis.gui.swt.util.ICISWTConstants
 */
public class CIPageContainer implements ICISWTConstants {

	/**
	 * Maximal number of loaded pages (most recently used)
	 */

	public static final int CIPAGECONTAINER_MAXLOADEDPAGES = 10;

	CIPage m_page;

	ICIBrowser m_browser;

	Composite m_parent;

	Composite m_errorLayer;

	Label m_errorImage;

	boolean m_isInCIFrameset = false;

	boolean m_flagClearPreviousSession = false;

	int m_paddingBottom = 0;

	int m_paddingLeft = 0;

	int m_paddingRight = 0;

	int m_paddingTop = 0;

	int m_borderWidth = 0;

	Color m_borderColor = null;

	boolean m_withownborder = false;

	boolean m_isInErrorMode = false;

	String m_webappURL;

	String m_sessionid;

	String m_subsessionid;

	String m_modelid;

	boolean m_isPopup = false;

	String m_frameSetPageInitParams;

	String m_pageInitParams;

	// all already loaded pages, keyed by webapp URL, project and page name
	HashMap m_alreadyLoadedCIPages = new HashMap();

	/**
	 * Keys of cached pages that have been left, oldest first; a page leaves this list while shown,
	 * so it is never evicted as current.
	 */
	Vector m_couldDeletePage = new Vector();

	/**
	 * Cache limit: the browser's page buffer size when it is zero or more, otherwise 10, and 0 for
	 * good once a generated page is shown.
	 */
	int m_localMaxLoadPages;

	Browser m_htmlPageInPopup;

	boolean m_forcePageReload;

	boolean m_removeSubsession = false;

	/**
	 * constructor of the page container
	 * 
	 * @param parent
	 *            the parent composite
	 * @param br
	 *            control for the browser
	 * @param isPopup
	 */
	public CIPageContainer(Composite parent, ICIBrowser br, boolean isPopup) {
		m_parent = parent;
		m_browser = br;
		m_browser.registerCIPageContainer(this);
		m_isPopup = isPopup;
		m_parent.setBackground(SkinFactory.getInstance().getCISkin().C_XXXXX_COLOR_DARKBACKGROUND);

		m_forcePageReload = false;
		m_localMaxLoadPages = CIPAGECONTAINER_MAXLOADEDPAGES;
		// A negative buffer size keeps the default of 10; zero disables reuse.
		if (m_browser.getPageBufferSize() >= 0) {
			m_localMaxLoadPages = m_browser.getPageBufferSize();
		}

	}

	public void dispose() {
		dispose(false);
	}

	/**
	 * removes the sessions of the loaded pages
	 */
	public void dispose(boolean force) {
		CILog.log(2, "CIPageContainer.dispose()");
		/* invoke dispose only if a page exists */
		if (m_page != null) {
			try {
				for (Object o : m_alreadyLoadedCIPages.keySet()) {
					String key = o.toString();
					CIPage loadedPage = (CIPage) m_alreadyLoadedCIPages.get(key);
					if (m_isInCIFrameset) {
						// In a frameset the browser is told about every cached key.
						m_browser.disposedFrames(key);
					}
					// Sessions are removed when forced, or when the page is outside a frameset and
					// no subsession removal was requested.
					if (force || (!loadedPage.getIsInCIFrameSet() && !m_removeSubsession)) {
						loadedPage.getCSC().removeSession();
					}
				}
			} catch (Throwable e) {
				CILog.log(e);
			}
		}
	}

	/**
	 * The arguments are not used; the page sizes itself.
	 */
	public void setBounds(int x_pos, int y_pos, int width, int height) {
		if (m_page != null) {
			m_page.sizeContent();
		}
	}

	public void setPadding(int paddingBottom, int paddingLeft, int paddingRight, int paddingTop) {
		m_paddingBottom = paddingBottom;
		m_paddingLeft = paddingLeft;
		m_paddingRight = paddingRight;
		m_paddingTop = paddingTop;

		if (m_page != null) {
			// Here the page gets border width 0 and no own border, while the stored border fields
			// stay as they were.
			m_page.setPaddingAndBorder(m_paddingBottom, m_paddingLeft, m_paddingRight, m_paddingTop, 0, false,
					null);
		}
	}

	public void setPaddingAndBorder(int paddingBottom, int paddingLeft, int paddingRight, int paddingTop,
			int borderWidth, boolean withownborder, Color borderColor) {
		m_paddingBottom = paddingBottom;
		m_paddingLeft = paddingLeft;
		m_paddingRight = paddingRight;
		m_paddingTop = paddingTop;
		m_borderWidth = borderWidth;
		m_withownborder = withownborder;
		m_borderColor = borderColor;

		if (m_page != null) {
			m_page.setPaddingAndBorder(m_paddingBottom, m_paddingLeft, m_paddingRight, m_paddingTop,
					borderWidth, withownborder, borderColor);
		}
	}

	/**
	 * Decides whether showPage removes the old session when the session id changes.
	 */
	public void setFlagClearPreviousSession(boolean isContainedInFrameSet) {
		m_flagClearPreviousSession = isContainedInFrameSet;
	}

	public void setBorder(int borderWidth) {
		m_borderWidth = borderWidth;
	}

	public void setBorderColor(Color borderColor) {
		m_borderColor = borderColor;
	}

	/**
	 * @return the current page
	 */
	public CIPage getCurrentCIPage() {
		return m_page;
	}

	/**
	 * @return the parent composite
	 */
	public Composite getParent() {
		return m_parent;
	}

	/**
	 * 
	 * @param parent
	 */
	public void setParent(Composite parent) {
		m_parent = parent;
	}

	/**
	 * @return true if the page is in a cis frameset
	 */
	public boolean getInCIFrameset() {
		return m_isInCIFrameset;
	}

	/**
	 * tells the page container that a ci frameset is loaded into the browser
	 * 
	 * @param isCIFrameset
	 */
	public void setInCIFrameset(boolean isCIFrameset) {
		m_isInCIFrameset = isCIFrameset;
	}

	/**
	 * @return true if the page has its own border
	 */
	public boolean getWithownborder() {
		return m_withownborder;
	}

	/**
	 * @param flag
	 */
	public void setWithownborder(boolean flag) {
		m_withownborder = flag;
	}

	/**
	 * @return true if the container is loaded into a popup window
	 */
	public boolean getIsPopup() {
		return m_isPopup;
	}

	/**
	 * @return initial parameters which are passed to the server (if this page is loaded in a frameset)
	 */
	public String getFrameSetPageInitParams() {
		return m_frameSetPageInitParams;
	}

	/**
	 * sets the initial parameters for the server
	 * 
	 * @param params
	 */
	public void setFrameSetPageInitParams(String params) {
		m_frameSetPageInitParams = params;
	}

	/**
	 * resets the initial parameters, which are passed to the server
	 */
	public void resetParams() {
		setFrameSetPageInitParams(null);
	}

	/**
	 * 
	 * shows a page passed as an argument
	 * 
	 * @param webappURL
	 * @param project
	 * @param pageName
	 * @param sessionid
	 * @param subsessionid
	 * @param modelid
	 */
	public void showPage(String webappURL, String project, String pageName, String sessionid,
			String subsessionid, String modelid) {
		if (m_flagClearPreviousSession && m_sessionid != null && !m_sessionid.equals(sessionid)
				&& m_page != null) {
			try {
				m_page.getCSC().removeSession();
			} catch (Throwable e) {
				CILog.log(e);
			}
		}

		if (m_errorImage != null) {
			// Any error display from an earlier failed load is collapsed and hidden first.
			m_errorImage.setBounds(0, 0, 0, 0);
		}
		if (m_errorLayer != null) {
			m_errorLayer.setVisible(false);
		}

		// A forced reload empties the whole cache once; the flag resets so later calls reuse pages
		// again.
		if (m_forcePageReload) {
			removeAllPages();
			m_forcePageReload = false;
		}

		m_browser.setStatusText("loading <" + pageName + ">");

		CILog.log(2, "CIPageContainer.showPage(): called with webappURL="
				+ webappURL);
		CILog.log(2, "CIPageContainer.showPage(): called with project  ="
				+ project);
		CILog.log(2, "CIPageContainer.showPage(): called with pageName ="
				+ pageName);

		if (pageName != null && pageName.startsWith("..")) {
			// filename = ../model_name/folder/folder.../pagename[&param]
			CISWTUtils.PageAddress pa = CISWTUtils.determinePageAddress(pageName);
			// Project and page are replaced only when both parsed parts are non-empty.
			if (pa.project.length() > 0 && pa.pageName.length() > 0) {
				project = pa.project;
				pageName = pa.pageName;
				CILog
						.log(2, "CIPageContainer.showPage(): change project to "
								+ project);
				CILog.log(2, "CIPageContainer.showPage(): change pageName to "
						+ pageName);
			}
		}
		// disable reusage of generated GUIs
		if (isPageGenerated(pageName)) {
			// With a limit of 0 every later new page evicts one cached page first.
			m_localMaxLoadPages = 0;
		}

		int currentLoadedPages = 0;

		// if the pageToLoad is not the current one; activate new page

		if (m_page != null) {

			String urlmpp = m_webappURL + m_page.getCSC().getProject() + "/"
					+ m_page.getCSC().getPageName();
			// Each key appears only once so one eviction removes one page.
			boolean isCached = m_alreadyLoadedCIPages.containsValue(m_page);
			if (isCached && !m_couldDeletePage.contains(urlmpp)) {
				m_couldDeletePage.add(urlmpp);
			}
			CILog.log(2, "CIPageContainer.showPage(): m_page.getPageControl("
					+ m_page.getCSC().getPageName() + ").setVisible(false) 1");
			m_page.deactivate();
			if (!isCached) {
				m_page.disposePage();
			}
			if (m_browser.suppressPageRedraw()) {
				// Evictions take the first entry here, so the oldest page left becomes the next to
				// be disposed.
				m_browser.resetSuppressPageRedraw();
			}

		}

		m_webappURL = webappURL;
		m_sessionid = sessionid;
		m_subsessionid = subsessionid;
		m_modelid = modelid;
		m_pageInitParams = null;

		// important for passing an extra parameter to the page
		if (pageName != null) {
			int index = pageName.indexOf('&');
			if (index >= 0) {
				// For "a.html&x=1" the params become "x=1" and the name "a"; StartDynamicPage
				// names keep their full text for decoding.
				m_pageInitParams = pageName.substring(index + 1);
				if (!pageName.startsWith("StartDynamicPage")) {
					pageName = pageName.substring(0, index);
					if (pageName.endsWith(".html")) {
						// Drops the 5 characters of ".html".
						pageName = pageName.substring(0, pageName.length() - 5);
					}
				}
				CILog.log(3, "CIPageContainer.showPage(): pageInitParam = "
						+ m_pageInitParams);
			}
			if (pageName.startsWith("StartDynamicPage")) {
				pageName = CISWTUtils.decodeDynamicPageURL(pageName);
				CILog.log(3,
						"CIPageContainer.showPage(): StartDynamicPage - pageName = "
								+ pageName);
			}
		}

		// Page and frameset parameters are merged and stored back, so they pile up over calls:
		// page "p=1" and frameset "f=2" give "p=1&f=2" for both.
		if (m_browser.getCISServer()) {
			if (m_frameSetPageInitParams != null) {
				if (m_pageInitParams != null) {
					m_pageInitParams = m_pageInitParams + "&" + m_frameSetPageInitParams;
				} else {
					m_pageInitParams = m_frameSetPageInitParams;
				}

			}
			m_frameSetPageInitParams = m_pageInitParams;
		}

		m_isInErrorMode = false;

		String webAppProjPage = m_webappURL + project + "/" + pageName;
		m_page = (CIPage) m_alreadyLoadedCIPages.get(webAppProjPage);

		if (m_page == null) {
			try {
				// if the page is not in the pool, delete the first entry (not in use currently)

				if (m_alreadyLoadedCIPages.size() > 0
						&& m_alreadyLoadedCIPages.size() + 1 > m_localMaxLoadPages) {
					Enumeration e2 = m_couldDeletePage.elements();
					String toDeletePage = (String) e2.nextElement();
					CIPage deletePage = ((CIPage) (m_alreadyLoadedCIPages.get(toDeletePage)));
					m_alreadyLoadedCIPages.remove(toDeletePage);
					m_couldDeletePage.remove(toDeletePage);
					if (deletePage != null) {
						deletePage.disposePage();
						CILog.log(2, "CIPageContainer.showPage(): Remove Page: "
								+ toDeletePage);
					}

				}

				try {
					m_page = new CIPage(this, m_parent, m_webappURL, project, pageName, m_sessionid,
							m_subsessionid, m_modelid, m_browser);
				} catch (Throwable e) {
					HandlesCheck.detectHandleError(e, m_parent.getShell(), null);
					m_browser.setStatusText("Could not load Page!");
					return;
				}

				// On a failed page nothing is cached: a popup shows the page's ".html" in an
				// embedded browser, other containers show the error layer.
				if (!m_page.m_hasNoError) {
					if (m_page.getTopControl() != null) {
						m_page.getTopControl().setVisible(true);
						CILog
								.log(2,
										"CIPageContainer.showPage(): m_page.getTopControl("
												+ m_page.getCSC().getPageName() + ").setVisible(true) 1");
					}
					m_isInErrorMode = true;
					if (m_isPopup) {
						if (m_htmlPageInPopup == null) {
							m_htmlPageInPopup = new Browser(m_parent, SWT.NONE);
						}
						m_htmlPageInPopup.setVisible(true);
						m_htmlPageInPopup.setBounds(m_parent.getClientArea());

						m_htmlPageInPopup.setUrl(webAppProjPage + ".html");
						return;
					}
					drawErrorPage();

					m_browser.setStatusText("Could not load Page!");
					m_browser.refreshHandles();
					return;
				} else {
					if (m_page.getTopControl() != null) {
						CILog
								.log(2,
										"CIPageContainer.showPage(): m_page.getTopControl("
												+ m_page.getCSC().getPageName() + ").setVisible(false) 2");

						m_page.getTopControl().setVisible(false);
					}
					m_page.reactOnAllControlCreated();
				}
				m_page.setPaddingAndBorder(m_paddingBottom, m_paddingLeft, m_paddingRight, m_paddingTop,
						m_borderWidth, m_withownborder, m_borderColor);
				// Only successfully built pages enter the cache.
				m_alreadyLoadedCIPages.put(webAppProjPage, m_page);

				m_page.loadInitialPageData(m_pageInitParams);
			} catch (Exception e) {
				CILog.log(e);
				HandlesCheck.detectHandleErrorPage(e, m_page);
			}
		} else {
			CILog.log(2, "CIPageContainer.showPage(): Page is in buffer, reinitialize");
			// A buffered page is reused with the new session ids and only reconnects with the init
			// params instead of loading initial data.
			m_page.reinitalize(m_sessionid, m_subsessionid, m_modelid);
			m_page.activate();
			if (m_page.getTopControl() != null && m_page.getTopControl().getVisible()) {
				CILog.log(2, "CIPageContainer.showPage(): m_page.getTopControl("
						+ m_page.getCSC().getPageName() + ").setVisible(false) 3");
				m_page.getTopControl().setVisible(false);
			}

			m_page.getCSC().connectServerInit(m_pageInitParams);
			// recently used now:
			if (m_couldDeletePage.contains(webAppProjPage)) {
				m_couldDeletePage.remove(webAppProjPage);
			}
		}

		if (m_browser.getUseLoadingPage()) {
			//
			// Show loading text until the page is finished initializing
			//
			m_parent.update();
		}

		// Sizing before making the page visible.
		sizeContent();

		if (m_page.getTopControl() != null) {
			if (!(m_page.getTopControl().isDisposed())) {
				m_page.getTopControl().setVisible(true);
				CILog.log(2, "CIPageContainer.showPage(): m_page.getTopControl("
						+ m_page.getCSC().getPageName() + ").setVisible(true) 2");

				// The result is kept on the page so it knows whether first focus was set.
				boolean fs = m_page.getCSC().getFocusManager().setFocusFirstPriority();
				m_page.setFocusFirstTime(fs);
				CILog.log(2, "CIPageContainer.showPage():"
						+ " setFocusFirstPriority() topControl:"
						+ m_page.getCSC().getPageName() + " return value=" + fs);
			} else {
				CILog.log(2, "CIPageContainer.showPage(): m_page.getTopControl("
						+ m_page.getCSC().getPageName() + ") is disposed! ");

			}

		}
		m_browser.setStatusText("");
		m_browser.refreshHandles();
	}

	/**
	 * Generated pages are recognized only by this name prefix.
	 */
	public boolean isPageGenerated(String pageName) {
		return (pageName != null && pageName.startsWith("ZZZZZZZZGenerated"));
	}

	/**
	 * 
	 * shows a page within the current webapp URL, session and subsession
	 * 
	 * @param project
	 * @param iPageName
	 * @param id
	 *            the model id
	 */
	public void switchToPageInSameSubsession(String project, String iPageName, String id) {
		showPage(m_webappURL, project, iPageName, m_sessionid, m_subsessionid, id);
	}

	/**
	 * tells the browser to force the next page to be loaded even if it is already in the CIPagecontainer
	 * 
	 */
	public void forcePageReload() {
		m_forcePageReload = true;
	}

	/**
	 * sets the subsession flag which is evaluated when the container is disposed
	 * 
	 * @param removeSubsession
	 */
	public void setRemoveSubsession(boolean removeSubsession) {
		m_removeSubsession = removeSubsession;
	}

	/**
	 * refresh the model in the current page.
	 * 
	 * @param mayReconnect
	 *            the flag if reconnection is allowed
	 */
	public boolean refreshModel(boolean mayReconnect) {
		if (m_page == null) {
			CILog
					.log(2, "CIPageContainer.refreshModel(): m_page == null! "
							+ "- Should normally not happen");
			// Returns true when there is no page to refresh.
			return true;
		}
		return m_page.getCSC().refreshModel(mayReconnect);
	}

	public void invokeMethodInModel(String methodName) {
		if (m_page == null) {
			CILog.log(2,
					"CIPageContainer.invokeMethodInModel(): m_page == null! "
							+ "- Should normally not happen");
			return;
		}
		m_page.getCSC().invokeMethodInModel(methodName);
	}

	/**
	 * reacts to size changes of the parent composite or padding changes
	 */
	public void sizeContent() {
		if (m_page == null) {
			if (m_htmlPageInPopup != null && m_htmlPageInPopup.getVisible()) {
				m_htmlPageInPopup.setBounds(m_parent.getClientArea());
			}
			return;
		}

		if (m_parent.isDisposed()) {
			CILog.log(3, "CIPageContainer.sizeContentExecute(): parent is disposed !");
			return;
		}
		Rectangle r = m_parent.getClientArea();

		// avoid startup null sizes
		if (r.width <= 1 || r.height <= 1) {
			return;
		}
		CILog.log(3, "CIPageContainer.sizeContentExecute(): " + r.x + "," + r.y
				+ "," + r.width + "," + r.height);
		m_page.sizeContent();

	}

	/**
	 * removes all pages from the container
	 */
	public void removeAllPages() {

		// Disposes the current page as well; m_page becomes null, so the next showPage builds a
		// new page.
		for (CIPage aktPage : (Collection<CIPage>) m_alreadyLoadedCIPages.values()) {

			aktPage.disposePage();
		}
		m_alreadyLoadedCIPages.clear();
		m_couldDeletePage.clear();

		m_page = null;

	}

	/**
	 * sets the active page to invisible
	 */
	public void deactivate() {
		// In error mode the error layer is hidden instead of the page.
		if (m_errorImage != null && m_isInErrorMode) {
			if (m_errorLayer != null) {
				m_errorLayer.setVisible(false);
			}
			m_errorImage.setBounds(0, 0, 0, 0);
		} else {
			if (m_page != null) {
				m_page.deactivate();
			}
		}
	}

	/**
	 * Disposes the oldest left page; returns false when no left page is cached.
	 */
	public boolean removeOnePage() {
		if (m_alreadyLoadedCIPages.size() > 0 && m_couldDeletePage.size() > 0) {
			Enumeration e2 = m_couldDeletePage.elements();
			String toDeletePage = (String) e2.nextElement();
			CIPage deletePage = ((CIPage) (m_alreadyLoadedCIPages.get(toDeletePage)));
			m_alreadyLoadedCIPages.remove(toDeletePage);
			m_couldDeletePage.remove(toDeletePage);
			deletePage.disposePage();
			CILog.log(2, "CIPageContainer.showPage(): Remove Page: " + toDeletePage);
			return true;
		}
		return false;
	}

	/**
	 * Disposes left pages until one cached page remains; returns false when one or none is cached.
	 */
	public boolean removeAllPagesNotActive() {
		if (m_alreadyLoadedCIPages.size() > 1) {
			CIPage aktPage;
			int currentPageNumber = m_alreadyLoadedCIPages.size();
			String toDeletePage;
			Enumeration e2 = m_couldDeletePage.elements();
			while (currentPageNumber > 1) {

				// remove the page until only the active one exists
				toDeletePage = (String) m_couldDeletePage.firstElement();
				aktPage = ((CIPage) (m_alreadyLoadedCIPages.get(toDeletePage)));
				m_alreadyLoadedCIPages.remove(toDeletePage);
				m_couldDeletePage.remove(toDeletePage);
				aktPage.disposePage();

				currentPageNumber--;
				CILog.log(2, "CIPageContainer.showPage(): Remove Page: "
						+ toDeletePage);

			}
			return true;
		}
		return false;
	}

	/**
	 * when an error occurred during loading the page
	 * shows a predefined page with errors
	 */
	private void drawErrorPage() {
		// Runs later on the UI thread; the layer and image are made once and reused on later
		// errors.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					if (m_parent.isDisposed()) {
						return;
					}
					if (m_errorLayer == null) {
						m_errorLayer = new Composite(m_parent, SWT.DOUBLE_BUFFERED);
						m_errorLayer.setBackground(SkinFactory.getInstance().getCISkin().COLOR_BACKGROUND);
						// Keeps the error layer filling the parent on every resize.
						m_parent.addControlListener(new ControlAdapter() {
							public void controlResized(ControlEvent event) {
								if (m_errorLayer != null && !m_errorLayer.isDisposed()) {
									m_errorLayer.setBounds(m_parent.getClientArea());
								}
							}
						});

						m_errorLayer.addPaintListener(new PaintListener() {
							public void paintControl(PaintEvent e) {
								e.gc.setBackground(SkinFactory.getInstance().getCISkin().COLOR_BACKGROUND);
								e.gc.fillRectangle(m_errorLayer.getClientArea());
							}
						});
					}

					if (m_errorImage == null) {

						Image errorImage = CISWTUtils.loadClientImage("errormessage.jpg");
						m_errorImage = new Label(m_errorLayer, SWT.NONE);
						if (errorImage != null) {
							m_errorImage.setImage(errorImage);
						}

					}

					m_errorLayer.setBounds(m_parent.getClientArea());
					m_errorLayer.setVisible(true);
					// Puts the layer above all siblings so it covers the page area.
					m_errorLayer.moveAbove(null);
					// center the error label in the layer
					m_errorImage.pack();

					Point imgSize = m_errorImage.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					Rectangle pRect = m_errorLayer.getClientArea();
					// Centers the image: area 400 wide and image 100 wide give x 150; if the image
					// is larger than the area, the offset becomes 50.
					int x_pos = (pRect.width - imgSize.x) / 2;
					int y_pos = (pRect.height - imgSize.y) / 2;

					if (x_pos < 0) {
						x_pos = 50;
					}
					if (y_pos < 0) {
						y_pos = 50;
					}
					m_errorImage.setBounds(x_pos, y_pos, imgSize.x, imgSize.y);
				} catch (Throwable e) {
					if (m_page != null) {
						HandlesCheck.detectHandleError(e, m_parent.getShell(), m_page.getCSC());
					} else {
						CILog.log(e);
					}
				}

			}
		});
	}

}
