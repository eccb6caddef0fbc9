// Stand-in for the Mapbox annotation plugin's SymbolManager (over a native map renderer, not
// rebuilt): the settings the app gives it, kept in memory.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class SymbolManager {

    private final MapboxMap map;
    private Boolean iconAllowOverlap;
    private Float[] iconTranslate;
    private String iconTranslateAnchor;
    private boolean destroyed;

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.map = mapboxMap;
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

    public void onDestroy() {
        destroyed = true;
    }
}
