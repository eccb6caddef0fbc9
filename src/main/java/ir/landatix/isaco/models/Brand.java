package ir.landatix.isaco.models;

/**
 * A vehicle brand of /Car/CarsBrand: its code (CvmdVmd) and name (CvmdModelDesc).
 */
public class Brand {

    private String cvmdVmd;
    private String cvmdModelDesc;

    public String getCvmdVmd() {
        return cvmdVmd;
    }

    public Brand setCvmdVmd(String cvmdVmd) {
        this.cvmdVmd = cvmdVmd;
        return this;
    }

    public String getCvmdModelDesc() {
        return cvmdModelDesc;
    }

    public Brand setCvmdModelDesc(String cvmdModelDesc) {
        this.cvmdModelDesc = cvmdModelDesc;
        return this;
    }
}
