/*
 * Mutable game-state record whose three parallel slot arrays (values, used, locked) start with
 * four entries each. copyInto copies every field except active and ready into a target,
 * reallocating the target's arrays when size exceeds their length. Equality compares only key.
 */
package unnamed;

public class StateSnapshot {
   public int type;
   public boolean active;
   public int key;
   public int size;
   public int[] slots;
   public boolean[] slotUsed;
   public boolean[] slotLocked;
   public int level;
   private byte kind;
   public int score;
   public int turns;
   public boolean paused;
   public boolean hidden;
   public boolean muted;
   public boolean dirty;
   public boolean ready;

   public StateSnapshot() {
      // reset runs before the arrays exist and leaves size, score, turns, kind and ready
      // untouched.
      this.reset();
      this.slots = new int[4];
      this.slotUsed = new boolean[4];
      this.slotLocked = new boolean[4];
   }

   public final void copyInto(StateSnapshot target) {
      if(target != null) {
         target.type = this.type;
         target.key = this.key;
         target.size = this.size;
         // The target's arrays only grow: copying size 6 into 4-entry arrays reallocates them to
         // 6, while larger arrays keep their entries beyond size.
         if(this.size > target.slots.length) {
            target.slots = new int[this.size];
            target.slotUsed = new boolean[this.size];
            target.slotLocked = new boolean[this.size];
         }

         for(int i = 0; i < this.size; ++i) {
            target.slots[i] = this.slots[i];
            target.slotUsed[i] = this.slotUsed[i];
            target.slotLocked[i] = this.slotLocked[i];
         }

         target.level = this.level;
         target.kind = this.kind;
         target.score = this.score;
         target.turns = this.turns;
         target.paused = this.paused;
         target.hidden = this.hidden;
         target.muted = this.muted;
         target.dirty = this.dirty;
      }

   }

   public boolean equals(Object other) {
      boolean result = false;
      // Two snapshots with the same key are equal whatever their other fields hold.
      if(other != null && other instanceof StateSnapshot && this.key == ((StateSnapshot)other).key) {
         result = true;
      }

      return result;
   }

   public final void reset() {
      this.type = 0;
      this.active = false;
      this.key = 0;
      this.level = 0;
      this.hidden = false;
      this.muted = false;
      this.paused = false;
      this.dirty = false;
   }
}
