/*
 * Full-screen canvas that hosts one ItemContainer and styles it from a WidgetModel. onStart
 * applies the current item and lays out the container only while its guard flag is clear, then
 * registers this screen in Styles.localizedStrings and shows the container; onStop undoes the
 * registration and hides the container. paint draws the menu bar background over the whole canvas
 * and then the container, centered vertically when the item asks for it. Key presses go to the
 * container, and a handled key requests a repaint unless a paint is in progress.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends AppCanvas {
    /** Mark state shared by the screens, flipped by MainController.toggleMark. */
    static boolean markState;
    private StyleBackground menuBar;
    private FormScreen currentStyle;
    protected WidgetModel currentItem;
    protected ItemContainer canvasView;
    /**
     * True when both 0x30 bits of the current item's id are set; paintContent then centers content
     * that fits on screen.
     */
    private boolean centerVertically;
    /**
     * Set once onStart has applied the item and cursor position; sizeChanged clears it so the next
     * onStart redoes that layout.
     */
    private boolean suspended;
    /**
     * True only while paint runs, so handleKeyPress can skip asking for a repaint from inside a
     * paint.
     */
    private boolean painting;

    public BaseScreen(TitleBar widget, WidgetModel item, boolean flag) {
        super.setFullScreen(true);
        setAlertMessage(widget);
        // The container is owned by this screen from the start; onStart sets the owner again
        // whenever it lays out.
        canvasView = new ItemContainer(true);
        canvasView.owner = this;
        currentItem = item;
        new NoOpCommandListener(this);
    }

    public final void onStart() {
        try {
            if (!suspended) {
                BaseScreen screen = this;
                // setCurrentItem dereferences its argument, so a null item is skipped here rather
                // than passed on.
                if (currentItem != null) {
                    screen.setCurrentItem(screen.currentItem);
                }
                if (screen.canvasView != null) {
                    screen.canvasView.owner = screen;
                    ItemContainer panel = screen.canvasView;
                    BaseScreen screen2 = screen;
                    // Layout uses the full height of the shared canvas, the same kind of value
                    // sizeChanged passes on a resize.
                    panel.setCursorPos(0, AppCanvas.canvas.getScreenHeight());
                }
                screen.suspended = true;
            }
            // onStop clears this registration only while this screen is still the one registered.
            Styles.localizedStrings = this;
            UiComponent[] components = new UiComponent[0];
            for (int i = 0; i < components.length; i++) {
                UiComponent component;
                (component = components[i]).owner = this;
                component.onShow();
            }
            if (canvasView != null) {
                canvasView.onShow();
            }
            super.setFullScreen(true);
            return;
        } catch (Exception e) {
            return;
        }
    }

    protected final void onStop() {
        if (Styles.localizedStrings == this) {
            Styles.localizedStrings = null;
        }
        UiComponent[] components = new UiComponent[0];
        for (int i = 0; i < components.length; i++) {
            UiComponent component;
            (component = components[i]).onHide();
        }
        if (canvasView != null) {
            canvasView.onHide();
        }
    }

    /**
     * Takes the menu bar background and style from the item and restyles the container; the item
     * must not be null. Example: id 0x35 masks to 0x30 and centers, id 0x20 masks to 0x20 and does
     * not.
     */
    public final void setCurrentItem(WidgetModel item) {
        currentItem = item;
        menuBar = item.listener;
        currentStyle = item.handler;
        if (canvasView != null) {
            canvasView.applyStyle(item, true);
        }
        centerVertically = (item.id & 0x30) == 48;
    }

    public final void paint(Graphics graphics) {
        int width = CanvasHelper.getInstance().getWidth();
        int height = CanvasHelper.getInstance().getHeight();
        // painting brackets the whole draw, so a key handled during it does not queue another
        // repaint.
        painting = true;
        if (menuBar != null) {
            menuBar.paint(0, 0, width, height, graphics);
        }
        graphics.setClip(0, 0, width, height);
        graphics.translate(0, 0);
        paintContent(graphics);
        graphics.translate(0, 0);
        graphics.setClip(0, 0, width, height);
        painting = false;
    }

    public void paintContent(Graphics graphics) {
        int width = CanvasHelper.getInstance().getWidth();
        int height = CanvasHelper.getInstance().getHeight();
        int top = 0;
        int contentHeight = canvasView.getPreferredHeight(width, width);
        int screenHeight = height;
        // Example: screen height 320 and content height 200 give top 60; content of height 400
        // stays at top 0 even with centering on.
        if (contentHeight <= screenHeight && centerVertically) {
            top = (screenHeight - contentHeight) / 2;
        }
        canvasView.paint(0, top, 0, width, graphics);
    }

    protected final void handleKeyPress(int keyCode) {
        boolean handled;
        // The key code and its game action go to handlePointer, which forwards both to the
        // container; only a true result leads to a repaint.
        if (handled = handlePointer(keyCode, AppCanvas.canvas.getGameAction(keyCode))) {
            BaseScreen screen = this;
            // skip the repaint request while painting
            if (painting) {
                return;
            }
            screen.repaintScreen();
        }
    }

    protected final void keyPressed(int keyCode) {
        handleKeyPress(keyCode);
    }

    public boolean handlePointer(int x, int y) {
        return canvasView.handleKey(x, y);
    }

    public final int getHeight() {
        return CanvasHelper.getInstance().getHeight();
    }

    public final void setVisible(boolean visible) {
        repaintScreen();
    }

    public void sizeChanged(int width, int height) {
        if (canvasView != null) {
            canvasView.setCursorPos(0, height);
        }
        // Clearing the guard makes the next onStart re-apply the item and cursor; the alert
        // message is then set again with its current value.
        suspended = false;
        BaseScreen screen = this;
        setAlertMessage(alertMessage);
    }

    /**
     * Removes the first child equal to the component, found by a linear search over the
     * container's item list; null throws IllegalArgumentException and a component not found
     * changes nothing.
     */
    public final void removeComponent(UiComponent component) {
        Collector children = canvasView.items;
        UiComponent target = component;
        Collector list = children;
        if (target == null) {
            throw new IllegalArgumentException("ArrayList cannot contain a null element.");
        }
        int index = 0;
        int found;
        while (true) {
            if (index >= list.size) {
                found = -1;
                break;
            }
            Object item;
            if ((item = list.items[index]).equals(target)) {
                found = index;
                break;
            }
            index++;
        }
        int foundIndex = found;
        if (found != -1) {
            canvasView.removeAt(foundIndex, component);
            return;
        }
    }
}
