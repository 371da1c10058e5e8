/*
 * Label item with highlighting enabled and 2 pixels of padding above and below. getHeight adds 4
 * to the parent's height, and paintContent shifts drawing down by 2, then undoes the shift.
 * setText turns null or empty text into a single space.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PaddedTextItem extends LabelItem {
   public PaddedTextItem(Image icon, String text, String help, WidgetModel params) {
      super(null, icon, text, help, params);
      boolean hasIcon = true;
      this.highlightEnabled = hasIcon;
   }

   public final int getHeight(int width) {
      int height = super.getHeight(width);
      return 2 + height + 2;
   }

   protected final void paintContent(Graphics g, int width, boolean isSelected) {
      g.translate(0, 2);
      super.paintContent(g, width, isSelected);
      g.translate(0, -2);
   }

   public final void setText(String text) {
      if (text == null || text.length() == 0) {
         text = " ";
      }

      super.setText(text);
   }
}
