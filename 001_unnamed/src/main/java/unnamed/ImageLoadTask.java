/*
 * Downloads one image for a PageLoad. It reads the response body into bytes, decodes them into an
 * Image stored on the ImageElement, and hands the element to the provider. The element is added to
 * the provider after a successful decode, after a decode failure, and from both onFailure and
 * onConnected.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

final class ImageLoadTask extends StreamTask {
  private ImageElement holder;

  ImageLoadTask(PageLoad g, ImageElement img) {
    super(g, img.url);
    holder = img;
  }

  final void process(PageLoad provider, HttpConnection connection,
      DataInputStream stream) {
    try {
      long expectedLen = connection != null ? connection.getLength() : -1;
      byte[] data;

      // A known length (getLength not -1) is read exactly. An unknown length, or a missing
      // connection, reads the stream byte by byte until it ends.
      if (expectedLen >= 0) {
        data = readExactly(stream, expectedLen);
      } else {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int b = stream.read();
        while (b != -1) {
          baos.write(b);
          b = stream.read();
        }
        data = baos.toByteArray();
      }

      try {
        holder.setImage(Image.createImage(data, 0, data.length));
      } catch (Exception e) {
        onFailure(provider);
        return;
      }

      provider.addElement(holder);
    } catch (Throwable thrown) {
      // Read errors, including the EOFException below, pass through rethrow and leave this method
      // unwrapped.
      throw rethrow(thrown);
    }
  }

  final void onFailure(PageLoad provider) {
    provider.addElement(holder);
  }

  final void onConnected(PageLoad provider, HttpConnection connection) {
    provider.addElement(holder);
  }

  private static byte[] readExactly(DataInputStream stream, long length) throws IOException {
    byte[] chunk = new byte[4096];
    // The initial buffer is capped at 4096 bytes, so a large declared length does not allocate
    // everything up front.
    ByteArrayOutputStream baos = new ByteArrayOutputStream((int) Math.min(length, (long) chunk.length));
    long remaining = length;
    while (remaining > 0) {
      int n = stream.read(chunk, 0, (int) Math.min(remaining, (long) chunk.length));
      if (n == -1) {
        // A stream that ends before the declared length is reached is treated as an error, not as
        // a short image.
        throw new EOFException();
      }
      baos.write(chunk, 0, n);
      remaining -= n;
    }
    return baos.toByteArray();
  }

  // passes checked exceptions through a method that does not declare them
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
