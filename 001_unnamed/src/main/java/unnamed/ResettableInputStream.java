/*
 * ByteArrayInputStream whose buffer, position, mark and end limit can be replaced or moved
 * directly, so one stream can be reused over new data.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class ResettableInputStream extends ByteArrayInputStream {
   public ResettableInputStream(byte[] bytes) {
      super(bytes);
   }

   public final byte[] getBuffer() {
      return this.buf;
   }

   /**
    * Grows only: a smaller request keeps the old buffer, while a larger one installs a zero-filled
    * array, discarding its contents and resetting the position.
    */
   public final void ensureCapacity(int capacity) {
      if (this.buf.length < capacity) {
         this.setBuffer(new byte[capacity]);
      }

   }

   public final void setBuffer(byte[] bytes) {
      int length = bytes.length;
      int offset = 0;
      // length equals bytes.length, so this only rejects an empty array; the whole array becomes
      // readable from position 0.
      if (0 < bytes.length && length + 0 <= bytes.length) {
         this.pos = 0;
         this.mark = this.pos;
         this.count = 0 + length;
         this.buf = bytes;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public final void setCount(int count) {
      if (count > this.buf.length) {
         throw new IllegalArgumentException();
      } else {
         this.count = count;
      }
   }

   public final int getPosition() {
      return this.pos;
   }

   /**
    * Moves the mark as well, so reset() returns here; buf.length itself is accepted as the end
    * position.
    */
   public final void setPosition(int position) {
      if (position <= this.buf.length && position >= 0) {
         this.pos = position;
         this.mark = position;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public final void stepBack(int steps) {
      this.setPosition(this.pos - steps);
   }

   public final void setRange(int position, int length) {
      this.pos = position;
      this.mark = position;
      this.count = position + length;
   }
}
