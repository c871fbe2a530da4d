package com.zallador.natural.njx.conftool;

import com.zallador.cis.server.Params;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;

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
 * Reads and writes the settings of a cisconfig.xml: the one of the web application (its config
 * directory; user_cisconfig.xml instead when that file exists, as the runtime reads it first) or
 * the one in the given directory of a user interface component. Only the attributes of
 * NjxAjaxSettings are changed when writing; everything else in the file is kept. Works in file
 * mode only.
 */
public class NjxAjaxSettingsXML {

    private static final String CISCONFIG = "cisconfig.xml";
    private static final String USER_CISCONFIG = "user_cisconfig.xml";
    private static final String ROOT = "cisconfig";

    /** Configuration directory ending with "/", null = the web application's. */
    private final String m_directory;

    /** The web application's cisconfig.xml. */
    public NjxAjaxSettingsXML() {
        m_directory = null;
    }

    /**
     * @param cisconfigDir directory holding the cisconfig.xml of a user interface component
     */
    public NjxAjaxSettingsXML(String cisconfigDir) {
        m_directory = (cisconfigDir == null || cisconfigDir.endsWith("/") || cisconfigDir.endsWith("\\"))
                ? cisconfigDir : cisconfigDir + "/";
    }

    /**
     * The settings in the file. A missing file gives empty settings (all runtime defaults).
     */
    public NjxAjaxSettings readSettings() throws Exception {
        NjxAjaxSettings settings = new NjxAjaxSettings();
        File file = findFile();
        if (!file.exists()) {
            return settings;
        }
        Element root = newBuilder().parse(file).getDocumentElement();
        for (String attribute : NjxAjaxSettings.ATTRIBUTES) {
            if (root.hasAttribute(attribute)) {
                settings.setValue(attribute, root.getAttribute(attribute));
            }
        }
        return settings;
    }

    /**
     * Writes the settings into the file (UTF-8): a value that is null or blank removes the
     * attribute, any other value sets it. A missing file is created with its directory.
     */
    public void writeSettings(NjxAjaxSettings settings) throws Exception {
        File file = findFile();
        DocumentBuilder builder = newBuilder();
        Document doc;
        if (file.exists()) {
            doc = builder.parse(file);
        }
        else {
            doc = builder.newDocument();
            doc.appendChild(doc.createElement(ROOT));
        }
        Element root = doc.getDocumentElement();
        for (String attribute : NjxAjaxSettings.ATTRIBUTES) {
            String value = settings.getValue(attribute);
            if (value == null || value.trim().length() == 0) {
                root.removeAttribute(attribute);
            }
            else {
                root.setAttribute(attribute, value.trim());
            }
        }

        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new FileNotFoundException("Cannot create directory " + dir.getPath());
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(file));
    }

    private File findFile() throws FileNotFoundException {
        String dir = m_directory;
        if (dir == null) {
            if (!Params.isInFileMode()) {
                throw new FileNotFoundException(CISCONFIG + " can only be edited when the web application runs from a directory.");
            }
            dir = Params.getConfigDirectoryWS();
            File userFile = new File(dir + USER_CISCONFIG);
            if (userFile.exists()) {
                return userFile;
            }
        }
        return new File(dir + CISCONFIG);
    }

    /** A parser that resolves no external entities (every one reads as empty text). */
    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return builder;
    }
}
