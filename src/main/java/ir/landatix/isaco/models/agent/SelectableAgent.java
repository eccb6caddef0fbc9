/*
 * Holds one agent's free appointment slot as shown for selection, with the coordinates as doubles
 * and the rest mostly as strings, all read from capitalized JSON keys. It moves between components
 * by Java serialization or as a Parcelable. The Parcel constructor and writeToParcel list the
 * fields in the same order, which differs from the declaration order. setLatLng takes a Mapbox
 * LatLng, and getLatLonText turns the stored coordinates back into text.
 */
package ir.landatix.isaco.models.agent;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.Serializable;

public class SelectableAgent implements Serializable, Parcelable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible class
     * changes; a different value makes earlier streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -9086143203315117558L;

    @Expose
    @SerializedName(value = "AgentCode")
    private String agentCode;

    @Expose
    @SerializedName(value = "AgentName")
    private String agentName;

    /**
     * These are primitive doubles, so a JSON record without Lat or Lng leaves them at 0.0 instead
     * of null.
     */
    @Expose
    @SerializedName(value = "Lat")
    private double agentLat;

    @Expose
    @SerializedName(value = "Lng")
    private double agentLon;

    @Expose
    @SerializedName(value = "Address")
    private String address;

    @Expose
    @SerializedName(value = "FreeDate")
    private String date;

    @Expose
    @SerializedName(value = "FreeDay")
    private String day;

    @Expose
    @SerializedName(value = "StartReception1")
    private String startReception1;

    @Expose
    @SerializedName(value = "EndReception1")
    private String endReception1;

    @Expose
    @SerializedName(value = "StartReception2")
    private String startReception2;

    @Expose
    @SerializedName(value = "EndReception2")
    private String endReception2;


    @Expose
    @SerializedName(value = "StartTime1")
    private String startTime1;

    @Expose
    @SerializedName(value = "EndTime1")
    private String endTime1;


    @Expose
    @SerializedName(value = "StartTime2")
    private String startTime2;


    @Expose
    @SerializedName(value = "EndTime2")
    private String endTime2;


    @Expose
    @SerializedName(value = "Status")
    private String status;

    @Expose
    @SerializedName(value = "Phone")
    private String phone;

    @Expose
    @SerializedName(value = "AgentDegree")
    private String agentDegree;

    @Expose
    @SerializedName(value = "TotalCp")
    private String totalCp;

    @Expose
    @SerializedName(value = "RemainCp")
    private String remainCp;

    /**
     * Unlike the other keys, this one is matched in lower camel case exactly as written.
     */
    @Expose
    @SerializedName(value = "stateTypeString")
    private String stateTypeString;

    /**
     * Starts as "0", so an instance built through the no-arg constructor counts as not long-shift
     * when DinfLongshift is absent.
     */
    @Expose
    @SerializedName(value = "DinfLongshift")
    private String longShift = "0";

    public String getAddress() {
        return address;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public String getAgentDegree() {
        return agentDegree;
    }

    public double getAgentLat() {
        return agentLat;
    }

    public double getAgentLon() {
        return agentLon;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getEndReception1() {
        return endReception1;
    }

    public String getEndReception2() {
        return endReception2;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Concatenates the two doubles; for example, 35.7 and 51.4 give "35.7,51.4".
     */
    public String getLatLonText() {
        return agentLat + "," + agentLon;
    }

    public String getStartReception1() {
        return startReception1;
    }

    public String getStartReception2() {
        return startReception2;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The hours of a turn in the agent's first shift (StartTime1/EndTime1), e.g. "08:00".
     */
    public String getShiftOneStartTime() {
        return startTime1;
    }

    public String getShiftOneEndTime() {
        return endTime1;
    }

    /**
     * The hours of a turn in the agent's second shift (StartTime2/EndTime2).
     */
    public String getShiftTwoStartTime() {
        return startTime2;
    }

    public String getShiftTwoEndTime() {
        return endTime2;
    }

    /**
     * The raw long-shift flag ("1" = long shift), as the turn-agent map draws and sets it.
     */
    public String getLongShift() {
        return longShift;
    }

    public void setLongShift(final String longShift) {
        this.longShift = longShift;
    }

    public boolean isLongShift() {
        // The null check comes first, so a null flag gives false instead of throwing; only the
        // exact string "1" gives true.
        return (longShift != null) && longShift.equals("1");
    }

    /**
     * latLng must be non-null. Both coordinates are overwritten together, so getLatLonText and the
     * parceled values follow the new position.
     */
    public void setLatLng(final LatLng latLng) {
        this.agentLat = latLng.getLatitude();
        this.agentLon = latLng.getLongitude();
    }


    /**
     * The write order puts endReception2 after remainCp, away from its declaration. The Parcel
     * constructor reads in this same order, so any change must be made on both sides.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(agentCode);
        dest.writeValue(agentName);
        dest.writeValue(phone);
        dest.writeValue(status);
        dest.writeValue(address);
        dest.writeValue(date);
        dest.writeValue(day);
        dest.writeValue(startReception1);
        dest.writeValue(endReception1);
        dest.writeValue(startReception2);
        dest.writeValue(agentDegree);
        dest.writeValue(totalCp);
        dest.writeValue(remainCp);
        dest.writeValue(endReception2);
        dest.writeValue(startTime1);
        dest.writeValue(endTime1);
        dest.writeValue(startTime2);
        dest.writeValue(endTime2);
        // The doubles are boxed to Double by writeValue, which tags them so readValue returns
        // Double values.
        dest.writeValue(agentLat);
        dest.writeValue(agentLon);
        dest.writeValue(stateTypeString);
        dest.writeValue(longShift);
    }

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SelectableAgent> CREATOR = new Parcelable.Creator<SelectableAgent>() {
        @Override
        public SelectableAgent createFromParcel(final Parcel in) {
            return new SelectableAgent(in);
        }

        @Override
        public SelectableAgent[] newArray(final int size) {
            return new SelectableAgent[size];
        }
    };

    /**
     * Private, so this path is reached only through CREATOR.createFromParcel. Each read matches
     * one writeValue in writeToParcel, in the same position.
     */
    private SelectableAgent(final Parcel in) {
        agentCode = (String) in.readValue(String.class.getClassLoader());
        agentName = (String) in.readValue(String.class.getClassLoader());
        phone = (String) in.readValue(String.class.getClassLoader());
        status = (String) in.readValue(String.class.getClassLoader());
        address = (String) in.readValue(String.class.getClassLoader());
        date = (String) in.readValue(String.class.getClassLoader());
        day = (String) in.readValue(String.class.getClassLoader());
        startReception1 = (String) in.readValue(String.class.getClassLoader());
        endReception1 = (String) in.readValue(String.class.getClassLoader());
        startReception2 = (String) in.readValue(String.class.getClassLoader());
        agentDegree = (String) in.readValue(String.class.getClassLoader());
        totalCp = (String) in.readValue(String.class.getClassLoader());
        remainCp = (String) in.readValue(String.class.getClassLoader());
        endReception2 = (String) in.readValue(String.class.getClassLoader());
        startTime1 = (String) in.readValue(String.class.getClassLoader());
        endTime1 = (String) in.readValue(String.class.getClassLoader());
        startTime2 = (String) in.readValue(String.class.getClassLoader());
        endTime2 = (String) in.readValue(String.class.getClassLoader());
        // readValue returns the boxed Double written earlier, and the cast unboxes it into the
        // primitive field; the class loader argument does not matter for this built-in type.
        agentLat = (Double) in.readValue(String.class.getClassLoader());
        agentLon = (Double) in.readValue(String.class.getClassLoader());
        stateTypeString = (String) in.readValue(String.class.getClassLoader());
        longShift = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Gson uses this no-arg constructor when one exists, so JSON-built instances start with null
     * strings, 0.0 coordinates and longShift "0".
     */
    public SelectableAgent() {}

    @Override
    public int describeContents() {
        return 0;
    }
}
