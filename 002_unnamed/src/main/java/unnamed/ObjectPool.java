/*
 * Keeps two growable pools of reusable objects: FlaggedEntry snapshots, grown 100 slots at a time,
 * and ItemSlot data, grown 20 at a time. An acquire hands out the slot at the next index, marks it
 * taken, and scans forward for the next free or not yet created slot, growing the array when none
 * is found. A release marks the slot free by its stored index, resets it, and moves the next index
 * back when that index is lower.
 */
package unnamed;

public final class ObjectPool {
   /**
    * A separate snapshot that acquireState never hands out.
    */
   public final StateSnapshot scratch;
   int nextStateIndex;
   int nextDataIndex;
   FlaggedEntry[] stateSlots;
   ItemSlot[] dataSlots;

   public ObjectPool() {
      this.nextStateIndex = 0;
      this.nextDataIndex = 0;
      new ActorState();
      this.scratch = new StateSnapshot();
      this.stateSlots = new FlaggedEntry[100];
      this.dataSlots = new ItemSlot[20];
      // Slot 0 is created up front so the first acquire has an object to return.
      this.stateSlots[0] = new FlaggedEntry(this, 0);
      this.nextStateIndex = 0;
      this.dataSlots[0] = new ItemSlot(this, 0);
      this.nextDataIndex = 0;
   }

   public final StateSnapshot acquireState() {
      StateSnapshot entry = this.stateSlots[this.nextStateIndex];
      ((FlaggedEntry)entry).ready2 = false;
      int freeIndex = -1;

      // find the next free or not yet created slot
      for(int i = this.nextStateIndex + 1; i < this.stateSlots.length; ++i) {
         if(this.stateSlots[i] == null) {
            this.stateSlots[i] = new FlaggedEntry(this, i);
            freeIndex = i;
            break;
         }

         if(this.stateSlots[i].ready2) {
            freeIndex = i;
            break;
         }
      }

      // For example, with 100 slots and every slot after the current one taken, freeIndex becomes
      // 100, the array grows to 200 and a new entry is made at 100.
      if(freeIndex == -1) {
         freeIndex = this.stateSlots.length;
         this.growStates();
         this.stateSlots[freeIndex] = new FlaggedEntry(this, freeIndex);
      }

      this.nextStateIndex = freeIndex;
      return entry;
   }

   void growStates() {
      FlaggedEntry[] oldSlots = this.stateSlots;
      this.stateSlots = new FlaggedEntry[oldSlots.length + 100];
      System.arraycopy(oldSlots, 0, this.stateSlots, 0, oldSlots.length);
   }

   public final void releaseState(StateSnapshot state) {
      if(state != null) {
         FlaggedEntry entry;
         int index;
         // The entry's capacity field serves as its slot index; out-of-range values are ignored.
         if((index = (entry = (FlaggedEntry)state).capacity) >= 0 && index < this.stateSlots.length) {
            this.stateSlots[index].ready2 = true;
            this.stateSlots[index].reset();
            // For example, with the next index at 5, releasing slot 2 moves it back to 2, so the
            // lowest freed slot is reused first.
            if(index < this.nextStateIndex) {
               this.nextStateIndex = index;
            }
         }
      }

   }

   public final ActorState acquireData() {
      ItemSlot slot = this.dataSlots[this.nextDataIndex];
      // For ItemSlot, enabled true means free, mirroring ready2 on the snapshot side.
      slot.enabled = false;
      int freeIndex = -1;

      for(int i = this.nextDataIndex + 1; i < this.dataSlots.length; ++i) {
         if(this.dataSlots[i] == null) {
            this.dataSlots[i] = new ItemSlot(this, i);
            freeIndex = i;
            break;
         }

         if(this.dataSlots[i].enabled) {
            freeIndex = i;
            break;
         }
      }

      if(freeIndex == -1) {
         freeIndex = this.dataSlots.length;
         this.growData();
         this.dataSlots[freeIndex] = new ItemSlot(this, freeIndex);
      }

      this.nextDataIndex = freeIndex;
      return slot;
   }

   void growData() {
      ItemSlot[] oldSlots = this.dataSlots;
      this.dataSlots = new ItemSlot[oldSlots.length + 20];
      System.arraycopy(oldSlots, 0, this.dataSlots, 0, oldSlots.length);
   }

   public final void releaseData(ActorState data) {
      if(data != null) {
         ItemSlot slot;
         int index;
         if((index = (slot = (ItemSlot)data).slotIndex) >= 0 && index < this.dataSlots.length) {
            this.dataSlots[index].enabled = true;
            this.dataSlots[index].setup();
            if(index < this.nextDataIndex) {
               this.nextDataIndex = index;
            }
         }
      }

   }
}
