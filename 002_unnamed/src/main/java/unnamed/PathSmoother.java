package unnamed;

/**
 * Builds the outline of a pen stroke as edge segments drawn into a ScanlineRasterizer.
 * Each segment has an outer and inner edge computed from the pen width offset.
 */
final class PathSmoother {
    // Fixed-point shift applied to the pen width.
    static int SHIFT = 4;

    // Distance thresholds for point spacing decisions (in world units)
    private static int NEAR_RADIUS = 16;
    private static int FAR_RADIUS  = NEAR_RADIUS << 1;
    static int STEP              = NEAR_RADIUS >> 1;
    private static int QUARTER_RADIUS    = NEAR_RADIUS >> 2;
    private static int LIMIT       = FAR_RADIUS - QUARTER_RADIUS;
    private static int CLOSE_THRESHOLD = 25;
    // Threshold passed to the rasterizer when deciding whether to split a reversing edge
    private static int TRACE_LIMIT = 49;
    private static final int SUBPIXEL_SHIFT = SHIFT - 1;

    private ScanlineRasterizer canvas;
    private int baseStep;       // pen width scaled by SHIFT
    int moveCount;            // number of advances this gesture

    // Current smoothed segment edges (outer/inner for each of left/right sides)
    private int outerLeftX, innerLeftX;
    private int outerLeftY, innerLeftY;
    private int outerRightX, innerRightX;
    private int outerRightY, innerRightY;

    // Working offset from centerline to edge (recomputed per advance)
    private int offsetX, offsetY;

    // Previous point coordinates. curX/curY is the latest committed center; prevX/prevY is its predecessor.
    private int prevX, prevY;
    private int curX, curY;
    private int lastTurnSign;     // last cross product (turn direction)
    private int lastDist;         // previous segment length
    private int turnCount;        // consecutive turns at similar direction

    // Computed offset from centerline for the current segment
    private int sideX, sideY;

    PathSmoother(ScanlineRasterizer rasterizer) {
        this.canvas = rasterizer;
        this.baseStep = 0;
        this.moveCount = 0;
    }

    /**
     * Set the pen width (scale factor). Converted to SHIFT-scaled pixels.
     */
    final void setScale(int scale) {
        if (scale <= 1) {
            scale = 1;
        }
        baseStep = scale << SHIFT;
        if (scale <= 1) {
            --baseStep;
        }
    }

    /**
     * Begin a new gesture at the given position.
     * Doesn't draw anything — just records the start point.
     */
    final boolean moveTo(int x, int y) {
        moveCount = 0;
        prevX = x << SUBPIXEL_SHIFT;
        prevY = y << SUBPIXEL_SHIFT;
        return true;
    }

