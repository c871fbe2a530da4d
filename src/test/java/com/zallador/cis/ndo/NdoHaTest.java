package com.zallador.cis.ndo;

import static com.zallador.cis.server.TestServer.*;
import static org.junit.Assert.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** The HA state of an NDO page (its graph, its grid states) is persisted after a request and read back. */
public class NdoHaTest
{
	static Path s_dir;

	static
	{
		try
		{
			s_dir = Files.createDirectories(Path.of(System.getProperty("build.dir", "target"), "ndoha").toAbsolutePath());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		useCisConfig("<cisconfig useownclassloader=\"false\" startmonitoringthread=\"false\" persistsession=\"file\" persistsessiondir=\""
				+ s_dir + "\"/>");
	}

	/** A request whose session stamp is not the server's: the session is read from the persisted state. */
	static String readBack(String sid, String model, String page) throws Exception
	{
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + "/servlet/Connector?SESSIONID=" + sid
				+ "&SESSIONSTAMP=99_98")).POST(HttpRequest.BodyPublishers.ofString(tag("model", "P1", model, page, null), StandardCharsets.UTF_8))
				.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	public void thePageGraphIsPersistedAndReadBack() throws Exception
	{
		String sid = "NDO_ha";
		String m = NdoPageTest.MODEL + "orders", p = "/ndodemo/orders.html";
		connector(sid, tag("init", "P1", m, p, null) + prop("customer", "ann"));
		connector(sid, tag("invoke", "P1", m, p, "onSave"));
		// the persisted page state is changed behind the server's back, so the answer shows it read back
		Path page = s_dir.resolve("NJXSER_" + sid + "_P1_" + m + ".ser");
		String state = Files.readString(page);
		assertTrue(state, state.contains("<customer>ANN</customer>"));
		Files.writeString(page, state.replace("<customer>ANN</customer>", "<customer>ZED</customer>"));

		String r = readBack(sid, m, p);
		assertEquals("ZED", NdoPageTest.answer(r).get("customer"));
	}

	@Test
	public void theGridStateIsPersistedAndReadBack() throws Exception
	{
		String sid = "NDO_hagrid";
		String m = NdoPageTest.MODEL + "bindings", p = "/ndodemo/bindings.html";
		connector(sid, tag("init", "P1", m, p, null) + prop("cells.rowCount", "10"));
		connector(sid, tag("invoke", "P1", m, p, "xciProcessAsDefault") + prop("cells.selectIndex", "1"));
		Path page = s_dir.resolve("NJXSER_" + sid + "_P1_" + m + ".ser");
		String state = Files.readString(page);
		assertTrue(state, state.contains("\"m_lastSelectedIndex\" : 1,"));
		Files.writeString(page, state.replace("\"m_lastSelectedIndex\" : 1,", "\"m_lastSelectedIndex\" : 0,"));
		String r = readBack(sid, m, p);
		assertEquals("0", NdoPageTest.answer(r).get("cells.lastSelectedIndex"));
	}

	/** A hidden-column entry of the grid state comes back from the JSON as a map, not as the entry class. */
	@Test
	public void aGridStateWithAColumnVisibilityEntryIsReadBack() throws Exception
	{
		String sid = "NDO_hacolvis";
		String m = NdoPageTest.MODEL + "bindings", p = "/ndodemo/bindings.html";
		connector(sid, tag("init", "P1", m, p, null) + prop("cells.rowCount", "10"));
		connector(sid, tag("invoke", "P1", m, p, "xciProcessAsDefault") + prop("cells.selectIndex", "1"));
		Path page = s_dir.resolve("NJXSER_" + sid + "_P1_" + m + ".ser");
		Files.writeString(page, Files.readString(page).replace("\"m_colvis\" : { }", "\"m_colvis\" : { \"name\" : { \"invisibleprop\" : \"hidden\", \"nonnullwidth\" : \"0\" } }"));
		assertEquals("1", NdoPageTest.answer(readBack(sid, m, p)).get("cells.lastSelectedIndex"));
	}
}
