/*
 * Holds one record of twelve text fields plus paid and checked flags, moved between Android
 * components either by Java serialization or as a Parcelable. makeKhalafi fills the twelve text
 * fields by position from a string list, and the setters cover the rest. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order, because a Parcel carries
 * only values and no field names.
 */
package ir.landatix.isaco.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Khalafi implements Serializable, Parcelable {
    private String type;
    private String desc;
    private String code;
    private String price;
    private String place;
    private String city;
    private String date;
    private String serial;
    private String barcode;
    private String plak;
    private String pardakhtId;
    /**
     * ghabzId and isPaid have no access modifier, so other classes in this package can read and
     * write them without the setters.
     */
    String ghabzId;
    private String payDate;
    boolean isPaid;


    /**
     * A flag kept with the record rather than a field of the data. It starts false and is carried
     * through the Parcel like the other fields.
     */
    private boolean isChecked = false;
    public Khalafi() {

    }
    public String getBarcode() {
        return barcode;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getGhabzId() {
        return ghabzId;
    }

    public String getPardakhtId() {
        return pardakhtId;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getPlace() {
        return place;
    }

    public String getPlak() {
        return plak;
    }

    public String getPrice() {
        return price;
    }

    public String getSerial() {
        return serial;
    }

    public String getType() {
        return type;
    }


    /**
     * Fills this object from a list by position: index 0 goes to type, 1 to desc, and so on up to
     * 11 for ghabzId. The list needs at least twelve elements, or get throws
     * IndexOutOfBoundsException part way, leaving the earlier fields already set. payDate, isPaid
     * and isChecked keep their current values. The method changes the receiver and returns it, so
     * it can be chained after new Khalafi().
     */
    public Khalafi makeKhalafi(ArrayList<String> khalafiList){
        setType(khalafiList.get(0));
        setDesc(khalafiList.get(1));
        setCode(khalafiList.get(2));
        setPrice(khalafiList.get(3));
        setPlace(khalafiList.get(4));
        setCity(khalafiList.get(5));
        setDate(khalafiList.get(6));
        setSerial(khalafiList.get(7));
        setBarcode(khalafiList.get(8));
        setPlak(khalafiList.get(9));
        setPardakhtId(khalafiList.get(10));
        setGhabzId(khalafiList.get(11));

        return this;
    }
    public boolean isChecked() {
        return isChecked;
    }

    public boolean isPaid() {
        return isPaid;
    }




    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGhabzId(String ghabzId) {
        this.ghabzId = ghabzId;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public void setPardakhtId(String pardakhtId) {
        this.pardakhtId = pardakhtId;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setPlak(String plak) {
        this.plak = plak;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Returns 0 because the Parcel carries only strings and bytes, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.desc);
        dest.writeString(this.code);
        dest.writeString(this.price);
        dest.writeString(this.place);
        dest.writeString(this.city);
        dest.writeString(this.date);
        dest.writeString(this.serial);
        dest.writeString(this.barcode);
        dest.writeString(this.plak);
        dest.writeString(this.pardakhtId);
        dest.writeString(this.payDate);
        dest.writeByte(this.isPaid ? (byte) 1 : (byte) 0);
        dest.writeString(this.ghabzId);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. A byte is read as true whenever
     * it is not 0.
     */
    protected Khalafi(Parcel in) {
        this.type = in.readString();
        this.desc = in.readString();
        this.code = in.readString();
        this.price = in.readString();
        this.place = in.readString();
        this.city = in.readString();
        this.date = in.readString();
        this.serial = in.readString();
        this.barcode = in.readString();
        this.plak = in.readString();
        this.pardakhtId = in.readString();
        this.payDate = in.readString();
        this.isPaid = in.readByte() != 0;
        this.ghabzId = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild Khalafi objects and arrays from a Parcel, for example when one
     * is passed in an Intent extra.
     */
    public static final Parcelable.Creator<Khalafi> CREATOR = new Parcelable.Creator<Khalafi>() {
        @Override
        public Khalafi createFromParcel(Parcel source) {
            return new Khalafi(source);
        }

        @Override
        public Khalafi[] newArray(int size) {
            return new Khalafi[size];
        }
    };
}
