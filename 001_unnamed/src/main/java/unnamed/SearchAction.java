/*
 * Main-menu command: opens the search.
 */
package unnamed;

final class SearchAction extends ExecutableCommand {
    private final MainMenu2 owner;

    SearchAction(MainMenu2 owner, String label, int type, int priority) {
        super(label, type, priority);
        this.owner = owner;
    }

    public final void execute() {
        MainMenu2.openSearch(owner, (short) 0);
    }
}
