/*
 * Keeps an ordered list of child soft-key items behind one command of a soft-key bar, shows them
 * in a popup box beside that command when expanded, and moves key and pointer input to the
 * children. setItems merges a new vector into the list, kept sorted by ascending command priority
 * with one item per command. It then calls onDrag to size the box and selectItem(0) to focus the
 * first row. The state shared by every method is the expanded flag, selectedIndex and the box
 * size: onHide and fire open the popup, onUpdate closes it, and paintBox reads the sizes onDrag
 * last computed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/****************************************************************
 *
 *   A command item that opens a popup list of further
 *   command items, ordered by command priority.
 *
 ****************************************************************/

class SubMenu extends SoftKeyItem  {
  
    /**
     * These colours are computed once, when the class is initialised, from the DisplaySettings
     * values current at that moment.
     */
    private static final int arrowFill  = (int) 0x77000000 + DisplaySettings.getTextStyle();
    private static final int arrowEdge = (int) 0xFF000000 + DisplaySettings.getTextStyle();
    private static final int arrowEdgeAlt = (int) 0xFF000000 + DisplaySettings.getBackgroundColor();
  
    /**
     * Pixel table handed to drawRGBClipped in paintAt with offset 0 and scanlength 9; used while
     * this item is focused.
     */
    private static final int expandedArrowPixels[] = new int[] {
        arrowFill, arrowFill, arrowFill, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdge, arrowEdge, arrowFill, arrowFill, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdge, arrowEdge, arrowEdge, arrowFill, arrowFill, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdge, arrowEdge, arrowEdge, arrowEdge,  arrowFill, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdge, arrowEdge, arrowEdge,  arrowEdge, arrowFill, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdge, arrowEdge, arrowEdge, arrowEdge, arrowFill, 0x00FFFFFF, 0x00FFFFFF, 
        arrowFill, arrowEdge, arrowEdge, arrowEdge, arrowFill,  arrowFill, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdge, arrowEdge, arrowFill, arrowFill,  0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowFill, arrowFill, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF
    };
  
    /**
     * Same layout as the table above, with arrowEdgeAlt in place of arrowEdge; used while this
     * item is not focused.
     */
    private static final int collapsedArrowPixels[] = new int[] {
        arrowFill, arrowFill, arrowFill, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdgeAlt, arrowEdgeAlt, arrowFill, arrowFill, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdgeAlt, arrowEdgeAlt, arrowEdgeAlt, arrowFill, arrowFill, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdgeAlt, arrowEdgeAlt, arrowEdgeAlt, arrowEdgeAlt,  arrowFill, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdgeAlt, arrowEdgeAlt, arrowEdgeAlt,  arrowEdgeAlt, arrowFill, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdgeAlt, arrowEdgeAlt, arrowEdgeAlt, arrowEdgeAlt, arrowFill, 0x00FFFFFF, 0x00FFFFFF, 
        arrowFill, arrowEdgeAlt, arrowEdgeAlt, arrowEdgeAlt, arrowFill,  arrowFill, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowEdgeAlt, arrowEdgeAlt, arrowFill, arrowFill,  0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF,
        arrowFill, arrowFill, arrowFill, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF
    };
    
    /**
     * True while the popup is open; onHide and fire set it, onUpdate clears it, and it gates both
     * the child input routing and paintBox.
     */
    private boolean expanded = false;
    /**
     * Child items sorted by ascending command priority, holding at most one item per command as
     * judged by equals.
     */
    private Vector items = new Vector();

    /**
     * Index into items of the highlighted row; paintBox draws this row last, and handleKey reads
     * it without a bounds check.
     */
    private int selectedIndex = 0;
    /**
     * Outer size of the popup box, including the 2-pixel margins; recomputed by onDrag.
     */
    private int contentWidth, contentHeight;
    
    /**
     * When false, paintAt draws neither the arrow nor the popup.
     */
    private boolean drawsOwnBorder;
    /**
     * Becomes true once setItems receives a non-empty vector and is not reset by the shown code;
     * while true, each row is 11 pixels wider.
     */
    private boolean hasIndicator = false;
    
    // ****************************************************************
    //
    //  Convenience constructor; the item always paints its own
    //  popup box.
    //
    // ****************************************************************
    
