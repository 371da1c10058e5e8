/*
 * Base for list items drawn as a framed card. The card has a title strip made of two gradient
 * halves, with an optional small bold title, then a bordered content area. Subclasses fill the
 * content area through paintContent(Graphics, int), with the origin moved to the content's
 * top-left corner. getHeight adds 6 pixels of padding, the strip height and getContentHeight,
 * using the same strip rule as painting so that layout and drawing agree. Colours start from
 * DisplaySettings and can be changed with setColors and setTextColor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ListItem extends Item {

        private static Font smallFont;
        public static final Font normalFont = Font.getFont(0, 0, 0);
        public static final Font boldFont = Font.getFont(0, 1, 0);
        private String title;
        private int gradientTop;
        private int gradientBottom;
        private int textColor;
        protected final Font font = normalFont;
        protected final Font titleFont = boldFont;

        public ListItem(Command command, String title, WidgetModel model) {
                super(command, model);
                gradientTop = DisplaySettings.getHighlightColor();
                gradientBottom = DisplaySettings.getBorderColor();
                textColor = DisplaySettings.getBackgroundColor();
                this.title = title;
        }

        protected final void setColors(int top, int bottom) {
                gradientTop = top;
                gradientBottom = bottom;
        }

        protected final void setTextColor(int color) {
                textColor = color;
        }

        protected final void paintContent(Graphics graphics, int width, boolean highlighted) {
                // The strip is 3 pixels high without a title and one small-font line high with
                // one.
                int titleHeight = 3;
                if (title != null && title.length() > 0) {
                        titleHeight = smallFont.getHeight();
                }
                // The card is inset 6 pixels on each side, hence width minus 12, and 4 pixels from
                // the top.
                int x = super.x + 6;
                int y = super.y + 4;
                int w = width - 12;
                int h = getContentHeight();
                int bgColor = 0xf7f7f7;
                // The fill colour follows the active model's listener, read as a BorderBox. When
                // no model is active, it falls back to 0xf7f7f7.
                if (super.container.activeModel != null) {
                        bgColor = ((BorderBox)super.container.activeModel.listener).colorFill;
                }
                // fill colour with an alpha channel for the content area
                int focusColor = bgColor - 0x34000000;
                // The upper half of the strip runs from gradientTop to gradientBottom and the
                // lower half runs back again. Both halves use titleHeight >> 1, so an odd height
                // such as 13 leaves row 12 outside both gradients.
                CanvasHelper.getInstance().drawGradientRectMasked(graphics, x, y, w, titleHeight >> 1, 3, gradientTop, gradientBottom, 7);
                CanvasHelper.getInstance().drawVerticalGradient(graphics, x, y + (titleHeight >> 1), w, titleHeight >> 1, gradientBottom, gradientTop);
                // Subtracting 0x34000000 from an opaque-free RGB value wraps into the alpha byte:
                // 0xf7f7f7 becomes 0xCCF7F7F7, the same RGB with alpha 0xCC.
                CanvasHelper.getInstance().drawBorder(graphics, x, y + titleHeight, w - 1, h, focusColor, gradientTop);
                graphics.setColor(0x777777);
                CanvasHelper.getInstance().drawCornersMasked(graphics, x, y, w, titleHeight + h, 3, 7);
                graphics.drawLine(x, y + titleHeight + h, x + w - 1, y + titleHeight + h);
                if (title != null && title.length() > 0) {
                        graphics.setColor(textColor);
                        graphics.setFont(smallFont);
                        // The anchor 4 | 0x10 is LEFT | TOP.
                        graphics.drawString(title, x + 8, y + 1, 4 | 0x10);
                }
                // The translation is undone right after the call, so the coordinates the caller
                // sees are not shifted.
                graphics.translate(x, y + titleHeight);
                paintContent(graphics, w);
                graphics.translate(-x, -(y + titleHeight));
        }

        protected abstract void paintContent(Graphics graphics, int width);

        protected abstract int getContentHeight();

        /**
         * The item always takes the full width it is offered.
         */
        public final int getWidth(int width) {
                return width;
        }

        public final int getHeight(int availableWidth) {
                int titleHeight = 3;
                if (title != null && title.length() > 0) {
                        titleHeight = smallFont.getHeight();
                }
                // For example, with no title and a content height of 20, the height is 6 + 3 + 20
                // = 29.
                return 6 + titleHeight + getContentHeight();
        }

        static {
                // Face system, bold style and small size, used only for the title strip.
                smallFont = Font.getFont(0, 1, 8);
        }
}
