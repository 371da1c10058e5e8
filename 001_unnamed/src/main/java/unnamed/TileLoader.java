/*
 * Keeps pending tile downloads in a Hashtable keyed by encoded key and routes each tile's bytes to
 * the network worker. requestEntry serves data from the store's buckets or the loader; on a miss
 * it records the key and enqueues it with the scheduler. onLoaded later removes the key, saves the
 * bytes and forwards them. The listener is switched on when a key becomes pending and off when
 * none remain. store and loader exist only after initLoader and scheduler only after setScheduler,
 * so those calls must precede any request.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Keeps a Hashtable of the entries whose downloads are still pending, serves
 * data already held by the store or the loader and schedules the rest.
 */
public class TileLoader {
	boolean ready;
	boolean loading;
	/**
	 * Pending keys mapped to their headers; a key found here is not fetched or scheduled again by
	 * requestEntry or addEntry.
	 */
	Hashtable entries;
	HashCache store;
	TileStore loader;
	Toggleable listener;
	DialogListener statusListener;
	RenderCallback policy;
	TileWorker network;
	TileRequester scheduler;
	LayerTable filter;
	FlagHolder lock;
	boolean cancelled;
	/**
	 * One-slot arrays reused to hand placeTile a single tile; onLoaded fills slot 0 before each
	 * call.
	 */
	LayerHeader[] pendingEntries;
	byte[][] pendingData;
	Request currentRequest;

	/**
	 * Called when the data for a pending key has been loaded. Unless flagged,
	 * the data is stored and handed to the loader; if the policy allows the
	 * entry, it is queued for the network worker.
	 * 
	 * @param key
	 *            the key of the request
	 * @param data
	 *            the loaded data
	 * @param flagged
	 *            if true, the data is neither stored nor handed to the loader
	 */
	public void onLoaded(final String key, final byte[] data,
			final boolean flagged) {
		LayerHeader entry;
		// Only a key that is still pending is processed; data for any other key only reaches the
		// listener check.
		if ((entry = (LayerHeader) entries.remove(key)) != null) {
			if (!flagged) {
				// Large-type keys bypass the store, and single-type and large-type keys both
				// bypass the loader.
				if (!Area.isLargeType(key)) {
					store.put2(key, data);
				}
				if (!Area.isSingleType(key) && !Area.isLargeType(key)) {
					try {
						pendingData[0] = data;
						pendingEntries[0] = entry;
						// Any exception from placeTile is caught here, so processing continues to
						// the policy check.
						loader.placeTile(pendingData, pendingEntries,
								entry, data.length, 1, (short) -1);
					} catch (Exception ex) {}
				}
			}
			// Runs for flagged data too.
			if (policy.hasSegment(entry)) {
				network.enqueue(entry, data);
				network.signalWork();
			}
		}
		if (entries.size() == 0 && listener != null) {
		    listener.setEnabled2(false);
		}
	}
	