    public SubMenu(SoftKeyBar parent, Command cmd, Vector items, boolean border) {
      this (parent, cmd,  items, true,  defaultFont, DisplaySettings.getTextStyle());        
    }
    
    // ****************************************************************
    //
    //   Constructor allowing more configuration
    //
    // ****************************************************************
    
    protected SubMenu(SoftKeyBar parent, Command cmd, Vector items, 
      boolean odb, Font font, int rule) {
      
        // Must run first, because setItems reaches getParent() through selectItem.
        super(parent, cmd, font, rule);
        
        this.drawsOwnBorder = odb;

        contentWidth = 0;
        contentHeight = 2;
        
        this.setItems(cmd, items);
    }
    
    // ****************************************************************
    //
    //  Sets the submenu items. Checks for duplicate or empty items.
    //
    // ****************************************************************

    public void setItems(Command cmd, Vector it) {
        // The bar item's own command is replaced before the children are merged.
        setCommand(cmd);  
        if (it.size() > 0) hasIndicator = true;
        for (int i = 0; i < it.size(); i++) {
            SoftKeyItem item = (SoftKeyItem)(it.elementAt(i));
            // Every incoming item is reset like this before the duplicate check, so even a
            // rejected duplicate is changed.
            item.setCentered(false);
            item.setAlignment(-1);
            
            // add, ordered by priority, if no command is already represented
            
            Command c = item.getCommand();
            // Items without a command are never added.
            if (c != null) {
                boolean unique = true;
                // If the command is already present, the older item object stays and the new one
                // is dropped.
                for (int k = 0; k < items.size(); k++) {
                    Command d = ((SoftKeyItem)(items.elementAt(k))).getCommand();
                    if (d.equals(c)) {
                        unique = false; 
                        break;
                    }
                }
                if (unique) {
                    int priority = item.getCommand().getPriority();
                    int k = 0;
                    // Inserts before the first item whose priority is greater or equal, so a
                    // newcomer goes ahead of its equals: priorities [1,3,3] with a new 3 give k=0
                    // (3<=1 false), then k=1 (3<=3 true), so it lands at index 1.
                    while (true) {
                        if (k >= items.size()) {
                            items.addElement(item);
                            break;
                        }
                        if (priority <= ((SoftKeyItem)(items.elementAt(k))).getCommand().getPriority()) {
                            items.insertElementAt(item, k);
                            break;
                        }
                        k++;
                    }
                }
            }
        }
        
        // remove any entries that are no longer represented
        
        for (int i = 0; i < items.size(); i++) {
            SoftKeyItem item = (SoftKeyItem)(items.elementAt(i));
            Command c = item.getCommand();
            boolean represented = false;
            for (int k = 0; k < it.size(); k++) {
                Command e = ((SoftKeyItem)(it.elementAt(k))).getCommand();
                if (c.equals(e)) {
                    represented = true;
                    break;
                }
            }
            if (!represented) {
                items.removeElement(item);
                // removeElement shifts later elements left, so the index steps back; without this
                // the element after a removed one would be skipped.
                i = i -1;
            }
        }

        // Recomputes the box size for the changed list, passing the full canvas size on to each
        // child.
        onDrag(CanvasHelper.getInstance().getWidth(), CanvasHelper.getInstance().getHeight());
        
        // Initial selection index:
        selectedIndex = 0;
        // Focuses row 0 and tells the parent to select its command; with an empty list nothing is
        // focused.
        selectItem(0);
    }

    /**
     * Width is the widest label plus 6, plus 11 with an indicator, plus 2. With labels 40 and 60
     * and an indicator: 2+60+4+11=77, so contentWidth=79. Two rows of height 20 give 2+40+2=44.
     */
    public void onDrag(int sx, int sy) {

        contentWidth = 2;
        contentHeight = 2;

        for (int i = 0; i < items.size(); i++) {

            SoftKeyItem cmdtext = ((SoftKeyItem)(items.elementAt(i)));

            int w = 2 + cmdtext.getLabelWidth() + 4;
            if (hasIndicator) w = w + 9 + 2;

            if (w > contentWidth) contentWidth = w;
            contentHeight += cmdtext.getHeight2();
            cmdtext.onDrag(sx, sy);
        }

        contentWidth = contentWidth + 2;
        contentHeight += 2;

        for (int i = 0; i < items.size(); i++) {
            SoftKeyItem cmdtext = ((SoftKeyItem)(items.elementAt(i)));
            // Rows get the box width minus both 2-pixel margins, 75 in the example above.
            cmdtext.setWidth(contentWidth - (2+2));
        }
    }

