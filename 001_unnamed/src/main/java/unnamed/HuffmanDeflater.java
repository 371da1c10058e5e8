/*
 * Turns bytes placed in inBuf into a deflate bit stream and sends it byte by byte to a
 * GzipStreamWriter. compress looks for repeated sequences through a circular window indexed by
 * four hash tables, one per quarter of the window. In direct mode it writes each literal or
 * length/distance pair at once with the fixed codes. In buffered mode it stores each one in outBuf
 * as a small byte record and counts symbol frequencies. flushBlock calls writeTrees to close the
 * previous block and write the next header and code tables, then replays outBuf. All bits pass
 * through writeBits, which keeps a partly filled byte in bitState between calls.
 */
package unnamed;

import java.io.IOException;

/**
 * Deflate compressor using fixed or dynamic Huffman codes.
 *
 * With an empty output buffer, symbols are encoded directly with the fixed
 * codes; otherwise they are buffered and encoded with dynamic codes built
 * from their frequencies. It maintains a sliding window of recently
 * processed bytes to find repeated sequences.
 */
final class HuffmanDeflater {

    // Window for storing recently processed bytes
    private byte[] window;
    // Position in the input buffer up to which bytes have been processed
    int lastPos;

    // Lookup table for finding matching sequences
    private CacheTable[] hashTables;

    // Input buffer for collecting bytes to process
    byte[] inBuf;
    // Number of bytes currently in input buffer
    int inLen;

    // Output buffer for processed data before final encoding
    byte[] outBuf;
    // Current position in output buffer
    int outPos;

    // Write position in the sliding window
    private int windowPos;

    // Literal/length symbol code table (how each symbol maps to bit sequence)
    int[] litCodes;
    // Literal/length symbol bit lengths (how many bits per symbol)
    byte[] litLengths;
    /**
     * Distance code table and its bit lengths for the 30 distance codes. writeTrees fills them
     * once with the fixed codes, or rebuilds them for every dynamic block.
     */
    private int[] distCodes;
    private byte[] distLengths;
    /**
     * Per-block counts of each literal/length symbol (286) and distance code (30) stored in
     * outBuf. writeTrees builds the dynamic code lengths from them and then replaces them with
     * fresh zeroed arrays.
     */
    private int[] litFreq;
    private int[] distFreq;

    // Bit collector for buffering incomplete bytes [currentValue, bitCount]
    int[] bitState;

    // Set to 4 once the first block header is written; later headers are preceded by an end-of-block code
    private int state;
    // Whether this represents the final compressed block
    boolean finished;

    // Block type written in each header: 1 = fixed, 2 = dynamic Huffman codes
    final int strategy;

    // Whether to use the match-search mode
    private final boolean useHash;

    // Destination for compressed output
    private final GzipStreamWriter sink;

