/*
 * Holds a char buffer and per-line records in lineFlags. Each short packs a line length in its low
 * 12 bits, 0x1000 for a soft break drawn with a hyphen, and 0x2000 for one separator char to skip
 * after the line. count lines are valid, and index and offset form a cursor that paintNextLine and
 * skipLine advance one line at a time. rewind and hasText reset the cursor. Setting new text
 * resets count as well, so nothing paints until lines are laid out again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLayout {

    /**
     * A shared zero-length array lets the default constructor avoid an allocation. ensureCapacity
     * replaces it as it grows.
     */
    private static final short[] EMPTY_LINES = new short[0];

    public short anchor;
    public short count;
    public short[] lineFlags;

    char[] chars;
    private short index;
    private short offset;

    public TextLayout() {
        this.lineFlags = EMPTY_LINES;
    }

    public TextLayout(char[] chars, int maxLines) {
        this.chars = chars;
        // A maxLines outside 1 to 8 gives 8 entries.
        this.lineFlags = new short[(maxLines > 0 && maxLines <= 8) ? maxLines : 8];
    }

    public final void setChars(char[] chars) {
        this.count = 0;
        this.offset = 0;
        this.index = 0;
        this.chars = chars;
    }

    public final void setString(String text) {
        this.count = 0;
        this.offset = 0;
        this.index = 0;

        if (text != null) {
            this.chars = text.toCharArray();
        } else {
            this.chars = null;
        }
    }

    public final void setCharsCopy(char[] chars, boolean deepClone) {
        this.count = 0;
        this.offset = 0;
        this.index = 0;

        // Without deepClone, the caller's array is shared and receives paintNextLine's temporary
        // hyphen writes.
        if (!deepClone || chars == null) {
            this.chars = chars;
        } else {
            this.chars = new char[chars.length];
            System.arraycopy(chars, 0, this.chars, 0, chars.length);
        }
    }

    public final char[] getChars(boolean wrap) {
        char[] src = null;
        if (this.count > 0) {
            src = this.chars;
            // With wrap and a positive first-line length, returns a copy of only the first line,
            // so a length of 5 gives chars 0 to 4. Otherwise returns the buffer itself, or null
            // when count is 0.
            if (wrap && (this.lineFlags[0] & 0xFFF) > 0) {
                src = new char[this.lineFlags[0] & 0xFFF];
                System.arraycopy(this.chars, 0, src, 0, src.length);
            }
        }
        return src;
    }

    public final boolean rewind() {
        this.offset = 0;
        this.index = 0;
        if (this.count > 0) {
            // rewind reports whether laid-out lines exist, while hasText checks the characters
            // instead.
            return true;
        }
        return false;
    }

    /**
     * Also starts the walk over the lines again, so paintNextLine draws from the first line.
     */
    public final boolean hasText() {
        this.offset = 0;
        this.index = 0;
        if (this.chars != null && this.chars.length > 0) {
            return true;
        }
        return false;
    }

    public final boolean hasMore() {
        if (this.index < this.count) {
            return true;
        }
        return false;
    }

    public final int paintNextLine(Graphics g, TextFont font, int x, int y, int anchor) {
        if (this.index >= this.count) {
            // Past the last line this returns -1. Otherwise it returns the line's length, not
            // counting a hyphen.
            return -1;
        }

        char backup = 0;
        int w;
        if ((w = this.lineFlags[this.index] & 0xFFF) > 0) {
            // Check if a hyphen (soft break) needs to be rendered
            if ((this.lineFlags[this.index] & 0x1000) != 0) {
                // The char just after the line is replaced by '-' for the draw and restored
                // afterwards, so a char must exist at offset + w.
                backup = this.chars[this.offset + w];
                this.chars[this.offset + w] = '-';
                w++;
            }
            
            font.drawCharsClipped(this.chars, g, this.offset, w, x, y, anchor);
            
            // Restore original character if it was temporarily changed to a hyphen
            if (backup != 0) {
                w--;
                this.chars[this.offset + w] = backup;
            }
            
            // w is back to the line length here, so the cursor skips the line but not the char
            // that held the hyphen.
            this.offset += w;
        }

        // Skip the separator character that follows this line
        if ((this.lineFlags[this.index] & 0x2000) != 0) {
            this.offset++;
        }

        this.index++;
        return w;
    }

    public final int skipLine() {
        // Steps the cursor exactly as paintNextLine does, without drawing.
        if (this.index >= this.count) {
            return -1;
        }

        int w;
        if ((w = this.lineFlags[this.index] & 0xFFF) > 0) {
            this.offset += w;
        }

        if ((this.lineFlags[this.index] & 0x2000) != 0) {
            this.offset++;
        }

        this.index++;
        return w;
    }

    public final int ensureCapacity(int requestedCapacity) {
        int currentLength = this.lineFlags.length;
        
        if (requestedCapacity > currentLength) {
            int newCapacity = requestedCapacity;
            
            // Grow by at most 8 entries at a time
            if (requestedCapacity - currentLength > 8) {
                // Growth is capped per call: with 8 entries, a request for 20 gives 16 and a
                // request for 12 gives 12. The returned length can be below the request, so
                // callers must compare it.
                newCapacity = currentLength + 8;
            }

            short[] newFlags = new short[newCapacity];
            for (int i = 0; i < currentLength; i++) {
                newFlags[i] = this.lineFlags[i];
            }
            this.lineFlags = newFlags;
        }

        return this.lineFlags.length;
    }
}
