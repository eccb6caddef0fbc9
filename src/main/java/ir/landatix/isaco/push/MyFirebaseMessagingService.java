/*
 * Handles Firebase Cloud Messaging callbacks. For a message with a notification part,
 * onMessageReceived merges body, title and image URL with the data pairs into one JSONObject and
 * passes it to handleDataPayload. That method broadcasts the body locally as "pushNotification"
 * while the app is in the foreground, or otherwise shows a system notification whose intent opens
 * MessageListActivity. On a new token, onNewToken saves it in the app settings, reports it to the
 * server's /Lng/getOS endpoint when the app is activated, and broadcasts "registrationComplete".
 * The notificationHelper field is replaced each time a notification is shown.
 */
package ir.landatix.isaco.push;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import shared.app.core.network.ApiRequest;
import shared.app.core.utils.NotificationUtils;
import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.activities.MessageListActivity;
import ir.landatix.isaco.activities.RegistrationActivity;
import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.Statics;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private NotificationUtils notificationHelper;

    @SuppressLint("LogNotTimber")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        UiUtils.log(TAG, "From: " + remoteMessage.getFrom());
        UiUtils.log(TAG, "Data: " + remoteMessage.getData());
        // Data keys are added after body, title and img_url, so a data key with one of those names
        // overwrites the notification's value.
        JSONObject json = new JSONObject();
        // Messages whose getNotification() is null are only logged. Nothing is broadcast or shown
        // for them.
        if (remoteMessage.getNotification() != null) {
            final String body = remoteMessage.getNotification().getBody();
            final String title = remoteMessage.getNotification().getTitle();
            // Null when the notification has no image, which later leads to the plain, imageless
            // notification.
            final Uri imageUrl = remoteMessage.getNotification().getImageUrl();
            final Uri link = remoteMessage.getNotification().getLink();
            UiUtils.log(TAG, "imageUrl/imageUrl: " + imageUrl);
            UiUtils.log(TAG, "link/link: " + link);

            Map<String, String> dataMap = remoteMessage.getData();
            Set<String> keys = dataMap.keySet();
            Iterator<String> i = keys.iterator();
            try {
                json.put("body", body);
                json.put("title", title);
                // Android's JSONObject.put removes the key when the value is null, so a missing
                // body, title or image leaves no entry. A Uri is stored as an object, and
                // handleDataPayload's getString turns it back into its string form.
                json.put("img_url", imageUrl);
                while (i.hasNext()) {
                    String key = i.next();
                    // wrap leaves a String value as it is, so each data value arrives in
                    // handleDataPayload as the same text.
                    json.put(key, JSONObject.wrap(dataMap.get(key)));
                }
            } catch (JSONException e) {
                // Keys put before a failed put stay in json and are still used below.
                UiUtils.log(TAG, "JSONException: " + e.getMessage());
            }
            // Empty when body, title and image are null and there is no data. Then no notification
            // is shown, and only the body is broadcast.
            if (json.length() > 0) {
                UiUtils.log(TAG, "DataPayload: " + json);
                handleDataPayload(json);
            } else {
                broadcastMessage(body);
            }
        } else {
            UiUtils.log(TAG, "remoteMessage.getNotification IS NULL!");
        }
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Saved before the server call, so the token is kept locally even when
        // sendRegistrationToServer skips the request for an app that is not activated.
        storeRegistrationId(s);
        sendRegistrationToServer(s);

        // Lets in-app listeners pick up the new token from the "token" extra.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", s);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void broadcastMessage(String message) {

        // Only acts in the foreground; in the background the message is dropped and no
        // notification is shown.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            Intent intent = new Intent("pushNotification");
            intent.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.notifyInForeground();
        }

    }

    private void storeRegistrationId(String regId) {
        // The app's settings, where Statics reads the token (gcm_reg_id). apply() writes
        // asynchronously.
        SharedPreferences pref = Statics.getSettings();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Statics.GCM_REGISTER_ID, regId);
        editor.apply();
    }

    private void sendRegistrationToServer(final String token) {
        UiUtils.log(TAG, "sendRegistrationToServer");
        // If this returns null, put below drops the MobileNumber key instead of sending a null
        // value.
        String mobileNumber = Statics.getMobileNumber();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MobileNumber", mobileNumber);
            jsonObject.put("DtknToken", token);
            jsonObject.put("Os", "1");
            jsonObject.put("OsVer", Build.VERSION.RELEASE);
            jsonObject.put("DtknDeviceMdl", MyApplication.getDeviceIdentity().getModel());
            jsonObject.put("AppVer", "1.3.4 GP");
            jsonObject.put("AppTyp", RegistrationActivity.getAppType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The empty onSuccess means the server's reply is ignored.
        ApiRequest hitGetOSAPI = new ApiRequest("/Lng/getOS", jsonObject, true) {
            @Override
            public void onSuccess(JSONObject obj) {
            }
        };

        // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of queuing
        // on the serial default executor.
        if (Statics.isAppActivated())
            hitGetOSAPI.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Broadcasts the message while the app is in the foreground, otherwise shows a
     * notification, with an image when img_url is set.
     *
     * @param jsonObject JSON data
     */
    @SuppressLint("LogNotTimber")
    private void handleDataPayload(JSONObject jsonObject) {
        // Defaults of "" keep missing keys out of the log as nulls and make
        // TextUtils.isEmpty(imgUrl) choose the plain notification when no image was sent.
        String msgType = "";
        String cpacAddr = "";
        String cpacType = "";
        String key1 = "";
        String msgColor = "";
        String body = "";
        String title = "";
        String imgUrl = "";
        String timeStamp = "";

        UiUtils.log(TAG, "push json: " + jsonObject.toString());

        try {
            if (jsonObject.has("MsgType"))
                msgType = jsonObject.getString("MsgType");
            if (jsonObject.has("CpacAddr"))
                cpacAddr = jsonObject.getString("CpacAddr");
            if (jsonObject.has("CpacType"))
                cpacType = jsonObject.getString("CpacType");
            if (jsonObject.has("key1"))
                key1 = jsonObject.getString("key1");
            if (jsonObject.has("MsgColor"))
                msgColor = jsonObject.getString("MsgColor");
            if (jsonObject.has("body"))
                body = jsonObject.getString("body");
            if (jsonObject.has("title"))
                title = jsonObject.getString("title");
            if (jsonObject.has("img_url"))
                imgUrl = jsonObject.getString("img_url");
            if (jsonObject.has("TimeStamp"))
                timeStamp = jsonObject.getString("TimeStamp");


            // MsgType, CpacAddr, CpacType, key1, MsgColor and TimeStamp are read into these
            // locals; of them only timeStamp is used past the log lines, passed into the
            // notification.
            UiUtils.log(TAG, "MsgType: " + msgType);
            UiUtils.log(TAG, "CpacAddr: " + cpacAddr);
            UiUtils.log(TAG, "CpacType: " + cpacType);
            UiUtils.log(TAG, "key1: " + key1);
            UiUtils.log(TAG, "MsgColor: " + msgColor);
            UiUtils.log(TAG, "title: " + title);
            UiUtils.log(TAG, "body: " + body);
            UiUtils.log(TAG, "img_url: " + imgUrl);
            UiUtils.log(TAG, "TimeStamp: " + timeStamp);

            boolean isAppIsInBackground = NotificationUtils.isAppIsInBackground(getApplicationContext());

            UiUtils.log(TAG, "isAppIsInBackground: " + isAppIsInBackground);

            // The same foreground check as broadcastMessage, so a foreground message is never
            // shown as a system notification.
            if (!isAppIsInBackground) {
                // app is in foreground, broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", body);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.notifyInForeground();
            } else {
                // app is in background, show a notification
                Intent resultIntent = new Intent(getApplicationContext(), MessageListActivity.class);
                // MessageListActivity receives the body under the same "message" key that the
                // foreground broadcast uses.
                resultIntent.putExtra("message", body);

                // check for image attachment
                if (TextUtils.isEmpty(imgUrl)) {
                    showNotification(getApplicationContext(), title, body, timeStamp, resultIntent);
                } else {
                    // image is present, show notification with image
                    showImageNotification(getApplicationContext(), title, body, timeStamp, resultIntent, imgUrl);
                }
            }

        } catch (JSONException e) {
            UiUtils.log(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            UiUtils.log(TAG, "Exception: " + e.getMessage());
        }
    }


    private void showNotification(Context context, String title, String message, String
            timeStamp, Intent intent) {
        notificationHelper = new NotificationUtils(context);
        // When started, the intent needs NEW_TASK because the context here is not an activity, and
        // CLEAR_TASK replaces any existing task so MessageListActivity becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationMessage(title, message, timeStamp, intent);
    }

    private void showImageNotification(Context context, String title, String message, String
            timeStamp, Intent intent, String imageUrl) {
        notificationHelper = new NotificationUtils(context);
        // Same flags as showNotification, so both kinds of notification open MessageListActivity
        // the same way.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showImageNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

}
