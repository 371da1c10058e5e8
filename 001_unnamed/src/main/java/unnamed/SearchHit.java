package unnamed;

/**
 * A search hit of the XML service (search_item): the server's item id, the name, the location
 * text, the position in MC2 units, an optional image name and the advert mark. The flags say what
 * the hit offers (1 enabled, 2 and 4 the extra commands of the hit list). The kinds of hit
 * (search_item_type) are the subclasses.
 */
public abstract class SearchHit implements LocationInfo {
    public final String itemId;
    public final String name;
    public final String description;
    public final int lat;
    public final int lon;
    public String imageName;
    public boolean advert;
    private int flags;

    protected SearchHit(String itemId, String name, String description, int lat, int lon) {
        this.itemId = itemId;
        this.name = name;
        this.description = description;
        this.lat = lat;
        this.lon = lon;
    }

    public final void setFlag(int flag) {
        addFlags(flag);
    }

    /**
     * Adds flags to the hit and returns all of them.
     */
    public final int addFlags(int flag) {
        this.flags |= flag;
        return this.flags;
    }

    public final int getFlags() {
        return this.flags;
    }

    /**
     * True if the hit has a position.
     */
    public final boolean isDetailed() {
        return GeoPoint.isInRange(this.lat, this.lon);
    }

    public final String getTitle() {
        return this.name;
    }

    public final String getSubtitle() {
        return this.description;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * The name of the hit's image, or null.
     */
    public final String getDescription() {
        return this.imageName;
    }

    /** Longitude, MC2 units. */
    public final int getWidth() {
        return this.lon;
    }

    /** Latitude, MC2 units. */
    public final int getHeight() {
        return this.lat;
    }

    public final PlaceRecord toRecord() {
        PlaceRecord record = new PlaceRecord();
        record.name = this.name;
        record.label = this.description;
        record.primaryId = this.lat;
        record.secondaryId = this.lon;
        return record;
    }
}
