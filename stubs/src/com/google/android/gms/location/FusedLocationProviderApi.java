// Stand-in for Google Play services' FusedLocationProviderApi (LocationServices.FusedLocationApi,
// a host program on the phone, not rebuilt): hands on to Android's LocationManager. The last
// location is the newest of the GPS and network providers' last fixes, or null; updates come
// from every enabled provider, at most once per the request's fastest interval. Without the
// location permission Android's LocationManager throws SecurityException, as Play services does.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return FusedLocationProviderClient.newestFix(client.getContext());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, request.getFastestInterval(), 0,
                    (android.location.LocationListener) listener::onLocationChanged, Looper.getMainLooper());
        }
    }
}
