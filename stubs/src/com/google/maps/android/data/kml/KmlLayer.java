// Stand-in for Google Maps' utility library, com.google.maps.android.data.kml.KmlLayer (Play
// services' renderer, not rebuilt): reads the KML resource's placemarks (name and coordinates)
// into memory and draws nothing; the layer is on the map between addLayerToMap and
// removeLayerFromMap.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmlLayer {

    private final List<String> placemarks = new ArrayList<>();
    private boolean onMap;

    public KmlLayer(GoogleMap map, int resourceId, Context context) throws XmlPullParserException, IOException {
        try (InputStream stream = context.getResources().openRawResource(resourceId)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                if ("name".equals(parser.getName()))
                    name = parser.nextText();
                else if ("coordinates".equals(parser.getName()))
                    placemarks.add(name + " " + parser.nextText().trim());
            }
        }
    }

    public void addLayerToMap() {
        onMap = true;
    }

    public void removeLayerFromMap() {
        onMap = false;
    }

    public boolean isLayerOnMap() {
        return onMap;
    }

    /** Stand-in only: each placemark read, as "name coordinates". */
    public List<String> getPlacemarks() {
        return placemarks;
    }
}
