/*
 * Callback that receives a single int value.
 */
package unnamed;

public interface IntListener {

	public void accept(int paramInt);

}
