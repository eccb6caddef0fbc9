package utility;

/**
 * A vehicle as fncValidateChs2 returns it: its code, motor number, name and VIN.
 */
public class VehicleEntity {

	private String in;
	private String motor;
	private String name;
	private String vin;

	public void setIn(String in) {
		this.in = in;
	}

	public String getMotor() {
		return motor;
	}

	public void setMotor(String motor) {
		this.motor = motor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}
}
