/*
 * Callback interface; implementers receive two int values through onSizeChanged.
 */
package unnamed;

public interface SizeListener
{

    public abstract void onSizeChanged(int i, int j);
}
