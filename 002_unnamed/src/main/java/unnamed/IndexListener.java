/*
 * Callback that receives an int index when it changes.
 */
package unnamed;

public interface IndexListener {
	void onIndexChanged(int i);
}
