/*
 * Turns vector outlines into anti-aliased pixels written straight into a SpriteBlender's pixel
 * array. Points arrive through lineTo, which routes them through a PathSmoother, or through
 * strokeTo. drawSegment turns each segment into edges: one-row horizontal runs go to edgePool and
 * sloped edges to activeEdges, and the rows touched are tracked in extentMin/extentMax. endFill,
 * endStroke or finish then draws the pooled runs with fillSpans and sweeps the sloped edges row by
 * row in sweepEdges, pairing them into spans for fillBetween, which uses advanceEdge for edges
 * that move several columns in a row. A begin/reset method must set the mode and canvas state
 * first, and resetStroke or startStroke must size the edge arrays, because the edge-adding code
 * reads their lengths.
 */
package unnamed;

/**
 * Anti-aliased polygon rasterizer and stroke renderer targeting a
 * {@link SpriteBlender}. Processes vector shapes through scanline rasterization
 * with sub-pixel precision, handling both filled polygons and line strokes.
 *
 * <p>The drawing lifecycle follows a state machine:
 * <ul>
 *   <li>{@code beginFill()} / {@code resetPath()} – initialises path mode;
 *       {@code lineTo(x, y, curved)} adds a vertex and
 *       {@code endFill()} / {@code endStroke(x, y)} rasterises the collected edges.</li>
 *   <li>{@code startStroke()} – initialises segment mode;
 *       {@code strokeTo(x, y)} adds a segment and
 *       {@code finish()} closes the outline and rasterises it.</li>
 * </ul>
 *
 * <p>Sub-pixel positions are stored shifted left by {@code PathSmoother.SHIFT}
 * bits, giving anti-aliased edges with fractional coverage.
 */
final class ScanlineRasterizer {

    /**
     * Horizontal pixel bounds; edge coverage and interior spans are clamped to the open interval
     * between clipMin and clipMax.
     */
    private int clipMin;
    private int clipMax;
    /**
     * Vertical bounds: pooled runs are kept only for rows strictly between bufferMin and
     * bufferMax, the sweep stops above bufferMin, and spans are filled only while scanRow <
     * bufferMax.
     */
    private int bufferMin;
    private int bufferMax;
    /**
     * Canvas width in sub-pixel units; half of it is the horizontal centre about which the
     * perspective projection scales x.
     */
    private int strokeWidth;
    private SpriteBlender canvas;
    private PathSmoother stroker;
    /**
     * Sloped edges for the row sweep, with edgeCount giving the used prefix; ensureCapacity always
     * leaves at least size + 1 slots, so sweepEdges has a spare slot for its sentinel.
     */
    private Edge[] activeEdges;
    /**
     * One-row horizontal runs, counted by poolCount and drawn by fillSpans; Edge objects in both
     * arrays are reused from shape to shape rather than reallocated.
     */
    private Edge[] edgePool;
    private int segmentCount;
    private int edgeCount;
    private int poolCount;
    /**
     * 1 selects path mode, where sweepEdges pairs edges by direction bits and horizontal runs of
     * any length are pooled; 0 selects stroke mode, with even-odd pairs and long horizontal
     * segments split into two sloped edges.
     */
    private int rasterMode;
    /**
     * Progress of the lineTo state machine: 0 before the first point, 1 after moveTo until the
     * smoother accepts a start, 2 once segments are being advanced.
     */
    private int strokeState;

    /** Perspective projection state. */
    private int perspectiveX;
    private int perspectiveY;
    private int perspectiveDepth;
    private int perspectiveZ;
    private boolean usePerspective;

    /**
     * Perspective flag that finish restores, since startStroke switches perspective off while an
     * outline is drawn.
     */
    private boolean savedPerspective;
    /**
     * When false, lineTo never asks the smoother for caps.
     */
    private boolean startCap = true;
    /**
     * Result of the last smoother call; false means the last point has not been accepted yet, and
     * endFill/endStroke resubmit it.
     */
    private boolean segmentReady = true;

    /** Whether a last point has been recorded. */
    private boolean hasPoint = false;
    private int lastX;
    int lastY;

    /**
     * Points accepted in the current strokeTo outline; closePath draws a closing segment only when
     * this exceeds 2.
     */
    private int pointCount;

    /**
     * First point of the current outline and the target of its closing segment.
     */
    private int startX;
    private int startY;

    /**
     * Lowest and highest pixel rows touched by drawSegment since the last reset; they start at
     * MAX_VALUE and -MAX_VALUE so that the first segment overwrites both.
     */
    private int extentMin;
    private int extentMax;
    /**
     * Row being swept; fillBetween and advanceEdge read it as the row they draw into.
     */
    private int scanRow;
    private Edge currentEdge;

    /**
     * Rounding bias and fixed-point shift shared with PathSmoother; coordinates passed to
     * drawSegment are in these sub-pixel units.
     */
    private static int SUBPIXEL_HALF = PathSmoother.STEP;
    private static int SUBPIXEL_SHIFT = PathSmoother.SHIFT;

    /**
     * Clip bounds are copied from the canvas here, so later changes to clipRight or clipBottom
     * have no effect. The edge arrays stay null until resetStroke or startStroke is called.
     */
    ScanlineRasterizer(SpriteBlender canvas) {
        this.canvas = canvas;
        clipMin = 0;
        clipMax = canvas.clipRight;
        bufferMin = 0;
        bufferMax = canvas.clipBottom;
        strokeWidth = (clipMax - clipMin) << SUBPIXEL_SHIFT;
        stroker = new PathSmoother(this);
        extentMin = Integer.MAX_VALUE;
        extentMax = -extentMin;
        strokeState = 0;
    }

    final void setUsePerspective(boolean flag) {
        this.usePerspective = flag;
    }

    /**
     * Converts all perspective parameters to sub-pixel units once, so drawSegment and
     * needsSubdivide can use them directly; enabling here also sets the saved flag, so finish does
     * not undo it.
     */
    final void setPerspective(int centerX, int centerY, int distance,
                              int offsetY, boolean enabled) {
        perspectiveX = centerX << SUBPIXEL_SHIFT;
        perspectiveY = centerY << SUBPIXEL_SHIFT;
        perspectiveDepth = distance << SUBPIXEL_SHIFT;
        perspectiveZ = offsetY << SUBPIXEL_SHIFT;
        savedPerspective = enabled;
        usePerspective = enabled;
    }

    /**
     * Allocates at least 41 active edges and 11 pooled runs, because ensureCapacity adds one slot,
     * and restarts the outline count; call this after construction or trimBuffers, before adding
     * points.
     */
    final void resetStroke() {
        ensureCapacity(40, false);
        ensureCapacity(10, true);
        pointCount = 0;
    }

    /**
     * Drops oversized edge arrays but keeps small ones; after a drop, resetStroke or startStroke
     * must run before any edges are added, because addEdge and drawSegment read the array lengths.
     */
    final void trimBuffers() {
        if (activeEdges != null && activeEdges.length > 80)
            activeEdges = null;
        if (edgePool != null && edgePool.length > 40)
            edgePool = null;
        poolCount = 0;
        edgeCount = 0;
    }

