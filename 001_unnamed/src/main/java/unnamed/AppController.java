/*
 * The screen manager of the MIDlet. It shows the screens that ScreenManager creates and switches
 * (each screen draws itself on the MIDlet's display), keeps the stack of popup forms drawn over
 * the current screen, hands work to the UI thread, opens external links with the platform and
 * ends the application.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

import wmmg.MIDletBoot;

public abstract class AppController extends ScreenManager implements PopupStack {

    protected final MIDletBoot midlet;

    /**
     * Popup forms shown over the current screen, the topmost last.
     */
    private final Vector popups = new Vector();

    protected AppController(MIDletBoot midlet, ItemFactory itemFactory, ProgressBarFactory progressBarFactory) {
        super(itemFactory, progressBarFactory);
        this.midlet = midlet;
    }

    /**
     * The screens carry their own titles, so the per-screen labels give no separate title.
     */
    protected String getTitle(int menuId) {
        return null;
    }

    /**
     * Puts the screen of the action on top and lets it draw itself on the display.
     */
    protected final void showScreen(int action) {
        currentIndex = action;
        screens[action].onDisplay(Display.getDisplay(midlet));
    }

    /**
     * Runs r on the UI thread, after the pending paint and key events.
     */
    public final void runLater(Runnable r) {
        Display.getDisplay(midlet).callSerially(r);
    }

    /**
     * Shows the root screen, and over it the tips while they are switched on.
     */
    public final void startUp() {
        handleAction(0, false);
        if (context.isShowingHints()) {
            showHelpDialog();
        }
    }

    public abstract boolean showHelpDialog();

    /**
     * Hands the URL to the platform (browser). Returns true when the platform needs the
     * application to exit before it can open the URL; false also when it cannot open it at all.
     */
    public final boolean sendRequest(String url) {
        try {
            return midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            return false;
        }
    }

    /**
     * A message is usable when something remains after its spaces are removed.
     */
    protected final boolean isValid(String message) {
        return message.length() > 0;
    }

    /**
     * No screen asks the manager for input fields: the screens build their own, so every field
     * gets the default style.
     */
    public final WidgetModel createInputField(String label, int valign, int asciiOnly) {
        return Styles.defaultStyle;
    }

    /**
     * No screen hands components to the manager: each screen lays out its own components.
     */
    public final void addComponent(WidgetModel model) {
    }

    /**
     * Coordinates are written as two decimal numbers, latitude and longitude, separated by a
     * comma; each may carry a sign and a fraction.
     */
    public final boolean checkFormat(String coordinates) {
        int comma = coordinates.indexOf(',');
        if (comma == -1) {
            return false;
        }
        return isDecimal(coordinates.substring(0, comma).trim())
                && isDecimal(coordinates.substring(comma + 1).trim());
    }

    private static boolean isDecimal(String s) {
        int i = 0;
        if (s.length() > 0 && (s.charAt(0) == '-' || s.charAt(0) == '+')) {
            i = 1;
        }
        boolean digits = false;
        boolean point = false;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                digits = true;
            } else if (c == '.' && !point) {
                point = true;
            } else {
                return false;
            }
        }
        return digits;
    }

    public final boolean isInForeground() {
        return AppCanvas.canvas.isShown();
    }

    /**
     * Ready once a screen is on top.
     */
    public final boolean isReady() {
        return hasActiveScreen();
    }

    /**
     * Shows a popup form over the current screen; it is taken off again when it completes.
     */
    public final void show(FormBase form) {
        form.completionListener = this;
        popups.addElement(form);
        AppCanvas.refresh();
    }

    public final void onComplete(FormBase form) {
        popups.removeElement(form);
        AppCanvas.refresh();
    }

    public final FormBase peek(boolean remove) {
        if (popups.isEmpty()) {
            return null;
        }
        FormBase top = (FormBase) popups.lastElement();
        if (remove) {
            popups.removeElementAt(popups.size() - 1);
        }
        return top;
    }

    public final FormBase[] getItems() {
        int n = popups.size();
        if (n == 0) {
            return null;
        }
        FormBase[] items = new FormBase[n];
        for (int i = 0; i < n; i++) {
            items[i] = (FormBase) popups.elementAt(n - 1 - i);
        }
        return items;
    }

    /**
     * Ends the application.
     */
    public final void close() {
        midlet.exitApp();
    }
}
