package unnamed;

import javax.microedition.lcdui.Graphics;

/** generic popup menu widget. */
public final class ListMenu implements Counter {
    /** owner of this list menu */
    private MainCanvas owner;
    
    protected int top;
    protected int bottom;
    protected int startY;
    protected int endY;
    private int anchor;
    private int height;
    
    /** margin between item borders and text */
    private static int padding = 0;
    
    /** margin between menu bar and menu */
    private int topPadding = 3 + 3;
    
    /** current size of the sliding menu */
    private int scrollStep;
    
    /** growth of the sliding menu per step */
    private int scrollDelta;
    
    /** items shown in this menu */
    private CommandItem[] items;
    
    /** number of rows visible at any time */
    private int visibleRows;
    
    /** width of the menu */
    private int maxWidth;
    
    //------------------------------------------------------------------------------------------
    
    /** sub menu widget, only created if enabled in the configuration */
    private PopupMenu scrollBar;
    
    /** sub menu currently opened (null if none) */
    private PopupMenu activeScrollBar;
    
    private int accentColor;
    
    /** size of one list item */
    private int rowHeight;
    
    private int listHeight;
    
    //------------------------------------------------------------------------------------------
    
    /** i.e. number of items */
    private int itemCount;
    
    /** index of first row drawn (top) */
    private int firstVisible;
    
    /** index of selected item (starts with zero) */
    private int selected;
    
    /** whether the menu opens downwards (true) or upwards */
    private boolean openDown;
    
    /** whether the menu slides in horizontally */
    private boolean compact;
    
    /** finished initializing, do not update dimensions */
    protected boolean finished;
    
    /** menu is still sliding in */
    protected boolean ready;
    
    /** is actually shown */
    protected boolean open;
    
    /** bit mask of item positions that get a separator line */
    private int markers;
    
    /** automatic repeater */
    private AutoRepeater listener;
    
    private Bounds upArrow;
    private Bounds downArrow;
    
    //------------------------------------------------------------------------------------------
    
    /**
     * Creates a new instance of this menu widget.
     */
    public ListMenu() {
        owner = MainCanvas.instance;
        // At most 30 items fit; populate caps its input to this size.
        items = new CommandItem[30];
        openDown = compact = false;
        activeScrollBar = null;
        finished = open = ready = false;
        scrollStep = 0;
        selected = firstVisible = itemCount = 0;
        anchor = 0;
        markers = 0;
    } // ListMenu()
    
    //------------------------------------------------------------------------------------------
    
    /**
     * Prepares the menu for showing.
     * @param newOpenDown whether the menu opens downwards.
     * @param compact whether the menu slides in horizontally.
     */
    public final void show(boolean newOpenDown, boolean compact) {
        openDown = newOpenDown;
        this.compact = compact;
        ready = false;
        scrollStep = 0;
        // Row height is the font spacing plus padding on both sides.
        rowHeight = owner.labelFont.spacing + (padding << 1);
        accentColor = 0x2b3b41;
        
        if (ServerConfig.volumesDiffer) {
            scrollBar = new PopupMenu(owner);
            scrollBar.init(2);
            
            CommandItem item = new CommandItem(UiUtils.getVolumeTitle(true), 2, -3);
            scrollBar.setItem(item, 0);
            item = new CommandItem(UiUtils.getVolumeTitle(false), 2, -4);
            scrollBar.setItem(item, 1);
        }
        
        upArrow = new Bounds(0);
        downArrow = new Bounds(1);
    } // show(boolean, boolean)
    
    /**
     * Calculates initial position (top or bottom) depending on the placement provided.
     */
    protected final void layout(Screen widget, SoftKeyBar placement) {
        rowHeight = owner.labelFont.spacing + (padding << 1);
        
        activeScrollBar = null;
        open = false;
        selected = firstVisible = itemCount = 0;
        
        height = owner.screenWidth;
        // Width is reduced to 80% on landscape screens, on screens wider than 300, or in compact
        // mode, so 320 becomes 256.
        if (owner.screenHeight < height || height > 300 || compact) height = height * 80 / 100;
        maxWidth = -1;
        
        // calculate initial top and bottom
        if (placement.mode == 2) {
            // Mode 2 anchors the menu below the placement offset; other modes anchor it above the
            // offset from the bottom.
            startY = placement.titleHeight + 1; // top
            endY = owner.screenHeight;
        } else {
            startY = owner.getMenuHeight() + topPadding;
            endY = owner.screenHeight - placement.titleHeight - 1; // bottom
        }
        
        // apply this position to sub menu widget
        if (scrollBar != null) {
            scrollBar.topLimit = startY;
            scrollBar.bottomLimit = endY;
        }
        
        // 26 + 2 pixels are reserved for the arrow areas and border, so a 200 px range with rows
        // of 16 gives 10 visible rows.
        visibleRows = (endY - startY - 26 - 2) / rowHeight;
    } // layout(Screen,SoftKeyBar)
    
    
    