    /**
     * Initializes compression coder with buffer sizes.
     * @param sink the destination of the compressed bytes
     * @param bufferSize for collecting input bytes
     * @param maxWindowSize for match-search
     * @param maxBufferSize for final encoding
     */
    HuffmanDeflater(GzipStreamWriter sink, int bufferSize, int maxWindowSize, int maxBufferSize) {
        this.sink = sink;
        // Adds 300 bytes beyond bufferSize, the same amount compress leaves unprocessed as
        // look-ahead when not flushing.
        this.inBuf = new byte[300 + bufferSize];
        this.litFreq = new int[286];
        this.distFreq = new int[30];
        this.bitState = new int[2];
        this.hashTables = new CacheTable[5];

        // Window positions are stored as shorts in the hash chains, so a window of at most 32768
        // keeps every position from 0 to 32767 in range.
        if (maxWindowSize > 32768) {
            throw new IllegalArgumentException("Deflater - plain window size > 32768");
        }
        // Below 100 bytes, matching is switched off and every byte is coded as a literal.
        // Otherwise the size is rounded down to a multiple of 4 so it splits into four equal
        // quarters; e.g. 30001 becomes 30000, with quarters of 7500.
        if (maxWindowSize < 100) {
            this.window = null;
            this.useHash = false;
        } else {
            this.window = new byte[(maxWindowSize / 4) << 2];
            this.useHash = true;
        }

        if (maxBufferSize > 32768) {
            throw new IllegalArgumentException("Deflater - huffman window size > 32768");
        }
        // Any positive size is raised to at least 1024. Zero selects direct mode, where no block
        // is buffered.
        if (maxBufferSize < 1024 && maxBufferSize > 0) {
            maxBufferSize = 1024;
        }
        this.outBuf = new byte[maxBufferSize];
        // In direct mode the only header is written now, marked final and fixed. Because litCodes
        // is still null, writeTrees also fills the fixed tables that compress then uses for every
        // symbol.
        if (this.outBuf.length == 0) {
            this.finished = true;
            this.strategy = 1;  // Use fixed Huffman coding
            this.writeTrees();
            this.state = 4;  // Later block headers are preceded by an end-of-block code
        } else {
            // Buffered mode writes no header until the first flushBlock. State 0 tells writeTrees
            // not to emit an end-of-block code before that header.
            this.strategy = 2;  // Use dynamic Huffman coding
            this.state = 0;
        }

        // Initialize lookup tables for match-search (4 sections, created with size 2048)
        for (int i = 0; i < 4; ++i) {
            // Four tables are created, one per window quarter. compress picks a table by dividing
            // windowPos by the quarter size.
            this.hashTables[i] = new CacheTable(2048);
        }
    }

