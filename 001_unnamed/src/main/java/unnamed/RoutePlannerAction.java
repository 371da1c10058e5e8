/*
 * Menu command that opens the route planner (page 3) from the main menu.
 */
package unnamed;

final class RoutePlannerAction extends ExecutableCommand {
    private final HomeCommandScreen owner;

    RoutePlannerAction(HomeCommandScreen owner, String label, int type, int priority) {
        super(label, type, priority);
        this.owner = owner;
    }

    public final void execute() {
        HomeCommandScreen.applyDefaultMode(owner, (short) 3);
    }
}
