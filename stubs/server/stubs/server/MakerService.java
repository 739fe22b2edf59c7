/*
 * Stand-in for the maker's web service (the one ksoap/fsSoap calls at R.string.WebServiceUrl),
 * which cannot be had here. It runs on this machine only: http://127.0.0.1:8790/Service.asmx,
 * namespace http://tempuri.org/, each answer <Method>Response holding <Method>Result.
 * Register and Check always refuse with -1 ("key not found"), so the app stays a demo; Feedback
 * keeps the message in memory and answers true; GetUpdate answers NONE (no newer version).
 * Crash reports that ACRA posts as a form to /crash.aspx (R.string.crash_report_uri) are kept too.
 * Start: MakerService.start() from a test, or its main from the command line.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MakerService {
	public static final int PORT = 8790;
	public static final String PATH = "/Service.asmx";
	public static final String CRASH_PATH = "/crash.aspx";
	public static final String NAMESPACE = "http://tempuri.org/";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** SplashFragment: -1 is "key not found". */
	public static final String REFUSED = "-1";
	/** MCFragment: "NONE" means there is no newer version. */
	public static final String NO_UPDATE = "NONE";

	private static MakerService running;
	/** Each feedback as {name, messageText}, in the order received. */
	private static final List<String[]> feedback = new ArrayList<String[]>();
	/** Each crash report as field name to value, in the order received. */
	private static final List<Map<String, String>> crashes = new ArrayList<Map<String, String>>();

	private final HttpServer server;

	private MakerService() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext(PATH, this::handle);
		server.createContext(CRASH_PATH, this::crash);
		server.start();
	}

	/**
	 * Starts the service once; later calls return the running one.
	 */
	public static synchronized MakerService start() throws IOException {
		if (running == null)
			running = new MakerService();
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	/**
	 * The feedback kept so far, each as {name, messageText}.
	 */
	public static List<String[]> feedback() {
		synchronized (feedback) {
			return new ArrayList<String[]>(feedback);
		}
	}

	/**
	 * The crash reports kept so far, each as field name to value.
	 */
	public static List<Map<String, String>> crashes() {
		synchronized (crashes) {
			return new ArrayList<Map<String, String>>(crashes);
		}
	}

	private void crash(HttpExchange exchange) throws IOException {
		Map<String, String> report = new HashMap<String, String>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] kv = field.split("=", 2);
			report.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		synchronized (crashes) {
			crashes.add(report);
		}
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element envelope = f.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element request = firstElement((Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0));
			String method = request.getLocalName();
			String result;
			if (method.equals("Register") || method.equals("Check")) {
				result = REFUSED;
			} else if (method.equals("Feedback")) {
				synchronized (feedback) {
					feedback.add(new String[] { child(request, "name"), child(request, "messageText") });
				}
				result = "true";
			} else if (method.equals("GetUpdate")) {
				result = NO_UPDATE;
			} else {
				throw new IllegalArgumentException("Unknown method " + method);
			}
			body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>" + result + "</" + method
					+ "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;")
					+ "</faultstring></soap:Fault>";
		}
		byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream os = exchange.getResponseBody();
		os.write(answer);
		os.close();
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("Empty SOAP body");
	}

	/**
	 * Text of the child element with this local name, or null when it was left out.
	 */
	private static String child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getLocalName()))
				return n.getTextContent();
		return null;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Maker's service stand-in on http://127.0.0.1:" + PORT + PATH);
	}
}
