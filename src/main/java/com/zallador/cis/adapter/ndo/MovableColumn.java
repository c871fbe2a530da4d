package com.zallador.cis.adapter.ndo;

import com.zallador.cis.file.CSVManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One column of a grid whose columns can be moved (ROWTABLEAREA3): the control type ("FIELD" or
 * "GRIDCOLHEADER"), its column reference ("col_&lt;n&gt;"), its width and its attributes (CSV of
 * name/value pairs), from which the control of a FLEXLINE is built.
 */
public class MovableColumn {
    public String width;

    private NDOList m_list;
    private String m_control;
    private String m_propref;
    private Map<String, String> m_attributes = new LinkedHashMap<String, String>();

    private MovableColumn(NDOList list, String control, String propref, String width, String encodedAttributes) {
        m_list = list;
        m_control = control;
        m_propref = propref;
        this.width = width == null ? "" : width;
        if (encodedAttributes != null) {
            String[] tokens = CSVManager.decodeString(encodedAttributes);
            for (int i = 0; i + 1 < tokens.length; i += 2) {
                m_attributes.put(tokens[i], tokens[i + 1] == null ? "" : tokens[i + 1]);
            }
        }
    }

    public static MovableColumn createMovableColumn(NDOList list, String control, String propref, String width, String encodedAttributes) {
        return new MovableColumn(list, control, propref, width, encodedAttributes);
    }

    /** Header: the column's width and its reference as "propref". */
    public void appendWidthAndPropref() {
        m_attributes.put("width", width);
        m_attributes.put("propref", m_propref);
    }

    /** Field: the column's width; its reference as "valueprop" unless the field names one. */
    public void appendWidthAndValueprop() {
        m_attributes.put("width", width);
        if (!m_attributes.containsKey("valueprop")) m_attributes.put("valueprop", m_propref);
    }

    /**
    * Binds the field's edit mask (attribute "editmask") to its value property in the list's
    * items, so that the NDO converts the cell values with it; without one an old mask is
    * removed.
    */
    public void compileAndBindDatatypeField(NDOList list, String listName) {
        NDOList target = list != null ? list : m_list;
        String valueprop = m_attributes.get("valueprop");
        if (target == null || valueprop == null || valueprop.length() == 0) return;
        String relName = listName + "." + valueprop;
        String editmask = m_attributes.get("editmask");
        if (editmask != null && editmask.length() > 0) target.getGraph().addEditmask(relName, editmask);
        else target.getGraph().clearEditmask(relName);
    }

    public String encodeAttributes() {
        String[] values = new String[m_attributes.size() * 2];
        int i = 0;
        for (Iterator<Map.Entry<String, String>> it = m_attributes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            values[i++] = entry.getKey();
            values[i++] = entry.getValue();
        }
        return CSVManager.encodeString(values);
    }

    public String getControl() {
        return m_control;
    }
}
