/*
 * Draws text with a MIDP Font, first shifting y by one of three configured offsets chosen from the
 * anchor's vertical bit. When the shared clipped flag is on, text is drawn one character at a
 * time. The whole run is skipped if it lies outside the clip vertically, centre or right anchoring
 * is resolved to a left x by measuring the text, and only characters overlapping the clip
 * horizontally are drawn. Otherwise the Graphics text methods are called directly, and the
 * measuring methods pass straight to the font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer extends TextFont {

    private Font font;
    private int baselineOffset;
    private int bottomOffset;
    private int topOffset;

    /**
     * Static, so setAntialias on any instance switches per-character drawing for every
     * TextRenderer.
     */
    private static boolean clipped = false;

    public final void setAntialias(boolean flag) {
        clipped = flag;
    }

    public TextRenderer() {
    }

    public TextRenderer(Font theFont, int baselineOffset, int bottomOffset, int topOffset, int extraSpacing) {
        this.font = theFont;
        this.baselineOffset = baselineOffset;
        this.bottomOffset = bottomOffset;
        this.topOffset = topOffset;
        // spacing, inherited from TextFont, is the line pitch; the clip tests use it as the height
        // of a drawn line.
        spacing = font.getHeight() + extraSpacing;
    }

    private final void drawCharsClipped(Graphics graphics, char[] chars, int offset, int len, int x, int y, int anchor) {
        int clipY = graphics.getClipY();
        // A run whose band from y to y+spacing lies wholly below or above the clip is skipped;
        // e.g. with clip y 0 and height 100, y=100 and y=-spacing are both skipped.
        if (!(y >= clipY + graphics.getClipHeight() || y + spacing <= clipY)) {
            if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
                int width = font.charsWidth(chars, offset, len);
                // When the font reports zero width for a non-empty run, the width is rebuilt from
                // per-character widths so the alignment shift still happens.
                if (len > 0 && width == 0) {
                    for (int i = offset; i < offset + len; i++) {
                        width += font.charWidth(chars[i]);
                    }
                }
                if ((anchor & Graphics.HCENTER) != 0) {
                    // Centring shifts x by half the width and right alignment by the full width;
                    // e.g. width 40 at x 100 gives 80 centred or 60 right-aligned.
                    width >>= 1;
                }
                x -= width;
                anchor &= ~(Graphics.HCENTER | Graphics.RIGHT);
            }
            // With the horizontal bits cleared, characters are placed left-anchored; an anchor of
            // 0 is left alone, which MIDP treats as top-left.
            if (anchor != 0) {
                anchor |= Graphics.LEFT;
            }
            int clipX = graphics.getClipX();
            int clipRight = clipX + graphics.getClipWidth();
            int i = offset;
            while (len-- > 0) {
                char c = chars[i++];
                int charWidth = font.charWidth(c);
                // x advances by each character's width even when the character is skipped, so
                // visible characters keep their positions.
                if (x + charWidth > clipX && x < clipRight) {
                    graphics.drawChar(c, x, y, anchor);
                }
                x += charWidth;
            }
        }
    }

    /**
     * Adds topOffset for BOTTOM, bottomOffset for BASELINE and baselineOffset otherwise, and in
     * the last case adds TOP to a non-zero anchor. The clipped branch repeats the private
     * drawCharsClipped steps on the String.
     */
    public final void drawString(String s, Graphics graphics, int x, int y, int anchor) {
        // Set the graphics context's font
        graphics.setFont(font);
        // Compute the vertical offset
        if ((anchor & Graphics.BOTTOM) != 0) {
            y += topOffset;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y += bottomOffset;
        } else {
            y += baselineOffset;
            if (anchor != 0) {
                anchor |= Graphics.TOP;
            }
        }
        if (clipped) {
            int clipY = graphics.getClipY();
            if (!(y >= clipY + graphics.getClipHeight() || y + spacing <= clipY)) {
                if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
                    int width = font.stringWidth(s);
                    if (s.length() > 0 && width == 0) {
                        for (int i = 0; i < s.length(); i++) {
                            width += font.charWidth(s.charAt(i));
                        }
                    }
                    if ((anchor & Graphics.HCENTER) != 0) {
                        width >>= 1;
                    }
                    x -= width;
                    anchor &= ~(Graphics.HCENTER | Graphics.RIGHT);
                }
                if (anchor != 0) {
                    anchor |= Graphics.LEFT;
                }
                int clipX = graphics.getClipX();
                int clipRight = clipX + graphics.getClipWidth();
                int length = s.length();
                for (int i = 0; i < length; i++) {
                    char c = s.charAt(i);
                    int charWidth = font.charWidth(c);
                    if (x + charWidth > clipX && x < clipRight) {
                        graphics.drawChar(c, x, y, anchor);
                    }
                    x += charWidth;
                }
            }
        } else {
            graphics.drawString(s, x, y, anchor);
        }
    }

    /**
     * Applies the same anchor-dependent y offset as drawString but always draws directly, whatever
     * clipped is set to.
     */
    public final void drawChar(char c, Graphics graphics, int x, int y, int anchor) {
        // Set the graphics context's font
        graphics.setFont(font);
        // Compute the vertical offset
        if ((anchor & Graphics.BOTTOM) != 0) {
            y += this.topOffset;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y += this.bottomOffset;
        } else {
            y += baselineOffset;
            if (anchor != 0) {
                anchor |= Graphics.TOP;
            }
        }
        graphics.drawChar(c, x, y, anchor);
    }

    /**
     * A null array draws nothing; otherwise the whole array is drawn, per character when clipped
     * is set.
     */
    public final void drawChars(char[] chars, Graphics graphics, int x, int y, int anchor) {
        if (chars == null) {
            return;
        }

        // Set the graphics context's font
        graphics.setFont(font);
        // Compute the vertical offset
        if ((anchor & Graphics.BOTTOM) != 0) {
            y += this.topOffset;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y += this.bottomOffset;
        } else {
            y += baselineOffset;
            if (anchor != 0) {
                anchor |= Graphics.TOP;
            }
        }

        if (clipped) {
            drawCharsClipped(graphics, chars, 0, chars.length, x, y, anchor);
        } else {
            graphics.drawChars(chars, 0, chars.length, x, y, anchor);
        }
    }

    /**
     * Works like drawChars but for the run of len characters starting at offset; per-character
     * clipping happens only when clipped is set, through the private overload.
     */
    public final void drawCharsClipped(char[] chars, Graphics graphics, int offset, int len, int x, int y, int anchor) {
        if (chars == null) {
            return;
        }

        // Set the graphics context's font
        graphics.setFont(font);
        // Compute the vertical offset
        if ((anchor & Graphics.BOTTOM) != 0) {
            y += this.topOffset;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y += this.bottomOffset;
        } else {
            y += baselineOffset;
            if (anchor != 0) {
                anchor |= Graphics.TOP;
            }
        }

        if (clipped) {
            drawCharsClipped(graphics, chars, offset, len, x, y, anchor);
        } else {
            graphics.drawChars(chars, offset, len, x, y, anchor);
        }
    }

    public final int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * Returns the font's baseline position, the distance from the top of a line to its baseline,
     * not getHeight or spacing.
     */
    public final int getLineHeight() {
        return font.getBaselinePosition();
    }

    public final int getCharWidth(char c) {
        return font.charWidth(c);
    }

    public final int charsWidthRange(char[] chars, int offset, int len) {
        return font.charsWidth(chars, offset, len);
    }

    /**
     * chars must be non-null; the whole array is measured.
     */
    public final int measureChars(char[] chars) {
        return font.charsWidth(chars, 0, chars.length);
    }
}
