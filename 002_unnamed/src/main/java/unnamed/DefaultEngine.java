/*
 * Loads a binary map package into growable buffers and answers queries about the records in it.
 * setBytes must first receive the header (kind 1), which sizes every buffer and sets loaded; later
 * tile blocks (kind 2) and lookup tables (kind 4) are copied into those buffers at offsets the
 * blocks carry. Each record id becomes a byte offset through primaryOffsets or secondaryOffsets,
 * split at splitIndex, and setObject, addRecord, emitCell and the small flag readers all parse the
 * record found there. A view query walks the quadtree held in the paged blocks with decodeTables;
 * indexOf then merges the id ranges and lists it collected and passes each id to emitCell, while
 * lastIndexOf maps collected leaf ids to runs of packed entries. Items, entries and named chunks
 * decoded from tile blocks sit in reusable pools and are read back by copying.
 */
package unnamed;

public final class DefaultEngine implements MapEngine {
	
	/**
	 * Byte length of the quadtree stream, set by allocate; decodeTables stops walking when its
	 * read position reaches it, and the checking path in readTileBlock rejects regions that end
	 * beyond it.
	 */
	private int capacity;

	/**
	 * String bytes that removeObject reads slot headers from and getChars decodes UTF-8 from;
	 * allocateLevels only grows it, and removeObject shares it with ActorState through dataA.
	 */
	private byte[] stringPool;
	/**
	 * Filled by tile blocks and handed to ActorState.overflow by removeObject; nothing in this
	 * class reads it otherwise.
	 */
	private byte[] auxData;
	/**
	 * pageSize plus one; only the capacity check in readTileBlock compares page writes against it.
	 */
	private int dataLimit;
	/**
	 * Quadtree stream split into 1024-byte pages that readTileBlock creates on first write; byteAt
	 * reads a missing page as zero.
	 */
	private byte[][] blocks;
	/**
	 * Record bytes for ids below splitIndex. Only page 0 is ever created, and every lookup in this
	 * class resolves to page 0.
	 */
	private byte[][] primaryPages;
	/**
	 * Byte offset of each primary record in primaryPages, indexed by id; -1 marks an id with no
	 * record, and a tile block never writes slot 0 because a start of 0 is moved to 1.
	 */
	private int[] primaryOffsets;
	/**
	 * Offsets into secondaryData for ids from splitIndex upward, indexed by id minus splitIndex,
	 * with -1 for no record.
	 */
	private int[] secondaryOffsets;
	private byte[] secondaryData;
	/**
	 * chunkSize plus one; writeBytes stops keeping chunks once the bytes it has kept in one call
	 * reach this.
	 */
	private int entryLimit;

	/**
	 * One int per index record, record id in the low 16 bits and its first packedEntries index in
	 * the high bits, followed by a sentinel holding the entry count, so each run ends where the
	 * next record's run starts.
	 */
	private int[] indexTable;
	/**
	 * Eight-byte table entries packed as a 16-bit selected value, a 24-bit position and a 24-bit
	 * offset; null until tables are read.
	 */
	private long[] packedEntries;

	/**
	 * Addressed by ActorState.pendingCount; removeObject reads a slot count and per-slot
	 * stringPool offsets from here.
	 */
	private byte[] textData;

	/**
	 * Byte chunks kept by writeBytes under a 16-bit chunk index; getBlock reaches them through
	 * pairMap.
	 */
	private byte[][] chunks;
	/**
	 * Flat list of pairs: even positions hold the keys getBlock matches, odd positions the chunks
	 * index each key resolves to.
	 */
	private short[] pairMap;

	/**
	 * Pool of incident objects reused across loads; only the first itemCount hold decoded data.
	 */
	private TrafficIncident[] items;
	private int itemCount;
	/**
	 * Wall-clock time in milliseconds minus the age in seconds given by the header.
	 */
	private long timestamp;
	/**
	 * Pool of index entries decoded by appendBytes; searchEntry looks only at the first
	 * entryCount.
	 */
	private ResettableIndices[] entries;
	private int entryCount;

	/**
	 * Three 32-bit header values returned unchanged by getSize, getCapacity and getMode.
	 */
	private int headerA;
	private int headerB;
	private int headerC;
	/**
	 * Left shifts applied to decoded 16-bit values: shiftX to item and entry kilometres and to
	 * record scores, shiftY to record turns; both come from the two nibbles of one header byte.
	 */
	private int shiftX;
	private int shiftY;
	/**
	 * widthHint is read as a signed 16-bit value and heightHint as 32 bits; getStatus and getFlags
	 * return them.
	 */
	private int widthHint;
	private int heightHint;
	/**
	 * One or two header keys, with the matching values at the same index in sizeValues; a key of 0
	 * in the header leaves only the other pair.
	 */
	private int[] sizeKeys;
	private int[] sizeValues;
	private boolean flagA;
	/**
	 * Two-bit value from the header that getIndex returns and findIndex mirrors for negative
	 * arguments.
	 */
	private int mode;

	/**
	 * Set only after a complete header; tile blocks, tables and record queries refuse to work
	 * until then, and a second header is rejected with -5.
	 */
	private boolean loaded;
	/**
	 * Set by setDirty and cleared only by setEnabled.
	 */
	private boolean finished;

	/**
	 * Byte budget and switch set by setBoolean; with checking on, allocateLevels shrinks buffers
	 * to fit budget and readTileBlock rejects blocks that would overflow the shrunken sizes.
	 */
	private int budget;
	private boolean checking;
	/**
	 * First id whose record lives in secondaryData; the header sets it and tile blocks subtract it
	 * from their secondary start.
	 */
	private short splitIndex;

	/**
	 * Quadtree root bounds: rootX and rootY are the low corner and rootW and rootH the high
	 * corner, as the view test in decodeTables compares them.
	 */
	private int rootX, rootY, rootW, rootH;
	/**
	 * Number of quadtree levels; sizes the per-level bound arrays of LayoutData in decodeTables.
	 */
	private byte maxLevel;

	/**
	 * Page is i >> 10 and position i & 1023; for example index 2050 reads page 2 at position 2.
	 */
	private final byte byteAt(int i) { if (blocks[ i >> 10 ] != null) return blocks[ i >> 10 ][ i & ( 1024 - 1 ) ]; return 0; }

	/**
	 * Drops every page; for n = 3000 the table has 3 slots covering bytes 0 to 3071.
	 */
	private final void allocate(int n) { capacity = n; blocks = new byte[( n >> 10 ) + 1 ][]; }
	
	/**
	 * Starts with empty buffers and loaded false, so the first setBytes call must carry a header.
	 */
	public DefaultEngine() { setEnabled(true); }

	/**
	 * Must precede the header, because allocateLevels applies the budget only while the header is
	 * loaded.
	 */
	public final void setBoolean(int t, boolean c) { budget = t; checking = c; }

