/*
 * Canvas panel that gathers route guidance values and passes them to the subclass's showInfo.
 * onSuspend copies the shared display state under its lock. When guidance is active for the
 * current route it uses live values and a distance band; otherwise it falls back to the route's
 * first two segments. With no loaded route, or once guidance is finished, placeholders are shown.
 * onEnter attaches the worker to this panel and needsData detaches it.
 */
package unnamed;

import java.util.Enumeration;

public abstract class LocationInfoPanel extends BaseCanvas {
    /**
     * Ascending distance thresholds; the band is the highest index whose threshold lies below the
     * distance.
     */
    private short[] thresholds;
    protected abstract void showInfo(String text, String text2, int i, float f, int i2, String text3,
            MapEntry mapentry, MapEntry mapentry1, int i3, boolean flag);

    public LocationInfoPanel() {
        thresholds = new short[]{0, 35, 60, 110, 210, 510, 1010, 1510, 2010};
        screenMode = 3;
    }

    protected final void onSuspend() {
        MapEntry next = null;
        int limit = 0;
        float speed = 0.0F;
        boolean hidden = false;
        int count = 0;
        NavRoute route = context.getRouteSession();
        String title;
        String subtitle;
        MapEntry current;
        int distance;
        String speedLimit;
        // Reading every display field inside this lock keeps the values from one consistent
        // update.
        synchronized (display) {
            if(route == null || !route.isLoaded())
            {
                showInfo("---", "---", 0, 0.0F, 0, null, null, null, 0, true);
                return;
            }
            int status = display.state;
            if(status != 0 && display.route == route)
            {
                hidden = display.finished;
                title = display.roadName;
                subtitle = display.startLabel;
                current = display.leg;
                distance = display.distance;
                speedLimit = formatSpeedLimit(current);
                limit = display.duration;
                next = display.nextLeg;
                // Speed comes from the event transceiver only while it reports ready; otherwise it
                // is 0.
                if(context.getEventTransceiver().isReady())
                    speed = context.getEventTransceiver().speed;
                else
                    speed = 0.0F;
                // Negative distances count by magnitude. For example, 150 exceeds 110 but not 210,
                // so count is 4, and a distance of 0 stays in band 0.
                if(distance < 0)
                    distance = -distance;
                // pick the highest threshold band the distance exceeds
                for(int band = thresholds.length - 1; band >= 0; band--)
                {
                    if(distance > thresholds[band])
                    {
                        count = band;
                        break;
                    }
                }
                if(count > 8)
                    count = 8;
            } else
            {
                // The first segment supplies both titles, the distance and the code text; the
                // second, if any, becomes next. Speed, limit and band stay 0.
                Enumeration segments = route.getSegments();
                MapEntry first = (MapEntry)segments.nextElement();
                title = first.getLabel();
                subtitle = first.getLabel();
                current = first;
                distance = first.getValue();
                speedLimit = formatSpeedLimit(first);
                if(segments.hasMoreElements())
                {
                    MapEntry second = (MapEntry)segments.nextElement();
                    next = second;
                }
            }
        }
        if(hidden)
        {
            title = "---";
            subtitle = "---";
            distance = 0;
            limit = 0;
        }
        showInfo(title, subtitle, distance, speed, limit, speedLimit, current, next, count, hidden);
    }

    /**
     * Returns the entry's code as text only for types 4 and 5 with a positive code, else null.
     */
    private static String formatSpeedLimit(MapEntry mapentry) {
        if((mapentry.getType() != 4 && mapentry.getType() != 5) || mapentry.getCode() <= 0)
            return null;
        else
            return String.valueOf(mapentry.getCode());
    }

    /**
     * Sends command 20 only when a screen is current, detaches the worker, and always returns
     * true.
     */
    public final boolean needsData() {
        if(context.getCurrentScreen() != null)
            context.setCommand(20);
        worker.setTarget(null);
        return true;
    }

    public final void onEnter() {
        startWorker();
        worker.setTarget(this);
        screenMode = context.getFirstIndex();
    }
}
