/*
 * Static helpers that turn route entries (TextCursor objects) into display strings and into
 * integer code sequences appended to a CodeBuffer, and that derive range, speed and distance
 * limits from a PathPlanner's mode and minStep. Code-writing methods append at output.length and
 * grow the array through ensureCapacity before writing. writeSignInstruction emits a header, an
 * optional label and the primary route. getRoadLabel and findBestMatch share two static scratch
 * objects, searchState and routeBuffer, so each call overwrites what the previous one left there;
 * MapEngine lookups count as successful only when they return 1.
 */
package unnamed;

public final class RouteSigns {
    /**
     * Scratch snapshot filled by addRecord in getRoadLabel and walked upward in findBestMatch; its
     * contents hold only until the next such call.
     */
    private static StateSnapshot searchState;
    /**
     * Scratch actor state loaded by setObject or getObject; its contents only matter right after
     * the load.
     */
    private static ActorState routeBuffer;

    /**
     * Returns a positive score gap or a path length, else -1. For a hidden state whose key is not
     * among the cached indices, the record at state.level is loaded into searchState, and if its
     * score is lower the gap is the result, e.g. 120 against 100 gives 20. Every other case,
     * including equal or higher scores, falls through to loading state.type into routeBuffer.
     */
    public static int getRoadLabel(MapEngine source, StateSnapshot state) {
        int result = -1;

        if (state.hidden) {
            boolean found = false;

            // Check cached index
            int[] ids = source.getIndices();
            if (ids != null) {
                // ids[0] is read without a length check, so a non-null array must hold at least
                // one element; the second entry is optional.
                if (ids[0] == state.key || (ids.length > 1 && ids[1] == state.key)) {
                    found = true;
                }
            }

            // Perform lookup when not cached
            if (!found && source.addRecord(state.level, searchState) == 1) {
                if (searchState.score < state.score) {
                    result = state.score - searchState.score;
                }
            }
        }

        // Fall back to the hash of the loaded entry when no result is set
        if (result < 0) {
            // Only a return of 1 from setObject makes routeBuffer usable; otherwise -1 is
            // returned.
            if (source.setObject(state.type, routeBuffer) == 1) {
                result = RouteGuide.pathLength(routeBuffer);
            }
        }

        return result;
    }

    // Select the primary and secondary route entries by type precedence
    public static TextCursor findPreferredEntry(ActorState state) {
        TextCursor primary = null;
        TextCursor secondary = null;
        int primaryType;
        int secondaryType;

        // States with mode2 of 2 or less prefer lineIndex 1 and accept 0; all others prefer 0 and
        // accept 1.
        if (isSimple(state)) {
            primaryType = 1;
            secondaryType = 0;
        } else {
            primaryType = 0;
            secondaryType = 1;
        }

        // The first primary match ends the scan, while secondary keeps the last match seen before
        // it. For a simple state with lineIndex values 0, 2, 0 there is no 1, so the third slot is
        // returned; with neither type present the result is null. Slots below slotCount must be
        // non-null.
        for (int i = 0; i < state.slotCount; i++) {
            TextCursor slot = state.slots[i];
            if (slot.lineIndex == primaryType) {
                primary = slot;
                break;
            }

            if (slot.lineIndex == secondaryType) {
                secondary = slot;
            }
        }

        return primary != null ? primary : secondary;
    }

    // Compose a human-readable route name with an optional suffix label
    public static String formatRouteName(TextCursor primary, TextCursor secondary, String suffix) {
        StringBuffer buffer = new StringBuffer();

        // Cursors with selectEnd of -1 are skipped. The slash is written whenever secondary is
        // used, so with no primary the text starts with it.
        if (primary != null && primary.selectEnd != -1) {
            RouteSigns.appendRouteName(primary, buffer);
        }

        if (secondary != null && secondary.selectEnd != -1) {
            buffer.append("/");
            RouteSigns.appendRouteName(secondary, buffer);
        }

        if (suffix != null && suffix.length() > 0) {
            // Localized string 577 goes before the suffix; if nothing precedes it, its first
            // character is upper-cased, e.g. a template abc becomes Abc, and substring(0, 1) then
            // needs a non-empty template.
            String template = StringTable.getString(577);

            if (buffer.length() > 0) {
                buffer.append(" ");
                buffer.append(template);
            } else {
                String c = template.substring(0, 1);
                template = template.substring(1);
                buffer.append(new StringBuffer().append(c.toUpperCase()).append(template).toString());
            }

            buffer.append(" ");
            buffer.append(suffix);
        }

        return buffer.toString();
    }

