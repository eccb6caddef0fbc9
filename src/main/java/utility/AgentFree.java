/*
 * A plain holder for one agent's free appointment slots on a day. Every field is a string and is
 * stored as given; nothing is parsed, checked or compared.
 */
package utility;

/**
 * An agent with free appointment times on a day (fncGetTurnFree).
 */
public class AgentFree {

	private String add;
	private String code;
	private String name;
	private String tel;
	private String area;
	private String date;
	private String day;
	/**
	 * The day has two time windows, each a start and end pair kept as text; nothing here checks
	 * that a start comes before its end.
	 */
	private String starttime1;
	private String endtime1;
	private String starttime2;
	private String endtime2;
	/**
	 * The free time and the counts below are kept as text, so any arithmetic on them needs parsing
	 * first.
	 */
	private String freetime;
	private String grade;
	private String channelcount;
	private String freecount;

	public String getAdd() {
		return add;
	}

	public void setAdd(String add) {
		this.add = add;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getStarttime1() {
		return starttime1;
	}

	public void setStarttime1(String starttime1) {
		this.starttime1 = starttime1;
	}

	public String getEndtime1() {
		return endtime1;
	}

	public void setEndtime1(String endtime1) {
		this.endtime1 = endtime1;
	}

	public String getStarttime2() {
		return starttime2;
	}

	public void setStarttime2(String starttime2) {
		this.starttime2 = starttime2;
	}

	public String getEndtime2() {
		return endtime2;
	}

	public void setEndtime2(String endtime2) {
		this.endtime2 = endtime2;
	}

	public void setFreetime(String freetime) {
		this.freetime = freetime;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setChannelcount(String channelcount) {
		this.channelcount = channelcount;
	}

	public void setFreecount(String freecount) {
		this.freecount = freecount;
	}
}
