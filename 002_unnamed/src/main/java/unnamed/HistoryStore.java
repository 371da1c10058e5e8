/*
 * Keeps a history of up to 15 places, a current text and three most-recently-used string lists
 * (names, URLs, tags), and saves them in the "polaris_history" record store. Record 1 holds the
 * current text and places, and record 2 holds the three lists. Mutators change memory and set one
 * of two dirty flags, and flush writes only the dirty records. Loading from the store happens
 * lazily on the first getText call, and load imports an older "Inca_History" store. setStore must
 * run before getText, flush or load, since each of them uses the static store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class HistoryStore {
	private static String currentText = "";
	private static int entryCount = 0;
	/**
	 * Ordered most recent first; the capacity of 15 also bounds what readEntries can fill and what
	 * load imports.
	 */
	private static AbstractPlace[] entries = new AbstractPlace[15];
	/**
	 * Covers record 1 (currentText and entries); listsDirty below covers record 2.
	 */
	private static boolean entriesDirty = false;

	private static int recentNameCount = 0;
	private static int recentUrlCount = 0;
	private static int recentTagCount = 0;
	private static String[] recentNames = new String[15];
	private static String[] recentUrls = new String[15];
	private static String[] recentTags = new String[15];
	private static boolean listsDirty = false;

	/**
	 * Cleared by the first getText or by any flush, so a later getText never reloads from the
	 * store over in-memory changes.
	 */
	private static boolean notLoaded = true;

	private static RecordStoreManager store;

	public static final void setStore(RecordStoreManager store) {
		HistoryStore.store = store;
	}

	/**
	 * Writes record 1 if entriesDirty, then record 2 reusing the handle writeEntries opened, and
	 * closes that handle once. Returns true when either flag was set, even if a write then failed.
	 * Example: only listsDirty set, so writeRecent gets null and opens its own handle.
	 */
	public static final boolean flush() {
		boolean changed = false;
		RecordHandle handle = null;
		if (entriesDirty) {
			handle = writeEntries(null);
			changed = true;
		}
		if (listsDirty) {
			handle = writeRecent(handle);
			changed = true;
		}
		if (handle != null) {
			try {
				handle.closeStore();
			} catch (Exception e) {
			}
		}
		notLoaded = false;
		return changed;
	}

	public static final String getText() {
		if (notLoaded) {
			notLoaded = false;
			RecordHandle handle;
			// A null handle with storeStatus -1 creates an empty store; any other status leaves
			// memory empty and the store untouched.
			if ((handle = store.openStore("polaris_history", false)) == null) {
				if (store.storeStatus("polaris_history") == -1) {
					resetStore();
				}
			} else {
				boolean ok;
				// Record 2 is read only after record 1 succeeds; any failure wipes memory, deletes
				// the store and recreates it empty.
				if (ok = readEntries(handle)) {
					ok = readRecent(handle);
				}
				handle.closeStore();
				if (!ok) {
					clearAll();
					resetStore();
				}
			}
		}
		String text;
		// An empty text is reported as null, so callers only ever see null or a non-empty string.
		if ((text = HistoryStore.currentText) != null && text.length() <= 0) {
			text = null;
		}
		return text;
	}

	public static final void setText(String value) {
		// Null is kept as "" because writeEntries passes this value to writeUTF.
		currentText = value == null ? "" : value;
		entriesDirty = true;
	}

	public static final AbstractPlace[] getEntries() {
		AbstractPlace[] entryCopy = null;
		if (entryCount > 0) {
			entryCopy = new AbstractPlace[entryCount];
			System.arraycopy(entries, 0, entryCopy, 0, entryCount);
		}
		return entryCopy;
	}

	/**
	 * Items of type -1, 14, 12 or 11 are ignored and return false. A stored copy moves to the
	 * front: for [A,B,C] adding B gives found=1, A shifts to index 1 and the copy lands at 0,
	 * giving [B,A,C]. A match already at index 0 is left in place and not replaced. Returns true
	 * only when currentText changes to the item's name.
	 */
	public static final boolean addEntry(AbstractPlace item) {
		if (item.itemType != -1 && item.itemType != 14 && item.itemType != 12 && item.itemType != 11) {
			int found = -1;
			AbstractPlace copy = item.copy();
			for (int j = 0; j < entryCount; j++) {
				if (entries[j].isSameAs(copy)) {
					found = j;
					break;
				}
			}
			if (found > 0) {
				System.arraycopy(entries, 0, entries, 1, found);
				entries[0] = copy;
				entriesDirty = true;
			} else if (found < 0) {
				// At capacity the count drops first, so the shift overwrites the oldest entry in
				// the last slot.
				if (entryCount == entries.length) {
					entryCount--;
				}
				if (entryCount > 0) {
					System.arraycopy(entries, 0, entries, 1, entryCount);
				}
				entries[0] = copy;
				entryCount++;
				entriesDirty = true;
			}
			String name;
			if ((name = copy.itemName) == null) {
				name = "";
			}
			boolean changed = false;
			if (!name.equals(currentText)) {
				currentText = name;
				entriesDirty = true;
				changed = true;
			}
			return changed;
		}
		return false;
	}

	/**
	 * Expects 0 <= index < entryCount; the count is decremented whatever index is passed.
	 */
	public static final void removeEntry(int index) {
		for (int j = index; j < entryCount - 1; j++) {
			entries[j] = entries[j + 1];
		}
		entryCount--;
		entriesDirty = true;
	}

	/**
	 * Returns a trimmed copy, or null rather than an empty array when the list is empty; the URL
	 * and tag getters work the same way.
	 */
	public static final String[] getRecentNames() {
		if (recentNameCount <= 0) {
			return null;
		}
		String[] names = new String[recentNameCount];
		System.arraycopy(recentNames, 0, names, 0, recentNameCount);
		return names;
	}

	public static final String[] getRecentUrls() {
		if (recentUrlCount <= 0) {
			return null;
		}
		String[] urls = new String[recentUrlCount];
		System.arraycopy(recentUrls, 0, urls, 0, recentUrlCount);
		return urls;
	}

	public static final String[] getRecentTags() {
		if (recentTagCount <= 0) {
			return null;
		}
		String[] tags = new String[recentTagCount];
		System.arraycopy(recentTags, 0, tags, 0, recentTagCount);
		return tags;
	}

	/**
	 * Ignores null and strings of length 2 or less, then applies the same move-to-front and
	 * drop-oldest rules as addEntry, with capacity 15.
	 */
	public static final void addRecentUrl(String value) {
		if (value != null && value.length() > 2) {
			int index = -1;
			for (int j = 0; j < recentUrlCount; j++) {
				if (recentUrls[j].equals(value)) {
					index = j;
					break;
				}
			}
			if (index > 0) {
				System.arraycopy(recentUrls, 0, recentUrls, 1, index);
				recentUrls[0] = value;
				listsDirty = true;
				return;
			}
			if (index < 0) {
				if (recentUrlCount == recentUrls.length) {
					recentUrlCount--;
				}
				if (recentUrlCount > 0) {
					System.arraycopy(recentUrls, 0, recentUrls, 1, recentUrlCount);
				}
				recentUrls[0] = value;
				recentUrlCount++;
				listsDirty = true;
			}
			return;
		}
	}

	/**
	 * Same rules as addRecentUrl, applied to the name list.
	 */
	public static final void addRecentName(String value) {
		if (value != null && value.length() > 2) {
			int index = -1;
			for (int j = 0; j < recentNameCount; j++) {
				if (recentNames[j].equals(value)) {
					index = j;
					break;
				}
			}
			if (index > 0) {
				System.arraycopy(recentNames, 0, recentNames, 1, index);
				recentNames[0] = value;
				listsDirty = true;
			} else if (index < 0) {
				if (recentNameCount == recentNames.length) {
					recentNameCount--;
				}
				if (recentNameCount > 0) {
					System.arraycopy(recentNames, 0, recentNames, 1, recentNameCount);
				}
				recentNames[0] = value;
				recentNameCount++;
				listsDirty = true;
			}
		}
	}

	/**
	 * Same rules as addRecentUrl, applied to the tag list.
	 */
	public static final void addRecentTag(String value) {
		if (value != null && value.length() > 2) {
			int index = -1;
			for (int j = 0; j < recentTagCount; j++) {
				if (recentTags[j].equals(value)) {
					index = j;
					break;
				}
			}
			if (index > 0) {
				System.arraycopy(recentTags, 0, recentTags, 1, index);
				recentTags[0] = value;
				listsDirty = true;
				return;
			}
			if (index < 0) {
				if (recentTagCount == recentTags.length) {
					recentTagCount--;
				}
				if (recentTagCount > 0) {
					System.arraycopy(recentTags, 0, recentTags, 1, recentTagCount);
				}
				recentTags[0] = value;
				recentTagCount++;
				listsDirty = true;
			}
		}
	}

	/**
	 * Record 1 layout is an int (read and ignored), the current text, a count, then per entry a
	 * type byte choosing the class: 13 AccountRecord, 15 Place, any other MapPlace. On any
	 * exception the count is reset to 0, but currentText may already hold the read value.
	 */
	private static final boolean readEntries(RecordHandle handle) {
		if (handle == null) {
			return false;
		}
		entriesDirty = false;
		try {
			byte[] data = handle.getRecord(1);
			DataInputStream stream;
			(stream = new DataInputStream(new ByteArrayInputStream(data))).readInt();
			currentText = stream.readUTF();
			entryCount = stream.readInt();
			for (int i = 0; i < entryCount; i++) {
				AbstractPlace item;
				byte type;
				if ((type = stream.readByte()) == 13) {
					item = new AccountRecord();
				} else if (type == 15) {
					item = new Place();
				} else {
					item = new MapPlace(type);
				}
				item.readFields(stream, true, 1);
				entries[i] = item;
			}
			stream.close();
		} catch (Exception e) {
			entryCount = 0;
			return false;
		}
		return true;
	}

	/**
	 * Always opens its own handle and ignores the argument. Writes 2 as the leading int. On
	 * failure entriesDirty is set again so the next flush retries, and the returned handle may be
	 * null.
	 */
	private static final RecordHandle writeEntries(RecordHandle handle) {
		entriesDirty = false;
		try {
			handle = HistoryStore.store.openStore("polaris_history", false);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(stream);
			if (HistoryStore.currentText == null) {
				HistoryStore.currentText = "";
			}
			dataStream.writeInt(2);
			dataStream.writeUTF(HistoryStore.currentText);
			dataStream.writeInt(entryCount);
			for (int i = 0; i < entryCount; i++) {
				entries[i].writeFields(dataStream, true);
			}
			handle.setRecord(1, stream.toByteArray(), 0, stream.size());
			dataStream.close();
		} catch (Exception e) {
			entriesDirty = true;
		}
		return handle;
	}

	/**
	 * Reads three count-then-strings lists in the order names, URLs, tags; this order must match
	 * writeRecent.
	 */
	private static final boolean readRecent(RecordHandle handle) {
		listsDirty = false;
		if (handle == null) {
			return false;
		}
		try {
			byte[] data = handle.getRecord(2);
			DataInputStream stream;
			recentNameCount = (stream = new DataInputStream(new ByteArrayInputStream(data))).readInt();
			for (int i = 0; i < recentNameCount; i++) {
				recentNames[i] = stream.readUTF();
			}
			recentUrlCount = stream.readInt();
			for (int i = 0; i < recentUrlCount; i++) {
				recentUrls[i] = stream.readUTF();
			}
			recentTagCount = stream.readInt();
			for (int i = 0; i < recentTagCount; i++) {
				recentTags[i] = stream.readUTF();
			}
			stream.close();
		} catch (Exception e) {
			recentTagCount = 0;
			recentUrlCount = 0;
			recentNameCount = 0;
			return false;
		}
		return true;
	}

	/**
	 * Reuses a handle opened by writeEntries when given one. Any exception is swallowed with
	 * listsDirty already cleared, so the lists are written again only after they next change.
	 */
	private static final RecordHandle writeRecent(RecordHandle handle) {
		listsDirty = false;
		try {
			if (handle == null) {
				handle = store.openStore("polaris_history", false);
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dataStream;
			(dataStream = new DataOutputStream(stream)).writeInt(recentNameCount);
			for (int i = 0; i < recentNameCount; i++) {
				dataStream.writeUTF(recentNames[i]);
			}
			dataStream.writeInt(recentUrlCount);
			for (int i = 0; i < recentUrlCount; i++) {
				dataStream.writeUTF(recentUrls[i]);
			}
			dataStream.writeInt(recentTagCount);
			for (int i = 0; i < recentTagCount; i++) {
				dataStream.writeUTF(recentTags[i]);
			}
			handle.setRecord(2, stream.toByteArray(), 0, stream.size());
			dataStream.close();
		} catch (Exception e) {
		}
		return handle;
	}

	// Creates the store with an empty entries record and an empty recent-lists record
	private static final void resetStore() {
		try {
			RecordHandle handle = store.openStore("polaris_history", true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dataStream;
			(dataStream = new DataOutputStream(stream)).writeInt(2);
			dataStream.writeUTF("");
			entryCount = 0;
			dataStream.writeInt(0);
			handle.addRecord(stream.toByteArray(), 0, stream.size());
			// Resetting the buffer makes the second record contain only three zero counts. All
			// three are zero, so their order makes no difference.
			stream.reset();
			recentUrlCount = 0;
			dataStream.writeInt(0);
			HistoryStore.recentNameCount = 0;
			dataStream.writeInt(0);
			recentTagCount = 0;
			dataStream.writeInt(0);
			handle.addRecord(stream.toByteArray(), 0, stream.size());
			handle.closeStore();
		} catch (Exception e) {
			// Any failure while creating the records deletes the store.
			try {
				store.deleteStore("polaris_history");
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Counts are zeroed rather than the arrays cleared, so old references stay but are never read.
	 * The dirty flags are cleared too, so the next flush writes nothing until new changes arrive.
	 */
	private static void clearAll() {
		recentTagCount = 0;
		recentUrlCount = 0;
		HistoryStore.recentNameCount = 0;
		entryCount = 0;
		entriesDirty = false;
		listsDirty = false;
		try {
			store.deleteStore("polaris_history");
		} catch (Exception e) {
		}
	}

	/**
	 * Wipes and recreates the current store, then imports from record 1 of "Inca_History": a
	 * skipped int, a count capped at 15 (20 becomes 15), then that many MapPlace entries. If
	 * anything was imported, currentText becomes the first entry's name and flush saves it.
	 */
	public static void load() {
		clearAll();
		resetStore();
		RecordHandle handle = null;
		try {
			if ((handle = store.openStore("Inca_History", false)).getRecordCount() > 0) {
				byte[] data = handle.getRecord(1);
				DataInputStream stream;
				(stream = new DataInputStream(new ByteArrayInputStream(data))).readInt();
				int count;
				if ((count = stream.readInt()) > 15) {
					count = 15;
				}
				for (int i = 0; i < count; i++) {
					entries[entryCount++] = MapPlace.readFrom(stream);
				}
				stream.close();
			}
		} catch (Exception e) {
		}
		// The old store is closed and deleted whenever it was opened, even if parsing failed part
		// way.
		if (handle != null) {
			try {
				handle.closeStore();
				store.deleteStore("Inca_History");
			} catch (Exception e) {
			}
		}
		if (entryCount > 0) {
			HistoryStore.currentText = entries[0].itemName;
			entriesDirty = true;
			flush();
		}
	}
}
