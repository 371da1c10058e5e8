/*
 * Shows child components either as one vertical list or as a grid, keeps one focusable child
 * selected with a selection style swapped onto it, and scrolls vertically to keep that child or
 * its caret in view. applyStyle reads the selection style, column count and column widths and from
 * them sets layoutMode. layoutContent measures children into an itemArray snapshot and makes any
 * pending automatic selection. paintContent draws from that snapshot. handleKey gives the focused
 * child the key first, then moves focus through moveFocus and selectIndex, which restyle children
 * and adjust scrollOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemContainer extends UiComponent {
    /**
     * Live list of children. layoutContent copies it into itemArray, and painting and focus moves read
     * that copy, so they only see children present at the last layout.
     */
    protected Collector items;
    private UiComponent[] itemArray;
    /**
     * While true, the next layout selects the first focusable child at or after firstIndex and
     * then clears the flag; clearItems sets it again when it drops a selection.
     */
    private boolean needsReset;
    private int firstIndex;
    /**
     * Style swapped onto the selected child; focusKey keeps the style that child had before, so it
     * can be put back when focus leaves it.
     */
    private WidgetModel rootStyle;
    private WidgetModel focusKey;
    private UiComponent focused;
    /**
     * -1 means nothing is selected; swapStyle then picks the first focusable child.
     */
    private int selectedIndex = -1;
    float offsetX = 0f;
    float offsetY = 0f;
    float velocityX = 0f;
    float velocityY = 0f;
    int scrollStep = 10;
    private int paddingX = 0;
    private int gapWidth;
    private int gapHeight;
    private boolean wrapping = false;
    /**
     * 0 stacks children in one list, 1 gives every column the same width, 2 fits column widths to
     * content, and 3 uses widths listed in the style.
     */
    private int layoutMode;
    private int columnCount;
    private int[] columnWidths;
    private int[] rowHeights;
    private int rowCount;
    /**
     * Scrolling is on only after setCursorPos receives a top limit other than -1. scrollOffset is
     * added to every row's y when painting, so negative values move content up.
     */
    private boolean scrollable;
    private int scrollTopLimit;
    private int scrollBottomLimit;
    private int scrollOffset;
    /**
     * Extra distance, built from the selection style's y and height plus its handler or listener
     * height, left above an item that is scrolled back into view from the top.
     */
    private int wrapThreshold;
    /**
     * Makes the restyle in paintContent run only on the first paint that finds a replacing focused
     * child.
     */
    private boolean pendingFocus;

    /**
     * The boolean is not read. Both public constructors start with needsReset true, so the first
     * layout selects a child, and with scrolling off.
     */
    public ItemContainer(boolean flag) {
        this(null, true, null, -1, -1);
    }

    public ItemContainer(boolean flag, WidgetModel style) {
        this(null, true, style, -1, -1);
    }

    private ItemContainer(String text, boolean needsReset, WidgetModel style, int cursorX, int cursorY) {
        super(null, 0, 3, style);
        this.layoutMode = 0;
        this.pendingFocus = true;
        this.gapWidth = DisplaySettings.getScrollColor();
        this.gapHeight = DisplaySettings.getBackgroundColor();
        this.items = new Collector();
        this.needsReset = needsReset;
        // Default selection style until applyStyle supplies one under widget key 1; wrapThreshold
        // is derived the same way in both places.
        WidgetModel selectionStyle = Styles.boldSmallBorderedStyle;
        this.rootStyle = selectionStyle;
        this.wrapThreshold = selectionStyle.y + selectionStyle.height;
        if(selectionStyle.handler != null) {
            this.wrapThreshold = this.wrapThreshold + selectionStyle.handler.scale;
        }
        else if(selectionStyle.listener != null) {
            this.wrapThreshold = this.wrapThreshold + selectionStyle.listener.index;
        }

        this.styleFlags = this.styleFlags | 256;
        this.setCursorPos(-1, -1);
    }

    /**
     * A topLimit of -1 turns scrolling off. Otherwise both limits move inward by the margins:
     * limits 20 and 200 with marginTop 2 and marginBottom 3 give 22 and 197.
     */
    public final void setCursorPos(int topLimit, int bottomLimit) {
        this.scrollTopLimit = topLimit + this.marginTop;
        this.scrollBottomLimit = bottomLimit - this.marginBottom;
        this.scrollable = topLimit != -1;
    }

    /**
     * Zeroes the child's position and sets dimensionCache to -9999, the value this class reads as
     * "no caret data". The owner is told only when the container was measured, so a run of adds
     * notifies once until the next layout.
     */
    public final void addChild(UiComponent child, boolean notify) {
        child.bottom = 0;
        child.left = 0;
        child.dimensionCache = -9999;
        child.parent = this;
        this.items.add(child);
        if(this.measured) {
            this.measured = false;
            if(notify) {
                this.notifyOwnerChanged();
            }
        }
    }

    public final UiComponent getItem(int index) {
        return (UiComponent)this.items.get(index);
    }

    /**
     * Dropping a selection sets needsReset, so a child of the next content is selected
     * automatically; the scroll position returns to the top.
     */
    public final void clearItems() {
        this.items.clear();
        this.itemArray = new UiComponent[0];
        if(this.selectedIndex != -1) {
            this.needsReset = true;
            this.selectedIndex = -1;
        }

        this.scrollOffset = 0;
        if(this.measured) {
            this.measured = false;
            this.notifyOwnerChanged();
        }
    }

    /**
     * Takes the child at index out. A selection at or after it is dropped, so the next layout
     * selects a child again.
     */
    public final void removeAt(int index, UiComponent child) {
        this.items.removeAt(index);
        child.parent = null;
        if(this.selectedIndex >= index) {
            this.needsReset = true;
            this.selectedIndex = -1;
        }
        if(this.measured) {
            this.measured = false;
            this.notifyOwnerChanged();
        }
    }

    public final int getCount() {
        return this.items.size;
    }

    /**
     * While measured, the snapshot matches items. Otherwise a fresh array is built, so callers
     * also reach children added since the last layout.
     */
    private UiComponent[] getChildren() {
        return this.measured ? this.itemArray : ((UiComponent[])this.items.toArray(new UiComponent[this.items.size]));
    }

    public final int getTotalCount() {
        return this.items.size;
    }

    /**
     * A tag of 0 marks a child that cannot take focus; such an index leaves the selection
     * unchanged.
     */
    public final boolean selectItem(int index) {
        UiComponent item;
        if((item = (UiComponent)this.items.get(index)).tag != 0) {
            this.selectIndex(index, item);
            return true;
        }

        return false;
    }

    /**
     * Before the first measurement, with needsReset pending, this only records the index where
     * layoutContent starts searching. Otherwise it reselects, unless this index is already selected by
     * a replacing item. The old child gets back its saved style, or emptyStyle if none was saved,
     * and the new child takes rootStyle.
     */
    public final void selectIndex(int index, UiComponent item) {
        if(this.needsReset && !this.measured) {
            this.firstIndex = index;
        }
        else if(index != this.selectedIndex || !item.replacing) {
            if(this.focused != null) {
                if(this.focusKey != null) {
                    this.focused.setStyle(this.focusKey);
                }
                else {
                    this.focused.setStyle(Styles.emptyStyle);
                }
            }

            this.focusKey = item.swapStyle(this.rootStyle);
            this.selectedIndex = index;
            this.focused = item;
            // Caret copying and scrolling are skipped while left equals bottom, as for a child
            // that addChild has just zeroed.
            if(this.left != this.bottom) {
                // A child that reports a caret has it copied and shifted into this container's
                // content coordinates; otherwise the child's whole box stands in for the caret.
                if(item.dimensionCache != -9999) {
                    this.dimensionCache = item.contentX - this.contentX + item.dimensionCache;
                    this.textWidth = item.textWidth;
                    this.baseline = item.contentY - this.contentY + item.baseline;
                    this.textHeight = item.textHeight;
                }
                else {
                    this.dimensionCache = item.top - this.contentX;
                    this.textWidth = item.preferredWidth;
                    this.baseline = item.left - this.contentY;
                    this.textHeight = item.preferredHeight;
                }

                if(this.scrollable) {
                    // Scroll so that the newly selected item becomes visible
                    int itemTop = item.left;
                    int itemBottom = item.bottom;
                    int delta = 0;
                    // With limits 20 and 200, an item at 180..240 gets delta -40, and its top at
                    // 140 stays visible. An item at 100..400 gets -200 first, but its top would
                    // reach -100, so delta becomes 20 - 100 + 10 = -70 and the top settles at 30.
                    // An item above the top returns to offset 0 when it is in the first row.
                    if(itemBottom <= this.scrollBottomLimit) {
                        if(itemTop < this.scrollTopLimit) {
                            if(index != 0 && index >= this.columnCount) {
                                delta = this.scrollTopLimit - itemTop + this.wrapThreshold;
                            }
                            else {
                                delta = -1 * this.scrollOffset;
                            }
                        }
                    }
                    else {
                        delta = this.scrollBottomLimit - itemBottom;
                        if(itemTop + delta < this.scrollTopLimit) {
                            delta = this.scrollTopLimit - itemTop + 10;
                        }
                    }

                    this.scrollOffset += delta;
                }
            }

            // The style swap can change sizes, so the next pass measures again.
            this.measured = false;
        }
    }

    /**
     * Mode 0 and single-child content stack children vertically; other cases build a grid. Either
     * path sets minWidth and minHeight and makes any pending automatic selection.
     */
    protected final void layoutContent(int widthHint, int availableWidth) {
        this.itemArray = (UiComponent[])this.items.toArray(new UiComponent[this.items.size]);

        // A start index past the end, for example after the list shrank, restarts the search at 0.
        if(this.needsReset && this.firstIndex >= this.itemArray.length) {
            this.firstIndex = 0;
        }

        if(this.layoutMode != 0 && this.itemArray.length > 1) {
            boolean fitColumns = this.layoutMode == 2;
            if(this.layoutMode != 3) {
                // borderRight acts as the gap between columns. With width 200, 3 columns and
                // borderRight 4, each column starts at (200 - 8) / 3 = 64. Mode 2 starts each
                // column at the full 192, so children measure without a width limit.
                int columnWidth;
                if(fitColumns) {
                    columnWidth = availableWidth - (this.columnCount - 1) * this.borderRight;
                }
                else {
                    columnWidth = (availableWidth - (this.columnCount - 1) * this.borderRight) / this.columnCount;
                }

                if(this.columnWidths == null || this.columnWidths.length != this.columnCount) {
                    this.columnWidths = new int[this.columnCount];
                }

                for(int i = 0; i < this.columnCount; ++i) {
                    this.columnWidths[i] = columnWidth;
                }
            }
            else {
                // A column width of -1 takes the space the other columns leave over
                int usedWidth = 0;
                int flexibleColumn = -1;
                for(int i = 0; i < this.columnCount; ++i) {
                    int width;
                    if((width = this.columnWidths[i]) == -1) {
                        flexibleColumn = i;
                    }
                    else {
                        usedWidth += width;
                    }
                }

                // Only the last -1 column takes the leftover width: widths 40,-1,60 with
                // availableWidth 200 give the middle column 100.
                if(flexibleColumn != -1) {
                    this.columnWidths[flexibleColumn] = availableWidth - usedWidth;
                }
            }

            this.rowCount = (this.itemArray.length + this.columnCount - 1) / this.columnCount;
            if(this.rowHeights == null || this.rowHeights.length != this.rowCount) {
                this.rowHeights = new int[this.rowCount];
            }

            int rowHeight = 0;
            int column = 0;
            int row = 0;
            int[] maxWidths = null;
            if(fitColumns) {
                maxWidths = new int[this.columnCount];
            }

            int widest = 0;
            int totalHeight = 0;
            // Measures each child at its column's width and tracks the tallest child in the row,
            // the widest child per column (mode 2) and the widest child overall.
            for(int i = 0; i < this.itemArray.length; ++i) {
                UiComponent child = this.itemArray[i];
                int cellWidth = this.columnWidths[column];
                int width = child.getPreferredWidth(cellWidth, cellWidth);
                int height = child.getPreferredHeight(cellWidth, cellWidth);
                // The pending selection goes to the first focusable child at or after firstIndex.
                // That child is measured again because the selection style can change its size.
                if(this.needsReset && i >= this.firstIndex && child.tag != 0) {
                    this.needsReset = false;
                    this.selectIndex(i, child);
                    height = child.getPreferredHeight(cellWidth, cellWidth);
                    width = child.getPreferredWidth(cellWidth, cellWidth);
                }

                if(height > rowHeight) {
                    rowHeight = height;
                }

                if(fitColumns && width > maxWidths[column]) {
                    maxWidths[column] = width;
                }

                if(width > widest) {
                    widest = width;
                }

                // A row ends when the column index wraps. Its height goes into rowHeights, and the
                // total grows by that height plus borderLeft, the gap between rows.
                ++column;
                if(column == this.columnCount) {
                    column = 0;
                    this.rowHeights[row] = rowHeight;
                    totalHeight += rowHeight + this.borderLeft;
                    rowHeight = 0;
                    ++row;
                }
            }

            // Example: space 192, 3 columns, fairWidth 64, and column maxima 30, 100 and 120 need
            // 250. That exceeds 192, so the 30 column keeps its width and the other two share (192
            // - 30) / 2 = 81. Maxima of 30, 60 and 90 fit in 192 and are used as they are.
            if(fitColumns) {
                int spaceForColumns = availableWidth - (this.columnCount - 1) * this.borderRight;
                int fairWidth = spaceForColumns / this.columnCount;
                int narrowWidth = 0;
                int wideColumns = this.columnCount;
                int neededWidth = 0;
                for(int i = 0; i < maxWidths.length; ++i) {
                    int width;
                    if((width = maxWidths[i]) <= fairWidth) {
                        narrowWidth += width;
                        --wideColumns;
                    }

                    neededWidth += width;
                }

                if(neededWidth <= spaceForColumns) {
                    this.columnWidths = maxWidths;
                }
                else {
                    // Narrow columns keep their width, the wide ones share what is left
                    int sharedWidth = (spaceForColumns - narrowWidth) / wideColumns;
                    int[] fittedWidths = new int[this.columnCount];
                    // Narrowed children can grow taller, so row heights and totalHeight are
                    // rebuilt in this second pass.
                    totalHeight = 0;
                    int fitColumn = 0;
                    int fitRow = 0;
                    int fitRowHeight = 0;
                    for(int i = 0; i < this.itemArray.length; ++i) {
                        UiComponent child = this.itemArray[i];
                        int width = child.preferredWidth;
                        int height = child.preferredHeight;
                        if(maxWidths[fitColumn] <= fairWidth) {
                            fittedWidths[fitColumn] = maxWidths[fitColumn];
                        }
                        else {
                            if(width > sharedWidth) {
                                // Clearing measured makes the child measure again at sharedWidth.
                                child.measured = false;
                                width = child.getPreferredWidth(sharedWidth, sharedWidth);
                                height = child.getPreferredHeight(sharedWidth, sharedWidth);
                            }

                            if(width > fittedWidths[fitColumn]) {
                                fittedWidths[fitColumn] = width;
                            }
                        }

                        if(height > fitRowHeight) {
                            fitRowHeight = height;
                        }

                        ++fitColumn;
                        if(fitColumn == this.columnCount) {
                            fitColumn = 0;
                            this.rowHeights[fitRow] = fitRowHeight;
                            totalHeight += fitRowHeight + this.borderLeft;
                            fitRowHeight = 0;
                            ++fitRow;
                        }
                    }

                    this.columnWidths = fittedWidths;
                }
            }
            else if(this.layoutMode == 1 && !this.wrapping) {
                for(int i = 0; i < this.columnWidths.length; ++i) {
                    this.columnWidths[i] = widest;
                }
            }

            // Each column counts one borderRight gap, the last one included.
            int totalWidth = 0;
            for(int i = 0; i < this.columnWidths.length; ++i) {
                totalWidth += this.columnWidths[i] + this.borderRight;
            }

            this.minWidth = totalWidth;
            this.minHeight = totalHeight;
            return;
        }

        // The list is as wide as its widest child and as tall as all children plus one borderLeft
        // gap after each.
        int widest = 0;
        int totalHeight = 0;
        boolean focusable = false;
        for(int i = 0; i < this.itemArray.length; ++i) {
            UiComponent child = this.itemArray[i];
            int width = child.getPreferredWidth(widthHint, availableWidth);
            int height = child.getPreferredHeight(widthHint, availableWidth);
            if(child.tag != 0) {
                focusable = true;
            }

            if(this.needsReset && i >= this.firstIndex && child.tag != 0) {
                this.needsReset = false;
                this.selectIndex(i, child);
                height = child.getPreferredHeight(widthHint, availableWidth);
                width = child.getPreferredWidth(widthHint, availableWidth);
            }

            if(width > widest) {
                widest = width;
            }

            totalHeight += height + this.borderLeft;
        }

        // The container only takes focus when one of its children can
        if(!focusable) {
            this.tag = 0;
        }
        else {
            this.tag = 3;
        }

        this.minHeight = totalHeight;
        this.minWidth = widest;
    }

    /**
     * Reads the itemArray reference under the items lock, then paints from that snapshot with
     * every row shifted by scrollOffset.
     */
    protected final void paintContent(int x, int y, int x2, int y2, Graphics g) {
        int rowY = y + this.scrollOffset;
        if(this.items != null) {
            UiComponent[] children;
            synchronized(this.items) {
                children = this.itemArray;
            }

            if(children != null) {
                // Grid cells move right by their width plus borderRight. At each row end, x
                // returns to x2 and y drops by that row's height plus borderLeft.
                if(this.layoutMode != 0 && children.length != 1) {
                    int cellX = x2;
                    int column = 0;
                    int row = 0;
                    for(int i = 0; i < children.length; ++i) {
                        UiComponent child = children[i];
                        int cellWidth = this.columnWidths != null && this.columnWidths.length >= column ? this.columnWidths[column] : 0;
                        if(child != null) {
                            child.paint(cellX, rowY, cellX, cellX + cellWidth, g);
                            cellX = cellX + (cellWidth + this.borderRight);
                            ++column;
                            if(column == this.columnCount) {
                                column = 0;
                                int rowHeight = this.rowHeights != null && this.rowHeights.length >= row ? this.rowHeights[row] : 0;
                                rowY += rowHeight + this.borderLeft;
                                cellX = x2;
                                ++row;
                            }
                        }
                    }
                }
                else {
                    if(!this.centered && !this.alignRight) {
                        y2 = x2 + this.minWidth;
                    }

                    for(int i = 0; i < children.length; ++i) {
                        UiComponent child = children[i];
                        if(child != null) {
                            child.paint(x, rowY, x2, y2, g);
                            // List rows advance by each child's preferredHeight plus the
                            // borderLeft gap.
                            rowY += (child.preferredHeight + this.borderLeft);
                        }
                    }
                }
            }
        }

        // After the first paint, a replacing focused child has its saved style put back and is
        // reselected, and the owner is notified once.
        if(this.pendingFocus && this.focused != null && this.focused.replacing) {
            this.pendingFocus = false;
            this.focused.setStyle(this.focusKey);
            this.selectIndex(this.selectedIndex, this.focused);
            this.notifyOwnerChanged();
        }
    }

    /**
     * Returns false when there are no children or the key is not a direction, so the caller can
     * handle it.
     */
    protected final boolean handleKey(int keyCode, int gameAction) {
        if(this.items.size == 0) {
            return false;
        }

        UiComponent current;
        if(this.focused != null && (current = this.focused).handleKey(keyCode, gameAction)) {
            // Keep the focused item's caret inside the visible area
            if(this.scrollable && current.dimensionCache != -9999) {
                // Example: a caret bottom at 210 with scrollBottomLimit 200 lowers scrollOffset by
                // 10, moving content up.
                if(current.contentY + current.baseline + current.textHeight > this.scrollBottomLimit) {
                    this.scrollOffset -= (current.contentY + current.baseline + current.textHeight - this.scrollBottomLimit);
                }
                else if(current.contentY + current.baseline < this.scrollTopLimit) {
                    this.scrollOffset += (this.scrollTopLimit - (current.contentY + current.baseline));
                }
            }

            return true;
        }

        boolean moved = false;
        // Right or down, unless sent by the numeric keys 6 and 8
        if(gameAction == 5 && keyCode != 54 || gameAction == 6 && keyCode != 56) {
            // In a grid, down jumps a row when one exists below: an offset of columnCount - 1 plus
            // the one step in moveFocus moves from index 1 to 4 with 3 columns, or further if that
            // cell cannot take focus. Otherwise it falls back to the next focusable item.
            if(gameAction == 6 && this.layoutMode != 0 && this.selectedIndex / this.columnCount < this.rowCount - 1) {
                moved = this.moveFocus(true, this.columnCount - 1);
            }

            if(!moved) {
                moved = this.moveFocus(true, 0);
            }

            // Without a move, a scrollable container whose content still reaches below the bottom
            // limit scrolls by 10 and reports the key as handled.
            if(moved || !this.scrollable || this.bottom + this.scrollOffset <= this.scrollBottomLimit) {
                return moved;
            }

            this.scrollOffset -= 10;
        }
        else {
            // Left or up, unless sent by the numeric keys 4 and 2
            if((gameAction != 2 || keyCode == 52) && (gameAction != 1 || keyCode == 50)) {
                return moved;
            }

            // Up jumps back a row the same way, but only when the selection is not in the first
            // row.
            if(gameAction == 1 && this.layoutMode != 0 && this.selectedIndex / this.columnCount > 0) {
                moved = this.moveFocus(false, -(this.columnCount - 1));
            }

            if(!moved) {
                moved = this.moveFocus(false, 0);
            }

            // Upward scrolling stops at offset 0, the top of the content.
            if(moved || !this.scrollable || this.scrollOffset >= 0) {
                return moved;
            }

            this.scrollOffset += 10;
            if(this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }
        }

        moved = true;
        return moved;
    }

    /**
     * Starts at selectedIndex plus offset and steps one child at a time in the given direction,
     * skipping children with tag 0, and selects the first focusable one; the offset lets grid
     * moves jump a row.
     */
    private boolean moveFocus(boolean forward, int offset) {
        if(this.itemArray == null) {
            return false;
        }

        int index = this.selectedIndex + offset;
        if(index > this.itemArray.length) {
            index = this.itemArray.length - 2;
        }

        if(index < 0) {
            index = 1;
        }

        UiComponent candidate = null;
        // Wrapping around is allowed once, and only while the scroll position is at the matching edge
        boolean canWrap = this.scrollable;
        if(canWrap) {
            if(forward) {
                canWrap = this.scrollOffset + this.preferredHeight <= this.scrollBottomLimit;
            }
            else {
                canWrap = this.scrollOffset == 0;
            }
        }

        do {
            if(forward) {
                ++index;
                if(index >= this.itemArray.length) {
                    if(!canWrap) {
                        break;
                    }

                    canWrap = false;
                    index = 0;
                }
            }
            else if(--index < 0) {
                if(!canWrap) {
                    break;
                }

                canWrap = false;
                index = this.itemArray.length - 1;
            }
        } while((candidate = this.itemArray[index]).tag == 0);

        // Leaving the loop at an edge leaves candidate null or a tag 0 child, so this check then
        // returns false.
        if(candidate != null && candidate.tag != 0) {
            this.selectIndex(index, candidate);
            return true;
        }

        return false;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void applyStyle(WidgetModel style) {
        this.applyStyle(style, false);
    }

    /**
     * With reset, the background, frame and inset set by the base style are cleared.
     */
    public final void applyStyle(WidgetModel style, boolean reset) {
        super.applyStyle(style);
        if(reset) {
            this.background = null;
            this.frame = null;
            this.inset = 0;
        }

        WidgetModel selectionStyle;
        if((selectionStyle = (WidgetModel)style.getValue(1)) != null) {
            this.rootStyle = selectionStyle;
            this.wrapThreshold = selectionStyle.y + selectionStyle.height;
            if(selectionStyle.handler != null) {
                this.wrapThreshold = this.wrapThreshold + selectionStyle.handler.scale;
            }
            else if(selectionStyle.listener != null) {
                this.wrapThreshold = this.wrapThreshold + selectionStyle.listener.index;
            }
        }

        this.layoutMode = 0;
        Integer columns;
        // A column count under integer key 4 turns on the grid. The string under key 5 chooses the
        // width rule: "equal" gives mode 1, "normal" or a list of the wrong length keeps mode 2,
        // and a comma list with one entry per column gives mode 3.
        if((columns = style.getInteger(4)) != null) {
            this.columnCount = columns.intValue();
            this.layoutMode = 2;
            String widths;
            if((widths = style.getStringValue(5)) != null) {
                if("equal".equals(widths)) {
                    this.layoutMode = 1;
                }
                else if(!"normal".equals(widths)) {
                    String[] parts;
                    if((parts = TextUtil.split(widths, ',')).length != this.columnCount) {
                        this.layoutMode = 2;
                    }
                    else {
                        this.layoutMode = 3;
                        this.columnWidths = new int[this.columnCount];
                        for(int i = 0; i < parts.length; ++i) {
                            // parseInt throws NumberFormatException on a part that is not an
                            // integer; a -1 entry marks the column that takes the remaining width.
                            this.columnWidths[i] = Integer.parseInt(parts[i]);
                        }

                        this.layoutMode = 3;
                    }
                }
            }
        }

        // Changing the column rule or style needs every child measured again, which invalidate
        // passes down.
        this.invalidate();
    }

    /**
     * getChildren is used so an unmeasured container also reaches children added since the last
     * layout.
     */
    public final void invalidate() {
        super.invalidate();
        UiComponent[] children = this.getChildren();
        for(int i = 0; i < children.length; ++i) {
            children[i].invalidate();
        }
    }

    /**
     * Runs when the container gains focus: focus passes to the selected child, or else the first
     * focusable one, and that child's resulting style is returned. With no children, or none
     * focusable, the container takes rootStyle itself. A label style under widget key 3 is
     * applied, with the old label style kept in defaultStyle.
     */
    protected final WidgetModel swapStyle(WidgetModel style) {
        if(this.items.size == 0) {
            return super.swapStyle(this.rootStyle);
        }

        this.replacing = true;
        if(this.selectedIndex == -1) {
            UiComponent[] children = this.getChildren();
            for(int i = 0; i < children.length; ++i) {
                if(children[i].tag != 0) {
                    this.selectedIndex = i;
                    break;
                }
            }

            if(this.selectedIndex == -1) {
                return super.swapStyle(this.rootStyle);
            }
        }

        UiComponent selected = (UiComponent)this.items.get(this.selectedIndex);
        this.selectIndex(this.selectedIndex, selected);
        this.replacing = true;
        WidgetModel labelStyle;
        if(this.label != null && (labelStyle = (WidgetModel)style.getValue(3)) != null) {
            this.defaultStyle = this.label.style;
            this.label.applyStyle(labelStyle);
        }

        return selected.style;
    }

    /**
     * Runs when focus leaves: the selected child gets its saved focusKey style back and the label
     * returns to defaultStyle.
     */
    protected final void setStyle(WidgetModel style) {
        if(this.items.size == 0 || this.selectedIndex == -1) {
            super.setStyle(style);
            return;
        }

        this.replacing = false;
        ((UiComponent)this.items.get(this.selectedIndex)).setStyle(this.focusKey);
        this.replacing = false;
        if(this.label != null && this.label.style != this.defaultStyle) {
            this.label.applyStyle(this.defaultStyle);
        }
    }

    /**
     * Show and hide go to every child, including ones added since the last layout.
     */
    protected final void onShow() {
        UiComponent[] children = this.getChildren();
        for(int i = 0; i < children.length; ++i) {
            children[i].onShow();
        }
    }

    protected final void onHide() {
        UiComponent[] children = this.getChildren();
        for(int i = 0; i < children.length; ++i) {
            children[i].onHide();
        }
    }
}
