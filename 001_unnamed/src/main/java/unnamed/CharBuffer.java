package unnamed;

public final class CharBuffer {
   public char[] chars;
   public int start;
   public int end;

   public CharBuffer(int initialCapacity) {
      this.chars = new char[initialCapacity];
      this.start = 0;
      this.end = 0;
   }

   public final void clear() {
      this.end = 0;
      this.start = 0;
   }

   public final void setRange(int start, int end) {
      this.start = start;
      this.end = end;
   }

   public final CharBuffer skip(int n) {
      this.start += n;
      return this;
   }

   public final CharBuffer advance(int relativeShift, int length) {
      this.start += relativeShift;
      this.end = this.start + length;
      return this;
   }

   public void ensureCapacity(int minCapacity) {
      if (minCapacity >= this.chars.length) {
         int req2 = (minCapacity << 2) / 3 + 4;
         char[] buf2 = new char[req2];
         System.arraycopy(this.chars, 0, buf2, 0, this.chars.length);
         this.chars = buf2;
         System.gc();
      }

   }

   public final void append(char ch) {
      this.ensureCapacity(this.end);
      this.chars[this.end++] = ch;
   }

   public final boolean endsWith(String string) {
      if (string == null) {
         return false;
      } else {
         int length = this.end - this.start;
         if (string.length() != length) {
            return false;
         } else {
            int index = this.end;

            while(length != 0) {
               char a = string.charAt(--length);
               char b = this.chars[--index];
               if (a != b) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   public final int lastIndexOfAny(String[] candidates) {
      if (candidates == null) {
         return -1;
      } else {
         for(int i = candidates.length; i != 0; --i) {
            if (this.endsWith(candidates[i - 1])) {
               return i - 1;
            }
         }

         return -1;
      }
   }

   public final int parseInt() {
      if (this.end == 0) {
         throw new NumberFormatException();
      } else {
         int result = 0;
         boolean negative = false;
         int i = this.start;
         if (this.chars[i] == '-') {
            negative = true;
            ++i;
         }

         while(i != this.end) {
            int digit = Character.digit(this.chars[i], 10);
            if (digit < 0) {
               throw new NumberFormatException();
            }

            if (result == 0) {
               result = digit;
            } else {
               result *= 10;
               result += digit;
            }

            ++i;
         }

         if (negative) {
            return -result;
         } else {
            return result;
         }
      }
   }

   public final int length() {
      return this.end - this.start;
   }

   public final char charAt(int index) {
      return this.chars[this.start + index];
   }

   public final String toString() {
      return this.end != 0 ? new String(this.chars, this.start, this.end - this.start) : "";
   }

   public static int compareIgnoreCase(String s1, String s2) {
      if (s1 != null && s2 != null) {
         int len1 = s1.length();
         int len2 = s2.length();

         for(int j = 0; j < len1 && j < len2; ++j) {
            char ca = s1.charAt(j);
            char cc2 = s2.charAt(j);
            if (ca != cc2) {
               char uca = Character.toUpperCase(ca);
               char ucc2 = Character.toUpperCase(cc2);
               if (uca != ucc2) {
                  uca = Character.toLowerCase(uca);
                  ucc2 = Character.toLowerCase(ucc2);
                  if (uca != ucc2) {
                     return uca - ucc2;
                  }
               }
            }
         }

         return len1 - len2;
      } else {
         return 0;
      }
   }

   public final int indexOf(char targetChar) {
      for(int i = this.start; i < this.end; ++i) {
         if (this.chars[i] == targetChar) {
            return i - this.start;
         }
      }

      return -1;
   }

   public final CharBuffer trim() {
      while(this.end > 0 && this.chars[this.end - 1] <= ' ') {
         --this.end;
      }

      if (this.end > this.start) {
         while(this.chars[this.start] <= ' ') {
            ++this.start;
         }
      }

      return this;
   }
}
