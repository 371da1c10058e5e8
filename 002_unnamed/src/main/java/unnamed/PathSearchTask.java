/*
 * Runs a repeated route search on a worker thread and publishes each result into pathState. start
 * picks the first road and distance and spawns the thread; run evaluates one stretch at a time,
 * fills pathState, swaps the two track buffers and works out where the next stretch starts. Failed
 * evaluations retry every half second, and the loop ends on an end item, an empty track, an
 * exception or cancellation, refreshing updater whenever flags are set. stop and the tail of run
 * share the object lock, so whichever sees the worker gone clears the state.
 */
package unnamed;

import java.util.Hashtable;

public final class PathSearchTask extends BaseItem implements Runnable {
    /**
     * Bits of flags: 1 marks a running or cancelled pass, 2 a published placeholder, 4 a new
     * result, 8 stops the loop, and 16 failure, set on its own.
     */
    private static final int STATE_STALLED = 8;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_FAILED = 16;

    public ParseState pathState;
    public NavigationSession game;
    public int flags;
    /**
     * Set when a result held an item of type 32; while true, start launches no thread until a
     * route-mode change or stop resets it.
     */
    public boolean stalled;
    /**
     * Until another thread sets this, each pass only republishes the placeholder state.
     */
    public boolean pendingSearch;
    public Hashtable cache;

    /**
     * Double buffer: each search writes into nextPath, and after result 1 the references swap so
     * path holds the latest stretch.
     */
    TrackState nextPath;
    TrackState path;
    private GameSettings context;
    /**
     * Where the next evaluation starts: startDistance goes into the search node's heading and
     * stepDir into its startX.
     */
    private int startDistance;
    private int stepDir;
    /**
     * Sequence number stamped into pathState.matchIndex for each accepted result; start resets it
     * to 0.
     */
    private int stepCount;
    private ManeuverFinder searcher;
    PathState searchNode;
    StateSnapshot scratchB;
    ActorState scratchC;
    Screen updater;
    private boolean running;
    /**
     * Route mode seen by the last start; a different mode makes start discard all state.
     */
    private int lastState;
    /**
     * volatile because stop sets it from another thread while the worker reads it without the
     * lock.
     */
    private volatile boolean cancelled;

    /**
     * Static, so all instances share it; run resets it on entry and after each evaluation that is
     * not retried.
     */
    private static int retryCount;

    public PathSearchTask(int i, AppController appcontroller)
    {
        super(404, appcontroller);
        pathState = null;
        nextPath = null;
        path = null;
        context = null;
        searchNode = null;
        scratchB = null;
        scratchC = null;
        updater = null;
        searcher = null;
        flags = 0;
        startDistance = 0;
        stepDir = 1;
        stepCount = 0;
        stalled = false;
        pendingSearch = false;
        cancelled = false;
        running = false;
        lastState = -1;

        GameController gc = (GameController)appcontroller;
        context = gc.gameState;
    }

    /**
     * Dereferences searchNode, scratchB, scratchC and pathState, which the constructor leaves
     * null, so they must be assigned before start or stop clears state.
     */
    void clearAll()
    {
        clearPath(path);
        clearPath(nextPath);
        searchNode.reset();
        scratchB.reset();
        scratchC.setup();
        pathState.reset();
    }

    /**
     * Resets every slot of items, not just the first size ones, and also zeroes the shared
     * context's busy flag and count.
     */
    private void clearPath(TrackState ns)
    {
        ns.reset();
        for(int i = 0; i < ns.items.length; i++)
            ns.items[i].reset();

        context.busy = false;
        context.count = 0;
    }

    /**
     * Does nothing while a search thread is still running. A
     * changed route mode or a previous failure clears all state first.
     */
    public final void start()
    {
        if(!running)
        {
            if(searcher == null)
                searcher = game.mapView.manager.maneuverFinder;
            // The failure check reads flags before the zeroing below, so a search that ended with
            // STATE_FAILED always restarts from cleared buffers.
            if(lastState != AppSettings.routeMode || flags == STATE_FAILED)
            {
                flags = 0;
                cancelled = true;
                stalled = false;
                clearAll();
            }
            flags = 0;
            // While stalled, no thread starts and flags stays 0.
            if(!stalled)
            {
                running = true;
                flags |= STATE_RUNNING;
                // Buffer kinds 1 and 4 (matched on the route) start from bufferB's road; any other
                // kind from the route's first road.
                if(context.bufferA.kind == 1 || context.bufferA.kind == 4)
                {
                    startDistance = context.bufferB.heading;
                    stepDir = 1;
                } else
                {
                    startDistance = context.engine.getStatus();
                    stepDir = 1;
                }
                stepCount = 0;
                pendingSearch = false;
                cancelled = false;
                // The new thread runs this object's run method at normal priority.
                Thread thread; (thread = new Thread(this)).setPriority(Thread.NORM_PRIORITY);
                thread.start();
            }
            // Recorded even when no thread starts, so a stall lasts until the route mode changes
            // or stop is called.
            lastState = AppSettings.routeMode;
        }
    }

