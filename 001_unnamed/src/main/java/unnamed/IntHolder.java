package unnamed;

// Mutable holder for an integer value.
public final class IntHolder {

    // The contained integer value.
    public int value;

    public final void setValue(int value) {
        this.value = value;
    }

}
