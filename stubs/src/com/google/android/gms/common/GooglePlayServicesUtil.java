// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (the host
// program on the phone, not rebuilt): the services are always there, at this client version.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    /** The client library version this app is built against. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
