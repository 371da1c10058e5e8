/*
 * Fetches the images for a batch of ImageElements with one HTTP request. The body lists every
 * element's URL. The reply is read as an entry count followed by length-prefixed image data, each
 * entry is decoded into the matching element, and the same array is passed to geometry.deliver in
 * every outcome.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

final class ImageBatchRequest extends StreamTask
{
    ImageBatchRequest(PageLoad geometry, String s, String s1, ImageElement aimageelement[])
    {
        super(geometry, "http://services-1-eu.services.example/java/concat.php");
        images = aimageelement;
        String as[] = new String[aimageelement.length];
        for(int i = 0; i < as.length; i++)
        {
            ImageElement imageelement = aimageelement[i];
            as[i] = imageelement.url;
        }

        // QueryBuilder builds the request body from the two strings and the URLs, kept in the same
        // order as images.
        byte abyte0[] = QueryBuilder.buildRequestBody(s, s1, as);
        body = abyte0;
    }

    final void process(PageLoad geometry, HttpConnection httpconnection, DataInputStream datainputstream)
    {
        try
        {
            // An entry count that does not match the batch size means the entries cannot be paired
            // with the elements, so the array is delivered unchanged.
            int i = QueryBuilder.readLength(datainputstream);
            if(i != images.length)
            {
                geometry.deliver(images);
                return;
            }
            for(int j = 0; j < i; j++)
            {
                int k = QueryBuilder.readLength(datainputstream);
                // A zero-length entry is skipped, and that element keeps whatever image it had.
                if(k > 0)
                {
                    byte abyte0[] = readBytes(datainputstream, k);
                    try
                    {
                        Image image = Image.createImage(abyte0, 0, abyte0.length);
                        images[j].setImage(image);
                    }
                    catch(Exception ex) { }
                }
            }

            geometry.deliver(images);
        }
        catch(Throwable throwable)
        {
            // I/O errors, including the EOFException from readBytes, are thrown again unchanged
            // without being declared.
            throw rethrow(throwable);
        }
    }

    final void onFailure(PageLoad geometry)
    {
        geometry.deliver(images);
    }

    final void onConnected(PageLoad geometry, HttpConnection httpconnection)
    {
        geometry.deliver(images);
    }

    // Reads exactly length bytes, growing the buffer only as data arrives.
    private static byte[] readBytes(DataInputStream in, int length) throws IOException
    {
        // The buffer is never larger than 4096 bytes. For example, 10000 bytes are read in pieces
        // of at most 4096 bytes. Short reads keep the loop going, and end of stream before all
        // bytes arrive throws EOFException.
        int chunk = Math.min(length, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte buffer[] = new byte[chunk];
        int remaining = length;
        while(remaining > 0)
        {
            int n = in.read(buffer, 0, Math.min(remaining, buffer.length));
            if(n < 0)
                throw new EOFException();
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast to T lets a checked exception pass through without a throws clause.
        // The RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    private ImageElement images[];
}
