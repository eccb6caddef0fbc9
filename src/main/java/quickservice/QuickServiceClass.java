/*
 * A mutable holder for the order being filled in, with one getter and setter per field and no
 * validation. Nothing is derived or copied, so lists and locations are shared with whoever set
 * them.
 */
package quickservice;

import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;

/**
 * A quick-service order as the user fills it in, handed to fncSelectServices and the summary screen.
 */
public class QuickServiceClass {

	private String mobile;
	private String chs;
	private String date;
	private String time;
	private String address;
	private String carName;
	/**
	 * The only primitive field, so it reads 0 until set while every other field reads null.
	 */
	private int paymentTypeId;
	/**
	 * currentLocation and selectedLocation are kept apart, and nothing here copies one into the
	 * other.
	 */
	private LatLng currentLocation;
	private LatLng selectedLocation;
	/**
	 * Null until set, so callers iterating it must set it first or check for null.
	 */
	private ArrayList<ServiceType> serviceTypes;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getChs() {
		return chs;
	}

	public void setChs(String chs) {
		this.chs = chs;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public int getPaymentTypeId() {
		return paymentTypeId;
	}

	public void setPaymentTypeId(int paymentTypeId) {
		this.paymentTypeId = paymentTypeId;
	}

	public LatLng getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(LatLng currentLocation) {
		this.currentLocation = currentLocation;
	}

	public LatLng getSelectedLocation() {
		return selectedLocation;
	}

	public void setSelectedLocation(LatLng selectedLocation) {
		this.selectedLocation = selectedLocation;
	}

	public ArrayList<ServiceType> getServiceTypes() {
		return serviceTypes;
	}

	public void setServiceTypes(ArrayList<ServiceType> serviceTypes) {
		this.serviceTypes = serviceTypes;
	}
}
