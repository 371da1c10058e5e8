/*
 * Links nodes that each hold a short array which grows on append.
 */
package unnamed;

/**
 * Growable list of shorts with a link to a next node.
 */
final class ShortListNode
{
	final int index;
	short [] values;
	short size;
	ShortListNode next;
	
	ShortListNode(int index, short [] values)
	{
		this.index = index;
		this.values = values;
	}

	static void append(ShortListNode l, short value)
	{
		// Doubles on overflow: a 4-slot array receiving a fifth value is copied into 8 slots. A
		// zero-length array cannot grow this way.
		if(l.size >= l.values.length)
		{
			short [] newValues = new short[l.values.length << 1];
			System.arraycopy(l.values, 0, newValues, 0, l.values.length);
			l.values = newValues;
		}
		l.values[l.size] = value;
		l.size++;
	}

	static void setNext(ShortListNode l1, ShortListNode l2)
	{
		l1.next = l2;
	}
}
