package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Downloads resource categories on a worker pool and blocks the caller until endOfResponse or
 * responseError wakes it.
 */
public final class JarResourceLoader implements ResponseListener {
	// The miniature framework for the midlet.
	private GameController jar;

	// List of resources to be loaded from the server.
	private RecordList [] entries;
	private String [] entryNames;

	// Array of flags, indicating which resources were loaded.
	private boolean [] entryLoaded;

	// State of loading operation (0 = failed, 2 = in progress).
	public int status;

	// Semaphore used to monitor completion of download task.
	public Object 	   lock;

	// Task executor used to run a batch of downloader tasks.
	public WorkerPool loader;

	// The request being run.
	public SessionInfoMessage request;

	// The drop-out variable for data transmission (if we got an error).
	public boolean complete;

	// In-memory singleton of this downloading task.
	static JarResourceLoader instance;

	/**
	 * Initialises a new instance of a resource loader.
	 * @param owner  the owner of this manager.
	 */
	public JarResourceLoader(AppController owner) {
		this.jar = (GameController) owner;
		this.lock = new Object();
		// Each new loader replaces the static instance.
		instance = this;
	}

	/**
	 * Reloads the specified categories into the local store from the
	 * server, and waits for the request to finish.
	 * @param drain     the worker pool that runs the request.
	 * @param group     the category list to reload.
	 * @param multiple  a value selecting the priority of the request.
	 * @param token     the value to attach with this request.
	 * @return          a value indicating the status of the operation.
	 */
	public int load(WorkerPool drain, String [] group, boolean multiple,
		String token) {
		// Set the pool used for loading the data from the server.
		this.loader = drain;
		// Status 2 means in progress; any failure in a callback sets it to 0, and load returns
		// whatever value is left once it is woken.
		this.status = 2;
		this.complete = false;

		// Create placeholder arrays to load the resources into.
		int count = group.length;
		this.entryNames = group;
		this.entries = new RecordList[count];
		this.entryLoaded = new boolean[count];
		for (int i = 0; i < count; i++)
			this.entries[i] = new RecordList(this.entryNames[i]);

		// Open the connection to get the version data from the server.
		this.request = new SessionInfoMessage(this.entries);
		this.request.name = AppSettings.baseUrl;
		this.request.title = token;
		this.request.url = AppSettings.workAddress;
		this.request.token = (this.jar.resolveName("Build-Device") ==
			null ? "" : this.jar.resolveName("Build-Device"));
		// The request is submitted while the lock is held, so a callback's notify cannot run
		// before wait has released the lock and the wakeup cannot be lost.
		synchronized(this.lock) {
			// Prepare the entry list.
			for (int i = 0; i < this.entryLoaded.length; i++)
				this.entryLoaded[i] = false;

			// Add the request to the queue, and wait
			// for it to complete.
			this.loader.submit(this.request, this,
				(multiple ? 50 : 10));
			try {
				// An interrupt ends the wait quietly and returns the current status.
				this.lock.wait();
			} catch (InterruptedException ie) {
			}
		}
		return this.status;
	}

	/**
	 * Returns the position of name in entryNames, or -1 if the category was not requested.
	 */
	private int indexOf(String name) {
		int index = -1;
		for (int i = 0; i < this.entries.length; i++)
			if (name.equals(this.entryNames[i])) {
				index = i;
				break;
			}
		return index;
	}

