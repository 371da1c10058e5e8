package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageElement extends Widget {
   private String altText;
   public String url;
   /**
    * Intrinsic size; it starts from the given dimensions and is replaced by the bitmap's size once
    * one is known.
    */
   private int width2 = 0;
   private int height2 = 0;
   public Image image = null;
   public long loadedAt;

   public ImageElement(BaseItem parent, FlowPanel flowPanel, String altText, String url, int width2, int height2) {
      super(parent);
      this.altText = altText;
      this.url = url;
      this.width2 = width2;
      this.height2 = height2;
      this.loadedAt = System.currentTimeMillis();
      if(url.startsWith("file://")) {
         if(url.charAt("file://".length()) == 47) {
            this.image = PageNavigator.getInstance().getImage(url.substring("file://".length()));
         } else {
            this.image = PageNavigator.getInstance().getImage(url.substring("file://".length() - 1));
         }

         if(this.image != null) {
            this.width2 = this.image.getWidth();
            this.height2 = this.image.getHeight();
         }
      }

      if(this.height2 == 0 || this.width2 == 0) {
         flowPanel.addListener(this);
      }

   }

   public final void layout(FlowPanel flowPanel) {
      System.gc();
      if(this.image == null) {
         flowPanel.addListener(this);
      }

      this.width = this.width2;
      this.height = this.height2;
      int maxX = flowPanel.maxX;
      // Wraps when the image plus its 4-pixel left gap would reach maxX; e.g. maxX 240, cursorX
      // 200 and width 50 give 254, so the image moves to leftX on the next row.
      if(flowPanel.cursorX + 4 + this.width >= maxX) {
         if(flowPanel.leftX + this.width + 4 > maxX) {
            flowPanel.leftX = 0;
         }

         flowPanel.cursorX = flowPanel.leftX;
         flowPanel.cursorY = flowPanel.getRowY();
      }

      this.x = flowPanel.cursorX + 4;
      this.y = flowPanel.cursorY;
      flowPanel.add(this);
      flowPanel.cursorX = this.x + this.width;
   }

   public final void paint(Graphics g) {
      if(this.image == null) {
         if(this.altText != null) {
            g.setFont(Font.getFont(0, 0, 8));
            g.setColor(this.getBorderLeft());
            // Anchor 20 is TOP|LEFT, and the alt text is passed through fitText with the intrinsic
            // width.
            g.drawString(TextButton.fitText(g.getFont(), this.altText, this.width2), this.x, this.y, 20);
            return;
         }
      } else {
         g.drawImage(this.image, this.x, this.y, 20);
      }

   }

   public final void setImage(Image image) {
      this.image = image;
      int oldWidth = this.width2;
      int oldHeight = this.height2;
      if(image != null) {
         this.width2 = image.getWidth();
         this.height2 = image.getHeight();
      } else {
         this.width2 = 0;
         this.height2 = 0;
      }

      // A refresh is requested only when the size actually changed.
      if(oldWidth != this.width2 || oldHeight != this.height2) {
         this.refreshIfDirty();
      }

   }
}
