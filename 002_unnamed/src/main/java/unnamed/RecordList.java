package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

/**
 * Caches content from RMS.
 *
 */
public class RecordList {
    /** The record store name and the content version. */
    public String name, version;
    /** The entry keys. */
    public String[] entries;
    /** The number of entries. */
    public int entryCount;
    /** The record store. */
    RecordHandle recordStore;
    /** Have the contents changed? */
    boolean dirty = false;

    /**
     * Constructs a RecordList from a record store.
     *
     * @param storeName The record store name.
     */
    public RecordList(String storeName) {
        this(storeName, true);
    }

    /**
     * Constructs a RecordList from a record store.
     *
     * @param storeName The record store name.
     * @param isDynamic Is this a dynamic list?
     */
    public RecordList(String storeName, boolean isDynamic) {
        // Only a dynamic list opens the store and reads a version. Otherwise name is set, version
        // is empty and entries stays null, so put and putAt must not be called.
        String str;
        name = storeName;
        version = "";
        if (isDynamic) {
            entryCount = 0;
            // Initial capacity of 20. put grows the array by 20 slots each time it fills.
            entries = new String[20];
            RecordList me = this;
            try {
                RecordHandle rs = ResourceUtil.store.openStore(me.name, true);
                me.recordStore = rs;
                // An empty store is reset through ResourceUtil before any read, so record 1 is
                // looked up in a known layout.
                if (!ResourceUtil.hasContent(rs)) {
                    ResourceUtil.clearResourceStore(me);
                }
                str = null;
                byte[] b;
                // Record 1 holds the version as a single UTF string. Entries are written to record
                // 2 by commit and are not read back here.
                if ((b = me.recordStore.getRecord(1)) != null) {
                    DataInputStream is = new DataInputStream(new ByteArrayInputStream(b));
                    str = is.readUTF();
                    is.close();
                }

                // With no stored version, a bundled "/<name>.ver" resource is tried. If neither
                // exists, version ends up null rather than "".
                if (str == null) {
                    InputStream is2;
                    if ((is2 = me.getClass().getResourceAsStream(new StringBuffer().append("/").append(me.name).append(".ver").toString())) != null) {
                        DataInputStream o = new DataInputStream(is2);
                        str = o.readUTF();
                        is2.close();
                    }
                }
                me.version = str;
            } catch (Exception ex) {
                // Any failure leaves an empty zero-length list. recordStore may still be set, or
                // may be null if opening failed.
                me.entries = new String[0];
                me.entryCount = 0;
            }
        }
    }

    /**
     * Commit content to RMS.
     *
     * @return False if the record store rejected the write with -3.
     */
    public final boolean commit(boolean hasChanged) {
        // The result is false only when a write returns -3. Other error codes, including -2 for an
        // exception, still return true.
        boolean changed = true;
        int rc = 0;

        if (hasChanged) {

            try {
                // Write entries
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                for (int loop = 0; loop < entryCount; loop++) {
                    dos.writeUTF(entries[loop]);
                }
                dos.close();
                byte[] b = bos.toByteArray();
                // The version in record 1 is written only after the entries in record 2 succeed,
                // so a stored version never outruns its entries.
                if ((rc = recordStore.setRecord(2, b, 0, b.length)) == 0) {
                    // Write version
                    bos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(bos);
                    // A null version is stored as "" because writeUTF rejects null.
                    dos.writeUTF((version == null) ? "" : version);
                    dos.close();
                    b = bos.toByteArray();
                    rc = recordStore.setRecord(1, b, 0, b.length);
                }
            } catch (Exception ex) {
                rc = -2;
            }

            if (rc != 0) {
                if (rc == -3) {
                    JarResourceLoader.instance.complete = true;
                    changed = false;
                }
            }
        }

        // The store is closed even when nothing was written, so the list can't be written again
        // after commit.
        recordStore.closeStore();
        return changed;
    }

    /**
     * Add entry to list.
     *
     * @param key The key.
     * @param el The entry.
     */
    public final void put(String key, byte[] el) {
        int loop;
        int index = -1;

        // Linear search by key. An existing key keeps its slot and only its chunk is replaced, so
        // keys stay unique.
        for (loop = 0; loop < entryCount; loop++) {
            if (key.equals(entries[loop])) {
                index = loop;
                break;
            }
        }

        if (index != -1) {
            ResourceUtil.loadChunk(recordStore, el, index);
        } else {
// Need to add the entry
            if (entryCount == entries.length) {
                int length = entries.length;
                String[] temp = entries;
                // Grows by 20. For example, a full 20-slot array becomes 40 with the old keys
                // copied in place.
                entries = new String[length + 20];
                System.arraycopy(temp, 0, entries, 0, length);
            }

            // The key is stored before loadChunk runs, and entryCount is bumped after, so the
            // chunk index equals the new slot.
            entries[entryCount] = key;
            ResourceUtil.loadChunk(recordStore, el, entryCount);

            entryCount++;
        }
    }

