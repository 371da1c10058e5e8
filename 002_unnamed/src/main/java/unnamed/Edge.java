/*
 * Holds one edge of a linked edge list. init fills in its bounding box, a slope with 11 fractional
 * bits, and Bresenham-style step and error terms for walking along it.
 */
package unnamed;

final class Edge
{
	Edge next;
	short minY;
	short maxY;
	short minX;
	short maxX;
	int pixelCount;
	int slope;
	short errorTerm;
	short stepMajor;
	short stepMinor;
	short cursor;
	short originY;
	short cursorPrev;
	short spare;
	short direction;
	short phase;
	byte mode;

	// Sets up the stepping values for the edge between the two given end points
	final void init(final int y, final int cursor_prev, final int minP, final int y_lower)
	{
		this.pixelCount = 0;
		if (minP > y)
		{
			this.minX = (short) y;
			this.maxX = (short) minP;
		}
		else
		{
			this.minX = (short) minP;
			this.maxX = (short) y;
		}
		int stepMajor, errorTerm;
		// The larger of cursor_prev and y_lower becomes maxY. originY takes the x value paired
		// with the smaller one (y with y_lower, minP with cursor_prev), so walking starts at minY.
		if (cursor_prev > y_lower)
		{
			stepMajor = cursor_prev - y_lower;
			errorTerm = minP - y;
			this.maxY = (short) cursor_prev;
			this.minY = (short) y_lower;
			this.originY = (short) y;
		}
		else
		{
			stepMajor = y_lower - cursor_prev;
			errorTerm = y - minP;
			this.maxY = (short) y_lower;
			this.minY = (short) cursor_prev;
			this.originY = (short) minP;
		}
		if (errorTerm != 0 && stepMajor != 0)
		{
			// For example, y 10, minP 20, cursor_prev 5 and y_lower 0 give width 10 and height 5,
			// so the slope is (10<<11)/5 = 4096, which is 2.0.
			this.slope = (errorTerm << 11) / stepMajor;
			if (errorTerm < 0)
			{
				errorTerm = -errorTerm;
				this.direction = -1;
			}
			else
				this.direction = 1;
			// Mode 2 when the height is at least the width, otherwise mode 1. The example above
			// takes mode 1, with stepMajor 10, stepMinor -10 and errorTerm 0.
			if (stepMajor >= errorTerm)
			{
				this.stepMajor = (short) (errorTerm << 1);
				this.stepMinor = (short) (errorTerm - stepMajor << 1);
				this.errorTerm = (short) ((errorTerm << 1) - stepMajor);
				this.mode = 2;
				this.phase = 3;
			}
			else
			{
				this.stepMajor = (short) (stepMajor << 1);
				this.stepMinor = (short) (stepMajor - errorTerm << 1);
				this.errorTerm = (short) ((stepMajor << 1) - errorTerm);
				this.mode = 1;
				this.phase = 3;
			}
		}
		else
		{
			this.stepMajor = 0;
			this.stepMinor = 0;
			this.errorTerm = 0;
			// Zero width gives a vertical edge (mode 2, slope 0), zero height a horizontal one
			// (mode 0); both get phase 0 instead of 3.
			if (errorTerm == 0)
			{
				this.slope = 0;
				this.direction = 0;
				this.mode = 2;
			}
			else
			{
				this.direction = 1;
				this.mode = 0;
			}
			this.phase = 0;
		}
		this.cursor = this.cursorPrev = this.originY;
	}

	Edge(final ScanlineRasterizer rastrizerInternal)
	{
		super();
	}
}
