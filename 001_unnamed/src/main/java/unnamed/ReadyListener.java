package unnamed;

/**
 * A callback notified through refresh, which takes no arguments and returns nothing.
 */
public interface ReadyListener {
    public void refresh();
}
