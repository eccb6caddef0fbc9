// Stand-in for Google Maps' com.google.android.gms.maps.MapView (Play services' renderer, not
// rebuilt): a view that would hold a map; draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    public MapView(Context context) {
        super(context);
    }
}
