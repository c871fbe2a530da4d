package com.zallador.natural.unicode.config;

import java.io.InputStream;
import java.util.jar.Manifest;
import javax.servlet.ServletContext;

/**
 * Revision text of the web application, appended to script and style URLs (?ver=) so browsers
 * load them again after an update: the Implementation-Version of the application's manifest, else
 * the time this class was loaded.
 */
public class BuildRevision {

    private static final String s_startTime = Long.toString(System.currentTimeMillis(), 36);

    private final String m_revision;

    public BuildRevision(ServletContext context) {
        String rev = null;
        if (context != null) {
            try (InputStream in = context.getResourceAsStream("/META-INF/MANIFEST.MF")) {
                if (in != null) {
                    rev = new Manifest(in).getMainAttributes().getValue("Implementation-Version");
                }
            } catch (Exception e) {
                rev = null;
            }
        }
        m_revision = (rev == null || rev.trim().isEmpty()) ? s_startTime : rev.trim();
    }

    public String getRevisionText() {
        return m_revision;
    }
}
