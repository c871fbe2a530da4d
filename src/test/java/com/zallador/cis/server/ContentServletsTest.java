/*
 * Tests the content servlets against the test server. A session is opened through the Connector
 * with the BufferAdapter model on a demo page, and its onAdd puts content into the session buffer;
 * value picks the resulting URLs out of the raw answer, and assertContent fetches each one and
 * checks status, content type and body. Other tests read files through MashDataSource,
 * ReadSWTPreviewPage, routed application paths and StartCISPage, and check that malformed
 * parameters answer 400 and absent files 404.
 */
package com.zallador.cis.server;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Buffered content, dynamic pages, the file servlets and routed applications. */
public class ContentServletsTest
{
	/**
	 * Model class of the adapter whose onAdd fills the buffer.
	 */
	static final String BUFFER = "com.zallador.cis.server.testadapters.BufferAdapter";
	static final String PAGE = "/cisdemos/buffer.html";

	/** The value of a simple property in a Connector answer. */
	static String value(String answer, String name)
	{
		// Matches the property record: p, a two-digit name length, a captured five-digit value
		// length, then the name; e.g. htmlUrl needs p07, five digits and htmlUrl, and the value is
		// that many characters after the match. Only the first occurrence is used.
		Matcher m = Pattern.compile(String.format("p%02d(\\d{5})", name.length()) + Pattern.quote(name)).matcher(answer);
		assertTrue(answer, m.find());
		return answer.substring(m.end(), m.end() + Integer.parseInt(m.group(1)));
	}

	/** GETs a URL of the session buffer (relative to a page of a project) and checks the answer. */
	static HttpResponse<String> assertContent(String url, String contentType, String body) throws Exception
	{
		// The URL must contain /servlet/; everything before it, such as a page-relative prefix, is
		// cut so that the request goes to the server root.
		HttpResponse<String> r = get(url.substring(url.indexOf("/servlet/")));
		assertEquals(url, 200, r.statusCode());
		assertTrue(r.headers().firstValue("content-type").get(), r.headers().firstValue("content-type").get().startsWith(contentType));
		assertEquals(body, r.body());
		return r;
	}

	@Test
	public void bufferedContentIsAnsweredUnderEveryUrlForm() throws Exception
	{
		String sid = "CASA_buf";
		connector(sid, tag("init", "P1", BUFFER, PAGE, null));
		String r = connector(sid, tag("invoke", "P1", BUFFER, PAGE, "onAdd")).body();
		assertContent(value(r, "htmlUrl"), "text/html", "<p>html</p>");
		// A URL with a file name specified in it must still answer the same HTML.
		assertContent(SessionBuffer.specifyFileNameInURL(value(r, "htmlUrl"), "a.html"), "text/html", "<p>html</p>");
		assertContent(value(r, "pdfUrl"), "application/pdf", "%PDF-1.4");
		assertContent(value(r, "svgUrl"), "image/svg+xml", "<svg/>");
		String document = value(r, "documentUrl");
		assertContent(document, "text/csv", "a;b");
		// DOWNLOAD=TRUE turns the document into an attachment, with a generic content type and a
		// disposition naming data.txt.
		HttpResponse<String> download = assertContent(document + "&DOWNLOAD=TRUE", "application/x-unknown", "a;b");
		assertTrue(download.headers().firstValue("content-disposition").get().startsWith("attachment; filename=\"data.txt\""));
	}

	@Test
	public void aDownloadHasOneDispositionWithTheSpacesOfItsName() throws Exception
	{
		String sid = "CASA_buf2";
		connector(sid, tag("init", "P1", BUFFER, PAGE, null));
		connector(sid, tag("invoke", "P1", BUFFER, PAGE, "onAdd"));
		// NAME report_my data.txt is answered with the file name my data.txt, without its report_
		// prefix.
		HttpResponse<String> r = assertContent("/servlet/StartDynamicContent?SESSIONID=" + sid + "&NAME=" + enc("report_my data.txt")
				+ "&DOWNLOAD=TRUE", "application/x-unknown", "a;b");
		// allValues must hold exactly one header, carrying both the quoted plain name and the
		// UTF-8 filename* with the space encoded as %20.
		assertEquals(java.util.List.of("attachment; filename=\"my data.txt\" ;filename*=UTF-8''my%20data.txt"),
				r.headers().allValues("content-disposition"));
	}

