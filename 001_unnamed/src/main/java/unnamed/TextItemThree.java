/*
 * A property with id 3 whose value is read from the DataSource's getThree each time it is asked
 * for.
 */
package unnamed;

public final class TextItemThree extends PlatformProperty {

    public TextItemThree(int i, DataSource datasource) {
        super(3);
        source = datasource;
    }

    public final String getValue() {
        return source.getThree();
    }

    private final DataSource source;
}
