/*
 * Models one Natural session configuration for the configuration tool. It adds to AbstractSession
 * a servlet context, an edit-state flag, display labels and a useOidc setting. getNwoSession
 * copies the superclass settings plus useOidc into a new instance, applyChanges writes an edited
 * copy's settings back, and hasChanges compares the two field by field, so all three must list the
 * same fields. getStylesheetlist builds its option string from the context's stylesheet resources
 * on first use and caches it.
 */
package com.zallador.natural.njx.conftool;

import com.zallador.natural.conftool.AbstractSession;
import com.zallador.natural.unicode.config.StyleSheetData;

import java.io.Serializable;
import java.util.Objects;

import javax.servlet.ServletContext;

public class NjxSession extends AbstractSession implements Serializable {
    /**
     * Starts at OK. markDoEdit, markDoDuplicate and markDeleted set EDIT, DUPLICATE and DELETE;
     * MODIFY and DIRTY are reached only through setState.
     */
    enum SessionState {
        OK, EDIT, DUPLICATE, DELETE, MODIFY, DIRTY
    }

    /**
     * Used to build StyleSheetData and handed to every copy made by getNwoSession and
     * initNwoSession, so copies can build their own stylesheet list.
     */
    private ServletContext m_context;
    /**
     * Cache for getStylesheetlist; null until the first call and never reset here, so later
     * resource changes are not picked up by this instance.
     */
    private String m_stylesheetlist;
    private SessionState m_state = SessionState.OK;

    /**
     * The four label fields are not constructor parameters and are not carried by getNwoSession,
     * applyChanges or hasChanges, so a copy starts with null labels.
     */
    private String m_typeLabel;
    private String m_disconnectBehaviorLabel;
    private String m_doubleClickLabel;
    private String m_pfKeysDisplayLabel;
    /**
     * Kept as the string "false" by default rather than a Boolean. Unlike the other settings it
     * lives here, not in AbstractSession, so each copy, apply and compare method handles it
     * separately after the superclass fields.
     */
    private String m_useOidc = "false";

    public String getTypeLabel() {
        return m_typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.m_typeLabel = typeLabel;
    }

    public String getDisconnectBehaviorLabel() {
        return m_disconnectBehaviorLabel;
    }

    public void setDisconnectBehaviorLabel(String disconnectBehaviorLabel) {
        this.m_disconnectBehaviorLabel = disconnectBehaviorLabel;
    }

    public String getDoubleClickLabel() {
        return m_doubleClickLabel;
    }

    public void setDoubleClickLabel(String doubleClickLabel) {
        this.m_doubleClickLabel = doubleClickLabel;
    }

    public String getPfKeysDisplayLabel() {
        return m_pfKeysDisplayLabel;
    }

    public void setPfKeysDisplayLabel(String pfKeysDisplayLabel) {
        this.m_pfKeysDisplayLabel = pfKeysDisplayLabel;
    }

    public String getUseOidc() {
        return m_useOidc;
    }

    public void setUseOidc(String useOidc) {
        this.m_useOidc = useOidc;
    }

    /**
     * Stores only the context; every superclass setting keeps whatever the AbstractSession
     * no-argument constructor gives it.
     */
    public NjxSession(ServletContext context) {
        super();
        this.m_context = context;
    }

    /**
     * Forwards every argument except useOidc and context to AbstractSession in the same order. A
     * new setting must be added here, in the super call and at the same position in getNwoSession.
     * Most parameters are Strings, so a swapped position would still compile.
     */
    public NjxSession(
            long idNumber,
            String id,
            String defSession,
            String type,
            String trace,
            String protocol,
            String userId,
            String pwd,
            String encrypted,
            Boolean ucase,
            String pwdCharEnc,
            String server,
            String port,
            String naturalProgram,
            String naturalParameter,
            String natTimeout,
            String screenRows,
            String screenColumns,
            String stylesheet,
            String language,
            String showFKeyNumbers,
            String saveUserCredentials,
            String styleselect,
            String shareSessionUser,
            String useSSL,
            String doubleClick,
            String pfKeysDisplay,
            Boolean webServerAuthentication,
            Boolean javaEEAuthentication,
            String disconnectBehavior,
            String checkNumFields,
            String autoSkip,
            String convertFrom,
            String convertTo,
            String fillerCharacter,
            String applicationName,
            String useOidc,
            ServletContext context) {
        // The superclass receives 36 values, idNumber through applicationName, in the exact order
        // of this constructor's parameter list.
        super(
                idNumber,
                id,
                defSession,
                type,
                trace,
                protocol,
                userId,
                pwd,
                encrypted,
                ucase,
                pwdCharEnc,
                server,
                port,
                naturalProgram,
                naturalParameter,
                natTimeout,
                screenRows,
                screenColumns,
                stylesheet,
                language,
                showFKeyNumbers,
                saveUserCredentials,
                styleselect,
                shareSessionUser,
                useSSL,
                doubleClick,
                pfKeysDisplay,
                webServerAuthentication,
                javaEEAuthentication,
                disconnectBehavior,
                checkNumFields,
                autoSkip,
                convertFrom,
                convertTo,
                fillerCharacter,
                applicationName);

        this.m_context = context;
        this.m_useOidc = useOidc;
    }

