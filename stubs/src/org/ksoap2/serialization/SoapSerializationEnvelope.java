// Working replacement for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not
// served by any registry): writes a SoapObject request with xsi types (and registered marshals),
// and reads the reply into SoapObject / SoapPrimitive values as ksoap2 does (untyped values are
// "anyType"; xsi:nil gives null).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean avoidExceptionForUnknownProperty;

    private final List<Object[]> mappings = new ArrayList<>(); // {namespace, name, class, marshal}

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
        mappings.add(new Object[] {namespace, name, clazz, marshal});
    }

    /** The reply's single value, a Vector of its values when several, null when none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null) return null;
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) return null;
        if (body.getPropertyCount() == 1) return body.getProperty(0);
        Vector<Object> values = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) values.add(body.getProperty(i));
        return values;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut instanceof SoapObject) {
            SoapObject request = (SoapObject) bodyOut;
            writer.startTag(request.getNamespace(), request.getName());
            writeProperties(writer, request);
            writer.endTag(request.getNamespace(), request.getName());
        }
    }

    private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = object.getPropertyInfo(i);
            String namespace = info.namespace == null ? "" : info.namespace;
            Object value = info.getValue();
            writer.startTag(namespace, info.name);
            Object[] mapping = value == null ? null : mappingOf(value.getClass());
            if (value == null) {
                writer.attribute(xsi, "nil", "true");
            } else if (value instanceof SoapObject) {
                // A nested SoapObject gets no xsi:type here; ksoap2 writes one naming the object's
                // namespace and name unless implicit types are turned on.
                writeProperties(writer, (SoapObject) value);
            } else if (mapping != null) {
                if (xsd.equals(mapping[0])) writer.attribute(xsi, "type", "d:" + mapping[1]);
                ((Marshal) mapping[3]).writeInstance(writer, value);
            } else {
                // Any other class, Double included, is written as its toString text without
                // xsi:type; ksoap2 throws "Cannot serialize" for a class that has no marshal and
                // is not a SoapObject or Vector.
                String type = value instanceof String ? "string" : value instanceof Integer ? "int"
                        : value instanceof Long ? "long" : value instanceof Boolean ? "boolean" : null;
                if (type != null) writer.attribute(xsi, "type", "d:" + type);
                writer.text(value.toString());
            }
            writer.endTag(namespace, info.name);
        }
    }

    private Object[] mappingOf(Class<?> clazz) {
        for (Object[] m : mappings) if (m[2] == clazz) return m;
        return null;
    }

    @Override
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        super.parseBody(parser);
        // Only the first body element is read; ksoap2 reads every one and keeps a later one marked
        // root="1" in place of the first.
        while (bodyIn == null && parser.getEventType() == XmlPullParser.START_TAG) {
            bodyIn = read(parser, parser.getNamespace(), parser.getName());
            parser.nextTag();
        }
    }

    /** Reads the element the parser stands on, as a value of this type unless it names its own. */
    private Object read(XmlPullParser parser, String namespace, String name)
            throws IOException, XmlPullParserException {
        String elementNamespace = parser.getNamespace();
        String elementName = parser.getName();
        String nil = parser.getAttributeValue(xsi, "nil");
        // Only xsi:nil is checked; ksoap2 also treats xsi:null as nil.
        if ("true".equals(nil) || "1".equals(nil)) {
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, elementNamespace, elementName);
            return null;
        }
        String type = parser.getAttributeValue(xsi, "type");
        if (type != null) {
            int cut = type.indexOf(':');
            name = type.substring(cut + 1);
            namespace = parser.getNamespace(cut == -1 ? "" : type.substring(0, cut));
            for (Object[] m : mappings) {
                if (m[0].equals(namespace) && m[1].equals(name)) {
                    return ((Marshal) m[3]).readInstance(parser, namespace, name, null);
                }
            }
            if (xsd.equals(namespace)) {
                switch (name) {
                    case "string": return parser.nextText();
                    case "int": return Integer.valueOf(parser.nextText().trim());
                    case "long": return Long.valueOf(parser.nextText().trim());
                    // Boolean.valueOf reads "1" as false; ksoap2 reads "1" as true.
                    case "boolean": return Boolean.valueOf(parser.nextText().trim());
                    default: break;
                }
            }
        }
        parser.next();
        String text = null;
        if (parser.getEventType() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.next();
        }
        Object result;
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            SoapObject object = new SoapObject(namespace, name);
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                PropertyInfo info = new PropertyInfo();
                info.namespace = parser.getNamespace();
                info.name = parser.getName();
                info.value = read(parser, xsd, "anyType");
                object.addProperty(info);
                parser.nextTag();
            }
            result = object;
        } else {
            result = text != null ? new SoapPrimitive(namespace, name, text) : new SoapObject(namespace, name);
        }
        parser.require(XmlPullParser.END_TAG, elementNamespace, elementName);
        return result;
    }
}
