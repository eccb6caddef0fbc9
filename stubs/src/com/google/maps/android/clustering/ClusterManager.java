// Stand-in for Google Maps' utility library, com.google.maps.android.clustering.ClusterManager
// (Play services' renderer, not rebuilt): keeps its items in memory (addItem may be called from any
// thread) and, each time the camera stops (it is the map's camera-idle listener) or cluster() is
// called, groups them by a grid of about 100 screen pixels at the camera's zoom and has its
// renderer put one marker on the map per lone item and one per group of several.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        synchronized (items) {
            items.add(item);
        }
    }

    public void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    public void cluster() {
        double cell = 360 / Math.pow(2, map.getCameraPosition().zoom) * 100 / 256;
        Map<String, List<T>> groups = new LinkedHashMap<>();
        synchronized (items) {
            for (T item : items) {
                String key = Math.floor(item.getPosition().latitude / cell) + ":" + Math.floor(item.getPosition().longitude / cell);
                if (!groups.containsKey(key))
                    groups.put(key, new ArrayList<>());
                groups.get(key).add(item);
            }
        }
        renderer.render(new ArrayList<>(groups.values()));
    }
}
