/*
 * Callback that takes an InputEvent through its single accept method.
 */
package unnamed;

public interface Consumer
{
	void accept(InputEvent inputevent);
}
