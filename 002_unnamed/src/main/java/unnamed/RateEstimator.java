/*
 * Turns records read from a MapEngine source into a RecordState estimate, updated at most once
 * per 100 ms. start checks the source and sets two bound indices, then probeSample makes the first
 * estimate. Later getCount or findMatch calls walk along the records by a distance budget of
 * elapsed time times the current rate, and applyResult places the result. Every update, success or
 * failure, bumps count and adds the elapsed ms to stats.count, so a changed return value means a
 * new result.
 */
package unnamed;

public final class RateEstimator implements ItemSource, Runnable
{
	/**
	 * Percentage applied to speeds in computeRate; 100 leaves them unchanged.
	 */
	public static int g_passes = 100;

	private MapEngine source;

	private boolean active;

	private boolean ready;

	private boolean rangeFound;

	private int count;

	/**
	 * Starts at -1 so the first update always passes the 100 ms check.
	 */
	private long lastTime;

	private int lastValue;

	private int rate;

	private int target;

	private boolean reversed;

	private RecordState stats;

	private StateSnapshot probe;

	private StateSnapshot prevProbe;

	private ActorState sample;

	/**
	 * Two record indices from the source; the walk stops on reaching either one, and a single
	 * index fills both slots.
	 */
	private int[] bounds;

	public RateEstimator(final MapEngine source)
	{
		this.active = false;
		this.ready = false;
		this.rangeFound = false;
		this.count = 0;
		this.lastTime = -1L;
		this.lastValue = 0;
		this.rate = -1;
		this.target = -1;
		this.reversed = false;
		this.stats = new RecordState();
		this.probe = new StateSnapshot();
		this.prevProbe = new StateSnapshot();
		this.sample = new ActorState();
		this.bounds = new int[2];
		this.source = source;
		this.stats.count = 0;
	}

	public final int getCount()
	{
		return this.updateStats(null);
	}

	public final int findMatch(final RecordState recordState)
	{
		return this.updateStats(recordState);
	}

