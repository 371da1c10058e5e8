package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This implementation of the DrawingSurface interface wraps a graphics context.
 */
public final class GraphicsPainter
        implements DrawingSurface
{
    public Graphics graphics;
    private CanvasHelper helper;
    private TextPainter textPainter;
    
    GraphicsPainter()
    {
        this.helper = CanvasHelper.getInstance();
    }

    public final void drawBitmap(Picture bitmap, int x, int y,
            int anchor)
    {
        if (bitmap != null) {
            graphics.drawImage((Image)bitmap.getPixels(), x, y,
                    toAnchor(anchor));
        }
    }
    
    public final void drawLine(int x1, int y1, int x2, int y2, int anchor) {
        graphics.drawLine(x1, y1, x2, y2);
    }
    
    public final void drawText(String text, int      x, int      y,
                               int      alignment)
    {
        drawText(text, x, y, Integer.MAX_VALUE, alignment);
    }

    private void drawText(String text, int x, int y, int clipWidth,
                               int alignment)
    {
        if (textPainter != null) {
            textPainter.drawText(graphics, text, x, y, clipWidth,
                    toAnchor(alignment));
        }
        else {
            graphics.drawString(text, x, y, toAnchor(alignment));
        }
    }
    
    public final void drawOutlinedText(String text, int x, int y,
            int align, int outlineClr)
    {
        align = toAnchor(align);
        // Store the graphics context primary color
        int txtClr = graphics.getColor();
        graphics.setColor(outlineClr);
        if (textPainter != null) {
            // No clipping width
            int maxX = Integer.MAX_VALUE;
            textPainter.drawText(graphics, text, x - 1, y - 1, maxX, align);
            textPainter.drawText(graphics, text, x, y - 1, maxX, align);
            textPainter.drawText(graphics, text, x + 1, y - 1, maxX, align);
            textPainter.drawText(graphics, text, x - 1, y, maxX, align);
            textPainter.drawText(graphics, text, x + 1, y, maxX, align);
            textPainter.drawText(graphics, text, x - 1, y + 1, maxX, align);
            textPainter.drawText(graphics, text, x, y + 1, maxX, align);
            textPainter.drawText(graphics, text, x + 1, y + 1, maxX, align);
            // Reset the primary color and draw the text in the center
            graphics.setColor(txtClr);
            textPainter.drawText(graphics, text, x, y, maxX, align);
        }
        else {
            graphics.drawString(text, x - 1, y - 1, align);
            graphics.drawString(text, x, y - 1, align);
            graphics.drawString(text, x + 1, y - 1, align);
            graphics.drawString(text, x - 1, y, align);
            graphics.drawString(text, x + 1, y, align);
            graphics.drawString(text, x - 1, y + 1, align);
            graphics.drawString(text, x, y + 1, align);
            graphics.drawString(text, x + 1, y + 1, align);
            graphics.setColor(txtClr);
            graphics.drawString(text, x, y, align);
        }
    }
    
    public final void drawRect(int x, int y, int width, int height)
    {
        if (helper.isNokia()) {
            width++;
            height++;
        }
        graphics.drawRect(x, y, width, height);
    }

    public final void fillRect(int x, int y, int width, int height)
    {
        // Handle problems drawing to the bottom and right sides of this canvas
        if (helper.isNokia()) {
            width++;
            height++;
        }
        graphics.fillRect(x, y, width, height);
    }
    
    /**
     * Fills with an ARGB colour through the canvas helper, which blends by the alpha byte.
     */
    public final void fillRect(int x, int y, int width, int height, int argb)
    {
        helper.drawRows(graphics, x, y, width, height, argb);
    }

    public final void fillGradientCircle(int x, int y, int radius, int argb,
            int borderColor)
    {
        helper.drawTransparentCircle(graphics, x, y, radius, argb, borderColor);
    }

    public final void fillRoundRect(int x, int y, int width, int height,
            int radius)
    {
        graphics.fillRoundRect(x, y, width, height,
                radius, radius);
    }
    
    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3,
            int y3)
    {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Retrieves the Y coordinate of the upper left corner of the clipping
     * region
     * @return the Y coordinate of the upper left corner of the clipping
     * rectangle of this Graphics object
     */
    public final int getClipY() {
        return graphics.getClipY();
    }

    /**
     * Constrains drawing operations to fall within a rectangle relative to the
     * origin
     * @param x x coordinate relative to the origin
     * @param y <i>y</i> coordinate relative to the origin
     * @param streamWidth the width of the clip rectangle
     * @param strLength the height of the clip rectangle
     */
    public final void setClip(int x, int y, int streamWidth, int strLength) {
        graphics.setClip(x, y, streamWidth, strLength);
    }

    /**
     * Specifies the color of subsequent drawing (fill) operations.
     */
    public final void setColor(int colour) {
        graphics.setColor(colour);
    }

    /**
     * Specifies that subsequent text drawing operations go through the
     * specified text effect; null draws text directly.
     * @param effect the text effect to use when drawing text
     */
    public final void setTextEffect(TextPainter effect) {
        this.textPainter = (TextPainter)effect;
    }
    
    public final void drawRgb(int[] rgbData, int offset, int scanlength,
            int x, int y, int width, int height, boolean processAlpha)
    {
        graphics.drawRGB(rgbData, 2, scanlength, x, y, width, height,
            true);
    }
    
    /**
     * Converts framework-defined alignment attributes constants to the format
     * required by the platform.
     * @param alignment modifiers on how to draw the attributes
     * shape relative to the point
     * @see Graphics
     */
    private static int toAnchor(int alignment)
    {
        // Check vertical alignment
        int anchor = 0;
        if ((alignment & Graphics.TOP) == Graphics.TOP) {
            anchor = Graphics.TOP;
        }
        else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
            anchor = Graphics.BOTTOM;
        }
        else if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
            anchor = Graphics.VCENTER;
        }
        else if ((alignment & Graphics.BASELINE) == Graphics.BASELINE) {
            anchor = Graphics.BASELINE;
        }
        // Check horizontal alignment
        if ((alignment & Graphics.LEFT) == Graphics.LEFT) {
            anchor |= Graphics.LEFT;
        }
        else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
            anchor |= Graphics.RIGHT;
        }
        else if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
            anchor |= Graphics.HCENTER;
        }
        return anchor;
    }
    
    /**
     * Fills a triangle, clipping away the part above y = 0. When one vertex
     * lies above, the clipped shape is drawn as two triangles.
     *
     * @param g the graphics context to render the points with
     * @param x1 the x coordinate of the first vertex
     * @param y1 the y coordinate of the first vertex
     * @param x2 the x coordinate of the second vertex
     * @param y2 the y coordinate of the second vertex
     * @param x3 the x coordinate of the third vertex
     * @param y3 the y coordinate of the third vertex
     */
    static void fillClippedTriangle(Graphics g, int x1, int y1, int x2, int y2,
            int x3, int y3)
    {
        // If any Y points is < 0, then the triangle(s) must be clipped
        if (y1 >= 0 && y2 >= 0 && y3 >= 0) {
            // All vertices are below the clipping plane; render the shape
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
        }
        else {
            int scans = 0;
            if (y1 < 0) scans++;
            if (y2 < 0) scans++;
            if (y3 < 0) scans++;
            // Interpolate the Y scan line coordinates to draw the polygon
            if (scans == 1) {
                if (y1 < 0) {
                    // Vertex 1 is offscreen, topmost vertex
                    int x2_ = interpolateX(x1, y1, x2, y2, 0);
                    int x3_ = interpolateX(x1, y1, x3, y3, 0);
                    g.fillTriangle(x2_, 0, x3_, 0, x3, y3);
                    x1 = x2_;
                    y1 = 0;
                }
                if (y2 < 0) {
                    // Vertex 2 is offscreen, topmost vertex
                    int x3_ = interpolateX(x2, y2, x3, y3, 0);
                    int x1_ = interpolateX(x2, y2, x1, y1, 0);
                    g.fillTriangle(x3_, 0, x1_, 0, x1, y1);
                    x2 = x3_;
                    y2 = 0;
                }
                if (y3 < 0) {
                    // Vertex 3 is offscreen, topmost vertex
                    int x1_ = interpolateX(x3, y3, x1, y1, 0);
                    int x2_ = interpolateX(x3, y3, x2, y2, 0);
                    g.fillTriangle(x1_, 0, x2_, 0, x2, y2);
                    x3 = x1_;
                    y3 = 0;
                }
            }
            else if (scans == 2) {
                // Two vertices are offscreen, shift them over to the triangle
                if (y1 < 0 && y2 < 0) {
                    x1 = interpolateX(x1, y1, x3, y3, 0);
                    y1 = 0;
                    x2 = interpolateX(x2, y2, x3, y3, 0);
                    y2 = 0;
                }
                else if (y1 < 0 && y3 < 0) {
                    x1 = interpolateX(x1, y1, x2, y2, 0);
                    y1 = 0;
                    x3 = interpolateX(x3, y3, x2, y2, 0);
                    y3 = 0;
                }
                else if (y2 < 0 && y3 < 0) {
                    x2 = interpolateX(x2, y2, x1, y1, 0);
                    y2 = 0;
                    x3 = interpolateX(x3, y3, x1, y1, 0);
                    y3 = 0;
                }
            }
            else if (scans == 3) {
                // All vertices are above the clip plane - forget them
                return;
            }
            // Render the clipped triangle shape
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
        }
    }
    
    // Returns the x at which the edge between the two points crosses y = 0
    private static int interpolateX(int x1, int y1, int x2, int y2, int yLimit)
    {
        return x2 + ((x1 - x2) * y2) / (y2 - y1);
    }

    /**
     * Indicates whether smoothing is enabled in the canvas helper.
     * @return true if smoothing is enabled
     */
    public final boolean isSmoothing() {
        return helper.isEnabled();
    }

    /**
     * Indicates whether bold text is enabled in the canvas helper.
     * @return true if bold text is enabled
     */
    public final boolean isBold() {
        return helper.isInverted();
    }

    /**
     * Draws a border around a rectangle.
     * @param x the x axis position
     * @param y the y axis position
     * @param streamWidth the width of the rectangle
     * @param strLength the height of the rectangle
     * @param thickness the thickness of the border
     */
    public final void drawBorder(int x, int y, int streamWidth, int strLength,
            int thickness)
    {
        // Handle inclusiveness problem near edges of canvas
        if (helper.isNokia()) {
            ++streamWidth;
        }
        CanvasHelper.getInstance().drawOuterBorder(graphics, x, y, streamWidth,
                strLength, graphics.getColor(), graphics.getColor(), thickness, 15);
    }
}
