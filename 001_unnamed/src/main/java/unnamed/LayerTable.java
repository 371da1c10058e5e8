/*
 * Holds map layer tables decoded from one BitBuffer by load: per-level zoom bands, tile entry
 * indexes, shared tile features, layer sets, optional map objects, routes and trailing extras.
 * load must run before any lookup, because the arrays stay null until then. Most lookups take a
 * level id, find its array position through indexOfLevel and then index the per-level arrays.
 * computeTile and convert turn coordinates into tile numbers by dividing them by a band's divisor.
 */
package unnamed;

import java.util.Vector;

public final class LayerTable {
    public long version;
    public int detailLevel;
    public int maxLevel;
    public long timeStamp;
    /**
     * Replaced by the number parsed at the start of load.
     */
    public int anyIndex = 0xffff;
    private ShapeList argTable = new ShapeList();
    
    private SlotIndex[] layers;

    /**
     * Stays -1 until load reads the real count, an unsigned byte from 0 to 255.
     */
    public short levelCount = -1;
    /**
     * Indexed [level position][band]. Each entry's timestamp is the divisor used by computeTile,
     * and its count is the bound searched by findLevel.
     */
    TimedCount[][] zoomLevels;
    public int[] levelIds;

    TileFeature[][] tileArgs;
    
    /**
     * Indexed by the feature id read from the stream, not by read order, so ids never read leave
     * null slots.
     */
    public Layer[][] tileSets;
    /**
     * Both are indexed by level position, so objectIds[k] is the count of the object stored at
     * mapObjects[k].
     */
    public ItemState[] mapObjects;
    private int[] objectIds;

    public long offset;

    private IntArrayHolder[] routes;
    private int[] routeIndex;

    public PackedData extraData = null;

    public String copyright = "";

    /* Color behind the map, set by the map screen. */
    public long backgroundColor = 0xFFFFFF;


    /**
     * Builds "DX-<type name>-<prefix><sep><argKey>". sep is a space when argKey is empty, so the
     * final trim drops it: type name "png" with prefix "a" and argKey "" gives "DX-png-a", and
     * argKey "b" gives "DX-png-a-b". With last set the result is always "DYYY".
     */
    public static String makeKey(int grp, String prefix, String argKey,
                                 boolean last) {
        StringBuffer buf = new StringBuffer(1024);
        String imgExt = TypeNames.getName(grp);

        char sep = (argKey.equals(""))  ? ' ' : '-';

        if (! last) {
            buf.append("DX").append('-').append(imgExt).append('-').
                append(prefix).append(sep).append(argKey);
        } else {
            buf.append("DYYY");
        }
        return buf.toString().trim();
    }

    /**
     * Same layout as makeKey, with lower-case leading letters: "dX-..." or "dYYY".
     */
    public static String makeKeyAlt(int grp, String prefix, String argKey,
                                    boolean last) {
        StringBuffer buf = new StringBuffer(1024);
        String imgExt = TypeNames.getName(grp);

        char sep = (argKey.equals(""))  ? ' ' : '-';

        if (! last) {
            buf.append("dX").append('-').append(imgExt).append('-').
                append(prefix).append(sep).append(argKey);
        } else {
            buf.append("dYYY");
        }
        return buf.toString().trim();
    }

