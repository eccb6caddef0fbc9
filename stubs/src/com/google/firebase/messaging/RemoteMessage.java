// Stand-in for Firebase Cloud Messaging's RemoteMessage (Google's cloud service, not rebuilt): a
// message as the host delivers it, a bundle of its fields: "from", the notification part under
// "gcm.n.title", "gcm.n.body", "gcm.n.image" and "gcm.n.link", and the data pairs under their own
// keys (the host's own keys, "google.*", "gcm.*", "from", "message_type" and "collapse_key", are
// not data).
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                    || key.equals("message_type") || key.equals("collapse_key"))
                continue;
            Object value = bundle.get(key);
            if (value != null)
                data.put(key, value.toString());
        }
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        for (String key : bundle.keySet())
            if (key.startsWith("gcm.n."))
                return new Notification(bundle);
        return null;
    }

    public static class Notification {

        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("gcm.n.title");
        }

        public String getBody() {
            return bundle.getString("gcm.n.body");
        }

        public Uri getImageUrl() {
            String image = bundle.getString("gcm.n.image");
            return image == null ? null : Uri.parse(image);
        }

        public Uri getLink() {
            String link = bundle.getString("gcm.n.link");
            return link == null ? null : Uri.parse(link);
        }
    }
}
