/*
 * Holds a stored location with an id, two coordinates and a text. Gson fills it from keys prefixed
 * with Adr, ActiveAndroid saves it as a table row through the @Column fields, and it is passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the four fields in the same order. toLatLng turns the coordinates into a Mapbox LatLng for map
 * use.
 */
package ir.landatix.isaco.models.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.Serializable;

public class Place extends Model implements Serializable, Parcelable {

    /**
     * Pins the serialization identifier, so a serialized Place is only read back while this value
     * matches.
     */
    private static final long serialVersionUID = 5500299957763357732L;

    @Column(name = "placeId")
    @Expose
    @SerializedName("AdrId")
    private Integer placeId;

    @Column(name = "lat")
    @Expose
    @SerializedName("AdrLat")
    private Double lat;

    @Column(name = "lng")
    @Expose
    @SerializedName("AdrLng")
    private Double lng;

    @Column(name = "desc")
    @Expose
    @SerializedName("AdrDesc")
    private String desc;

    public String getDesc() {
        return desc;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Integer getPlaceId() {
        return placeId;
    }

    /**
     * Unboxes both Doubles, so a Place whose lat or lng is null throws NullPointerException here.
     */
    public LatLng toLatLng() {
        return new LatLng(lat, lng);
    }

    protected Place(Parcel in) {
        // writeValue tags each value with its type, so a null field is written and read back as
        // null; the order here must match writeToParcel.
        placeId = (Integer) in.readValue(Integer.class.getClassLoader());
        lat = (Double) in.readValue(Double.class.getClassLoader());
        lng = (Double) in.readValue(Double.class.getClassLoader());
        desc = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(placeId);
        dest.writeValue(lat);
        dest.writeValue(lng);
        dest.writeValue(desc);
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Lets ActiveAndroid and Gson create an empty instance and then set its fields by reflection.
     */
    public Place() {
    }

    public Place(Integer placeId, Double lat, Double lng, String desc) {
        this.placeId = placeId;
        this.lat = lat;
        this.lng = lng;
        this.desc = desc;
    }
}
