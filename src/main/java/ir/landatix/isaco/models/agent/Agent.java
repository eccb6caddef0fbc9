/*
 * Represents one agent as both a Gson-mapped JSON record and an ActiveAndroid table row: each
 * field's SerializedName gives its JSON key and its Column gives its database column. Callers fill
 * an instance from JSON or through the setters. The getters convert some raw values, returning the
 * numeric id as text and the long-shift string as a boolean. copyFrom lets an existing instance
 * take another agent's data while keeping its own id and long-shift flag.
 */
package ir.landatix.isaco.models.agent;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Agent extends Model implements Serializable {

    /**
     * The column is unique with REPLACE on conflict, so saving an agent whose id already has a row
     * replaces that row instead of failing. A JSON record without ScusCus leaves the id at 0.
     */
    @SerializedName("ScusCus")
    @Expose
    @Column(name = "agentId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int agentId;

    @SerializedName("Nam")
    @Expose
    @Column(name = "agentName", index = true)
    private String agentName;

    @SerializedName("ScusLon")
    @Expose
    @Column(name = "lon")
    private double lon;

    /**
     * Latitude is also unique with REPLACE. Two agents with different ids but exactly the same
     * latitude cannot both be stored: saving the second one removes the first row.
     */
    @SerializedName("ScusLat")
    @Expose
    @Column(name = "lat", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private double lat;

    /**
     * Starts as "1", so an instance built through the no-arg constructor keeps that value unless
     * JSON or copyFrom supplies another.
     */
    @SerializedName("RecordType")
    @Expose
    @Column(name = "recordType", index = true)
    private String recordType = "1";

    @SerializedName("ScusAdr")
    @Expose
    @Column(name = "address")
    private String address;

    @SerializedName("PeAttCdProv")
    @Expose
    @Column(name = "provinceCode")
    private String provinceCode;

    @SerializedName("PeAttNameProv")
    @Expose
    @Column(name = "provinceName")
    private String provinceName;

    @SerializedName("PeAttCdCit")
    @Expose
    @Column(name = "cityCode")
    private String cityCode;

    @SerializedName("PeAttNameCit")
    @Expose
    @Column(name = "cityName")
    private String cityName;

    @SerializedName("SrvDgrDesc")
    @Expose
    @Column(name = "serviceScore")
    private String serviceScore;

    @SerializedName("ScusCod-Phn")
    @Expose
    @Column(name = "tellNumber")
    private String tellNumber;

    /**
     * Kept as the raw DinfLongshift string; isLongShift turns it into a boolean.
     */
    @SerializedName("DinfLongshift")
    @Expose
    @Column(name = "LongShift")
    private String LongShift;


    @SerializedName("agentType")
    @Expose
    @Column(name = "agentType")
    private int agentType;

    @SerializedName("ScusDaftNo")
    @Expose
    @Column(name = "scusDaftNo")
    private String scusDaftNo;

    public String getAddress() {
        return address;
    }

    /**
     * Converts the int to text, so an agent whose id was never set reads "0", not null.
     */
    public String getAgentId() {
        return String.valueOf(agentId);
    }

    public String getAgentName() {
        return agentName;
    }

    public int getAgentType() {
        return agentType;
    }

    public String getCityName() {
        return cityName;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * Concatenates the two doubles in Double.toString form; for example, lat 35.7 and lon 51.4
     * give "35.7,51.4", and an unset position gives "0.0,0.0".
     */
    public String getLatLonText() {
        return lat + "," + lon;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getServiceScore() {
        return serviceScore;
    }

    public String getTellNumber() {
        return tellNumber;
    }

    public boolean isLongShift() {
        // A missing flag counts as false, and only the exact string "1" counts as true, so "0",
        // "true" or " 1" all give false.
        if (LongShift == null)
            return false;
        else
            return LongShift.equals("1");
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setAgentId(final String agentId) {
        // Integer.valueOf parses the text and the result is unboxed into the int field.
        // Non-numeric or null text, such as "A12", throws NumberFormatException and leaves the
        // current id unchanged.
        this.agentId = Integer.valueOf(agentId);
    }

    public void setAgentName(final String agentName) {
        this.agentName = agentName;
    }

    public void setAgentType(final int agentType) {
        this.agentType = agentType;
    }

    public void setCityName(final String cityName) {
        this.cityName = cityName;
    }

    public void setLat(final double lat) {
        this.lat = lat;
    }

    public void setLon(final double lon) {
        this.lon = lon;
    }

    public void setTellNumber(final String tellNumber) {
        this.tellNumber = tellNumber;
    }

    public void setCityCode(final String cityCode) {
        this.cityCode = cityCode;
    }

    public void setProvinceCode(final String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setProvinceName(final String provinceName) {
        this.provinceName = provinceName;
    }

    public void setServiceScore(final String serviceScore) {
        this.serviceScore = serviceScore;
    }

    public void setLongShift(final String longShift) {
        this.LongShift = longShift;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Joins the id, name, long-shift flag and address with spaces, printing null parts as
        // "null". For example, id 12, name "North", flag "0" and a null address give "12 North
        // false null". trim only strips the outer ends.
        sb.append(getAgentId()).append(" ");
        sb.append(getAgentName());
        sb.append(" ").append(isLongShift());
        sb.append(" ").append(getAddress());
        return sb.toString().trim();
    }

    // Copies every stored field except agentId and LongShift.
    public void copyFrom(final Agent fromAgent) {
        // fromAgent must be non-null. Because lat is copied too, saving this instance afterwards
        // can replace another row that already holds the source's latitude, under the unique lat
        // column.
        this.agentName = fromAgent.agentName;
        this.tellNumber = fromAgent.tellNumber;
        this.cityCode = fromAgent.cityCode;
        this.provinceCode = fromAgent.provinceCode;
        this.cityName = fromAgent.cityName;
        this.provinceName = fromAgent.provinceName;
        this.lat = fromAgent.lat;
        this.lon = fromAgent.lon;
        this.recordType = fromAgent.recordType;
        this.address = fromAgent.address;
        this.serviceScore = fromAgent.serviceScore;
        this.scusDaftNo = fromAgent.scusDaftNo;
        this.agentType = fromAgent.agentType;
    }
}
