/*
 * Backs a session-editing page with five tabs: setNjxSession keeps the given session as the
 * original and edits the session that its getNwoSession returns, while onValidate fills per-field
 * status strings and tab captions that the page reads through the getters. Save copies edits into
 * the original only after validation passes and hasChanges reports a difference, then marks it
 * MODIFY. Cancel puts the original back and marks it DIRTY, and both return to the
 * njxsessionconfiguration page. Back and the modal handlers choose between these paths, showing or
 * hiding modals by setting the invokeMethod property. Between requests, serialize stores the
 * session's id and id number plus captions and statuses, and deserialize finds the session again
 * in freshly built settings.
 */
package com.zallador.natural.njx.conftool;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.serialization.ISerAdapter;
import com.zallador.natural.njx.HaConnectionUtil;

import java.util.List;

public class EditSessionAdapter extends Adapter {

    /**
     * Key under which serialize stores and deserialize reads this adapter's state; it is built
     * from the class name, so it does not collide with other adapters' content.
     */
    private static final String S_STATE = EditSessionAdapter.class.getName() + ".state";

    /**
     * Markup appended to a tab caption by onValidate when a field on that tab fails, e.g. an
     * unparsable port turns "Natural Connection" into that text followed by this icon markup.
     */
    private static final String TAB_ERORRMARKER = "&nbsp;&nbsp;<i class='text-danger bi bi-exclamation-circle'></i>";
    private static final String TABNAME1 = "General";
    private static final String TABNAME2 = "Natural Connection";
    private static final String TABNAME3 = "Authentication";
    private static final String TABNAME4 = "Natural Application";
    private static final String TABNAME5 = "Web I/O Pages";

    /**
     * Session passed to setNjxSession; onSave and onCancel move it back into m_njxSession and set
     * this field to null.
     */
    private NjxSession m_originalNjxSession;
    /**
     * Session the page edits; after save or cancel it again holds the original.
     */
    private NjxSession m_njxSession;

    private String m_tabName1;

    private String m_tabName2;

    private String m_tabName3;

    private String m_tabName4;

    private String m_tabName5;

    /**
     * Each status is null when its field passed and "ERROR" when onValidate rejected it; getValid
     * and the page read them.
     */
    private String m_statusId;
    private String m_statusServer;
    private String m_statusPort;
    private String m_statusUserId;
    private String m_statusPwd;
    private String m_statusScreenRows;
    private String m_statusScreenColumns;
    private String m_statusNatTimeout;

    /**
     * Settings used by findSession and by the session ID check in onValidate; deserialize replaces
     * them on every request.
     */
    private NjxSettings m_njxSettings;

    public String getStatusScreenColumns() {
        return m_statusScreenColumns;
    }

    public void setStatusScreenColumns(String statusScreenColumns) {
        m_statusScreenColumns = statusScreenColumns;
    }

    public String getStatusScreenRows() {
        return m_statusScreenRows;
    }

    public void setStatusScreenRows(String statusScreenRows) {
        m_statusScreenRows = statusScreenRows;
    }

    /**
     * @return the statusPwd
     */
    public String getStatusPwd() {
        return m_statusPwd;
    }

    /**
     * @param statusPwd the statusPwd to set
     */
    public void setStatusPwd(String statusPwd) {
        m_statusPwd = statusPwd;
    }

    /**
     * @return the statusUserId
     */
    public String getStatusUserId() {
        return m_statusUserId;
    }

    /**
     * @param statusUserId the statusUserId to set
     */
    public void setStatusUserId(String statusUserId) {
        m_statusUserId = statusUserId;
    }

    /**
     * @return the statusPort
     */
    public String getStatusPort() {
        return m_statusPort;
    }

    /**
     * @param statusPort the statusPort to set
     */
    public void setStatusPort(String statusPort) {
        m_statusPort = statusPort;
    }

    /**
     * @return the statusNatTimeout
     */
    public String getStatusNatTimeout() {
        return m_statusNatTimeout;
    }

