package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A title bar across the width of the canvas: a line of text with an optional icon at its right
 * end, drawn on the title color. Screens and menus show it above their content, and AppCanvas
 * uses one as its alert line.
 */
public class TitleBar {
    private static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    protected String text;
    protected Image image;
    private final Font font;

    public TitleBar(String text) {
        this(text, (Image) null);
    }

    public TitleBar(String text, Image icon) {
        this.text = text;
        this.image = icon;
        this.font = defaultFont;
    }

    public TitleBar(String text, WidgetModel style) {
        this.text = text;
        this.font = style != null && style.font != null ? style.font : defaultFont;
    }

    public final void setText(String text, Image icon) {
        this.text = text;
        this.image = icon;
    }

    public final void setIcon(Image icon) {
        this.image = icon;
    }

    public final Image getIcon() {
        return image;
    }

    public final int getWidth() {
        return AppCanvas.canvas.getScreenWidth();
    }

    /**
     * The height of a line of text or of the image, whichever is taller, plus a 2 pixel margin
     * above and below.
     */
    public int getPreferredHeight() {
        int height = font.getHeight();
        if (image != null && image.getHeight() > height) {
            height = image.getHeight();
        }
        return height + 4;
    }

    public final int getHeight() {
        return getPreferredHeight();
    }

    /**
     * The bar is painted from the canvas origin, as paint() does.
     */
    public final int getX() {
        return 0;
    }

    public final int getY() {
        return 0;
    }

    /**
     * Image at the left end of the bar, ahead of the text; subclasses leave room for it.
     */
    protected Image leftImage;

    public final Image getLeftImage() {
        return leftImage;
    }

    /**
     * Draws the left image, vertically centred, unless the narrow (portrait) layout hides it.
     */
    protected void paintDecorations(Graphics g, int width) {
        if (leftImage != null && !CanvasHelper.getInstance().isFullScreen()) {
            g.drawImage(leftImage, getX() + 2, getY() + (getHeight() >> 1), Graphics.LEFT | Graphics.VCENTER);
        }
    }

    public void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(DisplaySettings.getTitleColor());
        g.fillRect(0, 0, width, height);
        int textWidth = width - 4;
        if (image != null) {
            g.drawImage(image, width - 2, height >> 1, Graphics.RIGHT | Graphics.VCENTER);
            textWidth -= image.getWidth() + 2;
        }
        if (text != null) {
            g.setColor(0xFFFFFF);
            g.setFont(font);
            g.drawString(CanvasHelper.getInstance().truncateText(text, textWidth, font), 2, 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