    /**
     * Add a new point. Computes smoothed edges for the segment from
     * the previous point through curX/curY to the new position.
     * Returns true if the point was accepted.
     */
    final boolean advanceTo(int x, int y, boolean allowSnap) {
        x <<= SUBPIXEL_SHIFT;
        y <<= SUBPIXEL_SHIFT;

        int prevDX = curX - prevX;
        int prevDY = curY - prevY;
        int destDX = x - curX;
        int destDY = y - curY;

        boolean goingForward;
        int segDist;
        int turnSign;
        int cross;

        {
            // Halving each square before the root keeps the sum small, and doubling the root
            // restores the scale; for example dx=40, dy=30 gives 400+225=625, root 25, so the
            // length is 50.
            int curDist = (destDX * destDX >> 2) + (destDY * destDY >> 2);
            segDist = MathUtil.isqrtInt(curDist) << 1;
        }

        // A step of NEAR_RADIUS (16) or less is too short to form a segment, so it only moves the
        // current point.
        if(segDist <= NEAR_RADIUS) {
            snapTo(x, y);
            return true;
        }

        goingForward = (prevDX * destDX + prevDY * destDY >= 0);

        // Check if both segments are short (merged into one big step)
        {
            // LIMIT is 32-4=28, so two consecutive steps totalling 112 or less are folded into
            // one.
            int mergedLimit = LIMIT << 2;
            if(segDist+lastDist <= mergedLimit) {
                snapTo(x, y);
                return true;
            }
        }

        // One of the two segments is too short for a corner, so the shared point is moved first;
        // the deltas are then recomputed because clampStep may move curX/curY and change lastDist.
        if(segDist <= LIMIT || lastDist <= LIMIT) {
            segDist = clampStep(x, y, segDist, LIMIT, goingForward);
            if(segDist <= 0) {
                snapTo(x, y);
                return true;
            }
            prevDY = curY - prevY;
            prevDX = curX - prevX;
            destDY = y - curY;
            destDX = x - curX;
            goingForward = (prevDX * destDX + prevDY * destDY >= 0);
        }

        // Compute tangent at point and new point via cross product
        int rotate = 0;
        int curveTight = 0;
        int reversing = 0;

        {
            // Each direction is scaled to length 32, so the cross product of two unit tangents is
            // at most about 1024 in size; the thresholds 25, 250, 500 and 750 are on that scale.
            int prevTanX = (prevDX << 5) / lastDist;
            int nextTanX = (destDX << 5) / segDist;
            int prevTanY = (prevDY << 5) / lastDist;
            int nextTanY = (destDY << 5) / segDist;
            cross = nextTanX * prevTanY - prevTanX * nextTanY;

            // Absolute value of cross product (2D cross = sine of angle between tangents)
            turnSign = cross < 0 ? -cross : cross;
            if (goingForward) {
                if (turnSign == 0) {
                    rotate = 1;
                } else if (turnSign < CLOSE_THRESHOLD) {
                    // Small angle: consider as continuation if same general direction
                    if (turnCount < 2 && segDist < (baseStep << 1) &&
                        cross * lastTurnSign >= 0) {
                        rotate = 1;
                        turnCount++;
                    }
                } else if (turnSign > 500) {
                    reversing = 1; // sharp turn
                }
            } else {
                // Backward: reverse direction
                reversing = 1;
                if (turnSign < 750) {
                    curveTight = 1;
                }
                // Bail out if segment too short for reverse bridge
                if (segDist <= baseStep) {
                    if (allowSnap) {
                        snapTo(x, y);
                        return true;
                    }
                    return false;
                }
            }
        }

        // -- Create the edge geometry for this smoothed segment --

        if(rotate != 0 || segDist <= LIMIT || lastDist <= LIMIT) {
            snapTo(x, y);
            return true;
        }

        // Compute half-width offset from centerline for this segment
        computeOffset(destDX, destDY, segDist, false);

        int sideDX = sideX;
        int sideDY = sideY;

        // 8 New edge points
        int leftNearX = curX + sideDX;
        int rightNearX = curX - sideDX;
        int leftNearY = curY + sideDY;
        int rightNearY = curY - sideDY;
        int leftFarX = x + sideDX;
        int rightFarX = x - sideDX;
        int leftFarY = y + sideDY;
        int rightFarY = y - sideDY;

        // Corner offset
        int edgeDX = 0;
        int edgeDY = 0;

        {
            // These values are overwritten below whenever reversing is off or the curve is not
            // tight, so they hold only for a tight reversing corner.
            if (cross > 0) {
                edgeDX = leftFarX - outerRightX;
                edgeDY = leftFarY - outerRightY;
            } else {
                edgeDX = rightFarX - innerRightX;
                edgeDY = rightFarY - innerRightY;
            }
            if (reversing == 0 || curveTight == 0) {
                // Average of previous and current offsets, pushed out to at least half the pen width
                edgeDX = (sideDX + offsetX) >> 1;
                edgeDY = (sideDY + offsetY) >> 1;
                // If the averaged offset is shorter than half the pen width plus one, it is scaled
                // out to the length squared of that value. The +1 on miterDist keeps the divisor
                // above zero, and halfDist rounds the result.
                int miterDist = edgeDX * edgeDX + edgeDY * edgeDY;
                int stepHalf = (baseStep >> 1) + 1;
                int miterLimit = stepHalf * stepHalf;
                if (miterLimit > miterDist) {
                    ++miterDist;
                    int halfDist = miterDist >> 1;
                    edgeDX = (edgeDX * miterLimit + halfDist) / miterDist;
                    edgeDY = (edgeDY * miterLimit + halfDist) / miterDist;
                }
                // When one of the two offsets is purely horizontal or vertical, the corner takes
                // that axis value unchanged and pushes the other axis out by STEP, so that the
                // join does not collapse.
                if (offsetY != 0 && sideDY != 0) {
                    if (offsetX == 0 || sideDX == 0) {
                        edgeDY = offsetX == 0 ? offsetY : sideDY;
                        edgeDX += edgeDX > 0 ? STEP : -STEP;
                    }
                } else {
                    edgeDX = offsetY == 0 ? offsetX : sideDX;
                    edgeDY += edgeDY > 0 ? STEP : -STEP;
                }
            }
            if(cross > 0) {
                // Positive turn: the outer edge takes the corner
                if(curveTight == 1) {
                    boolean intersected = computeTangent(leftNearX, leftNearY, leftFarX, leftFarY, true);
                    if(intersected) {
                        // Corner at the intersection with the previous outer edge
                        leftNearX = sideX;
                        leftNearY = sideY;
                    } else {
                        // No intersection: bridge through the previous edge end
                        curveTight = 2;
                    }
                } else {
                    leftNearX = curX + edgeDX;
                    leftNearY = curY + edgeDY;
                    // On a short, sharp segment whose corner offset is longer than the segment
                    // itself, the far end is pulled onto the corner so the edge does not fold
                    // back.
                    if (turnSign > 250 && segDist <= baseStep &&
                        edgeDX * edgeDX + edgeDY * edgeDY > segDist * segDist) {
                        // Corner offset exceeds segment length: end the segment at the corner
                        leftFarX = leftNearX;
                        leftFarY = leftNearY;
                    }
                }

                if (curveTight == 2) {
                    // The 0x2000 bit marks the bridging edge that replaces a failed intersection;
                    // the low bits 0x200 and 0x300 select the outer or inner side.
                    canvas.drawSegment(outerLeftX, outerLeftY, outerRightX, outerRightY, 0x200);
                    canvas.drawSegment(outerRightX, outerRightY, leftNearX, leftNearY, 0x2200);
                } else {
                    canvas.drawSegment(outerLeftX, outerLeftY, leftNearX, leftNearY, 0x200);
                }

                if (reversing == 0) {
                    // Inner edge goes straight to the corner
                    rightNearX = curX - edgeDX;
                    rightNearY = curY - edgeDY;
                    canvas.drawSegment(innerLeftX, innerLeftY, rightNearX, rightNearY, 0x300);
                } else {
                    // Inner edge via the previous edge end, split at a midpoint if the rasterizer asks for it
                    canvas.drawSegment(innerLeftX, innerLeftY, innerRightX, innerRightY, 0x300);
                    boolean flat = canvas.needsSubdivide(innerRightX, innerRightY, rightNearX, rightNearY, TRACE_LIMIT);
                    if (flat) {
                        int innerDY = innerRightY - rightNearY + 1;
                        innerDY = innerDY >> 1;
                        int yOff = innerDY < 0 ? NEAR_RADIUS : -NEAR_RADIUS;
                        // With this operator precedence, the whole sum is halved:
                        // ((innerRightX+rightNearX)+(innerDY+yOff))>>1. The result is the
                        // midpoint, pushed sideways by about half the perpendicular delta.
                        int midX = innerRightX + rightNearX + (innerDY + yOff) >> 1;

                        int innerDX = rightNearX - innerRightX + 1;
                        innerDX = innerDX >> 1;
                        int xOff = innerDX < 0 ? NEAR_RADIUS : -NEAR_RADIUS;
                        int midY = innerRightY + rightNearY + (innerDX + xOff) >> 1;

                        canvas.drawSegment(innerRightX, innerRightY, midX, midY, 0x300);
                        canvas.drawSegment(midX, midY, rightNearX, rightNearY, 0x300);
                    } else {
                        canvas.drawSegment(innerRightX, innerRightY, rightNearX, rightNearY, 0x300);
                    }
                }
            } else {
                // Negative turn: the inner edge takes the corner
                if (curveTight == 1) {
                    boolean intersected = computeTangent(rightNearX, rightNearY, rightFarX, rightFarY, false);
                    if(intersected) {
                        rightNearX = sideX;
                        rightNearY = sideY;
                    } else {
                        curveTight = 2;
                    }
                } else {
                    rightNearX = curX - edgeDX;
                    rightNearY = curY - edgeDY;
                    if (turnSign > 250 && segDist <= baseStep &&
                        edgeDX * edgeDX + edgeDY * edgeDY > segDist * segDist) {
                        rightFarX = rightNearX;
                        rightFarY = rightNearY;
                    }
                }
                if (curveTight == 2) {
                    canvas.drawSegment(innerLeftX, innerLeftY, innerRightX, innerRightY, 0x300);
                    canvas.drawSegment(innerRightX, innerRightY, rightNearX, rightNearY, 0x2300);
                } else {
                    canvas.drawSegment(innerLeftX, innerLeftY, rightNearX, rightNearY, 0x300);
                }

                if (reversing == 0) {
                    // Outer edge goes straight to the corner
                    leftNearX = curX + edgeDX;
                    leftNearY = curY + edgeDY;
                    canvas.drawSegment(outerLeftX, outerLeftY, leftNearX, leftNearY, 0x200);
                } else {
                    // Outer edge via the previous edge end, split at a midpoint if the rasterizer asks for it
                    canvas.drawSegment(outerLeftX, outerLeftY, outerRightX, outerRightY, 0x200);
                    boolean flat = canvas.needsSubdivide(outerRightX, outerRightY, leftNearX, leftNearY, TRACE_LIMIT);
                    if (flat) {
                        int outerDY = leftNearY - outerRightY + 1;
                        outerDY = outerDY >> 1;
                        int yOff = outerDY < 0 ? NEAR_RADIUS : -NEAR_RADIUS;
                        int midX = outerRightX + leftNearX + (outerDY + yOff) >> 1;

                        int outerDX = outerRightX - leftNearX + 1;
                        outerDX = outerDX >> 1;
                        int xOff = outerDX < 0 ? NEAR_RADIUS : -NEAR_RADIUS;
                        int midY = outerRightY + leftNearY + (outerDX + xOff) >> 1;

                        canvas.drawSegment(outerRightX, outerRightY, midX, midY, 0x200);
                        canvas.drawSegment(midX, midY, leftNearX, leftNearY, 0x200);
                    } else {
                        canvas.drawSegment(outerRightX, outerRightY, leftNearX, leftNearY, 0x200);
                    }
                }
            }
        }

        // -- Update state for next segment --
        offsetX = sideDX;
        offsetY = sideDY;

        prevY = curY;
        prevX = curX;
        curX = x;
        curY = y;

        // Store the 4 new edge endpoints
        outerLeftX = leftNearX;
        outerLeftY = leftNearY;
        outerRightX = leftFarX;
        outerRightY = leftFarY;
        innerLeftX = rightNearX;
        innerLeftY = rightNearY;
        innerRightX = rightFarX;
        innerRightY = rightFarY;

        lastDist = segDist;
        lastTurnSign = cross;
        moveCount++;
        // turnCount counts only gentle bends that were folded in one after another, so every drawn
        // segment resets it.
        turnCount = 0;
        return true;
    }

