/*
 * Represents a fuel or gas station as both a Gson-mapped JSON record and an ActiveAndroid table
 * row, and serves it to Google Maps marker clustering as a ClusterItem. getPosition gives the
 * clustering library a Google LatLng, while toLatLng builds a Mapbox LatLng from the same boxed
 * coordinates. getTypeLabelRes maps the numeric type to a display string resource.
 */
package ir.landatix.isaco.models.agent;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.mapbox.mapboxsdk.geometry.LatLng;

import ir.landatix.isaco.R;

import java.io.Serializable;

public class Station extends Model implements Serializable, ClusterItem {

    private static final long serialVersionUID = 1171935786610152692L;

    @SerializedName(value = "CSTN_STN_NAME")
    @Expose
    @Column(name = "name")
    private String name;

    /**
     * These two are not persisted or read from JSON; they exist only to answer the ClusterItem
     * title and snippet calls.
     */
    private String mSnippet;
    private String mTitle;


    @SerializedName(value = "CSTN_STN_TYPE")
    @Expose
    @Column(name = "type")
    private Integer type;

    @SerializedName(value = "CSTN_STN_TYPE_MEANING")
    @Expose
    @Column(name = "typeDesc")
    private String typeDesc;

    /**
     * Longitude is unique with REPLACE on conflict, so saving a station with exactly the same
     * longitude as a stored one replaces that row.
     */
    @SerializedName(value = "CSTN_STN_LON")
    @Expose
    @Column(name = "lon", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private Double lon;

    @SerializedName(value = "CSTN_STN_LAT")
    @Expose
    @Column(name = "lat")
    private Double lat;

    public String getLatLonText() {
        return lat + "," + lon;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getPosition() {
        return new com.google.android.gms.maps.model.LatLng(lat, lon);
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    public Integer getType() {
        return type;
    }

    // String resource for the station type: 5 is CNG, 6 is fuel, anything else a plain station.
    public int getTypeLabelRes() {
        // Switching on the boxed type unboxes it, so a null type throws NullPointerException. Any
        // other value, for example 3, falls past both cases to the plain station label.
        switch (type) {
            case 5:
                return R.string.station_cng;
            case 6:
                return R.string.station_fuel;
        }
        return R.string.station;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a Mapbox LatLng, unlike getPosition's Google one; a null lat or lon throws
     * NullPointerException here as well.
     */
    public LatLng toLatLng() {
        return new LatLng(this.lat, this.lon);
    }

    public void setLat(final Double lat) {
        this.lat = lat;
    }

    public void setLon(final Double lon) {
        this.lon = lon;
    }

    public void setType(final Integer type) {
        this.type = type;
    }
}
