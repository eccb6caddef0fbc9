/*
 * Holds one payment as read from or written to JSON with Gson. Each field is tied to a key
 * (CsadDcvhCvh, CsadBillId, CsadPayId, CsadAmnt, Dte, DcvhCrdBarcd) by SerializedName, and Expose
 * marks all six for a Gson instance set to include only exposed fields. The class also implements
 * Serializable, and amounts and dates stay strings with no parsing.
 */
package ir.landatix.isaco.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payment implements Serializable {

    /**
     * The Java name differs from the JSON key. Renaming the field is safe, but changing the
     * SerializedName value breaks the mapping.
     */
    @SerializedName("CsadDcvhCvh")
    @Expose
    private String vehicleId;

    @SerializedName("CsadBillId")
    @Expose
    private String billId;

    @SerializedName("CsadPayId")
    @Expose
    private String payId;

    @SerializedName("CsadAmnt")
    @Expose
    private String amount;

    @SerializedName("Dte")
    @Expose
    private String payDate;

    @SerializedName("DcvhCrdBarcd")
    @Expose
    private String vehicleBarcode;

    /**
     * Sets all six fields in the same order as their declarations. The no-argument constructor
     * below leaves them all null, ready for setters or for Gson to fill.
     */
    public Payment(String vehicleId, String billId, String payId, String amount, String payDate, String vehicleBarcode) {
        this.vehicleId = vehicleId;
        this.billId = billId;
        this.payId = payId;
        this.amount = amount;
        this.payDate = payDate;
        this.vehicleBarcode = vehicleBarcode;
    }

    public String getAmount() {
        return amount;
    }

    public String getBillId() {
        return billId;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getPayId() {
        return payId;
    }

    public String getVehicleBarcode() {
        return vehicleBarcode;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setVehicleBarcode(String vehicleBarcode) {
        this.vehicleBarcode = vehicleBarcode;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Payment() {
    }
}
