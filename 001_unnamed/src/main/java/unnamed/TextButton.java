/*
 * Draws a white box with a grey border and one line of caption, cut to fit the width. layout
 * claims the rest of the panel's row between 5-pixel margins, and a selected button gets a second
 * border in the padY colour. key and caption serve as the name and value reported by the
 * ScreenHandle methods, and clear empties only the caption. A button built with visible false
 * neither lays out nor paints, so it is never added to the panel.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextButton extends Widget implements ScreenHandle {
    private boolean selected = false;
    public int      tag      = 0;
    public String   caption  = null;
    private String  key      = null;
    public boolean  visible  = true;

    private TextButton(BaseItem ctx, String key, String caption) {
        super(ctx);
        this.key = key;
        // A null caption becomes empty, so paint and getValue never see null from construction.
        this.caption = caption != null ? caption : "";
    }

    public TextButton(BaseItem ctx, String key, String caption, int tag) {
        this(ctx, key, caption);
        this.tag = tag;
    }

    public TextButton(BaseItem ctx, String key, String caption, int tag,
                      boolean visible) {
        this(ctx, key, caption, tag);
        this.visible = visible;
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }

        g.setColor(255, 255, 255);
        g.fillRect(x, y, width, height);
        g.setColor(128, 128, 128);
        g.drawRect(x, y, width, height);

        String caption = fitText(font, this.caption, width);

        g.setColor(128, 128, 128);
        g.setFont(font);
        g.drawString(caption, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
        if (selected) {
            g.setColor(padY);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
            g.drawRect(x, y, width, height);
        }
    }

    public final void layout(FlowPanel panel) {
        if (!visible) {
            return;
        }

        x = panel.cursorX + 5;
        y = panel.cursorY;
        width = panel.maxX - x - 5;
        height = font.getHeight() + 3;
        // cursorX returns to leftX, so the next widget starts at the panel's left edge.
        panel.cursorX = panel.leftX;
        panel.add(this);
    }

    public static String fitText(Font f, String caption, int width) {
        if ((caption == null) || (caption.length() <= 0) || (width <= 0)) {
            return "";
        }

        // Text strictly narrower than width is returned whole; a caption exactly width pixels wide
        // is cut.
        if (f.stringWidth(caption) < width) {
            return caption;
        } else {
            String ext = " ...";
            int cap = f.stringWidth(ext);
            // The " ..." suffix is dropped when it would leave fewer than 20 pixels for text.
            if (cap >= width - 20) {
                ext = "";
                cap = 0;
            }

            int i = cap;
            int count = 0;
            // Char widths are summed from the suffix width until width is reached. With a 12-pixel
            // suffix, 6-pixel chars and width 50, the sum passes 50 after 7 chars.
            while (i < width) {
                i += f.charWidth(caption.charAt(count));
                count++;
            }

            // Two chars are taken back, so the example keeps 5 chars, 30 pixels plus the 12-pixel
            // suffix, 42 in all; a count below 2 leaves only the suffix.
            count = Math.max(0, count - 2);
            return caption.substring(0, count) + ext;
        }
    }

    public final boolean isSelected() {
        return selected;
    }

    public final boolean select() {
        selected = true;
        return true;
    }

    public final void deselect() {
        selected = false;
    }

    public final boolean isHidden() {
        return !visible;
    }

    public final boolean hasName() {
        return key != null && key.length() != 0;
    }

    public final boolean hasValue() {
        return caption != null && caption.length() != 0;
    }

    public final void clear() {
        caption = "";
    }

    public final String getValue() {
        return caption;
    }

    public final String getName() {
        return key;
    }
}
