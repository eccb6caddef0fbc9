// Stand-in for the Mapbox Maps SDK's GeoJsonOptions (a native map renderer, not rebuilt): the
// options of a GeoJSON source, kept as in the SDK under their style-spec names.
package com.mapbox.mapboxsdk.style.sources;

import java.util.HashMap;

public class GeoJsonOptions extends HashMap<String, Object> {

    public GeoJsonOptions withTolerance(float tolerance) {
        put("tolerance", tolerance);
        return this;
    }
}