    /**
     * The first child that claims the press becomes selectedIndex, and every other child,
     * including those after it, is unfocused and updated. This item's own handling runs only when
     * no child claims it or the popup is closed.
     */
    public boolean handlePress(int x, int y) {
        boolean handled = false;
        if (expanded) {
            for (int i = 0; i < items.size(); i++) {
                SoftKeyItem cmdtext = ((SoftKeyItem)(items.elementAt(i)));
                if (!handled && cmdtext.handlePress(x, y)) {
                    handled = true;
                    selectedIndex = i;
                }
                else { 
                    cmdtext.setFocused(false);
                    cmdtext.onUpdate();
                }
            }
        }
        if (!handled) handled = super.handlePress(x,y);
        return handled;
    }

    /**
     * Same routing as handlePress, applied to pointer movement.
     */
    public boolean handlePointerMove(int x, int y) {
        boolean handled = false;
        if (expanded) {
            for (int i = 0; i < items.size(); i++) {
                SoftKeyItem cmdtext = ((SoftKeyItem)(items.elementAt(i)));
                if (!handled && cmdtext.handlePointerMove(x, y)) {
                    handled = true;
                    selectedIndex = i;
                }
                else { 
                    cmdtext.setFocused(false);
                    cmdtext.onUpdate();
                }
            }
        }
        if (!handled) handled = super.handlePointerMove(x,y);        
        return handled;
    }

    /**
     * Same routing as handlePress; a click that nothing claims also closes the popup through
     * onUpdate.
     */
    public boolean handlePointerClick(int x, int y, CommandListener listener, Canvas canvas) {
        boolean handled = false;
        if (expanded) {
            for (int i = 0; i < items.size(); i++) {
                SoftKeyItem cmdtext = ((SoftKeyItem)(items.elementAt(i)));
                if (!handled && cmdtext.handlePointerClick(x,y,listener,canvas)) {
                    handled = true;
                    selectedIndex = i;
                }
                else { 
                    cmdtext.setFocused(false);
                    cmdtext.onUpdate();
                }
            }
        }
        if (!handled) handled = super.handlePointerClick(x,y,listener,canvas);
        if (!handled) onUpdate(); 
        return handled;
    }
    
    protected void notifyParent() {
    }

    public boolean handleKey(int keyCode, CommandListener listener, Canvas canvas) {

        // In MIDP the game actions 2 and 5 are Canvas.LEFT and Canvas.RIGHT; below, da closes the
        // popup and db opens it.
        int action = canvas.getGameAction(keyCode);

        int da, db;

        int deviceFlag = SoftKeyBar.getDeviceFlag();
        
        // keys that close and open the popup swap with the device flag
        if (deviceFlag == 1) {
            da = 2;
            db = 5;
        }
        else  {
            da = 5;
            db = 2;
        }
        
        // Returns before indexing, since elementAt(selectedIndex) on an empty list would throw.
        if (items.isEmpty()) return false;
        SoftKeyItem item = (SoftKeyItem)(items.elementAt(selectedIndex));
        // Keys are consumed only while this item has focus; otherwise false lets the caller handle
        // them.
        if (isFocused()) {
            if (action == Canvas.UP) {            
                // A selectable child gets the key itself; otherwise the selection wraps to the
                // previous active row.
                if (item.isSelectable()) 
                    item.handleKey(keyCode, listener, canvas);
                else {
                    selectedIndex = nextEnabledIndex(selectedIndex, -1);
                    selectItem(selectedIndex);
                    canvas.repaint();
                }
                return true;
            }
            else if (action == Canvas.DOWN) {
                // A selectable child gets the key itself; otherwise the selection moves to the
                // next active row, wrapping at the end.
                if (item.isSelectable()) 
                    item.handleKey(keyCode, listener, canvas);
                else {
                    selectedIndex = nextEnabledIndex(selectedIndex, 1);
                    selectItem(selectedIndex);
                    canvas.repaint();
                }                
                return true;
            }
            else if (action == da) {
                // With no selectable child, the closing key collapses the popup through onUpdate.
                if (item.isSelectable()) 
                    item.handleKey(keyCode, listener, canvas);
                else {
                    onUpdate();  
                    canvas.repaint();
                }
                return true;
            }
            else if (action == db) {
                // While open, the opening key goes to the child; while closed, onHide opens the
                // popup.
                if (expanded) item.handleKey(keyCode, listener, canvas);
                else {
                    onHide();
                    canvas.repaint();
                }
                return true;
            }
            else if (action == Canvas.FIRE) {
                // Fire is always reported as consumed, whatever fire returns.
                fire(listener, canvas);
                return true;
            }
        }
        return false;
    }