    /** repeater controlling the timing of this menu. */
    final void setListener(AutoRepeater newRepeater) {
        listener = newRepeater;
        listener.start(this);
    } // setListener(AutoRepeater)
    //------------------------------------------------------------------------------------------
    /**
     * Fills this widget with menu items.
     * @param size number of entries of appendix to use.
     * @param appendix menu items.
     * @param action item put at the very bottom, may be null.
     * @param streetIndex menu mode.
     */
    protected final boolean populate(int size, CommandItem[] appendix, CommandItem action, int streetIndex) {
        // The count is clamped to the 30 slots of items.
        if (size > 30) size = 30;
        maxWidth = -1;
        itemCount = 0;
        markers = 0;
        
        if (streetIndex == 2 && (size > 0 || action != null)) {
            // Mode 2 prepends a fixed soft-key item, but only when there is something else to
            // show.
            items[itemCount ++] = owner.softKeys[12];
        }
        
        CommandItem item = null;
        int pos = 0;
        for (int i = 0; i < size && itemCount < 30; i++) {
            item = appendix[i];
            if (item == null || item.enabled == false) continue;
            // Items with empty text are disabled permanently, not just skipped.
            if (item.text == null || item.text.length() <= 0) item.enabled = false;
            if (item.enabled == false) continue;
            // Flag 1 sets a separator above this item's slot and flag 2 sets one below it; markers
            // is an int, so this relies on at most 30 items.
            pos = 1 << itemCount;
            if ((markers & pos) == 0 && (item.flags & 1) != 0) {
                markers |= pos;
            }
            items[itemCount ++] = item;
            pos = 1 << itemCount;
            if ((markers & pos) == 0 && (item.flags & 2) != 0) {
                markers |= pos;
            }
        }
        
        // always put this option at the very bottom
        if (action != null && itemCount < 30 && action.enabled == true && action.text != null && action.text.length() > 0) {
            pos = 1 << itemCount;
            if ((markers & pos) == 0 && (action.flags & 1) != 0) {
                markers |= pos;
            }
            // The action item goes last, and only when a slot of the 30 is still free.
            items[itemCount ++] = action;
        }
        if (itemCount <= 0) {
            listHeight = 0;
            return false;
        }
        
        // a single item of type 9 is not shown as a menu
        if (streetIndex == 0 && itemCount == 1 && items[0].slot == 9) {
            itemCount = 0;
            items[0] = null;
            return false;
        }
        
        // Height covers at most visibleRows rows plus 28 px for arrows and border; with 3 items of
        // 16 px it is 76.
        listHeight = ((itemCount > visibleRows ? (visibleRows) : (itemCount)) * rowHeight) + 26 + 2;
        // Only the far edge moves, so a menu opening down keeps its top and one opening up keeps
        // its bottom.
        if (openDown) endY = startY + listHeight;
        else startY = endY - listHeight;
        
        if (scrollBar != null) {
            scrollBar.topLimit = startY;
            scrollBar.bottomLimit = endY;
        }
        
        // select first item by default
        firstVisible = 0;
        selected = firstVisible;
        open = true;
        
        
        // This uses top and bottom from the last measure; measure recomputes the arrow x once the
        // width is known.
        int x = ServerConfig.rightToLeft ? bottom - 13 - 6 : top + 13 + 6;
        if (upArrow != null) {
            int y = startY + 6;
            upArrow.width = 14;
            upArrow.height = 7;
            // setPosition is called with a y value and 10, then with x and -1.
            upArrow.setPosition(y, 10);
            upArrow.setPosition(x, -1);
        }
        
        if (downArrow != null) {
            int y = endY - 13 + 3;
            downArrow.width = 14;
            downArrow.height = 7;
            downArrow.setPosition(y, 10);
            downArrow.setPosition(x, -1);
        }
        
        return true;
    } // populate()
    
