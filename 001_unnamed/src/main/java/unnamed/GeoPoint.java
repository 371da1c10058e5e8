package unnamed;

// Basic 2-Dimensional coordinate object.
public final class GeoPoint 
{
	public int x;
	public int y;

	public GeoPoint()
	{
	}

	public GeoPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	// False for (0, 0) and for a longitude not strictly between
	// -0x40000000 and 0x3FFFFFFF.
	public static boolean isInRange(int latitude, int longitude)
	{
		if(latitude == 0 && longitude == 0)
			return false;

		if(longitude < 0x3FFFFFFF && longitude > 0xC0000000)
			return true;

		return false;
	}
}
