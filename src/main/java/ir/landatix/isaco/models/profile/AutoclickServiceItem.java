/*
 * Holds one line of a service request: an id, a database id, a title and an integer value. Gson
 * reads it from JSON. It is written into and read out of a Parcel element by element when
 * AutoclickServiceHistory parcels its service list. writeToParcel and the protected constructor
 * handle the four fields in the same order, and CREATOR connects that constructor to Android's
 * unparceling. The class is also Serializable, so the parent record can be Java-serialized with
 * its list.
 */
package ir.landatix.isaco.models.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AutoclickServiceItem implements Serializable, Parcelable
{

    @Expose @SerializedName("Id")
    private Integer id;
    @Expose @SerializedName("IdDb")
    private Integer idDb;
    @Expose @SerializedName("Title")
    private String title;
    @Expose @SerializedName("Value")
    private Integer value;
    private static final long serialVersionUID = -1326072222030687104L;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(idDb);
        dest.writeValue(title);
        dest.writeValue(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected AutoclickServiceItem(Parcel in) {
        this.id = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.idDb = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.title = ((String) in.readValue((String.class.getClassLoader())));
        this.value = ((Integer) in.readValue((Integer.class.getClassLoader())));
    }

    public static final Parcelable.Creator<AutoclickServiceItem> CREATOR = new Parcelable.Creator<AutoclickServiceItem>() {
        @Override
        public AutoclickServiceItem createFromParcel(Parcel source) {
            return new AutoclickServiceItem(source);
        }

        @Override
        public AutoclickServiceItem[] newArray(int size) {
            return new AutoclickServiceItem[size];
        }
    };
    /**
     * Used by Gson; all four fields start null.
     */
    public AutoclickServiceItem(){}

}
