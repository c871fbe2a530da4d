/*
 * Named record that is itself a raw HashMap, so callers put and get values directly under keys
 * such as those the interaction reads. The description starts as empty text.
 */
package com.zallador.natural.uconnect.ra;

import java.util.HashMap;
import javax.resource.cci.MappedRecord;

/**
 * A named key/value record of the host connector (LOGON_INPUT_RECORD, SCREEN_INPUT_RECORD, ...).
 */
@SuppressWarnings("rawtypes")
public class NUMappedRecord extends HashMap implements MappedRecord {

    private static final long serialVersionUID = 1L;

    private String m_name;
    private String m_description = "";

    public NUMappedRecord(String name) {
        m_name = name;
    }

    @Override
    public String getRecordName() {
        return m_name;
    }

    @Override
    public void setRecordName(String name) {
        m_name = name;
    }

    @Override
    public void setRecordShortDescription(String description) {
        m_description = description;
    }

    @Override
    public String getRecordShortDescription() {
        return m_description;
    }

    @Override
    public Object clone() {
        // HashMap.clone makes a shallow copy, so keys and values are shared with the original; the
        // name and description fields are copied along with it.
        return super.clone();
    }
}