    /**
     * Compresses bytes from the input buffer into the output buffer.
     * Searches for repeated patterns to find more compact representations.
     * @param flushAll if true, processes all remaining bytes; if false, keeps ~300 bytes buffered
     * @throws IOException if I/O error occurs
     */
    void compress(boolean flushAll) throws IOException {
        // Shift unprocessed bytes to the start of the input buffer
        if (lastPos != 0) {
            // Moves the tail left by the previous call, starting at lastPos, to the front. E.g.
            // inLen 1000 and lastPos 702 leave 298 bytes at index 0 and inLen 298.
            System.arraycopy(this.inBuf, this.lastPos, this.inBuf, 0, this.inLen - this.lastPos);
            this.inLen -= this.lastPos;
            this.lastPos = 0;
        }

        int bytesToProcess;
        if (flushAll) {
            bytesToProcess = this.inLen;  // Process everything
        } else {
            // Holding back 300 bytes lets a match of up to 258 bytes, plus the two bytes after it
            // that are read for hashing, stay below inLen. With fewer than 300 bytes buffered the
            // count is negative and nothing is processed.
            bytesToProcess = this.inLen - 300;  // Keep ~300 bytes for future matches
        }

        // Scratch buffers for match-search results [distance, length]
        int[] foundMatch = new int[2];      // Best match found at current position
        // Not reset between positions, so it keeps the longest match recorded at any earlier
        // position of this call.
        int[] globalBestMatch = new int[2];  // Best match found across all searches

        int position = 0;
        while (position < bytesToProcess) {
            // Default: use the current byte as a literal (no window)
            int matchDistance = 0;
            int matchLength = 1;

            // Try to find a repeated sequence if the coder is enabled
            if (this.useHash && position < bytesToProcess - 2) {
                // Search all the lookup table sections for the best match
                foundMatch[1] = 0;  // Reset best match length
                // Each byte plus 128 lies in 0..255, so three bytes form a distinct 24-bit key,
                // and equal keys mean equal bytes. E.g. "abc" (97, 98, 99) gives 225, 226, 227 and
                // the key (225 << 16) | (226 << 8) | 227 = 14803683. The bucket index masks the
                // key when the table size is a power of two and takes the remainder otherwise.
                for (int section = 0; section < 4; ++section) {
                    CacheTable hashTable = this.hashTables[section];

                    // Combine the next 3 bytes (each offset by 128) into one key
                    int triHash = (128 + this.inBuf[position] << 16)
                            | (128 + this.inBuf[position + 1] << 8)
                            |  (128 + this.inBuf[position + 2] << 0);

                    // Find bucket in the lookup table based on hash value
                    int bucketIndex = hashTable.isPowerOfTwo
                            ? (triHash & Integer.MAX_VALUE) & hashTable.buckets.length - 1
                            : (triHash & Integer.MAX_VALUE) % hashTable.buckets.length;

                    // Traverse the bucket's chain to find matching hash
                    ShortListNode bucketNode = null;
                    // A chain holds one node per distinct key. The walk stops at the node whose
                    // key equals triHash and leaves bucketNode null when no node matches.
                    if ((bucketNode = hashTable.buckets[bucketIndex]) != null) {
                        do {
                            if (bucketNode.index == triHash) break;
                        } while ((bucketNode = bucketNode.next) != null);
                    }
                    if (bucketNode != null && bucketNode.size != 0) {
                        // Check historical occurrences for the longest match
                        int[] currentMatch = new int[2];
                        int bestLen = 0;
                        int bestIdx = 0;
                        // Candidates are tried from the last stored position backwards. A later
                        // candidate replaces the best only when strictly longer, and a 258-byte
                        // match, the deflate maximum, ends the search.
                        for (int m = bucketNode.size - 1; m >= 0; --m) {
                            int compareLen = 3;  // The first 3 bytes share the key
                            while (compareLen < 258 && position + compareLen < this.inBuf.length) {
                                // This local windowPos shadows the field, which is read here as
                                // this.windowPos. For a candidate at p with distance d, byte
                                // compareLen of the match is window[(p + compareLen % d) %
                                // window.length]. So a match longer than its distance repeats the
                                // last d bytes, as deflate's overlapping copy does; with d = 1
                                // every comparison reads window[p].
                                int windowPos = bucketNode.values[m] < this.windowPos
                                        ? (bucketNode.values[m] + compareLen % (this.windowPos - bucketNode.values[m]))
                                                % this.window.length
                                        : (bucketNode.values[m] + compareLen % (this.windowPos + this.window.length - bucketNode.values[m]))
                                                % this.window.length;
                                if (this.inBuf[position + compareLen] != this.window[windowPos]) break;
                                ++compareLen;
                            }
                            if (compareLen > bestLen) {
                                bestIdx = m;
                                bestLen = compareLen;
                                if (compareLen == 258) break;  // Maximum match length
                            }
                        }
                        // Distance back from the next write position, wrapped around the circular
                        // window. E.g. window length 30000, windowPos 10 and stored position 29990
                        // give (10 - 29990 + 30000) % 30000 = 20.
                        currentMatch[0] = (this.windowPos - bucketNode.values[bestIdx] + this.window.length) % this.window.length;
                        currentMatch[1] = bestLen;
                        if (currentMatch[1] > foundMatch[1]) {
                            foundMatch[0] = currentMatch[0];
                            foundMatch[1] = currentMatch[1];
                        }
                    }
                }
                // Keep a longer result as the best so far, otherwise use the new one
                if (foundMatch[1] != 0) {
                    // In the longer case matchLength stays 1, so this position is coded as a
                    // literal and the search runs again one byte further on.
                    if (foundMatch[1] > globalBestMatch[1]) {
                        globalBestMatch[0] = foundMatch[0];
                        globalBestMatch[1] = foundMatch[1];
                    } else {
                        matchDistance = foundMatch[0];
                        matchLength = foundMatch[1];
                    }
                }
            }

            // Clamp match length to remaining input bytes
            if (flushAll && bytesToProcess - position < matchLength) {
                // Only when flushing can a match run past the bytes to process; without flushAll
                // the 300-byte reserve already bounds it.
                matchLength = bytesToProcess - position;
            }

            // If match is long enough (3+ bytes), encode as symbol-distance pair
            if (matchLength > 2) {
                int length = matchLength;
                int distance = matchDistance;

                // Find which symbol code represents this length
                int symbolIndex = DeflateTables.findCode(DeflateTables.LENGTH_CODES, length);
                // LENGTH_CODES and DISTANCE_CODES hold one pair per code: the extra-bit count at
                // index 2i and the base value at 2i + 1, as the indexing here and below shows.
                // With the deflate length table, length 12 falls in code 8 (symbol 265, base 11),
                // giving extra value 1 in 1 bit.
                int symbol = symbolIndex + 257;  // Symbols 257-285 for lengths
                // Extra bits value beyond the base length
                byte lengthExtraBits = (byte)(length - DeflateTables.LENGTH_CODES[(symbolIndex << 1) + 1]);

                // Find which distance code represents this distance
                int distIndex = DeflateTables.findCode(DeflateTables.DISTANCE_CODES, distance);
                // Extra bits value beyond the base distance
                int distExtraBits = distance - DeflateTables.DISTANCE_CODES[(distIndex << 1) + 1];

                // When buffering, store the match; otherwise encode it to bits directly
                if (this.outBuf.length != 0) {
                    // The record takes 7 bytes: the marker, then symbol - 255, which is 2 to 30
                    // and never 0. Then come the length extra value, the distance code, and the
                    // distance extra value as three little-endian bytes. flushBlock reads them
                    // back in this order.
                    this.outBuf[this.outPos] = -1;  // Marker byte (0xFF) signals "match follows"
                    this.outBuf[this.outPos + 1] = (byte)(symbol - 255);
                    this.outBuf[this.outPos + 2] = lengthExtraBits;
                    this.outBuf[this.outPos + 3] = (byte)distIndex;
                    this.outBuf[this.outPos + 4] = (byte)distExtraBits;
                    this.outBuf[this.outPos + 5] = (byte)(distExtraBits >> 8);
                    this.outBuf[this.outPos + 6] = (byte)(distExtraBits >> 16);
                    // The shared increment below adds the seventh byte.
                    this.outPos += 6;  // Skip over encoded match
                    // Update frequency counts for building the dynamic codes
                    this.litFreq[symbol]++;
                    this.distFreq[distIndex]++;
                } else {
                    // Direct mode writes the symbol, its extra bits, the distance code and its
                    // extra bits at once, using the fixed tables set up by the constructor.
                    this.writeBits(this.litCodes[symbol], this.litLengths[symbol]);
                    this.writeBits(lengthExtraBits, (byte)DeflateTables.LENGTH_CODES[2 * (symbol - 257)]);
                    this.writeBits(this.distCodes[distIndex], this.distLengths[distIndex]);
                    this.writeBits(distExtraBits, (byte)DeflateTables.DISTANCE_CODES[distIndex << 1]);
                }
            } else {
                // No good match found; encode raw byte as literal
                int literal = this.inBuf[position] + 256 & 255;  // Adjust signed byte to unsigned
                if (this.outBuf.length != 0) {
                    this.litFreq[literal]++;
                    this.outBuf[this.outPos] = (byte)literal;
                    // flushBlock tells the pair 255, 0 apart from a match record because a
                    // record's second byte is at least 2.
                    if (literal == 255) {
                        // Escape 0xFF to avoid confusion with marker bytes
                        ++this.outPos;
                        this.outBuf[this.outPos] = 0;
                    }
                } else {
                    this.writeBits(this.litCodes[literal], this.litLengths[literal]);
                }
            }

            // Flush if output buffer is nearly full
            if (this.outBuf.length != 0) {
                ++this.outPos;
                // Leaves room for the next record, at most 7 bytes, before a block is written.
                // flushBlock resets outPos to 0.
                if (this.outPos + 8 > this.outBuf.length) {
                    this.flushBlock();
                }
            }

            // Update the sliding window and lookup table if match-search is enabled
            if (this.useHash) {
                // Every byte consumed at this position is copied into the window: one byte for a
                // literal, the whole run for a match. Each is indexed under the key formed by it
                // and the two bytes after it.
                for (int k = 0; k < matchLength; ++k) {
                    // Add byte to circular window buffer
                    this.window[this.windowPos] = this.inBuf[position + k];
                    // Update lookup table for this position
                    CacheTable hashTable = this.hashTables[this.windowPos / (this.window.length / 4)];
                    int hashVal = (128 + this.inBuf[position + k] << 16)
                            | (128 + this.inBuf[position + k + 1] << 8)
                            |  (128 + this.inBuf[position + k + 2]);
                    // The cast keeps the value because window positions never exceed 32767.
                    short windowPosition = (short)this.windowPos;
                    // Resize table if load factor exceeded
                    if (100 * hashTable.count / hashTable.buckets.length > hashTable.loadFactor) {
                        ShortListNode[] newBuckets = new ShortListNode[hashTable.isPowerOfTwo
                                ? hashTable.buckets.length << 1
                                : (hashTable.buckets.length << 1) - 1];
                        for (int b = 0; b < hashTable.buckets.length; ++b) {
                            ShortListNode bucketNode = hashTable.buckets[b];
                            while (bucketNode != null) {
                                int newBucketIdx;
                                if (hashTable.isPowerOfTwo) {
                                    newBucketIdx = (bucketNode.index & Integer.MAX_VALUE) & newBuckets.length - 1;
                                } else {
                                    newBucketIdx = (bucketNode.index & Integer.MAX_VALUE) % newBuckets.length;
                                }
                                ShortListNode bucketValue;
                                if ((bucketValue = newBuckets[newBucketIdx]) == null) {
                                    newBuckets[newBucketIdx] = bucketNode;
                                } else {
                                    while (true) {
                                        if (bucketValue.next == null) {
                                            ShortListNode.setNext(bucketValue, bucketNode);
                                            break;
                                        }
                                        bucketValue = bucketValue.next;
                                    }
                                }
                                ShortListNode nextNode = bucketNode.next;
                                ShortListNode.setNext(bucketNode, null);
                                bucketNode = nextNode;
                            }
                        }
                        hashTable.buckets = newBuckets;
                    }
                    int bucketIndex;
                    if (hashTable.isPowerOfTwo) {
                        bucketIndex = (hashVal & Integer.MAX_VALUE) & hashTable.buckets.length - 1;
                    } else {
                        bucketIndex = (hashVal & Integer.MAX_VALUE) % hashTable.buckets.length;
                    }
                    insert: {
                        ShortListNode bucketNode;
                        if ((bucketNode = hashTable.buckets[bucketIndex]) != null) {
                            ShortListNode lastNode;
                            do {
                                if (bucketNode.index == hashVal) {
                                    // Hash already exists; add this position
                                    ShortListNode.append(bucketNode, windowPosition);
                                    break insert;
                                }
                                lastNode = bucketNode;
                            } while ((bucketNode = bucketNode.next) != null);
                            // New hash value; create new node and link it after the chain's last node
                            ShortListNode newNode = new ShortListNode(hashVal, new short[3]);
                            ShortListNode.append(newNode, windowPosition);
                            ++hashTable.count;
                            ShortListNode.setNext(lastNode, newNode);
                        } else {
                            // Bucket empty; create first node
                            ShortListNode newNode = new ShortListNode(hashVal, new short[3]);
                            ShortListNode.append(newNode, windowPosition);
                            hashTable.buckets[bucketIndex] = newNode;
                            ++hashTable.count;
                        }
                    }
                    // Advance window position with wraparound
                    if (++this.windowPos % (this.window.length / 4) == 0) {
                        if (this.windowPos == this.window.length) {
                            this.windowPos = 0;
                        }
                        CacheTable oldTable = this.hashTables[this.windowPos / (this.window.length / 4) % 4];
                        // Clear old lookup table to allow reuse
                        for (int i = 0; i < oldTable.buckets.length; ++i) {
                            oldTable.buckets[i] = null;
                        }
                        oldTable.count = 0;
                    }
                }
            }

            // A match can carry position past bytesToProcess. lastPos records where the next call
            // resumes.
            position += matchLength;
        }
        // Update the position for future calls
        this.lastPos = position;
    }


