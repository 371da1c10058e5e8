/*
 * Picks, positions and draws up to ten map labels, each with a pointer tail. addCandidate asks
 * labelSource for a route, walks about ten units along it from one end to get a direction, and
 * fills the next slot in labels. placeLabels then projects each slot to the screen through painter
 * and picks a side from the returned edge code. It also fits the text box around a clip rectangle
 * and the view, and drops labels that clash. drawLabels strokes the remaining boxes through
 * drawer. The three calls share slots, count and labelTexts and run in that order, and settings
 * must first come from reset(palette).
 */
package unnamed;

final class LabelPlacer {

    // Bits of MoveState.flags
    private static final int OP_NONE = 0;
    private static final int OP_ALIGN_RIGHT = 16;   // 0x10
    private static final int OP_ALIGN_LEFT = 32;    // 0x20
    private static final int OP_ALIGN_CENTER = 64;  // 0x40
    private static final int OP_ANCHOR = 128;       // 0x80
    private static final int OP_FLIP = 256;         // 0x100
    private static final int OP_CLIP = 512;         // 0x200
    private static final int OP_HIDDEN = 1 << 28;   // 0x10000000
    private static final int OP_FREE = 1 << 29;     // 0x20000000

    /**
     * Projects map points to the screen; its calls hand back values in resultX/resultY, which are
     * read right after each call.
     */
    private BaseMapView painter;
    MapEngine labelSource;
    ColorTheme settings;
    private ScanlineRasterizer drawer;
    /**
     * Number of slots in use, 0 to 10; slots at index count and above are spare.
     */
    int count;
    MoveState[] labels;
    /**
     * Bidi-processed text of each placed label, at the same index as its slot in labels.
     */
    char[][] labelTexts;
    /**
     * addCandidate rejects a candidate whose selected slot end equals this; the constructor and
     * reset set it to -1.
     */
    int lastLevel;
    /**
     * Scratch route reused by every addCandidate call, so it holds only the latest candidate.
     */
    RouteLine probe;

    /**
     * Allocates all ten slots up front so adding and resetting never allocate; settings stays null
     * until reset receives a palette.
     */
    LabelPlacer(BaseMapView mapView, MapEngine labelSource, ScanlineRasterizer rasterizer) {
        this.probe = new RouteLine();
        this.painter = mapView;
        this.labelSource = labelSource;
        this.drawer = rasterizer;
        labelTexts = new char[10][];
        labels = new MoveState[10];
        count = 0;
        for (int i = 0; i < 10; i++) {
            labels[i] = new MoveState();
            labels[i].reset();
        }
        settings = null;
        lastLevel = -1;
    }

    /**
     * A null palette keeps the current settings; the slot resets are skipped when nothing was
     * added since the last clear.
     */
    final void reset(ColorTheme palette) {
        if (palette != null)
            this.settings = palette;
        if (this.count > 0) {
            this.count = 0;
            for (int i = 0; i < 10; i++)
                this.labels[i].reset();
        }
        this.lastLevel = -1;
    }

    final int getCount() {
        return this.count;
    }