    // Encode a sign instruction into the output code buffer
    static void writeSignInstruction(int itemKind, int modifier, int direction, int orientation, boolean includeMarker, CodeBuffer output, TextCursor primary, int shielded, TextCursor secondary, TextCursor labeled, int highlighted, boolean toggled) {
        // signIndex holds the orientation in bits 24-27 and, for item kind 5, a highlight code in
        // bits 28-31; rightBits holds the item kind in bits 0-3, the modifier in bits 4-7 and the
        // direction in bits 8-11 or 16-19. Both are OR-ed into one key for findNumbers. Example:
        // item kind 1, modifier 2, direction 14, orientation 3 and no marker give 0x2000000 |
        // 0x20021 = 0x2020021.
        int signIndex = 0;
        int payloadIndex;

        // Optionally prepend a code table entry
        if (includeMarker) {
            int markerCode = LocalizedTextTable.getCode(2);

            if (markerCode >= 0) {
                // Reserves six slots beyond the current length, although only the marker is
                // written here; the later header copy grows the array again if it needs more room.
                RouteSigns.ensureCapacity(output, output.length + 6, true);
                output.codes[output.length] = markerCode;
                output.length++;
            }

            // This branch keeps earlier codes, so the header goes after them and after the marker;
            // without a marker the buffer is reset and the header starts at 0.
            payloadIndex = output.length;
        } else {
            output.length = 0;
            payloadIndex = 0;
        }

        // Prefer labeled direction for sign kinds 4 and 3 when available
        if ((modifier == 4 || modifier == 3) && labeled != null && !labeled.getText().equals("")) {
            // Direction 13 becomes 0x10000 below, or 0xD in bits 8-11 for item kind 2.
            direction = 13;
        }

        // Write sign encoding according to orientation
        switch (orientation) {
            // Unlisted orientations, such as 1, 5 or 9, leave bits 24-27 zero.
            case 2:
                signIndex |= 0x1000000;
                break;
            case 3:
                signIndex |= 0x2000000;
                break;
            case 4:
                signIndex |= 0x3000000;
                break;
            case 6:
                signIndex |= 0x4000000;
                break;
            case 7:
                signIndex |= 0x5000000;
                break;
            case 8:
                signIndex |= 0x6000000;
                break;
            case 10:
                signIndex |= 0x7000000;
                break;
        }

        // Select left/right flavor based on item kind and direction
        boolean left = includeMarker;
        // left starts from includeMarker and is cleared by item kinds 2, 3 and 5 and by modifier
        // 4; it only matters for directions 14 and 15, choosing 0x50000 or 0x60000 instead of
        // 0x20000 or 0x30000.
        int rightBits = 0;

        switch (itemKind) {
            case 1:
                rightBits = 1;
                break;
            case 2:
                left = false;
                rightBits = 2;
                break;
            case 3:
                left = false;
                rightBits = 4;
                break;
            case 4:
                rightBits = 3;
                break;
            case 5:
                left = false;
                rightBits = 5;
                break;
        }

        // Combine sign buffer kind bits
        switch (modifier) {
            case 1:
                rightBits |= 0x10;
                break;
            case 2:
                rightBits |= 0x20;
                break;
            case 3:
                rightBits |= 0x30;
                break;
            case 4:
                left = false;
                rightBits |= 0x40;
                break;
            // Any modifier outside 1-4 is encoded like 1.
            default:
                rightBits |= 0x10;
                break;
        }

        // Append direction code bits or copy the direction field
        if (itemKind == 2) {
            // Only the low four bits of direction are kept, e.g. 13 gives 0xD00; other item kinds
            // map directions 13-16 to codes and add nothing for any other value.
            rightBits |= (direction & 0xf) << 8;
        } else {
            switch (direction) {
                case 13:
                    rightBits |= 0x10000;
                    break;
                case 14:
                    if (left) {
                        rightBits |= 0x50000;
                    } else {
                        rightBits |= 0x20000;
                    }
                    break;
                case 15:
                    if (left) {
                        rightBits |= 0x60000;
                    } else {
                        rightBits |= 0x30000;
                    }
                    break;
                case 16:
                    rightBits |= 0x40000;
                    break;
            }
        }

        // Append highlight flags
        if (itemKind == 5) {
            // Orientation 1 without a marker uses highlight codes 1-3 in the top nibble; otherwise
            // codes 4-6, or 7-9 with a marker. Highlight 0 takes the highest code of its group, 2
            // the middle one and every other value the lowest.
            if (orientation == 1 && !includeMarker) {
                switch (highlighted) {
                    case 0:
                        signIndex |= 0x30000000;
                        break;
                    case 2:
                        signIndex |= 0x20000000;
                        break;
                    default:
                        signIndex |= 0x10000000;
                        break;
                }
            } else {
                switch (highlighted) {
                    case 0:
                        if (includeMarker) {
                            signIndex |= 0x90000000;
                        } else {
                            signIndex |= 0x60000000;
                        }
                        break;
                    case 2:
                        if (includeMarker) {
                            signIndex |= 0x80000000;
                        } else {
                            signIndex |= 0x50000000;
                        }
                        break;
                    default:
                        if (includeMarker) {
                            signIndex |= 0x70000000;
                        } else {
                            signIndex |= 0x40000000;
                        }
                        break;
                }
            }
        }

        // Append the composed sign header
        int[] parsed = LocalizedTextTable.findNumbers(rightBits | signIndex);
        // If findNumbers returns null no header is written and output.length stays at
        // payloadIndex.
        if (parsed != null) {
            // The array is grown with copying, so codes written before payloadIndex survive. For
            // example, a 4-code header at payloadIndex 3 needs length 12.
            RouteSigns.ensureCapacity(output, payloadIndex + parsed.length + 5, true);
            System.arraycopy(parsed, 0, output.codes, payloadIndex, parsed.length);
            // This relies on output.length equalling payloadIndex, which both branches above
            // ensure.
            output.length += parsed.length;
        }

        // Append the encoded label name
        if ((modifier == 4 || modifier == 3) && labeled != null && labeled.selectEnd != -1) {
            // Unlike the direction override, this test uses selectEnd rather than the text, so a
            // selected label with empty text still reaches encodeText.
            int[] parsed1 = LocalizedTextTable.encodeText(labeled.getText());
            if (parsed1 != null) {
                RouteSigns.ensureCapacity(output, output.length + parsed1.length, true);

                for (int i = 0; i < parsed1.length; i++) {
                    output.codes[output.length++] = parsed1[i];
                }
            }
        }

        // Append the primary route unless item kind is 5
        if (itemKind == 5 || primary == null || primary.selectEnd == -1) {
            return;
        }

        TextCursor entry = primary;
        // Line indices 1, 2, 4, 5 and 6 continue to the text path below; any other type emits a
        // marker and one packed code, and only when getBlock(selectEnd) returns data.
        boolean entryOk = (primary.lineIndex == 4 || entry.lineIndex == 6 || entry.lineIndex == 5 || entry.lineIndex == 1 || entry.lineIndex == 2);

        if (!entryOk) {
            byte[] result = primary.textSource.owner.getBlock(primary.selectEnd);
            if (result != null) {
                if (itemKind == 4 && toggled) {
                    RouteSigns.writeExtraMarker(output);
                } else {
                    RouteSigns.writeBaseMarker(output);
                }

                // Packs 1 in bits 24-27, lineIndex from bit 16 and the low 16 bits of shielded;
                // lineIndex 3 with shielded 0x12345 gives 0x1032345.
                signIndex = 0x1000000 | (primary.lineIndex << 16) | (shielded & 0xffff);
                RouteSigns.ensureCapacity(output, output.length + 1, true);
                output.codes[output.length++] = signIndex;
            }
            return;
        }

        // Emit marker prefix
        if (itemKind == 4 && toggled) {
            RouteSigns.writeExtraMarker(output);
        } else {
            RouteSigns.writeBaseMarker(output);
        }

        // Check if name contains letters
        String name = primary.getText();
        boolean hasLetters = false;
        char[] chars = name.toCharArray();

        // Only ASCII letters count, so a name such as 95, or one written only in other scripts,
        // gets getCode(1) before it, while I-95 does not.
        for (int i = 0; i < chars.length; i++) {
            if ((chars[i] >= 'a' && chars[i] <= 'z') || (chars[i] >= 'A' && chars[i] <= 'Z')) {
                hasLetters = true;
                break;
            }
        }

        if (!hasLetters) {
            int markerCode = LocalizedTextTable.getCode(1);

            if (markerCode >= 0) {
                RouteSigns.ensureCapacity(output, output.length + 1, true);
                output.codes[output.length++] = markerCode;
            }
        }

        // Emit route type prefix and strip prefix characters
        TextCursor entry1 = primary;
        String prefix = primary.getText();
        String name2 = prefix;

        // The prefix match ignores case and needs a non-letter right after it. RT9 becomes 9
        // because a digit after the prefix is kept, RT-9 drops three characters to give 9, and HWY
        // 7 or HWY7 both give 7; a bare RT or HWY is too short to match.
        if (prefix != null) {
            chars = prefix.toCharArray();

            // "RT" prefix followed by a non-letter
            if (chars.length > 2 && (chars[0] == 'R' || chars[0] == 'r') && (chars[1] == 'T' || chars[1] == 't')
                    && (chars[2] < 'a' || chars[2] > 'z') && (chars[2] < 'A' || chars[2] > 'Z')) {
                // Adds code for route type marker.
                int markerCode = LocalizedTextTable.getCode(5);
                if (markerCode >= 0) {
                    RouteSigns.ensureCapacity(output, output.length + 1, true);
                    output.codes[output.length++] = markerCode;
                }

                // Strip the prefix from the route name.
                if (chars[2] >= '0' && chars[2] <= '9') {
                    name2 = new String(chars, 2, chars.length - 2);
                } else {
                    name2 = new String(chars, 3, chars.length - 3);
                }
            } else if (chars.length > 3 && (chars[0] == 'H' || chars[0] == 'h') && (chars[1] == 'W' || chars[1] == 'w')
                    && (chars[2] == 'Y' || chars[2] == 'y') && (chars[3] < 'a' || chars[3] > 'z')
                    && (chars[3] < 'A' || chars[3] > 'Z')) {

                // Adds code for route type marker.
                int markerCode = LocalizedTextTable.getCode(4);
                if (markerCode >= 0) {
                    RouteSigns.ensureCapacity(output, output.length + 1, true);
                    output.codes[output.length++] = markerCode;
                }

                // Strip the prefix.
                if (chars[3] >= '0' && chars[3] <= '9') {
                    name2 = new String(chars, 3, chars.length - 3);
                } else {
                    name2 = new String(chars, 4, chars.length - 4);
                }
            }
        }

        // Append encoded route name text
        int[] parsed4 = LocalizedTextTable.encodeText(name2);
        // When encodeText returns null nothing else is written, including the subtype code.
        if (parsed4 != null) {
            RouteSigns.ensureCapacity(output, output.length + parsed4.length + 1, true);

            for (int i = 0; i < parsed4.length; i++) {
                output.codes[output.length++] = parsed4[i];
            }

            TextCursor entry2 = secondary;

            // Drop the subtype when the secondary entry has the same name with a different subtype
            if (entry1.columnIndex != 0 && entry2 != null && entry2.columnIndex != 0
                    && entry1.columnIndex != entry2.columnIndex
                    && name2.equals(entry2.getText())) {
                // This writes to the caller's primary cursor, so the cleared columnIndex persists
                // after the call and is seen by later appendRouteName calls.
                entry1.columnIndex = 0;
            }

            int subtypeCode = -1;
            // Column indices 1-4 map to codes 9, 8, 7 and 6; 0 and any other value add nothing.
            switch (entry1.columnIndex) {
                case 0:
                    break;
                case 1:
                    // The code is written below into the spare slot reserved above; a negative
                    // code is skipped.
                    subtypeCode = LocalizedTextTable.getCode(9);
                    break;
                case 2:
                    subtypeCode = LocalizedTextTable.getCode(8);
                    break;
                case 3:
                    subtypeCode = LocalizedTextTable.getCode(7);
                    break;
                case 4:
                    subtypeCode = LocalizedTextTable.getCode(6);
                    break;
            }

            if (subtypeCode >= 0) {
                output.codes[output.length++] = subtypeCode;
            }
        }
    }

