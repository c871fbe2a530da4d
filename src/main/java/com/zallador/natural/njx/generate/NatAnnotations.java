package com.zallador.natural.njx.generate;

import java.util.Enumeration;

import org.exolab.castor.types.AnyNode;
import org.exolab.castor.xml.schema.Annotation;
import org.exolab.castor.xml.schema.AppInfo;
import org.exolab.castor.xml.schema.ElementDecl;

/**
 * The host naming annotations of one element of the page XSD (appinfo children in the
 * njxMapConverter namespace): natname (the host name of the field or group), natarrayrow and
 * natarraycol ("true" marks the group as the row or column level of a two-dimensional host array).
 * When an annotation repeats, the last value wins.
 */
public class NatAnnotations {

    private static final String NJX_NAMESPACE = "http://www.zallador.com/njx/njxMapConverter";

    private final String m_elementName;
    private String m_natName;
    private boolean m_natArrayRow;
    private boolean m_natArrayCol;

    public NatAnnotations(ElementDecl element) {
        m_elementName = element.getName();
        Enumeration annotations = element.getAnnotations();
        while (annotations != null && annotations.hasMoreElements()) {
            Enumeration appInfos = ((Annotation) annotations.nextElement()).getAppInfo();
            while (appInfos != null && appInfos.hasMoreElements()) {
                Enumeration objects = ((AppInfo) appInfos.nextElement()).getObjects();
                while (objects != null && objects.hasMoreElements()) {
                    Object o = objects.nextElement();
                    if (o instanceof AnyNode) {
                        read((AnyNode) o);
                    }
                }
            }
        }
    }

    private void read(AnyNode node) {
        if (!NJX_NAMESPACE.equals(node.getNamespaceURI()) || node.getLocalName() == null) {
            return;
        }
        AnyNode text = node.getFirstChild();
        String value = (text == null || text.getStringValue() == null) ? "" : text.getStringValue().trim();
        if (node.getLocalName().equals("natname")) {
            m_natName = value;
        }
        else if (node.getLocalName().equals("natarrayrow")) {
            m_natArrayRow = "true".equalsIgnoreCase(value);
        }
        else if (node.getLocalName().equals("natarraycol")) {
            m_natArrayCol = "true".equalsIgnoreCase(value);
        }
    }

    /**
     * The natname annotation, or the element name when there is none (or it is empty).
     */
    public String getAnnotatedNatName() {
        return (m_natName != null && m_natName.length() > 0) ? m_natName : m_elementName;
    }

    /**
     * "natarrayrow" for a row level, "natarraycol" for a column level, otherwise "".
     */
    public String getNatArrayString() {
        if (m_natArrayRow) {
            return "natarrayrow";
        }
        if (m_natArrayCol) {
            return "natarraycol";
        }
        return "";
    }

    public boolean isNatArrayRow() {
        return m_natArrayRow;
    }

    public boolean isNatArrayColumn() {
        return m_natArrayCol;
    }

    /**
     * True when the element is part of a two-dimensional host array (annotated as its row or
     * column level).
     */
    public boolean isNatArray() {
        return m_natArrayRow || m_natArrayCol;
    }
}
