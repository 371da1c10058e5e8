package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/** The request path gzips its body: what the writer produces must be a valid gzip stream. */
public class GzipStreamWriterTest {
	@Test
	public void writesGzipThatTheJdkInflatesBack() throws Exception {
		final Random l_random = new Random(7);
		final byte[] l_text = new byte[70000];
		for (int i = 0; i < l_text.length; i++) {
			// repetitive text, so the deflater finds matches, with some noise
			l_text[i] = (byte) (i % 97 < 60 ? "<search_request text=\"Alexanderplatz\"/>".charAt(i % 39) : l_random.nextInt(256));
		}
		final ByteArrayOutputStream l_zipped = new ByteArrayOutputStream();
		final GzipStreamWriter l_writer = new GzipStreamWriter(l_zipped);
		l_writer.write(l_text[0]);
		l_writer.write(l_text, 1, l_text.length - 1);
		l_writer.close();

		final InputStream l_in = new GZIPInputStream(new ByteArrayInputStream(l_zipped.toByteArray()));
		final ByteArrayOutputStream l_back = new ByteArrayOutputStream();
		final byte[] l_buf = new byte[4096];
		for (int n; (n = l_in.read(l_buf)) > 0;) {
			l_back.write(l_buf, 0, n);
		}
		assertArrayEquals(l_text, l_back.toByteArray());
	}
}
