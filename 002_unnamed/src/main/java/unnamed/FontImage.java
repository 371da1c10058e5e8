/*
 * Loads a bitmap font: an image with one glyph per horizontal row, plus a .dat file with the same
 * base name that gives metrics and each row's character and width. mapChar folds Latin-1, Hebrew,
 * Greek, Cyrillic and two Arabic ranges into 1031 compact slots. Those slots index the row table
 * used by getGlyphRow and the width table used by charWidth and measure. Any failure during
 * loading is rethrown unchecked from the constructor.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class FontImage {
    Image fontImage;
    /**
     * For each slot, the image row holding its glyph, or -1 when the .dat file gave no glyph for
     * it.
     */
    private int[] charIndex;
    private short[] charWidths;
    private int rowCount;
    private int spacing;
    int spaceWidth;
    private int tabWidth;
    int ascent;
    int glyphHeight;
    
    public FontImage(final String fontImagePath) {
        try {
            this.fontImage = Image.createImage(fontImagePath);
            // The last three characters of the path are replaced with "dat", so "/f.png" reads
            // "/f.dat".
            final String datPath = new StringBuffer().append(fontImagePath.substring(0, fontImagePath.length() - 3)).append("dat").toString();
            final DataInputStream dataInputStream = new DataInputStream(fontImagePath.getClass().getResourceAsStream(datPath));
            // The header is five ints: row count, inter-character spacing, space width, tab width
            // and ascent. It is followed by one (char, short width) pair per row.
            this.rowCount = dataInputStream.readInt();
            this.spacing = dataInputStream.readInt();
            this.spaceWidth = dataInputStream.readInt();
            this.tabWidth = dataInputStream.readInt();
            this.ascent = dataInputStream.readInt();
            // Every glyph row has the same height, so the image height is divided evenly by the
            // row count.
            this.glyphHeight = this.fontImage.getHeight() / this.rowCount;
            this.charIndex = new int[1031];
            this.charWidths = new short[1031];
            for (int i = 0; i < 1031; ++i) {
                this.charIndex[i] = -1;
            }
            for (int row = 0; row < this.rowCount; ++row) {
                final char ch = dataInputStream.readChar();
                final short width = dataInputStream.readShort();
                final int slot = mapChar(ch);
                // Characters outside every mapped range are skipped, and their rows are never
                // reachable.
                if (slot != -1) {
                    this.charIndex[slot] = row;
                    this.charWidths[slot] = width;
                }
            }
            dataInputStream.close();
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    /**
     * True when the font image has a glyph for c.
     */
    public final boolean hasGlyph(final char c) {
        return getGlyphRow(c) != -1;
    }
    
    /**
     * Returns the glyph width plus spacing. Line breaks have width 0, and space and tab use their
     * own widths. For example, a 5-pixel glyph with spacing 1 is 6 pixels wide, while a joined
     * Arabic glyph stays 5. An unmapped character counts as spacing only.
     */
    public final int charWidth(final char c) {
        int width = 0;
        switch (c) {
            default: {
                final int slot;
                if ((slot = mapChar(c)) != -1) {
                    width = this.charWidths[slot];
                }
                // Arabic letters are drawn joined, without extra spacing
                final boolean joined = ('\ufe80' <= c && c <= '\ufef6') || ('\u061f' <= c && c <= '\u072c');
                if (!joined) {
                    width += this.spacing;
                    break;
                }
                break;
            }
            case '\r':
            case '\n': {
                width = 0;
                break;
            }
            case ' ': {
                width = this.spaceWidth;
                break;
            }
            case '\t': {
                width = this.tabWidth;
                break;
            }
        }
        return width;
    }
    
    final int getGlyphRow(final char c) {
        final int slot;
        if ((slot = mapChar(c)) != -1) {
            return this.charIndex[slot];
        }
        return -1;
    }
    
    /**
     * Below U+0100 the code point is the slot. Each later range starts where the previous base
     * ends: Hebrew at 256, Greek at 283, Cyrillic at 396, Arabic forms at 642 and Arabic at 761.
     * For example, U+0410 maps to 1040 - 1024 + 396 = 412, and U+0627 maps to 1575 - 1567 + 761 =
     * 769.
     */
    private static int mapChar(final char c) {
        if (c < '\u0100') {
            return c;
        }
        final int hebrewBase = 256;
        if (c >= '\u05d0' && c <= '\u05ea') {
            return c - 1488 + hebrewBase;
        }
        final int greekBase = hebrewBase + 27;
        if (c >= '\u0386' && c <= '\u03f6') {
            return c - 902 + greekBase;
        }
        final int cyrillicBase = greekBase + 113;
        if (c >= '\u0400' && c <= '\u04f5') {
            return c - 1024 + cyrillicBase;
        }
        final int arabicFormsBase = cyrillicBase + 246;
        if (c >= '\ufe80' && c <= '\ufef6') {
            return c - 65152 + arabicFormsBase;
        }
        final int arabicBase = arabicFormsBase + 119;
        if (c >= '\u061f' && c <= '\u072c') {
            return c - 1567 + arabicBase;
        }
        return -1;
    }
    
    /**
     * Sums charWidth over array[offset] to array[offset + length - 1]. A zero length gives 0.
     */
    public final int measure(final char[] array, final int offset, final int length) {
        int total = 0;
        for (int end = offset + length, i = offset; i < end; ++i) {
            total += this.charWidth(array[i]);
        }
        return total;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Always throws, so the constructor's throw statement never receives a return value; it
        // only satisfies the compiler.
        throw (T) thrown;
    }
}
