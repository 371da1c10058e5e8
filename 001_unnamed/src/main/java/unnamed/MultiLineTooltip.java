/*
 * Word-wrapped text box sized to the canvas width and the default font, drawn as a bordered panel
 * whose bottom edge sits just above the given y.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MultiLineTooltip extends WordWrapper implements Drawable {
    public MultiLineTooltip(final String s, final int n, final int n2) {
        super(s, n, n2);
        // wrap runs in the constructor and relies on the overrides below, which read only the
        // default font and canvas width.
        super.wrap();
    }

    @Override
    protected final int measureWidth(final char[] array) {
        final Font defaultFont;
        return (defaultFont = Font.getDefaultFont()).charsWidth(array, 0, array.length);
    }

    @Override
    protected final int getAvailableWidth() {
        return CanvasHelper.getInstance().getWidth();
    }

    @Override
    protected final int getLineHeight() {
        return Font.getDefaultFont().getHeight();
    }

    /**
     * breakPoints must hold at least one entry, since its first value ends the first line.
     * Example: font height 16, two lines, n 100: the box starts at 65 and is 34 high, and the
     * lines are drawn at 67 and 83.
     */
    public final void draw(final Graphics graphics, final int n) {
    	final int n2 = CanvasHelper.getInstance().getWidth();
        // The fill colour depends on rowLimit: one below 31, another from 31 to 60, a third from
        // 61 up.
        if (super.rowLimit < 31) {
            graphics.setColor(12303807);
        } else if (super.rowLimit < 61) {
            graphics.setColor(819468);
        } else {
            graphics.setColor(15535630);
        }
        graphics.setFont(Font.getDefaultFont());

        graphics.fillRect(0, n - super.breakCount * Font.getDefaultFont().getHeight() - 2 - 1, n2 - 1, super.breakCount * Font.getDefaultFont().getHeight() + 1 + 1);
        graphics.setColor(8421504);
        graphics.drawRect(0, n - super.breakCount * Font.getDefaultFont().getHeight() - 2 - 1, n2 - 1, super.breakCount * Font.getDefaultFont().getHeight() + 1 + 1);
        graphics.setColor(16777215);
        graphics.drawChars(super.chars, 0, super.breakPoints[0], n2 / 2, n - super.breakCount * Font.getDefaultFont().getHeight() - 1, Graphics.HCENTER | Graphics.TOP);
        for (int i = 1; i < super.breakCount; ++i) {
            graphics.drawChars(super.chars, super.breakPoints[i - 1], super.breakPoints[i] - super.breakPoints[i - 1], n2 / 2, n - (super.breakCount - i) * Font.getDefaultFont().getHeight() - 1, Graphics.HCENTER | Graphics.TOP);
        }

    }
}