    public SessionState getState() {
        return this.m_state;
    }

    public void setState(SessionState state) {
        this.m_state = state;
    }

    @Override
    public NjxSession getNwoSession() {
        // Builds a detached copy through the full constructor, so edits to the copy leave this
        // instance untouched until applyChanges. idNumber is copied, but state, labels and the
        // stylesheet cache are not, so the copy starts at OK with an empty cache.
        return new NjxSession(
                super.getIdNumber(),
                super.getId(),
                super.getDefSession(),
                super.getType(),
                super.getTrace(),
                super.getProtocol(),
                super.getUserId(),
                super.getPwd(),
                super.getEncrypted(),
                super.getUcase(),
                super.getPwdCharEnc(),
                super.getServer(),
                super.getPort(),
                super.getNaturalProgram(),
                super.getNaturalParameter(),
                super.getNatTimeout(),
                super.getScreenRows(),
                super.getScreenColumns(),
                super.getStylesheet(),
                super.getLanguage(),
                super.getShowFKeyNumbers(),
                super.getSaveUserCredentials(),
                super.getStyleselect(),
                super.getShareSessionUser(),
                super.getUseSSL(),
                super.getDoubleClick(),
                super.getpfKeysDisplay(),
                super.getWebServerAuthentication(),
                super.getJavaEEAuthentication(),
                super.getDisconnectBehavior(),
                super.getCheckNumFields(),
                super.getAutoSkip(),
                super.getConvertFrom(),
                super.getConvertTo(),
                super.getFillerCharacter(),
                super.getApplicationName(),
                this.getUseOidc(),
                this.m_context
        );
    }

    /**
     * Hands the superclass a blank copy that holds only the context. Through setNjxSession this
     * also resets this instance's m_useOidc to the blank copy's "false", even if it was "true"
     * before.
     */
    public void initNwoSession() {
        setNjxSession(new NjxSession(this.m_context));
    }

    /**
     * Takes useOidc from the given session before passing the session to
     * AbstractSession.setNwoSession.
     */
    private void setNjxSession(NjxSession session) {
        this.m_useOidc = session.getUseOidc();

        super.setNwoSession(session);
    }

    public String getStylesheetlist() {
        // Builds a string that starts with a single space, then ";name" for each resource, where
        // name is the text after the last '/'. For example, resources "/s/x.css" and "/s/y.css"
        // give " ;x.css;y.css", and a resource without '/' keeps its whole toString.
        if (this.m_stylesheetlist == null) {
            StyleSheetData data = new StyleSheetData(this.m_context);
            Object[] objects = data.getResourceArray();
            StringBuilder result = new StringBuilder();
            result.append(" ");
            for (Object o : objects) {
                String[] parts = o.toString().split("/");
                String s = parts[parts.length - 1];
                result.append(";");
                result.append(s);
            }
            this.m_stylesheetlist = result.toString();
        }

        return this.m_stylesheetlist;
    }

    public void markDeleted() {
        setState(SessionState.DELETE);
    }

    public void markDoDuplicate() {
        setState(SessionState.DUPLICATE);
    }

    public void markDoEdit() {
        setState(SessionState.EDIT);
    }

