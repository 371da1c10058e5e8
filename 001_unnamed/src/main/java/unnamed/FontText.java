/*
 * Paints strings in one Font, optionally shortening them to a pixel width with a two-dot suffix.
 * It also reports the font's line height and string widths.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text painter implementation using standard fonts.
 */
final class FontText implements TextPainter {

    private Font font;

    FontText(Font font) {
        this.font = font;
    }

    /**
     * Draws text using standard Font measurements, cutting it to the
     * maximum width with an ellipsis unless that width is Integer.MAX_VALUE.
     */
    public final void drawText(Graphics g, String text, int howWide, int howTall, int howmuch, int offset) {
        if (text != null) {
            g.setFont(font);
            if (howmuch != Integer.MAX_VALUE) {
                // Cut the text to the maximum width, setting an ellipsis at the end
                String cut;
                if (text != null && font != null) {
                    // Characters are removed from the end until the prefix plus the suffix fits;
                    // e.g. with a limit of 50 and a suffix 6 pixels wide, the prefix must be at
                    // most 44. The loop stops at index 0, so the result can be the suffix alone.
                    if (font.stringWidth(text) > howmuch) {
                        // the width of the ellipsis
                        String ellipsis = "..";
                        int ellipsisWidth = font.stringWidth(ellipsis);

                        // cut off last characters
                        char[] chars = text.toCharArray();
                        int index = chars.length;

                        do {
                            index--;
                        } while (index > 0 && font.charsWidth(chars, 0, index) > howmuch - ellipsisWidth);

                        StringBuffer result = new StringBuffer(index + 3);
                        result.append(chars, 0, index);
                        result.append(ellipsis);

                        cut = result.toString();
                    } else {
                        cut = text;
                    }
                } else {
                    cut = "";
                }
                text = cut;
            }
            g.drawString(text, howWide, howTall, offset);
        }
    }

    /**
     * Font line height in pixels.
     */
    public final int getCount() {
        return font.getHeight();
    }

    /**
     * Pixel width of text in this font.
     */
    public final int indexOf(String text) { return font.stringWidth(text); }

}