    /**
     * Appends code 3 from the table, skipping it when the lookup is negative.
     */
    public static void writeSeparator(CodeBuffer buffer) {
        int i = LocalizedTextTable.getCode(3);

        if (i >= 0) {
            ensureCapacity(buffer, buffer.length + 1, true);
            buffer.codes[buffer.length] = i;
            buffer.length++;
        }
    }

    /**
     * Written before the primary route in every case except item kind 4 with toggled set, which
     * uses writeExtraMarker instead.
     */
    private static void writeBaseMarker(CodeBuffer buffer) {
        int i = LocalizedTextTable.getCode(0);

        if (i >= 0) {
            ensureCapacity(buffer, buffer.length + 1, true);
            buffer.codes[buffer.length++] = i;
        }
    }

    private static void writeExtraMarker(CodeBuffer buffer) {
        int i = LocalizedTextTable.getCode(42);

        if (i >= 0) {
            ensureCapacity(buffer, buffer.length + 1, true);
            buffer.codes[buffer.length++] = i;
        }
    }

    // Compute graduated range limits from sign distance and road class
    static int getRangeLimit(PathPlanner settings, boolean extended) {
        // Returns offsetA plus the smaller of the limit and the span offsetB - offsetA. Example:
        // limit 1000 with extended becomes 1250, and offsetA 200 with offsetB 900 gives span 700,
        // so the result is 900; with limit 500 and no extension it would be 700.
        int range1 = settings.offsetB - settings.offsetA;
        int minRange = settings.offsetA;
        int limit = 0;

        // Mode 5 uses its own limit regardless of minStep; minStep outside 1-5 is treated as class
        // 5.
        if (settings.mode == 5) {
            limit = RoadConstants.rangeLimitMode5;
        } else {
            switch (settings.minStep) {
                case 1:
                    limit = RoadConstants.rangeLimitClass1;
                    break;
                case 2:
                    limit = RoadConstants.rangeLimitClass2;
                    break;
                case 3:
                    limit = RoadConstants.rangeLimitClass3;
                    break;
                case 4:
                    limit = RoadConstants.rangeLimitClass4;
                    break;
                case 5:
                    limit = RoadConstants.rangeLimitClass5;
                    break;
                default:
                    limit = RoadConstants.rangeLimitClass5;
                    break;
            }
        }

        if (extended) {
            // Integer scaling by 5/4 truncates, e.g. 10 becomes 12.
            limit = limit * 5 / 4;
        }

        // Cap the added range at the limit
        if (limit < range1) {
            minRange += limit;
        } else {
            // Reached when the limit is not below the span; a negative span with a non-negative
            // limit lands here, and the result is offsetB itself.
            minRange += range1;
        }

        return minRange;
    }

