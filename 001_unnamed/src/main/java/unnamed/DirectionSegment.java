/*
 * Extends the table-entry reader so that each advance also records a whole-pixel step length and a
 * heading in radians. Both are measured from the previous flags/level position to the new one.
 * When advance moves into a different table, the previous position is taken from that table's
 * width and height. If isFile is then true, the method returns early and the stored length and
 * heading keep their old values. setPoint copies the base state and, when the source is another
 * DirectionSegment, its heading and length too.
 */
package unnamed;

import java.io.IOException;

public final class DirectionSegment extends TableEntryReader {

        private double bearing;
        private int distance;

        public final double getHeadingRadians() {
                return bearing;
        }

        public final int getStepLength() {
                return distance;
        }

        public final void advance(boolean direction) throws IOException {
                short oldX = flags;
                short oldY = level;
                MiniMap oldTile = table;
                super.advance(direction);
                // The previous position and the new one do not belong to the same table, so the
                // table's width and height stand in as the starting point.
                if (oldTile != table) {
                        if (isFile()) {
                                return;
                        }
                        oldX = table.width;
                        oldY = table.height;
                }
                int deltaX = flags - oldX;
                int deltaY = level - oldY;
                // The length is truncated to an int. Deltas of 3 and 4 give 5; deltas of 1 and 1
                // give 1.
                distance = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                // A zero length leaves bearing unchanged, so standing still keeps the last
                // heading.
                if (distance > 0) {
                        int dx = deltaX;
                        int dy = deltaY;
                        double angle;
                        if (dx == 0 && dy == 0) {
                                angle = 0.0;
                        } else if (dy == 0) {
                                if (dx > 0) {
                                        angle = 1.5707963267948966;
                                } else {
                                        angle = 4.71238898038469;
                                }
                        } else {
                                // RandomMath.atan is only ever passed a positive slope; for
                                // negative slopes the sign is restored by negating the result.
                                double slope = (double) dx / (double) dy;
                                double atan;
                                if (slope > 0) {
                                        atan = RandomMath.atan(slope);
                                } else {
                                        atan = -RandomMath.atan(-slope);
                                }
                                angle = atan;
                                // The quadrant correction maps the result into 0 to 2 pi. dx 1, dy
                                // 1 gives pi/4 unchanged. dx 1, dy -1 gives -pi/4 + pi = 3pi/4. dx
                                // -1, dy 1 gives -pi/4 + 2pi = 7pi/4.
                                if (!(dy > 0 && dx >= 0)) {
                                        if (dy < 0 && dx >= 0) {
                                                angle += 3.141592653589793;
                                        } else if (dy < 0 && dx <= 0) {
                                                angle += 3.141592653589793;
                                        } else {
                                                angle += 6.283185307179586;
                                        }
                                }
                        }
                        bearing = angle;
                }
        }

        public final void setPoint(TableEntryReader point) {
                super.copyFrom(point);
                if (point instanceof DirectionSegment) {
                        bearing = ((DirectionSegment) point).bearing;
                        distance = ((DirectionSegment) point).distance;
                }
        }

        protected DirectionSegment(MapData file) throws IOException {
                super(file);
        }
}
