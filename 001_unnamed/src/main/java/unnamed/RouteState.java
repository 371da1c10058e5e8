/*
 * Mutable state of one route run: start and end sounds, timing, step counters and hit and miss
 * tallies. Most of it is kept in public fields that other classes update directly.
 */
package unnamed;

public final class RouteState {
   protected int index = 0;
   public NavRoute route;
   public int distance;
   public int startValue;
   public String startLabel;
   public int startCode;
   public MapEntry leg;
   public int endValue;
   public MapEntry nextLeg;
   public boolean hasRoute;
   public boolean started;
   public NavRoute routeLine;
   public long startTime = 0L;
   public long endTime = 0L;
   public boolean finished;
   public boolean reached;
   public LabeledValue timer;
   public LabeledValue clock;
   public String name;
   public int nextIndex;
   public int lastIndex;
   public int stepCount;
   public int segments;
   public int pointCount;
   public boolean offRoute;
   public int speed = 0;
   public float distanceLeft = 0.0F;
   public long lastUpdate;
   public boolean paused;
   public int hits = 0;
   public int misses = 0;
   public int skips = 0;
   public int drops = 0;
   public int penalty = 0;
   public boolean loaded = false;
   public boolean dirty = false;
   // Written by Positioning while it follows the route, read by the guidance screens and the
   // voice prompt schedulers. state: 0 none, 1 route set, 2 following, 3 position matched, 4 stopped.
   public int state;
   public long version;
   public long changeCount;
   public int eventCount;
   public boolean aligned;
   public boolean slowing;
   public boolean offTrack;
   public String roadName;
   // distance (field above, m) left to the next instruction (leg), its speed range, and the
   // distance and time (s) left to the destination
   public int speedRange;
   public int routePos;
   public int duration;
   public float averageSpeed;
   public int maxSpeed;
   public int baseOffset;
   public int totalDistance;
   public int totalTime;
   public int legDistance;
   public int peakDistance;
   public int count;
   public boolean restriction;
   public boolean traffic;
   public boolean onRampFlag;
   public RouteStep step;
   public boolean inZone;
   public LabeledValue zone;
   public LabeledValue nextZone;

   public final int getIndex() {
      return this.index;
   }

   public final Positioning startFollower(GpsTracker gpsTracker, Context context, NavigationController controller) {
      // The follower runs on its own thread named RouteFollower. That thread is started before the
      // follower is added as a listener on the score state.
      Positioning follower = new Positioning(this, gpsTracker, context, controller);
      (new Thread(follower, "RouteFollower")).start();
      gpsTracker.addListener(follower);
      return follower;
   }

   protected final void setLeg(MapEntry entry) {
      // entry must be non-null, because its rank, label and value are read at once.
      this.leg = entry;
      this.startCode = entry.getRank();
      this.startLabel = entry.getLabel();
      this.startValue = entry.getValue();
   }

   protected final void setParent(MapEntry entry) {
      this.nextLeg = entry;
      // A null end entry leaves endValue at 0.
      if(entry != null) {
         this.endValue = entry.getValue();
      } else {
         this.endValue = 0;
      }

   }

   /** Distance driven since the route was first started, reroutes included. */
   public final int getDistance() {
      return this.baseOffset + this.legDistance;
   }

   public final int getProgress() {
      // Hits and misses both add and the penalty subtracts. Hits 5, misses 2 and penalty 3 give 4,
      // and the result can be negative.
      return this.hits + this.misses - this.penalty;
   }
}
