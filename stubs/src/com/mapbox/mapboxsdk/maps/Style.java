// Stand-in for the Mapbox Maps SDK's Style (a native map renderer, not rebuilt): the loaded map
// style with its sources, layers and images kept in memory. As in the SDK, adding a source or
// layer whose id exists throws, a source a layer still uses can't be removed, and a style that a
// newer one replaced (or whose map is gone) refuses every call.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.util.Log;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {

    private static final String TAG = "Mbgl-Style";

    private final Builder builder;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private String json;
    private boolean fullyLoaded;

    Style(Builder builder) {
        this.builder = builder;
    }

    /** Called by the map when the style document has arrived. */
    void onDidFinishLoadingStyle(String json) {
        this.json = json;
        fullyLoaded = true;
    }

    /** Called by the map when a newer style replaces this one or the map is destroyed. */
    void clear() {
        fullyLoaded = false;
        sources.clear();
        layers.clear();
        images.clear();
    }

    private void validateState(String methodCall) {
        if (!fullyLoaded)
            throw new IllegalStateException(String.format("Calling %s when a newer style is loading/has loaded.", methodCall));
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public String getUri() {
        validateState("getUri");
        return builder.styleUri;
    }

    public String getJson() {
        validateState("getJson");
        return json;
    }

    public void addSource(Source source) {
        validateState("addSource");
        if (sources.containsKey(source.getId()))
            throw new CannotAddSourceException("Source " + source.getId() + " already exists");
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        validateState("getSource");
        return sources.get(id);
    }

    public List<Source> getSources() {
        validateState("getSources");
        return new ArrayList<>(sources.values());
    }

    public boolean removeSource(String sourceId) {
        validateState("removeSource");
        if (!sources.containsKey(sourceId))
            return false;
        for (Layer layer : layers) {
            if (layer instanceof SymbolLayer && sourceId.equals(((SymbolLayer) layer).getSourceId())) {
                Log.w(TAG, "Source '" + sourceId + "' is in use, cannot remove");
                return false;
            }
        }
        sources.remove(sourceId);
        return true;
    }

    public boolean removeSource(Source source) {
        return removeSource(source.getId());
    }

    public void addLayer(Layer layer) {
        validateState("addLayer");
        if (getLayer(layer.getId()) != null)
            throw new CannotAddLayerException("Layer " + layer.getId() + " already exists");
        layers.add(layer);
    }

    public Layer getLayer(String id) {
        validateState("getLayer");
        for (Layer layer : layers)
            if (layer.getId().equals(id))
                return layer;
        return null;
    }

    /** The layers from the bottom one to the top one. */
    public List<Layer> getLayers() {
        validateState("getLayers");
        return new ArrayList<>(layers);
    }

    public boolean removeLayer(String layerId) {
        validateState("removeLayer");
        Layer layer = getLayer(layerId);
        return layer != null && layers.remove(layer);
    }

    public void addImage(String name, Bitmap image) {
        validateState("addImage");
        images.put(name, image);
    }

    public void addImages(HashMap<String, Bitmap> images) {
        validateState("addImages");
        this.images.putAll(images);
    }

    public Bitmap getImage(String id) {
        validateState("getImage");
        return images.get(id);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {
        String styleUri;

        public Builder fromUri(String uri) {
            styleUri = uri;
            return this;
        }

        public Builder fromUrl(String url) {
            return fromUri(url);
        }

        public String getUri() {
            return styleUri;
        }
    }

    public static class CannotAddSourceException extends RuntimeException {
        public CannotAddSourceException(String message) {
            super(message);
        }
    }

    public static class CannotAddLayerException extends RuntimeException {
        public CannotAddLayerException(String message) {
            super(message);
        }
    }
}
