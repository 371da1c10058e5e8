package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class MasterCanvas extends GameCanvas {

    // Listeners notified of size changes.
    private Vector widgets = new Vector();
    // Storage for popups.
    public PopupStack popups;
    // Softkey display and control.
    ListScreenApi softKeys;
    TimerTask timerTask;
    // The currently active canvas.
    public AppCanvas currentScreen;
    // Flag indicating whether the device is in portrait mode.
    boolean portrait;
    public Drawable dialog;

    /**
     * Creates a full screen master canvas.
     */
    protected MasterCanvas() {
        super(false);
        setFullScreenMode(true);
        updatePortrait(super.getWidth(), super.getHeight());
        CanvasHelper.getInstance().setFullScreen(portrait);
        addWidget(CanvasHelper.getInstance(), true);
    }

    void setDialog(Drawable dialog) {
        this.dialog = dialog;
        repaint();
    }

    public abstract int getScreenWidth();

    public abstract int getScreenHeight();

    public final int getTopOffset() {
        return currentScreen != null && currentScreen.alertMessage != null
                ? currentScreen.alertMessage.getHeight() : 0;
    }

    final synchronized void setCurrentScreen(AppCanvas screen) {
        try {
            if (currentScreen != null) {
                currentScreen.onHide();
            }
            currentScreen = screen;
            // Check for missed resize events.
            if (getScreenHeight() != CanvasHelper.getInstance().getHeight()) {
                refreshSize();
            }
            // Update the soft keys to reflect the contents of the new screen.
            updateSoftKeys();
            currentScreen.checkResize();
            repaint();
        } catch (Throwable e) {
            System.out.println("MasterCanvasAbstract."
                    + "setCurrentCanvas() Error! " + e);
            e.printStackTrace();
        }
    }

    final synchronized void updateSoftKeys() {
        Vector commands = null;
        Command defaultCommand = null;
        // Provide commands from the screen.
        if (currentScreen != null) {
            commands = currentScreen.commandList;
            defaultCommand = currentScreen.primaryCommand;
        }
        // The popup supersedes the screen.
        if (popups != null) {
            FormBase peek = popups.peek(false);
            if (peek != null) {
                if (peek instanceof MenuItem) {
                    commands = ((MenuItem) peek).getCommands();
                    defaultCommand = ((MenuItem) peek).getDefaultCommand();
                }
            }
        }
        // If the soft keys have been initialized, update them.
        if (softKeys != null) {
            softKeys.setCommands(commands, defaultCommand, true);
        }
    }

    /**
     * Updates the orientation and layout state and notifies the listeners
     * and the current screen of the new size.
     */
    protected void sizeChanged(int width, int height) {
        try {
            // Reset the clip to the new size.
            Graphics c = getGraphics2();
            if (c != null) {
                c.setClip(0, 0, width, height);
            }
            // Update the orientation.
            updatePortrait(width, height);
            CanvasHelper.getInstance().setOffset(0);
            CanvasHelper.getInstance().setOffset(getTopOffset());
            CanvasHelper.getInstance().setEnabled(hasPopup());
            // Called for its effect on the soft key blocking state.
            isPaintDeferred();
            CanvasHelper.getInstance().setInverted(isSoftKeyActive());
            int currentWidth = getScreenWidth();
            int currentHeight = getScreenHeight();
            // Notify listeners of size change.
            if (widgets != null) {
                for (int i = 0; i < widgets.size(); i++) {
                    ValueListener h = (ValueListener) widgets.elementAt(i);
                    if (h != null) {
                        h.onValueChanged(currentWidth, currentHeight);
                    }
                }
            }
            if (currentScreen != null) {
                currentScreen.setSize(currentWidth, currentHeight);
            }
            repaint();
        } catch (Throwable e) {
            System.out.println("MasterCanvasAbstract.sizeChanged() Error! " + e);
            e.printStackTrace();
        }
    }

    /**
     * Records whether the screen is in portrait orientation.
     */
    private void updatePortrait(final int width, final int height) {
        portrait = height >= width;
        CanvasHelper.getInstance().setFullScreen(portrait);
    }

    /**
     * Re-applies the current size of the canvas.
     */
    public final void refreshSize() {
        sizeChanged(super.getWidth(), super.getHeight());
    }

    /**
     * Resumes the current screen.
     */
    protected void showNotify() {
        try {
            currentScreen.checkResize();
        } catch (Throwable e) {
            System.out.println("MasterCanvasAbstract."
                    + "showNotify() Error! " + e);
            e.printStackTrace();
        }
    }

    /**
     * Hides the current screen.
     */
    protected void hideNotify() {
        try {
            currentScreen.onHide();
        } catch (Throwable e) {
            System.out.println("MasterCanvasAbstract."
                    + "hideNotify() Error! " + e);
            e.printStackTrace();
        }
    }

    /**
     * Sends touch screen pointer events to the appropriate visible view.
     */
    protected void pointerPressed(int x, int y) {
        boolean handled = softKeys.hitTest(x, y);
        // The popup gets the event if the soft keys did not take it.
        if (!handled && popups != null) {
            FormBase peek = popups.peek(false);
            if (peek != null) {
                handled = peek.acceptPointerPress(x, y);
            }
        }
        if (!handled) {
            currentScreen.pointerPressed(x, y - getTopOffset());
        }
        repaint();
    }
    
    protected void pointerDragged(int x, int y) {
        boolean handled = softKeys.pointerDragged(x, y);
        if (!handled && popups != null) {
            FormBase peek = popups.peek(false);
            if (peek != null) {
                handled = peek.acceptPointerDrag(x, y);
            }
        }
        if (!handled) {
            currentScreen.pointerDragged(x, y - getTopOffset());
        }
        repaint();
    }

    protected void pointerReleased(int x, int y) {
        boolean handled = softKeys.pointerReleased(x, y);
        if (!handled && popups != null) {
            FormBase peek = popups.peek(false);
            if (peek != null) {
                handled = peek.acceptPointerRelease(x, y);
            }
        }
        if (!handled) {
            currentScreen.pointerReleased(x, y - getTopOffset());
        }
        repaint();
    }

    /**
     * Key events are dispatched to the currently active view.
     */
    protected void keyPressed(int keyCode) {
        try {
            boolean r = softKeys.handleKey(keyCode);
            if (!r && popups != null) {
                FormBase peek = popups.peek(false);
                if (peek != null) {
                    r = peek.acceptKeyPress(keyCode);
                }
            }
            if (!r) {
                currentScreen.keyPressed(keyCode);
            }
        } catch (Throwable e) {
            System.out.println("MasterCanvasAbstract.keyPressed() Error! " + e);
            e.printStackTrace();
        }
    }

    /**
     * Key held down events.
     * @param keyCode key code.
     */
    protected void keyRepeated(int keyCode) {
        try {
            boolean r = softKeys.handleKeyIfOpen(keyCode);
            if (!r && popups != null) {
                FormBase peek = popups.peek(false);
                if (peek != null) {
                    r = peek.acceptKeyRelease(keyCode);
                }
            }
            if (!r) {
                currentScreen.keyRepeated(keyCode);
            }
        } catch (Throwable e) {
            System.out.println("MasterCanvasAbstract.keyRepeated() Error! " + e);
            e.printStackTrace();
        }
    }

    /**
     * Key release events. The current screen does not get them while a
     * popup is shown.
     * @param keyCode key code.
     */
    protected void keyReleased(int keyCode) {
        try {
            boolean r = softKeys.isOpen();
            if (popups != null) {
                FormBase peek = popups.peek(false);
                if (peek != null) {
                    r = true;
                }
            }
            if (!r) {
                currentScreen.keyReleased(keyCode);
            }
        } catch (Throwable e) {
            System.out.println("MasterCanvasAbstract."
                    + "keyReleased() Error! " + e);
            e.printStackTrace();
        }
    }

    /**
     * Screen updates are deferred until here.
     */
    public void flushGraphics() {
        try {
            Graphics c = getGraphics2();
            // Save and reset the clip for the duration of paint.
            int cx = c.getClipX();
            int cy = c.getClipY();
            int cw = c.getClipWidth();
            int ch = c.getClipHeight();
            c.setClip(0, 0, super.getWidth(), super.getHeight());
            // Soft keys are painted over the screen unless painting is deferred.
            if (softKeys != null && !isPaintDeferred()) {
                softKeys.paint(c);
            }
            super.flushGraphics();
            c.setClip(cx, cy, cw, ch);
        } catch (Throwable e) {
            System.out.println("MasterCanvasAbstract."
                    + "flushGraphics() Error! " + e);
            e.printStackTrace();
        }
    }

    /**
     * Flushes the given region, painting the soft keys over it.
     *
     * @param x The left border.
     * @param y The top border.
     * @param width The width of the region.
     * @param height The height of the region.
     */
    public void flushGraphics(int x, int y, int width, int height) {
        try {
            Graphics c = getGraphics2();
            // Save and reset the clip for the duration of paint.
            int cx = c.getClipX();
            int cy = c.getClipY();
            int cw = c.getClipWidth();
            int ch = c.getClipHeight();
            c.setClip(x, y, width, height);
            // Soft keys are painted over the screen unless painting is deferred.
            if (softKeys != null && !isPaintDeferred()) {
                softKeys.paint(c);
            }
            super.flushGraphics(x, y, width, height);
            c.setClip(cx, cy, cw, ch);
        } catch (Throwable e) {
            System.out.println("MasterCanvasAbstract."
                    + "flushGraphics(x, y, w, h) Error! " + e);
            e.printStackTrace();
        }
    }

    public final void addWidget(final ValueListener h,
            final boolean notify) {
        if (notify) {
            h.onValueChanged(getScreenWidth(), getScreenHeight());
        }
        widgets.addElement(h);
    }

    /**
     * Returns the graphics object of the canvas.
     */
    public abstract Graphics getGraphics2();

    public final boolean isSoftKeyActive() {
        return softKeys != null ? softKeys.isMenuOpen() : false;
    }

    public final boolean hasPopup() {
        if (popups != null) {
            final FormBase peek = popups.peek(false);
            return peek != null;
        }
        return false;
    }

    /**
     * Tells whether the soft keys should not be painted now.
     */
    public final boolean isPaintDeferred() {
        if (softKeys != null) {
            boolean ret = softKeys.isMenuOpen();
            if (ret && hasPopup()) {
                softKeys.hide(true);
                return false;
            }
            return ret;
        }
        return true;
    }
}