    /**
     * Sets path mode and the canvas colour state for a fill. spriteWidth, the interior colour,
     * gets bit 0x4000000 ORed in. A shadowColor of -16777216 (0xFF000000) leaves opaque false, so
     * edges blend toward spriteWidth; any other value becomes spriteHeight, the edge colour.
     * phaseX 0 makes fillBetween overwrite the interior instead of blending it, and setting phaseY
     * to -16777216 turns off the dotted overlay.
     */
    final void beginFill(int scale, int color, int shadowColor) {
        rasterMode = 1;
        segmentReady = true;
        hasPoint = false;
        strokeState = 0;
        poolCount = 0;
        edgeCount = 0;
        stroker.moveCount = -1;
        stroker.setScale(scale);
        canvas.phaseY = -16777216;
        canvas.spriteWidth = (color & 0xffffff) | 0x4000000;
        if (shadowColor == -16777216) {
            canvas.opaque = false;
        } else {
            canvas.opaque = true;
            canvas.spriteHeight = shadowColor & 0xffffff;
        }
        canvas.phaseX = 0;
        // The palette is the source block that fillBetween copies with System.arraycopy when it
        // fills interior spans of four or more pixels.
        for (int i = 0; i < 64; i++)
            canvas.palette[i] = canvas.spriteWidth;
        canvas.setShadowMode(true, true);
    }

    /**
     * Does the same canvas setup for stroke mode, with two differences: spriteWidth carries no
     * extra bit, and phaseX takes thickness. A positive thickness makes fillBetween blend
     * spriteWidth over the existing interior pixels with weight thickness/256 instead of
     * overwriting them. Unlike beginFill, it leaves the smoother untouched.
     */
    final void beginStroke(int color, int shadowColor, int thickness) {
        rasterMode = 0;
        segmentReady = true;
        hasPoint = false;
        strokeState = 0;
        poolCount = 0;
        edgeCount = 0;
        canvas.phaseY = -16777216;
        canvas.spriteWidth = color & 0xffffff;
        if (shadowColor == -16777216) {
            canvas.opaque = false;
        } else {
            canvas.opaque = true;
            canvas.spriteHeight = shadowColor & 0xffffff;
        }
        canvas.phaseX = thickness;
        for (int i = 0; i < 64; i++)
            canvas.palette[i] = canvas.spriteWidth;
        canvas.setShadowMode(false, false);
    }

    final void flush(boolean bottomOnly) {
        canvas.setShadowMode(true, false);
    }

    /**
     * Returns true unless a point is recorded and equals (x, y), so callers can skip duplicates
     * the same way lineTo does.
     */
    final boolean isNewPoint(int x, int y) {
        if (hasPoint) {
            if (x != lastX || y != lastY)
                return true;
            return false;
        }
        return true;
    }

    /**
     * Starts a path without touching the canvas colours, unlike beginFill; enableCap decides
     * whether curved points may request caps.
     */
    final void resetPath(boolean enableCap) {
        rasterMode = 1;
        startCap = enableCap;
        segmentCount = 0;
        poolCount = 0;
        edgeCount = 0;
        segmentReady = true;
        hasPoint = false;
        stroker.moveCount = -1;
        strokeState = 0;
        pointCount = 0;
    }

    /**
     * Feeds one point to the smoother state machine; an exact repeat of the previous point is
     * dropped before any state changes.
     */
    final void lineTo(int x, int y, boolean curved) {
        if (hasPoint && x == lastX && y == lastY)
            return;

        boolean drawCap = curved && startCap;
        // State 0 only positions the smoother. State 1 retries startAt with each new point until
        // it returns true. State 2 advances, and a false result is remembered so the end call can
        // resubmit the last point.
        switch (strokeState) {
            case 0:
                stroker.moveTo(x, y);
                strokeState = 1;
                segmentReady = true;
                break;
            case 1:
                segmentReady = stroker.startAt(x, y);
                if (segmentReady) {
                    strokeState = 2;
                }
                break;
            default:
                segmentReady = stroker.advanceTo(x, y, drawCap);
                break;
        }
        // The point is recorded even when the smoother rejected it, so that endFill/endStroke
        // resubmit this position.
        lastX = x;
        lastY = y;
        hasPoint = true;
    }

    /**
     * Completes a path fill in this order: resubmit an unaccepted last point with caps forced on,
     * let the smoother draw if it reached state 2 with a positive moveCount, draw pooled runs,
     * then run the sorted sweep. Every branch ends by clearing the counters and the extent, so the
     * next shape starts empty; in stroke mode the method only clears.
     */
    final void endFill() {
        if (rasterMode == 1) {
            if (strokeState > 0 && !segmentReady) {
                if (strokeState > 1) {
                    segmentReady = stroker.advanceTo(lastX, lastY, true);
                } else {
                    segmentReady = stroker.startAt(lastX, lastY);
                    if (segmentReady) {
                        strokeState = 2;
                    }
                }
            }
            if (strokeState == 2 && stroker.moveCount > 0) {
                stroker.draw();
                // Discards the collected edges when their rows lie wholly outside 0..bufferMax.
                if (extentMin > bufferMax || extentMax < 0) {
                    poolCount = 0;
                    edgeCount = 0;
                }
            } else {
                poolCount = 0;
                edgeCount = 0;
            }

            // A single pooled run is enough to draw, but the sweep needs at least two edges to
            // form a span.
            if (poolCount > 0)
                fillSpans();
            if (edgeCount > 1)
                sweepEdges();
        }
        poolCount = 0;
        edgeCount = 0;
        hasPoint = false;
        segmentReady = true;
        strokeState = 0;
        stroker.moveCount = -1;
        extentMin = Integer.MAX_VALUE;
        extentMax = -extentMin;
    }

    /**
     * Follows the same sequence as endFill, but the smoother draws through drawPreview with (x, y)
     * and the current perspective flag instead of draw.
     */
    final void endStroke(int x, int y) {
        if (rasterMode == 1) {
            if (strokeState > 0 && !segmentReady) {
                if (strokeState > 1) {
                    segmentReady = stroker.advanceTo(lastX, lastY, true);
                } else {
                    segmentReady = stroker.startAt(lastX, lastY);
                    if (segmentReady) {
                        strokeState = 2;
                    }
                }
            }
            if (strokeState == 2 && stroker.moveCount > 0) {
                stroker.drawPreview(x, y, usePerspective);
                if (extentMin > bufferMax || extentMax < 0) {
                    poolCount = 0;
                    edgeCount = 0;
                }
            } else {
                poolCount = 0;
                edgeCount = 0;
            }

            if (poolCount > 0)
                fillSpans();
            if (edgeCount > 1)
                sweepEdges();
        }
        poolCount = 0;
        edgeCount = 0;
        hasPoint = false;
        segmentReady = true;
        strokeState = 0;
        stroker.moveCount = -1;
        extentMin = Integer.MAX_VALUE;
        extentMax = -extentMin;
    }