	public void responseReceived(Request source, byte index, byte [] value) {
		// Once a failure is recorded, further data is ignored.
		if (this.status == 0)
			return;
		switch (index) {
			case 15:
				try {
					DataInputStream stream = new
						DataInputStream(new
						ByteArrayInputStream(value));

					// Read category info.
					String [] info = new String[stream.readShort()];
					for (int i = 0; i < info.length; i++) {
						String category = stream.readUTF();
						String version = stream.readUTF();
						stream.readShort();
						int catIndex =
							this.indexOf(category);

						// If the category is used,
						// clear the old store.
						if (catIndex >= 0) {
							// A requested category listed by the server has its old store cleared
							// and takes the new version string.
							ResourceUtil
							.clearResourceStore
							(this.entries[catIndex]);
							this.entries[catIndex]
								.version = version;
						}

						// Add to list of stores to
						// open.
						info[i] = category;
					}

					// Read the trailing name list.
					String [] images = new String[
						stream.readShort()];
					for (int i = 0; i < images.length; i++) {
						images[i] = stream.readUTF();
						stream.readInt();
						stream.readUTF();
					}
				} catch (Exception e) {
					this.status = 0;
				}
				return;
			case 16:
				try {
					DataInputStream stream = new
						DataInputStream(new
						ByteArrayInputStream(value));
					String category = stream.readUTF();
					String fileName = stream.readUTF();
					byte fileCode = stream.readByte();
					if (fileCode == 0x01 || fileCode == 0x03) {
						stream.readUTF();
						int fileSize = stream.readInt();
						// Rejects a negative size or one larger than the remaining bytes before
						// allocating.
						if (fileSize < 0 ||
							fileSize > stream.available())
							throw new IOException();
						byte [] fileData = new byte[fileSize];
						stream.read(fileData);

						// Record the store name to the
						// entry list.
						int entryIndex = this.indexOf(category);
						if (entryIndex >= 0) {
							// Get the record name.
							StringBuffer nameCache =
								new StringBuffer();
							nameCache.append('/');
							nameCache.append(fileName);
							fileName = nameCache.toString();

							// Check for sounds.
							if (category.equals("sounds")) {
								if ("/s/sound.bin".equals(
									fileName)) {
									// Add the available
									// strings to the
									// category.
									LocalizedTextTable
									.load(fileData);
									// The entry array grows to one more than the text table size,
									// because a string at table index i is stored at slot i + 1.
									int size =
										LocalizedTextTable
										.size()
										+ 1;
									if (size > this.entries[entryIndex].entryCount) {
										String [] old =
										this.entries[entryIndex]
										.entries;
										this.entries[entryIndex]
										.entries =
										new String[size];
										System.arraycopy(
										old, 0,
										this.entries[entryIndex]
										.entries, 0,
										this.entries[entryIndex]
										.entryCount);
									}
									this.entries[entryIndex].putAt(
										fileName,
										fileData, 0);
								} else {
									// Write the string.
									int strIndex =
										LocalizedTextTable
										.indexOf(
										fileName);
									if (strIndex > -1)
										this.entries[entryIndex].putAt(
										fileName,
										fileData,
										strIndex + 1);
								}
							} else
								this.entries[entryIndex].put(
									fileName,
									fileData);

							this.entryLoaded[entryIndex] = true;
						}
					} else if (fileCode == (byte) 0xFF) {
						stream.readInt();
						stream.readUTF();
					}
				} catch (IOException ie) {
					this.status = 0;
				}
				// Data is accepted while complete is false; once it is true, a type 16 packet
				// falls through and sets the status to failed.
				if (!this.complete)
					return;
				break;
			default:
				break;
		}
		// Any index other than 15 or 16 marks the load as failed.
		this.status = 0;
	}

	public void endOfResponse(Request source) {
		// Commit the loaded data to the local DB store.
		if (this.entryLoaded != null && this.entries != null) {
			for (int i = 0; i < this.entries.length; i++) {
				if (this.entries[i] != null) {
					// Each store commits with its loaded flag; the first failed commit sets status
					// 0 and skips the rest.
					boolean saved = this.entries[i].commit(
						this.entryLoaded[i]);
					if (!saved) {
						this.status = 0;
						break;
					}
				}
			}
			// Dropping the arrays makes release do nothing after a finished load.
			this.entries = null;
			this.entryNames = null;
			this.entryLoaded = null;
		}
		synchronized(this.lock) {
			this.lock.notify();
		}
	}

	public void responseError(Request source, byte type, String message) {
		this.status = 0;
		synchronized(this.lock) {
			this.lock.notify();
		}
	}

	public void requestCancelled() {
		// Clean up the downloaded data.
		if (this.entries != null)
			for (int i = 0; i < this.entries.length; i++)
				if (this.entries[i] != null)
					this.entries[i].recordStore.closeStore();
	}
}
