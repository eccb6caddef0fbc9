/*
 * A plain holder for one agent or dealer row: each field is a string, set and read through its own
 * setter and getter, with no checks or conversion.
 */
package utility;

/**
 * A service agent or dealer as fncGetScuss / fncGetShop list it.
 */
public class AgentEntity {

	private String code;
	private String name;
	/**
	 * The city and province appear both as codes and as names, each kept exactly as set.
	 */
	private String cityCode;
	private String provinceCode;
	/**
	 * The coordinates stay text here, so whoever needs numbers must parse them and deal with an
	 * empty or null value.
	 */
	private String lat;
	private String lon;
	private String cityName;
	private String provinceName;
	private String address;
	private String tel;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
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
}
