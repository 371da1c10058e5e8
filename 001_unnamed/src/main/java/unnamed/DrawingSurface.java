/*
 * Drawing surface contract, as GraphicsPainter provides it over an LCDUI Graphics: pictures,
 * lines, text (plain or outlined, through an optional TextPainter), rectangles filled, outlined or
 * rounded, triangles, raw RGB blocks, clipping and colour, plus queries for smoothing and bold
 * text.
 */
package unnamed;

public interface DrawingSurface {
    public void drawBitmap(Picture bitmap, int x, int y, int anchor);

    public void drawLine(int x1, int y1, int x2, int y2, int anchor);

    public void drawText(String text, int x, int y, int alignment);

    public void drawOutlinedText(String text, int x, int y, int align, int outlineClr);

    public void drawRect(int x, int y, int width, int height);

    public void fillRect(int x, int y, int width, int height);

    public void fillRoundRect(int x, int y, int width, int height, int radius);

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

    public int getClipY();

    public void setClip(int x, int y, int width, int height);

    public void setColor(int colour);

    public void setTextEffect(TextPainter effect);

    public void drawRgb(int[] rgbData, int offset, int scanlength, int x, int y,
                        int width, int height, boolean processAlpha);

    public boolean isSmoothing();

    public boolean isBold();

    public void drawBorder(int x, int y, int width, int height, int thickness);

    /** Fills a rectangle with an ARGB colour, blending by its alpha. */
    public void fillRect(int x, int y, int width, int height, int argb);

    /**
     * Fills a circle whose bounding square of side 2 * radius starts at (x, y) with an ARGB
     * colour, then outlines it in borderColor.
     */
    public void fillGradientCircle(int x, int y, int radius, int argb, int borderColor);
}
