/*
 * Serializable bundle of entry bounds, one coordinate per entry, a list of strings, a flags int, a
 * version string and an optional int per string. readFrom and writeTo share one layout: title,
 * entry count, entries, coordinates, string count, strings, flags, version, then extras when
 * present. parseFrom reads a similar layout from a BitBuffer, starting with a discarded 32-bit
 * word instead of a title.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PackedData implements Serializable {

	Coordinate[] points;

	public String[] strings;

	public Bounds[] entries;

	public String version;

	public int flags;

	private String title = "";

	public int[] extras;

	public PackedData() {
		version = "";
		flags = 0;
	}

	public final void readFrom(DataInputStream paramDataInputStream)
			throws IOException {
		title = paramDataInputStream.readUTF();

		int i = paramDataInputStream.readInt();
		// A negative count fails with an IOException before any entry is read.
		if (i < 0) {
			throw new IOException("PackedData.readFrom(): bad entry count");
		}

		Vector readEntries = new Vector();

		int k;
		for (k = 0; k < i; k++) {
			Bounds localEntry = new Bounds();
			localEntry.readFrom(paramDataInputStream);
			readEntries.addElement(localEntry);
		}

		entries = new Bounds[i];
		readEntries.copyInto(entries);

		// The coordinates follow all the entries, one per entry, so points and entries always get
		// the same length.
		points = new Coordinate[i];

		for (k = 0; k < i; k++) {
			points[k] = new Coordinate();

			Coordinate fixedPoint = points[k];
			fixedPoint.left = paramDataInputStream.readInt();
			fixedPoint.top = paramDataInputStream.readInt();
		}

		k = paramDataInputStream.readInt();
		if (k < 0) {
			throw new IOException("PackedData.readFrom(): bad string count");
		}

		Vector readStrings = new Vector();

		for (int m = 0; m < k; m++) {
			readStrings.addElement(paramDataInputStream.readUTF());
		}

		strings = new String[k];
		readStrings.copyInto(strings);

		flags = paramDataInputStream.readInt();
		version = paramDataInputStream.readUTF();

		// Extras are optional and only present in newer data
		if (paramDataInputStream.available() > 0) {
			int m;
			// Extras are sized by the string count, so 3 strings read three more ints, or 12
			// bytes.
			extras = new int[strings.length];

			for (m = 0; m < extras.length; m++) {
				extras[m] = paramDataInputStream.readInt();
			}
		}
	}

	public final void writeTo(DataOutputStream paramDataOutputStream)
			throws IOException {
		paramDataOutputStream.writeUTF(this.title);
		// Only the entry count is written, and readFrom reads that many coordinates. points must
		// therefore match entries in length to round-trip.
		paramDataOutputStream.writeInt(entries.length);

		int i;
		for (i = 0; i < entries.length; i++) {
			entries[i].writeTo(paramDataOutputStream);
		}

		for (i = 0; i < points.length; i++) {
			paramDataOutputStream.writeInt(points[i].left);
			paramDataOutputStream.writeInt(points[i].top);
		}

		paramDataOutputStream.writeInt(strings.length);

		for (i = 0; i < strings.length; i++) {
			paramDataOutputStream.writeUTF(strings[i]);
		}

		paramDataOutputStream.writeInt(this.flags);
		paramDataOutputStream.writeUTF(version);

		// Null extras writes nothing, so readFrom on a fresh object finds no bytes left and keeps
		// extras null.
		if (extras != null) {
			for (i = 0; i < extras.length; i++) {
				paramDataOutputStream.writeInt(extras[i]);
			}
		}
	}

	public final boolean parseFrom(BitBuffer paramBuffer) {
		// The first 32-bit word is read and discarded.
		paramBuffer.readUInt32();
		int i;
		// A value of 2^31 or more becomes negative after the cast. Parsing is then skipped, the
		// fields keep their old values, and the method still returns true.
		if (((i = (int) paramBuffer.readUInt32()) >= 0)) {
			// A count above remaining() returns false before anything is allocated.
			if (i > paramBuffer.remaining()) {
				return false;
			}

			entries = new Bounds[i];

			int k;
			for (k = 0; k < i; k++) {
				Bounds localEntry;
				(localEntry = new Bounds()).parseFrom(paramBuffer);
				entries[k] = localEntry;
			}

			points = new Coordinate[i];

			for (k = 0; k < i; k++) {
				int m = (int) paramBuffer.readUInt32();
				int n = (int) paramBuffer.readUInt32();
				points[k] = new Coordinate(m, n);
			}

			k = (int) paramBuffer.readUInt32();
			// The same bound applies to the string count. A false returned here leaves entries and
			// points already replaced.
			if ((k < 0) || (k > paramBuffer.remaining())) {
				return false;
			}

			strings = new String[k];

			for (int n = 0; n < k; n++) {
				strings[n] = paramBuffer.readUtfString();
			}

			flags = (int) paramBuffer.readUInt32();
			version = paramBuffer.readUtfString();

			if (paramBuffer.remaining() > 0) {
			
				int n;
				// As in readFrom, extras gets one int per string.
				extras = new int[k];

				for (n = 0; n < k; n++) {
					extras[n] = (int) paramBuffer.readUInt32();
				}
			}
		}
		return true;
	}

}
