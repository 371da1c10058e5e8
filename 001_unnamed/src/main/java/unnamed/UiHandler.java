package unnamed;

/**
 * Acknowledges the notice a route planner screen shows when the map or guide view is asked for
 * before there is a route (852/67): the planner stays on screen and is drawn again.
 */
final class UiHandler implements Action {
    private final ChoiceScreen screen;

    UiHandler(ChoiceScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        AppCanvas.refresh();
    }
}