	/**
	 * Copies one tile block into the buffers; returns -4 before a header, -6 for a block that is
	 * too short or does not fit, 1 on success. After a 43-byte big-endian header come a region
	 * table, the region bytes, 3-byte slot offsets for primaryCount then secondaryCount ids, then
	 * page, secondary, text, string and aux bytes, item and entry records, and chunk records. Slot
	 * offsets are stored only after every copy has run.
	 */
	private int readTileBlock(byte[] s) {
        if (!loaded) return -4;
        if (s.length < 43) return -6;

		short primaryStart = (short) (((s[0] & 0xFF) << 8) + (s[1] & 0xFF));
		short primaryCount = (short) (((s[2] & 0xFF) << 8) + (s[3] & 0xFF));
		short secondaryStart = (short) (((s[4] & 0xFF) << 8) + (s[5] & 0xFF));
		// 0xFFFF reads as -1 and means no secondary ids; otherwise the global id becomes an index
		// into secondaryOffsets, so 1200 with splitIndex 1000 gives 200.
		if (secondaryStart != -1) secondaryStart -= splitIndex;
		short secondaryCount = (short) (((s[6] & 0xFF) << 8) + (s[7] & 0xFF));

		// The low 24 bits are the position inside the page; a position of 0xFFFFFF means the block
		// carries no page bytes.
		int pageOffset = ((s[8] & 0xFF) << 24) + ((s[9] & 0xFF) << 16) + ((s[10] & 0xFF) << 8) + (s[11] & 0xFF);
		int pageLength = ((s[12] & 0xFF) << 8) + (s[13] & 0xFF);
		int dataOffset = ((s[14] & 0xFF) << 24) + ((s[15] & 0xFF) << 16) + ((s[16] & 0xFF) << 8) + (s[17] & 0xFF);
		int dataLength = ((s[18] & 0xFF) << 8) + (s[19] & 0xFF);
		int stringOffset = ((s[20] & 0xFF) << 8) + (s[21] & 0xFF);
		int stringLength = ((s[22] & 0xFF) << 8) + (s[23] & 0xFF);
		int textOffset = ((s[24] & 0xFF) << 8) + (s[25] & 0xFF);
		int textLength = ((s[26] & 0xFF) << 8) + (s[27] & 0xFF);
		int auxOffset = ((s[28] & 0xFF) << 8) + (s[29] & 0xFF);
		int auxLength = ((s[30] & 0xFF) << 8) + (s[31] & 0xFF);
		// bytes 32..33 and 36..37 are not used
		int itemLength = ((s[34] & 0xFF) << 8) + (s[35] & 0xFF);
		int entryLength = ((s[38] & 0xFF) << 8) + (s[39] & 0xFF);
		// A record count for writeBytes, not a byte length, so it is not part of the payload size
		// check; writeBytes checks each record's length itself.
		int chunkLength = ((s[40] & 0xFF) << 8) + (s[41] & 0xFF);

        int maxEnd = 0;
        // Each region is 4 bytes, a 3-byte start in the quadtree stream and a 1-byte length;
        // metaIndex rereads them later while i moves on through the payload.
        byte regionCount = s[42];
        int metaIndex = 43;
        int i = 43;
        int regionBytes = 0;

        if (regionCount > 0 && s.length - i < regionCount * 4) return -6;
        for (int idx = 0; idx < regionCount; idx++) {
            int start = (((int) (s[i++] & 0xFF) << 16) +
                    ((int) (s[i++] & 0xFF) << 8) + (int) (s[i++] & 0xFF));
            int count = (int) (s[i++] & 0xFF);
            regionBytes += count;
            // maxEnd becomes the highest exclusive end of any region. Two checks follow, both
            // returning -6: the first only with checking on, against the budgeted sizes, the
            // second always, against the allocated buffers and the bytes left in s.
            if (maxEnd < start + count) maxEnd = start + count;
        }

        // 检查缓冲区容量
        if (checking && (maxEnd > capacity || primaryStart + primaryCount > primaryOffsets.length
                || secondaryStart + secondaryCount > secondaryOffsets.length || pageOffset + pageLength > dataLimit
                || dataOffset + dataLength > secondaryData.length || stringOffset + stringLength > stringPool.length
                || textOffset + textLength > textData.length || auxOffset + auxLength > auxData.length)) return -6;

        // the block must fit both the buffers and the bytes it was read from
        if (maxEnd > (blocks.length << 10) || primaryStart < 0 || primaryCount < 0 || secondaryCount < 0
                || (primaryStart == 0 ? 1 : primaryStart) + primaryCount > primaryOffsets.length
                || secondaryCount > 0 && (secondaryStart < 0 || secondaryStart + secondaryCount > secondaryOffsets.length)
                || pageLength > 0 && (pageOffset & 0xFFFFFF) < 0xFFFFFF
                    && (primaryPages.length == 0 || (pageOffset & 0xFFFFFF) > primaryPages[ 0 ].length - pageLength)
                || dataLength > 0 && (dataOffset < 0 || dataOffset > secondaryData.length - dataLength)
                || stringLength > 0 && stringOffset + stringLength > stringPool.length
                || textLength > 0 && textOffset + textLength > textData.length
                || auxLength > 0 && auxOffset + auxLength > auxData.length
                || s.length - i < regionBytes + (primaryCount + secondaryCount) * 3 + pageLength + dataLength
                    + textLength + stringLength + auxLength + itemLength + entryLength) return -6;

        // The second pass copies the region bytes, which follow the region table, into their
        // stream positions, creating each 1024-byte page the first time it is touched.
        for (int idx = 0; idx < regionCount; idx++) {
            int start = ((s[metaIndex++] & 0xFF) << 16) + ((s[metaIndex++] & 0xFF) << 8) + (s[metaIndex++] & 0xFF);
            int end = start + (s[metaIndex++] & 0xFF);
            for (int index = start; index < end; index++) {
                final byte value = s[i++];
                if (blocks[ index >> 10 ] == null) blocks[ index >> 10 ] = new byte[ 1024 ];
                blocks[ index >> 10 ][ index & ( 1024 - 1 ) ] = value;
            }
        }

        // The slot table sits here but is applied only after the copies, so i jumps over it for
        // now.
        int slotOffset = i;
        i += primaryCount * 3 + secondaryCount * 3;

		// pageSlot keeps only the 24-bit position, so pageIndex is always 0 and page bytes always
		// go to primaryPages[0].
		int pageSlot = pageLength == 0 ? 0 : pageOffset & 0xFFFFFF;
		int pagePos = pageSlot & 0xFFFFFF;
		int pageIndex = (pageSlot & ~0xFFFFFF) >>> 24;
		if (pageLength > 0 && pagePos < 0xFFFFFF && pageIndex >= 0) { System.arraycopy(s, i, primaryPages[ pageIndex ], pagePos, pageLength); i += pageLength; }

		if (dataLength > 0) { System.arraycopy(s, i, secondaryData, dataOffset, dataLength); i += dataLength; }

		if (textLength > 0) { System.arraycopy(s, i, textData, textOffset, textLength); i += textLength; }

		if (stringLength > 0) { System.arraycopy(s, i, stringPool, stringOffset, stringLength); i += stringLength; }

		if (auxLength > 0) { System.arraycopy(s, i, auxData, auxOffset, auxLength); i += auxLength; }

		// Items, entries and chunks go through their own decoders, which fill the pools and arrays
		// sized by the header.
		if (itemLength > 0) { readBytes(s, i, itemLength); i += itemLength; }

		if (entryLength > 0) { appendBytes(s, i, entryLength); i += entryLength; }

		if (chunkLength > 0) { writeBytes(s, i, chunkLength); }

        // A primary start of 0 writes from slot 1; each slot receives a 3-byte offset into the
        // record buffers.
        int primaryIndex = primaryStart == 0 ? 1 : primaryStart;
		int index = slotOffset;
		for (int idx = 0; idx < primaryCount; idx++, index += 3) {
		    primaryOffsets[ primaryIndex + idx ] = ( ( (int) (s[index] & 0xFF) << 16) + ( (int) (s[index + 1] & 0xFF) << 8) + (int) (s[index + 2] & 0xFF) );
		}

		// index continues past the primary offsets, so secondary offsets are read from right after
		// them.
		for (int idx = 0; idx < secondaryCount; idx++, index += 3) {
		    secondaryOffsets[ secondaryStart + idx ] = ( ( (int) (s[index] & 0xFF) << 16) + ( (int) (s[index + 1] & 0xFF) << 8) + (int) (s[index + 2] & 0xFF) );
		}

        return 1;
    }

	/**
	 * Replaces indexTable and packedEntries from a table block: a 2-byte record count q and entry
	 * count u, q records of 4 bytes, then u entries of 8 bytes. Returns -4 before a header and -6
	 * when r is shorter than that layout.
	 */
	private int readTileTables(byte[] r) {
        if (!loaded) return -4;
        if (r.length < 4) return -6;

        int i = 0;
        i++;
		i++;
		int q = (((int) (r[0] & 0xFF) << 8) + (int) (r[1] & 0xFF));
		i++;
		i++;
		int u = (((int) (r[2] & 0xFF) << 8) + (int) (r[3] & 0xFF));
		if (r.length < 4 + q * 4 + u * 8) return -6;

		indexTable = new int[q + 1];
		for (int offset = 0; offset < q; offset++) {
			int low = (((int) (r[i++] & 0xFF) << 8) + (int) (r[i++] & 0xFF));
			int high = ((int) (r[i++] & 0xFF) << 8) + (int) (r[i++] & 0xFF);
			// The stored start is eight times the entry index and is clamped to u so each run
			// stays inside packedEntries; a stored 40 gives start 5.
			high >>= 3;
			if ((int) high > u) high = u;
			indexTable[offset] = high << 16 | low;
		}

		// The sentinel lets lastIndexOf compute the last record's run length as u minus its start.
		indexTable[q] = u << 16;
		packedEntries = new long[u];
		for (int idx = 0; idx < u; idx++) {
			long a = (long) r[i++] & 0xFF;
			long c = (long) r[i++] & 0xFF;
			long m = (long) r[i++] & 0xFF;
			long high = (a << 16) | (c << 8) | m;
			a = (long) r[i++] & 0xFF;
			c = (long) r[i++] & 0xFF;
			m = (long) r[i++] & 0xFF;
			long low = (a << 16) | (c << 8) | m;
			a = (long) r[i++] & 0xFF;
			c = (long) r[i++] & 0xFF;
			long angle = (a << 8) | c;
			// Bytes 00 00 0A 00 00 14 00 2D pack as 45 << 48 | 10 << 24 | 20, which addEntry
			// splits back into position 10, offset 20 and selected 45.
			packedEntries[idx] = ((long) angle << 48) | ((long) high << 24) | ((long) low);
		}

        return 1;
    }

	/**
	 * Reads e chunk records starting at s, each a 2-byte chunk index, a 4-byte length and that
	 * many bytes. A chunk is kept only if its length is positive, its index fits chunks, all its
	 * bytes are present and fewer than entryLimit bytes have been kept so far in this call; s
	 * moves past the length either way.
	 */
	public final void writeBytes(byte[] d,int s,int e){
		int t,v;
		v=0;
		int h;
		for (int idx=0; idx < e; ++idx) {
			h = (((int) d[ s++ ] & 0xFF) << 8) + ((int) d[ s++ ] & 0xFF);
			t = (((int) d[ s++ ] & 0xFF) << 24) + (((int) d[ s++ ] & 0xFF) << 16) + (((int) d[ s++ ] & 0xFF) << 8) + ((int) d[ s++ ] & 0xFF);
			// The limit is tested before adding, so the last kept chunk may pass it: with
			// entryLimit 101, chunks of 80 and 50 bytes are both kept while v is 0 then 80, and a
			// third is dropped because v is 130.
			if (t > 0 && v < entryLimit && h < chunks.length && t <= d.length - s) {
				byte[] chunk = new byte[ t ];
				v += t;
				System.arraycopy( d, s, chunk, 0, t);
				chunks[ h ] = chunk;
			}
			s+=t;
		}
	}

