// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Play services'
// renderer, not rebuilt): the image a marker is drawn with, a resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in only: the bitmap it was made from, or null for a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
