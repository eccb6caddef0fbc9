/*
 * A plain serializable holder for one payment record with six text fields, set all at once by the
 * constructor or one at a time by the setters. Its field names match the JSON keys that Payment
 * maps through SerializedName, and amount, status and date are kept as the strings they arrive as.
 */
package ir.landatix.isaco.models;

import java.io.Serializable;

public class PardakhatModel implements Serializable {
    private String CsadDcvhCvh;
    private String CsadBillId;
    private String CsadPayId;
    private String CsadAmnt;
    private String CsadStat;
    private String Dte;

    /**
     * Takes the six values in field order. Nothing is checked, so null or empty values are stored
     * as given.
     */
    public PardakhatModel(String csadDcvhCvh, String csadBillId, String csadPayId, String csadAmnt, String csadStat, String dte) {
        CsadDcvhCvh = csadDcvhCvh;
        CsadBillId = csadBillId;
        CsadPayId = csadPayId;
        CsadAmnt = csadAmnt;
        CsadStat = csadStat;
        Dte = dte;
    }

    public String getCsadAmnt() {
        return CsadAmnt;
    }

    public String getCsadBillId() {
        return CsadBillId;
    }

    public String getCsadDcvhCvh() {
        return CsadDcvhCvh;
    }

    public String getCsadPayId() {
        return CsadPayId;
    }

    public String getCsadStat() {
        return CsadStat;
    }

    public String getDte() {
        return Dte;
    }

    public void setCsadAmnt(String csadAmnt) {
        CsadAmnt = csadAmnt;
    }

    public void setCsadBillId(String csadBillId) {
        CsadBillId = csadBillId;
    }

    public void setCsadDcvhCvh(String csadDcvhCvh) {
        CsadDcvhCvh = csadDcvhCvh;
    }

    public void setCsadPayId(String csadPayId) {
        CsadPayId = csadPayId;
    }

    public void setCsadStat(String csadStat) {
        CsadStat = csadStat;
    }

    public void setDte(String dte) {
        Dte = dte;
    }
}
