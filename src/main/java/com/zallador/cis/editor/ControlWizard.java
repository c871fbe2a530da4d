package com.zallador.cis.editor;

import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wizard configuration of the controls, read from "controlwizard.xml" in the config directory:
 * per tag the project and multi-language file of its texts, a description id, the wizard page and
 * adapter class, and its ranges (attribute groups) with image, description id and attributes.
 * <pre>
 * &lt;controlwizard&gt;
 *   &lt;tag name project multilanguagefile descriptionid wizardpage wizardclass&gt;
 *     &lt;range name image descriptionid&gt;
 *       &lt;attribute name descriptionid modus/&gt;   (modus: obligatory / sometimesobligatory)
 * </pre>
 */
public class ControlWizard {
	public final static String FILENAME = "controlwizard.xml";
	final static String DEFAULT_PAGE = "popupwizardtag.html";
	final static String DEFAULT_CLASS = "com.zallador.cis.popups.PopupWizardModel";

	static ControlWizard s_instance;

	/** One attribute of a range. */
	public static class AttributeConfig {
		String m_name;
		String m_descriptionId;
		String m_modus;

		public String getAttributeName() { return m_name; }
		public String getAttributeDescriptionID() { return m_descriptionId; }
		public String getAttributeModus() { return m_modus; }
	}

	static class RangeConfig {
		String m_name;
		String m_image;
		String m_descriptionId;
		Vector m_attributes = new Vector();
	}

	static class TagConfig {
		String m_name;
		String m_project;
		String m_multilanguageFile;
		String m_descriptionId;
		String m_wizardPage;
		String m_wizardClass;
		Vector m_ranges = new Vector();
	}

	Vector    m_tagOrder = new Vector();
	Hashtable m_tags = new Hashtable();

	/** The singleton; read on first use, null if the configuration cannot be read. */
	public static synchronized ControlWizard getInstance() {
		if (s_instance == null)
			initSingleton();
		return s_instance;
	}

	/** (Re)reads the configuration into the singleton. */
	public static synchronized void initSingleton() {
		try {
			ControlWizard cw = new ControlWizard();
			cw.read(Params.getConfigDirectoryWS() + FILENAME);
			s_instance = cw;
		} catch (Throwable t) {
			ServerLog.append("E", "ControlWizard: error when reading " + FILENAME);
			ServerLog.appendException(t);
		}
	}

	void read(String fileName) throws Exception {
		File f = new File(fileName);
		if (!f.exists())
			return;
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
		NodeList tags = doc.getDocumentElement().getElementsByTagName("tag");
		for (int i = 0; i < tags.getLength(); i++) {
			Element te = (Element) tags.item(i);
			TagConfig tc = new TagConfig();
			tc.m_name = te.getAttribute("name");
			tc.m_project = attr(te, "project");
			tc.m_multilanguageFile = attr(te, "multilanguagefile");
			tc.m_descriptionId = attr(te, "descriptionid");
			tc.m_wizardPage = attr(te, "wizardpage");
			tc.m_wizardClass = attr(te, "wizardclass");
			NodeList ranges = te.getElementsByTagName("range");
			for (int r = 0; r < ranges.getLength(); r++) {
				Element re = (Element) ranges.item(r);
				RangeConfig rc = new RangeConfig();
				rc.m_name = re.getAttribute("name");
				rc.m_image = attr(re, "image");
				rc.m_descriptionId = attr(re, "descriptionid");
				NodeList attrs = re.getElementsByTagName("attribute");
				for (int a = 0; a < attrs.getLength(); a++) {
					Element ae = (Element) attrs.item(a);
					AttributeConfig ac = new AttributeConfig();
					ac.m_name = ae.getAttribute("name");
					ac.m_descriptionId = attr(ae, "descriptionid");
					ac.m_modus = attr(ae, "modus");
					rc.m_attributes.add(ac);
				}
				tc.m_ranges.add(rc);
			}
			m_tags.put(tc.m_name, tc);
			m_tagOrder.add(tc.m_name);
		}
	}

	static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	TagConfig findTag(String tag) {
		return tag == null ? null : (TagConfig) m_tags.get(tag);
	}

