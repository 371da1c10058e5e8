package unnamed;

/** thread processing the queued network tasks */
public final class NetworkWorker extends Thread {
    /** queue providing the tasks */
    private WorkerPool queue;
    
    /** is this thread stopping as soon as possible? */
    boolean stopRequested;
    
    /** job currently being processed */
    NetworkRequest currentTask;
    
    //------------------------------------------------------------------------------------------
    
    /**
     * Creates a new instance of network thread.
     * @param parent queue owning this thread.
     * @param id thread number used in the thread name.
     */
    public NetworkWorker(WorkerPool parent, int id) {
        super("Network thread #" + id);
        stopRequested = false;
        queue = parent;
    } // NetworkWorker(WorkerPool,int)
    
    //------------------------------------------------------------------------------------------
    
    /**
     * Main loop, processes tasks until stop is requested.
     */
    public final void run() {
        // stopRequested is not volatile, so another thread setting it may not be seen promptly.
        while (stopRequested == false) {
            // read a new job from queue
            synchronized (queue.pending) {
                // Dequeue happens under the pending lock, and takenCount is decremented under the
                // same lock.
                currentTask = queue.dequeue();
            }
            
            // found a task, process it
            if (currentTask != null) {
                // process runs outside the lock so other workers can dequeue at the same time.
                currentTask.process();
                
                // release control and mark as finished
                currentTask = null;
                synchronized (queue.pending) {
                    -- queue.takenCount;
                }
            } else {
                // wait for notify if nothing to do
                synchronized (queue.pending) {
                    try {
                        // A request enqueued between the dequeue and this block has already sent
                        // its notify: wait only while the queue is still empty.
                        if (queue.pending.isEmpty()) {
                            queue.pending.wait();
                        }
                    } catch (InterruptedException e) {}
                }
            }
        }
    } // run()
} // NetworkWorker
