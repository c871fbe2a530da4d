/*
 * Exercises the workplace adapter and its companion pages over the connector. Covered are opening
 * with the shipped description, node selections that open activities, popups or new windows,
 * context-menu actions on nodes, the about page, a faulty description and the topic init
 * parameter. Most tests call openWorkplace first and then send invoke calls to the same session
 * and process P1, because selections and menus act on the tree that the init built. Each test has
 * its own session id, so a tree changed by one test does not affect another.
 */
package com.zallador.cis.workplace;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.zallador.cis.server.CISVersion;
import com.zallador.cis.server.Params;

/**
 * The workplace page with the shipped description (HTMLBasedGUI/mfworkplacebootstrap.xml,
 * preset on the page), its tree nodes and activities, context menus, the about page.
 */
public class WorkplaceTest
{
	static final String WP = "com.zallador.cis.workplace.MFWorkplaceAdapter";
	static final String WP_PAGE = "/HTMLBasedGUI/com.zallador.cis.workplace.MFWorkplace.html";
	static final String ACT = "com.zallador.cis.workplace.MFActivitiesAdapter";
	static final String ACT_PAGE = "/HTMLBasedGUI/com.zallador.cis.workplace.MFActivities.html";
	static final String ABOUT = "com.zallador.cis.workplace.MFWorkplaceAboutAdapter";
	static final String ABOUT_PAGE = "/HTMLBasedGUI/com.zallador.cis.workplace.MFWorkplaceAbout.html";

	/**
	 * Initialises the workplace as process P1; invoke addresses that same process, so this must
	 * come first.
	 */
	static String openWorkplace(String sid) throws Exception
	{
		return connector(sid, tag("init", "P1", WP, WP_PAGE, null)).body();
	}

	/**
	 * Sends a method path such as "nodes.items[1].select" to the workplace adapter of process P1.
	 */
	static String invoke(String sid, String method) throws Exception
	{
		return connector(sid, tag("invoke", "P1", WP, WP_PAGE, method)).body();
	}

	@Test
	public void workplaceStartsWithTheShippedDescriptionAndClosesActivities() throws Exception
	{
		String sid = "CASA_wpstart";
		String r = openWorkplace(sid);
		// topics: the selected one on top, the others at the bottom; the tree of the selected topic
		assertTrue(r, r.contains("b10topButtons") && r.contains("Workplace") && r.contains("b13bottomButtons"));
		assertTrue(r, r.contains("Help") && r.contains("Settings") && r.contains("Language 2"));
		assertFalse(r, r.contains("Errors"));

		// click on "About": a new subsession runs the page in CONTENT, the activities list it
		r = invoke(sid, "nodes.items[1].select");
		// The activity gets subsession 101, and the About page's URL in the answer is expected to
		// carry that number.
		assertTrue(r, r.contains("PAGEURL=" + ABOUT_PAGE + "&SESSIONID=" + sid + "&SUBSESSIONID=101"));
		assertTrue(r, r.contains(ABOUT));
		assertTrue(r, r.contains(record("text", "About")));

		// Closing the activity through the activities adapter removes its entry, so its text is no
		// longer answered.
		r = connector(sid, tag("invoke", "P1", ACT, ACT_PAGE, "onCloseActivity")).body();
		assertFalse(r, r.contains(record("text", "About")));
	}

	@Test
	public void workplaceFromBootstrapClassShowsTheEmptyContentPage() throws Exception
	{
		// a project's own workplace page without preset: the class given by the page builds it
		String r = connector("CASA_wpclass", tag("init", "P1", WP, "/cisdemos/wpclass.html", null)
				+ prop("bootStrapClassName", TestBootstrapProvider.class.getName())).body();
		// The tree built by TestBootstrapProvider has no page selected, so the content frame gets
		// empty.html under subsession "default".
		assertTrue(r, r.contains("PAGEURL=/HTMLBasedGUI/empty.html&SESSIONID=CASA_wpclass&SUBSESSIONID=default"));
	}

	@Test
	public void eachNodeKindOpensItsPage() throws Exception
	{
		String sid = "CASA_wpn";
		openWorkplace(sid);
		// HTML page: an activity running htmlpage2, which shows the file bound by the workplace
		String r = invoke(sid, "nodes.items[5].select");
		assertTrue(r, r.contains("PAGEURL=/HTMLBasedGUI/com.zallador.cis.workplace.htmlpage2.html&SESSIONID=" + sid));
		// Initialises that page's adapter directly as process H1 to read the file name the
		// workplace bound to it.
		r = connector(sid, tag("init", "H1", HTMLPageAdapter.class.getName(), "/HTMLBasedGUI/com.zallador.cis.workplace.htmlpage2.html", null)).body();
		assertTrue(r, r.contains(record("htmlFileName", "../readme.txt")));
		// HTML popup and CIS popup
		assertTrue(invoke(sid, "nodes.items[6].select").contains(record("nextPopup", "/HTMLBasedGUI/com.zallador.cis.workplace.htmlpage.html")));
		assertTrue(invoke(sid, "nodes.items[7].select").contains(
				record("nextPopup", "/HTMLBasedGUI/com.zallador.cis.test.adapterlistener.ConfigParentPopup.html")));
		// CIS target and HTML target
		r = invoke(sid, "nodes.items[8].select");
		// A CIS target opens in a new window under the workplace's own subsession P1, not under a
		// new activity number.
		assertTrue(r, r.contains("_blank") && r.contains("PAGEURL=" + ABOUT_PAGE + "&SESSIONID=" + sid + "&SUBSESSIONID=P1"));
		r = invoke(sid, "nodes.items[9].select");
		// An HTML target opens the bound file itself in a new window.
		assertTrue(r, r.contains("_blank") && r.contains("../readme.txt"));
	}