    /**
     * Reads the sections strictly in stream order, so every read depends on the earlier ones
     * consuming their exact width. Returns false when an id or count is out of range. Returns true
     * as soon as fewer bytes remain than the next optional section needs, leaving later fields at
     * their defaults. A non-numeric first string makes Integer.parseInt throw
     * NumberFormatException out of load.
     */
    public final boolean load(BitBuffer fa, LayerTable or) {
        fa.writeOneBit();
        anyIndex = Integer.parseInt(fa.readCString());
        char tmp_chr1=0;
        char tmp_chr0=0;
        
        levelCount = fa.readUByte();
        zoomLevels = new TimedCount[levelCount][];
        levelIds = new int[levelCount];
        layers = new SlotIndex[levelCount];
        int i5;
        for (int i1 = 0; i1 < levelCount; i1++) {
            tmp_chr1 = fa.readChar();
            tmp_chr0= fa.readChar();
            fa.readChar();

            float f1 = fa.readUInt32() / 1000.0F;
            float f2 = fa.readUInt32() / 1000.0F;
            short bandCount = fa.readUByte();
            TimedCount[] se = this.zoomLevels[i1] = new TimedCount[bandCount];
            // Each band grows from the previous one: the divisor is multiplied by f1, and the
            // bound interpolates by f2 between the old and new ratio. Example: chars 2 and 1 with
            // f1 2.0 and f2 0.5 give _f5 2 and i3 214, so band 0 gets (428, 3) and band 1 gets
            // (856, 6).
            float _f5 = (float) tmp_chr1 / tmp_chr0;
            int i3 = (int) (tmp_chr1 * 107.17319F);
            float f3;
            for (int i4 = 0; i4 < bandCount; i4++) {
                f3 = _f5 * f1;
                float f6 = (int) (i3 * f1);
                if (f6 < -2.1474836E09F || f6 > 2.1474836E09F)
                    f6 = -2.1474836E09F;
                i5 = (int) f6;
                se[i4] = new TimedCount(i5, (int)(_f5 +  (f3 - _f5) * f2));
                _f5 = f3;
                i3 = i5;
            }
            short levelId = fa.readUByte();
            fa.readCString();

            levelIds[i1] = levelId;
            layers[i1] = new SlotIndex();
            SlotIndex index= layers[i1];
            index.entries = new Vector();
            int i7 = fa.readChar();
            int i8 = 0;
            for (; i8 < i7; i8++) {
                GpsFix it = new GpsFix();
                it.timestamp = fa.readUInt32();
                it.millis = fa.readChar();
                it.type = fa.readChar();
                // delta is the byte divided by 20, so 30 becomes 1.5. count starts as the type,
                // and when the timestamp isn't all ones it ORs in the timestamp shifted left by
                // 16, keeping the low 32 bits: type 5 with timestamp 3 gives 196613.
                it.delta = (float) (fa.readUByte() / 20.0);
                it.count = it.type;

                if (it.timestamp != 0xFFFFFFFFL) {
                    it.count = (int) (it.count |  it.timestamp << 16);
                }
                index.entries.addElement(it);
            }
            // Built only after all of the level's entries are added, since getTileEntry and
            // getTileFlags read the table.
            index.buildTable();
        }

        char l2 = fa.readChar();

        this.tileArgs = new TileFeature[l2][];
        for (int i1 = 0; i1 < l2; i1++) {
            fa.readChar();
            
            i5 = fa.readUByte();
            tileArgs[i1] = new TileFeature[i5];
            for (int i7 = 0; i7 < i5; i7++)
                tileArgs[i1][i7] = TileFeature.loadFeature(fa);
            
            fa.writeOneBit();
        }
        fa.skipBytes(fa.readUByte() * 4);
        
        // Fills the shared shape list that the layer entries below refer to by index.
        argTable.read(fa);

        fa.writeOneBit();
        char l1 = fa.readChar();
        this.tileSets = new Layer[l1][];
        for (int i1 = 0; i1 < l1; i1++) {
            char featureId = fa.readChar();
            
            short _chr1 = fa.readUByte();
            Layer c10[] = new Layer[_chr1];
            for (int _chr2 = 0; _chr2 < _chr1; _chr2++) {
                Layer c1 = c10[_chr2] = new Layer(fa.readSignedBits(16));
                short _chr4 = fa.readUByte(); 
                TileFeature tm_array[] = new TileFeature[_chr4];
                c1.entries = tm_array;
                for (int _chr3 = 0; _chr3 < _chr4; _chr3++) {
                    char id = fa.readChar();
                    
                    TileFeature tm;
                    // An id outside the shape list, or one pointing to a null shape, makes load
                    // return false with tileSets only partly filled.
                    if(id<argTable.shapes.length)
                        tm = argTable.shapes[id];
                    else{
                        System.out.println("fel i getArg i TileArgContainer" );
                        tm=null;
                    }
                    if ( tm== null)
                        return false;
                    tm_array[_chr3] = tm;
                }
                fa.writeOneBit();
            }
            // Checked only after the whole record is read. A repeated feature id overwrites the
            // earlier set.
            if (featureId >= l1)
                return false;
            this.tileSets[featureId] = c10;
        }


        // These records of byte, char and byte triples are read and discarded so the stream
        // position stays correct.
        char l3 = fa.readChar();
        for (char i1=0; i1<l3; i1++) {
            fa.readChar();
            char l4 = fa.readChar();
            for (char i2=0; i2<l4; i2++) {
                fa.readUByte();
                fa.readChar();
                fa.readUByte();
            }
        }

        version = fa.readUInt32();
        // With fewer than 8 bytes left, detailLevel and maxLevel fall back to 6 and 3.
        if (fa.remaining() < 8) {
            detailLevel = 6;
            maxLevel = 3;
            return true;
        }
        detailLevel = (int) fa.readUInt32();
        maxLevel = (int) fa.readUInt32();
        if (fa.remaining() < 12)
            return true;
        fa.readUInt32();
        // loadRoutes throws IllegalArgumentException out of load for oversized counts. It may run
        // again below, replacing routes and routeIndex.
        loadRoutes(fa);
        if (fa.remaining() < 8)
            return true;
        timeStamp = fa.readUInt32();
        fa.readUInt32();
        // Tables read here replace the computed bands, one per level in order. A zero count
        // returns false. Any exception is printed and also makes load return false.
        if (fa.remaining() > 0) {
            try {
                for (int i=0; i<levelCount; i++) {
                    short l5 = fa.readUByte();
                    if (l5 == 0) {
                        System.out.println("Index: -1 (Unknown " +
                                           "error in parsing TMFD)");
                        return(false);
                    }
                    TimedCount[] scaleTimes = new TimedCount[l5];
                    for (int i2=0; i2<l5; i2++) {
                        long timestamp = fa.readUInt32();
                        char scale = fa.readChar();
                        scaleTimes[i2] = new TimedCount(timestamp,
                                                        scale);
                    }
                    zoomLevels[i] = scaleTimes;
                }
            }
            catch (Exception e) {e.printStackTrace(); return false;}
        }
        if (fa.remaining() > 0) {
            copyright = fa.readUtfString();
        }
        // A fixed default notice is used when the stream gives none or an empty one.
        if (copyright.equals("")) {
            copyright = "\u00A92005 Examplesoft, Tele Atlas";
        }
        if (fa.remaining() < 8) {
            return true;
        }
        loadRoutes(fa);
        if (fa.remaining() < 8) {
            return true;
        }

        fa.writeOneBit();
        fa.readUInt32();
        int count = (int) fa.readUInt32();
        // Bounding count by the remaining bytes stops a corrupt value from allocating huge arrays.
        if (count < 0 || count > fa.remaining()) {
            return false;
        }
        mapObjects = new ItemState[count];
        objectIds = new int[count];
        for (int iii=0; iii<count; iii++) {
            ItemState state = new ItemState();
            fa.writeOneBit();
            int length = (int) fa.readUInt32();
            state.distance = (int) fa.readUInt32();
            state.label = fa.readCString();
            // bytes of the record consumed so far
            int r = 4 + (state.label.length() + 1);
            state.count= (int) fa.readUInt32();
            r+=4;
            fa.readBit();
            fa.readBit();
            fa.readBits(8);
            fa.readBit();
            state.enabled = (fa.readBit() == 1);
            state.visible = (fa.readBit() == 1);
            fa.writeOneBit();
            r += 2;
            // length counts the record bytes after itself. r adds 4 for distance, the label plus
            // its terminator, 4 for count and 2 for the flag bits. For label "abc" r is 14: a
            // length of 14 leaves the three extra flags false, while 20 reads them (r becomes 15)
            // and skips the remaining 5 bytes.
            if (length - r < 1) {
                state.pressed = false;
                state.hidden = false;
                state.focused = false;
            } else {
                state.pressed = (fa.readBit() == 1);
                state.hidden = (fa.readBit() == 1);
                state.focused = (fa.readBit() == 1);
                fa.writeOneBit();
                r++;
            }
            fa.skipBytes(length - r);
            // Objects are stored by the position of their level id, not in read order. An unknown
            // id, or a position at or beyond count, returns false.
            int i = indexOfLevel(state.distance);
            if (i < 0 || i >= count) {
                return false;
            }
            mapObjects[i] = state;
            objectIds[i] = state.count;
        }
        // Reset so that a stream ending here leaves offset at 0.
        offset = 0;
        if (fa.remaining() < 8) {
            return true;
        }
        offset = fa.readUInt32();
        fa.readUInt32();
        if (fa.remaining() < 4) {
            return true;
        }
        fa.readUInt32();
        if (fa.remaining() < 4) {
            return true;
        }
        extraData = new PackedData();
        extraData.parseFrom(fa);
        return true;
    }

    
    /**
     * Reads count route records, each made of a UTF name, a skipped char, a price byte and a list
     * of int ids. It then builds routeIndex, which maps each id to the route holding it, or -1 if
     * none does. Both counts are checked against the remaining bytes before allocation. Example:
     * routes [2, 5] and [5] give routeIndex [-1, -1, 0, -1, -1, 1], because a later route wins a
     * shared id.
     */
    private void loadRoutes(BitBuffer fa) {
        long count = fa.readUInt32();
        fa.readUInt32();
        if (count > fa.remaining()) {
            throw new IllegalArgumentException("route count out of range");
        }
        routes = new IntArrayHolder[(int) count];
        int max = 0;
        for (int i=0; i<count; i++) {
            String name = fa.readUtfString();
            fa.readChar();
            short price = fa.readUByte();
            long routeCount = fa.readUInt32();
            if (routeCount > fa.remaining() / 4) {
                throw new IllegalArgumentException("route size out of range");
            }
            int[] ids = new int[(int) routeCount];
            for (int ii=0; ii<routeCount; ii++) {
                int id = (int) fa.readUInt32();
                ids[ii] = id;
                // Excluding Integer.MAX_VALUE keeps max + 1 from overflowing when routeIndex is
                // sized. Negative ids never raise max and get no slot.
                if (id>max && id < Integer.MAX_VALUE) {
                    max = id;
                }
            }
            routes[i] = new IntArrayHolder(name,
                                           price,
                                           (int) routeCount,
                                           ids);
        }
        routeIndex = new int[max+1];
        for (int i=0; i<max+1; i++) {
            routeIndex[i] = -1;
        }
        for (int i=0; i<count; i++) {
            IntArrayHolder route = routes[i];
            for (int ii=0; ii<route.count; ii++) {
                int v = route.values[ii];
                if (v >= 0 && v < routeIndex.length) {
                    routeIndex[v] = i;
                }
            }
        }
    }