	@Test
	public void mashDataSourceStreamsTextFromTempSessionAndApplicationFolders() throws Exception
	{
		base();
		Path temp = Path.of(Params.getWebappTempDirectoryName());
		Files.writeString(temp.resolve("mash.txt"), "temp");
		Files.createDirectories(temp.resolve("mash_CASA_m"));
		Files.writeString(temp.resolve("mash_CASA_m/data.txt"), "session");
		HttpResponse<String> r = get("/servlet/MashDataSource/mash.txt");
		assertEquals("temp", r.body());
		assertTrue(r.headers().firstValue("content-type").get().startsWith("text/plain"));
		// The session id CASA_m_123456789012 finds the folder mash_CASA_m, as the plain id CASA_m
		// does at the next request.
		assertEquals("session", get("/servlet/MashDataSource?SESSIONID=CASA_m_123456789012&NAME=data.txt").body());
		// Without a session, NAME is a path under the application root; PATH with a bare NAME
		// reaches the same file.
		assertTrue(get("/servlet/MashDataSource?NAME=cisdemos/accesspath/buffer.access").body().startsWith("J==>" + BUFFER));
		assertTrue(get("/servlet/MashDataSource?SESSIONID=CASA_m&NAME=buffer.access&PATH=cisdemos/accesspath").body()
				.startsWith("J==>" + BUFFER));
	}

	@Test
	public void readSWTPreviewPageAnswersTheSWTXMLOfALayout() throws Exception
	{
		HttpResponse<String> r = get("/servlet/ReadSWTPreviewPage?PROJECT=cisdemos&LAYOUT=buffer_SWT");
		assertEquals(200, r.statusCode());
		assertTrue(r.headers().firstValue("content-type").get().startsWith("application/xml"));
		// Line endings and surrounding whitespace are normalised, so the comparison holds on any
		// platform.
		assertEquals(Files.readString(root().resolve("cisdemos/buffer_SWT.xml")).replace("\r\n", "\n").trim(),
				r.body().replace("\r\n", "\n").trim());
	}

	@Test
	public void aRoutedApplicationIsAnsweredFromItsRootDirectory() throws Exception
	{
		// A routed prefix serves files from its own root directory while other paths still come
		// from the default root; a missing routed file is answered 404.
		assertEquals("routed\n", get("/routed/note.txt").body());
		assertTrue(get("/cisdemos/accesspath/buffer.access").body().startsWith("J==>" + BUFFER));
		assertEquals(404, get("/routed/none.txt").statusCode());
	}

	@Test
	public void aLayoutGivenAsDocUrlOpensAsDynamicPage() throws Exception
	{
		String opener = get("/servlet/StartCISPage?DOCURL=" + enc("/cisdemos/xml/buffer.xml")).body();
		Matcher m = Pattern.compile("showPage\\('/cis(/servlet/StartDynamicPage\\?PAGENAME=[\\w.-]+)\\\\u0026(SESSIONID=[\\w.-]+)'").matcher(opener);
		assertTrue(opener, m.find());
		HttpResponse<String> page = get(m.group(1) + "&" + m.group(2));
		assertEquals(200, page.statusCode());
		// The page is generated from the layout, so its markup names the htmlUrl property and the
		// onAdd method.
		assertTrue(page.body(), page.body().contains("'htmlUrl'"));
		assertTrue(page.body(), page.body().contains("onAdd"));
	}

	@Test
	public void badRequestsAnswer400AndMissingFiles404() throws Exception
	{
		// 400 is expected for a session id with angle brackets, for names that climb out with ..,
		// and for a layout name given with its .xml extension; a well-formed name of a missing
		// file gets 404.
		assertEquals(400, get("/servlet/StartDynamicContent?SESSIONID=%3Cx%3E&NAME=page.html").statusCode());
		assertEquals(400, get("/servlet/MashDataSource?NAME=cisdemos/../../x.txt").statusCode());
		assertEquals(400, get("/servlet/MashDataSource?SESSIONID=CASA_m&NAME=../mash.txt").statusCode());
		assertEquals(404, get("/servlet/MashDataSource?NAME=cisdemos/none.txt").statusCode());
		assertEquals(400, get("/servlet/ReadSWTPreviewPage?PROJECT=cisdemos&LAYOUT=buffer_SWT.xml").statusCode());
	}
}
