package com.zallador.cis.server;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application once per test run in an embedded Jetty on a free loopback port, from a
 * copy of the webapp folder with the test projects of src/test/resources/webapp laid over it.
 */
public class TestServer
{
	public static final String CONTEXT = "/cis";
	private static Server s_server;
	private static String s_base;
	private static Path s_root;
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static String s_cisconfig;

	/**
	 * Replaces cisconfig.xml of the web application before it starts (each test class runs in a JVM
	 * of its own, so the setting holds for that class only).
	 */
	public static synchronized void useCisConfig(String xml)
	{
		if (s_server != null)
			throw new IllegalStateException("web application already started");
		s_cisconfig = xml;
	}

	public static synchronized String base() throws Exception
	{
		if (s_server == null)
		{
			s_root = Path.of(System.getProperty("build.dir", "target"), "testwebapp").toAbsolutePath();
			deleteTree(s_root);
			copyTree(Path.of("src/main/webapp"), s_root);
			copyTree(Path.of("src/test/resources/webapp"), s_root);
			if (s_cisconfig != null)
				Files.writeString(s_root.resolve("cis/config/cisconfig.xml"), s_cisconfig);
			s_server = new Server();
			ServerConnector connector = new ServerConnector(s_server);
			connector.setHost("127.0.0.1");
			connector.setPort(0);
			s_server.addConnector(connector);
			WebAppContext ctx = new WebAppContext(s_root.toString(), CONTEXT);
			ctx.setParentLoaderPriority(true);
			ctx.setThrowUnavailableOnStartupException(true);
			// JSP support (the JSP servlet of Jetty's webdefault.xml needs its initializer to run)
			ctx.addEventListener(new ServletContextListener()
			{
				public void contextInitialized(ServletContextEvent e)
				{
					try
					{
						new JettyJasperInitializer().onStartup(null, e.getServletContext());
					}
					catch (Exception x)
					{
						throw new IllegalStateException(x);
					}
				}

				public void contextDestroyed(ServletContextEvent e)
				{
				}
			});
			s_server.setHandler(ctx);
			s_server.start();
			s_base = "http://127.0.0.1:" + connector.getLocalPort() + CONTEXT;
		}
		return s_base;
	}

	/** Stops the web application and its server. */
	public static synchronized void stop() throws Exception
	{
		if (s_server != null)
			s_server.stop();
		s_server = null;
	}

	/** The root folder of the running web application (the CIS directory). */
	public static Path root() throws Exception
	{
		base();
		return s_root;
	}

	public static HttpResponse<String> get(String pathAndQuery) throws Exception
	{
		return CLIENT.send(HttpRequest.newBuilder(URI.create(base() + pathAndQuery)).GET().build(),
				HttpResponse.BodyHandlers.ofString());
	}

	public static HttpResponse<byte[]> getBytes(String pathAndQuery) throws Exception
	{
		return CLIENT.send(HttpRequest.newBuilder(URI.create(base() + pathAndQuery)).GET().build(),
				HttpResponse.BodyHandlers.ofByteArray());
	}

	/** Sends a request string to the Connector as the browser scripts would. */
	public static HttpResponse<String> connector(String sessionId, String request) throws Exception
	{
		return CLIENT.send(HttpRequest.newBuilder(URI.create(base() + "/servlet/Connector?SESSIONID=" + enc(sessionId)))
				.POST(HttpRequest.BodyPublishers.ofString(request, StandardCharsets.UTF_8))
				.header("Content-Type", "text/plain; charset=UTF-8").build(), HttpResponse.BodyHandlers.ofString());
	}

	public static String enc(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** The first tag of a page request, as the page's scripts build it. */
	public static String tag(String type, String processId, String modelName, String pageUrl, String param)
	{
		String page = pageUrl.substring(pageUrl.lastIndexOf('/') + 1).replace(".html", "");
		return "<" + type + " processid=\"" + processId + "\" modelname=\"" + modelName + "\" modelid=\"\" pagename=\""
				+ page + "\" pageurl=\"" + CONTEXT + pageUrl + "\"" + (param == null ? "" : " param=\"" + param + "\"")
				+ "/>";
	}

	public static String prop(String name, String value)
	{
		return "<p n=\"" + name + "\" v=\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
				+ "\"/>";
	}

	/** The answer record of a simple property: p, name length (2), value length (5), name, value. */
	public static String record(String name, String value)
	{
		return "p" + String.format("%02d", name.length()) + String.format("%05d", value.length()) + name + value;
	}

	private static void copyTree(Path from, Path to) throws IOException
	{
		if (!Files.exists(from))
			return;
		try (Stream<Path> s = Files.walk(from))
		{
			for (Path p : (Iterable<Path>) s::iterator)
			{
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static void deleteTree(Path p) throws IOException
	{
		if (!Files.exists(p))
			return;
		try (Stream<Path> s = Files.walk(p))
		{
			s.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
		}
	}
}
