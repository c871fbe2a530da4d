/*
 * Merges a base editor configuration XML with any number of extension XML documents into one
 * in-memory model, and writes that model back out as a single XML string. The base document is
 * read first by OriginalEditorXMLParser, then each extension is read by ExtendedEditorXMLParser.
 * Both are non-static inner SAX handlers that write into the enclosing instance's shared EditorXML
 * model, so the base must be parsed before the extensions can find and extend its tags. Content
 * comes from the file system in file mode or from the servlet context otherwise. The model classes
 * each render themselves with toXML, and EditorXML.toXML joins them in a fixed order.
 */
package com.zallador.cis.gui.generate;

import com.zallador.cis.editor.EditorExtensionAccessUtil;
import com.zallador.cis.file.FileManager;
import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.Params;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.WebResourceReader;
import com.zallador.cis.util.StringMgmt;
import com.zallador.cis.util.XMLParserUtil;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;

/**
 * Holds the state for one merge run: the constructor fills m_editorXML and getMixedEditorXML
 * serializes it. Nothing in this class clears the model, so each merge needs a new instance.
 */
public class MixEditorXML {

	/**
	 * Shared model that both SAX handlers write into; each inner handler reaches it through the
	 * enclosing instance.
	 */
	EditorXML m_editorXML;

	/**
	 * Paths of the extension documents, processed in array order by parseExtendedXMLFile, so later
	 * files see what earlier ones added.
	 */
	String[] m_extensionFiles;

	/**
	 * Path of the base editor document read by parseOriginalXMLFile.
	 */
	String m_editorSourceFile;

	public String getMixedEditorXML() {
		// Serializes the model as it stands; called before any parse, it yields only the empty
		// editorconfig wrapper.
		return m_editorXML.toXML();
	}

	/**
	 * Resolves the base file and the extension file list for the current mode and returns the
	 * merged XML. Any failure is logged and rethrown wrapped in DelegateError, so callers see an
	 * unchecked error rather than a MergeException.
	 */
	public static String readCombinedXML() {
		try {
			ServerLog.append("I","MixEditorXML.readCombindeXML: read combined editor.xml");
			String editorSourceFile;
			String[] extensionFiles;

			if (Params.isInFileMode()) {
				// In file mode the base file sits in the workspace config directory; the extension
				// names come from the same helper in both modes.
				editorSourceFile = Params.getConfigDirectoryWS() + "editor.xml";
				extensionFiles = EditorExtensionAccessUtil.readEditorExtensionFileNames();
			} else {
				// Outside file mode this is a resource path, which the parse methods later resolve
				// against the servlet context.
				editorSourceFile = Params.getConfigResourcePath() + "editor.xml";

				// log the failure before passing it on, so that it can be found in the log
				try {
					extensionFiles = EditorExtensionAccessUtil.readEditorExtensionFileNames();
				} catch (Throwable th) {
					ServerLog
							.append(
									"E",
									"Could not read editor extension files!!!!!!! Your XML Macros will be ignored");
					ServerLog.appendException(th);

					extensionFiles = new String[] {};
					// The DelegateError thrown here is caught by the outer catch below, logged a
					// second time and wrapped once more.
					throw new DelegateError(th);
				}
			}
			// Both branches arrive here with a base path and an extension array; an empty array
			// yields just the base content re-serialized through the model.
			return buildCombinedXML(editorSourceFile, extensionFiles);
		} catch (Throwable th) {
			ServerLog.appendException(th);
			throw new DelegateError(th);
		}
	}

	public static String buildCombinedXML(String editorSourceFile, String[] extensionFiles)
			throws MergeException {
		// All parsing happens inside the constructor, so a MergeException surfaces here, before
		// any serialization.
		MixEditorXML mexml = new MixEditorXML(editorSourceFile, extensionFiles);
		return mexml.getMixedEditorXML();
	}
	

	/**
	 * Parses the base document before the extensions. Extensions look up tags and groups by name,
	 * so reversing the order would make redefinitions look new and leave tag subnode extensions
	 * without their control.
	 */
	public MixEditorXML(String editorSourceFile, String[] extensionFiles)
			throws MergeException {
		m_editorXML = new EditorXML();
		m_editorSourceFile = editorSourceFile;
		m_extensionFiles = extensionFiles;

		parseOriginalXMLFile();
		parseExtendedXMLFile();
	}

	/**
	 * Builds a model from extension content alone: each entry is XML text, not a path, and no base
	 * document is read, so every tag in the extensions is added as new. The first parse failure
	 * ends the loop with a DelegateError, and earlier entries stay in the model.
	 */
	public MixEditorXML(String[] extensionFiles) {
		m_editorXML = new EditorXML();

		// each entry holds the XML content of an extension
		for (int i = 0; i < extensionFiles.length; i++) {
			try {
				// A new parser and handler for each document keep handler state, such as the
				// suspended flag and the tag instance stack, from carrying over between documents.
				SAXParser parser = XMLParserUtil.getSAXParserFactory()
						.newSAXParser();
				ExtendedEditorXMLParser eexmlp = new ExtendedEditorXMLParser();
				StringReader r = new StringReader(extensionFiles[i]);
				parser.parse(new InputSource(r), eexmlp);
			} catch (Exception e) {
				throw new DelegateError(e);
			}
		}
	}

