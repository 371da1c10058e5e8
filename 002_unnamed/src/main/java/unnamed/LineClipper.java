package unnamed;

/**
 * Takes a road's rotated points (doubled world units, as RouteLine.rotate leaves them), scales them
 * by lineScale to the doubled screen space of the clip box xMin..xMax, yMin..yMax (y flipped
 * against bottom), and clips each segment to that box widened by lineDepth, so the rasterizer
 * gets only segments that can show. In 3D the box is widened further: sideways by the far lane
 * width (spare) and upward by one screen, as the perspective pulls far rows together.
 */
final class LineClipper
{
	private final BaseMapView view;

	int xMin;
	int xMax;
	int yMin;
	int yMax;
	/** Doubled screen height; screen y is bottom minus the scaled y. */
	int bottom;
	/** Far and near lane half widths in pixels, and the widening slope (10-bit) between them. */
	int spare;
	int halfSpan;
	int slope;
	/** Doubled line width added around the clip box. */
	int lineDepth;
	/** Pixels per unit, 10-bit fixed point (the view's tileScale). */
	int lineScale;

	/** The last clipped segment, in doubled screen pixels. */
	int startX;
	int startY;
	int endX;
	int endY;

	private int rawPrevX;
	private int rawPrevY;
	private int rawCurX;
	private int rawCurY;
	private int prevX;
	private int prevY;
	private int curX;
	private int curY;
	private boolean anyVisible;

	LineClipper(BaseMapView view)
	{
		this.view = view;
	}

	/** Starts a path at the point (lineTo false) or adds the point as the next segment's end. */
	final void setPoint(int x, int y, boolean lineTo)
	{
		if (!lineTo)
		{
			anyVisible = false;
			rawCurX = x;
			rawCurY = y;
			curX = toScreenX(x);
			curY = toScreenY(y);
			return;
		}
		rawPrevX = rawCurX;
		rawPrevY = rawCurY;
		prevX = curX;
		prevY = curY;
		rawCurX = x;
		rawCurY = y;
		curX = toScreenX(x);
		curY = toScreenY(y);
	}

	/**
	 * Moves the current segment's start (atStart) or end to the point lying distance plus extra
	 * world units from the segment's start, so a route part can begin or end inside a segment.
	 */
	final void stepTowards(int distance, int extra, boolean atStart)
	{
		int dx = rawCurX - rawPrevX;
		int dy = rawCurY - rawPrevY;
		int length = MathUtil.isqrt((long) dx * dx + (long) dy * dy);
		int along = (distance + extra) << 1;
		if (length <= 0)
			return;
		if (along < 0)
			along = 0;
		else if (along > length)
			along = length;
		int px = rawPrevX + (int) ((long) dx * along / length);
		int py = rawPrevY + (int) ((long) dy * along / length);
		if (atStart)
		{
			rawPrevX = px;
			rawPrevY = py;
			prevX = toScreenX(px);
			prevY = toScreenY(py);
		}
		else
		{
			rawCurX = px;
			rawCurY = py;
			curX = toScreenX(px);
			curY = toScreenY(py);
		}
	}

	/**
	 * Clips the current segment (Liang-Barsky) and leaves it in startX..endY. Returns true when
	 * no part of it is inside the clip box.
	 */
	final boolean clipSegment()
	{
		int left = xMin - lineDepth;
		int right = xMax + lineDepth;
		int top = yMin - lineDepth;
		int low = yMax + lineDepth;
		if (view.is3dView)
		{
			left -= spare << 1;
			right += spare << 1;
			top -= bottom;
		}
		long x0 = prevX;
		long y0 = prevY;
		long dx = curX - prevX;
		long dy = curY - prevY;
		// t0 and t1 are kept as fractions over 1 << 16.
		long t0 = 0;
		long t1 = 1 << 16;
		long[] p = { -dx, dx, -dy, dy };
		long[] q = { x0 - left, right - x0, y0 - top, low - y0 };
		for (int i = 0; i < 4; i++)
		{
			if (p[i] == 0)
			{
				if (q[i] < 0)
					return true;
				continue;
			}
			long t = (q[i] << 16) / p[i];
			if (p[i] < 0)
			{
				if (t > t1)
					return true;
				if (t > t0)
					t0 = t;
			}
			else
			{
				if (t < t0)
					return true;
				if (t < t1)
					t1 = t;
			}
		}
		startX = (int) (x0 + (dx * t0 >> 16));
		startY = (int) (y0 + (dy * t0 >> 16));
		endX = (int) (x0 + (dx * t1 >> 16));
		endY = (int) (y0 + (dy * t1 >> 16));
		anyVisible = true;
		return false;
	}

	/** Ends the path: 15 when none of its segments was visible, else 0. */
	final int outcode()
	{
		int code = anyVisible ? 0 : 15;
		anyVisible = false;
		return code;
	}

	private int toScreenX(int x)
	{
		return (int) ((long) x * lineScale + 512 >> 10);
	}

	private int toScreenY(int y)
	{
		return bottom - (int) ((long) y * lineScale + 512 >> 10);
	}
}
