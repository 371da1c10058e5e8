package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Base of every screen logic run by the ScreenManager. The statics set by init give every screen
 * the application, its strings, its stored settings and the screen manager. The manager creates
 * a screen per action id, caches it until it reports needsData, calls onEnter each time it comes
 * to the top, shows it only when canGoBack allows, and marks the screen's display items as
 * removed when it leaves.
 */
public abstract class BaseScreen4 extends CompletionListener implements Lifecycle {

    public static NavigationController context;

    public static StringTable resources;

    public static RmsStorage settings;

    public static ScreenManager navigator;

    public static boolean debugMode;

    /**
     * The value this screen hands to the screen manager when it is left.
     */
    protected int screenMode;

    /**
     * Set while the screen waits on something it started (a dialog, a request); cleared by the
     * task that ends the wait.
     */
    protected boolean dirty;

    /**
     * What this screen has put on the display.
     */
    protected DisplayItem[] items;

    public static void init(NavigationController app, StringTable strings, RmsStorage storage,
            ScreenManager manager) {
        context = app;
        resources = strings;
        settings = storage;
        navigator = manager;
    }

    public final int getLastAction() {
        return screenMode;
    }

    public final DisplayItem[] getItems() {
        return items;
    }

    /**
     * @return true when the screen must be created again on its next visit
     */
    public boolean needsData() {
        return false;
    }

    /**
     * @return whether the manager shows this screen when it comes to the top
     */
    public boolean canGoBack() {
        return true;
    }

    /**
     * Called each time the screen comes to the top.
     */
    public void onEnter() {
    }

    /**
     * Leaves this screen for the one the screen manager's history names.
     */
    protected void goBackAction() {
        navigator.handleAction(navigator.nextAction(), true);
    }

    /**
     * A dialog this screen waited on has completed, so the wait is over.
     */
    public void onComplete(FormBase form) {
        dirty = false;
    }

    /**
     * The watchdog of the default store ran out (ExpiringStore): the screen, when on top, is
     * entered again so it shows the current state.
     */
    public void onBegin() {
        if (navigator.isActive(this)) {
            onEnter();
        }
    }

    /**
     * The watchdog was cancelled before it ran out; the screen keeps its state.
     */
    public void onEnd() {
    }

    protected final void showDialog(FormBase dialog) {
        navigator.show(dialog);
    }

    /**
     * Puts this screen on the display; the screen manager calls it when it shows the screen.
     */
    public abstract void onDisplay(Display display);

    /**
     * Leaves this screen for the main menu (screen 0).
     */
    protected final void openMain() {
        navigator.handleAction(0, false);
    }
}
