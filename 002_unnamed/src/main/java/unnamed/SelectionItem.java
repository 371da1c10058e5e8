package unnamed;

public final class SelectionItem
{
	public String label;
	public int posX;
	/**
	 * Only label and position are public; index and selection stay package-visible.
	 */
	public int posY;
	int index;
	boolean selected;

	private SelectionItem(DirectionsSession screen, byte flag)
	{
		super();
	}

	SelectionItem(DirectionsSession screen)
	{
		this(screen, (byte) 0);
	}
}
