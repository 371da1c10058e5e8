/*
 * Plain data holder with public fields and defaults; it has no behavior of its own.
 */
package unnamed;

public final class SegmentData {
    public byte flags = 0;
    public int serial;
    public boolean enabled = false;
    public String label;

    public AbstractPlace payload = null;

    public String title = null;
    public String description = null;
}
