/*
 * Stand-in for JSR-179's LandmarkStore (no registry serves the location API): the phone's
 * landmark database, kept in memory for the run.
 */
package javax.microedition.location;

import java.io.IOException;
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
			STORES.put(l_key, l_store);
		}
		return l_store;
	}

	/** Every landmark of the store, or null when it has none. */
	public synchronized Enumeration getLandmarks() throws IOException {
		return this.landmarks.isEmpty() ? null : ((Vector) this.landmarks.clone()).elements();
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
