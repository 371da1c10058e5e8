package unnamed;

/**
 * One entry of the RecordTable: a key (the splash provider, also its priority) and the RMS record
 * id that holds its data. A record id above 0 is a stored record; a negative key marks an entry
 * that is kept in memory only and not saved.
 */
public final class IntCell {
    public final int priority;
    private int value;

    public IntCell(int priority, int value) {
        this.priority = priority;
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final boolean isValid() {
        return this.value > 0;
    }

    public final boolean isMarked() {
        return this.priority < 0;
    }
}
