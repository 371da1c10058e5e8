package unnamed;

public final class Slot {
    public ItemGroup value;
    public int index;
    public int count;

}
