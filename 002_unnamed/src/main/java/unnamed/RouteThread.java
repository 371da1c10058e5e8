/*
 * Runs a background loop that reads position fixes from the session's driver, advances a
 * route-guidance state machine kept in session.kind, and publishes a RenderState snapshot to
 * session.sink for drawing. run() polls the driver, calls updateTick for each new fix or for a
 * synthetic sample when none arrives, and then sleeps for an adaptive delay. updateTick dispatches
 * on kind: 2 sets up per-route state, 3 produces the first display, 4 gives continuous guidance
 * and 5 is a pause. refreshDisplay keeps three TrackState buffers (current, next, spare) in step
 * with the maneuver finder by swapping them, and fires layout items such as icons, labels, voice
 * prompts and markers when position.weight falls inside their speed-scaled distance windows.
 * Another thread stops the loop through pauseAndWait, which blocks on lock until run() notifies on
 * exit.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Besides the loop itself, it takes callbacks: onIndexChanged requests a redraw, validate handles
 * the timer with timer2's value and persists cacheMark, and onStart/onStop come from the dialog
 * opened in processArrival.
 */
public final class RouteThread extends Thread implements IndexListener, Refreshable, ParamChecker {
    private static boolean initialized = false;
    /**
     * Milliseconds left before the next periodic route request in run(); it is reduced by the
     * elapsed loop time and reset to ServerConfig.timeoutMillis.
     */
    protected int countdown;
    /**
     * Loop condition of run(); pauseAndWait clears it while holding lock.
     */
    private boolean running;
    private GameSettings session;
    public Guidance guidance;
    public ManeuverFinder maneuverFinder;
    private RenderState display;
    /**
     * position.heading from the last road-name lookup in refreshDisplay; -1 at construction and 0
     * after kind 2 setup, so the first navigating fix triggers a lookup.
     */
    private int lastRouteIndex;
    /**
     * routeBuffer is the active track, nextBuffer receives a fresh evaluation and spareBuffer
     * holds a precomputed continuation; they are swapped by reference, never copied.
     */
    private TrackState routeBuffer;
    private TrackState nextBuffer;
    private TrackState spareBuffer;
    private PathState currentStep;
    /**
     * Event distance of the last type-2 item scanned, or Integer.MAX_VALUE when its window did not
     * match; -1 after recomputeDistances, and recalculateRoute runs only when it exceeds 100.
     */
    private int lastIndex;
    /**
     * Counts consecutive kind 2 or kind 3 ticks in composeInstruction before they are shown.
     */
    private int stallCount;
    /**
     * Counts consecutive kind 6 ticks; the first 13 are suppressed.
     */
    private int cycleCount;
    /**
     * Counts ticks with driver position 0; incremented in checkDataTimeout and read in
     * composeInstruction.
     */
    private int idleCount;
    /**
     * Consecutive -3 results from the finder; a non-forced refresh waits for the fourth.
     */
    private int stopCount;
    /**
     * Number of driver items already consumed, compared with driver.getCount() to detect new data.
     */
    private int lastProgress;
    private ScreenListener canvas;
    /**
     * 0 until getCanvas starts the destination render, then 1; the redraw logic in updateTick
     * reads it.
     */
    private int viewState = 0;
    /**
     * Set when a tick did not redraw and its redraw section took more than 1500 ms, or kept from
     * earlier; cleared when a redraw was requested or viewState is 2.
     */
    private boolean offRouteFlag;
    /**
     * Carries one tick's redraw decision into the next; onIndexChanged also sets it.
     */
    private boolean redrawRequested;
    private ActorState pathResult;
    private StateSnapshot queryResult;
    private boolean waitingForData = false;
    /**
     * Route mode captured from AppSettings; a change resets routeBuffer, and mode == 0 is passed
     * to the finder's evaluate.
     */
    private byte mode;
    /**
     * Ensures navSession.start(true) is issued at most once per route, since only kind 2 setup
     * clears it.
     */
    private boolean announced;
    private ListNode timer1;
    private ListNode timer2;
    /**
     * Hysteresis for the type 4 alert display: turned on when span exceeds alertDistance and off
     * again only once span is at or below warnDistance.
     */
    private boolean alertActive;
    private int warnDistance;
    private int alertDistance;
    /**
     * Smoothed speed used to stretch distance windows by sound durations (distanceFactor *
     * speedFactor / 1000).
     */
    public int speedFactor;
    /**
     * Last network mode passed to the midlet, so setNetworkMode is called only when the derived
     * mode changes.
     */
    private byte last_totalByteReceived;
    /**
     * Set by refreshDisplay once a navigating fix has been handled; composeInstruction reads it to
     * decide whether a pending start counts as stuck.
     */
    private boolean routeStarted;
    private int stuckCount;
    /**
     * Monitor shared by pauseAndWait and the end of run() for the stop handshake.
     */
    private Object lock = new Object();
    /**
     * Base milliseconds added to each voice prompt's total duration in recomputeDistances.
     */
    private final int zeroLineDelay;
    /**
     * Set by recomputeDistances; if no type 64 item fires before the scan ends, the icon is
     * cleared.
     */
    private boolean needsRedraw;
    /**
     * Sound, TTS and speed settings are captured once, so later changes in AppSettings do not
     * reach this thread.
     */
    public final int soundSetting;
    public final int ttsSetting;
    public final int speedSetting;
    private GameController context;
    private BaseMidlet midlet;
    private RouteController navSession;
    private long startTime;
    private long routeTime;
    /**
     * Start time of the kind 4 redraw section, then replaced by how long that section took.
     */
    private long timestamp;
    /**
     * Set on the tick that moves kind 3 to 4, so that processArrival runs once at the end of that
     * tick instead of context.onTick.
     */
    private boolean arrivedFlag = false;
    /**
     * True while good fixes are arriving; with session.phase it decides when fixStreak restarts.
     */
    private boolean fixActive;

    /**
     * Captures settings and creates Guidance; Integer.parseInt throws NumberFormatException if
     * SOUND_TIMING_ZERO_LINE is present but not an integer.
     */
    public RouteThread (final GameController controller, final BaseMidlet app) {
        new StringBuffer(80);
        this.midlet = app;
        this.context = controller;
        this.session = controller.gameState;
        // Kind 0 leaves the state machine idle until some other code sets kind 2.
        this.session.kind = 0;
        this.running = true;
        this.lastRouteIndex = -1;
        this.stopCount = 0;
        this.lastProgress = 0;
        this.mode = AppSettings.routeMode;
        this.last_totalByteReceived = 0;
        this.guidance = new Guidance();
        final String zeroLine = ((MIDlet)this.midlet).getAppProperty("SOUND_TIMING_ZERO_LINE");
        this.zeroLineDelay = (zeroLine != null ? Integer.parseInt(zeroLine) : 1200);
        this.soundSetting = AppSettings.soundSetting;
        this.ttsSetting = AppSettings.ttsSetting;
        this.speedSetting = AppSettings.speedSetting;
    }