    /**
     * @param statusNatTimeout the statusNatTimeout to set
     */
    public void setStatusNatTimeout(String statusNatTimeout) {
        m_statusNatTimeout = statusNatTimeout;
    }

    /**
     * @return the statusServer
     */
    public String getStatusServer() {
        return m_statusServer;
    }

    /**
     * @param statusServer the statusServer to set
     */
    public void setStatusServer(String statusServer) {
        m_statusServer = statusServer;
    }

    /**
     * @return the statusId
     */
    public String getStatusId() {
        return m_statusId;
    }

    /**
     * @param statusId the statusId to set
     */
    public void setStatusId(String statusId) {
        m_statusId = statusId;
    }

    public String getTabName1() {
        return m_tabName1;
    }

    public void setTabName1(String tabName1) {
        m_tabName1 = tabName1;
    }

    public String getTabName2() {
        return m_tabName2;
    }

    public void setTabName2(String tabName2) {
        m_tabName2 = tabName2;
    }

    public String getTabName3() {
        return m_tabName3;
    }

    public void setTabName3(String tabName3) {
        m_tabName3 = tabName3;
    }

    public String getTabName4() {
        return m_tabName4;
    }

    public void setTabName4(String tabName4) {
        m_tabName4 = tabName4;
    }

    public String getTabName5() {
        return m_tabName5;
    }

    public void setTabName5(String tabName5) {
        m_tabName5 = tabName5;
    }

    /**
     * @return True if everything is OK!
     */
    public boolean getValid() {
        // Null statuses count as valid because equalsIgnoreCase(null) is false; e.g. all null
        // except statusPort "error" gives false, since the comparison ignores case.
        return ((!"ERROR".equalsIgnoreCase(m_statusId))
                && (!"ERROR".equalsIgnoreCase(m_statusServer))
                && (!"ERROR".equalsIgnoreCase(m_statusPort))
                && (!"ERROR".equalsIgnoreCase(m_statusNatTimeout))
                && (!"ERROR".equalsIgnoreCase(m_statusUserId))
                && (!"ERROR".equalsIgnoreCase(m_statusPwd))
                && (!"ERROR".equalsIgnoreCase(m_statusScreenRows)) 
                && (!"ERROR".equalsIgnoreCase(m_statusScreenColumns)));
    }

    /**
     * Discards its argument; validity comes only from the status scan in getValid.
     */
    public void setValid(boolean value) {
    }

    public boolean getCodeVisible() {
        return false;
    }

    /**
     * @return The Natural Web Objects session to be configured or null
     */
    public NjxSession getNjxSession() {
        return m_njxSession;
    }

    /**
     * Sets the Natural Web Objects session to be configured.
     * 
     * @param njxSession
     */
    public void setNjxSession(NjxSession njxSession) {
        // The original is stored first and the edited session comes from its getNwoSession;
        // hasChanges and applyChanges later compare and transfer between the two. A null argument
        // fails here with NullPointerException.
        m_originalNjxSession = njxSession;
        m_njxSession = m_originalNjxSession.getNwoSession();
    }

    /**
     * @param njxSettings
     *            Settings used to look up sessions and to check session IDs.
     */
    void setNjxSettings(NjxSettings njxSettings) {
        m_njxSettings = njxSettings;
    }

    public void init() {
        // Resets captions and statuses before the High Availability check, which only adds a
        // warning message and does not block editing.
        initFields();
        if (HaConnectionUtil.isHA()) {
            this.getCISAddons().setPropertyValue("invokeMethod",
                    "javascript:BM_showSystemMessageBS5('Updates in High Availability modus not supported.','warning')");
        }

    }

    /**
     * Restores the plain tab captions and clears every status, so each onValidate run starts clean
     * and markers from an earlier run vanish.
     */
    public void initFields() {
        m_tabName1 = TABNAME1;
        m_tabName2 = TABNAME2;
        m_tabName3 = TABNAME3;
        m_tabName4 = TABNAME4;
        m_tabName5 = TABNAME5;
        m_statusId = null;
        m_statusPort = null;
        m_statusServer = null;
        m_statusUserId = null;
        m_statusPwd = null;
        m_statusScreenRows = null;
        m_statusScreenColumns = null;
        m_statusNatTimeout = null;
    }

