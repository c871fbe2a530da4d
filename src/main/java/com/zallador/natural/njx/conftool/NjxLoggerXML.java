package com.zallador.natural.njx.conftool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The logging configuration of the host connector, file /WEB-INF/logging.xml:
 * <pre>
 * &lt;logging&gt;
 *   &lt;logger name="com.zallador.natural" level="INFO"/&gt;
 *   &lt;file pattern="%t/njx%g.log" limit="1000000" count="5"/&gt;
 * &lt;/logging&gt;
 * </pre>
 * level is a java.util.logging level name; pattern, limit (bytes per file, 0 = no limit) and count
 * (number of files) are those of a java.util.logging FileHandler. The constructor reads the file
 * (a missing file or value gives the defaults above), writeXML writes it back.
 */
public class NjxLoggerXML implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Resource path of the logging configuration file. */
    public static final String LOGGING_FILE = "/WEB-INF/logging.xml";
    /** Name of the logger whose level is configured. */
    public static final String LOGGER_NAME = "com.zallador.natural";

    private String m_level = "INFO";
    private String m_filePattern = "%t/njx%g.log";
    private String m_fileLimit = "1000000";
    private String m_fileCount = "5";

    /**
     * Reads the file of the web application: through its real path when there is one, else as a
     * resource.
     */
    public NjxLoggerXML(ServletContext context) {
        try {
            Document doc = null;
            String realPath = context.getRealPath(LOGGING_FILE);
            if (realPath != null && new File(realPath).exists()) {
                doc = newBuilder().parse(new File(realPath));
            }
            else if (realPath == null) {
                try (InputStream in = context.getResourceAsStream(LOGGING_FILE)) {
                    if (in != null) {
                        doc = newBuilder().parse(in);
                    }
                }
            }
            if (doc != null) {
                Element root = doc.getDocumentElement();
                Element logger = firstChild(root, "logger");
                if (logger != null) {
                    m_level = attribute(logger, "level", m_level);
                }
                Element file = firstChild(root, "file");
                if (file != null) {
                    m_filePattern = attribute(file, "pattern", m_filePattern);
                    m_fileLimit = attribute(file, "limit", m_fileLimit);
                    m_fileCount = attribute(file, "count", m_fileCount);
                }
            }
        }
        catch (Exception e) {
            // An unreadable file leaves the defaults; writeXML replaces it.
        }
    }

    public String getLevel() {
        return m_level;
    }

    public void setLevel(String level) {
        m_level = level;
    }

    public String getFilePattern() {
        return m_filePattern;
    }

    public void setFilePattern(String filePattern) {
        m_filePattern = filePattern;
    }

    public String getFileLimit() {
        return m_fileLimit;
    }

    public void setFileLimit(String fileLimit) {
        m_fileLimit = fileLimit;
    }

    public String getFileCount() {
        return m_fileCount;
    }

    public void setFileCount(String fileCount) {
        m_fileCount = fileCount;
    }

    /**
     * Writes the configuration to the file at its real path (UTF-8). Throws when the web
     * application has no real path for it (not deployed as a directory).
     */
    public void writeXML(ServletContext context) throws Exception {
        String realPath = context.getRealPath(LOGGING_FILE);
        if (realPath == null) {
            throw new FileNotFoundException(LOGGING_FILE + " can only be written when the web application runs from a directory.");
        }
        Document doc = newBuilder().newDocument();
        Element root = doc.createElement("logging");
        doc.appendChild(root);
        Element logger = doc.createElement("logger");
        logger.setAttribute("name", LOGGER_NAME);
        logger.setAttribute("level", m_level != null ? m_level.trim() : "");
        root.appendChild(logger);
        Element file = doc.createElement("file");
        file.setAttribute("pattern", m_filePattern != null ? m_filePattern.trim() : "");
        file.setAttribute("limit", m_fileLimit != null ? m_fileLimit.trim() : "");
        file.setAttribute("count", m_fileCount != null ? m_fileCount.trim() : "");
        root.appendChild(file);

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(new File(realPath)));
    }

    private static Element firstChild(Element parent, String tagName) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE && tagName.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The attribute's text, or the default when it is missing or blank. */
    private static String attribute(Element e, String name, String def) {
        String v = e.getAttribute(name);
        return (v == null || v.trim().length() == 0) ? def : v.trim();
    }

    /** A parser that resolves no external entities (every one reads as empty text). */
    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return builder;
    }
}