    /**
     * Add entry to list.
     *
     * @param el The entry.
     * @param index The entry index.
     */
    public final void putAt(String key, byte[] el, int index) {
        // An index beyond the array is ignored silently. entryCount counts only slots that were
        // null, so gaps below index are not counted.
        if (index < entries.length) {
            if (entries[index] == null) {
                entryCount++;
            }
            entries[index] = key;
            ResourceUtil.loadChunk(recordStore, el, index);
        }
    }

    /**
     * Constructs an uninitialised RecordList.
     */
    public RecordList() {
    }

    /**
     * @param posX the position to find the nearest point on the line to
     * @param posY the position to find the nearest point on the line to
     * @param startX x coordinate of first end-point of the line
     * @param startY y coordinate of first end-point of the line
     * @param endX x coordinate of second end-point of the line
     * @param endY y coordinate of second end-point of the line
     * @return the squared-distance from posX, posY to the nearest point on the
     * line.
     */
    public static int segmentDistance(int posX, int posY, int startX, int startY, int endX, int endY) {
        // This returns the squared distance, truncated to int. Large coordinates can overflow
        // before the cast.
        if (startX == endX && startY == endY) {
            // start and end are the same point, handle as point.
            long deltaX = startX - posX, deltaY = startY - posY;
            return (int) (deltaX * deltaX + deltaY * deltaY);
        } else {
            // The dot product of (start-pos) and (start-end). If it is negative, the projection
            // falls before start, so start is the nearest point.
            long dot = (startY - posY) * (startY - endY) + (startX - posX) * (startX - endX);
            if (dot < 0) {
                long deltaX = startX - posX, deltaY = startY - posY;
                return (int) (deltaX * deltaX + deltaY * deltaY);
            }
            long length = (startX - endX) * (startX - endX) + (startY - endY) * (startY - endY);
            // If dot exceeds the squared length, the projection lies past end, so end is the
            // nearest point.
            if (dot > length) {
                long deltaX = endX - posX, deltaY = endY - posY;
                return (int) (deltaX * deltaX + deltaY * deltaY);
            }
            // creating the equation of the line, converting one point into the equation:
            // X * A + Y * B + C = 0
            // A = startY-endY
            // B = endX-startX
            // C = startX*endY - endX*startY
            // which is the cross-product of the two points
            // = ((startX * diffY) - (startY * diffX)), where diff is start-end.

            long div = startX * endY - endX * startY + (startY - endY) * posX + (endX - startX) * posY;
            // This is the squared perpendicular distance: cross squared over squared length. For
            // example, pos (0,5) and a segment (0,0)-(10,0) give cross -50, so 2500/100 = 25.
            return (int) (div * div / length);
        }
    }

    /**
     * @param X1 first point coordinate x
     * @param Y1 first point coordinate y
     * @param X2 second point coordinate x
     * @param Y2 second point coordinate y
     * @return the squared distance between the two points or if you like
     * the hypotenuses length without the squared-root.
     */
    public static long squaredDistance(int X1, int Y1, int X2, int Y2) {
        long deltaX = X1 - X2;
        long deltaY = Y1 - Y2;
        return deltaX * deltaX + deltaY * deltaY;
    }

