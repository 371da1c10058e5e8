/*
 * Holds one actor's resettable state: growable int arrays for priorities, timers and temporary
 * ids, a pool of TextCursor slots of which only the first slotCount are live, and shared
 * references to raw data and an owning MapEngine. setup() returns an instance to its empty state
 * while keeping small arrays and cursor objects for reuse. findSlot and findBestSlot search the
 * live slots, and copyTo copies the inherited indices, the arrays and the cursor fields into
 * another instance.
 */
package unnamed;

public class ActorState extends SetupBase {
    public boolean hasTarget;
    public int count;
    public int[] priorities;
    public int[] timers;
    public int[] tempIds;
    public TextCursor[] slots;
    public short slotCount;
    public short pendingCount;
    public byte[] dataA;
    public byte[] overflow;
    public MapEngine owner;
    public byte mode2;

    public final void setup() {
        primaryIndex = 0;
        secondaryIndex = 0;
        mode = -1;
        count = 0;

        // priorities and timers are always reallocated together, so they keep the same length,
        // which copyTo relies on; arrays of up to 20 entries are kept, and larger ones are dropped
        // back to 5.
        if ((priorities == null) || (priorities.length > 20)) {
            priorities = new int[5];
            timers = new int[5];
        }
        if ((tempIds == null) || (tempIds.length > 1)) {
            tempIds = new int[1];
        }

        hasTarget = false;
        slotCount = 0;
        mode2 = -1;

        dataA = null;
        overflow = null;
        owner = null;

        // The slot array and its cursors are kept for reuse and reset in place, while slotCount =
        // 0 above marks none of them as live.
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    slots[i].reset();
                }
            }

        }
    }

    /** Find a TextCursor slot by line index. */
    public final TextCursor findSlot(int lineIndex) {
        TextCursor tc = null;
        if (slots != null) {
            // Only the live range is searched, so each entry below slotCount must be non-null; the
            // method returns null when no slot has that lineIndex.
            for (int i = 0; i < slotCount; i++) {
                if (slots[i].lineIndex == lineIndex) {
                    return slots[i];
                }
            }

        }
        return tc;
    }

    /** Find the best TextCursor slot based on mode. */
    public final TextCursor findBestSlot() {
        TextCursor tc = null;
        TextCursor tc2 = null;
        int line1;
        int line2;
        if (mode2 <= 2) {
            line1 = 1;
            line2 = 0;
        } else {
            line1 = 0;
            line2 = 1;
        }

        if ((slots != null) && (slots.length > 0)) {
            for (int i = 0; i < slotCount; i++) {
                TextCursor tc3 = slots[i];
                // Slots with a negative selectEnd or lineIndex -1 never qualify; the first
                // preferred match ends the loop, while the fallback keeps the last match found.
                if (tc3.selectEnd < 0) {
                    continue;
                }
                if (tc3.lineIndex == -1) {
                    continue;
                }
                if (tc3.lineIndex == line1) {
                    tc = tc3;
                    break;
                }
                if (tc3.lineIndex == line2) {
                    tc2 = tc3;
                }
            }
        }
        return (tc != null) ? tc : tc2;
    }

    /** Copy this state into the target. */
    public final void copyTo(ActorState target) {
        if (target == null) {
            return;
        }
        target.primaryIndex = this.primaryIndex;
        target.secondaryIndex = this.secondaryIndex;
        target.mode2 = this.mode2;
        target.mode = this.mode;

        // The target's arrays grow only when they are too small, sized exactly to count, and only
        // the first count entries are copied.
        if (target.priorities.length < this.count) {
            target.priorities = new int[this.count];
            target.timers = new int[this.count];
        }
        for (int i = 0; i < this.count; i++) {
            target.priorities[i] = this.priorities[i];
            target.timers[i] = this.timers[i];
        }
        target.count = this.count;

        if (target.tempIds.length < this.tempIds.length) {
            target.tempIds = new int[this.tempIds.length];
        }
        for (int i = 0; i < this.tempIds.length; i++) {
            target.tempIds[i] = this.tempIds[i];
        }

        target.pendingCount = this.pendingCount;

        int targetSlotCount = (target.slots == null) ? 0 : target.slots.length;
        if (targetSlotCount < this.slotCount) {
            // A new array starts empty, so the loop below creates missing cursors bound to the
            // target and then copies the four position fields from the source.
            target.slots = new TextCursor[slotCount];
        }
        for (int i = 0; i < this.slotCount; i++) {
            if (target.slots[i] == null) {
                target.slots[i] = new TextCursor(target);
            }
            TextCursor src = this.slots[i];
            TextCursor dst = target.slots[i];
            dst.lineIndex = src.lineIndex;
            dst.columnIndex = src.columnIndex;
            dst.selectEnd = src.selectEnd;
            dst.markIndex = src.markIndex;
        }
        target.slotCount = this.slotCount;

        // These three are reference assignments, so both states then share the same arrays and
        // owner.
        target.dataA = this.dataA;
        target.overflow = this.overflow;
        target.owner = this.owner;
    }

    /**
     * Equality depends only on primaryIndex, so two states with different slots or arrays still
     * compare equal.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if ((obj != null) && ((obj instanceof ActorState))) {
            result = (this.primaryIndex == ((ActorState) obj).primaryIndex);
        }
        return result;
    }
}
