/*
 * Presents an array of input streams as one continuous stream, draining each in order and moving
 * on when the current one reports end of stream. setStreams must run before any read, available or
 * reset call, because those methods index into the array without a null check.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ConcatInputStream extends InputStream {
    private InputStream[] streams;
    private int streamIndex;
    private int bytesRead;

    public final void setStreams(InputStream[] streamArray) {
        this.streams = streamArray;
        this.streamIndex = 0;
        this.bytesRead = 0;
    }

    public void reset() throws IOException {
        this.streamIndex = 0;
        this.bytesRead = 0;
        for (int i = 0; i < this.streams.length; i++) {
            this.streams[i].reset();
        }
    }

    public int available() throws IOException {
        int total = 0;
        // Starts at the current index because earlier streams have already reported end of stream
        // and hold nothing more.
        for (int i = this.streamIndex; i < this.streams.length; i++) {
            total += this.streams[i].available();
        }
        return total;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        int totalRead = 0;
        // Keeps reading until the request is filled or every stream is exhausted, so a short read
        // is topped up from the following streams; e.g. length 10 with 4 bytes left in the first
        // stream copies 4, then up to 6 from the next.
        while (this.streamIndex < this.streams.length && length > 0) {
            int readCount;
            if ((readCount = this.streams[this.streamIndex].read(buffer, offset, length)) == -1) {
                this.streamIndex++;
                continue;
            }
            totalRead += readCount;
            offset += readCount;
            length -= readCount;
        }
        if (totalRead == 0) {
            return -1;
        }
        this.bytesRead += totalRead;
        return totalRead;
    }

    public int read() throws IOException {
        if (this.streamIndex >= this.streams.length) {
            return -1;
        }
        int value;
        // On end of the current stream it advances and calls itself again, so empty streams are
        // skipped and each empty one adds a level of recursion.
        if ((value = this.streams[this.streamIndex].read()) == -1) {
            this.streamIndex++;
            return read();
        }
        this.bytesRead++;
        return value;
    }
}
