/*
 * Shows a scrollable page of widgets and moves the focus among the ones that can take it. The
 * children come from BaseItem and are painted when dirty. The focusable items are kept in `items`
 * in layout order, and `selectedIndex` points at the focused one. Key and pointer handlers pick
 * the next item by its row and x position. scrollTo then changes `scrollOffset` so the item is in
 * view, and updateFlags reports the item's kind to the controller. A separate thread can wait a
 * number of seconds and then have PageNavigator load a URL; refresh cancels that wait.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FlowPanel extends BaseItem implements Runnable, ContentView {

    /**
     * The layout cursor: where the next element goes (cursorX, cursorY) and the left edge a new
     * line starts at (leftX). Set by the first constructor, cleared to 0 by reset and at the start
     * of attachAll.
     */
    public int cursorX = 0;
    public int cursorY = 0;
    public int leftX = 0;
    /**
     * The right edge elements are laid out against: the width the panel was given.
     */
    public int maxX;
    /**
     * Indent of the block being laid out (header and list blocks add to it while they lay out).
     */
    public int inset;
    /**
     * Height of the laid-out content, with a 2-pixel margin below the lowest element.
     */
    public int contentHeight;
    /**
     * Bottom of the lowest element placed so far, where the next row starts.
     */
    private int rowBottom;
    /**
     * Colour the page is shown on, 0RGB.
     */
    public int backgroundColor;
    /**
     * Written only by setFocusIndex; this class never reads it.
     */
    public int zoom = 0;
    public String title = null;
    public String url;
    /**
     * Set once the page has been shown; a page taken again from the browser's cache is then shown
     * as it is, without loading it.
     */
    public boolean cached;
    /**
     * Focusable items in layout order, row by row from the top. Each element is cast both to
     * Widget and to NamedValueSource. The row searches in moveFocusForward and moveFocusBackward
     * rely on this order.
     */
    public Vector items;
    public Vector listeners;
    /**
     * Index into items of the focused item, or -1 when nothing has focus.
     */
    public int selectedIndex = -1;
    private Thread refreshThread;
    /**
     * Number of seconds run waits before it navigates to refreshUrl.
     */
    private int refreshDelay = -1;
    private String refreshUrl;
    private IndexListener controller;
    /**
     * Kind code of the focused item, rebuilt by updateFlags and passed to controller.onSelect.
     */
    private int itemFlags = 0;
    /**
     * Added to an item's y to get its position in the view. Negative values mean the content has
     * been moved up.
     */
    int scrollOffset = 0;
    /**
     * Raw pointer y from the last press or drag, taken before scrollOffset is applied, so dragBy
     * can work out how far the pointer moved.
     */
    private int lastPointerY;

    /**
     * The controller receives onSelect from scrollTo and updateFlags and onScroll from onActivate,
     * so it has to be set before any of those run.
     */
    public final void setController(IndexListener indexlistener) {
        controller = indexlistener;
    }
    
    /**
     * Sets the default look: no spacing, white background, small font. Starts with empty items and
     * listeners.
     */
    public FlowPanel(int i, int j) {
        super(null);
        padding = 0;
        backgroundColor = 0xffffff;
        font = HtmlConstants.SMALL_FONT;
        cursorX = i;
        cursorY = j;
        items = new Vector();
        listeners = new Vector();
    }

    public FlowPanel(String s, int i, int j) {
        this(0, 0);
        url = s;
    }

    /**
     * Lays out every child again against this panel and marks the panel and each child dirty, so
     * the next paint redraws all of them.
     */
    public final synchronized void attachAll() {
        dirty = true;
        cursorX = 0;
        cursorY = 0;
        leftX = 0;
        rowBottom = 0;
        for(int i = 0; i < childCount(); i++) {
            Widget widget;
            (widget = (Widget)getChildren().elementAt(i)).layout(this);
            widget.dirty = true;
        }

    }

    /**
     * Does nothing unless the panel is dirty. The focused item is painted last, so it is drawn
     * over any neighbour it overlaps.
     */
    public final synchronized void paint(Graphics graphics) {
        if(dirty) {
            Widget widget;
            for(Enumeration enumeration = getChildren().elements(); enumeration.hasMoreElements();)
                if((widget = (Widget)enumeration.nextElement()) != null && widget.dirty) {
                    // Selected items are skipped in this loop so they are not drawn twice. The
                    // focused one is painted after the loop.
                    if(!(widget instanceof NamedValueSource) || !((NamedValueSource)widget).isSelected())
                        widget.paint(graphics);
                }

            // The focused item is painted whether or not its own dirty flag is set.
            if((widget = getFocusedItem()) != null)
                widget.paint(graphics);
        }
    }

    protected final void refreshIfDirty() {
        super.refreshIfDirty();
        PageNavigator pagenavigator;
        // The PageNavigator singleton may not exist yet, so the page is shown only when there is
        // an instance.
        if((pagenavigator = PageNavigator.getInstance()) != null)
            pagenavigator.showPage(this);
    }

    public final int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * The 2-pixel margin goes below the item's bottom edge. For example, an item at y 100 with
     * height 30 gives 132; on a panel 120 high, contentHeight becomes 132.
     */
    public final void layoutItem(Widget widget) {
        int j;
        if((j = widget.getY() + widget.getHeight() + 2) > getHeight())
            height = contentHeight = j;
    }

    /**
     * The y the next row starts at: below every element placed so far, and not above the cursor.
     */
    public final int getRowY() {
        return rowBottom > cursorY ? rowBottom : cursorY;
    }

    /**
     * Takes a laid-out element into the current row; one that can take the focus (a link or form
     * field) also joins the focusable items, in layout order.
     */
    public final void add(Widget widget) {
        if (widget instanceof NamedValueSource && !items.contains(widget)) {
            items.addElement(widget);
        }
        placed(widget);
    }

    /**
     * Takes a laid-out element that cannot take the focus (a text block, a form) into the current
     * row.
     */
    public final void addItem(Object element) {
        if (element instanceof Widget) {
            placed((Widget) element);
        }
    }

    private void placed(Widget widget) {
        int bottom = widget.getY() + widget.getHeight();
        if (bottom > rowBottom) {
            rowBottom = bottom;
        }
        layoutItem(widget);
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Clears listeners with setSize(0), which keeps the same Vector, and then lets BaseItem reset
     * the rest.
     */
    public final void reset() {
        leftX = 0;
        cursorX = 0;
        cursorY = 0;
        rowBottom = 0;
        listeners.setSize(0);
        super.reset();
    }

    public final void setFocusIndex(int i) {
        zoom = i;
    }

    /**
     * The delay is in seconds. A delay of 0 navigates to s at once. Any other value starts a
     * thread that runs run() and navigates after the wait.
     */
    public final void scheduleRefresh(int i, String s) {
        refreshDelay = i;
        refreshUrl = s;
        if(i == 0) {
            PageNavigator.getInstance().navigate(s, true, false);
            return;
        } else {
            refreshThread = new Thread(this, "RenderDocument Refresh Thread");
            refreshThread.start();
            return;
        }
    }

    /**
     * Needs a valid selectedIndex, since the current item is fetched first. At the last item it
     * returns null and leaves the selection as it was. selectPrevious does the same in the other
     * direction.
     */
    private NamedValueSource selectNext() {
        NamedValueSource namedvaluesource = null;
        NamedValueSource namedvaluesource2 = (NamedValueSource)items.elementAt(selectedIndex);
        if(selectedIndex < items.size() - 1) {
            namedvaluesource2.deselect();
            selectedIndex++;
            namedvaluesource = (NamedValueSource)items.elementAt(selectedIndex);
            namedvaluesource.select();
        }
        return namedvaluesource;
    }

    private NamedValueSource selectPrevious() {
        NamedValueSource namedvaluesource = null;
        NamedValueSource namedvaluesource2 = (NamedValueSource)items.elementAt(selectedIndex);
        if(selectedIndex > 0) {
            namedvaluesource2.deselect();
            selectedIndex--;
            namedvaluesource = (NamedValueSource)items.elementAt(selectedIndex);
            namedvaluesource.select();
        }
        return namedvaluesource;
    }

    public final NamedValueSource getListener() {
        if(selectedIndex >= 0)
            return (NamedValueSource)items.elementAt(selectedIndex);
        else
            return null;
    }

    /**
     * Moves the selection marker from the current item to the given one and updates selectedIndex.
     * It returns false when the item is not in items.
     */
    private boolean selectItem(NamedValueSource namedvaluesource) {
        int i = items.indexOf(namedvaluesource);
        // with nothing focused yet (-1) there is no other item to deselect
        NamedValueSource current = (NamedValueSource)items.elementAt(selectedIndex < 0 ? i : selectedIndex);
        NamedValueSource target = (NamedValueSource)items.elementAt(i);
        if(i >= 0) {
            current.deselect();
            target.select();
            selectedIndex = i;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans items from the front and returns the first one that overlaps the rectangle, or null.
     * findLastAt scans from the back instead.
     */
    private NamedValueSource findFirstAt(RectArea bounds2) {
        NamedValueSource namedvaluesource = null;
        int i = 0;
        do {
            Object obj;
            if(i >= items.size())
                break;
            if(isInRect((Widget)(obj = (Widget)items.elementAt(i)), bounds2)) {
                namedvaluesource = (NamedValueSource)obj;
                break;
            }
            i++;
        } while(true);
        return namedvaluesource;
    }

    private NamedValueSource findLastAt(RectArea bounds2) {
        NamedValueSource namedvaluesource = null;
        int i = items.size() - 1;
        do {
            Object obj;
            if(i < 0)
                break;
            if(isInRect((Widget)(obj = (Widget)items.elementAt(i)), bounds2)) {
                namedvaluesource = (NamedValueSource)obj;
                break;
            }
            i--;
        } while(true);
        return namedvaluesource;
    }

    /**
     * Returns true when the left or right edge x lies strictly inside (i, k) and the top or bottom
     * edge y lies strictly inside (j, l). Example: an item at x 10, width 20, y 50, height 10,
     * against the rectangle 0..100 by 0..55. The left edge 10 is inside and the top 50 is inside,
     * so the result is true. An edge lying exactly on a border does not count.
     */
    private static boolean overlaps(Widget widget, int i, int j, int k, int l) {
        int i1 = widget.getX() + widget.getWidth();
        int j1 = widget.getY() + widget.getHeight();
        if(widget.getX() > i && widget.getX() < k) {
            if(widget.getY() > j && widget.getY() < l)
                return true;
            if(j1 > j && j1 < l)
                return true;
        }
        if(i1 > i && i1 < k) {
            if(widget.getY() > j && widget.getY() < l)
                return true;
            if(j1 > j && j1 < l)
                return true;
        }
        return false;
    }

    private static boolean isInRect(Widget widget, RectArea bounds2) {
        int i = bounds2.left;
        int j = bounds2.top;
        int k = bounds2.right;
        return overlaps(widget, i, j, k, bounds2.bottom);
    }

    public final Widget getFocusedItem() {
        if(selectedIndex == -1)
            return null;
        else
            return (Widget)items.elementAt(selectedIndex);
    }

    /**
     * Turns the focused item's kind into an action code for controller.onScroll: OutlineRegion 2,
     * LinkButton 3, ComboBox 5, any other ScreenHandle 4. Other kinds, and no focus at all, send
     * nothing.
     */
    public final void onActivate() {
        int action = -1;
        NamedValueSource namedvaluesource;
        if((namedvaluesource = getListener()) != null) {
            if(namedvaluesource instanceof OutlineRegion) {
                action = 2;
            } else if(namedvaluesource instanceof LinkButton) {
                action = 3;
            } else if(namedvaluesource instanceof ScreenHandle) {
                // ComboBox is tested inside the ScreenHandle branch, so it gets 5 only as a
                // ScreenHandle. All other ScreenHandles get 4.
                if(namedvaluesource instanceof ComboBox)
                    action = 5;
                else
                    action = 4;
            }
            if(action != -1)
                controller.onScroll(action);
            return;
        } else {
            return;
        }
    }

    /**
     * Selects the first item under the pointer and scrolls it into view. The height of bounds2 is
     * the view height.
     */
    public final void pressItem(int i, int j, RectArea bounds2) {
        int i1;
        lastPointerY = j;
        // Turns the view y into a content y. For example, with scrollOffset -40, a tap at y 100
        // hits content y 140.
        j -= scrollOffset;
        i1 = bounds2.bottom - bounds2.top;
        int k = 0;
        do {
            if(k < items.size()) {
                Widget widget = (Widget)items.elementAt(k);
                if(widget.contains(i, j)) {
                    scrollTo(widget, i1);
                    selectItem((NamedValueSource)widget);
                    return;
                }
            } else {
                return;
            }
            k++;
        } while(true);
    }

    /**
     * When the pointer moves down, scrollBy moves the content down and stops at offset 0. When it
     * moves up, smoothScroll moves the content up within the content limit. For example, last y
     * 100 and new y 130 gives scrollBy(30).
     */
    public final void dragBy(int i, RectArea bounds2) {
        if(i > lastPointerY) {
            scrollBy(Math.abs(i - lastPointerY));
        } else {
            int j = bounds2.bottom - bounds2.top;
            smoothScroll(Math.abs(i - lastPointerY), j);
        }
        lastPointerY = i;
    }

    // Moves the focus to the item on the next row that is horizontally closest to the current one.
    public final void moveFocusForward(RectArea bounds2) {
        Widget current = (Widget)getListener();
        int i = bounds2.bottom - bounds2.top;
        if(current != null) {
            Widget nextRow = null;
            // Walks forward from the current item to the first item with a larger y. That item
            // starts the next row.
            int l = items.indexOf(current) + 1;
            int size = items.size();
            for(; l < size; l++) {
                if(((Widget)items.elementAt(l)).y > current.y) {
                    nextRow = (Widget)items.elementAt(l);
                    break;
                }
            }
            Widget target;
            if(nextRow != null) {
                Widget best = nextRow;
                int rowY = nextRow.getY();
                int distance = Math.abs(nextRow.getX() - current.getX());
                // Goes through the rest of that row while the horizontal distance to the current
                // item keeps shrinking, and stops at the first item that is no closer. Example:
                // the current item is at x 50 and the row holds x 0, 40, 80. The distances are 50,
                // 10 and 30, so the item at x 40 is chosen.
                l++;
                Widget candidate;
                for(; l < size && (candidate = (Widget)items.elementAt(l)).getY() <= rowY; l++) {
                    int candidateDistance = Math.abs(candidate.getX() - current.getX());
                    if(distance <= candidateDistance)
                        break;
                    distance = candidateDistance;
                    best = candidate;
                }
                target = best;
            } else {
                target = null;
            }
            if(target != null) {
                // If the target is outside the view, the content first moves up by 20. The target
                // is selected only if that brings it into view, so a distant target may take
                // several presses to reach.
                if(!isOnScreen(target, bounds2))
                    smoothScroll(20, i);
                if(isOnScreen(target, bounds2)) {
                    selectItem((NamedValueSource)target);
                    scrollTo(target, i);
                }
                return;
            }
        } else {
            NamedValueSource found;
            // With no focus, the first item inside the view gets the focus.
            if((found = findFirstAt(bounds2)) != null && selectItem(found)) {
                scrollTo((Widget)found, i);
                return;
            }
        }
        // When nothing can be focused, the content scrolls up by 20 instead.
        smoothScroll(20, i);
    }

    // Moves the focus to the item on the previous row that is horizontally closest to the current one.
    public final void moveFocusBackward(RectArea bounds2) {
        Widget current = (Widget)getListener();
        int i = bounds2.bottom - bounds2.top;
        if(current != null) {
            Widget previousRow = null;
            int l;
            // Walks back to the first earlier item with a smaller y. Because items are in row
            // order, that is the last item of the previous row.
            for(l = items.indexOf(current) - 1; l >= 0; l--) {
                if(((Widget)items.elementAt(l)).y < current.y) {
                    previousRow = (Widget)items.elementAt(l);
                    break;
                }
            }
            Widget target;
            if(previousRow != null) {
                Widget best = previousRow;
                int rowY = previousRow.getY();
                int distance = Math.abs(previousRow.getX() - current.getX());
                l--;
                Widget candidate;
                // Keeps going back through that row while items get closer in x, as in
                // moveFocusForward.
                for(; l >= 0 && (candidate = (Widget)items.elementAt(l)).getY() >= rowY; l--) {
                    int candidateDistance = Math.abs(candidate.getX() - current.getX());
                    if(distance <= candidateDistance)
                        break;
                    distance = candidateDistance;
                    best = candidate;
                }
                target = best;
            } else {
                target = null;
            }
            if(target != null) {
                // Moves the content down by 20 with scrollBy, which never goes past offset 0,
                // before checking visibility again.
                if(!isOnScreen(target, bounds2))
                    scrollBy(20);
                if(isOnScreen(target, bounds2)) {
                    selectItem((NamedValueSource)target);
                    scrollTo(target, i);
                }
                return;
            }
        } else {
            NamedValueSource found;
            // With no focus, the last item inside the view gets the focus.
            if((found = findLastAt(bounds2)) != null && selectItem(found)) {
                scrollTo((Widget)found, i);
                return;
            }
        }
        scrollBy(20);
    }

    /**
     * If the focused item has scrolled out of view, the focus jumps to the last visible item.
     * Otherwise the item before it is selected and scrolled into view when it overlaps the view.
     * If not, the content moves down by 20.
     */
    public final void stepPrevious(RectArea bounds2) {
        Widget widget = (Widget)getListener();
        Widget widget1 = selectedIndex - 1 < 0 ? null : (Widget)items.elementAt(selectedIndex - 1);
        int i = bounds2.bottom - bounds2.top;
        Object obj;
        if(widget != null && !isOnScreen(widget, bounds2) && (obj = findLastAt(bounds2)) != null && selectItem(((NamedValueSource) (obj)))) {
            scrollTo(((Widget) (obj)), i);
            return;
        }
        // Both branches select the neighbour whenever it is on screen, so the computed gap does
        // not change which item is chosen.
        if(widget1 != null) {
            int gap;
            if((gap = widget.getY() - (widget1.getY() + widget1.getHeight())) < i / 2 && isOnScreen(widget1, bounds2)) {
                selectPrevious();
                scrollTo(widget1, i);
            } else {
                if(isOnScreen(widget1, bounds2)) {
                    selectPrevious();
                    scrollTo(widget1, i);
                    return;
                }
                scrollBy(20);
            }
        } else {
            scrollBy(20);
        }
    }

    /**
     * Mirrors stepPrevious with the next index and findFirstAt. When the neighbour is off screen,
     * the content moves up by 20 with smoothScroll.
     */
    public final void stepNext(RectArea bounds2) {
        Widget widget = (Widget)getListener();
        Widget widget1 = widget != null && selectedIndex + 1 < items.size() ? (Widget)items.elementAt(selectedIndex + 1) : null;
        int i = bounds2.bottom - bounds2.top;
        Object obj;
        if(widget != null && !isOnScreen(widget, bounds2) && (obj = findFirstAt(bounds2)) != null && selectItem(((NamedValueSource) (obj)))) {
            scrollTo(((Widget) (obj)), i);
            return;
        }
        if(widget1 != null) {
            int gap;
            if((gap = widget1.getY() + widget1.getHeight() - widget.getY()) < i / 2 && isOnScreen(widget1, bounds2)) {
                selectNext();
                scrollTo(widget1, i);
            } else {
                if(isOnScreen(widget1, bounds2)) {
                    selectNext();
                    scrollTo(widget1, i);
                    return;
                }
                smoothScroll(20, i);
            }
        } else {
            smoothScroll(20, i);
        }
    }

    private static boolean isOnScreen(Widget widget, RectArea bounds2) {
        return overlaps(widget, bounds2.left, bounds2.top, bounds2.right, bounds2.bottom);
    }

    /**
     * Changes scrollOffset by the least amount that shows the widget in a view of height i, then
     * reports the widget's kind. A null widget reports -1 to the controller instead.
     */
    public final void scrollTo(Widget widget, int i) {
        if(widget == null) {
            controller.onSelect(-1);
            return;
        }
        int j = 0;
        int k;
        // k is the widget's top in view coordinates. Below the view: with i 200, y 250, offset 0
        // and height 30, the shift is -(250-200+30) = -80, which puts the bottom at 200. Above the
        // view, the shift -k moves the top to 0. If only the bottom sticks out, the content moves
        // up by the overflow. For example, k 180 and height 30 give -10.
        if((k = widget.getY() + scrollOffset) >= i) {
            j = -(k - i + widget.getHeight());
        } else if(k < 0) {
            j = -k;
        } else if(k + widget.getHeight() >= i)
            j = -((k + widget.getHeight()) - i);
        scrollOffset += j;
        updateFlags((NamedValueSource)widget);
    }

    /**
     * i is the step and j the view height. The content may move between plus and minus
     * (getHeight() - j). For example, height 500 and view 200 give a limit of 300, so an offset of
     * -290 moved by 20 stops at -300.
     */
    private void smoothScroll(int i, int j) {
        int k = scrollOffset - i;
        // When the content is shorter than the view, the limit is negative and nothing scrolls.
        if((j = getHeight() - j) < 0) {
            return;
        }
        if(Math.abs(k) > j) {
            if(k > 0) {
                scrollOffset = j;
                return;
            }
            scrollOffset = -j;
        } else {
            scrollOffset = k;
            return;
        }
    }

    /**
     * Never lets the offset go above 0, so the top of the content stays at or above the top of the
     * view. For example, -10 plus 20 gives 0.
     */
    private void scrollBy(int i) {
        int j;
        if((j = scrollOffset + i) > 0)
            j = 0;
        scrollOffset = j;
    }

    /**
     * A negative delta moves the content down with scrollBy. A positive delta moves it up with
     * smoothScroll, using j as the view height. Zero does nothing.
     */
    public final void scrollFromDelta(int i, int j) {
        if(i < 0) {
            scrollBy(-i);
            return;
        }
        if(i > 0)
            smoothScroll(i, j);
    }

    /**
     * Adds the element to listeners, which reset empties.
     */
    public final void addListener(ImageElement imageelement) {
        listeners.addElement(imageelement);
    }

    /**
     * Runs on the refresh thread. wait gives up this object's monitor, so refresh, which is also
     * synchronized, can get in and interrupt it.
     */
    public final synchronized void run() {
        try {
            // The delay is turned from seconds into milliseconds. An interrupt from refresh lands
            // in the catch and returns without navigating.
            wait(refreshDelay * 1000L);
            PageNavigator pagenavigator;
            if((pagenavigator = PageNavigator.getInstance()) != null) {
                pagenavigator.navigate(refreshUrl, true, false);
                return;
            }
        }
        catch(InterruptedException ex) {
            return;
        }
    }

    /**
     * Cancels a pending timed refresh and drops the thread reference so a new one can be
     * scheduled.
     */
    public final synchronized void refresh() {
        if(refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    // Reports the kind of the focused item to the controller as a flag set.
    private synchronized void updateFlags(NamedValueSource namedvaluesource) {
        // Together the four masks clear the low three bits: -3 clears 2, -5 clears 4, -6 clears 4
        // and 1, and -4 clears 2 and 1. Only the values 2, 3, 4 and 5 are ever ORed in, so the
        // field returns to 0 before the new kind is added.
        itemFlags &= -3;
        itemFlags &= -5;
        itemFlags &= -6;
        itemFlags &= -4;
        // TextButton, CheckBoxItem and other ScreenHandles all give 4, and ComboBox gives 5. These
        // match the action codes in onActivate.
        if(namedvaluesource instanceof OutlineRegion)
            itemFlags |= 2;
        else
        if(namedvaluesource instanceof ScreenHandle) {
            if(namedvaluesource instanceof TextButton)
                itemFlags |= 4;
            else
            if(namedvaluesource instanceof ComboBox)
                itemFlags |= 5;
            else
            if(namedvaluesource instanceof CheckBoxItem)
                itemFlags |= 4;
            else
                itemFlags |= 4;
        } else
        if(namedvaluesource instanceof LinkButton)
            itemFlags |= 3;
        // An item of none of these kinds reports 0.
        controller.onSelect(itemFlags);
    }

    /**
     * The view got a new size: the page is laid out again for the new width.
     */
    public final void onSizeChanged(int width, int height) {
        maxX = width;
        attachAll();
    }

    public final void setBounds(int i, int j, int k, int l) {
        super.setBounds(i, j, k, l);
        maxX = k;
    }
}
