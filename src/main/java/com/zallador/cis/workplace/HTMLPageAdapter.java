package com.zallador.cis.workplace;

import com.zallador.cis.server.Adapter;
import com.zallador.cis.server.util.URLManager;

/**
 * Adapter of the pages com.zallador.cis.workplace.htmlpage.html and htmlpage2.html, which show an
 * HTML file as a workplace activity or popup. The workplace binds the file's address under
 * <code>compositeintegrator/workplace/htmlfilename</code> before it opens the page; each page keeps
 * the address it found when it started.
 */
public class HTMLPageAdapter extends Adapter {

	String m_htmlFileName;

	public void init() {
		super.init();
		m_htmlFileName = (String)findSessionContext().lookup("compositeintegrator/workplace/htmlfilename", false);
	}

	/**
	 * The address of the HTML file, relative to the page ("../app/x.html").
	 */
	public String getHtmlFileName() {
		return URLManager.determineRelativeAddress(m_htmlFileName);
	}

}