    /**
     * Starts stroke mode with at least 41 active edge slots, switches perspective off and saves
     * its flag for finish. Only activeEdges is grown here, so edgePool must already be sized,
     * because short horizontal segments are pooled.
     */
    final void startStroke(int capacity, boolean enableShadow) {
        rasterMode = 0;
        if (capacity < 40) {
            capacity = 40;
        }
        ensureCapacity(capacity, false);
        hasPoint = false;
        strokeState = 0;
        segmentCount = 0;
        poolCount = 0;
        edgeCount = 0;
        extentMin = Integer.MAX_VALUE;
        canvas.setShadowMode(false, false);
        savedPerspective = usePerspective;
        usePerspective = false;
        pointCount = 0;
    }

    /**
     * Does nothing outside stroke mode. The first point of an outline only records the start. Each
     * later point adds a segment from the last point when the squared pixel distance exceeds 4: a
     * step of (2, 0) gives 4 and is dropped, while (2, 1) gives 5 and is drawn. A dropped point
     * leaves lastX/lastY unchanged, so small steps add up until one is long enough.
     */
    final void strokeTo(int x, int y) {
        if (rasterMode != 0)
            return;

        if (pointCount <= 0) {
            if (pointCount > 2)
                closePath();
            pointCount = 1;
            startX = x;
            lastX = x;
            startY = y;
            lastY = y;
            strokeState = 2;
            hasPoint = true;
        } else {
            int dx = x - lastX;
            int dy = y - lastY;
            if (dx * dx + dy * dy > 4) {
                // Flags 256 (0x100) carry no direction bits and no 0x1000 or 0x2000 bits, so
                // stroke edges get no winding bits and are paired purely by their order.
                boolean success = drawSegment(
                        lastX << SUBPIXEL_SHIFT, lastY << SUBPIXEL_SHIFT,
                        x << SUBPIXEL_SHIFT, y << SUBPIXEL_SHIFT, 256);
                if (success) {
                    pointCount++;
                    lastX = x;
                    lastY = y;
                }
            }
        }
        hasPoint = true;
    }

    /**
     * Draws the closing segment back to the outline start when at least three points were accepted
     * and the end is not already at the start, then resets so the next strokeTo begins a new
     * outline.
     */
    private void closePath() {
        if (rasterMode == 0 && pointCount > 2
                && (lastX != startX || lastY != startY)) {
            drawSegment(
                    lastX << SUBPIXEL_SHIFT, lastY << SUBPIXEL_SHIFT,
                    startX << SUBPIXEL_SHIFT, startY << SUBPIXEL_SHIFT, 256);
        }
        hasPoint = false;
        strokeState = 1;
        pointCount = 0;
    }

    /**
     * Closes the current outline, sweeps the stroke edges, draws pooled runs only if sloped edges
     * exist too, and restores the perspective flag saved by startStroke. The order is the reverse
     * of endFill's; both passes test existing pixel bits before writing, so swapping them can
     * change which pixels get written.
     */
    final void finish() {
        closePath();

        if (edgeCount > 1)
            sweepEdges();
        if (poolCount > 0 && edgeCount > 0)
            fillSpans();

        poolCount = 0;
        edgeCount = 0;
        strokeState = 0;
        usePerspective = savedPerspective;
    }

    /**
     * Compares the squared pixel length of a sub-pixel segment with tolerance; a 10-pixel
     * horizontal span gives 100, so it is split for tolerance 64. With perspective on, a split is
     * kept only if the projected endpoints are also more than tolerance apart. The projection is
     * the same as drawSegment's, and a zero divisor throws ArithmeticException.
     */
    final boolean needsSubdivide(int x0, int y0, int x1, int y1, int tolerance) {
        boolean subdivide = false;
        // The arithmetic shift floors each delta to whole pixels before squaring, which keeps the
        // product small.
        int dx = (x1 - x0) >> SUBPIXEL_SHIFT;
        int dy = (y1 - y0) >> SUBPIXEL_SHIFT;
        int dist = dx * dx + dy * dy;
        int threshold = tolerance;
        if (dist > threshold) {
            subdivide = true;
        }
        if (subdivide && usePerspective) {
            int halfWidth = strokeWidth >> 1;
            int centerX = perspectiveX;
            int adjX0 = x0 - halfWidth;
            int adjX1 = x1 - halfWidth;
            int relY0 = y0 - centerX;
            int relY1 = y1 - centerX;
            int zOffset = perspectiveZ;
            int invDepth0 = perspectiveDepth - relY0;
            int projX0 = halfWidth + (perspectiveDepth * adjX0) / invDepth0;
            int projY0 = zOffset + (perspectiveDepth * perspectiveY) / invDepth0;
            int invDepth1 = perspectiveDepth - relY1;
            int projX1 = halfWidth + (perspectiveDepth * adjX1) / invDepth1;
            int projY1 = zOffset + (perspectiveDepth * perspectiveY) / invDepth1;
            dx = (projX1 - projX0) >> SUBPIXEL_SHIFT;
            dy = (projY1 - projY0) >> SUBPIXEL_SHIFT;
            dist = dx * dx + dy * dy;
            if (dist <= tolerance) {
                subdivide = false;
            }
        }
        return subdivide;
    }

