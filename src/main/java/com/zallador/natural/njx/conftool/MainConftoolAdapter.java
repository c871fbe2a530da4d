/*
 * Runs the Natural for Ajax runtime tools start page as a server-side adapter with a side menu and
 * one embedded subpage. setOne and init build the menu for the current selection and load the
 * matching configuration or monitoring page into mysubpage, and menu clicks come back through
 * MainMenuItem to handleOnSelectMenuItem. The fields m_one, m_selectedMenuItem and mysubpage are
 * shared by menu building, page display and state saving, and m_one decides whether the Ajax
 * Configuration entry exists. serialize stores the selection, user data and subpage location under
 * one key, and deserialize rebuilds the menu and subpage from that record.
 */
package com.zallador.natural.njx.conftool;

import com.zallador.cis.bmobile.java.MenuInfo;
import com.zallador.cis.bmobile.java.MenuitemInfo;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.InteractionModel;
import com.zallador.cis.server.serialization.ISerAdapter;
import com.zallador.cis.server.util.SUBCISPAGEInfo;
import com.zallador.natural.njx.HaConnectionUtil;

public class MainConftoolAdapter extends Adapter {

    /**
     * Key for this adapter's state record in the serialization stream; it is built from the class
     * name so it stays apart from the entries written by super.serialize.
     */
    private static final String S_STATE = MainConftoolAdapter.class.getName() + ".state"; //$NON-NLS-1$
    private static final String PAGE_SESSION_CONFIGURATION = "njxsessionconfiguration.html"; //$NON-NLS-1$
    private static final String PAGE_LOGGING_CONFIGURATION = "njxloggingconfiguration.html"; //$NON-NLS-1$
    private static final String PAGE_AJAX_CONFIGURATION = "njxajaxconfiguration.html"; //$NON-NLS-1$
    private static final String PAGE_MONITORING_TOOL = "njxmonitoringtool.html"; //$NON-NLS-1$

    private String m_one;
    /**
     * Starts as CONFTOOL, so a first init with no other input shows the session configuration
     * page.
     */
    private MENUITEM m_selectedMenuItem = MENUITEM.CONFTOOL;
    private String m_initSelected;
    
    MenuInfo m_mymenu = new MenuInfo();
    String mysearch;
    String user;
    private SUBCISPAGEInfo mysubpage;
    private String m_licwarning;
    private boolean m_licwarningClosed = false;
    private String m_msgtype = "W";

    public MainConftoolAdapter() {
        super();
    }

    public String getOne() {
        return m_one;
    }

    /**
     * m_one is stored before init runs because buildMenu reads it to decide whether the Ajax
     * Configuration item is added.
     */
    public void setOne(String one) {
        this.m_one = one;
        init();

        // In high availability mode a warning is pushed to the browser through the invokeMethod
        // property after the page has been set up.
        if (HaConnectionUtil.isHA()) {
            getCISAddons().setPropertyValue("invokeMethod", "javascript:BM_showSystemMessageBS5('Updates in High Availability modus not supported.','warning')");
        }
    }

    public void setInitSelected(String selected) {
        m_initSelected = selected;
        // Bad or empty input falls back to LOGGING. For example "monitoring" becomes MONITORING,
        // while "foo" becomes LOGGING.
        m_selectedMenuItem = parseMenuItem(selected, MENUITEM.LOGGING);
    }

    public MenuInfo getMymenu() {
        return m_mymenu;
    }

    public void setMysearch(String mysearch) {
        this.mysearch = mysearch;
    }