	/**
	 * Sizes every buffer from the header totals, shrinking them first when checking is on and
	 * their sum exceeds budget. Buffers are only grown, but the slot tables are refilled with -1
	 * and the item and entry pools reset, so records from earlier blocks are no longer reachable.
	 */
	private void allocateLevels(int blockSize, int pageSize, int primaryCount, int secondarySize, int secondaryCount,
			int textSize, int stringSize, int auxSize, int chunkSize, int itemTotal, int entryTotal) {
        int q = budget, total;
        // shrink every buffer in proportion when the data does not fit into the budget
        if (checking && (total = blockSize + primaryCount * 4 + pageSize + secondaryCount * 4 + secondarySize + textSize + stringSize + auxSize + chunkSize) > q) {
            // Each share is in thousandths of the total and rounded up by one, except the chunk
            // share, and pageSize takes whatever the others leave. Example: budget 1000, blockSize
            // 1000, pageSize 1000 and the rest 0 give total 2000, m 501, blockSize 501 and
            // pageSize 499. Item and entry totals are not part of the total.
            int m = blockSize * 1000 / total; m = m > 0 ? m + 1 : 0;
            int b = primaryCount * 4 * 1000 / total; b = b > 0 ? b + 1 : 0;
            int r = secondaryCount * 4 * 1000 / total; r = r > 0 ? r + 1 : 0;
            int y = secondarySize * 1000 / total; y = y > 0 ? y + 1 : 0;
            int v = stringSize * 1000 / total; v = v > 0 ? v + 1 : 0;
            int x = textSize * 1000 / total; x = x > 0 ? x + 1 : 0;
            int u = auxSize * 1000 / total; u = u > 0 ? u + 1 : 0;
            int w = chunkSize * 1000 / total;
            int blockBudget = q * m / 1000;
            blockSize = blockBudget;
            primaryCount = q * b / 1000 / 4;
            secondaryCount = q * r / 1000 / 4;
            secondarySize = q * y / 1000;
            stringSize = q * v / 1000;
            textSize = q * x / 1000;
            auxSize = q * u / 1000;
            chunkSize = q * w / 1000;
            pageSize = q - blockBudget - primaryCount * 4 - secondaryCount * 4 - secondarySize - stringSize - textSize - auxSize - chunkSize;
        }

        // dataLimit and entryLimit are set one above the sizes they bound.
        allocate(blockSize); dataLimit = pageSize + 1;

        // The single page is replaced only when it cannot hold pageSize bytes.
        if (primaryPages.length == 0 || primaryPages[ 0 ].length < pageSize)
        {
            primaryPages = new byte[ 1 ][ dataLimit ];
        }

        if (primaryOffsets.length < primaryCount) primaryOffsets = new int[ primaryCount + 1 ];
        // Every slot, old or new, is reset to -1 so hasSlot reports no records until tile blocks
        // arrive.
        for (int idx = 0; idx < primaryOffsets.length; idx++) primaryOffsets[ idx ] = -1;
        if (secondaryOffsets.length < secondaryCount) secondaryOffsets = new int[ secondaryCount + 1 ];
        for (int idx = 0; idx < secondaryOffsets.length; idx++) secondaryOffsets[ idx ] = -1;

        if (secondaryData.length < secondarySize) secondaryData = new byte[ secondarySize ];
        if (textData.length < textSize) textData = new byte[ textSize + 1 ];
        if (stringPool.length < stringSize) stringPool = new byte[ stringSize + 1 ];
        if (auxData.length < auxSize) auxData = new byte[ auxSize + 1 ];
        // The item and entry pools are sized for the totals the header announces, which bound how
        // many records tile blocks can add.
        entryLimit = chunkSize + 1; selectAt(itemTotal);

        setPosition(entryTotal);
    }

	/**
	 * m is an age in seconds.
	 */
	public final void setMap(int m) {
		timestamp = System.currentTimeMillis() - m * 1000L; //转换为毫秒
	}

	/**
	 * Prepares the item pool for n items: a smaller pool is replaced with n fresh objects,
	 * otherwise every existing object is reset and reused; either way itemCount restarts at 0.
	 */
	public final void selectAt(int n) {
		itemCount = 0;
		if (items.length < n) {
			items = new TrafficIncident[ n ];
			for (int idx = 0; idx < items.length; idx++) {
				items[ idx ] = new TrafficIncident();
			}
		}
		else {
			for (int idx = 0; idx < items.length; idx++) {
				items[ idx ].reset();
			}
		}
	}

	/**
	 * Same pooling as selectAt, for the index entries and entryCount.
	 */
	public final void setPosition(int n) {
		entryCount = 0;
		if (entries.length < n) {
			entries = new ResettableIndices[ n ];
			for (int idx = 0; idx < entries.length; idx++) {
				entries[ idx ] = new ResettableIndices();
			}
		}
		else {
			for (int idx = 0; idx < entries.length; idx++) {
				entries[ idx ].reset();
			}
		}
	}

