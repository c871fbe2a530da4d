package com.zallador.natural.njx.conftool;

import javax.servlet.ServletContext;

/**
 * The settings of /WEB-INF/sessions.xml as the configuration pages use them: global values, users
 * and sessions, loaded on first access and written back by saveAllSettingsToFile. All the work is
 * done by NjxSettingsXML.
 */
public class NjxSettings extends NjxSettingsXML {

    public NjxSettings(ServletContext context) {
        super(context);
    }
}
