/*
 * Pairs a timestamp with a count, both set in the constructor and visible within the package.
 */
package unnamed;

public final class TimedCount 
{
	long timestamp;
	int count;
	
    public TimedCount(long timestamp, int count)
    {
        this.timestamp = timestamp;
        this.count = count;
    }
}
