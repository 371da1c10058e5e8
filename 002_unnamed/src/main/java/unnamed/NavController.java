package unnamed;

/**
 * Handler of the main menu (pane 100), the upgrade menu (213) and the preferences (9): the main
 * menu rows open the jobs of the application.
 */
public final class NavController extends BaseItem implements StateListener, BoolCallback {

    /** set while the preferences (9) wait for the cell position (GameController.startLogin) */
    public boolean pendingExit;

    public NavController(int id, AppController owner) {
        super(id, owner);
    }

    /** plan route: the location picker, above the route screen 300, chooses its destination */
    public final void openRoute() {
        GameController gc = (GameController) owner;
        gc.screenStack.addScreen(gc.getScreen(300));
        RoutePlanController route = (RoutePlanController) gc.getGameScreen(300);
        // a "Drive from" left the mode of its origin pick (8, 9, 10 or 14); 0 picks the destination
        route.mode = 0;
        gc.showPlacePicker(route);
    }

    /** my location: position, heading and speed (pane 101) */
    public final void openSearch() {
        owner.removeScreen(101);
    }

    /** points of interest: the content and POI search pages, from their main page */
    public final void openFavorites() {
        ((GameController) owner).openScreen((PlaceRequester) null, "main", (AbstractPlace) null);
    }

    /** upgrade: the upgrade menu (213) */
    public final void openSettings() {
        owner.removeScreen(213);
    }

    /** address book (650), opened from the main menu */
    public final void openHistory() {
        AddressBookController book = (AddressBookController) ((GameController) owner).getGameScreen(650);
        book.listener = null;
        book.loading = true;
        owner.replaceScreen(650, book);
    }

    /** inbox: the received locations (702) */
    public final void openAbout() {
        ((GameController) owner).setListener((PlaceRequester) null);
    }

    /** the log-in of a restricted build: the upgrade menu */
    public final void showLogin() {
        start();
    }

    /** the upgrade path when the server names one (parameter 2) or the build is premium */
    public final void start() {
        owner.removeScreen(213);
    }

    /** the busy screen of the cell position request was closed: its answer is no longer awaited */
    public final void onStateChanged(boolean active) {
        pendingExit = false;
        owner.toggleSound(true);
    }

    /** the cell position request ended (the position is in GameSettings.stamp): the busy screen goes */
    public final void onChanged(boolean value) {
        if (pendingExit) {
            pendingExit = false;
            owner.toggleSound(true);
        }
    }
}