    // Map driving pattern to a default speed limit
    static int getDefaultSpeed(PathPlanner settings) {
        int speed = 0;

        // Same selection as getRangeLimit: mode 5 first, then minStep, with values outside 1-5
        // falling back to class 5.
        if (settings.mode == 5) {
            speed = RoadConstants.defaultSpeedMode5;
        } else {
            switch (settings.minStep) {
                case 1:
                    speed = RoadConstants.defaultSpeedClass1;
                    break;
                case 2:
                    speed = RoadConstants.defaultSpeedClass2;
                    break;
                case 3:
                    speed = RoadConstants.defaultSpeedClass3;
                    break;
                case 4:
                    speed = RoadConstants.defaultSpeedClass4;
                    break;
                case 5:
                    speed = RoadConstants.defaultSpeedClass5;
                    break;
                default:
                    speed = RoadConstants.defaultSpeedClass5;
            }
        }

        return speed;
    }

    // Rate of score change per turn (scaled by 1000), or -1 when no record is found
    static int computeSpeed(StateSnapshot searchResult, ObjectPool searchPool, MapEngine source) {
        int result = -1;
        // The snapshot is borrowed from the pool and returned after the lookup whether or not a
        // record was found.
        StateSnapshot snap = searchPool.acquireState();

        if (source.addRecord(searchResult.level, snap) == 1) {
            int turnDelta = searchResult.score - snap.score;
            turnDelta *= 1000;

            int turns = searchResult.turns - snap.turns;
            // Zero or negative turn gaps are clamped to 1 so the division cannot fail. Example:
            // scores 500 and 200 with turns 10 and 4 give 300000 / 6 = 50000.
            if (turns <= 0) {
                turns = 1;
            }

            result = turnDelta / turns;
        }
        searchPool.releaseState(snap);

        return result;
    }

