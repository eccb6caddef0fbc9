package ir.landatix.isaco.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * One location fix, handed to the callback once: from the network provider when it is on (a
 * coarse fix comes quicker), else from GPS. The caller holds the location permission; with both
 * providers off nothing is asked.
 */
public class SingleShotLocationProvider {

    public interface LocationCallback {
        void onNewLocationAvailable(Location location);
    }

    @SuppressLint("MissingPermission")
    public static void request(Context context, final LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        else
            return;
        manager.requestSingleUpdate(criteria, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onNewLocationAvailable(location);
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
        }, Looper.getMainLooper());
    }
}
