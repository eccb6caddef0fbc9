/*
 * Holds the user's profile as the server sends it under short JSON keys such as Nam and Fml,
 * stores the scalar fields as ActiveAndroid columns, and carries the whole object, vehicles
 * included, through a Parcel. The vehicle list has no @Column, so it lives in memory, in JSON and
 * in Parcels but not in the table. The Parcel constructor reads sixteen values in exactly the
 * order writeToParcel writes them, so a new field must be added at the same position in both.
 * Eight fields have setters; profileId, address, postalCode, nationalCode, mobileNumber,
 * martialState, image and the vehicle list have none and are filled by Gson, ActiveAndroid or a
 * Parcel.
 */
package ir.landatix.isaco.models.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.landatix.isaco.models.vehicle.Vehicle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * اطلاعات اصلی کاربر
 *
 */
public class Profile extends Model implements Serializable, Parcelable {

    /**
     * A serialized Profile is only read back while this identifier matches.
     */
    private static final long serialVersionUID = -8420037666820260795L;

    @Column(name = "profileId")
    @Expose
    @SerializedName("Id")
    private Integer profileId;

    @Column(name = "name")
    @Expose
    @SerializedName("Nam")
    private String name;

    @Column(name = "lastName")
    @Expose
    @SerializedName("Fml")
    private String lastName;

    @Column(name = "sex")
    @Expose
    @SerializedName("Sex")
    private Integer sex;

    @Column(name = "provinceCode")
    @Expose
    @SerializedName("Prov")
    private String provinceCode;

    @Column(name = "cityCode")
    @Expose
    @SerializedName("Cit")
    private String cityCode;

    @Column(name = "email")
    @Expose
    @SerializedName("Email")
    private String email;

    @Column(name = "birthDate")
    @Expose
    @SerializedName("BrtDte")
    private String birthDate;

    @Column(name = "address")
    @Expose
    @SerializedName("Address")
    private String address;

    @Column(name = "postalCode")
    @Expose
    @SerializedName("PostalCode")
    private String postalCode;

    @Column(name = "nationalCode")
    @Expose
    @SerializedName("NationalCode")
    private String nationalCode;

    @Column(name = "mobileNumber")
    @Expose
    @SerializedName("MobileNumber")
    private String mobileNumber;

    @Column(name = "martialState")
    @Expose
    @SerializedName("MartialState")
    private Integer martialState;

    /**
     * Primitive, so it is false when the JSON has no IsDeaf key and can never be null.
     */
    @Column(name = "isDeaf")
    @Expose
    @SerializedName("IsDeaf")
    private boolean IsDeaf;

    @Column(name = "image")
    @Expose
    @SerializedName("Image")
    private String image;

    @Expose
    @SerializedName("Vehicle")
    private List<Vehicle> vehicleList = new ArrayList<>();

    public String getBirthDate() {
        return birthDate;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getEmail() {
        return email;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public Integer getSex() {
        return sex;
    }

    /**
     * Returns false both for a user marked not deaf and for one whose JSON carried no IsDeaf
     * value.
     */
    public boolean isDeaf() {
        return IsDeaf;
    }

    public String getName() {
        return name;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setIsDeaf(boolean IsDeaf) {
        this.IsDeaf = IsDeaf;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected Profile(Parcel in) {
        profileId = (Integer) in.readValue(Integer.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        lastName = (String) in.readValue(String.class.getClassLoader());
        sex = (Integer) in.readValue(Integer.class.getClassLoader());
        provinceCode = (String) in.readValue(String.class.getClassLoader());
        cityCode = (String) in.readValue(String.class.getClassLoader());
        email = (String) in.readValue(String.class.getClassLoader());
        birthDate = (String) in.readValue(String.class.getClassLoader());
        address = (String) in.readValue(String.class.getClassLoader());
        postalCode = (String) in.readValue(String.class.getClassLoader());
        nationalCode = (String) in.readValue(String.class.getClassLoader());
        mobileNumber = (String) in.readValue(String.class.getClassLoader());
        martialState = (Integer) in.readValue(Integer.class.getClassLoader());
        // writeToParcel boxes the primitive through writeValue, so this Boolean is never null and
        // unboxes without error.
        IsDeaf = (Boolean) in.readValue(Boolean.class.getClassLoader());
        image = (String) in.readValue(String.class.getClassLoader());
        // readList appends to the existing list and rebuilds each element with Vehicle's class
        // loader; it must stay last, matching writeList at the end of writeToParcel.
        in.readList(vehicleList, Vehicle.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(profileId);
        dest.writeValue(name);
        dest.writeValue(lastName);
        dest.writeValue(sex);
        dest.writeValue(provinceCode);
        dest.writeValue(cityCode);
        dest.writeValue(email);
        dest.writeValue(birthDate);
        dest.writeValue(address);
        dest.writeValue(postalCode);
        dest.writeValue(nationalCode);
        dest.writeValue(mobileNumber);
        dest.writeValue(martialState);
        dest.writeValue(IsDeaf);
        dest.writeValue(image);
        // writeList writes the size and then each Vehicle with writeValue, so Vehicle must be a
        // type Parcel can write or this call throws.
        dest.writeList(vehicleList);
    }

    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    /**
     * Through this constructor ActiveAndroid and Gson build an instance; the field initialiser
     * still runs, so vehicleList starts empty rather than null.
     */
    public Profile() {
    }
}
