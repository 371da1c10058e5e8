package unnamed;

/**
 * Distances (metres) and speeds (km/h) by road class (1 the largest roads, 5 the smallest; mode 5
 * ferries) that RouteSigns uses to limit how far a sign reaches and to assume a speed.
 */
final class RoadConstants
{
	static final int rangeLimitClass1 = 2000;
	static final int rangeLimitClass2 = 1500;
	static final int rangeLimitClass3 = 1000;
	static final int rangeLimitClass4 = 600;
	static final int rangeLimitClass5 = 300;
	static final int rangeLimitMode5 = 300;

	static final int defaultSpeedClass1 = 110;
	static final int defaultSpeedClass2 = 90;
	static final int defaultSpeedClass3 = 70;
	static final int defaultSpeedClass4 = 50;
	static final int defaultSpeedClass5 = 30;
	static final int defaultSpeedMode5 = 20;

	static final int baseLimitDefault = 300;
	static final int baseLimitClass12 = 1000;
	static final int baseLimitClass34 = 500;
	static final int rampLimit = 200;

	private RoadConstants()
	{
	}
}
