package unnamed;

import java.io.ByteArrayOutputStream;

/*
 * Growable byte output stream whose backing array is shared with its users: record stores are
 * read straight into getBuffer() and the valid length is then set with setCount.
 */
public final class ByteBufferStream extends ByteArrayOutputStream {

    public ByteBufferStream(int size) {
        super(size);
    }

    public final byte[] getBuffer() {
        return this.buf;
    }

    /* Replaces the backing array and empties the stream; null drops the old array. */
    public final void setBuffer(byte[] bytes) {
        this.buf = bytes;
        this.count = 0;
    }

    public final void setCount(int count) {
        if (count < 0 || count > this.buf.length) {
            throw new IllegalArgumentException();
        }
        this.count = count;
    }
}
