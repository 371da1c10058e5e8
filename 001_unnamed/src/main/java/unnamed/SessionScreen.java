/*
 * Page that hosts a SplashScreen as its content. Key presses reach the splash before the page.
 * Progress updates go to the splash overlay and repaint the status. While the splash is up, the
 * shared progress display is hidden and inactive, and resume turns it back on.
 */
package unnamed;

import wmmg.MIDletBoot;

public final class SessionScreen extends Page {

    private SplashScreen session;

    public SessionScreen(MIDletBoot midlet, byte[] data) {
        super(midlet, data);
    }

    /**
     * The splash is marked active, and the shared progress indicator is switched off while it
     * shows.
     */
    protected final Refreshable createContent(byte[] data) {
        session = new SplashScreen(this, data, null);
        session.notifyState(true, false);
        SplashScreen.setProgressVisible(false);
        SplashScreen.setProgressActive(false);
        return session;
    }

    /**
     * The splash sees the key first, and then the page's default handling runs.
     */
    public final void handleKey(int keyCode) {
        session.keyPressed(keyCode);
        super.handleKey(keyCode);
    }

    public final void setProgress(int percent) {
        session.overlay.setProgress(percent);
        repaintStatus();
    }

    /**
     * Reverses what createContent set up. The splash is hidden, and the shared progress indicator
     * is made active and visible again.
     */
    public final void resume() {
        session.visible = false;
        session.notifyState(false, false);
        SplashScreen.setProgressActive(true);
        SplashScreen.setProgressVisible(true);
    }

    // Static accessors for members inherited from Page
    static String getTitle(SessionScreen page) {
        return page.title;
    }

    static void exit(SessionScreen page) {
        page.notifyDone();
    }

}