	RangeConfig findRange(String tag, String range) {
		TagConfig tc = findTag(tag);
		if (tc == null)
			return null;
		for (int i = 0; i < tc.m_ranges.size(); i++) {
			RangeConfig rc = (RangeConfig) tc.m_ranges.elementAt(i);
			if (rc.m_name.equals(range))
				return rc;
		}
		return null;
	}

	/** All configured tags in file order. */
	public String[] getTags() {
		String[] result = new String[m_tagOrder.size()];
		m_tagOrder.copyInto(result);
		return result;
	}

	public boolean hasWizardTag(String tag) {
		return findTag(tag) != null;
	}

	public String getTagProject(String tag) {
		TagConfig tc = findTag(tag);
		return tc == null ? null : tc.m_project;
	}

	public String getTagMultilanguageFile(String tag) {
		TagConfig tc = findTag(tag);
		return tc == null ? null : tc.m_multilanguageFile;
	}

	public String getTagDescriptionID(String tag) {
		TagConfig tc = findTag(tag);
		return tc == null ? null : tc.m_descriptionId;
	}

	/** Page of the wizard popup of the tag. */
	public String getWizardPage(String tag) {
		TagConfig tc = findTag(tag);
		return tc == null || tc.m_wizardPage == null ? DEFAULT_PAGE : tc.m_wizardPage;
	}

	/** Adapter class (IControlWizard) of the tag's wizard; null if the tag has no wizard. */
	public String getWizardClass(String tag) {
		TagConfig tc = findTag(tag);
		if (tc == null)
			return null;
		return tc.m_wizardClass == null ? DEFAULT_CLASS : tc.m_wizardClass;
	}

	/** Range names of the tag; null if the tag is not configured. */
	public String[] getTagRanges(String tag) {
		TagConfig tc = findTag(tag);
		if (tc == null)
			return null;
		String[] result = new String[tc.m_ranges.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((RangeConfig) tc.m_ranges.elementAt(i)).m_name;
		return result;
	}

	public AttributeConfig[] getRangeAttributes(String tag, String range) {
		RangeConfig rc = findRange(tag, range);
		if (rc == null)
			return new AttributeConfig[0];
		AttributeConfig[] result = new AttributeConfig[rc.m_attributes.size()];
		rc.m_attributes.copyInto(result);
		return result;
	}

	public String getRangeImage(String tag, String range) {
		RangeConfig rc = findRange(tag, range);
		return rc == null ? null : rc.m_image;
	}

	/** Description id of the range; never null ("" if none). */
	public String getRangeDescriptionId(String tag, String range) {
		RangeConfig rc = findRange(tag, range);
		return rc == null || rc.m_descriptionId == null ? "" : rc.m_descriptionId;
	}

	/** Name of the range of tag groupId that holds the attribute; the name itself if none does. */
	public String getRangeName(String groupId, String attributeName) {
		TagConfig tc = findTag(groupId);
		if (tc != null) {
			for (int r = 0; r < tc.m_ranges.size(); r++) {
				RangeConfig rc = (RangeConfig) tc.m_ranges.elementAt(r);
				for (int a = 0; a < rc.m_attributes.size(); a++)
					if (((AttributeConfig) rc.m_attributes.elementAt(a)).m_name.equals(attributeName))
						return rc.m_name;
			}
		}
		return attributeName;
	}

	/**
	 * Description id of an attribute of tag groupId, searched under attributeName and then under
	 * tagName; the given attributeName if none is configured.
	 */
	public String getAttributeDescriptionId(String groupId, String attributeName, String tagName) {
		TagConfig tc = findTag(groupId);
		if (tc != null) {
			String[] names = { attributeName, tagName };
			for (int n = 0; n < names.length; n++)
				for (int r = 0; r < tc.m_ranges.size(); r++) {
					RangeConfig rc = (RangeConfig) tc.m_ranges.elementAt(r);
					for (int a = 0; a < rc.m_attributes.size(); a++) {
						AttributeConfig ac = (AttributeConfig) rc.m_attributes.elementAt(a);
						if (ac.m_name.equals(names[n]) && ac.m_descriptionId != null)
							return ac.m_descriptionId;
					}
				}
		}
		return attributeName;
	}

	/** Multi-language file of the texts of tag groupId. */
	public String getMultilanguageFile(String groupId) {
		return getTagMultilanguageFile(groupId);
	}
}
