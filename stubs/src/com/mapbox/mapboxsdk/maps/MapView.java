// Stand-in for the Mapbox Maps SDK's MapView (a native map renderer, not rebuilt): the view that
// holds a map. It draws nothing; the map (camera, style, sources, layers) is kept in memory by
// MapboxMap. As in the SDK, it needs Mapbox.getInstance first, the map is handed to
// getMapAsync's callbacks once it is ready (after onCreate, on the main thread), and a tap (a
// touch that doesn't move) reaches the map's click listeners with the point under the finger.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.Mapbox;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> readyCallbacks = new ArrayList<>();
    private MapboxMap mapboxMap;
    private boolean ready;
    private boolean destroyed;
    private boolean started;
    private boolean resumed;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode() && !Mapbox.hasInstance())
            throw new IllegalStateException("Using MapView requires calling Mapbox.getInstance(Context context, "
                    + "String accessToken) before inflating or creating the view.");
        setWillNotDraw(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        mapboxMap = new MapboxMap(this);
        handler.post(() -> {
            if (destroyed)
                return;
            ready = true;
            List<OnMapReadyCallback> callbacks = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks)
                callback.onMapReady(mapboxMap);
        });
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (ready)
            callback.onMapReady(mapboxMap);
        else
            readyCallbacks.add(callback);
    }

    public void onStart() {
        started = true;
        if (mapboxMap != null)
            mapboxMap.onStart();
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
        if (mapboxMap != null)
            mapboxMap.onStop();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mapboxMap != null)
            outState.putDouble("mapbox_cameraZoom", mapboxMap.getCameraPosition().zoom);
    }

    public void onDestroy() {
        destroyed = true;
        readyCallbacks.clear();
        handler.removeCallbacksAndMessages(null);
        if (mapboxMap != null)
            mapboxMap.onDestroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    boolean isStarted() {
        return started;
    }

    boolean isResumed() {
        return resumed;
    }

    Handler getMapHandler() {
        return handler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mapboxMap == null || !ready || destroyed)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop)
                    mapboxMap.onTap(new PointF(event.getX(), event.getY()));
                return true;
            default:
                return true;
        }
    }
}
