/*
 * Stand-in for JSR-179's LandmarkStore (no registry serves the location API): the phone's
 * landmark database, kept in memory for the run. The default store starts with the landmarks of
 * the data file /phone/landmarks.csv (name,description,latitude,longitude).
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LandmarkStore {
	private static final Hashtable STORES = new Hashtable();

	private final Vector landmarks = new Vector();

	private LandmarkStore() {}

	/** The named store, or the default store for null; null when no store has that name. */
	public static synchronized LandmarkStore getInstance(final String a_storeName) {
		final String l_key = a_storeName == null ? "" : a_storeName;
		LandmarkStore l_store = (LandmarkStore) STORES.get(l_key);
		if (l_store == null && a_storeName == null) {
			l_store = new LandmarkStore();
			l_store.load("/phone/landmarks.csv");
			STORES.put(l_key, l_store);
		}
		return l_store;
	}

	/** Adds the landmarks of the data file, if there is one. */
	private void load(final String a_name) {
		final InputStream l_in = LandmarkStore.class.getResourceAsStream(a_name);
		if (l_in == null) {
			return;
		}
		try {
			final BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_in, "UTF-8"));
			for (String l_line; (l_line = l_reader.readLine()) != null;) {
				final String[] l_f = l_line.trim().split(",");
				if (l_f.length == 4 && !l_f[0].startsWith("#")) {
					this.landmarks.addElement(new Landmark(l_f[0], l_f[1], new QualifiedCoordinates(
							Double.parseDouble(l_f[2]), Double.parseDouble(l_f[3]), 0, 0, 0), null));
				}
			}
			l_reader.close();
		} catch (final IOException e) {
			// the store stays as far as it was read
		}
	}

	/** The names of the stores other than the default one, or null when there are none. */
	public static synchronized String[] listLandmarkStores() throws IOException {
		final Vector l_names = new Vector();
		for (final Enumeration l_keys = STORES.keys(); l_keys.hasMoreElements();) {
			final String l_key = (String) l_keys.nextElement();
			if (l_key.length() != 0) {
				l_names.addElement(l_key);
			}
		}
		if (l_names.isEmpty()) {
			return null;
		}
		final String[] l_result = new String[l_names.size()];
		l_names.copyInto(l_result);
		return l_result;
	}

	/** Every landmark of the store, or null when it has none. */
	public synchronized Enumeration getLandmarks() throws IOException {
		return this.landmarks.isEmpty() ? null : ((Vector) this.landmarks.clone()).elements();
	}

	/**
	 * The landmarks of the given name (null: any name), or null when none match. The stand-in
	 * keeps no categories, so a non-null category matches nothing.
	 */
	public synchronized Enumeration getLandmarks(final String a_category, final String a_name) throws IOException {
		if (a_category != null) {
			return null;
		}
		final Vector l_result = new Vector();
		for (int i = 0; i < this.landmarks.size(); i++) {
			final Landmark l_landmark = (Landmark) this.landmarks.elementAt(i);
			if (a_name == null || a_name.equals(l_landmark.getName())) {
				l_result.addElement(l_landmark);
			}
		}
		return l_result.isEmpty() ? null : l_result.elements();
	}

	public synchronized void deleteLandmark(final Landmark a_landmark) throws IOException, LandmarkException {
		if (!this.landmarks.removeElement(a_landmark)) {
			throw new LandmarkException("landmark does not belong to this store");
		}
	}

	public synchronized void addLandmark(final Landmark a_landmark, final String a_category) throws IOException {
		if (!this.landmarks.contains(a_landmark)) {
			this.landmarks.addElement(a_landmark);
		}
	}

	public synchronized void updateLandmark(final Landmark a_landmark) throws IOException, LandmarkException {
		if (!this.landmarks.contains(a_landmark)) {
			throw new LandmarkException("landmark does not belong to this store");
		}
	}
}
