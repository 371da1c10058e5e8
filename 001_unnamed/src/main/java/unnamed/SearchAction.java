/*
 * Main-menu command: opens the search.
 */
package unnamed;

final class SearchAction extends ExecutableCommand {
    private final HomeScreen owner;

    SearchAction(HomeScreen owner, String label, int type, int priority) {
        super(label, type, priority);
        this.owner = owner;
    }

    public final void execute() {
        HomeScreen.openSearch(owner, (short) 0);
    }
}
