/*
 * Holds a server-supplied list of stream records for the user to pick from, together with an
 * expiry time and a timer that fires after it. readFromBytes parses the list. sendRequest asks the
 * network about the current row and col, and responseReceived attaches the answer to the entry of
 * the matching kind. selectEntry, cancel and onSessionEnd cancel the timer and then clear the list
 * through clearState, while finish only clears it. Picking or cancelling applies a record to the
 * route controller, screen 400.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class SessionRequest
    extends BaseItem
    implements ResponseListener,
    ParamChecker {
    private MapRequest pendingRequest;
    /**
     * These states are compared only against mode. In STATE_DONE mode finish keeps the list, and
     * selectEntry applies records as selected.
     */
    public static int STATE_NONE = 0;
    public static int STATE_PENDING = 1;
    public static int STATE_DONE = 2;
    /**
     * Indexed by the slot index read from the stream, not by read order. A slot whose index never
     * appears stays null, so readers check each element.
     */
    public StreamRecord[] entries;
    /**
     * Set to wall-clock milliseconds only when the stream gives a positive duration; otherwise the
     * previous value, initially -1, is kept.
     */
    public long expiryTime;
    private short sessionId;
    private int level3;
    /**
     * Timer handle passed to EventPump; selectEntry, cancel and onSessionEnd cancel it before they
     * drop the list.
     */
    private ListNode timer;
    public int row;
    public int col;
    public boolean failed;
    public int mode;

    public SessionRequest(int i, AppController cq) {
        super(405, cq);
        this.expiryTime = -1L;
        this.sessionId = 0;
        this.level3 = 0;
        this.row = 0;
        this.col = 0;
        this.mode = 0;
        this.timer = new ListNode(0);
        this.clearState();
    }

    public final void clearState() {
        this.entries = null;
        this.pendingRequest = null;
    }

    public final void readFromBytes(byte[] in) throws IOException {
        byte[] data = in;
        // Cleared first, so an IOException part way through leaves no list rather than a
        // half-filled one.
        this.entries = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // The stream gives the validity in seconds, so 30 becomes 30000 ms. Zero or a negative
        // value leaves expiryTime unchanged and schedules no timer.
        int valiDuration = dis.readInt() * 1000;

        if (valiDuration > 0) {
            this.expiryTime = System.currentTimeMillis() + (long)valiDuration;
        }

        this.sessionId = dis.readShort();
        this.level3 = dis.readInt();
		// This int is read only to move the stream on to the count byte.
		dis.readInt();
        System.currentTimeMillis();
        byte c = dis.readByte();
        // The count is a signed byte, so at most 127 entries can be read.
        if (c < 0) {
            throw new IOException("bad entry count");
        }
        StreamRecord[] mystRoutres2 = new StreamRecord[c];
        

        for(int r = 0 ; r < c ; r++)
        {
            byte b = dis.readByte();
            // Each record is preceded by its slot index, which must lie in 0 to c-1. A repeated
            // index overwrites the earlier record and leaves some other slot null.
            if (b < 0 || b >= c) {
                throw new IOException("bad entry index");
            }
            mystRoutres2[b] = new StreamRecord();
            mystRoutres2[b].readFrom(dis);
        }

        // Published only after every record has parsed without error.
        this.entries = mystRoutres2;

        if (valiDuration > 0) {
            // The timer fires 5 seconds after the list expires; for example, a 30 s validity
            // schedules it with a delay of 35000.
            EventPump.scheduleExisting(this.timer,  this, valiDuration + 5000);
        }
    }

    /**
     * Builds a new request for row and col under the current AppSettings.routeMode. The answer
     * arrives in responseReceived; on failure, responseError sets failed.
     */
    public final void sendRequest() {
        this.failed = false;
        this.pendingRequest = new MapRequest();
      
        MapRequest pending = this.pendingRequest;
        MapRequest state = this.pendingRequest;
        int row = this.row;
        int col = this.col;
        state.init(row, col, AppSettings.routeMode);
        pending.group = 4;
       
        ((GameController)super.owner).getNetwork().submit(this.pendingRequest,  this, 50);
    }
    

    public final void responseReceived(Request request, byte b1, byte[] data) {
        // Only response type 9 is handled. Any other type is ignored and leaves pendingRequest
        // set.
        if (b1 == 9) {
            this.pendingRequest = null;
            PackedResource result = new PackedResource();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            try {
                dis.readInt();
                // The byte after the leading int is the kind, which picks the entry that receives
                // the decoded resource.
                byte b2 = dis.readByte();
                dis.readShort();
                result.readFrom(dis, false);
                // Synchronized, like refresh and validate(int). Only the first entry whose kind
                // matches gets the resource, and screen 405 is then reset.
                synchronized(this) {
                    if (this.entries != null) {
                        int c = this.entries.length;

                        for(int r = 0 ; r < c ; r++)
                        {
                            if (this.entries[r] != null && this.entries[r].kind == b2) {
                                this.entries[r].subRegion = result;
                                ((TwoRowMenu)super.owner.getScreen(405)).onReset();
                                break;
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }     
    }

    public final void responseError(Request request, byte b1, String message) {
        this.failed = true;
        super.owner.refreshIfShown(405);
    }

    public final void endOfResponse(Request request) {
    }

    public final void requestCancelled() {
    }

    /**
     * Called with the index of the picked record.
     */
    public final void selectEntry(byte selectedRoute) {
        if (this.mode != STATE_NONE) {
            super.owner.hasItem(1);
        }

        if (this.entries != null) {
            StreamRecord[] routes = this.entries;
            EventPump.cancel(this.timer);
            // selectedRoute must index a non-null slot of entries.
            StreamRecord sr = routes[selectedRoute];

            // A record with bit 0 of serial set is not applied, yet the list is still cleared
            // below.
            if ((sr.serial & 1) == 0) {
                this.applyEntry(sr,this.mode == STATE_DONE);
            }

            this.clearState();
        } else if (this.mode == STATE_DONE) {
            super.owner.addEntry(null, StringTable.getString(115), (byte)3);
        }

    }

    /**
     * Falls back to the first record, if present, and applies it as selected before dropping the
     * list. With no list held, it does nothing.
     */
    public final void cancel() {
        if (this.entries != null) {
            StreamRecord[] mystRoutres2 = this.entries;
            if (mystRoutres2.length > 0 && mystRoutres2[0] != null) {
                this.applyEntry(mystRoutres2[0], true);
            }
            EventPump.cancel(this.timer);
            this.clearState();
        }

    }

    /**
     * Copies the record's flags into the route query of screen 400, then switches that screen to
     * the record's kind with mode byte 6. When select is false, it first calls fetch on the screen
     * with string 132.
     */
    private void applyEntry(StreamRecord streamRecord, boolean select)
 {
        GameController mcp = (GameController)super.owner;
        RouteController gs_1 = (RouteController) mcp.getGameScreen(400);
        NavigationSession ar = gs_1.routeQuery;
        ar.setMode(streamRecord.flags);

        if (true == !select) {
            mcp = (GameController)super.owner;
            super.owner.fetch(gs_1,StringTable.getString(132));
        }

        gs_1.switchMode(streamRecord.kind, (byte)6, select);
        return;
    }

    public final synchronized void refresh() {
        if (this.entries != null) {
            super.owner
                .replaceScreen(405, this);
        }

    }

    protected final boolean validate() {
        // Builds four text ids, converts each through LocalizedTextTable and asks the owner to
        // match them. For example, level 25 gives ids 15, 31, 34, 39 before conversion, and level
        // 0 gives 15, 30, 10, 39.
        int level = this.level3;
        int[] ids = new int[] { 15,
                level <= 0 ? 30 : 31, 10,
                39 };
        // the third entry depends on the level bracket
        int levelId;
        if (level <= 0) {
            levelId = 10;
        } else if (level <= 10) {
            levelId = 32;
        } else if (level <= 20) {
            levelId = 33;
        } else if (level <= 30) {
            levelId = 34;
        } else if (level <= 40) {
            levelId = 35;
        } else if (level <= 50) {
            levelId = 36;
        } else if (level <= 60) {
            levelId = 37;
        } else {
            levelId = 38;
        }
        ids[2] = levelId;
        for (int k = 0; k < ids.length; k++) {
            ids[k] = LocalizedTextTable.getCode(ids[k]);
        }
        return super.owner.matches(ids, ids.length, 0);
    }

    /**
     * Drops any list and always returns false.
     */
    public final synchronized boolean validate(int i) {
        this.clearState();
        return false;
    }

    /**
     * Ignored unless a list is held and the ending session id equals the one read in
     * readFromBytes.
     */
    public final void onSessionEnd(int i) {
        if (this.entries != null && this.sessionId == i) {
            EventPump.cancel(this.timer);
            this.clearState();
        }

    }

    /**
     * Does nothing in STATE_DONE mode. Otherwise it drops the list without cancelling the timer
     * and pauses screen 400.
     */
    public final void finish() {
        if (this.mode != STATE_DONE) {
            this.clearState();
            GameController mcp = (GameController)super.owner;
            RouteController gs_1 = (RouteController) mcp.getGameScreen(400);
            gs_1.paused = true;
        }

    }
}
