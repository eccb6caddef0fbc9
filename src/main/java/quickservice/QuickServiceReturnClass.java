/*
 * Stores the reply fields as text. Only code and totalPrice can be read back, and the others are
 * set but have no getter here.
 */
package quickservice;

/**
 * What fncSelectServices answers for a placed order: its code, prices and serial.
 */
public class QuickServiceReturnClass {

	private String code;
	private String durationTime;
	private String priceServices;
	/**
	 * Tax percent and tax price are stored separately, both as text.
	 */
	private String taxPercent;
	private String taxPrice;
	/**
	 * Kept as given, and nothing here derives it from priceServices and taxPrice.
	 */
	private String totalPrice;
	private String serial;
	private String name;
	private String mobile;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDurationTime(String durationTime) {
		this.durationTime = durationTime;
	}

	public void setPriceServices(String priceServices) {
		this.priceServices = priceServices;
	}

	public void setTaxPercent(String taxPercent) {
		this.taxPercent = taxPercent;
	}

	public void setTaxPrice(String taxPrice) {
		this.taxPrice = taxPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
