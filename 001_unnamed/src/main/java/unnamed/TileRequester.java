package unnamed;

/*
 * Fetches map data (tiles, format descriptions, images) by key from the map server and hands the
 * replies to the TileLoader that asked for them.
 */
public interface TileRequester {

    boolean enqueue(String key, TileLoader cache, boolean waiting);

    void wakeUp();

    void cancel(String key);

    void resetRetryDelay();

    /** Takes the map data from this server from now on. */
    void setBaseUrl(String url);
}
