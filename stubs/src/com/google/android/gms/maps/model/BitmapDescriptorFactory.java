// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory (Play
// services' renderer, not rebuilt).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(android.graphics.Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }
}
