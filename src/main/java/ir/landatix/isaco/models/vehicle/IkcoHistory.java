/*
 * Holds one record of fourteen values read by Gson from keys that end in Field, and passes it
 * between components as a Parcelable. Every field is a boxed type, so a key missing from the JSON
 * leaves null, and writeValue and readValue keep that null through a Parcel. writeToParcel and the
 * Parcel constructor walk the fields in declaration order, so a new field must be added at the
 * same place in both. Only five fields have getters; the other nine are still written to and read
 * from the Parcel.
 */
package ir.landatix.isaco.models.vehicle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IkcoHistory implements Serializable, Parcelable {

    /**
     * A serialized IkcoHistory is only read back while this identifier matches.
     */
    private static final long serialVersionUID = -5210050606291501520L;

    @Expose
    @SerializedName("amtField")
    private Integer amtField;

    @Expose
    @SerializedName("card_typeField")
    private String cardTypeField;

    @Expose
    @SerializedName("i_nField")
    private String iNField;

    @Expose
    @SerializedName("lifecycleField")
    private Integer lifecycleField;

    @Expose
    @SerializedName("msg_kindField")
    private String msgKindField;

    @Expose
    @SerializedName("msg_typeField")
    private String msgTypeField;

    @Expose
    @SerializedName("panField")
    private String panField;

    @Expose
    @SerializedName("posField")
    private Integer posField;

    @Expose
    @SerializedName("recive_dtField")
    private String reciveDtField;

    /**
     * Boxed Boolean rather than boolean, so an absent key stays null instead of becoming false.
     */
    @Expose
    @SerializedName("recive_dtFieldSpecified")
    private Boolean reciveDtFieldSpecified;

    @Expose
    @SerializedName("rrnField")
    private String rrnField;

    @Expose
    @SerializedName("rscodeField")
    private String rscodeField;

    @Expose
    @SerializedName("seq_centerField")
    private String seqCenterField;

    @Expose
    @SerializedName("shopField")
    private Integer shopField;

    /**
     * Returns null when the JSON lacked amtField; a caller that unboxes it to int must check for
     * null first.
     */
    public Integer getAmtField() {
        return amtField;
    }

    public String getMsgTypeField() {
        return msgTypeField;
    }

    /**
     * Null when posField was absent, with the same unboxing caution as the other Integer getters.
     */
    public Integer getPosField() {
        return posField;
    }

    public String getReciveDtField() {
        return reciveDtField;
    }

    public Integer getShopField() {
        return shopField;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in declaration order; the Parcel constructor must read in this same order.
        dest.writeValue(amtField);
        dest.writeValue(cardTypeField);
        dest.writeValue(iNField);
        dest.writeValue(lifecycleField);
        dest.writeValue(msgKindField);
        dest.writeValue(msgTypeField);
        dest.writeValue(panField);
        dest.writeValue(posField);
        dest.writeValue(reciveDtField);
        dest.writeValue(reciveDtFieldSpecified);
        dest.writeValue(rrnField);
        dest.writeValue(rscodeField);
        dest.writeValue(seqCenterField);
        dest.writeValue(shopField);
    }

    public static final Parcelable.Creator<IkcoHistory> CREATOR = new Parcelable.Creator<IkcoHistory>() {
        @Override
        public IkcoHistory createFromParcel(Parcel in) {
            return new IkcoHistory(in);
        }

        @Override
        public IkcoHistory[] newArray(int size) {
            return new IkcoHistory[size];
        }
    };

    /**
     * Each readValue result is cast to the type of its field, so reading out of order fails
     * loudly: a String arriving where amtField expects an Integer throws ClassCastException.
     */
    protected IkcoHistory(Parcel in) {
        amtField = (Integer) in.readValue(Integer.class.getClassLoader());
        cardTypeField = (String) in.readValue(String.class.getClassLoader());
        iNField = (String) in.readValue(String.class.getClassLoader());
        lifecycleField = (Integer) in.readValue(Integer.class.getClassLoader());
        msgKindField = (String) in.readValue(String.class.getClassLoader());
        msgTypeField = (String) in.readValue(String.class.getClassLoader());
        panField = (String) in.readValue(String.class.getClassLoader());
        posField = (Integer) in.readValue(Integer.class.getClassLoader());
        reciveDtField = (String) in.readValue(String.class.getClassLoader());
        reciveDtFieldSpecified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        rrnField = (String) in.readValue(String.class.getClassLoader());
        rscodeField = (String) in.readValue(String.class.getClassLoader());
        seqCenterField = (String) in.readValue(String.class.getClassLoader());
        shopField = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public IkcoHistory() {
    }
}
