/*
 * Calls saveDocument on its screen and runs SaveScreen.saveIfNeeded only when that call returns
 * true.
 */
package unnamed;

final class ConditionalSessionTaskA implements Action {
    private final SaveScreen session;

    ConditionalSessionTaskA(SaveScreen session) {
        this.session = session;
    }

    public final void execute() {
        SaveScreen session;
        if ((session = this.session).saveDocument()) {
            SaveScreen.saveIfNeeded(this.session);
        }
    }
}
