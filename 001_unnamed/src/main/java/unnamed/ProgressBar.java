/*
 * Draws a progress bar in one of two modes. In animated mode, a block sweeps across the bar while
 * a timer task started by start runs until stop cancels it. Otherwise the bar fills in proportion
 * to progress and shows the percentage in the middle. The static accessors let outside code read
 * or change the private progress and direction.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends ProgressAccessory
{
    public ProgressBar(boolean flag)
    {
        animated = flag;
    }

    public final int getBarHeight()
    {
        return 20;
    }

    /**
     * Clamps the value to 0..100, so later width calculations stay within the bar.
     */
    public final void setProgress(int i)
    {
        if(i < 0)
            i = 0;
        if(i > 100)
            i = 100;
        progress = i;
    }

    /**
     * Resets the sweep to forward. The timer task is created only in animated mode.
     */
    public final void start()
    {
        direction = 1;
        if(animated)
        {
            animationTask = new ProgressTimerTask(this);
            CanvasHelper.scheduleTask(animationTask, 100, 100);
        }
    }

    public final void stop()
    {
        if(animationTask != null)
        {
            // The task is dropped after it is cancelled, so stop can be called twice and start can
            // schedule a new one.
            animationTask.cancel();
            animationTask = null;
        }
    }

    public final void paintBar(Graphics graphics, int i, int j, int k, int l)
    {
        CanvasHelper.getInstance().drawVerticalGradient(graphics, i, j, k, l, 0xb0b0b0, 0xf0f0f0);
        graphics.setColor(DisplaySettings.getTitleColor());
        graphics.drawRect(i, j, k, l);
        // Leaves a 3-pixel inset on the left and top and some room on the right and bottom inside
        // the outline.
        int innerWidth = k - 5;
        int innerHeight = l - 5;
        if(animated)
        {
            // A block a third of the bar wide sweeps back and forth.
            int blockWidth = innerWidth / 3;
            int left = i + 3;
            // The block starts half its width before the left inset. In reverse it starts from the
            // far end and moves left. Example: inner width 60 gives a block of 20 at progress 50.
            // Forward gives left - 10 + 30, and reverse gives left - 10 + 60 - 30, so both put it
            // at left + 20.
            int x = left - blockWidth / 2;
            if(direction < 0)
                x += innerWidth;
            x += (int)(((float)progress / 100) * innerWidth) * direction;
            int visibleWidth = blockWidth;
            // The block is clipped to the inner area. At progress 0 going forward, x is left - 10,
            // so 10 pixels are drawn starting at left.
            if(x < left)
            {
                visibleWidth = blockWidth - (left - x);
                x = left;
            } else
            if(x + blockWidth > left + innerWidth)
                visibleWidth = left + innerWidth - x;
            if(visibleWidth > 0)
            {
                graphics.setColor(0x88aa09);
                graphics.fillRect(x, j + 3, visibleWidth, innerHeight);
            }
            return;
        }
        int j1;
        // The fill width is progress as a share of the inner width. For example, 50 percent of 60
        // gives 30 pixels.
        if((j1 = (int)(((float)progress / 100) * innerWidth)) > 0)
        {
            graphics.setColor(0x88aa09);
            graphics.fillRect(i + 3, j + 3, j1, innerHeight);
        }
        String s = (new StringBuffer()).append((int)(((float)progress / 100) * 100F)).append(" %").toString();
        int textX = i + k / 2;
        int textY = j + (l - font.getHeight()) / 2;
        graphics.setFont(font);
        graphics.setColor(0xffffff);
        // The text is drawn in white at the eight one-pixel offsets and then in black on top,
        // which gives it a white halo over any fill. Anchor 17 is HCENTER | TOP.
        graphics.drawString(s, textX - 1, textY - 1, 17);
        graphics.drawString(s, textX + 1, textY - 1, 17);
        graphics.drawString(s, textX - 1, textY + 1, 17);
        graphics.drawString(s, textX + 1, textY + 1, 17);
        graphics.drawString(s, textX - 1, textY, 17);
        graphics.drawString(s, textX + 1, textY, 17);
        graphics.drawString(s, textX, textY - 1, 17);
        graphics.drawString(s, textX, textY + 1, 17);
        graphics.setColor(0);
        graphics.drawString(s, textX, textY, 17);
    }

    private boolean animated;
    private int progress;
    private int direction;
    /**
     * System face, plain style, small size.
     */
    private static Font font = Font.getFont(0, 0, 8);
    private TimerTask animationTask;

    static int getProgress(ProgressBar accessory)
    {
        return accessory.progress;
    }

    static int toggleDirection(ProgressBar accessory, int i)
    {
        return accessory.direction = -accessory.direction;
    }

    static int setProgressValue(ProgressBar accessory, int i)
    {
        return accessory.progress = i;
    }

}
