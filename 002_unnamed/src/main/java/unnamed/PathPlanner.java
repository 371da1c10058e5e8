/*
 * Searches a map for the next turn ahead of a start record and classifies it. findPath walks from
 * record to record along each node's level link, summing road labels, until it meets a node listed
 * in the map's index and value arrays, a node judged to need a turn, or a limit. At a turn it
 * extends the segment through nodes that canSlide accepts, loads the segment's head and tail into
 * startNode and endNode, and sets mode, kind, tier, priority and targetLevel. Those settings come
 * from angles that sweepAngle derives from ActorState priority and timer arrays. selectFrame and
 * countAhead read that stored state afterwards, and release hands the pooled snapshots back once
 * the planner is finished with.
 */
package unnamed;

/** Plans a path over map nodes and classifies the turn it makes. */
public final class PathPlanner {
    /**
     * Slot keys tried in this order by sharesLine; the first key whose slot cursors in both states
     * report the same selectEnd makes the two states count as sharing a line.
     */
    private int[] sequence = {1, 2, 0, 3};
    /**
     * Angle from startNode to endNode as measured by setTurnClass, or 180 after a reset.
     */
    public int angle;
    /**
     * Turn class set in findPath: 5 for a node on the ray list, 2 for a segment with an interior
     * byte-4 node, 3 when every exit lies in the wide range, 4 when key points were found, 1
     * otherwise; -1 after clearState.
     */
    public int mode;
    /**
     * Value from 1 to 4 set by classifyEdge from whether the head's and tail's readByte values are
     * at most 2; -1 when cleared.
     */
    public int kind;
    /**
     * In mode 2 a count of bend nodes from 0 to 12; otherwise 13 to 16 from setTurnClass or
     * chooseRotation. selectFrame treats 14 as the reverse case.
     */
    public int tier;
    /**
     * Released together with this planner in release, then dropped.
     */
    public PathPlanner child;
    public boolean active;
    /**
     * Keys of the current segment in order; items[0] is the head loaded into startNode and the
     * last item is the tail loaded into endNode.
     */
    IntSet history;
    StateSnapshot startNode;
    StateSnapshot endNode;
    /**
     * Keys already passed, including whole segments moved here by resetPath; countAhead starts
     * from its last key and appends to it.
     */
    IntSet pending;
    /**
     * Smallest mode2 value met during a search; starts at 6 so that only smaller values lower it.
     */
    int minStep;
    /**
     * Largest non-negative computeSpeed result met during a search.
     */
    int peakSpan;
    /**
     * Score of the first record loaded; also the default targetLevel and the starting value of
     * both limits.
     */
    int startLevel;
    /**
     * Score of the turn node, or for a ray node its score minus its listed value, clamped at 0.
     */
    private int startDist;
    /**
     * Turn node score minus its road label, clamped at 0.
     */
    int offsetA;
    /**
     * Score of the node where the segment extension stopped.
     */
    int offsetB;
    /**
     * Score chosen by chooseTarget from startLevel, leftLimit or rightLimit.
     */
    int targetLevel;
    /**
     * 1 or 3 after computePriority; chooseMode compares it with LayoutConfig.columnCount.
     */
    int priority;
    /**
     * Set by approach; computePriority lets a mode 4 turn with several key points reach priority 1
     * only when this is false or tier is 13.
     */
    boolean flipped;
    /**
     * Smallest folded angle, 0 to 180, between key points found by chooseKeyPoints; 180 when none
     * were found.
     */
    private int bestAngle;
    /**
     * Set by checkOuterAngle to 180 minus the start-to-end angle, wrapped into 1 to 360;
     * selectFrame rounds it for mode 2.
     */
    int turnAngle;
    /**
     * Set when a dirty head snapshot receives tier 16; cleared by resetPath.
     */
    boolean blocked;
    /**
     * Part of a road label left over by countAhead; -1 when cleared.
     */
    int tail;
    /**
     * Source of every StateSnapshot and ActorState used here; every acquire in this class is
     * matched by a release in the same method.
     */
    private ObjectPool pool;
    MapEngine map;
    /**
     * Score minus road label of the last node where hasAngleBelow found a locked side exit;
     * chooseTarget uses it for tier 14.
     */
    private int leftLimit;
    /**
     * Same as leftLimit but set through hasAngleAbove, and used by chooseTarget for tier 15.
     */
    private int rightLimit;
    /**
     * End keys, taken from anglesOf results rather than angle values, chosen by chooseKeyPoints;
     * only the first keyCount entries are meaningful.
     */
    private int[] keyAngles;
    private int keyCount;
    /**
     * 1 or 2 from chooseKeyPoints; selectFrame reads it for mode 4 turns of kind 1 or 2.
     */
    byte variant;
    /**
     * Set when a branching node is already ready; keeps computePriority from lowering priority on
     * that path and is cleared by resetPath.
     */
    private boolean open;
    /**
     * Slot key chosen by scoreCandidates at the last branching node, 0 after resetPath;
     * selectFrame compares it with startNode.level for kind 4.
     */
    int pivot;
    /**
     * Current nesting depth of pickIndex calls.
     */
    private int depth = 0;

    /**
     * Returns per-search fields to their sentinel values; the two pooled snapshots are reset in
     * place, not released. blocked, open, pivot, flipped, variant, keyCount and both limits are
     * left as they are.
     */
    private void clearState() {
        pending.clear();
        history.clear();

        tail = -1;

        mode = -1;
        kind = -1;
        // Any mode2 value below 6 will lower minStep during the walk.
        minStep = 6;

        tier = -1;
        targetLevel = -1;

        startLevel = -1;
        startDist = -1;
        offsetA = -1;
        offsetB = -1;

        priority = -1;

        // 180 is the neutral value for all three angle fields, matching resetPath.
        bestAngle = 180;
        turnAngle = 180;
        angle = 180;
        peakSpan = 0;
        depth = 0;

        active = false;

        startNode.reset();
        endNode.reset();
    }

    /**
     * The IntSets and both snapshots must exist before clearState runs, because it clears and
     * resets them.
     */
    public PathPlanner(ObjectPool pool, MapEngine map) {
        history = new IntSet();
        pending = new IntSet();

        this.pool = pool;
        this.map = map;

        keyAngles = new int[10];

        startNode = this.pool.acquireState();
        endNode = this.pool.acquireState();

        clearState();
    }

