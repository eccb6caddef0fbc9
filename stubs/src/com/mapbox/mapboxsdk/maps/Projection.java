// Stand-in for the Mapbox Maps SDK's Projection (a native map renderer, not rebuilt): Web
// Mercator between the map view's pixels and LatLng, for the camera kept in memory (512 dp tiles,
// the camera target at the view's centre, no tilt or bearing).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    private final MapboxMap map;
    private final MapView view;

    Projection(MapboxMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    private double worldSize() {
        return 512 * Math.pow(2, map.getCameraPosition().zoom) * view.getResources().getDisplayMetrics().density;
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize();
        return new PointF(
                (float) ((x(location.getLongitude()) - x(camera.target.getLongitude())) * size + view.getWidth() / 2.0),
                (float) ((y(location.getLatitude()) - y(camera.target.getLatitude())) * size + view.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize();
        double x = x(camera.target.getLongitude()) + (point.x - view.getWidth() / 2.0) / size;
        double y = y(camera.target.getLatitude()) + (point.y - view.getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
