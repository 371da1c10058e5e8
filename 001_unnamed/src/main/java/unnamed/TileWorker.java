/*
 * Runs a background thread that decodes downloaded tile payloads and hands the results to a
 * RenderCallback host. Producers call enqueue with a header and its bytes, then signalWork to wake
 * the thread. The worker moves whole header/data pairs from the shared request queue into a
 * private staging queue. It then routes each pair by the header's encoded path: it caches raw
 * bytes, loads group tables, decodes layers into positioned items, or posts TaskRequest events to
 * fetch a layer again. The style sheet set through setStyleSheet must be in place before layer
 * tiles arrive, because both decoding and item building read it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

public final class TileWorker implements Runnable {

    /**
     * Static, so all instances share it; the worker loop keeps going only while it is true.
     */
    private static boolean running = true;
    /**
     * Filled by producer threads as alternating header and byte-array entries, guarded by its own
     * monitor.
     */
    private PacketQueue pendingRequests;
    /**
     * Touched only by the worker thread, so it is read without locking.
     */
    private PacketQueue pendingTiles;
    private LayerTable styleSheet;
    private RenderCallback host;
    private ScreenMetrics settings;
    /**
     * Static, so every TileWorker waits and is notified on the same monitor; signalWork on any
     * instance wakes every worker thread.
     */
    private static Object lock = new Object();

    /**
     * The thread starts at once; with both queues empty it goes straight to waiting on lock until
     * signalWork is called.
     */
    public TileWorker(RenderCallback aHost, ScreenMetrics aSettings) {
        host = aHost;
        settings = aSettings;
        pendingRequests = new PacketQueue();
        pendingTiles = new PacketQueue();
        Thread thread = new Thread(this);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    /**
     * Only signalWork notifies lock, so enqueue alone does not wake the worker; exceptions here
     * are swallowed.
     */
    public final void signalWork() {
        try {
            if (pendingRequests.getSize() > 0 || pendingTiles.getSize() > 0) {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        } // try
        catch (Exception aE) {
        } // catch
    }

    public final void setStyleSheet(LayerTable table) {
        styleSheet = table;
    }

    /**
     * Both entries go in under the queue's monitor, which run's transfer also holds, so the worker
     * never takes a header without its data.
     */
    public final void enqueue(LayerHeader header, byte[] data) {
        synchronized (pendingRequests) {
            pendingRequests.add(header);
            pendingRequests.add(data);
        } // synchronized
    }

    public final void run() {
        while (running) {
            try {
                do {
                    // The unlocked size check avoids taking the monitor when nothing has been
                    // queued.
                    if (pendingRequests.getSize() > 0)
                        synchronized (pendingRequests) {

                            // Moving only while at least two entries remain keeps the pairs
                            // intact: header first, then bytes.
                            while (pendingRequests.getSize() > 1) {
                                pendingTiles.add((LayerHeader) pendingRequests.removeFirst());
                                pendingTiles.add((byte[]) pendingRequests.removeFirst());
                            }
                        }
                    while (pendingTiles.getSize() > 1) {
                        LayerHeader header = (LayerHeader) pendingTiles.removeFirst();
                        byte[] data = (byte[]) pendingTiles.removeFirst();
                        // The encoded path alone decides which branch handles the payload.
                        String path = header.getEncoded();
                        if (Area.isSingleType(path)) {
                            host.cacheBytes(path, data);
                        } else if (Area.isSetType(path)) {
                            // These set types carry a serialized LayerTable; the host only
                            // receives it if load reports success.
                            if (Area.typeOf(path) == 2 || Area.isTripleType(path)) {
                                LayerTable table = new LayerTable();
                                if (table.load(new BitBuffer(data), null))
                                    host.requestGroup(table, path);
                            } else {
                                // Other set payloads are read as one skipped byte followed by an
                                // unsigned 32-bit value, which becomes the group id for this path.
                                BitBuffer is = new BitBuffer(data);
                                is.readUByte();
                                long time = is.readUInt32();
                                host.setGroupId(time, path);
                            }
                        } else if (host.hasSegment(header) && Area.isFlatType(path)) {
                            LayerDecoder response;
                            // Any exception from decoding, including a payload shorter than two
                            // bytes, is turned into null and handled by the re-request branch
                            // below.
                            try {
                                response = decodeResponse(data, header);
                            } // try
                            catch (Exception aE) {
                                response = null;
                            } // catch

                            if (response != null) {
                                // The style sheet from setStyleSheet is dereferenced here; if it
                                // is null, the exception reaches the outer catch, which empties
                                // both queues.
                                if (header.getKind() == 1) {
                                    LayerTable table = styleSheet;
                                    LayerDecoder decoder = response;
                                    LayerTable table2 = table;
                                    Layer[][] grid = table.tileSets;

                                    Vector allItems = new Vector();
                                    ItemInfo item;
                                    // The header's mode selects which record's value is read from
                                    // each per-record feature array.
                                    int recordIndex = decoder.layerHeader.getMode();
                                    for (int ii = 0; ii < decoder.segments.size(); ii++) {
                                        Layer layer = (Layer) decoder.segments.elementAt(ii);
                                        Layer unTransformed = layer;
                                        Layer lineDef = layer;
                                        int layerid = layer.index;
                                        // The style definition for a segment is the last layer in
                                        // the style sheet row indexed by that segment's layer
                                        // index.
                                        Layer textDef = grid[layerid][grid[layerid].length - 1];
                                        Layer textLine = textDef;
                                        Layer polygonDef = textDef;
                                        TileFeature[] features = textDef.entries;

                                        Layer dd = textDef;
                                        int textdefid = dd.index;

                                        item = new ItemInfo(textdefid, ii, layerid);
                                        // First pass: per-record values from the style definition.
                                        // The setters used depend on the feature id.
                                        for (int xx = 0; xx < features.length; xx++) {
                                            if (features[xx].getType() == 0) {
                                                PackedBits infoByte2 = (PackedBits) features[xx];
                                                if (infoByte2.getFeatureId() == 3) {
                                                    item.setOffset(infoByte2.valueAt(recordIndex));
                                                } else if (infoByte2.getFeatureId() == 9) {
                                                    item.setSelectedIndex(infoByte2.valueAt(recordIndex));
                                                } else if (infoByte2.getFeatureId() == 7) {
                                                    item.setTotal(infoByte2.valueAt(recordIndex));
                                                } else if (infoByte2.getFeatureId() == 13) {
                                                    item.setDepth(infoByte2.valueAt(recordIndex));
                                                } else if (infoByte2.getFeatureId() == 15) {
                                                    item.setPrevIndex(infoByte2.valueAt(recordIndex));
                                                } else if (infoByte2.getFeatureId() == 3) {
                                                    item.setOffset(infoByte2.valueAt(recordIndex));
                                                } else if (infoByte2.getFeatureId() == 10) {
                                                    item.setNextIndex(infoByte2.valueAt(recordIndex));
                                                }
                                            } else if (features[xx].getType() == 3) {
                                                StringArrayItem photo = (StringArrayItem) features[xx];
                                                if (photo.getFeatureId() == 5)
                                                    item.setScrollOffset(RenderCallback.internString("b" + photo.getString(recordIndex) + ".png"));
                                            }
                                        }
                                        //------------lines
                                        Layer lineSegment = lineDef;
                                        // Second pass over the segment's own entries; because it
                                        // runs after the style pass, a feature id present in both
                                        // overwrites the style value.
                                        features = lineDef.entries;

                                        for (int xx = 0; xx < features.length; xx++) {
                                            // A point feature sets page size and item count and
                                            // gives a zero-size bounds at that point.
                                            if (features[xx].getType() == 1) {
                                                PointFeature textBounds = (PointFeature) features[xx];
                                                item.setPageSize(textBounds.x);
                                                item.setMaxItems(textBounds.y);
                                                item.setBounds(textBounds.x, textBounds.x, textBounds.y, textBounds.y);
                                            } else if (features[xx].getType() == 2) {
                                                // An outline supplies the coordinate array and its
                                                // min/max bounds.
                                                Outline line = (Outline) features[xx];
                                                item.setIndexes(line.points.values);
                                                item.setBounds(line.minX, line.maxX, line.minY, line.maxY);
                                            } else if (features[xx].getType() == 0) {
                                                PackedBits infoByte = (PackedBits) features[xx];
                                                if (infoByte.getFeatureId() == 3) {
                                                    item.setOffset(infoByte.valueAt(recordIndex));
                                                } else if (infoByte.getFeatureId() == 9) {
                                                    item.setSelectedIndex(infoByte.valueAt(recordIndex));
                                                } else if (infoByte.getFeatureId() == 7) {
                                                    item.setTotal(infoByte.valueAt(recordIndex));
                                                } else if (infoByte.getFeatureId() == 13) {
                                                    item.setDepth(infoByte.valueAt(recordIndex));
                                                } else if (infoByte.getFeatureId() == 15) {
                                                    item.setPrevIndex(infoByte.valueAt(recordIndex));
                                                } else if (infoByte.getFeatureId() == 3) {
                                                    item.setOffset(infoByte.valueAt(recordIndex));
                                                } else if (infoByte.getFeatureId() == 10) {
                                                    item.setNextIndex(infoByte.valueAt(recordIndex));
                                                }
                                            } else if (features[xx].getType() == 3) {
                                                StringArrayItem photo = (StringArrayItem) features[xx];
                                                if (photo.getFeatureId() == 5)
                                                    item.setScrollOffset(RenderCallback.internString("b" + photo.getString(recordIndex) + ".png"));
                                            }
                                        }

                                        // For items whose style layer index is -1, a valid
                                        // previous index becomes a negative depth, e.g. prevIndex
                                        // 4 gives depth -4; -1 and 255 are left alone.
                                        if (textdefid == -1) {
                                            if (item.getPrevIndex() != -1 && item.getPrevIndex() != 255)
                                                item.setDepth(-item.getPrevIndex());
                                        }
                                        allItems.addElement(item);
                                    }

                                    // The built items replace the decoded segments, so the host
                                    // receives only items.
                                    response.items = allItems;

                                    response.segments = null;
                                    response.sequenceCount = 0;
                                    // Triangulation runs on the raw coordinates, before
                                    // applyTransform scales and offsets them.
                                    simplifyLines(allItems);
                                    applyTransform(allItems, response);
                                    host.addInbound(response);
                                } else {
                                    RenderCallback callback = host;
                                    String layerKey = header.getLabel();
                                    LayerDecoder tile = response;
                                    // A stored length of 0 means there is nothing to compare, so
                                    // the tile is accepted just as it is when the lengths match.
                                    long remoteCandidate = callback.getLength(layerKey, response.layerHeader.getMode());
                                    LayerDecoder decoder5 = response;
                                    if (response.limit == remoteCandidate || remoteCandidate == 0L)
                                        host.addInbound(response);
                                    else {
                                        // stored revision is outdated: request the layer again
                                        String url = host.lookupPage(header.getLabel(), header.getMode());
                                        TaskRequest latestTask = new TaskRequest(host);
                                        String filePath = path;
                                        String urlCopy = url;
                                        LayerDecoder utRequest = response;
                                        LayerHeader header2 = response.layerHeader;
                                        String filePath2 = filePath;
                                        String urlCopy2 = urlCopy;
                                        TaskRequest latestTask2 = latestTask;
                                        // State 6 asks for the layer again, carrying the looked-up
                                        // URL, the encoded path and the decoded header as
                                        // listener.
                                        latestTask.state = 6;
                                        latestTask2.url = urlCopy2;
                                        latestTask2.path = filePath2;
                                        latestTask2.listener = header2;
                                        latestTask2.queue.postEvent(latestTask2);
                                    }
                                }
                            } else {
                                // When decoding fails, two events are posted in order: state 1
                                // with the header as listener, then state 0 with no listener.
                                TaskRequest latestTask = new TaskRequest(host);
                                LayerHeader listener = header;
                                TaskRequest latestTask2 = latestTask;
                                latestTask.state = 1;
                                latestTask2.listener = listener;
                                latestTask2.queue.postEvent(latestTask2);
                                latestTask = new TaskRequest(host);
                                TaskRequest latestTask3 = latestTask;
                                latestTask.state = 0;
                                latestTask3.queue.postEvent(latestTask3);
                            }
                        } // if
                        // Yielding between tiles lets other threads run while a long batch is
                        // processed.
                        Thread.yield();
                    } // while

                    // Only a single unpaired entry can remain here; clearing it keeps the next
                    // batch aligned on headers.
                    pendingTiles.clear();
                } while (pendingRequests.getSize() > 1);
                synchronized (lock) {
                    try {
                        // The queue size is checked again while holding lock, so the worker does
                        // not wait when a pair is already queued.
                        if (pendingRequests.getSize() <= 1)
                            lock.wait();
                    } // try
                    catch (Exception aE) {
                    } // catch
                } // synchronized
            } // try
            catch (Exception aE) {
                // On any unexpected failure, all queued work is discarded and the host is asked to
                // request every page again; the outer loop then continues.
                pendingTiles.clear();
                pendingRequests.clear();
                host.requestAllPages();
            } // catch
        } // while
    } // run

    /**
     * Returns a decoder filled from the payload, or null when inflation throws an IOException or
     * decodeLayers reports failure.
     */
    private LayerDecoder decodeResponse(byte[] response, LayerHeader header) {
        LayerDecoder decoder = new LayerDecoder();

        decoder.layerHeader = header;

        byte[] data = response;
        // Masking undoes byte sign extension: bytes 0x1F and 0x8B give (0x1F00) | (0x8B) = 0x1F8B
        // = 8075, while data[1] alone is -117.
        int signature = (data[0] << 8 & 65280) | (data[1] & 255);
        // gzip-compressed payload
        if (signature == 8075) {
            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                InflaterStream inflater = new InflaterStream(byteStream);
                byte[] result = new byte[1024];
                int pos = 0;
                int r;
                // Reads one byte per call into the next free slot until the stream reports end
                // with -1.
                while ((r = inflater.read(result, pos, 1)) != -1) {
                    pos += r;
                    // Doubling once pos + 1 reaches the length keeps at least one free slot for
                    // the next read, e.g. 1024 grows to 2048 at pos 1023.
                    if ((pos + 1) >= result.length) {
                        byte[] t = new byte[result.length << 1];
                        System.arraycopy(result, 0, t, 0, result.length);
                        result = t;
                    }
                } // while

                // Trims the growth buffer to the exact inflated length before parsing.
                byte[] finalData = new byte[pos];
                System.arraycopy(result, 0, finalData, 0, pos);

                data = finalData;

            } // try
            catch (IOException aE) {
                return null;
            } // catch
        } // if
        if (decoder.decodeLayers(new BitBuffer(data), styleSheet)) {
            return decoder;
        }

        return null;
    }

    /**
     * Gives each item of kind -2 whose coordinate array holds at least three x,y pairs a
     * triangulation, stored as its style.
     */
    private static void simplifyLines(Vector items) {
        for (int i = 0; i < items.size(); i++) {
            ItemInfo item = (ItemInfo) items.elementAt(i);
            if (item.getKind() == -2 &&
                    item.getIndexes().length >= 6) {
                int[] polygonIndexes = item.getIndexes();
                int len = polygonIndexes.length;
                int slen = len;
                // A ring that repeats its first point at the end is shortened by one pair, e.g. 10
                // values (5 points, last equals first) are clipped as 8.
                if (polygonIndexes[0] == polygonIndexes[len - 2] &&
                        polygonIndexes[1] == polygonIndexes[len - 1])
                    slen = len - 2;

                EarClipper clipper = new EarClipper(polygonIndexes, 0, slen);
                try {
                    clipper.triangulate();
                } // try
                catch (Exception aE) {
                    // A failed triangulation leaves the item with a null style instead of aborting
                    // the batch.
                    clipper = null;
                } // catch

                item.setStyle(clipper);
            } // if
        } // for
    } // simplifyLines

    /**
     * Scales every item except kind -3 by the decoder's factor and shifts it by the decoder's
     * offsets, rewriting bounds and coordinate arrays in place.
     */
    private static void applyTransform(Vector items, LayerDecoder destination) {
        float factor = destination.version;
        long[] offset = destination.timeBounds;

        for (int ii = 0; ii < items.size(); ii++) {
            ItemInfo item = (ItemInfo) items.elementAt(ii);
            if (item.getKind() != -3) {
                // Java's float-to-int cast saturates, so the scaled value fits in an int; adding
                // the long offset afterwards can leave the int range, which the checks below
                // catch.
                long y1 = (int) (item.getY() * factor) + offset[0];
                long x1 = (int) (item.getX() * factor) + offset[0];
                long y2 = (int) (item.getHeight() * factor) + offset[1];
                long x2 = (int) (item.getWidth() * factor) + offset[1];

                if (y1 < Integer.MIN_VALUE)
                    y1 = Integer.MIN_VALUE + 1;
                if (y2 < Integer.MIN_VALUE)
                    y2 = Integer.MIN_VALUE + 1;
                if (x1 > Integer.MAX_VALUE)
                    x1 = Integer.MAX_VALUE - 1;
                if (x2 > Integer.MAX_VALUE)
                    x2 = Integer.MAX_VALUE - 1;

                item.setBounds((int) x1, (int) y1, (int) x2, (int) y2);
                int[] indexes = item.getIndexes();
                // Coordinates are stored as x,y pairs: even slots take offset[0], odd slots
                // offset[1].
                for (int jj = 0; jj < indexes.length; jj += 2) {
                    x1 = (int) (indexes[jj] * factor) + offset[0];
                    y1 = (int) (indexes[jj + 1] * factor) + offset[1];

                    // Out-of-range sums are pulled back inside the int range before the narrowing
                    // store, e.g. 2000000000 plus offset 500000000 becomes Integer.MAX_VALUE - 1.
                    if (x1 < Integer.MIN_VALUE)
                        x1 = Integer.MIN_VALUE + 1;
                    if (y1 < Integer.MIN_VALUE)
                        y1 = Integer.MIN_VALUE + 1;

                    if (x1 > Integer.MAX_VALUE)
                        x1 = Integer.MAX_VALUE - 1;
                    if (y1 > Integer.MAX_VALUE)
                        y1 = Integer.MAX_VALUE - 1;

                    indexes[jj] = (int) x1;
                    indexes[jj + 1] = (int) y1;
                }
                // The item was changed in place; the same reference is stored back at its index.
                items.setElementAt(item, ii);
            }
        }
    }
} // class TileWorker
