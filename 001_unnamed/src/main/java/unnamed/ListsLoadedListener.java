/*
 * Callback interface whose one method, refresh, takes and returns nothing.
 */
package unnamed;

public interface ListsLoadedListener {
    void refresh();
}
