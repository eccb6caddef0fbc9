/*
 * Holds four strings, each with a plain getter and setter. Nothing checks, trims or converts them,
 * and each stays null until its setter is called.
 */
package aftersales;

/**
 * The appointment search (province, city, VIN, date) handed from Appointment to AppointmentFinal.
 */
public class AppointmentClass {

	private String ostan;
	private String shahr;
	private String vin;
	/**
	 * Kept as text, so the caller's date format passes through unchanged.
	 */
	private String date;

	public String getOstan() {
		return ostan;
	}

	public void setOstan(String ostan) {
		this.ostan = ostan;
	}

	public String getShahr() {
		return shahr;
	}

	public void setShahr(String shahr) {
		this.shahr = shahr;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
