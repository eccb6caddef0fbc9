package ir.landatix.isaco.services;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import ir.landatix.isaco.models.Statics;
import shared.app.core.network.ApiRequest;

/**
 * Sends the app's usage reports (sign-up, login, shares, calls, visits) to the server.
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

    /**
     * Reports that the user refreshed a view of their vehicle's records (the fines list).
     */
    public void refresh() {
        report("Refresh", "", Statics.getMobileNumber());
    }
}
