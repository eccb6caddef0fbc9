/*
 * Holds one record read by Gson whose JSON keys differ from the field names, for example FirstName
 * into clientName, LastName into clientFamily and AgentId into agentCode. There are no setters and
 * no declared constructor, so values arrive only through deserialization, and each getter returns
 * null for a key the JSON lacked.
 */
package ir.landatix.isaco.models.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * تاریخچه نوبت دهی
 *
 */
public class TurnHistory implements Serializable {

    /**
     * A serialized TurnHistory is only read back while this identifier matches.
     */
    private static final long serialVersionUID = -5542623352451900341L;

    @Expose
    @SerializedName("AgentId")
    private Integer agentCode;

    @Expose
    @SerializedName("AgentName")
    private String agentName;

    @Expose
    @SerializedName("CarName")
    private String carName;

    @Expose
    @SerializedName("LastName")
    private String clientFamily;

    @Expose
    @SerializedName("FirstName")
    private String clientName;

    @Expose
    @SerializedName("TurnId")
    private Integer id;

    @Expose
    @SerializedName("TurnDate")
    private String turnDate;

    /**
     * TurnSt fills this Integer while TurnState fills the String below; swapping the keys would
     * make Gson read the state text into an Integer and throw JsonSyntaxException if that text is
     * not a number.
     */
    @Expose
    @SerializedName("TurnSt")
    private Integer turnState;

    @Expose
    @SerializedName("TurnState")
    private String turnStateString;

    @Expose
    @SerializedName("TurnTime")
    private String turnTime;

    public Integer getAgentCode() {
        return agentCode;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getCarName() {
        return carName;
    }

    public String getClientFamily() {
        return clientFamily;
    }

    public String getClientName() {
        return clientName;
    }

    public Integer getId() {
        return id;
    }

    public String getTurnDate() {
        return turnDate;
    }

    public Integer getTurnState() {
        return turnState;
    }

    public String getTurnStateString() {
        return turnStateString;
    }

    public String getTurnTime() {
        return turnTime;
    }
}
