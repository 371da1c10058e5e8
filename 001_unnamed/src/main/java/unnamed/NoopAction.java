/*
 * An Action whose execute does nothing; the task argument is ignored.
 */
package unnamed;

final class NoopAction implements Action {
    NoopAction(AbstractNameTask state) {
    }

    public final void execute() {
    }
}
