/*
 * Collects one history record together with its list of ZaldatoPart lines. The record is filled
 * either by Gson from JSON or by code through the setters, and passed on by Java serialization.
 * Several fields, such as qsCode and partPrice, have neither a getter nor a setter, so within this
 * class only Gson reflection or deserialization gives them a value.
 */
package ir.landatix.isaco.models.profile;

import com.google.gson.annotations.SerializedName;

import ir.landatix.isaco.models.parts.ZaldatoPart;

import java.io.Serializable;
import java.util.ArrayList;

public class AutoClickZaldatoHistory implements Serializable {
    private String ZaldatoId;
    private String qsRequestCode;
    private String title;
    private String type;
    private String rescuerName;
    private String brandName;
    private String numberPlates;
    private String qsDate;
    private String qsCode;
    private String chassisNumber;
    private String state;
    private String endDate;
    private String partPrice;
    private String partActivityPrice;
    /**
     * Starts as an empty list, so the record holds a non-null list until setList or Gson replaces
     * it. setList stores the given list object itself, so later changes the caller makes to that
     * list show up here.
     */
    @SerializedName("list") private ArrayList<ZaldatoPart> list = new ArrayList<>();

    public String getBrandName() {
        return brandName;
    }

    public String getZaldatoId() {
        return ZaldatoId;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getRescuerName() {
        return rescuerName;
    }

    public String getQsDate() {
        return qsDate;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setChassisNumber(String chassisNumber) {
        this.chassisNumber = chassisNumber;
    }

    public void setZaldatoId(String zaldatoId) {
        ZaldatoId = zaldatoId;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setList(ArrayList<ZaldatoPart> list) {
        this.list = list;
    }

    public void setRescuerName(String rescuerName) {
        // The argument must not be null, because equals is called on it. When it is the
        // four-letter text null it is replaced by a fixed placeholder label; otherwise it is
        // stored as given.
        this.rescuerName = rescuerName.equals("null") ? "بدون سرویس کار" : rescuerName;
    }

    public void setQsDate(String qsDate) {
        this.qsDate = qsDate;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setNumberPlates(String numberPlates) {
        this.numberPlates = numberPlates;
    }
}
