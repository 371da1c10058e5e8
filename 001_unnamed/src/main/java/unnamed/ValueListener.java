/*
 * Declares a single callback receiving an int key and an int value.
 */
package unnamed;

public interface ValueListener {

	void onValueChanged(int key, int value);

}
