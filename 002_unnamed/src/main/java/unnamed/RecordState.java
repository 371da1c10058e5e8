package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One position fix: latitude and longitude in degrees x 1e6 (startTime, endTime; Integer.MIN_VALUE
 * when unknown), speed in tenths (speedTenths), heading in degrees (heading), satellites in use (satellites),
 * time of day of the fix in ms (count), altitude in metres (minValue), the local time it was taken
 * (stamp) and its state (flags: 0 no data, 1 a valid fix, 2 no fix, higher values source states).
 * -1 marks the other unknown values.
 */
public final class RecordState
{
	public int startTime;
	public int endTime;
	public int speedTenths;
	public int heading;
	public int satellites;
	public int count;
	public long stamp;
	public int flags;
	public int minValue;

	public RecordState()
	{
		this.reset();
	}

	/** Clears the fix back to the unknown values. */
	public final void reset()
	{
		this.startTime = Integer.MIN_VALUE;
		this.endTime = Integer.MIN_VALUE;
		this.speedTenths = -1;
		this.heading = -1;
		this.satellites = -1;
		this.count = -1;
		this.stamp = 0L;
		this.flags = 0;
		this.minValue = Integer.MIN_VALUE;
	}

	public final void copyFrom(final RecordState src)
	{
		this.startTime = src.startTime;
		this.endTime = src.endTime;
		this.speedTenths = src.speedTenths;
		this.heading = src.heading;
		this.satellites = src.satellites;
		this.count = src.count;
		this.stamp = src.stamp;
		this.flags = src.flags;
		this.minValue = src.minValue;
	}

	/** Reads the fields in the order AppSettings writes them (altitude is not stored). */
	public final void readFrom(final DataInputStream in) throws IOException
	{
		this.startTime = in.readInt();
		this.endTime = in.readInt();
		this.speedTenths = in.readInt();
		this.heading = in.readInt();
		this.satellites = in.readInt();
		this.count = in.readInt();
		this.stamp = in.readLong();
		this.flags = in.readInt();
	}
}
