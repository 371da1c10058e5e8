/*
 * Main-menu command: opens the map.
 */
package unnamed;

final class MapAction extends ExecutableCommand {
    private final HomeScreen owner;

    MapAction(HomeScreen owner, String label, int type, int priority) {
        super(label, type, priority);
        this.owner = owner;
    }

    public final void execute() {
        HomeScreen.openMap(owner, (short) 2);
    }
}
