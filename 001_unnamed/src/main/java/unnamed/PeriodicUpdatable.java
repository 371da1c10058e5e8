/*
 * Callback for objects that are refreshed on demand through a single update call.
 */
package unnamed;

public interface PeriodicUpdatable {
    void update();
}