    public void onBack() {
        // Validity comes from the last onValidate; errors win over unsaved changes, so an invalid
        // session shows backerror even if it also differs from the original.
        if (!getValid()) {
            this.getCISAddons().setPropertyValue("invokeMethod",
                    "javascript:parent.$('#' + 'backerror' ).modal('show')");
        } else {
            if (m_njxSession.hasChanges(m_originalNjxSession)) {
                this.getCISAddons().setPropertyValue("invokeMethod",
                        "javascript:parent.$('#' + 'backchanges' ).modal('show')");
            } else {
                onCancel();
            }
        }
    }

    public void onCancel() {
        // Drops the edited session and puts the original back; DIRTY is set even when nothing was
        // edited.
        m_njxSession = m_originalNjxSession;
        m_originalNjxSession = null;
        m_njxSession.setState(NjxSession.SessionState.DIRTY);
        initFields();
        switchToPage("njxsessionconfiguration");
    }

    public void onSaveModalCh() {
        // Hides the changes dialog before saving; if onSave then fails validation, the page stays
        // with its error markers and the dialog is closed.
        this.getCISAddons().setPropertyValue("invokeMethod",
                "javascript:parent.$('#' + 'backchanges' ).modal('hide')");
        onSave();
    }

    public void onCancelModalCh() {
        this.getCISAddons().setPropertyValue("invokeMethod",
                "javascript:parent.$('#' + 'backchanges' ).modal('hide')");
        onCancel();
    }

    public void onCancelModalE() {
        this.getCISAddons().setPropertyValue("invokeMethod",
                "javascript:parent.$('#' + 'backerror' ).modal('hide')");
        onCancel();
    }

    /**
     * An invalid session is not saved: the page stays with its error markers. Changes are copied
     * into the original only when hasChanges reports a difference, but MODIFY is set in either
     * case.
     */
    public void onSave() {
        onValidate();
        if (!getValid()) {
            return;
        }
        // hasChanges compares the edited session against the original, while applyChanges copies
        // in the opposite direction, from edited into original.
        if (m_njxSession.hasChanges(m_originalNjxSession)) {
            // Copy all values from configured session to original session object
            m_originalNjxSession.applyChanges(m_njxSession);
        }
        // Apply original session object
        m_njxSession = m_originalNjxSession;
        m_originalNjxSession = null;

        m_njxSession.setState(NjxSession.SessionState.MODIFY);
        switchToPage("njxsessionconfiguration");
    }

    public void onJaasChanged() {
        // Boolean.TRUE.equals treats a null flag as false; switching Java EE authentication on
        // forces web server authentication on, but switching it off leaves that setting as it is.
        if (Boolean.TRUE.equals(m_njxSession.getJavaEEAuthentication())) {
            m_njxSession.setWebServerAuthentication(Boolean.TRUE);
        }
    }

