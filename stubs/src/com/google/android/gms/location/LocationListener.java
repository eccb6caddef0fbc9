// Stand-in for Google Play services' com.google.android.gms.location.LocationListener (a host
// program on the phone, not rebuilt): told of each fix the fused provider delivers.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
