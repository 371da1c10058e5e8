/*
 * Turns the shared display's distance, duration, speed and route end point into text fields for
 * subclasses to draw. All fields start empty, and updateText refreshes them, including on suspend.
 * needsData (the screen is left) detaches the canvas from the worker and returns true; onEnter makes this
 * canvas the worker's target.
 */
package unnamed;

public abstract class DetailItemBase extends BaseCanvas {
    protected String timeText;
    protected String valueText;
    protected String durationText;
    protected String dateText;
    protected String numberText;
    protected String statusText;

    public DetailItemBase() {
        super();
        this.timeText = "";
        this.valueText = "";
        this.durationText = "";
        this.dateText = "";
        this.numberText = "";
        this.statusText = "";
        super.screenMode = 3;
    }

    protected final void onSuspend() {
        this.updateText();
    }

    /**
     * One buffer is reused and cleared after each value. The time of day treats display.duration
     * as seconds, scaling it to milliseconds before adding it to the current clock: a duration of
     * 120 shows a time two minutes after now.
     */
    public void updateText() {
        StringBuffer buffer = new StringBuffer();
        UnitStrings formatter = UnitStrings.defaultInstance;
        formatter.appendDistance(super.display.totalDistance, buffer, true);
        this.dateText = buffer.toString();
        buffer.setLength(0);
        UnitStrings.appendDuration(super.display.duration, buffer);
        this.durationText = buffer.toString();
        buffer.setLength(0);
        formatter.appendTimeOfDay(super.display.duration * 1000L + System.currentTimeMillis(), buffer, false);
        this.timeText = buffer.toString();
        buffer.setLength(0);
        formatter.appendSpeedString(Float.toString(super.display.speed), buffer);
        this.valueText = buffer.toString();
        buffer.setLength(0);
        formatter.appendSpeedValue((float)super.display.averageSpeed, buffer);
        buffer.setLength(0);
        formatter.appendDistance(super.display.routePos, buffer, true);
        this.numberText = buffer.toString();
        buffer.setLength(0);
        UnitStrings.appendDuration(super.display.duration, buffer);
        // statusText keeps its previous value when no route is active.
        NavRoute route = context.getRouteSession();
        if(route != null) {
            this.statusText = route.getEndPoint().getTitle();
        }
    }

    public final boolean needsData() {
        super.worker.setTarget(null);
        return true;
    }

    public final void onEnter() {
        super.worker.setTarget(this);
    }
}
