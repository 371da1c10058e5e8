package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SmsInbox extends BaseItem implements Refreshable, ListSyncListener {
	private static final int RS_IDX = 1;
	private static final int SMS_CACHE_MAX = 10;
	/**
	 * The newest messages come first; at most 10 are kept, and older ones are dropped when new
	 * ones arrive.
	 */
	private static SegmentData[] cache = new SegmentData[SMS_CACHE_MAX];
	private static int cacheCount = 0;
	private static int idCounter = 0;
	private static int unreadCount = 0;
	private static int totalCount = 0;
	private static boolean needsLoad = true;
	private static boolean dirty = false;
	private static RecordStoreManager store;
	private SegmentData[] items;
	private int selectedId = -1;
	private PlaceRequester listener;
	private boolean pendingOpen = false;

	public static void setStore(RecordStoreManager store) {
		SmsInbox.store = store;
	}

	public static int getTotal() {
		if (needsLoad) {
			loadItems();
		}
		return totalCount;
	}

	public static final boolean hasUnread() {
		if (needsLoad) {
			loadItems();
		}
		if (unreadCount > 0) {
			return true;
		}
		return false;
	}

	private static final SegmentData[] snapshot() {
		if (needsLoad) {
			loadItems();
		}
		SegmentData[] copy = null;
		synchronized (cache) {
			if (cacheCount > 0) {
				copy = new SegmentData[cacheCount];
				System.arraycopy(cache, 0, copy, 0, cacheCount);
			}
		}
		return copy;
	}

	private static final void loadItems() {
		dirty = false;
		needsLoad = false;
		if (store == null) {
			return;
		}
		RecordHandle handle;
		if ((handle = store.openStore("polaris_sms", false)) != null) {
			if (handle.getRecordCount() > 0) {
				byte[] data = handle.getRecord(1);
				DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
				try {
					int version;
					// Format 2 adds a total count, a flags byte and a title; older records get
					// flags 0 and, for type 13, take the title from the account's phone.
					if ((version = stream.readInt()) >= 2) {
						totalCount = stream.readInt();
					}
					cacheCount = stream.readInt();
					unreadCount = 0;
					// Loaded entries get serials counting down from the advanced counter
					int id = idCounter += cacheCount;
					for (int j = 0; j < cacheCount; j++) {
						SegmentData entry;
						SegmentData ref = entry = new SegmentData();
						int sid = id - 1;
						ref.serial = sid;
						id = sid;
						if (version >= 2) {
							entry.flags = stream.readByte();
							entry.title = stream.readUTF();
							entry.label = stream.readUTF();
						} else {
							entry.flags = 0;
							entry.label = stream.readUTF();
						}
						entry.description = stream.readUTF();
						entry.enabled = stream.readBoolean();
						// A message counts as unread while enabled is false.
						if (!entry.enabled) {
							unreadCount++;
						}
						byte type;
						if ((type = stream.readByte()) == 13) {
							entry.payload = new AccountRecord();
						} else if (type == 15) {
							entry.payload = new Place();
						} else {
							entry.payload = new MapPlace(type);
						}
						entry.payload.readFields(stream, true, 1);
						if (version < 2 && type == 13) {
							AccountRecord acc = (AccountRecord) entry.payload;
							entry.title = acc.phone;
						}
						cache[j] = entry;
					}
					stream.close();
				} catch (Exception e) {
					cache = new SegmentData[SMS_CACHE_MAX];
					cacheCount = 0;
					idCounter = 0;
					unreadCount = 0;
					totalCount = 0;
				}
			}
			handle.closeStore();
		}
	}

	public static boolean saveItems() {
		if (!dirty) {
			return false;
		}
		// The dirty flag is cleared before writing, so a failed write is not retried.
		dirty = false;
		RecordHandle handle;
		if ((handle = store.openStore("polaris_sms", true)) != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(stream);
			try {
				synchronized (cache) {
					dataStream.writeInt(2);
					dataStream.writeInt(totalCount);
					dataStream.writeInt(cacheCount);
					for (int i = 0; i < cacheCount; i++) {
						SegmentData entry = cache[i];
						dataStream.writeByte(entry.flags);
						dataStream.writeUTF(entry.title);
						dataStream.writeUTF(entry.label);
						dataStream.writeUTF(entry.description);
						dataStream.writeBoolean(entry.enabled);
						entry.payload.writeFields(dataStream, true);
					}
				}
				stream.flush();
				// Record 1 is added when absent and overwritten otherwise.
				if (null == handle.getRecord(RS_IDX)) {
					handle.addRecord(stream.toByteArray(), 0, stream.size());
				} else {
					handle.setRecord(RS_IDX, stream.toByteArray(), 0, stream.size());
				}
				dataStream.close();
				handle.closeStore();
			} catch (Exception ex) {
			}
		}
		return true;
	}

	public SmsInbox(int id, AppController parent) {
		super(702, parent);
		listener = null;
	}

	public final void setListener(PlaceRequester listener) {
		pendingOpen = true;
		this.listener = listener;
		refresh(true);
	}

	public final void forward(int index) {
		SegmentData entry = items[index];
		super.owner.addItem(entry.payload, entry.description, entry.payload.getImage(true), entry.title, null, null);
		markRead(index);
	}

	public final SegmentData getItem(int index) {
		SegmentData entry = null;
		if (items != null) {
			entry = items[index];
		}
		return entry;
	}

	public final SegmentData[] getItems() {
		items = snapshot();
		return items;
	}

	public final void replyTo(int index) {
		if (this.listener == null) {
			AbstractPlace payload = items[index].payload;
			((GameController) super.owner).setNextStep(payload);
			markRead(index);
		} else {
			AbstractPlace payload;
			PlacePicker.reselectItem(payload = items[index].payload);
			this.listener.addItem(payload);
			markRead(index);
		}
	}

	public final void openItem(int index) {
		AbstractPlace payload = items[index].payload;
		((GameController) super.owner).openLocationFor(payload, 702);
		markRead(index);
	}

	public final void callSender(int index) {
		AbstractPlace payload = items[index].payload;
		((GameController) super.owner).navigateTo(payload);
		markRead(index);
	}

	public final void copyText(int index) {
		SegmentData entry = items[index];
		super.owner.matchesSet(entry.description, entry.title, entry.payload);
		markRead(index);
	}

	public final void openLink(int index) {
		String label;
		if ((label = items[index].label) != null && label.length() > 0) {
			((GameController) super.owner).setPhoneText(label);
			markRead(index);
		}
	}

	public final void showOptions(int index) {
		// Stores the serial rather than the index, so onStart still finds the message after the
		// cache shifts.
		selectedId = items[index].serial;
		super.owner.showDialog(StringTable.getString(66), this);
	}

	private void markRead(int index) {
		// Reading lowers the unread count only once per message.
		if (!items[index].enabled) {
			items[index].enabled = true;
			unreadCount -= 1;
			dirty = true;
		}
	}

	/**
	 * Removes the message chosen in showOptions from the cache, adjusting the unread count when
	 * the message was unread.
	 */
	public final void onStart() {
		int targetId = this.selectedId;
		synchronized (cache) {
			int index = -1;
			SegmentData entry;
			for (int j = 0; j < cacheCount; j++) {
				if ((entry = cache[j]).serial == targetId) {
					index = j;
					break;
				}
			}
			if (index >= 0) {
				if (!cache[index].enabled) {
					unreadCount -= 1;
				}
				for (int j = index + 1; j < cacheCount; j++) {
					cache[j - 1] = cache[j];
				}
				cacheCount -= 1;
				cache[cacheCount] = null;
				dirty = true;
			}
		}
		this.selectedId = -1;
		super.owner.hasItem(1);
	}

	public final void onStop() {
		selectedId = -1;
		super.owner.hasItem(1);
	}

	public final void refresh(boolean force) {
		ListResponse response;
		(response = new ListResponse()).slotTypes[response.entryCount] = 2;
		response.slotOffsets[response.entryCount] = totalCount;
		response.entryCount += 1;
		((PoiRouteLoader) ((GameController) super.owner).getGameScreen(652)).start(response, this, true);
	}

	public final void addItems(SegmentData[] segments) {
		SegmentData[] incoming = segments;
		if (needsLoad) {
			loadItems();
		}
		int count;
		if ((count = incoming.length) > SMS_CACHE_MAX) {
			count = SMS_CACHE_MAX;
		}
		// Example: 8 cached and 4 incoming gives keep 6, so the 2 oldest are dropped and the cache
		// ends at 10.
		int keep = cacheCount + count >= SMS_CACHE_MAX ? SMS_CACHE_MAX - count : cacheCount;
		synchronized (cache) {
			System.arraycopy(cache, 0, cache, count, keep);
			for (int j = 0; j < count; j++) {
				cache[j] = incoming[j];
				// New messages take fresh rising serials, so each serial identifies one message.
				cache[j].serial = idCounter++;
			}
			cacheCount = keep + count;
			// Every incoming message counts as unread; the kept messages are then recounted.
			unreadCount = count;
			for (int j = count; j < cacheCount; j++) {
				if (!cache[j].enabled) {
					unreadCount += 1;
				}
			}
			dirty = true;
		}
		((GameController) super.owner).refresh();
	}

	public final void onError(String value) {
		if (((PoiRouteLoader) ((GameController) super.owner).getGameScreen(652)).showProgress) {
			super.owner.toggleSound(true);
		}
		if (this.pendingOpen) {
			super.owner.removeScreen(702);
			this.pendingOpen = false;
		}
	}

	public final void onResponse(Request request) {
		if (request.getType() == 15) {
			int length = ((ListResponse) request).slotTypes.length;
			if (((PoiRouteLoader) ((GameController) super.owner).getGameScreen(652)).showProgress) {
				super.owner.toggleSound(!pendingOpen);
			}
			for (int i = 0; i < length; i++) {
				if (((ListResponse) request).slotTypes[i] == 2) {
					if (((ListResponse) request).slotOffsets != null) {
						totalCount = ((ListResponse) request).slotOffsets[i];
					}
					if (((ListResponse) request).entries != null) {
						int count;
						// Each record becomes an unread message with flags 1 and an empty label.
						SegmentData[] segments = new SegmentData[count = ((ListResponse) request).entries.length];
						for (int j = 0; j < count; j++) {
							SegmentData entry;
							(entry = new SegmentData()).flags = 1;
							AddressBookEntry rec = ((ListResponse) request).entries[j];
							entry.payload = rec.state;
							entry.description = rec.title;
							entry.title = rec.notes;
							entry.enabled = false;
							entry.label = "";
							segments[j] = entry;
						}
						addItems(segments);
					}
				}
			}
			if (pendingOpen) {
				super.owner.removeScreen(702);
				pendingOpen = false;
			}
		}
	}
}