    /**
     * Writes the end-of-block code of the previous block, if any, and the header
     * of the next block, including its Huffman code tables when dynamic codes are used.
     */
    private void writeTrees() {
        // The end-of-block code must be written with the tables of the block it closes, so it goes
        // out before the tables are rebuilt below.
        if (this.state == 0) {
            this.state = 4;  // No previous block to terminate
        } else {
            // Write end-of-block marker (literal code 256 signals "block done")
            this.writeBits(this.litCodes[256], this.litLengths[256]);
        }

        // Write block header: 1 bit final block flag, 2 bits block type
        if (this.finished) {
            // Header bits go out low bit first: the final flag, then the 2-bit block type taken
            // from strategy.
            this.writeBits(1, (byte)1);
        } else {
            this.writeBits(0, (byte)1);
        }
        this.writeBits(this.strategy, (byte)2);
        // Fixed tables are built only once; later fixed headers reuse them.
        if (this.strategy == 1 && this.litCodes == null) {
            // Use predefined (fixed) Huffman codes
            this.litCodes = new int[286];
            this.litLengths = new byte[286];
            this.distCodes = new int[30];
            this.distLengths = new byte[30];
            DeflateTables.buildFixedTables(this.litCodes, this.litLengths, this.distCodes, this.distLengths);
        } else if (this.strategy == 2) {
            // Rebuild the dynamic code tables
            this.litCodes = null;
            this.litLengths = null;
            this.distCodes = null;
            this.distLengths = null;
            this.litCodes = new int[286];
            this.litLengths = new byte[286];
            this.distCodes = new int[30];
            this.distLengths = new byte[30];
            // Ensure the first two distance codes have a frequency
            for (int i = 0; i < 2; ++i) {
                if (this.distFreq[i] == 0) {
                    this.distFreq[i] = 1;
                }
            }
            // The next writeTrees writes code 256 with these tables to close this block, so it
            // must always get a code.
            this.litFreq[256] = 1;  // Ensure end-of-block code has a frequency
            // Assign shorter codes to more frequently used symbols (Huffman coding)
            DeflateTables.buildLengths(this.litFreq, this.litLengths, 15);
            DeflateTables.buildCodes(this.litCodes, this.litLengths);
            DeflateTables.reverseBits(this.litCodes, this.litLengths);
            DeflateTables.buildLengths(this.distFreq, this.distLengths, 15);
            DeflateTables.buildCodes(this.distCodes, this.distLengths);
            DeflateTables.reverseBits(this.distCodes, this.distLengths);

            // Combine literal and distance tables for transmission
            byte[] literalSection = this.litLengths;
            byte[] distanceSection = this.distLengths;
            int literalCount = 286 - 1;
            // Trailing unused literal/length lengths are dropped, keeping at least 30. Code 256 is
            // always counted, so as long as it gets a length the count stays at 257 or more, which
            // the 5-bit field literalCount - 257 needs.
            while (literalSection[literalCount] == 0 && literalCount > 29) {
                --literalCount;
            }
            ++literalCount;
            int distanceCount = 30 - 1;
            // At least one distance length is always sent.
            while (distanceSection[distanceCount] == 0 && distanceCount > 0) {
                --distanceCount;
            }
            ++distanceCount;
            byte[] combinedCodes = new byte[literalCount + distanceCount];
            // Copy the used literal and distance code lengths into the combined table
            int writePosition = 0;
            for (int i = 0; i < literalCount; ++i) {
                combinedCodes[writePosition++] = literalSection[i];
            }
            for (int k = 0; k < distanceCount; ++k) {
                combinedCodes[writePosition++] = distanceSection[k];
            }
            // Order in which the code length code lengths are transmitted
            int[] treeOrder = new int[]{
                    16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
            };
            // Each packed run takes three slots: a length, a repeat symbol 16, 17 or 18, and its
            // extra value. levelLengths counts how often each of the 19 code-length symbols
            // occurs, not counting extra values.
            byte[] treeLengths = new byte[literalCount + distanceCount];
            int treePos = 0;
            int[] levelLengths = new int[19];
            for (int j = 0; j < combinedCodes.length; ++j) {
                int runLength;
                // Only runs of at least four equal lengths are packed, as one plain length
                // followed by a repeat of the rest.
                if (j + 3 < combinedCodes.length && combinedCodes[j] == combinedCodes[j + 1]
                        && combinedCodes[j] == combinedCodes[j + 2] && combinedCodes[j] == combinedCodes[j + 3]) {
                    if (combinedCodes[j] == 0) {
                        treeLengths[treePos] = 0;
                        // A zero run of up to 139 becomes a plain 0 plus a repeat of runLength -
                        // 1. Code 17 covers 3 to 10 repeats with extra runLength - 4; code 18
                        // covers 11 to 138 with extra runLength - 12. E.g. 7 zeros give 0, 17, 3.
                        runLength = 4;
                        while (j + runLength < combinedCodes.length && combinedCodes[j] == combinedCodes[j + runLength]) {
                            if (runLength >= 139) {
                                break;
                            }
                            ++runLength;
                        }
                        if (runLength < 12) {
                            treeLengths[treePos + 1] = 17;
                            treeLengths[treePos + 2] = (byte)(runLength - 3 - 1);
                        } else {
                            treeLengths[treePos + 1] = 18;
                            treeLengths[treePos + 2] = (byte)(runLength - 11 - 1);
                        }
                        // Skips over the run; the loop increment then moves past its last entry.
                        j += runLength - 1;
                    } else {
                        treeLengths[treePos] = combinedCodes[j];
                        treeLengths[treePos + 1] = 16;
                        // A nonzero run takes 4 to 7 entries: the length, then 16 repeating it
                        // runLength - 1 times (3 to 6), with extra runLength - 4. E.g. five 8s
                        // give 8, 16, 1.
                        runLength = 4;
                        while (j + runLength < combinedCodes.length && combinedCodes[j] == combinedCodes[j + runLength]) {
                            if (runLength >= 7) {
                                break;
                            }
                            ++runLength;
                        }
                        treeLengths[treePos + 2] = (byte)(runLength - 4);
                        j += runLength - 1;
                    }
                    ++levelLengths[treeLengths[treePos]];
                    ++levelLengths[treeLengths[treePos + 1]];
                    // These two slots plus the shared increment make three.
                    treePos += 2;
                } else {
                    treeLengths[treePos] = combinedCodes[j];
                    ++levelLengths[treeLengths[treePos]];
                }
                ++treePos;
            }
            byte[] finalBitLengths = new byte[19];
            int[] treeCodes = new int[19];
            // Code-length codes are limited to 7 bits because each length is sent in a 3-bit
            // field.
            DeflateTables.buildLengths(levelLengths, finalBitLengths, 7);
            DeflateTables.buildCodes(treeCodes, finalBitLengths);
            DeflateTables.reverseBits(treeCodes, finalBitLengths);
            // Encode the bit lengths using the code length tree
            this.writeBits(literalCount - 257, (byte)5);
            this.writeBits(distanceCount - 1, (byte)5);
            int extraBits = 19 - 1;
            // Trailing zero lengths in transmission order are trimmed, and the 4-bit field holds
            // the remaining count minus 4.
            while (finalBitLengths[treeOrder[extraBits]] == 0 && extraBits > 0) {
                --extraBits;
            }
            ++extraBits;
            this.writeBits(extraBits - 4, (byte)4);
            for (int i = 0; i < extraBits; ++i) {
                this.writeBits(finalBitLengths[treeOrder[i]], (byte)3);
            }
            // Each symbol is written with its code. For 16, 17 or 18, the next slot is the extra
            // value, written in 2, 3 or 7 bits and then skipped by ++l.
            for (int l = 0; l < treePos; ++l) {
                this.writeBits(treeCodes[treeLengths[l]], finalBitLengths[treeLengths[l]]);
                if (treeLengths[l] > 15) {
                    switch (treeLengths[l]) {
                        case 16: {
                            this.writeBits(treeLengths[l + 1], (byte)2);
                            break;
                        }
                        case 17: {
                            this.writeBits(treeLengths[l + 1], (byte)3);
                            break;
                        }
                        default: {
                            this.writeBits(treeLengths[l + 1], (byte)7);
                        }
                    }
                    ++l;
                }
            }
            // Fresh counts start for the next block.
            this.litFreq = null;
            this.distFreq = null;
            this.litFreq = new int[286];
            this.distFreq = new int[30];
        }
    }

