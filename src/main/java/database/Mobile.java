/*
 * Pairs a row id with a mobile number. Both are strings stored as given, with no format check.
 */
package database;

/**
 * The user's mobile row of ISACO.db.
 */
public class Mobile {

	private String id;
	private String mobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
