// Stand-in for the Mapbox Maps SDK's OnMapReadyCallback (a native map renderer, not rebuilt).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
