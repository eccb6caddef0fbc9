/*
 * Runs when a reminder alarm fires. It takes the reminder from ReminderService by the intent's id,
 * picks the text and target screen by its kind, and posts a notification. Any kind other than turn
 * is handled as a help request.
 */
package ir.landatix.isaco.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import ir.landatix.isaco.R;
import ir.landatix.isaco.activities.TurnHistoryActivity;
import ir.landatix.isaco.activities.ZaldatoActivity;

/**
 * The alarm of a reminder ReminderService keeps: shows it as a notification, which opens the
 * vehicle's turn history (a turn) or the road-side help screen with its last request (a request).
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     * The key under which ReminderService.setAlarm puts the reminder id.
     */
    static final String EXTRA_ID = "reminderId";

    @Override
    public void onReceive(Context context, Intent intent) {
        // take also removes the reminder, so a repeated delivery for the same id finds null and
        // posts nothing. A missing extra gives 0, which no reminder has, since ids start at 1.
        JSONObject reminder = ReminderService.take(intent.getIntExtra(EXTRA_ID, 0));
        if (reminder == null)
            return;
        boolean turn = ReminderService.KIND_TURN.equals(reminder.optString("kind"));
        String text = context.getString(turn ? R.string.reminder_turn_text : R.string.reminder_request_text,
                reminder.optString("name"), reminder.optString("vehicleName"));
        Intent open = turn ? TurnHistoryActivity.createIntent(context, reminder.optString("vehicleId"))
                : ZaldatoActivity.createIntent(context);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the reminder id as the request code keeps each reminder's tap intent separate.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent tap = PendingIntent.getActivity(context, reminder.optInt("id"), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = context.getString(R.string.default_notification_channel_id);
        // Notification channels exist from Android O on; the channel is created on the first alarm
        // and reused after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channel) == null)
            manager.createNotificationChannel(new NotificationChannel(channel,
                    context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        // Posting under the reminder id lets several reminders show side by side, and auto-cancel
        // removes a notification once it is tapped.
        manager.notify(reminder.optInt("id"), new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(turn ? R.string.reminder_turn_title : R.string.reminder_request_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