    /**
     * Turns one sub-pixel segment into edges: optional perspective projection, rounding to pixels,
     * extent tracking, and then one of three outcomes: a pooled one-row run, two sloped edges
     * under a long horizontal stroke segment, or a single sloped edge. It returns false, adding
     * nothing, only for a zero-length horizontal segment or a horizontal one carrying flag 0x2000.
     * Afterwards currentEdge is the last edge created, or null if none was.
     */
    final boolean drawSegment(int x0, int y0, int x1, int y1, int flags) {
        int curX0 = x0, curY0 = y0;
        int curX1 = x1, curY1 = y1;
        currentEdge = null;

        // x is scaled about half the canvas width by perspectiveDepth / (perspectiveDepth - (y -
        // perspectiveX)), and y becomes perspectiveZ plus perspectiveDepth * perspectiveY over the
        // same divisor, so the new y depends only on the old y.
        if (usePerspective) {
            int halfWidth = strokeWidth >> 1;
            int centerX = perspectiveX;
            int adjX0 = curX0 - halfWidth;
            int adjX1 = curX1 - halfWidth;
            int relY0 = curY0 - centerX;
            int relY1 = curY1 - centerX;
            int zOffset = perspectiveZ;
            int invDepth0 = perspectiveDepth - relY0;
            curX0 = halfWidth + (perspectiveDepth * adjX0) / invDepth0;
            curY0 = zOffset + (perspectiveDepth * perspectiveY) / invDepth0;
            int invDepth1 = perspectiveDepth - relY1;
            curX1 = halfWidth + (perspectiveDepth * adjX1) / invDepth1;
            curY1 = zOffset + (perspectiveDepth * perspectiveY) / invDepth1;
        }

        // Adding SUBPIXEL_HALF before the shift rounds positions instead of truncating them.
        int pixX0 = (curX0 + SUBPIXEL_HALF) >> SUBPIXEL_SHIFT;
        int pixX1 = (curX1 + SUBPIXEL_HALF) >> SUBPIXEL_SHIFT;
        int pixY0 = (curY0 + SUBPIXEL_HALF) >> SUBPIXEL_SHIFT;
        int pixY1 = (curY1 + SUBPIXEL_HALF) >> SUBPIXEL_SHIFT;
        int deltaY = pixY1 - pixY0;
        int deltaX = pixX1 - pixX0;

        // A segment whose y increases widens the extent by its own rows; otherwise extentMin can
        // drop to pixY1 - 1, one row beyond the segment's lower end.
        if (deltaY > 0) {
            if (pixY0 <= extentMin)
                extentMin = pixY0;
            if (pixY1 > extentMax)
                extentMax = pixY1;
        } else {
            if (pixY1 <= extentMin)
                extentMin = pixY1 - 1;
            if (pixY0 > extentMax)
                extentMax = pixY0;
        }

        if (deltaY == 0) {
            if (deltaX == 0 || (flags & 0x2000) != 0) {
                return false;
            }
            // In stroke mode, a horizontal segment longer than 3 pixels becomes two sloped edges
            // running from its ends to (midX, pixY1 + 1), one row further, so the row sweep covers
            // it.
            int midX = pixX0 + (deltaX >> 1);
            if (rasterMode != 0 || deltaX <= 3 && deltaX >= -3) {
                // The parameters are reused as locals here: x0 and x1 hold the swapped ends, and
                // flags holds the row.
                int edgeFlags = flags;
                x0 = pixX1;
                x1 = pixX0;
                flags = pixY0;
                if (flags < bufferMax && flags > bufferMin) {
                    int poolSize = edgePool.length;
                    int dirFlags;
                    // Direction field 0x300 or 0x200 gives bit 1 or 2 depending on which way the
                    // run goes, and 0x1000 adds bit 4, which fillSpans turns into the shadowBottom
                    // variant.
                    if ((edgeFlags & 0xf00) == 768) {
                        dirFlags = x0 < x1 ? 1 : 2;
                    } else if ((edgeFlags & 0xf00) == 512) {
                        dirFlags = x0 < x1 ? 2 : 1;
                    } else {
                        dirFlags = 0;
                    }
                    if ((edgeFlags & 0x1000) != 0) {
                        dirFlags |= 4;
                    }
                    // Orders the ends so that init receives the smaller x first; a full pool grows
                    // by four.
                    if (x1 > x0) {
                        int tmp = x1;
                        x1 = x0;
                        x0 = tmp;
                    }
                    if (x0 >= x1) {
                        if (poolCount >= poolSize) {
                            ensureCapacity(poolCount + 4, true);
                        }
                        currentEdge = edgePool[poolCount++];
                        currentEdge.init(x1, flags, x0, flags);
                        currentEdge.flags = edgeFlags |= dirFlags;
                    }
                }
            } else {
                addEdge(pixX0, pixY0, midX, pixY1 + 1, flags);
                addEdge(pixX1, pixY1, midX, pixY1 + 1, flags);
            }
        } else {
            addEdge(pixX0, pixY0, pixX1, pixY1, flags);
        }

        return true;
    }

    /**
     * Appends a sloped edge, growing activeEdges by at least 16 slots when it is full. Flag 0x2000
     * marks the edge with 8192 and leaves it out of segmentCount; otherwise 0x1000 adds bit 4.
     * Direction field 0x200 gives bit 1 when y decreases and bit 2 otherwise, and 0x300 does the
     * reverse. sweepEdges uses these bits to pair edges in path mode. The raw 0xf00 field is also
     * kept in the stored flags.
     */
    private final void addEdge(int x0, int y0, int x1, int y1, int flags) {
        int edgeFlags = 0;
        if ((flags & 0x2000) != 0) {
            edgeFlags |= 8192;
        } else {
            segmentCount++;
            if ((flags & 0x1000) != 0) {
                edgeFlags |= 4;
            }
        }

        int dirFlags;
        if ((dirFlags = flags & 0xf00) == 512) {
            edgeFlags |= y1 < y0 ? 1 : 2;
        } else if (dirFlags == 768) {
            edgeFlags |= y1 < y0 ? 2 : 1;
        }

        int capacity = activeEdges.length;
        if (edgeCount >= capacity) {
            ensureCapacity(edgeCount + 16, false);
        }

        currentEdge = activeEdges[edgeCount++];
        currentEdge.init(x0, y0, x1, y1);
        currentEdge.flags = edgeFlags |= dirFlags;
    }

    /**
     * Makes index size valid in the chosen array. When it grows an array, existing Edge objects
     * are copied over and new ones fill every slot from the old length up to size, so no slot is
     * left null. For example, from null with size 40 the result holds 41 edges, indices 0 to 40.
     */
    private final void ensureCapacity(int size, boolean usePool) {
        Edge[] array = usePool ? edgePool : activeEdges;
        if (array == null || array.length <= size) {
            Edge[] newArray = new Edge[size + 1];
            int startIdx = 0;
            if (array != null) {
                startIdx = array.length;
                System.arraycopy(array, 0, newArray, 0, startIdx);
            }
            // The post-increment test stops the loop right after index size is filled.
            while (true) {
                newArray[startIdx] = new Edge(this);
                if (startIdx++ == size) {
                    break;
                }
            }
            array = newArray;
        }
        if (usePool) {
            edgePool = array;
        } else {
            activeEdges = array;
        }
    }

    /**
     * Draws each pooled horizontal run as one row of blended pixels. Runs on rows below 2 or above
     * clipBottom - 2 are skipped, x is clamped to 1..clipRight-1, and a run must span more than
     * one column after clamping. Pixels that match the filter mask are left alone; all others get
     * the fill colour at a fixed gamma-table weight.
     */
    private final void fillSpans() {
        for (int i = 0; i < poolCount; i++) {
            Edge edge = edgePool[i];
            int edgeFlags = edge.flags;
            int scanY = edge.yTop;
            int drawFlags = 0;
            if ((edgeFlags & 0x1) != 0) {
                drawFlags = 16;
            } else if ((edgeFlags & 0x2) != 0) {
                drawFlags = 32;
            }
            if ((edgeFlags & 0x4) != 0) {
                drawFlags |= 256;
            }
            SpriteBlender pg = canvas;
            int startX = edge.xStart;
            int endX = edge.xEnd;
            int colorTableStart = 177;
            if (scanY - 1 > 0 && scanY + 1 < pg.clipBottom) {
                if (startX <= 0) {
                    startX = 1;
                }
                if (endX >= pg.clipRight) {
                    endX = pg.clipRight - 1;
                }
                if (endX > startX) {
                    int fillColor;
                    if (pg.opaque) {
                        fillColor = pg.spriteHeight;
                    } else {
                        fillColor = pg.spriteWidth;
                    }
                    int pixelIdx = scanY * pg.stride + startX;
                    int filterMask;
                    int alphaShift;
                    if ((drawFlags & 256) == 0) {
                        filterMask = pg.shadowTop | pg.shadowMid;
                        alphaShift = 0x1000000;
                    } else {
                        filterMask = pg.shadowBottom;
                        alphaShift = 0;
                    }
                    // Direction bit 1 (drawFlags 16) moves the run to the previous row, and bit 2
                    // keeps it in place. With neither bit, the run moves up only if the pixel
                    // after the start has bit 0x2000000 set.
                    if ((drawFlags & 240) == 0) {
                        if ((pg.pixels[pixelIdx + 1] & 0x2000000) != 0)
                            pixelIdx -= pg.stride;
                    } else if ((drawFlags & 240) == 16) {
                        pixelIdx -= pg.stride;
                    }
                    for (int px = startX; px <= endX; px++) {
                        int colorMask = 255;
                        int dstColor = pg.pixels[pixelIdx];
                        if ((dstColor & filterMask) == 0) {
                            int alpha;
                            if (pg.hasAlpha) {
                                alpha = 255 - pg.gammaTable[78];
                            } else {
                                alpha = pg.gammaTable[colorTableStart];
                            }
                            int invAlpha = 255 - alpha;
                            // Each channel becomes (alpha * fill + (255 - alpha) * dst) >> 8; for
                            // example alpha 255, fill 200 and dst 0 give 199. The top byte is
                            // replaced by alphaShift rather than kept.
                            pg.pixels[pixelIdx] = alphaShift
                                    | ((alpha * (colorMask & fillColor >> 16) + invAlpha * (colorMask & dstColor >> 16)) >> 8) << 16
                                    | ((alpha * (colorMask & fillColor >> 8) + invAlpha * (colorMask & dstColor >> 8)) >> 8) << 8
                                    | (alpha * (colorMask & fillColor) + invAlpha * (colorMask & dstColor)) >> 8;
                        }
                        pixelIdx++;
                    }
                }
            }
        }
    }

