/*
 * A platform value kept by the name of the system property that holds it. The property is read
 * again on every getLabel, so values that change while the program runs (cell id, area code)
 * stay current.
 */
package unnamed;

final class NamedOption extends ValueOption {

    private final String name;

    NamedOption(String name) {
        super(true);
        this.name = name;
    }

    public final String getLabel() {
        return ConnectionMonitor.getSystemPropertyValue(name);
    }
}
