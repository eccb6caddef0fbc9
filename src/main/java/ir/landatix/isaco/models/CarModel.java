package ir.landatix.isaco.models;

/**
 * A model of a brand (/Car/CarsModel): its code (CvmdVmd), name (CvmdModelDesc) and its brand's
 * code (CvmdCvmdVmd).
 */
public class CarModel {

    private String cvmdVmd;
    private String cvmdModelDesc;
    private String cvmdCvmdVmd;

    public String getCvmdVmd() {
        return cvmdVmd;
    }

    public CarModel setCvmdVmd(String cvmdVmd) {
        this.cvmdVmd = cvmdVmd;
        return this;
    }

    public String getCvmdModelDesc() {
        return cvmdModelDesc;
    }

    public CarModel setCvmdModelDesc(String cvmdModelDesc) {
        this.cvmdModelDesc = cvmdModelDesc;
        return this;
    }

    public String getCvmdCvmdVmd() {
        return cvmdCvmdVmd;
    }

    public CarModel setCvmdCvmdVmd(String cvmdCvmdVmd) {
        this.cvmdCvmdVmd = cvmdCvmdVmd;
        return this;
    }
}
