/*
 * Holds a chs value and a name; toString returns only the name, so printing the object shows just
 * that.
 */
package quickservice;

public class CarType {

	private String chs;
	private String name;

	@Override
	public String toString() {
		return this.getName();
	}

	public String getChs() {
		return chs;
	}

	public void setChs(String chs) {
		this.chs = chs;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
