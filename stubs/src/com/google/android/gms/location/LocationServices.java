// Stand-in for Google Play services' LocationServices (a host program on the phone, not rebuilt).
// The settings check hands on to Android's LocationManager: the requests are satisfied when the
// providers they need are on (GPS for high accuracy, else GPS or network); if not, the status
// asks for resolution, which opens the device's location settings. The fused provider's last
// location: see FusedLocationProviderClient; FusedLocationApi is the older form of the same.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = (client, request) -> {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean satisfied = true;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? !gps
                    : locationRequest.getPriority() != LocationRequest.PRIORITY_NO_POWER && !gps && !network)
                satisfied = false;
        }
        Status status = satisfied ? new Status(Status.SUCCESS)
                : new Status(Status.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return new PendingResult<>(new LocationSettingsResult(status));
    };
}
