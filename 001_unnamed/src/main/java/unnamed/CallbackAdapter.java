package unnamed;

/**
 * Action that restores the state of the map controller.
 */
final class CallbackAdapter implements Action {

    private final MapController target;

    CallbackAdapter(MapController target) {
        this.target = target;
    }

    public final void execute() {
        this.target.restoreState();
    }

}
