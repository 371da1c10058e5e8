/*
 * Maps positions onto a polyline route held in an ActorState, whose points are the parallel
 * priorities and timers arrays of length count, and converts coordinates through a shared
 * Projection. init stores the MapEngine and creates the shared route buffer and tracker, so it
 * must run before any other method. update must run before the matchPosition methods so the
 * tracker holds the provider's current values. loadRouteLength fills the shared buffer from the
 * provider and measures it, while projectOntoPath, pathLength and pointAtDistance work on any
 * route passed in. All state is static, so every caller shares one tracker, one route buffer and
 * one result array.
 */
package unnamed;

public final class RouteGuide {

    private static MapEngine provider;
    /**
     * Set only by init; while it is false, loadRouteLength returns -1 instead of touching the null
     * provider.
     */
    private static boolean ready = false;
    /**
     * Route buffer reused by every loadRouteLength call, so each successful load replaces its
     * contents.
     */
    private static ActorState path;
    private static Projection tracker;
    // shared reusable output array for pointAtDistance
    private static int[] result = new int[2];

    public static void init(MapEngine theProvider) {
        provider = theProvider;
        path = new ActorState();
        ready = true;
        tracker = new Projection();
    }

    public static void update() {
        // Re-reads the three values from the provider on every call, so the tracker reflects the
        // provider's current state rather than its state at init.
        int centreLon = provider.getCapacity();
        int centreLat = provider.getSize();
        int zoom = provider.getMode();
        tracker.init(centreLon, centreLat, zoom);
    }

    public static void matchPosition(int lon, int lat, int[] result) {
        // On success result holds northing then easting; when the tracker rejects the point, both
        // slots become -1, which callers can test for.
        if (tracker.toLocalMetres(lon, lat)) {
            result[0] = tracker.northing;
            result[1] = tracker.easting;
        } else {
            result[0] = -1;
            result[1] = -1;
        }
    }

    public static int[] matchPositionLong(int lat, int lon, int[] result) {
        // Here a failed conversion leaves 0 in both slots rather than -1, and result is returned
        // so the call can be used inline.
        if (tracker.fromMetres(lat, lon)) {
            result[0] = tracker.easting;
            result[1] = tracker.northing;
        } else {
            result[0] = 0;
            result[1] = 0;
        }
        return result;
    }

    public static void projectOntoPath(int lon, int lat, ActorState route,
            boolean forward, int[] out) {
        // Keeps the strictly smallest segmentDistance, so on a tie the earlier segment wins; with
        // count 2 there is one segment and bestSeg stays 0.
        int minSq = Integer.MAX_VALUE;
        int bestSeg = 0;
        for (int i = 0; i < route.count - 1; i++) {
            int d = RecordList.segmentDistance(lon, lat,
                    route.priorities[i], route.timers[i],
                    route.priorities[i + 1], route.timers[i + 1]);
            if (d < minSq) {
                minSq = d;
                bestSeg = i;
            }
        }
        // Projects in the direction given by forward.
        projectOntoSegment(lon, lat, route, bestSeg, forward, out);
    }

    public static void projectOntoSegment(int lon, int lat, ActorState route,
            int segment, boolean forward, int[] out) {
        // out needs three slots: out[0] and out[1] get the projected point, and out[2] the route
        // distance to it, measured from the first point when forward is true and from the last
        // point otherwise.
        int distAccum = 0;
        int projLen;
        int segAx, segAy;
        if (forward) {
            // Sums the integer-square-root lengths of every segment before segment, giving the
            // distance from point 0 to the segment's start.
            for (int i = 1; i <= segment; i++) {
                segAx = route.priorities[i] - route.priorities[i - 1];
                segAy = route.timers[i] - route.timers[i - 1];
                distAccum += MathUtil.isqrtInt(segAx * segAx + segAy * segAy);
            }
            projLen = RecordList.projectedLength(lon, lat,
                    route.priorities[segment], route.timers[segment],
                    route.priorities[segment + 1], route.timers[segment + 1]);
            segAx = route.priorities[segment + 1] - route.priorities[segment];
            segAy = route.timers[segment + 1] - route.timers[segment];
            out[0] = route.priorities[segment];
            out[1] = route.timers[segment];
        } else {
            // Going backwards, the sum covers the segments after segment, from the last point down
            // to point segment+1, where the walk enters this segment.
            for (int i = route.count - 2; i > segment; i--) {
                segAx = route.priorities[i] - route.priorities[i + 1];
                segAy = route.timers[i] - route.timers[i + 1];
                distAccum += MathUtil.isqrtInt(segAx * segAx + segAy * segAy);
            }
            projLen = RecordList.projectedLength(lon, lat,
                    route.priorities[segment + 1], route.timers[segment + 1],
                    route.priorities[segment], route.timers[segment]);
            segAx = route.priorities[segment] - route.priorities[segment + 1];
            segAy = route.timers[segment] - route.timers[segment + 1];
            out[0] = route.priorities[segment + 1];
            out[1] = route.timers[segment + 1];
        }
        // The fraction projLen/segLength is kept in units of 1/10000 so it survives integer
        // division; e.g. projLen 5, segLength 10 and segAx 8 give offset 5000 and an x step of
        // 5000*8/10000 = 4. The long casts keep offset*segAx from overflowing int.
        int projLenScaled = projLen * 10000;
        long segLengthSq = RecordList.squaredDistance(
                route.priorities[segment], route.timers[segment],
                route.priorities[segment + 1], route.timers[segment + 1]);
        int segLength = MathUtil.isqrt(segLengthSq);
        // A zero-length segment leaves out at the segment's start point and out[2] unchanged,
        // avoiding a division by zero.
        if (segLength > 0) {
            int offset = projLenScaled / segLength;
            out[0] += (int) ((offset * (long) segAx) / 10000L);
            out[1] += (int) ((offset * (long) segAy) / 10000L);
            out[2] = distAccum + projLen;
        }
    }

