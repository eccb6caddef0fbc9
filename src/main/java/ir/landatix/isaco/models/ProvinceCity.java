/*
 * A code and display name pair for a province or city, with no checks on either value.
 */
package ir.landatix.isaco.models;

public class ProvinceCity {
    private String code;
    private String name;

    public ProvinceCity(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
