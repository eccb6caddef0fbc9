/*
 * Soap: SOAP 1.1 endpoints of the older generation's services (webservice/WebService.java) for the
 * stub server. Several operations share one endpoint path, so a part adds each of its operations
 * with operation(server, path, name, answer): the path's route reads the call's operation (the
 * first element of the Body) and its parameters (child elements by local name; xsi:nil gives
 * null) and hands them to that operation's answer. Replies are text/xml: result(...) for a single
 * value, response(...) for any content, fault(...) for a SOAP Fault (HTTP 500).
 */
package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Soap {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** One operation: its parameters by name in, a Reply (result/response/fault) out. */
    public interface Operation {
        StubServer.Reply answer(Map<String, String> params) throws Exception;
    }

    // server -> path -> operation name -> answer
    private static final Map<StubServer, Map<String, Map<String, Operation>>> OPERATIONS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private Soap() {
    }

    /** Adds an operation to the SOAP endpoint at path (the path of the URL the app names). */
    public static void operation(StubServer server, String path, String name, Operation answer) {
        Map<String, Map<String, Operation>> paths = OPERATIONS.computeIfAbsent(server, s -> new HashMap<>());
        synchronized (paths) {
            Map<String, Operation> ops = paths.get(path);
            if (ops == null) {
                ops = new ConcurrentHashMap<>();
                paths.put(path, ops);
                Map<String, Operation> known = ops;
                server.route(path, request -> call(known, request));
            }
            ops.put(name, answer);
        }
    }

    private static StubServer.Reply call(Map<String, Operation> ops, StubServer.Request request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope;
        try {
            envelope = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request.raw.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
        } catch (Exception e) {
            return fault("soap:Client", "Bad SOAP request: " + e.getMessage());
        }
        Element body = child(envelope, "Body");
        Element call = body == null ? null : firstChild(body);
        if (call == null) return fault("soap:Client", "No operation in the SOAP body");
        Operation op = ops.get(call.getLocalName());
        if (op == null) return fault("soap:Client", "Unknown operation: " + call.getLocalName());
        Map<String, String> params = new LinkedHashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                boolean nil = "true".equals(e.getAttributeNS(XSI, "nil"));
                params.put(e.getLocalName(), nil ? null : e.getTextContent());
            }
        }
        return op.answer(params);
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    /** The reply of operation op: an element opResponse in namespace ns holding the given XML. */
    public static StubServer.Reply response(String ns, String op, String content) {
        return new StubServer.Reply(200, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap:Envelope xmlns:soap=\"" + ENV + "\" xmlns:xsi=\"" + XSI + "\"><soap:Body>"
                        + "<ns0:" + op + "Response xmlns:ns0=\"" + ns + "\">" + content + "</ns0:" + op + "Response>"
                        + "</soap:Body></soap:Envelope>");
    }

    /** The reply of operation op with a single value, result (xsi:nil when null). */
    public static StubServer.Reply result(String ns, String op, String value) {
        return response(ns, op, value == null ? "<ns0:result xsi:nil=\"true\"/>"
                : "<ns0:result>" + escape(value) + "</ns0:result>");
    }

    /** A SOAP Fault with this code and message (HTTP 500). */
    public static StubServer.Reply fault(String code, String message) {
        return new StubServer.Reply(500, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
                        + "<faultcode>" + escape(code) + "</faultcode><faultstring>" + escape(message)
                        + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
