/*
 * Holds one good in a listing: name, code, vehicle, two prices, guarantee flag and brand. Gson
 * reads it from JSON, or code builds it through the seven-argument constructor, and it can be
 * passed on by Java serialization.
 */
package ir.landatix.isaco.models.parts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodItem implements Serializable {
    private static final long serialVersionUID = 3826362427805993064L;

    @Expose @SerializedName("Price") private String price;
    @Expose @SerializedName("GoodName") private String goodName;
    @Expose @SerializedName("GoodCode") private String goodCode;
    @Expose @SerializedName("VehicleName") private String vehicleName;
    @Expose @SerializedName("HasGaranty") private String hasGaranty;
    @Expose @SerializedName("MainPrice") private String mainPrice;
    /**
     * The brand comes from the JSON key NAME_CONT, not from a key named brand.
     */
    @Expose @SerializedName("NAME_CONT") private String brand;

    public GoodItem() {
    }

    public String getBrand() {
        return brand;
    }

    public String getGoodCode() {
        return goodCode;
    }

    public String getGoodName() {
        return goodName;
    }

    public String getHasGaranty() {
        return hasGaranty;
    }

    public String getMainPrice() {
        return mainPrice;
    }

    public String getPrice() {
        // String.valueOf turns a null price into the four-letter text null, so unlike the other
        // getters this one never returns null.
        return String.valueOf(price);
    }

    public String getVehicleName() {
        return vehicleName;
    }

    /**
     * The arguments come in a different order from the field declarations, with name and code
     * first and price fourth. Swapping two String arguments still compiles but stores the wrong
     * values.
     */
    public GoodItem(String goodName, String goodCode, String vehicleName, String price, String hasGaranty, String mainPrice, String brand) {

        this.goodName = goodName;
        this.goodCode = goodCode;
        this.vehicleName = vehicleName;
        this.price = price;
        this.hasGaranty = hasGaranty;
        this.mainPrice = mainPrice;
        this.brand = brand;
    }
}
