/*
 * Holds the editable root attributes of a cisconfig.xml as text in one map keyed by attribute
 * name. Each typed getter and setter pair goes through getValue and setValue with its own name
 * literal. NjxAjaxSettingsXML walks ATTRIBUTES to fill the map from the file and to write it back.
 * Values are stored exactly as given, with no checking or trimming.
 */
package com.zallador.natural.njx.conftool;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of the root element of a cisconfig.xml that the Ajax configuration page edits,
 * each as the text of the file (null or "" = attribute not set, the runtime default applies).
 * NjxAjaxSettingsXML reads and writes them; attributes of the file not listed here are kept as
 * they are.
 */
public class NjxAjaxSettings implements Serializable {

    /**
     * Fixed serialization id: changing it makes instances serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** The attribute names handled by this class, in the order of the page tabs. */
    static final String[] ATTRIBUTES = {
        "completedateinput", "completedateinputrange", "maxitemsinfieldcombo", "fieldnumerictypesrightaligned", "takeoutfieldpopupicon",
        "buttonctrlenter", "natuppercase", "loglevel", "logtoscreen", "startmonitoringthread",
        "monitoringthreadinterval", "maxserverlogage", "browserpopuponerror", "jsconsolelog", "sessiontimeout",
        "framebuffersize", "maxworkplaceactivities", "useownclassloader", "createhttpsession", "zipcontent",
        "defaultlanguage", "languagepacks", "defaultcss", "textencoding", "popupdivframe",
        "popupparentdisabled", "alertonbackbutton", "reloadpageonbackbutton", "usepagepopup", "geocoderdelay",
        "urlopenstreetmapgeocoder", "useclipboardapi", "debugmode", "htmlgeneratorlog", "demomode",
        "testtoolidhtml4",
    };

    /**
     * Insertion-ordered map that starts empty, so an attribute never set reads as null. A later
     * put for the same key keeps the key's first position. Keys outside ATTRIBUTES can be stored,
     * but NjxAjaxSettingsXML neither reads nor writes them.
     */
    private Map<String, String> m_values = new LinkedHashMap<String, String>();

    /**
     * Empty settings: every getter returns null until a value is set. readSettings returns such an
     * object when the file is missing.
     */
    public NjxAjaxSettings() {
    }

    /** Value of one of the ATTRIBUTES, or null when it is not set. */
    String getValue(String attribute) {
        // Returns null both for a key never set and for a key set to null. writeSettings treats
        // the two cases alike and removes the attribute.
        return m_values.get(attribute);
    }

    /**
     * Package-private, so only classes of this package use the name-based access. Null, blank or
     * padded values are kept as passed; trimming and removal of blank values happen only when
     * NjxAjaxSettingsXML writes the file.
     */
    void setValue(String attribute, String value) {
        // Replaces any earlier value for the same attribute.
        m_values.put(attribute, value);
    }


    /**
     * Every property below must use the exact spelling of its entry in ATTRIBUTES. A literal that
     * differs is stored in the map but is never loaded from or saved to the file.
     */
    public String getCompletedateinput() { return getValue("completedateinput"); }
    public void setCompletedateinput(String value) { setValue("completedateinput", value); }

    public String getCompletedateinputrange() { return getValue("completedateinputrange"); }
    public void setCompletedateinputrange(String value) { setValue("completedateinputrange", value); }

    public String getMaxitemsinfieldcombo() { return getValue("maxitemsinfieldcombo"); }
    public void setMaxitemsinfieldcombo(String value) { setValue("maxitemsinfieldcombo", value); }

    public String getFieldnumerictypesrightaligned() { return getValue("fieldnumerictypesrightaligned"); }
    public void setFieldnumerictypesrightaligned(String value) { setValue("fieldnumerictypesrightaligned", value); }

    public String getTakeoutfieldpopupicon() { return getValue("takeoutfieldpopupicon"); }
    public void setTakeoutfieldpopupicon(String value) { setValue("takeoutfieldpopupicon", value); }

    public String getButtonctrlenter() { return getValue("buttonctrlenter"); }
    public void setButtonctrlenter(String value) { setValue("buttonctrlenter", value); }

    public String getNatuppercase() { return getValue("natuppercase"); }
    public void setNatuppercase(String value) { setValue("natuppercase", value); }

    /**
     * Example: setLoglevel("3") stores "loglevel" -> "3", and writeSettings then writes
     * loglevel="3" on the root element.
     */
    public String getLoglevel() { return getValue("loglevel"); }
    public void setLoglevel(String value) { setValue("loglevel", value); }

    public String getLogtoscreen() { return getValue("logtoscreen"); }
    public void setLogtoscreen(String value) { setValue("logtoscreen", value); }

    public String getStartmonitoringthread() { return getValue("startmonitoringthread"); }
    public void setStartmonitoringthread(String value) { setValue("startmonitoringthread", value); }

