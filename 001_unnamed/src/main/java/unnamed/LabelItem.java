/*
 * Draws an item made of an optional icon, a label in smallFont, body text in largeFont and an
 * optional footer. The body is either truncated to one line or wrapped into several lines.
 * getHeight sizes the item and stores the top and bottom padding that paintContent then reads,
 * which is why paintContent calls getHeight before placing anything. The truncated label, the
 * truncated body and the wrapped lines are each cached against a width, and the setters clear the
 * matching cache. The body is always drawn from displayText, which setMasked derives from text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabelItem extends Item implements TextHolder {

    /** Additional icon/image */
    private Image icon;

    /** Alternative image drawn when highlighted */
    private Image altIcon;

    /** Main label */
    public String label;

    /** Main body text */
    public String text;

    // Wrapping cache
    private int wrapWidth;
    /**
     * Holds the label cut to cachedWidth by truncateText. It is rebuilt when the paint width drops
     * below cachedWidth or when this is null.
     */
    private String cachedLabel;
    /**
     * Holds the body cut to wrapWidth for single-line items. wrapWidth is shared with the
     * multi-line path, where it holds the last wrap width.
     */
    private String cachedText;

    // Password masking
    private String displayText;
    /**
     * Only setMasked writes this; setText passes it back in so that new text keeps the same
     * masking.
     */
    private boolean masked;

    // Multi-line wrapping
    private boolean multiline;
    /**
     * Holds the wrapped body lines from wrapText, filled by getHeight for multi-line items.
     * paintContent draws no multi-line body while this is null.
     */
    private String[] lines;

    /**
     * Written on every getHeight call, from the style when there is one and otherwise 2;
     * paintContent uses both paddings to place the first text row.
     */
    private int paddingTop;
    private int paddingBottom;
    /**
     * Width that cachedLabel was truncated to; setIcon, setLabel and setAltIcon reset it to 0.
     */
    private int cachedWidth;

    /** Optional footer text */
    private String footerText;

    /** 1 centres label and text lines within the width. */
    int align;

    /** Inverts the label and text colours while the item has focus. */
    boolean highlightEnabled;

    /**
     * Delegates with no style model.
     */
    public LabelItem(Command cmd, Image icon, String label, String text, boolean multiline) {
        this(cmd, icon, label, text, multiline, null);
    }

    public LabelItem(Command cmd, Image icon, String label, String text, boolean multiline, WidgetModel prefs) {
        super(cmd, prefs);
        this.icon = icon;
        this.label = label;
        this.text = text;
        this.multiline = multiline;
        // This call is what first fills displayText; while displayText is null the body neither
        // paints nor adds height.
        setMasked(false);
    }

    /**
     * The only constructor that sets footerText; the others leave it null, so getHeight adds no
     * footer row.
     */
    public LabelItem(Command cmd, Image icon, String label, String text, String footerText, boolean multiline, WidgetModel prefs) {
        super(cmd, prefs);
        this.icon = icon;
        this.label = label;
        this.text = text;
        this.footerText = footerText;
        this.multiline = multiline;
        setMasked(false);
    }

    /**
     * Leaves multiline false, so the body is truncated to a single line.
     */
    public LabelItem(Command cmd, Image icon, String label, String text) {
        this(cmd, icon, label, text, null);
    }

    public LabelItem(Command cmd, Image icon, String label, String text, WidgetModel prefs) {
        super(cmd, prefs);
        this.icon = icon;
        this.label = label;
        this.text = text;
        setMasked(false);
    }

    /**
     * Zeroing wrapWidth makes the next wrapText rewrap a multi-line body for the new icon width.
     * Single-line caches are rebuilt only when they are null or when the width shrinks below the
     * cached one.
     */
    public final void setIcon(Image image) {
        icon = image;
        cachedWidth = 0;
        wrapWidth = 0;
    }

    /**
     * Nulling cachedLabel makes the next paintContent truncate the new label.
     */
    public final void setLabel(String lbl) {
        label = lbl;
        cachedWidth = 0;
        cachedLabel = null;
    }

    /**
     * Clears both body caches so the next paint re-truncates or rewraps, and re-applies the
     * current masking so displayText follows the new text.
     */
    public void setText(String txt) {
        text = txt;
        wrapWidth = 0;
        setMasked(masked);
        cachedText = null;
    }

    /**
     * Has the same cache effect as setIcon; altIcon's width takes precedence over icon's in every
     * width calculation.
     */
    public final void setAltIcon(Image image) {
        altIcon = image;
        cachedWidth = 0;
        wrapWidth = 0;
    }

    /** Returns the given cell height unchanged. */
    public final int getWidth(int cellHeight) {
        return cellHeight;
    }

    /**
     * Height is the taller of the icon and the text column, plus both paddings. Example: icon 20
     * high, non-empty label and body, single line, font height 15: max(20, 15 + 15) + 2 + 2 = 34,
     * or 44 on a canvas with pointer events. For multi-line items this also calls wrapText, so it
     * updates lines as a side effect.
     */
    public int getHeight(int width) {
        WidgetModel prefs = getStyle();
        paddingTop = 2;
        paddingBottom = 2;
        if (prefs != null) {
            // The style's y and flags fields serve as the top and bottom padding.
            paddingTop = prefs.y;
            paddingBottom = prefs.flags;
        }

        // Include image height if present
        int iconHeight = (icon != null) ? icon.getHeight() : 0;
        // The label and footer rows each count one largeFont height when they are non-empty.
        int textHeight = (label != null && label.length() > 0) ? largeFont.getHeight() : 0;
        textHeight += ((footerText != null && footerText.length() > 0) ? largeFont.getHeight() : 0);

        int lineHeight  = 0;
        if (displayText != null && displayText.length() > 0) {
            lineHeight = largeFont.getHeight();
        }

        // A single-line body counts as one row even when it is truncated.
        int count = 1;
        if (multiline) {
            wrapText(width);
            count = lines.length;
        }

        int h = Math.max(iconHeight, textHeight + (lineHeight * count)) + paddingTop + paddingBottom;

        MasterCanvas controller = AppCanvas.canvas;
        if (controller.hasPointerEvents()) {
            h += 10;
        }

        return h;
    }

    /**
     * Fills the item with the link colour and outlines it with the visited colour. With an icon, a
     * separate box of icon width plus 4 is drawn at the left, and the text box starts 2 pixels
     * after it. Example: a 16-pixel icon and width 200 give an icon box 20 wide and a text box at
     * x + 22 that is 178 wide.
     */
    protected void paintFrame(Graphics g, int width) {
        boolean hasIcon = icon != null || altIcon != null;

        int itemX = x;
        int itemY = y;
        int availableWidth = width;
        int itemHeight = getHeight(width);
        if (hasIcon) {
            int icnWidth = 0;
            // altIcon's width wins whenever altIcon is set, even if icon is the image that gets
            // painted.
            if (altIcon != null) {
                icnWidth = altIcon.getWidth();
            } else if (icon != null) {
                icnWidth = icon.getWidth();
            }
            icnWidth += 4;

            g.setColor(DisplaySettings.getLinkColor());
            g.fillRect(itemX, itemY, icnWidth, itemHeight);
            g.setColor(DisplaySettings.getVisitedColor());
            g.drawRect(itemX, itemY, icnWidth, itemHeight);

            // Adjust the internal bounds
            itemX += icnWidth + 2;
            availableWidth -= icnWidth + 2;
        }
        g.setColor(DisplaySettings.getLinkColor());
        g.fillRect(itemX, itemY, availableWidth, itemHeight);
        g.setColor(DisplaySettings.getVisitedColor());
        g.drawRect(itemX, itemY, availableWidth, itemHeight);
    }

    /**
     * Paints icon, label, body text and footer; the alternative icon
     * is used when highlighted.
     */
    protected void paintContent(Graphics g, int width, boolean isHighlighted) {
        int iconWidth = 0;
        int contentX  = x + 2;
        int labelY    = y;
        // Also refreshes paddingTop and paddingBottom, which textY uses below.
        int itemHeight = getHeight(width);

        // Account for icon space
        if (altIcon != null) {
            iconWidth = altIcon.getWidth();
        } else if (icon != null) {
            iconWidth = icon.getWidth();
        }
        // iconX and iconY are the icon's centre, because it is drawn with HCENTER | VCENTER; a
        // 16-wide icon at x = 0 gives iconX = 2 + 8 + 1 = 11.
        int iconX = contentX + (iconWidth >> 1) + 1;
        int iconY = labelY + (itemHeight >> 1);

        // Only a drawn icon adds the 10-pixel gap. When altIcon is set, the item is not
        // highlighted and icon is null, iconWidth keeps altIcon's width without the gap.
        if (isHighlighted && altIcon != null) {
            g.drawImage(altIcon, iconX, iconY, Graphics.HCENTER | Graphics.VCENTER);
            iconWidth += 10;
        } else if (icon != null) {
            g.drawImage(icon, iconX, iconY, Graphics.HCENTER | Graphics.VCENTER);
            iconWidth += 10;
        }

        int textLeft = contentX + iconWidth;

        // Track availability and effective width
        int availableWidth = width - iconWidth - 2;
        // Simplifies to y + (paddingTop + paddingBottom) / 2, so with the default paddings of 2
        // the first row starts at y + 2.
        int textY         = labelY + ((itemHeight - (itemHeight - paddingTop - paddingBottom)) >> 1);

        // === Title text paint ===
        if (label != null && label.length() > 0) {
            // Re-truncates only when the width shrinks below the cached one or the cache was
            // cleared; a wider paint reuses the shorter string.
            if (availableWidth < cachedWidth || cachedLabel == null) {
                cachedLabel = CanvasHelper.getInstance().truncateText(label, availableWidth, smallFont);
                cachedWidth = availableWidth;
            }

            int textX = textLeft;
            // Centring uses half of width and is clamped so that text never starts left of
            // textLeft; width 200 and a 60-pixel string give 70.
            if (align == 1) {
                textX = (width / 2) - (smallFont.stringWidth(cachedLabel) / 2);
                if (textX < textLeft) {
                    textX = textLeft;
                }
            }

            g.setFont(smallFont);
            g.setColor(getLabelColor());
            g.drawString(cachedLabel, textX, textY, Graphics.LEFT | Graphics.TOP);
            textY += smallFont.getHeight();
            // labelY tracks the next row for the wrapped body and the footer, while textY places
            // the single-line body.
            labelY += smallFont.getHeight();
        }

        // === Body text paint ===
        if (displayText != null && displayText.length() > 0) {
            g.setFont(largeFont);
            g.setColor(getTextColor());

            if (!multiline) {
                // Single line, truncated to the available width
                if (availableWidth < wrapWidth || cachedText == null) {
                    cachedText = CanvasHelper.getInstance().truncateText(displayText, availableWidth, largeFont);
                    wrapWidth = availableWidth;
                }

                int textX = textLeft;
                if (align == 1) {
                    textX = (width / 2) - (largeFont.stringWidth(cachedText) / 2);
                    if (textX < textLeft) {
                        textX = textLeft;
                    }
                }

                // Goes through paintText so subclasses can draw the truncated body differently;
                // the width and height passed describe the cachedText box.
                paintText(g, textX, textY, largeFont.stringWidth(cachedText), largeFont.getHeight(), isHighlighted);
                labelY += largeFont.getHeight();
            } else if (lines != null) {
                // Multi-line wrapped text
                wrapText(width);

                // wrapText above does no work when width gives the same wrap width as getHeight's
                // call. Each line sits one largeFont height below the previous one, starting at
                // labelY.
                for (int i = 0; i < lines.length; i++) {
                    int lineStartX = textLeft;
                    if (align == 1) {
                        lineStartX = (width / 2) - (largeFont.stringWidth(lines[i]) / 2);
                        if (lineStartX < textLeft) {
                            lineStartX = textLeft;
                        }
                    }
                    g.drawString(lines[i], lineStartX, labelY + (i * largeFont.getHeight()), Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // === Optional footer ===
        if (footerText != null && footerText.length() > 0) {
            g.setFont(largeFont);
            g.setColor(getTextColor());
            // The footer is always left-aligned at textLeft, whatever align is.
            g.drawString(footerText, textLeft, labelY, Graphics.LEFT | Graphics.TOP);
            labelY += largeFont.getHeight();
        }
    }

    /** Returns label text colour respecting focus highlight */
    protected final int getLabelColor() {
        // Inverts the inherited colour only while both highlightEnabled and highlighted are true.
        return highlightEnabled && highlighted
                ? CanvasHelper.invertColor(super.getLabelColor())
                : super.getLabelColor();
    }

    /** Returns body text colour respecting focus highlight */
    protected final int getTextColor() {
        return highlightEnabled && highlighted
                ? CanvasHelper.invertColor(super.getTextColor())
                : super.getTextColor();
    }

    /** Draws the single-line body text; subclasses may override */
    protected void paintText(Graphics g, int x, int y, int textWidth, int textHeight, boolean isHighlighted) {
        g.drawString(cachedText, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Builds displayText: with masked set and text non-null it is one '*' per character, so "abc"
     * shows as "***". Otherwise displayText is text itself, null included.
     */
    private void setMasked(boolean masked) {
        String temp = this.text;

        if (masked && this.text != null) {
            StringBuffer buffer = new StringBuffer(this.text.length());

            for (int i = 0; i < this.text.length(); i++) {
                buffer.append('*');
            }

            temp = buffer.toString();
        }

        this.displayText = temp;
        this.masked = masked;
    }

    /**
     * Wraps text against available width
     *
     * @param width Preferred wrap width
     */
    private void wrapText(int width) {
        // The style's x and kind fields are the left and right padding, and an icon removes its
        // width plus twice the left padding. Example: width 200, paddings of 2 and a 16-wide icon
        // give 196 - 20 = 176.
        WidgetModel prefs = getStyle();
        int paddingLeft   = 2;
        int paddingRight  = 2;
        int maxWidth      = 2;

        if (prefs != null) {
            paddingLeft  = prefs.x;
            paddingRight = prefs.kind;
        }
        maxWidth = width - paddingLeft - paddingRight;

        // Adjust for any icons
        if (altIcon != null) {
            maxWidth -= altIcon.getWidth() + (paddingLeft << 1);
        } else if (icon != null) {
            maxWidth -= icon.getWidth() + (paddingLeft << 1);
        }

        // Rewraps only when the result differs from the last width; setText, setIcon and
        // setAltIcon zero wrapWidth to force a rewrap.
        if (maxWidth != wrapWidth) {
            lines = CanvasHelper.getInstance().wrapText(displayText, maxWidth, largeFont);
        }
        // Stored even when unchanged, and shared with the single-line truncation check in
        // paintContent.
        wrapWidth = maxWidth;
    }
}
