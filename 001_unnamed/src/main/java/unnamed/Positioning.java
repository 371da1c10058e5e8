/*
 * Tracks a vehicle's position along an active navigation route and publishes the progress into the
 * shared RouteState. handleEvent stores each position fix in the raw fields and wakes run, a
 * worker loop that copies them into the cur fields, snaps the fix onto the route's segments, works
 * out the current leg with its offsets and traffic, ramp and zone flags, and writes them out.
 * startRoute arms a new route, which run adopts on the next fix; stopRoute sets the state to 4 and
 * turns navigating off in the engine wrapper. The phase and distanceCounter fields decide whether
 * the next search is local or from the route start, and when the route counts as off track, which
 * makes notifyEvent request a new route. Where both monitors are held, this object's is taken
 * first and routeState's second.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class Positioning
  implements Runnable, PointHandler
{
  /**
   * The stepDistance passed to the previous evaluateProgress call, so that advanceScore measures
   * how much the distance from the route grew since then.
   */
  private int lastProgress = 0;
  /**
   * The routeState.routePos seen by the previous evaluateProgress call; startRoute seeds it with
   * the route's getFirstX.
   */
  private int lastRemaining = 0;
  /**
   * Phases 0 and 2 make run try a local search of 500 units from currentPoint first, and phases 1
   * and 3 force a search from the route start; run sets it after each evaluation.
   */
  private int phase;
  /**
   * Counts consecutive iterations that evaluateProgress flagged (or that found no segment); it
   * resets when a new route is armed or an iteration is not flagged.
   */
  private int stableTicks = 0;
  /**
   * Writer placed at currentPoint and advanced one step, to read the heading and table of the
   * segment ahead for the projection in run and the bearing check in evaluateProgress.
   */
  private DirectionSegment cursor;
  private final RouteState routeState;
  private final GpsTracker navigator;
  private final Context notifier;
  private final NavigationController context;
  /**
   * Set by startRoute and cleared by run when it adopts pendingRoute; while it is set, run
   * publishes nothing and notifyEvent returns at once.
   */
  private boolean routeActive = false;
  /**
   * The route last passed to startRoute; run keeps waiting while it is null.
   */
  private NavRoute pendingRoute;
  /**
   * True when a fix has arrived that run has not yet copied; startRoute clears it, so a new route
   * is only processed with a fix received after it was set.
   */
  private boolean hasPending = false;
  private float rawLat;
  private float rawLon;
  private float speed = 0.0F;
  private boolean rawRerouting;
  private short bearing;
  /**
   * True only while run is blocked in wait(), so handleEvent counts in routeState.eventCount just
   * the fixes that arrive while run is busy.
   */
  private boolean waiting = false;
  private NavRoute currentRoute;
  private float curLat;
  private float curLon;
  /**
   * Copied from navigator.hasPending() with each fix; when set, evaluateProgress flags any fix
   * more than 60 from the route, and end-of-route detection and recording are skipped.
   */
  private boolean useStoredFix;
  private short curBearing;
  private float curSpeed;
  /**
   * Evidence gathered by evaluateProgress; run moves to phase 3 at 6000 and forces the off-track
   * handling at 12000; it is zeroed when a new route is armed and by evaluateProgress's default
   * path.
   */
  private int distanceCounter = 0;
  /**
   * Reader left at the route start; each full search copies it into currentPoint before scanning.
   */
  private TableEntryReader startPoint;
  /**
   * Start of the best-scoring segment found by computeRouteDistance; later searches begin here.
   */
  private TableEntryReader currentPoint;
  /**
   * snapOffset of the best segment: the distance from the projected fix to that segment's far end.
   */
  private int pendingDistance;
  /**
   * Distance of the fix from the best segment, perpendicular or to the nearer end point.
   */
  private int stepDistance;
  private final RouteBuilder recorder;
  /**
   * Scratch readers holding the two ends of the segment being tested during computeRouteDistance.
   */
  private TableEntryReader nearPoint;
  private TableEntryReader farPoint;
  /**
   * snapOffset and segmentLength describe only the segment last tested; the best one's values are
   * copied into pendingDistance and stepDistance.
   */
  private int snapOffset;
  private int segmentLength;
  private MapEntry currentLeg;
  /**
   * Distance still ahead of the position to the end of currentLeg, summed from the remaining part
   * of the current segment and the steps after it, so it shrinks as the leg is driven.
   */
  private int routeOffset;
  /**
   * Time counterpart of routeOffset, taken as one tenth of the summed step times.
   */
  private int legOffset;
  private DirectionSegment legCursor;
  private boolean hasTrafficAhead;
  private boolean hasRestriction;
  private boolean onRamp;
  private RouteStep currentStep;
  private boolean inSpeedZone;
  private LabeledValue activeZone;
  private LabeledValue nextZone;
  /**
   * The last fix projected onto the route in map coordinates, with the segment heading in degrees;
   * run reports them to navigator.onStatusChanged.
   */
  public int snappedY;
  public int snappedX;
  public short heading;
  public final FrameInterpolator eventQueue;
  /**
   * Refreshed after each published iteration and after an IOException; addListener guards it with
   * the vector's own lock.
   */
  private Vector listeners = new Vector();
  /**
   * Time of the last traffic_info_update request; startRoute resets it so the first refresh waits
   * a full timeout.
   */
  private long lastUpdateMillis;
  
  protected Positioning(RouteState paramRouteState, GpsTracker paramScoreState, Context paramContext, NavigationController paramNavigationController)
  { 
    routeState = paramRouteState;
    navigator = paramScoreState;
    notifier = paramContext;
    context = paramNavigationController;   
    this.eventQueue = new FrameInterpolator();
    recorder = new RouteBuilder(this);
    synchronized (this) {}
  }
  
  /**
   * Adding a listener more than once makes it refresh more than once per iteration.
   */
  public final void addListener(ProgressListener listener)
  {
    synchronized (listeners)
    {
      listeners.addElement(listener);
    }
  }
  
  /**
   * Resets the shared RouteState for the new route, sets its state to 1 and hands the route to
   * run, which sets state 2 on adopting it and state 3 while tracking.
   */
  public final synchronized void startRoute(NavRoute paramNavRoute)
  {
    lastUpdateMillis = System.currentTimeMillis();
    lastRemaining = paramNavRoute.getFirstX();
    MapEntry mapEntry = paramNavRoute.getSegment();
    currentLeg = mapEntry;
    routeOffset = 0;
    legOffset = 0;
    synchronized (routeState)
    {
      routeState.aligned = false;
      routeState.slowing = false;
      routeState.offTrack = false;
      routeState.eventCount = 0;
      routeState.route = paramNavRoute;
      routeState.finished = false;
      routeState.roadName = mapEntry.getNext().getLabel();
      routeState.setLeg(mapEntry);
      routeState.distance = mapEntry.getValue();
      routeState.speedRange = mapEntry.getRange();
      MapEntry mapEntryC = mapEntry.getParent();
      routeState.setParent(mapEntryC);
      routeState.routePos = paramNavRoute.getFirstX();
      routeState.duration = paramNavRoute.getFirstY();
      // Without a hint all trip statistics restart; with one, the last leg distance is folded into
      // baseOffset so totals carry on from the replaced route.
      if (!paramNavRoute.hasHint())
      {
        routeState.averageSpeed = 0.0F;
        routeState.maxSpeed = 0;
        routeState.baseOffset = 0;
        routeState.totalDistance = 0;
        routeState.totalTime = 0;
        routeState.startTime = System.currentTimeMillis();
        routeState.legDistance = 0;
        routeState.peakDistance = 0;
      }
      else
      {
        // Example: baseOffset 1000 and legDistance 300 give 1300, and totalDistance below becomes
        // 1300 plus the new route's getFirstX.
        routeState.baseOffset += routeState.legDistance;
        routeState.legDistance = 0;
      }
      this.context.getEngineWrapper().setNavigating(true);
      routeState.totalDistance = (routeState.baseOffset + paramNavRoute.getFirstX());
      // Elapsed whole seconds since startTime plus the route's own getFirstY.
      routeState.totalTime = ((int)(System.currentTimeMillis() - routeState.startTime) / 1000 + paramNavRoute.getFirstY());
      try
      {
        TableEntryReader pis = paramNavRoute.openReader();
        // Routes of index 1 use a fixed count of 5, the same value run uses in its time sums.
        if (paramNavRoute.getIndex() == 1) {
          routeState.count = 5;
        } else {
          routeState.count = pis.getCount();
        }
      }
      catch (IOException ioexception) {}
      routeState.state = 1;
      routeState.version += 1L;
      routeState.changeCount += 1L;
    }
    this.routeActive = true;
    this.pendingRoute = paramNavRoute;
    this.hasPending = false;
    this.notifier.drain();
  }

  /**
   * Ignores fixes that PositionTracker.isUsable rejects; the raw fields are updated before the
   * state check, so even with state 4 the next run iteration sees the latest fix.
   */
  public final void handleEvent(int paramInt1, int paramInt2, float paramFloat, short paramShort, short paramShort1, byte paramByte)
  {
    synchronized (this)
    {
      if (!PositionTracker.isUsable(paramByte, paramShort1)) {
        return;
      }
      // Integer coordinates are scaled to floats by a fixed factor; notifyEvent and the recorder
      // fallback in run scale them back with a second constant.
      this.rawLat = ((float)(paramInt1 * 1.4629180792671596E-9D));
      this.rawLon = ((float)(paramInt2 * 1.4629180792671596E-9D));
      this.rawRerouting = navigator.hasPending();
      this.speed = paramFloat;
      this.bearing = paramShort;
      synchronized (this.routeState)
      {
        if (this.routeState.state == 4) {
          return;
        }
        if (!this.waiting) {
          this.routeState.eventCount += 1;
        }
        this.hasPending = true;
        // Wakes run, which waits on this object's monitor.
        notify();
      }
    }
  }
  
  /**
   * Worker loop that ends only when wait() is interrupted; an IOException during an iteration
   * stops the route unless a new one is being armed, refreshes the listeners and goes back to
   * waiting.
   */
  public final void run()
  {
            boolean alignedFlag = false;
            boolean armed = false;
            // When set, the next iteration reuses the current snapshot instead of waiting for a
            // new fix.
            boolean first = false;
            boolean hasSnappedFix = false;
    try
    {
      while (true)
      {
        try
        {
          if (!first)
          {
            synchronized (this)
            {
              // Waits until a route exists and a fresh fix is pending; both conditions are checked
              // again after every wake-up.
              while ((this.pendingRoute == null) || (!this.hasPending))
              {
                this.waiting = true;
                wait();
                this.waiting = false;
              }
              this.curLat = this.rawLat;
              this.curLon = this.rawLon;
              this.useStoredFix = this.rawRerouting;
              this.curBearing = bearing;
              this.curSpeed = speed;
              this.hasPending = false;
              alignedFlag = true;
              if (this.routeActive)
              {
                this.currentRoute = this.pendingRoute;
                this.routeState.state = 2;
                this.routeActive = false;
                armed = true;
              }
            }
          }
          else
          {
            first = false;
          }
          // A newly adopted route gets fresh readers and writers, and phase 3 so its first search
          // scans from the start.
          if (armed)
          {
            this.phase = 3;
            this.stableTicks = 0;
            this.distanceCounter = 0;
            startPoint = this.currentRoute.openReader();
            currentPoint = this.currentRoute.openReader();
            cursor = this.currentRoute.openWriter();
            nearPoint = this.currentRoute.openReader();
            farPoint = this.currentRoute.openReader();
            legCursor = this.currentRoute.openWriter();
            recorder.source = this.currentRoute.openWriter();
            recorder.restart = true;
            armed = false;
          }
          boolean snapped = true;
          boolean fullSearch;
          // a short local search is tried first; a failed one falls back to searching from the route start
          if ((this.phase == 0) || (this.phase == 2))
          {
            // computeRouteDistance returns -1 when no segment follows currentPoint and -2 when
            // none was scored, and either falls back to the full search.
            fullSearch = computeRouteDistance(500) < 0;
          }
          else
          {
            fullSearch = (this.phase == 1) || (this.phase == 3);
          }
          if (fullSearch)
          {
            // A full search that scores no segment leaves snapped false, which evaluation treats
            // as a flagged iteration.
            currentPoint.copyFrom(startPoint);
            if (computeRouteDistance(Integer.MAX_VALUE) == -2)
            {
              snapped = false;
            }
          }
          if (snapped)
          {
              legCursor.setPoint(currentPoint);
              legCursor.advance(false);
              int routeTotal = this.pendingDistance;
              boolean turnedAway = false;
              if (currentPoint.isFolder())
              {
                int folderType = currentPoint.getResource().getType();
                // At a type-10 folder point with a step ahead longer than 5 and a known bearing, a
                // heading more than 80 degrees away moves the position to that point's resource
                // with zero offsets.
                if ((folderType == 10) && (legCursor.getStepLength() > 5) && (curBearing != -1)) {
                  if (ResourceCache.angularDistance(legCursor.getHeadingRadians(), Math.toRadians(curBearing)) > Math.toRadians(80.0D))
                  {
                    currentLeg = currentPoint.getResource();
                    routeOffset = 0;
                    legOffset = 0;
                    turnedAway = true;
                  }
                  else
                  {
                    // pendingDistance equal to the whole step length means the fix projected
                    // before the segment start, so its distance from the route is added.
                    if (pendingDistance == legCursor.getStepLength()) {
                      routeTotal += stepDistance;
                    }
                  }
                }
              }
              if (!turnedAway)
              {
                int legTotal;
                if (this.currentRoute.getIndex() == 1) {
                  // Time sum: distance times 36 divided by the segment's count, with 5 for index-1
                  // routes; example 500 with count 50 gives 360, so legOffset is 36.
                  legTotal = routeTotal * 36 / 5;
                } else {
                  legTotal = routeTotal * 36 / currentPoint.getCount();
                }
                if (!legCursor.isFolder())
                {
                  int spd = legCursor.getCount();
                  if (this.currentRoute.getIndex() == 1) {
                    spd = 5;
                  }
                  legCursor.advance(true);
                  // Adds the length and time of each following step until a file or folder point
                  // or the end of the route.
                  while (!legCursor.isFile())
                  {
                    routeTotal += legCursor.getStepLength();
                    legTotal += legCursor.getStepLength() * 36 / spd;
                    if (legCursor.isFolder()) {
                      break;
                    }
                    spd = legCursor.getCount();
                    if (this.currentRoute.getIndex() == 1) {
                      spd = 5;
                    }
                    legCursor.advance(true);
                    if (!legCursor.hasMore()) {
                      break;
                    }
                  }
                  if (legCursor.isFile())
                  {
                    int absX = legCursor.getSize();
                    int absLevel = legCursor.getOffset();
                    legCursor.skipToNext();
                    currentLeg = legCursor.getResource();
                    // At a file point, offsets are taken relative to the resource after it,
                    // shifted by its own offset and level.
                    routeOffset = (absX - currentLeg.getOffset() + routeTotal);
                    legOffset = (absLevel - currentLeg.getLevel() + legTotal / 10);
                  }
                  else if (legCursor.isFolder())
                  {
                    currentLeg = legCursor.getResource();
                    routeOffset = routeTotal;
                    legOffset = (legTotal / 10);
                  }
                }
                else
                {
                  currentLeg = legCursor.getResource();
                  routeOffset = routeTotal;
                  legOffset = (legTotal / 10);
                }
              }
            this.hasTrafficAhead = false;
            this.hasRestriction = false;
            Vector alerts = this.currentRoute.getPoints();
            int legIndex = this.currentLeg.getRank();
            for (int i = 0; i < alerts.size(); i++)
            {
              TrafficAlert ta = (TrafficAlert)alerts.elementAt(i);
              // An alert applies when currentLeg's rank lies between its start and end segments;
              // on a boundary leg the offsets are compared with routeOffset, which counts down
              // toward the leg end.
              if ((ta.getStartSegment() <= legIndex) && ((ta.getStartSegment() != legIndex) || (ta.getStartOffset() >= routeOffset)) && (ta.getEndSegment() >= legIndex) && ((ta.getEndSegment() != legIndex) || (ta.getEndOffset() <= this.routeOffset)))
              {
                if (ta.isTrafficAhead()) {
                  this.hasTrafficAhead = true;
                }
                if (ta.isRestrictive()) {
                  this.hasRestriction = true;
                }
              }
            }
            this.onRamp = false;
            for (int i = 0; i < currentLeg.getChildCount(); i++)
            {
              int start = currentLeg.getItem(i).fromOffset;
              int end = currentLeg.getItem(i).toOffset;
              // A step is current when routeOffset is at most its fromOffset and above its
              // toOffset; the first such step wins, and currentStep keeps its old value when none
              // matches.
              if ((routeOffset <= start) && (routeOffset > end))
              {
                onRamp = true;
                currentStep = currentLeg.getItem(i);
                break;
              }
            }
            this.inSpeedZone = false;
            LabeledValue fromPoint = currentLeg.getFromPoint();
            LabeledValue toPoint = currentLeg.getToPoint();
            // The zone fields compare against routeOffset in the same counting-down sense;
            // nextZone is cleared once it is no longer ahead.
            if ((fromPoint != null) && (routeOffset < fromPoint.fourth))
            {
              activeZone = fromPoint;
              inSpeedZone = true;
            }
            if (toPoint != null)
            {
              if (routeOffset < toPoint.fourth) {
                nextZone = toPoint;
              } else {
                nextZone = null;
              }
            }
            else {
              nextZone = null;
            }
            if (currentLeg.isRoadType())
            {
              // Road-type legs report the offset 100 earlier, clamped at zero; example 60 becomes
              // 0.
              routeOffset -= 100;
              if (routeOffset < 0) {
                routeOffset = 0;
              }
            }
          }
          boolean forceSnap = false;
          // Only index-0 routes are evaluated; other routes never force the off-track path and
          // keep their phase.
          if (this.currentRoute.getIndex() == 0)
          {
            boolean matched = false;
            // An iteration is flagged when no segment was found or evaluateProgress returns true;
            // the accumulated distanceCounter then decides phase and forceSnap.
            if ((!snapped) || (evaluateProgress(stepDistance))) {
              matched = true;
            }
            if (matched)
            {
              stableTicks += 1;
              if (distanceCounter >= 12000)
              {
                forceSnap = true;
                phase = 3;
              }
              else if (distanceCounter >= 6000)
              {
                forceSnap = false;
                phase = 3;
              }
              else
              {
                forceSnap = false;
                phase = 2;
              }
            }
            else
            {
              phase = 0;
              stableTicks = 0;
              forceSnap = false;
            }
          }
          else
          {
            forceSnap = false;
          }
          if ((currentRoute.getIndex() == 0) && (snapped))
          {
            cursor.setPoint(currentPoint);
            try
            {
              cursor.advance(false);
            }
            catch (IOException ioexception) { throw ioexception; }
            MiniMap mapTable = cursor.getTable();
            short refX;
            short refY;
            // The segment's start is the table origin when the writer has crossed into another
            // table, otherwise currentPoint's coordinates.
            if (mapTable != currentPoint.getTable())
            {
              refX = mapTable.width;
              refY = mapTable.height;
            }
            else
            {
              refX = (short)currentPoint.getFlags();
              refY = (short)currentPoint.getLevel();
            }
            short projX = (short)mapTable.toX(curLon);
            short projY = (short)mapTable.toY(curLat);
            heading = (short)(cursor.getHeadingRadians() * 180.0D / 3.141592653589793D);
            short segX = cursor.getFlags();
            short segY = cursor.getLevel();
            int dx = segX - refX;
            int dy = segY - refY;
            int px = projX - refX;
            int py = projY - refY;
            int distTravelled;
            int offsetFromStart;
            // project the position onto the current segment
            if ((dx == 0) && (dy == 0))
            {
              distTravelled = refX;
              offsetFromStart = refY;
            }
            else
            {
              int segLenSq = dx * dx + dy * dy;
              int segLen = (int)Math.sqrt(segLenSq);
              int dot = dx * px + dy * py;
              if (dot < 0)
              {
                distTravelled = refX;
                offsetFromStart = refY;
              }
              else if (dot > segLenSq)
              {
                distTravelled = segX;
                offsetFromStart = segY;
              }
              else
              {
                int along = dot / segLen;
                distTravelled = refX + dx * along / segLen;
                offsetFromStart = refY + dy * along / segLen;
              }
            }
            // Converts the projected table coordinates back into map coordinates for the snapped
            // fields.
            snappedX = mapTable.fromX(distTravelled);
            snappedY = mapTable.fromY(offsetFromStart);
            navigator.onStatusChanged(snappedX, snappedY, heading);
            hasSnappedFix = true;
          }
          // A stored fix in phase 2 with fewer than 10 flagged iterations is processed again at
          // once with a full search, and nothing is published for it.
          if ((useStoredFix) && (phase == 2) && (stableTicks < 10))
          {
            phase = 3;
            first = true;
          }
          else
          {
            synchronized (this)
            {
              synchronized (routeState)
              {
                // Nothing is published while a new route waits to be adopted or after the route
                // was stopped.
                if (!routeActive) {
                  if (routeState.state != 4)
                  {
                    if (forceSnap)
                    {
                      // changeCount rises only on the change into off track; with the alert
                      // enabled, notifyEvent stops this route and asks for a new one.
                      if (!routeState.offTrack) {
                        routeState.changeCount += 1L;
                      }
                      routeState.offTrack = true;
                      routeState.state = 3;
                      routeState.version += 1L;
                      if (context.isOffTrackAlertEnabled()) {
                        notifyEvent("off_track");
                      }
                    }
                    else
                    {
                      synchronized (routeState)
                      {
                        // Publishes only if RouteState still refers to this route and it was not
                        // stopped meanwhile.
                        if ((routeState.route == currentRoute) && (routeState.state != 4))
                        {
                          routeState.state = 3;
                          // Distance-related values are rewritten only when the offset changed or
                          // the state is marked off track.
                          if ((routeState.distance != routeOffset) || (routeState.offTrack))
                          {
                            routeState.distance = routeOffset;
                            if (currentLeg == null) {
                              currentLeg = legCursor.getResource();
                            }
                            routeState.routePos = (currentLeg.getOffset() + routeOffset);
                            routeState.duration = (currentLeg.getLevel() + legOffset);
                            if ((int)speed > routeState.maxSpeed) {
                              routeState.maxSpeed = ((int)speed);
                            }
                            routeState.speedRange = currentLeg.getRange();
                            // legDistance is the route's getFirstX minus the current route
                            // position.
                            routeState.legDistance = (currentRoute.getFirstX() - routeState.routePos);
                            int timeConed = (int)(System.currentTimeMillis() - routeState.startTime) / 1000;
                            // After 30 seconds the average is stored when the distance is not
                            // negative, for example 600 over 40 seconds gives 15; earlier,
                            // peakDistance records the distance when the average exceeds maxSpeed.
                            if (timeConed > 0)
                            {
                              float avgSpeed = (float)routeState.getDistance() / timeConed;
                              if ((timeConed > 30) && (routeState.getDistance() >= 0)) {
                                routeState.averageSpeed = avgSpeed;
                              } else if (timeConed <= 30) {
                                if (avgSpeed > routeState.maxSpeed) {
                                  routeState.peakDistance = routeState.getDistance();
                                }
                              }
                            }
                            if (currentRoute.getIndex() == 1) {
                              routeState.count = 5;
                            } else {
                              routeState.count = currentPoint.getCount();
                            }
                            routeState.version += 1L;
                          }
                          // Compares by reference, so a road name equal in text but a different
                          // object also counts as a change.
                          if ((routeState.leg != currentLeg) || (routeState.roadName != currentPoint.getName()) || (routeState.restriction != hasRestriction) || (routeState.traffic != hasTrafficAhead) || (routeState.onRampFlag != onRamp) || (routeState.step != currentStep) || (routeState.inZone != inSpeedZone) || (routeState.zone != activeZone) || (routeState.nextZone != nextZone))
                          {
                            routeState.roadName = currentPoint.getName();
                            routeState.setLeg(currentLeg);
                            routeState.setParent(currentLeg.getParent());
                            routeState.restriction = hasRestriction;
                            routeState.traffic = hasTrafficAhead;
                            routeState.onRampFlag = onRamp;
                            routeState.step = currentStep;
                            routeState.inZone = inSpeedZone;
                            routeState.zone = activeZone;
                            routeState.nextZone = nextZone;
                            routeState.changeCount += 1L;
                          }
                        }
                      }
                      // On a type-27 leg within 30 of its end the trip is marked finished, and the
                      // route is stopped after the listeners refresh.
                      if ((!useStoredFix) && (this.currentLeg.getType() == 27) && (routeOffset < 30))
                      {
                        routeState.distance = 0;
                        routeState.finished = true;
                      }
                      else
                      {
                          long profileDelay = this.context.getRouteTimeoutMillis();
                          boolean trafficOn;
                          // With traffic info enabled, an update is requested at most once per
                          // route timeout.
                          int trafficRefresh = (trafficOn = this.context.isTrafficInfoEnabled()) && (System.currentTimeMillis() - this.lastUpdateMillis > profileDelay)
                              ? 1
                                  : 0;
                          if (trafficRefresh != 0)
                          {
                              this.lastUpdateMillis = System.currentTimeMillis();
                              notifyEvent("traffic_info_update");
                          }
                      }
                      // Recording needs a fresh fix, tracking that is not off track and not from a
                      // stored fix, an index-0 route and a speed above 3; the snapped position is
                      // used when one exists.
                      if ((alignedFlag) && (eventQueue != null) && (!routeState.offTrack) && (!this.useStoredFix) && (this.currentRoute.getIndex() == 0) && (curSpeed > 3.0F))
                      {
                        if (hasSnappedFix) {
                          this.recorder.update(this.snappedY, this.snappedX, this.heading, System.currentTimeMillis(), curSpeed, this.cursor);
                        } else {
                          this.recorder.update((int)(curLat * 683565275.5764316D), (int)(curLon * 683565275.5764316D), curBearing, System.currentTimeMillis(), curSpeed, this.cursor);
                        }
                        eventQueue.setFrames(recorder.points);
                      }
                    }
                    for (int i = 0; i < listeners.size(); i++)
                    {
                      ProgressListener l = (ProgressListener)this.listeners.elementAt(i);
                      if (l != null) {
                        l.refresh();
                      }
                    }
                    if (this.routeState.finished) {
                      stopRoute();
                    }
                  }
                }
              }
            }
          }
        }
        catch (IOException ex2)
        {
          synchronized (this)
          {
            // The route is left alone while a new one is being armed, so an error on the old route
            // does not stop the new one.
            if (!routeActive) {
              stopRoute();
            }
          }
          first = false;
          armed = false;
          for (int i = 0; i < listeners.size(); i++)
          {
            ProgressListener l = (ProgressListener)this.listeners.elementAt(i);
            if (l != null) {
              l.refresh();
            }
          }
        }
        }
    }
    catch (InterruptedException ex1) {}
  }
  
  /**
   * Receives stepDistance, the fix's distance from the route. Returns true with distanceCounter
   * raised when the fix looks away from the route; most other cases reset the counter and return
   * false.
   */
  private boolean evaluateProgress(int routeTotal) {
      try {
          int declaredRemaining;
          synchronized (this.routeState)
          {
            declaredRemaining = this.routeState.routePos;
          }
          
          // How far routePos dropped since the last call, never below zero.
          int driven = Math.max(0, this.lastRemaining - declaredRemaining);
          int advanceScore = routeTotal - this.lastProgress;
          // Example: advanceScore 10 and driven 49 give 10*1000/50 = 200; the +1 keeps the divisor
          // above zero when nothing was driven.
          int rateScore = advanceScore * 1000 / (driven + 1);
          this.lastRemaining = declaredRemaining;
          this.lastProgress = routeTotal;
          
          this.cursor.setPoint(this.currentPoint);
          try
          {
            this.cursor.advance(false);
          }
          catch (IOException ioexception) {}
          int lineBearing = (int)(this.cursor.getHeadingRadians() * 180.0D / 3.141592653589793D);
          // Folds the difference into 0..180; example bearings 350 and 10 give 340, then 20.
          int diffAngle = Math.abs(lineBearing - this.curBearing);
          if (diffAngle > 180) {
            diffAngle = 360 - diffAngle;
          }
          synchronized (this.routeState)
          {
            // Fast travel or a fix within 20 of the route, heading within 30 degrees, sets both
            // flags; slowing is cleared again at 60 degrees or more when moving at 5 or faster.
            if (((this.curSpeed >= 15.0F) || (routeTotal <= 20)) && (diffAngle <= 30))
            {
              this.routeState.aligned = true;
              this.routeState.slowing = true;
            }
            if ((this.routeState.slowing) && (this.curSpeed >= 5.0F) && (diffAngle >= 60)) {
              this.routeState.slowing = false;
            }
          }
          if ((this.useStoredFix) && (routeTotal > 60))
          {
            boolean fastMatch = true;
            return fastMatch;
          }
          if (this.curSpeed >= 5.0F)
          {
            // A jump of more than 35 in distance from the route returns false without resetting
            // the counter.
            if (advanceScore > 35)
            {
              boolean inactive = false;
              return inactive;
            }
            if (diffAngle > 120)
            {
              this.distanceCounter += 6000;
              boolean inactive = true;
              return inactive;
            }
            if (advanceScore >= 2)
            {
              if (routeTotal > 200)
              {
                // Adding 12000 reaches the forceSnap threshold in run on its own.
                this.distanceCounter += 12000;
                boolean fastMatch = true;
                return fastMatch;
              }
              if (rateScore >= 150)
              {
                if (routeTotal <= 20)
                {
                  this.distanceCounter += Math.min(6000, rateScore);
                  boolean fastMatch = true;
                  return fastMatch;
                }
                // Example: rateScore 200 and distance 30 add min(6000, 200*10/2) = 1000.
                this.distanceCounter += Math.min(6000, rateScore * (routeTotal - 20) / 2);
                boolean fastMatch = true;
                return fastMatch;
              }
            }
          }
          this.distanceCounter = 0;
          boolean inactive = false;
          return inactive;
        }
        catch (ArithmeticException arithmeticException)
        {
          boolean lostTrack = false;
          return lostTrack;
        }
        catch (Throwable throwable)
        {
          boolean safeDefault = false;
          return safeDefault;
        }
  }
   
  
  /**
   * Scans segments from currentPoint, scoring each by its distance from the fix plus up to 20 for
   * heading mismatch, and keeps the best in currentPoint, pendingDistance and stepDistance. Each
   * segment after the first uses up its length from paramInt. Returns -1 with no segment ahead, -2
   * if none was scored, otherwise the best stepDistance.
   */
  private int computeRouteDistance(int paramInt)
    throws IOException
  {
    this.nearPoint.copyFrom(this.currentPoint);
    this.farPoint.copyFrom(this.currentPoint);
    this.farPoint.advance(false);
    MiniMap rct = this.farPoint.getTable();
    if (!this.farPoint.hasMore()) {
      return -1;
    }
    int bestDistance = Integer.MAX_VALUE;
    int bestScore = Integer.MAX_VALUE;
    int searchMode = 0;
    int resX = rct.toX(this.curLon);
    int resY = rct.toY(this.curLat);
    short refX = 0;
    short refY = 0;
    // positions too far from a table's origin are looked up in the following tables
    if ((Math.abs(resX) >= 16000) || (Math.abs(resY) >= 16000))
    {
      searchMode = 1;
    }
    else
    {
      refX = (short)resX;
      refY = (short)resY;
    }
    boolean firstSegment = true;
    boolean searching = true;
    while (searching)
    {
      int startX;
      int startY;
      int segEndX;
      int segEndY;
      switch (searchMode)
      {
      case 0: 
        // When the near point lies in an earlier table, the segment starts at the current table's
        // origin.
        if (rct != this.nearPoint.getTable())
        {
          startX = rct.width;
          startY = rct.height;
        }
        else
        {
          startX = (short)this.nearPoint.getFlags();
          startY = (short)this.nearPoint.getLevel();
        }
        segEndX = (short)this.farPoint.getFlags();
        segEndY = (short)this.farPoint.getLevel();
        int dx = segEndX - startX;
        int dy = segEndY - startY;
        int px = refX - startX;
        int py = refY - startY;
        int distance;
        if ((dx == 0) && (dy == 0))
        {
          distance = (int)Math.sqrt(px * px + py * py);
          this.snapOffset = 0;
          this.segmentLength = 0;
        }
        else
        {
          int segLenSq = dx * dx + dy * dy;
          int segLen = (int)Math.sqrt(segLenSq);
          this.segmentLength = segLen;
          int dot = dx * px + dy * py;
          if (dot < 0)
          {
            distance = (int)Math.sqrt(px * px + py * py);
            this.snapOffset = segLen;
          }
          else if (dot > segLenSq)
          {
            px = refX - segEndX;
            py = refY - segEndY;
            distance = (int)Math.sqrt(px * px + py * py);
            this.snapOffset = 0;
          }
          else
          {
            // The cross product over segLen is the perpendicular distance; example segment (10,0)
            // and fix (4,3) give 30/10 = 3, and snapOffset 10 - 40/10 = 6.
            int cross = dx * py - dy * px;
            if (cross < 0) {
              cross = -cross;
            }
            distance = cross / segLen;
            this.snapOffset = segLen - dot / segLen;
            if (this.snapOffset < 0) {
              this.snapOffset = 0;
            }
          }
        }
        int score = distance;
        // Within 50, the heading penalty grows linearly and caps at 20 from a right angle; example
        // π/4 adds 10.
        if (distance < 50)
        {
          this.legCursor.setPoint(this.nearPoint);
          this.legCursor.advance(false);
          double diff = ResourceCache.angularDistance(this.legCursor.getHeadingRadians(), Math.toRadians(this.curBearing));
          score += 20.0D * Math.min(1.0D, 2.0D * diff / 3.141592653589793D);
        }
        // Only a strictly lower score replaces the best, so on equal scores the earlier segment is
        // kept.
        if (score < bestScore)
        {
          bestScore = score;
          bestDistance = distance;
          this.currentPoint.copyFrom(this.nearPoint);
          this.pendingDistance = this.snapOffset;
          this.stepDistance = distance;
        }
        // The first segment is always scored in full, so even a tiny budget examines at least two
        // segments.
        if ((!firstSegment) && ((paramInt -= this.segmentLength) <= 0))
        {
          searching = false;
        }
        else
        {
          this.nearPoint.copyFrom(this.farPoint);
          this.farPoint.advance(false);
          if (!this.farPoint.hasMore())
          {
            searching = false;
          }
          else if (rct != this.farPoint.getTable())
          {
            rct = this.farPoint.getTable();
            resX = rct.toX(this.curLon);
            resY = rct.toY(this.curLat);
            if ((Math.abs(resX) >= 16000) || (Math.abs(resY) >= 16000))
            {
              searchMode = 1;
            }
            else
            {
              refX = (short)resX;
              refY = (short)resY;
            }
          }
        }
        firstSegment = false;
        break;
      case 1: 
        // Walks through the following tables until the fix fits; writeHeader and writeFooter then
        // set the readers for that table and scanning resumes.
        rct = rct.getNext();
        if (rct == null)
        {
          searching = false;
        }
        else
        {
          resX = rct.toX(this.curLon);
          resY = rct.toY(this.curLat);
          if ((Math.abs(resX) >= 16000) || (Math.abs(resY) >= 16000)) {
            break;
          }
          refX = (short)resX;
          refY = (short)resY;
          rct.writeHeader(this.farPoint);
          rct.writeFooter(this.nearPoint);
          searchMode = 0;
        }
        break;
      }
    }
    // Reached only when no segment was scored, for example when no table fits the fix.
    if (bestDistance == Integer.MAX_VALUE) {
      return -2;
    }
    return stepDistance;
  }
  
  /**
   * Does nothing while the state is 0; otherwise marks it 4, which makes handleEvent and run
   * ignore further fixes for this route.
   */
  public final synchronized void stopRoute()
  {
    synchronized (this.routeState)
    {
      if (this.routeState.state == 0) {
        return;
      }
      this.routeState.state = 4;
    }
    this.hasPending = false;
    this.routeActive = false;
    // the route ends (arrived, stopped, replaced): the map's frame loop no longer follows it
    this.context.getEngineWrapper().setNavigating(false);
  }
  
    /**
     * Takes the route and raw fix under this monitor, then asks the route timer for a new path
     * from that fix and queues it as ServiceMessage 11. Returns early while a new route is pending
     * or none exists.
     */
    public final void notifyEvent(String label) {
       
        NavRoute activeRoute;
        int latValue, lonValue;
        short valueA;
        
        synchronized (this) {
            if (this.routeActive)
                return;
            
            if (this.currentRoute == null)
                return;

            activeRoute = this.currentRoute;
            // Scales the float fix back to integers with the constant the recorder fallback uses.
            latValue = (int) (this.rawLat * 683565275.5764316d);
            lonValue = (int) (this.rawLon * 683565275.5764316d);
            valueA = this.bearing;
        }

        boolean engine = label.equals("traffic_info_update");
        
        // Every label except traffic_info_update stops the current route before the new path is
        // requested.
        if (!engine) {
            this.context.getEngineWrapper().setNavigating(false);
            stopRoute();
        }

            NavRoute route = this.context.getRouteTimer().createPath(latValue, lonValue, valueA, activeRoute);
            route.setLabels(label, activeRoute.getName());
            context.getMessages().enqueue(new ServiceMessage(11, route, 50, null));
 
    }
  
  public final void postUpdate()
  {
    // Queues a DeferredAction for this object with priority 0; what it runs is up to
    // DeferredAction.
    this.context.getVoiceDataStore().submitWithPriority(new DeferredAction(this), 0);
  }

  /**
   * A reroute request (ServiceMessage 11) that did not reach the server is sent again as an
   * off-track event after five seconds (OffTrackTimer).
   */
  public final void retryReroute()
  {
    // Each call starts its own thread, so repeated calls are not merged.
    new Thread(new OffTrackTimer(this)).start();
  }
}
