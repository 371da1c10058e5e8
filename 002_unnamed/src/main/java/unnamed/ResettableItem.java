package unnamed;

/**
 * One route item handed to the map view in an ItemList: the road id it lies on (count), its kind
 * (3 marks the view's left marker, at distance level along the road), and its group (1 or 2 place
 * the right marker at distance slot, group 1 taken 10 units earlier).
 */
public class ResettableItem
{
	public int count;
	public int kind;
	public int level;
	public int group;
	public int slot;

	public ResettableItem()
	{
		this.reset();
	}

	/** Clears the item so the list can reuse it. */
	public void reset()
	{
		this.count = 0;
		this.kind = 0;
		this.level = 0;
		this.group = 0;
		this.slot = 0;
	}
}
