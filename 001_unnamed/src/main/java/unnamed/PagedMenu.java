/*
 * Abstract paged list screen in which subclasses supply the rows, the chosen row's label and a row
 * count. This class adds previous and next rows from the resource table and moves offset by
 * pageSize when one of them is chosen. If next is chosen on the last loaded page and more results
 * exist, it asks the context for more and hands control to the navigator.
 */
package unnamed;

public abstract class PagedMenu extends BaseScreen4 {
    private static final String prevKey = PagedMenu.resources.get((short) 55);
    private static final String nextKey = PagedMenu.resources.get((short) 56);
    protected int pageSize;
    protected int offset;
    protected int itemCount;
    protected int total;
    protected int startOffset;
    protected String headerAbove;
    protected String headerBelow;
    protected int lastSelected;
    protected int highlightIndex;
    protected boolean done;
    private boolean dirty;
    protected int visibleEnd;

    protected PagedMenu() {
        pageSize = 10;
        offset = 0;
        itemCount = 0;
        total = 0;
        startOffset = 0;
        lastSelected = -1;
        highlightIndex = -1;
    }

    /**
     * The previous row comes before the subclass rows and the next row after them. Each appears
     * only when offset is above zero or total extends past offset plus pageSize, respectively.
     */
    protected final void updatePage() {
        refresh();
        dirty = false;
        if (offset > 0) {
            showMessage(prevKey);
        }
        reload();
        if (offset + pageSize < total) {
            showMessage(nextKey);
        }
    }

    protected abstract void reload();

    protected boolean handleKey() {
        visibleEnd = offset + pageSize;
        String s = getLabel();
        if (visibleEnd > itemCount) {
            visibleEnd = itemCount;
        }
        if (prevKey.equals(s)) {
            offset -= pageSize;
            updatePage();
        } else if (nextKey.equals(s)) {
            // Example: pageSize 10, itemCount 20 and offset 10 give a visibleEnd of 20, which
            // equals 20 − 0. With total 35, more results are requested instead of paging.
            if ((itemCount - itemCount % pageSize == visibleEnd) && total > itemCount) {
                context.setMode(2);
                context.setSearchLimit(20);
                scrollDown();
                done = true;
                navigator.handleAction(13, true);
            } else if (itemCount > visibleEnd) {
                offset += pageSize;
                updatePage();
            }
        } else {
            return false;
        }
        return true;
    }

    protected void scrollDown() {
        offset += pageSize;
    }

    protected final boolean hasSelection() {
        return true;
    }

    protected final int getItemIndex() {
        int n = getCount();
        // Example: offset 10, row 3, and lastSelected and highlightIndex both −1. Neither
        // adjustment applies, so the result is 3 + 9 = 12.
        if (n > highlightIndex && highlightIndex > lastSelected && highlightIndex > offset) {
            n -= 2;
        } else if (n > lastSelected && n < highlightIndex && lastSelected >= 0 && lastSelected >= offset) {
            n--;
        }
        if (offset > 0) {
            n += offset - 1;
        }
        return n;
    }

    protected abstract String getLabel();

    protected abstract int getCount();

    protected abstract void refresh();

    protected abstract void showMessage(String string);

    protected abstract void showWarning(String string);
}
