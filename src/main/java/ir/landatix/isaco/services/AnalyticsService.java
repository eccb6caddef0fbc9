package ir.landatix.isaco.services;

import android.os.Bundle;

import ir.landatix.isaco.app.MyApplication;

/**
 * Reports what the user does to the app's analytics (MyApplication.analytics), as MasActivity
 * reports each screen: a search is logged as the event "search" with its "search_term".
 */
public class AnalyticsService {

    private static AnalyticsService instance;

    public static synchronized AnalyticsService getInstance() {
        if (instance == null)
            instance = new AnalyticsService();
        return instance;
    }

    public void logSearch(String query) {
        Bundle params = new Bundle();
        params.putString("search_term", query);
        MyApplication.analytics.logEvent("search", params);
    }
}