    public String getMonitoringthreadinterval() { return getValue("monitoringthreadinterval"); }
    public void setMonitoringthreadinterval(String value) { setValue("monitoringthreadinterval", value); }

    public String getMaxserverlogage() { return getValue("maxserverlogage"); }
    public void setMaxserverlogage(String value) { setValue("maxserverlogage", value); }

    public String getBrowserpopuponerror() { return getValue("browserpopuponerror"); }
    public void setBrowserpopuponerror(String value) { setValue("browserpopuponerror", value); }

    public String getJsconsolelog() { return getValue("jsconsolelog"); }
    public void setJsconsolelog(String value) { setValue("jsconsolelog", value); }

    /**
     * The value stays text even where it looks numeric. For example, " 30 " is held unchanged here
     * and written trimmed as "30", while "   " removes the attribute so the runtime default
     * applies.
     */
    public String getSessiontimeout() { return getValue("sessiontimeout"); }
    public void setSessiontimeout(String value) { setValue("sessiontimeout", value); }

    public String getFramebuffersize() { return getValue("framebuffersize"); }
    public void setFramebuffersize(String value) { setValue("framebuffersize", value); }

    public String getMaxworkplaceactivities() { return getValue("maxworkplaceactivities"); }
    public void setMaxworkplaceactivities(String value) { setValue("maxworkplaceactivities", value); }

    public String getUseownclassloader() { return getValue("useownclassloader"); }
    public void setUseownclassloader(String value) { setValue("useownclassloader", value); }

    public String getCreatehttpsession() { return getValue("createhttpsession"); }
    public void setCreatehttpsession(String value) { setValue("createhttpsession", value); }

    public String getZipcontent() { return getValue("zipcontent"); }
    public void setZipcontent(String value) { setValue("zipcontent", value); }

    /**
     * Setting "" makes this getter return "" rather than null. After a write and a fresh
     * readSettings it returns null, because the blank value removed the attribute from the file.
     */
    public String getDefaultlanguage() { return getValue("defaultlanguage"); }
    public void setDefaultlanguage(String value) { setValue("defaultlanguage", value); }

    public String getLanguagepacks() { return getValue("languagepacks"); }
    public void setLanguagepacks(String value) { setValue("languagepacks", value); }

    public String getDefaultcss() { return getValue("defaultcss"); }
    public void setDefaultcss(String value) { setValue("defaultcss", value); }

    public String getTextencoding() { return getValue("textencoding"); }
    public void setTextencoding(String value) { setValue("textencoding", value); }

    public String getPopupdivframe() { return getValue("popupdivframe"); }
    public void setPopupdivframe(String value) { setValue("popupdivframe", value); }

    public String getPopupparentdisabled() { return getValue("popupparentdisabled"); }
    public void setPopupparentdisabled(String value) { setValue("popupparentdisabled", value); }

    public String getAlertonbackbutton() { return getValue("alertonbackbutton"); }
    public void setAlertonbackbutton(String value) { setValue("alertonbackbutton", value); }

    public String getReloadpageonbackbutton() { return getValue("reloadpageonbackbutton"); }
    public void setReloadpageonbackbutton(String value) { setValue("reloadpageonbackbutton", value); }

    public String getUsepagepopup() { return getValue("usepagepopup"); }
    public void setUsepagepopup(String value) { setValue("usepagepopup", value); }

    public String getGeocoderdelay() { return getValue("geocoderdelay"); }
    public void setGeocoderdelay(String value) { setValue("geocoderdelay", value); }

    /**
     * The URL is stored as plain text and not checked. The XML writer escapes any markup
     * characters in it when the attribute is saved.
     */
    public String getUrlopenstreetmapgeocoder() { return getValue("urlopenstreetmapgeocoder"); }
    public void setUrlopenstreetmapgeocoder(String value) { setValue("urlopenstreetmapgeocoder", value); }

    public String getUseclipboardapi() { return getValue("useclipboardapi"); }
    public void setUseclipboardapi(String value) { setValue("useclipboardapi", value); }

    public String getDebugmode() { return getValue("debugmode"); }
    public void setDebugmode(String value) { setValue("debugmode", value); }

    public String getHtmlgeneratorlog() { return getValue("htmlgeneratorlog"); }
    public void setHtmlgeneratorlog(String value) { setValue("htmlgeneratorlog", value); }

    public String getDemomode() { return getValue("demomode"); }
    public void setDemomode(String value) { setValue("demomode", value); }

    /**
     * This pair covers the last entry of ATTRIBUTES. A new attribute needs both an ATTRIBUTES
     * entry and a pair like this one, or the configuration page cannot edit it.
     */
    public String getTesttoolidhtml4() { return getValue("testtoolidhtml4"); }
    public void setTesttoolidhtml4(String value) { setValue("testtoolidhtml4", value); }
}
