/*
 * Holds a slot index and an enabled flag that starts as true; neither constructor stores the pool
 * argument.
 */
package unnamed;

final class ItemSlot extends ActorState {
    int slotIndex;
    boolean enabled;

    private ItemSlot(ObjectPool pool, int slotIndex, byte unused) {
        this.slotIndex = slotIndex;
        this.enabled = true;
    }

    ItemSlot(ObjectPool pool, int slotIndex) {
        this(pool, slotIndex, (byte)0);
    }
}