    // Fallback distance constraints derived from road class
    static int getBaseLimit(PathPlanner settings) {
        int search = RoadConstants.baseLimitDefault;

        // minStep 1-2 and 3-4 share limits; 5 and other values keep the default.
        switch (settings.minStep) {
            case 1:
            case 2:
                search = RoadConstants.baseLimitClass12;
                break;
            case 3:
            case 4:
                search = RoadConstants.baseLimitClass34;
                break;
            case 5:
                search = RoadConstants.baseLimitDefault;
                break;
            default:
                break;
        }

        if (settings.mode == 2) {
            // Mode 2 scales to two thirds with truncation, e.g. 900 becomes 600 and 100 becomes
            // 66.
            search = (search << 1) / 3;
        }

        // A ramp without an active child replaces the value outright; since isRamp needs mode 4,
        // this never combines with the mode 2 scaling.
        if (RouteSigns.isRamp(settings) && (settings.child == null || !settings.child.active)) {
            search = RoadConstants.rampLimit;
        }

        return search;
    }

    static boolean isRamp(PathPlanner settings) {
        boolean limit = false;

        // True only for mode 4 with kind 2, 3 or 4.
        if (settings.mode == 4) {
            if (settings.kind == 4) {
                limit = true;
            } else if (settings.kind == 3) {
                limit = true;
            } else if (settings.kind == 2) {
                limit = true;
            }
        }

        return limit;
    }

