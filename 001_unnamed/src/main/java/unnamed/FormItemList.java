package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The list of items shown by a CommandMenu2: items are stacked top to bottom across the width of
 * the canvas, one focusable item is selected, and the commands of the selected item are mirrored
 * into the owning screen's commands (commandSet) so that the soft keys offer them. The list
 * scrolls to keep the selected item in view.
 */
public class FormItemList {
    /**
     * The screen that shows this list; it takes the commands of the selected item.
     */
    public final AppCanvas commandSet;
    /**
     * Repainted when an item asks for it.
     */
    public final AppCanvas refresher;
    /**
     * Style of the owning screen, lent to items that have none.
     */
    public final WidgetModel defaultStyle;
    public WidgetModel callback;
    public WidgetModel activeModel;
    public KeyHandler itemListener;
    public ItemHandler itemHandler;
    /**
     * Told when an item's content changed (Item.requestRepaint); set by CommandMenu2.setListener and by DialogPage.
     */
    public Updatable listener;

    public final Vector items = new Vector();
    /**
     * Index of the selected item, -1 while none is.
     */
    public int selectedIndex = -1;
    /**
     * While true, adding or inserting items neither lays them out nor moves the selection.
     */
    public boolean layoutLocked;
    /**
     * The heights of the items at the last layout, null when a layout is due.
     */
    public int[] cache;
    /**
     * Set when an item changed in a way that needs a new layout.
     */
    public boolean dirty;
    private int scrollOffset;

    public FormItemList(CommandMenu2 owner, WidgetModel overlay) {
        this.commandSet = owner;
        this.refresher = owner;
        this.defaultStyle = overlay;
    }

    /**
     * Repaints the current screen.
     */
    public static void requestRepaint() {
        AppCanvas.canvas.repaint();
    }

    public final int getItemCount() {
        return items.size();
    }

