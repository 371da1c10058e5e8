package unnamed;

/**
 * Route statistics of the route controller that go into the usage audit (slot 2).
 */
public final class RouteStats {
    /** Bytes of route data received from the server so far in this session. */
    public int total;
}
