// Stand-in for the Mapbox annotation plugin's SymbolManager (over a native map renderer, not
// rebuilt): the settings the app gives it, kept in memory, and its symbols, kept as the features
// of a GeoJSON source it adds to the style ("mapbox-android-symbol-source"), as the plugin does.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SymbolManager {

    public static final String SOURCE_ID = "mapbox-android-symbol-source";

    private final MapboxMap map;
    private final Map<Long, Symbol> symbols = new LinkedHashMap<>();
    private GeoJsonSource source;
    private long nextId;
    private Boolean iconAllowOverlap;
    private Float[] iconTranslate;
    private String iconTranslateAnchor;
    private boolean destroyed;

    /**
     * Unlike the plugin, which adds its source and symbol layer here, this constructor adds
     * nothing, so symbols are kept but never reach the style.
     */
    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.map = mapboxMap;
    }

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style, String belowLayerId, GeoJsonOptions geoJsonOptions) {
        this(mapView, mapboxMap, style);
        source = new GeoJsonSource(SOURCE_ID);
        style.addSource(source);
    }

    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(nextId++, options);
        symbols.put(symbol.getId(), symbol);
        updateSource();
        return symbol;
    }

    public void update(Symbol symbol) {
        symbols.put(symbol.getId(), symbol);
        updateSource();
    }

    private void updateSource() {
        if (source == null)
            return;
        List<Feature> features = new ArrayList<>();
        for (Symbol symbol : symbols.values())
            features.add(symbol.toFeature());
        source.setGeoJson(FeatureCollection.fromFeatures(features));
    }

    public void setIconAllowOverlap(Boolean value) {
        iconAllowOverlap = value;
    }

    public Boolean getIconAllowOverlap() {
        return iconAllowOverlap;
    }

    public void setIconTranslate(Float[] value) {
        iconTranslate = value;
    }

    public Float[] getIconTranslate() {
        return iconTranslate;
    }

    public void setIconTranslateAnchor(String value) {
        iconTranslateAnchor = value;
    }

    public String getIconTranslateAnchor() {
        return iconTranslateAnchor;
    }

    /**
     * The plugin removes its layer and source here; this stub only sets the flag.
     */
    public void onDestroy() {
        destroyed = true;
    }
}
