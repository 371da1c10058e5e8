package unnamed;

/**
 * The roads driven in this trip, in order: RouteThread adds the road of each new position, and the
 * arrival summary adds up their lengths.
 */
public final class DrivenRoadList
{
	private int[] ids = new int[32];
	private int size;

	/** Records the road now driven on, unless it is the last one recorded. */
	public final void setHeading(int id)
	{
		if (this.size > 0 && this.ids[this.size - 1] == id)
			return;
		if (this.size == this.ids.length)
		{
			int[] grown = new int[this.size + 32];
			System.arraycopy(this.ids, 0, grown, 0, this.size);
			this.ids = grown;
		}
		this.ids[this.size++] = id;
	}

	public final int count()
	{
		return this.size;
	}

	public final int itemAt(int i)
	{
		return this.ids[i];
	}

	public final void clear()
	{
		this.size = 0;
	}
}
