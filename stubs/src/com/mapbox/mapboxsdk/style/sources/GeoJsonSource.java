// Stand-in for the Mapbox Maps SDK's GeoJsonSource (a native map renderer, not rebuilt): the
// features of a source kept in memory (GeoJSON types from the real mapbox-sdk-geojson).
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {

    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public GeoJsonSource(String id, Feature feature) {
        super(id);
        setGeoJson(feature);
    }

    public void setGeoJson(FeatureCollection collection) {
        List<Feature> list = collection == null ? null : collection.features();
        features = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void setGeoJson(Feature feature) {
        features = new ArrayList<>();
        if (feature != null)
            features.add(feature);
    }

    /** The features this source holds now that pass the filter (all with a null filter). */
    public List<Feature> querySourceFeatures(Expression filter) {
        List<Feature> out = new ArrayList<>();
        for (Feature feature : features)
            if (filter == null || Boolean.TRUE.equals(filter.evaluate(feature.properties())))
                out.add(feature);
        return out;
    }
}
