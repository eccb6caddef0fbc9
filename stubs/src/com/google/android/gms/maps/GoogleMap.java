// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (Play services' renderer, not
// rebuilt): keeps the markers, the camera and the info-window adapter in memory and draws nothing.
// A camera update takes effect at once; the move-started listener hears of it then, the camera-idle
// listener afterwards (posted to the main thread), and once when it is set, as the real map reports
// the camera idle after loading. My-location hands on to android.location.LocationManager: its
// fixes feed getMyLocation and the my-location listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Told of a tap on a marker; true consumes it. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told of a tap on the map where no marker is. */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** Builds the view of a marker's info window. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Told of each new my-location fix. */
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private final UiSettings uiSettings = new UiSettings();
    private boolean trafficEnabled;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;
    private Location myLocation;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private LocationListener locationListener;
    Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        marker.onMap = markers;
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Stand-in only (no such member in Play services): a tap on the marker, as the user makes it. */
    public void tap(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
            marker.showInfoWindow();
    }

    /** Stand-in only (no such member in Play services): a tap on the map at the point. */
    public void tap(LatLng point) {
        if (mapClickListener != null)
            mapClickListener.onMapClick(point);
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        if (cameraMoveStartedListener != null)
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        cameraIdle();
    }

    private void cameraIdle() {
        handler.post(() -> {
            if (cameraIdleListener != null)
                cameraIdleListener.onCameraIdle();
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
        cameraIdle();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /** Follows the device's location providers while enabled (needs a location permission). */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && locationListener == null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    if (myLocationChangeListener != null)
                        myLocationChangeListener.onMyLocationChange(location);
                }
            };
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            }
        } else if (!enabled && locationListener != null) {
            manager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    public boolean isMyLocationEnabled() {
        return locationListener != null;
    }

    /** The last fix while my-location is enabled, else null. */
    public Location getMyLocation() {
        return locationListener == null ? null : myLocation;
    }

    /** Stand-in only (no such member in Play services): the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