    protected final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Selectable only while the popup is open.
     */
    public boolean isSelectable() {
    // Use the "expanded" attribute to determine
    // whether this item (and the entire set) can be
    // focused.
        return expanded;
    }

    /**
     * Opens the popup and makes the parent select the command of the highlighted row; it does
     * nothing on an empty list.
     */
    public void onHide() {
        if (items.isEmpty()) return;
        expanded = true;
        SoftKeyItem item = (SoftKeyItem)(items.elementAt(selectedIndex));
        Command c = item.getCommand();
        SoftKeyBar parent = getParent();
        parent.selectCommand(c);
    }

    /**
     * Closes the popup. Only when it was open are the children updated and the parent switched
     * back to this item's command.
     */
    public void onUpdate() {
        if (expanded) {
            for (int i = 0; i < items.size(); i++) {
                SoftKeyItem cmdtext = ((SoftKeyItem)(items.elementAt(i)));
                cmdtext.onUpdate();
            }
            SoftKeyBar parent = getParent();
            parent.selectCommand(getCommand());
        }
        expanded = false;
    }

    public void setFocused(boolean focused) {
        super.setFocused(focused);
    }

    /**
     * When closed, the popup opens, this item takes focus and false is returned. When open, the
     * first focused child fires, and if it reports success the popup closes. With no focused child
     * it stays open and false is returned.
     */
    public boolean fire(CommandListener listener, Canvas canvas) {
        boolean done = false;
        if (expanded) {
            for (int i = 0; i < items.size(); i++) {
                SoftKeyItem cmdtext = ((SoftKeyItem)(items.elementAt(i)));
                if (cmdtext.isFocused()) {
                    done = cmdtext.fire(listener, canvas);
                    break; 
                }
            }
        }
        else {
            onHide();
            setFocused(true);
            canvas.repaint();
        }
        if (done) {
          onUpdate();
          canvas.repaint();
        }
        return done;
    }
     
    protected void paintAt(Graphics g, int x, int y) {

        super.paintAt(g, x, y);

        if (drawsOwnBorder) {
        
            // Centres the 9-pixel arrow vertically: a row height of 21 gives arrowY = y + 6.
            int arrowY = y + ((getHeight2() - 9) >> 1); 
            int[] arrowArray;
            
            if (isFocused()) arrowArray = expandedArrowPixels;
            else arrowArray = collapsedArrowPixels;
            
            // clipped as CanvasHelper's shadows; a negative scanlength from the array's last
            // element read past its end (MIDP refuses that too, MicroEmulator any negative one)
            if (SoftKeyBar.getDeviceFlag() < 0) 
                CanvasHelper.getInstance().drawRGBClipped(g, arrowArray, 0, 9, x+4, arrowY, 9, 9);
            else            
                CanvasHelper.getInstance().drawRGBClipped(g, arrowArray, 0, 9, x+getWidth()-9-4, arrowY, 9, 9);
        }
        
        // The popup is drawn after the arrow so it covers it.
        if (drawsOwnBorder) 
            paintExtra(g);
    }

    /**
     * With a positive device flag the box starts 4 pixels inside this item's right edge and is
     * pulled left to fit the screen. Example: screen 240, getX 180, width 50, contentWidth 79
     * gives 226; 226+79+2=307>240, so xpos=159. Otherwise it ends 4 pixels into the item and is
     * clamped at 0.
     */
    protected void paintExtra(Graphics g) {
        CanvasHelper helper = CanvasHelper.getInstance();
        int xpos = 0;
        if (SoftKeyBar.getDeviceFlag() > 0) {
            xpos = getX() + (getWidth()-4);
            if (xpos + contentWidth + 2 > helper.getWidth()) {
                xpos = helper.getWidth() - contentWidth - 2;
            }
        } 
        else {
            xpos = getX() - contentWidth + 4;
            if (xpos < 0) xpos = 0;
        }
        int ypos = 0;
        // The box top sits 2 above the item unless its bottom would pass height plus offset:
        // height 320, offset 0, getY 300 and contentHeight 44 give 346>320, so ypos=274.
        if (getY() + contentHeight + 2 > helper.getHeight() + helper.getOffset()) {
            ypos = helper.getHeight() + helper.getOffset() - contentHeight - 2;
        }
        else {
            ypos = getY() - 2;   
        }
        paintBox(g, xpos, ypos);
    }

