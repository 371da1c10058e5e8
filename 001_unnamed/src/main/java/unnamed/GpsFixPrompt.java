/*
 * Decides, before an action that needs a position, whether to wait for the position tracker. show
 * asks for confirmation when the tracker is idle. It returns false when the tracker is ready and
 * fresh, so the caller can go on directly. Otherwise it registers this object as a tracker
 * listener and shows a waiting dialog. handleEvent completes that dialog once the tracker reports
 * a usable event; the dialog's actions unregister the listener and then call onOpened or
 * onBackPressed, which subclasses supply.
 */
package unnamed;

public abstract class GpsFixPrompt implements PointHandler {
    private NavigationController suite;
    private FormBase activeTask;
    ScreenManager host;
    private PositionTracker tracker;
    private Action successAction = new ReleaseThenRetryHandler(this);
    private Action backAction = new ReleaseThenBackHandler(this);
    private Action cancelAction = new BackHandler(this);

    public GpsFixPrompt(NavigationController suite, ScreenManager host) {
        this.suite = suite;
        this.tracker = this.suite.getEventTransceiver();
        this.host = host;
    }

    /**
     * Uses the waiting dialog that show stored in activeTask before adding the listener; the
     * listener itself is removed only by the dialog's actions, not here.
     */
    public final void handleEvent(int byte1, int byte2, float latitude, short longitude, short urgency, byte largefileFlag) {
        if (PositionTracker.isUsable(largefileFlag, urgency)) {
            // dismiss the waiting dialog on a terminal event
            this.activeTask.complete();
            this.activeTask = null;
        }
    }

    public final boolean show(String suppressedTitle, String suppressedMessage, String releasedTitle, String releasedMessage) {
        // if the tracker is idle, ask for confirmation
        if (this.tracker.isIdle()) {
            // create an accept dialog
            this.host.show(DialogFactory.getInstance().createDialog(suppressedTitle, suppressedMessage, new ConfirmSendHandler(this), this.cancelAction, false));
            return true;
        }
        
        // Returning false means no dialog was shown and no listener was registered.
        if (this.tracker.isReady() && tracker.isFresh()) {
            return false;
        } else {
            // listen for tracker events until the waiting dialog is closed
            this.tracker.addListener(this);
            
            // show a waiting popup
            this.activeTask = DialogFactory.getInstance().createDialog(releasedTitle, releasedMessage, ProgressAccessories.getInstance().getConnectionContext(), this.successAction, this.backAction, false);
            this.host.show(this.activeTask);
            return true;
        }
    }
    
    public abstract void onOpened();
    public abstract void onBackPressed();
    public abstract void onRetry();
    
    static void releaseSession(GpsFixPrompt session) {
        session.tracker.removeListener(session);
    }
}
