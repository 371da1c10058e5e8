package unnamed;

/**
 * The command behind the choices of the route planner's picker (search, favourites, point on the
 * map, my position): firing it hands the choice selected in the picker's list to the planner.
 */
final class ActionTask extends ExecutableCommand {
    private final RoutePlannerScreen screen;
    private final DialogPage picker;

    ActionTask(RoutePlannerScreen screen, String label, int type, int priority, DialogPage picker) {
        super(label, type, priority);
        this.screen = screen;
        this.picker = picker;
    }

    public final void execute() {
        Item item = this.picker.screenManager.getItem(this.picker.screenManager.selectedIndex);
        if (item != null) {
            this.screen.onItemSelected(item);
        }
        // and the picker closes, as a dialog's own choices close it (ChildItem)
        this.picker.finish(true);
    }
}