    /**
     * Writes the buffered compressed data to the output stream.
     * Handles the marker byte protocol (0xFF followed by code) of the buffered mode.
     * @throws IOException if write fails
     */
    void flushBlock() throws IOException {
        // The header and tables must come before the data, and they are built from the frequencies
        // counted while outBuf filled. writeTrees also resets those counts.
        this.writeTrees();  // Always write tree first for the block

        for (int i = 0; i < this.outPos; ++i) {
            int b = this.outBuf[i];
            if (b < 0) {
                b += 256;  // Convert signed to unsigned byte
            }

            if (b != 255) {
                // Regular literal code
                this.writeBits(this.litCodes[b], this.litLengths[b]);
            } else if (b == 255) {
                // Marker byte; check if escaped
                ++i;
                // A 0 after 255 is an escaped literal 255. A positive byte starts a 7-byte match
                // record laid out by compress. compress never writes a negative byte here.
                if (this.outBuf[i] == 0) {
                    // Escaped 0xFF; write as literal
                    this.writeBits(this.litCodes[255], this.litLengths[255]);
                } else if (this.outBuf[i] > 0) {
                    // Match marker: length symbol code
                    int litCode = 255 + this.outBuf[i];
                    ++i;
                    byte extraBits = this.outBuf[i];
                    ++i;
                    byte distCode = this.outBuf[i];
                    ++i;
                    // Reconstruct distance extra bits from 3 bytes (little-endian)
                    int distExtraBits = (this.outBuf[i] + 256 & 255)
                            | ((this.outBuf[i + 1] + 256 & 255) << 8)
                            | ((this.outBuf[i + 2] + 256 & 255) << 16);
                    // After this step, i is one past the record; e.g. a record starting at 10
                    // spans 10 to 16 and leaves i at 17.
                    i += 3;
                    // Write length symbol and its extra bits, then distance and its extra bits
                    this.writeBits(this.litCodes[litCode], this.litLengths[litCode]);
                    this.writeBits(extraBits, (byte)DeflateTables.LENGTH_CODES[(litCode - 257) * 2]);
                    this.writeBits(this.distCodes[distCode], this.distLengths[distCode]);
                    this.writeBits(distExtraBits, (byte)DeflateTables.DISTANCE_CODES[distCode << 1]);
                    --i;  // Balance the ++ in the for loop
                } else {
                    // Invalid marker
                    throw new IOException("illegal code decoded");
                }
            }
        }

        // Only the position is reset; the next block overwrites outBuf from the start.
        this.outPos = 0;
    }

