/*
 * Helpers for DEFLATE-style Huffman coding: paired lookup tables with a range search, canonical
 * code assignment from code lengths, bit reversal of codes, the fixed literal and distance tables,
 * and a builder that turns symbol weights into code lengths capped at a maximum. Lengths from
 * buildLengths feed buildCodes, whose codes reverseBits can then flip within their lengths;
 * buildFixedTables sets its codes directly and reverses them the same way.
 */
package unnamed;

final class DeflateTables {
    /**
     * Entries come in pairs; findCode reads only the second of each pair, which rises from pair to
     * pair in both tables.
     */
    static final int[] LENGTH_CODES = {0,3,0,4,0,5,0,6,0,7,0,8,0,9,0,10,1,11,1,13,1,15,1,17,2,19,2,23,2,27,2,31,3,35,3,43,3,51,3,59,4,67,4,83,4,99,4,115,5,131,5,163,5,195,5,227,0,258};
    static final int[] DISTANCE_CODES = {0,1,0,2,0,3,0,4,1,5,1,7,2,9,2,13,3,17,3,25,4,33,4,49,5,65,5,97,6,129,6,193,7,257,7,385,8,513,8,769,9,1025,9,1537,10,2049,10,3073,11,4097,11,6145,12,8193,12,12289,13,16385,13,24577};

    /**
     * Returns the last pair whose second entry is not above value. Example in LENGTH_CODES with
     * value 12: thresholds 3 up to 11 pass, 13 stops the loop at index 9, so 8 is returned. A
     * value below the first threshold returns -1.
     */
    static final int findCode(int[] codes, int value) {
        int index;
        for (index = 0; index < codes.length >> 1 && value >= codes[(index << 1) + 1]; index++) {
        }
        return index - 1;
    }

    /**
     * Assigns canonical codes: codes of each length are consecutive, and shorter lengths take
     * smaller prefixes. Example: lengths {2,1,3,3} give codes {2,0,6,7}. lengths must cover every
     * index of codes; symbols of length 0 keep their previous code.
     */
    static final void buildCodes(int[] codes, byte[] lengths) {
        int max = 0;
        for (int n = 0; n < lengths.length; n++) {
            byte b;
            max = max > (b = lengths[n]) ? max : (int) b;
        }
        max++;
        short[] counts = new short[max];
        for (int n = 0; n < lengths.length; n++) {
            counts[lengths[n]]++;
        }
        int code = 0;
        int[] nextCode = new int[max];
        // Zero-length symbols were counted above but must not push the codes of length 1 upward.
        counts[0] = 0;
        for (int bits = 1; bits < max; bits++) {
            nextCode[bits] = code = (code + counts[bits - 1]) << 1;
        }
        for (int n = 0; n < codes.length; n++) {
            byte b;
            if ((b = lengths[n]) != 0) {
                codes[n] = nextCode[b];
                nextCode[b]++;
            }
        }
    }

    /**
     * Flips the low lengths[index] bits of each code. Example: code 6 (110) with length 3 becomes
     * 3 (011); a length of 0 gives 0.
     */
    static final void reverseBits(int[] codes, byte[] lengths) {
        for (int index = 0; index < codes.length; index++) {
            int value = codes[index];
            int reversed = 0;
            for (int bit = 0; bit < lengths[index]; bit++) {
                reversed = (reversed | value >>> bit & 1) << 1;
            }
            codes[index] = reversed >>> 1;
        }
    }

    /**
     * litCodes and litLengths need at least 286 entries. Example before reversal: symbol 144 gets
     * code 400 over 9 bits and symbol 280 gets 192 over 8 bits. Each distance symbol gets its own
     * index as a 5-bit code.
     */
    static final void buildFixedTables(int[] litCodes, byte[] litLengths, int[] distCodes, byte[] distLengths) {
        for (int symbol = 0; symbol <= 143; symbol ++) {
            litCodes[symbol] = symbol + 48;
            litLengths[symbol] = 8;
        }
        for (int symbol = 144; symbol <= 255; symbol++) {
            litCodes[symbol] = symbol + 400 - 144;
            litLengths[symbol] = 9;
        }
        for (int symbol = 256; symbol <= 279; symbol++) {
            litCodes[symbol] = symbol - 256;
            litLengths[symbol] = 7;
        }
        for (int symbol = 280; symbol < 286; symbol++) {
            litCodes[symbol] = symbol + 192 - 280;
            litLengths[symbol] = 8;
        }
        reverseBits(litCodes, litLengths);
        for (int symbol = 0; symbol < distCodes.length; symbol++) {
            distCodes[symbol] = symbol;
            distLengths[symbol] = 5;
        }
        reverseBits(distCodes, distLengths);
    }

