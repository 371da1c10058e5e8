/*
 * Runs a directions request and then fetches the resulting route pages slot by slot for the map
 * and list screens. start submits a RouteRecord. An opcode 31 reply parses one or more candidate
 * route lists, and onSelect keeps one as currentList and sizes its links and slotTypes.
 * requestPage marks slots requested (1), and opcode 9 replies store a RouteMapImage and mark its
 * slot loaded (2); errors and cancellations put requested slots back to 0. mode3 0 opens the step
 * list, while 1 preloads every slot and shows the map when the awaited slot arrives.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class DirectionsSession extends RouteNavigator implements Refreshable {
    /**
     * -1 until start runs; afterwards 0 or 1 selects list-first or map-first handling in the
     * response and selection paths.
     */
    public int mode3;
    private RouteRecord request;
    public RouteData[] lists;
    public RouteData currentList;
    private Screen listScreen;
    private Screen detailScreen;
    private Screen selectScreen;
    public Screen menu;
    public ParseState[] rows;
    public boolean finished;
    public Hashtable cache;
    public GameSettings state2;
    /**
     * Every MapRequest submitted by requestPage, kept so clear can cancel them all.
     */
    private Vector pending;
    /**
     * Count read from the opcode 31 reply; onSelect shows the messages only when this is positive
     * and texts were read.
     */
    private int messageCount;
    private String[] messages;

    public DirectionsSession(int id, final AppController screen) {
        super(id, screen);
        this.mode3 = -1;
        this.finished = false;
        this.pending = new Vector();
        this.messageCount = 0;
        this.messages = null;
        this.state2 = ((GameController) screen).gameState;
    }

    public final void onTick() 
    {
        super.onTick();
        // The callback screen is reopened with id 500 on every tick, replacing the reference that
        // selectIndex and the opcode 7 path cast to MapScreen.
        this.callback = owner.openScreen(500, this);
    }
    
    public final void start(int mode, AbstractPlace start, AbstractPlace end) 
    {
        this.pendingRequest = null;
        super.state = 1;
        this.mode3 = mode;
        this.errorText = null;
        this.request = new RouteRecord();
        // Mode 0 sends the list from buildAuditList; other modes send three named True/False
        // options taken from the low bits of AppSettings.searchRadius.
        if (this.mode3 == 0) 
        {
            this.request.set(this.mode3, start, end, ((GameController) owner).buildAuditList());
        } 
        else 
        {
            Vector routeOptions = new Vector();
            // Bits 1, 2 and 4 map to entry keys 1, 2 and 3; for example, searchRadius 5 sends key
            // 1 True, key 2 False and key 3 True.
            if ( (AppSettings.searchRadius & 1) > 0) 
            {
                GameController.addNamedEntry(routeOptions, (short) 1, "True");
            } 
            else 
            {
                GameController.addNamedEntry(routeOptions, (short) 1, "False");
            }
            if ( (AppSettings.searchRadius & 2) > 0) 
            {
                GameController.addNamedEntry(routeOptions, (short) 2, "True");
            } 
            else 
            {
                GameController.addNamedEntry(routeOptions, (short) 2, "False");
            }
            if ( (AppSettings.searchRadius & 4) > 0) 
            {
                GameController.addNamedEntry(routeOptions, (short) 3, "True");
            } 
            else 
            {
                GameController.addNamedEntry(routeOptions, (short) 3, "False");
            }
            this.request.set(this.mode3, start, end, routeOptions);
        }
        String msg = mode == 0 ? StringTable.getString(132) : StringTable.getString(153);
        owner.fetch(this,msg);
        ( (GameController) owner).getNetwork().submit(this.request, this, 50);
    }

    public final void onStateChanged(boolean hasFocus) 
    {
        // State 0 means the session was cleared, so the running request is cancelled instead of
        // the change being passed on.
        if (this.state2.state == 0) 
        {            
            ((GameController) owner).getNetwork().cancelRequest(this.request);
            owner.isLocked(300);
        } 
        else 
        {    
            super.onStateChanged(hasFocus);
        }
    }

    public final void responseReceived(final Request request, final byte opcode, final byte[] payload) {
        DataInputStream dis = null;
        try 
        {   dis = new DataInputStream(new ByteArrayInputStream(payload));
            switch (opcode) 
            {
                case 7:
                {
                    // Opcode 7 carries items for a known route. The id is matched first against
                    // the loaded links, then against the selected, current and alternative routes.
                    int routeId = dis.readInt();
                    final RouteData data = currentList;
                    RouteMapImage route = null;
                    for (int index = 0; index < data.links.length; index++)
                    {
                        if ((data.links[index] != null) && (routeId == data.links[index].id))
                        {
                            route = data.links[index];
                            break;
                        }
                    }
                    
                    if (route == null) 
                    {
                        if (routeId == super.selectedRoute.id) 
                        {
                            route = super.selectedRoute;
                        } 
                        else 
                            if (routeId == currentRoute.id) 
                            {
                                route = currentRoute;
                            } 
                            else 
                                if (routeId == super.altRoute.id) 
                                {
                                    route = super.altRoute;
                                }
                    }
                    if (route != null) 
                    {
                        route.readItems(dis);
                        // Only filling the alternative route with at least one item marks the
                        // routes loaded and notifies the map screen.
                        if (routeId == super.altRoute.id && route.items.length > 0) 
                        {
                            super.routeLoaded = true;
                            ((MapScreen) this.callback).onLoadFinished();
                        }
                    }
                    break;
                }
                case 9:
                {
                    // Opcode 9 carries one route page; its count field is the slot index it
                    // belongs to.
                    RouteMapImage result2 = new RouteMapImage(this, -1, true);
                    result2.readFrom(dis);
                    
                    short offset;
                    // An index outside links, including a negative one, is not stored, and the
                    // reply goes to the superclass instead.
                    if ((offset = result2.count) >= 0 && offset < currentList.links.length) 
                    {
                        currentList.links[offset] = result2;
                        currentList.slotTypes[offset] = 2;
                        
                        if (this.mode3 == 1) 
                        {
                          // In mode 1 the screen changes only when the awaited slot (endOffset)
                          // arrives; other preloaded pages are just stored.
                          if (offset == this.currentList.endOffset) 
                          {
                              pendingRequest = null;
                              result = selectIndex(result2.count, true);
                              
                              // States 1 and 4 show the map; any other state only calls
                              // owner.save.
                              if (super.state == 1 || super.state == 4) 
                              {
                                this.state2.state = 1;
                                this.showList(true);
                              } 
                              else 
                              {
                                owner.save();
                              }
                          }
                        } 
                        else 
                            if (this.mode3 == 0) 
                            {
                                // In mode 0 each arriving page is shown at once and selected.
                                owner.isLocked(503);
                                this.showList(true);
                                this.selectIndex(offset, true);
                            }
                    } 
                    else 
                    {
                        super.responseReceived(request, opcode, payload);
                    }
                    
                    break;
                }
                case 31:
                {
                    // Opcode 31 holds header messages followed by the candidate route lists;
                    // previously read messages are dropped first.
                    this.messages = null;
                    this.messageCount = dis.readInt();
                    byte messageSize = dis.readByte();
                    
                    // The size is a signed byte, so zero or a negative size leaves messages null.
                    if (messageSize > 0) 
                    {
                        this.messages = new String[messageSize];
                        for (int i = 0; i < this.messages.length; ++i) 
                        {
                            this.messages[i] = dis.readUTF();
                        }
                    } 
                    
                    byte listCount = dis.readByte();
                    this.lists = new RouteData[listCount];
                    for(int x=0; x<listCount; x++)
                    {
                        this.lists[x] = new RouteData(this);
                        RouteData list = this.lists[x];
                        list.type = dis.readByte();
                        list.subtype = dis.readByte();
                        list.name = dis.readUTF();
                        list.shortName = dis.readUTF();
                        // The route flags are cleared and refilled for each list read.
                        short flagCount = (short) dis.readByte();
                        list.source.state2.routeFlags.removeAllElements();
                        for (short f = 0; f < flagCount; f++)
                        {
                            Byte flag = new Byte(dis.readByte());
                            list.source.state2.routeFlags.addElement(flag);
                        }
                        list.distance = dis.readInt();
                        list.duration = dis.readInt();
                        list.count = dis.readInt();
                        // Each segment record is read in order as a short, the label, a selected
                        // byte (1 means true), the index and an x/y position.
                        list.segments = new SelectionItem[list.count];
                        for (int s = 0; s < list.count; s++)
                        {
                            list.segments[s] = new SelectionItem(list.source);
                            SelectionItem segment = list.segments[s];
                            // leading short is read but not kept
                            dis.readShort();
                            segment.label = dis.readUTF();
                            segment.selected = dis.readByte() == 1;
                            segment.index = dis.readInt();
                            segment.posX = dis.readInt();
                            segment.posY = dis.readInt();
                        }
                    }

                    // With several candidates the user picks one on screen 504, which is opened
                    // once and reused; a single list is chosen directly.
                    if (listCount > 1) 
                    {
                        if ( this.selectScreen == null ) 
                        {
                            this.selectScreen = owner.openScreen( 504, this );
                        }
                        owner.toggleSound(false);
                        owner.pushScreen( this.selectScreen );
                    } 
                    else 
                    {
                        this.onSelect((byte) 0);
                    }                    
                    
                    break;
                }
                default:
                    break;
            }            
        } 
        catch (Exception ignored) 
        {
        } 
        finally 
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }
    
    public final void responseError(Request request, byte opcode,String text) 
    {
      // When MessageDialogs handles the error itself, nothing else is done.
      if(MessageDialogs.showDialog(opcode, request, this))
      {
        return;
      }
      
      // A failed MapRequest puts its requested slots, param1 through param1+param2-1, back to 0 so
      // selectIndex can request them again; loaded slots keep state 2.
      if (request.getType() == 6) 
      {
        MapRequest spec = (MapRequest) request;
        for(int i = spec.param1; i < spec.param1 + spec.param2; ++i) 
        {
          if(this.currentList.slotTypes[i] == 1)
          {
            this.currentList.slotTypes[i] = 0;
          }
        }
        super.responseError(request, opcode, text);
        
      } 
      else if (request.getType() == 21)
      {
        owner.toggleSound(false);
        String err2 = MessageDialogs.getErrorMessage(opcode, text);
        // A failed request of type 21 shows the error text as an entry of kind 4.
        owner.addEntry(null, err2, 4);
      }
    }
    
    public final void endOfResponse(Request request) {
        // Only a MapRequest with a negative param1 is passed to the superclass; the end of any
        // other request is ignored here.
        if (request.getType() != 21) 
        {
            if (request.getType() == 6) 
            {
                MapRequest spec = (MapRequest) request;
                if (spec.param1 < 0) 
                {
                    super.endOfResponse(request);
                }
            }
        }
    }

    public final void onSelect(final byte selectionIndex) {
        resetRoutes(true);
        owner.isLocked(100);
        if (messageCount > 0 && messages != null && messages.length > 0)
        {
          owner.addEntries(null, messages, 0);
        }
        this.state2.state = 1;
        this.state2.sourceSet = this.state2.currentSet;
        this.state2.targetSet = this.state2.defaultSet;
        ((GameController)owner).resetRoutePlaces();
        // The chosen list becomes currentList and the candidates are dropped, leaving lists null
        // until the next opcode 31 reply.
        currentList = lists[selectionIndex];
        lists = null;
        RouteData data = currentList;
        data.activeCount = 0;
        // activeCount counts segments whose index is not -1; buildRows sizes its rows array with
        // it.
        for(int i=0; i<data.source.currentList.count; i++)
        {
          if (data.source.currentList.segments[i].index != -1)
          {
            data.activeCount++;
          }
        }
        int routeCount = data.source.currentList.count;
        // One link and one slot state per segment, all starting at 0 (not requested).
        data.links = new RouteMapImage[routeCount];
        data.endOffset = 0;
        data.slotTypes = new byte[routeCount];
        if (this.mode3 == 0) 
        {
            openList();
            return;
        }
        if (this.mode3 == 1) 
        {
            // Slot 0 is requested alone with the wait message; the rest go out in pages of up to
            // five without waiting. With 12 slots this gives [0], [1..5], [6..10] and [11..11].
            this.requestPage(0, 0, true);
            
            for (int i = 1; i < this.currentList.slotTypes.length; i=i+5) 
            {
                int maxIndex;
                // The last page is clipped to the final slot.
                if ((maxIndex = i+4) > this.currentList.slotTypes.length - 1) 
                {
                    maxIndex = this.currentList.slotTypes.length - 1;
                }
                this.requestPage(i, maxIndex, false);
            }
        }
    }

    /**
     * Submits one MapRequest covering slots startIndex to endIndex inclusive. Each call replaces
     * pendingRequest, so after the preload loop cancelPending reverts only the last page's range.
     */
    private void requestPage(int startIndex, int endIndex, boolean shouldWait) {
        MapRequest request = new MapRequest();
        request.recordType = ServerConfig.defaultRecordType;
        if (Colors.compactLists) 
        {
            request.group = 7;
        } 
        else 
        {
            request.group = 3;
        }
        pending.addElement(request);
        if (this.mode3 == 0) 
        {
            // Bit 8 is set only for list-first requests.
            request.state |= 8;
        }
        
        if (shouldWait) 
        {
            String msg = (this.mode3 == 1) ? StringTable.getString(132) : StringTable.getString(134);
            owner.fetch(this, msg);
        }
        for (int i = startIndex; i <= endIndex; ++i) 
        {
            this.currentList.slotTypes[i] = 1;
        }
        // Slot count of the page, for example 5 for slots 6 to 10; it is sent as param2, with
        // startIndex as param1.
        short max = (short)(endIndex - startIndex + 1);
        byte curtype = this.currentList.type;
        
        request.init(this.screenX, this.screenY, AppSettings.routeMode);
        request.value = 100;
        request.state |= 1;
        request.mode = 2;
        request.subKind = curtype;
        request.param1 = (short)startIndex;
        request.param2 = max;
      
        super.pendingRequest = request;
        
        // Waiting requests are submitted with 50, background pages with 10.
        int duration = shouldWait ? 50 : 10;
        ((GameController) owner).getNetwork().submit( request, this, duration );
    }

    public final boolean cancelPending() {
        if (super.pendingRequest != null) 
        {
            // Only slots in the pending range that are still requested go back to 0; loaded slots
            // are left alone.
            int min = super.pendingRequest.param1;
            int max = super.pendingRequest.param1 + super.pendingRequest.param2;
            for (int i = min; i < max; ++i) 
            {
                if (this.currentList.slotTypes[i] == 1) 
                {
                    this.currentList.slotTypes[i] = 0;
                }
            }
        }
        return super.cancelPending();
    }
    
    public final void showList(boolean fromStart) 
    {
        GameController s;
        (s = (GameController)owner).toggleSound(false);
        final String lastText;
        // A queued message is shown first as a dialog with phase 0, so a later onStart shows the
        // list instead.
        if ((lastText = s.pollMessage()) != null) 
        {
          phase = 0;
          s.showDialog(lastText, this);
          return;
        }
        // true shows the map callback screen, false the step list screen.
        if ( fromStart ) 
        {
            s.pushScreen(this.callback);
        } 
        else 
        {
            s.pushScreen(this.listScreen);
        }
    }                      

    public final void clear(boolean hard) 
    {
        Request ev;
        GameController sc;
        // pending is emptied only here, so every request added by requestPage since the last clear
        // gets cancelled.
        Enumeration e = this.pending.elements();
        while (e.hasMoreElements()) 
        {   ev = (Request) e.nextElement();
            sc = (GameController) owner;
            sc.getNetwork().cancelRequest( ev );
        }
        this.pending.removeAllElements();
        resetRoutes(true);
        // State 0 makes onStateChanged cancel the request instead of passing the change on.
        this.state2.state = 0;
        this.currentList = null;
        this.cache = null;
        this.listScreen = null;
        this.detailScreen = null;
        this.selectScreen = null;
        this.menu = null;
        this.messages = null;
    }
    
    public final int moveSelection(boolean positive, boolean b) 
    {
        // Steps one slot from the last shown slot; stepping past either end returns -1 without a
        // request.
        return selectIndex(
          (short)(this.currentList.endOffset + (positive ? 1 : -1)), false);
    }

    public final void onLoadStart() 
    {
      // Phase 2 makes the next onStart clear the session and the next onStop call hasItem(1).
      phase = 2;
      owner.showDialog(StringTable.getString(65), this);
    }
    
    public final int onEnter() 
    {
        // Switches to the alternative route before running action 1.
        selectedRoute = altRoute;
        return this.runAction(1);
    }                      

    public final void onRefresh() 
    {
        if (this.detailScreen == null) 
        {
          this.detailScreen = owner.openScreen(502, this);
        }
        owner.pushScreen(this.detailScreen);
    }

    public final void resetRoutes(boolean clearCache) {
        super.resetRoutes(clearCache);
        if(clearCache)
            this.cache = null;
    }

    public final void openList() {
        // The list screen and the cache are created together the first time only; clear drops
        // both.
        if (this.listScreen == null) {
            this.listScreen = owner.openScreen(503, this);
            if (this.cache == null) {
                this.cache = new Hashtable();
            }
        }
        this.buildRows();
        this.showList(false);
    }

    private void buildRows() 
    {
        // Rows keep only segments whose index is not -1, and matchIndex stores each one's position
        // in segments.
        this.rows = new ParseState[this.currentList.activeCount];
        SelectionItem[] li;
        if ((li = this.currentList.segments) != null) 
        {
          for (int index = 0, row = 0; 
               index < li.length; 
               ++index) 
          {
            if (li[index] != null && li[index].index != -1) 
            {
              this.rows[row] = new ParseState();
              this.rows[row].matchIndex = index;
              this.rows[row].text = li[index].label;
              this.rows[row].active =li[index].selected;
              this.rows[row].count = li[index].index;
              ++row;
            }
          }
        }
    }
    
    // slot states: 0 not requested, 1 requested, 2 loaded
    public final int selectIndex(short slotIndex, boolean shouldWait) 
    {
        // Returns 0 when the slot is loaded and applied, and 1 while it is still fetching in mode
        // 0. It returns -1 for an out-of-range index, for null slotTypes, or for a pending slot in
        // mode 1, which sets errorText to string 88.
        int retVal = -1;
        byte state = 0;
        // An unrequested slot is requested on the spot, so its state reads 1 right after and the
        // caller gets 1 or -1 until the page arrives.
        if (this.currentList.slotTypes != null 
            && slotIndex >= 0 
            && slotIndex < this.currentList.slotTypes.length 
            && (state = this.currentList.slotTypes[slotIndex]) == 0) 
        {
            this.requestPage(slotIndex, slotIndex, shouldWait);
            state = this.currentList.slotTypes[slotIndex];
        }
     
        if (state == 1) 
        {
            if (mode3 == 1) 
            {   errorText = StringTable.getString(88);
            }
            else
            {
                retVal = 1;
            }
        } 
        else if (state == 2) 
        {
            // endOffset records the shown slot, which moveSelection steps from and opcode 9
            // compares against.
            this.currentList.endOffset = slotIndex;
            finished = true;
            errorText = null;
            retVal = 0;
            waiting = false;
            super.applyRoute(this.currentList.links[slotIndex]);
            ((MapScreen) callback).onLoadFinished();
        }
            
        return retVal;
      }
    
    /** Sets the flag that a loaded page has been shown; the list chooser clears it on exit. */
    public final void setDirty(boolean dirty) 
    {
      finished = dirty;
    }
    
    public final boolean hasAltRoute() 
    {
      // True for any count of 0 or more.
      return (altRoute.count > -1) ? true : false;
    }
    
    public final void onStart() 
    {
      // Phase 0 follows a message dialog from showList and phase 2 the dialog from onLoadStart;
      // other phases go to the superclass.
      switch (phase) 
      {
        case 0:
         if (mode3 == 0) 
         {
             showList(false);
         } 
         else 
         {
             showList(true);
         }
         break;

        case 2:
         clear(true);
         owner.isSelected(100);
         break;

        default:
         super.onStart();
         break;
       }
    }
    
    public final void onStop() 
    {
        switch (phase) 
        {
            // A phase 0 stop ends the whole session, while phase 2 only calls hasItem(1).
            case 0:
                this.clear(true);
                owner.isLocked(100);
                break;
            case 1:
                super.onStop();
                break;
            case 2:
                owner.hasItem(1);
                break;
            default:
                break;
        }           
    }

    public final void addItems(final AbstractPlace[] items, final int selected) 
    {
        // Stores the places, with the selected value as pointCount, sets state 2 and recomputes
        // the zoom for them.
        super.pointCount = selected;
        super.points = items;
        super.state = 2;
        owner.isLocked(500);
        this.computeZoom();
    }
    
}
