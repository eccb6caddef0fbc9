/*
 * Holds the type, title and two price texts of one part line. They are set by the constructor and
 * only read afterward. The class is Serializable, so an AutoClickZaldatoHistory holding a list of
 * them can be serialized too.
 */
package ir.landatix.isaco.models.parts;

import java.io.Serializable;

public class ZaldatoPart implements Serializable {
    private String type;
    private String title;
    private String partPrice;
    private String partActivityPrice;

    public ZaldatoPart(String type, String title, String partPrice, String partActivityPrice) {

        this.type = type;
        this.title = title;
        this.partPrice = partPrice;
        this.partActivityPrice = partActivityPrice;
    }

    public String getPartActivityPrice() {
        return partActivityPrice;
    }

    public String getPartPrice() {
        return partPrice;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
