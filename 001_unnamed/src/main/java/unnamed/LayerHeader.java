/*
 * Packs a layer header's fields into a bit buffer and turns the bits into a compact string. The
 * string starts with 'G' for kind 1 or 'T' otherwise, then holds one alphabet character per 6
 * bits, with trailing '+' characters trimmed. The result is cached in encoded: setParams empties
 * it so that getEncoded or encode rebuild it lazily, while encodeWith always rebuilds it with a
 * new mode and kind. copy duplicates the raw fields into a fresh header.
 */
package unnamed;

public final class LayerHeader
{
    /**
     * Maps each 6-bit group 0..63 to one character; group 0 maps to '+'.
     */
    private static String alphabet;
    private int kind;
    private int mode;
    private int routeType;
    private int segments;
    private int dx;
    private int dy;
    private int extra;
    private int index;
    private boolean reversed;
    /**
     * Cached output of writeEncoded; an empty string means it has not been computed yet.
     */
    private String encoded;
    private boolean valid;
    private String label;
    private HexRange routeId;
    
    static {
        LayerHeader.alphabet = "+-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    }
    
    public LayerHeader() {
        this("", "");
    }
    
    public LayerHeader(final String encoded, final String label) {
        this.mode = 0;
        this.routeType = 0;
        this.valid = false;
        this.encoded = encoded;
        this.label = label;
    }
    
    /**
     * Empties the cached string and clears valid, so the next getEncoded or encode rebuilds the
     * string from these values.
     */
    public final void setParams(final int extra, final boolean reversed, final int routeType, final int kind, final int mode, final int index, final int dx, final int dy, final int segments, final HexRange routeId, final String label) {
        this.encoded = "";
        this.extra = extra;
        this.reversed = reversed;
        this.routeType = routeType;
        this.kind = kind;
        this.mode = mode;
        this.index = index;
        this.dx = dx;
        this.dy = dy;
        this.segments = segments;
        this.routeId = routeId;
        this.label = label;
        this.valid = false;
    }
    
    public final void setParamsFull(final int n, final boolean b, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final HexRange hexRange, final String s, final boolean b2) {
        this.setParams(n, b, n2, n3, n4, n5, n6, n7, n8, hexRange, s);
        this.valid = b2;
    }
    
    public final String getLabel() {
        return this.label;
    }
    
    public final void setLabel(final String label) {
        this.label = label;
    }
    
    public final boolean isValid() {
        return this.valid;
    }
    
    public final String getEncoded() {
        if (this.encoded.length() == 0) {
            this.writeEncoded(new BitBuffer(64));
        }
        return this.encoded;
    }
    
    public final String encode(final BitBuffer bitBuffer) {
        if (this.encoded.equals("")) {
            this.writeEncoded(bitBuffer);
        }
        return this.encoded;
    }
    
    /**
     * Unlike encode, this always re-encodes, and it leaves mode and kind changed afterwards.
     */
    public final String encodeWith(final BitBuffer bitBuffer, final int mode, final int kind) {
        this.mode = mode;
        this.kind = kind;
        this.writeEncoded(bitBuffer);
        return this.encoded;
    }
    
    private void writeEncoded(final BitBuffer bitBuffer) {
        bitBuffer.writeBits(this.mode & 0xF, 4);
        bitBuffer.writeBits(this.segments, 4);
        // With no segments the width stays at 15 and is not written, so dx and dy then take 15
        // bits each through the split branch below.
        int max = 15;
        if (this.segments > 0) {
            max = Math.max(MathUtil.bitLength(this.dx), MathUtil.bitLength(this.dy));
            bitBuffer.writeBits(max, 4);
        }
        // Wide values are split: first the low bytes of dx and dy, then their remaining high bits
        // in max - 8 bits each. A width of 12 writes 8, 8, 4 and 4 bits.
        if (max > 8) {
            bitBuffer.writeBits(this.dx & 0xFF, 8);
            bitBuffer.writeBits(this.dy & 0xFF, 8);
            bitBuffer.writeBits(this.dx >> 8, max - 8);
            bitBuffer.writeBits(this.dy >> 8, max - 8);
        }
        else {
            bitBuffer.writeBits(this.dx, max);
            bitBuffer.writeBits(this.dy, max);
        }
        bitBuffer.writeBits(this.routeType, 4);
        bitBuffer.writeBits(this.extra & 0xF, 4);
        if (this.kind != 1) {
            bitBuffer.writeBits(this.index & 0x7, 3);
            bitBuffer.writeBits(this.index >> 3, 3);
        }
        // A 2-bit flag marks indexes of 64 or more, which then add index >> 6 in 7 bits. Index 100
        // writes flag 1 followed by 1. The flag is written for every kind.
        int n = 0;
        if (this.index >= 64) {
            n = 1;
        }
        bitBuffer.writeBits(n, 2);
        if (n == 1) {
            bitBuffer.writeBits(this.index >> 6, 7);
        }
        // Bit 4 of mode goes here; the low four bits went first.
        bitBuffer.writeBits(this.mode >> 4, 1);
        // The flag is inverted: reversed writes 0 and not reversed writes 1.
        if (this.reversed) {
            bitBuffer.writeBit(false);
        }
        else {
            bitBuffer.writeBit(true);
        }
        if (this.routeType == 1) {
            // Without a routeId the two 32-bit id fields are left out and only a message is
            // printed.
            if (this.routeId == null) {
                System.out.println("No routeID in route layer params");
            }
            else {
                bitBuffer.writeBits(this.routeId.start, 32);
                bitBuffer.writeBits(this.routeId.end, 32);
            }
        }
        // number of bits written so far
        int n2 = 0;
        // The mask marks the next bit within the current byte: 128 adds 0 to the byte count times
        // 8, 64 adds 1, and so on down to 1, which adds 7. Byte 6 with mask 4 gives 53 bits.
        switch (bitBuffer.bitMask) {
            case 128: {
                n2 = bitBuffer.bytePosition << 3;
                break;
            }
            case 64: {
                n2 = (bitBuffer.bytePosition << 3) + 1;
                break;
            }
            case 32: {
                n2 = (bitBuffer.bytePosition << 3) + 2;
                break;
            }
            case 16: {
                n2 = (bitBuffer.bytePosition << 3) + 3;
                break;
            }
            case 8: {
                n2 = (bitBuffer.bytePosition << 3) + 4;
                break;
            }
            case 4: {
                n2 = (bitBuffer.bytePosition << 3) + 5;
                break;
            }
            case 2: {
                n2 = (bitBuffer.bytePosition << 3) + 6;
                break;
            }
            case 1: {
                n2 = (bitBuffer.bytePosition << 3) + 7;
                break;
            }
            default: {
                n2 = bitBuffer.bytePosition << 3;
                break;
            }
        }
        // Rounds up to whole 6-bit groups. Kind 1 with no segments, route type 0 and an index
        // below 64 writes 8+30+8+2+1+1 = 50 bits, which gives 9 characters after the prefix.
        final int n3 = (n2 + 5) / 6;
        final StringBuffer sb = new StringBuffer(n3 + 1);
        if (this.kind == 1) {
            sb.append('G');
        }
        else {
            sb.append('T');
        }
        // Reads back from the start, so the string covers everything in the buffer, not only the
        // bits from this call.
        bitBuffer.resetReader();
        for (int i = 0; i < n3; ++i) {
            final int bits = bitBuffer.readBits(6);
            sb.append(LayerHeader.alphabet.charAt(bits & 0xFF));
        }
        // The 'G' or 'T' prefix is never '+', so the trimming stops there and the string is never
        // empty.
        for (int j = sb.length() - 1; sb.charAt(j) == '+'; --j) {
            sb.deleteCharAt(j);
        }
        this.encoded = sb.toString();
    }
    
    public final int getKind() {
        return this.kind;
    }
    
    public final int getMode() {
        return this.mode;
    }
    
    public final int getRouteType() {
        return this.routeType;
    }
    
    public final int getSegments() {
        return this.segments;
    }
    
    public final int getDx() {
        return this.dx;
    }
    
    public final int getDy() {
        return this.dy;
    }
    
    public final int getIndex() {
        return this.index;
    }
    
    public final void setIndex(final int index) {
        this.index = index;
    }
    
    /**
     * setParams leaves valid false and the cached string empty, so the copy re-encodes on first
     * use and reports isValid false even when the source is valid.
     */
    public final LayerHeader copy() {
        final LayerHeader layerHeader = new LayerHeader();
        layerHeader.setParams(this.extra, this.reversed, this.routeType, this.kind, this.mode, this.index, this.dx, this.dy, this.segments, this.routeId, this.label);
        return layerHeader;
    }
}
