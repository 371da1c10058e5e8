/*
 * Interface for a component that handles key arrays, takes a loader, reports readiness, and can be
 * reset, indexed or enabled.
 */
package unnamed;

public interface Navigator {
    boolean handleKeys(int[] keys, int count);
    void setEvent(DataLoader loader);
    boolean isReady();
    void reset();
    void setIndex(int index);
    void setEnabled(boolean enabled);
}
