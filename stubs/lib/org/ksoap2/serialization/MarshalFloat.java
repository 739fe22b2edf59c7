/*
 * Replacement for ksoap2-android's MarshalFloat (ksoap2 is not served by any registry here),
 * written from this app's callers: only the members they use.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Float as xsd:float and Double as xsd:double, written with a '.' decimal point.
 */
public class MarshalFloat implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		String text = parser.nextText();
		if (name.equals("float"))
			return Float.valueOf(text);
		return Double.valueOf(text);
	}

	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		writer.text(instance.toString());
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(envelope.xsd, "float", Float.class, this);
		envelope.addMapping(envelope.xsd, "double", Double.class, this);
	}
}
