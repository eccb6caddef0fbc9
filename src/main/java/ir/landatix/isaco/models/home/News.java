/*
 * Holds one home news item's title and description, which Gson fills from the JSON keys "Title"
 * and "Description"; nothing in the app sets them.
 */
package ir.landatix.isaco.models.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A news item of the home banner (/home/GetNews).
 */
public class News implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Title")
    private String title;

    @SerializedName("Description")
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
