/*
 * Draws a busy bar whose thumb slides back and forth inside a framed box on the owner canvas.
 * start marks it active and schedules its timer on the event pump with scrollDelay. Each validate
 * call moves the thumb 6 pixels and asks the canvas for a full redraw or a dirty rectangle. paint
 * clamps the thumb at the edges, flips its direction and draws the frame, optional text and thumb.
 * stop clears active and cancels the timer, after which validate and paint draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar
implements ParamChecker {
    public MainCanvas owner;
    public StateListener listener;
    ListNode scrollTimer;
    /**
     * Starts at 33, and setScrollDelay maps 0 or any negative value back to 33.
     */
    int scrollDelay;
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    public int textY;
    public char[] text;
    public boolean active;
    public boolean hidden;
    public int thumbOffset;
    public int thumbLength;
    public boolean scrollRight;

    ProgressBar(MainCanvas owner) {
        this.scrollDelay = 33;
        this.owner = owner;
        // Positions start at -1; text is drawn only once textY is above 0.
        this.barY = -1;
        this.barX = -1;
        this.textY = -1;
        this.listener = null;
        this.scrollTimer = new ListNode(0);
    }

    public final void start() {
        this.active = true;
        EventPump.scheduleExisting(this.scrollTimer, this, this.scrollDelay);
    }

    public final void stop() {
        this.active = false;
        EventPump.cancel(this.scrollTimer);
    }

    public final void setScrollDelay(int delay) {
        if (delay <= 0) {
            this.scrollDelay = 33;
        } else {
            this.scrollDelay = delay;
        }
    }

    public final boolean validate(int ticks) {
        boolean keepRunning = false;
        if (this.active) {
            if (this.scrollRight) {
                this.thumbOffset += 6;
            } else {
                this.thumbOffset -= 6;
            }
            // Below the left margin the whole canvas is redrawn; otherwise only the inner band, 3
            // pixels in from top and bottom, is marked dirty.
            if (this.thumbOffset < 4) {
                this.owner.requestRedraw();
            } else {
                this.owner.addDirtyRect(this.barX, this.barY + 3, this.barWidth, this.barHeight - 6);
            }
            if (this.active) {
                // Asks to keep ticking only while no full repaint is pending.
                keepRunning = !this.owner.repaintRequested;
            }
        }
        return keepRunning;
    }

    public final boolean paint(Graphics graphics, boolean force) {
        boolean insideBar = false;
        if (this.active) {
            Graphics g = graphics;
            ProgressBar bar = this;
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipRight = clipX + g.getClipWidth();
            int clipBottom = clipY + g.getClipHeight();
            // insideBar is true only when the clip lies strictly inside the bar on all four sides.
            if (clipX > bar.barX && clipRight < bar.barX + bar.barWidth && clipY > bar.barY && clipBottom < bar.barY + bar.barHeight) {
                insideBar = true;
            }
            if (force || insideBar) {
                // The frame is redrawn unless the bar is hidden or the clip is inside the bar and
                // 5 pixels or less tall.
                if ((!insideBar || clipBottom - clipY > 5) && !bar.hidden) {
                    int x = bar.barX;
                    int y = bar.barY;
                    g.setColor(Settings.colorLight);
                    g.fillRect(x, y, bar.barWidth, bar.barHeight);
                    g.drawRect(x + 1, y + 1, bar.barWidth - 3, bar.barHeight - 3);
                    g.setColor(2833217);
                    g.drawRect(x, y, bar.barWidth - 1, bar.barHeight - 1);
                    if (bar.textY > 0 && bar.text != null) {
                        g.setColor(Settings.colorMarker);
                        // Right-to-left canvases anchor text at TOP|RIGHT 4 pixels from the right
                        // edge instead of TOP|LEFT at 4.
                        int textX = bar.owner.leftToRight ? 4 : bar.barWidth - 4;
                        int anchor = bar.owner.leftToRight ? 20 : 24;
                        bar.owner.titleFont.drawChars(bar.text, g, x + textX, y + bar.textY, anchor);
                    }
                }
                // Bounces the thumb: with barWidth 100 and thumbLength 20, thumbOffset is capped
                // at 76 and turns left; below 4 it is set to 4 and turns right.
                if (this.thumbOffset + this.thumbLength > this.barWidth - 4) {
                    this.thumbOffset = this.barWidth - 4 - this.thumbLength;
                    this.scrollRight = false;
                } else if (this.thumbOffset < 4) {
                    this.thumbOffset = 4;
                    this.scrollRight = true;
                }
                graphics.setColor(Settings.colorGrid);
                // The track is a fixed 11 pixels tall whatever barHeight is, and the thumb is
                // drawn 4 pixels shorter than thumbLength.
                graphics.fillRect(this.barX, this.barY, this.barWidth, 11);
                graphics.setColor(Settings.colorTrack);
                graphics.fillRect(this.barX + this.thumbOffset, this.barY + 3, this.thumbLength - 4, 5);
                graphics.setColor(2833217);
                graphics.drawRect(this.barX, this.barY, this.barWidth - 1, 10);
            }
        }
        return insideBar;
    }
}
