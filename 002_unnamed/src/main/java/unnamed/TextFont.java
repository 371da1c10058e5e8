/*
 * Defines the text-drawing contract for a Graphics target: subclasses draw whole strings, single
 * chars or char ranges at a position and also receive the previous character. They report widths
 * for the same inputs. The base class returns zero for glyph advance and line height and ignores
 * antialiasing unless a subclass overrides these.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for fonts drawn onto a Graphics.
 */
public abstract class TextFont {
    public int spacing = 1;

    public int getGlyphAdvance(char ch) {
        return 0;
    }

    public void setAntialias(boolean active) {
    }

    public int getLineHeight() {
        return 0;
    }

    public abstract void drawString(String s, Graphics g, int x, int y, int prevChar);

    public abstract void drawChar(char c, Graphics g, int x, int y, int prevChar);

    public abstract void drawChars(char[] chars, Graphics g, int x, int y, int prevChar);

    public abstract void drawCharsClipped(char[] chars, Graphics g, int x, int y,
                                          int prevChar, int from, int length);

    public abstract int stringWidth(String s);

    public abstract int getCharWidth(char c);

    public abstract int charsWidthRange(char[] chars, int from, int length);

    public abstract int measureChars(char[] chars);
}
