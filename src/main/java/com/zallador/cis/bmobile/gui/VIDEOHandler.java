/*
 * Generates a video element and its init script for the video tag. generateHTMLForStartTag reads
 * the attributes, registers properties and a script library, and binds adapter data, which may
 * move a fixed URL into the value property. It then writes a wrapper div and the video element,
 * hands the element id to the nearest earlier media upload handler, and defines romu<index>.
 * generateJavaScriptForInit reads the fields set during the start tag.
 */
package com.zallador.cis.bmobile.gui;

import com.zallador.cis.gui.generate.ITagHandler;
import com.zallador.cis.gui.generate.IXSDGenerationHandler;
import com.zallador.cis.gui.generate.XSDGenerationAddon;
import com.zallador.cis.gui.protocol.BSUtil;
import com.zallador.cis.gui.protocol.Message;
import com.zallador.cis.gui.protocol.ProtocolItem;
import com.zallador.cis.gui.util.CCUtil;
import com.zallador.cis.gui.util.ControlSelection;

import org.xml.sax.AttributeList;

/*
 ******************************************************************************
 * VIDEO - processing of the tag BMOBILE:VIDEO
 *
 ******************************************************************************
 */
public class VIDEOHandler
	implements ITagHandler
{
	private String	 	m_valueprop;
	private String	    m_videotypeprop;
	private String      m_videourl;
	private String      m_videotype;
	private String      m_videocontrols;
	private String      m_aspectratio;
	private String      m_autoplay;
	private String      m_autoplayprop;
	private String      m_playsinline;
	
	
	/**
	 * Generate HTML code for VIDEO tag
	 * <br>
		<div class='<responsive-classes>'>
		<video src="<url>" type="<type>" id="VD_<index>"></video>
		</div>
	 */
	public void generateHTMLForStartTag(int index,String tag,AttributeList attrs,ITagHandler[] lastHandlers, StringBuffer htmlDesign, ProtocolItem pItem)
	{   
		// addDataBinding runs before the HTML is written; when it clears m_videourl, no src
		// attribute is output.
		readAttributes(attrs,pItem);
		fillProtocol(pItem);
		addDataBinding(attrs,pItem);
		String suffix = "" ;
		// Only a non-empty aspectratio makes the video responsive; "16by9" gives "embed-responsive
		// embed-responsive-16by9" before migration.
		boolean responsive = (m_aspectratio!=null) && (m_aspectratio.length()>0) ;
		if (responsive)
		{ suffix = "embed-responsive embed-responsive-"+m_aspectratio ;
		  suffix = BSUtil.migrate4To5styleclasses(suffix) ;
		}
		
		htmlDesign.append("\n<!-- BMOBILE:VIDEO begin -->\n");

		// Without an aspect ratio the class attribute is empty.
		htmlDesign.append("<div "+ControlSelection.buildEventMobile(pItem)+"class='"+suffix+"' >\n");
		htmlDesign.append("<video ");
		// A responsive video takes the embed item class; otherwise an inline style fills the
		// wrapper.
		if (responsive)
			htmlDesign.append("class='embed-responsive-item' ");
		else
			htmlDesign.append("style='height:100%;width:100%' ");
		
		
		if (m_videourl!=null)
		{ htmlDesign.append("src='"+m_videourl+"' ");
		}
		if (m_videotype!=null)
		{ htmlDesign.append("type='"+m_videotype+"' ");
		}
		// autoplay and playsinline need an explicit "TRUE" in any case, while controls are on
		// unless the value is "FALSE", so an absent attribute shows controls.
		if ("TRUE".equalsIgnoreCase(m_autoplay))
		{ htmlDesign.append("autoplay ");
		}
		if ("TRUE".equalsIgnoreCase(m_playsinline))
		{ htmlDesign.append("playsinline ");
		}
		if (!("FALSE".equalsIgnoreCase(m_videocontrols)))
		{ htmlDesign.append("controls ");
		}
		htmlDesign.append("id='VD_"+index+"' >");
		
		htmlDesign.append("</video>\n");
		htmlDesign.append("</div>\n");
		
		// Set the id of the video into the mediauploader
		for (int i=lastHandlers.length-1;i>0;i--)
	    {  if (lastHandlers[i] instanceof MEDIAUPLOADHandler)
	       { MEDIAUPLOADHandler item = (MEDIAUPLOADHandler)lastHandlers[i];
	         // The loop walks lastHandlers from the end down to index 1 and breaks at the first
	         // match, so only the latest media upload handler gets the id; entry 0 is never
	         // checked.
	         item.registerVideoId("VD_"+index);
	         break;
	   	   }
	    }
		
		// romu<index> is passed to iccVIDEO in generateJavaScriptForInit.
		pItem.addJsFunctions("function romu"+index+"(model) { C.romuVIDEO(VD_"+index+"); }\n");

	}
	

	public void generateHTMLForEndTag(String tag, StringBuffer htmlDesign)
	{ htmlDesign.append("\n<!-- BMOBILE:VIDEO end -->\n");
	}

	/**
	 * Init the VIDEO component logic
	 */
	public void generateJavaScriptForInit(int index,String tag,StringBuffer jsc)
	{ String romu = "romu"+index;
	  // Initialization runs only on first usage and passes the element, its romu function and the
	  // three property names.
	  jsc.append("if (firstusage) "
	  	+"C.iccVIDEO(VD_"+index+","+romu+","+CCUtil.jsv(m_valueprop)+","
	  	          +CCUtil.jsv(m_videotypeprop)+","
	  	          +CCUtil.jsv(m_autoplayprop)+");\n");
	}


	/**
	 * Enter protocol items
	 */
	private void fillProtocol(ProtocolItem pItem)
	{
		// Marks the page as using Bootstrap, which the responsive embed classes rely on.
		pItem.setUseBootstrap(true);
		pItem.addJsLib("../HTMLBasedGUI/general/BM_MEDIAControls.js");
		pItem.addProperty(m_valueprop,"String");
		pItem.addProperty(m_videotypeprop,"String");
		pItem.addProperty(m_autoplayprop,"boolean");
		
	}
	
	/**
	 * Read Attributes
     * @param attrs
	 */
	private void readAttributes(AttributeList attrs,ProtocolItem pItem)
	{
		// Names are compared exactly; a repeated attribute overwrites an earlier one, and an
		// absent one leaves the field unchanged.
		for (int i=0;i<attrs.getLength();i++)
		{
			if (attrs.getName(i).equals("valueprop"))
			{ m_valueprop = attrs.getValue(i);
			}
			if (attrs.getName(i).equals("videotypeprop"))
			{ m_videotypeprop= attrs.getValue(i);
			}
			if (attrs.getName(i).equals("videourl"))
			{ m_videourl = attrs.getValue(i);
			}
			if (attrs.getName(i).equals("videotype"))
			{ m_videotype = attrs.getValue(i);
			}
			if (attrs.getName(i).equals("videocontrols"))
			{ m_videocontrols = attrs.getValue(i);
			}
			if (attrs.getName(i).equals("aspectratio"))
			{ m_aspectratio = attrs.getValue(i);
			}
			if (attrs.getName(i).equals("autoplay"))
			{ m_autoplay = attrs.getValue(i);
			}
			if (attrs.getName(i).equals("playsinline"))
			{ m_playsinline = attrs.getValue(i);
			}
			if (attrs.getName(i).equals("autoplayprop"))
			{ m_autoplayprop = attrs.getValue(i);
			}
		}	
	}	

	  
	/**
	 * Add the adapter data to XSDs and HTML page
	 * 
	 */
	private void addDataBinding(AttributeList attrs, ProtocolItem pItem)
	{		
		// Check if xsd info handler is active
		IXSDGenerationHandler xsdHandler = pItem.findXSDGenerationHandler();
		// Without a handler, valueprop and videourl stay as read, so a fixed URL is written as
		// src.
		if (xsdHandler==null)
		{	pItem.addMessage(new Message(Message.TYPE_ERROR,"XSDGenerationHandler not found"));
		}
		else
		{	XSDGenerationAddon xsdAddon = (XSDGenerationAddon)xsdHandler;
			// Build the protocol strings
			xsdAddon.addMappedAdapterData(attrs,pItem,m_valueprop,"xs:string");
			// The type and autoplay properties are declared with their types; the value property
			// goes through the mapped adapter data above.
			xsdAddon.addTypedData(pItem,m_videotypeprop,"xs:string");
			xsdAddon.addTypedData(pItem,m_autoplayprop,"xs:boolean");
			// Map a fixed videourl to the value property
            m_valueprop = xsdAddon.mapImage2Imageprop(m_valueprop,m_videourl,pItem);
            // Once valueprop is set and a non-empty URL was given, the URL is cleared;
            // mapImage2Imageprop's result has already replaced valueprop.
            if ((m_valueprop!=null) && (m_videourl!=null) && (m_videourl.length()>0))
            { m_videourl = null;
            }
		}     
	}
	
	
}
