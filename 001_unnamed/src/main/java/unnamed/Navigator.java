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
}
