package ir.landatix.isaco.models.parts;

/**
 * A part group of a car group: its code and name.
 */
public class PartGroup {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
