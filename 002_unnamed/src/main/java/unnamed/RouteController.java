package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Peer to initiate routing process and present user with connection status.
 */
public final class RouteController extends BaseItem implements ResponseListener, StateListener, ParamChecker {

    /** routing manager. */
    public RouteThread manager;
    /**
     * Not read or written anywhere in this class.
     */
    public boolean routeEnabled = false;
    /** routing context. */
    public GameSettings context;
    /** time watcher. */
    public ListNode timer;
    /** retry count. */
    public int retryCount;
    private boolean started = false;
    /** route query UI. */
    public NavigationSession routeQuery;
    /** route request instance. */
    private RouteConfig pendingRequest;
    /** interruption flag. */
    public boolean cancelled;
    /** previous state. */
    public byte savedState;
    /** screen that requires response. */
    public ScreenListener routeResult;
    private boolean pendingFlag;
    private byte mode;
    public int counter = 0;
    public int requestCount;
    public boolean resetFlag;
    /** Set when a new route has arrived; the route screen starts its signal panel once for it. */
    public boolean loaded;
    public boolean confirmed = false;
    private int lastPriority;
    private int lastLevel;
    public boolean stopping;
    private byte lastOpcode;
    private byte phase;
    public boolean paused = false;
    /** Route statistics for the usage audit. */
    public final RouteStats stats = new RouteStats();

    /**
     * Creates the routing peer.
     * @param id screen identifier.
     * @param pr parent instance.
     */
    public RouteController(final int id, final AppController pr) {
        super(400, pr);

        // The setting is parsed only, so a value that is not a number throws NumberFormatException
        // while the controller is built.
        String basicDistances = super.owner.resolveName("RR_EDGE_INDEX_PRECENTAGE");
        if (basicDistances != null) {
            // the value is parsed but not kept
            Integer.parseInt(basicDistances);
        }
        // -1 means no values have been recorded yet; updateTimer treats this as the first call.
        lastPriority = -1;
        lastLevel = -1;
    }

    /**
     * Creates the route query on first use and refreshes it.
     */
    public final void ensureQuery() {
        if (routeQuery == null) {
            routeQuery = new NavigationSession(402, super.owner);
            routeQuery.start(this);
        }
        routeQuery.updateStatus();
        // The canvas is fetched again on every call, not only when the query is first created.
        routeResult = manager.getCanvas();
    }

    /**
     * Issues route request.
     * @param isReLaunch to retry.
     */
    public final void start(final boolean isReLaunch) {
        // The kind is saved before being set to 1, so a failed validation or an error can restore
        // it.
        savedState = context.kind;
        context.kind = 1;
        // 0 means the request can be sent now, -1 means it has to wait for GPS, and -2 means it
        // was refused.
        byte point = validate(context.initialSet, context.targetSet);
        if (point == 0) {
            retry(isReLaunch, AppSettings.debugEnabled);
            return;
        }
        if (point == -1) {
            beginRequest(true, isReLaunch, AppSettings.debugEnabled);
            return;
        }
        if (point == -2) {
            // The kind is restored only if it is still 1, so a change made meanwhile is kept.
            if (context.kind == 1) {
                context.kind = savedState;
            }
        }
    }

    /**
     * Validate points.
     * @param i point.
     * @param j point.
     * @return validation result.
     */
    public byte validate(final AbstractPlace i, final AbstractPlace j) {
        byte result = 0;
        String message = null;
        if (i.itemType == -1) {
            result = -2;
            message = StringTable.getString(81);
        } else if (j.itemType == -1) {
            result = -2;
            message = StringTable.getString(82);
        } else if (i.isSameAs(j)) {
            result = -2;
            message = StringTable.getString(83);
        } else if (i.isSameAs(context.initialSet)
                || j.isSameAs(context.initialSet)) {
            // This branch runs only when one of the points is the initial set. Without debug mode,
            // a GPS that is not ready gives -1 when the driver status is 1, otherwise -2.
            if (!AppSettings.debugEnabled) {
                if (!((GameController) super.owner).checkRecordFast(false)) {
                    if (context.driver.getPosition() != 1) {
                        result = -2;
                        message = StringTable.getString(78);
                    } else {
                        result = -1;
                    }
                }
            } else if (!((GameController) super.owner).checkRecordFast(true)) {
                result = -2;
            }
        }
        if (message != null) {
            super.owner.addEntry(null, message, 4);
        }

        return result;
    }