    /**
     * wrapper for the above method but integrates the square-root.
     *
     * @param X1 first point coordinate x
     * @param Y1 first point coordinate y
     * @param X2 second point coordinate x
     * @param Y2 second point coordinate y
     * @return the distance between the two points. in other words the
     * hypotenuse length.
     */
    public static int distance(int X1, int Y1, int X2, int Y2) {
        long deltaX = X1 - X2;
        long deltaY = Y1 - Y2;
        // Squares are computed in long so the sum doesn't overflow. The root is rounded to the
        // nearest integer.
        return MathUtil.isqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Returns the bearing in degrees from the first point to the second.
     */
    public static int bearing(int fromX, int fromY, int toX, int toY) {
        // A horizontal move is handled first to avoid dividing by zero: 90 going toward larger x,
        // 270 going toward smaller.
        if (fromY == toY) {
            return fromX > toX ? 270 : 90;
        }
        // dx/dy is scaled by 100000 to match the tangent table. The table index is the angle in
        // whole degrees, negative for negative ratios.
        int angle = MathUtil.findTableIndex((toX - fromX) * 100000 / (toY - fromY));
        if (fromY > toY) {
            // Moving toward smaller y puts the angle in the opposite half, so 180 is added. A
            // negative index with dy > 0 is raised by 360 into 0..359.
            angle += 180;
        } else if (fromX > toX) {
            angle += 360;
        }
        if (angle >= 360) {
            angle -= 360;
        }
        return angle;
    }

    /**
     * The result is never negative and at most 180. For a directed offset in
     * the range 0 to 359 use angleOffset.
     *
     * @return the difference between two angles in degrees
     */
    public static int angleDifference(int a1, int a2) {
        int delta = a2 - a1;
        if (delta < 0) {
            // A gap over 180 in either direction is taken the short way round. For example,
            // a1=350, a2=10 gives 20.
            if (delta < -180) {
                delta += 360;
            } else {
                delta = -delta;
            }
        } else if (delta > 180) {
            delta = 360 - delta;
        }
        return delta;
    }

    /**
     * This is the clockwise offset from a1 to a2 in 0..359 when both inputs are in 0..359. For
     * example, 350 to 10 gives 20.
     */
    public static int angleOffset(int a1, int a2) {
        int delta = a2 - a1;
        return (delta < 0) ? delta + 360 : delta;
    }

    /**
     * is able to calculate a projection of a point to a line and return its
     * position relative to the start point of the line as a line position.
     *
     * @param posX the point to check
     * @param posY the point to check
     * @param startX x coordinate of first end-point of the line
     * @param startY y coordinate of first end-point of the line
     * @param endX x coordinate of second end-point of the line
     * @param endY y coordinate of second end-point of the line
     * @return the relative position on line. for a point exactly at the end of
     * a line or far out after it, the length of the line will be returned. it
     * will never be smaller than 0.
     */
    public static int projectedLength(int posX, int posY, int startX, int startY, int endX, int endY) {
        if (startX == endX && startY == endY) {
            //start and end are the same point, handle as point.
            return 0;
        }
        // This is computed in int, unlike segmentDistance, so large coordinates can overflow here.
        int dot = ((startX - endX) * (startX - posX) + (startY - endY) * (startY - posY));
        if (dot < 0) {
            return 0;
        }

        long length = squaredDistance(startX, startY, endX, endY);

        if (length <= dot) {
            return MathUtil.isqrt(length);
        } else {
            int squareRoot = MathUtil.isqrt(length);
            // dot/|line| is rounded to the nearest integer by adding half the divisor. For
            // example, dot 25 with length 10 gives (25+5)/10 = 3.
            return (dot + (squareRoot / 2)) / squareRoot;
        }
    }

    /**
     * find the index of the position of a position strand where the path
     * length walked from the start exceeds a given range, searching forward
     * or backward.
     *
     * @param lat latitude array of position strand to be searched
     * @param lon longitude array of position strand to be searched
     * @param length number of position entries in lat / lon arrays. might be
     * smaller than the actual array length.
     * @param range how far away you need to search before aborting the search
     * @param forward seek forward or backward?
     * @return on success returns the index of the position. if the range was
     * not reached by the search the traversed distance is returned as
     * negative.
     */
    public static int searchPath(int[] lon, int[] lat, int length, int range, boolean forward) {

        int pos, traversed = 0;

        int delta, end, start;
        if (forward) {
            delta = 1;
            start = 0;
            end = length - 1;
        } else {
            delta = -1;
            start = length - 1;
            end = 0;
        }
        // Each step adds the segment from pos to the next point in the walk direction. The loop
        // stops once traversed has passed range, so pos ends one point beyond the crossing.
        for (pos = start; pos != end; pos += delta) {
            if (range < traversed) {
                break;
            }
            traversed += distance(lon[pos], lat[pos], lon[pos + delta], lat[pos + delta]);
        }

        // An unreached range returns the walked distance negated. A total of 0 can't be told apart
        // from a found index 0.
        if (range > traversed) {
            return -traversed;
        }

        if (forward) {
            // The start index is never returned. It is moved one step inward.
            if (pos == 0) {
                pos++;
            }
        } else {
            if (pos == length - 1) {
                pos--;
            }
        }

        return pos;
    }
}
