/*
 * Route map node holding a type code, label, numbers, optional route steps and two labeled points,
 * linked to parent and next entries. Most fields are fixed at construction; value, offset, level,
 * parent and next are protected and have no setters here. appendTo writes the entry's distance and
 * label into a buffer. mapCode translates type codes into the codes that ActionRunner's script
 * conditions compare.
 */
package unnamed;

import java.util.Vector;

public final class MapEntry
{
	private final int type;
	private int childCount;
	/**
	 * Null unless at least one item was given; getItem is only valid for indexes below
	 * getChildCount.
	 */
	private RouteStep items[];
	private LabeledValue fromPoint;
	private LabeledValue toPoint;
	protected int value;
	protected int offset;
	private int range;
	protected int level;
	private final int code;
	private final boolean tagged;
	private int start;
	private int end;
	private final String label;
	private final String detail;
	private final int subtype;
	protected MapEntry parent;
	protected MapEntry next;
	private int rank;

	public final int getType()
	{
		return type;
	}

	public final int getChildCount()
	{
		return childCount;
	}

	public final RouteStep getItem(int index)
	{
		return items[index];
	}

	public final LabeledValue getFromPoint()
	{
		return fromPoint;
	}

	public final LabeledValue getToPoint()
	{
		return toPoint;
	}

	public final int getValue()
	{
		return value;
	}

	public final int getOffset()
	{
		return offset;
	}

	/**
	 * A range of 0 or less reads as 130.
	 */
	public final int getRange()
	{
		if(range <= 0)
			return 130;
		else
			return range;
	}

	public final int getLevel()
	{
		return level;
	}

	public final int getCode()
	{
		return code;
	}

	public final boolean isTagged()
	{
		return tagged;
	}

	public final int getStart()
	{
		return start;
	}

	public final int getEnd()
	{
		return end;
	}

	public final String getLabel()
	{
		return label;
	}

	public final boolean isRoadType()
	{
        switch(type)
        {
            case 0:
            case 24:
            case 25:
            case 2:
            case 16:
                return true;
        }
        return false;
	}

	public final MapEntry getParent()
	{
		return parent;
	}

	public final MapEntry getNext()
	{
		return next;
	}

	public final int getRank()
	{
		return rank;
	}

	public MapEntry(int type, String label, int subtype, int code, boolean tagged, int start, int end, int level, 
			int offset, int range, int rank, Vector items, LabeledValue fromPoint, LabeledValue toPoint)
	{
		childCount = 0;
		this.type = type;
		this.subtype = subtype;
		this.code = code;
		this.tagged = tagged;
		this.start = start;
		this.end = end;
		this.label = label;
		detail = "";
		this.offset = offset;
		this.level = level;
		this.range = range;
		this.rank = rank;
		// The vector is copied into a separate array. Null or empty input leaves items null and
		// childCount 0.
		if(items != null && items.size() > 0)
		{
			childCount = items.size();
			this.items = new RouteStep[childCount];
			items.copyInto(this.items);
		}
		this.fromPoint = fromPoint;
		this.toPoint = toPoint;
	}

	public final void appendTo(StringBuffer buffer)
	{
		// Except for type 29, the distance text from UnitStrings is appended first; len1 and len2
		// record where it lies so it can be copied again below.
		int unit = value;
		int len1 = 0;
		int len2 = 0;
		if(type != 29)
		{
			len1 = buffer.length();
			UnitStrings.defaultInstance.appendDistance(unit, buffer, true);
			len2 = buffer.length();
		}
		if(label != null)
		{
			buffer.append(' ');
			buffer.append(label);
		}
		if(detail != null && detail.length() != 0)
		{
			buffer.append('\n');
			int len3 = buffer.length();
			buffer.append(detail);
			// Finds the unit text in the detail, removes the word before it through the unit, and
			// inserts the distance text from len1 to len2 there. The unit is distanceUnit below
			// 995 and " km" otherwise.
			if(type != 29 && (NavigationController.getInstance().getRegionMode() != 0 || unit != value))
			{
				String unitString = value < 995 ? distanceUnit : " km";
				int found = detail.indexOf(unitString);
				if(found != -1)
				{
					int pos = detail.lastIndexOf(' ', found - 1) + len3 + 1;
					buffer.delete(pos, found + unitString.length() + len3);
					char valueArr[] = new char[len2 - len1];
					buffer.getChars(len1, len2, valueArr, 0);
					buffer.insert(pos, valueArr);
					if(unit < 995 && NavigationController.getInstance().getRegionMode() == 0)
						buffer.insert(pos + valueArr.length, unitSuffix);
				}
			}
		}
	}

	/**
	 * Several types share a result (0, 2 and 16 all give 13), and unlisted types give -1.
	 */
	public static int mapCode(int type) 
	{
		int newType;
		switch(type)
		{
		default:
			newType = -1;
			break;

		case 9:
			newType = 12;
			break;

		case 11:
			newType = 19;
			break;

		case 13:
		case 23:
			newType = 4;
			break;

		case 12:
		case 22:
			newType = 3;
			break;

		case 14:
		case 15:
		case 28:
			newType = 2;
			break;

		case 1:
		case 3:
			newType = 14;
			break;

		case 8:
			newType = 11;
			break;

		case 4:
			newType = 8;
			break;

		case 6:
		case 10:
			newType = 5;
			break;

		case 7:
			newType = 10;
			break;

		case 26:
			newType = 15;
			break;

		case 5:
			newType = 9;
			break;

		case 24:
			newType = 26;
			break;

		case 25:
			newType = 27;
			break;

		case 21:
			newType = 22;
			break;

		case 27:
			newType = 7;
			break;

		case 20:
			newType = 21;
			break;

		case 0:
		case 2:
		case 16:
			newType = 13;
			break;

		case 29:
			newType = 6;
			break;

		case 17:
			newType = 16;
			break;

		case 18:
			newType = 17;
			break;

		case 19:
			newType = 23;
			break;
		}
		return newType;
	}

	private static final String distanceUnit;
	private static final String unitSuffix;

	/**
	 * Runs at class load and needs NavigationController to supply its data source. Text 264 gets a
	 * leading space, and unitSuffix drops that space and the text's first character.
	 */
	static 
	{
		distanceUnit = " " + NavigationController.getInstance().getDataSource().getText((short) 264);
		unitSuffix = distanceUnit.substring(2);
	}
}
