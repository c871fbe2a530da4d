/*
 * Keeps the process-wide registry of interaction sessions keyed by session id: it creates, finds,
 * times out and removes them, and manages their subsessions and adapters. New sessions get the
 * class loader currently held in m_loader, which is either built from application and configured
 * class path URLs or is the manager's own loader. When SerPersister is activated, sessions carry a
 * stamp counter: requests that send a stamp newer than the in-memory one make findExistingSession
 * restore the session from persistent storage, and synchronizeLegacySessionForNextAjaxRequest
 * advances the counter and persists the session. Several hashtables keyed by session id (sessions,
 * SAML artifacts, lock objects, license infos) are filled separately, and removeSession clears all
 * of them together. Only one instance may exist at a time, held in s_singleton from the end of
 * construction until destroy().
 */
package com.zallador.cis.server;

import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.SessionContext;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.serialization.SerPersister;
import com.zallador.cis.server.serialization.SerSession;
import com.zallador.cis.server.util.ObjectAccessUtil;
import com.zallador.cis.util.UniqueIdMgmt;
import com.zallador.cis.xmldata.IXMLDataManager;
import com.zallador.license.ProtectionFactory;
import com.zallador.license.Protector;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * {@link IInteractionSessionMgr} implementation.
 */
public class InteractionSessionMgr implements IInteractionSessionMgr, IServerLogConstants {
    /**
     * Marker stamp that carries no numeric request stamp; findExistingSession always tries a
     * restore for it, and buildLegacySessionStamp returns it for any missing or non-numeric input.
     */
    private static final String WEBIO_STAMP = "WEBIO_STAMP";
    /** The adapter ID for the Natural legacy adapter. */
    private static final String LEGACY_NATURAL_ADAPTER = "com.zallador.cis.adapter.cisnatural+natlegacy";
    /**
     * Adapter ID preferred by findLegacyInteractionModel when the layout is "natlegacyR"
     * (case-insensitive); otherwise it is the fallback.
     */
    private static final String RESPONSIVE_LEGACY_NATURAL_ADAPTER = "com.zallador.cis.adapter.cisnatural+natlegacyR";

    /**
     * Set as the last step of the constructor and cleared by destroy(); while it is non-null, any
     * further constructor call throws an Error.
     */
    public static InteractionSessionMgr s_singleton;

    // sessionId => InteractionSession
    private Hashtable m_sessions;

    // one SAML artifact per sessionId
    private Hashtable m_samlSessionArtifacts;

    // sessionId => synchronization object
    private Hashtable m_synchObjects;

    /* cache for removed session */
    private LinkedHashSet m_removedSessions = new LinkedHashSet();

    // special class loader to be used for new sessions;
    private ClassLoader m_loader;
    /**
     * The loader that loaded this class; it is the parent of every loader built in
     * createNewClassLoaderInternally, and it is used directly as m_loader when the
     * own-class-loader option is off.
     */
    private ClassLoader m_parentLoader;

    /**
     * Null until setServletContext is called; findServletContext only returns what was stored
     * here.
     */
    private ServletContext m_servletContext;

    /**
     * Running counters changed only through the synchronized increase/decrease methods; they are
     * not derived from m_sessions and can go negative if decreases outnumber increases.
     */
    private int m_numberOfModels, m_numberOfContexts;

    private Hashtable m_threadInfos = new Hashtable();

    /**
     * Every StartApps created for a loader is kept here so destroy() can call destroyApps on all
     * of them, including those of loaders that have since been replaced.
     */
    private ArrayList<StartApps> m_startApps = new ArrayList<StartApps>();

    // Object propertyClass => IPropertyAccessConverter converter
    private HashMap m_propertyAccessConverters;

    /*
     * Object propertyClass => there is no property access converter, but all additional properties
     * of that class should be handled as simple datatypes (like: java.lang.String)
     */
    private HashSet m_propertyAccessSimpleDatatypeExtensions;

    /**
     * Idle limit in milliseconds for ordinary sessions, read from CISConfig in the constructor;
     * timeOutSessions uses a fixed 8-hour limit for "SWT_" and "TEMP" sessions instead.
     */
    private long m_sessionTimeoutInMillis;

    /**
     * Resolves the name through m_loader with initialize set to false, so no static initializer
     * runs; any Throwable, including linkage errors, is reported as false.
     */
    private boolean checkIfClasseExists(String className) {
        boolean exists = false;

        try {
            Class.forName(className, false, m_loader);
            exists = true;
        } catch (Throwable t) {
            // ignore
        }

        return exists;
    }

    /**
     * Same as passing true: the class loader is created and its applications are initialized
     * immediately.
     */
    public InteractionSessionMgr() {
        this(true);
    }

    /**
     * The singleton check comes first so that a second instance fails before any loader is built
     * or monitoring thread is started.
     */
    public InteractionSessionMgr(boolean doInitApps) {
        ServerLog.append("I", "InteractionSessionMgr.<init> is called");
        ServerLog.append("I", "InteractionSessionMgr.<init> class loader is " + getClass().getClassLoader());

        if (s_singleton != null) {
            throw new Error("Only one InteractionSessionMgr is valid within one process.");
        }

        m_sessions = new Hashtable<String, InteractionSession>();

        m_samlSessionArtifacts = new Hashtable<String, String>();

        m_synchObjects = new Hashtable<String, Object>();

        m_parentLoader = getClass().getClassLoader();

        // Must run before any session is created, because createInteractionSession hands m_loader
        // to each new InteractionSession; with doInitApps false, no StartApps is run for a newly
        // built own loader.
        createNewClassLoader(doInitApps);

        // The monitoring thread is started only when configured; m_mt stays null otherwise and
        // destroy() skips it.
        if (CISConfig.getInstance().getStartMonitoringThread()) {
            m_mt = new MonitoringThread(this, CISConfig.getInstance().getMonitoringThreadInterval(), CISConfig
                .getInstance().getMaxServerLogAge());
            m_mt.start();
        }

        // Read once here; setSessionTimeout can replace it later at run time.
        m_sessionTimeoutInMillis = CISConfig.getInstance().getSessionTimeOutInMillisecons();

        // A failure to initialize persistence is logged but does not abort construction; the later
        // SerPersister.isActivated() checks decide whether persistence is used.
        try {
            /*
             * check if we can inititalize the session persistence
             */
            SerPersister.init();
        } catch (Throwable t) {
            /*
             * something happend - log and continue
             */
            ServerLog.appendException(t);
        }

        // Assigned last, so if class loader creation throws an Error the singleton stays null and
        // construction can be retried.
        s_singleton = this;
    }

