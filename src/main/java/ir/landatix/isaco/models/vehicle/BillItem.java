/*
 * Holds three strings read by Gson from the URL, DrcdExtDte and DrcdDealerSeq keys, exposed
 * through getters and carried between components as a Parcelable.
 */
package ir.landatix.isaco.models.vehicle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BillItem implements Serializable, Parcelable {

    /**
     * A serialized BillItem is only read back while this identifier matches.
     */
    private static final long serialVersionUID = -487712705966420848L;

    @Expose
    @SerializedName("URL")
    private String url;

    @Expose
    @SerializedName("DrcdExtDte")
    private String date;

    @Expose
    @SerializedName("DrcdDealerSeq")
    private String cardNumber;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order is date, cardNumber, url, not the declaration order; the private
        // constructor reads the same order, and both must change together or the strings land in
        // the wrong fields.
        dest.writeValue(date);
        dest.writeValue(cardNumber);
        dest.writeValue(url);
    }

    public static final Parcelable.Creator<BillItem> CREATOR = new Parcelable.Creator<BillItem>() {
        @Override
        public BillItem createFromParcel(Parcel in) {
            return new BillItem(in);
        }

        @Override
        public BillItem[] newArray(int size) {
            return new BillItem[size];
        }
    };

    /**
     * Private, so unpacking from a Parcel goes only through CREATOR.
     */
    private BillItem(Parcel in) {
        date = (String) in.readValue(String.class.getClassLoader());
        cardNumber = (String) in.readValue(String.class.getClassLoader());
        url = (String) in.readValue(String.class.getClassLoader());
    }

    public BillItem() {
    }
}
