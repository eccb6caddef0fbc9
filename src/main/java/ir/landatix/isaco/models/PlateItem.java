package ir.landatix.isaco.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * A plate letter from the server's list (/V1/AlphList), kept in the local table.
 */
@Table(name = "PlateItem")
public class PlateItem extends Model {

    @Column(name = "code")
    @SerializedName("Code")
    private String code;

    @Column(name = "name")
    @SerializedName("Name")
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