    /**
     * Lazily creates one lock object per id; the method is synchronized so two concurrent first
     * callers for the same id receive the same object. removeSession drops the entry, so a later
     * call gets a fresh object.
     */
    public synchronized Object getSynchObject(String id) {
        Object ret = m_synchObjects.get(id);
        if (ret == null) {
            ret = new Object();
            m_synchObjects.put(id, ret);
        }
        return ret;
    }

    /**
     * Creates a new interaction session for the given <code>sessionId</code>. Returns the existing one if there
     * already is an interaction session stored for the given <code>sessionId</code>.
     *
     * @param sessionId The <code>sessionId</code> to create the interaction session for
     * @param info Some info provided by the client
     * @return The interaction session
     */
    public synchronized InteractionSession createSession(String sessionId, String info, String userID) {
        // Always passes createNew as true, so the existing session is returned when one is stored
        // for the id.
        return getSession(sessionId, info, true);
    }

    public synchronized void createSession(String sessionId, String info) {
        getSession(sessionId, info, true);
    }

    /**
     * Converts seconds to milliseconds, e.g. 1800 seconds becomes 1,800,000 ms.
     */
    public void setSessionTimeout(long sessionTimeoutInSeconds) {
        m_sessionTimeoutInMillis = sessionTimeoutInSeconds * 1000;
    }

    /**
     * Integer division truncates, e.g. a stored 1,500 ms reads back as 1 second.
     */
    public long getSessionTimeout() {
        return m_sessionTimeoutInMillis / 1000;
    }

    /**
     * Returns the interaction session for the given <code>sessionId</code>.
     *
     * @param sessionId The <code>sessionId</code> to search for
     * @param info Some info provided by the client
     * @param createNew Indicator if a new interaction session should be created if none currently exists for the given
     *            <code>sessionId</code>.
     * @return The interaction session
     * @see #createSession(String, String)
     */
    public synchronized InteractionSession getSession(String sessionId, String info, boolean createNew) {
        // An empty map makes createInteractionSession set the debug client id, host and port on
        // the new session context to null.
        return getSession(sessionId, info, createNew, Collections.EMPTY_MAP);
    }

    public synchronized InteractionSession getSession(
        String sessionId,
        String info,
        boolean createNew,
        Map debugParams) {
        InteractionSession ret = (InteractionSession) m_sessions.get(sessionId);

        // A missing session is created only when asked for, and never for a "CASA" id that is
        // still in the removed-sessions cache; in that case an Error is thrown instead of creating
        // the session again.
        if (createNew && ret == null) {
            if (checkIfSessionWasAlreadyRemoved(sessionId)) {
                throw new Error("Session was already removed");
            }
            ret = createInteractionSession(sessionId, info, debugParams);
        }

        return ret;
    }

    /**
     * Prefers the in-memory session's counter, then the persisted stamp, and falls back to 0 when
     * neither exists or the id is null.
     */
    long findAvailableSessionStamp(String sessionId) {
        if (sessionId == null) {
            return 0;
        }

        InteractionSession sess = (InteractionSession) m_sessions.get(sessionId);
        if (sess != null) {
            return sess.getStampCounter();
        }

        Long persistedStamp = SerPersister.readPersistedSessionStamp(sessionId);
        if (persistedStamp != null) {
            return persistedStamp.longValue();
        }
        return 0;
    }

    /**
     * Remove and destroy the session with the given <code>sessionId</code>.
     *
     * @param sessionId The <code>sessionId</code> of the session to be removed.
     * @see InteractionSession#destroy()
     */
    public void removeSession(String sessionId) {
        // Locks the session object rather than the manager, so destroy and all map removals for
        // that id happen as one step per session.
        Object o = m_sessions.get(sessionId);
        if (o == null) {
            return;
        }

        InteractionSession sess = (InteractionSession) o;

        synchronized (sess) {
            sess.destroy();
            m_sessions.remove(sessionId);
            m_samlSessionArtifacts.remove(sessionId);

            // Only "CASA" ids are remembered in the removed cache; checkIfSessionWasAlreadyRemoved
            // reads it to refuse recreating them.
            if (sessionId.startsWith("CASA")) {
                synchronized (m_removedSessions) {
                    // The cache is trimmed only once it has grown past 2000: the 1000 oldest
                    // entries, in insertion order since it is a LinkedHashSet, are dropped; e.g.
                    // 2001 entries drop to 1001, and the new id makes 1002.
                    if (m_removedSessions.size() > 2000) { // 2000 should be enough for the cache
                        ServerLog.append("D", "InteractionSessionMgr.removeSession(): +   cleaning removedSession cache.");
                        Object[] objs = m_removedSessions.toArray();
                        for (int i = 0; i < 1000; i++)
                            // normally we remove always 1000
                        {
                            m_removedSessions.remove(objs[i]);
                        }
                    }
                    m_removedSessions.add(sessionId); // add sessionid to cache
                }
            }

            // Drops the per-session lock and the cached license info so neither outlives the
            // session.
            m_synchObjects.remove(sessionId);
            m_sagLicInfos.remove(sessionId);
        }

    }

    /**
     * Remove all sessions with sessionId of the form <code>TEMP...</code>
     */
    public void removeTEMPSessions() {
        removeTEMPSessions("");
    }

    /**
     * Remove all sessions with sessionId of the form <code>TEMP + sessionIdPostfix ...</code>
     */
    public void removeTEMPSessions(String sessionIdPostfix) {
        // Matches by prefix, e.g. a postfix "X" removes "TEMPX1" but not "TEMPY1", and an empty
        // postfix removes every id starting with "TEMP".
        Enumeration e = m_sessions.elements();
        while (e.hasMoreElements()) {
            InteractionSession sess = (InteractionSession) e.nextElement();
            if (sess.getSessionId().startsWith("TEMP" + sessionIdPostfix)) {
                removeSession(sess.getSessionId());
            }
        }
    }