    public String getMysearch() {
        return mysearch;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public SUBCISPAGEInfo getMysubpage() {
        return mysubpage;
    }

    public void setMysubpage(SUBCISPAGEInfo mysubpage) {
        this.mysubpage = mysubpage;
    }

    public String getLicwarning() {
        // After the user closes the warning, an empty string is returned so it is not shown again;
        // otherwise the text is read fresh on each call, and getText3 is used when getText2 yields
        // null.
        if (m_licwarningClosed) return "";
        m_licwarning = InteractionModel.getText2();
        if (m_licwarning == null)
            m_licwarning = InteractionModel.getText3();
        return m_licwarning;
    }
    
    public void onLicwarningClosed() {
        m_licwarningClosed = true;
    }

    public String getMsgtype() {
        return m_msgtype;
    }

    /**
     * Builds the menu with the current selection marked, then shows its page with clear set to
     * true, so a new subpage object replaces any earlier one.
     */
    public void init() {
        MENUITEM selectedMenuItem = m_selectedMenuItem;
        if (selectedMenuItem == null) {
            selectedMenuItem = parseMenuItem(m_initSelected, MENUITEM.CONFTOOL);
        }

        buildMenu(selectedMenuItem);
        showInternalPage(selectedMenuItem, true);
        m_initSelected = null;
    }

    private void buildMenu(MENUITEM selectedMenuItem) {

        // The menu is emptied first, so repeated calls from init and deserialize do not add
        // duplicate entries.
        m_mymenu.clear();
        
        MainMenuItem cisAjax = new MainMenuItem(MENUITEM.CONFTOOL, 1,2,
                MENUITEM.CONFTOOL == selectedMenuItem,
                "Session Configuration", "Session Configuration", "<i class='bi bi-sliders'></i>");
        m_mymenu.addItem(cisAjax);
        
        MainMenuItem njxLogging = new MainMenuItem(MENUITEM.LOGGING, 1,2,  
                MENUITEM.LOGGING == selectedMenuItem,
                "Logging Configuration", "Logging Configuration", "<i class='bi bi-file-text'></i>");
        m_mymenu.addItem(njxLogging);

        // When m_one is "true" (case-insensitive) the Ajax Configuration entry is left out;
        // normalizeStatefulMenuItem applies the same rule so CISCONFIG cannot stay selected.
        if (!"true".equalsIgnoreCase(m_one)) {
            MainMenuItem cisConfig = new MainMenuItem(MENUITEM.CISCONFIG, 1,2,
                    MENUITEM.CISCONFIG == selectedMenuItem,
                    "Ajax Configuration", "Ajax Configuration", "<i class='bi bi-wrench-adjustable-circle'></i>");
            m_mymenu.addItem(cisConfig);
        }

        MainMenuItem monitoringTool = new MainMenuItem(MENUITEM.MONITORING, 1,2,
                MENUITEM.MONITORING == selectedMenuItem,
                "Monitoring Tool", "Monitoring Tool", "<i class='bi bi-speedometer'></i>");
        m_mymenu.addItem(monitoringTool);

        MainMenuItem responsiveLogonPage = new MainMenuItem(MENUITEM.RLOGIN, 1,2,
                MENUITEM.RLOGIN == selectedMenuItem,
                "Responsive Logon Page", "Responsive Logon Page", "<i class='bi bi-door-open'></i>");
        m_mymenu.addItem(responsiveLogonPage);
        
        MainMenuItem logonPage = new MainMenuItem(MENUITEM.LOGIN, 1,2,
                MENUITEM.LOGIN == selectedMenuItem,
                "Logon Page", "Logon Page", "<i class='bi bi-door-open-fill'></i>");
        m_mymenu.addItem(logonPage);
        
        MainMenuItem logout = new MainMenuItem(MENUITEM.LOGOUT, 1,2,
                MENUITEM.LOGOUT == selectedMenuItem,
                "Logout", "Logout", "<i class='bi-box-arrow-right'></i>");
        m_mymenu.addItem(logout);

        
        // Stores the selection as given, without normalizing it; showInternalPage later replaces
        // it with the normalized item.
        m_selectedMenuItem = selectedMenuItem;
    }
    
    private MENUITEM parseMenuItem(String selected, MENUITEM defaultValue) {
        if (selected == null || selected.length() == 0) {
            return defaultValue;
        }

        try {
            // The input is upper-cased before lookup, so "logging" and "Logging" both match
            // LOGGING; unknown names throw IllegalArgumentException and get the default.
            return MENUITEM.valueOf(selected.toUpperCase());
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * Only the four page-showing items have their own page; any other item falls into the default
     * and gets the session configuration page.
     */
    private String getInternalPageForMenuItem(MENUITEM selectedMenuItem) {
        switch (selectedMenuItem) {
        case LOGGING:
            return PAGE_LOGGING_CONFIGURATION;
        case CISCONFIG:
            return PAGE_AJAX_CONFIGURATION;
        case MONITORING:
            return PAGE_MONITORING_TOOL;
        case CONFTOOL:
        default:
            return PAGE_SESSION_CONFIGURATION;
        }
    }
    
    /**
     * Turns a selection into one that stands for a visible subpage. RLOGIN, LOGIN and LOGOUT show
     * no subpage here, and CISCONFIG is not offered when m_one is "true", so these become
     * CONFTOOL, as does null.
     */
    private MENUITEM normalizeStatefulMenuItem(MENUITEM item) {
        if (item == null) {
            return MENUITEM.CONFTOOL;
        }

        switch (item) {
        case RLOGIN:
        case LOGIN:
        case LOGOUT:
            return MENUITEM.CONFTOOL;
        case CISCONFIG:
            return "true".equalsIgnoreCase(m_one) ? MENUITEM.CONFTOOL : item;
        default:
            return item;
        }
    }

    private void showInternalPage(MENUITEM menuItem, boolean clear) {
        MENUITEM normalizedMenuItem = normalizeStatefulMenuItem(menuItem);
        String selectedPage = getInternalPageForMenuItem(normalizedMenuItem);

        // Menu clicks pass clear as false and reuse the existing subpage object; init passes true
        // to start with a new one.
        if (clear || mysubpage == null) {
            mysubpage = new SUBCISPAGEInfo();
        }

        mysubpage.showPage(selectedPage);
        // For example, selecting LOGGING loads njxloggingconfiguration.html and includes the
        // adapter for "/njxruntimetools/njxloggingconfiguration.html".
        includeAdapterInResponse("/njxruntimetools/" + selectedPage, true);
        m_selectedMenuItem = normalizedMenuItem;
    }

    private void restoreSubpage(ReadonlyAdapterState state) {
        String page = state != null ? state.getString("subpage") : null;
        // With no saved page name, the subpage is rebuilt from the already restored selection
        // instead.
        if (page == null || page.length() == 0) {
            showInternalPage(m_selectedMenuItem, true);
            return;
        }

        mysubpage = new SUBCISPAGEInfo();
        String subsession = state.getString("subsessionId");
        String pageId = state.getString("subpageId");

        // Picks a showPage variant by which saved ids are non-empty. For example, subsession "s1"
        // with an empty page id uses the two-argument different-subsession call, and both ids
        // empty uses plain showPage.
        if (subsession != null && subsession.length() > 0 && pageId != null && pageId.length() > 0) {
            mysubpage.showPageInDifferentSubsession(subsession, page, pageId);
        } else if (subsession != null && subsession.length() > 0) {
            mysubpage.showPageInDifferentSubsession(subsession, page);
        } else if (pageId != null && pageId.length() > 0) {
            mysubpage.showPage(page, pageId);
        } else {
            mysubpage.showPage(page);
        }

        // Only pages named njx….html get the adapter include; for example
        // "njxajaxconfiguration.html" passes, while a page outside that pattern is shown without
        // it.
        if (page.startsWith("njx") && page.endsWith(".html")) { //$NON-NLS-1$ //$NON-NLS-2$
            includeAdapterInResponse("/njxruntimetools/" + page, true);
        }
    }

    public void serialize(ISerAdapter stream) {
        super.serialize(stream);

        ReadonlyAdapterState state = new ReadonlyAdapterState();
        state.put("one", m_one); //$NON-NLS-1$
        // The normalized name is saved, so a restore never lands on a logon or logout item or on
        // an Ajax item that is hidden.
        state.put("selectedMenuItem", normalizeStatefulMenuItem(m_selectedMenuItem).name()); //$NON-NLS-1$
        state.put("mysearch", mysearch); //$NON-NLS-1$
        state.put("user", user); //$NON-NLS-1$
        state.put("licwarningClosed", m_licwarningClosed); //$NON-NLS-1$
        // Subpage fields are written only when a subpage exists; otherwise restoreSubpage sees no
        // page and rebuilds it from the selection.
        if (mysubpage != null) {
            state.put("subpage", mysubpage.getPage()); //$NON-NLS-1$
            state.put("subpageId", mysubpage.getPageId()); //$NON-NLS-1$
            state.put("subsessionId", mysubpage.getSubsessionId()); //$NON-NLS-1$
        }

        stream.addSerializableAdapterContent(S_STATE, state);
    }

    public void deserialize(ISerAdapter stream) {
        super.deserialize(stream);

        ReadonlyAdapterState state = (ReadonlyAdapterState) stream.getSerializableAdapterContent(S_STATE);
        // Without a saved record the adapter keeps its current field values and does not rebuild
        // the menu.
        if (state == null) {
            return;
        }

        m_one = state.getString("one"); //$NON-NLS-1$
        mysearch = state.getString("mysearch"); //$NON-NLS-1$
        user = state.getString("user"); //$NON-NLS-1$
        m_licwarningClosed = state.getBoolean("licwarningClosed", false); //$NON-NLS-1$
        // Fields are restored before buildMenu because it reads m_one, and restoreSubpage runs
        // last so it can fall back to the restored selection.
        m_selectedMenuItem = normalizeStatefulMenuItem(parseMenuItem(state.getString("selectedMenuItem"), MENUITEM.CONFTOOL)); //$NON-NLS-1$
        buildMenu(m_selectedMenuItem);
        restoreSubpage(state);
    }

    public void reactOnDataTransferStart() {
        super.reactOnDataTransferStart();
    }

    public void reactOnDataTransferEnd() {
        super.reactOnDataTransferEnd();
    }

    public void reactOnDataCollectionStart() {
        super.reactOnDataCollectionStart();
    }

    public void reactOnDataCollectionEnd() {
        super.reactOnDataCollectionEnd();
    }

    /* ---------------------------------------------------------------------------
     * Menu items (selecting an item shows a subpage, opens a logon page in a
     * new window or logs out)
     * --------------------------------------------------------------------------— */
    enum MENUITEM { CONFTOOL, LOGGING, CISCONFIG, MONITORING, RLOGIN, LOGIN, LOGOUT }

    /**
     * Each entry carries its enum value, so the selection callback from the menu framework can be
     * routed to the outer handleOnSelectMenuItem.
     */
    public class MainMenuItem extends MenuitemInfo {
        private MENUITEM m_item;

        public MainMenuItem(MENUITEM menuItem, int menuStyle, int itemStyle, boolean selected, String item, String name, String icon) {
            super(menuStyle, itemStyle, selected, item, name, icon);
            this.m_item = menuItem;
        }

        public void onSelectMenuItem() {
            super.onSelectMenuItem();
            
            handleOnSelectMenuItem(m_item);
        }
    }

    /**
     * Shows the subpage, opens the page or logs out as requested by the selected menu item.
     * @param item the selected menu item
     */
    void handleOnSelectMenuItem(MENUITEM item) {
        // The four page items replace the shown subpage; the logon items open a separate window
        // and leave the current subpage as it is.
        switch (item) {
        case LOGGING:
            showInternalPage(MENUITEM.LOGGING, false);
            break;
        
        case CISCONFIG:
            showInternalPage(MENUITEM.CISCONFIG, false);
            break;
        
        case MONITORING:
            showInternalPage(MENUITEM.MONITORING, false);
            break;

        case CONFTOOL:
            showInternalPage(MENUITEM.CONFTOOL, false);
            break;
            
        case RLOGIN:
            openCISPageInNewWindow("/cisnatural/NatLogonR.html", "Responsive Logon Page");
            break;
        
        case LOGIN:
            openCISPageInNewWindow("/cisnatural/NatLogon.html", "Logon Page");
            break;
        
        case LOGOUT:
            // The HTTP session is invalidated before the redirect URL is built from the same
            // request.
            findHttpServletRequest().getSession().invalidate();
            // Replaces the first "Connector" in the request URL with the StartCISPage path that
            // reopens the runtime tools main page, so a URL ending in "/Connector" becomes one
            // ending in
            // "/StartCISPage?PAGEURL=/njxruntimetools/njxruntimetoolsmain.html&POPUPTITLE=…".
            String url = findHttpServletRequest().getRequestURL().toString().replaceFirst("Connector", "StartCISPage?PAGEURL=/njxruntimetools/njxruntimetoolsmain.html&POPUPTITLE=Natural for Ajax RuntimeTools");
            // The browser is asked to run redirectWithWait with that URL and the argument 3.
            getCISAddons().setPropertyValue("invokeMethod", "javascript: redirectWithWait('" + url + "',3)");
            break;
            
        default:
            break;
        }
    }

}