	/**
	 * Decodes item records from n bytes at offset until the bytes or the pool run out. Each record
	 * holds 2-byte speed, type and lane, two 2-byte kilometre values shifted left by shiftX, a
	 * 1-byte delay, a UTF-8 label skipped by the length TextUtil.getRecordLength reports, and
	 * 2-byte severity, count and level. The bound is tested only before a record, so a record that
	 * starts inside it is read whole.
	 */
	public final void readBytes(byte[] d,int offset,int n){
		for (int i=offset;i<offset+n && itemCount<items.length ; ) {
			items[itemCount].speed= (int)(((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF));
			items[itemCount].type=(short)(((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF));
			items[itemCount].lane=(short)(((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF));
			items[itemCount].startKm=(((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF))<<shiftX;
			items[itemCount].endKm=(((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF))<<shiftX;
			items[itemCount].delay= (int)(d[i++]&0xFF);
			items[itemCount].label = new String(TextUtil.decodeUtf8(d, i, 0, true));
			i+=TextUtil.getRecordLength(d,i);
			items[itemCount].severity=(short)(((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF));
			items[itemCount].count=(short)(((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF));
			items[itemCount].level=(short)(((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF));

			++itemCount;
		}
	}

	/**
	 * Decodes 9-byte entry records, a 2-byte pivot, 2-byte count, 2-byte lastIndex shifted by
	 * shiftX, 2-byte minIndex and 1-byte maxIndex, until n bytes or a full pool.
	 */
	public final void appendBytes(byte[] d,int offset,int n){
		for (int i=offset;i<offset+n&& entryCount<entries.length		;) {

			entries[entryCount].pivot =( ((int)(d[i++]&0xFF)<<8)+((int)(d[i++]&0xFF)) );
			entries[entryCount].count=( short ) (((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF));
			entries[entryCount].lastIndex= (((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF))<<shiftX;
			entries[entryCount].minIndex=(((int)(d[i++]&0xFF)<<8)+(int)(d[i++]&0xFF));
			entries[entryCount].maxIndex=(int)(d[i++]&0xFF);
			++entryCount;
		}
	}

	/**
	 * Picks the table by splitIndex and keeps the low 24 bits, so an empty slot of -1 yields
	 * 0xFFFFFF, the value callers treat as no record; id 1200 with splitIndex 1000 reads
	 * secondaryOffsets[200].
	 */
	private int lookupSlot(int i) { int v; return (v = i < splitIndex ? primaryOffsets[ i ] : secondaryOffsets[ i - splitIndex ]) & ( ( 1 << 24 ) - 1 ); }

	/**
	 * Replaces pairMap from a block at i: 2 skipped bytes, a 2-byte byte length halved into a
	 * count q of shorts, then q shorts as key and chunk index pairs. chunks is rebuilt with room
	 * for the largest chunk index and keeps only loaded chunks that some pair names. Returns the
	 * bytes consumed, 4 + 2q.
	 */
	public final int indexOfBytes(byte[] r, int i) {
        int o = i;
        i++;
        i++;
        short q = (short)((short)(((int) (r[i++] & 0xFF) << 8) + (int) (r[i++] & 0xFF)) >> 1);
        short e = -1;
        short[] t = new short[ q ];
        for (int idx = 0; idx < q; idx++) {
            t[ idx ] = (short)(((int) (r[i++] & 0xFF) << 8) + (int) (r[i++] & 0xFF));
            // Odd positions are chunk indices; e ends as the largest, or -1 with no pairs, which
            // gives an empty chunks array.
            if ((idx & 1) == 1 && e < t[ idx ]) e = t[ idx ];
        }

        byte[][] chunksNew = new byte[ e + 1 ][];
        for (int idx = 0; idx < q; idx += 2) {
            short s = t[ idx + 1 ];
            if (s < chunks.length) chunksNew[ s ] = chunks[ s ];
        }
        chunks = chunksNew;
        pairMap = t;

        return i - o;
    }

	/**
	 * Returns the engine to its empty state; the argument is not read. Every buffer becomes empty
	 * and loaded is cleared, so the next setBytes must carry a header.
	 */
	public final void setEnabled(boolean v) {

        allocate(0);

        primaryOffsets = new int[ 0 ]; secondaryOffsets = new int[ 0 ];
        primaryPages = new byte[ 0 ][ 0 ];
        secondaryData = new byte[ 0 ]; textData = new byte[ 0 ]; stringPool = new byte[ 0 ];

        auxData = new byte[ 0 ];
        indexTable = new int[ 0 ]; packedEntries = null;
        items = new TrafficIncident[ 0 ]; entries = new ResettableIndices[ 0 ];
        pairMap = new short[ 0 ];
        chunks = new byte[ 0 ][ 0 ];
        itemCount = 0; entryCount = 0;
        headerA = 0; headerB = 0; headerC = 0; shiftX = 0; shiftY = 0; loaded = false; finished = false;
    }

	/**
	 * Dispatches a block by kind: 1 header, 2 tile block, 4 tables; kind 3 gives -4 and unknown
	 * kinds -2. The header is accepted once and a second one gives -5.
	 */
	public final int setBytes(int v, byte[] s) {
        switch (v) {
            case 1:
                if (!loaded) {
                    int i = 0;
                    int k, e, l, m;
					// The header is a fixed sequence of big-endian fields read in order, so
					// changing the width of one moves every field after it.
					headerA=( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					headerB=( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					headerC=( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					// One byte carries both shifts, the high nibble for shiftX and the low nibble
					// for shiftY; 0x32 gives 3 and 2.
					shiftX=(s[i]>>4)&( ( 1 << 4 ) - 1 );
					shiftY=s[i]&( ( 1 << 4 ) - 1 );
					i++;
					// Cast to short, so a stored 0xFFFF becomes -1.
					widthHint=( short ) (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1]&0xFF));
					i+=2;
					heightHint=( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					k= ( short ) (((int)(s[ i ]&0xFF)<<8)+(int)(s[i+1]&0xFF));
					i+=2;
					e= ( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					l= ( short ) (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1 ]&0xFF));
					i+=2;
					m= ( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					// A key of 0 marks an absent pair; with both keys nonzero the arrays keep both
					// in stored order, and with both 0 the single kept pair is l and m.
					if (k == 0 || l == 0) {
						sizeKeys=new int[1];
						sizeValues=new int[1];
						if (k == 0) {
							sizeKeys[ 0 ] = l;
							sizeValues[ 0 ] = m;
						}
						else {
							sizeKeys[ 0 ] = k;
							sizeValues[ 0 ] = e;
						}
					}
					else {
						sizeKeys=new int[2];
						sizeValues=new int[2];
						sizeKeys[ 0 ] = k;
						sizeKeys[ 1 ] = l;
						sizeValues[ 0 ] = e;
						sizeValues[ 1 ] = m;
					}
					// Bits 1 and 2 give mode and bit 0 gives flagA; 0x05 gives mode 2 and flagA
					// true.
					mode=((int)(s[i]>>1))& ( ( 1 << 2 ) - 1 );
					flagA = ( ( ( int ) s[ i ] ) & 1 ) != 0;
					i++;
					int pageSize = ( ( ( int ) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					int primaryCount = (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1 ]&0xFF));
					i+=2;
					int secondarySize = ( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					splitIndex = ( short ) (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1 ]&0xFF));
					i+=2;
					int secondaryCount = (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1 ]&0xFF));
					i+=2;
					int textSize = (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1 ]&0xFF));
					i+=2;
					int stringSize = (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1 ]&0xFF));
					i+=2;
					int auxSize = (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1 ]&0xFF));
					i+=2;
					int itemTotal = (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1 ]&0xFF));
					i+=2;
					int entryTotal = (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1 ]&0xFF));
					i+=2;
					setMap( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					// The four root bounds are stored in the order rootY, rootX, rootH, rootW.
					rootY=( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					rootX=( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					rootH=( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					rootW=( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					maxLevel = (s[i]);
					i++;
					int blockSize = ( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					// chunks is sized here; writeBytes drops any chunk whose index is not below
					// this count.
					chunks = new byte[ ( short ) (((int)(s[ i ]&0xFF)<<8)+(int)(s[ i + 1 ]&0xFF)) ][];
					i+=2;
					int chunkSize = ( ( (int) (s[ i ] & 0xFF) << 24) + ( (int) (s[ i + 1 ] & 0xFF) << 16) + ( (int) (s[ i + 2 ] & 0xFF) << 8) + (int) (s[ i + 3 ] & 0xFF) );
					i+=4;
					// As in indexOfBytes, the stored value is a byte length, halved into the
					// number of shorts that follow.
					short y= (short)((short)(((int)(s[ i ]&0xFF)<<8)+(int)(s[i+1]&0xFF))>>1);
					i+=2;
					pairMap=new short[y];
					for (int idx=0;idx<y;++idx,i+=2){
						pairMap[idx]= (short)(((int)(s[i]&0xFF)<<8)+(int)(s[i+1]&0xFF));
					}
					// Buffers are sized only after every field is read, and loaded is set only
					// after that, so tile blocks are refused until the buffers exist.
					allocateLevels(blockSize, pageSize, primaryCount, secondarySize, secondaryCount, textSize, stringSize, auxSize, chunkSize, itemTotal, entryTotal);
					loaded = true;
					return 1;
				}
				return -5;
			case 2:return readTileBlock(s);
			case 4:return readTileTables(s);
			case 3:return -4;
		}

		return -2;
	}

	/**
	 * Fills o with record geometry and, on success, its text slots; returns setObject's code.
	 */
	public final int getObject(int a,ActorState o){
		int f=setObject(a,o);
		if(f==1) removeObject(o);
		return f;
	}

	/**
	 * Reads the text slots of s from textData at pendingCount: a count byte, then one signed
	 * 2-byte stringPool offset per slot. A slot header byte gives lineIndex in its high nibble and
	 * columnIndex in bits 1 to 3; bit 0 announces a flags byte whose bit 0 adds a 2-byte markIndex
	 * and bit 1 a 1-byte selectStart. selectEnd ends just after that header, or keeps the negative
	 * offset of a slot without one. Secondary records have pendingCount -1 and get no slots.
	 */
	public final void removeObject(ActorState s) {
		if (s.pendingCount >= 0) {
			int k = s.pendingCount;
			s.slotCount = (short) textData[ k++ ];
			int current = s.slots == null ? 0 : s.slots.length;
			// The slot array only grows; a larger count replaces it, and otherwise existing
			// cursors are reused.
			if (s.slotCount > current) {
				s.slots = new TextCursor[ s.slotCount ];
			}
			for (int idx = 0; idx < s.slotCount; idx++) {
				int offset = (short) (((textData[ k++ ] & 0xFF) << 8) + (textData[ k++ ] & 0xFF));
				if (s.slots[ idx ] == null) {
					s.slots[ idx ] = new TextCursor(s);
				}
				if (offset >= 0) {
					byte b = stringPool[ offset++ ];
					s.slots[ idx ].lineIndex = (b & 0xF0) >> 4;
					s.slots[ idx ].columnIndex = (b & 0xE) >> 1;
					if ((b & 1) != 0) {
						byte extraFlags = stringPool[ offset++ ];
						if ((extraFlags & 1) != 0) {
							int high = stringPool[ offset++ ] & 0xFF;
							int low = stringPool[ offset++ ] & 0xFF;
							// The cast binds to the high byte only, so bytes 0x80 and 0x01 give
							// -32768 + 1 = -32767.
							s.slots[ idx ].markIndex = (short) (high << 8) + low;
						}
						if ((extraFlags & 2) != 0) {
							s.slots[ idx ].selectStart = stringPool[ offset++ ];
						}
					}
				}
				s.slots[ idx ].selectEnd = offset;
			}
		}
		// Both buffers are handed over by reference, so bytes later tile blocks copy into them are
		// visible through s.
		s.dataA = stringPool;
		s.overflow = auxData;
	}

	/**
	 * Decodes UTF-8 from stringPool at i; a negative offset yields null.
	 */
	public final char[] getChars(int i) {
		char[] cs = null;
		if (i >= 0) {
			cs = TextUtil.decodeUtf8(stringPool, i, 0, false);
		}
		return cs;
	}

	/**
	 * Fills s from the trailing part of record |i| for the direction given by the sign of i.
	 * Returns -2 before a header, 0 for null s, -3 when the id has no record, else 1. The
	 * coordinates and point types are skipped; a primary record then holds two trailing blocks,
	 * the first for positive keys and the second for negative ones, and a secondary record holds
	 * optional 2-byte ids flagged forward and backward.
	 */
	public final int addRecord(int i,StateSnapshot s){
		int j=i>0?i:-i;
		if(!loaded)return -2;
		else if(s==null)return 0;
		else if(!hasSlot(j))return -3;
		s.reset(); s.key=i;s.type=j;
		s.active=(s.type<splitIndex);
		int r=lookupSlot(s.type);
		int k=r & 0xFFFFFF;
		int page=r>>>24;
		if(k>=0xFFFFFF || page<0) return -3;
		byte[] x=s.type<splitIndex?primaryPages[page]:secondaryData;
		// Skips the two 3-byte start coordinates to the flags byte, whose bit 0 says point types
		// follow the deltas; primary records have 2 more bytes before the count.
		k+=6;
		boolean hasTypes=(x[k++]&1)!=0;
		if(s.active)k+=2;
		int high=x[k++]&0xFF;
		int low=x[k++]&0xFF;
		// For secondary records the top two bits of the count field are the forward and backward
		// flags and are masked off before use.
		boolean forward=!s.active&&(high&0x80)!=0;
		boolean backward=!s.active&&(high&0x40)!=0;
		if(!s.active)high&=0x3F;
		int points=(high<<8)+low;
		// points is the stored count, one less than the number of points and so the number of
		// delta pairs; the types take (points + 2) / 2 bytes, one nibble per point. A stored 4
		// gives 8 delta bytes and 3 type bytes.
		int p=k+(points<<1);
		if(hasTypes)p+=(points+2)/2;
		// A negative key reads the second block, so the first is skipped by its slot count: two
		// bytes per id, one byte per four flag pairs and 4 more bytes when its flags byte has bit
		// 2; for a secondary record the forward id is skipped instead.
		if(i<0){
			if(s.active){
				byte count=(byte)(x[p++]>>3&0x1F);
				byte flags=x[p++];
				p+=(count<<1)+(count+3)/4;
				if((flags&4)!=0)p+=4;
			}
			else if(forward)p+=2;
		}
		if(s.active){
			byte b=x[p++];
			s.ready=(b&1)!=0;
			boolean lastLocked=(b&2)!=0;
			// The header byte holds the slot count minus one in bits 3 to 7, the ready flag in bit
			// 0 and the lock flag for the appended last slot in bit 1.
			s.size=(b>>3&0x1F)+1;
			byte b1=x[p++];
			s.dirty=(b1&1)!=0;
			s.paused=(b1&2)!=0;
			s.muted=(b1&4)!=0;
			byte levelSlot=(byte)(b1>>3&0x1F);
			// The three slot arrays only grow, and always together.
			if(s.size>s.slots.length){
				s.slots = new int[ s.size ];
				s.slotUsed = new boolean[ s.size ];
				s.slotLocked = new boolean[ s.size ];
			}
			boolean found=false;
			for(byte idx=0; idx<s.size-1; idx++){
				int hi=x[p++]&0xFF;
				int lo=x[p++]&0xFF;
				s.slots[ idx ]=( short ) ((hi<<8)+lo);
				if(s.slots[ idx ]==s.key||s.slots[ idx ]==-s.key)found=true;
			}
			// two flag bits per slot, four slots per byte
			byte idx=0;
			while(idx<s.size-1){
				byte bits=x[p++];
				for(byte n=0; n<4&&idx<s.size-1; n++){
					s.slotUsed[ idx ]=(bits&1)!=0;
					s.slotLocked[ idx ]=(bits&2)!=0;
					idx++;
					bits>>=2;
				}
			}
			// If the record's own id already appears among the stored slots, the spare slot is
			// dropped; otherwise it gets the negated key. Key 7 with stored 3 and -7 keeps size 2;
			// with stored 3 and 5 the slots become 3, 5, -7.
			if(found)--s.size;
			else{
				s.slots[ s.size - 1 ] =- s.key;
				s.slotUsed[ s.size - 1 ] = true;
				s.slotLocked[ s.size - 1 ] = lastLocked;
			}

			// A level slot of 31 means none; otherwise level is the id in that slot, which may be
			// the appended negated key.
			s.level=levelSlot==31?0:s.slots[levelSlot];
			if(s.muted){
				// Precedence shifts the whole 16-bit sum, so a stored 100 with shiftX 2 gives 400.
				s.score=((x[p++]&0xFF)<<8)+(x[p++]&0xFF)<<shiftX;
				s.turns=((x[p++]&0xFF)<<8)+(x[p]&0xFF)<<shiftY;
			}
			s.hidden=s.muted&&s.level!=0;
		}
		else{
			// Secondary records carry no flags or scores; at most one id becomes the sole slot and
			// the level.
			s.ready=false;
			s.dirty=false;
			s.paused=false;
			s.muted=false;
			s.score=-1;
			s.turns=-1;
			s.hidden=false;
			// The forward id is read for positive keys and the backward id, placed after it when
			// both exist, for negative keys; p already moved past the forward id above in that
			// case.
			if(i>0&&forward||i<0&&backward){
				int hi=x[p++]&0xFF;
				int lo=x[p]&0xFF;
				s.size=1;
				if(s.size>s.slots.length){
					s.slots = new int[ s.size ];
					s.slotUsed = new boolean[ s.size ];
					s.slotLocked = new boolean[ s.size ];
				}
				s.slots[0]= (short)((hi<<8)+lo);
				s.slotUsed[ 0 ] = true;
				s.slotLocked[ 0 ] = false;
				s.level=s.slots[ 0 ];
			}
			else{
				s.size=0;
				s.level=0;
			}
		}
		return 1;
	}

	/**
	 * Decodes the geometry of record |i| into s: start coordinates, flag fields, the text offset
	 * for primary ids, absolute coordinates for every point and optional 4-bit point types.
	 * Returns 0 for null s before anything else, -2 before a header, -3 for an id without a
	 * record, else 1.
	 */
	public final int setObject(int i,ActorState s){
		if(s==null)return 0;
		s.setup();
		int b,k,a,e;
		i=i<0?-i:i;
		if(!this.loaded)return -2;
		else if(!hasSlot(i))return -3;
		((SetupBase)s).primaryIndex=i;
		s.owner=this;
		s.hasTarget=i<splitIndex;
		e=lookupSlot(i);
		int page=(e&~0xFFFFFF)>>>24;
		k=(e & ( ( 1 << 24 ) - 1 ) );
		if(k>=(1<<24)-1 || page<0)return -3;

		final byte[] x=((SetupBase)s).primaryIndex<splitIndex?primaryPages[page]:secondaryData;

		// Coordinates start as 24-bit unsigned values; each later point adds a signed byte delta
		// to the previous one.
		b=( (int) (x[ k++ ] & 255) << 16) + ( (int) (x[ k++ ] & 255) << 8) + ( (int) (x[ k++ ] & 255) );
		a=( (int) (x[ k++ ] & 255) << 16) + ( (int) (x[ k++ ] & 255) << 8) + ( (int) (x[ k++ ] & 255) );
		byte flags=x[k++];
		boolean f=(flags&1)!=0;
		// Bits 1 to 3 of the flags byte give mode2 and bits 4 to 7 give mode, the same fields
		// readByte and getByteAt return.
		s.mode2=(byte)((flags>>1)&( ( 1 << 3 ) - 1 ));
		((SetupBase)s).mode=(byte)((flags>>4)&( ( 1 << 4 ) - 1 ));
		// Only primary records have a text offset; -1 tells removeObject there are no slots.
		if(s.hasTarget)s.pendingCount=(short)( ( (int) (x[ k++ ] & 255) << 8) + ( (int) (x[ k++ ] & 255) ));
		else s.pendingCount=-1;
		e=(int)(x[k++]&255);
		int low=(int)(x[k++]&255);
		if(!s.hasTarget)e&=0x3F;
		// The stored value is the point count minus one.
		s.count=(e<<8)+low+1;
		if(s.count>s.priorities.length){
			s.priorities = new int[ s.count ];
			s.timers = new int[ s.count ];
		}
		s.priorities[0]=b;
		s.timers[0]=a;
		for(int idx=1;idx<s.count;++idx){
			// Start 1000 with deltas +3 then -2 gives 1000, 1003, 1001.
			s.priorities[ idx ]=b+=x[ k++ ];
			s.timers[ idx ]=a+=x[ k++ ];
		}
		if(f){
			e=s.count/2;
			if(s.count>s.tempIds.length)s.tempIds = new int[ s.count ];
			for(int idx=0; idx<e;++idx){
				int pos=idx<<1;
				// Types pack two per byte, low nibble first; an odd count takes the low nibble of
				// one more byte.
				s.tempIds[ pos ]=x[ k ]&( ( 1 << 4 ) - 1 );
				s.tempIds[ pos + 1 ]=x[ k++ ]>>4&( ( 1 << 4 ) - 1 );
			}
			if(s.count%2!=0)s.tempIds[s.count-1]=x[ k ]&( ( 1 << 4 ) - 1 );
		}
		else for (int idx = 0; idx < s.tempIds.length; idx++) s.tempIds[ idx ] = 0;
		return 1;
	}

	/**
	 * Unpacks packedEntries[idx] into entry; returns -1 when no tables are loaded or idx is out of
	 * range, else 1.
	 */
	public final int addEntry(int idx, PositionState entry) {
		entry.setup();
		if (packedEntries != null && idx >= 0 && idx < packedEntries.length) {
			long value = packedEntries[ idx ];
			entry.position = (int) (value >> 24 & 0xFFFFFFL);
			entry.offset = (int) (value & 0xFFFFFFL);
			entry.selected = (short) (int) (value >> 48 & 0xFFFFL);
			return 1;
		}
		return -1;
	}

    /**
     * Returns bit 1 of the flags byte in the trailing block for the direction of i, after the same
     * skips addRecord makes, reading from primaryPages. False before a header, for ids outside
     * primaryOffsets and for empty slots.
     */
    private boolean checkFlag(int i){
        boolean z=false;
        int b=i>0?i:-i;
        if(loaded && b>0 && b<primaryOffsets.length){
            int j=lookupSlot(b);
            int k=j&0xFFFFFF;
            int page=j>>>24;
            if(k<0xFFFFFF && page>=0){
                final byte[] x= primaryPages[page];
                k+=6;
                boolean l=(x[k++]&0x01)!=0;
                k+=2;
                int points=((x[k++]&0xFF)<<8)+(x[k++]&0xFF);
                int p=k+(points<<1);
                if(l)p+=((points+2)/2);
                if(i<0){
                    byte count=(byte)(x[p++]>>3&0x1F);
                    byte flags=x[p++];
                    p+=(count<<1)+(count+3)/4;
                    if((flags&4)!=0)p+=4;
                }
                // p points at the block's header byte; the byte after it holds the flags.
                ++p;
                z=(x[p]&2)!=0;
            }
        }
        return z;
    }

	/**
	 * Highest id with a primary record, or -1 when there is none.
	 */
	public final int getCount() {
		int i;
		for (i = primaryOffsets.length - 1; i >= 0 && primaryOffsets[ i ] == -1; i--) {
		}
		return i;
	}

	public final int getIndex() { return mode; }

	public final int getSize() { return headerA; }

	public final int getCapacity() { return headerB; }

	public final int getMode() { return headerC; }

	public final int getStatus() { return widthHint; }

	public final int getFlags() { return heightHint; }

	public final int[] getIndices() { return sizeKeys; }

	/**
	 * True when s matches either header key; sizeKeys exists only after a header.
	 */
	public final boolean isAvailable(int s) { return sizeKeys[0]==s || (sizeKeys.length > 1 && sizeKeys[1]==s); }

	public final int[] getValues() { return sizeValues; }

	public final boolean isOpen() { return loaded; }

	public final boolean isDirty() { return finished; }

	/**
	 * The argument is not read; any call sets finished.
	 */
	public final void setDirty(boolean v) { finished = true; }

	public final boolean isActive() { return flagA; }

	/**
	 * Copies into t the first pooled item, in pool order, whose endKm is below i; false when t is
	 * null or no item qualifies.
	 */
	public final boolean insertItem(TrafficIncident t,int i) {
		if (t == null) return false; t.reset();
		boolean success = false;
		for (int idx = 0; idx < itemCount; idx++) {
			if (i > items[ idx ].endKm) {
				t.type=items[idx].type;
				t.lane=items[idx].lane;
				t.startKm=items[idx].startKm;
				t.endKm=items[idx].endKm;
				t.speed=items[idx].speed;
				t.delay=items[idx].delay;
				t.label=items[idx].label;
				t.severity=items[idx].severity;
				t.count=items[idx].count;
				t.level=items[idx].level;
				success = true;
				break;
			}
		}

		return success;
	}

	/**
	 * Copies item i into t, sharing its label string; false for null t or an index beyond the
	 * decoded items.
	 */
	public final boolean updateItem(TrafficIncident t,int i) {
        if (t == null) return false; t.reset();
        boolean success = false;
        if (i >= 0 && i < itemCount && i < items.length) {
            t.type=items[i].type;
            t.lane=items[i].lane;
            t.startKm=items[i].startKm;
            t.endKm=items[i].endKm;
            t.speed=items[i].speed;
            t.delay=items[i].delay;
            t.label=items[i].label;
            t.severity=items[i].severity;
            t.count=items[i].count;
            t.level=items[i].level;
            success = true;
        }
        return success;
    }

	/**
	 * Scans pairMap for key n and returns the chunk it maps to; null for -1, an unknown key, an
	 * index past chunks or a chunk never kept.
	 */
	public final byte[] getBlock(int n) {
		if (n != -1) {
			for (short pairIdx = 0; pairIdx < pairMap.length; pairIdx+=2) {
				if (pairMap[pairIdx]==n) {
					short index = pairMap[pairIdx+1];
					if(index<chunks.length)
						return chunks[index];
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * For negative i, modes 0 and 2 swap and any other mode reads as 1; otherwise mode is returned
	 * as is.
	 */
	public final int findIndex(int i) {
		if(i<0)
			switch((int)mode){
					case 0:
						return 2;
					case 2:
						return 0;
					default:
						return 1;
			}
		return mode;
	}

	public final long getTimestamp() { return timestamp; }

	/**
	 * A fresh table for each caller; indexOf and lastIndexOf cast their argument back to
	 * LayoutData.
	 */
	public final IntLookupTable getHandler() { return new LayoutData(); }

	/**
	 * Copies into n the entry searchEntry picks for a in its n true mode; false when n is null or
	 * no entry qualifies.
	 */
	public final boolean addRecordAt(ResettableIndices n,int a) {
        int k;
        boolean found = false;
        if (n != null && (k = searchEntry(a, true)) > -1) {
            found = k >= 0 && k < entryCount && k < entries.length;
            if (found) {
				ResettableIndices nodeSrc = entries[k];
				n.pivot=nodeSrc.pivot;
				n.count=nodeSrc.count;
				n.lastIndex=nodeSrc.lastIndex;
				n.minIndex=nodeSrc.minIndex;
				n.maxIndex=nodeSrc.maxIndex;
			}
        }

        return found;
    }

	/**
	 * Binary search over the first entryCount entries by lastIndex. An exact hit returns at once;
	 * otherwise with n true a probe above a moves right and one below a becomes the answer while
	 * moving left, and with n false the roles reverse. With lastIndex 30, 20, 10 and a = 15, n
	 * true gives 2 and n false gives 1; -1 when nothing qualifies.
	 */
	private int searchEntry(int a,boolean n){
		int result=-1,i,j,k;
		if(entries == null) return result;
		j=0;k=(entryCount<entries.length?entryCount-1:entries.length-1);
		if(n){
			while(j<=k){
				i=(j+k)/2;
				if(a<entries[i].lastIndex){
					j=i+1;
				}else if(a==entries[i].lastIndex) return i;
				else{
					result=i;
					k=i-1;
				}
			}
			return result;
		}
		while(j<=k){
			i=(j+k)/2;
			if(a>entries[i].lastIndex) k=i-1;
			else if(a==entries[i].lastIndex) return i;
			else{
				result=i;
				j=i+1;
			}
		}
		return result;
	}

    /**
     * Returns the entries between the two search results, inclusive, as a new array sharing the
     * pooled objects; null when either search fails or they cross. With lastIndex 30, 20, 10, i =
     * 25 and j = 5 give indices 1 to 2.
     */
    public final ResettableIndices[] getRange(int i,int j){
		int k=searchEntry(i,true);
		int l=searchEntry(j,false);
        ResettableIndices[] m = null;
		if(k==-1 || l==-1 || k>l) return m;
		m=new ResettableIndices[ j = l - k + 1 ];
		System.arraycopy( entries, k, m, 0, j );
		return m;
	}

	/**
	 * Collects the ids inside the view of table: decodeTables gathers up to 30 id ranges and id
	 * lists from visible quadtree leaves, they are merged in ascending id order, and each id goes
	 * through emitCell, which adds it only if its shape meets the view. Returns the number added,
	 * 0 when the table is not visible.
	 */
	public final int indexOf(IntLookupTable table) {
		LayoutData layout=(LayoutData)table;
		if (!table.isVisible()) return 0;
		decodeTables(layout);
		if (layout.size2 != 0) {
			// Sizes keys for the worst case so emitCell never writes past the end: each range adds
			// its length and each list its byte span halved, plus one slot for the 0 terminator.
			int totalRefs = 0;
			for (int idx = 0; idx < layout.size2; idx++) {
				if (layout.rangeStarts[ idx ] > 0) {
					totalRefs += layout.rangeEnds[ idx ] - layout.rangeStarts[ idx ];
				}
				if (layout.marks[ idx ] > 0) {
					// Precedence makes this (flags - marks) >> 1, the number of 2-byte ids in the
					// list.
					totalRefs += layout.flags[ idx ] - layout.marks[ idx ] >> 1;
				}
			}

			((IntLookupTable)layout).size = 0;
			if (layout.keys == null || layout.keys.length <= totalRefs + 1) {
				layout.keys = new int[ totalRefs + 1 ];
				layout.values = new int[ totalRefs + 1 ];
			}

			// imin and imin1 hold the range and the list with the smallest next id; -1 means not
			// yet searched and -2 means none left.
			byte imin = -1, imin1 = -1;
			short imin2, imin3;
			int min = Integer.MAX_VALUE, min1 = Integer.MAX_VALUE;
			int min2;
			// merge the id ranges and the sorted id lists in ascending order
			while (imin != -2 || imin1 != -2) {
				if (imin == -1) {
					for (byte j = 0; j < layout.size2; j++) {
						if (layout.rangeStarts[ j ] > 0 && min > layout.rangeStarts[ j ]) {
							min = layout.rangeStarts[ j ];
							imin = j;
						}
					}
					if (imin == -1) {
						min = Integer.MAX_VALUE;
						imin = -2;
					}
				}
				if (imin1 == -1) {
					for (byte j = 0; j < layout.size2; j++) {
						if (layout.marks[ j ] > 0) {
							imin2 = (short) ((((int) (byteAt(layout.marks[ j ]) & 0xFF) << 8) + (int) (byteAt(layout.marks[ j ] + 1) & 0xFF)));
							if (min1 > imin2) {
								min1 = imin2;
								imin1 = j;
							}
						}
					}
					if (imin1 == -1) {
						min1 = Integer.MAX_VALUE;
						imin1 = -2;
					}
				}
				if (imin == -2 && imin1 == -2) break;
				// A whole range is emitted at once when its start is not above the smallest list
				// head; min2 is left at the last id emitted.
				if (min <= min1) {
					for (min2 = layout.rangeStarts[ imin ]; min2 < layout.rangeEnds[ imin ]; min2++) {
						emitCell(layout, min2);
					}
					min2--;
					layout.rangeStarts[ imin ] = 0;
					min = Integer.MAX_VALUE;
					imin = -1;
				}
				else {
					// Otherwise one id is taken from the chosen list, and a list whose mark
					// reaches its end is closed by setting the mark to 0.
					min2 = (short)(((int) (byteAt(layout.marks[ imin1 ]) & 0xFF) << 8) + (int) (byteAt(layout.marks[ imin1 ] + 1) & 0xFF));
					emitCell(layout, min2);
					layout.marks[ imin1 ] += 2;
					if (layout.marks[ imin1 ] >= layout.flags[ imin1 ])
						layout.marks[ imin1 ] = 0;

					min1 = Integer.MAX_VALUE;
					imin1 = -1;
				}
				// Every list then skips ids at or below min2, so an id already emitted is not
				// emitted again from a list, and the smallest remaining head is chosen for the
				// next round.
				if (imin1 != -2) {
					min1 = Integer.MAX_VALUE;
					imin1 = -1;
					for (byte j = 0; j < layout.size2; j++) {
						imin3 = 0;
						while (layout.marks[ j ] > 0) {
							imin3 = (short)((((int) (byteAt(layout.marks[ j ]) & 0xFF) << 8) + (int) (byteAt(layout.marks[ j ] + 1) & 0xFF)));
							if (imin3 > min2) break;

							layout.marks[ j ] += 2;
							if (layout.marks[ j ] >= layout.flags[ j ])
								layout.marks[ j ] = 0;
						}

						if (layout.marks[ j ] > 0 && min1 > imin3) {
							min1 = imin3;
							imin1 = j;
						}
					}
				}
			}
		}
		return layout != null?((IntLookupTable)layout).size:0;
	}

	/**
	 * Maps the leaf ids decodeTables left in tempBuffer to runs of packedEntries indices, written
	 * to keys with values 0. For each id the first indexTable record with that id gives the start,
	 * and the next record gives the end. Records 5 << 16 | 42 then 8 << 16 | 7 turn id 42 into
	 * keys 5, 6 and 7. Returns the total, also stored in size.
	 */
	public final int lastIndexOf(IntLookupTable table) {
        if (!table.isVisible()) {
            table.size = 0;
            return 0;
        }

        LayoutData layout = ( LayoutData ) table;
        decodeTables(layout);
        // Starts with 100 slots; the loop grows both arrays to 16 beyond need whenever a run would
        // not fit.
        if (layout.keys == null) {
            layout.keys = new int[ 100 ];
            layout.values = new int[ 100 ];
        }

        int count = 0;
        for (int idx = 0; idx < 30; idx++) {
            int glyphId = layout.tempBuffer[ idx ];
            if (glyphId < 0) break;

            int result = -1;
            for (int pos = 1; pos < indexTable.length; pos++) {
                int value = indexTable[ pos - 1 ];
                if ((value & ( ( 1 << 16 ) - 1 )) != glyphId) continue;
                int offset = ( value & 0x7FFF0000 );
                int span = ( indexTable[ pos ] & 0x7FFF0000 ) - offset;
                if (span <= 0) span = 0;
                result = ( span >> 16 ) | offset;
                break;
            }

            if (result >= 0) {
                int segCount = ( result & ( ( 1 << 16 ) - 1 ) );
                int start = ( result >> 16 );
                count += segCount;
                if (count >= layout.keys.length) {
                    int[] newKeys = new int[ count + 16 ];
                    System.arraycopy( layout.keys, 0, newKeys, 0, count - segCount );
                    layout.keys = newKeys;

                    int[] newValues = new int[ count + 16 ];
                    System.arraycopy( layout.values, 0, newValues, 0, count - segCount );
                    layout.values = newValues;
                }

                while (segCount > 0) {
                    layout.keys[ count - segCount ] = start;
                    layout.values[ count - segCount ] = 0;
                    segCount--;
                    start++;
                }
            }
        }

        table.size = count;
        return count;
    }

	/**
	 * Tests record j against the view of t and, if its bounding box overlaps, appends j to keys
	 * with a value: with scrollY 1 a bit set (16 start point in view, 0x20 last point in view, low
	 * 4 bits from readByte, bit 6 for kind 4, bit 7 for kinds 5 and 6), otherwise the smallest
	 * distance from the view centre to any segment. keys[size] is then set to 0 as a terminator,
	 * which is why indexOf reserves one extra slot.
	 */
	private final void emitCell(LayoutData t, int j) {
        if (!loaded) return;
        if (!hasSlot(j)) return;
        // Mode 3 keeps only records whose checkFlag bit is set in at least one direction.
        if (t.scrollX == 3 && !checkFlag(j) && !checkFlag(-j)) return;
        int slot = lookupSlot(j);
        int page = (slot & ~0xFFFFFF) >>> 24;
        int k = slot & 0xFFFFFF;
        if (k >= 0xFFFFFF || page < 0) return;
        boolean primary = j < splitIndex;
        final byte[] data = primary ? primaryPages[ page ] : secondaryData;

        int x = ((data[k++] & 0xFF) << 16) + ((data[k++] & 0xFF) << 8) + (data[k++] & 0xFF);
        int y = ((data[k++] & 0xFF) << 16) + ((data[k++] & 0xFF) << 8) + (data[k++] & 0xFF);
        k++;
        if (primary) k += 2;
        int high = data[k++] & 0xFF;
        int low = data[k++] & 0xFF;
        if (!primary) high &= (1 << 6) - 1;
        int points = (high << 8) + low + 1;

        // The view fields act as bounds: viewX and viewY low, viewWidth and viewHeight high.
        int startX = x, startY = y, pointsStart = k;
        int minX = x, minY = y, maxX = x, maxY = y;
        for (int idx = 1; idx < points; ++idx) {
            x += data[k++];
            y += data[k++];
            if (minX > x) minX = x;
            if (minY > y) minY = y;
            if (maxX < x) maxX = x;
            if (maxY < y) maxY = y;
        }

        if (maxX >= t.viewX && minX <= t.viewWidth && maxY >= t.viewY && minY <= t.viewHeight) {
            if (t.scrollY == 1) {
                int bits = 0;
                if (startX >= t.viewX && startX <= t.viewWidth && startY >= t.viewY && startY <= t.viewHeight) bits = 16;
                if (x >= t.viewX && x <= t.viewWidth && y >= t.viewY && y <= t.viewHeight) bits |= 0x20;
                bits = bits | readByte(j) & 15;
                byte kind;
                if ((kind = getByteAt(j)) == 4) bits |= 1 << 6;
                else if (kind == 6 || kind == 5) bits |= 1 << 7;
                t.values[t.size] = bits;
            }
            else {
                // Precedence gives (viewX + viewWidth) >> 1, the midpoint of the bounds.
                int centerX = t.viewX + t.viewWidth >> 1;
                int centerY = t.viewY + t.viewHeight >> 1;
                int px = startX, py = startY, p = pointsStart;
                // A record with a single point has no segment, so its value stays
                // Integer.MAX_VALUE.
                int best = Integer.MAX_VALUE;
                for (int idx = 1; idx < points; idx++) {
                    byte dx = data[p++];
                    byte dy = data[p++];
                    int distance = RecordList.segmentDistance(centerX, centerY, px, py, px + dx, py + dy);
                    if (best > distance) best = distance;
                    px += dx;
                    py += dy;
                }
                t.values[t.size] = best;
            }
            t.keys[t.size] = j;
            t.size++;
            t.keys[t.size] = 0;
        }
    }

	/**
	 * Walks the quadtree stream in blocks from byte 0, keeping per level the bounds of the current
	 * cell and, in glyphHeights, the end of its subtree. Cells outside the view are skipped by
	 * their stored length; visible leaves add their id to tempBuffer and their id ranges and
	 * sorted id lists, as stream positions, to rangeStarts, rangeEnds, marks and flags. The walk
	 * stops at capacity, at a zero byte with no open subtree ahead, or at a 31st visible leaf.
	 */
	private final void decodeTables(LayoutData t) {
        final byte level = maxLevel;
        t.size2 = 0;

        // -1 marks the end of the leaf ids for lastIndexOf.
        for (int idx = 0; idx < 30; idx++) t.tempBuffer[ idx ] = -1;
        if (t.glyphIds == null || t.glyphIds.length < level) {
            t.glyphIds = new int[ level ];
            t.glyphX = new int[ level ];
            t.glyphY = new int[ level ];
            t.glyphWidths = new int[ level ];
            t.glyphHeights = new int[ level ];
        }
        // Level 0 starts as the root: glyphIds and glyphX hold the low X and Y, glyphY and
        // glyphWidths the high X and Y.
        t.glyphIds[ 0 ] = rootX;
        t.glyphX[ 0 ] = rootY;
        t.glyphY[ 0 ] = rootW;
        t.glyphWidths[ 0 ] = rootH;
        int k = 0;
        int n = 0;
        int ranges = 0;
        while (k < capacity) {
            // Node byte: level in bits 4 to 7, quadrant in bits 2 and 3, leaf flag in bit 1,
            // id-present flag in bit 0.
            final byte s3 = byteAt(k++);
            int i = (s3 >> 4) & ((1 << 4) - 1);
            int quadrant = (s3 >> 2) & ((1 << 2) - 1);
            boolean s = (s3 & 2) != 0;

            // A zero byte after the first four closes the current cells: the walk resumes at the
            // subtree end of the deepest level, counted up from 0, whose end still lies ahead.
            if (s3 == 0 && k > 4) {
                int m = 0;
                for (int a = 0; a < maxLevel && k < t.glyphHeights[ a ]; a++) {
                    m = t.glyphHeights[ a ];
                }
                if (m > 0) {
                    k = m;
                    continue;
                }
            }
            else {
                int glyphId = -1;
                // A leaf is used only if it has an id and the byte after the id has bit 0 set;
                // otherwise only the bytes read so far are consumed.
                if (s) {
                    boolean skip = true;
                    if ((s3 & 1) != 0) {
                        glyphId = ((byteAt(k++) & 0xFF) << 8) + (byteAt(k++) & 0xFF);
                        skip = (byteAt(k++) & 1) == 0;
                    }
                    if (skip) continue;
                }

                // a cell is one quadrant of the cell on the level above
                if (i == 0) {
                    t.glyphIds[ i ] = rootX;
                    t.glyphX[ i ] = rootY;
                    t.glyphY[ i ] = rootW;
                    t.glyphWidths[ i ] = rootH;
                }
                else {
                    // Quadrants halve the parent at its midpoints l in X and m in Y: 0 low X high
                    // Y, 1 high X high Y, 2 low X low Y, 3 high X low Y. A parent 0..100 by 0..100
                    // with quadrant 3 gives 50..100 by 0..50.
                    int a = (byte) (i - 1);
                    int l = t.glyphIds[ a ] + t.glyphY[ a ] >> 1;
                    int m = t.glyphX[ a ] + t.glyphWidths[ a ] >> 1;
                    switch (quadrant) {
                        case 0:
                            t.glyphIds[ i ] = t.glyphIds[ a ];
                            t.glyphX[ i ] = m;
                            t.glyphY[ i ] = l;
                            t.glyphWidths[ i ] = t.glyphWidths[ a ];
                            break;
                        case 1:
                            t.glyphIds[ i ] = l;
                            t.glyphX[ i ] = m;
                            t.glyphY[ i ] = t.glyphY[ a ];
                            t.glyphWidths[ i ] = t.glyphWidths[ a ];
                            break;
                        case 2:
                            t.glyphIds[ i ] = t.glyphIds[ a ];
                            t.glyphX[ i ] = t.glyphX[ a ];
                            t.glyphY[ i ] = l;
                            t.glyphWidths[ i ] = m;
                            break;
                        case 3:
                            t.glyphIds[ i ] = l;
                            t.glyphX[ i ] = t.glyphX[ a ];
                            t.glyphY[ i ] = t.glyphY[ a ];
                            t.glyphWidths[ i ] = m;
                            break;
                        default:
                            break;
                    }
                }

                t.glyphHeights[ i ] = -1;
                // Outside the view, a leaf is skipped by its two counts and 8 fixed bytes and an
                // inner cell by its 3-byte subtree length, whose end is recorded for the zero-byte
                // rule.
                if (t.viewX > t.glyphY[ i ] || t.viewY > t.glyphWidths[ i ] || t.viewWidth < t.glyphIds[ i ] || t.viewHeight < t.glyphX[ i ]) {
                    if (s) {
                        int skipLength = 8 + ((((byteAt(k++) & 0xFF) << 8) + (byteAt(k++) & 0xFF)
                                + (((byteAt(k++) & 0xFF) << 8) + (byteAt(k++) & 0xFF))) << 1);
                        k += skipLength;
                        continue;
                    }
                    int l = ((byteAt(k++) & 0xFF) << 16) + ((byteAt(k++) & 0xFF) << 8) + (byteAt(k++) & 0xFF);
                    k += l;
                    t.glyphHeights[ i ] = k;
                    continue;
                }

                if (!s || n < 30) {
                    int length = 0;
                    if (s) {
                        t.tempBuffer[n++] = glyphId;
                        boolean added = false;
                        // Leaf body: two 2-byte list counts, 8 bytes of range starts and lengths,
                        // then the first and second id lists at 2 bytes per id.
                        int firstCount = ((byteAt(k++) & 0xFF) << 8) + (byteAt(k++) & 0xFF);
                        int secondCount = ((byteAt(k++) & 0xFF) << 8) + (byteAt(k++) & 0xFF);
                        length = 8;
                        if (firstCount > 0) length = 8 + (firstCount << 1);
                        if (secondCount > 0) length += secondCount << 1;

                        int y = k;
                        int secondStart = 0;
                        int secondEnd = 0;
                        // scrollX below 10 keeps the first range and list, and scrollX 2 also
                        // keeps the second; indexOf treats a range start of 0 as empty.
                        if (t.scrollX < 10 && ranges < 30) {
                            int firstStart = ((byteAt(y++) & 0xFF) << 8) + (byteAt(y++) & 0xFF);
                            int firstEnd = firstStart + (((byteAt(y++) & 0xFF) << 8) + (byteAt(y++) & 0xFF));
                            secondStart = ((byteAt(y++) & 0xFF) << 8) + (byteAt(y++) & 0xFF);
                            secondEnd = secondStart + (((byteAt(y++) & 0xFF) << 8) + (byteAt(y++) & 0xFF));
                            if (firstStart > -1) {
                                t.rangeStarts[ ranges ] = firstStart;
                                t.rangeEnds[ ranges ] = firstEnd;
                                added = true;
                            }
                            else {
                                t.rangeStarts[ ranges ] = 0;
                                t.rangeEnds[ ranges ] = 0;
                            }
                            if (firstCount > 0) {
                                t.marks[ ranges ] = y;
                                y += firstCount << 1;
                                t.flags[ ranges ] = y;
                                added = true;
                            }
                            else {
                                t.marks[ ranges ] = 0;
                                t.flags[ ranges ] = 0;
                            }
                            if (added) ++ranges;
                        }

                        if (t.scrollX == 2 && ranges < 30) {
                            boolean addedSecond = false;
                            if (secondStart > -1) {
                                t.rangeStarts[ ranges ] = secondStart;
                                t.rangeEnds[ ranges ] = secondEnd;
                                addedSecond = true;
                            }
                            else {
                                t.rangeStarts[ ranges ] = 0;
                                t.rangeEnds[ ranges ] = 0;
                            }
                            if (secondCount > 0) {
                                t.marks[ ranges ] = y;
                                t.flags[ ranges ] = y + (secondCount << 1);
                                addedSecond = true;
                            }
                            else {
                                t.marks[ ranges ] = 0;
                                t.flags[ ranges ] = 0;
                            }
                            if (addedSecond) ++ranges;
                        }
                    }
                    else {
                        // A visible inner cell records where its subtree ends; its children follow
                        // directly in the stream.
                        int l = ((byteAt(k++) & 0xFF) << 16) + ((byteAt(k++) & 0xFF) << 8) + (byteAt(k++) & 0xFF);
                        t.glyphHeights[ i ] = k + l;
                    }
                    k += length;
                    continue;
                }
            }
            break;
        }
        t.size2 = ranges;
    }

	/**
	 * Bits 1 to 3 of the record's flags byte, the value setObject stores as mode2; 0 before a
	 * header or for an id without a record.
	 */
	public final byte readByte(int i) {
		byte b = 0;
		if (i < 0) i = -i;
		if (loaded && hasSlot(i)) {
			int slot = lookupSlot(i);
			int page = (slot & ~0xFFFFFF) >>> 24;
			int k = (slot & 0xFFFFFF) + 6;
			byte[] data = i < splitIndex ? primaryPages[ page ] : secondaryData;
			if (k < 0xFFFFFF && page >= 0) {
				b = (byte) (data[ k ] >> 1 & ( ( 1 << 3 ) - 1 ));
			}
		}
		return b;
	}
	
	/**
	 * Bits 4 to 7 of the same flags byte, the value setObject stores as mode; emitCell tests it
	 * for 4, 5 and 6.
	 */
	public final byte getByteAt(int i) {
		byte b = 0;
		if (i < 0) i = -i;
		if (loaded && hasSlot(i)) {
			int slot = lookupSlot(i);
			int page = (slot & ~0xFFFFFF) >>> 24;
			int k = (slot & 0xFFFFFF) + 6;
			byte[] data = i < splitIndex ? primaryPages[ page ] : secondaryData;
			if (k < 0xFFFFFF && page >= 0) {
				b = (byte) (data[ k ] >> 4 & ( ( 1 << 4 ) - 1 ));
			}
		}
		return b;
	}
	
	/**
	 * True when |i| has a record in either table: a primary slot from 1 up or a secondary slot
	 * from splitIndex up. An id both ranges cover passes if either slot is set, while lookupSlot
	 * picks the table by splitIndex alone.
	 */
	private boolean hasSlot(int i) { if (i < 0) i = -i; return i > 0 && i < primaryOffsets.length && primaryOffsets[i] != -1 || i >= splitIndex && i < (splitIndex + secondaryOffsets.length) && secondaryOffsets[i - splitIndex] != -1; }
}
