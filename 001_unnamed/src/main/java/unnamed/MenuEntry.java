package unnamed;

/**
 * A menu entry with a label, an id and a value.
 */
public final class MenuEntry {
    /**
     * The entry label.
     */
    String name;

    /**
     * The entry id.
     */
    int id;

    /**
     * The entry value.
     */
    int value;

    /**
     * Constructs a new menu entry.
     * 
     * @param name the label
     * @param id the entry id
     * @param value additional parameter value
     */
    public MenuEntry(String name, int id, int value) {
        this.name = name;
        this.id = id;
        this.value = value;
    }
}