    /**
     * Compute the perpendicular offset from centerline for pen width.
     */
    private void computeOffset(int dx, int dy, int len, boolean updateEnds) {
        // This is the perpendicular of (dx,dy) with length baseStep. Any nonzero component is
        // pushed away from zero (by 1, or by STEP on diagonals) before halving, so that a thin pen
        // never gives a zero half-width.
        int ox = (baseStep * dy) / len;
        int oy = -((baseStep * dx) / len);
        int thinThreshold = 1;

        if(ox != 0 && oy != 0) {
            thinThreshold = STEP;
        }

        if(ox < 0) {
            ox -= thinThreshold;
        } else {
            if(ox > 0) {
                ox += thinThreshold;
            }
        }

        if(oy < 0) {
            oy -= thinThreshold;
        } else {
            if(oy > 0) {
                oy += thinThreshold;
            }
        }

        ox = ox >> 1;
        oy = oy >> 1;
        sideX = ox;
        sideY = oy;
        // When updateEnds is true, this also starts fresh far edge ends at the current point, as
        // used after snapping or at the start of a stroke.
        if(updateEnds) {
            offsetX = ox;
            offsetY = oy;
            outerRightX = curX + offsetX;
            innerRightX = curX - offsetX;
            outerRightY = curY + offsetY;
            innerRightY = curY - offsetY;
        }
    }

