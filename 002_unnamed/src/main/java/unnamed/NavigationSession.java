/*
 * Coordinates a navigation session: start wires six screens into the layers slots and builds the
 * path search task, and the layer methods push those screens onto the owner. startRequest and
 * beginRequest submit network requests with this object as listener. The results then come back
 * through responseReceived, responseError and endOfResponse, which update the route cursor, the
 * engine data and the status flags. getParts reads incidents back from engine.engine and filters
 * them by maxRange. start must run before the other methods, because they use the layers, engine
 * and mapView fields that it assigns.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class NavigationSession extends TrafficSource implements ResponseListener {
    public RouteController mapView;
    /**
     * Six slots, one per screen id; layerIndex maps ids to slots, and the slot order is the order
     * used by the previous and next layer navigation.
     */
    private Screen[] layers;
    public GameSettings engine;
    public PathSearchTask routeSource;
    private Screen timerHandle;
    private RouteNavigator gpsSource;
    private boolean ready;
    /**
     * The outstanding route request. It is cleared by resetState, by a type 6 error or end, and
     * when prepareRoute yields no cursor.
     */
    private MapRequest pendingTask;
    private AbstractPlace currentPoint;
    /**
     * Route cursor returned by prepareRoute; kind 9 and kind 7 responses are applied only while it
     * is non-null.
     */
    private RouteMapImage eventCursor;
    public boolean arrivedFlag = false;
    public boolean offRouteFlag = false;
    public boolean recalcNeeded = false;
    public PathState eventQueue;
    private RouteSampleData pendingRequest;
    public StateSnapshot waypointBuffer;
    public StateSnapshot routeBuffer;
    public ActorState stateTracker;
    /**
     * Saved by beginRequest and used by responseError to build a fallback pin target when the
     * request fails with kind -61.
     */
    private int pendingLat;
    private int pendingLon;
    /**
     * Upper bound on an incident's endKm for getParts; resetState sets it to Integer.MAX_VALUE,
     * which lets every incident through.
     */
    public int maxRange;
    /**
     * Set from byte 0 of a kind 32 message; bits 2 and 4 suppress the arrived and off-route flags
     * in kind 27 handling.
     */
    private byte flags = 0;
    private boolean guidance = false;
    public byte mode;
    /**
     * Serializes beginRequest so the pending coordinates and pendingRequest are replaced as one
     * step.
     */
    private Object lock = new Object();
    public SessionRequest gpsTracker;
    public boolean gpsLost = false;
    public boolean fallbackActive = false;

    public NavigationSession(int ident, AppController owner) {
        super(402, owner);
    }

    public final void start(RouteController routeMapScreen)  {
        // Fresh buffers are created on every call, but the screens and routeSource are built only
        // while layers is null, so later calls keep the existing screens.
        super.reset();
        mapView = routeMapScreen;
        engine = mapView.context;
        ready =  true;
        eventQueue = new PathState();
        waypointBuffer = new StateSnapshot();
        routeBuffer = new StateSnapshot();
        stateTracker = new ActorState();
        if (layers == null) {
            layers = new Screen[6];
            layers[layerIndex(401)] = owner.openScreen(401, mapView);
            layers[layerIndex(400)] = owner.openScreen(400, mapView);
            layers[layerIndex(403)] = owner.openScreen(403, this);
            if(Settings.avoidTolls && AppSettings.advancedMode) {
                selected = true;
                layers[layerIndex(800)] = owner.openScreen(800, this);
            }
            // The sub-state objects are attached before clearAll runs, and updater is set to the
            // screen opened for id 404, so the task reports to its own screen.
            routeSource = new PathSearchTask(404, owner);
            routeSource.game = this;
            routeSource.path = new TrackState();
            routeSource.nextPath = new TrackState();
            routeSource.searchNode = new PathState();
            routeSource.pathState = new ParseState();
            routeSource.scratchB = new StateSnapshot();
            routeSource.scratchC = new ActorState();
            routeSource.cache = new Hashtable(8);
            routeSource.clearAll();
            layers[layerIndex(404)] = owner.openScreen(404, routeSource);
            routeSource.updater = layers[layerIndex(404)];
            TrafficScreen screen = (TrafficScreen) ((GameController)owner).getGameScreen(101);
            screen.listModel = this;
            layers[layerIndex(101)] = owner.openScreen(101, screen);
        }
        // resetState, updateGpsState and kind 33 handling touch gpsTracker only under this same
        // Settings.avoidTolls check.
        if(Settings.avoidTolls) {
            gpsTracker = new SessionRequest(405, owner);
        }
    }

    public final void updateStatus() {
        // Slot 2 opens a new overlay screen on each call while verbose is on, and is emptied
        // otherwise, which is what hasOverlay reports.
        if(Settings.avoidTolls && AppSettings.advancedMode) {
            if(engine.verbose) {
                selected = true;
                layers[layerIndex(800)] = owner.openScreen(800, this);
            } else {
                layers[layerIndex(800)] = null;
            }
        } else {
            layers[layerIndex(800)] = null;
        }
    }

    public final boolean hasOverlay() {
        return layers[layerIndex(800)] != null;
    }

    public final void notifyLayer(int layerId) {
        int idx = layerIndex(layerId);
        // Unknown ids map to -1 and are ignored, as are slots left empty.
        if (idx != -1 && layers[idx] != null) {
            owner.hasFlag(1);
            owner.pushScreen(layers[idx]);
        }
    }

    public final void notifyPreviousLayer(int layerId) {
        int idx;
        // Works only when ServerConfig.fixedRegion is set; it scans toward slot 0 and pushes the
        // first filled slot. E.g. from id 404 (slot 3) with slot 2 empty, it pushes the id 400
        // screen in slot 1.
        if (ServerConfig.fixedRegion && (idx = layerIndex(layerId)) >= 0) {
            for (int i = idx - 1; i >= 0; i--) {
                if (layers[i] != null) {
                    owner.hasFlag(1);
                    owner.pushScreen(layers[i]);
                    return;
                }
            }
        }
    }

    public final void notifyNextLayer(int layerId) {
        int idx;
        // Mirror of the previous-layer scan, moving toward slot 5; e.g. from id 404 (slot 3) it
        // pushes the id 403 screen in slot 4 when that slot is filled.
        if (ServerConfig.fixedRegion && (idx = layerIndex(layerId)) >= 0) {
            for (int i = idx + 1; i < 6; i++) {
                if (layers[i] != null) {
                    owner.hasFlag(1);
                    owner.pushScreen(layers[i]);
                    return;
                }
            }
        }
    }

    // maps a screen id to its slot in layers, -1 if it has none
    private static int layerIndex(int id) {
        int idx = -1;
        switch(id) {
            case 101:
                idx = 5;break;
            case 400:
                idx = 1;break;
            case 401:
                idx = 0;break;
            case 403:
                idx = 4;break;
            case 404:
                idx = 3;break;
            case 800:
                idx = 2;break;
            default:
                break;
        }
        return idx;
    }

    public final void resetState() {
        // Cancels any in-flight route request first, so its late responses do not reach the
        // cleared cursor.
        if (pendingTask != null) {
            ((GameController)owner).getNetwork().cancelRequest(pendingTask);
            pendingTask = null;
        }
        currentPoint = null;
        eventCursor = null;
        if (gpsSource != null)
            gpsSource.setRerouting(false);
        // Dropping gpsSource and timerHandle makes ensureSession open a new id 499 screen on its
        // next call.
        gpsSource = null;
        timerHandle = null;
        if (routeSource != null)
            routeSource.stop();
        maxRange = Integer.MAX_VALUE;
        ready = true;
        if(Settings.avoidTolls) {
            gpsTracker.clearState();
        }
    }

    public final void startRequest() {
        // resetState runs before ensureSession, so each request starts with a newly opened session
        // screen.
        resetState();
        ensureSession();
        gpsSource.setRerouting(true);
        TrafficScreen screen = (TrafficScreen)((GameController)owner).getGameScreen(101);
        screen.listModel = this;
        pendingTask = new MapRequest();
        // A copy is used, so later changes to engine.currentSet do not change the point this
        // request was built from.
        currentPoint = engine.currentSet.copy();
        eventCursor = gpsSource.prepareRoute(pendingTask, currentPoint);
        // When prepareRoute returns no cursor, nothing is submitted and the pending task is
        // dropped.
        if (eventCursor != null)
            ((GameController)owner).getNetwork().submit(pendingTask, this, 10);
        else
            pendingTask = null;
    }

    private void ensureSession() {
        // Opens the session screen lazily and only once until resetState clears it.
        if (gpsSource == null) {
            gpsSource = (RouteNavigator) ((GameController)owner).getGameScreen(499);
            timerHandle = owner.openScreen(499, gpsSource);
            gpsSource.setCallback(timerHandle);
        }
    }

    public final void stop() {
        AuditLog audit = ((GameController) owner).audit;
        if (audit != null)
            audit.record(5);
        // ensureSession guarantees gpsSource is non-null before the navigate call.
        ensureSession();
        gpsSource.navigateWithCode((byte)-1);
    }

    public final void requestLocation() {
        if(Settings.avoidTolls && AppSettings.advancedMode) {
            owner.isAvailable(27);
            // Starts a new request only if none is pending or the pending one has a route state
            // other than 1, so this path never stacks a second state-1 request.
            if(pendingRequest == null || pendingRequest.routeState != 1) {
                beginRequest(engine.bufferB, (byte)1);
            }
        }
    }

    public final void cancelPending(boolean canceled) {
        // Does nothing without a session, a cursor, or when the cursor state is negative; with
        // canceled true the cursor is dropped, so later kind 9 and 7 responses are ignored.
        if (gpsSource == null || eventCursor == null || eventCursor.state < 0)
            return;
        gpsSource.followRoute(eventCursor, currentPoint);
        if (canceled)
            eventCursor = null;
    }

    public final void requestRefresh() {
        owner.switchTo(100);
    }

    public final boolean matchesAt(TrafficIncident ev, int km) {
        return engine.engine.insertItem(ev, km);
    }

    public final void responseReceived(Request source, byte messageKind, byte[] payload) {
        if (messageKind == 9) {
            if (eventCursor != null) {
                DataInputStream in =  new DataInputStream(new ByteArrayInputStream(payload));
                 try {
                     // A negative result from the cursor ends the route, so both the cursor and
                     // the start point are released.
                     if (eventCursor.readFrom(in) < 0) {
                         currentPoint = null;
                         eventCursor = null;
                     }
                 }
                 catch(IOException e) {
                     e.printStackTrace();
                     return;
                 }
            }
        } else if (messageKind == 7) {
            if (eventCursor != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
                try {
                    int routeId = in.readInt();
                    eventCursor.readItems(in);
                    // Marks the route loaded only when the reply belongs to the currently selected
                    // route and carries at least one item.
                    if ((routeId == gpsSource.selectedRoute.id) && (eventCursor.items.length > 0)) {
                        gpsSource.routeLoaded = true;
                        ((MapScreen) timerHandle).onLoadFinished();
                    }
                }
                catch(IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else if (messageKind == 32) {
            // Messages shorter than two bytes are ignored, so flags and mode change only as a
            // pair.
            if (payload.length < 2)
                return;
            flags = payload[0];
            mode = payload[1];
        } else if (messageKind == 34) {
            if (payload.length < 2)
                return;
            byte category = payload[0];
            byte slot = payload[1];
            // Slot 2 maps to label 7 and any other slot maps to 4.
            int label = slot == 2 ? 7 : 4;
            mapView.switchMode(category, (byte)label, true);
        }
        else if (Settings.avoidTolls && messageKind == 33) {
            // The tracker is marked done before parsing, so it stays done even if parsing throws.
            gpsTracker.mode = SessionRequest.STATE_DONE;
            try {
                gpsTracker.readFromBytes(payload);
                updateGpsState();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        } else if (messageKind == 27) {
            // flag bits: 1 = timestamp and event count, 2 = event flags, 4 = extra payload
            int o = 0;
            if (payload.length < 1)
                return;
            byte bitmap = payload[o++];
            boolean hasEvents = (bitmap & 1) != 0;
            // Bytes required by the bitmap: 4 for the timestamp plus 2 for the event count, and 2
            // for the event flags; e.g. bitmap 3 needs 1 + 6 + 2 = 9 bytes.
            int needed = 1 + (hasEvents ? 6 : 0) + ((bitmap & 2) != 0 ? 2 : 0);
            if (payload.length < needed)
                return;
            guidance = (bitmap & 2) != 0;
            boolean hasFlag = (bitmap & 4) != 0;
            if (hasEvents) {
                // Big-endian 32-bit timestamp built from four unsigned bytes.
                int ts = ((payload[o++] & 255) << 24) + ((payload[o++] & 255) << 16) + ((payload[o++] & 255) << 8) + (payload[o++] & 255);
                engine.engine.setMap(ts);
                int count = ((payload[o++] & 255) << 8) + (payload[o++] & 255);
                new StringBuffer().append("number of events = ").append(count).toString();
                engine.engine.selectAt(count);
                if (gpsSource != null)
                    gpsSource.setRerouting(true);
            }
            if (guidance) {
                int eventFlags = ((payload[o++] & 255) << 8) + (payload[o++] & 255);
                engine.engine.setPosition(eventFlags);
            }
            // The extra payload starts right after whichever sections are present; e.g. bitmap 5
            // puts it at offset 7.
            int start = o;
            if (hasFlag) {
                engine.engine.indexOfBytes(payload, start);
            }
            // Either flag bit from kind 32 suppresses both outcomes; without events, the off-route
            // flag needs the source request to have route state 1.
            if ((flags & 2) == 0 && (flags & 4) == 0) {
                if (hasEvents) {
                    arrivedFlag = true;
                } else if (((RouteSampleData)source).routeState == 1) {
                    offRouteFlag = true;
                }
            }
        } else if (messageKind == 28) {
            // flag bits: 1 = nodes, 2 = links, 4 = tags; each present section carries a 16-bit size
            int o = 0;
            if (payload.length < 1)
                return;
            byte bitmap = payload[o++];
            boolean hasNodes = (bitmap & 1) != 0;
            boolean hasLinks = (bitmap & 2) != 0;
            boolean hasTags = (bitmap & 4) != 0;
            // Header bytes by bitmap: nodes and links take 4 each, tags take 2; e.g. bitmap 7
            // needs 1 + 4 + 4 + 2 = 11 bytes.
            int headerLength = 1 + (hasNodes ? 4 : 0) + (hasLinks ? 4 : 0) + (hasTags ? 2 : 0);
            if (payload.length < headerLength)
                return;
            int ns = 0;
            if (hasNodes) {
                // The first two bytes of the node header are skipped; only the following 16-bit
                // value is used as the section size.
                o += 2;
                ns = ((payload[o++] & 255) << 8) + (payload[o++] & 255);
            }
            int ls = 0;
            if (hasLinks) {
                o += 2;
                ls = ((payload[o++] & 255) << 8) + (payload[o++] & 255);
            }
            int ts = 0;
            if (hasTags) {
                ts = ((payload[o++] & 255) << 8) + (payload[o++] & 255);
            }
            // The declared section sizes must fit in the bytes left after the header, otherwise
            // the whole message is ignored; e.g. bitmap 1 with size 5 leaves o at 5, so the
            // payload needs at least 10 bytes.
            if (ns + ls + ts > payload.length - o)
                return;
            if (ns > 0) {
                engine.engine.readBytes(payload, o, ns);
                o = o + ns;
            }
            if (ls > 0) {
                engine.engine.appendBytes(payload, o, ls);
                o = o + ls;
            }
            if (ts > 0) {
                engine.engine.writeBytes(payload, o, ts);
            }
        }
    }

    public final void responseError(Request source, byte messageKind, String message) {
        // A failed route request releases its cursor, start point and pending task.
        if (source.getType() == 6) {
            currentPoint = null;
            eventCursor = null;
            pendingTask = null;
        }
        if (source.getType() == 14) {
            pendingRequest = null;
            ((RouteSampleData)source).hasEvents = true;
            if (messageKind == -61) {
                RouteController routeMap = mapView;
                MapPlace targetPoint = null;
                int[] result = new int[2];
                try {
                    // If the position match throws, targetPoint stays null and no fallback route
                    // is sent.
                    RouteGuide.matchPositionLong(pendingLat, pendingLon, result);
                    targetPoint = new MapPlace((byte) 11);
                    targetPoint.itemRank = result[0];
                    targetPoint.itemValue = result[1];
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (targetPoint != null) {
                    routeMap.stopping = true;
                    routeMap.resetFlag = true;
                    // Sends a new route request from the pin built from the saved coordinates to
                    // the current set, with mode 5.
                    routeMap.sendRequest(targetPoint, routeMap.context.currentSet, (byte)5, AppSettings.debugEnabled, true);
                    AuditLog audit = ((GameController)routeMap.owner).audit;
                    if (audit != null)
                        audit.record(13);
                }
            }
        }
    }

    public final void endOfResponse(Request source) {
        if (source.getType() == 6) {
            pendingTask = null;
        }
        if (source.getType() == 14) {
            // Guidance, as set by the last kind 27 message, pauses the engine once the request
            // finishes.
            if (guidance)
                engine.paused = true;
            pendingRequest = null;
            // Restores ready, refreshes the id 800 screen and marks the engine dirty.
            ready =  true;
            owner.refreshIfShown(800);
            engine.engine.setDirty(true);
            if (!((RouteSampleData)source).hasEvents)
                ((GameController)owner).updateAdSettings();
        }
    }

    public final void requestCancelled()  {
    }

    public final boolean beginRequest(PathState routeSegments, byte routeState) {
        synchronized (lock) {
            // A zero heading means there is no route, so nothing is sent and false is returned.
            if (routeSegments.heading != 0) {
                pendingLat = routeSegments.startY;
                pendingLon = routeSegments.endX;
                pendingRequest = new RouteSampleData();
                pendingRequest.routeState =  routeState;
                // heading and startX are truncated to 16 bits when stored.
                pendingRequest.routeDuration = (short)routeSegments.heading;
                pendingRequest.routeLength = (short)routeSegments.startX;
                // Bit 1 marks route state 1 and bit 2 marks a hidden zoom bar; e.g. state 1 with
                // the zoom bar hidden gives 3.
                byte flag = 0;
                if (routeState == 1)
                    flag = 1;
                if (!AppSettings.showZoomBar)
                    flag = (byte)(flag | 2);
                pendingRequest.routeType = flag;
                GameController gc = (GameController)owner;
                int threadLimit = gc.routeWorker.speedFactor;
                // Values above 127 are clamped to fit a byte; e.g. 300 becomes 127.
                pendingRequest.routeFlags = threadLimit > 127 ? (byte)127 : (byte)threadLimit;
                ((GameController)owner).getNetwork().submit(pendingRequest, this, 50);
                AuditLog audit = ((GameController)owner).audit;
                if (audit != null)
                    audit.record(9);
                return true;
            }
        }
        return false;
    }

    public final void cancelRequest() {
        if (pendingRequest != null) {
            ((GameController)owner).getNetwork().cancelRequest(pendingRequest);
            pendingRequest = null;
        }
    }

    public final boolean isSelectable() {
        return ready;
    }

    public final long getSize() {
        return engine.engine.getTimestamp();
    }

    public final TrafficIncident[] getParts() {
        // Queries indices 0, 1, 2 and so on until updateItem returns false, keeping only incidents
        // with endKm within maxRange. The array grows by 10 at a time; e.g. 12 matches grow it to
        // 20 and return a trimmed array of 12.
        TrafficIncident[] events = new TrafficIncident[10];
        int count = 0;
        int i = 0;
        while (true) {
            TrafficIncident event = new TrafficIncident();
            if (!engine.engine.updateItem(event, i)) {
                break;
            }
            if (event.endKm <= maxRange) {
                if (count >= events.length) {
                    TrafficIncident[] expanded = new TrafficIncident[events.length + 10];
                    System.arraycopy(events, 0, expanded, 0, count);
                    events = expanded;
                }
                events[count++] = event;
            }
            i++;
        }
        TrafficIncident[] filtered = new TrafficIncident[count];
        System.arraycopy(events, 0, filtered, 0, count);
        return filtered;
    }

    public final int getCount() {
        return 184;
    }

    public final String getLabel() {
        String modeLabel = null;
        // Modes 3 and 4 share a label, and any unlisted mode shows the same label as mode 0.
        switch (mode) {
            case 0:
                modeLabel = StringTable.getString(299);
                break;
            case 3:
            case 4:
                modeLabel = StringTable.getString(301);
                break;
            case 5:
                modeLabel = StringTable.getString(300);
                break;
            default:
                modeLabel = StringTable.getString(299);
                break;
        }
        return modeLabel;
    }

    public final void updateGpsState() {
        if(Settings.avoidTolls) {
            // gpsLost is the inverse of the tracker's validation result.
            gpsLost = !gpsTracker.validate();
        }
    }

    public final void reapplyMode() {
        setMode(mode);
    }

    protected final void setMode(int mode) {
        this.mode = (byte) mode;
        // The parameter shadows the field; the field keeps the value truncated to a byte.
        if(Settings.avoidTolls && mode != 2) {
            // Always checks id 13, plus a second id chosen by mode: 0 gives 24, 1 gives 25, and 3
            // or 4 give 26. Other modes check id 13 alone. The ids are mapped through
            // LocalizedTextTable before the owner's match test.
            int[] ids = { 13, 0 };
            int idsLen = 1;
            switch (mode) {
                case 0:
                    ids[1] = 24;
                    idsLen = 2;
                    break;
                case 1:
                    ids[1] = 25;
                    idsLen = 2;
                    break;
                case 3:
                case 4:
                    ids[1] = 26;
                    idsLen = 2;
                    break;
            }
            for (int i = 0; i < idsLen; i++) {
                ids[i] = LocalizedTextTable.getCode(ids[i]);
            }
            fallbackActive = !owner.matches(ids, idsLen, 0);
        } else {
            fallbackActive = !owner.isAvailable(13);
        }
    }
}
