// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Play services'
// renderer, not rebuilt): the image a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
