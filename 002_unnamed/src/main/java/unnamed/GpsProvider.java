package unnamed;

/**
 * Base of the GPS sources that receive NMEA 0183 text (the UDP listener, the Bluetooth receiver):
 * parseRecord takes the bytes as they arrive, splits them into sentences, checks each checksum and
 * turns $GPRMC (position, speed, course, time, validity) and $GPGGA (satellites, altitude, fix
 * quality) into a RecordState fix. Each RMC sentence publishes a fix and bumps the count, so a
 * reader calls findMatch when getCount has grown. status is 1 while the source is receiving.
 */
public abstract class GpsProvider implements ItemSource
{
	protected int status;

	private final RecordState fix = new RecordState();
	private int count;
	private final StringBuffer line = new StringBuffer();
	private int satellites = -1;
	private int altitude = Integer.MIN_VALUE;

	/** Takes length bytes of NMEA text; a sentence cut between two calls is completed later. */
	protected final void parseRecord(byte[] data, int length)
	{
		for (int i = 0; i < length; i++)
		{
			char c = (char) (data[i] & 0xFF);
			if (c == '\r' || c == '\n')
			{
				if (this.line.length() > 0)
					this.parseSentence(this.line.toString());
				this.line.setLength(0);
			}
			else if (c == '$')
			{
				// A new sentence starts; a cut-off one before it is dropped.
				this.line.setLength(0);
				this.line.append(c);
			}
			else if (this.line.length() < 120)
			{
				this.line.append(c);
			}
		}
		// Datagram senders often leave the last line unterminated.
		if (this.line.length() > 0 && this.line.toString().indexOf('*') > 0)
		{
			String s = this.line.toString();
			if (s.length() - s.indexOf('*') >= 3)
			{
				this.parseSentence(s);
				this.line.setLength(0);
			}
		}
	}

	private void parseSentence(String s)
	{
		if (s.length() < 7 || s.charAt(0) != '$')
			return;
		int star = s.indexOf('*');
		if (star > 0)
		{
			if (star + 3 > s.length())
				return;
			int sum = 0;
			for (int i = 1; i < star; i++)
				sum ^= s.charAt(i);
			int given;
			try
			{
				given = Integer.parseInt(s.substring(star + 1, star + 3), 16);
			}
			catch (NumberFormatException e)
			{
				return;
			}
			if (given != sum)
				return;
			s = s.substring(0, star);
		}
		String[] f = split(s);
		String type = f[0].length() >= 6 ? f[0].substring(3) : "";
		if ("GGA".equals(type) && f.length > 9)
		{
			this.satellites = parseInt(f[7], -1);
			int alt = parseFixed(f[9], 0);
			this.altitude = f[9].length() > 0 ? alt : Integer.MIN_VALUE;
			if (parseInt(f[6], 0) == 0)
				this.satellites = 0;
		}
		else if ("RMC".equals(type) && f.length > 9)
		{
			synchronized (this.fix)
			{
				RecordState r = this.fix;
				r.reset();
				r.stamp = System.currentTimeMillis();
				r.count = parseTime(f[1]);
				if (!"A".equals(f[2]))
				{
					r.flags = 2;
				}
				else
				{
					r.flags = 1;
					r.startTime = parseCoordinate(f[3], f[4], 2);
					r.endTime = parseCoordinate(f[5], f[6], 3);
					// knots to tenths of m/s, as the demo driver and formatSpeed count
					if (f[7].length() > 0)
						r.speedTenths = parseFixed(f[7], 3) * 1852 / 360000;
					if (f[8].length() > 0)
						r.heading = parseFixed(f[8], 0) % 360;
					r.satellites = this.satellites;
					r.minValue = this.altitude;
				}
				this.count++;
			}
		}
	}

	private static String[] split(String s)
	{
		int n = 1;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == ',')
				n++;
		String[] parts = new String[n];
		int start = 0;
		for (int k = 0; k < n; k++)
		{
			int end = s.indexOf(',', start);
			if (end < 0)
				end = s.length();
			parts[k] = s.substring(start, end);
			start = end + 1;
		}
		return parts;
	}

	private static int parseInt(String s, int fallback)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	/** Parses a decimal number into an int scaled by 10^decimals (truncated). */
	private static int parseFixed(String s, int decimals)
	{
		int dot = s.indexOf('.');
		String whole = dot < 0 ? s : s.substring(0, dot);
		String frac = dot < 0 ? "" : s.substring(dot + 1);
		int value = whole.length() > 0 ? parseInt(whole, 0) : 0;
		for (int i = 0; i < decimals; i++)
		{
			int digit = i < frac.length() ? frac.charAt(i) - '0' : 0;
			if (digit < 0 || digit > 9)
				digit = 0;
			value = value * 10 + (value < 0 || whole.startsWith("-") ? -digit : digit);
		}
		return value;
	}

	/** (d)ddmm.mmmm with hemisphere N/S/E/W to degrees x 1e6; MIN_VALUE when empty. */
	private static int parseCoordinate(String s, String hemisphere, int degreeDigits)
	{
		if (s.length() < degreeDigits + 2)
			return Integer.MIN_VALUE;
		int degrees = parseInt(s.substring(0, degreeDigits), 0);
		// minutes x 1e5
		int minutes = parseFixed(s.substring(degreeDigits), 5);
		int value = degrees * 1000000 + (int) ((long) minutes * 10 / 60);
		if ("S".equals(hemisphere) || "W".equals(hemisphere))
			value = -value;
		return value;
	}

	/** hhmmss(.sss) to ms since midnight; -1 when missing. */
	private static int parseTime(String s)
	{
		if (s.length() < 6)
			return -1;
		int h = parseInt(s.substring(0, 2), 0);
		int m = parseInt(s.substring(2, 4), 0);
		int sec = parseFixed(s.substring(4), 3);
		return (h * 3600 + m * 60) * 1000 + sec;
	}

	/** Copies the latest fix into recordState (when given) and returns the fix count. */
	public final int findMatch(final RecordState recordState)
	{
		synchronized (this.fix)
		{
			if (recordState != null)
				recordState.copyFrom(this.fix);
			return this.count;
		}
	}

	public final int getCount()
	{
		return this.count;
	}

	/** 1 while receiving, 0 otherwise. */
	public final int getPosition()
	{
		return this.status;
	}

	/** Drops a partly received sentence, for a source that reconnects. */
	public void refresh()
	{
		this.line.setLength(0);
	}
}
