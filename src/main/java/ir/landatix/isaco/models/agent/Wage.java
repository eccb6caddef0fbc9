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

    // Adds 1000 to the price and truncates the result to a multiple of 1000.
    public String getRoundedPrice() {
        // parseInt throws NumberFormatException on null, decimals, or grouped digits such as
        // "1,200".
        int priceInt = Integer.parseInt(price);
        priceInt = priceInt + 1000;
        // For example, "12345" becomes 13345 and then 13000, "12000" gives 13000, and "999"
        // becomes 1999 and then 1000.
        priceInt = priceInt - (priceInt % 1000);
        return String.valueOf(priceInt);
    }
}
