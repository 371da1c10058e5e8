package unnamed;

public final class Slot {
    public ItemGroup procedure;
    public int returnAddress;
    public int mark;

}
