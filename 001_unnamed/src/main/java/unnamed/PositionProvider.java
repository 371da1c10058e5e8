package unnamed;

/**
 * Implementations are started by start2 and halted by stop; neither method takes arguments or
 * returns a value.
 */
public interface PositionProvider {
    public void start2();
    public void stop();
}
