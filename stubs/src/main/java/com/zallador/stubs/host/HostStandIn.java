package com.zallador.stubs.host;

import com.zallador.natural.uconnect.ra.NUFrame;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * STAND-IN for the remote host application server that the host connector
 * (com.zallador.natural.uconnect.ra) talks to. The real server cannot be had; this small socket
 * server on the loopback address speaks the connector's frame protocol (4-byte big-endian length
 * + UTF-8 text: type line, then KEY=VALUE lines with \\ \n \r escapes; see NUFrame) and runs a
 * tiny host application.
 * <p>
 * Handshake on LOGON: for protocol version 4 and higher an INIT answer (SERVER_STATUS 0, or 2 when
 * the version is below the minimum), then a START answer with STATUS 0 OK, 1 password expired,
 * 2 logon failed, 3 new password refused, 4 version too old, 5 host error (unknown program),
 * 7 version conflict (above the maximum). After a failed handshake the socket is closed.
 * <p>
 * Applications (LOGON field NAT_APP): HELLO (default, rich pages) and WEBIO (a Web I/O screen).
 * HELLO shows page /cisnatural/StandInHello with the objects name, greeting and counter; events:
 * onGreet (greeting from the typed name), onIncrement / onDecrement (counter from the typed
 * value plus or minus 1), onMessage (a page message), onSwitch (page switch to
 * /cisnatural/StandInDetail), onBack (back), nat:page.end or nat:browser.end (DISCONNECT).
 * WEBIO: field NAME, key ENTER greets, PF3 ends the session. EXCEPTION (a page error of the client)
 * is answered with a screen without objects and a message (WEBIO: the last screen again).
 * <p>
 * The applications are kept by the CONTEXT of their logon. A logon whose PARAMETERS carry
 * HA_SEQUENTIAL_NUMBER=n with n &gt;= 1 (a high-availability reconnect, possibly from another node)
 * continues the application of its context on the new socket without a first screen, as the
 * client already holds it; the socket that had it ends with its next command.
 * <p>
 * Start by hand: {@code java -cp <classes> com.zallador.stubs.host.HostStandIn [port]}. Settings
 * (system properties): standin.port (default 4711; 0 = any free port), standin.users (user:password
 * list, default "demo:demo,expired:old!"; a trailing ! marks an expired password),
 * standin.minProtocol (default 2), standin.maxProtocol (default 4).
 */
public class HostStandIn {

	public static final int DEFAULT_PORT = 4711;
	/** Server protocol version reported in the INIT answer. */
	public static final int SERVER_PROTOCOL_VERSION = 0x04020101;
	public static final String PAGE_HELLO = "/cisnatural/StandInHello";
	public static final String PAGE_DETAIL = "/cisnatural/StandInDetail";

	private final int m_requestedPort;
	private final Map<String, String> m_users = new ConcurrentHashMap<String, String>();
	private final int m_minProtocol;
	private final int m_maxProtocol;
	private ServerSocket m_server;
	private Thread m_acceptThread;
	/** The running applications by the CONTEXT of their logon. */
	private final Map<String, Session> m_sessions = new ConcurrentHashMap<String, Session>();

	/**
	 * @param port port to listen on (0 = any free port)
	 * @param users "user:password,..." (trailing ! = expired password)
	 */
	public HostStandIn(int port, String users, int minProtocol, int maxProtocol) {
		m_requestedPort = port;
		for (String u : users.split(",")) {
			int c = u.indexOf(':');
			if (c > 0) {
				m_users.put(u.substring(0, c).trim().toUpperCase(Locale.ENGLISH), u.substring(c + 1).trim());
			}
		}
		m_minProtocol = minProtocol;
		m_maxProtocol = maxProtocol;
	}

	/** Settings from the system properties (see class comment). */
	public HostStandIn(int port) {
		this(port, System.getProperty("standin.users", "demo:demo,expired:old!"),
				Integer.getInteger("standin.minProtocol", 2), Integer.getInteger("standin.maxProtocol", 4));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
		HostStandIn s = new HostStandIn(port);
		s.start();
		System.out.println("Host stand-in listening on 127.0.0.1:" + s.getPort());
		s.m_acceptThread.join();
	}

