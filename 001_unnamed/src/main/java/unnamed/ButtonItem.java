package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Soft key item of a ButtonCommand: its label drawn inside a frame in the title color.
 */
final class ButtonItem extends SoftKeyItem {
    ButtonItem(SoftKeyBar parent, Command command) {
        super(parent, command);
    }

    protected final void paintAt(Graphics g, int px, int py) {
        super.paintAt(g, px, py);
        g.setColor(DisplaySettings.getTitleColor());
        g.drawRoundRect(getX(), getY(), getWidth() - 1, getHeight2() - 1, 4, 4);
    }
}