    /**
     * Route request.
     * @param s1 first point.
     * @param s2 second point.
     * @param reroute whether route to re-calculate.
     */
    public void connect(final AbstractPlace s1, final AbstractPlace s2, final boolean reroute) {
        if (routeQuery != null) {
            routeQuery.resetState();
        }
        dispatchRequest(s1, s2, (byte) 0, reroute);
    }

    /**
     * Shows the progress screen and starts the timer; the request itself is
     * repeated from {@link #validate(int)}.
     * @param reverse whether the retry uses the initial and target sets.
     * @param skip selects the retry type.
     * @param eceVerification flag passed on to the repeated request.
     */
    public void beginRequest(final boolean reverse, final boolean skip, final boolean eceVerification) {
        byte reroute = 0;
        if (reverse) {
            // Mode 1 or 2 chooses which retry type validate uses; mode 0 makes validate call connect.
            reroute = (skip) ? (byte) 2 : (byte) 1;
        }
        mode = reroute;
        pendingFlag = eceVerification;
        phase = 0;
        super.owner.fetch(this, StringTable.getString(143));

        // Once the timer fires, onStateChanged is called with phase 0, which restores the state
        // and cancels the request.
        EventPump.scheduleExisting(timer, this, 1000);
    }

    /**
     * Retry route request.
     * @param skip selects the request type.
     * @param reverse flag passed on to the request.
     */
    private void retry(final boolean skip, final boolean reverse) {
        ((GameController) super.owner).sendAudit(2);
        // routeQuery may not exist yet when retry runs before any route response.
        if (routeQuery != null) {
            routeQuery.cancelRequest();
        }
        if (!stopping) {
            cancelPending();
        }
        if (routeQuery != null) {
            routeQuery.resetState();
        }
        byte reroute = 0;
        if (skip) {
            reroute = 1;
        } else {
            reroute = 2;
        }
        dispatchRequest(context.initialSet, context.targetSet, reroute, reverse);
    }

