/*
 * Tracks a point along a RouteLine polyline and its direction scaled to 100. computeSegment sets
 * it up, copyFrom clones it and setNext later fills the pending next point. Both copyFrom and
 * computeSegment reset that next point to -1.
 */
package unnamed;

final class MoveState {
	int kind;
	int nextX;
	int nextY;

	int flags;

	int posX;

	int posY;

	int velX;

	int velY;

	int startX;

	int startY;

	int endX;

	int mark;

	int dirX;

	int dirY;

	int speed;

	int steps;

	int remaining;

	int total;

	int slope;

	final void reset()
	{
		kind = 0;
		steps = 0;
		remaining = 0;
		total = -1;
		flags = 0;
		mark = -1;
	}

	final void copyFrom(MoveState src)
	{
		kind = src.kind;
		steps = src.steps;
		remaining = src.remaining;
		total = src.total;
		posX = src.posX;
		posY = src.posY;
		flags = src.flags;
		nextX = (nextY = -1);
		speed = src.speed;
		slope = src.slope;
		velX = src.velX;
		velY = src.velY;
		mark = src.mark;
		dirX = src.dirX;
		dirY = src.dirY;
	}

	/**
	 * Starts at the first route point, or the last when direction is negative. It subtracts each
	 * segment's integer length from fromDist, and steps counts the segments passed whole. The
	 * position is then interpolated within the segment that exhausts the distance, or within the
	 * last segment. Example: fromDist 15 over two 10-long segments passes one, leaves remDist -5
	 * and reached 5, landing halfway along the second.
	 */
	final void computeSegment(int fromDist, int toDist, int direction, RouteLine route)
	{
		int segDx = 0;
		int segDy = 0;
		kind = direction;
		steps = 0;
		remaining = 0;
		flags = 0;
		total = ((toDist > 0) ? toDist : 0);
		total -= ((fromDist > 0) ? fromDist : 0);
		int segCount = route.count - 1;
		int baseIdx = (direction < 0) ? segCount : 0;
		int stepDir = (direction < 0) ? -1 : 1;
		int reached = 0;
		posX = route.priorities[baseIdx];
		posY = route.timers[baseIdx];
		nextX = (nextY = -1);
		int curX = posX;
		int curY = posY;
		int lastDx = 0;
		int lastDy = 0;
		int lastDist = 1;
		int remDist = fromDist;
		// walk the polyline until the start distance is used up
		while (segCount-- > 0) {
			baseIdx += stepDir;
			int nx = route.priorities[baseIdx];
			int ny = route.timers[baseIdx];
			lastDx = nx - curX;
			lastDy = ny - curY;
			lastDist = MathUtil.isqrtInt(lastDx * lastDx + lastDy * lastDy);
			if ((remDist -= lastDist) > 0 && segCount != 0) {
				curX = nx;
				curY = ny;
				steps++;
				continue;
			}
			if ((reached = lastDist + remDist) > 0 && lastDist > 0) {
				segDx = reached * lastDx / lastDist;
				segDy = reached * lastDy / lastDist;
			}
			break;
		}
		if (segCount <= 0 && segDx <= 0 && segDy <= 0) {
			flags |= 0x10000000;
		}
		remaining = reached;
		posX = curX + segDx;
		posY = curY + segDy;
		int dx = lastDx;
		int dy = lastDy;
		if (dx == 0 && dy == 0) {
			dy = 1;
		}
		// direction scaled to 100
		if (dy == 0) {
			dirX = dx > 0 ? 100 : -100;
			dirY = 0;
		} else if (dx == 0) {
			dirX = 0;
			dirY = dy > 0 ? 100 : -100;
		} else {
			dirX = dx * 100 / lastDist;
			dirY = dy * 100 / lastDist;
		}
	}

	final void setNext(int nx, int ny)
	{
		nextX = nx;
		nextY = ny;
	}
}
