// Stand-in for the Mapbox Maps SDK's LocationComponentOptions (a native map renderer, not
// rebuilt): how the device's location is drawn; only the defaults are used.
package com.mapbox.mapboxsdk.location;

public class LocationComponentOptions {

    private final boolean accuracyAnimationEnabled;

    LocationComponentOptions(boolean accuracyAnimationEnabled) {
        this.accuracyAnimationEnabled = accuracyAnimationEnabled;
    }

    public boolean accuracyAnimationEnabled() {
        return accuracyAnimationEnabled;
    }
}