    /**
     * Lays out items and sets out-coordinates of this menu.
     */
    protected final void measure() {
        // finished stops re-measuring, and nothing shown clears it.
        if (finished) return;
        int i = 0;
        for (; i < itemCount; i++) {
            // Any item without a layout forces all items to be laid out again.
            if (items[i].chars == null) {
                maxWidth = -1;
                break;
            }
        }
        if (maxWidth < 0) {
            // iteration 1 -> layout text and find out maximum size
            int width = height - 16 - (compact ? 0 : 2);
            maxWidth = 0;
            for (i = 0; i < itemCount; ++i) {
                int itemSize;
                CommandItem item = items[i];
                if (item.chars == null && item.text != null) {
                    item.chars = UiUtils.layoutStringToChars(item.text, owner.labelFont, width);
                }
                itemSize = owner.labelFont.measureChars(item.chars);
                if (itemSize > maxWidth) maxWidth = itemSize;
            }
            // A compact menu is at least half the text width plus 16 px; otherwise it takes the
            // full width.
            if (compact && maxWidth < width) {
                if (maxWidth < (width >> 1)) maxWidth = (width >> 1);
                maxWidth += 16;
            } else {
                maxWidth = height;
            }
            
            // iteration 2 -> horizontal position of menu and arrows
            if (compact) {
                // A compact menu is right-aligned to the screen edge.
                bottom = owner.screenWidth;
                top = bottom - maxWidth;
            } else {
                top = 0;
                bottom = top + height;
            }
            
            int x = ServerConfig.rightToLeft ? top + maxWidth - 13 - 6 : top + 13 + 6;
            if (upArrow != null) {
                upArrow.width = 14;
                upArrow.setPosition(x, -1);
            }
            
            if (downArrow != null) {
                downArrow.width = 14;
                downArrow.setPosition(x, -1);
            }
        }
        finished = true;
        
        firstVisible = selected = 0;
        activeScrollBar = null;
        ready = true;
        
        if (compact) {
            // Compact menus slide in horizontally starting from a quarter of the width; others
            // grow vertically from the arrow area plus two rows.
            scrollStep = maxWidth >> 2;
            scrollDelta = 60;
        } else {
            scrollStep = 13 + (rowHeight << 1) + 1;
            scrollDelta = rowHeight << 1;
        }
        
        // 327681 is a repeat code that drives count() every 25 ms.
        listener.startRepeat(327681, 25, 25);
    } // measure()
    
    /**
     * Returns the selected item or null if none.
     */
    protected final CommandItem getSelectedItem() {
        CommandItem out = null;
        // This checks only the 30-slot bound, so after populate empties the list it returns null
        // from the cleared slots.
        if (selected >= 0 && selected < 30) out = items[selected];
        return out;
    } // getSelectedItem()
    
    //------------------------------------------------------------------------------------------
    /**
     * Opens the sub menu next to the selected item.
     */
    final void placeScrollBar() {
        if (selected >= 0 && selected < 30 && scrollBar != null) {
            // The y offset is the middle of the selected row, adjusted for firstVisible.
            int offsetY = (selected - firstVisible) * rowHeight + (rowHeight >> 1);
            
            boolean mirror;
            int x;
            // leftToRight selects the side the sub menu opens on, and the mirror drawing follows from
            // it.
            if (owner.leftToRight) {
                mirror = false;
                x = bottom - 6;
            } else {
                mirror = true;
                x = top + 6;
            }
            
            offsetY += 14;
            activeScrollBar = scrollBar;
            activeScrollBar.show(x, startY + offsetY, !mirror);
        }
    } // placeScrollBar()
    
    //------------------------------------------------------------------------------------------
    
    /**
     * Animates this menu sliding in and repaints it.
     * @return 1 while the menu is still sliding in, -1 otherwise.
     */
    public final int count() {
        scrollStep += scrollDelta;
        
        // ready stays true, meaning still animating, until the slide reaches its full size.
        if (compact) ready = scrollStep < maxWidth;
        else ready = scrollStep < listHeight;
        paint(owner.canvasGraphics);
        
        int flushX = owner.clipX;
        // Only the accumulated horizontal extent is passed to the flush.
        owner.flushFrame(owner.clipRight - flushX);
        
        if (ready) return 1;
        return -1;
    } // count()
    
    /**
     * Intentionally empty.
     */
    public final void setCount(int count) {
    } // setCount(int)
    
