package unnamed;

public final class LayoutSpec 
{
	public final int kind;
	public final int subtype;
	
	int value;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int padding;
	public int spacing;
	public int margin;

	LayoutSpec(int kind, int subtype)
	{
		this.kind = kind;
		this.subtype = subtype;
	}
	
	public final int getValue() 
	{
		if(this.kind != 1)
		{
			throw new IllegalStateException();
		}
		
		return this.value;
	}
}