    /**
     * Synchronized so concurrent increments are not lost; the getter reads without locking.
     */
    public synchronized void increaseNumberOfModels() {
        ++m_numberOfModels;
    }

    public synchronized void decreaseNumberOfModels() {
        --m_numberOfModels;
    }

    public int getNumberOfModels() {
        return m_numberOfModels;
    }

    public synchronized void increaseNumberOfContexts() {
        ++m_numberOfContexts;
    }

    public synchronized void decreaseNumberOfContexts() {
        --m_numberOfContexts;
    }

    public int getNumberOfContexts() {
        return m_numberOfContexts;
    }

    /**
     * @see #getCurrentStatusInfo()
     */
    public int getNumberOfSessions() {
        return m_sessions.size();
    }

    /**
     * Collects and returns current status info.
     *
     * @return The collected current status info
     * @see #getNumberOfSessions()
     * @see #getNumberOfModels()
     * @see #getInfo()
     */
    public StatusInfo getCurrentStatusInfo() {
        // Counts come from the session map and the model counter; the per-session details come
        // from the singleton's getInfo().
        StatusInfo ret = new StatusInfo();
        ret.m_numberOfSessions = getNumberOfSessions();
        ret.m_numberOfModels = getNumberOfModels();
        ret.m_sessionInfo = s_singleton.getInfo();
        return ret;
    }

