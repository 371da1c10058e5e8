/*
 * Main-menu command: opens the favourites.
 */
package unnamed;

final class FavoritesAction extends ExecutableCommand {
    private final MainMenu2 owner;

    FavoritesAction(MainMenu2 owner, String label, int type, int priority) {
        super(label, type, priority);
        this.owner = owner;
    }

    public final void execute() {
        MainMenu2.openFavorites(owner, (short) 1);
    }
}
