package ir.landatix.isaco.models.agent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Wage implements Serializable {

    private static final long serialVersionUID = -4021791068409224791L;

    @Expose
    @SerializedName(value = "AgentCode")
    private Integer agentCode;

    @Expose
    @SerializedName(value = "ScusName")
    private String agentName;

    @Expose
    @SerializedName(value = "Price")
    private String price;

    @Expose
    @SerializedName(value = "GrprRpr")
    private String ojratCode;

    @Expose
    @SerializedName(value = "GrprDesc")
    private String ojratDescription;


    @Expose
    @SerializedName(value = "GctpDesc")
    private String carDescription;


    public String getAgentName() {
        return agentName;
    }

    public String getCarDescription() {
        return carDescription;
    }

    public String getOjratDescription() {

        return ojratDescription;
    }

    // Rounds the price up to a multiple of 1000: adds 999 and truncates, so only a remainder rounds up.
    public String getRoundedPrice() {
        // parseInt throws NumberFormatException on null, decimals, or grouped digits such as
        // "1,200".
        int priceInt = Integer.parseInt(price);
        priceInt = priceInt + 999;
        // For example, "12345" becomes 13344 and then 13000, "12000" stays 12000, and "999"
        // becomes 1998 and then 1000.
        priceInt = priceInt - (priceInt % 1000);
        return String.valueOf(priceInt);
    }
}