    /**
     * Draws the list menu.
     * @param out graphics to draw on.
     */
    protected final void paint(Graphics out) {
        int left, width, height;
        
        // first, calculate real menu size
        if (ready) {
            if (compact) {
                left = bottom - scrollStep;
                width = scrollStep;
                height = listHeight;
            } else {
                left = top;
                width = maxWidth;
                height = scrollStep;
            }
        } else {
            left = top;
            width = maxWidth;
            height = listHeight;
        }
        int top = (openDown ? startY : (endY - height));
        int bottom = top + height;
        
        // extend the region to be flushed
        int right = left + width;
        if (right > owner.clipRight) owner.clipRight = right;
        if (left < owner.clipX) owner.clipX = left;
        
        int bottomRight = top + height;
        if (bottomRight > owner.clipBottom) owner.clipBottom = bottomRight;
        if (top < owner.clipY) owner.clipY = top;
        
        out.setClip(left, top, width + 1, height + 1);
        
        CommandItem o2 = null;
        
        // fill white menu bg
        out.setColor(0xffffff);
        out.fillRect(left + 1, top + 1, width - 1, height - 1);
        
        // text area without paddings on both sides
        int textLeft = left + 4 + 1;
        int textRight = left + width - 4 - 2 - 1;
        int textX, textAnchor;
        
        if (owner.leftToRight) {
            textX = textLeft + 4;
            textAnchor = Graphics.TOP | Graphics.LEFT;
        } else {
            textX = textRight - 4;
            textAnchor = Graphics.TOP | Graphics.RIGHT;
        }
        
        out.setColor(Settings.colorSelect);
        // No highlight is drawn during the slide-in animation.
        int selectedIndex = ready ? -1 : selected;
        int pos = 0;
        
        int offsetY = this.startY + 13 + 1;
        
        // Rows are positioned from startY, not from the animated top, so rows above the visible
        // part are skipped.
        for (int i = firstVisible; i < itemCount; ++i, offsetY += rowHeight) {
            // Bit i matches the markers layout built in populate.
            pos = 1 << i;
            if (offsetY < top) continue;
            o2 = items[i];
            
            if ((markers & pos) != 0) {
                int markY = offsetY;
                // The separator is moved 2 px away from the highlighted row's border.
                if (i == selectedIndex) markY -= 2;
                if (i - 1 == selectedIndex) markY += 2;
                out.setColor(0x8f9697);
                out.drawLine(textLeft + 4, markY, textRight - 4, markY);
            }
            
            int endY;
            // Stops at the first row that would overflow the current height, which clips partial
            // rows during the slide.
            if ((endY = offsetY + rowHeight) > bottom) break;
            
            if (i == selectedIndex) {
                out.setColor(Settings.colorDim);
                out.fillRect(textLeft + 1, offsetY + 1, textRight - textLeft - 1, rowHeight - 1);
                UiUtils.drawBorder(out, textLeft, offsetY, textRight, endY, 1, 1);
                out.setColor(Settings.colorWarning);
                owner.labelFont.drawChars(o2.chars, out, textX, offsetY + padding, textAnchor);
            } else {
                out.setColor(Settings.colorSelect);
                owner.labelFont.drawChars(o2.chars, out, textX, offsetY + padding, textAnchor);
            }
            
            // nesting -- paint a triangle beside the text
            if (o2.command == -2) {
                int iconY = (offsetY + endY) >> 1;
                int iconX;
                int direction;
                if (owner.leftToRight) {
                    iconX = textRight - 13 - 1;
                    direction = 4;
                } else {
                    iconX = textLeft + 13;
                    direction = 3;
                }
                out.setColor(accentColor);
                UiUtils.drawArrow(out, iconX, iconY, 13, direction);
            }
        } // iterate through menu items
        
        // paint plain border while sliding in
        if (ready) {
            out.setColor(0x2b3b41);
            out.drawRect(left, top, width, height);
            return;
        }
        
        // The final border uses the stored bounds, not the animated ones.
        UiUtils.drawBorder(out, this.top, this.startY, this.bottom, this.endY, 0, compact ? -1 : 1);
        
        // paint up/down scroll arrows
        if (firstVisible > 0) {
            out.setColor(accentColor);
            int arrowY = upArrow.bottom;
            UiUtils.drawArrow(out, upArrow.left + upArrow.width / 2, arrowY, 13, 1);
        }
        
        // The down arrow shows only when rows remain below the visible window.
        if (itemCount - firstVisible > visibleRows) {
            out.setColor(accentColor);
            int arrowY = downArrow.top;
            UiUtils.drawArrow(out, downArrow.left + downArrow.width / 2, arrowY, 13, 2);
        }
        
        if (activeScrollBar != null) activeScrollBar.paintMenu(out);
    } // paint(Graphics)
    
    //------------------------------------------------------------------------------------------
    
    public final int adjust(int index) {
        int oldFirstRow = firstVisible;
        int oldSelected = selected;
        
        switch (index) {
            case 65536:
                if (selected > 0) {
                    -- selected;
                    if (selected < firstVisible) firstVisible = selected; // adjust start row accordingly
                }
                
                break;
            case 196608:
                if (selected < itemCount - 1) {
                    ++ selected;
                    if (selected - firstVisible >= visibleRows) ++ firstVisible; // adjust row
                }
                
                break;
        }
        
        return (updateCursor(oldSelected, oldFirstRow) == true ? 0 : -1);
    } // adjust(int)
    
