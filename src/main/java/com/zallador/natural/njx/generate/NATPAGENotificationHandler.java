/*
 * Collects generation attributes from the page tag while a layout is parsed, and once the document
 * ends writes an adapter source (.NS8) and, if requested, a data area (.NSA) into the adapter
 * directory. endDocument derives both file names from the attributes or from the page file name,
 * uppercases them, cuts them to 8 characters and checks them against a naming pattern, reporting
 * problems to the protocol. An existing file whose content does not mention the page name stops
 * generation. An existing file is kept unchanged when the data binding has not changed. The
 * generator is configured from the stored attributes, and its messages are copied into the
 * protocol by type.
 */
package com.zallador.natural.njx.generate;

import com.zallador.cis.file.FileManager;
import com.zallador.cis.gui.generate.TagNotificationHandlerBase;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.server.Params;
import com.zallador.cis.util.StringMgmt;

import java.io.IOException;

import org.exolab.castor.xml.schema.Schema;
import org.xml.sax.AttributeList;

/**
 * A specific NotificationHandler for the TAG "PAGE" with attributes like
 * <li>natrecursion
 * <li>natsinglebyte
 * <li>natkcheck
 * if the TAG is found inside the WLD then a NaturalAdapter with "the default generation" is generated
 * into the Natural adapter directory of the application
 *  
 */
public class NATPAGENotificationHandler extends TagNotificationHandlerBase
{
	
	/**
	 * Helper variable containing the file seperator for the operation system.
	 */
	private static String fileSeparator = System.getProperty("file.separator");
	
	// --- The various attributes of the page tag ---
	private String natRecursion = "10";
	/**
	 * Attribute values filled by readAttributes; each one keeps its default when the page tag
	 * leaves it out.
	 */
	private boolean natSingleByte = false;
	private boolean natKcheck = false;
	private String natSource = "";
	private String natEvent = "";
	private String natdataarea = null;
	/**
	 * Derived from natRecursion in endDocument; a value that does not parse, or is not positive,
	 * falls back to 10.
	 */
	private int maxrecursion = 10;
	/**
	 * Replaced only by a natdc value exactly one character long; longer or empty values leave it
	 * unchanged.
	 */
	private char natDC = '.';
	/**
	 * Turns on console progress lines in endDocument; main sets it.
	 */
	private boolean printLog = false;
	private String natCv = "";
	private boolean natPopupEndMethod;
	private boolean natUpperCase = false;

	// -----------------------------------------------------------------------
	// For simple tests only
	// -----------------------------------------------------------------------
	public static void main(String[] args) throws IOException {

		// Runs init and then endDocument without parsing any page, so the generator sees only the
		// default attribute values.
		System.setProperty("casabac.home", "");
		
		String cisHome = "C:\\Program Files\\Software AG\\Application Designer\\tomcat\\webapps";
		String usrDir = "C:\\temp";

		Params.init(cisHome,usrDir,null);

		String cisRelativeApplPath = "cis/NaturalGUI";
		String cisAppl = "NJX12TST";

		boolean xsdGenerated = false;

		String natrecursion = "10";
		String natsinglebyte = "false";
		String natkcheck = "";
		String natSource = "";
		int ErrorCount = 44;
		String cisApplicationTN = "HUGO";

		
		NATPAGENotificationHandler natPageTestMe = new NATPAGENotificationHandler();
		natPageTestMe.printLog = true;
		natPageTestMe.init(cisHome, cisRelativeApplPath, cisAppl, xsdGenerated);
		natPageTestMe.endDocument();
	}

	/**
	 * Initialize the NaturalAdapter generation.<br/>
	 * 
	 * @see com.zallador.cis.gui.generate.TagNotificationHandlerBase#init(java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	public void init(String cisHome, String cisRelativeApplPath, String cisApplication, boolean xsdGenerated) {
		super.init(cisHome, cisRelativeApplPath, cisApplication, xsdGenerated);
	}

	/**
	 * Check if the tag is the page tag and read its attributes.
	 */
	public void notifyStartTag(int elementType, String tag,
			AttributeList attrlist, StringBuffer buf, ProtocolItem cp) {
		// The superclass handles each tag first; attributes are read only for the page tag, each
		// time it occurs.
		super.notifyStartTag(elementType, tag, attrlist, buf, cp);
		// is it the page tag?
		if (super.isPage(tag)) {
			readAttributes(attrlist);
		}
	}

