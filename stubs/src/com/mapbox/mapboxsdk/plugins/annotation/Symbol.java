// Stand-in for the Mapbox annotation plugin's Symbol (over a native map renderer, not rebuilt): a
// marker's point and icon; its SymbolManager shows a change after update(symbol).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;

public class Symbol {

    /**
     * Only these options are kept; the plugin's Symbol holds every icon and text property, with a
     * getter and setter for each.
     */
    private final long id;
    private final String iconImage;
    private final Float iconSize;
    private final Float symbolSortKey;
    private final boolean draggable;
    private Point geometry;

    Symbol(long id, SymbolOptions options) {
        this.id = id;
        iconImage = options.iconImage;
        iconSize = options.iconSize;
        symbolSortKey = options.symbolSortKey;
        draggable = options.draggable;
        geometry = Point.fromLngLat(options.latLng.getLongitude(), options.latLng.getLatitude());
    }

    public long getId() {
        return id;
    }

    public void setGeometry(Point geometry) {
        this.geometry = geometry;
    }

    Feature toFeature() {
        JsonObject properties = new JsonObject();
        properties.addProperty("id", id);
        properties.addProperty("icon-image", iconImage);
        if (iconSize != null)
            properties.addProperty("icon-size", iconSize);
        if (symbolSortKey != null)
            properties.addProperty("symbol-sort-key", symbolSortKey);
        properties.addProperty("is-draggable", draggable);
        return Feature.fromGeometry(geometry, properties);
    }
}
