package unnamed;

import java.util.Vector;

/**
 * Loads the "static lists" in the background: the favourites from the RMS and the registry of
 * all lists (Container.initRegistry, which also reads the phone's landmark stores). Screens that
 * wait for the lists put a ListsLoadedListener into listeners; each is refreshed once the lists are in.
 */
public final class StaticListsLoader implements Runnable {

    /** The ListsLoadedListeners waiting for the lists; lock it to change it. */
    final Vector listeners = new Vector();

    private boolean loaded;

    private boolean queued;

    /**
     * @return true once the lists have been read
     */
    public final synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Queues the reading of the lists on the application's work scheduler with the given
     * priority, unless they are read already or the reading is queued.
     */
    public final void load(int priority) {
        synchronized (this) {
            if (loaded || queued) {
                return;
            }
            queued = true;
        }
        NavigationController.getInstance().getVoiceDataStore().submitWithPriority(this, priority);
    }

    public final void run() {
        try {
            FavoriteList.getInstance();
            Container.initRegistry();
            synchronized (this) {
                loaded = true;
            }
        } finally {
            synchronized (this) {
                queued = false;
            }
        }
        ListsLoadedListener[] waiting;
        synchronized (listeners) {
            waiting = new ListsLoadedListener[listeners.size()];
            listeners.copyInto(waiting);
        }
        for (int i = 0; i < waiting.length; i++) {
            waiting[i].refresh();
        }
    }
}
