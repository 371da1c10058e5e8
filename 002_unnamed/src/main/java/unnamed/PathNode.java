package unnamed;

public final class PathNode
{
    public StateSnapshot nodeData = new StateSnapshot();
    public ActorState points = new ActorState();
    public boolean used = false;
    public PathNode[] children = null;
    /**
     * -1 means no segment scored yet; computeBest and tryBetter only replace a score if the new
     * one is higher.
     */
    public int bestScore = -1;
    public int bestIndex = -1;
    public int bestAngle = Integer.MAX_VALUE;
    public boolean wide = false;
    public boolean leftTurn = false;
    public int pathLength = Integer.MAX_VALUE;
    public byte refCount = 0;
    public int offset = 0;
    public int extra = 0;

    private PathNode() {
        super();
    }

    final void clearLinks() {
        this.children = null;
        this.nodeData = null;
        this.points = null;
    }

    /**
     * Reuses a pooled node when one exists, otherwise allocates; returns null after returning the
     * node to the pool if either store lookup fails.
     */
    public static PathNode obtain(int id) {
        PathNode node;
        if (SessionState.mainSlotCount > 0) {
            node = SessionState.mainSlots[SessionState.mainSlotCount];
            SessionState.mainSlots[SessionState.mainSlotCount] = null;
            --SessionState.mainSlotCount;
        }
        else {
            node = new PathNode();
        }

        if (SessionState.renderer.addRecord(id, node.nodeData) != 1) {
            node.release();
            return null;
        }

        if (SessionState.renderer.setObject(id, node.points) != 1) {
            node.release();
            return null;
        }

        StateSnapshot state = node.nodeData;
        int i;
        int locked = 0;
        for(i = 0; i < state.size; ++i) {
            if (state.slotLocked[i]) {
                ++locked;
            }
        }

        // Child array holds at least 3 slots and grows only when more slots are locked; a reused
        // array is cleared.
        if (node.children == null || locked > node.children.length) {
            node.children = new PathNode[locked >= 3 ? locked : 3];
        }
        else {
            for(i = 0; i < node.children.length; ++i) {
                node.children[i] = null;
            }
        }

        node.extra = RouteGuide.pathLength(node.points);
        return node;
    }

    /**
     * A node returns to the pool only when nothing references it.
     */
    public final void release() {
        if(this.refCount <= 0) {
            if(this.points != null) {
                this.points.setup();
            }

            ++SessionState.mainSlotCount;
            SessionState.mainSlots[SessionState.mainSlotCount] = this;
            this.refCount = 0;
        }
    }

    /**
     * Returns true if a child with the same key is already present; false only when every slot is
     * full.
     */
    public final boolean addChild(PathNode child, boolean addToActive) {
        int freeSlot = -1;
        for (int i = 0; i < children.length; i++) {
            if (children[i] == null) {
                if (freeSlot == -1) {
                    freeSlot = i;
                }
            } else {
                if (children[i].nodeData.key == child.nodeData.key) {
                    return true;
                }
            }
        }
        if (freeSlot == -1) {
            return false;
        }
        children[freeSlot] = child;
        // Each parent link counts once, so a child shared by two parents needs two removals before
        // release.
        child.refCount++;
        if (addToActive) {
            SessionState.bufferSlotCount++;
            SessionState.bufferSlots[SessionState.bufferSlotCount] = child;
        }
        return true;
    }

    public final PathNode removeChild(int index) {
        if (index >= 0) {
            if (index < children.length) {
                if (children[index] != null) {
                    PathNode child = children[index];
                    children[index] = null;
                    child.refCount--;
                    // When the last reference goes, the child is swapped out of the active list
                    // and its own children are removed recursively before release.
                    if (child.refCount <= 0) {
                        // remove child from active nodes list
                        int i = 0;
                        while (i <= SessionState.bufferSlotCount) {
                            if (SessionState.bufferSlots[i] == null) {
                                i++;
                            } else if (SessionState.bufferSlots[i].nodeData.key == child.nodeData.key) {
                                break;
                            } else {
                                i++;
                            }
                        }
                        if (i <= SessionState.bufferSlotCount) {
                            // swap with last
                            SessionState.bufferSlots[i] = SessionState.bufferSlots[SessionState.bufferSlotCount];
                            SessionState.bufferSlots[SessionState.bufferSlotCount] = null;
                            SessionState.bufferSlotCount--;

                            // remove all children of child
                            for (int j = 0; j < child.children.length; j++) {
                                if (child.children[j] != null) {
                                    child.removeChild(j);
                                }
                            }
                        }
                        child.release();
                    }
                    return child;
                }
            }
        }
        return null;
    }

