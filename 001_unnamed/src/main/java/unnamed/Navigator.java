/*
 * The page browser that a Screen2 wraps (StartPageScreen, made by the MIDlet's createRenderer):
 * the screen stops a page that takes too long and closes the browser when it is done with it.
 */
package unnamed;

public interface Navigator {

    /**
     * Stops loading the current page.
     */
    void stop();

    /**
     * Closes the browser.
     */
    void close();

    /**
     * Shows the browser with the page at url; record keeps it in the history, external hands it
     * to the phone's browser.
     */
    void open(String url, boolean record, boolean external);

    /**
     * Opens the start page, with an empty history.
     */
    void start();
}
