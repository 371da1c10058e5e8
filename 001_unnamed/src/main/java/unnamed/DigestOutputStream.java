package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An encrypting layer over an output stream: the counterpart of FilteredInputStream on the
 * request path. Every byte is XORed with the cipher table before it is passed on.
 */
public final class DigestOutputStream extends OutputStream
{
    private OutputStream target;
    private XorCipher cipher;

    /**
     * Constructor
     *
     * @param out raw output stream
     */
    public DigestOutputStream(OutputStream out)
    {
        this.target = out;
        // Each stream has its own cipher state
        this.cipher = new XorCipher();
    }

    /**
     * Writes a single byte
     */
    public final void write(int b) throws IOException
    {
        target.write(cipher.xorByte((byte)b));
    }

    /**
     * Writes len bytes of b beginning at offset off; b itself is left unchanged
     */
    public final void write(byte[] b, int off, int len) throws IOException
    {
        if (len <= 0) {
            return;
        }
        byte[] copy = new byte[len];
        System.arraycopy(b, off, copy, 0, len);
        cipher.xorBytes(copy, 0, len);
        target.write(copy, 0, len);
    }

    public final void flush() throws IOException
    {
        target.flush();
    }

    public final void close() throws IOException
    {
        target.close();
    }
}
