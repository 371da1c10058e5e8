package unnamed;

/**
 * Callbacks for messages, move checks, path step scoring and session selection.
 */
public interface ManeuverFinder {
    void showMessage(MapEngine store, boolean canCancel, String title);

    boolean canMove(PathState state, TrackState track);

    int evaluate(PathState state, TrackState from, TrackState to, boolean hasNext, boolean isClosed, int index);

    void select(int sessionId);
}
