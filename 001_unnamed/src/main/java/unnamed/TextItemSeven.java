/*
 * A property with id 7 whose value is read from the DataSource's getSeven each time it is asked
 * for.
 */
package unnamed;

public final class TextItemSeven extends PlatformProperty {

    public TextItemSeven(int i, DataSource datasource) {
        super(7);
        source = datasource;
    }

    public final String getValue() {
        return source.getSeven();
    }

    private final DataSource source;
}
