/*
 * Holds a card number and an expiry date string read by Gson from the PAN and EXPIRE_DATE keys,
 * and carries both through a Parcel in that order.
 */
package ir.landatix.isaco.models.vehicle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IKCOCard implements Serializable, Parcelable {

    private static final long serialVersionUID = 332116588422317020L;

    @Expose
    @SerializedName("PAN")
    private String cardNumber;

    @Expose
    @SerializedName("EXPIRE_DATE")
    private String expireDate;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpireDate() {
        return expireDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // cardNumber first, then expireDate; the Parcel constructor reads the same order, and
        // reversing one side would swap the two values silently.
        dest.writeValue(cardNumber);
        dest.writeValue(expireDate);
    }

    public static final Parcelable.Creator<IKCOCard> CREATOR = new Parcelable.Creator<IKCOCard>() {
        @Override
        public IKCOCard createFromParcel(Parcel in) {
            return new IKCOCard(in);
        }

        @Override
        public IKCOCard[] newArray(int size) {
            return new IKCOCard[size];
        }
    };

    /**
     * CREATOR calls this to rebuild a card from a Parcel.
     */
    protected IKCOCard(Parcel in) {
        cardNumber = (String) in.readValue(String.class.getClassLoader());
        expireDate = (String) in.readValue(String.class.getClassLoader());
    }

    public IKCOCard() {
    }
}
