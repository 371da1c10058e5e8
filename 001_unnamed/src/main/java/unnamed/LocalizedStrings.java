/*
 * Abstract table of localized strings keyed by short ids. load runs the subclass's onLoad, which
 * fills the entries, and getString resolves an id.
 */
package unnamed;

import java.io.IOException;

public abstract class LocalizedStrings {
    String[] entries = {};

    protected abstract void onLoad() throws IOException;

    public final void load() throws IOException {
        onLoad();
    }

    public abstract String getString(short id);
}
