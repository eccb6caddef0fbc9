package shared.app.core.network;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ir.landatix.isaco.models.Statics;

/**
 * Posts a JSON body to the app server (address from {@link Statics#getServerAddress()}) plus the
 * path, and hands the reply envelope {Success, Data, Message, MessageDes, MessageError} back on
 * the UI thread: onSuccess when Success is true, onFailure with the server's message when it is
 * false, onError when the server can't be reached or answers with no JSON; onComplete always
 * follows.
 */
public class ApiRequest extends AsyncTask<Void, Void, JSONObject> {

    private static final int TIMEOUT_MILLIS = 30000;

    private final String path;
    private final JSONObject body;
    private final boolean sendToken;
    private String errorMessage;
    private String errorCode;

    /**
     * @param sendToken when true the stored server token goes with the request in the Stoken
     *                  header.
     */
    public ApiRequest(String path, JSONObject body, boolean sendToken) {
        this.path = path;
        this.body = body == null ? new JSONObject() : body;
        this.sendToken = sendToken;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Statics.getServerAddress() + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (sendToken)
                connection.setRequestProperty("Stoken", Statics.getServerToken());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : read(in);
            try {
                return new JSONObject(reply);
            } catch (JSONException e) {
                errorCode = String.valueOf(status);
                errorMessage = "HTTP " + status;
            }
        } catch (IOException e) {
            errorCode = "-1";
            errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null)
            onError(errorMessage, errorCode);
        else if (result.optBoolean("Success"))
            onSuccess(result);
        else
            onFailure(result.optString("Message"), result.optString("MessageError"));
        onComplete(result);
    }

    protected void onSuccess(JSONObject result) {
    }

    protected void onFailure(String message, String errorCode) {
    }

    protected void onError(String error, String errorCode) {
    }

    protected void onComplete(JSONObject result) {
    }
}
