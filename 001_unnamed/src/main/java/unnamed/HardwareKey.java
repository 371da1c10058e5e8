/*
 * Immutable pair of a fixed key name, chosen by type codes 0 to 8, and a value. A null or empty
 * value, or an unknown type code, throws IllegalArgumentException.
 */
package unnamed;

public final class HardwareKey
{

	HardwareKey(int keyType, String value)
	{
		if(value == null)
			throw new IllegalArgumentException("HardwareKey created with null value");
		if(value.length() == 0)
			throw new IllegalArgumentException("HardwareKey created with empty string");
		switch(keyType)
		{
		case 0:
			name = "imei";
			break;

		case 4:
			name = "semc_subscrib";
			break;

		case 1:
			name = "btmac";
			break;

		case 2:
			name = "bbpin";
			break;

		case 8:
			name = "fake";
			break;

		case 7:
			name = "phone_msisdn";
			break;

		case 5:
			name = "fingal_id";
			break;

		case 3:
			name = "imsi";
			break;

		case 6:
			name = "esn";
			break;

		default:
			throw new IllegalArgumentException("HardwareKey created with invalid key type");
		}
		// Surrounding whitespace is stripped before storing.
		this.value = value.trim();
	}

	public final String name;
	public final String value;
}