	private int updateStats(final RecordState recordState)
	{
		long currentTimeMillis;
		// update at most every 100 ms
		if ((currentTimeMillis = System.currentTimeMillis()) - this.lastTime >= 100L)
		{
			final long lastTime = currentTimeMillis;
			final RateEstimator rateEstimator = this;
			if (!rateEstimator.active)
			{
				rateEstimator.stats.flags = 5;
				rateEstimator.count = 0;
			}
			else if (!rateEstimator.ready)
			{
				rateEstimator.markHit(lastTime);
			}
			else if (!rateEstimator.rangeFound)
			{
				rateEstimator.probeSample(lastTime);
			}
			else if (rateEstimator.reversed)
			{
				rateEstimator.markHit(lastTime);
			}
			else
			{
				long lastTime2 = currentTimeMillis;
				final RateEstimator rateEstimator2 = rateEstimator;
				int prevValue = 0;
				int lastValue;
				if (rateEstimator2.source.addRecord(lastValue = rateEstimator2.lastValue, rateEstimator2.probe) == 1)
				{
					final int elapsed = (int) (lastTime2 - rateEstimator2.lastTime);
					// Distance to cover in this update; for example, 200 ms at rate 50 gives 10.
					final int budget = elapsed * rateEstimator2.rate / 1000;
					int covered = 0;
					int step = 0;
					int maxSpeed = -1;
					int target = rateEstimator2.target;
					int nextLevel = rateEstimator2.probe.level;
					// Reads the record after the current one into prevProbe, so each step compares
					// two neighbouring records.
					int addResult = rateEstimator2.source.addRecord(nextLevel, rateEstimator2.prevProbe);
					// advance along the records until the distance budget is used up or a bound is reached
					while (addResult == 1 && covered + step <= budget && lastValue != rateEstimator2.bounds[0]
							&& lastValue != rateEstimator2.bounds[1])
					{
						covered += step;
						// Speed per segment is score change per turn, with turns floored at 1 to
						// avoid dividing by zero; the largest one feeds computeRate.
						final int scoreDelta = rateEstimator2.probe.score - rateEstimator2.prevProbe.score;
						int turnDelta;
						if ((turnDelta = rateEstimator2.probe.turns - rateEstimator2.prevProbe.turns) <= 0)
							turnDelta = 1;
						final int speed;
						if (maxSpeed < (speed = scoreDelta / turnDelta))
							maxSpeed = speed;
						step = target - rateEstimator2.prevProbe.score;
						prevValue = lastValue;
						lastValue = nextLevel;
						rateEstimator2.prevProbe.copyInto(rateEstimator2.probe);
						nextLevel = rateEstimator2.probe.level;
						target = rateEstimator2.probe.score;
						addResult = rateEstimator2.source.addRecord(nextLevel, rateEstimator2.prevProbe);
					}
					// The budget ran out inside a segment. The result is placed budget - covered
					// into it, or measured from target while still in the starting record.
					if (covered + step > budget)
					{
						final int computeRate = rateEstimator2.computeRate(maxSpeed, elapsed);
						if (prevValue == rateEstimator2.lastValue)
						{
							if (rateEstimator2.source.addRecord(prevValue, rateEstimator2.probe) == 1)
								rateEstimator2.applyResult(computeRate, prevValue,
										budget + rateEstimator2.probe.score - rateEstimator2.target, lastTime2, false);
							else
								rateEstimator2.markStatus(lastTime2, 6);
						}
						else
							rateEstimator2.applyResult(computeRate, prevValue, budget - covered, lastTime2, false);
					}
					else if (lastValue == rateEstimator2.bounds[0] || lastValue == rateEstimator2.bounds[1])
					{
						// A bound record was reached. If the remaining distance fits in the
						// budget, the rate drops to 0 and the result is flagged reversed, so later
						// updates only call markHit.
						final int reached = covered + step;
						final int probeScore = rateEstimator2.probe.score;
						int turns;
						if ((turns = rateEstimator2.probe.turns) <= 0)
							turns = 1;
						final int speed;
						if ((speed = probeScore / turns) > maxSpeed)
							maxSpeed = speed;
						if (lastValue == rateEstimator2.lastValue)
						{
							if (reached + rateEstimator2.target <= budget)
								rateEstimator2.applyResult(rateEstimator2.computeRate(0, elapsed), lastValue, probeScore,
										lastTime2, true);
							else
								rateEstimator2.applyResult(rateEstimator2.computeRate(maxSpeed, elapsed), lastValue,
										budget + rateEstimator2.probe.score - rateEstimator2.target, lastTime2, false);
						}
						else if (reached + probeScore <= budget)
							rateEstimator2.applyResult(rateEstimator2.computeRate(0, elapsed), lastValue, probeScore,
									lastTime2, true);
						else
							rateEstimator2.applyResult(rateEstimator2.computeRate(maxSpeed, elapsed), lastValue,
									budget - reached, lastTime2, false);
					}
					else
						rateEstimator2.markStatus(lastTime2, 6);
				}
				else
					rateEstimator2.markStatus(lastTime2, 6);
			}
		}
		// Callers get the full stats only after a successful update (flags 1); otherwise only the
		// status flag is copied.
		if (recordState != null)
			if (this.stats.flags != 1)
				recordState.flags = this.stats.flags;
			else
				recordState.copyFrom(this.stats);
		return this.count;
	}

	public final boolean start()
	{
		this.ready = false;
		this.rangeFound = false;
		final int[] indices = this.source.getIndices();
		final int status = this.source.getStatus();
		final int flags = this.source.getFlags();
		// Needs a non-empty index array, a non-zero status and non-negative flags; otherwise
		// status 6 is recorded and false is returned.
		if (indices != null && status != 0 && flags >= 0 && indices.length > 0)
		{
			this.active = true;
			this.ready = true;
			if (indices.length == 1)
			{
				this.bounds[0] = indices[0];
				this.bounds[1] = indices[0];
			}
			else
			{
				this.bounds[0] = indices[0];
				this.bounds[1] = indices[1];
			}
			this.probeSample(System.currentTimeMillis());
		}
		if (!this.ready)
			this.markStatus(System.currentTimeMillis(), 6);
		return this.ready;
	}

	public final void stop()
	{
		this.ready = false;
		this.rangeFound = false;
	}

	private void probeSample(final long now)
	{
		this.rangeFound = false;
		final int status = this.source.getStatus();
		if (this.source.addRecord(status, this.probe) == 1)
		{
			// The first estimate uses rate 0 and the source's flags value as the distance;
			// rangeFound is set only if that produced flags 1.
			this.applyResult(0, status, this.source.getFlags(), now, false);
			if (this.stats.flags == 1)
				this.rangeFound = true;
		}
		if (!this.rangeFound)
			this.markStatus(System.currentTimeMillis(), 6);
	}