    /**
     * Snap the current point directly to (x, y) with offset geometry.
     */
    private void snapTo(int x, int y) {
        int dx = x - prevX;
        int dy = y - prevY;
        int segDist = (dx * dx >> 2) + (dy * dy >> 2);
        segDist = MathUtil.isqrtInt(segDist) << 1;
        // A target within NEAR_RADIUS of the previous point is ignored entirely, so the state
        // stays unchanged.
        if(segDist > NEAR_RADIUS) {
            lastDist = segDist;
            curX = x;
            curY = y;
            computeOffset(dx, dy, segDist, true);
        }
    }

    /**
     * Move the current point so that neither the previous nor the new segment is too short.
     *
     * Adjusts curX/curY relative to the new point (tx,ty) or the previous point, using distances derived from NEAR/QUARTER_RADIUS.
     *
     * @param tx              target X (world coords)
     * @param ty              target Y
     * @param dist            current segment distance
     * @param limit           minimum length both segments must exceed
     * @param applyHalfStep   whether to also shorten the longer segment
     * @return new segment distance, or -1 if adjustment rejected
     */
    private int clampStep(int tx, int ty, int dist, int limit, boolean applyHalfStep) {
        int savedX = curX;
        int savedY = curY;

        if(dist <= lastDist) {
            // New segment is the shorter one: place the current point a fixed distance before the target
            int targetCeil = NEAR_RADIUS + QUARTER_RADIUS;
            int ddx = tx - curX;
            int ddy = ty - curY;
            int adx = ddx >= 0 ? ddx : -ddx;
            int ady = ddy >= 0 ? ddy : -ddy;

            int scaledDx;
            int scaledDy;
            if(adx >= ady) {
                scaledDx = ddx + (ddx >= 0 ? targetCeil : -targetCeil);
                // adx is nonzero here, because dist > NEAR_RADIUS implies that the target differs
                // from curX/curY.
                int ratio = (QUARTER_RADIUS + ady * targetCeil) / adx;
                scaledDy  = ddy + (ddy >= 0 ? ratio    : -ratio);
            } else {
                scaledDy  = ddy + (ddy >= 0 ? targetCeil : -targetCeil);
                int ratio = (QUARTER_RADIUS + adx * targetCeil) / ady;
                scaledDx = ddx + (ddx >= 0 ? ratio    : -ratio);
            }

            curX = tx - scaledDx;
            curY = ty - scaledDy;

            // If the previous segment is long, pull the current point back towards the previous point.
            if(applyHalfStep && lastDist > limit << 1) {
                int halfStep = NEAR_RADIUS + 1;
                ddx = curX - prevX;
                ddy = curY - prevY;
                adx = ddx >= 0 ? ddx : -ddx;
                ady = ddy >= 0 ? ddy : -ddy;

                if(adx >= ady) {
                    scaledDx = ddx + (ddx >= 0 ? -halfStep : halfStep);
                    int ratio = (halfStep * ady) / adx;
                    scaledDy  = ddy + (ddy >= 0 ? -ratio   : ratio);
                } else {
                    scaledDy  = ddy + (ddy >= 0 ? -halfStep : halfStep);
                    int ratio = (halfStep * adx) / ady;
                    scaledDx = ddx + (ddx >= 0 ? -ratio   : ratio);
                }

                curX = prevX + scaledDx;
                curY = prevY + scaledDy;
            }
        } else {
            // Previous segment is the shorter one: place the current point a fixed distance past the previous point
            int targetCeil = NEAR_RADIUS + QUARTER_RADIUS;
            int ddx = curX - prevX;
            int ddy = curY - prevY;
            int adx = ddx >= 0 ? ddx : -ddx;
            int ady = ddy >= 0 ? ddy : -ddy;

            int scaledDx;
            int scaledDy;
            if(adx >= ady) {
                scaledDx = ddx + (ddx >= 0 ? targetCeil : -targetCeil);
                int ratio = (QUARTER_RADIUS + ady * targetCeil) / adx;
                scaledDy  = ddy + (ddy >= 0 ? ratio    : -ratio);
            } else {
                scaledDy  = ddy + (ddy >= 0 ? targetCeil : -targetCeil);
                int ratio = (QUARTER_RADIUS + adx * targetCeil) / ady;
                scaledDx = ddx + (ddx >= 0 ? ratio    : -ratio);
            }

            curX = prevX + scaledDx;
            curY = prevY + scaledDy;

            // If the new segment is long, pull the current point towards the target.
            if(applyHalfStep && dist > limit << 1) {
                int halfStep = NEAR_RADIUS + 1;
                ddx = tx - curX;
                ddy = ty - curY;
                adx = ddx >= 0 ? ddx : -ddx;
                ady = ddy >= 0 ? ddy : -ddy;

                if(adx >= ady) {
                    scaledDx = ddx + (ddx >= 0 ? -halfStep : halfStep);
                    int ratio = (halfStep * ady) / adx;
                    scaledDy  = ddy + (ddy >= 0 ? -ratio   : ratio);
                } else {
                    scaledDy  = ddy + (ddy >= 0 ? -halfStep : halfStep);
                    int ratio = (halfStep * adx) / ady;
                    scaledDx = ddx + (ddx >= 0 ? -ratio   : ratio);
                }

                curX = tx - scaledDx;
                curY = ty - scaledDy;
            }
        }

        // Recheck: distance from adjusted point of cur point to target point
        int ddx = tx - curX;
        int ddy = ty - curY;
        int newSegDist = (ddx * ddx >> 2) + (ddy * ddy >> 2);
        newSegDist = MathUtil.isqrtInt(newSegDist) << 1;

        // Check: distance from adjusted point of cur point to prev cur point
        ddx = curX - prevX;
        ddy = curY - prevY;
        int inDist = (ddx * ddx >> 2) + (ddy * ddy >> 2);
        inDist = MathUtil.isqrtInt(inDist) << 1;

        // The move is kept only if both resulting segments are longer than the limit. Otherwise
        // the point is restored and -1 is returned, and the caller snaps instead.
        if(inDist > limit && newSegDist > limit) {
            // Accepted: both inbound and outbound distances exceed the limit
            lastDist = inDist;
            computeOffset(ddx, ddy, inDist, true);
        } else {
            // Rejected: one of the distances is within the limit
            curX = savedX;
            curY = savedY;
            newSegDist = -1;
        }

        return newSegDist;
    }