    /**
     * Returns 1 when a path end was reached and endNode has a best match; -1 when it was reached
     * without one or the walk gave up; -2 when a visible dirty node stopped the walk; -4 when
     * needOpen is set, the map is dirty and the last load returned -3. Every unreached outcome
     * except -4 clears the state. pathBuf[0] is written only when a ray node ends the search.
     */
    final int findPath(int hintType, int rayThreshold, int maxDist, boolean needOpen, int[] pathBuf) {
        active = true;

        int reached = 0;
        int nextType = hintType;
        int totalDist = 0;
        int found = -1;

        // cursor is the one moving snapshot for the whole walk; every break, including the labeled
        // ones, lands after the loop where it is released.
        StateSnapshot cursor = pool.acquireState();

        // A status of 1 means the record loaded; anything else ends the search before the loop
        // starts.
        int status = map.addRecord(hintType, cursor);
        if (status == 1) {
            startLevel = cursor.score;

            // Both limits start at the first record's score, so chooseTarget falls back to it when
            // no side exit moves them.
            leftLimit = startLevel;
            rightLimit = startLevel;

            TRAVERSE: while (reached == 0) {
                int choice = 1;
                // The first pass reloads the start record itself, so the start node is tested like
                // every later node.
                status = map.addRecord(nextType, cursor);
                if (status != 1) {
                    break;
                }

                // Road labels accumulate from the start node on; labels of 30, 30 and 50 with
                // maxDist 100 stop the walk at the third node, whose total of 110 exceeds the
                // limit.
                totalDist += RouteSigns.getRoadLabel(map, cursor);
                if (totalDist > maxDist) {
                    break;
                }

                // The caller's threshold applies only to this first check; afterwards it is zero,
                // so a later node counts as on the ray when its listed value is at least 0.
                int savedType = rayThreshold;
                rayThreshold = 0;
                if (isOnRay(cursor.key, savedType)) {
                    StateSnapshot ns = cursor;
                    PathPlanner self = this;

                    self.pending.add(ns.key);
                    self.history.add(ns.key);

                    // A ray node ends the search as a mode 5 turn of tier 13; kind is 4 when its
                    // readByte is at most 2 and 1 otherwise.
                    self.mode = 5;
                    byte t = self.map.readByte(ns.key);
                    if (t <= 2) {
                        self.kind = 4;
                    } else {
                        self.kind = 1;
                    }
                    self.tier = 13;
                    self.priority = 3;
                    if (self.startLevel < 0) {
                        self.startLevel = ns.score;
                    }
                    self.targetLevel = self.startLevel;

                    int[] outIdx = self.map.getIndices();
                    int[] outVals = self.map.getValues();

                    // Every matching entry overwrites the result, so the last match wins; score 40
                    // with listed value 55 gives -15, clamped to 0, which also seeds offsetA and
                    // offsetB.
                    for (int i = 0; i < outIdx.length; i++) {
                        if (ns.key == outIdx[i]) {
                            self.startDist = ns.score - outVals[i];
                            self.startDist = self.startDist < 0 ? 0 : self.startDist;

                            self.offsetA = self.startDist;
                            self.offsetB = self.startDist;
                        }
                    }

                    // history holds at least the ray node added just above, so items[0] and the
                    // last item exist even for a one-node path.
                    int firstKey = self.history.items[0];
                    self.map.addRecord(firstKey, self.startNode);
                    int lastIdx = self.history.count - 1;
                    int lastKey = self.history.items[lastIdx];
                    self.map.addRecord(lastKey, self.endNode);

                    pathBuf[0] = map.findIndex(cursor.key);

                    reached = 1;
                    break;
                }

                // Only hidden nodes are walked through; a visible one ends the search, and a
                // visible dirty one marks the result -2.
                if (!cursor.hidden) {
                    if (cursor.dirty) {
                        found = -2;
                    }
                    break;
                }

                // ds is released on every path out of this block: the load failure, the turn
                // branch and the plain branch.
                ActorState ds = pool.acquireData();
                if (map.getObject(cursor.key, ds) != 1) {
                    pool.releaseData(ds);
                    break;
                }

                byte step = ds.mode2;
                if (step < minStep) {
                    minStep = step;
                }

                int col = RouteSigns.computeSpeed(cursor, pool, map);
                // Negative speeds are ignored, so peakSpan never drops below its reset value of 0.
                if (col >= 0 && col > peakSpan) {
                    peakSpan = col;
                }

                // decide whether the current node starts a segment that needs a turn
                boolean isHint = false;
                // Counts used slots that do not point back to this node, meaning the slot value is
                // not minus the node key, and whose readByte is not 6; at least smallGap of them
                // make the node a branching point.
                int countReachable = 0;
                for (int i = 0; i < cursor.size; i++) {
                    if (cursor.slotUsed[i] && map.readByte(cursor.slots[i]) != 6
                            && cursor.key != -cursor.slots[i]) {
                        countReachable++;
                    }
                }
                if (countReachable >= LayoutConfig.smallGap) {
                    // At a branching node a turn is taken when the next node's byte is 4, when the
                    // angle toward the level slot's end lies between noColor and 360 minus
                    // noColor, or when scoreCandidates prefers another slot; a node that is
                    // already ready is a turn outright and sets open.
                    if (map.getByteAt(cursor.level) == 4) {
                        isHint = true;
                    } else if (!cursor.ready) {
                        // levelIndex is the position of the level link among the slots, used to
                        // pick that slot's end from the array computeAngles returns.
                        int levelIndex = -1;
                        for (int i = 0; i < cursor.size; i++) {
                            if (cursor.slots[i] == cursor.level) {
                                levelIndex = i;
                                break;
                            }
                        }
                        int[] ends = computeAngles(cursor, ds, true, false);
                        int ang = measureAngle(cursor.key, ends[levelIndex], 2, ds, null);
                        if (ang >= LayoutConfig.noColor && ang <= 360 - LayoutConfig.noColor) {
                            isHint = true;
                        } else {
                            int[] angles = new int[cursor.size];
                            for (int i = 0; i < cursor.size; i++) {
                                angles[i] = measureAngle(cursor.key, ends[i], 2, ds, null);
                            }
                            // pivot keeps the chosen slot key for selectFrame even when no turn
                            // follows from it.
                            pivot = scoreCandidates(cursor, ds, ends, angles);
                            if (pivot != cursor.level) {
                                isHint = true;
                            }
                        }
                    } else {
                        isHint = true;
                        open = true;
                    }
                } else {
                    // With fewer branches a turn is taken when the next node has byte 1 and this
                    // one does not, or when the angle toward the next node lies within edgeInset
                    // of 180; if edgeInset were 20, angles from 160 to 200 would qualify.
                    byte t0 = map.getByteAt(cursor.key);
                    byte t1 = map.getByteAt(cursor.level);
                    if (t1 == 1 && t0 != 1) {
                        isHint = true;
                    } else {
                        int ang0 = measureAngle(cursor.key, cursor.level, 2, ds, null);
                        if (ang0 >= 180 - LayoutConfig.edgeInset && ang0 <= 180 + LayoutConfig.edgeInset) {
                            isHint = true;
                        }
                    }
                }

                if (isHint) {
                    pool.releaseData(ds);
                    // The turn node opens a new segment in history; startDist and offsetA record
                    // where that segment begins.
                    history.add(cursor.key);

                    startDist = cursor.score;
                    offsetA = startDist - RouteSigns.getRoadLabel(map, cursor);
                    offsetA = offsetA < 0 ? 0 : offsetA;

                    boolean pathContinue;
                    // Extends the segment along level links: each hidden node is added, and the
                    // walk continues while canSlide accepts it measured from the head. A visible
                    // node ends the segment if it is on the ray and aborts the whole walk
                    // otherwise, as does a failed load.
                    do {
                        pending.add(cursor.key);

                        int nextKey = cursor.level;
                        status = map.addRecord(nextKey, cursor);
                        if (status != 1) {
                            break TRAVERSE;
                        }

                        if (!cursor.hidden) {
                            if (!isOnRay(cursor.key, 0)) {
                                break TRAVERSE;
                            }
                            history.add(cursor.key);
                            break;
                        }

                        history.add(cursor.key);
                        if (history.count <= 0) {
                            break;
                        }

                        int key0 = history.items[0];
                        int key1 = cursor.key;
                        pathContinue = false;

                        // The head's data is fetched afresh on every step because canSlide
                        // measures from the head key, not from the previous node.
                        ActorState slideInfo = pool.acquireData();
                        if (map.getObject(key0, slideInfo) == 1) {
                            pathContinue = canSlide(key0, slideInfo, key1, true);
                        }
                        pool.releaseData(slideInfo);
                    } while (pathContinue);

                    offsetB = cursor.score;

                    boolean fits;
                    // Head and tail are loaded into the persistent snapshots; if either load fails
                    // the walk ends without a classification.
                    if (history.count > 0) {
                        int headKey = history.items[0];
                        int headStatus = map.addRecord(headKey, startNode);
                        int tailKey = history.items[history.count - 1];
                        int tailStatus = map.addRecord(tailKey, endNode);
                        fits = headStatus == 1 && tailStatus == 1;
                    } else {
                        fits = true;
                    }
                    if (!fits) {
                        break;
                    }

                    ActorState ds0 = pool.acquireData();
                    ActorState ds2 = pool.acquireData();

                    // ds0 and ds2 hold the head's and tail's data for all the classification calls
                    // below and are released together.
                    if (map.getObject(startNode.key, ds0) != 1 || map.getObject(endNode.key, ds2) != 1) {
                        pool.releaseData(ds0);
                        pool.releaseData(ds2);
                        break;
                    }

                    // flipped must be set before computePriority reads it.
                    approach(startNode, ds0, endNode);

                    // The first test that passes sets mode, so order matters: checkOuterAngle
                    // fills turnAngle, and chooseKeyPoints fills keyAngles, keyCount, bestAngle
                    // and variant, which later steps read.
                    if (checkOuterAngle(startNode, ds0, endNode, ds2)) {
                        mode = 2;
                    } else if (allWithinRange(startNode, ds0)) {
                        mode = 3;
                    } else if (chooseKeyPoints(startNode, ds0)) {
                        mode = 4;
                    } else {
                        mode = 1;
                    }

                    // kind and tier must be set before computePriority and chooseTarget, which
                    // read both; a mode 4 turn that receives tier 16 is downgraded to mode 1.
                    classifyEdge(startNode.key, endNode.key);
                    setTurnClass(startNode, ds0, endNode, ds2);

                    if (mode == 4 && tier == 16) {
                        mode = 1;
                    }

                    computePriority(startNode, ds0);
                    chooseTarget();

                    // choice 1 accepts the turn; 2 and 3 both discard the segment through
                    // resetPath and reload its head, and 2 then continues through the slot
                    // findTarget picks.
                    choice = chooseMode(startNode, ds0);

                    pool.releaseData(ds0);
                    pool.releaseData(ds2);

                    // After acceptance the rest of the pass still runs, so the limits can still
                    // move before the loop condition ends the walk.
                    if (choice == 1) {
                        reached = 1;
                    } else {
                        // The segment's keys move to pending and the walk resumes from the old
                        // head key.
                        int restart = resetPath();
                        if (map.addRecord(restart, cursor) != 1) {
                            break;
                        }
                    }
                } else {
                    pending.add(cursor.key);
                    pool.releaseData(ds);
                }

                // neighbors holds the angle from this node toward each slot, not keys, and
                // endpoint holds the angle toward the level slot.
                ActorState info = pool.acquireData();
                if (map.getObject(cursor.key, info) != 1) {
                    pool.releaseData(info);
                    break;
                }

                int[] neighbors = new int[cursor.size];
                for (int i = 0; i < cursor.size; i++) {
                    neighbors[i] = measureAngle(cursor.key, cursor.slots[i], 2, info, null);
                }
                int endpoint = measureAngle(cursor.key, cursor.level, 2, info, null);

                pool.releaseData(info);

                // A locked side exit on either side of the level direction moves the matching
                // limit to this node's score minus its road label; score 500 with label 40 gives
                // 460.
                if (hasAngleBelow(cursor, endpoint, neighbors)) {
                    leftLimit = cursor.score - RouteSigns.getRoadLabel(map, cursor);
                }
                if (hasAngleAbove(cursor, endpoint, neighbors)) {
                    rightLimit = cursor.score - RouteSigns.getRoadLabel(map, cursor);
                }

                // Given neighbors, findTarget returns the first hidden slot whose angle lies
                // within iconSize of 0 or 360, or 0.
                if (choice == 2) {
                    nextType = findTarget(cursor, neighbors);
                    continue;
                }
                nextType = cursor.level;
            }
        }

        pool.releaseState(cursor);

        if (reached == 0) {
            // The -4 case keeps the partial state for the caller; every other failure wipes it.
            if (needOpen && map.isDirty() && status == -3) {
                found = -4;
            } else {
                clearState();
            }
        }

        if (reached != 0) {
            found = 1;

            // Integer.MIN_VALUE from findBestMatch means the tail has no match, which turns a
            // reached path into -1.
            boolean hint = RouteSigns.findBestMatch(endNode, map) == Integer.MIN_VALUE;
            if (hint) {
                found = -1;
            }
        }

        return found;
    }

    /**
     * Clears state, hands both persistent snapshots back to the pool and releases any child chain;
     * the planner holds no snapshots afterwards, so findPath must not be called on it again.
     */
    final void release() {
        clearState();
        pool.releaseState(startNode);
        pool.releaseState(endNode);
        if (child != null) {
            child.release();
            child = null;
        }
    }

