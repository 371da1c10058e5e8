/*
 * Choice row that starts highlighted and paints a filled background and an outer border beneath
 * the inherited content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightedItem extends ChoiceRow
{

    public HighlightedItem()
    {
        this(null);
    }

    public HighlightedItem(WidgetModel widgetmodel)
    {
        super(widgetmodel);
        highlighted = true;
    }

    protected final void paintContent(Graphics graphics, int i, boolean flag)
    {
        int j = backgroundColor + borderColor;
        // no alpha given: use a translucent default
        if(j >> 24 == 0)
        {
            j += 0x77000000;
        }
        CanvasHelper canvashelper = CanvasHelper.getInstance();
        canvashelper.drawRows(graphics, x, y, i, map(i), j);
        canvashelper = CanvasHelper.getInstance();
        canvashelper.drawOuterBorder(graphics, x, y, i, map(i), focusColor, getNormalColor(), 1, 15);
        // This is drawn last, so the row content sits above the fill and the border.
        super.paintContent(graphics, i, flag);
    }
}
