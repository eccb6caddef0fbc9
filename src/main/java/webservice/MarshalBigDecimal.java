/*
 * A ksoap2 marshal that reads and writes BigDecimal values. register must be called on each
 * envelope before a call, so that xsd:decimal is mapped to BigDecimal in both directions.
 */
package webservice;

import java.io.IOException;
import java.math.BigDecimal;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Sends and reads java.math.BigDecimal values as xsd:decimal in the SOAP calls.
 */
public class MarshalBigDecimal implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		// Trimming drops any whitespace around the number; empty text throws
		// NumberFormatException.
		return new BigDecimal(parser.nextText().trim());
	}

	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		// Plain form keeps exponents out of the XML, e.g. 1E+3 is written as 1000.
		writer.text(((BigDecimal) instance).toPlainString());
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(envelope.xsd, "decimal", BigDecimal.class, this);
	}
}
