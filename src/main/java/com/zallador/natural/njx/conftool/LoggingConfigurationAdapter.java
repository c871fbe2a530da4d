/*
 * Backs a logging settings page: init creates an NjxLoggerXML from the servlet context, and the
 * save handlers write it back with writeXML, reporting the result through a page message (msgtext,
 * msgtype) or a modal message (mmsgtext, mmsgtype). When the request URL contains
 * "localhost:28080", saving goes through a modal and onContinueSave, which writes the file and
 * redirects the browser. Otherwise onSaveConfiguration writes and reloads NWOLogger directly.
 * Messages, file statuses and the button flag survive requests through serialize and deserialize,
 * while init recreates the logger each time.
 */
package com.zallador.natural.njx.conftool;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.serialization.ISerAdapter;
import com.zallador.natural.njx.HaConnectionUtil;
import com.zallador.natural.unicode.logging.NWOLogger;

public class LoggingConfigurationAdapter extends Adapter {
    
    /**
     * Key for this adapter's serialized state, derived from the class name.
     */
    private static final String S_STATE = LoggingConfigurationAdapter.class.getName() + ".state";

    private NjxLoggerXML m_njxLogger;

    /**
     * Message types take "S", "E" or "W" as set in this class; the messages are kept across
     * requests by serialize and are not cleared by init.
     */
    String m_msgtext;
    String m_msgtype;
    String m_mmsgtext;
    String m_mmsgtype;
    String m_statusFilePattern;
    String m_statusFileCount;
    String m_statusFileLimit;

    /**
     * Starts true; onContinueSave sets it false while the redirect is pending, and deserialize
     * restores it with true as the default.
     */
    boolean m_btnactive = true;

    /**
     * @return the njxLogger
     */
    public NjxLoggerXML getNjxLogger() {
        return m_njxLogger;
    }

    /**
     * @param njxLogger the njxLogger to set
     */
    public void setNjxLogger(NjxLoggerXML njxLogger) {
        m_njxLogger = njxLogger;
    }

    /**
     * @return the msgtext
     */
    public String getMsgtext() {
        return m_msgtext;
    }

    /**
     * @param msgtext the msgtext to set
     */
    public void setMsgtext(String msgtext) {
        m_msgtext = msgtext;
    }

    /**
     * @return the msgtype
     */
    public String getMsgtype() {
        return m_msgtype;
    }

    /**
     * @param msgtype the msgtype to set
     */
    public void setMsgtype(String msgtype) {
        m_msgtype = msgtype;
    }
    
    public String getMmsgtext() {
        return m_mmsgtext;
    }

    public void setMmsgtext(String mmsgtext) {
        m_mmsgtext = mmsgtext;
    }

    public String getMmsgtype() {
        return m_mmsgtype;
    }

    public void setMmsgtype(String mmsgtype) {
        m_mmsgtype = mmsgtype;
    }
    
    public String getStatusFilePattern() {
        return m_statusFilePattern;
    }

    public void setStatusFilePattern(String statusFilePattern) {
        m_statusFilePattern = statusFilePattern;
    }

    public String getStatusFileCount() {
        return m_statusFileCount;
    }

    public void setStatusFileCount(String statusFileCount) {
        m_statusFileCount = statusFileCount;
    }

    public String getStatusFileLimit() {
        return m_statusFileLimit;
    }

    public void setStatusFileLimit(String statusFileLimit) {
        m_statusFileLimit = statusFileLimit;
    }

    public boolean getBtnactive() {
        return m_btnactive;
    }

    public void setBtnactive(boolean btnactive) {
        m_btnactive = btnactive;
    }

    /**
     * Always true, and onValidate does nothing, so no field check blocks saving here.
     */
    public boolean getValid() {
        return true;
    }

    public void setValid(boolean value) {
    }


    public void onValidate() {
    }

    public void onReloadConfiguration() {
        // ensure proper config on UI when load config action was performed:
        init();
    }

