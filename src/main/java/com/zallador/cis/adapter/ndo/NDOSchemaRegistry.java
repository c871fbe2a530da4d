package com.zallador.cis.adapter.ndo;

import com.zallador.cis.server.ServerLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The page schemas whose SDO types are defined, by namespace URI (one registry per class
 * loader).
 */
public class NDOSchemaRegistry {
    private static NDOSchemaRegistry s_registry = new NDOSchemaRegistry();

    private Map<String, NDOSchema> m_schemas = new HashMap<String, NDOSchema>();
    private String m_projectName;
    private boolean m_xciPage = true;

    private NDOSchemaRegistry() {
    }

    public static NDOSchemaRegistry getRegistry() {
        return s_registry;
    }

    public synchronized void init(boolean isXCIPage, String projectName) {
        m_xciPage = isXCIPage;
        m_projectName = projectName;
    }

    public synchronized boolean hasSchema(String namespace) {
        return m_schemas.containsKey(namespace);
    }

    /**
    * Loads the schema file, defines its types (only namespaces not yet defined give new schemas)
    * and returns the schema of the file's target namespace. The upper-case flag does not change
    * the schema: names are kept as the XSD has them.
    */
    public synchronized NDOSchema createSchema(NDOSchemaLoader loader, boolean natUpperCase) {
        loader.load();
        NDOSchema[] created = loader.create(true);
        for (int i = 0; i < created.length; i++) {
            m_schemas.put(created[i].getNamespace(), created[i]);
        }
        String namespace = loader.getNamespaceURI();
        NDOSchema main = m_schemas.get(namespace);
        if (main == null) {
            main = new NDOSchema(namespace);
            m_schemas.put(namespace, main);
        }
        if (ServerLog.inDebugMode()) ServerLog.append("D", "NDOSchemaRegistry.createSchema " + namespace + " project=" + m_projectName + " xcipage=" + m_xciPage);
        return main;
    }
}
