/*
 * Holds one row as eleven strings, each with a plain getter and setter. Every field, coordinates
 * included, stays text and is null until it is set.
 */
package database;

/**
 * An agent or dealer row of ISACO.db.
 */
public class Agent {

	/**
	 * sid, cid and oid are kept as string keys, and nothing here links them to other rows.
	 */
	private String id;
	private String sid;
	private String cid;
	private String oid;
	private String code;
	private String address;
	private String tel;
	private String fax;
	/**
	 * The coordinates are strings, so a caller that needs a number must parse them and handle a
	 * null or malformed value itself.
	 */
	private String LAT;
	private String LON;
	private String concessionaire;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getLAT() {
		return LAT;
	}

	public void setLAT(String LAT) {
		this.LAT = LAT;
	}

	public String getLON() {
		return LON;
	}

	public void setLON(String LON) {
		this.LON = LON;
	}

	public String getConcessionaire() {
		return concessionaire;
	}

	public void setConcessionaire(String concessionaire) {
		this.concessionaire = concessionaire;
	}
}
