package com.zallador.cis.editor;

import com.zallador.cis.editor.xmldata.XSD_Const;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Class templates for new adapter (and FOP) classes of the code assistant. Read from
 * "editortemplates.xml" in the config directory (elements &lt;adaptertemplate&gt; and
 * &lt;fopclasstemplate&gt; holding the class text); built-in templates are used when the file or an
 * element is missing. "$$className$$" stands for the simple class name. Each line of a returned
 * template ends with a line break; every call returns a new array.
 */
public class EditorTemplates {
	static EditorTemplates s_instance;

	static final String DEFAULT_ADAPTER =
		"import com.zallador.cis.server.Adapter;\n" +
		"\n" +
		"// This class is a generated one.\n" +
		"\n" +
		"public class $$className$$\n" +
		"    extends Adapter\n" +
		"{\n" +
		"    /** initialisation - called when creating this instance */\n" +
		"    public void init()\n" +
		"    {\n" +
		"    }\n" +
		"}\n";

	static final String DEFAULT_FOP =
		"import com.zallador.cis.server.Adapter;\n" +
		"\n" +
		"// This class is a generated one. It provides the data of a PDF (FOP) layout.\n" +
		"\n" +
		"public class $$className$$\n" +
		"    extends Adapter\n" +
		"{\n" +
		"    /** initialisation - called when creating this instance */\n" +
		"    public void init()\n" +
		"    {\n" +
		"    }\n" +
		"}\n";

	String m_adapterTemplate = DEFAULT_ADAPTER;
	String m_fopClassTemplate = DEFAULT_FOP;

	public static synchronized EditorTemplates getInstance() {
		if (s_instance == null) {
			s_instance = new EditorTemplates();
			s_instance.read(Params.getConfigDirectoryWS() + XSD_Const.FNAME_EDITORTEMPLATES);
		}
		return s_instance;
	}

	void read(String fileName) {
		File f = new File(fileName);
		if (!f.exists())
			return;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
			NodeList nl = doc.getElementsByTagName("adaptertemplate");
			if (nl.getLength() > 0)
				m_adapterTemplate = nl.item(0).getTextContent();
			nl = doc.getElementsByTagName("fopclasstemplate");
			if (nl.getLength() > 0)
				m_fopClassTemplate = nl.item(0).getTextContent();
		} catch (Exception e) {
			ServerLog.append("E", "EditorTemplates: error when reading " + fileName);
			ServerLog.appendException(e);
		}
	}

	static String[] toLines(String text) {
		String[] lines = text.replace("\r", "").split("\n", -1);
		int count = lines.length;
		if (count > 0 && lines[count - 1].length() == 0)
			count--;
		String[] result = new String[count];
		for (int i = 0; i < count; i++)
			result[i] = lines[i] + "\n";
		return result;
	}

	/** Template of a new adapter class, one line per entry. */
	public String[] getAdapterTemplate() {
		return toLines(m_adapterTemplate);
	}

	/** Template of a new FOP (PDF layout) class, one line per entry. */
	public String[] getFOPClassTemplate() {
		return toLines(m_fopClassTemplate);
	}
}
