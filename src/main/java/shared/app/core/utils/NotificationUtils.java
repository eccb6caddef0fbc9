/*
 * Builds notifications for pushed messages. A caller can use isAppIsInBackground to choose between
 * playing notifyInForeground's sound and posting a notification. The show methods create the
 * channel when it is missing, fetch an optional image on the calling thread, and post under one of
 * two fixed ids.
 */
package shared.app.core.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.Statics;

/**
 * Shows pushed messages: a system notification that opens the given screen (with the message's
 * image when it has one), or, while the app is in front, only the notification sound.
 */
public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();
    /**
     * Parsed with Locale.ENGLISH, so the digits are read as ASCII whatever the device locale.
     */
    private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    /**
     * True unless one of this app's processes runs in the foreground (a screen of it is in front).
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list is null, the loop is skipped and the app counts as in the
        // background.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The package check keeps another app's foreground process from counting.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null && Arrays.asList(process.pkgList).contains(context.getPackageName()))
                    return false;
            }
        }
        return true;
    }

    /**
     * Plays the notification sound, for a message that arrives while the app is in front.
     */
    public void notifyInForeground() {
        try {
            // getRingtone can return null, and play may throw; in either case nothing plays and
            // the message stays silent.
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null)
                ringtone.play();
        } catch (Exception e) {
            UiUtils.log(TAG, "notifyInForeground: " + e);
        }
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        // A null image URL makes the shared builder use the big-text layout and NOTIFICATION_ID.
        showImageNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * A notification that opens the intent's screen; with an image (fetched from imageUrl) it
     * shows the image expanded, else the whole text. timeStamp ("yyyy-MM-dd HH:mm:ss") is the
     * time shown, now when it is missing.
     */
    public void showImageNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // From Android O on, a notification is not shown without its channel, so the channel is
        // created on first use; later calls find it and skip this step.
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null)
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification overwrite the extras
        // of the earlier PendingIntent for the same target. Android 12 and later need an explicit
        // mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notifications)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(timeMillis(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The download blocks the calling thread for up to the 30-second timeouts. On the main
        // thread, Android refuses network access; loadImage catches that and returns null, so the
        // text layout is used.
        Bitmap image = imageUrl == null || imageUrl.isEmpty() ? null : loadImage(imageUrl);
        if (image != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(image));
            // Two ids let an image notification and a text notification show side by side, while
            // each new one replaces the previous one of its kind.
            manager.notify(Statics.NOTIFICATION_ID_BIG_IMAGE, builder.build());
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            manager.notify(Statics.NOTIFICATION_ID, builder.build());
        }
    }

    private static long timeMillis(String timeStamp) {
        try {
            // The time is read in the default time zone. A null text makes parse throw
            // NullPointerException and unreadable text throws ParseException; both give the
            // current time.
            return new SimpleDateFormat(TIME_STAMP_FORMAT, Locale.ENGLISH).parse(timeStamp).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }

    private static Bitmap loadImage(String url) {
        HttpURLConnection connection = null;
        try {
            // An HTTP error status makes getInputStream throw IOException, which ends as null
            // below.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            UiUtils.log(TAG, "image " + url + ": " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
