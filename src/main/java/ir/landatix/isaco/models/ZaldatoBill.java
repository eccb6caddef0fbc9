/*
 * Gson-mapped bill response: a top-level Success flag plus a Data wrapper whose "data" member
 * holds the innerData record. innerData carries the scalar fields and two lists, EmadadPart items
 * read from "qate" and ZaldatoOjrat items read from "ojrat". Every class is Serializable, so a
 * parsed bill can be passed whole through Java serialization.
 */
package ir.landatix.isaco.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ZaldatoBill implements Serializable {

    private boolean Success;

    /**
     * The top level uses the key "Data", while the nested object uses lowercase "data", so the
     * record sits at Data.data in the JSON.
     */
    @SerializedName("Data")
    private Data innerDataObject;

    /**
     * Null when the response has no Data key, so check it before calling getInnerDataObject.
     */
    public Data getData() {
        return innerDataObject;
    }

    public boolean getSuccess() {
        return Success;
    }

    public void setData(Data innerDataObject) {
        this.innerDataObject = innerDataObject;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    /**
     * Only wraps the nested "data" object and has no setter, so its content comes from Gson or
     * stays null.
     */
    public static class Data implements Serializable {
        @SerializedName("data")
        private innerData innerDataObject;

        public innerData getInnerDataObject() {
            return innerDataObject;
        }
    }

    public static class EmadadPart implements Serializable {
        /**
         * Amounts and counts are kept as the strings received, so any arithmetic has to parse them
         * first.
         */
        private String mablagh;
        private String tedad;
        private String gheimatVahed;
        private String markazHazineh;
        private String nameQate;
        private String shomareFanni;

        /**
         * Arguments run gheimatVahed, nameQate, mablagh, tedad, markazHazineh, shomareFanni, which
         * is not the field order; because all six are strings, a swapped argument still compiles.
         */
        public EmadadPart(String gheimatVahed, String nameQate, String mablagh, String tedad, String markazHazineh, String shomareFanni) {
            this.gheimatVahed = gheimatVahed;
            this.nameQate = nameQate;
            this.mablagh = mablagh;
            this.tedad = tedad;
            this.markazHazineh = markazHazineh;
            this.shomareFanni = shomareFanni;
        }

        public String getGheimatVahed() {
            return gheimatVahed;
        }

        public String getMablagh() {
            return mablagh;
        }

        public String getMarkazHazineh() {
            return markazHazineh;
        }

        public String getNameQate() {
            return nameQate;
        }

        public String getShomareFanni() {
            return shomareFanni;
        }

        public String getTedad() {
            return tedad;
        }
    }

    /**
     * Uses the same string-typed layout as EmadadPart, for the entries of the "ojrat" array.
     */
    public static class ZaldatoOjrat implements Serializable {
        private String codOjrat;
        private String mablagh;
        private String markazHazineh;
        private String sharhOjrat;

        /**
         * Arguments run mablagh, codOjrat, sharhOjrat, markazHazineh; all are strings, so
         * positional mistakes are not caught by the compiler.
         */
        public ZaldatoOjrat(String mablagh, String codOjrat, String sharhOjrat, String markazHazineh) {
            this.mablagh = mablagh;
            this.codOjrat = codOjrat;
            this.sharhOjrat = sharhOjrat;
            this.markazHazineh = markazHazineh;
        }

        public String getCodOjrat() {
            return codOjrat;
        }

        public String getMablagh() {
            return mablagh;
        }

        public String getMarkazHazineh() {
            return markazHazineh;
        }

        public String getSharhOjrat() {
            return sharhOjrat;
        }
    }

    /**
     * The jamMablagh totals and maliatArzeshAfzoode are longs, so totals beyond int range are read
     * whole; the other scalars are strings.
     */
    public static class innerData implements Serializable {

        private String dastorKar;
        private String dastorKarDate;
        /**
         * Read as a JSON number; a missing key leaves 0.
         */
        private int dastorKarType;
        private String zaldatoId;
        private String eshterakId;
        private long jamMablaghAyabZahab;
        private long jamMablaghGaranti;
        private long jamMablaghKartTalaee;
        private long jamMablaghKol;
        private long jamMablaghMoshtari;
        private long jamMablaghOjrat;
        private long jamMablaghQate;
        private long jamMablaghSherkat;
        private String kilometer;
        private long maliatArzeshAfzoode;
        private String noeKhodro;
        private String pelak;
        /**
         * Filled from the JSON array "qate". Gson builds innerData through its default
         * constructor, so the initializer leaves an empty list when the key is missing, but an
         * explicit JSON null sets the field to null.
         */
        @SerializedName("qate")
        ArrayList<EmadadPart> qateList = new ArrayList<>();
        private String sathKhedmat;
        private String sharhIrad;
        private String shomareFactor;
        private String shomareShasi;
        private String status;
        /**
         * Filled from "ojrat", with the same missing-key and null behaviour as qateList.
         */
        @SerializedName("ojrat")
        ArrayList<ZaldatoOjrat> ojratList = new ArrayList<>();
        private String zamanEzam;
        private String zamanPayan;
        private String zamanSabt;

        public String getDastorKar() {
            return dastorKar;
        }

        public String getDastorKarDate() {
            return dastorKarDate;
        }

        public int getDastorKarType() {
            return dastorKarType;
        }

        public String getZaldatoId() {
            return zaldatoId;
        }

        public String getEshterakId() {
            return eshterakId;
        }

        public long getJamMablaghAyabZahab() {
            return jamMablaghAyabZahab;
        }

        public long getJamMablaghGaranti() {
            return jamMablaghGaranti;
        }

        public long getJamMablaghKartTalaee() {
            return jamMablaghKartTalaee;
        }

        public long getJamMablaghKol() {
            return jamMablaghKol;
        }

        public long getJamMablaghMoshtari() {
            return jamMablaghMoshtari;
        }

        public long getJamMablaghOjrat() {
            return jamMablaghOjrat;
        }

        public long getJamMablaghQate() {
            return jamMablaghQate;
        }

        public long getJamMablaghSherkat() {
            return jamMablaghSherkat;
        }

        public String getKilometer() {
            return kilometer;
        }

        public long getMaliatArzeshAfzoode() {
            return maliatArzeshAfzoode;
        }

        public String getNoeKhodro() {
            return noeKhodro;
        }

        /**
         * Returns the list itself, not a copy, so changes made by the caller alter this record;
         * getQateList behaves the same.
         */
        public ArrayList<ZaldatoOjrat> getOjratList() {
            return ojratList;
        }

        public String getPelak() {
            return pelak;
        }

        public ArrayList<EmadadPart> getQateList() {
            return qateList;
        }

        public String getSathKhedmat() {
            return sathKhedmat;
        }

        public String getSharhIrad() {
            return sharhIrad;
        }

        public String getShomareFactor() {
            return shomareFactor;
        }

        public String getShomareShasi() {
            return shomareShasi;
        }

        public String getStatus() {
            return status;
        }

        public String getZamanEzam() {
            return zamanEzam;
        }

        public String getZamanPayan() {
            return zamanPayan;
        }

        public String getZamanSabt() {
            return zamanSabt;
        }

    }
}
