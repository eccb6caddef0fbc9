/*
 * Holds five strings read by Gson from the Id, Name, DocType, DocPath and DocFormat keys and
 * carries them between components as a Parcelable. Writing and reading the Parcel use the same
 * five-value order. id and docType have no getter, yet they still travel through the Parcel, so a
 * round trip keeps them.
 */
package ir.landatix.isaco.models.vehicle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Document implements Serializable, Parcelable {

    private static final long serialVersionUID = -8391715955086068896L;

    @Expose
    @SerializedName("Id")
    private String id;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("DocType")
    private String docType;

    @Expose
    @SerializedName("DocPath")
    private String docPath;

    @Expose
    @SerializedName("DocFormat")
    private String docFormat;

    public String getDocFormat() {
        return docFormat;
    }

    public String getDocPath() {
        return docPath;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeValue records a type tag, so null strings survive the trip; the order must
        // match the Parcel constructor.
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(docType);
        dest.writeValue(docPath);
        dest.writeValue(docFormat);
    }

    /**
     * The Android framework finds CREATOR by reflection, so code never refers to it and the unused
     * warning is silenced.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    protected Document(Parcel in) {
        id = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        docType = (String) in.readValue(String.class.getClassLoader());
        docPath = (String) in.readValue(String.class.getClassLoader());
        docFormat = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Gson creates instances through this constructor and then sets the private fields directly.
     */
    public Document() {
    }
}
