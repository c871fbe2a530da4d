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

/** Job N6: the HA state of the NDO page (its graph) is persisted after a request and read back. */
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

	@Test
	public void thePageGraphIsPersistedAndReadBack() throws Exception
	{
		String sid = "NDO_ha";
		String m = NdoPageTest.MODEL, p = NdoPageTest.PAGE;
		connector(sid, tag("init", "P1", m, p, null) + prop("customer", "ann"));
		connector(sid, tag("invoke", "P1", m, p, "onSave"));
		// the persisted page state is changed behind the server's back, so the answer shows it read back
		Path page = s_dir.resolve("NJXSER_" + sid + "_P1_" + m + ".ser");
		String state = Files.readString(page);
		assertTrue(state, state.contains("<customer>ANN</customer>"));
		Files.writeString(page, state.replace("<customer>ANN</customer>", "<customer>ZED</customer>"));

		String r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + "/servlet/Connector?SESSIONID=" + sid
				+ "&SESSIONSTAMP=99_98")).POST(HttpRequest.BodyPublishers.ofString(tag("model", "P1", m, p, null), StandardCharsets.UTF_8))
				.build(), HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(r, NdoPageTest.has(r, "customer", "ZED"));
	}
}
