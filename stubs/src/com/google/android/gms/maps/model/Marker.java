// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (Play services' renderer, not
// rebuilt): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {

    private static int nextId;

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final boolean visible;
    private boolean infoWindowShown;
    private final String id = "m" + nextId++;
    private BitmapDescriptor icon;
    private Object tag;
    /** Stand-in only: the markers of the map it is on, set by the map. */
    public java.util.List<Marker> onMap;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        visible = options.isVisible();
        icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Leaves the onMap list only, if set; the real Marker vanishes from the screen.
     */
    public void remove() {
        if (onMap != null)
            onMap.remove(this);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets a flag only; the real Marker opens the window on screen.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
