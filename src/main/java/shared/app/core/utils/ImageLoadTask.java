package shared.app.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import ir.landatix.isaco.models.Statics;

/**
 * Loads an image (e.g. a vehicle's logo) off the main thread and puts it in the view, if the view
 * is still there. The image's scheme and host are those of the server address setting, its path
 * is kept. A failed load leaves the view as it is.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> imageView;

    public ImageLoadTask(WeakReference<ImageView> imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            Uri image = Uri.parse(urls[0]);
            Uri server = Uri.parse(Statics.getServerAddress());
            String url = image.buildUpon().scheme(server.getScheme()).encodedAuthority(server.getEncodedAuthority()).build().toString();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() >= 400)
                return null;
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            UiUtils.log("ImageLoadTask", urls[0] + ": " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = imageView.get();
        if (bitmap != null && view != null)
            view.setImageBitmap(bitmap);
    }
}
