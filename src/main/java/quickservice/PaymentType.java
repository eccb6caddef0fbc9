package quickservice;

/**
 * A way to pay for a quick service (the paymentType array: its position from 1 is the id); the
 * spinner shows its name.
 */
public class PaymentType {

	private String id;
	private String name;

	@Override
	public String toString() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