    /**
     * Intersect the previous segment's edge with the line through (px,py)-(nx,ny).
     * On success the intersection is stored in sideX/sideY.
     */
    private boolean computeTangent(int px, int py, int nx, int ny, boolean isLeft) {
        boolean success = true;

        // 2D line as a*x + b*y + c = 0
        int a0 = 0;
        int b0 = 0;
        int a1 = 0;
        int b1 = 0;
        int c1 = 0;

        // Coordinates are shifted down by SHIFT-2 (2 bits) so that the products in the line
        // equations stay within int range.
        int s = SHIFT - 2;

        int x1;
        int y1;
        int x2;
        int y2;
        if (isLeft) {
            // Outer edge of the previous segment = line 0
            x1 = outerLeftX >> s;
            y1 = outerLeftY >> s;
            x2 = outerRightX >> s;
            y2 = outerRightY >> s;
        } else {
            // Inner edge of the previous segment = line 0
            x1 = innerLeftX >> s;
            y1 = innerLeftY >> s;
            x2 = innerRightX >> s;
            y2 = innerRightY >> s;
        }

        // Candidate points
        int px1 = px >> s;
        int py1 = py >> s;
        int nx2 = nx >> s;
        int ny2 = ny >> s;

        // Line 0 through the previous edge
        a0 = y1 - y2;
        b0 = x2 - x1;
        int c0 = -(x1 * a0 + y1 * b0);

        // Do the candidate points lie on opposite sides of line 0?
        boolean sideOk = a0 * px1 + b0 * py1 + c0 > 0;
        boolean sameSide = (a0 * nx2 + b0 * ny2 + c0) > 0;
        if (sideOk == sameSide) {
            success = false;
        } // else accept

        if(success) {
            // Compute line 1 through the candidate points
            a1 = py1 - ny2;
            b1 = nx2 - px1;
            c1 = -(a1 * px1 + b1 * py1);

            // Does line 1 separate the ends of line 0?
            {
                sideOk = a1 * x1 + b1 * y1 + c1 > 0;
                sameSide = a1 * x2 + b1 * y2 + c1 > 0;
            }
            if (sideOk == sameSide) {
                success = false;
            } // else accept
        }
        if(success) {
            // Intersect line 0 and line 1
            long det = a0 * b1 - a1 * b0;
            // det is not zero here, because the straddle tests above rule out parallel lines. The
            // 2^30 reciprocal keeps the division exact enough, and the shift by 30-s returns the
            // result to full precision.
            long unity = 1 << 30;
            det = unity / det;
            sideX = (int) (det * (b0 * c1 - b1 * c0) + 0x8000L >> 30 - s);
            sideY = (int) (det * (a1 * c0 - a0 * c1) + 0x8000L >> 30 - s);
        }
        return success;
    }

