package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a compressed reply block: DEFLATE data (RFC 1951), with or without the two-byte zlib
 * header. CLDC has no java.util.zip, so the block is inflated here, whole, on the first read.
 */
public final class DecompressingInputStream extends InputStream {

    /** base lengths of length codes 257..285 */
    private static final short[] LENGTH_BASE = {
        3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
        35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
    private static final byte[] LENGTH_EXTRA = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
        3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
    /** base distances of distance codes 0..29 */
    private static final int[] DIST_BASE = {
        1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
        257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    private static final byte[] DIST_EXTRA = {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
        7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
    /** order of the code length code lengths in a dynamic block header */
    private static final byte[] CLEN_ORDER = {
        16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

    private InputStream source;

    private byte[] in;
    private int inPos;
    private int bitBuf;
    private int bitCount;

    private byte[] out;
    private int outLen;
    private int readPos;

    public DecompressingInputStream(InputStream source) {
        this.source = source;
    }

    public int read() throws IOException {
        inflateAll();
        if (readPos >= outLen) {
            return -1;
        }
        return out[readPos++] & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        inflateAll();
        if (len == 0) {
            return 0;
        }
        if (readPos >= outLen) {
            return -1;
        }
        int n = outLen - readPos;
        if (n > len) {
            n = len;
        }
        System.arraycopy(out, readPos, b, off, n);
        readPos += n;
        return n;
    }

    public int available() throws IOException {
        inflateAll();
        return outLen - readPos;
    }

    public void close() throws IOException {
        source.close();
        out = null;
        outLen = 0;
        readPos = 0;
    }

    private void inflateAll() throws IOException {
        if (out != null) {
            return;
        }
        // the whole compressed block
        byte[] buf = new byte[1024];
        int len = 0;
        int r;
        while ((r = source.read(buf, len, buf.length - len)) > 0) {
            len += r;
            if (len == buf.length) {
                byte[] bigger = new byte[buf.length * 2];
                System.arraycopy(buf, 0, bigger, 0, len);
                buf = bigger;
            }
        }
        in = buf;
        inPos = 0;
        out = new byte[len * 4 + 64];
        outLen = 0;

        // zlib header: compression method 8 and a header checksum divisible by 31
        if (len >= 2 && (in[0] & 0x0F) == 8 && (((in[0] & 0xFF) << 8) | (in[1] & 0xFF)) % 31 == 0) {
            inPos = 2;
        }

        boolean last;
        do {
            last = bits(1) == 1;
            int type = bits(2);
            if (type == 0) {
                stored(len);
            } else if (type == 1) {
                codes(fixedLitLen(), fixedDist());
            } else if (type == 2) {
                dynamic();
            } else {
                throw new IOException("invalid block type");
            }
        } while (!last);
        in = null;
    }

    private int bits(int need) throws IOException {
        while (bitCount < need) {
            if (inPos >= in.length) {
                throw new IOException("unexpected end of compressed data");
            }
            bitBuf |= (in[inPos++] & 0xFF) << bitCount;
            bitCount += 8;
        }
        int val = bitBuf & ((1 << need) - 1);
        bitBuf >>>= need;
        bitCount -= need;
        return val;
    }

    private void stored(int len) throws IOException {
        bitBuf = 0;
        bitCount = 0;
        if (inPos + 4 > len) {
            throw new IOException("unexpected end of compressed data");
        }
        int n = (in[inPos] & 0xFF) | ((in[inPos + 1] & 0xFF) << 8);
        int check = (in[inPos + 2] & 0xFF) | ((in[inPos + 3] & 0xFF) << 8);
        inPos += 4;
        if (n != (~check & 0xFFFF)) {
            throw new IOException("invalid stored block length");
        }
        if (inPos + n > len) {
            throw new IOException("unexpected end of compressed data");
        }
        ensure(n);
        System.arraycopy(in, inPos, out, outLen, n);
        inPos += n;
        outLen += n;
    }

    private void ensure(int more) {
        if (outLen + more > out.length) {
            int size = out.length * 2;
            if (size < outLen + more) {
                size = outLen + more;
            }
            byte[] bigger = new byte[size];
            System.arraycopy(out, 0, bigger, 0, outLen);
            out = bigger;
        }
    }

    /**
     * Canonical Huffman table: counts per length at [0..15], then the symbols sorted by code.
     */
    private static short[] table(byte[] lengths, int n) throws IOException {
        short[] t = new short[16 + n];
        for (int i = 0; i < n; i++) {
            t[lengths[i]]++;
        }
        t[0] = 0;
        short[] offs = new short[16];
        for (int i = 1; i < 16; i++) {
            offs[i] = (short) (offs[i - 1] + t[i - 1]);
        }
        for (int i = 0; i < n; i++) {
            if (lengths[i] != 0) {
                t[16 + offs[lengths[i]]++] = (short) i;
            }
        }
        return t;
    }

    private int decode(short[] t) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int count = t[len];
            if (code - count < first) {
                return t[16 + index + (code - first)];
            }
            index += count;
            first += count;
            first <<= 1;
            code <<= 1;
        }
        throw new IOException("invalid Huffman code");
    }

    private static short[] fixedLitLen() throws IOException {
        byte[] l = new byte[288];
        int i = 0;
        for (; i < 144; i++) l[i] = 8;
        for (; i < 256; i++) l[i] = 9;
        for (; i < 280; i++) l[i] = 7;
        for (; i < 288; i++) l[i] = 8;
        return table(l, 288);
    }

    private static short[] fixedDist() throws IOException {
        byte[] l = new byte[30];
        for (int i = 0; i < 30; i++) l[i] = 5;
        return table(l, 30);
    }

    private void dynamic() throws IOException {
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        byte[] lengths = new byte[19];
        for (int i = 0; i < ncode; i++) {
            lengths[CLEN_ORDER[i]] = (byte) bits(3);
        }
        short[] clen = table(lengths, 19);
        lengths = new byte[nlen + ndist];
        int i = 0;
        while (i < nlen + ndist) {
            int sym = decode(clen);
            if (sym < 16) {
                lengths[i++] = (byte) sym;
            } else {
                int rep;
                byte val = 0;
                if (sym == 16) {
                    if (i == 0) {
                        throw new IOException("repeat with no first length");
                    }
                    val = lengths[i - 1];
                    rep = 3 + bits(2);
                } else if (sym == 17) {
                    rep = 3 + bits(3);
                } else {
                    rep = 11 + bits(7);
                }
                if (i + rep > nlen + ndist) {
                    throw new IOException("too many lengths");
                }
                while (rep-- > 0) {
                    lengths[i++] = val;
                }
            }
        }
        byte[] lit = new byte[nlen];
        byte[] dist = new byte[ndist];
        System.arraycopy(lengths, 0, lit, 0, nlen);
        System.arraycopy(lengths, nlen, dist, 0, ndist);
        codes(table(lit, nlen), table(dist, ndist));
    }

    private void codes(short[] lit, short[] dist) throws IOException {
        int sym;
        while ((sym = decode(lit)) != 256) {
            if (sym < 256) {
                ensure(1);
                out[outLen++] = (byte) sym;
            } else {
                sym -= 257;
                if (sym >= 29) {
                    throw new IOException("invalid length code");
                }
                int len = LENGTH_BASE[sym] + bits(LENGTH_EXTRA[sym]);
                int dsym = decode(dist);
                if (dsym >= 30) {
                    throw new IOException("invalid distance code");
                }
                int d = DIST_BASE[dsym] + bits(DIST_EXTRA[dsym]);
                if (d > outLen) {
                    throw new IOException("distance too far back");
                }
                ensure(len);
                int from = outLen - d;
                while (len-- > 0) {
                    out[outLen++] = out[from++];
                }
            }
        }
    }
}