    // Search the source for a state matching an item; returns its index or MIN_VALUE
    static int findBestMatch(StateSnapshot snapshot, MapEngine source) {
        int found = 0;
        TextCursor routeEntry = null;
        // From here only searchState is read and updated by the walk.
        snapshot.copyInto(RouteSigns.searchState);
        int oldLevel;
        int state;

        // Each pass loads the actor at the current key into routeBuffer and takes its primaryIndex
        // when findSlot(1), or else findSlot(0), gives a cursor with a selection. Without one, the
        // record at the current level replaces searchState, and the loop repeats while that lookup
        // succeeds and the new state is hidden.
        do {
            oldLevel = RouteSigns.searchState.key;
            state = source.getObject(oldLevel, RouteSigns.routeBuffer);
            if (state == 1) {
                if ((routeEntry = RouteSigns.routeBuffer.findSlot(1)) != null && routeEntry.selectEnd != -1) {
                    found = RouteSigns.routeBuffer.primaryIndex;
                } else if ((routeEntry = RouteSigns.routeBuffer.findSlot(0)) != null && routeEntry.selectEnd != -1) {
                    found = RouteSigns.routeBuffer.primaryIndex;
                }

                if (routeEntry == null || routeEntry.selectEnd == -1) {
                    oldLevel = RouteSigns.searchState.level;
                    state = source.addRecord(oldLevel, RouteSigns.searchState);
                }
            }
        } while ((state == 1) && (RouteSigns.searchState.hidden) && (routeEntry == null || routeEntry.selectEnd == -1));

        // found stays 0 when no entry was accepted, but also when the accepted primaryIndex is 0.
        // oldLevel is then the last key or level queried; a non-zero value that matches neither
        // cached index yields Integer.MIN_VALUE.
        if (found == 0 && oldLevel != 0) {
            // Check cached level records
            int[] ids = source.getIndices();

            // No cached indices (null) count as not among them; a non-null array is never empty.
            if (ids == null || ids[0] != oldLevel) {
                if (ids == null || ids.length <= 1 || ids[1] != oldLevel) {
                    found = Integer.MIN_VALUE;
                }
            }
        }

        return found;
    }

