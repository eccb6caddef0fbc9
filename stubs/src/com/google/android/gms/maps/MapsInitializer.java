// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer (Play services' renderer,
// not rebuilt): readies the maps API before a map is used; the in-memory maps need nothing, so it
// reports success (ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
