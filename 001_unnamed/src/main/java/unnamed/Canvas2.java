/*
 * Drawing surface contract: a current colour set through setColor and read through getColor,
 * filled, outlined and rounded boxes, text with a style and optional alignment, raw RGB blocks
 * with an alpha flag, sprites from a TextPainter, pictures, a triangle and a curve, plus queries
 * for clipping and bold text.
 */
package unnamed;

public interface Canvas2 {
    public void fillArea(int x, int y, int w, int h, int c);
    public void setColor(int value);
    public void drawBox(int x, int y, int w, int h);
    public void drawFrame( int x, int y, int w, int h);
    public void drawRoundFrame( int x, int y, int w, int h, 
                                int radius);

    public void drawText(String text, int x, int y, int style);
    public void drawTextAligned(String text, int x, int y, int style, 
                                int align);

    public int getColor();

    public void drawRgb( int[] data, int offset, int scanlength, int x, int y, 
                         int width, int height, boolean processAlpha);

    public void drawSprite(TextPainter txt);

    public void fillTriangle( int x1, int y1, int x2, int y2);
    public void drawCurve( int val1, int val2, 
                           int  val3, int val4, 
                           int val5, int val6);
    public void drawImage(Image2 image, int x, int y, int style);
    public boolean hasClip ();
    public boolean isBold( );
    public void fillRoundBox(int x1, int y1, int length, int width, 
                                int rounding);
}
