/*
 * Stand-in for the shop's 1C web service (the one ksoap1C/GetStoreGoodsSoap calls at the address in
 * preference wsWeb of MCver, with the Basic login wsLogin/wsPass), which cannot be had here. It
 * runs on this machine only: http://127.0.0.1:8791/ws/GetStoreGoods.1cws by default (any path is
 * served), SOAP 1.1, namespace http://www.sample-package.org, each answer <Method>Response holding
 * <return>. A wrong login answers HTTP 401.
 * It starts with what stubs/server/onec-seed.xml holds (organizations and cash boxes, a store,
 * contragents, goods, a characteristic, a serial number, an incoming document), keeps in memory
 * what the app puts and answers the Get methods from that. Remains follow from the incoming, sold,
 * returned and counted quantities it got.
 * Start: OneCService.start(port, user, password) from a test, or its main from the command line
 * (arguments: port user password [seed file]; defaults 8791 admin admin stubs/server/onec-seed.xml,
 * a relative seed path is taken from the working directory).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class OneCService {
	public static final int PORT = 8791;
	public static final String PATH = "/ws/GetStoreGoods.1cws";
	public static final String NAMESPACE = "http://www.sample-package.org";
	public static final String SEED = "stubs/server/onec-seed.xml";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** Item element of the lists nested in answer items (Incoming, PutOrderDocuments). */
	private static final Map<String, String> ITEMS = Map.of("ListOfIncomingGoods", "IncomingGoods", "ListOfPutOrderGoods", "PutOrderGoods");
	/** Unit codes MCFragment.SyncPutGoods sends, and the names 1C gives back in GetGoods. */
	private static final Map<String, String> UNITS = Map.of("796", "шт", "778", "упак", "166", "кг");

	/** One stock movement: a quantity added to the remain, or a counted one that replaces it. */
	private record Move(String store, String goods, boolean counted, BigDecimal quantity) {
	}

	private final HttpServer server;
	/** "user:password" as the Basic login must carry it. */
	private final String login;

	private final List<Map<String, Object>> constants = new ArrayList<>();
	private final Map<String, Map<String, Object>> stores = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> kontragents = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> goods = new LinkedHashMap<>();
	private final List<Map<String, Object>> characteristics = new ArrayList<>();
	private final List<Map<String, Object>> serials = new ArrayList<>();
	/** Incoming documents made in 1C (the seed's); the app's own are not sent back to it. */
	private final List<Map<String, Object>> incoming = new ArrayList<>();
	/** Uids of all incoming documents 1C holds, which cash movements may name in CashBoxIn. */
	private final Set<String> incomingUids = new HashSet<>();
	/** The app's goods id (UidApp) -> the 1C uid it was given. */
	private final Map<String, String> goodsOfApp = new HashMap<>();
	private final List<Move> moves = new ArrayList<>();
	/** The cash movements taken, each as sent with the uid given in CashUid. */
	private final List<Map<String, Object>> cash = new ArrayList<>();
	/** Every request by method name, each as its children by local name, in the order received. */
	private final Map<String, List<Map<String, Object>>> received = new HashMap<>();

	private OneCService(int port, String user, String password, File seed) throws Exception {
		login = user + ":" + password;
		for (Element e : children(parse(seed))) {
			Map<String, Object> m = fields(e);
			switch (e.getLocalName()) {
			case "Constant": constants.add(m); break;
			case "Stores": stores.put(s(m, "uid"), m); break;
			case "Kontragent": kontragents.put(s(m, "uid"), m); break;
			case "Goods": goods.put(s(m, "uid"), m); break;
			case "Characteristic": characteristics.add(m); break;
			case "Serial": serials.add(m); break;
			case "Incoming":
				incoming.add(m);
				incomingUids.add(s(m, "uidDoc"));
				for (Map<String, Object> line : list(m, "ListOfIncomingGoods"))
					moves.add(new Move(s(m, "Store"), s(line, "uidGoods"), false, quantity(s(line, "Amount"))));
				break;
			default: throw new IllegalArgumentException("Unknown seed element " + e.getLocalName());
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts a service with the seed file SEED, on this port (0: any free one) and with this login.
	 */
	public static OneCService start(int port, String user, String password) throws Exception {
		return new OneCService(port, user, password, new File(SEED));
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The address to put into the preference wsWeb; GetStoreGoodsSoap posts to it as it is.
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/**
	 * The requests of this method received so far, each as its children by local name: a list
	 * element (named List...) as a list of its items, an object as a map, a value as its text,
	 * nil or left out as null. For example received("PutGoods").get(0).get("ListGoods").
	 */
	public synchronized List<Map<String, Object>> received(String method) {
		return new ArrayList<>(received.getOrDefault(method, new ArrayList<>()));
	}

	/**
	 * The cash movements taken by PutCashInList and PutCashOutList, in the order received.
	 */
	public synchronized List<Map<String, Object>> cash() {
		return new ArrayList<>(cash);
	}

	/**
	 * The remains of this store as GetRemains gives them: goods uid -> quantity.
	 */
	public synchronized Map<String, String> remains(String store) {
		Map<String, String> r = new LinkedHashMap<>();
		for (Map.Entry<String, BigDecimal> e : remainsOf(store).entrySet())
			r.put(e.getKey(), number(e.getValue()));
		return r;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] request = exchange.getRequestBody().readAllBytes();
		if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"1C\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element envelope = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request)).getDocumentElement();
			Element call = null;
			for (Element e : children(envelope))
				if (e.getLocalName().equals("Body"))
					call = children(e).get(0);
			String method = call.getLocalName();
			body = "<" + method + "Response xmlns=\"" + NAMESPACE + "\" xmlns:xsi=\"" + XSI + "\"><return>" + answer(method, call)
					+ "</return></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></soap:Fault>";
		}
		byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream os = exchange.getResponseBody();
		os.write(answer);
		os.close();
	}

	private boolean authorized(String header) {
		if (header == null || !header.startsWith("Basic "))
			return false;
		try {
			return login.equals(new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * What goes into <return> for this call.
	 */
	private synchronized String answer(String method, Element call) {
		received.computeIfAbsent(method, k -> new ArrayList<>()).add(fields(call));
		// A fresh copy, so what an answer changes does not change what was received.
		Map<String, Object> p = fields(call);
		StringBuilder sb = new StringBuilder();
		switch (method) {
		case "GetStores":
			items(sb, "Stores", stores.values());
			break;
		case "GetGoods":
			items(sb, "Goods", goods.values());
			break;
		case "GetSerials":
			items(sb, "Serial", serials);
			break;
		case "GetRemains":
			for (Map.Entry<String, BigDecimal> e : remainsOf(s(p, "Store")).entrySet())
				write(sb, "Remain", map("uid", e.getKey(), "Left", number(e.getValue())));
			break;
		case "GetAmountOfGoods":
			for (Map.Entry<String, BigDecimal> e : remainsOf(s(p, "Stores")).entrySet()) {
				Map<String, Object> g = goods.getOrDefault(e.getKey(), new HashMap<>());
				write(sb, "AmountOfGoods", map("uidGoods", e.getKey(), "Char1", s(g, "Char1"), "Char2", s(g, "Char2"), "Amount", number(e.getValue())));
			}
			break;
		case "GetIncoming":
			for (Map<String, Object> doc : incoming)
				if (s(doc, "Store").equals(s(p, "Store")))
					write(sb, "Incoming", doc);
			break;
		case "GetConst":
			items(sb, "Constant", constants);
			break;
		case "GetKontragents":
			items(sb, "Kontragent", kontragents.values());
			break;
		case "GetCharacteristics":
			items(sb, "Characteristic", characteristics);
			break;
		case "SetConst":
			// "1" when the uid is one of the cash boxes (kind other than 1) or organizations (kind 1)
			// GetConst gives.
			String cashBox = "0", organization = "0";
			for (Map<String, Object> c : constants) {
				if (s(c, "uid1C").equals(s(p, "Id1cCashBox")) && !s(c, "kind").equals("1"))
					cashBox = "1";
				if (s(c, "uid1C").equals(s(p, "Id1cOrg")) && s(c, "kind").equals("1"))
					organization = "1";
			}
			write(sb, "SetCashBox", cashBox);
			write(sb, "SetOrg", organization);
			break;
		case "PutStores":
			for (Map<String, Object> st : list(p, "ListStores")) {
				String uid = UUID.randomUUID().toString();
				stores.put(uid, map("Name", s(st, "Name"), "uid", uid));
				write(sb, "PutStores", map("Uid1c", uid, "UidApp", s(st, "uid")));
			}
			break;
		case "PutGoods":
			for (Map<String, Object> g : list(p, "ListGoods")) {
				// The app sends its own id in uid, also for goods 1C gave it and it has edited since:
				// those are known by their barcode or else by the id sent before (an app id is
				// not unique: another device or a new database gives it again).
				String app = s(g, "uid");
				String uid = null;
				for (Map<String, Object> old : goods.values())
					if (uid == null && !s(g, "BarCode").equals("") && s(g, "BarCode").equals(s(old, "BarCode")))
						uid = s(old, "uid");
				if (uid == null)
					uid = goodsOfApp.get(app);
				if (uid == null)
					uid = UUID.randomUUID().toString();
				// The app sends "-" for the price: 1C keeps the one it has, "0" (none) for new goods.
				String price = s(g, "PriceForSell");
				if (!isNumber(price))
					price = goods.containsKey(uid) ? s(goods.get(uid), "PriceForSell") : "0";
				goods.put(uid, map("uid", uid, "Name", s(g, "Name"), "Article", s(g, "Article"), "BarCode", s(g, "BarCode"), "EdIzm",
						UNITS.getOrDefault(s(g, "EdIzm"), s(g, "EdIzm")), "Char1", s(g, "Char1"), "Char2", s(g, "Char2"), "PriceForSell", price));
				goodsOfApp.put(app, uid);
				write(sb, "PutGoods", map("Uid1c", uid, "UidApp", app));
			}
			break;
		case "PutKontragents":
			for (Map<String, Object> k : list(p, "ListKontragents")) {
				String uid = UUID.randomUUID().toString();
				// An 8-digit code (EDRPOU) is a legal entity's, "1"; else a person's, "0".
				Map<String, Object> kontragent = map("name", s(k, "name"), "uid", uid, "edrpo", s(k, "edrpo"), "JurFiz",
						s(k, "edrpo").matches("\\d{8}") ? "1" : "0", "appUid", s(k, "appKontragentId"));
				kontragents.put(uid, kontragent);
				write(sb, "Kontragent", kontragent);
			}
			break;
		case "PutCashiers":
			for (Map<String, Object> c : list(p, "ListCashiers"))
				write(sb, "Cashier", map("id", s(c, "id"), "uid", UUID.randomUUID().toString()));
			break;
		case "PutIncoming":
			for (Map<String, Object> doc : list(p, "ListOfPutIncomingDocuments")) {
				String refusal = refusal(doc, "ListOfPutIncomingGoods");
				String uid = "0";
				if (refusal == null) {
					uid = UUID.randomUUID().toString();
					incomingUids.add(uid);
					for (Map<String, Object> line : list(doc, "ListOfPutIncomingGoods"))
						moves.add(new Move(s(doc, "uidStore"), s(line, "uidGoods"), false, quantity(s(line, "Amount"))));
				}
				write(sb, "IncomingFlag", flag("SendingComplete", uid, doc, refusal));
			}
			break;
		case "PutSellingList":
			for (Map<String, Object> doc : list(p, "ListOfSelling")) {
				String refusal = refusal(doc, "ListOfSellingGoods");
				String uid = "0", cash = "0";
				if (refusal == null) {
					uid = UUID.randomUUID().toString();
					cash = UUID.randomUUID().toString();
					// TypeDoc "1" is a return, which brings the goods back; "0" a sale.
					for (Map<String, Object> line : list(doc, "ListOfSellingGoods")) {
						BigDecimal amount = quantity(s(line, "Amount"));
						moves.add(new Move(s(doc, "uidStore"), s(line, "uidGoods"), false, s(doc, "TypeDoc").equals("1") ? amount : amount.negate()));
					}
				}
				write(sb, "SellingFlag", map("SellingComplete", uid, "NumDoc", s(doc, "NumDoc"), "Comment", refusal == null ? "" : refusal,
						"SellingCashComplete", cash, "SellingCashComment", refusal == null ? "" : refusal));
			}
			break;
		case "PutInventory":
			for (Map<String, Object> doc : list(p, "ListOfPutInventoryDocuments")) {
				String refusal = refusal(doc, "ListOfPutInventoryGoods");
				String uid = "0";
				if (refusal == null) {
					uid = UUID.randomUUID().toString();
					// AccountingCount is what was counted; it replaces the remain.
					for (Map<String, Object> line : list(doc, "ListOfPutInventoryGoods"))
						moves.add(new Move(s(doc, "uidStore"), s(line, "uidGoods"), true, quantity(s(line, "AccountingCount"))));
				}
				write(sb, "InventoryFlag", flag("SendingComplete", uid, doc, refusal));
			}
			break;
		case "PutOrderForCheck":
			// The documents come back as they were sent, each line's AvailableCount the remain.
			for (Map<String, Object> doc : list(p, "ListOfPutOrderDocuments")) {
				Map<String, BigDecimal> remains = remainsOf(s(doc, "uidStore"));
				for (Map<String, Object> line : list(doc, "ListOfPutOrderGoods"))
					line.put("AvailableCount", number(remains.getOrDefault(s(line, "uidGoods"), BigDecimal.ZERO)));
				write(sb, "PutOrderDocuments", doc);
			}
			break;
		case "PutOrder":
			for (Map<String, Object> doc : list(p, "ListOfPutOrderDocuments")) {
				String refusal = refusal(doc, "ListOfPutOrderGoods");
				write(sb, "OrderFlag", flag("SendingComplete", refusal == null ? UUID.randomUUID().toString() : "0", doc, refusal));
			}
			break;
		case "PutCashInList":
		case "PutCashOutList":
			// PutCashOutList takes a withdrawal, to the main box ("0" in CashBoxIn) or other ("1"), or
			// pays for an incoming document, named by its uid there.
			for (Map<String, Object> c : list(p, "ListOfCash")) {
				String in = s(c, "CashBoxIn");
				String refusal = method.equals("PutCashOutList") && !in.equals("0") && !in.equals("1") && !incomingUids.contains(in) ? "Не найден приход " + in : null;
				String uid = refusal == null ? UUID.randomUUID().toString() : "0";
				if (refusal == null) {
					c.put("CashUid", uid);
					cash.add(c);
				}
				write(sb, "CashFlag", map("CashComplete", uid, "NumDoc", s(c, "NumDoc"), "Comment", refusal == null ? "" : refusal));
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
		return sb.toString();
	}

	/**
	 * Why 1C does not take a document: a store or goods it does not know; null when it takes it.
	 */
	private String refusal(Map<String, Object> doc, String lines) {
		if (!stores.containsKey(s(doc, "uidStore")))
			return "Не найден склад " + s(doc, "uidStore");
		for (Map<String, Object> line : list(doc, lines))
			if (!goods.containsKey(s(line, "uidGoods")))
				return "Не найден товар " + s(line, "uidGoods");
		return null;
	}

	/**
	 * The answer to one document: its 1C uid or "0", its NumDoc, why it was refused, its date.
	 */
	private static Map<String, Object> flag(String name, String uid, Map<String, Object> doc, String refusal) {
		return map(name, uid, "NumDoc", s(doc, "NumDoc"), "Comment", refusal == null ? "" : refusal, "WhatDate", s(doc, "Date"));
	}

	private Map<String, BigDecimal> remainsOf(String store) {
		Map<String, BigDecimal> r = new LinkedHashMap<>();
		for (Move m : moves)
			if (m.store().equals(store))
				r.put(m.goods(), m.counted() ? m.quantity() : r.getOrDefault(m.goods(), BigDecimal.ZERO).add(m.quantity()));
		return r;
	}

	private static BigDecimal quantity(String text) {
		return new BigDecimal(text.replace(',', '.').replace("\u00a0", "").trim());
	}

	private static boolean isNumber(String text) {
		try {
			quantity(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A decimal with '.', without trailing zeros: "5", "4.5".
	 */
	private static String number(BigDecimal value) {
		return value.stripTrailingZeros().toPlainString();
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static String s(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
	}

	private static void items(StringBuilder sb, String item, Iterable<Map<String, Object>> values) {
		for (Map<String, Object> m : values)
			write(sb, item, m);
	}

	/**
	 * A value as an element: a map as its entries, a list as one ITEMS element per item, null as
	 * xsi:nil.
	 */
	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, String name, Object value) {
		if (value == null) {
			sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
			return;
		}
		sb.append('<').append(name).append('>');
		if (value instanceof Map)
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
				write(sb, e.getKey(), e.getValue());
		else if (value instanceof List)
			for (Object item : (List<Object>) value)
				write(sb, ITEMS.get(name), item);
		else
			sb.append(escape(value.toString()));
		sb.append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element parse(File file) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(file).getDocumentElement();
	}

	private static List<Element> children(Element parent) {
		List<Element> l = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				l.add((Element) n);
		return l;
	}

	private static Map<String, Object> fields(Element e) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Element child : children(e))
			m.put(child.getLocalName(), value(child));
		return m;
	}

	/**
	 * By local name only: xsi:nil="true" is null, an element named List... a list of its
	 * children's values, one with child elements a map, any other its text.
	 */
	private static Object value(Element e) {
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
			if ("nil".equals(attributes.item(i).getLocalName()) && "true".equals(attributes.item(i).getNodeValue()))
				return null;
		List<Element> children = children(e);
		if (e.getLocalName().startsWith("List")) {
			List<Object> l = new ArrayList<>();
			for (Element child : children)
				l.add(value(child));
			return l;
		}
		return children.isEmpty() ? e.getTextContent() : fields(e);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		String user = args.length > 1 ? args[1] : "admin";
		String password = args.length > 2 ? args[2] : "admin";
		OneCService service = new OneCService(port, user, password, new File(args.length > 3 ? args[3] : SEED));
		System.out.println("1C service stand-in on " + service.url() + " (login " + user + "/" + password + ")");
	}
}
