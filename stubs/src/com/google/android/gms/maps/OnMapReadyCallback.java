// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (Play services'
// renderer, not rebuilt): told once the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
