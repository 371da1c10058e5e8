package unnamed;

public final class ScriptProcedure {
    public final LayoutSpec[]  items;
    public final int           count;
    final String               label;

    ScriptProcedure(LayoutSpec[] items, int count, String label) {
        this.items = items;
        this.count = count;
        this.label = label;
    }
}