    public final void run()
    {
        retryCount = 0;
        do
        {
            try
            {
                if (!cancelled)
                {
                    if (!pendingSearch)
                    {
                        // No search requested yet: publish a placeholder with string 141 as text
                        // and -1 for count and match index, then set bit 2, so this pass still
                        // refreshes the updater.
                        pathState.reset();
                        pathState.text = StringTable.getString(141);
                        pathState.count = -1;
                        pathState.start = 0;
                        pathState.end = 0;
                        pathState.matchIndex = -1;
                        flags = flags |= 2;
                    } else
                    {
                        // The search node is rebuilt each pass as kind 1 at startDistance with
                        // startX stepDir, and nextPath is emptied so the searcher writes into
                        // clean slots.
                        searchNode.reset();
                        PathState node = searchNode;
                        int i = startDistance;
                        int startVal = stepDir;
                        PathState state1 = node;
                        int distance = i;
                        int startX = startVal;
                        int n = 1;
                        state1.kind = (byte) n;
                        state1.heading = distance;
                        state1.startX = startX;
                        clearPath(nextPath);
                        int res = searcher.evaluate(searchNode, path, nextPath, true, false, 41);
                        flags = 0;
                        // continue in a do-while jumps to the loop test, so a cancel during the
                        // wait still ends the loop and the refresh is skipped; the break is needed
                        // because bit 16 alone would not stop the loop.
                        if (res == -1 || res == -2 || res == -3)
                        {
                            // retry every half second, giving up after 120 attempts
                            try
                            {
                                Thread.sleep(500L);
                            }
                            catch(InterruptedException interruptedexception)
                            {
                                interruptedexception.printStackTrace();
                            }
                            retryCount++;
                            if(retryCount < 120)
                                continue;
                            flags = STATE_FAILED;
                            updater.refresh();
                            break;
                        } else
                        {
                            retryCount = 0;
                            // Only result 1 replaces the published state; other results that are
                            // not retried keep the old path and go straight to computing the next
                            // start.
                            if(res == 1 && nextPath != null)
                            {
                                pathState.reset();
                                TrackState trackdata2 = nextPath;
                                ParseState state2 = pathState;
                                TrackState trackdata3 = trackdata2;
                                LayoutItem item;
                                // The text comes from the last item of type 1, since the loop
                                // keeps overwriting it; with none, it stays as reset left it.
                                for (int i1 = 0; i1 < trackdata3.size; i1++)
                                    if ((item = trackdata3.items[i1]).type == 1)
                                        state2.text = item.text;

                                pathState.active = false;
                                ParseState state3 = pathState;
                                TrackState trackdata4 = nextPath;
                                int l2 = -1;
                                // count gets the marker id of the first type-8 item, or -1 when
                                // there is none.
                                for (int k2 = 0; k2 < trackdata4.size; k2++)
                                    if (trackdata4.items[k2].type == 8)
                                    {
                                        l2 = trackdata4.items[k2].markerId;
                                        break;
                                    }

                                state3.count = l2;
                                ParseState state4 = pathState;
                                TrackState trackdata5 = path;
                                TrackState trackdata6 = nextPath;
                                int k3 = 0;
                                PathSearchTask self = this;
                                // start is the drop from the old to the new currentIndex when
                                // path's index is positive, e.g. 900 to 650 gives 250; otherwise,
                                // with several segments, the first segment's score minus the
                                // last's when both lookups return 1, else 0; with one segment, its
                                // route length.
                                if (trackdata5.currentIndex > 0)
                                    k3 = trackdata5.currentIndex - trackdata6.currentIndex;
                                else
                                if (trackdata6.segmentCount > 1)
                                {
                                    StateSnapshot msnapshot2 = new StateSnapshot();
                                    int k1;
                                    k1 = self.context.engine.addRecord(trackdata6.segments[0], msnapshot2);
                                    StateSnapshot msnapshot3 = new StateSnapshot();
                                    int l1 = self.context.engine.addRecord(trackdata6.segments[trackdata6.segmentCount - 1], msnapshot3);
                                    if (k1 == 1 && l1 == 1)
                                        k3 = msnapshot2.score - msnapshot3.score;
                                } else
                                {
                                    k3 = RouteGuide.loadRouteLength(trackdata6.segments[0]);
                                }
                                state4.start = k3;
                                ParseState state5 = pathState;
                                TrackState trackdata7 = nextPath;
                                int i3 = 0;
                                PathSearchTask self1 = this;
                                // end is the last segment's score when there are several segments
                                // and the lookup returns 1, otherwise nextPath.currentIndex.
                                if (trackdata7.segmentCount > 1)
                                {
                                    StateSnapshot msnapshot4 = new StateSnapshot();
                                    int i2;
                                    if ((i2 = self1.context.engine.addRecord(trackdata7.segments[trackdata7.segmentCount - 1], msnapshot4)) == 1)
                                        i3 = msnapshot4.score;
                                } else
                                {
                                    i3 = trackdata7.currentIndex;
                                }
                                state5.end = i3;
                                pathState.matchIndex = (short)stepCount;
                                stepCount = stepCount + 1;
                                TrackState trackdata8 = nextPath;
                                int j2 = 0;
                                // An item of type 32 sets bit 8 and stalled, which ends the loop
                                // after this pass and keeps start from relaunching.
                                for (int l = 0; l < trackdata8.size; l++)
                                    if (trackdata8.items[l].type == 32)
                                    {
                                        j2 = 1;
                                        break;
                                    }

                                if (j2 != 0)
                                {
                                    flags = flags | 8 | 4;
                                    stalled = true;
                                } else
                                {
                                    flags = flags | 4;
                                }
                                // The old path becomes the next scratch buffer and is cleared
                                // before the next evaluation.
                                TrackState trackdata9 = path;
                                path = nextPath;
                                nextPath = trackdata9;
                            }
                            // An empty track leaves nothing to continue from, so the thread stops
                            // with only bit 8 set.
                            if(path.segmentCount < 1)
                            {
                                flags = STATE_STALLED;
                                updater.refresh();
                                break;
                            }
                            // When either lookup does not return 1, the code takes the same branch
                            // as an end offset of -1.
                            int k = context.engine.addRecord(path.segments[path.segmentCount - 1], scratchB);
                            int j = context.engine.setObject(path.segments[path.segmentCount - 1], scratchC);
                            int l1 = path.endOffset;
                            // The next search starts where this stretch ends: an end offset inside
                            // the last road continues on that road (scratchB.key) from the offset;
                            // at its end (-1) it goes on 1 m into the next road (level).
                            if(k == 1 && j == 1)
                            {
                                if(l1 == -1 || l1 >= RouteGuide.pathLength(scratchC))
                                {
                                    stepDir = 1;
                                    startDistance = scratchB.level;
                                } else
                                {
                                    stepDir = l1;
                                    startDistance = scratchB.key;
                                }
                            } else
                            {
                                stepDir = 1;
                                startDistance = scratchB.level;
                            }
                        }
                    }
                } else
                {
                    // A cancel seen at the top of a pass sets bit 1 so the refresh below still
                    // runs before the loop test exits.
                    flags = flags |= 1;
                }
            }
            catch (Exception e)
            {
                // Any exception ends the thread with STATE_FAILED, which makes the next start
                // clear all state.
                flags = STATE_FAILED;
                updater.refresh();
                break;
            }

            // A retried evaluation never reaches this refresh, because its continue skips it.
            if (flags != 0)
                updater.refresh();
        } while ((flags & STATE_STALLED) == 0 && !cancelled);

        // Same lock as stop: if stop ran while running was still true, it left the clearing to
        // this block.
        synchronized(this)
        {
            if(cancelled)
                clearAll();
            running = false;
        }
    }

    /**
     * Clears state on the caller's thread when no worker runs; otherwise the worker clears it as
     * it exits.
     */
    public final synchronized void stop()
    {
        // Resetting stalled lets a later start launch a worker again.
        flags = 0;
        cancelled = true;
        stalled = false;
        if(!running)
            clearAll();
    }

}
