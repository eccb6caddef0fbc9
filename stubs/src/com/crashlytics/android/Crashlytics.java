// Stand-in for Crashlytics (Google's crash-report service, not rebuilt): the user id is logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
        Log.i("Crashlytics", "user " + identifier);
    }
}