    public static int loadRouteLength(int index) {
        // Returns -1 before init or when setObject does not return 1; otherwise path now holds the
        // loaded route and is measured.
        int len = -1;
        if (ready) {
            if (provider.setObject(index, path) == 1) {
                len = pathLength(path);
            }
        }
        return len;
    }

    public static int pathLength(ActorState file) {
        if (file == null) {
            return 0;
        }
        // With offset fixed at 0 and length equal to count, the checks reduce to count > 0: an
        // empty route gives -1, one point gives 0, and otherwise the result is the sum of
        // RecordList.distance over the count-1 consecutive pairs.
        int offset = 0;
        int length = file.count;
        if (offset <= file.count - 1 && length > 0 && length <= file.count) {
            int last = length + offset - 1;
            if (last > file.count - 1) {
                return -1;
            }
            int total = 0;
            for (int i = offset; i != last; i++) {
                total += RecordList.distance(file.priorities[i], file.timers[i],
                        file.priorities[i + 1], file.timers[i + 1]);
            }
            return total;
        }
        return -1;
    }

    public static int[] pointAtDistance(ActorState file, boolean direction, int distance) {
        // A null route or a negative distance returns null rather than the shared array.
        if (file == null || distance < 0) {
            return null;
        }
        int segmentLength = 0, segmentDx = 0, segmentDy = 0;
        final int n = file.count;
        int segmentIdx;
        // Walks from the first point (direction true) or the last point (false), subtracting each
        // segment length until distance goes negative; the loop steps segmentIdx one past, so the
        // adjustment after it returns to the end point of the segment that overshot.
        if (direction) {
            segmentIdx = 1;
            while ((distance >= 0) && (segmentIdx < n)) {
                segmentDx = file.priorities[segmentIdx] - file.priorities[segmentIdx - 1];
                segmentDy = file.timers[segmentIdx] - file.timers[segmentIdx - 1];
                segmentLength = MathUtil.isqrtInt((segmentDx * segmentDx + segmentDy * segmentDy));
                distance -= segmentLength;
                segmentIdx++;
            }
            segmentIdx--;
        } else {
            segmentIdx = n - 2;
            while ((distance >= 0) && (segmentIdx >= 0)) {
                segmentDx = file.priorities[segmentIdx] - file.priorities[segmentIdx + 1];
                segmentDy = file.timers[segmentIdx] - file.timers[segmentIdx + 1];
                segmentLength = MathUtil.isqrtInt((segmentDx * segmentDx + segmentDy * segmentDy));
                distance -= segmentLength;
                segmentIdx--;
            }
            segmentIdx++;
        }
        if (distance < 0) {
            // Point lies on the segment that ends at segmentIdx.
            final int fraction_x = segmentDx * distance / segmentLength;
            final int fraction_y = segmentDy * distance / segmentLength;
            result[0] = file.priorities[segmentIdx] + fraction_x;
            result[1] = file.timers[segmentIdx] + fraction_y;
        } else {
            // Point is off one end or other of path.
            if (direction) {
                // A distance at or beyond the route's length clamps to the far end: the last point
                // going forward, the first point going backward.
                result[0] = file.priorities[file.count - 1];
                result[1] = file.timers[file.count - 1];
            } else {
                result[0] = file.priorities[0];
                result[1] = file.timers[0];
            }
        }
        // Always the shared static array, so the next call overwrites it; callers must copy the
        // values to keep them.
        return result;
    }
}