    /**
     * Sorts the edges, links them into a list ending in a sentinel, then walks rows from the
     * largest yTop - 1 down to extentMin, which is raised to at least bufferMin + 1. An edge is
     * active on rows where yBottom <= scanRow < yTop. head marks the first edge not yet started
     * and tail the first still-active edge; the list between them is pruned and stepped each row.
     * Active edges are then reordered by crossX and slope and paired into spans for fillBetween.
     */
    private final void sweepEdges() {
        // The slot after the last edge becomes the sentinel, so that slot must exist.
        if (edgeCount == activeEdges.length) {
            ensureCapacity(edgeCount + 1, false);
        }

        int edgeTotal = edgeCount;

        // Selection sort edges by top row, then by bottom row, both descending
        for (int i = 0; i < edgeTotal - 1; i++) {
            int minIdx = i;
            for (int j = i + 1; j < edgeTotal; j++) {
                Edge ei = activeEdges[minIdx];
                Edge ej = activeEdges[j];
                if (ej.yTop > ei.yTop) {
                    minIdx = j;
                } else if (ej.yTop == ei.yTop && ej.yBottom > ei.yBottom) {
                    minIdx = j;
                }
            }
            if (i != minIdx) {
                Edge tmp = activeEdges[i];
                activeEdges[i] = activeEdges[minIdx];
                activeEdges[minIdx] = tmp;
            }
        }

        // The sentinel's rows of -32767 stop both the head scan and the tail scan, because scanRow
        // never drops below extentMin, which is above bufferMin.
        Edge sentinel = activeEdges[edgeTotal];
        sentinel.next = null;
        sentinel.flags = 0;
        sentinel.prevX = -1;
        sentinel.curX = -1;
        sentinel.yBottom = -32767;
        sentinel.yTop = -32767;

        for (int i = 0; i < edgeTotal; i++) {
            activeEdges[i].next = activeEdges[i + 1];
        }

        Edge activeHead = activeEdges[0];
        Edge head = activeHead;
        Edge tail = activeHead;

        if (extentMin <= bufferMin) {
            extentMin = 1 + bufferMin;
        }

        scanRow = activeHead.yTop - 1;
        while (scanRow >= extentMin) {
            // Advance head past edges that have already started
            while (head.yTop > scanRow) {
                head = head.next;
            }
            // Advance tail past edges that have ended
            while (tail.yBottom > scanRow) {
                tail = tail.next;
            }

            // When tail equals head, no edge is active on this row and nothing is drawn.
            if (tail != head) {
                // Remove edges from active chain that have ended
                Edge p1 = null;
                Edge p2 = tail;
                while (p2 != head) {
                    if (p2.yBottom <= scanRow) {
                        if (p1 != null) {
                            p1.next = p2;
                        }
                        p1 = p2;
                    }
                    p2 = p2.next;
                }
                if (p1 != null) {
                    p1.next = head;
                }

                p2 = tail;

                // Advance each active edge to current scanline
                while (p2 != head) {
                    // Keeps the previous x and error, which fillBetween and advanceEdge use as the
                    // other end of this row's coverage.
                    p2.prevX = p2.curX;
                    p2.prevErr = p2.error;
                    // Kind 2 moves at most one pixel per row, using error as a decision variable;
                    // crossX takes the larger of the old and new x.
                    if (p2.kind == 2) {
                        if (p2.error >= 0) {
                            p2.error += p2.base;
                            p2.curX += p2.dir;
                        } else {
                            p2.error += p2.step;
                        }
                        p2.crossX = p2.dir < 0 ? p2.prevX : p2.curX;
                    } else {
                        // Other kinds step one pixel, plus one more for each step added to make
                        // the error non-negative, so a shallow edge can move several columns per
                        // row. On its last row x snaps to one past xEnd or xStart, and crossX is
                        // (old x + new x - dir) >> 1. Results are stored as short, so x and error
                        // must stay within 16-bit range.
                        int errAcc = p2.error;
                        int stepSize = p2.step;
                        int newX = p2.curX;
                        int oldX = newX;
                        if (p2.dir > 0) {
                            while (errAcc < 0) {
                                errAcc += stepSize;
                                newX++;
                            }
                            newX++;
                            if (p2.yBottom == scanRow) {
                                newX = p2.xEnd + 1;
                            }
                        } else {
                            while (errAcc < 0) {
                                errAcc += stepSize;
                                newX--;
                            }
                            newX--;
                            if (p2.yBottom == scanRow) {
                                newX = p2.xStart - 1;
                            }
                        }
                        p2.error = (short)(errAcc + p2.base);
                        p2.curX = (short)newX;
                        p2.crossX = (short)(oldX + newX - p2.dir >> 1);
                    }
                    p2 = p2.next;
                }

                // With exactly two active edges, they are ordered by crossX with ties broken by
                // slope, relinked so tail is the left one, and one span is filled.
                if (tail.next != head) {
                    if (tail.next.next == head) {
                        int needSwap = 0;
                        Edge first = tail;
                        Edge second = tail.next;
                        if (second.crossX < first.crossX) {
                            needSwap = 1;
                        } else if (second.crossX == first.crossX && second.slope < first.slope) {
                            needSwap = 1;
                        }
                        if (needSwap != 0) {
                            first = second;
                            second = tail;
                            tail.next = tail.next.next;
                            tail = first;
                            first.next = second;
                            head = second.next;
                        }
                        if (scanRow < bufferMax) {
                            fillBetween(first, second);
                        }
                    } else {
                        // Bubble sort crossed edges
                        int swapped = 1;
                        // Passes repeat until none swaps, ordering by crossX and then slope;
                        // newHead tracks the first edge, because the old first edge may be swapped
                        // away.
                        Edge newHead = tail;
                        while (swapped != 0) {
                            swapped = 0;
                            Edge prevEdge = newHead;
                            Edge edge = newHead;
                            Edge nextEdge = newHead.next;
                            while (nextEdge != head) {
                                Edge afterNext = nextEdge.next;
                                boolean swap = false;
                                if (nextEdge.crossX < edge.crossX) {
                                    swap = true;
                                } else if (nextEdge.crossX == edge.crossX && nextEdge.slope < edge.slope) {
                                    swap = true;
                                }
                                if (swap) {
                                    if (newHead == edge) {
                                        newHead = nextEdge;
                                    } else {
                                        prevEdge.next = nextEdge;
                                    }
                                    edge.next = nextEdge.next;
                                    nextEdge.next = edge;
                                    swapped = 1;
                                    prevEdge = nextEdge;
                                    nextEdge = afterNext;
                                } else {
                                    prevEdge = edge;
                                    edge = nextEdge;
                                    nextEdge = afterNext;
                                }
                            }
                        }
                        tail = newHead;

                        // Stroke mode uses even-odd pairing: the first edge with the second, the
                        // third with the fourth, and an odd last edge stays unpaired.
                        if (rasterMode == 0) {
                            for (Edge mark = tail;
                                    mark != head && mark.next != head;
                                    mark = mark.next.next) {
                                if (scanRow < bufferMax) {
                                    fillBetween(mark, mark.next);
                                }
                            }
                        } else {
                            // Path mode starts from each left edge. Later edges with the same
                            // direction bits raise depth, and others lower it; the first differing
                            // edge met at depth 0, or the last active edge, closes the span. For
                            // example, bits 1,1,2,2 give one span from the first edge to the
                            // fourth. The next span starts at the edge after the closing one.
                            Edge following;
                            for (Edge mark = tail; mark != null; mark = following) {
                                int depth = 0;
                                following = mark.next;
                                Edge left = mark;
                                int flags = mark.flags & 0x3;
                                Edge right = null;
                                while (right == null && following != null && following != head) {
                                    Edge candidate = following;
                                    following = following.next == head ? null : following.next;
                                    int rFlags = candidate.flags & 0x3;
                                    if (following != null) {
                                        if (rFlags == flags) {
                                            depth++;
                                        } else if (depth > 0) {
                                            depth--;
                                        } else {
                                            right = candidate;
                                        }
                                    } else {
                                        right = candidate;
                                    }
                                    if (right != null && scanRow < bufferMax) {
                                        fillBetween(left, right);
                                    }
                                }
                                // Stops the outer loop when only one edge would remain before
                                // head, because a single edge cannot start a span.
                                if (following != null && following.next == head) {
                                    following = null;
                                }
                            }
                        }
                    }
                }
            }
            scanRow--;
        }
    }