    /**
     * Rejects the candidate when all slots are full, when labelSource does not load the route into
     * probe, or when a slot already holds the same kind in either direction, since kind and -kind
     * name one route.
     */
    final void addCandidate(int kind, int startX, int speed) {
        if (this.count >= 10) return;
        if (this.labelSource.setObject(kind, this.probe) != 1) return;

        MoveState entry = this.labels[this.count];
        MoveState uniqueEntry = entry;
        for (int i = 0; i < this.count; i++) {
            int type = this.labels[i].kind;
            if (type != kind && type != -kind) continue;
            uniqueEntry = null;
            break;
        }
        if (uniqueEntry == null) return;

        // The route is taken out of labelSource before findBestSlot picks the text slot; its
        // selectEnd becomes the label's text mark.
        probe.direction = kind;
        labelSource.removeObject(probe);
        TextCursor select;
        if ((select = probe.findBestSlot()) == null || select.selectEnd == this.lastLevel) return;

        entry.kind = kind;
        entry.steps = 0;
        entry.remaining = 0;
        entry.flags = OP_NONE;
        // Index of the last route point, and also the number of steps the walk may take.
        int remaining = probe.count - 1;
        // a negative kind walks the route backwards
        int idx;
        int sign;
        if (kind < 0) {
            idx = remaining;
            sign = -1;
        } else {
            idx = 0;
            sign = 1;
        }
        // The label is anchored at the route's first point in walking direction.
        entry.posX = probe.priorities[idx];
        entry.posY = probe.timers[idx];
        entry.nextY = -1;
        entry.nextX = -1;

        // Walk along the route until a point lies farther than ~10 units from the start,
        // then halve the last segment back until its end is within range.
        boolean nearStart = true;
        int tipX = entry.posX;
        int tipY = entry.posY;
        // Example: start (0,0), then points (6,0) and (20,0); (6,0) gives 36 ≤ 105, so the tip
        // moves there; (20,0) gives 400 > 105, so the step 14 from (6,0) halves to 7 (tip (13,0),
        // 169 ≥ 100), then to 3 (tip (9,0), 81 < 100), and the walk stops.
        while (nearStart && remaining-- > 0) {
            idx += sign;
            int px = probe.priorities[idx];
            int py = probe.timers[idx];
            int dx = px - entry.posX;
            int dy = py - entry.posY;
            if (dx * dx + dy * dy > 105) {
                nearStart = false;
                int baseX = tipX;
                int baseY = tipY;
                int stepX = px - baseX;
                int stepY = py - baseY;
                int offX;
                int offY;
                do {
                    // A step that halves down to zero leaves the tip at the last in-range point.
                    if (stepX == 0 && stepY == 0) {
                        break;
                    }
                    stepX /= 2;
                    stepY /= 2;
                    tipX = baseX + stepX;
                    tipY = baseY + stepY;
                    offX = tipX - entry.posX;
                    offY = tipY - entry.posY;
                } while (offX * offX + offY * offY >= 100);
                // nearStart is now false, so the while condition ends the walk without taking the
                // far point as the tip.
                continue;
            }
            tipX = px;
            tipY = py;
        }

        int dirX = tipX - entry.posX;
        int dirY = tipY - entry.posY;
        int length;
        // Short directions are stretched to length 10 so the scaling below divides by at least 10;
        // in the example, (9,0) of length 9 becomes (10,0). Falling short after leaving the start
        // area marks the label HIDDEN, and below 5 also FREE; a route that ended within range gets
        // neither.
        if ((length = MathUtil.isqrtInt(dirX * dirX + dirY * dirY)) < 10) {
            if (!nearStart) {
                entry.flags |= OP_HIDDEN;
                if (length < 5)
                    entry.flags |= OP_FREE;
            }
            // A zero-length direction defaults to straight along +y.
            if (length <= 0) {
                dirX = 0;
                dirY = 1;
            } else {
                dirX = dirX * 10 / length;
                dirY = dirY * 10 / length;
            }
            length = 10;
        }

        // direction scaled to a length of 100
        if (dirY == 0) {
            entry.dirX = dirX > 0 ? 100 : -100;
            entry.dirY = 0;
        } else if (dirX == 0) {
            entry.dirX = 0;
            entry.dirY = dirY > 0 ? 100 : -100;
        } else {
            // Integer division keeps both parts within ±100; e.g. (6,8) of length 10 gives
            // (60,80).
            entry.dirX = dirX * 100 / length;
            entry.dirY = dirY * 100 / length;
        }

        // Stores the text mark, the caller's startX, which pairs duplicates in placeLabels, and
        // speed, which selects the placement style there.
        entry.mark = select.selectEnd;
        entry.startX = startX;
        entry.speed = speed;
        this.count++;
    }

