/*
 * HOLDS ONE ENTRY'S DESCRIPTIVE FIELDS PLUS PER-SLOT RESULT BUFFERS, WITH ONE SLOT FOR EACH TITLE
 * IN THE REGION INFO FROM NavigationController. store APPENDS INCOMING ITEMS TO A SLOT, ROUTES
 * THEM TO THE PRIMARY OR SECONDARY BUFFER BY THE TYPE OF THE FIRST ITEM, AND MARKS THE SLOT DIRTY.
 * THE GETTERS READ COUNTS FOR THE SLOT CHOSEN BY cursor OR BY AN ARGUMENT. A SYNCHRONIZED LIST OF
 * Tuple LISTENERS IS KEPT, MATCHED BY THEIR value.
 */
package unnamed;

import java.util.Vector;

public final class Catalog {

	// SCHEMA REF
	public final String name;
	public final SearchDescriptor layout;
	public final NamedKey source;

	// ENTRY INFO
	public String title;
	public boolean local;
	public String author;
	public String genre;
	public String album;
	public int index;
	public long startTime;
	public Place extra;

	// LISTENERS
	private Vector listeners;
	/**
	 * THE SLOT INDEX RETURNED BY indexOfId(100); store GIVES THIS SLOT SPECIAL COUNTS WHEN ITEMS
	 * ARE APPENDED TO IT.
	 */
	private final int capacity;

	// CACHE DATA
	public Vector[] primaryBuffers;
	public Vector[] secondaryBuffers;
	private int[] counts;
	private int[] limits;
	private int[] secondaryCounts;
	public String[] keys;
	public String[] labels;
	public int[] offsets;
	public boolean[] dirty;

	// CURSOR DESCRIPTOR
	public int cursor;
	public int current;
	public int lastIndex;
	public int maxSize;

	// TEXTS OF THE WHOLE REPLY (ad_results_text, all_results_text)
	public String adResultsText;
	public String allResultsText;

	// HIT LIST (ListMenu): FIRST ROW SHOWN WHEN THE LIST WAS LEFT, AND THE END OF THE SHOWN PAGE
	// WHEN IT ASKED FOR MORE HITS
	public int savedPosition;
	public int selection;