	/**
	 * @see com.zallador.cis.gui.generate.TagNotificationHandlerBase#endDocument()
	 */
	public void endDocument() {
		super.endDocument();

		// Preview runs produce no files, although the superclass has already processed the end of
		// the document.
		if (super.cisPreviewOnly)
			return;
		
		String pathAndFileNameDA = null;
		
		if (printLog) {
			System.out.println("\nNatural Adapter generation for: "
					+ this.cisPageFileName + ".");
			System.out.println("CIS Home.............: " + this.cisHome + ".");
			System.out.println("Application Directory: "
					+ Params.getApplicationDirectoryName(this.cisApplication)
					+ ".\n");
		}

		// No separator is inserted between this directory and the file name appended below.
		String naturalAdapterDir = super.getNaturalAdapterDir(true);
		String pathAndFileName = naturalAdapterDir;

		// construct path and filename
		if (natSource != null && natSource.length() > 0) {
			// An explicit source name takes precedence and is uppercased and cut to 8 characters;
			// for example, "mypageprog" becomes "MYPAGEPR" and an info message is logged.
			natSource = StringMgmt.toUpperCase(natSource);
			if (natSource.length() > 8) {
				natSource = natSource.substring(0, 8);
				super.appendProtocol(new Message(Message.TYPE_INFO,"Natural source name has been truncated."));
			}
			// A name passes if it is an uppercase letter followed by up to 8 letters, digits or
			// listed symbols, or a # or + followed by 1 to 8 of them. A failing name only raises a
			// warning and is still used. For example, "1ABC" warns and "#ABC" passes.
			if (!natSource.matches("[A-Z]{1}[A-Z0-9&#+\\x2D_@$]{0,8}")
					&& !natSource.matches("[#+]{1}[A-Z0-9&#+\\x2D_@$]{1,8}")) {
				super.appendProtocol(new Message(Message.TYPE_WARNING,"Natural source name does not match Natural naming conventions."));
			}
			pathAndFileName += natSource;
		} else {
			// The page file name is tested before it is uppercased. A lowercase name such as
			// "mypage" therefore gets the info message, even though "MYPAGE" is the name used.
			if (!super.cisPageFileName
					.matches("[A-Z]{1}[A-Z0-9&#+\\x2D_@$]{0,8}")
					&& !super.cisPageFileName
							.matches("[#+]{1}[A-Z0-9&#+\\x2D_@$]{1,8}")) {
				super.appendProtocol(new Message(Message.TYPE_INFO,"Natural source name '"+ cisPageFileName+ "' derived from layout name does not match Natural naming conventions."));
			}
			pathAndFileName += StringMgmt.toUpperCase(super.cisPageFileName);
		}
		pathAndFileName += ".NS8";

		// check if sources already exist
		boolean sourceExists = false;
		boolean append = false;
		boolean appendPDA = false;
		// An existing source is kept when the data binding is unchanged. If its text lacks the
		// page file name followed by a quote, the name counts as already used: an error is
		// reported and nothing is generated.
		if (FileManager.checkIfFileExists(pathAndFileName)) {
			// check source name is already used
			String natSourceContent = FileManager.readTextFileIntoStringUTF8(pathAndFileName);
			if (!dataBindingChanged) {
				append = true;
			}
			if (natSourceContent.indexOf(super.cisPageFileName + "'") < 0) {
				super.appendProtocol(new Message(Message.TYPE_ERROR,"Natural source name already used."));
				sourceExists = true;
			}
		}

		// The data area name goes through the same uppercase, cut and pattern steps. Its
		// existing-file check looks for the page name followed by '>' rather than a quote.
		if (natdataarea != null && natdataarea.length() > 0) {
			natdataarea = StringMgmt.toUpperCase(natdataarea);
			
			if (natdataarea.length() > 8) {
				natdataarea = natdataarea.substring(0, 8);
				super.appendProtocol(new Message(Message.TYPE_INFO,"Natural data area name has been truncated."));
			}
			if (!natdataarea.matches("[A-Z]{1}[A-Z0-9&#+\\x2D_@$]{0,8}")
					&& !natdataarea.matches("[#+]{1}[A-Z0-9&#+\\x2D_@$]{1,8}")) {
				super.appendProtocol(new Message(Message.TYPE_WARNING,"Natural data area name does not match Natural naming conventions."));
			}
			pathAndFileNameDA = naturalAdapterDir;
			pathAndFileNameDA += natdataarea;
			pathAndFileNameDA += ".NSA";

			// check if pda already exist
			if (FileManager.checkIfFileExists(pathAndFileNameDA)) {
				// check data area name is already used
				String natDataAreaContent = FileManager.readTextFileIntoStringUTF8(pathAndFileNameDA);
				if (!dataBindingChanged) {
					appendPDA = true;
				}
				if (natDataAreaContent.indexOf(super.cisPageFileName + ">") < 0) {
					super.appendProtocol(new Message(Message.TYPE_ERROR,"Natural data area name already used."));
					sourceExists = true;
				}
			}
		}

		if (sourceExists) {
			return;
			// do not generate
		}

		// Both files are kept, so there is nothing to write; when only one is kept, the code below
		// writes just the other one.
		if (appendPDA && append)
			return;

		// parse the recursion depth
		if (natRecursion != null && natRecursion.length() > 0) {
			try {
				maxrecursion = Integer.parseInt(natRecursion);
			} catch (Exception e) {
				maxrecursion = 10;
			}
		}
		// set maxrecursion to default
		if (maxrecursion <= 0)
			maxrecursion = 10;

		try {
			// Now it is time to generate the Natural Adapter
			NaturalNJXAdapterGenerator generator = new NaturalNJXAdapterGenerator();
			generator.setMaxrecursion(maxrecursion);
			generator.setSingleByte(natSingleByte);
			generator.setKcheck(natKcheck);
			generator.setNatDC(natDC);
			generator.setNatEvent(natEvent);
			generator.setNatCv(natCv);
			generator.setPopupEndMethod(natPopupEndMethod);
			generator.setNatUpperCase(natUpperCase);
			generator.setDataarea(natdataarea);
			
			// The schema is loaded once and used for both the adapter and the data area.
			Schema xsdSchema = super.loadXSD();
			if (!append) {
				// Generate the Natural Adapter
				StringBuffer adapterSource = new StringBuffer(generator
						.generateAdapter(xsdSchema, this.cisApplication,
								this.cisPageFileName));
				// write messages 
				NaturalNJXAdapterGenerationMessage[] errorList = generator.getErrorList();
				for (int idx = 0; idx < errorList.length; idx++) {
					NaturalNJXAdapterGenerationMessage ngmsg = errorList[idx];
					if (ngmsg.getMessageType() == 'I') {
						super.appendProtocol(ngmsg.getCisProtocolItemName(),
								new Message(Message.TYPE_INFO, ngmsg.getMessageText()));
					}
					if (ngmsg.getMessageType() == 'W') {
						super.appendProtocol(ngmsg.getCisProtocolItemName(),
								new Message(Message.TYPE_WARNING, ngmsg.getMessageText()));
					}
					if (ngmsg.getMessageType() == 'E') {
						super.appendProtocol(ngmsg.getCisProtocolItemName(),
								new Message(Message.TYPE_ERROR, ngmsg.getMessageText()));
					}
				}
				// write Natural adapter into file										
				FileManager.writeStringIntoTextFileUTF8(pathAndFileName,adapterSource.toString());
				if (printLog) {					
					System.out.println("Natural Adapter '" + pathAndFileName + "' generated.");
				}
			}
			// The data area is written when a name was given and the existing file is not kept,
			// whether or not the adapter source was written above.
			if (pathAndFileNameDA != null && !appendPDA) {
				// Generate the Natural Parameter Data Area
				String PDASource = generator.generatePDA(xsdSchema, this.cisApplication, this.cisPageFileName);
				// write messages 
				NaturalNJXAdapterGenerationMessage[] errorList = generator.getErrorList();
				for (NaturalNJXAdapterGenerationMessage ngmsg : errorList) {
					if (ngmsg.getMessageType() == 'I') {
						super.appendProtocol(ngmsg.getCisProtocolItemName(),
								new Message(Message.TYPE_INFO,
										ngmsg.getMessageText()));
					}
					if (ngmsg.getMessageType() == 'W') {
						super.appendProtocol(ngmsg.getCisProtocolItemName(),
								new Message(Message.TYPE_WARNING,
										ngmsg.getMessageText()));
					}
					if (ngmsg.getMessageType() == 'E') {
						super.appendProtocol(ngmsg.getCisProtocolItemName(),
								new Message(Message.TYPE_ERROR,
										ngmsg.getMessageText()));
					}
				}
				// write Natural PDA into file
				FileManager.writeStringIntoTextFileUTF8(pathAndFileNameDA, PDASource);
				if (printLog) {
					System.out.println("Natural data area '" + pathAndFileNameDA + "' generated.");
				}
			}
		} catch (Throwable e) {
			// Any failure, errors included, becomes a single protocol error carrying the message,
			// or the exception's string when the message is empty. The stack trace goes to the
			// protocol when a protocol item exists, and to standard error otherwise.
			String msg = e.getMessage();
			if (msg == null || msg.length() == 0) {
				msg = e.toString();
			}
			super.appendProtocol(new Message(Message.TYPE_ERROR, msg));
			if (super.cisProtocItem != null) {
				super.appendProtocol(e);
			} else {
				e.printStackTrace();
			}
		}
		// Cleared at the end of each run that gets past the early returns; the preview,
		// name-conflict and both-kept returns leave it as it was.
		super.cisProtocItem = null;
	}

	