    /**
     * @see #getCurrentStatusInfo()
     */
    public InteractionSessionInfo[] getInfo() {
        // lastActivityTime and logonTime are filled as elapsed milliseconds up to now, not as
        // absolute times; e.g. a logon 60,000 ms ago gives 60000.
        long now = (new Date()).getTime();
        Enumeration e = m_sessions.elements();
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            InteractionSession sess = (InteractionSession) e.nextElement();
            InteractionSessionInfo si = new InteractionSessionInfo();
            v.addElement(si);
            si.sessionId = sess.getSessionId();
            si.lastActivityTime = now - sess.getLastActivityTime();
            si.logonTime = now - sess.getLogonTime();
            si.numberOfProcesses = sess.getNumberOfProcesses();
            String info = sess.getInfo();
            // When the session info is null, blank or "<unkown>", the user id is read from the
            // "credentials.userId" property of the bound application context object; any failure
            // leaves the original info in place.
            if ((info == null) || (info.trim().length() == 0) || (info.equals("<unkown>"))) {
                try {
                    Object credObj = sess.getLookupContext().lookup("com.zallador.cis.plugin.APPLICATION_CONTEXT", true);
                    info = (String) ObjectAccessUtil.getPropertyValue(credObj, "credentials.userId", true);
                } catch (Throwable t) {
                    // ignore
                }
            }
            si.info = info;
            si.justProcessing = sess.getJustProcessing();
            si.processIds = sess.findProcessIds();

        }
        InteractionSessionInfo[] ret = new InteractionSessionInfo[v.size()];
        v.copyInto(ret);
        return ret;
    }

    /**
     * Per-session license data: holds the CISCommunity built from the request and, when a license
     * check ran, the Protector it used.
     */
    private class SAGLICInfo {
        CISCommunity m_cisProtection;
        Protector m_sagLicProtector;

        public SAGLICInfo(HttpServletRequest request) {
            try {
                m_cisProtection = new CISCommunity();
                m_cisProtection.setRequest(request);

                // The license check runs only when none of these four classes can be loaded
                // through m_loader; if any is present, m_sagLicProtector stays null.
                if (!checkIfClasseExists("com.centrasite.control.RegistryManager")
                    && !checkIfClasseExists("com.zallador.systemmanagementhub.milayer.ArgMilSession")
                    && !checkIfClasseExists("com.zallador.eii.rendering.license.LicenseChecker")
                    && !checkIfClasseExists("com.zallador.xci.ping.Ping")) {
                    m_sagLicProtector = ProtectionFactory.create(Params.getWebAppContextPath(), m_cisProtection);
                    m_sagLicProtector.checkLicense();
                }

            } finally {
                // The request is attached only for the duration of construction and is detached in
                // finally, even if the license check throws.
                m_cisProtection.setRequest(null);
            }
        }

        /**
         * Returns null when no license check ran, otherwise the protector's "Package" property.
         */
        public String getPackage() {
            if (m_sagLicProtector == null) {
                return null;
            }
            return m_sagLicProtector.getProperty("Package");
        }
    };

    private Hashtable m_sagLicInfos = new Hashtable();

    /**
     * Builds the license info, and with it the license check, only on the first call for a session
     * id; later calls reuse the cached CISCommunity, and removeSession discards it.
     */
    public CISCommunity getCISCommunity(String sessionId, HttpServletRequest request) {
        SAGLICInfo sli = (SAGLICInfo) m_sagLicInfos.get(sessionId);
        if (sli == null) {
            sli = new SAGLICInfo(request);
            m_sagLicInfos.put(sessionId, sli);
        }
        return sli.m_cisProtection;
    }

    /**
     * Throws an {@link AdapterNotAvailableError} if one of the restricted tool classes is present and plugin
     * development is not enabled.
     */
    public void checkPackage(String sessionId) {
        // Only the first two of the four classes checked in SAGLICInfo matter here; with plugin
        // development enabled the method returns silently.
        if (checkIfClasseExists("com.centrasite.control.RegistryManager")
            || checkIfClasseExists("com.zallador.systemmanagementhub.milayer.ArgMilSession")) {
            if (CISConfig.getInstance().getPluginDevelopment()) {
                return;
            }

            throw new AdapterNotAvailableError("toolnotavailable.html");
        }
    }

    /**
     * Creates a new class loader to be used for new sessions.
     */
    public void createNewClassLoader() {
        // Equivalent to createNewClassLoader(true), so the applications of the new loader are
        // initialized.
        createNewClassLoaderInternally(true);
    }

    public void createNewClassLoader(boolean doInitApps) {
        createNewClassLoaderInternally(doInitApps);
    }

    private void createNewClassLoaderInternally(boolean doInitApps) {
        // With the own-class-loader option, a fresh loader is built on every call; sessions that
        // already exist keep the loader they were created with.
        if (CISConfig.getInstance().getUseOwnClassLoader()) {
            try {
                Vector v = new Vector();

                // Application classes and jars are added before the configured extensions, so the
                // new loader searches them first in that order.
                appendCasaAppsURLs(v);
                appendCISConfigExtensions(v);

                URL[] ua = new URL[v.size()];
                for (int i = 0; i < v.size(); ++i) {
                    ua[i] = new URL(v.elementAt(i).toString());
                }
                ServerLog.append("I", "InteractionSessionMgr.createNewClassLoader(): type = "
                    + CISConfig.getInstance().getDesignTimeClassLoader());
                // The loader class is named by configuration and must provide a public constructor
                // taking (URL[], ClassLoader); it is created through reflection with
                // m_parentLoader as its parent.
                Class cLoaderClass = Class.forName(CISConfig.getInstance().getDesignTimeClassLoader());
                Class urlArrayClass = java.net.URL[].class;
                Class classType = java.lang.ClassLoader.class;
                Class[] argClasses = {urlArrayClass, classType};
                Constructor constructor = cLoaderClass.getConstructor(argClasses);
                m_loader = (ClassLoader) constructor.newInstance(new Object[] {ua, m_parentLoader});

                ServerLog.append("I",
                    "InteractionSessionMgr.createNewClassLoader(): New Classloader was created for new sessions");
                for (int i = 0; i < ua.length; ++i) {
                    ServerLog.append("I", "InteractionSessionMgr.createNewClassLoader(): +   " + ua[i].toString());
                }

                // Only a loader built here with doInitApps true gets its applications started; the
                // StartApps is recorded before initApps so destroy() reaches it even if initApps
                // fails.
                if (doInitApps) {
                    StartApps startApps = new StartApps(m_loader);
                    m_startApps.add(startApps);
                    startApps.initApps();
                }
            } catch (Exception ex) {
                ServerLog.appendException(ex);
                // Any failure while building the URL list or the loader is logged and turned into
                // an Error, which aborts construction when it happens in the constructor.
                throw new Error("Error when creating internal class loader");
            }

        } else {
            // Without an own loader the parent loader is reused and its applications are started
            // only on the first call, when m_loader was still null, so repeated calls do not start
            // them twice.
            boolean firstTime = m_loader == null;

            m_loader = m_parentLoader;
            if (firstTime) {
                StartApps startApps = new StartApps(m_loader);
                m_startApps.add(startApps);
                startApps.initApps();
            }
        }
    }

    public void setServletContext(ServletContext servletContext) {
        m_servletContext = servletContext;
    }

    public ServletContext findServletContext() {
        return m_servletContext;
    }

    public IXMLDataManager findXMLDataManager(String sessionId) {
        // Never creates a session; a missing one is reported as a RuntimeException.
        InteractionSession sess = getSession(sessionId, "", false);
        if (sess == null) {
            throw new RuntimeException("No session found for id " + sessionId);
        }
        return sess.getXMLDataManager();
    }

    /**
     * Candidates are collected first and removed afterwards, so the session map is not changed
     * while it is being enumerated.
     */
    public synchronized void timeOutSessions() {
        long now = (new Date()).getTime();
        Enumeration e = m_sessions.elements();
        Vector<InteractionSession> v = new Vector();
        // 8 * 60 * 60 * 1000 = 28,800,000 ms.
        long maxIdleTimeTempSessions = 8 * 60 * 60 * 1000; // 8 hours

        while (e.hasMoreElements()) {
            InteractionSession sess = (InteractionSession) e.nextElement();
            long idleTime = now - sess.getLastActivityTime();
            long sessionTimeout = m_sessionTimeoutInMillis;
            // Ids starting with "SWT_" or "TEMP" use the fixed 8-hour limit regardless of the
            // configured timeout.
            if (sess.getSessionId().startsWith("SWT_") || sess.getSessionId().startsWith("TEMP")) {
                sessionTimeout = maxIdleTimeTempSessions;
            }

            // A session that is still processing is kept even if it has been idle longer than its
            // limit; it is checked again on the next call.
            if (idleTime > sessionTimeout && !sess.getJustProcessing()) {
                v.addElement(sess);
            }
        }

        for (Enumeration<InteractionSession> ef = v.elements(); ef.hasMoreElements();) {
            InteractionSession sess = ef.nextElement();
            ServerLog
                .append(
                    "I",
                    "InteractionSessionMgr.timeOutSessions: Timing out session " + sess.getSessionId() + "/"
                        + sess.getInfo() + "/" + sess.getNumberOfProcesses());
            removeSession(sess.getSessionId());
        }
    }

    public void destroy() {
        // Applications of every loader created so far are shut down before the monitoring thread
        // is stopped.
        for (StartApps cur : m_startApps) {
            cur.destroyApps();
        }

        // setStop asks the thread to end and interrupt wakes it if it is sleeping; clearing m_mt
        // makes a repeated destroy() skip this block.
        if (m_mt != null) {
            m_mt.setStop();
            m_mt.interrupt();
            m_mt = null;
        }
        // Clearing the singleton allows a new manager to be constructed afterwards; sessions in
        // the map are not destroyed here.
        s_singleton = null;
    }

    /**
     * The map is created on first registration; registering again for the same class replaces the
     * previous converter.
     */
    public synchronized void registerPropertyAccessConverter(Class propertyAccessObjectClass, IPropertyAccessConverter converter) {
        if (m_propertyAccessConverters == null) {
            m_propertyAccessConverters = new HashMap();
        }
        m_propertyAccessConverters.put(propertyAccessObjectClass, converter);
    }

    /**
     * Lookup is by exact class, so a converter registered for a superclass is not returned for a
     * subclass.
     */
    public IPropertyAccessConverter findPropertyAccessConverter(Class cls) {
        if (m_propertyAccessConverters == null) {
            return null;
        }
        return (IPropertyAccessConverter) m_propertyAccessConverters.get(cls);
    }

    /**
     * Unlike the converter registration this method is not synchronized; the set is created lazily
     * on first use.
     */
    public void registerPropertyAccessSimpleDatatypeExtension(Class cls) {
        if (m_propertyAccessSimpleDatatypeExtensions == null) {
            m_propertyAccessSimpleDatatypeExtensions = new HashSet();
        }
        m_propertyAccessSimpleDatatypeExtensions.add(cls);
    }

    /**
     * Exact-class membership test; false while nothing has been registered.
     */
    public boolean checfIfClassIsSimpleDatatypeExtension(Class cls) {
        if (m_propertyAccessSimpleDatatypeExtensions == null) {
            return false;
        }
        return m_propertyAccessSimpleDatatypeExtensions.contains(cls);
    }

    public String createNewSubsession(String sessionId) {
        // The subsession id is a new pseudo-GUID; the overload below creates the process and
        // throws an Error if the session does not exist.
        String subsessionId = UniqueIdMgmt.createPseudoGUID();
        createNewSubsession(sessionId, subsessionId);
        return subsessionId;
    }

    public void createNewSubsession(String sessionId, String subsessionId) {
        InteractionSession sess = (InteractionSession) m_sessions.get(sessionId);
        if (sess == null) {
            throw new Error("Session with id " + sessionId + " does not exist.");
        }
        // Passing true makes the session create the interaction process for this id when none
        // exists yet.
        sess.getInteractionProcess(subsessionId, true);
    }

    public IAdapter findLastRequestedAdapterInSubsession(String subsessionId) {
        return null;
    }

    public void removeSubsession(String sessionId, String subsessionId) {
        InteractionSession sess = (InteractionSession) m_sessions.get(sessionId);
        if (sess == null) {
            return;
        }

        // Missing session or subsession is ignored here, unlike removeAdapter and
        // createAdapterInSubsession, which throw.
        InteractionProcess proc = sess.getInteractionProcess(subsessionId, false);

        if (proc == null) {
            return;
        }

        proc.destroy();
    }

    public void removeAdapter(String sessionId, String subsessionId, String adaptername, String adapterId) {
        // A null adapter id is treated as empty, and the persisted model state is removed only for
        // a non-empty id.
        if (adapterId == null) {
            adapterId = "";
        }
        InteractionSession sess = (InteractionSession) m_sessions.get(sessionId);
        if (sess == null) {
            throw new Error("Session with id " + sessionId + " does not exist.");
        }
        InteractionProcess proc = sess.getInteractionProcess(subsessionId, false);
        if (proc == null) {
            throw new Error("Subsession with id " + subsessionId + " does not exist.");
        }

        proc.destroyModel(adaptername, adapterId);
        if (adapterId.length() > 0) {
            SerPersister.removePersistedSubsessionModelState(sessionId, subsessionId, adapterId);
        }
    }

    /**
     * Lookup order: preferred adapter with the given id, other adapter with the given id, then,
     * only for a non-empty id, preferred and other adapter with an empty id. E.g. layout
     * "natlegacyR" with id "a" tries responsive/"a", classic/"a", responsive/"", classic/"". A
     * null layout selects the classic adapter first.
     */
    private InteractionModel findLegacyInteractionModel(InteractionProcess proc, String adapterId, String layout) {
        boolean isResponsive = "natlegacyR".equalsIgnoreCase(layout);

        String primary = isResponsive ? RESPONSIVE_LEGACY_NATURAL_ADAPTER : LEGACY_NATURAL_ADAPTER;
        String secondary = isResponsive ? LEGACY_NATURAL_ADAPTER : RESPONSIVE_LEGACY_NATURAL_ADAPTER;

        InteractionModel model = proc.getInteractionModel(primary, adapterId);
        if (model == null) {
            model = proc.getInteractionModel(secondary, adapterId);
        }
        if (model == null && adapterId.length() > 0) {
            model = proc.getInteractionModel(primary, "");
            if (model == null) {
                model = proc.getInteractionModel(secondary, "");
            }
        }

        return model;
    }

    public IAdapter findLegacyAdapterInSubSession(String sessionId, String subSessionId, HttpServletRequest request) {
        return findLegacyAdapterInSubSession(sessionId, subSessionId, "", request);
    }

    public IAdapter findLegacyAdapterInSubSession(String sessionId, String subSessionId, String adapterId,
        HttpServletRequest request) {
        InteractionSession sess = (InteractionSession) m_sessions.get(sessionId);
        if (sess == null) {
            return null;
        }

        InteractionProcess proc = sess.getInteractionProcess(subSessionId, false);
        if (proc == null) {
            return null;
        }

        // The request is bound into the session's lookup context before the model is searched, so
        // the adapter can reach the current request under this name.
        sess.getLookupContext().bind("compositeintegrator/HttpServletRequest", request);

        if (adapterId == null) {
            adapterId = "";
        }

        // The layout comes from the "NJX-Legacy-Layout" request header; when it is absent the
        // classic adapter is tried first.
        InteractionModel model = findLegacyInteractionModel(proc, adapterId, request.getHeader("NJX-Legacy-Layout"));
        if (model == null) {
            return null;
        }

        IAdapter ret = model.getInteractionObject();
        if (ret != null) {
            // The returned adapter is registered as its own currently processed adapter before it
            // is handed out.
            ret.setCurrentlyProcessedAdapter(ret);
        }

        return ret;
    }

    public void invalidateLegacyAdapterInSubSession(String sessionId, String subSessionId) {
        invalidateLegacyAdapterInSubSession(sessionId, subSessionId, "");
    }

    /*
     * Invalidates the legacy Natural models of the subsession (both layouts), not only the one with the given
     * adapter id: with a non-empty adapter id the models having an empty adapter id are invalidated as well.
     */
    public void invalidateLegacyAdapterInSubSession(String sessionId, String subSessionId, String adapterId) {
        InteractionSession sess = (InteractionSession) m_sessions.get(sessionId);
        if (sess == null) {
            return;
        }
        // Looking up the context with WEBIO_STAMP goes through findExistingSession, which always
        // attempts a restore from persistent storage for that stamp.
        SessionContext sc = findLegacyCISessionContext(sessionId);
        if (sc != null) {
            // also clear the currently processed legacy adapter from the session context
            sc.setCurrentlyProcessedAdapter(null);
        }

        InteractionProcess proc = sess.getInteractionProcess(subSessionId, false);
        if (proc != null) {
            if (adapterId == null) {
                adapterId = "";
            }

            // Both layouts are invalidated for the given id, whichever one was in use.
            proc.invalidateAdapterForHA(LEGACY_NATURAL_ADAPTER, adapterId);
            proc.invalidateAdapterForHA(RESPONSIVE_LEGACY_NATURAL_ADAPTER, adapterId);

            if (adapterId.length() > 0) {
                // also delete model having empty adapter id
                proc.invalidateAdapterForHA(LEGACY_NATURAL_ADAPTER, "");
            }
            if (adapterId.length() > 0) {
                proc.invalidateAdapterForHA(RESPONSIVE_LEGACY_NATURAL_ADAPTER, "");
            }
        }
    }

    public long synchronizeLegacySessionForNextAjaxRequest(String sessionId, String legacyRequestStamp,
        String subsessionId) {
        return synchronizeLegacySessionForNextAjaxRequest(sessionId, legacyRequestStamp, subsessionId, "");
    }

    public long synchronizeLegacySessionForNextAjaxRequest(
        String sessionId,
        String legacyRequestStamp,
        String subsessionId,
        String adapterId) {
        return synchronizeLegacySessionForNextAjaxRequest(sessionId, legacyRequestStamp, subsessionId, adapterId, null);
    }

    public long synchronizeLegacySessionForNextAjaxRequest(
        String sessionId,
        String legacyRequestStamp,
        String subsessionId,
        String adapterId,
        String layout) {
        // A numeric stamp such as " 42 " becomes "42_0"; null, blank or non-numeric input becomes
        // WEBIO_STAMP, which always triggers a restore attempt.
        String stamp = buildLegacySessionStamp(legacyRequestStamp);

        InteractionSession sess = findExistingSession(stamp, sessionId);
        if (sess == null) {
            // Returns 0 without persisting anything when the session is neither in memory nor
            // restorable.
            return 0; // do not serialize a non existing session
        }

        // With persistence off the counter is returned unchanged and nothing is serialized.
        if (!SerPersister.isActivated()) {
            return sess.getStampCounter();
        }

        if (subsessionId != null && subsessionId.length() > 0) {
            InteractionProcess proc = sess.getInteractionProcess(subsessionId, false);
            if (proc != null) {
                if (adapterId == null) {
                    adapterId = "";
                }

                // Only the legacy model of the given subsession is serialized, chosen by the same
                // layout-dependent order as findLegacyAdapterInSubSession; a missing subsession or
                // model just skips this step.
                InteractionModel model = findLegacyInteractionModel(proc, adapterId, layout);
                if (model != null) {
                    model.serialize();
                }
            }
        }

        // The counter is advanced before the session is written, so the persisted state carries
        // the new stamp that the method returns to the client.
        long stampCounter = sess.advanceStampCounter();
        serializeSession(sessionId);

        return stampCounter;
    }

    /**
     * Returns the adapter with the given <code>adapterId</code> for the given <code>subsessionId</code> and
     * <code>sessionId</code>.
     *
     * @param sessionId The <code>sessionId</code> to be searched for the adapter
     * @param subsessionId The <code>subsessionId</code> to be searched for the adapter
     * @param adapterId The <code>adapterId</code> of the adapter
     * @param modelId The <code>modelId</code> of the adapter
     * @param layout The layout passed on to the interaction process
     * @return The adapter with the given <code>adapterId</code> <code>subsessionId</code> and <code>sessionId</code>
     * @see #createAdapterInSubsession(String, String, String, String, InteractionAdapterInitParams)
     */
    public IAdapter findAdapterInSubsession(String sessionId, String subsessionId, String adapterId, String modelId,
        String layout) {
        // A null adapter id yields null rather than an error; a null model id is treated as empty.
        if (adapterId == null) {
            return null;
        }
        if (modelId == null) {
            modelId = "";
        }
        InteractionSession sess = (InteractionSession) m_sessions.get(sessionId);
        if (sess == null) {
            throw new Error("Session with id " + sessionId + " does not exist.");
        }
        InteractionProcess proc = sess.getInteractionProcess(subsessionId, false);
        if (proc == null) {
            ServerLog.append("E", "ERROR: =================================================================");
            ServerLog.append("E", "ERROR: findAdapterInSubsession");
            ServerLog.append("E", "ERROR: Subsession with id " + subsessionId + " does not exist.");
            ServerLog.append("E", "ERROR: Requested Adapter " + adapterId + " with modelid=" + modelId);
            // Before failing, every existing process id of the session is logged with its last
            // interaction object to show which subsessions do exist.
            String procIds[] = sess.findProcessIds();
            for (int i = 0; i < procIds.length; i++) {
                InteractionProcess proc2 = sess.getInteractionProcess(procIds[i], false);
                ServerLog.append("E", "ERROR: InteractionProcess Id=" + procIds[i]);
                ServerLog.append("E", "ERROR: LastInteractionObject " + proc2.getLastInteractionObject());
            }
            ServerLog.append("E", "ERROR: =================================================================");

            throw new Error("Subsession with id " + subsessionId + " does not exist.");
        }
        // The process resolves the adapter from the adapter id, model id and layout.
        return (IAdapter) proc.getInteractionObject(adapterId, modelId, layout);
    }

    public IAdapter createAdapterInSubsession(
        String sessionId,
        String subsessionId,
        String adapterUID,
        String modelId,
        InteractionAdapterInitParams init) {
        if (modelId == null) {
            modelId = "";
        }
        InteractionSession sess = (InteractionSession) m_sessions.get(sessionId);
        if (sess == null) {
            throw new Error("Session with id " + sessionId + " does not exist.");
        }
        InteractionProcess proc = sess.getInteractionProcess(subsessionId, false);
        if (proc == null) {
            throw new Error("Subsession with id " + subsessionId + " does not exist.");
        }

        // Missing session or subsession throw an Error before the adapter is looked up or created.
        InteractionModel model = proc.getInteractionAdapter(adapterUID, modelId, init);

        return model.getInteractionObject();

    }

    /**
     * A null stamp means an in-memory session is returned as is; only a missing one triggers a
     * restore attempt, which does nothing without a stamp.
     */
    public ILookupContext findSessionContext(String sessionId) {
        return findSessionContext(null, sessionId);
    }

    /**
     * Always passes WEBIO_STAMP, so the session is restored from persistence first when the
     * persisted state differs.
     */
    public ILookupContext findLegacySessionContext(String sessionId) {
        return findSessionContext(WEBIO_STAMP, sessionId);
    }

    public ILookupContext findLegacySessionContext(String sessionId, String legacySessionStamp) {
        String stamp = buildLegacySessionStamp(legacySessionStamp);
        return findSessionContext(stamp, sessionId);
    }

    /**
     * Shared by all context lookups: returns null when no session exists even after the restore
     * attempt in findExistingSession.
     */
    private ILookupContext findSessionContext(String stamp, String sessionId) {
        InteractionSession sess = findExistingSession(stamp, sessionId);
        if (sess == null) {
            return null;
        }
        return sess.getLookupContext();
    }

    public SessionContext findLegacyCISessionContext(String sessionId) {
        return findCISessionContext(WEBIO_STAMP, sessionId);
    }

    public SessionContext findLegacyCISessionContext(String sessionId, String legacyRequestStamp) {
        String stamp = buildLegacySessionStamp(legacyRequestStamp);
        return findCISessionContext(stamp, sessionId);
    }

    public SessionContext findCISessionContext(String sessionId) {
        return findCISessionContext(null, sessionId);
    }

    private SessionContext findCISessionContext(String stamp, String sessionId) {
        ILookupContext lc = findSessionContext(stamp, sessionId);
        if (lc == null) {
            return null;
        }
        try {
            // Any failure in the lookup, including a bound object of another type, yields null.
            return (SessionContext) lc.lookup(SessionContext.S_BIND_SESSIONCONTEXT2, false);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The result is either WEBIO_STAMP or "<digits>_0", the two forms deserializeSession and
     * findExistingSession parse.
     */
    private String buildLegacySessionStamp(String legacyRequestStamp) {
        if (legacyRequestStamp == null) {
            return WEBIO_STAMP;
        }
        String internal = legacyRequestStamp.trim();
        if (internal.length() == 0) {
            return WEBIO_STAMP;
        }
        if (!internal.matches("\\d+")) {
            return WEBIO_STAMP;
        }
        return internal + "_" + "0";
    }

    public void createNewSession(String sessionId) {
        getSession(sessionId, "", true);
    }

    public ClassLoader findClassLoaderOfSession(String sessionId) {
        // Uses a null stamp, so an in-memory session is returned without checking persistence; a
        // missing one raises an Error.
        InteractionSession sess = findExistingSession(null, sessionId);
        if (sess == null) {
            throw new Error("Session with sessionId='" + sessionId + "' does not exist");
        }
        return sess.getClassLoader();
    }

    public ClassLoader findCurrentClassLoader() {
        return m_loader;
    }

    public boolean checkIfSessionWasAlreadyRemoved(String sessionId) {
        // Only "CASA" ids are tracked; any other id is never reported as removed. The lock matches
        // the one used in removeSession.
        if (sessionId.startsWith("CASA")) {
            synchronized (m_removedSessions) {
                return m_removedSessions.contains(sessionId);
            }
        } else {
            return false;
        }
    }

    public void setLastActivityTime(String sessionId, long lastActivityTime) {
        // Never creates a session; a missing one raises an Error.
        InteractionSession sess = getSession(sessionId, null, false);
        if (sess == null) {
            throw new Error("Session with id " + sessionId + " does not exist.");
        }
        sess.setLastActivityTime(lastActivityTime);
    }

    void putSAMLArtifact(String sessionId, String artifact) {
        // A null artifact is ignored, so it never overwrites an artifact already stored for the
        // id.
        if (artifact != null) {
            m_samlSessionArtifacts.put(sessionId, artifact);
        }
    }

    /**
     * Does nothing when persistence is off or the session is not in memory; otherwise the session
     * fills a SerSession, which SerPersister stores.
     */
    void serializeSession(String sessionId) {
        if (!SerPersister.isActivated()) {
            return;
        }

        ServerLog.append("I", "Serializing session " + sessionId);

        InteractionSession sess = getSession(sessionId, null, false);
        if (sess == null) {
            return;
        }

        SerSession ser = new SerSession();
        sess.serialize(ser);

        SerPersister.persistSession(ser);

        ServerLog.append("D", ser.toString());

        ServerLog.append("I", "Finished serializing session " + sessionId);
    }

    void deserializeSession(String legacyRequestStamp, String sessionId) {
        if (!SerPersister.isActivated()) {
            return;
        }

        // A stamp without an underscore after its first character is ignored; WEBIO_STAMP passes
        // this test because it contains one.
        if (legacyRequestStamp == null || legacyRequestStamp.indexOf("_") <= 0) {
            return;
        }

        long requestStamp = 0;
        long responseStamp = 0;

        String[] st = legacyRequestStamp.split("_");
        // For WEBIO_STAMP both stamps stay 0; otherwise "12_3" gives request stamp 12 and response
        // stamp 3, and request stamp 0 means nothing is restored.
        if (!WEBIO_STAMP.equalsIgnoreCase(legacyRequestStamp)) {
            requestStamp = Long.parseLong(st[0]);
            responseStamp = Long.parseLong(st[1]);
            if (requestStamp == 0) {
                return; // request stamp 0: nothing to restore
            }
        }

        InteractionSession sess = getSession(sessionId, null, false);
        // The in-memory session is treated as current when its counter equals the request stamp
        // and the persisted stamp is missing or equal; e.g. counter 12, request 12, persisted 13
        // still restores.
        if (sess != null && sess.getStampCounter() == requestStamp) {
            /*
             * check if persisted session has a different stamp. maybe session was synchronized in another process
             */
            Long persstamp = SerPersister.readPersistedSessionStamp(sessionId);
            if (persstamp == null || persstamp.longValue() == requestStamp) {
                return; // up to date
            }
        }

        SerSession ser = null;
        // If a restore is needed but no persisted copy exists, a RuntimeException is thrown, which
        // also happens for WEBIO_STAMP when the in-memory counter is not 0.
        if (SerPersister.checkIfPersistedSessionExists(sessionId)) {
            ser = SerPersister.readPersistedSession(sessionId);
        }

        if (ser == null) {
            ServerLog.append("E", "Cannot find session in persistent storage");
            throw new RuntimeException("Session was already removed");
        }

        // A session known only from persistence is recreated with its persisted info before the
        // state is loaded into it.
        if (sess == null) {
            sess = getSession(sessionId, ser.getInfo(), true);
        }

        ServerLog.append("I", "Deserializing session " + sessionId);
        ServerLog.append("D", ser.toString());

        // The response stamp from the request is passed along with the persisted data.
        sess.deserialize(responseStamp, ser);

        ServerLog.append("I", "Finished deserializing session " + sessionId);
    }

    private InteractionSession findExistingSession(String stamp, String sessionId) {
        InteractionSession sess = (InteractionSession) m_sessions.get(sessionId);

        // A restore is attempted when the session is missing in memory or the stamp is
        // WEBIO_STAMP; a numeric stamp also triggers it when it is newer than the in-memory
        // counter.
        boolean refreshSession = sess == null || WEBIO_STAMP.equalsIgnoreCase(stamp);
        if (!refreshSession && stamp != null && stamp.indexOf('_') > 0) {
            /*
             * compare session stamps - if in-memory session is not up to date, then refresh session
             */
            try {
                // The part before the first underscore is the request stamp, e.g. "15_0" with an
                // in-memory counter of 12 forces a refresh; a parse failure leaves the session as
                // it is.
                long currentStamp = Long.parseLong(stamp.substring(0, stamp.indexOf('_')));
                if (currentStamp > sess.getStampCounter()) {
                    refreshSession = true;

                    if (ServerLog.inDebugMode()) {
                        ServerLog
                            .append(
                                "D",
                                "InteractionSessionMgr.findExistingSession(): refresh in-memory session "
                                    + sessionId + " from stamp " + sess.getStampCounter()
                                    + " to requested stamp " + currentStamp);
                    }
                }
            } catch (Throwable e) {
                // ignore - refresh is optional
            }
        }

        // deserializeSession may create or replace the session, so the map is read again
        // afterwards.
        if (refreshSession) { // try to restore session
            deserializeSession(stamp, sessionId);
            sess = (InteractionSession) m_sessions.get(sessionId);
        }
        return sess;
    }

    private InteractionSession createInteractionSession(String sessionId, String info, Map debugParams) {
        int allowedParallelSessions = CISConfig.getInstance().getMaxParallelSessions();
        // A negative maximum means no limit; e.g. with a maximum of 5 and 5 sessions, the sixth
        // raises an Error.
        if (allowedParallelSessions >= 0 && getNumberOfSessions() >= allowedParallelSessions) {
            throw new Error("MAXIMUM NUMBER OF PARALLEL SESSIONS WAS REACHED.");
        }

        InteractionSession ret = new InteractionSession(sessionId, info, m_loader, this);
        ret.setSAMLArtifact(findSAMLArtifact(sessionId));
        // The session must be in the map before findCISessionContext runs, because that lookup
        // goes through findExistingSession and would otherwise attempt a restore.
        m_sessions.put(sessionId, ret);

        SessionContext sc = findCISessionContext(sessionId);

        // Debug values absent from the map are set as null.
        sc.setDebugClientId((String) debugParams.get("DEBUGCLIENTID"));
        sc.setDebugHost((String) debugParams.get("DEBUGHOST"));
        sc.setDebugPort((String) debugParams.get("DEBUGPORT"));

        return ret;
    }

    private String findSAMLArtifact(String sessionId) {
        String usedSessionId = sessionId;
        // For a "CASA" id with an underscore after position 0, the artifact is looked up under the
        // part before it, e.g. "CASA12_3" uses "CASA12".
        if (sessionId.indexOf("CASA") == 0) {
            int endindex = sessionId.indexOf('_');
            if (endindex > 0) {
                usedSessionId = sessionId.substring(0, endindex);
            }
        }
        return (String) m_samlSessionArtifacts.get(usedSessionId);
    }

    private void appendCasaAppsURLs(Vector v) {
        String casaBasisDirectory = Params.getCISDirectoryName();

        // Without the base directory no application URLs are added and the loader gets only the
        // configured extensions.
        if (!FileManager.checkIfFileExists(casaBasisDirectory)) {
            return;
        }

        String[] appNames = FileManager.getDirectoryNamesOfDirectory(casaBasisDirectory);

        for (int i = 0; i < appNames.length; ++i) {
            // The base directory and application name are concatenated directly; an application's
            // classes directory is added only when its "accesspath" file exists.
            if (FileManager.checkIfFileExists(casaBasisDirectory + appNames[i] + "/accesspath")) {
                v.addElement("file:" + Params.getApplicationDirectoryName(appNames[i]) + "appclasses/classes/");
            }
        }

        for (int i = 0; i < appNames.length; ++i) {
            // Jars are added for every application with an "appclasses/lib/" directory, whether or
            // not it has an "accesspath" file.
            String libDir = Params.getApplicationDirectoryName(appNames[i]) + "appclasses/lib/";
            if (!FileManager.checkIfFileExists(libDir)) {
                continue;
            }
            String[] jarFiles = FileManager.getFileNamesOfDiretory(libDir, ".jar");
            for (int j = 0; j < jarFiles.length; ++j) {
                v.addElement("file:" + libDir + jarFiles[j]);
            }
        }
    }

    private void appendCISConfigExtensions(Vector v) {
        CISConfig.ClassPathExtension[] exts = CISConfig.getInstance().getClassPathExtensions();
        for (int i = 0; i < exts.length; ++i) {
            // Backslashes become forward slashes before the "file:" prefix is added, e.g.
            // "C:\lib\x.jar" becomes "file:C:/lib/x.jar".
            v.addElement("file:" + (exts[i].getExtension()).replace('\\', '/'));
        }
    }

    /**
     * Set in the constructor only when monitoring is enabled, and reset to null by destroy().
     */
    MonitoringThread m_mt = null;

}
