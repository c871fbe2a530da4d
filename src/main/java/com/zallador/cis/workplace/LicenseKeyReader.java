/*
 * Reads the license file from the configured license key path and parses it as XML with SAX,
 * collecting text lines into the `lisence` vector. The inner listener adds "element: Id" for each
 * element carrying an Id attribute and "element: text" for each non-blank text run. If the file is
 * absent, the constructor returns early and the vector stays empty. Parse failures are printed,
 * and any entries already collected are kept.
 */
package com.zallador.cis.workplace;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.CISCommunity;
import com.zallador.cis.server.Params;
import com.zallador.cis.util.XMLParserUtil;

import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A small example of a license key reader.
 */
public class LicenseKeyReader {

	/**
	 * Filled only by the parser callbacks while the constructor runs; each entry is a string of
	 * the form "name: value".
	 */
	Vector lisence = new Vector();
	LicenseKeyReader() {
		Object parser = null;
		Object reader = null;

		// Read file
		String fileName = Params.getLisenceKeyPath() + CISCommunity.FN_LIC;
		// Returning here leaves no entries in `lisence`, so a missing file cannot be told apart
		// from a file with no matching content.
		if (!FileManager.checkIfFileExists(fileName)) {
			// Don't allow to continue
			return;
		}
		String content = FileManager.readTextFileIntoStringUTF8(fileName);

		// Open the XML parser
		try {
			parser = (XMLParserUtil.getSAXParserFactory()).newSAXParser();
			// Do not resolve external entities of the license file
			try {
				((SAXParser) parser).getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				((SAXParser) parser).getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			Object inputSource = new StringReader(content);
			((SAXParser) parser).parse(
				new InputSource((Reader) inputSource),
				new ParserListener());

		} catch (Throwable ex) {
			// Any failure, including a parse error midway through, only prints the trace, so
			// `lisence` may hold a partial set of entries.
			ex.printStackTrace();

		}
	}

	class ParserListener extends HandlerBase {
		String m_name;

		ParserListener() {
			super();
		}

		/*
		 * Start of a new xml element
		 */
		public void startElement(String name, AttributeList atts)
			throws SAXException {
			// Remembered so that following text runs are labelled with the most recently opened
			// element, even after that element has closed.
			m_name = name;
			String text = atts.getValue("Id");
			if (text != null) {				
				lisence.add(m_name+": "+text);
			}
		}

		/*
		 * Parser hook of arbitrary text nodes
		 */
		public void characters(char[] ch, int start, int len)
			throws SAXException {

			StringBuffer buffer = new StringBuffer();
			for (int i = start; i < (start + len); i++)
				buffer.append(ch[i]);
			String text = buffer.toString();
			// Whitespace-only runs, such as indentation between tags, are skipped; other text is
			// added untrimmed.
			if (text.trim().length() == 0) {
				return;
			}
			lisence.add(this.m_name+": " + text);
		}

	}

}