    /**
     * Expects lengths to start at zero and weights to hold at least two entries; the short index
     * limits it to 32767 symbols.
     */
    static final void buildLengths(int[] weights, byte[] lengths, int maxLength) {
        int[] nodeWeight = new int[weights.length];
        int[] nodeGroup = new int[weights.length];
        for (short s = 0; s < weights.length; s++) {
            if (weights[s] != 0) {
                nodeWeight[s] = weights[s];
            } else {
                // A zero weight is treated as infinite, so such symbols never merge and keep
                // length 0.
                nodeWeight[s] = Integer.MAX_VALUE;
            }
            nodeGroup[s] = s;
        }
        // Repeatedly merges the two lightest groups. Example: weights {1,1,2} merge symbols 0 and
        // 1 into weight 2, then that group with symbol 2, giving lengths {2,2,1}.
        while (true) {
            int min1;
            int min2;
            if (nodeWeight[0] < nodeWeight[1]) {
                min1 = 0;
                min2 = 1;
            } else {
                min1 = 1;
                min2 = 0;
            }
            for (int k = 2; k < weights.length; k++) {
                if (nodeWeight[k] < nodeWeight[min1]) {
                    min2 = min1;
                    min1 = k;
                } else if (nodeWeight[k] < nodeWeight[min2]) {
                    min2 = k;
                }
            }
            // Stops once fewer than two finite nodes remain, that is when every weighted symbol
            // sits in one group.
            if (nodeWeight[min2] == Integer.MAX_VALUE) {
                break;
            }
            // The pair merges into min1's node; every member of both groups gains one bit of code
            // length.
            nodeWeight[min1] += nodeWeight[min2];
            int group = nodeGroup[min2];
            nodeWeight[min2] = Integer.MAX_VALUE;
            for (int node = 0; node < weights.length; node++) {
                if (nodeGroup[node] == group) {
                    nodeGroup[node] = nodeGroup[min1];
                    lengths[node]++;
                } else if (nodeGroup[node] == nodeGroup[min1]) {
                    lengths[node]++;
                }
            }
        }
        int count = 0;
        for (int n = 0; n < lengths.length; n++) {
            if (lengths[n] > maxLength) {
                count++;
            }
        }
        // Each pass lengthens the longest code still under the cap by one, gives that new length
        // to the longest overflowing symbol, and shortens an overflowing symbol of equal length by
        // one; remaining counts the overflowing symbols still to place.
        if (count != 0) {
            short[] overflow = new short[count];
            int remaining = 0;
            for (short s = 0; s < lengths.length; s++) {
                if (lengths[s] > maxLength) {
                    overflow[remaining++] = s;
                }
            }
            int deepest = 0;
            for (int node = 0; node < lengths.length; node++) {
                if (lengths[node] != 0 && lengths[deepest] > lengths[node]) {
                    deepest = node;
                }
            }
            while (remaining != 0) {
                int candidate = deepest;
                for (int k = 0; k < lengths.length; k++) {
                    if (lengths[k] < maxLength && lengths[candidate] < lengths[k]) {
                        candidate = k;
                    }
                }
                short longest = 0;
                short other = 0;
                for (int k = 0; k < overflow.length; k++) {
                    if (lengths[overflow[k]] > lengths[longest]) {
                        longest = overflow[k];
                    } else if (lengths[overflow[k]] == lengths[longest]) {
                        other = overflow[k];
                    }
                }
                lengths[candidate]++;
                lengths[longest] = lengths[candidate];
                lengths[other]--;
                remaining--;
                if (lengths[other] == maxLength) {
                    remaining--;
                }
            }
        }
    }
}
