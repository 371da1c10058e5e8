/*
 * Single-method callback that receives a boolean active flag when a state changes.
 */
package unnamed;

public interface StateListener {

    void onStateChanged(boolean isActive);
}