    public final void computeBest() {
        bestScore = -1;
        bestIndex = -1;
        int distance = pathLength;
        // A negative key means the points run in reverse, so distance starts from the far end.
        if (nodeData.key < 0) {
            distance += extra;
        }

        int count = points.count;

        // Scores each segment within distance squared 4900 of the origin and keeps the
        // best-scoring one.
        for (int i = 0; i < count - 1; i++) {
            int segLength = RecordList.distance(points.priorities[i], points.timers[i],
                                               points.priorities[i + 1], points.timers[i + 1]);
            int cumDistance;
            if (nodeData.key > 0) {
                cumDistance = distance + segLength;
            } else {
                cumDistance = distance - segLength;
            }

            int segDistSq = RecordList.segmentDistance(SessionState.channelOffsets[0], SessionState.channelOffsets[1],
                                                      points.priorities[i], points.timers[i],
                                                      points.priorities[i + 1], points.timers[i + 1]);
            if (segDistSq <= 4900) {
                int distPenalty = distancePenalty(segDistSq);

                int bearing;
                if (nodeData.key > 0) {
                    bearing = RecordList.bearing(points.priorities[i], points.timers[i],
                                                points.priorities[i + 1], points.timers[i + 1]);
                } else {
                    bearing = RecordList.bearing(points.priorities[i + 1], points.timers[i + 1],
                                                points.priorities[i], points.timers[i]);
                }

                int anglePen = 0;
                if (SessionState.focusIndex > -1) {
                    int angleDiff = RecordList.angleDifference(bearing, SessionState.focusIndex);
                    anglePen = anglePenalty(angleDiff);
                }

                int wideBonus = wide ? 1000 : 0;
                int leftBonus = leftTurn ? SessionState.zoomLevel : 0;

                int proximityBonus = 0;
                if (wide) {
                    if ((distance >= 0 && distance <= SessionState.scrollOffset) ||
                        (cumDistance >= 0 && cumDistance <= SessionState.scrollOffset) ||
                        (distance * cumDistance <= 0)) {
                        proximityBonus = 10000;
                    }
                }

                // Weighted sum: distance 20%, angle 45%, proximity 10%, plus flat bonuses; e.g.
                // 10000,10000,0 with wide gives 6500+1000.
                int total = (distPenalty * 20 + anglePen * 45 + proximityBonus * 10) / 100 + leftBonus + wideBonus;

                if (total > bestScore) {
                    bestScore = total;
                    bestIndex = i;
                    bestAngle = bearing;
                }
            }

            distance = cumDistance;
        }
    }

    public final boolean tryBetter(PathNode other) {
        long distTo;
        // Checks the end point in travel direction: last point for positive keys, first for
        // negative.
        if (nodeData.key > 0) {
            distTo = RecordList.squaredDistance(SessionState.channelOffsets[0], SessionState.channelOffsets[1],
                                                 points.priorities[points.count - 1], points.timers[points.count - 1]);
        } else {
            distTo = RecordList.squaredDistance(SessionState.channelOffsets[0], SessionState.channelOffsets[1],
                                                 points.priorities[0], points.timers[0]);
        }

        if (distTo <= 4900L) {
            int distPen = distancePenalty((int) distTo);
            int anglePen = 0;
            int newAngle = Integer.MIN_VALUE;

            if (SessionState.focusIndex > -1) {
                int myBearing;
                if (nodeData.key > 0) {
                    myBearing = RecordList.bearing(points.priorities[points.count - 2], points.timers[points.count - 2],
                                                    points.priorities[points.count - 1], points.timers[points.count - 1]);
                } else {
                    myBearing = RecordList.bearing(points.priorities[1], points.timers[1],
                                                    points.priorities[0], points.timers[0]);
                }

                int otherBearing;
                if (other.nodeData.key > 0) {
                    otherBearing = RecordList.bearing(other.points.priorities[0], other.points.timers[0],
                                                      other.points.priorities[1], other.points.timers[1]);
                } else {
                    otherBearing = RecordList.bearing(other.points.priorities[other.points.count - 1], other.points.timers[other.points.count - 1],
                                                      other.points.priorities[other.points.count - 2], other.points.timers[other.points.count - 2]);
                }

                int angleDiff = RecordList.angleOffset(myBearing, otherBearing);
                // The target heading counts only if it lies on the same side of the turn as the
                // other segment's bearing.
                if (angleDiff < 180) {
                    if (RecordList.angleOffset(SessionState.focusIndex, otherBearing) < angleDiff) {
                        newAngle = SessionState.focusIndex;
                    }
                } else {
                    if (RecordList.angleOffset(SessionState.focusIndex, otherBearing) > angleDiff) {
                        newAngle = SessionState.focusIndex;
                    }
                }

                if (newAngle != Integer.MIN_VALUE) {
                    anglePen = 9850;
                }
            }

            int wideBonus = wide ? 1000 : 0;
            int leftBonus = leftTurn ? SessionState.zoomLevel : 0;

            int proximityBonus = 0;
            if (wide) {
                if (pathLength + extra <= SessionState.scrollOffset) {
                    proximityBonus = 10000;
                }
            }

            int total = (distPen * 20 + anglePen * 45 + proximityBonus * 10) / 100 + leftBonus + wideBonus;
            if (total > bestScore) {
                bestScore = total;
                bestIndex = nodeData.key > 0 ? points.count - 2 : 0;
                bestAngle = newAngle;
                return true;
            }
        }
        return false;
    }

    /**
     * Falls linearly from 10000 at distance 0 to 0 at the limit; e.g. half the limit gives 5000.
     */
    public static int distancePenalty(int distSq) {
        if (distSq >= SessionState.timeoutTicks) {
            return 0;
        }
        return 10000 - (distSq * 10000) / SessionState.timeoutTicks;
    }

    /**
     * Zero from 60 degrees up; squared falloff, e.g. 30 degrees gives base 7500 and a result of
     * 5625.
     */
    public static int anglePenalty(int angle) {
        if (angle >= 60) {
            return 0;
        }
        int base = 10000 - (angle * angle * 10000) / 3600;
        return (base * base) / 10000;
    }
}