    public void onSaveConfiguration() {
        // Nothing to write before init has created the logger.
        if (m_njxLogger == null) {
            return;
        }
        // When the request URL contains "localhost:28080", nothing is written yet; the save dialog
        // is shown and onContinueSave performs the write. Example: a URL with host
        // "localhost:28080" takes this branch.
        if (this.findHttpServletRequest().getRequestURL().toString().
                replaceFirst("Connector", "StartCISPage?PAGEURL=/njxruntimetools/njxruntimetoolsmain.html").indexOf("localhost:28080") > 0) {
            // Only opens the save dialog; the write happens in onContinueSave.
            this.getCISAddons().setPropertyValue("invokeMethod",
                  "javascript:parent.$('#' + 'modalsave' ).modal('show')");
        } else {
            try {
                // The reload runs only after a successful write; if writeXML throws, reload is
                // skipped and the error text carries the exception message.
                m_njxLogger.writeXML(findServletContext());
                NWOLogger.reload(findServletContext());
                m_msgtype = "S";
                m_msgtext = "Logging settings have been saved.";
            } catch (Exception e) {
                m_msgtype = "E";
                m_msgtext = "Error writing file: " + e.getMessage();
            }
        }
    }

    public void onContinueSave() {
        if (m_njxLogger == null) {
            return;
        }
        // A write error sets the message but does not stop the redirect or dialog handling below.
        try {
            m_njxLogger.writeXML(findServletContext());
        } catch (Exception e) {
            m_msgtype = "E";
            m_msgtext = "Error writing file: " + e.getMessage();
        }
        
        // The first "Connector" in the request URL is replaced by the path that starts the runtime
        // tools main page, giving the address to redirect to.
        String address = this.findHttpServletRequest().getRequestURL().toString().
                replaceFirst("Connector", "StartCISPage?PAGEURL=/njxruntimetools/njxruntimetoolsmain.html");
        if (address.indexOf("localhost:28080") > 0) {
            // Passes the address and 15000 to redirectWithWait, shows a wait message and
            // deactivates the button until the redirect.
            this.getCISAddons().setPropertyValue("invokeMethod",
                    "javascript: redirectWithWait('" + address + "',15000)");
            m_mmsgtext = "Please wait...";
            m_mmsgtype = "W";
            m_btnactive = false;
        } else {
            this.getCISAddons().setPropertyValue("invokeMethod",
                  "javascript:parent.$('#' + 'modalsave' ).modal('hide')");
        }
    }

    public void init() {
        // A new logger built from the servlet context replaces the current one; file statuses are
        // cleared but messages stay.
        m_njxLogger = new NjxLoggerXML(findServletContext());
        m_statusFileCount = null;
        m_statusFileLimit = null;
        m_statusFilePattern = null;
        if (HaConnectionUtil.isHA()) {
            this.getCISAddons().setPropertyValue("invokeMethod",
                    "javascript:BM_showSystemMessageBS5('Updates in High Availability modus not supported.','warning')");
        }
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

    @Override
    public void serialize(ISerAdapter serializationAdapter) {
        super.serialize(serializationAdapter);
        
        ReadonlyAdapterState state = new ReadonlyAdapterState();
        state.put("msgtext", m_msgtext);
        state.put("msgtype", m_msgtype);
        state.put("mmsgtext", m_mmsgtext);
        state.put("mmsgtype", m_mmsgtype);
        state.put("statusFilePattern", m_statusFilePattern);
        state.put("statusFileCount", m_statusFileCount);
        state.put("statusFileLimit", m_statusFileLimit);
        state.put("btnactive", m_btnactive);
        
        serializationAdapter.addSerializableAdapterContent(S_STATE, state);
    }

    @Override
    public void deserialize(ISerAdapter serializationAdapter) {
        super.deserialize(serializationAdapter);
        
        ReadonlyAdapterState state = (ReadonlyAdapterState) serializationAdapter.getSerializableAdapterContent(S_STATE);

        // init recreates the logger, so its values come from the servlet context rather than
        // serialized state; only messages, statuses and the button flag are restored below.
        init();
        if (state == null) {
            return;
        }
        
        m_msgtext = state.getString("msgtext");
        m_msgtype = state.getString("msgtype");
        m_mmsgtext = state.getString("mmsgtext");
        m_mmsgtype = state.getString("mmsgtype");
        m_statusFilePattern = state.getString("statusFilePattern");
        m_statusFileCount = state.getString("statusFileCount");
        m_statusFileLimit = state.getString("statusFileLimit");
        m_btnactive = state.getBoolean("btnactive", true);
    }

}
