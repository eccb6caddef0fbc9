// Stand-in for the Mapbox Maps SDK's LocationComponent (a native map renderer, not rebuilt): the
// device's location on the map. Its location engine (the default one unless given) feeds the last
// known location while the component is enabled and the map started; in a tracking camera mode
// each new location moves the camera there. Set up once: a later activation only changes the
// engine, as in the SDK.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationComponent {

    /** CameraMode.NONE, TRACKING, TRACKING_COMPASS, TRACKING_GPS, TRACKING_GPS_NORTH */
    private static final int NONE = 8, TRACKING = 24, TRACKING_COMPASS = 32, TRACKING_GPS = 34, TRACKING_GPS_NORTH = 36;
    /** RenderMode.NORMAL */
    private static final int NORMAL = 18;

    private final Context context;
    private final MapboxMap map;
    private boolean initialized;
    private boolean enabled;
    private boolean started;
    private boolean updating;
    private int cameraMode = NONE;
    private int renderMode = NORMAL;
    private LocationComponentOptions options;
    private LocationEngine locationEngine;
    private Location lastLocation;

    private final LocationEngineCallback<LocationEngineResult> callback = new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
            Location location = result.getLastLocation();
            if (location == null || !enabled)
                return;
            lastLocation = location;
            // Only the target follows the fix here, with a jump; the SDK's tracking modes animate
            // and also set the bearing by mode (compass, GPS course or north), which this stub
            // leaves as it was.
            if (cameraMode == TRACKING || cameraMode == TRACKING_COMPASS || cameraMode == TRACKING_GPS
                    || cameraMode == TRACKING_GPS_NORTH)
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }

        @Override
        public void onFailure(Exception exception) {
        }
    };

    public LocationComponent(Context context, MapboxMap map) {
        this.context = context;
        this.map = map;
    }

    public void activateLocationComponent(LocationComponentActivationOptions activationOptions) {
        if (!initialized) {
            initialized = true;
            options = activationOptions.locationComponentOptions() != null
                    ? activationOptions.locationComponentOptions() : new LocationComponentOptions(true);
        }
        LocationEngine engine = activationOptions.locationEngine();
        if (engine == null && activationOptions.useDefaultLocationEngine())
            engine = LocationEngineProvider.getBestLocationEngine(context);
        setLocationEngine(engine);
    }

    private void checkActivationState() {
        if (!initialized)
            throw new IllegalStateException("The LocationComponent has to be activated with one of the "
                    + "LocationComponent#activateLocationComponent overloads before any other methods are invoked.");
    }

    public boolean isLocationComponentActivated() {
        return initialized;
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        checkActivationState();
        enabled = isEnabled;
        updateEngine();
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setCameraMode(int cameraMode) {
        checkActivationState();
        this.cameraMode = cameraMode;
        if (lastLocation != null)
            callback.onSuccess(LocationEngineResult.create(lastLocation));
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setRenderMode(int renderMode) {
        checkActivationState();
        // The mode is only stored and nothing is drawn, unlike the SDK, which renders the location
        // puck in this mode.
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public LocationComponentOptions getLocationComponentOptions() {
        checkActivationState();
        return options;
    }

    public void setLocationEngine(LocationEngine engine) {
        if (locationEngine != null && updating)
            locationEngine.removeLocationUpdates(callback);
        updating = false;
        locationEngine = engine;
        updateEngine();
    }

    public LocationEngine getLocationEngine() {
        return locationEngine;
    }

    public Location getLastKnownLocation() {
        return lastLocation;
    }

    @SuppressWarnings("MissingPermission")
    private void updateEngine() {
        boolean wanted = enabled && started && locationEngine != null;
        if (wanted && !updating) {
            updating = true;
            locationEngine.requestLocationUpdates(new LocationEngineRequest.Builder(1000)
                    .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY).build(), callback, Looper.getMainLooper());
            locationEngine.getLastLocation(callback);
        } else if (!wanted && updating) {
            updating = false;
            locationEngine.removeLocationUpdates(callback);
        }
    }

    /** The map's onStart. */
    public void onStart() {
        started = true;
        if (initialized)
            updateEngine();
    }

    /** The map's onStop. */
    public void onStop() {
        started = false;
        if (initialized)
            updateEngine();
    }
}