    public void onValidate() {
        // Clears the results of any earlier run, so only failures found now mark fields and tabs.
        initFields();
        String id = m_njxSession.getId();
        // A null id or one of only whitespace, e.g. "  ", is rejected without calling
        // checkSessionID.
        if ((id == null) || (id.trim().length() < 1)) {
            this.m_statusId = "ERROR";
            this.m_tabName1 = TABNAME1 + TAB_ERORRMARKER;
        }

        if (id != null && id.trim().length() > 0) {
            // Non-blank ids go to NjxSettings.checkSessionID; a false result marks the General tab
            // the same way an empty id does.
            if (!m_njxSettings.checkSessionID(m_njxSession)) {
                this.m_statusId = "ERROR";
                this.m_tabName1 = TABNAME1 + TAB_ERORRMARKER;
            }
        }

        try {
            // An empty or null port passes; otherwise it must parse as an int, e.g. "abc" or
            // "99999999999" throws NumberFormatException and marks the Natural Connection tab.
            if (m_njxSession.getPort() != null && m_njxSession.getPort().length() > 0)
                Integer.parseInt(m_njxSession.getPort());
        } catch (Exception e) {
            this.m_statusPort = "ERROR";
            this.m_tabName2 = TABNAME2 + TAB_ERORRMARKER;
        }

        try {
            // Same int check for the timeout, but its error marks the General tab rather than
            // Natural Connection.
            if (m_njxSession.getNatTimeout() != null && m_njxSession.getNatTimeout().length() > 0)
                Integer.parseInt(m_njxSession.getNatTimeout());
        } catch (Exception e) {
            this.m_statusNatTimeout = "ERROR";
            this.m_tabName1 = TABNAME1 + TAB_ERORRMARKER;
        }

        // User ids longer than 8 characters are rejected only for the types "MF" and "MF-NSC",
        // compared ignoring case; e.g. a 9-character id passes for any other type.
        if (m_njxSession.getUserId() != null && m_njxSession.getUserId().length() > 8
                && m_njxSession.getType() != null && (("MF").equalsIgnoreCase(m_njxSession.getType())
                        || ("MF-NSC").equalsIgnoreCase(m_njxSession.getType()))) {
            this.m_statusUserId = "ERROR";
            this.m_tabName3 = TABNAME3 + TAB_ERORRMARKER;
        }

        // Same 8-character limit as the user id, applied to the password for the same two types.
        if (m_njxSession.getPwd() != null && m_njxSession.getPwd().length() > 8
                && m_njxSession.getType() != null && (("MF").equalsIgnoreCase(m_njxSession.getType())
                        || ("MF-NSC").equalsIgnoreCase(m_njxSession.getType()))) {
            this.m_statusPwd = "ERROR";
            this.m_tabName3 = TABNAME3 + TAB_ERORRMARKER;
        }

        try {
            // Rows must parse as an int of at least 24: "23" throws the local exception and "abc"
            // throws NumberFormatException, both caught below; empty or null passes.
            if (m_njxSession.getScreenRows() != null && m_njxSession.getScreenRows().length() > 0)
                if (Integer.parseInt(m_njxSession.getScreenRows()) < 24) {
                    throw new Exception("invalid input");
                }
        } catch (Exception e) {
            this.m_statusScreenRows = "ERROR";
            this.m_tabName5 = TABNAME5 + TAB_ERORRMARKER;
        }

        try {
            // Columns follow the rows rule with a minimum of 80, e.g. "79" fails and "80" passes;
            // failures mark the Web I/O Pages tab.
            if (m_njxSession.getScreenColumns() != null && m_njxSession.getScreenColumns().length() > 0)
                if (Integer.parseInt(m_njxSession.getScreenColumns()) < 80) {
                    throw new Exception("invalid input");
                }
        } catch (Exception e) {
            this.m_statusScreenColumns = "ERROR";
            this.m_tabName5 = TABNAME5 + TAB_ERORRMARKER;
        }
    }

    @Override
    public void processAsDefault() {
        super.processAsDefault();
    }

    /**
     * Scans the settings' list in order and returns the first entry whose id equals sessionId or,
     * failing that for the entry, whose id number equals sessionIdNumber; a negative number such
     * as the -1 default disables the number match. Returns null when no settings are set or
     * nothing matches.
     */
    private NjxSession findSession(String sessionId, long sessionIdNumber) {
        if (m_njxSettings == null) {
            return null;
        }
        List<NjxSession> nwoSessions = m_njxSettings.getNwoSessions();
        for (int i = 0; i < nwoSessions.size(); i++) {
            NjxSession njxSession = nwoSessions.get(i);
            if (sessionId != null && sessionId.equals(njxSession.getId())) {
                return njxSession;
            } else if (sessionIdNumber >= 0 && njxSession.getIdNumber() == sessionIdNumber) {
                return njxSession;
            }
        }
        return null;
    }

