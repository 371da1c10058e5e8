package unnamed;

/**
 * Mutable value holder reused in place; copyFrom and reset avoid allocating new instances.
 */
public final class PathState {
    private int seed;
    public byte kind;
    public int heading;
    public int startX, startY;
    public int endX, endY;
    public int speed;
    public int weight;
    public int flags;
    public int width;
    public int height;
    public int depth;
    public int radius;

    /**
     * Copies every field, including the private seed, so the result equals the source field by
     * field.
     */
    public final void copyFrom(PathState src) {
        this.kind = src.kind;
        this.heading = src.heading;
        this.startX = src.startX;
        this.startY = src.startY;
        this.endX = src.endX;
        this.endY = src.endY;
        this.speed = src.speed;
        this.seed = src.seed;
        this.weight = src.weight;
        this.flags = src.flags;
        this.width = src.width;
        this.height = src.height;
        this.depth = src.depth;
        this.radius = src.radius;
    }

    /**
     * Zeros every field, leaving the same state as a newly built instance.
     */
    public final void reset() {
        this.kind = 0;
        this.heading = 0;
        this.startX = 0;
        this.startY = 0;
        this.endX = 0;
        this.endY = 0;
        this.speed = 0;
        this.seed = 0;
        this.weight = 0;
        this.flags = 0;
        this.width = 0;
        this.height = 0;
        this.depth = 0;
        this.radius = 0;
    }
}
