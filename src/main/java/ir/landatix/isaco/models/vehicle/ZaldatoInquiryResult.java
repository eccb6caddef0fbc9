/*
 * Holds nine strings parsed by Gson from JSON keys that match the field names exactly, with
 * getters for six of them. Nothing sets the fields except Gson, so each stays null when its key is
 * absent.
 */
package ir.landatix.isaco.models.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * استعلام اطلاعات امداد
 *
 */
public class ZaldatoInquiryResult implements Serializable {

    private static final long serialVersionUID = 7048006345216341492L;

    /**
     * vazeatZaldato, status and zaldatoId have no getter; Gson still fills them, but this class
     * does not hand them out.
     */
    @Expose
    @SerializedName("vazeatZaldato")
    private String vazeatZaldato;

    @Expose
    @SerializedName("eventInfo")
    private String eventInfo;

    @Expose
    @SerializedName("emdadgarId")
    private String emdadgarId;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("emdadgarName")
    private String emdadgarName;

    @Expose
    @SerializedName("zaldatoId")
    private String zaldatoId;

    @Expose
    @SerializedName("emdadgarMobile")
    private String emdadgarMobile;

    @Expose
    @SerializedName("vazeeiat")
    private String vazeeiat;

    @Expose
    @SerializedName("emdadgarPelak")
    private String emdadgarPelak;

    /**
     * Gson creates the object through this constructor and then writes the private fields by
     * reflection.
     */
    public ZaldatoInquiryResult() {
    }

    public String getEmdadgarId() {
        return emdadgarId;
    }

    public String getEmdadgarMobile() {
        return emdadgarMobile;
    }

    public String getEmdadgarName() {
        return emdadgarName;
    }

    public String getEmdadgarPelak() {
        return emdadgarPelak;
    }

    public String getEventInfo() {
        return eventInfo;
    }

    public String getVazeeiat() {
        return vazeeiat;
    }
}
