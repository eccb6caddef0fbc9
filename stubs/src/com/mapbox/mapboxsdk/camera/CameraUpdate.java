// Stand-in for the Mapbox Maps SDK's CameraUpdate (a native map renderer, not rebuilt).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
