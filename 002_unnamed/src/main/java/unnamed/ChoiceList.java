/*
 * Shows a scrollable list of Element items inside a viewport below the pane's header, keeping the
 * items in a doubly linked chain whose index fields are kept equal to their positions. Mutators
 * and size changes only clear layoutValid. Later, layoutFromTop rebuilds the window from
 * firstVisible to lastVisible, placing items in viewport coordinates and choosing the focus;
 * paint, key handling and refocus call it whenever the layout is stale. Prev and next keys move
 * the focus and scroll the window. A focused item of kind 3 gets the shared editor through
 * activate, and releaseActive writes the edited text back before the editor moves to another item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ChoiceList extends Screen implements Counter {
    /**
     * Left and right inset of the viewport in pixels: 3% of the width for horizontal lists, 4%
     * otherwise, recomputed by setSize. With width 240 that is 7 or 9.
     */
    private short pageStep;
    /**
     * How layoutFromTop spends spare height below the last item once every item is placed: 0 keeps
     * none, 1 a quarter, 2 a half. The constructor picks 1 for horizontal lists and 0 otherwise.
     */
    public short paddingMode;
    /**
     * Percentage by which growItems enlarges each eligible item, capped by its share of the free
     * height; 0 turns growth off.
     */
    public short growPercent;
    /**
     * Set once growItems has run, so relayout and clearFocus do not grow the same items again;
     * setSize clears it before growing again.
     */
    public boolean layoutDone;
    private short scrollPos;
    /**
     * True when the constructor got padding 2. It changes margins, padding and overflow handling,
     * spreads spare space as gaps instead of stretching items, and turns adjustScroll off.
     */
    public boolean horizontal;
    private boolean ready;
    private ActionItem pendingItem;
    /**
     * The kind 3 item the editor is attached to, or null. Only activate sets it; releaseActive and
     * layoutFromTop clear it.
     */
    private ActionItem activeItem;
    /**
     * Cap on the items placed in one window; -1, or any value up to 0, means no cap.
     */
    private short maxVisible;
    /**
     * False after any change to the items, window or size. layoutFromTop sets it true; paint and
     * key handling rebuild the layout first while it is false, and hasMoreItems answers false.
     */
    boolean layoutValid;
    /**
     * -1 until items are added or the viewport is laid out, and again after clearItems. moveFocus,
     * onFire and the auto-repeat start in onPrev/onNext act only while it is 0.
     */
    private int focusState;
    /**
     * Number of attached items, hidden ones included; it is also the index appendItem hands out
     * next.
     */
    private short itemCount;
    /**
     * Set by computeFreeSpace to the number of items with exactly one of flags 1 and 32 set.
     */
    private short visibleCount;
    private TextLayout caption;
    /**
     * Head of the chain through nextItem and previousSibling; each attached item's index is its
     * position counted from here, starting at 0.
     */
    private Element firstItem;
    private Element focusItem;
    /**
     * lastVisible and firstVisible bound the current window. Item top and bottom are relative to
     * the viewport top and are only meaningful between these two after layoutFromTop.
     */
    private Element lastVisible;
    private Element firstVisible;
    private Bounds viewport;
    private Bounds spareViewport;
    private Bounds savedViewport;

    static {
        new TextLayout(null, 0);
    }

    /**
     * padding 2 selects the horizontal style and any other value the vertical one. The viewport
     * stays unsized until layoutViewport or setSize runs, so layout and caption wrapping depend on
     * that call.
     */
    public ChoiceList(int id, String caption, int padding) {
        super(id, caption);
        this.pendingItem = null;
        this.activeItem = null;
        this.horizontal = (padding == 2);
        this.viewport = null;
        this.savedViewport = (this.spareViewport = null);
        this.ready = false;
        this.maxVisible = -1;
        this.itemCount = 0;
        this.visibleCount = 0;
        this.firstItem = null;
        this.focusItem = null;
        this.lastVisible = (this.firstVisible = null);
        this.layoutValid = false;
        this.focusState = -1;
        if (this.horizontal) {
            this.growPercent = 60;
            this.paddingMode = 1;
            this.pageStep = (short) (this.width * 3 / 100);
        } else {
            this.paddingMode = 0;
            this.growPercent = 0;
            this.pageStep = (short) ((this.width << 2) / 100);
        }
        this.scrollPos = 0;
        this.layoutDone = false;
        viewport = new Bounds(0);
        // A top of -1 tells scrollBy and onScrolled that the viewport has not been laid out yet.
        viewport.top = -1;
    }


    /**
     * Fits the viewport between the side margins, from half the header below the pane's top down
     * to its bottom, and trims 8 pixels at each end. Width 240, pageStep 9, top 20, headerHeight
     * 20 and bottom 300 give left 9, right 231, width 223, top 38, bottom 291 and height 254. The
     * layout is marked stale because item positions depend on this height.
     */
    public final void layoutViewport() {
        int top = this.top + this.headerHeight / 2;
        this.viewport.left = this.pageStep;
        this.viewport.right = this.width - this.pageStep;
        this.viewport.width = this.viewport.right - this.viewport.left + 1;
        this.viewport.top = top;
        this.viewport.bottom = this.bottom - 1;
        this.viewport.top += 8;
        this.viewport.bottom -= 8;
        this.viewport.height = this.viewport.bottom - this.viewport.top + 1;
        this.layoutValid = false;
        this.focusState = 0;
    }

    /**
     * Recomputes the viewport after the base class moves the pane, but only once the viewport has
     * a positive top.
     */
    public final void scrollBy(int deltaY) {
        super.scrollBy(deltaY);
        if (this.viewport.top > 0) this.layoutViewport();
    }

    /**
     * Follows the same rule as scrollBy when the base class reports a scroll.
     */
    protected final void onScrolled(int oldY, int newY) {
        super.onScrolled(oldY, newY);
        if (this.viewport.top > 0) this.layoutViewport();
    }

    /**
     * When the window starts at the head of the list, focus goes to the first item through
     * setFocus, which refuses it if that item cannot take focus. Otherwise focus is dropped, and
     * the next layout falls back to the window's first item.
     */
    protected void refreshSelection() {
        if (this.firstVisible != this.firstItem) {
            this.layoutValid = false;
            this.focusItem = null;
            return;
        }
        this.setFocus(this.firstItem, false);
    }

    /**
     * The caption is drawn only while no item is shown. It is wrapped to the viewport width less 2
     * at the time of the call and is not rewrapped when setSize changes that width.
     */
    public final void setCaptionId(int textId) {
        this.caption = UiUtils.layoutIdToText(textId, ServerConfig.mediumFont, 6, this.viewport.width - 2);
    }

    public final void setCaptionText(String text) {
        this.caption = UiUtils.layoutString(text, ServerConfig.mediumFont, 6, this.viewport.width - 2);
    }

    /**
     * Rebuilds everything that depends on the width: the margins, the viewport, each item's wrap
     * and the growth, then lays out from the old window. The editor is released first, so its text
     * is written into the active item before kind 3 values are set again below. The old focus is
     * then brought into the window and focused again.
     */
    protected final void setSize(int w, int h) {
        Element savedFocus = this.focusItem;
        this.releaseActive(true);
        this.layoutValid = false;
        this.focusItem = null;
        super.setSize(w, h);
        if (this.horizontal) {
            this.pageStep = (short) (this.width * 3 / 100);
        } else {
            this.pageStep = (short) ((this.width << 2) / 100);
        }
        this.layoutViewport();

        ActionItem field;
        int width;
        boolean flag;
        for (Element elem = this.firstItem; elem != null; elem = elem.nextItem) {
            width = this.viewport.width;
            flag = false;
            // Kind 3 items are ActionItems: their current value is set again, and setWidth is
            // called with true for them.
            if (elem.kind == 3) {
                field = (ActionItem) elem;
                String text = field.value;
                field.setValue(text);
                flag = true;
            }
            elem.setWidth(width, flag);
        }

        // Growth runs only after every item has its new width and before the layout that places
        // the items.
        if (this.growPercent > 0) {
            this.layoutDone = false;
            this.growItems();
        }
        this.layoutFromTop();
        // With no earlier focus, or no item shown, there is nothing to restore. Otherwise the
        // window moves so the old focus becomes its first item (when it lay above) or its last
        // (when below), and it is laid out again if that moved it.
        if (savedFocus == null || this.firstVisible == null) return;
        if (savedFocus.index < this.firstVisible.index)
            this.setTopItem(savedFocus, true);
        else if (savedFocus.index > this.lastVisible.index)
            this.setBottomItem(savedFocus, true);

        if (!this.layoutValid) this.layoutFromTop();
        // Replaces the fallback focus that layoutFromTop chose while focusItem was null, then
        // gives the editor to it when it is of kind 3.
        this.focusItem = savedFocus;
        this.activate(savedFocus);
    }

    /**
     * Width in pixels available to each item; setSize wraps items to this same value.
     */
    public final int getViewportWidth(boolean fromWrap) {
        return this.viewport.width;
    }

    /**
     * Marks only the viewport rectangle dirty, and only while the screen is shown (displayState
     * above 0).
     */
    public final void drawViewport() {
        if (this.displayState > 0)
            this.owner.addDirtyRect(this.viewport.left, this.viewport.top, this.viewport.width, this.viewport.height);
    }

    /**
     * Returns the window to the top: with firstVisible and focusItem null, the next layoutFromTop
     * starts at firstItem and focuses the first item shown, or the one after it when that is of
     * kind 0. Any pending growth runs here; the layout itself waits for paint or refocus.
     */
    public final void clearFocus(boolean redraw) {
        this.releaseActive(false);
        this.layoutValid = false;
        this.firstVisible = null;
        this.focusItem = null;
        if (this.growPercent > 0 && !this.layoutDone)
            this.growItems();
        if (redraw && this.displayState > 0)
            this.owner.requestRedraw();
    }

    /**
     * Runs between lockPaint and unlockPaint with one repaint request. When the layout is still
     * valid only the editor is reattached to the focus; otherwise layoutFromTop rebuilds the
     * window and reattaches it itself.
     */
    public final void relayout() {
        this.lockPaint();
        this.layoutHeader();
        if (this.growPercent > 0 && !this.layoutDone)
            this.growItems();
        if (this.layoutValid)
            this.activate(this.focusItem);
        else
            this.layoutFromTop();
        this.repaint();
        this.unlockPaint();
    }

    protected void detach() {
        this.releaseActive(true);
    }

    /**
     * Shown again: the focused field takes back the editor that detach let go.
     */
    protected void onResume() {
        super.onResume();
        this.refocus();
    }

    /**
     * Returns true when an item holds the editor and displayState is not negative; modified editor
     * text is then written into that item and the caret hidden. Unlike releaseActive, it keeps
     * activeItem and the editor's link to the item.
     */
    protected final boolean handleBack() {
        boolean handled = false;
        if (this.displayState >= 0 && this.activeItem != null) {
            handled = true;
            if (this.editor.modified)
                this.activeItem.setValue(this.editor.getTrimmedText(false));
            this.editor.drawCaret(false);
        }
        return handled;
    }

    /**
     * Rebuilds a stale layout and, while the screen is shown, reattaches the editor to the focused
     * item and requests a redraw.
     */
    public final void refocus() {
        if (!this.layoutValid)
            this.layoutFromTop();
        if (this.displayState > 0) {
            this.activate(this.focusItem);
            this.owner.requestRedraw();
        }
    }

    /**
     * Ignores null and items already in a list. Each existing index rises by one so indexes stay
     * equal to positions, and the new item takes index 0, at the cost of one pass over the list.
     */
    public final void prependItem(Element item) {
        if (item != null && !item.attached) {
            this.focusState = 0;
            this.layoutValid = false;
            item.nextItem = null;
            item.previousSibling = null;
            if (this.firstItem == null) {
                // itemCount restarts from 0 whenever the chain is empty, so the first item always
                // gets index 0.
                this.itemCount = 0;
                this.firstItem = item;
            } else {
                for (Element node = this.firstItem; node != null; node = node.nextItem)
                    ++node.index;
                item.nextItem = this.firstItem;
                this.firstItem.previousSibling = item;
                this.firstItem = item;
            }
            item.index = 0;
            item.attached = true;
            ++this.itemCount;
        }
    }

    /**
     * Uses the same guards as prependItem. The tail is found by walking the chain, and the new
     * item takes index itemCount before the count grows: with three items it gets index 3 and
     * itemCount becomes 4.
     */
    public final void appendItem(Element item) {
        if (item != null && !item.attached) {
            this.focusState = 0;
            this.layoutValid = false;
            item.nextItem = null;
            item.previousSibling = null;
            if (this.firstItem == null) {
                this.itemCount = 0;
                this.firstItem = item;
            } else {
                Element node;
                for (node = this.firstItem; node != null && node.nextItem != null; node = node.nextItem) {
                }
                node.nextItem = item;
                item.previousSibling = node;
            }
            item.attached = true;
            item.index = this.itemCount++;
        }
    }

    /**
     * Links items[0] through items[count - 1] after the current tail in array order, numbering
     * them on from itemCount. Entries are not checked for null or for being attached, so each must
     * be a live item that is in no list. On an empty list the first entry also becomes
     * firstVisible.
     */
    public final void addItemsRange(Element[] items, int offset, int count) {
        if (items != null) {
            this.focusState = 0;
            this.layoutValid = false;
            int i = 0;
            int end = count;
            Element current;
            if (this.firstItem == null && end > 0) {
                this.itemCount = 0;
                current = items[i++];
                current.nextItem = null;
                current.previousSibling = null;
                current.attached = true;
                this.firstItem = current;
                this.firstVisible = current;
                current.index = this.itemCount++;
            } else {
                // Walks to the tail. With an empty list and count 0, current stays null and the
                // loop below does nothing.
                for (current = this.firstItem; current != null && current.nextItem != null; current = current.nextItem) {
                }
            }

            for (int idx = i; idx < end; ++idx) {
                Element item = items[idx];
                item.attached = true;
                item.nextItem = null;
                item.previousSibling = current;
                current.nextItem = item;
                current = item;
                item.index = this.itemCount++;
            }

        }
    }

    public final void addItems(Element[] items) {
        if (items != null) {
            this.addItemsRange(items, 0, items.length);
        }
    }

    /**
     * Unlinks an attached item and renumbers the items after it: removing index 2 of five turns
     * indexes 3 and 4 into 2 and 3. Focus is dropped when the focused item has the removed index.
     * A window that began at this item now begins at its previous neighbour, or at its next one
     * when it had none.
     */
    public final void removeItem(Element Item) {
        if (Item.attached) {
            Item.attached = false;
            if (this.focusItem != null && this.focusItem.index == Item.index) {
                this.focusItem = null;
            }
            if (Item == this.firstItem) {
                this.firstItem = Item.nextItem;
            }
            if (Item.nextItem != null) {
                Item.nextItem.previousSibling = Item.previousSibling;
            }
            if (Item.previousSibling != null) {
                Item.previousSibling.nextItem = Item.nextItem;
            }
            if (Item == this.firstVisible) {
                this.firstVisible = Item.previousSibling == null ? Item.nextItem : Item.previousSibling;
            }
            while ((Item = Item.nextItem) != null) {
                --Item.index;
            }
            --this.itemCount;
            this.layoutValid = false;
        }
    }

    /**
     * Releases the editor first, so its text still reaches the active item, then marks every item
     * unattached so each can be added again. The items' own links are left as they were; each add
     * method resets them.
     */
    public final void clearItems() {
        this.releaseActive(false);
        Element item = this.firstItem;
        while (item != null) {
            Element saved = item.nextItem;
            item.attached = false;
            item = saved;
        }
        this.focusState = -1;
        this.focusItem = null;
        this.lastVisible = null;
        this.firstVisible = null;
        this.itemCount = 0;
        this.visibleCount = 0;
        this.firstItem = null;
        this.layoutValid = false;
    }

    // Puts newItem in front of refItem; appends it when refItem is not in the list.
    public final void insertItemAfter(Element refItem, Element newItem) {
        // Items already attached are ignored. The new item takes refItem's index, and the loop
        // below raises refItem's index and every later one by one: with refItem at 3, newItem gets
        // 3 and refItem 4.
        if (newItem.attached) return;
        if (refItem != null && !refItem.attached) {
            refItem = null;
        }
        if (this.firstItem == null || refItem == null) {
            this.appendItem(newItem);
            return;
        }
        this.layoutValid = false;
        newItem.attached = true;
        newItem.index = refItem.index;
        newItem.nextItem = refItem;
        newItem.previousSibling = refItem.previousSibling;

        if (refItem.previousSibling != null) refItem.previousSibling.nextItem = newItem;

        refItem.previousSibling = newItem;

        if (refItem == this.firstItem) this.firstItem = newItem;

        for (; refItem != null; refItem = refItem.nextItem) {
            ++refItem.index;
        }

        ++this.itemCount;
    }


    /**
     * Sums height and spaceAfter over items whose flags 1 and 32 (mask 0x21) are both clear or
     * both set, and counts the other items into visibleCount. It returns the viewport height left
     * over, minus 1. With a 254 pixel viewport and two such items of height 40 and spaceAfter 4,
     * it returns 254 - 88 - 1 = 165.
     */
    public final int computeFreeSpace() {
        int freeHeight = 0;
        this.visibleCount = 0;

        Element node = this.firstItem;
        while (node != null) {
            int markers = node.flags & 0x21;
            if (markers != 33 && markers != 0) {
                ++this.visibleCount;
            } else {
                freeHeight += node.getHeight(true);
                freeHeight += node.spaceAfter;
            }
            node = node.nextItem;
        }

        return this.viewport.height - freeHeight - 1;
    }


    /**
     * Shares out the free height among the items that computeFreeSpace measured, after reserving
     * one pixel for each: 165 free for 2 items leaves 163, a share of 81. Walking from the head
     * until the excess runs out, each item whose markers are not 33 and that lacks flag 16 grows
     * by growPercent of its height, capped at the share. At 60%, a 40 pixel item grows by 24 to
     * 64, and minHeight is pinned to the new height.
     */
    private void growItems() {
        // Set even when nothing grows, so growth is tried only once until layoutDone is cleared.
        this.layoutDone = true;
        this.layoutValid = false;
        int freeHeight = computeFreeSpace();
        int remaining = this.itemCount - this.visibleCount;
        if (remaining > 0) {
            int share = 0;
            int excess = freeHeight - remaining;
            if (excess > 0) {
                share = excess / remaining;
            }
            if (share > 0) {
                this.layoutValid = false;
                Element node = this.firstItem;
                while (node != null && excess > 0) {
                    int markers = node.flags & 0x21;
                    if (markers != 33) {
                        if ((node.flags & 16) == 0) {
                            int grow = node.height * this.growPercent / 100;
                            if (grow > share) {
                                grow = share;
                            }
                            node.height += grow;
                            excess -= grow;
                        }
                        node.minHeight = node.height;
                    }
                    node = node.nextItem;
                }
            }
        }
    }

    public final Element getFocusItem() {
        return this.focusItem;
    }

    /**
     * Position in the list of the focused item, -1 when none has focus.
     */
    public final int getFocusIndex() {
        return this.focusItem == null ? -1 : this.focusItem.index;
    }

    /**
     * Compares the id against zOrder and returns the first match from the head, or null.
     */
    public final Element findItemById(int id) {
        Element node = this.firstItem;
        Element result = null;
        while (node != null) {
            if (node.zOrder == id) {
                result = node;
                break;
            }
            node = node.nextItem;
        }
        return result;
    }

    /**
     * Returns the first item after from, or from the head when from is null, that has flag 1
     * clear; null if there is none. Layout, paint and focus skip items that have flag 1 set.
     */
    public final Element nextUnselectable(Element from) {
        Element found = null;
        Element ref = from == null ? this.firstItem : from.nextItem;
        while (ref != null) {
            if ((ref.flags & 1) == 0) {
                found = ref;
                break;
            }
            ref = ref.nextItem;
        }
        return found;
    }

    /**
     * selected true clears flag 1 and false sets it, on every item with that zOrder whose flag
     * differs. Returns true when any flag changed; the layout is then stale, so the next
     * layoutFromTop shows or skips those items.
     */
    public final boolean setItemSelected(int id, boolean selected) {
        boolean changed = false;
        Element node = this.firstItem;
        while (node != null) {
            if (node.zOrder == id && selected != ((node.flags & 1) == 0)) {
                changed = true;
                this.layoutValid = false;
                if (selected) {
                    node.flags &= -2;
                } else {
                    node.flags |= 1;
                }
            }
            node = node.nextItem;
        }
        return changed;
    }

    /**
     * Accepts only a target that is attached, not of kind 0 and without flag 1. A refused target,
     * null, or one with the current focus's index leaves the focus unchanged, but the editor is
     * still reattached if focus and active item differ. An accepted target outside the window
     * becomes the window's first or last item, and the window is laid out again.
     */
    public final void setFocus(Element target, boolean redraw) {
        // A stale layout is rebuilt first, because the index comparisons below read firstVisible
        // and lastVisible.
        if (!this.layoutValid) {
            this.focusItem = null;
            this.layoutFromTop();
        }
        Element newFocus = target;
        if (newFocus != null) {
            if (newFocus.attached && newFocus.kind != 0 && (newFocus.flags & 1) == 0) {
                this.focusState = 0;
            } else {
                newFocus = null;
            }
        }
        if (this.focusItem != null && newFocus != null && this.focusItem.index == newFocus.index) {
            newFocus = null;
        }
        if (newFocus != null) {
            this.focusItem = newFocus;
            if (newFocus.index < this.firstVisible.index) {
                this.setTopItem(newFocus, true);
            } else if (newFocus.index > this.lastVisible.index) {
                this.setBottomItem(newFocus, true);
            }
            if (!this.layoutValid) {
                this.layoutFromTop();
            }
        }
        if (this.focusItem != this.activeItem) {
            this.activate(this.focusItem);
        }
        if (this.displayState > 0 && redraw) {
            this.owner.requestRedraw();
        }
    }

    /**
     * Focuses the first item with that zOrder through setFocus and returns it even if setFocus
     * refused it; returns null when nothing matches.
     */
    public final Element selectById(int id, boolean redraw) {
        Element node = this.firstItem;
        Element result = null;
        while (node != null) {
            if (id == node.zOrder) {
                this.setFocus(node, redraw);
                result = node;
                break;
            }
            node = node.nextItem;
        }
        return result;
    }

    /**
     * Starts the window at the first item with that zOrder, if it is attached and has flag 1
     * clear, without laying out. With redraw true that item also takes focus, or the item after it
     * when it is of kind 0. Returns whether the window was moved.
     */
    public final boolean focusById(int id, boolean redraw) {
        boolean found = false;
        Element node = this.firstItem;
        while (node != null) {
            if (node.zOrder == id) {
                if (node.attached && (node.flags & 1) == 0) {
                    found = true;
                    this.firstVisible = node;
                    this.layoutValid = false;
                    if (redraw) {
                        this.focusItem = (node.kind == 0) ? node.nextItem : node;
                        this.focusState = 0;
                    }
                }
                break;
            }
            node = node.nextItem;
        }
        return found;
    }

    /**
     * Called by moveFocus after a move while the screen is shown; empty here.
     */
    protected void onLayoutChanged() {

    }

    /**
     * Called by onFire for the focused item unless it has flag 64; empty here.
     */
    protected void onItemFocused(Element focused) {

    }

    /**
     * While the editor is initialized, every key goes to it; otherwise the base class handles it.
     * key_mask carries a token in mask 0xFF0000 and a key value in its low 16 bits. handled_key 1
     * takes the typing path; any other value only settles the editor and the key repeater.
     */
    protected void handleKey(int handled_key, int key_mask) {
        int token;
        // A stale layout is rebuilt even when the key then goes to the base class.
        if (!this.layoutValid || this.firstVisible == null) {
            this.layoutFromTop();
        }
        if (this.editor.initialized) {
            token = key_mask & 0xff0000;
            int keyValue = key_mask & 0xFFFF;
            if (handled_key == 1) {
                if (token == 0x500000) {
                    // Holding this key keeps erasing: first repeat after 700 ms, then every 200
                    // ms. On an empty field it closes the edit, so that its release leaves the pane.
                    if (this.editor.textLength == 0) this.releaseActive(true);
                    else if (this.editor.deleteChar(1)) keyRepeater.startRepeat(token, 700, 200);
                    return;
                }

                int command = token;
                int typed = keyValue;
                boolean accepted = false;
                // At 254 characters the key becomes token 0 with value 0, so nothing more is typed
                // and only handleKeyRelease(0) runs.
                if (this.editor.textLength >= 254) {
                    typed = 0;
                    command = 0;
                }
                // With no token, the value goes to handleKeyRelease and stepCursor, and
                // handleKeyRelease(0) follows if stepCursor refuses it. The tokens that onPrev,
                // onLeft, onNext and onRight pass to mapKey go through classifyChar instead, and
                // only a nonzero result reaches editor.handleKey.
                if (command == 0) {
                    this.editor.handleKeyRelease(typed);
                    if (typed != 0 && !(accepted = this.editor.stepCursor(typed, false)))
                        this.editor.handleKeyRelease(0);
                } else {
                    int character = 0;
                    if (command == 65536 || command == 131072 || command == 196608 || command == 262144)
                        character = UiUtils.classifyChar(typed, 0, 0, false);
                    if (character != 0)
                        this.editor.handleKey(character, typed, false);
                }

                // An accepted key repeats after 700 ms and then every 700 ms; otherwise a nonzero
                // token calls restartIfMatch(0, 0).
                if (accepted) keyRepeater.startRepeat(keyValue, 700, 700);
                else if (token != 0) keyRepeater.restartIfMatch(0, 0);

                return;
            } else {
                boolean flag;
                if ((this.editor.keyGroup & 0x20000000) != 0) {
                    this.editor.handleKeyRelease(0);
                    flag = false;
                } else flag = true;

                if (flag) keyRepeater.restartIfMatch(keyValue, 700);
                else keyRepeater.cancel();
                return;
            }
        } else {
            super.handleKey(handled_key, key_mask);
            return;
        }
    }

    /**
     * When the editor maps token 65536 it takes the key, and focus does not move. Otherwise key 1
     * moves focus back; if it moved while focusState is 0, auto-repeat starts after 500 ms, then
     * every 200 ms. Any other key stops the repeater and gives the editor back to the focus, which
     * moveFocus had released.
     */
    protected final void onPrev(int key) {
        int modifier;
        if ((modifier = this.editor.mapKey(65536)) != 0) {
            this.editor.handleKeyRelease(0);
            keyRepeater.stop();
            return;
        }

        if (key == 1) {
            boolean moved = this.moveFocus(false);
            if (this.focusState == 0 && moved) keyRepeater.startRepeat(65536, 500, 200);
            return;
        } else {
            keyRepeater.stop();
            if (this.focusState == 0) this.activate(this.focusItem);
            return;
        }
    }

    /**
     * Mirrors onPrev, using token 196608 and moving focus forward.
     */
    protected final void onNext(int key) {
        int modifier;
        if ((modifier = this.editor.mapKey(196608)) != 0) {
            this.editor.handleKeyRelease(0);
            keyRepeater.stop();
            return;
        }

        if (key == 1) {
            boolean result = this.moveFocus(true);
            if (this.focusState == 0 && result) keyRepeater.startRepeat(196608, 500, 200);
            return;
        } else {
            keyRepeater.stop();
            if (this.focusState == 0) this.activate(this.focusItem);
            return;
        }
    }

    /**
     * Moves focus to the next or previous item that is not of kind 0 and has flag 1 clear,
     * scrolling by changing firstVisible and then laying out. With a stale or empty layout it only
     * lays out and reports a move. The editor is released at the start and stays released; the
     * path in onPrev and onNext for keys other than 1 reattaches it.
     */
    private final boolean moveFocus(boolean isDown) {
        boolean moved = false;

        if (this.layoutValid && this.firstVisible != null) {
            if (this.focusState == 0) {
                boolean forward = isDown;
                boolean changed = false;
                this.releaseActive(false);

                // A focus that has been removed from the list is dropped; the move then only marks
                // the layout stale and reports no change.
                if (this.focusItem != null && !this.focusItem.attached) {
                    this.focusItem = null;
                }

                if (this.firstVisible != null && this.focusItem != null && this.focusItem.attached && this.layoutValid) {
                    short oldFirst = this.firstVisible.index;
                    short oldLast = this.lastVisible.index;
                    Element target;

                    if (forward) {
                        Element startFirst = this.firstVisible;
                        int offset = 0;
                        // offset is the number of pixels the window must scroll. When the last
                        // shown item ends inside the viewport, offset starts at the focused item's
                        // overflow, which is zero or negative: a focus bottom of 200 in a 254
                        // pixel viewport gives -53.
                        if (this.lastVisible != null && this.lastVisible.bottom < this.viewport.height) {
                            offset = this.focusItem.bottom - this.viewport.height + 1;
                        }

                        for (target = this.focusItem.nextItem; target != null; target = target.nextItem) {
                            if (target.kind != 0 && (target.flags & 1) == 0) {
                                // A target past the window adds its height, one pixel less for
                                // kind 2 and one less for spaceBefore2 above 2, with at least 1 to
                                // scroll. A target inside the window but cut off at the bottom
                                // needs exactly its overflow. startFirst is then cleared, so even
                                // the first step below may keep a partly shown item first.
                                if (target.index > this.lastVisible.index) {
                                    offset += target.getHeight(true);
                                    if (target.kind == 2) {
                                        --offset;
                                    }
                                    if (target.spaceBefore2 > 2) {
                                        --offset;
                                    }
                                    if (offset <= 0) {
                                        offset = 1;
                                    }
                                } else if (target.bottom > this.viewport.height) {
                                    startFirst = null;
                                    offset = target.bottom - this.viewport.height + 1;
                                }

                                // Advances firstVisible until the scroll is used up; rest is what
                                // would remain of the current first item after scrolling. In
                                // vertical mode, after the first step, an item keeping 22 pixels
                                // or more stays first and any less is scrolled past. With scroll
                                // 30, a first item ending at 20 gives rest -11, so it goes and
                                // offset becomes 11; the next, ending at 60, gives rest 29 and
                                // stays first.
                                int scroll = offset;
                                while (offset > 0 && this.firstVisible.nextItem != null) {
                                    int rest = this.firstVisible.bottom - scroll - 1;
                                    if (!this.horizontal && startFirst != this.firstVisible && rest >= 5) {
                                        if (rest < 22) {
                                            this.firstVisible = this.firstVisible.nextItem;
                                            offset = -rest;
                                        } else {
                                            offset = 0;
                                        }
                                    } else {
                                        this.firstVisible = this.firstVisible.nextItem;
                                        offset = -rest;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        // Backward, the previous focusable item becomes the window's first item
                        // when it lies above the window.
                        for (target = this.focusItem.previousSibling; target != null; target = target.previousSibling) {
                            if (target.kind != 0 && (target.flags & 1) == 0) {
                                if (target.index <= this.firstVisible.index) {
                                    if (target.index < this.firstVisible.index) {
                                        this.firstVisible = target;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    changed = target != null && target != this.focusItem;

                    if (target != null) this.focusItem = target;

                    // A moved window invalidates the layout so that layoutFromTop places
                    // everything anew; otherwise adjustScroll only shifts positions so the new
                    // focus is shown whole.
                    if (oldFirst != this.firstVisible.index || oldLast != this.lastVisible.index) {
                        this.layoutValid = false;
                    }

                    if (this.layoutValid) this.adjustScroll();
                    else this.layoutFromTop();
                } else {
                    this.layoutValid = false;
                }
                moved = changed;
            }
        } else {
            this.layoutFromTop();
            moved = true;
        }

        // After a move on a shown screen, the editor is released again, since layoutFromTop may
        // have attached it; then the hook runs and a redraw is requested.
        if (this.displayState > 0 && moved) {
            this.releaseActive(false);
            this.onLayoutChanged();
            this.owner.requestRedraw();
        }
        return moved;
    }

    /**
     * When the editor maps token 262144, key 1 on non-empty text moves the cursor forward in
     * left-to-right text and back otherwise, but only if handleKeyRelease(0) returns false. A
     * successful step repeats after 700 ms, then every 200 ms; otherwise the repeater stops.
     */
    protected void onRight(int handled_key) {
        int token;
        if ((token = this.editor.mapKey(262144)) != 0) {
            boolean handled = false;
            if (!this.editor.handleKeyRelease(0) && handled_key == 1 && this.editor.textLength > 0) {
                if (!this.editor.host.leftToRight)
                    handled = this.editor.moveCursorBack();
                else
                    handled = this.editor.moveCursorForward();
            }

            if (handled) keyRepeater.startRepeat(token, 700, 200);
            else keyRepeater.stop();
            return;
        } else {
            super.onRight(handled_key);
            return;
        }
    }

    /**
     * Mirrors onRight for token 131072, with the cursor directions swapped.
     */
    protected void onLeft(int handled_key) {
        int mask;
        if ((mask = this.editor.mapKey(131072)) != 0) {
            boolean handled = false;
            if (!this.editor.handleKeyRelease(0) && handled_key == 1 && this.editor.textLength > 0) {
                if (!this.editor.host.leftToRight)
                    handled = this.editor.moveCursorForward();
                else
                    handled = this.editor.moveCursorBack();
            }

            if (handled) keyRepeater.startRepeat(mask, 700, 200);
            else keyRepeater.stop();
            return;
        } else {
            super.onLeft(handled_key);
            return;
        }
    }


    /**
     * Makes top, or the first item after it with flag 1 clear, the window's first item. With a
     * valid layout, a null top means the item just after the window; with a stale layout the given
     * item is ignored and the search starts at the head. Nothing changes when no such item exists.
     */
    private final void setTopItem(Element top, boolean validate) {
        Element newTop = top;
        if (this.layoutValid && this.firstVisible != null) {
            if (newTop == null) {
                newTop = this.lastVisible.nextItem;
            }
        } else {
            newTop = this.firstItem;
        }

        for (Element node = newTop; node != null; node = node.nextItem) {
            if ((node.flags & 1) == 0) {
                newTop = node;
                break;
            }
        }

        if (newTop != null) {
            this.firstVisible = newTop;
            this.layoutValid = false;
        }
    }

    /**
     * Chooses firstVisible so that bottom, or the nearest item before it with flag 1 clear,
     * becomes the window's last item. With a valid layout, a null bottom means the item just
     * before the window; with a stale layout the given item is ignored and the tail is used.
     */
    private final void setBottomItem(Element bottom, boolean validate) {
        Element newBottom = bottom;
        if (this.layoutValid && this.firstVisible != null) {
            if (newBottom == null) {
                newBottom = this.firstVisible.previousSibling;
            }
        } else {
            newBottom = this.firstItem;
            while (newBottom != null && newBottom.nextItem != null) {
                newBottom = newBottom.nextItem;
            }
        }
        for (Element node = newBottom; node != null; node = node.previousSibling) {
            if ((node.flags & 1) == 0) {
                newBottom = node;
                break;
            }
        }
        if (newBottom == null) {
            return;
        }

        this.firstVisible = newBottom;
        int maxItems = (this.maxVisible <= 0) ? Integer.MAX_VALUE : this.maxVisible;
        int remaining = this.viewport.height;
        Element current = this.firstVisible;

        // walk backwards while the items still fit above the new bottom
        while (current != null) {
            if ((current.flags & 1) != 0) {
                current = current.previousSibling;
                continue;
            }
            int visible = current.getHeight(true);

            // Each fitted item costs its height less one pixel, plus its spaceAfter, with one
            // pixel back when that is above 2. In a 254 pixel viewport with items of height 100
            // and spaceAfter 4, the first leaves 152 and the second 50; the third would reach 0 or
            // below, so the window holds two items.
            if ((remaining -= visible) <= 0 || maxItems <= 0) {
                break;
            }
            --maxItems;
            ++remaining;
            remaining -= current.spaceAfter;
            this.firstVisible = current;
            if (current.spaceAfter > 2) {
                ++remaining;
            }

            current = current.previousSibling;
        }
        this.layoutValid = false;
    }

    /**
     * Places items from firstVisible downward in viewport coordinates, sets lastVisible, spreads
     * or trims spare height, then settles the focus and gives it the editor. layoutValid turns
     * true at the start, even for an empty list.
     */
    private final void layoutFromTop() {
        this.layoutValid = true;
        // An empty list clears the window and focus; a missing or detached first item restarts the
        // window at the head. Leading items with flag 1 are skipped, and when none is left the
        // viewport is marked hidden and nothing is placed.
        if (this.firstItem == null) {
            this.lastVisible = null;
            this.focusItem = null;
            this.firstVisible = null;
        } else if (this.firstVisible == null) {
            this.firstVisible = this.firstItem;
        } else if (!this.firstVisible.attached) {
            this.firstVisible = this.firstItem;
        }
        while (this.firstVisible != null && (this.firstVisible.flags & 1) != 0) {
            this.firstVisible = this.firstVisible.nextItem;
        }
        if (this.firstVisible == null) {
            this.viewport.hidden = true;
            return;
        }

        int maxItems = (this.maxVisible <= 0) ? Integer.MAX_VALUE : this.maxVisible;
        int yPos = 0;
        byte scrollBuffer = 0;
        int count = 0;
        int gap = 0;
        Element current = this.firstVisible;
        do {
            // Items with flag 1 get bottom 0 and take no room. Each shown item starts after the
            // previous one's spaceAfter plus its own spaceBefore2.
            if ((current.flags & 1) != 0) {
                current.bottom = 0;
                continue;
            }
            yPos += scrollBuffer;
            current.top = (short) (yPos + current.spaceBefore2);
            current.bottom = (short) (current.top + current.height);
            this.lastVisible = current;
            yPos += current.height + current.spaceBefore2;
            scrollBuffer = current.spaceAfter;
            ++count;
            --maxItems;
            final int overflow = yPos - this.viewport.height;
            // Once the running height passes the viewport and at least two items are placed, the
            // last item is either dropped or kept cut off.
            if (overflow > 0 && count > 1) {
                int remaining;
                // Horizontal lists drop it when the overflow reaches the accumulated gap
                // allowance; otherwise they keep it and count half its spaceAfter.
                if (this.horizontal) {
                    if (overflow >= gap) {
                        this.lastVisible = this.lastVisible.previousSibling;
                        yPos = this.lastVisible.bottom;
                        --count;
                        break;
                    }
                    yPos += this.lastVisible.spaceAfter >> 1;
                    break;
                }
                // Vertical lists drop it when fewer than 22 pixels remain below the item before
                // it, unless it holds focus. A kept item puts yPos at the viewport height plus the
                // gap allowance, so the spare space comes out negative and the shown items shrink
                // by that amount.
                remaining = this.viewport.height - this.lastVisible.previousSibling.bottom;
                if (remaining < 22 && (this.focusItem == null || this.focusItem.index != this.lastVisible.index)) {
                    this.lastVisible = this.lastVisible.previousSibling;
                    yPos = this.lastVisible.bottom;
                    --count;
                    break;
                }
                yPos = this.viewport.height + gap;
                break;
            } else if ((current.flags & 8) != 0) {
                int padSize = (current.spaceAfter > 6) ? (current.spaceAfter >> 1) : 3;
                if (padSize < -overflow) {
                    current.bottom = (short) (this.viewport.height - padSize);
                    current.top = (short) (current.bottom - current.getHeight(false));
                }
                yPos = this.viewport.height;
                break;
            } else {
                // Each shown item not of kind 0 adds to the gap allowance: 2 pixels when its
                // spaceAfter is above 2, otherwise 1.
                if (current.kind != 0) {
                    gap += ((current.spaceAfter > 2) ? 2 : 1);
                }
                continue;
            }
        } while ((current = current.nextItem) != null && maxItems > 0);
        int emptySpace;
        // Spare height is kept only when every item was placed (count reaches itemCount, which
        // includes hidden items); paddingMode then keeps none, a quarter or a half of it.
        if ((emptySpace = this.viewport.height - yPos) > 0) {
            if (count < this.itemCount) {
                emptySpace = 0;
            } else {
                switch (paddingMode) {
                    case 0:
                        emptySpace = 0;
                        break;
                    case 1:
                        emptySpace >>= 2;
                        break;
                    case 2:
                        emptySpace >>= 1;
                        break;
                }
            }
        }
        // Vertical lists, and any list whose spare space is zero or negative, stretch or shrink
        // the shown items by one pixel each per pass, shifting later items along, provided
        // positive space is at most 4 pixels per item. Kind 0 items only shift but still use up
        // one pixel. For example, 6 spare pixels over three items take two passes: each item grows
        // by 2 and the last ends 6 lower.
        if (!this.horizontal || emptySpace <= 0) {
            if (emptySpace != 0) {
                if (emptySpace <= (count << 2)) {
                    int sign = (emptySpace > 0) ? 1 : -1;
                    int leftSpace = emptySpace * sign;
                    do {
                        int step = 0;
                        for (current = this.firstVisible; current != null; current = current.nextItem) {
                            if (current.index > this.lastVisible.index)
                                break;
                            if ((current.flags & 1) != 0) {
                                continue;
                            }
                            current.top += step;
                            if (leftSpace > 0 && current.kind != 0) {
                                step += sign;
                            }
                            current.bottom += step;
                            --leftSpace;
                        }
                    } while (leftSpace > 0);
                }
            }
        } else {
            // Horizontal lists with spare space spread it as equal gaps: 30 pixels over four items
            // shift them by 0, 10, 20 and 30, and a single item moves down by half.
            int spacing = 0;
            int gapSize;
            if (count > 1) {
                gapSize = emptySpace / (count - 1);
            } else {
                spacing = gapSize = emptySpace >> 1;
            }
            for (current = this.firstVisible; current != null && current.index <= this.lastVisible.index; current = current.nextItem) {
                if ((current.flags & 1) == 0) {
                    current.top += spacing;
                    current.bottom += spacing;
                    spacing += gapSize;
                }
            }
        }
        // Focus stays only on a focusable item inside the window. Otherwise it falls back to the
        // window's first item, or the one after it when that is of kind 0, and activeItem is
        // cleared so activate attaches the editor anew.
        if (this.focusItem != null) {
            if (this.focusItem.kind != 0 && (this.focusItem.flags & 1) == 0) {
                if (this.focusItem.index < this.firstVisible.index) {
                    this.focusItem = null;
                } else if (this.focusItem.index > this.lastVisible.index) {
                    this.focusItem = null;
                }
            } else {
                this.focusItem = null;
            }
        }

        if (this.focusItem == null) {
            this.activeItem = null;
            this.focusItem = this.firstVisible;
            if (this.focusItem.kind == 0) {
                this.focusItem = this.focusItem.nextItem;
            }
        }

        this.viewport.hidden = false;
        this.adjustScroll();
        this.activate(this.focusItem);
    }


    /**
     * Vertical lists only: shifts every shown item so that a focused first item cut off at the
     * top, or a focused last item cut off at the bottom, is shown whole. A last item ending at 270
     * in a 254 pixel viewport moves everything up by 16.
     */
    private final void adjustScroll() {
        if (this.focusItem == null || this.horizontal) return;

        int shift = 0;
        if (this.focusItem.index == this.firstVisible.index) {
            if (this.focusItem.top < 0) shift = this.focusItem.top;
        } else if (this.focusItem.index == this.lastVisible.index && this.focusItem.bottom > this.viewport.height) {
            shift = this.focusItem.bottom - this.viewport.height;
        }

        if (shift != 0) {
            Element current = this.firstVisible;
            while (current != null && current.index <= this.lastVisible.index) {
                if ((current.flags & 1) == 0) {
                    current.top -= shift;
                    current.bottom -= shift;
                }
                current = current.nextItem;
            }
        }
    }

    /**
     * Only mode 2 acts, and nothing happens while focusState is not 0. With no item shown, the
     * default command runs if one exists; otherwise the focus goes to onItemFocused unless it has
     * flag 64.
     */
    public final void onFire(int mode) {
        if (mode != 2) return;

        if (!this.layoutValid || this.firstVisible == null) {
            this.layoutFromTop();
        }
        if (this.focusState != 0) return;
        if (this.firstVisible == null) {
            if (this.defaultCommand != null) this.onCommand(this.defaultCommand);
            return;
        }
        if (this.focusItem != null && (this.focusItem.flags & 64) == 0) {
            this.onItemFocused(this.focusItem);
        }
    }

    /**
     * Returns 1 when the editor maps the direction and handles it, and -1 when it maps it but does
     * nothing. The tokens are those of onPrev (65536), onLeft (131072), onNext (196608) and
     * onRight (262144), plus 5242880 to delete a character; left and right are swapped for text
     * that is not left-to-right. Unmapped 65536 and 196608 move focus and return 0 while focus can
     * go further that way, else -1.
     */
    public final int adjust(int direction) {
        int mask;
        if ((mask = this.editor.mapKey(direction)) != 0) {
            boolean handled = false;
            switch (direction) {
                case 131072:
                    if (!this.editor.host.leftToRight)
                        handled = this.editor.moveCursorForward();
                    else
                        handled = this.editor.moveCursorBack();
                    break;

                case 196608:
                    break;

                case 262144:
                    if (!this.editor.host.leftToRight)
                        handled = this.editor.moveCursorBack();
                    else
                        handled = this.editor.moveCursorForward();
                    break;

                case 65536:
                    break;

                case 5242880:
                    handled = this.editor.deleteChar(1);
                    break;

                default:
                    handled = this.editor.stepCursor(direction, true);
                    if (!handled)
                        this.editor.handleKeyRelease(0);
                    break;
            }

            return handled ? 1 : -1;
        }

        if (direction == 65536) {
            this.moveFocus(false);
            if (this.onStateChanged(false)) {
                mask = 0;
            } else {
                mask = -1;
            }
            return mask;
        }

        if (direction == 196608) {
            this.moveFocus(true);
            if (this.onStateChanged(true)) {
                mask = 0;
            } else {
                mask = -1;
            }
            return mask;
        }

        return -1;
    }

    /**
     * While the editor is initialized, ends its current key input through handleKeyRelease(0).
     */
    public final void setCount(int count) {
        if (this.editor.initialized) {
            this.editor.handleKeyRelease(0);
        }
    }

    /**
     * True when focus can go further that way: it is not yet the last (or first) shown item, or
     * hasMoreItems finds items beyond the window. False with no window or no focus.
     */
    private boolean onStateChanged(boolean direction) {
        boolean moved = false;
        if (this.firstVisible != null && this.lastVisible != null && this.focusItem != null) {
            if (direction) {
                if (this.focusItem.index < this.lastVisible.index) {
                    moved = true;
                } else
                    moved = this.hasMoreItems(direction);
            } else if (this.focusItem.index > this.firstVisible.index) {
                moved = true;
            } else {
                moved = this.hasMoreItems(direction);
            }

        }
        return moved;
    }


    /**
     * Backward, true when any item before the window has flag 1 clear. Forward, true when the last
     * shown item is cut off at the bottom or any such item follows the window. Always false with a
     * stale layout or an empty window; paint uses it to draw the arrows.
     */
    private boolean hasMoreItems(boolean forward) {
        if (!this.layoutValid || this.firstVisible == null) return false;

        if (!forward) {
            Element node = this.firstVisible.previousSibling;
            while (node != null) {
                if ((node.flags & 1) == 0) {
                    return true;
                }
                node = node.previousSibling;
            }
        } else {
            if (this.lastVisible.bottom > this.viewport.height) {
                return true;
            }
            Element node = this.lastVisible.nextItem;
            while (node != null) {
                if ((node.flags & 1) == 0) {
                    return true;
                }
                node = node.nextItem;
            }
        }
        return false;
    }

    /**
     * Lays out if stale, then paints the background and header, a panel behind the viewport
     * (vertical lists with frames on only), the scroll arrows, and each shown item clipped to its
     * own band. The repaint range is converted to viewport coordinates: paintTop 0 and paintHeight
     * 320 with a viewport at 38 of height 254 give items drawn from 0 to 254.
     */
    protected void paint(Graphics graphics) {
        int contentTop = this.paintTop;
        int contentBottom = contentTop + this.paintHeight - 1;

        if (!this.layoutValid) {
            this.layoutFromTop();
        }
        super.paintBackground(graphics);
        graphics.setColor(this.foregroundColor);
        graphics.translate(0, this.headerHeight);
        this.paintHeader(graphics);
        graphics.translate(0, -this.headerHeight);
        int topClip, bottomClip;

        if (!this.horizontal) {
            topClip = contentTop;
            bottomClip = contentBottom;
            if (contentTop < this.top)
                topClip = this.top;
            if (contentBottom > this.bottom)
                bottomClip = this.bottom;
            final int left = this.viewport.left;
            final int clipWidth = this.viewport.width;
            final int clipHeight = bottomClip - topClip;
            if (clipHeight > 0 && ServerConfig.showFrames) super.paintPanel(graphics, 0, left, topClip, clipWidth, clipHeight);
        }
        graphics.setColor(this.foregroundColor);
        final int arrowX = this.viewport.left + (this.viewport.width >> 1);
        // Arrows sit 2 pixels outside the viewport: below it while more items follow, above it
        // while items come before.
        if (this.hasMoreItems(true))
            UiUtils.drawArrow(graphics, arrowX, this.viewport.bottom + 2, 13, 2);
        if (this.hasMoreItems(false))
            UiUtils.drawArrow(graphics, arrowX, this.viewport.top - 2, 13, 1);

        final int originX = this.viewport.left;
        // From here bottomClip holds the top of the repaint range and contentBottom its bottom,
        // both relative to the viewport top.
        bottomClip = contentTop - this.viewport.top;

        if (bottomClip < 0) bottomClip = 0;
        if (contentBottom > this.viewport.top + this.viewport.height) {
            contentBottom = this.viewport.top + this.viewport.height;
        }
        contentBottom -= this.viewport.top;
        topClip = this.viewport.top;
        graphics.translate(originX, topClip);

        final short focusIndex = (this.focusItem == null) ? -1 : this.focusItem.index;

        Element stopAt = this.lastVisible;
        Element currentVisible = this.firstVisible;


        // Each shown item with flag 1 clear that overlaps the range is clipped to the band from
        // its top minus spaceBefore2 to its bottom plus 1, then painted with the origin at its top
        // and a flag saying whether it holds focus.
        while (currentVisible != null && currentVisible.index <= stopAt.index) {
            final int top = currentVisible.top - currentVisible.spaceBefore2;
            final int next = currentVisible.bottom + 1;
            if ((currentVisible.flags & 1) == 0 && next > bottomClip && top < contentBottom) {
                int adjustedTop = top;
                int adjustedBot = next;
                if (adjustedTop < bottomClip) adjustedTop = bottomClip;
                if (adjustedBot > contentBottom) adjustedBot = contentBottom;
                graphics.setClip(0, adjustedTop, this.viewport.width + 1, adjustedBot - adjustedTop);
                final int origin = currentVisible.top;
                graphics.translate(0, origin);
                currentVisible.paint(graphics, currentVisible.bottom - currentVisible.top, focusIndex == currentVisible.index);
                graphics.translate(0, -origin);
            }
            currentVisible = currentVisible.nextItem;
        }

        // With no item shown, the caption is drawn centred, each line one font spacing lower,
        // until paintNextLine returns a negative value.
        if (this.firstVisible == null && this.caption != null && this.caption.hasText()) {
            TextFont font = ServerConfig.mediumFont;
            int lineHeight = font.spacing;
            final int centerX = this.viewport.width >> 1;
            graphics.setColor(this.foregroundColor);
            while (this.caption.paintNextLine(graphics, font, centerX, lineHeight, 17) >= 0) {
                lineHeight += font.spacing;
            }
        }

        // Undoes the viewport translation, so the overlay paints in pane coordinates.
        graphics.translate(-originX, -topClip);
        this.paintOverlay(graphics);
    }

    /**
     * Paints the band a pane reserves under its title (scrollBy), with graphics translated to its
     * top left corner.
     */
    protected void paintHeader(Graphics graphics) {
    }

    /**
     * Writes edited text back into the active item, unhooks the editor from its item, cancels the
     * editor's idle timer, hides the caret and asks the host for a full repaint. All of this is
     * skipped while displayState is negative, but activeItem is cleared either way, so the next
     * activate attaches afresh.
     */
    private final void releaseActive(boolean fromActivate) {
        if (this.displayState >= 0 && this.activeItem != null) {

            if (this.editor.modified) {
                this.activeItem.setValue(this.editor.getTrimmedText(false));
            }

            if (this.editor.item != null) {
                this.editor.initialized = false;
                EventPump.cancel(this.editor.idleTimer);
                this.editor.item.useSubWidget = false;
                this.editor.item.subWidget = null;
                this.editor.item = null;
            }
            this.editor.drawCaret(false);
            this.editor.host.setKeyState(false);
            this.editor.host.fullRepaint = true;
        }

        this.activeItem = null;
    }

    /**
     * Only kind 3 items take the editor, and the item already active just gets its caret back. Any
     * other kind 3 item first makes the old one give the editor up, then attaches it at the
     * viewport's left edge and at the item's top plus the viewport top, in screen coordinates.
     * Returns true only for a new attach.
     */
    private final boolean activate(Element target) {
        boolean activated = false;
        if (this.displayState >= 0 && target != null) {
            if (target.kind == 3) {
                if (target == this.activeItem) {
                    this.editor.drawCaret(true);
                } else {
                    this.releaseActive(true);
                    this.activeItem = (ActionItem) target;
                    final int x = this.viewport.left;
                    int y = this.activeItem.top;
                    if (this.activeItem != null) y += this.viewport.top;
                    this.editor.attach(this.activeItem, x, y);
                    activated = true;
                }

                return activated;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True when the list holds at least one item and enabled is set.
     */
    final boolean isEmpty() {
        return this.itemCount != 0 && this.enabled;
    }

    /**
     * 0 or less removes the cap. The value is cut to a short and takes effect on the next layout.
     */
    public final void setMaxVisible(int count) {
        this.maxVisible = (short) count;
    }

    public final int getItemCount() {
        return this.itemCount;
    }
}
