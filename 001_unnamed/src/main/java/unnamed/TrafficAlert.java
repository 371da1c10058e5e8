package unnamed;

/**
 * A traffic message on the route, from one place (instruction index and distance left to that
 * instruction) to another. Positioning marks the guidance when the driver is inside one.
 */
public final class TrafficAlert {
    private final int startSegment;
    private final int startOffset;
    private final int endSegment;
    private final int endOffset;
    private final boolean trafficAhead;
    private final boolean restrictive;

    TrafficAlert(int startSegment, int startOffset, int endSegment, int endOffset,
            boolean trafficAhead, boolean restrictive) {
        this.startSegment = startSegment;
        this.startOffset = startOffset;
        this.endSegment = endSegment;
        this.endOffset = endOffset;
        this.trafficAhead = trafficAhead;
        this.restrictive = restrictive;
    }

    public final int getStartSegment() {
        return this.startSegment;
    }

    public final int getStartOffset() {
        return this.startOffset;
    }

    public final int getEndSegment() {
        return this.endSegment;
    }

    public final int getEndOffset() {
        return this.endOffset;
    }

    public final boolean isTrafficAhead() {
        return this.trafficAhead;
    }

    public final boolean isRestrictive() {
        return this.restrictive;
    }
}
