package ir.landatix.isaco.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A kind of road-side problem the help request names (/zaldato/GetIradList): its id, sent as the
 * request's Irad, and its name ({"id", "irad"}, as in the road-side help service's list).
 */
public class ZaldatoIrad implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("irad")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
