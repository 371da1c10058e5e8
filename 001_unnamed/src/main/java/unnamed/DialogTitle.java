package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The title line of a popup form (MenuItem): one line of text, cut to the width given by
 * setWidth, drawn at the position given by setPosition on the title color.
 */
public final class DialogTitle {
    private static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private final String text;
    private final Font font;
    private int x;
    private int y;
    private int width;

    public DialogTitle(String text) {
        this(text, null);
    }

    public DialogTitle(String text, WidgetModel style) {
        this.text = text;
        this.font = style != null && style.font != null ? style.font : defaultFont;
    }

    public final String getText() {
        return text;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    /**
     * One line of text with a 2 pixel margin above and below; 0 without text.
     */
    public final int getHeight() {
        return text == null || text.length() == 0 ? 0 : font.getHeight() + 4;
    }

    public final void paint(Graphics g) {
        int height = getHeight();
        if (height == 0) {
            return;
        }
        g.setColor(DisplaySettings.getTitleColor());
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString(CanvasHelper.getInstance().truncateText(text, width - 4, font), x + (width >> 1), y + 2, Graphics.TOP | Graphics.HCENTER);
    }
}
