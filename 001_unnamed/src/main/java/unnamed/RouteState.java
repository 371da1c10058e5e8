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
   public MapEntry startSound;
   public int endValue;
   public MapEntry endSound;
   public boolean hasRoute;
   public boolean started;
   public Route routeLine;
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

   public final int getIndex() {
      return this.index;
   }

   public final Positioning startFollower(ScoreState scoreState, Context context, NavigationController controller) {
      // The follower runs on its own thread named RouteFollower. That thread is started before the
      // follower is added as a listener on the score state.
      Positioning follower = new Positioning(this, scoreState, context, controller);
      (new Thread(follower, "RouteFollower")).start();
      scoreState.addListener(follower);
      return follower;
   }

   protected final void setStart(MapEntry entry) {
      // entry must be non-null, because its rank, label and value are read at once.
      this.startSound = entry;
      this.startCode = entry.getRank();
      this.startLabel = entry.getLabel();
      this.startValue = entry.getValue();
   }

   protected final void setEnd(MapEntry entry) {
      this.endSound = entry;
      // A null end entry leaves endValue at 0.
      if(entry != null) {
         this.endValue = entry.getValue();
      } else {
         this.endValue = 0;
      }

   }

   public final int getProgress() {
      // Hits and misses both add and the penalty subtracts. Hits 5, misses 2 and penalty 3 give 4,
      // and the result can be negative.
      return this.hits + this.misses - this.penalty;
   }
}
