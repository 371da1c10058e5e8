package unnamed;

import java.util.Hashtable;

/**
 * A priority-based thread manager. It runs queued tasks by priority on a
 * bounded set of worker threads.
 */
public final class WorkScheduler
{
    private final TaskQueue queue;
    private final Hashtable pendingTasks;
    private final int maxThreads;
    private final int globalThreadLimit;
    private final WorkerThread[] workers;
    private int activeThreads;
    private int waiting;
    private boolean stopped;
    
    /**
     * Instantiates this manager with a fixed number of threads and a limit
     * on the number of threads on the platform.
     * @param maxThreads the maximum number of threads to manage
     * @param globalThreadLimit the platform's active thread count at which no
     * new thread is started
     */
    public WorkScheduler(int maxThreads, int globalThreadLimit)
    {
        if (maxThreads <= 0) {
            throw new IllegalArgumentException("Max number of " +
                    "threads for the scheduler must be at least 1");
        }
        if (globalThreadLimit <= 0) {
            throw new IllegalArgumentException("Global thread limit of the " +
                    "platform must be at least 1");
        }
        this.maxThreads = maxThreads;
        this.globalThreadLimit = globalThreadLimit;
        this.queue = new TaskQueue(new DescendingComparator());
        this.pendingTasks = new Hashtable();
        this.workers = new WorkerThread[maxThreads];
        // Launch worker threads
        startWorker();
    }
    
    /**
     * Instantiates this manager with default values; the argument is
     * ignored.
     * @param maxThreads ignored
     */
    private WorkScheduler(int maxThreads) {
        this(3, 10);
    }
    
    /**
     * Instantiates this manager with default values.
     */
    public WorkScheduler() {
        this(3);
    }
    
    /**
     * Queues the specified task to run in the context of an available worker
     * thread. Unless there is a worker waiting for work at the time this
     * method is called, it tries to start a new worker thread. If the
     * maximum number of threads has been reached, the task is left in the
     * queue to be executed whenever a thread has finished its work.
     * @param task the task to add to this scheduler's queue
     * @throws IllegalStateException if this scheduler is currently stopped
     */
    public final synchronized void enqueue(PrioritizedTask task)
    {
        if (stopped) 
        // Fail if the scheduler is stopped
        throw new IllegalStateException("All workthreads stopped");
        
        // Add the task to the queue
        int size;
        if ((size = queue.enqueue(task)) > waiting)
        // If no thread is waiting to execute the task, first check that
        // the thread limit was not exceeded, and then launch a new thread
        startWorker();
        
        // Wake up a thread waiting on the queue
        notifyAll();
    }
    
    /**
     * Starts a new worker thread in a free slot if the scheduler and platform
     * limits allow it.
     * @throws IllegalThreadStateException if no worker thread is running
     */
    private void startWorker()
    {
        // Check if the thread limit was exceeded
        if (activeThreads < maxThreads && canStartThread())
        for (int w = 0; w < workers.length; w++)
        {
            if (workers[w] == null)
            try {
                workers[w] = new WorkerThread(this, w);
                workers[w].start();
                activeThreads++;
                break;
            }
            // If it fails, cleanup the thread array
            catch (Throwable t) {
                workers[w] = null;
                break;
            }
        }
        if (activeThreads == 0)
        // Throw an exception
        throw new IllegalThreadStateException("WorkScheduler was " +
                "unable to start any threads");
    }
    
    /**
     * A convenient call to enqueue() which wraps a runnable object in a task
     * object.
     * @param runnable the runnable object to wrap into a task
     * @param priority the priority ranking relative to other tasks
     */
    public final synchronized void submitWithPriority(Runnable runnable,
            int priority)
    {
        // Enqueue the corresponding runnable task
        enqueue(new RunnableTask(runnable, priority));
    }
    
    /**
     * Creates and starts a new thread.
     * @param runnable the object to execute inside the new thread
     * @param threadName the name of the new thread, or null
     */
    public final synchronized Thread newThread(Runnable runnable,
            String threadName)
    {
        // Create a new thread with the specified runnable object
        Thread thread;
        if (threadName != null) {
            thread = new Thread(runnable, threadName);
        }
        else {
            thread = new Thread(runnable);
        }
        // Try to start the thread
        startThread(thread);
        return thread;
    }
    
    /**
     * Starts the passed thread if it isn't alive.
     * @param task the new thread to start
     */
    private synchronized void startThread(Thread task)
    {
        // Ensure that the thread isn't running
        if (!task.isAlive()) {
            // Check if the thread limit was exceeded
            if (!canStartThread()) {
                // Throw an exception
                System.err.println("WARNING - A THREAD WAS UNABLE TO START");
                throw new IllegalStateException("Platform limit of threads " +
                        "reached - unable to start new thread");
            }
            // Start the thread
            task.start();
        }
    }
    
    /**
     * Stops all task worker threads associated with this manager and clears
     * the pending tasks.
     */
    public final synchronized void shutdown()
    {
        if (!stopped) {
            // Cause the scheduler to shutdown
            if (pendingTasks != null) {
                pendingTasks.clear();
            }
            // Stop task worker threads
            for (int i = 0; i < maxThreads; i++) {
                shutdownWorker(i);
            }
            stopped = true;
            // Wake up threads on the queue monitor
            notifyAll();
        }
    }
    
    private void shutdownWorker(int id) {
        WorkerThread t;
        if (workers != null && id >= 0 && id < workers.length &&
            (t = workers[id]) != null) {
            t.stopRequested = true;
        }
    }

    /**
     * Pauses the calling thread and waits for a piece of work to be put into
     * the queue.
     * @return the task taken from the queue, or null if the scheduler stopped
     */
    final synchronized PrioritizedTask take()
    {
        // If it's waiting, increase the idle count
        waiting++;
        // Wait until the not-blocking condition is met
        while (queue.isEmpty() && !stopped) {
            try {
                // Wait until a task is scheduled
                wait();
            } catch (InterruptedException e) { }
        }
        // The thread is active
        waiting--;
        // Return the task
        if (!stopped) {
            return (PrioritizedTask)queue.dequeue();
        }
        else {
            return null;
        }
    }
    
    /**
     * Removes a task from the pending tasks.
     * @param task a cancelled or finished task
     */
    final synchronized void removeTask(PrioritizedTask task)
    {
        pendingTasks.remove(task);
        // Wake up a thread waiting on the queue
        notifyAll();
    }
    
    /**
     * Allows an exiting task worker to be detached from the scheduler.
     * @param id the slot of the exiting worker
     */
    final synchronized void workerExited(int id)
    {
        workers[id] = null;
        activeThreads--;
        // Wake up a thread waiting on the queue
        notifyAll();
    }
    
    private boolean canStartThread()
    {
        if (Thread.activeCount() < globalThreadLimit) {
            // Threads can be launched
            return true;
        }
        return false;
    }
}
