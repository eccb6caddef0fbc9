/*
 * Holds one score entry: an id, a state type, a description, points added, points removed and a
 * date text. Gson reads it from JSON under the keys in the SerializedName annotations, and it
 * moves between Android components by Parcel or Java serialization. The Column annotations give a
 * database column name for each field. writeToParcel and the protected Parcel constructor process
 * the six fields in the same order.
 */
package ir.landatix.isaco.models.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IkcoScore implements Serializable, Parcelable
{

    @Column(name = "scoreId") @Expose @SerializedName("DtamTam")
    private Integer scoreId;
    @Column(name = "stateType") @Expose @SerializedName("DtamDratRat")
    private Integer stateType;
    @Column(name = "description") @Expose @SerializedName("DtamDsc")
    private String description;
    @Column(name = "incPoint") @Expose @SerializedName("DtamIncCreditP")
    private Integer incPoint;
    @Column(name = "decPoint") @Expose @SerializedName("DtamDecCreditP")
    private Integer decPoint;
    @Column(name = "dateTime") @Expose @SerializedName("DtamDte")
    private String dateTime;
    private static final long serialVersionUID = 2497790133741509627L;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(scoreId);
        dest.writeValue(stateType);
        dest.writeValue(description);
        dest.writeValue(incPoint);
        dest.writeValue(decPoint);
        dest.writeValue(dateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads back in the order written above. All six values are boxed, so null points or dates
     * survive the round trip.
     */
    protected IkcoScore(Parcel in) {
        this.scoreId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.stateType = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.description = ((String) in.readValue((String.class.getClassLoader())));
        this.incPoint = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.decPoint = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.dateTime = ((String) in.readValue((String.class.getClassLoader())));
    }

    public static final Parcelable.Creator<IkcoScore> CREATOR = new Parcelable.Creator<IkcoScore>() {
        @Override
        public IkcoScore createFromParcel(Parcel source) {
            return new IkcoScore(source);
        }

        @Override
        public IkcoScore[] newArray(int size) {
            return new IkcoScore[size];
        }
    };

    public String getDateTime() {
        return dateTime;
    }

    public Integer getDecPoint() {
        // A null value becomes 0, so callers can unbox or add the result without a null check. For
        // example, a record whose JSON had no DtamDecCreditP value reports 0.
        return decPoint == null? 0: decPoint;
    }

    public String getDescription() {
        return description;
    }

    public Integer getIncPoint() {
        // Unlike getDecPoint, this returns null when the value is missing, so unboxing the result
        // to int throws NullPointerException.
        return incPoint;
    }

    public IkcoScore() {}
}
