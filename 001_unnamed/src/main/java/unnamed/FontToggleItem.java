/*
 * A label item that switches its large font between the font it had at construction and a bold
 * font of the same face and size; applyMask chooses between them, and the item starts out normal.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontToggleItem extends LabelItem
{
    private Font normalFont;
    private Font boldFont;
    private boolean bold;
    
    public FontToggleItem(final Image image, final String s, final boolean checked, final WidgetModel widgetModel) {
        super(null, image, null, s, widgetModel);
        this.normalFont = ((Item)this).largeFont;
        // Style 1 is Font.STYLE_BOLD in MIDP, so this builds the bold twin of the initial large
        // font.
        this.boldFont = Font.getFont(this.normalFont.getFace(), 1, this.normalFont.getSize());
        this.applyMask(false);
        if (widgetModel != null) {
            widgetModel.getInteger(61).intValue();
        }
    }
    
    /**
     * Relies on both fonts being captured in the constructor first; the normal font stays the one
     * read at construction.
     */
    public final void applyMask(final boolean bold) {
        this.bold = bold;
        if (this.bold) {
            ((Item)this).largeFont = this.boldFont;
        }
        else {
            ((Item)this).largeFont = this.normalFont;
        }
    }
    
    protected final void paintContent(final Graphics graphics, final int n, final boolean b) {
        super.paintContent(graphics, n, b);
    }
}