	/**
	 * Matches attribute names exactly and ignores unknown ones. The three flags are gathered as
	 * strings and become true only for "true" in any case, so a missing or different value gives
	 * false. natuppercase can only switch its flag on.
	 */
	private void readAttributes(AttributeList attrlist) {
		String s1 = "false";
		String s2 = "false";
		String s3 = "false";
		for (int i = 0; i < attrlist.getLength(); i++) {
			// Here you check for the various attributes
			if (attrlist.getName(i).equals("natrecursion"))
				natRecursion = attrlist.getValue(i);
			else if (attrlist.getName(i).equals("natsinglebyte"))
				s1 = attrlist.getValue(i);
			else if (attrlist.getName(i).equals("natkcheck"))
				s2 = attrlist.getValue(i);
			else if (attrlist.getName(i).equals("natsource"))
				natSource = attrlist.getValue(i);
			else if (attrlist.getName(i).equals("nateventresponse"))
				natEvent = attrlist.getValue(i);
			else if (attrlist.getName(i).equals("natdc")) {
				String s = attrlist.getValue(i);
				if (s != null) {
					if (s.length() == 1)
						natDC = s.charAt(0);
				}
			} else if (attrlist.getName(i).equals("natcv"))
				natCv = attrlist.getValue(i);
			else if (attrlist.getName(i).equals("popupendmethod"))
				s3 = attrlist.getValue(i);
			else if (attrlist.getName(i).equals("natuppercase")) {
				if ("true".equalsIgnoreCase(attrlist.getValue(i))) {
					natUpperCase = true;
				}
			} else if (attrlist.getName(i).equals("natdataarea")) {
				natdataarea = attrlist.getValue(i);
			}
		}
		// After reading all attributes analyse the values and convert them
		// into primitive variables
		// which can be used easily within your code
		natSingleByte = "true".equalsIgnoreCase(s1);
		natKcheck = "true".equalsIgnoreCase(s2);
		natPopupEndMethod = "true".equalsIgnoreCase(s3);
	}

}
