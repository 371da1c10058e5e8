/*
 * Canvas list item that shows a title line, a framed field with the subtitle in a large font, an
 * optional detail line and an optional icon at the right. Every constructor ends in the private
 * full constructor, which installs a command that opens a text box as the default command.
 * Pressing FIRE on a highlighted, enabled item dispatches that command. Subclasses can override
 * getSubtitle to change the text shown in the field.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextFieldItem extends Item {

    String title;
    public String subtitle;
    private String detail;
    final int kind;
    final Action owner;
    public Image icon;
    /**
     * The detail font is system face, italic and small.
     */
    private Font detailFont = Font.getFont(0, 2, 8);

    public TextFieldItem(String s, String s1, String s2) {
        this(s, s1, s2, (WidgetModel) null);
    }

    private TextFieldItem(String s, String s1, String s2, WidgetModel style) {
        this(s, s1, s2, 0, null);
    }

    public TextFieldItem(String s, String s1, String s2, int i) {
        this(s, s1, s2, null, i, null, null);
    }

    public TextFieldItem(String s, String s1, String s2, int i, WidgetModel style) {
        this(s, s1, s2, null, i, null, style);
    }

    public TextFieldItem(String s, String s1, String s2, String s3, int i, WidgetModel style) {
        this(s, s1, s2, s3, i, null, style);
    }

    private TextFieldItem(String label, String title, String subtitle, String detail, int kind, Action owner, WidgetModel style) {
        super(null, style);
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.kind = kind;
        this.owner = owner;
        // The default command opens a text box with the given label and is tied to this item.
        super.setDefaultCommand(new OpenTextBoxCommand(this, label, 4, 1));
    }

    /**
     * When the item is highlighted, the text color is inverted to stay readable on the focus
     * background.
     */
    protected final int getFocusColor() {
        if (highlighted) {
            return CanvasHelper.invertColor(textColor);
        } else {
            return textColor;
        }
    }

    public final int getHeight(int i) {
        int extra = 0;
        if (detail != null) {
            extra = detailFont.getHeight();
        }
        // The height is 8 pixels of padding and borders, plus the small and large font heights,
        // plus 4, plus the detail font height when there is detail text. Example: fonts of 12 and
        // 16 pixels with no detail give 8 + 28 + 4 = 40.
        return (1 + 1 + 3 + 3) + (smallFont.getHeight() + largeFont.getHeight()) + 4 + extra;
    }

    public final int getWidth(int i) {
        return i;
    }

    /**
     * Layout: the title sits 2 pixels inside the top-left. The framed box starts 2 pixels below
     * the title row and is i - 4 pixels wide. An icon takes a further 16 pixels plus its width, so
     * i = 176 with a 20-pixel icon leaves 176 - 4 - 36 = 136.
     */
    protected final void paintContent(Graphics graphics, int i, boolean flag) {
        Font theme = smallFont;
        int y = 1 + this.y + 1;
        int left = 1 + this.x + 1;
        int top = y + theme.getHeight() + 2;
        int width = i - 2 - 2;
        int height = 2 + largeFont.getHeight() + 2;
        if (icon != null) {
            width -= 16 + icon.getWidth();
        }
        graphics.setColor(DisplaySettings.getHeaderColor());
        graphics.fillRect(left, top, width, height);
        CanvasHelper.getInstance().drawFadeTop(graphics, left, top, width, height, 0, 4);
        graphics.setColor(DisplaySettings.getBorderColor());
        graphics.drawRect(left, top, width, height);
        if (icon != null) {
            // Anchor 24 is TOP|RIGHT, so the icon's right edge is at left + i - 8, and it is
            // centered vertically in the box.
            graphics.drawImage(icon, left + i - 8, top + (height - icon.getHeight() >> 1), 24);
        }
        String theme1 = title;

        graphics.setColor(getFocusColor());
        if (theme1 != null) {
            graphics.setFont(smallFont);

            // Anchor 20 is TOP|LEFT. Each string is cut to fit 3 pixels less than the box width.
            graphics.drawString(CanvasHelper.getInstance().truncateText(theme1, width - 3, smallFont), left, y, 20);
        }
        theme1 = getSubtitle();
        graphics.setColor(getSecondaryColor());
        if (theme1 != null) {
            graphics.setFont(largeFont);

            graphics.drawString(CanvasHelper.getInstance().truncateText(theme1, width - 3, largeFont), left + 8, top + 2 + 1, 20);
        }
        if ((theme1 = detail) != null) {
            graphics.setFont(detailFont);

            graphics.drawString(CanvasHelper.getInstance().truncateText(theme1, width - 3, detailFont), left + 2, top + largeFont.getHeight() + 2 + 2, 20);
        }
    }

    protected String getSubtitle() {
        return subtitle;
    }

    /**
     * Keys are handled only when the item is enabled and highlighted. Only game action 8 (FIRE)
     * with a default command present dispatches that command and returns true, and every other key
     * returns false.
     */
    public final boolean handleKey(int i) {
        if (enabled) {
            if (highlighted) {
                boolean flag = false;
                int gameAction = AppCanvas.canvas.getGameAction(i);
                if (8 == gameAction && super.getDefaultCommand() != null) {
                    CommandDispatcher.getInstance().dispatch(super.getDefaultCommand());
                    flag = true;
                }
                return flag;
            }
        }
        return false;
    }
}
