/*
 * Stand-in for a GPS receiver's view of the road: the track that the emulated Bluetooth receiver
 * (BluetoothGps), the JSR-179 provider (TrackLocationProvider) and the UDP sender (UdpGps) all
 * replay, one fix a second from the moment the track is loaded and round again at its end.
 * The track is a text file (default: the class-path resource /gps/track.csv), one fix per line:
 * latitude,longitude,speed km/h,course degrees[,altitude m]; lines starting with # are comments.
 */
package stubs.gps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

public final class Track {
	/** System property naming the track (a file or a class-path resource); unset: the phone has no GPS. */
	public static final String PROPERTY = "gps.track";
	/** The track shipped with the stand-ins. */
	public static final String DEFAULT = "/gps/track.csv";

	private static final Hashtable SHARED = new Hashtable();

	private final double[][] fixes;
	private final long start;

	private Track(final double[][] a_fixes) {
		this.fixes = a_fixes;
		this.start = System.currentTimeMillis() / 1000 * 1000; // fixes fall on whole seconds
	}

	/** The track named by the system property, or the default track when it is unset. */
	public static Track fromProperty() throws IOException {
		final String l_name = System.getProperty(PROPERTY);
		return shared(l_name == null || l_name.length() == 0 ? DEFAULT : l_name);
	}

	/** The track of that name as every source of this process replays it: all show the same fix at a time. */
	public static synchronized Track shared(final String a_name) throws IOException {
		Track l_track = (Track) SHARED.get(a_name);
		if (l_track == null) {
			l_track = load(a_name);
			SHARED.put(a_name, l_track);
		}
		return l_track;
	}

	/** Reads a track from a file of that name or else from the class-path resource of that name. */
	public static Track load(final String a_name) throws IOException {
		final InputStream l_in;
		if (new File(a_name).isFile()) {
			l_in = new FileInputStream(a_name);
		} else {
			l_in = Track.class.getResourceAsStream(a_name.startsWith("/") ? a_name : "/" + a_name);
			if (l_in == null) {
				throw new IOException("no track " + a_name);
			}
		}
		final Vector l_fixes = new Vector();
		try {
			final Reader l_reader = new InputStreamReader(l_in, "UTF-8");
			final StringBuffer l_line = new StringBuffer();
			int l_c;
			do {
				l_c = l_reader.read();
				if (l_c == '\n' || l_c == -1) {
					final String l_text = l_line.toString().trim();
					l_line.setLength(0);
					if (l_text.length() != 0 && !l_text.startsWith("#")) {
						l_fixes.addElement(parse(l_text));
					}
				} else {
					l_line.append((char) l_c);
				}
			} while (l_c != -1);
		} finally {
			l_in.close();
		}
		if (l_fixes.isEmpty()) {
			throw new IOException("empty track " + a_name);
		}
		final double[][] l_result = new double[l_fixes.size()][];
		l_fixes.copyInto(l_result);
		return new Track(l_result);
	}

	/** latitude, longitude, speed, course, altitude (0 when the line has none). */
	private static double[] parse(final String a_line) throws IOException {
		final double[] l_fix = new double[5];
		int l_from = 0;
		for (int i = 0; i < 5 && l_from <= a_line.length(); i++) {
			int l_to = a_line.indexOf(',', l_from);
			if (l_to < 0) {
				l_to = a_line.length();
			}
			try {
				l_fix[i] = Double.parseDouble(a_line.substring(l_from, l_to).trim());
			} catch (NumberFormatException e) {
				throw new IOException("bad track line: " + a_line);
			}
			l_from = l_to + 1;
			if (i < 3 && l_from > a_line.length()) {
				throw new IOException("bad track line: " + a_line);
			}
		}
		return l_fix;
	}

	public int size() {
		return this.fixes.length;
	}

	/** The index of the fix in force at that time: one a second from loading, looping. */
	public int indexAt(final long a_time) {
		final long l_seconds = (a_time - this.start) / 1000;
		return l_seconds <= 0 ? 0 : (int) (l_seconds % this.fixes.length);
	}

	/** The fix in force at that time (System.currentTimeMillis() scale), stamped with the second it fell due. */
	public Fix fixAt(final long a_time) {
		return fix(indexAt(a_time), a_time / 1000 * 1000);
	}

	/** Fix number a_index of the track, as received at a_time. */
	public Fix fix(final int a_index, final long a_time) {
		final double[] l_f = this.fixes[a_index];
		return new Fix(l_f[0], l_f[1], (float) l_f[2], (float) l_f[3], (float) l_f[4], a_time);
	}

	/** The time the next fix comes due after a_time. */
	public long nextFixTime(final long a_time) {
		return a_time / 1000 * 1000 + 1000;
	}
}