    /**
     * Grows to exactly the requested length with no headroom and never shrinks. With addition the
     * old codes are copied to the front; without it they are discarded, though every call here
     * passes true. buffer.length is left unchanged.
     */
    private static void ensureCapacity(CodeBuffer buffer, int length, boolean addition) {
        if (buffer.codes.length < length) {
            if (addition) {
                int[] codes = buffer.codes;
                buffer.codes = new int[length];
                System.arraycopy(codes, 0, buffer.codes, 0, codes.length);
            } else {
                buffer.codes = new int[length];
            }
        }
    }

    /**
     * Appends the display name, an optional dash suffix from markIndex and an optional localized
     * column text; cursors with lineIndex -1 add nothing. Example: type 4, name 66, markIndex 0
     * and columnIndex 0 give string 576 with <target> replaced by 66, followed by -Toll.
     */
    private static void appendRouteName(TextCursor routeEntry, StringBuffer target) {
        if (routeEntry != null && routeEntry.lineIndex != -1) {
            String name = routeEntry.getText();
            int type = routeEntry.lineIndex;
            String styleName = name;

            if (styleName != null && !styleName.equals("")) {
                if (type == 4 || type == 5 || type == 6 || type == 1 || type == 2 || type == 10
                        || type == 11 || type == 12) {
                    char[] chars = styleName.toCharArray();
                    // An empty array would leave digit false, though empty names never reach here;
                    // a name such as 12A fails the test and is used as is.
                    boolean digit = chars.length > 0;

                    for (int i = 0; i < chars.length; i++) {
                        if (chars[i] < '0' || chars[i] > '9') {
                            digit = false;
                            break;
                        }
                    }

                    if (digit) {
                        styleName = StringTable.getStringReplacedWith(576, "<target>", name);
                    }
                }
            }

            // A null name is written as an empty string so the suffixes still follow.
            if (styleName == null) {
                styleName = "";
            }

            target.append(styleName);

            String text;
            String content;

            // Unlisted markIndex values, such as any above 53, add no dash suffix; 39 and 45 both
            // give VAR.
            switch (routeEntry.markIndex) {
                case 0:
                    content = "Toll";
                    break;
                case 1:
                    content = "Alt";
                    break;
                case 2:
                    content = "N";
                    break;
                case 3:
                    content = "S";
                    break;
                case 4:
                    content = "E";
                    break;
                case 5:
                    content = "W";
                    break;
                case 29:
                    content = "Bus";
                    break;
                case 21:
                    content = "Loop";
                    break;
                case 22:
                    content = "BYP";
                    break;
                case 23:
                    content = "Truck";
                    break;
                case 24:
                    content = "EXP";
                    break;
                case 25:
                    content = "CONN";
                    break;
                case 26:
                    content = "Local";
                    break;
                case 27:
                    content = "HOV";
                    break;
                case 28:
                    content = "Scenic";
                    break;
                case 30:
                    content = "TPKE";
                    break;
                case 18:
                    content = "Spur";
                    break;
                case 6:
                    content = "WE";
                    break;
                case 7:
                    content = "WS";
                    break;
                case 8:
                    content = "WN";
                    break;
                case 19:
                    content = "BR";
                    break;
                case 9:
                    content = "EW";
                    break;
                case 10:
                    content = "ES";
                    break;
                case 11:
                    content = "EN";
                    break;
                case 20:
                    content = "BL";
                    break;
                case 45:
                    content = "VAR";
                    break;
                case 12:
                    content = "NE";
                    break;
                case 13:
                    content = "NW";
                    break;
                case 14:
                    content = "NS";
                    break;
                case 15:
                    content = "SE";
                    break;
                case 16:
                    content = "SW";
                    break;
                case 17:
                    content = "SN";
                    break;
                case 39:
                    content = "VAR";
                    break;
                case 38:
                    content = "DIR";
                    break;
                case 32:
                    content = "JCT";
                    break;
                case 33:
                    content = "EXT";
                    break;
                case 49:
                    content = "MOTORWAY";
                    break;
                case 46:
                    content = "APPIA";
                    break;
                case 47:
                    content = "II TRONCO";
                    break;
                case 48:
                    content = "II TRATTO";
                    break;
                case 34:
                    content = "Cutoff";
                    break;
                case 43:
                    content = "RAC";
                    break;
                case 44:
                    content = "RACCORDO";
                    break;
                case 31:
                    content = "Link";
                    break;
                case 36:
                    content = "Access RD";
                    break;
                case 37:
                    content = "Railroad";
                    break;
                case 35:
                    content = "Collectors";
                    break;
                case 41:
                    content = "QUARTER";
                    break;
                case 42:
                    content = "TER";
                    break;
                case 51:
                    content = "RING";
                    break;
                case 50:
                    content = "CIRCULAR";
                    break;
                case 53:
                    content = "NEU";
                    break;
                case 52:
                    content = "COSTA";
                    break;
                case 40:
                    content = "BIS";
                    break;
                default:
                    content = null;
            }

            String append;

            if ((append = content) != null) {
                target.append("-");
                target.append(append);
            }

            // Each column index 1-4 appends a space and its localized string only when that string
            // is non-null and non-empty.
            switch (routeEntry.columnIndex) {
                case 0:
                    break;
                case 1:
                    if ((text = StringTable.getString(537)) != null && text.length() > 0) {
                        target.append(" ");
                        target.append(text);
                    }
                    break;
                case 2:
                    if ((text = StringTable.getString(541)) != null && text.length() > 0) {
                        target.append(" ");
                        target.append(text);
                    }
                    break;
                case 3:
                    if ((text = StringTable.getString(543)) != null && text.length() > 0) {
                        target.append(" ");
                        target.append(text);
                    }
                    break;
                case 4:
                    if ((text = StringTable.getString(539)) != null && text.length() > 0) {
                        target.append(" ");
                        target.append(text);
                    }
                    break;
            }
        }
    }

    /**
     * Mode2 values of 2 or less count as simple, which makes findPreferredEntry prefer lineIndex
     * 1.
     */
    public static boolean isSimple(ActorState state) {
        return state.mode2 <= 2;
    }

    // True when the count read for the key is at most the given value
    static boolean isCountAtMost(int key, MapEngine source, int numValue) {
        if (source.readByte(key) <= numValue) {
            return true;
        }
        return false;
    }

    /**
     * Fixes the bound at 2, e.g. a read of 2 gives true and 3 gives false.
     */
    static boolean isCountAtMostTwo(int key, MapEngine source) {
        return isCountAtMost(key, source, 2);
    }

    // Static initializer
    static {
        // Created once here; nothing else in the class replaces them.
        searchState = new StateSnapshot();
        routeBuffer = new ActorState();
    }
}
