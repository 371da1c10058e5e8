/*
 * Adds up to two titled items to the queue: one tagged 101 for the customization id property and
 * one tagged 201 for the platform property, each only when its provider is visible.
 */
package unnamed;

public final class ClockImpl extends Handler
{
    public final void handle(final PacketQueue packetQueue) {
        ValueOption first;
        if ((first = ConnectionMonitor.createFirstProvider(new String[] { "com.sonyericsson.customization.id" })).visible) {
            packetQueue.add(new TitledItem(101, first));
        }
        if ((first = ConnectionMonitor.createFirstProvider(new String[] { "microedition.platform" })).visible) {
            packetQueue.add(new TitledItem(201, first));
        }
    }
}
