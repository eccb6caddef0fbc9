// Working replacement for ksoap2-android's org.ksoap2.transport.HttpTransportSE (not served by any
// registry): posts a SOAP 1.1 envelope to a URL over HttpURLConnection and parses the reply (a
// Fault, even with HTTP 500, becomes the envelope's bodyIn) with Android's XmlPullParser.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    protected String url;
    protected int timeout = 20000;
    /** When set, requestDump and responseDump keep the last call's texts. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        writer.flush();
        if (debug) requestDump = request.toString("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        // The SOAPAction header and the text/xml type are sent whatever the envelope version; for
        // a SOAP 1.2 envelope ksoap2 sends application/soap+xml and no SOAPAction.
        connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("Connection", "close");
        byte[] reply;
        String contentType;
        int status;
        try {
            try (OutputStream out = connection.getOutputStream()) {
                request.writeTo(out);
            }
            status = connection.getResponseCode();
            contentType = connection.getContentType();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
                in.close();
            }
            reply = buffer.toByteArray();
        } finally {
            connection.disconnect();
        }
        if (debug) responseDump = new String(reply, "UTF-8");
        if (status != HttpURLConnection.HTTP_OK && (contentType == null || !contentType.contains("xml"))) {
            // A plain IOException; ksoap2 throws HttpResponseException, an IOException subclass
            // that also carries the status code.
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(reply), null);
        envelope.parse(parser);
    }
}