    /**
     * Copies from session exactly the fields that hasChanges compares. idNumber is neither copied
     * nor compared, and state, labels, context and the stylesheet cache stay as they are.
     */
    public void applyChanges(NjxSession session) {
        this.setId(session.getId());
        this.setDefSession(session.getDefSession());
        this.setType(session.getType());
        this.setTrace(session.getTrace());
        this.setProtocol(session.getProtocol());
        this.setUserId(session.getUserId());
        this.setPwd(session.getPwd());
        this.setEncrypted(session.getEncrypted());
        this.setUcase(session.getUcase());
        this.setPwdCharEnc(session.getPwdCharEnc());
        this.setServer(session.getServer());
        this.setPort(session.getPort());
        this.setNaturalProgram(session.getNaturalProgram());
        this.setNaturalParameter(session.getNaturalParameter());
        this.setNatTimeout(session.getNatTimeout());
        this.setScreenRows(session.getScreenRows());
        this.setScreenColumns(session.getScreenColumns());
        this.setStylesheet(session.getStylesheet());
        this.setLanguage(session.getLanguage());
        this.setShowFKeyNumbers(session.getShowFKeyNumbers());
        this.setSaveUserCredentials(session.getSaveUserCredentials());
        this.setStyleselect(session.getStyleselect());
        this.setShareSessionUser(session.getShareSessionUser());
        this.setUseSSL(session.getUseSSL());
        this.setDoubleClick(session.getDoubleClick());
        this.setpfKeysDisplay(session.getpfKeysDisplay());
        this.setWebServerAuthentication(session.getWebServerAuthentication());
        this.setJavaEEAuthentication(session.getJavaEEAuthentication());
        this.setDisconnectBehavior(session.getDisconnectBehavior());
        this.setCheckNumFields(session.getCheckNumFields());
        this.setAutoSkip(session.getAutoSkip());
        this.setConvertFrom(session.getConvertFrom());
        this.setConvertTo(session.getConvertTo());
        this.setFillerCharacter(session.getFillerCharacter());
        this.setApplicationName(session.getApplicationName());

        this.setUseOidc(session.getUseOidc());
    }

    /**
     * Returns true when session is null or any compared field differs. Objects.equals treats two
     * nulls as equal but null against "" as different. For example, useOidc "false" against "true"
     * returns true even when every other field matches.
     */
    public boolean hasChanges(NjxSession session) {
        if (session == null) {
            return true;
        }

        return !Objects.equals(this.getId(), session.getId())
                || !Objects.equals(this.getDefSession(), session.getDefSession())
                || !Objects.equals(this.getType(), session.getType())
                || !Objects.equals(this.getTrace(), session.getTrace())
                || !Objects.equals(this.getProtocol(), session.getProtocol())
                || !Objects.equals(this.getUserId(), session.getUserId())
                || !Objects.equals(this.getPwd(), session.getPwd())
                || !Objects.equals(this.getEncrypted(), session.getEncrypted())
                || !Objects.equals(this.getUcase(), session.getUcase())
                || !Objects.equals(this.getPwdCharEnc(), session.getPwdCharEnc())
                || !Objects.equals(this.getServer(), session.getServer())
                || !Objects.equals(this.getPort(), session.getPort())
                || !Objects.equals(this.getNaturalProgram(), session.getNaturalProgram())
                || !Objects.equals(this.getNaturalParameter(), session.getNaturalParameter())
                || !Objects.equals(this.getNatTimeout(), session.getNatTimeout())
                || !Objects.equals(this.getScreenRows(), session.getScreenRows())
                || !Objects.equals(this.getScreenColumns(), session.getScreenColumns())
                || !Objects.equals(this.getStylesheet(), session.getStylesheet())
                || !Objects.equals(this.getLanguage(), session.getLanguage())
                || !Objects.equals(this.getShowFKeyNumbers(), session.getShowFKeyNumbers())
                || !Objects.equals(this.getSaveUserCredentials(), session.getSaveUserCredentials())
                || !Objects.equals(this.getStyleselect(), session.getStyleselect())
                || !Objects.equals(this.getShareSessionUser(), session.getShareSessionUser())
                || !Objects.equals(this.getUseSSL(), session.getUseSSL())
                || !Objects.equals(this.getDoubleClick(), session.getDoubleClick())
                || !Objects.equals(this.getpfKeysDisplay(), session.getpfKeysDisplay())
                || !Objects.equals(this.getWebServerAuthentication(), session.getWebServerAuthentication())
                || !Objects.equals(this.getJavaEEAuthentication(), session.getJavaEEAuthentication())
                || !Objects.equals(this.getDisconnectBehavior(), session.getDisconnectBehavior())
                || !Objects.equals(this.getCheckNumFields(), session.getCheckNumFields())
                || !Objects.equals(this.getAutoSkip(), session.getAutoSkip())
                || !Objects.equals(this.getConvertFrom(), session.getConvertFrom())
                || !Objects.equals(this.getConvertTo(), session.getConvertTo())
                || !Objects.equals(this.getFillerCharacter(), session.getFillerCharacter())
                || !Objects.equals(this.getApplicationName(), session.getApplicationName())
                || !Objects.equals(this.getUseOidc(), session.getUseOidc());
    }
}