	/**
	 * Reschedules pending entries.
	 * 
	 * @param keys
	 *            if not null, then only these keys are rescheduled
	 *            if null, all pending entries are cleared
	 */
	public void reloadEntries(String[] keys) {
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				String key = keys[i];
				LayerHeader value;
				// Keys that are not pending are skipped; an entry the policy rejects stays removed
				// and is not rescheduled.
				if ((value = (LayerHeader) entries.remove(key)) == null) {
					continue;
				}
				if (policy.hasSegment(value)) {
					entries.put(value.getEncoded(), value);
					// With a filter set, a single-type key whose route type maps to object id 0 is
					// enqueued with false, and every other key with true; addEntry,
					// addPrefixedEntry and requestEntry use the same rule.
					if (filter != null && Area.isSingleType(value.getEncoded())
						&& filter.getObjectId(value.getRouteType()) == 0) {
						scheduler.enqueue(value.getEncoded(), this, false);
					} else {
						scheduler.enqueue(value.getEncoded(), this, true);
					}
				}
			}
			// A single wake-up is sent after all keys are enqueued.
			this.scheduler.wakeUp();
		} else {
			// A null argument clears every pending key while holding the table's lock.
			synchronized (entries) {
				entries.clear();
			}
		}
	}

	public TileLoader(TileWorker network,
			RenderCallback callback) {
		this.entries = new Hashtable();
		this.network = network;
		this.policy = callback;
		this.ready = false;
		this.loading = false;
		this.cancelled = false;
		this.pendingEntries = new LayerHeader[1];
		this.pendingData = new byte[1][];
		this.currentRequest = null;
		this.lock = new FlagHolder();
		setCancelled(false);
	}

	void start() {
		if (this.loader != null) {
			this.loader.start();
		}
	}

	public void setLoading(boolean flag) {
		this.loading = flag;
	}

	public boolean isOffline() {
		return false;
	}

	synchronized boolean isCancelled() {
		return cancelled;
	}

	synchronized void setCancelled(boolean flag) {
		this.cancelled = flag;
	}

	void initLoader(boolean async) {
		this.store = new HashCache();
		// Tries PagedTileCache first and falls back to PageStore when it reports not ready; either
		// way the store becomes the loader's listener.
		if (async) {
			this.loader = new PagedTileCache();
			if (!this.loader.isReady()) {
				async = false;
				this.loader = null;
			}
		}
		if (!async) {
			this.loader = new PageStore();
			this.loader.isReady();
		}
		this.loader.setListener(this.store);
		setCancelled(true);
	}

	public void setScheduler(TileRequester scheduler) {
		this.scheduler = scheduler;
	}

	public void cancelRequest(String key) {
		this.scheduler.cancel(key);
	}

	public TileRequester getScheduler() {
		return this.scheduler;
	}

	public TileStore getLoader() {
		return this.loader;
	}

	public HashCache getStore() {
		return this.store;
	}

	synchronized void logMessage(String key) {
		if (this.store != null) {
			this.store.remove2(key);
		}
	}

	public void setTile(LayerHeader value) {
		loader.setTile(value);
	}

	public void enqueueSegment(DialogListener listener) {
		this.statusListener = listener;
	}

	public void setListener(Toggleable listener) {
		this.listener = listener;
	}

	void clearEntries() {
		this.entries.clear();
	}

	/**
	 * Builds two keys with makeKey or makeKeyAlt, chosen by flag1. flag2 evicts the first key from
	 * the store and resets it in the loader. Data the loader already holds goes straight to the
	 * network worker. Otherwise, unless flag3 is set, the first key becomes pending in place of
	 * the second and is scheduled.
	 */
	void addEntry(boolean flag1, boolean flag2, boolean flag3, String id) {
		LayerHeader entry;
		String name1;
		String name2;
		if (!flag1) {
			name1 = LayerTable.makeKey(this.policy.getPriority(), id, "",
					false);
			name2 = LayerTable.makeKey(this.policy.getPriority(), id, "",
					true);
		} else {
			name1 = LayerTable.makeKeyAlt(this.policy.getPriority(), id, "",
					false);
			name2 = LayerTable.makeKeyAlt(this.policy.getPriority(), id, "",
					true);
		}
		entry = new LayerHeader(name1, name1);
		new LayerHeader(name2, name2);
		if (flag2) {
			this.store.remove2(name1);
			this.loader.setTile(entry);
		}
		if (this.entries.containsKey(entry.getEncoded())) {
			return;
		}
		
		byte[] data;
		if ((data = this.loader.fetchData(null, name1, name1)) != null) {
			network.enqueue(entry, data);
			network.signalWork();
			return;
		}
		
		if (!flag3) {
			this.entries.put(name1, entry);
			this.entries.remove(name2);
			if (filter != null && Area.isSingleType(entry.getEncoded())
					&& filter.getObjectId(entry.getRouteType()) == 0) {
				this.scheduler.enqueue(name1, this, false);
			} else {
				this.scheduler.enqueue(name1, this, true);
			}
		}
	}

	/**
	 * Replaces the key's first character with 'c' or 'C', chosen by flag, and trims it. It then
	 * records and schedules the key without checking whether it is already pending.
	 */
	void addPrefixedEntry(boolean flag, String id) {
		String name;
		String name1;
		if (flag) {
			name = LayerTable.makeKey(this.policy.getPriority(), id, "",
					false);
			StringBuffer sb = new StringBuffer(name);
			sb.setCharAt(0, 'c');
			name1 = sb.toString().trim();
		} else {
			name = LayerTable.makeKey(this.policy.getPriority(), id, "",
					false);
			StringBuffer sb = new StringBuffer(name);
			sb.setCharAt(0, 'C');
			name1 = sb.toString().trim();
		}
		LayerHeader value = new LayerHeader(name1, name1);
		this.entries.put(name1, value);
		if (filter != null && Area.isSingleType(name1)
				&& filter.getObjectId(value.getRouteType()) == 0) {
			this.scheduler.enqueue(name1, this, false);
		} else {
			this.scheduler.enqueue(name1, this, true);
		}
	}

	/**
	 * Lookup order is the pending table, then each store bucket, then the loader only for mode 0;
	 * that loader step returns early, before anything is scheduled, when the request already has
	 * the index bit for that mode.
	 */
	public void requestEntry(String key, LayerHeader value, Request request) {
		if (this.entries.containsKey(key)) {
			return;
		}
		// look the key up in the store's tables first
		byte[] data = null;
		for (int i = 0; i < this.store.buckets.length; i++) {
			byte[] cached = (byte[]) this.store.buckets[i].get(key);
			if (cached != null) {
				data = cached;
				break;
			}
		}
		this.currentRequest = request;
		if (data == null) {
		    if (value.getMode() == 0) {
	                data = this.loader.fetchData(this.currentRequest, key, value
					.getLabel());
			if (this.currentRequest != null && this.currentRequest.hasIndexBit(value.getMode())) {
			    return;
			}
		    }
		    if (data == null) {
			// A miss is recorded and scheduled only when not loading or when the policy reports
			// the route type unavailable; otherwise nothing is queued.
			if (!this.loading || !this.policy.isAvailable(value.getRouteType())) {
			    this.entries.put(key, value);
			    if (filter != null && Area.isSingleType(key)
					&& filter.getObjectId(value.getRouteType()) == 0) {
				    this.scheduler.enqueue(key, this, false);
				} else {
				    this.scheduler.enqueue(key, this, true);
				}
				if (this.currentRequest != null) {
    				    // Kind 1 marks the mode active and kind 0 marks it as an error; other
    				    // kinds leave the request unchanged.
    				    if (value.getKind() == 1) {
    					this.currentRequest.markActive(value.getMode());
    				    } else if (value.getKind() == 0) {
    				        this.currentRequest.markError(value.getMode());
    				    }
    				}
				if (this.listener != null) {
    				    this.listener.setEnabled2(true);
    				}
			    }
		    }
		}
		if (data != null) {
			this.network.enqueue(value, data);
			this.network.signalWork();
		}
		this.currentRequest = null;
	}

	void flush() {
		this.scheduler.wakeUp();
	}

	public void setFilter(LayerTable filter) {
		this.filter = filter;
		// Needs loader, so initLoader must run first.
		this.loader.setScreen(filter);
	}

}