	/**
	 * Reads and parses each extension in order. The first failing file stops the loop with a
	 * MergeException naming that file, and the model keeps whatever earlier files, and the partly
	 * parsed file, had already added.
	 */
	public void parseExtendedXMLFile() throws MergeException {
		for (int i = 0; i < m_extensionFiles.length; i++) {
			try {
				String content;

				// The mode decides whether the entry is read as a file system path or as a servlet
				// context resource.
				if (Params.isInFileMode()) {
					content = FileManager
							.readTextFileIntoString(m_extensionFiles[i]);
				} else {
					content = WebResourceReader
							.readTextFileIntoStringWithLinebreak(
									InteractionSessionMgrFactory
											.getInteractionSessionMgr()
											.findServletContext(),
									m_extensionFiles[i]);
				}

				SAXParser parser = XMLParserUtil.getSAXParserFactory()
						.newSAXParser();
				ExtendedEditorXMLParser eexmlp = new ExtendedEditorXMLParser();
				StringReader r = new StringReader(content);
				parser.parse(new InputSource(r), eexmlp);
			} catch (Exception exc) {
				throw new MergeException(
						"Could not read the elements from the extended editor.xml file: "
								+ m_extensionFiles[i] + " !", exc);
			}
		}
	}

	/**
	 * Reads the base document with the same mode switch and parses it with the handler that adds
	 * tags without duplicate checks. Read or parser failures are logged and rethrown as a
	 * MergeException.
	 */
	public void parseOriginalXMLFile() throws MergeException {
		try {
			String content;

			if (Params.isInFileMode()) {
				content = FileManager.readTextFileIntoString(m_editorSourceFile);
			} else {
				content = WebResourceReader
							.readTextFileIntoStringWithLinebreak(
									InteractionSessionMgrFactory
											.getInteractionSessionMgr()
											.findServletContext(),
									m_editorSourceFile);
			}
			

			SAXParser parser = XMLParserUtil.getSAXParserFactory()
					.newSAXParser();
			OriginalEditorXMLParser oexmlp = new OriginalEditorXMLParser();
			StringReader r = new StringReader(content);
			// The handler catches errors raised while processing an element, so only read failures
			// and malformed XML reach the catch below.
			parser.parse(new InputSource(r), oexmlp);

		} catch (Exception exc) {
			ServerLog.appendException(exc);
			throw new MergeException(
					"Could not read the elements from theoriginal editor.xml file!",
					exc);
		}
	}

	
	/**
	 * Command-line entry: the first argument is the base document and the rest are extension
	 * paths, resolved according to the current Params mode. The merged string is discarded, so a
	 * run reports only failures, as printed stack traces. With no arguments the negative array
	 * size throws and is printed the same way.
	 */
	public static void main(String[] args)
	{
		try {
			int numArgs = args.length;
			String ext[] = new String[numArgs-1];
			for (int i=0; i<numArgs-1; i++)
			{
				ext[i]=args[i+1];
			}
			
			buildCombinedXML(args[0],ext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * SAX handler for extension documents. It adds datatypes and tag groups, adds tags not yet
	 * known, and extends existing tags and groups with subnodes. Inside a redefinition of a known
	 * tag it sets m_suspended, which skips the attribute, protocol item and tag instance elements
	 * until that tag closes.
	 */
	public class ExtendedEditorXMLParser extends HandlerBase
	{
		String m_prefix;

		// contains the currently parsed datatype, if available
		EditorDatatype m_currentDatatype;
		/**
		 * Tag that attribute, subnode, protocol item and tag instance elements attach to; a
		 * taggroup start sets it to null.
		 */
		EditorTag m_currentTag;
		/**
		 * Tag group that subnode elements attach to; a tag start clears it so that later subnodes
		 * go to the tag.
		 */
		EditorTagGroup m_currentTagGroup;
		/**
		 * Open tag instance elements, innermost on top; a new instance becomes a child of the top
		 * entry or, when the stack is empty, a top-level instance of the current tag.
		 */
		Stack m_tagInstanceStack = new Stack();
		/**
		 * True between a taginstance start and its end; while it is set, every start element is
		 * recorded as a tag instance.
		 */
		boolean m_tagInstance;

		/**
		 * Set when a tag element names an already known tag; only the end of a tag element clears
		 * it.
		 */
		boolean m_suspended = false;

		public void startElement(String elementName, AttributeList attributes) {

			ServerLog.append("D",
					"ExtendedEditorXMLParser.startElement: " + elementName);
			// datatype
			if (elementName.equalsIgnoreCase("datatype")) {
				// get attributes
				String name = attributes.getValue("name");
				// convert to proper XML
				name = StringMgmt.convertStringToProperXML(name);
				// Datatype names are not checked for duplicates, so a repeated name adds a second
				// datatype entry.
				m_currentDatatype = m_editorXML.addDataType(name);
			}

			if (elementName.equalsIgnoreCase("value")) {
				// get attributes
				String id = attributes.getValue("id");
				ServerLog.append("D","ExtendedEditorXMLParser.startElement: value "+id);
				id = StringMgmt.convertStringToProperXML(id);
				String name = attributes.getValue("name");
				// convert to proper XML
				name = StringMgmt.convertStringToProperXML(name);
				
				// A value element relies on an earlier datatype element seen by this handler;
				// without one this call fails and the parse of this document stops.
				m_currentDatatype.addValue(id, name);
			}

			// tag
			if (elementName.equalsIgnoreCase("tag")) {
				String tagName = attributes.getValue("name");
				// convert to proper XML
				tagName = StringMgmt.convertStringToProperXML(tagName);
				//check whether the tag already exists
				m_currentTag = m_editorXML.getTag(tagName);
				
				// A new name is registered with its help text and blacklist. A known name keeps
				// its earlier definition, and only subnode and subnode extension elements can
				// still add to it.
				if (m_currentTag==null)
				{
					// get attributes
					m_currentTag = m_editorXML.addTag(tagName, attributes
							.getValue("helptext"), attributes.getValue("blacklist"));
				}
				else
				{
					//this tag is redefined - suspend all subelements
					m_suspended = true;
				}
				m_currentTagGroup = null;
			}

			// tag group
			if (elementName.equalsIgnoreCase("taggroup")) {
				String name = attributes.getValue("name");
				// convert to proper XML
				name = StringMgmt.convertStringToProperXML(name);
				m_currentTagGroup = m_editorXML.addTagGroup(name);
				m_currentTag = null;
			}

			// subnode extension to specified taggroup
			if (elementName.equalsIgnoreCase("taggroupsubnodeextension")) {
				// get attributes
				String group = attributes.getValue("group");
				// The group name is converted to XML form only when the group has to be created
				// here, and newsubnode is stored unconverted.
				String newSubnode = attributes.getValue("newsubnode");

				// check attributes
				if (group == null || group.length() == 0) {
					// do nothing for attribute group or empty group
				} else if (newSubnode == null || newSubnode.length() == 0) {
					// do nothing for attribute newsubnode or empty newsubnode
				} else {
					// Example: group "g" with newsubnode "x" on a model without g creates group g
					// and gives it the subnode x.
					EditorTagGroup eItem = m_editorXML
							.getTagGroup(group);
					if (eItem == null) {
						// the taggroup is not defined yet, so create it
						group = StringMgmt.convertStringToProperXML(group);
						m_editorXML.addTagGroup(group);

						eItem = m_editorXML.getTagGroup(group);
					}

					eItem.addSubnode(newSubnode);
				}
			}
			
			// attribute
			if (elementName.equalsIgnoreCase("attribute") && !m_suspended) {
				String name = attributes.getValue("name");
				// convert to proper XML
				name = StringMgmt.convertStringToProperXML(name);
				String datatype = attributes.getValue("datatype");
				// Datatype is optional; a null stays null, so the attribute's toXML leaves it out.
				if (datatype != null)
					datatype = StringMgmt.convertStringToProperXML(datatype);
				String inputtype = attributes.getValue("inputtype");
				String defaultvalue = attributes.getValue("defaultvalue");
				String mandatory = attributes.getValue("mandatory");
				String helptext = attributes.getValue("helptext");
				String blacklist = attributes.getValue("blacklist");

				// An attribute element outside any tag, or after a taggroup started, has no
				// current tag, and the parse fails here.
				m_currentTag.addAttribute(name, datatype, inputtype,
						defaultvalue, mandatory, helptext, blacklist);
			}

			// subnode
			if (elementName.equalsIgnoreCase("subnode")) {
				String name = attributes.getValue("name");
				// convert to proper XML
				name = StringMgmt.convertStringToProperXML(name);

				// Each tag or taggroup start clears the other, so only the most recent of the two
				// is set and receives the subnode.
				if (m_currentTagGroup != null) {
					m_currentTagGroup.addSubnode(name);
				} else {
					m_currentTag.addSubnode(name);
				}
			}

			// subnode extension to specified tag
			if (elementName.equalsIgnoreCase("tagsubnodeextension")) {

				// Looks up the tag to extend by the exact, unconverted control name.
				String control = attributes.getValue("control");
				String newsubnode = attributes.getValue("newsubnode");
				EditorTag eItem = m_editorXML.getTag(control);

				// Separator entries are ordinary subnodes, so the duplicate check in addSubnode
				// keeps one heading per tag. Example: extending control "x" with "njx:a" and then
				// "njx:b" gives the Natural Extensions heading once, followed by both names. Names
				// starting "bmobile:" get the Responsive Controls heading, and any other name with
				// a colon gets the generic heading.
				if (eItem != null) {
					// add seperator between Natural Extensions and all other
					// extensions
					// addition for Natural Web Extensions, Header "Report2"
					if (newsubnode != null
							&& newsubnode.startsWith("bmobile:")) {
						eItem
								.addSubnode("------------------------ Responsive Controls");
					} else if (newsubnode != null
							&& ((newsubnode.startsWith("njx:") || (newsubnode.equalsIgnoreCase("report2"))))) {
						eItem
								.addSubnode("------------------------ Natural Extensions");
					} else if (newsubnode != null && newsubnode.indexOf(":")>=0) {
						eItem
								.addSubnode("------------------------ Extensions");
					}
					eItem.addSubnode(newsubnode);
				} else {
					/*
					 * Prefixed controls may be missing from editor.xml.
					 * In the case of a missing prefix, we throw an error:
					 */
				    if (control.indexOf(":") < 0) {
						// An unknown control name containing a colon is ignored silently; an
						// unknown name without one ends the parse with this Error.
						throw new Error("Control " + control
								+ " is not part of editor.xml");
				    }
				}
			}

			// subnode extension to specified taggroup
			if (elementName.equalsIgnoreCase("taggroupsubnodeextension")) {

				// This element was already handled above; when the group exists, the same subnode
				// is added again and the group's duplicate check ignores it.
				String group = attributes.getValue("group");
				String newsubnode = attributes.getValue("newsubnode");
				EditorTagGroup tgItem = m_editorXML.getTagGroup(group);

				if (tgItem != null) {
					tgItem.addSubnode(newsubnode);
				}
			}

			// protocolitem
			if (elementName.equalsIgnoreCase("protocolitem") && !m_suspended) {
				// Each protocolitem replaces the tag's previous protocol item, so a tag keeps only
				// the properties, methods and libraries of its last one.
				m_currentTag.pItem = new PItem();
			}

			// addproperty
			if (elementName.equalsIgnoreCase("addproperty") && !m_suspended) {
				String name = attributes.getValue("name");
				String datatype = attributes.getValue("datatype");
				String presetvalue = attributes.getValue("presetvalue");
				String useincodegenerator = attributes
						.getValue("useincodegenerator");

				// The name is checked before the protocol item, so an element lacking both reports
				// the missing name.
				if (name == null || name.length() == 0)
					throw new RuntimeException(
							"Attribute NAME must be with the ADDPROPERTY tag");

				// The current tag must already have a protocol item from an earlier protocolitem
				// element; otherwise the parse stops with this message.
				if (m_currentTag.pItem == null)
					throw new RuntimeException("Tag ADDPROPERTY (" + name
							+ ") must be within a enclosing PROTOCOLITEM tag");

				m_currentTag.pItem.addProperty(name, datatype, presetvalue, useincodegenerator);
			}

			// addmethod
			if (elementName.equalsIgnoreCase("addmethod") && !m_suspended) {
				String name = attributes.getValue("name");
				String useincodegenerator = attributes
						.getValue("useincodegenerator");

				if (name == null || name.length() == 0)
					throw new RuntimeException(
							"Attribute NAME must be with the ADDMETHOD tag");

				if (m_currentTag.pItem == null)
					throw new RuntimeException("Tag ADDMETHOD (" + name
							+ ") must be within a enclosing PROTOCOLITEM tag");

				m_currentTag.pItem.addMethod(name, useincodegenerator);
			}

			// addjslib
			if (elementName.equalsIgnoreCase("addjslib") && !m_suspended) {
				// The library reference is taken from the src attribute, not from name.
				String name = attributes.getValue("src");

				if (name == null || name.length() == 0)
					throw new RuntimeException(
							"Attribute SRC must be with the ADDJSLIB tag");

				if (m_currentTag.pItem == null)
					throw new RuntimeException("Tag ADDJSLIB (" + name
							+ ") must be within a enclosing PROTOCOLITEM tag");

				m_currentTag.pItem.addJsLibs(name);
			}
			
			// The taginstance element itself is not recorded; it only sets the flag, and each
			// element after it, nested or not, becomes a TagInstance until the matching end.
			if (m_tagInstance) {
				TagInstance li = new TagInstance();

				li.name = elementName;
				// Values are escaped inside TagInstance.addAttribute, so they are passed here as
				// read.
				for (int i=0; i<attributes.getLength(); i++) {
				    li.addAttribute(attributes.getName(i), attributes.getValue(i));
				}

				// Example: for taginstance containing a, which contains b, a is added to the
				// current tag because the stack is empty, then b is added as a child of a, which
				// is on top.
				if (!m_tagInstanceStack.empty()) {
					TagInstance eli = (TagInstance) m_tagInstanceStack.peek();
					eli.addSubInstance(li);
				} else {
					m_currentTag.addTagInstance(li);
				}
				// Every element is pushed, even an empty one, because endElement pops once per
				// end; this keeps the stack in step with the nesting.
				m_tagInstanceStack.push(li);

			} else {
				// taginstance
				if (elementName.equalsIgnoreCase("taginstance") && !m_suspended) {
					m_tagInstance = true;
				}
			}
		}	
		
		/**
		 * At the taginstance end it leaves instance mode, and inside instance mode it pops one
		 * entry for any other end. All of this is skipped while suspended, and the end of any tag
		 * element lifts the suspension.
		 */
		public void endElement(String elementName) {
			if (!m_suspended)
			{
				if (elementName.equalsIgnoreCase("taginstance")) {
					m_tagInstance = false;
				} else {
					if (m_tagInstance) {
						m_tagInstanceStack.pop();
					}
				}
			}
			if (elementName.equalsIgnoreCase("tag")) {
				m_suspended=false;
			}
		}

	}

	/**
	 * SAX handler for the base document. It registers every datatype, tag and tag group it meets,
	 * without duplicate checks, and attaches attributes and subnodes to the most recent tag or
	 * group. Anything thrown while handling an element is logged and ends only that element's
	 * processing, so one malformed entry does not stop the rest of the document.
	 */
	public class OriginalEditorXMLParser extends HandlerBase
	{
		// contains the currently parsed datatype, if available
		private EditorDatatype m_currentDatatype;
		private EditorTag m_currentTag;
		private EditorTagGroup m_currentTagGroup;

		
		public OriginalEditorXMLParser() {
		}

		public void startDocument() {

		}

		public void startElement(String elementName, AttributeList attributes) {

			try {
				ServerLog.append("D",
						"OriginalEditorXMLParser.startElement: " + elementName);
				// datatype
				if (elementName.equalsIgnoreCase("datatype")) {
					// get attributes
					String name = attributes.getValue("name");
					// convert to proper XML
					name = StringMgmt.convertStringToProperXML(name);
					m_currentDatatype = m_editorXML.addDataType(name);
				}

				if (elementName.equalsIgnoreCase("value")) {
					// get attributes
					String id = attributes.getValue("id");
					id = StringMgmt.convertStringToProperXML(id);
					String name = attributes.getValue("name");
					// convert to proper XML
					name = StringMgmt.convertStringToProperXML(name);
					// A value before any datatype fails here and is only logged.
					m_currentDatatype.addValue(id, name);
				}

				// tag
				if (elementName.equalsIgnoreCase("tag")) {
					// A repeated tag name adds a second list entry and points the name lookup at
					// the newer tag.
					String tagName = attributes.getValue("name");
					// convert to proper XML
					tagName = StringMgmt.convertStringToProperXML(tagName);
					// get attributes
					m_currentTag = m_editorXML.addTag(tagName,
								attributes.getValue("helptext"),
								attributes.getValue("blacklist"));
					m_currentTagGroup = null;
				}

				// tag group
				if (elementName.equalsIgnoreCase("taggroup")) {
					String name = attributes.getValue("name");
					// convert to proper XML
					name = StringMgmt.convertStringToProperXML(name);
					m_currentTagGroup = m_editorXML.addTagGroup(name);
					m_currentTag = null;
				}

				// attribute
				if (elementName.equalsIgnoreCase("attribute")) {
					String name = attributes.getValue("name");
					// convert to proper XML
					name = StringMgmt.convertStringToProperXML(name);
					String datatype = attributes.getValue("datatype");
					String helptext = attributes.getValue("helptext");
					if (datatype != null)
						datatype = StringMgmt.convertStringToProperXML(datatype);
					String inputtype = attributes.getValue("inputtype");
					String defaultvalue = attributes.getValue("defaultvalue");
					String mandatory = attributes.getValue("mandatory");
					String blacklist = attributes.getValue("blacklist");

					m_currentTag.addAttribute(name, datatype, inputtype,
							defaultvalue, mandatory, helptext, blacklist);
				}

				// subnode
				if (elementName.equalsIgnoreCase("subnode")) {
					String name = attributes.getValue("name");
					// convert to proper XML
					name = StringMgmt.convertStringToProperXML(name);

					// The tag is checked first; because tag and taggroup starts each clear the
					// other, the most recent of the two receives the subnode.
					if (m_currentTag != null) {
						m_currentTag.addSubnode(name);
					} else {
						m_currentTagGroup.addSubnode(name);
					}
				}
			} catch (Throwable th) {
				ServerLog.appendException(th);
			}
		}

		public void endElement(String elementName) {

		}
	}


	/**
	 * Chained Exception. Can hold the reference to another Exception as base for
	 * this.
	 */
	public class ChainedException extends Exception {
		/**
		 * Kept apart from the standard cause, so getCause does not return it; only the
		 * printStackTrace overrides below use it.
		 */
		private Throwable m_reference = null;
		public ChainedException() {
			super();
		}
		public ChainedException(String message) {
			super(message);
		}

		public ChainedException(String message, Throwable reference) {
			super(message);
			m_reference = reference;
		}

		/**
		 * Prints this exception's own trace, then a Caused by line on standard output, then the
		 * referenced throwable's trace.
		 */
		public void printStackTrace() {
			super.printStackTrace();
			if (m_reference != null) {
				System.out.println("Caused by:");
				m_reference.printStackTrace();
			}
		}

		/**
		 * With a reference, only the referenced trace is written to s and this exception's own
		 * trace is not; without one, the standard trace is written.
		 */
		public void printStackTrace(PrintStream s) {
			if (m_reference != null) {
				m_reference.printStackTrace(s);
			} else {
				super.printStackTrace(s);
			}
		}
	}

	/**
	 * Exception raised when the editor.xml files cannot be merged.
	 */
	public class MergeException extends ChainedException {
		public MergeException() {
			super();
		}

		public MergeException(String message) {
			super(message);
		}

		public MergeException(String message, Throwable reference) {
			super(message, reference);
		}
	}
	
	/**
	 * Ordered collections of the model; tags also have a name index for getTag, while tag groups
	 * are found by scanning the list.
	 */
	public class EditorXML
	{
		ArrayList datatypes; // EditorDatatype
		ArrayList tags; // EditorTag
		/**
		 * Maps each name to the most recently added tag with that name.
		 */
		HashMap tagsH; // EditorTag - hashmap needed to quickly retrieve tags
		ArrayList taggroups; // EditorTagGroup
		
		public EditorXML() {
			datatypes = new ArrayList();
			tags = new ArrayList();
			tagsH = new HashMap();
			taggroups = new ArrayList();
		}
		
		/**
		 * Appends without a duplicate check; each call adds one entry.
		 */
		public EditorDatatype addDataType(String name) {
			EditorDatatype dt = new EditorDatatype();
			dt.name = name;
			datatypes.add(dt);
			return dt;
		}

		public EditorTag addTag(String name, String helptext, String blacklist) {
			EditorTag tag = new EditorTag();
			tag.name = name;
			tag.helpText = helptext;
			tag.blacklist = blacklist;
			
			tags.add(tag);
			tagsH.put(name,tag);
			
			return tag;
		}

		public EditorTagGroup addTagGroup(String name) {
			EditorTagGroup tagGroup = new EditorTagGroup();
			tagGroup.name = name;
			taggroups.add(tagGroup);

			return tagGroup;
		}

		public EditorTag getTag(String id) {
			return (EditorTag)tagsH.get(id);
		}

		/**
		 * Linear scan with exact, case-sensitive equality; returns the first group with that name,
		 * or null when none matches.
		 */
		public EditorTagGroup getTagGroup(String id) {
			for (int i=0; i<taggroups.size(); i++) {
				EditorTagGroup item = (EditorTagGroup)taggroups.get(i);
				
				if (item.name.equals(id)) return item;
			}
			
			return null;
		}
		
		/**
		 * The output order is datatypes, then tags, then tag groups, each in insertion order.
		 * Most field values are inserted without further escaping. Help texts, tag blacklists and
		 * attribute default values are escaped when written.
		 */
		public String toXML() {
			StringBuffer eb = new StringBuffer();
			eb.append("<editorconfig>\n"+"\n");
			
			Iterator it = datatypes.iterator();
			
			while (it.hasNext()) {
				EditorDatatype item =(EditorDatatype)it.next();
				eb.append(item.toXML());
			}
			
			it = tags.iterator();
			while (it.hasNext()) {
				EditorTag item =(EditorTag)it.next();
				eb.append(item.toXML());
			}
			
			it = taggroups.iterator();
			while (it.hasNext()) {
				EditorTagGroup item = (EditorTagGroup)it.next();
				eb.append(item.toXML());
			}
			
			eb.append("</editorconfig>");
			
			return eb.toString();
		}
	}
	
	public class EditorDatatype
	{
		String name;
		ArrayList values; // EditorDatatypeValue
		
		public EditorDatatype() {
			values = new ArrayList();
		}
		
		public void addValue(String id, String name) {
			EditorDatatypeValue value = new EditorDatatypeValue();
			value.id = id;
			value.value = name;
			
			values.add(value);
		}
		
		public String toXML() {
			// The name and values are written as stored; the parsers already converted them to XML
			// form when reading.
			String tmpS="<datatype name=\""+name+"\">\n";
			Iterator it = values.iterator();
			
			while (it.hasNext()) {
				EditorDatatypeValue value = (EditorDatatypeValue)it.next();
				tmpS+=value.toXML();	
			}
			
			tmpS+="</datatype>\n\n";
			
			return tmpS;
		}
	}
	
	public class EditorDatatypeValue
	{
		String id;
		String value;
		
		public String toXML() {
			return "  <value id=\""+id+"\" name=\""+value+"\"/>\n"; 
		}
	}
	
	public class EditorTag
	{
		String name;
		String helpText; 
		String blacklist;
		ArrayList attributes; // EditorTagAttribute
		ArrayList subnodes; // EditorTagSubnode
		HashMap subnodesH; // EditorTagSubNode
		/**
		 * Top-level tag instances, in the order they were parsed; each may carry nested instances
		 * of its own.
		 */
		Vector tagInstances; // TagInstance
		PItem pItem;
		
		public EditorTag() {
			attributes = new ArrayList();
			subnodes = new ArrayList();
			subnodesH = new HashMap();
			tagInstances = new Vector();
		}
		
		public void addAttribute(String name, String datatype, String inputtype, 
				String defaultvalue, String mandatory, String helptext, String blacklist) {
			EditorTagAttribute attr = new EditorTagAttribute();
			attr.name = name;
			attr.datatype = datatype;
			attr.inputtype = inputtype;
			attr.defaultvalue = defaultvalue;
			attr.mandatory = mandatory;
			attr.helptext = helptext;
			attr.blacklist = blacklist;
			
			attributes.add(attr);
		}
		
		/**
		 * Keeps the first insertion order and ignores a name already present, so repeated
		 * extensions cannot list a subnode twice.
		 */
		public void addSubnode(String name) {
			// check for duplicate subnodes
			if (subnodesH.get(name)==null) {
				EditorTagSubNode node = new EditorTagSubNode();
				node.name=name;
				subnodes.add(node);
				subnodesH.put(name,node);
			}
		}
		
		public void addTagInstance(TagInstance ti) {
			tagInstances.add(ti);
		}
		
		/**
		 * Within a tag, output order is attributes, then subnodes, then the wrapped tag instances,
		 * then the protocol item. Example: a tag with one subnode and nothing else renders as the
		 * opening tag, one subnode line and the closing tag, followed by a blank line.
		 */
		public String toXML() {
			String tmpS="<tag name=\""+name+"\"";
			if (helpText!=null) tmpS+=" helptext=\""+StringMgmt.convertStringToProperXMLNumeric(helpText)+"\"";
			if (blacklist!=null) tmpS+=" blacklist=\""+StringMgmt.convertStringToProperXMLNumeric(blacklist)+"\"";
			tmpS+=">\n";
			Iterator it = attributes.iterator();
			while (it.hasNext()) {
				EditorTagAttribute attr = (EditorTagAttribute)it.next();
				tmpS+=attr.toXML();
			}	
			
			it = subnodes.iterator();
			while (it.hasNext()) {
				EditorTagSubNode sub = (EditorTagSubNode)it.next();
				tmpS+=sub.toXML();
			}
			
			// wrap the tag instances, if any, in a taginstance element
			boolean firstTime = false;
			// The wrapper is written only when at least one instance exists, so tags without
			// instances get no empty taginstance element.
			if (tagInstances.iterator().hasNext()) firstTime=true;
			if (firstTime)
				tmpS+="<taginstance>\n";
			
			it = tagInstances.iterator();
			while (it.hasNext()) {
				TagInstance ti = (TagInstance)it.next();
				tmpS+=ti.toXML();
			}
			
			if (firstTime)
				tmpS+="</taginstance>\n";
			
			if (pItem!=null) {
				tmpS+=pItem.toXML();
			}
			
			tmpS+="</tag>\n\n";
			
			return tmpS;
		}
	}
	
	public class EditorTagAttribute
	{
		String name;
		String datatype;
		String inputtype;
		String defaultvalue;
		String mandatory;
		String helptext;
		String blacklist;
		
		public String toXML() {
			String tmpS="  <attribute name=\""+name+"\"";
			// Datatype and help text are written whenever they are not null; the other optional
			// attributes also need a non-empty value.
			if (datatype!=null) tmpS+=" datatype=\""+datatype+"\"";
			if (inputtype!=null && !inputtype.equals("")) tmpS+=" inputtype=\""+inputtype+"\"";
			if (defaultvalue!=null && !defaultvalue.equals("")) tmpS+=" defaultvalue=\""+StringMgmt.convertStringToProperXMLNumeric(defaultvalue)+"\"";
			if (mandatory!=null && !mandatory.equals("")) tmpS+=" mandatory=\""+mandatory+"\"";
			if (helptext!=null) tmpS+=" helptext=\""+StringMgmt.convertStringToProperXMLNumeric(helptext)+"\"";
			if (blacklist!=null && !blacklist.equals("")) tmpS+=" blacklist=\""+blacklist+"\"";
			tmpS+="/>\n";
			return tmpS;
		}
	}
	
	public class EditorTagSubNode
	{
		String name;
		
		public String toXML() {
			return "  <subnode name=\""+name+"\"/>\n";
		}		
	}
	
	public class EditorTagGroup
	{
		String name;
		ArrayList subnodes; // EditorTagSubNode
		HashMap subnodesH; // EditorTagSubNode
		
		public EditorTagGroup() {
			subnodes = new ArrayList();
			subnodesH = new HashMap();
		}
		
		/**
		 * Same first-wins duplicate rule as EditorTag.addSubnode.
		 */
		public void addSubnode(String name) {
			// check for duplicate subnodes
			if (subnodesH.get(name)==null) {
				EditorTagSubNode node = new EditorTagSubNode();
				node.name=name;
				subnodes.add(node);
				subnodesH.put(name,node);
			}		
		}
		
		public String toXML() {
			String tmpS="<taggroup name=\""+name+"\">\n";
			Iterator it = subnodes.iterator();
			while (it.hasNext()) {
				EditorTagSubNode sub = (EditorTagSubNode)it.next();
				tmpS+=sub.toXML();
			}
			
			tmpS+="</taggroup>\n\n";
			return tmpS;
		}
	}
	
	public class PItem
	{
		ArrayList properties; // AddProperty
		ArrayList methods; // AddMethod
		ArrayList jsLibs; // String
		
		public PItem() {
			properties = new ArrayList();
			methods = new ArrayList();
			jsLibs = new ArrayList();
		}
		
		public void addProperty(String name, String datatype, String presetvalue, String useincodegenerator) {
			AddProperty prop = new AddProperty();
			prop.name=name;
			prop.datatype=datatype;
			prop.presetvalue=presetvalue;
			prop.useincodegenerator=useincodegenerator;
			properties.add(prop);
		}

		public void addMethod(String name, String useincodegenerator) {
			AddMethod meth = new AddMethod();
			meth.name=name;
			meth.useincodegenerator=useincodegenerator;
			
			methods.add(meth);
		}

		public void addJsLibs(String name) {
			jsLibs.add(name);
		}
		
		/**
		 * Writes all properties, then all methods, then all script libraries, each in insertion
		 * order, whatever their order in the source.
		 */
		public String toXML() {
			StringBuffer tmpS = new StringBuffer();
			tmpS.append("<protocolitem>\n");

			for (int i=0; i<properties.size(); i++) { 
				AddProperty prop = (AddProperty)properties.get(i);
				tmpS.append(prop.toXML());
			}	

			for (int i=0; i<methods.size(); i++) { 
				AddMethod meth = (AddMethod)methods.get(i);
				tmpS.append(meth.toXML());
			}	

			for (int i=0; i<jsLibs.size(); i++) { 
				// The library source is written as it was read, without escaping.
				tmpS.append("<addjslib src=\""+(String)jsLibs.get(i)+"\"/>\n");
			}	

			tmpS.append("</protocolitem>\n");
			return tmpS.toString();
		}
	}
	
	public class AddProperty
	{
		String name;
		String datatype;
		String presetvalue;
		String useincodegenerator;
		
		/**
		 * Optional attributes are written only when non-empty, in the order datatype, presetvalue,
		 * useincodegenerator.
		 */
		public String toXML() {
			String tmpS = "";
			if ((datatype!=null) && (!datatype.equals(""))) {
				tmpS = " datatype=\""+datatype+"\"";
			}
			
			String tmpP = "";
			if ((presetvalue!=null) && (!presetvalue.equals(""))) {
				tmpP = " presetvalue=\""+presetvalue+"\"";
			}
			
			String tmpU = "";
			if ((useincodegenerator!=null) && (!useincodegenerator.equals(""))) {
				tmpU = " useincodegenerator=\""+useincodegenerator+"\"";
			}
			return "  <addproperty name=\""+name+"\""+tmpS+tmpP+tmpU+"/>\n";
		}
	}

	public class AddMethod
	{
		String name;
		String useincodegenerator;
		
		public String toXML() {
			String tmpS = "";
			if ((useincodegenerator!=null) && (!useincodegenerator.equals(""))) {
				tmpS = " useincodegenerator=\""+useincodegenerator+"\"";
			}
			return "  <addmethod name=\""+name+"\""+tmpS+"/>\n";
		}
	}

	public class TagInstance
	{
		String name;

		ArrayList attributes; // AttributeInstance
		ArrayList tagInstances; // TagInstance

		public TagInstance() {
			super();

			attributes = new ArrayList();
			tagInstances = new ArrayList();
		}

		public void addAttribute(String name, String value) {
			AttributeInstance attr = new AttributeInstance();
			attr.name = name;
			// convert values, as they might contain ',',<,">,... characters
			attr.value = StringMgmt.convertStringToProperXMLNumeric(value);

			attributes.add(attr);
		}

		public void addSubInstance(TagInstance ti) {
			tagInstances.add(ti);
		}

		/**
		 * Renders recursively: attributes on the opening tag, then each child's XML, then the
		 * closing tag. An instance without children still gets a separate closing tag rather than
		 * a self-closing element.
		 */
		public String toXML() {
			String tmpS = "  <" + name;

			Iterator it = attributes.iterator();
			while (it.hasNext()) {
				AttributeInstance attr = (AttributeInstance)it.next();
				tmpS += attr.toXML();
			}	

			tmpS += ">\n";

			it = tagInstances.iterator();
			while (it.hasNext()) {
				TagInstance ti = (TagInstance)it.next();
				tmpS += ti.toXML();
			}

			tmpS += "</" + name + ">\n";

			return tmpS;
		}
	}

	public class AttributeInstance
	{
		String name;
		String value;

		public String toXML() {
			// An attribute whose stored value is null is left out of the element entirely.
			if (value != null) {
				return " " + name + "=\"" + value + "\"";
			} else {
				return "";
			}
		}
	}
	
}