	/** Opens the server socket on 127.0.0.1 and accepts sessions on a background thread. */
	public synchronized void start() throws IOException {
		m_server = new ServerSocket(m_requestedPort, 50, InetAddress.getLoopbackAddress());
		m_acceptThread = new Thread(this::acceptLoop, "host-standin-accept");
		m_acceptThread.start();
	}

	/** The port listened on (after start). */
	public int getPort() {
		return m_server.getLocalPort();
	}

	public synchronized void stop() throws IOException {
		if (m_server != null) {
			m_server.close();
		}
	}

	private void acceptLoop() {
		while (!m_server.isClosed()) {
			try {
				Socket s = m_server.accept();
				Thread t = new Thread(() -> new Session(s).run(), "host-standin-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!m_server.isClosed()) {
					System.err.println("Host stand-in: accept failed: " + e);
				}
			}
		}
	}

	// ------------------------------------------------------------------ one session

	/** One connected client: handshake, then the host application. */
	private final class Session {
		private final Socket m_socket;
		private DataOutputStream m_out;
		private String m_app = "HELLO";
		private String m_user = "";
		private int m_screenId;
		private String m_lastScreen = "";
		// HELLO state
		private String m_page = PAGE_HELLO;
		private String m_name = "";
		private String m_greeting = "";
		private int m_counter;

		Session(Socket socket) {
			m_socket = socket;
		}

		void run() {
			try (Socket s = m_socket) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				NUFrame logon = NUFrame.read(in);
				if (!"LOGON".equals(logon.getType())) {
					return;
				}
				String context = logon.get("CONTEXT", "");
				Session app = context.isEmpty() ? null : m_sessions.get(context);
				// an HA reconnect with screens already received continues the application of its context
				boolean resume = app != null && haSequentialNumber(logon.get("PARAMETERS", "")) >= 1;
				if (!resume) {
					app = this;
				}
				synchronized (app) {
					app.m_out = out;
					if (!app.handshake(logon)) {
						return;
					}
					if (!resume) {
						if (!context.isEmpty()) {
							m_sessions.put(context, this);
						}
						sendScreen(firstScreen());
					}
				}
				app.loop(in, out, context);
			} catch (IOException e) {
				// client gone
			}
		}

		/** Handles the commands of one socket until the session ends or another socket took it over. */
		private void loop(DataInputStream in, DataOutputStream out, String context) throws IOException {
			boolean ended = false;
			try {
				while (!ended) {
					NUFrame f = NUFrame.read(in);
					synchronized (this) {
						if (m_out != out) {
							return;
						}
						ended = command(f);
					}
				}
			} finally {
				if (ended) {
					m_sessions.remove(context, this);
				}
			}
		}

		/** @return true when the session ended */
		private boolean command(NUFrame f) throws IOException {
			switch (f.getType()) {
			case "SCREEN":
				return !input(f.get("XML", ""));
			case "EXCEPTION":
				System.err.println("Host stand-in: client exception " + f.get("XML", ""));
				// a rich page that could not take the objects gets a screen without objects
				sendScreen(m_app.equals("WEBIO") ? m_lastScreen : richScreen("The host received a page error", false));
				return false;
			case "ACK":
				return false;
			case "LOGOFF":
				return true;
			default:
				new NUFrame("ERROR").add("CODE", 1).add("MESSAGE", "Unknown command " + f.getType()).write(m_out);
				return false;
			}
		}

