/*
 * A property with id 6 whose value is read from the DataSource's getSix each time it is asked for.
 */
package unnamed;

public final class TextItemSix extends PlatformProperty {

    public TextItemSix(int i, DataSource datasource) {
        super(6);
        source = datasource;
    }

    public final String getValue() {
        return source.getSix();
    }

    private final DataSource source;
}
