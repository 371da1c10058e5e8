package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class GzipStreamWriter extends OutputStream {
    private OutputStream out;

    private DeflateEncoder deflater;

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
                this.deflater = new DeflateEncoder(this,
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
        final DeflateEncoder deflater = this.deflater;
        final byte byteCopy = b2;
        final DeflateEncoder state = deflater;
        if (deflater.input.length == state.inputPos) {
            state.compress(false);
        }
        state.input[state.inputPos++] = byteCopy;
        crc.update(b2);
        count++;
    }

    public final void write(final byte[] buf, final int off, final int len) throws IOException {
        ensureOpen();
        final DeflateEncoder deflater = this.deflater;
        final int total = len;
        final int base = off;
        final byte[] src = buf;
        final DeflateEncoder state = deflater;

        for (int done = 0; done != total; ) {
            if (state.input.length - state.inputPos >= total - done) {
                System.arraycopy(src, done + base, state.input, state.inputPos, total - done);
                state.inputPos = state.inputPos + (total - done);
                done = total;
            } else {
                System.arraycopy(src, done + base, state.input, state.inputPos, state.input.length - state.inputPos);
                done = done + (state.input.length - state.inputPos);
                state.inputPos = state.input.length;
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
                DeflateEncoder deflater;
                if ((deflater = this.deflater).blockMode == 2) {
                    if (deflater.outputPos + 8 + (((deflater.inputPos - deflater.blockStart)<<3) / 3) > deflater.output.length) {
                        deflater.flushOutput();
                    }
                    deflater.compress(true);
                    deflater.lastBlock = true;
                    deflater.flushOutput();
                } else {
                    deflater.compress(true);
                }

                deflater.writeBits(deflater.literalCodes[256], deflater.literalLengths[256]);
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
