package unnamed;

/**
 * Lane guidance on a stretch of one turn instruction, between two distances left to that turn.
 * LaneImageFactory fills the compact set when not all lanes fit on the screen.
 */
public final class RouteStep {
    public final int fromOffset;
    public final int toOffset;
    public final int laneCount;
    public final boolean[] laneOn;
    public final byte[] laneTypes;
    public int compactCount;
    public boolean[] compactOn;
    public byte[] compactTypes;

    RouteStep(int fromOffset, int toOffset, boolean[] laneOn, byte[] laneTypes) {
        this.fromOffset = fromOffset;
        this.toOffset = toOffset;
        this.laneCount = laneOn.length;
        this.laneOn = laneOn;
        this.laneTypes = laneTypes;
        this.compactCount = this.laneCount;
        this.compactOn = laneOn;
        this.compactTypes = laneTypes;
    }
}
