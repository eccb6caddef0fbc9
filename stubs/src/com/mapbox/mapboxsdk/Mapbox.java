// Stand-in for the Mapbox Maps SDK's Mapbox (a native map renderer, not rebuilt): the SDK's
// one-time set-up with the application context and the access token.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {

    private static Mapbox instance;

    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null)
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static Context getApplicationContext() {
        return instance == null ? null : instance.context;
    }

    public static String getAccessToken() {
        return instance == null ? null : instance.accessToken;
    }
}
