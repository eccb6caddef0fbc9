package ir.landatix.isaco.models.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A car group of the part price lists (a /V1/GetCars row): its code and name.
 */
public class CarGroup {

    @Expose
    @SerializedName("WVM_WVM")
    private String code;

    @Expose
    @SerializedName("WVM_DES")
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
