// Stand-in for Mapbox core's LocationEngineProvider (the SDK's location part, not rebuilt): with
// no Play services the best engine is the one over Android's LocationManager (GPS and network
// providers), as in the SDK.
package com.mapbox.android.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class LocationEngineProvider {

    private LocationEngineProvider() {
    }

    public static LocationEngine getBestLocationEngine(Context context) {
        return new AndroidLocationEngine((LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    private static final class AndroidLocationEngine implements LocationEngine {

        private final LocationManager manager;
        private final Map<LocationEngineCallback<LocationEngineResult>, LocationListener> listeners = new HashMap<>();

        AndroidLocationEngine(LocationManager manager) {
            this.manager = manager;
        }

        @Override
        public void getLastLocation(LocationEngineCallback<LocationEngineResult> callback) throws SecurityException {
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            }
            if (best != null)
                callback.onSuccess(LocationEngineResult.create(best));
            else
                callback.onFailure(new Exception("Last location unavailable"));
        }

        @Override
        public void requestLocationUpdates(LocationEngineRequest request, LocationEngineCallback<LocationEngineResult> callback,
                                           Looper looper) throws SecurityException {
            removeLocationUpdates(callback);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onSuccess(LocationEngineResult.create(location));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            listeners.put(callback, listener);
            // Updates come from both GPS and network whatever the request's priority, while the
            // SDK's engine over LocationManager chooses its provider from the priority.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider))
                    manager.requestLocationUpdates(provider, request.getInterval(), request.getDisplacement(), listener, looper);
            }
        }

        @Override
        public void removeLocationUpdates(LocationEngineCallback<LocationEngineResult> callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null)
                manager.removeUpdates(listener);
        }
    }
}
