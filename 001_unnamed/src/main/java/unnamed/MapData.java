package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A binary route (navigatorroute.bin) as read by NavRoute.load. The first part, kept in data, is
 * the record area that TableEntryReader walks: a 36-byte header (START, ORIGO and SCALE records)
 * and then 12-byte records, each beginning with a u16 kind. Behind the record area follow the
 * street-name table, the turn instructions (MapEntry, with lanes and signposts) and the traffic
 * alerts. All numbers are big-endian.
 * <pre>
 * START  u16 kind, u16 version, u32 length of the record area (header included), u32 0
 * ORIGO  u16 kind, s16 0, s32 x, s32 y             origin of the following table (MiniMap), in
 *        metres: x = longitude (rad) x scale, y = latitude (rad) x 6378137
 * SCALE  u16 kind, s16 x, s16 y, u16 fraction, u32 whole part   reference point, and the metres
 *        per radian of longitude at the origin (6378137 x cos latitude) as 16.16 fixed point
 * Points are s16 metres east (x) and north (y) of the origin; a new ORIGO starts a new table.
 * POINT  u16 kind, 2 x (s16 x, s16 y), u8 0, u8 speed (km/h)
 * PATH   u16 kind, up to 5 x (s8 dx, s8 dy) deltas, a 0,0 pair ends the run
 * DATA   u16 kind, u16 0, s32 distance left (m), s32 time left (s)   read as size and offset
 * LABEL  u16 kind, u8 0, u8 speed, s16 x, s16 y, u16 0, u16 street name index
 * TURN   u16 kind, u8 0, u8 speed, s16 x, s16 y, u16 instruction index, u16 0
 *
 * u16 n, n x UTF                               street names
 * u16 n, n x instruction:                      turn instructions in route order
 *   u8 type, UTF label, u8 subtype, u8 code, bool tagged, s32 start, s32 end,
 *   s32 level (time left, s), s32 offset (distance left, m), u16 speed range, u16 rank,
 *   u8 k, k x lane step (s32 fromOffset, s32 toOffset, u8 lanes, lanes x (bool on, u8 type)),
 *   bool has sign, [sign], bool has next sign, [sign]
 *   sign = UTF text, s32 text colour, s32 border colour, s32 background colour, s32 end offset
 * u16 n, n x alert (s32 start segment, s32 start offset, s32 end segment, s32 end offset, u8 flags:
 *   1 = traffic ahead, 2 = restriction)
 * </pre>
 */
public final class MapData {
    static final int KIND_POINT = 1;
    static final int KIND_PATH = 2;
    static final int KIND_DATA = 3;
    static final int KIND_LABEL = 4;
    static final int KIND_TURN = 5;
    static final int KIND_START = 6;
    static final int KIND_ORIGO = 1022;
    static final int KIND_SCALE = 1023;

    /** Header and records, walked by TableEntryReader. */
    final byte[] data;
    /** Street names (String) of the LABEL records. */
    final Vector names = new Vector();
    /** Turn instructions (MapEntry) in route order; TURN records point into it. */
    final Vector resources = new Vector();
    /** The same instructions, linked by NavRoute.load. */
    final Vector legs;
    /** Traffic alerts (TrafficAlert) along the route. */
    final Vector points = new Vector();
    /** Table of the header; the tables of later ORIGO records follow through getNext(). */
    MiniMap firstTable;

    private MapData(byte[] data) {
        this.data = data;
        this.legs = this.resources;
    }

    static boolean isPointKind(int kind) {
        return kind == KIND_POINT;
    }

    static boolean isPathKind(int kind) {
        return kind == KIND_PATH;
    }

    static boolean isFileKind(int kind) {
        return kind == KIND_DATA;
    }

    /** LABEL and TURN records both carry a name; TURN records are the folders among them. */
    static boolean isLabelKind(int kind) {
        return kind == KIND_LABEL || kind == KIND_TURN;
    }

    static boolean isFolderKind(int kind) {
        return kind == KIND_TURN;
    }

    static boolean isChainKind(int kind) {
        return kind == KIND_ORIGO;
    }

    static boolean isScaleTag(int kind) {
        return kind == KIND_SCALE;
    }

    public static MapData read(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        byte[] start = new byte[8];
        in.readFully(start);
        int length = ((start[4] & 0xff) << 24) | ((start[5] & 0xff) << 16) | ((start[6] & 0xff) << 8) | (start[7] & 0xff);
        if (((start[0] & 0xff) << 8 | (start[1] & 0xff)) != KIND_START || length < 36 || length % 12 != 0) {
            throw new IOException("no START");
        }
        byte[] data = new byte[length];
        System.arraycopy(start, 0, data, 0, 8);
        in.readFully(data, 8, length - 8);
        MapData route = new MapData(data);

        // one table per ORIGO record; the header holds the first
        ResettableInputStream records = new ResettableInputStream(data);
        DataStream stream = new DataStream(records);
        MiniMap table = null;
        int index = 0;
        for (int position = 12; position < length; position += 12) {
            records.setPosition(position);
            if (stream.readUnsignedShort() == KIND_ORIGO) {
                table = new MiniMap(stream, table, index++, position, null);
                table.baseY = position + 24;
                if (route.firstTable == null) {
                    route.firstTable = table;
                }
                position += 12;
            }
        }
        if (route.firstTable == null) {
            throw new IOException("no ORIGO");
        }

        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            route.names.addElement(in.readUTF());
        }
        count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            route.resources.addElement(readInstruction(in));
        }
        if (count < 2) {
            throw new IOException("too few instructions");
        }
        count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            int startSegment = in.readInt();
            int startOffset = in.readInt();
            int endSegment = in.readInt();
            int endOffset = in.readInt();
            int flags = in.readUnsignedByte();
            route.points.addElement(new TrafficAlert(startSegment, startOffset, endSegment, endOffset,
                    (flags & 1) != 0, (flags & 2) != 0));
        }
        return route;
    }

    private static MapEntry readInstruction(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        String label = in.readUTF();
        int subtype = in.readUnsignedByte();
        int code = in.readUnsignedByte();
        boolean tagged = in.readBoolean();
        int start = in.readInt();
        int end = in.readInt();
        int level = in.readInt();
        int offset = in.readInt();
        int range = in.readUnsignedShort();
        int rank = in.readUnsignedShort();
        int steps = in.readUnsignedByte();
        Vector items = new Vector();
        for (int i = 0; i < steps; i++) {
            int fromOffset = in.readInt();
            int toOffset = in.readInt();
            int lanes = in.readUnsignedByte();
            boolean[] on = new boolean[lanes];
            byte[] types = new byte[lanes];
            for (int j = 0; j < lanes; j++) {
                on[j] = in.readBoolean();
                types[j] = in.readByte();
            }
            items.addElement(new RouteStep(fromOffset, toOffset, on, types));
        }
        LabeledValue fromPoint = in.readBoolean() ? readSign(in) : null;
        LabeledValue toPoint = in.readBoolean() ? readSign(in) : null;
        return new MapEntry(type, label.length() == 0 ? null : label, subtype, code, tagged, start, end,
                level, offset, range, rank, items, fromPoint, toPoint);
    }

    private static LabeledValue readSign(DataInputStream in) throws IOException {
        String text = in.readUTF();
        return new LabeledValue(text, in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }
}
