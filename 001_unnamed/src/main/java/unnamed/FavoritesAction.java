/*
 * Main-menu command: opens the favourites.
 */
package unnamed;

final class FavoritesAction extends ExecutableCommand {
    private final HomeScreen owner;

    FavoritesAction(HomeScreen owner, String label, int type, int priority) {
        super(label, type, priority);
        this.owner = owner;
    }

    public final void execute() {
        HomeScreen.openFavorites(owner, (short) 1);
    }
}
