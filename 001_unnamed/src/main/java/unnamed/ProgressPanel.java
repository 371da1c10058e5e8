/*
 * Panel that draws a sliding progress block inside a rounded frame, with the owner's date text and
 * a distance caption below it and the owner's number text as a centred title. Progress is
 * recomputed on every paint from the owner's display distances.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Panel showing a progress bar with two labels and a title.
 */
final class ProgressPanel extends ListItem {

    private IntHolder barState;

    private String caption;

    private final RouteProgressScreen owner;

    public ProgressPanel(RouteProgressScreen owner, Command command, final String caption, final WidgetModel model) {
        super(null, caption, null);
        
        this.owner = owner;
        
        this.setColors(0xFCFCFF, 0xBDD3E0);
        this.setTextColor(DisplaySettings.getBorderColor());
        this.barState = new IntHolder();
           
        StringBuffer distance = new StringBuffer();
        UnitStrings.defaultInstance.appendDistance(0, distance, true);
        this.caption = distance.toString();
    }

    protected final int getContentHeight() {
        // 4 pixels of top margin, the 20-pixel bar, then one line of label text.
        return 4 + this.font.getHeight() + 20;
    }

    protected final void paintContent(Graphics g, int paintWidth) {
        // calculate the progress in percent
        int progress = (int) (100.0f * (this.owner.display.totalDistance - this.owner.display.routePos) / this.owner.display.totalDistance);
        if (progress > 100) this.barState.value = 100;
        else if (progress < 0) this.barState.value = 0;
        else this.barState.value = progress;

        // draw the frame of the progress bar
        CanvasHelper.getInstance().drawGradientRect(g, 10, 4, paintWidth - 20, 20, 3, 0xB0B0B0, 0xF0F0F0);
        g.setColor(0);
        CanvasHelper.getInstance().drawCornersMasked(g, 10, 4, paintWidth - 20, 20, 3, 15);

        // get the track width and the slider width
        int trackWidth = paintWidth - 20 - 5;
        int barWidth = trackWidth / 5;
        // The block slides rather than grows: at paintWidth 225 the track is 200 and the block 40,
        // so 75 percent puts its left edge at 13 + 0.75 * 160 = 133.
        int x = 10 + 3 + (int) (this.barState.value / 100.0f * (trackWidth - barWidth));

        // fill the progress bar
        if (barWidth > 0) {
            CanvasHelper.getInstance().drawGradientRect(g, x, 4 + 3, barWidth, 15, 2, 0xC7FFC7, 0x3A91C);
        }

        // draw the label and the progress information
        int progressY = 4 + 20;
        int progressColor = 0;
        // The label colour comes from the style's state value, and is black when no style is set.
        if (this.getStyle() != null) progressColor = this.getStyle().state;
        g.setColor(progressColor);
        g.setFont(this.font);
        g.drawString("(" + owner.dateText + ")", 10, progressY, Graphics.TOP | Graphics.LEFT);
        g.drawString("(" + caption + ")", paintWidth - 10, progressY, Graphics.TOP | Graphics.RIGHT);

        // draw the title
        g.setColor(0);
        g.setFont(this.titleFont);
        g.drawString(this.owner.numberText, paintWidth >> 1, 4, Graphics.TOP | Graphics.HCENTER);
    }
}
