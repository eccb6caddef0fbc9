// Stand-in for the Mapbox Maps SDK's Layer (a native map renderer, not rebuilt): a style layer
// with its properties kept in memory.
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values)
            properties.put(value.name, value);
    }

    /** "visible" unless set to "none". */
    public PropertyValue<String> getVisibility() {
        PropertyValue<?> value = properties.get("visibility");
        return new PropertyValue<>("visibility", value == null ? "visible" : String.valueOf(value.value));
    }

    /** The value of a property, or null when it was never set. */
    public Object getPropertyValue(String name) {
        PropertyValue<?> value = properties.get(name);
        return value == null ? null : value.value;
    }
}