    /**
     * Linear search that returns the first position of levelId, or -1. Callers that use the result
     * directly as an array index throw ArrayIndexOutOfBoundsException for an unknown id.
     */
    public final int indexOfLevel(int levelId) {
        int length = levelIds.length;
        for (int i=0; i<length; i++) {
            if (levelIds[i] == levelId) {
                return i;
            }
        }
        return -1;
    }

    public final int getValue(int levelIndex, int bandIndex) {
        return zoomLevels[levelIndex][bandIndex].count;
    }

    /**
     * Returns the band just before the first one whose count is at least val, never below 0, or
     * the last band when none qualifies. With counts [3, 6, 12], val 5 gives 0, val 7 gives 1 and
     * val 20 gives 2.
     */
    public final int findLevel(int levelIndex, int val) {
        TimedCount[] levels = zoomLevels[levelIndex];
        for (int i=0; i<levels.length; i++) {
            if (val <= levels[i].count) {
                return(Math.max(i-1, 0));
            }
        }
        return levels.length - 1;
    }
    
    /**
     * i0 is a level id and i is a band index. res[k] becomes the tile number of numbers[k]:
     * numbers[0] and numbers[1] take the lon role, and numbers[2] and numbers[3] take the lat
     * role. res needs four slots, and the first pair is saved because the second call overwrites
     * res.
     */
    public final void convert(int[] numbers, int i0, int i, int[] res) {
        this.computeTile(this.indexOfLevel(i0), i, numbers[2], numbers[0], res);
        int x1 = res[0];
        int y1 = res[1];
        this.computeTile(this.indexOfLevel(i0), i, numbers[3], numbers[1], res);
        res[3] = res[1];
        res[1] = res[0];
        res[0] = x1;
        res[2] = y1;
    }

