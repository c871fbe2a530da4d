package com.zallador.natural.unicode.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import javax.servlet.ServletContext;

/**
 * The Web I/O style sheets of the web application: the .css files in /resources/, as paths
 * relative to the application root (e.g. "resources/natural.css"), sorted by name.
 */
public class StyleSheetData {

    private static final String DIR = "/resources/";

    private final List<String> m_sheets = new ArrayList<String>();

    public StyleSheetData(ServletContext context) {
        Set<String> paths = context == null ? null : context.getResourcePaths(DIR);
        if (paths != null) {
            for (String p : paths) {
                if (p.endsWith(".css")) {
                    m_sheets.add(p.startsWith("/") ? p.substring(1) : p);
                }
            }
        }
        if (m_sheets.isEmpty()) {
            m_sheets.add("resources/natural.css");
        }
        Collections.sort(m_sheets);
    }

    /** The style sheet at the index of the list, or the first one for an index out of range. */
    public String getStyleSheetNameByIndex(int index) {
        if (index < 0 || index >= m_sheets.size()) {
            return m_sheets.get(0);
        }
        return m_sheets.get(index);
    }

    public Object[] getResourceArray() {
        return m_sheets.toArray();
    }
}
