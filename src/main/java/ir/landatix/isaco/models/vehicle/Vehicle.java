/*
 * Holds one vehicle both as a JSON object and as a stored row. Each field's @SerializedName gives
 * its server JSON key for Gson, and @Column, where present, gives its ActiveAndroid table column,
 * since the class extends Model. CvtpZaldatoTipId, CvtpYear, GctpGrpCd, CvtpTipDesc and
 * CcvhCvmdVmd have JSON keys but no column, so a vehicle loaded back from the table lacks them.
 * GRP_CD has neither annotation and is filled only by setGrpCd. Most accessors return the field as
 * stored, while isAllowed, isIkco and getAlphabetPelak derive their result.
 */
package ir.landatix.isaco.models.vehicle;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Vehicle extends Model implements Serializable {

    /**
     * Server key Id, kept in its own vehicleId column and separate from the row id that Model
     * manages.
     */
    @Expose
    @Column(name = "vehicleId")
    @SerializedName("Id")
    private String vehicleId;

    @Expose
    @Column(name = "state")
    @SerializedName("State")
    private Integer state;

    @Expose
    @Column(name = "chasisNumber")
    @SerializedName("ChasisNumber")
    private String chasisNumber;

    @Expose
    @SerializedName("CvtpZaldatoTipId")
    private String CvtpZaldatoTipId;

    @Expose
    @SerializedName("CvtpYear")
    private String CvtpYear;

    @Expose
    @Column(name = "zaldatoRegisterId")
    @SerializedName("ZaldatoRegisterId")
    private String zaldatoRegisterId;

    @Expose
    @SerializedName("GctpGrpCd")
    private String GctpGrpCd;

    @Expose
    @Column(name = "ikcoExpireDate")
    @SerializedName("IkcoExpireDate")
    private String ikcoExpireDate;

    @Expose
    @Column(name = "isIKCO")
    @SerializedName("IsIKCO")
    private String isIKCO;

    @Expose
    @Column(name = "localVin")
    @SerializedName("LocalVin")
    private String localVin;

    @Expose
    @SerializedName("CTP")
    @Column(name = "ctp")
    private String ctp;

    @Expose
    @SerializedName("CvtpTipDesc")
    private String CvtpTipDesc;

    @Expose
    @SerializedName("CcvhCvmdVmd")
    private String CcvhCvmdVmd;

    @Expose
    @Column(name = "engineNumber")
    @SerializedName("EngineNumber")
    private String engineNumber;

    @Expose
    @Column(name = "vin")
    @SerializedName("VIN")
    private String vin;

    @Expose
    @Column(name = "vehicleName")
    @SerializedName("VehicleName")
    private String vehicleName;

    @Expose
    @Column(name = "ikcoGuarantyDistance")
    @SerializedName("IkcoGuarantyDistance")
    private String ikcoGuarantyDistance;

    @Expose
    @Column(name = "alphabetPelak")
    @SerializedName("AlphabetPelak")
    private String alphabetPelak;

    @Expose
    @Column(name = "regionPelak")
    @SerializedName("RegionPelak")
    private String regionPelak;

    @Expose
    @Column(name = "threeNumPelak")
    @SerializedName("ThreeNumPelak")
    private String threeNumPelak;

    @Expose
    @Column(name = "twoNumPelak")
    @SerializedName("TwoNumPelak")
    private String twoNumPelak;

    /**
     * An int filled from the server's ActFlag key, so an absent key leaves it at 0.
     */
    @Expose
    @Column(name = "isBanned")
    @SerializedName("ActFlag")
    private int isBanned;

    @Expose
    @Column(name = "image")
    @SerializedName("GctpUrl")
    private String image;

    @Column(name = "CcvhCvh")
    @Expose
    @SerializedName("CcvhCvh")
    private String userCarId;

    /**
     * Starts as an empty string rather than null, and toString returns this field.
     */
    @Expose
    @Column(name = "barcode")
    @SerializedName("DcvhCrdBarcd")
    private String barcode = "";

    /**
     * Without Gson or column annotations this is set only through setGrpCd, so it lives in this
     * object and its Java serialization but not in the table.
     */
    private String GRP_CD;

    @Expose
    @Column(name = "mobileNumber")
    @SerializedName("MobileNumber")
    private String mobileNumber;

    /**
     * Only the value 1 counts as banned: ActFlag 0 or 2 gives true, and 1 gives false.
     */
    public boolean isAllowed() {
        return isBanned != 1;
    }

    public String getRegionPelak() {
        return this.regionPelak;
    }

    public String getEngineNumber() {
        return this.engineNumber;
    }

    public String getVin() {
        return this.vin;
    }

    public String getChasisNumber() {
        return this.chasisNumber;
    }

    public String getCcvhCvmdVmd() {
        return this.CcvhCvmdVmd;
    }

    public String getCvtpZaldatoTipId() {
        return this.CvtpZaldatoTipId;
    }

    public String getCvtpYear() {
        return this.CvtpYear;
    }

    public String getImage() {
        return this.image;
    }

    /**
     * Only the exact string "1" counts, so null, "0", "true" or " 1" all give false.
     */
    public boolean isIkco() {
        return isIKCO != null && isIKCO.equals("1");
    }

    public String getIkcoExpireDate() {
        return ikcoExpireDate;
    }

    public String getIkcoGuarantyDistance() {
        return ikcoGuarantyDistance;
    }

    public String getCtp() {
        return ctp;
    }

    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setChasisNumber(String chasisNumber) {
        this.chasisNumber = chasisNumber;
    }

    public String getBarcode() {
        return barcode;
    }

    /**
     * Yields the barcode, not a description of the vehicle, wherever the object is turned into a
     * string.
     */
    @Override
    public String toString() {
        return barcode;
    }

    public String getZaldatoRegisterId() {
        return zaldatoRegisterId;
    }

    public String getUserCarId() {
        return userCarId;
    }

    public void setZaldatoRegisterId(String zaldatoRegisterId) {
        this.zaldatoRegisterId = zaldatoRegisterId;
    }

    public String getGctpGrpCd() {
        return GctpGrpCd;
    }

    /**
     * The only plate getter that replaces null with an empty string. getRegionPelak,
     * getThreeNumPelak and getTwoNumPelak return null when their field is unset.
     */
    public String getAlphabetPelak() {
        return alphabetPelak != null ? alphabetPelak : "";
    }

    public String getGrpCd() {
        return GRP_CD;
    }

    public void setGrpCd(String GRP_CD) {
        this.GRP_CD = GRP_CD;
    }

    public String getThreeNumPelak() {
        return threeNumPelak;
    }

    public String getTwoNumPelak() {
        return twoNumPelak;
    }

    public String getLocalVin() {
        return localVin;
    }

}
