/*
 * A property with id 5 whose value is read from the DataSource's getFive each time it is asked
 * for.
 */
package unnamed;

public final class TextItemFive extends PlatformProperty {

    public TextItemFive(int i, DataSource datasource) {
        super(5);
        source = datasource;
    }

    public final String getValue() {
        return source.getFive();
    }

    private final DataSource source;
}
