/*
 * Callback that receives a single boolean value when it changes.
 */
package unnamed;

public interface BoolCallback {
   void onChanged(boolean value);
}