    /**
     * Draws one row's span between a left and a right edge at scanRow: boundary pixels with
     * fractional coverage, their outside neighbours with the swapped weight, then the interior. A
     * kind 2 edge gets a single boundary pixel whose coverage, on a 0..255 scale, comes from its
     * error. Other kinds call advanceEdge, which draws the multi-column boundary itself and
     * returns the column beside the interior. Each side is packed as type bits (64 left, 128
     * right, plus 256 from edge bit 4) with coverage in bits 16 to 23.
     */
    private final void fillBetween(Edge left, Edge right) {
        int leftEntry = 0;
        int rightEntry = 0;

        // Each bound is the interior-facing end of that edge's own x range in this row; in path
        // mode advanceEdge clamps its coverage run to one column beyond it.
        int rightBound = right.dir < 0 ? right.curX : right.prevX;
        int leftBound = left.dir < 0 ? left.prevX : left.curX;

        // Compute left edge coverage
        Edge e = left;
        int leftX;
        if (e.kind == 2) {
            leftX = e.curX;
            int denom = e.step - e.base + e.extra;
            int coverage;
            if (e.dir > 0) {
                coverage = ((e.error - e.base) << 8) / denom;
            } else if (e.dir < 0) {
                leftX = e.prevX;
                coverage = ((e.step - e.prevErr) << 8) / denom;
            } else {
                // An edge with dir 0 gets a fixed coverage of 121.
                coverage = 121;
            }
            int edgeType = (e.flags & 4) != 0 ? 320 : 64;
            leftEntry = edgeType | (coverage << 16);
        } else {
            leftX = advanceEdge(e, leftBound + 1, true);
        }

        // Compute right edge coverage
        e = right;
        int rightX;
        if (e.kind == 2) {
            rightX = e.curX;
            int denom = e.step - e.base + e.extra;
            int coverage;
            if (e.dir > 0) {
                rightX = e.prevX;
                coverage = ((e.step - e.prevErr) << 8) / denom;
            } else if (e.dir < 0) {
                coverage = ((e.error - e.base) << 8) / denom;
            } else {
                coverage = 121;
            }
            int edgeType = (e.flags & 4) != 0 ? 384 : 128;
            rightEntry = edgeType | (coverage << 16);
        } else {
            rightX = advanceEdge(e, rightBound - 1, false);
        }

        // A boundary at or beyond the clip columns drops that side's coverage pixel; the interior
        // is still clamped and drawn.
        if (leftX <= clipMin || leftX >= clipMax)
            leftEntry = 0;
        if (rightX <= clipMin || rightX >= clipMax)
            rightEntry = 0;

        if ((leftEntry | rightEntry) != 0) {
            // Crossing edges collapse onto one column, which makes the interior below empty.
            if (leftX > rightX) {
                rightX = leftX;
            }

            SpriteBlender pg = canvas;
            int scanY = scanRow;
            int rightEdgeX = rightX;
            int rightEntryCopy = rightEntry;
            int leftEdgeX = leftX;
            int leftEntryCopy = leftEntry;
            int maxX = pg.clipRight - 1;
            int bgColor = pg.spriteWidth;
            int fillColor;

            if (pg.opaque) {
                fillColor = pg.spriteHeight;
            } else {
                fillColor = pg.spriteWidth;
            }

            // The left side (1) is drawn first, then the right side (0).
            for (int side = 1; side >= 0; side--) {
                int color = 0;
                int xPos;
                boolean drawOutside = false;
                if (side == 0) {
                    color = rightEntryCopy;
                    xPos = rightEdgeX;
                    // Near the canvas border the neighbour write is skipped.
                    if (rightEdgeX >= maxX)
                        drawOutside = true;
                } else {
                    color = leftEntryCopy;
                    xPos = leftEdgeX;
                    if (leftEdgeX <= 1)
                        drawOutside = true;
                }

                int sideType;
                if ((sideType = color & 0xf0) != 0) {
                    int filterMask;
                    int alphaMask;
                    if ((color & 0x100) == 0) {
                        filterMask = pg.shadowTop;
                        alphaMask = 0x6000000;
                    } else {
                        filterMask = pg.shadowBottom;
                        alphaMask = 0x2000000;
                    }

                    int alpha1 = 255;
                    int pixelIdx = scanY * pg.stride + xPos;
                    int dstColor = pg.pixels[pixelIdx];
                    int srcBlend;
                    // A pixel that matches the filter mask keeps its own colour as the blend
                    // source, and with bit 0x100 set it is skipped entirely.
                    if ((dstColor & filterMask) == 0) {
                        srcBlend = fillColor;
                    } else {
                        if ((color & 0x100) != 0)
                            continue;
                        srcBlend = dstColor;
                    }
                    int coverage = color >> 16 & 0xff;
                    // The neighbour lies right of a right boundary and left of a left one, on the
                    // outside of the span.
                    int adjacentOffset = sideType == 128 ? 1 : -1;
                    int alpha;
                    // Coverage is passed through the gamma table; the neighbour write uses the
                    // other of the two formulas, blending its own colour against the fill colour.
                    if (pg.hasAlpha) {
                        alpha = 255 - pg.gammaTable[255 - coverage];
                    } else {
                        alpha = coverage + pg.gammaTable[coverage] >> 1;
                    }
                    int invAlpha = 255 - alpha;
                    pg.pixels[pixelIdx] = alphaMask
                            | ((alpha * (alpha1 & srcBlend >> 16) + invAlpha * (alpha1 & bgColor >> 16)) >> 8) << 16
                            | ((alpha * (alpha1 & srcBlend >> 8) + invAlpha * (alpha1 & bgColor >> 8)) >> 8) << 8
                            | (alpha * (alpha1 & srcBlend) + invAlpha * (alpha1 & bgColor)) >> 8;

                    if (!drawOutside) {
                        int filterMask2;
                        int alphaMask2;
                        if ((color & 0x100) == 0) {
                            filterMask2 = pg.shadowMid;
                            alphaMask2 = 0x1000000;
                        } else {
                            filterMask2 = pg.shadowBottom;
                            alphaMask2 = 0;
                        }
                        int adjacentColor = pg.pixels[adjacentOffset + pixelIdx];
                        if ((adjacentColor & filterMask2) == 0) {
                            if (pg.hasAlpha) {
                                alpha = coverage + pg.gammaTable[coverage] >> 1;
                            } else {
                                alpha = 255 - pg.gammaTable[255 - coverage];
                            }
                            invAlpha = 255 - alpha;
                            pg.pixels[adjacentOffset + pixelIdx] =
                                    alphaMask2
                                    | ((alpha * (alpha1 & adjacentColor >> 16) + invAlpha * (alpha1 & fillColor >> 16)) >> 8) << 16
                                    | ((alpha * (alpha1 & adjacentColor >> 8) + invAlpha * (alpha1 & fillColor >> 8)) >> 8) << 8
                                    | (alpha * (alpha1 & adjacentColor) + invAlpha * (alpha1 & fillColor)) >> 8;
                        }
                    }
                }
            }
        }

        // Fill interior span between left and right edges
        leftX++;
        rightX--;
        // The interior excludes both boundary columns and is clamped to the open clip interval;
        // for example, boundaries at 10 and 20 fill columns 11 to 19.
        if (leftX <= clipMin)
            leftX = clipMin + 1;
        if (rightX >= clipMax)
            rightX = clipMax - 1;
        if (rightX >= leftX) {
            SpriteBlender pg = canvas;
            int scanY = scanRow;
            int startX = leftX;
            int endX = rightX;
            int scanYCopy = scanY;
            int endIdx = endX;
            int startXCopy = startX;
            SpriteBlender pgCopy = pg;
            if (startXCopy <= 0) {
                startXCopy = 1;
            }
            if (endIdx >= pgCopy.clipRight) {
                endIdx = pgCopy.clipRight - 1;
            }
            if (endIdx >= startXCopy) {
                // Row 0 and rows at or past clipBottom are never filled.
                if (scanYCopy <= 0 || scanYCopy >= pgCopy.clipBottom)
                    return;
                int pixelIdx = scanYCopy * pgCopy.stride + startXCopy;
                int span = endIdx - startXCopy + 1;
                if (pgCopy.phaseX <= 0) {
                    // No blending with the existing pixels
                    if (span < 4) {
                        while (span-- > 0) {
                            pgCopy.pixels[pixelIdx++] = pgCopy.spriteWidth;
                        }
                    } else {
                        while (span > 0) {
                            int chunk = span > pgCopy.palette.length ? pgCopy.palette.length : span;
                            System.arraycopy(pgCopy.palette, 0, pgCopy.pixels, pixelIdx, chunk);
                            pixelIdx += chunk;
                            span -= chunk;
                        }
                    }
                } else {
                    // A positive phaseX blends spriteWidth over each interior pixel with weight
                    // phaseX and sets the top bits to 0x4000000. For example, phaseX 128 with dst
                    // red 0 and sprite red 255 gives (127 * 0 + 128 * 255) >> 8 = 127.
                    int invPhase = 255 - pgCopy.phaseX;
                    int bgR = pgCopy.spriteWidth >> 16 & 0xff;
                    int bgG = pgCopy.spriteWidth >> 8 & 0xff;
                    int bgB = pgCopy.spriteWidth & 0xff;
                    int pixelColor = 67108864;
                    while (span-- > 0) {
                        int dst = pgCopy.pixels[pixelIdx];
                        int dR = invPhase * (dst >> 16 & 0xff) + pgCopy.phaseX * bgR >> 8;
                        int dG = invPhase * (dst >> 8 & 0xff) + pgCopy.phaseX * bgG >> 8;
                        int dB = invPhase * (dst & 0xff) + pgCopy.phaseX * bgB >> 8;
                        pgCopy.pixels[pixelIdx++] = pixelColor | dR << 16 | dG << 8 | dB;
                    }
                }
                // Unless phaseY is -16777216, every fourth pixel from startX + 2 + scanRow % 3 is
                // set to phaseY; row 7, for example, starts at startX + 3, so the dots shift from
                // row to row.
                if ((span = endIdx - startXCopy + 1) > 2 && pgCopy.phaseY != -16777216) {
                    int rowStart = scanYCopy * pgCopy.stride + startXCopy + 2;
                    int rowEnd = rowStart + span - 2;
                    for (int px = rowStart + scanYCopy % 3; px < rowEnd; px += 4) {
                        pgCopy.pixels[px] = pgCopy.phaseY;
                    }
                }
            }
        }
    }

