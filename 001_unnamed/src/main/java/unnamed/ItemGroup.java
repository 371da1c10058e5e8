package unnamed;

public final class ItemGroup {
    public final LayoutSpec[]  items;
    public final int           count;
    final String               label;

    ItemGroup(LayoutSpec[] items, int count, String label) {
        this.items = items;
        this.count = count;
        this.label = label;
    }
}
