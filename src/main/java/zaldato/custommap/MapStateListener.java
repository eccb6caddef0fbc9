/*
 * Combines the camera callbacks of a GoogleMap with the touch callbacks of a TouchableMapFragment
 * into four events, using two flags. Settled fires when the camera goes idle with no finger down,
 * or when the finger lifts while the camera is not moving. This means it follows whichever of the
 * drag and the camera motion ends last.
 */
package zaldato.custommap;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Tells when the user touches and releases the map, and when the camera starts moving
 * (unsettled) and comes to rest with no finger on the map (settled).
 */
public abstract class MapStateListener {

    private boolean mapTouched;
    private boolean cameraMoving;

    /**
     * Replaces any camera-move-started or camera-idle listener already set on the map, and the
     * fragment's touch listener. The fragment's view must already exist, because setTouchListener
     * goes through the wrapper created in onCreateView.
     */
    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                cameraMoving = true;
                onMapUnsettled();
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                cameraMoving = false;
                if (!mapTouched) onMapSettled();
            }
        });
        touchableMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() {
                // Set before the callback, so onCameraIdle holds back settled while the finger is
                // still down.
                mapTouched = true;
                onMapTouched();
            }

            @Override
            public void onRelease() {
                mapTouched = false;
                onMapReleased();
                if (!cameraMoving) onMapSettled();
            }
        });
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
