/*
 * Holds one edge of a linked edge list. init fills in its bounding box, a slope with 11 fractional
 * bits, and Bresenham-style step and error terms for walking along it.
 */
package unnamed;

final class Edge
{
	Edge next;
	short yBottom;
	short yTop;
	short xStart;
	short xEnd;
	int flags;
	int slope;
	short error;
	short step;
	short base;
	short curX;
	short crossX;
	short prevX;
	short prevErr;
	short dir;
	short extra;
	byte kind;

	// Sets up the stepping values for the edge between the two given end points
	final void init(final int y, final int cursor_prev, final int minP, final int y_lower)
	{
		this.flags = 0;
		if (minP > y)
		{
			this.xStart = (short) y;
			this.xEnd = (short) minP;
		}
		else
		{
			this.xStart = (short) minP;
			this.xEnd = (short) y;
		}
		int stepMajor, errorTerm;
		// The larger of cursor_prev and y_lower becomes yTop. crossX takes the x value paired
		// with the smaller one (y with y_lower, minP with cursor_prev), so walking starts at yBottom.
		if (cursor_prev > y_lower)
		{
			stepMajor = cursor_prev - y_lower;
			errorTerm = minP - y;
			this.yTop = (short) cursor_prev;
			this.yBottom = (short) y_lower;
			this.crossX = (short) y;
		}
		else
		{
			stepMajor = y_lower - cursor_prev;
			errorTerm = y - minP;
			this.yTop = (short) y_lower;
			this.yBottom = (short) cursor_prev;
			this.crossX = (short) minP;
		}
		if (errorTerm != 0 && stepMajor != 0)
		{
			// For example, y 10, minP 20, cursor_prev 5 and y_lower 0 give width 10 and height 5,
			// so the slope is (10<<11)/5 = 4096, which is 2.0.
			this.slope = (errorTerm << 11) / stepMajor;
			if (errorTerm < 0)
			{
				errorTerm = -errorTerm;
				this.dir = -1;
			}
			else
				this.dir = 1;
			// Kind 2 when the height is at least the width, otherwise mode 1. The example above
			// takes kind 1, with step 10, base -10 and error 0.
			if (stepMajor >= errorTerm)
			{
				this.step = (short) (errorTerm << 1);
				this.base = (short) (errorTerm - stepMajor << 1);
				this.error = (short) ((errorTerm << 1) - stepMajor);
				this.kind = 2;
				this.extra = 3;
			}
			else
			{
				this.step = (short) (stepMajor << 1);
				this.base = (short) (stepMajor - errorTerm << 1);
				this.error = (short) ((stepMajor << 1) - errorTerm);
				this.kind = 1;
				this.extra = 3;
			}
		}
		else
		{
			this.step = 0;
			this.base = 0;
			this.error = 0;
			// Zero width gives a vertical edge (kind 2, slope 0), zero height a horizontal one
			// (kind 0); both get extra 0 instead of 3.
			if (errorTerm == 0)
			{
				this.slope = 0;
				this.dir = 0;
				this.kind = 2;
			}
			else
			{
				this.dir = 1;
				this.kind = 0;
			}
			this.extra = 0;
		}
		this.curX = this.prevX = this.crossX;
	}

	Edge(final ScanlineRasterizer rastrizerInternal)
	{
		super();
	}
}
