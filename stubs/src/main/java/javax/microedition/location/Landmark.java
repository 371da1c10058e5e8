/*
 * Stand-in for JSR-179's Landmark (no registry serves the location API): a named place.
 */
package javax.microedition.location;

public class Landmark {
	private String name;
	private String description;
	private QualifiedCoordinates coordinates;
	private AddressInfo addressInfo;

	public Landmark(final String a_name, final String a_description, final QualifiedCoordinates a_coordinates,
			final AddressInfo a_addressInfo) {
		this.name = a_name;
		this.description = a_description;
		this.coordinates = a_coordinates;
		this.addressInfo = a_addressInfo;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String a_name) {
		this.name = a_name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String a_description) {
		this.description = a_description;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return this.coordinates;
	}

	public void setQualifiedCoordinates(final QualifiedCoordinates a_coordinates) {
		this.coordinates = a_coordinates;
	}

	public AddressInfo getAddressInfo() {
		return this.addressInfo;
	}

	public void setAddressInfo(final AddressInfo a_addressInfo) {
		this.addressInfo = a_addressInfo;
	}
}
