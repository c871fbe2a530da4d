/*
 * Turns a bootstrap XML string into an MFWorkplaceInfo that holds workplace settings, topics and
 * their navigation trees. parseBootstrapInfo builds a SAX parser with DTDs and external entity
 * loading switched off wherever the parser accepts it, then streams the string into a
 * ParserListener. Its startElement and endElement callbacks build the result as tags arrive,
 * keeping the current topic and a stack of open folders; node tags attach under the folder on top
 * of that stack, or at the top of the current topic's tree. When a Protocol is passed, every start
 * tag is recorded as a protocol item, and validation errors are attached to it before an Error is
 * thrown. Every failure during parsing reaches the caller as a DelegateError.
 */
package com.zallador.cis.workplace;

import com.zallador.cis.adapter.ndo.NDOUtil;
import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.Protocol;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.ServerLog;
import com.zallador.cis.server.util.DelegateError;
import com.zallador.cis.server.util.ICommand;
import com.zallador.cis.server.util.TREECollection;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.Stack;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MFWorkplaceBootstrapInfoUtil
{
  /**
   * Application name passed to ServerLog with each warning about a parser setting that was
   * refused.
   */
  private static final String LOG_APPLICATION = "CIS";
  /**
   * Feature URIs that are set on the factory and again on the reader; one that a parser rejects
   * only produces a warning and leaves its default in place.
   */
  private static final String FEATURE_DISALLOW_DOCTYPE_DECL =
	   "http://apache.org/xml/features/disallow-doctype-decl";
  private static final String FEATURE_EXTERNAL_GENERAL_ENTITIES =
	   "http://xml.org/sax/features/external-general-entities";
  private static final String FEATURE_EXTERNAL_PARAMETER_ENTITIES =
	   "http://xml.org/sax/features/external-parameter-entities";
  private static final String FEATURE_LOAD_EXTERNAL_DTD =
	   "http://apache.org/xml/features/nonvalidating/load-external-dtd";

  /**
   * Same as the three-argument form without protocol recording, so the listener skips building
   * protocol items.
   */
  public static MFWorkplaceInfo parseBootstrapInfo(String bootstrapinfo,IMFWorkplaceBootstrapInfo envinfo)
  {
	return parseBootstrapInfo(bootstrapinfo, envinfo, null);
  }

  /**
   * A fresh listener is made per call, so no parse state carries over between calls. The result is
   * whatever the listener built by the end of the document. It is null only when no
   * mfwpbootstrapinfo start tag was seen, and that case is turned into an Error here. A null
   * bootstrapinfo fails in the StringReader constructor and is wrapped like any other failure.
   */
  public static MFWorkplaceInfo parseBootstrapInfo(String bootstrapinfo,IMFWorkplaceBootstrapInfo envinfo,Protocol p)
  {
	try
	{
	  SAXParser parser = createSecureSAXParser();
	  StringReader sr = new StringReader(bootstrapinfo);
	  InputSource is  = new InputSource(sr);
	  ParserListener xh = new ParserListener(envinfo,p);
	  parser.parse(is,xh);
	  MFWorkplaceInfo result = xh.getResult();
	  // getResult returns null exactly when the root tag never appeared, for example for an input
	  // whose only element is an unknown tag.
	  if (result == null)
		throw new Error("No root tag <mfwpboostrapinfo> found in...\n\n" + bootstrapinfo);
	  return result;
	}
	catch (Throwable t)
	{
	  // Catches Throwable, so Errors thrown by handleError, class loading failures and parser
	  // exceptions all leave as DelegateError.
	  throw new DelegateError(t);
	}
  }

  /**
   * Factory settings shape every parser it creates; the reader features below are then applied to
   * this parser instance directly, each one on its own so a refusal does not skip the rest.
   */
  private static SAXParser createSecureSAXParser() throws Exception
  {
	SAXParserFactory factory = SAXParserFactory.newInstance();
	configureSecureSAXParserFactory(factory);
	SAXParser parser = factory.newSAXParser();
	XMLReader reader = parser.getXMLReader();

	setXMLReaderFeatureBestEffort(reader,FEATURE_EXTERNAL_GENERAL_ENTITIES,false);
	setXMLReaderFeatureBestEffort(reader,FEATURE_EXTERNAL_PARAMETER_ENTITIES,false);
	setXMLReaderFeatureBestEffort(reader,FEATURE_LOAD_EXTERNAL_DTD,false);

	// every external entity resolves to an empty document
	reader.setEntityResolver(new EntityResolver()
	{
	  public InputSource resolveEntity(String publicId, String systemId)
		 throws SAXException
	  {
		// Returning an empty source instead of null keeps the parser from opening the system id
		// itself.
		return new InputSource(new StringReader(""));
	  }

	});
	return parser;
  }

  /**
   * Non-validating and namespace-unaware, so startElement receives tag names exactly as written,
   * which the listener compares case-insensitively. Each setting is attempted separately.
   */
  private static void configureSecureSAXParserFactory(SAXParserFactory factory) throws Exception
  {
	factory.setValidating(false);
	factory.setNamespaceAware(false);
	setXIncludeAwareBestEffort(factory,false);

	setFactoryFeatureBestEffort(factory,XMLConstants.FEATURE_SECURE_PROCESSING,true);
	// Where this feature is honored, any DOCTYPE makes the parse fail, so the entity features that
	// follow matter only for parsers that refuse it.
	setFactoryFeatureBestEffort(factory,FEATURE_DISALLOW_DOCTYPE_DECL,true);
	setFactoryFeatureBestEffort(factory,FEATURE_EXTERNAL_GENERAL_ENTITIES,false);
	setFactoryFeatureBestEffort(factory,FEATURE_EXTERNAL_PARAMETER_ENTITIES,false);
	setFactoryFeatureBestEffort(factory,FEATURE_LOAD_EXTERNAL_DTD,false);
  }

  /**
   * Any Throwable from setFeature is logged and swallowed, so building the parser never fails
   * because of a single feature.
   */
  private static void setFactoryFeatureBestEffort(SAXParserFactory factory,
												  String featureName,
												  boolean value)
  {
	try
	{
	  factory.setFeature(featureName,value);
	}
	catch (Throwable throwable)
	{
	  logUnsupportedXMLSecuritySetting("SAXParserFactory feature",featureName,throwable);
	}
  }

  private static void setXMLReaderFeatureBestEffort(XMLReader reader,
													String featureName,
													boolean value)
  {
	try
	{
	  reader.setFeature(featureName,value);
	}
	catch (Throwable throwable)
	{
	  logUnsupportedXMLSecuritySetting("XMLReader feature",featureName,throwable);
	}
  }

  /**
   * Same best-effort handling for the XInclude switch; if the factory refuses it, a warning is
   * logged and the factory keeps its own setting.
   */
  private static void setXIncludeAwareBestEffort(SAXParserFactory factory, boolean value)
  {
	try
	{
	  factory.setXIncludeAware(value);
	}
	catch (Throwable throwable)
	{
	  logUnsupportedXMLSecuritySetting("SAXParserFactory setting",
									   "setXIncludeAware(" + value + ")",
									   throwable);
	}
  }

  /**
   * Example: settingType "XMLReader feature" with name X logs "Parser does not support XMLReader
   * feature 'X'. Continuing with parser defaults for compatibility."; " Reason: ..." is added only
   * when the throwable has a non-empty message.
   */
  private static void logUnsupportedXMLSecuritySetting(String settingType,
													   String settingName,
													   Throwable throwable)
  {
	StringBuilder sb = new StringBuilder();
	sb.append("Parser does not support ");
	sb.append(settingType);
	sb.append(" '");
	sb.append(settingName);
	sb.append("'. Continuing with parser defaults for compatibility.");
	if (throwable != null && throwable.getMessage() != null && throwable.getMessage().length() > 0)
	{
	  sb.append(" Reason: ");
	  sb.append(throwable.getMessage());
	}
	ServerLog.append("W",sb.toString(),LOG_APPLICATION);
  }


  /**
   * SAX1 handler that holds all parse state for one document. The root tag must come before topic
   * or node tags that use textid or tooltipid, since translation settings are read from it. Only
   * start and end tags are handled; character content is ignored.
   */
  private static class ParserListener extends org.xml.sax.HandlerBase
  {
	IMFWorkplaceBootstrapInfo m_envInfo;
	Adapter m_adapter;
	/**
	 * Stays null until the root tag is seen; getResult hands it back as is.
	 */
	MFWorkplaceInfo m_wi = null;
	/**
	 * Read from the root tag; getText and getTooltip need both to translate ids, and getResult
	 * copies them onto the result.
	 */
	String m_translationproject;
	String m_translationreference;

	/**
	 * Set by a mfwptopic start tag and cleared by its end tag; page, popup, target and callback
	 * tags outside a topic raise an error, while folders outside one are built and then dropped.
	 */
	private MFWorkplaceTopic m_currentTopic = null;
	/**
	 * Raw Stack of MFWorkplaceTreeNodeFolder; the top is the folder that new nodes are placed
	 * under.
	 */
	private Stack m_currentFolder = new Stack();
	private Protocol m_protocol = null;
	/**
	 * Counts start tags from 1 and is used for both numbers of each protocol item.
	 */
	private int m_tagIndex = 0;

	/**
	 * The adapter lookup may yield null; textid and tooltipid translation then return "" instead
	 * of calling it.
	 */
	public ParserListener(IMFWorkplaceBootstrapInfo envinfo)
	{
	  m_envInfo = envinfo;
	  m_adapter = (Adapter)m_envInfo.getSessionContext().lookup("compositeintegrator/IWorkplace",false);
 	}

	public ParserListener(IMFWorkplaceBootstrapInfo envinfo,Protocol p)
	{
	  this(envinfo);
	  this.m_protocol = p;
	}

	/**
	 * Tag names are matched case-insensitively in a chain of separate ifs; because the names
	 * differ, at most one branch runs per tag. Unknown tags are only counted and, if a protocol
	 * exists, recorded.
	 */
	public void startElement(String name, AttributeList idk) throws SAXException
  {
	  m_tagIndex++;
	  ProtocolItem pi = null;
	  if (m_protocol!=null)
	  {
		StringBuffer sb = new StringBuffer();
		// Builds the attribute summary, for example a="1" b="x" becomes "a/1 b/x ".
		for (int i=0;i<idk.getLength();i++)
		{
		  sb.append(idk.getName(i) + "/" + idk.getValue(i) + " ");
		}
		pi = new ProtocolItem(m_tagIndex,m_tagIndex,name,sb.toString(),m_protocol);
		m_protocol.addProtocolItem(pi);
	  }

	  // The translation attributes are stored first because getText and getTooltip of later tags
	  // depend on them. workplacestylesheet is read only when defaultcontentpage is present, which
	  // selects one of three constructors.
	  if (name.equalsIgnoreCase("mfwpbootstrapinfo"))
	  {
		m_translationproject = idk.getValue("translationproject");
		m_translationreference = idk.getValue("translationreference");
		String v = idk.getValue("defaultcontentpage");
		if (v==null)
		  m_wi = new MFWorkplaceInfo();
		else
		{
		  String style = idk.getValue("workplacestylesheet");
		  if (style==null)
			m_wi = new MFWorkplaceInfo(v);
		  else
		  m_wi = new MFWorkplaceInfo(v,style);
		}

		// Each optional attribute changes the result only when present; booleans count as true
		// only for "true" in any case, so "yes" gives false.
		v = idk.getValue("synchtabnavigation");
		if (v!=null)
		  m_wi.setSynchTabNavigation(isTrue(v));

		v = idk.getValue("withtakeouttopopup");
		if (v!=null)
		  m_wi.setWithTakeOutToPopup(isTrue(v));

		v = idk.getValue("withcloseallwindowsicon");
		if (v!=null)
		  m_wi.setWithCloseAllWindowsIcon(isTrue(v));

		v = idk.getValue("withclosewindowsicon");
		if (v!=null)
		  m_wi.setWithCloseWindowsIcon(isTrue(v));

		v = idk.getValue("helpframewidth");
		if (v!=null)
		  m_wi.setHelpframeWidth(v);

		v = idk.getValue("showdustbin");
		if (v!=null)
		  m_wi.setShowDustbin(isTrue(v));

		v = idk.getValue("browsertitleappendix");
		if (v!=null)
		  m_wi.setBrowserTitleAppendix(v);

		v = idk.getValue("targetnameofresizableleftpart");
		if (v!=null)
		  m_wi.setTargetNameOfResizableLeftPart(v);

		v = idk.getValue("withcurrentactivities");
		if (v!=null)
		  m_wi.setWithCurrentActivities(isTrue(v));

		v = idk.getValue("selectedtopicindex");
		// toInt throws NumberFormatException for non-numeric text, which ends the parse as a
		// DelegateError.
		if (v!=null)
		  m_wi.setSelectedTopicIndex(toInt(v));

		try
		{
		  // The class is loaded by name and built with its no-arg constructor; a missing class, a
		  // failing constructor or a class that does not implement IMFWorkplaceEventListener all
		  // land in the catch below.
		  v = idk.getValue("mfworkplaceeventlistener");
		  if (v!=null)
		  {
			m_wi.registerMFWorkplaceEventListener((IMFWorkplaceEventListener)Class.forName(v).newInstance());
		  }
		}
		catch (Throwable tt)
		{
	      if (pi!=null)
			pi.addMessage(new Message(Message.TYPE_ERROR,tt.getMessage()));
		  tt.printStackTrace();
		  throw new DelegateError(tt);
    	}
	  }

	  // The topic name comes from getText; when it is null, handleError throws, so the setters
	  // below always run on a built topic. Storing it in m_currentTopic makes following node tags
	  // join this topic's tree until its end tag.
	  if (name.equalsIgnoreCase("mfwptopic"))
	  {
		MFWorkplaceTopic t = null;
		String style = idk.getValue("treestyle");
		String topicName = getText(pi,idk);
		if (topicName != null )
		{
		  if (style==null)
			t = new MFWorkplaceTopic(topicName,m_wi);
		  else
		    t = new MFWorkplaceTopic(topicName,m_wi,style);

		  m_currentTopic = t;
		} else
		  handleError(pi,getTextMissingErrorMsg("<mfwptopic>"));
		
		t.setTextId(idk.getValue("textid"));
		t.setIconURL(idk.getValue("iconurl"));
		t.setTreeClass(idk.getValue("treeclass"));
		t.setButtonStyle(idk.getValue("buttonstyle"));
		t.setTooltip(getTooltip(pi,idk));
		t.setTooltipId(idk.getValue("tooltipid"));
	  }

	  // All folder attributes are applied before the topic check; opened becomes 1 only for
	  // "true", otherwise 0.
	  if (name.equalsIgnoreCase("mfwpfolder"))
	  {
		MFWorkplaceTreeNodeFolder folder = null;
		String folderName = getText(pi,idk);
		if (folderName != null )
		  folder = new MFWorkplaceTreeNodeFolder(folderName);
		else
		  handleError(pi,getTextMissingErrorMsg("<mfwpfolder>"));
		
		folder.setTextId(idk.getValue("textid"));
		folder.setDragInfo(idk.getValue("draginfo"));
		folder.setTooltip(getTooltip(pi,idk));
		folder.setTooltipId(idk.getValue("tooltipid"));
		folder.setOpened(folderOpened(idk.getValue("opened")));

	    // Without a current topic the folder is discarded and not pushed.
	    if (m_currentTopic==null)
		  return;

		TREECollection tree = m_currentTopic.getTree();

		// A folder opened inside another open folder becomes its sub node; otherwise it is a top
		// node of the topic's tree.
		if (!m_currentFolder.empty())
		  tree.addSubNode(folder,(MFWorkplaceTreeNodeFolder)m_currentFolder.peek(),false,false);
		else
		  tree.addTopNode(folder,false);

		// Pushed after attaching so that nodes up to the matching end tag land inside it;
		// endElement pops it.
		m_currentFolder.push(folder);
	  }

	  // Name and activityurl are required; handleError throws when either is missing, so
	  // activityURL is non-null past that check.
	  if (name.equalsIgnoreCase("mfwpopencispage"))
	  {
		MFWorkplaceTreeNodeCISPage page;
		String cisPageName = getText(pi,idk);
		if (cisPageName == null)
		  handleError(pi,getTextMissingErrorMsg("<mfwpopencispage>"));
		String activityURL = idk.getValue("activityurl");
		if (activityURL == null)
		  handleError(pi,"In tag <mfwpopencispage>"+cisPageName+" , an 'activityurl' is needed!");

		String onlyoneinstance = idk.getValue("onlyoneinstance");
		String followPageSwitches = idk.getValue("followpageswitches");

		String imagesrc = idk.getValue("iconurl");
		String activityid = idk.getValue("activityid");

		// natural pages always follow page switches
		if (NDOUtil.isNatpageUrl(activityURL))
		{
		  followPageSwitches = "true";
		}

		// onlyoneinstance and followpageswitches default to true: only a literal "false" disables
		// them, for example absent gives !isFalse(null) = true.
		page = new MFWorkplaceTreeNodeCISPage(cisPageName, imagesrc, activityURL, !isFalse(onlyoneinstance), !isFalse(followPageSwitches));

		page.setDragInfo(idk.getValue("draginfo"));

		String v = getTooltip(pi,idk);
		page.setTooltip(v);

		page.setTooltipId(idk.getValue("tooltipid"));
		page.setTextId(idk.getValue("textid"));

		// An empty activityid is ignored the same way as a missing one.
		if (activityid!=null && activityid.length()>0)
		  page.setActivityId(activityid);

		if (m_currentTopic == null)
		{
		  errMsg(pi);
		} else
		{
		  TREECollection tree = m_currentTopic.getTree();
		  if (!m_currentFolder.empty())
		    tree.addSubNode(page,(MFWorkplaceTreeNodeFolder)m_currentFolder.peek(),true,false);
		  else
		    tree.addTopNode(page,true);
        }
	  }

	  // Same rules as a CIS page, except draginfo is set only when present and no activity id,
	  // text id or tooltip id is applied.
	  if (name.equalsIgnoreCase("mfwpopenhtmlpage"))
	  {
		MFWorkplaceTreeNodeHTMLPage page;
		String htmlPageName = getText(pi,idk);
		if (htmlPageName == null) handleError(pi,getTextMissingErrorMsg("<mfwptreenodehtmlpage>"));

		String activityURL = idk.getValue("activityurl");
		if (activityURL==null)
		  handleError(pi,"In tag <mfwptreenodehtmlpage> "+htmlPageName+", 'activityurl' prop missing");

		String onlyoneinstance = idk.getValue("onlyoneinstance");
		String followPageSwitches = idk.getValue("followpageswitches");

		String imagesrc = idk.getValue("iconurl");

   		page = new MFWorkplaceTreeNodeHTMLPage(htmlPageName, imagesrc, activityURL, !isFalse(onlyoneinstance), !isFalse(followPageSwitches) );

		String v = idk.getValue("draginfo");
		if (v != null) page.setDragInfo(v);

		v = getTooltip(pi,idk);
		page.setTooltip(v);

		if (m_currentTopic == null)
		{
		  errMsg(pi);
		} else
		{
		  TREECollection tree = m_currentTopic.getTree();
		  if (!m_currentFolder.empty())
		    tree.addSubNode(page,(MFWorkplaceTreeNodeFolder)m_currentFolder.peek(),true,false);
		  else
		    tree.addTopNode(page,true);
		}
	  }

	  // Popup size is applied only when left, top, width and height are all present, for example
	  // 10, 20, 300, 200 gives setPopupSize(10,20,300,200); without left the other three are
	  // ignored.
	  if (name.equalsIgnoreCase("mfwpopencispopup"))
	  {
		MFWorkplaceTreeNodeCISPopup popup;
		String cisPopupName = getText(pi,idk);
		if (cisPopupName == null) handleError(pi,getTextMissingErrorMsg("<mfwptreenodecispopup>"));

		String activityURL = idk.getValue("activityurl");
		if (activityURL==null) handleError(pi,"In tag <mfwptreenodecispopup> "+cisPopupName+", 'activityurl' prop missing");

		String imagesrc = idk.getValue("iconurl");

		popup = new MFWorkplaceTreeNodeCISPopup(cisPopupName, imagesrc, activityURL);

		String v = idk.getValue("left");
		if (v!=null)
		{
		  String v1 = idk.getValue("top");
		  String v2 = idk.getValue("width");
		  String v3 = idk.getValue("height");
		  if ((v1!=null)&&(v2!=null)&&(v3!=null))
		    popup.setPopupSize(toInt(v),toInt(v1),toInt(v2),toInt(v3));
		}

		v = idk.getValue("draginfo");
		if (v != null) popup.setDragInfo(v);

		v = getTooltip(pi,idk);
		popup.setTooltip(v);

		if (m_currentTopic == null)
		{
		  errMsg(pi);
		} else
		{
		  TREECollection tree = m_currentTopic.getTree();
		  if (!m_currentFolder.empty())
			tree.addSubNode(popup,(MFWorkplaceTreeNodeFolder)m_currentFolder.peek(),true,false);
		  else
			tree.addTopNode(popup,true);
		}
	  }

	  // Handled exactly like the CIS popup, with an HTML popup node.
	  if (name.equalsIgnoreCase("mfwpopenhtmlpopup"))
	  {
		MFWorkplaceTreeNodeHTMLPopup popup;
		String htmlPopupName = getText(pi,idk);
		if (htmlPopupName == null) handleError(pi,getTextMissingErrorMsg("<mfwptreenodehtmlpopup>"));

		String activityURL = idk.getValue("activityurl");
		if (activityURL==null) handleError(pi,"In tag <mfwptreenodehtmlpopup> "+htmlPopupName+", 'activityurl' prop missing");

		String imagesrc = idk.getValue("iconurl");

		popup = new MFWorkplaceTreeNodeHTMLPopup(htmlPopupName, imagesrc, activityURL);

		String v = idk.getValue("left");
		if (v!=null)
		{
		  String v1 = idk.getValue("top");
		  String v2 = idk.getValue("width");
		  String v3 = idk.getValue("height");
		  if ((v1!=null)&&(v2!=null)&&(v3!=null))
			popup.setPopupSize(toInt(v),toInt(v1),toInt(v2),toInt(v3));
		}

		v = idk.getValue("draginfo");
		if (v != null) popup.setDragInfo(v);

		v = getTooltip(pi,idk);
		popup.setTooltip(v);

		if (m_currentTopic == null)
		{
		  errMsg(pi);
		} else
		{
		  TREECollection tree = m_currentTopic.getTree();
		  if (!m_currentFolder.empty())
			tree.addSubNode(popup,(MFWorkplaceTreeNodeFolder)m_currentFolder.peek(),true,false);
		  else
			tree.addTopNode(popup,true);
		}
	  }

	  // Besides name and activityurl, a target attribute is required here.
	  if (name.equalsIgnoreCase("mfwpopencistarget"))
	  {
		MFWorkplaceTreeNodeCISTarget target;
		String cisTargetName = getText(pi,idk);
		if (cisTargetName == null) handleError(pi,getTextMissingErrorMsg("<mfwptreenodecistarget>"));

		String activityURL = idk.getValue("activityurl");
		if (activityURL==null) handleError(pi,"In tag <mfwptreenodecistarget> "+cisTargetName+", 'activityurl' prop missing");

		String targetname = idk.getValue("target");
		if (targetname==null) handleError(pi,"In tag <mfwptreenodecistarget> "+cisTargetName+", 'target' prop missing");

		String imagesrc = idk.getValue("iconurl");

		target = new MFWorkplaceTreeNodeCISTarget(cisTargetName, imagesrc, activityURL, targetname);

		String v = idk.getValue("draginfo");
		if (v != null) target.setDragInfo(v);

		v = getTooltip(pi,idk);
		target.setTooltip(v);

		if (m_currentTopic == null)
		{
		  errMsg(pi);
		} else
		{
		  TREECollection tree = m_currentTopic.getTree();
		  if (!m_currentFolder.empty())
			tree.addSubNode(target,(MFWorkplaceTreeNodeFolder)m_currentFolder.peek(),true,false);
		  else
			tree.addTopNode(target,true);
		}
	  }

	  // Handled exactly like the CIS target, with an HTML target node.
	  if (name.equalsIgnoreCase("mfwpopenhtmltarget"))
	  {
		MFWorkplaceTreeNodeHTMLTarget target;
		String htmlTargetName = getText(pi,idk);
		if (htmlTargetName == null) handleError(pi,getTextMissingErrorMsg("<mfwptreenodehtmltarget>"));

		String activityURL = idk.getValue("activityurl");
		if (activityURL==null) handleError(pi,"In tag <mfwptreenodehtmltarget> "+htmlTargetName+", 'activityurl' prop missing");

		String targetname = idk.getValue("target");
		if (targetname==null) handleError(pi,"In tag <mfwptreenodehtmltarget> "+htmlTargetName+", 'target' prop missing");

		String imagesrc = idk.getValue("iconurl");

		target = new MFWorkplaceTreeNodeHTMLTarget(htmlTargetName, imagesrc, activityURL, targetname);

		String v = idk.getValue("draginfo");
		if (v != null) target.setDragInfo(v);

		v = getTooltip(pi,idk);
		target.setTooltip(v);

		if (m_currentTopic == null)
		{
		  errMsg(pi);
		} else
		{
		  TREECollection tree = m_currentTopic.getTree();
		  if (!m_currentFolder.empty())
			tree.addSubNode(target,(MFWorkplaceTreeNodeFolder)m_currentFolder.peek(),true,false);
		  else
			tree.addTopNode(target,true);
		}
	  }
        
	  // Name and class are required. If both constructor attempts fail, handleError throws, so cb
	  // is set for the code after the try.
	  if (name.equalsIgnoreCase("mfwpcallback"))
	  {
		MFWorkplaceTreeNodeCallback cb=null;
		String callbackName = getText(pi,idk);
		if (callbackName == null) handleError(pi,getTextMissingErrorMsg("<mfwptreenodecallback>"));

		String classname = idk.getValue("class");
		if (classname==null) handleError(pi,"In tag <mfwptreenodecallback> "+callbackName+", 'class' prop missing");

		String imagesrc = idk.getValue("iconurl");
        
		// prefer a constructor taking the session context, fall back to the empty one
		try
		{
		  Constructor myConstructor = Class.forName(classname).getConstructor(new Class[] {ILookupContext.class});
		  cb = new MFWorkplaceTreeNodeCallback(callbackName,imagesrc,(ICommand)myConstructor.newInstance(new Object[] {m_envInfo.getSessionContext()}));
		} catch (Throwable t)
		{
		  // Any Throwable from the first attempt leads here, including an exception thrown by the
		  // ILookupContext constructor itself.
		  try
		  {
			cb = new MFWorkplaceTreeNodeCallback(callbackName,imagesrc,(ICommand)Class.forName(classname).newInstance());
		  } catch (Throwable tt)
		  {
			tt.printStackTrace();
			handleError(pi,"In Tag <mfwptreenodecallback>, empty constructor() or constructor(m_sessioncontext) for "+classname+" is needed");
		  }
		}

		String v = idk.getValue("draginfo");
		if (v != null) cb.setDragInfo(v);

		v = getTooltip(pi,idk);
		cb.setTooltip(v);

		if (m_currentTopic == null)
		{
		  errMsg(pi);
		} else
		{
		  TREECollection tree = m_currentTopic.getTree();
		  if (!m_currentFolder.empty())
			tree.addSubNode(cb,(MFWorkplaceTreeNodeFolder)m_currentFolder.peek(),true,false);
		  else
			tree.addTopNode(cb,true);
		}
	  }
	}

	/**
	 * Translation settings are copied only when both are non-empty. Returns null when no root tag
	 * was parsed.
	 */
	public MFWorkplaceInfo getResult() 
	{
      if (hasTranslationReference())
	  {
	    m_wi.setTranslationProject(m_translationproject);
	    m_wi.setTranslationReference(m_translationreference);
	  }
      return m_wi;
	}

	/**
	 * Null-safe because equalsIgnoreCase returns false for null, so a missing attribute counts as
	 * not true.
	 */
	private boolean isTrue(String s)
	{
	  return "true".equalsIgnoreCase(s);
	}

	/**
	 * Also false for null, which is why callers negate it to get a default of true.
	 */
	private boolean isFalse(String s)
	{
	  return "false".equalsIgnoreCase(s);
     }

	private int folderOpened(String s)
	{
	  if (isTrue(s))
		return 1;
	  else
		return 0;
	}

	/**
	 * Parses signed decimal text; null, blanks or surrounding spaces throw NumberFormatException.
	 */
	private int toInt(String s)
	{
	  return new Integer(s).intValue();
	}

    /**
     * Raised when a leaf node appears outside any mfwptopic.
     */
    private void errMsg(ProtocolItem pi) 
	{
	  handleError(pi,"No Topic available, cannot insert a node 'nowhere'");
	}

    /**
     * Always throws after recording the message, so code after a call only runs when the check
     * before it passed.
     */
    private void handleError(ProtocolItem pi, String errMsg) 
	{
	  if (pi!=null)
		pi.addMessage(new Message(Message.TYPE_ERROR,errMsg));
	  throw new Error(errMsg);
	}

    private String getTextMissingErrorMsg(String tag)
    {
      StringBuilder b = new StringBuilder();
      b.append("In tag ").append(tag).append(" 'textid' or 'name' property is missing");
      return b.toString();
    }

	/**
	 * textid takes precedence over name and needs both translation settings, otherwise an error is
	 * raised. With no adapter it returns "", which passes callers' null checks; with neither
	 * attribute it returns null, and the caller reports the missing text.
	 */
	private String getText(ProtocolItem pi, AttributeList al) 
	{
      String textid = al.getValue("textid");
      if (textid != null)
	  {
		if (!this.hasTranslationReference())
		  handleError(pi,"Can not translate textid " + textid  + ". Please specify attributes translationproject and translationreference at mfwpbootstrapinfo");

		if (m_adapter != null) 
		{
		  return m_adapter.replaceLiteralFromProject(m_translationproject, m_translationreference, textid);
		} else 
		{
		  return "";
		}
	  } 
      else 
	  {
		return al.getValue("name");
	  }
	}

	/**
	 * Same precedence as getText, but a null result is accepted and simply stored as the tooltip.
	 */
	private String getTooltip(ProtocolItem pi, AttributeList al) 
	{
      String tooltipid = al.getValue("tooltipid");
      if (tooltipid != null) {
		if (!hasTranslationReference()) 
		  handleError(pi,"Can not translate tooltipid " + tooltipid  + ". Please specify attributes translationproject and translationreference at mfwpbootstrapinfo");
		if (m_adapter == null) return "";
		return m_adapter.replaceLiteralFromProject(m_translationproject, m_translationreference, tooltipid);
      } else {
		return al.getValue("tooltip");
      }
	}

	/**
	 * Only topic and folder end tags change state; the empty-stack check makes a folder end tag
	 * with no open folder a no-op.
	 */
	public void endElement(String name) throws SAXException
	{
	  if (name.equalsIgnoreCase("mfwptopic"))
	  {
		m_currentTopic = null;
	  }

	  if (name.equalsIgnoreCase("mfwpfolder") && !m_currentFolder.empty())
	  {
		m_currentFolder.pop();
	  }
	}

    /**
     * Both values must be non-null and non-empty; an empty translationproject counts as missing.
     */
    boolean hasTranslationReference() 
	{
      return m_translationproject != null && m_translationreference != null && m_translationproject.length() > 0 && m_translationreference.length() > 0;
	}

  }


}
