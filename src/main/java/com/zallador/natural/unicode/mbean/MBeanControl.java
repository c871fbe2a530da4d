/*
 * Keeps one NUSessions MBean registered for a web context and remembers the name used, so
 * unregistering removes that same name; both methods share it under the class lock. Failures are
 * only logged as warnings, so start-up and shut-down go on.
 */
package com.zallador.natural.unicode.mbean;

import com.zallador.natural.natuniconnect.NUSessions;
import com.zallador.natural.unicode.logging.NatLogger;
import java.lang.management.ManagementFactory;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletConfig;

/**
 * Registers the NUSessions monitoring MBean in the platform MBean server as
 * com.zallador.natural:type=NUSessions,context="web context path", and removes it again.
 */
public final class MBeanControl {

    private static final NatLogger LOGGER = NatLogger.getLogger(MBeanControl.class.getName());
    private static ObjectName s_name;

    private MBeanControl() {
    }

    /** The name the MBean is registered under for a context path. */
    public static ObjectName objectName(String contextPath) throws Exception {
        // ObjectName.quote escapes characters of the path that are not allowed bare in a name
        // value; a null path is quoted as an empty string, giving context="".
        return new ObjectName("com.zallador.natural:type=NUSessions,context=" + ObjectName.quote(contextPath == null ? "" : contextPath));
    }

    public static synchronized void registerMBeanServer(ServletConfig config) {
        try {
            String path = config == null ? "" : config.getServletContext().getContextPath();
            ObjectName name = objectName(path);
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            // An MBean already under that name is kept instead of replaced, which avoids
            // InstanceAlreadyExistsException; the name is still stored so unregister removes it.
            if (!server.isRegistered(name)) {
                server.registerMBean(new NUSessions(), name);
            }
            s_name = name;
        } catch (Exception e) {
            LOGGER.logWarnException(MBeanControl.class.getName(), "registerMBeanServer", e);
        }
    }

    public static synchronized void unregisterMBeanServer() {
        // Nothing to do when registration never stored a name or unregister has already run.
        if (s_name == null) {
            return;
        }
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            if (server.isRegistered(s_name)) {
                server.unregisterMBean(s_name);
            }
        } catch (Exception e) {
            LOGGER.logWarnException(MBeanControl.class.getName(), "unregisterMBeanServer", e);
        }
        // Cleared even when unregistering failed, so a second call does nothing.
        s_name = null;
    }
}