    /**
     * Add the second point of a gesture and draw the start cap.
     * Returns false if the point is too close to the start point.
     */
    final boolean startAt(int x, int y) {
        // This resets the turn history so that the first corner of a stroke is not compared with
        // the previous stroke.
        lastTurnSign = 0;
        turnCount = 0;

        x = x << SUBPIXEL_SHIFT;
        y = y << SUBPIXEL_SHIFT;

        // Distance between the start point and this point
        {
            int ddx = x - prevX;
            int ddy = y - prevY;
            int segDist = (ddx * ddx >> 2) + (ddy * ddy >> 2);
            segDist = MathUtil.isqrtInt(segDist) << 1;
            lastDist = segDist;
        }

        // If far apart, create offset and draw edges
        if (lastDist >= FAR_RADIUS) {
            moveCount++;
            curY = y;
            curX = x;

            computeOffset(x - prevX, y - prevY, lastDist, true);

            // Start point's edge points
            outerLeftX = prevX + offsetX;
            outerLeftY = prevY + offsetY;
            innerLeftX = prevX - offsetX;
            innerLeftY = prevY - offsetY;

            // Split the start cap if the rasterizer asks for it
            boolean flat = canvas.needsSubdivide(outerLeftX, outerLeftY, innerLeftX, innerLeftY, CLOSE_THRESHOLD);
            if (flat) {
                // Rounded cap of three lines, reaching back by half the offset
                int halfPenX = -(offsetX / 2);
                int halfPenY  = -(offsetY / 2);

                int sx0 = prevX + halfPenX;
                int sy0 = prevY + halfPenY;

                sx0 -= halfPenY;
                sy0 += halfPenX;

                int ex1 = prevX - halfPenX;
                int ey1 = prevY - halfPenY;

                ex1 -= halfPenY;
                ey1 += halfPenX;

                canvas.drawSegment(outerLeftX, outerLeftY, ex1, ey1, 0x1300);
                canvas.drawSegment(innerLeftX, innerLeftY, sx0, sy0, 0x1200);
                canvas.drawSegment(ex1, ey1, sx0, sy0, 0x1300);
            } else {
                // single line
                canvas.drawSegment(outerLeftX, outerLeftY, innerLeftX, innerLeftY, 0x1300);
            }
        }

        // Too close: reject
        return lastDist >= FAR_RADIUS;
    }

