/*
 * Wraps another input stream with a fixed-size byte buffer. Single-byte and array reads are served
 * from the buffer and refill it from the source only when it is empty, while skip and readFully
 * take buffered bytes first and then go to the source directly. An eof flag, set on end of data,
 * on a failed refill or on close, stops further reads, which then return -1.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ReadAheadInputStream extends InputStream {

    private InputStream source;
    private byte[] buffer;
    private int readCount;
    private int readPos;
    private boolean eof;

    public ReadAheadInputStream(InputStream source, int size){

        this.source = source;
        this.buffer = new byte[size];
    }

    public final int available() throws IOException {

        // Adds the bytes still buffered to whatever the source reports.
        return this.readCount - this.readPos + this.source.available();
    }

    public final int read() throws IOException {

        int j;

        while(!this.eof){

            j = readCount - readPos;

            if(j > 0){
                // Masks to 0..255 so a byte such as 0xFF returns 255 rather than -1, which would
                // read as end of stream.
                return this.buffer[readPos++] & 0xff;
            }

            fill();
        }

        return -1;
    }

    public final int read(byte b[], int off, int len) throws IOException {

        int i;

        if(len == 0) return 0;

        while(!this.eof){
            i = copyBuffered(b, off, len);
            if(i > 0)
                return i;
            fill();
        }
        return -1;
    }

    public final int read(byte b[]) throws IOException {

        return read(b, 0, b.length);
    }

    public final long skip(long l) throws IOException {

        long l1;

        if(l < 1L) return 0L;

        int i = readCount - readPos;

        if(l <= i){

            readPos += l;
            return l;

        } else {

            l1 = l - (long)i;
            readPos = this.readCount;
            // Example: with 5 bytes buffered, skip(8) drops those 5 and asks the source to skip 3,
            // returning 5 plus what the source actually skipped.
            return (long)i + source.skip(l1);
        }
    }

    /**
     * Fills the array from its start; the offset argument is not used.
     */
    public final void readFully(byte b[], int off, int len) throws IOException {

        int j, k;

        if(len < 0 || len > b.length) throw new IndexOutOfBoundsException();

        if(len < 1) return;

        if(this.eof) throw new EOFException();

        // With 3 bytes buffered and len 10, the first 3 bytes come from the buffer, and the loop
        // reads the other 7 from the source straight into b at index 3, bypassing the buffer.
        j = copyBuffered(b, 0, len);
        k = len - j;
        off = j;

        while(k > 0){

            int i = source.read(b, off, k);

            if(i == -1){

                this.eof = true;
                throw new EOFException();
            }

            k -= i;
            off += i;
        }
    }

    public final boolean markSupported(){
        return false;
    }

    public final void close() throws IOException {

        this.eof = true;
        this.source.close();
    }

    private int fill() throws IOException {

        try{

            int i = this.source.read(buffer);

            if(i == -1)
                this.eof = true;
            else {
                this.readPos = 0;
                this.readCount = i;
            }

            return i;

        } catch(IOException e) {
            // Marking eof on a failure makes later reads return -1 instead of trying the source
            // again.
            this.eof = true;
            throw e;
        }
    }

    private int copyBuffered(byte[] b, int j, int k) {

        int l = this.readCount - this.readPos;
        if(l > 0){
            if(k > l) k = l;
            System.arraycopy(this.buffer, this.readPos, b, j, k);
            readPos += k;
            return k;
        }
        return 0;
    }
}
