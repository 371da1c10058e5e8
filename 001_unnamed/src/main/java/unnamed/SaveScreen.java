package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.CommandListener;

/**
 * Logic of the favourite form (screen 6): shows the name and description of the application's
 * current item and stores them as a favourite when the form is confirmed. The item is either a
 * favourite being edited, which is replaced, or any other place, which is added as a new local
 * favourite (kind 0, sent to the server at the next sync). Storing waits for the favourites to be
 * read (StaticListsLoader) and is refused while a sync runs.
 */
public abstract class SaveScreen extends BaseScreen4 implements CommandListener {

    /**
     * The form holds an entry that is to be stored when it is left.
     */
    protected boolean modified;

    /**
     * A store waits for the favourites to be read; it is tried again when the form comes back.
     */
    boolean dirty2;

    /**
     * Dialog action: store although the favourites are full.
     */
    protected final Action onSaveDone;

    /**
     * Dialog action: leave the form without storing.
     */
    protected final Action onOverwrite;

    private final StaticListsLoader network;

    private Place target;

    protected SaveScreen() {
        onSaveDone = new ConditionalSessionTaskA(this);
        onOverwrite = new ConditionalSessionTaskB(this);
        network = context.getStaticLists();
    }

    protected abstract void setTitle(String title);

    protected abstract String getTitle();

    protected abstract void setStatus(String status);

    protected abstract String getStatus();

    protected abstract void showMessage(String text, String extra);

    public void onEnter() {
        if (target == null) {
            target = context.getHome();
            if (target != null) {
                setTitle(target.getTitle());
                String description = target instanceof Locatable ? ((Locatable) target).getAddress() : target.getSubtitle();
                setStatus(description != null ? description : "");
            }
            modified = true;
        }
        if (dirty2) {
            new ConditionalSessionTaskC(this).execute();
        }
    }

    /**
     * Runs a form command; 0 stores the entry.
     *
     * @return true when the form stays because a dialog was shown (the entry could not be
     *         stored yet), false when the entry was stored
     */
    final boolean handleCommand(int command) {
        if (command != 0 || !modified) {
            return false;
        }
        if (!network.isLoaded()) {
            dirty2 = true;
            network.load(10);
            showDialog(DialogFactory.getInstance().createDialog(StringTable.get((short) 69),
                    StringTable.get((short) 800), new ResetRuntimeTask(this, network), false));
            return true;
        }
        FavoriteList favorites = FavoriteList.getInstance();
        if (favorites.isActive()) {
            showDialog(DialogFactory.getInstance().createDialog(StringTable.get((short) 69),
                    StringTable.get((short) 306), new FlushSessionTask(this), false));
            return true;
        }
        dirty2 = false;
        store(favorites);
        modified = false;
        return false;
    }

    /**
     * Leaves the form, first storing its entry when it is modified.
     *
     * @return false when the form stays because the entry could not be stored yet
     */
    protected boolean saveDocument() {
        if (modified && handleCommand(0)) {
            return false;
        }
        goBackAction();
        return true;
    }

    private void store(FavoriteList favorites) {
        String name = getTitle();
        String description = getStatus();
        int lat = 0;
        int lon = 0;
        String[][] attributes = null;
        if (target instanceof MapPlace) {
            lat = ((MapPlace) target).getX();
            lon = ((MapPlace) target).getY();
        } else if (target != null) {
            lat = target.getHeight();
            lon = target.getWidth();
        }
        if (target instanceof Locatable) {
            attributes = ((Locatable) target).getAttributes();
        }
        if (target instanceof FavoriteEntry && isListed(favorites, target)) {
            favorites.addFavorite((FavoriteEntry) target);
        }
        FavoriteEntry entry = new FavoriteEntry((byte) 0, 0, name != null ? name : "",
                description != null ? description : "", lon, lat, attributes);
        int recordId = RmsStorage.getInstance().addFavorite(entry);
        if (recordId != -1) {
            entry.typeId = recordId;
            favorites.add(entry);
            Container.changed = true;
        }
        if (target instanceof FavoriteEntry) {
            // the details of the edited favourite, shown again after the form, read its replacement
            context.setCurrentPosition(entry);
        }
        target = entry;
    }

    /**
     * True when the form edits a favourite (the item setHome handed on is one of the favourites), false
     * when it makes a new one.
     */
    static boolean isAlternateMode() {
        Place item = context.getHome();
        return item instanceof FavoriteEntry && isListed(FavoriteList.getInstance(), item);
    }

    private static boolean isListed(FavoriteList favorites, Object item) {
        for (Enumeration e = favorites.elements(); e.hasMoreElements(); ) {
            if (e.nextElement() == item) {
                return true;
            }
        }
        return false;
    }

    static void saveIfNeeded(SaveScreen screen) {
        context.addRecentContact();
    }

    static void goBack(SaveScreen screen) {
        screen.goBackAction();
    }

    static void trySave(SaveScreen screen) {
        screen.saveDocument();
    }

    static void flush(SaveScreen screen) {
        screen.dirty2 = false;
    }
}
