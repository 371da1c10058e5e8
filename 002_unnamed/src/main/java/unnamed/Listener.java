package unnamed;

// Event listener.
public interface Listener {
    void fireEvent(Event event, byte severity, String message);
    void fire();
}
