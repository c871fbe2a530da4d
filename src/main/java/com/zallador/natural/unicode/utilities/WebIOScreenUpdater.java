package com.zallador.natural.unicode.utilities;

import com.zallador.natural.unicode.xml.XmlDocFactory;
import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Merges the last input of the user into a saved Web I/O screen so that a redisplay shows what
 * was typed: every element of the input that has a name (or id) and a value attribute sets the
 * value attribute of the screen elements with the same name (or id).
 */
public class WebIOScreenUpdater {

    private final String m_savedScreen;

    public WebIOScreenUpdater(String savedScreenXml) {
        m_savedScreen = savedScreenXml;
    }

    /**
     * @param lastInputXml the screen input last sent to the host (may be empty)
     * @return the saved screen with the input values, or the saved screen unchanged when either
     *         part is empty or not XML
     */
    public String getWebIOScreenWithInputFields(String lastInputXml) {
        if (m_savedScreen == null || lastInputXml == null || lastInputXml.trim().isEmpty()) {
            return m_savedScreen;
        }
        try {
            Document input = XmlDocFactory.parse(lastInputXml);
            Map<String, String> values = new HashMap<String, String>();
            NodeList all = input.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element e = (Element) all.item(i);
                String key = keyOf(e);
                if (key != null && e.hasAttribute("value")) {
                    values.put(key, e.getAttribute("value"));
                }
            }
            if (values.isEmpty()) {
                return m_savedScreen;
            }
            Document screen = XmlDocFactory.parse(m_savedScreen);
            NodeList fields = screen.getElementsByTagName("*");
            for (int i = 0; i < fields.getLength(); i++) {
                Element e = (Element) fields.item(i);
                String key = keyOf(e);
                if (key != null && values.containsKey(key)) {
                    e.setAttribute("value", values.get(key));
                }
            }
            return XmlDocFactory.document2String(screen);
        } catch (Exception e) {
            return m_savedScreen;
        }
    }

    private static String keyOf(Element e) {
        if (e.hasAttribute("name")) {
            return e.getAttribute("name");
        }
        if (e.hasAttribute("id")) {
            return e.getAttribute("id");
        }
        return null;
    }
}
