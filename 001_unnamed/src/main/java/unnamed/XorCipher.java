/*
 * XORs bytes with successive entries of a 256-entry key table. The position wraps modulo 256 and
 * carries over between calls, so xorByte and xorBytes advance one shared stream. Applying the same
 * bytes again from the same starting position restores them.
 */
package unnamed;

public final class XorCipher {

   private int keyPos;

   // placeholder key table, 256 entries
   private static final short[] KEY_TABLE = new short[256];


   public final byte xorByte(byte input) {
      // Casting the result to byte keeps only the low 8 bits of the key entry's effect.
      byte result = (byte)(input ^ KEY_TABLE[this.keyPos]);
      this.keyPos = (this.keyPos + 1) % 256;
      return result;
   }

   public final void xorBytes(byte[] data, int start, int length) {
      // Works in place on data[start] up to data[start + length - 1], then stores the advanced
      // position.
      int k = this.keyPos;
      byte[] d = data;
      int len = length;

      for(int i = start; i < start + len; ++i) {
         d[i] ^= KEY_TABLE[k];
         k = (k + 1) % 256;
      }

      this.keyPos = k;
   }
}