    /**
     * Discards the current segment without ending the search: its keys are appended to pending,
     * history is emptied and both snapshots reset. The head key is read before the reset and
     * returned so findPath can reload it. mode, kind, tier, priority and targetLevel stay for the
     * next classification to overwrite.
     */
    private int resetPath() {
        int counter = startNode.key;
        int countVisited = history.count;
        for (int i = 0; i < countVisited; i++) {
            int key = history.items[i];
            pending.add(key);
        }
        history.clear();

        startNode.reset();
        endNode.reset();

        blocked = false;
        open = false;
        tail = -1;
        pivot = 0;

        bestAngle = 180;
        turnAngle = 180;
        angle = 180;

        return counter;
    }

    /** Choose path mode. */
    private int chooseMode(StateSnapshot snap, ActorState ds) {
        // Angles run from startNode to each of its slots using the head's data; in the only call
        // snap is startNode too. The result is 3 when priority is below LayoutConfig.columnCount,
        // 2 for a non-mode-2 turn with tier 16 on an unpaused snapshot where findTarget finds a
        // slot, and 1 otherwise.
        int[] slots = new int[startNode.size];
        for (int i = 0; i < startNode.size; i++) {
            slots[i] = measureAngle(startNode.key, startNode.slots[i], 2, ds, null);
        }

        int result = 1;

        if (priority < LayoutConfig.columnCount) {
            result = 3;
        } else if (mode != 2 && tier == 16 && !snap.paused && findTarget(snap, slots) != 0) {
            result = 2;
        }

        return result;
    }

    /**
     * Returns the key of the first slot whose record loads, is hidden and whose given angle lies
     * within iconSize of 0 or 360, or 0 when none does; slotAngles must be indexed like the
     * snapshot's slots.
     */
    private int findTarget(StateSnapshot targetSnapshot, int[] slotAngles) {
        int result = 0;
        StateSnapshot cursor = pool.acquireState();

        for (int i = 0; i < targetSnapshot.size; i++) {
            int status = map.addRecord(targetSnapshot.slots[i], cursor);
            if (status == 1 && cursor.hidden) {
                int angle = slotAngles[i];
                if (angle <= LayoutConfig.iconSize || angle >= 360 - LayoutConfig.iconSize) {
                    result = targetSnapshot.slots[i];
                    break;
                }
            }
        }

        pool.releaseState(cursor);

        return result;
    }

    /**
     * A node can be passed through when its byte is 6, or 4 when exclusion is set. A byte-6 node
     * is still refused when its mode 2 angle from startKey lies between wideButtonWidth and
     * screenWidth, or its mode 3 angle lies within twice tinyGap of 0 or 360; byte-4 nodes are
     * never refused by these angle tests.
     */
    private boolean canSlide(int startKey, ActorState ds, int pivotKey, boolean exclusion) {
        boolean success = false;

        byte t1 = map.getByteAt(pivotKey);
        if ((t1 == 4 && exclusion || t1 == 6)) {
            success = true;
        }
        if (success) {
            int a1 = measureAngle(startKey, pivotKey, 2, ds, null);
            if ((a1 >= LayoutConfig.wideButtonWidth && a1 <= LayoutConfig.screenWidth) && t1 == 6) {
                success = false;
            }
            int a2 = measureAngle(startKey, pivotKey, 3, ds, null);
            // tinyGap << 1 doubles the band; if tinyGap were 6, angles up to 12 and from 348 would
            // be refused.
            if ((a2 <= LayoutConfig.tinyGap << 1 || a2 >= 360 - (LayoutConfig.tinyGap << 1)) && t1 == 6) {
                success = false;
            }
        }

        return success;
    }

    /**
     * Only interior entries of history are scanned, so a segment of fewer than three nodes never
     * qualifies. The first interior node with byte 4 sets turnAngle: a start-to-end angle of 200
     * gives -20, wrapped to 340, and exactly 180 gives 0, wrapped to 360.
     */
    private boolean checkOuterAngle(StateSnapshot startNode, ActorState ds, StateSnapshot endNode, ActorState ds2) {
        boolean angling = false;

        int countB = history.count;
        for (int i = 1; i < countB - 1; i++) {
            int pivotKey = history.items[i];
            byte tile = map.getByteAt(pivotKey);
            if (tile == 4) {
                angling = true;
                turnAngle = 180 - measureAngle(startNode.key, endNode.key, 2, ds, ds2);
                while (turnAngle <= 0) {
                    turnAngle += 360;
                }
                break;
            }
        }

        return angling;
    }

