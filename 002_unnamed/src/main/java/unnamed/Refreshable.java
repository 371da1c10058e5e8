/*
 * Two no-argument callbacks, onStart and onStop, that every implementer provides.
 */
package unnamed;

public interface Refreshable {
    void onStart();
    void onStop();
}
