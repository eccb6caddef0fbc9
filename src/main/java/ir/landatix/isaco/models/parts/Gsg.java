package ir.landatix.isaco.models.parts;

/**
 * A part name of a part group (the GSG code and its description).
 */
public class Gsg {

    private final String code;
    private final String description;

    public Gsg(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
