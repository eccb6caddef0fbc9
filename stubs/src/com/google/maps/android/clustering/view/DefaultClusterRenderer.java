// Stand-in for Google Maps' utility library, DefaultClusterRenderer (Play services' renderer, not
// rebuilt): replaces the markers it put on the map last time with one marker per lone item (title
// and snippet from the item, then onBeforeClusterItemRendered and onClusterItemRendered) and one
// per group of several items, titled with their count.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

public class DefaultClusterRenderer<T extends ClusterItem> {

    private final GoogleMap map;
    private final List<Marker> rendered = new ArrayList<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    /** Stand-in only: called by the ClusterManager with the groups of items to draw. */
    public void render(List<List<T>> groups) {
        for (Marker marker : rendered)
            marker.remove();
        rendered.clear();
        for (List<T> group : groups) {
            if (group.size() == 1) {
                T item = group.get(0);
                MarkerOptions options = new MarkerOptions().position(item.getPosition())
                        .title(item.getTitle()).snippet(item.getSnippet());
                onBeforeClusterItemRendered(item, options);
                Marker marker = map.addMarker(options);
                onClusterItemRendered(item, marker);
                rendered.add(marker);
            } else {
                double lat = 0, lng = 0;
                for (T item : group) {
                    lat += item.getPosition().latitude / group.size();
                    lng += item.getPosition().longitude / group.size();
                }
                rendered.add(map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(String.valueOf(group.size()))));
            }
        }
    }
}
