/*
 * Main-menu command: opens the map.
 */
package unnamed;

final class MapAction extends ExecutableCommand {
    private final MainMenu2 owner;

    MapAction(MainMenu2 owner, String label, int type, int priority) {
        super(label, type, priority);
        this.owner = owner;
    }

    public final void execute() {
        MainMenu2.openMap(owner, (short) 2);
    }
}
