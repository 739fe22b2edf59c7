/*
 * Replacement for ksoap2-android's SoapSerializationEnvelope (ksoap2 is not served by any
 * registry here), written from this app's callers: only the members they use.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope. bodyOut (a SoapObject) is written as the body's only element, each property
 * a child element named after it: nested objects hold their own properties, a list one child per
 * item, null values are left out. The answer's body element is read into the class mapped to its
 * name; its children go to the properties of the same name, typed by getPropertyInfo, through the
 * registered marshals for simple types. Namespaces are not compared when reading.
 */
public class SoapSerializationEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final String xsd = "http://www.w3.org/2001/XMLSchema";

	/**
	 * True: children are written in the namespace of the body element (declared as the default
	 * one); false: children are written without a namespace.
	 */
	public boolean dotNet;
	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;

	/** element name -> class to create */
	private final Hashtable<String, Class> classes = new Hashtable<String, Class>();
	/** class -> marshal and the type name it was registered with */
	private final Hashtable<Class, Marshal> marshals = new Hashtable<Class, Marshal>();
	private final Hashtable<Class, String> marshalNames = new Hashtable<Class, String>();

	public SoapSerializationEnvelope(int version) {
	}

	public void addMapping(String namespace, String name, Class clazz) {
		classes.put(name, clazz);
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		marshals.put(clazz, marshal);
		marshalNames.put(clazz, name);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The first property of the answer's body element, or null when it has none.
	 */
	public Object getResponse() {
		KvmSerializable ks = (KvmSerializable) bodyIn;
		return ks.getPropertyCount() == 0 ? null : ks.getProperty(0);
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("soap", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header");
		if (headerOut != null)
			for (Element e : headerOut)
				e.write(writer);
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		SoapObject body = (SoapObject) bodyOut;
		writer.setPrefix(dotNet ? "" : "n0", body.namespace);
		writer.startTag(body.namespace, body.name);
		writeObjectBody(writer, body, dotNet ? body.namespace : null);
		writer.endTag(body.namespace, body.name);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	private void writeObjectBody(XmlSerializer writer, KvmSerializable obj, String namespace) throws IOException {
		for (int i = 0; i < obj.getPropertyCount(); i++) {
			Object value = obj.getProperty(i);
			if (value == null)
				continue;
			PropertyInfo info = new PropertyInfo();
			obj.getPropertyInfo(i, null, info);
			writer.startTag(namespace, info.name);
			Marshal marshal = marshals.get(value.getClass());
			if (marshal != null)
				marshal.writeInstance(writer, value);
			else if (value instanceof KvmSerializable)
				writeObjectBody(writer, (KvmSerializable) value, namespace);
			else
				writer.text(value.toString());
			writer.endTag(namespace, info.name);
		}
	}

	/**
	 * Reads a whole envelope. A SOAP Fault in the body is thrown as an IOException with its
	 * faultstring.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag(); // Envelope
		parser.nextTag();
		if (parser.getName().equals("Header")) {
			skip(parser);
			parser.nextTag();
		}
		// Body
		if (parser.nextTag() != XmlPullParser.START_TAG)
			return;
		if (parser.getName().equals("Fault")) {
			String message = null;
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("faultstring"))
					message = parser.nextText();
				else
					skip(parser);
			}
			throw new IOException("SOAP Fault: " + message);
		}
		Class type = classes.get(parser.getName());
		if (type == null)
			throw new IOException("No mapping for the answer " + parser.getName());
		bodyIn = read(parser, type);
	}

	private Object read(XmlPullParser parser, Class type) throws IOException, XmlPullParserException {
		for (int i = 0; i < parser.getAttributeCount(); i++)
			if (parser.getAttributeName(i).equals("nil") && parser.getAttributeValue(i).equals("true")) {
				skip(parser);
				return null;
			}
		Marshal marshal = marshals.get(type);
		if (marshal != null)
			return marshal.readInstance(parser, xsd, marshalNames.get(type), null);
		if (type == String.class)
			return parser.nextText();
		if (type == Integer.class)
			return Integer.valueOf(parser.nextText().trim());
		if (type == Boolean.class)
			return Boolean.valueOf(parser.nextText().trim());
		KvmSerializable obj;
		try {
			obj = (KvmSerializable) type.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// A list takes every child named after its item as one more item.
		int count = obj instanceof Vector ? 1 : obj.getPropertyCount();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			int index = -1;
			PropertyInfo info = new PropertyInfo();
			for (int i = 0; i < count && index < 0; i++) {
				obj.getPropertyInfo(i, null, info);
				if (info.name.equals(parser.getName()))
					index = i;
			}
			if (index < 0)
				skip(parser);
			else
				obj.setProperty(index, read(parser, info.type));
		}
		return obj;
	}

	/**
	 * From a start tag to its end tag.
	 */
	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth)
			;
	}
}
