package com.zallador.cis.server.serialization;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.zallador.cis.server.InteractionSessionMgr;
import com.zallador.cis.server.TestServer;

/**
 * A second node: the web application once more in this JVM, on a copy of the test web application
 * with a cisconfig.xml of its own, loading the framework's classes in a class loader of its own (so
 * it has its own session manager), as another server of a cluster would.
 */
class SecondNode
{
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private final Server m_server = new Server();
	private final String m_base;

	SecondNode(String cisconfig) throws Exception
	{
		Path root = TestServer.root().resolveSibling("testwebapp2");
		copy(TestServer.root().toFile(), root.toFile());
		Files.writeString(root.resolve("cis/config/cisconfig.xml"), cisconfig);
		ServerConnector connector = new ServerConnector(m_server);
		connector.setHost("127.0.0.1");
		m_server.addConnector(connector);
		WebAppContext ctx = new WebAppContext(root.toString(), TestServer.CONTEXT);
		ctx.setParentLoaderPriority(false);
		ctx.setExtraClasspath(location(InteractionSessionMgr.class) + ";" + location(SecondNode.class));
		ctx.setThrowUnavailableOnStartupException(true);
		m_server.setHandler(ctx);
		m_server.start();
		m_base = "http://127.0.0.1:" + connector.getLocalPort() + TestServer.CONTEXT;
	}

	/** A cisconfig.xml: the settings of the test web application and the given attributes. */
	static String config(String attributes)
	{
		return "<cisconfig useownclassloader=\"false\" startmonitoringthread=\"false\" languagepacks=\"en;de\" "
				+ "browserpopuponerror=\"false\" " + attributes + "/>";
	}

	/** Sends a request string to this node's Connector with the session stamp the client keeps. */
	HttpResponse<String> connector(String sessionId, String stamp, String request) throws Exception
	{
		return connector(m_base, sessionId, stamp, request);
	}

	HttpResponse<String> get(String pathAndQuery) throws Exception
	{
		return CLIENT.send(HttpRequest.newBuilder(URI.create(m_base + pathAndQuery)).GET().build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Sends a request string to the Connector at the given base URL with a session stamp. */
	static HttpResponse<String> connector(String base, String sessionId, String stamp, String request) throws Exception
	{
		return CLIENT.send(HttpRequest.newBuilder(URI.create(base + "/servlet/Connector?SESSIONID=" + sessionId
				+ "&SESSIONSTAMP=" + stamp)).POST(HttpRequest.BodyPublishers.ofString(request, StandardCharsets.UTF_8))
				.build(), HttpResponse.BodyHandlers.ofString());
	}

	void stop() throws Exception
	{
		m_server.stop();
	}

	private static String location(Class<?> cls) throws Exception
	{
		return new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	private static void copy(File from, File to) throws Exception
	{
		if (from.isDirectory())
		{
			to.mkdirs();
			for (File f : from.listFiles())
				copy(f, new File(to, f.getName()));
		}
		else
			Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}