    /**
     * Writes bits of a symbol code to the bit collector, may flush completed bytes to the output stream.
     * Handles byte alignment and flushing when bytes are complete.
     * @param code the Huffman code value to output
     * @param bitLen how many bits to use
     */
    void writeBits(int code, byte bitLen) {
        int bitBuffer = this.bitState[0];
        int usedBits = this.bitState[1];
        // Bits are packed low first: the code is placed above the usedBits bits already held,
        // after clearing that field. code must fit in bitLen bits, since higher bits are ORed in
        // unmasked. E.g. holding 0b101 in 3 bits, writing 0b11 in 2 bits gives 0b11101 with 5 bits
        // used.
        int mask = ((1 << bitLen) - 1) << usedBits;
        bitBuffer = (bitBuffer & ~mask) | (code << usedBits);
        usedBits += bitLen;
        // Whole bytes go to the sink lowest first, leaving fewer than 8 bits. E.g. 7 held bits
        // plus a 3-bit code send one byte and keep 2 bits.
        while (usedBits >= 8) {
            sink.writeRaw(bitBuffer & 255);
            bitBuffer >>>= 8;
            usedBits -= 8;
        }
        // Leftover bits stay in bitState for the next call; nothing here writes them out.
        this.bitState[0] = bitBuffer;
        this.bitState[1] = usedBits;
    }
}
