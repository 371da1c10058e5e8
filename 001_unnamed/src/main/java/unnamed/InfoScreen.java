/*
 * Shows the context's current item as label/value rows and turns the user's choices into calls on
 * the shared context and navigator. The constructor and canGoBack both reload the item and its
 * container from the context, so the screen always works on whatever item is current at that
 * moment. canGoBack adds two fixed rows and then lets populateRows append the item's attribute
 * rows. Subclasses supply addRow to display a row and enableUrlCommand to react once the attribute
 * scan knows whether a link exists. Each action method acts on the loaded item, and confirmAction
 * records in pendingAction which of its dialogs it opened.
 */
package unnamed;

public abstract class InfoScreen extends BaseScreen4 {
    /**
     * Container of the current item, refreshed by loadItem; confirmAction does anything only when
     * it is a FavoriteList.
     */
    Container connection;
    protected Locatable item;
    protected String url = null;
    /**
     * Holds 3 after confirmAction opens the dialog for an active favourite list and 2 after it
     * opens the two-action dialog.
     */
    int pendingAction;
    /**
     * Negation of the container's editable flag, recomputed on every loadItem.
     */
    protected boolean offline;
    Action listener = new ResetStateAction(this);

    public InfoScreen() {
        this.screenMode = 1;
        this.loadItem();
    }

    /**
     * The context's current item must be a Locatable, or the cast throws; the container and
     * offline flag are derived from it each time.
     */
    private void loadItem() {
        this.item = (Locatable) context.getCurrentItem();
        this.connection = this.item.getContainer();
        Container conn;
        this.offline = !(conn = this.connection).editable;
    }

    /**
     * Reloads first, so rows always describe the item current at call time: name and address rows
     * come before the attribute rows, and the result is always true.
     */
    public final boolean canGoBack() {
        this.loadItem();
        this.addRow(resources.get((short) 779), this.item.getName());
        this.addRow(resources.get((short) 1), this.item.getAddress());
        this.populateRows();
        return true;
    }

    protected final void bookmarkItem() {
        context.setHome(this.item, false);
        navigator.handleAction(6, true);
    }

    protected final void addToQueue() {
        context.getRouteTimer().setStartPoint(this.item);
    }

    protected final void removeFromQueue() {
        context.getRouteTimer().setEndPoint(this.item);
    }

    protected final void showDetails() {
        AppState state;
        (state = context.getEngineWrapper()).setLocation(this.item.getHeight(), this.item.getWidth());
        navigator.handleAction(43, true);
    }

    protected final void openItem() {
        context.setCurrentPosition(this.item);
        navigator.handleAction(24, true);
    }

    protected final void confirmAction() {
        // For any container that is not a FavoriteList this method does nothing.
        if (this.connection instanceof FavoriteList) {
            FavoriteList favorites;
            // An active list gets a dialog with one action and pendingAction 3; an inactive one
            // gets a dialog with load and finish actions and pendingAction 2.
            if ((favorites = (FavoriteList) this.connection).isActive()) {
                this.pendingAction = 3;
                String title = resources.get((short) 69);
                String message = resources.get((short) 306);
                TimeoutHandler timeoutAction = new TimeoutHandler(this);
                navigator.show(DialogFactory.getInstance().createDialog(title, message, timeoutAction, false));
                return;
            }

            this.pendingAction = 2;
            String title = resources.get((short) 26);
            String message = resources.get((short) 27);
            LoadCompleteAction loadAction = new LoadCompleteAction(this);
            FinishAction finishAction = new FinishAction(this);
            navigator.show(DialogFactory.getInstance().createDialog(title, message, loadAction, finishAction, false));
        }

    }

    protected final void openLink() {
        navigator.sendRequest(this.item.getImageUrl());
    }

    protected final void openUrl() {
        // url stays null until populateRows finds a row marked "url", so before that this does
        // nothing.
        if (this.url != null) {
            navigator.sendRequest(this.url);
        }
    }

    protected static void showHelp() {
        context.setMode(8);
        navigator.handleAction(13, true);
    }

    protected abstract void addRow(String label, String value);

    public void populateRows() {
        String[][] rows;
        // A null attribute table adds no rows and skips enableUrlCommand entirely.
        if ((rows = this.item.getAttributes()) != null) {
            for (int i = 0; i < rows.length; ++i) {
                String[] row;
                // Each row is label, value and marker; null rows and rows with fewer than three
                // entries are skipped.
                if ((row = rows[i]) != null && row.length >= 3) {
                    String value = row[2];
                    // Rows marked "dont_show" are always hidden; rows marked "image_url" are
                    // hidden only while the item already has an image.
                    if (!"dont_show".equals(value) && (this.item.getImage() == null || !"image_url".equals(value))) {
                        String label = row[0];
                        String suffix = row[1];
                        this.addRow(label, suffix);
                        // Only the first "url" row sets url, and url is not cleared between calls.
                        // Example: rows {"Web","a","url"} and {"Site","b","url"} leave url as "a".
                        if (this.url == null && "url".equals(value)) {
                            this.url = suffix;
                        }
                    }
                }
            }

            this.enableUrlCommand(this.url != null);
        }

    }

    protected abstract void enableUrlCommand(boolean hasUrl);

    /**
     * Shows this screen again, so its rows and commands are built anew for the item (after a
     * dialog about the item has changed it).
     */
    final void refreshScreen() {
        navigator.handleAction(ScreenManager.getCurrentAction(), false);
    }
}
