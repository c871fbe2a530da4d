package com.zallador.cis.editor;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.Params;
import com.zallador.cis.util.StringMgmt;

/**
 * form adapter for the filename input adapter.
 */
public class EditorFilenameInputAdapter6 extends Adapter
{
  final String ML_PRJCT = "HTMLBasedGUI";
  final String ML_APP = "CIS_EDIT";
  /**
   * array of extensions the filename must end with.
   */
	String[] m_extensions;
  /**
   * string display the extensions the filename must end with.
   */
	String m_extensionList;
  /**
   * attributes of the object which retrieved this adapter.
   */
	AttributeInfo6 m_attributeInfo5;
	
  /**
   * the name of the file to be verified.
   */
	String m_fileName;
  /**
   * URL to retrieve the image on the Edit file page.
   */
	String m_imageURL;
  /**
   * information text (how to edit..)
   */
	String m_infoText;
  /**
   * extension information (which file types are valid)
   */
	String m_fileExtensionInfo;

  /**
   * get the name of the file to be verified.
   * @returns the name of the file to be verified.
   */
	public String getFileName()
	{
		return m_fileName;
	}
	/**
   * set the name of the file to be verified.
   */
	public void setFileName(String fileName)
	{
		m_fileName=fileName;
		// Setting the name runs validation at once, so a valid name is written back and the page
		// closes within this setter.
		onTakeOver();
	}
  /**
   * get the url for the file editor image.
   * @returns the image url.
   */
	public String getImageURL()
	{
		return m_imageURL;
	}
  /**
   * set the url for the file editor image.
   */
	public void setImageURL(String imageURL)
	{
		m_imageURL=imageURL;
	}
  /**
   * get the information text (How to edit..).
   * @returns the information text.
   */
	public String getInfoText()
	{
		return m_infoText;
	}
  /**
   * set the information text (How to edit..).
   */
	public void setInfoText(String infoText)
	{
		m_infoText=infoText;
	}
	/**
   * get the extension information text.
   * @returns the extension information text.
   */
	public String getFileExtensionInfo()
	{
		return m_fileExtensionInfo;
	}
  /**
   * set the extension information text.
   */
	public void setFileExtensionInfo(String fileExtensionInfo)
	{
		m_fileExtensionInfo=fileExtensionInfo;
	}

  /**
   * init adapter object. called by caller before invoking the adapter.
   * @param attributeInfo the attributes of the object which invoked the adapter.
   * @param imageURL the url for the image displayed in the form.
   * @param extensions an array of extensions the file to edit must end with.
   */
	public void init(AttributeInfo6 attributeInfo, String imageURL, String[] extensions)
	{
		m_attributeInfo5=attributeInfo;
		m_extensions=extensions;
		m_imageURL=imageURL;
		m_infoText = replaceLiteralFromProject(ML_PRJCT, ML_APP, "fniInfo", Params.getCISDirectoryName());
		if ((m_extensions!=null)&&(m_extensions.length!=0))
		{
			// Joins the extensions for display, e.g. {"html","htm"} gives "html, htm".
			StringBuffer sb = new StringBuffer();
			
			for (int i=0; i<extensions.length; i++)
			{
				sb.append(extensions[i]);
					
				if (i!= extensions.length -1)
					sb.append(", ");
			}
			m_extensionList=sb.toString();
			m_fileExtensionInfo=replaceLiteralFromProject(ML_PRJCT, ML_APP, "fniFileExtensionInfo", m_extensionList);
		}
		else
		{
			m_fileExtensionInfo=replaceLiteralFromProject(ML_PRJCT, ML_APP, "fniFileExtensionInfoAll");
			// A null list marks that no extension restriction applies.
			m_extensionList=null;
		}

	}
  /**
   * validates the file name; if it is valid, it is stored relative to the
   * CIS directory and the page is closed.
   */
	public void onTakeOver()
	{
		// On each error the message is shown and the page stays open.
		if ((m_fileName==null)||(m_fileName.equals("")))
		{
			outputMessage(MT_ERROR, replaceLiteralFromProject(ML_PRJCT, ML_APP, "fniErrorFileNameNull"));
			return;	
		}

		// make sure, the file name begins with the CIS directory name
		String relativeFileNameLower = StringMgmt.replaceInString("\\", "/", new String(m_fileName));
		String cisURL = Params.getCISDirectoryName();
		
		// Case-sensitive prefix test. Backslashes were turned into slashes above, so either
		// separator is accepted.
		if (!(relativeFileNameLower.startsWith(cisURL)))
		{
			outputMessage(MT_ERROR, replaceLiteralFromProject(ML_PRJCT, ML_APP, "fniErrorBadFileURL", cisURL));
			return;	
		}

		// check extension
		if ((m_extensions!=null)&&(m_extensions.length!=0))
		{
			int pos = relativeFileNameLower.lastIndexOf(".");
			if ((pos<0) || (pos == m_fileName.length()-1))
			{
				outputMessage(MT_ERROR, replaceLiteralFromProject(ML_PRJCT, ML_APP, "fniErrorBadFileExtension", m_extensionList));
				return;
			}
			// Only the lowercased extension is compared, so only lowercase entries in m_extensions
			// can match. Matching uses endsWith, so "xhtml" also passes for "html".
			String ext = StringMgmt.toLowerCase(relativeFileNameLower.substring(pos+1, relativeFileNameLower.length()));
			
			boolean found=false;
			for (int i=0; i<m_extensions.length; i++)
			{
				if (ext.endsWith(m_extensions[i]))
				{
					found=true;
					break;
				}
			}
			if (!found)
			{
				outputMessage(MT_ERROR, replaceLiteralFromProject(ML_PRJCT, ML_APP, "fniErrorBadFileExtension", m_extensionList));
	
				return;
			}
				
		}
		// now set the file name
		relativeFileNameLower = "../" + relativeFileNameLower.substring(cisURL.length(), m_fileName.length());
		// Requires init() to have set the attribute info beforehand. The result goes to the
		// caller's attribute.
		m_attributeInfo5.m_value=relativeFileNameLower;
		closePage();
	}

	@Override
	public void init() {
	}
	@Override
	public void reactOnDataTransferStart() {
		super.reactOnDataTransferStart();
	}
	@Override
	public void reactOnDataTransferEnd() {
		super.reactOnDataTransferEnd();
	}
	@Override
	public void reactOnDataCollectionStart() {
		super.reactOnDataCollectionStart();
	}
	@Override
	public void reactOnDataCollectionEnd() {
		super.reactOnDataCollectionEnd();
	}
}
