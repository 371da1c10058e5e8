package unnamed;

public class StringList {
    public String[] items;

    public int selected;

    public StringList(final String[] items, final int selected) {
        this.items = items;
        this.selected = selected;
    }

    private StringList() {
    }
}
