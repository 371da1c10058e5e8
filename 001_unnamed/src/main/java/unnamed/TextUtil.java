/*
 * Splits strings on a delimiter and wraps text into lines that fit a pixel width for a given Font.
 * Pieces are collected in a Collector through addTrimmed, which trims them and drops blanks.
 * wrapText splits on explicit newlines and wraps any overlong line with wrapLine. Only the first
 * line may use maxWidth; later lines use fallbackWidth. The items field and the constructors are
 * not used by the static helpers.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class TextUtil {
   public PlatformProperty[] items;

   public TextUtil(PlatformProperty[] items) {
      this.items = items;
   }

   public TextUtil() {
   }

   /**
    * Without the delimiter the input comes back as one untrimmed element. Otherwise each part is
    * trimmed and empty parts are dropped, e.g. "a, ,b" split on ',' gives "a" and "b".
    */
   public static String[] split(String text, char delimiter) {
      Collector parts = null;
      char[] chars = text.toCharArray();
      int start = 0;

      for(int i = 0; i < chars.length; ++i) {
         char c = chars[i];

         if (c == delimiter) {
            if (parts == null) {
               parts = new Collector();
            }

            String trimmed = (new String(chars, start, i - start)).trim();
            addTrimmed(trimmed, parts);
            start = i + 1;
         }
      }

      if (parts == null) {
         return new String[]{text};
      } else {
         String trimmed = (new String(chars, start, chars.length - start)).trim();
         addTrimmed(trimmed, parts);
         return (String[])parts.toArray(new String[parts.size]);
      }
   }

   public static String[] wrapText(String text, Font font, int maxWidth, int fallbackWidth) {
      // A non-positive width on either side disables wrapping.
      if (maxWidth <= 0) {
         return new String[]{text};
      } else if (fallbackWidth <= 0) {
         return new String[]{text};
      } else {
         boolean hasForcedBreaks = text.indexOf(10) != -1;
         int totalWidth = font.stringWidth(text);
         if (totalWidth <= maxWidth) {
            // Text that fits but contains newlines is still broken at each '\n'.
            return hasForcedBreaks ? split(text, '\n') : new String[]{text};
         } else {
            Collector result = new Collector();
            if (!hasForcedBreaks) {
               wrapLine(text, font, totalWidth, maxWidth, fallbackWidth, result);
               return (String[])result.toArray(new String[result.size]);
            } else {
               char[] chars = text.toCharArray();
               int start = 0;
               int allowedWidth = maxWidth;

               for(int i = 0; i < chars.length; ++i) {
                  char c = chars[i];
                  // A line ends at a newline or at the last character, which is then included.
                  if (c == '\n' || i == chars.length - 1) {
                     String line = i == chars.length - 1 ? new String(chars, start, i + 1 - start) : new String(chars, start, i - start);
                     int lineWidth = font.stringWidth(line);
                     if (lineWidth <= allowedWidth) {
                        addTrimmed(line, result);
                     } else {
                        wrapLine(line, font, lineWidth, allowedWidth, fallbackWidth, result);
                     }

                     start = i + 1;
                     // After the first line, every line must fit within fallbackWidth.
                     allowedWidth = fallbackWidth;
                  }
               }

               return (String[])result.toArray(new String[result.size]);
            }
         }
      }
   }

   /**
    * Guesses each break from the average character width, then narrows it with Font.charsWidth and
    * backs up to the last space. If nothing fits, it switches to fallbackWidth, or throws
    * IllegalArgumentException when already there. After each emitted line the width becomes
    * fallbackWidth and one following space or tab is skipped.
    */
   public static void wrapLine(String text, Font font, int totalWidth, int maxWidth, int fallbackWidth, Collector out) {
      char[] chars = text.toCharArray();
      // average character width, scaled by 100
      int charWidth = totalWidth * 100 / chars.length;
      int start = 0;

      while(true) {
         // E.g. totalWidth 300 over 60 chars gives charWidth 500, so maxWidth 100 guesses
         // 100*100/500 = 20 chars past start.
         int startBreak = maxWidth * 100 / charWidth + start;
         if (startBreak >= chars.length) {
            String last = new String(chars, start, chars.length - start);
            addTrimmed(last, out);
            return;
         }

         while(font.charsWidth(chars, start, startBreak - start) > maxWidth) {
            if (--startBreak >= start) {
               continue;
            }

            // Not even one character fits at fallbackWidth, so no break exists.
            if (maxWidth == fallbackWidth) {
               throw new IllegalArgumentException();
            }

            maxWidth = fallbackWidth;
            break;
         }

         if (startBreak >= start) {
            int clusterLength = startBreak - start;
            while(chars[startBreak] != ' ') {
               if (--startBreak >= start) {
                  continue;
               }

               // With no space in the fitting prefix, it retries at a wider fallbackWidth if there
               // is one; otherwise it breaks hard after the fitting prefix, taking at least one
               // character.
               if (fallbackWidth > maxWidth) {
                  maxWidth = fallbackWidth;
               } else {
                  startBreak = start + Math.max(clusterLength, 1);
               }
               break;
            }

            if (startBreak >= start) {
               String line = new String(chars, start, startBreak - start);
               addTrimmed(line, out);
               if (startBreak >= chars.length || chars[startBreak] != ' ' && chars[startBreak] != '\t') {
                  start = startBreak;
               } else {
                  start = startBreak + 1;
               }

               maxWidth = fallbackWidth;
            }
         }
      }
   }

   /**
    * Adds only non-blank text, already trimmed.
    */
   public static void addTrimmed(String s, Collector col) {
      String trimmed = s.trim();
      if (trimmed.length() > 0) {
         col.add(trimmed);
      }

   }
}