    /**
     * Looks for exits that leave the head close together, within headerHeight of 0 or 360. With
     * exactly smallGap plus one slots it compares the level end with the single other forward end;
     * otherwise, or when that comparison fails, it keeps the level end and adds every other end
     * close to it. Results go to keyAngles, bestAngle and variant.
     */
    private boolean chooseKeyPoints(StateSnapshot snap, ActorState ds) {
        boolean result = false;

        variant = 2;

        int[] neighbors = anglesOf(snap, ds, true, false);
        if (snap.size == LayoutConfig.smallGap + 1) {
            int closestIndex = -1;
            int secondIndex = -1;
            // The level slot gives closestIndex, and the last other slot that does not point back
            // gives secondIndex.
            for (int i = 0; i < snap.size; i++) {
                if (snap.slots[i] == snap.level) {
                    closestIndex = i;
                } else if (snap.slots[i] != -snap.key) {
                    secondIndex = i;
                }
            }

            int diffBestAngle = -1;
            int indexA = neighbors[closestIndex];
            int indexB = neighbors[secondIndex];
            ActorState firstInfo = pool.acquireData();
            ActorState secondInfo = pool.acquireData();
            if (map.getObject(indexA, firstInfo) == 1 && map.getObject(indexB, secondInfo) == 1) {
                // variant 1 needs the two ends to share mode and mode2 and pivot to be 0; any
                // difference gives 2.
                if (((ActorState) firstInfo).mode == 5
                        && ((ActorState) secondInfo).mode != 5
                        && ((ActorState) ds).mode != 5
                        || ((ActorState) firstInfo).mode != ((ActorState) secondInfo).mode
                        || firstInfo.mode2 != secondInfo.mode2 || pivot != 0) {
                    variant = 2;
                } else {
                    variant = 1;
                }

                // The two ends are compared with reference mode 1; a result of 350 folds to a
                // bestAngle of 10.
                diffBestAngle = measureAngle(indexA, indexB, 1, firstInfo, secondInfo);
            }
            pool.releaseData(firstInfo);
            pool.releaseData(secondInfo);

            if (diffBestAngle != -1 &&
                    (diffBestAngle <= LayoutConfig.headerHeight ||
                    diffBestAngle >= 360 - LayoutConfig.headerHeight)) {
                keyCount = 2;

                keyAngles[0] = neighbors[closestIndex];
                keyAngles[1] = neighbors[secondIndex];

                bestAngle = diffBestAngle < 180 ? diffBestAngle : 360 - diffBestAngle;

                result = true;
            }
        }
        // In the fallback, keyCount and keyAngles[0] are set as soon as the level end qualifies,
        // even if no other end joins it, in which case the result stays false.
        if (!result) {
            int indexA = -1;
            for (int i = 0; i < snap.size; i++) {
                if (snap.slots[i] == snap.level) {
                    indexA = i;
                }
            }

            int mainAngle = measureAngle(snap.key, neighbors[indexA], 2, ds, null);
            if (mainAngle <= LayoutConfig.headerHeight ||
                    mainAngle >= 360 - LayoutConfig.headerHeight) {
                keyCount = 1;

                keyAngles[0] = neighbors[indexA];

                for (int i = 0; i < snap.size; i++) {
                    if (neighbors[i] != pool.scratch.key) {
                        int exitAngle = measureAngle(snap.key, neighbors[i], 2, ds, null);
                        if (i != indexA &&
                                (exitAngle <= LayoutConfig.headerHeight ||
                                exitAngle >= 360 - LayoutConfig.headerHeight)) {
                            keyAngles[keyCount] = neighbors[i];
                            keyCount++;

                            // bestAngle keeps the smallest folded difference seen so far, and
                            // every added end forces variant 2.
                            int diffBestAngle = RecordList.angleDifference(mainAngle, exitAngle);
                            if (bestAngle > diffBestAngle ||
                                    (diffBestAngle > 180 &&
                                    bestAngle > (360 - diffBestAngle))) {
                                bestAngle = diffBestAngle < 180 ? diffBestAngle : 360 - diffBestAngle;
                            }
                            variant = 2;

                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * A dirty snapshot never qualifies. Otherwise the smallest and largest angle over every end
     * not marked with pool.scratch.key must both lie between wideButtonWidth and screenWidth; with
     * no measurable end the bounds stay at 360 and 0 and are compared as they are.
     */
    private boolean allWithinRange(StateSnapshot snap, ActorState ds) {
        boolean within = false;

        if (!snap.dirty) {
            int[] indices = anglesOf(snap, ds, true, true);
            int maxAngle = 0;
            int minAngle = 360;
            for (int i = 0; i < snap.size; i++) {
                if (indices[i] != pool.scratch.key) {
                    int exitAngle = measureAngle(snap.key, indices[i], 2, ds, null);
                    if (exitAngle > maxAngle) {
                        maxAngle = exitAngle;
                    }
                    if (exitAngle < minAngle) {
                        minAngle = exitAngle;
                    }
                }
            }

            within = minAngle >= LayoutConfig.wideButtonWidth && maxAngle <= LayoutConfig.screenWidth;
        }

        return within;
    }

    /**
     * kind comes from the head's and tail's readByte, each either at most 2 or above: both low
     * gives 4, only the head low 3, only the tail low 2, neither 1. A tail with byte 5 then raises
     * kind 1 to 2 and may raise kind 3 to 4; the call passes endNode.key, so endKey and endNode
     * are the same node.
     */
    private void classifyEdge(int startKey, int endKey) {
        kind = 1;

        byte t1 = map.readByte(startKey);
        byte t2 = map.readByte(endKey);
        if (t1 <= 2) {
            if (t2 <= 2) {
                kind = 4;
            } else {
                kind = 3;
            }
        } else {
            if (t2 <= 2) {
                kind = 2;
            } else {
                kind = 1;
            }
        }

        if (map.getByteAt(endNode.key) == 5) {
            if (kind == 1) {
                kind = 2;
            } else if (kind == 3) {
                // A copy of endNode walks on along level links through consecutive byte-5 nodes,
                // leaving endNode itself in place; the first non-5 node that isCountAtMostTwo
                // accepts makes kind 4. The walk stops at a level of 0, a failed load or a non-5
                // node.
                StateSnapshot cursor = pool.acquireState();
                endNode.copyInto(cursor);
                int status;
                do {
                    status = map.addRecord(cursor.level, cursor);
                    if (status == 1 && map.getByteAt(cursor.key) != 5
                            && RouteSigns.isCountAtMostTwo(cursor.key, map)) {
                        kind = 4;
                    }
                } while (cursor.level != 0 && status == 1 &&
                        map.getByteAt(cursor.key) == 5);
                pool.releaseState(cursor);
            }
        }
    }

    /**
     * Sets flipped from the head's unique shared-line end: true when that end is not the tail.
     * When pickIndex finds none, it falls back to whether the head data and the tail share a line
     * through the tail's best match, provided the tail's data loads; if it does not, flipped keeps
     * its earlier value.
     */
    void approach(StateSnapshot snap, ActorState ds, StateSnapshot angleCursor) {
        int[] indices = anglesOf(snap, ds, true, false);

        int ang1 = pickIndex(snap, ds, true, indices, true);
        if (ang1 >= 0) {
            flipped = indices[ang1] != angleCursor.key;
        } else {
            ActorState ds3 = pool.acquireData();
            int flag = map.getObject(angleCursor.key, ds3);
            if (flag == 1) {
                flipped = !sharesLine(ds, angleCursor, true);
            }
            pool.releaseData(ds3);
        }
    }

    /**
     * Sets angle and tier for the head-to-tail turn and returns true on every path. Mode 2 turns
     * get a tier that counts bend nodes. Other turns are classed by the side angle against the
     * slot scoreCandidates prefers, or against the single other exit of a node with smallGap plus
     * one slots, and any case left over goes to chooseRotation.
     */
    private boolean setTurnClass(StateSnapshot snap, ActorState ds, StateSnapshot endNode, ActorState ds2) {
        angle = measureAngle(snap.key, endNode.key, 2, ds, ds2);
        if (mode == 2) {
            // count bend nodes along the segment that have a locked side exit
            int countClose = 0;

            // An interior byte-4 node with more than smallGap slots counts once if any of its
            // locked slots leads to a node whose byte is not 4.
            StateSnapshot cursor = pool.acquireState();
            int countB = history.count;

            for (int i = 1; i < countB - 1; i++) {
                int key = history.items[i];
                if (map.addRecord(key, cursor) == 1 &&
                        cursor.size > LayoutConfig.smallGap && map.getByteAt(key) == 4) {
                    for (int j = 0; j < cursor.size; j++) {
                        if (map.getByteAt(cursor.slots[j]) != 4 && cursor.slotLocked[j]) {
                            countClose++;
                            break;
                        }
                    }
                }
            }

            pool.releaseState(cursor);

            // Counts from 1 to 12 become the tier directly, and 0 or more than 12 give tier 0;
            // three such nodes give tier 3 and thirteen give tier 0.
            switch (countClose) {
                case 1: tier = 1; break;
                case 2: tier = 2; break;
                case 3: tier = 3; break;
                case 4: tier = 4; break;
                case 5: tier = 5; break;
                case 6: tier = 6; break;
                case 7: tier = 7; break;
                case 8: tier = 8; break;
                case 9: tier = 9; break;
                case 10: tier = 10; break;
                case 11: tier = 11; break;
                case 12: tier = 12; break;
                default: tier = 0; break;
            }
        } else {
            int[] indices = anglesOf(snap, ds, true, false);

            int currentKey = snap.key;
            int nextIndex = snap.level;

            // A raw result of 1000 or more means the finer sweep was used toward the level slot,
            // and that sets the bounding flag for every bounded measurement below.
            int lateral = measureAngleFull(currentKey, nextIndex, 2, ds, null, false, false);
            boolean wide = lateral >= 1000;

            int[] mapped = new int[snap.size];
            for (int i = 0; i < snap.size; i++) {
                mapped[i] = measureAngleBounded(snap.key, indices[i], 2, ds, null, wide);
            }
            int sideAngle = measureAngle(snap.key, endNode.key, 2, ds, ds2);

            // hcIndex is a slot key, or 0 when scoreCandidates picks none.
            int hcIndex = scoreCandidates(snap, ds, indices, mapped);
            // When the preferred slot is the tail itself, the side angle alone decides: above
            // iconSize and below 180 gives 15, below 360 minus iconSize and above 180 gives 14,
            // and any other non-mode-4 turn gets 13. A mode 4 turn that matches none of these
            // falls through to chooseRotation.
            if (hcIndex == endNode.key) {
                if (sideAngle > LayoutConfig.iconSize && sideAngle < 180) {
                    tier = 15;
                    return true;
                }
                if (sideAngle < 360 - LayoutConfig.iconSize && sideAngle > 180) {
                    tier = 14;
                    return true;
                }
                if (mode != 4) {
                    tier = 13;
                    return true;
                }
            } else {
                // When the preferred slot is not the tail, a side angle within edgeInset of 180
                // gives tier 16, and a dirty head also sets blocked.
                if (sideAngle >= 180 - LayoutConfig.edgeInset && sideAngle <= 180 + LayoutConfig.edgeInset) {
                    tier = 16;

                    if (snap.dirty) {
                        blocked = true;
                    }
                    return true;
                }
                // If the tail and the preferred slot lie on the same half, 15 goes to a side angle
                // larger than the slot's and 14 to a smaller one; partner 200 with side 250 gives
                // 15. Otherwise the side angle alone decides.
                if (hcIndex != 0) {
                    int partner = measureAngleBounded(snap.key, hcIndex, 2, ds, null, wide);
                    if ((partner > 180 && sideAngle > 180) || (partner < 180 && sideAngle < 180)) {
                        if (sideAngle > partner) {
                            tier = 15;
                            return true;
                        }
                        tier = 14;
                        return true;
                    }
                    if (sideAngle >= 0 && sideAngle < 180 - LayoutConfig.edgeInset) {
                        tier = 15;
                        return true;
                    }
                    if (sideAngle > 180 + LayoutConfig.edgeInset && sideAngle < 360) {
                        tier = 14;
                    }
                    return true;
                }
                // Without a preferred slot, a node with smallGap plus one slots uses the first
                // other forward exit's bounded angle the same way; if none exists, common stays 0,
                // so a side angle from 1 to 179 gives 15.
                if (snap.size == LayoutConfig.smallGap + 1) {
                    int common = 0;
                    for (int i = 0; i < snap.size; i++) {
                        if (snap.slots[i] != snap.level &&
                                snap.slots[i] != -snap.key &&
                                indices[i] != pool.scratch.key) {
                            common = mapped[i];
                            break;
                        }
                    }

                    if ((common > 180 && sideAngle > 180) || (common < 180 && sideAngle < 180)) {
                        if (sideAngle > common) {
                            tier = 15;
                            return true;
                        }
                        tier = 14;
                        return true;
                    }
                    if (sideAngle >= 0 && sideAngle < 180 - LayoutConfig.edgeInset) {
                        tier = 15;
                        return true;
                    }
                    if (sideAngle > 180 + LayoutConfig.edgeInset && sideAngle < 360) {
                        tier = 14;
                    }
                    return true;
                }
            }
            // Every remaining case is decided by chooseRotation.
            chooseRotation(snap, ds, endNode, ds2, indices, mapped);
        }

        return true;
    }

    /**
     * Sets tier 15 or 14 for the cases setTurnClass leaves. A mode 4 turn with two key points, or
     * with exactly two ends left by anglesOf, is judged against a shared exit found among the key
     * points; every other turn goes by the side angle alone. The final side-angle tests leave tier
     * unchanged when that angle lies within edgeInset of 180.
     */
    private void chooseRotation(StateSnapshot cursor, ActorState ds, StateSnapshot endNode, ActorState ds2,
                                int[] indices, int[] mapped) {
        int[] neighbors = anglesOf(cursor, ds, false, false);
        // size counts the ends that anglesOf did not mark with pool.scratch.key.
        int size = 0;
        for (int i = 0; i < neighbors.length; i++) {
            if (neighbors[i] != pool.scratch.key) {
                size++;
            }
        }

        int sideAngle = measureAngle(cursor.key, endNode.key, 2, ds, ds2);
        if (mode == 4 &&
                (keyCount == 2 || size == 2)) {
            int mutualAngle = 0;
            // A side slot qualifies when its end is one of the key points and also one of the ends
            // from anglesOf without null start. Its bounded angle becomes mutualAngle, and the
            // scan stops at the first one within headerHeight of 0 or 360; otherwise the last
            // qualifying value remains.
            for (int i = 0; i < cursor.size; i++) {
                if (cursor.slots[i] != cursor.level &&
                        cursor.slots[i] != -cursor.key &&
                        indices[i] != pool.scratch.key) {
                    boolean shared = false;
                    for (int j = 0; j < keyCount; j++) {
                        if (keyAngles[j] == indices[i]) {
                            shared = true;
                            break;
                        }
                    }

                    if (shared) {
                        boolean hasOther = false;
                        for (int j = 0; j < neighbors.length; j++) {
                            if (neighbors[j] == indices[i]) {
                                hasOther = true;
                                break;
                            }
                        }

                        if (hasOther) {
                            mutualAngle = mapped[i];
                            if (mutualAngle <= LayoutConfig.headerHeight || mutualAngle >= 360 - LayoutConfig.headerHeight) {
                                break;
                            }
                        }
                    }
                }
            }

            // Same-half rule as in setTurnClass; with no qualifying slot mutualAngle is 0, so a
            // side angle from 1 to 179 gives 15.
            if ((mutualAngle > 180 && sideAngle > 180) ||
                    (mutualAngle < 180 && sideAngle < 180)) {
                if (sideAngle > mutualAngle) {
                    tier = 15;
                    return;
                }
                tier = 14;
                return;
            }
            if (sideAngle >= 0 && sideAngle < 180 - LayoutConfig.edgeInset) {
                tier = 15;
                return;
            }
            if (sideAngle > 180 + LayoutConfig.edgeInset && sideAngle < 360) {
                tier = 14;
            }
            return;
        }
        if (sideAngle >= 0 && sideAngle < 180 - LayoutConfig.edgeInset) {
            tier = 15;
            return;
        }
        if (sideAngle > 180 + LayoutConfig.edgeInset && sideAngle < 360) {
            tier = 14;
        }
    }

    /**
     * priority is 3 unless a rule lowers it to 1: any tier 13 turn, a mode 4 turn where exactly
     * one key point survives among the ends, or a mode 4 turn where several survive and every
     * condition below holds, namely unflipped or tier 13, tail not byte 5, sameShape false, open
     * unset, head and tail matching in both bytes, a plain head, and every non-level key point
     * with readByte 5.
     */
    private void computePriority(StateSnapshot snap, ActorState ds) {
        priority = 3;

        if (mode == 4) {
            int[] indices = anglesOf(snap, ds, false, false);
            int count = 0;
            // count is the number of key points still present among the ends computed without null
            // start.
            for (int i = 0; i < keyCount; i++) {
                for (int j = 0; j < indices.length; j++) {
                    if (indices[j] == keyAngles[i]) {
                        count++;
                        break;
                    }
                }
            }

            boolean closed = false;
            boolean sameShape = false;
            boolean sameType = false;
            boolean allZ = false;
            boolean plain = false;
            if (count > 1) {
                closed = map.getByteAt(endNode.key) == 5;

                sameShape = false;
                // Each key point other than the tail overwrites sameShape, so only the last one
                // checked decides it.
                for (int i = 0; i < keyCount; i++) {
                    if (keyAngles[i] != endNode.key) {
                        sameShape = RouteSigns.isCountAtMostTwo(keyAngles[i], map);
                    }
                }

                byte hint = map.getByteAt(snap.key);
                byte y = map.readByte(snap.key);
                // A plain head has byte 0 and readByte at most 4.
                plain = hint == 0 && y <= 4;
                byte t1 = map.getByteAt(endNode.key);
                byte t2 = map.readByte(endNode.key);
                sameType = t1 == hint && t2 == y;

                allZ = true;
                for (int i = 0; i < keyCount; i++) {
                    if (keyAngles[i] != snap.level && map.readByte(keyAngles[i]) != 5) {
                        allZ = false;
                    }
                }
            }

            if (count == 1 ||
                    (tier == 13 || !flipped) && !closed && !sameShape && !open &&
                    sameType && plain && allZ) {
                priority = 1;
            }
        }

        if ((mode == 1) &&
                (tier == 13) &&
                !open) {
            priority = 1;
        }

        if (tier == 13) {
            priority = 1;
        }
    }

    /**
     * For mode 1 and mode 4 turns, tier 15 aims at rightLimit and tier 14 at leftLimit; everything
     * else aims at startLevel. With startLevel 500 and leftLimit moved to 460 by hasAngleBelow, a
     * tier 14 turn gets targetLevel 460.
     */
    private void chooseTarget() {
        if ((mode == 1) ||
                (mode == 4)) {
            if (tier == 15) {
                targetLevel = rightLimit;
            } else if (tier == 14) {
                targetLevel = leftLimit;
            } else {
                targetLevel = startLevel;
            }
        } else {
            targetLevel = startLevel;
        }
    }

    /**
     * Returns the key of the slot judged to continue the path at this node, or 0. ang1 is the slot
     * pickIndex finds, or failing that the slot whose angle is closest to 0 or 360, if that is
     * within rowHeight; minIndex is that closest slot. When ang1 exists, the rules below try in
     * turn to confirm ang1 or minIndex; without it, minIndex is taken only when within iconSize.
     */
    private int scoreCandidates(StateSnapshot snap, ActorState ds, int[] indices, int[] mapped) {
        int chosenSlot = 0;
        int ang1 = pickIndex(snap, ds, false, indices, true);

        // same records whether pickIndex found the slot itself, before the fallback below can fill
        // ang1.
        boolean same = ang1 >= 0;

        int box = -1;
        int min = 181;
        // Angles are folded so that 350 and 10 both count as 10; ends marked with pool.scratch.key
        // are skipped, and box stays -1 if every end is marked.
        for (int i = 0; i < snap.size; i++) {
            if (indices[i] != pool.scratch.key) {
                int measured = mapped[i];
                if (measured > 180) {
                    measured = 360 - measured;
                }
                if (measured < min) {
                    box = i;
                    min = measured;
                }
            }
        }
        int minIndex = box;
        if (ang1 < 0 && minIndex >= 0 && (mapped[minIndex] <= LayoutConfig.rowHeight
                || mapped[minIndex] >= 360 - LayoutConfig.rowHeight)) {
            ang1 = minIndex;
        }

        if (ang1 >= 0) {
            // Rule one: ang1 is also the closest slot, with an angle at most wideButtonWidth or at
            // least screenWidth. It wins unless another forward slot shares the current node's
            // isCountAtMost outcome, or isOpenOver holds from that slot to the current node.
            if (minIndex == ang1 &&
                    (mapped[minIndex] <= LayoutConfig.wideButtonWidth ||
                    mapped[minIndex] >= LayoutConfig.screenWidth)) {
                boolean stop = false;
                for (int i = 0; i < snap.size; i++) {
                    if (indices[i] != indices[ang1] && snap.slots[i] != -snap.key
                            && indices[i] != pool.scratch.key) {
                        int pathFollow = 2;
                        // The stricter limit 3 applies when pickIndex found ang1 itself and the
                        // current node and ang1's end share readByte.
                        if (same && map.readByte(snap.key) == map.readByte(indices[ang1])) {
                            pathFollow = 3;
                        }

                        if (bothSameSide(snap.key, snap.slots[i], pathFollow) ||
                                isOpenOver(snap.slots[i], snap.key)) {
                            stop = true;
                            break;
                        }
                    }
                }

                if (!stop) {
                    chosenSlot = snap.slots[ang1];
                }
            }

            // These rules apply in order, and each runs only while no chosenSlot has been found; the
            // first rule that passes gives the result.
            if (chosenSlot == 0 && RouteSigns.isCountAtMostTwo(snap.key, map) && map.getByteAt(snap.key) != 5
                    && RouteSigns.isCountAtMostTwo(indices[ang1], map) && map.getByteAt(indices[ang1]) != 5) {
                // Rule two, for a current node and ang1 end that both pass isCountAtMostTwo and
                // lack byte 5: any other forward slot passing isCountAtMostTwo under the byte-5
                // test blocks it; otherwise ang1 wins when within iconSize of 0 or 360.
                boolean stop = false;
                for (int i = 0; i < snap.size; i++) {
                    if (i != ang1 && snap.slots[i] != -snap.key && indices[i] != pool.scratch.key
                            && RouteSigns.isCountAtMostTwo(indices[i], map)
                            && (map.getByteAt(snap.key) == 5 || map.getByteAt(indices[i]) != 5)) {
                        stop = true;
                    }
                }

                if (!stop && (mapped[ang1] <= LayoutConfig.iconSize
                        || mapped[ang1] >= 360 - LayoutConfig.iconSize)) {
                    chosenSlot = snap.slots[ang1];
                }
            }

            // Rule three: an ang1 below wideButtonWidth or above screenWidth wins unless some
            // other forward slot lies within rowHeight of 0 or 360.
            if (chosenSlot == 0 && (mapped[ang1] < LayoutConfig.wideButtonWidth || mapped[ang1] > LayoutConfig.screenWidth)) {
                boolean stop = false;
                for (int i = 0; i < snap.size; i++) {
                    if (indices[i] != indices[ang1] && snap.slots[i] != -snap.key
                            && indices[i] != pool.scratch.key
                            && (mapped[i] <= LayoutConfig.rowHeight || mapped[i] >= 360 - LayoutConfig.rowHeight)) {
                        stop = true;
                    }
                }

                if (!stop) {
                    chosenSlot = snap.slots[ang1];
                }
            }

            // Rule four: an ang1 within iconSize wins when the nearest other slot is at least
            // three times as far from 0 or 360 and not isOpenOver the current node, and one of the
            // two gaps reaches the tinyGap limit; ang1 folded to 8 with the runner-up at 30 meets
            // the ratio, since 30 is at least 24.
            if (chosenSlot == 0 && (mapped[ang1] <= LayoutConfig.iconSize ||
                    mapped[ang1] >= 360 - LayoutConfig.iconSize)) {
                int diff1 = 180;
                int diffIndex = -1;
                for (int i = 0; i < snap.size; i++) {
                    if (i != ang1 && (mapped[i] < diff1 || 360 - mapped[i] < diff1)) {
                        diff1 = mapped[i] < 180 ? mapped[i] : 360 - mapped[i];
                        diffIndex = i;
                    }
                }

                int ang1Adjusted = mapped[ang1] < 180 ? mapped[ang1] : 360 - mapped[ang1];
                if (diff1 >= ang1Adjusted * 3 &&
                        !isOpenOver(indices[diffIndex], snap.key) &&
                        (ang1Adjusted >= LayoutConfig.tinyGap ||
                        diff1 >= LayoutConfig.tinyGap * 3)) {
                    chosenSlot = snap.slots[ang1];
                }
            }

            // Rule five: with ang1 inside the wide range and minIndex within iconSize, minIndex
            // wins if no other slot is within rowHeight and its end shares the current node's
            // isCountAtMost outcome.
            if (chosenSlot == 0 && mapped[ang1] >= LayoutConfig.wideButtonWidth && mapped[ang1] <= LayoutConfig.screenWidth
                    && (mapped[minIndex] <= LayoutConfig.iconSize || mapped[minIndex] >= 360 - LayoutConfig.iconSize)) {
                boolean stop = false;
                for (int i = 0; i < snap.size; i++) {
                    if (i != minIndex && indices[i] != -snap.key && indices[i] != pool.scratch.key
                            && (mapped[i] <= LayoutConfig.rowHeight || mapped[i] >= 360 - LayoutConfig.rowHeight)) {
                        stop = true;
                        break;
                    }
                }

                if (!stop) {
                    if (bothSameSide(
                            snap.key,
                            indices[minIndex],
                            2)) {
                        chosenSlot = snap.slots[minIndex];
                    }
                }
            }

            // Rule six: a minIndex within tinyGap of 0 or 360 wins over an ang1 at least
            // listRowHeight away from both, when the current node and the minIndex slot share
            // readByte.
            if (chosenSlot == 0 && (mapped[minIndex] <= LayoutConfig.tinyGap ||
                    mapped[minIndex] >= 360 - LayoutConfig.tinyGap)
                    && mapped[ang1] >= LayoutConfig.listRowHeight
                    && mapped[ang1] <= 360 - LayoutConfig.listRowHeight
                    && map.readByte(snap.key) == map.readByte(snap.slots[minIndex])) {
                chosenSlot = snap.slots[minIndex];
            }

            // Rule seven: the level slot wins when the current node and its end both have byte 0
            // and the same readByte of at most 4, and every other locked forward slot leads to a
            // byte-6 node.
            if (chosenSlot == 0) {
                int n = pool.scratch.key;
                for (int i = 0; i < snap.size; i++) {
                    if (snap.slots[i] == snap.level) {
                        n = i;
                        break;
                    }
                }
                byte kind1 = map.getByteAt(snap.key);
                byte kind2 = map.getByteAt(indices[n]);
                byte c1 = map.readByte(snap.key);
                byte c2 = map.readByte(indices[n]);
                if ((kind1 == 0 && kind2 == 0) && (c1 <= 4 && c2 <= 4) &&
                        c1 == c2) {
                    boolean all = true;
                    for (int i = 0; i < snap.size; i++) {
                        if (i != n && snap.slots[i] != -snap.key && snap.slotLocked[i]
                                && indices[i] != pool.scratch.key
                                && map.getByteAt(snap.slots[i]) != 6) {
                            all = false;
                            break;
                        }
                    }

                    if (all) {
                        chosenSlot = snap.slots[n];
                    }
                }
                return chosenSlot;
            }
        } else {
            // Without ang1, only a closest slot within iconSize of 0 or 360 is taken.
            if (minIndex >= 0) {
                if (mapped[minIndex] <= LayoutConfig.iconSize ||
                        mapped[minIndex] >= 360 - LayoutConfig.iconSize) {
                    chosenSlot = snap.slots[minIndex];
                }
            }
        }

        return chosenSlot;
    }

    /**
     * Strips the marker that measureAngleFull adds and gives the plain angle either way: 1270
     * becomes 270, and -910, from a coarse 90, becomes 90.
     */
    private int measureAngle(int startKey, int endKey, int referenceKey, ActorState ds,
                                      ActorState ds2) {
        int angle = measureAngleFull(startKey, endKey, referenceKey, ds, ds2, false, false);
        if (angle > 0) {
            angle = angle - 1000;
        } else {
            angle = angle + 1000;
        }
        return angle;
    }

    /**
     * Runs the alternate measurement with reference 2 and no second state, whatever referenceKey
     * and ds2 are passed, and strips the marker the same way.
     */
    private int measureAngleBounded(int startKey, int endKey, int referenceKey, ActorState ds,
                                      ActorState ds2, boolean boundingBox) {
        int angle = measureAngleFull(startKey, endKey, 2, ds, null, true, boundingBox);
        if (angle > 0) {
            angle = angle - 1000;
        } else {
            angle = angle + 1000;
        }
        return angle;
    }

    // The result is offset by +1000 when the finer measurement was taken, by -1000 otherwise.
    private int measureAngleFull(int startKey, int endKey, int referenceKey, ActorState ds,
                                      ActorState ds2, boolean alternate, boolean boundingBox) {
        // usePositive is the opposite of boundingBox, so part of the second-sweep test below
        // reduces to: not alternate, or boundingBox set.
        boolean usePositive = !boundingBox;
        boolean positive = false;
        int angle = 180;

        int status = 1;
        ActorState keyInfo = pool.acquireData();
        // Without ds2 the end's data is loaded; if that fails, the result is the default 180
        // marked coarse, -820, which measureAngle turns back into 180.
        if (ds2 == null) {
            status = map.setObject(endKey, keyInfo);
        } else {
            ds2.copyTo(keyInfo);
        }

        if (status == 1) {
            int size1;
            int size2;
            // Sweep lengths: from a byte-5 node onto a non-5 node they are twice mediumGap and
            // half of it, otherwise mediumGap and a quarter of it; a mediumGap of 40 would give 80
            // and 20, or 40 and 10.
            if (map.getByteAt(startKey) == 5 &&
                    map.getByteAt(endKey) != 5) {
                size1 = LayoutConfig.mediumGap << 1;
                size2 = LayoutConfig.mediumGap / 2;
            } else {
                size1 = LayoutConfig.mediumGap;
                size2 = LayoutConfig.mediumGap / 4;
            }

            ActorState ds3 = pool.acquireData();
            ActorState ds4 = pool.acquireData();

            // sweepAngle may overwrite the reference state while following further records, so it
            // works on copies, refreshed again before the second sweep.
            ds.copyTo(ds3);
            keyInfo.copyTo(ds4);

            int ang1 = sweepAngle(
                        startKey,
                        endKey,
                        referenceKey,
                        size1, size1,
                        ds3,
                        ds4
            );
            angle = ang1;

            // By Java precedence this reads as (flag test and angle at most wideButtonWidth) or
            // angle at least screenWidth, so a coarse angle at or above screenWidth always
            // triggers the finer sweep.
            if ((!alternate || !usePositive) && angle <= LayoutConfig.wideButtonWidth ||
                    angle >= LayoutConfig.screenWidth) {
                ds.copyTo(ds3);
                keyInfo.copyTo(ds4);

                int ang2 = sweepAngle(
                            startKey,
                            endKey,
                            referenceKey,
                            size2, size2,
                            ds3,
                            ds4
                );

                // Both results are folded to their distance from 0. When the condition holds, the
                // finer one replaces the coarse only if neither is 0 or 180 and they lie on
                // opposite halves; when it fails, the finer one is taken outright.
                int left = ang1 > 180 ? 360 - ang1 : ang1;
                int right = ang2 > 180 ? 360 - ang2 : ang2;
                if ((!alternate || !boundingBox) &&
                        (right < LayoutConfig.headerHeight || right <= left) &&
                        (right > LayoutConfig.iconSize || right >= left)) {
                    if (ang1 != 180 &&
                            ang1 != 0 &&
                            ang2 != 0 &&
                            ang2 != 180) {
                        boolean standardSign1 = ang1 > 0 && ang1 < 180;
                        boolean standardSign2 = ang2 > 0 && ang2 < 180;
                        if ((standardSign1 && !standardSign2) ||
                                (!standardSign1 && standardSign2)) {
                            angle = ang2;
                            positive = true;
                        }
                    }
                } else {
                    angle = ang2;
                    positive = true;
                }
            }

            pool.releaseData(ds3);
            pool.releaseData(ds4);
        }

        pool.releaseData(keyInfo);

        return positive ? angle + 1000 : angle - 1000;
    }

    /**
     * Returns the difference between two bearings, one across the reference state's points and one
     * across the pivot state's points, with 360 added while it is negative. RecordList.searchPath
     * places each span's cutoff point, and a key's sign sets the direction through the arrays:
     * positive from the first entry, negative from the last. A reference bearing of 30 and a pivot
     * bearing of 100 give -70, returned as 290.
     */
    private int sweepAngle(int basePivotKey, int baseRefKey, int referenceKey, int cutoffA, int cutoffB,
                   ActorState pivotSnapInfo, ActorState refSnapInfo) {
        int angle = -1;

        boolean clockwise = baseRefKey > 0;
        int pivotStartIndex;
        int pivotEndIndex;
        // Reference 1 spans the pivot from its starting end up to the cutoff point, and other
        // references span from the cutoff point to the far end; a failed search falls back to an
        // end of the array.
        if (referenceKey == 1) {
            if (basePivotKey > 0) {
                pivotStartIndex = 0;
                pivotEndIndex = RecordList.searchPath(pivotSnapInfo.priorities, pivotSnapInfo.timers, pivotSnapInfo.count, cutoffA, true);
                if (pivotEndIndex < 0) {
                    pivotEndIndex = pivotSnapInfo.count - 1;
                }
            } else {
                pivotStartIndex = pivotSnapInfo.count - 1;
                pivotEndIndex = RecordList.searchPath(pivotSnapInfo.priorities, pivotSnapInfo.timers, pivotSnapInfo.count, cutoffA, false);
                if (pivotEndIndex < 0) {
                    pivotEndIndex = 0;
                }
            }
        } else {
            if (basePivotKey > 0) {
                pivotStartIndex = RecordList.searchPath(pivotSnapInfo.priorities, pivotSnapInfo.timers, pivotSnapInfo.count, cutoffA, false);
                if (pivotStartIndex < 0) {
                    pivotStartIndex = 0;
                }
                pivotEndIndex = pivotSnapInfo.count - 1;
            } else {
                pivotStartIndex = RecordList.searchPath(pivotSnapInfo.priorities, pivotSnapInfo.timers, pivotSnapInfo.count, cutoffA, true);
                if (pivotStartIndex < 0) {
                    pivotStartIndex = pivotSnapInfo.count - 1;
                }
                pivotEndIndex = 0;
            }
        }

        int referenceStartAngle;
        int referenceStartTimer;
        int referenceEndAngle;
        int referenceEndTimer;
        // Except for reference 3, the reference span starts at its first end and runs until
        // cutoffB is reached, following pickIndex onto further records when this one is too short.
        if (referenceKey != 3) {
            if (clockwise) {
                referenceStartAngle = refSnapInfo.priorities[0];
                referenceStartTimer = refSnapInfo.timers[0];
                referenceEndAngle = refSnapInfo.priorities[refSnapInfo.count - 1];
                referenceEndTimer = refSnapInfo.timers[refSnapInfo.count - 1];
            } else {
                referenceStartAngle = refSnapInfo.priorities[refSnapInfo.count - 1];
                referenceStartTimer = refSnapInfo.timers[refSnapInfo.count - 1];
                referenceEndAngle = refSnapInfo.priorities[0];
                referenceEndTimer = refSnapInfo.timers[0];
            }

            // follow the reference path onto further nodes until the cutoff is reached
            StateSnapshot cursor = pool.acquireState();
            // Each step loads the next record into refSnapInfo and adds the negative search result
            // to cutoffB, while the start point stays the one captured from the first record, so
            // the bearing can span several records. The walk stops when a record fails to load or
            // pickIndex finds no unique next slot.
            while (angle < 0) {
                angle = RecordList.searchPath(refSnapInfo.priorities, refSnapInfo.timers, refSnapInfo.count, cutoffB, clockwise);
                if (angle >= 0) {
                    continue;
                }
                int nextIndex;
                if (map.addRecord(baseRefKey, cursor) != 1
                        || (nextIndex = pickIndex(cursor, refSnapInfo, false, null, false)) < 0) {
                    break;
                }
                baseRefKey = cursor.slots[nextIndex];
                if (map.getObject(baseRefKey, refSnapInfo) != 1) {
                    break;
                }
                clockwise = baseRefKey > 0;

                cutoffB += angle;
            }
            pool.releaseState(cursor);

            if (angle >= 0) {
                referenceEndAngle = refSnapInfo.priorities[angle];
                referenceEndTimer = refSnapInfo.timers[angle];
            }
        } else {
            // Reference 3 mirrors the pivot handling and spans from the cutoff point to the far
            // end of the same reference record.
            int referenceStartIndex;
            int referenceEndIndex;
            if (baseRefKey > 0) {
                referenceStartIndex = RecordList.searchPath(refSnapInfo.priorities, refSnapInfo.timers, refSnapInfo.count, cutoffB, false);
                if (referenceStartIndex < 0) {
                    referenceStartIndex = 0;
                }
                referenceEndIndex = refSnapInfo.count - 1;
            } else {
                referenceStartIndex = RecordList.searchPath(refSnapInfo.priorities, refSnapInfo.timers, refSnapInfo.count, cutoffB, true);
                if (referenceStartIndex < 0) {
                    referenceStartIndex = refSnapInfo.count - 1;
                }
                referenceEndIndex = 0;
            }

            referenceStartAngle = refSnapInfo.priorities[referenceStartIndex];
            referenceStartTimer = refSnapInfo.timers[referenceStartIndex];
            referenceEndAngle = refSnapInfo.priorities[referenceEndIndex];
            referenceEndTimer = refSnapInfo.timers[referenceEndIndex];
        }

        int pivotStartAngle = pivotSnapInfo.priorities[pivotStartIndex];
        int pivotStartTimer = pivotSnapInfo.timers[pivotStartIndex];
        int pivotEndAngle = pivotSnapInfo.priorities[pivotEndIndex];
        int pivotEndTimer = pivotSnapInfo.timers[pivotEndIndex];

        int baseTime = RecordList.bearing(pivotStartAngle, pivotStartTimer, pivotEndAngle, pivotEndTimer);
        int finalAngle = RecordList.bearing(referenceStartAngle, referenceStartTimer, referenceEndAngle, referenceEndTimer);
        // The two additions of 360 cover a difference as low as -720.
        finalAngle = finalAngle - baseTime;
        if (finalAngle < 0) {
            finalAngle += 360;
        }
        if (finalAngle < 0) {
            finalAngle += 360;
        }

        return finalAngle;
    }

    /**
     * Returns the index of the only forward slot whose end record shares a line with ds, or -1 for
     * none or several; the level slot is matched through its best match. With forceNonNull a
     * missing result is sought through findUniqueSameSide, and that fallback is dropped when its
     * end's angle lies between wideButtonWidth and screenWidth.
     */
    private int pickIndex(StateSnapshot snap, ActorState ds, boolean checkMiddle,
                           int[] indices, boolean forceNonNull) {
        // limits the nesting through sweepAngle
        depth++;
        // The fifth nested call returns -1 without searching; depth is decremented on both exits,
        // so it returns to its earlier value.
        if (depth >= 5) {
            depth--;
            return -1;
        }

        int slotIndex = -1;
        int[] ends = computeAngles(snap, ds, false, false);
        StateSnapshot other = pool.acquireState();
        for (int i = 0; i < snap.size; i++) {
            if (snap.slots[i] != -snap.key && ends[i] != pool.scratch.key) {
                int status = map.addRecord(ends[i], other);
                boolean isLevel = snap.slots[i] == snap.level;
                if (status == 1 && sharesLine(ds, other, isLevel)) {
                    // A second match cancels the first and ends the scan.
                    if (slotIndex != -1) {
                        slotIndex = -1;
                        break;
                    }
                    slotIndex = i;
                }
            }
        }
        pool.releaseState(other);

        // chosen stays 0 when the first scan succeeded, so the angle check can only reject a
        // fallback pick.
        if (forceNonNull) {
            int chosen = 0;
            if (slotIndex == -1) {
                // checkMiddle uses the caller's ends, or recomputes them with null start allowed;
                // otherwise the ends computed above are reused.
                if (checkMiddle) {
                    if (indices != null) {
                        if ((slotIndex = findUniqueSameSide(snap.key, snap.size, indices)) >= 0) {
                            chosen = indices[slotIndex];
                        }
                    } else {
                        int[] allEnds = computeAngles(snap, ds, true, false);
                        if ((slotIndex = findUniqueSameSide(snap.key, snap.size, allEnds)) >= 0) {
                            chosen = allEnds[slotIndex];
                        }
                    }
                } else if ((slotIndex = findUniqueSameSide(snap.key, snap.size, ends)) >= 0) {
                    chosen = ends[slotIndex];
                }
            }
            int chosenAngle;
            if (slotIndex >= 0 && chosen != 0
                    && (chosenAngle = measureAngle(snap.key, chosen, 2, ds, null)) >= LayoutConfig.wideButtonWidth
                    && chosenAngle <= LayoutConfig.screenWidth) {
                slotIndex = -1;
            }
        }

        depth--;
        return slotIndex;
    }

    // index of the only end on the same side as the key, or -1
    private int findUniqueSameSide(int key, int count, int[] ends) {
        // Ends that point back or carry the scratch marker are ignored; once two matches are seen
        // the result stays -1, so matches at 1 and 3 give -1.
        int found = -1;
        boolean seen = false;
        for (int i = 0; i < count; i++) {
            if (ends[i] != -key && ends[i] != pool.scratch.key && bothSameSide(key, ends[i], 2)) {
                if (!seen) {
                    found = i;
                    seen = true;
                } else {
                    found = -1;
                }
            }
        }
        return found;
    }

    /**
     * Compares against the object's type, or its best match when acend is set; a key of 0 or less,
     * or one whose data does not load, gives false.
     */
    private boolean sharesLine(ActorState ds, StateSnapshot object, boolean acend) {
        boolean connected = false;

        ActorState ds2 = pool.acquireData();

        int countY = object.type;
        if (acend) {
            countY = RouteSigns.findBestMatch(object, map);
        }

        if (countY > 0 && map.getObject(countY, ds2) == 1) {
            for (int i = 0; i < sequence.length; i++) {
                int key = sequence[i];
                TextCursor cursorA = ds.findSlot(key);
                TextCursor cursorB = ds2.findSlot(key);
                if (cursorA != null && cursorB != null && cursorA.selectEnd == cursorB.selectEnd) {
                    connected = true;
                    break;
                }
            }
        }

        pool.releaseData(ds2);

        return connected;
    }

    /**
     * True when startKey and endKey give the same isCountAtMost result for the given limit,
     * whether both pass or both fail.
     */
    private boolean bothSameSide(int startKey, int endKey, int key) {
        boolean value = false;

        if ((RouteSigns.isCountAtMost(startKey, map, key) &&
                RouteSigns.isCountAtMost(endKey, map, key)) ||
                (!RouteSigns.isCountAtMost(startKey, map, key) &&
                        !RouteSigns.isCountAtMost(endKey, map, key))) {
            value = true;
        }

        return value;
    }

    /**
     * True only when startKey passes isCountAtMostTwo and endKey does not, so the order of
     * arguments matters.
     */
    private boolean isOpenOver(int startKey, int endKey) {
        boolean value = false;

        if (RouteSigns.isCountAtMostTwo(startKey, map) &&
                !RouteSigns.isCountAtMostTwo(endKey, map)) {
            value = true;
        }

        return value;
    }

    private int[] anglesOf(StateSnapshot snap, ActorState ds, boolean startWithNull,
                                    boolean reverseDirection) {
        return computeAngles(snap, ds, startWithNull, reverseDirection);
    }

    /** Follows each slot of the snapshot to its end node; returns the snapshot's own slots when it is not hidden. */
    private int[] computeAngles(StateSnapshot sign, ActorState ds, boolean startWithNull,
                                     boolean reverseDirection) {
        // For a hidden snapshot, a used slot is allowed if locked, and an unlocked one only when
        // startWithNull is set and it fails isCountAtMostTwo. Only the level slot is followed past
        // its first node while canSlide accepts: hidden nodes continue by level, and a visible one
        // may continue once through its single locked slot. Each entry is the scratch marker, the
        // reached key, or the slot key after a failed load.
        StateSnapshot pos = pool.acquireState();

        int status = -1;
        boolean interference = false;
        int[] result;
        if (sign.hidden) {
            result = new int[sign.size];
            for (int i = 0; i < sign.size; i++) {
                boolean allow = sign.slotUsed[i]
                        && (sign.slotLocked[i] || !RouteSigns.isCountAtMostTwo(sign.slots[i], map))
                        && (sign.slotLocked[i] || startWithNull);
                if (allow) {
                    status = map.addRecord(sign.slots[i], pos);

                    // This local hides the field of the same name; it is true when the slot leads
                    // directly to the level node and is passed to canSlide as its exclusion flag.
                    boolean blocked = sign.level == pos.key;

                    int counter = 0;
                    while (status == 1 &&
                            canSlide(sign.key, ds, pos.key, blocked) &&
                            sign.slots[i] == sign.level &&
                            pos.level != -pos.key) {
                        int next = pool.scratch.key;
                        if (pos.hidden) {
                            next = pos.level;
                        } else if (counter < 1) {
                            counter++;

                            byte pathHint = map.getByteAt(pos.key);
                            if (pathHint != 4) {
                                int lockedCount = 0;
                                int nextLocked = pool.scratch.key;

                                for (int j = 0; j < pos.size; j++) {
                                    if (pos.slotLocked[j]) {
                                        lockedCount++;
                                        nextLocked = pos.slots[j];
                                    }
                                }

                                if (lockedCount == 1 &&
                                        nextLocked != -pos.key) {
                                    next = nextLocked;
                                }
                            }
                        }

                        if (next != pool.scratch.key) {
                            status = map.addRecord(next, pos);
                            continue;
                        }
                        // With reverseDirection set, a stop on a byte-6 node is marked here;
                        // without it, a visible byte-6 end reached through an unlocked slot is
                        // marked below instead.
                        if (reverseDirection && map.getByteAt(pos.key) == 6) {
                            interference = true;
                        }
                        break;
                    }

                    if (!pos.hidden && map.getByteAt(pos.key) == 6 &&
                            !reverseDirection && !sign.slotLocked[i]) {
                        interference = true;
                    }

                    // With LayoutConfig.showHints set, any end whose readByte is 6 is marked too.
                    if (LayoutConfig.showHints &&
                            map.readByte(pos.key) == 6) {
                        interference = true;
                    }
                } else {
                    interference = true;
                }

                // interference is reset after use so it does not carry over to the next slot.
                if (interference) {
                    result[i] = pool.scratch.key;
                    interference = false;
                } else if (status == 1) {
                    result[i] = pos.key;
                } else {
                    result[i] = sign.slots[i];
                }
            }
        } else {
            result = sign.slots;
        }

        pool.releaseState(pos);

        return result;
    }

    /**
     * True when some locked side slot lies on the endpoint's half with a smaller angle, or above
     * 180 while the endpoint is below. With endpoint 100, a side slot at 60 or 200 gives true and
     * one at 120 false; angles of exactly 180 count on neither half.
     */
    private static boolean hasAngleBelow(StateSnapshot object, int endpointAngle, int[] otherAngles) {
        boolean value = false;

        for (int i = 0; i < object.size; i++) {
            if (object.slots[i] != object.level &&
                    object.slots[i] != -object.key) {
                if (object.slotLocked[i]) {
                    int angle1 = otherAngles[i];
                    if ((angle1 > 180 && endpointAngle > 180) ||
                            (angle1 < 180 && endpointAngle < 180)) {
                        if (angle1 < endpointAngle) {
                            value = true;
                        }
                    } else if (angle1 > 180 && endpointAngle < 180) {
                        value = true;
                    }
                }
            }
        }

        return value;
    }

    /**
     * Mirror of hasAngleBelow: with endpoint 250, a side slot at 300 or 90 gives true and one at
     * 200 false.
     */
    private static boolean hasAngleAbove(StateSnapshot object, int endpointAngle, int[] otherAngles) {
        boolean value = false;

        for (int i = 0; i < object.size; i++) {
            if (object.slots[i] != object.level &&
                    object.slots[i] != -object.key) {
                if (object.slotLocked[i]) {
                    int angle1 = otherAngles[i];
                    if ((angle1 > 180 && endpointAngle > 180) ||
                            (angle1 < 180 && endpointAngle < 180)) {
                        if (angle1 > endpointAngle) {
                            value = true;
                        }
                    } else if (angle1 < 180 && endpointAngle > 180) {
                        value = true;
                    }
                }
            }
        }

        return value;
    }

    /**
     * True when pos appears in the map's index array with a paired value of at least countB; a
     * countB of 0 accepts any non-negative value.
     */
    private boolean isOnRay(int pos, int countB) {
        boolean value = false;
        int[] t = map.getIndices();
        int[] times = map.getValues();
        for (int i = 0; i < t.length; i++) {
            if (pos == t[i]) {
                if (countB <= times[i]) {
                    value = true;
                }
            }
        }
        return value;
    }

    /**
     * Walks level links from the last pending key, appending each node passed to pending, until
     * the summed road labels reach cursor, a node on the ray list comes next or a load fails. It
     * returns the number appended and leaves in tail the part of the last node's label not beyond
     * cursor. pending must hold at least one key.
     */
    public final int countAhead(int cursor, int maxRange) {
        int counter = 0;

        StateSnapshot object = pool.acquireState();

        int key = pending.items[pending.count - 1];
        int tempNode = 0;
        int tempD = -1;
        // When maxRange equals LayoutConfig.maxRetries exactly one node is taken and tail is set
        // inside the loop.
        boolean endVisibility = maxRange == LayoutConfig.maxRetries;
        if (map.addRecord(key, object) == 1) {
            while (tempNode < cursor) {
                key = object.level;

                if (isOnRay(key, 0)) {
                    break;
                }

                tempD = map.addRecord(key, object);
                if (tempD != 1) {
                    break;
                }
                tempNode += RouteSigns.getRoadLabel(map, object);

                if (!endVisibility) {
                    pending.add(object.key);
                    counter++;
                    continue;
                }

                // In that single-node case a node that fits entirely gives its label minus 7;
                // otherwise its label minus the overshoot past cursor.
                if (tempNode <= cursor) {
                    pending.add(object.key);
                    counter++;

                    tail = RouteSigns.getRoadLabel(map, object) - 7;
                } else {
                    pending.add(object.key);
                    counter++;

                    tail = RouteSigns.getRoadLabel(map, object) - (tempNode - cursor);
                }
                break;
            }

            // cursor 100 with labels of 40 ends after the third node at 120, leaving tail 40 minus
            // 20, which is 20.
            if (tempD == 1 &&
                    !endVisibility) {
                tail = RouteSigns.getRoadLabel(map, object) - (tempNode - cursor);
            }
        }

        pool.releaseState(object);

        return counter;
    }

    /**
     * Maps the stored classification to a phase number, or -1 when no case applies; tier 14 picks
     * the reverse member of each pair, and side picks within the pair for tier 16 and for mode 2.
     * A result of -1 with tier 13 becomes 0.
     */
    public final int selectFrame(boolean side, int sign) {
        int phase = -1;

        boolean reverse = tier == 14;
        // Mode 1 checks tier 16 first; then kind 3 gives 24 or 25, kind 4 gives 30 or 31 when
        // pivot is the head's level slot and 3 or 4 otherwise, and kinds 1 and 2 give 1 or 2.
        if (mode == 1) {
            if (tier == 16) {
                if (side) {
                    phase = 21;
                } else {
                    phase = 22;
                }
            } else if (kind != 1 && kind != 2) {
                if (kind == 3) {
                    if (reverse) {
                        phase = 24;
                    } else {
                        phase = 25;
                    }
                } else if (kind == 4) {
                    if (pivot == startNode.level) {
                        if (reverse) {
                            phase = 30;
                        } else {
                            phase = 31;
                        }
                    } else {
                        if (reverse) {
                            phase = 3;
                        } else {
                            phase = 4;
                        }
                    }
                }
            } else {
                if (reverse) {
                    phase = 1;
                } else {
                    phase = 2;
                }
            }
        } else if (mode == 4) {
            // Mode 4 shares the kind 3 and kind 4 phases; kinds 1 and 2 depend on variant, 26 or
            // 27 for variant 1 and 3 or 4 for variant 2.
            if (kind == 3) {
                if (reverse) {
                    phase = 24;
                } else {
                    phase = 25;
                }
            } else if (kind == 4) {
                if (pivot == startNode.level) {
                    if (reverse) {
                        phase = 30;
                    } else {
                        phase = 31;
                    }
                } else {
                    if (reverse) {
                        phase = 3;
                    } else {
                        phase = 4;
                    }
                }
            } else if (kind == 1 || kind == 2) {
                switch (variant) {
                    case 1: {
                        if (reverse) {
                            phase = 26;
                        } else {
                            phase = 27;
                        }
                        break;
                    }
                    case 2: {
                        if (reverse) {
                            phase = 3;
                        } else {
                            phase = 4;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } else if (mode == 3) {
            // In mode 3 the kind test runs after the tier 16 test and overwrites its phase for
            // kinds 1 to 4, so 21 or 22 survive only for other kind values.
            if (tier == 16) {
                if (side) {
                    phase = 21;
                } else {
                    phase = 22;
                }
            }

            if (kind != 1 && kind != 2) {
                if (kind == 3) {
                    if (reverse) {
                        phase = 24;
                    } else {
                        phase = 25;
                    }
                } else if (kind == 4) {
                    if (pivot == startNode.level) {
                        if (reverse) {
                            phase = 30;
                        } else {
                            phase = 31;
                        }
                    } else {
                        if (reverse) {
                            phase = 3;
                        } else {
                            phase = 4;
                        }
                    }
                }
            } else {
                if (reverse) {
                    phase = 28;
                } else {
                    phase = 29;
                }
            }
        } else if (mode == 2) {
            // round the turn angle to the nearest multiple of 45 degrees
            switch (((turnAngle + 22) / 45) * 45) {
                // turnAngle 100 gives 122 / 45 = 2, so 90; 350 gives 8, so 360; values from 1 to
                // 22 land on 0 and share the 45 case.
                case 0:
                case 45: {
                    phase = side ? 13 : 11;
                    break;
                }
                case 90: {
                    phase = side ? 14 : 10;
                    break;
                }
                case 135: {
                    phase = side ? 15 : 9;
                    break;
                }
                case 180: {
                    phase = side ? 16 : 8;
                    break;
                }
                case 225: {
                    phase = side ? 17 : 7;
                    break;
                }
                case 270: {
                    phase = side ? 18 : 6;
                    break;
                }
                case 315: {
                    phase = side ? 19 : 5;
                    break;
                }
                case 360: {
                    phase = side ? 20 : 12;
                    break;
                }
                default:
                    break;
            }
        } else if (mode == 5) {
            // Every sign value gives phase 23.
            switch (sign) {
                case 0: {
                    phase = 23;
                    break;
                }
                case 2: {
                    phase = 23;
                    break;
                }
                default: {
                    phase = 23;
                    break;
                }
            }
        }

        if (phase == -1 && tier == 13) {
            phase = 0;
        }

        return phase;
    }
}