    /**
     * Any index other than 2 makes the next kind 4 tick redraw.
     */
    public final void onIndexChanged(final int iconIndex) {
        if (iconIndex != 2) {
            this.redrawRequested = true;
        }
    }

    /**
     * canvas is created in run(), so this needs the thread to have reached that point; the
     * destination render starts only while viewState is not 1, and later calls just refresh the
     * paused and smooth flags.
     */
    public final ScreenListener getCanvas() {
        this.canvas.setPaused(AppSettings.showCompass);
        if (1 != this.viewState) {
            final TextFont labelFont = ServerConfig.smallBoldFont;
            this.canvas.startRender(this.navSession.retryCount, this.navSession.requestCount, labelFont, "/i/general/destination.png");
            this.viewState = 1;
        }
        this.canvas.setSmooth(AppSettings.showLabels);
        return this.canvas;
    }

    /**
     * Creates and configures the maneuver finder used by refreshDisplay and recalculateRoute; any
     * exception is swallowed.
     */
    private void initNavigator() {
        try {
            this.maneuverFinder = new NextManeuverFinder();
            this.maneuverFinder.showMessage(this.session.engine, false, this.context.getLanguageCompat(true));
            this.maneuverFinder.select(AppSettings.zoomLevel);
        } catch (final Exception e) {
            return;
        }
    }

    /**
     * Called from another thread: stops both timers, clears running, then waits until run() leaves
     * its loop and calls notifyAll; if the thread is not alive it only cancels the timers.
     */
    final void pauseAndWait() {
        EventPump.cancel(this.timer1);
        EventPump.cancel(this.timer2);
        if (this.isAlive()) {
            synchronized (this.lock) {
                this.running = false;
                try {
                    this.lock.wait();
                } catch (final InterruptedException ex) {}
            }
        }
    }

