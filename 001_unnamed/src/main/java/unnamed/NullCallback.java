package unnamed;

/**
 * Action that does nothing.
 */
final class NullCallback implements Action {

    NullCallback(MediaPlayer player) {
    }

    public final void execute() {
    }
}
