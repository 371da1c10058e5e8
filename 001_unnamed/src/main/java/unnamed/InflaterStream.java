package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a gzip stream (RFC 1952) and hands out the inflated bytes (deflate, RFC 1951): stored,
 * fixed and dynamic Huffman blocks. The trailer's CRC-32 and length are checked at the end.
 * The counterpart of GzipStreamWriter on the reply path.
 */
public final class InflaterStream extends InputStream
{
    private static final int WINDOW_SIZE = 32768;
    private static final int WINDOW_MASK = WINDOW_SIZE - 1;

    // order of the code length code lengths in a dynamic block header
    private static final int[] CLEN_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    private static short[] fixedLitCounts;
    private static short[] fixedLitSymbols;
    private static short[] fixedDistCounts;
    private static short[] fixedDistSymbols;

    private InputStream in;
    private final byte[] inBuf = new byte[1024];
    private int inPos;
    private int inLen;

    private int bitBuf;
    private int bitCnt;

    private final byte[] window = new byte[WINDOW_SIZE];
    private int windowPos;

    // state of the block being read
    private boolean headerRead;
    private boolean lastBlock;
    private boolean inBlock;
    private boolean done;
    private int storedLeft;
    private int copyLeft;
    private int copyDist;
    private short[] litCounts;
    private short[] litSymbols;
    private short[] distCounts;
    private short[] distSymbols;

    private final Crc32 crc = new Crc32();
    private int totalOut;

    // buffer of read(): the reply is read byte by byte, so it is not made anew for each byte
    private final byte[] one = new byte[1];

    public InflaterStream(InputStream in)
    {
        this.in = in;
    }

    public final int read() throws IOException
    {
        int n;
        while ((n = read(one, 0, 1)) == 0) {
        }
        return n == -1 ? -1 : one[0] & 0xff;
    }

    public final int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    public final int read(byte[] b, int off, int len) throws IOException
    {
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        if (!headerRead) {
            readGzipHeader();
            headerRead = true;
        }
        int n = 0;
        while (n < len) {
            byte value;
            if (copyLeft > 0) {
                value = window[(windowPos - copyDist) & WINDOW_MASK];
                copyLeft--;
            } else if (storedLeft > 0) {
                value = (byte)nextByte();
                storedLeft--;
            } else if (inBlock) {
                int symbol = decode(litCounts, litSymbols);
                if (symbol < 256) {
                    value = (byte)symbol;
                } else if (symbol == 256) {
                    inBlock = false;
                    continue;
                } else {
                    symbol -= 257;
                    if (symbol >= 29) {
                        throw new IOException("bad length code");
                    }
                    copyLeft = DeflateTables.LENGTH_CODES[2 * symbol + 1]
                            + bits(DeflateTables.LENGTH_CODES[2 * symbol]);
                    symbol = decode(distCounts, distSymbols);
                    if (symbol >= 30) {
                        throw new IOException("bad distance code");
                    }
                    copyDist = DeflateTables.DISTANCE_CODES[2 * symbol + 1]
                            + bits(DeflateTables.DISTANCE_CODES[2 * symbol]);
                    if (copyDist > totalOut + n) {
                        throw new IOException("distance too far back");
                    }
                    continue;
                }
            } else if (done) {
                break;
            } else if (lastBlock) {
                if (n > 0) {
                    // the trailer is checked once the bytes handed out so far are summed up
                    break;
                }
                readTrailer();
                done = true;
                break;
            } else {
                readBlockHeader();
                continue;
            }
            window[windowPos] = value;
            windowPos = (windowPos + 1) & WINDOW_MASK;
            b[off + n++] = value;
        }
        if (n > 0) {
            crc.updateRange(b, off, n);
            totalOut += n;
            return n;
        }
        return done && len > 0 ? -1 : 0;
    }

    public final int available() throws IOException
    {
        return done ? 0 : copyLeft + storedLeft;
    }

    public final void close() throws IOException
    {
        in.close();
    }

    private int nextByte() throws IOException
    {
        if (inPos == inLen) {
            inLen = in.read(inBuf, 0, inBuf.length);
            inPos = 0;
            if (inLen <= 0) {
                inLen = 0;
                throw new IOException("unexpected end of gzip stream");
            }
        }
        return inBuf[inPos++] & 0xff;
    }

    private int bits(int need) throws IOException
    {
        int value = bitBuf;
        while (bitCnt < need) {
            value |= nextByte() << bitCnt;
            bitCnt += 8;
        }
        bitBuf = value >>> need;
        bitCnt -= need;
        return value & ((1 << need) - 1);
    }

    private void readGzipHeader() throws IOException
    {
        if (nextByte() != 0x1f || nextByte() != 0x8b) {
            throw new IOException("not in gzip format");
        }
        if (nextByte() != 8) {
            throw new IOException("unknown compression method");
        }
        int flags = nextByte();
        // modification time, extra flags, operating system
        for (int i = 0; i < 6; i++) {
            nextByte();
        }
        if ((flags & 4) != 0) {
            int extraLen = nextByte();
            extraLen |= nextByte() << 8;
            while (extraLen-- > 0) {
                nextByte();
            }
        }
        if ((flags & 8) != 0) {
            while (nextByte() != 0) {
            }
        }
        if ((flags & 16) != 0) {
            while (nextByte() != 0) {
            }
        }
        if ((flags & 2) != 0) {
            nextByte();
            nextByte();
        }
    }

    private void readTrailer() throws IOException
    {
        // the trailer starts on a byte boundary
        bitBuf = 0;
        bitCnt = 0;
        int expectedCrc = readIntLE();
        int expectedSize = readIntLE();
        if (expectedCrc != crc.getValue() || expectedSize != totalOut) {
            throw new IOException("gzip check failed");
        }
    }

