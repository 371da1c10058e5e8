/*
 * Something a screen has put on the display. When the screen manager leaves a screen it marks the
 * screen's items as removed, so they leave the display with it.
 */
package unnamed;

public interface DisplayItem {

    void setRemoved(boolean removed);
}
