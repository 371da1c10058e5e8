/*
 * Stand-in for JSR-179's AddressInfo (no registry serves the location API): textual address
 * fields by their number (1 to 17; 17 is the phone number).
 */
package javax.microedition.location;

public class AddressInfo {
	private final String[] fields = new String[18];

	public String getField(final int a_field) {
		return this.fields[a_field];
	}

	public void setField(final int a_field, final String a_value) {
		this.fields[a_field] = a_value;
	}
}
