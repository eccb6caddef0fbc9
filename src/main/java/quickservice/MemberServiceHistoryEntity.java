/*
 * A plain mutable holder with a getter and setter per field and no checks or conversions. Nearly
 * every value, fees and times included, is kept as the text it was set with, so callers parse
 * before doing arithmetic or comparisons. All fields start null except carName, which starts
 * empty, and serviceTypesList, which starts as an empty list.
 */
package quickservice;

import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;

/**
 * A quick-service order of the member: its history row (fncMemberServicesHistory), its details (fncGetServiceInfo), services and driver photo.
 */
public class MemberServiceHistoryEntity {

	private String code;
	private String date;
	private String time;
	/**
	 * statusCode and status are separate strings, and nothing here keeps them in step.
	 */
	private String statusCode;
	private String status;
	private String km;
	private String chs;
	private String sumTimeService;
	/**
	 * No total is derived here: amount is stored as set, independent of the fee, tax and disount
	 * fields.
	 */
	private String transportationFee;
	private String servicesFee;
	/**
	 * Starts empty rather than null, so reading it before any setter gives text, not null.
	 */
	private String carName = "";
	private String taxFee;
	private String disount;
	private String amount;
	private String payType;
	private String payTime;
	private String payCode;
	private String confirmTime;
	private String startTime;
	private String endTime;
	/**
	 * A string, not a boolean, so callers compare whatever text the setter received.
	 */
	private String isPayed;
	private String driverName;
	private String driverCode;
	private String motorPlaque;
	private LatLng selectedLocation;
	/**
	 * The getter and setter hand over this very array, so changes made through either show up in
	 * the entity.
	 */
	private byte[] image;
	/**
	 * Starts as an empty list so callers can add to getServiceTypesList() directly, since the
	 * getter returns this live list. setServiceTypesList replaces it, null included.
	 */
	private ArrayList<ServiceType> serviceTypesList = new ArrayList<>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getChs() {
		return chs;
	}

	public void setChs(String chs) {
		this.chs = chs;
	}

	public String getSumTimeService() {
		return sumTimeService;
	}

	public void setSumTimeService(String sumTimeService) {
		this.sumTimeService = sumTimeService;
	}

	public String getTransportationFee() {
		return transportationFee;
	}

	public void setTransportationFee(String transportationFee) {
		this.transportationFee = transportationFee;
	}

	public String getServicesFee() {
		return servicesFee;
	}

	public void setServicesFee(String servicesFee) {
		this.servicesFee = servicesFee;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getTaxFee() {
		return taxFee;
	}

	public void setTaxFee(String taxFee) {
		this.taxFee = taxFee;
	}

	public String getDisount() {
		return disount;
	}

	public void setDisount(String disount) {
		this.disount = disount;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getIsPayed() {
		return isPayed;
	}

	public void setIsPayed(String isPayed) {
		this.isPayed = isPayed;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverCode() {
		return driverCode;
	}

	public void setDriverCode(String driverCode) {
		this.driverCode = driverCode;
	}

	public String getMotorPlaque() {
		return motorPlaque;
	}

	public void setMotorPlaque(String motorPlaque) {
		this.motorPlaque = motorPlaque;
	}

	public LatLng getSelectedLocation() {
		return selectedLocation;
	}

	public void setSelectedLocation(LatLng selectedLocation) {
		this.selectedLocation = selectedLocation;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public ArrayList<ServiceType> getServiceTypesList() {
		return serviceTypesList;
	}

	public void setServiceTypesList(ArrayList<ServiceType> serviceTypesList) {
		this.serviceTypesList = serviceTypesList;
	}
}
