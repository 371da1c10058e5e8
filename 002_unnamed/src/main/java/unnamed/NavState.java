/*
 * Holds the map view's layout values (pivot, sizes, offsets, speed step), its background and
 * fill colours and the day flag, with fixed defaults set by the constructor.
 */
package unnamed;

public abstract class NavState
{
	public int pivotX;

	public int pivotY;

	public int baseWidth;

	public int maxHeight;

	public int minOffset;

	public int speedStep;

	public int unitSize;

	public int baseHeight;

	public int activeHeight;

	public short extraPad;

	public boolean gradientEnabled;

	public int currentHeight;

	public int background;

	public int fillColor;

	public int borderColor;

	public int focusColor;

	protected NavState(final short radius)
	{
		this.minOffset = 20;
		this.speedStep = 30;
		this.extraPad = 15;
		this.gradientEnabled = true;
	}
}
