/*
 * Replacement for ksoap2-android's MarshalBase64 (ksoap2 is not served by any registry here),
 * written from this app's callers: only the members they use.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * byte[] as xsd:base64Binary.
 */
public class MarshalBase64 implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		return Base64.decode(parser.nextText());
	}

	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		writer.text(Base64.encode((byte[]) instance));
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(envelope.xsd, "base64Binary", byte[].class, this);
	}
}
