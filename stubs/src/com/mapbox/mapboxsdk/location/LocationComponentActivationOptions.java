// Stand-in for the Mapbox Maps SDK's LocationComponentActivationOptions (a native map renderer,
// not rebuilt).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {

    private final Context context;
    private final Style style;
    private final LocationEngine locationEngine;
    private final LocationComponentOptions locationComponentOptions;
    private final boolean useDefaultLocationEngine;

    private LocationComponentActivationOptions(Builder builder) {
        context = builder.context;
        style = builder.style;
        locationEngine = builder.locationEngine;
        locationComponentOptions = builder.locationComponentOptions;
        useDefaultLocationEngine = builder.useDefaultLocationEngine;
    }

    public static Builder builder(Context context, Style fullyLoadedMapStyle) {
        return new Builder(context, fullyLoadedMapStyle);
    }

    public Context context() {
        return context;
    }

    public Style style() {
        return style;
    }

    public LocationEngine locationEngine() {
        return locationEngine;
    }

    public LocationComponentOptions locationComponentOptions() {
        return locationComponentOptions;
    }

    public boolean useDefaultLocationEngine() {
        return useDefaultLocationEngine;
    }

    public static class Builder {
        private final Context context;
        private final Style style;
        private LocationEngine locationEngine;
        private LocationComponentOptions locationComponentOptions;
        private boolean useDefaultLocationEngine = true;

        public Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public Builder locationEngine(LocationEngine locationEngine) {
            this.locationEngine = locationEngine;
            return this;
        }

        public Builder locationComponentOptions(LocationComponentOptions options) {
            this.locationComponentOptions = options;
            return this;
        }

        public Builder useDefaultLocationEngine(boolean useDefaultLocationEngine) {
            this.useDefaultLocationEngine = useDefaultLocationEngine;
            return this;
        }

        public LocationComponentActivationOptions build() {
            // A null style gives IllegalArgumentException here and a null context passes, unlike
            // the SDK, which throws NullPointerException for either.
            if (style == null || !style.isFullyLoaded())
                throw new IllegalArgumentException("Style in LocationComponentActivationOptions isn't fully loaded. "
                        + "Wait for the map to fully load before passing the Style object to LocationComponentActivationOptions.");
            return new LocationComponentActivationOptions(this);
        }
    }
}
