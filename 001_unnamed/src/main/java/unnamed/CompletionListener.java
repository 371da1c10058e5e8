package unnamed;

/**
 * Told when a popup form (FormBase) has completed. The screen manager and every screen are
 * listeners; the manager forwards item events to the screen on top (ScreenManager.forwardEvent).
 */
public abstract class CompletionListener {
    public abstract void onComplete(FormBase form);

    /**
     * An event about an item on the display; listeners that react to one override this.
     */
    public void handleEvent(DisplayItem item) {
    }
}
