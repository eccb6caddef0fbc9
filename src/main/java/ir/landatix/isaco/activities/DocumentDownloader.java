/*
 * download starts a plain Thread that runs fetch, and a Handler on the main looper posts the
 * outcome, so the listener always runs on the UI thread. fetch builds the address, picks a file
 * name and makes sure the downloads folder exists. It then streams an HTTP 200 body into the file,
 * overwriting any earlier file of the same name. Only IOException is caught, and it becomes the
 * failure message.
 */
package ir.landatix.isaco.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ir.landatix.isaco.models.Statics;

/**
 * Downloads a vehicle document into the app's downloads folder on a background thread and reports
 * the file, or the failure, to the listener on the UI thread. The document path is a full address,
 * or a path on the app server.
 */
public class DocumentDownloader {

    private final Context context;
    private final String docPath;
    private final String docFormat;

    public DocumentDownloader(Context context, String docPath, String docFormat) {
        // The application context is kept, so the background thread does not hold on to the
        // calling activity.
        this.context = context.getApplicationContext();
        this.docPath = docPath;
        this.docFormat = docFormat;
    }

    public void download(DocumentDownloadListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File file = fetch();
                handler.post(() -> listener.onDownloaded(file, docFormat));
            } catch (IOException e) {
                // Some IOExceptions carry no message; toString then gives at least the exception
                // class.
                handler.post(() -> listener.onFailed(e.getMessage() == null ? e.toString() : e.getMessage()));
            }
        }).start();
    }

    private File fetch() throws IOException {
        // Any path beginning with "http" (so "https" too) is used as it is; otherwise it is
        // appended to the server address, e.g. "/docs/a.pdf" becomes the server address followed
        // by "/docs/a.pdf".
        String address = docPath.startsWith("http") ? docPath : Statics.getServerAddress() + docPath;
        String name = Uri.parse(address).getLastPathSegment();
        if (name == null || name.isEmpty())
            name = "document";
        // The format is added only when the name does not already end with it, case ignored:
        // "card" with "PDF" becomes "card.pdf", while "card.PDF" stays as it is.
        if (docFormat != null && !docFormat.isEmpty() && !name.toLowerCase().endsWith("." + docFormat.toLowerCase()))
            name += "." + docFormat.toLowerCase();
        // getExternalFilesDir returns null when shared storage is unavailable, and a downloads
        // folder under internal storage is used instead.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null)
            folder = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new IOException("cannot create " + folder);
        File file = new File(folder, name);
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        return file;
    }
}
