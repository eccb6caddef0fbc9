package ir.landatix.isaco.models.agent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A work shift a service turn can be booked for (/shiftsv1): its code ("1" first shift, "2" second
 * shift ...) and its title.
 */
public class Shift implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("Code")
    private String code;

    @Expose
    @SerializedName("Title")
    private String title;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
