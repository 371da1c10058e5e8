/*
 * Base for laid-out widgets: a style supplies margins, insets, spacing, an optional icon, a
 * background and a frame, which the component turns into a box around content that subclasses lay
 * out and paint. measure caches preferredWidth and preferredHeight until measured is cleared.
 * invalidate clears that flag on this component and on every ancestor and notifies the owner. An
 * optional wrapped text label sits beside the content when both fit within maxWidth, or above it
 * otherwise. paint measures when needed, records the painted position, draws label, background and
 * icon, and passes the rest of the area to paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class UiComponent {
    /**
     * Bits taken from the style id: both of bits 1 and 2 mean centred, bit 2 alone means
     * right-aligned, 2048 means fill the full width.
     */
    protected int styleFlags;
    /**
     * True while the cached preferred size is valid; applyStyle, invalidate and a label change on
     * an already-measured component clear it.
     */
    protected boolean measured;
    protected StyleBackground background;
    protected FormScreen frame;
    protected WidgetModel style;
    protected int preferredWidth;
    public int preferredHeight;
    private int spacingTop;
    private int paddingTop;
    protected int borderTop;
    private int paddingBottom;
    protected int borderLeft;
    protected int borderRight;
    private int marginLeft;
    protected int marginTop;
    private int marginRight;
    protected int marginBottom;
    protected int minWidth;
    protected int minHeight;
    protected int inset;
    public int tag;
    private int innerWidth;
    private int innerHeight;
    protected BaseScreen owner;
    /**
     * False means the stored style still has to be applied on the next measure; applyStyle sets it
     * to true.
     */
    private boolean layoutPending;
    protected UiComponent parent;
    protected boolean centered;
    protected boolean fillWidth;
    protected boolean alignRight;
    /**
     * top holds the left clip edge of the last paint, left the paint y, and bottom that y plus
     * preferredHeight; swapStyle compares left with bottom.
     */
    protected int top;
    protected int left;
    protected int bottom;
    protected int contentX;
    protected int contentY;
    protected int dimensionCache = -9999;
    protected int baseline;
    protected int textWidth;
    protected int textHeight;
    protected boolean replacing;
    private int iconAdvance;
    private int iconHeight;
    private Image icon;
    protected WidgetModel defaultStyle = Styles.labelStyle;
    protected WrappedTextLabel label;
    /**
     * True when the last measure placed the label beside the content rather than above it.
     */
    private boolean fitsWidth;

    protected UiComponent() {
        this(null, 0, 0, null);
    }

    /**
     * A non-empty text creates the label with the current default style and this component as its
     * parent. A non-null style leaves layoutPending false, so the first measure applies it; with a
     * null style no style is applied until applyStyle or setStyle.
     */
    protected UiComponent(String text, int reserved, int tag, WidgetModel style) {
        this.style = style;
        this.styleFlags = 0;
        this.tag = tag;
        if (text != null && text.length() != 0) {
            String labelText = text;
            if (this.label == null) {
                this.label = new WrappedTextLabel(null, text, this.defaultStyle);
                this.label.parent = this;
            }

            this.label.setText(labelText);
            if (this.measured) {
                this.notifyOwnerChanged();
            }

            this.measured = false;
        }

        if (style == null) {
            this.styleFlags = 0;
        } else {
            this.style = style;
            this.layoutPending = false;
        }
    }

    public void applyStyle(WidgetModel newStyle) {
        this.measured = false;
        this.layoutPending = true;
        this.style = newStyle;
        // Styles.emptyStyle keeps the previous flags; any other style replaces them with its id.
        if (newStyle != Styles.emptyStyle) {
            this.styleFlags = newStyle.id;
        }

        // Examples: flags 3 give centred, flags 2 right-aligned, flags 1 neither.
        if ((this.styleFlags & 3) == 3) {
            this.centered = true;
            this.alignRight = false;
        } else {
            this.centered = false;
            if ((this.styleFlags & 2) == 2) {
                this.alignRight = true;
            } else {
                this.alignRight = false;
            }
        }

        if ((this.styleFlags & 2048) == 2048) {
            this.fillWidth = true;
        } else {
            this.fillWidth = false;
        }

        this.background = newStyle.listener;
        this.frame = newStyle.handler;
        // inset comes from the frame's scale if there is a frame, otherwise from the background's
        // index, otherwise 0.
        if (this.frame != null) {
            this.inset = this.frame.scale;
        } else if (this.background != null) {
            this.inset = this.background.index;
        } else {
            this.inset = 0;
        }

        // measure and paint use marginLeft + inset + spacingTop for the left side and marginRight
        // + inset + borderTop for the right side. paddingTop, paddingBottom, marginTop and
        // marginBottom plus two insets form the vertical insets.
        this.spacingTop = newStyle.width;
        this.borderTop = newStyle.paddingTop;
        this.paddingTop = newStyle.height;
        this.paddingBottom = newStyle.paddingLeft;
        this.borderLeft = newStyle.marginTop;
        this.borderRight = newStyle.marginLeft;
        this.marginLeft = newStyle.x;
        this.marginRight = newStyle.kind;
        this.marginTop = newStyle.y;
        this.marginBottom = newStyle.flags;
        if (newStyle.icon != null) {
            // Horizontal room the icon takes: the style's pageIndex plus borderRight. Without an
            // icon both values are 0, so layout ignores it.
            this.iconAdvance = newStyle.pageIndex + this.borderRight;
            this.iconHeight = newStyle.rowCount;
        } else {
            this.iconAdvance = 0;
            this.iconHeight = 0;
        }

        this.icon = newStyle.icon;
        WidgetModel labelStyle;
        // A style stored under key 3 of the style overrides the default label style, and an
        // existing label is restyled at once.
        if ((labelStyle = (WidgetModel) newStyle.getValue(3)) != null) {
            this.defaultStyle = labelStyle;
        } else {
            this.defaultStyle = Styles.labelStyle;
        }

        if (this.label != null) {
            this.label.applyStyle(this.defaultStyle);
        }

    }

    /**
     * Both size getters measure only when the cache is stale, so their arguments matter only on
     * the first call after a change.
     */
    public final int getPreferredWidth(int availableWidth, int maxWidth) {
        if (!this.measured) {
            this.measure(availableWidth, maxWidth);
        }

        return this.preferredWidth;
    }

    public final int getPreferredHeight(int availableWidth, int maxWidth) {
        if (!this.measured) {
            this.measure(availableWidth, maxWidth);
        }

        return this.preferredHeight;
    }

    /**
     * Only a parent that is an ItemContainer is marked stale here, and the owner repaints only
     * when it is Styles.localizedStrings.
     */
    protected final void notifyOwnerChanged() {
        if (this.parent instanceof ItemContainer) {
            ((ItemContainer) this.parent).measured = false;
        }

        BaseScreen owner;
        if ((owner = this.getOwner()) != null && owner == Styles.localizedStrings) {
            owner.repaintScreen();
        }

    }

    public void invalidate() {
        // Every ancestor is marked stale on each call, but the owner is notified only when this
        // component itself was still measured.
        for (UiComponent ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
            ancestor.measured = false;
        }

        if (this.measured) {
            this.measured = false;
            this.notifyOwnerChanged();
        }

    }

    /**
     * A component's own owner takes precedence; otherwise only the root ancestor's owner counts,
     * and owners of intermediate ancestors are skipped.
     */
    protected final BaseScreen getOwner() {
        if (this.owner != null) {
            return this.owner;
        } else {
            UiComponent root;
            if (this.parent != null) {
                for (root = this.parent; root.parent != null; root = root.parent) {
                }

                return root.owner;
            } else {
                return null;
            }
        }
    }

    /**
     * Requires an owner, and that owner must be a ComponentListScreen for the cast to succeed.
     */
    public final void detach() {
        ComponentListScreen layers;
        (layers = (ComponentListScreen) this.getOwner()).onItemAdded(this);
    }

    public final void paint(int x, int y, int clipLeft, int clipRight, Graphics graphics) {
        int width = clipRight - clipLeft;
        // When stale, measures with clipRight - x as the available width and clipRight - clipLeft
        // as the maximum.
        if (!this.measured) {
            this.measure(clipRight - x, width);
        }

        this.top = clipLeft;
        this.left = y;
        this.bottom = y + this.preferredHeight;
        if (this.label != null) {
            // A label beside the content is painted first and shifts the content right by its
            // width; a label above shifts the content down by its height.
            if (this.fitsWidth) {
                this.label.paint(x, y, clipLeft, clipRight - this.preferredWidth, graphics);
                x += ((WrappedTextLabel) this.label).preferredWidth;
                clipLeft += ((WrappedTextLabel) this.label).preferredWidth;
            } else {
                this.label.paint(x, y, clipLeft, clipRight, graphics);
                y += this.label.preferredHeight;
            }
        }

        // contentLeft and contentRight come from clipLeft after the label shift but ignore the
        // alignment shift below.
        int textLeft = clipLeft + (this.marginLeft + this.inset + this.spacingTop);
        int contentLeft = textLeft + this.iconAdvance;
        int contentRight = clipRight - (this.marginRight + this.inset + this.borderTop);
        // Example: width 200 and preferredWidth 120 move x right by 40 when centred, or by 80 when
        // right-aligned.
        if (this.centered && width > this.preferredWidth) {
            x += (width - this.preferredWidth) / 2;
        } else if (this.alignRight && width > this.preferredWidth) {
            x += width - this.preferredWidth;
        }

        int boxX = x + this.marginLeft;
        int boxY = y + this.marginTop;
        // The background fills the inner box computed by the last measure, starting inside the
        // left and top margins.
        if (this.background != null) {
            this.background.paint(boxX, boxY, this.innerWidth, this.innerHeight, graphics);
        }

        x = boxX + this.inset + this.spacingTop;
        y = boxY + this.inset + this.paddingTop;
        if (this.icon != null) {
            // Center the shorter of icon and content against the taller one.
            int iconY = y;
            // Example: a 16-pixel icon beside 24-pixel content is drawn 4 pixels lower; a 30-pixel
            // icon moves the content down by 3.
            if (this.iconHeight < this.minHeight) {
                iconY += (this.minHeight - this.iconHeight) / 2;
            } else {
                y += (this.iconHeight - this.minHeight) / 2;
            }

            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawImage(this.icon, x, iconY, 20);
            x += this.iconAdvance;
        }

        // Records where the content starts, after the alignment, insets and icon shifts.
        this.contentX = x;
        this.contentY = y;
        this.paintContent(x, y, contentLeft, contentRight, graphics);
    }

    protected final void measure(int availableWidth, int maxWidth) {
        // The stored style is applied only while layoutPending is false; after applyStyle has run,
        // it stays true.
        if (this.style != null && !this.layoutPending) {
            this.applyStyle(this.style);
        }

        int labelWidth = 0;
        int labelHeight = 0;
        if (this.label != null) {
            if (!this.label.measured) {
                this.label.measure(availableWidth, maxWidth);
            }

            labelWidth = ((WrappedTextLabel) this.label).preferredWidth;
            labelHeight = this.label.preferredHeight;
        }

        // Example: margins 2 and 2, inset 1, spacingTop 3, borderTop 3 and iconAdvance 18 give 30,
        // so an available width of 200 lays out content in 170. minWidth and minHeight are read
        // after layoutContent returns.
        int horizontalInsets = this.marginLeft + this.inset + this.spacingTop + this.borderTop + this.inset + this.marginRight + this.iconAdvance;
        this.layoutContent(availableWidth - horizontalInsets, maxWidth - horizontalInsets);
        this.preferredWidth = horizontalInsets + this.minWidth;
        int contentHeight = this.minHeight;
        if (this.minHeight < this.iconHeight) {
            contentHeight = this.iconHeight;
        }

        int verticalInsets = this.marginTop + this.inset + this.paddingTop + this.paddingBottom + this.inset + this.marginBottom;
        // The label goes beside the content when both widths fit within maxWidth, unless label
        // style bit 512 forces it above. Example: minWidth 100 plus insets 30 plus label 60 gives
        // 190 ≤ 200, so the label goes beside and preferredWidth becomes 190.
        if (this.preferredWidth + labelWidth <= maxWidth) {
            this.preferredWidth += labelWidth;
            this.fitsWidth = true;
            if (this.label != null && (((WrappedTextLabel) this.label).styleFlags & 512) != 0) {
                this.fitsWidth = false;
                contentHeight += labelHeight;
            }

            // Keeps the box at least as tall as a side label. Example: labelHeight 20,
            // contentHeight 10 and vertical insets 6 give 16 < 20, so contentHeight becomes 14.
            if (contentHeight + verticalInsets < labelHeight) {
                contentHeight = labelHeight - verticalInsets;
            }
        } else {
            this.fitsWidth = false;
            contentHeight += labelHeight;
        }

        // fillWidth always takes maxWidth; otherwise the width is capped at maxWidth.
        if (this.fillWidth) {
            this.preferredWidth = maxWidth;
        } else if (this.preferredWidth > maxWidth) {
            this.preferredWidth = maxWidth;
        }

        this.preferredHeight = contentHeight + verticalInsets;
        // The inner box excludes the margins and also the label: its width when beside, its height
        // when above. paint fills exactly this area with the background.
        if (this.fitsWidth) {
            this.innerWidth = this.preferredWidth - this.marginLeft - this.marginRight - labelWidth;
            this.innerHeight = contentHeight + verticalInsets - this.marginTop - this.marginBottom;
        } else {
            this.innerWidth = this.preferredWidth - this.marginLeft - this.marginRight;
            this.innerHeight = contentHeight + verticalInsets - this.marginTop - this.marginBottom - labelHeight;
        }

        this.measured = true;
    }

    protected abstract void layoutContent(int availableWidth, int maxWidth);

    protected abstract void paintContent(int x, int y, int left, int right, Graphics graphics);

    protected boolean handleKey(int key, int action) {
        return false;
    }

    /**
     * Returns the previous style and sets replacing, which setStyle clears. After painting with
     * non-zero height, bottom and preferredHeight grow by 5; applyStyle has cleared measured, so
     * the next measure recomputes preferredHeight.
     */
    protected WidgetModel swapStyle(WidgetModel newStyle) {
        WidgetModel previous = this.style;
        this.applyStyle(newStyle);
        this.replacing = true;
        if (this.left != this.bottom) {
            this.bottom += 5;
            this.preferredHeight += 5;
        }

        return previous;
    }

    /**
     * A null style drops background, frame and style but keeps the insets and flags from the last
     * applied style.
     */
    protected void setStyle(WidgetModel newStyle) {
        if (newStyle != null) {
            this.applyStyle(newStyle);
        } else {
            this.background = null;
            this.frame = null;
            this.style = null;
        }

        this.replacing = false;
    }

    protected void onShow() {
    }

    protected void onHide() {
    }
}