    /**
     * Draw the finalized segment: outer line + inner line + end edges.
     */
    final void draw() {
        // lastDist is 0 or less only when no length has been recorded yet, and then there is no
        // outline to close.
        if (lastDist <= 0) {
            return;
        }
        canvas.drawSegment(outerLeftX, outerLeftY, outerRightX, outerRightY, 0x200);
        canvas.drawSegment(innerLeftX, innerLeftY, innerRightX, innerRightY, 0x300);

        boolean flat = canvas.needsSubdivide(outerRightX, outerRightY, innerRightX, innerRightY, CLOSE_THRESHOLD);
        if (flat) {
            int halfPenX = offsetX / 2;
            int halfPenY = offsetY / 2;
            int sx1 = curX + halfPenX;
            int sy1 = curY + halfPenY;

            sx1 -= halfPenY;
            sy1 += halfPenX;

            int ex1 = curX - halfPenX;
            int ey1 = curY - halfPenY;
            ex1 -= halfPenY;
            ey1 += halfPenX;

            canvas.drawSegment(outerRightX, outerRightY, sx1, sy1, 0x1200);
            canvas.drawSegment(innerRightX, innerRightY, ex1, ey1, 0x1300);
            canvas.drawSegment(sx1, sy1, ex1, ey1, 0x1200);
        } else {
            canvas.drawSegment(outerRightX, outerRightY, innerRightX, innerRightY, 0x1200);
        }
    }