    private boolean updateCursor(int oldSelected, int oldFirstRow) {
        boolean redraw = false;
        
        if (oldFirstRow != firstVisible) { // repaint all
            owner.addDirtyRect(top, startY, maxWidth, listHeight);
            redraw = true;
        } else if (oldSelected != selected) { // repaint rows between old and new selection
            int from, to;
            
            if (oldSelected > selected) {
                from = selected;
                to = oldSelected;
            } else {
                from = oldSelected;
                to = selected;
            }
            
            // The dirty band spans from the old row to the new row with a 3 px margin above and 4
            // px below, clamped inside the border.
            int offsetY = startY + 13 + (rowHeight * (from - firstVisible)) - 3;
            int offsetY2 = startY + 13 + (rowHeight * (to - firstVisible + 1)) + 4;
            
            if (offsetY <= startY) offsetY = startY + 1;
            if (offsetY2 >= endY) offsetY2 = endY - 1;
            owner.addDirtyRect(top, offsetY, maxWidth, offsetY2 - offsetY);
            
            redraw = true;
        }
        
        return redraw;
    } // updateCursor(int,int)
    
    /**
     * Returns the item chosen with the given key code, or null.
     * @param keyCode input key code.
     */
    protected final CommandItem getItemForKey(int keyCode) {
        CommandItem returnMe = null;
        
        if (ready) return returnMe;
        if (activeScrollBar != null) returnMe = activeScrollBar.getSelectedItem(keyCode);
        else {
            if (selected >= 0 && selected < 30) {
                returnMe = items[selected];
                
                if (returnMe.command == -2) {
                    // the key pointing towards the nesting triangle acts as fire
                    if (owner.leftToRight) {
                        // The key toward the triangle is turned into fire (327680), and which key
                        // that is depends on leftToRight.
                        if (keyCode == 262144) keyCode = 327680;
                    } else {
                        if (keyCode == 131072) keyCode = 327680;
                    }
                }
            } else keyCode = 0;
            
            switch (keyCode) {
                case 327680:
                case 3145728: {
                    break;
                }
                // Any key other than the two fire codes returns null and stops the repeater.
                default:
                    returnMe = null;
                    listener.stop();
                    break;
            }
        }
        
        return returnMe;
    } // getItemForKey(int)
    
    /**
     * Moves the selection or the open sub menu for the given key code.
     * @param keyCode input key code which holds interest for this widget.
     */
    protected final CommandItem handleKey(int keyCode) {
        // Keys are ignored while the menu is still sliding in.
        if (ready) return null;
        if (activeScrollBar != null) {
            boolean closeList = false;
            if (keyCode == 131072) {
                if (owner.leftToRight) closeList = true;
            } else if (keyCode == 262144) {
                if (!owner.leftToRight) closeList = true;
            }
            
            // the key pointing away from the sub menu closes it
            if (closeList == true) {
                activeScrollBar = null;
                owner.addDirtyRect(top, startY, maxWidth, listHeight);
            } else {
                activeScrollBar.moveSelection(keyCode);
            }
        } else {
            int oldFirstRow = firstVisible;
            int oldSelected = selected;
            
            switch (keyCode) {
                case 65536: {
                    --selected;
                    
                    if (selected < 0) {
                        // Moving up from the first item wraps to the last and scrolls to show the
                        // bottom.
                        selected = itemCount - 1;
                        
                        // update first row to show the list bottom
                        if (itemCount <= visibleRows) {
                            firstVisible = 0;
                        } else {
                            firstVisible = itemCount - visibleRows;
                        }
                    } else if (selected < firstVisible) {
                        firstVisible = selected; // adjust start row accordingly
                    }
                    // Holding the key repeats after 500 ms, then every 200 ms.
                    listener.startRepeat(65536, 500, 200); // up/down Timer
                    
                    break;
                }
                case 196608: {
                    ++selected;
                    
                    if (selected >= itemCount) {
                        // Moving down from the last item wraps to the top.
                        selected = 0;
                        firstVisible = 0;
                    } else if (selected - firstVisible >= visibleRows) {
                        ++ firstVisible;    // adjust row
                    }
                    listener.startRepeat(196608, 500, 200); // up/down Timer
                    
                    break;
                }
            }
            updateCursor(oldSelected, oldFirstRow);
        }
        return null;
    } // handleKey(int)
} // class ListMenu
