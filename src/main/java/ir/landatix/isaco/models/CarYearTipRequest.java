/*
 * Gson fills this from the reply; Data keeps the years and all packages as two flat lists. The
 * package lookups filter the packages by year string, and the name list keeps the filtered order.
 * So a name at index i belongs to the package at index i of getCarTips for the same year.
 */
package ir.landatix.isaco.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of /WS/Car/CarYearTip (read with Gson): the build years of a model and its packages
 * (tips), each package for one year.
 */
public class CarYearTipRequest {

    /**
     * False when the reply has no Success field.
     */
    @SerializedName("Success")
    private boolean success;

    @SerializedName("Data")
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("CarYears")
        private List<CarYear> carYears = new ArrayList<>();

        @SerializedName("CarTips")
        private List<CarTip> carTips = new ArrayList<>();

        public List<CarYear> getCarYears() {
            return carYears;
        }

        /**
         * Kept in the reply's order, one string per year, so an index here matches getCarYears.
         */
        public List<String> getCarYearsAsStringList() {
            List<String> years = new ArrayList<>();
            for (CarYear year : carYears)
                years.add(year.getCvtpYear());
            return years;
        }

        /** The packages of the given year, in the reply's order. */
        public List<CarTip> getCarTips(String year) {
            List<CarTip> tips = new ArrayList<>();
            for (CarTip tip : carTips) {
                // The match is exact string equality: a null year gives an empty list, and "1398"
                // does not match " 1398".
                if (year != null && year.equals(tip.getCvtpYear()))
                    tips.add(tip);
            }
            return tips;
        }

        public List<String> getCarTipsAsStringList(String year) {
            // Built from getCarTips, so position k here is the package at position k of that list
            // for the same year.
            List<String> names = new ArrayList<>();
            for (CarTip tip : getCarTips(year))
                names.add(tip.getCvtpTipDesc());
            return names;
        }
    }

    public static class CarYear {
        @SerializedName("CvtpYear")
        private String cvtpYear;

        public String getCvtpYear() {
            return cvtpYear;
        }
    }

    public static class CarTip {
        @SerializedName("CvtpVtp")
        private String cvtpVtp;

        @SerializedName("CvtpTipDesc")
        private String cvtpTipDesc;

        @SerializedName("CvtpYear")
        private String cvtpYear;

        @SerializedName("CvtpZaldatoTipId")
        private String cvtpZaldatoTipId;

        public String getCvtpVtp() {
            return cvtpVtp;
        }

        public String getCvtpTipDesc() {
            return cvtpTipDesc;
        }

        public String getCvtpYear() {
            return cvtpYear;
        }

        public String getCvtpZaldatoTipId() {
            return cvtpZaldatoTipId;
        }
    }
}