    private int readIntLE() throws IOException
    {
        int value = nextByte();
        value |= nextByte() << 8;
        value |= nextByte() << 16;
        value |= nextByte() << 24;
        return value;
    }

    private void readBlockHeader() throws IOException
    {
        lastBlock = bits(1) == 1;
        int type = bits(2);
        switch (type) {
            case 0: {
                bitBuf = 0;
                bitCnt = 0;
                int length = nextByte();
                length |= nextByte() << 8;
                int complement = nextByte();
                complement |= nextByte() << 8;
                if (length != (~complement & 0xffff)) {
                    throw new IOException("bad stored block length");
                }
                storedLeft = length;
                break;
            }
            case 1:
                if (fixedLitCounts == null) {
                    buildFixedTables();
                }
                litCounts = fixedLitCounts;
                litSymbols = fixedLitSymbols;
                distCounts = fixedDistCounts;
                distSymbols = fixedDistSymbols;
                inBlock = true;
                break;
            case 2:
                readDynamicTables();
                inBlock = true;
                break;
            default:
                throw new IOException("bad block type");
        }
    }

    private static synchronized void buildFixedTables()
    {
        if (fixedLitCounts != null) {
            return;
        }
        byte[] lengths = new byte[288];
        int i = 0;
        for (; i < 144; i++) {
            lengths[i] = 8;
        }
        for (; i < 256; i++) {
            lengths[i] = 9;
        }
        for (; i < 280; i++) {
            lengths[i] = 7;
        }
        for (; i < 288; i++) {
            lengths[i] = 8;
        }
        short[] counts = new short[16];
        short[] symbols = new short[288];
        build(lengths, 288, counts, symbols);
        short[] dCounts = new short[16];
        short[] dSymbols = new short[30];
        byte[] dLengths = new byte[30];
        for (i = 0; i < 30; i++) {
            dLengths[i] = 5;
        }
        build(dLengths, 30, dCounts, dSymbols);
        fixedLitSymbols = symbols;
        fixedDistCounts = dCounts;
        fixedDistSymbols = dSymbols;
        fixedLitCounts = counts;
    }

    private void readDynamicTables() throws IOException
    {
        int litCount = bits(5) + 257;
        int distCount = bits(5) + 1;
        int clenCount = bits(4) + 4;
        if (litCount > 286 || distCount > 30) {
            throw new IOException("bad dynamic block counts");
        }
        byte[] lengths = new byte[320];
        for (int i = 0; i < clenCount; i++) {
            lengths[CLEN_ORDER[i]] = (byte)bits(3);
        }
        short[] clenCounts = new short[16];
        short[] clenSymbols = new short[19];
        if (build(lengths, 19, clenCounts, clenSymbols) != 0) {
            throw new IOException("incomplete code length code");
        }
        for (int i = 0; i < 19; i++) {
            lengths[i] = 0;
        }
        int index = 0;
        while (index < litCount + distCount) {
            int symbol = decode(clenCounts, clenSymbols);
            if (symbol < 16) {
                lengths[index++] = (byte)symbol;
            } else {
                int value = 0;
                int repeat;
                if (symbol == 16) {
                    if (index == 0) {
                        throw new IOException("repeat with no first length");
                    }
                    value = lengths[index - 1];
                    repeat = 3 + bits(2);
                } else if (symbol == 17) {
                    repeat = 3 + bits(3);
                } else {
                    repeat = 11 + bits(7);
                }
                if (index + repeat > litCount + distCount) {
                    throw new IOException("too many lengths");
                }
                while (repeat-- > 0) {
                    lengths[index++] = (byte)value;
                }
            }
        }
        if (lengths[256] == 0) {
            throw new IOException("no end-of-block code");
        }
        litCounts = new short[16];
        litSymbols = new short[litCount];
        build(lengths, litCount, litCounts, litSymbols);
        byte[] distLengths = new byte[distCount];
        System.arraycopy(lengths, litCount, distLengths, 0, distCount);
        distCounts = new short[16];
        distSymbols = new short[distCount];
        build(distLengths, distCount, distCounts, distSymbols);
    }

    /**
     * Builds the canonical Huffman decoding tables for the given code lengths: the number of codes
     * of each length and the symbols ordered by code. Returns 0 for a complete code, a positive
     * number for an incomplete one and a negative one for an over-subscribed one.
     */
    private static int build(byte[] lengths, int n, short[] counts, short[] symbols)
    {
        for (int len = 0; len < 16; len++) {
            counts[len] = 0;
        }
        for (int symbol = 0; symbol < n; symbol++) {
            counts[lengths[symbol]]++;
        }
        if (counts[0] == n) {
            return 0;
        }
        int left = 1;
        for (int len = 1; len < 16; len++) {
            left <<= 1;
            left -= counts[len];
            if (left < 0) {
                return left;
            }
        }
        short[] offsets = new short[16];
        for (int len = 1; len < 15; len++) {
            offsets[len + 1] = (short)(offsets[len] + counts[len]);
        }
        for (int symbol = 0; symbol < n; symbol++) {
            if (lengths[symbol] != 0) {
                symbols[offsets[lengths[symbol]]++] = (short)symbol;
            }
        }
        return left;
    }

    private int decode(short[] counts, short[] symbols) throws IOException
    {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int count = counts[len];
            if (code - count < first) {
                return symbols[index + (code - first)];
            }
            index += count;
            first += count;
            first <<= 1;
            code <<= 1;
        }
        throw new IOException("bad Huffman code");
    }
}
