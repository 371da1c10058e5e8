/*
 * Draws a full-width list row with an optional image column on the left and one or two lines of
 * truncated text beside it. getHeight truncates both texts for the available width and caches them
 * by width. Both paint methods call getHeight first, so the truncated strings exist before
 * drawString uses them. A right image replaces the left one when the row is drawn highlighted, and
 * the normal and text colors invert while the highlighted flag is set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTextItem extends Item 
  implements Focusable 
{
  private static final Font primaryFont = Font.getFont(0, 0, Font.SIZE_MEDIUM);
  private static final int primaryFontHeight = primaryFont.getHeight();
  private static final Font secondaryFont = Font.getFont(0, 0, Font.SIZE_SMALL);
  private static final int secondaryFontHeight = secondaryFont.getHeight();

  private String primaryText;
  private String secondaryText;
  private String wrappedPrimaryText;
  private String wrappedSecondaryText;
  private Image leftImage;
  private Image rightImage;
  private int lastWidth;

  public ImageTextItem(Image image, 
		       String primaryText,
		       String secondaryText,
		       Command command, 
		       WidgetModel model) {

    super(command, model);
    
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.leftImage = image;
  }
  
  public final void setLeftImage(Image image) {
    this.leftImage = image;
  }
  
  public final void setRightImage(Image image) {
    this.rightImage = image;
  }

  public final int getHeight(int width) {
    // Truncation reruns only when the width differs from the last call; the text width is width
    // minus image width minus 29, e.g. 240 - 32 - 29 = 179.
    if (this.lastWidth != width) {
      int imageWidth = 0;
      // The right image's width is used whenever one is set, so the text column keeps the same
      // place in both highlight states.
      if (this.rightImage != null) {
	imageWidth = this.rightImage.getWidth();
      } else if (this.leftImage != null) {
	imageWidth = this.leftImage.getWidth();
      }

      // room left for the text beside the image and its margins
      int textWidth = width - imageWidth - 2 - 25 - 2;
      this.wrappedPrimaryText = CanvasHelper.getInstance().truncateText(this.primaryText, textWidth, primaryFont);
      if (this.secondaryText != null) {
	this.wrappedSecondaryText = CanvasHelper.getInstance().truncateText(this.secondaryText, textWidth, secondaryFont);
      }
    }
    this.lastWidth = width;

    int imageHeight = 0;
    if (this.leftImage != null) {
      imageHeight = this.leftImage.getHeight();
    }
    
    // Height is the taller of the two font heights together or the left image, plus 8 px; e.g.
    // fonts of 18 + 14 = 32 against a 40 px image give 48.
    return primaryFontHeight + secondaryFontHeight > imageHeight ?
      primaryFontHeight + secondaryFontHeight + 8 : imageHeight + 8;
  }

  public final int getWidth(int width) {
    return width;
  }

  protected final int getNormalColor() {
    int color = super.getNormalColor();
    return this.highlighted ? CanvasHelper.invertColor(color) : color;
  }

  protected final int getTextColor() {
    int color = super.getTextColor();
    return this.highlighted ? CanvasHelper.invertColor(color) : color;
  }

  protected final void paintFrame(Graphics g, int width) {
    boolean hasImage = (this.leftImage != null || this.rightImage != null);
    int x = this.x;
    int y = this.y;
    int height = getHeight(width);

    if (hasImage) {
      int imageWidth = 0;
      if (this.rightImage != null) {
	imageWidth = this.rightImage.getWidth();
      } else if (this.leftImage != null) {
	imageWidth = this.leftImage.getWidth();
      }

      // The image column is the image width plus 4 px wide; the text box starts 2 px after it, so
      // x advances by the padded width plus 2.
      imageWidth += 4;
      g.setColor(DisplaySettings.getLinkColor());
      g.fillRect(x, y, imageWidth, height);
      g.setColor(DisplaySettings.getVisitedColor());
      g.drawRect(x, y, imageWidth, height);
      x += imageWidth + 2;
      width -= imageWidth + 2;
    }

    g.setColor(DisplaySettings.getLinkColor());
    g.fillRect(x, y, width, height);
    g.setColor(DisplaySettings.getVisitedColor());
    g.drawRect(x, y, width, height);
  }

  protected final void paintContent(Graphics g, int width, 
				   boolean highlighted) {

    int x = this.x + 2;
    int y = this.y;

    int height = getHeight(width);

    int imageWidth = 0;
    if (this.rightImage != null) {
      imageWidth = this.rightImage.getWidth();
    } else if (this.leftImage != null) {
      imageWidth = this.leftImage.getWidth();
    }

    // Anchor 3 is HCENTER|VCENTER, so the image is centered in its column and on the row's middle.
    int imageX = x + (imageWidth >> 1);
    int imageY = y + (height >> 1);

    if (highlighted && this.rightImage != null) {
      g.drawImage(this.rightImage, imageX, imageY, 3);
    } else if (this.leftImage != null) {
      g.drawImage(this.leftImage, imageX, imageY, 3);
    }

    // Text starts image width + 6 + 25 px right of the inset x, which is this.x + imageWidth + 33.
    int textX = x + (imageWidth + 6);
    textX += 25;

    g.setColor(getTextColor());
    g.setFont(primaryFont);
    int textY;
    // The shift binds after the subtraction, so the text block is centered, e.g. height 48 with 32
    // px of text gives y + 8. Space for the second line is reserved whenever it exists, though it
    // is drawn only when highlighted.
    if (this.wrappedSecondaryText != null) {
      textY = y + (height - (primaryFontHeight + secondaryFontHeight) >> 1);
    } else {
      textY = y + (height - primaryFontHeight >> 1);
    }

    g.drawString(this.wrappedPrimaryText, textX, textY, 20);
    if (highlighted && this.wrappedSecondaryText != null) {
      g.setFont(secondaryFont);
      textY += primaryFontHeight;
      g.drawString(this.wrappedSecondaryText, textX, textY, 20);
    }
  }
}