    /**
     * Dispatches request.
     * @param s1 first instruction set.
     * @param s2 second instruction set.
     * @param reroute request type.
     * @param eceVerification flag passed on to the request.
     */
    private void dispatchRequest(final AbstractPlace s1, final AbstractPlace s2, final byte reroute, final boolean eceVerification) {
        context.startedAt = System.currentTimeMillis();
        context.pendingSet = s1;
        context.lastSet = s2;
        boolean avoidHighways = false;
        if (!stopping) {
            // Request types 1 and 2 are retries; they use title 133, and types other than these
            // get a title chosen by traffic and mode settings.
            if ((reroute == 1 || reroute == 2)) {
                avoidHighways = true;
            }

            if (avoidHighways) {
                super.owner.isAvailable(12);
            }
            // Phase 1 makes a later timeout mark the request as cancelled instead of restoring the
            // state.
            phase = 1;
            String title = null;
            short key = -1;
            if (avoidHighways) {
                key = 133;
                title = StringTable.getString(133);
            } else if (!Colors.trafficSupported || !AppSettings.advancedMode) {
                title = StringTable.getString(153);
            } else {
                title = StringTable.getString(154);
                if (AppSettings.demoMode) {
                    title = title + " (TRAFFIC DISABLED)";
                }
            }
            // This never runs: key is set to 133 only together with a title.
            if (title == null && key > -1) {
                title = StringTable.getString(133);
            }

            super.owner.fetch(this, title);
            sendRequest(context.pendingSet, context.lastSet, reroute, eceVerification, false);
            switch (reroute) {
                case 0:
                    ((GameController) super.owner).loadAudit(2);
                    if (((GameController) super.owner).audit != null) {
                        ((GameController) super.owner).audit.reset();
                    }
                    if (((GameController) super.owner).audit != null) {
                        if (eceVerification) {
                            ((GameController) super.owner).audit.setValue(8, 1);
                        } else {
                            ((GameController) super.owner).audit.setValue(8, 0);
                        }
                    }
                    break;
                case 1:
                    if (((GameController) super.owner).audit != null) {
                        ((GameController) super.owner).audit.record(7);
                    }
                    break;
                case 2:
                    if (((GameController) super.owner).audit != null) {
                        ((GameController) super.owner).audit.record(12);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Receives packet when it arrives.
     * @param src packet origin.
     * @param type packet id.
     * @param data packet data.
     */
    public final void responseReceived(final Request src, final byte type, final byte[] data) {
        lastOpcode = type;
        if (src.getType() == 4 && data != null) {
            stats.total += data.length;
        }

        if (src.getType() == 4) {
            if (type == 18) {
                RouteConfig request = (RouteConfig) src;
                byte routeType = request.routeType;
                if (routeType == 7) {
                    routeQuery.recalcNeeded = true;
                }
                ensureQuery();
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                try {
                    short w = dis.readShort();
                    // Layout: a short count, that many bytes, an int timeout in seconds, a byte
                    // mode, an int that is skipped, a byte count, then that many UTF names.
                    context.entries.removeAllElements();
                    for (short i = 0; i < w; i++) {
                        context.entries.addElement(new Byte(dis.readByte()));
                    }
                    int a = dis.readInt();
                    // The timeout has a floor of 60 seconds; for example 30 becomes 60000 ms.
                    if (a < 60) {
                        a = 60;
                    }
                    ServerConfig.timeoutMillis = a * 1000;
                    byte q = dis.readByte();
                    if (Colors.trafficSupported) {
                        context.verbose = q != 2;
                    }
                    if (routeType == 0) {
                        super.owner.setText(3, StringTable.getString(132));
                        routeQuery.setMode(q);
                    }
                    dis.readInt();
                    q = dis.readByte();
                    // Names stay unchanged when the count is zero or negative.
                    if (q > 0) {
                        context.names = new String[q];
                        for (int i = 0; i < q; i++) {
                            context.names[i] = dis.readUTF();
                        }
                    }
                } catch (IOException e) {}
                return;
            }
            if (type == 5) {
                // Packet 5 starts a new route: guidance and engine are cleared before the first
                // chunk is processed, and the points become the current source and target.
                context.mode++;
                manager.guidance.clear();
                clearEngine();
                context.engine.setBytes(1, data);
                context.sourceSet = context.pendingSet;
                context.targetSet = context.lastSet;
                // A hidden request turns on debug mode, which onCancel later turns off.
                if (((RouteConfig) src).hidden) {
                    if (!AppSettings.debugEnabled) {
                        AppSettings.debugEnabled = true;
                        context.enabled = true;
                    }
                }
                context.kind = 2;
                loaded = true;
                routeQuery.startRequest();
                return;
            }
            if (type == 6) {
                context.engine.setBytes(2, data);
                return;
            }
            if (type == 30) {
                context.engine.setBytes(3, data);
                return;
            }
            if (type == 36) {
                context.engine.setBytes(4, data);
                return;
            }
            if (Colors.trafficSupported && type == 33) {
                ensureQuery();
                try {
                    super.owner.isAvailable(23);
                    RouteConfig info = (RouteConfig) src;
                    // The list mode is STATE_NONE for request type 0, otherwise STATE_DONE.
                    int priority = info.routeType == 0 ? 0 : SessionRequest.STATE_DONE;

                    routeQuery.gpsTracker.mode = priority;
                    routeQuery.gpsTracker.readFromBytes(data);
                    super.owner.toggleSound(false);
                    super.owner.replaceScreen(405, routeQuery.gpsTracker);

                } catch (IOException e) {
                }
                return;
            }

        }
    }

    /**
     * Handles route request error.
     * @param src source event.
     * @param code error code.
     * @param text error text.
     */
    public final void responseError(final Request src, final byte code, final String text) {
        if (MessageDialogs.showDialog(code, src, this)) {
            return;
        }
        if (src.getType() == 4) {
            if (routeQuery != null) {
                routeQuery.resetState();
            }
            // Code -34 turns off satellite use and sound, and marks the settings for saving.
            if (code == -34) {
                AppSettings.useSatellite = false;
                ((OptionsScreen) ((GameController) super.owner).getGameScreen(5)).setSoundEnabled(false);
                AppSettings.settingsDirty = true;

            }
            // Kind 1 (waiting) goes back to the saved state; kind 2 (routing) goes back to 0.
            if (context.kind == 1) {
                context.kind = savedState;
            } else if (context.kind == 2) {
                context.kind = 0;
            }

            if (code == -40 || code == -41 || code == -42) {
                onCancel(true);
            }

            super.owner.toggleSound(false);
            String title = MessageDialogs.getErrorMessage(code, text);
            super.owner.addEntry(null, title, 4);
        }

    }

    /**
     * @return type of the current render state.
     */
    public final byte getState() {
        RenderState s = context.sink;
        return s.type;
    }

    /**
     * The route screen went to the background: the map view drops its drawing state and starts
     * afresh when shown again.
     */
    public final void onScreenPaused() {
        if (routeResult != null) {
            routeResult.resetRender(null);
        }
    }

    /**
     * Does nothing.
     */
    public final void requestCancelled() {
    }

    /**
     * Clears the request when it is done.
     * @param src source.
     */
    public final void endOfResponse(final Request src) {
        if (cancelled) {
            pendingRequest = null;
            return;
        }
        if (src.getType() != 4) {
            return;
        }
        // Opcodes 17 and 33 keep the request and do not finish the engine.
        if ((lastOpcode == 17 || lastOpcode == 33)) {
            return;
        }
        pendingRequest = null;
        // answered: route requests are no longer held back (switchMode and the traffic reroute set stopping)
        stopping = false;
        context.engine.setDirty(true);
    }

    /**
     * Toggles route.
     * @param state state.
     */
    public final void setRouteEnabled(final boolean state) {
        routeQuery.cancelPending(state);
    }

    /**
     * Interrupts request.
     * @param removeRequest not used.
     */
    public final void onCancel(final boolean removeRequest) {
        stopping = false;
        resetFlag = false;
        cancelPending();
        if (routeQuery != null) {
            routeQuery.cancelRequest();
        }
        ((TrafficScreen) ((GameController) super.owner).getGameScreen(101)).listModel = null;

        // Names, kind and guidance are reset while holding the engine lock, so a running process
        // call does not see them half cleared.
        synchronized (context.engine) {
            context.names = null;
            context.kind = 0;

            if (AppSettings.debugEnabled) {
                ((RateEstimator) context.driver).stop();
            }
            manager.guidance.clear();
            clearEngine();
        }
        if (AppSettings.debugEnabled) {
            AppSettings.debugEnabled = false;
            context.enabled = true;
            context.cacheMark.reset();
            context.currentSet = context.initialSet;
        }
    }

    /**
     * Clears supplementary engine instances.
     */
    private void clearEngine() {
        synchronized (context.engine) {
            context.engine.setEnabled(true);
            context.holder.clear();
            if (routeQuery != null) {
                routeQuery.resetState();
            }
            // The limit is set to -100 after clearing.
            context.limit = -100;
        }
    }

    /**
     * Processes request timeout.
     * @param force not used.
     */
    public final void onStateChanged(final boolean force) {
        if (phase == 0) {
            context.kind = savedState;
            EventPump.cancel(timer);
            super.owner.toggleSound(true);
            cancelPending();
            return;
        }

        if (phase == 1) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            super.owner.setText(3, StringTable.getString(142));
            paused = true;
        }
    }

    /**
     * Dispatches request.
     * @param i1 intermediate instruction.
     * @param i2 last instruction.
     * @param type request type.
     * @param reverse value for the request's hidden flag.
     * @param confirm whether to use the sound setting as distance.
     */
    void sendRequest(final AbstractPlace i1, final AbstractPlace i2, final byte type, final boolean reverse, final boolean confirm) {
        ((GameController) super.owner).gameState.requestType = type;

        RecordState state = new RecordState();
        context.reset(state);
        pendingRequest = new RouteConfig();
        // Most fields are copied from global settings when the request is sent; lane and direction
        // come from updateTimer.
        pendingRequest.priority = AppSettings.mapMode;
        pendingRequest.enabled = AppSettings.advancedMode && !AppSettings.demoMode;
        pendingRequest.reverse = AppSettings.showScale;
        pendingRequest.routeType = type;
        pendingRequest.urgent = AppSettings.useSatellite;
        pendingRequest.duration = manager.soundSetting;
        pendingRequest.distance = (confirm) ? manager.soundSetting : manager.ttsSetting;
        pendingRequest.delay = manager.speedSetting;
        pendingRequest.validFrom = state.heading;
        pendingRequest.startPoint = i1;
        pendingRequest.endPoint = i2;
        pendingRequest.segments = ((GameController) super.owner).buildAuditList();
        pendingRequest.sortKey = 0;
        pendingRequest.rank = 0;
        pendingRequest.zone = AppSettings.routeMode;
        pendingRequest.lane = lastPriority;
        pendingRequest.direction = lastLevel;
        pendingRequest.hidden = reverse;
        pendingRequest.locked = AppSettings.avoidHighways;
        // The cancelled flag is cleared so that onDone for this new request finishes the engine.
        cancelled = false;
        ((Request) pendingRequest).completed = false;
        ((GameController) super.owner).getNetwork().submit(pendingRequest, this, 50);
    }

    /**
     * Replaces the pending request with a new one of the given type.
     * @param type request mode.
     * @param routeType request type.
     * @param reset value for the stopping and reset flags.
     */
    public final void switchMode(final byte type, final byte routeType, final boolean reset) {
        // The old request is cancelled but its hidden flag is carried over to the new one.
        RouteConfig request = pendingRequest;
        ((GameController) super.owner).getNetwork().cancelRequest(pendingRequest);
        pendingRequest = new RouteConfig();
        if (request != null) {
            pendingRequest.hidden = request.hidden;
        }
        pendingRequest.mode = type;
        pendingRequest.routeType = routeType;
        stopping = reset;
        resetFlag = reset;
        ((GameController) super.owner).getNetwork().submit(pendingRequest, this, 50);
        switch (routeType) {
        case 6:
            if (((GameController) super.owner).audit != null) {
                ((GameController) super.owner).audit.record(11);
            }
            break;
        default:
            if (((GameController) super.owner).audit != null) {
                ((GameController) super.owner).audit.record(10);
            }
        }
    }

    /**
     * Checks whether a request has already been issued, and cancels it if true.
     */
    public final void cancelPending() {
        if (pendingRequest != null) {
            cancelled = true;
            ((GameController) super.owner).getNetwork().cancelRequest(pendingRequest);
            pendingRequest = null;
        }
    }

    /**
     * Hands the pending request back to the network layer.
     */
    public final void removePending() {
        ((GameController) super.owner).getNetwork().abortRequest(pendingRequest, 10);
    }

    /**
     * Repeats the last request when code is 1 and the owner's check passes.
     * @param code answer code.
     * @return false if the code was handled, true otherwise.
     */
    public final boolean validate(final int code) {
        boolean success = true;
        if (code == 1) {
            if (((GameController) super.owner).checkRecordFast(false)) {
                success = false;
                super.owner.toggleSound(false);
                switch (mode) {
                case 0:
                    connect(context.currentSet, context.defaultSet, pendingFlag);
                    break;
                case 1:
                    retry(false, pendingFlag);
                    break;
                case 2:
                    retry(true, pendingFlag);
                    break;
                default:
                    break;
                }
            }
        }
        return success;
    }

    /**
     * Records the values sent with the next request.
     * @param speedScale not used.
     * @param level level value.
     */
    public final void updateTimer(final int speedScale, final int level) {
        // On the first call the priority is set to 120; after that both values can only go down,
        // down to a floor of 120 for the priority.
        if (lastPriority == -1) {
            lastPriority = 120;
            lastLevel = level;
            return;
        }
        if (lastPriority > 120) {
            lastPriority = 120;
        }
        if (lastLevel > level) {
            lastLevel = level;
        }
    }

}
