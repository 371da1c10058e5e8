package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconItem extends WrappedTextLabel {
   private Image icon3;
   private int iconLayout = 4;
   private int iconHeight2;
   private int iconWidth;
   private int iconOffset;

   public IconItem(String label, Image icon) {
      this(label, icon, null);
   }

   private IconItem(String label, Image icon, WidgetModel model) {
      super(null, label, 1, null);
      if (icon != null) {
         this.measured = false;
         this.icon3 = icon;
      }

   }

   protected final void layoutContent(int width, int height) {
      if (this.icon3 == null) {
         super.layoutContent(width, height);
      } else {
         this.iconWidth = this.icon3.getWidth();
         this.iconHeight2 = this.icon3.getHeight();
         if (this.iconLayout != 4 && this.iconLayout != 8) {
            this.iconHeight2 += this.borderTop;
            super.layoutContent(width, height);
            this.minHeight += this.iconHeight2;
            if (this.iconWidth > this.minWidth) {
               this.minWidth = this.iconWidth;
            }
         } else {
            this.iconWidth += this.borderRight;
            int contentWidth = width - this.iconWidth;
            int contentHeight = height - this.iconWidth;
            super.layoutContent(contentWidth, contentHeight);
            if (this.iconHeight2 > this.minHeight) {
               this.iconOffset = (this.iconHeight2 - this.minHeight) / 2;
               this.minHeight = this.iconHeight2;
            } else {
               this.iconOffset = 0;
            }

            if (this.fillWidth && this.iconLayout == 8) {
               this.minWidth = contentWidth;
            }

            this.minWidth += this.iconWidth;
         }
      }
   }

   public final void paintContent(int destX, int destY, int width, int height, Graphics g) {
      int saveX = destX;
      int saveY = destY;
      if (this.icon3 != null) {
         int anchor;
         if (this.iconLayout == 4) {
            anchor = 20;
            destX += this.iconWidth;
            width += this.iconWidth;
            destY += this.iconOffset;
         } else if (this.iconLayout == 8) {
            anchor = 24;
            saveX = destX + this.minWidth;
            height -= this.iconWidth;
            destY += this.iconOffset;
         } else if (this.iconLayout == 16) {
            anchor = 17;
            saveX = width + (height - width) / 2;
            destY += this.iconHeight2;
         } else if (this.iconLayout == 32) {
            anchor = 33;
            saveX = width + (height - width) / 2;
            saveY = destY + this.minHeight;
         } else {
            anchor = 3;
            saveX = width + (height - width) / 2;
            saveY = destY + this.minHeight / 2;
         }

         if (this.icon3 != null) {
            g.drawImage(this.icon3, saveX, saveY, anchor);
         }
      }

      super.paintContent(destX, destY, width, height, g);
   }

   public final void applyStyle(WidgetModel widget) {
      super.applyStyle(widget);
      Integer layout = widget.getInteger(7);
      if (layout != null) {
         switch(layout) {
            case 0:
               this.iconLayout = 4;
               break;
            case 1:
               this.iconLayout = 8;
               break;
            case 2:
               this.iconLayout = 16;
               break;
            case 3:
               this.iconLayout = 32;
               break;
            case 4:
               this.iconLayout = 3;
         }
      }

   }
}
