/*
 * RUNS A BACKGROUND WORKER THAT TURNS DECODED TILES AND QUEUED TASKS INTO UPDATES OF A TILE CACHE,
 * A LOADER AND A CALLBACK. CALLERS ON OTHER THREADS ONLY QUEUE WORK: addInbound FILLS THE INBOX,
 * postEvent QUEUES TaskRequest OBJECTS THAT ARE DISPATCHED BY STATE NUMBER, AND setPendingIndices
 * HANDS OVER INDICES. EACH OF THESE THEN NOTIFIES THE SHARED STATIC LOCK. THE THREAD STARTED BY
 * THE CONSTRUCTOR DRAINS THE QUEUES IN run WHILE playing IS TRUE. MOST WORK NEEDS AN ACTIVE
 * primaryGroup, WHICH selectGroup PICKS FROM THE GROUPS LOADED FOR primaryUrl AND secondaryUrl
 * ONCE EVERY REQUESTED GROUP HAS ARRIVED, SO setUrls MUST COME BEFORE checkPending OR finish.
 */
package unnamed;

import java.util.Hashtable;

public final class RenderCallback
implements MapListener, Runnable {

	// EXTERNAL SYSTEM REFERENCES
	private TileLoader controller;
	private TileWorker sender;
	private LayerManager listener;
	private EventSink observer;
	private TileCache dataStore;
	private OneShotFlag config;

	// STATE FLAGS
	private int priority;
	/**
	 * GATES THE WORKER'S PROCESSING LOOP AND EVERY WAKE-UP FROM notifyIfActive; WHILE IT IS FALSE,
	 * INBOUND TILES ONLY ACCUMULATE IN THE INBOX.
	 */
	private boolean playing;
	/**
	 * ONCE markEnded SETS IT, NOTHING IN THIS CLASS CLEARS IT; run READS IT WHEN THE PROCESSING
	 * LOOP ENDS TO DECIDE WHETHER TO CALL updateView.
	 */
	private boolean finishing;
	private boolean paused;
	private boolean forced;

	// URLS AND INBOUND QUEUES
	private String primaryUrl;
	/**
	 * primaryUrl FEEDS secondaryGroup AND secondaryUrl FEEDS tertiaryGroup; A NULL URL MEANS
	 * selectGroup DOES NOT WAIT FOR THAT GROUP.
	 */
	private String secondaryUrl;
	/**
	 * FILLED BY addInbound ON ANY THREAD UNDER ITS OWN MONITOR; THE WORKER MOVES ITS CONTENT TO
	 * pendingInbound SO THAT TILES ARE PROCESSED WITHOUT HOLDING THAT MONITOR.
	 */
	private PacketQueue inbox;
	private PacketQueue pendingInbound;
	/**
	 * SET BY checkPending WHEN A GROUP REQUEST MUST WAIT FOR THE WORKER; IT IS ONLY ACCESSED
	 * THROUGH THE SYNCHRONIZED setLoading AND isLoading.
	 */
	private boolean loading;

	// LAYER GROUPS
	private LayerTable primaryGroup;
	private LayerTable secondaryGroup;
	private LayerTable tertiaryGroup;
	/**
	 * EXPECTED TIMESTAMP FOR secondaryGroup, AND secondaryId FOR tertiaryGroup, BOTH SET BY
	 * setGroupId; -1 MEANS NO ID IS KNOWN YET, SO ANY GROUP THAT ARRIVES IS KEPT.
	 */
	private long primaryId;
	private long secondaryId;

	// SYSTEM LOCKING
	private static boolean running = true;
	/**
	 * STATIC, SO EVERY INSTANCE SHARES IT: A notifyAll FROM ONE INSTANCE ALSO WAKES THE WORKERS OF
	 * ALL OTHERS, WHICH THEN EACH MAKE AN EXTRA PASS. running ABOVE IS NEVER SET FALSE IN THIS
	 * CLASS, SO EACH WORKER LOOPS FOR THE LIFE OF THE PROCESS.
	 */
	private static Object lock = new Object();
	/**
	 * SET BEFORE A NOTIFY SO THAT A SIGNAL SENT WHILE THE WORKER IS NOT WAITING IS NOT LOST:
	 * awaitWork RETURNS AT ONCE WHEN IT IS TRUE. notifyIfActive AND stop DO NOT SET IT, SO THEIR
	 * WAKE-UPS ONLY REACH A WORKER THAT IS ALREADY WAITING.
	 */
	private volatile boolean wakeFlag;

	// EVENT QUEUES AND PENDING INDICES
	private PacketQueue eventQueue;
	private PacketQueue drainQueue;
	private int[] pendingIndices;
	/**
	 * A ONE-ELEMENT ARRAY SO THAT IT CAN SERVE AS A MONITOR; -1 MEANS NO NEW VALUE. pollPending
	 * MOVES IT INTO activeValue AND RESETS IT.
	 */
	private int[] pendingValue;
	private int[] activeIndices;
	private int activeValue;
	/**
	 * KEEPS THE LAST VALUE OTHER THAN -1 SEEN BY pollPending, FOR THE LEVEL CHECK AT THE END OF
	 * EACH PASS OF run.
	 */
	private int lastValue;

	// RESOURCE CACHES
	private Hashtable byteCache;

	// STRING TABLE
	private static int stringCount;
	/**
	 * STATIC BUT REPLACED BY EVERY CONSTRUCTOR CALL, SO CREATING A SECOND INSTANCE DISCARDS ALL
	 * STRINGS INTERNED SO FAR ALONG WITH THEIR INDICES.
	 */
	private static String[] stringTable;

	// CONSTRUCTOR
	public RenderCallback(ScreenMetrics cfg,
	OneShotFlag config) {
		this.primaryGroup = null;
		this.secondaryGroup = null;
		this.tertiaryGroup = null;
		this.primaryId = -1;
		this.secondaryId = -1;

		this.priority = 1;
		this.playing = false;
		this.finishing = false;
		this.paused = false;
		this.forced = false;

		// THE ELEMENT STARTS AT 0, NOT -1, SO THE FIRST pollPending YIELDS activeValue 0.
		this.pendingValue = new int[1];
		this.pendingIndices = null;
		this.activeIndices = null;
		this.activeValue = -1;
		this.lastValue = 0;
		this.wakeFlag = false;
		this.eventQueue = new PacketQueue();
		this.drainQueue = new PacketQueue();

		this.byteCache = new Hashtable();
		this.loading = false;
		this.primaryUrl = null;
		this.secondaryUrl = null;

		this.pendingInbound = new PacketQueue();
		this.inbox = new PacketQueue();

		// ORDER MATTERS HERE: controller IS BUILT FROM sender, AND dataStore IS BUILT FROM
		// controller.
		this.sender = new TileWorker(this, cfg);
		this.controller = new TileLoader(sender, this);

		this.dataStore = new TileCache(this, controller);

		this.config = config;
		stringTable = new String[0x40];
		stringCount = 0;
			
		// INVOKE THREAD
		Thread t = new Thread(this);
		// THE THREAD IS STARTED LAST SO THAT run SEES EVERY FIELD ALREADY ASSIGNED; listener IS
		// STILL NULL AT THIS POINT, WHICH IS WHY run CHECKS IT FOR NULL BEFORE EACH USE.
		t.setPriority(Thread.NORM_PRIORITY);
		t.start();
	}

	/**
	 * SETS THE CALLBACK AND PASSES IT
	 * TO THE DATA STORE.
	 */
	public final void setListener(LayerManager
	listener) {
		// selectGroup SKIPS onGroupChanged AND config.fire WHILE listener IS NULL, SO THIS MUST BE
		// CALLED BEFORE A GROUP IS SELECTED FOR THOSE CALLS TO HAPPEN.
		this.listener = listener;

		// INITIALIZE
		this.dataStore.setCallback
		(this.listener);
	}

	/**
	 * PASSES THE GIVEN OBJECT TO THE
	 * CONTROLLER.
	 */
	public final void enqueueSegment
	(DialogListener tile) {
		controller.enqueueSegment(tile);
	}

	/**
	 * PASSES THE GIVEN OBJECT TO THE
	 * CONTROLLER.
	 */
	public final void enqueueRequest
	(Toggleable i) {
		// REQUEST
		controller.setListener(i);
	}

	/**
	 * SETS THE FORCED FLAG AND WAKES
	 * THE WORKER THREAD.
	 */
	public final void setForced(boolean forced) {
		try {
			// THE VALUE REACHES THE CONTROLLER ONLY ON THE WORKER'S NEXT PASS, WHERE run CALLS
			// controller.setForced.
			this.forced = forced;

			// RESET
			this.wakeFlag = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception e) { }
	}

	/**
	 * RETURNS TRUE WHEN NO GROUP IS ACTIVE
	 * OR THE OBJECT ID OF THE INDEX IS 0.
	 */
	final boolean isAvailable(int index) {
		// STATE CHECK
		if (primaryGroup != null) {
			return (primaryGroup
			.getObjectId(index) == 0) ?
			true : false;
		}
		return true;
	}

	/**
	 * RESTARTS THE CONTROLLER AND
	 * RESETS ITS WORKER.
	 */
	public final void flush() {
		// AN EXCEPTION FROM start IS SWALLOWED AND ALSO SKIPS THE reset THAT FOLLOWS IT.
		try {
			// RELOAD
			controller.start();
			controller.getScheduler().resetRetryDelay();
		} catch (Exception e) { }
	}

	/**
	 * SETS THE PLAYING STATE AND RESUMES
	 * THE WORKER WHEN PLAYING.
	 */
	public final void setPlaying(boolean playing) {
		// GET STATE
		this.playing = playing;
		// THE LOADER GETS THE NEW VALUE BEFORE THE WORKER IS RESUMED. SETTING playing TO FALSE
		// LETS run LEAVE ITS PROCESSING LOOP AFTER THE CURRENT PASS.
		controller.getLoader().setPaused(this.playing);

		// CHECK
		if (this.playing == true) {
			// MARK
			controller.getScheduler().wakeUp();
		}
	}

	/**
	 * RESUMES THE WORKER UNLESS THE
	 * CONTROLLER IS OFFLINE.
	 */
	public final void resume() {
		// EXECUTE
		if (!controller.isOffline()) {
			controller.getScheduler().wakeUp();
		}
	}

	/**
	 * SETS THE OBSERVER AND REGISTERS
	 * THIS CALLBACK WITH IT.
	 */
	public final void setObserver(EventSink lcnr) {
		// DISPATCH
		this.observer = lcnr;
		// observer IS DEREFERENCED AT ONCE, SO A NULL ARGUMENT THROWS HERE; AFTERWARDS selectGroup
		// CALLS onClose ON IT EACH TIME A GROUP IS SELECTED.
		this.observer.onEvent(this);
	}

	/**
	 * REQUESTS ALL PAGES, CLEARS THE CONTROLLER
	 * ENTRIES AND WAKES THE WORKER THREAD.
	 */
	public final void stop() {
		// STOP
		requestAllPages();
		// THE PAGE REQUESTS ARE ONLY QUEUED EVENTS, SO THEY RUN ON THE WORKER AFTER clearEntries
		// HAS ALREADY RETURNED.
		controller.clearEntries();

		try {
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception e) { }
	}

	/**
	 * RETURNS THE CONTROLLER.
	 */
	public final TileLoader
	getController() {
		return controller;
	}

	/**
	 * SETS THE FINISHING FLAG.
	 */
	public final void markEnded(boolean ended) {
		this.finishing = true;
	}

	/**
	 * SELECTS A GROUP, OR REQUESTS THE
	 * GROUPS THAT ARE STILL MISSING.
	 */
	public final void finish(boolean triple) {
		// CHECK
		if (!selectGroup(triple)) {
			// selectGroup FAILS WHILE A REQUIRED GROUP IS MISSING; checkPending THEN REQUESTS IT,
			// AND WHEN THE GROUP LATER ARRIVES, setGroup RETRIES THE SELECTION.
			checkPending();
			return;
		}
		// WAKE
		notifyIfActive();
	}

	/**
	 * SETS THE DATA STORE FILTER AND
	 * SUBMITS LEVEL 1 OF THE ACTIVE GROUP.
	 */
	public final void selectTrack(String url) {
		RenderCallback self = this;

		// INITIALIZE
		self.dataStore.setFilter(url);

		// REQUEST DISPLAYPAGE
		if (self.primaryGroup != null) {
			TaskRequest task = new TaskRequest(self);
			// ONLY LEVEL 1 IS SUBMITTED AGAIN; WITH NO ACTIVE GROUP, ONLY THE FILTER CHANGES.
			task.submit((((self.primaryGroup
			.indexOfLevel(1)))));
		}
	}

	/**
	 * SETS THE PRIORITY AND REQUESTS
	 * ALL PAGES AGAIN.
	 */
	public final void setPriority2(int
	priority) {
		// GET STATE
		this.priority = priority;

		// REQUEST
		requestAllPages();
	}

	/**
	 * RETURNS THE PRIORITY.
	 */
	public final int getPriority() {
		// RELAY
		return this.priority;
	}

	/**
	 * QUEUES A FLUSH OF THE ENTRY WITH
	 * THE GIVEN KEY.
	 */
	public final void scheduleLoad(String
	url) {
		// REQUEST TASK
		TaskRequest task = new TaskRequest(this);

		// STATE 2 MAKES drainEvents CALL dataStore.flushEntry WITH label ON THE WORKER THREAD.
		task.state = 2;
		task.label = url;

		// DISPATCH
		task.queue.postEvent(task);
	}

	/**
	 * RETURNS THE PARAMETER OF THE ENTRY
	 * WITH THE GIVEN KEY, OR NULL.
	 */
	final String lookupPage(String key,
	int track) {
		// LOOKUP
		String text = null;
		Request request;

		// THE RESULT STAYS NULL WHEN THE STORE HAS NO ENTRY FOR key.
		if ((request = dataStore.getEntry
		(key)) != null) {
			text = request
			.getParam(track);
		}
		return text;
	}

	/**
	 * STORES THE PENDING INDICES AND VALUE
	 * AND WAKES THE WORKER THREAD.
	 */
	public final void setPendingIndices
	(int[] index, int length) {
		// THE ARRAY IS HANDED OVER BY REFERENCE, SO THE WORKER SEES LATER CHANGES THE CALLER MAKES
		// TO IT; wakeFlag MAKES THE HAND-OFF COUNT EVEN IF THE WORKER IS BUSY WHEN THE NOTIFY IS
		// SENT.
		wakeFlag = true;
		pendingIndices = index;
		pendingValue[0] = length;

		try {
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception e) { }
	}

	/**
	 * WORKER LOOP: WAITS TO BE WOKEN, THEN
	 * PROCESSES INBOUND TILES AND QUEUED EVENTS.
	 */
	public final void run() {
		// RUN
		while (running == true) {
			// FIRST WAIT: IT RETURNS AT ONCE IF A SIGNAL CAME EARLIER.
			awaitWork();

			// CHECK
			if (!controller.isCancelled()) {
				// WHILE THE CONTROLLER IS NOT CANCELLED, THIS BRANCH ISSUES THE GROUP REQUESTS
				// THAT checkPending DEFERRED THROUGH loading, BUT ONLY FOR GROUPS STILL MISSING,
				// AND THEN WAITS FOR A SECOND SIGNAL BEFORE THE TILE WORK BELOW.
				wakeFlag = false;

				// INITIALIZE
				controller.setLoading(forced);

				// CHECK
				if (isLoading() == true) {
					// LOAD
					if (primaryUrl != null
					&& this.secondaryGroup == null) {
						controller.addEntry
						(false, false,
						false, primaryUrl);
					}

					// LOAD
					if (secondaryUrl != null &&
					this.tertiaryGroup == null) {
						controller.addEntry
						(true, false,
						false, secondaryUrl);
					}
				}

				// END
				setLoading(false);
				// SECOND WAIT: THE TILE WORK RUNS ONLY AFTER ANOTHER WAKE-UP, OR AT ONCE IF
				// setForced OR setPendingIndices SET wakeFlag AGAIN IN THE MEANTIME.
				awaitWork();
			}
			wakeFlag = false;

			// LOOP
			pollPending();

			// ANY EXCEPTION ENDS THE WHOLE PASS; TILES STILL IN pendingInbound STAY THERE AND ARE
			// HANDLED ON A LATER PASS.
			try {
				// THE LOOP RUNS WHILE playing IS TRUE AND THERE ARE INBOUND TILES OR A FRESH INDEX
				// HAND-OFF. EXAMPLE: AFTER setPendingIndices(a, 5), activeValue IS 5 FOR ONE PASS
				// AND THEN -1, SO AFTER THAT THE LOOP CONTINUES ONLY WHILE THE INBOX IS NOT EMPTY.
				while (playing == true && ((inbox
				.getSize() > 0) || (activeIndices
				!= null && activeValue != -1))) {
					RenderCallback self = this;

					// QUEUE
					self.drainEvents();

					// CHECK
					if (self.activeIndices != null
					&& self.activeValue != -1) {
						// THE INDICES ARE APPLIED ONCE PER PASS, BEFORE THE TILES OF THAT PASS ARE
						// MATCHED TO CACHE ENTRIES.
						self.dataStore.loadTiles
						(self.activeIndices, self
						.activeValue, false);

						// DISPATCH AND START
						self.sender.signalWork();
					}

					// CHECK
					{
						RenderCallback self2 = self;

						// TAKES A SNAPSHOT OF THE INBOX; TILES ADDED WHILE THE LOOP BELOW RUNS
						// WAIT FOR THE NEXT PASS.
						self2.drainInbound();

						// LOOP
						while (self2.pendingInbound
						.getSize() > 0) {
							// NEW SEGMENT
							LayerDecoder tile = (LayerDecoder)
							self2.pendingInbound.removeFirst();

							// RELATE
							LayerHeader seg =
							tile.layerHeader;
							// TILES ARE MATCHED TO CACHE ENTRIES BY THEIR HEADER LABEL; A TILE
							// WITH NO ENTRY IS DROPPED, BUT controller.flush STILL RUNS FOR IT.
							Request request;

							// CHECK
							request = self2.dataStore
							.getEntry(seg.getLabel
							());

							// CHECK
							if (request != null) {
								// CHECK
								if (!self2
								.dataStore
								.isVisible(seg)) {
									// STOP
									self2
									.dataStore.
									removeKey
									(request
									.getKey());

									// NOTIFY
									if (self2.listener != null) {
										self2.listener
										.onTileHidden
										(request.getSource());
									}
									// continue ALSO SKIPS THE controller.flush AT THE END OF THIS
									// ITERATION.
									continue;
								}

								// LAYER AND INDEX
								int layer = request.getCapacity();

								// SELECT
								tile.selectedLayer = layer;

								// INDEX
								int index = request.getCount();
								// THE TILE TAKES THE ENTRY'S CAPACITY AND COUNT AS ITS SELECTED
								// LAYER AND INDEX, AND THE ENTRY TAKES THE TILE'S mark.
								tile.selectedIndex = index;

								request.setIndex
								(tile.mark);

								// CHECK
								switch
								((seg.getKind
								())) {
									// KIND 0: THE MODE'S INDEX BIT DECIDES BETWEEN RECORDING THE
									// TILE AND CLEARING ITS DISPLAYED STATE. DATA IS STORED ONLY
									// WHEN hasError HOLDS FOR THE MODE AND THE ACTIVE GROUP'S
									// OBJECT ID FOR THE ROUTE TYPE IS 0. KINDS OTHER THAN 0 AND 1
									// MATCH NO CASE AND KEEP THEIR BUFFER.
									case 0:
									// CHECK
									if (request.hasIndexBit
									(seg.getMode
									()) == false) {
										// FOUND
										if (request.hasError
										(seg.getMode
										())) {
											// CHECK
											if ((self2
											.primaryGroup
											.getObjectId
											(seg.getRouteType
											()) ==
											0)) {
												// ADD
												request
												.storeTileData
												(seg, tile
												.buffer);
											}
										}

										// UPDATE
										request.markReady
										(seg.getMode
										());
										request.setTile
										(tile, seg
										.getMode());
									} else {
										// CLEAR
										request
										.clearDisplayed
										(seg.getMode
										());
									}
									// DROPS THE TILE'S REFERENCE TO ITS BYTES AFTER THE ONLY POINT
									// THAT READS THEM.
									tile.buffer =
									null;

									// CHECK
									if (request
									.isFullyReady
									()) {
										// NOTIFY
										if (self2
										.listener
										!= null) {
											self2
											.listener
											.onTilesChanged
											(request
											.getTiles
											());
										}

										// CHECK
										if (request
										.getDataCount
										() > 0) {
											// ENGINE EXECUTE
											TileStore engine =
											self2
											.controller
											.getLoader();
											engine
											.placeTile
											(request
											.getData
											(), request
											.getDataSources
											(), seg,
											request
											.getTotalBytes
											(), request
											.getDataCount
											(),
											(short)
											tile
											.mark);
										}
										// clearTiles RUNS WHETHER OR NOT placeTile WAS CALLED.
										request
										.clearTiles
										();
									}
									break;
									// KIND 1: WITHOUT THE INDEX BIT, A MODE NOT YET LOADED IS
									// MARKED LOADED, GETS THE TILE'S PART AND IS REPORTED TO THE
									// LISTENER, AND ITS DATA IS STORED IF THE MODE IS ACTIVE AND
									// THE OBJECT ID IS 0; A MODE ALREADY LOADED IS IGNORED. WITH
									// THE BIT SET, THE PENDING STATE IS CLEARED, AND ONLY MODE 0
									// CAN STILL STORE DATA.
									case 1:
									// CHECK
									if (request.hasIndexBit
									(seg.getMode
									()) == false) {
										// CHECK
										if (request.isLoaded
										(seg.getMode
										()) == false) {
											// START
											if (request.isActive
											(seg.getMode
											()) == true) {
												// CHECK
												if (self2.primaryGroup
												.getObjectId
												(seg.getRouteType
												()) == 0) {
													// ADD
													request
													.storeTileData
													(seg, tile
													.buffer);
												}
											}

											// UPDATE
											request.markLoaded
											(seg.getMode
											());
											request.setTileTime
											(seg.getMode
											(), tile.limit);

											// NOTIFY
											if (self2.listener != null) {
												// SUB-LAYER ENTRIES ARE REPORTED THROUGH A SEPARATE
												// CALLBACK.
												if (request
												.isSubLayer
												() == false) {
													self2.listener
													.onTileReceived
													(tile);
												} else {
													self2.listener
													.onSubLayerTileReceived
													(tile);
												}
											}
										}
									} else {
										// CLEAR
										request
										.clearPending
										(seg.getMode
										());

										// STATE
										if (seg.getMode
										() == 0) {
											if ((self2.primaryGroup
											.getObjectId
											(seg.getRouteType
											()) ==
											0)) {
												if (request
												.isActive
												(0) == true) {
													// ADD
													request
													.storeTileData
													(seg, tile
													.buffer);
												}
											}
										}
									}
									// AFTER EVERY KIND-1 TILE THE ENTRY IS PASSED ON: TO
									// processEntry WITH FALSE WHILE TILES ARE MISSING, WITH TRUE
									// ONCE A NORMAL ENTRY IS COMPLETE; A COMPLETE SUB-LAYER ENTRY
									// THAT HAS DATA GOES STRAIGHT TO THE LOADER INSTEAD.
									tile.buffer =
									null;

									// CHECK
									if (request
									.hasMissingTiles
									()) {
										// BUFFER
										self2
										.dataStore
										.processEntry
										(request, false,
										false, false);
									}
									else if (request
									.isComplete())
									{
										// CHECK
										if (request
										.isSubLayer
										() == false) {
											// BUFFER
											self2
											.dataStore
											.processEntry
											(request, true,
											false, false);
										}
										else
										{
											// CHECK
											if (request
											.isSubLayer
											() == true &&
											request
											.getDataCount
											() > 0) {
												// ENGINE EXECUTE
												TileStore engine =
												self2
												.controller
												.getLoader();
												engine
												.placeTile
												(request
												.getData
												(), request
												.getDataSources
												(), seg,
												request
												.getTotalBytes
												(), request
												.getDataCount
												(),
												(short)
												tile
												.mark);

												// CLEANUP
												request
												.clearTiles
												();
											}
										}
									}
								}
							}
							// FLUSH
							self2
							.controller
							.flush();
						}
					}
					// ALL DONE
					self.sender.signalWork();

					// CHECK
					pollPending();

					// YIELD
					Thread.yield();
				}
				// ALL DONE
				{
					// RUNS WHEN THE LOOP ENDS, EITHER BECAUSE playing IS FALSE OR BECAUSE NO WORK
					// IS LEFT. updateView IS CALLED ONLY AFTER markEnded, ONLY WITH INDICES HANDED
					// OVER, AND ONLY WHEN findLevel FOR LEVEL 0 AND lastValue DOES NOT EXCEED THE
					// GROUP'S detailLevel. EVENTS QUEUED WHILE THE LOOP DID NOT RUN ARE DRAINED
					// HERE.
					RenderCallback self = this;
					boolean very;

					// END
					LayerTable group =
					self.primaryGroup;
					// THE LOCAL lastValue SHADOWS THE FIELD OF THE SAME NAME AND HOLDS A COPY OF
					// ITS VALUE.
					int index = (group == null) ? 0 : group
					.indexOfLevel
					(0), lastValue =
					self.lastValue;

					// CHECK
					very = (group == null) || (group.findLevel
					(index, lastValue) >
					group.detailLevel);

					if (very == false &&
					self.finishing == true &&
					self.activeIndices != null)
					{
						// LOAD
						int[] indices =
						self.activeIndices;
						self.dataStore
						.updateView
						(indices);
					}

					// CHECK
					if (self.eventQueue
					.getSize() > 0) {
						// FIRE
						self.drainEvents();
					}
				}
			} catch (Exception e) { }
		}
	}

	/**
	 * ACCESSES THE EVENT QUEUE AND EXECUTE
	 * EACH TASKREQUEST IN THE QUEUE.
	 */
	private void drainEvents() {
		// POST
		synchronized (eventQueue) {
			// EVENTS ARE MOVED OUT UNDER THE QUEUE'S MONITOR AND RUN AFTER IT IS RELEASED, SO
			// postEvent HOLDS THAT MONITOR ONLY BRIEFLY, AND A TASK MAY POST FURTHER EVENTS WHILE
			// IT RUNS.
			while (eventQueue.getSize() > 0) {
				drainQueue.addLast((TaskRequest)
				eventQueue.removeFirst());
			}
		}

		// PROCESS
		while (drainQueue.getSize() > 0) {
			// CHECK
			TaskRequest task = (TaskRequest)
			drainQueue.removeFirst();

			// THE CONTROLLER AND STORE ARE TAKEN FROM THE TASK'S queue, NOT FROM this.
			TileLoader cntrl = task
			.queue.controller;
			TileCache dataStore = task
			.queue.dataStore;
			Request request;

			// DISPATCH
			switch (task.state) {
				// STATE 0 REQUESTS BOTH GROUPS AGAIN WITH THE SECOND FLAG TRUE. STATES OTHER THAN
				// 0 TO 8 MATCH NO CASE AND ARE DROPPED.
				case 0:
				// REQUEST BOTH GROUPS AGAIN
				RenderCallback target = task.queue;
				if (target.primaryUrl != null) {
					target.controller.addEntry
					(false, true, false,
					target.primaryUrl);
				}
				if (target.secondaryUrl != null) {
					target.controller.addEntry
					(true, true, false,
					target.secondaryUrl);
				}
				target.controller.flush();
				break;
				// STATE 1 CANCELS THE LISTENER'S ENTRY, EMPTIES EVERY BUCKET OF THE CONTROLLER'S
				// STORE, AND THEN REQUESTS THE ENTRY AGAIN IF THE DATA STORE STILL HAS ONE FOR ITS
				// LABEL.
				case 1:
				// CANCEL
				cntrl.cancelRequest
				(task.listener.getEncoded());

				// CHECK
				HashCache store =
				cntrl.getStore();
				synchronized (store.buckets) {
					// REINITIALIZE ALL BUCKETS
					for (int i = 0; i <
					store.buckets.length;
					i++) {
						// CLEAR
						store.buckets
						[i].clear();
					}
				}

				// LOAD
				if ((request = dataStore
				.getEntry(task.listener
				.getLabel())) != null) {
					// RESTART
					String encoded = task.listener
					.getEncoded();
					cntrl.requestEntry
					(encoded, task.listener,
					request);
				}
				break;
				// POSTED BY scheduleLoad.
				case 2:
				// STOP
				dataStore.flushEntry
				(task.label);
				break;
				// POSTED BY requestSkip, WITH THE GROUP INDEX OF A LEVEL CARRIED IN priority.
				case 3:
				// STOP
				dataStore.invalidateTile
				(task.priority);
				break;
				case 4:
				// STOP
				dataStore.resetTile
				(task.priority);
				break;
				// POSTED BY fetchBytes WHEN NO BYTES ARE CACHED; THE LABEL IS USED FOR BOTH HEADER
				// ARGUMENTS, AND NO ENTRY IS PASSED.
				case 5:
				// START
				LayerHeader seg = new LayerHeader
				(task.label, task.label);
				String encoded = seg.getEncoded
				();

				// CHECK
				cntrl.requestEntry(encoded,
				seg, null);
				break;
				case 6:
				// STOP
				cntrl.cancelRequest
				(task.listener.getEncoded());

				// FLUSH
				cntrl.logMessage(task.url);
				cntrl.logMessage(task.path);
				dataStore.flushEntry(task
				.listener.getLabel());
				break;
				// POSTED BY requestGroup, SO THAT THE GROUP SWAP RUNS ON THE WORKER THREAD.
				case 7:
				// SET GROUP
				task.queue.setGroup
				(task.owner, task.done);
				break;
				// POSTED BY clearAll.
				case 8:
				// CLEAR
				dataStore.removeStaleTiles
				();
				break;
			}
		}
	}

	/**
	 * WAITS ON THE LOCK UNLESS THE WAKE
	 * FLAG IS ALREADY SET.
	 */
	private void awaitWork() {
		try {
			// WAIT
			synchronized (lock) {
				// CHECK
				if (wakeFlag == true) {
					return;
				}

				// THERE IS NO LOOP AROUND wait: ANY WAKE-UP, INCLUDING ONE MEANT FOR ANOTHER
				// INSTANCE, RETURNS AND RUNS ONE PASS. AN INTERRUPT IS SWALLOWED THE SAME WAY.
				lock.wait();
			}
		} catch (Exception e) { }
	}

	/**
	 * TAKES OVER THE PENDING INDICES AND
	 * THE PENDING VALUE.
	 */
	private void pollPending() {
		// CHECK
		if (pendingIndices != null) {
			// THE INDICES ARE ADOPTED BY REFERENCE AND STAY ACTIVE UNTIL REPLACED; ONLY THE VALUE
			// IS CONSUMED.
			synchronized (pendingIndices) {
				activeIndices = pendingIndices;
			}
		}

		// LOAD
		synchronized (pendingValue) {
			// STATE
			activeValue = pendingValue[0];
			// RESETTING TO -1 MAKES EACH HANDED-OVER VALUE ACTIVE FOR ONE PASS ONLY. EXAMPLE: 5
			// GIVES activeValue 5 AND lastValue 5; THE NEXT CALL GIVES activeValue -1 WHILE
			// lastValue STAYS 5.
			pendingValue[0] = -1;

			// CHECK
			if ((activeValue != -1)) {
				lastValue = activeValue;
			}
		}
	}

	/**
	 * QUEUES A TASK REQUEST AND WAKES
	 * THE WORKER THREAD.
	 */
	final void postEvent(TaskRequest task) {
		// PUSH
		synchronized (eventQueue) {
			eventQueue.addLast(task);
		}

		// ALL DONE
		notifyIfActive();
	}

	/**
	 * SUBMITS ONE TASK REQUEST FOR EACH
	 * LEVEL OF THE ACTIVE GROUP.
	 */
	public final void requestAllPages() {
		// CHECK
		if (this.primaryGroup != null) {
			for (int idx = 0; idx < this.primaryGroup
			.levelCount; idx++) {
				TaskRequest request =
				new TaskRequest(this);
				// EACH LEVEL GETS ITS OWN TaskRequest; WITH levelCount 0, NOTHING IS SUBMITTED.
				request.submit(idx);
			}
		}
	}

	/**
	 * QUEUES A REQUEST TO REMOVE
	 * STALE TILES.
	 */
	public final void clearAll() {
		if (this.primaryGroup != null) {
			// TASKREQUEST
			TaskRequest request =
			new TaskRequest(this);

			// DISPATCH
			request.state = 8;
			request.queue.postEvent
			(request);
		}
	}

	/**
	 * QUEUES A REQUEST TO INVALIDATE THE
	 * TILE OF THE GIVEN LEVEL.
	 */
	public final void requestSkip(int level) {
		// DISPATCH
		if (this.primaryGroup != null) {
			// TASKREQUEST
			int index = primaryGroup.indexOfLevel
			(level);
			TaskRequest request =
			new TaskRequest(this);

			// DISPATCH
			request.state = 3;
			// THE FIELD NAMED priority CARRIES THE GROUP INDEX OF THE LEVEL HERE.
			request.priority = index;
			request.queue.postEvent
			(request);
		}
	}

	/**
	 * RETURNS WHETHER THE DATA STORE
	 * ACCEPTS THE GIVEN HEADER.
	 */
	final boolean hasSegment(LayerHeader s) {
		return dataStore.isVisible(s);
	}

	/**
	 * QUEUES AN INBOUND TILE AND WAKES
	 * THE WORKER THREAD.
	 */
	final void addInbound(LayerDecoder tile) {
		// ENQUEUE
		synchronized (inbox) {
			inbox.addLast(tile);
		}
		// WHILE playing IS FALSE OR NO GROUP IS ACTIVE, THE TILE STAYS QUEUED WITHOUT A WAKE-UP.
		notifyIfActive();
	}

	/**
	 * MOVES ALL INBOUND TILES TO THE
	 * PENDING QUEUE.
	 */
	private void drainInbound() {
		synchronized (inbox) {
			while (inbox.getSize() > 0) {
				pendingInbound.addLast((LayerDecoder)
				inbox.removeFirst());
			}
		}
	}

	/**
	 * RETURNS THE TILE TIME OF THE ENTRY
	 * WITH THE GIVEN KEY, OR 0.
	 */
	final long getLength(String hObj, int
	type) {
		Request request;

		if ((request = dataStore.getEntry
		(hObj)) != null) {
			return request.getTileTime
			(type);
		}
		return (0);
	}

	/**
	 * WAKES THE WORKER THREAD WHILE PLAYING
	 * AND A GROUP IS ACTIVE.
	 */
	private void notifyIfActive() {
		// CHECK
		if (playing == true) {
			// WITHOUT A WAKE-UP, QUEUED WORK WAITS FOR THE NEXT SIGNAL FROM setForced,
			// setPendingIndices, stop OR ANOTHER INSTANCE.
			if (primaryGroup != null) {
				try {
					synchronized (lock) {
						lock.notifyAll();
					}
				} catch (Exception e) { }
			}
		}
	}

	/**
	 * REMOVES AND RETURNS THE CACHED BYTES
	 * FOR THE KEY; QUEUES A LOAD IF NONE ARE
	 * CACHED.
	 */
	public final byte[] fetchBytes
	(String hObj) {
		byte[] data;

		// LOAD
		if ((data = (byte[])
		byteCache.remove
		(hObj)) == null) {
			// remove MAKES CACHED BYTES ONE-USE: A SECOND CALL FOR THE SAME KEY RETURNS NULL. A
			// LOAD IS QUEUED ONLY FOR KEYS THAT Area.isSingleType ACCEPTS, AND THIS CALL STILL
			// RETURNS NULL.
			if (Area.isSingleType(hObj)
			== true) {
				// REQUEST
				TaskRequest request =
				new TaskRequest(this);

				// DISPATCH
				request.state = 5;
				request.label = hObj;
				request.queue
				.postEvent
				(request);
			}
		}
		return data;
	}

	/**
	 * STORES THE BYTES UNDER THE GIVEN KEY.
	 */
	final void cacheBytes(String hObj,
	byte[] data) {
		// Hashtable REJECTS A NULL KEY OR VALUE WITH AN EXCEPTION, WHICH IS SWALLOWED, SO NOTHING
		// IS STORED THEN; A SECOND PUT FOR THE SAME KEY REPLACES THE FIRST.
		try {
			// STORE
			byteCache.put(hObj, data);
		} catch (Exception e) { }
	}

	/**
	 * SETS THE GROUP, THROUGH THE EVENT
	 * QUEUE ONCE A GROUP IS ACTIVE.
	 */
	final void requestGroup(LayerTable port,
	String url) {
		// CHECK
		if (this.primaryGroup != null) {
			// REQUEST
			boolean secure = Area.isTripleType
			(url);
			LayerTable group = port;

			// TASK
			TaskRequest request =
			new TaskRequest(this);

			// DISPATCH
			request.state = 7;
			request.done = secure;
			request.owner = group;
			request.queue.postEvent
			(request);
		} else {
			// BEFORE ANY GROUP IS ACTIVE, THE GROUP IS SET DIRECTLY ON THE CALLING THREAD; AFTER
			// THAT IT GOES THROUGH STATE 7. IN BOTH CASES Area.isTripleType DECIDES WHICH SLOT IT
			// FILLS.
			setGroup(port, Area.isTripleType
			(url));
		}
	}

	/**
	 * STORES THE GROUP, DROPS IT IF ITS
	 * TIMESTAMP DOES NOT MATCH, AND
	 * SELECTS A GROUP.
	 */
	final void setGroup(LayerTable port,
	boolean secure) {
		// INSPECT
		if (secure == false) {
			// SET
			this.secondaryGroup = port;

			// CHECK
			if (this.primaryId != -1) {
				// A GROUP WHOSE timeStamp DIFFERS FROM THE ID SET BY setGroupId IS DROPPED AND
				// REQUESTED AGAIN; WITH NO ID YET (-1) IT IS KEPT AND setGroupId CHECKS IT LATER,
				// SO THE CHECK HOLDS WHICHEVER ARRIVES FIRST. EXAMPLE: primaryId 7 AND timeStamp 6
				// GIVE A NEW REQUEST FOR primaryUrl.
				if (this.secondaryGroup
				.timeStamp != this.primaryId) {
					// STOP
					this.secondaryGroup =
					null;

					// COMPLETE
					controller.addEntry
					(false, true,
					false, this.primaryUrl);
				}
			}
		} else {
			this.tertiaryGroup = port;

			// CANCEL
			if (this.secondaryId != -1) {
				if (this.tertiaryGroup
				.timeStamp != this.secondaryId) {
					// STOP
					this.tertiaryGroup = null;

					// CONTINUE
					controller.addEntry
					(true, true, false,
					this.secondaryUrl);
				}
			}
		}
		// THIS ALWAYS PASSES FALSE, SO THE SELECTION TAKES secondaryGroup EVEN WHEN tertiaryGroup
		// WAS JUST SET.
		selectGroup(false);
	}

	/**
	 * STORES THE EXPECTED TIMESTAMP FOR
	 * THE TYPE OF THE GIVEN URL.
	 */
	final void setGroupId(long id, String
	url) {
		// CHECK
		if (Area.typeOf(url) == 4) {
			// TYPE 4 PAIRS WITH secondaryGroup AND primaryUrl, TYPE 5 WITH tertiaryGroup AND
			// secondaryUrl; ANY OTHER TYPE ONLY FLUSHES.
			this.primaryId = id;

			// CHECK
			if (this.secondaryGroup != null) {
				if (this.primaryId != this
				.secondaryGroup.timeStamp)
				{
					// STOP
					this.secondaryGroup =
					null;

					// CONTINUE
					controller.addEntry
					(false, true, false,
					this.primaryUrl);
				}
			}
		} else if (Area.typeOf(url) == 5) {
			this.secondaryId = id;

			// CHECK
			if (this.tertiaryGroup != null) {
				if (this.secondaryId !=
				this.tertiaryGroup.timeStamp) {
					// STOP
					this.tertiaryGroup = null;
					controller.addEntry
					(true, true,
					false, this
					.secondaryUrl
					);
				}
			}
		}
		// FLUSHES IN EVERY CASE, EVEN WHEN NOTHING WAS ADDED ABOVE.
		controller.flush();
	}

	/**
	 * MAKES ONE OF THE LOADED GROUPS ACTIVE
	 * IF ALL REQUESTED GROUPS ARE PRESENT.
	 */
	private boolean selectGroup(boolean
	url) {
		// CHECK
		if ((this.secondaryGroup == null &&
		this.primaryUrl != null) || (this
		.tertiaryGroup == null &&
		this.secondaryUrl != null)) {
			// EXAMPLE: WITH primaryUrl SET, secondaryUrl NULL AND secondaryGroup LOADED, THE CHECK
			// PASSES; WITH secondaryUrl ALSO SET, IT FAILS UNTIL tertiaryGroup ARRIVES.
			return false;
		}

		// INIT
		if (url) {
			// THE PARAMETER NAMED url PICKS tertiaryGroup WHEN TRUE; IF THAT SLOT IS NULL BECAUSE
			// NO secondaryUrl IS SET, primaryGroup BECOMES NULL.
			this.primaryGroup = this
			.tertiaryGroup;
		} else {
			this.primaryGroup = this
			.secondaryGroup;
		}

		// SELECT
		this.sender.setStyleSheet
		(this.primaryGroup);
		// THE SAME GROUP GOES TO THE SENDER, THE STORE AND THE CONTROLLER BEFORE ANY PAGE IS
		// REQUESTED.
		this.dataStore.setGrid
		(this.primaryGroup);
		this.controller.setFilter
		(this.primaryGroup);

		// INVOKE
		requestAllPages();

		// INVOKE
		if (this.listener != null) {
			this.listener
			.onGroupChanged
			(this.primaryGroup);
			// config.fire RUNS ONLY WHEN A LISTENER IS SET.
			this.config.fire();
		}

		// INVOKE
		if (this.observer != null) {
			this.observer.onClose();
		}
		return true;
	}

	/**
	 * SETS THE LOADING STATE.
	 */
	private synchronized void
	setLoading(boolean state) {
		this.loading = state;
	}

	/**
	 * RETURNS THE LOADING STATE.
	 */
	private synchronized boolean
	isLoading() {
		// CHECK
		return (this.loading);
	}

	/**
	 * REQUESTS THE MISSING PRIMARY AND
	 * SECONDARY GROUPS, OR MARKS THEM FOR
	 * LOADING LATER.
	 */
	public final void checkPending() {
		// CHECK
		if (this.primaryUrl != null) {
			// READ
			controller.addPrefixedEntry
			(false, this.primaryUrl);

			// LOAD
			if (this.secondaryGroup == null) {
				// WHILE THE CONTROLLER IS CANCELLED, THE ENTRY IS ADDED HERE; OTHERWISE loading IS
				// SET AND THE WORKER ADDS IT ON ITS NEXT PASS, BECAUSE run ONLY DOES SO WHEN THE
				// CONTROLLER IS NOT CANCELLED. addPrefixedEntry RUNS EVEN WHEN THE GROUP IS
				// ALREADY LOADED.
				if (controller
				.isCancelled() ==
				true) {
					// EXEC
					controller.addEntry
					(false, false,
					false, this
					.primaryUrl);
				} else {
					// LOADING
					setLoading(true);
				}
			}
		}

		// FETCH
		if (this.secondaryUrl != null) {
			// LOAD
			controller.addPrefixedEntry
			(true, this.secondaryUrl);

			if (this.tertiaryGroup == null) {
				if (controller
				.isCancelled()
				== true) {
					// EXE
					controller
					.addEntry(true,
					false, false, this
					.secondaryUrl);
				} else {
					// LOADING
					setLoading(true);
				}
			}
		}
		// RELAY
		controller.flush();
	}

	/**
	 * SPECIFIES URLS FOR PRIMARY AND SECONDARY
	 * CONTENT PROCESSING.
	 */
	public final void setUrls(String url1,
	String url2) {
		// THESE MUST BE SET BEFORE checkPending, finish OR setGroup, WHICH READ THEM; A NULL URL
		// REMOVES THAT GROUP FROM WHAT selectGroup WAITS FOR.
		this.primaryUrl = url1;
		this.secondaryUrl = url2;
	}

	/**
	 * SETS THE EXPANDED FLAG OF ALL
	 * PRESSED ITEMS OF THE ACTIVE GROUP.
	 */
	public final void setLocked(boolean
	expansion) {
		if (this.primaryGroup != null) {
			LayerTable group = this
			.primaryGroup;

			// ONLY THE FIRST levelCount ENTRIES OF mapObjects ARE VISITED.
			for (int index = 0; index <
			group.levelCount; index++) {
				// GET
				ItemState item = group
				.mapObjects[index];

				// CHECK
				if (item.pressed ==
				true) {
					item.expanded =
					expansion;
				}
			}
		}
	}

	/**
	 * SETS THE ENABLED FLAG OF ITEM 3
	 * OF THE ACTIVE GROUP.
	 */
	public final void setVisible(boolean
	content) {
		if (this.primaryGroup != null) {
			// LAYOUT DATA
			LayerTable group = this
			.primaryGroup;

			// mapObjects MUST HOLD AT LEAST FOUR ENTRIES, OR THIS INDEX THROWS.
			ItemState item = group
			.mapObjects
			[3];
			item.enabled = content;
		}
	}

	/**
	 * SETS THE COUNT OF ITEM 3 OF THE
	 * ACTIVE GROUP.
	 */
	public final void setMode(int type) {
		if (this.primaryGroup != null) {
			// LAYOUT DATA
			LayerTable group = this
			.primaryGroup;

			ItemState item = group
			.mapObjects
			[3];
			item.count = type;
		}
	}

	/**
	 * RETURNS THE INDEX OF THE STRING,
	 * ADDING IT TO THE TABLE IF NEEDED.
	 */
	public static int internString
	(String s) {
		// LOOP
		for (int i = 0; i < stringCount; i++) {
			// CHECK
			if ((i < stringTable.length) &&
			(stringTable[i] != null)) {
				// compareTo RETURNS 0 FOR EQUAL CONTENT, SO EQUAL STRINGS SHARE ONE INDEX; A NULL
				// s THROWS ONCE ANY STRING IS STORED.
				if (stringTable[i]
				.compareTo(s) == 0) {
					return (i);
				}
			}
		}

		// GROW
		if (stringCount >= stringTable.length)
		{
			// EXAMPLE: WITH ALL 64 SLOTS FULL, THE TABLE GROWS TO 128 AND THE NEW STRING GETS
			// INDEX 64.
			String[] newTable =
			new String
			[stringTable.length << 1];

			// COPY
			System.arraycopy
			(stringTable, 0,
			newTable, 0,
			stringTable.length);

			stringTable = newTable;
		}
		// THE RETURN BELOW GIVES THE OLD COUNT, WHICH IS THE SLOT JUST FILLED.
		stringTable[stringCount] = s;

		// INCREMENT
		return (++stringCount - 1);
	}

	/**
	 * RETURNS NULL FOR A NEGATIVE INDEX, FOR ONE PAST THE END OF THE TABLE, AND FOR ANY SLOT NOT
	 * YET FILLED.
	 */
	public static String lookupString
	(int i) {
		// CHECK
		if (i > -1) {
			if (i < stringTable.length)
			{
				return
				(stringTable[i]);
			}
		}
		return null;
	}
}
