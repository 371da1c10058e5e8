/*
 * Mutable record of one route: type codes, names, offsets, segments, counts, weight, distance and
 * duration, tied at construction to a fixed DirectionsSession.
 */
package unnamed;

public final class RouteData {
    public byte type;
    public byte subtype;

    public String name;
    public String shortName;
    public int startOffset;
    public int endOffset;

    public int count;
    public SelectionItem[] segments;

    short activeCount;
    RouteMapImage[] links;
    byte[] slotTypes;
    public short weight;
    public int distance;
    public int duration;

    final DirectionsSession source;

    public RouteData(DirectionsSession source) {
        this.source = source;
    }
}
