/*
 * Carries one service request record: request data, plate parts, prices, kilometers, state,
 * schedule texts and a list of AutoclickServiceItem lines. Gson reads it from JSON through the
 * no-argument constructor and fills the private fields by reflection; the class declares no
 * getters. The record moves between Android components by Parcel or by Java serialization.
 * writeToParcel and the protected Parcel constructor walk the same 29 fields in the same order,
 * with the service list handled by writeList and readList. CREATOR connects that constructor to
 * Android's unparceling.
 */
package ir.landatix.isaco.models.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutoclickServiceHistory implements Serializable, Parcelable
{

    @Expose @SerializedName("RequestId")
    private Integer requestId;
    @Expose @SerializedName("ServicerName")
    private String servicerName;
    @Expose @SerializedName("ReferDate")
    private String referDate;
    @Expose @SerializedName("ReferTime")
    private String referTime;
    @Expose @SerializedName("Pelak")
    private String pelak;
    @Expose @SerializedName("ThreeNumPelak")
    private String threeNumPelak;
    @Expose @SerializedName("FiveNumPelak")
    private String fiveNumPelak;
    @Expose @SerializedName("TotalPrice")
    private Integer totalPrice;
    @Expose @SerializedName("CarName")
    private String carName;
    @Expose @SerializedName("ChasisNumber")
    private String chasisNumber;
    @Expose @SerializedName("Kilometers")
    private Integer kilometers;
    @Expose @SerializedName("ServiceList")
    private List<AutoclickServiceItem> autoclickServiceItems = new ArrayList<AutoclickServiceItem>();
    @Expose @SerializedName("RequestState")
    private Integer requestState;
    @Expose @SerializedName("RequestStateName")
    private String requestStateName;
    @Expose @SerializedName("RequestDateString")
    private String requestDateString;
    @Expose @SerializedName("RequestDate")
    private String requestDate;
    @Expose @SerializedName("CancelStateId")
    private Integer cancelStateId;
    /**
     * Typed Object, so Gson stores whatever JSON value arrives here: null, a String, a Double for
     * any number, a Boolean, or a map or list for nested JSON. The same holds for the other Object
     * fields below.
     */
    @Expose @SerializedName("CancelStateString")
    private Object cancelStateString;
    @Expose @SerializedName("MobileNumber")
    private Object mobileNumber;
    @Expose @SerializedName("StartService")
    private Object startService;
    @Expose @SerializedName("StartServicestring")
    private String startServicestring;
    @Expose @SerializedName("EndService")
    private Object endService;
    @Expose @SerializedName("EndServicestring")
    private String endServicestring;
    @Expose @SerializedName("AgentCode")
    private Integer agentCode;
    @Expose @SerializedName("CityName")
    private Object cityName;
    @Expose @SerializedName("DriverScore")
    private Integer driverScore;
    @Expose @SerializedName("DriverScoreDes")
    private Object driverScoreDes;
    @Expose @SerializedName("ProvinceCode")
    private Object provinceCode;
    @Expose @SerializedName("CityCode")
    private Object cityCode;
    /**
     * Fixed version number for Java serialization. The AutoclickServiceItem objects in the list
     * are serialized along with this record, which is why that class is Serializable as well.
     */
    private static final long serialVersionUID = -1475995105358502739L;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values go out in field declaration order. The constructor below must read them in this
        // same order, since a Parcel keeps no names.
        dest.writeValue(requestId);
        dest.writeValue(servicerName);
        dest.writeValue(referDate);
        dest.writeValue(referTime);
        dest.writeValue(pelak);
        dest.writeValue(threeNumPelak);
        dest.writeValue(fiveNumPelak);
        dest.writeValue(totalPrice);
        dest.writeValue(carName);
        dest.writeValue(chasisNumber);
        dest.writeValue(kilometers);
        // writeList stores the list size and then each element through writeValue, which writes
        // each AutoclickServiceItem as a Parcelable together with its class name.
        dest.writeList(autoclickServiceItems);
        dest.writeValue(requestState);
        dest.writeValue(requestStateName);
        dest.writeValue(requestDateString);
        dest.writeValue(requestDate);
        dest.writeValue(cancelStateId);
        // writeValue picks an encoding from the runtime type of each Object field. Whatever Gson
        // stored there, such as a String or a Double, is written with its own type tag and read
        // back as that type.
        dest.writeValue(cancelStateString);
        dest.writeValue(mobileNumber);
        dest.writeValue(startService);
        dest.writeValue(startServicestring);
        dest.writeValue(endService);
        dest.writeValue(endServicestring);
        dest.writeValue(agentCode);
        dest.writeValue(cityName);
        dest.writeValue(driverScore);
        dest.writeValue(driverScoreDes);
        dest.writeValue(provinceCode);
        dest.writeValue(cityCode);
    }

    @Override
    public int describeContents() {
        // Zero, because nothing here holds a file descriptor.
        return 0;
    }

    protected AutoclickServiceHistory(Parcel in) {
        this.requestId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.servicerName = ((String) in.readValue((String.class.getClassLoader())));
        this.referDate = ((String) in.readValue((String.class.getClassLoader())));
        this.referTime = ((String) in.readValue((String.class.getClassLoader())));
        this.pelak = ((String) in.readValue((String.class.getClassLoader())));
        this.threeNumPelak = ((String) in.readValue((String.class.getClassLoader())));
        this.fiveNumPelak = ((String) in.readValue((String.class.getClassLoader())));
        this.totalPrice = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.carName = ((String) in.readValue((String.class.getClassLoader())));
        this.chasisNumber = ((String) in.readValue((String.class.getClassLoader())));
        this.kilometers = ((Integer) in.readValue((Integer.class.getClassLoader())));
        // readList appends into the existing list rather than replacing it. The elements are
        // rebuilt through AutoclickServiceItem.CREATOR, which is found with that class's loader.
        in.readList(this.autoclickServiceItems, (AutoclickServiceItem.class.getClassLoader()));
        this.requestState = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.requestStateName = ((String) in.readValue((String.class.getClassLoader())));
        this.requestDateString = ((String) in.readValue((String.class.getClassLoader())));
        this.requestDate = ((String) in.readValue((String.class.getClassLoader())));
        this.cancelStateId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        // Object.class comes from the bootstrap loader, so the loader given is null. readValue
        // still returns the built-in type that was written for these fields, for example a Double
        // for a number Gson parsed.
        this.cancelStateString = ((Object) in.readValue((Object.class.getClassLoader())));
        this.mobileNumber = ((Object) in.readValue((Object.class.getClassLoader())));
        this.startService = ((Object) in.readValue((Object.class.getClassLoader())));
        this.startServicestring = ((String) in.readValue((String.class.getClassLoader())));
        this.endService = ((Object) in.readValue((Object.class.getClassLoader())));
        this.endServicestring = ((String) in.readValue((String.class.getClassLoader())));
        this.agentCode = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.cityName = ((Object) in.readValue((Object.class.getClassLoader())));
        this.driverScore = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.driverScoreDes = ((Object) in.readValue((Object.class.getClassLoader())));
        this.provinceCode = ((Object) in.readValue((Object.class.getClassLoader())));
        this.cityCode = ((Object) in.readValue((Object.class.getClassLoader())));
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<AutoclickServiceHistory> CREATOR = new Parcelable.Creator<AutoclickServiceHistory>() {
        @Override
        public AutoclickServiceHistory createFromParcel(Parcel source) {
            return new AutoclickServiceHistory(source);
        }

        @Override
        public AutoclickServiceHistory[] newArray(int size) {
            return new AutoclickServiceHistory[size];
        }
    };
    /**
     * Used by Gson. The service list starts empty and every other field starts null.
     */
    public AutoclickServiceHistory(){}
}
