/*
 * A plain mutable holder. Every field is text and null until set, so price and durationTime must
 * be parsed before sums or comparisons.
 */
package quickservice;

/**
 * A quick service on offer: id, name, price and duration.
 */
public class ServiceType {

	private String id;
	private String name;
	private String price;
	private String durationTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDurationTime() {
		return durationTime;
	}

	public void setDurationTime(String durationTime) {
		this.durationTime = durationTime;
	}
}
