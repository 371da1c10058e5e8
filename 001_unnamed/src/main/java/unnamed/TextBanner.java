/*
 * Draws a title banner whose bold white text is word-wrapped to the current width and centred over
 * a two-part vertical gradient. Wrapped lines are cached by width, and getPreferredHeight and
 * paint both derive the height from them.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBanner extends TitleBar {
   private static final Font boldFont = Font.getFont(0, 1, 0);
   private static final int lineHeight;
   private String text;
   private String[] lines;
   private int lastWidth;

   public TextBanner(String s) {
      this(s, (WidgetModel)null);
   }

   private TextBanner(String text, WidgetModel style) {
      super((String)null, (WidgetModel)null);
      this.text = text;
   }

   private int heightForWidth(int width) {
      this.wrapLines(width);
      // Four pixels of padding above and below; e.g. 3 lines of 15 pixels give 53.
      return this.lines.length * lineHeight + 8;
   }

   public final int getPreferredHeight() {
      return this.heightForWidth(this.getWidth());
   }

   public final void paint(Graphics g) {
      int width = this.getWidth();
      int gradientHeight = this.heightForWidth(width) - DisplaySettings.fontSize;
      CanvasHelper.getInstance().drawVerticalGradient(g, 0, 0, width, gradientHeight, DisplaySettings.getHighlightColor(), DisplaySettings.getBorderColor());
      // The bottom strip, fontSize pixels high, reverses the gradient colours.
      CanvasHelper.getInstance().drawVerticalGradient(g, 0, 0 + gradientHeight, width, DisplaySettings.fontSize, DisplaySettings.getBorderColor(), DisplaySettings.getHighlightColor());
      g.setColor(16777215);
      g.setFont(boldFont);
      this.wrapLines(width);
      // from here on the horizontal centre
      width = 0 + (width >> 1);

      for(int i = 0; i < this.lines.length; ++i) {
         // Anchor 17 is TOP|HCENTER, so each line is centred two pixels right of the middle.
         g.drawString(this.lines[i], width + 2, 4 + i * lineHeight, 17);
      }

   }

   private void wrapLines(int width) {
      // Rewraps only when the width changes or nothing is cached yet.
      if(this.lastWidth != width || this.lines == null) {
         this.lines = CanvasHelper.getInstance().wrapText(this.text, width, boldFont);
      }

      this.lastWidth = width;
   }

   static {
      lineHeight = boldFont.getHeight();
   }
}
