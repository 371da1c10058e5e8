/*
 * Predicts positions ahead along a route. Each update turns a fix into a chain of key frames
 * holding position, heading, speed and time, walking the source cursor segment by segment until
 * about 150 distance units are covered. With zero acceleration the speed is held and only lowered
 * to each segment's limit; otherwise constant-acceleration kinematics apply and the chain ends
 * where speed reaches zero.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

final class RouteBuilder {
    private int originX;
    private int originY;
    private short heading;
    private long prevTime;
    private long time;
    private float prevSpeed;
    private float speed;
    private float acceleration;
    /**
     * Rebuilt from scratch on every update.
     */
    Vector points;
    /**
     * Must be assigned before the first update, which dereferences it unconditionally.
     */
    DirectionSegment source = null;
    boolean restart = false;

    public RouteBuilder(Positioning pos) {
        points = new Vector();
    }

    public final void update(int newX, int newY, short heading, long time, float speedKnots, DirectionSegment srcCursor) throws IOException {
        originX = newX;
        originY = newY;
        this.heading = heading;
        prevTime = this.time;
        this.time = time;
        prevSpeed = speed;
        // Converts knots to metres per second.
        speed = speedKnots * 0.5144456f;

        // Acceleration in m/s² from the previous fix, forced to zero right after a restart.
        // Example: going from 10 to 12 m/s over 2000 ms gives 1.
        acceleration = restart ? 0.0f :
                (speed - prevSpeed) / ((time - prevTime) / 1000.0f);

        source.setPoint(srcCursor);
        points.removeAllElements();

        if (restart) {
            restart = false;
        }

        if (acceleration == 0.0) {
            KeyFrame kf = new KeyFrame(originX, originY);
            kf.heading = heading;
            kf.speed = speed;
            kf.time = time;
            points.addElement(kf);

            float distTaken = Geometry.distance(originY, originX,
                    source.getEnd(), source.getStart());

            // Milliseconds needed to reach the segment point at the current speed. Example: 50 at
            // 10 per second gives 5000.
            long timeAdded = (long) ((distTaken / speed) * 1000.0f);
            long timeToAdd = time + timeAdded;

            kf = new KeyFrame(source.getStart(), source.getEnd());
            kf.time = timeToAdd;
            kf.speed = speed;
            distTaken += 0.0f;
            source.advance(false);
            // After advancing, the frame takes the next segment's heading, or the fix's heading at
            // the end of the route.
            kf.heading = source.hasMore() ? (short) Math.toDegrees(source.getHeadingRadians()) : heading;

            points.addElement(kf);

            float curSpeed = speed;
            while (source.hasMore() && distTaken <= 150.0f) {
                float segment = Geometry.distance(kf.y, kf.x,
                        source.getEnd(), source.getStart());
                distTaken += segment;
                kf = new KeyFrame(source.getStart(), source.getEnd());
                // The segment value is divided by 3.6 as km/h to m/s. Since curSpeed only ever
                // falls, one slow segment caps every later frame.
                float maxSpeed = source.getCount() / 3.6f;
                kf.speed = curSpeed = curSpeed > maxSpeed ? maxSpeed : curSpeed;
                timeToAdd += (long) ((segment / curSpeed) * 1000.0f);
                kf.time = timeToAdd;

                source.advance(false);
                kf.heading = source.hasMore() ? (short) Math.toDegrees(source.getHeadingRadians()) : heading;

                points.addElement(kf);
            }
        } else {
            KeyFrame kf = new KeyFrame(originX, originY);
            kf.heading = heading;
            kf.speed = speed;
            kf.time = time;
            points.addElement(kf);

            KeyFrame current = new KeyFrame(source.getStart(), source.getEnd());
            float distTaken = 0.0f + advance(kf, acceleration,
                    source.getCount() / 3.6f, current);
            kf = current;
            // Reaching zero speed ends the chain at the stop point without advancing the cursor.
            if (kf.speed == 0.0) {
                kf.heading = heading;
                points.addElement(kf);
                return;
            }
            source.advance(false);
            kf.heading = source.hasMore() ? (short) Math.toDegrees(source.getHeadingRadians()) : heading;

            points.addElement(kf);

            while (source.hasMore() && distTaken < 150.0f) {
                current = new KeyFrame(source.getStart(), source.getEnd());
                distTaken += advance(kf, acceleration, source.getCount() / 3.6f, current);
                if (current.speed == 0.0) {
                    current.heading = kf.heading;
                    points.addElement(current);
                    return;
                }
                source.advance(false);
                current.heading = source.hasMore() ? (short) Math.toDegrees(source.getHeadingRadians()) : kf.heading;

                points.addElement(current);
                kf = current;
            }
        }
    }

    /**
     * Applies v² = u² + 2·dist·s over the straight distance between the frames, caps the result at
     * maxSpeed and times the step by the mean speed. Example: u 10, dist 1 and s 50 give v ≈ 14.1
     * and about 4.1 s. A negative v² means a stop inside the segment: with u 10, dist −2 and s 40,
     * it stops after 5 s and 25 units, so the end frame moves 0.625 of the way. Returns the
     * distance actually covered.
     */
    private static float advance(KeyFrame from, float dist, float maxSpeed, KeyFrame to) {
        float distToTravel = Geometry.distance(from.y, from.x, to.y, to.x);
        float vSq = from.speed * from.speed + 2.0f * dist * distToTravel;
        if (vSq >= 0.0f) {
            float finalSpeed = (float) Math.sqrt(vSq);
            if (finalSpeed > maxSpeed) {
                finalSpeed = maxSpeed;
            }
            to.speed = finalSpeed;
            float time = (2.0f * distToTravel) / (from.speed + finalSpeed);
            to.time = from.time + (long) (time * 1000.0f);
            return distToTravel;
        } else {
            to.speed = 0.0f;
            float timeStopped = -from.speed / dist;
            float distTraveled = (from.speed * timeStopped) / 2.0f;
            float fraction = distTraveled / distToTravel;
            to.x = from.x + (int) ((to.x - from.x) * fraction);
            to.y = from.y + (int) ((to.y - from.y) * fraction);
            to.time = from.time + (long) (timeStopped * 1000.0f);
            return distTraveled;
        }
    }
}
