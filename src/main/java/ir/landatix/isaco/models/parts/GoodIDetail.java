/*
 * Holds the detail record of one good as Gson reads it from JSON, and lets that record move
 * between Android components either as a Parcel or through Java serialization. Gson creates the
 * object with the no-argument constructor and fills the private fields by reflection, matching the
 * JSON keys named in the SerializedName annotations. Only some fields have getters. writeToParcel
 * and the private Parcel constructor must handle the same fields in the same order, because a
 * Parcel holds values by position and not by name. CREATOR is the entry point Android uses to run
 * that constructor.
 */
package ir.landatix.isaco.models.parts;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoodIDetail implements Serializable, Parcelable
{
    /**
     * Each JSON key is given explicitly, so the Java field name may differ from it. Expose only
     * takes effect when the Gson instance is built to require it.
     */
    @Expose @SerializedName("Comment") private String comment;

    @Expose @SerializedName("GoodName") private String goodName;
    @Expose @SerializedName("Description") private String description;
    @Expose @SerializedName("SpecidicGoodCode") private String specidicGoodCode;
    @Expose @SerializedName("GoodCode") private String goodCode;
    @Expose @SerializedName("HasGaranti") private String hasGaranti;
    @Expose @SerializedName("Width") private String width;
    @Expose @SerializedName("Length") private String length;
    @Expose @SerializedName("Height") private String height;
    /**
     * packQuantity and the two company codes are boxed Integers, so a missing JSON value stays
     * null instead of becoming zero.
     */
    @Expose @SerializedName("PackQuantity") private Integer packQuantity;
    @Expose @SerializedName("WeightKgr") private String weightKgr;
    @Expose @SerializedName("WightGrm") private String wightGrm;
    @Expose @SerializedName("VolumCom3") private String volumCom3;
    @Expose @SerializedName("GoodSerial") private String goodSerial;
    @Expose @SerializedName("TechPropertise") private String techPropertise;
    @Expose @SerializedName("CreatorCompany") private String creatorCompany;
    @Expose @SerializedName("CreatorCompanyCode") private Integer creatorCompanyCode;
    @Expose @SerializedName("CreatorCountryCode") private String creatorCountryCode;
    @Expose @SerializedName("CreatorCountryName") private String creatorCountryName;
    @Expose @SerializedName("SellerCompany") private String sellerCompany;
    @Expose @SerializedName("SellerCompanyCode") private Integer sellerCompanyCode;
    @Expose @SerializedName("SellerCountryCode") private String sellerCountryCode;
    @Expose @SerializedName("SellerCountryName") private String sellerCountryName;

    public String getCreatorCompany() {
        return creatorCompany;
    }

    public String getCreatorCountryName() {
        return creatorCountryName;
    }

    public String getDescription() {
        return description;
    }

    public String getHeight() {
        return height;
    }


    public String getLength() {
        return length;
    }

    public String getTechPropertise() {
        return techPropertise;
    }

    public String getWeightKgr() {
        return weightKgr;
    }

    public String getWidth() {
        return width;
    }

    public String getWightGrm() {
        return wightGrm;
    }

    /**
     * A fixed version number means Java serialization does not compute one from the class shape,
     * so adding a method does not by itself stop earlier streams from being read.
     */
    private static final long serialVersionUID = 4663100510709848053L;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, goodCode first and weightKgr last, differs from the field
        // declaration order. It is the order the Parcel constructor reads back, so a new field
        // must be added at the same position in both methods. writeValue tags each value with its
        // type, so null fields survive the round trip.
        dest.writeValue(goodCode);
        dest.writeValue(specidicGoodCode);
        dest.writeValue(comment);
        dest.writeValue(description);
        dest.writeValue(goodName);
        dest.writeValue(width);
        dest.writeValue(length);
        dest.writeValue(height);
        dest.writeValue(hasGaranti);
        dest.writeValue(packQuantity);
        dest.writeValue(creatorCountryCode);
        dest.writeValue(creatorCountryName);
        dest.writeValue(creatorCompany);
        dest.writeValue(creatorCompanyCode);
        dest.writeValue(sellerCountryCode);
        dest.writeValue(sellerCountryName);
        dest.writeValue(sellerCompany);
        dest.writeValue(sellerCompanyCode);
        dest.writeValue(goodSerial);
        dest.writeValue(techPropertise);
        dest.writeValue(volumCom3);
        dest.writeValue(wightGrm);
        dest.writeValue(weightKgr);
    }

    @Override
    public int describeContents() {
        // Zero, because no field holds a file descriptor.
        return 0;
    }

    /**
     * Reads the 23 values in exactly the order writeToParcel wrote them. If one is read out of
     * place, a value of another type lands under the wrong cast, for example a String cast to the
     * Integer packQuantity, and the cast throws ClassCastException. String and Integer come from
     * the bootstrap loader, so the loader passed is null, which readValue handles for these
     * built-in types.
     */
    private GoodIDetail(Parcel in) {
        this.goodCode = ((String) in.readValue((String.class.getClassLoader())));
        this.specidicGoodCode = ((String) in.readValue((String.class.getClassLoader())));
        this.comment = ((String) in.readValue((String.class.getClassLoader())));
        this.description = ((String) in.readValue((String.class.getClassLoader())));
        this.goodName = ((String) in.readValue((String.class.getClassLoader())));
        this.width = ((String) in.readValue((String.class.getClassLoader())));
        this.length = ((String) in.readValue((String.class.getClassLoader())));
        this.height = ((String) in.readValue((String.class.getClassLoader())));
        this.hasGaranti = ((String) in.readValue((String.class.getClassLoader())));
        this.packQuantity = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.creatorCountryCode = ((String) in.readValue((String.class.getClassLoader())));
        this.creatorCountryName = ((String) in.readValue((String.class.getClassLoader())));
        this.creatorCompany = ((String) in.readValue((String.class.getClassLoader())));
        this.creatorCompanyCode = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.sellerCountryCode = ((String) in.readValue((String.class.getClassLoader())));
        this.sellerCountryName = ((String) in.readValue((String.class.getClassLoader())));
        this.sellerCompany = ((String) in.readValue((String.class.getClassLoader())));
        this.sellerCompanyCode = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.goodSerial = ((String) in.readValue((String.class.getClassLoader())));
        this.techPropertise = ((String) in.readValue((String.class.getClassLoader())));
        this.volumCom3 = ((String) in.readValue((String.class.getClassLoader())));
        this.wightGrm = ((String) in.readValue((String.class.getClassLoader())));
        this.weightKgr = ((String) in.readValue((String.class.getClassLoader())));
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<GoodIDetail> CREATOR = new Parcelable.Creator<GoodIDetail>() {
        @Override
        public GoodIDetail createFromParcel(Parcel source) {
            return new GoodIDetail(source);
        }

        @Override
        public GoodIDetail[] newArray(int size) {
            // Returns an array of nulls of the requested size for the Parcel to fill.
            return new GoodIDetail[size];
        }
    };
    /**
     * Used by Gson, which then fills the fields by reflection; until then every field is null.
     */
    public GoodIDetail() {}
}