    /**
     * Draws the boundary of an edge that moves several columns in this row, walking from prevX
     * toward curX. Coverage starts from the saved error, changes by step * 256 / dx per pixel, and
     * is clamped to 8..247. Each pixel blends edge and background colour by gamma-adjusted
     * coverage. The pixel in the previous row (side 16) or the next row (side 32) is blended
     * toward the fill colour with the swapped gamma formula. Returns the column beside the
     * interior: curX - 1 or prevX for a left edge, and prevX or curX + 1 for a right edge,
     * depending on dir.
     */
    private final int advanceEdge(Edge edge, int limit, boolean isLeftEdge) {
        int clipLeft = clipMin + 1;
        int clipRight = clipMax - 1;

        int startX = edge.prevX;
        int endX = edge.curX;
        int errorTerm = edge.prevErr;
        int stepValue = edge.step;
        int baseline = edge.base;
        int dx = stepValue - baseline + edge.extra;
        int subPixelDelta = (stepValue << 8) / dx;

        int sideFlags;
        int resultX;
        int deltaX2;
        if (isLeftEdge) {
            // In path mode the run is cut at limit, so it cannot pass the edge's interior-facing
            // bound by more than one column.
            if (limit < clipRight && rasterMode == 1) {
                clipRight = limit;
            }
            if (edge.dir > 0) {
                sideFlags = 16;
                resultX = endX - 1;
                deltaX2 = ((stepValue - errorTerm) << 8) / dx;
                subPixelDelta = -subPixelDelta;
            } else {
                sideFlags = 32;
                resultX = startX;
                deltaX2 = ((errorTerm - baseline) << 8) / dx;
            }
        } else {
            if (limit > clipLeft && rasterMode == 1) {
                clipLeft = limit;
            }
            if (edge.dir > 0) {
                sideFlags = 32;
                resultX = startX;
                deltaX2 = ((errorTerm - baseline) << 8) / dx;
            } else {
                sideFlags = 16;
                resultX = endX + 1;
                deltaX2 = ((stepValue - errorTerm) << 8) / dx;
                subPixelDelta = -subPixelDelta;
            }
        }

        int pixelCount = 0;
        // Clipping the start column also advances the starting coverage by one per-pixel delta for
        // each skipped column, so the remaining pixels keep the coverage they would have had.
        if (endX > startX) {
            if (startX < clipLeft) {
                deltaX2 += (clipLeft - startX) * subPixelDelta;
                startX = clipLeft;
            }
            if (endX > clipRight) {
                endX = clipRight;
            }
            if (endX > startX) {
                pixelCount = endX - startX;
            }
        } else if (startX > endX) {
            if (endX < clipLeft) {
                endX = clipLeft;
            }
            if (startX > clipRight) {
                deltaX2 += (startX - clipRight) * subPixelDelta;
                startX = clipRight;
            }
            if (startX > endX) {
                pixelCount = startX - endX;
            }
        }

        if (pixelCount > 0) {
            if ((edge.flags & 4) != 0) {
                sideFlags |= 256;
            }
            SpriteBlender pg = canvas;
            int scanY = scanRow;
            int edgeType = sideFlags;
            int subPixDelta = subPixelDelta;
            int coverageVal = deltaX2;
            int startXCopy = endX;
            int endXCopy = startX;
            int scanYCopy = scanY;
            SpriteBlender pgCopy = pg;
            int bgColor = pgCopy.spriteWidth;
            int fillColor;

            if (pgCopy.opaque) {
                fillColor = pgCopy.spriteHeight;
            } else {
                fillColor = pgCopy.spriteWidth;
            }

            int filterMask1;
            int filterMask2;
            int alphaMask1;
            int alphaMask2;
            if ((edgeType & 0x100) == 0) {
                filterMask1 = pgCopy.shadowTop;
                filterMask2 = pgCopy.shadowMid;
                alphaMask1 = 0x6000000;
                alphaMask2 = 0x1000000;
            } else {
                filterMask1 = pgCopy.shadowBottom;
                filterMask2 = pgCopy.shadowBottom;
                alphaMask1 = 0x2000000;
                alphaMask2 = 0;
            }

            int pixelCountInner;
            int xOffset;
            int pixelIdx1;
            int pixelIdx2;
            // startXCopy holds the clipped end and endXCopy the clipped start; the walk begins one
            // step before the start, because the indices advance at the top of each iteration.
            if (startXCopy > endXCopy) {
                pixelCountInner = startXCopy - endXCopy;
                xOffset = 1;
                pixelIdx1 = scanYCopy * pgCopy.stride + endXCopy - 1;
            } else {
                pixelCountInner = endXCopy - startXCopy;
                xOffset = -1;
                pixelIdx1 = scanYCopy * pgCopy.stride + endXCopy + 1;
            }
            if ((edgeType & 0xf0) == 16) {
                pixelIdx2 = pixelIdx1 - pgCopy.stride;
            } else {
                pixelIdx2 = pixelIdx1 + pgCopy.stride;
            }

            boolean hasAlpha = pgCopy.hasAlpha;
            int remaining = coverageVal - subPixDelta;
            // Because the increments happen first, a continue on a masked pixel still keeps the
            // coverage and both indices in step.
            while (pixelCountInner-- > 0) {
                remaining += subPixDelta;
                pixelIdx1 += xOffset;
                pixelIdx2 += xOffset;
                int col1 = 255;
                int col2 = 255;
                int filterMaskTemp = filterMask1;
                int alphaMaskTemp = alphaMask1;
                int dstColor = pgCopy.pixels[pixelIdx1];
                int srcBlend;
                if ((dstColor & filterMaskTemp) == 0) {
                    srcBlend = fillColor;
                } else {
                    if ((edgeType & 0x100) != 0)
                        continue;
                    srcBlend = dstColor;
                }

                // The clamp keeps coverage within 8..247, so 300 becomes 247 and -5 becomes 8
                // before the gamma lookup.
                if (remaining > 247) {
                    remaining = 0xf7;
                } else if (remaining < 8) {
                    remaining = 8;
                }

                int r1;
                if (hasAlpha) {
                    r1 = 255 - pgCopy.gammaTable[255 - remaining];
                } else {
                    r1 = pgCopy.gammaTable[remaining];
                }
                int again = 255 - r1;
                pgCopy.pixels[pixelIdx1] = alphaMaskTemp
                        | ((r1 * (col1 & srcBlend >> 16) + again * (col1 & bgColor >> 16)) >> 8) << 16
                        | ((r1 * (col1 & srcBlend >> 8) + again * (col1 & bgColor >> 8)) >> 8) << 8
                        | (r1 * (col1 & srcBlend) + again * (col1 & bgColor)) >> 8;

                alphaMaskTemp = alphaMask2;
                filterMaskTemp = filterMask2;
                int adjacentColor = pgCopy.pixels[pixelIdx2];
                if ((adjacentColor & filterMaskTemp) == 0) {
                    int r2;
                    if (hasAlpha) {
                        r2 = pgCopy.gammaTable[remaining];
                    } else {
                        r2 = 255 - pgCopy.gammaTable[255 - remaining];
                    }
                    int again2 = 255 - r2;
                    pgCopy.pixels[pixelIdx2] = alphaMaskTemp
                            | ((r2 * (col2 & adjacentColor >> 16) + again2 * (col2 & fillColor >> 16)) >> 8) << 16
                            | ((r2 * (col2 & adjacentColor >> 8) + again2 * (col2 & fillColor >> 8)) >> 8) << 8
                            | (r2 * (col2 & adjacentColor) + again2 * (col2 & fillColor)) >> 8;
                }
            }
        }

        return resultX;
    }
}
