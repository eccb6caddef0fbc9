// Stand-in for Mapbox core's LocationEngineResult (the SDK's location part, not rebuilt).
package com.mapbox.android.core.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationEngineResult {

    private final List<Location> locations;

    private LocationEngineResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    public static LocationEngineResult create(Location location) {
        List<Location> locations = new ArrayList<>();
        if (location != null)
            locations.add(location);
        return new LocationEngineResult(locations);
    }

    public static LocationEngineResult create(List<Location> locations) {
        return new LocationEngineResult(locations == null ? new ArrayList<>() : new ArrayList<>(locations));
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