		/** @return true when the session started */
		private boolean handshake(NUFrame logon) throws IOException {
			int proto = logon.getInt("PROTOCOL_VERS", 4);
			m_user = logon.get("USERNAME", "").trim();
			String app = logon.get("NAT_APP", "").trim().toUpperCase(Locale.ENGLISH);
			m_app = app.isEmpty() ? "HELLO" : app;
			if (proto >= 4) {
				int status = proto < m_minProtocol ? 2 : 0;
				new NUFrame("INIT").add("SERVER_STATUS", status).add("PROTOCOL_VERSION", SERVER_PROTOCOL_VERSION)
						.add("INTERFACE_VERSION", "1.0").add("SERVER_TYPE", 3).add("COMPRESSION", 0)
						.add("MESSAGE", "Host stand-in").add("LOGON_MESSAGE", "").write(m_out);
				if (status != 0) {
					return false;
				}
			}
			int status = 0;
			String text = "";
			String errorText = "";
			int errorCode = 0;
			String pw = m_users.get(m_user.toUpperCase(Locale.ENGLISH));
			String newPw = logon.get("NEW_PASSWORD", "");
			if (proto > m_maxProtocol) {
				status = 7;
				text = "Protocol version " + proto + " not supported";
			} else if (proto < m_minProtocol) {
				status = 4;
				text = "Protocol version " + proto + " too old";
			} else if (pw == null || !pw.replaceFirst("!$", "").equals(logon.get("PASSWORD", ""))) {
				status = 2;
				text = "Logon failed: user or password wrong";
			} else if (!newPw.isEmpty()) {
				if (newPw.length() < 4) {
					status = 3;
					text = "New password too short";
				} else {
					m_users.put(m_user.toUpperCase(Locale.ENGLISH), newPw);
				}
			} else if (pw.endsWith("!")) {
				status = 1;
				text = "Password expired";
			}
			if (status == 0 && !m_app.equals("HELLO") && !m_app.equals("WEBIO")) {
				status = 5;
				errorCode = 82;
				errorText = "Program " + m_app + " not found";
				text = errorText;
			}
			NUFrame start = new NUFrame("START").add("STATUS", status).add("LOGON_MESSAGE", text)
					.add("ERROR_CODE", errorCode).add("ERROR_TEXT", errorText).add("STRING_TYPE", 0)
					.add("VERSION", "stand-in 1.0");
			if (status == 0) {
				start.add("MESSAGE", "Welcome " + m_user);
			}
			start.write(m_out);
			return status == 0;
		}

		private String firstScreen() {
			return m_app.equals("WEBIO") ? webioScreen("Enter your name and press ENTER (PF3 ends)") : richScreen(null);
		}

		private void sendScreen(String xml) throws IOException {
			m_lastScreen = xml;
			boolean rich = !m_app.equals("WEBIO");
			new NUFrame("SCREEN").add("XML", xml).add("RICH", rich).add("ASYNCH", false).add("ACK_REQUIRED", false)
					.add("HAS_OBJECTS", rich).add("WINDOW", 0).add("RTL", false).add("COLUMNS", 80).add("ROWS", 24)
					.write(m_out);
		}

