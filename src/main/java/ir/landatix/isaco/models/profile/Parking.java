/*
 * Represents a saved location with latitude, longitude, description and address title. It is an
 * ActiveAndroid Model stored under the listed column names, read from JSON by Gson, and passed
 * between components by Parcel or Java serialization. writeToParcel and the private Parcel
 * constructor handle the four fields in the same order. Values kept by the Model superclass are
 * not written, so an instance rebuilt from a parcel carries only these four.
 */
package ir.landatix.isaco.models.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Parking extends Model implements Parcelable, Serializable
{
    @Column(name = "lat") @Expose @SerializedName("AdrLat")
    private Double lat;
    @Column(name = "lng") @Expose @SerializedName("AdrLng")
    private Double lng;
    @Column(name = "desc") @Expose @SerializedName("AdrDesc")
    private String desc;
    /**
     * The title field takes the JSON key address and the column address. It starts as an empty
     * string rather than null.
     */
    @Column(name = "address") @Expose @SerializedName("address")
    private String title = "";

    public String getDesc() {
        return desc;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The coordinates go through writeValue, so a null Double is kept. The two strings use
        // writeString, which also keeps null, and the constructor must read them with readString
        // at the same positions.
        dest.writeValue(lat);
        dest.writeValue(lng);
        dest.writeString(desc);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Parking(Parcel in) {
        this.lat = ((Double) in.readValue((Double.class.getClassLoader())));
        this.lng = ((Double) in.readValue((Double.class.getClassLoader())));
        this.desc = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<Parking> CREATOR = new Parcelable.Creator<Parking>() {
        @Override
        public Parking createFromParcel(Parcel source) {
            return new Parking(source);
        }

        @Override
        public Parking[] newArray(int size) {
            return new Parking[size];
        }
    };
    /**
     * Needed by ActiveAndroid and Gson to create instances; title starts empty and the other
     * fields start null.
     */
    public Parking(){}
}