    /**
     * Draw the open stroke end as a pointed tip.
     */
    final void drawPreview(int penWidth, int strapHalf, boolean pullBack) {
        if (lastDist <= 0) {
            return;
        }
        // Scale to fixed point.
        strapHalf <<= SHIFT;
        penWidth <<= SHIFT;

        canvas.drawSegment(outerLeftX, outerLeftY, outerRightX, outerRightY, 0x200);
        canvas.drawSegment(innerLeftX, innerLeftY, innerRightX, innerRightY, 0x300);

        int ddx = curX - prevX;
        int ddy = curY - prevY;

        // The tip reaches strapHalf (in fixed point) beyond the current point along the last
        // segment. When pullBack is set and the segment is mostly vertical, a further third of
        // strapHalf is added.
        int stretchedDist = lastDist + strapHalf;
        if(pullBack) {
            // Stretch further when the segment is mostly vertical
            int absDdx = ddx < 0 ? -ddx : ddx;
            int absDdy = ddy < 0 ? -ddy : ddy;
            if(absDdy > absDdx) {
                stretchedDist += strapHalf / 3;
            }
        }

        // Tip point along the segment direction.
        int tipX = prevX + stretchedDist * ddx / lastDist;
        int tipY = prevY + stretchedDist * ddy / lastDist;

        // This is half of the pen-width perpendicular, rounded up by one before the shift.
        int perpX = (ddy * penWidth / lastDist + 1) >> 1;
        int perpY = (-ddx * penWidth / lastDist + 1) >> 1;

        int leftX = curX + perpX;
        int leftY = curY + perpY;

        canvas.drawSegment(outerRightX, outerRightY, leftX, leftY, 0x200);
        canvas.drawSegment(leftX, leftY, tipX, tipY, 0x200);

        int rightX = curX - perpX;
        int rightY = curY - perpY;

        canvas.drawSegment(innerRightX, innerRightY, rightX, rightY, 0x300);
        canvas.drawSegment(rightX, rightY, tipX, tipY, 0x300);
    }
}
