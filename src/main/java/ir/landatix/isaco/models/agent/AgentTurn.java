/*
 * Holds one agent's appointment-slot data as twenty strings, read from JSON keys of the same
 * names. It can move between Android components by Java serialization or as a Parcelable. The
 * Parcel constructor and writeToParcel must keep the same field order, because a Parcel stores
 * values by position only. The no-arg constructor leaves every field null for Gson or callers to
 * fill.
 */
package ir.landatix.isaco.models.agent;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgentTurn implements Serializable, Parcelable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable after compatible class
     * changes. Changing the value makes earlier streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7059773816694151344L;


    @Expose
    @SerializedName(value = "agentCode")
    private String agentCode;

    @Expose
    @SerializedName(value = "agentName")
    private String agentName;


    @Expose
    @SerializedName(value = "phone")
    private String phone;


    @Expose
    @SerializedName(value = "districtCode")
    private String districtCode;

    @Expose
    @SerializedName(value = "address")
    private String address;


    /**
     * Date, day and all the time and capacity fields are kept as the raw strings from JSON;
     * nothing in this class parses or checks them.
     */
    @Expose
    @SerializedName(value = "date")
    private String date;

    @Expose
    @SerializedName(value = "day")
    private String day;


    @Expose
    @SerializedName(value = "startTime1")
    private String startTime1;

    @Expose
    @SerializedName(value = "endTime1")
    private String endTime1;

    @Expose
    @SerializedName(value = "startReception1")
    private String startReception1;

    @Expose
    @SerializedName(value = "endReception1")
    private String endReception1;


    @Expose
    @SerializedName(value = "startTime2")
    private String startTime2;


    @Expose
    @SerializedName(value = "endTime2")
    private String endTime2;


    @Expose
    @SerializedName(value = "startReception2")
    private String startReception2;

    @Expose
    @SerializedName(value = "endReception2")
    private String endReception2;


    @Expose
    @SerializedName(value = "agentDegree")
    private String agentDegree;


    @Expose
    @SerializedName(value = "totalCp")
    private String totalCp;

    @Expose
    @SerializedName(value = "remainCp")
    private String remainCp;


    /**
     * The coordinates stay strings here, unlike the doubles in SelectableAgent, so a caller has to
     * parse them before placing the agent on a map.
     */
    @Expose
    @SerializedName(value = "agentLat")
    private String agentLat;

    @Expose
    @SerializedName(value = "agentLon")
    private String agentLon;




    /**
     * Reads the twenty values in exactly the order writeToParcel wrote them. Moving, adding or
     * removing a field on only one side shifts every later value into the wrong field, and a type
     * mismatch can throw ClassCastException at the cast.
     */
    protected AgentTurn(final Parcel in) {
        agentCode = (String) in.readValue(String.class.getClassLoader());
        agentName = (String) in.readValue(String.class.getClassLoader());
        phone = (String) in.readValue(String.class.getClassLoader());
        districtCode = (String) in.readValue(String.class.getClassLoader());
        address = (String) in.readValue(String.class.getClassLoader());
        date = (String) in.readValue(String.class.getClassLoader());
        day = (String) in.readValue(String.class.getClassLoader());
        startTime1 = (String) in.readValue(String.class.getClassLoader());
        endTime1 = (String) in.readValue(String.class.getClassLoader());
        startReception1 = (String) in.readValue(String.class.getClassLoader());
        endReception1 = (String) in.readValue(String.class.getClassLoader());
        startTime2 = (String) in.readValue(String.class.getClassLoader());
        endTime2 = (String) in.readValue(String.class.getClassLoader());
        startReception2 = (String) in.readValue(String.class.getClassLoader());
        endReception2 = (String) in.readValue(String.class.getClassLoader());
        agentDegree = (String) in.readValue(String.class.getClassLoader());
        totalCp = (String) in.readValue(String.class.getClassLoader());
        remainCp = (String) in.readValue(String.class.getClassLoader());
        agentLat = (String) in.readValue(String.class.getClassLoader());
        agentLon = (String) in.readValue(String.class.getClassLoader());

    }

    /**
     * writeValue writes a type tag before each value, so a null field comes back as null from
     * readValue instead of breaking the sequence.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(agentCode);
        dest.writeValue(agentName);
        dest.writeValue(phone);
        dest.writeValue(districtCode);
        dest.writeValue(address);
        dest.writeValue(date);
        dest.writeValue(day);
        dest.writeValue(startTime1);
        dest.writeValue(endTime1);
        dest.writeValue(startReception1);
        dest.writeValue(endReception1);
        dest.writeValue(startTime2);
        dest.writeValue(endTime2);
        dest.writeValue(startReception2);
        dest.writeValue(endReception2);
        dest.writeValue(agentDegree);
        dest.writeValue(totalCp);
        dest.writeValue(remainCp);
        dest.writeValue(agentLat);
        dest.writeValue(agentLon);
    }

    /**
     * Gson uses a no-arg constructor when one exists, so JSON-built instances start here with
     * every field null until their keys are read.
     */
    public AgentTurn() {}

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel; renaming it or making it non-static breaks unparceling.
     */
    public static final Parcelable.Creator<AgentTurn> CREATOR = new Parcelable.Creator<AgentTurn>() {
        @Override
        public AgentTurn createFromParcel(final Parcel in) {
            return new AgentTurn(in);
        }

        @Override
        public AgentTurn[] newArray(final int size) {
            // Returns an array of the requested size with every slot null, for Android to fill.
            return new AgentTurn[size];
        }
    };


}