    public final long getScaleValue(int c0, int c1) {
        return (this.zoomLevels[c0][c1]).timestamp;
    }

    /**
     * Divides each coordinate by the band's divisor, truncating toward zero, then subtracts one
     * for negative input. With divisor 4, lat 9 gives 2 and lat -5 gives -2. A zero divisor throws
     * ArithmeticException.
     */
    public final synchronized void computeTile(int lI, int bI, int lat, int lon, int[] res) {
        TimedCount ss = this.zoomLevels[lI][bI];
        long i3 = ss.timestamp;
        res[1] = (int) ((long)lat / i3);
        if (lat < 0) {
            --res[1];
        }
        res[0] = (int) ((long)lon / i3);
        if (lon < 0) {
            --res[0];
        }
    }

    /**
     * i1 is a level id mapped through indexOfLevel, and x and y index that level's built table.
     */
    public final GpsFix getTileEntry(int i1, int x, int y) {
        return this.layers[this.indexOfLevel(i1)].table[x][y];
    }

    public final int getTileFlags(int x, int y, int i1) {
        return this.layers[this.indexOfLevel(i1)].countEntries(x, y);
    }

    /**
     * objectIds is filled only when load reached the map-object section; before that it is null.
     */
    public final int getObjectId(int c0 ) {
        return this.objectIds[this.indexOfLevel(c0)];
    }

}
