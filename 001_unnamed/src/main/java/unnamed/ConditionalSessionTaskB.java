/*
 * Goes back from its SaveScreen when the shared navigator's tryResume(0) returns false.
 */
package unnamed;

final class ConditionalSessionTaskB implements Action {
    private final SaveScreen session;

    ConditionalSessionTaskB(SaveScreen session) {
        this.session = session;
    }

    public final void execute() {
        if (!BaseScreen4.navigator.tryResume(0)) {
            SaveScreen.goBack(this.session);
        }
    }
}
