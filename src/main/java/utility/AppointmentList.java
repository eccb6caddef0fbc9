/*
 * A plain holder for one of the user's appointments, with each field a string that is stored
 * exactly as given and never checked or converted.
 */
package utility;

/**
 * One of the user's appointments (fncGetUserTurn).
 */
public class AppointmentList {

	private String serial;
	private String no;
	private String agentcode;
	private String date;
	private String name;
	private String tel;
	private String address;
	/**
	 * The status stays raw text; any meaning given to its values lies with the code that reads it.
	 */
	private String status;
	private String chanelName;
	private String appointmentNo;
	private String startTime;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getAgentcode() {
		return agentcode;
	}

	public void setAgentcode(String agentcode) {
		this.agentcode = agentcode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setChanelName(String chanelName) {
		this.chanelName = chanelName;
	}

	public String getAppointmentNo() {
		return appointmentNo;
	}

	public void setAppointmentNo(String appointmentNo) {
		this.appointmentNo = appointmentNo;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
