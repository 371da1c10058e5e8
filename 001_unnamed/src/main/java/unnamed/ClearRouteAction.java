package unnamed;

/**
 * Answer "yes" of the route planner's question about its route (title 219, text 739): the planner
 * resets its route points and shows its labels again.
 */
final class ClearRouteAction implements Action {
    private final RoutePlannerScreen screen;

    ClearRouteAction(RoutePlannerScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        this.screen.reload();
    }
}