	private void applyResult(final int rate, final int value, final int distance, final long now, final boolean reversed)
	{
		int failed = 0;
		if (this.source.addRecord(value, this.probe) != 1)
		{
			this.markStatus(now, 6);
			failed = 1;
		}
		if (this.source.setObject(value, this.sample) != 1)
		{
			this.markStatus(now, 6);
			failed = 1;
		}
		int index = -1;
		try
		{
			index = RecordList.searchPath(this.sample.priorities, this.sample.timers, this.sample.count, distance, value > 0);
		}
		catch (Exception ex)
		{
			this.markStatus(now, 0);
			failed = 1;
		}
		int fromIndex;
		int toIndex;
		// Positive values use the segment that ends at the found index; other values use the
		// segment that starts just after it.
		if (value > 0)
		{
			fromIndex = index - 1;
			toIndex = index;
		}
		else
		{
			fromIndex = index + 1;
			toIndex = index;
		}
		if (fromIndex < 0 || fromIndex >= this.sample.count || toIndex < 0 || toIndex >= this.sample.count)
		{
			// Out-of-range indices fall back to the last two points for positive values, or the
			// first two otherwise. For example, count 5, index 0 and a positive value give 3 and
			// 4.
			fromIndex = ((value > 0) ? (this.sample.count - 2) : 1);
			toIndex = ((value > 0) ? (this.sample.count - 1) : 0);
		}
		int x1 = this.sample.priorities[fromIndex];
		int y1 = this.sample.timers[fromIndex];
		int x2 = this.sample.priorities[toIndex];
		int y2 = this.sample.timers[toIndex];
		final int[] position = new int[2];
		int[] pointAtDistance = null;
		try
		{
			pointAtDistance = RouteGuide.pointAtDistance(this.sample, value > 0, distance);
		}
		catch (Exception ex2)
		{
			this.markStatus(now, 0);
			failed = 1;
		}
		if (pointAtDistance == null)
		{
			this.markStatus(now, 0);
			failed = 1;
		}
		else
		{
			try
			{
				RouteGuide.matchPositionLong(pointAtDistance[0], pointAtDistance[1], position);
			}
			catch (Exception ex3)
			{
				this.markStatus(now, 0);
				failed = 1;
			}
		}
		// Any earlier failure already recorded status 0 or 6, so the stats are replaced only when
		// every lookup succeeded.
		if (failed == 0)
		{
			// The running ms total survives reset, so stats.count keeps adding up across results.
			final int prevCount = this.stats.count;
			this.stats.reset();
			this.stats.flags = 1;
			this.stats.satellites = 9;
			this.stats.speedTenths = rate * 10;
			this.rate = rate;
			this.lastValue = value;
			// Stores the score left at the placed point; the next update's walk measures its first
			// step from it.
			this.target = this.probe.score - distance;
			this.stats.heading = RecordList.bearing(x1, y1, x2, y2);
			this.stats.startTime = position[0];
			this.stats.endTime = position[1];
			this.reversed = reversed;
			this.stats.count = prevCount + (int) (now - this.lastTime);
			this.stats.stamp = now;
			this.lastTime = now;
			++this.count;
		}
	}

	private void markHit(final long now)
	{
		this.stats.flags = 1;
		// Used before probing and after a reversed result: reports success with rate 0 and leaves
		// the other stats fields as they were.
		this.rate = 0;
		this.stats.speedTenths = 0;
		this.stats.count += (int) (now - this.lastTime);
		this.stats.stamp = now;
		this.lastTime = now;
		++this.count;
	}

	private void markStatus(final long now, final int status)
	{
		switch (status)
		{
			// Any status other than 6 is recorded as 0.
			case 0:
			{
				this.stats.flags = 0;
				break;
			}
			case 6:
			{
				this.stats.flags = 6;
				break;
			}
			default:
			{
				this.stats.flags = 0;
				break;
			}
		}
		this.stats.count += (int) (now - this.lastTime);
		this.stats.stamp = now;
		this.lastTime = now;
		++this.count;
	}

	// Scales the speed and limits its change relative to the current rate, clamped to 3..330
	private int computeRate(final int speed, final int elapsed)
	{
		// A 200 ms gap allows a change of 1, so with rate 50 a speed of 80 becomes 51. The 3..330
		// limits are applied last and can override the change limit.
		final int maxChange = elapsed * 5 / 1000;
		int result;
		if ((result = speed * RateEstimator.g_passes / 100) > this.rate + maxChange)
			result = this.rate + maxChange;
		if (result < this.rate - maxChange)
			result = this.rate - maxChange;
		if (result < 3)
			result = 3;
		else if (result > 330)
			result = 330;
		return result;
	}

	public final int getPosition()
	{
		// Always reports position 1.
		return 1;
	}

	public final void activate()
	{
	}

	public final void refresh()
	{
	}

	public final void run()
	{
	}

	public final void setPosition(final int n)
	{
	}
}
