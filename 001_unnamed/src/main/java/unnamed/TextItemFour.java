/*
 * A property with id 4 whose value is read from the DataSource's getFour each time it is asked
 * for.
 */
package unnamed;

public final class TextItemFour extends PlatformProperty {

    public TextItemFour(int i, DataSource datasource) {
        super(4);
        source = datasource;
    }

    public final String getValue() {
        return source.getFour();
    }

    private final DataSource source;
}