    protected void paintBox(Graphics g, int x, int y) {
        if (expanded) {
            // a box taller than the screen moves down until the selected row shows at the top edge
            int rowTop = 2;
            // rowTop is the selected row's offset in the box: two rows above it of height 20 give
            // 42. If y=-50 and the offset is 0, y becomes -42.
            for (int i = 0; i < selectedIndex; i++) {
                rowTop += ((SoftKeyItem)(items.elementAt(i))).getHeight2();
            }
            if (y + rowTop < CanvasHelper.getInstance().getOffset()) {
                y = CanvasHelper.getInstance().getOffset() - rowTop;
            }
            int wd = contentWidth;
            int hd = contentHeight;
            // Shadow band first, then the fill and the border over it.
            CanvasHelper.getInstance().drawFadeBand(g, x, y, wd, hd, 0, 5);
            g.setColor(DisplaySettings.getSelectionColor());
            g.fillRect(x, y, wd, hd);
            g.setColor(DisplaySettings.getTitleColor());
            g.drawRect(x, y, wd, hd);           // border
            
            // Extra padding of 9 is given only to rows that have an indicator when the device flag
            // is negative.
            int arrowSpace = (hasIndicator && SoftKeyBar.getDeviceFlag() < 0) ? 9 : 0;
            
            for (int i = 0; i < items.size(); i++) {
              
                SoftKeyItem cmdtext = ((SoftKeyItem)(items.elementAt(i)));            
              
                // Width and position are set on every paint because y advances row by row and the
                // box may have moved.
                cmdtext.setWidth(contentWidth - (2+2));
                
                cmdtext.setPosition(x + 2, y + 2);
                cmdtext.setPadding(arrowSpace);
                
                // The selected row is skipped here and painted last, so it overlaps its
                // neighbours.
                if (i != selectedIndex) 
                    cmdtext.paint(g);

                y += cmdtext.getHeight2();
            }
            
            // Draw the selected item on top of others in any case
            ((SoftKeyItem )(items.elementAt(selectedIndex))).paint(g); 
        }
    }

    protected int getMinHeight() {
        // Reports the popup height, not the height of the single bar item.
        return contentHeight;   
    }

    // ****************************************************************
    //
    //  Returns the index of the next active item in the given
    //  direction, wrapping around the ends of the list
    //
    // ****************************************************************

    private int nextEnabledIndex(int index, int increment) {
        // Takes at most items.size() steps; if no row is active it comes full circle and returns
        // the start index. With 4 rows, start 0 and increment -1, it visits 3, 2, 1, 0.
        if (items != null) {
          SoftKeyItem item;
          int nextIndex = index;
          for (int i = 0; i < items.size(); i++) {
            nextIndex += increment;
            if (nextIndex >= items.size()) nextIndex = 0;
            else if (nextIndex < 0) nextIndex = items.size()-1;
            item = (SoftKeyItem)(items.elementAt(nextIndex));
            if (item != null) {
              if (item.isActive()) return nextIndex;
            }
          }
          return nextIndex;
        }
        else return index;
    }

    // ****************************************************************
    //
    //  Selects an item in the list.
    //
    // ****************************************************************

    private void selectItem(int index) {
        // Each row's width is reset, the chosen row is focused and its command selected in the
        // parent, and all other rows are unfocused; an out-of-range index focuses nothing.
        for (int i = 0; i < items.size(); i++) {
            SoftKeyItem cmdtext = ((SoftKeyItem)(items.elementAt(i)));
            cmdtext.setWidth(contentWidth - (1));
            if (i == index) {
                cmdtext.setFocused(true);
                SoftKeyBar parent = getParent();
                parent.selectCommand(cmdtext.getCommand());
            }
            else {
                cmdtext.setFocused(false);
                cmdtext.onUpdate();
            }
        }
    }
}
