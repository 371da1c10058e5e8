package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class GzipStreamWriter extends OutputStream {
    private OutputStream out;

    private HuffmanDeflater deflater;

    private Crc32 crc;

    private int count;

    private boolean closed;

    public GzipStreamWriter(final OutputStream wrapped) {
        this(wrapped, false);
    }

    private GzipStreamWriter(final OutputStream wrapped, final boolean syncFlush) {
        this(wrapped, 1024, 1024, 2048);
    }

    private GzipStreamWriter(final OutputStream out,
                      final int size,
                      final int syncFlush,
                      final int nowrap) {
        super();
        try {
            if (out == null) {
                throw new IllegalArgumentException("OutputStream cannot be null!");
            } else {
                this.out = out;
                this.crc = new Crc32();
                this.deflater = new HuffmanDeflater(this,
                                                1024,
                                                syncFlush,
                                                nowrap);

                final byte[] gzipHeader = {
                        (byte) 31,
                        (byte) 139,
                        (byte) 8,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 255
                };
                this.out.write(gzipHeader);
            }
        } catch (final Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public final void write(final int b) throws IOException {
        ensureOpen();
        final byte b2 = (byte) b;
        final HuffmanDeflater deflater = this.deflater;
        final byte byteCopy = b2;
        final HuffmanDeflater state = deflater;
        if (deflater.inBuf.length == state.inLen) {
            state.compress(false);
        }
        state.inBuf[state.inLen++] = byteCopy;
        crc.update(b2);
        count++;
    }

    public final void write(final byte[] buf, final int off, final int len) throws IOException {
        ensureOpen();
        final HuffmanDeflater deflater = this.deflater;
        final int total = len;
        final int base = off;
        final byte[] src = buf;
        final HuffmanDeflater state = deflater;

        for (int done = 0; done != total; ) {
            if (state.inBuf.length - state.inLen >= total - done) {
                System.arraycopy(src, done + base, state.inBuf, state.inLen, total - done);
                state.inLen = state.inLen + (total - done);
                done = total;
            } else {
                System.arraycopy(src, done + base, state.inBuf, state.inLen, state.inBuf.length - state.inLen);
                done = done + (state.inBuf.length - state.inLen);
                state.inLen = state.inBuf.length;
            }
            state.compress(false);
        }

        crc.updateRange(buf, off, len);
        count = count + len;
    }

    public final void write(final byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    public final void flush() throws IOException {
        ensureOpen();
        this.deflater.compress(false);
    }

    public final void close() throws IOException {
        if (!closed) {
            closed = true;
            try {
                HuffmanDeflater deflater;
                if ((deflater = this.deflater).strategy == 2) {
                    if (deflater.outPos + 8 + (((deflater.inLen - deflater.lastPos)<<3) / 3) > deflater.outBuf.length) {
                        deflater.flushBlock();
                    }
                    deflater.compress(true);
                    deflater.finished = true;
                    deflater.flushBlock();
                } else {
                    deflater.compress(true);
                }

                deflater.writeBits(deflater.litCodes[256], deflater.litLengths[256]);
                if ((deflater.bitState[1] & 7) != 0) {
                    deflater.writeBits(0, (byte) (8 - (deflater.bitState[1] & 7)));
                }
                final int checkSum = crc.getValue();
                writeRaw(checkSum & 0xFF);
                writeRaw(checkSum >>> 8 & 0xFF);
                writeRaw(checkSum >>> 16 & 0xFF);
                writeRaw(checkSum >>> 24);
                writeRaw(count & 0xFF);
                writeRaw(count >>> 8 & 0xFF);
                writeRaw(count >>> 16 & 0xFF);
                writeRaw(count >>> 24);
                this.out.close();
            } finally {
                out = null;
                crc = null;
                this.deflater = null;
            }
        }
    }

    private void ensureOpen() throws IOException {
        if (closed) throw new IOException("GZipOutputStream closed");
    }

    final void writeRaw(final int b) {
        try {
            this.out.write(b);
        } catch (final Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    // rethrows the given exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
