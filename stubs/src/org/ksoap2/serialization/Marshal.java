// Working replacement for ksoap2-android's org.ksoap2.serialization.Marshal (not served by any
// registry): reads and writes the values of one XML schema type.
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public interface Marshal {

    /** Reads a value; the parser stands on its start tag and is left on its end tag. */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    /** Writes a value's content inside its element. */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    /** Adds this marshal's mapping to the envelope (SoapSerializationEnvelope.addMapping). */
    void register(SoapSerializationEnvelope envelope);
}
