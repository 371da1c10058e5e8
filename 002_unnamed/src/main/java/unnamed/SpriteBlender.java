/*
 * Draws sprites into an int RGB pixel buffer with per-pixel alpha blending, and fills that buffer
 * with a four-colour diagonal pattern. The buffer, its row stride, its row count in bufferWidth
 * and the clip edges are assigned from outside before either method runs. The constructor fills a
 * piecewise-linear lookup table, and setShadowMode only sets three values.
 */
package unnamed;

final class SpriteBlender
{

    int[] pixels;
    int stride;
    int bufferWidth;
    int offsetX;
    int phaseX;
    int phaseY;
    int clipRight;
    int clipBottom;
    int spriteWidth;
    int spriteHeight;
    /**
     * Entry 0 is the base colour; entries 1 to 3 are slight mixes toward a second colour.
     */
    final int[] palette = new int[64];
    final short[] gammaTable = new short[257];
    int tint;
    int baseColor;
    boolean opaque;
    int shadowTop;
    int shadowMid;
    int shadowBottom;
    boolean hasAlpha = true;

    final void drawSprite(PixelImage sprite)
    {
        int startX = 0;
        int startY = 0;

        int destX;
        int destRight;
        // Centres the sprite on left/top, using right as the width and bottom as the
        // height. For width 9, destX is left - 4 + 1.
        destRight = (destX = sprite.left - (sprite.right >> 1) + 1) + sprite.right;
        int destY;
        int destBottom;
        destBottom = (destY = sprite.top - (sprite.bottom >> 1) + 1) + sprite.bottom;

        // clip to top-left
        if(destX < 0)
        {
            // Clipping the left or top edge moves the start column or row inside the sprite by the
            // amount cut off.
            startX += 0 - destX;
            destX = 0;
        }

        // clip to bottom-right
        int j = clipRight;
        // clipRight and clipBottom are exclusive limits in buffer pixels.
        if(destRight > j)
            destRight = j;

        if(destY < 0)
        {
            startY += 0 - destY;
            destY = 0;
        }

        // clip to bottom-right
        j = clipBottom;
        if(destBottom > j)
            destBottom = j;

        int width = destRight - destX;
        int height = destBottom - destY;
        // Nothing is drawn when clipping leaves no area.
        if(width <= 0 || height <= 0)
            return;

        // Source and destination are linear indexes; sprite rows are sprite.right wide and buffer
        // rows stride wide.
        int spriteX = startX + startY * sprite.right;
        int screenX = destX + destY * stride;
        while(height-- > 0)
        {
            int src = spriteX;
            int dst = screenX;
            for(int count = width; count > 0; count--)
            {

                int rgba = sprite.coordinates[src];
                int alpha = rgba >>> 24;
                // Alpha 0 leaves the pixel, 255 copies the colour without its alpha byte, and
                // anything else mixes each channel as (src*a + dst*(255-a)) >> 8. Example: a = 128
                // with red 255 over black gives (255*128) >> 8 = 127.
                if(alpha > 0)
                    if(alpha >= 0xff) // full alpha (skip blend)
                    { pixels[dst] = rgba & 0xffffff; }
                    else // blend
                    {
                        int rgb = 0;
                        int transparency = 0xff - alpha;
                        int pixela = pixels[dst];
                        rgb |= ((((rgba >> 16) & 0xff) * alpha + ((pixela >> 16) & 0xff) * transparency) >> 8) << 16;
                        rgb |= ((((rgba >> 8) & 0xff) * alpha + ((pixela >> 8) & 0xff) * transparency) >> 8) << 8;
                        rgb |= ((rgba & 0xff) * alpha + ((pixela) & 0xff) * transparency) >> 8;
                        pixels[dst] = rgb;
                    }
                src++;
                dst++;
            }

            spriteX += sprite.right;
            screenX += stride;
        }
    }

    final void setShadowMode(boolean flag, boolean flag1)
    {
        // Only when both flags are true do the three values become non-zero; every other
        // combination zeroes them.
        if(flag)
        {
            if(flag1)
            {
                shadowTop = 0x4000000;
                shadowMid = 0x4000000;
                shadowBottom = 0x7000000;
            } else
            {
                shadowTop = 0;
                shadowMid = 0;
                shadowBottom = 0;
            }
        } else
        {
            shadowTop = 0;
            shadowMid = 0;
            shadowBottom = 0;
        }
    }

    SpriteBlender()
    {
        // Fills indices 0 to 255 piecewise linearly: 0 to 131 map onto 0 to 192 and 132 to 255
        // onto 192 to 253. Example: 65 gives (12480 + 65) / 131 = 95.
        for(int i = 0; i < 256; i++)
        {
            int i1;
            if(i <= 131)
            {
                i1 = (i * 192 + 65) / 131;
            } else
            {
                i1 = 192 + ((i - 131) * 59 + 60) / 120;
            }
            gammaTable[i] = (short)i1;
        }

    }

    final void setPalette(int color, int c2, boolean flag)
    {
        hasAlpha = flag;
        baseColor = color;
        palette[0] = color;

        int r1 = (color >> 16) & 0xff;
        int g1 = (color >> 8) & 0xff;
        int b1 = (color) & 0xff;

        int r2 = (c2 >> 16) & 0xff;
        int g2 = (c2 >> 8) & 0xff;
        int b2 = (c2) & 0xff;

        // Each mix weights the two colours out of 256 (239+16, 247+8, 237+18, each 255), so
        // channels stay within a byte; white mixed with black gives 255*239 >> 8 = 238.
        palette[1] = ((r1 * 239 + r2 * 16) >> 8) << 16 | ((g1 * 239 + g2 * 16) >> 8) << 8 | (b1 * 239 + b2 * 16) >> 8;
        palette[2] = ((r1 * 247 + r2 * 8) >> 8) << 16 | ((g1 * 247 + g2 * 8) >> 8) << 8 | (b1 * 247 + b2 * 8) >> 8;
        palette[3] = ((r1 * 237 + r2 * 18) >> 8) << 16 | ((g1 * 237 + g2 * 18) >> 8) << 8 | (b1 * 237 + b2 * 18) >> 8;

        int k = 0;
        int j1 = stride;
        // The first four rows get palette[(row + column) % 4], a diagonal stripe repeating every
        // four pixels; pixels must hold at least four rows of stride.
        for(int i = 0; i < 4; i++)
        {
            int j2 = i;
            for(int l3 = k; l3 < j1; l3++)
            {
                pixels[l3] = palette[j2 % 4];
                j2++;
            }
            k = j1;
            j1 += stride;
        }
        // The four-row block is copied down bufferWidth/4 - 1 times, then the leftover bufferWidth
        // % 4 rows are copied from the top rows, which have the same phase. Example: 10 rows gives
        // one block copy to rows 4 to 7, then rows 0 and 1 copied to rows 8 and 9.
        j1 = stride << 2;
        k = bufferWidth >> 2;
        int x = stride << 2;
        k--;
        while(k > 0)
        {
            System.arraycopy(((pixels)), 0, ((pixels)), j1, x);
            j1 += x;
            k--;
        }

        k = bufferWidth - (bufferWidth >> 2 << 2);
        for(int i1 = 0; i1 < k; i1++)
        {
            int k2 = i1 * stride;
            System.arraycopy(((pixels)), k2, ((pixels)), j1, stride);
            j1 += stride;
        }
    }

}
