// Stand-in for the Mapbox Maps SDK's MapboxMap (a native map renderer, not rebuilt). It keeps the
// camera, the style with its sources, layers and images, and the listeners in memory and does
// what the SDK does with them, without drawing:
// - setStyle loads the style document over HTTP (off the main thread) and then calls back on the
//   main thread; a style URL's scheme and host are taken from the app's server address (the stub
//   server serves the style), its path kept. getStyle() is null until the style has loaded.
// - camera moves tell the move-started, move and idle listeners; an animation takes its duration
//   on the main looper, and a newer one cancels it.
// - queryRenderedFeatures finds the symbols of visible symbol layers whose icon (an image the
//   style holds, scaled by icon-size, placed by icon-anchor and icon-offset) lies under the point
//   or box in the view, topmost layer first, honouring the layer's filter.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.landatix.isaco.models.Statics;

public final class MapboxMap {

    private static final String TAG = "Mbgl-MapboxMap";
    private static final Pattern TOKEN = Pattern.compile("\\{([^}]+)\\}");

    private final MapView mapView;
    private final Handler handler;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final LocationComponent locationComponent;
    private final List<OnCameraIdleListener> idleListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveCanceledListener> canceledListeners = new CopyOnWriteArrayList<>();
    private final List<OnCameraMoveStartedListener> startedListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapClickListener> clickListeners = new CopyOnWriteArrayList<>();
    private final List<Style.OnStyleLoaded> styleCallbacks = new ArrayList<>();
    private CameraPosition camera = CameraPosition.DEFAULT;
    private boolean cameraMoved;
    private Runnable animation;
    private Style style;
    private boolean destroyed;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.handler = mapView.getMapHandler();
        this.projection = new Projection(this, mapView);
        this.locationComponent = new LocationComponent(mapView.getContext(), this);
    }

    // ------------------------------------------------------------------ style

    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        if (style != null)
            style.clear();
        Style loading = new Style(builder);
        style = loading;
        styleCallbacks.clear();
        if (callback != null)
            styleCallbacks.add(callback);
        String uri = builder.getUri();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            String json = null;
            try {
                json = download(uri);
            } catch (Exception e) {
                Log.e(TAG, "Failed to load style " + uri + ": " + e);
            }
            String loaded = json;
            handler.post(() -> {
                if (destroyed || style != loading || loaded == null)
                    return;
                loading.onDidFinishLoadingStyle(loaded);
                if (!cameraMoved)
                    applyStyleCamera(loaded);
                List<Style.OnStyleLoaded> callbacks = new ArrayList<>(styleCallbacks);
                styleCallbacks.clear();
                for (Style.OnStyleLoaded styleLoaded : callbacks)
                    styleLoaded.onStyleLoaded(loading);
            });
        });
    }

    public void setStyle(String url, Style.OnStyleLoaded callback) {
        setStyle(new Style.Builder().fromUri(url), callback);
    }

    /** The style, or null while it is loading. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    /** Calls back at once with a loaded style, else when the style being loaded has arrived. */
    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        if (style != null && style.isFullyLoaded())
            onStyleLoaded.onStyleLoaded(style);
        else
            styleCallbacks.add(onStyleLoaded);
    }

    /** The style URL fetched from the server address's scheme and host, with the URL's own path. */
    private static String download(String uri) throws Exception {
        URI named = new URI(uri);
        URI server = new URI(Statics.getServerAddress());
        String path = named.getRawPath() == null ? "" : named.getRawPath();
        String query = named.getRawQuery() == null ? "" : "?" + named.getRawQuery();
        String serverPath = server.getRawPath() == null ? "" : server.getRawPath().replaceAll("/$", "");
        URL url = new URL(server.getScheme() + "://" + server.getRawAuthority() + serverPath + path + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != 200)
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                String json = out.toString("UTF-8");
                new JSONObject(json);
                return json;
            }
        } finally {
            connection.disconnect();
        }
    }

    private void applyStyleCamera(String json) {
        try {
            JSONObject document = new JSONObject(json);
            JSONArray center = document.optJSONArray("center");
            // The SDK also takes the style's bearing and pitch when the camera hasn't been moved;
            // this stub sets both to 0 and keeps only the center and zoom.
            if (center != null && center.length() == 2)
                camera = new CameraPosition(new LatLng(center.getDouble(1), center.getDouble(0)),
                        document.optDouble("zoom", camera.zoom), 0, 0);
        } catch (Exception e) {
            Log.w(TAG, "style camera: " + e);
        }
    }

    // ------------------------------------------------------------------ camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition target = update.getCameraPosition(this);
        cancelAnimation();
        notifyMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION);
        camera = target;
        cameraMoved = true;
        for (OnCameraMoveListener listener : moveListeners)
            listener.onCameraMove();
        handler.post(this::notifyIdle);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 300);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        CameraPosition target = update.getCameraPosition(this);
        cancelAnimation();
        notifyMoveStarted(OnCameraMoveStartedListener.REASON_API_ANIMATION);
        // Unlike the SDK, which moves the camera frame by frame and calls the move listeners on
        // each frame, this stub leaves the camera at its start for the whole duration. It then
        // jumps to the target with one move call and one idle call, so getCameraPosition gives the
        // old position until the delay runs out.
        animation = () -> {
            animation = null;
            camera = target;
            cameraMoved = true;
            for (OnCameraMoveListener listener : moveListeners)
                listener.onCameraMove();
            notifyIdle();
        };
        handler.postDelayed(animation, durationMs);
    }

    private void cancelAnimation() {
        if (animation != null) {
            handler.removeCallbacks(animation);
            animation = null;
            for (OnCameraMoveCanceledListener listener : canceledListeners)
                listener.onCameraMoveCanceled();
        }
    }

    private void notifyMoveStarted(int reason) {
        for (OnCameraMoveStartedListener listener : startedListeners)
            listener.onCameraMoveStarted(reason);
    }

    private void notifyIdle() {
        if (destroyed)
            return;
        for (OnCameraIdleListener listener : idleListeners)
            listener.onCameraIdle();
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    // ------------------------------------------------------------------ listeners

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.remove(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListeners.add(listener);
    }

    public void removeOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListeners.remove(listener);
    }

    public void addOnCameraMoveCancelListener(OnCameraMoveCanceledListener listener) {
        canceledListeners.add(listener);
    }

    public void removeOnCameraMoveCancelListener(OnCameraMoveCanceledListener listener) {
        canceledListeners.remove(listener);
    }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        startedListeners.add(listener);
    }

    public void removeOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        startedListeners.remove(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        clickListeners.remove(listener);
    }

    /** A tap on the map view at this pixel. */
    void onTap(PointF pixel) {
        LatLng point = projection.fromScreenLocation(pixel);
        for (OnMapClickListener listener : clickListeners)
            if (listener.onMapClick(point))
                return;
    }

    // ------------------------------------------------------------------ rendered features

    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        return queryRenderedFeatures(new RectF(coordinates.x, coordinates.y, coordinates.x, coordinates.y), layerIds);
    }

    /**
     * Unlike the SDK, which searches every rendered layer type and both icons and text, this
     * counts only the icons of symbol layers fed by GeoJSON sources. It also ignores collision, so
     * fill, line and circle layers are never returned, and text-only symbols are never returned
     * either, while icons the SDK would hide are still returned.
     */
    public List<Feature> queryRenderedFeatures(RectF coordinates, String... layerIds) {
        List<Feature> found = new ArrayList<>();
        Style current = getStyle();
        if (current == null || mapView.getWidth() == 0 || mapView.getHeight() == 0)
            return found;
        List<String> wanted = layerIds == null || layerIds.length == 0 ? null : Arrays.asList(layerIds);
        List<Layer> layers = current.getLayers();
        float density = mapView.getResources().getDisplayMetrics().density;
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!(layer instanceof SymbolLayer) || (wanted != null && !wanted.contains(layer.getId()))
                    || "none".equals(layer.getVisibility().value))
                continue;
            SymbolLayer symbols = (SymbolLayer) layer;
            Source source = current.getSource(symbols.getSourceId());
            if (!(source instanceof GeoJsonSource))
                continue;
            for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(symbols.getFilter())) {
                if (!(feature.geometry() instanceof Point))
                    continue;
                RectF icon = iconBox(current, symbols, feature, density);
                if (icon != null && (RectF.intersects(icon, coordinates) || icon.contains(coordinates)))
                    found.add(Feature.fromGeometry(feature.geometry(),
                            feature.properties() == null ? null : feature.properties().deepCopy(), feature.id()));
            }
        }
        return found;
    }

    /** Where a symbol's icon lies in the view, or null when it isn't drawn. */
    private RectF iconBox(Style current, SymbolLayer layer, Feature feature, float density) {
        String name = layer.getIconImage().value;
        if (name == null)
            return null;
        Matcher token = TOKEN.matcher(name);
        StringBuffer resolved = new StringBuffer();
        while (token.find()) {
            JsonElement value = feature.properties() == null ? null : feature.properties().get(token.group(1));
            token.appendReplacement(resolved, Matcher.quoteReplacement(
                    value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString()));
        }
        token.appendTail(resolved);
        Bitmap image = current.getImage(resolved.toString());
        if (image == null)
            return null;
        Point point = (Point) feature.geometry();
        PointF at = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
        if (at.x < 0 || at.y < 0 || at.x > mapView.getWidth() || at.y > mapView.getHeight())
            return null;
        float size = layer.getIconSize().value;
        float width = image.getWidth() * size;
        float height = image.getHeight() * size;
        Object offset = layer.getPropertyValue("icon-offset");
        if (offset instanceof Float[] && ((Float[]) offset).length == 2) {
            at.x += ((Float[]) offset)[0] * size * density;
            at.y += ((Float[]) offset)[1] * size * density;
        }
        if ("bottom".equals(layer.getPropertyValue("icon-anchor")))
            return new RectF(at.x - width / 2, at.y - height, at.x + width / 2, at.y);
        // The SDK places icons by any of nine anchor positions and also applies icon-rotate and
        // icon-translate; here every anchor but bottom is treated as center, and rotation and
        // translation are ignored.
        return new RectF(at.x - width / 2, at.y - height / 2, at.x + width / 2, at.y + height / 2);
    }

    // ------------------------------------------------------------------ life cycle

    void onStart() {
        locationComponent.onStart();
    }

    void onStop() {
        locationComponent.onStop();
    }

    void onDestroy() {
        destroyed = true;
        cancelAnimation();
        locationComponent.onStop();
        if (style != null)
            style.clear();
        styleCallbacks.clear();
    }

    // ------------------------------------------------------------------ listener types

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;
        int REASON_API_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }
}
