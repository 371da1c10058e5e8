/*
 * Callback for map lock state, visibility and display mode.
 */
package unnamed;

public interface MapListener {

    void setLocked(boolean locked);

    void setVisible(boolean visible);

    void setMode(int mode);

}
