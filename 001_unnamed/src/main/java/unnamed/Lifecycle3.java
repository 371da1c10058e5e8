/*
 * A callback pair for an object being started and stopped.
 */
package unnamed;

public interface Lifecycle3 {

    void onStart();

    void onStop();
}