    public final Item getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return (Item) items.elementAt(index);
    }

    /**
     * The width the items are laid out in.
     */
    public final int getIndex() {
        return AppCanvas.canvas.getScreenWidth();
    }

    /**
     * Appends the item; with layout true the list is laid out and repainted at once and the first
     * focusable item gets selected.
     */
    public final void addItem(Item item, boolean layout) {
        item.setContainer(this);
        items.addElement(item);
        cache = null;
        if (layout && !layoutLocked) {
            updateLayout();
            if (selectedIndex < 0) {
                setSelection(0, 1);
            }
            requestRepaint();
        }
    }

    /**
     * Removes the item, moving the selection to the next focusable item when it was selected.
     */
    public final void setSelected(Item item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        boolean wasSelected = index == selectedIndex;
        if (wasSelected) {
            mirrorCommands(item, false);
            selectedIndex = -1;
        } else if (index < selectedIndex) {
            selectedIndex--;
        }
        items.removeElementAt(index);
        item.setContainer(null);
        cache = null;
        updateLayout();
        if (wasSelected) {
            setSelection(index < items.size() ? index : items.size() - 1, 1);
        }
        requestRepaint();
    }

    /**
     * Selects the first focusable item from index on in the given direction (1 down, -1 up).
     */
    public final void setSelection(int index, int direction) {
        int step = direction < 0 ? -1 : 1;
        for (int i = index; i >= 0 && i < items.size(); i += step) {
            Item item = (Item) items.elementAt(i);
            if (item.focusable && !item.hidden && item.enabled) {
                select(i);
                return;
            }
        }
    }

    /**
     * Moves the selection to the item at index.
     */
    public final void handleUp(int index) {
        if (index >= 0 && index < items.size()) {
            select(index);
            requestRepaint();
        }
    }

    /**
     * Fires the item at index as FIRE would.
     */
    public final void handleDown(int index) {
        Item item = getItem(index);
        if (item != null) {
            select(index);
            item.handleKey(AppCanvas.getSoftKeyCode(0));
        }
    }

    public final void swapItems(int first, int second) {
        Object a = items.elementAt(first);
        items.setElementAt(items.elementAt(second), first);
        items.setElementAt(a, second);
        if (selectedIndex == first) {
            selectedIndex = second;
        } else if (selectedIndex == second) {
            selectedIndex = first;
        }
        rebuild();
    }

    /**
     * Moves the item at from to the place to.
     */
    public final void reorderItems(int from, int to) {
        Object item = items.elementAt(from);
        Object selected = selectedIndex >= 0 ? items.elementAt(selectedIndex) : null;
        items.removeElementAt(from);
        items.insertElementAt(item, to);
        if (selected != null) {
            selectedIndex = items.indexOf(selected);
        }
        rebuild();
    }

    /**
     * Scrolls so that the rows from top to bottom are in view.
     */
    public final void setItemBounds(int top, int bottom) {
        int height = AppCanvas.canvas.getScreenHeight();
        if (top < scrollOffset) {
            scrollOffset = top;
        } else if (bottom > scrollOffset + height) {
            scrollOffset = bottom - height;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    /**
     * Lays the list out again and repaints it.
     */
    public final void rebuild() {
        cache = null;
        updateLayout();
        requestRepaint();
    }

    /**
     * Lays the list out again when an item has marked it dirty.
     */
    public final void refreshIfDirty() {
        if (dirty) {
            dirty = false;
            rebuild();
        }
    }

    /**
     * Places the items below each other and keeps the selected one in view.
     */
    public final void updateLayout() {
        int width = getIndex();
        int count = items.size();
        if (cache == null || cache.length != count) {
            cache = new int[count];
        }
        int y = 0;
        for (int i = 0; i < count; i++) {
            Item item = (Item) items.elementAt(i);
            item.setPosition(0, y);
            cache[i] = item.hidden ? 0 : item.getHeight(width);
            y += cache[i];
        }
        if (selectedIndex >= 0 && selectedIndex < count) {
            Item item = (Item) items.elementAt(selectedIndex);
            setItemBounds(item.y, item.y + cache[selectedIndex]);
        }
    }

    public final void paint(Graphics g) {
        if (cache == null || cache.length != items.size()) {
            updateLayout();
        }
        int width = getIndex();
        g.translate(0, -scrollOffset);
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (!item.hidden) {
                item.render(g, width, i == selectedIndex);
            }
        }
        g.translate(0, scrollOffset);
    }

    /**
     * Gives the key to the selected item; UP and DOWN it does not take move the selection to the
     * previous or next focusable item.
     */
    public final boolean handleKey(int keyCode) {
        Item item = getItem(selectedIndex);
        if (item != null && item.handleKey(keyCode)) {
            requestRepaint();
            return true;
        }
        int action = AppCanvas.canvas.getGameAction(keyCode);
        int before = selectedIndex;
        if (action == Canvas.DOWN) {
            setSelection(selectedIndex + 1, 1);
        } else if (action == Canvas.UP) {
            setSelection(selectedIndex - 1, -1);
        }
        if (before != selectedIndex) {
            requestRepaint();
            return true;
        }
        return false;
    }

    /**
     * Selects the item under the point (in list coordinates once scrolled) and hands it the
     * release.
     */
    public final boolean pointerReleased(int x, int y) {
        y += scrollOffset;
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            if (!item.hidden && item.containsPoint(x, y)) {
                if (item.focusable) {
                    select(i);
                }
                item.pointerReleased(x, y);
                requestRepaint();
                return true;
            }
        }
        return false;
    }

    private void select(int index) {
        if (index == selectedIndex) {
            return;
        }
        Item old = getItem(selectedIndex);
        if (old != null) {
            mirrorCommands(old, false);
        }
        selectedIndex = index;
        Item item = getItem(index);
        if (item != null) {
            mirrorCommands(item, true);
            if (cache != null && index < cache.length) {
                setItemBounds(item.y, item.y + cache[index]);
            }
        }
        if (commandSet != null) {
            commandSet.clearCommands();
        }
    }

    /**
     * Runs the default command of the selected item, else the screen's default command, as FIRE
     * on the item would.
     */
    public final void executeCommand() {
        Item item = getItem(selectedIndex);
        Command command = item != null ? item.getDefaultCommand() : null;
        if (command == null && commandSet != null) {
            command = commandSet.getDefaultCommand();
        }
        if (command != null) {
            CommandDispatcher.getInstance().dispatch(command);
        }
    }

    /**
     * Adds the item's commands to the screen or takes them off again.
     */
    private void mirrorCommands(Item item, boolean add) {
        if (commandSet == null) {
            return;
        }
        if (item.commands != null) {
            for (int i = 0; i < item.commands.size(); i++) {
                Command command = (Command) item.commands.elementAt(i);
                if (add) {
                    commandSet.addCommand(command);
                } else {
                    commandSet.removeCommand(command);
                }
            }
        }
        Command command = item.getDefaultCommand();
        if (command != null) {
            if (add) {
                commandSet.setCommandEnabled(command, true);
            } else {
                commandSet.removeCommand(command);
            }
        }
    }

    /**
     * Takes every item but keep off the list, so that keep is shown alone again (EditorScreen,
     * after the choice list it put below its page).
     */
    public final void clearStack(Item keep) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = (Item) items.elementAt(i);
            if (item != keep) {
                setSelected(item);
            }
        }
    }
}
