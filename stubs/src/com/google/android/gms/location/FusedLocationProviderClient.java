// Stand-in for Google Play services' FusedLocationProviderClient (a host program on the phone, not
// rebuilt): the last location hands on to Android's LocationManager (the newest of the GPS and
// network providers' last fixes, or null); without the location permission the task fails.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return Task.forException(new SecurityException("no location permission"));
        return Task.forResult(newestFix(context));
    }

    /** The newest of the GPS and network providers' last fixes, or null. */
    static Location newestFix(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime()))
                best = fix;
        }
        return best;
    }
}
