package unnamed;

public final class StateRecord {
    public int count;
    public short level;
    public byte kind;
    public short slot;
    public byte group;

    public StateRecord() {
        reset();
    }

    public final void reset() {
        count = 0;
        // -1 marks an unset field. count starts at 0.
        level = -1;
        kind = -1;
        slot = -1;
        group = -1;
    }
}
