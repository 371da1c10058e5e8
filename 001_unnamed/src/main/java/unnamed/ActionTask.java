package unnamed;

/**
 * The command behind the choices of the route planner's picker (search, favourites, point on the
 * map, my position): firing it hands the choice selected in the picker's list to the planner.
 */
final class ActionTask extends CommandItem2 {
    private final RoutePlannerScreen screen;
    private final ScreenManager2 list;

    ActionTask(RoutePlannerScreen screen, String label, int type, int priority, ScreenManager2 list) {
        super(label, type, priority);
        this.screen = screen;
        this.list = list;
    }

    public final void execute() {
        Item item = this.list.getItem(this.list.selectedIndex);
        if (item != null) {
            this.screen.onItemSelected(item);
        }
    }
}