    /**
     * Thread body: one-time setup of guidance, timers and canvas, then the polling loop until
     * running is cleared.
     */
    public final void run() {
        RouteGuide.init(this.session.engine);
        this.navSession = (RouteController)this.context.getGameScreen(AppSettings.getPreferredMode());
        try {
            // A failure of the initial guidance update is ignored so the loop still starts.
            this.guidance.update(this.session.engine);
        } catch (final Exception e) {}
        // Timer ids 1 and 2 fire at 30 s and 60 s with this as listener; validate compares its
        // argument with timer2's value.
        this.timer1 = EventPump.scheduleNew(1, this, 30000);
        this.timer2 = EventPump.scheduleNew(2, this, 60000);
        this.canvas = new RenderController(false);
        this.canvas.setSources(this.session.engine, this.context.currentScreen);
        this.canvas.setInverted(AppSettings.enabled);
        this.canvas.setOptions(this);
        this.lastProgress = 0;
        // idleDelay grows in 50 ms steps up to 500 ms while no data arrives; sampleInterval is
        // 1500 ms before the first synthetic sample and 1000 ms after it.
        long idleDelay = 0L;
        long lastLoopTime = 0L;
        int sampleInterval = 1500;
        while (this.running) {
            try {
                // session.enabled asks for the driver to be rebuilt: the old driver is activated
                // and dropped, guidance is reset unless this is the first build, which only sets
                // ready.
                if (this.session.enabled) {
                    if (this.session.driver != null) {
                        this.session.driver.activate();
                        this.session.driver = null;
                        if (this.session.ready) {
                            this.guidance.reset();
                        }
                        else {
                            this.session.ready = true;
                        }
                    }
                    // Debug mode replays through a RateEstimator over the engine; otherwise the
                    // midlet supplies the driver, which may be null.
                    if (AppSettings.debugEnabled) {
                        this.session.driver = new RateEstimator(this.session.engine);
                    }
                    else {
                        this.session.driver = this.midlet.createNetwork();
                    }
                    final ItemSource driver;
                    if ((driver = this.session.driver) != null) {
                        driver.setPosition(5);
                    }
                    // Progress restarts at 0 so the new driver's items are read from the
                    // beginning.
                    this.lastProgress = 0;
                    sampleInterval = 1500;
                    this.session.enabled = false;
                }
                this.timestamp = 0L;
                this.routeTime = 0L;
                this.startTime = 0L;
                final long now = System.currentTimeMillis();
                long delay;
                // New data: findMatch fills startMark under its monitor and returns the new
                // progress, so a reader locking startMark never sees a half-written mark.
                if (this.session.driver != null && this.lastProgress < this.session.driver.getCount()) {
                    synchronized (this.session.startMark) {
                        this.lastProgress = this.session.driver.findMatch(this.session.startMark);
                    }
                    this.updateTick();
                    final long afterTick = System.currentTimeMillis();
                    // next sample about one second after the last fix
                    delay = this.session.startMark.stamp + 1005L - afterTick;
                    sampleInterval = 1500;
                    idleDelay = 0L;
                }
                else {
                    // Without new data a synthetic sample is made by resetting startMark and
                    // stamping it now, so the state machine still advances; after the first one
                    // the interval drops to 1000 ms.
                    if (now - this.session.startMark.stamp >= sampleInterval) {
                        this.session.startMark.reset();
                        this.session.startMark.stamp = now;
                        this.updateTick();
                        sampleInterval = 1000;
                    }
                    // Backoff: 50, 100, and so on up to 500 ms of sleep while idle.
                    if (idleDelay < 500L) {
                        idleDelay += 50L;
                    }
                    delay = idleDelay;
                }
                // session is context.gameState as set in the constructor, so this is one counter:
                // it falls by one per loop, and GC runs when it is below -99, or below 0 with more
                // than 300 ms to spare; the time GC took is taken off the sleep and the counter is
                // reset to 300.
                --this.session.limit;
                if (this.context.gameState.limit < -99 || (delay > 300L && this.context.gameState.limit < 0)) {
                    delay -= this.midlet.runGcAndMeasure();
                    this.context.gameState.limit = 300;
                }
                // With spare time, state is saved within a budget of delay - 50 ms, and the time
                // it used is subtracted.
                if (delay > 300L) {
                    delay -= (long)this.context.saveState((int)delay - 50);
                }
                // In advanced or compact view during guidance, a route request of type 2 is sent
                // once countdown expires and there are more than 300 ms to spare, or in any case
                // once it is 10 s overdue, but only while navigating.
                if ((AppSettings.advancedMode || AppSettings.compactView) && this.session.kind == 4) {
                    final long current = System.currentTimeMillis();
                    this.countdown = (int)(this.countdown - (current - lastLoopTime));
                    if (((this.countdown <= 0 && delay > 300L) || this.countdown <= -10000) && isNavigating(this.session.bufferA)) {
                        final PathState position = this.session.bufferA;
                        final long requestStart = System.currentTimeMillis();
                        this.navSession.routeQuery.beginRequest(position, (byte)2);
                        delay -= System.currentTimeMillis() - requestStart;
                        this.countdown = ServerConfig.timeoutMillis;
                    }
                }
                // Marks the loop time so the next pass can reduce countdown by the real elapsed
                // time.
                lastLoopTime = System.currentTimeMillis();
                // At least 50 ms of sleep per loop, even when the tick overran.
                if (delay < 50L) {
                    delay = 50L;
                }
                try {
                    Thread.sleep(delay);
                }
                catch (InterruptedException ex) {}
            }
            catch (final Throwable t) {}
        }
        // Exit path: timers are stopped, navSession is dropped and pauseAndWait is released.
        EventPump.cancel(this.timer1);
        EventPump.cancel(this.timer2);
        this.navSession = null;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    /**
     * Runs once per fix or synthetic sample: tracks fix quality, sets the network mode, advances
     * the kind state machine under the engine monitor, then handles redraw, arrival and pending
     * routeQuery flags.
     */
    private void updateTick() {
        // flags 1 is a good fix: it is cached and counted in fixStreak, which starts at 1 and grows
        // with each consecutive good fix. flags 2 ends the streak only after more than three
        // such ticks in a row, because phase is post-incremented.
        if (this.session.startMark.flags == 1) {
            this.session.phase = 0;
            this.session.cacheMark.copyFrom(this.session.startMark);
            if (this.fixActive) {
                this.session.fixStreak++;
            }
            else {
                this.session.fixStreak = 1;
                this.fixActive = true;
            }
        }
        else if (this.session.startMark.flags == 2 && this.session.phase++ >= 3) {
            this.fixActive = false;
        }
        // Orientation 0 gives mode 0, 1 gives 1, 2 gives 1 only for kinds 1 to 4 and 0 otherwise;
        // any other value gives -1.
        int networkMode = -1;
        if (AppSettings.screenOrientation == 0) {
            networkMode = 0;
        }
        else if (AppSettings.screenOrientation == 1) {
            networkMode = 1;
        }
        else if (AppSettings.screenOrientation == 2) {
            if (this.session.kind > 0 && this.session.kind < 5) {
                networkMode = 1;
            }
            else {
                networkMode = 0;
            }
        }
        if (networkMode != this.last_totalByteReceived) {
            this.midlet.setNetworkMode((byte)networkMode);
            this.last_totalByteReceived = (byte)networkMode;
        }
        // The engine monitor is held while guidance and the state machine read engine data, so no
        // other thread synchronizing on the engine interleaves.
        synchronized (this.session.engine) {
            this.guidance.update(this.session.startMark, this.session.bufferA);
            final PathState bufferA = this.session.bufferA;
            // Only navigating fixes update speed. Example: speed 523 with speedFactor 40 gives
            // (523 + 5) / 10 = 52, 52 + 120 = 172, (1720 + 5) / 10 = 172, and 172 / 4 = 43.
            if (bufferA.kind == 1 || bufferA.kind == 4) {
                // smoothed speed: three parts old value, one part new
                this.speedFactor = (((bufferA.speed + 5) / 10 + this.speedFactor * 3) * 10 + 5) / 10 / 4;
            }
            // A pause set on navSession is consumed once: pending work is cancelled, a kind 1
            // session returns to savedState when that is 4 or more, and any other case ends the
            // route at kind 0.
            if (this.navSession != null && this.navSession.paused) {
                this.navSession.paused = false;
                this.navSession.cancelled = true;
                this.navSession.cancelPending();
                if (this.session.kind == 1 && this.navSession.savedState >= 4) {
                    this.session.kind = this.navSession.savedState;
                }
                else {
                    this.session.kind = 0;
                }
                if (this.session.kind == 0) {
                    this.navSession.onCancel(true);
                    this.context.setRunning(false);
                    this.context.isSelected(300);
                }
                else {
                    this.context.setRunning(true);
                }
                this.context.refresh();
            }
            // Set when composeInstruction declines to produce output, so nothing is copied or
            // published this tick.
            boolean busyFlag = false;
            switch (this.session.kind) {
                // Setup waits until the engine is open and no driver rebuild is pending, then
                // allocates fresh per-route buffers and counters, clears the display, computes the
                // destination and moves to kind 3.
                case 2: {
                    if (this.session.engine.isOpen() && !this.session.enabled) {
                        this.countdown = ServerConfig.timeoutMillis;
                        this.session.bufferB = new PathState();
                        this.stallCount = 0;
                        this.cycleCount = 0;
                        this.idleCount = 0;
                        this.stopCount = 0;
                        this.pathResult = new ActorState();
                        this.queryResult = new StateSnapshot();
                        this.routeBuffer = new TrackState();
                        this.nextBuffer = new TrackState();
                        this.spareBuffer = new TrackState();
                        this.currentStep = new PathState();
                        this.lastIndex = -1;
                        this.display = new RenderState();
                        this.initNavigator();
                        this.routeStarted = false;
                        this.announced = false;
                        this.lastRouteIndex = 0;
                        this.resetBuffer(this.routeBuffer);
                        this.resetBuffer(this.nextBuffer);
                        this.resetBuffer(this.spareBuffer);
                        this.session.busy = false;
                        this.session.count = 0;
                        final RenderState fresh = this.display;
                        fresh.type = 0;
                        fresh.icon = null;
                        fresh.label = null;
                        fresh.text = null;
                        fresh.column = -1;
                        fresh.rowIndex = -1;
                        fresh.width = -1;
                        fresh.height = -1;
                        fresh.spacing = -1;
                        fresh.flags = -1;
                        fresh.fontSize = -1;
                        fresh.hint = null;
                        fresh.primary = -1;
                        fresh.secondary = -1;
                        fresh.index = -1;
                        fresh.clearDirtyBits();
                        this.alertActive = false;
                        if (!this.navSession.resetFlag) {
                            this.canvas.resetRender((String)null);
                        }
                        RouteGuide.update();
                        // The debug replay is started and polled up to 10 times at 500 ms, about 5
                        // s at most, for its first matched fix.
                        if (AppSettings.debugEnabled) {
                            ((RateEstimator)this.session.driver).start();
                            for (int attempt = 0; attempt < 10; attempt++) {
                                if (this.lastProgress < this.session.driver.getCount()) {
                                    synchronized (this.session.startMark) {
                                        this.lastProgress = this.session.driver.findMatch(this.session.startMark);
                                        break;
                                    }
                                }
                                try {
                                    Thread.sleep(500L);
                                }
                                catch (InterruptedException ex) {}
                            }
                        }
                        // For item types other than 11 and 12 the coordinates come from the first
                        // engine index, via pointAtDistance and matchPositionLong; types 11 and 12
                        // carry them in itemRank and itemValue. They stay 0 when the lookup fails.
                        int destLat = 0;
                        int destLon = 0;
                        if (this.session.sourceSet.itemType != 12 && this.session.sourceSet.itemType != 11) {
                            final int startIndex = this.session.engine.getIndices()[0];
                            final ActorState startLayer = new ActorState();
                            if (1 == this.session.engine.setObject(startIndex, startLayer)) {
                                final int[] point = RouteGuide.pointAtDistance(startLayer, startIndex > 0, this.session.engine.getValues()[0]);
                                final int[] values = new int[2];
                                try {
                                    RouteGuide.matchPositionLong(point[0], point[1], values);
                                    destLat = values[0];
                                    destLon = values[1];
                                }
                                catch (final Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                        else {
                            destLat = this.session.sourceSet.itemRank;
                            destLon = ((AbstractPlace)this.session.sourceSet).itemValue;
                        }
                        this.guidance.update(destLat, destLon, this.soundSetting, this.ttsSetting, this.speedSetting, this.session.isActive());
                        this.arrivedFlag = false;
                        this.session.kind = 3;
                    }
                    break;
                }
                // First display of a route; it is skipped while bufferA.kind is 5. Once something
                // is published and navSession is not paused, it moves to kind 4 and sets
                // arrivedFlag.
                case 3: {
                    if (this.session.bufferA.kind != 5) {
                        this.display.clearDirtyBits();
                        this.routeTime = 0L;
                        if (isNavigating(this.session.bufferA)) {
                            this.canvas.stop();
                            this.refreshDisplay(this.display, this.session.bufferA, true, true);
                        }
                        else {
                            busyFlag = !this.composeInstruction(this.display, this.session.bufferA, true, this.session.fixStreak);
                        }
                        if (!busyFlag) {
                            this.copyPositionInfo(this.session.bufferA, this.display);
                            this.publishState(this.display);
                            if (!this.navSession.paused) {
                                this.arrivedFlag = true;
                                this.session.kind = 4;
                            }
                        }
                    }
                    break;
                }
                // Steady guidance: visible and enabled are cleared every tick and set again only
                // by composeInstruction, and a navigating fix passes its weight to the route query
                // as maxRange.
                case 4: {
                    this.checkDataTimeout();
                    this.display.clearDirtyBits();
                    this.display.visible = false;
                    this.display.enabled = false;
                    if (isNavigating(this.session.bufferA)) {
                        this.refreshDisplay(this.display, this.session.bufferA, true, false);
                        this.navSession.routeQuery.maxRange = this.session.bufferA.weight;
                    }
                    else {
                        busyFlag = !this.composeInstruction(this.display, this.session.bufferA, false, this.session.fixStreak);
                    }
                    if (!busyFlag) {
                        this.copyPositionInfo(this.session.bufferA, this.display);
                        this.publishState(this.display);
                    }
                    break;
                }
                // Kind 5 pause: in debug mode the route is disabled on the route screen, the
                // thread sleeps 10 s, and setup restarts at kind 2 if nothing changed kind
                // meanwhile; otherwise the route is re-enabled on the route screen.
                case 5: {
                    final boolean onRouteScreen = this.context.getStackState() == AppSettings.getPreferredMode();
                    if (AppSettings.debugEnabled) {
                        if (onRouteScreen) {
                            this.navSession.setRouteEnabled(false);
                        }
                        try {
                            Thread.sleep(10000L);
                        }
                        catch (InterruptedException ex2) {}
                        if (this.session.kind == 5) {
                            this.session.kind = 2;
                        }
                        break;
                    }
                    if (onRouteScreen) {
                        this.navSession.setRouteEnabled(true);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Redraw policy: a stack state other than 400 redraws; at 400 with viewState 1 it follows
        // offRouteFlag; the arrival tick never redraws in view 1.
        if (this.session.kind == 4) {
            this.timestamp = System.currentTimeMillis();
            // offRouteFlag is cleared when a redraw was requested or viewState is 2.
            if (!this.redrawRequested && this.viewState != 2) {
                if (0L > 600L) {
                    this.offRouteFlag = true;
                }
            }
            else {
                this.offRouteFlag = false;
            }
            boolean redraw = false;
            if (this.context.getStackState() != 400) {
                redraw = true;
            }
            else if (this.viewState == 1) {
                redraw = this.offRouteFlag;
            }
            if (this.arrivedFlag && this.viewState == 1) {
                redraw = false;
            }
            if (this.viewState != 2 && this.viewState == 1 && this.navSession.getState() != 2) {
                this.canvas.redraw(this.session.bufferA, false, redraw);
            }
            // The decision is remembered so the next tick clears offRouteFlag after a redraw.
            this.redrawRequested = redraw;
            this.timestamp = System.currentTimeMillis() - this.timestamp;
            // A tick that skipped redrawing yet spent more than 1500 ms here sets offRouteFlag.
            if (!redraw && this.timestamp > 1500L) {
                this.offRouteFlag = true;
            }
        }
        // Arrival handling replaces the usual onTick on that one tick.
        if (this.arrivedFlag) {
            this.arrivedFlag = false;
            this.processArrival();
        }
        else {
            this.context.onTick();
        }
        // Each pending routeQuery flag is retried every tick until context.isAvailable accepts its
        // id, then cleared; the GPS and fallback flags instead call their own handlers.
        if (this.navSession != null && this.navSession.routeQuery != null) {
            if (this.navSession.routeQuery.arrivedFlag) {
                this.navSession.routeQuery.arrivedFlag = !this.context.isAvailable(28);
            }
            if (this.navSession.routeQuery.offRouteFlag) {
                this.navSession.routeQuery.offRouteFlag = !this.context.isAvailable(29);
            }
            if (this.navSession.routeQuery.recalcNeeded) {
                this.navSession.routeQuery.recalcNeeded = !this.context.isAvailable(41);
            }
            if (this.navSession.routeQuery.gpsLost) {
                this.navSession.routeQuery.updateGpsState();
            }
            if (this.navSession.routeQuery.fallbackActive) {
                this.navSession.routeQuery.reapplyMode();
            }
        }
    }

    /**
     * Stops the running state, then drains pending messages one dialog at a time: this is the
     * dialog's listener and onStart re-enters here. With no message left it shows the preferred
     * screen, pushing its pane or removing the screen when it is not shown, and hands
     * session.names to addEntries once.
     */
    private void processArrival() {
        this.context.setRunning(false);
        final String message;
        if ((message = this.context.pollMessage()) != null) {
            this.context.showDialog(message, this);
            return;
        }
        final int preferredMode = AppSettings.getPreferredMode();
        final boolean shown;
        if (this.session.names != null) {
            shown = this.context.isLocked(preferredMode);
        }
        else {
            shown = this.context.isSelected(preferredMode);
        }
        if (!shown) {
            this.navSession.routeEnabled = true;
            this.navSession.confirmed = true;
            this.context.resetRoutePlaces();
            if (this.session.names != null) {
                final GameController controller = this.context;
                final Screen screen;
                if ((screen = controller.componentRegistry.getPane(preferredMode, null)) != null) {
                    synchronized (controller.screenStack) {
                        controller.screenStack.push(screen);
                    }
                }
            }
            else {
                this.context.removeScreen(preferredMode);
            }
        }
        if (this.session.names != null) {
            this.context.addEntries(null, this.session.names, 0);
            this.session.names = null;
        }
        this.navSession.removePending();
    }

    /**
     * Kinds 1 and 4 are the positions that follow a route; every other kind goes through
     * composeInstruction.
     */
    private static boolean isNavigating(final PathState position) {
        if (position.kind != 1 && position.kind != 4) {
            return false;
        }
        return true;
    }

    /**
     * Handles a navigating fix: resets the stall counters, mirrors the position into bufferB,
     * refreshes the road name when heading changes, keeps routeBuffer valid through the finder,
     * then fires the in-range layout items and fills target.
     */
    private void refreshDisplay(final RenderState target, final PathState position, final boolean initial, final boolean force) {
        this.routeStarted = true;
        this.stuckCount = 0;
        this.stallCount = 0;
        this.cycleCount = 0;
        this.session.bufferB.copyFrom(position);
        // heading is used as the road record id; a change looks up the record, chooses the name,
        // and sets alert thresholds of 2500/3000 for simple roads and 750/1000 otherwise.
        if (this.lastRouteIndex != position.heading) {
            this.session.holder.setHeading(position.heading);
            this.lastRouteIndex = position.heading;
            if (Settings.avoidTolls) {
                this.navSession.routeQuery.gpsTracker.onSessionEnd(this.lastRouteIndex);
            }
            String text = null;
            TextCursor secondary = null;
            if (this.session.engine.getObject(this.lastRouteIndex, this.pathResult) == 1) {
                final TextCursor primary;
                if ((primary = RouteSigns.findPreferredEntry(this.pathResult)) != null && primary.lineIndex == 1 && (secondary = this.pathResult.findSlot(2)) != null && secondary.markIndex == -1) {
                    secondary = null;
                }
                text = RouteSigns.formatRouteName(primary, secondary, null);
                if (RouteSigns.isSimple(this.pathResult)) {
                    this.warnDistance = 2500;
                    this.alertDistance = 3000;
                }
                else {
                    this.warnDistance = 750;
                    this.alertDistance = 1000;
                }
            }
            // When the lookup fails text is null, which replaces any earlier name.
            target.setText(text);
        }
        int result = 0;
        // A changed route mode makes the current buffer invalid.
        if (this.mode != AppSettings.routeMode) {
            this.resetBuffer(this.routeBuffer);
            this.mode = AppSettings.routeMode;
        }
        final boolean leftRoute;
        // When the position cannot be followed on routeBuffer, or session.paused forces it, the
        // precomputed spare buffer is tried first and swapped in; otherwise a fresh evaluation
        // goes into nextBuffer and is swapped in on result 1. Result -3 or -4 returns early, and
        // -1 or -2 skips the item scan.
        if ((leftRoute = !this.maneuverFinder.canMove(position, this.routeBuffer)) || this.session.paused) {
            if (this.maneuverFinder.canMove(position, this.spareBuffer) && !this.session.paused) {
                final TrackState previous = this.routeBuffer;
                this.routeBuffer = this.spareBuffer;
                this.spareBuffer = previous;
                this.recomputeDistances();
                result = 1;
            }
            else {
                if (this.session.paused) {
                    this.session.paused = false;
                }
                if ((result = this.maneuverFinder.evaluate(position, this.routeBuffer, this.nextBuffer, this.mode == 0, true, 111)) == 1) {
                    // After leaving the route, when the new track's last segment belongs to a
                    // different level than the current road, the change is audited and a type 3
                    // route request is sent from bufferB; its route source is stopped again at
                    // once if the stack state is 404.
                    if (leftRoute) {
                        final int last = (this.routeBuffer.segmentCount > 0) ? (this.routeBuffer.segmentCount - 1) : 0;
                        if (this.session.engine.addRecord(this.routeBuffer.segments[last], this.queryResult) == 1) {
                            final int nextId = this.queryResult.level;
                            if (this.lastRouteIndex != nextId && this.session.engine.addRecord(this.lastRouteIndex, this.queryResult) == 1 && this.queryResult.level != nextId) {
                                final RouteController controller = this.navSession;
                                final GameController owner;
                                if ((owner = (GameController)((BaseItem)controller).owner).audit != null) {
                                    owner.audit.record(3);
                                }
                                if (AppSettings.offlineMode) {
                                    ((BaseItem)controller).owner.isAvailable(16);
                                }
                                if (controller.routeQuery != null) {
                                    final NavigationSession query;
                                    (query = controller.routeQuery).engine.engine.selectAt(0);
                                    query.beginRequest(query.engine.bufferB, (byte)3);
                                    if (query.routeSource != null) {
                                        query.routeSource.start();
                                    }
                                    if (query.routeSource != null && ((GameController)((BaseItem)query).owner).getStackState() == 404) {
                                        query.routeSource.stop();
                                    }
                                }
                            }
                        }
                    }
                    final TrackState previous = this.routeBuffer;
                    this.routeBuffer = this.nextBuffer;
                    this.nextBuffer = previous;
                    this.recomputeDistances();
                }
            }
        }
        // Result -3 is ignored for three consecutive non-forced calls; on the fourth, or when
        // forced, a type 4 display carrying only weight and flags is written.
        if (result == -3) {
            if (!force && ++this.stopCount < 4) {
                return;
            }
            target.setColumn(-1);
            target.setLabel((String)null);
            target.setIcon((Image)null);
            target.setValues(0, -1);
            target.setType((byte)4);
            target.setSpacing(position.weight);
            target.setWidth(position.flags);
            return;
        }
        this.stopCount = 0;
        if (result == -4) {
            return;
        }
        // Scan: each active item fires when weight lies in [minDistance, maxDistance] and its
        // event distance is at least weight. Type 2 windows shift by distanceFactor * speedFactor
        // / 1000; for example 3200 * 25 / 1000 adds 80 to both bounds.
        if (result != -1 && result != -2) {
            final TrackState track = this.routeBuffer;
            final RenderState shown = this.display;
            boolean markerSet = false;
            for (int n = 0; n < track.size; ++n) {
                final LayoutItem layoutItem;
                if ((layoutItem = track.items[n]).active) {
                    boolean inRange = false;
                    int eventDistance = Integer.MAX_VALUE;
                    int maxDistance = layoutItem.maxDistance;
                    if (layoutItem.maxDistance < Integer.MAX_VALUE && layoutItem.type == 2) {
                        maxDistance += layoutItem.distanceFactor * this.speedFactor / 1000;
                    }
                    if (position.weight <= maxDistance) {
                        int minDistance = layoutItem.minDistance;
                        if (layoutItem.minDistance > Integer.MIN_VALUE && layoutItem.type == 2) {
                            minDistance += layoutItem.distanceFactor * this.speedFactor / 1000;
                        }
                        if (position.weight >= minDistance && (eventDistance = this.computeEventDistance(layoutItem)) >= position.weight) {
                            inRange = true;
                        }
                    }
                    // lastIndex takes each type-2 item's event distance, Integer.MAX_VALUE when
                    // its window failed, so the last type-2 item in the buffer decides it.
                    if (layoutItem.type == 2) {
                        this.lastIndex = eventDistance;
                    }
                    if (inRange) {
                        boolean consumed = true;
                        // Type 64 sets the icon from image bytes stored in a road record slot, or
                        // clears it when there are none, and marks the post-recompute icon as
                        // handled.
                        if (layoutItem.type == 64) {
                            this.needsRedraw = false;
                            Image icon = null;
                            final ActorState entries = new ActorState();
                            final int routeId;
                            final TextCursor cursor;
                            if ((routeId = layoutItem.imageRoute) != 0 && this.session.engine.getObject(routeId, entries) == 1 && (cursor = entries.findSlot(layoutItem.imageSlot)) != null
                                    && cursor.markIndex != -1) {
                                Image decoded = null;
                                if (cursor.textSource.overflow != null && cursor.markIndex >= 0) {
                                    // image data is prefixed by a two-byte big-endian length
                                    final int length = ((cursor.textSource.overflow[cursor.markIndex] & 0xFF) << 8) + (cursor.textSource.overflow[cursor.markIndex + 1] & 0xFF);
                                    decoded = Image.createImage(cursor.textSource.overflow, cursor.markIndex + 2, length);
                                }
                                icon = decoded;
                            }
                            shown.setIcon(icon);
                        }
                        else if (layoutItem.type == 1) {
                            shown.setLabel(layoutItem.label);
                        }
                        else if (layoutItem.type == 2) {
                            final int limit;
                            if (layoutItem.type == 2) {
                                limit = position.weight - layoutItem.distanceFactor * this.speedFactor / 1000;
                            }
                            else {
                                limit = position.weight;
                            }
                            for (int other = 0; other < track.size; ++other) {
                                if (track.items[other].active && track.items[other].type == layoutItem.type && track.items[other] != layoutItem
                                        && this.computeEventDistance(track.items[other]) >= limit) {
                                    final boolean sameGroup = layoutItem.group == track.items[other].group;
                                    if (layoutItem.priority <= track.items[other].priority) {
                                        if (sameGroup) {
                                            layoutItem.active = false;
                                            break;
                                        }
                                        layoutItem.deferred = true;
                                        break;
                                    }
                                    if (sameGroup) {
                                        track.items[other].active = false;
                                    }
                                }
                            }
                            // A deferred prompt stays active and is tried again on the next tick.
                            if (layoutItem.deferred) {
                                consumed = false;
                                layoutItem.deferred = false;
                            }
                            else if (layoutItem.active) {
                                // Only online are the sounds played and copied into
                                // session.history with busy set; offline the prompt stays active
                                // for later.
                                if (this.context.isOnline()) {
                                    this.context.matches(layoutItem.sounds, layoutItem.soundCount, layoutItem.distanceFactor);
                                    this.session.count = layoutItem.soundCount;
                                    System.arraycopy(layoutItem.sounds, 0, this.session.history, 0, this.session.count);
                                    this.session.busy = true;
                                }
                                else {
                                    consumed = false;
                                }
                            }
                        }
                        else if (layoutItem.type == 4) {
                            this.canvas.resetRender(layoutItem.text);
                            if (this.viewState == 2) {}
                        }
                        else if (layoutItem.type == 8) {
                            shown.setValues(layoutItem.markerId, layoutItem.markerValue);
                            markerSet = true;
                        }
                        else if (layoutItem.type == 32) {
                            this.session.kind = 5;
                            this.session.startedAt = System.currentTimeMillis();
                        }
                        // A consumed item is deactivated along with same-type items stored before
                        // it that lie further on.
                        if (consumed) {
                            layoutItem.active = false;
                            deactivateOlder(track, layoutItem);
                        }
                    }
                    else if (markerSet && layoutItem.type == 8 && shown.getIndex() == -1) {
                        shown.setIndex(layoutItem.markerId);
                    }
                }
            }
            // No type 64 item fired since the distances were recomputed, so the old icon is
            // removed.
            if (this.needsRedraw) {
                this.needsRedraw = false;
                shown.setIcon((Image)null);
            }
            // With no spare track, the continuation is precomputed once more than 100 remains on
            // each side of the current track and lastIndex exceeds 100.
            if (this.spareBuffer.size <= 0 && this.lastIndex > 100 && position.weight - this.routeBuffer.startDistance > 100 && this.routeBuffer.endDistance - position.weight > 100) {
                this.recalculateRoute();
            }
            applyFirstEvent(this.nextBuffer, this.spareBuffer, this.display);
            target.setType((byte)0);
            // In kind 5 the distance fields are zeroed instead of filled.
            if (this.session.kind == 5) {
                target.setSpacing(0);
                target.setColumn(0);
                target.setWidth(0);
                return;
            }
            target.setSpacing(position.weight);
            // Example: weight 1500 and startDistance 300 give span 1200, which exceeds
            // alertDistance 1000 on a non-simple road and switches to the type 4 alert display.
            final int travelled = position.weight - this.routeBuffer.startDistance;
            final int span = (travelled < 0) ? 0 : travelled;
            target.setColumn(span);
            target.setWidth(position.flags);
            if ((this.alertActive && span > this.warnDistance) || (!this.alertActive && span > this.alertDistance) || this.routeBuffer.offRoute) {
                if (!this.alertActive) {
                    this.alertActive = true;
                }
                target.setType((byte)4);
            }
            // The alert switches off only once span falls to warnDistance or below and the track
            // is not off route.
            if (this.alertActive && span <= this.warnDistance && !this.routeBuffer.offRoute) {
                this.alertActive = false;
            }
        }
    }

    /**
     * Replaces the display with a type 3 message: only the hint is kept, and text, label,
     * distances and values are blanked.
     */
    private static void setMessage(final RenderState target, final String hint) {
        target.type = (byte)3;
        target.setHint(hint);
        target.setSpacing(-1);
        target.setWidth(-1);
        target.setText("");
        target.setColumn(-1);
        target.setLabel("");
        target.setValues(-1, -1);
    }

    /**
     * Fills target for non-navigating positions. It returns false while a state is still being
     * debounced, which makes the caller publish nothing, and true after the display is written and
     * routeBuffer has been reset.
     */
    private boolean composeInstruction(final RenderState target, final PathState position, final boolean initial, final int fixStreak) {
        this.stopCount = 0;
        // Kind 2 after the first display waits until either fixStreak or the stall counter reaches
        // 7; once it passes, the reset below restarts the counter.
        if (position.kind == 2 && !initial) {
            this.stallCount++;
            if (fixStreak < 7 && this.stallCount < 7) {
                return false;
            }
        }
        // Kind 3 after the first display is shown on the seventh consecutive tick, since the
        // counter is pre-incremented.
        if (position.kind == 3 && !initial) {
            if (++this.stallCount < 7) {
                return false;
            }
        }
        else if (position.kind != 6) {
            this.stallCount = 0;
        }
        // Kind 6 is suppressed for 13 ticks (old values 0 to 12); then a driver at a nonzero
        // position shows the sink overlay or message 572, and an idle driver shows message 80 once
        // idleCount exceeds 8 or on the first display.
        if (position.kind == 6) {
            if (this.cycleCount++ <= 12) {
                return false;
            }
            if (this.session.driver != null && this.session.driver.getPosition() != 0) {
                if (!initial && this.session.sink.type != 3) {
                    target.visible = true;
                }
                else {
                    setMessage(target, StringTable.getString(572));
                }
            }
            else if (this.idleCount > 8 || initial) {
                setMessage(target, StringTable.getString(80));
                this.idleCount = 0;
            }
        }
        else {
            this.cycleCount = 0;
        }
        switch (position.kind) {
            case 2: {
                target.type = (byte)2;
                target.setSpacing(-1);
                target.setWidth(-1);
                target.setValues(-1, -1);
                target.setText("");
                target.setHint("");
                target.setColumn(position.height);
                // The angle is normalized into 0 to 359; for example width 30 and endY 350 give
                // -320 + 360 = 40.
                int angle = position.width - position.endY;
                if (angle < 0) {
                    angle += 360;
                }
                target.setFontSize(angle);
                target.setLabel(StringTable.getString(567));
                break;
            }
            case 3: {
                // While no route was started yet, the first start request returns false and counts
                // as stuck; after five such counts, or once announced, the regular display below
                // is used.
                if (AppSettings.previousMode == 0 && !this.announced && (this.routeStarted || this.stuckCount < 5)) {
                    this.announced = true;
                    this.navSession.start(true);
                    if (!this.routeStarted) {
                        ++this.stuckCount;
                        return false;
                    }
                    this.stuckCount = 0;
                    break;
                }
                // depth 0 means no target road to name, so only message 570 is shown.
                if (position.depth == 0) {
                    setMessage(target, StringTable.getString(570));
                    break;
                }
                target.type = (byte)1;
                target.setSpacing(-1);
                target.setWidth(-1);
                target.setValues(-1, -1);
                target.setText("");
                target.setHint("");
                target.setColumn(position.height);
                int angle = position.width - position.endY;
                if (angle < 0) {
                    angle += 360;
                }
                target.setFontSize(angle);
                String targetName = null;
                final TextCursor cursor;
                // The target name comes from slot 1 of a simple road record; without it the
                // generic string 568 is used in place of 569.
                if (this.session.engine.getObject(position.depth, this.pathResult) == 1 && RouteSigns.isSimple(this.pathResult) && (cursor = this.pathResult.findSlot(1)) != null && cursor.markIndex != -1) {
                    targetName = cursor.getText();
                }
                final String label;
                if (targetName != null && !targetName.equals("")) {
                    label = StringTable.getStringReplacedWith(569, "<target>", targetName);
                }
                else {
                    label = StringTable.getString(568);
                }
                target.setLabel(label);
                break;
            }
            case 5: {
                // Kind 5 after the first display shows the sink overlay unless the sink already
                // holds a type 3 message.
                if (!initial && this.session.sink.type != 3) {
                    target.enabled = true;
                    break;
                }
                setMessage(target, StringTable.getString(571));
                break;
            }
            default:
                break;
        }
        // Any non-navigating display discards the current track, and with it session.busy and
        // count, so the next navigating fix re-evaluates from scratch.
        this.resetBuffer(this.routeBuffer);
        return true;
    }

    /**
     * A nonzero driver position arms the warning and resets the counter; otherwise on the tenth
     * consecutive idle tick (old value 9 > 8) an armed warning is reported once with entry 80, and
     * the counter restarts.
     */
    private void checkDataTimeout() {
        if (this.session.driver != null && this.session.driver.getPosition() != 0) {
            this.waitingForData = true;
            this.idleCount = 0;
        }
        else if (this.idleCount++ > 8) {
            if (this.waitingForData) {
                this.context.isAvailable(14);
                this.context.addEntry(null, StringTable.getString(80), 2);
                this.waitingForData = false;
            }
            this.idleCount = 0;
        }
    }

    /**
     * Gives each type-2 prompt in routeBuffer its spoken length in ms, stored in distanceFactor
     * and added to timeOffset when set, then clears alert state and invalidates next and spare.
     * Example: zeroLineDelay 1200 with table sounds of 800 and 650 gives 2650.
     */
    private void recomputeDistances() {
        this.alertActive = false;
        final TrackState track = this.routeBuffer;
        final SoundManager sounds = DataManager.getInstance().getPlaces();
        for (int n = 0; n < track.size; ++n) {
            if (track.items[n].type == 2) {
                int total = this.zeroLineDelay;
                for (int s = 0; s < track.items[n].soundCount; ++s) {
                    final int value;
                    // A zero high byte is an index into the duration table, with 2000 ms when out
                    // of range; high byte 1 is a recorded clip with its slot in bits 16 to 23 and
                    // its road id in the low 16 bits; other codes count 2000 ms.
                    if (((value = track.items[n].sounds[s]) & 0xFF000000) == 0x0) {
                        int duration = 2000;
                        if (value >= 0 && value < sounds.durations.length) {
                            duration = sounds.durations[value];
                        }
                        total += duration;
                    }
                    else {
                        int duration = 2000;
                        if (value >> 24 == 1) {
                            // recorded clip: estimate playing time from its size
                            final int slot = value >> 16 & 0xFF;
                            final int routeId = value & 0xFFFF;
                            final ActorState entries = new ActorState();
                            final TextCursor cursor;
                            if (this.context.gameState.engine.getObject(routeId, entries) == 1 && (cursor = entries.findSlot(slot)) != null) {
                                int size = -1;
                                final byte[] data;
                                if ((data = cursor.textSource.owner.getBlock(cursor.markIndex)) != null) {
                                    size = data.length;
                                }
                                if (size != -1) {
                                    // Clip length scales linearly with block size through the
                                    // server timing scale and offset, divided by 1000.
                                    duration = (size * ServerConfig.timingScale + ServerConfig.timingOffset) / 1000;
                                }
                            }
                        }
                        total += duration;
                    }
                }
                track.items[n].distanceFactor = total;
                if (track.items[n].timeOffset != -1) {
                    track.items[n].timeOffset += total;
                }
            }
        }
        this.needsRedraw = true;
        this.lastIndex = -1;
        this.resetBuffer(this.nextBuffer);
        this.resetBuffer(this.spareBuffer);
    }

    /**
     * Builds currentStep for the rest of the road after routeBuffer's last segment, which must
     * exist, and evaluates it into spareBuffer; any lookup or evaluation failure leaves
     * spareBuffer empty.
     */
    private void recalculateRoute() {
        int length = -1;
        int start = -1;
        int status;
        if ((status = this.session.engine.addRecord(this.routeBuffer.segments[this.routeBuffer.segmentCount - 1], this.queryResult)) == 1) {
            // When the track ended at the road's label value or has no end offset, a level 0
            // record continues from endOffset and any other level uses its own record from 0;
            // otherwise it continues after endOffset, so endOffset 40 and label 120 give start 41
            // and length 79.
            if (this.routeBuffer.endOffset == -1 || this.routeBuffer.endOffset == RouteSigns.getRoadLabel(this.session.engine, this.queryResult)) {
                if (this.queryResult.level == 0) {
                    start = this.routeBuffer.endOffset;
                    length = RouteSigns.getRoadLabel(this.session.engine, this.queryResult) - start;
                }
                else if (1 == (status = this.session.engine.addRecord(this.queryResult.level, this.queryResult))) {
                    start = 0;
                    length = RouteSigns.getRoadLabel(this.session.engine, this.queryResult);
                }
            }
            else {
                start = this.routeBuffer.endOffset + 1;
                length = RouteSigns.getRoadLabel(this.session.engine, this.queryResult) - start;
            }
        }
        if (status == 1) {
            this.currentStep.kind = 1;
            this.currentStep.heading = this.queryResult.key;
            this.currentStep.startX = start;
            this.currentStep.weight = length;
        }
        if (status != 1 || this.maneuverFinder.evaluate(this.currentStep, this.routeBuffer, this.spareBuffer, this.mode == 0, true, 111) != 1) {
            this.resetBuffer(this.spareBuffer);
        }
    }

    /**
     * Gives the display an index only when none is set: the first type-8 marker of the first
     * buffer, then of the second, otherwise -1.
     */
    private static void applyFirstEvent(final TrackState first, final TrackState second, final RenderState target) {
        if (target.getIndex() != -1) {
            return;
        }
        for (int i = 0; i < first.size; ++i) {
            if (first.items[i].type == 8) {
                target.setIndex(first.items[i].markerId);
                return;
            }
        }
        for (int j = 0; j < second.size; ++j) {
            if (second.items[j].type == 8) {
                target.setIndex(second.items[j].markerId);
                return;
            }
        }
        target.setIndex(-1);
    }

    /**
     * Only items stored before item are examined; those of the same type lying further on are
     * switched off.
     */
    private static void deactivateOlder(final TrackState track, final LayoutItem item) {
        for (int n = 0; n < track.size && track.items[n] != item; ++n) {
            if (track.items[n].type == item.type && track.items[n].position > item.position) {
                track.items[n].active = false;
            }
        }
    }

    /**
     * Returns the larger of the item position plus its speed-scaled sound length and its
     * time-based distance. Example: position 500, distanceFactor 2650 and speedFactor 40 give 606;
     * timeOffset 10000 with distanceOffset 50 gives 450, so 606 wins.
     */
    private int computeEventDistance(final LayoutItem item) {
        int extra = 0;
        if (item.type == 2 && item.distanceFactor != -1) {
            extra = this.speedFactor * item.distanceFactor / 1000;
        }
        final int byPosition = item.position + extra;
        int byTime = 0;
        if (item.timeOffset != -1) {
            byTime = item.timeOffset * this.speedFactor / 1000 + item.distanceOffset;
        }
        if (byPosition > byTime) {
            return byPosition;
        }
        return byTime;
    }

    /**
     * Copies heading, speed and satellite count into the display, setting dirty bits 0x8, 0x200
     * and 0x80 only for fields that changed.
     */
    private void copyPositionInfo(final PathState position, final RenderState target) {
        final int endY = position.endY;
        if (target.height != endY) {
            target.height = endY;
            target.dirtyBits |= 0x8;
        }
        final int speed = position.speed;
        if (target.flags != speed) {
            target.flags = speed;
            target.dirtyBits |= 0x200;
        }
        final int quality = this.session.startMark.satellites;
        if (target.spacing != quality) {
            target.spacing = quality;
            target.dirtyBits |= 0x80;
        }
    }

    /**
     * Clears the track and every item, and also the session's voice busy flag and count, so any
     * reset drops pending prompt history.
     */
    private void resetBuffer(final TrackState track) {
        track.reset();
        for (int i = 0; i < track.items.length; ++i) {
            track.items[i].reset();
        }
        this.session.busy = false;
        this.session.count = 0;
    }

    /**
     * The whole snapshot is copied under the sink's monitor so a reader locking the sink sees one
     * tick's values; the icon and strings are shared references.
     */
    private void publishState(final RenderState source) {
        synchronized (this.session.sink) {
            final RenderState sink = this.session.sink;
            sink.dirtyBits = source.dirtyBits;
            sink.type = source.type;
            sink.icon = source.icon;
            sink.label = source.label;
            sink.text = source.text;
            sink.column = source.column;
            sink.rowIndex = source.rowIndex;
            sink.width = source.width;
            sink.height = source.height;
            sink.spacing = source.spacing;
            sink.flags = source.flags;
            sink.fontSize = source.fontSize;
            sink.hint = source.hint;
            sink.primary = source.primary;
            sink.secondary = source.secondary;
            sink.index = source.index;
            sink.visible = source.visible;
            sink.enabled = source.enabled;
        }
    }

    /**
     * Timer2's id sends audit 3; any other id copies cacheMark into the stored route when its
     * start or end time differs and marks settings dirty. It returns true in every case.
     */
    public final boolean validate(final int n) {
        if (n == ((ListNode)this.timer2).value) {
            this.context.sendAudit(3);
        }
        else if (AppSettings.routeStore.startTime != this.session.cacheMark.startTime || AppSettings.routeStore.endTime != this.session.cacheMark.endTime) {
            AppSettings.routeStore.copyFrom(this.session.cacheMark);
            AppSettings.settingsDirty = true;
        }
        return true;
    }

    /**
     * Dialog continuation: re-enters processArrival so the next pending message or the final
     * screen change follows.
     */
    public final void onStart() {
        this.processArrival();
    }

    /**
     * Cancels the navigation session and selects screen 300.
     */
    public final void onStop() {
        this.navSession.onCancel(true);
        this.context.isSelected(300);
    }
}