		/** Handles one input; returns false when the session ends. */
		private boolean input(String xml) throws IOException {
			Document doc;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			} catch (Exception e) {
				new NUFrame("ERROR").add("CODE", 2).add("MESSAGE", "Input is no XML").write(m_out);
				sendScreen(m_lastScreen);
				return true;
			}
			return m_app.equals("WEBIO") ? webioInput(doc) : richInput(doc);
		}

		// ---- HELLO (rich pages)

		private boolean richInput(Document doc) throws IOException {
			String action = "";
			NodeList ra = doc.getElementsByTagName("return_action");
			if (ra.getLength() > 0) {
				action = ((Element) ra.item(0)).getAttribute("value");
			}
			Map<String, String> values = topObjects(doc);
			if (values.containsKey("name")) {
				m_name = values.get("name");
			}
			if (values.containsKey("counter")) {
				try {
					m_counter = Integer.parseInt(values.get("counter").trim());
				} catch (NumberFormatException e) {
					// keep the last value
				}
			}
			String a = action.toLowerCase(Locale.ENGLISH);
			String message = null;
			switch (a) {
			case "nat:page.end":
			case "nat:browser.end":
				new NUFrame("DISCONNECT").add("CODE", 0).add("MESSAGE", "Application ended").write(m_out);
				return false;
			case "ongreet":
				m_greeting = m_name.trim().isEmpty() ? "Hello! Please type your name." : "Hello, " + m_name.trim() + "!";
				break;
			case "onincrement":
				m_counter++;
				break;
			case "ondecrement":
				m_counter--;
				break;
			case "onswitch":
				m_page = PAGE_DETAIL;
				break;
			case "onback":
				m_page = PAGE_HELLO;
				break;
			case "onmessage":
				message = "Counter is " + m_counter;
				break;
			case "nat:page.default":
			case "nat:popup.end":
				break;
			default:
				message = "Unknown event " + action;
			}
			sendScreen(richScreen(message));
			return true;
		}

		/** name to value of the object elements directly below screen_update. */
		private Map<String, String> topObjects(Document doc) {
			Map<String, String> m = new HashMap<String, String>();
			Element root = doc.getDocumentElement();
			for (org.w3c.dom.Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "object".equals(n.getNodeName())) {
					Element o = (Element) n;
					NodeList v = o.getElementsByTagName("value");
					if (v.getLength() > 0 && ((Element) v.item(0)).hasAttribute("name")) {
						m.put(o.getAttribute("name").toLowerCase(Locale.ENGLISH), ((Element) v.item(0)).getAttribute("name"));
					}
				}
			}
			return m;
		}

		private String richScreen(String message) {
			return richScreen(message, true);
		}

		private String richScreen(String message, boolean withObjects) {
			StringBuilder sb = new StringBuilder("<natscreen>");
			sb.append("<screen type=\"rich\" id=\"").append(++m_screenId).append("\" layout=\"").append(m_page)
					.append("\" pagetype=\"default\" rtl=\"false\"/>");
			sb.append("<property name=\"DC\" value=\".\"/><property name=\"DTFORM\" value=\"I\"/>");
			if (withObjects) {
				object(sb, "name", m_name);
				object(sb, "greeting", m_greeting);
				object(sb, "counter", Integer.toString(m_counter));
			}
			if (message != null) {
				sb.append("<method name=\"nat:page.message\"><param name=\"type\" value=\"I\"/><param name=\"short\" value=\"")
						.append(esc(message)).append("\"/><param name=\"long\" value=\"").append(esc(message)).append("\"/></method>");
			}
			return sb.append("</natscreen>").toString();
		}

		private void object(StringBuilder sb, String name, String value) {
			sb.append("<object name=\"").append(name).append("\" value=\"").append(esc(value))
					.append("\" changedstatus=\"Modified\"/>");
		}

		// ---- WEBIO (a Web I/O screen)

		private boolean webioInput(Document doc) throws IOException {
			String key = doc.getDocumentElement().getAttribute("key").toUpperCase(Locale.ENGLISH);
			NodeList all = doc.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				if ("NAME".equalsIgnoreCase(e.getAttribute("name")) && e.hasAttribute("value")) {
					m_name = e.getAttribute("value");
				}
			}
			if (key.equals("PF3")) {
				new NUFrame("DISCONNECT").add("CODE", 0).add("MESSAGE", "Application ended").write(m_out);
				return false;
			}
			String msg = m_name.trim().isEmpty() ? "Please type your name" : "Hello, " + m_name.trim() + "!";
			sendScreen(webioScreen(msg));
			return true;
		}

		/**
		 * Web I/O screen: lines of text and input fields, the message line and the function
		 * keys (transformed for the browser by /WEB-INF/transuni.xsl).
		 */
		private String webioScreen(String message) {
			StringBuilder sb = new StringBuilder("<natscreen>");
			sb.append("<screen type=\"webio\" id=\"").append(++m_screenId).append("\" rows=\"24\" columns=\"80\"/>");
			sb.append("<line row=\"1\"><text value=\"HOST STAND-IN          Web I/O greeting\"/></line>");
			sb.append("<line row=\"3\"><text value=\"User: ").append(esc(m_user)).append("\"/></line>");
			sb.append("<line row=\"5\"><text value=\"Name: \"/><field name=\"NAME\" length=\"20\" value=\"")
					.append(esc(m_name)).append("\"/></line>");
			sb.append("<message value=\"").append(esc(message)).append("\"/>");
			sb.append("<pfkeys><pfkey name=\"ENTER\" text=\"Greet\"/><pfkey name=\"PF3\" text=\"Exit\"/></pfkeys>");
			return sb.append("</natscreen>").toString();
		}
	}

	/** The HA_SEQUENTIAL_NUMBER=n of the logon parameters, -1 without one. */
	static long haSequentialNumber(String parameters) {
		Matcher m = Pattern.compile("HA_SEQUENTIAL_NUMBER=(\\d+)").matcher(parameters);
		return m.find() ? Long.parseLong(m.group(1)) : -1;
	}

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
