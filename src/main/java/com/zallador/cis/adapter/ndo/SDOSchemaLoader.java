package com.zallador.cis.adapter.ndo;

import com.zallador.cis.server.util.DelegateError;

import commonj.sdo.helper.XSDHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a page XSD and defines its SDO types with the SDO library's XSDHelper.
 */
public class SDOSchemaLoader {
    private String m_location;
    private byte[] m_content;
    private String m_namespaceURI;

    public SDOSchemaLoader(String location) {
        m_location = location;
    }

    /** Reads the file and its targetNamespace. */
    public void load() {
        try {
            m_content = Files.readAllBytes(new File(m_location).toPath());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            m_namespaceURI = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(m_content))
                    .getDocumentElement().getAttribute("targetNamespace");
        } catch (Exception e) {
            throw new DelegateError(e);
        }
    }

    public String getNamespaceURI() {
        return m_namespaceURI;
    }

    /**
    * Defines the types of the loaded schema. A namespace that is already defined gives an empty
    * list.
    */
    public List defineSDOTypes(boolean isMain) {
        if (m_content == null) load();
        String base = new File(m_location).toURI().toString();
        return XSDHelper.INSTANCE.define(new ByteArrayInputStream(m_content), base);
    }
}