    private void restoreState(ReadonlyAdapterState restoredState) {
        if (restoredState == null) { 
            // No stored state -> keep the initial field states.
            return;
        }
        // Captions fall back to the plain tab names when their key is missing; statuses are read
        // without a default.
        m_tabName1 = restoredState.getString("tabName1", TABNAME1);
        m_tabName2 = restoredState.getString("tabName2", TABNAME2);
        m_tabName3 = restoredState.getString("tabName3", TABNAME3);
        m_tabName4 = restoredState.getString("tabName4", TABNAME4);
        m_tabName5 = restoredState.getString("tabName5", TABNAME5);

        m_statusId = restoredState.getString("statusId");
        m_statusServer = restoredState.getString("statusServer");
        m_statusPort = restoredState.getString("statusPort");
        m_statusUserId = restoredState.getString("statusUserId");
        m_statusPwd = restoredState.getString("statusPwd");
        m_statusScreenRows  = restoredState.getString("statusScreenRows");
        m_statusScreenColumns = restoredState.getString("statusScreenColumns");
        m_statusNatTimeout = restoredState.getString("statusNatTimeout");
    }

    @Override
    public void serialize(ISerAdapter serializationAdapter) {
        super.serialize(serializationAdapter);

        ReadonlyAdapterState state = new ReadonlyAdapterState();
        // While an edit is open the original is stored, so the key refers to the session passed to
        // setNjxSession rather than the one being edited.
        NjxSession session = (m_originalNjxSession != null) ? m_originalNjxSession : m_njxSession;
        if (session != null) {
            state.put("sessionId", session.getId());
            state.put("sessionIdNumber", session.getIdNumber());
        } else {
            // -1 makes findSession skip the id-number match after deserialization.
            state.put("sessionIdNumber", -1L);
        }
        
        state.put("tabName1", m_tabName1);
        state.put("tabName2", m_tabName2);
        state.put("tabName3", m_tabName3);
        state.put("tabName4", m_tabName4);
        state.put("tabName5", m_tabName5);
        
        state.put("statusId", m_statusId);
        state.put("statusServer", m_statusServer);
        state.put("statusPort", m_statusPort);
        state.put("statusUserId", m_statusUserId);
        state.put("statusPwd", m_statusPwd);
        state.put("statusScreenRows",m_statusScreenRows);
        state.put("statusScreenColumns", m_statusScreenColumns);
        state.put("statusNatTimeout", m_statusNatTimeout);

        serializationAdapter.addSerializableAdapterContent(S_STATE, state);
    }

    @Override
    public void deserialize(ISerAdapter serializationAdapter) {
        super.deserialize(serializationAdapter);
        
        ReadonlyAdapterState state = (ReadonlyAdapterState) serializationAdapter.getSerializableAdapterContent(S_STATE);

        // init runs first and clears captions and statuses; restoreState must come after it, or
        // the restored values would be wiped.
        init();
        // Settings are rebuilt from the servlet context on every deserialize, so findSession
        // searches the current list; without stored state the adapter keeps these settings but has
        // no session.
        m_njxSettings = new NjxSettings(this.findServletContext());
        if (state == null) {
            return;
        }
        // The edited session is not stored; setNjxSession below derives it again from the session
        // found here, or from a new NjxSession when no entry matches.
        NjxSession session = findSession(state.getString("sessionId"), state.getLong("sessionIdNumber", -1L));
        if (session == null) {
            session = new NjxSession(this.findServletContext());
        }
        setNjxSession(session);
        restoreState(state);
          
    }

    @Override
    public void reactOnDataTransferStart() {
        super.reactOnDataTransferStart();
    }

    @Override
    public void reactOnDataTransferEnd() {
        super.reactOnDataTransferEnd();
    }

    @Override
    public void reactOnDataCollectionStart() {
        super.reactOnDataCollectionStart();
    }

    @Override
    public void reactOnDataCollectionEnd() {
        super.reactOnDataCollectionEnd();
    }

}
