/*
 * Carries one reported vehicle problem as eight immutable strings and passes it between Android
 * components as a Parcelable. The Parcel constructor reads back in exactly the order writeToParcel
 * writes, so any field added must be written and read at the same position in both.
 */
package ir.landatix.isaco.models.vehicle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A problem of the vehicle reported with a booked turn: the turn's tracking code, the user's
 * description and the code and title of the chosen entry of each of the three problem levels. The
 * codes go to /SaveIrads as FaultG1..FaultG3.
 */
public class TurnIrad implements Parcelable {

    private final String trackingCode;
    private final String faultDesc;
    private final String firstLayerCode;
    private final String secondLayerCode;
    private final String thirdLayerCode;
    private final String firstLayerTitle;
    private final String secondLayerTitle;
    private final String thirdLayerTitle;

    public TurnIrad(String trackingCode, String faultDesc, String firstLayerCode, String secondLayerCode,
                    String thirdLayerCode, String firstLayerTitle, String secondLayerTitle, String thirdLayerTitle) {
        this.trackingCode = trackingCode;
        this.faultDesc = faultDesc;
        this.firstLayerCode = firstLayerCode;
        this.secondLayerCode = secondLayerCode;
        this.thirdLayerCode = thirdLayerCode;
        this.firstLayerTitle = firstLayerTitle;
        this.secondLayerTitle = secondLayerTitle;
        this.thirdLayerTitle = thirdLayerTitle;
    }

    /**
     * Java evaluates arguments left to right, so the eight readString calls take the fields in the
     * order they were written.
     */
    private TurnIrad(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString());
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public String getFaultDesc() {
        return faultDesc;
    }

    /**
     * The FaultG names give the level codes under the keys /SaveIrads uses; getThirdLayerCode
     * returns the same value as getFaultG3.
     */
    public String getFaultG1() {
        return firstLayerCode;
    }

    public String getFaultG2() {
        return secondLayerCode;
    }

    public String getFaultG3() {
        return thirdLayerCode;
    }

    public String getThirdLayerCode() {
        return thirdLayerCode;
    }

    /**
     * The chosen entries' titles from the first level down, e.g. "Engine › Cooling › Leak".
     */
    public String getTitlePath() {
        // A null title is joined as the text "null", e.g. "Engine › null › Leak".
        return firstLayerTitle + " › " + secondLayerTitle + " › " + thirdLayerTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackingCode);
        dest.writeString(faultDesc);
        dest.writeString(firstLayerCode);
        dest.writeString(secondLayerCode);
        dest.writeString(thirdLayerCode);
        dest.writeString(firstLayerTitle);
        dest.writeString(secondLayerTitle);
        dest.writeString(thirdLayerTitle);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable needs this field: the system uses CREATOR to rebuild single instances and arrays
     * on the receiving side.
     */
    public static final Creator<TurnIrad> CREATOR = new Creator<TurnIrad>() {
        @Override
        public TurnIrad createFromParcel(Parcel in) {
            return new TurnIrad(in);
        }

        @Override
        public TurnIrad[] newArray(int size) {
            return new TurnIrad[size];
        }
    };
}
