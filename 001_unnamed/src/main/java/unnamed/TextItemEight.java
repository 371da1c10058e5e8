/*
 * A property with id 8 whose value is read from the DataSource's getEight each time it is asked
 * for.
 */
package unnamed;

public final class TextItemEight extends PlatformProperty {

    public TextItemEight(int i, DataSource datasource) {
        super(8);
        source = datasource;
    }

    public final String getValue() {
        return source.getEight();
    }

    private final DataSource source;
}
