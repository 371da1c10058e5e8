/*
 * Declares two callbacks: one gets a request, a severity byte and a message; the other takes no
 * arguments.
 */
package unnamed;

// Event listener.
public interface Listener {
    void fireEvent(Request event, byte severity, String message);
    void fire();
}