    /**
     * Runs four passes over the slots: position each label, drop one of each same-mark pair, drop
     * overlaps with earlier slots, then drop labels running below the view. The clip bounds are
     * screen pixels of an area labels must avoid.
     */
    final void placeLabels(int clipLeft, int clipTop, int clipRight, int clipBottom) {

        // flip follows labelSource.isActive() and mirrors the side used for right-aligned tails
        // and for pair resolution.
        boolean flip = labelSource.isActive();
        int i, j;
        MoveState lb, lb2;

        // Place labels
        for (i = 0; i < count; i++) {
            lb = labels[i];
            if (lb.kind == 0 || lb.mark < 0) {
                lb.reset();
                continue;
            }
            painter.transformPoint(lb.posX, lb.posY, true);
            int sx = painter.resultX;
            int sy = painter.resultY;
            // Points projecting at or above the top edge get no label.
            if (sy <= 0) {
                lb.reset();
                continue;
            }
            // The edge code decides the side, and the offsets left in resultX/resultY become the
            // box offset from the point.
            int edge = painter.projectToEdge(lb.dirX, lb.dirY, 15, 5);
            int textWidth = painter.resultX;
            int oy = painter.resultY;
            // startY holds the tail's screen x and endX the tail height; both start at zero for
            // labels without a tail.
            lb.startY = 0;
            lb.endX = 0;

            if (lb.speed == 1) {
                // label above or below the point
                oy = -(settings.baseWidth >> 1);
                // Edge 1 has no placement in this style.
                if (edge == 1) {
                    lb.reset();
                    continue;
                } else if (edge == 3) {
                    textWidth = settings.baseHeight >> 2;
                    lb.flags |= OP_ANCHOR;
                } else if (edge == 2) {
                    lb.flags |= OP_ALIGN_CENTER;
                    textWidth = -(settings.baseHeight >> 2);
                } else {
                    // Any other edge puts the label straight above the point, raised by a full
                    // baseHeight.
                    lb.flags |= OP_CLIP;
                    oy = -settings.baseHeight;
                    textWidth = 0;
                }
                // Every style-1 label gets a 9-pixel tail and the FLIP bit, which the overlap pass
                // uses for precedence.
                lb.endX = 9;
                oy += 9;
                lb.flags |= OP_FLIP;

            } else {
                if (edge == 2 || edge == 3) {
                    // Style 3 keeps side labels closer, at half the projected offset.
                    if (lb.speed == 3) {
                        textWidth >>= 1;
                        oy >>= 1;
                    }
                    if (edge == 2) lb.flags |= OP_ANCHOR;
                    else lb.flags |= OP_ALIGN_CENTER;
                    lb.endX = 9;
                } else {
                    // Labels above or below the point get twice the offset and are centred:
                    // ALIGN_RIGHT for edge 0, otherwise ALIGN_LEFT.
                    textWidth <<= 1;
                    oy <<= 1;
                    lb.flags |= OP_CLIP;
                    if (edge == 0)
                        lb.flags |= OP_ALIGN_RIGHT;
                    else lb.flags |= OP_ALIGN_LEFT;
                }
            }

            // A direction that addCandidate found too short cannot use edge 1.
            if ((lb.flags & (OP_FREE | OP_HIDDEN)) != 0 && edge == 1) {
                lb.reset();
                continue;
            }

            sx += textWidth;
            sy += oy;
            if (painter.is3dView) {
                // In 3D the point is corrected through isOffScreen only while it lies inside the
                // view height.
                if (sy > 0 && sy < painter.height) {
                    painter.isOffScreen(sx, sy);
                    sx = painter.resultX;
                    sy = painter.resultY;
                }
                if (lb.speed == 1) {
                    // Subtraction binds before the shift, so the margin is one eighth of the area
                    // below the horizon; e.g. height 320 and horizonY 80 give margin 30, and
                    // style-1 labels at sy ≤ 110 are dropped.
                    int margin = painter.height - painter.horizonY >> 3;
                    if (sy <= painter.horizonY + margin) {
                        lb.reset();
                        continue;
                    }
                }
            }

            char[] preReversed = labelSource.getChars(lb.mark);
            char[] text = preReversed != null ? TextUtil.processBidi(preReversed) : null;
            if (text == null) {
                lb.reset();
                continue;
            }

            // velX and velY now hold the box width and line height in pixels; startY records the
            // point's x as the tail position.
            lb.velX = settings.font.measureChars(text);
            lb.velY = settings.font.spacing;
            lb.startY = sx;

            // Except for ALIGN_LEFT, the box is raised by its height so it sits above the point.
            if ((lb.flags & OP_ALIGN_LEFT) == 0)
                sy -= lb.velY;
            if ((lb.flags & OP_CLIP) != 0) {
                sx -= lb.velX >> 1;           // center on the point
                // Right-aligned side labels get a tail and move 13 pixels right or left, depending
                // on flip.
                if ((lb.flags & OP_ALIGN_RIGHT) != 0 && lb.speed != 1) {
                    lb.endX = 9;
                    sx += flip ? 13 : -13;
                }
            } else if ((lb.flags & OP_ANCHOR) != 0) {
                int overflow;
                // ANCHOR puts the box left of the point; if its left edge minus 4 falls below 0,
                // it moves right by that shortfall, capped at a third of its width.
                if ((overflow = (sx -= lb.velX) - 3 - 1) < 0) {
                    int shiftRight = -overflow;
                    if (shiftRight > lb.velX / 3) shiftRight = lb.velX / 3;
                    sx += shiftRight;
                }
            } else if ((j = painter.width - (sx + lb.velX + 3 + 1)) < 0) {
                if (-j > lb.velX / 3) j = -(lb.velX / 3);
                sx += j;
            }

            lb.setNext(sx, sy);
            // The edge codes 0 to 3 tested above fit below OP_ALIGN_RIGHT, so they combine with
            // the flags without collision.
            lb.flags |= edge;
            labelTexts[i] = text;

            // Move the label out of the clip rectangle where possible
            int op = lb.flags & 240;
            // The mask 240 keeps the four alignment bits. Right-aligned and style-1 labels move
            // up; e.g. nextY 100, velY 20 and clipTop 110 give y2 = 11 < 20, so nextY becomes 89
            // and the bottom sits at 109; a box reaching deeper than its own height is not moved.
            if (op == OP_ALIGN_RIGHT || lb.speed == 1) {
                int x2 = lb.nextX + lb.velX;
                int y2;
                if (lb.nextX <= clipRight && x2 >= clipLeft
                        && (y2 = lb.nextY + lb.velY) >= clipTop && (y2 = y2 - clipTop + 1) < lb.velY)
                    lb.nextY -= y2;
            } else if (op != OP_ALIGN_LEFT) {
                int y2 = lb.nextY + lb.velY;
                if (lb.nextY <= clipBottom && y2 >= clipTop) {
                    if (op == OP_ALIGN_CENTER) {
                        if (lb.nextX <= clipRight) {
                            lb.nextX = clipRight + 1;
                            lb.startY = lb.nextX + 5;
                        }
                    } else {
                        int x2;
                        if ((x2 = lb.nextX + lb.velX) >= clipLeft) {
                            lb.nextX -= x2 - clipLeft + 1;
                            lb.startY = lb.nextX + lb.velX - 5;
                        }
                    }
                }
            }
            // A box that still meets the clip rectangle is dropped.
            boolean clipped = lb.nextX <= clipRight && lb.nextX + lb.velX >= clipLeft &&
                lb.nextY <= clipBottom && lb.nextY + lb.velY >= clipTop;
            if (clipped)
                lb.reset();

            // Uses sx from before the clip shift; the label stays only while its right edge is at
            // least 30 and its left edge at most width - 30.
            if (sx + lb.velX - 30 >= 0 && sx + 30 <= painter.width)
                continue;
            // Clipped at map edge
            lb.reset();
        }

        // Labels of the same mark and start may overlap; drop one of each pair
        for (i = 0; i < count; i++) {
            if ((lb = labels[i]) == null || lb.kind == 0) continue;
            lb2 = lb;
            MoveState loser = null;
            for (j = 0; j < count && loser == null; j++) {
                MoveState other;
                // A pair needs the same text mark and the same non-zero startX, so a zero startX
                // never pairs.
                if ((other = labels[j]) != lb2 && other.kind != 0 && other.mark == lb2.mark &&
                    other.startX != 0 && other.startX == lb2.startX) {
                    int op = lb2.flags & 240;
                    // With flip, lb2 loses when its alignment is ANCHOR or ALIGN_LEFT; without
                    // flip, when it is ALIGN_CENTER or ALIGN_LEFT; otherwise the other label
                    // loses. Only the first match per slot is handled.
                    if (flip) {
                        if (op != OP_ANCHOR && op != OP_ALIGN_LEFT)
                            loser = other;
                        else
                            loser = lb2;
                    } else if (op != OP_ALIGN_CENTER && op != OP_ALIGN_LEFT)
                        loser = other;
                    else
                        loser = lb2;
                }
            }

            if (loser != null) {
                loser.reset();
            }
        }

        // Resolve overlaps against labels placed earlier
        for (i = 1; i < count; i++) {
            if ((lb = labels[i]).kind == 0 || lb.mark < 0) continue;
            // Each label is tested only against earlier slots, so slot order sets precedence; minY
            // marks a band 15 pixels below clipTop.
            int minY = clipTop + 15;
            lb2 = lb;
            MoveState loser = null;
            // The box height includes the tail height endX.
            int x1 = lb2.nextX, x2 = lb2.nextX + lb2.velX,
                y1 = lb2.nextY, y2 = lb2.nextY + lb2.velY + lb2.endX;

            for (j = 0; j < i && loser == null; j++) {
                if ((lb = labels[j]).kind == 0 || lb == lb2) continue;
                // The earlier box is widened by 15 pixels on each side and 7 upward, keeping a gap
                // between labels.
                int y3 = lb.nextY - 7,
                    y4 = lb.nextY + lb.velY + lb.endX;

                if (y3 > y2 || y4 < y1) continue;

                int x3 = lb.nextX - 15;
                int x4 = lb.nextX + lb.velX + 15;
                if (x3 > x2 || x4 < x1) continue;

                // The earlier label loses only if it lacks FLIP and either the current one has
                // FLIP or the earlier one lies below minY; otherwise the current label goes.
                // Setting loser ends the inner loop.
                if ((lb.flags & OP_FLIP) == 0) {
                    if ((lb2.flags & OP_FLIP) != 0 || lb.nextY > minY) {
                        loser = lb;
                        continue;
                    }
                }
                loser = lb2;
            }
            if (loser != null) {
                loser.reset();
            }
        }

        // Drop labels reaching below the view
        for (i = 0; i < count; i++) {
            if ((lb = labels[i]).nextY + lb.velY + lb.endX > painter.height)
                lb.reset();
        }
    }

