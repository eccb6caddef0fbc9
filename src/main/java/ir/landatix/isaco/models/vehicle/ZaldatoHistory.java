/*
 * Serves as both an ActiveAndroid table row and a Gson target for one record, storing its string
 * fields as columns. VIN and LocalVin have no @Column, so they are not saved in the table; VIN
 * also lacks @Expose, so Gson fills it only when its Gson instance does not require that
 * annotation. The eight-argument constructor sets the values a caller already has and leaves
 * rokhdadId, VIN and LocalVin null. Getters exist for eight fields; VIN, LocalVin and
 * vehicleChassisNumber have none.
 */
package ir.landatix.isaco.models.vehicle;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * تاریخچه امداد
 *
 */
public class ZaldatoHistory extends Model implements Serializable {

    @Column(name = "rokhdadId")
    @Expose
    @SerializedName("RokhdadId")
    private String rokhdadId;

    @Column(name = "registerId")
    @Expose
    @SerializedName("RegisterId")
    private String registerId;

    @Column(name = "requestId")
    @Expose
    @SerializedName("RequestId")
    private String requestId;

    @SerializedName("VIN")
    private String VIN;

    @Column(name = "vehicleName")
    @Expose
    @SerializedName("NoeKhodro")
    private String vehicleName;

    @Column(name = "vehicleChassisNumber")
    @Expose
    @SerializedName("ChasisNumber")
    private String vehicleChassisNumber;

    @Column(name = "requestDateTime")
    @Expose
    @SerializedName("ZamanSabt")
    private String requestDateTime;

    @Column(name = "status")
    @Expose
    @SerializedName("VazearZaldato")
    private String status;

    @Column(name = "problemName")
    @Expose
    @SerializedName("Irad")
    private String problemName;

    @Expose
    @SerializedName("LocalVin")
    private String LocalVin;

    @Column(name = "zaldatoId")
    @Expose
    @SerializedName("ZaldatoId")
    private String zaldatoId;


    /**
     * All arguments are positional strings, so passing vehicleName and vehicleChassisNumber in
     * swapped order stores them swapped with no error.
     */
    public ZaldatoHistory(String registerId, String requestId, String vehicleName, String vehicleChassisNumber,
                        String requestDateTime, String status, String problemName, String zaldatoId) {
        this.registerId = registerId;
        this.requestId = requestId;
        this.vehicleName = vehicleName;
        this.vehicleChassisNumber = vehicleChassisNumber;
        this.requestDateTime = requestDateTime;
        this.status = status;
        this.problemName = problemName;
        this.zaldatoId = zaldatoId;
    }

    /**
     * ActiveAndroid builds rows read from the table through this constructor, and Gson uses it
     * too.
     */
    public ZaldatoHistory() {
    }

    public String getZaldatoId() {
        return zaldatoId;
    }

    public String getProblemName() {
        return problemName;
    }

    public String getRegisterId() {
        return registerId;
    }

    public String getRequestDateTime() {
        return requestDateTime;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * No constructor sets this, so it is null on an object built with the eight-argument
     * constructor and filled only by Gson or ActiveAndroid loading.
     */
    public String getRokhdadId() {
        return rokhdadId;
    }

    public String getStatus() {
        return status;
    }

    public String getVehicleName() {
        return vehicleName;
    }
}
