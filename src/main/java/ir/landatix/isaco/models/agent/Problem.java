package ir.landatix.isaco.models.agent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a level of the three-level vehicle problem tree (/vehicle/Get{First,Second,Third}GRIrad):
 * its code, which the next level is asked for, and its title.
 */
public class Problem implements Serializable {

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

    @Override
    public String toString() {
        return title;
    }
}
