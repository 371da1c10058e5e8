/*
 * The screen shown while the application starts: it reports the start-up progress, shows fatal or
 * informative messages and is dismissed when the start-up is done. title names the logo image of
 * the application (its MIDlet-Icon), and notifyDone ends the application from this screen.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;

import wmmg.MIDletBoot;

public abstract class LoadingScreen implements CommandListener {

    protected final String title;

    private final MIDletBoot midlet;

    protected LoadingScreen(MIDletBoot midlet) {
        this.midlet = midlet;
        String icon = midlet.getAppProperty("MIDlet-Icon");
        if (icon != null && icon.startsWith("/")) {
            icon = icon.substring(1);
        }
        this.title = icon;
    }

    /**
     * Shows how far the start-up has come, in percent.
     */
    public abstract void setProgress(int percent);

    /**
     * Called when the start-up is done and the application takes over the display.
     */
    public abstract void resume();

    public abstract void showMessage(String text, boolean isError);

    /**
     * The right soft key quits the application while the loading screen is up.
     */
    public void handleKey(int keyCode) {
        if (keyCode == -7) {
            notifyDone();
        }
    }

    protected final void notifyDone() {
        midlet.exitApp();
    }
}
