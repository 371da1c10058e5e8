package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Header of the guide view (JourneyInfoScreen): the picture of the next turn in the middle, the
 * distance to it in large figures below the picture and the unit text under it, drawn in the
 * height the rows of the view leave free.
 */
public class FormTitleB extends TitleBar {
    private static final Font valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private final int height;
    private String value;

    public FormTitleB(String text, Image icon, int height) {
        super(text, icon);
        this.height = height;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setValue(String value, Image icon) {
        this.value = value;
        this.image = icon;
    }

    public int getPreferredHeight() {
        return this.height;
    }

    public void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(DisplaySettings.getTitleColor());
        g.fillRect(0, 0, width, height);
        int textHeight = (this.value != null ? valueFont.getHeight() : 0) + (this.text != null ? textFont.getHeight() : 0);
        int y = 2;
        if (this.image != null) {
            int top = (height - textHeight - this.image.getHeight()) / 2;
            g.drawImage(this.image, width >> 1, top > 2 ? top : 2, Graphics.TOP | Graphics.HCENTER);
            y = (top > 2 ? top : 2) + this.image.getHeight();
        } else {
            y = (height - textHeight) / 2;
        }
        g.setColor(0xFFFFFF);
        if (this.value != null) {
            g.setFont(valueFont);
            g.drawString(this.value, width >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y += valueFont.getHeight();
        }
        if (this.text != null) {
            g.setFont(textFont);
            g.drawString(this.text, width >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
