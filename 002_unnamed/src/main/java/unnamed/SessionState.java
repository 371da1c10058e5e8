package unnamed;

/**
 * Static holder of application-wide session state.
 *
 * <p>All fields are static; no state is scoped to individual instances.
 */
public final class SessionState {

    // === Slot storage ===

    /** Main slot array. */
    static PathNode[] mainSlots = null;

    /** Index of the last used entry in {@link #mainSlots}; -1 when empty. */
    static int mainSlotCount = -1;

    /** Auxiliary slot array. */
    public static PathNode[] auxSlots = null;

    /** Index of the last used entry in {@link #auxSlots}; -1 when empty. */
    public static int auxSlotCount = -1;

    /** Buffer slot array. */
    public static PathNode[] bufferSlots = null;

    /** Index of the last used entry in {@link #bufferSlots}; -1 when empty. */
    public static int bufferSlotCount = -1;

    public static MapEngine renderer;

    public static IntLookupTable handler;

    public static int[] queueIndices = null;
    public static int[] queueData = null;
    public static int queueHead = 0;
    public static int queueTail = 0;
    public static int queueLength = 0;

    public static int[] pendingFlags = new int[2];

    public static RecordState primaryChannel = new RecordState();

    public static RecordState secondaryChannel = new RecordState();
    public static int[] channelOffsets = new int[2];

    public static int cursorX = 0;
    public static int cursorY = 0;

    public static int cursorLayer = 0;
    public static boolean isPaused = false;
    public static boolean isDirty = false;

    public static boolean isLocked = false;
    public static int frameCounter;
    public static int lastSlotIndex = -1;
    public static int lastBufferIndex = -1;
    public static int lastAuxIndex = -1;

    public static int activeMode = 0;
    public static boolean isMuted = false;
    public static boolean isHidden = false;
    public static boolean isReady = false;

    public static int selectedIndex = 0;

    public static int focusIndex = -1;

    public static int[] selectionFlags = new int[2];

    public static int scrollOffset = 0;
    public static int zoomLevel = 0;
    public static long elapsedTicks = 0L;

    public static boolean hasError = false;
    public static boolean needsRefresh = false;
    public static int retryCount = 0;
    public static int timeoutTicks = 0;

    /**
     * Allocates the three slot arrays:
     * <ul>
     *   <li>{@link #mainSlots} — capacity 150</li>
     *   <li>{@link #auxSlots} — capacity 20</li>
     *   <li>{@link #bufferSlots} — capacity 100</li>
     * </ul>
     */
    public static void allocateSlots() {
        mainSlots = new PathNode[150];
        auxSlots = new PathNode[20];
        bufferSlots = new PathNode[100];
    }

    /**
     * Looks up a {@link PathNode} by its ID (PathNode.nodeData.key).
     *
     * <p>Scans buffer slots first, then auxiliary slots, and returns the first
     * match found. Main slots are not checked.
     *
     * @param id node ID
     * @return matching PathNode, or null if not found
     */
    public static PathNode findSlot(int id) {
        int freq;
        for (freq = 0; freq <= bufferSlotCount; freq++)
            if (bufferSlots[freq] != null && bufferSlots[freq].nodeData.key == id) break;
        if (freq <= bufferSlotCount)
            return bufferSlots[freq];

        // if not found, linear scan auxiliary slots
        int m = 0;
        while (m <= auxSlotCount)
            if (auxSlots[m] != null && auxSlots[m].nodeData.key == id) break;
            else
                m++;
        if (m <= auxSlotCount)
            return auxSlots[m];

        return null;
    }

    /**
     * Releases every auxiliary and buffer node and resets both counters to -1.
     * The arrays themselves are kept.
     */
    public static void clearSlots() {
        for (int i = 0; i <= auxSlotCount; i++) {
            auxSlots[i].refCount = 0;
            auxSlots[i].release();
        }
        auxSlotCount = -1;
        for (int i = 0; i <= bufferSlotCount; i++) {
            bufferSlots[i].refCount = 0;
            bufferSlots[i].release();
        }
        bufferSlotCount = -1;
    }

    /**
     * Full session-state reset.
     *
     * <p>Unlinks and drops the main and buffer slots, leaves {@link #mainSlots}
     * null, replaces {@link #auxSlots} and {@link #bufferSlots} with fresh
     * arrays, resets the slot counters to -1, and clears queues and flags:
     * <ul>
     *   <li>{@link #queueIndices}, {@link #queueData}</li>
     *   <li>{@link #queueHead}, {@link #queueTail}, {@link #queueLength} set to 0</li>
     *   <li>{@link #pendingFlags}, {@link #channelOffsets}</li>
     *   <li>{@link #cursorX}, {@link #cursorY}, {@link #cursorLayer}</li>
     *   <li>{@link #isPaused}, {@link #isLocked}</li>
     *   <li>{@link #activeMode}, {@link #isMuted}, {@link #isHidden}, {@link #isReady}</li>
     *   <li>{@link #selectedIndex}, {@link #focusIndex}, {@link #selectionFlags}</li>
     *   <li>{@link #scrollOffset}, {@link #zoomLevel}, {@link #elapsedTicks}</li>
     *   <li>{@link #hasError}, {@link #needsRefresh}, {@link #retryCount}</li>
     * </ul>
     */
    public static void resetAll() {
        for (int i = 0; i <= mainSlotCount; i++) {
            mainSlots[i].clearLinks();
            mainSlots[i] = null;
        }
        mainSlots = null;
        mainSlotCount = -1;
        for (int i = 0; i <= mainSlotCount; i++) {
            mainSlots[i].clearLinks();
            mainSlots[i] = null;
        }
        mainSlots = null;
        auxSlots = new PathNode[20];
        auxSlotCount = -1;
        for (int i = 0; i <= bufferSlotCount; i++) {
            bufferSlots[i].clearLinks();
            bufferSlots[i] = null;
        }
        bufferSlots = null;
        bufferSlots = new PathNode[100];
        bufferSlotCount = -1;
        queueIndices = null;
        queueData = null;
        queueHead = 0;
        queueTail = 0;
        queueLength = 0;
        pendingFlags = new int[2];
        channelOffsets = new int[2];
        cursorX = 0;
        cursorY = 0;
        cursorLayer = 0;
        isPaused = false;
        isLocked = false;
        activeMode = 0;
        isMuted = false;
        isHidden = false;
        isReady = false;
        selectedIndex = 0;
        focusIndex = -1;
        selectionFlags = new int[2];
        scrollOffset = 0;
        zoomLevel = 0;
        elapsedTicks = 0L;
        hasError = false;
        needsRefresh = false;
        retryCount = 0;
    }
}
