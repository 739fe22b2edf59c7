/*
 * Replacement for ksoap2-android's Marshal (ksoap2 is not served by any registry here),
 * written from this app's callers: only the members they use.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes the text of one simple type. register adds it to an envelope for a class.
 */
public interface Marshal {

	/**
	 * The parser stands on the start tag of the element; name is the type name the marshal was
	 * registered with. It must leave the parser on the end tag.
	 */
	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException;

	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	void register(SoapSerializationEnvelope envelope);
}
