package shared.app.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers the screens share: dialogs, logging, the reply's data row, version and device
 * details, the loading overlay and the keyboard.
 */
public class UiUtils {

    /**
     * Shows the dialog unless the screen is gone or going.
     */
    public static void showDialog(Activity activity, Dialog dialog) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            dialog.show();
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * The first row of the reply's Data array, or an empty object when there is none.
     */
    public static JSONObject extractData(JSONObject result) {
        JSONArray data = result.optJSONArray("Data");
        JSONObject row = data == null ? null : data.optJSONObject(0);
        return row == null ? new JSONObject() : row;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Makes the loading overlay take the touches, so the views behind it stay untouched.
     */
    public static void prepareLoadingView(View loadingView) {
        loadingView.setClickable(true);
        loadingView.setOnClickListener(v -> {
        });
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True for text that has the form of an email address (name@host.tld).
     */
    public static boolean isValidEmail(String email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The Persian (Jalali) date, e.g. "1403/01/05".
     */
    public static String formatDate(Date date) {
        JalaliDateValue jalali = new JalaliDateValue(date);
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", jalali.year, jalali.month, jalali.day);
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * The newest last-known location of any enabled provider, or null without a permission or
     * a fix.
     */
    public static Location getLastLocation(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    /**
     * The (Gregorian) date the server's turn calls take, e.g. "2024/03/25".
     */
    public static String formatServerDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(date);
    }

    /**
     * Opens the dialer with the number.
     */
    public static void callPhone(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setImage(Context context, ImageView imageView, int drawableRes) {
        imageView.setImageDrawable(ContextCompat.getDrawable(context, drawableRes));
    }

    public static void logEvent(String tag, String event) {
        Log.i(tag, String.valueOf(event));
    }

    /**
     * The view drawn at its own (unconstrained) size.
     */
    public static Bitmap viewToBitmap(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static float toDegrees(float radians) {
        return (float) Math.toDegrees(radians);
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Asks for those of the permissions that are not granted yet (request code 0), if any.
     */
    public static void requestPermissions(Activity activity, String... permissions) {
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String permission : permissions)
            if (activity.checkSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        if (!missing.isEmpty())
            activity.requestPermissions(missing.toArray(new String[0]), 0);
    }

    /**
     * Logs a value the screens print while they work (web results, scanned codes).
     */
    public static void print(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Groups the digits of a whole number by thousands, e.g. "1500000" gives "1,500,000"; text
     * that is not a whole number is returned as it is.
     */
    public static String formatNumber(String number) {
        try {
            return String.format(Locale.ENGLISH, "%,d", Long.parseLong(number.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return number;
        }
    }

    /**
     * An amount of money as shown to the user: digits grouped by thousands.
     */
    public static String formatPrice(String price) {
        return formatNumber(price);
    }

    /**
     * True when the GPS location provider is on.
     */
    public static boolean isGpsEnabled(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The (Gregorian) date and time the road-side help calls take, e.g. "2024-03-25 14:30:00".
     */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).format(date);
    }

    /**
     * Reads a date and time written by formatDateTime.
     */
    public static Date parseDateTime(String text) throws java.text.ParseException {
        if (text == null)
            throw new java.text.ParseException("no date", 0);
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).parse(text);
    }

    /**
     * The Persian (Jalali) date to show, with the time when asked, e.g. "1403/01/05 14:30".
     */
    public static String formatDisplayDate(Date date, boolean withTime) {
        return formatDate(date) + (withTime ? new SimpleDateFormat(" HH:mm", Locale.ENGLISH).format(date) : "");
    }
}
