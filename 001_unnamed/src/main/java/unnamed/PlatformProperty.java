/*
 * Base for platform properties. The constructor maps a property code to a fixed key string stored
 * in value and throws IllegalArgumentException on unknown codes; subclasses supply the reading
 * through getValue.
 */
package unnamed;

public abstract class PlatformProperty
{

	PlatformProperty(int property)
	{
		switch(property)
		{
		default:
			throw new IllegalArgumentException("PlatformProperty created with invalid property type");

		case 0:
			value = "WAF";
			break;

		case 3:
			value = "HMCC";
			break;

		case 4:
			value = "MCC";
			break;

		case 5:
			value = "HMNC";
			break;

		case 6:
			value = "MNC";
			break;

		case 7:
			value = "CELLID";
			break;

		case 8:
			value = "LAC";
			break;

		case 201: 
			value = "DEVICE_J2ME";
			break;

		case 101: 
			value = "SEMCCDA";
			break;

		case 102: 
			value = "BBVID";
			break;
		}
	}

	public abstract String getValue();

	public final String value;
}
