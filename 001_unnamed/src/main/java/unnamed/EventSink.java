/*
 * Callback receiving map listener events and a notice when closing.
 */
package unnamed;

public interface EventSink {
    void onEvent(MapListener tile);

    void onClose();
}
