package unnamed;

public final class RouteData {
    public byte type;
    public byte subtype;

    public String name;
    public String shortName;
    public int startOffset;
    public int endOffset;

    public int count;
    public Segment[] segments;

    short index;
    Link[] links;
    byte[] data;
    public short weight;

    /**
     * The source is fixed at construction, and every other field is filled in by the caller.
     */
    final DataSource2 source;

    public RouteData(DataSource2 source) {
        this.source = source;
    }
}
