/*
 * A filled rectangle item that uses the small bold system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontBox extends FilledRectItem {
    public FontBox(BaseItem parent) {
        super(parent);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public final void paint(Graphics g) {
         super.paint(g);
     }
}