	public Catalog(String title, String name,
	int count, String artist, boolean local,
	Place extra, long startTime, NamedKey
	source) {
		// THE PRIVATE CONSTRUCTOR RUNS FIRST AND SETS index AND startTime TO -1; THE LINES BELOW
		// THEN OVERWRITE THEM.
		this(name, source);

		this.title = title;
		this.local = local;
		this.author = artist;
		this.index = count;
		this.startTime = startTime;
		this.extra = extra;
	}
	private Catalog(String name, NamedKey
	source) {
		// INVALID
		if (source == null) {
			// A NULL source IS REJECTED BEFORE ANY FIELD IS SET.
			throw new
			IllegalArgumentException();
		}
		this.index = -1;
		this.startTime = -1;
		this.maxSize = -1;
		this.extra = null;
		this.name = name;
		this.source = source;
		this.layout =
		NavigationController.getInstance
		().getRegionInfo();

		// INITIALIZE
		int size = this.layout.titles.length;
		// EVERY PER-SLOT ARRAY BELOW HAS ONE ELEMENT PER TITLE, SO SLOT NUMBERS AND cursor MUST BE
		// BELOW titles.length.
		capacity = this.layout.indexOfId(100);

		// INITIALIZE
		this.primaryBuffers = new Vector
		[size];
		this.secondaryBuffers = new Vector
		[size];
		this.counts = new int[size];
		this.limits = new int[size];
		this.secondaryCounts = new int[size];

		// INITIALIZE
		this.keys = new String[size];
		this.labels = new String[size];
		this.offsets = new int[size];
		this.dirty = new boolean[size];

		this.listeners = new Vector();
	}
	public final int getCount() {
		// AN EMPTY OR NULL BUFFER AT cursor GIVES 0, EVEN IF counts STILL HOLDS A VALUE.
		if (primaryBuffers[cursor] == null
		|| primaryBuffers[cursor].size()
		== 0) {
			return 0;
		}
		return counts[cursor];
	}
	public final int getBufferSize() {
		if (primaryBuffers[cursor] == null) {
			return 0;
		}
		return (primaryBuffers[cursor].size());
	}
	public final synchronized void addListener
	(Tuple l) {
		this.listeners.addElement(l);
	}
	public final synchronized void
	removeListener(int region) {
		// ONLY THE FIRST Tuple WHOSE value MATCHES IS REMOVED.
		for (int k = 0; k < this.listeners
		.size(); k++) {
			Tuple cl =
			(Tuple)listeners
			.elementAt(k);

			if (cl.value == region) {
				this.listeners.removeElementAt(k);
				break;
			}
		}
	}
	public final synchronized boolean
	hasListener(int index) {
		for (int j = 0; j < this.listeners
		.size(); j++) {
			Tuple cl =
			(Tuple)this.listeners
			.elementAt(j);
			if (cl.value == index) {
				return true;
			}
		}
		return false;
	}
	public final void store(int limit, int
	num, int count, int n, Vector items,
	String key, String label) {
		// A num OF ZERO OR LESS CLEARS THE SLOT'S PRIMARY BUFFER; AN EMPTY items ONLY MARKS THE
		// SLOT DIRTY.
		if (num > 0) {
			if (items.size() > 0) {
				Vector[] buffers;

				if (items.firstElement() instanceof
				LocationInfo) {
					// INITIALIZE
					counts[limit] = count;

					// STORAGE
					if (limits[limit] == 0)
					{
						// limits IS SET TO num ONLY ON THE FIRST STORE, WHILE IT IS STILL 0.
						if (limits[limit] < num)
						{
							limits[limit] = num;
						}
					}
					offsets[limit] = n;
					buffers = primaryBuffers;
				} else {
					// CACHE
					secondaryCounts[limit] = count;
					buffers = secondaryBuffers;
				}

				// STORE
				if (buffers[limit] == null) {
					// THE FIRST STORE ADOPTS THE items VECTOR ITSELF, TOGETHER WITH key AND label;
					// LATER STORES COPY ITEMS INTO IT AND KEEP THE FIRST key AND label.
					buffers[limit] = items;
					keys[limit] = key;
					labels[limit] = label;
				} else {
					buffers[limit].ensureCapacity
					(buffers[limit].size() + num);

					// LOOP
					for (int i = 0; i < items.size
					(); i++) {
						buffers[limit]
						.addElement
						(items.elementAt(i));
					}

					// FOR THE capacity SLOT, THE COUNT BECOMES THE BUFFER SIZE AND THE LIMIT
					// BECOMES 20, FOR SECONDARY ITEMS TOO. EXAMPLE: 10 BUFFERED ITEMS PLUS 5 MORE
					// GIVE counts 15.
					if (limit == capacity) {
						counts[limit] = buffers
						[limit].size();
						limits[limit] = 20;
					}
				}
			}
			dirty[limit] = true;
		} else {
			// CLEAR
			clearSlot(limit);
		}
	}
	public final void clearSlot(int i) {
		dirty[i] = true;
		// ONLY THE PRIMARY BUFFER IS DROPPED; THE SECONDARY BUFFER, THE COUNTS AND key STAY.
		primaryBuffers[i] = null;
	}
	public final boolean hasData() {
		// CHECK PRIMARY AND SECONDARY
		for (int l = 0; l < primaryBuffers
		.length; l++) {
			if (primaryBuffers[l] != null) {
				if (primaryBuffers[l]
				.size() > 0) {
					return true;
				}
			}
		}

		// LOOP
		for (int l = 0; l < secondaryBuffers
		.length; l++) {
			if (secondaryBuffers[l] != null) {
				if (secondaryBuffers[l].size() > 0) {
					return true;
				}
			}
		}
		return false;
	}
	public final int getRemaining(int id) {
		if (primaryBuffers[id] == null
		|| primaryBuffers[id].size()
		== 0) {
			return 0;
		}
		// EXAMPLE: counts 50 AND offsets 20 GIVE 30 REMAINING.
		return counts[id] - offsets[id];
	}
	public final int getLimit() {
		return (limits[cursor]);
	}
	public final int getSecondaryCount
	(int n_searchVal) {
		if (secondaryBuffers[n_searchVal] ==
		null || secondaryBuffers[n_searchVal]
		.size() == 0) {
			return 0;
		}
		return (secondaryCounts[n_searchVal]);
	}
}
