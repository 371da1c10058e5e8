package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The user's favourites (FavoriteEntry), kept in the RMS store "favorites" by RmsStorage and
 * synchronised with the server by user_favorites_request. An entry of kind 0 was made on the
 * phone and is not on the server yet; kind 1 came from the server. Removing a kind 1 entry
 * leaves a deletion mark in the store until a sync has told the server.
 *
 * One sync runs at a time: collectChanges opens it under the request's transaction id, the reply
 * is accepted only under that id, and markDirty closes it. When a reply arrived, the local
 * entries that were sent are dropped (the reply brings them back with their server ids) and the
 * deletion marks that were sent are cleared.
 */
public final class FavoriteList extends Container {
    private static FavoriteList instance;

    private int transactionId;

    private boolean replied;

    private Vector sentEntries;

    private FavoriteList(Vector items) {
        super(items, NavigationController.getInstance().getDataSource().getText((short) 25), true);
    }

    /**
     * The favourites list, read from the RMS on first use.
     */
    public static synchronized FavoriteList getInstance() {
        if (instance == null && RmsStorage.getInstance() != null) {
            RmsStorage.getInstance().loadFavorites();
        }
        if (instance == null) {
            create(0);
        }
        return instance;
    }

    /**
     * Starts a new, empty favourites list with room for the given number of entries; it becomes
     * the list that getInstance returns.
     */
    public static synchronized FavoriteList create(int capacity) {
        instance = new FavoriteList(new Vector(capacity > 0 ? capacity : 10));
        return instance;
    }

    /**
     * Adds an entry read from the RMS.
     */
    public final synchronized void add(FavoriteEntry entry) {
        items.addElement(entry);
    }

    /**
     * True while a sync is running; the list must not be changed then.
     */
    public final synchronized boolean isActive() {
        return transactionId != 0;
    }

    /**
     * Takes the entry out of the favourites: an entry the server has is marked for deletion at
     * the next sync, a local one is deleted at once.
     */
    public final synchronized void addFavorite(FavoriteEntry entry) {
        if (RmsStorage.getInstance().updateFavorite(entry) != -1) {
            items.removeElement(entry);
            Container.changed = true;
        }
    }

    /**
     * Opens a sync under the given transaction id and collects what the request must carry: the
     * server ids of the pending deletions, the local entries to add and the server ids of the
     * entries the phone has.
     *
     * @return false if a sync is already running
     */
    public final synchronized boolean collectChanges(int transactionId, Collector deleteIds,
                                                     Collector addFavorites, Collector favoriteIds) {
        if (this.transactionId != 0) {
            return false;
        }
        this.transactionId = transactionId;
        this.replied = false;
        this.sentEntries = new Vector();
        for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
            FavoriteEntry entry = (FavoriteEntry) e.nextElement();
            if (entry.getKind() == 0) {
                addFavorites.add(entry);
                sentEntries.addElement(entry);
            } else {
                favoriteIds.add(String.valueOf(entry.getId()));
            }
        }
        RmsStorage.getInstance().collectFavoriteIds(deleteIds);
        return true;
    }

    /**
     * True if a reply with this transaction id belongs to the running sync.
     */
    public final synchronized boolean isValidTransaction(int transactionId) {
        if (this.transactionId == 0 || this.transactionId != transactionId) {
            return false;
        }
        replied = true;
        return true;
    }

    /**
     * Stores a favourite that the server's reply brings; it replaces an entry with the same
     * server id. Position in MC2 units.
     */
    public final synchronized void addFavoriteList(int transactionId, int id, String name,
                                                   String description, int lat, int lon,
                                                   String[][] info) {
        if (transactionId != this.transactionId) {
            return;
        }
        removeById(id);
        FavoriteEntry entry = new FavoriteEntry((byte) 1, id, name,
                description != null ? description : "", lon, lat, info);
        int recordId = RmsStorage.getInstance().addFavorite(entry);
        if (recordId != -1) {
            entry.typeId = recordId;
            items.addElement(entry);
            Container.changed = true;
        }
    }

    /**
     * Removes the favourite with this server id, as the server's reply tells.
     */
    public final synchronized void deleteFavorite(int transactionId, int id) {
        if (transactionId != this.transactionId) {
            return;
        }
        removeById(id);
    }

    /**
     * Closes the sync with this transaction id, whether it succeeded or not.
     */
    public final synchronized void markDirty(int transactionId) {
        if (transactionId != this.transactionId) {
            return;
        }
        if (replied) {
            RmsStorage storage = RmsStorage.getInstance();
            for (Enumeration e = sentEntries.elements(); e.hasMoreElements(); ) {
                FavoriteEntry entry = (FavoriteEntry) e.nextElement();
                storage.updateFavorite(entry);
                items.removeElement(entry);
            }
            storage.clearFavorites();
            Container.changed = true;
        }
        this.transactionId = 0;
        this.replied = false;
        this.sentEntries = null;
    }

    /**
     * Puts the favourites whose name contains the catalog's search text into the catalog's slot
     * for local hits (id 100).
     */
    public final void render(Catalog catalog) {
        int slot = catalog.layout.indexOfId(100);
        if (slot < 0) {
            return;
        }
        String query = catalog.title != null ? catalog.title.trim().toLowerCase() : "";
        Vector hits = new Vector();
        synchronized (this) {
            for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
                FavoriteEntry entry = (FavoriteEntry) e.nextElement();
                if (query.length() == 0 || entry.title.toLowerCase().indexOf(query) != -1) {
                    hits.addElement(entry);
                }
            }
        }
        if (hits.size() > 0) {
            catalog.store(slot, hits.size(), hits.size(), 0, hits, null, null);
        }
    }

    private void removeById(int id) {
        for (int i = items.size() - 1; i >= 0; i--) {
            FavoriteEntry entry = (FavoriteEntry) items.elementAt(i);
            if (entry.getKind() == 1 && entry.getId() == id) {
                RmsStorage.getInstance().removeFavorite(entry);
                items.removeElementAt(i);
                Container.changed = true;
            }
        }
    }
}
