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

/** Jobs W1–W3: the workplace page, its tree and activities, context menus, the about page. */
public class WorkplaceTest
{
	static final String WP = "com.zallador.cis.workplace.MFWorkplaceAdapter";
	static final String WP_PAGE = "/HTMLBasedGUI/com.zallador.cis.workplace.MFWorkplace.html";
	static final String ACT = "com.zallador.cis.workplace.MFActivitiesAdapter";
	static final String ACT_PAGE = "/HTMLBasedGUI/com.zallador.cis.workplace.MFActivities.html";
	static final String ABOUT = "com.zallador.cis.workplace.MFWorkplaceAboutAdapter";
	static final String ABOUT_PAGE = "/HTMLBasedGUI/com.zallador.cis.workplace.MFWorkplaceAbout.html";

	static String openWorkplace(String sid, String bootProperty, String bootValue) throws Exception
	{
		return connector(sid, tag("init", "P1", WP, WP_PAGE, null) + prop(bootProperty, bootValue)).body();
	}

	@Test
	public void workplaceFromBootstrapXmlStartsAndClosesActivities() throws Exception
	{
		String sid = "CASA_wp1";
		String r = openWorkplace(sid, "bootStrapInfoURL", "/HTMLBasedGUI/mfworkplacebootstrap.xml");
		// topics: the selected one on top, the others at the bottom; the tree of the selected topic
		assertTrue(r, r.contains("b10topButtons") && r.contains("Workplace") && r.contains("b13bottomButtons"));
		assertTrue(r, r.contains("Help") && r.contains("Settings") && r.contains("Language 2"));
		assertFalse(r, r.contains("Errors"));

		// click on "About": a new subsession runs the page in CONTENT, the activities list it
		r = connector(sid, tag("invoke", "P1", WP, WP_PAGE, "nodes.items[1].select")).body();
		assertTrue(r, r.contains("PAGEURL=" + ABOUT_PAGE + "&SESSIONID=" + sid + "&SUBSESSIONID=101"));
		assertTrue(r, r.contains(ABOUT));
		assertTrue(r, r.contains(record("text", "About")));

		r = connector(sid, tag("invoke", "P1", ACT, ACT_PAGE, "onCloseActivity")).body();
		assertFalse(r, r.contains(record("text", "About")));
	}

	@Test
	public void workplaceFromBootstrapClass() throws Exception
	{
		String r = openWorkplace("CASA_wp2", "bootStrapClassName", TestBootstrapProvider.class.getName());
		assertTrue(r, r.contains("Coded") && r.contains("Coded About"));
	}

	@Test
	public void rightClickOnTreeNodeAnswersItsMenuAndRemoveActs() throws Exception
	{
		String sid = "CASA_wp3";
		openWorkplace(sid, "bootStrapInfoURL", "/cisdemos/wpmenu.xml");
		connector(sid, tag("invoke", "P1", WP, WP_PAGE, "nodes.items[0].select"));
		String r = connector(sid, tag("invoke", "P1", WP, WP_PAGE, "nodes.items[0].reactOnContextMenuRequest")).body();
		assertTrue(r, r.contains("cISContextMenuItems") && r.contains("Cut") && r.contains("Remove"));
		assertTrue(r, r.contains("Language 1"));

		// the menu shown is kept as cISObjects1: Show, its two sub items, Cut, Paste, separator,
		// Remove; Remove takes the selected folder out of the tree
		r = connector(sid, tag("invoke", "P1", WP, WP_PAGE, "cISObjects1[6].select")).body();
		assertFalse(r, r.contains("Language 1"));
	}

	@Test
	public void aboutPageAnswersVersionAndLicenceTabs() throws Exception
	{
		String r = connector("CASA_about", tag("init", "P1", ABOUT, ABOUT_PAGE, null)).body();
		assertTrue(r, r.contains("Basic Information") && r.contains("Licence") && r.contains("Legal Aspects"));
		assertTrue(r, r.contains("Build: " + CISVersion.getInstance().getVersion()));
		r = connector("CASA_about", tag("invoke", "P1", ABOUT, ABOUT_PAGE, "cisInfo.items[1].select")).body();
		assertTrue(r, r.contains("holder: test installation"));
		r = connector("CASA_about", tag("invoke", "P1", ABOUT, ABOUT_PAGE, "onSave")).body();
		assertTrue(r, r.contains(record("messageLongText", "The information was saved as cisinfo.xml in " + Params.getTempDirectoryName())));
	}

	@Test
	public void bootstrapXmlWithoutActivityUrlAnswersTheErrorPage() throws Exception
	{
		String r = openWorkplace("CASA_wpbad", "bootStrapInfoURL", "/cisdemos/wpbad.xml");
		assertTrue(r, r.contains("nextPage") && r.contains("ErrorReaction"));
		r = connector("CASA_wpbad", tag("init", "P1", "com.zallador.cis.workplace.ErrorReactionAdapter",
				"/HTMLBasedGUI/com.zallador.cis.workplace.ErrorReaction.html", null)).body();
		assertTrue(r, r.contains("In tag <mfwpopencispage>No URL , an 'activityurl' is needed!"));
	}

	@Test
	public void topicInitParamSwitchesOnlyToAKnownTopic() throws Exception
	{
		assertTrue(initWithTopic("CASA_wpt1", "Help").contains(record("selectedTopicIndex", "1")));
		assertTrue(initWithTopic("CASA_wpt2", "Nope").contains(record("selectedTopicIndex", "0")));
	}

	private static String initWithTopic(String sid, String topic) throws Exception
	{
		String body = tag("init", "P1", WP, WP_PAGE, null) + prop("bootStrapInfoURL", "/HTMLBasedGUI/mfworkplacebootstrap.xml");
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + "/servlet/Connector?SESSIONID=" + sid
				+ "&PAGEINITPARAM=" + enc("topic=" + topic))).POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
				.header("Content-Type", "text/plain; charset=UTF-8").build(), HttpResponse.BodyHandlers.ofString()).body();
	}
}