    /**
     * Strokes each kept label as a box with 3-pixel cut corners, preceded by a tail for ANCHOR and
     * CENTER labels, using colours from settings and positions from placeLabels.
     */
    final void drawLabels() {
        ScanlineRasterizer canvas = drawer;
        int bodyDepth = settings.trackColor;
        int highlightDepth = settings.selectedColor;
        canvas.beginStroke(bodyDepth, highlightDepth, settings.alphaLevel);
        boolean flip = labelSource.isActive();
        // Caps the labels drawn in one call at ten.
        int linear = 10;
        for (int i = 0; i < count && linear > 0; i++) {
            MoveState lb = labels[i];
            if (lb.kind == 0) continue;
            linear--;
            int left = lb.nextX - 2;
            int right = lb.nextX + lb.velX + 2;
            // With endX 9 the outline starts 8 pixels above nextY, and the tail tip sits endX
            // below the outline's bottom.
            int top = lb.nextY - lb.endX + 1;
            int bottom = top + lb.velY;
            int op = lb.flags & 240;
            // Right-aligned side labels take the CENTER or ANCHOR tail shape by flip, matching
            // their 13-pixel shift in placeLabels.
            if (op == OP_ALIGN_RIGHT && lb.speed != 1)
                op = flip ? OP_ALIGN_CENTER : OP_ANCHOR;
            int d = lb.startY;

            canvas.startStroke(12, false);
            if (op == OP_ANCHOR) {
                // The ANCHOR tail leaves the bottom edge between d-13 and d-6 and points down to
                // d; the CENTER tail is its mirror image to the right.
                canvas.strokeTo(d - 6, bottom);
                canvas.strokeTo(d, bottom + lb.endX);
                canvas.strokeTo(d - 13, bottom);
            } else if (op == OP_ALIGN_CENTER) {
                canvas.strokeTo(d + 13, bottom);
                canvas.strokeTo(d, bottom + lb.endX);
                canvas.strokeTo(d + 6, bottom);
            }
            canvas.strokeTo(left + 3, bottom);
            canvas.strokeTo(left, bottom - 3);
            canvas.strokeTo(left, top + 3);
            canvas.strokeTo(left + 3, top);
            canvas.strokeTo(right - 3, top);
            canvas.strokeTo(right, top + 3);
            canvas.strokeTo(right, bottom - 3);
            canvas.strokeTo(right - 3, bottom);
            canvas.finish();
        }
    }

}