	@Test
	public void contextMenuCutPasteAndRemoveChangeTheTree() throws Exception
	{
		String sid = "CASA_wpmenu";
		openWorkplace(sid);
		// Selecting the node first makes it the current one, so the context menu requested next
		// acts on it.
		invoke(sid, "nodes.items[6].select");
		String r = invoke(sid, "nodes.items[6].reactOnContextMenuRequest");
		assertTrue(r, r.contains("cISContextMenuItems") && r.contains("Cut") && r.contains("Remove"));

		// the menu shown is kept as cISObjects1: Show, its two sub items, Cut, Paste, separator, Remove
		invoke(sid, "cISObjects1[3].select");
		r = tree(sid);
		// After Cut the node is gone from the tree, which then reports totalSize 9.
		assertTrue(r, !r.contains("Readme popup") && r.contains(record("totalSize", "9")));
		invoke(sid, "nodes.items[0].select");
		invoke(sid, "nodes.items[0].reactOnContextMenuRequest");
		// Index 4 of the kept menu is Paste; done on node 0, it puts the cut node back, and the
		// assertion expects it between "Language 2" and "Pages".
		invoke(sid, "cISObjects1[4].select");
		r = tree(sid);
		assertTrue(r, r.indexOf("Language 2") < r.indexOf("Readme popup") && r.indexOf("Readme popup") < r.indexOf("Pages"));

		invoke(sid, "nodes.items[4].select");
		invoke(sid, "nodes.items[4].reactOnContextMenuRequest");
		// Index 6 is Remove, applied to item 4; the check expects "Readme popup" gone again and
		// totalSize back at 9.
		invoke(sid, "cISObjects1[6].select");
		r = tree(sid);
		assertTrue(r, !r.contains("Readme popup") && r.contains(record("totalSize", "9")));
	}

	/** The tree part of the workplace's answer. */
	private static String tree(String sid) throws Exception
	{
		String r = connector(sid, tag("refresh", "P1", WP, WP_PAGE, null)).body();
		// The refresh answers the whole page, and only the text from the "b05nodes" marker up to
		// "b10topButtons" is kept; if either marker is absent, indexOf gives -1 and substring
		// throws.
		return r.substring(r.indexOf("b05nodes"), r.indexOf("b10topButtons"));
	}

	@Test
	public void aboutPageAnswersVersionLicenceAndReadmeTabs() throws Exception
	{
		String r = connector("CASA_about", tag("init", "P1", ABOUT, ABOUT_PAGE, null)).body();
		assertTrue(r, r.contains("Basic Information") && r.contains("Licence") && r.contains("Legal Aspects"));
		assertTrue(r, r.contains("Build: " + CISVersion.getInstance().getVersion()));
		// Selecting tab 1 answers the licence text, which is expected to name the test
		// installation as holder.
		r = connector("CASA_about", tag("invoke", "P1", ABOUT, ABOUT_PAGE, "cisInfo.items[1].select")).body();
		assertTrue(r, r.contains("holder: test installation"));
		// onSave writes cisinfo.xml into the directory named by Params.getTempDirectoryName and
		// reports that path.
		r = connector("CASA_about", tag("invoke", "P1", ABOUT, ABOUT_PAGE, "onSave")).body();
		assertTrue(r, r.contains(record("messageLongText", "The information was saved as cisinfo.xml in " + Params.getTempDirectoryName())));
		r = connector("CASA_about", tag("invoke", "P1", ABOUT, ABOUT_PAGE, "cisInfo.items[4].select")).body();
		assertTrue(r, r.contains("CIS web application"));
	}

	@Test
	public void bootstrapXmlWithoutActivityUrlAnswersTheErrorPage() throws Exception
	{
		// bootStrapInfoURL replaces the preset description with one whose page node lacks an
		// activity URL, so the init answers a nextPage to the error page instead of a tree.
		String r = connector("CASA_wpbad", tag("init", "P1", WP, WP_PAGE, null) + prop("bootStrapInfoURL", "/cisdemos/wpbad.xml")).body();
		assertTrue(r, r.contains("nextPage") && r.contains("ErrorReaction"));
		// The error page's own init answers the message describing the faulty tag.
		r = connector("CASA_wpbad", tag("init", "P1", "com.zallador.cis.workplace.ErrorReactionAdapter",
				"/HTMLBasedGUI/com.zallador.cis.workplace.ErrorReaction.html", null)).body();
		assertTrue(r, r.contains("In tag <mfwpopencispage>No URL , an 'activityurl' is needed!"));
	}

	@Test
	public void topicInitParamSwitchesOnlyToAKnownTopic() throws Exception
	{
		// A known topic selects its index, here 1 for "Help"; an unknown one leaves index 0.
		assertTrue(initWithTopic("CASA_wpt1", "Help").contains(record("selectedTopicIndex", "1")));
		assertTrue(initWithTopic("CASA_wpt2", "Nope").contains(record("selectedTopicIndex", "0")));
	}

	private static String initWithTopic(String sid, String topic) throws Exception
	{
		String body = tag("init", "P1", WP, WP_PAGE, null);
		// The init parameter has to travel in the URL query, not in the body, so the request is
		// built here with HttpClient; enc encodes "topic=..." for the query.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + "/servlet/Connector?SESSIONID=" + sid
				+ "&PAGEINITPARAM=" + enc("topic=" + topic))).POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
				.header("Content-Type", "text/plain; charset=UTF-8").build(), HttpResponse.BodyHandlers.ofString()).body();
	}
}
