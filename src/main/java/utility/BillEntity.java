package utility;

/**
 * A bill report of a VIN at an agent (fncBillReportUrlList); the id is used as its row view's id.
 */
public class BillEntity {

	private int id;
	private String date;
	private String code;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
