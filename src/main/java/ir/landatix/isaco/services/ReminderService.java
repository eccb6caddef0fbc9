package ir.landatix.isaco.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

import ir.landatix.isaco.app.MyApplication;
import ir.landatix.isaco.models.Statics;
import shared.app.core.network.ApiRequest;

/**
 * Sends the app's usage reports (sign-up, login, shares, calls, visits) to the server, and keeps
 * the reminders of booked service turns and road-side help requests: each is kept in the settings
 * and set as an alarm, which ReminderReceiver turns into a notification.
 */
public class ReminderService {

    private static final ReminderService INSTANCE = new ReminderService();

    public static ReminderService getInstance() {
        return INSTANCE;
    }

    public void trackSignUp(String market, String mobileNumber) {
        report("SignUp", market, mobileNumber);
    }

    public void trackLogin(String market, String mobileNumber) {
        report("Login", market, mobileNumber);
    }

    /**
     * A share sent from the app; app is the target, when known.
     */
    public void logShare(String mobileNumber, String market, String app) {
        report("Share", market, mobileNumber, app);
    }

    /**
     * The app the user picked in the share chooser (the referral reaching someone who may
     * install).
     */
    public void sendInstallReport(String mobileNumber, String market, String app) {
        report("InstallReport", market, mobileNumber, app);
    }

    public void logSupportCall() {
        report("SupportCall", MARKET, Statics.getMobileNumber());
    }

    public void logSocialVisit() {
        report("SocialVisit", MARKET, Statics.getMobileNumber());
    }

    public void logZaldatoCall() {
        report("ZaldatoCall", MARKET, Statics.getMobileNumber());
    }

    /**
     * A part price search: by part number (with the user's mobile number) or by text (mobile "").
     */
    public void logPartSearch(String query, String mobileNumber) {
        reportSearch("PartSearch", mobileNumber, query, null);
    }

    /**
     * A part price search by car group and part name.
     */
    public void logPartGroupSearch(String partName, String carGroup) {
        reportSearch("PartGroupSearch", Statics.getMobileNumber(), partName, carGroup);
    }

    private void reportSearch(String event, String mobileNumber, String query, String carGroup) {
        JSONObject body = new JSONObject();
        try {
            body.put("Event", event);
            body.put("Market", MARKET);
            body.put("MobileNumber", mobileNumber);
            body.put("Query", query);
            body.putOpt("CarGroup", carGroup);
            body.put("Clm", Statics.getApplicationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Report/AppEvent", body, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static final String MARKET = "googlePlay";

    private void report(String event, String market, String mobileNumber) {
        report(event, market, mobileNumber, null);
    }

    private void report(String event, String market, String mobileNumber, String app) {
        JSONObject body = new JSONObject();
        try {
            body.put("Event", event);
            body.put("Market", market);
            body.put("MobileNumber", mobileNumber);
            body.putOpt("App", app);
            body.put("Clm", Statics.getApplicationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiRequest("/Report/AppEvent", body, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ---------------------------------------------------------------- reminders

    static final String KIND_TURN = "turn";
    static final String KIND_REQUEST = "request";
    private static final String REMINDERS_KEY = "reminders";
    /** A help request is followed up this long after it was sent. */
    static final long REQUEST_FOLLOW_UP_MILLIS = 30 * 60 * 1000L;

    /**
     * A booked service turn: reminded on the evening of the booking day (20:00, or an hour later
     * when booked after 19:00), before the earliest day a turn can be booked for.
     */
    public void registerTurn(String name, String chassisNumber, String vehicleName) {
        Calendar at = Calendar.getInstance();
        if (at.get(Calendar.HOUR_OF_DAY) >= 19) {
            at.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            at.set(Calendar.HOUR_OF_DAY, 20);
            at.set(Calendar.MINUTE, 0);
            at.set(Calendar.SECOND, 0);
        }
        remind(KIND_TURN, name, chassisNumber, vehicleName, at.getTimeInMillis());
    }

    /**
     * A road-side help request: its follow-up is reminded REQUEST_FOLLOW_UP_MILLIS later.
     */
    public void schedule(String name, String vin, String vehicleName) {
        remind(KIND_REQUEST, name, vin, vehicleName, System.currentTimeMillis() + REQUEST_FOLLOW_UP_MILLIS);
    }

    /**
     * Sets again the alarms of the kept reminders (an alarm doesn't outlive a restart of the
     * device); a reminder whose time has passed goes off at once.
     */
    public void refresh() {
        JSONArray reminders = reminders();
        for (int i = 0; i < reminders.length(); i++)
            setAlarm(reminders.optJSONObject(i));
    }

    private void remind(String kind, String name, String vehicleId, String vehicleName, long at) {
        JSONObject reminder = new JSONObject();
        try {
            reminder.put("id", Statics.getSettings().getInt("reminder_next_id", 1));
            reminder.put("kind", kind);
            reminder.put("name", name);
            reminder.put("vehicleId", vehicleId);
            reminder.put("vehicleName", vehicleName);
            reminder.put("at", at);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray reminders = reminders().put(reminder);
        Statics.getSettings().edit().putInt("reminder_next_id", reminder.optInt("id") + 1)
                .putString(REMINDERS_KEY, reminders.toString()).apply();
        setAlarm(reminder);
    }

    private static JSONArray reminders() {
        try {
            return new JSONArray(Statics.getSettings().getString(REMINDERS_KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * The kept reminder with this id, taken out of the settings, or null when there is none.
     */
    static JSONObject take(int id) {
        JSONArray reminders = reminders();
        JSONArray left = new JSONArray();
        JSONObject taken = null;
        for (int i = 0; i < reminders.length(); i++) {
            JSONObject reminder = reminders.optJSONObject(i);
            if (reminder.optInt("id") == id)
                taken = reminder;
            else
                left.put(reminder);
        }
        Statics.getSettings().edit().putString(REMINDERS_KEY, left.toString()).apply();
        return taken;
    }

    private static void setAlarm(JSONObject reminder) {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(context, ReminderReceiver.class).putExtra(ReminderReceiver.EXTRA_ID, reminder.optInt("id"));
        PendingIntent alarm = PendingIntent.getBroadcast(context, reminder.optInt("id"), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, reminder.optLong("at"), alarm);
    }
}
