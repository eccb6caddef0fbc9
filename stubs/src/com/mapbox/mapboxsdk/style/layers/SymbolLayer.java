// Stand-in for the Mapbox Maps SDK's SymbolLayer (a native map renderer, not rebuilt): icons
// (and texts) drawn at the points of a source.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class SymbolLayer extends Layer {

    private final String sourceId;
    private Expression filter;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public SymbolLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    /**
     * Gives back the very Expression that was set, where the SDK rebuilds a new one from the
     * renderer's copy of the filter.
     */
    public Expression getFilter() {
        return filter;
    }

    public PropertyValue<String> getIconImage() {
        Object value = getPropertyValue("icon-image");
        return new PropertyValue<>("icon-image", value == null ? null : String.valueOf(value));
    }

    public PropertyValue<Float> getIconSize() {
        Object value = getPropertyValue("icon-size");
        return new PropertyValue<>("icon-size", value == null ? 1f : (Float) value);
    }
}
