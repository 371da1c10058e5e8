/*
 * Runs SaveScreen.trySave when dirty2 is set and tryResume(0) fails; when dirty2 is false,
 * tryResume is not called.
 */
package unnamed;

final class ConditionalSessionTaskC implements Action {
    private final SaveScreen session;

    ConditionalSessionTaskC(SaveScreen session) {
        this.session = session;
    }

    public final void execute() {
        SaveScreen session;
        if ((session = this.session).dirty2 && !BaseScreen4.navigator.tryResume(0)) {
            SaveScreen.trySave(this.session);
        }
    }
}
